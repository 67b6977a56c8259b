/*
 * Holds one base row as plain fields and fills them from an Android database cursor.
 * populateFromCursor copies the cursor's current row into this instance without moving the cursor,
 * while populateListFromCursor builds a new instance for each row from the current position to the
 * end. Both read only the ID, base name, base code and product type columns; the can size, price,
 * markup, DNPL and price quote fields are filled only through their setters.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for updated base.
 */
public class UpdateBase {

	private int baseID;
	private String baseQuote;
	private String baseCodeQuote;
	private String canSizeID;
	private String price;
	private String markup;
	private String DNPL;
	private String priceProductQuote;
    private int productType;

    public String getBaseQuote() {
		return baseQuote;
	}
	public void setBaseQuote(String baseQuote) {
		this.baseQuote = baseQuote;
	}
	public String getBaseCodeQuote() {
		return baseCodeQuote;
	}
	public void setBaseCodeQuote(String baseCodeQuote) {
		this.baseCodeQuote = baseCodeQuote;
	}
	public String getCanSizeID() {
		return canSizeID;
	}
	public void setCanSizeID(String canSizeID) {
		this.canSizeID = canSizeID;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getMarkup() {
		return markup;
	}
	public void setMarkup(String markup) {
		this.markup = markup;
	}
	public String getDNPL() {
		return DNPL;
	}
	public void setDNPL(String dNPL) {
		DNPL = dNPL;
	}
	public String getPriceProductQuote() {
		return priceProductQuote;
	}
	public void setPriceProductQuote(String priceProductQuote) {
		this.priceProductQuote = priceProductQuote;
	}

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }


    public int getBaseID() {
        return baseID;
    }

    public void setBaseID(int baseID) {
        this.baseID = baseID;
    }

    /**
     * This method get cursor from base table and map it to base model.
     *
     * @param baseCursor
     *            : This is the cursor from base table
     */
	public void populateFromCursor(Cursor baseCursor) {

        // Column names must match the query exactly; getColumnIndex returns -1 for a missing
        // column, and reading at index -1 fails. The cursor must already sit on a row, since
        // nothing here moves it.
        int BaseID=baseCursor.getColumnIndex("BaseID");
		int Base = baseCursor.getColumnIndex("Base");
		int BaseCode = baseCursor.getColumnIndex("BaseCode");
        int InActive = baseCursor.getColumnIndex("InActive");
        int ProductType = baseCursor.getColumnIndex("ProductType");

        this.setBaseID(baseCursor.getInt(BaseID));
		this.setBaseQuote(baseCursor.getString(Base));
		this.setBaseCodeQuote(baseCursor.getString(BaseCode));
        this.setProductType(baseCursor.getInt(ProductType));

	}

	/**
	 * This method get cursor from base table and map it to a list of base models.
	 *
	 * @param baseCursor
     *            :This is the cursor from base table
	 * @return : This method return base list.
	 */
	public List<UpdateBase> populateListFromCursor(Cursor baseCursor) {

        List<UpdateBase> baseList = new ArrayList<UpdateBase>();

        // The inner do-while ends only when moveToNext returns false, which leaves the cursor past
        // the last row, so the outer loop runs at most once. Reading starts at the current row, so
        // the caller must have moved onto a row first; an empty cursor reports isAfterLast and
        // yields an empty list.
        while (!baseCursor.isAfterLast()) {
            do {
                int BaseID=baseCursor.getColumnIndex("BaseID");
                int Base = baseCursor.getColumnIndex("Base");
                int BaseCode = baseCursor.getColumnIndex("BaseCode");
                int ProductType = baseCursor.getColumnIndex("ProductType");

                UpdateBase base = new UpdateBase();

                // Fields are assigned directly on each new instance, so the price-related fields
                // stay null in every list element.
                base.baseID = baseCursor.getInt(BaseID);
                base.baseQuote = baseCursor.getString(Base);
                base.baseCodeQuote=baseCursor.getString(BaseCode);
                base.productType=baseCursor.getInt(ProductType);

                baseList.add(base);
            } while (baseCursor.moveToNext());
        }


        return baseList;
	}

}
