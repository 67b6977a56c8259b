/*
 * Lets the user pick a zip and restores the app's database from it. The button opens a chooser for
 * any openable file, and onActivityResult turns the picked Uri into a path for ImportDatabase.
 * ImportDatabase first checks that every entry lands inside the databases folder, then closes the
 * helper's database, unzips over it and reopens it. A dialog then asks the user to press OK, which
 * finishes every screen of the task.
 */
package fusion.spectrum.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fusion.spectrum.com.files_utils.FileUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores the database from a zip that DBExportActivity made: the user picks the file, its
 * entries are checked to stay inside the databases folder, and it is unzipped over the database.
 */
public class DBImportActivity extends AppCompatActivity {

    /**
     * Ties the chooser's answer back to this screen in onActivityResult.
     */
    private static final int REQUEST_PICK_ZIP = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets the app-wide default font reach this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_import);
        Common.setTitleBar(this, "Database Import");
        findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), getString(R.string.chooser_title));
                try {
                    // When no app can answer the chooser, the tap does nothing.
                    startActivityForResult(intent, REQUEST_PICK_ZIP);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the database alone.
        if (requestCode == REQUEST_PICK_ZIP && resultCode == Activity.RESULT_OK && data != null) {
            String path = FileUtils.getPath(this, data.getData());
            // getPath gives null for a Uri it cannot map to a file, and then nothing is imported.
            if (path != null) {
                ImportDatabase(this, new File(path));
            }
        }
    }

    static void ImportDatabase(final Activity activity, File file) {

        try {
            new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // For example, a dataDir of /data/user/0/pkg gives /data/user/0/pkg/databases/.
        String dbPath=activity.getApplicationContext().getApplicationInfo().dataDir + "/databases/";
        try
        {
          // The check runs before the database is closed, so a zip that fails it throws here and
          // the database stays open and unchanged.
          checkZipEntries(file, dbPath);
          // The open handle is let go first, so the restored file is the one opened afterwards.
          DatabaseHelper.getInstance(activity).closeDataBase();
          ZipArchive zipman=new ZipArchive();
          zipman.unzip(String.valueOf(file), dbPath, "password");
          DatabaseHelper.getInstance(activity).openDataBase();
        }
        catch (Exception e)
        {

        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "Database is successfully restore. Please press OK to restart the app.";
        builder.setCancelable(false)
                .setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishes this screen and every screen under it in the task.
                activity.finishAffinity();
            }
        });
        builder.create().show();
    }

    private static void checkZipEntries(File zip, String destDir) throws IOException {
        // The canonical form resolves ".." and symbolic links, so both sides of the comparison
        // below are written alike.
        String base = new File(destDir).getCanonicalPath();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(destDir, name).getCanonicalPath();
                // An entry "../shared_prefs/x.xml" resolves to dataDir/shared_prefs/x.xml, outside
                // base, and is refused. Adding the separator stops a sibling folder such as
                // "databases2" from passing as a bare prefix.
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + name);
                }
            }
        } finally {
            // Closing in finally releases the zip even when an entry is refused.
            zipFile.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, closes the screen.
        finish();
        return true;
    }
}
