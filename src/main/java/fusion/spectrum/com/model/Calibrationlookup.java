/*
 * Holds one calibration lookup row pairing a cylinder and colourant code with a dispense quantity
 * and factor, filled from a database cursor.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

public class Calibrationlookup {
    private int ID;
    private int cylinderID;
    private double dispenseQuantity;
    /**
     * Kept as double and read with getDouble, so fractional factors from the table keep their
     * decimal part.
     */
    private double factor;
    private String colourantCode;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getCylinderID() {
        return cylinderID;
    }

    public void setCylinderID(int cylinderID) {
        this.cylinderID = cylinderID;
    }

    public double getDispenseQuantity() {
        return dispenseQuantity;
    }

    public void setDispenseQuantity(double dispenseQuantity) {
        this.dispenseQuantity = dispenseQuantity;
    }

    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public String getColourantCode() {
        return colourantCode;
    }

    public void setColourantCode(String colourantCode) {
        this.colourantCode = colourantCode;
    }



    /**
     * Copies the cursor's current row without moving it; callers position the cursor first and
     * loop themselves for several rows. Each of the five column names must be present in the
     * query, since getColumnIndex gives -1 for an absent one.
     */
    public void populateFromCursor(Cursor cursor) {

        // Use the cursor column names to get our ordinals
        int IDColumn = cursor.getColumnIndex("ID");
        int cylinderIDColumn = cursor.getColumnIndex("CylinderID");
        int dispenseQuantityColumn = cursor.getColumnIndex("DispenseQuantity");
        int factorColumn = cursor.getColumnIndex("Factor");
        int colourantCodeColumn = cursor.getColumnIndex("ColourantCode");

        setID(cursor.getInt(IDColumn));
        setCylinderID(cursor.getInt(cylinderIDColumn));
        setDispenseQuantity(cursor.getDouble(dispenseQuantityColumn));
        setFactor(cursor.getDouble(factorColumn));
        setColourantCode(cursor.getString(colourantCodeColumn));

    }



}
