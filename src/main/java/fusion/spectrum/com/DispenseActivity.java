package fusion.spectrum.com;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.DispenseData;
import fusion.spectrum.com.model.History;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

import static fusion.spectrum.com.Common.DEBUGGING;
import static fusion.spectrum.com.Common.ProductTypeDecorative;
import static fusion.spectrum.com.Common.ProductTypeSolvent;
import static fusion.spectrum.com.Common.SETUP_DETAILS;
import static fusion.spectrum.com.Common.UseReverse;
import static fusion.spectrum.com.Common.currentDispenseData;
import static fusion.spectrum.com.Common.enableButton;
import static fusion.spectrum.com.Common.getSetup;
import static fusion.spectrum.com.WifiComm.IntegerToHex;
import static fusion.spectrum.com.WifiComm.IntegerToHexNoPadding;
import static fusion.spectrum.com.WifiComm.IntegerToSingleHex;

/**
 * Holds a full wake lock from onCreate until onDestroy, so the screen stays on for the whole job.
 */
public class DispenseActivity extends AppCompatActivity {
    AlertDialog.Builder alertCanRemovalBuilder;
    AlertDialog alertCanRemoval;
    /**
     * Sends USB commands only after onServiceConnected hands it the service; every send site also
     * checks that usbService is non-null and connected.
     */
    private final MachineComm machineComm = new MachineComm();
    /**
     * onCreate replaces this with the shared Common.currentDispenseData reference, so quantity
     * changes made here land on that shared object.
     */
    DispenseData dispenseData = new DispenseData();
    TextView txtShadeName;
    TextView txtShadeCode;
    TextView txtBaseName;
    TextView txtBaseCode;
    TextView txtCanSize;
    TextView txtStatusMsg;
    Button btnStart;
    Button btnContinue;
    Button btnRestart;
    Button btnEmergencyStop;
    Button btnClose;
    Button btnfillColourants;
    Button btnCancelDispense;
    TextView txtNoofcans;
    TextView txtFeedBack;
    TextView txtDispensedColourants;

    RadioButton rdoAgitatorOff;
    RadioButton rdoAgitatorOn;
    LinearLayout layoutAgitator;
    LinearLayout layoutDispenseButtons;
    LinearLayout layoutFillcolourbuttons;
    private AAUSBService usbService;
    /**
     * Created on the first service connection and reused afterwards, so rebinding in later
     * onResume calls keeps one handler.
     */
    private MyHandler mHandler=null;
    private boolean manualSent = false;
    /**
     * False from the moment a command is sent until serialData sees its echo or reply; the timeout
     * tasks read it to decide whether to report a communication error.
     */
    private boolean commOK = true;
    /**
     * dataLog is fixed at true here, so command notes and raw replies are always appended to
     * serialDatalog, which saveLog writes out when the screen closes.
     */
    private String dataCommLog = "";
    private boolean dataLog = true;
    boolean formKeepOpen = true;
    int answer;
    /**
     * Neither flag is reassigned in this class, so checkCanPresence always asks the machine and a
     * finished can always goes through waitCanRemove.
     */
    private boolean useCanPresent = true;
    private boolean useCanRemoval = true;
    /**
     * Set when the dispense command is sent; the "56" reply is acted on only while it is true, and
     * clearing it there makes a repeated "56" do nothing.
     */
    private boolean canStarted = false;
    /**
     * Number of the can in progress, starting at 1 in doStartDispense; nextCan compares it with
     * canNumber and increments it for each further can.
     */
    public int cansDispensed = 0;
    private boolean dataSaved = false;
    /**
     * Receive buffer of filtered characters not yet consumed; serialData appends each chunk and
     * removes echoes and reply codes from the front, so a code split across two chunks is still
     * parsed.
     */
    private String canOver = "";
    /**
     * Holds the raw emergency-stop report that displayRemainingColourant or hardwareEmergencyStop
     * turns into a readable message.
     */
    private String dataDispensed = "";
    private String canForceRemoval = "";
    /**
     * 1-based turntable position reported by the machine; 0 until a position reply arrives, and
     * used as the start point of shortestPathGenerator.
     */
    private int cylinderPosition = 0;
    /**
     * Set by the "43" reply; when "56" later ends the run, doCanSlipped is offered instead of can
     * removal, and calculatePulses zeroes the cylinders already done.
     */
    private boolean canSlipped = false;
    private boolean canPresent = false;
    /**
     * Count of "83" replies in the current run; it indexes dispensedPath, so it is also the
     * position of the cylinder currently dispensing.
     */
    int dispensedCylinderCount = 0;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * True while the can holds a partly dispensed job. checkCylinderQuantities uses it to choose
     * between sending Remove Can and offering the fill screen when a cylinder runs short.
     */
    boolean canRemovalRequired = false;
    /**
     * FIFO of two-digit echo codes the machine is expected to return; serialData acts on no reply
     * code until this queue is empty.
     */
    List<String> echoData = new ArrayList<>();
    boolean requireRepeatedDispense = false;
    /**
     * Created on the main thread during construction, so Timer tasks posting to h, h2 or
     * hCallCanRemove run their UI work on that thread.
     */
    Handler h = new Handler();
    Handler h2 = new Handler();
    Handler hCallCanRemove = new Handler();
    /**
     * Never set to true in this class, so every !underTesting block runs.
     */
    private boolean underTesting = false;
    public String serialDatalog = "";
    String strCustomerName;
    String strPhoneNumber;
    Timer timer, maxTimer;
    /**
     * Comma-terminated list of cylinder IDs that lacked stock, such as "3,7,"; it only grows here
     * and is passed to the fill screen.
     */
    String Cylno = "";
    String dispensedCans = "Dispensed ";
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    /**
     * Read once when the activity is constructed. It picks the toolbar, the switch position that
     * switchChecking expects and the offset calculatePulses subtracts from cylinder IDs.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();
    TCPclient networktask;
    /**
     * True only when the database flag asks for network and an address and port are stored;
     * otherwise the USB service is bound in onResume.
     */
    boolean wifi;
    LinearLayout llDispenseData[];
    /**
     * Row views built by showDispenseColorant; index i is the i-th displayed row, which in reverse
     * mode is the i-th stop of dispensedPath.
     */
    TextView tvCylinderSLNo[], editColorantCode[], editColorantQty[], txtColorantUnit[];
    private String switchPosition = "";
    /**
     * Row index highlighted by startBlinking, or -1 when none; stopBlinking restores that row.
     */
    int currentBlinking = -1;

    Timer timerCanRemoval;
    Timer timerAutodispense;
    Timer timerCallCanRemove;

    /**
     * Sixteen zero-padded pulse counts indexed by cylinder slot, rebuilt by calculatePulses for
     * each run.
     */
    String[] pulses;
    Double[] colourantCodeQty ;
    String[] colourantCode ;



    /**
     * Copied from dispenseData.CanNumber at each start; nextCan compares cansDispensed against it.
     */
    int canNumber;
    /**
     * Reverse-mode command body built by calculatePulses: one block per cylinder in path order,
     * then "40", padded with zeros to 96 characters.
     */
    public String resultantPulses = "";


    /**
     * Cylinder numbers 1 to 16 in dispense order and the matching direction flags (0 or 1), both
     * written by shortestPathGenerator.
     */
    public int dispensedPath[];
    public int dispensedDirection[];

    /**
     * Binds the USB service: received serial bytes reach serialData through MyHandler, and
     * machineComm sends through the same service.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler==null){
                mHandler= new MyHandler(DispenseActivity.this);
            }
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With usbService null, the USB send sites skip sending, and the command timeout then
            // reports a communication error.
            usbService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispense);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        /*Toolbar for decorative*/
        if (product_Type == ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("Dispense Colorant (DECO)");
            }
        }
        /*Toolbar for solvent*/
        if (product_Type == ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("Dispense Colorant (SOL)");
            }
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();

        dispenseData = currentDispenseData;
        // Kept before initiateDisplay, which reads the SETUP_DETAILS agitator and auto-dispense
        // flags.
        getSetup(this);
        /*Dispensed colorant data are gathered and shown*/
        initiateDisplay();
        // true shows each colourant's full total before any run; automaticDispense later redraws
        // with the per-run quantities.
        showDispenseColorant(true);

        // The first column of the first row decides the link: 1 tries the network client, 0
        // selects USB, and any other value leaves wifi false.
        Cursor c = dbHelper.GetWIFI();
        c.moveToFirst();
        int isWifi = c.getInt(0);
        c.close();

        if (isWifi == 1) {
            if (!((PreferenceCommon.getInstance().getIPAddress()).equals("")) && !(PreferenceCommon.getInstance().getPort()).equals("")) {
                wifi = true;
                //check network setup
                networktask = new TCPclient(getApplicationContext(),
                        new TCPclient.OnEventListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // Network replies go through the same serialData parser as USB
                                // bytes.
                                serialData(result);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        },
                        new TCPclient.OnEventNetworkSetup<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                                // In network mode Start is enabled only once the connection
                                // callback reports success.
                                enableButton(btnStart, true);
                            }
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(getApplicationContext(), "Wifi Not Connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                networktask.execute();
            } else {
                // wifi stays false on this path, so onResume will start and bind the USB service
                // instead.
                Toast.makeText(getApplicationContext(), "Wifi not connected. Provide IPAddress and Port number", Toast.LENGTH_LONG).show();
            }
        } else if (isWifi == 0) {
            wifi = false;
        }
    }
    /**
     * Rebuilds the colourant rows inside asyncLayout. The flag picks which quantity each row
     * shows: true shows TotalToDispense and false shows QtyToDispense, formatted to at most two
     * decimals, so 2.5 shows "2.5" and 3.0 shows "3".
     */
    private void showDispenseColorant(boolean bolqualtymode) {
        DecimalFormat checkTwoDigit = new DecimalFormat("##.##");

        LinearLayout asyncLayout = findViewById(R.id.asyncLayout);
        asyncLayout.removeAllViews();

        int iColourantOrder[] = new int[dispenseData.ColourantCount];
        // In reverse mode with a computed path, slot j of iColourantOrder gets the colourant whose
        // cylinder is the j-th stop, so rows appear in dispense order and row index equals path
        // index for blinking.
        if (UseReverse && dispensedPath!=null && dispensedPath.length>0) {
            for (int i = 0; i < dispenseData.ColourantCount; i++) {
                for (int j = 0; j < dispensedPath.length; j++) {
                    if (dispenseData.ColourantCylinderID[i] == dispensedPath[j] ) {
                        iColourantOrder[j] = i;
                    }else if (dispenseData.ColourantCylinderID[i] == dispensedPath[j]+16) {
                        iColourantOrder[j] = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < dispenseData.ColourantCount; i++) {
                iColourantOrder[i] = i;
            }
        }

        // Reallocated on every call to the colourant count, replacing any earlier arrays;
        // startBlinking and resetBlinking index these.
        tvCylinderSLNo = new TextView[dispenseData.ColourantCount];
        editColorantCode = new TextView[dispenseData.ColourantCount];
        editColorantQty = new TextView[dispenseData.ColourantCount];
        txtColorantUnit = new TextView[dispenseData.ColourantCount];
        llDispenseData = new LinearLayout[dispenseData.ColourantCount];


        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            // j is the colourant index shown in row i.
            int j = iColourantOrder[i];

                llDispenseData[i]=  new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                llDispenseData[i].setLayoutParams(layoutParams);
                llDispenseData[i].setOrientation(LinearLayout.HORIZONTAL);

                tvCylinderSLNo[i] = new TextView(this);
                // The weights 0.5, 1 and 0.5 split the row width 1:2:1 between cylinder number,
                // code and quantity.
                LinearLayout.LayoutParams paramsCyl = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                tvCylinderSLNo[i].setLayoutParams(paramsCyl);
                paramsCyl.setMargins(0, 5, 0  ,  0);
                tvCylinderSLNo[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvCylinderSLNo[i].setGravity(Gravity.CENTER_VERTICAL);
                tvCylinderSLNo[i].setText(String.valueOf(dispenseData.ColourantCylinderID[j]));
                llDispenseData[i].addView(tvCylinderSLNo[i]);

                editColorantCode[i] = new TextView(this);
                LinearLayout.LayoutParams paramsColCode = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
                editColorantCode[i].setLayoutParams(paramsColCode);
                paramsColCode.setMargins(0, 5, 0, 0);
                editColorantCode[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                editColorantCode[i].setGravity(Gravity.CENTER_VERTICAL);
                editColorantCode[i].setText(dispenseData.ColourantCode[j]);
                llDispenseData[i].addView(editColorantCode[i]);

                editColorantQty[i] = new TextView(this);
                LinearLayout.LayoutParams paramsColQty = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                editColorantQty[i].setLayoutParams(paramsColQty);
                paramsColQty.setMargins(0, 5, 0 , 0);
                editColorantQty[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                editColorantQty[i].setGravity(Gravity.CENTER_VERTICAL);

            /*total quantity, or the quantity of the current run*/
                if (bolqualtymode)
                    editColorantQty[i].setText(String.valueOf(checkTwoDigit.format(dispenseData.TotalToDispense[j])));
                else
                    editColorantQty[i].setText(String.valueOf(checkTwoDigit.format(dispenseData.QtyToDispense[j])));

                llDispenseData[i].addView(editColorantQty[i]);
                // Each row is added in display order, so the first path stop appears at the top.
                asyncLayout.addView(llDispenseData[i]);

        }
    }
    /**
     * Orders the cylinders with pulses greater than zero by repeatedly moving to the nearest one
     * on a 16-position ring from the current position. It writes dispensedPath and
     * dispensedDirection, where 0 means moving to a lower number and 1 to a higher one. Example
     * from position 3 with cylinders 1, 5 and 14: 1 and 5 both lie 2 away and the earlier entry
     * wins, so 1 is chosen (direction 0); from 1 the distances are 4 to 5 and 3 to 14 (wrapping,
     * direction 0), so 14 is next; from 14, 5 is 7 away upward; the path is 1, 14, 5 with
     * directions 0, 0, 1.
     */
    private void shortestPathGenerator(String[] inputpulses, int iCurrentPostion){
        ArrayList<Integer> pusedCylinders = new ArrayList<>();
        // Reads the pulses field for each index; cylinder numbers are index + 1, so they run from
        // 1 to 16.
        for (int i =0; i < inputpulses.length; i++) {
            if(Integer.parseInt(pulses[i]) > 0) {
                pusedCylinders.add(i + 1);
            }
        }
        int iShortestDistance[] = new int[pusedCylinders.size()];
        int iShortestDirection[] = new int[pusedCylinders.size()];

        dispensedPath = new int[pusedCylinders.size()];
        dispensedDirection = new int[pusedCylinders.size()];
        int iTemp = 0;

        // k1 is the count of cylinders not yet placed; the live candidates are pusedc[0..k1-1].
        int k1=pusedCylinders.size();
        int pusedc[] = new int[pusedCylinders.size()];
        for (int i=0; i<k1; i++) {
            pusedc[i] = pusedCylinders.get(i);
        }
        while(k1 !=0) {
            // Find Shortest distance
            for (int j=0;j<k1;j++) {
                // From positions below 9, a cylinder more than 8 above is reached faster by
                // wrapping downward: distance 16 - target + current.
                if (iCurrentPostion<9) {
                    if (iCurrentPostion > pusedc[j]) {
                        iShortestDistance[j] = iCurrentPostion - pusedc[j];
                        iShortestDirection[j] = 0;
                    } else if (iCurrentPostion + 8 < pusedc[j] ) {
                        iShortestDistance[j] = 16 - pusedc[j] + iCurrentPostion;
                        iShortestDirection[j] = 0;
                    } else {
                        iShortestDistance[j] = pusedc[j] - iCurrentPostion;
                        iShortestDirection[j] = 1;
                    }
                } else {
                    // From positions 9 and up, a cylinder more than 8 below is reached faster by
                    // wrapping upward: distance target + 16 - current.
                    if (iCurrentPostion < pusedc[j]) {
                        iShortestDistance[j] = pusedc[j] - iCurrentPostion;
                        iShortestDirection[j] = 1;
                    } else if (iCurrentPostion - 8 > pusedc[j]) {
                        iShortestDistance[j] = pusedc[j] + 16 - iCurrentPostion;
                        iShortestDirection[j] = 1;
                    } else {
                        iShortestDistance[j] = iCurrentPostion - pusedc[j] ;
                        iShortestDirection[j] = 0;
                    }
                }
            }
            // Strict > keeps the earliest candidate on ties.
            int iActualCylno = 0;
            for (int j=1; j< k1; j++) {
                if (iShortestDistance[iActualCylno]> iShortestDistance[j])
                    iActualCylno = j;
            }
            dispensedPath[iTemp] = pusedc[iActualCylno];
            dispensedDirection[iTemp]= iShortestDirection[iActualCylno];
            iTemp++;
            // The chosen cylinder becomes the new start, and the last live candidate is moved into
            // its slot so the live range shrinks by one without shifting.
            iCurrentPostion = pusedc[iActualCylno];
            k1 = k1 - 1;
            pusedc[iActualCylno] = pusedc[k1];
        }
    }

    /**
     * Binds the views, fills the job header, sets button states and agitator choice, and wires
     * every button; it runs once from onCreate.
     */
    private void initiateDisplay(){

        /*Buttons initiation*/
        btnStart = findViewById(R.id.btnStart);
        btnContinue = findViewById(R.id.btnContinue);
        btnRestart = findViewById(R.id.btnStartFromInitial);
        btnEmergencyStop = findViewById(R.id.btnEmergencyStop);
        btnClose = findViewById(R.id.btnBack);
        btnfillColourants = findViewById(R.id.btnfillColourants);
        btnCancelDispense = findViewById(R.id.btnCancelDispense);
        txtStatusMsg = findViewById(R.id.textStatusMsg);

        txtShadeName = findViewById(R.id.dispShadeName);
        txtShadeCode = findViewById(R.id.dispShadeCode);

        txtBaseName = findViewById(R.id.dispBaseName);
        txtBaseCode = findViewById(R.id.dispBaseCode);

        txtCanSize = findViewById(R.id.dispCanSize);
        txtNoofcans=  findViewById(R.id.txtNoofcans);
        txtDispensedColourants=findViewById(R.id.txtDispensedColourants);

        layoutAgitator = findViewById(R.id.layoutAgitator);
        rdoAgitatorOff = findViewById(R.id.agitatorOff);
        rdoAgitatorOn = findViewById(R.id.agitatorOn);
        layoutDispenseButtons=findViewById(R.id.layoutDispenseButtons);
        layoutFillcolourbuttons=findViewById(R.id.layoutFillcolourbuttons);
        txtShadeName.setText(dispenseData.ShadeName);
        txtShadeCode.setText(dispenseData.ShadeCode);

        txtBaseName.setText(dispenseData.BaseName);
        txtBaseCode.setText(dispenseData.BaseCode);

        txtCanSize.setText(Integer.toString(dispenseData.CanSize));

        ///Initialize Textview for FeedBack messages
        txtFeedBack= findViewById(R.id.txtFeedBack);
        // The raw reply log view is shown only when DEBUGGING is on.
        if (dataLog) {
            if (DEBUGGING)
                txtFeedBack.setVisibility(View.VISIBLE);
            else
                txtFeedBack.setVisibility(View.GONE);
        }

        /*Collects customer name and telephone number*/
        strCustomerName = dispenseData.CustomerName;
        strPhoneNumber = dispenseData.CustomerPhone;


        // Disable the buttons
        enableButton(btnStart, false);
        // All dispense buttons start disabled. Start is enabled later by onResume for USB or by
        // the network connect callback.
        enableButton(btnContinue, false);
        enableButton(btnRestart, false);
        enableButton(btnEmergencyStop, false);

        // 1 selects agitator On by default, and any other value selects Off; the chosen radio
        // button decides the agitation time sent with each dispense command.
        if (SETUP_DETAILS.isDefaultAgitator()==1) {
            rdoAgitatorOff.setChecked(false);
            rdoAgitatorOn.setChecked(true);
        }else{
            rdoAgitatorOff.setChecked(true);
            rdoAgitatorOn.setChecked(false);
        }
        if (SETUP_DETAILS.isDisplayAgitator() == 0)
            layoutAgitator.setVisibility(View.GONE);

        // With auto-dispense off, the job waits for Start. With it on, the job starts by itself 5
        // seconds after the screen is built, and Start gets no click handler.
        if (SETUP_DETAILS.isUseAutoDispense() == 0){

            btnStart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Resets the per-run cylinder counter before a new job so blinking starts at
                    // row 0.
                    dispensedCylinderCount=0;
                    if (!underTesting) {
                        enableButton(btnContinue, false);
                        enableButton(btnRestart, false);
                        enableButton(btnEmergencyStop, true);
                        rdoAgitatorOff.setEnabled(false);
                        rdoAgitatorOn.setEnabled(false);
                        enableButton(btnClose, false);
                    }
                    doStartDispense();
                }
            });
        }else{
            // Posted to the main looper, so the delayed start runs on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispensedCylinderCount=0;
                    if (!underTesting) {
                        enableButton(btnStart, false);
                        enableButton(btnContinue, false);
                        enableButton(btnRestart, false);
                        enableButton(btnEmergencyStop, true);
                        rdoAgitatorOff.setEnabled(false);
                        rdoAgitatorOn.setEnabled(false);
                        enableButton(btnClose, false);
                    }
                    doStartDispense();
                }
            }, 5000);
        }
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears partial reply data and both buffers, restarts the overall timeout, then
                // asks the machine to resume from its last condition.
                canOver = "";
                canForceRemoval = "";
                maxTimerReset();
                doCommand(MachineComm.SCE_CMD_ProgramStartLastCondition);
                txtStatusMsg.setText("Resuming Dispense");
                if (dataLog) {
                    serialDatalog += "\n Machine Command : Resuming dispense \n";
                }

                if (!underTesting) {
                    enableButton(btnStart, false);
                    enableButton(btnContinue, false);
                    enableButton(btnRestart, false);
                    enableButton(btnEmergencyStop, true);
                    rdoAgitatorOff.setEnabled(false);
                    rdoAgitatorOn.setEnabled(false);
                    enableButton(btnClose, false);
                }
            }
        });
        btnRestart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the jump-to-initial command and returns the screen to idle. The current
                // can number is stepped back, though doStartDispense resets it to 1 on the next
                // Start anyway.
                canOver = "";
                canRemovalRequired = false;
                maxTimerReset();
                doCommand(MachineComm.SCE_CMD_JumpToInitialCondition);
                txtStatusMsg.setText("Dispense will Restart from Initial \r\nPress 'Start' to continue");
                if (dataLog)
                    serialDatalog += "\n Machine Command : Restart \n";
                manualSent = false;
                if (cansDispensed > 0) cansDispensed -= 1;
                dispensedCylinderCount = 0;
                enableButton(btnStart, true);
                enableButton(btnContinue, false);
                enableButton(btnRestart, false);
                enableButton(btnEmergencyStop, false);
                rdoAgitatorOff.setEnabled(true);
                rdoAgitatorOn.setEnabled(true);
                enableButton(btnClose, true);
            }
        });
        btnEmergencyStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                canOver = "";
                maxTimerReset();
                // Manual stop: Continue and Restart become the only ways forward, and the agitator
                // choice is unlocked.
                doCommand(MachineComm.SCE_CMD_EmergencyStop);
                if (dataLog) {
                    serialDatalog += "\n Machine Command : Emergency Stop \n";
                }
                enableButton(btnStart, false);
                enableButton(btnContinue, true);
                enableButton(btnRestart, true);
                enableButton(btnEmergencyStop, false);
                enableButton(btnClose, true);
                rdoAgitatorOff.setEnabled(true);
                rdoAgitatorOn.setEnabled(true);

                if (!underTesting) {
                    enableButton(btnClose, true);
                }
            }

        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A history row is written only if at least one can was started and nothing was
                // saved yet.
                if (!dataSaved && cansDispensed > 0) {
                    SaveDispenseData();
                }
                // All three timers are cancelled before finishing so no task fires on a closed
                // screen.
                if (timer != null) {
                    timer.cancel();
                }
                if (maxTimer != null) {
                    maxTimer.cancel();
                }
                if (timerCanRemoval != null) {
                    timerCanRemoval.cancel();
                }
                formKeepOpen = false;
                maxTimerStop();

                // The network client is stopped only when the stored wifi preference string is
                // exactly "true".
                if ((PreferenceCommon.getInstance().getWifiConnection()).equals("true")){
                    try {
                        if(networktask!=null){
                            networktask.stopClient();
                        }
                        if(DEBUGGING)
                            Toast.makeText(getApplicationContext(),"wifi closed",Toast.LENGTH_SHORT ).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                saveLog();
                finish();
            }
        });
        btnfillColourants.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the network link before leaving for the fill screen; onActivityResult
                // opens a new one on return.
                maxTimerStop();

                if ((PreferenceCommon.getInstance().getWifiConnection()).equals("true")) {
                    try {
                        if(networktask!=null){
                            networktask.stopClient();
                        }
                        if(DEBUGGING)
                            Toast.makeText(getApplicationContext(),"wifi closed",Toast.LENGTH_SHORT ).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dispensedCans="Dispensed ";
                Intent fillColourants = new Intent(DispenseActivity.this, FillColorantsActivity.class);
                fillColourants.putExtra("Callfromdispense", true);
                // Drops the trailing comma, so "3,7," becomes "3,7". This button is shown only
                // after checkCylinderQuantities returned -4, which also appended to Cylno, so
                // Cylno is not empty here.
                fillColourants.putExtra("SelectedCanistors", Cylno.substring(0,Cylno.length()-1));
                // Request code 400 is what onActivityResult waits for to resume the job.
                startActivityForResult(fillColourants, 400);
            }
        });
        btnCancelDispense.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same shutdown as Close, but without saving dispense history.
                if (timer != null) {
                    timer.cancel();
                }
                if (maxTimer != null) {
                    maxTimer.cancel();
                }
                if (timerCanRemoval != null) {
                    timerCanRemoval.cancel();
                }
                formKeepOpen = false;
                maxTimerStop();
                if ((PreferenceCommon.getInstance().getWifiConnection()).equals("true")){
                    try {
                        if(networktask!=null){
                            networktask.stopClient();
                        }
                        if(DEBUGGING)
                            Toast.makeText(getApplicationContext(),"wifi closed",Toast.LENGTH_SHORT ).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                saveLog();
                finish();
            }
        });

        //Initialise TextView for dispensed colourants data
        editColorantCode = new TextView[12];
        // showDispenseColorant, which onCreate calls right after this method, replaces these
        // fixed-size arrays with ones sized to the colourant count.
        editColorantQty = new TextView[12];
        txtColorantUnit = new TextView[12];
        tvCylinderSLNo = new TextView[12];
        llDispenseData= new LinearLayout[12];

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400) {

            Cursor c = dbHelper.GetWIFI();
            c.moveToFirst();
            int isWifi = c.getInt(0);
            c.close();

            if (isWifi == 1) {
                if (!((PreferenceCommon.getInstance().getIPAddress()).equals("")) && !(PreferenceCommon.getInstance().getPort()).equals("")) {
                    wifi = true;
                    networktask = new TCPclient(getApplicationContext(),
                            new TCPclient.OnEventListener<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    serialData(result);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            },
                           new TCPclient.OnEventNetworkSetup<String>() {
                               @Override
                               public void onSuccess(String result) {
                                   Toast.makeText(getApplicationContext(), "Wifi Connected", Toast.LENGTH_LONG).show();
                                   try {

                                       // Runs inside the connect callback, so no command is sent
                                       // before the new link is up; any exception here is ignored.
                                       if (UseReverse) {
                                           getCurrentPosition();
                                       } else {
                                           automaticDispense();
                                       }
                                   } catch (Exception e) {

                                   }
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
            } else if (isWifi == 0) {
                // The USB service is still bound from onResume, so the job resumes after a 100 ms
                // delay on the main thread.
                wifi = false;
                try  {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (UseReverse) {
                                getCurrentPosition();
                            } else {
                                automaticDispense();
                            }
                        }
                    }, 100);
                }catch (Exception ex){}
            }
        }
    }
    /**
     * Sends one command with a per-command timeout. The shared timer is replaced on every call;
     * serialData cancels it when the echo or reply arrives. If it fires while commOK is still
     * false, communicationError is shown and the overall timeout is stopped.
     */
    private void doCommand(final int commandCode) {
        timer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        maxTimerStop();

                        if (!commOK) {
                            System.out.println("Communication Error!");
                            txtStatusMsg.setText("Communication Error!");
                            if (dataLog) serialDatalog += "\n Communication Error \n";
                            communicationError();
                        }
                        commOK = true;
                    }
                });
            }
        };
        timer.schedule(t, MachineComm.COMMAND_TIMEOUT);
        // Set after scheduling: the timeout task checks this flag, and serialData sets it back to
        // true on a match.
        commOK = false;

        // For these commands any leftover expected echoes are dropped before queuing the new one,
        // unless the head is "02".
        if ((commandCode == MachineComm.SCE_CMD_ResetMachine || commandCode == MachineComm.SCE_CMD_CheckCanPresent || commandCode == MachineComm.SCE_CMD_TurnTableMotorOn || commandCode == MachineComm.SCE_CMD_RemoveCan || commandCode == MachineComm.SCE_CMD_ProgramStartLastCondition
                || commandCode == MachineComm.SCE_CMD_ProductType || commandCode == MachineComm.SCE_CMD_GetCylinderPosition || commandCode == MachineComm.SCE_CMD_JumpToInitialCondition) && echoData.size() > 0) {
            if (!echoData.get(0).equals("02"))
                echoData.clear();
        }
        // These commands echo their own code. It is queued as two digits (7 becomes "07") for
        // serialData to match. Commands 19 and 30 are not queued here.
        if (commandCode == MachineComm.SCE_CMD_Manual || commandCode == MachineComm.SCE_CMD_ResetMachine || commandCode == MachineComm.SCE_CMD_CheckCanPresent || commandCode == MachineComm.SCE_CMD_ProductType
                || commandCode == MachineComm.SCE_CMD_TurnTableMotorOn || commandCode == MachineComm.SCE_CMD_GetCylinderPosition || commandCode == MachineComm.SCE_CMD_ProgramStartLastCondition || commandCode == MachineComm.SCE_CMD_JumpToInitialCondition)
            echoData.add(String.format("%02d", commandCode));


        if(wifi){
            networktask.SendCommand(commandCode);
        }else {
            // If USB is not connected nothing is sent, so the timeout later reports a
            // communication error.
            if (usbService != null && usbService.IsConnected())
                machineComm.SendCommand(commandCode);
        }
    }
    /**
     * Entry point of a job: clears the link's receive buffer, resets per-can flags and quantities,
     * sends the switch check and starts the overall timeout. The rest of the chain is driven by
     * replies in serialData.
     */
    private void doStartDispense() {
        //Clear comport buffer
        if(!wifi)
            machineComm.ClearBuffer();
        else
            networktask.ClearBuffer();

        manualSent = false;

        canOver = "";
        canForceRemoval = "";
        canPresent = false;
        canNumber = dispenseData.CanNumber;
        // Counting starts at can 1; nextCan raises it after each finished can.
        cansDispensed = 1;
        resetDispenseQuantities();
        // The switch check is sent before the overall timeout starts; that timeout is stopped when
        // the reply arrives or the command timeout fires.
        checkSwitchSettings();
        maxTimerStart();
    }
    private void checkSwitchSettings() {
        // Cleared so a value from an earlier job cannot pass switchChecking.
        switchPosition = "";
        doCommand(MachineComm.SCE_CMD_ProductType);
        if (dataLog) serialDatalog += "\n Machine Command : Check switch settings \n";
    }
    private void getCurrentPosition() {
        canOver = "";
        canForceRemoval = "";
        // Reset to 0 until the "27" reply sets the new position.
        cylinderPosition = 0;
        doCommand(MachineComm.SCE_CMD_GetCylinderPosition);
        if (dataLog) serialDatalog += "\n Machine Command : Get current position \n";
    }
    /**
     * With can sensing, command 24 asks whether a can is in place, and replies "63" or "67"
     * continue in serialData. Without can sensing, the can is assumed present.
     */
    private void checkCanPresence() {
        if (useCanPresent) {
            canOver = "";
            canForceRemoval = "";
            canPresent = false;
            manualSent = true;
            doCommand(MachineComm.SCE_CMD_CheckCanPresent);
        } else {
            // Without can sensing, this goes straight to the step a "63" reply would lead to.
            canPresent = true;
            if (UseReverse) {
                getCurrentPosition();
            } else {
                automaticDispense();
            }
        }
    }
    /**
     * Overall timeout for a whole exchange. The previous timer object is not kept, so callers stop
     * the old one first, as maxTimerReset does. On expiry it cancels the command timer and offers
     * startHome.
     */
    private void maxTimerStart(){
        maxTimer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                h2.post(new Runnable() {
                    public void run() {
                        maxTimer.cancel();
                        timer.cancel();
                        System.out.println("Communication Error! No response received from machine");
                        txtStatusMsg.setText("Communication Error!");
                        startHome();
                    }
                });
            }
        };
        maxTimer.schedule(t, MachineComm.MAX_COMMAND_TIMEOUT);
    }

    private void maxTimerStop() {
        if (maxTimer != null)
            maxTimer.cancel();
    }

    /**
     * Restarts the overall timeout from zero.
     */
    private void maxTimerReset(){
        maxTimerStop();
        maxTimerStart();
    }

    /**
     * Clearing echoData keeps stale expected echoes from blocking reply handling on the next
     * start.
     */
    private void communicationError() {
        maxTimerStop();
        echoData.clear();
        AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
        icAdd.setTitle("Communication Error!");
        if(wifi){
            icAdd.setMessage("Check that the Machine is Switched ON and the Wifi is connected.");
        } else{
            icAdd.setMessage("Check that the Machine is Switched ON and the USB Cable is connected.");
        }
        if (dataLog) {
            serialDatalog += "\n Machine Command: Communication Error \n";
        }

        icAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int 	which) {
                // OK returns the buttons to the idle state so the user can start again.
                enableButton(btnStart, true);
                enableButton(btnContinue, false);
                enableButton(btnRestart, false);
                enableButton(btnEmergencyStop, false);
                enableButton(btnClose, true);
                rdoAgitatorOff.setEnabled(true);
                rdoAgitatorOn.setEnabled(true);
                txtStatusMsg.setText("");
            }
        });
        AlertDialog alert = icAdd.create();
        alert.show();
    }
    /**
     * Shown when the overall timeout expires. Yes sends the turntable motor command; No only
     * clears the status text. Exceptions from building or showing the dialog are ignored.
     */
    private void startHome() {
        try{
            AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
            icAdd.setTitle("Reset Machine?");
            icAdd.setMessage("Ensure that the machine is Switched ON.");
            icAdd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int 	which) {
                    maxTimerStop();
                    txtStatusMsg.setText("");
                    doCommand(MachineComm.SCE_CMD_TurnTableMotorOn);
                    formKeepOpen = false;
                }
            });
            icAdd.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int 	which) {
                    txtStatusMsg.setText("");
                }
            });
            AlertDialog alert = icAdd.create();
            alert.show();
        } catch(Exception ex) {}
    }
    /**
     * Non-cancelable prompt after a "67" reply; OK restarts the overall timeout and asks for the
     * can again.
     */
    private void waitForCan() {
        canPresent = false;
        txtStatusMsg.setText("No Can Present.\r\nPlace a Can and click 'OK'");

        AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
        icAdd.setTitle("Spectrum");
        icAdd.setMessage("No Can Present.\r\nPlace a Can and click 'OK'");
        icAdd.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manualSent = false;
                        maxTimerReset();
                        checkCanPresence();
                    }
                });

        AlertDialog alert = icAdd.create();
        alert.show();
    }
    /**
     * For a repeated dispense, the start is deferred 200 ms and posted to the main thread;
     * otherwise it runs at once.
     */
    private void startDispense() {
        if (dispenseData.RepeatedDispense) {
            timerAutodispense= new Timer();
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    h.post(new Runnable() {

                        public void run() {
                            automaticDispense();
                        }
                    });
                }
            };
            timerAutodispense.schedule(t, 200);
        }else {
            automaticDispense();
        }
    }
    /**
     * Maps the switch reply to a number: any "1" gives 1, else any "2" gives 2, else 0. For
     * example, "02" gives 2, which must equal product_Type for the job to go on to can checking
     * after 250 ms.
     */
    private void switchChecking() {
        int iSwichpostion = 0;
        if (switchPosition.contains("1"))
            iSwichpostion = 1;
        else if (switchPosition.contains("2"))
            iSwichpostion = 2;
        if (iSwichpostion == product_Type) {
            timerAutodispense = new Timer();
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    h.post(new Runnable() {

                        public void run() {
                            checkCanPresence();
                        }
                    });
                }
            };
            timerAutodispense.schedule(t, 250);
            return;

        } else {
            // On a mismatch only a dialog is shown; no further command is sent from here.
            alertCanRemovalBuilder = new AlertDialog.Builder(this);
            alertCanRemovalBuilder.setTitle("Spectrum");
            alertCanRemovalBuilder.setMessage("Switch is in the wrong position");
            alertCanRemovalBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertCanRemoval = alertCanRemovalBuilder.create();
            alertCanRemoval.setCancelable(false);
            alertCanRemoval.show();
        }
    }
    /**
     * Called on "56" after a run. checkColourantDispensed adds the run's quantities to
     * QtyDispensed and updates levels; if any colourant still has quantity left, the next run
     * starts after 1 second in the same can, without asking for removal.
     */
    private void waitCanRemove() {
        if (!checkColourantDispensed()) {
            timerAutodispense = new Timer();
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    h.post(new Runnable() {

                        public void run() {
                            automaticDispense();
                        }
                    });
                }
            };
            timerAutodispense.schedule(t, 1000);
            return;
        }
        txtStatusMsg.setText("Waiting for Can Removal");
        try {
            timerCanRemoval = new Timer();
            TimerTask t = new TimerTask() {
                @Override
                public void run() {

                    h.post(new Runnable() {

                        public void run() {
                            canRemoved();
                        }
                    });
                }
            };
            // If nobody confirms within 720000 ms (12 minutes), canRemoved runs as though the can
            // were taken.
            timerCanRemoval.schedule(t, 720000);
            alertCanRemovalBuilder = new AlertDialog.Builder(this);
            alertCanRemovalBuilder.setTitle("Spectrum");
            alertCanRemovalBuilder.setMessage("Waiting for can removal");
            alertCanRemovalBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    try {
                        if (timerCanRemoval != null) {
                            timerCanRemoval.cancel();
                        }
                        // OK cancels the 12-minute fallback and sends Remove Can; the reply "57"
                        // then reaches canRemoved through serialData.
                        doCommand(MachineComm.SCE_CMD_RemoveCan);
                        if (canNumber > 1 && cansDispensed < canNumber){
                            dispensedCans = "Dispensed ";
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage()+" "+e.getStackTrace(), Toast.LENGTH_LONG).show();

                    }
                }
            });
            alertCanRemoval = alertCanRemovalBuilder.create();
            alertCanRemoval.setCancelable(false);
            alertCanRemoval.show();
        } catch (IllegalStateException ngx) {
            System.out.println("Exception Occured: " + ngx);
        }

    }

    /**
     * Reached from the "57" reply or the 12-minute fallback; the dialog may still be open on the
     * fallback path, so it is dismissed here.
     */
    private void canRemoved() {
        if (timerCanRemoval != null) {
            timerCanRemoval.cancel();
        }
        txtStatusMsg.setText("Can Removed");
        if (alertCanRemoval != null && alertCanRemoval.isShowing())
            alertCanRemoval.dismiss();

        // Same completeness test as waitCanRemove: unfinished colourants are dispensed next with
        // canRemovalRequired cleared; otherwise the job moves on to the next can.
        if (!checkColourantDispensed()) {
            canRemovalRequired = false;
            automaticDispense();
        } else
            nextCan();
    }

    private void canForceRemoved() {
        // Handles a can taken out during dispensing: resets the receive buffer and the overall
        // timeout and stops the machine.
        canOver = "";
        maxTimerReset();
        txtStatusMsg.setText("Can removed while dispensing. \r\nPlease place a Can");
        echoData.clear();
        // The echo "19" is queued by hand, since doCommand does not queue it, so the stop's echo
        // is consumed before replies are handled.
        echoData.add(String.format("%02d", 19));
        doCommand(MachineComm.SCE_CMD_EmergencyStop);

        if (dataLog) {
            serialDatalog += "\n Machine Command : Can Removed/ Emergency Stop \n";
        }
        enableButton(btnStart, false);
        enableButton(btnContinue, true);
        enableButton(btnRestart, true);
        enableButton(btnEmergencyStop, false);
        rdoAgitatorOff.setEnabled(false);
        rdoAgitatorOn.setEnabled(false);
        enableButton(btnClose, true);
    }
    /**
     * Called from the "69" branch with dataDispensed holding the 8 characters after "69". Dropping
     * that length from canOver leaves only what followed; for example, canOver "7500001F" plus
     * more text keeps just the extra text. A "75" prefix is removed and the rest is shown as the
     * last colourant's progress.
     */
    private void hardwareEmergencyStop() {
        String currentProgress = "";
        canOver = canOver.substring(dataDispensed.length());
        maxTimerStop();
        if (dataDispensed.length() > 0) {
            if (dataDispensed.substring(0, 2).equals("75")) {
                dataDispensed = dataDispensed.substring(2);
                currentProgress = "\n" + displayDispensed();
            }
        }
        showAlert("EMERGENCY STOP!!!" + currentProgress + "\nClick OK to continue");

        if (dataLog) {
            serialDatalog += "\n Machine Command : Hardware Emergency Stop \n";
        }
        // Started again after the alert, so if no further reply comes the reset prompt appears.
        maxTimerStart();
        txtStatusMsg.setText("EMERGENCY STOP!!!");
        if (!underTesting) {
            enableButton(btnClose, true);
            enableButton(btnStart, false);
            enableButton(btnContinue, true);
            enableButton(btnRestart, true);
            enableButton(btnEmergencyStop, false);
            rdoAgitatorOff.setEnabled(false);
            rdoAgitatorOn.setEnabled(false);
        }
    }
    /**
     * Runs after a can has been removed. It resets per-run state and either dispenses leftovers,
     * finishes the job or prompts for the next can.
     */
    private void nextCan() {
        canOver = "";
        dataDispensed = "";
        canStarted = false;
        dispensedCylinderCount=0;
        maxTimerStop();
        // Leftover quantity means this can is not finished, so another run starts instead of
        // counting the can.
        if (!checkColourantDispensed()) {
            automaticDispense();
            return;
        }


        // The job ends once the current can number reaches canNumber, and history is saved if it
        // wasn't already.
        if (cansDispensed == canNumber) {
            showAlert("All cans have been dispensed");
            txtStatusMsg.setText(cansDispensed>1?"Total "+cansDispensed+ " cans have been dispensed": "Single can has been dispensed");
            txtNoofcans.setText(String. valueOf(cansDispensed));

            if (!dataSaved) {
                SaveDispenseData();
            }
            if (!underTesting) {
                enableButton(btnStart, false);
                enableButton(btnContinue, false);
                enableButton(btnRestart, false);
                enableButton(btnEmergencyStop, false);
                enableButton(btnClose, true);
                rdoAgitatorOff.setEnabled(false);
                rdoAgitatorOn.setEnabled(false);
            }
            canOver = "";
        } else if (cansDispensed < canNumber) {
            canOver = "";
            String alertMessage = "Can " + cansDispensed + " has been dispensed. \r\nPlace a New Can & Click 'Next' to start dispensing the next can";

            txtStatusMsg.setText("Dispensed Can: " + cansDispensed);
            txtNoofcans.setText(String. valueOf(cansDispensed));
            cansDispensed += 1;
            resetDispenseQuantities();
            AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
            icAdd.setTitle("Spectrum");
            icAdd.setMessage(alertMessage);
            icAdd.setCancelable(false);

            // Next starts a fresh overall timeout and asks for the can again, which leads back
            // into the dispense chain.
            icAdd.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    maxTimerStart();
                    checkCanPresence();
                }
            });
            // Cancel only returns the buttons to idle; cansDispensed and quantities keep their
            // current values.
            icAdd.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    enableButton(btnStart, true);
                    enableButton(btnContinue, false);
                    enableButton(btnRestart, false);
                    enableButton(btnEmergencyStop, false);
                    rdoAgitatorOff.setEnabled(true);
                    rdoAgitatorOn.setEnabled(true);
                    enableButton(btnClose, true);
                }
            });
            AlertDialog alert = icAdd.create();
            alert.show();
        }
    }
    /**
     * Sends one dispense run. checkCylinderQuantities decides what can be dispensed now. A result
     * of -3 means Remove Can was already sent, -4 shows the fill buttons and stops, and 0 shows
     * the dispense buttons and continues. Since -4 returns and 0 ends the loop, the loop body runs
     * once.
     */
    private void automaticDispense() {
        int retValue = -1;

        while (retValue == -1 || retValue == -4) {
            retValue = checkCylinderQuantities();
            if (retValue == -3) return;

            if (retValue == 0) {
                enableButton(btnStart, true);
                enableButton(btnContinue, false);
                enableButton(btnRestart, false);
                enableButton(btnEmergencyStop, true);
                rdoAgitatorOn.setEnabled(false);
                rdoAgitatorOff.setEnabled(false);
                enableButton(btnClose, false);
                //Start, continue ,restart button
                layoutFillcolourbuttons.setVisibility(View.GONE);
                layoutDispenseButtons.setVisibility(View.VISIBLE);
                //Fill colourants and cancel
                btnfillColourants.setVisibility(View.GONE);
                btnCancelDispense.setVisibility(View.GONE);
                enableButton(btnfillColourants, false);
                enableButton(btnCancelDispense, false);
            }
            else if (retValue==-4) {
                //Procedure for filling colourants
                enableButton(btnStart, false);
                enableButton(btnContinue, false);
                enableButton(btnRestart, false);
                enableButton(btnEmergencyStop, false);
                rdoAgitatorOn.setEnabled(false);
                rdoAgitatorOff.setEnabled(false);
                enableButton(btnClose, false);

                //Start, continue ,restart button
                layoutDispenseButtons.setVisibility(View.GONE);

                //Fill colourants and cancel
                layoutFillcolourbuttons.setVisibility(View.VISIBLE);
                btnfillColourants.setVisibility(View.VISIBLE);
                btnCancelDispense.setVisibility(View.VISIBLE);
                enableButton(btnfillColourants, true);
                enableButton(btnCancelDispense, true);
                return;
            }
        }
        manualSent = false;
        // Pulses and path are computed first, so the rows redrawn with this run's quantities
        // follow the new dispensedPath, and blinking is reset on the new rows.
        calculatePulses();
        showDispenseColorant(false); //Quantities of this run
        resetBlinking();

        //Sent start command
        timer = new Timer();
        // Same command timeout as doCommand, but it adds nothing to the log.
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    public void run() {
                        timer.cancel();
                        maxTimerStop();
                        if (!commOK) {
                            System.out.println("Communication Error!");
                            txtStatusMsg.setText("Communication Error!");
                            communicationError();
                        }
                        commOK = true;
                    }
                });
            }
        };
        timer.schedule(t, MachineComm.COMMAND_TIMEOUT);
        commOK = false;
        // Agitation time is sent only when the On radio is checked; otherwise 0 is sent.
        int timeTier= 0;
        if (rdoAgitatorOn.isChecked()){
            timeTier=SETUP_DETAILS.getAgitationTime();

        }
        canOver = "";
        dataDispensed = "";
        // The run is marked in progress: the can now holds colourant, "56" will be accepted, and a
        // slip must be reported again.
        canRemovalRequired = true;
        canStarted = true;
        // canSlipped and dispensedCylinderCount are cleared only here, after calculatePulses has
        // used them to skip cylinders already dispensed.
        canSlipped = false;
        dispensedCylinderCount = 0;
        // Only the echo "01" is expected, so replies are handled only after it arrives; "57" while
        // the last command was "01" counts as can removal.
        echoData.clear();
        echoData.add(String.format("%02d", 1));
        if (dataLog) {
            serialDatalog += "\n Machine Command : Automatic dispense \n";
            if (UseReverse)
                serialDatalog += resultantPulses;
        }
        // Reverse mode sends the path-ordered string plus the agitation time; otherwise the 16
        // slot values and the agitation time are sent as separate arguments.
        if(wifi) {
            if (UseReverse) {
                networktask.SendCommand(MachineComm.SCE_CMD_AutomaticDispense, resultantPulses + IntegerToSingleHex(timeTier));
            } else {
                networktask.SendCommand(MachineComm.SCE_CMD_AutomaticDispense, pulses[0], pulses[1], pulses[2], pulses[3], pulses[4], pulses[5], pulses[6], pulses[7], pulses[8]                  , pulses[9], pulses[10], pulses[11], pulses[12], pulses[13], pulses[14], pulses[15], String.valueOf(timeTier));
            }
        }else {
            if (usbService != null && usbService.IsConnected()) {
                if (UseReverse) {
                    machineComm.SendCommand(MachineComm.SCE_CMD_AutomaticDispense, resultantPulses + IntegerToSingleHex(timeTier));
                } else {
                    machineComm.SendCommand(MachineComm.SCE_CMD_AutomaticDispense, pulses[0], pulses[1], pulses[2], pulses[3], pulses[4], pulses[5], pulses[6], pulses[7], pulses[8]                  , pulses[9], pulses[10], pulses[11], pulses[12], pulses[13], pulses[14], pulses[15], String.valueOf(timeTier));
                }
            }
        }

        txtStatusMsg.setText("Dispensing Can Number "+Integer.toString(cansDispensed));
        if(!underTesting){
            enableButton(btnStart,false);
            enableButton(btnContinue,false);
            enableButton(btnRestart,false);
            enableButton(btnEmergencyStop,true);
            rdoAgitatorOff.setEnabled(false);
            rdoAgitatorOn.setEnabled(false);
        }
    }
    /**
     * Splits the colourant codes by whether their cylinder is among the first
     * dispensedCylinderCount path stops. OK starts a new run; canSlipped is still set then, so
     * calculatePulses gives zero pulses to those cylinders.
     */
    private void doCanSlipped() {
        String strDispensed = "";
        String strRemaining = "";
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            boolean bolDispensed = false;
            for (int j = 0; j < dispensedCylinderCount; j++) {
                if (dispenseData.ColourantCylinderID[i] == dispensedPath[j]
                        || dispenseData.ColourantCylinderID[i] == dispensedPath[j] + 16) {
                    bolDispensed = true;
                }
            }
            if (bolDispensed)
                strDispensed += dispenseData.ColourantCode[i] + ",";
            else
                strRemaining += dispenseData.ColourantCode[i] + ",";
        }
        String strAlertMessage = "Colourant dispensing was interrupted\r\n";
        // Each list ends with a comma when not empty; the comma is cut before display.
        if(strDispensed.endsWith(","))
            strAlertMessage += "Dispensed: " + strDispensed.substring(0, strDispensed.length() - 1) + "\r\n";
        if (strRemaining.endsWith(","))
            strAlertMessage += "Remaining: " + strRemaining.substring(0, strRemaining.length() - 1) + "\r\n";
        strAlertMessage += "Click OK to dispense the remaining colourants";
        AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
        icAdd.setTitle("Dispensing Issue");
        icAdd.setMessage(strAlertMessage);
        icAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (UseReverse) {
                    getCurrentPosition();
                } else {
                    automaticDispense();
                }
            }
        });
        AlertDialog alert = icAdd.create();
        //Show it
        alert.show();
    }
    /**
     * Trims leading characters from the stop report until it starts at "75", then decodes the
     * pulses after it. For example, "81175…" drops three characters and "831975…" drops four.
     * "174…" is cut to "74…", and the second chain then finds the next "75". If the report does
     * not start with "75" after this, the alert shows no progress line.
     */
    private void displayRemainingColourant() {

        String strInfo = "";

        if (dataDispensed.length() > 0) {

            if (dataDispensed.startsWith("19")) {
                dataDispensed = dataDispensed.substring(2);
            } else
            if (dataDispensed.startsWith("174")) {
                dataDispensed=dataDispensed.substring(1);
            }
            if (dataDispensed.startsWith("175")||dataDispensed.startsWith("775")) {
                dataDispensed=dataDispensed.substring(1);
            } else
            if (dataDispensed.startsWith("81174" ))  {
                dataDispensed = dataDispensed.substring(3);
            }else
            if (dataDispensed.startsWith("81175")) {
                dataDispensed = dataDispensed.substring(3);
            }else
            if (dataDispensed.startsWith("82174"))  {
                dataDispensed = dataDispensed.substring(3);

            } else
            if (dataDispensed.startsWith("82175" ))  {
                dataDispensed = dataDispensed.substring(3);
            }else
            if (dataDispensed.startsWith("831975" ))  {
                dataDispensed = dataDispensed.substring(4);
            }else
            if (dataDispensed.startsWith("811975" ))  {
                dataDispensed = dataDispensed.substring(4);
            }else
            {
                // Fallback: skip to the first "75" after position 0.
                int temp = dataDispensed.indexOf("75");
                if(temp >0){
                    dataDispensed = dataDispensed.substring(temp);
                }
            }

            if (dataDispensed.substring(0, 2).equals("75")) {

                dataDispensed = dataDispensed.substring(2);
                strInfo = "\n" + displayDispensed();
            }
        }
        // The alert is shown whether or not progress could be decoded.
        showAlert("EMERGENCY STOP!!!" + strInfo + "\nClick OK to continue");
    }
    /**
     * Decodes the remaining string as a hex pulse count and converts it to a quantity for the
     * cylinder being dispensed (dispensedPath[dispensedCylinderCount]). For example, 500 pulses
     * with calibration factor 50 gives 10 dispensed; with a total of 30 and 12 already dispensed,
     * 8 remains.
     */
    private String displayDispensed() {
        String colourantCode = "";

        DecimalFormat twoDForm = new DecimalFormat("#.##");
        // The characters ':' to '?' follow '9' in ASCII and are mapped to a to f, so "1:" becomes
        // "1a" and parses as 26.
        dataDispensed = dataDispensed.replace(":", "a");
        dataDispensed = dataDispensed.replace(";", "b");
        dataDispensed = dataDispensed.replace("<", "c");
        dataDispensed = dataDispensed.replace("=", "d");
        dataDispensed = dataDispensed.replace(">", "e");
        dataDispensed = dataDispensed.replace("?", "f");

        // The whole remaining string is parsed as one hex number, so any extra characters change
        // the result.
        double intDispenseData = Integer.parseInt(dataDispensed, 16);
        dataDispensed = "";

        if (dataLog) {
            Common.SaveDataLog("DataDispensed: " + dataDispensed + " Pulses: " + intDispenseData + " DispenseCyilnderCount: " + dispensedCylinderCount + " DispensePath: " + dispensedPath.length , "EMGSTOP");
        }
        double toDspensed = 0;
        double dispensed = 0;

        // When every path stop has finished, no cylinder is current and the message shows empty
        // code and zero amounts.
        if (dispensedCylinderCount < dispensedPath.length) {
            int iCurCyl = dispensedPath[dispensedCylinderCount];
            for (int i = 0 ; i < dispenseData.ColourantCylinderID.length; i++) {
                if (dispenseData.ColourantCylinderID[i] == iCurCyl || dispenseData.ColourantCylinderID[i] == iCurCyl + 16){
                    Cursor c = DatabaseHelper.getInstance(this).GetCalibrationFactor(dispenseData.ColourantQty[i], dispenseData.ColourantCode[i]);
                    double calFactor = 0;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        calFactor = c.getDouble(0);
                    }
                    c.close();
                    // Without a positive calibration factor both amounts are shown as 0 rather
                    // than dividing.
                    if (calFactor > 0) {
                        dispensed = intDispenseData / calFactor;
                        toDspensed = dispenseData.TotalToDispense[i] - dispenseData.QtyDispensed[i] - dispensed;
                    } else {
                        dispensed = 0;
                        toDspensed = 0;
                    }
                    colourantCode = dispenseData.ColourantCode[i];
                    break;
                }
            }
        }

        String strRemaining = "Last Colourant: "+ colourantCode +" - Dispensed "+ twoDForm.format(dispensed) +" , Remaining "+ twoDForm.format(toDspensed);

        return strRemaining;
    }

    /**
     * Parses every received chunk from either link. It filters the text and appends it to canOver,
     * then removes queued echoes from the front. Only when echoData is empty does it handle
     * two-character reply codes in a loop, so one chunk can carry several codes. An unknown or
     * incomplete code stops the loop and waits for more data.
     */
    public void serialData(String result) {

        String currentCommandData = "";
        // The last command sent is read from the active link's static field; several branches only
        // act when it matches.
        if (wifi){
            currentCommandData = TCPclient.currentCommandData; }
        else {
            currentCommandData = MachineComm.currentCommandData;
        }

        if (dataLog) {
            serialDatalog += result + "~";
            txtFeedBack.setText(serialDatalog);
        }

        // Keeps letters, digits and the six characters ':' to '?', which are used as hex digits in
        // some replies.
        result = result.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        canForceRemoval += result;
        canOver += result;

        // Fewer than two characters cannot hold a code, so processing waits for the next chunk.
        if (canOver.length() >= 2) {
            if (echoData.size() == 0) {
                //do nothing
            } else {
                while (echoData.size() > 0 && canOver.length() >= 2) {
                    // A buffer of exactly "8319" or "8519" after command "19" is reduced to "19"
                    // so the queued echo matches.
                    if ((canOver.equals("8319") || canOver.equals("8519")) && currentCommandData.equals("19")) canOver = "19";
                    // A "357" reply to command "30" becomes "3057", so the dispatch below can take
                    // the "30" echo and then "57".
                    if (canOver.equals("357") && currentCommandData.equals("30"))
                        canOver = "3057";
                    // Echoes must match in queue order; a mismatch leaves the rest queued and the
                    // buffer untouched.
                    if (echoData.get(0).equals(canOver.substring(0, 2))) {
                        echoData.remove(0);
                        canOver = canOver.substring(2);
                        commOK = true;
                        timer.cancel();
                    } else {
                        break;
                    }
                }
            }
        }
            while(canOver.length() >=2 && echoData.size() == 0){
                    String strData = canOver.substring(0, 2);
                    // A switch reply of "01" or "02" to command "26" is stored and checked by
                    // switchChecking.
                    if (currentCommandData.equals("26") && (strData.equals("01") || strData.equals("02"))) {
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();
                        switchPosition = strData;
                        switchChecking();
                    } else if (currentCommandData.equals("27")) {
                        canOver = "";
                        canForceRemoval = "";
                        strData = strData.replace(":", "A");
                        strData = strData.replace(";", "B");
                        strData = strData.replace("<", "C");
                        strData = strData.replace("=", "D");
                        strData = strData.replace(">", "E");
                        strData = strData.replace("?", "F");

                        int intTempPosition = Integer.parseInt(strData, 16);
                        cylinderPosition = intTempPosition + 1;
                        startDispense();
                    } else if (strData.equals("56")) {
                        canOver = "";
                        canForceRemoval = "";

                        if (canStarted) {
                            canOver = "";
                            canStarted = false;
                            commOK = true;
                            timer.cancel();
                            if (canSlipped)
                                doCanSlipped();
                            else if (useCanRemoval)
                                waitCanRemove();
                            else {
                                nextCan();
                                Toast.makeText(this, "Next Can", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else if (strData.equals("63")) //In Position
                    {
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();
                        canPresent = true;
                        txtStatusMsg.setText("Starting Dispense");
                        // With a can in place, reverse mode first gets the position so the path
                        // starts from the real cylinder.
                        if (UseReverse) {
                            getCurrentPosition();
                        } else {
                            startDispense();
                        }
                    } else if (strData.equals("67")) //No Can
                    {
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();
                        canPresent = false;
                        waitForCan();
                        Toast.makeText(this, "Wait For Can", Toast.LENGTH_LONG).show();

                    } else if (strData.equals("43")) //Can Slipped
                    {
                        // Only records the slip; the reaction waits until "56" ends the run.
                        canForceRemoval = "";
                        canOver = "";
                        canSlipped = true;
                    } else if (strData.equals("30") && currentCommandData.equals("30")) {
                        // The echo "30" is removed here, since it is not queued in echoData,
                        // leaving any following "57" for the next pass.
                        canOver = canOver.substring(2);
                        commOK = true;
                        timer.cancel();

                    } else if (currentCommandData.equals("30") && (strData.equals("57") || strData.equals("35") && canOver.startsWith("357"))) {
                        // The && binds tighter than ||, so this matches "57", or "35" when the
                        // buffer starts with "357".
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();
                        canPresent = false;
                        canRemoved();
                        Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
                    } else if (currentCommandData.equals("01") && strData.equals("57")) {
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();
                        canPresent = false;
                        canRemoved();
                        Toast.makeText(this, "Can Removed", Toast.LENGTH_LONG).show();
                    } else if (strData.equals("85")) {
                        // Only informs the user; the code is removed and parsing continues.
                        Toast.makeText(this, " Reached home position ", Toast.LENGTH_SHORT).show();
                        canOver = canOver.substring(2);

                    } else if (strData.equals("81")) {
                        // A cylinder has started: its row in path order is highlighted.
                        canOver = canOver.substring(2);
                        if (dispenseData.ColourantCount >= 0)
                            startBlinking();
                    } else if (strData.equals("82")) {
                        // Consumed with no further action.
                        canOver = canOver.substring(2);
                    } else if (strData.equals("83")) {
                        // A cylinder has finished: the path index moves to the next stop and the
                        // highlighted row is restored.
                        canOver = canOver.substring(2);
                        dispensedCylinderCount++;
                        if (dispenseData.ColourantCount > 0)
                            stopBlinking();
                    } else if ((strData.equals("99") && !currentCommandData.equals("19"))|| strData.equals("44")) {
                        // "99" (unless the last command is "19") or "44" means the can was taken
                        // during dispensing; for "44" after command "19", only the buffers are
                        // cleared.
                        dataDispensed = "";
                        canOver = "";
                        canForceRemoval = "";
                        commOK = true;
                        timer.cancel();


                        if (!currentCommandData.equals("19")) {
                            commOK = true;
                            timer.cancel();
                            canPresent = false;
                            canForceRemoved();
                            Toast.makeText(this, "Can Forcibly Removed", Toast.LENGTH_LONG).show();
                        }
                    } else if (strData.equals("69")) {
                        // The report needs the two code characters plus 8 more; shorter buffers
                        // wait for the next chunk.
                        if (canOver.length() >= 10) {
                            canOver = canOver.substring(2);
                            commOK = true;
                            timer.cancel();
                            if (!currentCommandData.equals("19")) {
                                // These eight characters hold the "75" marker and the pulse count
                                // that hardwareEmergencyStop reads; what follows is read next.
                                dataDispensed = canOver.substring(0, 8);
                                canPresent = false;
                                hardwareEmergencyStop();
                                Toast.makeText(this, "Hardware Emergency Stop", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            break;
                        }
                    } else if (strData.equals("74") ||
                            strData.equals("75") ||
                            ((strData.equals("17") || strData.equals("19")) && currentCommandData.equals("19"))) {
                        // Each stop report needs a minimum length before it is handled: 10
                        // characters for "19", 9 for "17", 8 for "74" or "75". The whole buffer is
                        // then handed to displayRemainingColourant.
                        if ((strData.equals("19") && canOver.length() >= 10) ||
                                (strData.equals("17") && canOver.length() >= 9) ||
                                ((strData.equals("74") || strData.equals("75")) && canOver.length() >= 8)) {
                            commOK = true;
                            timer.cancel();
                            dataDispensed = canOver;
                            canForceRemoval = "";
                            canOver = "";
                            displayRemainingColourant();
                            Toast.makeText(this, "Emergency Stop", Toast.LENGTH_LONG).show();
                        } else {
                            break;
                        }
                    } else if (strData.equals("36") && currentCommandData.equals("36")) {
                        // Clears the buffer and can flag for this reply before calling
                        // abortDispense.
                        canOver = "";
                        canPresent = false;
                        abortDispense();
                    } else
                        break;
                }
    }

    private void abortDispense() {
    }
    /**
     * Non-cancelable one-button message; OK only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
        icAdd.setTitle("Spectrum");
        icAdd.setMessage(message);
        icAdd.setCancelable(false);
        icAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = icAdd.create();

        //Show it
        alert.show();
    }
    private int showFillCansAlert(String message) {

        answer = 0;
        // set message, title, and icon
        AlertDialog.Builder icAdd = new AlertDialog.Builder(this);
        icAdd.setTitle("Spectrum");
        icAdd.setMessage(message);

        icAdd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                answer = -1;

            }
        });

        icAdd.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                answer = -2;

            }
        });

        AlertDialog alert = icAdd.create();

        //Show it
        alert.show();
        while (answer == 0) {
            //waiting
        }
        return answer;

    }


    /**
     * Writes one history row for the job. Customer and key fields are stored empty and the unit ID
     * is 1. The colourant arrays need at least 16 entries. dataSaved becomes true only when the
     * database reports success, so a failed save can be retried on Close.
     */
    private void SaveDispenseData() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        History history = new History();

        history.setShadeID(dispenseData.ShadeID);
        history.setCustomShadeID(dispenseData.CustomShadeID);

        history.setCanSizeID(dispenseData.CanSizeID);
        history.setCanUnitID(dispenseData.CanUnitID);
        history.setCanNumber(String.valueOf(dispenseData.CanNumber));

        history.setProduct(dispenseData.Product);
        history.setSubProduct(dispenseData.SubProduct);

        history.setShade(dispenseData.ShadeName);
        history.setShadeCode(dispenseData.ShadeCode);

        history.setCustomerName("");
        history.setCustomerPhoneNo("");
        history.setKey1("");
        history.setKey2("");

        history.setCanSize(dispenseData.CanSize);
        history.setBaseID(dispenseData.BaseID);
        history.setFormulation(dispenseData.Formulation);
        history.setUnitID(1);
        history.setShadeedit(dispenseData.ShadeEdit);

        history.setColourant1Code(dispenseData.ColourantCode[0]);
        history.setColourant2Code(dispenseData.ColourantCode[1]);
        history.setColourant3Code(dispenseData.ColourantCode[2]);
        history.setColourant4Code(dispenseData.ColourantCode[3]);
        history.setColourant5Code(dispenseData.ColourantCode[4]);
        history.setColourant6Code(dispenseData.ColourantCode[5]);
        history.setColourant7Code(dispenseData.ColourantCode[6]);
        history.setColourant8Code(dispenseData.ColourantCode[7]);
        history.setColourant9Code(dispenseData.ColourantCode[8]);
        history.setColourant10Code(dispenseData.ColourantCode[9]);
        history.setColourant11Code(dispenseData.ColourantCode[10]);
        history.setColourant12Code(dispenseData.ColourantCode[11]);
        history.setColourant13Code(dispenseData.ColourantCode[12]);
        history.setColourant14Code(dispenseData.ColourantCode[13]);
        history.setColourant15Code(dispenseData.ColourantCode[14]);
        history.setColourant16Code(dispenseData.ColourantCode[15]);

        history.setColourant1Qty(dispenseData.ColourantQty[0]);
        history.setColourant2Qty(dispenseData.ColourantQty[1]);
        history.setColourant3Qty(dispenseData.ColourantQty[2]);
        history.setColourant4Qty(dispenseData.ColourantQty[3]);
        history.setColourant5Qty(dispenseData.ColourantQty[4]);
        history.setColourant6Qty(dispenseData.ColourantQty[5]);
        history.setColourant7Qty(dispenseData.ColourantQty[6]);
        history.setColourant8Qty(dispenseData.ColourantQty[7]);
        history.setColourant9Qty(dispenseData.ColourantQty[8]);
        history.setColourant10Qty(dispenseData.ColourantQty[9]);
        history.setColourant11Qty(dispenseData.ColourantQty[10]);
        history.setColourant12Qty(dispenseData.ColourantQty[11]);
        history.setColourant13Qty(dispenseData.ColourantQty[12]);
        history.setColourant14Qty(dispenseData.ColourantQty[13]);
        history.setColourant15Qty(dispenseData.ColourantQty[14]);
        history.setColourant16Qty(dispenseData.ColourantQty[15]);

        // Each save gets a new random identifier.
        history.setCommunicationGUID(UUID.randomUUID().toString());
        history.setProductType(PreferenceCommon.getInstance().getProduct_type());

        if (dbHelper.SaveDispenseHistory(history)) {
            dataSaved = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
        }
        if (maxTimer != null) {
            maxTimer.cancel();
        }
        maxTimerStop();

        if ((PreferenceCommon.getInstance().getWifiConnection()).equals("true")){
            try {
                if(networktask!=null){
                    networktask.stopClient();
                }
                if(DEBUGGING)
                    Toast.makeText(getApplicationContext(),"wifi closed",Toast.LENGTH_SHORT ).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        saveLog();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
    }

    /**
     * Linear search for the first index holding iItem; for example, 7 in {3, 7, 9} gives 1, and
     * any value not found gives 15.
     */
    private int positionOfArray(int[] iarray, int iItem) {
        for (int i = 0; i < iarray.length; i++) {

            if (iItem==iarray[i]){
                return  i;
            }

        }
        return 15;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        maxTimerStop();

        if ((PreferenceCommon.getInstance().getWifiConnection()).equals("true")){
            try {
                if(networktask!=null){
                    networktask.stopClient();
                }
                if(DEBUGGING)
                    Toast.makeText(getApplicationContext(),"wifi closed",Toast.LENGTH_SHORT ).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        saveLog();
        finish();
        return true;
    }
    /**
     * Zeroes per-can progress for every colourant; totals are untouched, so the next can dispenses
     * them again.
     */
    private void resetDispenseQuantities() {
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            dispenseData.QtyToDispense[i] = 0;
            dispenseData.QtyDispensed[i] = 0;
        }
    }
    private void updateColourantLevels()
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            // QtyToDispense is one can's run, so it comes off the stock once.
            dbHelper.UpdateCurrentlevel(dispenseData.ColourantCode[i], dispenseData.QtyToDispense[i], 1);
        }
    }
    /**
     * Ends a run: quantities are adjusted against stock first, then each run quantity is added to
     * QtyDispensed and zeroed. For example, with total 10, earlier 4 and this run 6, dispensed
     * becomes 10 and that colourant is complete.
     */
    private boolean checkColourantDispensed() {
        // Must run before the loop below zeroes QtyToDispense, since it uses those per-run
        // quantities.
        updateColourantLevels();
        boolean completed = true;
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            dispenseData.QtyDispensed[i] += dispenseData.QtyToDispense[i];
            dispenseData.QtyToDispense[i] = 0;

            if (dispenseData.TotalToDispense[i] - dispenseData.QtyDispensed[i] > 0) {
                completed = false;
            }
        }
        // An unfinished can keeps needing removal handling on the next shortage.
        canRemovalRequired = !completed;
        return completed;
    }
    /**
     * Sets each colourant's run quantity to what stock allows. Returns 0 when every remaining
     * colourant has stock. If any is empty, it returns -3 after sending Remove Can when the can
     * holds a partial job, otherwise -4 to offer the fill screen.
     */
    private int checkCylinderQuantities() {
        int returnValue = 0;
        String strNoCylinders = "";

        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            double qty = dispenseData.TotalToDispense[i] - dispenseData.QtyDispensed[i];
            if (qty > 0) {
                // For example, remaining 6 with level 8 and minimum 5 gives 3 now; the other 3 is
                // left for a later run.
                double qtyToDispense = CanDispense(dispenseData.ColourantCylinderID[i], qty);
                if (qtyToDispense <= 0) {
                    // Rounded for display only; the exact remainder stays in the totals.
                    strNoCylinders += "\n" + dispenseData.ColourantCode[i] + ": " +  Math.round(qty);
                    dispenseData.QtyToDispense[i] = 0;
                    Cylno += dispenseData.ColourantCylinderID[i]+",";
                    System.out.print(Cylno);

                } else
                    dispenseData.QtyToDispense[i] = qtyToDispense;
            }
        }
        if (!strNoCylinders.equals("")) {

            // A partly dispensed can is sent for removal first, with its own command timeout.
            if (canRemovalRequired) {
                timer = new Timer();
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {

                        h.post(new Runnable() {
                            public void run() {
                                timer.cancel();
                                maxTimerStop();

                                // if sending the remove can command failed
                                if (!commOK) {
                                    System.out.println("Communication Error!");
                                    txtStatusMsg.setText("Communication Error!");
                                    communicationError();
                                }

                                commOK = true;
                            }
                        });
                    }
                };
                timer.schedule(t, MachineComm.COMMAND_TIMEOUT);

                commOK = false;

                if(wifi){
                    if (dataLog) {
                        serialDatalog += "\n Machine Command : Remove Can \n";
                    }
                    machineComm.SendCommand(MachineComm.SCE_CMD_RemoveCan);
                    networktask.SendCommand(MachineComm.SCE_CMD_RemoveCan);
                }else {
                    if (usbService != null && usbService.IsConnected()) {
                        if (dataLog) {
                            serialDatalog += "\n Machine Command : Remove Can \n";
                        }
                        machineComm.SendCommand(MachineComm.SCE_CMD_RemoveCan);
                    }
                }
                // -3 tells automaticDispense that a command is already out and it should stop.
                returnValue = -3;
            } else
                returnValue = -4;
        }
        return returnValue;

    }
    /**
     * Usable stock is the current level minus the cylinder's minimum level. Zero or less blocks
     * dispensing; otherwise the request is capped. For example, level 20 and minimum 5 allow up to
     * 15.
     */
    public double CanDispense(int iCylinderNo, double qtyToDispense) {
        //If cylinder has < min for one shot then value is 0
        Cursor c = DatabaseHelper.getInstance(this).GetCurrentlevel(iCylinderNo);
        c.moveToFirst();
        double availableLevel = c.getDouble(0) - fetchMaxMinLevel(iCylinderNo);

        if (availableLevel <= 0) {
            qtyToDispense = 0;
        } else if (availableLevel < qtyToDispense) {
            qtyToDispense = availableLevel;
        }
        return qtyToDispense;
    }
    /**
     * Reads column 1 of the first row as the minimum level, or 0 when the cylinder has no row.
     */
    private double fetchMaxMinLevel(int cylinderNumber) {
        Double maxMinlevel = 0D;

        Cursor c = DatabaseHelper.getInstance(this).GetMaxMinlevel(cylinderNumber);
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxMinlevel = c.getDouble(1);
        }
        c.close();
        return maxMinlevel;
    }
    /**
     * Converts each run quantity to pulses with its calibration factor, then orders the cylinders
     * by shortestPathGenerator and builds the reverse-mode string. Colourants without a
     * calibration row keep "0".
     */
    public void calculatePulses() {
        pulses = new String[16];
        for (int j = 0; j < pulses.length; j++)
            pulses[j] = "0";
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            double qty = dispenseData.QtyToDispense[i];
            Cursor c = DatabaseHelper.getInstance(this).GetCalibrationFactor(qty, dispenseData.ColourantCode[i]);
            if (c.getCount() > 0) {
                c.moveToFirst();
                double calFactor = c.getDouble(0);
                // Pulses are rounded: 2.5 times a factor of 100.2 is 250.5, which becomes 251.
                int intPulses = (int) Math.round(qty * calFactor);
                // After a slip, cylinders among the first dispensedCylinderCount stops of the
                // previous path get zero; dispensedPath is replaced only after this loop.
                if (canSlipped) {
                    for (int j = 0; j < dispensedCylinderCount; j++) {
                        if (dispenseData.ColourantCylinderID[i] == dispensedPath[j]
                                || dispenseData.ColourantCylinderID[i] == dispensedPath[j] + 16) {
                            intPulses = 0;
                        }
                    }
                }
                // Slot is cylinder ID minus 1, or minus 17 for decorative product, so decorative
                // IDs 17 to 32 fill slots 0 to 15.
                int iPulseIndex = dispenseData.ColourantCylinderID[i]-1;
                if (product_Type == Common.ProductTypeDecorative)
                    iPulseIndex = dispenseData.ColourantCylinderID[i]-17;

                // Six-digit zero padding: 251 becomes "000251".
                pulses[iPulseIndex] = String.valueOf(String.format("%06d", intPulses));
                System.out.print(pulses[iPulseIndex]);
            }
        }

        shortestPathGenerator(pulses, cylinderPosition);
        String builder = "";
        for (int i=0;i<dispensedPath.length;i++) {
            // Build Reverse command
            int cylIndex = dispensedPath[i]-1;
            // Each stop adds its direction digit, its slot index and its pulse count, both in hex,
            // in path order.
            builder +=  String.valueOf(dispensedDirection[i]) + IntegerToHexNoPadding(cylIndex);
            builder += IntegerToHex(Integer.parseInt(pulses[cylIndex]));
        }
        builder += "40";
        // Pads to 96 characters; a longer builder is left as is because the loop does not run.
        int controlStringPadSize = 96 - builder.length();
        for (int i=0;i<controlStringPadSize;i++) {
            builder += "0";
        }
        resultantPulses = builder;
        int s = resultantPulses.length();
        System.out.print(s);
        System.out.print(resultantPulses);


    }
    /**
     * Writes the accumulated reply and command log under the "Dispense" tag.
     */
    public void saveLog() {
        Common.SaveDataLog(serialDatalog, "Dispense");
    }
    /**
     * Highlights the row of the cylinder now dispensing; once the counter passes the path length,
     * nothing is highlighted.
     */
    public void startBlinking(){

        txtDispensedColourants.setVisibility(View.VISIBLE);

        currentBlinking =-1;
        if (dispensedCylinderCount < dispensedPath.length) {
            currentBlinking=dispensedCylinderCount;

        }
        if (currentBlinking>-1)
        {
            tvCylinderSLNo[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            editColorantCode[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            editColorantQty[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            // Text is darkened and the row background animated to mark the active colourant.
            blinkingText(llDispenseData[currentBlinking]);
        }
    }
    /**
     * Restores the row started by startBlinking to black text on white; with no active row only
     * the label is shown.
     */
    public void stopBlinking()
    {

        txtDispensedColourants.setVisibility(View.VISIBLE);
        if(currentBlinking>-1) {

            DecimalFormat checkTwoDigit = new DecimalFormat("#.##");
            tvCylinderSLNo[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            tvCylinderSLNo[currentBlinking].setTypeface(tvCylinderSLNo[currentBlinking].getTypeface(), Typeface.NORMAL);

            editColorantCode[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            editColorantCode[currentBlinking].setTypeface(tvCylinderSLNo[currentBlinking].getTypeface(), Typeface.NORMAL);

            editColorantQty[currentBlinking].setTextColor(getResources().getColor(R.color.Black));
            editColorantQty[currentBlinking].setTypeface(tvCylinderSLNo[currentBlinking].getTypeface(), Typeface.NORMAL);
            llDispenseData[currentBlinking].setBackgroundColor(getResources().getColor(R.color.White));

        }
    }
    /**
     * Animates the row background from gray through blue to white over 1.5 seconds, playing three
     * times with alternating direction.
     */
    public void blinkingText(LinearLayout layout){

        ObjectAnimator colorFade = ObjectAnimator.ofInt(layout, "backgroundColor",  getResources().getColor(R.color.Gray),Color.BLUE, Color.WHITE);
        colorFade.setDuration(1500);
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatMode(Animation.REVERSE);
        colorFade.setRepeatCount(2);
        colorFade.start();
    }
    /**
     * Greys every row and clears the active index before a run starts.
     */
    public void resetBlinking() {
        txtDispensedColourants.setVisibility(View.VISIBLE);

        currentBlinking = -1;
            for (int i = 0; i < dispenseData.ColourantCount; i++) {

            tvCylinderSLNo[i].setTextColor(getResources().getColor(R.color.Gray));
            tvCylinderSLNo[i].setTypeface(tvCylinderSLNo[i].getTypeface(), Typeface.NORMAL);

            editColorantCode[i].setTextColor(getResources().getColor(R.color.Gray));
            editColorantCode[i].setTypeface(tvCylinderSLNo[i].getTypeface(), Typeface.NORMAL);

            editColorantQty[i].setTextColor(getResources().getColor(R.color.Gray));
            editColorantQty[i].setTypeface(tvCylinderSLNo[i].getTypeface(), Typeface.NORMAL);
            llDispenseData[i].setBackgroundColor(getResources().getColor(R.color.White));
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if(!wifi) {
            startService(AAUSBService.class, usbConnection, null);
            Common.enableButton(btnStart, true);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(PreferenceCommon.getInstance().getIsWifi()==0) unbindService(usbConnection);
    }
    /**
     * Starts the service only when it reports not connected, copying string extras, then always
     * binds so usbConnection receives the binder.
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
            startService(startService);       //Creating service if not created
        }
        Intent bindingIntent = new Intent(this, service);
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Message 0 carries raw bytes from the USB service, decoded as UTF-8 and passed to
     * serialData. Any exception from decoding or parsing is ignored.
     */
    private class MyHandler extends Handler {
        private final WeakReference<DispenseActivity> mActivity;

        public MyHandler(DispenseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try{
                // Other message types are ignored.
                if(msg.what == AAUSBService.MESSAGE_FROM_SERIAL_PORT){
                    byte[] bytessentbuffer = (byte[]) msg.obj;
                    String sData= new String(bytessentbuffer, "UTF-8");
                    serialData(sData);
                }
            }catch(Exception ex){

            }
        }
    }

}
