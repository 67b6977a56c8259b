/*
 * Runs a calibration check for one colourant. It shows the expected weight for a dispense
 * quantity, sends the dispense to the machine over USB or TCP, and turns the weight the user
 * measured into a percentage error. Pressing Dispense asks for the product type when no switch
 * position is known yet. A reply of 01 or 02 stores the position, and switchChecking then asks
 * whether a can is present. A 63 reply starts automaticDispense, and a later 56 marks the dispense
 * complete. Every reply goes through serialData, which shares echoData, canOver, commOK and timer
 * with doCommand and automaticDispense.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

/**
 * Holds a full wake lock from onCreate until onDestroy, so the screen and CPU stay on for as long
 * as the activity exists.
 */
public class CheckCalibrationActivity extends AppCompatActivity {

    /**
     * Queue of two-digit echo codes that must come back before a real reply is read; serialData
     * removes matching codes from the front.
     */
    List<String> echoData = new ArrayList<>();
    int id;
    /**
     * wifi holds "true" for TCP or "false" for USB. It stays "" when the stored flag is neither 0
     * nor 1, or when TCP is chosen without an address or port.
     */
    String color, range, factor,wifi = "";
    /**
     * Always kept in grams; the oz factor is applied only when the value is displayed.
     */
    double weight;
    /**
     * When the tuning factor is shown, initView clamps it so values of 6 or more become 5.
     */
    int sFactor;
    EditText edtColourant;
    EditText edtSpecificGravity;
    /**
     * Formats to at most three decimals with US symbols, so the decimal point is '.', and the
     * Calculate handler can parse edtWeight back with Double.parseDouble.
     */
    DecimalFormat three = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Grams-to-ounces factor: 100 g × 0.035274 = 3.5274 oz.
     */
    final double oz = 0.035274;
    double specificGravity;
    TextView unitType, unitType2,unitType3;
    /**
     * False while a command is waiting for its reply; a matching reply or a timeout sets it back
     * to true.
     */
    private boolean commOK = true;
    /**
     * timer is the reply timeout for the latest command and is replaced each time a command is
     * sent.
     */
    Timer timer, timer2;
    private String commFeedback = "";
    private boolean manualSent = false;
    public int cansDispensed = 0;
    /**
     * Buffer of cleaned incoming characters that serialData has not consumed yet.
     */
    private String canOver = "";
    private boolean canStarted = false;
    private boolean useCanPresent = true;
    private String canForceRemoval = "";
    private boolean canPresent = false;
    /**
     * Receives the trailing digits of the emergency-stop replies 69, 74 and 75.
     */
    private String dataDispensed = "";
    private String prevData = "";
    int pulseArray[] = new int[16];
    /**
     * Empty until the machine answers the product-type query with 01 or 02; once set, later
     * Dispense presses skip that query.
     */
    private String switchPosition = "";
    EditText edtDispenseQuantity, edtWeight, edtActualQuantity, edtError,edtCalibrationFactor,edtSFactor;
    RadioButton btnUnitOz, btnUnitGram;
    LinearLayout llTuningFactor;
    /**
     * Created on the main thread; timer tasks post through it so dialogs and view changes run on
     * that thread.
     */
    Handler handler = new Handler();
    private final MachineComm machineComm = new MachineComm();
    Timer timerAutodispense;
    Button btnCalculate, btnDispense, btnCancel;
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    TCPclient networktask;
    /**
     * unitTypeID, qtyPerShots and productType are read once when the activity is constructed. Unit
     * 1 means millilitres and unit 6 means shots.
     */
    final int unitTypeID = Common.SETUP_DETAILS.getSystemUnitID();
    final double qtyPerShots = Common.SETUP_DETAILS.getQuantityPerShot();
    int productType = PreferenceCommon.getInstance().getProduct_type();

    /**
     * Acquired in onCreate and released in onDestroy.
     */
    protected PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_calibration);
        ActionBar abar = getSupportActionBar();
        abar.setTitle("Check Calibration");
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setHomeAsUpIndicator(R.drawable.back);
        if (productType==Common.ProductTypeDecorative){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                abar.setTitle("Check Calibration (DECO)");
            }
        }
        if (productType==Common.ProductTypeSolvent){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                abar.setTitle("Check Calibration (SOL)");
            }
        }

        // FULL_WAKE_LOCK keeps both the screen and the CPU on while a dispense is in progress.
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire();
        initView();
        // Clears the sixteen pulse counters to zero.
        for (int countPulse = 0; countPulse < pulseArray.length; countPulse++) pulseArray[countPulse] = 0;
        initView();
        clickevents();
        // Reads the first column of the first row of the WiFi setting: 1 selects TCP and 0 selects
        // USB.
        Cursor c = DatabaseHelper.getInstance(this).GetWIFI();
        c.moveToFirst();
        Integer isWifi = c.getInt(0);
        c.close();
        if (isWifi == 1) {
            // TCP is used only when both the IP address and the port are non-empty. Otherwise wifi
            // stays "", so onResume binds no USB service and doCommand sends nothing.
            if(!PreferenceCommon.getInstance().getIPAddress().equals("") && !PreferenceCommon.getInstance().getPort().equals("")) {
                wifi = "true";
                // Each TCP reply goes to serialData, the same parser that USB data reaches through
                // MyHandler.
                networktask = new TCPclient(getApplicationContext(),
                        new TCPclient.OnEventListener<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                serialData(result);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }, new TCPclient.OnEventNetworkSetup<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                networktask.execute();
            }
            else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        } else if (isWifi == 0) {
            wifi = "false";
        }


        // Recomputes the expected weight each time the dispense quantity is edited.
        edtDispenseQuantity.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!edtDispenseQuantity.getText().toString().trim().equals("")) {
                    try {
                        if (unitTypeID == 1) {
                            // Weight in grams is volume times specific gravity: 10 ml × 1.25 = 12.5.
                            // In shots: 4 × 0.5 per shot × 1.2 = 2.4. Empty text, or a number still
                            // being typed such as ".", leaves the last weight shown.
                            weight  = Double.parseDouble(edtDispenseQuantity.getText().toString().trim())*specificGravity;
                        } else if (unitTypeID == 6) {
                            weight  = Double.parseDouble(edtDispenseQuantity.getText().toString().trim())*(qtyPerShots)*specificGravity;

                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Shows ounces when the oz button is checked: 12.5 g × 0.035274 = 0.440925,
                    // displayed as 0.441.
                    edtWeight.setText(three.format(btnUnitOz.isChecked() ? weight * oz : weight));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }


    /**
     * Binds the views, makes the read-only fields uneditable, and loads the colour, range, factor
     * and tuning factor from the intent. It then looks up the specific gravity and shows the
     * starting weight in grams.
     */
    public void initView() {
        edtColourant = findViewById(R.id.edtColourant);
        edtSpecificGravity = findViewById(R.id.edtSpecificGravity);
        edtCalibrationFactor = findViewById(R.id.edtCalibrationFactor);
        edtDispenseQuantity= findViewById(R.id.edtDispenseQuantity);
        edtActualQuantity= findViewById(R.id.edtActualQuantity);
        edtError= findViewById(R.id.edtError);
        btnCalculate= findViewById(R.id.btnCalculate);
        btnDispense= findViewById(R.id.btnDispense);
        btnCancel= findViewById(R.id.btnCancel);
        edtWeight= findViewById(R.id.edtWeight);
        btnUnitOz=findViewById(R.id.btnUnitOz);
        btnUnitGram=findViewById(R.id.btnUnitGrem);
        unitType=findViewById(R.id.unitType);
        unitType2=findViewById(R.id.unitType2);
        unitType3=findViewById(R.id.unitType3);
        llTuningFactor=findViewById(R.id.llTuningFactor);
        edtSFactor=findViewById(R.id.edtSFactor);

        // Unit 1 is labelled ml, unit 6 sh, and any other unit ml/sh.
        int systemUnitID = Common.SETUP_DETAILS.getSystemUnitID();
        if (systemUnitID == 1) {
            unitType.setText("ml");
        } else if (systemUnitID == 6) {
            unitType.setText("sh");
        }
        else {
            unitType.setText("ml/sh");
        }

        edtSFactor.setEnabled(false);
        edtSFactor.setClickable(false);
        edtColourant.setEnabled(false);
        edtColourant.setClickable(false);
        edtSpecificGravity.setEnabled(false);
        edtSpecificGravity.setClickable(false);
        edtError.setEnabled(false);
        edtError.setClickable(false);
        edtColourant.setBackgroundColor(Color.LTGRAY);
        edtSpecificGravity.setBackgroundColor(Color.LTGRAY);
        edtError.setBackgroundColor(Color.LTGRAY);
        // getIntExtra falls back to 0 when ID or SFactor is absent; the string extras can be null.
        try{
            id = getIntent().getIntExtra("ID", 0);
            color = getIntent().getStringExtra("Colour");
            range = getIntent().getStringExtra("Range");
            factor = getIntent().getStringExtra("Factor");
            sFactor = getIntent().getIntExtra("SFactor",0);

        }
        catch(Exception ex){

        }

        // Values of 0 to 5 are shown as they are; 7, for example, is shown and stored as 5.
        if(Common.TuningFactor){
            llTuningFactor.setVisibility(View.VISIBLE);
            if (sFactor<6) {
                edtSFactor.setText(String.valueOf(sFactor));
            }
            else{
                sFactor=5;
                edtSFactor.setText(String.valueOf(5));
            }

        }


        edtColourant.setText(color);
        edtCalibrationFactor.setText(factor);
        edtDispenseQuantity.setText(range);
        // Takes the specific gravity for this colour from the first column of the first row the
        // query returns.
        Cursor dbSecurity = dbHelper.GetSpecificGravity(color);
        dbSecurity.moveToFirst();
        edtSpecificGravity.setText(String.format(Locale.US, "%.3f", dbSecurity.getDouble(0)));
        specificGravity = dbSecurity.getDouble(0);
        // range must parse as a number here; a null or non-numeric Range extra throws, because
        // this parse is outside the try block. For units other than 1 and 6, weight stays 0.
        if (systemUnitID == 1) {
            weight = Double.parseDouble(range)*specificGravity;
        }
        else if (systemUnitID == 6){
            weight = Double.parseDouble(range)*qtyPerShots*specificGravity;
        }
        // The first display is always in grams, whichever unit button is checked.
        edtWeight.setText(three.format(weight));
    }


    /**
     * Sets up the unit toggles, Dispense, Cancel and Calculate.
     */
    public void  clickevents(){

        // Switching to ounces clears the actual quantity and the error, because they were entered
        // or computed in the old unit.
        btnUnitOz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnUnitGram.setChecked(false);
                btnUnitOz.setChecked(true);
                unitType2.setText("oz");
                unitType3.setText("oz");
                edtActualQuantity.setText("");
                edtError.setText("");
                // Converts from the stored grams each time, so toggling back and forth never
                // compounds any rounding.
                edtWeight.setText(three.format(weight * oz));
            }

        });

        btnUnitGram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnUnitGram.setChecked(true);
                btnUnitOz.setChecked(false);
                unitType2.setText("g");
                unitType3.setText("g");
                edtActualQuantity.setText("");
                edtError.setText("");
                edtWeight.setText(three.format(weight));
            }

        });

        // Disables Dispense until a reply, a timeout or a no-can answer enables it again. It
        // resets the per-dispense flags, and only the first press asks for the product type.
        btnDispense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.enableButton(btnDispense,false);
                machineComm.ClearBuffer();
                manualSent = false;
                canPresent = false;
                cansDispensed = 0;
                if (switchPosition.equals("")) {
                    checkSwitchSettings();
                } else {
                    checkCanPresence();
                }
            }
        });

        // Stops the timers and, when the saved connection setting is "true", closes the TCP client
        // before leaving.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                maxTimerStop();

                if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
                    try {
                        if (networktask!=null) {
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

        // Fills edtError with the percentage difference between the expected quantity and the
        // measured one.
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs must be non-empty. Non-numeric text that gets past this check
                // throws in the parses below, since they are not caught.
                if (edtCalibrationFactor.getText().toString().trim().equals("") || edtDispenseQuantity.getText().toString().trim().equals("") || edtActualQuantity.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(CheckCalibrationActivity.this,"Invalid calibration factor/Dispense quantity/Actual quantity", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    double Error = 0.0;
                    double actualQty = Double.parseDouble(edtActualQuantity.getText().toString().trim());
                    String calFactor = edtCalibrationFactor.getText().toString().trim();
                        if (!calFactor.trim().equals("") && calFactor != null) {
                            try {
                                Double.parseDouble(calFactor.trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    final double displayedQty = Double.parseDouble(edtDispenseQuantity.getText().toString().trim());
                    final double SpaecificGravity = Double.parseDouble(edtSpecificGravity.getText().toString().trim());
                    if (!edtSpecificGravity.getText().toString().trim().equals("")) {
                        if (unitTypeID == 1) {
                            // Volume-mode error divides the actual grams (ounces turned into grams)
                            // by specific gravity and compares the result with the requested
                            // volume. 11.4 g / 1.2 = 9.5 ml against 10 ml gives -5.000, so
                            // under-dispensing is negative.
                            Error = (((Double.parseDouble(edtActualQuantity.getText().toString().trim()) / (btnUnitOz.isChecked() ? oz : 1)) / (Double.parseDouble(edtSpecificGravity.getText().toString().trim()))) - Double.parseDouble(edtDispenseQuantity.getText().toString().trim())) / Double.parseDouble(edtDispenseQuantity.getText().toString().trim()) * 100;
                        }
                        else if (unitTypeID == 6) {
                            // Shot mode compares the expected weight shown with the actual weight,
                            // both in the selected unit. Expected 2.4 and actual 2.28 give (2.4 −
                            // 2.28) / 2.4 × 100 = 5.000, so under-dispensing is positive here, the
                            // opposite sign to volume mode.
                            Error = (Double.parseDouble(edtWeight.getText().toString().trim()) - Double.parseDouble(edtActualQuantity.getText().toString())) / Double.parseDouble(edtWeight.getText().toString().trim()) * 100;
                        }
                        edtError.setText(String.format("%.3f", Error));
                    } else {
                        edtError.setText("N/A");
                    }
                }
            }
        });

    }

    /**
     * Every menu item, including the home arrow, does the same teardown as Cancel and closes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (timer != null) {
            timer.cancel();
        }
        maxTimerStop();
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask!=null) {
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
        return true;
    }

    /**
     * Back does the same teardown as Cancel before finishing.
     */
    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
        }
        maxTimerStop();
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask!=null) {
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
    /**
     * Sends one machine command and arms a timeout. If no reply cancels the timer within
     * MachineComm.MAX_COMMAND_TIMEOUT, the task posts to the main thread and shows the
     * communication-error dialog.
     */
    private void doCommand(int command) {
        timer = new Timer();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                    }
                });
            }
        };
        timer.schedule(doAsyncTask, MachineComm.MAX_COMMAND_TIMEOUT);
        // Marks the command as pending; the serialData branches that handle a reply set commOK
        // back to true.
        commOK = false;
        commFeedback = "";
        // For these commands, leftover expected echoes are discarded unless the head of the queue
        // is "02".
        if ((command == MachineComm.SCE_CMD_ResetMachine || command == MachineComm.SCE_CMD_CheckCanPresent || command == MachineComm.SCE_CMD_ProductType || command == MachineComm.SCE_CMD_TurnTableMotorOn || command == MachineComm.SCE_CMD_RemoveCan || command == MachineComm.SCE_CMD_ProgramStartLastCondition || command == MachineComm.SCE_CMD_JumpToInitialCondition) && echoData.size() > 0) {
            if (!echoData.get(0).equals("02")) {
                echoData.clear();
            }
        }
        // Records the echo expected for the command as a two-digit decimal string; a command value
        // of 7 would become "07".
        if (command == MachineComm.SCE_CMD_Manual || command == MachineComm.SCE_CMD_ResetMachine || command == MachineComm.SCE_CMD_CheckCanPresent || command == MachineComm.SCE_CMD_ProductType || command == MachineComm.SCE_CMD_TurnTableMotorOn || command == MachineComm.SCE_CMD_ProgramStartLastCondition || command == MachineComm.SCE_CMD_JumpToInitialCondition) {
            echoData.add(String.format("%02d", command));
        }
        // Over USB the command is sent only when the service is bound and connected. Otherwise
        // nothing goes out, and the timeout above shows the error dialog.
        if(wifi.equals("true")){
            networktask.SendCommand(command);
        }else {
            if (usbService != null) { // if UsbService was correctly bound, Send data
                if (usbService.IsConnected()) {
                    machineComm.SendCommand(command);
                }
            }
        }

    }
    /**
     * Parses whatever machine data has arrived, which may be partial. Characters pile up in
     * canOver and are consumed two at a time as reply codes.
     */
    public void serialData(final String data) {
        // The command in progress comes from the static current-command data of whichever
        // transport is active.
        final String currentCommand;
        if(wifi.equals("true")){
            currentCommand = TCPclient.currentCommandData;
        }
        else {
            currentCommand = MachineComm.currentCommandData;
        }

        // Keeps only letters, digits and the characters :;<>=?, so line endings and other noise
        // are dropped: "\r\n63" becomes "63".
        final String cleanData = data.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        canForceRemoval += cleanData;
        canOver += cleanData;
        prevData = cleanData;
        // Strips echoes that match the front of the buffer, cancelling the timeout for each one.
        // With echoData ["22"] and canOver "2256", the echo is removed and "56" is left.
        if (canOver.length() >= 2) {
            // drop the echoes of the commands that were sent
            while (echoData.size() > 0 && canOver.length() >= 2 && echoData.get(0).equals(canOver.substring(0, 2))) {
                echoData.remove(0);
                canOver = canOver.substring(2);
                commOK = true;
                timer.cancel();
            }
        }
        // Reply codes are read only after every expected echo has been seen. An unknown code, or
        // one waiting for more characters, breaks out and leaves the buffer for the next call.
        while ((canOver.length() >= 2) && (echoData.size() == 0)) {
            final String info = canOver.substring(0, 2);
            // While the current command is 26, a reply of 01 or 02 is stored as the switch
            // position, and the can check is then scheduled.
            if (currentCommand.equals("26") && (info.equals("01") || info.equals("02"))) {
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                switchPosition = info;
                switchChecking();
            } else if (info.equals("56")) {
                canOver = "";
                canForceRemoval = "";
                if (canStarted) {
                    canOver = "";
                    canStarted = false;
                    commOK = true;
                    timer.cancel();
                    dispensingComplete();
                }
            } else if (info.equals("63")) {
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                canPresent = true;
                automaticDispense();
            } else if (info.equals("67")) {
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                canPresent = false;
                Toast.makeText(this, "Wait For Can", Toast.LENGTH_LONG).show();
                cannotPresent();

            } else if (info.equals("30") && (currentCommand.equals("30")))
            {
                canOver = canOver.substring(2);
                commOK = true;
                timer.cancel();
            }

            else if ((currentCommand.equals("30")) && (info.equals("57") || ((info.equals("35") && canOver.startsWith("357"))))) {
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                canPresent = false;
                Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
            } else if ((currentCommand.equals("01")) && info.equals("57")) {
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                canPresent = false;
                Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
            } else if (info.equals("85")) {
                canOver = canOver.substring(2);
            }

            else if (info.equals("81")) {
                canOver = canOver.substring(2);
            }

            else if (info.equals("82")) {
                canOver = canOver.substring(2);

            }
            else if (info.equals("83")) {
                canOver = canOver.substring(2);

            }
            else if ((info.equals("99") && !currentCommand.equals("19")) || info.equals("44")) {
                dataDispensed = "";
                canOver = "";
                canForceRemoval = "";
                commOK = true;
                timer.cancel();
                if (!currentCommand.equals("19")) {
                    canPresent = false;
                    echoData.clear();
                    Toast.makeText(this, "Can Forcibly Removed", Toast.LENGTH_LONG).show();
                }
            } else if (info.equals("69")) {
                commOK = true;
                timer.cancel();
                Common.enableButton(btnDispense,true);
                if (canOver.length() == 10) {
                    canOver = canOver.substring(2);
                    if (!currentCommand.equals("19")) {
                        dataDispensed = canOver;
                        canPresent = false;
                        Toast.makeText(this, "Hardware Emergency Stop", Toast.LENGTH_LONG).show();
                    }
                } else {
                    break;
                }
            } else if (info.equals("74") || info.equals("75") || ((info.equals("17") || info.equals("19")) && currentCommand.equals("19"))) {
                commOK = true;
                timer.cancel();
                if (canOver.length() >= 8) {
                    dataDispensed = canOver;
                    canForceRemoval = "";
                    canOver = "";
                    Toast.makeText(this, "Emergency Stop", Toast.LENGTH_LONG).show();
                } else {
                    break;
                }
            }
            else {
                break;
            }

        }
    }
    /**
     * Reached only from a 56 reply after a dispense was started.
     */
    private void dispensingComplete() {
        Toast.makeText(this, "Colourant Dispensed", Toast.LENGTH_LONG).show();
        Common.enableButton(btnDispense,true);
    }

    private void cannotPresent() {
        Common.enableButton(btnDispense,true);
    }

    /**
     * On bind, creates the serial handler once, gives it to the service, and points MachineComm at
     * the bound service.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) mHandler = new MyHandler(CheckCalibrationActivity.this);
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With usbService null, doCommand and automaticDispense send nothing until the service
            // is bound again.
            usbService = null;
        }
    };

    /**
     * The USB service is started and bound only when USB was chosen in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wifi.equals("false")) {
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }
    }

    /**
     * Unbinds USB when the saved setting says USB (0), matching the bind done in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(PreferenceCommon.getInstance().getIsWifi()==0)
            unbindService(usbConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock acquired in onCreate.
        mWakeLock.release();
    }

    /**
     * Starts the service only when AAUSBService reports it is not yet running, copying any string
     * extras across. It then always binds to it.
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

    private MyHandler mHandler;

    /**
     * Decodes each serial-port message as UTF-8 and passes the text to serialData. Other message
     * types are ignored, and exceptions are swallowed.
     */
    private class MyHandler extends Handler {
        private final WeakReference<CheckCalibrationActivity> mActivity;

        public MyHandler(CheckCalibrationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] sentFrom = (byte[]) msg.obj;
                        String data = new String(sentFrom, "UTF-8");
                        serialData(data);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clears the expected echoes so later replies are not held back, enables Dispense again, and
     * shows a message for the active transport.
     */
    private void communicationError() {
        echoData.clear();
        Common.enableButton(btnDispense,true);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Communication Error!");
            if(wifi.equals("true")) {
                builder.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
            }
            else {
                builder.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }

    private AAUSBService usbService;

    public void setupReverseCommand(final String[] dispenseQty) {

    }
    /**
     * Turns the quantity into a pulse count for this colourant's cylinder and sends a calibration
     * dispense. It expects echo 22 and arms a 3-second error timeout.
     */
    private void automaticDispense() {
        Common.enableButton(btnDispense,false);
        // Looks up the cylinder for the colourant name; the first row's CylinderID is used.
        Cursor dbColourant = dbHelper.GetColourantdetails(edtColourant.getText().toString().trim());
        dbColourant.moveToFirst();
        final int cylinderID = dbColourant.getInt(dbColourant.getColumnIndex("CylinderID"));
        dbColourant.close();

        int howMuchToPump = 0;

        // Pulses are quantity × calibration factor, rounded: 10 ml × 25.4 = 254. In shots, 4 × 0.5
        // × 25.4 = 50.8, which rounds to 51.
        if (unitTypeID == 1) {
            howMuchToPump = Math.round(Float.parseFloat(edtDispenseQuantity.getText().toString().trim()) * Float.parseFloat(edtCalibrationFactor.getText().toString().trim()));
        } else if (unitTypeID == 6) {
            howMuchToPump= Math.round(Float.parseFloat(edtDispenseQuantity.getText().toString().trim())*Common.SETUP_DETAILS.getQuantityPerShot() *Float.parseFloat(edtCalibrationFactor.getText().toString().trim()));

        }
        String reverseCommand = "";
        // Sixteen per-cylinder quantities, all "0" except this cylinder, plus slot 16 holding the
        // one-based cylinder number.
        final String[] dispenseQty = new String[17];
        for (int i = 0; i < dispenseQty.length; i++) {
            dispenseQty[i] = String.valueOf(0);
        }
        // Decorative machines number their cylinders from 17: cylinder 20 gives index 3, and slot
        // 16 becomes "4". The index must fall in 0 to 15, or the array write throws.
        int indexofcylinder = cylinderID - 1;
        if(productType == Common.ProductTypeDecorative){
            indexofcylinder = cylinderID - 1 - 16;
        }
        dispenseQty[indexofcylinder] = String.valueOf(howMuchToPump);
        dispenseQty[16] = String.valueOf(indexofcylinder + 1);

        // Reverse mode sends one string: "1", then the cylinder index and pulse count from
        // WifiComm's hex helpers, then "40", then "0"s until it is 98 characters long.
        if (Common.UseReverse) {

            reverseCommand = String.format("%01d", 1)+WifiComm.IntegerToHexNoPadding(indexofcylinder) + WifiComm.IntegerToHex(Integer.parseInt(dispenseQty[indexofcylinder]));

            reverseCommand += "40";
            int rearColorants = reverseCommand.length();
            for (int k = 0; k < 98 - rearColorants; k++) {
                reverseCommand += "0";
            }
        }
        // After 3 seconds both timers are stopped. The error dialog appears only if no reply has
        // set commOK back to true in the meantime.
        timer = new Timer();
        TimerTask doAsync = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        maxTimerStop();
                        if (commOK == false) {
                            System.out.println("Communication Error!");
                            communicationError();
                        }
                        commOK = true;
                    }
                });
            }
        };
        timer.schedule(doAsync, 3000);
        commOK = false;
        manualSent = false;
        // Empties the buffer and sets canStarted so that a later 56 counts as completion;
        // cansDispensed counts the dispenses started.
        canOver = "";
        dataDispensed = "";
        canStarted = true;
        cansDispensed++;
        echoData.clear();
        echoData.add(String.format("%02d", 22));
        if(wifi.equals("true")) {
            if (Common.UseReverse) {
                networktask.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, reverseCommand);
            } else {
                // Eighteen fields follow the command: the sixteen quantities, a fixed "0", and the
                // cylinder number.
                networktask.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, dispenseQty[0], dispenseQty[1], dispenseQty[2], dispenseQty[3], dispenseQty[4], dispenseQty[5], dispenseQty[6], dispenseQty[7], dispenseQty[8], dispenseQty[9], dispenseQty[10], dispenseQty[11], dispenseQty[12], dispenseQty[13], dispenseQty[14], dispenseQty[15],String.valueOf(0), dispenseQty[16]);
            }
        }else {
            if (usbService != null) {
                if (usbService.IsConnected()) {
                    if (Common.UseReverse) {
                        machineComm.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, reverseCommand);
                    } else {
                            machineComm.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, dispenseQty[0], dispenseQty[1], dispenseQty[2], dispenseQty[3], dispenseQty[4], dispenseQty[5], dispenseQty[6], dispenseQty[7], dispenseQty[8], dispenseQty[9], dispenseQty[10], dispenseQty[11], dispenseQty[12], dispenseQty[13], dispenseQty[14], dispenseQty[15], String.valueOf(0), dispenseQty[16]);
                    }
                }
            }
        }
    }

    /**
     * Waits 250 ms, then runs the can-presence check on the main thread through the handler.
     */
    private void switchChecking() {
        if (switchPosition.contains("1")) {
        } else if (switchPosition.contains("2")) {
        }
        timerAutodispense = new Timer();
        TimerTask doAsynctimer = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        checkCanPresence();
                    }
                });
            }
        };
        timerAutodispense.schedule(doAsynctimer, 250);
    }
    /**
     * Forgets any stored switch position and asks for the product type; the 01 or 02 reply
     * continues the sequence in serialData.
     */
    private void checkSwitchSettings() {
        switchPosition = "";
        doCommand(MachineComm.SCE_CMD_ProductType);
    }
    /**
     * Asks the machine for can presence and resets the flags it uses. When useCanPresent is false,
     * it assumes a can is present and dispenses directly.
     */
    private void checkCanPresence() {
        if (useCanPresent) {
            canForceRemoval = "";
            canPresent = false;
            manualSent = true;
            canOver = "";
            doCommand(MachineComm.SCE_CMD_CheckCanPresent);
        } else {
            canPresent = true;
            automaticDispense();
        }
    }

    /**
     * Cancels whichever of the two timers exists, so no pending timeout can fire after the
     * teardown.
     */
    private void maxTimerStop() {
        if (timer2!=null){
            timer2.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
    }
}
