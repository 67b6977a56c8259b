/*
 * Robolectric tests of making a shade. They cover scaling a formula on the create screen and
 * passing it to dispensing or to the custom-shade save screen, saving a custom shade, showing
 * quantities and prices on the dispense screen, and assigning colourants to cylinders. seed() adds
 * the shared shade data, a base price and a colourant assignment, then calls Common.getSetup()
 * once those rows exist. Results are checked through started intents, toasts and direct database
 * queries.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShadeJobsTest extends AppTest {

    @Before
    public void seed() throws Exception {
        seedShadeData();
        // Base 1 is priced at 400 with a 10 % addition, the figures behind the 440.0 base price
        // expected in the dispense test.
        db().InsertPrice(1, 1, 400f, 10f, 500, 10000, 1);
        assign("YE", 17);
        Common.getSetup(context());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createShadeScalesTheFormulaAndHandsItToDispenseOrSave() {
        // Where a comma is the decimal mark, the scaled quantities are still read back.
        Locale.setDefault(Locale.GERMANY);
        Activity create = Robolectric.buildActivity(CreateshadeActivity.class).setup().get();
        ((Spinner) create.findViewById(R.id.spnrBase1)).setSelection(1);
        ((Spinner) create.findViewById(R.id.spnrFormulation1)).setSelection(1);
        ((EditText) create.findViewById(R.id.editcolorantQty1)).setText("2");

        create.findViewById(R.id.btnPercent).performClick();
        Dialog percent = ShadowDialog.getLatestDialog();
        ((EditText) percent.findViewById(R.id.edtPercentage)).setText("10");
        percent.findViewById(R.id.radioAdd).performClick();
        percent.findViewById(R.id.btnSave).performClick();
        // Adding 10 % to the quantity 2 gives 2 × 1.10 = 2.2. It is written back with three
        // decimals and a dot, even under the German locale set above.
        assertEquals("2.200", text(create, R.id.editcolorantQty1));

        create.findViewById(R.id.btnDispense).performClick();
        Intent dispense = shadowOf(create).getNextStartedActivity();
        assertEquals(DispenseColourantActivity.class.getName(), dispense.getComponent().getClassName());
        // Dispensing passes the scaled quantity, the colourant code and the base id as extras. The
        // save screen below receives the same quantity as a float.
        assertEquals(2.2, dispense.getDoubleExtra("CQ1", 0), 0.001);
        assertEquals("YE", dispense.getStringExtra("CC1"));
        assertEquals(1, dispense.getIntExtra("BaseID", 0));

        create.findViewById(R.id.btnSave).performClick();
        Intent save = shadowOf(create).getNextStartedActivity();
        assertEquals(CustomshadeActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(2.2f, save.getFloatExtra("CQ1", 0), 0.001);

        // A custom can size goes to the save screen as typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) create.findViewById(R.id.spnrFormulation1)).setSelection(2);
        // Idling the looper before and after choosing formulation position 2 lets the spinner's
        // selection handling run before the can size is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.edit_custom_canSize)).setText("750");
        create.findViewById(R.id.btnSave).performClick();
        assertEquals("750", shadowOf(create).getNextStartedActivity().getStringExtra("Formulation"));

        // Priced per product, a base is asked for until a product brings its bases.
        Common.SETUP_DETAILS.setPriceonProduct(1);
        // With pricing per product switched on, a fresh create screen has no base chosen, so
        // dispensing is refused with this toast.
        Activity perProduct = Robolectric.buildActivity(CreateshadeActivity.class).setup().get();
        perProduct.findViewById(R.id.btnDispense).performClick();
        assertEquals("Mandatory Base field empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customShadeNeedsItsCustomerAndCodeAndIsSaved() {
        Activity create = Robolectric.buildActivity(CreateshadeActivity.class).setup().get();
        ((Spinner) create.findViewById(R.id.spnrBase1)).setSelection(1);
        ((Spinner) create.findViewById(R.id.spnrFormulation1)).setSelection(1);
        ((EditText) create.findViewById(R.id.editcolorantQty1)).setText("2.2");
        create.findViewById(R.id.btnSave).performClick();
        Activity custom = Robolectric.buildActivity(CustomshadeActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        ((EditText) custom.findViewById(R.id.editShadeName)).setText("Sky");
        // With only the shade name filled in, saving is refused, because customer name and shade
        // code are both required.
        custom.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter mandatory fields ", ShadowToast.getTextOfLatestToast());

        ((EditText) custom.findViewById(R.id.editCustomerName)).setText("Asha");
        ((EditText) custom.findViewById(R.id.editShadeCode)).setText("SK1");
        custom.findViewById(R.id.btnSave).performClick();
        assertEquals("Custom Shade Data Saved Successfully", ShadowToast.getTextOfLatestToast());
        // ROUND(..., 2) compares the stored colourant quantity at two decimals.
        assertEquals("Asha|SK1|1|1|2.2", first(db().QueryDatabase(
                "SELECT CustomerName || '|' || CustomShadeCode || '|' || BaseID || '|' || ProductType || '|' || ROUND(Colourant1Qty, 2) FROM sp_customshade")));
    }

    @Test
    public void prepareDispenseShowsQuantitiesAndThePriceForTheCanAndCount() {
        Locale.setDefault(Locale.GERMANY);
        db().InsertPriceColourant(1, 2000f, 0f, 0, 10001, 0);
        int shade = Integer.parseInt(first(db().QueryDatabase("SELECT ShadeID FROM sp_shade")));
        Activity prepare = Robolectric.buildActivity(DispenseColourantActivity.class,
                new Intent(context(), DispenseColourantActivity.class).putExtra("searchType", 1).putExtra("id", shade)).setup().get();
        assertEquals("Ivory", text(prepare, R.id.dispShadeName));
        // 2.5 per 1000 for a 1 L can; base 400 with 10 % and colourant 2000 per 1000 ml.
        assertTrue(Common.canQuantityArray.contains(2.5));
        prepare.findViewById(R.id.btnPrice).performClick();
        Intent price = shadowOf(prepare).getNextStartedActivity();
        // The base price of 400 plus 10 % gives 440.0. The colourant's 2.5 at 2000 per 1000 gives
        // 2.5 × 2 = 5.0.
        assertEquals(440.0, price.getDoubleExtra("totalBaseprice", 0), 0.001);
        assertEquals(5.0, price.getDoubleExtra("totalColorantPrice", 0), 0.001);
        ((Spinner) prepare.findViewById(R.id.spnrCanNoForDispense)).setSelection(1);
        // The can-count spinner is zero-based, so position 1 means two cans.
        assertEquals(2, ((Spinner) prepare.findViewById(R.id.spnrCanNoForDispense)).getSelectedItemPosition() + 1);
    }

    @Test
    public void colourantsAreAssignedToCylindersAndADuplicateIsRefused() {
        for (int n = 2; n <= 16; n++) {
            // Colourants 2 to 16, coded D02 to D16, are added to the seeded one so that each of
            // the sixteen spinners can take a different position.
            db().InsertColorant(n, String.format("D%02d", n), "Deco " + n, 1, 10 * n, 100, 200, 1.0f);
        }
        Activity assign = Robolectric.buildActivity(ColourantActivity.class).setup().get();
        for (int n = 1; n <= 16; n++) {
            // Spinner ids are looked up by name, from spinner1 to spinner16, so the loop needs no
            // R.id constants.
            int id = context().getResources().getIdentifier("spinner" + n, "id", context().getPackageName());
            ((Spinner) assign.findViewById(id)).setSelection(n);
        }
        ((Spinner) assign.findViewById(R.id.spinner2)).setSelection(1);
        // Spinner 2 now repeats spinner 1's choice, so submitting is refused and the toast names
        // the repeated value.
        assign.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Duplicate element is: 17", ShadowToast.getTextOfLatestToast());

        ((Spinner) assign.findViewById(R.id.spinner2)).setSelection(2);
        assign.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Color Assigned ", ShadowToast.getTextOfLatestToast());
        // Restoring spinner 2 makes all choices distinct again. After submitting, no colourant is
        // left with cylinder 0.
        assertEquals("0", first(db().QueryDatabase("SELECT COUNT(*) FROM sp_colourant WHERE CylinderID = 0")));
    }
}
