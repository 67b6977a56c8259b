/*
 * Lets the user find a shade and hand it to DispenseColourantActivity. onCreate shows only the
 * layout for the requested mode and fills spinners and suggestion lists from DatabaseHelper
 * cursors and Common arrays. In product mode, picking a shade card narrows the product spinner,
 * and picking a product narrows the shade code suggestions. search() runs the mode's query and
 * turns each row into one display string plus, in step, one id array in resultIds. A list tap
 * indexes resultIds by position, and openShade passes those ids on as extras.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shade search. The "ShadeSearch" extra picks the mode: 1 by product and shade card, 2 by shade
 * code, 3 custom shades, 4 dispense history between two dates. A chosen row opens
 * DispenseColourantActivity with its search type and id.
 */
public class ShadeSearchActivity extends AppCompatActivity {

    /**
     * First entry of every spinner built by withPlaceholder. selected() also returns it for a
     * spinner with no item, so comparing with it covers both "nothing chosen" and "empty list".
     * search() passes spinner text to the queries unchanged, this entry included.
     */
    static final String SELECT_OPTION = "  -- Select option --  ";

    private DatabaseHelper dbHelper;
    private int mode;
    private Spinner spnrShadeCard, spnrProduct, spnrCustomShade, spnrCustomShadeCode;
    private AutoCompleteTextView edtShade, edtShadeCode;
    private EditText edtSearch, edtCustomerName, edtMobile;
    private DatePicker dpFrom, dpTo;
    private ListView listShades;

    /** Per result row: the search type and ids handed on to DispenseColourantActivity. */
    private final List<int[]> resultIds = new ArrayList<>();

    /**
     * Wraps the context with ViewPump so the interceptor set up in SpectrumApplication, which sets
     * the default font, applies to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shade_search);
        dbHelper = DatabaseHelper.getInstance(this);
        // A missing extra means product mode.
        mode = getIntent().getIntExtra("ShadeSearch", 1);
        String[] titles = {"Search by Product", "Search by Shade Code", "Custom Shade Search", "History Search"};
        // Clamps only the title index: an extra of 0 shows the first title and 7 shows the fourth.
        // mode itself keeps the raw value, so the branches below still see it unclamped.
        Common.setTitleBar(this, titles[Math.max(1, Math.min(4, mode)) - 1]);

        spnrShadeCard = (Spinner) findViewById(R.id.spnrShadeCard);
        spnrProduct = (Spinner) findViewById(R.id.spnrProduct);
        spnrCustomShade = (Spinner) findViewById(R.id.spnrCustomShade);
        spnrCustomShadeCode = (Spinner) findViewById(R.id.spnrCustomShadeCode);
        edtShade = (AutoCompleteTextView) findViewById(R.id.edtShade);
        edtShadeCode = (AutoCompleteTextView) findViewById(R.id.edtShadeCode);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtCustomerName = (EditText) findViewById(R.id.edtCustomerName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        dpFrom = (DatePicker) findViewById(R.id.dpFrom);
        dpTo = (DatePicker) findViewById(R.id.dpTo);
        listShades = (ListView) findViewById(R.id.listShades);

        // Each block is shown for one mode. The shade code field serves both standard modes, and
        // the free-text field is hidden only for custom shades.
        findViewById(R.id.layoutStandard).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        edtShadeCode.setVisibility(mode <= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutCustom).setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutHistory).setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        edtSearch.setVisibility(mode == 3 ? View.GONE : View.VISIBLE);

        if (mode == 1) {
            // withPlaceholder reads the named column and closes the cursor, so the spinner holds
            // plain strings.
            setItems(spnrShadeCard, withPlaceholder(dbHelper.GetShadeCard(), "SubProduct"));
            setItems(spnrProduct, withPlaceholder(dbHelper.GetProducts(), "Product"));
            // orEmpty turns an unset Common array into an empty list rather than passing null to
            // the adapter.
            edtShade.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orEmpty(Common.arrayStandardShadeName)));
            spnrShadeCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds the product spinner for the chosen shade card.
                    showProductsOfShadeCard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spnrProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Narrows the shade code suggestions to the chosen card and product.
                    showShadeCodesOfProduct();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Full list of standard shade codes. In product mode, showShadeCodesOfProduct may replace
        // it later.
        if (mode <= 2) {
            edtShadeCode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orEmpty(Common.arrayStandardShadeCode)));
        }
        if (mode == 3) {
            // No placeholder here, so selected() returns the first name or code until the user
            // picks another.
            setItems(spnrCustomShade, orEmpty(Common.arrayCustomShadename));
            setItems(spnrCustomShadeCode, orEmpty(Common.arrayCustomShadeCode));
        }

        ((Button) findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        listShades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into resultIds because search() adds one display row
                // and one id array per cursor row, in the same order.
                openShade(resultIds.get(position));
            }
        });
    }

    /**
     * With the placeholder chosen, every product is listed again. Otherwise the card name is
     * turned into its subproduct id (first column of the first row, 0 when none), and only that
     * id's products are listed.
     */
    private void showProductsOfShadeCard() {
        String shadeCard = selected(spnrShadeCard);
        if (shadeCard.equals(SELECT_OPTION)) {
            setItems(spnrProduct, withPlaceholder(dbHelper.GetProducts(), "Product"));
            return;
        }
        setItems(spnrProduct, withPlaceholder(dbHelper.GetProductIds(firstInt(dbHelper.GetSubproductId(shadeCard))), "Product"));
    }

    private void showShadeCodesOfProduct() {
        String shadeCard = selected(spnrShadeCard);
        String product = selected(spnrProduct);
        // Starts from the full code list. It is narrowed only when both a card and a product are
        // chosen, so resetting either one brings back every code.
        String[] codes = orEmpty(Common.arrayStandardShadeCode);
        if (!shadeCard.equals(SELECT_OPTION) && !product.equals(SELECT_OPTION)) {
            // Both names go through firstInt, so an unknown name becomes id 0 instead of failing.
            Cursor cursor = dbHelper.GetShadecodes(firstInt(dbHelper.GetSubproductId(shadeCard)), firstInt(dbHelper.GetProductId(product)));
            codes = columnValues(cursor, "ShadeCode");
        }
        edtShadeCode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes));
    }

    /**
     * Builds the result list for the current mode and replaces both the list adapter and resultIds
     * with it.
     */
    private void search() {
        String text = edtSearch.getText().toString().trim();
        String shadeCode = edtShadeCode.getText().toString().trim();
        Cursor cursor;
        if (mode == 1) {
            String shade = edtShade.getText().toString().trim();
            // Product mode with empty free text uses the plain filter query. Any text switches to
            // the text search with the same four filters.
            cursor = text.equals("")
                    ? dbHelper.GetStandardShadeSearch(selected(spnrShadeCard), selected(spnrProduct), shade, shadeCode)
                    : dbHelper.GetSearchFromStandardSearch(text, selected(spnrShadeCard), selected(spnrProduct), shade, shadeCode);
        } else if (mode == 2) {
            // A shade code is required in code mode. Returning here leaves the last results and
            // resultIds as they were.
            if (shadeCode.equals("")) {
                Toast.makeText(this, "Enter a shade code", Toast.LENGTH_LONG).show();
                return;
            }
            cursor = text.equals("") ? dbHelper.GetListbyShadeCode(shadeCode) : dbHelper.GetSearchbyShadeCode(text, shadeCode);
        } else if (mode == 3) {
            cursor = dbHelper.getCustomSearch(edtCustomerName.getText().toString().trim(), edtMobile.getText().toString().trim(),
                    selected(spnrCustomShade), selected(spnrCustomShadeCode));
        } else {
            // The two pickers give the start and end of the date range, and the free text goes
            // along as a third filter.
            cursor = dbHelper.GetHistoryShadeSearch(Common.dateFromDatePicker(dpFrom), Common.dateEndDatePicker(dpTo), text);
        }

        List<String> rows = new ArrayList<>();
        // Cleared before filling so its positions line up with the new rows.
        resultIds.clear();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Standard and custom rows are read by position, so those queries must return columns
            // in the orders noted below. History rows are read by column name.
            if (mode <= 2) {
                // ShadeID, Base, BaseCode, Product, SubProduct, Shade, ShadeCode, Remarks
                rows.add(cursor.getString(5) + " (" + cursor.getString(6) + ")\n" + cursor.getString(3) + " / "
                        + cursor.getString(4) + " - " + cursor.getString(1) + " " + cursor.getString(2));
                // Two entries: the search type and ShadeID.
                resultIds.add(new int[]{Common.SHADE_SEARCH_STANDARD, cursor.getInt(0)});
            } else if (mode == 3) {
                // Base, BaseCode, CustomShade, CustomShadeCode, Product, SubProduct, CustomerName, Phone, Key1, Key2, CustomShadeID
                rows.add(cursor.getString(2) + " (" + cursor.getString(3) + ")\n" + cursor.getString(6) + " "
                        + cursor.getString(7) + " - " + cursor.getString(4) + " / " + cursor.getString(5));
                // CustomShadeID is the eleventh column, index 10.
                resultIds.add(new int[]{Common.SHADE_SEARCH_CUSTOM, cursor.getInt(10)});
            } else {
                rows.add(cursor.getString(cursor.getColumnIndex("HistoryDate")) + "\n"
                        + cursor.getString(cursor.getColumnIndex("Shade")) + " (" + cursor.getString(cursor.getColumnIndex("ShadeCode")) + ") "
                        + cursor.getString(cursor.getColumnIndex("CustomerName")));
                // History entries carry four ints: the type, HistoryID, then the row's ShadeID and
                // CustomShadeID. openShade sends the last two as additional extras.
                resultIds.add(new int[]{Common.SHADE_SEARCH_HISTORY, cursor.getInt(cursor.getColumnIndex("HistoryID")),
                        cursor.getInt(cursor.getColumnIndex("ShadeID")), cursor.getInt(cursor.getColumnIndex("CustomShadeID"))});
            }
        }
        // Closing here is possible because the adapter gets copied strings, not the cursor.
        cursor.close();
        listShades.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The list is replaced even when empty, so old results disappear before the toast shows.
        if (rows.isEmpty()) {
            Toast.makeText(this, "No shades found", Toast.LENGTH_LONG).show();
        }
    }

    private void openShade(int[] ids) {
        Intent intent = new Intent(this, DispenseColourantActivity.class);
        intent.putExtra("searchType", ids[0]);
        intent.putExtra("id", ids[1]);
        // Only history arrays have indexes 2 and 3. Standard and custom arrays have two entries,
        // so these reads must stay inside this check.
        if (ids[0] == Common.SHADE_SEARCH_HISTORY) {
            intent.putExtra("HistoryShadeID", ids[2]);
            intent.putExtra("historyCustomShadeID", ids[3]);
        }
        startActivity(intent);
    }

    /**
     * The spinner's closed view uses the app's spinner layout, and its open list uses the platform
     * dropdown row.
     */
    private void setItems(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private static String selected(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        // getSelectedItem gives null when the adapter is empty.
        return item == null ? SELECT_OPTION : item.toString();
    }

    private static String[] orEmpty(String[] items) {
        return items == null ? new String[0] : items;
    }

    /** The cursor's values of one column, after the placeholder entry; the cursor is closed. */
    private static String[] withPlaceholder(Cursor cursor, String column) {
        // Example: a cursor with three product names gives a four-entry array, with the
        // placeholder at index 0 and the names at 1 to 3. An empty cursor gives just the
        // placeholder.
        String[] values = columnValues(cursor, column);
        String[] items = new String[values.length + 1];
        items[0] = SELECT_OPTION;
        System.arraycopy(values, 0, items, 1, values.length);
        return items;
    }

    private static String[] columnValues(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        // The column index is looked up once, before the loop. The loop starts with moveToFirst,
        // so an empty cursor gives an empty array.
        int index = cursor.getColumnIndex(column);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        // Closes the caller's cursor, so it cannot be read again after this call.
        cursor.close();
        return values.toArray(new String[0]);
    }

    private static int firstInt(Cursor cursor) {
        // 0 stands for "no row". The cursor is closed either way.
        int value = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return value;
    }

    /**
     * Any menu item, the up arrow included, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
