/*
 * A plain holder of one price row with no logic of its own: each of its eleven fields has a getter
 * that returns it and a setter that replaces it, with no check, default or derived value. A new
 * instance therefore reads zero in every id and amount until its setters are called, and callers
 * fill and read it field by field.
 */
package fusion.spectrum.com.model;

/**
 * One sp_price row: a base price per can size (BaseID > 0) or a colourant price (ColourantID > 0),
 * with its mark-up in percent and MRP.
 */
public class Pricemodel {
    private int _id;
    private int priceItemID;
    private int colorantID;
    private int currencyID;
    private int baseID;
    private int canSizeID;
    private int priceProductID;
    private int productID;
    /**
     * Price and mark-up are floats, so amounts keep only float precision; for example 0.1f is held
     * as the nearest float rather than exactly 0.1.
     */
    private float price;
    private float markUp;
    /**
     * An int while price and markUp are floats, so setMrp takes only whole amounts, and a caller
     * with a fractional MRP must round or cast it first.
     */
    private int mrp;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getPriceItemID() {
        return priceItemID;
    }

    public void setPriceItemID(int priceItemID) {
        this.priceItemID = priceItemID;
    }

    public int getColorantID() {
        return colorantID;
    }

    public void setColorantID(int colorantID) {
        this.colorantID = colorantID;
    }

    public int getCurrencyID() {
        return currencyID;
    }

    public void setCurrencyID(int currencyID) {
        this.currencyID = currencyID;
    }

    public int getBaseID() {
        return baseID;
    }

    public void setBaseID(int baseID) {
        this.baseID = baseID;
    }

    public int getCanSizeID() {
        return canSizeID;
    }

    public void setCanSizeID(int canSizeID) {
        this.canSizeID = canSizeID;
    }

    public int getPriceProductID() {
        return priceProductID;
    }

    public void setPriceProductID(int priceProductID) {
        this.priceProductID = priceProductID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMarkUp() {
        return markUp;
    }

    public void setMarkUp(float markUp) {
        this.markUp = markUp;
    }

    public int getMrp() {
        return mrp;
    }

    public void setMrp(int mrp) {
        this.mrp = mrp;
    }
}
