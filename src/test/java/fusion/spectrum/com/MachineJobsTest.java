package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MachineJobsTest extends AppTest {

    private StandInServer machine;

    @Before
    public void startMachine() throws Exception {
        machine = new StandInServer("machine_server.py");
        loggedInAsAdmin();
        // The setup as Machine Setup saves it for a machine on Wi-Fi.
        Common.getSetup(context());
        Common.SETUP_DETAILS.setIsWifi(1);
        Common.SETUP_DETAILS.setWiFiIPAddress("127.0.0.1");
        Common.SETUP_DETAILS.setWifiPort(machine.port);
        db().SaveSetUp(Common.SETUP_DETAILS);
        PreferenceCommon.getInstance().setIsWifi(1);
        Common.getSetup(context());
    }

    @After
    public void stopMachine() {
        machine.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chipVersionIsShown() throws Exception {
        Activity chip = Robolectric.buildActivity(ChipVersion.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        chip.findViewById(R.id.btnchipversion).performClick();
        pumpUntil(() -> text(chip, R.id.textChipversion).length() > 0);
        assertEquals("4.0.12", text(chip, R.id.textChipversion));
    }

    @Test
    public void machineSetupIsSavedAndReadBackAndAnEmptyPortIsRefused() throws Exception {
        db().InsertCanDetails(1, 1000, "1 L", 1);
        Activity setup = Robolectric.buildActivity(MachineSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.editSerialNumber)).setText("SN-7");
        setup.findViewById(R.id.rdoWifi).performClick();
        ((EditText) setup.findViewById(R.id.et_IPAddress)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.et_Port)).setText("");
        setup.findViewById(R.id.buttonSave).performClick();
        assertEquals("Empty", ((EditText) setup.findViewById(R.id.et_Port)).getError().toString());

        ((EditText) setup.findViewById(R.id.et_Port)).setText("5123");
        setup.findViewById(R.id.buttonSave).performClick();
        pumpFor(100);
        assertEquals("Data Saved Successfully", dialogMessage());

        Activity reopened = Robolectric.buildActivity(MachineSetupActivity.class).setup().get();
        assertEquals("SN-7", text(reopened, R.id.editSerialNumber));
        assertEquals("5123", text(reopened, R.id.et_Port));
        assertTrue(((RadioButton) reopened.findViewById(R.id.rdoWifi)).isChecked());
        assertEquals("5123", PreferenceCommon.getInstance().getPort());
    }

    private Activity startUp() throws Exception {
        Activity screen = Robolectric.buildActivity(MachineStartUpActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        screen.findViewById(R.id.btnPurge).performClick();
        return screen;
    }

    @Test
    public void startUpHomesThenRunsTheAgitatorOrPurgesOrRecycles() throws Exception {
        Common.SETUP_DETAILS.setAgitationTime(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Activity home = startUp();
        pumpUntil(() -> text(home, R.id.txtMessage).equals("Machine Ready!"));
        assertEquals("Machine Ready!", text(home, R.id.txtMessage));
        home.findViewById(R.id.btnClose).performClick();

        // Auto purge every minute, last purged long ago: the screen offers the purge.
        Common.SETUP_DETAILS.setAutoPurgeTime(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Activity purge = startUp();
        pumpUntil(() -> text(purge, R.id.txtMessage).equals("Purge Completed"));
        assertEquals("Purge Completed", text(purge, R.id.txtMessage));
        purge.findViewById(R.id.btnClose).performClick();

        Common.SETUP_DETAILS.setAutoPurgeTime(0);
        Common.SETUP_DETAILS.setAutoPurgeOnStart(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Common.AutoRecyclefunction = false;
        Activity recycle = startUp();
        assertEquals("Auto Recycle....", text(recycle, R.id.txtMessage));
        pumpUntil(() -> text(recycle, R.id.txtMessage).equals("Purge Completed"));
        assertEquals("Purge Completed", text(recycle, R.id.txtMessage));
    }

    /** Taps the view and waits for a new alert with this message. */
    private void tapForAlert(Activity screen, int id, String message) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(id).performClick();
        pumpUntil(() -> ShadowDialog.getLatestDialog() != before && message.equals(dialogMessage()));
        assertEquals(message, dialogMessage());
    }

    /** Taps the view and waits for the machine to receive the command. */
    private void tapForCommand(Activity screen, int id, String command) throws Exception {
        screen.findViewById(id).performClick();
        pumpUntil(() -> machine.got(command));
        assertTrue(command, machine.got(command));
        pumpFor(300);
    }

    @Test
    public void maintenanceSendsEachCommandAndShowsItsCompletion() throws Exception {
        Activity screen = Robolectric.buildActivity(MaintenenceActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        tapForAlert(screen, R.id.checkCanSelectionHome, "Home position Reached");
        assertTrue(machine.got("26") && machine.got("07"));
        tapForAlert(screen, R.id.checkHomeReverse, "Home position Reached");
        tapForAlert(screen, R.id.rdbValveOn, "Valve Opened");
        tapForAlert(screen, R.id.rdbValveOff, "Valve Closed");
        tapForAlert(screen, R.id.checkNozzleCleaningOn, "Nozzle Cleaning Completed");
        tapForCommand(screen, R.id.rdbAgitatorOn, "08");
        tapForCommand(screen, R.id.rdbAgitatorOff, "11");
        tapForCommand(screen, R.id.rdoPumpUp, "10");
        tapForCommand(screen, R.id.rdbPumpDown, "09");
        tapForCommand(screen, R.id.rdoPumpOff, "12");
        tapForAlert(screen, R.id.rdbAutoRecycle, "Purge Completed");
        assertTrue(machine.got("04 " + "01".repeat(16)));
        screen.findViewById(R.id.canCheck2).performClick();
        tapForAlert(screen, R.id.rdbSmartRecycle, "Purge Completed");
        assertTrue(machine.got("14 00010000"));

        screen.findViewById(R.id.canCheck1).performClick();
        screen.findViewById(R.id.canCheck3).performClick();
        tapForCommand(screen, R.id.buttonNext, "03 01000100");
        tapForCommand(screen, R.id.buttonNext, "03 01");
        tapForAlert(screen, R.id.buttonNext, "Home position Reached");
        tapForCommand(screen, R.id.btnResetAll, "62");
    }

    @Test
    public void agitationTimesAreSavedAndSentToTheMachine() throws Exception {
        Activity screen = Robolectric.buildActivity(AgitationSetupActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        ((EditText) screen.findViewById(R.id.editAgitationIdleTime)).setText("1");
        ((EditText) screen.findViewById(R.id.editIdelTimeSec)).setText("30");
        ((EditText) screen.findViewById(R.id.editAgitationIdleIntervalTime)).setText("0");
        ((EditText) screen.findViewById(R.id.editIdelIntervalTimeSec)).setText("45");
        tapForCommand(screen, R.id.buttonSave, "17 5:2=");
        assertEquals("Data Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(30, Common.SETUP_DETAILS.getIdelTimeSec());
        assertEquals("admin", Common.SETUP_DETAILS.getAdminPassword());
    }
}
