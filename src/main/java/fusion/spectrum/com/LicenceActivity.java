/*
 * Activates the app against a licence server in two stages. A tap on Activate first checks that
 * phone-state and fine-location permissions are granted, then records a device identifier into
 * Common.IMEI_NO and posts it with the entered key to Common.LicenceActivation_url. On SUCCESS
 * that server returns a BaseUrl, which is saved in PreferenceCommon before a second post goes to
 * that base URL plus "activation.php". On SUCCESS there, CheckValidity compares the returned
 * valid-until date and recheck periods with today, saves the licence and machine type through
 * DatabaseHelper and opens LoginActivity. Both requests share the client, asynchResult,
 * asynchMessage and progress dialog fields.
 */
package fusion.spectrum.com;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fusion.spectrum.com.model.LicenceModel;
import fusion.spectrum.com.model.Setup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LicenceActivity extends AppCompatActivity {
    Button btnActivate;

    EditText editLicenceNo;

    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * asynchResult holds the body of the request in flight; it is reset to empty before each post,
     * so an empty value in onFinish means no successful response arrived.
     */
    String asynchResult = "", asynchMessage = "", URL = Common.LicenceActivation_url;
    ProgressDialog mDialog;

    /**
     * Obtained during field initialisation and reassigned again in the callbacks before saving.
     */
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    private static final int READ_PHONE_STATE = 300;
    private static final int REQUEST_FROM_LOCATION = 301;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as phone state and
     * grantResults[1] as location.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Filled with today's date as "yyyy-MM-dd" in initview and stored as the renew-on date when
     * activation succeeds.
     */
    String licenceRenewOnDate;
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);

        ActionBar actionBar = getSupportActionBar();
        initview();

        // On Marshmallow and later both permissions are asked for under the READ_PHONE_STATE
        // request code, the only code handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(PERMS, READ_PHONE_STATE);
        }
        else {
            requestPermission();
        }

        if ((product_Type==Common.ProductTypeDecorative) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            actionBar.setTitle("App Activation (DECO)");
        }
        if ((product_Type==Common.ProductTypeSolvent) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            actionBar.setTitle("App Activation (SOL)");
        }
        // Shown on top of the activation screen when another part of the app has flagged the
        // licence as expired; the user can still enter a new key.
        if (Common.LICENCE_EXPIRE==1)
        {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("licence key expired please contact Administrator.")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }
        // Must run after initview, since it attaches a listener to btnActivate, which initview
        // looks up.
        clickEvent();
    }

    private void clickEvent(){

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without both permissions nothing is sent; the permissions are requested again
                // and the user has to tap once more.
                if (checkpermission()) {
                    // Needs to run before saveLicenceDetails because it sets Common.IMEI_NO, which
                    // both requests post as the "mac" parameter.
                    String imeiNo = getDeviceId(getApplicationContext());
                    if (checkValidation(imeiNo)) {
                        saveLicenceDetails();
                    } else {
                        // The same message is shown whether the device id or the key is missing.
                        Toast.makeText(LicenceActivity.this, "Fill activition key", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    requestPermission();
                }
            }
        });
    }

    /**
     * Returns false when the device id is empty or the key is blank after trimming, and true
     * otherwise.
     */
    private boolean  checkValidation(String imeiNo){
        if(imeiNo.equals(""))
            return false;
        else if(editLicenceNo.getText().toString().trim().equals(""))
            return false;
     return true;
    }
    /**
     * Binds the two views and records today's date, formatted as "yyyy-MM-dd" in the default
     * locale, as the renewal date.
     */
    private void initview () {
        editLicenceNo = findViewById(R.id.editLicenceNo);
        btnActivate = findViewById(R.id.btnActivate);
        Date lastrenewdate = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        licenceRenewOnDate = f.format(lastrenewdate);

    }

    /**
     * First stage: posts the device id and trimmed key to the licence URL, then in onFinish parses
     * the reply as a JSON array of objects, each carrying a "status" of SUCCESS, FAILURE or ERROR.
     */
    public void saveLicenceDetails() {

        RequestParams params = new RequestParams();

        // 30 seconds timeout
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        asynchResult = "";
        params.put("mac", Common.IMEI_NO);
        params.put("key", editLicenceNo.getText().toString().trim());
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();

                // The dialog is kept in the shared mDialog field so that onFinish, which runs
                // after success or failure, can dismiss it.
                mDialog = ProgressDialog.show(LicenceActivity.this, "Please wait...", "Authenticating data ...", true);
                mDialog.setIndeterminate(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                asynchResult = new String(response);
                System.out.println("Login result : " + asynchResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("HTTP==============", "Send Login Notification Failure");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();

                // A failed request leaves asynchResult empty, so HTTP errors and timeouts both end
                // up in this "no response" dialog.
                if (asynchResult.isEmpty()) {
                    new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("")
                            .setContentText("No response from server. Please try again.")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            })
                            .show();

                } else {
                    try {
                        JSONArray arr = new JSONArray(asynchResult);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject result;
                            // Each array element is turned back into a string and parsed again as
                            // its own JSON object.
                            result = new JSONObject(arr.getString(i));
                            String success = result.getString("status");
                            if (success.equals("SUCCESS")) {
                                try {  //read company name and server URL from the result

                                    JSONObject resultArr = result.getJSONObject("result");
                                    String companyName = resultArr.getString("CompanyName");
                                    String baseUrl = resultArr.getString("BaseUrl");
                                    // The base URL has to be stored before saveActivationDetails
                                    // runs, because that method builds its request URL from
                                    // PreferenceCommon.
                                    PreferenceCommon.getInstance().setBASE_URL(baseUrl);
                                    // Starts the second request from inside this callback; its own
                                    // onFinish handles the rest of the activation.
                                    saveActivationDetails();  //validate the key on the company server
                                    Common.baseURL_Download = PreferenceCommon.getInstance().getBASE_URL();
                                } catch (Exception ex) {

                                }

                            } else if (success.equals("FAILURE")) {
                                // A rejected key clears the stored base URL, so a later
                                // second-stage request would be built from "activation.php" alone.
                                PreferenceCommon.getInstance().setBASE_URL("");
                                new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Oops...Licence key wrong ")
                                        .setContentText(asynchMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();

                            } else if (success.equals("ERROR")) {
                                // For ERROR the server's "result" text is shown to the user as is.
                                asynchMessage = result.getString("result");

                                new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(asynchMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();

                            }
                        }
                    } catch (Exception ex) {
                        // A malformed reply, such as a body that is not a JSON array or an element
                        // with no "status", lands here; no dialog is shown, only asynchMessage is
                        // set.
                        ex.printStackTrace();
                        asynchMessage = "Error in login.";
                    }
                }

            }
        });
    }

    /**
     * Second stage: posts the same "mac" and "key" parameters to the company server named by the
     * stored base URL and, on SUCCESS, checks validity and saves the machine type.
     */
    public void saveActivationDetails() {
        String fullactivationUrl;
        RequestParams params = new RequestParams();

        // With a stored base URL ending in "/", the request goes to that folder's activation.php;
        // the base URL is appended as it is, with no separator added.
        fullactivationUrl = PreferenceCommon.getInstance().getBASE_URL() +"activation.php";
        // 30 seconds timeout
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Clearing the shared result here stops the first stage's body from being mistaken for
        // this request's reply.
        asynchResult = "";
        params.put("mac", Common.IMEI_NO);
        params.put("key", editLicenceNo.getText().toString().trim());
        client.post(fullactivationUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();

                mDialog = ProgressDialog.show(LicenceActivity.this, "Please wait...", "Authenticating data ...", true);
                mDialog.setIndeterminate(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                asynchResult = new String(response);
                System.out.println("Login result : " + asynchResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("HTTP==============", "Send Login Notification Failure");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();

                if (asynchResult.isEmpty()) {
                    new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("")
                            .setContentText("No response from server. Please try again.")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            })
                            .show();

                } else {
                    try {
                        JSONArray arr = new JSONArray(asynchResult);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject result;
                            result = new JSONObject(arr.getString(i));
                            String success = result.getString("status");
                            if (success.equals("SUCCESS")) {

                                try {


                                    // Throws if any of the three fields is missing or of the wrong
                                    // type, which skips the machine-type save below.
                                    CheckValidity(result.getString("validuptill"), result.getInt("recheckfrequency"), result.getInt("recheckgraceperiod"));
                                    // The machine type is saved even when CheckValidity finds the
                                    // licence expired, because that method only shows a dialog and
                                    // returns.
                                    int machineType = result.getInt("machinetypeid");
                                    DatabaseHelper db = DatabaseHelper.getInstance(LicenceActivity.this);
                                    Setup setupMachineType = new Setup();
                                    setupMachineType.setMachineType(machineType);
                                    db.SaveMachineType(setupMachineType);
                                } catch (Exception ex) {

                                }
                            } else if (success.equals("FAILURE")) {
                                // A rejected key wipes both the stored base URL and the saved
                                // licence record, writing empty strings and zeros.
                                PreferenceCommon.getInstance().setBASE_URL("");
                                LicenceModel licenceDetail = new LicenceModel();
                                licenceDetail.setLicenceNo("");
                                licenceDetail.setLicenceValid(0);
                                licenceDetail.setLicenceValidUpto("");
                                licenceDetail.setRecheckDay(0);
                                licenceDetail.setRecheckGracePeriod(0);
                                licenceDetail.setLicenceRenewdoN("");
                                dbHelper = DatabaseHelper.getInstance(LicenceActivity.this);
                                dbHelper.saveLicenceDetails(licenceDetail);

                                new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Oops...Licence key wrong ")
                                        .setContentText(asynchMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();

                            } else if (success.equals("ERROR")) {
                                asynchMessage = result.getString("result");

                                new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(asynchMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        asynchMessage = "Error in login.";
                    }
                }

            }
        });
    }

    /**
     * Works out how many whole days today is past the licence's valid-until date and treats the
     * licence as expired once that count exceeds the recheck frequency plus the grace period;
     * otherwise it saves the licence and moves on to login.
     */
    public void CheckValidity(String licenceValidUpTo, int recheckfrequency, int recheckGracePeriod) throws ParseException {
        String today;
        long after_day_new = 0;
        Date NowDate = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        today = f.format(NowDate);

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date licenceValidUpto;
        try {
            licenceValidUpto = myFormat.parse(licenceValidUpTo);
            Date today_new = myFormat.parse(today);
            // Both dates are parsed from "yyyy-MM-dd", so they fall at midnight; a valid-until
            // date 10 days before today gives (10 × 86,400,000 ms) / 86,400,000 = 10, and a future
            // date gives a negative count.
            after_day_new = (today_new.getTime() - licenceValidUpto.getTime()) / (24 * 60 * 60 * 1000);

        } catch (Exception ex) {

        }

        // With recheckfrequency 7 and recheckGracePeriod 2, a count of 10 is over 9 and counts as
        // expired, while a count of 9 still passes.
        if (after_day_new > (recheckfrequency + recheckGracePeriod)) {
            new SweetAlertDialog(LicenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Licence key expired please contact Administrator.")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        } else {

            LicenceModel licenceDetail = new LicenceModel();
            // The key is stored exactly as typed here, without the trimming used when posting it.
            licenceDetail.setLicenceNo(editLicenceNo.getText().toString());
            licenceDetail.setLicenceValid(1);
            licenceDetail.setLicenceValidUpto(licenceValidUpTo);
            licenceDetail.setRecheckDay(recheckfrequency);
            licenceDetail.setRecheckGracePeriod(recheckGracePeriod);
            licenceDetail.setLicenceRenewdoN(licenceRenewOnDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                // Also published in the static Common field so that other screens can read the
                // validity date without querying the database.
                Common.LicenceValidityDateUpTo = sdf.parse(licenceValidUpTo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dbHelper = DatabaseHelper.getInstance(this);
            boolean licence_Save = dbHelper.saveLicenceDetails(licenceDetail);

            // LoginActivity opens only when the database save reports success; otherwise the user
            // stays on this screen with no message.
            if (licence_Save) {
                Intent intent = new Intent(LicenceActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }


    /**
     * Returns the identifier sent as "mac", stores it in PreferenceCommon as GUID_IMEI and then
     * reads it back into Common.IMEI_NO.
     */
    public String getDeviceId(Context context) {

        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Marshmallow and later the id is the Settings.Secure ANDROID_ID of this device.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferenceCommon.getInstance().setGUID_IMEI(deviceId);
            Common.IMEI_NO = "";
            Common.IMEI_NO = PreferenceCommon.getInstance().getGUID_IMEI();
            System.out.print(deviceId);
            System.out.print(Common.IMEI_NO);
        } else {
            // Before Marshmallow a new random UUID is created on every call, so each activation
            // attempt sends a different id.
            deviceId = UUID.randomUUID().toString();
            PreferenceCommon.getInstance().setGUID_IMEI(deviceId);
            Common.IMEI_NO = "";
            Common.IMEI_NO = PreferenceCommon.getInstance().getGUID_IMEI();
            System.out.print(deviceId);
            System.out.print(Common.IMEI_NO);
        }
        return deviceId;
    }


    //Begin TelephonyManager permission READ_PHONE_STATE

    private void requestPermission() {
        // Both permissions are requested twice under different request codes; answers arriving
        // under REQUEST_FROM_LOCATION are ignored by onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, PERMS, READ_PHONE_STATE);
        ActivityCompat.requestPermissions(this, PERMS, REQUEST_FROM_LOCATION);
    }

    //And then check runtime permission result to see whether this permission was granted or not
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for READ_PHONE_STATE are examined, and an empty grant array, as when the
        // request is interrupted, is skipped.
        if (requestCode == READ_PHONE_STATE) {
            if (grantResults.length > 0) {
                boolean phoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean locationStateAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // When both are granted nothing happens here; activation still waits for the user
                // to tap Activate again.
                if (phoneStateAccepted && locationStateAccepted) {
                    // Good! Continue to do anything you want to handle this event
                } else {
                    //permission denied below code handle this event
                    if(!phoneStateAccepted)
                        Toast.makeText(getApplicationContext(), "You need to grant phone read permission",Toast.LENGTH_SHORT).show();
                    else if(!locationStateAccepted)
                        Toast.makeText(getApplicationContext(), "You need to grant location permission",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Returns true only when both READ_PHONE_STATE and ACCESS_FINE_LOCATION are currently granted.
     */
    public boolean checkpermission() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int resultLocation = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED && resultLocation == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            return false;
        }
    }



    //  End TelephonyManager permission READ_PHONE_STATE






}
