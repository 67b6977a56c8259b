/*
 * Holds one colourant price entry: currency, colourant name, can size, price and mark-up, with no
 * logic combining them.
 */
package fusion.spectrum.com.model;

public class PriceEntryColorantModel {
	/**
	 * Id is package-private while the other fields are private, so classes in this package can
	 * change it without setId; canSize is text, not a number.
	 */
	int Id;
	private String currency;
	private String colorant;
	private String canSize;
	private float price;
	private float markUp;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		this.Id = id;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getColorant() {
		return colorant;
	}
	public void setColorant(String colorant) {
		this.colorant = colorant;
	}
	public String getCanSize() {
		return canSize;
	}
	public void setCanSize(String canSize) {
		this.canSize = canSize;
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
}
