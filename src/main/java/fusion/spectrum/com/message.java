/*
 * Fetches the shade list with a single GET and checks whether the reply reports success or no
 * data, setting a local sent flag. The method returns the communicationsend created at its start.
 */
package fusion.spectrum.com;

import android.content.Context;

import fusion.spectrum.com.model.communicationsend;

public class message {

    static final String URLShade = "http://shadeserver.example/spectrumcolor/shades.php";

    public static final int COMM_STATUS_NOT_PROCESSED=1;
    public static final int COMM_STATUS_PROCESSED=2;
    public static final int COMM_STATUS_ERROR=3;
    public static final int COMM_STATUS_RESET=100;

    static communicationsend DataMessagetoServer(Context context, int nextMessage_id) {

        boolean sent = false;

        communicationsend messageToServer = new communicationsend();

        try {

            DatabaseHelper.getInstance(context);

            String urlString=URLShade+"?mode=list&startlimt=1&endlimit=1000";
            String result = customhttpclient.executeHttpGet(urlString);

            System.out.println("required url is :"+urlString);


            // The match is case-insensitive, but replaceFirst removes only an exact "SUCCESS"
            // followed by a newline. A reply containing neither word, or any exception, leaves
            // sent false.
            if(result.toLowerCase().indexOf("success")>-1){
                result=result.replaceFirst("SUCCESS\\n", "");


                sent=true;
            }else if(result.toLowerCase().indexOf("nodata")>-1){

                sent=true;
            }
        }catch (Exception e){

        }finally {
            if(sent){

            }
        }


        return messageToServer;
    }
}
