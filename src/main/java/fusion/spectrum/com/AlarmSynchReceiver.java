/*
 * Receives the alarm broadcast and, on each one, starts a synchronisation run through
 * SynchDataIntentService.startActionSynch with the receiving context.
 */
package fusion.spectrum.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmSynchReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.codepath.example.servicesdemo.alarm";

    public static final int REQUEST_CODE = 101;

    @Override
    public void onReceive(Context context, Intent intent) {
        SynchDataIntentService.startActionSynch(context);
    }

}
