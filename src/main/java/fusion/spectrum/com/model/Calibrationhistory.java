/*
 * Holds one calibration history row: the same cylinder, quantity, factor and colourant values as
 * Calibrationlookup, plus the user and modification time. populateFromCursor fills an existing
 * instance from the cursor's current row and is the only member with logic; the rest are plain
 * accessors.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

public class Calibrationhistory {
    private int ID;
    private int cylinderID;
    private double dispenseQuantity;
    private double factor;
    private String colourantCode;
    private String user;
    /**
     * Stored as the string the cursor returns; no date parsing or formatting is done here.
     */
    private String modifiedon;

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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getModifiedon() {
        return modifiedon;
    }

    public void setModifiedon(String modifiedon) {
        this.modifiedon = modifiedon;
    }

    /**
     * Reads the row the cursor is already on and does not advance it, so callers loop over rows
     * themselves. Columns are found by name, and getColumnIndex returns -1 for a missing name, so
     * the query must select all seven, including User and ModifiedOn.
     */
    public void populateFromCursor(Cursor cursor) {

        // Use the cursor column names to get our ordinals
        int IDColumn = cursor.getColumnIndex("ID");
        int cylinderIDColumn = cursor.getColumnIndex("CylinderID");
        int dispenseQuantityColumn = cursor.getColumnIndex("DispenseQuantity");
        int factorColumn = cursor.getColumnIndex("Factor");
        int colourantCodeColumn = cursor.getColumnIndex("ColourantCode");
        int userColumn = cursor.getColumnIndex("User");
        int modifiedonColumn = cursor.getColumnIndex("ModifiedOn");

        setID(cursor.getInt(IDColumn));
        setCylinderID(cursor.getInt(cylinderIDColumn));
        setDispenseQuantity(cursor.getDouble(dispenseQuantityColumn));
        setFactor(cursor.getDouble(factorColumn));
        setColourantCode(cursor.getString(colourantCodeColumn));
        setUser(cursor.getString(userColumn));
        setModifiedon(cursor.getString(modifiedonColumn));

    }



}
