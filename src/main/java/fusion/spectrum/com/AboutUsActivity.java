/*
 * Shows the about screen with a back arrow in the action bar, and colours and titles that bar by
 * the product type stored in PreferenceCommon. attachBaseContext wraps the base context with
 * ViewPump, so views inflated for this screen pass through its interceptors. Any options item, the
 * home arrow included, closes the screen.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.java_websocket.client.WebSocketClient;

public class AboutUsActivity extends AppCompatActivity {

    private WebSocketClient mWebSocketClient;

    /**
     * Read once, when the instance is built and before onCreate runs. Only the decorative and
     * solvent constants change the bar; any other value leaves the theme's colour and title.
     */
    int product_Type=PreferenceCommon.getInstance().getProduct_type();


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        if(product_Type==Common.ProductTypeDecorative)
        {

            // Below Lollipop neither the colour nor the title is set, so the bar keeps the theme
            // defaults for both product types.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.toolbarBG)));

                actionBar.setTitle("Update Database (DECO)");
            }

        }


        if(product_Type==Common.ProductTypeSolvent)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.GmailRedDark)));

                actionBar.setTitle("Update Database (SOL)");
            }
        }
    }

    public void sendMessage() {




        if (mWebSocketClient != null) mWebSocketClient.send("0210");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled after the screen is closed.
        finish();
        return true;
    }
}
