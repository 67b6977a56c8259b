/*
 * Carries one dispense history row between the database and the server. populateFromCursor copies
 * the cursor's current row into the fields by column name. populateListFromCursor walks from the
 * current row to the end, making a new History per row. getJSONObject writes every field back out
 * under the same names as the columns. Column names, fields and JSON keys must stay in step, so a
 * column added in one place needs the other two.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dispense history row (sp_history): saved after a dispense and uploaded to the server, which
 * answers with the CommunicationGUIDs that it took or refused.
 */
public class History {
    /**
     * Date, base name and base code have no accessors. They are filled only by populateFromCursor
     * and read only by getJSONObject.
     */
    private String historyDate;
    private String base;
    private String baseCode;
    /**
     * Ids are kept as ints, and populateFromCursor fills them with getInt.
     */
    private int shadeID;
    private int customShadeID;
    private int canSizeID;
    private int canUnitID;
    /**
     * The can size is a whole number here, while colourant quantities below are doubles.
     */
    private int canSize;
    private int baseID;
    private int unitID;
    private int productType;
    /**
     * The status and count come from the row and go back into the JSON as read. Nothing in this
     * class changes them.
     */
    private int communicationStatus;
    private int communicationCount;
    /**
     * The can number is kept as text, unlike the numeric can size.
     */
    private String canNumber;
    private String product;
    private String subProduct;
    private String shade;
    private String shadeCode;
    private String customerName;
    private String customerPhoneNo;
    private String key1;
    private String key2;
    private String formulation;
    /**
     * The field is named shadeedit, but its column and JSON key are both "ShadeEdit".
     */
    private String shadeedit;
    /**
     * Read from the CommunicationGUID column and sent back under the same key. This class never
     * creates one.
     */
    private String communicationGUID;
    /**
     * Sixteen fixed slots, with slot n holding one colourant's code and quantity. Codes are text
     * and quantities are doubles, so fractional amounts survive the trip from cursor to JSON.
     */
    private String colourant1Code;
    private double colourant1Qty;
    private String colourant2Code;
    private double colourant2Qty;
    private String colourant3Code;
    private double colourant3Qty;
    private String colourant4Code;
    private double colourant4Qty;
    private String colourant5Code;
    private double colourant5Qty;
    private String colourant6Code;
    private double colourant6Qty;
    private String colourant7Code;
    private double colourant7Qty;
    private String colourant8Code;
    private double colourant8Qty;
    private String colourant9Code;
    private double colourant9Qty;
    private String colourant10Code;
    private double colourant10Qty;
    private String colourant11Code;
    private double colourant11Qty;
    private String colourant12Code;
    private double colourant12Qty;
    private String colourant13Code;
    private double colourant13Qty;
    private String colourant14Code;
    private double colourant14Qty;
    private String colourant15Code;
    private double colourant15Qty;
    private String colourant16Code;
    private double colourant16Qty;

    /**
     * Plain accessors from here on: each getter returns its field, and each setter stores any
     * value without checks, including null for the strings.
     */
    public int getShadeID() {
        return shadeID;
    }

    public void setShadeID(int shadeID) {
        this.shadeID = shadeID;
    }

    public int getCustomShadeID() {
        return customShadeID;
    }

    public void setCustomShadeID(int customShadeID) {
        this.customShadeID = customShadeID;
    }

    public int getCanSizeID() {
        return canSizeID;
    }

    public void setCanSizeID(int canSizeID) {
        this.canSizeID = canSizeID;
    }

    public int getCanUnitID() {
        return canUnitID;
    }

    public void setCanUnitID(int canUnitID) {
        this.canUnitID = canUnitID;
    }

    public int getCanSize() {
        return canSize;
    }

    public void setCanSize(int canSize) {
        this.canSize = canSize;
    }

    public int getBaseID() {
        return baseID;
    }

    public void setBaseID(int baseID) {
        this.baseID = baseID;
    }

    public int getUnitID() {
        return unitID;
    }

    public void setUnitID(int unitID) {
        this.unitID = unitID;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * populateFromCursor fills the status through this setter. Because it is public, other code
     * can change the value before getJSONObject is called.
     */
    public int getCommunicationStatus() {
        return communicationStatus;
    }

    public void setCommunicationStatus(int communicationStatus) {
        this.communicationStatus = communicationStatus;
    }

    /**
     * The count is copied from the row and sent as read, with no increment here.
     */
    public int getCommunicationCount() {
        return communicationCount;
    }

    public void setCommunicationCount(int communicationCount) {
        this.communicationCount = communicationCount;
    }

    public String getCanNumber() {
        return canNumber;
    }

    public void setCanNumber(String canNumber) {
        this.canNumber = canNumber;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSubProduct() {
        return subProduct;
    }

    public void setSubProduct(String subProduct) {
        this.subProduct = subProduct;
    }

    /**
     * Shade name and shade code are separate fields, filled from separate columns.
     */
    public String getShade() {
        return shade;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }

    public String getShadeCode() {
        return shadeCode;
    }

    public void setShadeCode(String shadeCode) {
        this.shadeCode = shadeCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhoneNo() {
        return customerPhoneNo;
    }

    public void setCustomerPhoneNo(String customerPhoneNo) {
        this.customerPhoneNo = customerPhoneNo;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getFormulation() {
        return formulation;
    }

    public void setFormulation(String formulation) {
        this.formulation = formulation;
    }

    /**
     * The accessor names keep the field's lower-case "edit", unlike the column "ShadeEdit".
     */
    public String getShadeedit() {
        return shadeedit;
    }

    public void setShadeedit(String shadeedit) {
        this.shadeedit = shadeedit;
    }

    /**
     * Holds whatever GUID the row had. It may be null if the column was null.
     */
    public String getCommunicationGUID() {
        return communicationGUID;
    }

    public void setCommunicationGUID(String communicationGUID) {
        this.communicationGUID = communicationGUID;
    }

    /**
     * Colourant accessors come in code and quantity pairs for slots 1 to 16. A slot's code and
     * quantity are set separately, so nothing ties the two together.
     */
    public String getColourant1Code() {
        return colourant1Code;
    }

    public void setColourant1Code(String colourant1Code) {
        this.colourant1Code = colourant1Code;
    }

    /**
     * Quantity is a double, and getJSONObject puts it as a JSON number.
     */
    public double getColourant1Qty() {
        return colourant1Qty;
    }

    public void setColourant1Qty(double colourant1Qty) {
        this.colourant1Qty = colourant1Qty;
    }

    public String getColourant2Code() {
        return colourant2Code;
    }

    public void setColourant2Code(String colourant2Code) {
        this.colourant2Code = colourant2Code;
    }

    public double getColourant2Qty() {
        return colourant2Qty;
    }

    public void setColourant2Qty(double colourant2Qty) {
        this.colourant2Qty = colourant2Qty;
    }

    public String getColourant3Code() {
        return colourant3Code;
    }

    public void setColourant3Code(String colourant3Code) {
        this.colourant3Code = colourant3Code;
    }

    public double getColourant3Qty() {
        return colourant3Qty;
    }

    public void setColourant3Qty(double colourant3Qty) {
        this.colourant3Qty = colourant3Qty;
    }

    public String getColourant4Code() {
        return colourant4Code;
    }

    public void setColourant4Code(String colourant4Code) {
        this.colourant4Code = colourant4Code;
    }

    public double getColourant4Qty() {
        return colourant4Qty;
    }

    public void setColourant4Qty(double colourant4Qty) {
        this.colourant4Qty = colourant4Qty;
    }

    public String getColourant5Code() {
        return colourant5Code;
    }

    public void setColourant5Code(String colourant5Code) {
        this.colourant5Code = colourant5Code;
    }

    public double getColourant5Qty() {
        return colourant5Qty;
    }

    public void setColourant5Qty(double colourant5Qty) {
        this.colourant5Qty = colourant5Qty;
    }

    public String getColourant6Code() {
        return colourant6Code;
    }

    public void setColourant6Code(String colourant6Code) {
        this.colourant6Code = colourant6Code;
    }

    public double getColourant6Qty() {
        return colourant6Qty;
    }

    public void setColourant6Qty(double colourant6Qty) {
        this.colourant6Qty = colourant6Qty;
    }

    public String getColourant7Code() {
        return colourant7Code;
    }

    public void setColourant7Code(String colourant7Code) {
        this.colourant7Code = colourant7Code;
    }

    public double getColourant7Qty() {
        return colourant7Qty;
    }

    public void setColourant7Qty(double colourant7Qty) {
        this.colourant7Qty = colourant7Qty;
    }

    public String getColourant8Code() {
        return colourant8Code;
    }

    public void setColourant8Code(String colourant8Code) {
        this.colourant8Code = colourant8Code;
    }

    public double getColourant8Qty() {
        return colourant8Qty;
    }

    public void setColourant8Qty(double colourant8Qty) {
        this.colourant8Qty = colourant8Qty;
    }

    public String getColourant9Code() {
        return colourant9Code;
    }

    public void setColourant9Code(String colourant9Code) {
        this.colourant9Code = colourant9Code;
    }

    public double getColourant9Qty() {
        return colourant9Qty;
    }

    public void setColourant9Qty(double colourant9Qty) {
        this.colourant9Qty = colourant9Qty;
    }

    public String getColourant10Code() {
        return colourant10Code;
    }

    public void setColourant10Code(String colourant10Code) {
        this.colourant10Code = colourant10Code;
    }

    public double getColourant10Qty() {
        return colourant10Qty;
    }

    public void setColourant10Qty(double colourant10Qty) {
        this.colourant10Qty = colourant10Qty;
    }

    public String getColourant11Code() {
        return colourant11Code;
    }

    public void setColourant11Code(String colourant11Code) {
        this.colourant11Code = colourant11Code;
    }

    public double getColourant11Qty() {
        return colourant11Qty;
    }

    public void setColourant11Qty(double colourant11Qty) {
        this.colourant11Qty = colourant11Qty;
    }

    public String getColourant12Code() {
        return colourant12Code;
    }

    public void setColourant12Code(String colourant12Code) {
        this.colourant12Code = colourant12Code;
    }

    public double getColourant12Qty() {
        return colourant12Qty;
    }

    public void setColourant12Qty(double colourant12Qty) {
        this.colourant12Qty = colourant12Qty;
    }

    public String getColourant13Code() {
        return colourant13Code;
    }

    public void setColourant13Code(String colourant13Code) {
        this.colourant13Code = colourant13Code;
    }

    public double getColourant13Qty() {
        return colourant13Qty;
    }

    public void setColourant13Qty(double colourant13Qty) {
        this.colourant13Qty = colourant13Qty;
    }

    public String getColourant14Code() {
        return colourant14Code;
    }

    public void setColourant14Code(String colourant14Code) {
        this.colourant14Code = colourant14Code;
    }

    public double getColourant14Qty() {
        return colourant14Qty;
    }

    public void setColourant14Qty(double colourant14Qty) {
        this.colourant14Qty = colourant14Qty;
    }

    public String getColourant15Code() {
        return colourant15Code;
    }

    public void setColourant15Code(String colourant15Code) {
        this.colourant15Code = colourant15Code;
    }

    public double getColourant15Qty() {
        return colourant15Qty;
    }

    public void setColourant15Qty(double colourant15Qty) {
        this.colourant15Qty = colourant15Qty;
    }

    public String getColourant16Code() {
        return colourant16Code;
    }

    public void setColourant16Code(String colourant16Code) {
        this.colourant16Code = colourant16Code;
    }

    /**
     * Slot 16 is the last. There is no accessor by slot number, so code that handles all slots
     * names each one.
     */
    public double getColourant16Qty() {
        return colourant16Qty;
    }

    public void setColourant16Qty(double colourant16Qty) {
        this.colourant16Qty = colourant16Qty;
    }

    /**
     * Reads the row the cursor is on, by column name, from GetHistoryToUpload (sp_history with the
     * base's name and code); the cursor does not move.
     */
    public void populateFromCursor(Cursor cursor) {
        // Every column is found by name, so the query's column order does not matter, but each
        // name here must match the query's column name exactly.
        historyDate = cursor.getString(cursor.getColumnIndex("HistoryDate"));
        // These first three have no setters, so they are assigned directly.
        base = cursor.getString(cursor.getColumnIndex("Base"));
        baseCode = cursor.getString(cursor.getColumnIndex("BaseCode"));
        // Ids, sizes and counts are read with getInt.
        setShadeID(cursor.getInt(cursor.getColumnIndex("ShadeID")));
        setCustomShadeID(cursor.getInt(cursor.getColumnIndex("CustomShadeID")));
        setCanSizeID(cursor.getInt(cursor.getColumnIndex("CanSizeID")));
        setCanUnitID(cursor.getInt(cursor.getColumnIndex("CanUnitID")));
        setCanSize(cursor.getInt(cursor.getColumnIndex("CanSize")));
        setBaseID(cursor.getInt(cursor.getColumnIndex("BaseID")));
        setUnitID(cursor.getInt(cursor.getColumnIndex("UnitID")));
        setProductType(cursor.getInt(cursor.getColumnIndex("ProductType")));
        setCommunicationStatus(cursor.getInt(cursor.getColumnIndex("CommunicationStatus")));
        setCommunicationCount(cursor.getInt(cursor.getColumnIndex("CommunicationCount")));
        // Text columns are read with getString and may come back null.
        setCanNumber(cursor.getString(cursor.getColumnIndex("CanNumber")));
        setProduct(cursor.getString(cursor.getColumnIndex("Product")));
        setSubProduct(cursor.getString(cursor.getColumnIndex("SubProduct")));
        setShade(cursor.getString(cursor.getColumnIndex("Shade")));
        setShadeCode(cursor.getString(cursor.getColumnIndex("ShadeCode")));
        setCustomerName(cursor.getString(cursor.getColumnIndex("CustomerName")));
        setCustomerPhoneNo(cursor.getString(cursor.getColumnIndex("CustomerPhoneNo")));
        setKey1(cursor.getString(cursor.getColumnIndex("Key1")));
        setKey2(cursor.getString(cursor.getColumnIndex("Key2")));
        setFormulation(cursor.getString(cursor.getColumnIndex("Formulation")));
        // The column "ShadeEdit" goes into the field shadeedit.
        setShadeedit(cursor.getString(cursor.getColumnIndex("ShadeEdit")));
        setCommunicationGUID(cursor.getString(cursor.getColumnIndex("CommunicationGUID")));
        setColourant1Code(cursor.getString(cursor.getColumnIndex("Colourant1Code")));
        // Quantities are read with getDouble, keeping fractions.
        setColourant1Qty(cursor.getDouble(cursor.getColumnIndex("Colourant1Qty")));
        setColourant2Code(cursor.getString(cursor.getColumnIndex("Colourant2Code")));
        setColourant2Qty(cursor.getDouble(cursor.getColumnIndex("Colourant2Qty")));
        setColourant3Code(cursor.getString(cursor.getColumnIndex("Colourant3Code")));
        setColourant3Qty(cursor.getDouble(cursor.getColumnIndex("Colourant3Qty")));
        setColourant4Code(cursor.getString(cursor.getColumnIndex("Colourant4Code")));
        setColourant4Qty(cursor.getDouble(cursor.getColumnIndex("Colourant4Qty")));
        setColourant5Code(cursor.getString(cursor.getColumnIndex("Colourant5Code")));
        setColourant5Qty(cursor.getDouble(cursor.getColumnIndex("Colourant5Qty")));
        setColourant6Code(cursor.getString(cursor.getColumnIndex("Colourant6Code")));
        setColourant6Qty(cursor.getDouble(cursor.getColumnIndex("Colourant6Qty")));
        setColourant7Code(cursor.getString(cursor.getColumnIndex("Colourant7Code")));
        setColourant7Qty(cursor.getDouble(cursor.getColumnIndex("Colourant7Qty")));
        setColourant8Code(cursor.getString(cursor.getColumnIndex("Colourant8Code")));
        setColourant8Qty(cursor.getDouble(cursor.getColumnIndex("Colourant8Qty")));
        setColourant9Code(cursor.getString(cursor.getColumnIndex("Colourant9Code")));
        setColourant9Qty(cursor.getDouble(cursor.getColumnIndex("Colourant9Qty")));
        setColourant10Code(cursor.getString(cursor.getColumnIndex("Colourant10Code")));
        setColourant10Qty(cursor.getDouble(cursor.getColumnIndex("Colourant10Qty")));
        setColourant11Code(cursor.getString(cursor.getColumnIndex("Colourant11Code")));
        setColourant11Qty(cursor.getDouble(cursor.getColumnIndex("Colourant11Qty")));
        setColourant12Code(cursor.getString(cursor.getColumnIndex("Colourant12Code")));
        setColourant12Qty(cursor.getDouble(cursor.getColumnIndex("Colourant12Qty")));
        setColourant13Code(cursor.getString(cursor.getColumnIndex("Colourant13Code")));
        setColourant13Qty(cursor.getDouble(cursor.getColumnIndex("Colourant13Qty")));
        setColourant14Code(cursor.getString(cursor.getColumnIndex("Colourant14Code")));
        setColourant14Qty(cursor.getDouble(cursor.getColumnIndex("Colourant14Qty")));
        setColourant15Code(cursor.getString(cursor.getColumnIndex("Colourant15Code")));
        setColourant15Qty(cursor.getDouble(cursor.getColumnIndex("Colourant15Qty")));
        setColourant16Code(cursor.getString(cursor.getColumnIndex("Colourant16Code")));
        setColourant16Qty(cursor.getDouble(cursor.getColumnIndex("Colourant16Qty")));
    }

    /** Reads from the current row to the last one, leaving the cursor after its last row. */
    public List<History> populateListFromCursor(Cursor cursor) {
        // Builds a new History per row. The object this is called on keeps its own fields
        // untouched, so any instance can serve as the reader.
        List<History> list = new ArrayList<>();
        // Starts from wherever the cursor is, so the cursor must already be on a row, for example
        // after moveToFirst. An empty cursor is already after last after moveToFirst, which gives
        // an empty list.
        while (!cursor.isAfterLast()) {
            History history = new History();
            history.populateFromCursor(cursor);
            list.add(history);
            // Advancing after reading means the last row is read before isAfterLast turns true.
            // For example, a three-row cursor yields three objects.
            cursor.moveToNext();
        }
        return list;
    }

    /** The row as the server takes it, keyed by column name. */
    public JSONObject getJSONObject() {
        // The keys match the column names read in populateFromCursor, so a row goes out under the
        // same names it came in with.
        JSONObject returnObj = new JSONObject();
        try {
            // org.json's put with a null value removes the key. Null strings, such as an unset
            // customer name, are therefore left out of the object rather than sent as null.
            returnObj.put("HistoryDate", historyDate);
            returnObj.put("Base", base);
            returnObj.put("BaseCode", baseCode);
            // Ints go in as JSON numbers.
            returnObj.put("ShadeID", shadeID);
            returnObj.put("CustomShadeID", customShadeID);
            returnObj.put("CanSizeID", canSizeID);
            returnObj.put("CanUnitID", canUnitID);
            returnObj.put("CanSize", canSize);
            returnObj.put("BaseID", baseID);
            returnObj.put("UnitID", unitID);
            returnObj.put("ProductType", productType);
            returnObj.put("CommunicationStatus", communicationStatus);
            returnObj.put("CommunicationCount", communicationCount);
            returnObj.put("CanNumber", canNumber);
            returnObj.put("Product", product);
            returnObj.put("SubProduct", subProduct);
            returnObj.put("Shade", shade);
            returnObj.put("ShadeCode", shadeCode);
            returnObj.put("CustomerName", customerName);
            returnObj.put("CustomerPhoneNo", customerPhoneNo);
            returnObj.put("Key1", key1);
            returnObj.put("Key2", key2);
            returnObj.put("Formulation", formulation);
            // The key is "ShadeEdit", matching the column rather than the field name.
            returnObj.put("ShadeEdit", shadeedit);
            // The GUID read from the row goes back unchanged.
            returnObj.put("CommunicationGUID", communicationGUID);
            returnObj.put("Colourant1Code", colourant1Code);
            // put with a double rejects NaN and infinite values by throwing a JSONException, which
            // the catch below handles.
            returnObj.put("Colourant1Qty", colourant1Qty);
            returnObj.put("Colourant2Code", colourant2Code);
            returnObj.put("Colourant2Qty", colourant2Qty);
            returnObj.put("Colourant3Code", colourant3Code);
            returnObj.put("Colourant3Qty", colourant3Qty);
            returnObj.put("Colourant4Code", colourant4Code);
            returnObj.put("Colourant4Qty", colourant4Qty);
            returnObj.put("Colourant5Code", colourant5Code);
            returnObj.put("Colourant5Qty", colourant5Qty);
            returnObj.put("Colourant6Code", colourant6Code);
            returnObj.put("Colourant6Qty", colourant6Qty);
            returnObj.put("Colourant7Code", colourant7Code);
            returnObj.put("Colourant7Qty", colourant7Qty);
            returnObj.put("Colourant8Code", colourant8Code);
            returnObj.put("Colourant8Qty", colourant8Qty);
            returnObj.put("Colourant9Code", colourant9Code);
            returnObj.put("Colourant9Qty", colourant9Qty);
            returnObj.put("Colourant10Code", colourant10Code);
            returnObj.put("Colourant10Qty", colourant10Qty);
            returnObj.put("Colourant11Code", colourant11Code);
            returnObj.put("Colourant11Qty", colourant11Qty);
            returnObj.put("Colourant12Code", colourant12Code);
            returnObj.put("Colourant12Qty", colourant12Qty);
            returnObj.put("Colourant13Code", colourant13Code);
            returnObj.put("Colourant13Qty", colourant13Qty);
            returnObj.put("Colourant14Code", colourant14Code);
            returnObj.put("Colourant14Qty", colourant14Qty);
            returnObj.put("Colourant15Code", colourant15Code);
            returnObj.put("Colourant15Qty", colourant15Qty);
            returnObj.put("Colourant16Code", colourant16Code);
            returnObj.put("Colourant16Qty", colourant16Qty);
        } catch (JSONException e) {
            // On such an exception the stack trace is printed, and the object is returned holding
            // only the keys put before the one that failed.
            e.printStackTrace();
        }
        return returnObj;
    }
}
