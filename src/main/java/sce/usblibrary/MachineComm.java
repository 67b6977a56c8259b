package sce.usblibrary;

/**
 * USB Communication functions with SCE Machine
 */
public class MachineComm
{

    /**
     * Static, so every MachineComm instance shares one last status. It is 0 after a successful
     * write and -1 after a failure.
     */
    private static int lastStatus;

    private static String lastMessage = "";

    // Default command timeout
    public static final int COMMAND_TIMEOUT = 2000;

    // Maximum command timeout
    public static final int MAX_COMMAND_TIMEOUT = 15 * 60 * 1000;

    // SCE machine command indexes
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
    public static final int SCE_CMD_ProductType = 26; 
    public static final int SCE_CMD_GetCylinderPosition = 27;
    public static final int SCE_CMD_SetProductType = 28;
    public static final int SCE_CMD_RemoveCan = 30;
    public static final int SCE_CMD_ResetMachine = 62;
    public static final int SCE_CMD_TurnTableMotorReverse = 35; 
    
    public static final int SCE_CMD_EnableClose = 36; 

    public static final int SCE_CMD_DispensingStart = 81;
    public static final int SCE_CMD_DispensingStop = 82;
    public static final int SCE_CMD_MovingNextCan = 83;

    // Command code of the command currently being sent
    public static String currentCommandData;

    /**
     * Stays null until SetUSBService is called. Until then, writes and buffer clears do nothing.
     */
    private AAUSBService usbService;

    /**
     * Register USB service Listener to send commands and receive data
     *
     * @param usbService current instance of USB Service
     */
    public void SetUSBService(AAUSBService usbService) {
        this.usbService = usbService;
    }

    /**
     * Convert Command, along with required parameters, to ASCII-Hex and send it to USB Serial
     *
     * @param commandId ID of Command to be converted/sent, this is the only required parameter
     * @param parameters Array of required or optional parameters, depending on particular command
     */
    public void SendCommand(int commandId, String... parameters) {

        // 1. Clear currentCommandData
        currentCommandData = "";

        // 2. Send command (and args)
        try
        {
            String commandCode;
            // IDs with no case here, such as 18 or 29, send nothing and leave currentCommandData
            // empty.
            switch (commandId)
            {
                case SCE_CMD_GetCylinderPosition:
                case SCE_CMD_ProductType:
                case SCE_CMD_ChipVersion:
                case SCE_CMD_CheckCanPresent:
                case SCE_CMD_TurnTableMotorOff:
               
                case SCE_CMD_JumpToInitialCondition:
                case SCE_CMD_ProgramStartLastCondition:
                case SCE_CMD_EmergencyStop:
                case SCE_CMD_EnableClose:
                case SCE_CMD_RemoveCan:
                case SCE_CMD_ResetMachine:
                case SCE_CMD_TurnTableMotorReverse:
                case SCE_CMD_DispensingStart:
                case SCE_CMD_DispensingStop:
                case SCE_CMD_MovingNextCan:

                case SCE_CMD_ValveOpen:
                case SCE_CMD_ValveClose:
                case SCE_CMD_TurnTableMotorOn:
                case SCE_CMD_StirringMotorOn:
                case SCE_CMD_StepperMotorOnClockWise:
                case SCE_CMD_StepperMotorOnAntiClockWise:
                case SCE_CMD_StirringMotorOff:
                case SCE_CMD_StepperMotorOff:

                case SCE_CMD_NozzleCleaning:
                    commandCode = getCommandCode(commandId);
                    currentCommandData = commandCode;
                    sendData(commandCode);
                    break;

                case SCE_CMD_Manual:
                    String data = getCommandCode (commandId);
            
                    currentCommandData = data;
                    sendData (data);
                    // Manual waits 50 ms after its write, the same gap used between the two parts
                    // of split commands.
                    Thread.sleep(50);
                    break;

                case SCE_CMD_AutomaticDispense:
                case SCE_CMD_CalibrationDispense:
                case SCE_CMD_CanSelection:
                case SCE_CMD_AutoPurgeRecycle:
                case SCE_CMD_AutoPurgingDispense:
                case SCE_CMD_SmartPurgingDispense:
                case SCE_CMD_SmartPurgingRecycle:
                case SCE_CMD_AgitationTime:
                case SCE_CMD_SetProductType:

                    String commandText = buildCommand(commandId, parameters);

                    // Dispense/CalibrationDispense
                    if ((commandText.startsWith("01")) || (commandText.startsWith("22"))) 
                    {
                        String dispId = commandText.substring(0, 2);
                        String commData = commandText.substring(2);

                        currentCommandData = dispId;

                        sendData (dispId);
                        Thread.sleep(50);
                        sendData (commData);
                    } 
                    else
                    {
                        // This equals "03" only when nothing was appended to the command ID. A can
                        // selection with an argument takes the split path below instead.
                        if (commandText.equals("03")) //Can Selection
                        {
                            currentCommandData = commandText;
                            sendData (commandText);
                        }
                        else
                        {
                            // This path covers the purge commands and agitation time. For
                            // agitation time with 5 and 10, commandText is "17050:", sent as "17"
                            // and then "050:".
                            String prefix1 = commandText.substring(0, 2);
                            String data1 = commandText.substring(2);

                            currentCommandData = prefix1;

                            sendData (prefix1);
                            Thread.sleep(50);
                            sendData (data1);
                        }
                    }
                    break;

            }
        }

        catch (Exception e)
        {
            // Any exception here, including one from buildCommand or an interrupted sleep, ends
            // the command. Frames already written stay sent.
            lastStatus = -1;
            lastMessage = "Error: " + e.getMessage();
        }
    }

    /**
     * Clears USB buffer in case trailing data is left from incomplete or previous command
     */
    public void ClearBuffer()
    {
        if(usbService != null) { // if USB Service is bound
            // Call USB Serial Method
            usbService.clearBuffer();
        }
    }

    /**
     * Convenience method to get command code for specific command
     */
    private String getCommandCode(int commandId)
    {
        return formatCommandId(commandId);
    }

    /**
     * Convenience method to build command string for specific command
     */
    private String buildCommand(int commandId, String... arguments)
    {
        String result = formatCommandId(commandId);  // Returns 2 chars denoting command type, e.g. 01 = Automatic dispense, 03 = Can selection
        
        
        // Calibration puts arguments[17] straight after the ID, before the 16 volumes, zero-padded
        // to two characters if it is one character long. Automatic dispense frames are "01" + 16 ×
        // 6 + 2 = 100 characters. Calibration frames with this field are 102.
        if (commandId == SCE_CMD_CalibrationDispense)
            if (arguments.length > 17)
            {
	            if (arguments[17].length() == 1)
	                result += "0" + arguments[17] ;
	            else 
	            	result += arguments[17];
            }
               
        
        if (((commandId == SCE_CMD_AutomaticDispense) || (commandId == SCE_CMD_CalibrationDispense)) && arguments.length == 1)
        {
            // The reverse form: the screens hand over the whole path as one string, as TCPclient
            // sends it.
            result += arguments[0];
        }
        else if ((commandId == SCE_CMD_AutomaticDispense) || (commandId == SCE_CMD_CalibrationDispense))
        {
            // Otherwise dispense needs at least 17 numeric arguments. A short array or a
            // non-numeric entry throws before anything is sent. SendCommand catches it and sets
            // lastStatus to -1.
            for (int i = 0; i < (16); i++)
            {
                result += toSixDigitHex(Integer.parseInt(arguments[i]));
            }
            // The last field is padded to two characters but never cut. Values above 0xFF give
            // three or more characters and lengthen the frame.
            result += padLeft(Integer.toHexString(Integer.parseInt(arguments[16])).replace("A", ":").replace("B", ";").replace("C", "<").replace("D", "=").replace("E", ">").replace("F", "?").replace("a",":").replace("b",";").replace("c","<").replace("d","=").replace("e",">").replace("f","?"), 2, '0');

        }

        else if (commandId == SCE_CMD_CanSelection)
        {
            if (arguments[0] != "")
                result += arguments[0];
        }

        else if ((commandId == SCE_CMD_AutoPurgeRecycle) || (commandId == SCE_CMD_AutoPurgingDispense) || (commandId == SCE_CMD_SmartPurgingDispense) || (commandId == SCE_CMD_SmartPurgingRecycle)
                || (commandId == SCE_CMD_SetProductType))
            result += arguments[0];

        else if (commandId == SCE_CMD_AgitationTime)
        {
            int i;
            for (i=0; i < 2; i++)
            {
                result += toTwoDigitHex(Integer.parseInt(arguments[i]));
            }
                
        }

                   

        return result;
    }


    /**
     * Sends data to the device, retrying once if the first attempt fails.
     */
    private void sendData(String data)
    {
        // The second attempt's result is not checked. lastStatus and lastMessage reflect whichever
        // attempt ran last.
        if (!trySend(data))
        {
            trySend(data);
        }
    }

    /**
     * Attempts to write data to the USB service and returns true on success.
     * If an exception is thrown, the error is stored as the last message and false is returned.
     * The outcome is printed to standard output.
     */
    private boolean trySend(String data)
    {
        boolean result = false;
        try
        {
            // With no USB service bound, the write is skipped but still recorded as "Success".
            writeToService(data);
            lastStatus = 0;
            lastMessage = "Success";
            result = true;
        }
        catch (Exception e)
        {
            lastStatus = -1;
            lastMessage = "Error: " + e.toString();
        }
        System.out.println(lastMessage + ": Data= " + data);
        return result;
    }

    private void writeToService(String data) {
        if (usbService != null) {
            usbService.write(data);
        }
    }

    /**
     * Convert Integer between 0 and 99 (inclusive) to two ASCII digit characters
     *
     * @param value integer within range of 0 - 99 (inclusive)
     * @return 2 character string, e.g. 1 = "01", 26 = "26"
     */
    private String formatCommandId(int value){
        // Only 0–99 give two digits. For example, 62 gives '6' (54) and '2' (50). A value of 100
        // or more makes the tens character land past '9'.
        int ones = value % 10;
        int tens = value / 10;
        int onesAscii = ones + 48;
        int tensAscii = tens + 48;

        return String.valueOf((char) tensAscii) + String.valueOf((char) onesAscii);
    }

    // Hex digits a-f are sent as the ASCII characters following '9' (':' ';' '<' '=' '>' '?')

    /**
     * Convert Integer to six character ASCII-Hex string (add leading zeros as necessary)
     *
     * @param value integer within range of 0 - 0xFFFFFF (inclusive)
     * @return 6 character ASCII-Hex, e.g. 1 = "000001", 10 = "00000:", 999 = "0003>7"
     */
    private String toSixDigitHex(int value){
        // Values above 0xFFFFFF are not truncated. Negative values give eight characters, because
        // toHexString uses two's complement.
        return padLeft(Integer.toHexString(value).replace("A", ":").replace("B", ";").replace("C", "<").replace("D", "=").replace("E", ">").replace("F", "?").replace("a",":").replace("b",";").replace("c","<").replace("d","=").replace("e",">").replace("f","?"), 6, '0');
    }


    /**
     * Convert Integer to two character ASCII-Hex string (add leading zeros as necessary)
     *
     * @param value integer within range of 0 - 255 (inclusive)
     * @return 2 character ASCII-Hex, e.g. 1 = "01", 10 = "0:"
     */

    private String toTwoDigitHex(int value){
        return padLeft(Integer.toHexString(value).replace("A", ":").replace("B", ";").replace("C", "<").replace("D", "=").replace("E", ">").replace("F", "?").replace("a",":").replace("b",";").replace("c","<").replace("d","=").replace("e",">").replace("f","?"), 2, '0');
    }

    /**
     * Convert Integer to four character ASCII-Hex string (add leading zeros as necessary)
     *
     * @param value integer within range of 0 - 0xFFFF (inclusive)
     * @return 4 character ASCII-Hex, e.g. 1 = "0001", 26 = "001:"
     */
    public String IntegerToSingleHex4Digits(int value){
        return padLeft(Integer.toHexString(value).replace("A", ":").replace("B", ";").replace("C", "<").replace("D", "=").replace("E", ">").replace("F", "?").replace("a",":").replace("b",";").replace("c","<").replace("d","=").replace("e",">").replace("f","?"), 4, '0');
    }

    /**
     * Pad string with leading characters to reach target length
     *
     * @param inputString input string, leading characters will be added according to <paramref name="length"/> and <paramref name="paddingCharacter"/>
     * @param length target length for outputted string
     * @param paddingCharacter character to be used for padding
     * @return input string with length of <paramref name="length"/>, and added leading characters of paddingCharacter where necessary
     */
    private String padLeft(String inputString, int length, char paddingCharacter) {
        // "%1$6s" right-aligns with spaces, which are then swapped for the padding character. For
        // example, "3>7" becomes "   3>7" and then "0003>7". Inputs longer than length come back
        // unchanged. Spaces already in the input are also replaced.
        String formatString = String.format("%1$" + length + "s", inputString);
        return formatString.replace(' ', paddingCharacter);
    }
}
