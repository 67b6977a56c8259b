package fusion.spectrum.com;

import android.app.Application;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.IOException;

/**
 * Sets the app going before any screen or service is built: hands the application context to the
 * settings and database singletons, sets the default font, and opens the database from its asset.
 */
public class SpectrumApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceCommon.init(this);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/roboto.medium.ttf")
                        .build()))
                .build());

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        dbHelper.openDataBase();
        dbHelper.updateDB();
    }
}
