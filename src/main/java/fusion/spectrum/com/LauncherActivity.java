/*
 * Chooses the first screen at start-up from the licence row. LoginActivity is chosen only when
 * LicenceValid is 1 and LicenceValidUpTo parses. Until then next stays LicenceActivity, so an
 * empty cursor or an unparsable date sends the user there. The launcher finishes itself, so back
 * does not return to it.
 */
package fusion.spectrum.com;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The launcher. Without an activated licence in sp_user it opens LicenceActivity; with one it
 * loads the licence dates that MainActivity's recheck reads and opens LoginActivity.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = LicenceActivity.class;
        Cursor licence = DatabaseHelper.getInstance(this).GetLicenceDetails();
        if (licence.moveToFirst() && licence.getInt(licence.getColumnIndex("LicenceValid")) == 1) {
            try {
                // The English locale keeps the yyyy-MM-dd parse independent of the device
                // language.
                Common.LicenceValidityDateUpTo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        .parse(licence.getString(licence.getColumnIndex("LicenceValidUpTo")));
                Common.RecheckDays = licence.getInt(licence.getColumnIndex("RecheckDays"));
                Common.RecheckGracePeriod = licence.getInt(licence.getColumnIndex("RecheckGracePeriod"));
                next = LoginActivity.class;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        licence.close();
        startActivity(new Intent(this, next));
        finish();
    }
}
