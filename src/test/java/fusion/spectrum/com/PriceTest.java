/*
 * Robolectric tests for the price screens: one opens PriceActivity with base, colourant and MRP
 * figures in its intent and reads the formatted price lines, the other types into
 * DefinePriceActivity and checks what its save buttons wrote to the database. Both use the shared
 * Common.SETUP_DETAILS and the database from AppTest, so each setup change is saved before the
 * screen that should see it is built.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import fusion.spectrum.com.model.Setup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PriceTest extends AppTest {

    /**
     * Each figure is put in the intent under its own extra key; setup() takes the activity through
     * create, start and resume, so the price lines are already filled when it returns.
     */
    private Activity priceScreen(double base, double colourant, int mrp) {
        Intent intent = new Intent(context(), PriceActivity.class)
                .putExtra("totalBaseprice", base).putExtra("totalColorantPrice", colourant).putExtra("MRP", mrp);
        return Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void priceLinesTaxBaseAndColourantOrCapTheBaseAtTheMrp() {
        Common.getSetup(context());
        Common.SETUP_DETAILS.setCurrency("INR");
        // MRP use is off for the first screen, and the VAT rate of 18 is stored separately through
        // UpdateSetUpFromVat.
        Common.SETUP_DETAILS.setUseMRP(0);
        db().SaveSetUp(Common.SETUP_DETAILS);
        Setup vat = new Setup();
        vat.setVat(18);
        db().UpdateSetUpFromVat(vat);

        // Without the MRP cap, VAT falls on base plus colourant: (400 + 100) × 0.18 = 90, giving a
        // total of 500 + 90 = 590.
        Activity plain = priceScreen(400, 100, 0);
        assertEquals("Shade price: INR 500.00", text(plain, R.id.txtShadePrice));
        assertEquals("VAT amount: INR 90.00", text(plain, R.id.txtVatAmount));
        assertEquals("Total: INR 590.00", text(plain, R.id.txtTotal));

        Common.SETUP_DETAILS.setUseMRP(1);
        db().SaveSetUp(Common.SETUP_DETAILS);
        // 1000 with 18 % passes the MRP of 1100: the base comes down to floor(1100 / 1.18) = 932.
        Activity capped = priceScreen(1000, 50, 1100);
        // The discount is 1000 − 932 = 68; VAT here falls on the capped base only, 932 × 0.18 =
        // 167.76, and the total is 932 + 167.76 + 50 = 1149.76, so the colourant is added untaxed.
        assertEquals("Discount: INR 68.00", text(capped, R.id.txtDiscount));
        assertEquals("VAT amount: INR 167.76", text(capped, R.id.txtVatAmount));
        assertEquals("Total: INR 1149.76", text(capped, R.id.txtTotal));
    }

    @Test
    public void basePriceIsAddedThenUpdatedAndColourantPriceSaved() throws Exception {
        seedShadeData();
        db().InsertPriceColourant(1, 2000f, 5f, 0, 10000, 0);
        Activity define = Robolectric.buildActivity(DefinePriceActivity.class).setup().get();
        ((EditText) define.findViewById(R.id.edtBasePrice)).setText("400");
        ((EditText) define.findViewById(R.id.edtBaseMarkup)).setText("10");
        ((EditText) define.findViewById(R.id.edtMrp)).setText("500");
        // The first click inserts the base price row for the seeded shade; the second, with only
        // the price changed to 450, must update that row rather than add another.
        define.findViewById(R.id.btnSaveBase).performClick();
        ((EditText) define.findViewById(R.id.edtBasePrice)).setText("450");
        define.findViewById(R.id.btnSaveBase).performClick();

        // Exactly one row for (1, 1) shows the second save updated; markup 10 and MRP 500 survive
        // because the fields still held them at the second click.
        Cursor base = db().CheckBasePriceExists(1, 1);
        assertEquals(1, base.getCount());
        base.moveToFirst();
        assertEquals(450, base.getDouble(base.getColumnIndex("Price")), 0);
        assertEquals(10, base.getDouble(base.getColumnIndex("MarkUp")), 0);
        assertEquals(500, base.getInt(base.getColumnIndex("MRP")));
        assertEquals(10001, base.getInt(base.getColumnIndex("PriceItemID")));
        base.close();

        // The colourant field shows the 2000 seeded through InsertPriceColourant before it is
        // changed to 2100 and saved.
        assertEquals("2000", text(define, R.id.edtColourantPrice));
        ((EditText) define.findViewById(R.id.edtColourantPrice)).setText("2100");
        define.findViewById(R.id.btnSaveColourant).performClick();
        Cursor colourant = db().GetColourantPrice(1);
        colourant.moveToFirst();
        assertEquals(2100, colourant.getDouble(0), 0);
        colourant.close();
    }
}
