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

    @After
    public void releaseDatabase() {
        if (DatabaseHelper._dbHelper != null) {
            DatabaseHelper._dbHelper.closeDataBase();
            DatabaseHelper._dbHelper = null;
        }
    }
}
