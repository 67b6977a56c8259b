/*
 * Holds one colourant row: its name, code and cylinder, monitor and print colour components, a
 * dummy flag, small and large calibration factors, specific gravity, refill factor and product
 * type. populateFromCursor fills an existing instance from the cursor's current row and is the
 * only member with logic; the rest are plain accessors. Unlike Base's inactive flag, the dummy
 * flag stays a raw int instead of becoming a Boolean.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

public class Colourant {



    private int colourantID;
    private String colourant;
    private String colourantCode;
    private int cylinderID;
    /**
     * Monitor and print colours are kept as separate red, green and blue ints, one per column,
     * with no range check here.
     */
    private int rMonitor;
    private int gMonitor;
    private int bMonitor;
    private int rPrint;
    private int gPrint;
    private int bPrint;
    /**
     * Raw integer from the IsDummy column, not converted to a boolean, so callers decide which
     * values count as a dummy.
     */
    private int isDummy;

    /**
     * Two separate factors are read from the CalibrationFactorSmall and CalibrationFactorLarge
     * columns; nothing here chooses between them.
     */
    private double calibrationFactorSmall, calibrationFactorLarge;
    private double specificGravity;
    private int refillFactor;
    private int productType;

    public int getIsDummy() {
        return isDummy;
    }

    public void setIsDummy(int isDummy) {
        this.isDummy = isDummy;
    }

    public int getColourantID() {
        return colourantID;
    }

    public void setColourantID(int colourantID) {
        this.colourantID = colourantID;
    }

    public String getColourant() {
        return colourant;
    }

    public void setColourant(String colourant) {
        this.colourant = colourant;
    }

    public String getColourantCode() {
        return colourantCode;
    }

    public void setColourantCode(String colourantCode) {
        this.colourantCode = colourantCode;
    }

    public int getCylinderID() {
        return cylinderID;
    }

    public void setCylinderID(int cylinderID) {
        this.cylinderID = cylinderID;
    }

    public int getrMonitor() {
        return rMonitor;
    }

    public void setrMonitor(int rMonitor) {
        this.rMonitor = rMonitor;
    }

    public int getgMonitor() {
        return gMonitor;
    }

    public void setgMonitor(int gMonitor) {
        this.gMonitor = gMonitor;
    }

    public int getbMonitor() {
        return bMonitor;
    }

    public void setbMonitor(int bMonitor) {
        this.bMonitor = bMonitor;
    }

    public int getrPrint() {
        return rPrint;
    }

    public void setrPrint(int rPrint) {
        this.rPrint = rPrint;
    }

    public int getgPrint() {
        return gPrint;
    }

    public void setgPrint(int gPrint) {
        this.gPrint = gPrint;
    }

    public int getbPrint() {
        return bPrint;
    }

    public void setbPrint(int bPrint) {
        this.bPrint = bPrint;
    }



    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public double getCalibrationFactorSmall() {
        return calibrationFactorSmall;
    }

    public void setCalibrationFactorSmall(double calibrationFactorSmall) {
        this.calibrationFactorSmall = calibrationFactorSmall;
    }

    public double getCalibrationFactorLarge() {
        return calibrationFactorLarge;
    }

    public void setCalibrationFactorLarge(double calibrationFactorLarge) {
        this.calibrationFactorLarge = calibrationFactorLarge;
    }

    public double getSpecificGravity() {
        return specificGravity;
    }

    public void setSpecificGravity(double specificGravity) {
        this.specificGravity = specificGravity;
    }

    public int getRefillFactor() {
        return refillFactor;
    }

    public void setRefillFactor(int refillFactor) {
        this.refillFactor = refillFactor;
    }



    /**
     * Copies every field from the cursor's current row without moving the cursor, so callers
     * iterate themselves. Columns are looked up by name, so their order in the query does not
     * matter. getColumnIndex returns -1 for an absent name, so all sixteen must be selected.
     */
    public void populateFromCursor(Cursor cursor) {

        // Use the cursor column names to get our ordinals
        int colourantIDColumn = cursor.getColumnIndex("ColourantID");
        int colourantColumn = cursor.getColumnIndex("Colourant");
        int colourantCodeColumn = cursor.getColumnIndex("ColourantCode");
        int cylinderIDColumn = cursor.getColumnIndex("CylinderID");
        int rMonitorColumn = cursor.getColumnIndex("RMonitor");
        int gMonitorColumn = cursor.getColumnIndex("GMonitor");
        int bMonitorColumn = cursor.getColumnIndex("BMonitor");
        int rPrintColumn = cursor.getColumnIndex("RPrint");
        int gPrintColumn = cursor.getColumnIndex("GPrint");
        int bPrintColumn = cursor.getColumnIndex("BPrint");
        int isDummyColumn = cursor.getColumnIndex("IsDummy");
        int calibrationFactorSmallColumn = cursor.getColumnIndex("CalibrationFactorSmall");
        int calibrationFactorLargeColumn = cursor.getColumnIndex("CalibrationFactorLarge");
        int specificGravityColumn = cursor.getColumnIndex("SpecificGravity");
        int refillFactorColumn = cursor.getColumnIndex("RefillFactor");

        setColourantID(cursor.getInt(colourantIDColumn));

        // Looked up after the ID is set, but the order of lookups and setters here does not change
        // the result, since each read depends only on its own column index.
        int productTypeColumn = cursor.getColumnIndex("ProductType");

        setColourant(cursor.getString(colourantColumn));
        setColourantCode(cursor.getString(colourantCodeColumn));
        setCylinderID(cursor.getInt(cylinderIDColumn));
        setrMonitor(cursor.getInt(rMonitorColumn));
        setgMonitor(cursor.getInt(gMonitorColumn));
        setbMonitor(cursor.getInt(bMonitorColumn));
        setrPrint(cursor.getInt(rPrintColumn));
        setgPrint(cursor.getInt(gPrintColumn));
        setbPrint(cursor.getInt(bPrintColumn));
        // Stored unchanged, so a value such as 2 stays 2 rather than being folded to 1.
        setIsDummy(cursor.getInt(isDummyColumn));
        setCalibrationFactorSmall(cursor.getDouble(calibrationFactorSmallColumn));
        setCalibrationFactorLarge(cursor.getDouble(calibrationFactorLargeColumn));
        setSpecificGravity(cursor.getDouble(specificGravityColumn));
        // RefillFactor is read as an int, unlike the double calibration factors and specific
        // gravity above.
        setRefillFactor(cursor.getInt(refillFactorColumn));
        setProductType(cursor.getInt(productTypeColumn));

    }
}
