/*
 * Runs the machine setup screen. On create it fills the form from the stored setup row and from
 * the graduation level, can size and canister unit tables. On save it checks the form, writes a
 * new setup row, updates all cylinder levels, and refreshes the shared setup and unit held in
 * Common. When the stored link is USB, the USB service is started and bound, and serial replies
 * reach serialData through a handler; serialData cancels the command timeout that doCommand
 * starts. A separate dialog edits the max and reserve levels of sixteen cylinders, and a full wake
 * lock is held from creation to destruction.
 */
package fusion.spectrum.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Cansize;
import fusion.spectrum.com.model.Cylinder;
import fusion.spectrum.com.model.Setup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import sce.usblibrary.AAUSBService;
import sce.usblibrary.MachineComm;

/**
 * Holds every form widget as a field, so onCreate, saveSetup and the validators all read the same
 * views. initview must run before any of them is touched.
 */
public class MachineSetupActivity extends AppCompatActivity {

    /**
     * txtErrorMsg is looked up again on each checkValidation run, while txtformulaUnitHint is
     * bound once in initview.
     */
    TextView txtErrorMsg,txtformulaUnitHint;
    /**
     * Each of these is bound in initview. onCreate fills them from the setup row only when that
     * row exists; otherwise they keep the defaults initview writes or stay blank.
     */
    EditText editCompanyName,editVersion , editModelNumber , editSerialNumber
            ,editCanisterMaxLevel,edtCanister,editCanisterReserveLevel, editShopName,
            editAddressLine1,editAddressLine2,editCity,editState,editPinCode,editDealerName,
            editCurrency,editDescription,
            editOffset,editAgitationTime,editPurgeQuantity,editAutoPurgeTime,editCanisterMaxLevel2
            ,editCanisterReserveLevel2, editCompanyLink;

    /**
     * The minute and second parts of the agitation times are separate fields, and saveSetup parses
     * each of them with Integer.parseInt inside one try block.
     */
    EditText editAgitationStartTime,editAgitationIdleTime,editAgitationIdleIntervalTime;
    EditText editStartTimeSec,editIdelTimeSec,editIdelIntervalTimeSec,editAgitationTimeSec;
    Spinner spnrCanSize,spnAutoPurgeTime,spnrversion;
    RadioGroup radioCanSize,radioCanSize2,radioCommunication;
    RadioGroup radioValve;
    RadioButton rdoRegular,rdoFRKN;
    LinearLayout labelCanSizeNormal,labelCanSizeNormal2, labelIPAddress, labelUnitConfigaration;
    RadioButton rdoNormal,rdoNormal2,radioMRPno , radioMRPyes,radioPriceonProductno ,radioPriceonProductyes,rdoUSB,rdoWifi;
    EditText et_IPAddress,et_Port;
    RadioGroup radioChipVersion;
    RadioButton rdoChipVersion,rdoChipVersion1;
    CheckBox chkAutoRecycle,chkDispenseFill,chkDntUsePwd;
    RadioButton rdoFillLeft,rdoFillRight;
    RadioButton rdoDisplayAgitatorOn,rdoDisplayAgitatorOff;
    RadioButton rdoDefaultAgitatorOn,rdoDefaultAgitatorOff;
    RadioButton rdoAutoDispenseYes,rdoAutoDispenseNo;
    RadioButton rdoMililiter, rdoShot;
    RadioButton rdoMilliliter, rdoShots, rdoHiTint;
    EditText editQuantityPerShot;
    /**
     * Loop counter for filling arrversion in initview; it holds 10 once that loop ends.
     */
    int i = 0;
    /**
     * Labels for the version spinner, filled with "1" to "10", so position p shows version p + 1.
     */
    String[] arrversion = new String[10];
    DatePickerDialog datePickerDialog;
    EditText enterdate, editAutoPurgeQTY;
    StringBuilder strbuilder;
    SimpleDateFormat dateFormat;
    ImageView date;
    /**
     * Starts as "0" and is replaced by the spinner listener with the label of the chosen version;
     * saveSetup parses it to an int.
     */
    String selectedversion = "0";
    /**
     * The activity itself, used as the context when the cylinder dialog is inflated and built.
     */
    final Context context = this;
    Spinner spnGraduationLevel;
    String displayAgitator_On, displayAgitator_Off;
    String defaultAgitator_On, defaultAgitator_Off;
    String useAutoDispense_yes, useAutoDispense_No;
    /**
     * Fixed choices for the auto purge time spinner, with "NO" at position 0.
     */
    String[] autoPurgeTimes = {"NO","48","72","96"};

    /**
     * Parallel arrays filled from the cylinder details cursor: index r holds the ID, max level and
     * min level text of row r, read from columns 1, 3 and 4.
     */
    String[] cylinderIDArr;
    /**
     * Parallel arrays from the graduation level cursor. The spinner shows the texts, and its
     * listener turns the ID at the same index into selectedGraduationId.
     */
    String[] graduationLevelIDArr;
    String[] graduationLevelTextArr;
    String[] maxlevelArr,minlevelArr;
    Button btnHitint;
    Button btnSave;
    /**
     * True when the regular valve is chosen; saveSetup turns it into chip version 4, and false
     * gives 1.
     */
    boolean isValveRegular = true;
    /**
     * Per-cylinder max level text written by the dialog spinner listeners: "2500", "5000", or "0"
     * for any other pick.
     */
    String maxLevel1 ,maxLevel2 ,maxLevel3 ,maxLevel4 ,maxLevel5 ,maxLevel6 ,maxLevel7 ,maxLevel8 ,maxLevel9
            ,maxLevel10 ,maxLevel11 ,maxLevel12 ,maxLevel13 ,maxLevel14 ,maxLevel15 ,maxLevel16;
    /**
     * Reserve level text paired with each maxLevel field: "250" goes with 2500, "400" with 5000,
     * and "0" otherwise.
     */
    String minlevel1 ,minlevel2,minlevel3,minlevel4,minlevel5,minlevel6,minlevel7,minlevel8,minlevel9,
            minlevel10,minlevel11,minlevel12,minlevel13,minlevel14,minlevel15,minlevel16;
    String selectedAutoPurgeTime = "";
    String CompanyLink;
    /**
     * Wi-Fi address and port copied from the form by WifiValidation and saveSetup. IsWifi is set
     * to 0 by the USB radio and to 1 by the Wi-Fi radio.
     */
    String IPAddress, Port, wifi;
    int IsWifi;
    ArrayAdapter<Integer> gdataversion;
    int systemUnitID = 0;
    /**
     * Stays -1 until the graduation spinner reports a selection; saveSetup stores it as it is.
     */
    int selectedGraduationId = -1;
    /**
     * First install date of the app package, formatted as day-month-year in the device time zone.
     */
    String installTime;
    /**
     * Acquired in onCreate and released in onDestroy.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Fixed canister count. saveSetup uses it for both the canister number and the number of
     * cylinders, whatever edtCanister shows.
     */
    String canisterNumber = "32";
    /**
     * arrayCanSizeID[p] is the can size ID shown at spinner position p. arrayCanisterUnitID is
     * built the same way from the canister unit cursor.
     */
    int[] arrayCanSizeID,arrayCanisterUnitID;
    /**
     * Created while the activity object is constructed, before onCreate, and given the activity as
     * its context.
     */
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    /**
     * Reloaded from the setup table three times in onCreate; each load overwrites the values from
     * the previous one.
     */
    Setup setupObj = new Setup();

    /**
     * Timeout timer for the command in flight. doCommand replaces it on each call, and serialData
     * cancels it when a reply matches.
     */
    Timer timerComm;

    EditText editAgitationMinute,editAgitationSec,editIdleAgitationMinute,editIdleAgitationSec;
    EditText editIdleIntervalHour,editIdleIntervalMinute;
    /**
     * Set once the manual command has been sent in a sequence, so doCommand sends it only once;
     * the timeout resets it.
     */
    private boolean manualSent = false;
    /**
     * False while a command waits for its reply. Set back to true by a matching reply in
     * serialData or by the timeout.
     */
    private boolean commOK = true;
    private String commFeedback = "";
    /**
     * Collects the cleaned serial text between commands; doCommand clears it before each send.
     */
    private String commData = "";
    /**
     * Created on the main thread along with the activity, so runnables posted from the timer
     * thread run on the UI thread and may touch views.
     */
    Handler handlerComm = new Handler();
    /**
     * Sends commands through the USB service it is given in onServiceConnected.
     */
    private final MachineComm machineComm = new MachineComm();
    TCPclient networktask;
    LinearLayout atutoPargeArea;

    /**
     * Read from the preferences wrapper when the activity object is built; onCreate uses it to
     * pick the action bar color and title.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    /**
     * Wraps the base context with ViewPump so that views inflated for this activity pass through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_machine_setup);

        // The home arrow enabled here ends the activity through onOptionsItemSelected.
        final ActionBar action = getSupportActionBar();
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        action.setHomeAsUpIndicator(R.drawable.back);

        // Decorative and solvent product types each get their own bar color and title. Other types
        // keep the theme's, and devices below Lollipop skip both branches.
        if (product_Type == Common.ProductTypeDecorative && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
            action.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            //  For Change Text
            action.setTitle("Machine Setup (DECO)");
        }
        if (product_Type == Common.ProductTypeSolvent && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ){
            action.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            //  For Change Text
            action.setTitle("Machine Setup (SOL)");
        }
        //Calendar
        dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
        // Today's date seeds the date picker, so the picker opens on today even when the field
        // shows a saved installation date.
        final Calendar c = Calendar.getInstance();
        // initview must run first, because every later line in onCreate reads fields it assigns.
        initview();

        // Login Offline Data
        SharedPreferences spref = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);
        // The user name saved at login in the private MyPrefs file.
        String user1 = spref.getString("user",null);

        // Unless the saved user name matches the fixed admin name, ignoring case, these fields are
        // made read-only: the MRP and price choices, company, version, model, serial, install
        // date, canister, levels and organisation fields. The price-on-product radios are also
        // unchecked here, but the stored setup loaded later checks one of them again when its
        // value is 0 or 1.
        if (!user1.equalsIgnoreCase("admin123")){
            radioMRPno.setEnabled(false);
            radioMRPyes.setEnabled(false);
            radioMRPyes.setClickable(false);
            radioMRPno.setClickable(false);
            radioPriceonProductno.setChecked(false);
            radioPriceonProductno.setEnabled(false);
            radioPriceonProductyes.setChecked(false);
            radioPriceonProductyes.setEnabled(false);
            editCompanyName.setClickable(false);
            editCompanyName.setEnabled(false);
            editVersion.setClickable(false);
            editVersion.setEnabled(false);
            editModelNumber.setEnabled(false);
            editModelNumber.setClickable(false);
            editSerialNumber.setClickable(false);
            editSerialNumber.setEnabled(false);
            enterdate.setClickable(false);
            enterdate.setEnabled(false);
            date.setClickable(false);
            date.setEnabled(false);
            edtCanister.setEnabled(false);
            edtCanister.setClickable(false);
            editCanisterMaxLevel.setClickable(false);
            editCanisterMaxLevel.setEnabled(false);
            editCanisterReserveLevel.setEnabled(false);
            editCanisterReserveLevel.setClickable(false);
            editShopName.setEnabled(false);
            editShopName.setClickable(false);
            editAddressLine1.setEnabled(false);
            editAddressLine1.setClickable(false);
            editAddressLine2.setEnabled(false);
            editAddressLine2.setClickable(false);
            editCity.setEnabled(false);
            editCity.setClickable(false);
            editState.setEnabled(false);
            editState.setClickable(false);
            editPinCode.setEnabled(false);
            editPinCode.setClickable(false);
            editDealerName.setEnabled(false);
            editDealerName.setClickable(false);

        }

        // Listeners are attached before the stored values are applied. The setChecked calls made
        // later do not fire click listeners, so loading does not change IsWifi or isValveRegular
        // through them.
        clickEvent();



        // Loads the graduation levels for argument 6 and copies column 1 as the ID and column 2 as
        // the display text, row by row, into parallel arrays.
        Cursor cursor = dbHelper.GetGraduationLevel(6);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            graduationLevelIDArr = new String[cursor.getCount()];
            graduationLevelTextArr = new String[cursor.getCount()];
            int intRow = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                graduationLevelIDArr[intRow] = cursor.getString(1);
                graduationLevelTextArr[intRow] = cursor.getString(2);

                cursor.moveToNext();
                intRow++;
            }
        }
        cursor.close();
        // Adapter position p matches index p of both graduation arrays, and the listener depends
        // on that.
        ArrayAdapter<String> graduationLevelAdapter = new ArrayAdapter<>(this, R.layout.spinner, graduationLevelTextArr);
        graduationLevelAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnGraduationLevel.setAdapter(graduationLevelAdapter);

        // The first setup row is read here only to restore the graduation spinner.
        Cursor setupCursor = dbHelper.GetSetup();
        if(setupCursor.getCount() > 0)
        {
            setupCursor.moveToFirst();
            setupObj.populateFromCursor(setupCursor);

            setupObj.getGraduationLevelID();
            if(setupObj.getGraduationLevelID() != 0){
                // A stored graduation ID of 0 leaves the spinner on its first item. Any other ID
                // maps to position ID minus 2, so ID 3 selects position 1. This matches the
                // adapter only when the rows arrive in ID order starting at 2.
                spnGraduationLevel.setSelection(setupObj.getGraduationLevelID() - 2);
            }

        }
        setupCursor.close();

        // Each selection, including the one Android reports after the adapter is attached, turns
        // the ID text at the same index into selectedGraduationId for saveSetup.
        spnGraduationLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                parent.getItemAtPosition(position).toString();
                if (position >= 0) {
                    selectedGraduationId = Integer.parseInt(graduationLevelIDArr[position]);
                }else {
                    selectedGraduationId = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A full wake lock keeps the screen on and bright for as long as this activity lives.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        //Calender
        Calendar newDate = Calendar.getInstance();
        // The saved installation date is shown only when it is present and differs from the fixed
        // timestamp string it is compared with. Otherwise today's date is shown in year-month-day
        // form.
        if (Common.SETUP_DETAILS != null && !TextUtils.isEmpty(Common.SETUP_DETAILS.getDateOfInstallation()) && !Common.SETUP_DETAILS.getDateOfInstallation().equals("2001-01-01 00:00:00.000")) {
            enterdate.setText(Common.SETUP_DETAILS.getDateOfInstallation());
        } else
            enterdate.setText(new SimpleDateFormat("yyyy-MM-dd").format(newDate.getTime()));
        // The dialog is built once and reopened each time the calendar icon is tapped; its
        // listener writes the picked date back to the text field.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // newDate is shared with the initial text above. Each pick overwrites it before
                // the field is rewritten in the same year-month-day form, which StringToDate reads.
                newDate.set(year, monthOfYear, dayOfMonth);
                strbuilder = new StringBuilder();

                enterdate.setText(new SimpleDateFormat("yyyy-MM-dd").format(newDate.getTime()));
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // Keeps selectedversion equal to the label of the chosen version, "1" to "10".
        spnrversion.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedversion = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast tst = Toast.makeText(MachineSetupActivity.this, "Please Select Month", Toast.LENGTH_LONG);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
            }
        });



        // User types 2 and 3 also lose editing of the model, serial, first level pair, unit and
        // organisation fields. These rules add to the login-based ones above.
        if(Common.userType == 2 || Common.userType == 3){
            editModelNumber.setEnabled(false);
            editSerialNumber.setEnabled(false);
            editCanisterMaxLevel.setEnabled(false);
            editCanisterReserveLevel.setEnabled(false);
            rdoMilliliter.setEnabled(false);
            rdoShots.setEnabled(false);
            editShopName.setEnabled(false);
            editAddressLine1.setEnabled(false);
            editAddressLine2.setEnabled(false);
            editCity.setEnabled(false);
            editState.setEnabled(false);
            editPinCode.setEnabled(false);
            editDealerName.setEnabled(false);
        }

        // Formats the package's first install time as day-month-year in the device's own time
        // zone.
        try {

            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();

            PackageManager pm1 = getPackageManager();
            PackageInfo info = pm1.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(tz);
            installTime = sdf.format(new Date(info.firstInstallTime));
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getBaseContext(), String.valueOf(installTime), Toast.LENGTH_LONG).show();
        }

        // Second read of the setup row. When a row exists, every form field is filled from it,
        // replacing the initview defaults. With no row the defaults stay and the can size and
        // canister unit arrays are not built.
        Cursor cursor1 = dbHelper.GetSetup();
        if(cursor1.getCount() > 0)
        {
            cursor1.moveToFirst();
            setupObj.populateFromCursor(cursor1);

            editCompanyName.setText(setupObj.getCompanyName());
            editVersion.setText(setupObj.getDatabaseVersion());
            editModelNumber.setText(setupObj.getModelNumber());
            editSerialNumber.setText(setupObj.getSerialNumber());
            editAgitationTime.setText(String.valueOf(setupObj.getAgitationTime()));
            editPurgeQuantity.setText(String.valueOf(setupObj.getPurgeQntity()));
            editAgitationStartTime.setText(String.valueOf(setupObj.getStartTime()));
            editAgitationIdleTime.setText(String.valueOf(setupObj.getIdleTime()));
            editAgitationIdleIntervalTime.setText(String.valueOf(setupObj.getIdleIntervalTime()));
            editStartTimeSec.setText(String.valueOf(setupObj.getStartTimeSec()));
            editIdelTimeSec.setText(String.valueOf(setupObj.getIdelTimeSec()));
            editIdelIntervalTimeSec.setText(String.valueOf(setupObj.getIdelIntervalTimeSec()));
            editAgitationTimeSec.setText(String.valueOf(setupObj.getAgitationTimeSec()));
            edtCanister.setText(String.valueOf(setupObj.getCanisterNumber()));

            // The company link field shows the company name kept in preferences, not a setup
            // column; saveSetup writes it back to the same preference.
            editCompanyLink.setText(PreferenceCommon.getInstance().getCompanyName());

            timeMinuteSecond(editAgitationMinute,editAgitationSec,setupObj.getAgitationTime());
            timeMinuteSecond(editIdleAgitationMinute,editIdleAgitationSec,setupObj.getIdleAgitationOn());
            timeHourMinute(editIdleIntervalHour,editIdleIntervalMinute,setupObj.getIdleAgitationInterval());

            editShopName.setText(setupObj.getOrganisationName());
            editAddressLine1.setText(setupObj.getOrganisationAddress1());
            editAddressLine2.setText(setupObj.getOrganisationAddress2());
            editCity.setText(setupObj.getOrganisationCity());
            editState.setText(setupObj.getOrganisationState());
            editPinCode.setText(setupObj.getOrganisationPinCode());
            editDealerName.setText(setupObj.getCustomerName());

            // FillLeft 0 checks left, and every other value checks right.
            if(setupObj.getFillLeft() == 0)
            {
                rdoFillLeft.setChecked(true);
                rdoFillRight.setChecked(false);
            }
            else
            {
                rdoFillRight.setChecked(true);
                rdoFillLeft.setChecked(false);
            }

            editOffset.setText(String.valueOf(setupObj.getCylinderOffset()));

            // Auto dispense, default agitator and display agitator are each stored as 1 for on or
            // yes; any other value shows the off or no choice.
            if(setupObj.isUseAutoDispense() == 1 ) {
                rdoAutoDispenseYes.setChecked(true);
                rdoAutoDispenseNo.setChecked(false);
            }else{
                rdoAutoDispenseNo.setChecked(true);
                rdoAutoDispenseYes.setChecked(false);
            }


            Log.v("btnSetup", String.valueOf(setupObj.isDefaultAgitator()));
            if(setupObj.isDefaultAgitator() == 1 ) {
                rdoDefaultAgitatorOn.setChecked(true);
                rdoDefaultAgitatorOff.setChecked(false);
            }else{
                rdoDefaultAgitatorOff.setChecked(true);
                rdoDefaultAgitatorOn.setChecked(false);
            }
            if(setupObj.isDisplayAgitator() == 1 ) {
                rdoDisplayAgitatorOn.setChecked(true);
                rdoDisplayAgitatorOff.setChecked(false);
            }else {
                rdoDisplayAgitatorOn.setChecked(false);
                rdoDisplayAgitatorOff.setChecked(true);
            }
            // MRP and price-on-product set a radio only for 0 or 1; other values leave both radios
            // as they were.
            if(setupObj.getUseMRP() == 0) {
                radioMRPyes.setChecked(false);
                radioMRPno.setChecked(true);
            }else if(setupObj.getUseMRP() == 1){
                radioMRPno.setChecked(false);
                radioMRPyes.setChecked(true);
            }

            if(setupObj.getPriceonProduct() == 0) {
                radioPriceonProductno.setChecked(true);
                radioPriceonProductyes.setChecked(false);
            }
            else if(setupObj.getPriceonProduct() == 1) {
                radioPriceonProductno.setChecked(false);
                radioPriceonProductyes.setChecked(true);
            }

            // IsWifi 0 selects USB and starts and binds the USB service at once. 1 selects Wi-Fi
            // and shows the address row with the stored IP and port. Any other value clears both
            // radios.
            if(setupObj.getIsWifi() == 0) {
                rdoUSB.setChecked(true);
                rdoWifi.setChecked(false);
                startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
            }else if(setupObj.getIsWifi() == 1) {
                rdoUSB.setChecked(false);
                rdoWifi.setChecked(true);
                labelIPAddress.setVisibility(View.VISIBLE);
                et_IPAddress.setText(setupObj.getWiFiIPAddress());
                et_Port.setText(String.valueOf(setupObj.getWifiPort()));
            }
            else {
                rdoUSB.setChecked(false);
                rdoWifi.setChecked(false);}

            // Auto purge on start and dispense fill are checked only when stored as 1.
            if(setupObj.getAutoPurgeOnStart() == 1) {
                chkAutoRecycle.setChecked(true);
            }else {
                chkAutoRecycle.setChecked(false);
            }

            if(setupObj.getDispenseFill() == 1) {
                chkDispenseFill.setChecked(true);
            }else {
                chkDispenseFill.setChecked(false);
            }

            // Valve types 0 and 1 both show as regular and hide the auto purge area. Other values
            // leave the valve radios and the area as the layout has them.
            if(setupObj.getValveType() == 1 || setupObj.getValveType() == 0) {
                rdoRegular.setChecked(true);
                isValveRegular = true;
                atutoPargeArea.setVisibility(View.GONE);
            }

            // Chip version 1 labels the chip radio "F 1.0", and versions 4 or 0 label it "4.0".
            // The valve listeners later rewrite the same label.
            if(setupObj.getChipVersion() == 1) {
                rdoChipVersion.setText("F 1.0");
            }else if(setupObj.getChipVersion() == 4 || setupObj.getChipVersion() == 0){
                rdoChipVersion.setText("4.0");
            }

            editCanisterMaxLevel.setText(String.valueOf(setupObj.getCanisterMaxLevel()));
            editCanisterReserveLevel.setText(String.valueOf(setupObj.getCanisterCriticalLevel()));

            editCanisterMaxLevel2.setText(String.valueOf(setupObj.getCanisterMaxLevel2()));
            editCanisterReserveLevel2.setText(String.valueOf(setupObj.getCanisterCriticalLevel2()));

            editAutoPurgeQTY.setText(String.valueOf(setupObj.getAutoPurgeTimeQTY()));

            // System unit 1 checks milliliter and 6 checks shot, and shot also shows the quantity
            // per shot row with its stored value. Unit 0 checks neither. Milliliter and 0 hide
            // that row.
            if(setupObj.getSystemUnitID() == 0)
            {
                rdoMililiter.setChecked(false);
                rdoShot.setChecked(false);
                labelUnitConfigaration.setVisibility(View.GONE);
            }
            else if(setupObj.getSystemUnitID() == 1)
            {
                rdoMililiter.setChecked(true);
                rdoShot.setChecked(false);
                labelUnitConfigaration.setVisibility(View.GONE);
            }
            else if(setupObj.getSystemUnitID() == 6)
            {
                rdoMililiter.setChecked(false);
                rdoShot.setChecked(true);

                labelUnitConfigaration.setVisibility(View.VISIBLE);
                editQuantityPerShot.setText(String.valueOf(setupObj.getQuantityPerShot()));
            }

            editCurrency.setText(setupObj.getCurrency());
            editDescription.setText(setupObj.getDescription());
            Log.v("s", String.valueOf(setupObj.getGDataVersion()));
            // Versions are stored from 1, and the spinner lists "1" to "10" at positions 0 to 9,
            // so version 3 selects position 2.
            spnrversion.setSelection(setupObj.getGDataVersion() - 1);

            // Fills can size labels and IDs as parallel arrays, one entry per row, so spinner
            // position p maps to arrayCanSizeID[p].
            Cursor csrCanSize = dbHelper.GetcanSize();
            String[] arrCanSize = new String[csrCanSize.getCount()];
            arrayCanSizeID = new int[csrCanSize.getCount()];

            if(csrCanSize.getCount() > 0)
            {
                csrCanSize.moveToFirst();

                int intRow = 0;

                while (!csrCanSize.isAfterLast()) {

                    Cansize obcansize = new Cansize();
                    obcansize.populateFromCursor(csrCanSize);

                    arrCanSize[intRow] = obcansize.getCanSizeDescription();
                    arrayCanSizeID[intRow] = obcansize.getCanSizeID();
                    intRow++;
                    csrCanSize.moveToNext();

                }
            }
            csrCanSize.close();

            ArrayAdapter<String> adacanistersize = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrCanSize);
            adacanistersize.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spnrCanSize.setAdapter(adacanistersize);

            // Selects the stored can size by its ID; an ID not in the list falls back to position
            // 0.
            spnrCanSize.setSelection(spinnerSetSelection(arrayCanSizeID, setupObj.getCanSizeID()));

            // Shows the formula unit held in Common next to the unit choice.
            txtformulaUnitHint.setText("Formula Unit : "+ Common.UNIT);

            // Reads the canister units for the stored unit type, taking column 1 as the ID and
            // column 3 as the label into parallel arrays.
            Cursor csrCanisterUnit = dbHelper.GetcanisterUnit(setupObj.getUnitType());
            String[] arrCanisterUnit = new String[csrCanisterUnit.getCount()];

            arrayCanisterUnitID = new int[csrCanisterUnit.getCount()];

            if(csrCanisterUnit.getCount() > 0)
            {
                csrCanisterUnit.moveToFirst();

                int intRow = 0;

                while (!csrCanisterUnit.isAfterLast()) {

                    arrayCanisterUnitID[intRow] = csrCanisterUnit.getInt(1);
                    Log.v("VALUE-->", String.valueOf(arrayCanisterUnitID));

                    arrCanisterUnit[intRow] = csrCanisterUnit.getString(3);
                    intRow++;
                    csrCanisterUnit.moveToNext();

                }
            }
            csrCanisterUnit.close();

        }
        cursor1.close();

        // The auto purge spinner lists the fixed choices and is left at position 0, "NO", in both
        // branches below.
        ArrayAdapter<String> autoPurgeAdapter = new ArrayAdapter<String>(this, R.layout.spinner, autoPurgeTimes);
        autoPurgeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnAutoPurgeTime.setAdapter(autoPurgeAdapter);

        // Third read of the setup row, used only for the auto purge spinner.
        Cursor csrAdq1 = dbHelper.GetSetup();
        if(csrAdq1.getCount() > 0)
        {
            csrAdq1.moveToFirst();
            setupObj.populateFromCursor(csrAdq1);

            if(setupObj.getAutoPurgeTime() == 0)
                spnAutoPurgeTime.setSelection(0);
            else
                spnAutoPurgeTime.setSelection(0);

        }
        csrAdq1.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
        if(usbService != null) // Detach the handler from the USB service
            usbService.setHandler(null);
    }

    /**
     * Attaches the click listeners. Each one only changes fields or visibility on this screen,
     * except the save button, which runs the validators and saveSetup.
     */
    private void clickEvent()
    {
        // Milliliter and shot act as one pair: choosing either unchecks the other and hides or
        // shows the quantity per shot row. UnitTypeValidation checks that row only for shot.
        rdoMililiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelUnitConfigaration.setVisibility(View.GONE);
                rdoMililiter.setChecked(true);
                rdoShot.setChecked(false);
            }
        });

        rdoShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelUnitConfigaration.setVisibility(View.VISIBLE);
                rdoMililiter.setChecked(false);
                rdoShot.setChecked(true);
            }
        });

        // The link radios only toggle the address row and IsWifi here. The service is started only
        // on save, on resume, or while loading.
        rdoUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelIPAddress.setVisibility(View.GONE);
                IsWifi = 0;
            }
        });

        rdoWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelIPAddress.setVisibility(View.VISIBLE);
                IsWifi = 1;
            }
        });

        // Saving needs all three checks to pass. checkValidation runs first, and only its failure
        // shows a toast. WifiValidation and UnitTypeValidation only mark their fields, and the
        // short-circuit && skips UnitTypeValidation when WifiValidation fails.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()){
                    if(WifiValidation() && UnitTypeValidation()){
                saveSetup();
                    }
            }else {
                    Toast.makeText(getBaseContext(),"Validation not Valid",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The valve choice sets the chip label, "4.0" for regular and "F 1.0" for the other valve.
        // It also sets isValveRegular, which saveSetup turns into chip version 4 or 1.
        rdoRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValveRegular = true;
                rdoChipVersion.setText("4.0");
            }
        });

        rdoFRKN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValveRegular = false;
                rdoChipVersion.setText("F 1.0");
            }
        });

    }

    /**
     * Builds a fresh Setup from the form rather than editing setupObj, so any column not set here
     * keeps the Setup defaults. It then updates all cylinders, saves the row, reloads it into
     * Common.SETUP_DETAILS, refreshes Common.UNIT and reports the result in a dialog. It expects
     * the three validators to have passed, because it parses the checked fields directly.
     */
    private void saveSetup() {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

        String message;

        Setup setup = new Setup();
        setup.setMachineType(PreferenceCommon.getInstance().getMachineType());
        setup.setCompanyName(editCompanyName.getText().toString());
        setup.setDatabaseVersion(editVersion.getText().toString());
        setup.setModelNumber(editModelNumber.getText().toString());
        setup.setSerialNumber(editSerialNumber.getText().toString());
        setup.setDateOfInstallation(enterdate.getText().toString());

        // canisterNumber is the fixed "32", so both the canister number and the cylinder count are
        // saved as 32.
        setup.setCanisterNumber(Integer.parseInt(canisterNumber));

        // checkValidation ensures these four level fields are not empty. parseFloat still throws
        // NumberFormatException on text that is not a number.
        setup.setCanisterMaxLevel(Float.parseFloat(editCanisterMaxLevel.getText().toString()));
        setup.setCanisterCriticalLevel(Float.parseFloat(editCanisterReserveLevel.getText().toString()));

        setup.setCanisterMaxLevel2(Float.parseFloat(editCanisterMaxLevel2.getText().toString()));
        setup.setCanisterCriticalLevel2(Float.parseFloat(editCanisterReserveLevel2.getText().toString()));

        setup.setNoOfCylinders(Integer.parseInt(canisterNumber));
        setup.setOrganisationName(editShopName.getText().toString());
        setup.setOrganisationAddress1(editAddressLine1.getText().toString());
        setup.setOrganisationAddress2(editAddressLine2.getText().toString());
        setup.setOrganisationCity(editCity.getText().toString());
        setup.setOrganisationState(editState.getText().toString());
        setup.setOrganisationPinCode(editPinCode.getText().toString());

        setup.setCustomerName(editDealerName.getText().toString());

        // The company link is kept only in preferences, not in the setup row.
        CompanyLink = editCompanyLink.getText().toString();
        PreferenceCommon.getInstance().setCompanyName(CompanyLink);

        // Agitation times and purge quantity are parsed in one try block. A field that is not a
        // number stops the block there, the stack trace is printed, and the later setters do not
        // run. For example, a blank idle time leaves idle time, idle seconds, both interval fields
        // and purge quantity at their Setup defaults.
        try {
            setup.setAgitationTime(Integer.parseInt(editAgitationTime.getText().toString()));
            setup.setAgitationTimeSec(Integer.parseInt(editAgitationTimeSec.getText().toString()));
            setup.setStartTime(Integer.parseInt(editAgitationStartTime.getText().toString()));
            setup.setStartTimeSec(Integer.parseInt(editStartTimeSec.getText().toString()));


           setup.setIdleTime(Integer.parseInt(editAgitationIdleTime.getText().toString()));
           setup.setIdleTimeSec(Integer.parseInt(editIdelTimeSec.getText().toString()));
           setup.getIdleTime();
           setup.getIdelTimeSec();
           setup.setIdleIntervalTime(Integer.parseInt(editAgitationIdleIntervalTime.getText().toString()));
           setup.setIdelIntervalTimeSec(Integer.parseInt(editIdelIntervalTimeSec.getText().toString()));
           setup.getIdleIntervalTime();
           setup.getIdelIntervalTimeSec();

            setup.setPurgeQntity(Float.parseFloat(editPurgeQuantity.getText().toString()));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        // The canister unit ID follows the unit radios, 1 for milliliter and 6 for shot. With
        // neither checked it is not set.
        if(rdoMililiter.isChecked())
            setup.setCanisterUnitID(1);
        else if(rdoShot.isChecked())
            setup.setCanisterUnitID(6);

        // Left maps to 0 and right to 1. With neither checked it falls back to 0, which onCreate
        // reads as left.
        int fillLeft = rdoFillLeft.isChecked() ? 0 : rdoFillRight.isChecked() ? 1 : 0;
        setup.setFillLeft(fillLeft);

        // Each on or yes radio stores 1 and anything else stores 0, matching how onCreate reads
        // them back.
        int useAutoDisp = rdoAutoDispenseYes.isChecked() ? 1 : 0;
        setup.setUseAutoDispense(useAutoDisp);

        int defaultAgi = rdoDefaultAgitatorOn.isChecked() ? 1 : 0;
        setup.setDefaultAgitator(defaultAgi);

        int displayAgi = rdoDisplayAgitatorOn.isChecked() ? 1 : 0;
        setup.setDisplayAgitator(displayAgi);

        // checkValidation ensures the offset is not empty before this parseInt.
        setup.setCylinderOffset(Integer.parseInt(editOffset.getText().toString()));


        // The selected spinner position indexes arrayCanSizeID, which onCreate builds from the can
        // size rows in the same order.
        setup.setCanSizeID(arrayCanSizeID[spnrCanSize.getSelectedItemPosition()]);

        setup.setCurrency(editCurrency.getText().toString());
        setup.setDescription(editDescription.getText().toString());
        // The update time is written with Common's ISO 8601 formatter at the moment of saving.
        setup.setDataBaseUpdateTime(Common.iso8601Format.format(new Date()));
        Log.v("spnr", selectedversion);
        // selectedversion holds a label from "1" to "10", so it parses to the version number
        // itself.
        setup.setGDataVersion(Integer.parseInt((selectedversion)));


            // USB clears the stored address and port in both the row and the preferences. Wi-Fi
            // stores them only when WifiValidation passes. With neither radio checked, the row's
            // IsWifi keeps its default and the preferences are untouched.
            if(rdoUSB.isChecked()) {
                setup.setIsWifi(0);
                setup.setWiFiIPAddress("");
                setup.setWifiPort(0);
                PreferenceCommon.getInstance().setIPAddress("");
                PreferenceCommon.getInstance().setPort("");
                PreferenceCommon.getInstance().setIsWifi(0);
        }
            if(rdoWifi.isChecked()){
            setup.setIsWifi(1);
            PreferenceCommon.getInstance().setIsWifi(1);
            IPAddress = et_IPAddress.getText().toString().trim();
            Port = et_Port.getText().toString().trim();
            if (WifiValidation()){
                setup.setWiFiIPAddress(IPAddress);
                setup.setWifiPort(Integer.parseInt(Port));
                PreferenceCommon.getInstance().setIPAddress(IPAddress);
                PreferenceCommon.getInstance().setPort(Port);
            }
        }

        if (chkAutoRecycle.isChecked()){
            setup.setAutoPurgeOnStart(1);
        }else {
            setup.setAutoPurgeOnStart(0);
        }
        if (chkDispenseFill.isChecked()){
            setup.setDispenseFill(1);
        }else{
            setup.setDispenseFill(0);
        }

        // Chip version is written only when the chip radio is checked: 4 for a regular valve and 1
        // for the other.
        if (rdoChipVersion.isChecked()){
            if (isValveRegular){

                setup.setChipVersion(4);
            }
            else
                setup.setChipVersion(1);
        }

       // Valve type 1 is regular and 2 is the other valve; auto purge time is saved as 0 either
       // way.
       if (rdoRegular.isChecked()){
            setup.setValveType(1);
            setup.setAutoPurgeTime(0);
        }else if (rdoFRKN.isChecked()){
            setup.setValveType(2);
            setup.setAutoPurgeTime(0);
        }

        setup.setCanSizeType(2);

        // Updates every cylinder with the first level pair before the setup row is saved, so the
        // cylinders change even if SaveSetUp then fails.
        dbHelper.UpdateAllCylinder(Float.parseFloat(editCanisterMaxLevel.getText().toString().trim()),Float.parseFloat(editCanisterReserveLevel.getText().toString().trim()));


        // Auto purge quantity is saved as 0 whatever editAutoPurgeQTY shows.
        setup.setAutoPurgeTimeQTY(0);

        // Milliliter stores unit 1 with a quantity per shot of 0. Shot stores unit 6 with the
        // entered quantity, which UnitTypeValidation has checked is not empty.
        if(rdoMililiter.isChecked())
        {
            setup.setSystemUnitID(1);
            setup.setQuantityPerShot(0);
        }
        else if(rdoShot.isChecked())
        {
            setup.setSystemUnitID(6);
            setup.setQuantityPerShot(Float.parseFloat(editQuantityPerShot.getText().toString().trim()));
        }

        // The graduation ID comes from the spinner listener, or is -1 if the spinner never
        // reported a selection.
        setup.setGraduationLevelID(selectedGraduationId);

        // The second level pair goes to all cylinders through its own update, again before the
        // setup row is saved.
        dbHelper.UpdateAllCylinder2(Float.parseFloat(editCanisterMaxLevel2.getText().toString().trim()),Float.parseFloat(editCanisterReserveLevel2.getText().toString().trim()));

        // MRP and price-on-product are set only when one of their radios is checked; otherwise
        // they keep the Setup defaults.
        if (radioPriceonProductno.isChecked()){
            setup.setPriceonProduct(0);
        }
        else if(radioPriceonProductyes.isChecked()){
            setup.setPriceonProduct(1);
        }

        if (radioMRPno.isChecked()){
            setup.setUseMRP(0);
        }
        else if(radioMRPyes.isChecked()){
            setup.setUseMRP(1);
        }

        // Unit type is always saved as "1".
        setup.setUnitType("1");


        // Save
        if(dbHelper.SaveSetUp(setup))
        {
            // Only after a successful save is the row read back into a new Common.SETUP_DETAILS,
            // so the rest of the app sees exactly what was stored.
            Cursor cursor = dbHelper.GetSetup();
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                Common.SETUP_DETAILS = new Setup();
                Common.SETUP_DETAILS.populateFromCursor(cursor);
            }
            cursor.close();

            // Column 2 of the unit row for the saved canister unit ID becomes Common.UNIT.
            Cursor csr3 = dbHelper.GetUnit(Common.SETUP_DETAILS.getCanisterUnitID());
            if(csr3.getCount() > 0)
            {
                csr3.moveToFirst();
                Common.UNIT = csr3.getString(2);
            }
            csr3.close();

            message = "Data Saved Successfully";

        }
        else
        {
            message = "Error Saving Setup Data. Try Again.";

        }
        // Get Connection

        if(PreferenceCommon.getInstance().getIsWifi() == 0){
            // The preference written above decides the link, so choosing USB starts and binds the
            // service right after saving; Wi-Fi does nothing here.
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }
        // The result dialog's Ok button only closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Spectrum");
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }


        });

        alertDialogBuilder.create().show();
    }

    /**
     * Fails only when shot is the chosen unit and the quantity per shot is empty; the field is
     * then marked and given focus.
     */
    private boolean UnitTypeValidation() {
        if (rdoShot.isChecked()){
            if (editQuantityPerShot.getText().toString().isEmpty()){
                editQuantityPerShot.setError("Empty");
                editQuantityPerShot.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * When Wi-Fi is chosen, it copies the trimmed address and port into IPAddress and Port. It
     * fails on an empty address, or on a port that is empty or exactly "0", marking the field and
     * moving focus there.
     */
    private boolean WifiValidation() {
        if (rdoWifi.isChecked()){
        IPAddress = et_IPAddress.getText().toString().trim();
        Port = et_Port.getText().toString().trim();
          if (et_IPAddress.getText().toString().trim().isEmpty()){
            et_IPAddress.requestFocus();
            et_IPAddress.setError("Empty");
            return false;
         }else if (et_Port.getText().toString().trim().isEmpty() || et_Port.getText().toString().trim().equals("0")){
            et_Port.requestFocus();
            et_Port.setError("Empty");
            return false;
          }
        }
          return true;
    }

    /**
     * Splits total minutes into hours and a two-digit minute part, so 125 gives "2:05" and 60
     * gives "1:00". Hours are not padded, so 5 gives "0:05".
     */
    public static String formatHoursAndMinutes(int totalMinutes) {
        String minutes = Integer.toString(totalMinutes % 60);
        minutes = minutes.length() == 1 ? "0" + minutes : minutes;
        return (totalMinutes / 60) + ":" + minutes;
    }



    /**
     * Linear search for the first index holding canSizeID; if nothing matches, including for an
     * empty array, it returns position 0. For IDs {4, 7, 9}, ID 7 gives 1 and ID 5 gives 0.
     */
    private int spinnerSetSelection(int[]arrCanSize, int canSizeID) {
        int spinnerPos = 0;

        for (int i = 0; i < arrCanSize.length; i++) {
            if (canSizeID == arrCanSize[i]) {
                spinnerPos = i;
                break;
            }
        }
        return spinnerPos;
    }

    /**
     * Splits a total in seconds into whole minutes and leftover seconds by dividing by 60, so 125
     * gives 2 and 5.
     */
    private void timeMinuteSecond(EditText editMinute, EditText editSec, int agitationtime) {

        int minutes=0;
        int seconds=0;

        minutes =agitationtime/60;
        seconds = agitationtime %60;
    }

    /**
     * Splits a total in minutes into whole hours and leftover minutes, so 150 gives 2 and 30.
     */
    private void timeHourMinute(EditText editHour, EditText editMinute, int agitationIdleTime) {

        int hour=0;
        int minutes=0;

        hour =agitationIdleTime/60;
        minutes =agitationIdleTime % 60;

    }

    /**
     * Returns the checked radio button's view ID, not its position in the group; RadioGroup
     * returns -1 when nothing is checked.
     */
    private int positionCheckedFillPostion(RadioGroup radiocansize)
    {
        int temp = radiocansize.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(temp);
        return radiocansize.getCheckedRadioButtonId();
    }

     /**
      * Counts empty required fields, marking each with an error and requesting focus, so the last
      * failing field ends up focused. It clears earlier errors on fields that are now filled, and
      * passes only when the count is zero.
      */
     private boolean checkValidation() {
         // The error text view is looked up and cleared on each run, so a message from an earlier
         // attempt does not linger.
         date.clearFocus();
         txtErrorMsg = (TextView) findViewById(R.id.textErrorMsg);
         txtErrorMsg.setText("");

         int cntErr = 0;

         if (editCanisterMaxLevel.getText().toString().isEmpty()) {
             cntErr++;
             editCanisterMaxLevel.setError("Empty");
             editCanisterMaxLevel.requestFocus();
         } else
             editCanisterMaxLevel.setError(null);

         if (editCanisterReserveLevel.getText().toString().isEmpty()) {
             cntErr++;
             editCanisterReserveLevel.setError("Empty");
             editCanisterReserveLevel.requestFocus();
         } else
             editCanisterReserveLevel.setError(null);

         if (editCanisterMaxLevel2.getText().toString().isEmpty()) {
             cntErr++;
             editCanisterMaxLevel2.setError("Empty");
             editCanisterMaxLevel2.requestFocus();
         } else
             editCanisterMaxLevel2.setError(null);

         if (editCanisterReserveLevel2.getText().toString().isEmpty()) {
             cntErr++;
             editCanisterReserveLevel2.setError("Empty");
             editCanisterReserveLevel2.requestFocus();
         } else
             editCanisterReserveLevel2.setError(null);

        // StringToDate parses the year-month-day text written by this screen. A date later than
        // now is rejected.
        if (checkDateValidity(Common.StringToDate(enterdate.getText().toString()))) {
            cntErr++;
            txtErrorMsg.setText("Please enter date before today's date !");
            txtErrorMsg.requestFocus();

            // These minute and second fields are not looked up on this screen, so they stay null.
            if (editAgitationMinute != null) {
            if (editAgitationMinute.getText().toString().isEmpty()) {
                cntErr++;
                editAgitationMinute.setError("Empty");
                editAgitationMinute.requestFocus();
            }
            if (editAgitationSec.getText().toString().isEmpty()) {
                cntErr++;
                editAgitationSec.setError("Empty");
                editAgitationSec.requestFocus();
            }
            if (editIdleAgitationMinute.getText().toString().isEmpty()) {
                cntErr++;
                editIdleAgitationMinute.setError("Empty");
                editIdleAgitationMinute.requestFocus();
            }
            if (editIdleAgitationSec.getText().toString().isEmpty()) {
                cntErr++;
                editIdleAgitationSec.setError("Empty");
                editIdleAgitationSec.requestFocus();
            }
            if (editIdleIntervalHour.getText().toString().isEmpty()) {
                cntErr++;
                editIdleIntervalHour.setError("Empty");
                editIdleIntervalHour.requestFocus();
            }
            if (editIdleIntervalMinute.getText().toString().isEmpty()) {
                cntErr++;
                editIdleIntervalMinute.setError("Empty");
                editIdleIntervalMinute.requestFocus();
            }
            }
        }

            if (editOffset.getText().toString().isEmpty()) {
                cntErr++;
                editOffset.setError("Empty");
                editOffset.requestFocus();
            }else
                editOffset.setError(null);

            if (editCurrency.getText().toString().isEmpty()) {
                cntErr++;
                editCurrency.setError("Empty");
                editCurrency.requestFocus();
            }else
                editCurrency.setError(null);

            // An empty description gets an error mark, but cntErr is not raised, so it alone does
            // not stop the save.
            if (editDescription.getText().toString().isEmpty()) {
                editDescription.setError("Empty");
                editDescription.requestFocus();
            }else
                editDescription.setError(null);

        return cntErr <= 0 ? true : false;
    }
    /**
     * Runs only for configuration changes this activity handles itself. In portrait it inflates
     * the layout again; other orientations keep the current views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // If Orientation Change Event Called
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_machine_setup);
        }


    }
    /**
     * Back ends the screen without saving.
     */
    @Override
    public void onBackPressed() {
        finish();

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true when the date lies after the current moment. Date.getYear counts from 1900 and
     * getMonth from 0, so adding 1900 rebuilds the calendar year, and seconds are dropped. A date
     * at 00:00 today is earlier than now and returns false.
     */
    protected boolean checkDateValidity(Date date) {
        Calendar calendar1 = new GregorianCalendar(date.getYear()+1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());
        Calendar calendar2 = Calendar.getInstance();
        return (calendar1.getTimeInMillis() - calendar2.getTimeInMillis() > 0);
    }

   /**
    * Binds every form view by ID and writes defaults: 2500 and 250 for both level pairs and 32 for
    * the canister count, which stored values overwrite in onCreate when a setup row exists. It
    * also fills the version spinner and must run before clickEvent and before any field is read.
    */
   public void initview()  {

        editCompanyName = (EditText) findViewById(R.id.editComapanyName);
        editVersion = (EditText) findViewById(R.id.editVersion);
        editModelNumber = (EditText) findViewById(R.id.editModelNumber);
        editSerialNumber = (EditText) findViewById(R.id.editSerialNumber);
        date = (ImageView) findViewById(R.id.date);
        enterdate = (EditText) findViewById(R.id.enterdate);

        edtCanister = (EditText) findViewById(R.id.edtCanister);

        editCanisterMaxLevel = (EditText) findViewById(R.id.editCanisterMaxLevel);
        editCanisterReserveLevel = (EditText) findViewById(R.id.editCanisterReserveLevel);


        editShopName = (EditText) findViewById(R.id.editShopName);
        editAddressLine1 = (EditText) findViewById(R.id.editAddressLine1);
        editAddressLine2 = (EditText) findViewById(R.id.editAddressLine2);
        editCity = (EditText) findViewById(R.id.editCity);
        editState = (EditText) findViewById(R.id.editState);
        editPinCode = (EditText) findViewById(R.id.editPinCode);
        editDealerName = (EditText) findViewById(R.id.editDealerName);

        editCurrency = (EditText) findViewById(R.id.editCurrency);
        editDescription = (EditText) findViewById(R.id.editCurrencyDescription);


        editCanisterMaxLevel = (EditText) findViewById(R.id.editCanisterMaxLevel);

        edtCanister = (EditText) findViewById(R.id.edtCanister);
        editCanisterReserveLevel = (EditText) findViewById(R.id.editCanisterReserveLevel);

        editOffset = (EditText) findViewById(R.id.editOffset);
        editPurgeQuantity = (EditText) findViewById(R.id.editPurgeQuantity);
        spnAutoPurgeTime = (Spinner) findViewById(R.id.spnAutoPurgeTime);

        editAgitationStartTime = (EditText) findViewById(R.id.editAgitationStartTime);
        editAgitationIdleTime = (EditText) findViewById(R.id.editAgitationIdleTime);
        editAgitationIdleIntervalTime = (EditText) findViewById(R.id.editAgitationIdleIntervalTime);

        editStartTimeSec = (EditText) findViewById(R.id.editStartTimeSec);
        editIdelTimeSec = (EditText) findViewById(R.id.editIdelTimeSec);
        editIdelIntervalTimeSec = (EditText) findViewById(R.id.editIdelIntervalTimeSec);
        editAgitationTimeSec = (EditText) findViewById(R.id.editAgitationTimeSec);
        editAutoPurgeTime = (EditText) findViewById(R.id.editAutoPurgeTime);

        editAgitationTime = (EditText) findViewById(R.id.editAgitationTime);
        txtformulaUnitHint = (TextView) findViewById(R.id.txtformulaUnitHint);

        rdoFillLeft = (RadioButton)findViewById(R.id.rdobtnleft);
        rdoFillRight = (RadioButton)findViewById(R.id.rdobtnright);

        /**
         * Display Agitator  "SetUp"
         */
        rdoDisplayAgitatorOff = (RadioButton)findViewById(R.id.rdosetupoff);
        rdoDisplayAgitatorOn = (RadioButton)findViewById(R.id.rdosetupon);
        /**
         * Default Agitator   "On" "OFF"
         */
        rdoDefaultAgitatorOff = (RadioButton)findViewById(R.id.rdodefoff);
        rdoDefaultAgitatorOn = (RadioButton)findViewById(R.id.rdodefon);

        /**
         * Auto Dispense "Yes" "No"
         */
        rdoAutoDispenseNo = (RadioButton)findViewById(R.id.rdodispenseno);
        rdoAutoDispenseYes = (RadioButton)findViewById(R.id.rdodispenseyes);

        radioMRPyes = (RadioButton)findViewById(R.id.radioMRPyes);
        radioMRPno = (RadioButton)findViewById(R.id.radioMRPno);

        radioPriceonProductno = (RadioButton)findViewById(R.id.radioPriceonProductno);
        radioPriceonProductyes = (RadioButton)findViewById(R.id.radioPriceonProductyes);

        spnrCanSize = (Spinner) findViewById(R.id.spinnerCanSize);

        spnrversion = (Spinner) findViewById(R.id.spnversion);

        editCanisterMaxLevel2 = (EditText) findViewById(R.id.editCanisterMaxLevel2);
        editCanisterReserveLevel2 = (EditText) findViewById(R.id.editCanisterReserveLevel2);

        editCompanyLink = (EditText) findViewById(R.id.editCompanyLink);


        labelCanSizeNormal = (LinearLayout) findViewById(R.id.labelCanSizeNormal);
        labelCanSizeNormal2 = (LinearLayout) findViewById(R.id.labelCanSizeNormal2);
        labelIPAddress = (LinearLayout) findViewById(R.id.labelIPAddress);

        radioCommunication = (RadioGroup) findViewById(R.id.radioCommunication);
        rdoUSB = (RadioButton) findViewById(R.id.rdoUSB);
        rdoWifi = (RadioButton) findViewById(R.id.rdoWifi);
        et_IPAddress = (EditText) findViewById(R.id.et_IPAddress);
        et_Port = (EditText) findViewById(R.id.et_Port);

        radioChipVersion = (RadioGroup)findViewById(R.id.radioChipVersion);
        rdoChipVersion = (RadioButton) findViewById(R.id.rdoChipVersion);

        chkAutoRecycle = (CheckBox) findViewById(R.id.chkAutoRecycle);
        chkDispenseFill = (CheckBox) findViewById(R.id.chkDispenseFill);

        editAutoPurgeQTY = (EditText) findViewById(R.id.editAutoPurgeQTY);

        spnGraduationLevel = (Spinner) findViewById(R.id.spnGraduationLevel);

        labelUnitConfigaration = (LinearLayout) findViewById(R.id.labelUnitConfigaration);
        rdoMililiter = (RadioButton) findViewById(R.id.rdoMililiter);
        rdoShot = (RadioButton) findViewById(R.id.rdoShot);
        editQuantityPerShot = (EditText) findViewById(R.id.editQuantityPerShot);

        btnSave = (Button) findViewById(R.id.buttonSave);

        editCanisterMaxLevel.setText("2500");

        edtCanister.setText("32");
        editCanisterReserveLevel.setText("250");
        editCanisterMaxLevel2.setText("2500");
        editCanisterReserveLevel2.setText("250");


        i = 0;
        // Fills arrversion with "1" to "10", so label i + 1 sits at index i.
        while (i < 10)
        {
            arrversion[i] = String.valueOf(i + 1);
            i++;
        }

        ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this,R.layout.spinner_text, arrversion);
        adapter_state.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrversion.setAdapter(adapter_state);

        radioValve = (RadioGroup)findViewById(R.id.radioValve);
        rdoRegular =(RadioButton) findViewById(R.id.rdobtnRegular);
        rdoFRKN = (RadioButton)findViewById(R.id.rdobtnFRKN);

        atutoPargeArea = (LinearLayout) findViewById(R.id.atutoPargeArea);

    }
    /**
     * Any options item, including the home arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here: close this activity
        finish();
        return true;
    }

    /**
     * Sends one command under a timeout: a one-shot timer fires after MachineComm.COMMAND_TIMEOUT
     * unless serialData cancels it first. On timeout it stops the timer, resets the flags, shows
     * the communication error and re-enables save. The manual command goes first once per
     * sequence. Nothing is sent unless the USB service is bound and connected; in that case only
     * the timeout runs.
     */
    private void doCommand(int commandCode)
    {
        timerComm = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so its UI work is posted to
                // handlerComm.
                handlerComm.post(new Runnable() {
                    public void run() {
                        timerComm.cancel();
                        commOK = true;
                        manualSent = false;

                communicationError() ;
                        btnSave.setEnabled(true);
                    }
                });
            }
        };
        timerComm.schedule(task, MachineComm.COMMAND_TIMEOUT);
        // The flags and buffers are reset after scheduling and before sending, so any reply to
        // this send starts a fresh commData.
        commOK = false;
        commFeedback = "";
        commData = "";
        if (!manualSent)
        {
            manualSent = true;
            if (usbService != null && usbService.IsConnected()){

                machineComm.SendCommand(MachineComm.SCE_CMD_Manual);
            }
        }

        if (usbService != null && usbService.IsConnected()){

            machineComm.SendCommand(commandCode);
        }
    }


    /**
     * Same timeout and reset steps as doCommand(int), but this overload sends the command with its
     * data and never sends the manual command first.
     */
    private void doCommand(int commandCode, String commandData)
    {
        timerComm = new Timer();
        TimerTask task = new TimerTask() {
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
        timerComm.schedule(task, MachineComm.COMMAND_TIMEOUT);
        commOK = false;
        commFeedback = "";
        commData = "";
        if (usbService != null && usbService.IsConnected()){
            machineComm.SendCommand(commandCode, commandData);
        }

    }

    // Hex digits A-F are sent to the machine as the characters ':' to '?'
    private String IntegerToSingleHex(int data)
    {
        // For example, 10 is "a", becomes ":" and is padded to "0:"; 26 becomes "1:" and 255
        // becomes "??". Values of 256 or more give three or more characters, because padLeft never
        // shortens.
        return padLeft(Integer.toHexString(data).replace("A", ":").replace("B", ";").replace("C", "<").replace("D", "=").replace("E", ">").replace("F", "?").replace("a", ":").replace("b", ";").replace("c", "<").replace("d", "=").replace("e", ">").replace("f", "?"), 2, '0');
    }

    /**
     * Right-aligns value in a field of length characters with String.format, then replaces the
     * spaces with padChar, so "5" with length 2 becomes " 5" and then "05". Any spaces already
     * inside value are replaced too.
     */
    private String padLeft(String value, int length, char padChar)
    {
        return String.format("%1$" + length + "s", value).replace(' ', padChar);
    }

    /**
     * Handles each chunk of serial text: shows it as a toast, keeps only letters, digits and the
     * characters :;<=>?, and appends it to commData. Once the buffer matches, the command counts
     * as answered: commOK is set, the timeout is cancelled and save is re-enabled.
     */
    public final void serialData(String value)
    {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        // corrDataTemp is the first two characters of the current command data, or all of it when
        // shorter.
        String corrDataTemp = MachineComm.currentCommandData;

        if (corrDataTemp.length() >= 2)
            corrDataTemp = corrDataTemp.substring(0, 2);

        value = value.replaceAll("[^A-Za-z0-9:;<>=?]", "");
        commData += value;

        // Any one of these counts as a reply: the buffer starts with the full current command
        // data, contains "02" anywhere, or contains the first two characters of the command data.
        if (commData.startsWith(MachineComm.currentCommandData) || commData.indexOf("02") >= 0 || commData.indexOf(corrDataTemp) >= 0 ||
                (commData.startsWith(corrDataTemp) && !commOK))
        {
            commOK = true;
            // timerComm is null until the first doCommand call, so replies that arrive before any
            // command only set commOK.
            if (timerComm != null)
            {
                timerComm.cancel();
                btnSave.setEnabled(true);
            }

        }
    }
    /**
     * Disables save, then sends the agitation time command with the on time and interval each
     * encoded as two characters by IntegerToSingleHex; 5 and 12 give "05" followed by "0<". Save
     * comes back on after a matching reply or the timeout.
     */
    private void doSaveAgitationTime( int agitationTimeOn, int agitationTimeInterval)
    {
        Common.enableButton(btnSave, false);
        doCommand(MachineComm.SCE_CMD_AgitationTime, IntegerToSingleHex(agitationTimeOn)+IntegerToSingleHex(agitationTimeInterval));
    }
    /**
     * Shown by the timeout path of both doCommand overloads.
     */
    private void communicationError()
    {
        Toast.makeText(this, "Idle time settings could not be sent to the machine, but data has been saved.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the USB service on every resume when preferences say USB, pairing with the unbind in
     * onPause.
     */
    @Override
    public void onResume(){
        super.onResume();

        if(PreferenceCommon.getInstance().getIsWifi() == 0){
            startService(AAUSBService.class, usbConnection, null); // Start UsbService(if it was not started before) and Bind it
        }
    }

    /**
     * With USB, unbinds the connection bound in onResume. With Wi-Fi, the screen finishes as soon
     * as it leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(PreferenceCommon.getInstance().getIsWifi() == 0)
            unbindService(usbConnection);
        else
            finish();
    }

    /**
     * Starts the service only when AAUSBService.SERVICE_CONNECTED is false, copying each key of
     * extras as a string extra. It then always binds with BIND_AUTO_CREATE so onServiceConnected
     * receives the binder. Every call in this class passes null extras.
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
     * Null until onServiceConnected runs and again after onServiceDisconnected; doCommand checks
     * it before each send.
     */
    private AAUSBService usbService;
    /**
     * Created on the first connection and reused for later bindings.
     */
    private MyHandler mHandler = null;
    /**
     * On connection, takes the service from its binder and hands it the handler, so serial data
     * reaches serialData. It also gives the service to machineComm, so commands go out through the
     * same service.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            if (mHandler ==null) mHandler = new MyHandler(MachineSetupActivity.this);
            usbService.setHandler(mHandler);
            machineComm.SetUSBService(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };
    /**
     * Created in onServiceConnected, which Android calls on the main thread, so messages are
     * handled on the UI thread and serialData may touch views. Any exception while handling a
     * message is swallowed.
     */
    private class MyHandler extends Handler {
        private final WeakReference<MachineSetupActivity> mActivity;

        public MyHandler(MachineSetupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // msg.obj carries the raw bytes read from the serial port; they are decoded as
                    // UTF-8 before serialData sees them.
                    case AAUSBService.MESSAGE_FROM_SERIAL_PORT:
                        byte[] bytes = (byte[]) msg.obj;
                        String data = new String(bytes, "UTF-8");
                        serialData(data);
                        break;
                    case 1:
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows a dialog of sixteen cylinder rows, each with a max level spinner and a read-only
     * reserve field. Each spinner is preset from the stored max level of its cylinder, and its
     * listener keeps that cylinder's maxLevel and minlevel fields in step. The dialog's save
     * button writes the picked levels with UpdateCylinder.
     */
    private void displayDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.custom, null);

        final Spinner spnrCylinder1 = (Spinner) view.findViewById(R.id.spnCylinder1);
        final Spinner spnrCylinder2 = (Spinner) view.findViewById(R.id.spnCylinder2);
        final Spinner spnrCylinder3 = (Spinner) view.findViewById(R.id.spnCylinder3);
        final Spinner spnrCylinder4 = (Spinner) view.findViewById(R.id.spnCylinder4);
        final Spinner spnrCylinder5 = (Spinner) view.findViewById(R.id.spnCylinder5);
        final Spinner spnrCylinder6 = (Spinner) view.findViewById(R.id.spnCylinder6);
        final Spinner spnrCylinder7 = (Spinner) view.findViewById(R.id.spnCylinder7);
        final Spinner spnrCylinder8 = (Spinner) view.findViewById(R.id.spnCylinder8);
        final Spinner spnrCylinder9 = (Spinner) view.findViewById(R.id.spnCylinder9);
        final Spinner spnrCylinder10 = (Spinner) view.findViewById(R.id.spnCylinder10);
        final Spinner spnrCylinder11 = (Spinner) view.findViewById(R.id.spnCylinder11);
        final Spinner spnrCylinder12 = (Spinner) view.findViewById(R.id.spnCylinder12);
        final Spinner spnrCylinder13 = (Spinner) view.findViewById(R.id.spnCylinder13);
        final Spinner spnrCylinder14 = (Spinner) view.findViewById(R.id.spnCylinder14);
        final Spinner spnrCylinder15 = (Spinner) view.findViewById(R.id.spnCylinder15);
        final Spinner spnrCylinder16= (Spinner) view.findViewById(R.id.spnCylinder16);

        final EditText editCylinder1 = (EditText) view.findViewById(R.id.editCylinder1);
        final EditText editCylinder2 = (EditText) view.findViewById(R.id.editCylinder2);
        final EditText editCylinder3 = (EditText) view.findViewById(R.id.editCylinder3);
        final EditText editCylinder4 = (EditText) view.findViewById(R.id.editCylinder4);
        final EditText editCylinder5 = (EditText) view.findViewById(R.id.editCylinder5);
        final EditText editCylinder6 = (EditText) view.findViewById(R.id.editCylinder6);
        final EditText editCylinder7 = (EditText) view.findViewById(R.id.editCylinder7);
        final EditText editCylinder8 = (EditText) view.findViewById(R.id.editCylinder8);
        final EditText editCylinder9 = (EditText) view.findViewById(R.id.editCylinder9);
        final EditText editCylinder10 = (EditText) view.findViewById(R.id.editCylinder10);
        final EditText editCylinder11 = (EditText) view.findViewById(R.id.editCylinder11);
        final EditText editCylinder12 = (EditText) view.findViewById(R.id.editCylinder12);
        final EditText editCylinder13 = (EditText) view.findViewById(R.id.editCylinder13);
        final EditText editCylinder14 = (EditText) view.findViewById(R.id.editCylinder14);
        final EditText editCylinder15 = (EditText) view.findViewById(R.id.editCylinder15);
        final EditText editCylinder16 = (EditText) view.findViewById(R.id.editCylinder16);

        final TextView textCylinder1 = (TextView) view.findViewById(R.id.textCylinder1);
        final TextView textCylinder2 = (TextView) view.findViewById(R.id.textCylinder2);
        final TextView textCylinder3 = (TextView) view.findViewById(R.id.textCylinder3);
        final TextView textCylinder4 = (TextView) view.findViewById(R.id.textCylinder4);
        final TextView textCylinder5 = (TextView) view.findViewById(R.id.textCylinder5);
        final TextView textCylinder6 = (TextView) view.findViewById(R.id.textCylinder6);
        final TextView textCylinder7 = (TextView) view.findViewById(R.id.textCylinder7);
        final TextView textCylinder8 = (TextView) view.findViewById(R.id.textCylinder8);
        final TextView textCylinder9 = (TextView) view.findViewById(R.id.textCylinder9);
        final TextView textCylinder10 = (TextView) view.findViewById(R.id.textCylinder10);
        final TextView textCylinder11 = (TextView) view.findViewById(R.id.textCylinder11);
        final TextView textCylinder12 = (TextView) view.findViewById(R.id.textCylinder12);
        final TextView textCylinder13 = (TextView) view.findViewById(R.id.textCylinder13);
        final TextView textCylinder14 = (TextView) view.findViewById(R.id.textCylinder14);
        final TextView textCylinder15 = (TextView) view.findViewById(R.id.textCylinder15);
        final TextView textCylinder16 = (TextView) view.findViewById(R.id.textCylinder16);

        // Reserve levels follow from the max level choice and cannot be typed.
        editCylinder1.setEnabled(false);
        editCylinder2.setEnabled(false);
        editCylinder3.setEnabled(false);
        editCylinder4.setEnabled(false);
        editCylinder5.setEnabled(false);
        editCylinder6.setEnabled(false);
        editCylinder7.setEnabled(false);
        editCylinder8.setEnabled(false);
        editCylinder9.setEnabled(false);
        editCylinder10.setEnabled(false);
        editCylinder11.setEnabled(false);
        editCylinder12.setEnabled(false);
        editCylinder13.setEnabled(false);
        editCylinder14.setEnabled(false);
        editCylinder15.setEnabled(false);
        editCylinder16.setEnabled(false);

        Button btnCustomSave = (Button) view.findViewById(R.id.buttonCustomSave);
        Button btnCustomCancel = (Button) view.findViewById(R.id.buttonCustomCancel);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(view);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Reads the cylinder rows into parallel arrays: column 1 as the ID, column 3 as max level
        // and column 4 as min level. The presets below index these arrays from 0 to 15, one per
        // cylinder.
        Cursor csr1 = dbHelper.FetchCylinderDetails();
        if(csr1.getCount() > 0)
        {
            csr1.moveToFirst();
            Cylinder obcylinder = new Cylinder();
            obcylinder.populateFromCursor(csr1);
            cylinderIDArr = new String[csr1.getCount()];
            maxlevelArr = new String[csr1.getCount()];
            minlevelArr = new String[csr1.getCount()];
            int intRow = 0;
            while (!csr1.isAfterLast())
            {
                cylinderIDArr[intRow] = csr1.getString(1);
                maxlevelArr[intRow] = csr1.getString(3);
                minlevelArr[intRow] = csr1.getString(4);
                csr1.moveToNext();
                intRow++;
            }

        }
        csr1.close();


        // One adapter with "Select", "2500" and "5000" at positions 0 to 2 serves all sixteen
        // spinners.
        final String[] maxlevel = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this,R.layout.spinner, maxlevel);
        adapter_state.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder1.setAdapter(adapter_state);

        // For cylinder 1, every row is checked for ID "1". A stored max of 2500 selects position 1
        // with reserve 250, and 5000 selects position 2 with 400; any other value also falls back
        // to 2500 and 250.
        for(int i = 0; i<csr1.getCount();i++){
            if (cylinderIDArr[i].equals("1")) {
                String maxlevels = maxlevelArr[i];
                if (maxlevels.equals("2500")){
                    spnrCylinder1.setSelection(1);
                    editCylinder1.setText("250");
                } else if (maxlevels.equals("5000")) {
                    spnrCylinder1.setSelection(2);
                    editCylinder1.setText("400");
                }else {
                    spnrCylinder1.setSelection(1);
                    editCylinder1.setText("250");

                }
            }
        }
        // The chosen label sets the pair: "2500" gives 2500 and 250, "5000" gives 5000 and 400,
        // and "Select" sets both to "0", which the save button skips.
        spnrCylinder1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel1 = parent.getItemAtPosition(position).toString();
                if (maxLevel1 == "2500"){
                    minlevel1 = "250";
                    editCylinder1.setText("250");
                }else if(maxLevel1 == "5000"){
                    minlevel1 = "400";
                    editCylinder1.setText("400");
                }else{
                    maxLevel1 = "0";
                    minlevel1 = "0";
                    editCylinder1.setText("0");
                }
             }
             @Override
             public void onNothingSelected(AdapterView<?> parent) {
             }
        });

        final String[] maxlevel1 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state1 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder2.setAdapter(adapter_state);

        // Cylinders 2 to 16 are preset the same way but look only at the row at index N minus 1,
        // so cylinder 2 uses row 1 only when that row's ID is "2".
        if (cylinderIDArr[1].equals("2")) {
            String maxlevels2 = maxlevelArr[1];
            if (maxlevels2.equals("2500")){
                spnrCylinder2.setSelection(1);
                editCylinder2.setText("250");
            }else if (maxlevels2.equals("5000")) {
                spnrCylinder2.setSelection(2);
                editCylinder2.setText("400");
            }else {
                spnrCylinder2.setSelection(1);
                editCylinder2.setText("250");
            }
     }
        spnrCylinder2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel2 = parent.getItemAtPosition(position).toString();
                if (maxLevel2 == "2500"){
                    minlevel2 = "250";
                    editCylinder2.setText("250");

                }else if(maxLevel2 == "5000"){
                    minlevel2 = "400";
                    editCylinder2.setText("400");
                }else {
                    maxLevel2 = "0";
                    minlevel2 = "0";
                    editCylinder2.setText("0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel2 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state2 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder3.setAdapter(adapter_state);

        if (cylinderIDArr[2].equals("3")) {
            String maxlevels3 = maxlevelArr[2];
            if (maxlevels3.equals("2500")){
                spnrCylinder3.setSelection(1);
                editCylinder3.setText("250");
            }else if (maxlevels3.equals("5000")) {
                spnrCylinder3.setSelection(2);
                editCylinder3.setText("400");
            }else {
                spnrCylinder3.setSelection(1);
                editCylinder3.setText("250");
            }
        }
        spnrCylinder3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel3 = parent.getItemAtPosition(position).toString();
                if (maxLevel3 == "2500"){
                    minlevel3 = "250";
                    editCylinder3.setText("250");

                }else if(maxLevel3 == "5000"){
                    minlevel3 = "400";
                    editCylinder3.setText("400");
                }else {
                    editCylinder3.setText("0");
                    maxLevel3 = "0";
                    minlevel3 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel3 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state3 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder4.setAdapter(adapter_state);

        if (cylinderIDArr[3].equals("4")) {
            String maxlevels4 = maxlevelArr[3];
            if (maxlevels4.equals("2500")){
                spnrCylinder4.setSelection(1);
                editCylinder4.setText("250");
            }else if (maxlevels4.equals("5000")) {
                spnrCylinder4.setSelection(2);
                editCylinder4.setText("400");
            }
            else {
                spnrCylinder4.setSelection(1);
                editCylinder4.setText("250");
            }
        }
        spnrCylinder4.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel4 = parent.getItemAtPosition(position).toString();
                if (maxLevel4 == "2500"){
                    minlevel4 = "250";
                    editCylinder4.setText("250");
                }else if(maxLevel4 == "5000"){
                    minlevel4 = "400";
                    editCylinder4.setText("400");
                }else {
                    editCylinder4.setText("0");
                    maxLevel4 = "0";
                    minlevel4 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel4 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state4 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state4.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder5.setAdapter(adapter_state);

        if (cylinderIDArr[4].equals("5")) {
            String maxlevels5 = maxlevelArr[4];
            if (maxlevels5.equals("2500")){
                spnrCylinder5.setSelection(1);
                editCylinder5.setText("250");
            }else if (maxlevels5.equals("5000")) {
                spnrCylinder5.setSelection(2);
                editCylinder5.setText("400");
            }
            else {
                spnrCylinder5.setSelection(1);
                editCylinder5.setText("250");
            }

        }
        spnrCylinder5.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel5 = parent.getItemAtPosition(position).toString();
                if (maxLevel5 == "2500"){
                    minlevel5 = "250";
                    editCylinder5.setText("250");

                }else if(maxLevel5 == "5000"){
                    minlevel5 = "400";
                    editCylinder5.setText("400");
                }else {
                    editCylinder5.setText("0");
                    maxLevel5 = "0";
                    minlevel5 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel5 = { "Select", "2500","5000"};
        ArrayAdapter<String> adapter_state5 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state5.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder6.setAdapter(adapter_state);

        if (cylinderIDArr[5].equals("6")) {
            String maxlevels6 = maxlevelArr[5];
            if (maxlevels6.equals("2500")){
                spnrCylinder6.setSelection(1);
                editCylinder6.setText("250");
            }else if (maxlevels6.equals("5000")) {
                spnrCylinder6.setSelection(2);
                editCylinder6.setText("400");
            }else {
                spnrCylinder6.setSelection(1);
                editCylinder6.setText("250");

            }
        }
        spnrCylinder6.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel6 = parent.getItemAtPosition(position).toString();
                if (maxLevel6 == "2500"){
                    minlevel6 = "250";
                    editCylinder6.setText("250");

                }else if(maxLevel6 == "5000"){
                    minlevel6 = "400";
                    editCylinder6.setText("400");
                }else {
                    editCylinder6.setText("0");
                    maxLevel6 = "0";
                    minlevel6 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel6 = { "Select", "2500","5000"};
        final ArrayAdapter<String> adapter_state6 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state6.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder7.setAdapter(adapter_state);

        if (cylinderIDArr[6].equals("7")) {
            String maxlevels7 = maxlevelArr[6];
            if (maxlevels7.equals("2500")){
                spnrCylinder7.setSelection(1);
                editCylinder7.setText("250");
            }else if (maxlevels7.equals("5000")) {
                spnrCylinder7.setSelection(2);
                editCylinder7.setText("400");
            }else {
                spnrCylinder7.setSelection(1);
                editCylinder7.setText("250");
            }
        }
        spnrCylinder7.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel7 = parent.getItemAtPosition(position).toString();
                if (maxLevel7 == "2500"){
                    minlevel7 = "250";
                    editCylinder7.setText("250");

                }else if(maxLevel7 == "5000"){
                    minlevel7 = "400";
                    editCylinder7.setText("400");
                }else {
                    editCylinder7.setText("0");
                    maxLevel7 = "0";
                    minlevel7 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel7 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state7 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state7.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder8.setAdapter(adapter_state);

        if (cylinderIDArr[7].equals("8")) {
            String maxlevels8 = maxlevelArr[7];
            if (maxlevels8.equals("2500")){
                spnrCylinder8.setSelection(1);
                editCylinder8.setText("250");
            }else if (maxlevels8.equals("5000")) {
                spnrCylinder8.setSelection(2);
                editCylinder8.setText("400");
            }else {
                spnrCylinder8.setSelection(1);
                editCylinder8.setText("250");
            }
        }

        spnrCylinder8.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel8 = parent.getItemAtPosition(position).toString();
                if (maxLevel8 == "2500"){
                    minlevel8 = "250";
                    editCylinder8.setText("250");

                }else if(maxLevel8== "5000"){
                    minlevel8 = "400";
                    editCylinder8.setText("400");
                }else {
                    editCylinder8.setText("0");
                    maxLevel8 = "0";
                    minlevel8 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final String[] maxlevel8 = { "Select", "2500","5000" };
        ArrayAdapter<String> adapter_state8 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state8.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder9.setAdapter(adapter_state);

        if (cylinderIDArr[8].equals("9")) {
            String maxlevels9= maxlevelArr[8];
            if (maxlevels9.equals("2500")){
                spnrCylinder9.setSelection(1);
                editCylinder9.setText("250");
            }else if (maxlevels9.equals("5000")) {
                spnrCylinder9.setSelection(2);
                editCylinder9.setText("400");
            }else {
                spnrCylinder9.setSelection(1);
                editCylinder9.setText("250");
            }
        }

        spnrCylinder9.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel9 = parent.getItemAtPosition(position).toString();
                if (maxLevel9 == "2500"){
                    minlevel9 = "250";
                    editCylinder9.setText("250");

                }else if(maxLevel9 == "5000"){
                    minlevel9 = "400";
                    editCylinder9.setText("400");
                }else {
                    editCylinder9.setText("0");
                    maxLevel9 = "0";
                    minlevel9 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel9 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state9 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state9.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder10.setAdapter(adapter_state);

        if (cylinderIDArr[9].equals("10")) {
            String maxlevels10= maxlevelArr[9];
            if (maxlevels10.equals("2500")){
                spnrCylinder10.setSelection(1);
                editCylinder10.setText("250");
            }else if (maxlevels10.equals("5000")) {
                spnrCylinder10.setSelection(2);
                editCylinder10.setText("400");
            }else {
                spnrCylinder10.setSelection(1);
                editCylinder10.setText("250");
            }
        }
        spnrCylinder10.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel10 = parent.getItemAtPosition(position).toString();
                if (maxLevel10 == "2500"){
                    minlevel10 = "250";
                    editCylinder10.setText("250");

                }else if(maxLevel10 == "5000"){
                    minlevel10 = "400";
                    editCylinder10.setText("400");
                }else {
                    editCylinder10.setText("0");
                    maxLevel10= "0";
                    minlevel10 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel10 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state10 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state10.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder11.setAdapter(adapter_state);

        if (cylinderIDArr[10].equals("11")) {
            String maxlevels11= maxlevelArr[10];
            if (maxlevels11.equals("2500")){
                spnrCylinder11.setSelection(1);
                editCylinder11.setText("250");
            }else if (maxlevels11.equals("5000")) {
                spnrCylinder11.setSelection(2);
                editCylinder11.setText("400");
            }else {
                spnrCylinder11.setSelection(1);
                editCylinder11.setText("250");
            }
        }
        spnrCylinder11.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel11 = parent.getItemAtPosition(position).toString();
                if (maxLevel11 == "2500"){
                    minlevel11 = "250";
                    editCylinder11.setText("250");

                }else if(maxLevel11 == "5000"){
                    minlevel11 = "400";
                    editCylinder11.setText("400");
                }else {
                    editCylinder11.setText("0");
                    maxLevel11= "0";
                    minlevel11 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel11 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state11 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state11.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder12.setAdapter(adapter_state);

        if (cylinderIDArr[11].equals("12")) {
            String maxlevels12= maxlevelArr[11];
            if (maxlevels12.equals("2500")){
                spnrCylinder12.setSelection(1);
                editCylinder12.setText("250");
            }else if (maxlevels12.equals("5000")) {
                spnrCylinder12.setSelection(2);
                editCylinder12.setText("400");
            }else {
                spnrCylinder12.setSelection(1);
                editCylinder12.setText("250");
            }
        }
        spnrCylinder12.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel12 = parent.getItemAtPosition(position).toString();
                if (maxLevel12 == "2500"){
                    minlevel12 = "250";
                    editCylinder12.setText("250");

                }else if(maxLevel12 == "5000"){
                    minlevel12 = "400";
                    editCylinder12.setText("400");
                }else {
                    editCylinder12.setText("0");
                    maxLevel12= "0";
                    minlevel12 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel12 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state12 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state12.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder13.setAdapter(adapter_state);

        if (cylinderIDArr[12].equals("13")) {
            String maxlevels13= maxlevelArr[12];
            if (maxlevels13.equals("2500")){
                spnrCylinder13.setSelection(1);
                editCylinder13.setText("250");
            }else if (maxlevels13.equals("5000")) {
                spnrCylinder13.setSelection(2);
                editCylinder13.setText("400");
            }else {
                spnrCylinder13.setSelection(1);
                editCylinder13.setText("250");
            }
        }
        spnrCylinder13.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel13 = parent.getItemAtPosition(position).toString();
                if (maxLevel13 == "2500"){
                    minlevel13 = "250";
                    editCylinder13.setText("250");

                }else if(maxLevel13 == "5000"){
                    minlevel13 = "400";
                    editCylinder13.setText("400");
                }else {
                    editCylinder13.setText("0");
                    maxLevel13= "0";
                    minlevel13 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel13 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state13 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state13.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder14.setAdapter(adapter_state);

        if (cylinderIDArr[13].equals("14")) {
            String maxlevels14= maxlevelArr[13];
            if (maxlevels14.equals("2500")){
                spnrCylinder14.setSelection(1);
                editCylinder14.setText("250");
            }else if (maxlevels14.equals("5000")) {
                spnrCylinder14.setSelection(2);
                editCylinder14.setText("400");
            }else {
                spnrCylinder14.setSelection(1);
                editCylinder14.setText("250");
            }
        }
        spnrCylinder14.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel14 = parent.getItemAtPosition(position).toString();
                if (maxLevel14 == "2500"){
                    minlevel14 = "250";
                    editCylinder14.setText("250");

                }else if(maxLevel14 == "5000"){
                    minlevel14 = "400";
                    editCylinder14.setText("400");
                }else {
                    editCylinder14.setText("0");
                    maxLevel14= "0";
                    minlevel14 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel14 = { "Select","2500","5000"};
        ArrayAdapter<String> adapter_state14 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state14.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder15.setAdapter(adapter_state);

        if (cylinderIDArr[14].equals("15")) {
            String maxlevels15= maxlevelArr[14];
            if (maxlevels15.equals("2500")){
                spnrCylinder15.setSelection(1);
                editCylinder15.setText("250");
            }else if (maxlevels15.equals("5000")) {
                spnrCylinder15.setSelection(2);
                editCylinder15.setText("400");
            }else {
                spnrCylinder15.setSelection(1);
                editCylinder15.setText("250");
            }
        }
        spnrCylinder15.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel15 = parent.getItemAtPosition(position).toString();
                if (maxLevel15 == "2500"){
                    minlevel15 = "250";
                    editCylinder15.setText("250");

                }else if(maxLevel15 == "5000"){
                    minlevel15 = "400";
                    editCylinder15.setText("400");
                }else {
                    editCylinder15.setText("0");
                    maxLevel15= "0";
                    minlevel15 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final String[] maxlevel15 = { "Select","2500","5000" };
        ArrayAdapter<String> adapter_state15 = new ArrayAdapter<>(this, R.layout.spinner, maxlevel);
        adapter_state15.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCylinder16.setAdapter(adapter_state);

        if (cylinderIDArr[15].equals("16")) {
            String maxlevels16= maxlevelArr[15];
            if (maxlevels16.equals("2500")){
                spnrCylinder16.setSelection(1);
                editCylinder16.setText("250");
            }else if (maxlevels16.equals("5000")) {
                spnrCylinder16.setSelection(2);
                editCylinder16.setText("400");
            }else {
                spnrCylinder16.setSelection(1);
                editCylinder16.setText("250");
            }
        }
        spnrCylinder16.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxLevel16 = parent.getItemAtPosition(position).toString();
                if (maxLevel16 == "2500"){
                    minlevel16 = "250";
                    editCylinder16.setText("250");

                }else if(maxLevel16 == "5000"){
                    minlevel16 = "400";
                    editCylinder16.setText("400");
                }else {
                    editCylinder16 .setText("0");
                    maxLevel16= "0";
                    minlevel16 = "0";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Writes each cylinder whose label text equals its number and whose picked levels are not
        // "0", with one UpdateCylinder call each; obcylinder is refilled with each pair written.
        btnCustomSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Boolean doInsert = false;
                //Insert Cylinders
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(MachineSetupActivity.this);
                Cylinder obcylinder = new Cylinder();

                // For example, picking 5000 for cylinder 1 calls UpdateCylinder(1, 5000, 400).
                if(textCylinder1.getText().toString().equals("1")){
                    if(maxLevel1 != "0" && minlevel1 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder1.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel1));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel1));
                        doInsert = dbHelper.UpdateCylinder(cylinderID, Float.parseFloat(maxLevel1),Float.parseFloat(minlevel1));
                    }
                }

                if(textCylinder2.getText().toString().equals("2")){
                    if(maxLevel2 != "0" && minlevel2 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder2.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel2));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel2));
                        doInsert = dbHelper.UpdateCylinder(cylinderID, Float.parseFloat(maxLevel2),Float.parseFloat(minlevel2));
                    }
                }

                if(textCylinder3.getText().toString().equals("3")){
                    if(maxLevel3 != "0" && minlevel3 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder3.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel3));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel3));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel3),Float.parseFloat(minlevel3));
                    }
                }

                if(textCylinder4.getText().toString().equals("4")){
                    if(maxLevel4 != "0" && minlevel4 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder4.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel4));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel4));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel4),Float.parseFloat(minlevel4));
                    }
                }

                if(textCylinder5.getText().toString().equals("5")){
                    if(maxLevel5 != "0" && minlevel5 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder5.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel5));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel5));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel5),Float.parseFloat(minlevel5));
                    }
                }

                if(textCylinder6.getText().toString().equals("6")){
                    if(maxLevel6 != "0" && minlevel6 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder6.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel6));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel6));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel6),Float.parseFloat(minlevel6));
                    }
                }

                if(textCylinder7.getText().toString().equals("7")){
                    if(maxLevel7 != "0" && minlevel7 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder7.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel7));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel7));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel7),Float.parseFloat(minlevel7));
                    }

                }

                if(textCylinder8.getText().toString().equals("8")){
                    if(maxLevel8 != "0" && minlevel8 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder8.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel8));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel8));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel8),Float.parseFloat(minlevel8));
                    }

                }

                if(textCylinder9.getText().toString().equals("9")){
                    if(maxLevel9 != "0" && minlevel9 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder9.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel9));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel9));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel9),Float.parseFloat(minlevel9));
                    }
                }

                if(textCylinder10.getText().toString().equals("10")){
                    if(maxLevel10 != "0" && minlevel10 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder10.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel10));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel10));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel10),Float.parseFloat(minlevel10));
                    }
                }

                if(textCylinder11.getText().toString().equals("11")){
                    if(maxLevel11 != "0" && minlevel11 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder11.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel11));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel11));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel11),Float.parseFloat(minlevel11));
                    }
                }

                if(textCylinder12.getText().toString().equals("12")){
                    if(maxLevel12 != "0" && minlevel12 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder12.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel12));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel12));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel12),Float.parseFloat(minlevel12));
                    }

                }

                if(textCylinder13.getText().toString().equals("13")){
                    if(maxLevel13 != "0" && minlevel13 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder13.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel13));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel13));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel13),Float.parseFloat(minlevel13));
                    }
                }

                if(textCylinder14.getText().toString().equals("14")){
                    if(maxLevel14 != "0" && minlevel14 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder14.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel14));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel14));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel14),Float.parseFloat(minlevel14));
                    }

                }

                if(textCylinder15.getText().toString().equals("15")){
                    if(maxLevel15 != "0" && minlevel15 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder15.getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel15));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel15));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel15),Float.parseFloat(minlevel15));
                    }
                }

                if(textCylinder16 .getText().toString().equals("16")){
                    if(maxLevel16 != "0" && minlevel16 != "0")
                    {
                        int cylinderID = Integer.parseInt(textCylinder16 .getText().toString());
                        obcylinder.setCylinderID(cylinderID);
                        obcylinder.setMaxLevel(Float.parseFloat(maxLevel16));
                        obcylinder.setMinLevel(Float.parseFloat(minlevel16));
                        doInsert = dbHelper.UpdateCylinder(cylinderID,Float.parseFloat(maxLevel16),Float.parseFloat(minlevel16));
                    }
                }

                // doInsert holds only the result of the last update made, so the dialog closes
                // when that one succeeds. With no update made, it stays open.
                if(doInsert)
                {
                    Toast.makeText(MachineSetupActivity.this, "Successfully Saved", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }

            }
        });

        btnCustomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Reloads cylinderIDArr, maxlevelArr and minlevelArr from the cylinder rows, using the same
     * columns as displayDialog. With no rows, the arrays keep their earlier contents.
     */
    private void populateSpinner() {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        Cylinder obcylinder = new Cylinder();

        Cursor csr3 = dbHelper.FetchCylinderDetails();
        if(csr3.getCount() > 0)
        {
            csr3.moveToFirst();
            obcylinder.populateFromCursor(csr3);
            cylinderIDArr = new String[csr3.getCount()];
            maxlevelArr = new String[csr3.getCount()];
            minlevelArr = new String[csr3.getCount()];
            int intRow = 0;
            while (!csr3.isAfterLast())
            {
                cylinderIDArr[intRow] = csr3.getString(1);
                maxlevelArr[intRow] = csr3.getString(3);
                minlevelArr[intRow] = csr3.getString(4);
                csr3.moveToNext();
                intRow++;
            }

        }

        csr3.close();

    }


}
