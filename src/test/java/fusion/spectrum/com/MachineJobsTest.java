package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import fusion.spectrum.com.model.CalibrationModel;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MachineJobsTest extends AppTest {

    /**
     * Gives the port and the received commands; got(command) tells whether a command has arrived.
     */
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
        // Saved before being read back, so the database and the static copy agree.
        db().SaveSetUp(Common.SETUP_DETAILS);
        // The Wi-Fi flag also goes into the preferences, next to the setup row.
        PreferenceCommon.getInstance().setIsWifi(1);
        // Read again, so Common holds what was actually saved.
        Common.getSetup(context());
    }

    @After
    public void stopMachine() throws Exception {
        machine.close();
        // Screens still linked hear of the closed link now, not in the next test.
        pumpFor(300);
    }

    /**
     * The text of a TextView on the screen as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chipVersionIsShown() throws Exception {
        Activity chip = Robolectric.buildActivity(ChipVersion.class).setup().get();
        // Tapping waits until the screen's link is up.
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        chip.findViewById(R.id.btnchipversion).performClick();
        // The version arrives asynchronously, so the test waits until the field is filled.
        pumpUntil(() -> text(chip, R.id.textChipversion).length() > 0);
        assertEquals("4.0.12", text(chip, R.id.textChipversion));
    }

    @Test
    public void machineScreensOpenWithoutAnAddressAndLetTheScreenSleepOnceClosed() throws Exception {
        // The calibration id is passed in the intent to the calibration screens.
        int id = seedCalibration();
        // An empty IP address is saved, so every screen should refuse to link.
        Common.SETUP_DETAILS.setWiFiIPAddress("");
        db().SaveSetUp(Common.SETUP_DETAILS);
        Common.getSetup(context());
        // Maintenance falls back to the USB service, which the system binds.
        fusion.spectrum.usb.UsbMachine.serviceHost(RuntimeEnvironment.getApplication());
        // The six screens that link to the machine, each opened, checked and closed in turn.
        for (Class<? extends Activity> screen : Arrays.asList(MachineStartUpActivity.class, MaintenenceActivity.class,
                SetDispenseType.class, CheckCalibrationActivity.class, EditCalibrationActivity.class, ChipVersion.class)) {
            // Every screen gets the same calibration extras; the calibration screens read them.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, calibrationRow(screen, id)).setup();
            assertEquals("Wifi not connected. Provide IPAddress and Port number", ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
            // Once the screen is destroyed, no wake lock it took may still be held.
            assertFalse(screen.getSimpleName(), ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void machineSetupIsSavedAndReadBackAndAnEmptyPortIsRefused() throws Exception {
        db().InsertCanDetails(1, 1000, "1 L", 1);
        Activity setup = Robolectric.buildActivity(MachineSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.editSerialNumber)).setText("SN-7");
        // Chooses Wi-Fi, so the IP address and port fields are checked on save.
        setup.findViewById(R.id.rdoWifi).performClick();
        ((EditText) setup.findViewById(R.id.et_IPAddress)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.et_Port)).setText("");
        ((EditText) setup.findViewById(R.id.editCurrency)).setText("Rs");
        setup.findViewById(R.id.buttonSave).performClick();
        // An empty port is marked Empty and nothing is saved.
        assertEquals("Empty", ((EditText) setup.findViewById(R.id.et_Port)).getError().toString());

        ((EditText) setup.findViewById(R.id.et_Port)).setText("5123");
        ((EditText) setup.findViewById(R.id.editOffset)).setText("");
        ((EditText) setup.findViewById(R.id.editCanisterMaxLevel2)).setText("");
        setup.findViewById(R.id.buttonSave).performClick();
        assertEquals("Empty", ((EditText) setup.findViewById(R.id.editOffset)).getError().toString());
        // Both empty fields are marked on the same save.
        assertEquals("Empty", ((EditText) setup.findViewById(R.id.editCanisterMaxLevel2)).getError().toString());

        ((EditText) setup.findViewById(R.id.editOffset)).setText("0");
        ((EditText) setup.findViewById(R.id.editCanisterMaxLevel2)).setText("2500");
        ((EditText) setup.findViewById(R.id.editCurrency)).setText("Rs");
        setup.findViewById(R.id.rdobtnFRKN).performClick();
        // Ticking the chip version option is checked below as ChipVersion 1 in sp_setup.
        setup.findViewById(R.id.rdoChipVersion).performClick();
        setup.findViewById(R.id.buttonSave).performClick();
        // The success dialog shows after the looper runs.
        pumpFor(100);
        assertEquals("Data Saved Successfully", dialogMessage());
        assertEquals("1", first(db().QueryDatabase("SELECT ChipVersion FROM sp_setup")));

        // A new screen reads the saved setup back into its fields.
        Activity reopened = Robolectric.buildActivity(MachineSetupActivity.class).setup().get();
        assertEquals("SN-7", text(reopened, R.id.editSerialNumber));
        assertEquals("5123", text(reopened, R.id.et_Port));
        assertTrue(((RadioButton) reopened.findViewById(R.id.rdoWifi)).isChecked());
        // The port is also written to the preferences.
        assertEquals("5123", PreferenceCommon.getInstance().getPort());
    }

    /**
     * Opens the start-up screen, waits for its link and taps btnPurge, which starts the start-up
     * sequence.
     */
    private Activity startUp() throws Exception {
        Activity screen = Robolectric.buildActivity(MachineStartUpActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        screen.findViewById(R.id.btnPurge).performClick();
        return screen;
    }

    @Test
    public void startUpHomesThenRunsTheAgitatorOrPurgesOrRecycles() throws Exception {
        // An agitation time of 1 is saved so that the start-up runs the agitator after homing.
        Common.SETUP_DETAILS.setAgitationTime(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Activity home = startUp();
        pumpUntil(() -> text(home, R.id.txtMessage).equals("Machine Ready!"));
        assertEquals("Machine Ready!", text(home, R.id.txtMessage));
        // Turned off and on again, the screen keeps its link: homing still reaches the machine.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Cleared so that got("07") can only match a command sent after the resume.
        machine.received.clear();
        home.findViewById(R.id.btnPurge).performClick();
        pumpUntil(() -> machine.got("07"));
        assertTrue(machine.got("07"));
        home.findViewById(R.id.btnClose).performClick();

        // Auto purge every minute, last purged long ago: the screen offers the purge.
        Common.SETUP_DETAILS.setAutoPurgeTime(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Activity purge = startUp();
        // With the last purge long ago and a purge due every minute, the run ends with the purge.
        pumpUntil(() -> text(purge, R.id.txtMessage).equals("Purge Completed"));
        assertEquals("Purge Completed", text(purge, R.id.txtMessage));
        purge.findViewById(R.id.btnClose).performClick();

        Common.SETUP_DETAILS.setAutoPurgeTime(0);
        Common.SETUP_DETAILS.setAutoPurgeOnStart(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        // Cleared so that the start-up screen runs its auto recycle.
        Common.AutoRecyclefunction = false;
        Activity recycle = startUp();
        // Shown as soon as the screen starts, before the looper runs.
        assertEquals("Auto Recycle....", text(recycle, R.id.txtMessage));
        pumpUntil(() -> text(recycle, R.id.txtMessage).equals("Purge Completed"));
        assertEquals("Purge Completed", text(recycle, R.id.txtMessage));
    }

    /** Taps the view and waits for a new alert with this message. */
    private void tapForAlert(Activity screen, int id, String message) throws Exception {
        // The last dialog is kept so that a repeated message, such as Home position Reached shown
        // twice, still needs a new dialog.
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
        // The 300 ms let the machine's reply be handled before the next tap.
        pumpFor(300);
    }

    @Test
    public void maintenanceSendsEachCommandAndShowsItsCompletion() throws Exception {
        Activity screen = Robolectric.buildActivity(MaintenenceActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        tapForAlert(screen, R.id.checkCanSelectionHome, "Home position Reached");
        // Homing sends both 26 and 07.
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
        // Auto recycle sends 04 followed by 01 sixteen times.
        assertTrue(machine.got("04 " + "01".repeat(16)));
        // Can 2 is checked so that the smart recycle has a can to work on.
        screen.findViewById(R.id.canCheck2).performClick();
        tapForAlert(screen, R.id.rdbSmartRecycle, "Purge Completed");
        assertTrue(machine.got("14 00010000"));

        // Cans 1 and 3 join can 2, so three cans are selected.
        screen.findViewById(R.id.canCheck1).performClick();
        screen.findViewById(R.id.canCheck3).performClick();
        // Three taps of Next: two go-to-can commands, then the return home with its alert.
        tapForCommand(screen, R.id.buttonNext, "03 01000100");
        tapForCommand(screen, R.id.buttonNext, "03 01");
        tapForAlert(screen, R.id.buttonNext, "Home position Reached");
        tapForCommand(screen, R.id.btnResetAll, "62");

        // With a large valve, the large smart purge goes to the machine too.
        screen.onBackPressed();
        // Valve type 2 is the large valve, which the large smart recycle needs.
        Common.SETUP_DETAILS.setValveType(2);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Activity large = Robolectric.buildActivity(MaintenenceActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        large.findViewById(R.id.canCheck2).performClick();
        // Cleared so that the match comes only from the large purge.
        machine.received.clear();
        tapForAlert(large, R.id.rdbSmartRecycleLarge, "Purge Completed");
        assertTrue(machine.received.toString(), machine.got("14 0001"));
    }

    @Test
    public void maintenanceValvePumpPurgeAndCansAreTheAdministratorsAlone() throws Exception {
        String[] passwords = {"admin123", "dealer"};
        // Role 0 logs in as admin and role 1 as dealer; each login has to start MainActivity.
        for (int role = 0; role < 2; role++) {
            assertEquals(MainActivity.class.getName(), shadowOf(login(role, passwords[role])).getNextStartedActivity().getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(MaintenenceActivity.class).setup().get();
            for (int id : new int[]{R.id.rdbValveOn, R.id.rdoPumpUp, R.id.rdbSmartRecycle, R.id.buttonNext, R.id.checkSetAllCanSelection, R.id.canCheck1}) {
                // Each control is enabled for the admin alone; the failure message is the password
                // that was used.
                assertEquals(passwords[role], role == 0, screen.findViewById(id).isEnabled());
            }
        }
    }

    @Test
    public void agitationTimesAreSavedAndSentToTheMachine() throws Exception {
        // The controller is kept so that the screen can be paused at the end.
        ActivityController<AgitationSetupActivity> controller = Robolectric.buildActivity(AgitationSetupActivity.class).setup();
        Activity screen = controller.get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        ((EditText) screen.findViewById(R.id.editAgitationIdleTime)).setText("1");
        ((EditText) screen.findViewById(R.id.editIdelTimeSec)).setText("30");
        ((EditText) screen.findViewById(R.id.editAgitationIdleIntervalTime)).setText("0");
        ((EditText) screen.findViewById(R.id.editIdelIntervalTimeSec)).setText("45");
        tapForCommand(screen, R.id.buttonSave, "17 5:2=");
        assertEquals("Data Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The saved seconds reach Common.SETUP_DETAILS.
        assertEquals(30, Common.SETUP_DETAILS.getIdelTimeSec());
        // Saving the times leaves the rest of the setup, such as the admin password, as it was.
        assertEquals("admin123", Common.SETUP_DETAILS.getAdminPassword());

        // An empty time is asked for, and the setup stays whole.
        ((EditText) screen.findViewById(R.id.editIdelTimeSec)).setText("");
        screen.findViewById(R.id.buttonSave).performClick();
        // Refused on the screen, before anything is saved.
        assertEquals("Enter all the agitation times", ShadowToast.getTextOfLatestToast());
        assertEquals("admin123", Common.SETUP_DETAILS.getAdminPassword());

        // Leaving the screen closes its link to the machine.
        controller.pause();
        // The link is closed asynchronously, so the test waits until the preference reads false.
        pumpUntil(() -> "false".equals(PreferenceCommon.getInstance().getWifiConnection()));
        assertEquals("false", PreferenceCommon.getInstance().getWifiConnection());
    }

    @Test
    public void calibrationListShowsTheColourantsRangesAndTheHistoryBehindItsPassword() throws Exception {
        seedCalibration();
        Activity list = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        ((Spinner) list.findViewById(R.id.spnrcalibration)).setSelection(1);
        pumpFor(100);
        ListView rows = list.findViewById(R.id.data_list);
        // Three rows, one each for the ranges 1, 5 and 99999.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        // Editing the middle row opens EditCalibrationActivity.
        row.findViewById(R.id.imgedit).performClick();
        assertEquals(EditCalibrationActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).clickMenuItem(R.id.history_menu);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editPassword)).setText("ParCalibHist");
        // The correct password lets the history screen open; the intent is then passed to it.
        password.findViewById(R.id.btnOk).performClick();
        Intent history = shadowOf(list).getNextStartedActivity();
        Activity table = Robolectric.buildActivity(CalibrationHistoryActivity.class, history).setup().get();
        // A heading, then each history row with its border line.
        assertEquals(1 + 3 * 2, ((TableLayout) table.findViewById(R.id.table_main)).getChildCount());
    }

    @Test
    public void checkCalibrationDispensesThePulsesOfQuantityAndFactorAndGivesTheError() throws Exception {
        int id = seedCalibration();
        Activity check = Robolectric.buildActivity(CheckCalibrationActivity.class, calibrationRow(CheckCalibrationActivity.class, id)).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        check.findViewById(R.id.btnDispense).performClick();
        // The dispense result arrives asynchronously, so the test waits for the toast.
        pumpUntil(() -> "Colourant Dispensed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Colourant Dispensed", ShadowToast.getTextOfLatestToast());
        // 5 ml at 140 pulses a ml is 700 pulses, sent for cylinder index 0 in the reverse form.
        assertTrue(machine.got("22 10" + "0002;<" + "40"));

        ((EditText) check.findViewById(R.id.edtActualQuantity)).setText("5.5");
        check.findViewById(R.id.btnCalculate).performClick();
        // (5.5 − 5) / 5 × 100 = 10, shown to three decimals.
        assertEquals("10.000", text(check, R.id.edtError));

        // In ounces: 5 ml at gravity 1 weighs 0.176 oz, and 0.194 oz is 5.5 g.
        check.findViewById(R.id.btnUnitOz).performClick();
        ((EditText) check.findViewById(R.id.edtDispenseQuantity)).setText(".");
        ((EditText) check.findViewById(R.id.edtDispenseQuantity)).setText("5");
        // 5 ml at gravity 1 is 5 g, and 5 / 28.35 ≈ 0.176 oz.
        assertEquals("0.176", text(check, R.id.edtWeight));
        ((EditText) check.findViewById(R.id.edtActualQuantity)).setText("0.194");
        check.findViewById(R.id.btnCalculate).performClick();
        // 0.194 oz is 5.4998 g, so the error is (5.4998 − 5) / 5 × 100 ≈ 9.996.
        assertEquals("9.996", text(check, R.id.edtError));

        // Where a comma is the decimal mark, the gravity shown is still read back.
        Locale.setDefault(Locale.GERMANY);
        Activity comma = Robolectric.buildActivity(CheckCalibrationActivity.class, calibrationRow(CheckCalibrationActivity.class, id)).setup().get();
        ((EditText) comma.findViewById(R.id.edtActualQuantity)).setText("5.5");
        comma.findViewById(R.id.btnCalculate).performClick();
        // The same 10 percent, now written with a comma.
        assertEquals("10,000", text(comma, R.id.edtError));
    }

    @Test
    public void editCalibrationComputesTheNewFactorAndSavesItWithAHistoryRow() throws Exception {
        int id = seedCalibration();
        Activity edit = Robolectric.buildActivity(EditCalibrationActivity.class, calibrationRow(EditCalibrationActivity.class, id)).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        ((EditText) edit.findViewById(R.id.edtActualQuantity)).setText("4");
        // Actual 4 against 5 ml at gravity 1 and factor 140.
        edit.findViewById(R.id.btnCalculate).performClick();
        // 140 / (4 / 1) * 5
        assertEquals("175.00", text(edit, R.id.edtCalibrationFactor));
        // Saving stores the new factor and adds a history row.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("175", first(db().QueryDatabase("SELECT Factor FROM sp_calibrationlookup WHERE ID = ?", new String[]{String.valueOf(id)})));
        // Three history rows from seedCalibration plus the one added by saving.
        assertEquals("4", first(db().QueryDatabase("SELECT COUNT(*) FROM sp_calibrationhistory")));

        // In ounces: the weight shows in ounces, and 0.194 oz is 5.5 g against 5 ml.
        edit.findViewById(R.id.btnUnitOz).performClick();
        ((EditText) edit.findViewById(R.id.edtDispenseQuantity)).setText("5");
        assertEquals("0.176", text(edit, R.id.edtWeight));
        ((EditText) edit.findViewById(R.id.edtActualQuantity)).setText("0.194");
        edit.findViewById(R.id.btnCalculate).performClick();
        // As in the check screen, (5.4998 − 5) / 5 × 100 ≈ 9.996.
        assertEquals("9.996", text(edit, R.id.edtError));
    }

    @Test
    public void dispensingModeSwitchSetsTheMachineAndTheProductType() throws Exception {
        Activity mode = Robolectric.buildActivity(SetDispenseType.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        mode.findViewById(R.id.btnSubmit).performClick();
        // Without a mode nothing is sent and the screen stays open.
        assertEquals("Select a mode", ShadowToast.getTextOfLatestToast());
        // The result stays cancelled while no mode is set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mode).getResultCode());
        mode.findViewById(R.id.rdoSolvent).performClick();
        mode.findViewById(R.id.btnSubmit).performClick();
        pumpUntil(() -> "Dispense Mode setup Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dispense Mode setup Successfully", ShadowToast.getTextOfLatestToast());
        // Solvent mode sends 28 02 and then 26.
        assertTrue(machine.got("28 02") && machine.got("26"));
        // Product type 2 is saved to the preferences.
        assertEquals(2, PreferenceCommon.getInstance().getProduct_type());
        assertTrue(mode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());

        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main menu shows the mode that was just set.
        assertEquals("Solvent", text(menu, R.id.txtspecVer));
    }

    /** The shade Ivory ready to dispense: a price, YE in decorative cylinder 17 with 2000 ml, calibrated. */
    private int dispensableShade() throws Exception {
        seedShadeData();
        db().InsertPrice(1, 1, 400f, 10f, 500, 10000, 1);
        assign("YE", 17);
        db().UpdateCurrentLevel(2000f, 17);
        CalibrationModel calibration = new CalibrationModel();
        calibration.setColorantCode("YE");
        // The range 99999 covers every quantity up to it, so the 2.5 ml of YE finds this factor.
        calibration.setCalibrationRange(99999f);
        calibration.setCalibrationFactor(140f);
        calibration.setSFactor(1);
        db().saveCalibration(calibration);
        // Ivory is the only seeded shade, so its id is the one returned.
        return Integer.parseInt(first(db().QueryDatabase("SELECT ShadeID FROM sp_shade")));
    }

    @Test
    public void dispenseRunsThePathDeductsTheStockAndSavesTheHistory() throws Exception {
        int shade = dispensableShade();
        // searchType 1 with the shade id opens the dispense preparation for Ivory.
        Activity prepare = Robolectric.buildActivity(DispenseColourantActivity.class,
                new Intent(context(), DispenseColourantActivity.class).putExtra("searchType", 1).putExtra("id", shade)).setup().get();
        prepare.findViewById(R.id.btnDispense).performClick();
        // The dispense intent is passed on to build DispenseActivity.
        Intent run = shadowOf(prepare).getNextStartedActivity();
        Activity dispense = Robolectric.buildActivity(DispenseActivity.class, run).setup().get();
        // The test waits until the screen allows a start.
        pumpUntil(() -> dispense.findViewById(R.id.btnStart).isEnabled());
        // The agitator starts switched off.
        assertTrue(((RadioButton) dispense.findViewById(R.id.agitatorOff)).isChecked());
        // Start, stop at once, restart from the beginning; start again, stop, and continue.
        dispense.findViewById(R.id.btnStart).performClick();
        // As a user would, once the run shows on the screen: the machine has echoed the start.
        pumpUntil(() -> machine.got("01 ") && ((DispenseActivity) dispense).echoData.isEmpty());
        dispense.findViewById(R.id.btnEmergencyStop).performClick();
        pumpUntil(() -> String.valueOf(dialogMessage()).startsWith("EMERGENCY STOP!!!"));
        tapDialogOk();
        // Restarting from the beginning sends 21.
        dispense.findViewById(R.id.btnStartFromInitial).performClick();
        pumpUntil(() -> machine.got("21"));
        assertEquals("Dispense will Restart from Initial \r\nPress 'Start' to continue", text(dispense, R.id.textStatusMsg));
        // Cleared so that the commands checked below come from the second run alone.
        machine.received.clear();
        dispense.findViewById(R.id.btnStart).performClick();
        // As a user would, once the run shows on the screen: the machine has echoed the start.
        pumpUntil(() -> machine.got("01 ") && ((DispenseActivity) dispense).echoData.isEmpty());
        dispense.findViewById(R.id.btnEmergencyStop).performClick();
        pumpUntil(() -> String.valueOf(dialogMessage()).startsWith("EMERGENCY STOP!!!"));
        tapDialogOk();
        // Continuing resumes the stopped run and ends with the can removal prompt after 20.
        dispense.findViewById(R.id.btnContinue).performClick();
        pumpUntil(() -> "Waiting for can removal".equals(dialogMessage()));
        assertTrue(machine.got("20"));
        tapDialogOk();
        // After OK the run finishes and 30 is sent.
        pumpUntil(() -> "All cans have been dispensed".equals(dialogMessage()));
        assertEquals("Single can has been dispensed", text(dispense, R.id.textStatusMsg));
        assertTrue(machine.got("30"));
        // 2.5 ml of YE at 140 pulses a ml: 350 pulses from cylinder index 0, then the closing 40.
        assertTrue(machine.received.toString(), machine.got("01 ") && machine.received.toString().contains("000015>40"));
        // 2000 − 2.5 = 1997.5 ml left in cylinder 17.
        assertEquals("1997.5", first(db().QueryDatabase("SELECT CurrentLevel FROM sp_cylinder WHERE CylinderID = 17")));
        // One history row for the single can.
        assertEquals("1", first(db().QueryDatabase("SELECT COUNT(*) FROM sp_history")));
        // A hardware stop and the next report in one piece: both are read.
        ((DispenseActivity) dispense).serialData("697500006485");
        assertEquals(" Reached home position ", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(dialogMessage()).startsWith("EMERGENCY STOP!!!"));
    }

    @Test
    public void fillColourantsGoesToEachCanAddsAndSkips() throws Exception {
        // D01 to D16 in cylinders 17 to 32, each at 1000.
        for (int n = 1; n <= 16; n++) {
            String code = String.format("D%02d", n);
            db().InsertColorant(n, code, "Deco " + n, 1, 10 * n, 100, 200, 1.0f);
            assign(code, 16 + n);
            db().UpdateCurrentLevel(1000f, 16 + n);
        }
        db().UpdateCylinder(18, 1200f, 250f);
        // Where a comma is the decimal mark, a level with decimals is read back from its label.
        Locale.setDefault(Locale.GERMANY);
        // Cylinder 17 gets 1000.5, shown with a comma under this locale.
        db().UpdateCurrentLevel(1000.5f, 17);
        Activity fill = Robolectric.buildActivity(FillColorantsActivity.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        fill.findViewById(R.id.canCheck1).performClick();
        fill.findViewById(R.id.canCheck2).performClick();
        // With cans selected, the button offers to go to the first one.
        assertEquals("Go To Canister", text(fill, R.id.btnHome));
        fill.findViewById(R.id.btnHome).performClick();
        pumpUntil(() -> machine.got("03 "));
        // The first go-to-can command asserted when cans 1 and 2 are selected.
        assertTrue(machine.received.toString(), machine.got("03 0101"));
        // The 300 ms let the machine's reply be handled.
        pumpFor(300);

        fill.findViewById(R.id.btn_Add).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.txtQuantity)).setText("500");
        quantity.findViewById(R.id.btnAdd).performClick();
        pumpFor(200);
        // 1000.5 + 500 = 1500.5, cast to the integer 1500.
        assertEquals("1500", first(db().QueryDatabase("SELECT CAST(CurrentLevel AS INTEGER) FROM sp_cylinder WHERE CylinderID = 17")));
        // Another can is left, so the button moves on to it.
        assertEquals("Next", text(fill, R.id.btnHome));

        fill.findViewById(R.id.btnHome).performClick();
        pumpUntil(() -> machine.received.contains("03 01"));
        pumpFor(300);
        // The second can holds 1200 at most.
        fill.findViewById(R.id.btn_Add).performClick();
        quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.txtQuantity)).setText("500");
        quantity.findViewById(R.id.btnAdd).performClick();
        // 1000 + 500 = 1500, above the 1200 that cylinder 18 holds at most, so the add is refused.
        assertEquals("Maximum level exceeded. Enter less quantity.", dialogMessage());
        fill.findViewById(R.id.btnSkip).performClick();
        pumpUntil(() -> "Process completed.".equals(dialogMessage()));
        assertEquals("Process completed.", dialogMessage());
        // The skipped can keeps its 1000.
        assertEquals("1000", first(db().QueryDatabase("SELECT CAST(CurrentLevel AS INTEGER) FROM sp_cylinder WHERE CylinderID = 18")));
    }
}
