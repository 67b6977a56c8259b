package fusion.spectrum.com.model;

import android.database.Cursor;

/**
 *  This class is for version info model
 */
public class Versioninfo {
	/**
	 * Holds one row of the version info table, and populateFromCursor fills every field.
	 */
	private int versionID;
    private String versionNumber;
	private String description;
	private String dealerCode;
	private long updatedOn;

    /**
     *  This method returns version ID
     * @return : version ID
     */
    public int getVersionID() {
        return versionID;
    }

    /**
     * This method set version ID from version info table.
     * @param versionID :the versionID to set
     */
    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    /**
     *  This method returns version number
     * @return :version number
     */
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * This method set version number from version info table.
     * @param versionNumber : the versionNumber to set
     */
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     *  This method returns description from version info table.
     * @return :description
     */
    public String getDescription() {
        return description;
    }

    /**
     * This method set description from version info table.
     * @param description :  the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *  This method returns dealer code
     * @return :dealer code
     */
    public String getDealerCode() {
        return dealerCode;
    }

    /**
     * This method set dealer code from version info table.
     * @param dealerCode :  the dealerCode to set
     */
    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    /**
     *  This method returns updated on value.
     * @return :updated on
     */
    public long getUpdatedOn() {
        return updatedOn;
    }

    /**
     * This method set updated on value from version info table.
     * @param updatedOn :  the updatedOn to set
     */
    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * This method get cursor from version info table and map it to version info model.
     *
     * @param versioninfoCursor
     *            : The cursor from version info table.
     */
    public void populateFromCursor(Cursor versioninfoCursor) {

        // Reads the row the cursor is on and leaves its position alone. The caller moves to a row
        // first and still owns the cursor, which is not closed here.
        int VersionID = versioninfoCursor.getColumnIndex("VersionID");
        int VersionNumber = versioninfoCursor.getColumnIndex("VersionNumber");
        int Description = versioninfoCursor.getColumnIndex("Description");
        int DealerCode = versioninfoCursor.getColumnIndex("DealerCode");
        int UpdatedOn = versioninfoCursor.getColumnIndex("UpdatedOn");


        this.setVersionID(versioninfoCursor.getInt(VersionID));
        this.setVersionNumber(versioninfoCursor.getString(VersionNumber));
        this.setDescription(versioninfoCursor.getString(Description));
        this.setDealerCode(versioninfoCursor.getString(DealerCode));
        // UpdatedOn is read with getLong, so values beyond the int range keep their full value.
        this.setUpdatedOn(versioninfoCursor.getLong(UpdatedOn));

    }

}
