/*
 * Binds parallel arrays of calibration ranges, factors, ids and s-factors to list rows, one row
 * per factor entry. The constructor loads the signed-in user value and the three role passwords
 * once. Each row then shows its range and factor, with two icons that open the check or edit
 * screen carrying that row's data. Ranges are shown and passed unchanged when the system unit id
 * is 1, and otherwise divided by the quantity per shot.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<String>{
    private final Context context;
    /**
     * ranges, factors, ids and sFactors are read by the same row position, and factors sets the
     * row count, so the other arrays must be at least as long as factors.
     */
    private final String[] ranges;
    private final String[] factors;
    private final String Color;
    private final int[] sFactors;
    private final int[] ids;
    /**
     * Formats factors with at most two decimals and a '.' separator whatever the device locale, so
     * Float.valueOf can parse the result back.
     */
    DecimalFormat format=new DecimalFormat("#####.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Uses the default locale, so converted ranges may show a comma separator, with up to three
     * decimals.
     */
    DecimalFormat two = new DecimalFormat("##.###");
    String user;
    String admin;
    String dealer;
    String general;

    public ListAdapter(Context context, String[] ranges, String[] factors, int[] ids, String color, int []sfactors) {
        super(context,R.layout.item_listview, factors);
        this.context=context;
        this.ranges = ranges;
        this.factors = factors;
        this.ids = ids;
        this.Color = color;
        this.sFactors = sfactors;

        // The "user" entry holds the password of the role that logged in, as written by
        // LoginActivity.login.
        SharedPreferences  pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        user = pref.getString("user", null);

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Cursor cursorsetup = dbHelper.GetSetup();
        cursorsetup.moveToFirst();
        // If the setup query returns several rows, the last row's passwords are kept; with no rows
        // these fields stay null.
        while (!cursorsetup.isAfterLast()) {

            admin = cursorsetup.getString(cursorsetup.getColumnIndex("AdminPassword"));
            dealer = cursorsetup.getString(cursorsetup.getColumnIndex("DealerPassWord"));
            general = cursorsetup.getString(cursorsetup.getColumnIndex("GeneralUserPassword"));
            cursorsetup.moveToNext();
        }
        cursorsetup.close();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View rowView=inflater.inflate(R.layout.item_listview, parent, false);
        TextView txtRange = (TextView) rowView.findViewById(R.id.txtrange);
        TextView txtFactor = (TextView) rowView.findViewById(R.id.txtfactor);
        ImageView imgCheck = (ImageView) rowView.findViewById(R.id.imgcheck);
        ImageView imgEdit = (ImageView) rowView.findViewById(R.id.imgedit);
        TextView txtSFactor = (TextView) rowView.findViewById(R.id.txtsfactor);

        int unitType = Common.SETUP_DETAILS.getSystemUnitID();
        double QTYperShots = Common.SETUP_DETAILS.getQuantityPerShot();


        // Both icons are tagged with the row position, and the click handlers read it back to pick
        // this row's array entries.
        imgCheck.setTag(new Integer(position));
        imgEdit.setTag(new Integer(position));
        imgCheck.setVisibility(View.VISIBLE);

       // Edit is offered only when the stored user value equals the admin password, which happens
       // after an administrator login.
       if (user.equals(admin)){
           imgEdit.setVisibility(View.VISIBLE);
       }
       else{
           imgEdit.setVisibility(View.GONE);
       }

        imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CheckCalibrationActivity.class);
                // imgEdit carries the same position tag as imgCheck, so either tag selects this
                // row.
                intent.putExtra("ID",ids[(int) imgEdit.getTag()]);
                intent.putExtra("Colour",Color);
                intent.putExtra("SFactor",sFactors[(int) imgEdit.getTag()]);

                if(unitType == 1){
                    intent.putExtra("Range",ranges[(int) imgEdit.getTag()]);
                }else{
                    // For a range of "12.5" and 2.5 per shot this passes "5"; a non-numeric range
                    // makes parseDouble throw.
                    double range = Double.parseDouble(ranges[(int) imgEdit.getTag()])/QTYperShots;
                    intent.putExtra("Range",two.format(range));

                }
                intent.putExtra("Factor",factors[(int) imgEdit.getTag()]);
                context.startActivity(intent);
            }
        });

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditCalibrationActivity.class);
                intent.putExtra("ID",ids[(int) imgEdit.getTag()]);
                intent.putExtra("Colour",Color);
                intent.putExtra("SFactor",sFactors[(int) imgEdit.getTag()]);
                if(unitType == 1){
                    intent.putExtra("Range",ranges[(int) imgEdit.getTag()]);
                }else{
                    double range = Double.parseDouble(ranges[(int) imgEdit.getTag()])/QTYperShots;
                    intent.putExtra("Range",two.format(range));

                }
                intent.putExtra("Factor",factors[(int) imgEdit.getTag()]);
                context.startActivity(intent);
            }
        });

                // Parsing happens for each row, so a non-numeric range or factor throws while the
                // list draws.
                Float fLbl = Float.parseFloat(ranges[position]);
                Float fLbl2 = Float.parseFloat(factors[position]);
                Float fLbl3 = Float.valueOf(fLbl);
                double dLbl3 = fLbl.floatValue()/QTYperShots;
                if(unitType == 1){

                    // Float's own toString is used here, so "12" displays as "12.0".
                    txtRange.setText(String.valueOf(fLbl3));
                }
                else{
                    txtRange.setText(two.format(dLbl3));

                }
                // Rounds to two decimals and then reparses through Float, so "3.14159" shows
                // "3.14" and "3" shows "3.0".
                txtFactor.setText(String.valueOf(Float.valueOf(format.format(fLbl2))));

                String s = ranges[position];
                // Writes the raw range to standard output for each row drawn.
                System.out.println(s);

        return rowView;
    }
}
