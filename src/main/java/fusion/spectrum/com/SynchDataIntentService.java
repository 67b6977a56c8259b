/*
 * Uploads history rows still waiting to be sent to the server's history.php endpoint, then
 * schedules its own next run. For the matching action, onHandleIntent stamps the sync time and
 * runs handleActionDataSynch when the device has internet. Afterwards it clears the stamp and sets
 * an alarm for AlarmSynchReceiver. UploadHistory posts rows one at a time with a blocking HTTP
 * client, marks the returned guids as uploaded or failed in the database, and repeats the query
 * while the last pass read rows. Progress goes to an optional ResultReceiver, and results reach
 * the user as toasts on the main thread.
 */
package fusion.spectrum.com;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import fusion.spectrum.com.model.History;

import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchDataIntentService extends IntentService {

    /**
     * The only action startActionSynch sets.
     */
    private static final String DATA_SYNCH = "dbl.spectrum.com.action.SYNCH";
    private final String LOGTAG = "HISTORYSYNCH";
    private Context context;
    private PreferenceCommon preferenceHelper = PreferenceCommon.getInstance();
    AlarmManager nextPointAlarmManager;
    String LicenseNo="";
    /**
     * Rows read by the current pass; a failed post sets it to 0 so the outer loop stops.
     */
    int rowCount = 0;
    int currentCount = 0;
    /**
     * Failed guids and failed posts in the current pass; maxErrors caps a pass, and more than 5
     * makes the outer loop run again.
     */
    int errorCount = 0;
    int maxErrors = 25;
    /**
     * Guids marked uploaded in this run; setMessage compares it with the pending count.
     */
    int messageSuccess = 0;
    int messageError = 0;
    int messageTotal = 0;
    /**
     * Taken from the intent's "receiver" extra; it is null when the service is started through
     * startActionSynch, and then no progress is reported.
     */
    ResultReceiver resultReceiver;
    JSONArray jsonHistoryData = new JSONArray();
    String URL_History= "";

    public SynchDataIntentService() {
        super("SynchDataIntentService");
        // The URL is fixed when the service object is built, from the base URL stored at that
        // time.
        URL_History= PreferenceCommon.getInstance().getBASE_URL()+"history.php";
    }

    @Override  public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        nextPointAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action;
        resultReceiver = intent.getParcelableExtra("receiver");

        // Work runs only when the action equals both HistoryUploadActivity.SYNCH_ACTION and
        // DATA_SYNCH.
        if (intent != null && intent.getAction().equals(HistoryUploadActivity.SYNCH_ACTION)) {

            action = intent.getAction();
            if (DATA_SYNCH.equals(action)) {
                try {
                    // Seconds since the epoch, stored for the length of the run; the finally block
                    // puts 0 back.
                    int timeSeconds = (int) Math.floor(System.currentTimeMillis() / 1000);
                    preferenceHelper.setSyncTime(timeSeconds);
                    handleActionDataSynch();
                } catch (Exception ex) {
                    Log.e(LOGTAG, "Error in data synch: " + ex.getMessage());
                } finally{
                    preferenceHelper.setSyncTime(0);
                    // Rescheduling sits in finally, so an exception during the upload still sets
                    // the next alarm.
                    setAlarmForNextDataSynch();
                }
            }

        }
    }

    /**
     * Starts the service with DATA_SYNCH but no receiver extra.
     */
    public static void startActionSynch(Context context) {
        Intent intent = new Intent(context, SynchDataIntentService.class);
        intent.setAction(DATA_SYNCH);
        context.startService(intent);
    }

    private void setAlarmForNextDataSynch() {
        Log.d("VANSYNCH", "Set alarm for " + preferenceHelper.getMinimumLoggingInterval() + " seconds");
        Intent alarmIntent = new Intent(this, AlarmSynchReceiver.class);
        // The same request code and flags give the same PendingIntent each time, so cancel removes
        // the previous alarm before a new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AlarmSynchReceiver.REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        nextPointAlarmManager.cancel(pendingIntent);

        // Delay in seconds is the logging interval plus 0 to 4. For example, an interval of 300
        // gives 300 to 304 s, that is 300000 to 304000 ms after now on the elapsed clock, and the
        // alarm wakes the device.
        int delay = preferenceHelper.getMinimumLoggingInterval() + new Random().nextInt(5);
        nextPointAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (delay * 1000), pendingIntent);
    }

    private void handleActionDataSynch() {
        Log.d("VANSYCH", "Sending data to the server");
        //Send any history not yet uploaded

        if (Common.CheckInternetConnectivity(this) || Common.CheckInternetConnectivity_SIMOnly(this))
        {
            // Counters start from zero for each run.
            rowCount = 0;
            currentCount = 0;
            errorCount = 0;
            messageSuccess = 0;
            messageError = 0;
            messageTotal = 0;
            errorCount = 0;
            UploadHistory();
        }
    }

    /** Worker-thread callers show their messages through the main thread. */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(SynchDataIntentService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a toast only when the successes counted in this run equal the number of rows
     * GetHistoryToUpload still returns; a null or empty cursor shows nothing.
     */
    private void setMessage()
    {
        Cursor historyData = DatabaseHelper.getInstance(context).GetHistoryToUpload();
        if (historyData != null && historyData.getCount() > 0) {
            int myCount=historyData.getCount();
            if(messageSuccess==myCount) {
                Toast.makeText(this, "History uploaded ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void UploadHistory()
    {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Cursor cursor = db.GetLicenseNo();
        cursor.moveToFirst();
        // The licence key comes from the first row of GetLicenseNo and is sent with every post.
        LicenseNo = cursor.getString(0);
        cursor.close();

        // SyncHttpClient blocks, so each post and its callback finish on this worker thread before
        // the loop moves to the next row.
        SyncHttpClient client = new SyncHttpClient();

        client.setMaxConnections(1);
        // Up to 3 retries 45 s apart, and a 180 s timeout.
        client.setMaxRetriesAndTimeout(3, 45000);
        client.setTimeout(180000);
        Cursor pendingHistoryCount = db.GetHistoryCountToUpload();
        // With no pending rows, progress "0" is reported; otherwise passes run until a pass finds
        // nothing and reports "complete".
        if (pendingHistoryCount.getCount() == 0)
        {
            Bundle bundle = new Bundle();
            bundle.putString("progress", "0");
            if (resultReceiver != null) resultReceiver.send(HistoryUploadActivity.RESULT_CODE, bundle);
        } else {
            // Each pass re-queries the pending rows. It repeats while the previous pass read rows
            // (rowCount above 0) or errorCount is above 5.
            do {
                Cursor historyData = db.GetHistoryToUpload();
                rowCount = historyData.getCount();
                // An empty query reports "complete"; rowCount 0 then ends the loop unless
                // errorCount is above 5.
                if(historyData.getCount()==0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("progress", "complete");
                    if (resultReceiver != null) resultReceiver.send(HistoryUploadActivity.RESULT_CODE, bundle);
                }
                historyData.moveToFirst();
                if (historyData != null && historyData.getCount() > 0) {

                    currentCount = 1;
                    errorCount = 0;
                    // A pass stops at the end of the cursor or once more than maxErrors (25)
                    // errors have been counted.
                    while (!historyData.isAfterLast() && errorCount <= maxErrors) {

                        RequestParams params = new RequestParams();
                        final History history = new History();
                        history.populateFromCursor(historyData);

                        // data holds the JSON of every History in the list built from the current
                        // cursor row, as one string.
                        List<History> historyList = history.populateListFromCursor(historyData);
                        jsonHistoryData = new JSONArray();

                        for (int i = 0; i < historyList.size(); i++) {
                            jsonHistoryData.put(historyList.get(i).getJSONObject());
                        }

                        try {
                            params.put("mode","history");
                            params.put("licensekey", LicenseNo);
                            params.put("data", String.valueOf(jsonHistoryData));

                            client.post(URL_History, params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                    super.onSuccess(statusCode, headers, response);

                                    JSONObject serverResp = null;
                                    String sStatus = "";

                                    try {
                                        // The status and guids are read from the last element of
                                        // the reply array only.
                                        for (int i = 0; i < response.length(); i++) {
                                            serverResp = new JSONObject(response.getString(i));
                                            sStatus = serverResp.getString("status");
                                        }

                                        if (sStatus.equals("SUCCESS")) {

                                            // The guid list is comma separated; every guid is
                                            // marked uploaded with a count of 0, using the same
                                            // History object.
                                            String hsuccessguid = serverResp.getString("successguid");
                                            String successguids[] = hsuccessguid.split(",");
                                            for (int j=0; j < successguids.length; j++)
                                            {
                                                history.setCommunicationStatus(Common.Communication_UPLOADED);
                                                history.setCommunicationCount(0);
                                                boolean myhUpdate = db.updateHistorySynchronise(history, successguids[j]);

                                                if(myhUpdate)
                                                {
                                                    toast("Successfully Uploaded");
                                                    messageSuccess++;
                                                }
                                            }
                                            String hfailguid = serverResp.getString("failguid");
                                            String failguids[] = hfailguid.split(",");

                                              // Splitting "" gives [""], so an empty failguid
                                              // means no failures; "a,b" gives two guids, each
                                              // marked as an error and counted.
                                              if (!failguids[0].equals(""))
                                              {
                                                    for (int j=0; j < failguids.length; j++)
                                                    {
                                                        history.setCommunicationStatus(Common.Communication_ERROR);
                                                        history.setCommunicationCount(0);
                                                        boolean myhUpdate = db.updateHistorySynchronise(history, failguids[j]);
                                                        if(myhUpdate)
                                                        {
                                                            toast("Upload Failure");
                                                            messageError++;
                                                        }
                                                        // Each failed guid counts toward maxErrors even when
                                                        // its database update fails.
                                                        errorCount++;
                                                    }
                                              }
                                        }
                                        else {
                                            throw new JSONException(sStatus);
                                        }
                                    } catch (Exception e) {
                                        // An ERROR, a refusal or a reply without its fields counts
                                        // as an error and ends the run; the rows stay pending for
                                        // the next.
                                        errorCount++;
                                        rowCount = 0;
                                        historyData.moveToLast();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    try {
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    } catch (Exception ex) {
                                        toast("The Wifi connection to the machine should be switched off.Connect to WIFI with internet or switch on your mobile data");
                                    }
                                    Log.d("HTTP", "Population Failure");
                                    errorCount++;
                                    // Without the server the run ends; the rows stay pending.
                                    rowCount = 0;
                                    historyData.moveToLast();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // A failed connection comes here, with no reply to read.
                                    onFailure(statusCode, headers, (String) null, throwable);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a failure the cursor was moved to the last row, so this step puts
                        // it past the end and the pass ends.
                        historyData.moveToNext();
                        currentCount++;
                    }
                }
                historyData.close();
            }while (rowCount > 0 || errorCount > 5);
        }
        pendingHistoryCount.close();
        // After any errors, setMessage runs on the main thread 120 s later.
        if(errorCount>0) {
            int seconds = 120;
            int milliSec = seconds * 1000;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    setMessage();
                }
            }, milliSec);

        }
    }
}
