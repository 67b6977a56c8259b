/*
 * Runs a TCP client on an AsyncTask background thread. doInBackground reads the server address and
 * port from PreferenceCommon, connects with a ten-second timeout, and passes each chunk read from
 * the socket to the UI thread through publishProgress. onProgressUpdate turns the marker texts
 * SUCCESS and FAILURE into calls on the network-setup callback and hands any other received text
 * to the main listener. Commands go out through SendCommand, which builds an ASCII frame from a
 * two-digit code plus optional parameters and writes it, often as two writes 50 ms apart, each on
 * its own thread. The socket and its streams are instance fields shared by the reader thread and
 * those writer threads, so sending only works once the connection is up; status and statusMessage
 * are static and so shared by every instance.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import sce.usblibrary.AAUSBService;

/**
 * Progress values are raw byte chunks from the socket. The Boolean result is true when the
 * connection ended in an exception and false after a normal end of stream, though onPostExecute
 * ignores it.
 */
public class TCPclient extends AsyncTask<Void, byte[], Boolean> {


    private OnEventListener<String> mCallBack;
    private OnEventNetworkSetup<String> mNetworkCallBack;
    private Context mContext;

    private AAUSBService usbService;

    public static final int COMMAND_TIMEOUT = 2000;
    public static final int MAX_COMMAND_TIMEOUT = 900000;

    public static final int SCE_CMD_AutomaticDispense = 1;
    public static final int SCE_CMD_Manual = 2;
    public static final int SCE_CMD_CanSelection = 3;

    public static final int SCE_CMD_AutoPurgeRecycle = 4;
    public static final int SCE_CMD_ValveOpen = 5;
    public static final int SCE_CMD_ValveClose = 6;
    public static final int SCE_CMD_TurnTableMotorOn = 7;
    public static final int SCE_CMD_StirringMotorOn = 8;
    public static final int SCE_CMD_StepperMotorOnClockWise = 9;
    public static final int SCE_CMD_StepperMotorOnAntiClockWise = 10;
    public static final int SCE_CMD_StirringMotorOff = 11;
    public static final int SCE_CMD_StepperMotorOff = 12;
    public static final int SCE_CMD_AutoPurgingDispense = 13;
    public static final int SCE_CMD_SmartPurgingRecycle = 14;
    public static final int SCE_CMD_SmartPurgingDispense = 15;
    public static final int SCE_CMD_NozzleCleaning = 16;
    public static final int SCE_CMD_AgitationTime = 17;
    public static final int SCE_CMD_EmergencyStop = 19;
    public static final int SCE_CMD_ProgramStartLastCondition = 20;
    public static final int SCE_CMD_JumpToInitialCondition = 21;
    public static final int SCE_CMD_CalibrationDispense = 22;
    public static final int SCE_CMD_TurnTableMotorOff = 23;
    public static final int SCE_CMD_CheckCanPresent = 24;
    public static final int SCE_CMD_ChipVersion = 25;
    /**
     * Both names carry 26, so either one selects the same branch in SendCommand and formats to
     * "26".
     */
    public static final int SCE_CMD_CheckProductType = 26;
    public static final int SCE_CMD_ProductType = 26;
    public static final int SCE_CMD_ResetMachine = 62;

    public static final int SCE_CMD_SetProductType = 28;
    public static final int SCE_CMD_GetCylinderPosition = 27;
    public static final int SCE_CMD_RemoveCan = 30;
    public static final int SCE_CMD_DispensingStart = 81;
    public static final int SCE_CMD_DispensingStop = 82;
    public static final int SCE_CMD_MovingNextCan = 83;

    public static final int SCE_CMD_TurnTableMotorReverse = 35;
    public static final int SCE_CMD_EnableClose = 36;

    /**
     * Static, so written by every instance's doSend threads and by SendCommand's catch block; a
     * reader sees whichever write ran last.
     */
    private static String statusMessage ="";
    private static int status =0;
    /**
     * Holds the two-character code of the last command sent, not its payload, for split commands.
     */
    public static String retCommand = "";
    public static String currentCommandData;

    // Declare socket for client access
    Socket nsocket;
    InetSocketAddress sockaddr;
    InputStream nis;
    OutputStream nos;
    String receivedFromServer;
    public Exception mException;

    /**
     * Leaves mNetworkCallBack null, so the SUCCESS and FAILURE markers are dropped and only
     * received data reaches mCallBack.
     */
    public TCPclient(Context context, OnEventListener callback) {

        mCallBack = callback;
        mContext = context;
    }

    public TCPclient(Context context, OnEventListener callback, OnEventNetworkSetup networkSetup) {

        mCallBack = callback;
        mNetworkCallBack = networkSetup;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {

        Log.i("AsyncTask", "onPreExecute");
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        // A port that is not a number makes parseInt throw NumberFormatException, which lands in
        // the generic catch below and is reported as FAILURE.
        String serverIP=PreferenceCommon.getInstance().getIPAddress();
        String serverPort=PreferenceCommon.getInstance().getPort();

        try {

            sockaddr =new InetSocketAddress(serverIP ,Integer.parseInt(serverPort));
            nsocket = new Socket();
            // A connect that takes longer than 10000 ms throws SocketTimeoutException, an
            // IOException, so the first catch reports FAILURE.
            nsocket.connect(sockaddr,10000);

            if (nsocket.isConnected()) {

                // The connection result travels on the same progress channel as server data, as
                // the bytes of "SUCCESS"; onProgressUpdate tells them apart only by exact string
                // match.
                publishProgress("SUCCESS".getBytes());

                nis = nsocket.getInputStream();
                nos = nsocket.getOutputStream();

                PreferenceCommon.getInstance().setWifiConnection("true");

                int bufferSize = 4096;
                byte[] buffer = new byte[bufferSize];
                // read blocks until data arrives. The loop ends when the server closes the stream
                // (-1) or when read throws, for example after stopClient closes the socket, which
                // then goes through the IOException branch and publishes FAILURE.
                int len = nis.read(buffer, 0, bufferSize);
                while (len != -1) {
                    // The buffer is reused by the next read while onProgressUpdate runs later on
                    // the UI thread, so exactly len bytes are copied into a fresh array. A 10-byte
                    // reply yields a 10-byte chunk.
                    byte[] tempdata = new byte[len];
                    System.arraycopy(buffer, 0, tempdata, 0, len);

                    publishProgress(tempdata);

                    len = nis.read(buffer, 0, bufferSize);
                }
            }
        } catch (IOException ex) {

            ex.printStackTrace();
            PreferenceCommon.getInstance().setWifiConnection("false");

            publishProgress("FAILURE".getBytes());

            return true;

        } catch (Exception e) {

            e.printStackTrace();
            PreferenceCommon.getInstance().setWifiConnection("false");

            publishProgress("FAILURE".getBytes());

            return true;

        }finally {

            // Runs after the returns above as well. If connecting failed, nis is still null, so
            // the first close throws NullPointerException, which the second catch absorbs, and the
            // socket close is not reached on that path.
            try {
                nis.close();
                nos.close();
                nsocket.close();

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reset on every exit, including a normal end of stream, so the flag is "true" only
            // while the read loop runs.
            PreferenceCommon.getInstance().setWifiConnection("false");
        }

        return false;
    }


    /**
     * Writes raw text on the caller's thread, unlike doCommand. Any exception, including the
     * NullPointerException thrown before doInBackground creates the socket, is ignored.
     */
    public void SendDataToNetwork(String cmdText) {
        try {
            if (nsocket.isConnected()) {
                nos.write(cmdText.getBytes());
            }


        } catch (Exception e) {

        }
    }


    @Override
    protected void onProgressUpdate(byte[]... values) {

        if (values.length > 0) {

            // Decoded with the platform default charset; a multi-byte character split across two
            // reads arrives as two broken halves.
            receivedFromServer = new String(values[0]);

            if (receivedFromServer.equals("SUCCESS")) {

                if (mNetworkCallBack != null) {
                    mNetworkCallBack.onSuccess("SUCCESS");

                }
            } else if (receivedFromServer.equals("FAILURE")) {
                if (mNetworkCallBack != null) {
                    mNetworkCallBack.onFailure(new Exception("NETWORK FALURE"));
                }
            } else {

                // mCallBack is assigned by both constructors, so it can be called here without a
                // null check when a non-null listener was passed.
                mCallBack.onSuccess(receivedFromServer);
            }
        } else {

            // Only reached if publishProgress is called with no arguments, which the calls in
            // doInBackground never do.
            mCallBack.onFailure(mException);

        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    @Override
    protected void onCancelled() {

    }

    public interface OnEventListener<T> {

        public void onSuccess(T object);

        public void onFailure(Exception e);

    }

    public interface OnEventNetworkSetup<T> {

        public void onSuccess(T object);

        public void onFailure(Exception e);

    }

    /**
     * Closing the socket makes the blocking read in doInBackground throw, which ends the task;
     * cancel(true) also interrupts it. Does nothing if doInBackground has not yet created the
     * socket.
     */
    public void stopClient() throws IOException {

        if (nsocket != null) {

            if (nis != null) {
                nis.close();
            }

            if (nos != null) {
                nos.close();
            }

            nsocket.close();

            this.cancel(true);
        }
    }

    public void SetUSBService(AAUSBService service) {
        usbService = service;
    }

    /**
     * Sends a command as ASCII text. The first two characters are the code from formatCommandId.
     * Returns before the bytes are written, so status only reflects the result once the doSend
     * thread has run.
     */
    public void SendCommand(int commandID, String... deviceCommand) {

        // Cleared first so that, if building the command throws, it stays empty rather than
        // holding the previous command.
        currentCommandData = "";

        try {

            String command="";
            // Manual sends its bare code and then pauses 50 ms before returning.
            if (commandID == SCE_CMD_Manual) {

                command = createCommand(commandID);
                currentCommandData = command;
                retCommand = command;

                doCommand(command);

                Thread.sleep(50);

            }
            else if (commandID == SCE_CMD_RemoveCan
                    || commandID == SCE_CMD_TurnTableMotorReverse
                    || commandID == SCE_CMD_ResetMachine
                    || commandID == SCE_CMD_DispensingStart
                    || commandID == SCE_CMD_DispensingStop
                    || commandID == SCE_CMD_MovingNextCan
                    ) {

                command = createCommand(commandID);
                currentCommandData = command;
                retCommand = command;

                doCommand(command);

            }
            else if (commandID == SCE_CMD_EmergencyStop
                    || commandID == SCE_CMD_ProgramStartLastCondition
                    || commandID == SCE_CMD_JumpToInitialCondition
                    ) {

                // These commands pause 50 ms before sending instead of after.
                Thread.sleep(50);

                command = createCommand(commandID);
                currentCommandData = command;
                retCommand = command;

                doCommand(command);

            }

            else if (commandID == SCE_CMD_StirringMotorOn
                    || commandID == SCE_CMD_StepperMotorOnClockWise
                    || commandID == SCE_CMD_ValveOpen
                    || commandID == SCE_CMD_ValveClose
                    || commandID == SCE_CMD_TurnTableMotorOn
                    || commandID == SCE_CMD_StepperMotorOnAntiClockWise
                    || commandID == SCE_CMD_StirringMotorOff
                    || commandID == SCE_CMD_StepperMotorOff
                    || commandID == SCE_CMD_NozzleCleaning
                    ) {

                command = createCommand(commandID);
                currentCommandData = command;
                retCommand = command;

                doCommand(command);


            }else if (commandID == SCE_CMD_ProductType
                    || commandID == SCE_CMD_TurnTableMotorOff
                    || commandID == SCE_CMD_CheckCanPresent
                    || commandID == SCE_CMD_ChipVersion
                    || commandID == SCE_CMD_CheckProductType
                    || commandID == SCE_CMD_GetCylinderPosition
                    ) {

                command = createCommand(commandID);
                currentCommandData = command;
                retCommand = command;

                doCommand(command);

            }

            else if (commandID == SCE_CMD_AutomaticDispense
                    || commandID == SCE_CMD_CanSelection
                    || commandID == SCE_CMD_AutoPurgeRecycle
                    || commandID == SCE_CMD_AutoPurgingDispense
                    || commandID == SCE_CMD_SmartPurgingDispense
                    || commandID == SCE_CMD_SmartPurgingRecycle
                    || commandID == SCE_CMD_AgitationTime

                    ) {

                // Parameterised commands send the two-character code and the payload as separate
                // writes; retCommand keeps only the code. Example: AgitationTime with "5" and "10"
                // builds "17050:", sent as "17" then "050:".
                command = createCommand(commandID, deviceCommand);

                if (command.startsWith("01") || command.startsWith("22")) {

                    String cmd_1 = command.substring(0, 2);
                    String cmd_2 = command.substring(2);

                    currentCommandData = cmd_1;
                    retCommand = cmd_1;

                    doCommand(cmd_1);

                    // doCommand returns before its thread writes, so this pause is the only thing
                    // spacing the code and payload writes in time.
                    Thread.sleep(50);

                    doCommand(cmd_2);
                }
                else  if (command.equals("03")) {

                    if (command.length() > 2) {

                        String cmd_1 = command.substring(0, 2);
                        String cmd_2 = command.substring(2);

                        currentCommandData = cmd_1;
                        retCommand = cmd_1;

                        doCommand(cmd_1);
                        Thread.sleep(50);
                        doCommand(cmd_2);

                    } else {
                        // Sends the bare code as one write; retCommand is not set on this path.
                        currentCommandData = command;
                        doCommand(command);
                    }

                } else {

                    // Same code/payload split as above, used for every other command in this
                    // group.
                    String cmd_1 = command.substring(0, 2);
                    String cmd_2 = command.substring(2);

                    currentCommandData = cmd_1;
                    retCommand = cmd_1;

                    doCommand(cmd_1);
                    Thread.sleep(50);
                    doCommand(cmd_2);
                }


            }else if (commandID == SCE_CMD_CalibrationDispense
                    || commandID == SCE_CMD_SetProductType
                    ) {
                // The calibration frame is "22", the two-character value from deviceCommand[17],
                // then the encoded volumes; only "22" goes in the first write.
                command = createCommand(commandID, deviceCommand);
                String cmd_1 = command.substring(0, 2);
                String cmd_2 = command.substring(2);

                currentCommandData = cmd_1;
                retCommand = cmd_1;

                doCommand(cmd_1);
                Thread.sleep(50);
                doCommand(cmd_2);

            }

        } catch (Exception ex) {
            // Any failure here, such as a non-numeric parameter, a too-short deviceCommand array
            // or an interrupted sleep, is only recorded in the static status fields; the caller is
            // not told.
            status = -1;
            statusMessage = "Error: " + ex.getMessage();
        }
    }

    private String createCommand(int commandID) {

        return formatCommandId(commandID);
    }

    /**
     * A call with a single argument binds to the non-varargs overload above, so this one runs only
     * when parameters are passed.
     */
    private String createCommand(int commandID, String... deviceCommand) {

        String command = formatCommandId(commandID);

        // A prefix value of one character is zero-padded, so "7" gives "07" and "12" stays "12".
        // Needs at least 18 entries, or the prefix is skipped.
        if (commandID == SCE_CMD_CalibrationDispense
                && deviceCommand.length > 17) {
            if (deviceCommand[17].length() == 1)
                command += "0" + deviceCommand[17];
            else {
                command += deviceCommand[17];
            }

        }

        if (commandID == SCE_CMD_AutomaticDispense
                || commandID == SCE_CMD_CalibrationDispense) {

            // When Common.UseReverse is set, deviceCommand[0] is taken as an already-encoded
            // payload and appended verbatim.
            if (!Common.UseReverse) {

                // Sixteen values of six characters each give 96 characters. For example 300 is
                // "12c", encoded "12<", padded to "00012<". The value in deviceCommand[16] follows
                // as two characters, so 26 becomes "1:".
                for (int i = 0; i < 16; i++) {

                    command += IntegerToHex(Integer.parseInt(deviceCommand[i]));
                }

                command += padLeft(Integer.toHexString(Integer.parseInt(deviceCommand[16]))  //Hex
                        .replace("A", ":")
                        .replace("B", ";")
                        .replace("C", "<")
                        .replace("D", "=")
                        .replace("E", ">")
                        .replace("F", "?")
                        .replace("a", ":")
                        .replace("b", ";")
                        .replace("c", "<")
                        .replace("d", "=")
                        .replace("e", ">")
                        .replace("f", "?"), 2, '0');

            } else {

                command += deviceCommand[0];

            }

        }
        else if (commandID == SCE_CMD_CanSelection) {

            if(deviceCommand[0]!="")
                command +=  deviceCommand[0];
        }
        else if (commandID == SCE_CMD_SetProductType) {
            command +=deviceCommand[0];
        }
        else if (commandID == SCE_CMD_AutoPurgeRecycle
                || commandID == SCE_CMD_AutoPurgingDispense
                || commandID == SCE_CMD_SmartPurgingDispense
                || commandID == SCE_CMD_SmartPurgingRecycle
                ) {
            command += deviceCommand[0];
        }
        else if (commandID == SCE_CMD_AgitationTime) {
            // Two values of two characters each; a value above 255 yields three characters,
            // because padLeft does not truncate.
            for (int i = 0; i < 2; i++) {
                command += IntegerToSingleHex(Integer.parseInt(deviceCommand[i]));
            }
        }

        return command;
    }


    public void doCommand(final String data) {
        doSend(data);

    }

    /**
     * Starts a new thread for each write, so the caller never blocks on the network. No lock
     * orders these threads, and status is only updated once the thread has run.
     */
    private void doSend(final String data) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (nsocket != null && nsocket.isConnected()) {
                        nos.write(data.getBytes());
                        status = 0;
                        statusMessage = "Success";
                    } else {
                        status = -1;
                        statusMessage = "No network connection";
                    }
                } catch (IOException ex) {
                    status = -1;
                    statusMessage = "Error: " + ex.toString();
                }
            }
        });
        thread.start();

    }

    public void ClearBuffer() {

    }

    /**
     * Builds two ASCII digits, tens then units: 9 gives "09" and 62 gives "62". Ids of 100 or more
     * push the tens character past '9'.
     */
    private String formatCommandId(int i) {
        int digit1 = i / 10;
        int digit2 = i % 10;
        return String.valueOf((char)(digit1 + 0x30)) + String.valueOf((char)(digit2 + 0x30));
    }

    /**
     * Hex digits a to f become ':' to '?', the characters just after '9', so each nibble is sent
     * as '0' plus its value. 4095 gives "fff", then "???", then "000???". A negative value gives
     * eight hex characters, which are not cut to six.
     */
    private String IntegerToHex(int i) {

        return padLeft(Integer.toHexString(i)  //Hex
                .replace("A", ":")
                .replace("B", ";")
                .replace("C", "<")
                .replace("D", "=")
                .replace("E", ">")
                .replace("F", "?")
                .replace("a", ":")
                .replace("b", ";")
                .replace("c", "<")
                .replace("d", "=")
                .replace("e", ">")
                .replace("f", "?"), 6, '0');
    }

    private String IntegerToSingleHex(int i) {

        return padLeft(Integer.toHexString(i)  //Hex
                .replace("A", ":")
                .replace("B", ";")
                .replace("C", "<")
                .replace("D", "=")
                .replace("E", ">")
                .replace("F", "?")
                .replace("a", ":")
                .replace("b", ";")
                .replace("c", "<")
                .replace("d", "=")
                .replace("e", ">")
                .replace("f", "?"), 2, '0');
    }

    /**
     * Public four-character form of the same encoding: 255 gives "00??".
     */
    public String IntegerToSingleHex4Digits(int i) {

        return padLeft(Integer.toHexString(i)  //Hex
                .replace("A", ":")
                .replace("B", ";")
                .replace("C", "<")
                .replace("D", "=")
                .replace("E", ">")
                .replace("F", "?")
                .replace("a", ":")
                .replace("b", ";")
                .replace("c", "<")
                .replace("d", "=")
                .replace("e", ">")
                .replace("f", "?"), 4, '0');
    }

    /**
     * String.format right-aligns str in a field num wide, then spaces become ch. Longer strings
     * come back unchanged, and any space inside str would also be replaced.
     */
    private String padLeft(String str, int num, char ch) {
        return String.format("%1$"+num+"s", str).replace(' ',ch);
    }

}
