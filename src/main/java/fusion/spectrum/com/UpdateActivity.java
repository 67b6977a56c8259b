/*
 * Brings the local SQLite reference data up to a newer server database version. A button tap
 * checks the phone-state permission and device id, then UpdateDB asks dbversion.php whether a
 * newer version exists; on SUCCESS it records that version and starts asyncTaskDownload. Its
 * worker thread runs CanSize, Product, SubProduct, Base and Colourant in order, then Shades,
 * chunked GetShades calls of 4000 rows and finally CheckCount. The steps share errorOccured and
 * errorMessage, and the task returns as soon as a check finds the flag set. Progress saved in
 * PreferenceCommon lets an interrupted shade download for the same version resume.
 */
package fusion.spectrum.com;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import fusion.spectrum.com.model.Base;
import fusion.spectrum.com.model.DBUpdateStatus;
import fusion.spectrum.com.model.Product;
import fusion.spectrum.com.model.Subproduct;
import fusion.spectrum.com.model.UpdateBase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// ============================================================================================================
public class UpdateActivity extends AppCompatActivity {

    /**
     * Request code used both by the startup request in onCreate and by requestPermission, and
     * matched again in onRequestPermissionsResult so only this request's answer is handled there.
     */
    private static final int READ_PHONE_STATE = 300;
    /**
     * The only permission this screen asks for; checkpermission gates the update button on it, and
     * the same array is passed to both request calls.
     */
    private static final String[] PERMS = {

            android.Manifest.permission.READ_PHONE_STATE
    };

    // ------------------------------------------------------------------------------------------------------------------------

    Button btnUpdate;
    TextView txtError;
    TextView txtFeedBack;
    TextView txtVersion;

    /**
     * Step dialog owned by asyncTaskDownload: it is created and shown in onPreExecute, advanced
     * from onProgressUpdate and dismissed in onPostExecute, all on the main thread.
     */
    ProgressDialog progressDialog;
    /**
     * Handshake for the shade loop in doInBackground: it is set true before each GetShades call
     * and cleared in the response handler's onFinish, which is what lets the wait loop move on to
     * the next chunk.
     */
    boolean flagfetching = false;
    String asyncResult = "";
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Indeterminate dialog shown only while the dbversion.php request from UpdateDB is in flight;
     * it is shown in onStart and dismissed first thing in onFinish, before the reply is parsed.
     */
    ProgressDialog mDialog;
    /**
     * LicenseNo is loaded once in onCreate from column 0 of the first row GetLicenseNo returns,
     * and is sent as licensekey with every request this screen makes.
     */
    String asynchResult = "", asynchMessage = "", LicenseNo = "";
    /**
     * end and start form the inclusive row range of the current shade chunk, sent as endlimit and
     * startlimt; doInBackground sets them before the loop and moves both up by 4000 after each
     * full chunk, e.g. 1 to 4000, then 4001 to 8000.
     */
    int end;
    int start;
    boolean success = false;
    int totalShadeCount;
    /**
     * Rows that InsertShadeV2 reported for the last chunk. GetShades resets it to 0 before each
     * request, so a failed or empty reply reads as a short chunk and ends the loop.
     */
    int shadesfetched = 0;

    Boolean messageSent = false;
    String result = "";
    /**
     * True when UpdateDB decided, through CheckDBUpdate, to resume an interrupted shade download.
     * Shades() then keeps the existing shade rows, doInBackground starts at the next whole chunk,
     * and CheckCount only requires that the local shade count not exceed the server's.
     */
    boolean DownloadFromShades;
    /**
     * Shared failure flag for every step. It is cleared only in onPreExecute, so each run starts
     * clean even though UpdateDB's ERROR branch and earlier failed runs leave it true.
     */
    boolean errorOccured = false;
    /**
     * Text of the latest failure. A later failure overwrites an earlier one; onPostExecute shows
     * it in txtError and an alert, and passes it to UpdateVersion.
     */
    String errorMessage = "";

    /**
     * Snapshots of the product, sub product and base tables, rebuilt by Shades() after those
     * tables are synced and posted as JSON text with every shade chunk request.
     */
    JSONArray jsonProduct = new JSONArray();
    JSONArray jsonSubProduct = new JSONArray();
    JSONArray jsonbase = new JSONArray();

    /**
     * Rows parsed by Base() from base.php. They are kept in this list so the base insert pass and
     * the later price pass read the same entries without parsing the reply twice.
     */
    private ArrayList<UpdateBase> baseList;
    private DBUpdateStatus updateStatus = new DBUpdateStatus();
    /**
     * Sum of the per-chunk download and insert seconds recorded in GetShades; doInBackground puts
     * it in front of timeLog once the chunk loop ends.
     */
    long totalTime = 0;
    /**
     * Single helper used by every step. The steps run on the task's worker thread, while onCreate,
     * UpdateDB and onPostExecute use it on the main thread.
     */
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

    /**
     * Text for the no-response case in UpdateDB's alert and in GetShades, where it is also copied
     * into errorMessage.
     */
    String asyncMessage = "";

    // Web API endpoints for data download
    String URLShade = PreferenceCommon.getInstance().getBASE_URL() + "shades.php";
    /**
     * These endpoint URLs and product_Type are read from PreferenceCommon once, when the activity
     * object is built, so a later change to the base URL or product type is seen only by a new
     * instance.
     */
    String URLColourant = PreferenceCommon.getInstance().getBASE_URL() + "colourant.php";
    String URLCanSize = PreferenceCommon.getInstance().getBASE_URL() + "cansize.php";
    String URLBase = PreferenceCommon.getInstance().getBASE_URL() + "base.php";
    String URLProduct = PreferenceCommon.getInstance().getBASE_URL() + "product.php";
    String URLSubproduct = PreferenceCommon.getInstance().getBASE_URL() + "subproduct.php";
    String URLUpdate = PreferenceCommon.getInstance().getBASE_URL() + "dbversion.php";
    String URLCheck = PreferenceCommon.getInstance().getBASE_URL() + "checkversion.php";
    int product_Type = PreferenceCommon.getInstance().getProduct_type();
    String DownloadedShcount = "";
    /**
     * Version string returned by dbversion.php. CheckDBUpdate compares it with the saved one,
     * CheckCount sends it as DBVersionId, and onPostExecute stores it through UpdateVersion on
     * success.
     */
    private String DownloadingVersion = "";
    /**
     * Per-chunk timing text built in GetShades, e.g. "1~~4000  Download: 12s  Insert: 3s", and
     * shown in txtFeedBack after a successful run.
     */
    String timeLog = "";

    /**
     * Sets up the toolbar and labels, shows the stored database version, asks for phone-state
     * permission on API 23 and later, and wires the update button. Nothing is downloaded here; the
     * update starts only from the button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // Decorative and solvent builds differ only in toolbar colour and title, and only on
        // Lollipop and later; any other product type, or an older platform, keeps the theme's
        // toolbar.
        if (product_Type == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            actionBar.setTitle("Update Database (DECO)");

        }

        if (product_Type == Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            actionBar.setTitle("Update Database (SOL)");

        }

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        txtError = (TextView) findViewById(R.id.txterror);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        // Shown only when Common.DEBUGGING is on
        txtFeedBack = (TextView) findViewById(R.id.txtFeedBack);

        // Only column 0 of the first row is read. The license key goes with every request, and
        // CheckCount, Product and the other steps reuse this field without reading it again.
        Cursor licenseCursor = dbHelper.GetLicenseNo();
        licenseCursor.moveToFirst();
        LicenseNo = licenseCursor.getString(0);
        licenseCursor.close();

        Cursor versionCursor = dbHelper.GetVersion();
        versionCursor.moveToFirst();
        txtVersion.setText("Current Database Version : " + versionCursor.getString(0));
        versionCursor.close();

        // Phone Read State permission
        if (Build.VERSION.SDK_INT >= 23) {
            // Asked at startup as well as on the click. The click handler checks the permission
            // again and asks once more if it is still missing.
            requestPermissions(PERMS, READ_PHONE_STATE);
        }

        // Get the Shade count
        Cursor shadeCursor = dbHelper.GetShadeCount();
        // The shade count and the three saved progress values below are only printed here; the
        // resume decision is made later in CheckDBUpdate from the saved values.
        shadeCursor.moveToFirst();
        DownloadedShcount = shadeCursor.getString(0);
        System.out.print(DownloadedShcount);

        String str_check_prog = PreferenceCommon.getInstance().getDBUpdateProgress();
        System.out.print(str_check_prog);

        String str_check_startedon = PreferenceCommon.getInstance().getDBUpdateStartedOn();
        System.out.print(str_check_startedon);

        String str_check_version = PreferenceCommon.getInstance().getDBUpdateVersion();
        System.out.print(str_check_version);

        // --------------------------------------------------------------------------------------------------

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debugging Enable or Disable
                if (Common.DEBUGGING)
                    txtFeedBack.setVisibility(View.VISIBLE);
                else
                    txtFeedBack.setVisibility(View.GONE);

                // The update needs the permission and a non-empty device id. getDeviceId also
                // stores that id in Common.IMEI_NO, which every request then sends as imeino.
                if (checkpermission()) {
                    String deviceIMEI = getDeviceId(getApplicationContext());
                    System.out.print(deviceIMEI);

                    if (!deviceIMEI.equals(""))
                        UpdateDB();
                    else
                        Toast.makeText(UpdateActivity.this, "Device ID not found..! Try again", Toast.LENGTH_SHORT).show();

                } else {
                    requestPermission();
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------------------------

    private boolean CheckDBUpdate() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date date_now = Calendar.getInstance().getTime();

        // Read Active Version from SQLITE
        Cursor versionCursor = dbHelper.GetVersion();
        versionCursor.moveToFirst();
        String activeVersion = versionCursor.getString(0);
        versionCursor.close();

        boolean DBUpdatePending = false;

        // Resume only when the saved progress is in the shade phase and the saved version equals
        // the one just offered. Example: saved "Shades 8001" with version 45 and an offer of 45
        // returns true; an offer of 46, or progress "Base : Error", returns false.
        String progress = PreferenceCommon.getInstance().getDBUpdateProgress();

        // UpdateDB calls this before it saves the new version, so the saved value compared here
        // still belongs to the earlier run.
        if (progress.startsWith("Shades") && DownloadingVersion.equals(PreferenceCommon.getInstance().getDBUpdateVersion()))
            DBUpdatePending = true;
        else {
            // A false result makes Shades() empty the shade table, so all three saved values are
            // cleared to match a download that starts again from row 1.
            PreferenceCommon.getInstance().setDBUpdateVersion("");
            PreferenceCommon.getInstance().setDBUpdateStartedOn("");
            PreferenceCommon.getInstance().setDBUpdateProgress("");
        }

        return DBUpdatePending;
    }

    // ------------------------------------------------------------------------------------------------------------------------

    // ================================================================================================================
    public void CheckCount() {

        try {

            // Final check after the shade loop: asks checkversion.php for the server's version id
            // and counts, and compares them with the local base, colourant and shade counts. Each
            // mismatch sets errorOccured and overwrites errorMessage, so when several differ the
            // shade message, checked last, is the one reported.
            String returnStatus = "";
            String serverURL = URLCheck;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "check"));
            nameValuePairs.add(new BasicNameValuePair("apitoken", "YOUR_API_TOKEN"));
            // Use DownloadingVersion as the actual version is not yet stored locally
            nameValuePairs.add(new BasicNameValuePair("DBVersionId", DownloadingVersion));
            nameValuePairs.add(new BasicNameValuePair("End", "android"));
            // Common.IMEI_NO is filled by getDeviceId; while it is null the id saved in
            // PreferenceCommon is sent instead. Every request on this screen uses the same
            // fallback.
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            // executeHttpPost returns the body as a string. The reply is a JSON array whose
            // elements carry status and result; the loop below keeps the values of the last
            // element.
            result = customhttpclient.executeHttpPost(serverURL, nameValuePairs);
            System.out.println("required url is :" + serverURL);
            Log.v("Result", result);

            JSONArray jArray1 = new JSONArray(result);
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus = json_data.getString("status");
                result = json_data.getString("result");
            }
            // Any status other than SUCCESS or ERROR is reported as a failed license and device
            // check.
            if (returnStatus.equals("SUCCESS")) {

                // result now holds the inner result text, itself a JSON object whose counts arrive
                // as strings.
                JSONObject json_data = new JSONObject(result);

                String DBVersionId = json_data.getString("DBVersionId");
                String CanCount = json_data.getString("Cancount");
                String BaseCount = json_data.getString("Basecount");
                String Colorantcount = json_data.getString("Colorantcount");
                String Shadecount = json_data.getString("Shadecount");
                // The server must confirm the same version that was downloaded; otherwise the run
                // ends as failed and onPostExecute stores version "0".
                if (!DownloadingVersion.equals(DBVersionId)) {
                    errorOccured = true;
                    errorMessage = "Error in Version - Check Version API";
                }

                // Base count match

                Cursor combaseCursor = dbHelper.GetBasecount();
                combaseCursor.moveToFirst();

                // The base and colourant counts are compared as the string in column 0 of each
                // count query against the server's string.
                if (!combaseCursor.getString(0).equals(BaseCount)) {

                    errorOccured = true;
                    errorMessage = "Error in BaseCount - Check Version API";
                }
                combaseCursor.close();

                // Colourant count match

                Cursor comcolourantcodeCursor = dbHelper.GetColourantcount();
                comcolourantcodeCursor.moveToFirst();

                if (!comcolourantcodeCursor.getString(0).equals(Colorantcount)) {

                    errorOccured = true;
                    errorMessage = "Error in Colourantcount - Check Version API";
                }
                comcolourantcodeCursor.close();
                Cursor comshadecountCursor = dbHelper.GetShadeCount();
                comshadecountCursor.moveToFirst();
                String comSC = comshadecountCursor.getString(0);

                // Shade count match

                if (DownloadFromShades) {
                    // In resume mode the second condition holds whenever the local count is not 0,
                    // so the test fails only when local rows exceed the server's. Example: local
                    // 12000 against server 11500 fails; local 11500 against 12000 passes. A
                    // non-numeric count throws and lands in the catch.
                    if ((Integer.valueOf(comSC) > Integer.valueOf(Shadecount))
                            && (Integer.valueOf(Shadecount) - Integer.valueOf(comSC) != Integer.valueOf(Shadecount))) {
                        errorOccured = true;
                        toast("localDB Shadecount-> " + comSC);
                        toast("server Shadecount-> " + Shadecount);

                        errorMessage = "Error in Shadecount - Check Version API";
                    }
                } else if (!comSC.equals(Shadecount)) {

                    // A fresh download must match the server's shade count exactly, compared as
                    // strings.
                    errorOccured = true;
                    toast("localDB Shadecount-> " + comSC);
                    toast("server Shadecount-> " + Shadecount);
                    errorMessage = "Error in Shadecount - Check Version API";
                }

                comshadecountCursor.close();

            } else if (returnStatus.equals("ERROR")) {
                errorMessage = "Error message from Check version API";
                errorOccured = true;
            } else {
                errorMessage = "License key and IMEI numbers are not validated";
                errorOccured = true;
            }

        } catch (Exception e) {
            // Any network or parse exception, including a missing JSON key or a non-numeric count,
            // ends here with one generic message.
            errorMessage = "Error occured while downloading data from Check version api";
            errorOccured = true;
        }
    }

    // ================================================================================================================

    public void Product() {
        // Syncs the product table with product.php: known name and type pairs are updated, new
        // ones inserted with ids after the current maximum, and local products missing from the
        // reply are marked inactive. Saved progress moves through "Product : Started" to "Product
        // : Completed", or to "Product : Error".
        try {
            String returnStatus = "";
            String serverURL = URLProduct;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "list"));
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            // The shared result field is reused: first the raw array, then the inner result text
            // of its last element.
            result = customhttpclient.executeHttpPost(serverURL, nameValuePairs);

            System.out.println("required url is :" + serverURL);
            Log.v("Result", result);

            JSONArray jArray1 = new JSONArray(result);
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus =
                        json_data.getString("status");
                result = json_data.getString("result");
            }
            if (returnStatus.equals("SUCCESS")) {

                // Progress no longer starts with "Shades" from here on, so a failure in this or
                // any later table step makes the next run start the shade download afresh.
                PreferenceCommon.getInstance().setDBUpdateProgress("Product : Started");
                Cursor maxProduct = dbHelper.GetMaxProductId();
                maxProduct.moveToFirst();
                String Product, ProductQuote = "";
                int ProductType;
                HashMap<String, String> Update_Active_Product = new HashMap<>();
                String KeyProduct = "";


                // New ids continue from the largest stored product id: with a maximum of 40 and
                // two unknown products, they get 41 and 42.
                int maxProductId = maxProduct.getInt(0);


                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = new JSONObject(jArray.getString(i));

                    Product = json_data.getString("Product");
                    ProductType = json_data.getInt("ProductType");

                    // Quotes are doubled only for the lookup, e.g. Painter's becomes Painter''s;
                    // UpdateProduct and InsertProduct receive the raw name.
                    ProductQuote = Product.replace("'", "''");
                    if (Product.equals("APCO PREMIUM GLOSS ENAM"))
                        System.out.print(Product);

                    // The key joins name and type with "~", so one name under two product types
                    // gives two keys, e.g. "Enamel~1" and "Enamel~2", and each row is kept active
                    // separately.
                    KeyProduct = Product + "~" + String.valueOf(ProductType);
                    Update_Active_Product.put(KeyProduct, KeyProduct);

                    // Condition checking to insert or update records
                    Cursor ProductListcursor = dbHelper.GetProduct(ProductQuote, ProductType);
                    int count = ProductListcursor.getCount();
                    // Existing pairs are updated rather than reinserted, so their product ids stay
                    // unchanged.
                    if (ProductListcursor.getCount() > 0)
                        dbHelper.UpdateProduct(Product, ProductType);
                    else {
                        maxProductId = maxProductId + 1;
                        dbHelper.InsertProduct(Product, ProductType, maxProductId);
                    }
                    ProductListcursor.close();
                }


                // Second pass over every stored product: a row whose name and type key is absent
                // from this reply is marked inactive, not deleted.
                Cursor GetProductcursor = dbHelper.GetProduct();
                GetProductcursor.moveToFirst();
                // moveToFirst on an empty cursor leaves it after the last row, so this guard skips
                // the do-while when the table is empty.
                if (!GetProductcursor.isAfterLast()) {
                    do {

                        String strProduct = GetProductcursor.getString(0);
                        int intProductID = GetProductcursor.getInt(1);
                        int intproductype = GetProductcursor.getInt(2);

                        KeyProduct = strProduct + "~" + String.valueOf(intproductype);
                        if ((Update_Active_Product.get(KeyProduct) == null) || (Update_Active_Product.get(KeyProduct).equals("")))
                            dbHelper.UpdateProductInactive(intProductID); // mark product inactive when not returned by the server

                    } while (GetProductcursor.moveToNext());
                }

                GetProductcursor.close();
                maxProduct.close();
                PreferenceCommon.getInstance().setDBUpdateProgress("Product : Completed");
            } else if (returnStatus.equals("ERROR")) {
                PreferenceCommon.getInstance().setDBUpdateProgress("Product : Error");
                errorMessage = "Error message from Product API";
                errorOccured = true;
            } else {
                errorOccured = true;
                errorMessage = "License key and IMEI numbers are not validated";
            }

        } catch (Exception e) {
            // Saved progress becomes an error state here, so the next run will not resume the
            // shade phase.
            PreferenceCommon.getInstance().setDBUpdateProgress("Product : Error");
            errorOccured = true;
            errorMessage = "Error occured while downloading data from Product api";
        }
    }

    // ================================================================================================================

    public void SubProduct() {
        // Same pattern as Product() against subproduct.php, but the existence lookup uses the
        // quoted name alone, and a row is inserted whenever UpdateSubProduct returns false as
        // well.
        try {
            String returnStatus = "";
            String serverURL = URLSubproduct;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "list"));
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            String returnString = customhttpclient.executeHttpPost(serverURL, nameValuePairs);
            System.out.println("required url is :" + serverURL);
            Log.v("Result", returnString);

            JSONArray jArray1 = new JSONArray(returnString);
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus = json_data.getString("status");
                returnString = json_data.getString("result");

            }

            if (returnStatus.equals("SUCCESS")) {

                PreferenceCommon.getInstance().setDBUpdateProgress("SubProduct : Started");
                // New sub product ids continue from this maximum, one per inserted row.
                Cursor maxSubProduct = dbHelper.GetMaxSubProductId();
                maxSubProduct.moveToFirst();
                String SubProduct;
                int ProductType;
                HashMap<String, String> Update_Active_SubProduct = new HashMap<>();
                String KeySubProduct = "";
                int maxSubProductID = maxSubProduct.getInt(0);

                JSONArray jArray = new JSONArray(returnString);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = new JSONObject(jArray.getString(i));

                    SubProduct = json_data.getString("SubProduct");
                    ProductType = json_data.getInt("ProductType");
                    String ProductQuote = SubProduct.replace("'", "''");
                    // The key uses the raw name and the type, matching the key the deactivation
                    // pass builds from stored values.
                    KeySubProduct = SubProduct + "~" + String.valueOf(ProductType);
                    Update_Active_SubProduct.put(KeySubProduct, KeySubProduct);


                    Cursor SubProdListcursor = dbHelper.GetSubProduct(ProductQuote);
                    // Short-circuit: when no row has this name, UpdateSubProduct is not called at
                    // all and the row is inserted directly.
                    if (SubProdListcursor.getCount() == 0 || !dbHelper.UpdateSubProduct(SubProduct, ProductType)) {
                        maxSubProductID = maxSubProductID + 1;
                        // Insert when no row of this name and product type was made active again
                        dbHelper.InsertSubProduct(SubProduct, ProductType, maxSubProductID);
                    }
                    SubProdListcursor.close();
                }

                // Deactivate records that are not available in map
                Cursor GetSubProductcursor = dbHelper.GetSubProductAll();
                GetSubProductcursor.moveToFirst();

                if (!GetSubProductcursor.isAfterLast()) {
                    do {

                        // Columns are read by position: name, id, product type, in the order
                        // GetSubProductAll returns them.
                        String strSubProduct = GetSubProductcursor.getString(0);
                        int intSubProduct = GetSubProductcursor.getInt(1);
                        int intproductype = GetSubProductcursor.getInt(2);


                        KeySubProduct = strSubProduct + "~" + String.valueOf(intproductype);
                        if ((Update_Active_SubProduct.get(KeySubProduct) == null) || (Update_Active_SubProduct.get(KeySubProduct).equals("")))
                            dbHelper.UpdateSubProductInactive(intSubProduct); // mark sub product inactive when not returned by the server

                    } while (GetSubProductcursor.moveToNext());
                }
                GetSubProductcursor.close();
                maxSubProduct.close();
                PreferenceCommon.getInstance().setDBUpdateProgress("SubProduct : Completed");


            } else if (returnStatus.equals("ERROR")) {
                // An ERROR status sets the error state; a status other than SUCCESS or ERROR is
                // reported as a failed license check.
                PreferenceCommon.getInstance().setDBUpdateProgress("SubProduct : Error");
                errorOccured = true;
                errorMessage = "Error occured in downloading data from Subproduct api";
            } else {
                errorOccured = true;
                errorMessage = "License key and IMEI numbers are not validated";
            }

        } catch (Exception e) {
            PreferenceCommon.getInstance().setDBUpdateProgress("SubProduct : Error");
            errorOccured = true;
            errorMessage = "Error occured while downloading data from Subproduct api";
        }
    }

    // ================================================================================================================

    // ================================================================================================================

    public void Colourant() {

        // Syncs colourants and their prices from colourant.php. Each code in the reply is updated
        // in place or inserted after the current maximum id, and its price row is replaced.
        // Whatever is still inactive afterwards is cleaned from history and custom shades by code
        // and then deleted.
        try {
            String returnStatus = "";
            String serverURL = URLColourant;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "list"));
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            String returnString = customhttpclient.executeHttpPost(serverURL, nameValuePairs);

            System.out.println("required url is :" + serverURL);
            Log.v("Result", returnString);

            JSONArray jArray1 = new JSONArray(returnString);
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus = json_data.getString("status");
                returnString = json_data.getString("result");
            }

            if (returnStatus.equals("SUCCESS")) {

                PreferenceCommon.getInstance().setDBUpdateProgress("Colourant : Started");

                Cursor colourantcodeCursor = dbHelper.GetMaxColourantid();
                colourantcodeCursor.moveToFirst();


                String ColourantCode, Colourant, Price, Markup, RMonitor, GMonitor, BMonitor, SpecificGravity, DNPL;
                int ProductType;
                int maxId = colourantcodeCursor.getInt(0);

                // All the records marked as inactive. If updated they will be marked as active
                dbHelper.UpdateColourantInactive();
                // If an exception stops the loop below, the rows not yet reached stay marked
                // inactive and the cleanup at the end does not run in this call.
                JSONArray jArray = new JSONArray(returnString);
                HashMap<String, String> colourantCode = new HashMap<String, String>();

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = null;

                    json_data = new JSONObject(jArray.getString(i));
                    Colourant = json_data.getString("Colourant");
                    ColourantCode = json_data.getString("ColourantCode");

                    Price = json_data.getString("Price");
                    Markup = json_data.getString("Markup");

                    RMonitor = json_data.getString("RMonitor");
                    GMonitor = json_data.getString("GMonitor");
                    BMonitor = json_data.getString("BMonitor");

                    SpecificGravity = json_data.getString("SpecificGravity");
                    DNPL = json_data.getString("DNPL");
                    // RMonitor, GMonitor and BMonitor must parse as integers and SpecificGravity
                    // as a float; anything else throws and sends the whole step to the catch.
                    ProductType = json_data.getInt("ProductType");

                    colourantCode.put(ColourantCode, ColourantCode);
                    // Looked up by code alone; a found row keeps its ColourantID and gets the new
                    // name, type, monitor values and gravity.
                    Cursor getColourantcursor = dbHelper.GetColourantcode(ColourantCode);
                    int id;
                    getColourantcursor.moveToFirst();
                    if (getColourantcursor.getCount() > 0) {
                        int ColourantID;

                        ColourantID = getColourantcursor.getInt(getColourantcursor.getColumnIndex("ColourantID"));
                        dbHelper.UpdateColourantcode(ColourantCode, Colourant, ColourantID, ProductType, Integer.parseInt(RMonitor), Integer.parseInt(GMonitor), Integer.parseInt(BMonitor), Float.parseFloat(SpecificGravity));
                        id = ColourantID;
                    } else {
                        // New colourants take ids after the maximum read before the loop, e.g. 26
                        // then 27 after 25.
                        maxId = maxId + 1;
                        id = maxId;
                        dbHelper.InsertColorant(maxId, ColourantCode, Colourant, ProductType, Integer.parseInt(RMonitor), Integer.parseInt(GMonitor), Integer.parseInt(BMonitor), Float.parseFloat(SpecificGravity));

                    }

                    // Delete the Price If Value exists and then insert
                    Cursor cursorgetcolourantid = dbHelper.GetPricebycolourantid(id);
                    if (cursorgetcolourantid.getCount() > 0)
                        dbHelper.DeletePricecolourant(id);

                    // DNPL arrives as text and is stored rounded by Math.round on a float: "12.5"
                    // gives 13 and "12.4" gives 12.
                    int DNPLValue = Math.round(Float.parseFloat(DNPL));
                    // Each price gets a fresh item id from GetNextPriceItemID, which reads the
                    // current maximum every time, so ids rise by one per insert in this loop.
                    dbHelper.InsertPriceColourant(id, Float.parseFloat(Price), Float.parseFloat(Markup), DNPLValue, GetNextPriceItemID(), 0);
                    getColourantcursor.close();
                    cursorgetcolourantid.close();
                }

                // The history and custom shade updates run per code before
                // DeleteInactiveColourant, because the codes can only be read while the inactive
                // rows still exist.
                Cursor selectInActiveCursor = dbHelper.SelectInactiveColourant();
                selectInActiveCursor.moveToFirst();
                if (!selectInActiveCursor.isAfterLast()) {

                    String sel_ColourantCode = "";
                    do {

                        sel_ColourantCode = selectInActiveCursor.getString(selectInActiveCursor.getColumnIndex("ColourantCode"));

                        dbHelper.UpdatesuitableColouranthistory(sel_ColourantCode);
                        dbHelper.UpdatesuitableColourantcustomshade(sel_ColourantCode);

                    } while (selectInActiveCursor.moveToNext());
                }
                dbHelper.DeleteInactiveColourant();
                selectInActiveCursor.close();

                PreferenceCommon.getInstance().setDBUpdateProgress("Colourant : Completed");

            } else if (returnStatus.equals("ERROR")) {
                PreferenceCommon.getInstance().setDBUpdateProgress("Colourant : Error");
                errorOccured = true;
                errorMessage = "Error occured while downloading data from Colourant api";
            } else {
                errorOccured = true;
                errorMessage = "License key and IMEI numbers are not validated";
            }

        } catch (Exception e) {
            PreferenceCommon.getInstance().setDBUpdateProgress("Colourant : Error");
            errorOccured = true;
            errorMessage = "Error occured while downloading data from Colourant api";
        }
    }

    // ================================================================================================================

    public void CanSize() {

        // Syncs can sizes from cansize.php after marking all of them inactive. A size found by its
        // numeric size and description is updated through the server's id; otherwise it is
        // inserted with the server's id, size and unit.
        try {
            String returnStatus = "";
            String serverURL = URLCanSize;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "list"));
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            String returnString = customhttpclient.executeHttpPost(serverURL, nameValuePairs);
            System.out.println("required url is :" + serverURL);
            Log.v("Result", returnString);

            JSONArray jArray1 = new JSONArray(returnString);
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus = json_data.getString("status");
                returnString = json_data.getString("result");
            }

            if (returnStatus.equals("SUCCESS")) {

                PreferenceCommon.getInstance().setDBUpdateProgress("CanSize : Started");

                // All the records marked as inactive. If updated they will be marked as active
                dbHelper.InActiveCanDetails();

                JSONArray jArray = new JSONArray(returnString);


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = new JSONObject(jArray.getString(i));
                    // All four values arrive as strings; CanSize and CanSizeID are parsed as
                    // integers on every row and CanSizeUnitID on insert, and a non-integer value
                    // fails the step in the catch.
                    String CanSizeID = json_data.getString("CanSizeID");
                    String CanSize = json_data.getString("CanSize");
                    String CanSize_Description = json_data.getString("CanSizeDescription");
                    String CanSizeUnitID = json_data.getString("CanSizeUnitID");

                    // Condition checking to insert or update records
                    Cursor cancursor = dbHelper.GetCanDetails(Integer.parseInt(CanSize), CanSize_Description);
                    cancursor.moveToFirst();
                    // Only the description and id are passed on update; size and unit are written
                    // only when a row is inserted.
                    if (cancursor.getCount() > 0)
                        dbHelper.UpdateCanDetails(CanSize_Description, Integer.parseInt(CanSizeID));
                    else
                        dbHelper.InsertCanDetails(Integer.parseInt(CanSizeID), Integer.parseInt(CanSize), CanSize_Description, Integer.parseInt(CanSizeUnitID));


                    cancursor.close();
                }
                PreferenceCommon.getInstance().setDBUpdateProgress("CanSize : Completed");

            } else if (returnStatus.equals("ERROR")) {
                PreferenceCommon.getInstance().setDBUpdateProgress("CanSize : Error");
                errorOccured = true;
                errorMessage = "ERROR occured while downloading from Cansize api";
            } else {
                errorOccured = true;
                errorMessage = "License key and IMEI numbers are not validated";
            }
        } catch (Exception e) {
            PreferenceCommon.getInstance().setDBUpdateProgress("CanSize : Error");
            errorOccured = true;
            errorMessage = "ERROR occured while downloading data from Cansize api";
        }
    }

    // ================================================================================================================

    public void Base() {

        String baseMarkup, baseCodeQuote;

        // Syncs bases and rebuilds base prices from base.php in three passes: insert unknown
        // bases, mark stored bases missing from the reply inactive, then insert one price row per
        // entry. The whole reply is parsed into baseList first, so a malformed entry fails the
        // step before any base is written.
        try {
            String serverURL = URLBase;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode", "list"));
            if (Common.IMEI_NO == null)
                nameValuePairs.add(new BasicNameValuePair("imeino", PreferenceCommon.getInstance().getGUID_IMEI()));
            else
                nameValuePairs.add(new BasicNameValuePair("imeino", Common.IMEI_NO));
            nameValuePairs.add(new BasicNameValuePair("licensekey", LicenseNo));

            String returnString = customhttpclient.executeHttpPost(serverURL, nameValuePairs);
            System.out.println("required url is :" + serverURL);
            Log.v("Result", returnString);

            JSONArray jArray1 = new JSONArray(returnString);
            String returnStatus = "";
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data = new JSONObject(jArray1.getString(i));
                returnStatus = json_data.getString("status");
                returnString = json_data.getString("result");
            }

            if (returnStatus.equals("SUCCESS")) {

                PreferenceCommon.getInstance().setDBUpdateProgress("Base : Started");
                Cursor maxBaseid = dbHelper.GetMaxbaseid();
                maxBaseid.moveToFirst();
                // Ids for new bases continue from this maximum, e.g. 101 and 102 after 100.
                int baseMaxId = maxBaseid.getInt(0);

                JSONObject json_data = null;

                UpdateBase base = null;


                HashMap<String, String> basecolLocal = new HashMap<String, String>();
                HashMap<String, String> basecolExternal = new HashMap<String, String>();

                baseList = new ArrayList<UpdateBase>();

                JSONArray jArray = new JSONArray(returnString);
                String baseQuote, ProductQuote;
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = new JSONObject(jArray.getString(i));
                    base = new UpdateBase();
                    // Name and code stay as sent: the lookups escape their own quotes and the
                    // insert takes them as parameters.
                    baseQuote = json_data.getString("Base");
                    baseCodeQuote = json_data.getString("BaseCode");


                    String CansizeID = json_data.getString("CanSizeID");
                    String Price = json_data.getString("Price");
                    baseMarkup = json_data.getString("Markup");

                    String DNPL = json_data.getString("DNPL");

                    // optString gives an empty string when Product is absent, so such an entry
                    // does not throw and is later looked up with an empty product name.
                    ProductQuote = json_data.optString("Product");

                    // The product name is stored already quoted and reaches GetUniqueProductId in
                    // that form during the price pass.
                    ProductQuote = ProductQuote.replace("'", "''");

                    int ProductType = json_data.getInt("ProductType");

                    base.setBaseCodeQuote(baseCodeQuote);
                    base.setBaseQuote(baseQuote);
                    base.setCanSizeID(CansizeID);
                    base.setPrice(Price);
                    base.setMarkup(baseMarkup);
                    base.setDNPL(DNPL);
                    base.setPriceProductQuote(ProductQuote);
                    base.setProductType(ProductType);
                    baseList.add(base);
                }

                // First pass: a base found by name, code and type is left unchanged; only missing
                // ones are inserted.
                for (int i = 0; i < baseList.size(); i++) {

                    UpdateBase updateBase = baseList.get(i);

                    baseQuote = updateBase.getBaseQuote();
                    baseCodeQuote = updateBase.getBaseCodeQuote();

                    int productType = updateBase.getProductType();
                    Cursor getbaseid = dbHelper.GetBasedetails(baseQuote, baseCodeQuote, productType);
                    getbaseid.moveToFirst();

                    if (getbaseid.getCount() > 0) {
                        int baseId = getbaseid.getInt(getbaseid.getColumnIndex("BaseID"));
                        String baseName = getbaseid.getString(getbaseid.getColumnIndex("Base"));

                    } else {
                        // Insert failures are only left unprinted; the id counter still advances,
                        // so the next new base skips this id.
                        baseMaxId = baseMaxId + 1;
                        if (dbHelper.InsertBases(baseMaxId, baseQuote, baseCodeQuote, productType))
                            System.out.print("insert done");
                    }

                    getbaseid.close();
                    // The key joins name, code and type. The deactivation pass builds its key
                    // from stored values, so a base stays active only if both forms match.
                    basecolLocal.put(baseQuote + "~" + baseCodeQuote + "~" + productType, baseQuote + "~" + baseCodeQuote + "~" + productType);

                }
                // Deactivate records that are not available in map
                Cursor GetBaseid = dbHelper.GetBaseDetailsAll();
                // Stored bases are read into UpdateBase objects, and each stored name, code and
                // type is joined the same way as the keys built above.
                int getBid = GetBaseid.getCount();
                GetBaseid.moveToFirst();

                UpdateBase updateBase = new UpdateBase();
                List<UpdateBase> list_base = updateBase.populateListFromCursor(GetBaseid);

                for (int i = 0; i < list_base.size(); i++) {


                    UpdateBase postBase = list_base.get(i);
                    int baseid = postBase.getBaseID();
                    baseQuote = postBase.getBaseQuote() + "~" + postBase.getBaseCodeQuote() + "~" + postBase.getProductType();

                    // A stored base whose key is not in this reply is marked inactive, not
                    // deleted, so price rows can still refer to it.
                    if ((basecolLocal.get(baseQuote) == null) || (basecolLocal.get(baseQuote).equals("")))
                        dbHelper.UpdateBaseInactive(baseid); // mark base inactive when not returned by the server

                }


                // Runs after both base passes and before the price loop, which then inserts one
                // price row per reply entry.
                dbHelper.DeletePrice();


                for (int i = 0; i < baseList.size(); i++) {
                    UpdateBase updatePrice = baseList.get(i);

                    baseQuote = updatePrice.getBaseQuote();
                    baseCodeQuote = updatePrice.getBaseCodeQuote();
                    String CansizeID = updatePrice.getCanSizeID();
                    baseMarkup = updatePrice.getMarkup();
                    String Price = updatePrice.getPrice();
                    String DNPL = updatePrice.getDNPL();
                    ProductQuote = updatePrice.getPriceProductQuote();
                    int productType = updatePrice.getProductType();

                    // The product id stays 0 when no product matches the quoted name and type.
                    Cursor priceProductId = dbHelper.GetUniqueProductId(ProductQuote, productType);
                    int getProductID = 0;

                    if (priceProductId.getCount() > 0) {
                        priceProductId.moveToFirst();
                        getProductID = priceProductId.getInt(0);
                        System.out.print(getProductID);
                    }
                    priceProductId.close();

                    // Here the base is found by name and type only, so the first row the query
                    // returns is used; with no match the price is stored against base id 0.
                    Cursor baseProdid = dbHelper.GetBaseDetails(baseQuote, productType);
                    int getBaseId = 0;
                    if (baseProdid.getCount() > 0) {
                        baseProdid.moveToFirst();
                        getBaseId = baseProdid.getInt(0);
                        System.out.print(getBaseId);
                    }
                    baseProdid.close();
                    int DNPLValue = Math.round(Float.parseFloat(DNPL));
                    // CanSizeID must parse as an integer and Price, Markup and DNPL as floats; a
                    // bad value stops the pass in the catch after the earlier prices of this pass
                    // are already inserted.
                    dbHelper.InsertPrice(getBaseId, Integer.parseInt(CansizeID), Float.parseFloat(Price), Float.parseFloat(baseMarkup), DNPLValue, GetNextPriceItemID(), getProductID);
                }
                maxBaseid.close();
                PreferenceCommon.getInstance().setDBUpdateProgress("Base : Completed");

            } else if (returnStatus.equals("ERROR")) {
                PreferenceCommon.getInstance().setDBUpdateProgress("Base : Error");
                errorOccured = true;
                errorMessage = "Error occured while downloading values from base api";
            } else {
                errorOccured = true;
                errorMessage = "License key and IMEI numbers are not validated";
            }

        } catch (Exception e) {
            PreferenceCommon.getInstance().setDBUpdateProgress("Base : Error");
            errorOccured = true;
            errorMessage = "Error occured while downloading values from base api";
        }
    }

    // ================================================================================================================

    public void Shades() {


        // A fresh download empties the shade table first; a resume keeps the rows left by the
        // interrupted run.
        if (!DownloadFromShades) {

            dbHelper.deleteshade();
        }


        // The synced products, sub products and bases are serialised so every shade chunk request
        // carries the device's current tables; these steps must run after the table steps above.
        Cursor getProduct = dbHelper.GetProductAll();
        getProduct.moveToFirst();
        // The arrays are rebuilt from scratch each run so no entries from an earlier run are
        // carried into the requests.
        jsonProduct = new JSONArray();
        jsonSubProduct = new JSONArray();
        jsonbase = new JSONArray();

        Product listProduct = new Product();
        List<Product> productList = listProduct.populateListFromCursor(getProduct);

        for (int i = 0; i < productList.size(); i++) {
            Product postProduct = productList.get(i);
            jsonProduct.put(postProduct.getJSONObject());
        }


        Cursor getSubProduct = dbHelper.GetSubProductAll();
        getSubProduct.moveToFirst();

        Subproduct listSubProduct = new Subproduct();
        List<Subproduct> subproductList = listSubProduct.populateListFromCursor(getSubProduct);

        for (int i = 0; i < subproductList.size(); i++) {
            Subproduct postSubProduct = subproductList.get(i);
            jsonSubProduct.put(postSubProduct.getJSONObject());
        }


        Cursor getBase = dbHelper.GetBaseDetailsAll();
        getBase.moveToFirst();

        Base listBase = new Base();
        List<Base> baseList = listBase.populateListFromCursor(getBase);

        for (int i = 0; i < baseList.size(); i++) {
            Base postBase = baseList.get(i);
            jsonbase.put(postBase.getJSONObject());
        }
        getBase.close();
        getSubProduct.close();
        getProduct.close();

        Common.arrayshadecode = null;
    }

    // ================================================================================================================

    public void GetShades() {
        // Downloads and stores one chunk, rows start to end. SyncHttpClient runs the request and
        // its callbacks on this worker thread, so onSuccess or onFailure and then onFinish have
        // run by the time post returns.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SyncHttpClient client = new SyncHttpClient();
        // Three-minute timeout, up to three retries with a 45-second retry timeout, and one
        // connection, since chunks are fetched one at a time.
        client.setTimeout(3 * 60 * 1000);
        client.setMaxRetriesAndTimeout(3, 45 * 1000);
        client.setMaxConnections(1);
        RequestParams params = new RequestParams();

        try {

            String serverURL = URLShade;
            shadesfetched = 0;
            params.put("mode", "list");
            // Both limits are sent as decimal strings, e.g. 4001 and 8000 for the second chunk of
            // a fresh download.
            params.put("startlimt", String.valueOf(start));
            params.put("endlimit", String.valueOf(end));
            if (Common.IMEI_NO == null)
                params.put("imeino", PreferenceCommon.getInstance().getGUID_IMEI());
            else

                params.put("imeino", Common.IMEI_NO);
            params.put("licensekey", LicenseNo);
            // String.valueOf on a JSONArray gives its JSON text, so the three table snapshots
            // travel as plain string parameters.
            params.put("product", String.valueOf(jsonProduct));
            params.put("subproduct", String.valueOf(jsonSubProduct));
            params.put("base", String.valueOf(jsonbase));

            // Cleared before the request so onFinish can tell a missing reply from a real one:
            // onFailure, or a gzip decode error in onSuccess, leaves it empty.
            result = "";




            try {

                final Date dateState = new Date();

                // The pattern ".*" lets BinaryHttpResponseHandler accept any content type, because
                // the body is gzip data decoded in onSuccess.
                String[] allowedTypes = {".*"};

                client.post(serverURL, params, new BinaryHttpResponseHandler(allowedTypes) {
                    @Override
                    public void onStart() {

                        super.onStart();
                    }

                    @Override
                    public void onFinish() {

                        super.onFinish();

                        // Time tracker
                        Date dateEnd = new Date();
                        long diff = dateEnd.getTime() - dateState.getTime();
                        // Only the seconds part modulo 60 is kept: a 75,000 ms download logs 15 s,
                        // and totalTime grows by 15.
                        long diffSeconds = diff / 1000 % 60;
                        timeLog = timeLog + String.valueOf(start) + "~~" + String.valueOf(end) + "  Download: " + diffSeconds + "s ";
                        totalTime = totalTime + diffSeconds;

                        // An empty result sets the error and clears flagfetching, so the wait loop
                        // ends and the chunk loop breaks.
                        if (result.isEmpty()) {
                            asyncMessage = "No response from the server";
                            errorMessage = asyncMessage;
                            errorOccured = true;
                            flagfetching = false;
                        }

                        else {
                            try {
                                JSONArray jArray3 = new JSONArray(result);
                                JSONObject json_data = null;
                                String status = "";

                                // Status and json_data both come from the last element of the
                                // array, and the result read below comes from that same element.
                                for (int j = 0; j < jArray3.length(); j++) {

                                    json_data = new JSONObject(jArray3.getString(j));
                                    status = json_data.getString("status");

                                }

                                if (status.equalsIgnoreCase("SUCCESS")) {

                                    // Progress is saved as "Shades <start>" before the insert and
                                    // as "Shades <start + inserted>" after it, e.g. "Shades 4001"
                                    // then "Shades 8001" after a full chunk. Any value starting
                                    // with "Shades" lets CheckDBUpdate resume.
                                    PreferenceCommon.getInstance().setDBUpdateProgress("Shades " + String.valueOf(start));

                                    String str_progress = PreferenceCommon.getInstance().getDBUpdateProgress();
                                    // The saved text splits on the space into phase and number;
                                    // the number is only printed here.
                                    String[] array_progress = str_progress.split(" ");
                                    String for_log = array_progress[0];
                                    String progress_for_update = array_progress[1];
                                    System.out.print(progress_for_update);

                                    // Time tracker
                                    Date dateInsert = new Date();

                                    String ShadeResult = json_data.getString("result");

                                    // An empty result inserts nothing and counts as 0 rows, which
                                    // ends the chunk loop without an error.
                                    if (!ShadeResult.equals(""))
                                        shadesfetched = dbHelper.InsertShadeV2(ShadeResult);
                                    else
                                        shadesfetched = 0;

                                    Date dateInsertEnd = new Date();
                                    long diffInsert = dateInsertEnd.getTime() - dateInsert.getTime();
                                    long diffInsertSeconds = diffInsert / 1000 % 60;


                                    timeLog = timeLog + " Insert: " + diffInsertSeconds + "s \n";
                                    totalTime = totalTime + diffInsertSeconds;


                                    int cmp = shadesfetched + start;
                                    PreferenceCommon.getInstance().setDBUpdateProgress("Shades " + cmp);

                                } else if (status.equalsIgnoreCase("ERROR")) {
                                    toast("Population Failure");
                                    errorMessage = "Error occured while downloading data from Shade api";
                                    errorOccured = true;
                                } else {
                                    errorOccured = true;
                                    errorMessage = "License key and IMEI numbers are not validated";
                                }
                                // flagfetching is cleared on every parsed reply, success or not,
                                // so the wait loop in doInBackground can continue.
                                flagfetching = false;

                            } catch (Exception e) {
                                System.out.print(e);
                                flagfetching = false;
                                errorMessage = "Error occured while downloading data from Shade api";
                                errorOccured = true;
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                        try {
                            // The body is gzip-compressed JSON text; a decode failure only prints
                            // the trace and leaves result empty, which onFinish then reports as no
                            // response.
                            result = GZipCompression.decompress(binaryData);


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Population result " + result);
                    }

                    // No flags are set here; the library still calls onFinish afterwards, which
                    // sees the empty result and records the error.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Log.d("HTTP", "Population Failure");
                    }
                });
            } catch (Exception e) {
                result = "";
                System.out.println("Error : " + e.getMessage());
            }

        } catch (Exception e) {
            System.out.print(e);
            flagfetching = false;
            errorMessage = "Error occured while downloading data from Shade api";
            errorOccured = true;
            e.printStackTrace();
        }
    }


    /**
     * Asks dbversion.php whether a newer version exists for this license, device and current
     * version, and starts the download on SUCCESS. The request is tried when either connectivity
     * check returns true; otherwise only a toast is shown.
     */
    public void UpdateDB() {

        if (Common.CheckInternetConnectivity(this) || Common.CheckInternetConnectivity_SIMOnly(this)) {

            // AsyncHttpClient delivers its callbacks on the main thread here, so the dialogs,
            // alerts and the task start in them run on the UI thread.
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(30000);
            RequestParams params = new RequestParams();

            Cursor version = dbHelper.GetVersion();
            version.moveToFirst();
            // Common.version is taken from the local table and sent as the version parameter;
            // onPostExecute replaces it only after a successful run.
            Common.version = version.getString(0);

            version.close();

            try {

                params.put("licensekey", LicenseNo);
                if (Common.IMEI_NO == null)
                    params.put("imeino", PreferenceCommon.getInstance().getGUID_IMEI());
                else
                    params.put("imeino", Common.IMEI_NO);
                params.put("version", Common.version);

            } catch (Exception e) {
                e.printStackTrace();
            }

            client.post(URLUpdate, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    asyncResult = "";
                    // Shown in onStart and dismissed at the top of onFinish, so it covers exactly
                    // the time the request is in flight.
                    mDialog = ProgressDialog.show(UpdateActivity.this, "Please wait...", "Initalising Database", true);
                    mDialog.setIndeterminate(true);
                }

                @Override
                public void onFinish() {

                    super.onFinish();

                    mDialog.dismiss();

                    // An empty body means the request failed or returned nothing; after a failure
                    // this alert follows the toast from onFailure.
                    if (asyncResult.isEmpty()) {
                        asyncMessage = "No response from the server";
                        new SweetAlertDialog(UpdateActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText(asyncMessage)

                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();

                    } else {

                        try {
                            String returnStatus = "", returnMessage = "";

                            // Same reply format as the other endpoints: the last element's status
                            // and result are kept, and on SUCCESS the result is the version to
                            // download.
                            JSONArray jArray1 = new JSONArray(asyncResult);
                            for (int i = 0; i < jArray1.length(); i++) {
                                JSONObject json_data = new JSONObject(jArray1.getString(i));
                                returnStatus = json_data.getString("status");
                                returnMessage = json_data.getString("result");
                            }

                            if (returnStatus.equals("SUCCESS")) {

                                // Assign Downloading Version from return Message
                                DownloadingVersion = returnMessage;

                                // Download started on current date and Time

                                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date_now = Calendar.getInstance().getTime();
                                String strStartedOn = dateFormater.format(date_now);

                                // CheckDBUpdate must run after DownloadingVersion is set and
                                // before the new version is saved below, since it compares the
                                // two.
                                if (!CheckDBUpdate()) {

                                    DownloadFromShades = false;

                                } else {


                                    DownloadFromShades = true;
                                }


                                // Saved after the resume decision so an interrupted run can be
                                // matched against this version next time; the start time is
                                // overwritten even when resuming.
                                PreferenceCommon.getInstance().setDBUpdateStartedOn(strStartedOn);
                                PreferenceCommon.getInstance().setDBUpdateVersion(DownloadingVersion);


                                // Starts the download on a worker thread; its onPreExecute clears
                                // the error state left by this handler or by an earlier run.
                                new asyncTaskDownload().execute();

                            } else if (returnStatus.equals("ERROR")) {

                                // ERROR means there is nothing newer to download; errorOccured is
                                // set but no task follows, and the next task's onPreExecute clears
                                // it again.
                                errorOccured = true;
                                errorMessage = "No need to upload data";
                                new SweetAlertDialog(UpdateActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText("No need to update database")

                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                // For any other status the server's message is kept in
                                // errorMessage while the alert shows the same fixed text as the
                                // ERROR branch.
                                errorOccured = true;
                                errorMessage = returnMessage;
                                new SweetAlertDialog(UpdateActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText("No need to update database")

                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        }).show();

                            }

                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Stored for onFinish, which the library calls after this and which parses the
                    // text.
                    asyncResult = new String(bytes);
                    System.out.println("Population result " + asyncResult);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(UpdateActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    Log.d("HTTP", "Population Failure");
                }
            });
        } else {

            Toast toast = Toast.makeText(UpdateActivity.this, "Please Check Your Internet Connection/Network Connection", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    // ================================================================================================================

    public class asyncTaskDownload extends AsyncTask<Void, Integer, Void> {

        /**
         * Runs the download off the main thread: onPreExecute and onPostExecute handle dialogs and
         * results on the main thread, doInBackground does all network and database work, and the
         * two sides share only the activity's fields and publishProgress values.
         */
        String progTitle = "";
        String progMsg = "";
        /**
         * Starting value published before the first step; it is set to 0 in onPreExecute and not
         * changed afterwards.
         */
        int progress;

        @Override
        protected void onPreExecute() {

            // Both are cleared here because every step only sets them, and UpdateDB's ERROR branch
            // or an earlier failed run may have left errorOccured true.
            errorOccured = false;

            errorMessage = "";

            dbHelper.UpdateDBTime();

            progress = 0;
            progressDialog = new ProgressDialog(UpdateActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Starting Database Update..");

            progressDialog.setMessage("Running...Total 6 Steps");


            // The six steps are can sizes, products, sub products, bases, colourants and shades;
            // the count check after them publishes 7, and shade chunk ends, 4000 or more, go to
            // the message instead.
            progressDialog.setMax(6);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Initial steps update the bar; shades are downloaded in chunks
            if (values[0] <= 7)
                progressDialog.setProgress(values[0]);
            else
                progressDialog.setMessage("Running... Shades - " + values[0].toString());

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();

            // On failure the version is stored as "0" with state 2 and the saved progress is left
            // untouched, so a failure inside the shade phase, or in CheckCount, can resume on the
            // next run for the same version.
            if (errorOccured) {
                txtError.setText(errorMessage);
                txtError.setTextColor(Color.RED);
                dbHelper.UpdateVersion("0", 2, errorMessage);
                new SweetAlertDialog(UpdateActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText(errorMessage)

                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
            } else {
                errorMessage = "Successfully Downloaded";
                txtError.setText(errorMessage);
                txtError.setTextColor(Color.GREEN);
                // The saved progress is cleared only when UpdateVersion reports success; otherwise
                // the next run for the same version would still resume.
                if (dbHelper.UpdateVersion(DownloadingVersion, 1, errorMessage)) {
                    Common.version = DownloadingVersion;
                    txtVersion.setText("Current Database Version : " + Common.version);
                    PreferenceCommon.getInstance().setDBUpdateVersion("");
                    PreferenceCommon.getInstance().setDBUpdateStartedOn("");
                    PreferenceCommon.getInstance().setDBUpdateProgress("");
                }
                // The timing log is shown only after a successful run; txtFeedBack is visible only
                // when Common.DEBUGGING is on.
                txtFeedBack.setText(timeLog);
                new SweetAlertDialog(UpdateActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("")
                        .setContentText(errorMessage)

                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // ---------------------------------------------------------------------------------------------------------------------

            publishProgress(progress);
            // Steps run in a fixed order, each followed by an errorOccured check that ends the
            // task. Base follows Product because its price pass looks up product ids, and Shades
            // follows all table steps because it serialises them.
            CanSize();
            if (errorOccured)
                return null;
            publishProgress(1);


            // ---------------------------------------------------------------------------------------------------------------------

            Product();
            if (errorOccured)
                return null;
            publishProgress(2);

            // ---------------------------------------------------------------------------------------------------------------------

            SubProduct();
            if (errorOccured)
                return null;
            publishProgress(3);

            // ---------------------------------------------------------------------------------------------------------------------

            Base();
            if (errorOccured)
                return null;
            publishProgress(4);

            // ---------------------------------------------------------------------------------------------------------------------

            Colourant();
            if (errorOccured)
                return null;
            publishProgress(5);

            // Shades() sets no error flag, so no check follows it before the resume range is
            // worked out.
            Shades();

            // ---------------------------------------------------------------------------------------------------------------------

            if (DownloadFromShades) {


                // Resume from the last complete chunk of 4000 shades; rows beyond it are deleted

                Cursor shadeCount = dbHelper.GetShadeCount();
                shadeCount.moveToFirst();
                int shcount = shadeCount.getInt(0);
                shadeCount.close();

                // Resume example: 10,500 local shades give remainder 2,500. Those rows are removed
                // by deleteExtraShadeRow, and the download restarts at 8,001 with end 12,000. With
                // 8,000 local shades the remainder is 0, nothing is deleted, and start is 8,001.
                // The count is read at each run, so a run pressed again after a failure resumes
                // from the table as that failure left it.
                int remainder = shcount % 4000;
                System.out.print(remainder);
                int shadeexcess = 0;
                if (remainder != 0) {
                    shadeexcess = shcount - remainder;
                    dbHelper.deleteExtraShadeRow(remainder);

                } else {
                    shadeexcess = shcount - remainder;
                }

                start = Integer.valueOf(shadeexcess + 1);
                System.out.print(start);
                end = start - 1 + 4000;
                System.out.print(end);
            } else {

                // A fresh download starts with rows 1 to 4000.
                start = 1;

                end = 4000;
            }


// --------------------------------------------------------------------------------------------------------------------------------

            while (true) {
                // Downloads chunk after chunk until one comes back short or a failure is recorded.
                flagfetching = true;
                GetShades();
                // Waits until GetShades' onFinish clears flagfetching or a failure sets
                // errorOccured; with SyncHttpClient both are normally done before GetShades
                // returns.
                while (flagfetching && !errorOccured) {
                }


                // A chunk with fewer than 4000 inserted rows is taken as the last. Example: 9,500
                // server shades give chunks of 4000, 4000 and 1500, and the loop stops after the
                // third; with exactly 8,000 the third chunk returns 0 rows and stops it.
                if (shadesfetched < 4000 || errorOccured)
                    break;
                // The chunk end, e.g. 4000 or 8000, goes to onProgressUpdate, which puts it in the
                // message text since it exceeds 7.
                publishProgress(end);
                start += 4000;
                end += 4000;

            }


// --------------------------------------------------------------------------------------------------------------------------------

            // Tracker for each Steps Download and Insert
            timeLog = "Total Time" + totalTime + "\n" + timeLog;
            // timeLog is rebuilt with the total first before this check, so it carries the timings
            // even when the loop stopped on an error.
            if (errorOccured)
                return null;

            // Step six completes only after the whole shade loop, before the server counts are
            // checked.
            publishProgress(6);

// --------------------------------------------------------------------------------------------------------------------------------
            CheckCount();
            // CheckCount runs only after every chunk is stored, since it compares local totals
            // with the server's.
            if (errorOccured)
                return null;


// --------------------------------------------------------------------------------------------------------------------------------
            publishProgress(7);    // Update the Final Step Completion
            return null;
        }

    }

    /** The download steps run on a worker thread: their messages show through the main thread. */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UpdateActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ================================================================================================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, the toolbar back arrow included, returns RESULT_OK with an empty intent
        // and closes the screen, which is the way out while onBackPressed does nothing.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        return true;
    }

    // ================================================================================================================

    private int GetNextPriceItemID() {
        // Next price item id: the stored maximum plus one, e.g. 10041 after 10040, or 10000 when
        // the query returns no row. It is called once per inserted price, so inserts in one loop
        // get consecutive ids.
        int PriceItemID = 0;
        Cursor cursor = DatabaseHelper.getInstance(this).GetMaxPriceItemID();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            PriceItemID = cursor.getInt(0) + 1;
        } else {
            PriceItemID = 10000;
        }
        cursor.close();
        return PriceItemID;
    }

    // ------------------------------------------------------------------------------------------------------------------------

    // Get Android ID, or a random UUID on older versions
    public String getDeviceId(Context context) {
        // The id is saved in PreferenceCommon and copied into Common.IMEI_NO, which every request
        // sends as imeino. Before API 23 a new random UUID is made on each call, so each tap there
        // sends a different id.
        String deviceId;
        String androidId;
        if (Build.VERSION.SDK_INT >= 23) {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceId = androidId;

            PreferenceCommon.getInstance().setGUID_IMEI(deviceId);
            Common.IMEI_NO = "";
            Common.IMEI_NO = PreferenceCommon.getInstance().getGUID_IMEI();

            System.out.print(androidId);
            System.out.print(Common.IMEI_NO);
        } else {
            deviceId = UUID.randomUUID().toString();

            PreferenceCommon.getInstance().setGUID_IMEI(deviceId);
            Common.IMEI_NO = "";
            Common.IMEI_NO = PreferenceCommon.getInstance().getGUID_IMEI();

            System.out.print(deviceId);
            System.out.print(Common.IMEI_NO);
        }
        return deviceId;
    }

    // ------------------------------------------------------------------------------------------------------------------------
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, PERMS, READ_PHONE_STATE);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // Only a denial is reported; a grant is silent, and the user taps the button again to
        // start the update.
        switch (requestCode) {
            case READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        Toast.makeText(this, "You need to grant Phone Read State permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public boolean checkpermission() {
        // Called from the click handler; when it returns false, the handler asks for the
        // permission again through requestPermission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)

        {
            Toast.makeText(this, "Please provide Read Phone state permission", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }

    }

    // Back button is disabled
    @Override
    public void onBackPressed() {

    }
}
