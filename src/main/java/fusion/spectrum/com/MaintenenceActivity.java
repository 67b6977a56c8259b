/*
 * Runs a maintenance screen for a machine with sixteen canisters. Its checkboxes, radio groups and
 * buttons each map to a machine command, sent over either a TCP client or a bound USB service;
 * onCreate chooses the transport once from a database flag. Every send goes through doCommand,
 * which arms a watchdog timer and, on first use, sends a manual-mode command ahead of it. Replies
 * reach serialData from the TCP callback or the USB handler and build up in commFeedback until a
 * known reply code matches the command in flight. Commands that move hardware first confirm the
 * machine's product-type switch through checkSwitchSettings and switchChecking, which hold the
 * request in switchCommand and switchExtra and replay it once the switch matches.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

public class MaintenenceActivity extends AppCompatActivity {

    /**
     * Raised by do_btnResetAll while it unchecks widgets, so the change listeners return early
     * instead of sending commands for those changes made by code.
     */
    private boolean isReset = false;
    /**
     * True only while disable, disableGrp1 or disableGrp2 are toggling widgets. Every change
     * listener and the Next button return early while it is set, because setChecked and clearCheck
     * fire the same listeners a user tap does.
     */
    private boolean enableChanging = false;
    /**
     * Marks a canister sequence started with Next; disableGrp1 and disableGrp2 set it. While it is
     * set, reply handling and Agitator Off restore only the second widget group instead of the
     * whole screen.
     */
    private boolean doingNext = false;
    /**
     * Whether the manual-mode command has gone out. doCommand sends it before the first command,
     * and again only after a watchdog timeout clears this flag.
     */
    private boolean manualSent = false;
    /**
     * False from each send until serialData sees an acknowledging reply or the watchdog fires.
     */
    private boolean commOK = true;
    /**
     * Cleaned reply text gathered across serialData calls since the last send. doCommand clears
     * it, as does each reply branch that handles it, so a code split across two reads still
     * matches.
     */
    private String commFeedback = "";
    /**
     * Canister mask in the format cylinderSelection builds: one two-character pair per canister in
     * canister order, here with all sixteen pairs set to 01.
     */
    private final String allCylindersSelected="01010101010101010101010101010101";
    /**
     * Compared with the output of cylinderSelection to detect that no canister box is checked.
     */
    private final String noCylindersSelected="00000000000000000000000000000000";
    /**
     * Watchdog for the command in flight. doCommand replaces it on every send, and serialData
     * cancels it when a reply is acknowledged.
     */
    Timer timer;
    Timer timerDoCommand;
    /**
     * Built on the main thread along with the activity. Timer tasks run on a background thread, so
     * they post their widget updates through it.
     */
    Handler mainHandler = new Handler();
    DatabaseHelper dbHelper;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Running log of cleaned replies, each followed by ~, plus command notes. It is shown in
     * txtFeedBack when Common.saveLogStatus is set, and saveLog writes it out.
     */
    public String serialDatalog = "";
    int chipVersion;

    /**
     * Gates the log appends. Nothing in this class assigns it after initialization.
     */
    private boolean dataLog = true;
    /**
     * Reply text that answered the product-type query; switchChecking reads a digit from it.
     */
    private String switchPosition = "";
    /**
     * Set once a switch check matches productType. From then on, commands skip the check for the
     * life of this activity.
     */
    private boolean switchedChecked = false;
    /**
     * Command held while the switch is checked, with 0 meaning none. switchExtra holds its data
     * and stays empty for commands sent without data.
     */
    private int switchCommand = 0;
    private String switchExtra = "";
    /**
     * -1 means no Next sequence is running. Otherwise it counts the step presses made after the
     * initial selection, bounded by selectedCanCount.
     */
    private int currentCanIndex = -1;
    int selectedCanCount = 0;

    LinearLayout valveLargeArea, valveSmallArea, smartPurgeSmallArea, smartPurgeLargeArea;
    TextView tvValveSmall, tvValveLarge, tvSmartPurgeSmall, tvSmartPurgeLarge;
    DrawCylinder cylinder[];
    Button btnNext, btnResetAll;
    CheckBox chkCan[], chkSelectAllCan, chkNozzleOn, chkHome, chkHomeReverse;
    String colorantCode[], chkText[];
    int red[], green[], blue[];
    RadioGroup rgpAgitator, rgpValve, rgpLargeValve, rgpAutoPurge, rgpSmartPurge, rgpSmartPurgeLarge, rgpPump;
    RadioButton rdbAutoRecycle, rdbAutoDispense, rdbSmartRecycle, rdbSmartDispense, rdbSmartRecycleLarge, rdbSmartDispenseLarge, rdbValveOff, rdbValveOn, rdbLargeValveOff, rdbLargeValveOn,
            rdoPumpUp, rdbPumpDown, rdoPumpOff, rdbAgitatorOn, rdbAgitatorOff;
    TextView txtFeedBack;
    TCPclient networktask;
    /**
     * True only when the database flag asks for Wi-Fi and both an IP address and a port are
     * stored. Every send and every reply check branches on it.
     */
    Boolean wifi = false;
    /**
     * USB command channel. usbConnection hands it the bound service; until then doCommand's
     * connection checks keep it from sending.
     */
    private final MachineComm machineComm = new MachineComm();
    /**
     * Null until the service binds and again after it disconnects. doCommand skips USB sends while
     * it is null or not connected.
     */
    private AAUSBService usbService;

    /**
     * Product type read from preferences when the activity object is built. It sets the action bar
     * colour and title, and the machine's switch must report this same value.
     */
    int productType = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity inflates any layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenence);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.back);
        // Only the two known product types get a recoloured, retitled action bar, and only on
        // Lollipop or later; any other type keeps the default bar.
        if (productType == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            ab.setTitle("Maintenance (DECO)");
        }
        if (productType == Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            ab.setTitle("Maintenance (SOL)");
        }

        //keeps screen awake while activity is active
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is acquired here and released in onDestroy, so the screen stays on for the
        // whole time the activity exists.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        // Views must be bound before the user restrictions below touch them.
        initializeDisplay();

        //--- user restrictions ---

        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String user = prefs.getString("user", null);
        // Any user other than the admin account cannot start auto dispense, smart purge, valve,
        // pump or canister-selection commands. Those widgets are hidden or disabled for the rest
        // of the screen's life.
        if (!user.equalsIgnoreCase("admin123")) {
            rdbAutoDispense.setVisibility(View.GONE);
            rdbSmartDispense.setEnabled(false);
            rdbSmartDispense.setClickable(false);
            rdbSmartRecycle.setEnabled(false);
            rdbSmartRecycle.setClickable(false);
            rdbValveOff.setEnabled(false);
            rdbValveOff.setClickable(false);
            rdbValveOn.setEnabled(false);
            rdbValveOn.setClickable(false);

            rdoPumpUp.setEnabled(false);
            rdoPumpUp.setClickable(false);
            rdbPumpDown.setEnabled(false);
            rdbPumpDown.setClickable(false);
            rdoPumpOff.setEnabled(false);
            rdoPumpOff.setClickable(false);
            btnNext.setEnabled(false);
            btnNext.setClickable(false);
            chkSelectAllCan.setEnabled(false);
            chkSelectAllCan.setClickable(false);
            for (int i = 0; i < 16; i++) {
                chkCan[i].setEnabled(false);
                chkCan[i].setClickable(false);
            }
        }

        //----------------------------------

        Common.getSetup(MaintenenceActivity.this);

        dbHelper = DatabaseHelper.getInstance(this);
        // Each of these cursor reads uses only the first column of the first row.
        Cursor cursorChipVersion = dbHelper.GetChipVersion();
        cursorChipVersion.moveToFirst();
        chipVersion = cursorChipVersion.getInt(0);
        cursorChipVersion.close();

        Cursor wifiCursor = dbHelper.GetWIFI();
        wifiCursor.moveToFirst();
        int isWifi = wifiCursor.getInt(0);
        wifiCursor.close();

        // Wi-Fi is used only when the flag is 1 and both address and port are stored. With the
        // flag set but either value empty, a toast appears and wifi stays false, so onResume binds
        // the USB path instead.
        if (isWifi == 1){
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals("")) {
                wifi = true;
                // The first listener routes every received string to serialData; the second only
                // reports whether the connection came up.
                networktask = new TCPclient(getApplicationContext(),  new TCPclient.OnEventListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        serialData(s);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, new TCPclient.OnEventNetworkSetup<String>() {

                    @Override
                    public void onSuccess(String s) {
                        Toast.makeText(getApplicationContext(),"Wifi Connected", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(),"Wifi Not Connected: "+ e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                networktask.execute();
            } else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        } else if (isWifi == 0){
            wifi = false;
        }

        // Valve types 0 and 1 show a single valve row and a single smart purge row. Any other type
        // also shows the large-valve and large smart purge rows and relabels the small ones.
        if (getValveType() == 1 || getValveType() == 0) {
            tvValveSmall.setText("Valve :");
            tvSmartPurgeSmall.setText("Smart Purge :");
            valveLargeArea.setVisibility(View.GONE);
            smartPurgeLargeArea.setVisibility(View.GONE);
        } else {
            tvValveSmall.setText("Valve Small :");
            tvSmartPurgeSmall.setText("Smart Purge Small :");
            valveLargeArea.setVisibility(View.VISIBLE);
            smartPurgeLargeArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arms a fresh watchdog, resets commOK and commFeedback, sends the manual-mode command if it
     * has not gone out, then sends the command over the active transport. When no USB service is
     * bound or connected nothing is sent, but the watchdog still fires and shows the communication
     * error. The reset button stays disabled until a reply is acknowledged or the timeout restores
     * it.
     */
    private void doCommand(int command) {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Runs after MachineComm.COMMAND_TIMEOUT unless cancelled first. It restores the whole
        // screen, marks the command finished and clears manualSent so the next command re-enters
        // manual mode, then shows the error dialog.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MaintenenceActivity.this.timer.cancel();
                        Common.enableButton(btnResetAll, true);
                        disable(true);
                        MaintenenceActivity.this.commOK = true;
                        manualSent = false;
                        communicationError();
                    }
                });
            }
        };
        timer.schedule(timerTask, MachineComm.COMMAND_TIMEOUT);
        // Resetting these after the timer is armed means serialData judges only reply text that
        // arrives after this send.
        commOK = false;
        commFeedback = "";
        if (!manualSent) {
            manualSent = true;
            if (wifi) {
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
            } else {
                if (usbService != null) {
                    if (usbService.IsConnected()) {
                        machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                    }
                }
            }
        }
        Common.enableButton(btnResetAll, false);
        if (wifi) {
            networktask.SendCommand(command);
        } else {
            if (usbService != null) { // if UsbService was correctly binded, Send data
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(command);
                }
            }
        }
    }

    /**
     * Same sequence as doCommand(int), except that commandData is sent with the command and there
     * is a 50 ms pause after the manual-mode command. Callers pass canister masks, optionally
     * followed by purge pulses, as commandData.
     */
    private void doCommand(int command, String commandData) {
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MaintenenceActivity.this.timer.cancel();
                        Common.enableButton(btnResetAll, true);
                        disable(true);
                        MaintenenceActivity.this.commOK = true;
                        manualSent = false;
                        communicationError();
                    }
                });
            }
        };
        timer.schedule(timerTask, MachineComm.COMMAND_TIMEOUT);
        commOK = false;
        commFeedback = "";
        if (!manualSent) {
            manualSent = true;
            if (wifi) {
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
                // The pause runs on the calling thread, which is the main thread for every caller
                // in this class.
                try {
                    Thread.sleep(50);
                } catch (Exception e) { }
            } else {
                if (usbService != null) {
                    if (usbService.IsConnected()) {
                        machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) { }
                    }
                }
            }
        }
        if (wifi) {
            networktask.SendCommand(command, commandData);
        } else {
            if (usbService != null) { // if UsbService was correctly binded, Send data
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(command, commandData);
                }
            }
        }
    }

    /**
     * Handles one chunk of reply text from either transport. The chunk is stripped to letters,
     * digits and :;<>=? and appended to commFeedback, so a chunk "8 7" plus a line break becomes
     * "87". An acknowledgement cancels the watchdog. Then the first matching reply code, tested in
     * the order below, updates the widgets for the command it belongs to.
     */
    public final void serialData(String strData) {
        String checkMCCommand = "";
        if (wifi) {
            checkMCCommand = TCPclient.currentCommandData;
        } else {
            checkMCCommand = MachineComm.currentCommandData;
        }
        // Cut to two characters only when longer, so a shorter command string is used as it is.
        if (checkMCCommand.length() >= 2) {
            checkMCCommand = checkMCCommand.substring(0, 2);
        }
        strData = strData.replaceAll("[^A-Za-z0-9:;<>=?]","");
        commFeedback += strData;
        // Each cleaned chunk gets a trailing ~ in the log, which keeps chunk boundaries visible.
        if (dataLog) {
            serialDatalog += strData + "~";
            if (Common.saveLogStatus) {
                txtFeedBack.setText(serialDatalog);
            }
        }

        // The reply counts as an acknowledgement if it starts with the current command data,
        // contains 02, or contains the two-character command prefix. It only cancels the watchdog
        // and re-enables reset; commFeedback is kept, so the code checks below still see the text.
        if ((wifi && commFeedback.startsWith(TCPclient.currentCommandData)) || (!wifi && commFeedback.startsWith(MachineComm.currentCommandData)) || commFeedback.indexOf("02") >= 0 || commFeedback.indexOf(checkMCCommand) >= 0 || (commFeedback.startsWith(checkMCCommand) && !commOK)) {
            commOK = true;
            if (timer != null) {
                timer.cancel();
            }
            Common.enableButton(btnResetAll, true);
        }

        // Product-type replies: 2601 or 2602 on either transport, or 201 or 202 only over USB
        // while the current command is 26. The branch acts only while command 26 is in flight: it
        // hands the whole text to switchChecking and clears commFeedback.
        if (commFeedback.indexOf("2601") >= 0 || commFeedback.indexOf("2602") >= 0
                || ((commFeedback.indexOf("201") >= 0 || commFeedback.indexOf("202") >= 0) && !(wifi || !MachineComm.currentCommandData.equals("26")))) {
            if ((!wifi && MachineComm.currentCommandData.equals("26")) || (wifi && TCPclient.currentCommandData.equals("26"))) {
                switchPosition = commFeedback;
                commFeedback = "";
                switchChecking();
            }
        } else if (commFeedback.indexOf("87") >= 0) {//open valve complete
            if ((!wifi && MachineComm.currentCommandData.equals("05")) || (wifi && TCPclient.currentCommandData.equals("05"))) {
                commFeedback = "";
                // Outside a Next sequence the whole screen is restored; inside one only the second
                // group is, so the canister selection stays locked.
                if (!doingNext) {
                    disable(true);
                    doingNext = false;
                } else {
                    disableGrp2(true);
                    doingNext = true;
                }
                showAlert("Valve Opened");
                rdbValveOn.setChecked(false);
            }
        } else if (commFeedback.indexOf("88") >= 0) {//close valve complete
            if ((!wifi && MachineComm.currentCommandData.equals("06")) || (wifi && TCPclient.currentCommandData.equals("06"))) {
                commFeedback = "";
                if (!doingNext) {
                    disable(true);
                    doingNext = false;
                } else {
                    disableGrp2(true);
                    doingNext = false;
                }
                showAlert("Valve Closed");
                rdbValveOff.setChecked(false);
            }
        } else if (commFeedback.indexOf("86") >= 0) { //nozzle clean complete
            if ((!wifi && MachineComm.currentCommandData.equals("16")) || (wifi && TCPclient.currentCommandData.equals("16"))) {
                commFeedback = "";
                disable(true);
                showAlert("Nozzle Cleaning Completed");
                chkNozzleOn.setChecked(false);
            }
        } else if (commFeedback.indexOf("85") >= 0) {
            if ((!wifi && MachineComm.currentCommandData.equals("07")) || (wifi && TCPclient.currentCommandData.equals("07"))) {
                commFeedback = "";
                disable(true);
                showAlert("Home position Reached");//Home home
                chkHome.setChecked(false);
            } else if ((!wifi && MachineComm.currentCommandData.equals("35")) || (wifi && TCPclient.currentCommandData.equals("35"))) {
                commFeedback = "";
                disable(true);
                showAlert("Home position Reached");//Home Reverse
                chkHomeReverse.setChecked(false);
            } else if ((!wifi && MachineComm.currentCommandData.equals("03")) || (wifi && TCPclient.currentCommandData.equals("03"))) { //complete All TT Prime action done
                commFeedback = "";
                disable(true);
                // Resetting currentCanIndex and selectedCanCount makes the next Next press start a
                // new selection.
                currentCanIndex = -1;
                for (int i = 0; i <= 15; i++) {
                    chkCan[i].setChecked(false);
                    chkCan[i].setEnabled(true);
                }
                currentCanIndex = -1;
                selectedCanCount = 0;
                chkSelectAllCan.setEnabled(true);
                disable(true);
                doingNext = false;
                showAlert("Home position Reached");
                chkHome.setChecked(false);
                chkHomeReverse.setChecked(false);
                chkSelectAllCan.setChecked(false);
            }
        } else if (commFeedback.indexOf("90") >= 0) { //purge complete
            if (((!wifi && (MachineComm.currentCommandData.equals("04") || MachineComm.currentCommandData.equals("13") || MachineComm.currentCommandData.equals("14") || MachineComm.currentCommandData.equals("15"))) || (wifi && (TCPclient.currentCommandData.equals("04") || TCPclient.currentCommandData.equals("13") || TCPclient.currentCommandData.equals("14") || TCPclient.currentCommandData.equals("15"))))) {
                commFeedback = "";
                disable(true);
                showAlert("Purge Completed");
                rgpSmartPurge.clearCheck();
                rgpAutoPurge.clearCheck();
                for (int i = 0; i <= 15; i++) {
                    chkCan[i].setChecked(false);
                    chkCan[i].setEnabled(true);
                }
            }
        } else if (commFeedback.indexOf("83") >= 0) { //completed
            if (((!wifi && (MachineComm.currentCommandData.equals("03") || MachineComm.currentCommandData.equals("09") || MachineComm.currentCommandData.equals("10") || MachineComm.currentCommandData.equals("12") || MachineComm.currentCommandData.equals("05") ||
                    MachineComm.currentCommandData.equals("06") || MachineComm.currentCommandData.equals("11") || MachineComm.currentCommandData.equals("12"))) || (wifi && (TCPclient.currentCommandData.equals("03") || TCPclient.currentCommandData.equals("09") || TCPclient.currentCommandData.equals("10") || TCPclient.currentCommandData.equals("12") || TCPclient.currentCommandData.equals("05") ||
                    TCPclient.currentCommandData.equals("06") || TCPclient.currentCommandData.equals("11") || TCPclient.currentCommandData.equals("12"))))) {
                commFeedback = "";
                disableGrp2(true);
            }
        } else if (commFeedback.indexOf("62") >= 0) {  //reset all
            commFeedback = "";
            commOK = true;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Converts the configured purge quantity into a pulse count. A quantity of zero or less
     * becomes 1.0, and a calibration factor of 0.0 becomes 141.1. For example, quantity 2.0 with
     * no calibration row gives 141.1 × 2 = 282.2, rounded to 282 and then formatted by
     * IntegerToSingleHex4Digits. Callers append the result to a 32-character canister mask.
     */
    private String calculatePurgeQuantity() {
        double quantity = Common.SETUP_DETAILS.getPurgeQuantity();
        if (quantity <= 0) {
            quantity = 1.0;
        }
        double factor = GetCalibrationForPurge(quantity);
        if (factor == 0.0) {
            factor = 141.1;
        }
        factor = factor * quantity;
        quantity = Math.round(factor);
        String pulses = machineComm.IntegerToSingleHex4Digits((int) quantity);
        return pulses;
    }

    /**
     * Returns the first column of the first row that GetDefaultCalibrationFactor yields for this
     * quantity. With no rows it returns 0.0, which calculatePurgeQuantity replaces with its
     * default.
     */
    private double GetCalibrationForPurge(double quantity) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(MaintenenceActivity.this);
        Cursor recordSet = dbHelper.GetDefaultCalibrationFactor(quantity);
        double factor = 0.0;
        if (recordSet.getCount() > 0) {
            recordSet.moveToFirst();
            factor = recordSet.getDouble(0);
        }
        recordSet.close();
        return factor;
    }

    /**
     * Builds the canister mask: one pair per checkbox in order, 01 if checked and 00 if not, so
     * sixteen boxes give 32 characters. For example, with boxes 1 and 3 checked it begins 010001
     * and the count is 2. It also recounts selectedCanCount, which do_btnNext relies on to bound
     * its steps.
     */
    private String cylinderSelection() {
        String q = "";
        selectedCanCount = 0;
        for (int i = 0; i < chkCan.length; i++) {
            if (chkCan[i].isChecked()) {
                q = q + "01";
                selectedCanCount++;
            } else {
                q = q + "00";
            }
        }
        return q;
    }

    /**
     * Shown when the watchdog fires. The message names the active transport, and the error is
     * recorded in the log; OK restores every widget and the reset button.
     */
    private void communicationError() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MaintenenceActivity.this);
        alertDialogBuilder.setTitle("Communication Error!");
        if (wifi) {
            alertDialogBuilder.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
        } else {
            alertDialogBuilder.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
        }
        if (dataLog) {
            serialDatalog += "\n Machine Command: Communication Error \n";
        }
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        disable(true);
                        Common.enableButton(btnResetAll, true);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Creates the sixteen-slot arrays, binds every view, wires the listeners and fills the
     * canister colours. Every change listener checks isReset and enableChanging first, so widget
     * changes made by code never reach the machine.
     */
    private void initializeDisplay() {
        cylinder = new DrawCylinder[16];
        chkCan = new CheckBox[16];
        colorantCode = new String[16];
        red = new int[16];
        green = new int[16];
        blue = new int[16];
        chkText = new String[16];

        btnNext = (Button) findViewById(R.id.buttonNext);
        btnResetAll = (Button) findViewById(R.id.btnResetAll);

        cylinder[0] = (DrawCylinder) this.findViewById(R.id.canister1);
        cylinder[1] = (DrawCylinder) this.findViewById(R.id.canister2);
        cylinder[2] = (DrawCylinder) this.findViewById(R.id.canister3);
        cylinder[3] = (DrawCylinder) this.findViewById(R.id.canister4);
        cylinder[4] = (DrawCylinder) this.findViewById(R.id.canister5);
        cylinder[5] = (DrawCylinder) this.findViewById(R.id.canister6);
        cylinder[6] = (DrawCylinder) this.findViewById(R.id.canister7);
        cylinder[7] = (DrawCylinder) this.findViewById(R.id.canister8);
        cylinder[8] = (DrawCylinder) this.findViewById(R.id.canister9);
        cylinder[9] = (DrawCylinder) this.findViewById(R.id.canister10);
        cylinder[10] = (DrawCylinder) this.findViewById(R.id.canister11);
        cylinder[11] = (DrawCylinder) this.findViewById(R.id.canister12);
        cylinder[12] = (DrawCylinder) this.findViewById(R.id.canister13);
        cylinder[13] = (DrawCylinder) this.findViewById(R.id.canister14);
        cylinder[14] = (DrawCylinder) this.findViewById(R.id.canister15);
        cylinder[15] = (DrawCylinder) this.findViewById(R.id.canister16);

        chkCan[0] = (CheckBox) findViewById(R.id.canCheck1);
        chkCan[1] = (CheckBox) findViewById(R.id.canCheck2);
        chkCan[2] = (CheckBox) findViewById(R.id.canCheck3);
        chkCan[3] = (CheckBox) findViewById(R.id.canCheck4);
        chkCan[4] = (CheckBox) findViewById(R.id.canCheck5);
        chkCan[5] = (CheckBox) findViewById(R.id.canCheck6);
        chkCan[6] = (CheckBox) findViewById(R.id.canCheck7);
        chkCan[7] = (CheckBox) findViewById(R.id.canCheck8);
        chkCan[8] = (CheckBox) findViewById(R.id.canCheck9);
        chkCan[9] = (CheckBox) findViewById(R.id.canCheck10);
        chkCan[10] = (CheckBox) findViewById(R.id.canCheck11);
        chkCan[11] = (CheckBox) findViewById(R.id.canCheck12);
        chkCan[12] = (CheckBox) findViewById(R.id.canCheck13);
        chkCan[13] = (CheckBox) findViewById(R.id.canCheck14);
        chkCan[14] = (CheckBox) findViewById(R.id.canCheck15);
        chkCan[15] = (CheckBox) findViewById(R.id.canCheck16);

        chkSelectAllCan = (CheckBox) findViewById(R.id.checkSetAllCanSelection);
        chkHome = (CheckBox) findViewById(R.id.checkCanSelectionHome);
        chkHomeReverse = (CheckBox) findViewById(R.id.checkHomeReverse);
        chkNozzleOn = (CheckBox) findViewById(R.id.checkNozzleCleaningOn);

        rgpAgitator = (RadioGroup) findViewById(R.id.rgpAgitator);
        rgpValve = (RadioGroup) findViewById(R.id.rgpVavlve);
        rgpLargeValve = (RadioGroup) findViewById(R.id.rgpLargeValve);
        rgpAutoPurge = (RadioGroup) findViewById(R.id.rgpAutoPurge);
        rgpSmartPurge = (RadioGroup) findViewById(R.id.rgpSmartPurge);
        rgpSmartPurgeLarge = (RadioGroup) findViewById(R.id.rgpSmartPurgeLarge);
        rgpPump = (RadioGroup) findViewById(R.id.rgpPump);

        rdbAutoRecycle = (RadioButton) findViewById(R.id.rdbAutoRecycle);
        rdbAutoDispense = (RadioButton) findViewById(R.id.rdbAutoDispense);
        rdbSmartRecycle = (RadioButton) findViewById(R.id.rdbSmartRecycle);
        rdbSmartDispense = (RadioButton) findViewById(R.id.rdbSmartDispense);
        rdbSmartRecycleLarge = (RadioButton) findViewById(R.id.rdbSmartRecycleLarge);
        rdbSmartDispenseLarge = (RadioButton) findViewById(R.id.rdbSmartDispenseLarge);
        rdbValveOff = (RadioButton) findViewById(R.id.rdbValveOff);
        rdbValveOn = (RadioButton) findViewById(R.id.rdbValveOn);
        rdbLargeValveOff = (RadioButton) findViewById(R.id.rdbLargeValveOff);
        rdbLargeValveOn = (RadioButton) findViewById(R.id.rdbLargeValveOn);
        rdoPumpUp = (RadioButton) findViewById(R.id.rdoPumpUp);
        rdbPumpDown = (RadioButton) findViewById(R.id.rdbPumpDown);
        rdoPumpOff = (RadioButton) findViewById(R.id.rdoPumpOff);
        rdbAgitatorOn = (RadioButton) findViewById(R.id.rdbAgitatorOn);
        rdbAgitatorOff = (RadioButton) findViewById(R.id.rdbAgitatorOff);
        txtFeedBack = (TextView) findViewById(R.id.txtFeedBack);

        valveLargeArea = (LinearLayout) findViewById(R.id.valveLargeArea);
        valveSmallArea = (LinearLayout) findViewById(R.id.valveSmallArea);
        tvValveSmall = (TextView) findViewById(R.id.txtValveSmall);
        tvValveLarge = (TextView) findViewById(R.id.txtValveLarge);

        smartPurgeLargeArea = (LinearLayout) findViewById(R.id.smartPurgeLargeArea);
        smartPurgeSmallArea = (LinearLayout) findViewById(R.id.smartPurgeSmallArea);
        tvSmartPurgeLarge = (TextView) findViewById(R.id.txtSmartPurgeLarge);
        tvSmartPurgeSmall = (TextView) findViewById(R.id.txtSmartPurgeSmall);

        // Select-all and Next use click listeners, which fire only on user taps, so setAllSelected
        // can set select-all from code without looping back here.
        chkSelectAllCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_chkSelectedAllCan();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableChanging) {
                    return;
                }
                do_btnNext();
            }
        });

        btnResetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_btnResetAll();
            }
        });

        do_fillCylinderColor();
        chkHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_chkHome(isChecked);
            }
        });
        chkHomeReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_chkHomeReverse(isChecked);
            }
        });
        // selectedId is the checked button's position in its group. A clearCheck reports id -1,
        // which finds no view and gives index -1, so the handlers' switches match no case; each
        // group below works the same way.
        rgpValve.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_Valve(selectedId);
            }
        });
        rgpLargeValve.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_ValveLarge(selectedId);
            }
        });
        chkNozzleOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_Nozzle(isChecked);
            }
        });
        rgpAgitator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_Agitator(selectedId);
            }
        });
        rgpAutoPurge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_AutoPurge(selectedId);
            }
        });
        rgpSmartPurge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_SmartPurge(selectedId);
            }
        });
        rgpSmartPurgeLarge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_SmartPurgeLarge(selectedId);
            }
        });
        rgpPump.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId;
                RadioButton radioButton;
                radioButton = (RadioButton) findViewById(checkedId);
                selectedId = group.indexOfChild(radioButton);
                if (isReset) {
                    return;
                }
                if (enableChanging) {
                    return;
                }
                do_Pump(selectedId);
            }
        });
        // When logs are saved, the feedback box is shown only in debugging mode. Otherwise its
        // visibility is left as the layout sets it.
        if (Common.saveLogStatus) {
            if (Common.DEBUGGING) {
                txtFeedBack.setVisibility(View.VISIBLE);
            } else {
                txtFeedBack.setVisibility(View.GONE);
            }
        }
    }
    /**
     * setChecked from code does not run the boxes' click listeners, so select-all is not
     * recomputed during this loop.
     */
    private void do_chkSelectedAllCan() {
        if (chkSelectAllCan.isChecked()) {
            for (int i = 0; i <= 15; i++) {
                chkCan[i].setChecked(true);
            }
        } else {
            for (int i = 0; i <= 15; i++) {
                chkCan[i].setChecked(false);
            }
        }
    }
    /**
     * Checks select-all only when every box is checked; the first unchecked box ends the scan.
     */
    private void setAllSelected(){
        boolean allsel = true;
        for (int i = 0; i <= 15; i++) {
            if (chkCan[i].isChecked()) {
            } else {
                allsel = false;
                break;
            }
        }
        chkSelectAllCan.setChecked(allsel);
    }


    /**
     * Non-cancellable message dialog whose OK button only dismisses it.
     */
    private void showAlert(final String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MaintenenceActivity.this);
        alertDialogBuilder.setTitle("Spectrum");
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Releases the wake lock acquired in onCreate, cancels the reply watchdog and detaches
     * drawables from the view tree.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
        if (timer != null) timer.cancel();
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Clears each background's callback so drawables no longer refer to their views, then empties
     * view groups depth first. AdapterView is skipped because it does not support removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs first. The log is then saved, and the TCP client is stopped if the stored
        // Wi-Fi connection setting is "true".
        finish();
        saveLog();

        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null) {
                    networktask.stopClient();
                }

                if (Common.DEBUGGING) {
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Enables or disables every command widget together. With true it also clears every selection
     * and canister box, giving the idle state after a command ends; with false it only locks
     * widgets so a running command cannot be followed by another. enableChanging brackets the work
     * so these unchecks send nothing.
     */
    public void disable(boolean val) {
        enableChanging = true;
        chkNozzleOn.setEnabled(val);
        chkHome.setEnabled(val);
        chkHomeReverse.setEnabled(val);
        Common.enableButton(btnNext, val);
        for (int i = 0; i < rgpAgitator.getChildCount(); i++) {
            (rgpAgitator.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbAgitatorOn, val);
            Common.enableRadioButton(rdbAgitatorOff, val);
        }
        for (int i = 0; i < rgpValve.getChildCount(); i++) {
            (rgpValve.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbValveOff, val);
            Common.enableRadioButton(rdbValveOn, val);
        }
        for (int i = 0; i < rgpPump.getChildCount(); i++) {
            (rgpPump.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdoPumpUp, val);
            Common.enableRadioButton(rdbPumpDown, val);
            Common.enableRadioButton(rdoPumpOff, val);
        }
        for (int i = 0; i < rgpAutoPurge.getChildCount(); i++) {
            (rgpAutoPurge.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbAutoRecycle, val);
            Common.enableRadioButton(rdbAutoDispense, val);
        }
        for (int i = 0; i < rgpSmartPurge.getChildCount(); i++) {
            (rgpSmartPurge.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbSmartRecycle, val);
            Common.enableRadioButton(rdbSmartDispense, val);
        }
        if (val) {
            chkHome.setChecked(false);
            chkHomeReverse.setChecked(false);
            chkNozzleOn.setChecked(false);
            rgpValve.clearCheck();
            rgpAgitator.clearCheck();
            rgpAutoPurge.clearCheck();
            rgpSmartPurge.clearCheck();
            rgpPump.clearCheck();
            for (int i = 0; i <= 15; i++) {
                chkCan[i].setChecked(false);
            }
        }
        enableChanging = false;
    }

    /**
     * First group: nozzle, home, home reverse, and the auto and smart purge groups. It also sets
     * doingNext. With true it clears these widgets and unchecks and re-enables every canister box.
     */
    public void disableGrp1(boolean val) {
        //disable first group
        enableChanging = true;
        doingNext = true;
        chkNozzleOn.setEnabled(val);
        chkHome.setEnabled(val);
        chkHomeReverse.setEnabled(val);
        for (int i = 0; i < rgpAutoPurge.getChildCount(); i++) {
            (rgpAutoPurge.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbAutoRecycle, val);
            Common.enableRadioButton(rdbAutoDispense, val);
        }
        for (int i = 0; i < rgpSmartPurge.getChildCount(); i++) {
            (rgpSmartPurge.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbSmartRecycle, val);
            Common.enableRadioButton(rdbSmartDispense, val);
        }
        if (val) {
            chkHome.setChecked(false);
            chkHomeReverse.setChecked(false);
            chkNozzleOn.setChecked(false);
            rgpAutoPurge.clearCheck();
            rgpSmartPurge.clearCheck();
            for (int i = 0; i <= 15; i++) {
                chkCan[i].setChecked(false);
                chkCan[i].setEnabled(true);
            }
        }
        //is GUI changing currently
        enableChanging = false;
    }

    /**
     * Second group: Next, agitator, valve and pump. With true it clears those groups and disables
     * every canister box, so the selection made for a Next sequence cannot change while it is
     * being stepped through.
     */
    public void disableGrp2(boolean val) {
        //disable 2nd group buttons
        doingNext = true;
        enableChanging = true;
        Common.enableButton(btnNext, val);
        for (int i = 0; i < rgpAgitator.getChildCount(); i++) {
            (rgpAgitator.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbAgitatorOn, val);
            Common.enableRadioButton(rdbAgitatorOff, val);
        }
        for (int i = 0; i < rgpValve.getChildCount(); i++) {
            (rgpValve.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdbValveOff, val);
            Common.enableRadioButton(rdbValveOn, val);
        }
        for (int i = 0; i < rgpPump.getChildCount(); i++) {
            (rgpPump.getChildAt(i)).setEnabled(val);
            Common.enableRadioButton(rdoPumpUp, val);
            Common.enableRadioButton(rdbPumpDown, val);
            Common.enableRadioButton(rdoPumpOff, val);
        }
        if (val) {
            rgpValve.clearCheck();
            rgpAgitator.clearCheck();
            rgpPump.clearCheck();
            for (int i = 0; i <= 15; i++) {
                chkCan[i].setEnabled(false);
            }
        }
        enableChanging = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home-up arrow, closes the screen the same way back does.
        finish();
        saveLog();
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null) {
                    networktask.stopClient();
                }
                if (Common.DEBUGGING) {
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Writes the whole accumulated log under the Maintenance label.
     */
    public void saveLog() {
        Common.SaveDataLog(serialDatalog, "Maintenance");
    }

    /**
     * The first press (index -1) sends the canister mask, locks the boxes and both groups, and
     * sets the index to 0. Later presses each send a 01 step while the index is below the selected
     * count. With three boxes checked, presses two to four each send a step and raise the index to
     * 3; after that, presses do nothing until a reset or the 85 reply for 03.
     */
    private void do_btnNext() {
        if (currentCanIndex == -1) {
            String q = cylinderSelection();
            if (q.equals(noCylindersSelected)) {
                showAlert("No Canister Selected");
            } else {
                for (int i = 0; i < chkCan.length; i++) {
                    chkCan[i].setEnabled(false);
                }
                switchCommand = 3;
                switchExtra = q;
                // Until the switch check has passed once, the mask waits in switchExtra and
                // switchChecking replays it.
                if (!switchedChecked) {
                    checkSwitchSettings();
                } else {
                    doCommand(MachineComm.SCE_CMD_CanSelection, q);
                }
                serialDatalog += "\n Machine command Next \n";
                serialDatalog += "\n 3 " + q + "\n";
                currentCanIndex = 0;
                chkSelectAllCan.setEnabled(false);
                // Both groups are locked after the first send. The 83 reply later re-enables only
                // the second group, leaving nozzle, home and purge locked until the sequence ends.
                disableGrp1(false);
                disableGrp2(false);
            }
        } else {
            if (currentCanIndex < selectedCanCount) {
                doCommand(MachineComm.SCE_CMD_CanSelection, "01");
                serialDatalog += "\n Machine command Next: 03 01 \n";
                disableGrp2(false);
                currentCanIndex++;
            }
        }
    }

    /**
     * Cancels any watchdog, sends the reset command and returns the screen to idle. isReset is
     * raised after disable(true) has already lowered enableChanging, so the explicit unchecks that
     * follow do not trigger commands.
     */
    private void do_btnResetAll() {
        if (timer != null) {
            timer.cancel();
        }
        // The reset goes through doCommand, so it arms a new watchdog and re-sends manual mode if
        // needed.
        doCommand(MachineComm.SCE_CMD_ResetMachine);
        currentCanIndex = -1;
        selectedCanCount = 0;
        doingNext = false;
        disable(true);
        isReset = true;
        setResult(700);
        chkHome.setChecked(false);
        chkHomeReverse.setChecked(false);
        chkNozzleOn.setChecked(false);
        rgpValve.clearCheck();
        rgpAgitator.clearCheck();
        rgpAutoPurge.clearCheck();
        rgpSmartPurge.clearCheck();
        rgpPump.clearCheck();
        for (int i = 0; i <= 15; i++) {
            chkCan[i].setChecked(false);
            chkCan[i].setEnabled(true);
        }
        chkSelectAllCan.setChecked(false);
        chkSelectAllCan.setEnabled(true);
        isReset = false;
    }

    /**
     * Loads colourant rows into the per-canister arrays by cursor position, so row order decides
     * which canister each row describes. Columns 2 to 6 give the code, label, red, green and blue.
     * Each canister view is then drawn full in its colour, and tapping it toggles its checkbox and
     * refreshes select-all.
     */
    private void do_fillCylinderColor() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        Cursor recordSet = dbHelper.GetColourantsByCylinder();
        if (recordSet.getCount() > 0) {
            recordSet.moveToFirst();
            while (!recordSet.isAfterLast()) {
                colorantCode[recordSet.getPosition()] = recordSet.getString(2);
                chkText[recordSet.getPosition()] = recordSet.getString(3);
                red[recordSet.getPosition()] = recordSet.getInt(4);
                green[recordSet.getPosition()] = recordSet.getInt(5);
                blue[recordSet.getPosition()] = recordSet.getInt(6);
                recordSet.moveToNext();
            }
        }
        recordSet.close();
        for (int i = 0; i < chkCan.length; i++) {
            chkCan[i].setText(chkText[i]);
            chkCan[i].setTextColor(getResources().getColor(R.color.textColor));
        }
        // Box taps only refresh select-all; commands read the mask from the boxes when they are
        // built.
        for (int i = 0; i <= 15; i++) {
            chkCan[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAllSelected();

                }
            });
        }

        cylinder[0].fillPercent = 100;
        cylinder[0].colorantName = colorantCode[0];
        cylinder[0].red = red[0];
        cylinder[0].green = green[0];
        cylinder[0].blue = blue[0];
        cylinder[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[0].setChecked(!chkCan[0].isChecked());
                setAllSelected();
            }
        });
        cylinder[1].fillPercent = 100;
        cylinder[1].colorantName = colorantCode[1];
        cylinder[1].red = red[1];
        cylinder[1].green = green[1];
        cylinder[1].blue = blue[1];
        cylinder[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[1].setChecked(!chkCan[1].isChecked());
                setAllSelected();
            }
        });
        cylinder[2].fillPercent = 100;
        cylinder[2].colorantName = colorantCode[2];
        cylinder[2].red = red[2];
        cylinder[2].green = green[2];
        cylinder[2].blue = blue[2];
        cylinder[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[2].setChecked(!chkCan[2].isChecked());
                setAllSelected();
            }
        });
        cylinder[3].fillPercent = 100;
        cylinder[3].colorantName = colorantCode[3];
        cylinder[3].red = red[3];
        cylinder[3].green = green[3];
        cylinder[3].blue = blue[3];
        cylinder[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[3].setChecked(!chkCan[3].isChecked());
                setAllSelected();
            }
        });
        cylinder[4].fillPercent = 100;
        cylinder[4].colorantName = colorantCode[4];
        cylinder[4].red = red[4];
        cylinder[4].green = green[4];
        cylinder[4].blue = blue[4];
        cylinder[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[4].setChecked(!chkCan[4].isChecked());
                setAllSelected();
            }
        });
        cylinder[5].fillPercent = 100;
        cylinder[5].colorantName = colorantCode[5];
        cylinder[5].red = red[5];
        cylinder[5].green = green[5];
        cylinder[5].blue = blue[5];
        cylinder[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[5].setChecked(!chkCan[5].isChecked());
                setAllSelected();
            }
        });
        cylinder[6].fillPercent = 100;
        cylinder[6].colorantName = colorantCode[6];
        cylinder[6].red = red[6];
        cylinder[6].green = green[6];
        cylinder[6].blue = blue[6];
        cylinder[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[6].setChecked(!chkCan[6].isChecked());
                setAllSelected();
            }
        });
        cylinder[7].fillPercent = 100;
        cylinder[7].colorantName = colorantCode[7];
        cylinder[7].red = red[7];
        cylinder[7].green = green[7];
        cylinder[7].blue = blue[7];
        cylinder[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[7].setChecked(!chkCan[7].isChecked());
                setAllSelected();
            }
        });
        cylinder[8].fillPercent = 100;
        cylinder[8].colorantName = colorantCode[8];
        cylinder[8].red = red[8];
        cylinder[8].green = green[8];
        cylinder[8].blue = blue[8];
        cylinder[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[8].setChecked(!chkCan[8].isChecked());
                setAllSelected();
            }
        });
        cylinder[9].fillPercent = 100;
        cylinder[9].colorantName = colorantCode[9];
        cylinder[9].red = red[9];
        cylinder[9].green = green[9];
        cylinder[9].blue = blue[9];
        cylinder[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[9].setChecked(!chkCan[9].isChecked());
                setAllSelected();
            }
        });
        cylinder[10].fillPercent = 100;
        cylinder[10].colorantName = colorantCode[10];
        cylinder[10].red = red[10];
        cylinder[10].green = green[10];
        cylinder[10].blue = blue[10];
        cylinder[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[10].setChecked(!chkCan[10].isChecked());
                setAllSelected();
            }
        });
        cylinder[11].fillPercent = 100;
        cylinder[11].colorantName = colorantCode[11];
        cylinder[11].red = red[11];
        cylinder[11].green = green[11];
        cylinder[11].blue = blue[11];
        cylinder[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[11].setChecked(!chkCan[11].isChecked());
                setAllSelected();
            }
        });
        cylinder[12].fillPercent = 100;
        cylinder[12].colorantName = colorantCode[12];
        cylinder[12].red = red[12];
        cylinder[12].green = green[12];
        cylinder[12].blue = blue[12];
        cylinder[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[12].setChecked(!chkCan[12].isChecked());
                setAllSelected();
            }
        });
        cylinder[13].fillPercent = 100;
        cylinder[13].colorantName = colorantCode[13];
        cylinder[13].red = red[13];
        cylinder[13].green = green[13];
        cylinder[13].blue = blue[13];
        cylinder[13].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[13].setChecked(!chkCan[13].isChecked());
                setAllSelected();
            }
        });
        cylinder[14].fillPercent = 100;
        cylinder[14].colorantName = colorantCode[14];
        cylinder[14].red = red[14];
        cylinder[14].green = green[14];
        cylinder[14].blue = blue[14];
        cylinder[14].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[14].setChecked(!chkCan[14].isChecked());
                setAllSelected();
            }
        });
        cylinder[15].fillPercent = 100;
        cylinder[15].colorantName = colorantCode[15];
        cylinder[15].red = red[15];
        cylinder[15].green = green[15];
        cylinder[15].blue = blue[15];
        cylinder[15].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkCan[15].setChecked(!chkCan[15].isChecked());
                setAllSelected();
            }
        });
    }

    /**
     * Checking locks the screen and starts the turntable motor, going through the switch check
     * until it has passed once. Unchecking restores the screen and sends motor off directly,
     * without any switch check.
     */
    private void do_chkHome(boolean value) {
        //checkbox
        if (value) {
            disable(false);
            switchCommand = 7;
            if (!switchedChecked) {
                checkSwitchSettings();
            } else {
                doCommand(MachineComm.SCE_CMD_TurnTableMotorOn);
            }
            if (dataLog) {
                serialDatalog += "\n Machine Command: Home Position TT Motor On \n";
            }
        } else {
            disable(true);
            doCommand(MachineComm.SCE_CMD_TurnTableMotorOff);
            if (dataLog) {
                serialDatalog += "\n Machine Command: Home Position TT Motor Off \n";
            }
        }
    }

    /**
     * Same as do_chkHome with reverse motion; unchecking sends the same motor-off command.
     */
    private void do_chkHomeReverse(boolean value) {
        if (value) {
            disable(false);
            switchCommand = 35;
            if (!switchedChecked) {
                checkSwitchSettings();
            } else {
                doCommand(MachineComm.SCE_CMD_TurnTableMotorReverse);
            }
            if (dataLog) {
                serialDatalog += "\n Machine Command: Home Position TT Motor Reverse \n";
            }
        } else {
            disable(true);
            doCommand(MachineComm.SCE_CMD_TurnTableMotorOff);
            if (dataLog) {
                serialDatalog += "\n Machine Command: Home Position TT Motor Off \n";
            }
        }
    }

    /**
     * position is the index of the checked button in rgpValve: 0 opens and 1 closes. The isChecked
     * test skips calls where the expected button is not the one checked. Valve commands never go
     * through the switch check.
     */
    private void do_Valve(int position) {
        //radio button valves small shortcode(on/off)
        switch (position) {
            case 0:
                if (rdbValveOn.isChecked()) {
                    disable(false);
                    doCommand(MachineComm.SCE_CMD_ValveOpen);
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Valve Open \n";
                    }
                }
                break;
            case 1:
                if (rdbValveOff.isChecked()) {
                    disable(false);
                    doCommand(MachineComm.SCE_CMD_ValveClose);
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Valve Close \n";
                    }
                }
                break;
        }
    }

    /**
     * Same layout for the large valve group, which sends the raw command numbers 28 and 29.
     */
    private void do_ValveLarge(int position) {
        //radio button valves large shortcode(on/off)
        switch (position) {

            case 0:
                if (rdbLargeValveOn.isChecked()) {
                    disable(false);
                    doCommand(28);
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Valve Open \n";
                    }
                }
                break;
            case 1:
                if (rdbLargeValveOff.isChecked()) {
                    disable(false);
                    doCommand(29);
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Valve Close \n";
                    }
                }
                break;
        }
    }

    /**
     * Unchecking sends nothing; code clears the box when the 86 reply arrives.
     */
    private void do_Nozzle(boolean value) {
        if (value) {
            disable(false);
            switchCommand = 16;
            switchExtra = "";
            if (!switchedChecked) {
                checkSwitchSettings();
            } else {
                doCommand(MachineComm.SCE_CMD_NozzleCleaning);
            }
            if (dataLog) {
                serialDatalog += "\n Machine Command: Nozzle Clean \n";
            }
        }
    }

    /**
     * Turning on locks the screen but re-enables the Off button so the agitator can be stopped.
     * Turning off restores the whole screen, or only the second group during a Next sequence,
     * before it sends.
     */
    private void do_Agitator(int position) {
        switch (position) {
            case 0:
                disable(false);
                Common.enableRadioButton(rdbAgitatorOff, true);
                doCommand(MachineComm.SCE_CMD_StirringMotorOn);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Agitator On \n";
                }
                break;
            case 1:
                if (!doingNext) {
                    disable(true);
                    doingNext = false;
                } else {
                    disableGrp2(true);
                    doingNext = false;
                }
                doCommand(MachineComm.SCE_CMD_StirringMotorOff);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Agitator Off \n";
                }
                break;
        }
    }

    /**
     * Both options purge all sixteen canisters: the data is the all-selected mask followed by the
     * pulse count. A group cleared by code reports index -1 and matches neither case.
     */
    private void do_AutoPurge(int position) {
        String q = "";
        switch (position) {
            case 0:
                // all cylinders selected
                if (rdbAutoRecycle.isChecked()) {
                    q = allCylindersSelected;
                    q += calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 4;
                    switchExtra = q;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_AutoPurgeRecycle, q);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Auto Purge , Recycle \n";
                    }
                }
                break;
            case 1:
                // all cylinders selected
                if (rdbAutoDispense.isChecked()) {
                    q = allCylindersSelected;
                    String pulses = calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 13;
                    switchExtra = q + pulses;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_AutoPurgingDispense, q + pulses);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Auto Purge , Dispense \n";
                    }
                }
                break;
        }
    }

    /**
     * Uses the user's canister selection. An empty mask shows a toast and unchecks the option
     * without sending. While the switch is checked, recycle is held as 14 and dispense as 13, and
     * dispense is sent with the auto dispense command.
     */
    private void do_SmartPurge(int position) {
        String q = cylinderSelection();
        switch (position) {
            case 0:
                if (rdbSmartRecycle.isChecked()) {
                    if (q.equals(noCylindersSelected)) {
                        Toast.makeText(this, " No Canister Selected!", Toast.LENGTH_LONG).show();
                        rdbSmartRecycle.setChecked(false);
                        break;
                    }
                    q += calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 14;
                    switchExtra = q;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_SmartPurgingRecycle, q);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Smart Purge , Recycle \n";
                    }
                }
                break;
            case 1:
                if (rdbSmartDispense.isChecked()) {
                    if (q.equals(noCylindersSelected)) {
                        Toast.makeText(this, " No Canister Selected!", Toast.LENGTH_LONG).show();
                        rdbSmartDispense.setChecked(false);
                        break;
                    }
                    String pulses = calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 13;
                    switchExtra = q + pulses;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_AutoPurgingDispense, q + pulses);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Smart Purge , Dispense \n";
                    }
                }
                break;
        }
    }

    /**
     * Mirrors do_SmartPurge for the large group and sends the same commands.
     */
    private void do_SmartPurgeLarge(int position) {
        String q = cylinderSelection();
        switch (position) {
            case 0:
                if (rdbSmartRecycleLarge.isChecked()) {
                    if (q.equals(noCylindersSelected)) {
                        Toast.makeText(this, " No Canister Selected!", Toast.LENGTH_LONG).show();
                        rdbSmartRecycleLarge.setChecked(false);
                        break;
                    }
                    q += calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 14;
                    switchExtra = q;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_SmartPurgingRecycle, q);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Smart Purge Large , Recycle \n";
                    }
                }
                break;
            case 1:
                if (rdbSmartDispenseLarge.isChecked()) {
                    if (q.equals(noCylindersSelected)) {
                        Toast.makeText(this, " No Canister Selected!", Toast.LENGTH_LONG).show();
                        rdbSmartDispenseLarge.setChecked(false);
                        break;
                    }
                    String pulses = calculatePurgeQuantity();
                    disable(false);
                    switchCommand = 13;
                    switchExtra = q + pulses;
                    if (!switchedChecked) {
                        checkSwitchSettings();
                    } else {
                        doCommand(MachineComm.SCE_CMD_AutoPurgingDispense, q + pulses);
                    }
                    if (dataLog) {
                        serialDatalog += "\n Machine Command: Smart Purge Large, Dispense \n";
                    }
                }
                break;
        }
    }

    /**
     * Pump commands are sent directly, without the switch check and without locking the screen.
     */
    private void do_Pump(int position) {
        switch (position) {
            case 0:
                doCommand(MachineComm.SCE_CMD_StepperMotorOnAntiClockWise);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Pump Up \n";
                }
                break;
            case 1:
                doCommand(MachineComm.SCE_CMD_StepperMotorOnClockWise);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Pump Down  \n";
                }
                break;
            case 2:
                doCommand(MachineComm.SCE_CMD_StepperMotorOff);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Pump Off \n";
                }
                break;
        }
    }

    /**
     * Clears the previous switch reading and asks the machine for its product type. The held
     * switchCommand is sent later from switchChecking.
     */
    private void checkSwitchSettings() {
        switchPosition = "";
        doCommand(MachineComm.SCE_CMD_ProductType);
    }

    /**
     * Reads the switch from the reply text: any 1 gives type 1, otherwise any 2 gives type 2,
     * otherwise 0. For example, 2601 gives 1 and 2602 gives 2. A match with productType marks the
     * switch checked and replays the held command; a mismatch shows a warning, resets the widgets
     * for the held command and drops it.
     */
    private void switchChecking() {
        int product_type = 0;
        if (switchPosition.contains("1")) {
            product_type = 1;
        } else if (switchPosition.contains("2")) {
            product_type = 2;
        }
        if (product_type == productType) {
            switchedChecked = true;
            timerDoCommand = new Timer();
            // The held command is replayed 250 ms later on the main thread. Commands 7, 35 and 16 go
            // without data; 3, 4, 13, 14 and 15 go with switchExtra; any other value is not sent.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (switchCommand == MachineComm.SCE_CMD_TurnTableMotorOn || switchCommand == MachineComm.SCE_CMD_TurnTableMotorReverse || switchCommand == MachineComm.SCE_CMD_NozzleCleaning) {
                                doCommand(switchCommand);
                            } else if (switchCommand == MachineComm.SCE_CMD_AutoPurgeRecycle || switchCommand == MachineComm.SCE_CMD_AutoPurgingDispense || switchCommand == MachineComm.SCE_CMD_SmartPurgingRecycle || switchCommand == MachineComm.SCE_CMD_SmartPurgingDispense || switchCommand == MachineComm.SCE_CMD_CanSelection) {
                                doCommand(switchCommand, switchExtra);
                            }
                        }
                    });
                }
            };
            timerDoCommand.schedule(timerTask, 250);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MaintenenceActivity.this);
            alertDialogBuilder.setTitle("Spectrum");
            alertDialogBuilder.setMessage("Switch is in the wrong position");
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            if (switchCommand == MachineComm.SCE_CMD_TurnTableMotorOn) {
                commFeedback = "";
                disable(true);
                chkHome.setChecked(false);
                chkHomeReverse.setChecked(false);
            } else if (switchCommand == MachineComm.SCE_CMD_AutoPurgeRecycle || switchCommand == MachineComm.SCE_CMD_AutoPurgingDispense || switchCommand == MachineComm.SCE_CMD_SmartPurgingRecycle || switchCommand == MachineComm.SCE_CMD_SmartPurgingDispense) {
                disable(true);
                rgpSmartPurge.clearCheck();
                rgpAutoPurge.clearCheck();
                for (int i = 0; i <= 15; i++) {
                    chkCan[i].setChecked(false);
                    chkCan[i].setEnabled(true);
                }

            } else if (switchCommand == MachineComm.SCE_CMD_NozzleCleaning) {
                disable(true);
                chkNozzleOn.setChecked(false);
            } else if (switchCommand == MachineComm.SCE_CMD_CanSelection) {
                currentCanIndex = -1;
                for (int i = 0; i <= 15; i++) {
                    chkCan[i].setChecked(false);
                    chkCan[i].setEnabled(true);
                }
                currentCanIndex = -1;
                selectedCanCount = 0;
                chkSelectAllCan.setEnabled(true);
                disable(true);
                doingNext = false;
                chkHome.setChecked(false);
                chkHomeReverse.setChecked(false);
                chkSelectAllCan.setChecked(false);
            }
            // The held command is dropped only on a mismatch; after a match it stays set until
            // another command replaces it.
            switchCommand = 0;
            switchExtra = "";
        }
    }

    /**
     * Reads the first column of the first row; onCreate treats 0 and 1 as the single-valve types.
     */
    private int getValveType() {
        int valveType;
        Cursor cursor = dbHelper.GetValveType();
        cursor.moveToFirst();
        valveType = cursor.getInt(0);
        cursor.close();
        return valveType;
    }

    @Override
    public void onResume() {
        // On the USB path, the service is started if needed and bound each time the screen
        // resumes.
        super.onResume();
        if (!wifi) {
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
            return;
        }
    }

    @Override
    public void onPause() {
        // Unbinds only when the stored preference selects USB (0).
        super.onPause();
        if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            unbindService(usbConnection);
            return;
        }
    }

    /**
     * Starts the service only when AAUSBService reports it is not already connected, copying any
     * string extras into the intent. It binds in either case; BIND_AUTO_CREATE creates the service
     * if needed.
     */
    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        if (!AAUSBService.SERVICE_CONNECTED) {
            Intent startService = new Intent(this, service);
            if (extras != null && !extras.isEmpty()) {
                Set<String> keys = extras.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    startService.putExtra(key, extras.getString(key));
                }
            }
            startService(startService);
        }
        Intent bindingIntent = new Intent(this, service);
        bindService(bindingIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * On connect, the binder yields the service, which gets the handler for incoming serial data
     * and is handed to machineComm so doCommand can send over USB. The handler is created once and
     * reused when the service binds again.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) {
                mHandler = new MyHandler(MaintenenceActivity.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes doCommand skip USB sends until the service reconnects.
            usbService = null;
        }
    };
    private MyHandler mHandler = null;
    /**
     * Created on the main thread in onServiceConnected, so it handles messages there. It turns
     * serial-port byte payloads into UTF-8 text for serialData, and any exception raised while
     * decoding or handling is discarded.
     */
    private class MyHandler extends Handler {
        private final WeakReference<MaintenenceActivity> mActivity;

        public MyHandler(MaintenenceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // message 0 carries data read from the serial port
                if (msg.what == AAUSBService.MESSAGE_FROM_SERIAL_PORT) {
                    byte[] bytes = (byte[]) msg.obj;
                    String data = new String(bytes, "UTF-8");
                    serialData(data);
                }
            } catch (Exception ex) {

            }
        }
    }
}
