/*
 * Lets the user upload pending history data: tapping the upload button shows a progress bar,
 * disables the button and starts SynchDataIntentService with the SYNCH_ACTION action and a
 * MyResultReceiver. The service reports back through that receiver, and the activity reacts only
 * to results carrying RESULT_CODE. A "progress" value of "0" or "complete" re-enables the button,
 * hides the bar and shows a status message. The action bar colour and title depend on the product
 * type stored in PreferenceCommon.
 */
package fusion.spectrum.com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HistoryUploadActivity   extends AppCompatActivity {

    private ProgressBar progressbar;
    /**
     * MyResultReceiver ignores any result whose code differs from this value, so whatever sends
     * status must use it.
     */
    public static int RESULT_CODE = 1;
    /**
     * Set as the intent action when the sync service is started from the upload button.
     */
    public static String SYNCH_ACTION = "dbl.spectrum.com.action.SYNCH";
    Button btn_upload;
    TextView textView;
    /**
     * Read once, when the activity instance is constructed, so a product type changed elsewhere
     * only shows after the activity is recreated.
     */
    int product_Type= PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_upload);
        ActionBar actionBar= getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        // Only the decorative and solvent types restyle the bar; any other product type keeps the
        // theme's default colour and title.
        if ((product_Type==Common.ProductTypeDecorative) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
            actionBar.setTitle("Settings (DECO)");
        }
        if ((product_Type==Common.ProductTypeSolvent) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
            actionBar.setTitle("Settings (SOL)");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code 1 is not handled anywhere in this class, so the user's answer has
            // no effect on the upload flow.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        progressbar = (ProgressBar) findViewById(R.id.progress);
        progressbar.setIndeterminate(false);
        textView=(TextView)findViewById(R.id.txtstatus);
        btn_upload=(Button)findViewById(R.id.btn_upload);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart, so each return to the foreground replaces the listener with an
        // equivalent one.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressbar.setVisibility(View.VISIBLE);
                // Stays disabled until MyResultReceiver sees a "0" or "complete" status; with no
                // such reply the button cannot be pressed again.
                Common.enableButton(btn_upload, false);
                    /* Start the sync service, passing a receiver for its status. */
                Intent iService = new Intent(HistoryUploadActivity.this,
                        SynchDataIntentService.class);
                iService.setAction(SYNCH_ACTION);
                // The Handler is created inside the click callback on the main thread, so
                // onReceiveResult also runs there and may update views directly.
                iService.putExtra("receiver", new MyResultReceiver(new Handler()));
                startService(iService);

            }

        });
    }

    /**
     * This is a class MyResultReceiver that uses to
     * - receive data from service
     * - update progress bar
     * - to display all text status of the service
     * */
    public class MyResultReceiver extends ResultReceiver {

        MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The "progress" value must be present for this code; getString returning null would
            // make the equals calls below throw.
            if (resultCode == RESULT_CODE) {

                String progress_status=resultData.getString("progress");

                // Only "0" (nothing to upload) and "complete" change the screen; any other
                // progress text leaves the bar visible and the button disabled.
                if(progress_status.equals("0"))
                {
                    Common.enableButton(btn_upload, true);
                    progressbar.setVisibility(View.GONE);
                    textView.setText("No pending data to upload");
                }

                else if(progress_status.equals("complete"))
                {
                    Common.enableButton(btn_upload, true);
                    progressbar.setVisibility(View.GONE);
                    textView.setText("Upload Complete");
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item, including the home-as-up arrow set in onCreate, simply closes the
        // screen.
        finish();
        return true;
    }


}
