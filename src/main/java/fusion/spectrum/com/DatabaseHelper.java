/*
 * Wraps one SQLite database file, shipped in the app's assets and copied into the app's database
 * folder on first use, and reaches it through a singleton helper plus a static handle, myDataBase,
 * that the query and write methods share. Callers get the helper from getInstance, call
 * createDataBase so the file exists, then openDataBase to open the shared read-write handle; the
 * data methods read myDataBase directly and assume it is open. Reads return raw Cursors that the
 * caller must close, and writes use ContentValues, bound SQL, or SQL text built by concatenation
 * with single quotes doubled. updateDB adds a column to files older than schema version 2, and the
 * two JSON import methods load shade rows through large multi-row INSERTs inside one transaction.
 */
package fusion.spectrum.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import fusion.spectrum.com.model.CalibrationModel;
import fusion.spectrum.com.model.Calibrationlookup;
import fusion.spectrum.com.model.Colourant;
import fusion.spectrum.com.model.Customshade;
import fusion.spectrum.com.model.History;
import fusion.spectrum.com.model.LicenceModel;
import fusion.spectrum.com.model.Pricemodel;
import fusion.spectrum.com.model.Setup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper mainly for getReadableDatabase, which createDataBase uses to create the
 * databases folder and an empty file before the asset copy writes over it; onCreate and onUpgrade
 * do no schema work.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Default folder, replaced in the constructor by the parent of getDatabasePath with a trailing
	 * slash, so DB_PATH + DB_NAME always forms a full file path.
	 */
	private static String DB_PATH = "/data/data/fusion.spectrum.com/databases/";

	/**
	 * Used both as the asset name read by copyDataBase and as the file name on disk, so the asset
	 * must carry this exact name.
	 */
	private static String DB_NAME = "spectrum.sqlite";
	
	/**
	 * Schema version that updateDB writes into the file with setVersion after its column change;
	 * it is separate from the version 3 passed to the SQLiteOpenHelper constructor.
	 */
	private static int DB_VERSION = 2;

	/**
	 * Static, so one open handle is shared by every caller; openDataBase sets it, closeDataBase
	 * and close both close it, and only closeDataBase sets it back to null.
	 */
	private static SQLiteDatabase myDataBase;

	/**
	 * Kept for its asset manager, which copyDataBase reads the bundled database from.
	 */
	private final Context myContext;

	/**
	 * Public as well as static, so it can also be read directly without going through getInstance.
	 */
	public static DatabaseHelper _dbHelper;

	/**
	 * Builds the helper on the first call and returns that same object on every later call; the
	 * context passed on later calls is ignored, so the first caller's context is the one kept.
	 */
	public static DatabaseHelper getInstance(Context context)
	{
		if (_dbHelper == null)
			_dbHelper = new DatabaseHelper(context);
		return _dbHelper;
	}

	/**
	 * Registers the file name with SQLiteOpenHelper at version 3 and no cursor factory, then
	 * points DB_PATH at this context's real database folder so paths built later match where the
	 * helper places files.
	 */
	private DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, 3);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Makes sure the database file is on disk: if it already opens read-only nothing happens;
	 * otherwise an empty file is created, the helper is closed to release it, and the asset is
	 * copied over it.
	 */
	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();
		if (dbExist)
		{
			// DO NOthing
		}
		else
		{
			// Creates the databases folder and an empty file, so the FileOutputStream in
			// copyDataBase has a folder to write into.
			this.getReadableDatabase();
			// Closes the helper's own connection so the file is not held open while copyDataBase
			// overwrites it.
			this.close();
			try
			{
				copyDataBase();
			}
			catch (IOException e)
			{
				// The copy's IOException is turned into an unchecked Error, so it escapes past
				// callers that catch only the IOException this method declares.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Reports whether the file exists and opens as an SQLite database; any open failure is
	 * swallowed and read as false, and a successful handle is closed straight away.
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			// OPEN_READONLY without the create flag makes openDatabase throw when the file is
			// missing instead of creating an empty one, which is what lets the check detect
			// absence.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
		}

		if (checkDB != null)
			checkDB.close();

		return checkDB != null ? true : false;
	}

	/**
	 * Streams the asset of the same name into DB_PATH + DB_NAME in 1 KB chunks, replacing whatever
	 * file is there, then flushes and closes both streams.
	 */
	private void copyDataBase() throws IOException
	{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream; testing for more than 0 ends the loop on that and on a
		// zero-length read alike.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Opens the shared read-write handle once; further calls while it is set reuse it, so calling
	 * this repeatedly is harmless.
	 */
	public void openDataBase() throws SQLException
	{
		String myPath = DB_PATH + DB_NAME;
		if (myDataBase == null)
		{
			// Opened directly rather than through getWritableDatabase, so SQLiteOpenHelper's
			// version check and onUpgrade do not run on this handle; createDataBase must have run
			// first or this throws for a missing file.
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/**
	 * Closes the shared handle and clears it, so the next openDataBase opens a fresh one.
	 */
	public void closeDataBase()
	{
		if (myDataBase != null)
			myDataBase.close();
		myDataBase = null;
	}

	/**
	 * Closes the shared static handle and then the helper's own connection through super.close;
	 * unlike closeDataBase it leaves the myDataBase reference set.
	 */
	@Override
	public synchronized void close()
	{
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // The database is copied from assets, so no tables are created here.
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is lower than the constructor's 3; it
	 * only prints the two versions, while the column change for older files is made by updateDB.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        System.out.println("Version Change from: " + oldVersion + " to " + newVersion);
	}
	
	//User-Defined Functions
	public Cursor QueryDatabase(String query)
	{
		// Runs a raw SELECT on the shared handle with no bind arguments; the cursor belongs to the
		// caller, who must close it. The catch only rethrows, so SQLExceptions reach the caller
		// unchanged.
		try
		{
			return myDataBase.rawQuery(query, null);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Same as the one-argument form but fills the ? marks from args in order; every value is bound
	 * as text.
	 */
	public Cursor QueryDatabase(String query, String[] args)
	{
		try
		{
			return myDataBase.rawQuery(query, args);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Runs one statement that returns no rows, despite the name; callers pass UPDATE and DELETE
	 * text they have built themselves, and errors propagate unchanged.
	 */
	public void ExecuteScalar(String query) throws SQLException
	{
		try
		{
			myDataBase.execSQL(query);
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Brings a file whose stored version is below 2 up to DB_VERSION by adding the ValveType
	 * column to sp_setup with all rows set to 0. Any exception is printed and swallowed;
	 * setTransactionSuccessful is then skipped, so endTransaction rolls back both the column and
	 * the version change.
	 */
	public void updateDB()
	{
		if (myDataBase.getVersion() < 2)
		{
			boolean success = false;
            try
            {
                myDataBase.beginTransaction();
                // Set right after beginTransaction succeeds, so the finally block ends a
                // transaction only when one was actually begun.
                success = true;
                // SQLite has no ADD COLUMN IF NOT EXISTS, so the column is probed first; adding an
                // existing column would throw and roll the upgrade back.
                if(!checkColumn("sp_setup", "ValveType"))
    			{
    				myDataBase.execSQL("ALTER TABLE \"sp_setup\" ADD COLUMN \"ValveType\" INTEGER ;");
    				// ADD COLUMN leaves existing rows NULL, so they are set to 0 explicitly.
    				myDataBase.execSQL("UPDATE sp_setup SET ValveType=0;");
    			}
                // Written inside the transaction, so the version only moves to DB_VERSION if the
                // column work commits with it.
                myDataBase.setVersion(DB_VERSION);
                myDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (success)
                    myDataBase.endTransaction();
            }
		}
	}
	
	private boolean checkColumn(String tableName, String columnName)
	{
		boolean flag = false;
		Cursor cursor = QueryDatabase("PRAGMA table_info(" + tableName + ")");
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				if (cursor.getString(1).equalsIgnoreCase(columnName))
				{
					cursor.close();
					return true;
				}
				else
				{
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * Builds a filter on sp_user from the arguments given; each added condition ends in AND, so
	 * the fixed InActive = 0 always closes the chain. Login name and employee code are compared
	 * upper-cased and bound; agency ID and the comma-separated role list are written into the
	 * text, the list inside IN ( ).
	 */
	private Cursor getUser(String loginName,String password,String employeeCode,int agencyID,String strUserRoleID)
    {
        String strQuery = "SELECT * " + " FROM sp_user " + " WHERE ";
        List<String> args = new ArrayList<String>();

        if (loginName != "")
        {
            strQuery =
                "SELECT * " +
                    " FROM sp_user " +
                    " WHERE  UPPER(AndroidUserName) = ? AND ";
            // Upper-cased to match UPPER(AndroidUserName) on the column side, making the login
            // name match ignore case.
            args.add(loginName.toUpperCase());
        }

        if (password != "")
        {
                strQuery += " AndroidPassword = ? AND ";
                args.add(password);
        }

        if (employeeCode!= "")
        {
            strQuery += " upper(EmployeeCode) = ? AND ";
            args.add(employeeCode.toUpperCase());
        }

        if (agencyID > 0)
        {
            strQuery += " HOAgencyID = " + Integer.toString(agencyID) + " AND ";
        }

        if (strUserRoleID != "")
        {
            strQuery += " RoleID IN ( " + strUserRoleID + ") AND ";
        }
        
            // Always appended, so the query stays valid whichever optional conditions were added,
            // and every earlier trailing AND has a right-hand side.
            strQuery += " InActive = 0";

        // Only the text conditions are bound; args holds them in the same order as their ? marks
        // because each add follows its own fragment.
        return QueryDatabase(strQuery, args.toArray(new String[args.size()]));
    }
	
	
	/**
	 * Returns every settings row; the setup writes below all target the row with id 1.
	 */
	public Cursor GetSetup()
	{
		return QueryDatabase("SELECT * FROM sp_setup");
	}
	
	/**
	 * Returns the unit row with this ID, spliced in as a number.
	 */
	public Cursor GetUnit(int unitID)
	{
		return QueryDatabase("SELECT * FROM sp_unit WHERE UnitID = "+unitID);
	}
	
	/**
	 * All active bases of every product type in name order; GetBase below adds the product-type
	 * filter.
	 */
	public Cursor GetBaseAll()
	{
		return QueryDatabase("SELECT * FROM sp_base WHERE InActive=0 ORDER BY Base");
	}
	
	/**
	 * Same as GetBaseAll but limited to the product type currently held by PreferenceCommon,
	 * written into the SQL as a number.
	 */
	public Cursor GetBase()
	{
		return QueryDatabase("SELECT * FROM sp_base WHERE InActive=0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY Base");
	}
	
	public Cursor GetcanSize()
	{
		return QueryDatabase("SELECT * FROM sp_cansize");
	}
	
	/**
	 * Units of one unit type, bound as text.
	 */
	public Cursor GetcanisterUnit(String unitType)
	{
		return QueryDatabase("SELECT * FROM sp_unit WHERE UnitType= ?", new String[] { unitType });
	}
	
	/**
	 * Graduation levels belonging to one unit, matched on ForUnitID.
	 */
	public Cursor GetGraduationLevel(int unitID)
	{
		String query = " SELECT * FROM sp_graduationlevels  WHERE ForUnitID = " + unitID;
		// The built query is printed to standard output before it runs.
		System.out.println(query);
		return QueryDatabase(query);
	}
	
	/**
	 * All active sub-products in name order, across every product type.
	 */
	public Cursor GetShadeCardAll()
	{
		return QueryDatabase("SELECT * FROM sp_subproduct WHERE InActive = 0 ORDER BY SubProduct");
	}
	
	/**
	 * Active sub-products limited to the current product type.
	 */
	public Cursor GetShadeCard()
	{
		return QueryDatabase("SELECT * FROM sp_subproduct WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY SubProduct");
	}
	
	/**
	 * The active product with this ID; the ID is written into the SQL inside quotes.
	 */
	public Cursor GetProduct(int productId)
	{
		return QueryDatabase(" SELECT * FROM sp_product WHERE InActive = 0 AND ProductID='" + productId + "'");
	}
	
	public Cursor GetProducts()
	{
		return QueryDatabase(" SELECT ProductID,Product FROM sp_product WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}
	
	/**
	 * Looks up a product ID by exact name within the current product type; the name is bound while
	 * the type is written in.
	 */
	public Cursor GetProductsID(String product)
	{
		return QueryDatabase(" SELECT ProductID FROM sp_product WHERE InActive = 0 AND Product = ? AND ProductType= " + PreferenceCommon.getInstance().getProduct_type(), new String[] { product });
	}
	
	public Cursor GetProductsAll()
	{
		return QueryDatabase(" SELECT * FROM sp_product WHERE InActive = 0");
	}
	
	/**
	 * The shade name and code lookups come in pairs: the plain form limits to the current product
	 * type and the All form spans every type; DISTINCT collapses repeats across bases and
	 * sub-products.
	 */
	public Cursor GetShadeName()
	{
		return QueryDatabase("SELECT DISTINCT Shade FROM sp_shade WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}
	public Cursor GetShadeNameAll()
	{
		return QueryDatabase("SELECT DISTINCT Shade FROM sp_shade");
	}
	public Cursor GetShadeCode()
	{
		return QueryDatabase("SELECT DISTINCT ShadeCode FROM sp_shade WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}
	
	public Cursor GetShadeCodeAll()
	{
		return QueryDatabase("SELECT DISTINCT ShadeCode FROM sp_shade");
	}

	/**
	 * Returns the RED, GREEN and BLUE columns that the shade import fills from the R, G and B
	 * fields.
	 */
	public Cursor GetShadeRGB(int shadeID)
	{
		return QueryDatabase("SELECT  RED, GREEN, BLUE FROM sp_shade WHERE ShadeID = "+shadeID);
	}

	/**
	 * Names of active custom shades across every product type; getCustomShade below narrows them
	 * to the current type.
	 */
	public Cursor getCustomShadeAll()
	{
		return QueryDatabase("SELECT DISTINCT CustomShade from sp_customshade WHERE InActive = 0");
	}

	public Cursor getCustomShade()
	{
		return QueryDatabase("SELECT DISTINCT CustomShade " + "from sp_customshade WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}
	
	public Cursor GetCustomShadeCode()
	{
		return QueryDatabase("SELECT DISTINCT CustomShadeCode " + "from sp_customshade WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}
	
	public Cursor GetCustomShadeCodeAll()
	{
		return QueryDatabase("SELECT DISTINCT CustomShadeCode " + "from sp_customshade WHERE InActive = 0");
	}
	
	/**
	 * Returns up to 25 dispense history rows between dtFrom and dtTo, newest first, with base name
	 * and code joined, where any of eight text columns starts with text. Rows whose base is
	 * inactive or of another product type are left out by the join filters.
	 */
	public Cursor GetHistoryShadeSearch(String dtFrom, String dtTo,String text)
	{
		// Doubling single quotes keeps a value such as it's from closing the literal early; a % or
		// _ inside text still acts as a LIKE wildcard because only quotes are changed.
		text = text.replace("'", "''");
		// HistoryDate is stored as text, so BETWEEN compares strings: dtFrom and dtTo must use the
		// same format as the stored dates, and both ends are included.
		String sql = "SELECT h.*, b.Base, b.BaseCode" + " FROM sp_history h" + " INNER JOIN sp_base b ON(h.baseid=b.baseid)" + " WHERE b.InActive = 0 AND b.ProductType = "+PreferenceCommon.getInstance().getProduct_type()+" AND h.HistoryDate BETWEEN" + " ? AND ?";
				
		sql += " AND (h.Product LIKE '" + text + "%'" + " OR h.SubProduct LIKE '" + text + "%'"
					+ " OR h.Shade LIKE '" + text + "%'" + " OR h.ShadeCode LIKE '" + text + "%'"
					+ " OR h.CustomerName LIKE '" + text + "%'"
					+ " OR h.CustomerPhoneNo LIKE '" + text + "%'"
					+ " OR h.Key1 LIKE '" + text + "%'"
					+ " OR h.Key2 LIKE '"+ text + "%') ORDER BY HistoryDate DESC ";

		// The limit applies after the date ordering, so the 25 newest matches are the ones kept.
		sql += " LIMIT 25";
		return QueryDatabase(sql, new String[] { dtFrom, dtTo });
	}
	
	/**
	 * Finds active custom shades of the current product type joined to their active base, narrowed
	 * by whichever filters are set. Customer name matches ignoring case and phone matches exactly;
	 * the shade and code filters are skipped when the value equals the dropdown placeholder text,
	 * which must match the UI's string exactly, spaces included.
	 */
	public Cursor getCustomSearch(String customername,String custommobile,String customshade,String customshadecode)
	{	
		// The dropdown values are quote-doubled here; the name and phone are doubled where they
		// are spliced in below.
		customshade = customshade.replace("'", "''");
		customshadecode = customshadecode.replace("'", "''");
		int prodtype = PreferenceCommon.getInstance().getProduct_type();
		String sql = "SELECT b.Base , b.Basecode , cm.CustomShade , cm.CustomShadeCode, cm.Product, cm.SubProduct, cm.CustomerName, cm.CustomerPhoneNo, cm.Key1 , cm.Key2, cm.CustomShadeID "
				+ " FROM sp_base b , sp_customshade cm " + " WHERE cm.baseID = b.BaseID AND cm.InActive = 0 AND b.InActive = 0 AND b.ProductType = " + prodtype + " AND cm.ProductType = " + prodtype;
		
		if (!customername.equals("")) {

			// Upper-casing both the column and the value makes the customer name match ignore
			// case.
			sql += " AND UPPER(cm.CustomerName) = '" + customername.replace("'", "''").toUpperCase() + "' ";
		}
		if (!custommobile.equals("")) {

			sql += " AND cm.CustomerPhoneNo ='" + custommobile.replace("'", "''") + "' ";
		}
		// The placeholder string, with two spaces on each side, means no choice was made; any
		// other value becomes an exact filter on CustomShade.
		if (!customshade.equalsIgnoreCase("  -- Select option --  ")) {

			sql += " AND cm.CustomShade = '" + customshade + "' ";
		}
		if (!customshadecode.equalsIgnoreCase("  -- Select option --  ")) 
		{

			sql += " AND cm.CustomShadeCode= '" + customshadecode + "'";
		}
		// Runs without bind arguments because every value has already been written into the SQL
		// text.
		return QueryDatabase(sql);
	}
	
	/**
	 * Searches standard shades with joined base, product and sub-product names, returning at most
	 * 100 rows of the current product type. Dropdown filters are skipped on the placeholder text
	 * and typed shade or code filters when blank; each active filter compares upper-cased values
	 * exactly.
	 */
	public Cursor GetStandardShadeSearch(String subproduct,String product, String shade, String shadecode)
	{
		subproduct = subproduct.replace("'", "''");
		product = product.replace("'", "''");
		shade = shade.replace("'", "''");
		shadecode = shadecode.replace("'", "''");
		String productType = String.valueOf(PreferenceCommon.getInstance().getProduct_type());
		
		String sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode, s.Remarks "
				+ " FROM sp_shade s INNER JOIN sp_base b ON(s.baseid=b.baseid) INNER JOIN sp_product p "
				+ " ON(s.productid=p.productid) INNER JOIN sp_subproduct sp " + " ON(s.subproductid=sp.subproductid)";

		// When a sub-product is chosen the query is rebuilt with that filter attached to the last
		// join's ON clause; with inner joins this filters the same as a WHERE condition.
		if (!subproduct.equalsIgnoreCase("  -- Select option --  ")) 
		{
			sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode, s.Remarks "
					+ " FROM sp_shade s INNER JOIN sp_base b ON(s.baseid=b.baseid) INNER JOIN sp_product p "
					+ " ON(s.productid=p.productid) INNER JOIN sp_subproduct sp " + " ON(s.subproductid=sp.subproductid)"
					+ " AND UPPER(sp.SubProduct) = '" + subproduct.toUpperCase() + "'";
			
		}
		// The query never gets a WHERE keyword; this and every later filter, including the product
		// type, is appended with AND onto the last ON clause, which gives the same rows because
		// all joins are inner.
		if (!product.equalsIgnoreCase("  -- Select option --  ")) {

			sql += " AND UPPER(p.Product) = '" + product.toUpperCase() + "'";
		}

		if (!shade.equalsIgnoreCase("")) {
			sql += " AND UPPER(s.Shade) = '" + shade.toUpperCase() + "'";
		}
		if (!shadecode.equalsIgnoreCase("")) {
			sql += " AND UPPER(s.ShadeCode) = '" + shadecode.toUpperCase() + "'";
		}
		// The product type is the only bound value, passed as its string form; the limit caps the
		// result after all filters.
		sql += " AND s.ProductType = ? LIMIT 100";
		return QueryDatabase(sql, new String[] { productType });
	}
	
	/**
	 * Loads what one standard shade needs for dispensing: names, base, the sixteen colourant code
	 * and quantity pairs, BaseID, formulation and remarks. Any reader that fetches columns by
	 * index depends on this exact SELECT order.
	 */
	public Cursor GetStandardShadeByID(int shadeID)
	{
		String sql = "SELECT p.Product , sp.SubProduct , s.Shade , s.ShadeCode, b.Base, b.BaseCode, "
				+ " s.Colourant1Code, s.Colourant1Qty, s.Colourant2Code, s.Colourant2Qty, s.Colourant3Code, s.Colourant3Qty, "
				+ " s.Colourant4Code, s.Colourant4Qty, s.Colourant5Code, s.Colourant5Qty, s.Colourant6Code, s.Colourant6Qty, "
				+ " s.Colourant7Code, s.Colourant7Qty, s.Colourant8Code, s.Colourant8Qty, s.Colourant9Code, s.Colourant9Qty, "
				+ " s.Colourant10Code, s.Colourant10Qty, s.Colourant11Code, s.Colourant11Qty, s.Colourant12Code, s.Colourant12Qty, "
				+ " s.Colourant13Code, s.Colourant13Qty, s.Colourant14Code, s.Colourant14Qty, s.Colourant15Code, s.Colourant15Qty, "
				+ " s.Colourant16Code, s.Colourant16Qty, b.BaseID, s.Formulation , s.Remarks"
				+ " FROM sp_shade s INNER JOIN sp_base b ON(s.baseid=b.baseid) INNER JOIN sp_product p "
				+ " ON(s.productid=p.productid) INNER JOIN sp_subproduct sp "
				+ " ON(s.subproductid=sp.subproductid)" + " WHERE s.ShadeID = " + shadeID;

		return QueryDatabase(sql);
	}
	
	/**
	 * Same column order as GetStandardShadeByID up to Formulation, but read from sp_customshade,
	 * whose product and sub-product names are stored on the row instead of joined, and without
	 * Remarks.
	 */
	public Cursor GetCustomShadeByID(int customshadeID)
	{
		String sql = "SELECT s.Product , s.SubProduct , s.CustomShade , s.CustomShadeCode, b.Base, b.BaseCode, "
				+ " s.Colourant1Code, s.Colourant1Qty, s.Colourant2Code, s.Colourant2Qty, s.Colourant3Code, s.Colourant3Qty, "
				+ " s.Colourant4Code, s.Colourant4Qty, s.Colourant5Code, s.Colourant5Qty, s.Colourant6Code, s.Colourant6Qty, "
				+ " s.Colourant7Code, s.Colourant7Qty, s.Colourant8Code, s.Colourant8Qty, s.Colourant9Code, s.Colourant9Qty, "
				+ " s.Colourant10Code, s.Colourant10Qty, s.Colourant11Code, s.Colourant11Qty, s.Colourant12Code, s.Colourant12Qty, "
				+ " s.Colourant13Code, s.Colourant13Qty, s.Colourant14Code, s.Colourant14Qty, s.Colourant15Code, s.Colourant15Qty, "
				+ " s.Colourant16Code, s.Colourant16Qty, b.BaseID, s.Formulation"
				+ " FROM sp_customshade s INNER JOIN sp_base b ON(s.baseid=b.baseid) " +
				"WHERE s.CustomShadeID = " + customshadeID;
		
		return QueryDatabase(sql);
	}
	
	/**
	 * History form of the same layout, ending with CanSizeID after Formulation; rows whose base no
	 * longer exists are dropped by the inner join.
	 */
	public Cursor GetHistoryShadeByID(int historyID)
	{
		String sql = "SELECT h.Product , h.SubProduct , h.Shade , h.ShadeCode, b.Base, b.BaseCode, "
				+ " h.Colourant1Code, h.Colourant1Qty, h.Colourant2Code, h.Colourant2Qty, h.Colourant3Code, h.Colourant3Qty, "
				+ " h.Colourant4Code, h.Colourant4Qty, h.Colourant5Code, h.Colourant5Qty, h.Colourant6Code, h.Colourant6Qty, "
				+ " h.Colourant7Code, h.Colourant7Qty, h.Colourant8Code, h.Colourant8Qty, h.Colourant9Code, h.Colourant9Qty, "
				+ " h.Colourant10Code, h.Colourant10Qty, h.Colourant11Code, h.Colourant11Qty, h.Colourant12Code, h.Colourant12Qty, "
				+ " h.Colourant13Code, h.Colourant13Qty, h.Colourant14Code, h.Colourant14Qty, h.Colourant15Code, h.Colourant15Qty, "
				+ " h.Colourant16Code, h.Colourant16Qty, b.BaseID, h.Formulation,h.CanSizeID"
				+ " FROM sp_history h INNER JOIN sp_base b ON(h.baseid=b.baseid) WHERE h.HistoryID = "
				+ historyID;

		return QueryDatabase(sql);
	}
	
	/**
	 * Soft-deletes a custom shade by setting InActive to 1, which hides it from every custom-shade
	 * query here that filters on InActive = 0. It returns true whenever no SQLException is thrown,
	 * even if no row had that ID.
	 */
	public boolean InactiveCustomdata(int id)
	{
		String sql = "UPDATE sp_customshade SET InActive = 1  WHERE CustomShadeID = " + id;
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Lists shade IDs at or above 100000000 from highest down, so the first row holds the largest
	 * such ID and an empty cursor means none exists yet.
	 */
	public Cursor GetMaxShadeID()
	{
		return QueryDatabase("SELECT ShadeID FROM sp_shade  WHERE ShadeID >= 100000000  ORDER BY ShadeID DESC ");
	}
	
	/**
	 * Batch-fill IDs from highest down; the first row holds the current maximum.
	 */
	public Cursor GetMaxBatchFillID()
	{
		return QueryDatabase("SELECT BatchFillID from sp_batchfill  WHERE BatchFillID >= 1  ORDER BY BatchFillID  DESC ");
	}
	
	/**
	 * Sets the batch number on the row of one colourant within one batch fill; returns true even
	 * when no row matched.
	 */
	public boolean UpdateBatchNumber(int BatchFillID, String colourantcode, String batchnumber)
	{
		String sql = " UPDATE  sp_batchfill SET BatchNo = ? WHERE BatchFillID = " + BatchFillID + "  AND ColourantCode = ?";
		myDataBase.execSQL(sql, new Object[] { batchnumber, colourantcode });
		return true;
	}
	
	/**
	 * Sets the batch number on every batch-fill row of the colourant, whatever fill it belongs to.
	 */
	public boolean UpdateAllBatchNumber(String colourantcode,String batchnumber)
	{
		String sql = " UPDATE  sp_batchfill SET BatchNo = ?  WHERE ColourantCode = ? ";
		myDataBase.execSQL(sql, new Object[] { batchnumber, colourantcode });
		return true;
	}
	
	/**
	 * Current level of one cylinder, matched by ID.
	 */
	public Cursor GetCurrentlevel(int cylinderID)
	{
		return QueryDatabase("SELECT CurrentLevel FROM sp_cylinder  where CylinderID = " + cylinderID);
	}
	
	/**
	 * Returns the factors of all ranges at or above Qnty, smallest range first, so the first row
	 * is the nearest covering range; with ranges 0.1, 0.2 and 0.3 and Qnty 0.15, the 0.2 row comes
	 * first. This form does not filter by colourant.
	 */
	public Cursor GetDefaultCalibrationFactor(double Qnty)
	{
		String sql = " SELECT Factor FROM sp_calibrationlookup WHERE DispenseQuantity >= " + Qnty + " ORDER BY DispenseQuantity";
		return QueryDatabase(sql);
	}
	
	/**
	 * Distinct codes of active colourants of the current product type; GetColorAll drops the type
	 * filter.
	 */
	public Cursor GetColor()
	{
		return QueryDatabase(" SELECT DISTINCT ColourantCode FROM sp_colourant WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY ColourantCode");
	}
	public Cursor GetColorAll()
	{
		return QueryDatabase(" SELECT DISTINCT ColourantCode FROM sp_colourant WHERE InActive = 0 ORDER BY ColourantCode");
	}
	
	/**
	 * Every colourant code that has at least one calibration range.
	 */
	public Cursor GetColorcalibration()
	{
		return QueryDatabase(" SELECT DISTINCT ColourantCode FROM sp_calibrationlookup ");
	}
	
	/**
	 * Each calibration range of one colourant with its factor, row ID and SFactor, in table order
	 * rather than sorted.
	 */
	public Cursor GetFactor(String colorantcode)
	{
		return QueryDatabase("SELECT DispenseQuantity,Factor,ID,SFactor FROM sp_calibrationlookup WHERE ColourantCode=?", new String[] { colorantcode });
	}
	
	public Cursor GetSFactor(String colorantcode)
	{
		return QueryDatabase("SELECT SFactor FROM sp_calibrationlookup WHERE (ColourantCode=?)", new String[] { colorantcode });
	}
	
	/**
	 * Subtracts currentlevel times qnty from the cylinder holding the colourant; the product is
	 * computed in Java and written in, so 2.5 and 4 subtract 10.0. A code with no sp_colourant row
	 * makes the subquery NULL, so no cylinder changes; the method returns true either way.
	 */
	public boolean UpdateCurrentlevel(String colorantcode, double currentlevel, int qnty)
	{
		String sql = "UPDATE sp_cylinder SET CurrentLevel = (CurrentLevel - " + currentlevel * qnty + ")" + " "
				+ "WHERE CylinderID = (SELECT CylinderID FROM sp_colourant WHERE ColourantCode = ?)";
		myDataBase.execSQL(sql, new Object[] { colorantcode });
		return true;
	}
	
	/**
	 * Ranks standard shades by how many history rows referenced them from 31 days before today up
	 * to now and returns the top 10 with names joined, skipping inactive products, sub-products
	 * and bases. History rows with ShadeID 0 are not counted.
	 */
	public Cursor GetFavouriteSearch()
	{

		String sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode "
				+ " FROM sp_shade s "
				+ " INNER JOIN sp_base b ON(s.baseid=b.baseid) "
				+ " INNER JOIN sp_product p "
				+ " ON(s.productid=p.productid) "
				+ "INNER JOIN sp_subproduct sp "
				+ " ON(s.subproductid=sp.subproductid) "
				+ " INNER JOIN (SELECT ShadeID, COUNT(*) tot "
				+ " FROM sp_history "
				+ " WHERE ShadeID<>0 "
				+ " AND HistoryDate BETWEEN DATE(CURRENT_DATE,'-31 DAYS') AND CURRENT_TIMESTAMP "
				+ " GROUP BY ShadeID) sc"
				+ "	ON(s.ShadeID=sc.ShadeID) WHERE p.InActive = 0 AND sp.InActive = 0 AND b.InActive = 0"
				+ "	ORDER BY sc.[tot] DESC ";

		// The limit applies after ordering by the count, so the most dispensed shades are the ones
		// returned.
		sql += " LIMIT 10";
		return QueryDatabase(sql);
	}
	
	
	/**
	 * Lists batch-fill rows filled between fromdate and todate inclusive. The colourant filter is
	 * skipped when the code is the spinner text Select Colorants in any case, the batch filter
	 * when batchno is blank; every value is bound.
	 */
	public Cursor GetBatchDetail(String colourantcode, String batchno, String fromdate, String todate)
	{
		String sql = " SELECT BatchFillID,ColourantCode,BatchNo,FillDate,FillQuantity, UsageQuantity " + " FROM sp_batchfill"
																												+ "  WHERE FillDate "
																												+ " BETWEEN  "
																												+ "?"
																												+ " AND "
																												+ "? ";
		List<String> args = new ArrayList<String>();
		args.add(fromdate);
		args.add(todate);
		if (!colourantcode.equalsIgnoreCase("Select Colorants"))
		{
			sql += " AND ColourantCode= ?";
			args.add(colourantcode);
		}
		if (!batchno.equalsIgnoreCase(""))
		{
			sql += " AND BatchNo= ?";
			args.add(batchno);
		}

		return QueryDatabase(sql, args.toArray(new String[args.size()]));
	}
	
	/**
	 * Doubles each single quote so the text can sit inside a '...' SQL literal, so it's becomes
	 * it''s; a null text throws NullPointerException on the length call.
	 */
	public String ReplaceQuote(String text)
	{
		if (text.length() > 0) {
			text = text.replace("'", "''");
		}
		return text;

	}
	
	/**
	 * All colourants of the current product type, inactive ones included, ordered by the cylinder
	 * they sit in.
	 */
	public Cursor GetColorantDetails()
	{
		return QueryDatabase("SELECT CylinderID, ColourantCode , BMonitor , GMonitor , RMonitor , IsDummy " + " FROM sp_colourant" + " WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY CylinderID ");
	}
	
	/**
	 * Matches the code against either the colourant name or its code; the argument is upper-cased
	 * and the columns wrapped in UPPER, so the match ignores case.
	 */
	public Cursor GetRGBFromColourantCode(String code)
	{
		String sql = "SELECT * " + " FROM sp_colourant WHERE UPPER(Colourant) = ? OR " + "UPPER(ColourantCode) = ?";
		return QueryDatabase(sql, new String[] { code.toUpperCase(), code.toUpperCase() });
	}
	
	/**
	 * Active colourants of the current product type, in table order.
	 */
	public Cursor GetColourants()
	{
		String sql = "SELECT * " + " FROM sp_colourant WHERE InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type();

		return QueryDatabase(sql);
	}
	
	/**
	 * Unlike GetColourants, this keeps inactive colourants and orders them by cylinder.
	 */
	public Cursor GetColourantsByCylinder()
	{
		String sql = "SELECT * " + " FROM sp_colourant WHERE  ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY CylinderId";

		return QueryDatabase(sql);
	}
	
	/**
	 * Refill factor of the colourant with this code.
	 */
	public Cursor GetRefillFactor(String colourantCode)
	{
		return QueryDatabase("SELECT RefillFactor FROM sp_colourant  where  ColourantCode = ?", new String[] { colourantCode });
	}
	
	
	public Cursor GetColourantFromCode(String colourantCode)
	{

		return QueryDatabase("Select * from sp_colourant where  ColourantCode = ?", new String[] { colourantCode });
	}
	
	/**
	 * The colourant placed in this cylinder, or an empty cursor if none.
	 */
	public Cursor GetColourantFromCylinder(int cylinderID)
	{

		return QueryDatabase("Select * from sp_colourant where  CylinderID = "+cylinderID + "");
	}
	
	
	/**
	 * Can sizes that have a price row for the base; with no DISTINCT, a can size priced several
	 * times for the base appears once per price row.
	 */
	public Cursor GetCanSizesFromBase(int baseid)
	{
		return QueryDatabase("SELECT p.BaseID, c.CanSizeID, c.CanSize, c.canSizeDescription, c.CanSizeUnitID " + "FROM sp_cansize c "
				+ "INNER JOIN sp_price p ON(p.CanSizeID = c.CanSizeID) " + "WHERE p.BaseID = " + baseid);
	}
	
	/**
	 * Same list narrowed to price rows that belong to one product through PriceProductID.
	 */
	public Cursor GetCanSizesFromBase(int baseid, int ProductPriceID)
	{
		return QueryDatabase("SELECT p.BaseID, c.CanSizeID, c.CanSize, c.canSizeDescription, c.CanSizeUnitID " + "FROM sp_cansize c "
				+ "INNER JOIN sp_price p ON(p.CanSizeID = c.CanSizeID) " + "WHERE p.BaseID = " + baseid + " AND P.PriceProductID = "+ProductPriceID );
	}
	
	/**
	 * Products linked to the base through sp_price.PriceProductID; DISTINCT removes repeats coming
	 * from several can sizes.
	 */
	public Cursor GetProductFromBase(int baseid)
	{
		return QueryDatabase("SELECT DISTINCT pro.Product,pro.ProductID " + " FROM sp_product pro "
				+ " INNER JOIN sp_price p ON(p.PriceProductID = pro.ProductID) " + " WHERE p.BaseID = " + baseid);

	}
	
	/**
	 * Active bases of the current product type that have a price row for this product; DISTINCT
	 * removes repeats from several can sizes.
	 */
	public Cursor GetBaseFromProduct(int productID)
	{
		return QueryDatabase("SELECT DISTINCT bs.BaseID,bs.Base,bs.BaseCode  " + " FROM sp_base bs "
				+ " INNER JOIN sp_price pr ON(bs.BaseID = pr.BaseID) " + " WHERE  pr.PriceProductId="+productID+" AND bs.ProductType=" + PreferenceCommon.getInstance().getProduct_type() + " AND bs.InActive = 0 ");

	}
	
	/**
	 * Per-colourant form of GetDefaultCalibrationFactor: the first row is the factor of the
	 * smallest range at or above Qnty for that code. If Qnty exceeds every stored range the cursor
	 * is empty; SaveCalibration seeds a 99999.0 range, so amounts up to that value find a row.
	 */
	public Cursor GetCalibrationFactor(double Qnty, String colourantCode)
	{
		return QueryDatabase("SELECT Factor FROM sp_calibrationlookup WHERE DispenseQuantity >= " + Qnty + " AND ColourantCode = ?"
				+ " ORDER BY DispenseQuantity", new String[] { colourantCode });

	}
	
	/**
	 * Custom shade IDs from highest down; the first row holds the current maximum.
	 */
	public Cursor GetMaxCustomShadeID()
	{
		return QueryDatabase("SELECT CustomShadeID from sp_customshade  WHERE CustomShadeID >= 1  ORDER BY CustomShadeID DESC ");
	}
	
	/**
	 * Price rows of bases with this code in the current product type, joined to currency and can
	 * size. The null AS ColourantCode column matches GetDefinePriceColorant, which fills Base and
	 * BaseCode with nulls instead, so both cursors share those column names.
	 */
	public Cursor GetDefinePriceBase(String baseCode)
	{
		return QueryDatabase("SELECT p._id ,p.BaseID, b.Base ,p.MRP,p.ProductID, b.BaseCode, cu.Description, cs.CanSizeDescription,p.Price, p.MarkUp, p.PriceItemID, p.ColourantID , p.CurrencyID, p.CanSizeID ,p.PriceProductID , null AS ColourantCode "
				+ "from sp_base b "
				+ " inner join sp_price p "
				+ " on b.baseID = p.baseID "
				+ " inner join sp_currency cu "
				+ " on p.currencyID = cu.currencyID "
				+ " inner join sp_cansize cs "
				+ " on cs.cansizeID = p.cansizeID "	
				+ "WHERE p.BaseID > 0 " 
				+ " AND b.BaseCode= '" + baseCode.replace("'", "''") + "'"
				+ "AND b.ProductType = " + PreferenceCommon.getInstance().getProduct_type());
	}

	/**
	 * Despite the name, reads the Description column of sp_setup; SaveSetUp writes that column
	 * together with Currency.
	 */
	public Cursor Getcurrency()
	{
		return QueryDatabase("SELECT Description from sp_setup");

	}
	
	/**
	 * Active price fields for one base in one can size, across all products.
	 */
	public Cursor GetBasePrice(int baseid, int cansizeid)
	{
		return QueryDatabase(" SELECT Price,MarkUp,MRP FROM sp_price  WHERE BaseID = " + baseid + " AND CanSizeID = " + cansizeid + " AND InActive = 0");
	}
	
	/**
	 * Same as above, narrowed to one product through PriceProductID.
	 */
	public Cursor GetBasePrice(int baseid, int cansizeid, int priceProductid)
	{
		return QueryDatabase(" SELECT Price,MarkUp,MRP FROM sp_price  WHERE BaseID = " + baseid + " AND CanSizeID = " + cansizeid + " AND PriceProductID = " + priceProductid + " AND InActive = 0");
	}
	
	/**
	 * ID of the colourant with this exact code.
	 */
	public Cursor GetColourantID(String ColourantCode)
	{
		return QueryDatabase(" SELECT ColourantID FROM sp_colourant  WHERE ColourantCode = ?", new String[] { ColourantCode });
	}
	
	/**
	 * Price and markup of the colourant's price rows, with the price passed through a CAST in the
	 * query.
	 */
	public Cursor GetColourantPrice(int colourantID)
	{
		return QueryDatabase(" SElECT CAST(Price as '0.00'), MarkUp FROM sp_price WHERE ColourantID = " + colourantID + "");
	}
	
	/**
	 * Colourant price rows of the current product type with the currency description; null AS Base
	 * and BaseCode pad it to the column names of the base query.
	 */
	public Cursor GetDefinePriceColorant()
	{
		return QueryDatabase("SELECT  p._id , p.MRP, p.ProductID, co.ColourantCode, cu.Description,p.Price, p.MarkUp, p.PriceItemID, p.ColourantID , p.CurrencyID , p.CanSizeID, null AS Base , null AS BaseCode, p.BaseID "
				+ "from sp_colourant co "
				+ " inner join sp_price p "
				+ " on co.ColourantID = p.ColourantID "
				+ " inner join sp_currency cu "
				+ " on p.currencyID = cu.currencyID "
				+ " WHERE co.ProductType = "  + PreferenceCommon.getInstance().getProduct_type());
	}
	
	/**
	 * Colourant IDs that have an active price row; a colourant priced in several can sizes appears
	 * once per row.
	 */
	public Cursor getColorantIDfromPrice()
	{
		return QueryDatabase("SELECT ColourantID from sp_price WHERE  ColourantID > 0 AND InActive = 0");
	}
	
	/**
	 * Active price rows for a base and can size, used as an existence check; an empty cursor means
	 * none.
	 */
	public Cursor CheckBasePriceExists(int baseid, int cansizeid)
	{
		return QueryDatabase(" SELECT * from sp_price  where BaseID = " + baseid + " AND CanSizeID = " + cansizeid + " AND InActive = 0");

	}
	
	/**
	 * Active price rows of a colourant whose price is still 0.
	 */
	public Cursor CheckNoColorantPrice(int ColourantID)
	{
		return QueryDatabase(" SELECT * from sp_price  where ColourantID = " + ColourantID + "  AND Price = 0 AND InActive = 0");

	}
	
	/**
	 * Price item IDs at or above 10000 from highest down; the first row holds the current maximum
	 * in that range.
	 */
	public Cursor GetMaxPriceItemID()
	{
		return QueryDatabase("SELECT PriceItemID from sp_price  WHERE PriceItemID >= 10000  ORDER BY PriceItemID DESC ");
	}
	
	/**
	 * Inserts a full price row from the model; insertOrThrow throws on a constraint failure
	 * instead of returning -1, so a returned rowid above 0 is read as success.
	 */
	public boolean SaveNewEntryBase(final Pricemodel mydb)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("PriceItemID", mydb.getPriceItemID());
			initialValues.put("ColourantID", mydb.getColorantID());
			initialValues.put("CurrencyID", mydb.getCurrencyID());
			initialValues.put("BaseID", mydb.getBaseID());
			initialValues.put("CanSizeID", mydb.getCanSizeID());
			initialValues.put("Price", mydb.getPrice());
			initialValues.put("MarkUp", mydb.getMarkUp());
			initialValues.put("MRP", mydb.getMrp());
			initialValues.put("PriceProductID", mydb.getPriceProductID());

			return myDataBase.insertOrThrow("sp_price", null, initialValues) > 0;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Overwrites settings row 1 from the model, then copies Currency and Description into
	 * sp_currency row 1. It returns true only if both updates touched a row; if row 1 of sp_setup
	 * is missing, nothing is written and false is returned.
	 */
	public boolean SaveSetUp(final Setup mydb)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("CompanyName", mydb.getCompanyName());
			initialValues.put("ModelNumber", mydb.getModelNumber());
			initialValues.put("SerialNumber", mydb.getSerialNumber());
			initialValues.put("DateOfInstallation", mydb.getDateOfInstallation());
			initialValues.put("CanisterNumber", mydb.getCanisterNumber());
			initialValues.put("CanisterMaxLevel", mydb.getCanisterMaxLevel());
			initialValues.put("CanisterCriticalLevel", mydb.getCanisterCriticalLevel());
			initialValues.put("CanisterMaxLevel2", mydb.getCanisterMaxLevel2());
			initialValues.put("CanisterCriticalLevel2", mydb.getCanisterCriticalLevel2());
			initialValues.put("DatabaseVersion", mydb.getDatabaseVersion());
			initialValues.put("NoOfCylinders", mydb.getNoOfCylinders());
			initialValues.put("UnitType", mydb.getUnitType());

			initialValues.put("OrganizationName", mydb.getOrganisationName());
			initialValues.put("OrganizationAddress1", mydb.getOrganisationAddress1());
			initialValues.put("OrganizationAddress2", mydb.getOrganisationAddress2());
			initialValues.put("OrganizationCity", mydb.getOrganisationCity());
			initialValues.put("OrganizationState", mydb.getOrganisationState());
			initialValues.put("OrganizationPinCode", mydb.getOrganisationPinCode());
			initialValues.put("CustomerName", mydb.getCustomerName());
			initialValues.put("FillLeft", mydb.getFillLeft());
			initialValues.put("CylinderOffset", mydb.getCylinderOffset());
			initialValues.put("CanSizeID", mydb.getCanSizeID());
			initialValues.put("DataBaseUpdateTime", mydb.getDataBaseUpdateTime());
			initialValues.put("Currency", mydb.getCurrency());
			initialValues.put("Description", mydb.getDescription());
			// Boolean values are bound by SQLite as 1 or 0; IdleAgitationOn takes the model's
			// isDefaultAgitator value.
			initialValues.put("UseAutoDispense", mydb.isUseAutoDispense());
			initialValues.put("DisplayAgitator", mydb.isDisplayAgitator());
			initialValues.put("IdleAgitationOn", mydb.isDefaultAgitator());
			initialValues.put("GDataversion", mydb.getGDataVersion());

            initialValues.put("AutoPurgeTime", mydb.getAutoPurgeTime());
            initialValues.put("AgitationTime", mydb.getAgitationTime());
			initialValues.put("PurgeQuantity", mydb.getPurgeQntity());
			initialValues.put("StartTime", mydb.getStartTime());
			initialValues.put("IdleTime", mydb.getIdleTime());
			initialValues.put("IdleIntervalTime", mydb.getIdleIntervalTime());
			
			// The Sec values are stored in their own columns beside the matching time values
			// above.
			initialValues.put("StartTimeSec", mydb.getStartTimeSec());
			initialValues.put("IdleTimeSec", mydb.getIdelTimeSec());
			initialValues.put("IdleIntervalTimeSec", mydb.getIdelIntervalTimeSec());
			initialValues.put("AgitationTimeSec", mydb.getAgitationTimeSec());
			
			
			initialValues.put("USEMRP", mydb.getUseMRP());
			initialValues.put("WiFiIPAddress", mydb.getWiFiIPAddress());
			initialValues.put("WifiPort", mydb.getWifiPort());
			initialValues.put("IsWifi", mydb.getIsWifi());
			initialValues.put("AutoPurgeOnStart", mydb.getAutoPurgeOnStart());
			initialValues.put("DispenseFill", mydb.getDispenseFill());
			initialValues.put("DonotUsePassword", mydb.getDonotUsePassword());
			initialValues.put("ChipVersion", mydb.getChipVersion());
			initialValues.put("CanSizeType", mydb.getCanSizeType());
			initialValues.put("AutoPurgeTimeQTY", mydb.getAutoPurgeTimeQTY());
			initialValues.put("SystemUnitID", mydb.getSystemUnitID());
			initialValues.put("GraduationLevelID", mydb.getGraduationLevelID());
			initialValues.put("QuantityPerShot", mydb.getQuantityPerShot());
			initialValues.put("MachineType", mydb.getMachineType());
			initialValues.put("CanisterUnitID", mydb.getCanisterUnitID());
			initialValues.put("PriceonProduct", mydb.getPriceonProduct());
			initialValues.put("ValveType", mydb.getValveType());

			// Only the settings row with id 1 is updated; no row is inserted when it is missing.
			String whereClause = "id = ?";
			String[] whereArgs = { "1" };
			int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);
			if (result > 0)
			{
				ContentValues initialValues1 = new ContentValues();
				initialValues1.put("Currency", mydb.getCurrency());
				initialValues1.put("Description", mydb.getDescription());
				// whereArgs still holds 1 from the setup update, so this targets CurrencyID 1.
				int result1 = myDataBase.update("sp_currency", initialValues1, "CurrencyID = ?", whereArgs);
				return result1 > 0 ? true : false;
			}
			else
			{
				return false;
			}

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Writes only the Vat column of settings row 1, leaving other settings unchanged; GetGST reads
	 * it back.
	 */
	public boolean UpdateSetUpFromVat(final Setup mydb)
	{
		try
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put("Vat", mydb.getVat());

			String whereClause = "id = ?";
			String[] whereArgs = { "1" };
			int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);
			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}

	/**
	 * Updates can size, price, markup, MRP and product link of one price row found by _id; its
	 * base and colourant links are left untouched.
	 */
	public boolean UpdateBaseEdit(final Pricemodel mydb)
	{

		try
		{
			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("CanSizeID", mydb.getCanSizeID());
			initialValues1.put("Price", mydb.getPrice());
			initialValues1.put("MarkUp", mydb.getMarkUp());
			initialValues1.put("MRP", mydb.getMrp());
			initialValues1.put("PriceProductID", mydb.getPriceProductID());

			String whereClause = "_id = ?";
			String[] whereArgs = { String.valueOf(mydb.get_id()) };
			int result = myDataBase.update("sp_price", initialValues1, whereClause, whereArgs);
			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Inserts a price row without MRP or PriceProductID, leaving those columns at their table
	 * defaults.
	 */
	public boolean NewColorantEntry(final Pricemodel mydb)
	{

		try
		{
			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("PriceItemID", mydb.getPriceItemID());
			initialValues1.put("ColourantID", mydb.getColorantID());
			initialValues1.put("CurrencyID", mydb.getCurrencyID());
			initialValues1.put("BaseID", mydb.getBaseID());
			initialValues1.put("CanSizeID", mydb.getCanSizeID());
			initialValues1.put("Price", mydb.getPrice());
			initialValues1.put("MarkUp", mydb.getMarkUp());
		
			long result1 = myDataBase.insertOrThrow("sp_price", null, initialValues1);

			return result1 > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Stores the current time as whole minutes since the Unix epoch in settings row 1;
	 * 1,000,000,000,000 ms becomes 16,666,666, well inside int range.
	 */
	public boolean UpdateLastPurgeTime()
	 {
		
		 try
		 {
		 // 1000 * 60 is an int, promoted to long for the division, so the millisecond count is
		 // divided by 60000 before the cast truncates to int.
		 int pur = (int)(System.currentTimeMillis() / (1000 * 60));
		 ContentValues initialValues = new ContentValues();
		 initialValues.put("LastPurgeTime", pur);
		 String whereClause = "id = ?";
		 String[] whereArgs = {"1"};

		 int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);

		 return result > 0 ? true : false;

		 }
		 catch (SQLException e)
		 {
		 throw e;
		 }
		 finally
		 {
		 
		 }

		}
		
		/**
		 * Same minute stamp as UpdateLastPurgeTime, written to LastHomeTime instead.
		 */
		public boolean UpdateLastHomeTime()
		 {
		
		 try
		 {
		 int pur = (int)(System.currentTimeMillis() / (1000 * 60));
		 ContentValues initialValues = new ContentValues();
		 initialValues.put("LastHomeTime", pur);
		 String whereClause = "id = ?";
		 String[] whereArgs = {"1"};

		 int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);

		 return result > 0 ? true : false;

		 }
		 catch (SQLException e)
		 {
		 throw e;
		 }
		 finally
		 {
		 
		 }

		}

	/**
	 * Sets one markup on price rows of the current product type: needtoupdate 1 updates base rows
	 * (BaseID above 0), 2 colourant rows (ColourantID above 0), and any other value both. Each
	 * subquery keeps only bases or colourants of that type, and the markup is written in as a
	 * quoted literal.
	 */
	public boolean UpdateMarkup(final Pricemodel mydb,int needtoupdate)
	{
		try
		{
			if (needtoupdate == 1)
			{
				String sql = "UPDATE sp_price SET MarkUp = '" + mydb.getMarkUp() + "' WHERE BaseID>0 AND BaseId IN (SELECT BaseId FROM sp_base WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type() + ")";
				myDataBase.execSQL(sql);
			}
			else if (needtoupdate == 2)
			{
				String sql = "UPDATE sp_price SET MarkUp = '" + mydb.getMarkUp() + "' WHERE ColourantID>0 AND ColourantID IN (SELECT ColourantID FROM sp_colourant WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type() + ")";
				myDataBase.execSQL(sql);
			}
			else
			{
				String sql = "UPDATE sp_price SET MarkUp = '" + mydb.getMarkUp() + "' WHERE BaseID>0 AND BaseId IN (SELECT BaseId FROM sp_base WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type() + ")";
				myDataBase.execSQL(sql);
				String sql1 = "UPDATE sp_price SET MarkUp = '" + mydb.getMarkUp() + "' WHERE ColourantID>0 AND ColourantID IN (SELECT ColourantID FROM sp_colourant WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type() + ")";
				myDataBase.execSQL(sql1);
			}
			return true;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Turns a fixed amount into a percentage markup per row as rupee / Price * 100, so 5 on a
	 * price of 200 gives 2.5. Type 1 updates rows with ColourantID 0, type 2 rows with BaseID 0,
	 * and any other type runs the BaseID 0 update first and then the ColourantID 0 one. There is
	 * no product-type filter, and a row with Price 0 gets NULL because SQLite division by zero
	 * yields NULL.
	 */
	public void UpdateMarkUpRupee(float rupee, int type)
	{
		
		String query=" UPDATE sp_price SET MarkUp =("+rupee+ " / Price)*100 WHERE ";
	
		if ( type  == 1)
		{
			 query += "ColourantID = 0 ";		
		}
		else if (type == 2 )
		{
			query += "BaseID = 0 ";
		}
		else 
		{
			query=" UPDATE sp_price SET MarkUp =("+rupee+ " / Price)*100 WHERE ColourantID = 0";
			ExecuteScalar(" UPDATE sp_price SET MarkUp =("+rupee+ " / Price)*100 WHERE BaseID = 0");		
			
		}
		// The final statement is printed before it runs.
		System.out.println(query);
		ExecuteScalar(query);
		
		
	}

	/**
	 * Updates price and markup of one price row found by _id, leaving its other columns as they
	 * were.
	 */
	public boolean UpdateColorantEdit(final Pricemodel mydb)
	{

		try
		{
			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("Price", mydb.getPrice());
			initialValues1.put("MarkUp", mydb.getMarkUp());

			String whereClause = "_id = ?";
			String[] whereArgs = { String.valueOf(mydb.get_id()) };
			int result = myDataBase.update("sp_price", initialValues1, whereClause, whereArgs);

			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Hard-deletes one price row by _id, unlike the soft InActive updates used elsewhere.
	 */
	public void DeleteRowInPriceFromColorant(int ID)
	{
		String sql = "DELETE FROM sp_price  WHERE _id =" + ID;
		ExecuteScalar(sql);
	}
	
	/**
	 * All calibration ranges of a colourant, smallest DispenseQuantity first.
	 */
	public Cursor GetRangeFromCode(String colorantCode)
	{
		String sql = "SELECT * FROM sp_calibrationlookup " + "WHERE ColourantCode = ? "
				+ "ORDER BY DispenseQuantity ";

		return QueryDatabase(sql, new String[] { colorantCode });
	}
	
	/**
	 * All calibration rows from highest ID down; the first row's ID is the current maximum.
	 */
	public Cursor GetMaxCalibrationID()
	{
		return QueryDatabase("SELECT * from sp_calibrationlookup  WHERE ID >= 1  order by ID desc ");

	}
	
	/**
	 * Every calibration row grouped by colourant, each group's ranges in ascending order.
	 */
	public Cursor GetAllCalibration()
	{
		return QueryDatabase("SELECT * from sp_calibrationlookup order by ColourantCode,DispenseQuantity ");

	}

	/**
	 * Colourants not yet placed in a cylinder, marked by CylinderID 0; the same query as
	 * GetUnassignedCylinder.
	 */
	public Cursor getCylinder()
	{

		return QueryDatabase("select * from sp_colourant  where CylinderID =0");
	}
	
	/**
	 * Inserts a calibration row with the caller's ID, cylinder, range and factor; SFactor is not
	 * set here.
	 */
	public boolean SaveCalibrationSetup(final Calibrationlookup calib)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("ID", calib.getID());
			initialValues.put("CylinderID", calib.getCylinderID());
			initialValues.put("DispenseQuantity", calib.getDispenseQuantity());
			initialValues.put("Factor", calib.getFactor());
			initialValues.put("ColourantCode", calib.getColourantCode());
			long result = myDataBase.insertOrThrow("sp_calibrationlookup", null, initialValues);
			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Changes only the factor of the calibration row with the model's ID.
	 */
	public boolean UpdateCalibration(final Calibrationlookup calib)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("Factor", calib.getFactor());
			String whereClause = "ID = ?";
			String[] whereArgs = { String.valueOf(calib.getID()) };
			int result1 = myDataBase.update("sp_calibrationlookup", initialValues, whereClause, whereArgs);
			return result1 > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}
	
	/**
	 * Sets the cylinder level to an absolute value, unlike UpdateCurrentlevel, which subtracts.
	 */
	public boolean UpdateCurrentLevel(float current, int cylinderID)
	{
		String sql = "UPDATE sp_cylinder SET CurrentLevel = " + current + " WHERE CylinderID = " + cylinderID;
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Places the colourant found by code into a cylinder and sets its dummy flag and refill
	 * factor; every row with that code is updated.
	 */
	public boolean UpdateColourantdemo(final Colourant mydb)
	{
		try
		{

			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("CylinderID", mydb.getCylinderID());
			initialValues1.put("IsDummy", mydb.getIsDummy());
			initialValues1.put("RefillFactor", mydb.getRefillFactor());

			String whereClause1 = "ColourantCode = ?";
			String[] whereArgs = { String.valueOf(mydb.getColourantCode()) };

			int result1 = myDataBase.update("sp_colourant", initialValues1, whereClause1, whereArgs);

			return result1 > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}
	
	/**
	 * Joins each active colourant of the current product type to its cylinder's levels and unit,
	 * ordered by cylinder; colourants with no matching cylinder row are dropped by the inner join.
	 */
	public Cursor GetFillColorant()
	{
		String sql = "SELECT cy.[CylinderID] , cy.[MaxLevel] , cy.[MinLevel] ,cy.[CurrentLevel], cy.[UnitId], col.[ColourantCode] , "
				+ "col.[BMonitor],  col.[GMonitor] , col.[RMonitor], col.IsDummy FROM sp_cylinder cy "
				+ "INNER JOIN sp_colourant col ON(cy.CylinderID = col.CylinderID) "
				+ "WHERE col.InActive = 0 AND col.ProductType = "
				+ PreferenceCommon.getInstance().getProduct_type() + " ORDER BY col.CylinderID";

		return QueryDatabase(sql);
	}
	
	/**
	 * Sets the cylinder level to the value the caller computed after dispensing; the float is
	 * written inside quotes.
	 */
	public boolean updateCurrentLevelafterDispense(float current, int cylinder)
	{

		String sql = "UPDATE sp_cylinder SET CurrentLevel = '" + current + "' WHERE CylinderID = " + cylinder;
		ExecuteScalar(sql);
		return true;
	}
	
	public Cursor GetUnassignedCylinder()
	{
		return QueryDatabase("select * from sp_colourant  where CylinderID =0");
	}
	
	/**
	 * Despite the name, updates the Factor of one sp_calibrationlookup row by ID; a null popcal
	 * stores NULL.
	 */
	public boolean UpdateColourant(Float popcal, int id)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("Factor", popcal);
			String whereClause = "ID = ?";
			String[] whereArgs = { String.valueOf(id) };
			int result = myDataBase.update("sp_calibrationlookup", initialValues, whereClause, whereArgs);

			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Inserts a custom shade with a caller-chosen CustomShadeID. A colourant quantity of 0 or less
	 * is stored as NULL instead of a number, while codes are stored as given.
	 */
	public boolean SaveCustomShade(final Customshade mydb)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("CustomShadeID", mydb.getCustomShadeID());
			initialValues.put("CustomShade", mydb.getCustomShade());
			initialValues.put("CustomShadeCode", mydb.getCustomShadeCode());
			initialValues.put("Product", mydb.getProduct());
			initialValues.put("SubProduct", mydb.getSubProduct());
			initialValues.put("CustomerName", mydb.getCustomerName());
			initialValues.put("CustomerPhoneNo", mydb.getCustomerPhoneNo());
			initialValues.put("Key1", mydb.getKey1());
			initialValues.put("Key2", mydb.getKey2());
			initialValues.put("InActive", mydb.getInActive());
			initialValues.put("IsHide", mydb.getIsHide());
			initialValues.put("BaseID", mydb.getBaseID());
			initialValues.put("BaseQty", mydb.getBaseQty());
			initialValues.put("UnitID", mydb.getUnitID());
			initialValues.put("Formulation", mydb.getFormulation());
			initialValues.put("ProductType", mydb.getProductType());

			initialValues.put("Colourant1Code", mydb.getColourant1Code());
			// Mixing the getter's value with null makes the conditional a boxed type, so the zero
			// case hands ContentValues a real null.
			initialValues.put("Colourant1Qty", (mydb.getColourant1Qty() > 0) ? mydb.getColourant1Qty() : null);
			initialValues.put("Colourant2Code", mydb.getColourant2Code());
			initialValues.put("Colourant2Qty", (mydb.getColourant2Qty() > 0) ? mydb.getColourant2Qty() : null);
			initialValues.put("Colourant3Code", mydb.getColourant3Code());
			initialValues.put("Colourant3Qty", (mydb.getColourant3Qty() > 0) ? mydb.getColourant3Qty() : null);
			initialValues.put("Colourant4Code", mydb.getColourant4Code());
			initialValues.put("Colourant4Qty", (mydb.getColourant4Qty() > 0) ? mydb.getColourant4Qty() : null);
			initialValues.put("Colourant5Code", mydb.getColourant5Code());
			initialValues.put("Colourant5Qty", (mydb.getColourant5Qty() > 0) ? mydb.getColourant5Qty() : null);
			initialValues.put("Colourant6Code", mydb.getColourant6Code());
			initialValues.put("Colourant6Qty", (mydb.getColourant6Qty() > 0) ? mydb.getColourant6Qty() : null);
			initialValues.put("Colourant7Code", mydb.getColourant7Code());
			initialValues.put("Colourant7Qty", (mydb.getColourant7Qty() > 0) ? mydb.getColourant7Qty() : null);
			initialValues.put("Colourant8Code", mydb.getColourant8Code());
			initialValues.put("Colourant8Qty", (mydb.getColourant8Qty() > 0) ? mydb.getColourant8Qty() : null);
			initialValues.put("Colourant9Code", mydb.getColourant9Code());
			initialValues.put("Colourant9Qty", (mydb.getColourant9Qty() > 0) ? mydb.getColourant9Qty() : null);
			initialValues.put("Colourant10Code", mydb.getColourant10Code());
			initialValues.put("Colourant10Qty", (mydb.getColourant10Qty() > 0) ? mydb.getColourant10Qty() : null);
			initialValues.put("Colourant11Code", mydb.getColourant11Code());
			initialValues.put("Colourant11Qty", (mydb.getColourant11Qty() > 0) ? mydb.getColourant11Qty() : null);
			initialValues.put("Colourant12Code", mydb.getColourant12Code());
			initialValues.put("Colourant12Qty", (mydb.getColourant12Qty() > 0) ? mydb.getColourant12Qty() : null);
			initialValues.put("Colourant13Code", mydb.getColourant13Code());
			initialValues.put("Colourant13Qty", (mydb.getColourant13Qty() > 0) ? mydb.getColourant13Qty() : null);
			initialValues.put("Colourant14Code", mydb.getColourant14Code());
			initialValues.put("Colourant14Qty", (mydb.getColourant14Qty() > 0) ? mydb.getColourant14Qty() : null);
			initialValues.put("Colourant15Code", mydb.getColourant15Code());
			initialValues.put("Colourant15Qty", (mydb.getColourant15Qty() > 0) ? mydb.getColourant15Qty() : null);
			initialValues.put("Colourant16Code", mydb.getColourant16Code());
			initialValues.put("Colourant16Qty", (mydb.getColourant16Qty() > 0) ? mydb.getColourant16Qty() : null);

			long result1 = myDataBase.insertOrThrow("sp_customshade", null, initialValues);

			return result1 > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Records one dispense: stamps HistoryDate, copies shade, can, customer and the sixteen
	 * colourant pairs, and marks the row for upload. Quantities are stored as given, zeros
	 * included, unlike SaveCustomShade.
	 */
	public boolean SaveDispenseHistory(final History dispenseHistory)
	{
		try
		{
			ContentValues initialValues = new ContentValues();

			// HistoryDate is stored as text, so the history queries that use BETWEEN and ORDER BY
			// on it rely on this format sorting in time order.
			initialValues.put("HistoryDate", Common.iso8601Format.format(new Date()));
			initialValues.put("ShadeID", dispenseHistory.getShadeID());
			initialValues.put("CustomShadeID", dispenseHistory.getCustomShadeID());
			initialValues.put("CanSizeID", dispenseHistory.getCanSizeID());
			initialValues.put("CanUnitID", dispenseHistory.getCanUnitID());
			initialValues.put("CanNumber", dispenseHistory.getCanNumber());
			initialValues.put("Product", dispenseHistory.getProduct());
			initialValues.put("SubProduct", dispenseHistory.getSubProduct());
			initialValues.put("Shade", dispenseHistory.getShade());
			initialValues.put("ShadeCode", dispenseHistory.getShadeCode());
			initialValues.put("CustomerName", dispenseHistory.getCustomerName());
			initialValues.put("CustomerPhoneNo", dispenseHistory.getCustomerPhoneNo());
			initialValues.put("Key1", dispenseHistory.getKey1());
			initialValues.put("Key2", dispenseHistory.getKey2());
			initialValues.put("CanSize", dispenseHistory.getCanSize());
			initialValues.put("BaseID", dispenseHistory.getBaseID());
			initialValues.put("Formulation", dispenseHistory.getFormulation());
			initialValues.put("UnitID", dispenseHistory.getUnitID());
			initialValues.put("ShadeEdit", dispenseHistory.getShadeedit());

			initialValues.put("Colourant1Code", dispenseHistory.getColourant1Code());
			initialValues.put("Colourant1Qty", dispenseHistory.getColourant1Qty());
			initialValues.put("Colourant2Code", dispenseHistory.getColourant2Code());
			initialValues.put("Colourant2Qty", dispenseHistory.getColourant2Qty());
			initialValues.put("Colourant3Code", dispenseHistory.getColourant3Code());
			initialValues.put("Colourant3Qty", dispenseHistory.getColourant3Qty());
			initialValues.put("Colourant4Code", dispenseHistory.getColourant4Code());
			initialValues.put("Colourant4Qty", dispenseHistory.getColourant4Qty());
			initialValues.put("Colourant5Code", dispenseHistory.getColourant5Code());
			initialValues.put("Colourant5Qty", dispenseHistory.getColourant5Qty());
			initialValues.put("Colourant6Code", dispenseHistory.getColourant6Code());
			initialValues.put("Colourant6Qty", dispenseHistory.getColourant6Qty());
			initialValues.put("Colourant7Code", dispenseHistory.getColourant7Code());
			initialValues.put("Colourant7Qty", dispenseHistory.getColourant7Qty());
			initialValues.put("Colourant8Code", dispenseHistory.getColourant8Code());
			initialValues.put("Colourant8Qty", dispenseHistory.getColourant8Qty());
			initialValues.put("Colourant9Code", dispenseHistory.getColourant9Code());
			initialValues.put("Colourant9Qty", dispenseHistory.getColourant9Qty());
			initialValues.put("Colourant10Code", dispenseHistory.getColourant10Code());
			initialValues.put("Colourant10Qty", dispenseHistory.getColourant10Qty());
			initialValues.put("Colourant11Code", dispenseHistory.getColourant11Code());
			initialValues.put("Colourant11Qty", dispenseHistory.getColourant11Qty());
			initialValues.put("Colourant12Code", dispenseHistory.getColourant12Code());
			initialValues.put("Colourant12Qty", dispenseHistory.getColourant12Qty());
			initialValues.put("Colourant13Code", dispenseHistory.getColourant13Code());
			initialValues.put("Colourant13Qty", dispenseHistory.getColourant13Qty());
			initialValues.put("Colourant14Code", dispenseHistory.getColourant14Code());
			initialValues.put("Colourant14Qty", dispenseHistory.getColourant14Qty());
			initialValues.put("Colourant15Code", dispenseHistory.getColourant15Code());
			initialValues.put("Colourant15Qty", dispenseHistory.getColourant15Qty());
			initialValues.put("Colourant16Code", dispenseHistory.getColourant16Code());
			initialValues.put("Colourant16Qty", dispenseHistory.getColourant16Qty());

			// New rows start with Common's pending status and an attempt count of 0;
			// updateHistorySynchronise later sets the status and raises the count on each upload
			// attempt.
			initialValues.put("CommunicationStatus", Common.Communication_PENDING);
			initialValues.put("CommunicationGUID", dispenseHistory.getCommunicationGUID());
			initialValues.put("CommunicationCount", 0); // Default
			initialValues.put("ProductType", dispenseHistory.getProductType());

			long result1 = myDataBase.insertOrThrow("sp_history", null, initialValues);

			return result1 > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}

	}
	
	/**
	 * Seeds a colourant's calibration with twelve ranges from 0.1 up to 99999.0, each with factor
	 * 0 and cylinder 0. Each insert runs on its own with no transaction, so an exception part-way
	 * leaves the earlier rows in place and is rethrown.
	 */
	public boolean SaveCalibration(String colourantCode)
	{
		double[] val = { 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 5.0, 99999.0 };
		boolean xes = false;

		for (int i = 0; i < val.length; i++)
		{
			long result;
			try
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("CylinderID", 0);
				initialValues.put("DispenseQuantity", val[i]);
				initialValues.put("Factor", 0.0);
				initialValues.put("ColourantCode", colourantCode);
				result = myDataBase.insertOrThrow("sp_calibrationlookup", null, initialValues);
			}
			catch (SQLException e)
			{
				throw e;
			}
			finally
			{

			}
			// insertOrThrow throws rather than returning -1, so any insert that returns marks
			// success and makes the method return true.
			if (result > 0)
				xes = true;
		}
		return xes;
	}
	
	/**
	 * Products of the current type with a non-null name, alphabetical; DISTINCT over the three
	 * columns drops only fully identical rows.
	 */
	public Cursor GetProductList()
	{
		String sql = "SELECT DISTINCT ProductID, Product,ProductCode"
						+ " FROM sp_product WHERE product IS NOT NULL AND InActive = 0 AND ProductType = " + PreferenceCommon.getInstance().getProduct_type() + " ORDER BY Product";
		
		return QueryDatabase(sql);
	}
	
	/**
	 * Active bases of the current product type with ID, name and code.
	 */
	public Cursor GetBaseProduct()
	{
		String sql = " SELECT  BaseID, Base , BaseCode  "
						+" FROM sp_base WHERE InActive=0 AND ProductType = "+ PreferenceCommon.getInstance().getProduct_type() ;
		
		return QueryDatabase(sql);
	}
	
	/**
	 * Same columns as GetBaseProduct across every product type.
	 */
	public Cursor GetBaseProductAll()
	{
		String sql = " SELECT  BaseID, Base , BaseCode  "
				+" FROM sp_base WHERE InActive=0";
				
		return QueryDatabase(sql);
	}
	
	/**
	 * Can sizes in description order; DISTINCT drops only rows identical in all three columns.
	 */
	public Cursor GetVolume()
	{
		String sql = "SELECT Distinct CanSizeDescription,CanSizeID,CanSize FROM sp_cansize ORDER BY CanSizeDescription ASC";
		
		return QueryDatabase(sql);
	}
	
	/**
	 * Inserts a markup-only price row keyed by base, can size and ProductID; price and MRP are
	 * left at column defaults.
	 */
	public boolean InsertMarkupProduct(final Pricemodel markup)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("BaseID", markup.getBaseID());
			initialvalues.put("MarkUp", markup.getMarkUp());
			initialvalues.put("CanSizeID", markup.getCanSizeID());
			initialvalues.put("ProductID", markup.getProductID());

			long result = myDataBase.insertOrThrow("sp_price", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}

	}
	
	/**
	 * Rewrites base, markup, can size and ProductID of one price row found by _id.
	 */
	public boolean UpdateMarkupEdit(final Pricemodel mydb)
	{

		try
		{
			ContentValues initialValues2 = new ContentValues();
			initialValues2.put("BaseID", mydb.getBaseID());
			initialValues2.put("MarkUp", mydb.getMarkUp());
			initialValues2.put("CanSizeID", mydb.getCanSizeID());
			initialValues2.put("ProductID", mydb.getProductID());

			String whereClause2 = "_id = ?";
			String[] whereArgs1 = { String.valueOf(mydb.get_id()) };
			int result = myDataBase.update("sp_price", initialValues2, whereClause2, whereArgs1);

			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}
   
    /**
     * Joins price rows to product, base and can size through ProductID, keeping the current
     * product type; price rows without a matching product are dropped. SELECT * over four tables
     * repeats column names such as BaseID and CanSizeID.
     */
    public Cursor GetMarkup()
    {
    	String sql = "select * from sp_price "
						+"inner join sp_product on sp_price.ProductID = sp_product.ProductID "
						+"inner join sp_base on sp_price.BaseID = sp_base.BaseID "
						+"inner join sp_cansize on sp_price.CanSizeID = sp_cansize.CanSizeID "
						+"Where sp_product.ProductType = "+ PreferenceCommon.getInstance().getProduct_type();
    	
    	return QueryDatabase(sql);
    }
    
    /**
     * ID of the base matching both name and code, across every product type.
     */
    public Cursor GetBaseId(String code,String description)
    {
    
    	String sql = "SELECT BaseID FROM sp_base WHERE Base='" + description.replace("'","''") + "' AND BaseCode='"+code.replace("'","''")+"'";
    	return QueryDatabase(sql);
    }
    
    /**
     * Can size IDs for an exact description, bound as text.
     */
    public Cursor GetCansizeId(String description)
    {
    	String sql = "SELECT CanSizeID FROM sp_cansize WHERE CanSizeDescription=?";
    	return QueryDatabase(sql, new String[] { description });
    }
    
    /**
     * Prices for a base and can size across all products, active and inactive rows alike.
     */
    public Cursor GetBasePrices(int baseId,int canSizeId)
    {
    	String sql = "SELECT Price FROM sp_price  WHERE BaseID = '"+baseId+"' AND CanSizeID = '"+canSizeId+"'";
    	return QueryDatabase(sql);
    }
    
    public Cursor GetColourantPrices(int colourantId)
    {
    	String sql = "SELECT Price FROM sp_price  WHERE ColourantID = '"+colourantId+"'";
    	return QueryDatabase(sql);
    }
    
    /**
     * Reads the Vat column written by UpdateSetUpFromVat.
     */
    public Cursor GetGST()
    {
    	String sql = "SELECT Vat FROM sp_setup";
    	return QueryDatabase(sql);
    }
    
    /**
     * Markup and MRP for a base and can size, across all products and active states.
     */
    public Cursor GetMarkup(int baseId,int canSizeId)
	{
		String sql = "SELECT MarkUp,MRP FROM sp_price WHERE BaseID = '"+baseId+"' AND CanSizeID ='"+canSizeId+"'";
		return QueryDatabase(sql);
	}

    public Cursor GetColourantId(String colorantCode)
    {
    	String sql ="SELECT ColourantID FROM sp_colourant WHERE ColourantCode=?";
    	return QueryDatabase(sql, new String[] { colorantCode });
    }
    
    /**
     * Reads the two password columns of sp_setup.
     */
    public Cursor GetPricePassword()
    {
    	String sql = "SELECT PricePassword,DealerPricePassword FROM sp_setup";
    	return QueryDatabase(sql);
    }
    
    /**
     * Every custom shade row of the current product type, inactive ones included.
     */
    public Cursor GetCustomerName()
    {
    	String sql = "SELECT * FROM sp_customshade WHERE ProductType = "+ PreferenceCommon.getInstance().getProduct_type();
    	return QueryDatabase(sql);
    }
    
    /**
     * Replaces PricePassword only on settings rows whose current value equals oldPassword, so a
     * wrong old value changes nothing and returns false.
     */
    public boolean UpdatePassword(String oldPassword,String newPassword)
    {
    	try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("PricePassword", newPassword);

			String whereClause = "PricePassword = ?";
			String[] whereArgs = { oldPassword };
			int result = myDataBase.update("sp_setup", initialvalues, whereClause, whereArgs);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
    
    /**
     * Despite the name, returns product names, not IDs: the distinct products used by any shade of
     * this sub-product.
     */
    public Cursor GetProductIds( int subproductId)
    {
    	String sql="select distinct sp_product.Product from sp_shade inner join sp_subproduct on sp_shade.SubProductID=sp_subproduct.SubProductID inner join sp_product on sp_shade.ProductID=sp_product.ProductID where sp_subproduct.SubProductID='"+subproductId+"'";
    	return QueryDatabase(sql);
    }
    
    /**
     * ID of the sub-product with this exact name, in any product type.
     */
    public Cursor GetSubproductId(String subProduct)
    {
    	String sql = "SELECT SubProductID FROM sp_subproduct WHERE SubProduct='" + subProduct.replace("'","''") + "'";
    	return QueryDatabase(sql);
    	
    }
    
    public Cursor GetProductId(String product)
    {
    	String sql="SELECT ProductID FROM sp_product WHERE Product='" + product.replace("'","''") + "'";
    	return QueryDatabase(sql);
    }


    /**
     * Like GetProductId but narrowed to one product type, so a name used in two types gives one
     * row.
     */
    public Cursor GetUniqueProductId(String product, int productType)
    {
        String sql="SELECT ProductID FROM sp_product WHERE Product='" + product.replace("'","''") + "' AND ProductType=" + productType;
        return QueryDatabase(sql);
    }
    
    /**
     * ID of the base with this exact name, in any product type.
     */
    public Cursor GetBaseId(String base)
    {
    	String sql="SELECT BaseID FROM sp_base WHERE Base='" + base.replace("'","''") + "'";
    	return QueryDatabase(sql);
    }
    
    /**
     * Distinct shade code and name pairs used by a sub-product and product.
     */
    public Cursor GetShadecodes(int subproductid, int productid)
    {
    	String sql = "SELECT distinct ShadeCode,Shade FROM sp_shade WHERE SubProductID='"+subproductid+"' AND ProductID='"+productid+"'";
    	return QueryDatabase(sql);
    }

    
    /**
     * Exact shade-code lookup within the current product type, up to 100 rows; the code is
     * upper-cased and compared to UPPER(s.ShadeCode) inside the last join's ON clause, so case is
     * ignored.
     */
    public Cursor GetListbyShadeCode(String code)
	{
		code = code.replace("'", "''");
        int ptype = PreferenceCommon.getInstance().getProduct_type();
		String sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode , s.Remarks FROM sp_shade s INNER JOIN sp_base b ON(s.baseid=b.baseid) " +
				"INNER JOIN sp_product p  ON(s.productid=p.productid) INNER JOIN sp_subproduct sp  ON(s.subproductid=sp.subproductid)AND UPPER(s.ShadeCode) = '" + code.toUpperCase() + "' WHERE s.ProductType = "+ptype;
		
		sql += " LIMIT 100";
		return QueryDatabase(sql);
	}
    
    /**
     * Empties sp_user and inserts one row holding only the licence fields; fields such as Name get
     * no value from this insert.
     */
    public boolean saveLicenceDetails(final LicenceModel user)
	{
		try
		{
			// Clearing first leaves sp_user with exactly the row inserted below, which
			// GetLicenceDetails and GetLicenseNo read without a WHERE clause.
			myDataBase.execSQL("DELETE FROM sp_user");
			ContentValues initialValues = new ContentValues();
			initialValues.put("LicenceNo", user.getLicenceNo());
			initialValues.put("LicenceValidUpTo", user.getLicenceValidUpto());
			initialValues.put("RecheckDays", user.getRecheckDay());
			initialValues.put("RecheckGracePeriod", user.getRecheckGracePeriod());
			initialValues.put("LicenceValid", user.getLicenceValid());
			initialValues.put("LicenceRenewdOn", user.getLicenceRenewdoN());
			long result = myDataBase.insertOrThrow("sp_user", null, initialValues);
			return result > 0 ? true : false;

		}

		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}

	}
    
    /**
     * Every sp_user row; after saveLicenceDetails there is one.
     */
    public Cursor GetLicenceDetails()
    {
    	String sql = "SELECT * FROM sp_user ";
    	return QueryDatabase(sql);
    }

    /**
     * Inserts a calibration row from the model, letting the table assign its ID.
     */
    public boolean saveCalibration(final CalibrationModel calibrationModel)
	{
		try
		{

			ContentValues initialValues = new ContentValues();
			initialValues.put("ColourantCode", calibrationModel.getColorantCode());
			initialValues.put("DispenseQuantity", calibrationModel.getCalibrationRange());
			initialValues.put("SFactor", calibrationModel.getSFactor());
			initialValues.put("Factor", calibrationModel.getCalibrationFactor());
			long result = myDataBase.insertOrThrow("sp_calibrationlookup", null, initialValues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}

	
}
    
    /**
     * Updates the expiry only on rows whose stored value equals oldValue, so a stale oldValue
     * updates nothing and returns false.
     */
    public boolean UpdateLicenceDetails(String oldValue, String newValue)
    {
    	try
    	{
    		ContentValues initialValues1 = new ContentValues();
    		initialValues1.put("LicenceValidUpTo", newValue);

    		String whereClause = "LicenceValidUpTo = ?";
    		String[] whereArgs = { oldValue };
    		int result1 = myDataBase.update("sp_user", initialValues1, whereClause, whereArgs);
    		return result1 > 0 ? true : false;
    	}
    	catch (SQLException e)
    	{
    		throw e;
    	}
    	finally
    	{
    		
    	}
    }
    
    /**
     * Can sizes matching a size and description; the size is written in quotes, the description
     * bound.
     */
    public Cursor GetCanDetails(int cansize,String description)
    {
    	String sql = "SELECT * FROM sp_cansize WHERE CanSize='"+cansize+"' AND CanSizeDescription=?";
    	return QueryDatabase(sql, new String[] { description });
    }
    
    /**
     * Reactivates every can size with this description and sets its CanSizeID, so several rows
     * sharing a description would all receive the same ID.
     */
    public boolean UpdateCanDetails(String description,int canSizeId)
    {
    	try
		{
    		ContentValues initialvalues = new ContentValues();
    		initialvalues.put("CanSizeID",canSizeId);
			initialvalues.put("InActive", 0);

			String whereClause = "CanSizeDescription = ?";
			String[] whereArgs = { description };
			
				int result = myDataBase.update("sp_cansize", initialvalues, whereClause, whereArgs);

				return result > 0 ? true : false;
			
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

    }
    
    /**
     * Inserts an active can size with the caller's ID, size, description and unit.
     */
    public boolean InsertCanDetails(int canSizeId, int canSize, String description, int canSizeUnitId)
    {
    	try
		{
    		ContentValues initialvalues = new ContentValues();
    		initialvalues.put("CanSizeID", canSizeId);
    		initialvalues.put("CanSize", canSize);
    		initialvalues.put("CanSizeDescription", description);
    		initialvalues.put("CanSizeUnitID", canSizeUnitId);
			initialvalues.put("InActive", 0);

			long result = myDataBase.insertOrThrow("sp_cansize", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
    }
    
    /**
     * MAX always returns exactly one row; on an empty table its value is NULL.
     */
    public Cursor GetMaxProductId()
    {
    	String sql = "SELECT MAX(ProductID) FROM sp_product";
		return QueryDatabase(sql);
    }

	/**
	 * Active products of the current type with name, ID and type.
	 */
	public Cursor GetProduct()
    {
    	String sql = "SELECT Distinct Product,ProductID, ProductType FROM sp_product WHERE InActive=0 AND ProductType = "+ PreferenceCommon.getInstance().getProduct_type();
    	return QueryDatabase(sql);
    }
    
    /**
     * Same columns as GetProduct across every product type.
     */
    public Cursor GetProductAll()
    {
    	String sql = "SELECT Distinct Product,ProductID, ProductType FROM sp_product WHERE InActive=0";
    	return QueryDatabase(sql);
    }
    
    /**
     * Name of the product with this ID, active or not.
     */
    public Cursor GetProductName(int productID)
    {
        String sql = "SELECT Product " + " FROM sp_product " + " WHERE ProductID= " + productID;
        return QueryDatabase(sql);
    }
    
    /**
     * Returns matching product names across all types and active states, so an empty cursor means
     * the name is unused.
     */
    public Cursor GetProduct_TO_DELETE(String product)
    {
    	String sql = "SELECT Product FROM sp_product WHERE Product='"+product.replace("'","''")+"'";
    	return QueryDatabase(sql);
    }
    
    /**
     * Name and ID of a product matched by exact name within a given type, active or not.
     */
    public Cursor GetProduct(String product, int productType)
	{
		String sql = "SELECT Product, ProductId FROM sp_product WHERE Product='" + product.replace("'", "''")
						+ "' AND ProductType = " + productType;

		return QueryDatabase(sql);
	}
    
    /**
     * Reactivates products matched by name and type; returns false when no row matched, such as
     * for a name not stored yet.
     */
    public boolean UpdateProduct(String product, int productType)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("InActive", 0);

			String whereClause = "Product = ? AND ProductType = ?";
			String[] whereArgs = { product, String.valueOf(productType) };

			int result = myDataBase.update("sp_product", initialvalues, whereClause, whereArgs);

			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}

	}

	/**
	 * Inserts an active product; ProductID comes from the caller rather than being generated.
	 */
	public boolean InsertProduct(String product, int productType, int productId)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("Product", product);
			initialvalues.put("ProductType", productType);
			initialvalues.put("ProductID", productId);
			initialvalues.put("InActive", 0);

			long result = myDataBase.insertOrThrow("sp_product", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}

	/**
	 * Soft-deletes the product and hard-deletes its price rows linked through sp_price.ProductID;
	 * the return value reflects only the product update.
	 */
	public boolean UpdateProductInactive(int productID)
	{
		try
		{
			ContentValues initialValues1 = new ContentValues();
			initialValues1.put("InActive", 1);

			String whereClause = "ProductID = ?";
			String[] whereArgs = { String.valueOf(productID) };

			boolean result = (myDataBase.update("sp_product", initialValues1, whereClause, whereArgs) > 0);

			// Only rows linked by ProductID are removed; rows linked by PriceProductID are not
			// matched here.
			String sql1 = "DELETE FROM sp_price WHERE ProductID='" + productID + "'";
			myDataBase.execSQL(sql1);

			return result;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}
	
	/**
	 * MAX returns one row, NULL when the table is empty.
	 */
	public Cursor GetMaxSubProductId()
    {
    	String sql = "SELECT MAX(SubProductID) FROM sp_subproduct";
		return QueryDatabase(sql);
    }
    
    /**
     * ID and name of every active colourant, across product types.
     */
    public Cursor GetColourant()
    {
    	String sql = "SELECT ColourantID,Colourant FROM sp_colourant WHERE InActive=0";
		return QueryDatabase(sql);
    }
    
    /**
     * Returns matching sub-product names in any type or state, so an empty cursor means the name
     * is unused.
     */
    public Cursor GetSubProduct(String subProduct)
    {
    	String sql = "SELECT SubProduct FROM sp_subproduct WHERE SubProduct='"+subProduct.replace("'","''")+"'";
		return QueryDatabase(sql);
    }

	/**
	 * Active sub-products with their IDs and types.
	 */
	public Cursor GetSubProductAll()
	{
		String sql = "SELECT SubProduct,SubProductID,ProductType FROM sp_subproduct WHERE InActive=0";
		return QueryDatabase(sql);
	}

	/**
	 * Reactivates sub-products matched by name and type; false means no row matched.
	 */
	public boolean UpdateSubProduct(String subProduct, int productType)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("InActive", 0);

			String whereClause = "SubProduct = ? AND ProductType = ?";
			String[] whereArgs = { subProduct, String.valueOf(productType) };

			int result = myDataBase.update("sp_subproduct", initialvalues, whereClause, whereArgs);

			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}

	/**
	 * Inserts an active sub-product with a caller-supplied ID.
	 */
	public boolean InsertSubProduct(String subProduct, int productType, int subProductId)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("SubProduct", subProduct);
			initialvalues.put("ProductType", productType);
			initialvalues.put("SubProductID", subProductId);
			initialvalues.put("InActive", 0);

			long result = myDataBase.insertOrThrow("sp_subproduct", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}

	/**
	 * Soft-deletes a sub-product by ID; its shades are left untouched.
	 */
	public boolean UpdateSubProductInactive(int subProductID)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("InActive", 1);

			String whereClause = "SubProductID = ?";
			String[] whereArgs = { String.valueOf(subProductID) };

			int result = myDataBase.update("sp_subproduct", initialValues, whereClause, whereArgs);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{

		}
	}
	
	/**
	 * MAX returns one row, NULL when the table is empty.
	 */
	public Cursor GetMaxbaseid()
    {
    	String sql = "SELECT MAX(BaseID) FROM sp_base";
		return QueryDatabase(sql);
    }
    
    /**
     * Full rows of bases matching name, code and type, active or not.
     */
    public Cursor GetBasedetails(String description,String basecode, int productType)
    {
    	String sql = "SELECT * FROM sp_base WHERE Base='"+description.replace("'","''")+"' AND BaseCode='"+basecode.replace("'","''")+"' AND ProductType = "+productType;
    	return QueryDatabase(sql);
    }
    
    /**
     * Active bases with name, code, ID and type.
     */
    public Cursor GetBaseDetailsAll()
    {
    	String sql="SELECT Base,BaseCode,BaseID,ProductType FROM sp_base WHERE InActive=0";
        return QueryDatabase(sql);
    }
    
    /**
     * Reactivates a base by ID.
     */
    public boolean UpdateBases(int baseId)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("InActive", 0);

			String whereClause = "BaseID = ?";
			String[] whereArgs = { String.valueOf(baseId) };

			int result = myDataBase.update("sp_base", initialvalues, whereClause, whereArgs);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
    
    /**
     * Inserts an active base with a caller-supplied ID.
     */
    public boolean InsertBases(int baseid,String basedescription, String basecode, int productType)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("BaseID", baseid);
			initialvalues.put("Base", basedescription);
			initialvalues.put("BaseCode",basecode);
			initialvalues.put("ProductType", productType);
			initialvalues.put("InActive", 0);
			long result = myDataBase.insertOrThrow("sp_base", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}

    /**
     * Marks the base inactive and also every history row that used it, returning true if either
     * update touched a row. The history queries here also join bases with b.InActive = 0, so the
     * base flag alone already hides those rows there.
     */
    public boolean UpdateBaseInactive(int baseId)
    {
        try
        {
            ContentValues initialValues = new ContentValues();
            initialValues.put("InActive", 1);

            String whereClause = "BaseID = ?";
            String[] whereArgs = { String.valueOf(baseId) };

            boolean result = (myDataBase.update("sp_base", initialValues, whereClause, whereArgs) > 0);

            ContentValues initialValues1 = new ContentValues();
            initialValues1.put("InActive", 1);

            String whereClause1 = "BaseID = ?";
            String[] whereArgs1 = { String.valueOf(baseId) };

            // Only rows with this BaseID change; history of other bases is untouched.
            int result1 = myDataBase.update("sp_history", initialValues1, whereClause1, whereArgs1);


            return result ||  (result1 > 0);
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {

        }
    }
    
    /**
     * MAX returns one row, NULL when the table is empty.
     */
    public Cursor GetMaxColourantid()
    {
    	String sql = "SELECT MAX(ColourantID) FROM sp_colourant";
		return QueryDatabase(sql);
    }
    
    /**
     * Full rows of the colourant with this exact code.
     */
    public Cursor GetColourantcode(String colourantcode)
    {
    	String sql = "SELECT * FROM sp_colourant WHERE ColourantCode=?";
    	return QueryDatabase(sql, new String[] { colourantcode });
    }
    
    /**
     * Reactivates the colourant with this code and rewrites its ID, name, type, monitor values and
     * specific gravity; the code itself is written back unchanged. False means no colourant has
     * that code.
     */
    public boolean UpdateColourantcode(String colourantcode,String colourant,int colorantId,int productType,int rMonitor,int gMonitor,int bMonitor,float specificGravity)
	{
		try
		{
			ContentValues initialValues2 = new ContentValues();
			initialValues2.put("InActive", 0);
			initialValues2.put("ColourantCode", colourantcode);
			initialValues2.put("Colourant", colourant);
			initialValues2.put("ColourantID", colorantId);
			initialValues2.put("ProductType", productType);
			initialValues2.put("RMonitor", rMonitor);
			initialValues2.put("GMonitor", gMonitor);
			initialValues2.put("BMonitor", bMonitor);
			initialValues2.put("SpecificGravity", specificGravity);

			String whereClause2 = "ColourantCode = ?";
			String[] whereArgs = { colourantcode };

			int result1 = myDataBase.update("sp_colourant", initialValues2, whereClause2, whereArgs);

			return result1 > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Inserts a colourant price row with BaseID fixed at 0 and CurrencyID at 1; dmp goes into MRP
	 * and pimax into PriceItemID.
	 */
	public boolean InsertPriceColourant(int cid,Float value,Float mp,int dmp,int pimax,int id)
	{
		try
		{
			ContentValues initialvalues1 = new ContentValues();
			initialvalues1.put("ColourantID", cid);
			initialvalues1.put("Price", value);
			initialvalues1.put("MarkUp", mp);
			initialvalues1.put("MRP", dmp);
			initialvalues1.put("CurrencyID", 1);
			initialvalues1.put("BaseID", 0);
			initialvalues1.put("PriceItemID", pimax);
			initialvalues1.put("CanSizeID", id);

			long result3 = myDataBase.insertOrThrow("sp_price", null, initialvalues1);

			return result3 > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * New colourants start active with CylinderID 0, so they appear in GetUnassignedCylinder until
	 * UpdateColourantdemo places them.
	 */
	public boolean InsertColorant(int colorantId,String colourantcode,String colourant,int productType,int rMonitor,int gMonitor,int bMonitor,float specificGravity)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("ColourantID", colorantId);
			initialvalues.put("Colourant", colourant);
			initialvalues.put("ColourantCode", colourantcode);
			initialvalues.put("ProductType", productType);
			initialvalues.put("RMonitor", rMonitor);
			initialvalues.put("GMonitor", gMonitor);
			initialvalues.put("BMonitor", bMonitor);
			initialvalues.put("InActive", 0);
			initialvalues.put("SpecificGravity", specificGravity);
			initialvalues.put("CylinderID", 0);

			long result = myDataBase.insertOrThrow("sp_colourant", null, initialvalues);

			return result > 0 ? true : false;
			
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Licence number of the sp_user row.
	 */
	public Cursor GetLicenseNo()
	{
		String sql="SELECT LicenceNo FROM sp_user";
		return QueryDatabase(sql);
	}
	
	/**
	 * Parses a JSON array of shade objects and inserts them into sp_shade in one transaction, 500
	 * rows per multi-row INSERT, including ProductType from PrT. Text fields are quoted through
	 * ReplaceQuote; IDs, RGB and type go through Integer.parseInt, so a non-numeric value throws
	 * and the whole import rolls back. It returns the number of array elements.
	 */
	public int InsertShadeV2(String SQL) throws JSONException
	{
		// A malformed JSON string throws here, before any transaction begins.
		JSONArray arr = new JSONArray(SQL);

		// Begun only after parsing succeeded, so the finally block's endTransaction always has a
		// matching begin.
		myDataBase.beginTransaction();
		try
		{
			StringBuilder strSql = new StringBuilder();
			int batchcount = 0;
			
			for (int i = 0; i < arr.length(); i++)
			{
				// Each element is read as a string and parsed again, so elements may be JSON
				// objects or strings that hold JSON.
				JSONObject jobj = new JSONObject(arr.getString(i));

				// ShID is read only so a missing key throws JSONException; its value is not
				// inserted because ShadeID is not in the column list.
				jobj.getString("ShID");
				String sh = jobj.getString("Sh");
				String shcd = jobj.getString("ShCd");
				String pr = jobj.getString("Pr");
				String sbpr = jobj.getString("SubPr");
				String bs = jobj.getString("Bs");
				String prt = jobj.getString("PrT");

				batchcount++;

				// The colourant and remarks fields use optString, so missing keys do not throw,
				// unlike the required fields read with getString.
				strSql.append("('" + ReplaceQuote(shcd) + "',"            // ShadeCode
									 + "'" + ReplaceQuote(sh) + "'," 	  // Shade
									 + "" + Integer.parseInt(pr) + ","    // ProductID
									 + "" + Integer.parseInt(sbpr) + " ," // SubProductID
									 + "" + Integer.parseInt(bs) + ","    // BaseID
									 + "'" + ReplaceQuote(jobj.getString("Frm")) + "'," // Formulation
									 + "" + Integer.parseInt(jobj.getString("R")) + ","   // Red
									 + "" + Integer.parseInt(jobj.getString("G")) + ","    // Green
									 + "" + Integer.parseInt(jobj.getString("B")) + ","   // Blue

									 + "'" + ReplaceQuote(jobj.optString("C1Cd")) + "',"  
									 + "'" + ReplaceQuote(jobj.optString("C1Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C2Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C2Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C3Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C3Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C4Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C4Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C5Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C5Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C6Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C6Q")) 	+ "',"
									 + "'" + ReplaceQuote(jobj.optString("C7Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C7Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C8Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C8Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C9Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C9Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C10Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C10Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C11Cd")) 	+ "',"  
									 + "'" + ReplaceQuote(jobj.optString("C11Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C12Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C12Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C13Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C13Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C14Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C14Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C15Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C15Q")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C16Cd")) 	+ "'," 
									 + "'" + ReplaceQuote(jobj.optString("C16Q")) 	+ "'," 
									+ "'" + ReplaceQuote(jobj.optString("Rm")) + "',"  // Remarks
									+ ""  + Integer.parseInt(prt) + "" // ProductType
									+ "),"); 

				// Flushes once 500 rows are buffered, so 1,234 elements give INSERTs of 500, 500
				// and 234 rows.
				if (batchcount > 499)
				{
					String values = strSql.toString();
					// Drops the trailing comma left after the last row's closing parenthesis.
					values = values.substring(0, values.length() - 1);

					myDataBase.execSQL("INSERT INTO sp_shade (ShadeCode, Shade, ProductID, SubProductID, BaseID, Formulation, "
							+ "RED,GREEN,BLUE,Colourant1Code,Colourant1Qty,Colourant2Code,Colourant2Qty,Colourant3Code," +
							"Colourant3Qty,Colourant4Code,Colourant4Qty,Colourant5Code,Colourant5Qty,Colourant6Code,Colourant6Qty," +
							"Colourant7Code,Colourant7Qty,Colourant8Code,Colourant8Qty,Colourant9Code,Colourant9Qty," +
							"Colourant10Code,Colourant10Qty,Colourant11Code,Colourant11Qty,Colourant12Code,Colourant12Qty," +
							"Colourant13Code,Colourant13Qty,Colourant14Code,Colourant14Qty,Colourant15Code,Colourant15Qty," +
							"Colourant16Code,Colourant16Qty,Remarks, ProductType) VALUES" + values);

					// A fresh builder starts the next batch.
					strSql = new StringBuilder();
					batchcount = 0;
				}
			}

			// Inserts the remainder; when the count is an exact multiple of 500 the builder is
			// empty and this is skipped.
			String values = strSql.toString();
			if (values.length() > 0)
			{
				values = values.substring(0, values.length() - 1);

				myDataBase.execSQL("INSERT INTO sp_shade (ShadeCode, Shade, ProductID, SubProductID, BaseID, Formulation, "
						+ "RED,GREEN,BLUE,Colourant1Code,Colourant1Qty,Colourant2Code,Colourant2Qty,Colourant3Code," +
						"Colourant3Qty,Colourant4Code,Colourant4Qty,Colourant5Code,Colourant5Qty,Colourant6Code,Colourant6Qty," +
						"Colourant7Code,Colourant7Qty,Colourant8Code,Colourant8Qty,Colourant9Code,Colourant9Qty," +
						"Colourant10Code,Colourant10Qty,Colourant11Code,Colourant11Qty,Colourant12Code,Colourant12Qty," +
						"Colourant13Code,Colourant13Qty,Colourant14Code,Colourant14Qty,Colourant15Code,Colourant15Qty," +
						"Colourant16Code,Colourant16Qty,Remarks, ProductType) VALUES" + values);
			}

			// Reached only after every batch ran; endTransaction then commits, while any exception
			// skips this line and endTransaction rolls back.
			myDataBase.setTransactionSuccessful();

			return arr.length();
		}
		catch (SQLException e)
		{
			// The whole input is printed before the exception is rethrown.
			System.out.print("shade Error---------->" + SQL);
			throw e;
		}
		catch(Exception ex)
		{
			System.out.print("shade Error---------->" + SQL);
			throw ex;
		}
		finally
		{
			myDataBase.endTransaction();
		}

	
	}

	/**
	 * Older import: same parsing as InsertShadeV2 but with batches of 1000, one String grown per
	 * row, and no ProductType column. Only SQLException is caught for logging; JSON and number
	 * errors still pass through finally, which rolls the transaction back.
	 */
	public int InsertShade(String SQL) throws JSONException
	{
		JSONArray arr = new JSONArray(SQL);

		myDataBase.beginTransaction();
		try
		{
			String strSql="";
			int batchcount=0;
			
			for (int i=0; i< arr.length(); i++)
			{
				JSONObject jobj = new JSONObject(arr.getString(i));

				jobj.getString("ShID");
				String sh = jobj.getString("Sh");
				String shcd = jobj.getString("ShCd");
				String pr = jobj.getString("Pr");
				String sbpr = jobj.getString("SubPr");
				String bs = jobj.getString("Bs");
				
				batchcount++;
				
				strSql += "('"+ReplaceQuote(shcd)+"'," // ShadeCode
						+ "'"+ReplaceQuote(sh)+"'," // Shade 
						+ ""+Integer.parseInt(pr)+"," // ProductID 
						+ ""+Integer.parseInt(sbpr)+" ," // SubProductID
						+ ""+Integer.parseInt(bs)+"," // BaseID 
						+ "'"+ReplaceQuote(jobj.getString("Frm"))+"'," // Formulation 
						+ ""+Integer.parseInt(jobj.getString("R"))+"," // Red 
						+ ""+Integer.parseInt(jobj.getString("G"))+"," // Green 
						+ ""+Integer.parseInt(jobj.getString("B"))+"," // Blue 
						
						+ "'"+ReplaceQuote(jobj.optString("C1Cd"))+"'," // Colourant1Code
						+ "'"+ReplaceQuote(jobj.optString("C1Q"))+"'," // Colourant1Qty 
						+ "'"+ReplaceQuote(jobj.optString("C2Cd"))+"'," // Colourant2Code 
						+ "'"+ReplaceQuote(jobj.optString("C2Q"))+"'," // Colourant2Qty 
						+ "'"+ReplaceQuote(jobj.optString("C3Cd"))+"'," // Colourant3Code 
						+ "'"+ReplaceQuote(jobj.optString("C3Q"))+"'," // Colourant3Qty 
						+ "'"+ReplaceQuote(jobj.optString("C4Cd"))+"'," // Colourant4Code 
						+ "'"+ReplaceQuote(jobj.optString("C4Q"))+"'," // Colourant4Qty 
						+ "'"+ReplaceQuote(jobj.optString("C5Cd"))+"'," // Colourant5Code 
						+ "'"+ReplaceQuote(jobj.optString("C5Q"))+"'," // Colourant5Qty
						+ "'"+ReplaceQuote(jobj.optString("C6Cd"))+"'," // Colourant6Code 
						+ "'"+ReplaceQuote(jobj.optString("C6Q"))+"'," // Colourant6Qty
						+ "'"+ReplaceQuote(jobj.optString("C7Cd"))+"'," // Colourant7Code 
						+ "'"+ReplaceQuote(jobj.optString("C7Q"))+"'," // Colourant7Qty 
						+ "'"+ReplaceQuote(jobj.optString("C8Cd"))+"'," // Colourant8Code 
						+ "'"+ReplaceQuote(jobj.optString("C8Q"))+"'," // Colourant8Qty 
						+ "'"+ReplaceQuote(jobj.optString("C9Cd"))+"'," // Colourant9Code 
						+ "'"+ReplaceQuote(jobj.optString("C9Q"))+"'," // Colourant9Qty 
						+ "'"+ReplaceQuote(jobj.optString("C10Cd"))+"'," // Colourant10Code 
						+ "'"+ReplaceQuote(jobj.optString("C10Q"))+"'," // Colourant10Qty
						+ "'"+ReplaceQuote(jobj.optString("C11Cd"))+"'," // Colourant11Code 
						+ "'"+ReplaceQuote(jobj.optString("C11Q"))+"'," // Colourant11Qty 
						+ "'"+ReplaceQuote(jobj.optString("C12Cd"))+"'," // Colourant12Code 
						+ "'"+ReplaceQuote(jobj.optString("C12Q"))+"'," // Colourant12Qty 
						+ "'"+ReplaceQuote(jobj.optString("C13Cd"))+"'," // Colourant13Code 
						+ "'"+ReplaceQuote(jobj.optString("C13Q"))+"'," // Colourant13Qty
						+ "'"+ReplaceQuote(jobj.optString("C14Cd"))+"'," // Colourant14Code 
						+ "'"+ReplaceQuote(jobj.optString("C14Q"))+"'," // Colourant14Qty
						+ "'"+ReplaceQuote(jobj.optString("C15Cd"))+"'," // Colourant15Code 
						+ "'"+ReplaceQuote(jobj.optString("C15Q"))+"'," // Colourant15Qty 
						+ "'"+ReplaceQuote(jobj.optString("C16Cd"))+"'," // Colourant16Code 
						+ "'"+ReplaceQuote(jobj.optString("C16Q"))+"'," // Colourant16Qty
						+ "'"+ReplaceQuote(jobj.optString("Rm"))+"'" // Remarks
						+"),";
				
				// Flushes once 1000 rows are buffered; the trailing comma is cut before the
				// INSERT.
				if(batchcount > 999){
			
					strSql = strSql.substring(0,(strSql.length()-1));
					
					myDataBase.execSQL("INSERT INTO sp_shade (ShadeCode, Shade, ProductID, SubProductID, BaseID, Formulation, "
							+ "RED,GREEN,BLUE,Colourant1Code,Colourant1Qty,Colourant2Code,Colourant2Qty,Colourant3Code," +
							"Colourant3Qty,Colourant4Code,Colourant4Qty,Colourant5Code,Colourant5Qty,Colourant6Code,Colourant6Qty," +
							"Colourant7Code,Colourant7Qty,Colourant8Code,Colourant8Qty,Colourant9Code,Colourant9Qty," +
							"Colourant10Code,Colourant10Qty,Colourant11Code,Colourant11Qty,Colourant12Code,Colourant12Qty," +
							"Colourant13Code,Colourant13Qty,Colourant14Code,Colourant14Qty,Colourant15Code,Colourant15Qty," +
							"Colourant16Code,Colourant16Qty,Remarks) VALUES"+strSql);
					
					strSql = "";
					batchcount = 0;
				}
			}
			
			// Inserts the remainder; a count that is an exact multiple of 1000 leaves nothing
			// here.
			if(strSql.length() > 0){
				
				strSql = strSql.substring(0,(strSql.length()-1));
				
				myDataBase.execSQL("INSERT INTO sp_shade (ShadeCode, Shade, ProductID, SubProductID, BaseID, Formulation, "
						+ "RED,GREEN,BLUE,Colourant1Code,Colourant1Qty,Colourant2Code,Colourant2Qty,Colourant3Code," +
						"Colourant3Qty,Colourant4Code,Colourant4Qty,Colourant5Code,Colourant5Qty,Colourant6Code,Colourant6Qty," +
						"Colourant7Code,Colourant7Qty,Colourant8Code,Colourant8Qty,Colourant9Code,Colourant9Qty," +
						"Colourant10Code,Colourant10Qty,Colourant11Code,Colourant11Qty,Colourant12Code,Colourant12Qty," +
						"Colourant13Code,Colourant13Qty,Colourant14Code,Colourant14Qty,Colourant15Code,Colourant15Qty," +
						"Colourant16Code,Colourant16Qty,Remarks) VALUES"+strSql);
			}
			
			myDataBase.setTransactionSuccessful();
			return arr.length();
		}
		catch (SQLException e) 
		{
			// Prints the exception rather than the input, then rethrows it.
			System.out.print("shade Error---------->" + e);
			throw e;
		}
		finally
		{
			myDataBase.endTransaction();
		}
	}
	
	/**
	 * Despite the name, returns can size descriptions; GetShadeCount below counts shades.
	 */
	public Cursor GetShadecount()
    {
    	String sql = "SELECT CanSizeDescription from sp_cansize";
		return QueryDatabase(sql);
    }
	
	/**
	 * Empties sp_shade; any error is swallowed, so a failed delete gives no sign to the caller.
	 */
	public void deleteshade()
	{
		try
		{
			String strSql = "DELETE FROM sp_shade";
			myDataBase.execSQL(strSql);
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Deletes the cnt shades with the highest ShadeIDs, so cnt 3 removes the top three IDs; a
	 * negative cnt means no limit in SQLite, which deletes every shade.
	 */
	public void deleteExtraShadeRow(int cnt)
	{
		try
		{
			String strSql   = "DELETE FROM sp_shade WHERE ShadeID IN  (  SELECT ShadeID FROM sp_shade ORDER BY ShadeID DESC LIMIT "+ cnt +" ) ";
			myDataBase.execSQL(strSql);
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Version number stored in sp_versioninfo.
	 */
	public Cursor GetVersion()
	{
		return QueryDatabase("SELECT VersionNumber FROM sp_versioninfo");
	}
	
	/**
	 * Writes the version to the sp_versioninfo row with VersionID 0 and records the outcome in
	 * sp_updatetracking row 1 with status, message and a local completion time; returns true if
	 * either row was updated.
	 */
	public boolean UpdateVersion(String versionnumber,int success,String versionMessage)
	{
		
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("VersionNumber", versionnumber);

			String whereClause = "VersionID = ?";
			String[] whereArgs = { "0" };

			boolean result = (myDataBase.update("sp_versioninfo", initialValues, whereClause, whereArgs) > 0);

			ContentValues initialValues1 = new ContentValues();
			// Local time as yyyy-MM-dd HH:mm:ss, the same format UpdateDBTime uses for startedon.
			String strDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			initialValues1.put("dbversion", versionnumber);
			initialValues1.put("status", success);
			initialValues1.put("errormessage", versionMessage);
			initialValues1.put("completedon", strDatetime);
			String whereClause1 = "id = ?";
			String[] whereArgs1 = { "1" };

			int result1 = myDataBase.update("sp_updatetracking", initialValues1, whereClause1, whereArgs1);

			return result || (result1 > 0);
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Every price row of a base, matched with the ID in quotes.
	 */
	public Cursor GetPricebyBaseId(int id)
	{
		String sql = "SELECT * FROM sp_price WHERE BaseID='"+id+"'";
		return QueryDatabase(sql);
	}
	
	/**
	 * Deletes all price rows of a base, swallowing any error.
	 */
	public void DeletePrice(int id)
	{
		try
		{
			String strSql   = "DELETE FROM sp_price WHERE BaseID='"+id+"'"; 
				myDataBase.execSQL(strSql);
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Deletes every price row with a non-negative BaseID, which includes colourant rows because
	 * those are inserted with BaseID 0.
	 */
	public void DeletePrice()
	{
		try
		{
			String strSql   = "DELETE FROM sp_price WHERE BaseID >= 0"; 
				myDataBase.execSQL(strSql);
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Inserts an active base price with CurrencyID 1 and ColourantID 0.
	 */
	public boolean InsertPrice(int baseId,int canSizeId,float price,float markUP,int mrp,int priceItemId,int priceProductId)
	{
		try
		{
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("BaseID",baseId);
			initialvalues.put("CanSizeID", canSizeId);
			initialvalues.put("InActive", 0);
			initialvalues.put("Price", price);
			initialvalues.put("MarkUp", markUP);
			initialvalues.put("MRP", mrp);
			initialvalues.put("CurrencyID", 1);
			initialvalues.put("ColourantID", 0);
			initialvalues.put("PriceItemID", priceItemId);
			initialvalues.put("PriceProductID", priceProductId);

			long result = myDataBase.insertOrThrow("sp_price", null, initialvalues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Every price row of a colourant.
	 */
	public Cursor GetPricebycolourantid(int id)
	{
		String sql = "SELECT * FROM sp_price WHERE ColourantID='"+id+"'";
		return QueryDatabase(sql);
	}
	
	/**
	 * Deletes all price rows of a colourant, swallowing any error.
	 */
	public void DeletePricecolourant(int id)
	{
		try
		{
			String strSql   = "DELETE FROM sp_price WHERE ColourantID='"+id+"'"; 
				myDataBase.execSQL(strSql);
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Marks every colourant inactive, swallowing errors; if UpdateColourantcode then reactivates
	 * the colourants still wanted, SelectInactiveColourant lists the rest and
	 * DeleteInactiveColourant removes them.
	 */
	public void UpdateColourantInactive()
	{
		try
		{
			String sql = "UPDATE sp_colourant SET InActive=1";
			myDataBase.execSQL(sql);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Colourants still flagged inactive.
	 */
	public Cursor SelectInactiveColourant()
	{
		String sql = "SELECT * FROM sp_colourant WHERE InActive = 1";
		return QueryDatabase(sql);
	}
	
	/**
	 * Hides history rows that use the colourant in any of the sixteen slots, swallowing errors.
	 */
	public void UpdatesuitableColouranthistory(String colourant)
	{
		try
		{
			String sql = "UPDATE sp_history SET InActive = 1 WHERE Colourant1Code=? OR Colourant2Code = ? OR Colourant3Code = ? OR Colourant4Code = ? OR Colourant5Code = ? OR Colourant6Code = ? OR Colourant7Code = ? OR Colourant8Code = ? OR " +
					   "Colourant9Code=? OR Colourant10Code=? OR Colourant11Code=? OR Colourant12Code=? OR Colourant13Code=? OR Colourant14Code=? OR Colourant15Code=? OR Colourant16Code=?";
			Object[] args = new Object[16];
			// The same code fills all sixteen ? marks, one per colourant slot.
			Arrays.fill(args, colourant);
			myDataBase.execSQL(sql, args);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Custom-shade form of the update above, with the same sixteen bound copies of the code and
	 * the same swallowed errors.
	 */
	public void UpdatesuitableColourantcustomshade(String colourant)
	{
		try
		{
			String sql = "UPDATE sp_customshade SET InActive = 1 WHERE Colourant1Code=? OR Colourant2Code = ? OR Colourant3Code = ? OR Colourant4Code = ? OR Colourant5Code = ? OR Colourant6Code = ? OR Colourant7Code = ? OR Colourant8Code = ? OR " +
					"Colourant9Code=? OR Colourant10Code=? OR Colourant11Code=? OR Colourant12Code=? OR Colourant13Code=? OR Colourant14Code=? OR Colourant15Code=? OR Colourant16Code=?";
			Object[] args = new Object[16];
			Arrays.fill(args, colourant);
			myDataBase.execSQL(sql, args);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Hard-deletes every colourant still flagged inactive, swallowing errors.
	 */
	public void DeleteInactiveColourant()
	{
		try
		{
		String sql = "DELETE FROM sp_colourant WHERE InActive=1";
		myDataBase.execSQL(sql);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Records the start time of an update in sp_updatetracking row 1; UpdateVersion later fills
	 * the completion fields of the same row.
	 */
	public boolean UpdateDBTime()
	{

		try
		{
			ContentValues initialValues1 = new ContentValues();
			String strDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			initialValues1.put("startedon",strDatetime);
			String whereClause = "id = ?";
			String[] whereArgs = { "1" };
			int result = myDataBase.update("sp_updatetracking", initialValues1, whereClause, whereArgs);

			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}

	}
	
	/**
	 * Status of the update tracking rows, as set by UpdateVersion.
	 */
	public Cursor GetTrackingStatus()
	{
		String sql = "SELECT status FROM sp_updatetracking";
		return QueryDatabase(sql);
	}
	
	/**
	 * Can sizes whose size is exactly 1000.
	 */
	public Cursor GetCansizeid()
	{
		String sql = "SELECT CanSizeID FROM sp_cansize WHERE CanSize = 1000";
		return QueryDatabase(sql);
	}
	
	public Cursor SelectCustomShade()
	{
		String sql = "SELECT * FROM sp_customshade";
		return QueryDatabase(sql);
	}
	
	public Cursor SelectPrice()
	{
		String sql = "SELECT * FROM sp_price";
		return QueryDatabase(sql);
	}
	
	/**
	 * Name and code of a base by ID.
	 */
	public Cursor GetBasecodes(int baseid)
	{
		String sql = "SELECT Base,BaseCode FROM sp_base WHERE BaseID='"+baseid+"'";
		return QueryDatabase(sql);
	}
	
	/**
	 * Description of a can size by ID.
	 */
	public Cursor GetCansizedescription(int cansizeid)
	{
		String sql = "SELECT CanSizeDescription FROM sp_cansize WHERE CanSizeID = '"+cansizeid+"'";
		return QueryDatabase(sql);
	}
	
	/**
	 * Machine serial number from the settings row.
	 */
	public Cursor GetSerial()
	{
		String sql = "SELECT SerialNumber FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	/**
	 * Empties the calibration table; unlike the delete helpers above it lets errors propagate.
	 */
	public void DeleteCalibration()
	{
		String sql = "DELETE FROM sp_calibrationlookup";
		myDataBase.execSQL(sql);
	}
	
	/**
	 * Sets factor, colourant code and SFactor on the row with this ID; dispenseQuantity is
	 * accepted but not written.
	 */
	public boolean UpdateCalibration(int id,double factor,int sfactor,double dispenseQuantity,String code)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("Factor", factor);
			initialValues.put("ColourantCode", code);
			initialValues.put("SFactor", sfactor);
			String whereClause = "ID = ?";
			String[] whereArgs = { String.valueOf(id) };
			int result = myDataBase.update("sp_calibrationlookup", initialValues, whereClause, whereArgs);

			return result > 0 ? true : false;

		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}
	}
	
	/**
	 * Specific gravity of the colourant with this code.
	 */
	public Cursor GetSpecificGravity(String code)
	{
		String sql = "SELECT SpecificGravity FROM sp_colourant WHERE ColourantCode = ?";
		return QueryDatabase(sql, new String[] { code });
	}
	
	public Cursor GetColourantdetails(String code)
	{
		String sql = "SELECT * FROM sp_colourant WHERE ColourantCode = ?";
		return QueryDatabase(sql, new String[] { code });
	}
	
	/**
	 * Looks up a unit ID by its Unit name, which is what the parameter carries.
	 */
	public Cursor GetUnit(String unittypeid)
	{
		String sql = "SELECT UnitID FROM sp_unit WHERE Unit = ?";
		return QueryDatabase(sql, new String[] { unittypeid });
	}
	
	/**
	 * MAX returns one row, NULL when the table is empty.
	 */
	public Cursor GetMaxCustomshadeid()
	{
		String sql = "SELECT MAX(CustomShadeID) FROM sp_customshade";
		return QueryDatabase(sql);
	}
	
	/**
	 * Finds custom shades matching all four texts exactly and the base; a null among the four
	 * bound strings throws IllegalArgumentException when bound.
	 */
	public Cursor getcustomshadeid(String customshade,String customshadecode,String customername,String customerphone,int baseid)
	{
		String sql = "SELECT CustomShadeID FROM sp_customshade WHERE CustomShade = ? AND CustomShadeCode = ? AND CustomerName = ? AND CustomerPhoneNo = ? AND BaseID = '"+baseid+"'";
		return QueryDatabase(sql, new String[] { customshade, customshadecode, customername, customerphone });
	}
	
	/**
	 * Hard-deletes a custom shade, unlike InactiveCustomdata, which only hides it.
	 */
	public void Deletecustomshade(int id)
	{
		String sql = "DELETE FROM sp_customshade WHERE CustomShadeID = '"+id+"'";
		myDataBase.execSQL(sql);
	}
	
	/**
	 * Reads the USEMRP setting written by SaveSetUp.
	 */
	public Cursor GetUseMRP()
	{
		String sql = "SELECT USEMRP FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	/**
	 * Reads the Currency setting written by SaveSetUp.
	 */
	public Cursor GetCurrency()
	{
		String sql = "SELECT Currency FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	/**
	 * Each count query returns one row with one column; this one counts active can sizes.
	 */
	public Cursor GetCancount()
	{
		String sql = "SELECT count(*) FROM sp_cansize WHERE InActive = 0";
		return QueryDatabase(sql);
	}
	
	/**
	 * Counts distinct base codes, so two active bases sharing a code count once.
	 */
	public Cursor GetBasecount()
	{
		String sql = "SELECT count(Distinct BaseCode) FROM sp_base WHERE InActive = 0";
		return QueryDatabase(sql);
	}
	
	/**
	 * Counts every shade row, active state not considered.
	 */
	public Cursor GetShadeCount()
	{
		String sql = "SELECT count(*) FROM sp_shade";
		return QueryDatabase(sql);
	}
	
	/**
	 * Counts active colourants across product types.
	 */
	public Cursor GetColourantcount()
	{
		String sql = "SELECT count(*) FROM sp_colourant WHERE InActive = 0";
		return QueryDatabase(sql);
	}
	
	/**
	 * Distinct shade codes of the current product type.
	 */
	public Cursor GetShadecodes()
	{
		String sql = "SELECT DISTINCT ShadeCode FROM sp_shade WHERE ProductType = " + PreferenceCommon.getInstance().getProduct_type();
		return QueryDatabase(sql);
	}
	
	/**
	 * Sets max and min levels of one cylinder by ID.
	 */
	public Boolean UpdateCylinder(int id, float maxlevel, float minlevel)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			// CylinderID is set to the value it is matched on, so the row keeps its ID.
			initialValues.put("CylinderID",id);
			initialValues.put("MaxLevel", maxlevel);
			initialValues.put("MinLevel", minlevel);

			String whereClause = "CylinderID = ?";
			String[] whereArgs = { String.valueOf(id) };
			int result = myDataBase.update("sp_cylinder", initialValues, whereClause, whereArgs);

			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			
		}


	}
	
	
	/**
	 * Every cylinder row.
	 */
	public Cursor FetchCylinderDetails()
	{
		String sql = "SELECT * FROM sp_cylinder";
		return QueryDatabase(sql);
	}
	
	/**
	 * Reads the IsWifi setting written by SaveSetUp.
	 */
	public Cursor GetWIFI()
	{
		String sql = "SELECT IsWifi FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	/**
	 * Reads the ValveType column that updateDB adds to older files.
	 */
	public Cursor GetValveType()
	{
		String sql = "SELECT ValveType FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	public Cursor GetCanSizeType()
	{
		String sql = "SELECT CanSizeType FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	
	/**
	 * Cylinder row by ID, with the ID written in quotes.
	 */
	public Cursor GetCylinderDetails(int id)
	{
		String sql = "SELECT * FROM sp_cylinder WHERE CylinderID = '"+id+"'";
		return QueryDatabase(sql);
	}
	
	
	/**
	 * Finds shades of the current type with this shade code whose base code, product, shade, base,
	 * product code or sub-product starts with searchtext; SQLite LIKE ignores ASCII case by
	 * default. The code is compared with = on the raw column after upper-casing the argument, so
	 * it matches only codes stored in upper case.
	 */
	public Cursor GetSearchbyShadeCode(String searchtext, String shadecode)
	{
		searchtext = searchtext.replace("'", "''");
		shadecode = shadecode.replace("'", "''");
		String sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode , s.Remarks FROM sp_shade s INNER JOIN sp_base b ON(s.BaseID=b.BaseID) INNER JOIN sp_product p ON(s.ProductID=p.ProductID) INNER JOIN sp_subproduct sp ON(s.SubProductID=sp.SubProductID) WHERE  s.ProductType = "+ PreferenceCommon.getInstance().getProduct_type() + " AND (( b.BaseCode Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( p.Product Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( s.Shade Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( b.Base Like '" + searchtext.toUpperCase() + "%' )OR " +
				"( p.ProductCode Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( sp.SubProduct Like '" + searchtext.toUpperCase() + "%' ) ) AND ( (s.ShadeCode) = '" + shadecode.toUpperCase() + "' )";

		return QueryDatabase(sql);
	}

	/**
	 * Free-text search over base code, shade, base, product code, sub-product, shade code and
	 * remarks by prefix, within the current product type, narrowed by the same dropdown and exact
	 * filters as GetStandardShadeSearch and capped at 100 rows.
	 */
	public Cursor GetSearchFromStandardSearch(String searchtext, String subproduct, String product, String shade, String shadecode)
	{
		subproduct = subproduct.replace("'", "''");
		product = product.replace("'", "''");
		shade = shade.replace("'", "''");
		shadecode = shadecode.replace("'", "''");
		searchtext = searchtext.replace("'", "''");
		
		String sql = "SELECT s.ShadeID, b.Base, b.BaseCode, p.Product , sp.SubProduct , s.Shade , s.ShadeCode, s.Remarks "
				+ " FROM sp_shade s INNER JOIN sp_base b ON(s.baseid=b.baseid) INNER JOIN sp_product p "
				+ " ON(s.productid=p.productid) INNER JOIN sp_subproduct sp " + " ON(s.subproductid=sp.subproductid) " 
				+ "WHERE s.ProductType = "+ PreferenceCommon.getInstance().getProduct_type() + " AND (( b.BaseCode Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( s.Shade Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( b.Base Like '" + searchtext.toUpperCase() + "%' )OR " +
				"( p.ProductCode Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( sp.SubProduct Like '" + searchtext.toUpperCase() + "%' ) OR " +
				"( s.ShadeCode Like '"+searchtext.toUpperCase()+"%' ) OR " +
				"( s.Remarks Like '"+searchtext.toUpperCase()+"%' ) ) ";
		
		// This query has a real WHERE clause, so the filters appended below join it with AND.
		if (!subproduct.equalsIgnoreCase("  -- Select option --  "))
		{
			sql += " AND UPPER(sp.SubProduct) = '" + subproduct.toUpperCase() + "'";
		}
		if (!product.equalsIgnoreCase("  -- Select option --  "))
		{
			sql += " AND UPPER(p.Product) = '" + product.toUpperCase() + "'";
		}
		if (!shade.equalsIgnoreCase(""))
		{
			sql += " AND UPPER(s.Shade) = '" + shade.toUpperCase() + "'";
		}
		if (!shadecode.equalsIgnoreCase(""))
		{
			sql += " AND UPPER(s.ShadeCode) = '" + shadecode.toUpperCase() + "'";
		}	
		// The limit applies after all filters.
		sql += " LIMIT 100";
		return QueryDatabase(sql);
	}
	
	
	/**
	 * Chip version stored in the settings row.
	 */
	public Cursor GetChipVersion()
	{
		String sql = "SELECT ChipVersion FROM sp_setup";
		return QueryDatabase(sql);
	}
	
	/**
	 * Version number and update time from sp_versioninfo.
	 */
	public Cursor Getdbinfo()
	{
		String sql = "SELECT VersionNumber,UpdatedOn FROM sp_versioninfo";
		return QueryDatabase(sql);
	}
	
	/**
	 * Sets the same max and min levels on cylinders 1 through 16; returns true whenever no
	 * exception is thrown.
	 */
	public boolean UpdateAllCylinder(double MaxLevel, double MinLevel)
	{
		
		String sql = "UPDATE sp_cylinder SET MaxLevel = " + MaxLevel + " , MinLevel =" + MinLevel + " WHERE CylinderID >= 1 AND CylinderID <= 16 ";
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Same as UpdateAllCylinder for cylinders 17 through 32.
	 */
	public boolean UpdateAllCylinder2(double MaxLevel, double MinLevel)
	{
		
		String sql = "UPDATE sp_cylinder SET MaxLevel = " + MaxLevel + " , MinLevel =" + MinLevel + " WHERE CylinderID >= 17 AND CylinderID <= 32 ";
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Each cylinder joined to the colourant placed in it, with levels; cylinders with no colourant
	 * are dropped by the inner join.
	 */
	public Cursor SelectFillCan()
	{
		String sql = "SELECT cy.CylinderID , col.Colourant , col.ColourantCode , cy.CurrentLevel , cy.MaxLevel , cy.MinLevel   FROM sp_cylinder cy  INNER JOIN sp_colourant col ON ( cy.CylinderID = col.CylinderID )";
		return QueryDatabase(sql);
	}
	
	/**
	 * Code, range, factor and SFactor of every calibration row, unsorted.
	 */
	public Cursor SelectCalibration()
	{
		String sql = "SELECT ColourantCode,DispenseQuantity,Factor,SFactor FROM sp_calibrationlookup ";
		return QueryDatabase(sql);
	}
	
	/**
	 * Sets one cylinder's level to an imported absolute value.
	 */
	public boolean ImportCylinder(int id,float fillLevel)
	{
		String sql = "UPDATE sp_cylinder SET CurrentLevel = " +fillLevel + " WHERE CylinderID = " + id;
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Distinct active colourant names ordered by code; SQLite accepts ordering by a column that is
	 * not in the DISTINCT list.
	 */
	public Cursor GetcolourantXXX()
	{
		String sql = "SELECT DISTINCT Colourant FROM sp_colourant WHERE InActive = 0 ORDER BY ColourantCode";
		return QueryDatabase(sql);
	}
	
	/**
	 * Distinct active colourant names in no set order.
	 */
	public Cursor Getcolourant()
	{
		String sql = "SELECT DISTINCT Colourant FROM sp_colourant WHERE InActive = 0";
		return QueryDatabase(sql);
	}
	
	/**
	 * Cylinder of the colourant with this name.
	 */
	public Cursor GetCylinderID(String colourant)
	{
		String sql = "SELECT CylinderID FROM sp_colourant WHERE Colourant= ?";
		return QueryDatabase(sql, new String[] { colourant });
	}
	
	/**
	 * Sets the level after an import, with the value written in quotes.
	 */
	public boolean updateCurrentLevelAfterImport(float fillLevel, int id)
	{

		String sql = "UPDATE sp_cylinder SET CurrentLevel = '" + fillLevel + "' WHERE CylinderID = " + id;
		ExecuteScalar(sql);
		return true;
	}
	
	/**
	 * Reads the Name column of sp_user; the row saveLicenceDetails inserts carries no Name value.
	 */
	public Cursor GetUserID()
	{
		String sql="SELECT Name FROM sp_user";
		return QueryDatabase(sql);
	}
	
	/**
	 * Appends an audit row of a calibration change with the user and a local timestamp to the
	 * minute; existing history rows are never changed here.
	 */
	public boolean saveCalibrationHistory(double factor,int sfactor,double dispenseQuantity,String code,String UserID)
	{
		try
		{

			// The format puts the largest unit first, so ModifiedOn sorts in time order as text,
			// which GetCalibHistory relies on.
			String strDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			ContentValues initialValues = new ContentValues();
			initialValues.put("ColourantCode", code);
			initialValues.put("DispenseQuantity", dispenseQuantity);
			initialValues.put("Factor", factor);
			initialValues.put("User", UserID);
			initialValues.put("ModifiedOn", strDatetime);
			initialValues.put("SFactor", sfactor);
			long result = myDataBase.insertOrThrow("sp_calibrationhistory", null, initialValues);
			return result > 0 ? true : false;
		}
		catch (SQLException e)
		{
			throw e;
		}

	
}
/**
 * Groups audit entries by colourant and range, oldest change first within each group.
 */
public Cursor GetCalibHistory()
{
	String sql = "SELECT * FROM sp_calibrationhistory ORDER BY ColourantCode,DispenseQuantity,ModifiedOn";
	return QueryDatabase(sql);
}

/**
 * Model form of saveCalibrationHistory, writing the same columns.
 */
public boolean saveCalibHistory(CalibrationModel calibdetails,String UserID)
{
	String strDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	try
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("ColourantCode", calibdetails.getColorantCode());
		initialValues.put("DispenseQuantity", calibdetails.getCalibrationRange());
		initialValues.put("Factor", calibdetails.getCalibrationFactor());
		initialValues.put("SFactor", calibdetails.getSFactor());
		initialValues.put("User", UserID);
		initialValues.put("ModifiedOn", strDatetime);
		long result = myDataBase.insertOrThrow("sp_calibrationhistory", null, initialValues);
		return result > 0 ? true : false;
	}
	catch (SQLException e)
	{
		throw e;
	}
}

/**
 * Max and min levels of one cylinder.
 */
public Cursor GetMaxMinlevel(int cylinderID)
{
	String sql="SELECT MaxLevel,MinLevel FROM sp_cylinder  WHERE CylinderID = "+cylinderID;
	return QueryDatabase(sql);
}

/**
 * Auto-purge time and start flag from the settings row.
 */
public Cursor GetAutoPurgeTrack()
{
	String sql = "SELECT AutoPurgeTime,AutoPurgeOnStart FROM sp_setup";
	return QueryDatabase(sql);
}

/**
 * Picks up to 25 history rows, newest first, whose status is 0 or is 2 with fewer than 100
 * attempts, with base name and code joined; rows of inactive bases are skipped. SQLite accepts ==
 * as equality.
 */
public Cursor GetHistoryToUpload()
{
	String sql = " SELECT h.*, b.Base, b.BaseCode" + " FROM sp_history h" + " INNER JOIN sp_base b ON(h.baseid=b.baseid) WHERE b.InActive = 0  AND ( ( h.CommunicationStatus == 0 ) OR ( h.CommunicationStatus == 2 AND h.CommunicationCount < 100 )) ORDER BY HistoryDate DESC ";
	sql += " LIMIT 25";
	return QueryDatabase(sql);
}

/**
 * Same status rule over every matching row after the cutoff in the query, compared as text against
 * HistoryDate, without the base join or row limit.
 */
public Cursor GetHistoryCountToUpload()
{
	String sql = " SELECT *  FROM sp_history " 
				+" WHERE HistoryDate > '2019-01-01' " 
				+" AND ( (CommunicationStatus == 0 ) OR ( CommunicationStatus == 2 AND CommunicationCount < 100 )) ORDER BY HistoryDate DESC ";
	
	return QueryDatabase(sql);
}

/**
 * Sets the upload status on every history row with this GUID, so rows sharing a GUID change
 * together; returns true if any row matched.
 */
public boolean updateHistorySynchronise(History history,String guid)
{
	int result = 0;
	
	try
	{
		// Each row's own count goes up by one, whatever the history object holds.
		SQLiteStatement statement = myDataBase.compileStatement("UPDATE sp_history SET CommunicationStatus = ?, CommunicationCount = CommunicationCount + 1 WHERE CommunicationGUID = ?");
		// The status is taken from the history object, while the GUID comes from the separate
		// argument.
		statement.bindLong(1, history.getCommunicationStatus());
		statement.bindString(2, guid);
		// executeUpdateDelete returns how many rows changed; 0 means no row had this GUID.
		result = statement.executeUpdateDelete();
		statement.close();
		
		// The changed-row count is written to the verbose log.
		Log.v("return value", String.valueOf(result));
		return result > 0 ? true : false;
	}
	catch (SQLException e)
	{
		throw e;
	}
}

/**
 * Machine type from the settings row.
 */
public Cursor GetMachineType()
{
	String sql = "SELECT MachineType FROM sp_setup";
	return QueryDatabase(sql);
}

/**
 * Writes only the machine type of settings row 1.
 */
public boolean SaveMachineType(final Setup machineType)
{
	try
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("MachineType", machineType.getMachineType());
		

		String whereClause = "id = ?";
		String[] whereArgs = { "1" };
		int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);
		return result > 0 ? true : false;
	}
	catch (SQLException e)
	{
		throw e;
	}
	finally
	{
		
	}
}

/**
 * Can size text recorded on one history row.
 */
public Cursor getHistoryCanSize(int historyid)
{
	String sql = "SELECT CanSize FROM sp_history WHERE HistoryID =" +historyid ;
	return QueryDatabase(sql);
}

/**
 * Writes only the agitation, start, idle and idle interval values of settings row 1, each with its
 * Sec column, leaving other settings unchanged.
 */
public boolean UpdateSetUpFromAgitation(final Setup mydb)
{
	try
	{
		ContentValues initialValues = new ContentValues();

		initialValues.put("AgitationTime", mydb.getAgitationTime());

		initialValues.put("AgitationTimeSec", mydb.getAgitationTimeSec());

		initialValues.put("StartTime", mydb.getStartTime());
		
		initialValues.put("StartTimeSec", mydb.getStartTimeSec());

		initialValues.put("IdleTime", mydb.getIdleTime());
		
		initialValues.put("IdleTimeSec", mydb.getIdelTimeSec());

		initialValues.put("IdleIntervalTime", mydb.getIdleIntervalTime());
		
		initialValues.put("IdleIntervalTimeSec", mydb.getIdelIntervalTimeSec());
		
		String whereClause = "id = ?";
		String[] whereArgs = { "1" };
		int result = myDataBase.update("sp_setup", initialValues, whereClause, whereArgs);
		return result > 0 ? true : false;
	}
	catch (SQLException e)
	{
		throw e;
	}
	finally
	{
		
	}
}

/**
 * ID of the base with this name in one product type, active or not.
 */
public Cursor GetBaseDetails(String base,int productType)
{
	String sql = "SELECT BaseID FROM sp_base WHERE Base='" + base.replace("'","''") + "' AND ProductType=" + productType;
	return QueryDatabase(sql);
}

/**
 * Sets every cylinder's level to 1000, with no filter.
 */
public boolean UpdateCurrentForDebugging()
{
	String sql = "UPDATE sp_cylinder SET CurrentLevel = 1000 ";
	ExecuteScalar(sql);
	return true;
}

/**
 * Changes nothing and always returns true.
 */
public boolean InActiveCanDetails()
{
	return true;
}
}
