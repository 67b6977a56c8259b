/*
 * Builds a table of calibration history records at runtime. onCreate sets orientation and the
 * action bar, then initview adds a bold header row to the TableLayout. It then adds one TableRow
 * per GetCalibHistory cursor row, each followed by a 1dp black divider view. When
 * Common.TuningFactor is set, an extra Tuning Factor column is added to the header and to each
 * data row. Any options item finishes the activity, while back does nothing.
 */
package fusion.spectrum.com;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CalibrationHistoryActivity extends AppCompatActivity {

    HorizontalScrollView hScroll;
    ScrollView vScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in landscape, then re-requests the orientation the configuration reports at this
        // point: the same pattern CalibrationActivity uses, with the defaults reversed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_calibrationhistory);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("Calibration History");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        initview();
    }

    private void initview() {
        hScroll = (HorizontalScrollView) findViewById(R.id.hscrll1);
        vScroll = (ScrollView) findViewById(R.id.scrollView1);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        TableRow tr ;
        TableLayout tabLayout = ( TableLayout)findViewById( R.id.table_main );
        tr= new TableRow(this);
        // Weight 1.0 lets the row share spare width; the margins are in pixels: 5 left, 8 top, 5
        // right, 5 bottom.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(5, 8, 5, 5);
        tr.setLayoutParams(params);
        TextView textViewBold = new TextView(this);
        textViewBold.setText(" Colourant ");
        textViewBold.setTextSize(18);
        // Later headers take their typeface from textViewBold, so every header cell uses the same
        // family in bold.
        textViewBold.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
        textViewBold.setTextColor(Color.DKGRAY);

        // The order of these addView calls sets the column order: Colourant, Dispense Qty,
        // Calibration Factor, Modified On, User, then optional Tuning Factor. The data cells below
        // are added in the same order so they line up under their headers.
        tr.addView(textViewBold);

        TextView labelTName = new TextView(this);
        labelTName.setText("  Dispense Qty ");
        labelTName.setTextSize(18);
        labelTName.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
        labelTName.setTextColor(Color.DKGRAY);
        tr.addView(labelTName);

        TextView labelTType = new TextView(this);
        labelTType.setText(" Calibration Factor ");
        labelTType.setTextSize(18);
        labelTType.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
        labelTType.setTextColor(Color.DKGRAY);
        tr.addView(labelTType);

        TextView labelTAdd = new TextView(this);
        labelTAdd.setText("  Modified On ");
        labelTAdd.setTextSize(18);
        labelTAdd.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
        labelTAdd.setTextColor(Color.DKGRAY);
        tr.addView(labelTAdd);

        TextView labelStatus = new TextView(this);
        labelStatus.setText("  User ");
        labelStatus.setTextSize(18);
        labelStatus.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
        labelStatus.setTextColor(Color.DKGRAY);
        tr.addView(labelStatus);

        // The data rows check the same flag, so this header column lines up with the values added
        // below.
        if (Common.TuningFactor) {
            TextView labelTuning = new TextView(this);
            labelTuning.setText("  Tuning Factor ");
            labelTuning.setTextSize(18);
            labelTuning.setTypeface(textViewBold.getTypeface(), Typeface.BOLD);
            labelTuning.setTextColor(Color.DKGRAY);
            tr.addView(labelTuning);
        }

        tabLayout.addView(tr);
        // Columns are read by index: 4 colourant name, 2 dispense quantity, 3 calibration factor,
        // 6 modified-on text, 5 user, 7 tuning factor. The query's column order must match this
        // mapping.
        Cursor resdata = databaseHelper.GetCalibHistory();
        int countdata = resdata.getCount();


        if (countdata < 0) {
            Toast.makeText(this, "NoData Found", Toast.LENGTH_LONG).show();
        } else {
            // With zero rows only the header is shown, and the cursor is still closed below.
            if (countdata > 0) {
                resdata.moveToFirst();
                int row = 0;
                while (resdata.isAfterLast() == false) {

                    // The inner loop reads all countdata rows, moving the cursor once per row.
                    // When it ends the cursor is after the last row, so the outer loop makes a
                    // single pass.
                    while (row < countdata) {
                        TableRow tr2;
                        tr2 = new TableRow(this);
                        TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                        params2.setMargins(5, 8, 5, 5);

                        tr2.setLayoutParams(params2);

                        TextView labeltupd_colourantname = new TextView(this);


                        // Trailing spaces pad the colourant cell away from the next column.
                        labeltupd_colourantname.setText(resdata.getString(4) + "  ");
                        labeltupd_colourantname.setTextColor(Color.DKGRAY);
                        labeltupd_colourantname.setGravity(Gravity.CENTER);
                        tr2.addView(labeltupd_colourantname);

                        TextView labeltupd_disqty = new TextView(this);


                        // The quantity shows one decimal and the factor two: 12.345 becomes "12.3"
                        // and 1.048 becomes "1.05". String.format uses the device's default
                        // locale, so the decimal separator follows it.
                        labeltupd_disqty.setText(String.format("%.1f", resdata.getDouble(2)));
                        labeltupd_disqty.setTextColor(Color.DKGRAY);
                        labeltupd_disqty.setGravity(Gravity.CENTER);
                        tr2.addView(labeltupd_disqty);

                        TextView labeltupd_calfactor = new TextView(this);


                        labeltupd_calfactor.setText(String.format("%.2f", resdata.getDouble(3)));
                        labeltupd_calfactor.setTextColor(Color.DKGRAY);
                        labeltupd_calfactor.setGravity(Gravity.CENTER);
                        tr2.addView(labeltupd_calfactor);

                        TextView labeltupd_modifiedon = new TextView(this);


                        labeltupd_modifiedon.setText( resdata.getString(6));
                        labeltupd_modifiedon.setTextColor(Color.DKGRAY);
                        labeltupd_modifiedon.setGravity(Gravity.CENTER);
                        tr2.addView(labeltupd_modifiedon);


                        TextView labeltswchange_status = new TextView(this);


                        // Leading spaces push the user name off the modified-on column.
                        labeltswchange_status.setText("   " + resdata.getString(5));
                        labeltswchange_status.setTextColor(Color.DKGRAY);
                        labeltswchange_status.setGravity(Gravity.CENTER);
                        tr2.addView(labeltswchange_status);



                        if (Common.TuningFactor) {
                            TextView labelDeno = new TextView(this);
                            // The tuning factor is read as an integer, so only whole values are
                            // shown.
                            labelDeno.setText("   " + String.valueOf(resdata.getInt(7)));
                            labelDeno.setTextColor(Color.DKGRAY);
                            labelDeno.setGravity(Gravity.CENTER);
                            tr2.addView(labelDeno);
                        }

                        tabLayout.addView(tr2);

                        // A black view one dp tall is added after every data row as its divider.
                        View border = new View(this);
                        border.setBackgroundColor(Color.parseColor("#000000"));

                        // Converts 1dp to pixels, rounded: a density of 2.0 gives 2 px and 0.75
                        // gives 1 px.
                        final float scale = getResources().getDisplayMetrics().density;
                        int pixels = (int) (scale * 1.0f + 0.5f);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, pixels);
                        border.setLayoutParams(layoutParams);
                        tabLayout.addView(border);

                        // The cursor advances once per built row, keeping row and cursor position
                        // in step.
                        resdata.moveToNext();

                        row++;
                    }
                }
            }
            // Closed on both the empty and the non-empty path.
            resdata.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including home/up, finishes the activity.
        finish();
        return true;
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }
}
