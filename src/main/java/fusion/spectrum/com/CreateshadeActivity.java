/*
 * Lets the user build a custom paint shade by picking a product (when pricing is per product), a
 * base and a can size, then typing quantities for up to 16 colorant rows. onCreate binds the
 * views, loads colorant colours and the product or base lists from DatabaseHelper, and, when
 * opened from dispensing with "CallFromDispense", pre-fills the rows from the intent extras.
 * Chained listeners cascade the choices: a product choice reloads the bases, and a base choice
 * reloads the can sizes. The field arrays stay parallel by index, with a placeholder at index 0.
 * Dispense and Save both run CheckValidation, then pass the selections and the 16 code/quantity
 * pairs to the next activity as extras.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.Setup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreateshadeActivity extends AppCompatActivity{

    TextView txtProductName, txtShadeCard, txtShadeName, txtShadeCode;
    AutoCompleteTextView spnrBase;
    Spinner spnrFormulation;
    LinearLayout llProductName, llShadeCard, llShadeCode, llShadeName;
    AutoCompleteTextView spinner_Product;
    LinearLayout ll_Product, layout_Product, llCustomCanSize;
    EditText edit_custom_canSize;
    Spinner spinner_Base,spinner_Formulation;
    Cursor cursorProduct;
    /**
     * Product and shade texts default to "Custom" in initView and are replaced by intent extras in
     * edit mode; StrFormulation is read from the intent but the formulation is chosen through
     * FormulationPosition.
     */
    String q,selectedProduct,strProductName,strShadeCard,strShadeName,strShadeCode,StrFormulation;
    /**
     * ProductIDFromProductSelection is set by the product listener or by edit-mode setup. The
     * can-size query in the base listener reads it when pricing is per product.
     */
    int BaseIDFromBaseSelection = 0;
    int ProductIDFromProductSelection = 0;
    int onlyBaseId = 0;
    /**
     * array_Basename, array_BaseCode, arrayBaseNameBaseCode and array_BaseID are parallel. Index 0
     * is the placeholder and index i holds the i-th base row. The same holds for array_Product and
     * array_ProductID.
     */
    String [] array_Product, array_Basename,array_BaseCode,arrayBaseNameBaseCode,arrayCanSize, arrayBase,arrCanSize;
    int[] array_BaseID, array_ProductID, arrayBaseID;
    /**
     * Zero-based row indexes, offset when printed as cylinder labels (+17 for decorative, +1
     * otherwise).
     */
    int[] cylinderSLNo ={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
    Button btnDispense, btnSave,btnPercent;
    /**
     * isCustom_canSize is true only while "Custom ml" is the selected formulation. isCustom stays
     * false in this class and is passed on as an extra.
     */
    boolean isCustom_canSize,isCustom = false;
    EditText[] editColorantCode;
    EditText[] editColorantQty;
    String[] colorantCode;
    TextView[] txtColorantUnit, tvCylenderSLNo;
    /**
     * Formats with at most two decimals and US symbols, so 1.5 prints as "1.5" and 0.256 as
     * "0.26", whatever the device locale.
     */
    DecimalFormat twoD = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * True when launched with "CallFromDispense"; it switches onCreate and the base listener into
     * pre-filling an existing shade.
     */
    boolean flagPageCallForEdit;
    /**
     * Colorant codes and quantities of the shade being edited, matched by code to the on-screen
     * rows in GetColourant and in the Dispense difference string.
     */
    String [] ColourantCode;
    double [] ColourantQty;
    int MachineType=0;
    /**
     * Zero-based formulation index from the caller; the spinner shows it at FormulationPosition +
     * 1 because index 0 is the "Select Formulation" placeholder.
     */
    int FormulationPosition;
    /**
     * Per-row colour channels and flag loaded from the colorant table, indexed by row 0..15.
     */
    int [] red, green, blue,isDummy;
    int [] CylinderID;
    /**
     * Read once when the activity object is constructed, not on each onCreate.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context with ViewPump lets its interceptors process the views inflated
        // by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_createshade);
        ActionBar toolbar = getSupportActionBar();
        toolbar.setHomeButtonEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setHomeAsUpIndicator(R.drawable.back);

        // The toolbar colour and title mark decorative and solvent modes. Neither is applied below
        // Lollipop, or for any other product type.
        if (product_Type==Common.ProductTypeDecorative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            toolbar.setTitle("Create Shade (DECO)");
        }
        if (product_Type==Common.ProductTypeSolvent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            toolbar.setTitle("Create Shade (SOL)");
        }
        // MachineType is stored here but not read again in this class.
        MachineType = PreferenceCommon.getInstance().getMachineType();
        // initView must run first: it creates the 16-element arrays and binds the views that
        // clickEvent and the rest of onCreate dereference.
        initView();
        clickEvent();

        // In edit mode the product and shade labels are shown with the caller's values. Otherwise
        // they are hidden and keep the "Custom" defaults from initView.
        flagPageCallForEdit = this.getIntent().getBooleanExtra("CallFromDispense", false);
        if(flagPageCallForEdit){
            strProductName = getIntent().getStringExtra("ProductName");
            strShadeCard = getIntent().getStringExtra("ShadeCard");
            strShadeName = getIntent().getStringExtra("ShadeName");
            strShadeCode = getIntent().getStringExtra("ShadeCode");
            StrFormulation = getIntent().getStringExtra("Formulation");
            FormulationPosition = getIntent().getIntExtra("FormulationPosition",0);
            ColourantCode = getIntent().getStringArrayExtra("ColourantCode");
            ColourantQty = getIntent().getDoubleArrayExtra("ColourantQty");
            llProductName.setVisibility(View.VISIBLE);
            llShadeName.setVisibility(View.VISIBLE);
            llShadeCode.setVisibility(View.VISIBLE);
            llShadeCard.setVisibility(View.VISIBLE);
        } else {

            llProductName.setVisibility(View.GONE);
            llShadeName.setVisibility(View.GONE);
            llShadeCode.setVisibility(View.GONE);
            llShadeCard.setVisibility(View.GONE);
        }

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Cursor cursor = db.GetSetup();
        // Common.setupDetails is replaced with a fresh Setup and filled from the first setup row
        // if one exists. It is left at defaults when the table is empty.
        Common.setupDetails = new Setup();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Common.setupDetails.populateFromCursor(cursor);
        }
        cursor.close();
        // Every row shows the same unit text, Common.UNIT.
        for(int i=0;i<16;i++){
            txtColorantUnit[i].setText(Common.UNIT);
        }

        txtProductName.setText(strProductName);
        txtShadeCard.setText(strShadeCard);
        txtShadeCode.setText(strShadeCode);
        txtShadeName.setText(strShadeName);

        System.out.print(FormulationPosition+1);
        // The cursor position is used as the row index, so the query's row order decides which
        // screen row each colorant fills. Rows beyond the cursor's count keep isDummy 0 and are
        // shown as DUMMY.
        Cursor cursorColorant = db.GetColorantDetails();
        if (cursorColorant.getCount() > 0) {
            cursorColorant.moveToFirst();
            while (!cursorColorant.isAfterLast()) {

                colorantCode[cursorColorant.getPosition()] = cursorColorant.getString(1);
                blue[cursorColorant.getPosition()] = cursorColorant.getInt(2);
                green[cursorColorant.getPosition()] = cursorColorant.getInt(3);
                red[cursorColorant.getPosition()] = cursorColorant.getInt(4);
                isDummy[cursorColorant.getPosition()] = cursorColorant.getInt(5);// --positions values 0,1,2..15
                cursorColorant.moveToNext();
            }
        }
        cursorColorant.close();
        for(int i=0;i<16;i++) {

            // Rows flagged 1 get the colorant code on a background of its RGB colour, with the
            // text in the inverted colour. For example, (200, 50, 0) gives text (55, 205, 255), so
            // the code stays readable.
            if (isDummy[i] == 1) {
                editColorantCode[i].setBackgroundColor(Color.rgb(red[i], green[i], blue[i]));
                editColorantCode[i].setText(colorantCode[i]);
                // Cylinder labels: decorative row 0 shows 17 and row 15 shows 32; any other
                // product type shows 1 to 16.
                if (PreferenceCommon.getInstance().getProduct_type()==Common.ProductTypeDecorative){
                    tvCylenderSLNo[i].setText(String.valueOf(cylinderSLNo[i] + 17));
                }else {
                    tvCylenderSLNo[i].setText(String.valueOf(cylinderSLNo[i] + 1));
                }
                editColorantCode[i].setTextColor(Color.rgb(255 - red[i], 255 - green[i], 255 - blue[i]));

            } else {

                // Unflagged rows show "DUMMY" on dark grey, and their quantity field can't take
                // focus, so they usually stay empty and are sent as unused.
                editColorantCode[i].setText("DUMMY");
                editColorantCode[i].setBackgroundColor(Color.DKGRAY);
                editColorantQty[i].setFocusable(false);
                editColorantQty[i].setBackgroundColor(Color.DKGRAY);
            }
        }

        // With pricing per product, the product list is loaded first and the base spinner is
        // filled only after a product is picked. Otherwise every base is listed directly.
        if (Common.SETUP_DETAILS.getPriceonProduct() == 1) {


            Cursor cursor_Prd = DatabaseHelper.getInstance(CreateshadeActivity.this).GetProducts();

            // One extra slot holds the "Select Product" placeholder at index 0. For example, 3
            // products give arrays of length 4, with IDs at 1..3.
            array_Product = new String[cursor_Prd.getCount() + 1];
            array_ProductID = new int[cursor_Prd.getCount() + 1];
            array_Product[0] = "  -- Select Product --  ";
            array_ProductID[0] = 0;
            if (cursor_Prd.getCount() > 0) {
                cursor_Prd.moveToFirst();
                int i = 1;
                while (!cursor_Prd.isAfterLast()) {
                    array_ProductID[i] = cursor_Prd.getInt(0);
                    array_Product[i] = cursor_Prd.getString(1);
                    i++;
                    cursor_Prd.moveToNext();
                }
            } else {
                // With no products the list becomes a single "no data" entry, while
                // array_ProductID keeps length 1 holding ID 0.
                array_Product = new String[1];
                array_Product[0] = "  -- no data--  ";
            }
            cursor_Prd.close();

            final ArrayAdapter<String> product = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, array_Product);

            product.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            // Threshold 1 makes the autocomplete suggest products after a single typed character.
            spinner_Product.setThreshold(1);
            spinner_Product.setAdapter(product);

        } else if (Common.SETUP_DETAILS.getPriceonProduct() == 0) {

            Cursor cursor_BasePrize = DatabaseHelper.getInstance(CreateshadeActivity.this).GetBase();
            array_Basename = new String[cursor_BasePrize.getCount() + 1];
            array_BaseID = new int[cursor_BasePrize.getCount() + 1];
            array_BaseCode = new String[cursor_BasePrize.getCount() + 1];
            arrayBaseNameBaseCode = new String[cursor_BasePrize.getCount() + 1];
            // Each entry reads "name, code"; the base listener splits on ", " to recover both
            // parts for GetBaseId.
            arrayBaseNameBaseCode[0] = "Select_Base, Select_Base";
            array_BaseID[0] = 0;
            array_BaseCode[0] = "";
            if (cursor_BasePrize.getCount() > 0) {
                cursor_BasePrize.moveToFirst();
                int i = 1;
                while (!cursor_BasePrize.isAfterLast()) {
                    array_BaseID[i] = cursor_BasePrize.getInt(0);
                    array_Basename[i] = cursor_BasePrize.getString(1);
                    array_BaseCode[i] = cursor_BasePrize.getString(2);
                    arrayBaseNameBaseCode[i] = cursor_BasePrize.getString(1) + ", " + cursor_BasePrize.getString(2);
                    i++;
                    cursor_BasePrize.moveToNext();
                }
            } else {
                // With no bases the spinner gets only "-- no data--". The base listener treats
                // that entry like the placeholder and disables Save.
                arrayBaseNameBaseCode = new String[1];
                arrayBaseNameBaseCode[0] = "  -- no data--  ";
            }
            cursor_BasePrize.close();
            final ArrayAdapter<String> spnBaseAdapter = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, arrayBaseNameBaseCode);

            spnBaseAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);


            spinner_Base.setAdapter(spnBaseAdapter);
            spinner_Base.setSelection(0);
        }

        // Edit mode rebuilds the base list for the caller's product. It then selects the caller's
        // base, which makes the base listener build the formulation list and select
        // FormulationPosition + 1.
        if(flagPageCallForEdit){
            if (Common.setupDetails.getPriceonProduct() == 1) {


                // The product name is put into the autocomplete as text; no item click fires, so
                // the base list is loaded here instead of by the product listener.
                String lastname = (strProductName);
                spinner_Product.setText(lastname);

                DatabaseHelper db1 = DatabaseHelper.getInstance(CreateshadeActivity.this);
                int i =0;
                // The product ID is found by matching the name against array_Product, starting at
                // the placeholder index 0.
                for (i = 0; i < array_Product.length; i++) {
                    if (array_Product[i].equals(spinner_Product.getText().toString())) {
                        break;
                    }
                }
                ProductIDFromProductSelection =array_ProductID[i];

                Cursor cursor_baseN = db1.GetBaseFromProduct(array_ProductID[i]);

                array_Basename = new String[cursor_baseN.getCount() + 1];
                arrayBaseNameBaseCode = new String[cursor_baseN.getCount() + 1];
                array_BaseCode = new String[cursor_baseN.getCount() + 1];


                array_BaseID = new int[cursor_baseN.getCount() + 1];

                arrayBaseNameBaseCode[0] = "Select_Base, Select_Base";
                array_BaseID[0] = 0;

                if (cursor_baseN.getCount() > 0) {
                    cursor_baseN.moveToFirst();

                    int i1 = 1;
                    while (!cursor_baseN.isAfterLast()) {
                        array_BaseID[i1] = cursor_baseN.getInt(0);
                        array_Basename[i1] = cursor_baseN.getString(1);
                        array_BaseCode[i1] = cursor_baseN.getString(2);
                        arrayBaseNameBaseCode[i1] = cursor_baseN.getString(1) + ", " + cursor_baseN.getString(2);
                        i1++;
                        cursor_baseN.moveToNext();
                    }
                } else {
                    arrayBaseNameBaseCode = new String[1];
                    arrayBaseNameBaseCode[0] = "  -- no data--  ";

                }
                cursor_baseN.close();

                final ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, arrayBaseNameBaseCode);
                spnAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spinner_Base.setAdapter(spnAdapter);
                // GetBase_Position maps the "BaseID" extra to its index in the freshly built
                // array_BaseID. It returns 0, the placeholder, when the ID is absent.
                spinner_Base.setSelection(GetBase_Position());
                // The grey background marks base and colorant values that came from the shade
                // being edited.
                spinner_Base.setBackgroundColor(getResources().getColor(R.color.LightGrey));
                // Quantities are filled only after the colorant codes were written into the rows
                // above, since GetColourant matches rows by their code text.
                GetColourant();
            } else if (Common.setupDetails.getPriceonProduct() == 0) {
                GetBase_Position();

                // Without per-product pricing, the full base list built above is already in place,
                // so only the caller's base needs selecting.
                spinner_Base.setSelection(GetBase_Position());
                spinner_Base.setBackgroundColor(getResources().getColor(R.color.LightGrey));
                GetColourant();
            }
        }

    }

    private void clickEvent(){
        // Runs when a suggestion is tapped. It rebuilds the base spinner for that product, which
        // in turn resets the formulation list through the base listener.
        spinner_Product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                String str = spinner_Product.getText().toString();

                // The placeholder is skipped, so no base query runs for it.
                if (!str.equals("  -- Select Product --  ")) {
                    btnSave.setEnabled(true);
                    DatabaseHelper db = DatabaseHelper.getInstance(CreateshadeActivity.this);
                    int i;

                    // The search starts at 1 so the placeholder can't match. If nothing matches, i
                    // ends at array_Product.length, which the guarded line below maps to ID 0.
                    for (i = 1; i < array_Product.length; i++) {
                        if (array_Product[i].equals(spinner_Product.getText().toString())) {
                            break;
                        }
                    }

                    // With no products the single "no data" entry matches nothing and gives ID 0.
                    ProductIDFromProductSelection = i < array_ProductID.length ? array_ProductID[i] : 0;

                    // The rebuilt base arrays follow the same layout as in onCreate: placeholder
                    // at 0 and "name, code" entries after it.
                    Cursor cursor_BasePrize = db.GetBaseFromProduct(ProductIDFromProductSelection);

                    int count=cursor_BasePrize.getCount();
                    System.out.print("count--"+count);

                    array_Basename = new String[cursor_BasePrize.getCount() + 1];
                    arrayBaseNameBaseCode=new String[cursor_BasePrize.getCount()+1];
                    array_BaseCode=new String[cursor_BasePrize.getCount()+1];
                    array_BaseID = new int[cursor_BasePrize.getCount() + 1];
                    arrayBaseNameBaseCode[0] = "Select_Base, Select_Base";

                    array_BaseID[0] = 0;

                    if (cursor_BasePrize.getCount() > 0) {
                        cursor_BasePrize.moveToFirst();
                        int i1 = 1;
                        while (!cursor_BasePrize.isAfterLast()) {
                            array_BaseID[i1] = cursor_BasePrize.getInt(0);
                            array_Basename[i1] = cursor_BasePrize.getString(1);
                            array_BaseCode[i1]=cursor_BasePrize.getString(2);
                            arrayBaseNameBaseCode[i1]=cursor_BasePrize.getString(1)+", "+cursor_BasePrize.getString(2);

                            i1++;
                            cursor_BasePrize.moveToNext();
                        }
                    } else {
                        arrayBaseNameBaseCode = new String[1];
                        arrayBaseNameBaseCode[0] = "  -- no data--  ";

                    }
                    cursor_BasePrize.close();

                    final ArrayAdapter<String> spnBaseAdapter = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, arrayBaseNameBaseCode);

                    spnBaseAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);


                    spinner_Base.setAdapter(spnBaseAdapter);
                }
            }


        });
        // The two branches differ only in the can-size query: with per-product pricing it is
        // filtered by both base and product, otherwise by base alone. Each run replaces the
        // formulation adapter, so any earlier can-size choice is lost.
        spinner_Base.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (Common.SETUP_DETAILS.getPriceonProduct() == 1) {

                    btnSave.setEnabled(true);

                    // Both the placeholder and the "no data" entry lead to a one-item "No data"
                    // formulation list and disable Save.
                    if (!spinner_Base.getSelectedItem().toString().equals("Select_Base, Select_Base") && !spinner_Base.getSelectedItem().toString().equals("  -- no data--  ")) {

                        DatabaseHelper db = DatabaseHelper.getInstance(CreateshadeActivity.this);
                        String[] name_wcode = null;
                        // "White, W01" splits into name "White" and code "W01". If no base row
                        // matches, BaseId stays 0 for the can-size query.
                        name_wcode = spinner_Base.getSelectedItem().toString().split(", ");
                        String name = name_wcode[0];
                        String wcode = name_wcode[1];
                        int BaseId = 0;

                        Cursor cursor = db.GetBaseId(wcode, name);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            BaseId = cursor.getInt(0);
                        }
                        cursor.close();

                        Cursor cursorProduct = db.GetCanSizesFromBase(BaseId, ProductIDFromProductSelection);
                        // The list has two slots beyond the sizes: the placeholder at 0 and
                        // "Custom ml" last. For example, 3 sizes give length 5, with sizes at 1..3
                        // and "Custom ml" at 4.
                        arrayCanSize = new String[cursorProduct.getCount() + 2];
                        Log.v("Value-->", String.valueOf(arrayCanSize));
                        arrayCanSize[0] = "---Select Formulation---";
                        if (cursorProduct.getCount() > 0) {
                            cursorProduct.moveToFirst();
                            int i1 = 1;
                            while (!cursorProduct.isAfterLast()) {
                                arrayCanSize[i1] = cursorProduct.getString(2);
                                i1++;
                                cursorProduct.moveToNext();
                            }
                            arrayCanSize[cursorProduct.getCount() + 1] = "Custom ml";

                        } else {
                            // With no can sizes the list is a single dash entry, so "Custom ml" is
                            // not offered.
                            arrayCanSize = new String[1];

                            arrayCanSize[cursorProduct.getCount()] = "  --------  ";
                        }
                        cursorProduct.close();
                    } else {
                        arrayCanSize = new String[1];
                        arrayCanSize[0] = "  -- No data--  ";
                        btnSave.setEnabled(false);
                    }
                    final ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, arrayCanSize);
                    spnAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    spinner_Formulation.setAdapter(spnAdapter);
                    // Edit mode converts the caller's zero-based can-size index to the spinner
                    // index, skipping the placeholder. FormulationPosition 2 selects index 3.
                    // Otherwise the placeholder is selected.
                    if(flagPageCallForEdit){
                        spinner_Formulation.setSelection(FormulationPosition+1);
                    }else{
                        spinner_Formulation.setSelection(0);
                    }
                } else if(Common.SETUP_DETAILS.getPriceonProduct() == 0){

                    btnSave.setEnabled(true);

                    // Same steps as the per-product branch; the result goes into arrCanSize
                    // instead of arrayCanSize.
                    if (!spinner_Base.getSelectedItem().toString().equals("Select_Base, Select_Base") && !spinner_Base.getSelectedItem().toString().equals("  -- no data--  ")) {

                        DatabaseHelper db = DatabaseHelper.getInstance(CreateshadeActivity.this);
                        String[] name_wcode = null;
                        name_wcode = spinner_Base.getSelectedItem().toString().split(", ");

                        String name = name_wcode[0];
                        String wcode = name_wcode[1];

                        int baseId = 0;

                        Cursor cursor = db.GetBaseId(wcode, name);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            baseId = cursor.getInt(0);
                        }
                        cursor.close();

                        Cursor cursorProduct = db.GetCanSizesFromBase(baseId);
                        arrCanSize = new String[cursorProduct.getCount() + 2];
                        Log.v("Value-->", String.valueOf(arrCanSize));
                        arrCanSize[0] = "---Select Formulation---";
                        if (cursorProduct.getCount() > 0) {
                            cursorProduct.moveToFirst();
                            int i1 = 1;
                            while (!cursorProduct.isAfterLast()) {
                                arrCanSize[i1] = cursorProduct.getString(2);
                                i1++;
                                cursorProduct.moveToNext();
                            }
                            arrCanSize[cursorProduct.getCount() + 1] = "Custom ml";

                        } else {
                            arrCanSize = new String[1];

                            arrCanSize[cursorProduct.getCount()] = "  --------  ";
                        }
                        cursorProduct.close();
                    } else {
                        arrCanSize = new String[1];
                        arrCanSize[0] = "  -- No data--  ";
                        btnSave.setEnabled(false);
                    }
                    final ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(CreateshadeActivity.this, R.layout.spinner_text, arrCanSize);
                    spnAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    spinner_Formulation.setAdapter(spnAdapter);
                    if(flagPageCallForEdit){
                        spinner_Formulation.setSelection(FormulationPosition+1);
                    }else{
                        spinner_Formulation.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Picking "Custom ml" shows the custom size field. Any other item hides it and clears its
        // text, so a stale custom size is never sent.
        spinner_Formulation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (spinner_Formulation.getSelectedItem().equals("Custom ml")) {

                    llCustomCanSize.setVisibility(View.VISIBLE);
                    isCustom_canSize = true;
                    btnSave.setEnabled(true);

                } else {
                    btnSave.setEnabled(true);
                    isCustom_canSize = false;
                    llCustomCanSize.setVisibility(View.GONE);
                    edit_custom_canSize.setText("");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(flagPageCallForEdit){
            GetColourant();
        }

        btnDispense.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // CheckValidation shows its own message, so a failed check just leaves the screen
                // as it is.
                if(CheckValidation()){
                    Intent intent = new Intent(CreateshadeActivity.this,DispenseColourantActivity.class);

                    // For a custom size, the typed text replaces the can-size name as
                    // "Formulation" and CustomCanSize is 1. CheckValidation has already rejected
                    // an empty field.
                    if(isCustom_canSize){

                        String cCS = edit_custom_canSize.getText().toString().trim();
                        if(!cCS.isEmpty()){
                            intent.putExtra("Formulation",cCS);
                            intent.putExtra("CustomCanSize",1);
                        }
                        // Subtracting 1 undoes the placeholder offset, so the receiver gets the
                        // zero-based can-size index, the same form this screen reads back as
                        // FormulationPosition.
                        intent.putExtra("formulationSpnnrSelectedPosition",spinner_Formulation.getSelectedItemPosition()-1);
                    }else if(!isCustom_canSize){
                        intent.putExtra("Formulation",spinner_Formulation.getSelectedItem().toString());
                        intent.putExtra("CustomCanSize",0);
                        intent.putExtra("formulationSpnnrSelectedPosition",spinner_Formulation.getSelectedItemPosition()-1);
                    }

                    intent.putExtra("isCustom",isCustom);
                    intent.putExtra("searchType",Common.SHADE_CREATE_SHADE);

                    // With per-product pricing the product is whatever text the autocomplete
                    // holds. Otherwise it is the label text, "Custom" unless set in edit mode.
                    if (Common.SETUP_DETAILS.getPriceonProduct()  == 1) {
                        intent.putExtra("ProductName", spinner_Product.getText().toString().trim());
                    }else {
                        intent.putExtra("ProductName", txtProductName.getText().toString());
                    }
                    intent.putExtra("ShadeCard",txtShadeCard.getText().toString());
                    intent.putExtra("ShadeCode",txtShadeCode.getText().toString());
                    intent.putExtra("ShadeName",txtShadeName.getText().toString());

                    int i=0;
                    // The selected "name, code" entry is located in arrayBaseNameBaseCode, and the
                    // same index is used in the parallel name, ID and code arrays.
                    for ( i = 0; i < arrayBaseNameBaseCode.length; i++) {
                        if (arrayBaseNameBaseCode[i].equals(spinner_Base.getSelectedItem().toString())) {
                            break;
                        }
                    }

                    intent.putExtra("Base", array_Basename[i]);
                    intent.putExtra("BaseID", array_BaseID[i]);
                    intent.putExtra("BaseCode", array_BaseCode[i]);

                    // Extras CC1..CC16 and CQ1..CQ16 follow row order. A row with an empty
                    // quantity sends a null code and quantity -1, so the receiver can tell unused
                    // rows apart.
                    for (i=0;i<16;i++) {
                        intent.putExtra("CC"+(i+1)  ,editColorantQty[i].getText().toString().isEmpty() ? null
                                : editColorantCode[i].getText().toString());
                        intent.putExtra("CQ"+(i+1),editColorantQty[i].getText().toString().isEmpty() ? -1 :
                                Double.parseDouble(editColorantQty[i].getText().toString()));

                    }
                    String shadeEDIT="";
                    // In edit mode, shadeEDIT records each original colorant's change as
                    // "code:old+diff," or "code:old-diff,". For example, "AB" going from 1.5 to
                    // 2.0 gives "AB:1.5+0.5,".
                    if(flagPageCallForEdit){
                        for (int j = 0; j < ColourantCode.length; j++) {
                            for (int k = 0; k < editColorantCode.length; k++) {
                                // Codes match case-insensitively. Colorants added in rows that
                                // were not in the original shade do not appear in the string.
                                if (editColorantCode[k].getText().toString().equalsIgnoreCase(ColourantCode[j])) {
                                    double diff =0;
                                    if(!editColorantQty[k].getText().toString().trim().equals("")) {
                                        // An equal quantity takes the else branch and records
                                        // "-0".
                                        if (Float.parseFloat(editColorantQty[k].getText().toString().trim()) > ColourantQty[j]) {
                                            diff = Double.parseDouble(editColorantQty[k].getText().toString().trim()) - ColourantQty[j];
                                            shadeEDIT = shadeEDIT + ColourantCode[j] + ":" + String.valueOf(ColourantQty[j]) + "+" + twoD.format(diff) + ",";
                                        } else {
                                            diff = ( ColourantQty[j])-Double.parseDouble(editColorantQty[k].getText().toString().trim());
                                            shadeEDIT = shadeEDIT + ColourantCode[j] + ":" + String.valueOf(ColourantQty[j]) + "-" + twoD.format(diff) + ",";
                                        }
                                    }else{
                                        // A cleared quantity records the full original amount as
                                        // removed; 1.5 gives "AB:1.5-1.5,".
                                        shadeEDIT = shadeEDIT + ColourantCode[j] + ":" + String.valueOf(ColourantQty[j] + "-" + twoD.format(ColourantQty[j])) + ",";
                                    }
                                }
                            }
                        }
                    }
                    // Outside edit mode this extra is an empty string.
                    intent.putExtra("Shadeedit",shadeEDIT);
                    startActivity(intent);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckValidation()) {
                    // Save sends the same product, shade, base and colorant extras as Dispense,
                    // but goes to CustomshadeActivity and carries no shade-edit string or
                    // formulation index.
                    Intent in = new Intent(CreateshadeActivity.this, CustomshadeActivity.class);

                    if (Common.SETUP_DETAILS.getPriceonProduct()  == 1) {
                        in.putExtra("ProductName", spinner_Product.getText().toString().trim());
                    }else {
                        in.putExtra("ProductName", txtProductName.getText().toString());
                    }
                    in.putExtra("ShadeCard",txtShadeCard.getText().toString());
                    in.putExtra("ShadeCode",txtShadeCode.getText().toString());
                    in.putExtra("ShadeName",txtShadeName.getText().toString());

                    int i=0;
                    for ( i = 0; i < arrayBaseNameBaseCode.length; i++) {
                        if (arrayBaseNameBaseCode[i].equals(spinner_Base.getSelectedItem().toString())) {
                           break;
                        }
                    }

                    // Unlike Dispense, "Base" here is the combined "name, code" text rather than
                    // the bare name.
                    in.putExtra("Base",arrayBaseNameBaseCode[i]);
                    in.putExtra("BaseID",array_BaseID[i]);
                    in.putExtra("BaseCode",array_BaseCode[i]);
                    // With "Custom ml" selected, the size typed in the custom can size field is sent.
                    in.putExtra("Formulation", isCustom_canSize ? edit_custom_canSize.getText().toString().trim() : spinner_Formulation.getSelectedItem().toString());

                    for (i=0;i<16;i++) {
                        in.putExtra("CC"+(i+1)  ,editColorantQty[i].getText().toString().isEmpty() ? null
                                : editColorantCode[i].getText().toString());
                        // Quantities are sent as floats here, while Dispense sends doubles.
                        in.putExtra("CQ"+(i+1),editColorantQty[i].getText().toString().isEmpty() ? -1  :
                                Float.parseFloat(editColorantQty[i].getText().toString()));
                    }

                    startActivity(in);
                }
            }
        });

        btnPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog scales every filled quantity by a percentage. Its fields are local to
                // each click, so the dialog starts empty every time it opens.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateshadeActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_percentage, null);

                final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                // This local btnSave is the dialog's button and shadows the activity's btnSave
                // field inside this listener.
                final Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
                dialogBuilder.setView(dialogView);
                final EditText edtPercentage = (EditText) dialogView.findViewById(R.id.edtPercentage);
                final RadioButton rdoAdd = (RadioButton) dialogView.findViewById(R.id.radioAdd);
                final RadioButton rdoSubtract = (RadioButton) dialogView.findViewById(R.id.radioSubtract);
                final AlertDialog alertDialog = dialogBuilder.create();
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    // With an empty percentage the dialog only closes; a non-numeric value would
                    // make parseFloat throw.
                    if(!edtPercentage.getText().toString().equals("")){
                        for(int i=0;i<16;i++){
                            if (!editColorantQty[i].getText().toString().equals("")) {
                                Float perc = Float.parseFloat(edtPercentage.getText().toString().trim());
                                Float qty = Float.parseFloat(editColorantQty[i].getText().toString().trim());
                                // Add multiplies by (100 + p) / 100 and Subtract by (100 - p) /
                                // 100, giving three decimals. For example, 2.0 with 10 gives
                                // "2.200" and "1.800". With neither radio checked, quantities stay
                                // unchanged.
                                if (rdoAdd.isChecked()) {
                                    editColorantQty[i].setText(String.valueOf(String.format(Locale.US, "%.3f", (qty * ((perc + 100) / 100)))));
                                }
                                if (rdoSubtract.isChecked()) {
                                    editColorantQty[i].setText(String.valueOf(String.format(Locale.US, "%.3f", (qty * ((100 - perc) / 100)))));
                                }
                            }
                        }
                    }
                        // The dialog closes after both the apply and the skip case.
                        alertDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
    }

    private void initView() {
        // Only view binding and array setup happen here. Data loading is left to onCreate, which
        // runs after this method and clickEvent.
        txtProductName = (TextView) findViewById(R.id.txtProductName);
        txtShadeCard = (TextView) findViewById(R.id.txtShadeCard);
        txtShadeName = (TextView) findViewById(R.id.txtShadeName);
        txtShadeCode = (TextView) findViewById(R.id.txtShadeCode);
        spnrBase = (AutoCompleteTextView) findViewById(R.id.spnrBase);

        spnrFormulation = (Spinner) findViewById(R.id.spnrFormulation);

        btnDispense = (Button) findViewById(R.id.btnDispense);
        spinner_Product = (AutoCompleteTextView) findViewById(R.id.spnrProductName);
        ll_Product = (LinearLayout) findViewById(R.id.layout_Product1);
        llProductName = (LinearLayout) findViewById(R.id.llProductName);
        llShadeCard = (LinearLayout) findViewById(R.id.llShadeCard);
        llShadeCode = (LinearLayout) findViewById(R.id.llShadeCode);
        llShadeName = (LinearLayout) findViewById(R.id.llShadeName);

        spinner_Base = (Spinner) findViewById(R.id.spnrBase1);
        spinner_Formulation = (Spinner) findViewById(R.id.spnrFormulation1);
        edit_custom_canSize = (EditText) findViewById(R.id.edit_custom_canSize);
        // The product row is visible only with per-product pricing, the same flag that decides in
        // onCreate whether products or bases are loaded first.
        if (Common.SETUP_DETAILS.getPriceonProduct() == 1) {
            ll_Product.setVisibility(View.VISIBLE);
        } else {
            ll_Product.setVisibility(View.GONE);

        }
        btnSave = (Button) findViewById(R.id.btnSave);

        btnPercent = (Button) findViewById(R.id.btnPercent);
        llCustomCanSize = (LinearLayout) findViewById(R.id.llCustome);
        // colorant
        editColorantCode = new EditText[16];
        // All per-row arrays have 16 slots; the loops over rows assume this fixed size.
        editColorantQty = new EditText[16];
        colorantCode = new String[16];
        txtColorantUnit = new TextView[16];
        tvCylenderSLNo = new TextView[16];
        red = new int[16];
        green = new int[16];
        blue = new int[16];
        isDummy = new int[16];

        CylinderID =new int[16];
        // "Custom" is the default label text and the product name sent without per-product
        // pricing; edit mode overrides all four from the intent.
        strProductName = "Custom";
        strShadeCard = "Custom";
        strShadeCode = "Custom";
        strShadeName = "Custom";

        // Array index i holds the views with suffix i+1, so row 0 pairs editColorantCode1,
        // editcolorantQty1, txtcolorantUnit1 and tvCylenderSLNo1.
        editColorantCode[0] = (EditText) findViewById(R.id.editColorantCode1);
        editColorantCode[1] = (EditText) findViewById(R.id.editColorantCode2);
        editColorantCode[2] = (EditText) findViewById(R.id.editColorantCode3);

        editColorantCode[3] = (EditText) findViewById(R.id.editColorantCode4);
        editColorantCode[4] = (EditText) findViewById(R.id.editColorantCode5);
        editColorantCode[5] = (EditText) findViewById(R.id.editColorantCode6);

        editColorantCode[6] = (EditText) findViewById(R.id.editColorantCode7);
        editColorantCode[7] = (EditText) findViewById(R.id.editColorantCode8);
        editColorantCode[8] = (EditText) findViewById(R.id.editColorantCode9);

        editColorantCode[9] = (EditText) findViewById(R.id.editColorantCode10);
        editColorantCode[10] = (EditText) findViewById(R.id.editColorantCode11);
        editColorantCode[11] = (EditText) findViewById(R.id.editColorantCode12);

        editColorantCode[12] = (EditText) findViewById(R.id.editColorantCode13);
        editColorantCode[13] = (EditText) findViewById(R.id.editColorantCode14);
        editColorantCode[14] = (EditText) findViewById(R.id.editColorantCode15);

        editColorantCode[15] = (EditText) findViewById(R.id.editColorantCode16);

        editColorantQty[0] = (EditText) findViewById(R.id.editcolorantQty1);
        editColorantQty[1] = (EditText) findViewById(R.id.editcolorantQty2);
        editColorantQty[2] = (EditText) findViewById(R.id.editcolorantQty3);

        editColorantQty[3] = (EditText) findViewById(R.id.editcolorantQty4);
        editColorantQty[4] = (EditText) findViewById(R.id.editcolorantQty5);
        editColorantQty[5] = (EditText) findViewById(R.id.editcolorantQty6);

        editColorantQty[6] = (EditText) findViewById(R.id.editcolorantQty7);
        editColorantQty[7] = (EditText) findViewById(R.id.editcolorantQty8);
        editColorantQty[8] = (EditText) findViewById(R.id.editcolorantQty9);

        editColorantQty[9] = (EditText) findViewById(R.id.editcolorantQty10);
        editColorantQty[10] = (EditText) findViewById(R.id.editcolorantQty11);
        editColorantQty[11] = (EditText) findViewById(R.id.editcolorantQty12);

        editColorantQty[12] = (EditText) findViewById(R.id.editcolorantQty13);
        editColorantQty[13] = (EditText) findViewById(R.id.editcolorantQty14);
        editColorantQty[14] = (EditText) findViewById(R.id.editcolorantQty15);
        editColorantQty[15] = (EditText) findViewById(R.id.editcolorantQty16);

        txtColorantUnit[0] = (TextView) findViewById(R.id.txtcolorantUnit1);
        txtColorantUnit[1] = (TextView) findViewById(R.id.txtcolorantUnit2);
        txtColorantUnit[2] = (TextView) findViewById(R.id.txtcolorantUnit3);
        txtColorantUnit[3] = (TextView) findViewById(R.id.txtcolorantUnit4);
        txtColorantUnit[4] = (TextView) findViewById(R.id.txtcolorantUnit5);
        txtColorantUnit[5] = (TextView) findViewById(R.id.txtcolorantUnit6);
        txtColorantUnit[6] = (TextView) findViewById(R.id.txtcolorantUnit7);
        txtColorantUnit[7] = (TextView) findViewById(R.id.txtcolorantUnit8);
        txtColorantUnit[8] = (TextView) findViewById(R.id.txtcolorantUnit9);
        txtColorantUnit[9] = (TextView) findViewById(R.id.txtcolorantUnit10);
        txtColorantUnit[10] = (TextView) findViewById(R.id.txtcolorantUnit11);
        txtColorantUnit[11] = (TextView) findViewById(R.id.txtcolorantUnit12);
        txtColorantUnit[12] = (TextView) findViewById(R.id.txtcolorantUnit13);
        txtColorantUnit[13] = (TextView) findViewById(R.id.txtcolorantUnit14);
        txtColorantUnit[14] = (TextView) findViewById(R.id.txtcolorantUnit15);
        txtColorantUnit[15] = (TextView) findViewById(R.id.txtcolorantUnit16);

        tvCylenderSLNo[0] = (TextView) findViewById(R.id.tvCylenderSLNo1);
        tvCylenderSLNo[1] = (TextView) findViewById(R.id.tvCylenderSLNo2);
        tvCylenderSLNo[2] = (TextView) findViewById(R.id.tvCylenderSLNo3);
        tvCylenderSLNo[3] = (TextView) findViewById(R.id.tvCylenderSLNo4);
        tvCylenderSLNo[4] = (TextView) findViewById(R.id.tvCylenderSLNo5);
        tvCylenderSLNo[5] = (TextView) findViewById(R.id.tvCylenderSLNo6);
        tvCylenderSLNo[6] = (TextView) findViewById(R.id.tvCylenderSLNo7);
        tvCylenderSLNo[7] = (TextView) findViewById(R.id.tvCylenderSLNo8);
        tvCylenderSLNo[8] = (TextView) findViewById(R.id.tvCylenderSLNo9);
        tvCylenderSLNo[9] = (TextView) findViewById(R.id.tvCylenderSLNo10);
        tvCylenderSLNo[10] = (TextView) findViewById(R.id.tvCylenderSLNo11);
        tvCylenderSLNo[11] = (TextView) findViewById(R.id.tvCylenderSLNo12);
        tvCylenderSLNo[12] = (TextView) findViewById(R.id.tvCylenderSLNo13);
        tvCylenderSLNo[13] = (TextView) findViewById(R.id.tvCylenderSLNo14);
        tvCylenderSLNo[14] = (TextView) findViewById(R.id.tvCylenderSLNo15);
        tvCylenderSLNo[15] = (TextView) findViewById(R.id.tvCylenderSLNo16);
    }


    /**
     * The checks run in order and the first failure shows a centred toast or a field error, then
     * returns false. Zero quantities are the exception: every zero row is marked before the result
     * is returned.
     */
    private boolean CheckValidation() {

        boolean all_ok = true;

        // A null selection or an item that trims to "-- Select Base --" or to empty is rejected.
        if (spinner_Base.getSelectedItem() == null || spinner_Base.getSelectedItem().toString().trim().equals("-- Select Base --") || spinner_Base.getSelectedItem().toString().trim().equals("")) {
            Toast toast = Toast.makeText(this, "Mandatory Base field empty", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // Position 0 is the formulation placeholder in lists with sizes, and the only item in the
        // one-entry "no data" and dash lists, so those are rejected here too.
        if (spinner_Formulation.getSelectedItemPosition()==0) {
            Toast toast = Toast.makeText(this, "Mandatory Formulation field empty", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (Common.SETUP_DETAILS.getPriceonProduct()  == 1) {
            // With per-product pricing, the trimmed product text must not be "-- Select product
            // --" or a single space.
            if (spinner_Product.getText().toString().trim().equals("-- Select product --") || spinner_Product.getText().toString().trim().equals(" ")) {
                Toast toast = Toast.makeText(this, "Mandatory Product field empty", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
        }

        if (spinner_Formulation.getSelectedItem() == null || spinner_Formulation.getCount() == 0 || spinner_Formulation == null) {
            Toast toast = Toast.makeText(this, "Mandatory Formulation field empty", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // "Custom ml" needs a typed size; text that is only spaces passes here.
        if(isCustom_canSize)
        {
            if(edit_custom_canSize.getText().toString().equals(""))
            {
                Toast toast = Toast.makeText(this, "Mandatory Custom Can size field empty", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
        }
        // colorant
        for (int i = 0; i < 16; i++) {
            // A lone "." can't be parsed, so it is flagged before the zero check below calls
            // parseFloat.
            if(editColorantQty[i].getText().toString().equals(".")){
                editColorantQty[i].setError("Invalid data"); // set the error message
                return false;
            }
        }

        // cnt counts empty rows. Rows like "0" and "1.2" give an error on the first and a false
        // result, while 16 empty rows give the toast below.
        int cnt = 0;
        for (int i = 0; i < 16; i++) {
            if (!editColorantQty[i].getText().toString().equals("")) {

                if (Float.parseFloat(editColorantQty[i].getText().toString()) == 0) {
                    // keep all_ok false so the next page is not opened
                    editColorantQty[i].setError("0 is not valid."); // set the error message
                    all_ok = false;
                }
            } else {
                cnt++;
            }
        }

        // The all-empty message is shown only when no zero error has already been set.
        if ((cnt == 16) && all_ok) {
            Toast toast = Toast.makeText(this, "All Colorant Quantities can not be empty.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        return all_ok;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 400 from a launched activity is passed to this activity's own caller before
        // closing, so a chain of screens can close together.
        if(resultCode == 400)
        {
            setResult(resultCode);
            finish();
        }
    }


    
    private int GetBasePosition(){
        int position = 0;
        Intent intent = getIntent();
        int base = intent.getIntExtra("BaseID",0);
        for (int i = 0; i < arrayBase.length; i++) {
            if (arrayBaseID[i] == base) {
                position = i;
                System.out.println("position found : " + position);
                break;
            }
        }

        return position;
    }
    /**
     * Returns the index of the "BaseID" extra in array_BaseID, or 0, the placeholder, when the ID
     * is absent. For example, IDs [0, 7, 9] with BaseID 9 give 2.
     */
    private int GetBase_Position(){

        int position = 0;
        Intent intent = getIntent();
        int base = intent.getIntExtra("BaseID",0);
        // The loop bound is arrayBaseNameBaseCode.length. That equals array_BaseID's length when
        // bases exist; with no bases the combined list has one entry, so only index 0 is checked.
        for (int i = 0; i < arrayBaseNameBaseCode.length; i++) {

            if (array_BaseID[i] == base) {
                position = i;
                System.out.println("position found : " + position);
                break;
            }
        }

        return position;
    }
    /**
     * For each original colorant, every row whose code text matches case-insensitively gets the
     * quantity formatted by twoD, so 1.256 shows as "1.26". Codes with no matching row are dropped
     * without notice.
     */
    private void GetColourant() {

        // fill the quantities of the shade being edited
        for (int i = 0; i < ColourantCode.length; i++) {
            for (int j = 0; j < editColorantCode.length; j++) {
                if (editColorantCode[j].getText().toString().equalsIgnoreCase(ColourantCode[i])) {
                    editColorantQty[j].setText(String.valueOf(twoD.format(ColourantQty[i])));
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without setting a result.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu item, including the toolbar's up arrow, opens MainActivity on top of the stack
        // and reports the item as handled.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        return true;
    }



}
