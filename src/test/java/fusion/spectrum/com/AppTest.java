package fusion.spectrum.com;

import android.content.Context;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: each test gets the app as SpectrumApplication starts it, with the database
 * copied from the asset; the database singleton is let go afterwards, since its statics outlive
 * the test's app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected DatabaseHelper db() {
        return DatabaseHelper.getInstance(context());
    }

    /**
     * Puts in what the server download would: product 1 "Emulsion" with shade card 1 "Card A",
     * base 1 "White" (W1), can size 1 (1 L), colourant 1 "YE", and shade "Ivory" (IV01) of them.
     */
    protected void seedShadeData() throws Exception {
        db().InsertProduct("Emulsion", 1, 1);
        db().InsertSubProduct("Card A", 1, 1);
        db().InsertBases(1, "White", "W1", 1);
        db().InsertCanDetails(1, 1000, "1 L", 1);
        db().InsertColorant(1, "YE", "Yellow", 1, 250, 200, 0, 1.2f);
        db().InsertShadeV2("[{\"ShID\":\"9\",\"Sh\":\"Ivory\",\"ShCd\":\"IV01\",\"Pr\":\"1\",\"SubPr\":\"1\",\"Bs\":\"1\","
                + "\"PrT\":\"1\",\"Frm\":\"1000\",\"R\":\"250\",\"G\":\"240\",\"B\":\"200\",\"C1Cd\":\"YE\",\"C1Q\":\"2.5\",\"Rm\":\"\"}]");
    }

    /** Colourant D01 (specific gravity 1) in decorative cylinder 17, calibrated for 1, 5 and 99999. */
    protected int seedCalibration() {
        db().InsertColorant(1, "D01", "Deco Colourant 1", 1, 53, 97, 151, 1.0f);
        assign("D01", 17);
        for (float range : new float[]{1, 5, 99999}) {
            fusion.spectrum.com.model.CalibrationModel row = new fusion.spectrum.com.model.CalibrationModel();
            row.setColorantCode("D01");
            row.setCalibrationRange(range);
            row.setCalibrationFactor(140f);
            row.setSFactor(1);
            db().saveCalibration(row);
            db().saveCalibHistory(row, "Admin");
        }
        return Integer.parseInt(first(db().QueryDatabase("SELECT ID FROM sp_calibrationlookup WHERE DispenseQuantity = 5")));
    }

    protected android.content.Intent calibrationRow(Class<?> screen, int id) {
        return new android.content.Intent(context(), screen).putExtra("ID", id).putExtra("Colour", "D01").putExtra("Range", "5.0")
                .putExtra("Factor", "140.0").putExtra("SFactor", 1);
    }

    /** Assigns the colourant to a cylinder, as the colour assignment screen does. */
    protected void assign(String code, int cylinder) {
        fusion.spectrum.com.model.Colourant assigned = new fusion.spectrum.com.model.Colourant();
        assigned.setColourantCode(code);
        assigned.setCylinderID(cylinder);
        assigned.setIsDummy(1);
        db().UpdateColourantdemo(assigned);
    }

    /** The first column of the cursor's first row; the cursor is closed. */
    protected static String first(android.database.Cursor cursor) {
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Runs the main looper, as the device would, until the condition holds (at most 60 s): its
     * clock goes on with the real one, so delayed messages come due.
     */
    protected static void pumpUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void pumpFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        pumpUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The message of the dialog shown last (framework or AppCompat), or null. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the positive button of the dialog shown last, as the user would. */
    protected static void tapDialogOk() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Logs in on the login screen, as the user would: role 0 admin, 1 dealer, 2 general user. */
    protected android.app.Activity login(int role, String password) {
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.Spinner) login.findViewById(R.id.spnrUser)).setSelection(role);
        android.widget.EditText field = login.findViewById(R.id.txtPassword);
        field.requestFocus();
        org.robolectric.Shadows.shadowOf(login).setCurrentFocus(field);
        field.setText(password);
        login.findViewById(R.id.cmdLogin).performClick();
        return login;
    }

    /** As the administrator's login leaves it. */
    protected void loggedInAsAdmin() {
        context().getSharedPreferences("MyPrefs", 0).edit().putString("user", "admin123").commit();
        Common.User_Role = 0;
    }

    /** An activated licence, as a successful activation would save it (tests begin behind the check). */
    protected void activatedLicence(String validUpTo) {
        fusion.spectrum.com.model.LicenceModel licence = new fusion.spectrum.com.model.LicenceModel();
        licence.setLicenceNo("KEY-1");
        licence.setLicenceValid(1);
        licence.setLicenceValidUpto(validUpTo);
        licence.setRecheckDay(30);
        licence.setRecheckGracePeriod(7);
        licence.setLicenceRenewdoN(validUpTo);
        db().saveLicenceDetails(licence);
    }

    @After
    public void releaseDatabase() throws Exception {
        // Tests that read numbers where a comma is the decimal mark set the locale themselves.
        java.util.Locale.setDefault(java.util.Locale.US);
        // FileProvider keeps its roots for the life of the process; each test has its own storage.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        if (DatabaseHelper._dbHelper != null) {
            DatabaseHelper._dbHelper.closeDataBase();
            DatabaseHelper._dbHelper = null;
        }
    }
}
