/*
 * Lets the user change a stored password after checking the entries. clickevents first caches the
 * current password from GetPricePassword into Password, then attaches the buttons. checkValidation
 * compares the old-password entry against that cached value. OK runs validation and then
 * UpdatePassword with the trimmed old and new text; only when that returns true is a toast shown
 * and the screen closed. Cancel and any options item just finish.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText edtNewPassword,edtOldPassword,edtConfirmPassword;
    Button btnOk,btnCancel;
    /**
     * Fetched at construction, before onCreate, with this activity as context.
     */
    DatabaseHelper dbhelper=DatabaseHelper.getInstance(this);
    String Password;
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // A title is only set on API 21 and later for these two product types; otherwise the
        // action bar keeps its default title.
        if (product_Type == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("Change Password (DECO)");
            }
        }
        if (product_Type == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("Change Password (SOL)");
            }
        }

        initView();
        clickevents();
    }

    public void initView()
    {
        edtOldPassword=(EditText) findViewById(R.id.edtOldPassword);
        edtNewPassword=(EditText) findViewById(R.id.edtNewPassword);
        edtConfirmPassword=(EditText) findViewById(R.id.edtconfirmPassword);
        btnOk=(Button) findViewById(R.id.btnOk);
        btnCancel=(Button) findViewById(R.id.btnCancel);


    }
    public void clickevents()
    {
        // Each row overwrites Password, so with several rows the last one is kept; with no rows it
        // stays unset.
        Cursor res=dbhelper.GetPricePassword();
        res.moveToFirst();
        if (!res.isAfterLast()){
            do {
                Password=res.getString(0);
            }while (res.moveToNext());
        }
        res.close();


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If UpdatePassword returns false, nothing is shown and the screen stays open for
                // another try.
                if (checkValidation()){
                    if (dbhelper.UpdatePassword(edtOldPassword.getText().toString().trim(),edtNewPassword.getText().toString().trim())){
                        Toast message = Toast.makeText(ChangePasswordActivity.this, "Successfully Changed Password", Toast.LENGTH_LONG);
                        message.setGravity(Gravity.CENTER, 0, 0);
                        message.show();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows its centred toast and returns
     * false: blank old, blank new, blank confirm, wrong old, then new not matching confirm.
     * Entries are trimmed, so " abc " counts as "abc". With a correct old password, new "abc" and
     * confirm "abd", the first four checks pass and the last one fails.
     */
    public boolean checkValidation()
    {
        if (edtOldPassword.getText().toString().trim().equals("")){
            Toast oldpassword = Toast.makeText(ChangePasswordActivity.this, "Entered Old Password is blank", Toast.LENGTH_LONG);
            oldpassword.setGravity(Gravity.CENTER, 0, 0);
            oldpassword.show();
            return false;
        }
        else if (edtNewPassword.getText().toString().trim().equals("")){
            Toast newpassword = Toast.makeText(ChangePasswordActivity.this, "Entered New Password is blank", Toast.LENGTH_LONG);
            newpassword.setGravity(Gravity.CENTER, 0, 0);
            newpassword.show();
            return false;
        }
        else if (edtConfirmPassword.getText().toString().trim().equals("")){
            Toast confrmpassword = Toast.makeText(ChangePasswordActivity.this, "Entered Confirm Password is blank", Toast.LENGTH_LONG);
            confrmpassword.setGravity(Gravity.CENTER, 0, 0);
            confrmpassword.show();
            return false;
        }
        else if (!Password.equals(edtOldPassword.getText().toString().trim())){
            Toast oldspass = Toast.makeText(ChangePasswordActivity.this, "Entered Old Password is incorrect", Toast.LENGTH_LONG);
            oldspass.setGravity(Gravity.CENTER, 0, 0);
            oldspass.show();
            return false;
        }
        else if (!edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())){
            Toast newconfpass = Toast.makeText(ChangePasswordActivity.this, "New Password entered does not match with Confirm Password", Toast.LENGTH_LONG);
            newconfpass.setGravity(Gravity.CENTER, 0, 0);
            newconfpass.show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including home/up, finishes the activity.
        finish();
        return true;
    }
}
