/*
 * Robolectric tests of the shade search screen in its four modes, chosen by the ShadeSearch extra:
 * 1 searches by product and shade card, 2 by shade code, 3 by a customer's custom shade, and 4 by
 * dispense history dates. seed() adds the shared shade data and keeps the id of shade IV01.
 * searchAndPick() runs a search, checks the row count and taps the first row, then returns the
 * dispense intent so each test can check its search type and ids.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import fusion.spectrum.com.model.Customshade;
import fusion.spectrum.com.model.History;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShadeSearchTest extends AppTest {

    private int shadeID;

    @Before
    public void seed() throws Exception {
        seedShadeData();
        Cursor cursor = db().GetListbyShadeCode("IV01");
        cursor.moveToFirst();
        // The first column of the first row found for IV01 is the shade id that picked rows are
        // expected to carry.
        shadeID = cursor.getInt(0);
        cursor.close();
    }

    private Activity open(int mode) {
        return Robolectric.buildActivity(ShadeSearchActivity.class,
                new Intent(context(), ShadeSearchActivity.class).putExtra("ShadeSearch", mode)).setup().get();
    }

    /** Searches, checks the number of rows found, and picks the first: the intent it starts. */
    private Intent searchAndPick(Activity search, int expectedRows) {
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = search.findViewById(R.id.listShades);
        // Idling the main looper lets anything the search queued on the main thread run before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedRows, list.getAdapter().getCount());
        // Tapping row 0 must start the dispense screen; any other started screen fails the test.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DispenseColourantActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void byProductAndShadeCardFindsTheStandardShade() {
        Activity search = open(1);
        ((Spinner) search.findViewById(R.id.spnrShadeCard)).setSelection(1);
        // The looper is idled so that the shade-card selection is handled before searching.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = searchAndPick(search, 1);
        assertEquals(Common.SHADE_SEARCH_STANDARD, next.getIntExtra("searchType", 0));
        assertEquals(shadeID, next.getIntExtra("id", 0));
    }

    @Test
    public void byShadeCodeFindsTheStandardShadeAndAnUnknownCodeNothing() {
        Activity search = open(2);
        EditText code = search.findViewById(R.id.edtShadeCode);
        code.setText("IV01");
        Intent next = searchAndPick(search, 1);
        assertEquals(Common.SHADE_SEARCH_STANDARD, next.getIntExtra("searchType", 0));
        assertEquals(shadeID, next.getIntExtra("id", 0));

        // An unknown code empties the list, and the count is read straight after the click without
        // idling.
        code.setText("XX99");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(0, ((ListView) search.findViewById(R.id.listShades)).getAdapter().getCount());
    }

    @Test
    public void customShadeSearchFindsTheCustomersShade() {
        Customshade shade = new Customshade();
        shade.setCustomShadeID(5);
        shade.setCustomShade("Sky");
        shade.setCustomShadeCode("SK1");
        shade.setCustomerName("Asha");
        shade.setCustomerPhoneNo("555");
        shade.setBaseID(1);
        shade.setProductType(1);
        shade.setInActive(false);
        shade.setIsHide(false);
        db().SaveCustomShade(shade);

        Activity search = open(3);
        ((EditText) search.findViewById(R.id.edtCustomerName)).setText("asha");
        // The name is typed as "asha" yet matches "Asha", so this search ignores case.
        Intent next = searchAndPick(search, 1);
        assertEquals(Common.SHADE_SEARCH_CUSTOM, next.getIntExtra("searchType", 0));
        assertEquals(5, next.getIntExtra("id", 0));
    }

    @Test
    public void historySearchFindsTodaysDispense() {
        History history = new History();
        history.setShadeID(shadeID);
        history.setBaseID(1);
        history.setShade("Ivory");
        history.setShadeCode("IV01");
        history.setCustomerName("Asha");
        history.setCommunicationGUID("g1");
        db().SaveDispenseHistory(history);
        Cursor cursor = db().GetHistoryCountToUpload();
        cursor.moveToFirst();
        // HistoryID is read from the first row of the upload cursor.
        int historyID = cursor.getInt(cursor.getColumnIndex("HistoryID"));
        cursor.close();

        Activity search = open(4);
        Calendar today = Calendar.getInstance();
        // Both date pickers are set to today so that the range covers the dispense saved above.
        for (int picker : new int[]{R.id.dpFrom, R.id.dpTo}) {
            ((DatePicker) search.findViewById(picker)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        Intent next = searchAndPick(search, 1);
        assertEquals(Common.SHADE_SEARCH_HISTORY, next.getIntExtra("searchType", 0));
        assertEquals(historyID, next.getIntExtra("id", 0));
        assertEquals(shadeID, next.getIntExtra("HistoryShadeID", -1));
        // A history row of a standard shade carries its shade id and a custom shade id of 0. The
        // default of -1 would show if either extra were missing.
        assertEquals(0, next.getIntExtra("historyCustomShadeID", -1));
    }
}
