/*
 * Checks the pieces that other screens build on: the shipped database and its setup, the history
 * rows that are read back for upload, gzip decompression of server bodies, and the drawing of a
 * cylinder's fill level. Each test calls the code directly, with no server and no screen.
 */
package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import fusion.spectrum.com.model.History;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class FoundationTest extends AppTest {

    @Test
    public void startOpensTheShippedDatabaseAndLoadsTheSetup() {
        // Loads sp_setup into Common.SETUP_DETAILS and sets Common.UNIT; the asserts expect the
        // shipped values, 32 canisters and ml.
        Common.getSetup(context());
        assertEquals("admin123", Common.SETUP_DETAILS.getAdminPassword());
        assertEquals(32, Common.SETUP_DETAILS.getCanisterNumber());
        assertEquals("ml", Common.UNIT);
        // The tracking status starts at 0 in the shipped database.
        Cursor tracking = db().GetTrackingStatus();
        tracking.moveToFirst();
        assertEquals(0, tracking.getInt(0));
        tracking.close();
    }

    @Test
    public void savedHistoryIsReadBackForUpload() {
        db().InsertBases(7, "White", "W1", 1);
        History saved = new History();
        saved.setBaseID(7);
        saved.setShade("Ivory");
        saved.setColourant1Code("YE");
        saved.setColourant1Qty(1.5);
        saved.setCommunicationGUID("guid-1");
        // SaveDispenseHistory returns true once the row is stored.
        assertTrue(db().SaveDispenseHistory(saved));

        Cursor cursor = db().GetHistoryToUpload();
        // The cursor is moved onto its first row before populateListFromCursor reads it.
        cursor.moveToFirst();
        List<History> read = new History().populateListFromCursor(cursor);
        cursor.close();
        assertEquals(1, read.size());
        assertEquals("Ivory", read.get(0).getShade());
        assertEquals(1.5, read.get(0).getColourant1Qty(), 0);
        assertEquals("guid-1", read.get(0).getJSONObject().optString("CommunicationGUID"));
        // The JSON carries BaseCode W1, looked up from base 7, though the history row holds only
        // the base id.
        assertEquals("W1", read.get(0).getJSONObject().optString("BaseCode"));
    }

    @Test
    public void gzipBodiesAreDecompressed() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        // The body is gzipped exactly as a server would send it, and decompress must give back the
        // same text.
        gzip.write("[{\"status\":\"SUCCESS\"}]".getBytes("UTF-8"));
        gzip.close();
        assertEquals("[{\"status\":\"SUCCESS\"}]", GZipCompression.decompress(bytes.toByteArray()));
    }

    @Test
    public void cylinderIsFilledToItsPercentInItsColour() {
        DrawCylinder cylinder = new DrawCylinder(context());
        // A 40 × 200 view, so a 25 percent fill covers the bottom 50 pixels.
        cylinder.layout(0, 0, 40, 200);
        cylinder.fillPercent = 25;
        cylinder.red = 200;
        final List<float[]> fills = new ArrayList<>();
        cylinder.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Only filled rectangles are kept, so outlines drawn with a stroke do not count.
                if (paint.getStyle() == Paint.Style.FILL) {
                    fills.add(new float[]{top, bottom, paint.getColor()});
                }
            }
        });
        assertEquals(1, fills.size());
        // Top is 200 − 25% of 200 = 150.
        assertEquals(150f, fills.get(0)[0], 0.01);
        assertEquals(200f, fills.get(0)[1], 0.01);
        // The fill takes its colour from red 200, with green and blue expected at 0.
        assertEquals(Color.rgb(200, 0, 0), (int) fills.get(0)[2]);
    }
}
