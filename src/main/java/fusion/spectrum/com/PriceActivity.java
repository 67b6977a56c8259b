/*
 * Reads the three extras, then takes the GST rate, currency label and UseMRP flag from column 0 of
 * each query's first row. From these it computes the shade price, discount, subtotal, VAT amount
 * and total and writes each as a text line. show hides any line whose display flag in
 * PreferenceCommon is not 1.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Price breakdown of one can: the extras "totalBaseprice" and "totalColorantPrice" (before tax) and
 * "MRP". The lines shown are those that the display-price settings switch on. The arithmetic is
 * DispenseColourantActivity.ViewPrice's: with USEMRP the tax is on the base alone and a base whose
 * price with tax passes the MRP is brought down to it; otherwise the tax is on base plus colourant.
 */
public class PriceActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);
        Common.setTitleBar(this, "Price");

        // Missing extras default to 0.
        double basePrice = getIntent().getDoubleExtra("totalBaseprice", 0);
        double colourantPrice = getIntent().getDoubleExtra("totalColorantPrice", 0);
        int mrp = getIntent().getIntExtra("MRP", 0);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        float gstRate = Float.parseFloat(firstString(dbHelper.GetGST()));
        String currency = firstString(dbHelper.GetCurrency()) + " ";
        int useMRP = Integer.parseInt(firstString(dbHelper.GetUseMRP()));

        double shadePrice = basePrice + colourantPrice;
        double chargedBase = basePrice;
        double vatAmount;
        if (useMRP == 1) {
            vatAmount = gstRate * basePrice / 100;
            // The cap applies only when the base plus its tax passes the MRP. For example, a base
            // of 450 at 18% gives 531, which exceeds an MRP of 500.
            if (basePrice + vatAmount > mrp) {
                // This backs the tax out of the MRP. With an MRP of 500 and 18%, 5000000 / 11800
                // is about 423.73, floored to 423, and the VAT becomes 76.14, so 499.14 stays
                // within the MRP.
                chargedBase = Math.floor((mrp * 100 * 100) / ((100.00f + gstRate) * 100));
                vatAmount = gstRate * chargedBase / 100;
            }
        } else {
            vatAmount = gstRate * shadePrice / 100;
        }
        // The discount is what the cap took off the base, 0 without a cap; in the example it is
        // 450 - 423 = 27, and that is subtracted from the shade price to give the subtotal.
        double discount = basePrice - chargedBase;
        double subtotal = shadePrice - discount;

        PreferenceCommon preferences = PreferenceCommon.getInstance();
        show(R.id.txtBasePrice, preferences.getBasePrice(), "Base price: " + currency + format(basePrice));
        show(R.id.txtColourantPrice, preferences.getColourantPrice(), "Colourant price: " + currency + format(colourantPrice));
        show(R.id.txtShadePrice, preferences.getShadePrice(), "Shade price: " + currency + format(shadePrice));
        show(R.id.txtDiscount, preferences.getDiscount(), "Discount: " + currency + format(discount));
        show(R.id.txtSubtotal, preferences.getSubtotalPrice(), "Subtotal: " + currency + format(subtotal));
        show(R.id.txtVat, preferences.getVat(), "VAT: " + format(gstRate) + " %");
        show(R.id.txtVatAmount, preferences.getVATamt(), "VAT amount: " + currency + format(vatAmount));
        show(R.id.txtTotal, preferences.getTotal(), "Total: " + currency + format(subtotal + vatAmount));
    }

    private void show(int id, int flag, String text) {
        TextView line = (TextView) findViewById(id);
        line.setText(text);
        // Flags other than 1 remove the line from the layout rather than leaving a blank gap.
        line.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
    }

    private static String format(double value) {
        // Uses the default locale, so the decimal separator follows the device's language setting.
        return String.format("%.2f", value);
    }

    /**
     * Reads column 0 of the first row and closes the cursor before returning the value.
     */
    private static String firstString(Cursor cursor) {
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
