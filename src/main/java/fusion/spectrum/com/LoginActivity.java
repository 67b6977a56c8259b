/*
 * Lets a user pick one of three roles and enter a password, then checks the licence age before
 * signing in. A login tap reloads the role passwords from the setup table, stores a fixed machine
 * type and reads the licence row. CheckValidity compares the days since the licence date with the
 * recheck and grace periods, and then either blocks, warns and continues, or goes straight to
 * login. login matches the password for the chosen role, records the role in Common, saves the
 * matched password under "user" in MyPrefs and opens the main screen.
 */
package fusion.spectrum.com;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends AppCompatActivity {
  Toolbar toolbar;
    /**
     * The spinner order fixes the role: position 0 is administrator, 1 is dealer and 2 is general
     * user, as login expects.
     */
    String[] loginArrayName = {"Administrator", "Dealer", "General User"};
Spinner spnrLoginName ;
EditText textPassword;
TextView textSpinner;
    Button btnLogin;
    /**
     * These are filled on each login tap from the setup table; login reads them, so it runs only
     * after the click handler has loaded them.
     */
    String admin;
    String dealer;
    String general;
    TextView wrongPass;
    int MachineType;
    DatabaseHelper dbHelper;
    AsyncHttpClient client = new AsyncHttpClient();
    String asynchResult = "", asynchMessage = "";
    SharedPreferences pref;
    ProgressDialog mDialog;

    String loginUser;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.login_activity);

        // initDisplay must run first, because clickEvent attaches to btnLogin, which initDisplay
        // looks up.
        initDisplay();
        clickEvent();
    }



    private void clickEvent() {
    btnLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(LoginActivity.this);
            Cursor cursorsetup = dbHelper.GetSetup();
            cursorsetup.moveToFirst();
            // Passwords come from the last setup row, and the machine type is set to 5 only when
            // at least one row exists.
            while (!cursorsetup.isAfterLast()) {
                admin = cursorsetup.getString(cursorsetup.getColumnIndex("AdminPassword"));
                dealer = cursorsetup.getString(cursorsetup.getColumnIndex("DealerPassWord"));
                general = cursorsetup.getString(cursorsetup.getColumnIndex("GeneralUserPassword"));
                MachineType = 5;
                PreferenceCommon.getInstance().setMachineType(MachineType);

                cursorsetup.moveToNext();
            }
            cursorsetup.close();


            Cursor cursorLicence = dbHelper.GetLicenceDetails();
            cursorLicence.moveToFirst();
            try {

                // An empty licence table makes these reads throw; the catch below logs it and
                // login is never reached, so the user stays on this screen.
                CheckValidity(cursorLicence.getString(cursorLicence.getColumnIndex("LicenceValidUpTo")),cursorLicence.getInt(cursorLicence.getColumnIndex("RecheckDays")), cursorLicence.getInt(cursorLicence.getColumnIndex("RecheckGracePeriod")));

            } catch (Exception e) {
                e.printStackTrace();
            }

            cursorLicence.close();

            // Returns focus to the password field so a wrong entry can be retyped.
            textPassword.requestFocus();
        }
        });


    }

    private void initDisplay() {

    btnLogin = findViewById(R.id.cmdLogin);
    spnrLoginName = findViewById(R.id.spnrUser);
    textPassword = findViewById(R.id.txtPassword);
    wrongPass = findViewById(R.id.text_wrongPassword);
    // A raw ArrayAdapter over the three role names, with single-choice rows in the drop-down.
    ArrayAdapter arrayAdapterLog = new ArrayAdapter(LoginActivity.this, R.layout.spinner_text, loginArrayName);
    arrayAdapterLog.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    spnrLoginName.setAdapter(arrayAdapterLog);
    }

    public void CheckValidity(String LicenseKypDate, int daysNumber,int nGracePeriod) throws ParseException {
        String strCurrentDate = "";
        long daysBetween = 0;
        // Today is formatted to date-only text and parsed back below, so both dates fall at
        // midnight and the difference counts whole days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        strCurrentDate = dateFormat.format(date);



        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // parse the dates
        try {
            // If either parse fails, daysBetween stays 0 and the check falls through to an
            // immediate login.
            Date start = simpleDateFormat.parse(LicenseKypDate);
            // Dividing by milliseconds per day truncates toward zero, and a licence date in the
            // future gives a negative count.
            Date end = simpleDateFormat.parse(strCurrentDate);



            // calculate the difference in time
            daysBetween = (end.getTime() - start.getTime()) / (24 * 3600 * 1000);


        } catch (Exception e) {

        }

        // Example: with 30 recheck days and 7 grace days, totalday is 37. Then 40 days blocks
        // login, 35 warns of the grace period, 10 asks for renewal, and 0 or fewer logs in
        // directly.
        int totalday = (daysNumber+nGracePeriod);

        if (daysBetween > totalday){
            // Past the grace period the dialog only dismisses, and login is not called.
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Licence key expired please contact Administrator for a new License key.")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    })
                    .show();
        }

        else if(daysBetween >daysNumber && daysBetween <= totalday){
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Licence key expired.Please renew within the grace period or contact the administrator for a renewal")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();


                            // Within the grace period login still proceeds once the warning is
                            // confirmed.
                            login();

                        }
                    })
                    .show();

        }else if(daysBetween > 0 && daysBetween <= daysNumber) {

            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Licence key expired.Please renew. Contact Administrator")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();


                            // As in the grace case, the renewal notice is shown first and login
                            // runs on confirm.
                            login();

                        }
                    })
                    .show();
        }

        else{
            // Covers a daysBetween of 0 or less, including a failed date parse.
            login();
        }
    }

    public void login() {
        // The role fields in Common are assigned before the password check, so they change even
        // when the password is wrong.
        if (spnrLoginName.getSelectedItemPosition() == 0) { //admin
            Common.Role_Admin = 0;
            Common.User_Role = 0;
            // The comparison ignores case, so "ABC" matches a stored "abc".
            if (admin.equalsIgnoreCase(textPassword.getText().toString())) {
                pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The saved value is the password itself; ListAdapter compares it with the admin
                // password to decide whether editing is shown.
                editor.putString("user", admin);
                editor.apply();

                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
            } else {
                wrongPass.setText("* administrator password wrong *");
            }
        }  else if (spnrLoginName.getSelectedItemPosition() ==1) { // dealer
            Common.Role_Dealer = 1;
            Common.User_Role = 1;
            if (dealer.equalsIgnoreCase(textPassword.getText().toString())) {
                pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user", dealer);
                // commit writes synchronously, while the other branches use apply, which writes in
                // the background.
                editor.commit();

                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
            } else {
                wrongPass.setText("* dealer password wrong *");
            }
        } else if (spnrLoginName.getSelectedItemPosition() == 2) { // general user
            Common.Role_General = 2;
            Common.User_Role = 2;
            if (general.equalsIgnoreCase(textPassword.getText().toString())) {
                pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user", general);
                editor.apply();
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
            } else {
                wrongPass.setText("* general user password wrong *");
            }
        }
        else {
            // Reached for any other spinner position, such as -1 when nothing is selected.
            Toast.makeText(this, "Something wrong ", Toast.LENGTH_SHORT).show();
        }
    }
}
