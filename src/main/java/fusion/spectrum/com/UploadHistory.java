/*
 * Uploads locally stored history rows to the server from a screen with one button. A click starts
 * asyncTaskHistoryUpload, which shows the progress bar and then runs uploadHistory on its
 * background thread. uploadHistory reads the license key, walks the pending-history cursor and
 * posts one request per row with a blocking SyncHttpClient, so each response handler updates the
 * database before the next row is read. The counters and pendingdata are activity fields shared by
 * that background work and onPostExecute, which restores the button and reports the outcome.
 */
package fusion.spectrum.com;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import fusion.spectrum.com.model.History;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadHistory extends AppCompatActivity {

    /**
     * Filled at the start of each upload from the first column of the first GetLicenseNo row, and
     * sent with every request as licensekey.
     */
    String LicenseNo = "";
    int rowCount = 0;
    int currentCount = 0;
    int errorCount = 0;
    /**
     * The loop stops before the next row once errorCount exceeds this. With 25 it ends after the
     * 26th counted failure, and a single response can add several failures at once.
     */
    int maxErrors = 25;
    /**
     * Counts guids the server reported as successful whose local update returned true; it is
     * compared with rowCount to decide whether to show the success toast.
     */
    int messageSuccess = 0;
    int messageError = 0;
    int messageTotal = 0;

    JSONArray jsonHistoryData = new JSONArray();

    /**
     * Built once, when this activity object is created, from the base URL preference at that
     * moment.
     */
    String URL_History = PreferenceCommon.getInstance().getBASE_URL() + "history.php";

    private ProgressBar progressbar;
    TextView textView;
    Button btn_upload;

    /**
     * Stays true unless the history query returns no rows; onPostExecute uses it to choose between
     * its two status messages.
     */
    boolean pendingdata = true;

    int product_Type = PreferenceCommon.getInstance().getProduct_type();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_upload);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // The action bar colour and title are set per product type only on Lollipop and later;
        // older releases keep the default bar.
        if (product_Type == Common.ProductTypeDecorative) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.toolbarBG)));
                actionBar.setTitle("History Upload (DECO)");
            }
        }

        if (product_Type == Common.ProductTypeSolvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.GmailRedDark)));
                actionBar.setTitle("History Upload (SOL)");
            }
        }

        progressbar = (ProgressBar) findViewById(R.id.progress);
        progressbar.setIndeterminate(false);

        textView = (TextView) findViewById(R.id.txtstatus);
        btn_upload = (Button) findViewById(R.id.btn_upload);

        clickevent();
    }

    private void clickevent() {
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A new task object is created per click, because an AsyncTask instance can be
                    // executed only once.
                    asyncTaskHistoryUpload asyncTaskHistoryUpload = new asyncTaskHistoryUpload();
                    asyncTaskHistoryUpload.execute();
                } catch (Exception e) {

                }
            }
        });
    }

    public class asyncTaskHistoryUpload extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressbar.setVisibility(View.GONE);
            Common.enableButton(btn_upload, true);

            if (!pendingdata) {
                textView.setText("No data to upload");
            } else {
                textView.setText("Upload complete");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            Common.enableButton(btn_upload, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The whole upload runs synchronously on the worker thread, so onPostExecute runs only
            // after every blocking request has returned or the error limit has ended the loop.
            uploadHistory();
            return null;
        }
    }

    private void uploadHistory() {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(UploadHistory.this);
        RequestParams params;

        Cursor licenseCursor = databaseHelper.GetLicenseNo();
        licenseCursor.moveToFirst();
        LicenseNo = licenseCursor.getString(0);
        licenseCursor.close();

        SyncHttpClient httpClient = new SyncHttpClient();
        // Uses one connection and a 180000 ms (three minute) timeout; because post blocks, rows
        // are sent strictly one after another.
        httpClient.setMaxConnections(1);
        httpClient.setTimeout(180000);

        final Cursor cursor = databaseHelper.GetHistoryToUpload();
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            rowCount = cursor.getCount();
            int count = 1;
            currentCount = count;
            errorCount = 0;
            messageSuccess = 0;
            messageError = 0;

            while (!cursor.isAfterLast()) {

                if (errorCount > maxErrors) {
                    break;
                }

                params = new RequestParams();
                final History history = new History();

                history.populateFromCursor(cursor);

                List<History> historyList = history.populateListFromCursor(cursor);

                // The list built from the cursor is serialised entry by entry into a fresh array,
                // so each request carries only this row's data, sent as a string under data.
                jsonHistoryData = new JSONArray();
                for (int i = 0; i < historyList.size(); i++) {
                    jsonHistoryData.put(historyList.get(i).getJSONObject());
                }
                try {

                    params.put("mode", "history");
                    params.put("licensekey", LicenseNo);

                    params.put("data", String.valueOf(jsonHistoryData));

                    // The handler runs on this thread before post returns, so this row's counters
                    // and database updates are done before cursor.moveToNext.
                    httpClient.post(URL_History, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, JSONArray response) {

                            super.onSuccess(i, headers, response);

                            JSONObject jsonObject = null;
                            String status = "";

                            try {
                                // Each pass overwrites jsonObject and status, so only the last
                                // element of the response array is used. An empty array leaves
                                // status empty and jsonObject null, so neither branch runs.
                                for (int index = 0; index < response.length(); index++) {
                                    jsonObject = new JSONObject(response.getString(index));
                                    status = jsonObject.getString("status");
                                }

                                if (status.equals("SUCCESS")) {

                                    String successGuid = jsonObject.getString("successguid");

                                    // For example, a successguid of 'a,b' gives two updates. The
                                    // same history object is reused for each call; only the guid
                                    // changes.
                                    String[] guids = successGuid.split(",");
                                    for (int idx = 0; idx < guids.length; idx++) {
                                        String guid = guids[idx];

                                        history.setCommunicationStatus(Common.Communication_UPLOADED);
                                        history.setCommunicationCount(0);

                                        if (databaseHelper.updateHistorySynchronise(history, guid)) {
                                            messageSuccess++;
                                        }

                                    }

                                    // Each failguid entry is marked with the error status and adds
                                    // to errorCount whether or not its local update succeeds. The
                                    // empty check is needed because splitting an empty string on a
                                    // comma yields one empty element, which would count a failure.
                                    String failGuid = jsonObject.getString("failguid");
                                    // An empty failguid means no failures.
                                    guids = failGuid.isEmpty() ? new String[0] : failGuid.split(",");
                                    for (int idx = 0; idx < guids.length; idx++) {
                                        String guid = guids[idx];

                                        history.setCommunicationStatus(Common.Communication_ERROR);
                                        history.setCommunicationCount(0);

                                        if (databaseHelper.updateHistorySynchronise(history, guid)) {
                                            messageError++;
                                        }

                                        errorCount++;
                                    }


                                } else if (status.equals("ERROR")) {

                                }

                                // This is checked after every response, so the toast appears once
                                // the running total of confirmed guids equals the number of rows
                                // the query returned, e.g. 10 rows and 10 successful updates.
                                if (messageSuccess == rowCount) {
                                    // Callbacks run on the background thread; toasts need the UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UploadHistory.this, "Successfully Uploaded", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("HTTP", "Population Failure");
                            // Counts one error per failed row toward maxErrors; this handler makes
                            // no database update, so the row keeps its previous status.
                            errorCount++;
                        }

                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                cursor.moveToNext();

                currentCount++;
            }

        } else {
            pendingdata = false;

        }
        cursor.close();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, simply closes the screen.
        finish();
        return true;
    }

}
