/*
 * Lets an operator recalibrate one colourant: it loads the colourant, range, factor and tuning
 * factor from the launching intent, dispenses a test shot on the machine, and from the weighed
 * actual quantity computes a new calibration factor and a percentage error, then saves the factor
 * to the calibration row and a history table. Commands go over a TCP client when the stored Wi-Fi
 * flag is 1 and an address and port are set, and over a bound USB service through machineComm when
 * the flag is 0. A dispense runs as a chain: checkSwitchSettings or checkCanPresence sends a
 * command, serialData parses the reply, and the reply code calls switchChecking,
 * automaticDispense, cannotPresent or dispensingComplete. echoData holds the codes the machine is
 * expected to echo, canOver buffers reply text not yet consumed, and commOK with timer decides
 * whether a timeout opens the communication error dialog. Raw traffic is appended to serialdatalog
 * and written out by saveLog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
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

public class EditCalibrationActivity extends AppCompatActivity {

    protected PowerManager.WakeLock mWakeLock;
    /**
     * Expected weight of the dispense quantity in grams: quantity times specific gravity, with
     * shot quantities first multiplied by quantity per shot. It stays in grams and is converted to
     * ounces only when shown.
     */
    double weight;
    /**
     * Tuning factor as spinner text, parsed to an int on save. It is "1" when tuning factors are
     * off; otherwise the spinner listener sets it.
     */
    String sFactor;
    /**
     * Read once in the constructor; chooses the action bar colour and title and, for decorative
     * products, the cylinder offset in automaticDispense.
     */
    int productType;
    /**
     * Read from the database for the colourant in initView and used by the live weight
     * calculation.
     */
    double specificGravity;
    /**
     * Ounces per gram, so weight * oz turns grams into ounces: 100 g gives 3.527 oz.
     */
    final double oz = 0.035274;
    EditText edtColourant, edtSpecificGravity, edtCalibrationFactor, edtDispenseQuantity, edtActualQuantity,
            edtError, edtWeight, edtRange, edtQtyDispense;
    RadioButton btnUnitOz, btnUnitGrem;
    Button btnDispense, btnCalculate, btnSave, btnCancel;

    TextView unitType, unitType2, unitType3, txtFeedBack;
    /**
     * Spinner choices; the position of a value is the value minus 1.
     */
    String[] SFactorNo = {"1", "2", "3", "4", "5"};
    Spinner spinnerSFactor;
    LinearLayout llTuningFactor;
    String color, range, factor;
    /**
     * Calibration row id and tuning factor from the intent; id is the row that Save updates.
     */
    int id, SFactor;
    /**
     * Created on the main thread; timer tasks post to it so dialogs, toasts and commands run on
     * the main thread rather than the timer thread.
     */
    Handler h = new Handler();

    //wifi
    TCPclient networktask;
    /**
     * "true" for TCP, "false" for USB, and left "" when the flag is 1 but no address or port is
     * stored.
     */
    String wifi = "";
    /**
     * timer guards the current command with a timeout, timerAutodispense delays the can check
     * after a switch reply, and timer2 is only ever cancelled here.
     */
    Timer timer, timer2, timerAutodispense;

    int[] pulseArray = new int[16];
    DatabaseHelper dbHelper;
    /**
     * Unit 1 is labelled "ml" and unit 6 "sh"; the weight, error and pulse formulas branch on
     * these two values only.
     */
    final int unitTypeID = Common.SETUP_DETAILS.getSystemUnitID();
    final double qtyPerShots = Common.SETUP_DETAILS.getQuantityPerShot();
    /**
     * Up to three decimals with US symbols, so the text always uses '.' and Double.parseDouble can
     * read edtWeight back in the unit 6 error formula.
     */
    DecimalFormat three = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));

    //usb
    private final MachineComm machineComm;

    //datalog
    List<String> echoData = new ArrayList<>();
    public String Serialdatalog = "";
    boolean dataLog = true;
    String serialdatalog = "";
    /**
     * False from the moment a command is sent until its echo or a reply arrives; the timeout tasks
     * read and reset it.
     */
    private boolean commOK = true;
    /**
     * canOver holds cleaned reply text still to parse, canForceRemoval gathers the same text and
     * is only cleared, switchPosition keeps the last 01/02 switch reply ("" forces a switch query
     * before the next dispense), and prevData is the last cleaned chunk.
     */
    private String commFeedback = "", canOver = "", canForceRemoval = "", switchPosition = "", prevData = "";
    /**
     * canStarted is set by automaticDispense so that a "56" reply completes only a dispense this
     * screen started; useCanPresent makes each dispense ask for a can first.
     */
    private boolean manualSent = false, canPresent = false, canStarted = false, useCanPresent = true;
    /**
     * Reset on each Dispense press and incremented once per automaticDispense call.
     */
    public int cansDispensed = 0;
    /**
     * Holds the buffered reply text kept after an emergency stop reply.
     */
    private String dataDispensed = "";

    /**
     * Null until the USB service binds and again after it disconnects; every USB send checks it
     * first.
     */
    private AAUSBService usbService;
    /**
     * Created on the first service connection and reused on later rebinds.
     */
    private MyHandler mHandler;

    /**
     * Runs before onCreate, so the product type is read from preferences once for the life of the
     * screen.
     */
    public EditCalibrationActivity() {
        machineComm = new MachineComm();
        dbHelper = DatabaseHelper.getInstance(this);
        productType = PreferenceCommon.getInstance().getProduct_type();
        mHandler = null;
    }

    /**
     * initView must run before clickevents because the listeners are set on views it looks up. The
     * TextWatcher is added after initView fills edtDispenseQuantity, so that first setText does
     * not trigger it; initView computes the first weight itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_calibration);

        ActionBar aBar = getSupportActionBar();
        aBar.setHomeButtonEnabled(true);
        aBar.setDisplayHomeAsUpEnabled(true);
        aBar.setHomeAsUpIndicator(R.drawable.back);
        // Colour and title change only on Lollipop or later; other product types keep the default
        // bar.
        if (productType == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                aBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),
                        R.color.toolbarBG)));
                aBar.setTitle("Edit Calibration (DECO)");
            }
        }
        if (productType == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                aBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),
                        R.color.GmailRedDark)));
                aBar.setTitle("Edit Calibration (SOL)");
            }
        }

        // Keeps the screen on while calibrating; acquired without a timeout, released in onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection ConstantConditions
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        initView();

        for (int i = 0; i < pulseArray.length; i++) {
            pulseArray[i] = 0;
        }

        clickevents();

        // The first column of the first row is the connection flag: 1 selects TCP and 0 selects
        // USB. getInt throws if the cursor has no row.
        Cursor cWifi = DatabaseHelper.getInstance(this).GetWIFI();
        cWifi.moveToFirst();
        int iWifi = cWifi.getInt(0);
        cWifi.close();
        if (iWifi == 1) {
            // Without an address and port the toast is shown and wifi stays "", so neither channel
            // is opened: onResume binds USB only when wifi is "false".
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") &&
                    !PreferenceCommon.getInstance().getPort().equals("")) {
                wifi = "true";
                // Data from the first listener goes straight into serialData; the second listener
                // only reports whether the connection was set up.
                networktask = new TCPclient(getApplicationContext(), new TCPclient.OnEventListener<String>() {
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
                        Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                networktask.execute();
            } else
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
        } else {
            if (iWifi == 0) {
                wifi = "false";
            }
        }
        // Recomputes the weight on each edit. Unit 1: 10 ml at SG 1.2 gives 12, shown as 0.423
        // when ounces are chosen. Unit 6: 10 shots × 0.5 per shot × 1.2 gives 6. An empty field
        // leaves weight and edtWeight unchanged, and other unit IDs keep the old weight.
        edtDispenseQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!edtDispenseQuantity.getText().toString().trim().equals("")) {
                    try {
                        if (unitTypeID == 1) {
                            weight = Double.parseDouble(edtDispenseQuantity.getText().toString().trim()) * specificGravity;
                        } else if (unitTypeID == 6) {
                            weight = Double.parseDouble(edtDispenseQuantity.getText().toString().trim()) * qtyPerShots * specificGravity;
                        }
                    } catch (NumberFormatException e) {
                        // A number still being typed, such as ".", keeps the last weight shown.
                        return;
                    }
                    edtWeight.setText(three.format(btnUnitOz.isChecked() ? weight * oz : weight));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Looks up the views, reads the intent extras, fills the fields, loads the specific gravity,
     * computes the first weight and sets the tuning factor spinner; onCreate runs it once before
     * any listener is attached.
     */
    public void initView() {
        edtColourant = findViewById(R.id.edtColourant);
        edtSpecificGravity = findViewById(R.id.edtSpecificGravity);
        edtCalibrationFactor = findViewById(R.id.edtCalibrationFactor);
        edtDispenseQuantity = findViewById(R.id.edtDispenseQuantity);
        edtActualQuantity = findViewById(R.id.edtActualQuantity);
        edtError = findViewById(R.id.edtError);
        edtRange = findViewById(R.id.edtRange);
        edtQtyDispense = findViewById(R.id.edtQtyDispense);

        btnCalculate = findViewById(R.id.btnCalculate);
        btnDispense = findViewById(R.id.btnDispense);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);

        // Colourant, range, error and dispensed quantity are read-only, greyed outputs.
        edtColourant.setEnabled(false);
        edtColourant.setClickable(false);

        edtRange.setEnabled(false);
        edtRange.setClickable(false);

        edtError.setEnabled(false);
        edtError.setClickable(false);

        edtQtyDispense.setEnabled(false);
        edtQtyDispense.setClickable(false);

        edtColourant.setBackgroundColor(Color.LTGRAY);
        edtError.setBackgroundColor(Color.LTGRAY);
        edtQtyDispense.setBackgroundColor(Color.LTGRAY);
        edtRange.setBackgroundColor(Color.LTGRAY);


        txtFeedBack = findViewById(R.id.txtFeedBack);
        llTuningFactor = findViewById(R.id.llTuningFactor);


        // Exceptions from reading extras are swallowed; a missing string extra comes back null and
        // a missing int as 0.
        try {
            id = getIntent().getIntExtra("ID", 0);
            color = getIntent().getStringExtra("Colour");
            range = getIntent().getStringExtra("Range");
            factor = getIntent().getStringExtra("Factor");
            SFactor = getIntent().getIntExtra("SFactor", 0);
        } catch (Exception e) {
        }

        edtWeight = findViewById(R.id.edtWeight);
        btnUnitOz = findViewById(R.id.btnUnitOz);
        btnUnitGrem = findViewById(R.id.btnUnitGrem);
        unitType = findViewById(R.id.unitType);
        unitType2 = findViewById(R.id.unitType2);
        unitType3 = findViewById(R.id.unitType3);

        // Only the first unit label is set here; unitType2 and unitType3 are filled when a gram or
        // ounce button is pressed.
        int systemUnitID = Common.SETUP_DETAILS.getSystemUnitID();
        if (systemUnitID == 1) {
            unitType.setText("ml");
        } else if (systemUnitID == 6) {
            unitType.setText("sh");
        } else {
            unitType.setText("ml/sh");
        }

        edtColourant.setText(color);
        edtRange.setText(range);
        edtCalibrationFactor.setText(factor);
        // The dispense quantity starts at the range value, which the weight below assumes is a
        // number.
        edtDispenseQuantity.setText(range);
        // The cursor must hold a row for the colourant; its first column is the specific gravity.
        // It is shown with three decimals and US symbols, so 1.2 becomes "1.200", which Calculate
        // parses back.
        Cursor cSG = dbHelper.GetSpecificGravity(color);
        cSG.moveToFirst();
        edtSpecificGravity.setText(String.format(Locale.US, "%.3f", cSG.getDouble(0)));
        specificGravity = cSG.getDouble(0);
        // Example: range 100 with SG 1.05 gives 105.000 g; for unit 6 the range is first
        // multiplied by quantity per shot. The value is always shown in grams first.
        if (systemUnitID == 1) {
            weight = Double.parseDouble(range) * specificGravity;
        } else if (systemUnitID == 6) {
            weight = (Double.parseDouble(range) * qtyPerShots) * specificGravity;
        }
        edtWeight.setText(three.format(weight));
        cSG.close();

        // The raw feedback view is shown only in debugging builds.
        if (dataLog) {
            if (Common.DEBUGGING) {
                txtFeedBack.setVisibility(View.VISIBLE);
            } else {
                txtFeedBack.setVisibility(View.GONE);
            }


        }

        spinnerSFactor = this.findViewById(R.id.spnSFactor);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, SFactorNo);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSFactor.setAdapter(dataAdapter);


        // Values 1 to 5 select positions 0 to 4, and anything above 5 is clamped to 5: SFactor 7
        // becomes 5 at position 4. With tuning off, SFactor becomes 0 and the first entry is
        // shown, while sFactor is forced to "1" in clickevents.
        if (Common.TuningFactor == true) {
            llTuningFactor.setVisibility(View.VISIBLE);
            if (SFactor < 6) {
                spinnerSFactor.setSelection(SFactor - 1);
            } else {
                SFactor = 5;
                spinnerSFactor.setSelection(SFactor - 1);
            }
        } else {
            SFactor = 0;
            spinnerSFactor.setSelection(SFactor);

        }


    }


    /**
     * Wires the spinner, unit toggles and the Dispense, Cancel, Save and Calculate buttons.
     */
    public void clickevents() {
        if (Common.TuningFactor == true) {
            spinnerSFactor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    sFactor = parent.getItemAtPosition(pos).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            sFactor = "1";
        }
        // Switching units clears actual, error and dispensed quantity because they were entered or
        // computed in the other unit; the weight is redisplayed from the gram value.
        btnUnitOz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnUnitGrem.setChecked(false);
                btnUnitOz.setChecked(true);
                unitType2.setText("oz");
                unitType3.setText("oz");
                edtActualQuantity.setText("");
                edtError.setText("");
                edtQtyDispense.setText("");
                edtWeight.setText(three.format(weight * oz));
            }
        });

        btnUnitGrem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnUnitGrem.setChecked(true);
                btnUnitOz.setChecked(false);
                unitType2.setText("g");
                unitType3.setText("g");
                edtActualQuantity.setText("");
                edtError.setText("");
                edtQtyDispense.setText("");
                edtWeight.setText(three.format(weight));
            }
        });

        // Dispense stays disabled until dispensingComplete, cannotPresent or a "69" reply turns it
        // back on. The first press queries the switch setting; serialData stores the 01/02 reply
        // and calls switchChecking, which then checks for a can. Later presses go straight to the
        // can check because switchPosition is already set.
        btnDispense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.enableButton(btnDispense, false);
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
        // Cancel, the menu and Back all stop both timers, close the TCP client when the saved
        // connection preference is "true", write the log and finish.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                maxTimerStop();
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
                saveLog();
                finish();
            }
        });

        // checkValidation only rejects empty fields, so the factor and quantity must also parse as
        // numbers here. The history row is written only after the calibration row update returns
        // true, and the success toast appears only in that case too.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    String Username = "";
                    // Roles 0, 1 and 2 map to the names stored in history; any other role stores
                    // an empty name.
                    if (Common.User_Role == 0) {
                        Username = "Admin";
                    } else if (Common.User_Role == 1) {
                        Username = "Dealer";
                    } else if (Common.User_Role == 2) {
                        Username = "User";
                    }
                    if (dbHelper.UpdateCalibration(id, Double.parseDouble(edtCalibrationFactor.getText().toString().trim()), Integer.parseInt(sFactor),
                            Double.parseDouble(edtDispenseQuantity.getText().toString().trim()), edtColourant.getText().toString().trim())) {
                        boolean insertCalibrationHistory = dbHelper.saveCalibrationHistory
                                (Double.parseDouble(edtCalibrationFactor.getText().toString().trim()), Integer.parseInt(sFactor),
                                        Double.parseDouble(edtDispenseQuantity.getText().toString().trim()),
                                        edtColourant.getText().toString().trim(), Username);
                        if (insertCalibrationHistory) {
                            Toast.makeText(EditCalibrationActivity.this, "calibration history inserted", Toast.LENGTH_LONG).show();
                        }

                        Toast toast = Toast.makeText(EditCalibrationActivity.this, "Successfully Saved", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }


                }
            }
        });

        // New factor = old factor × requested quantity ÷ (actual ÷ SG). Example: factor 50, 10 ml
        // requested, 12.1 g weighed at SG 1.1 gives 12.1 / 1.1 = 11 and 50 / 11 × 10 = 45.45. An
        // actual in ounces is multiplied by 28.3495 first, and for unit 6 the quantity is
        // multiplied by quantity per shot.
        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!edtCalibrationFactor.getText().toString().trim().equals("") &&
                        !edtDispenseQuantity.getText().toString().trim().equals("")
                        && !edtActualQuantity.getText().toString().trim().equals("")) {
                    // The actual quantity must be numeric; only emptiness is checked above.
                    double actual_qty = Double.parseDouble(edtActualQuantity.getText().toString().trim());
                    double calibration_factor = 0;
                    String cFactor = edtCalibrationFactor.getText().toString().trim();
                    if (!cFactor.equals("") && cFactor != null) {
                        try {
                            calibration_factor = Double.parseDouble(cFactor.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    double dispense_qty = Double.parseDouble(edtDispenseQuantity.getText().toString().trim());
                    double spGravity = Double.parseDouble(edtSpecificGravity.getText().toString().trim());
                    // A zero or negative actual quantity or SG leaves the factor unchanged, which
                    // also avoids dividing by zero.
                    if (actual_qty > 0 && spGravity > 0) {
                        if (unitTypeID == 6) {
                            dispense_qty = dispense_qty * Common.SETUP_DETAILS.getQuantityPerShot();
                        }
                        double newValue = calibration_factor /
                                ((btnUnitOz.isChecked() ? actual_qty * 28.3495 : actual_qty) / spGravity) * dispense_qty;
                        edtCalibrationFactor.setText("");
                        edtCalibrationFactor.setText(String.format(Locale.US, "%.2f", newValue));


                    }
                    if (!edtSpecificGravity.getText().toString().trim().equals("")) {
                        double error = 0;
                        // Unit 1 error % = (actual ÷ SG − requested) ÷ requested × 100, with an actual
                        // in ounces turned into grams. For 12.1 / 1.1 = 11 against 10 this gives
                        // 10.000.
                        if (unitTypeID == 1) {
                            error = ((btnUnitOz.isChecked() ? 28.3495 : 1) * Double.parseDouble(edtActualQuantity.getText().toString().trim()) / Double.parseDouble(edtSpecificGravity.getText().toString().trim())
                                    - Double.parseDouble(edtDispenseQuantity.getText().toString().trim())/*Selected Qty*/) / Double.parseDouble(edtDispenseQuantity.getText().toString().trim()) * 100;
                        } else if (unitTypeID == 6) {
                            // Unit 6 compares against the displayed weight, which is in the same
                            // unit as the actual: (weight − actual) ÷ weight × 100, so 6 against
                            // 5.7 gives 5.000. The sign is the reverse of unit 1, where an
                            // over-dispense is positive; other unit IDs show 0.
                            double ml = Double.parseDouble(edtWeight.getText().toString().trim());
                            double total = (ml - Double.parseDouble(edtActualQuantity.getText().toString()));
                            error = total / Double.parseDouble(edtWeight.getText().toString().trim()) * 100;
                        }
                        edtError.setText(String.format("%.3f", error));

                    } else
                        edtError.setText("N/A");

                } else {
                    Toast toast = Toast.makeText(EditCalibrationActivity.this, "Invalid calibration factor/Dispense quantity/Actual quantity", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                // Runs even after the invalid-input toast: dispensed weight = quantity × SG, so 10
                // × 1.100 shows 11.0, unrounded through String.valueOf.
                if (!edtDispenseQuantity.getText().toString().trim().equals("") && !edtSpecificGravity.getText().toString().trim().equals(""))
                    edtQtyDispense.setText(String.valueOf((Double.parseDouble(edtDispenseQuantity.getText().toString().trim())) * (Double.parseDouble(edtSpecificGravity.getText().toString().trim()))));
            }
        });
    }

    /**
     * Toasts the first empty field in the order colourant, range, factor, quantity and returns
     * false; only emptiness is checked, not whether the text is numeric.
     */
    public boolean checkValidation() {

        if (edtColourant.getText().toString().trim().equals("")) {
            Toast toast = Toast.makeText(EditCalibrationActivity.this, "Colourant value not Entered", Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else if (edtRange.getText().toString().trim().equals("")) {
            Toast toast = Toast.makeText(EditCalibrationActivity.this, "Range value not Entered", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else if (edtCalibrationFactor.getText().toString().trim().equals("")) {
            Toast toast = Toast.makeText(EditCalibrationActivity.this, "Calibration Factor value not Entered", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else if (edtDispenseQuantity.getText().toString().trim().equals("")) {
            Toast toast = Toast.makeText(EditCalibrationActivity.this, "Dispense Quantity value not Entered", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Every menu item, including the home arrow, shuts down the screen the same way as Cancel and
     * always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (timer != null) {
            timer.cancel();
        }
        maxTimerStop();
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
        saveLog();
        finish();
        return true;
    }

    /**
     * Does not call super; finish() closes the screen after the timers, TCP client and log are
     * handled.
     */
    @Override
    public void onBackPressed() {
        maxTimerStop();
        if (timer != null) {
            timer.cancel();
        }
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
        saveLog();
        finish();
    }

    /**
     * Arms a timeout of MAX_COMMAND_TIMEOUT, then sends the command. If serialData does not cancel
     * timer first, the task on the main thread resets the flags, opens the communication error
     * dialog and logs the error. Each call replaces the timer field.
     */
    private void doCommand(int number) {
        timer = new Timer();
        TimerTask timertask2 = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                        if (dataLog) {
                            serialdatalog = serialdatalog + "\n Communication Error \n";
                        }
                    }
                });
            }
        };
        timer.schedule(timertask2, MachineComm.MAX_COMMAND_TIMEOUT);
        commOK = false;
        commFeedback = "";
        // For these commands a non-empty echo queue is emptied first unless its head is "02".
        if ((number == MachineComm.SCE_CMD_ResetMachine || number == MachineComm.SCE_CMD_CheckCanPresent || number == MachineComm.SCE_CMD_ProductType || number == MachineComm.SCE_CMD_TurnTableMotorOn || number == MachineComm.SCE_CMD_RemoveCan || number == MachineComm.SCE_CMD_ProgramStartLastCondition || number == MachineComm.SCE_CMD_JumpToInitialCondition)
                && echoData.size() > 0) {
            if (!echoData.get(0).equals("02")) {
                echoData.clear();
            }
        }
        // These commands are echoed back, so their code is queued as two digits (7 becomes "07")
        // for serialData to match. Command 30 is sent without an echo entry.
        if (number == MachineComm.SCE_CMD_Manual || number == MachineComm.SCE_CMD_ResetMachine || number == MachineComm.SCE_CMD_CheckCanPresent || number == MachineComm.SCE_CMD_ProductType || number == MachineComm.SCE_CMD_TurnTableMotorOn || number == MachineComm.SCE_CMD_ProgramStartLastCondition || number == MachineComm.SCE_CMD_JumpToInitialCondition) {
            echoData.add(String.format("%02d", number));
        }
        // Over TCP the command is always sent. Over USB it is sent only when the service is
        // connected; otherwise nothing is sent and the timeout later shows the error dialog.
        if (wifi.equals("true")) {
            networktask.SendCommand(number);
            if (dataLog) {
                serialdatalog = serialdatalog + "\n Machine Command : Automatic dispense" + "send" + " \n";
            }
        } else {
            if (usbService != null && usbService.IsConnected()) {
                machineComm.SendCommand(number);
                if (dataLog) {
                    serialdatalog = serialdatalog + "\n Machine Command : Automatic dispense " + "send" + "\n";
                }
            }
        }

    }

    /**
     * Parses machine replies from either channel, a chunk at a time, against the last command
     * sent: it first consumes expected echoes, then acts on one reply code at a time at the head
     * of canOver. It is called from the TCP listener and from MyHandler.
     */
    public void serialData(String data) {
        String commandData;
        // Both channels expose the last command sent as static text, which decides how ambiguous
        // codes such as "57" or "99" are read.
        if (wifi.equals("true")) {
            commandData = TCPclient.currentCommandData;
        } else {
            commandData = MachineComm.currentCommandData;
        }

        // The raw chunk is logged before cleaning, and the whole log is written again on every
        // chunk.
        if (dataLog) {
            serialdatalog = serialdatalog + data + "~";
            saveLog();
        }
        // Keeps only letters, digits and : ; < = > ?, so " 63\r\n" becomes "63".
        data = data.replaceAll("[^A-Za-z0-9:;<>=?]", "");

        // Replies can be split across chunks, so text accumulates: "6" then "3" gives "63" on the
        // second call.
        canForceRemoval += data;
        canOver += data;
        prevData = data;

        // Pops each queued echo that matches the head of canOver and cancels the timeout. Example:
        // queue ["07"] with canOver "0763" removes the echo and leaves "63" for the loop below.
        if (canOver.length() >= 2) {
            int echoDataLengt = echoData.size();
            while (echoData.size() > 0) {
                if (canOver.length() < 2) {
                    break;
                }
                String cmd = echoData.get(0);
                if (cmd.equals(canOver.substring(0, 2))) {
                    echoData.remove(0);
                    canOver = canOver.substring(2);
                    commOK = true;
                    timer.cancel();
                } else {
                    break;
                }
            }
        }
        // Reply codes are handled only once every expected echo has been consumed. Each branch
        // either consumes text or breaks, so the loop always ends; unknown codes stay buffered
        // until the buffer is cleared.
        while (canOver.length() >= 2) {
            if (echoData.size() == 0) {
                String canovercmd = canOver.substring(0, 2);
                // A 01/02 reply while the last command is "26" is stored as the switch position,
                // and switchChecking schedules the can check.
                if (commandData.equals("26") && (canovercmd.equals("01") || canovercmd.equals("02"))) {
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    switchPosition = canovercmd;
                    switchChecking();
                } else if (canovercmd.equals("56")) {
                    canForceRemoval = "";
                    canOver = "";
                    if (canStarted) {
                        canStarted = false;
                        commOK = true;
                        timer.cancel();
                        dispensingComplete();
                    }
                } else if (canovercmd.equals("63")) {
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    canPresent = true;
                    automaticDispense();
                } else if (canovercmd.equals("67")) {
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    canPresent = false;
                    Toast.makeText(this, "Wait For Can", Toast.LENGTH_LONG).show();
                    cannotPresent();
                } else if (canovercmd.equals("30") && commandData.equals("30")) {
                    canOver = canOver.substring(2);
                    commOK = true;
                    timer.cancel();
                } else if (commandData.equals("30") && canovercmd.equals("57") ||
                        commandData.equals("30") && canovercmd.equals("35") && canOver.startsWith("357")) {
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    canPresent = false;
                    Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
                } else if (commandData.equals("01") && canovercmd.equals("57")) {
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    canPresent = false;
                    Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
                } else if (canovercmd.equals("85")) {
                    canOver = canOver.substring(2);
                } else if (canovercmd.contains("81")) {
                    canOver = canOver.substring(2);
                } else if (canovercmd.contains("82")) {
                    canOver = canOver.substring(2);
                } else if (canovercmd.contains("83")) {
                    canOver = canOver.substring(2);
                } else if (canovercmd.equals("99") && !commandData.equals("19") || canovercmd.equals("44")) {
                    dataDispensed = "";
                    canForceRemoval = "";
                    canOver = "";
                    commOK = true;
                    timer.cancel();
                    if (!commandData.equals("19")) {
                        canPresent = false;
                        echoData.clear();
                        Toast.makeText(this, "Can Forcibly Removed", Toast.LENGTH_LONG).show();
                    }
                } else if (canovercmd.equals("69")) {
                    commOK = true;
                    timer.cancel();
                    Common.enableButton(btnDispense, true);
                    if (canOver.length() == 10) {
                        canOver = canOver.substring(2);
                        if (!commandData.equals("19")) {
                            dataDispensed = canOver;
                            canPresent = false;
                            Toast.makeText(this, "Hardware Emergency Stop", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        break;
                    }
                } else if (canovercmd.equals("74") || canovercmd.equals("75")
                        || canovercmd.equals("17") && commandData.equals("19")
                        || canovercmd.equals("19") && commandData.equals("19")) {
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
                } else {
                    break;
                }

            } else {
                break;
            }
        }

    }


    /*****AutomaticDispense*****/
    private void dispensingComplete() {
        Toast.makeText(this, "Colourant Dispensed", Toast.LENGTH_LONG).show();
        Common.enableButton(btnDispense, true);
    }

    /**
     * Called on the "67" reply so the operator can press Dispense again once a can is in place.
     */
    private void cannotPresent() {
        Common.enableButton(btnDispense, true);

    }

    /*******USB********/
    @Override
    public void onResume() {
        super.onResume();
        if (wifi.equals("false")) {
            startService(AAUSBService.class, usbConnection, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            unbindService(usbConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock acquired in onCreate.
        mWakeLock.release();
    }

    /**
     * Starts the service only when its static connected flag is false, copying extras read as
     * strings (values of other types come back null), and then always binds with BIND_AUTO_CREATE.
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
     * The handler is created once and reused. Both the service and machineComm are wired so
     * incoming bytes reach serialData.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) {
                mHandler = new MyHandler(EditCalibrationActivity.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };

    /**
     * Delivers USB serial bytes, decoded as UTF-8, to the outer activity's serialData on the
     * handler's thread; any exception during handling is swallowed.
     */
    private class MyHandler extends Handler {
        private final WeakReference<EditCalibrationActivity> mActivity;

        public MyHandler(EditCalibrationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // what 0 carries raw bytes read from the serial port
                if (msg.what == AAUSBService.MESSAGE_FROM_SERIAL_PORT) {
                    byte[] data = (byte[]) msg.obj;
                    String dataStr;
                    dataStr = new String(data, "UTF-8");
                    serialData(dataStr);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Empties the echo queue so stale expectations cannot hold back later replies, then shows a
     * dialog naming the active channel; failures to show it are swallowed.
     */
    private void communicationError() {
        echoData.clear();
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Communication Error!");
            if (wifi.equals("true")) {
                dialog.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
            } else {
                dialog.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
            }
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.create().show();
        } catch (Exception e) {

        }

    }

    /*******automatic*****/
    private void automaticDispense() {
        // The colourant must have a database row, or reading CylinderID from the empty cursor
        // throws.
        Cursor cColour = dbHelper.GetColourantdetails(edtColourant.getText().toString().trim());
        cColour.moveToFirst();
        int cylinderNo = cColour.getInt(cColour.getColumnIndex("CylinderID"));
        cColour.close();
        int pulseLength;
        if (unitTypeID == 1) {
            pulseLength = Math.round(Float.parseFloat(edtDispenseQuantity.getText().toString().trim())
                    * Float.parseFloat(edtCalibrationFactor.getText().toString().trim()));
        } else if (unitTypeID == 6) {
            pulseLength = Math.round(Float.parseFloat(edtDispenseQuantity.getText().toString().trim())
                    * Common.SETUP_DETAILS.getQuantityPerShot()
                    * Float.parseFloat(edtCalibrationFactor.getText().toString().trim()));
        } else {
            pulseLength = 0;
        }
        // Slots 0 to 15 carry a pulse count per cylinder, all "0" except the chosen one, and slot
        // 16 carries the 1-based cylinder number.
        String[] PulseLengthArray;
        PulseLengthArray = new String[17];

        for (int i = 0; i < 17; i++) {
            PulseLengthArray[i] = String.valueOf(0);
        }
        int cylinder = cylinderNo - 1;
        // Decorative cylinder IDs are offset by 16: ID 18 becomes index 1, so slot 1 gets the
        // pulses and slot 16 gets "2". The index must fall in 0 to 15 or the array store throws.
        if (productType == Common.ProductTypeDecorative) {
            cylinder = cylinder - 16;
        }
        PulseLengthArray[cylinder] = String.valueOf(pulseLength);
        PulseLengthArray[16] = String.valueOf(cylinder + 1);


        String hexstring = "";
        // The alternate format is "1", the cylinder index in unpadded hex, the pulse count in hex
        // and "40", then right-padded with "0" to 98 characters.
        if (Common.UseReverse == true) {
            hexstring = "1" + WifiComm.IntegerToHexNoPadding(cylinder) + WifiComm.IntegerToHex(pulseLength);
            hexstring += "40";
            int length = hexstring.length();
            for (int i = 0; i < 98 - length; i++) {
                hexstring += "0";
            }

        }

        // A fixed 3 second timeout that shows the error dialog only if commOK is still false, that
        // is, if the "22" echo queued below has not arrived.
        timer = new Timer();
        TimerTask timertask2 = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        maxTimerStop();
                        if (!commOK) {
                            System.out.println("Communication Error!");
                            communicationError();
                            if (dataLog) {
                                serialdatalog = serialdatalog + "\n Communication Error \n";
                            }
                        }
                        commOK = true;
                    }
                });
            }
        };

        long delay = 3000;
        timer.schedule(timertask2, delay);
        commOK = false;
        manualSent = false;
        canOver = "";
        dataDispensed = "";
        // canStarted lets the later "56" reply complete this dispense, and the echo queue is reset
        // so only "22" is expected.
        canStarted = true;
        cansDispensed++;
        echoData.clear();
        echoData.add(String.format("%02d", 22));
        if (dataLog) {
            serialdatalog = serialdatalog + "\n Machine Command : Automatic dispense" + " \n";
            if (Common.UseReverse == true) {
                serialdatalog = serialdatalog + " " + hexstring;
            }
        }
        // In the default format the 16 pulse slots are followed by "0" and then the cylinder
        // number.
        if (wifi.equals("true")) {
            if (Common.UseReverse == true) {
                networktask.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, hexstring);
            } else {
                networktask.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, PulseLengthArray[0], PulseLengthArray[1], PulseLengthArray[2], PulseLengthArray[3]
                        , PulseLengthArray[4], PulseLengthArray[5], PulseLengthArray[6], PulseLengthArray[7]
                        , PulseLengthArray[8], PulseLengthArray[9], PulseLengthArray[10], PulseLengthArray[11]
                        , PulseLengthArray[12], PulseLengthArray[13], PulseLengthArray[14], PulseLengthArray[15]
                        , String.valueOf(0), PulseLengthArray[16]);
            }

        } else {
            // Over USB nothing is sent without a connected service; the 3 second timer then
            // reports the error.
            if (usbService != null && usbService.IsConnected()) {
                if (Common.UseReverse == true) {
                    machineComm.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, hexstring);
                } else {
                    machineComm.SendCommand(MachineComm.SCE_CMD_CalibrationDispense, PulseLengthArray[0], PulseLengthArray[1], PulseLengthArray[2], PulseLengthArray[3]
                            , PulseLengthArray[4], PulseLengthArray[5], PulseLengthArray[6], PulseLengthArray[7]
                            , PulseLengthArray[8], PulseLengthArray[9], PulseLengthArray[10], PulseLengthArray[11]
                            , PulseLengthArray[12], PulseLengthArray[13], PulseLengthArray[14], PulseLengthArray[15]
                            , String.valueOf(0), PulseLengthArray[16]);
                }

            }
        }
    }

    /**
     * Both switch branches are empty, so either position leads to a can check after 250 ms, posted
     * to the main thread through h.
     */
    private void switchChecking() {
        if (switchPosition.contains("1")) {


        } else if (switchPosition.contains("2")) {
        }
        timerAutodispense = new Timer();
        TimerTask timertask2 = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    public void run() {
                        checkCanPresence();
                    }
                });
            }
        };
        timerAutodispense.schedule(timertask2, 250);
    }

    /**
     * Clearing switchPosition first means the next 01/02 reply after command "26" is taken as the
     * new setting.
     */
    private void checkSwitchSettings() {
        switchPosition = "";
        doCommand(MachineComm.SCE_CMD_ProductType);
        if (dataLog) {
            serialdatalog = serialdatalog + "\n Machine Command : Switch setting" + " \n";
        }
    }

    /**
     * Resets the can flags and buffer, then asks the machine for a can; "63" leads to
     * automaticDispense and "67" to cannotPresent. With useCanPresent off, the dispense starts at
     * once.
     */
    private void checkCanPresence() {
        if (useCanPresent) {
            canForceRemoval = "";
            canPresent = false;
            manualSent = true;
            canOver = "";
            doCommand(MachineComm.SCE_CMD_CheckCanPresent);
            if (dataLog) {
                serialdatalog = serialdatalog + "\n Machine Command : Check Can Present" + " \n";
            }
        } else {
            canPresent = true;
            automaticDispense();
        }
    }

    /**
     * Cancels the command timeout and timer2, whichever exist.
     */
    private void maxTimerStop() {
        if (timer2 != null) {
            timer2.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Writes the whole accumulated log under "Calibration" on each call.
     */
    public void saveLog() {
        Common.SaveDataLog(serialdatalog, "Calibration");

    }

}
