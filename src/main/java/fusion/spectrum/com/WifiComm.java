/*
 * Converts integers to hex strings in which the digits a to f are written as the ASCII characters
 * ':' through '?', the six characters that follow '9'. Each digit therefore becomes '0' plus its
 * value. The public converters differ only in how far PadLeft pads them with '0'.
 */
package fusion.spectrum.com;

class WifiComm {
    WifiComm() {
    }

    /**
     * Builds two characters from the tens and units digits, each offset by 48 ('0'): 42 gives
     * "42". From 100 up, the tens character passes '9', so 123 gives '<' followed by '3'.
     */
    private String formatCommandId(int value) {
        int remainder = value % 10;
        int quotient = value / 10;
        remainder += 48;
        quotient += 48;
        return String.valueOf((char)quotient) + String.valueOf((char)remainder);
    }

    /**
     * For example, 255 becomes "ff", then "??", then "0000??". A negative input gives eight
     * two's-complement digits, which is longer than the pad width, so nothing is added.
     */
    public static String IntegerToHex(int i) {
        String s = Integer.toHexString(i);
        String h = s.replace("A",":");
        h = h.replace("B",";");
        h = h.replace("C","<");
        h = h.replace("D","=");
        h = h.replace("E",">");
        h = h.replace("F","?");
        h = h.replace("a",":");
        h = h.replace("b",";");
        h = h.replace("c","<");
        h = h.replace("d","=");
        h = h.replace("e",">");
        h = h.replace("f","?");
        h = PadLeft(h,6,'0');
        return h;
    }

    /**
     * Uses the same mapping padded to two characters, so 10 gives "0:".
     */
    public static String IntegerToSingleHex(int i) {
        String s = Integer.toHexString(i);
        String h = s.replace("A",":");
        h = h.replace("B",";");
        h = h.replace("C","<");
        h = h.replace("D","=");
        h = h.replace("E",">");
        h = h.replace("F","?");
        h = h.replace("a",":");
        h = h.replace("b",";");
        h = h.replace("c","<");
        h = h.replace("d","=");
        h = h.replace("e",">");
        h = h.replace("f","?");
        h = PadLeft(h,2,'0');
        return h;
    }

    public static String IntegerToHexNoPadding(int i) {
        String s = Integer.toHexString(i);
        String h = s.replace("A",":");
        h = h.replace("B",";");
        h = h.replace("C","<");
        h = h.replace("D","=");
        h = h.replace("E",">");
        h = h.replace("F","?");
        h = h.replace("a",":");
        h = h.replace("b",";");
        h = h.replace("c","<");
        h = h.replace("d","=");
        h = h.replace("e",">");
        h = h.replace("f","?");
        return h;
    }
    /**
     * Uses the same mapping padded to four characters, so 4095 gives "fff", then "???", then
     * "0???".
     */
    public static String IntegerToSingleHex4Digits(int i) {
        String s = Integer.toHexString(i);
        String h = s.replace("A",":");
        h = h.replace("B",";");
        h = h.replace("C","<");
        h = h.replace("D","=");
        h = h.replace("E",">");
        h = h.replace("F","?");
        h = h.replace("a",":");
        h = h.replace("b",";");
        h = h.replace("c","<");
        h = h.replace("d","=");
        h = h.replace("e",">");
        h = h.replace("f","?");
        h = PadLeft(h,4,'0');
        return h;
    }

    /**
     * String.format right-justifies s in a field of targetLength spaces, then every space becomes
     * usingChar, including any spaces already in s. A string longer than the field comes back
     * unchanged.
     */
    public static String PadLeft(String s, int targetLength, char usingChar)
    {
        return String.format("%1$" + targetLength + "s", s).replace(' ', usingChar);
    }
}
