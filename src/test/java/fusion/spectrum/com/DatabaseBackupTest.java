/*
 * Checks that a database backup taken on the export screen can be restored later. The test saves
 * one base, exports spectrum.zip under Common.rootAsset, then adds a second base so that the
 * database differs from the backup. It then picks the zip in the restore screen's chooser and
 * expects one base again, along with the restart message.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DatabaseBackupTest extends AppTest {

    /**
     * Counts the rows that GetBaseProductAll returns and closes the cursor.
     */
    private int baseCount() {
        android.database.Cursor cursor = db().GetBaseProductAll();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void exportThenImportRestoresTheDatabase() {
        db().InsertBases(1, "White", "W1", 1);
        Activity export = Robolectric.buildActivity(DBExportActivity.class).setup().get();
        export.findViewById(R.id.btnExport).performClick();
        File zip = new File(Common.rootAsset, "spectrum.zip");
        assertTrue(zip.exists());

        // The second base exists only after the backup, so a restore must drop it.
        db().InsertBases(2, "Clear", "C1", 1);
        assertEquals(2, baseCount());

        Activity restore = Robolectric.buildActivity(DBImportActivity.class).setup().get();
        restore.findViewById(R.id.btnImport).performClick();
        Intent chooser = shadowOf(restore).getNextStartedActivityForResult().intent;
        // Hands the zip back as the chooser's RESULT_OK result, as if the user had picked it.
        shadowOf(restore).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // The restore's dialog is shown from the main looper, which has to run first.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, baseCount());
        assertEquals("Database is successfully restore. Please press OK to restart the app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
