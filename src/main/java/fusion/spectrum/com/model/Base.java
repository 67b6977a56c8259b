/*
 * Holds one base record loaded from a database cursor and can turn it into a compact JSON object.
 * populateFromCursor fills an existing instance from the cursor's current row.
 * populateListFromCursor builds new, partly filled instances from the current row to the end.
 * getJSONObject reads only ID, name, product type and code, the same four fields the list loader
 * fills, so objects from either path serialize the same way. Neither loader moves the cursor to
 * its first row, so callers position it beforehand.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Base {
    private int baseID;
    private String base;
    private String baseCode;
    /**
     * Kept as a primitive float although its getter and setter use Float, so the setter unboxes
     * its argument and passing null throws NullPointerException.
     */
    private float specificGravity;
    private int rMonitor;
    private int gMonitor;
    private int bMonitor;
    private int rPrint;
    private int gPrint;
    private int bPrint;
    /**
     * Stays null until set; populateFromCursor derives it from an integer column.
     */
    private Boolean inActive;
    /**
     * Not read by populateFromCursor, so it keeps whatever a caller last set, null by default.
     */
    private String updateGUID;
    private int productType;



    public int getBaseID() {
        return baseID;
    }

    public void setBaseID(int baseID) {
        this.baseID = baseID;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getBaseCode() {
        return baseCode;
    }

    public void setBaseCode(String baseCode) {
        this.baseCode = baseCode;
    }

    public Float getSpecificGravity() {
        return specificGravity;
    }

    public void setSpecificGravity(Float specificGravity) {
        this.specificGravity = specificGravity;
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

    public Boolean getInActive() {
        return inActive;
    }

    public void setInActive(Boolean inActive) {
        this.inActive = inActive;
    }

    public String getUpdateGUID() {
        return updateGUID;
    }

    public void setUpdateGUID(String updateGUID) {
        this.updateGUID = updateGUID;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }



    /**
     * Copies the cursor's current row into this object without moving the cursor. getColumnIndex
     * returns -1 for an absent name, so the query must select every listed column, though their
     * order does not matter.
     */
    public void populateFromCursor(Cursor cursor) {

        // Use the cursor column names to get our ordinals
        int baseIDColumn = cursor.getColumnIndex("BaseID");
        int baseColumn = cursor.getColumnIndex("Base");
        int baseCodeColumn = cursor.getColumnIndex("BaseCode");
        int specificGravityColumn = cursor.getColumnIndex("SpecificGravity");
        int rMonitorColumn = cursor.getColumnIndex("RMonitor");
        int gMonitorColumn = cursor.getColumnIndex("GMonitor");
        int bMonitorColumn = cursor.getColumnIndex("BMonitor");
        int rPrintColumn = cursor.getColumnIndex("RPrint");
        int gPrintColumn = cursor.getColumnIndex("GPrint");
        int bPrintColumn = cursor.getColumnIndex("BPrint");
        int inActiveColumn = cursor.getColumnIndex("InActive");
        int productTypeColumn = cursor.getColumnIndex("ProductType");

        setBaseID(cursor.getInt(baseIDColumn));
        setBase(cursor.getString(baseColumn));
        setBaseCode(cursor.getString(baseCodeColumn));
        setSpecificGravity(cursor.getFloat(specificGravityColumn));
        setrMonitor(cursor.getInt(rMonitorColumn));
        setgMonitor(cursor.getInt(gMonitorColumn));
        setbMonitor(cursor.getInt(bMonitorColumn));
        setrPrint(cursor.getInt(rPrintColumn));
        setgPrint(cursor.getInt(gPrintColumn));
        setbPrint(cursor.getInt(bPrintColumn));
        // Any value above zero counts as inactive: 1 gives true, and 0 or a negative value gives
        // false.
        setInActive(cursor.getInt(inActiveColumn) > 0);
        setProductType(cursor.getInt(productTypeColumn));

    }
    /**
     * Builds one new Base per row from the current position to the last, leaving this object
     * unchanged. Fields other than ID, name, code and product type keep defaults such as 0 and
     * null. On an empty cursor isAfterLast is already true, so the list is empty. Otherwise the
     * do-while ends when moveToNext fails, leaving the cursor after the last row, so the outer
     * loop runs once.
     */
    public List<Base> populateListFromCursor(Cursor cursor) {
        List<Base> empList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            do {
                // Use the cursor column names to get our ordinals
                int baseIDColumn = cursor.getColumnIndex("BaseID");
                int baseColumn = cursor.getColumnIndex("Base");
                int baseCodeColumn = cursor.getColumnIndex("BaseCode");
                int productTypeColumn = cursor.getColumnIndex("ProductType");

                Base base = new Base();
                base.baseID=(cursor.getInt(baseIDColumn));
                base.base=(cursor.getString(baseColumn));
                base.baseCode=(cursor.getString(baseCodeColumn));
                base.productType=(cursor.getInt(productTypeColumn));
                empList.add(base);
            } while (cursor.moveToNext());
        }
        return empList;
    }
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("BId", baseID);
            // Name and product type share one key, joined by a tilde: base "White" with product
            // type 2 gives "White~2".
            obj.put("BNm", base+"~"+productType);
            obj.put("Bcd", baseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
