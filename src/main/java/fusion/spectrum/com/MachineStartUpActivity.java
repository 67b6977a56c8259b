/*
 * Startup screen that brings the machine to a ready state. On creation it reads the wifi and
 * auto-purge settings from the database and offers exactly one action on btnPurge: purge,
 * auto-recycle or home. Commands are sent through MachineComm, and when wifi is "true" also
 * through a TCPclient; otherwise they go through a bound AAUSBService. Replies from either path
 * reach serialData, which collects them, cancels the per-command timeout and moves to the next
 * step: agitator on, agitator off after a delay, then ready, or purge completed. A timeout runs
 * communicationError, which offers a retry or leaves only Close.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

public class MachineStartUpActivity extends AppCompatActivity {



    /**
     * At most one of these two flags is set in onCreate, and purge is checked first. They pick the
     * action that btnPurge runs. When neither is set, the action is Home.
     */
    boolean doPurge = false;
    boolean doAutoRecycle = false;
    /**
     * Each button action increments this. Below 3, a timeout re-enables the button for a retry.
     * doAgitatorOn sets it to 1000, so any later timeout ends at the Close button.
     */
    int communcationAttempts = 0;
    /**
     * Tracks whether SCE_CMD_Manual has gone out. doCommand sends it once before the first
     * command, and the timeout clears the flag so the next attempt sends it again.
     */
    private boolean manualSent=false;
    /**
     * False while a command waits for a reply. Either a matching reply in serialData or the
     * timeout sets it back to true.
     */
    private boolean commOK = true;
    /**
     * Holds only the filtered chunks that passed the check in serialData. The agitator and
     * purge-completed tests read it, and it is cleared whenever one of them acts.
     */
    private String commFeedback = "";
    /**
     * Holds every filtered chunk received since the last doCommand, and is matched against the
     * pending command to confirm it.
     */
    private String commData = "";
    /**
     * Sixteen "01" pairs. doPurge and doAutoRecycle place them before the four-digit quantity in
     * the command data.
     */
    private final String allCylindersSelected = "01010101010101010101010101010101";

    TextView txtMessage, txtFeedBack;
    Button btnPurge, btnClose;
    /**
     * Holds seconds as read from setup, and milliseconds after onCreate converts it.
     */
    int agitatorTime = 0;
    Timer timerComm, timerAgitator;
    Handler handlerComm = new Handler();
    Handler handlerAgitator = new Handler();

    TCPclient networktask;
    /**
     * Set to "true" only when wifi is enabled and an IP address and port exist, and to "false"
     * when the setting is 0. onResume binds the USB service only for "false".
     */
    String wifi = "";

    private final MachineComm machineComm = new MachineComm();
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Every filtered chunk, each followed by "~". saveLog writes this text to a file.
     */
    public String Serialdatalog = "";
    private boolean dataLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_start_up);



        initiateView();

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Cursor cursor = db.GetWIFI();
        // Only the first row and first column are read. wifi is set only for the values 1 and 0,
        // and stays "" without an IP address and port.
        cursor.moveToFirst();
        int wifiSetting = cursor.getInt(0);
        cursor.close(); // close the cursor when done

        // With wifi enabled but no IP address or port, the code only shows a toast. wifi stays "",
        // so neither the TCP branch nor the USB binding is used.
        if (wifiSetting == 1) {
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals(""))

            {
                wifi = "true";

                // Replies from the TCP client go through the same serialData path as USB data.
                // Connection and command failures only show a toast.
                networktask = new TCPclient(getApplicationContext(), new TCPclient.OnEventListener<String>() {
                    @Override
                    public void onSuccess(String object) {
                        serialData(object);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },new TCPclient.OnEventNetworkSetup<String>(){

                    @Override
                    public void onSuccess(String object) {
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });



                // networktask is created only here, so it stays null unless wifi is "true".
                // doCommand uses it only in that case.
                networktask.execute();

            }
            else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }


        }
        else if (wifiSetting == 0) {
            wifi = "false";
        }
        Common.getSetup(this);

        agitatorTime = Common.SETUP_DETAILS.getAgitationTime();
        // A zero setting falls back to 10 seconds before the conversion to milliseconds. For
        // example, 0 becomes 10 and then 10000 ms, and 15 becomes 15000 ms.
        if (agitatorTime == 0) {
            agitatorTime = 10;
        }
        agitatorTime *= 1000;

        cursor = db.GetAutoPurgeTrack();
        cursor.moveToFirst();

        // Column 0 of the auto-purge row is the purge setting and column 1 is the auto-recycle
        // setting. Only the first row is read.
        int AutoPurge = cursor.getInt(0);
        int AutoRecycle = cursor.getInt(1);
        cursor.close(); // close the cursor when done

        clickEvent();

        // Visibility changes only when log saving is on. Otherwise the feedback view keeps its
        // layout default.
        if(Common.saveLogStatus ) {
            if(Common.DEBUGGING )

            {
                txtFeedBack.setVisibility(View.VISIBLE);
            }
            else {
                txtFeedBack.setVisibility(View.GONE);
            }

        }

        // A full wake lock keeps the screen on for the whole startup. onDestroy releases it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        // The last home time is written on every creation, before any command has been sent.
        updateLastHomeTime();

        // If purge is enabled and required, the action is Purge, and the button keeps its layout
        // text. Otherwise, if auto-recycle is set and its flag is not already true, the action is
        // AutoRecycle. Every other case falls back to Home, so both outer branches end in the same
        // Home choice.
        if (AutoPurge>0) {
            if (Common.requireStartupPurge()) {
                doPurge = true;
                txtMessage.setText("Purge needs to be carried out.\r\nCheck that the machine is switched on and Click \"Purge\" to start the process");
                Common.enableButton(btnPurge, true);
                btnPurge.setVisibility(View.VISIBLE);

            }
            else if (AutoRecycle == 1 && !Common.AutoRecyclefunction) {
                doAutoRecycle = true;
                txtMessage.setText("Machine needs to AutoRecycle.\r\nCheck that the machine is switched on and Click \"AutoRecycle\" to start the process");
                btnPurge.setText("AutoRecycle");
                Common.enableButton(btnPurge, true);
                btnPurge.setVisibility(View.VISIBLE);
            }
            else {
                txtMessage.setText("Machine needs to move to home position.\r\nCheck that the machine is switched on and Click \"Home\" to start the process");
                btnPurge.setText("Home");
                Common.enableButton(btnPurge, true);
                btnPurge.setVisibility(View.VISIBLE);
            }

        }
        else if (AutoRecycle == 1 && !Common.AutoRecyclefunction) {
            doAutoRecycle = true;
            txtMessage.setText("Machine needs to AutoRecycle.\r\nCheck that the machine is switched on and Click \"AutoRecycle\" to start the process");
            btnPurge.setText("AutoRecycle");
            Common.enableButton(btnPurge, true);
            btnPurge.setVisibility(View.VISIBLE);
        }
        else {
            txtMessage.setText("Machine needs to move to home position.\r\nCheck that the machine is switched on and Click \"Home\" to start the process");
            btnPurge.setText("Home");
            Common.enableButton(btnPurge, true);
            btnPurge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons start hidden and disabled. onCreate then shows btnPurge, and later steps swap
     * it for btnClose.
     */
    private void initiateView() {
        txtMessage = findViewById(R.id.txtMessage);
        btnPurge = findViewById(R.id.btnPurge);
        btnClose = findViewById(R.id.btnClose);
        btnPurge.setEnabled(false);
        btnPurge.setVisibility(View.GONE);
        btnClose.setEnabled(false);
        btnClose.setVisibility(View.GONE);
        txtFeedBack = findViewById(R.id.txtFeedBack);
    }

    private void clickEvent() {

        btnPurge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doPurge) {
                    doPurge();
                }
                else if (doAutoRecycle) {
                    doAutoRecycle();
                }
                else {
                    doHome();
                }
            }
        });

        // The TCP client is stopped according to the stored wifi preference, not the wifi field.
        // The activity finishes even if stopClient throws.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
                    try {
                        if (networktask != null) networktask.stopClient();
                        if(Common.DEBUGGING )
                       Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });
    }

    /**
     * Arms the timeout before sending. If no reply confirms the command within
     * MachineComm.COMMAND_TIMEOUT, communicationError runs. On USB, when the service is unbound or
     * not connected, nothing is sent and the timeout path runs.
     */
    private void doCommand(int CommandID) {

        timerComm = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timeout work is posted to handlerComm, so the text and button changes happen
                // on the thread that created the activity, not on the Timer thread.
                handlerComm.post(new Runnable() {

                    @Override
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                    }
                });
            }
        };
        timerComm.schedule(task, MachineComm.COMMAND_TIMEOUT);

        // Clears the pending state and buffers before sending, so leftover data from an earlier
        // command cannot confirm this one.
        commOK = false;
        commFeedback = "";
        commData = "";
        if (!manualSent) {
            manualSent = true;

            if (wifi.equals("true")) {
                machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
            }
            else if (usbService != null) { // if UsbService was correctly binded, Send data
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                }
            }
        }

        // On wifi the command is passed both to MachineComm and to the TCP client. On USB it goes
        // only through MachineComm, which was given the service when it connected.
        if (wifi.equals("true")) {
            machineComm.SendCommand(CommandID);
            networktask.SendCommand(CommandID);
        }
        else if (usbService != null) { // if UsbService was correctly binded, Send data
            if (usbService.IsConnected()) {
                machineComm.SendCommand(CommandID);
            }
        }
    }

    /**
     * Same sequence as the single-argument overload, with addData appended to the command. When
     * the manual command is sent first, the thread pauses 50 ms before the data command.
     */
    private void doCommand(int CommandID, String addData) {
        timerComm = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handlerComm.post(new Runnable() {

                    @Override
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                    }
                });
            }
        };
        timerComm.schedule(task, MachineComm.COMMAND_TIMEOUT);

        commOK = false;
        commFeedback = "";
        commData = "";
        if (!manualSent) {
            manualSent = true;
            if (wifi.equals("true")) {
                machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);

                try
                {
                    Thread.sleep(50);
                }
                catch (Exception ex) {
                }
            }
            else if (usbService != null) { // if UsbService was correctly binded, Send data
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ex) {
                    }
                }
            }


        }

        if (wifi.equals("true")) {
            machineComm.SendCommand(CommandID, addData);
            networktask.SendCommand(CommandID, addData);
        }
        else if (usbService != null) { // if UsbService was correctly binded, Send data
            if (usbService.IsConnected()) {
                machineComm.SendCommand(CommandID, addData);
            }
        }
    }

    public final void serialData(String data) {
        String origCommand ;

        // Reads the pending command's data from the TCP client on wifi, and otherwise from
        // MachineComm.
        if(wifi == "true")
        {
            origCommand = TCPclient.currentCommandData;
        }
        else
            origCommand = MachineComm.currentCommandData;



        // Keeps the first two characters, for example "13ABCD" becomes "13". Anything shorter than
        // two characters is kept whole.
        String origCommand2 = origCommand;
        if (origCommand2.length() >= 2) {
            origCommand2 = origCommand2.substring(0, 2);
        }
        // Removes every character except letters, digits and :;<>=?. For example "04\r\n" becomes
        // "04".
        data = data.replaceAll("[^A-Za-z0-9:;<>=?]","");


        commData = commData + data;

        if (dataLog) {
            Serialdatalog += data + "~";
            if (Common.saveLogStatus ) {
                txtFeedBack.setText(Serialdatalog);
            }
        }



        // Any of these matches confirms the pending command. It sets commOK and stops the timeout.
        // The first test always uses MachineComm.currentCommandData, even on wifi.
        if (commData.startsWith(MachineComm.currentCommandData) || commData.indexOf("02") >= 0 || commData.indexOf(origCommand2) >= 0 || (commData.startsWith(origCommand2) && !commOK)) {
            commOK = true;
            if (timerComm != null) {
                timerComm.cancel();
            }

        }

        // Because any chunk containing 0, 1, 7, 8 or 9 passes, most numeric replies are added to
        // commFeedback.
        if (data.startsWith(MachineComm.currentCommandData) || data.contains("02")  || data.startsWith(origCommand2) || data.contains("0") || data.contains("7") || data.contains("1") || data.contains("8") || data.contains("9") || data.contains("90"))  {
            commFeedback += data;
            Log.d("MACHINECOMM", commFeedback);

            // "8" is checked before "90". If the current command data is "07", the agitator is
            // switched on. If it is "08", the off step is scheduled. For any other command the
            // feedback is kept and keeps growing.
            if (commFeedback.indexOf("8")>=0) {
                if (MachineComm.currentCommandData.equals("07")) {
                    commFeedback = "";
                    doAgitatorOn();
                }
                else if (MachineComm.currentCommandData.equals("08")) {
                    commFeedback = "";
                    doAgitatorOff();
                }
            }
            else if (commFeedback.indexOf("90")>=0 && (MachineComm.currentCommandData.equals("04") || MachineComm.currentCommandData.equals("13") || MachineComm.currentCommandData.equals("14") || MachineComm.currentCommandData.equals("15"))) {
                commFeedback = "";

                txtMessage.setText("Purge Completed");

                updateLastPurgeTime();

                Common.enableButton(btnPurge, false);
                btnPurge.setVisibility(View.GONE);
                Common.enableButton(btnClose, true);
                btnClose.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * For example, a quantity string of four hex digits after the 32-character selection gives 36
     * characters of command data.
     */
    private void doPurge() {
        communcationAttempts++;
        Common.enableButton(btnPurge, false);
        txtMessage.setText("Purging....");

        String Quantity = calculatePurgeQuantity();
        doCommand(MachineComm.SCE_CMD_AutoPurgingDispense, allCylindersSelected + Quantity);

    }


    /**
     * Sets the shared home flag before the turntable command is sent.
     */
    private void doHome() {
        communcationAttempts++;
        Common.enableButton(btnPurge, false);
        txtMessage.setText("Moving to home position ....");
        Common.HOMEfunction = true;
        doCommand(MachineComm.SCE_CMD_TurnTableMotorOn);
    }

    /**
     * The flag is set before the command is sent. While it stays true, onCreate does not offer
     * auto-recycle again.
     */
    private void doAutoRecycle() {
        communcationAttempts++;
        Common.enableButton(btnPurge, false);

        txtMessage.setText("Auto Recycle....");
        String Quantity = calculatePurgeQuantity();
        Common.AutoRecyclefunction = true;
        doCommand(MachineComm.SCE_CMD_AutoPurgeRecycle, allCylindersSelected + Quantity);

    }

    /**
     * Setting the counter to 1000 means a timeout from here on goes straight to the final error
     * branch with only Close.
     */
    private void doAgitatorOn() {
        communcationAttempts = 1000;
        txtMessage.setText("Agitator On ....");
        doCommand(MachineComm.SCE_CMD_StirringMotorOn);

    }

    final Handler handlerAgitatorOff= new Handler();
    /**
     * Waits agitatorTime milliseconds, for example 10000 with the default, before the off command
     * runs.
     */
    private void doAgitatorOff() {
        handlerAgitatorOff.postDelayed(runnableAgitatorOff, agitatorTime);
    }

    /**
     * machineReady runs right after the off command is sent, not after a reply to it.
     */
    private Runnable runnableAgitatorOff = new Runnable() {
        @Override
        public void run() {
            txtMessage.setText("Agitator Off ....");
            doCommand(MachineComm.SCE_CMD_StirringMotorOff);
            machineReady();
        }
    };

    private void machineReady() {

        txtMessage.setText("Machine Ready!");
        Common.enableButton(btnPurge, false);
        btnPurge.setVisibility(View.GONE);
        Common.enableButton(btnClose, true);
        btnClose.setVisibility(View.VISIBLE);

    }

    /**
     * A quantity of zero or less becomes 1. A missing calibration, returned as 0, becomes 141.1.
     * For example, quantity 2 with no calibration gives 2 × 141.1 = 282.2, which rounds to 282 and
     * is passed to IntegerToSingleHex4Digits.
     */
    private String calculatePurgeQuantity() {
        double valQuantity = Common.SETUP_DETAILS.getPurgeQuantity();

        if (valQuantity <= 0)
            valQuantity = 1;
        double CalibrationFactor = GetCalibrationForPurge(valQuantity);
        if (CalibrationFactor == 0)
            CalibrationFactor = 141.1;
        return machineComm.IntegerToSingleHex4Digits((int) Math.round(valQuantity * CalibrationFactor));

    }

    /**
     * Below three attempts, the button is re-enabled with a Purge or Home prompt. An auto-recycle
     * run also gets the Home wording. From three attempts on, only Close is offered.
     */
    private void communicationError() {

        if (communcationAttempts < 3) {
            if (doPurge && communcationAttempts < 3) {
                if (wifi.equals("true")) {
                    txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and Wifi is connected.\r\nClick \"Purge\" to try again.");
                }
                else {
                    txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and USB cable connected.\r\nClick \"Purge\" to try again.");
                }
                Common.enableButton(btnPurge, true);
            }
            else {
                if (wifi.equals("true")) {
                    txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and Wifi is connected.\r\nClick \"Home\" to try again.");
                }
                else {
                    txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and USB cable connected.\r\nClick \"Home\" to try again.");
                }
                Common.enableButton(btnPurge, true);
            }
        }
        else {
            // The home flag is set even though homing failed here.
            Common.HOMEfunction = true;
            if (wifi.equals("true")) {
                txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and Wifi is connected.");
            }
            else {
                txtMessage.setText("Commincation Error!\r\n\r\nEnsure that the machine is switched ON and USB cable connected.");
            }
            Common.enableButton(btnPurge, false);
            btnPurge.setVisibility(View.GONE);
            Common.enableButton(btnClose, true);
            btnClose.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the purge time, then reloads the setup through Common.getSetup.
     */
    private void updateLastPurgeTime() {

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        db.UpdateLastPurgeTime();
        Common.getSetup(this);

    }

    private void updateLastHomeTime() {

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        db.UpdateLastHomeTime();
        Common.getSetup(this);

    }

    /**
     * Returns the first column of the first row for this quantity, or 0 when there is no row.
     * calculatePurgeQuantity replaces 0 with its default.
     */
    private double GetCalibrationForPurge(double value) {

        double CalibrationFactor = 0;
        DatabaseHelper database = DatabaseHelper.getInstance(this);
        Cursor cursor = database.GetDefaultCalibrationFactor(value);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            CalibrationFactor = cursor.getDouble(0);

        }

        cursor.close();
        return CalibrationFactor;
    }

    /**
     * Shows a titled message. The OK button only dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Spectrum");
        alertbox.setMessage(message);
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertbox.create().show();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onDestroy() {
        // Releases the wake lock taken in onCreate and detaches this activity's handler from a
        // bound USB service.
        super.onDestroy();

        mWakeLock.release();
        if (usbService != null) {
            usbService.setHandler(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // USB is started and bound only when wifi is "false". If the setting was neither 1 nor 0,
        // nothing is bound.
        if (wifi.equals("false"))
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen closes the TCP client, and pausing unbinds the USB service, which
        // onResume binds again when wifi is "false".
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                // stopClient runs only when the activity is finishing, so an ordinary pause keeps
                // the TCP connection.
                if (networktask != null && isFinishing()) networktask.stopClient();
                if(Common.DEBUGGING )
                Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            // Unbinds according to the stored preference, which must match the binding that
            // onResume made.
            unbindService(usbConnection);
        }
    }

    /**
     * Null until the service connects and again after it disconnects. doCommand checks it before
     * each USB send.
     */
    private AAUSBService usbService;
    private MyHandler mHandler = null;
    /**
     * On connect, hands the service to machineComm and routes its messages to MyHandler. mHandler
     * is created once and reused on later binds.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null)
                mHandler = new MyHandler(MachineStartUpActivity.this);
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };

    /**
     * Turns serial-port messages into UTF-8 strings for serialData. Other message types are
     * ignored. Any exception, including a decoding failure or a fault inside serialData, is
     * swallowed.
     */
    private class MyHandler extends Handler {
        private final WeakReference<MachineStartUpActivity> mActivity;

        public MyHandler(MachineStartUpActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] bytes = (byte[]) msg.obj;
                        String data = new String(bytes, "UTF-8");


                        serialData(data);
                        break;
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Starts the service only if it is not already connected, copying any string extras into the
     * intent. It binds in every case, which makes the service call usbConnection.
     */
    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        if (!AAUSBService.SERVICE_CONNECTED) {
            Intent startService = new Intent(this, service);
            if (extras != null && !extras.isEmpty()) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    String extra = extras.getString(key);
                    startService.putExtra(key, extra);
                }
            }
            startService(startService);
        }
        Intent bindingIntent = new Intent(this, service);
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * When log saving is on, writes Serialdatalog to a new file named Spectrum_ plus a
     * yyyyMMdd_HHmmss timestamp and .txt, in the AutoRecycleLog folder under Common.root. It
     * creates the folder first if needed. Write errors are only printed.
     */
    public void saveLog(){
        if (Common.saveLogStatus ) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            String filename = "Spectrum_" + timeStamp + ".txt";
            String fileFullPath = Common.root + "/AutoRecycleLog/" + filename;

            File dir = new File(Common.root + "/AutoRecycleLog");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                File file = new File(fileFullPath);
                file.createNewFile();

                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(Serialdatalog);
                myOutWriter.close();

                fOut.close();
                Toast.makeText(getBaseContext(),
                        "File saved successfully!",
                        Toast.LENGTH_SHORT).show();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
