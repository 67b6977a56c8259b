/*
 * Holds licence status values: a validity flag, the licence number, validity and renewal text, and
 * a recheck day and grace period, with plain accessors and no logic.
 */
package fusion.spectrum.com.model;

public class LicenceModel {

	/**
	 * The fields are package-private, so classes in this package can read or write them directly
	 * without the accessors; the dates are kept as strings and never parsed here.
	 */
	int licenceValid;
	int recheckDay;
	int recheckGracePeriod;
	String licenceNo;
	String licenceValidUpto;
	String licenceRenewdoN;
	public int getRecheckDay() {
		return recheckDay;
	}
	public void setRecheckDay(int recheckDay) {
		this.recheckDay = recheckDay;
	}
	public String getLicenceRenewdoN() {
		return licenceRenewdoN;
	}
	public void setLicenceRenewdoN(String licenceRenewdoN) {
		this.licenceRenewdoN = licenceRenewdoN;
	}
	public String getLicenceValidUpto() {
		return licenceValidUpto;
	}
	public void setLicenceValidUpto(String licenceValidUpto) {
		this.licenceValidUpto = licenceValidUpto;
	}
	public String getLicenceNo() {
		return licenceNo;
	}
	public void setLicenceNo(String licenceNo) {
		this.licenceNo = licenceNo;
	}
	public int getRecheckGracePeriod() {
		return recheckGracePeriod;
	}
	public void setRecheckGracePeriod(int recheckGracePeriod) {
		this.recheckGracePeriod = recheckGracePeriod;
	}
	public int getLicenceValid() {
		return licenceValid;
	}
	public void setLicenceValid(int licenceValid) {
		this.licenceValid = licenceValid;
	}
}
