/*
 * Shows one shade's colourant formulation, scales it to a chosen can size and number of cans, and
 * prepares the dispense job and its price. onCreate reads the intent extras and then fills the
 * shared dispenseData in one of two ways: populateCreateShadeData reads colourants from the CC/CQ
 * extras, and populateSearchData reads them from a database row. Each way also builds the can-size
 * spinner arrays and a two-column grid of cylinder views. Picking a can size runs
 * calculateColourantQty or calculateCustomColourantQty, which set TotalToDispense, pulseArray and
 * noCalibrationList; ViewPrice then prices the job from those values. The Dispense button checks
 * noCalibrationList and checkCurrentLevel, then publishes dispenseData through
 * Common.currentDispenseData and starts DispenseActivity with pulseArray. Common.canNoArray and
 * Common.canQuantityArray are shared lists that this screen keeps adding to and only clears when
 * Back is pressed.
 */
package fusion.spectrum.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fusion.spectrum.com.model.DispenseData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that holds every step of the colourant screen, so its fields carry state between the
 * populate, calculate, price and button handlers.
 */
public class DispenseColourantActivity extends AppCompatActivity{
    /**
     * The one dispense record for this screen. The populate methods and the quantity calculations
     * write into it, and the Dispense button publishes it as Common.currentDispenseData.
     */
    DispenseData dispenseData = new DispenseData();
    /**
     * Per-colourant views, all sized to dispenseData.ColourantCount. calculateCustomColourantQty
     * uses txtCanInfo.length as its colourant count, so txtCanInfo must be allocated for the
     * current formulation before any size is picked.
     */
    DrawCylinder[] cylinder;
    TextView[] txtCanInfo, canisterNo, txtCanisterNo,txtCanName;
    TextView  dispProductName, dispShadecard, dispShadeName, dispShadeCode, dispBase, dispBaseCode,dispRemarks,txtPrice, resultantTxt,editNewColorantCurrency;
    EditText resultantShadeTxt;
    EditText edtCustomCanSize,customerNameTxt,customerPhnTxt;
    Button btnDispense,btnFillCans,btnPrice,btnEditShade,btnDispenseComplete,btnCancel;
    /**
     * Parallel arrays indexed by can-size spinner position, each one slot longer than the database
     * rows. The last slot is the custom entry: arrCanSize holds -1 there, and the ID and unit
     * slots stay 0.
     */
    int[] arrCanSizeID, arrCanSize, arrCanSizeUnitID;
    String[] arrCanSizeDescription;
    Spinner spnrCanSize,dispenseCanNoSpnr,canNoSpnr;
    /**
     * Formulation quantity for each colourant, in the order it was read. It has 16 slots, but only
     * the first ColourantCount are filled.
     */
    double[] canQty;
    /**
     * Raw "Formulation" extra on the create-shade path. It is parsed into formulation and is also
     * put back into the custom size box when CustomCanSize is 1.
     */
    String Custom_formulation_cansize = "";
    /**
     * Reference amount that canQty is expressed against, so scaled quantity = canQty / formulation
     * * canSize. It stays 0 if the extra is empty or cannot be parsed as an integer.
     */
    int formulation = 0;
    /**
     * Intent flag; a value of 1 makes the custom can-size entry prefill its box from
     * Custom_formulation_cansize.
     */
    int CustomCanSize=0;
    /**
     * Selects the data source in onCreate and populateSearchData: create-shade, standard,
     * favourite, custom or history.
     */
    int searchType;
    /**
     * Can-size spinner position last chosen on the create-shade path. It is sent back to the edit
     * screen as FormulationPosition.
     */
    int canPosition = 0;
    TableLayout canInfotable;
    LinearLayout postDispenseLayout, preDispenseLayout,layoutRemarks,layoutPrice;
    private boolean dataSaved = false;
    int index = 0;
    ArrayList<String> canQuantity = new ArrayList<>();
    /**
     * Choices for the number-of-cans spinner. The selected position plus one is the can count, so
     * position 2 means 3 cans.
     */
    String[] noOfCans = {"1","2","3", "4","5","6", "7","8","9","10"};
    /**
     * Pulse count for each of 16 canister slots. A cylinder ID maps to slot ID-1 for solvent
     * products and to slot ID-17 for other types, so both solvent cylinder 1 and decorative
     * cylinder 17 land in slot 0.
     */
    int[] pulseArray;
    boolean isCustom;
    int HistoryID;
    String canSizeParam = "";
    /**
     * Empty when dispensing is allowed. Otherwise it holds the full message that the Dispense
     * button shows in place of starting a dispense.
     */
    String noCalibrationList = "";
    /**
     * Tallest of the four action buttons, found by the post-layout runnable in onCreate.
     */
    int largest = 0;
    double totalBaseprice, totalColorantPrice;
    /**
     * useMRP is set from the database inside CalculateColourantPrice, and MRP from the base price
     * row inside CalculateBasePrice. ViewPrice reads both only after calling those methods.
     */
    int useMRP,MRP = 0;
    /**
     * Comma-terminated list of cylinder IDs such as "3,7,". The populate methods fill it with
     * every colourant's canister, and checkCurrentLevel rebuilds it with only the short canisters
     * before Fill Cans reads it.
     */
    String cylno = "";
    boolean doMulti = false;
    /**
     * Read once when the activity is constructed. It picks the toolbar style in onCreate and the
     * pulse slot offset in the quantity calculations.
     */
    int product_Type = PreferenceCommon.getInstance().getProduct_type();
    DatabaseHelper dbHelper;
    WifiManager wifiMgr;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispense_colourant);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // The coloured toolbar and product-type title are applied only on Lollipop and newer and
        // only for decorative or solvent products; any other case keeps the default action bar.
        if (this.product_Type == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("Dispense Colorant (DECO)");
            }
        }

        if (this.product_Type == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("Dispense Colorant (SOL)");
            }
        }
        // Views must be looked up before either populate method runs, because both write to these
        // views and attach spinner listeners to them.
        initWigets();
        // Read before populateCreateShadeData runs, because that method's can-size listener
        // decides from this value whether to refill the custom size box.
        CustomCanSize = getIntent().getIntExtra("CustomCanSize", 0);
        System.out.print(CustomCanSize);
        // The runnable runs after layout, when the buttons have real heights, and gives all four
        // the height of the tallest.
        btnDispense.post(new Runnable() {

            @Override
            public void run() {
                int dispense = btnDispense.getHeight();
                int dispenseWidth = btnDispense.getWidth();
                int price = btnPrice.getHeight();
                int editshade = btnEditShade.getHeight();
                int fillCans = btnFillCans.getHeight();

                largest = Math.max(dispense, Math.max(price, Math.max(editshade, fillCans)));
                btnDispense.setHeight(largest);
                btnEditShade.setHeight(largest);
                btnPrice.setHeight(largest);
                btnFillCans.setHeight(largest);
            }
        });
        // searchType picks which populate method runs below; isCustom is stored but not read
        // anywhere else in this class.
        searchType = getIntent().getIntExtra("searchType", 0);
        isCustom = getIntent().getBooleanExtra("isCustom", false);

        // Starts with every canister slot at zero pulses until a can size is chosen and the
        // quantities are calculated.
        pulseArray = new int[16];
        for (int i = 0; i < pulseArray.length; i++) {
            pulseArray[i] = 0;
        }

        // The database helper must exist and Common.getSetup must have loaded SETUP_DETAILS before
        // populating, since can-size lookup, level checks and pricing all read them.
        dbHelper = DatabaseHelper.getInstance(this);
        Common.getSetup(this);

        //Adding CreateShadeData and populating UI
        if (searchType == Common.SHADE_CREATE_SHADE) {
            populateCreateShadeData();
        }
        //Fetching Colourants of Shades and populating UI
        else {
            populateSearchData();
        }

    }

    /**
     * Looks up the layout views and wires the four buttons. The spinner item listeners are
     * attached later by the populate methods, because they need the loaded formulation.
     */
    private void initWigets() {
        preDispenseLayout = (LinearLayout) findViewById(R.id.beforeDispenseLayout);

        btnDispense = (Button) findViewById(R.id.btnDispense);
        btnPrice = (Button) findViewById(R.id.btnPrice);
        btnEditShade = (Button) findViewById(R.id.btnEditshade);
        btnFillCans = (Button) findViewById(R.id.btnFillcans);
        dispProductName = (TextView) findViewById(R.id.dispProductName);
        dispShadecard = (TextView) findViewById(R.id.dispShadecard);
        dispShadeName = (TextView) findViewById(R.id.dispShadeName);
        dispShadeCode = (TextView) findViewById(R.id.dispShadeCode);
        dispBase = (TextView) findViewById(R.id.dispBase);
        dispBaseCode = (TextView) findViewById(R.id.dispBaseCode);
        dispRemarks = (TextView) findViewById(R.id.dispRemarks);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        spnrCanSize= (Spinner) findViewById(R.id.spnrCanSize);
        dispenseCanNoSpnr= (Spinner) findViewById(R.id.spnrCanNoForDispense);
        edtCustomCanSize=(EditText) findViewById(R.id.edtCustomCanSize);
        resultantShadeTxt = (EditText) findViewById(R.id.resultantColorBox);
        resultantTxt = (TextView) findViewById(R.id.resultantTxt);
        layoutRemarks = (LinearLayout) findViewById(R.id.layoutRemarks);
        layoutPrice = (LinearLayout) findViewById(R.id.layoutPrice);
        canInfotable = (TableLayout) findViewById(R.id.cantable);
        // The can-count spinner always offers the fixed 1 to 10 list, whatever the shade.
        ArrayAdapter<String> canNoSpnrAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, noOfCans);
        canNoSpnrAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        dispenseCanNoSpnr.setAdapter(canNoSpnrAdapter);

       // Dispensing is only considered when noCalibrationList is empty. checkCurrentLevel then
       // returns 0 when it has already shown a blocking dialog and nothing more happens, 1 when
       // canisters are short but refilling during the dispense is offered, and 2 when every
       // canister holds enough.
       btnDispense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DispenseColourantActivity.this.noCalibrationList.isEmpty()) {
                    int noDispense = checkCurrentLevel();
                    if (noDispense != 0)
                        if (noDispense == 1) {
                            AlertDialog.Builder dialogBox = new AlertDialog.Builder(DispenseColourantActivity.this);
                            dialogBox.setTitle("Spectrum");
                            dialogBox.setMessage("You do not have enough colorant to dispense the required shade \n and will be asked to fill the colorant during dispensing.");
                            dialogBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the user accepts the warning, the record is flagged
                                    // for a repeated dispense before it is published and the
                                    // dispense screen starts.
                                    dispenseData.RepeatedDispense = true;
                                    // DispenseActivity gets the record through the static Common
                                    // field; only the pulse counts travel in the intent.
                                    Common.currentDispenseData = dispenseData;
                                    Intent intent = new Intent(DispenseColourantActivity.this, DispenseActivity.class);
                                    intent.putExtra("pulseArray", pulseArray);
                                    startActivity(intent);
                                }
                            });
                            dialogBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBox.create().show();
                        } else if (noDispense == 2) {
                            // Every canister holds enough colourant, so the dispense starts at
                            // once with RepeatedDispense cleared.
                            dispenseData.RepeatedDispense = false;
                            Common.currentDispenseData = dispenseData;
                            Intent intent = new Intent(DispenseColourantActivity.this, DispenseActivity.class);
                            intent.putExtra("pulseArray", pulseArray);
                            startActivity(intent);
                        }

                } else {
                    // This holds either the missing-calibration list or the nothing-to-dispense
                    // message, and no dispense is started.
                    AlertDialog.Builder dialogBox = new AlertDialog.Builder(DispenseColourantActivity.this);
                    dialogBox.setTitle("Spectrum");
                    dialogBox.setMessage(DispenseColourantActivity.this.noCalibrationList);
                    dialogBox.setNeutralButton("OK",null);
                    dialogBox.create().show();
                }
            }
        });
        btnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both prices are recomputed at click time from the current CanSizeID and
                // TotalToDispense. CalculateBasePrice also refreshes MRP, so it has to run before
                // MRP is put into the intent.
                totalBaseprice = CalculateBasePrice();
                totalColorantPrice = CalculateColourantPrice();
                Intent data = new Intent(DispenseColourantActivity.this, PriceActivity.class);
                data.putExtra("totalBaseprice",totalBaseprice);
                data.putExtra("totalColorantPrice",totalColorantPrice);
                data.putExtra("MRP",MRP);
                startActivity(data);
            }
        });
        btnEditShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current formulation, base and can-size position to the create-shade
                // screen so it can reopen this shade for editing.
                Intent in = new Intent(DispenseColourantActivity.this, CreateshadeActivity.class);
                in.putExtra("CallFromDispense", true);
                in.putExtra("ProductName", dispenseData.Product);
                in.putExtra("ShadeCard", dispenseData.SubProduct);
                in.putExtra("ShadeName", dispenseData.ShadeName);
                in.putExtra("ShadeCode", dispenseData.ShadeCode);
                in.putExtra("Formulation", dispenseData.Formulation);
                in.putExtra("FormulationPosition", canPosition);
                in.putExtra("ColourantCode", dispenseData.ColourantCode);
                in.putExtra("ColourantQty", dispenseData.ColourantQty);
                in.putExtra("BaseID", dispenseData.BaseID);
                startActivity(in);
            }
        });
        btnFillCans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(DispenseColourantActivity.this, FillColorantsActivity.class);
                // cylno ends with a comma, so the last character is dropped: "3,7," becomes "3,7".
                // When the list is empty, no canisters are sent.
                if(cylno.length()>0) {
                    i.putExtra("SelectedCanistors",cylno.substring(0,cylno.length()-1));
                }
                startActivity(i);
            }
        });

    }
    //Checking Availability of Colourant in Canister
    private int checkCurrentLevel(){

        // Compares each colourant's need with what its canister can give. For example, a current
        // level of 500 and a minimum of 100 leave 400; a need of 150 ml per can times 3 cans is
        // 450, so that canister is listed as short. The same 450 against the limit of 200 sets
        // fillCans, so the method returns 1. With DispenseFill at 0 the limit is 100000, fillCans
        // stays false, and it returns 0 after showing the blocking dialog.
        double currentLevel = 0, minlevel = 0, maxDispensable = 0;
        String substring = "";
        boolean fillCans = false;
        // The spinner position is zero-based, so one is added to get the can count.
        int numCans = dispenseCanNoSpnr.getSelectedItemPosition() + 1;
        int MinLevel=0;
        // Get current level for each colorant and compare with required quantity.
        if (Common.SETUP_DETAILS.getDispenseFill() == 0)
            MinLevel = 100000;//Disregard the Maximum limit
        else
            MinLevel = 200;
        dispenseData.CanNumber = numCans;
        // cylno is cleared so it ends up listing only the canisters found short below, which is
        // what Fill Cans then preselects.
        cylno = "";
        // Relies on TotalToDispense having been filled by a quantity calculation for the current
        // can size before the button is pressed.
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            currentLevel = fetchCurrentLevel(dispenseData.ColourantCylinderID[i]);
            minlevel = fetchMaxMinLevel(dispenseData.ColourantCylinderID[i]);
            maxDispensable = currentLevel - minlevel;
            // Check if the quantity in the canister is < than the quantity to be dispensed for the current colourant

            if ((dispenseData.TotalToDispense[i] * numCans) > (maxDispensable)) {
                substring += dispenseData.ColourantCode[i] + ", ";
                cylno = cylno + dispenseData.ColourantCylinderID[i] + ",";
            }

            //Check if to dispense is greater then max limit
            if ((dispenseData.TotalToDispense[i] * numCans) > (MinLevel)) {
                fillCans = true;
            }
        }
        // Drops the trailing separator so the dialog reads "A, B" rather than "A, B, ".
        if (substring.endsWith(", "))
            substring = substring.substring(0, substring.length() - 2);
        if (substring.length() > 0) {
            if (fillCans == false) {
                AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
                dialogBox.setTitle("Spectrum");
                dialogBox.setMessage("Insufficient quantity in cans: " + substring + "\n Dispense not possible . ");
                dialogBox.setNeutralButton("OK", null);
                dialogBox.create().show();
                return 0;
            } else
                return 1;
        } else
            return 2;
    }
    //Fetching Current level of the particular Canister
    private double fetchCurrentLevel(int cyl) {
        // Takes column 0 of the first row as the canister's current level and returns 0 when the
        // query finds no row.
        Double currlevel = 0.0;
        Cursor cursor=  dbHelper.GetCurrentlevel(cyl);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            currlevel = cursor.getDouble(0);
        }
        cursor.close();
        return currlevel;
    }
    //Fetching Min Level of the particular Canister
    private double fetchMaxMinLevel(int cyl ){
        // Takes column 1 of the first row as the canister's minimum level. With no row the minimum
        // is 0, so the whole current level counts as dispensable.
        Double minlevel = 0.0;
        Cursor cursor= dbHelper.GetMaxMinlevel(cyl);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            minlevel=cursor.getDouble(1);
        }
        cursor.close();
        return minlevel;
    }

    //Populating Standard/Custom/History Data in the UI
    private void populateSearchData() {
        // The "id" extra means a different record for each search type: a standard or favourite
        // shade, a custom shade, or a history entry.
        int id = getIntent().getIntExtra("id", 0);
        Cursor cursor = null;
        // Formulation reference used when the row's column 39 is not positive.
        int formulationID = 900;

        // The grid is cleared first so that rebuilding it does not add a second set of rows.
        canInfotable.removeAllViews();
        // Fetching Values and setting the field
        if (searchType == Common.SHADE_SEARCH_STANDARD || searchType == Common.SHADE_SEARCH_FAVOURITE) {
            cursor = dbHelper.GetStandardShadeByID(id);
            dispenseData.ShadeID = getIntent().getIntExtra("id", 0);
            dispenseData.CustomShadeID = 0;
            cursor.moveToFirst();
            // Column 40 holds remarks; the remarks panel only appears when it is non-null.
            if (cursor.getString(40)!= null) {
                layoutRemarks.setVisibility(View.VISIBLE);
                dispenseData.Remarks = cursor.getString(40);
                dispRemarks.setText(cursor.getString(40));
            }

        } else if (searchType == Common.SHADE_SEARCH_CUSTOM) {
            cursor = dbHelper.GetCustomShadeByID(id);
            dispenseData.ShadeID = 0;
            dispenseData.CustomShadeID = getIntent().getIntExtra("id", 0);
        } else if (searchType == Common.SHADE_SEARCH_HISTORY) {
            // A history row keeps its own ID here, and the shade it came from arrives in separate
            // extras.
            cursor = dbHelper.GetHistoryShadeByID(id);
            HistoryID = getIntent().getIntExtra("id", 0);
            dispenseData.ShadeID = getIntent().getIntExtra("HistoryShadeID", 0);
            dispenseData.CustomShadeID = getIntent().getIntExtra("historyCustomShadeID", 0);
        }
        // Row layout used below: columns 0-5 are product, shade card, shade name, shade code, base
        // name and base code; 6-37 are sixteen colourant code/quantity pairs; 38 is the base ID;
        // 39 is the formulation.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dispenseData.ShadeName = cursor.getString(2);
            dispenseData.ShadeCode = cursor.getString(3);
            dispenseData.BaseName = cursor.getString(4);
            dispenseData.BaseCode = cursor.getString(5);

            dispProductName.setText(cursor.getString(0));
            dispShadecard.setText(cursor.getString(1));
            dispShadeName.setText(dispenseData.ShadeName);
            dispShadeCode.setText(dispenseData.ShadeCode);
            dispBase.setText(dispenseData.BaseName);
            dispBaseCode.setText(dispenseData.BaseCode);

            if (cursor.getInt(39) > 0) {
                formulationID = cursor.getInt(39);
            }


            int		Finalprodid = 0 ;
            String  productName	=	dispProductName.getText().toString();
            // Looks up the product ID by its displayed name. It stays 0 when no row matches and is
            // only used when can sizes are priced per product.
            Cursor	cur	=	 dbHelper.GetUniqueProductId(productName,PreferenceCommon.getInstance().getProduct_type());
            if(cur.getCount()>0) {
                cur.moveToFirst();
                Finalprodid = cur.getInt(0);
            }
            cur.close();
            Cursor canCursor = null;
            // With PriceonProduct 0 the can sizes come from the base alone; with 1 they come from
            // the base and product together.
            if(Common.SETUP_DETAILS.getPriceonProduct() == 0) {
                canCursor = dbHelper.GetCanSizesFromBase(cursor.getInt(38));
            }

            else if(Common.SETUP_DETAILS.getPriceonProduct() == 1)
            {
                canCursor = dbHelper.GetCanSizesFromBase(cursor.getInt(38),Finalprodid);
            }
            // Each array is one longer than the row count to make room for the custom entry at the
            // end.
            arrCanSizeID = new int[canCursor.getCount()+1];
            arrCanSize = new int[canCursor.getCount()+1];
            arrCanSizeUnitID = new int[canCursor.getCount()+1];
            arrCanSizeDescription = new String[canCursor.getCount()+1];
            if (canCursor.getCount() > 0) {
                canCursor.moveToFirst();
                while (!canCursor.isAfterLast()) {
                    // The cursor position doubles as the array index. Columns 1, 2, 3 and 4 are
                    // size ID, size, description and unit ID.
                    arrCanSizeID[canCursor.getPosition()] = canCursor.getInt(1);
                    arrCanSize[canCursor.getPosition()] = canCursor.getInt(2);
                    arrCanSizeUnitID[canCursor.getPosition()] = canCursor.getInt(4);
                    arrCanSizeDescription[canCursor.getPosition()] = canCursor.getString(3);
                    canCursor.moveToNext();
                }
            }


            // The custom entry is always last. Its size is set to -1, and the listeners below
            // recognise it by its text.
            arrCanSizeDescription[canCursor.getCount()] = "<Custom> ml";
            arrCanSize[canCursor.getCount()] = -1;


            canCursor.close();
            ArrayAdapter<String> canSizeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, arrCanSizeDescription);
            canSizeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spnrCanSize.setAdapter(canSizeAdapter);
            // The first entry is selected before the listener is attached; the spinner's initial
            // selection callback then runs the first quantity and price calculation.
            spnrCanSize.setSelection(0);
            // A final copy is needed so the anonymous listeners can use the formulation.
            final int selectedFormulation = formulationID;
            spnrCanSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A custom size shows the entry box and hides the price, because pricing needs
                    // a catalogued can-size ID.
                    if(parent.getSelectedItem().toString().equalsIgnoreCase("<Custom> ml")){

                        edtCustomCanSize.setVisibility(View.VISIBLE);
                        layoutPrice.setVisibility(View.GONE);
                    }
                    else
                    {
                        // The box is cleared for catalogued sizes. Quantities must be recalculated
                        // before ViewPrice, which prices the new TotalToDispense.
                        edtCustomCanSize.setText("");
                        edtCustomCanSize.setVisibility(View.GONE);

                        layoutPrice.setVisibility(View.VISIBLE);
                        calculateColourantQty(selectedFormulation);
                        ViewPrice();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Changing the can count only reprices the job; the quantities per can stay the same.
            dispenseCanNoSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ViewPrice();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Each edit reparses the whole custom size and recalculates the quantities; an empty
            // box is ignored.
            edtCustomCanSize.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s,int start, int before, int count) {
                    if(!s.toString().isEmpty()) {
                        int canSize = Integer.parseInt(s.toString());
                        calculateCustomColourantQty(canSize, selectedFormulation);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // These fields are also sent to the edit-shade screen, so they are copied from the
            // displayed values.
            dispenseData.Product = dispProductName.getText().toString();
            dispenseData.SubProduct = dispShadecard.getText().toString();
            dispenseData.BaseID = cursor.getInt(38);
            dispenseData.Formulation = String.valueOf(formulationID);

            canQty = new double[16];
            double maxQty = 0.0;
            int index = 0;

            // Walks the sixteen pairs: i=6 is a code and i+1=7 its quantity, up to 36 and 37. A
            // pair is kept only if the code is non-empty and the quantity is non-empty and not
            // exactly "0". Kept pairs are packed into consecutive slots by index.
            for (int i = 6; i < 38; i += 2) {
                if ((cursor.getString(i) != null) && (!cursor.getString(i).equals(""))) {
                    if ((cursor.getString(i + 1) != null) && (!cursor.getString(i + 1).equals("")) && (!cursor.getString(i + 1).equals("0"))) {
                        dispenseData.ColourantCode[index] = cursor.getString(i);
                        // Colourant lookup columns: 0 is the ID, 3 the cylinder, 4-6 the RGB
                        // values and 10 the dummy flag. If no row is found, those fields keep
                        // whatever the slot already held.
                        Cursor rgb = dbHelper.GetRGBFromColourantCode(cursor.getString(i));
                        if (rgb.getCount() > 0) {
                            rgb.moveToFirst();
                            dispenseData.ColourantColourRed[index] = rgb.getInt(4);
                            dispenseData.ColourantColourGreen[index] = rgb.getInt(5);
                            dispenseData.ColourantColourBlue[index] = rgb.getInt(6);
                            dispenseData.ColourantCylinderID[index] = rgb.getInt(3);
                            dispenseData.ColourantID[index] = rgb.getInt(0);
                            // Adds the canister to the shared list that onBackPressed clears.
                            Common.canNoArray.add(dispenseData.ColourantCylinderID[index]);
                            cylno = cylno + dispenseData.ColourantCylinderID[index] + ",";//For Fill Canister
                            int dummy = rgb.getInt(10);
                            dispenseData.DummyCylinder[index] = dummy > 0 ? true : false;
                        }
                        rgb.close();
                        // Any "$" characters are stripped before the quantity is parsed as a
                        // double.
                        canQty[index] = Double.parseDouble(cursor.getString(i + 1).replace("$", ""));
                        dispenseData.ColourantQty[index] = canQty[index];
                        // The largest quantity is kept so that each cylinder's fill can be drawn
                        // relative to it.
                        if (canQty[index] > maxQty)
                            maxQty = canQty[index];
                        index++;
                    }
                }
            }

            LinearLayout firstCell;

            // The count is fixed only after the loop; every per-colourant array below is sized by
            // it.
            dispenseData.ColourantCount = index;

            arrCanSizeDescription[canCursor.getCount()] = "<Custom> ml";
            arrCanSize[canCursor.getCount()] = -1;

            canCursor.close();

            // One cylinder and a set of labels is made for each kept colourant.
            cylinder = new DrawCylinder[dispenseData.ColourantCount];
            txtCanInfo = new TextView[dispenseData.ColourantCount];
            txtCanisterNo = new TextView[dispenseData.ColourantCount];
            canisterNo = new TextView[dispenseData.ColourantCount];
            //run a for loop here to construct the views for the columns
            boolean lastRowFlag = false;
            LinearLayout tableRow = null;
            // Lays out two colourants per row. An even i starts a new row and adds its cell; an
            // odd i adds the second cell and attaches the row to the table. With 3 colourants, i=0
            // opens a row, i=1 attaches it, and i=2 opens a row that is attached after the loop.
            for (int i = 0; i < dispenseData.ColourantCount; i++) {
                cylinder[i] = new DrawCylinder(this);

                Common.canNoArray.add(dispenseData.ColourantCylinderID[i]);
                // Fill is a percentage of the largest quantity: 2.5 against a maximum of 10 gives
                // 25. The cast truncates toward zero.
                cylinder[i].fillPercent = (int) ((canQty[i] / maxQty) * 100);
                cylinder[i].red = dispenseData.ColourantColourRed[i];
                cylinder[i].green = dispenseData.ColourantColourGreen[i];
                cylinder[i].blue = dispenseData.ColourantColourBlue[i];
                LinearLayout cellLinearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams cellLinearLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cellLinearLayout.setLayoutParams(cellLinearLayoutParams);
                cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
                cellLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                cellLinearLayout.setPadding(20,5,5,5);

                LinearLayout cellLinearLayout2 = new LinearLayout(this);
                LinearLayout.LayoutParams cellLinearLayoutParams2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cellLinearLayout2.setLayoutParams(cellLinearLayoutParams2);
                cellLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                cellLinearLayout2.setGravity(Gravity.CENTER_VERTICAL);

                // Each cylinder view is fixed at 100 by 250 pixels.
                LinearLayout.LayoutParams drawCylinderparams = new LinearLayout.LayoutParams(100,
                        250);
                cylinder[i].setLayoutParams(drawCylinderparams);



                //getting resources of text sizes
                Float qntSize = getResources().getDimension(R.dimen.dispenseQunantitySize)
                        / getResources().getDisplayMetrics().density;

                //getting resources for cylinder layout(first column)

                //Canister Name TextView
                txtCanName = new TextView[dispenseData.ColourantCount];
                txtCanName[i] = new TextView(this);
                txtCanName[i].setTextColor(getResources().getColor(R.color.textColor));
                txtCanName[i].setGravity(Gravity.CENTER_HORIZONTAL);
                txtCanName[i].setText(dispenseData.ColourantCode[i]);
                LinearLayout.LayoutParams canNameParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtCanName[i].setLayoutParams(canNameParams);
                txtCanName[i].setTextSize(qntSize);



                txtCanName = new TextView[dispenseData.ColourantCount];
                txtCanName[i] = new TextView(this);
                txtCanName[i].setTextColor(getResources().getColor(R.color.textColor));
                txtCanName[i].setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams canQntParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtCanName[i].setLayoutParams(canQntParams);
                txtCanName[i].setText(dispenseData.ColourantCode[i]);
                txtCanName[i].setTextSize(qntSize);



                // Starts as a placeholder label; calculateColourantQty later overwrites it with
                // the scaled quantity.
                txtCanInfo[i] = new TextView(this);
                txtCanInfo[i].setTextColor(getResources().getColor(R.color.textColor));
                txtCanInfo[i].setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams txtCanInfoParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtCanInfo[i].setLayoutParams(txtCanInfoParams);
                txtCanInfo[i].setText("Canister no: ");
                txtCanInfo[i].setTextSize(qntSize);


                cellLinearLayout.addView(txtCanName[i]);
                cellLinearLayout.addView(txtCanInfo[i]);

                //Fixing canister no Cell
                // this is basically the layout cell just below the
                // Quantity
                txtCanisterNo[i] = new TextView(this);
                txtCanisterNo[i].setTextColor(getResources().getColor(R.color.textColor));
                txtCanisterNo[i].setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams txtCanisterNoParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txtCanisterNo[i].setLayoutParams(txtCanisterNoParams);
                // Shows the cylinder ID that this colourant is dispensed from.
                txtCanisterNo[i].setText(String.valueOf(dispenseData.ColourantCylinderID[i]));
                txtCanisterNo[i].setTextSize(qntSize);

                cellLinearLayout2.addView(txtCanisterNo[i]);
                cellLinearLayout.addView(cellLinearLayout2);
                if (i % 2 == 0) {

                    tableRow = new LinearLayout(this);
                    LinearLayout.LayoutParams trParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

                    tableRow.setLayoutParams(trParams);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                    firstCell = new LinearLayout(this);
                    firstCell.setLayoutParams(cellParams);
                    firstCell.setOrientation(LinearLayout.HORIZONTAL);

                    firstCell.addView(cylinder[i]);
                    firstCell.addView(cellLinearLayout);

                    tableRow.addView(firstCell);

                    lastRowFlag = false;
                } else {
                    LinearLayout cellParams = new LinearLayout(this);

                    LinearLayout.LayoutParams cellParamsx = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                    cellParams.setLayoutParams(cellParamsx);

                    cellParams.setOrientation(LinearLayout.HORIZONTAL);

                    cellParams.addView(cylinder[i]);
                    cellParams.addView(cellLinearLayout);

                    tableRow.addView(cellParams);

                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    canInfotable.addView(tableRow, params);
                    lastRowFlag = true;
                }
            }

            // With an odd count, the last row holds a single cell and has not yet been attached,
            // so it is added here.
            if (!lastRowFlag) {
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                canInfotable.addView(tableRow, params);
            }

        } else {
            // When no row is found, only this toast is shown; no spinner adapter or grid is set
            // up.
            String msg = " Data Not Found";
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        cursor.close();

    }
    //Populating Create Shade details in the UI
    private void populateCreateShadeData() {

        // Builds the same screen as populateSearchData, but from intent extras instead of a stored
        // shade row. The can sizes still come from the database.
        Cursor canCursor=null;
        canInfotable.removeAllViews();

        // A shade being created has no stored remarks, so the panel is hidden.
        layoutRemarks.setVisibility(View.GONE);
        String shadeName = getIntent().getStringExtra("ShadeName");
        String shadeCode = getIntent().getStringExtra("ShadeCode");
        String base = getIntent().getStringExtra("Base");
        String baseCode = getIntent().getStringExtra("BaseCode");
        dispProductName.setText(getIntent().getStringExtra("ProductName"));
        dispShadecard.setText(getIntent().getStringExtra("ShadeCard"));
        dispShadeName.setText(shadeName);
        dispShadeCode.setText(shadeCode);
        dispBase.setText(base);
        dispBaseCode.setText(baseCode);
        dispenseData.BaseCode = getIntent().getStringExtra("BaseCode");
        dispenseData.BaseName = getIntent().getStringExtra("Base");
        dispenseData.ShadeCode = getIntent().getStringExtra("ShadeCode");
        dispenseData.ShadeName = getIntent().getStringExtra("ShadeName");
        Custom_formulation_cansize =getIntent().getStringExtra("Formulation");

        // Parsing only happens for a non-empty extra; a value that cannot be parsed leaves
        // formulation at 0.
        if (!Custom_formulation_cansize.isEmpty()){
            try {
                formulation = Integer.parseInt(Custom_formulation_cansize);
            }catch (Exception ex){
                System.out.print(ex);
            }
        }
        dispenseData.ShadeEdit = getIntent().getStringExtra("Shadeedit");
        // Restores the can-size selection the user had before going to the edit screen.
        int position1 = getIntent().getIntExtra("formulationSpnnrSelectedPosition" ,0);
        int selectedBaseId = getIntent().getIntExtra("BaseID" ,0);
        // Same choice as the search path: can sizes are looked up per product only when
        // PriceonProduct is 1, using the trimmed product name.
        if(Common.SETUP_DETAILS.getPriceonProduct() == 1){
            int product1 = 0;
            String  productName	= dispProductName.getText().toString().trim();
            Cursor	c	       = dbHelper.GetUniqueProductId(productName,PreferenceCommon.getInstance().getProduct_type());
            if(c.getCount()>0) {
                c.moveToFirst();
                product1 = c.getInt(0);
            }
            c.close();
            canCursor = dbHelper.GetCanSizesFromBase(selectedBaseId,product1);
        }
        else {
            canCursor = dbHelper.GetCanSizesFromBase(selectedBaseId);
        }
        // One extra slot again for the trailing custom entry.
        arrCanSizeID = new int[canCursor.getCount() + 1];
        arrCanSize = new int[canCursor.getCount() + 1];
        arrCanSizeUnitID = new int[canCursor.getCount() + 1];
        arrCanSizeDescription = new String[canCursor.getCount() + 1];

        if (canCursor.getCount() > 0) {
            canCursor.moveToFirst();
            while (!canCursor.isAfterLast()) {
                arrCanSizeID[canCursor.getPosition()] = canCursor.getInt(1);
                arrCanSize[canCursor.getPosition()] = canCursor.getInt(2);
                arrCanSizeUnitID[canCursor.getPosition()] = canCursor.getInt(4);
                arrCanSizeDescription[canCursor.getPosition()] = canCursor.getString(3);
                canCursor.moveToNext();
            }
        }


        arrCanSizeDescription[canCursor.getCount()] = "<Custom> ml";
        arrCanSize[canCursor.getCount()] = -1;
        canCursor.close();

        ArrayAdapter<String> canSizeAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text, arrCanSizeDescription);
        canSizeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnrCanSize.setAdapter(canSizeAdapter);
        // The selection is set before the listener is attached, so the restored position is
        // handled by the spinner's initial selection callback.
        spnrCanSize.setSelection(position1);
        System.out.print(position1);
        spnrCanSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getSelectedItem().toString().equalsIgnoreCase("<Custom> ml"))

                {
                    // When returning with a custom size, the box is refilled with the previous
                    // value; that text change goes through the watcher added below, which
                    // recalculates the quantities.
                    if (CustomCanSize == 1)
                    {
                        edtCustomCanSize.setVisibility(View.VISIBLE);
                        edtCustomCanSize.setText(Custom_formulation_cansize);
                        layoutPrice.setVisibility(View.GONE);
                    }
                    else
                    {
                        edtCustomCanSize.setVisibility(View.VISIBLE);
                        layoutPrice.setVisibility(View.GONE);
                    }

                }
                else
                {
                    edtCustomCanSize.setText("");
                    edtCustomCanSize.setVisibility(View.GONE);
                    layoutPrice.setVisibility(View.VISIBLE);
                    // Uses the parsed formulation field, unlike the search path, which uses the
                    // row's value.
                    calculateColourantQty(formulation);
                    // Recorded so that Edit Shade can hand this position back and have it restored
                    // on return.
                    canPosition = parent.getSelectedItemPosition();
                    System.out.print(canPosition);
                    ViewPrice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // As in the search path, changing the can count only reprices the job.
        dispenseCanNoSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ViewPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each non-empty edit of the box is parsed as an integer can size and recalculates the
        // quantities against formulation.
        edtCustomCanSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,int start, int before, int count) {
                if(!s.toString().isEmpty()) {
                    int canSize = Integer.parseInt(s.toString());
                    calculateCustomColourantQty(canSize, formulation);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dispenseData.Product = dispProductName.getText().toString();
        dispenseData.SubProduct = dispShadecard.getText().toString();
        dispenseData.BaseID = selectedBaseId;
        // Stores formulation as text on the record so Edit Shade can send it back unchanged.
        dispenseData.Formulation = String.valueOf(formulation);

        canQty = new double[16];
        double maxQty = 0.0;
        int index = 0;

        cylinder = new DrawCylinder[dispenseData.ColourantCount];
        txtCanInfo = new TextView[dispenseData.ColourantCount];
        txtCanisterNo = new TextView[dispenseData.ColourantCount];
        canisterNo = new TextView[dispenseData.ColourantCount];


        // Extras CC1 to CC16 hold colourant codes, and CQ1 to CQ16 their quantities. A missing
        // code skips that pair, and the present ones are packed, so CC1 and CC3 land in slots 0
        // and 1.
        for (int i = 0; i < 16; i++) {
            String key = "CC" + (i + 1);
            if ((getIntent().getStringExtra(key) != null)) {
                dispenseData.ColourantCode[index] = getIntent().getStringExtra(key);
                Cursor rgb = dbHelper.GetRGBFromColourantCode(getIntent().getStringExtra(key));
                if (rgb.getCount() > 0) {
                    rgb.moveToFirst();
                    dispenseData.ColourantColourRed[index] = rgb.getInt(4);
                    dispenseData.ColourantColourGreen[index] = rgb.getInt(5);
                    dispenseData.ColourantColourBlue[index] = rgb.getInt(6);
                    dispenseData.ColourantCylinderID[index] = rgb.getInt(3);
                    dispenseData.ColourantID[index] = rgb.getInt(0);
                    Common.canNoArray.add(dispenseData.ColourantCylinderID[index]);
                    cylno = cylno + dispenseData.ColourantCylinderID[index] + ",";//For Fill Canister
                    int dummy = rgb.getInt(10);
                    dispenseData.DummyCylinder[index] = dummy > 0 ? true : false;
                }
                rgb.close();
                String qtyKey = "CQ" + (i + 1);
                // A code without a matching quantity extra gets 0.0.
                canQty[index] = getIntent().getDoubleExtra(qtyKey, 0.0);
                dispenseData.ColourantQty[index] = canQty[index];
                if (canQty[index] > maxQty)
                    maxQty = canQty[index];
                index++;
            }
        }
        dispenseData.ColourantCount = index;


        LinearLayout firstCell;

        // The views are allocated again now that the real colourant count is known.
        cylinder = new DrawCylinder[dispenseData.ColourantCount];
        txtCanInfo = new TextView[dispenseData.ColourantCount];
        txtCanisterNo = new TextView[dispenseData.ColourantCount];
        canisterNo = new TextView[dispenseData.ColourantCount];
        //run a for loop here to construct the views for the columns
        LinearLayout tableRow = null;
        boolean lastRowFlag = false;
        // Same two-per-row grid as the search path, but here each text cell and cylinder is 200
        // pixels high.
        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            cylinder[i] = new DrawCylinder(this);

            Common.canNoArray.add(dispenseData.ColourantCylinderID[i]);
            cylinder[i].fillPercent = (int) ((canQty[i] / maxQty) * 100);
            cylinder[i].red = dispenseData.ColourantColourRed[i];
            cylinder[i].green = dispenseData.ColourantColourGreen[i];
            cylinder[i].blue = dispenseData.ColourantColourBlue[i];
            LinearLayout cellLinearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams cellLinearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 200);
            cellLinearLayout.setLayoutParams(cellLinearLayoutParams);
            cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
            cellLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            cellLinearLayout.setPadding(20,5,5,5);

            LinearLayout linearLayout2 = new LinearLayout(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout2.setLayoutParams(params2);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams cylinderLayoutParams = new LinearLayout.LayoutParams(100,
                    200);

            cylinder[i].setLayoutParams(cylinderLayoutParams);


            //getting resources of text sizes
            Float qntSize = getResources().getDimension(R.dimen.dispenseQunantitySize)
                    / getResources().getDisplayMetrics().density;

            //getting resources for cylinder layout(first column)

            //Canister Name TextView
            txtCanName = new TextView[dispenseData.ColourantCount];
            txtCanName[i] = new TextView(this);
            txtCanName[i].setTextColor(getResources().getColor(R.color.textColor));
            txtCanName[i].setGravity(Gravity.CENTER_HORIZONTAL);
            txtCanName[i].setText(dispenseData.ColourantCode[i]);
            LinearLayout.LayoutParams canNameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtCanName[i].setLayoutParams(canNameParams);
            txtCanName[i].setTextSize(qntSize);



            txtCanName = new TextView[dispenseData.ColourantCount];
            txtCanName[i] = new TextView(this);
            txtCanName[i].setTextColor(getResources().getColor(R.color.textColor));
            txtCanName[i].setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams canQntParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtCanName[i].setLayoutParams(canQntParams);
            txtCanName[i].setText(dispenseData.ColourantCode[i]);
            txtCanName[i].setTextSize(qntSize);


            txtCanInfo[i] = new TextView(this);
            txtCanInfo[i].setTextColor(getResources().getColor(R.color.textColor));
            txtCanInfo[i].setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams txtCanInfoParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtCanInfo[i].setLayoutParams(txtCanInfoParams);
            txtCanInfo[i].setText("Canister no: ");
            txtCanInfo[i].setTextSize(qntSize);


            cellLinearLayout.addView(txtCanName[i]);
            cellLinearLayout.addView(txtCanInfo[i]);

            //Fixing canister no Cell
            // this is basically the layout cell just below the
            // Quantity
            txtCanisterNo[i] = new TextView(this);
            txtCanisterNo[i].setTextColor(getResources().getColor(R.color.textColor));
            txtCanisterNo[i].setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams txtCanisterNoParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtCanisterNo[i].setLayoutParams(txtCanisterNoParams);
            txtCanisterNo[i].setText(String.valueOf(dispenseData.ColourantCylinderID[i]));
            txtCanisterNo[i].setTextSize(qntSize);

            linearLayout2.addView(txtCanisterNo[i]);
            cellLinearLayout.addView(linearLayout2);


            if (i % 2 == 0) {

                tableRow = new LinearLayout(this);
                LinearLayout.LayoutParams trParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

                tableRow.setLayoutParams(trParams);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                firstCell = new LinearLayout(this);
                firstCell.setLayoutParams(cellParams);
                firstCell.setOrientation(LinearLayout.HORIZONTAL);

                firstCell.addView(cylinder[i]);
                firstCell.addView(cellLinearLayout);

                tableRow.addView(firstCell);

                lastRowFlag = false;
            } else {
                LinearLayout cellParams = new LinearLayout(this);

                LinearLayout.LayoutParams cellParamsx = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                cellParams.setLayoutParams(cellParamsx);

                cellParams.setOrientation(LinearLayout.HORIZONTAL);

                cellParams.addView(cylinder[i]);
                cellParams.addView(cellLinearLayout);


                tableRow.addView(cellParams);

                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                canInfotable.addView(tableRow, params);
                lastRowFlag = true;
            }
        }

        // An odd count leaves a half-filled row that still has to be attached.
        if (lastRowFlag == false) {
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            canInfotable.addView(tableRow, params);
        }

    }

    //Recalculates the Colourant Qtys based on user selected can size
    private void calculateColourantQty(int formulation){
        // Cleared first so a message left from a previous size cannot block the new calculation.
        this.noCalibrationList = "";
        // US symbols guarantee a '.' decimal point; the formatted text is parsed back with
        // Double.parseDouble below.
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));

        // The spinner position selects the matching entry from each parallel array and copies it
        // onto the record.
        dispenseData.CanSizeID = arrCanSizeID[spnrCanSize.getSelectedItemPosition()];
        dispenseData.CanUnitID = arrCanSizeUnitID[spnrCanSize.getSelectedItemPosition()];
        dispenseData.CanSize = arrCanSize[spnrCanSize.getSelectedItemPosition()];
        canSizeParam = String.valueOf(arrCanSizeDescription[spnrCanSize.getSelectedItemPosition()]);

        // Fresh arrays on every call, sized to the current colourant count, with dispensed and
        // pending amounts starting at zero.
        dispenseData.TotalToDispense = new double[dispenseData.ColourantCount];
        dispenseData.QtyToDispense = new double[dispenseData.ColourantCount];
        dispenseData.QtyDispensed = new double[dispenseData.ColourantCount];

        // Every slot is reset so that canisters from an earlier size do not keep their pulses.
        pulseArray = new int[16];
        for (int i = 0; i < pulseArray.length; i++) {
            pulseArray[i] = 0;
        }

        for (int i = 0; i < dispenseData.ColourantCount; i++) {
            Cursor calibrationFactor;
            double qty;
            int numCans = txtCanInfo.length;
            // Scales the formulation to the can: canQty 3, formulation 900 and CanSize 1000 give
            // 3.333, which is shown as "3.33".
            qty = (canQty[i] / formulation) * dispenseData.CanSize;


            String qntUnit1 = df.format(qty) + Common.UNIT;
            // Each call appends to the shared quantity list again; only onBackPressed clears it.
            Common.canQuantityArray.add(Double.parseDouble((df.format(qty))));
            // A failure while setting the label is swallowed so the remaining colourants are still
            // calculated.
            try {
                txtCanInfo[i].setText("Qty: " + qntUnit1);
            } catch (Exception ex) {
            }
            dispenseData.TotalToDispense[i] = qty;
            dispenseData.QtyDispensed[i] = 0;
            dispenseData.QtyToDispense[i] = 0;


            //Calculate and assign pulse to canister colors
            calibrationFactor = dbHelper.GetCalibrationFactor(qty, dispenseData.ColourantCode[i]);
            if (calibrationFactor.getCount() > 0) {
                calibrationFactor.moveToFirst();
                double factor = calibrationFactor.getDouble(0);
                if (product_Type == Common.ProductTypeSolvent)
                    pulseArray[dispenseData.ColourantCylinderID[i] - 1] =  (int)(qty * factor);
                else
                    pulseArray[dispenseData.ColourantCylinderID[i] - 17] =  (int)(qty * factor);
            } else {
                // A colourant without a factor gets no pulses and is added to the blocking list.
                noCalibrationList = noCalibrationList + dispenseData.ColourantCode[i] + ",";
            }
            calibrationFactor.close();
        }
        // The trailing comma is trimmed and the list wrapped in a message, so "A,B," becomes a
        // message naming "A,B". Any non-empty value stops the Dispense button.
        if(noCalibrationList.endsWith(",")){
            noCalibrationList = noCalibrationList.substring(0,noCalibrationList.length()-1);
            noCalibrationList = "No calibration factor found for the following Colorants - \n\n"+noCalibrationList+"\n\nDispensing cannot be carried out!";
        }else{
            //To check if all pulses are 0, if true then either there is no contents in the txtCanInfo or ColourantCount
            //This would happen if the input data is wrong for the colourant selected
            boolean allZero = true;
            for (int i = 0; i < pulseArray.length; i++) {
                if(pulseArray[i] > 0)
                    allZero=false;
            }
            if(allZero)
                noCalibrationList = "Nothing to dispense. Check if calibration has been done for all colorants!";
        }
    }

    //Recalculates the Colourant Qtys based on user set custom can size
    private void calculateCustomColourantQty(int canSize,int formulation){
        // Same steps as calculateColourantQty, but the size is the typed value in ml. CanSizeID
        // and CanUnitID are 0 because no catalogued size applies.
        this.noCalibrationList = "";
        // Formats with the default locale; the text here is only displayed, never parsed back.
        DecimalFormat df = new DecimalFormat("##.##");
        canSizeParam = String.valueOf(canSize) + Common.UNIT;
        int numCans = txtCanInfo.length;
        double qty;
        dispenseData.CanSizeID = 0;
        dispenseData.CanUnitID = 0;
        dispenseData.CanSize = canSize;

        // Sized from txtCanInfo, which the populate method allocated with one entry per colourant.
        dispenseData.TotalToDispense = new double[txtCanInfo.length];

        for (int i = 0; i < txtCanInfo.length; i++) {

            Cursor calibrationFactor;
            // Example: canQty 3, formulation 900 and a 500 ml can give 1.667, displayed as "1.67".
            qty = (canQty[i] / formulation) * canSize;

            try {
                txtCanInfo[i].setText(df.format(qty) + Common.UNIT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dispenseData.TotalToDispense[i] = qty;
            dispenseData.QtyDispensed[i] = 0;
            dispenseData.QtyToDispense[i] = 0;

            //Calculate and assign pulse to canister colors
            calibrationFactor = dbHelper.GetCalibrationFactor(qty, dispenseData.ColourantCode[i]);
            if (calibrationFactor.getCount() > 0) {
                calibrationFactor.moveToFirst();
                double factor = calibrationFactor.getDouble(0);
                if (product_Type == Common.ProductTypeSolvent)
                    pulseArray[dispenseData.ColourantCylinderID[i] - 1] =  (int)(qty * factor);
                else
                    pulseArray[dispenseData.ColourantCylinderID[i] - 17] =  (int)(qty * factor);
            }else{
                noCalibrationList = noCalibrationList + dispenseData.ColourantCode[i] + ",";
            }
            calibrationFactor.close();
        }
        // Same message building and all-zero check as the catalogued-size calculation.
        if(noCalibrationList.endsWith(",")){
            noCalibrationList = noCalibrationList.substring(0,noCalibrationList.length()-1);
            noCalibrationList = "No calibration factor found for the following Colorants - \n\n"+noCalibrationList+"\n\nDispensing cannot be carried out!";
        }else{
            //To check if all pulses are 0, if true then either there is no contents in the txtCanInfo or ColourantCount
            //This would happen if the input data is wrong for the colourant selected
            boolean allZero = true;
            for (int i = 0; i < pulseArray.length; i++) {
                if(pulseArray[i] > 0)
                    allZero=false;
            }
            if(allZero)
                noCalibrationList = "Nothing to dispense. Check if calibration has been done for all colorants!";
        }
    }


    /**
     * Base price for the selected base and can-size ID is the stored price plus a percentage
     * markup: 200 with a 10 markup gives 220. It returns 0 when no row matches. MRP is updated
     * from column 2 only when a row is found.
     */
    private double CalculateBasePrice(){

        int		Finalprodid = 0 ;
        double 	BPrice = 0,Markup = 0 ,basepirce=0 ;
        String  productName	=	dispenseData.Product;
        Cursor	C	    	=	dbHelper.GetUniqueProductId(productName,PreferenceCommon.getInstance().getProduct_type());
        if(C.getCount()>0) {
            C.moveToFirst();
            Finalprodid = C.getInt(0);
        }
        C.close();
        Cursor canCursor = null;
        // The product ID is added to the lookup only when prices are set per product.
        if(Common.SETUP_DETAILS.getPriceonProduct() == 1) {
            canCursor = dbHelper.GetBasePrice(dispenseData.BaseID, dispenseData.CanSizeID,Finalprodid);
        }else {
            canCursor = dbHelper.GetBasePrice(dispenseData.BaseID, dispenseData.CanSizeID);
        }
        if(canCursor.getCount() <= 0){
            basepirce = 0;
        }else{
            canCursor.moveToFirst();
            BPrice = canCursor.getDouble(0);
            Markup = canCursor.getDouble(1);
            MRP = canCursor.getInt(2);

            basepirce = BPrice + Markup * BPrice / 100;
            System.out.println("basePrice : "+basepirce);
        }
        canCursor.close();
        return basepirce;
    }

    /**
     * Each colourant costs its stored price times (1 + markup/100), divided by 1000, times its
     * dispense quantity. For example, price 800 with markup 25 gives 1000, which is 1 per unit,
     * and 12 units cost 12. A missing price row shows a toast and that colourant adds nothing.
     */
    private double CalculateColourantPrice(){
        double totalcolourantPrice = 0;
        Cursor colorantPriceCursor=null;
        for (int i = 0; i <dispenseData.ColourantCount; i++) {
            // The previous iteration's cursor is closed before a new one is opened, so at most one
            // stays open.
            if (colorantPriceCursor != null)
                colorantPriceCursor.close();
            colorantPriceCursor = dbHelper.GetColourantPrice(dispenseData.ColourantID[i]);
            if(colorantPriceCursor.getCount()==0){
                String msg = "Price of some colorants is not present. Price cannot be calculated.";
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else {
                colorantPriceCursor.moveToFirst();
                double colourantMRP = colorantPriceCursor.getDouble(0);
                double colourantMarkup = colorantPriceCursor.getDouble(1);

                // The MRP setting is read only when a price row exists. It leaves useMRP set for
                // ViewPrice, and a value of 1 drops the colourant markup.
                Cursor C= dbHelper.GetUseMRP();
                C.moveToFirst();
                useMRP= C.getInt(0);
                C.close();
                if (useMRP == 1)
                    colourantMarkup = 0.00;
                totalcolourantPrice += (colourantMRP * (1 + colourantMarkup / 100) / 1000) * dispenseData.TotalToDispense[i];
            }
        }
        System.out.println("TotalcolourantPrice"+totalcolourantPrice);
        if (colorantPriceCursor != null)
            colorantPriceCursor.close();

        // With canister unit ID 1 the total is returned as is; otherwise it is multiplied by the
        // quantity per shot.
        if (Common.SETUP_DETAILS.getCanisterUnitID() == 1)
            return totalcolourantPrice;
        else
            return (totalcolourantPrice * Common.SETUP_DETAILS.getQuantityPerShot());
    }
    /**
     * Shows the price for all selected cans. With useMRP 0, GST is charged on base plus colourant:
     * BP 220, CP 12 and GST "18" give 232 + 41.76 = 273.76 per can, so 2 cans show 548. With
     * useMRP 1, GST is charged on the base only, the colourant is added untaxed, and a taxed base
     * above MRP is lowered back to MRP net of GST.
     */
    public void ViewPrice(){
        // The can-size ID is refreshed from the spinner before either price lookup uses it.
        dispenseData.CanSizeID = arrCanSizeID[spnrCanSize.getSelectedItemPosition()];
        // Calling the price methods here also sets useMRP and MRP, which the branches below depend
        // on.
        double price = CalculateBasePrice() + CalculateColourantPrice();
        double GSTAmmount;
        double Pr =0;
        double BP=CalculateBasePrice();
        double CP=CalculateColourantPrice();
        String GSTrate = "0";

        // The GST rate is stored as text in the first row and parsed as a float wherever it is
        // used.
        Cursor	ccursor = dbHelper.GetGST();
        ccursor.moveToFirst();
        GSTrate  =	ccursor.getString(0);
        ccursor.close();
        if (useMRP == 1) {
            Pr = 1*(BP);
            GSTAmmount = Float.parseFloat(String.valueOf(Float.parseFloat(GSTrate)*BP/100));
            price = Pr  + GSTAmmount + CP;

        } else if (useMRP == 0) {
            Pr = 1*(price);
            GSTAmmount = Float.parseFloat(String.valueOf(Float.parseFloat(GSTrate)*price/100));
            price = Pr  + GSTAmmount ;
        } else {
            // Any useMRP value other than 0 or 1 shows a price of 0.
            price = 0;
        }

        // Tax on the pre-tax amount chosen above, used to test against MRP.
        float taxamt = Float.parseFloat(String.valueOf(Float.parseFloat(GSTrate)*Pr/100));

        if (useMRP == 1) {
            if ((Pr+taxamt) > MRP) {
                // Reverses GST out of MRP and floors it: MRP 250 and GST 18 give floor(2500000 /
                // 11800) = 211. Then 211 plus 37.98 tax plus the colourant price becomes the price
                // per can.
                totalBaseprice = Math.floor((MRP * 100 * 100) / ((100.00f + Float.parseFloat(GSTrate)) * 100));
                taxamt = Float.parseFloat(String.valueOf(Float.parseFloat(GSTrate) * totalBaseprice / 100));
                price = 1 * (totalBaseprice) + Float.parseFloat(String.valueOf(Float.parseFloat(GSTrate) * totalBaseprice / 100)) + CP ;
            }
        }
        // The currency text from the first row is shown in front of the amount.
        Cursor	c = dbHelper.GetCurrency();
        c.moveToFirst();
        String currency = c.getString(0)+" ";
        c.close();
        double pricePerShade = price;
        // The per-can price is multiplied by the chosen can count, and the total is rounded for
        // display.
        price = pricePerShade * Integer.parseInt(dispenseCanNoSpnr.getSelectedItem().toString());
        Log.e("price",String.valueOf(price));
        // A zero base price is flagged so that a price covering only colourant is not mistaken for
        // a complete one.
        if (BP == 0) {

            txtPrice.setText(currency + String.valueOf(Math.round(price)) + " [Base Price= 0]");

        } else {
            txtPrice.setText(currency + String.valueOf(Math.round(price)));
        }
    }

    @Override
    public void onBackPressed() {
        // The shared lists grow on every populate and calculation, so they are emptied before this
        // screen closes.
        Common.canNoArray.clear();
        Common.canQuantityArray.clear();
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the toolbar's back arrow, closes the screen.
        finish();
        return true;
    }
}
