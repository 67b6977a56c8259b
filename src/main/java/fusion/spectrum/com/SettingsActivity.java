/*
 * Settings screen of the dispensing app. onCreate matches the login value saved in MyPrefs against
 * the three role passwords from the setup table to pick a layout. initview then binds the icons,
 * and clickEvent wires each one to a screen, a dialog, an import or an export. Many actions run
 * only while updatestatus, refreshed from GetTrackingStatus in onResume, is 1 and no database
 * update version is pending. Exports run as AsyncTasks that write a CSV to external storage and
 * offer it for sharing. Imports go through a file chooser and uploadfile's copy into the import
 * folder, then a parser writes rows through DatabaseHelper.
 */
package fusion.spectrum.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fusion.spectrum.com.files_utils.FileUtils;
import fusion.spectrum.com.model.CalibrationModel;
import fusion.spectrum.com.model.Colourant;
import fusion.spectrum.com.model.Customshade;
import fusion.spectrum.com.model.Cylinder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Last path segment of the file picked for import. uploadfile sets it and uses it as the name
     * of the copy inside root.
     */
    String Filepathname = "";
    /**
     * initview looks these icons up again on every onResume, and clickEvent then gives each a
     * fresh listener, so the fields always point at the views of the current layout.
     */
    ImageView btnColourAssignment, btnMachineSetup, btnMaintanance, btnCalibration, btnDownloadCallibration, definepriceBtn,
            btnChangePassword, btnlogout, btnlogoutManual, btnUpdate,btnActivate,btnShadeexportimport,btnDisplayPrice,
            btnfillcanexportimport,btncalibrationexportimport,btnchipVersion,btnbyhistoryUpload,btnAgitation,btnDBImport
            ,btnDBExport,button_Product_Type,btnAboutus;
    TextView   txtspecVer;
    /**
     * Absolute path that FileUtils.getPath resolves from the chooser's content Uri. uploadfile
     * splits it on slashes to get the file name.
     */
    private String selectedFilePath;
    /**
     * Staging folder on external storage, created in onCreate if absent. Every imported file is
     * copied here first, so a later import with the same name overwrites the earlier copy.
     */
    File root = null;
    /**
     * Copy of the most recently picked file, handed to whichever importer matches the request
     * code.
     */
    File myFile = null;
    /**
     * Sixteen code slots for custom shade import. checkcolourant first loads them from GetColor to
     * test a header line, then Import replaces them with that header's own codes.
     */
    String[] colourantcode = new String[16];
    /**
     * Filled by ExportShade's first pass. Each slot ends up holding the last non-null code that
     * any row has at that position. Because it is a field, it keeps values left over from an
     * earlier export in this activity.
     */
    String[] exportColourantCodes = new String[16];
    /**
     * Rebuilt by ImportCalibration with one entry per data line. Its size is the number of lines
     * that the saved-row count must reach before the import reports success. Being static, it is
     * shared by all instances.
     */
    public static ArrayList<CalibrationModel> colourantCodearrayList = new ArrayList<>();
    /**
     * Value saved under "user" in MyPrefs at login. It is compared with the role passwords to
     * choose the layout and the price password check, and logout clears it.
     */
    String user;
    /**
     * Role passwords read from the setup table. When there are several rows, the values from the
     * last row remain.
     */
    String admin, dealer, general;
    /**
     * First column of GetTrackingStatus, read in onCreate and again in each onResume. The value 1
     * unlocks the gated actions.
     */
    int updatestatus;
    /**
     * Request codes tell onActivityResult which importer to run. Permission requests report
     * through a separate callback, so PERMISSION_REQUEST_CODE sharing the value 1 with
     * PICK_FILE_REQUEST does not clash.
     */
    private static final int PICK_FILE_REQUEST = 1;
    private static final int PICK_FILLCAN_FILE_REQUEST = 2;
    private static final int PICK_Restore_Database = 3;
    private static final int PICK_CALIBRATION_FILE_REQUEST = 4;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for SetDispenseType. When that screen returns, onActivityResult calls
     * populateData so the action bar matches the newly chosen product type.
     */
    private static final int REQUEST_PAGE=100;
    /**
     * First column of every GetColorAll row, rebuilt in initview. Downloaded and imported
     * calibration rows are saved only when their code is in this list.
     */
    ArrayList<String> arrayListColorantCode;
    int totalcolour;
    LinearLayout Label_Maintenance_calibration;
    ProgressDialog progressDialog;
    /**
     * Fetched fresh from GetPricePassword on each price click. Column 0 is checked for the admin
     * and column 1 for the dealer.
     */
    String dealerPricePassword, PricePassword;
    /**
     * Progress dialog of downloadCalibration, shown in onStart and dismissed in onFinish of the
     * same request.
     */
    ProgressDialog mDialog;
    /**
     * downloadCalibration replaces this with a new client on each call, so the 30 second timeout
     * is set on the client that actually sends.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Reply body of the last download. It is reset before each post and filled only by onSuccess,
     * which the handler delivers before onFinish. An empty value in onFinish therefore means no
     * successful reply arrived.
     */
    String asynchResult="";
    /**
     * Set when a download reply cannot be parsed.
     */
    String asynchMessage="";
    int MachineType = PreferenceCommon.getInstance().getMachineType();
    /**
     * Singleton helper behind every database read and write here. onCreate's local dbHelper is the
     * same instance.
     */
    DatabaseHelper dbHelper =DatabaseHelper.getInstance(SettingsActivity.this);
    /**
     * Built once when the activity is created, from the base URL held in PreferenceCommon.
     */
    String URL = PreferenceCommon.getInstance().getBASE_URL()+ "getcalibration.php";
    /**
     * Mirrors the product type in PreferenceCommon. populateData reads the stored type into this
     * field, and openDialog writes the user's choice to both.
     */
    int productType=0;

    /**
     * Wraps the base context with ViewPump, so views inflated by this activity pass through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Same preference file that logout clears, so after a logout this read returns null.
        SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        user = preferences.getString("user", null);
        // The stored value is the login password, so only its presence is logged
        Log.d("User===========", user != null ? "user set" : "user not set");

        // Import staging folder. mkdirs also creates any missing parent folders and returns false
        // rather than throwing when it cannot.
        root = new File(Environment.getExternalStorageDirectory() + File.separator + "Spectrum_CustomShade_Import" + File.separator);
        if (!root.exists()) {
            root.mkdirs();
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(SettingsActivity.this);
        Cursor cursorpw = dbHelper.GetSetup();
        cursorpw.moveToFirst();
        // Each row overwrites the three passwords, so the last row of GetSetup decides them. The
        // loop head repeats the moveToFirst above it.
        for (cursorpw.moveToFirst(); !cursorpw.isAfterLast(); cursorpw.moveToNext()) {

            admin = cursorpw.getString(cursorpw.getColumnIndex("AdminPassword"));
            dealer = cursorpw.getString(cursorpw.getColumnIndex("DealerPassWord"));
            general = cursorpw.getString(cursorpw.getColumnIndex("GeneralUserPassword"));
        }
        cursorpw.close();
        // Admin is checked first, then dealer, then general user. A value equal to more than one
        // password picks the earliest layout, and a value matching none sets no layout.
        if (user.equals(admin)) {
            setContentView(R.layout.activity_admin_settings);
        } else if (user.equals(dealer)) {
            setContentView(R.layout.activity_dealer_settings);
        } else if (user.equals(general)) {
            setContentView(R.layout.activity_general_user_settings);
        }
        // The layout must be set before populateData and initview, because both look up views or
        // the action bar that come from it.
        populateData();
        initview();
        // Storage access is needed for the import folder, the three exports and the copy step in
        // uploadfile.
        requestAppPermissions();

        clickEvent();



        // Read here so the first clicks see a status; onResume reads it again each time the screen
        // returns.
        Cursor cursor = dbHelper.GetTrackingStatus();
        cursor.moveToFirst();
        updatestatus = cursor.getInt(0);
    }

    /**
     * Adds the back arrow and colours the action bar by product type: decorative also sets the
     * status bar colour, solvent sets only the bar. Both changes need API 21 or later. Other
     * types, or older versions, keep the theme's look. It is called again after the product type
     * changes.
     */
    private void populateData() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
      productType = PreferenceCommon.getInstance().getProduct_type();
        if (productType == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor
                    (getApplicationContext(), R.color.toolbarBG)));
            actionBar.setTitle("Settings (DECO)");
        }
         if (productType == Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor
                    (getApplicationContext(), R.color.GmailRedDark)));
            actionBar.setTitle("Settings (SOL)");
        }
    }

    /**
     * Binds every icon field and rebuilds the colourant code list. It runs in onCreate and again
     * in each onResume, so on first start it runs twice.
     */
    public void initview() {
        btnColourAssignment = (ImageView) findViewById(R.id.btnColourAssignment);
        btnMachineSetup = (ImageView) findViewById(R.id.btnMachineSetup);
        btnMaintanance = (ImageView) findViewById(R.id.btnMaintenance);
        btnCalibration = (ImageView) findViewById(R.id.btnCalibration);
        definepriceBtn = (ImageView) findViewById(R.id.btndefineprice);
        btnDownloadCallibration = (ImageView) findViewById(R.id.btnDownloadCallibration);
        btnChangePassword = (ImageView) findViewById(R.id.btnChangePassword);
        btnlogout = (ImageView) findViewById(R.id.btnlogout);
        btnUpdate = (ImageView) findViewById(R.id.btnUpdate);
        btnShadeexportimport = (ImageView) findViewById(R.id.btnshadeexportimport);
        btnActivate = (ImageView) findViewById(R.id.btnActivate);
        btnDisplayPrice = (ImageView) findViewById(R.id.btnDisplayPrice);
        Label_Maintenance_calibration = findViewById(R.id.Label_Maintenance_calibration);
        btnlogoutManual = (ImageView) findViewById(R.id.btnlogoutManual);
        btnfillcanexportimport = findViewById(R.id.btnfillcanexportimport);
        btnchipVersion = findViewById(R.id.btnchipVersion);
        btnbyhistoryUpload = findViewById(R.id.btnbyhistoryUpload);
        btnAgitation = findViewById(R.id.btnAgitation);
        btnDBImport=findViewById(R.id.btnDBImport);
        btnDBExport=findViewById(R.id.btnDBExport);
        btncalibrationexportimport = findViewById(R.id.btncalibrationexportimport);
       button_Product_Type = (ImageView) findViewById(R.id.button_Product_Type);
        btnAboutus=(ImageView) findViewById(R.id.aboutus);

        Cursor cursor = dbHelper.GetChipVersion();
        cursor.moveToFirst();
        cursor.getInt(0);
        cursor.close();

        // The chip version icon is shown whatever version is stored.
        btnchipVersion.setVisibility(View.VISIBLE);

        // On an empty table isAfterLast is true straight after moveToFirst. The list then stays
        // empty, and every downloaded or imported calibration row is skipped.
        Cursor ct = dbHelper.GetColorAll();
        totalcolour=ct.getCount();
        ct.moveToFirst();
        arrayListColorantCode = new ArrayList<>();
        for (; !ct.isAfterLast(); ct.moveToNext()) {
            arrayListColorantCode.add(ct.getString(0));
        }

    }

    /**
     * Hides the maintenance and calibration section, the chip version, the password change and the
     * normal logout icons. It then shows the alternate logout icon, which calls the same logout.
     */
    private void manualMachineMenuSetup() {
        Label_Maintenance_calibration.setVisibility(View.GONE);
        btnMaintanance.setVisibility(View.GONE);
        btnCalibration.setVisibility(View.GONE);
        btnDownloadCallibration.setVisibility(View.GONE);
        btnchipVersion.setVisibility(View.GONE);
        btnChangePassword.setVisibility(View.GONE);
        btnlogout.setVisibility(View.GONE);
        btnlogoutManual.setVisibility(View.VISIBLE);
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this on each onResume rebinds
     * the icons without stacking handlers. Many handlers share one gate: updatestatus must be 1
     * and getDBUpdateVersion must return an empty string. Otherwise a centred toast asks for a
     * database update.
     */
    public void clickEvent() {
        btnMachineSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty update version marks a database update that has not finished. It
                // blocks the action just as a status other than 1 does.
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    // Machine setup opens only when no cylinder lacks a colourant. Otherwise a
                    // dialog that only its OK button can close shows a warning, and nothing opens.
                    boolean cylinder = Common.hasUnassignedCylinder(SettingsActivity.this);
                    if (cylinder) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setMessage("Warning colourants not assigned")
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, MachineSetupActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        // Unlike machine setup and calibration, colourant assignment needs only the gate;
        // unassigned cylinders do not block it.
        btnColourAssignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Intent intent = new Intent(SettingsActivity.this, ColourantActivity.class);
                    startActivity(intent);


                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

            }
        });
        btnAgitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Intent intent = new Intent(SettingsActivity.this, AgitationSetupActivity.class);
                    startActivity(intent);


                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

            }
        });
        // Licence activation is not gated, so a licence can be entered whatever the database
        // state.
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getBaseContext(), LicenceActivity.class));

            }
        });

        btnMaintanance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {

                    Intent intent = new Intent(SettingsActivity.this, MaintenenceActivity.class);
                    startActivity(intent);


                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

            }
        });

        btnCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same unassigned-cylinder check as machine setup, with a different message.
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    boolean cylinder = Common.hasUnassignedCylinder(SettingsActivity.this);
                    if (cylinder) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setMessage("Assign the colourants")
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, CalibrationActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        // Price definition depends on role. The admin must enter the first price password and the
        // dealer the second; any other user opens DefinePriceActivity directly. A wrong password
        // shows a toast and closes the dialog, so each new try needs another click.
        definepriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Cursor cursor = dbHelper.GetPricePassword();
                    cursor.moveToFirst();
                    // Both columns are read on each click, so a password changed on another screen
                    // takes effect without reopening this one.
                    PricePassword = cursor.getString(0);
                    dealerPricePassword = cursor.getString(1);

                    if (user.equals(admin)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog_pricepassword, null);

                        Button btnCancle = (Button) dialogView.findViewById(R.id.btnPriceCancle);
                        Button btnOk = (Button) dialogView.findViewById(R.id.btnPriceOk);
                        builder.setView(dialogView);
                        final EditText edtPricePassword = (EditText) dialogView.findViewById(R.id.editPricePassword);

                        final AlertDialog alertDialog = builder.create();

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Input is trimmed before comparing, so spaces around the password
                                // are ignored. The comparison is case sensitive.
                                String strEnteredPassword = edtPricePassword.getText().toString().trim();
                                if (strEnteredPassword.equals(PricePassword)) {
                                    // Matched successfully
                                    startActivity(new Intent(getBaseContext(), DefinePriceActivity.class));
                                    alertDialog.dismiss();
                                } else {
                                    Toast.makeText(SettingsActivity.this, "Please Enter Correct Password", Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                }
                            }
                        });

                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }

                    else if (user.equals(dealer)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog_pricepassword, null);
                        builder.setView(dialogView);

                        Button btnCancle = (Button) dialogView.findViewById(R.id.btnPriceCancle);
                        Button btnOk = (Button) dialogView.findViewById(R.id.btnPriceOk);
                        builder.setView(dialogView);
                        final EditText edtPricePassword = (EditText) dialogView.findViewById(R.id.editPricePassword);

                        final AlertDialog alertDialog = builder.create();

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String strEnteredPassword = edtPricePassword.getText().toString().trim();
                                if (strEnteredPassword.equals(dealerPricePassword)) {
                                    // Matched successfully
                                    startActivity(new Intent(getBaseContext(), DefinePriceActivity.class));
                                    alertDialog.dismiss();
                                } else {
                                    Toast.makeText(SettingsActivity.this, "Please Enter Correct Password", Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                }
                            }
                        });
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        startActivity(new Intent(getBaseContext(), DefinePriceActivity.class));
                    }
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        // Calibration download needs assigned cylinders, the licence key from the first column of
        // GetLicenseNo and a non-empty serial from GetSerial. A missing serial shows a toast
        // pointing to Machine Setup.
        btnDownloadCallibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    boolean cylinder = Common.hasUnassignedCylinder(SettingsActivity.this);
                    if (cylinder) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setMessage("Assign the colourants")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                         dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Cursor cursor = dbHelper.GetLicenseNo();
                        cursor.moveToFirst();
                        String key = cursor.getString(0);
                        cursor.close();

                        Cursor cursor1 = dbHelper.GetSerial();
                        cursor1.moveToFirst();
                        String toPostSerial = cursor1.getString(0);
                        cursor1.close();

                        if(toPostSerial!=null && !toPostSerial.isEmpty()){
                            downloadCalibration(key,toPostSerial);
                        }else{
                            Toast toast = Toast.makeText(SettingsActivity.this, "Please enter serial number of machine in Machine Setup to download calibration", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        // Password change, update, chip version, database import, about and history upload are not
        // gated, so they still work while the database is out of date.
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class));

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, UpdateActivity.class);
                startActivity(intent);


            }
        });

        // Display price settings: the admin and the general user get Pricedisplay, while a
        // dealer's click does nothing.
        btnDisplayPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {

                    Cursor cursor = dbHelper.GetPricePassword();
                    cursor.moveToFirst();
                    PricePassword = cursor.getString(0);
                    dealerPricePassword = cursor.getString(1);

                    if (user.equals(admin)) {

                        Pricedisplay();

                    }
                    else if (user.equals(dealer)) {
                        // Dealers cannot change the price display settings
                    } else
                        {
                        Pricedisplay();
                    }
                }

                else
                {
                    Toast toast=Toast.makeText(SettingsActivity.this,"Database is not up-to-date. Please update your database",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                }
            }
        });

        // Offers custom shade export and import in one dialog. Export dismisses the dialog and
        // runs CustomShadeExportOperation in the background.
        btnShadeexportimport.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    final Dialog dialog = new Dialog(SettingsActivity.this);
                    dialog.setContentView(R.layout.custom_exportimport);
                    dialog.setTitle("Custom Shades Export Import");
                    ImageView btnshadeexport = (ImageView) dialog.findViewById(R.id.btnExport);
                    ImageView btnshadeimport = (ImageView) dialog.findViewById(R.id.btnImport);
                    btnshadeexport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            try {
                                new CustomShadeExportOperation().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnshadeimport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The import button checks again that no update version is pending,
                            // but not the tracking status.
                            if (PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                                dialog.dismiss();
                                showFileChooser(PICK_FILE_REQUEST);
                            } else {
                                Toast toast = Toast.makeText(SettingsActivity.this, "Database update is not successfull. Please update your database", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        }
                    });
                    dialog.show();
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

        // The fill-can dialog opens when updatestatus is 1, even while an update version is
        // pending. Only its import button checks that version.
        btnfillcanexportimport.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {

                if (updatestatus == 1) {
                    final Dialog dialog = new Dialog(SettingsActivity.this);
                    dialog.setContentView(R.layout.custom_fillcan_exportimport);
                    dialog.setTitle("Fillcan Export Import");

                    ImageView btnfillcanexport = (ImageView) dialog.findViewById(R.id.btnExport);
                    ImageView btnfillcanimport = (ImageView) dialog.findViewById(R.id.btnImport);
                    btnfillcanexport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            try {

                              new FillCanExportOperation().execute();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    btnfillcanimport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                                dialog.dismiss();
                                showFileChooser(PICK_FILLCAN_FILE_REQUEST);
                            } else {
                                Toast toast = Toast.makeText(SettingsActivity.this, "Database update is not successfull. Please update your database", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Calibration export and import follow the fill-can rule: updatestatus alone opens the
        // dialog, and only import also needs no pending update version.
        btncalibrationexportimport.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {

                if (updatestatus == 1) {
                    final Dialog dialog = new Dialog(SettingsActivity.this);
                    dialog.setContentView(R.layout.custom_calibration_exportimport);
                    dialog.setTitle("Calibration Export Import");

                    ImageView btnfillcanexport = (ImageView) dialog.findViewById(R.id.btnCalibrationExport);
                    ImageView btnfillcanimport = (ImageView) dialog.findViewById(R.id.btnCalibrationImport);
                    btnfillcanexport.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            try {
                                new CalibrationExportOperation().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    btnfillcanimport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {

                            if (PreferenceCommon.getInstance().getDBUpdateVersion().equals(""))
                            {
                                dialog.dismiss();
                                showFileChooser(PICK_CALIBRATION_FILE_REQUEST);
                            }
                            else
                                {
                                Toast toast = Toast.makeText(SettingsActivity.this, "Database update is not successfull. Please update your database", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        btnchipVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivity(new Intent(getBaseContext(), ChipVersion.class));
            }
        });

        // Both logout icons call logout(), whichever one the current layout shows.
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        btnlogoutManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Database import is not gated, so a database can be replaced even while the status blocks
        // other actions.
        btnDBImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(),DBImportActivity.class));
            }
        });
        // Database export uses the full gate, unlike import above.
        btnDBExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Intent intent = new Intent(SettingsActivity.this, DBExportActivity.class);
                    startActivity(intent);


                } else {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
           }
        });

        // When Common.NoSwitch is set, the product type is chosen on SetDispenseType and the
        // result comes back as REQUEST_PAGE. Otherwise the inline radio dialog changes it here.
        button_Product_Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    if (Common.NoSwitch) {
                        Intent intent = new Intent(getBaseContext(), SetDispenseType.class);
                        startActivityForResult(intent, REQUEST_PAGE);
                    } else {
                        openDialog();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });
        btnAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this,AboutUsActivity.class));
            }
        });
        btnbyhistoryUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, HistoryUploadActivity.class));
            }
        });

    }

    /**
     * Shows a two-choice dialog preset from the stored product type; any other stored type leaves
     * both buttons unchecked. A click saves the choice to PreferenceCommon, repaints the bar
     * through populateData, sets the cached Common.arrayshadecode array to null and closes the
     * dialog.
     */
    private void openDialog() {
        View view = getLayoutInflater().inflate(R.layout.producttype, null);
        final RadioButton radioButtondeco = view.findViewById(R.id.radioDecorative);
        final RadioButton radioButtonMonoSA = view.findViewById(R.id.radioWaterSolvent);

        final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).create();
        dialog.setTitle("Choose Dispensing Mode");
        dialog.setView(view);
        // The dialog is shown before its buttons are checked. They are the same view objects, so
        // the checked state appears as soon as it is set.
        dialog.show();

        if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
            radioButtondeco.setChecked(true);
            radioButtonMonoSA.setChecked(false);
        } else if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeSolvent) {
            radioButtondeco.setChecked(false);
            radioButtonMonoSA.setChecked(true);
        }

        radioButtondeco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productType = Common.ProductTypeDecorative;
                radioButtondeco.setChecked(true);
                radioButtonMonoSA.setChecked(false);
                PreferenceCommon.getInstance().setProduct_type(productType);
                populateData();
                Common.arrayshadecode=null;
                dialog.dismiss();

            }
        });

        radioButtonMonoSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productType = Common.ProductTypeSolvent;
                radioButtondeco.setChecked(false);
                radioButtonMonoSA.setChecked(true);
                PreferenceCommon.getInstance().setProduct_type(productType);
                populateData();
                Common.arrayshadecode=null;
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks for confirmation before logging out. OK starts LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and the EXIT extra, clears MyPrefs so the saved user is gone, and
     * finishAffinity then closes this activity and those below it in the task that share its
     * affinity. Cancel only closes the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.logout_dialog, null);

        Button btnCancle = (Button) dialogView.findViewById(R.id.btnPriceCancle);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnPriceOk);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);

                // commit writes synchronously, so the cleared preferences are stored before the
                // activities finish.
                getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().clear().commit();
                finishAffinity();

            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the licence key and machine serial as form fields to getcalibration.php with a 30
     * second timeout. The reply must be a JSON array of objects that each hold status and result.
     * On SUCCESS, result holds a JSON array of calibration rows, and those rows replace the stored
     * calibration. A progress dialog stays up from onStart to onFinish.
     */
    public void downloadCalibration(String license,String serial) {
        RequestParams params = new RequestParams();
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        asynchResult="";
        params.put("key", license);
        params.put("serial", serial);

        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                mDialog = ProgressDialog.show(SettingsActivity.this,
                        "Please wait...", "Authenticating data ...", true);
                mDialog.setIndeterminate(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();

                // An empty body means onSuccess never stored anything, either because the request
                // failed or because the reply was empty. An error dialog then says no response
                // came.
                if (asynchResult.isEmpty()) {

                    new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("")
                            .setContentText("No response from server. Please try again.")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }else {
                    try {

                        JSONArray jMainarray;
                        jMainarray = new JSONArray(asynchResult);
                        String status="";
                        String message="";
                        // Each element's text is parsed again as an object and overwrites status
                        // and message, so the last element decides. An empty array leaves status
                        // empty, and no branch below shows anything.
                        for (int i = 0; i < jMainarray.length(); i++) {
                            JSONObject object = new JSONObject(jMainarray.getString(i));
                            status = object.getString("status");
                            message = object.getString("result");
                        }

                        if (status.equals("SUCCESS")) {
                           // With Common.TuningFactor false, a row with Range "0.5" and
                           // CalibrationFactor "1.2" becomes range 0.5, factor 1.2 and SFactor 1.
                           // With it true, CalibrationSFactor must also parse as an integer.
                           JSONArray jArray=new JSONArray(message);
                            // Stored calibration is cleared only when the reply holds rows and
                            // each row reads; an empty array or a malformed row keeps it.
                            if(jArray.length()==0)
                            {
                                Toast.makeText(SettingsActivity.this,"Please Upload CSV file and try again.No data for calibration uploaded.",Toast.LENGTH_LONG ).show();
                            }
                            else {
                                // getString throws on a missing key, and parseFloat or parseInt
                                // throws on text that is not a number. Either exception goes
                                // straight to the catch below.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object = jArray.getJSONObject(i);
                                    object.getString("ColorantCode");
                                    Float.parseFloat(object.getString("Range"));
                                    Float.parseFloat(object.getString("CalibrationFactor"));
                                    if (Common.TuningFactor) Integer.parseInt(object.getString("CalibrationSFactor"));
                                }
                                dbHelper.DeleteCalibration();

                                for (int i = 0; i < jArray.length(); i++) {

                                    // Common.User_Role values 0, 1 and 2 map to the role name
                                    // stored with each history entry. Any other value stores an
                                    // empty role.
                                    String role = "";
                                    if (Common.User_Role == 0) {
                                        role = "Admin";
                                    } else if (Common.User_Role == 1) {
                                        role = "Dealer";
                                    } else if (Common.User_Role == 2) {
                                        role = "User";
                                    }

                                    CalibrationModel calibModel=new CalibrationModel();
                                    JSONObject object=jArray.getJSONObject(i);
                                    calibModel.setColorantCode(object.getString("ColorantCode"));
                                    calibModel.setCalibrationRange(Float.parseFloat(object.getString("Range")));
                                    calibModel.setCalibrationFactor(Float.parseFloat(object.getString("CalibrationFactor")));
                                    if(Common.TuningFactor)
                                    {
                                        calibModel.setSFactor(Integer.parseInt(object.getString("CalibrationSFactor")));
                                    }
                                    else
                                    {
                                        calibModel.setSFactor(1);
                                    }

                                    // Rows whose code is not in arrayListColorantCode are skipped
                                    // without notice. History is written only when saveCalibration
                                    // returns true. The success toast appears either way.
                                    for(int k=0;k<arrayListColorantCode.size();k++)
                                    {
                                        if(arrayListColorantCode.get(k).equals(calibModel.getColorantCode()))
                                        {
                                            if (dbHelper.saveCalibration(calibModel))
                                            {
                                                dbHelper.saveCalibHistory(calibModel, role);
                                            }
                                            break;
                                        }

                                    }
                                }
                                Toast.makeText(SettingsActivity.this,"Calibration downloaded successfully",Toast.LENGTH_LONG ).show();
                            }

                        } else if (status.equals("FAILURE")) {

                            new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (status.equals("ERROR")) {

                            new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(message)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                    } catch (Exception ex) {
                        // A reply that does not parse leaves the stored calibration as it was, and
                        // nothing is shown to the user.
                        ex.printStackTrace();
                        asynchMessage = "Error in login.";
                    }
                }
            }

            // On failure the body is only printed. When there is no body, building the String
            // throws, and the catch shows the connectivity toast. In both cases onFinish then
            // reports no response, since asynchResult is still empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                try {

                    String xxx = new String(responseBody);
                    System.out.println("Login result : " + xxx);
                } catch (Exception ex) {
                    Toast.makeText(SettingsActivity.this, "The Wifi connection to the machine should be switched off.Connect to WIFI with internet or switch on your mobile data", Toast.LENGTH_LONG).show();
                }
                Log.d("HTTP==============", "Send Login Notification Failure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset, which is UTF-8 on Android.
                asynchResult = new String(responseBody);
                System.out.println("Login result : " + asynchResult);
            }
        });
    }

    /**
     * Writes every custom shade to Spectrum_CustomShade/CustomShade.csv on external storage. It
     * runs from CustomShadeExportOperation off the main thread, so its messages go through
     * exportMessage. The header holds twelve names and then the colourant codes. Each data row
     * holds twelve fields and sixteen quantity columns, the layout Import reads back.
     */
    public void ExportShade() throws IOException {

        final File folder = new File(Environment.getExternalStorageDirectory() + "/Spectrum_CustomShade");
        if (folder.exists()) {
            // File.delete removes only an empty directory. A folder that still holds an earlier
            // CSV stays, and the FileWriter below overwrites that file.
            folder.delete();  //delete if folder already exists
        }
        // mkdir returns false when the folder already exists; the result is only printed.
        boolean folderMade = folder.mkdir();
        System.out.println("Folder made:" + folderMade);
        String csv = (folder.toString() + "/" +"CustomShade.csv");
        FileWriter fw = null;
        final Cursor cursor;
        try {
            fw = new FileWriter(csv);
            cursor = dbHelper.SelectCustomShade();
            //append data to file with comma
            fw.append("Customer");
            fw.append(',');
            fw.append("CustomShade");
            fw.append(',');
            fw.append("CustomShadeCode");
            fw.append(',');
            fw.append("Product");
            fw.append(',');
            fw.append("SubProduct");
            fw.append(',');
            fw.append("CustomerPhoneNumber");
            fw.append(',');
            fw.append("Comments");
            fw.append(',');
            fw.append("Key1");
            fw.append(',');
            fw.append("Base");
            fw.append(',');
            fw.append("BaseCode");
            fw.append(',');
            fw.append("Formulation");
            fw.append(',');
            fw.append("Unit");
            fw.append(',');

            // The cursor is read in two passes: the first collects codes for the header, the
            // second writes the rows. An empty table produces a file holding only the twelve
            // header names.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    if (cursor.getString(cursor.getColumnIndex("Colourant1Code")) !=null)
                    {
                        exportColourantCodes[0] = cursor.getString(cursor.getColumnIndex("Colourant1Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant2Code")) !=null)
                    {
                        exportColourantCodes[1] = cursor.getString(cursor.getColumnIndex("Colourant2Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant3Code")) !=null)
                    {
                        exportColourantCodes[2] = cursor.getString(cursor.getColumnIndex("Colourant3Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant4Code")) !=null)
                    {
                        exportColourantCodes[3] = cursor.getString(cursor.getColumnIndex("Colourant4Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant5Code")) !=null)
                    {
                        exportColourantCodes[4] = cursor.getString(cursor.getColumnIndex("Colourant5Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant6Code")) !=null)
                    {
                        exportColourantCodes[5] = cursor.getString(cursor.getColumnIndex("Colourant6Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant7Code")) !=null)
                    {
                        exportColourantCodes[6] = cursor.getString(cursor.getColumnIndex("Colourant7Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant8Code")) !=null)
                    {
                        exportColourantCodes[7] = cursor.getString(cursor.getColumnIndex("Colourant8Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant9Code")) !=null)
                    {
                        exportColourantCodes[8] = cursor.getString(cursor.getColumnIndex("Colourant9Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant10Code")) !=null)
                    {
                        exportColourantCodes[9] = cursor.getString(cursor.getColumnIndex("Colourant10Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant11Code")) !=null)
                    {
                        exportColourantCodes[10] = cursor.getString(cursor.getColumnIndex("Colourant11Code"));
                    }
                   if (cursor.getString(cursor.getColumnIndex("Colourant12Code")) !=null)
                    {
                        exportColourantCodes[11] = cursor.getString(cursor.getColumnIndex("Colourant12Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant13Code")) !=null)
                    {
                        exportColourantCodes[12] = cursor.getString(cursor.getColumnIndex("Colourant13Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant14Code")) !=null)
                    {
                        exportColourantCodes[13] = cursor.getString(cursor.getColumnIndex("Colourant14Code"));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant15Code")) !=null)
                    {
                        exportColourantCodes[14] = cursor.getString(cursor.getColumnIndex("Colourant15Code"));
                    }
                    if( cursor.getString(cursor.getColumnIndex("Colourant16Code")) !=null)
                    {
                        exportColourantCodes[15] = cursor.getString(cursor.getColumnIndex("Colourant16Code"));
                    }

                } while (cursor.moveToNext());

                // Codes are written in slot order, null slots are skipped, and then the header
                // line ends.
                for(int i=0;i<16;i++){
                    if(exportColourantCodes[i]!=null) {
                        fw.append(exportColourantCodes[i]);
                        fw.append(',');
                    }
                }
                fw.append('\n');

                // Row fields 0 to 11 are customer, shade, shade code, product, sub product, phone,
                // Key1, Key2, the two base fields, formulation and unit. Column 12+i then holds
                // quantity i+1, left blank when null. Every line ends with a trailing comma.
                cursor.moveToFirst();
                do {
                    fw.append(cursor.getString(cursor.getColumnIndex("CustomerName")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("CustomShade")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("CustomShadeCode")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("Product")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("SubProduct")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("CustomerPhoneNo")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("Key1")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("Key2")));
                    fw.append(',');
                    int baseid=cursor.getInt(cursor.getColumnIndex("BaseID"));
                    // The two base fields come from GetBasecodes for the row's BaseID. Import
                    // later finds the base again by passing column 9, then column 8, to GetBaseId.
                    Cursor cursor1 = dbHelper.GetBasecodes(baseid);
                    cursor1.moveToFirst();
                    fw.append(cursor1.getString(0));
                    fw.append(',');
                    fw.append(cursor1.getString(1));
                    fw.append(',');
                    cursor1.close();
                    fw.append(cursor.getString(cursor.getColumnIndex("Formulation")));
                    fw.append(',');
                    int unitid=cursor.getInt(cursor.getColumnIndex("UnitID"));
                    // The unit name is read by column name from GetUnit for the row's UnitID.
                    // Import maps it back to an ID through GetUnit by name.
                    Cursor cursorunit = dbHelper.GetUnit(unitid);
                    cursorunit.moveToFirst();
                    String unit = cursorunit.getString(cursorunit.getColumnIndex("Unit"));
                    fw.append(unit);
                    fw.append(',');
                    cursorunit.close();
                    if (cursor.getString(cursor.getColumnIndex("Colourant1Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant1Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant2Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant2Qty")));
                        fw.append(',');
                    }else {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant3Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant3Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant4Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant4Qty")));
                        fw.append(',');
                    }else {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant5Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant5Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant6Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant6Qty")));
                        fw.append(',');
                    }else {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant7Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant7Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant8Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant8Qty")));
                        fw.append(',');
                    }else {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant9Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant9Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant10Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant10Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant11Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant11Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant12Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant12Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant13Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant13Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }

                    // An empty stored quantity is handled like null here; both give a blank field.
                    if (cursor.getString(cursor.getColumnIndex("Colourant14Qty")) != null && !cursor.getString(cursor.getColumnIndex("Colourant14Qty")).isEmpty() )
                    {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant14Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }

                    if (cursor.getString(cursor.getColumnIndex("Colourant15Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant15Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    if (cursor.getString(cursor.getColumnIndex("Colourant16Qty")) != null) {
                        fw.append(cursor.getString(cursor.getColumnIndex("Colourant16Qty")));
                        fw.append(',');
                    }
                    else
                    {
                        fw.append("");
                        fw.append(',');
                    }
                    fw.append('\n');
                } while (cursor.moveToNext());
            } else {
                exportMessage("File cannot be created as there is no value in the customshade database table");
            }
            cursor.close();
            fw.flush();
            fw.close();
            exportMessage("CSV file created successfully. The file is present in Spectrum folder of device storage");
        } catch (Exception e) {
            e.printStackTrace();
            exportMessage("CSV file creation was unsuccessful");
        }

    }

    /**
     * Every menu item, the home arrow included, finishes the screen with RESULT_OK, as back does
     * below, so the caller always sees RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }


    /**
     * Re-reading the tracking status here lets the gates reflect an update or import done on
     * another screen. initview and clickEvent then rebind the views and listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = dbHelper.GetTrackingStatus();
        cursor.moveToFirst();
        updatestatus = cursor.getInt(0);
        initview();
        clickEvent();
    }

    /**
     * Shares CustomShade.csv as a stream through the app's FileProvider authority with a
     * plain-text type, and lets the user pick the app. A missing or unreadable file returns
     * without any message. It is called from doInBackground after the export.
     */
    public void SendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Spectrum Sample Coatings");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Custom Shade Export");
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "/Spectrum_CustomShade/CustomShade.csv");
        if ((!file.exists()) || (!file.canRead()))  {
            return;
        } else {
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingsActivity.this,
                    "fusion.spectrum.com.provider", file));
            startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
        }
    }

    /**
     * Copies the chosen file into root under its own name and returns the copy. For example, a
     * picked path ending in Imports/shades.csv gives the name shades.csv and is copied to
     * root/shades.csv. When the source does not exist, the method returns null and copyFile does
     * nothing.
     */
    public File uploadfile(Intent data) throws IOException {
        File file=null;
        selectedFilePath = FileUtils.getPath(this,data.getData());

        String[] arrayforfilename = selectedFilePath.split("/");
        Filepathname = arrayforfilename[arrayforfilename.length-1];
        File  sourceLocation = new File(selectedFilePath);
        if (sourceLocation.exists()) {
            file = new File(root, Filepathname);
        }

        copyFile(sourceLocation, file);

        return file;
    }

    /**
     * Copies the whole source size into dst, starting at offset 0, through a channel transfer.
     * FileOutputStream truncates dst first. The method returns at once when src is missing.
     */
    public void copyFile(File src, File dst) throws IOException {
        if (!src.exists())
            return;
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        if(outChannel!=null&&inChannel!=null)
        {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        if (inChannel != null) {
            inChannel.close();
        }
        if (outChannel != null) {
            outChannel.close();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled chooser does nothing. Each import runs on
     * the main thread. Any exception is printed here and goes no further, including the
     * RuntimeException the importers throw after a read error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                try {
                    myFile = uploadfile(data);
                    Import(myFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == PICK_FILLCAN_FILE_REQUEST) {
                try {
                    myFile = uploadfile(data);
                    ImportFillCan(myFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == PICK_Restore_Database)//Database restore
            {
                try
                {
                    myFile = uploadfile(data);
                    DBImportActivity.ImportDatabase(this, myFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(requestCode== PICK_CALIBRATION_FILE_REQUEST)
            {
                try
                {
                    myFile = uploadfile(data);
                    ImportCalibration(myFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(requestCode== REQUEST_PAGE)
            {
                // Returning from SetDispenseType repaints the bar for the type stored there.
                populateData();
            }
        }
    }

    /**
     * Wraps the content-picking intent from FileUtils in a chooser. On a device with no app that
     * can answer, the click does nothing.
     */
    private void showFileChooser(int requestCode ) {
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), getString(R.string.chooser_title));
        try {
            startActivityForResult(intent, requestCode);
        }         catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Imports a custom shade CSV line by line. Lines count as header candidates until one passes
     * checkcolourant, and each failing candidate shows the colourant dialog. After that, a line
     * becomes a shade when its base, unit and formulation check out; otherwise a dialog names the
     * failed check and the line is skipped. A shade with the same name, code, customer, phone and
     * base replaces the stored one.
     */
    public void Import(File file) {
        FileReader file1 = null;
        try {
            file1 = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(file1);

        try {
            // Highest custom shade ID so far, or 0 when the cursor is null or empty.
            Cursor get_shadecode = dbHelper.GetMaxCustomShadeID();
            int shadecode= 0;
            if(get_shadecode != null && get_shadecode.getCount() >0) {
                get_shadecode.moveToFirst();
                shadecode = get_shadecode.getInt(0);
            }
            boolean headerread=false;
            String line = "";

            while ((line = buffer.readLine()) != null) {

                // split drops trailing empty strings, so a row whose last quantities are blank has
                // fewer fields. For example, a row with only the first quantity filled splits into
                // 13 fields, and columns 13 to 27 are absent.
                String[] tuple = line.split(",");
                Log.v("length", String.valueOf(tuple.length));

                if (headerread) {

                        //Importshade
                        Cursor cursor = dbHelper.GetBaseId(tuple[9], tuple[8]);
                        // Rows need at least twelve fields, since columns up to 11 are read
                        // without a length check. The base must be found from columns 9 and 8.
                        if(cursor.getCount() > 0){
                            cursor.moveToFirst();
                            int BaseID= cursor.getInt(0);

                            Cursor cursor1 = dbHelper.GetUnit(tuple[11]);
                            if(cursor1.getCount() > 0){
                                // A blank formulation shows the formulation dialog even when the
                                // base and unit matched.
                                if(!tuple[10].trim().equals(""))
                                {
                                    cursor1.moveToFirst();
                                    int UnitId= cursor1.getInt(0);

                                    Customshade cus = new Customshade();
                                    cus.setCustomerName(tuple[0]);
                                    cus.setCustomShade(tuple[1]);
                                    cus.setCustomShadeCode(tuple[2]);
                                    cus.setProduct(tuple[3]);
                                    cus.setSubProduct(tuple[4]);
                                    cus.setCustomerPhoneNo(tuple[5]);
                                    cus.setKey1(tuple[6]);
                                    cus.setKey2(tuple[7]);
                                    cus.setBaseID(BaseID);
                                    cus.setFormulation(tuple[10]);
                                    cus.setUnitID(UnitId);

                                    cus.setInActive(false);
                                    cus.setIsHide(false);
                                    cus.setProductType(PreferenceCommon.getInstance().getProduct_type());
                                    // IDs continue from the largest existing custom shade ID, as
                                    // CustomshadeActivity numbers them, and rise only for rows
                                    // that are saved. With a current maximum of 40
                                    // and three good rows, the new IDs are 41, 42 and 43. Skipped
                                    // rows use no number.
                                    shadecode++;
                                    cus.setCustomShadeID(shadecode);

                                    // The quantity in column 12+i is paired with colourantcode[i],
                                    // the code in the same column of the file header. A blank or
                                    // absent quantity is stored as -1.0 with a null code.
                                    if(tuple.length>12) {
                                        // Float.parseFloat throws on text that is not a number.
                                        // That exception is not an IOException, so it leaves
                                        // Import, and the rows saved before it stay.
                                        cus.setColourant1Qty(tuple[12].trim().equals("") ? -1.0F : Float.parseFloat(tuple[12]));
                                        cus.setColourant1Code(tuple[12].trim().equals("") ? null : colourantcode[0]);
                                    }else{
                                        cus.setColourant1Qty(-1.0F);
                                        cus.setColourant1Code(null);
                                    }
                                    if(tuple.length>13) {
                                        cus.setColourant2Qty(tuple[13].trim().equals("") ? -1.0F : Float.parseFloat(tuple[13]));
                                        cus.setColourant2Code(tuple[13].trim().equals("") ? null : colourantcode[1]);
                                    }else{
                                        cus.setColourant2Qty(-1.0F);
                                        cus.setColourant2Code(null);
                                    }
                                    if(tuple.length>14) {
                                        cus.setColourant3Qty(tuple[14].trim().equals("") ? -1.0F : Float.parseFloat(tuple[14]));
                                        cus.setColourant3Code(tuple[14].trim().equals("") ? null : colourantcode[2]);
                                    }else{
                                        cus.setColourant3Qty(-1.0F);
                                        cus.setColourant3Code(null);
                                    }
                                    if(tuple.length>15) {
                                        cus.setColourant4Qty(tuple[15].trim().equals("") ? -1.0F : Float.parseFloat(tuple[15]));
                                        cus.setColourant4Code(tuple[15].trim().equals("") ? null : colourantcode[3]);
                                    }else{
                                        cus.setColourant4Qty(-1.0F);
                                        cus.setColourant4Code(null);
                                    }
                                    if(tuple.length>16) {
                                        cus.setColourant5Qty(tuple[16].trim().equals("") ? -1.0F : Float.parseFloat(tuple[16]));
                                        cus.setColourant5Code(tuple[16].trim().equals("") ? null : colourantcode[4]);
                                    }else{
                                        cus.setColourant5Qty(-1.0F);
                                        cus.setColourant5Code(null);
                                    }
                                    if(tuple.length>17) {
                                        cus.setColourant6Qty(tuple[17].trim().equals("") ? -1.0F : Float.parseFloat(tuple[17]));
                                        cus.setColourant6Code(tuple[17].trim().equals("") ? null : colourantcode[5]);
                                    }else{
                                        cus.setColourant6Qty(-1.0F);
                                        cus.setColourant6Code(null);
                                    }
                                    if(tuple.length>18) {
                                        cus.setColourant7Qty(tuple[18].trim().equals("") ? -1.0F : Float.parseFloat(tuple[18]));
                                        cus.setColourant7Code(tuple[18].trim().equals("") ? null : colourantcode[6]);
                                    }else{
                                        cus.setColourant7Qty(-1.0F);
                                        cus.setColourant7Code(null);
                                    }
                                    if(tuple.length>19) {
                                        cus.setColourant8Qty(tuple[19].trim().equals("") ? -1.0F : Float.parseFloat(tuple[19]));
                                        cus.setColourant8Code(tuple[19].trim().equals("") ? null : colourantcode[7]);
                                    }else{
                                        cus.setColourant8Qty(-1.0F);
                                        cus.setColourant8Code(null);
                                    }
                                    if(tuple.length>20) {
                                        cus.setColourant9Qty(tuple[20].trim().equals("") ? -1.0F : Float.parseFloat(tuple[20]));
                                        cus.setColourant9Code(tuple[20].trim().equals("") ? null : colourantcode[8]);
                                    }else{
                                        cus.setColourant9Qty(-1.0F);
                                        cus.setColourant9Code(null);
                                    }

                                    if(tuple.length>21) {
                                        cus.setColourant10Qty(tuple[21].trim().equals("") ? -1.0F : Float.parseFloat(tuple[21]));
                                        cus.setColourant10Code(tuple[21].trim().equals("") ? null : colourantcode[9]);
                                    }else{
                                        cus.setColourant10Qty(-1.0F);
                                        cus.setColourant10Code(null);
                                    }

                                    if(tuple.length>22) {
                                        cus.setColourant11Qty(tuple[22].trim().equals("") ? -1.0F : Float.parseFloat(tuple[22]));
                                        cus.setColourant11Code(tuple[22].trim().equals("") ? null : colourantcode[10]);
                                    }else{
                                        cus.setColourant11Qty(-1.0F);
                                        cus.setColourant11Code(null);
                                    }

                                    if(tuple.length>23) {
                                        cus.setColourant12Qty(tuple[23].trim().equals("") ? -1.0F : Float.parseFloat(tuple[23]));
                                        cus.setColourant12Code(tuple[23].trim().equals("") ? null : colourantcode[11]);
                                    }else{
                                        cus.setColourant12Qty(-1.0F);
                                        cus.setColourant12Code(null);
                                    }

                                    if(tuple.length>24) {
                                        cus.setColourant13Qty(tuple[24].trim().equals("") ? -1.0F : Float.parseFloat(tuple[24]));
                                        cus.setColourant13Code(tuple[24].trim().equals("") ? null : colourantcode[12]);
                                    }else{
                                        cus.setColourant13Qty(-1.0F);
                                        cus.setColourant13Code(null);
                                    }

                                    if(tuple.length>25) {
                                        cus.setColourant14Qty(tuple[25].trim().equals("") ? -1.0F : Float.parseFloat(tuple[25]));
                                        cus.setColourant14Code(tuple[25].trim().equals("") ? null : colourantcode[13]);
                                    }else{
                                        cus.setColourant14Qty(-1.0F);
                                        cus.setColourant14Code(null);
                                    }

                                    if(tuple.length>26) {
                                        cus.setColourant15Qty(tuple[26].trim().equals("") ? -1.0F : Float.parseFloat(tuple[26]));
                                        cus.setColourant15Code(tuple[26].trim().equals("") ? null : colourantcode[14]);
                                    }else{
                                        cus.setColourant15Qty(-1.0F);
                                        cus.setColourant15Code(null);
                                    }

                                    if(tuple.length>27) {
                                        cus.setColourant16Qty(tuple[27].trim().equals("") ? -1.0F : Float.parseFloat(tuple[27]));
                                        cus.setColourant16Code(tuple[27].trim().equals("") ? null : colourantcode[15]);
                                    }else{
                                        cus.setColourant16Qty(-1.0F);
                                        cus.setColourant16Code(null);
                                    }

                                    // The duplicate lookup runs only when the table already holds
                                    // shades. The old row is deleted by ID, and SaveCustomShade
                                    // stores the replacement under the new ID set above.
                                    Cursor custidcursor = dbHelper.GetCustomShadeCode();
                                    if (custidcursor.getCount() > 0) {
                                        Cursor cursorcustomshade = dbHelper.getcustomshadeid(cus.getCustomShade(),
                                                cus.getCustomShadeCode(),cus.getCustomerName(),cus.getCustomerPhoneNo(),cus.getBaseID());
                                        if (cursorcustomshade.getCount() > 0) {
                                            cursorcustomshade.moveToFirst();
                                                int custid = cursorcustomshade.getInt(0);
                                                dbHelper.Deletecustomshade(custid);

                                        }
                                        cursorcustomshade.close();
                                    }

                                    dbHelper.SaveCustomShade(cus);
                                    // A toast shows for each saved row.
                                    Toast to=Toast.makeText(this,"CSV Imported successfully",Toast.LENGTH_LONG);
                                    to.setGravity(Gravity.CENTER,0,0);
                                to.show();
                                    custidcursor.close();
                                }else{
                                    dialogBoxFormulationNotMatch();
                                }
                            }else{
                                dialogBoxUnitNotMatch();
                            }
                            cursor1.close();


                        }
                        else
                        {
                            dialogBoxBaseNotMatch();
                        }
                        cursor.close();



                } else {
                    // Data rows are only read once a header with matching colourants was found
                    if (checkcolourant(tuple)) {
                        headerread=true;
                        // The quantity in column 12+i belongs to the code above it in the header,
                        // in the order that the export wrote them.
                        System.arraycopy(tuple, 12, colourantcode, 0, 16);
                    } else {
                        dialogBoxColorantNotMatch();
                    }
                }
            }
            get_shadecode.close();

        }
        catch (IOException e) {
            Toast to=Toast.makeText(this,"Cannot read CSV file",Toast.LENGTH_LONG);
            to.setGravity(Gravity.CENTER,0,0);
            to.show();
            // The toast is shown first; the RuntimeException then ends the import and is caught in
            // onActivityResult.
            throw new RuntimeException("Error in reading CSV file: " + e);
        }
        }


    /**
     * Loads all colourant codes from GetColor into colourantcode; Import then maps the quantities
     * by the header's codes. Returns true only when all 16 codes appear somewhere from column 12 onward of
     * the given line. Extra columns and any order are accepted; one missing code gives 15 and
     * false.
     */
    public boolean checkcolourant(String[] first) {
        Cursor cursor = dbHelper.GetColor();
        cursor.moveToFirst();
        int index = 0;
        // The inner do-while walks the whole cursor, so the outer for body runs once. On an empty
        // cursor, isAfterLast stops the loop before any read.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            do {
                colourantcode[index] = cursor.getString(0);
                index++;

            } while (cursor.moveToNext());
        }

        int countcol=0;
        // The break counts each stored code at most once, so a code repeated in the header does
        // not raise the count.
        for(int x=0;x<colourantcode.length;x++) {//check colourant columns
            for (int i = 12; i < first.length; i++) {
                if (colourantcode[x].equals(first[i])) {
                    countcol++;
                    break;
                }
            }
        }
        if(countcol==16)
            return true;

        return false;
    }
    /**
     * Each failing row shows its own dialog, so a file with several bad rows stacks several
     * dialogs.
     */
    public void dialogBoxBaseNotMatch()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Base Not Matching from database.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void dialogBoxColorantNotMatch()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Colorant Not Matching from database.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void dialogBoxUnitNotMatch()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Unit Not Matching from database.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void dialogBoxFormulationNotMatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Formulation has no value")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Edits eight price display flags held in PreferenceCommon as 1 for shown and 0 for hidden.
     * The boxes open with the stored flags. Save writes all eight whether they changed or not, and
     * Close drops the edits.
     */
    public void Pricedisplay() {

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(R.layout.custom_alert_displayprice);
        dialog.setTitle("Display Price");

        final CheckBox chkBasePrice = (CheckBox) dialog.findViewById(R.id.chkBaseprice);
        final CheckBox chkColourantPrice = (CheckBox) dialog.findViewById(R.id.chkColourantprice);
        final CheckBox chkShadePrice = (CheckBox) dialog.findViewById(R.id.chkShadeprice);
        final CheckBox chkTotal = (CheckBox) dialog.findViewById(R.id.chkTotal);
        final CheckBox chkDiscount = (CheckBox) dialog.findViewById(R.id.chkDiscount);
        final CheckBox chkSubtotalprice = (CheckBox) dialog.findViewById(R.id.chkSubtotalprice);
        // The box with id chkVat drives the Vat flag, and the box with id chkGstamt drives the
        // VATamt flag.
        final CheckBox chkGST = (CheckBox) dialog.findViewById(R.id.chkVat);
        final CheckBox chkVatamt = (CheckBox) dialog.findViewById(R.id.chkGstamt);


        final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        if (PreferenceCommon.getInstance().getBasePrice() == 1) {
            chkBasePrice.setChecked(true);
        } else {
            chkBasePrice.setChecked(false);
        }

        if (PreferenceCommon.getInstance().getColourantPrice() == 1) {
            chkColourantPrice.setChecked(true);
        } else {
            chkColourantPrice.setChecked(false);
        }

        if (PreferenceCommon.getInstance().getShadePrice() == 1) {
            chkShadePrice.setChecked(true);
        } else {
            chkShadePrice.setChecked(false);
        }
        if (PreferenceCommon.getInstance().getTotal() == 1) {
            chkTotal.setChecked(true);
        } else {
            chkTotal.setChecked(false);
        }
        if (PreferenceCommon.getInstance().getDiscount() == 1) {
            chkDiscount.setChecked(true);
        } else {
            chkDiscount.setChecked(false);
        }
        if (PreferenceCommon.getInstance().getSubtotalPrice() == 1) {
            chkSubtotalprice.setChecked(true);
        } else {
            chkSubtotalprice.setChecked(false);
        }
        if (PreferenceCommon.getInstance().getVat() == 1) {
           chkGST.setChecked(true);
        } else {
            chkGST.setChecked(false);
        }

        if (PreferenceCommon.getInstance().getVATamt() == 1) {
            chkVatamt.setChecked(true);
        } else {
            chkVatamt.setChecked(false);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; all eight writes then happen within this same click.
                dialog.dismiss();
                if (chkBasePrice.isChecked()) {
                    PreferenceCommon.getInstance().setBasePrice(1);
                } else {
                    PreferenceCommon.getInstance().setBasePrice(0);
                }
                if (chkColourantPrice.isChecked()) {
                    PreferenceCommon.getInstance().setColourantPrice(1);
                } else {
                    PreferenceCommon.getInstance().setColourantPrice(0);
                }

                if (chkShadePrice.isChecked()) {
                    PreferenceCommon.getInstance().setShadePrice(1);
                } else {
                    PreferenceCommon.getInstance().setShadePrice(0);
                }

                if (chkTotal.isChecked()) {
                    PreferenceCommon.getInstance().setTotal(1);
                } else {
                    PreferenceCommon.getInstance().setTotal(0);
                }

                if (chkDiscount.isChecked()) {
                    PreferenceCommon.getInstance().setDiscount(1);
                } else {
                    PreferenceCommon.getInstance().setDiscount(0);
                }

                if (chkSubtotalprice.isChecked()) {
                    PreferenceCommon.getInstance().setSubtotalPrice(1);
                } else {
                    PreferenceCommon.getInstance().setSubtotalPrice(0);
                }

                if (chkVatamt.isChecked()) {
                    PreferenceCommon.getInstance().setVATamt(1);
                } else {
                    PreferenceCommon.getInstance().setVATamt(0);
                }

                if (chkGST.isChecked()) {
                    PreferenceCommon.getInstance().setVat(1);
                } else {
                    PreferenceCommon.getInstance().setVat(0);
                }

            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Writes Colourant and CurrentLevel for each row of SelectFillCan to
     * Spectrum_FillCan/FillCan.csv, each line ending with a comma. The newline after the header is
     * written only when rows exist. Like the other exports, it runs off the main thread and
     * reports through exportMessage.
     */
    public void ExportFillCan() throws IOException {

        final File folder = new File(Environment.getExternalStorageDirectory() + "/Spectrum_FillCan");
        if (folder.exists()) {
            folder.delete();  //delete if folder already exists
        }
        boolean folderMade = folder.mkdir();
        System.out.println("Folder made:" + folderMade);
        String csv = (folder.toString() + "/" +"FillCan.csv");
        FileWriter fw = null;
        final Cursor cursor;
        try {
            fw = new FileWriter(csv);
            cursor = dbHelper.SelectFillCan();
            //append data to file with comma
            fw.append("Colourant");
            fw.append(',');
            fw.append("CurrentLevel");
            fw.append(',');

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fw.append('\n');

                cursor.moveToFirst();
                do {
                    fw.append(cursor.getString(cursor.getColumnIndex("Colourant")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("CurrentLevel")));
                    fw.append(',');
                    fw.append('\n');
                } while (cursor.moveToNext());
            } else {
                exportMessage("File cannot be created as there is no value in the customshade database table");
            }
            cursor.close();
            fw.flush();
            fw.close();

            exportMessage("CSV file created successfully. The file is present in Spectrum folder of device storage");
        } catch (Exception e) {
            e.printStackTrace();
            exportMessage("CSV file creation was unsuccessful");
        }

    }
    /** The export tasks run off the main thread, so their messages show through it. */
    private void exportMessage(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(SettingsActivity.this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Same sharing steps as SendEmail, applied to FillCan.csv.
     */
    public void SendEmailFillCan() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Spectrum Sample Coatings");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "FillCan Export");
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "/Spectrum_FillCan" +
                "/FillCan.csv");
        if ((!file.exists()) || (!file.canRead()))  {
            return;
        } else {
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingsActivity.this,
                    "fusion.spectrum.com.provider", file));
            startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
        }
    }
    /**
     * Same sharing steps as SendEmail, applied to Calibration.csv.
     */
    public void SendEmailCalibration() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Spectrum Sample Coatings");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Calibration File Export");
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "/Spectrum_Calibration" +
                "/Calibration.csv");
        if ((!file.exists()) || (!file.canRead()))  {
            return;
        } else {
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingsActivity.this,
                    "fusion.spectrum.com.provider", file));
            startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
        }
    }
    /**
     * Reads a fill-level CSV. The first line is the heading, and each later line gives a colourant
     * name in column 0 and a level in column 1. Levels are written only when the file names every
     * colourant the database holds. Success is reported only when exactly 32 cylinders were
     * updated; for example, 33 rows with one colourant repeated give 33 updates and the count
     * mismatch message, although each level was written.
     */
    public void ImportFillCan(File file) {
        FileReader file1 = null;
        try {
            file1 = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(file1);
        try {


            String line1 = "";
            boolean headingmatch = true;
            String[] tuple1 = null;

            // An empty file has no heading, so headingmatch stays true, and the empty lists then
            // fail the colourant check.
            if ((line1 = buffer.readLine()) != null) {

                tuple1 = line1.split(",");
                // The heading is rejected only when neither column name matches
                if ((tuple1[0].equals("Colourant") || (tuple1[1].equals("CurrentLevel")))) {

                } else {

                    headingmatch = false;
                }
            }

            if (!headingmatch) {
                Toast.makeText(this,R.string.import_fillcan_failed_heading_mismatch,Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<Colourant> arrayListColourant = new ArrayList<Colourant>();
            ArrayList<Cylinder>  arraylistCylindercurrentLevel = new ArrayList<Cylinder>();

            int rowscount = 1;
            String line = "";

            // rowscount starts at 1 and only grows, so every line after the heading is parsed. A
            // level that is not a number throws out of the method to onActivityResult before any
            // level is written.
            while ((line = buffer.readLine()) != null) {

                String[] tuple = line.split(",");
                Colourant fillcan = new Colourant();
                Cylinder cy = new Cylinder();
                Cylinder cylinderCL = new Cylinder();

                if (rowscount != 0) {

                    String colourant = tuple[0];
                    String current_level = tuple[1];

                    fillcan.setColourant(colourant);
                    cy.setCurrentlevel(Float.parseFloat(current_level));
                    cylinderCL.setCurrentlevel(Float.parseFloat(current_level));



                }
                rowscount++;
                arrayListColourant.add(fillcan);
                arraylistCylindercurrentLevel.add(cy);


            }




            if (checkcolourantFillCan(arrayListColourant)) {
                int count=0;
                for(int i=0;i<arrayListColourant.size();i++)
                {
                    Colourant colourant=arrayListColourant.get(i);
                    Cylinder cylinder=arraylistCylindercurrentLevel.get(i);
                    String colName=colourant.getColourant();
                    float cylinCurrentLevel=cylinder.getCurrentlevel();
                    // Lines whose colourant has no cylinder, or whose cylinder ID is 0 or less,
                    // are skipped and not counted.
                    Cursor c=dbHelper.GetCylinderID(colName);
                    c.getCount();
                    if(c.getCount()>0)
                    {
                        c.moveToFirst();
                        int cyliderID=c.getInt(0);
                        if (cyliderID > 0) {
                            System.out.print(cyliderID);
                            dbHelper.updateCurrentLevelAfterImport(cylinCurrentLevel, cyliderID);
                            count++;
                        }
                        c.close();
                    }

                }

                // Levels are already written before this check, so the mismatch message does not
                // undo them.
                if(count==32)
                {
                    Toast.makeText(this,R.string.import_fillcan_successfull,Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this,R.string.import_fillcan_failed_colourantcount_mismatch,Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this,R.string.import_fillcan_failed_colourant_mismatch,Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            Toast to=Toast.makeText(this,"Cannot read CSV file",Toast.LENGTH_LONG);
            to.setGravity(Gravity.CENTER,0,0);
            to.show();
            throw new RuntimeException("Error in reading CSV file: " + e);
        }
    }
    /**
     * Counts how many database colourants from Getcolourant appear in the file's list, and returns
     * true only when the count is 32. For example, a file missing one of 32 stored codes gives 31
     * and false. Extra names in the file do not matter.
     */
    public boolean checkcolourantFillCan(ArrayList<Colourant> arrayListColourant) {
        Cursor c = dbHelper.Getcolourant();
        c.moveToFirst();
        String colourantCode[]=new String[c.getCount()];
        int index = 0;
        // As in checkcolourant, the inner do-while walks the cursor once and the outer loop then
        // ends.
        for (; !c.isAfterLast(); c.moveToNext()) {
            do {
                colourantCode[index] = c.getString(0);
                index++;

            } while (c.moveToNext());
        }

        int countcol=0;
        for(int x=0;x<colourantCode.length;x++) {
            for (int i = 0; i < arrayListColourant.size(); i++) {
                if (colourantCode[x].equals(arrayListColourant.get(i).getColourant())) {
                    countcol++;
                    break;
                }
            }
        }
        if(countcol==32)
        {
            return true;
        }

        return false;
    }
    /**
     * Writes every SelectCalibration row to Spectrum_Calibration/Calibration.csv as the code,
     * DispenseQuantity under Range Limit, Factor and SFactor. This is the order ImportCalibration
     * reads. It runs in the background, so messages go through exportMessage.
     */
    public void ExportCalibration() throws IOException {

        final File folder = new File(Environment.getExternalStorageDirectory() + "/Spectrum_Calibration");
        if (folder.exists()) {
            folder.delete();  //delete if folder already exists
        }
        boolean folderMade = folder.mkdir();
        System.out.println("Folder made:" + folderMade);
        String csv = (folder.toString() + "/" +"Calibration.csv");

        FileWriter fw ;
        final Cursor cursor;
        try {
            fw = new FileWriter(csv);
            cursor = dbHelper.SelectCalibration();

            fw.append("ColourantCode");
            fw.append(',');
            fw.append("Range Limit");
            fw.append(',');
            fw.append("Calibration Factor");
            fw.append(',');
            fw.append("Tuning Factor");
            fw.append(',');
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fw.append('\n');

                cursor.moveToFirst();
                do {
                    fw.append(cursor.getString(cursor.getColumnIndex("ColourantCode")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("DispenseQuantity")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("Factor")));
                    fw.append(',');
                    fw.append(cursor.getString(cursor.getColumnIndex("SFactor")));
                    fw.append(',');
                    fw.append('\n');
                } while (cursor.moveToNext());
            } else {
                exportMessage("File cannot be created as there is no value in the customshade database table");
            }
            cursor.close();
            fw.flush();
            fw.close();

            exportMessage("CSV file created successfully. The file is present in Spectrum folder of device storage");
        } catch (Exception e) {
            e.printStackTrace();
            exportMessage("CSV file creation was unsuccessful");
        }

    }
    /**
     * Replaces the stored calibration from a four-column CSV. Once the heading passes, all
     * calibration is deleted. Each line is then saved when its code is in arrayListColorantCode
     * and its range, factor and tuning factor are all non-zero. Success means every line was saved
     * along with its history.
     */
    public void ImportCalibration(File file) {
        colourantCodearrayList.clear();
        // One model is reused for every line, so colourantCodearrayList holds the same object once
        // per line. Only the list's size is used here.
        CalibrationModel calibModel=new CalibrationModel();

        FileReader file1 = null;
        try {
            file1 = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(file1);
        try {

            String line1 = "";
            boolean headingmatch = true;
            String[] tuple1 = null;

            if ((line1 = buffer.readLine()) != null) {
                tuple1 = line1.split(",");
                // Export lines end with a comma, and split drops the trailing empty field, so an
                // exported heading gives exactly four fields.
                if (tuple1.length == 4)
                {
                    // The heading is rejected only when no known column name matches
                    if ((tuple1[0].equals("ColourantCode") || (tuple1[1].equals("Range Limit")) || (tuple1[2].equals("Calibration Factor") || tuple1[3].equals("Tuning Factor")))) {
                    } else {
                        headingmatch = false;
                    }
                }
                else
                    {
                    headingmatch = false;
                }

            }


            if (!headingmatch)
            {
                Toast.makeText(this, "CVS file not import Headings not match", Toast.LENGTH_LONG).show();
                return;
            }

            // Deletion happens before any data line is read, so a file that fails part way leaves
            // only the lines saved before the failure.
            dbHelper.DeleteCalibration();

            int rowscount = 1;
            String colourant_code ,Range ,Factor,SFactor ;
            String[] tuple = null;
            String line = "";
            int countcolourant=0;

            while ((line = buffer.readLine()) != null) {

                 tuple = line.split(",");

                if (rowscount != 0) {
                    colourant_code=tuple[0];
                    Range=tuple[1];
                    Factor=tuple[2];
                    SFactor=tuple[3];

                    calibModel.setColorantCode(colourant_code);
                    calibModel.setCalibrationRange(Float.parseFloat(Range));
                    calibModel.setCalibrationFactor(Float.parseFloat(Factor));
                    calibModel.setSFactor(Integer.parseInt(SFactor));
                    Log.v("length", String.valueOf(tuple.length));

                        for(int i=0;i<arrayListColorantCode.size();i++)
                        {
                            if(arrayListColorantCode.get(i).equals(calibModel.getColorantCode()))
                            {
                                if(calibModel.getCalibrationFactor()!=0.00 && calibModel.getCalibrationRange()!=0.00 && calibModel.getSFactor()!=0 ){
                                    if (dbHelper.saveCalibration(calibModel))
                                    {
                                        // The role name is picked by indexing with
                                        // Common.User_Role, which must be 0, 1 or 2 here.
                                        if(dbHelper.saveCalibHistory(calibModel,new String[] {"Admin", "Dealer", "User"}[Common.User_Role]))
                                        {
                                            countcolourant++;
                                        }
                                    }
                                }
                                break;
                            }

                        }

                }
                rowscount++;

                colourantCodearrayList.add(calibModel);
            }
            // For example, 16 lines where one has factor 0 save 15 rows. 15 differs from 16, so
            // the failure toast shows, and those 15 rows are kept. A line with an unknown code
            // lowers the saved count in the same way.
            if(countcolourant==colourantCodearrayList.size()) {
                Toast.makeText(this, "CVS Successfully import", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "Calibration file not uploaded.Color does not match with calibration values\n kindly check calibration file."
                        , Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast to = Toast.makeText(this, "Cannot read CSV file", Toast.LENGTH_LONG);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
            throw new RuntimeException("Error in reading CSV file: " + e);
        }
    }

    /**
     * Asks for external storage read and write together unless both are already granted. Below API
     * 21 it asks for nothing.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Runs ExportShade off the main thread behind a progress dialog that cannot be cancelled. The
     * three export tasks share the progressDialog field, so starting a second export replaces the
     * reference the first one will dismiss.
     */
    private class CustomShadeExportOperation extends AsyncTask<Void, Integer, Void> {
        int progress;

        @Override
        protected void onPreExecute() {
            progress = 0;
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Creating File...");
            // A maximum of 2 gives three progress steps: 0 before the export, 1 after the file is
            // written, 2 after the share chooser starts.
            progressDialog.setMax(2);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(progress);
            try {

                ExportShade();
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(1);
            // The share chooser is started from the background thread, after the file is written.
            // SendEmail returns quietly when no file exists.
            SendEmail();
            publishProgress(2);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread and dismisses whichever dialog progressDialog
            // holds at that moment.
            progressDialog.dismiss();
        }
    }

    /**
     * Same three-step flow as the shade export, running ExportFillCan and then SendEmailFillCan,
     * and sharing the progressDialog field.
     */
    private class FillCanExportOperation extends AsyncTask<Void, Integer, Void>{
        int progress;

        @Override
        protected void onPreExecute() {
            progress=0;
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Creating File...");
            progressDialog.setMax(2);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(progress);
            try {

                ExportFillCan();
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(1);
            SendEmailFillCan();
            publishProgress(2);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same three-step flow, running ExportCalibration and then SendEmailCalibration.
     */
    private class CalibrationExportOperation extends AsyncTask<Void, Integer, Void>{
        int progress;

        @Override
        protected void onPreExecute() {
            progress=0;
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Creating File...");
            progressDialog.setMax(2);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(progress);
            try {
                ExportCalibration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(1);
            SendEmailCalibration();
            publishProgress(2);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }
    }
}
