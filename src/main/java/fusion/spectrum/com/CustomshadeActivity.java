/*
 * Lets the user save a custom shade from a formulation handed over in intent extras. The extras
 * carry the product, shade card, name, code, base ID, formulation text and 16 colourant code and
 * quantity pairs. onCreate reads the extras, binds and prefills the views, wires the Save button,
 * and fills the product autocomplete from the database. On Save, validation requires a shade code
 * and a customer name. The shade then gets the next ID, one more than the stored maximum, and is
 * built from the form and the extras. It is written through DatabaseHelper, and the screen closes
 * only if the write succeeds.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Customshade;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CustomshadeActivity extends AppCompatActivity {
    String[] product;
    EditText editShadeCard, editShadeName, editKey1, editKey2;
    AutoCompleteTextView editProductName;
    EditText editShadeCode, editCustomerName, editPhoneNumber;
    Button btnSave;
    String strProductName, strShadeCard, strShadeName, strShadeCode;
    /**
     * Read when the activity object is constructed, before onCreate; it only drives the title bar,
     * while SaveCustomshade reads the product type again at save time.
     */
    int product_Type=PreferenceCommon.getInstance().getProduct_type();
    EditText editProductName1;
    int baseID;
    String formulation;
    /**
     * Sixteen slots, indexed 0 to 15, for the extras CC1 to CC16 and CQ1 to CQ16.
     */
    String[] colorantCode;
    float[] colorantQty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so view inflation for this screen goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customshade);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // The bar is restyled only for the two known product types on Lollipop or later; otherwise
        // the theme's bar and the default title stay.
        if (product_Type == Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            actionBar.setTitle("Custom Shade (DECO)");
        }
        if (product_Type == Common.ProductTypeSolvent  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            actionBar.setTitle("Custom Shade (SOL)");
        }

        colorantCode = new String[16];
        colorantQty = new float[16];
        strProductName = this.getIntent().getStringExtra("ProductName");
        strShadeCard = this.getIntent().getStringExtra("ShadeCard");
        strShadeName = this.getIntent().getStringExtra("ShadeName");
        strShadeCode = this.getIntent().getStringExtra("ShadeCode");
        baseID = this.getIntent().getIntExtra("BaseID", 0);
        formulation = this.getIntent().getStringExtra("Formulation");

        for (int i = 0; i < 16; i++) {
            colorantCode[i] = this.getIntent().getStringExtra("CC" + (i + 1));
            // A missing code extra leaves null and a missing quantity leaves -1. Example: with
            // only CC1 to CC3 passed, slots 3 to 15 hold null and -1, and they are saved as they
            // are.
            colorantQty[i] = this.getIntent().getFloatExtra("CQ" + (i + 1), -1);
        }
        // initView must run first, because clickEvent and getDataFromDataBase use views it binds.
        initView();
        clickEvent();
        getDataFromDataBase();
    }

    private void getDataFromDataBase() {
        Cursor cursor = DatabaseHelper.getInstance(this).GetProducts();
        // Sized from the row count so the loop fills each slot exactly once; an empty table gives
        // an empty array and no suggestions.
        product = new String[cursor.getCount()];

        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            product[i] = cursor.getString(1);
            i++;
            cursor.moveToNext();
        }
        cursor.close();
        ArrayAdapter newAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, product);
        editProductName.setAdapter(newAdapter);
        // Suggestions appear after the first typed character.
        editProductName.setThreshold(1);
    }

    private void initView() {
        editProductName = (AutoCompleteTextView) findViewById(R.id.editProductName);
        editShadeCard = (EditText) findViewById(R.id.editShadeCard);
        editShadeCode = (EditText) findViewById(R.id.editShadeCode);
        editShadeName = (EditText) findViewById(R.id.editShadeName);
        editCustomerName = (EditText) findViewById(R.id.editCustomerName);
        editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        editKey1 = (EditText) findViewById(R.id.editKey1);
        editKey2 = (EditText) findViewById(R.id.editKey2);

        btnSave = (Button) findViewById(R.id.btnSave);


        // Only the product and shade fields are prefilled; the customer, phone and key fields
        // start empty.
        editProductName.setText(strProductName);
        editShadeCard.setText(strShadeCard);
        editShadeCode.setText(strShadeCode);
        editShadeName.setText(strShadeName);

    }

    public void clickEvent() {

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CheckValidation()) {
                    SaveCustomshade();
                }
            }
        });
    }

    private boolean CheckValidation() {
        // Only the shade code and customer name are mandatory, checked after trimming, so
        // whitespace alone is rejected; the product and shade name may be empty.
        if (editShadeCode.getText().toString().trim().isEmpty() || editCustomerName.getText().toString().trim().isEmpty()) {
            Toast msg = Toast.makeText(this, "Please enter mandatory fields ", Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.BOTTOM, 0, 0);
            msg.show();
            return false;
        }
        if (editPhoneNumber.getText().toString().isEmpty()){
            editPhoneNumber.setText(null);
        }
        if (editKey1.getText().toString().isEmpty()){
            editKey1.setText(null);
        }
        if (editKey2.getText().toString().isEmpty()){
            editKey2.setText(null);
        }
        return true;
    }

    private void SaveCustomshade() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Customshade customshade = new Customshade();
        // The ID is taken before the insert. Example: a stored maximum of 41 gives 42; no row
        // gives 1.
        int ShadeID=GetNextCustomshadeID();
        customshade.setCustomShadeID(ShadeID);
        customshade.setCustomShade(editShadeName.getText().toString());
        customshade.setCustomShadeCode(editShadeCode.getText().toString());
        customshade.setProduct(editProductName.getText().toString());
        customshade.setSubProduct(editShadeCard.getText().toString());
        customshade.setCustomerName(editCustomerName.getText().toString());
        // The customer details go into Common before the save result is known, so other screens
        // see them even if the save fails.
        Common.customerName = editCustomerName.getText().toString();
        Common.customerPhoneNo = editPhoneNumber.getText().toString();
        customshade.setCustomerPhoneNo(editPhoneNumber.getText().toString());
        customshade.setKey1(editKey1.getText().toString());
        customshade.setKey2(editKey2.getText().toString());
        customshade.setInActive(false);
        customshade.setIsHide(false);
        customshade.setBaseID(baseID);
        // Base quantity is always stored as 0 and the unit ID as 1, whatever the formulation says.
        customshade.setBaseQty(0);
        customshade.setUnitID(1);
        customshade.setFormulation(formulation);
        customshade.setColourant1Code(colorantCode[0]);
        customshade.setColourant1Qty(colorantQty[0]);
        customshade.setColourant2Code(colorantCode[1]);
        customshade.setColourant2Qty(colorantQty[1]);
        customshade.setColourant3Code(colorantCode[2]);
        customshade.setColourant3Qty(colorantQty[2]);
        customshade.setColourant4Code(colorantCode[3]);
        customshade.setColourant4Qty(colorantQty[3]);
        customshade.setColourant5Code(colorantCode[4]);
        customshade.setColourant5Qty(colorantQty[4]);
        customshade.setColourant6Code(colorantCode[5]);
        customshade.setColourant6Qty(colorantQty[5]);
        customshade.setColourant7Code(colorantCode[6]);
        customshade.setColourant7Qty(colorantQty[6]);
        customshade.setColourant8Code(colorantCode[7]);
        customshade.setColourant8Qty(colorantQty[7]);
        customshade.setColourant9Code(colorantCode[8]);
        customshade.setColourant9Qty(colorantQty[8]);
        customshade.setColourant10Code(colorantCode[9]);
        customshade.setColourant10Qty(colorantQty[9]);
        customshade.setColourant11Code(colorantCode[10]);
        customshade.setColourant11Qty(colorantQty[10]);
        customshade.setColourant12Code(colorantCode[11]);
        customshade.setColourant12Qty(colorantQty[11]);
        customshade.setColourant13Code(colorantCode[12]);
        customshade.setColourant13Qty(colorantQty[12]);
        customshade.setColourant14Code(colorantCode[13]);
        customshade.setColourant14Qty(colorantQty[13]);
        customshade.setColourant15Code(colorantCode[14]);
        customshade.setColourant15Qty(colorantQty[14]);
        customshade.setColourant16Code(colorantCode[15]);
        customshade.setColourant16Qty(colorantQty[15]);

        // Re-read here, so the saved type follows the current preference rather than the one used
        // for the title.
        int ProductType= PreferenceCommon.getInstance().getProduct_type();
        customshade.setProductType(ProductType);
        boolean isSaved = db.SaveCustomShade(customshade);
        String msgText = "Error saving Custom Shade Data. Try Again.";

        if (isSaved) {
            msgText = "Custom Shade Data Saved Successfully";
            // The screen closes only on success, and the toast is still shown after finish; on
            // failure the form stays open for another try.
            finish();
        }
        Toast msg = Toast.makeText(this, msgText, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.BOTTOM, 0, 0);
        msg.show();
    }

    private int GetNextCustomshadeID() {
        int nextID = 1;
        DatabaseHelper dbh = DatabaseHelper.getInstance(this);
        Cursor cCurrID = dbh.GetMaxCustomShadeID();

        int count = cCurrID.getCount();
        if (count > 0) {
            cCurrID.moveToFirst();
            // Reads column 0 of the first row as the current maximum ID.
            int curr = cCurrID.getInt(0);
            nextID = curr + 1;
        }
        cCurrID.close();
        return nextID;
    }

    @Override
    public void onBackPressed() {
        // Back just closes the screen; nothing entered is saved.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes the screen without saving.
        finish();
        return true;
    }
}
