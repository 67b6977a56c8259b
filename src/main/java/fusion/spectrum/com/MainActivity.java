/*
 * Runs the main menu of a colourant dispensing app: it shows database and licence state and sends
 * the user to each feature screen. onCreate wires the views, then sets the mode colours and the
 * click handlers. Most tiles are gated on the tracking status read from the database and on no
 * pending database update. onResume re-reads that status, shows the startup prompt for homing,
 * purge or recycle, and checks licence age. When a recheck is due it posts the licence to the
 * server, whose reply updates stored dates. AsyncInitialization loads shade lists into Common
 * before opening shade search.
 */
package fusion.spectrum.com;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * License number read from the database in initView; sent as the "key" parameter when the
     * licence is rechecked.
     */
    String licenseno = "";

    /**
     * Menu tiles found in initView; several are hidden in onResume when the licence is too old to
     * use.
     */
    ImageView btnFillCans, definepriceBtn, btnShadeSearch,
            btnSettings, createShadeBtn, button_Product_Type, btnUpdate, btnActivate, btnbyhistoryUpload, btnAboutus;
    TextView tv_companyLink, textVersion;
    SharedPreferences prefs;
    String todayDate;
    Date LicenceRenewOn;
    TextView textTime;
    Date lastlicchecked;
    long diff;
    int numOfDays;
    LinearLayout adminLayout, layoutshade, layoutsettings, llTxtSpecVer;
    TextView txtspecVer;
    /**
     * Search mode chosen in the Shade Search dialog (1 product, 2 shade code, 3 custom shade, 4
     * history). AsyncInitialization reads it later and passes it on as the "ShadeSearch" extra.
     */
    int byProduct;

    ProgressDialog mDialog;

    String oldLicenceValidityDateUpTo;

    /**
     * Dispensing mode, read from PreferenceCommon in populateData and written back by the mode
     * dialog.
     */
    int productType = 0;

    /**
     * First column of the tracking-status row. Every gate treats only the value 1 as an up-to-date
     * database. Set in onCreate and refreshed on each onResume.
     */
    int updatestatus;

    /**
     * Request codes that onActivityResult uses to decide what to refresh when a child screen
     * returns RESULT_OK.
     */
    private static final int REQUEST_PAGE = 10;
    private static final int REQUEST_PAGE_SETDISPENSETYPE = 101;
    private static final int REQUEST_PAGE_DBUPDATEPAGE = 200;

    /**
     * True until the first startup prompt has been shown. After that, onResume prompts again only
     * when Common.requireStartupHome() asks for it.
     */
    boolean doMachineStartup = true;

    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE};
    private static final int READ_PHONE_STATE = 300;
    /**
     * Device identifier sent as "mac" in the licence recheck. On API 23 and later it comes from
     * PreferenceCommon; on older devices it comes from TelephonyManager.
     */
    String Emei_No;

    /**
     * Built with the activity before onCreate runs; initView assigns it again once the activity is
     * set up.
     */
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * Raw body of the last licence response. It is reset to empty before each request, so onFinish
     * parses nothing after a failed call.
     */
    String asynchResult = "";
    String asynchMessage = "";
    String URL = Common.LicenceActivation_url;

    /** Asks the user to assign the colourants first; OK closes it. */
    private void assignColourantsAlert() {
        // Not cancelable, so the user must press OK, which only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setMessage(
                "Assign colourants")
                .setCancelable(
                        false)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alert
                .create();
        alertDialog.show();
    }

    /**
     * Create Shade, from the main menu's tile and from the Shade Search dialog: behind the same
     * database gate as Shade Search.
     */
    private final OnClickListener createShadeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Past the gate, when Common.cylinder returns true, the create-shade screen
            // is not opened. An alert asks the user to assign colourants
            // instead.
            if (updatestatus != 1 || !PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                // Same gate and message as the Shade Search, Fill Cans and product-type tiles: the
                // database must report status 1 and have no pending update version.
                Toast toast = Toast.makeText(MainActivity.this,
                        "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Common.hasUnassignedCylinder(MainActivity.this)) {
                assignColourantsAlert();
            } else {
                Intent in = new Intent(MainActivity.this,
                        CreateshadeActivity.class);
                startActivity(in);
            }

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its view inflation hooks apply to every layout
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // All three roles get the same layout. A role matching none of them sets no content view,
        // and initView would then find no views.
        if (Common.User_Role == Common.Role_Admin) {
            setContentView(R.layout.activity_menu);
        } else if (Common.User_Role == Common.Role_Dealer) {
            setContentView(R.layout.activity_menu);
        } else if (Common.User_Role == Common.Role_General) {
            setContentView(R.layout.activity_menu);
        }

        // The home/up flags are set and then the whole action bar is hidden, so the menu shows no
        // toolbar.
        ActionBar actionbar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionbar.hide();

        // initView must run first, because fetchDBVersion, populateData and clickEvent all use the
        // views it finds.
        initView();

        fetchDBVersion();

        // On API 23 and later, READ_PHONE_STATE is requested at runtime. The result is handled in
        // onRequestPermissionsResult, and onResume checks it again before each licence recheck.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMS, READ_PHONE_STATE);
        }

        populateData();

        clickEvent();

        // Reads the tracking status that gates the menu tiles. The cursor is read from its first
        // row only, so an empty result would fail at getInt.
        Cursor curTracking = dbHelper.GetTrackingStatus();
        curTracking.moveToFirst();
        updatestatus = curTracking.getInt(0);

        // get Setup file data;
        Common.getSetup(MainActivity.this);
    }

    /**
     * Shows the database version from the first row of GetVersion. A non-empty pending update
     * version in PreferenceCommon replaces it with a warning that names that version.
     */
    private void fetchDBVersion() {
        Cursor curverison = dbHelper.GetVersion();
        curverison.moveToFirst();
        String version = curverison.getString(0);
        curverison.close();

        // A non-empty value here means a database update did not finish. The same check locks
        // Shade Search, Create Shade, Fill Cans and the product-type switch.
        if (!PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
            textVersion.setText("Warning..! " + PreferenceCommon.getInstance().getDBUpdateVersion() + " " + getResources().getString(R.string.DBNotUpdateSuccess));
        } else {
            textVersion.setText("Version: " + version);
        }
    }

    /**
     * Colours the status bar and the mode title bar for the stored dispensing mode. Decorative and
     * solvent differ only in title text and bar colour. Any other value leaves the views as they
     * were.
     */
    private void populateData() {
        productType = PreferenceCommon.getInstance().getProduct_type();

        if (productType == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
            }

            txtspecVer.setText(getString(R.string.DecorativeTitle));
            txtspecVer.setBackgroundColor(getResources()
                    .getColor(R.color.toolbarBG));

            llTxtSpecVer.setBackgroundColor(getResources()
                    .getColor(R.color.toolbarBG));

        }

        if (productType == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
            }

            txtspecVer.setText(getString(R.string.SolventTitle));
            txtspecVer.setBackgroundColor(getResources()
                    .getColor(R.color.GmailRedDark));

            llTxtSpecVer.setBackgroundColor(getResources()
                    .getColor(R.color.GmailRedDark));

        }
    }

    /**
     * Finds the menu views, records today's date, seeds the stored licence-check date, and reads
     * the license number and previous validity date from the database.
     */
    private void initView() {

        definepriceBtn = findViewById(R.id.btndefineprice);
        btnFillCans = findViewById(R.id.btnfill);
        btnShadeSearch = findViewById(R.id.button_shadeSearch);
        btnSettings = findViewById(R.id.button_settings);
        createShadeBtn = findViewById(R.id.button_createshade);
        // The main tile and the Create Shade button in the Shade Search dialog share one listener,
        // so both go through the same gates.
        createShadeBtn.setOnClickListener(createShadeClick);

        textTime = findViewById(R.id.textTime);

        layoutshade = findViewById(R.id.layoutshade);
        layoutsettings = findViewById(R.id.layoutsettings);
        tv_companyLink = findViewById(R.id.tv_companyName);
        button_Product_Type = findViewById(R.id.button_Product_Type);
        txtspecVer = findViewById(R.id.txtspecVer);
        btnUpdate = findViewById(R.id.btnUpdate);
        llTxtSpecVer = findViewById(R.id.llTxtSpecVer);
        btnbyhistoryUpload = findViewById(R.id.btnbyhistoryUpload);
        btnActivate = findViewById(R.id.btnActivate);

        textVersion = findViewById(R.id.txtVersion);

        Long tsLong = System.currentTimeMillis();

        dbHelper = DatabaseHelper.getInstance(MainActivity.this);


        // The same pattern is used to format and then parse, which leaves LicenceRenewOn at
        // midnight of today.
        Date todaydate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = sdf.format(todaydate);


        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            LicenceRenewOn = fmt.parse(todayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each time the activity is created, the stored "Date" is overwritten with a fixed value.
        // Only a SUCCESS reply in UpdateLicenceDetails stores a real validity date there.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Date", "2001-01-01");
        editor.apply();


        // Only the first row is read; its first column is the license number used in the recheck
        // request.
        Cursor curlic = dbHelper.GetLicenseNo();
        curlic.moveToFirst();
        licenseno = curlic.getString(0);

        getOldLicenceValidityDate();

    }

    /**
     * Keeps column 16 of the first licence row so UpdateLicenceDetails can pass old and new
     * validity dates to the database together. With no rows it stays null.
     */
    public void getOldLicenceValidityDate() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        Cursor cur = dbHelper.GetLicenceDetails();

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            oldLicenceValidityDateUpTo = cur.getString(16);
        }
        cur.close();
    }

    /**
     * Attaches the click handlers for the company link and the menu tiles. It must run after
     * initView has found these views.
     */
    public void clickEvent() {

        tv_companyLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label holds whatever onResume set as the company name. It opens in a browser
                // only if both URLUtil and Patterns.WEB_URL accept it; otherwise the tap does
                // nothing.
                String url = tv_companyLink.getText().toString();
                if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });


        btnShadeSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Database gate: status must be 1 and no update may be pending. Only then does the
                // search-mode dialog open.
                if (updatestatus != 1 || !PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Toast toast = Toast.makeText(
                            MainActivity.this,
                            "Database is not up-to-date. Please update your database",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_shadesearch);

                    ImageView btnbyProduct = (ImageView) dialog
                            .findViewById(R.id.btnbyProduct);

                    ImageView btnbyShadecode = (ImageView) dialog
                            .findViewById(R.id.btnbyShadecode);

                    ImageView btnbycustomShade = (ImageView) dialog
                            .findViewById(R.id.btnbycustomShade);

                    ImageView btnbyhistory = (ImageView) dialog
                            .findViewById(R.id.btnbyhistory);

                    ImageView button_createshadealert = (ImageView) dialog
                            .findViewById(R.id.button_createshade);


                    // Each search button stores its mode in byProduct, starts AsyncInitialization
                    // to load the shade lists, and closes the dialog. The progress dialog then
                    // covers the load.
                    btnbyProduct.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            byProduct = 1;
                            new AsyncInitialization().execute();

                            dialog.dismiss();

                        }
                    });
                    btnbyShadecode.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            byProduct = 2;
                            new AsyncInitialization().execute();

                            dialog.dismiss();

                        }
                    });

                    btnbycustomShade.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            byProduct = 3;
                            new AsyncInitialization().execute();

                            dialog.dismiss();

                        }
                    });

                    btnbyhistory.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            byProduct = 4;
                            new AsyncInitialization().execute();
                            dialog.dismiss();
                        }
                    });

                    // Reuses the main Create Shade listener, so the dialog's button applies the
                    // same database and colourant checks.
                    button_createshadealert.setOnClickListener(createShadeClick);

                    dialog.show();

                }

            }
        });

        btnSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, SettingsActivity.class);
                // Started for a result so that returning with RESULT_OK re-applies the
                // dispensing-mode colours.
                startActivityForResult(in, REQUEST_PAGE);

            }
        });

        btnFillCans.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fill Cans needs an up-to-date database and every colourant assigned; a missing
                // assignment sends the user to Settings by message only.
                if (updatestatus == 1 && PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    if (Common.hasUnassignedCylinder(MainActivity.this)) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setMessage("Go to Settings and assign the colourants")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    } else {
                        Intent in = new Intent(MainActivity.this, FillColorantsActivity.class);
                        startActivity(in);
                    }

                } else {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }
        });

        definepriceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This gate checks only the tracking status, so Define Price stays open while a
                // database update is pending.
                if (updatestatus == 1) {
                    Intent intent = new Intent(getBaseContext(),
                            DefinePriceActivity.class);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        button_Product_Type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (updatestatus != 1 || !PreferenceCommon.getInstance().getDBUpdateVersion().equals("")) {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Database is not up-to-date. Please update your database", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // When Common.NoSwitch is set, the mode is chosen on a separate screen and
                    // onActivityResult recolours the menu. Otherwise the inline radio dialog is
                    // used.
                    if (Common.NoSwitch) {
                        Intent intent = new Intent(getBaseContext(),
                                SetDispenseType.class);
                        startActivityForResult(intent,
                                REQUEST_PAGE_SETDISPENSETYPE);
                        Toast.makeText(MainActivity.this, "Open SetDispenseType Page", Toast.LENGTH_SHORT).show();

                    } else {
                        openDialog();
                    }

                }


            }
        });

        btnUpdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, UpdateActivity.class);
                // On RESULT_OK, onActivityResult refreshes the version label, which clears or
                // shows the pending-update warning.
                startActivityForResult(i, REQUEST_PAGE_DBUPDATEPAGE);
            }
        });
        btnbyhistoryUpload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        UploadHistory.class);
                startActivity(intent);

            }
        });
        btnActivate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LicenceActivity.class));
            }
        });
    }

    /**
     * Shows a two-option mode picker with the stored mode pre-checked. Picking one saves it,
     * recolours the menu, clears Common.arrayshadecode and closes the dialog.
     */
    private void openDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.producttype, null);
        final RadioButton radioDecorative = alertLayout
                .findViewById(R.id.radioDecorative);
        final RadioButton radioWaterSolvent = alertLayout
                .findViewById(R.id.radioWaterSolvent);

        final AlertDialog alertDialog;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alertDialog = alert.create();
        alertDialog.setTitle("Dispensing Mode");
        alertDialog.setView(alertLayout);
        alertDialog.show();

        // A stored mode matching neither constant leaves both buttons unchecked.
        if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeDecorative) {
            radioDecorative.setChecked(true);
            radioWaterSolvent.setChecked(false);

        } else if (PreferenceCommon.getInstance().getProduct_type() == Common.ProductTypeSolvent) {
            radioDecorative.setChecked(false);
            radioWaterSolvent.setChecked(true);
        }

        radioDecorative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                productType = Common.ProductTypeDecorative;
                radioDecorative.setChecked(true);
                radioWaterSolvent.setChecked(false);


                // Saved before populateData runs, because populateData reads the mode back from
                // PreferenceCommon rather than from the field.
                PreferenceCommon.getInstance().setProduct_type(productType);

                populateData();
                Common.arrayshadecode = null;
                alertDialog.dismiss();
            }
        });

        radioWaterSolvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                productType = Common.ProductTypeSolvent;
                radioDecorative.setChecked(false);
                radioWaterSolvent.setChecked(true);


                PreferenceCommon.getInstance().setProduct_type(productType);

                populateData();
                Common.arrayshadecode = null;
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves the menu
        // as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PAGE) {
                populateData();
            } else if (requestCode == REQUEST_PAGE_SETDISPENSETYPE) {
                populateData();
            } else if (requestCode == REQUEST_PAGE_DBUPDATEPAGE) {
                fetchDBVersion();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so finishing a database update elsewhere unlocks the gated
        // tiles without restarting the activity.
        Cursor cur = dbHelper.GetTrackingStatus();

        cur.moveToFirst();

        updatestatus = cur.getInt(0);

        if (updatestatus == 1) {

            // The company name becomes the text of the link label, which the click handler may
            // open as a URL.
            tv_companyLink.setText(PreferenceCommon.getInstance().getCompanyName());

            Cursor curAutoPurge = dbHelper.GetAutoPurgeTrack();

            curAutoPurge.moveToFirst();

            // The first column decides whether auto purge applies; the second marks whether auto
            // recycle is on.
            int trackFlag = curAutoPurge.getInt(0);

            int autoRecycleFlag = curAutoPurge.getInt(1);

            // Default prompt asks for homing. Later branches replace it with a purge or recycle
            // prompt, always with non-empty text, so the dialog shows whenever a startup branch is
            // entered.
            String Message = "Machine needs to move to home position. Click OK to continue...";

            if (trackFlag != 0) {
                //auto purge is applicable
                if ((Common.requireStartupHome() || doMachineStartup) && !Common.HOMEfunction) {
                    if (Common.requireStartupPurge()) {
                        Message = "Purge needs to be done. Click OK to continue...";
                    } else {
                        if (autoRecycleFlag == 1 && !Common.AutoRecyclefunction) {
                            Message = "Auto Recycle needs to be done. Click OK to continue";
                        }
                    }
                    // Cleared before the dialog shows, so later resumes rely only on
                    // Common.requireStartupHome().
                    doMachineStartup = false;
                    if (!Message.isEmpty()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(Message)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // OK opens the machine startup screen. The dialog
                                                // cannot be cancelled, so that is the only way past
                                                // it.
                                                Intent i = new Intent(getBaseContext(), MachineStartUpActivity.class);
                                                startActivity(i);

                                            }
                                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                }
            } else {
                //auto purge is not applicable
                if ((Common.requireStartupHome() || doMachineStartup) && !Common.HOMEfunction) {
                    // Without auto purge, only the recycle flag can change the prompt from the
                    // homing message.
                    if (autoRecycleFlag == 1) {
                        Message = "Auto Recyle needs to be done. Click OK to continue";
                    }
                    doMachineStartup = false;
                    if (!Message.isEmpty()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(Message)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                Intent i = new Intent(getBaseContext(), MachineStartUpActivity.class);
                                                startActivity(i);

                                            }
                                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                }

            }
        }
        // Today is formatted and parsed back to drop the time of day, so the difference below
        // counts whole days. A parse failure leaves it null, and the outer catch then skips the
        // rest of this check.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date todaydate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = format.format(todaydate);
        try {
            todaydate = sdf.parse(todayDate);
        } catch (Exception e) {
            e.printStackTrace();
            todaydate = null;
        }
        long diff = 0;
        try {
            // Milliseconds divided by 86400000 give days past the validity date. For example, 12
            // days past with RecheckDays 7 and grace 3 gives 12 > 10, which hides the feature
            // tiles and shows Activate.
            diff = (todaydate.getTime() - Common.LicenceValidityDateUpTo.getTime()) / 86400000;
            if (diff > Common.RecheckDays + Common.RecheckGracePeriod) {
                Toast.makeText(this, "We could not revalidate your license. On the license activation page, please re-enter your license number and click activate. You need an internet connection for the same", Toast.LENGTH_LONG).show();
                // Hides Fill Cans, Settings, Shade Search and Create Shade together with their
                // layouts. Only the Activate button is left to renew the licence.
                btnFillCans.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                btnShadeSearch.setVisibility(View.GONE);
                createShadeBtn.setVisibility(View.GONE);
                layoutshade.setVisibility(View.GONE);
                layoutsettings.setVisibility(View.GONE);
                btnActivate.setVisibility(View.VISIBLE);
            } else {
                prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                // Reads the last stored check date. It holds the fixed seed from initView unless a
                // SUCCESS reply has stored a validity date since.
                String mydate = prefs.getString("Date", null);
                if (mydate != null) {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        lastlicchecked = fmt.parse(prefs.getString("Date", null));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (lastlicchecked != Common.TodayDate) {
                    // A recheck needs mobile or Wi-Fi to be connected. On API 23 and later it also
                    // needs READ_PHONE_STATE, and checkpermission shows a message when that is
                    // missing.
                    if (isNetworkAvaliable()) ////network Avaliable
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkpermission()) {
                                // The device id that the activation sent, not the IMEI, which
                                // API 29 and later no longer hand to apps.
                                Emei_No = PreferenceCommon.getInstance().getGUID_IMEI();
                                UpdateLicenceDetails();
                            }
                        } else {
                            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                            Emei_No = telephonyManager.getDeviceId();
                            UpdateLicenceDetails();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the licence check is only printed, and the menu keeps its current
            // visibility.
            e.printStackTrace();
        }


    }

    /**
     * Posts the device id and license number to Common.LicenceActivation_url with a 30 second
     * timeout. The reply is stored in onSuccess and handled in onFinish, which this library calls
     * after success or failure.
     */
    public void UpdateLicenceDetails() {

        final RequestParams params = new RequestParams();
        // A new client is built for every call, replacing the one created with the field.
        client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(30000);


        asynchResult = "";
        params.put("mac", Emei_No);
        params.put("key", licenseno);


        client.post(URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();


                        // The body must be a JSON array of objects, each with a "status". SUCCESS
                        // stores "validuptill" both in preferences and in the database. FAILURE is
                        // ignored. ERROR shows the "result" text in an error dialog.
                        if (!asynchResult.isEmpty()) {


                            try {
                                JSONObject obj1;
                                JSONArray jsonArray = new JSONArray(asynchResult);

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    obj1 = new JSONObject(jsonArray.getString(i));

                                    String status = obj1.getString("status");
                                    if (status.equals("SUCCESS")) {
                                        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("Date", obj1.getString("validuptill"));
                                        // commit writes synchronously, unlike the apply in
                                        // initView, so the new date is on disk before the database
                                        // update that follows.
                                        editor.commit();

                                        dbHelper = DatabaseHelper.getInstance(MainActivity.this);
                                        // Hands the database both the previous validity date read
                                        // in getOldLicenceValidityDate and the new one from the
                                        // server.
                                        dbHelper.UpdateLicenceDetails(oldLicenceValidityDateUpTo, obj1.getString("validuptill"));

                                    } else if (status.equals("FAILURE")) {

                                    } else if (status.equals("ERROR")) {
                                        asynchMessage = obj1
                                                .getString("result");

                                        new SweetAlertDialog(
                                                MainActivity.this,
                                                SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Oops...")
                                                .setContentText(
                                                        asynchMessage)
                                                .setConfirmClickListener(
                                                        new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    SweetAlertDialog sDialog) {
                                                                sDialog
                                                                        .dismiss();

                                                            }
                                                        })
                                                .show();

                                    }
                                }
                            } catch (Exception e) {
                                // A malformed body is printed and a fallback message is kept in
                                // asynchMessage; no dialog appears for it.
                                e.printStackTrace();
                                asynchMessage = "Error in login.";

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // called when the request fails
                        Log.d("HTTP==============",
                                "Send Login Notification Failure");

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // called when the request succeeds
                        asynchResult = new String(responseBody);
                        System.out.println("Login result : "
                                + asynchResult);
                    }

                });
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network reports CONNECTED. Other network
     * types are not checked.
     */
    private boolean isNetworkAvaliable() {
        boolean network_Available1 = true, network_Available2 = true;

        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mMobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile.getState() == NetworkInfo.State.CONNECTED) {
            network_Available1 = true;
        } else {
            network_Available1 = false;
        }

        NetworkInfo mWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
            network_Available2 = true;
        } else {
            network_Available2 = false;
        }

        return network_Available1 || network_Available2;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the menu, so the
        // activity and its state stay alive.
        moveTaskToBack(true);
    }

    // PHone State permission

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE: {
                // Only warns when the permission is refused. A later onResume shows
                // checkpermission's message and skips the licence recheck.
                if (!canAccessPhone()) {
                    Toast.makeText(this, "You need to grant Phone Read State permission!", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    private boolean canAccessPhone() {

        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same test as canAccessPhone, but it also shows a message when the permission is missing.
     */
    public boolean checkpermission() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MainActivity.this, "Please provide Read Phone state permission", Toast.LENGTH_LONG).show();
            return false;

        }
        return true;

    }

    /**
     * Loads the shade name and code lists into Common off the main thread behind a non-cancelable
     * spinner. Then it opens Shade Search in the mode stored in byProduct, or asks for colourant
     * assignment first.
     */
    public class AsyncInitialization extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Updating Shades....");
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            initializeVariables();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // Colourant assignment is checked after loading, so the lists are refreshed even when
            // the search screen does not open.
            if (Common.hasUnassignedCylinder(MainActivity.this)) {
                assignColourantsAlert();
            } else {
                Intent intent = new Intent(MainActivity.this,
                        ShadeSearchActivity.class);
                intent.putExtra("ShadeSearch", byProduct);
                startActivity(intent);
            }
        }

        /**
         * Fills four static arrays in Common from the database. Standard names and codes are sized
         * exactly to their cursors. The custom lists get one extra leading slot for the "Select
         * option" prompt.
         */
        private void initializeVariables() {


            Cursor cur = dbHelper.GetShadeName();

            // Sized from the cursor count, so an empty result leaves a zero-length array rather
            // than null.
            Common.arrayStandardShadeName = new String[cur.getCount()];

            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int i = 0;
                while (cur.isAfterLast() == false) {
                    Common.arrayStandardShadeName[i] = cur.getString(0);
                    i++;
                    cur.moveToNext();
                }

            }
            cur.close();

            // --- Fill code section of spinner

            Cursor cur1 = dbHelper.GetShadeCode();

            Common.arrayStandardShadeCode = new String[cur1.getCount()];

            if (cur1.getCount() > 0) {
                cur1.moveToFirst();
                int i = 0;
                while (cur1.isAfterLast() == false) {
                    Common.arrayStandardShadeCode[i] = cur1.getString(0);
                    i++;
                    cur1.moveToNext();
                }

            }

            cur1.close();


            Cursor cur2 = dbHelper.getCustomShade();
            // One slot more than the rows: with 3 custom shades the array has length 4, the prompt
            // at index 0 and the shades at 1 to 3. With none it holds only the prompt.
            Common.arrayCustomShadename = new String[cur2.getCount() + 1];
            if (cur2.getCount() > 0) {
                Common.arrayCustomShadename[0] = "  -- Select option --  ";
                cur2.moveToFirst();
                int i = 1;
                while (cur2.isAfterLast() == false) {
                    Common.arrayCustomShadename[i] = cur2.getString(0);
                    i++;
                    cur2.moveToNext();
                }

            } else {
                Common.arrayCustomShadename[0] = "  -- Select option --  ";
            }
            cur2.close();


            // --- Fill code section of spinner for customShades

            Cursor cur3 = dbHelper.GetCustomShadeCode();
            // Built the same way as the custom names: prompt at index 0 and codes from index 1, so
            // positions match the custom names list.
            Common.arrayCustomShadeCode = new String[cur3.getCount() + 1];

            if (cur3.getCount() > 0) {
                Common.arrayCustomShadeCode[0] = "  -- Select option --  ";
                cur3.moveToFirst();
                int i = 1;
                while (cur3.isAfterLast() == false) {
                    Common.arrayCustomShadeCode[i] = cur3.getString(0);
                    i++;
                    cur3.moveToNext();
                }

            } else {
                Common.arrayCustomShadeCode[0] = "  -- Select option --  ";
            }
            cur3.close();


        }
    }

}
