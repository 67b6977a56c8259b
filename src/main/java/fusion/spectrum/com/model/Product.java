package fusion.spectrum.com.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product row, as GetProductAll reads it (Product, ProductID, ProductType). getJSONObject gives
 * the form that shades.php takes in its product list.
 */
public class Product {
    private int productID;
    private String product;
    private int productType;

    /**
     * Reads from the current position onward, so the cursor must already sit on its first row. A
     * cursor already past its last row gives an empty list.
     */
    public List<Product> populateListFromCursor(Cursor cursor) {
        List<Product> list = new ArrayList<>();
        int productIDColumn = cursor.getColumnIndex("ProductID");
        int productColumn = cursor.getColumnIndex("Product");
        int productTypeColumn = cursor.getColumnIndex("ProductType");
        while (!cursor.isAfterLast()) {
            Product item = new Product();
            item.productID = cursor.getInt(productIDColumn);
            item.product = cursor.getString(productColumn);
            item.productType = cursor.getInt(productTypeColumn);
            list.add(item);
            cursor.moveToNext();
        }
        return list;
    }

    public JSONObject getJSONObject() {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("PId", productID);
            // Name and type travel in one field joined by a tilde, as for subproducts and bases.
            returnObj.put("PNm", product + "~" + productType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObj;
    }
}
