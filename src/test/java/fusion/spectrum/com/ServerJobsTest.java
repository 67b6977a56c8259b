/*
 * Robolectric tests of the jobs that talk to the company server: the database download, the
 * calibration download, the history upload from its screen, and the background history sync run by
 * an intent service and an alarm receiver. Before each test the server from company_server.py is
 * started and its url becomes the app's base URL, and a permission, a device id and an activated
 * licence are set; after each test the server is closed. Each test starts its job with a button
 * click, waits on the label, dialog or toast the job updates, then checks the rows written.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fusion.spectrum.com.model.History;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTest {

    private StandInServer company;

    @Before
    public void startServer() throws Exception {
        company = new StandInServer("company_server.py");
        PreferenceCommon.getInstance().setBASE_URL(company.url);
        // Granting READ_PHONE_STATE and fixing ANDROID_ID gives every test the same device values
        // before any job runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activatedLicence("2026-12-01");
    }

    @After
    public void stopServer() {
        company.close();
    }

    @Test
    public void databaseUpdateDownloadsEveryTableAndOpensTheGates() throws Exception {
        // A shade card of the same name kept for the other product type.
        db().InsertSubProduct("Interior Card", 2, 9);
        final Activity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        update.findViewById(R.id.btnUpdate).performClick();
        final TextView result = update.findViewById(R.id.txterror);
        // The result label stays empty until the download finishes, so the wait is on its length
        // rather than a fixed time.
        pumpUntil(() -> result.getText().length() > 0);

        assertEquals("Successfully Downloaded", result.getText().toString());
        assertEquals("Current Database Version : 2", ((TextView) update.findViewById(R.id.txtVersion)).getText().toString());
        // After the download the tracking status is 1, the shade and colourant tables hold 48 and
        // 32 rows, and the stored update version is cleared.
        assertEquals(1, Integer.parseInt(first(db().GetTrackingStatus())));
        assertEquals(48, Integer.parseInt(first(db().GetShadeCount())));
        assertEquals(32, Integer.parseInt(first(db().GetColourantcount())));
        assertEquals("", PreferenceCommon.getInstance().getDBUpdateVersion());
        // The card seeded under product type 2 does not stop the download from adding one of the
        // same name for type 1.
        assertEquals("1", first(db().QueryDatabase("SELECT COUNT(*) FROM sp_subproduct WHERE SubProduct = 'Interior Card' AND ProductType = 1")));

        // A shade row that does not parse leaves no transaction open.
        try {
            // A row holding only ShID does not parse; the exception is swallowed because the check
            // is on what the helper leaves behind.
            db().InsertShadeV2("[{\"ShID\":\"1\"}]");
        } catch (Exception expected) {
        }
        // myDataBase is a static field, read by reflection with get(null), to show the failed
        // insert did not leave a transaction open.
        java.lang.reflect.Field database = DatabaseHelper.class.getDeclaredField("myDataBase");
        database.setAccessible(true);
        assertFalse(((android.database.sqlite.SQLiteDatabase) database.get(null)).inTransaction());

        // The success dialog is kept so the wait below can tell a newly shown SweetAlertDialog
        // from the one already on screen.
        Dialog success = ShadowDialog.getLatestDialog();
        Activity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        again.findViewById(R.id.btnUpdate).performClick();
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog() != success);
        // A second update over the freshly downloaded data is answered with a message instead of
        // another download.
        assertEquals("No need to update database", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    private Activity settingsAsAdmin() {
        loggedInAsAdmin();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void calibrationDownloadFillsTheLookupForTheMachinesSerial() throws Exception {
        db().UpdateVersion("2", 1, "");
        db().InsertColorant(1, "D01", "Deco Colourant 1", 1, 53, 97, 151, 1.0f);
        assign("D01", 17);
        Common.getSetup(context());
        Common.SETUP_DETAILS.setSerialNumber("SN-42");
        // The serial number saved in setup is the one the calibration download is made for.
        db().SaveSetUp(Common.SETUP_DETAILS);

        Activity settings = settingsAsAdmin();
        settings.findViewById(R.id.btnDownloadCallibration).performClick();
        pumpUntil(() -> "Calibration downloaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        Cursor lookup = db().SelectCalibration();
        // Three lookup rows arrive, and the calibration history records colourant D01 in column 4
        // and the admin user from loggedInAsAdmin in column 5.
        assertEquals(3, lookup.getCount());
        lookup.close();
        Cursor history = db().GetCalibHistory();
        history.moveToFirst();
        assertEquals("D01", history.getString(4));
        assertEquals("Admin", history.getString(5));
        history.close();
    }

    private void pendingHistory(String guid, String shade) {
        History history = new History();
        history.setBaseID(1);
        history.setShade(shade);
        history.setCommunicationGUID(guid);
        db().SaveDispenseHistory(history);
    }

    private int status(String guid) {
        Cursor cursor = db().QueryDatabase("SELECT CommunicationStatus, CommunicationCount FROM sp_history WHERE CommunicationGUID = ?", new String[]{guid});
        cursor.moveToFirst();
        // Status and count are packed into one int, status × 1000 + count, so one assert checks
        // both; a row uploaded once reads Communication_UPLOADED × 1000 + 1. This holds while the
        // count stays below 1000.
        int value = cursor.getInt(0) * 1000 + cursor.getInt(1);
        cursor.close();
        return value;
    }

    @Test
    public void historyUploadMarksTakenAndRefusedRows() throws Exception {
        db().InsertBases(1, "White", "W1", 1);
        pendingHistory("g-ok-1", "Ivory");
        pendingHistory("g-ok-2", "Sky");
        // The empty shade makes this the row the upload refuses, while the two named rows are
        // taken.
        pendingHistory("g-bad", "");

        Activity upload = Robolectric.buildActivity(UploadHistory.class).setup().get();
        upload.findViewById(R.id.btn_upload).performClick();
        TextView status = upload.findViewById(R.id.txtstatus);
        pumpUntil(() -> status.getText().length() > 0);

        assertEquals("Upload complete", status.getText().toString());
        assertEquals(Common.Communication_UPLOADED * 1000 + 1, status("g-ok-1"));
        assertEquals(Common.Communication_UPLOADED * 1000 + 1, status("g-ok-2"));
        // The refused row is still counted as sent once, but carries Communication_ERROR.
        assertEquals(Common.Communication_ERROR * 1000 + 1, status("g-bad"));
    }

    @Test
    public void backgroundSyncUploadsReportsAndRearmsThroughTheReceiver() throws Exception {
        db().InsertBases(1, "White", "W1", 1);
        pendingHistory("g-ok-1", "Ivory");
        Activity settings = settingsAsAdmin();
        settings.findViewById(R.id.btnbyhistoryUpload).performClick();
        // The settings button only opens HistoryUploadActivity; its started intent is reused so
        // the sync screen gets the same extras.
        Intent screen = shadowOf(settings).getNextStartedActivity();
        assertEquals(HistoryUploadActivity.class.getName(), screen.getComponent().getClassName());

        Activity sync = Robolectric.buildActivity(HistoryUploadActivity.class, screen).setup().get();
        sync.findViewById(R.id.btn_upload).performClick();
        // The upload button starts SynchDataIntentService; the test builds the service from that
        // intent and handles it directly, then calls pumpFor(200) before reading the screen.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SynchDataIntentService.class, service).create().handleIntent();
        pumpFor(200);

        assertEquals("Upload Complete", ((TextView) sync.findViewById(R.id.txtstatus)).getText().toString());
        assertEquals(Common.Communication_UPLOADED * 1000 + 1, status("g-ok-1"));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The sync schedules its next run as an alarm whose PendingIntent targets
        // AlarmSynchReceiver, and delivering that intent to the receiver must start the service
        // again.
        PendingIntent next = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent alarm = shadowOf(next).getSavedIntent();
        assertEquals(AlarmSynchReceiver.class.getName(), alarm.getComponent().getClassName());
        new AlarmSynchReceiver().onReceive(context(), alarm);
        assertEquals(SynchDataIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Without the server the run ends, the row staying pending.
        company.close();
        pendingHistory("g-ok-2", "Sky");
        Robolectric.buildIntentService(SynchDataIntentService.class, service).create().handleIntent();
        // With the server closed, the new row keeps Communication_PENDING with a count of 0, so
        // the failed run records no attempt.
        assertEquals(Common.Communication_PENDING * 1000, status("g-ok-2"));
    }
}
