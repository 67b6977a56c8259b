/*
 * Tests the licence activation screen and the licence recheck against a server built from
 * licence_server.py. startServer points Common.LicenceActivation_url at that server, grants the
 * phone-state and location permissions and sets the device's Android id. stopServer puts the URL
 * back and closes the server, so later tests reach the usual address. One test checks that an
 * empty key and a refused key leave nothing saved. The other checks that the main menu stays
 * locked while the saved licence is out of date and opens again once the licence runs to today.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LicenceTest extends AppTest {

    private StandInServer licenceServer;
    private String urlBefore;

    @Before
    public void startServer() throws Exception {
        licenceServer = new StandInServer("licence_server.py");
        urlBefore = Common.LicenceActivation_url;
        // Activation requests go to this server for the length of the test.
        Common.LicenceActivation_url = licenceServer.url + "activation/activation.php";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // device-1 is the same id that the second test saves as GUID_IMEI, so the two match.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        Common.LicenceActivation_url = urlBefore;
        licenceServer.close();
    }

    @Test
    public void activationShowsTheRefusalAndAnEmptyKeyIsAskedFor() throws Exception {
        Activity licence = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        licence.findViewById(R.id.btnActivate).performClick();
        // An empty key is refused on the screen, before any request is made.
        assertEquals("Fill activition key", ShadowToast.getTextOfLatestToast());

        ((EditText) licence.findViewById(R.id.editLicenceNo)).setText("ABC-123");
        licence.findViewById(R.id.btnActivate).performClick();
        // The refusal arrives asynchronously, so the looper runs until a SweetAlertDialog shows.
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Oops...Licence key wrong ", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals("", first(db().GetLicenseNo()));
        // After a refusal, neither the licence number nor the base URL is saved.
        assertEquals("", PreferenceCommon.getInstance().getBASE_URL());
    }

    @Test
    public void refusedRecheckChangesNothingAndAnOverdueLicenceLocksTheMenu() throws Exception {
        // Saves a licence with a fixed validity date, which the asserts that follow treat as
        // overdue.
        activatedLicence("2026-01-01");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With a licence saved, the launcher goes on to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        PreferenceCommon.getInstance().setGUID_IMEI("device-1");

        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds let the recheck reply arrive and be handled.
        pumpFor(2000);
        // The refused recheck leaves the saved date as it was.
        assertEquals("2026-01-01", first(db().QueryDatabase("SELECT LicenceValidUpTo FROM sp_user")));
        assertEquals(View.GONE, menu.findViewById(R.id.button_shadeSearch).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnActivate).getVisibility());
        menu.findViewById(R.id.btnActivate).performClick();
        assertEquals(LicenceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A licence valid up to today, formatted as yyyy-MM-dd.
        activatedLicence(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        // The launcher runs again, as at a fresh start, before the menu is opened.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity open = Robolectric.buildActivity(MainActivity.class).setup().get();
        pumpFor(2000);
        assertEquals(View.VISIBLE, open.findViewById(R.id.button_shadeSearch).getVisibility());
        assertTrue(open.findViewById(R.id.btnActivate).getVisibility() != View.VISIBLE);
    }
}
