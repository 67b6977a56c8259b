/*
 * Shows sixteen colourant canisters with levels read from the database, lets the operator tick
 * cans, and then drives the dispensing machine over USB or a TCP connection to bring each ticked
 * can forward so its level can be raised or lowered. Control runs from the Go To Canister button
 * to a switch-position query, whose reply reaches serialData, then switchChecking, then
 * startFillProcess. After that, Next and Skip walk the ticked cans through TotalCount and
 * checkNextSelection, while Add and Subtract open a quantity dialog that writes the new level
 * through dbHelper. Every machine command goes through doCommand, which arms a timeout that
 * serialData cancels when a matching reply arrives. The fields commOK, manualSent, commFeedback,
 * processComplete and doingFillProcess are shared by these paths, and cylinderMaxLevel and
 * cylinderReserveLevel are reset by the dialog for each can.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Cylinder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

/**
 * One screen handles both product types: productType decides whether cans are numbered 1 to 16 or
 * 17 to 32, which setup levels apply and which action bar title and colour are shown. Arrays of
 * sixteen views, checkboxes and Cylinder objects share one index, so index i always means the same
 * physical can across every array.
 */
public class FillColorantsActivity extends AppCompatActivity {
    Button btnHome, btnAdd, btnSubtract, btnSkip, btnGotoCanister;
    LinearLayout labelSelectAll, labelDeselectAll;
    CheckBox chkAll, chkAllDisable;
    CheckBox[] chkCan;
    /**
     * Index-to-label table. The shown label is the entry plus 1 for solvent or plus 17 for
     * decorative, so index 3 shows 4 or 20.
     */
    int[] cylinderSLNo = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    TextProgressBarNew[] cylinderProgress;
    /**
     * Used as the divisor for progress percentages and as the ceiling in the add check. It is set
     * from setup in onCreate, overwritten for every can in initview, and set again for one can by
     * the quantity dialog, so its value always belongs to the can handled last.
     */
    float cylinderMaxLevel;

    TextView[] txtcurrentLevel, txtSlno;
    Cylinder[] cylinders;
    //Alert that shows up when you press + or - Button
    AlertDialog.Builder builderQuantity;
    AlertDialog alertDialogQuantity;
    Button btnAddDialog, btnSubtractDialog, btnCancelDialog;
    TextView txtMaxLevelDialog, txtReservelevelDialog, txtColorantsDialog, txtCurrentQuantityDialog, txtFeedBack;
    TextView txtQuantityDialog;
    DatabaseHelper dbHelper;
    /**
     * A snapshot of the checkboxes, taken when Home or Add is clicked. checkNextSelection reads
     * this array rather than the live boxes, and TotalCount clears the entry for the can just
     * handled.
     */
    boolean[] isCheckedCylinder;
    /**
     * Index of the can currently at the fill position. It stays 0 until checkNextSelection picks a
     * can, and it is the position passed to the quantity dialog.
     */
    int checkedcylinderIndex;
    float cylinderReserveLevel;
    int chipVersion;
    int canSizeType;
    /**
     * DisplayQuantityAlertHiTint compares its cmdType with the literal 1, so CMD_ADD must stay 1
     * for the dialog to show the Add button.
     */
    final int CMD_ADD = 1;
    final int CMD_SUBSTRACT = 2;
    /**
     * True from startFillProcess until the last can is done or the deselect box cancels. While it
     * is true, ticking or unticking a can leaves the Home button alone.
     */
    Boolean doingFillProcess = false;
    boolean callfromdispense = false;

    private final MachineComm machineComm = new MachineComm();
    Timer timer;
    /**
     * Records whether SCE_CMD_Manual has been sent in this session. doCommand sends it once before
     * the first command. It is reset on a timeout and when a completion dialog is confirmed, so
     * the next command sends it again.
     */
    private boolean manualSent = false;
    /**
     * False while a command is waiting for its reply. serialData sets it back to true and cancels
     * the timeout; the timeout task also sets it to true after reporting the error.
     */
    private boolean commOK = true;
    /**
     * Reply text gathered since the last command. doCommand empties it, and serialData appends
     * each chunk, because a reply can arrive in pieces.
     */
    private String commFeedback = "";
    /**
     * Created with the activity on the main thread, so Timer callbacks can post view changes back
     * to that thread through it.
     */
    Handler h = new Handler();

    DecimalFormat twoDecimalFormat;
    Timer timerAutodispense;
    /**
     * Running text log of commands sent and replies received. saveLog writes it out when the back
     * button is pressed.
     */
    public String serialDatalog = "";
    private boolean dataLog = true;
    /**
     * Chosen in onCreate from the stored WiFi flag and the saved address and port. It selects
     * TCPclient or the USB MachineComm in doCommand and serialData.
     */
    Boolean wifi = false;
    TCPclient networktask;
    private String switchPosition = "";
    int productType;

    /**
     * Start index for walking the cans in checkNextSelection and cylinderSelection. It is negative
     * when the setup fills from the left; an offset of -2 gives the order 14, 15, 0, 1 and so on
     * up to 13.
     */
    int canisterOffset;

    protected PowerManager.WakeLock mWakeLock;
    /**
     * Set just before the final command of a fill run, or when the deselect box cancels a run.
     * serialData shows the completion dialog once when that command's reply arrives and then
     * clears the flag.
     */
    boolean processComplete = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public FillColorantsActivity() {
        // Read once in the constructor, before onCreate, and used throughout for numbering, the
        // database can number and the switch check.
        productType = PreferenceCommon.getInstance().getProduct_type();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillcolorant);
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.back);
        // The title and colour are only applied on API 21 and above; older devices keep the
        // default action bar.
        if (productType == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                bar.setTitle("Fill Can (DECO)");
            }
        }
        if (productType == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                bar.setTitle("Fill Can (SOL)");
            }
        }

        // Loads Common.SETUP_DETAILS, which the level and offset reads below depend on, so this
        // call must come first.
        Common.getSetup(FillColorantsActivity.this);
        cylinders = new Cylinder[16];
        // US symbols keep the decimal separator a dot, so the level text written with this format
        // can be read back with Float.parseFloat in the quantity dialog. The pattern gives at most
        // two decimals: 1234.567 shows as 1234.57 and 1200.0 as 1200.
        twoDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
            cylinderMaxLevel = Common.SETUP_DETAILS.getCanisterMaxLevel2();
            cylinderReserveLevel = Common.SETUP_DETAILS.getCanisterCriticalLevel2();
        } else if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeSolvent) {
            cylinderMaxLevel = Common.SETUP_DETAILS.getCanisterMaxLevel();
            cylinderReserveLevel = Common.SETUP_DETAILS.getCanisterCriticalLevel();
        }

        if (Common.SETUP_DETAILS.getFillLeft() == 1) {
            // With FillLeft set to 1 the configured offset is negated, so 3 becomes -3 and the
            // walk starts three cans back from the end.
            canisterOffset = Common.SETUP_DETAILS.getCylinderOffset() * -1;
        } else {
            canisterOffset = Common.SETUP_DETAILS.getCylinderOffset();
        }

        dbHelper = DatabaseHelper.getInstance(this);
        // initview must run before clickEvent, because the listeners are attached to the arrays
        // that initview fills.
        initview();
        Cursor cc1 = dbHelper.GetChipVersion();
        cc1.moveToFirst();
        chipVersion = cc1.getInt(0);
        cc1.close();
        // Listeners are attached before the preselection below, so each setChecked there fires the
        // checkbox listener and the Home button turns into Go To Canister.
        clickEvent();

        //Data passed from dispense page
        try {
            // When the screen is opened without these extras, or with an unparsable list, the
            // exception is caught and no can is preselected.
            String selNoCans = getIntent().getExtras().getString("SelectedCanistors");
            callfromdispense = getIntent().getExtras().getBoolean("Callfromdispense");
            //Checking the cans selected on the dispense page
            List<String> items = Arrays.asList(selNoCans.split(","));
            for (String item : items) {
                int intNum = Integer.parseInt(item);

                //Decorative cans are numbered after the 16 solvent cans
                if (productType == Common.ProductTypeDecorative) {
                    intNum = intNum - 16;
                }
                // The loop only matches index intNum - 1, so a number outside 1 to 16 ticks
                // nothing.
                for (int i = 0; i < 16; i++) {
                    if (intNum - 1 == i) {
                        txtSlno[i].setTextColor(getResources().getColor(R.color.red_btn_bg_color));
                        chkCan[i].setChecked(true);
                        break;
                    }
                }
            }


        } catch (Exception ex) {
        }


        //code for network
        Cursor cc = DatabaseHelper.getInstance(this).GetWIFI();
        cc.moveToFirst();
        int WiFiCheckbox = cc.getInt(0);
        cc.close();

        // A stored flag of 1 together with a saved address and port starts the TCP client, whose
        // replies reach serialData through onSuccess. A flag of 1 without an address leaves wifi
        // false, so the USB path is used.
        if (WiFiCheckbox == 1) {
            if (!PreferenceCommon.getInstance().getIPAddress().equals("") && (!PreferenceCommon.getInstance().getPort().equals(""))) {
                wifi = true;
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
                networktask.execute();
            } else {
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        } else if (WiFiCheckbox == 0) {
            wifi = false;
        }


    }

    @Override
    public void onBackPressed() {

        // The TCP client is only stopped when the stored connection preference reads "true".
        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null)
                    networktask.stopClient();
                if (Common.DEBUGGING)
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 400 is the result code returned to the caller, the same one used when a fill started
        // from the dispense screen completes.
        setResult(400);
        saveLog();
        finish();
    }

    // initialise the page
    private void initview() {

        labelSelectAll = (LinearLayout) findViewById(R.id.labelSelectAll);
        labelDeselectAll = (LinearLayout) findViewById(R.id.labelDeselectAll);

        btnHome = (Button) findViewById(R.id.btnHome);
        btnAdd = (Button) findViewById(R.id.btn_Add);
        btnSubtract = (Button) findViewById(R.id.btn_Subtract);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnGotoCanister = (Button) findViewById(R.id.btngotoCanister);
        chkAll = (CheckBox) findViewById(R.id.chkAll);
        chkAllDisable = (CheckBox) findViewById(R.id.chkAllDisable);

        // All per-can arrays are sized 16 to match the sixteen canister views in the layout.
        cylinderProgress = new TextProgressBarNew[16];

        txtcurrentLevel = new TextView[16];
        isCheckedCylinder = new boolean[16];
        txtSlno = new TextView[16];

        chkCan = new CheckBox[16];

        txtcurrentLevel[0] = (TextView) findViewById(R.id.txtCurrentLevel1);
        txtcurrentLevel[1] = (TextView) findViewById(R.id.txtCurrentLevel2);
        txtcurrentLevel[2] = (TextView) findViewById(R.id.txtCurrentLevel3);
        txtcurrentLevel[3] = (TextView) findViewById(R.id.txtCurrentLevel4);
        txtcurrentLevel[4] = (TextView) findViewById(R.id.txtCurrentLevel5);
        txtcurrentLevel[5] = (TextView) findViewById(R.id.txtCurrentLevel6);
        txtcurrentLevel[6] = (TextView) findViewById(R.id.txtCurrentLevel7);
        txtcurrentLevel[7] = (TextView) findViewById(R.id.txtCurrentLevel8);
        txtcurrentLevel[8] = (TextView) findViewById(R.id.txtCurrentLevel9);
        txtcurrentLevel[9] = (TextView) findViewById(R.id.txtCurrentLevel10);
        txtcurrentLevel[10] = (TextView) findViewById(R.id.txtCurrentLevel11);
        txtcurrentLevel[11] = (TextView) findViewById(R.id.txtCurrentLevel12);
        txtcurrentLevel[12] = (TextView) findViewById(R.id.txtCurrentLevel13);
        txtcurrentLevel[13] = (TextView) findViewById(R.id.txtCurrentLevel14);
        txtcurrentLevel[14] = (TextView) findViewById(R.id.txtCurrentLevel15);
        txtcurrentLevel[15] = (TextView) findViewById(R.id.txtCurrentLevel16);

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

        cylinderProgress[0] = (TextProgressBarNew) findViewById(R.id.canister1);
        cylinderProgress[1] = (TextProgressBarNew) findViewById(R.id.canister2);
        cylinderProgress[2] = (TextProgressBarNew) findViewById(R.id.canister3);
        cylinderProgress[3] = (TextProgressBarNew) findViewById(R.id.canister4);
        cylinderProgress[4] = (TextProgressBarNew) findViewById(R.id.canister5);
        cylinderProgress[5] = (TextProgressBarNew) findViewById(R.id.canister6);
        cylinderProgress[6] = (TextProgressBarNew) findViewById(R.id.canister7);
        cylinderProgress[7] = (TextProgressBarNew) findViewById(R.id.canister8);
        cylinderProgress[8] = (TextProgressBarNew) findViewById(R.id.canister9);
        cylinderProgress[9] = (TextProgressBarNew) findViewById(R.id.canister10);
        cylinderProgress[10] = (TextProgressBarNew) findViewById(R.id.canister11);
        cylinderProgress[11] = (TextProgressBarNew) findViewById(R.id.canister12);
        cylinderProgress[12] = (TextProgressBarNew) findViewById(R.id.canister13);
        cylinderProgress[13] = (TextProgressBarNew) findViewById(R.id.canister14);
        cylinderProgress[14] = (TextProgressBarNew) findViewById(R.id.canister15);
        cylinderProgress[15] = (TextProgressBarNew) findViewById(R.id.canister16);

        txtSlno[0] = (TextView) findViewById(R.id.txtSlno1);
        txtSlno[1] = (TextView) findViewById(R.id.txtSlno2);
        txtSlno[2] = (TextView) findViewById(R.id.txtSlno3);
        txtSlno[3] = (TextView) findViewById(R.id.txtSlno4);
        txtSlno[4] = (TextView) findViewById(R.id.txtSlno5);
        txtSlno[5] = (TextView) findViewById(R.id.txtSlno6);
        txtSlno[6] = (TextView) findViewById(R.id.txtSlno7);
        txtSlno[7] = (TextView) findViewById(R.id.txtSlno8);
        txtSlno[8] = (TextView) findViewById(R.id.txtSlno9);
        txtSlno[9] = (TextView) findViewById(R.id.txtSlno10);
        txtSlno[10] = (TextView) findViewById(R.id.txtSlno11);
        txtSlno[11] = (TextView) findViewById(R.id.txtSlno12);
        txtSlno[12] = (TextView) findViewById(R.id.txtSlno13);
        txtSlno[13] = (TextView) findViewById(R.id.txtSlno14);
        txtSlno[14] = (TextView) findViewById(R.id.txtSlno15);
        txtSlno[15] = (TextView) findViewById(R.id.txtSlno16);

        txtFeedBack = (TextView) findViewById(R.id.txtFeedBack);
        //the view id is used as the canister index in the click listener
        for (int i = 0; i < 16; i++) {
            // The layout ids are replaced by 0 to 15 so the click listener can use v.getId() as
            // the array index. This has to follow the findViewById calls above, which would no
            // longer find these views afterwards.
            cylinderProgress[i].setId(i);
        }

        // Rows are stored by cursor position. The loop below reads cylinders[i] for all sixteen
        // indices, so the query needs a row for every slot, in can order.
        Cursor cc = dbHelper.GetFillColorant();
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            while (!cc.isAfterLast()) {
                Cylinder cylinder = new Cylinder();
                cylinder.populateForFillColorants(cc);
                cylinders[cc.getPosition()] = cylinder;
                cc.moveToNext();
            }
        }
        cc.close();

        for (int i = 0; i < 16; i++) {
            Cylinder cylinder = cylinders[i];

            //to get cylinder critical and max level
            Cursor cc1 = dbHelper.GetCylinderDetails(cylinder.getCylinderID());

            cc1.moveToFirst();
            // cylinderMaxLevel and cylinderReserveLevel are overwritten for each can. The add and
            // subtract dialog sets them again to the levels of its own can.
            cylinderMaxLevel = cc1.getInt(3);
            cylinderReserveLevel = cc1.getInt(4);
            cc1.close();

            //highlight the cans with a max level of 5000
            if (cylinderMaxLevel == 5000) {
                txtSlno[i].setBackgroundDrawable(getResources().getDrawable(R.color.Moccasin));
            } else {
                txtSlno[i].setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            }

            //Slno
            if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
                txtSlno[i].setText(String.valueOf(cylinderSLNo[i] + 17));
            } else {
                txtSlno[i].setText(String.valueOf(cylinderSLNo[i] + 1));
            }

            //For Cylinder Progress
            int progress_val = (int) Math.ceil((cylinder.getCurrentlevel() * 100f) / cylinderMaxLevel);
            cylinderProgress[i].setProgress(progress_val);
            cylinderProgress[i].setBarColor(Color.rgb(cylinder.getRed(), cylinder.getGreen(), cylinder.getBlue()));
            cylinderProgress[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.can_progress));

            cylinderProgress[i].setText(cylinder.getColourantCode());

            //For cylinder progress bar setting the text color
            if (cylinderProgress[i].getProgress() <= 30) {
                cylinderProgress[i].setTextColor(Color.BLACK);
            } else {
                cylinderProgress[i].setTextColor(Color.rgb(255 - cylinder.getRed(), 255 - cylinder.getGreen(), 255 - cylinder.getBlue()));
            }

            //For Current level
            txtcurrentLevel[i].setText(twoDecimalFormat.format(cylinder.getCurrentlevel()));


            // Tapping a can's bar toggles its checkbox, which fires the checkbox listener, and
            // switches the label between Color.RED and the normal text colour according to the
            // colour it has now.
            cylinderProgress[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    chkCan[id].setChecked(!chkCan[id].isChecked());

                    if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
                        txtSlno[id].setText(String.valueOf(cylinderSLNo[id] + 17));
                    } else {
                        txtSlno[id].setText(String.valueOf(cylinderSLNo[id] + 1));
                    }

                    if (txtSlno[id].getCurrentTextColor() == Color.RED) {
                        txtSlno[id].setTextColor(getResources().getColor(R.color.textColor));
                    } else {
                        txtSlno[id].setTextColor(Color.RED);
                    }

                }
            });
        }

        //disable Buttons
        Common.enableButton(btnHome, false);
        Common.enableButton(btnSkip, false);
        Common.enableButton(btnAdd, false);
        Common.enableButton(btnSubtract, false);

        // The feedback box is only shown when both log saving and debugging are on; otherwise it
        // keeps its layout visibility or is hidden.
        if (Common.saveLogStatus) {
            if (Common.DEBUGGING) {
                txtFeedBack.setVisibility(View.VISIBLE);
            } else {
                txtFeedBack.setVisibility(View.GONE);
            }
        }
    }

    private void clickEvent() {

        // Without a can size type of 1 or 2 no listeners are attached at all, so the screen only
        // shows levels and the buttons stay disabled.
        if (validationCanSizeType()) {
            for (int i = 0; i < chkCan.length; i++) {
                final int finalI = i;
                chkCan[finalI].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Every change rescans all sixteen boxes, so Home shows Go To Canister
                        // while any can is ticked. The Home click handler branches on this label
                        // text, so the exact strings act as state.
                        boolean blChecked = false;
                        for (int i = 0; i < chkCan.length; i++) {
                            if (chkCan[i].isChecked()) {
                                blChecked = true;
                                break;
                            }
                        }
                        if (!doingFillProcess) {
                            if (blChecked) {
                                btnHome.setText("Go To Canister");
                                Common.enableButton(btnHome, true);
                            } else {
                                btnHome.setText("Home");
                                Common.enableButton(btnHome, false);
                            }

                        }
                    }
                });
            }

            // home button click
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // During a run the select-all label is swapped for the deselect-all label,
                    // which becomes the way to cancel. chkAllDisable is cleared so that its next
                    // tick fires its listener.
                    labelSelectAll.setVisibility(View.GONE);
                    labelDeselectAll.setVisibility(View.VISIBLE);
                    chkAllDisable.setChecked(false);
                    boolean blChecked = false;
                    for (int i = 0; i < isCheckedCylinder.length; i++) {
                        isCheckedCylinder[i] = chkCan[i].isChecked();
                        if (chkCan[i].isChecked()) {
                            blChecked = true;
                        }
                    }

                    //Machine Communication starts Here
                    if (btnHome.getText().toString().equals("Go To Canister")) {
                        // Cleared so that only the final command of this run, not an earlier
                        // reply, triggers the completion dialog.
                        processComplete = false;
                        if (!blChecked) {
                            Toast.makeText(FillColorantsActivity.this, "Select at least one can!", Toast.LENGTH_SHORT).show();
                        }

                        // Cans and bars are locked for the whole run, so the snapshot in
                        // isCheckedCylinder stays in line with the boxes.
                        for (int i = 0; i < chkCan.length; i++) {
                            chkCan[i].setEnabled(false);
                        }

                        for (int i = 0; i < cylinderProgress.length; i++) {
                            cylinderProgress[i].setEnabled(false);
                        }
                        // Nothing moves yet. The machine's reply to the switch query reaches
                        // serialData, which calls switchChecking, and that starts the fill only
                        // when the switch matches productType.
                        checkSwitchSettings();
                    } else if (btnHome.getText().toString().equals("Next")) {
                        Common.enableButton(btnSkip, true);
                        // TotalCount unticks the can just handled and counts the rest. With cans 2
                        // and 5 ticked: at can 2 the count is 1, so the run moves on to can 5; at
                        // can 5 the count is 0, so the completion branch runs.
                        if (TotalCount() != 0) {
                            Common.enableButton(btnHome, false);
                            btnHome.setBackgroundColor(getResources().getColor(R.color.btnBacgroundColor));
                            Common.enableButton(btnAdd, true);
                            Common.enableButton(btnSubtract, true);

                            checkNextSelection();
                            // The data is always "01" here; which can is current is tracked only
                            // on this side by checkNextSelection.
                            doCommand(MachineComm.SCE_CMD_CanSelection, "01"); // goto
                            if (dataLog) {
                                serialDatalog = serialDatalog + "\n Machine Command: Go to next Canister " + "\n";
                            }

                        } else {
                            // Set before the final command, so serialData shows the completion
                            // dialog when the reply to it arrives.
                            processComplete = true;

                            doCommand(MachineComm.SCE_CMD_CanSelection, "01"); // goto
                            setCurrentlevelToDefault();
                            for (int i = 0; i < chkCan.length; i++) {
                                chkCan[i].setEnabled(true);
                            }

                            for (int i = 0; i < cylinderProgress.length; i++) {
                                cylinderProgress[i].setEnabled(true);
                            }


                            //disable Buttons
                            Common.enableButton(btnAdd, false);
                            Common.enableButton(btnSubtract, false);
                            btnHome.setText("Home");
                            Common.enableButton(btnHome, false);
                            Common.enableButton(btnSkip, false);
                            doingFillProcess = false;
                            if (dataLog) {
                                serialDatalog = serialDatalog + "\n Machine Command: Process Complete " + "\n";
                            }

                        }
                    }


                }
            });

            // skip button click
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip follows the same path as Next. TotalCount still unticks the current
                    // can, so a skipped can is not visited again in this run.
                    if (TotalCount() != 0) {
                        Common.enableButton(btnHome, false);
                        // Apart from this colour and the log text, Skip matches Next. Both
                        // branches keep Skip itself enabled because the button was already enabled
                        // to be clicked.
                        btnHome.setBackgroundColor(Color.parseColor("#b4bbc1"));
                        Common.enableButton(btnAdd, true);
                        Common.enableButton(btnSubtract, true);
                        checkNextSelection();
                        doCommand(MachineComm.SCE_CMD_CanSelection, "01"); // goto
                        if (dataLog) {
                            serialDatalog = serialDatalog + "\n Machine Command: Skip " + "\n";
                        }
                    } else {
                        processComplete = true;
                        doCommand(MachineComm.SCE_CMD_CanSelection, "01"); // goto
                        setCurrentlevelToDefault();
                        for (int i = 0; i < chkCan.length; i++) {
                            chkCan[i].setEnabled(true);
                        }

                        for (int i = 0; i < cylinderProgress.length; i++) {
                            cylinderProgress[i].setEnabled(true);
                        }


                        //disable Buttons
                        Common.enableButton(btnAdd, false);
                        Common.enableButton(btnSubtract, false);
                        btnHome.setText("Home");
                        Common.enableButton(btnHome, false);
                        Common.enableButton(btnSkip, false);
                        doingFillProcess = false;
                        if (dataLog) {
                            serialDatalog = serialDatalog + "\n Machine Command: Process Complete " + "\n";
                        }
                    }
                }
            });

            // Evt. Add quantity.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean blChecked = false;
                    for (int i = 0; i < isCheckedCylinder.length; i++) {
                        // Refreshes the snapshot. If TotalCount has already unticked every can,
                        // nothing is selected and Add only moves Home to Next.
                        isCheckedCylinder[i] = chkCan[i].isChecked();
                        if (chkCan[i].isChecked()) {
                            blChecked = true;
                        }
                    }
                    if (blChecked) {
                        Cursor cc = dbHelper.GetCanSizeType();
                        cc.moveToFirst();
                        canSizeType = cc.getInt(0);
                        cc.close();

                        // The dialog always works on checkedcylinderIndex, the can at the fill
                        // position, not on the can that was tapped.
                        DisplayQuantityAlertHiTint(checkedcylinderIndex, CMD_ADD);
                        // After one add, Home (labelled Next) is the only way forward; Add,
                        // Subtract and Skip stay disabled until Next or Skip is handled again.
                        Common.enableButton(btnHome, true);

                        //disable Buttons
                        Common.enableButton(btnAdd, false);
                        Common.enableButton(btnSubtract, false);
                        Common.enableButton(btnSkip, false);
                    } else {
                        //disable Buttons
                        Common.enableButton(btnAdd, false);
                        Common.enableButton(btnSubtract, false);
                        btnHome.setText("Next");
                        Common.enableButton(btnHome, true);
                        Common.enableButton(btnSkip, false);
                    }

                }
            });

            // Evt. subtract quantity.
            btnSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike Add, Subtract opens the dialog without checking whether any can is
                    // still ticked.
                    Cursor cc = dbHelper.GetCanSizeType();
                    cc.moveToFirst();
                    canSizeType = cc.getInt(0);
                    cc.close();

                    DisplayQuantityAlertHiTint(checkedcylinderIndex, CMD_SUBSTRACT);
                    Common.enableButton(btnHome, true);

                    //disable Buttons
                    Common.enableButton(btnAdd, false);
                    Common.enableButton(btnSubtract, false);
                    Common.enableButton(btnSkip, false);

                }
            });

            //This is to select the all cans
            chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chkAll.isChecked()) {
                        for (int i = 0; i < 16; i++) {
                            // Cans whose bar text, the colourant code, starts with BLANK are left
                            // unticked by select-all.
                            if (!cylinderProgress[i].getText().startsWith("BLANK")) {
                                txtSlno[i].setTextColor(getResources().getColor(R.color.red_btn_bg_color));
                                chkCan[i].setChecked(true);
                            }
                        }
                    } else {
                        for (int i = 0; i < 16; i++) {
                            txtSlno[i].setTextColor(getResources().getColor(R.color.textColor));
                            chkCan[i].setChecked(false);
                        }
                    }
                }
            });

            //This is to deselect all the cans
            chkAllDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking this box cancels everything. If a run is active, "00" is sent with
                    // processComplete set, so the reply brings up the completion dialog. Clearing
                    // chkAll afterwards runs its own listener, which unticks every can a second
                    // time.
                    if (chkAllDisable.isChecked()) {

                        for (int i = 0; i < 16; i++) {
                            txtSlno[i].setTextColor(getResources().getColor(R.color.textColor));
                            chkCan[i].setChecked(false);
                        }
                        for (int i = 0; i < chkCan.length; i++) {
                            chkCan[i].setEnabled(true);
                        }

                        for (int i = 0; i < cylinderProgress.length; i++) {
                            cylinderProgress[i].setEnabled(true);
                        }

                        if (doingFillProcess) {
                            processComplete = true;
                            //Fill Process
                            doCommand(MachineComm.SCE_CMD_CanSelection, "00"); // goto Bit 00
                        }

                        doingFillProcess = false;
                        // this will disable all the three buttons
                        Common.enableButton(btnAdd, false);
                        Common.enableButton(btnSubtract, false);
                        btnHome.setText("Home");
                        Common.enableButton(btnHome, false);
                        Common.enableButton(btnSkip, false);

                        labelSelectAll.setVisibility(View.VISIBLE);
                        labelDeselectAll.setVisibility(View.GONE);

                        chkAll.setChecked(false);
                        // Setting the box to false fires this listener again, but the isChecked
                        // test keeps it from repeating the reset.
                        chkAllDisable.setChecked(false);
                    }

                }
            });


        }
    }

    //Check the machine is applicable or not
    private void checkSwitchSettings() {
        // Emptied so the switch reply gathered by serialData is the only content when
        // switchChecking reads it.
        switchPosition = "";
        doCommand(MachineComm.SCE_CMD_ProductType, ""); // check switch settings
        if (dataLog) {
            serialDatalog += "\n Machine Command : Check switch settings " + "\n";
        }
    }

    //Handle the support printer cans and decorative printer cans
    private void switchChecking() {
        // Turns the reply into 1 or 2 and compares it directly with productType. Example: "022602"
        // loses its prefix to become "02"; it contains no 1, so the setting is 2. Because "1" is
        // tested first, any reply containing a 1 counts as 1.
        int switchSettings = 0;

        //remove the extra offset
        if (switchPosition.startsWith("0226")) {
            switchPosition = switchPosition.replace("0226", "");
        }

        if (switchPosition.contains("1")) {
            switchSettings = 1;
        } else if (switchPosition.contains("2")) {
            switchSettings = 2;
        }

        //alert when switch is wrong position
        if (switchSettings == productType) {
            //Go directly to workflow
            timerAutodispense = new Timer();
            TimerTask autoDispenseStart = new TimerTask() {
                @Override
                public void run() {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            startFillProcess();
                        }
                    });
                }
            };
            // The Timer runs on its own thread, so after 250 ms the work is posted through h to
            // the main thread, where startFillProcess may touch views.
            timerAutodispense.schedule(autoDispenseStart, 250);
        } else {
            // On a mismatch the run does not start. The cans stay locked from the Home click until
            // the deselect box unlocks them.
            doingFillProcess = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Spectrum");
            builder.setMessage("Switch is in the wrong position");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                }

            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    //Start the fill process
    private void startFillProcess() {

        // The label becomes Next but the button is disabled until Add or Subtract is used, or Skip
        // advances.
        btnHome.setText("Next");
        Common.enableButton(btnHome, false);
        Common.enableButton(btnAdd, true);
        Common.enableButton(btnSubtract, true);
        Common.enableButton(btnSkip, true);

        doingFillProcess = true;
        // All levels are set grey, then checkNextSelection paints the first ticked can, counted
        // from the offset, red and makes it current.
        setCurrentlevelToDefault();
        checkNextSelection();
        // The first move sends the full selection mask from cylinderSelection; later moves send
        // "01".
        doCommand(MachineComm.SCE_CMD_CanSelection, cylinderSelection()); // goto
        if (dataLog) {
            serialDatalog = serialDatalog + "\n Machine Command: Go to Canister " + "\n";
        }
    }

    //Checking can size type whether it is selected or not
    private boolean validationCanSizeType() {
        Cursor cc = dbHelper.GetCanSizeType();
        cc.moveToFirst();
        canSizeType = cc.getInt(0);
        cc.close();

        // Only 1 and 2 are accepted; any other stored value, including 0, shows the setup toast.
        if (canSizeType == 1) {
            return true;
        } else if (canSizeType == 2) {
            return true;
        } else {
            Toast.makeText(this, "Select can size type from MachineSetUp page.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //Unchecks the current can and counts the cans still checked
    private int TotalCount() {
        // Unticking fires the checkbox listener, but doingFillProcess is true during a run, so the
        // Home button label is not touched.
        int iCount = 0;
        chkCan[checkedcylinderIndex].setChecked(false);
        isCheckedCylinder[checkedcylinderIndex] = false;
        for (int i = 0; i < chkCan.length; i++) {
            if (chkCan[i].isChecked()) {
                iCount++;
            }
        }
        return iCount;
    }

    //Selects the next checked can, starting from the canister offset
    private void checkNextSelection() {

        // The range test keeps the grey reset within the arrays.
        if (checkedcylinderIndex >= 0 && checkedcylinderIndex < 16) {
            setCurrentlevelToGrey(checkedcylinderIndex);
        }

        // Walks all sixteen indices once, wrapping around. With offset -3, i runs from -3 to 12
        // and gives 13, 14, 15, 0 up to 12. With offset 5 it gives 5 up to 15, then 0 up to 4. The
        // wrap only stays in range for offsets from -16 to 16.
        for (int i = canisterOffset; i < (chkCan.length + canisterOffset); i++) {
            int cylinderIndex;
            if (i < 0)
                cylinderIndex = i + 16;
            else if (i < 16)
                cylinderIndex = i;
            else
                cylinderIndex = i - 16;
            // When no ticked can is found, checkedcylinderIndex keeps its old value and nothing is
            // painted red.
            if (isCheckedCylinder[cylinderIndex]) {
                checkedcylinderIndex = cylinderIndex;
                setCurrentlevelToRed(cylinderIndex);
                break;
            }
        }
    }

    // uncheck all cans in isCheckedCylinder
    private void updateIsCheckedCylinder() {

        for (int i = 0; i < 16; i++) {
            if (isCheckedCylinder[i]) {
                isCheckedCylinder[i] = false;
            }

        }
    }

    //Canister selection
    private String cylinderSelection() {

        // Two characters per can in the same wrapped order as checkNextSelection, 32 in total.
        // With offset 0 and indices 0 and 2 ticked, the string starts "010001" and continues with
        // "00" for the other thirteen cans.
        String strcans = "";

        for (int i = canisterOffset; i < (chkCan.length + canisterOffset); i++) {
            if (i < 0) {
                strcans = strcans + (chkCan[i + 16].isChecked() ? "01" : "00");
            } else if (i < 16) {
                strcans = strcans + (chkCan[i].isChecked() ? "01" : "00");
            } else {
                strcans = strcans + (chkCan[i - 16].isChecked() ? "01" : "00");
            }
        }

        return strcans;
    }

    //This is to display the ALERT
    private void DisplayQuantityAlertHiTint(final int position, int cmdType) {

        // A new dialog and new view fields are built on every call. The listeners capture
        // position, so each dialog acts on the can it was opened for.
        builderQuantity = new AlertDialog.Builder(this);
        LayoutInflater inflate = LayoutInflater.from(this);
        View view = inflate.inflate(R.layout.alert_fillcans, null);
        builderQuantity.setView(view);
        alertDialogQuantity = builderQuantity.create();

        btnAddDialog = (Button) view.findViewById(R.id.btnAdd);
        btnSubtractDialog = (Button) view.findViewById(R.id.btnSubtract);
        btnCancelDialog = (Button) view.findViewById(R.id.btnCancel);

        txtMaxLevelDialog = (TextView) view.findViewById(R.id.txtMaxLevel);
        txtReservelevelDialog = (TextView) view.findViewById(R.id.txtReserveLevel);
        txtColorantsDialog = (TextView) view.findViewById(R.id.txtColorants);
        txtCurrentQuantityDialog = (TextView) view.findViewById(R.id.txtCurrentLevel);
        txtQuantityDialog = (EditText) view.findViewById(R.id.txtQuantity);

        builderQuantity.setCancelable(false);

        // Evt. click on add
        btnAddDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkvalidation returns true only when no warning is needed. When it warns, the
                // Ignore button in its warning applies the change and closes this dialog itself.
                if (Checkvalidation(CMD_ADD, position)) {
                    AddQuantity(position);
                    alertDialogQuantity.dismiss();
                }
            }
        });

        // Evt. click on subtract
        btnSubtractDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Checkvalidation(CMD_SUBSTRACT, position)) {
                    SubstractQuantity(position);
                    alertDialogQuantity.dismiss();
                }
            }
        });

        // Evt. click on cancel for alert dialog.
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogQuantity.dismiss();
            }
        });

        //cmdtype 1 - add else substract
        if (cmdType == 1) {
            btnSubtractDialog.setEnabled(false);
            btnSubtractDialog.setVisibility(View.GONE);
            btnAddDialog.setVisibility(View.VISIBLE);
        } else {
            btnAddDialog.setEnabled(false);
            btnAddDialog.setVisibility(View.GONE);
            btnSubtractDialog.setVisibility(View.VISIBLE);
        }
        // The dialog is shown first, and the text views are filled in right after on the same
        // thread.
        alertDialogQuantity.show();

        // Details are looked up by the cylinder's own id, as initview does (17 to 32 for decorative).
        Cursor cc = dbHelper.GetCylinderDetails(cylinders[position].getCylinderID());
        cc.moveToFirst();
        float maxLevel = cc.getInt(3);
        float reserveLevel = cc.getInt(4);
        cc.close();
        // The checks and the progress of this add or subtract use this can's own levels.
        cylinderMaxLevel = maxLevel;
        cylinderReserveLevel = reserveLevel;

        // Show the cylinder levels in the dialog
        txtMaxLevelDialog.setText(String.valueOf(maxLevel) + "ml");
        txtReservelevelDialog.setText(String.valueOf(reserveLevel) + "ml");
        txtColorantsDialog.setText(" " + cylinders[position].getColourantCode());
        // Parses the text set with twoDecimalFormat, which only works because that format always
        // uses a dot.
        txtCurrentQuantityDialog.setText(twoDecimalFormat.format(Float.parseFloat(txtcurrentLevel[position].getText().toString())) + " ml");
    }

    // Check the value which you entered
    private boolean Checkvalidation(int cmd_btn_clicked, int position) {

        // Checks run in order: an empty entry, a trailing dot, a subtraction from an empty can,
        // then the range. The first three stop at once with no way to override.
        String strMsg = "";
        // Check value was entered or not.
        if (txtQuantityDialog.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(this, "Please enter a value", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // An entry such as "12." is rejected here instead of being passed to Float.parseFloat.
        if (txtQuantityDialog.getText().toString().endsWith(".")) {
            Toast toast = Toast.makeText(this, "Please enter valid Quantity", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // Only an exact level of 0 blocks a subtraction outright; any other level goes on to the
        // reserve check.
        if (cylinders[position].getCurrentlevel() == 0f && cmd_btn_clicked == CMD_SUBSTRACT) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Spectrum");
            strMsg = "Selected Canister is Empty. \nEntered amount can't be Subtracted.";
            alertDialogBuilder.setMessage(strMsg);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialogBuilder.create().show();
            return false;
        }
        // The range check uses the value as typed, while AddQuantity and SubstractQuantity apply
        // the refill factor. With a level of 4500, a maximum of 5000 and an entry of 1000, this
        // warns even though a 10 percent factor adds only 900.
        float curlevel = cylinders[position].getCurrentlevel();
        float entvalue = Float.parseFloat(txtQuantityDialog.getText().toString());

        if (cmd_btn_clicked == CMD_ADD) {
            if (curlevel + entvalue > cylinderMaxLevel) {
                strMsg = "Maximum level exceeded. Enter less quantity.";
            }
        } else if (cmd_btn_clicked == CMD_SUBSTRACT) {
            // Example: a level of 800, a reserve of 500 and an entry of 400 leave 400, below the
            // reserve, so the warning is shown.
            if (curlevel - entvalue < cylinderReserveLevel) {
                strMsg = "Minimum reserve value is " + twoDecimalFormat.format(cylinderReserveLevel) + " subtract less quantity";
            }
        }

        //Check to show alert, if confirm -> exec add or substract
        if (!strMsg.equals("")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Spectrum");
            builder.setMessage(strMsg);
            // Cancel closes only the warning and leaves the quantity dialog open for another
            // value; Ignore applies the change and closes both.
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    })

                    .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            dialog.dismiss();
                            if (cmd_btn_clicked == CMD_ADD) {
                                AddQuantity(position);
                            } else if (cmd_btn_clicked == CMD_SUBSTRACT) {
                                SubstractQuantity(position);
                            }
                            if (alertDialogQuantity != null) {
                                alertDialogQuantity.isShowing();
                            }
                            alertDialogQuantity.dismiss();
                        }

                    });
            builder.create().show();
            // false here stops the caller from applying the change a second time, because Ignore
            // does it.
            return false;

        } else
            return true;
    }

    // Evt. add quantity.
    private void AddQuantity(int position) {
        // Only a colourant with a refill factor row is changed; with no row nothing is written and
        // no toast appears. The factor reduces the entry: 10 percent of an entered 200 gives 180
        // added.
        Cursor cc = dbHelper.GetRefillFactor(cylinders[position].getColourantCode());
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            int percentage = cc.getInt(0);
            float entvalueFactor = 0;
            if (percentage != 0) {
                float entvalue = Float.parseFloat(txtQuantityDialog.getText().toString());
                entvalueFactor = entvalue - ((percentage / 100f) * entvalue);
            } else {
                entvalueFactor = Float.parseFloat(txtQuantityDialog.getText().toString());
            }
            float curvalue = cylinders[position].getCurrentlevel();
            float curlevel = curvalue + entvalueFactor;

            // The new level is capped at the can's maximum: 4500 plus 900 in a 5000 can is stored
            // as 5000.
            if (curlevel > cylinderMaxLevel) {
                curlevel = cylinderMaxLevel;
            } else if (entvalueFactor < 0) {
                curlevel = 0;
            }
            String strMsg = "";
            int cylinderNumber;

            if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
                // The database numbers cans from 1, and decorative cans follow the sixteen solvent
                // ones, so index 0 is can 17 for decorative and can 1 for solvent.
                cylinderNumber = position + 16 + 1;
            } else {
                cylinderNumber = position + 1;
            }


            // The database is written first, and the screen and the Cylinder are only updated when
            // the write reports success.
            boolean ret = dbHelper.UpdateCurrentLevel(curlevel, cylinderNumber);
            if (ret == true) {
                //code to add the value instantly
                updateCylinderLevel(position, curlevel);
                // The entry is cleared only after a successful write, so a failed write leaves the
                // typed value in place.
                txtQuantityDialog.setText("");
                strMsg = "Quantity added Successfully";
            } else {
                strMsg = "Error in adding quantity. Try Again.";
            }
            Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
        }
    }

    //Evt. subtract quantity
    private void SubstractQuantity(int position) {
        // Uses the same refill factor as AddQuantity, so a subtraction is also reduced by that
        // percentage before it is applied.
        Cursor cc = dbHelper.GetRefillFactor(cylinders[position].getColourantCode());
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            int percentage = cc.getInt(0);
            float entvalueFactor = 0;
            if (percentage != 0) {
                float entvalue = Float.parseFloat(txtQuantityDialog.getText().toString());
                entvalueFactor = entvalue - ((percentage / 100f) * entvalue);
            } else {
                entvalueFactor = Float.parseFloat(txtQuantityDialog.getText().toString());
            }
            float curvalue = cylinders[position].getCurrentlevel();
            float curlevel = curvalue - entvalueFactor;

            // The floor here is 0, not the reserve level; the reserve is only a warning in
            // Checkvalidation. A level of 300 minus 500 with no factor is stored as 0.
            if (curlevel < 0) {
                curlevel = 0;
            }

            String strMsg = "";
            int cylinderNumber;

            if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
                cylinderNumber = position + 16 + 1;
            } else {
                cylinderNumber = position + 1;
            }

            boolean ret = dbHelper.UpdateCurrentLevel(curlevel, cylinderNumber);
            if (ret == true) {
                //Code to update the value instantly
                updateCylinderLevel(position, curlevel);
                txtQuantityDialog.setText("");
                strMsg = "Quantity Subtracted Successfully";
            } else {
                strMsg = "Error in subtracting quantity. Try Again.";
            }

            Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();

        }
    }

    private void updateCylinderLevel(int position, float curlevel) {
        //instant update
        Cylinder cylinder = cylinders[position];
        // The cast truncates: 1234 ml of 5000 gives 24. It divides by cylinderMaxLevel, which the
        // dialog set to this can's own level.
        cylinderProgress[position].setProgress((int) (curlevel * 100 / cylinderMaxLevel));
        // Text, progress and the Cylinder are all updated, so later checks and the dialog's
        // current level see the new value.
        txtcurrentLevel[position].setText(twoDecimalFormat.format(curlevel));
        cylinders[position].setCurrentlevel(curlevel);

        // Child position of layoutMain is taken to be this can's view, so the layout's children
        // must be in can order. The child is removed and added back at the same index, then marked
        // pressed.
        ViewGroup viewgroup = (ViewGroup) findViewById(R.id.layoutMain);
        View v = viewgroup.getChildAt(position);
        viewgroup.removeViewAt(position);
        viewgroup.addView(v, position);
        v.setPressed(true);
    }

    // Set the RGB color to default.
    private void setCurrentlevelToDefault() {
        // Resets every can's level text to grey before a run picks its first can.
        for (int i = 0; i <= 15; i++) {
            txtcurrentLevel[i].setTextColor(getResources().getColor(R.color.Gray));
        }
    }

    // Set the current level to grey color.
    private void setCurrentlevelToGrey(int position) {
        txtcurrentLevel[position].setTextColor(getResources().getColor(R.color.Gray));
    }

    // Set the selected can current level color to red.
    private void setCurrentlevelToRed(int position) {
        txtcurrentLevel[position].setTextColor(getResources().getColor(R.color.Red));
    }


    //Page back button event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, finishes the screen. Unlike onBackPressed it sets
        // no result and does not save the log.
        finish();

        if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
            try {
                if (networktask != null)
                    networktask.stopClient();
                if (Common.DEBUGGING)
                    Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    //To send the command
    private void doCommand(int instruction, String Data) {
        // Each command gets a new Timer held in the shared field, so serialData can only cancel
        // the most recent one. If no matching reply arrives within MachineComm.COMMAND_TIMEOUT,
        // the posted task reports a communication error and clears manualSent, so the next command
        // sends SCE_CMD_Manual again.
        timer = new Timer();
        TimerTask autodispenseStart = new TimerTask() {
            @Override
            public void run() {
                //Code to Run when no response from Machine
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        commOK = true;
                        manualSent = false;
                        communicationError();
                        if (dataLog) {
                            serialDatalog = serialDatalog + "\n Machine Command: Communication Error " + "\n";
                        }
                    }
                });
            }
        };
        timer.schedule(autodispenseStart, MachineComm.COMMAND_TIMEOUT);
        // The wait state and the feedback buffer are reset before sending, so reply matching
        // starts from this command's reply only.
        commOK = false;
        commFeedback = "";

        //send the CONNECT command once
        if (!manualSent) {
            manualSent = true;
            if (wifi) {
                networktask.SendCommand(MachineComm.SCE_CMD_Manual);
                if (dataLog) {
                    serialDatalog = serialDatalog + "\n Machine Command: Machine Connected " + "\n";
                }
            } else {
                if (usbService != null && usbService.IsConnected()) {
                    machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
                    if (dataLog) {
                        serialDatalog = serialDatalog + "\n Machine Command: Machine Connected " + "\n";
                    }

                }
            }
        }

        //send the current command
        if (wifi) {
            networktask.SendCommand(instruction, Data);
        } else {
            if (usbService != null && usbService.IsConnected()) {
                machineComm.SendCommand(instruction, Data);
            }
        }
    }

    //Handles data received over USB or Wifi
    public final void serialData(String rxData) {

        // Called from the TCP listener or from MyHandler. The command last sent by the active
        // transport is read from its static field, and its first two characters serve as the
        // command code that replies are matched against.
        String currentCommand;
        if (wifi) {
            currentCommand = TCPclient.currentCommandData;
        } else {
            currentCommand = MachineComm.currentCommandData;
        }
        if (currentCommand.length() >= 2) {
            currentCommand = currentCommand.substring(0, 2);
        }

        //get value without rubbish
        rxData = rxData.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        commFeedback += rxData;

        //fill in the serial data box
        if (dataLog) {
            serialDatalog = serialDatalog + rxData + "~";
            if (Common.saveLogStatus) {
                txtFeedBack.setText(serialDatalog);
            }
        }

        //Check the response from machine
        if (wifi) {
            // Any of these matches counts as a reply, stops the timeout and ends the wait. Note
            // that "02" anywhere in the buffer is enough.
            if (commFeedback.startsWith(TCPclient.currentCommandData) || commFeedback.indexOf("02") >= 0
                    || commFeedback.startsWith(currentCommand) || commFeedback.indexOf(currentCommand) >= 0) {
                if (!commOK) {
                    commOK = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        } else {
            if (commFeedback.startsWith(MachineComm.currentCommandData) || commFeedback.indexOf("02") >= 0
                    || commFeedback.startsWith(currentCommand) || commFeedback.indexOf(currentCommand) >= 0) {
                if (!commOK) {
                    commOK = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }


        //switch settings response
        if (currentCommand.equals("26") && (commFeedback.indexOf("2601") >= 0 || commFeedback.indexOf("2602") >= 0)) {
            // The buffer is emptied before switchChecking, so later chunks appended to it cannot
            // match again and start a second run.
            switchPosition = commFeedback;
            commFeedback = "";
            switchChecking();
        } else if (commFeedback.indexOf("85") >= 0 && currentCommand.equals("03")) {
            commOK = true;
            if (timer != null) {
                timer.cancel();
            }

            if (processComplete) {
                processComplete = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Spectrum");
                // When the screen was opened from dispensing, OK sets result 400 and closes the
                // screen, first stopping the TCP client and waiting 200 ms when the stored
                // connection preference is "true".
                if (callfromdispense) {
                    builder.setMessage("Fill Colourants is complete and dispensing will continue.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            manualSent = false;
                            setResult(400);


                            if (PreferenceCommon.getInstance().getWifiConnection().equals("true")) {
                                try {
                                    if (networktask != null)
                                        networktask.stopClient();
                                    if (Common.DEBUGGING)
                                        Toast.makeText(getApplicationContext(), "wifi closed", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                }
                            }
                            finish();
                        }
                    });
                    builder.create().show();

                } else {
                    builder.setMessage("Process completed.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            manualSent = false;

                        }
                    });
                    builder.create().show();
                }
            }
        } else if (commFeedback.indexOf("83") >= 0 && currentCommand.equals("03")) {
            // This reply also ends the wait but shows nothing.
            commOK = true;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    //Communication Error
    private void communicationError() {
        // Cleared so that a late reply arriving after the error does not bring up the completion
        // dialog.
        processComplete = false;
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle("Communication Error!");
        if (wifi) {
            dlgAlert.setMessage("Check that the Machine is Switched ON and the Wifi connection is established.");
        } else {
            dlgAlert.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
        }
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        dlgAlert.create().show();
    }

    //For saving log
    public void saveLog() {
        // Writes the whole serialDatalog under the FillColourants name.
        Common.SaveDataLog(serialDatalog, "FillColourants");
    }


    @Override
    public void onResume() {
        super.onResume();

        // On every resume over USB the service is started if needed and bound, which delivers
        // usbService through usbConnection.
        if (!wifi) {
            //USB Communication
            startService(AAUSBService.class, usbConnection, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unbinding is decided by the stored WiFi preference rather than the wifi field.
        if (PreferenceCommon.getInstance().getIsWifi() == 0) {
            //disable the usb communication
            unbindService(usbConnection);
        }
    }

    //Handler for the messages sent by the USB service
    private MyHandler mHandler = null;
    /**
     * Null until the service connects and after it disconnects; doCommand checks it before every
     * USB send.
     */
    private AAUSBService usbService;

    //USB Communication
    private class MyHandler extends Handler {
        private final WeakReference<FillColorantsActivity> mActivity;

        public MyHandler(FillColorantsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Serial bytes are decoded as UTF-8 and handed to serialData on the handler's thread.
            // Other message types are ignored, and any exception from decoding or handling is
            // swallowed.
            try {
                switch (msg.what) {
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] bytes = (byte[]) msg.obj;
                        String data = new String(bytes, "UTF-8");
                        serialData(data);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The handler is created once and reused across rebinds. Giving the service to
            // machineComm is what lets its SendCommand reach the port.
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler == null) {
                mHandler = new MyHandler(FillColorantsActivity.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };

    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        // The service is only started when its static SERVICE_CONNECTED flag is false, and only
        // string extras are forwarded. It is bound every time, so onServiceConnected runs on each
        // resume.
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

}
