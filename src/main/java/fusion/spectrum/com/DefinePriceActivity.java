/*
 * Fills three spinners from DatabaseHelper queries and keeps parallel lists, so a spinner position
 * maps to a base ID and code, a can size ID, or a colourant's price row. Choosing a base or can
 * size calls showBasePrice, which finds the matching price row. Choosing a colourant reloads its
 * price and mark-up. Each save button builds a Pricemodel from the fields, hands it to a
 * DatabaseHelper insert or update, and toasts the boolean result. Blank fields count as 0.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fusion.spectrum.com.model.Pricemodel;
import fusion.spectrum.com.model.Setup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Price definition of the current product type: a base's price, mark-up and MRP per can size, a
 * colourant's price and mark-up, one mark-up for all bases and/or colourants, and the VAT rate.
 */
public class DefinePriceActivity extends AppCompatActivity {

    private DatabaseHelper dbHelper;
    private Spinner spnrBase, spnrCanSize, spnrColourant;
    private EditText edtBasePrice, edtBaseMarkup, edtMrp, edtColourantPrice, edtColourantMarkup, edtMarkup, edtVat;

    /**
     * These are indexed by spnrBase position: baseIDs goes into a Pricemodel on save, while
     * baseCodes is the key GetDefinePriceBase is queried by.
     */
    private final List<Integer> baseIDs = new ArrayList<>();
    private final List<String> baseCodes = new ArrayList<>();
    /**
     * Indexed by spnrCanSize position; the spinner shows the cursor's column 0 while column 1
     * supplies the ID stored here.
     */
    private final List<Integer> canSizeIDs = new ArrayList<>();
    /** sp_price row of each colourant in spnrColourant. */
    private final List<Integer> colourantPriceIDs = new ArrayList<>();
    /** sp_price row of the base and can size shown, 0 when it has none yet. */
    private int basePriceRowID;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_price);
        Common.setTitleBar(this, "Define Price");
        dbHelper = DatabaseHelper.getInstance(this);

        spnrBase = (Spinner) findViewById(R.id.spnrBase);
        spnrCanSize = (Spinner) findViewById(R.id.spnrCanSize);
        spnrColourant = (Spinner) findViewById(R.id.spnrColourant);
        edtBasePrice = (EditText) findViewById(R.id.edtBasePrice);
        edtBaseMarkup = (EditText) findViewById(R.id.edtBaseMarkup);
        edtMrp = (EditText) findViewById(R.id.edtMrp);
        edtColourantPrice = (EditText) findViewById(R.id.edtColourantPrice);
        edtColourantMarkup = (EditText) findViewById(R.id.edtColourantMarkup);
        edtMarkup = (EditText) findViewById(R.id.edtMarkup);
        edtVat = (EditText) findViewById(R.id.edtVat);

        // Each row adds to all three lists at once, so they stay the same length and in the same
        // order as the spinner items. Each label is the name followed by the code in brackets.
        List<String> bases = new ArrayList<>();
        Cursor cursor = dbHelper.GetBaseProduct();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            baseIDs.add(cursor.getInt(0));
            bases.add(cursor.getString(1) + " (" + cursor.getString(2) + ")");
            baseCodes.add(cursor.getString(2));
        }
        cursor.close();
        setItems(spnrBase, bases);

        List<String> canSizes = new ArrayList<>();
        cursor = dbHelper.GetVolume();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            canSizes.add(cursor.getString(0));
            canSizeIDs.add(cursor.getInt(1));
        }
        cursor.close();
        setItems(spnrCanSize, canSizes);

        List<String> colourants = new ArrayList<>();
        cursor = dbHelper.GetDefinePriceColorant();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Only colourants returned by GetDefinePriceColorant are listed, so every spinner item
            // has a price row that saveColourantPrice can update by _id.
            colourantPriceIDs.add(cursor.getInt(cursor.getColumnIndex("_id")));
            colourants.add(cursor.getString(cursor.getColumnIndex("ColourantCode")));
        }
        cursor.close();
        setItems(spnrColourant, colourants);

        // The VAT field starts from column 0 of the first row that GetGST returns.
        cursor = dbHelper.GetGST();
        cursor.moveToFirst();
        edtVat.setText(cursor.getString(0));
        cursor.close();

        // One listener serves both the base and the can size spinner, because the price shown
        // depends on the pair.
        AdapterView.OnItemSelectedListener showBasePrice = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showBasePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // The listeners are attached only after all adapters are set, and the first selection each
        // spinner reports fills the fields.
        spnrBase.setOnItemSelectedListener(showBasePrice);
        spnrCanSize.setOnItemSelectedListener(showBasePrice);
        spnrColourant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showColourantPrice(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btnSaveBase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBasePrice();
            }
        });
        findViewById(R.id.btnSaveColourant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColourantPrice();
            }
        });
        findViewById(R.id.btnSaveMarkup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMarkup();
            }
        });
        findViewById(R.id.btnSaveVat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setup setup = new Setup();
                setup.setVat(number(edtVat));
                message(dbHelper.UpdateSetUpFromVat(setup));
            }
        });
    }

    /**
     * Clears the fields and basePriceRowID first, so a pair with no price row shows empty fields
     * instead of the previous pair's values. It then scans the selected base code's rows and stops
     * at the first whose CanSizeID equals the chosen size's ID.
     */
    private void showBasePrice() {
        basePriceRowID = 0;
        edtBasePrice.setText("");
        edtBaseMarkup.setText("");
        edtMrp.setText("");
        // A position of -1 means the spinner has no items, so there is nothing to look up.
        if (spnrBase.getSelectedItemPosition() < 0 || spnrCanSize.getSelectedItemPosition() < 0) {
            return;
        }
        int canSizeID = canSizeIDs.get(spnrCanSize.getSelectedItemPosition());
        Cursor cursor = dbHelper.GetDefinePriceBase(baseCodes.get(spnrBase.getSelectedItemPosition()));
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("CanSizeID")) == canSizeID) {
                basePriceRowID = cursor.getInt(cursor.getColumnIndex("_id"));
                edtBasePrice.setText(cursor.getString(cursor.getColumnIndex("Price")));
                edtBaseMarkup.setText(cursor.getString(cursor.getColumnIndex("MarkUp")));
                edtMrp.setText(cursor.getString(cursor.getColumnIndex("MRP")));
                break;
            }
        }
        cursor.close();
    }

    /**
     * Re-queries every colourant price row and copies Price and MarkUp from the one whose _id
     * matches this spinner position. If none matches, the fields keep their previous text.
     */
    private void showColourantPrice(int position) {
        Cursor cursor = dbHelper.GetDefinePriceColorant();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("_id")) == colourantPriceIDs.get(position)) {
                edtColourantPrice.setText(cursor.getString(cursor.getColumnIndex("Price")));
                edtColourantMarkup.setText(cursor.getString(cursor.getColumnIndex("MarkUp")));
            }
        }
        cursor.close();
    }

    /**
     * When CheckBasePriceExists finds a row for the base and can size pair, that row is updated,
     * keeping its _id and PriceProductID. Otherwise a new row is inserted.
     */
    private void saveBasePrice() {
        if (spnrBase.getSelectedItemPosition() < 0 || spnrCanSize.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Select a base and a can size", Toast.LENGTH_LONG).show();
            return;
        }
        Pricemodel price = new Pricemodel();
        price.setBaseID(baseIDs.get(spnrBase.getSelectedItemPosition()));
        price.setCanSizeID(canSizeIDs.get(spnrCanSize.getSelectedItemPosition()));
        price.setPrice(number(edtBasePrice));
        price.setMarkUp(number(edtBaseMarkup));
        // MRP is stored as an int, so the float is truncated toward zero: 249.99 becomes 249.
        price.setMrp((int) number(edtMrp));

        Cursor existing = dbHelper.CheckBasePriceExists(price.getBaseID(), price.getCanSizeID());
        if (existing.moveToFirst()) {
            price.set_id(existing.getInt(existing.getColumnIndex("_id")));
            price.setPriceProductID(existing.getInt(existing.getColumnIndex("PriceProductID")));
            existing.close();
            message(dbHelper.UpdateBaseEdit(price));
            return;
        }
        existing.close();
        // New price items are numbered from 10000 on, like the downloaded ones.
        Cursor maxID = dbHelper.GetMaxPriceItemID();
        // With a row present, the next ID is that value plus one, so 10042 gives 10043; the 10000
        // start is taken only when the cursor has no row.
        price.setPriceItemID(maxID.moveToFirst() ? maxID.getInt(0) + 1 : 10000);
        maxID.close();
        // Every inserted base row gets currency ID 1.
        price.setCurrencyID(1);
        message(dbHelper.SaveNewEntryBase(price));
        // Only the insert path refreshes, so basePriceRowID and the fields pick up the new row.
        // The update path returns earlier because its fields already show what was saved.
        showBasePrice();
    }

    private void saveColourantPrice() {
        if (spnrColourant.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "No colourant has a price row", Toast.LENGTH_LONG).show();
            return;
        }
        Pricemodel price = new Pricemodel();
        // Only _id, price and mark-up are set; UpdateColorantEdit receives nothing else about the
        // colourant.
        price.set_id(colourantPriceIDs.get(spnrColourant.getSelectedItemPosition()));
        price.setPrice(number(edtColourantPrice));
        price.setMarkUp(number(edtColourantMarkup));
        message(dbHelper.UpdateColorantEdit(price));
    }

    private void saveMarkup() {
        Pricemodel price = new Pricemodel();
        price.setMarkUp(number(edtMarkup));
        // UpdateMarkup takes 1 for the bases, 2 for the colourants, anything else for both.
        int target = ((RadioButton) findViewById(R.id.rdoMarkupBase)).isChecked() ? 1
                : ((RadioButton) findViewById(R.id.rdoMarkupColourant)).isChecked() ? 2 : 3;
        message(dbHelper.UpdateMarkup(price, target));
        // Both displays are reloaded so they show the mark-up just written, and the colourant is
        // reloaded only when its spinner has a selection.
        showBasePrice();
        if (spnrColourant.getSelectedItemPosition() >= 0) {
            showColourantPrice(spnrColourant.getSelectedItemPosition());
        }
    }

    private void message(boolean saved) {
        Toast.makeText(this, saved ? "Saved" : "Error Saving", Toast.LENGTH_LONG).show();
    }

    /**
     * Blank or whitespace-only text gives 0, and "12.5" gives 12.5. Any other text that does not
     * parse throws NumberFormatException out to the click handler.
     */
    private static float number(EditText field) {
        String text = field.getText().toString().trim();
        return text.equals("") ? 0 : Float.parseFloat(text);
    }

    /**
     * The closed spinner uses R.layout.spinner and the open list uses the platform's dropdown item
     * layout.
     */
    private void setItems(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
