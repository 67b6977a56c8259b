/*
 * Lets the user assign each of 16 colourants to a cylinder number and a whole-number refill
 * factor, then writes those choices back through DatabaseHelper. onCreate picks the range of
 * cylinder numbers from the stored product type and allocates the per-row arrays. It then calls
 * initView, which binds the 16 rows of views, loads the colourant rows from the database into the
 * arrays and fills the spinners and refill fields. clickEvent then attaches the submit handler,
 * which checks that every row is filled, that no cylinder number repeats and that every refill
 * factor parses as an int before saving each row. Index i of every array, view and label refers to
 * the same colourant.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Colourant;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashSet;

/**
 * Rows are reached through the index arrays; the numbered txtRefillN and cylinderN fields hold the
 * same views as edtRefill and spnrCylinder and are used only by the per-spinner touch listeners.
 */
public class ColourantActivity extends AppCompatActivity {

    /**
     * Each entry displays the colourant name loaded for that row, not a cylinder number.
     */
    TextView[] cylinderName;

    /**
     * Each txtRefillN is the same view as edtRefill[N-1], found again by the same id, so the touch
     * listeners can refer to it by name.
     */
    EditText txtRefill1, txtRefill2, txtRefill3, txtRefill4, txtRefill5, txtRefill6, txtRefill7, txtRefill8, txtRefill9, txtRefill10, txtRefill11,
            txtRefill12, txtRefill13, txtRefill14, txtRefill15, txtRefill16;
    EditText[] edtRefill;

    /**
     * Each cylinderN is the same Spinner as spnrCylinder[N-1]; these references exist only for the
     * focus-moving touch listeners.
     */
    Spinner cylinder1, cylinder2, cylinder3, cylinder4, cylinder5, cylinder6, cylinder7, cylinder8, cylinder9, cylinder10, cylinder11, cylinder12, cylinder13, cylinder14, cylinder15, cylinder16;
    Spinner[] spnrCylinder;
    Button btnSubmit;
    TextView[] tvColourantSLNo;
    View[] viewColor;

    /**
     * Filled by initView from cursor column 2; a slot with no matching cursor row stays null and
     * shows an empty name.
     */
    String[] colorantName;
    /**
     * Filled from cursor columns 10, 4, 5, 6, 3 and 14 in that order; slots without a cursor row
     * keep 0, which gives a black swatch, no preselected cylinder and a refill text of "0".
     */
    int[] isDummy, red, green, blue, cylinderID, refillFactor;
    String[] value;

    /**
     * Choices shared by all 16 spinner adapters; position 0 holds the value 0, meaning no cylinder
     * is chosen, and CheckValidation rejects that position.
     */
    Integer[] arrayValue = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Carries the result of each submit check to the next stage; the submit handler resets it to
     * true on every valid press.
     */
    boolean isFlag = true;

    /**
     * Serial labels shown beside each row; the decorative set matches the 17..32 cylinder values
     * built in onCreate.
     */
    String[] colorantSLNoSol = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    String[] colorantSLNoDeco = {"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};
    /**
     * Read once when the instance is constructed, before onCreate, so a preference change made
     * while the screen is open has no effect here.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through ViewPump's interceptors before
        // any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the action bar is fetched and before initView calls findViewById.
        setContentView(R.layout.activity_colourant);

        // The calls below assume the theme supplies an action bar; with none, actionBar is null
        // and the first call on it throws.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // Colour and title are applied only on API 21 and up; on older versions the bar keeps its
        // default look and title.
        if (product_Type == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));

            actionBar.setTitle("Assign Color (DECO)");
        }
        if (product_Type == Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));

            actionBar.setTitle("Assign Color (SOL)");
        }

        // Decorative cylinders are numbered 17..32; index 0 stays the "none" entry
        if (product_Type == Common.ProductTypeDecorative) {
            for (int i = 1; i < 17; i++) {
                arrayValue[0] = 0;
                // The shift runs once per onCreate on this instance's array: slot 1 becomes 17 and
                // slot 16 becomes 32, so the list reads 0, 17, 18, ..., 32.
                arrayValue[i] = arrayValue[i] + 16;
            }
        }

        if (product_Type == Common.ProductTypeSolvent) {
            for (int i = 0; i < 16; i++) {
                arrayValue[i] = arrayValue[i];
            }
        }

        // These must exist before initView, which writes the cursor values into them.
        colorantName = new String[16];
        isDummy = new int[16];
        red = new int[16];
        green = new int[16];
        blue = new int[16];
        value = new String[16];
        cylinderID = new int[16];
        refillFactor = new int[16];

        // initView must run first because clickEvent attaches listeners to the views it finds.
        initView();
        clickEvent();
    }

    /**
     * Registers the submit handler and 16 touch listeners; it relies on initView having filled
     * btnSubmit, the arrays and the numbered spinner fields.
     */
    private void clickEvent() {

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatabaseHelper db = DatabaseHelper.getInstance(ColourantActivity.this);

                String[] arrCylinderValue = new String[16];
                String[] arrRefillValue = new String[16];

                // CheckValidation shows its own toast and returns false at the first empty row, so
                // nothing below runs in that case.
                if (CheckValidation()) {

                    // Reset so that a failure left over from an earlier press does not block this
                    // one.
                    isFlag = true;

                    for (int i = 0; i < 16; i++) {

                        // The selected item is one of arrayValue's Integers, so its text is a
                        // plain number such as "18".
                        arrCylinderValue[i] = spnrCylinder[i].getSelectedItem().toString();
                        arrRefillValue[i] = edtRefill[i].getText().toString();
                    }

                    // Detects a cylinder number chosen for more than one colourant; position 0 has
                    // already been rejected, so every value checked here is a real cylinder
                    // number.
                    HashSet<String> hashset = new HashSet<>();

                    for (String s : arrCylinderValue) {

                        // add returns false for the second copy. For example, if rows 3 and 9 both
                        // pick 18, the loop stops at row 9 and shows "Duplicate element is: 18".
                        if (!hashset.add(s)) {


                            isFlag = false;
                            System.out.println("Duplicate Element is : " + s);
                            Toast makeText = Toast.makeText(ColourantActivity.this, "Duplicate element is: " + s, Toast.LENGTH_LONG);

                            makeText.setGravity(Gravity.CENTER, 0, 0);
                            makeText.show();


                            break;

                        }
                    }

                    // Refill factors are checked only when the cylinder numbers are distinct, so
                    // the user sees at most one error toast per press.
                    if (isFlag) {

                        for (String s : arrRefillValue) {

                            try {

                                // The parsed value is thrown away; the call only tests the text.
                                // "2.5" or a number beyond int range throws NumberFormatException
                                // and stops at that row.
                                Integer.parseInt(s);

                            } catch (Exception e) {

                                isFlag = false;
                                // The offending text is appended straight after the message with
                                // no separator.
                                Toast makeText = Toast.makeText(ColourantActivity.this, "Refill factors should be integers. No decimal's allowed." + s, Toast.LENGTH_LONG);

                                makeText.setGravity(Gravity.CENTER, 0, 0);
                                makeText.show();


                                break;

                            }
                        }
                    }

                    // Runs only when all three checks have passed, so every parse below is on text
                    // already tested.
                    if (isFlag) {

                        for (int i = 0; i < 16; i++) {

                            String colorantCode = colorantName[i];
                            // Turns the spinner text back into the stored cylinder value, for
                            // example "18" becomes 18.
                            int cylinder = Integer.parseInt(spnrCylinder[i].getSelectedItem().toString());
                            int refill = Integer.parseInt(edtRefill[i].getText().toString());

                            Colourant obj = new Colourant();
                            obj.setColourantCode(colorantCode);
                            obj.setCylinderID(cylinder);
                            obj.setRefillFactor(refill);
                            // Every saved row is written with isDummy 1, whatever value was loaded
                            // for it.
                            obj.setIsDummy(1);

                            // finish only asks for the activity to close once this click returns;
                            // the loop still passes all 16 rows to UpdateColourantdemo.
                            if (db.UpdateColourantdemo(obj)) {
                                finish();
                            }

                        }

                        // Shown after the loop whatever the individual update results were.
                        Toast.makeText(ColourantActivity.this, "Color Assigned ", Toast.LENGTH_SHORT).show();
                    }
                }


            }

        });

        // On finger lift over the spinner, focus moves to the refill field in the same row.
        cylinder1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill1.requestFocus();
                        break;
                }
                // Returning false leaves the event unconsumed, so the spinner still handles the
                // touch and opens its dropdown.
                return false;
            }
        });

        cylinder2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill2.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill3.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill4.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill5.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill6.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill7.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill8.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill9.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill10.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill11.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill12.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder13.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill13.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder14.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill14.requestFocus();
                        break;
                }
                return false;
            }
        });

        cylinder15.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill15.requestFocus();
                        break;
                }
                return false;
            }
        });

        // Same pattern as the first spinner, for the last row.
        cylinder16.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        txtRefill16.requestFocus();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Binds the 16 rows of views, loads the colourant rows from the database and presets each
     * row's swatch, label, spinner and refill text. It depends on onCreate having allocated the
     * data arrays and set arrayValue.
     */
    private void initView() {

        cylinderName = new TextView[16];
        edtRefill = new EditText[16];
        spnrCylinder = new Spinner[16];
        tvColourantSLNo = new TextView[16];
        viewColor = new View[16];

        // Resource ids are numbered from 1 while the array slots start at 0, so slot i takes the
        // id with suffix i+1.
        cylinderName[0] = (TextView) findViewById(R.id.cylinder1);
        cylinderName[1] = (TextView) findViewById(R.id.cylinder2);
        cylinderName[2] = (TextView) findViewById(R.id.cylinder3);
        cylinderName[3] = (TextView) findViewById(R.id.cylinder4);
        cylinderName[4] = (TextView) findViewById(R.id.cylinder5);
        cylinderName[5] = (TextView) findViewById(R.id.cylinder6);
        cylinderName[6] = (TextView) findViewById(R.id.cylinder7);
        cylinderName[7] = (TextView) findViewById(R.id.cylinder8);
        cylinderName[8] = (TextView) findViewById(R.id.cylinder9);
        cylinderName[9] = (TextView) findViewById(R.id.cylinder10);
        cylinderName[10] = (TextView) findViewById(R.id.cylinder11);
        cylinderName[11] = (TextView) findViewById(R.id.cylinder12);
        cylinderName[12] = (TextView) findViewById(R.id.cylinder13);
        cylinderName[13] = (TextView) findViewById(R.id.cylinder14);
        cylinderName[14] = (TextView) findViewById(R.id.cylinder15);
        cylinderName[15] = (TextView) findViewById(R.id.cylinder16);

        edtRefill[0] = (EditText) findViewById(R.id.txtRefill1);
        edtRefill[1] = (EditText) findViewById(R.id.txtRefill2);
        edtRefill[2] = (EditText) findViewById(R.id.txtRefill3);
        edtRefill[3] = (EditText) findViewById(R.id.txtRefill4);
        edtRefill[4] = (EditText) findViewById(R.id.txtRefill5);
        edtRefill[5] = (EditText) findViewById(R.id.txtRefill6);
        edtRefill[6] = (EditText) findViewById(R.id.txtRefill7);
        edtRefill[7] = (EditText) findViewById(R.id.txtRefill8);
        edtRefill[8] = (EditText) findViewById(R.id.txtRefill9);
        edtRefill[9] = (EditText) findViewById(R.id.txtRefill10);
        edtRefill[10] = (EditText) findViewById(R.id.txtRefill11);
        edtRefill[11] = (EditText) findViewById(R.id.txtRefill12);
        edtRefill[12] = (EditText) findViewById(R.id.txtRefill13);
        edtRefill[13] = (EditText) findViewById(R.id.txtRefill14);
        edtRefill[14] = (EditText) findViewById(R.id.txtRefill15);
        edtRefill[15] = (EditText) findViewById(R.id.txtRefill16);

        spnrCylinder[0] = (Spinner) findViewById(R.id.spinner1);
        spnrCylinder[1] = (Spinner) findViewById(R.id.spinner2);
        spnrCylinder[2] = (Spinner) findViewById(R.id.spinner3);
        spnrCylinder[3] = (Spinner) findViewById(R.id.spinner4);
        spnrCylinder[4] = (Spinner) findViewById(R.id.spinner5);
        spnrCylinder[5] = (Spinner) findViewById(R.id.spinner6);
        spnrCylinder[6] = (Spinner) findViewById(R.id.spinner7);
        spnrCylinder[7] = (Spinner) findViewById(R.id.spinner8);
        spnrCylinder[8] = (Spinner) findViewById(R.id.spinner9);
        spnrCylinder[9] = (Spinner) findViewById(R.id.spinner10);
        spnrCylinder[10] = (Spinner) findViewById(R.id.spinner11);
        spnrCylinder[11] = (Spinner) findViewById(R.id.spinner12);
        spnrCylinder[12] = (Spinner) findViewById(R.id.spinner13);
        spnrCylinder[13] = (Spinner) findViewById(R.id.spinner14);
        spnrCylinder[14] = (Spinner) findViewById(R.id.spinner15);
        spnrCylinder[15] = (Spinner) findViewById(R.id.spinner16);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        viewColor[0] = (View) findViewById(R.id.viewColor1);
        viewColor[1] = (View) findViewById(R.id.viewColor2);
        viewColor[2] = (View) findViewById(R.id.viewColor3);
        viewColor[3] = (View) findViewById(R.id.viewColor4);
        viewColor[4] = (View) findViewById(R.id.viewColor5);
        viewColor[5] = (View) findViewById(R.id.viewColor6);
        viewColor[6] = (View) findViewById(R.id.viewColor7);
        viewColor[7] = (View) findViewById(R.id.viewColor8);
        viewColor[8] = (View) findViewById(R.id.viewColor9);
        viewColor[9] = (View) findViewById(R.id.viewColor10);
        viewColor[10] = (View) findViewById(R.id.viewColor11);
        viewColor[11] = (View) findViewById(R.id.viewColor12);
        viewColor[12] = (View) findViewById(R.id.viewColor13);
        viewColor[13] = (View) findViewById(R.id.viewColor14);
        viewColor[14] = (View) findViewById(R.id.viewColor15);
        viewColor[15] = (View) findViewById(R.id.viewColor16);

        // These lookups return the same views already stored in edtRefill, giving the touch
        // listeners direct names for them.
        txtRefill1 = (EditText) findViewById(R.id.txtRefill1);
        txtRefill2 = (EditText) findViewById(R.id.txtRefill2);
        txtRefill3 = (EditText) findViewById(R.id.txtRefill3);
        txtRefill4 = (EditText) findViewById(R.id.txtRefill4);
        txtRefill5 = (EditText) findViewById(R.id.txtRefill5);
        txtRefill6 = (EditText) findViewById(R.id.txtRefill6);
        txtRefill7 = (EditText) findViewById(R.id.txtRefill7);
        txtRefill8 = (EditText) findViewById(R.id.txtRefill8);
        txtRefill9 = (EditText) findViewById(R.id.txtRefill9);
        txtRefill10 = (EditText) findViewById(R.id.txtRefill10);
        txtRefill11 = (EditText) findViewById(R.id.txtRefill11);
        txtRefill12 = (EditText) findViewById(R.id.txtRefill12);
        txtRefill13 = (EditText) findViewById(R.id.txtRefill13);
        txtRefill14 = (EditText) findViewById(R.id.txtRefill14);
        txtRefill15 = (EditText) findViewById(R.id.txtRefill15);
        txtRefill16 = (EditText) findViewById(R.id.txtRefill16);


        cylinder1 = (Spinner) findViewById(R.id.spinner1);
        cylinder2 = (Spinner) findViewById(R.id.spinner2);
        cylinder3 = (Spinner) findViewById(R.id.spinner3);
        cylinder4 = (Spinner) findViewById(R.id.spinner4);
        cylinder5 = (Spinner) findViewById(R.id.spinner5);
        cylinder6 = (Spinner) findViewById(R.id.spinner6);
        cylinder7 = (Spinner) findViewById(R.id.spinner7);
        cylinder8 = (Spinner) findViewById(R.id.spinner8);
        cylinder9 = (Spinner) findViewById(R.id.spinner9);
        cylinder10 = (Spinner) findViewById(R.id.spinner10);
        cylinder11 = (Spinner) findViewById(R.id.spinner11);
        cylinder12 = (Spinner) findViewById(R.id.spinner12);
        cylinder13 = (Spinner) findViewById(R.id.spinner13);
        cylinder14 = (Spinner) findViewById(R.id.spinner14);
        cylinder15 = (Spinner) findViewById(R.id.spinner15);
        cylinder16 = (Spinner) findViewById(R.id.spinner16);

        tvColourantSLNo[0] = (TextView) findViewById(R.id.tvColourantSLNo1);
        tvColourantSLNo[1] = (TextView) findViewById(R.id.tvColourantSLNo2);
        tvColourantSLNo[2] = (TextView) findViewById(R.id.tvColourantSLNo3);
        tvColourantSLNo[3] = (TextView) findViewById(R.id.tvColourantSLNo4);
        tvColourantSLNo[4] = (TextView) findViewById(R.id.tvColourantSLNo5);
        tvColourantSLNo[5] = (TextView) findViewById(R.id.tvColourantSLNo6);
        tvColourantSLNo[6] = (TextView) findViewById(R.id.tvColourantSLNo7);
        tvColourantSLNo[7] = (TextView) findViewById(R.id.tvColourantSLNo8);
        tvColourantSLNo[8] = (TextView) findViewById(R.id.tvColourantSLNo9);
        tvColourantSLNo[9] = (TextView) findViewById(R.id.tvColourantSLNo10);
        tvColourantSLNo[10] = (TextView) findViewById(R.id.tvColourantSLNo11);
        tvColourantSLNo[11] = (TextView) findViewById(R.id.tvColourantSLNo12);
        tvColourantSLNo[12] = (TextView) findViewById(R.id.tvColourantSLNo13);
        tvColourantSLNo[13] = (TextView) findViewById(R.id.tvColourantSLNo14);
        tvColourantSLNo[14] = (TextView) findViewById(R.id.tvColourantSLNo15);
        tvColourantSLNo[15] = (TextView) findViewById(R.id.tvColourantSLNo16);


        DatabaseHelper db = DatabaseHelper.getInstance(ColourantActivity.this);
        // The cursor's column indexes used below fix the layout the query must return.
        Cursor cur = db.GetColourants();

        if (cur.getCount() > 0) {

            // The cursor position is used as the array index, so cursor row n fills slot n and the
            // query order decides which colourant each on-screen row shows.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                colorantName[cur.getPosition()] = cur.getString(2);
                isDummy[cur.getPosition()] = cur.getInt(10);

                red[cur.getPosition()] = cur.getInt(4);
                green[cur.getPosition()] = cur.getInt(5);
                blue[cur.getPosition()] = cur.getInt(6);
                cylinderID[cur.getPosition()] = cur.getInt(3);
                refillFactor[cur.getPosition()] = cur.getInt(14);
            }
        }

        // Closed once all values have been copied into the arrays, which are all that the rest of
        // the screen uses.
        cur.close();

        for (int i = 0; i < 16; i++) {

            cylinderName[i].setText(colorantName[i]);
            cylinderName[i].setTextColor(getResources().getColor(R.color.textColor));
            // Color.rgb packs the three channels as an opaque colour; a slot with no cursor row
            // shows black from its default zeros.
            viewColor[i].setBackgroundColor(Color.rgb(red[i], green[i], blue[i]));

            // The label is the row's fixed serial number for the current product type, 1..16 for
            // solvent and 17..32 for decorative.
            if (product_Type == Common.ProductTypeSolvent) {
                tvColourantSLNo[i].setText("");
                tvColourantSLNo[i].setText(colorantSLNoSol[i]);
            }
            if (product_Type == Common.ProductTypeDecorative) {
                tvColourantSLNo[i].setText("");
                tvColourantSLNo[i].setText(colorantSLNoDeco[i]);
            }
            // Each row gets its own adapter, but all of them wrap the same arrayValue array.
            ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this,
                    R.layout.spinner_text, arrayValue);

            // The stored cylinder ID is a value from arrayValue, not a spinner position, so it has
            // to be looked up.
            int spinnerPosition = cylinderID[i];


            //  set the default according to value
            if (spinnerPosition != 0) {

                // getPosition finds the matching boxed Integer. In decorative mode a stored 20
                // gives position 4; in solvent mode a stored 7 gives position 7.
                int posi = adapter.getPosition(spinnerPosition);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnrCylinder[i].setAdapter(adapter);
                spnrCylinder[i].setSelection(posi);

            } else {

                // With no stored cylinder, the spinner stays at position 0, so the user must pick
                // a number before Submit passes validation.
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnrCylinder[i].setAdapter(adapter);
            }


            // A row with no loaded factor shows "0", which counts as filled and parses as an int.
            edtRefill[i].setText(String.valueOf(refillFactor[i]));
        }

    }

    /**
     * Walks the rows in order and returns false at the first spinner left on position 0 or the
     * first refill field with empty text, after showing the same centred toast for either case. It
     * returns true only when all 16 rows pass.
     */
    private boolean CheckValidation() {

        for (int i = 0; i < 16; i++) {

            if (spnrCylinder[i].getSelectedItemPosition() == 0) {

                Toast makeText = Toast.makeText(ColourantActivity.this,
                        "Manadatory fields are empty. All the Cylinder No's and Refill factors should be populated", Toast.LENGTH_LONG);

                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();

                return false;
            }

            // Only emptiness is checked here; text that is not an integer is caught later by the
            // submit handler.
            if (edtRefill[i].getText().toString().isEmpty()) {

                Toast makeText = Toast.makeText(ColourantActivity.this,
                        "Manadatory fields are empty. All the Cylinder No's and Refill factors should be populated", Toast.LENGTH_LONG);

                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();

                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Any menu item, including the home/up arrow, closes the screen without saving.
        finish();
        return true;
    }

}
