/*
 * Edits four agitation timings (agitation, start, idle and idle interval), each split into a
 * minutes field and a seconds field, loaded from the setup row in DatabaseHelper. On save the
 * fields are parsed into Common.SETUP_DETAILS and written to the database. Then the idle and
 * idle-interval totals in seconds go to the machine, over TCPclient when the stored WIFI flag is
 * 1, otherwise over MachineComm through the bound AAUSBService. Each send starts a timeout timer
 * and disables the save button. Replies reach serialData from the TCP listener or from MyHandler
 * for USB, cancel the timer when they look like an acknowledgement, and re-enable the button, as
 * the timeout also does.
 */
package fusion.spectrum.com;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Setup;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

public class AgitationSetupActivity extends AppCompatActivity {

    EditText editAgitationTime;
    EditText editAgitationTimeSec;

    EditText editAgitationStartTime;
    EditText editStartTimeSec;

    EditText editAgitationIdleTime;
    EditText editIdelTimeSec;

    EditText editAgitationIdleIntervalTime;
    EditText editIdelIntervalTimeSec;

    Button btnSave;

    private boolean manualSent = false;
    /**
     * False while a command waits for its reply; set back to true by an acknowledging reply or by
     * the timeout.
     */
    private boolean commOK = true;
    private String commFeedback = "";
    /**
     * Cleaned reply text gathered since the last command. It is cleared on every send so text from
     * an earlier reply cannot acknowledge a new command.
     */
    private String commData = "";

    TCPclient networktask;

    /**
     * Timeout timer of the latest command; a new one is made for each send, and serialData cancels
     * it.
     */
    Timer timerComm;

    /**
     * Built with the activity on the main thread, so the timeout work posted to it can touch views
     * and show a Toast.
     */
    Handler handlerComm = new Handler();


    private final MachineComm machineComm = new MachineComm();

    /**
     * Set only in onCreate from the WIFI flag; it picks the transport in doCommand and serialData.
     */
    Boolean wifi;


     protected PowerManager.WakeLock mWakeLock;

    /**
     * Created on the first USB service connection and reused on later ones.
     */
    private MyHandler mHandler = null;

    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    Setup setupObj = new Setup();
    int product_Type=PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agitation_setup);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        if(product_Type==Common.ProductTypeDecorative)
        {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.toolbarBG)));

                actionBar.setTitle("Agitation Setup (DECO)");
            }

        }
        if(product_Type==Common.ProductTypeSolvent)
        {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.GmailRedDark)));

                actionBar.setTitle("Agitation Setup (SOL)");
            }
        }

        // Reads the flag from the first row, so the WIFI table must hold at least one row.
        Cursor cursorWifi = dbHelper.GetWIFI();
        cursorWifi.moveToFirst();

        //Setting local variable
        int wfi = cursorWifi.getInt(0);

        //Closing the cursor
        cursorWifi.close();

        // 1 selects TCP, but only when both an IP address and a port are stored; 0 selects USB.
        if (wfi == 1) {
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals("")) {
                wifi = true;

                // Reply text is passed to serialData; a failed exchange only shows its message and
                // leaves the button as it is.
                networktask = new TCPclient(getApplicationContext(), new TCPclient.OnEventListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        serialData(s);
                        Common.enableButton(btnSave, true);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }, new TCPclient.OnEventNetworkSetup<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailure(Exception e) {

                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });

                // Starts the client. Commands later go through this same instance, and it is
                // stopped on Back or the home arrow.
                networktask.execute();
            } else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        } else if (wfi == 0) {
            wifi = false;
        }

        // initview must run before clickEvent and before the fields are filled, because both use
        // the views it looks up.
        initview();
        clickEvent();


        Cursor cursor = dbHelper.GetSetup();


        // With no setup row the fields keep their layout values.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            setupObj.populateFromCursor(cursor);

            editAgitationTime.setText(String.valueOf(setupObj.getAgitationTime()));
            editAgitationTimeSec.setText(String.valueOf(setupObj.getAgitationTimeSec()));

            editAgitationStartTime.setText(String.valueOf(setupObj.getStartTime()));
            editStartTimeSec.setText(String.valueOf(setupObj.getStartTimeSec()));

            editAgitationIdleTime.setText(String.valueOf(setupObj.getIdleTime()));
            editIdelTimeSec.setText(String.valueOf(setupObj.getIdelTimeSec()));

            editAgitationIdleIntervalTime.setText(String.valueOf(setupObj.getIdleIntervalTime()));
            editIdelIntervalTimeSec.setText(String.valueOf(setupObj.getIdelIntervalTimeSec()));
        }

        //Closing the cursor
        cursor.close();
    }
    private void clickEvent() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                saveSetup();
            }
        });
    }
    private void saveSetup() {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        Setup oldSetup= new Setup();
        // The shared object is replaced before parsing. A NumberFormatException reloads the whole
        // setup and asks for the times; nothing is saved or sent.
        Common.SETUP_DETAILS=new Setup();
        
        try {

            Common.SETUP_DETAILS.setAgitationTime(Integer.parseInt(editAgitationTime.getText().toString()));
            Common.SETUP_DETAILS.setAgitationTimeSec(Integer.parseInt(editAgitationTimeSec.getText().toString()));

            Common.SETUP_DETAILS.setStartTime(Integer.parseInt(editAgitationStartTime.getText().toString()));
            Common.SETUP_DETAILS.setStartTimeSec(Integer.parseInt(editStartTimeSec.getText().toString()));

            Common.SETUP_DETAILS.setIdleTime(Integer.parseInt(editAgitationIdleTime.getText().toString()));
            Common.SETUP_DETAILS.setIdleTimeSec(Integer.parseInt(editIdelTimeSec.getText().toString()));
            // Idle time in whole seconds, e.g. 2 min and 30 sec gives 2*60+30 = 150. Only the idle
            // and idle-interval totals are sent; the agitation and start times are only stored.
            int oldIDTSeconds = Common.SETUP_DETAILS.getIdleTime() * 60 + Common.SETUP_DETAILS.getIdelTimeSec();

            Common.SETUP_DETAILS.setIdleIntervalTime(Integer.parseInt(editAgitationIdleIntervalTime.getText().toString()));
            Common.SETUP_DETAILS.setIdelIntervalTimeSec(Integer.parseInt(editIdelIntervalTimeSec.getText().toString()));
            // Same total for the idle interval, e.g. 1 min and 5 sec gives 65.
            int oldIITSeconds = Common.SETUP_DETAILS.getIdleIntervalTime() * 60 + Common.SETUP_DETAILS.getIdelIntervalTimeSec();


            // When this returns false nothing is sent to the machine.
            if (dbHelper.UpdateSetUpFromAgitation(Common.SETUP_DETAILS)) {
                // The whole setup again, not only the agitation fields set above.
                Common.getSetup(this);
                Toast s= Toast.makeText(this,"Data Saved Successfully", Toast.LENGTH_LONG);
                s.setGravity(Gravity.BOTTOM,0,0);
                s.show();


                // A send that throws leaves the saved data and the success message in place, with
                // no further notice.
                try {

                    doSaveAgitationTime(oldIDTSeconds, oldIITSeconds);
                } catch (Exception ex) {
                }
            } else {
                Toast s= Toast.makeText(this,"Error saving VatActivity Data. Try Again.", Toast.LENGTH_LONG);
                s.setGravity(Gravity.CENTER,0,0);
                s.show();

            }


         } catch (NumberFormatException e) {
            e.printStackTrace();
            Common.getSetup(this);
            Toast.makeText(this, "Enter all the agitation times", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The button stays disabled until a reply or the timeout. The totals go as decimal text, e.g.
     * "150" and "65".
     */
    private void doSaveAgitationTime(int oldIDT, int oldIIT) {
        Common.enableButton(btnSave, false);
        doCommand(MachineComm.SCE_CMD_AgitationTime, String.valueOf(oldIDT), String.valueOf(oldIIT));
    }


    private void communicationError() {
        Toast.makeText(this, "Idle time settings could not be sent to the machine, but data has been saved.", Toast.LENGTH_SHORT).show();
    }

    private void doCommand(int cmd) {
        timerComm = new java.util.Timer();
        TimerTask timerTaskComm = new TimerTask() {
            @Override
            public void run() {
                handlerComm.post(new Runnable() {
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                        btnSave.setEnabled(true);
                    }
                });
            }
        };

        timerComm.schedule(timerTaskComm, MachineComm.COMMAND_TIMEOUT);
        commOK = false;
        commFeedback = "";
        commData = "";

        if (!manualSent) {
            manualSent = true;
            if (wifi) {
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
            } else {
                if (usbService != null && usbService.IsConnected())
                    machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
            }
        }

        // Now send this command
        if (wifi) {
            networktask.SendCommand(cmd);
        }
        if (usbService != null && usbService.IsConnected()) {
            machineComm.SendCommand(cmd);
        }
    }
    /**
     * Sends one command with two text values. The timeout fires after MachineComm.COMMAND_TIMEOUT
     * milliseconds on the timer's thread and posts its work to handlerComm. TCP takes priority;
     * USB is used only when wifi is false and the service is connected. If neither applies nothing
     * is sent, and only the timeout re-enables the button.
     */
    private void doCommand(int cmd, String generalSettings,String generalSettings1) {
        // timerComm is assigned before the send, so a reply that arrives at once finds a timer to
        // cancel.
        timerComm = new java.util.Timer();
        TimerTask timerTaskComm = new TimerTask() {
            @Override
            public void run() {
                handlerComm.post(new Runnable() {
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                        btnSave.setEnabled(true);
                    }
                });
            }
        };

        timerComm.schedule(timerTaskComm, MachineComm.COMMAND_TIMEOUT);
        // Clearing the state before sending keeps a late reply to an earlier command from counting
        // for this one.
        commOK = false;
        commFeedback = "";
        commData = "";

        // Now send this command
        if (wifi) {
            networktask.SendCommand(cmd, generalSettings,generalSettings1);
        } else if (usbService != null && usbService.IsConnected() ) {
            machineComm.SendCommand(cmd, generalSettings,generalSettings1);

        }
    }

    /**
     * Called with each reply chunk. The expected prefix is the first two characters of the active
     * transport's currentCommandData. A chunk counts as an acknowledgement when the gathered text
     * contains "02" or that prefix, among the other tests below. For example, with command data
     * starting "5A", a chunk "\r5A1" is cleaned to "5A1", which contains "5A", so the timer is
     * cancelled.
     */
    public final void serialData(String message) {


        // Re-enabled on any reply, even one that does not count as an acknowledgement.
        Common.enableButton(btnSave, true);
        String cmd = "";
        if (wifi) {
            cmd = TCPclient.currentCommandData;
        } else {
            cmd = MachineComm.currentCommandData;
        }
        if (cmd.length() >= 2) cmd = cmd.substring(0, 2);
        // Keeps only ASCII letters, digits and the characters 0x3A to 0x3F (: ; < = > ?), so
        // control characters and whitespace in the raw stream are dropped.
        message = message.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        commData = commData + message;
        if ((wifi && commFeedback.startsWith(TCPclient.currentCommandData)) || (!wifi && commFeedback.startsWith(MachineComm.currentCommandData)) || commData.indexOf("02") >= 0 || (commData.indexOf(cmd) >= 0) || ((commData.startsWith(cmd)) && (!commOK))) {//If the same command was transmitted...
            commOK = true;
            // The timer is cancelled but not cleared, so later chunks call cancel again on a timer
            // that is already cancelled.
            if (timerComm != null) {
                timerComm.cancel();
                btnSave.setEnabled(true);
            }
        }

    }

    private void initview() {

        editAgitationTime = (EditText) findViewById(R.id.editAgitationTime);
        editAgitationStartTime = (EditText) findViewById(R.id.editAgitationStartTime);
        editAgitationTimeSec =(EditText) findViewById(R.id.editAgitationTimeSec);
        editStartTimeSec =(EditText) findViewById(R.id.editStartTimeSec);
        editAgitationIdleTime =(EditText) findViewById(R.id.editAgitationIdleTime);
        editIdelTimeSec =(EditText) findViewById(R.id.editIdelTimeSec);
        editAgitationIdleIntervalTime=(EditText) findViewById(R.id.editAgitationIdleIntervalTime);
        editIdelIntervalTimeSec=(EditText) findViewById(R.id.editIdelIntervalTimeSec);
        btnSave = (Button) findViewById(R.id.buttonSave);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks the stored WifiConnection preference rather than the wifi field. An IOException
        // from stopping the client is only logged.
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null) {
                    networktask.stopClient();
                }
                if (Common.DEBUGGING)
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // finish only schedules the close, so the client is still stopped below.
        finish();

        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null) {
                    networktask.stopClient();
                }
                if (Common.DEBUGGING)
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Turns USB serial messages into text: bytes are decoded as UTF-8 and passed to serialData of
     * the enclosing activity. Other message types are ignored, and any exception is dropped.
     */
    private class MyHandler extends android.os.Handler {
        private final WeakReference<AgitationSetupActivity> mActivity;

        public MyHandler(AgitationSetupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        String data = new String((byte[]) msg.obj, "UTF-8");
                        serialData(data);
                        break;
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the USB service only in USB mode; onPause unbinds under the same test.
        if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror onResume so that unbinding happens only after a bind. In TCP mode the screen
        // closes, as Back does, instead of staying paused.
        if (PreferenceCommon.getInstance().getIsWifi() == 0)
            unbindService(usbConnection);
        else
            onBackPressed();
    }

    /**
     * Starts the service only while AAUSBService.SERVICE_CONNECTED is false, copying string extras
     * into the start intent; it always binds, with BIND_AUTO_CREATE. The only call here passes no
     * extras.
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
     * Null until the service connects and again after it disconnects; the send paths check it
     * before using USB.
     */
    private AAUSBService usbService;

    /**
     * On connect, the handler is given to the service so serial data reaches serialData, and the
     * service is given to machineComm so its SendCommand can write to it.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) {
                mHandler = new MyHandler(AgitationSetupActivity.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };

}
