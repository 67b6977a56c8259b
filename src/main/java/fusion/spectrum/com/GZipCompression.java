package fusion.spectrum.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unzips the gzip bodies that the server sends, such as the shade chunks of shades.php.
 */
public class GZipCompression {

    public static String decompress(byte[] compressed) throws IOException {
        GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        input.close();
        return output.toString("UTF-8");
    }
}
