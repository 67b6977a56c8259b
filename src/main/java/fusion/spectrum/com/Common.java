/*
 * Holds app-wide static state and helpers that every screen reads and writes directly, with no
 * instance needed. It covers constant codes for shade search modes, user roles, product types and
 * communication status, along with shared date formatters and multi-pattern date parsing. getSetup
 * loads the first setup row into SETUP_DETAILS, copies its IP and port into PreferenceCommon and
 * resolves UNIT. requireStartupPurge and requireStartupHome read SETUP_DETAILS, so getSetup must
 * run first. The rest are connectivity checks, a daily append-only text log, and widget styling
 * helpers.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.DispenseData;
import fusion.spectrum.com.model.Setup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Common {

    public static final double Chipversion_4_0 = 4.0;

    /**
     * Both paths are built once, when the class loads, from the external storage directory;
     * SaveDataLog writes its folders under root.
     */
    public static String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpectrumDispenseLog";
    public static String rootAsset = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpectrumAsset";

    /**
     * Aquret_Combo and SHADE_SEARCH_FAVOURITE both hold 5, so a mode value of 5 matches either
     * name.
     */
    public static final int SHADE_SEARCH_STANDARD = 1;
    public static final int SHADE_SEARCH_CUSTOM = 2;
    public static final int Aquret_Combo = 5;
    public static final int SHADE_SEARCH_HISTORY = 3;
    public static final int SHADE_CREATE_SHADE = 4;
    public static final int SHADE_SEARCH_FAVOURITE = 5;
    public static final int USER_ADMIN = 1;
    public static final int USER_DEALER = 2;
    public static final int USER_GENERAL = 3;

    /**
     * Set by getSetup from column 2 of the unit row that matches the setup's canister unit ID.
     */
    public static String UNIT;
    public static int UNITID;

    public static String version;
    public static String IMEI_NO;
    public static String baseURL_Download;

    public static int LicenceValidity;
    public static Date LicenceValidityDateUpTo;
    public static Date LicenceRenewOn;
    public static Setup setupDetails;
    public static String licenceRenewOnDate;
    public static String LicenceActivation_url;

    public static int RecheckDays, RecheckGracePeriod, LICENCE_EXPIRE;
    public static boolean DEBUGGING = false;
    public static String CURRENCY;
    public static String ListItemColor = "#fee900";
    public static Boolean HOMEfunction = false;
    public static Boolean AutoRecyclefunction = false;
    public static Date TodayDate;

    public static int User_Role;

    public static String DEALER_LOGIN = "";
    public static String ADMIN_LOGIN = "";
    public static String GENERALUSER_LOGIN = "";
    public static int Role_Admin, Role_Dealer, Role_General;
    /**
     * Stays null until getSetup finds a setup row, and requireStartupPurge and requireStartupHome
     * dereference it.
     */
    public static Setup SETUP_DETAILS;


    public static DispenseData currentDispenseData;

    /**
     * While false, SaveDataLog returns without touching the file system.
     */
    public static Boolean saveLogStatus = false;
    public static String SPECTRUM_DIRECTORY = "/Spectrum/";
    public static File flBackup;
    /**
     * Calibration steps kept as strings, in ascending order.
     */
    public static String[] calibration = {"0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1", "5", "99999"};
    public static Uri uri;

    public static int userType;
    public static String[] arrayCustomShadename;
    public static String[] arrayStandardShadeCode;
    public static String[] arrayCustomShadeCode;
    public static String[] arrayshadecode;
    public static String[] arrayStandardShadeName;

    /**
     * Static lists shared by every user of Common; their contents persist across screens until
     * some code changes them.
     */
    public static ArrayList<Integer> canNoArray = new ArrayList<>();
    public static ArrayList<Double> canQuantityArray = new ArrayList<>();
    /**
     * Filled in by CustomshadeActivity each time a custom shade is saved.
     */
    public static String customerName = "";
    public static String customerPhoneNo = "";

    /**
     * Ends in a separator, so a file name can be appended directly.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "Spectrum" + File.separator;

    /**
     * Status codes 0, 1 and 2 for a record's upload state.
     */
    public static int Communication_PENDING = 0;
    public static int Communication_UPLOADED = 1;
    public static int Communication_ERROR = 2;

    /**
     * Parsed once at class load through StringToDate, which matches its 24-hour pattern, "yyyy-MM-dd
     * HH:mm:ss". In dateFormat below, the digits are not pattern letters, so it always prints
     * midnight as a literal 00:00:00. SimpleDateFormat instances are not thread-safe, so use the
     * shared formatters here from one thread at a time.
     */
    public final static Date releaseDate=StringToDate("2017-04-25 23:59:59");

    //dateFormat to set start of day check compare Date
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

    //UI display date format
    public static SimpleDateFormat dateDisplay = new SimpleDateFormat("dd-MMM-yy");

    //ISO8601 equivalent date format
    public static SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //Product type decorative or solvent
    public static int ProductTypeDecorative = 1;
    public static int ProductTypeSolvent = 2;

    //Solvent colour
    public static String SolventColour="#FFDD33";

    static {
        // Runs when the class loads, after the field initializers above it in source order and
        // before those below it.
        LicenceActivation_url = "http://licensing.example/activation/activation.php";

    }

    public static boolean TuningFactor=false;
    public static boolean NoSwitch=true;
    public static boolean UseReverse=true;

    public static ArrayList<Integer> arrImageCodes=new ArrayList<Integer>();

    /**
     * Deprecated constructor: the year counts from 1900 and the month is zero-based.
     */
    public static Date lastAttendanceDate = new Date(100,0,1);



    /**
     * The body is empty and every member is static, so callers never need an instance.
     */
    public Common() throws UnknownHostException, SocketException {

    }

    /**
     * Null gives 0; any other value goes through toString, and text that is not an integer throws
     * NumberFormatException.
     */
    public static int GetInt(Object o) {
        return o != null ? Integer.parseInt(o.toString()) : 0;
    }

    /**
     * Null gives the empty string instead of the text "null".
     */
    public static String GetString(Object o) {
        return o != null ? o.toString() : "";

    }

    /**
     * Tries each pattern in turn and returns the first successful parse, or null when none match.
     * parse needs only a leading match, so text after the matched part is ignored and the order of
     * the patterns decides which one reads an input: those with an AM/PM marker come first.
     */
    public static Date StringToDate(String str) {
        // An input with a 24-hour time and no AM/PM fails the first pattern and matches the
        // second, and a date-only input with dashes matches the third. An input with slashes and
        // no time matches none of them, so the result is null.
        String dateStyles[] = { "yyyy-MM-dd hh:mm:ss a","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd", "yyyy/MM/dd hh:mm:ss a", "yyyy/MM/dd hh:mm:ss" };
        Date date = null;

        for (int i = 0; i < dateStyles.length; i++) {
            String style = dateStyles[i];
            // A new formatter for each pattern, local to the call, so parsing here never touches
            // the shared static formatters.
            SimpleDateFormat sd = new SimpleDateFormat(style);
            try {
                date = sd.parse(str);
                return date;
            } catch (ParseException e) {
                continue;
            }
        }

        return date;
    }

    public static String dateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        // DatePicker months are zero-based like this constructor's, so no shift is needed; only
        // the year is offset by 1900. Example: a picker month of 2 gives March.
        Date date=new Date(year-1900, month, day);

        // The digits in the pattern are literal, so the result is always that day at midnight.
        String returnDate=new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(date);

        return  returnDate;
    }

    public static String dateEndDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Date date=new Date(year-1900, month, day);

        // Pairs with dateFromDatePicker to give an inclusive range from the start to the end of
        // the chosen day.
        String returnDate=new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(date);

        return  returnDate;
    }

    public static boolean hasUnassignedCylinder(Context context){
        boolean bool;
        Cursor cPendingCylinder= DatabaseHelper.getInstance(context).GetUnassignedCylinder();
        // The result depends only on the row count; the cursor is closed before returning either
        // way.
        if (cPendingCylinder.getCount() > 0) {
            cPendingCylinder.moveToFirst();
            bool= true;
        }
        else{
            bool= false;
        }

        cPendingCylinder.close();

        return bool;
    }

    /**
     * Reads only the first setup row, and fills SETUP_DETAILS with a new Setup when one exists.
     */
    public static void getSetup(Context activity){
        DatabaseHelper db=DatabaseHelper.getInstance(activity);
        Cursor cSetup=db.GetSetup();
        if(cSetup.getCount()>0){
            cSetup.moveToFirst();
            SETUP_DETAILS=new Setup();
            SETUP_DETAILS.populateFromCursor(cSetup);
        }

        // The Wi-Fi address and port are mirrored into PreferenceCommon so that code reading
        // preferences sees the stored setup.
        String strIP=SETUP_DETAILS.getWiFiIPAddress();
        String strPort=String.valueOf(SETUP_DETAILS.getWifiPort());
        PreferenceCommon.getInstance().setIPAddress(strIP);
        PreferenceCommon.getInstance().setPort(strPort);
        cSetup.close();

        // Looks up the unit row by the canister unit ID; UNIT keeps its previous value when no row
        // matches.
        Cursor cUnit = db.GetUnit(SETUP_DETAILS.getCanisterUnitID());
        if(cUnit.getCount()>0){
            cUnit.moveToFirst();
            UNIT=cUnit.getString(2);

        }
        cUnit.close();
    }

    public static void enableButton(Button button,boolean isEnable){
        button.setEnabled(isEnable);
        if(isEnable){
            // Enabled and disabled states each get a fixed background colour, which replaces any
            // drawable set in the layout.
            button.setBackgroundColor(Color.parseColor("#1c0ba5"));
        }
        else {
            button.setBackgroundColor(Color.parseColor("#b4bbc1"));
        }
    }

    public static void enableRadioButton(RadioButton radioButton,boolean isEnable){
        radioButton.setEnabled(isEnable);
        if(isEnable){
            // Only the button tint changes with state; the text colour is left as it is.
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#303F9F"));
            radioButton.setButtonTintList(colorStateList);

        }
        else {
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#b4bbc1"));
            radioButton.setButtonTintList(colorStateList);
        }
    }

    public static boolean requireStartupPurge(){
        boolean purge=false;
        // Minutes since the epoch, which is the unit the last purge time is compared in.
        long time= System.currentTimeMillis()/(1000*60);
        int purgeTimer=SETUP_DETAILS.getAutoPurgeTime();
        int lastPurgeTime=SETUP_DETAILS.getLastPurgeTime();

        int timeDiff=(int) time-lastPurgeTime;
        // The auto-purge time is in hours. Example: a setting of 8 gives a limit of 480 minutes,
        // so a last purge 500 minutes ago gives true and one 300 minutes ago gives false.
        if(timeDiff>=(purgeTimer*60))
            purge=true;

        return purge;
    }

    public static boolean requireStartupHome(){
        boolean home=false;
        long time= System.currentTimeMillis()/(1000*60);
        int lastHomeTime=SETUP_DETAILS.getLastHomeTime();

        int timeDiff=(int) time-lastHomeTime;
        // Fixed limit of 240 minutes, measured in the same minutes-since-epoch as
        // requireStartupPurge.
        if(timeDiff>=(4*60))// 4 hours
            home=true;

        return home;
    }

    public static boolean CheckInternetConnectivity_SIMOnly(Context context){
        boolean ret=false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the mobile network; a connection that is still being set up counts as
        // connected.
        NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            ret = true;

        } else {
            ret = false;
        }

        return  ret;
    }
    public static boolean CheckInternetConnectivity(Context context){
        boolean ret=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeWIFIInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // True when either Wi-Fi or mobile is connected or connecting.
        if ((activeWIFIInfo != null && activeWIFIInfo.isConnectedOrConnecting()) ||
                (activeMobileInfo != null && activeMobileInfo.isConnectedOrConnecting()) ){
            ret = true;

        } else {
            ret = false;
        }

        return  ret;
    }

    public static void SaveDataLog(String strData,String folderName){
        if(saveLogStatus) {
            // One file per day, named from today's date, so every call on the same day appends to
            // the same file.
            String strFilePath = "Spectrum_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
            String fullPath = root + "/" + folderName + "/" + strFilePath;
            String path = root + "/" + folderName;

            File filePath=new File(path);
            if (!filePath.exists()) {
                // Creates the folder and any missing parents before the file is opened.
                filePath.mkdirs();
            }

            try {
                File filLog = new File(fullPath);
                if (!filLog.exists()) {
                    filLog.createNewFile();
                }
                // Opened in append mode, so earlier lines are kept; each entry ends in CR LF.
                FileOutputStream fOut = new FileOutputStream(filLog, true);
                OutputStreamWriter writer = new OutputStreamWriter(fOut);
                writer.append(strData + "\r\n");
                writer.close();
                fOut.close();
            } catch (FileNotFoundException e) {
                // Failures are printed and swallowed, so a failed log write never reaches the
                // caller.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up a screen's action bar: Up with the back arrow, and the bar colour and title suffix of
     * the product type.
     */
    public static void setTitleBar(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        boolean decorative = PreferenceCommon.getInstance().getProduct_type() == ProductTypeDecorative;
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity,
                decorative ? R.color.toolbarBG : R.color.GmailRedDark)));
        actionBar.setTitle(title + (decorative ? " (DECO)" : " (SOL)"));
    }
}
