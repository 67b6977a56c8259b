/*
 * Robolectric tests that follow the app's start-up path: the launcher picks the licence or login
 * screen, each login role is checked, and the main menu holds back its shade screens until the
 * database version is current. Each test builds an activity with setup(), which runs its creation
 * steps, and then reads the next intent that activity started from its shadow. State carries over
 * between steps through db(), the "MyPrefs" shared preferences, the PreferenceCommon singleton and
 * static fields of Common, so each test sets that state before it builds the screen that reads it.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import fusion.spectrum.com.model.LicenceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /**
     * Gives the next intent the activity started, or null if it started none; each call takes one
     * intent off the shadow's queue.
     */
    private Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLicenceScreenWithTheShippedDatabase() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // No licence is saved in this test, so the launcher must open the licence screen.
        assertEquals(LicenceActivity.class.getName(), startedBy(launcher).getComponent().getClassName());
    }

    @Test
    public void launcherOpensLoginWithAnActivatedLicence() throws Exception {
        LicenceModel licence = new LicenceModel();
        licence.setLicenceNo("KEY-1");
        licence.setLicenceValid(1);
        licence.setLicenceValidUpto("2026-12-01");
        licence.setRecheckDay(30);
        licence.setRecheckGracePeriod(7);
        licence.setLicenceRenewdoN("2026-12-01");
        // The licence row has to be saved before the launcher is built, because setup() runs the
        // code that reads it.
        db().saveLicenceDetails(licence);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), startedBy(launcher).getComponent().getClassName());
        // The launcher copies the recheck values set above (30 and 7) into static fields of
        // Common.
        assertEquals(30, Common.RecheckDays);
        assertEquals(7, Common.RecheckGracePeriod);
        // Common keeps the validity as a Date, so the expected value is the saved string parsed
        // with the same yyyy-MM-dd pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), Common.LicenceValidityDateUpTo);
    }

    @Test
    public void eachRoleLogsInWithItsPasswordAndAWrongOneIsRefused() {
        String[] passwords = {"admin123", "dealer", "user"};
        // Role indexes pair with the array by position: 0 with "admin123", 1 with "dealer", 2 with
        // "user".
        for (int role = 0; role < 3; role++) {
            Intent menu = startedBy(login(role, passwords[role]));
            assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
            // A successful login leaves the password it used under "user" in MyPrefs.
            assertEquals(passwords[role], context().getSharedPreferences("MyPrefs", 0).getString("user", null));
        }
        // Role 1 with another role's password: no screen opens and the error text names the dealer
        // role.
        Activity refused = login(1, "admin");
        assertNull(startedBy(refused));
        assertEquals("* dealer password wrong *", ((TextView) refused.findViewById(R.id.text_wrongPassword)).getText().toString());
    }

    @Test
    public void mainMenuShowsTheVersionAndHoldsShadeSearchUntilTheDatabaseIsUpToDate() {
        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Decorative", ((TextView) menu.findViewById(R.id.txtspecVer)).getText().toString());
        menu.findViewById(R.id.button_shadeSearch).performClick();
        assertEquals("Database is not up-to-date. Please update your database", ShadowToast.getTextOfLatestToast());

        // The version text is filled in when the screen is created, so a fresh menu is built after
        // the version is set.
        PreferenceCommon.getInstance().setDBUpdateVersion("7");
        Activity warned = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Warning..! 7 Database is not up-to-date", ((TextView) warned.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void createShadeTileWaitsForTheDatabaseAndTheColourantsThenOpensTheScreen() {
        // A colourant row alone is not enough, because the database version has not yet been
        // updated.
        db().InsertColorant(1, "YE", "Yellow", 1, 250, 200, 0, 1.2f);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button_createshade).performClick();
        assertEquals("Database is not up-to-date. Please update your database", ShadowToast.getTextOfLatestToast());

        // Once the version is updated, the same click asks for colourants to be assigned instead
        // of showing the toast.
        db().UpdateVersion("2", 1, "");
        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.button_createshade).performClick();
        assertEquals("Assign colourants", dialogMessage());
        assign("YE", 17);
        menu.findViewById(R.id.button_createshade).performClick();
        Intent next = startedBy(menu);
        // Skips intents that carry no component until the screen's own start intent comes up.
        while (next.getComponent() == null) {
            next = startedBy(menu); // the screen's permission request
        }
        assertEquals(CreateshadeActivity.class.getName(), next.getComponent().getClassName());
    }
}
