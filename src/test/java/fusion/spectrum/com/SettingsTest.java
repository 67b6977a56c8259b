/*
 * Robolectric tests of the settings screen for each user role. settingsAs() stores a role's user
 * name and Common.User_Role before it builds the screen, buttons are clicked, and opened() reports
 * which screen each click started. Most tests raise the database version through db() first,
 * because before that the colour assignment button only shows a toast. The price-password,
 * display-price and logout flows are driven through ShadowDialog's latest dialog, so each helper
 * must run straight after the click that opens its dialog.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /** Settings as the login of this role leaves it (0 admin, 1 dealer, 2 general user). */
    private Activity settingsAs(int role) {
        // The role indexes the name array: 0 stores "admin123", 1 stores "dealer" and 2 stores
        // "user", and any other value throws ArrayIndexOutOfBoundsException. commit() has written
        // the value before the screen is built.
        context().getSharedPreferences("MyPrefs", 0).edit().putString("user", new String[]{"admin123", "dealer", "user"}[role]).commit();
        Common.User_Role = role;
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String opened(Activity from) {
        // Each call consumes started intents, so successive calls report successive clicks. A
        // short name such as ".AboutUsActivity" loses its dot and becomes "AboutUsActivity". A
        // null result means no started screen remains.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // The permission requests of the screen.
            next = shadowOf(from).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        // True only if the view and its direct parent are both VISIBLE, so hiding a button's
        // container counts as hiding the button. Ancestors higher up are not checked.
        return view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachRoleHasItsLayoutAndTheButtonsOpenTheirScreensOnceTheDatabaseIsUpToDate() {
        Activity admin = settingsAs(0);
        admin.findViewById(R.id.btnColourAssignment).performClick();
        // Before the version update the click is refused with this toast, and no screen starts.
        assertEquals("Database is not up-to-date. Please update your database", ShadowToast.getTextOfLatestToast());
        assertEquals(null, opened(admin));

        // After the update a fresh admin screen is built, and each button then opens its own
        // screen, which the next opened() call reads.
        db().UpdateVersion("2", 1, "");
        admin = settingsAs(0);
        admin.findViewById(R.id.btnMachineSetup).performClick();
        assertEquals("MachineSetupActivity", opened(admin));
        admin.findViewById(R.id.btnColourAssignment).performClick();
        assertEquals("ColourantActivity", opened(admin));
        admin.findViewById(R.id.aboutus).performClick();
        assertEquals("AboutUsActivity", opened(admin));
        admin.findViewById(R.id.btnDBExport).performClick();
        assertEquals("DBExportActivity", opened(admin));
        admin.findViewById(R.id.btnDBImport).performClick();
        assertEquals("DBImportActivity", opened(admin));
        assertEquals(true, shown(admin, R.id.btnMachineSetup));

        Activity dealer = settingsAs(1);
        assertEquals(false, shown(dealer, R.id.btnMachineSetup));
        assertEquals(true, shown(dealer, R.id.btnColourAssignment));
        Activity general = settingsAs(2);
        assertEquals(false, shown(general, R.id.btnColourAssignment));
        general.findViewById(R.id.btnUpdate).performClick();
        assertEquals("UpdateActivity", opened(general));
    }

    private void enterPricePassword(Activity settings, String password) {
        settings.findViewById(R.id.btndefineprice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPricePassword)).setText(password);
        dialog.findViewById(R.id.btnPriceOk).performClick();
    }

    @Test
    public void definePriceAsksAdminAndDealerForTheirPricePasswords() {
        db().UpdateVersion("2", 1, "");
        Activity admin = settingsAs(0);
        // Each role has its own price password. The admin's screen refuses "dealer" with a toast
        // and opens nothing, then accepts "admin". The dealer's screen accepts "dealer", and a
        // general user's click opens the price screen with no dialog at all.
        enterPricePassword(admin, "dealer");
        assertEquals("Please Enter Correct Password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, opened(admin));
        enterPricePassword(admin, "admin");
        assertEquals("DefinePriceActivity", opened(admin));
        Activity dealer = settingsAs(1);
        enterPricePassword(dealer, "dealer");
        assertEquals("DefinePriceActivity", opened(dealer));
        Activity general = settingsAs(2);
        general.findViewById(R.id.btndefineprice).performClick();
        assertEquals("DefinePriceActivity", opened(general));
    }

    @Test
    public void displayPriceSettingsAreSavedAndHideThePriceLines() {
        db().UpdateVersion("2", 1, "");
        Activity admin = settingsAs(0);
        admin.findViewById(R.id.btnDisplayPrice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chkBaseprice)).setChecked(false);
        // Only the base-price box is unchecked, so the saved base-price flag becomes 0 while the
        // total flag stays 1.
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(0, PreferenceCommon.getInstance().getBasePrice());
        assertEquals(1, PreferenceCommon.getInstance().getTotal());

        // A price screen built afterwards with a base total of 100.0 hides its base-price line and
        // keeps its total line.
        Activity price = Robolectric.buildActivity(PriceActivity.class,
                new Intent(context(), PriceActivity.class).putExtra("totalBaseprice", 100.0)).setup().get();
        assertEquals(View.GONE, price.findViewById(R.id.txtBasePrice).getVisibility());
        assertEquals(View.VISIBLE, price.findViewById(R.id.txtTotal).getVisibility());
    }

    private void changePassword(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.edtNewPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edtconfirmPassword)).setText(confirm);
        screen.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void pricePasswordChangesOnlyWithTheOldOneAndAMatchingConfirmation() {
        Activity admin = settingsAs(0);
        admin.findViewById(R.id.btnChangePassword).performClick();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        // Three attempts are made on one screen. A wrong old password and then a mismatched
        // confirmation are each refused with a toast. Only the third attempt, with "admin" as the
        // old password and matching new entries, stores "secret".
        changePassword(change, "wrong", "secret", "secret");
        assertEquals("Entered Old Password is incorrect", ShadowToast.getTextOfLatestToast());
        changePassword(change, "admin", "secret", "other");
        assertEquals("New Password entered does not match with Confirm Password", ShadowToast.getTextOfLatestToast());
        changePassword(change, "admin", "secret", "secret");
        assertEquals("Successfully Changed Password", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", first(db().GetPricePassword()));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        Activity admin = settingsAs(0);
        admin.findViewById(R.id.btnlogout).performClick();
        // The logout confirmation uses the btnPriceOk id for its confirm button, and pressing it
        // opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPriceOk).performClick();
        assertEquals("LoginActivity", opened(admin));
    }
}
