package fusion.spectrum.com.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is class that holds sub product model useful for sub product table.
 */
public class Subproduct {
	/**
	 * Only ID, name and product type are filled by populateListFromCursor. Code, InActive and
	 * UpdateGUID stay null in its list items.
	 */
	private int subProductID;
    private String subProduct;
	private String subProductCode;
    private Boolean inActive;
    private String updateGUID;
    private int productType;

    /**
     *  This method returns sub product ID.
     * @return sub product id
     */
    public int getSubProductID() {
        return subProductID;
    }

    /**
     * This method set sub product ID from sub product table.
     * @param subProductID : the subProductID to set
     */
    public void setSubProductID(int subProductID) {
        this.subProductID = subProductID;
    }

    /**
     *  This method returns sub product
     * @return sub product
     */
    public String getSubProduct() {
        return subProduct;
    }

    /**
     * This method set sub product from sub product table.
     * @param subProduct : the subProduct to set
     */
    public void setSubProduct(String subProduct) {
        this.subProduct = subProduct;
    }

    /**
     *  This method returns sub product code.
     * @return sub product code
     */
    public String getSubProductCode() {
        return subProductCode;
    }

    /**
     * This method set sub product code from sub product table.
     * @param subProductCode :  the subProductCode to set
     */
    public void setSubProductCode(String subProductCode) {
        this.subProductCode = subProductCode;
    }

    /**
     *  This method returns Boolean whether product inactive or not.
     * @return :  true or false
     */
    public Boolean getInActive() {
        return inActive;
    }

    /**
     * This method set product inactive value from sub product table.
     * @param inActive : the inActive to set
     */
    public void setInActive(Boolean inActive) {
        this.inActive = inActive;
    }

    /**
     *  This method returns update GUID
     * @return :updateGUID
     */
    public String getUpdateGUID() {
        return updateGUID;
    }

    /**
     * This method set update GUID value from sub product table.
     * @param updateGUID : the updateGUID to set
     */
    public void setUpdateGUID(String updateGUID) {
        this.updateGUID = updateGUID;
    }

    /**
     *  This method returns product type
     * @return : product type
     */
    public int getProductType() {
        return productType;
    }

    /**
     * This method set product type from sub product table.
     * @param productType :the productType to set
     */
    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * This method get cursor from sub product table and map it to sub product model.
     *
     * @param subproductCursor
     *            :This is the cursor from sub product table.
     */
    public void populateFromCursor(Cursor subproductCursor) {

		// Reads only the row the cursor is on now and never moves it, so the caller positions it
		// first. A column name not in the result gives index -1 from getColumnIndex.
		int SubProductID = subproductCursor.getColumnIndex("SubProductID");
        int SubProduct = subproductCursor.getColumnIndex("SubProduct");
    	int SubProductCode = subproductCursor.getColumnIndex("SubProductCode");
        int columnIndexInActive = subproductCursor.getColumnIndex("InActive");
        int columnIndexUpdateGUID = subproductCursor.getColumnIndex("UpdateGUID");
        int columnIndexProductType = subproductCursor.getColumnIndex("ProductType");


        this.setSubProductID(subproductCursor.getInt(SubProductID));
		this.setSubProduct(subproductCursor.getString(SubProduct));
    	this.setSubProductCode(subproductCursor.getString(SubProductCode));
        // Any positive InActive value counts as true and 0 or a negative value as false, so
        // inActive is never left null here.
        this.setInActive(subproductCursor.getInt(columnIndexInActive) > 0 ? true : false);
        this.setUpdateGUID(subproductCursor.getString(columnIndexUpdateGUID));
        this.setProductType(subproductCursor.getInt(columnIndexProductType));

	}

	/**
	 * This method get cursor from subproduct table and map it to subproduct model.
	 * @param subproductCursor sub product cursor
     * @return list of ID , Product and product type
     */
	public List<Subproduct> populateListFromCursor(Cursor subproductCursor) {
        // The first row is read before moveToNext, so the cursor must already sit on the first
        // wanted row. An empty cursor reports isAfterLast and gives an empty list.
        List<Subproduct> bundleList = new ArrayList<Subproduct>();

		// The inner loop ends only when moveToNext fails, which leaves the cursor after the last
		// row, so the outer loop runs its body at most once.
		while (!subproductCursor.isAfterLast()) {
			do {
                int SubProductID = subproductCursor.getColumnIndex("SubProductID");
                int SubProduct = subproductCursor.getColumnIndex("SubProduct");
                int ProductType = subproductCursor.getColumnIndex("ProductType");

                Subproduct subproduct = new Subproduct();

                subproduct.subProductID = subproductCursor.getInt(SubProductID);
                subproduct.subProduct = subproductCursor.getString(SubProduct);
                subproduct.productType = subproductCursor.getInt(ProductType);

                bundleList.add(subproduct);
			} while (subproductCursor.moveToNext());
		}
		return bundleList;
	}

    /**
     * This is a method which returns Json Object of sub product
     * @return JSONObject
     */
    public JSONObject getJSONObject() {

        JSONObject returnObj = new JSONObject();
        // On JSONException the trace is printed and the object is returned with whatever keys were
        // already put.
        try {
            returnObj.put("subPId", subProductID);
            // Name and type travel in one field joined by a tilde. For example, name "Gloss" with
            // type 2 gives "Gloss~2", and a null name gives "null~2".
            returnObj.put("subPNm", subProduct + "~" + productType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObj;
    }

}
