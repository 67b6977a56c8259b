/*
 * Reads a chip version from a machine and shows it as dotted text, talking either to a TCP client
 * over Wi-Fi or to a bound USB serial service. onCreate picks the link from a database flag, and
 * onResume binds the USB service when the link is not Wi-Fi. Pressing the version button runs
 * doCommand, which sends the Manual command once per timeout window, then the version command, and
 * arms a timer that later clears the pending state. Replies from either link reach serialData,
 * which cleans them, appends them to commFeedback and, once the text matches a version shape, has
 * displayChipVersion format it. Incoming text is also added to serialDatalog, which is saved when
 * the back button is pressed.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

public class ChipVersion extends AppCompatActivity {

    TextView textChipversion;
    Button btnchipversion, btnCancel;
    /**
     * Created while the activity is constructed, so posts to it run on that thread; the comm timer
     * uses it to move its reset off the Timer thread.
     */
    Handler handlerComm = new Handler();
    /**
     * timerComm holds the single pending timeout; doCommand cancels the previous Timer before
     * creating a new one, so at most one reset is scheduled.
     */
    Timer timer, timerComm;
    TCPclient networktask;
    /**
     * "true" when the TCP client was created in onCreate, "false" when the database flag is 0;
     * send paths compare against these strings to pick the link. If the flag is 1 but no IP or
     * port is stored it stays empty, so doCommand takes the USB branch and onResume does not bind
     * the service.
     */
    String wifi = "";

    /* Machine Communication Variables*/
    private boolean manualSent = false;
    /**
     * False while a command awaits a reply; set true again by an acknowledging reply or by the
     * timeout.
     */
    private boolean commOK = true;
    /**
     * Accumulates cleaned reply text since doCommand last cleared it; pattern checks run on the
     * whole accumulation because a reply can arrive in several pieces.
     */
    private String commFeedback = "";

    Handler handler = new Handler();

    /* Command/Communication Classes */
    private final MachineComm machineComm = new MachineComm();
    /**
     * Each received chunk is added with a trailing "~", plus a marker line per button press;
     * written out by saveLog.
     */
    public String serialDatalog = "";
    private boolean dataLog = true;
    /**
     * Read once when the activity object is built; onCreate uses it to choose the action bar
     * colour and title.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    /* Set up USB Service variables */
    private AAUSBService usbService;
    /**
     * Created on the first service connection and reused on later rebinds.
     */
    private MyHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chipversion_activity);

        /***************  DECO SOLVENT COLORS  **************/
        ActionBar ab = getSupportActionBar();
        // Only the decorative and solvent types change the bar; other types keep the default
        // colour and title.
        if (product_Type == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.toolbarBG));
            ab.setBackgroundDrawable(colorDrawable);
            ab.setTitle("Chip Version (DECO)");
        }
        if (product_Type == Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.GmailRedDark));
            ab.setBackgroundDrawable(colorDrawable);
            ab.setTitle("Chip Version (SOL)");
        }

        /*----------------------------------------------------------------------------------------*/
                /* WIFI Connection Code */
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(this);
        // The first column of the first row holds the link flag, 1 for Wi-Fi and 0 for USB; the
        // query must return at least one row for getInt to succeed.
        Cursor iswifi = mDatabaseHelper.GetWIFI();
        iswifi.moveToFirst();
        int isWifi = iswifi.getInt(0);
        iswifi.close();

        if(isWifi == 1){
            // Wi-Fi needs both a stored IP address and port; otherwise a toast is shown and
            // networktask stays null.
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals("")) {
                wifi = "true";
                // The first listener receives data and routes it into serialData, the same entry
                // USB data uses; the second only reports whether the connection was set up.
                networktask = new TCPclient(getApplicationContext(), new TCPclient.OnEventListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // This method will be called when the operation succeeds.
                        serialData(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // This method will be called when an error occurs.
                        Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, new TCPclient.OnEventNetworkSetup<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // This method will be called when the operation succeeds.
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // This method will be called when an error occurs.
                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                // Starts the client; results come back later through the listeners above.
                networktask.execute();
            }else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        }else if(isWifi == 0){
            wifi = "false";
        }
                /*----------------------------------------------------------------------------------------*/

        textChipversion = (TextView)findViewById(R.id.textChipversion);
        btnchipversion = (Button) findViewById(R.id.btnchipversion);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // Must run after the findViewById calls, since it attaches listeners to those views.
        clickevent();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------Functionality Code ------------------------------------------
     * -------------------------------------------------------------------------------------------*/
    private void doCommand(final int command){
        /*--------------------Set up the Timer--------------------*/
        if (timerComm != null) timerComm.cancel();
        // After MachineComm.COMMAND_TIMEOUT the task posts to handlerComm, which cancels the Timer
        // and sets commOK true and manualSent false, so the next press sends Manual again. Because
        // the old Timer is cancelled first, two presses one second apart push the reset back to a
        // full timeout after the second press.
        timerComm = new Timer();
        TimerTask timerTaskComm = new TimerTask() {
            @Override
            public void run() {
                handlerComm.post(new Runnable() {
                    @Override
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;
                    }
                });
            }
        };
        timerComm.schedule(timerTaskComm, MachineComm.COMMAND_TIMEOUT);

        // Cleared here so serialData only matches replies to this command, not text left from an
        // earlier one.
        commOK = false;
        commFeedback = "";

        // Manual precedes the requested command only on the first press of each timeout window;
        // pressing twice within the timeout sends Manual, ChipVersion, ChipVersion.
        if (!manualSent) {
            manualSent = true;

            // On USB the command is dropped without notice when the service is unbound or the
            // device is not connected.
            if (wifi.equals("true")){
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
            }else {
                if (usbService != null) {   // if USB is connected, send the data/command
                    if (usbService.IsConnected()) {
                        machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                    }
                }
            }
        }

        if (wifi.equals("true")){
            networktask.SendCommand(command);
        }else {
            if (usbService != null) {   // if USB is connected, send the data/command
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(command);
                }
            }
        }
    }

    /**
     * @param data It is a string data that comes in as a serial communication data.
     */
    public final void serialData(String data) {
        String currentCommandData;
        if (wifi == "true"){
            currentCommandData = TCPclient.currentCommandData;
        }else {
            currentCommandData = MachineComm.currentCommandData;
        }
        // Only the first two characters are used in the looser matches below, e.g. "25AB" becomes
        // "25"; shorter values are kept whole.
        if (currentCommandData.length() >= 2) {
            currentCommandData = currentCommandData.substring(0, 2);
        }
        /* Ignore control characters and clean up incoming data */
        data = data.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        // The filter keeps letters, digits and the six ASCII characters ':' to '?' that follow
        // '9', dropping line endings and other control bytes before appending.
        commFeedback += data;

        /*--------------------datalogging--------------------*/
        if (dataLog) {
            // The "~" after each chunk keeps chunk boundaries visible in the saved log.
            serialDatalog += data + "~";
        }

        /*-------------------- Acknowledge the command and stop the Timer --------------------*/
        if (wifi.equals("true")){
            // A reply counts as acknowledged when the feedback starts with the full command text,
            // contains "02", or contains the two-character prefix. This cancels timer but not
            // timerComm, so manualSent is still reset at the timeout.
            if (commFeedback.startsWith(TCPclient.currentCommandData)
                    || commFeedback.indexOf("02") >= 0
                    || commFeedback.indexOf(currentCommandData) >= 0
                    || (commFeedback.startsWith(currentCommandData) && !commOK)) {
                commOK = true;
                if (timer != null) timer.cancel();
            }
        }else {
            // Same acknowledgment rule for USB, using the command record kept by MachineComm.
            if (commFeedback.startsWith(MachineComm.currentCommandData)
                    || commFeedback.indexOf("02") >= 0
                    || commFeedback.indexOf(currentCommandData) >= 0
                    || (commFeedback.startsWith(currentCommandData) && !commOK)) {
                commOK = true;
                if (timer != null) timer.cancel();
            }
        }
        Log.d("MACHINECOMM: ", commFeedback);

        // Display fires when the feedback has a full version shape: "0225" with at least 8
        // characters, "25" with exactly 6, or "025" with exactly 7. Shorter text falls through and
        // waits, since commFeedback keeps growing; if "0225" and "3012" arrive separately, only
        // the second call passes.
        if ((commFeedback.startsWith("0225")
                && commFeedback.length() >= 8)
                || ((commFeedback.startsWith("25")
                && commFeedback.length() == 6)
                || (commFeedback.startsWith("025")
                && commFeedback.length() == 7))
                ){
            commOK = true;
            if (timer != null) timer.cancel();
            // Feedback starting "0225" but longer than 8 characters passes the check above yet
            // fails the exact length test in displayChipVersion, which then shows "Not Found".
            displayChipVersion();
        }
    }

    /**
    * This method will filter through and display the chip version
    */
    private void displayChipVersion() {
        // Shown whenever no accepted shape matches.
        String chipVersion = "Not Found";

        try {
            // Each accepted shape pairs a prefix with an exact length, so the last four characters
            // are taken as the version.
            if (commFeedback.startsWith("0225") && commFeedback.length() == 8
                    || commFeedback.startsWith("025") && commFeedback.length() == 7
                    || commFeedback.startsWith("225") && commFeedback.length() == 7
                    || commFeedback.startsWith("25") && commFeedback.length() == 6)
            {
                // The four characters become d.d.dd: "02253012" gives "3012" and then "3.0.12";
                // "251407" gives "1.4.07".
                chipVersion = commFeedback.substring(commFeedback.length() - 4);
                chipVersion = chipVersion.substring(0, 1) + "." + chipVersion.substring(1, 2)
                        + "." + chipVersion.substring(2);
            }
        } catch (Exception e) {
        }

        textChipversion.setText(chipVersion);
    }

    private void clickevent(){
        btnchipversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doCommand only sends; the reply is handled later in serialData. The log marker
                // is written after the send call.
                doCommand(MachineComm.SCE_CMD_ChipVersion);
                if (dataLog) {
                    serialDatalog += "\n Machine Command: Chipversion \n";
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the TCP client when the stored Wi-Fi preference is "true", then leaves;
                // unlike the back button, this path does not save the log.
                if (PreferenceCommon.getInstance().getWifiConnection().equals("true")){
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
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Same close as the cancel button; the stored preference decides, not the wifi field.
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")){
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
        /* if the back button is pressed, save the datalog and return to the previous activity */
        saveLog();
        finish();
    }

    /**
     * Displays the alert that the communication has failed.
     */
    private void communicationError() {
        // The message names the Wi-Fi or USB link according to wifi; the OK button only dismisses
        // the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Communication Error!");

        if (wifi.equals("true")) {
            adb.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
        } else {
            adb.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
        }
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = adb.create();
        alert.show();
    }

    public void saveLog(){
        // Passes the whole log with a "ChipVersion" label; serialDatalog is not cleared here, so a
        // later save would include earlier text.
        Common.SaveDataLog(serialDatalog, "ChipVersion");
    }

    @Override
    public void onResume(){
        super.onResume();
        // USB path only: start and bind the service on each resume; onPause releases the binding.
        if (wifi.equals("false")) {
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The unbind choice comes from the getIsWifi preference, not from the wifi field set in
        // onCreate.
        boolean isWifi = PreferenceCommon.getInstance().getIsWifi() != 0;
        if (!isWifi){
            unbindService(usbConnection);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----------------------------------USB Setup Code -----------------------------------------------------*/
    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        // The service is started only while its static flag reports it is not connected; binding
        // follows in both cases, and BIND_AUTO_CREATE creates the service if needed.
        if (!AAUSBService.SERVICE_CONNECTED) {
            Intent startService = new Intent(this, service);
            if (extras != null && !extras.isEmpty()) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    // Each extra is read with getString, so the bundle is expected to hold
                    // strings; onResume passes null, which skips copying.
                    String extra = extras.getString(key);
                    startService.putExtra(key, extra);
                }
            }
            startService(startService);
        }
        Intent bindingIntent = new Intent(this, service);
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected PowerManager.WakeLock mWakeLock;

    /*
     * Notifications from UsbService will be received here.
     */
    private class MyHandler extends Handler {
        private final WeakReference<ChipVersion> mActivity;

        public MyHandler(ChipVersion activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only serial-port messages are handled: the byte array is decoded as UTF-8 and
                // passed to serialData. Other message kinds, and any exception from decoding or
                // parsing, are ignored.
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] data = (byte[]) msg.obj;
                        String strData = new String (data, "UTF-8"); // for UTF-8 encoding
                        serialData(strData);
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------*/
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to get the service; the handler is built once and reused, and
            // MachineComm is given the service so its SendCommand writes over USB.
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) mHandler = new MyHandler(ChipVersion.this);
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With usbService null, doCommand skips sending over USB until the service is bound
            // again.
            usbService = null;
        }
    };
}
