/*
 * Holds one can size row, a numeric size with its unit ID and a text description, and fills itself
 * from the current row of a database cursor.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

public class Cansize {
    private int canSizeID;
    private  int canSize;
    private  int canSizeUnitID;
    /**
     * Free text read as is, so it may be null when the column holds NULL.
     */
    private String canSizeDescription;

    public int getCanSizeID() {
        return canSizeID;
    }

    public void setCanSizeID(int canSizeID) {
        this.canSizeID = canSizeID;
    }

    public int getCanSize() {
        return canSize;
    }

    public void setCanSize(int canSize) {
        this.canSize = canSize;
    }

    public int getCanSizeUnitID() {
        return canSizeUnitID;
    }

    public void setCanSizeUnitID(int canSizeUnitID) {
        this.canSizeUnitID = canSizeUnitID;
    }

    public String getCanSizeDescription() {
        return canSizeDescription;
    }

    public void setCanSizeDescription(String canSizeDescription) {
        this.canSizeDescription = canSizeDescription;
    }

    /**
     * Reads the four columns by name from the cursor's current row without advancing it.
     * getColumnIndex returns -1 when a name is missing from the query, so all four must be
     * selected.
     */
    public void populateFromCursor(Cursor cursor) {

        // Use the cursor column names to get our ordinals
        int canSizeIDColumn = cursor.getColumnIndex("CanSizeID");
        int canSizeColumn = cursor.getColumnIndex("CanSize");
        int canSizeUnitIDColumn = cursor.getColumnIndex("CanSizeUnitID");
        int canSizeDescriptionColumn = cursor.getColumnIndex("CanSizeDescription");


        setCanSizeID(cursor.getInt(canSizeIDColumn));
        setCanSize(cursor.getInt(canSizeColumn));
        setCanSizeUnitID(cursor.getInt(canSizeUnitIDColumn));
        setCanSizeDescription(cursor.getString(canSizeDescriptionColumn));

    }
}
