/*
 * Holds one custom shade record: its name and code, the product and sub-product it belongs to, the
 * customer it was made for, a base with its quantity and unit, and up to sixteen colourant code
 * and quantity pairs that make up its recipe. populateFromCursor fills every field from the row an
 * Android database Cursor is on, looks each column up by name and writes through the setters.
 * Everything else is plain get and set access. Nothing is checked or derived on the way in, so
 * callers get values as the row stored them, except the two flag columns, which become Booleans.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

/**
 * The class declares no constructor, so a new instance has 0 in its int fields, 0.0f in every
 * quantity, and null in every String and in both Boolean flags until populateFromCursor or the
 * setters run.
 */
public class Customshade {
	/**
	 * Filled from the CustomShadeID column; the class never generates or checks it, so a value of
	 * 0 shows only that nothing has been set yet.
	 */
	private int customShadeID ;
	private String customShade;
	private String customShadeCode;
	private String product;
	private String subProduct;
	private String customerName;
	private String customerPhoneNo;
	/**
	 * Key1 and Key2 begin with a capital letter, unlike the other fields; their accessors are
	 * getKey1/setKey1 and getKey2/setKey2, and they are read from columns with the same names.
	 */
	private String Key1;
	private String Key2;
	/**
	 * inActive and isHide are boxed Boolean, not boolean, so they stay null until set; unboxing
	 * the result of getInActive or getIsHide into a boolean before either is set throws
	 * NullPointerException.
	 */
	private Boolean inActive;
	private Boolean isHide;
	/**
	 * baseQty is copied as stored and no conversion is applied to it using unitID; the class does
	 * no unit handling of its own.
	 */
	private int baseID;
	private float baseQty;
	private int unitID;
	/**
	 * Stored as read from the Formulation column; it is not parsed here, and nothing keeps it in
	 * step with the sixteen colourant slots below.
	 */
	private String formulation;
	/**
	 * Sixteen numbered slots, each a colourant code paired with a float quantity; slot n comes
	 * from the ColourantnCode and ColourantnQty columns, and every slot is filled on each
	 * populate, whether or not the row uses it.
	 */
	private String colourant1Code;
	private float colourant1Qty;
	private String colourant2Code;
	private float colourant2Qty;
	private String colourant3Code;
	private float colourant3Qty;
	private String colourant4Code;
	private float colourant4Qty;
	private String colourant5Code;
	private float colourant5Qty;
	private String colourant6Code;
	private float colourant6Qty;
	private String colourant7Code;
	private float colourant7Qty;
	private String colourant8Code;
	private float colourant8Qty;
	private String colourant9Code;
	private float colourant9Qty;
	private String colourant10Code;
	private float colourant10Qty;
	private String colourant11Code;
	private float colourant11Qty;
	private String colourant12Code;
	private float colourant12Qty;
	private String colourant13Code;
	private float colourant13Qty;
	private String colourant14Code;
	private float colourant14Qty;
	private String colourant15Code;
	private float colourant15Qty;
	private String colourant16Code;
	private float colourant16Qty;
	/**
	 * Read from the ProductType column as an int; populateFromCursor sets it before the colourant
	 * slots, but each setter writes a separate field, so that order has no effect on the result.
	 */
	private int productType;

	public int getCustomShadeID() {
		return customShadeID;
	}
	public void setCustomShadeID(int customShadeID) {
		this.customShadeID = customShadeID;
	}
	public String getCustomShade() {
		return customShade;
	}
	public void setCustomShade(String customShade) {
		this.customShade = customShade;
	}
	public String getCustomShadeCode() {
		return customShadeCode;
	}
	public void setCustomShadeCode(String customShadeCode) {
		this.customShadeCode = customShadeCode;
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
		return Key1;
	}
	/**
	 * Assigns without "this." because the parameter key1 differs in case from the field Key1, so
	 * the parameter does not shadow the field.
	 */
	public void setKey1(String key1) {
		Key1 = key1;
	}
	public String getKey2() {
		return Key2;
	}
	public void setKey2(String key2) {
		Key2 = key2;
	}
	public Boolean getInActive() {
		return inActive;
	}
	/**
	 * Accepts null, which returns the flag to its unset state.
	 */
	public void setInActive(Boolean inActive) {
		this.inActive = inActive;
	}
	public Boolean getIsHide() {
		return isHide;
	}
	public void setIsHide(Boolean isHide) {
		this.isHide = isHide;
	}
	public int getBaseID() {
		return baseID;
	}
	public void setBaseID(int baseID) {
		this.baseID = baseID;
	}
	public float getBaseQty() {
		return baseQty;
	}
	public void setBaseQty(float baseQty) {
		this.baseQty = baseQty;
	}
	public int getUnitID() {
		return unitID;
	}
	public void setUnitID(int unitID) {
		this.unitID = unitID;
	}
	public String getFormulation() {
		return formulation;
	}
	public void setFormulation(String formulation) {
		this.formulation = formulation;
	}
	public String getColourant1Code() {
		return colourant1Code;
	}
	public void setColourant1Code(String colourant1Code) {
		this.colourant1Code = colourant1Code;
	}
	public float getColourant1Qty() {
		return colourant1Qty;
	}
	public void setColourant1Qty(float colourant1Qty) {
		this.colourant1Qty = colourant1Qty;
	}
	public String getColourant2Code() {
		return colourant2Code;
	}
	public void setColourant2Code(String colourant2Code) {
		this.colourant2Code = colourant2Code;
	}
	public float getColourant2Qty() {
		return colourant2Qty;
	}
	public void setColourant2Qty(float colourant2Qty) {
		this.colourant2Qty = colourant2Qty;
	}
	public String getColourant3Code() {
		return colourant3Code;
	}
	public void setColourant3Code(String colourant3Code) {
		this.colourant3Code = colourant3Code;
	}
	public float getColourant3Qty() {
		return colourant3Qty;
	}
	public void setColourant3Qty(float colourant3Qty) {
		this.colourant3Qty = colourant3Qty;
	}
	public String getColourant4Code() {
		return colourant4Code;
	}
	public void setColourant4Code(String colourant4Code) {
		this.colourant4Code = colourant4Code;
	}
	public float getColourant4Qty() {
		return colourant4Qty;
	}
	public void setColourant4Qty(float colourant4Qty) {
		this.colourant4Qty = colourant4Qty;
	}
	public String getColourant5Code() {
		return colourant5Code;
	}
	public void setColourant5Code(String colourant5Code) {
		this.colourant5Code = colourant5Code;
	}
	public float getColourant5Qty() {
		return colourant5Qty;
	}
	public void setColourant5Qty(float colourant5Qty) {
		this.colourant5Qty = colourant5Qty;
	}
	public String getColourant6Code() {
		return colourant6Code;
	}
	public void setColourant6Code(String colourant6Code) {
		this.colourant6Code = colourant6Code;
	}
	public float getColourant6Qty() {
		return colourant6Qty;
	}
	public void setColourant6Qty(float colourant6Qty) {
		this.colourant6Qty = colourant6Qty;
	}
	public String getColourant7Code() {
		return colourant7Code;
	}
	public void setColourant7Code(String colourant7Code) {
		this.colourant7Code = colourant7Code;
	}
	public float getColourant7Qty() {
		return colourant7Qty;
	}
	public void setColourant7Qty(float colourant7Qty) {
		this.colourant7Qty = colourant7Qty;
	}
	public String getColourant8Code() {
		return colourant8Code;
	}
	public void setColourant8Code(String colourant8Code) {
		this.colourant8Code = colourant8Code;
	}
	public float getColourant8Qty() {
		return colourant8Qty;
	}
	public void setColourant8Qty(float colourant8Qty) {
		this.colourant8Qty = colourant8Qty;
	}
	public String getColourant9Code() {
		return colourant9Code;
	}
	public void setColourant9Code(String colourant9Code) {
		this.colourant9Code = colourant9Code;
	}
	public float getColourant9Qty() {
		return colourant9Qty;
	}
	public void setColourant9Qty(float colourant9Qty) {
		this.colourant9Qty = colourant9Qty;
	}
	public String getColourant10Code() {
		return colourant10Code;
	}
	public void setColourant10Code(String colourant10Code) {
		this.colourant10Code = colourant10Code;
	}
	public float getColourant10Qty() {
		return colourant10Qty;
	}
	public void setColourant10Qty(float colourant10Qty) {
		this.colourant10Qty = colourant10Qty;
	}
	public String getColourant11Code() {
		return colourant11Code;
	}
	public void setColourant11Code(String colourant11Code) {
		this.colourant11Code = colourant11Code;
	}
	public float getColourant11Qty() {
		return colourant11Qty;
	}
	public void setColourant11Qty(float colourant11Qty) {
		this.colourant11Qty = colourant11Qty;
	}
	public String getColourant12Code() {
		return colourant12Code;
	}
	public void setColourant12Code(String colourant12Code) {
		this.colourant12Code = colourant12Code;
	}
	public float getColourant12Qty() {
		return colourant12Qty;
	}
	public void setColourant12Qty(float colourant12Qty) {
		this.colourant12Qty = colourant12Qty;
	}
	public String getColourant13Code() {
		return colourant13Code;
	}
	public void setColourant13Code(String colourant13Code) {
		this.colourant13Code = colourant13Code;
	}
	public float getColourant13Qty() {
		return colourant13Qty;
	}
	public void setColourant13Qty(float colourant13Qty) {
		this.colourant13Qty = colourant13Qty;
	}
	public String getColourant14Code() {
		return colourant14Code;
	}
	public void setColourant14Code(String colourant14Code) {
		this.colourant14Code = colourant14Code;
	}
	public float getColourant14Qty() {
		return colourant14Qty;
	}
	public void setColourant14Qty(float colourant14Qty) {
		this.colourant14Qty = colourant14Qty;
	}
	public String getColourant15Code() {
		return colourant15Code;
	}
	public void setColourant15Code(String colourant15Code) {
		this.colourant15Code = colourant15Code;
	}
	public float getColourant15Qty() {
		return colourant15Qty;
	}
	public void setColourant15Qty(float colourant15Qty) {
		this.colourant15Qty = colourant15Qty;
	}
	public String getColourant16Code() {
		return colourant16Code;
	}
	public void setColourant16Code(String colourant16Code) {
		this.colourant16Code = colourant16Code;
	}
	public float getColourant16Qty() {
		return colourant16Qty;
	}
	public void setColourant16Qty(float colourant16Qty) {
		this.colourant16Qty = colourant16Qty;
	}
	
	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	/**
	 * Reads only the row the cursor is on, so the caller must move the cursor onto a row first,
	 * for example with moveToFirst or moveToNext; this method neither advances nor closes it.
	 * Every field is overwritten on each call, so one instance can be reused for several rows
	 * without keeping values from an earlier one.
	 */
	public void populateFromCursor (Cursor cursor) {
		// Columns are found by name, not by position, so the query may list them in any order.
		// getColumnIndex returns -1 for a name the result set lacks, and that -1 is passed
		// unchanged to the matching cursor getter below, so each name here has to appear in the
		// query.
		int CustomShadeIDColumnIndex = cursor.getColumnIndex("CustomShadeID");
		int CustomShadeColumnIndex = cursor.getColumnIndex("CustomShade");
		int CustomShadeCodeColumnIndex = cursor.getColumnIndex("CustomShadeCode");
		int ProductColumnIndex = cursor.getColumnIndex("Product");
		int SubProductColumnIndex = cursor.getColumnIndex("SubProduct");
		int CustomerNameColumnColumnIndex = cursor.getColumnIndex("CustomerName");
		int CustomerPhoneNoColumnIndex = cursor.getColumnIndex("CustomerPhoneNo");	
		int Key1ColumnIndex = cursor.getColumnIndex("Key1");
		int Key2ColumnIndex = cursor.getColumnIndex("Key2");
		int InActiveColumnIndex = cursor.getColumnIndex("InActive");
		int IsHideColumnIndex = cursor.getColumnIndex("IsHide");
		int BaseIDColumnIndex = cursor.getColumnIndex("BaseID");
		int BaseQtyColumnIndex = cursor.getColumnIndex("BaseQty");
		int UnitIDColumnIndex = cursor.getColumnIndex("UnitID");
		int FormulationColumnIndex = cursor.getColumnIndex("Formulation");
		int ProductTypeColumnIndex = cursor.getColumnIndex("ProductType");
		
		// The 32 colourant lookups follow the pattern ColourantnCode and ColourantnQty for n from
		// 1 to 16, matching the field pairs; adding a slot needs a new field pair, its accessors,
		// a lookup pair here and a set pair below.
		int Colourant1CodeColumnIndex = cursor.getColumnIndex("Colourant1Code");
		int Colourant1QtyColumnIndex = cursor.getColumnIndex("Colourant1Qty");
		int Colourant2CodeColumnIndex = cursor.getColumnIndex("Colourant2Code");
		int Colourant2QtyColumnIndex = cursor.getColumnIndex("Colourant2Qty");
		int Colourant3CodeColumnIndex = cursor.getColumnIndex("Colourant3Code");
		int Colourant3QtyColumnIndex = cursor.getColumnIndex("Colourant3Qty");
		int Colourant4CodeColumnIndex = cursor.getColumnIndex("Colourant4Code");
		int Colourant4QtyColumnIndex = cursor.getColumnIndex("Colourant4Qty");
		int Colourant5CodeColumnIndex = cursor.getColumnIndex("Colourant5Code");
		int Colourant5QtyColumnIndex = cursor.getColumnIndex("Colourant5Qty");
		int Colourant6CodeColumnIndex = cursor.getColumnIndex("Colourant6Code");
		int Colourant6QtyColumnIndex = cursor.getColumnIndex("Colourant6Qty");
		int Colourant7CodeColumnIndex = cursor.getColumnIndex("Colourant7Code");
		int Colourant7QtyColumnIndex = cursor.getColumnIndex("Colourant7Qty");
		int Colourant8CodeColumnIndex = cursor.getColumnIndex("Colourant8Code");
		int Colourant8QtyColumnIndex = cursor.getColumnIndex("Colourant8Qty");
		int Colourant9CodeColumnIndex = cursor.getColumnIndex("Colourant9Code");
		int Colourant9QtyColumnIndex = cursor.getColumnIndex("Colourant9Qty");
		int Colourant10CodeColumnIndex = cursor.getColumnIndex("Colourant10Code");
		int Colourant10QtyColumnIndex = cursor.getColumnIndex("Colourant10Qty");
		int Colourant11CodeColumnIndex = cursor.getColumnIndex("Colourant11Code");
		int Colourant11QtyColumnIndex = cursor.getColumnIndex("Colourant11Qty");
		int Colourant12CodeColumnIndex = cursor.getColumnIndex("Colourant12Code");
		int Colourant12QtyColumnIndex = cursor.getColumnIndex("Colourant12Qty");
		int Colourant13CodeColumnIndex = cursor.getColumnIndex("Colourant13Code");
		int Colourant13QtyColumnIndex = cursor.getColumnIndex("Colourant13Qty");
		int Colourant14CodeColumnIndex = cursor.getColumnIndex("Colourant14Code");
		int Colourant14QtyColumnIndex = cursor.getColumnIndex("Colourant14Qty");
		int Colourant15CodeColumnIndex = cursor.getColumnIndex("Colourant15Code");
		int Colourant15QtyColumnIndex = cursor.getColumnIndex("Colourant15Qty");
		int Colourant16CodeColumnIndex = cursor.getColumnIndex("Colourant16Code");
		int Colourant16QtyColumnIndex = cursor.getColumnIndex("Colourant16Qty");
		
				// Each getter reads from the current row and converts the stored value to the Java
				// type asked for: int for identifiers and flags, String for text, and float for
				// every quantity.
				this.setCustomShadeID(cursor.getInt(CustomShadeIDColumnIndex));
				this.setCustomShade(cursor.getString(CustomShadeColumnIndex));
				this.setCustomShadeCode(cursor.getString(CustomShadeCodeColumnIndex));
				this.setProduct(cursor.getString(ProductColumnIndex));
				this.setSubProduct(cursor.getString(SubProductColumnIndex));
				this.setCustomerName(cursor.getString(CustomerNameColumnColumnIndex));
				this.setCustomerPhoneNo(cursor.getString(CustomerPhoneNoColumnIndex));					
				this.setKey1(cursor.getString(Key1ColumnIndex));
				this.setKey2(cursor.getString(Key2ColumnIndex));
				// Any value above zero gives true, and zero or a negative value gives false; for
				// example a stored 1 gives true and a stored 0 gives false. After this line the
				// flag is no longer null.
				this.setInActive(cursor.getInt(InActiveColumnIndex) > 0 ? true : false);
				this.setIsHide(cursor.getInt(IsHideColumnIndex) > 0 ? true : false);
				this.setBaseID(cursor.getInt(BaseIDColumnIndex));
				// Read as float, not double: a stored 0.1 comes back as the nearest float, which
				// prints as 0.1 but widens to 0.10000000149011612 as a double.
				this.setBaseQty(cursor.getFloat(BaseQtyColumnIndex));
				this.setUnitID(cursor.getInt(UnitIDColumnIndex));
				this.setFormulation(cursor.getString(FormulationColumnIndex));
				this.setProductType(cursor.getInt(ProductTypeColumnIndex));
				
				// Each slot's code is read as a String and its quantity as a float; an unused slot
				// comes through as whatever the row holds for it, because no slot is skipped or
				// given a default here.
				this.setColourant1Code(cursor.getString(Colourant1CodeColumnIndex));
				this.setColourant1Qty(cursor.getFloat(Colourant1QtyColumnIndex));
				this.setColourant2Code(cursor.getString(Colourant2CodeColumnIndex));
				this.setColourant2Qty(cursor.getFloat(Colourant2QtyColumnIndex));
				this.setColourant3Code(cursor.getString(Colourant3CodeColumnIndex));
				this.setColourant3Qty(cursor.getFloat(Colourant3QtyColumnIndex));
				this.setColourant4Code(cursor.getString(Colourant4CodeColumnIndex));
				this.setColourant4Qty(cursor.getFloat(Colourant4QtyColumnIndex));
				this.setColourant5Code(cursor.getString(Colourant5CodeColumnIndex));
				this.setColourant5Qty(cursor.getFloat(Colourant5QtyColumnIndex));
				this.setColourant6Code(cursor.getString(Colourant6CodeColumnIndex));
				this.setColourant6Qty(cursor.getFloat(Colourant6QtyColumnIndex));
				this.setColourant7Code(cursor.getString(Colourant7CodeColumnIndex));
				this.setColourant7Qty(cursor.getFloat(Colourant7QtyColumnIndex));
				this.setColourant8Code(cursor.getString(Colourant8CodeColumnIndex));
				this.setColourant8Qty(cursor.getFloat(Colourant8QtyColumnIndex));
				this.setColourant9Code(cursor.getString(Colourant9CodeColumnIndex));
				this.setColourant9Qty(cursor.getFloat(Colourant9QtyColumnIndex));
				this.setColourant10Code(cursor.getString(Colourant10CodeColumnIndex));
				this.setColourant10Qty(cursor.getFloat(Colourant10QtyColumnIndex));
				this.setColourant11Code(cursor.getString(Colourant11CodeColumnIndex));
				this.setColourant11Qty(cursor.getFloat(Colourant11QtyColumnIndex));
				this.setColourant12Code(cursor.getString(Colourant12CodeColumnIndex));
				this.setColourant12Qty(cursor.getFloat(Colourant12QtyColumnIndex));
				this.setColourant13Code(cursor.getString(Colourant13CodeColumnIndex));
				this.setColourant13Qty(cursor.getFloat(Colourant13QtyColumnIndex));
				this.setColourant14Code(cursor.getString(Colourant14CodeColumnIndex));
				this.setColourant14Qty(cursor.getFloat(Colourant14QtyColumnIndex));
				this.setColourant15Code(cursor.getString(Colourant15CodeColumnIndex));
				this.setColourant15Qty(cursor.getFloat(Colourant15QtyColumnIndex));
				this.setColourant16Code(cursor.getString(Colourant16CodeColumnIndex));
				this.setColourant16Qty(cursor.getFloat(Colourant16QtyColumnIndex));
				
			}
	
}
