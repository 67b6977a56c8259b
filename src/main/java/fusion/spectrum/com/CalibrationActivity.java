/*
 * Shows the calibration rows for one colour picked from a spinner. onCreate sets orientation and
 * action-bar styling by product type, then initview fills the spinner from the colour table and
 * clickevents attaches its selection listener. On each pick the listener checks the name against
 * the calibration colour list; if it is found, calllist loads that colour's factor rows into
 * parallel arrays and gives them to a ListAdapter on the ListView, otherwise the list is hidden.
 * calllist reads totalcolour and arrcolor, which initview sets, so initview must run before any
 * selection. A menu item opens a password dialog that leads to CalibrationHistoryActivity.
 */
package fusion.spectrum.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CalibrationActivity extends AppCompatActivity {

    Button btnview;
    Spinner spnrcalibration;
    String selectedcalibration;
    /**
     * Field initializers run at construction, before onCreate, so the helper is fetched with this
     * activity as its context before any layout exists.
     */
    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
    ListView datalist;
    int totalcolour, totalcolourcalibration, totalcolourselected;
    int colorflag = 0;
    /**
     * Read once at construction; onCreate uses it to pick the action-bar colour and the title
     * suffix.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();
    DecimalFormat format = new DecimalFormat("#####.##");
    /**
     * arrcolor holds the placeholder at index 0 followed by the colour names. arrfactor, arrqty,
     * arrid and arrsfactor are parallel arrays with one slot per factor row of the selected
     * colour, and calllist fills them.
     */
    String[] arrcolor, arrcolor1, arrqty, arrfactor;
    int[] arrid, arrsfactor;
    TextView unitId;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so view inflation for this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First requests portrait, then re-requests whichever orientation the configuration
        // reports at this point, keeping the screen in that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_calibration2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Calibration");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // Colour and title are only changed on API 21 and later; on older devices the plain
        // "Calibration" title stays.
        if (product_Type == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("Calibration (DECO)");
            }
        }
        if (product_Type == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("Calibration (SOL)");
            }
        }

        initview();
        clickevents();

    }

    public void initview() {

        spnrcalibration = (Spinner) findViewById(R.id.spnrcalibration);
        btnview = (Button) findViewById(R.id.btnview);
        datalist = (ListView) findViewById(R.id.data_list);
        unitId = (TextView) findViewById(R.id.unitId);

        // Unit ID 1 labels the range in ml and 6 in sh; every other ID gets the combined ml/sh
        // label.
        int systemUnitID = Common.SETUP_DETAILS.getSystemUnitID();

        if (systemUnitID == 1) {
            unitId.setText("*Range in ml");
        } else if (systemUnitID == 6) {
            unitId.setText("*Range in sh");
        } else {
            unitId.setText("*Range in ml/sh");
        }

        Cursor res21 = dbHelper.GetColor();
        totalcolour = res21.getCount();
        res21.moveToFirst();
        // Sized count + 1 so index 0 holds the placeholder and the names fill 1..count; with 3
        // colours the spinner shows 4 entries.
        arrcolor = new String[totalcolour + 1];

        arrcolor[0] = "----SELECT----";
        ArrayList<String> categories1 = new ArrayList<String>();
        int i = 0;
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // the spinner holds only the placeholder.
        if (!res21.isAfterLast()) {
            do {
                // Pre-increment writes the first row to index 1, leaving the placeholder at 0.
                arrcolor[++i] = res21.getString(0);
                categories1.add(res21.getString(0));
            } while (res21.moveToNext());

        }
        res21.close();
        ArrayAdapter<String> datantypeAdapter1 = new ArrayAdapter<String>(CalibrationActivity.this, R.layout.spinner_text, arrcolor);
        datantypeAdapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrcalibration.setAdapter(datantypeAdapter1);
    }

    public void clickevents() {
        spnrcalibration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedcalibration = parent.getItemAtPosition(position).toString();

                // The spinner reports its first entry on first layout, so the placeholder branch
                // and its toast also run when the screen opens.
                if (!selectedcalibration.equals("----SELECT----")) {
                    Cursor res94 = dbHelper.GetColorcalibration();
                    totalcolourcalibration = res94.getCount();
                    res94.moveToFirst();
                    arrcolor1 = new String[totalcolourcalibration + 1];


                    // Reset on every selection so a match from an earlier colour cannot carry
                    // over.
                    colorflag = 0;
                    if (!res94.isAfterLast()) {
                        int i = 0;
                        do {
                            arrcolor1[i] = res94.getString(0);
                            ++i;
                        } while (res94.moveToNext());

                    }
                    res94.close();

                    // Linear scan over the calibration names; the first exact, case-sensitive
                    // match sets colorflag and stops the scan.
                    for (int j = 0; j < totalcolourcalibration; j++) {
                        if (arrcolor1[j].equals(selectedcalibration)) {
                            colorflag = 1;
                            break;
                        }

                    }

                    // A match shows the list and reloads its rows; no match hides the list and
                    // asks the user to download calibration data.
                    if (colorflag == 1) {
                        datalist.setVisibility(View.VISIBLE);
                        calllist();
                    }
                    if (colorflag != 1) {
                        datalist.setVisibility(View.GONE);
                        Toast.makeText(CalibrationActivity.this,
                                "Please download calibration from Settings and try again!! Color does not match calibration values.", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(CalibrationActivity.this, "You must select a colour", Toast.LENGTH_LONG).show();
                    datalist.setVisibility(View.GONE);
                }


            }

            public void onNothingSelected(AdapterView<?> parent) {
                //CREATING A TOAST MESSAGE WHICH WILL SHOW THAT NO ITEM WAS SELECTED
                Toast message = Toast.makeText(CalibrationActivity.this, "Please Select CalibrationActivity value", Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();

            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    /**
     * Finds the selected name in arrcolor, placeholder slot included, and for a match fetches that
     * colour's factor rows. It then builds a new ListAdapter from the arrays. Any exception is
     * caught and printed, and the list keeps its current adapter.
     */
    public void calllist() {
        try {

            for (int i = 0; i <= totalcolour; i++) {
                if (selectedcalibration.equals(arrcolor[i])) {

                    Cursor res11 = dbHelper.GetFactor(selectedcalibration);
                    res11.moveToFirst();
                    totalcolourselected = res11.getCount();
                    arrqty = new String[totalcolourselected];
                    arrfactor=new String[totalcolourselected];
                    arrid=new int[totalcolourselected];
                    arrsfactor = new int[totalcolourselected];

                    // The four counters advance together, so index k in every array holds the
                    // columns of cursor row k: column 0 factor text, 1 quantity text, 2 id, 3
                    // integer factor.
                    int m = 0,p=0,n=0,q=0;
                    if (!res11.isAfterLast()) {
                        do {
                            arrfactor[m++] = res11.getString(0);
                            arrqty[p++] = res11.getString(1);
                            arrid[n++] = res11.getInt(2);
                            arrsfactor[q++] = res11.getInt(3);
                        } while (res11.moveToNext());
                    }
                    res11.close();


                }
            }
            // Built after the loop from whatever arrays the last match filled; a new adapter
            // replaces the old one on every call.
            ListAdapter calibrationadapter = new ListAdapter(this, arrfactor, arrqty, arrid, selectedcalibration, arrsfactor);
            calibrationadapter.notifyDataSetChanged();
            datalist.setAdapter(calibrationadapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen such as the history reloads the
        // rows for the current selection.
        calllist();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The history item opens a password dialog; every other item, including home/up, falls
        // through to finish().
        if (id==R.id.history_menu){

            final Dialog dialog=new Dialog(CalibrationActivity.this);
            dialog.setContentView(R.layout.custom_password);

            final EditText editPassword=(EditText) dialog.findViewById(R.id.editPassword);
            Button btnOk=(Button) dialog.findViewById(R.id.btnOk);
            Button btnCancle=(Button) dialog.findViewById(R.id.btnCancle);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only an exact match of the trimmed entry starts the history screen. The
                    // dialog is dismissed on success and on failure, so a wrong entry means
                    // reopening the menu.
                    if (editPassword.getText().toString().trim().equals("ParCalibHist")) {
                        Intent intent=new Intent(CalibrationActivity.this,CalibrationHistoryActivity.class);
                        startActivity(intent);
                        Toast.makeText(CalibrationActivity.this,"success",Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                    else {
                        Toast.makeText(CalibrationActivity.this, "Please Enter Correct Password", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            });

            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // Returning true marks the menu event as handled.
            return true;
        }
        finish();
        return true;
    }
}
