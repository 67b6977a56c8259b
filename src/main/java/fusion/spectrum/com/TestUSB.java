/*
 * Provides a test screen for sending text to a USB serial device and showing its replies through
 * AAUSBService. onResume registers a receiver for the service's USB state broadcasts, then starts
 * the service if it is not yet running and binds to it. onPause unregisters and unbinds, so the
 * two calls must stay paired. Once bound, the service gets a handler that appends incoming serial
 * bytes to the text view. The send button writes the typed text through the service, and the stop
 * button asks the service to stop.
 */
package fusion.spectrum.com;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Set;

import sce.usblibrary.AAUSBService;

public class TestUSB extends AppCompatActivity {

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    TextView txtReceived;
    EditText edtSend;
    Button btnSend;
    Button btnStop;

    private MyHandler mHandler;
    private AAUSBService usbService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_usb);

        txtReceived = (TextView)findViewById(R.id.txtReceived);
        edtSend = (EditText)findViewById(R.id.edtSend);
        btnSend = (Button)findViewById(R.id.btnSend);
        btnStop = (Button)findViewById(R.id.btnStop);
        mHandler = new MyHandler(this);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is ignored, so nothing is written for a blank field.
                if(!edtSend.getText().toString().equals("")) {

                    String data = edtSend.getText().toString();

                    if (usbService != null) { // if AAUSBService is running, usbService cannot be null
                        usbService.write(data);
                    }
                }
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent i = new Intent(TestUSB.this, AAUSBService.class);
                // While this activity is still bound, the platform keeps the service alive until
                // onPause unbinds it.
                stopService(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setFilters();  // Start listening notifications from AAUSBService
        startService(AAUSBService.class, usbConnection, null); // Start AAUSBService(if it was not started before) and Bind it
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with setFilters in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the pairing must keep each call to exactly once per
        // cycle.
        unregisterReceiver(mUsbReceiver);
        unbindService(usbConnection);
    }

    /**
     * Copies extras as strings only, since getString returns null for non-string values. The
     * service is started only when its static flag reports it is not running; binding always
     * happens, and BIND_AUTO_CREATE creates the service if needed.
     */
    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {

        if (!AAUSBService.SERVICE_CONNECTED) {
            Intent startService = new Intent(this, service);

            if (extras != null && !extras.isEmpty()) {
                Set<String> keys = extras.keySet();

                for (String key : keys) {
                    String extra = extras.getString(key);
                    startService.putExtra(key, extra);
                }
            }

            startService(startService);
        }

        Intent bindingIntent = new Intent(this, service);

        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setFilters() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(AAUSBService.ACTION_USB_PERMISSION_GRANTED);
        filter.addAction(AAUSBService.ACTION_NO_USB);
        filter.addAction(AAUSBService.ACTION_USB_DISCONNECTED);
        filter.addAction(AAUSBService.ACTION_USB_PERMISSION_NOT_GRANTED);
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Static, with a weak reference, so the handler held by the service does not keep a destroyed
     * activity in memory.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<TestUSB> mActivity;

        public MyHandler(TestUSB activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AAUSBService.MESSAGE_FROM_SERIAL_PORT) {
                String data = null;

                try {
                    // Decoded as UTF-8. Failures are swallowed, including the NullPointerException
                    // raised when the activity has already been collected and get() returns null.
                    data = new String((byte[]) msg.obj, "UTF-8");

                    mActivity.get().txtReceived.append(data);
                } catch (Exception ex) {
                }
            }
        }
    }

    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The cast works only because the service runs in this process and returns its
            // UsbBinder.
            usbService = ((AAUSBService.UsbBinder) binder).getService();
            usbService.setHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            usbService = null;
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 marks an action not handled here; it matches no case below, so no toast is shown.
            int result = -1;

            String action = intent.getAction();

            switch (action) {
                case AAUSBService.ACTION_USB_PERMISSION_GRANTED:

                    result = 0;

                    break;

                case AAUSBService.ACTION_USB_PERMISSION_NOT_GRANTED:

                    result = 1;

                    break;

                case AAUSBService.ACTION_NO_USB:

                    result = 2;

                    break;

                case AAUSBService.ACTION_USB_DISCONNECTED:

                    result = 3;

                    break;
            }

            switch (result) {
                case 0:

                    Toast.makeText(context, "USB Ready", Toast.LENGTH_SHORT).show();

                    break;

                case 1:

                    Toast.makeText(context, "USB Permission not granted", Toast.LENGTH_SHORT).show();

                    break;

                case 2:

                    Toast.makeText(context, "No USB connected", Toast.LENGTH_SHORT).show();

                    break;

                case 3:

                    Toast.makeText(context, "USB disconnected", Toast.LENGTH_SHORT).show();

                    break;
            }

        }
    };
}
