/*
 * Static HTTP helpers: form-encoded POSTs that return text or bytes and a GET that returns text,
 * all through one shared Apache client, plus a multipart file upload over HttpURLConnection. The
 * Apache client is created on first use with 60-second connection, socket and connection-manager
 * timeouts, and later calls reuse it.
 */
package fusion.spectrum.com;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class customhttpclient {

    private static HttpClient mHttpClient = null;

    public static final int HTTP_TIMEOUT = 60 * 1000;

    private static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            final HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
            ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
        }
        return mHttpClient;
    }

    /**
     * Reads the body line by line and appends the platform line separator after each line,
     * including the last, so a one-line body comes back with a trailing separator. Request
     * exceptions go to the caller; the finally block only closes the reader.
     */
    public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
        BufferedReader bufferedReader = null;
        try {
            HttpClient client = getHttpClient();
            HttpPost request = new HttpPost(url);
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
            request.setEntity(formEntity);
            HttpResponse response = client.execute(request);
            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer stringBuffer = new StringBuffer("");

            String line = "";
            String LineSeparator = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + LineSeparator);
            }
            bufferedReader.close();

            return stringBuffer.toString();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the whole response entity into memory. Returns null only when the response has no
     * entity; request failures are thrown to the caller.
     */
    public static byte[] executeHttpPostGetBytes(String url, ArrayList<NameValuePair> postParameters) throws Exception {

        HttpClient client = getHttpClient();
        HttpPost request = new HttpPost(url);
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
        request.setEntity(formEntity);
        HttpResponse response = client.execute(request);
        HttpEntity resEntity = response.getEntity();

        if (resEntity != null) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            resEntity.writeTo(bos);
            return bos.toByteArray();

        } else
            return null;
    }

    /**
     * Returns the full response body as text via EntityUtils; failures are thrown to the caller.
     */
    public static String executeHttpGet(String url) throws Exception {

        HttpClient client = getHttpClient();
        HttpGet httpget = new HttpGet();
        httpget.setURI(new URI(url));

        HttpResponse httpResponse = client.execute(httpget);
        return EntityUtils.toString(httpResponse.getEntity());

    }

    /**
     * Sends the file at FullAndroidFileName as the single part named uploadedfile, with
     * FileNameonsvr as the file name the server sees. Returns the response body on HTTP 200, the
     * status message for other codes, and "ERROR" if anything throws.
     */
    public static String FileToServer(String WebURL, String FileNameonsvr, String FullAndroidFileName) {
        Integer responsecode;
        String responseMessage = "ERROR";
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(FullAndroidFileName));

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The boundary must match the one in the Content-Type header; the part starts with two
            // hyphens plus the boundary and the body ends with the boundary followed by two more
            // hyphens.
            String boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 100 * 1024;
            DataOutputStream outputStream;


            URL connectURL = new URL(WebURL);

            HttpURLConnection connHttpUrl = (HttpURLConnection) connectURL.openConnection();
            connHttpUrl.setDoInput(true);
            connHttpUrl.setDoOutput(true);
            connHttpUrl.setUseCaches(false);
            connHttpUrl.setRequestMethod("POST");

            connHttpUrl.setRequestProperty("Connection", "Keep-Alive");
            connHttpUrl.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(connHttpUrl.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + FileNameonsvr + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // Chunks are sized by available() and capped at 100 KB. A zero-length request reads 0
            // bytes, which ends the loop just as end of file does.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Asking for the response code completes the request and waits for the reply, so the
            // whole body must be written before this point.
            responsecode = connHttpUrl.getResponseCode();
            responseMessage = connHttpUrl.getResponseMessage();

            fileInputStream.close();
            outputStream.flush();
            outputStream.close();

            if (responsecode == HttpURLConnection.HTTP_OK) {

                InputStream inStrm = new BufferedInputStream(connHttpUrl.getInputStream());
                int ch;
                StringBuffer sb = new StringBuffer("");
                // Each byte is appended as one char with the same numeric value.
                while ((ch = inStrm.read()) != -1) {
                    sb.append((char) ch);
                }
                inStrm.close();
                responseMessage = sb.toString();
            }


        } catch (Exception e) {
            responseMessage = "ERROR";
        }
        return responseMessage;
    }
}
