/*
 * Zips the app's spectrum.sqlite into one archive when the export button is pressed, with the
 * shared DatabaseHelper closed around the copy. The click handler builds both paths and makes the
 * target folder. It closes the helper, calls zipFile, reopens the helper and shows the zip path.
 * zipFile streams the file into a single entry in 1 KB chunks.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backs the database up into spectrum.zip under Common.rootAsset, which DBImportActivity restores.
 */
public class DBExportActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_export);
        Common.setTitleBar(this, "Database Export");
        findViewById(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File database = getDatabasePath("spectrum.sqlite");
                File zip = new File(Common.rootAsset, "spectrum.zip");
                // Creates Common.rootAsset and any missing parent folders; when they already exist
                // this does nothing.
                zip.getParentFile().mkdirs();
                // Closing the handle writes every change into the database file before it is zipped.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(DBExportActivity.this);
                dbHelper.closeDataBase();
                zipFile(database.getPath(), zip.getPath());
                // The helper is reopened after zipping, so the rest of the app keeps working on
                // the same instance.
                dbHelper.openDataBase();
                ((TextView) findViewById(R.id.txtStatus)).setText("Database exported to " + zip.getPath());
            }
        });
    }

    /**
     * The one entry is named after the input file's last path segment, spectrum.sqlite, so the
     * archive unpacks straight into whatever folder it is extracted to.
     */
    private void zipFile(String inputFilePath, String outZipPath) {
        try {

            FileOutputStream fos = new FileOutputStream(outZipPath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            File file= new File(inputFilePath);
            Log.d("", "Zip file: " + file.getName());
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            zos.putNextEntry(new ZipEntry(file.getName()));
            int length;
            // read returns -1 at end of file, which ends the loop, and each pass writes exactly
            // the bytes just read.
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }
            zos.closeEntry();
            fis.close();
            zos.close();
        } catch (IOException ioe) {
            // The IOException is logged and not rethrown, so onClick goes on to reopen the
            // database and set the status text either way.
            Log.e("", ioe.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
