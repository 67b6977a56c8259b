/*
 * Runs the three export and import pairs of the Settings screen end to end: custom shades, fill
 * levels and calibration. Each test writes rows, exports them through the Settings dialog, and
 * waits for the share chooser that follows. It then clears or changes the rows and imports the
 * same file back through the picker result, checking that the database holds the exported values
 * again. settingsReady runs first and gives every test a shade, sixteen decorative colourants in
 * cylinders 17 to 32, an admin login and an open Settings screen.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import fusion.spectrum.com.model.CalibrationModel;
import fusion.spectrum.com.model.Customshade;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CsvTest extends AppTest {

    private Activity settings;

    @Before
    public void settingsReady() throws Exception {
        seedShadeData();
        // A machine's 16 colourants: YE and D02 to D16, in cylinders 17 to 32.
        for (int n = 2; n <= 16; n++) {
            // Colourants 2 to 16 get codes D02 to D16, so with YE from seedShadeData there are
            // sixteen in all.
            db().InsertColorant(n, String.format("D%02d", n), "Deco " + n, 1, 10 * n, 100, 200, 1.0f);
        }
        for (int n = 1; n <= 16; n++) {
            // n = 1 puts YE in cylinder 17, and n = 16 puts D16 in cylinder 32.
            assign(n == 1 ? "YE" : String.format("D%02d", n), 16 + n);
        }
        db().UpdateVersion("2", 1, "");
        loggedInAsAdmin();
        // Built after the login and the seeded rows, so the screen reads them as it opens.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the export or import of the dialog that the Settings button opens. */
    private void exportImport(int button, int choice) {
        settings.findViewById(button).performClick();
        // The dialog shown last is the one the button just opened, so the export or import choice
        // is looked up in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
    }

    /** Exports, waits for the share that follows, and returns the file that it shares. */
    private File export(int button, int exportId, String path) throws Exception {
        exportImport(button, exportId);
        // A one-element array lets the lambda keep the intent it last took from the queue.
        final Intent[] share = new Intent[1];
        // Each pass takes the next started activity, so any started before the chooser are passed
        // over until one carries ACTION_CHOOSER.
        pumpUntil(() -> (share[0] = shadowOf(settings).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(share[0].getAction()));
        // The chooser wraps the share itself, which must be an ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The export is expected at this path under external storage, for example
        // Spectrum_FillCan/FillCan.csv.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        assertTrue(file.exists());
        return file;
    }

    /** Imports the file as the user picks it in the chooser. */
    private void importFile(int button, int importId, File file) {
        exportImport(button, importId);
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the file's Uri, as if the user had picked it in the chooser.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void customShadesAreExportedAndImportedBack() throws Exception {
        Customshade shade = new Customshade();
        shade.setCustomShadeID(5);
        shade.setCustomShade("Sky");
        shade.setCustomShadeCode("SK1");
        shade.setCustomerName("Asha");
        shade.setBaseID(1);
        shade.setUnitID(1);
        shade.setFormulation("1000");
        shade.setProductType(1);
        // As a shade made on this machine is saved: the codes of its 16 colourants, a quantity for YE.
        for (int n = 1; n <= 16; n++) {
            // Calls setColourant1Code to setColourant16Code by reflection: slot 1 gets YE, and
            // slot n gets Dnn.
            Customshade.class.getMethod("setColourant" + n + "Code", String.class).invoke(shade, n == 1 ? "YE" : String.format("D%02d", n));
        }
        shade.setColourant1Qty(2.5f);
        shade.setInActive(false);
        shade.setIsHide(false);
        db().SaveCustomShade(shade);
        File csv = export(R.id.btnshadeexportimport, R.id.btnExport, "Spectrum_CustomShade/CustomShade.csv");

        // With the table emptied, the row can only come back through the import.
        db().ExecuteScalar("DELETE FROM sp_customshade");
        importFile(R.id.btnshadeexportimport, R.id.btnImport, csv);
        // ROUND to two places makes the float 2.5 compare as the text 2.5.
        assertEquals("Asha|Sky|SK1|1|YE|2.5", first(db().QueryDatabase(
                "SELECT CustomerName || '|' || CustomShade || '|' || CustomShadeCode || '|' || ProductType || '|' || Colourant1Code || '|' || ROUND(Colourant1Qty, 2) FROM sp_customshade")));
    }

    @Test
    public void fillLevelsAreExportedAndImportedBack() throws Exception {
        // The solvent machine's 16 colourants too, in cylinders 1 to 16: the file holds all 32.
        for (int n = 1; n <= 16; n++) {
            // Ids 17 to 32 with codes S01 to S16 and product type 2, next to the decorative ones.
            db().InsertColorant(16 + n, String.format("S%02d", n), "Solvent " + n, 2, 10 * n, 50, 90, 1.0f);
            assign(String.format("S%02d", n), n);
            // Cylinder n gets 100 × n, so cylinder 5 holds 500.
            db().UpdateCurrentLevel(100f * n, n);
        }
        File csv = export(R.id.btnfillcanexportimport, R.id.btnExport, "Spectrum_FillCan/FillCan.csv");

        // Cylinder 5 is zeroed so that only the import can bring back its 500.
        db().UpdateCurrentLevel(0f, 5);
        importFile(R.id.btnfillcanexportimport, R.id.btnImport, csv);
        assertEquals(context().getString(R.string.import_fillcan_successfull), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 500 is the 100 × 5 exported from cylinder 5.
        assertEquals("500", first(db().QueryDatabase("SELECT CAST(CurrentLevel AS INTEGER) FROM sp_cylinder WHERE CylinderID = 5")));
    }

    @Test
    public void calibrationIsExportedAndImportedBack() throws Exception {
        for (String code : new String[]{"YE", "D02"}) {
            CalibrationModel row = new CalibrationModel();
            row.setColorantCode(code);
            row.setCalibrationRange(5f);
            row.setCalibrationFactor(141.5f);
            row.setSFactor(1);
            db().saveCalibration(row);
        }
        // The colourant codes that the screen checks against are read when it opens.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        File csv = export(R.id.btncalibrationexportimport, R.id.btnCalibrationExport, "Spectrum_Calibration/Calibration.csv");

        // With the lookup emptied, both rows must come from the file.
        db().DeleteCalibration();
        importFile(R.id.btncalibrationexportimport, R.id.btnCalibrationImport, csv);
        // Two rows, one each for YE and D02, at the factor 141.5 that was exported.
        assertEquals("2", first(db().QueryDatabase("SELECT COUNT(*) FROM sp_calibrationlookup WHERE Factor = 141.5")));
        assertEquals("Admin", first(db().QueryDatabase("SELECT DISTINCT User FROM sp_calibrationhistory")));
    }
}
