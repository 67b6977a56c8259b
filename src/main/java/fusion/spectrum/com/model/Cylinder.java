/*
 * Describes one dispenser cylinder: its id, unit, minimum, maximum and current levels, plus a
 * colourant code and red, green and blue values. Two methods fill it from the Cursor's current
 * row. populateFromCursor reads only the level columns and clears the colour and code, while
 * populateForFillColorants also reads the colourant code and the RMonitor, GMonitor and BMonitor
 * columns. Callers use the one that matches the columns their query returns.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

public class Cylinder {
	private int cylinderID;
	private int unitID;
	/**
	 * Levels are plain floats; nothing here checks that minLevel <= currentlevel <= maxLevel.
	 */
	private float maxLevel;
	private float minLevel;
	/**
	 * The field and its accessors spell it currentlevel, while the column it is read from is
	 * CurrentLevel.
	 */
	private float currentlevel;
	private int red;
	private int blue;
	private int green;
	private String colourantCode;
	public int getCylinderID() {
		return cylinderID;
	}
	public void setCylinderID(int cylinderID) {
		this.cylinderID = cylinderID;
	}
	public int getUnitID() {
		return unitID;
	}
	public void setUnitID(int unitID) {
		this.unitID = unitID;
	}
	public float getMaxLevel() {
		return maxLevel;
	}
	public void setMaxLevel(float maxLevel) {
		this.maxLevel = maxLevel;
	}
	public float getMinLevel() {
		return minLevel;
	}
	public void setMinLevel(float minLevel) {
		this.minLevel = minLevel;
	}
	
	public float getCurrentlevel() {
		return currentlevel;
	}
	public void setCurrentlevel(float currentlevel) {
		this.currentlevel = currentlevel;
	}
	public int getRed() {
		return red;
	}
	public void setRed(int red) {
		this.red = red;
	}
	public int getBlue() {
		return blue;
	}
	public void setBlue(int blue) {
		this.blue = blue;
	}
	public int getGreen() {
		return green;
	}
	public void setGreen(int green) {
		this.green = green;
	}
	public String getColourantCode() {
		return colourantCode;
	}
	public void setColourantCode(String colourantCode) {
		this.colourantCode = colourantCode;
	}
	/**
	 * Sets red, blue and green to 0 and colourantCode to "" instead of leaving them as they were,
	 * so an object filled earlier by populateForFillColorants does not keep its old colour and
	 * code.
	 */
	public void populateFromCursor (Cursor cursor) {
		
		int CylinderIDColumnIndex = cursor.getColumnIndex("CylinderID");
		int UnitIDColumnIndex = cursor.getColumnIndex("UnitID");
		int MaxLevelColumnIndex = cursor.getColumnIndex("MaxLevel");
		int MinLevelColumnIndex = cursor.getColumnIndex("MinLevel");
		int CurrentLevelColumnIndex = cursor.getColumnIndex("CurrentLevel");
		
		this.setCylinderID(cursor.getInt(CylinderIDColumnIndex));
		this.setUnitID(cursor.getInt(UnitIDColumnIndex));
		this.setMaxLevel(cursor.getFloat(MaxLevelColumnIndex));
		this.setMinLevel(cursor.getFloat(MinLevelColumnIndex));
		this.setCurrentlevel(cursor.getFloat(CurrentLevelColumnIndex));
		this.red = 0;
		this.blue = 0;
		this.green = 0;
		this.colourantCode = "";
		
	}
	/**
	 * The colour values come from the RMonitor, GMonitor and BMonitor columns. As in
	 * populateFromCursor, only the current row is read, and the cursor is left where it is.
	 */
	public void populateForFillColorants(Cursor cursor) {
		int CylinderIDColumnIndex = cursor.getColumnIndex("CylinderID");
		int UnitIDColumnIndex = cursor.getColumnIndex("UnitID");
		int MaxLevelColumnIndex = cursor.getColumnIndex("MaxLevel");
		int MinLevelColumnIndex = cursor.getColumnIndex("MinLevel");
		int CurrentLevelColumnIndex = cursor.getColumnIndex("CurrentLevel");
		int ColourantCodeColumnIndex = cursor.getColumnIndex("ColourantCode");
		int RMonitorColumnIndex = cursor.getColumnIndex("RMonitor");
		int GMonitorColumnIndex = cursor.getColumnIndex("GMonitor");
		int BMonitorColumnIndex = cursor.getColumnIndex("BMonitor");
		
		this.setCylinderID(cursor.getInt(CylinderIDColumnIndex));
		this.setUnitID(cursor.getInt(UnitIDColumnIndex));
		this.setMaxLevel(cursor.getFloat(MaxLevelColumnIndex));
		this.setMinLevel(cursor.getFloat(MinLevelColumnIndex));
		this.setCurrentlevel(cursor.getFloat(CurrentLevelColumnIndex));
		this.setColourantCode(cursor.getString(ColourantCodeColumnIndex));
		this.setRed(cursor.getInt(RMonitorColumnIndex));
		this.setGreen(cursor.getInt(GMonitorColumnIndex));
		this.setBlue(cursor.getInt(BMonitorColumnIndex));
	}

}
