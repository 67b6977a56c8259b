/*
 * Lets the user switch the dispensing machine between two modes and waits for the machine to
 * confirm the switch. onCreate picks the transport from the stored Wi-Fi flag: either a TCPclient
 * whose replies arrive in serialData, or the USB service bound in onResume whose bytes reach
 * serialData through MyHandler. setMode sends the chosen mode through doCommand, which queues the
 * command's echo and starts a timeout. serialData strips the echoes, buffers reply characters and
 * hands a two-character mode reply either to displayMode or, through doSwitchChecking, to a
 * follow-up query. displayMode stores the reported mode and, on a match, returns RESULT_OK and
 * closes.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

public class SetDispenseType extends AppCompatActivity {
    /**
     * Acquired as a full wake lock in onCreate and released in onDestroy, so the screen and CPU
     * stay on while this activity exists.
     */
    protected PowerManager.WakeLock mWakeLock;

    Button btnSubmit;
    RadioButton rdoDecorative, rdoSolvent;
    /**
     * Timeout timer for the latest command; doCommand replaces it on every send, and a matching
     * echo or mode reply cancels it.
     */
    Timer timer;
    Timer timerSendCommand;
    /**
     * False from the moment a command is sent until its echo or reply arrives or the timeout
     * fires.
     */
    private boolean commOK = true;
    private String commFeedback = "";
    private String dataDispensed = "";
    private String prevData = "";
    /**
     * Buffer of cleaned reply characters not yet consumed; serialData reads it two characters at a
     * time, and setMode and checkSwitchSettings empty it before a new exchange.
     */
    private String canOver = "";
    /**
     * Two-character mode the machine reported, "01" or "02"; displayMode turns it into the stored
     * product type.
     */
    private String switchPosition = "";
    /**
     * Two-digit numbers of sent commands whose echoes have not come back yet, oldest first; while
     * it is not empty, serialData reads no replies.
     */
    List<String> echoData = new ArrayList<>();
    /**
     * Mode the user asked for, compared with the machine's reply in displayMode.
     */
    String setDispenseMode = "";
    /**
     * Created on the UI thread, so runnables posted from timer threads run there.
     */
    Handler h = new Handler();
    TCPclient networktask;
    String wifi = "";//to identify if WIFI connected or USB
    /************ SOCKET COMMUNICATION ITEMS ******************/
    private AAUSBService usbService;
    /**
     * Sends commands over USB once usbConnection hands it the bound service.
     */
    private final MachineComm machineComm = new MachineComm();
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    /**
     * Read once when the activity is built; here it only picks the toolbar colour.
     */
    int productType = PreferenceCommon.getInstance().getProduct_type();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_dispense_type);
        //Initialize the toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Dispense Mode");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // Decorative and Solvent each get their own toolbar colour on Lollipop and later; any
        // other product type keeps the theme's toolbar.
        if (productType == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("Dispense Mode");
            }
        }

        if (productType == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("Dispense Mode");
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The acquire below has no timeout, so the lock lasts until onDestroy releases it.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        // Views must be looked up before clickevents attaches the listener to btnSubmit.
        initView();
        clickevents();

        // Only the first row, column 0, is read: 1 selects the TCP client and 0 selects USB. Any
        // other value leaves wifi "", so neither transport is used.
        Cursor cursorWiFi = DatabaseHelper.getInstance(this).GetWIFI();
        cursorWiFi.moveToFirst();
        int isWIFI = cursorWiFi.getInt(0);
        cursorWiFi.close();
        if(isWIFI == 1){
            // A client is created only when both the IP address and the port are stored. Otherwise
            // networktask stays null and wifi stays "".
            if(!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals(""))
            {
                wifi = "true";
                // Replies from the socket go to serialData through onSuccess; connection setup
                // results only raise toasts.
                networktask = new TCPclient(getApplicationContext(), new TCPclient.OnEventListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        serialData(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, new TCPclient.OnEventNetworkSetup<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                // execute starts the client's asynchronous work; from here on doCommand sends
                // through networktask because wifi is "true".
                networktask.execute();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        }
        else if(isWIFI == 0){
            // The USB service is started and bound in onResume, which runs after onCreate.
            wifi = "false";
        }

    }

    /**
     * setMode reads the two radio buttons looked up here to choose the mode.
     */
    public void initView(){
        btnSubmit=(Button) findViewById(R.id.btnSubmit);
        rdoDecorative=(RadioButton) findViewById(R.id.rdoDecorative);
        rdoSolvent=(RadioButton) findViewById(R.id.rdoSolvent);
    }

    public void clickevents(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setMode sends its command asynchronously; displayMode gives RESULT_OK and
                // finishes once the machine confirms the mode.
                setMode();
            }
        });
    }





    @Override
    public void onBackPressed(){
        // Cancelling the timeout keeps it from posting a communication error after the screen is
        // gone.
        if (null != timer) {
            timer.cancel();
        }
        // The socket is closed only when the stored Wi-Fi connection preference is "true"; no
        // setResult is called, so the caller gets the default RESULT_CANCELED.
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
        finish();
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item, the home-up arrow included, closes the screen; the TCP client is then
        // stopped under the same preference check as in onBackPressed.
        finish();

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


    //region COMMUNICATION XO
    //------------------------------------------------------------------------------
    // A Handler is used to ensure the timeout is handled on the UI thread
    // A timeout occurs after two seconds and has to be cancelled if a response to the command
    // is received
    //------------------------------------------------------------------------------
    private void doCommand(final int command, final String commData) {

        //Setup a timer to show no response has occurred if time due
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //Delay the communication error() so that it runs on the UI thread
                //Otherwise a toast cannot occur from the timer thread
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        commOK = true;
                        communicationError();
                    }
                });
            }
        };
        // MachineComm.COMMAND_TIMEOUT is the delay in milliseconds, as Timer.schedule takes it.
        timer.schedule(timerTask, MachineComm.COMMAND_TIMEOUT);
        commOK = false;

        // Before these three commands, stale echoes from earlier commands are dropped. If the
        // oldest pending echo is "02", the list is kept instead, and the new echo queues behind
        // it.
        if (command == MachineComm.SCE_CMD_ResetMachine || command == MachineComm.SCE_CMD_SetProductType || command == MachineComm.SCE_CMD_ProductType) {
            if (echoData.size() > 0 && !echoData.get(0).equals("02")) {
                echoData.clear();
            }
        }

        // Echoes are kept as two digits, so a command number of 5 would be queued as "05" and
        // matched against the first two received characters.
        if (command == MachineComm.SCE_CMD_Manual  || command == MachineComm.SCE_CMD_ResetMachine || command == MachineComm.SCE_CMD_SetProductType || command == MachineComm.SCE_CMD_ProductType){
            //need to know how many commands sent in case a reply is split over multiple transmissions
            echoData.add(String.format("%02d", command));
        }

        // Over USB the command goes out only when the service is bound and connected; otherwise
        // nothing is sent, and the timeout raises the communication error.
        if (wifi.equals("true")) {
            networktask.SendCommand(command, commData);
        } else
        {
            if (usbService != null) {
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(command, commData);
                }
            }
        }
    }

    /**
     * Called for each received chunk, from the TCP listener or from MyHandler. A reply may be
     * split across chunks, so characters accumulate in canOver from one call to the next.
     */
    public void serialData(String rawData) {
        String commandData = "";

        // currentCommandData is static state of the active transport; its value, "26" or "28"
        // below, decides what a mode reply leads to.
        if (wifi.equals("true")) {
            commandData = TCPclient.currentCommandData;
        } else
        {
            commandData = MachineComm.currentCommandData;
        }

        //Remove spaces etc
        rawData = rawData.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        // Only letters, digits and : ; < = > ? survive the cleaning above, so a chunk "0 1\r\n"
        // becomes "01" before it is appended.
        canOver += rawData;
        prevData = rawData;

        //Wait until at least two characters have been received
        if (canOver.length() < 2) {
            return;
        }

        //Remove echoed commands from the start of the received data
        while (echoData.size() > 0 && canOver.length() >= 2 && (echoData.get(0).equals(canOver.substring(0, 2)))) {
            // Example: with echoData ["05"] and canOver "0501", the echo "05" is dropped and
            // canOver becomes "01". The timeout is cancelled because the machine answered.
            echoData.remove(0);
            canOver = canOver.substring(2, canOver.length());
            commOK = true;
            timer.cancel();
        }

        //Check the new data if no other commands pending
        while (canOver.length() >= 2 && echoData.size() == 0) {
            // Replies are read only once every echo is consumed; each pass looks at the next two
            // characters.
            String newData = canOver.substring(0, 2);

            // With "26" pending, a mode reply ends the exchange and goes to displayMode; clearing
            // canOver also ends this loop.
            if(commandData.equals("26") ) {
                if ((newData.equals("01") || newData.equals("02"))) {
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    switchPosition = newData;
                    displayMode();
                }
            }
            // With "28" pending, a mode reply leads to a delayed product-type query instead of a
            // result.
            if (commandData.equals("28")) {
                if ((newData.equals("01") || newData.equals("02"))) {
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    doSwitchChecking();
                }

            }
            // Any other reply is not this screen's: it is dropped so that parsing moves on.
            if (canOver.length() >= 2) {
                canOver = canOver.substring(2);
            }
        }
    }

    /**
     * "01" is Decorative and "02" is Solvent. The product type changes only when the machine
     * replies: displayMode stores the mode that the machine reports.
     */
    private void setMode() {


        if(rdoDecorative.isChecked())
        {
            setDispenseMode="01"; //01 for Decorative Mode
        }
        else if(rdoSolvent.isChecked())
        {
            setDispenseMode="02"; //02 for Solvent Mode
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Select a mode", Toast.LENGTH_SHORT).show();
            return;
        }

        // Leftover characters from an earlier exchange would otherwise be read as part of this
        // reply.
        canOver = "";

        // This only sends; the reply is handled later in serialData, and a missing reply ends in
        // communicationError once the timeout passes.
        doCommand(MachineComm.SCE_CMD_SetProductType, setDispenseMode);
    }

    private void displayMode()
    {


        // The product type follows the mode that the machine reports.
        PreferenceCommon.getInstance().setProduct_type(Integer.valueOf(switchPosition));

        // Success needs the reported string to equal the requested one, e.g. "02" after asking for
        // Solvent; the stored product type has already changed either way.
        if(switchPosition.equals(setDispenseMode))
        {
            Toast.makeText(getApplicationContext(),"Dispense Mode setup Successfully", Toast.LENGTH_LONG).show();

            // setResult must come before finish for the caller to receive RESULT_OK.
            setResult(RESULT_OK, new Intent());

            //Stop timers and tasks
            if (null != timer) {
                timer.cancel();
            }

            // Stops the TCP client under the same preference check as onBackPressed before the
            // screen closes.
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
            finish();
        }
        else
        {
            // On a mismatch the screen stays open so the user can pick again; the dialog's OK only
            // dismisses it.
            AlertDialog alertDialog = new AlertDialog.Builder(SetDispenseType.this).create();
            alertDialog.setTitle("Spectrum");
            alertDialog.setMessage("Machine could not be set to the selected mode!");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    /**
     * Called from serialData after a mode reply to a "28" command; the follow-up query runs on the
     * UI thread 250 ms later.
     */
    private void doSwitchChecking() {
        //Put a small delay to enable the switches to settle
        timerSendCommand = new Timer();
        TimerTask timerTaskSendCommand = new TimerTask() {
            @Override
            public void run() {
                //Post checkSwitchSettings() so that it runs on the UI thread
                h.post(new Runnable() {
                    public void run() {
                        checkSwitchSettings();
                    }
                });
            }
        };
        timerSendCommand.schedule(timerTaskSendCommand, 250);
    }

    /**
     * switchPosition and canOver are cleared so the product-type reply is parsed from an empty
     * buffer; the query carries no data.
     */
    private void checkSwitchSettings() {
        switchPosition = "";
        canOver = "";
        String commData = "";
        doCommand(MachineComm.SCE_CMD_ProductType, commData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the USB transport needs the service; when wifi is "", nothing is started.
        if (wifi.equals("false")) {
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinds when the stored isWifi preference is 0, pairing with the bind made in onResume.
        if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            unbindService(usbConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onCreate.
        mWakeLock.release();
    }


    /**
     * Starts the service only when AAUSBService.SERVICE_CONNECTED is false, copying any string
     * extras, and always binds. BIND_AUTO_CREATE creates the service if needed and leads to
     * usbConnection.onServiceConnected. Callers here pass null extras.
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

    //-------------------------------------------------------------------
    // Code to allow Service to Bind
    //-------------------------------------------------------------------
    private MyHandler mHandler = null;

    /**
     * Connects the bound service both ways: MyHandler receives its serial data, and machineComm
     * sends through it.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            // One handler is created and then reused on every later reconnect.
            if (mHandler == null) {
                mHandler = new MyHandler(SetDispenseType.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With usbService null, doCommand skips USB sends.
            usbService = null;
        }
    };

    /**
     * Handles only MESSAGE_FROM_SERIAL_PORT, decoding the byte array as UTF-8 for serialData.
     * Other messages are ignored, and any exception from decoding or parsing is discarded.
     */
    private class MyHandler extends Handler {
        private final WeakReference<SetDispenseType> mActivity;

        public MyHandler(SetDispenseType activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] returnData = (byte[]) msg.obj;
                        String DataTransfer = new String(returnData, "UTF-8");
                        serialData(DataTransfer);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }
//endregion

    private void communicationError() {
        // Pending echoes are dropped so that serialData reads the next command's replies without
        // waiting for them; the message names the transport in use.
        echoData.clear();
        //Prepare and display the alert message
        try {
            // Any exception from building or showing the dialog is ignored.
            AlertDialog.Builder authTokenDialog = new AlertDialog.Builder(this);
            authTokenDialog.setTitle("Communication Error!");
            if (wifi.equals("true")) {
                authTokenDialog.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
            }
            else {
                authTokenDialog.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
            }
            authTokenDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alertDialog = authTokenDialog.create();
            alertDialog.show();
        }catch (Exception e){

        }
    }
}
