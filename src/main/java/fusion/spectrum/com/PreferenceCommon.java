/*
 * Wraps one private SharedPreferences file, SpectrumPrefs, behind a static instance whose getters
 * and setters each read or write the key of the same name. String keys default to empty text
 * except WifiConnection, which defaults to "false". Int keys default per key. Every setter writes
 * through apply, so later reads see the new value at once while the disk write happens in the
 * background.
 */
package fusion.spectrum.com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in SharedPreferences, so they last across restarts. The application hands
 * its context to init before any screen or service asks for the instance.
 */
public class PreferenceCommon {

    /**
     * getInstance returns null until init has run.
     */
    private static PreferenceCommon instance;
    private final SharedPreferences preferences;

    private PreferenceCommon(Context context) {
        preferences = context.getSharedPreferences("SpectrumPrefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the instance, but the new one reads the same file, so saved
        // values carry over.
        instance = new PreferenceCommon(context.getApplicationContext());
    }

    public static PreferenceCommon getInstance() {
        return instance;
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** The price screen's display flags (BasePrice to VATamt) are 1, shown, until set otherwise. */
    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void put(String key, String value) {
        // Each put opens its own editor for one key, so several setters in a row are separate
        // writes.
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * BASE_URL, IP address, port, company name and the database-update values read back as empty
     * text when nothing was saved.
     */
    public String getBASE_URL() {
        return getString("BASE_URL", "");
    }

    public void setBASE_URL(String value) {
        put("BASE_URL", value);
    }

    public String getDBUpdateVersion() {
        return getString("DBUpdateVersion", "");
    }

    public void setDBUpdateVersion(String value) {
        put("DBUpdateVersion", value);
    }

    public String getDBUpdateProgress() {
        return getString("DBUpdateProgress", "");
    }

    public void setDBUpdateProgress(String value) {
        put("DBUpdateProgress", value);
    }

    public String getDBUpdateStartedOn() {
        return getString("DBUpdateStartedOn", "");
    }

    public void setDBUpdateStartedOn(String value) {
        put("DBUpdateStartedOn", value);
    }

    public String getGUID_IMEI() {
        return getString("GUID_IMEI", "");
    }

    public void setGUID_IMEI(String value) {
        put("GUID_IMEI", value);
    }

    public String getIPAddress() {
        return getString("IPAddress", "");
    }

    public void setIPAddress(String value) {
        put("IPAddress", value);
    }

    public String getPort() {
        return getString("Port", "");
    }

    public void setPort(String value) {
        put("Port", value);
    }

    /**
     * WifiConnection is kept as text with a default of "false", while IsWifi is a separate int
     * flag defaulting to 0.
     */
    public String getWifiConnection() {
        return getString("WifiConnection", "false");
    }

    public void setWifiConnection(String value) {
        put("WifiConnection", value);
    }

    public String getCompanyName() {
        return getString("CompanyName", "");
    }

    public void setCompanyName(String value) {
        put("CompanyName", value);
    }

    public int getProduct_type() {
        // Product_type defaults to 1.
        return getInt("Product_type", 1);
    }

    public void setProduct_type(int value) {
        put("Product_type", value);
    }

    public int getIsWifi() {
        return getInt("IsWifi", 0);
    }

    public void setIsWifi(int value) {
        put("IsWifi", value);
    }

    public int getMachineType() {
        return getInt("MachineType", 0);
    }

    public void setMachineType(int value) {
        put("MachineType", value);
    }

    public int getBasePrice() {
        return getInt("BasePrice", 1);
    }

    public void setBasePrice(int value) {
        put("BasePrice", value);
    }

    public int getColourantPrice() {
        return getInt("ColourantPrice", 1);
    }

    public void setColourantPrice(int value) {
        put("ColourantPrice", value);
    }

    public int getShadePrice() {
        return getInt("ShadePrice", 1);
    }

    public void setShadePrice(int value) {
        put("ShadePrice", value);
    }

    public int getTotal() {
        return getInt("Total", 1);
    }

    public void setTotal(int value) {
        put("Total", value);
    }

    public int getDiscount() {
        return getInt("Discount", 1);
    }

    public void setDiscount(int value) {
        put("Discount", value);
    }

    public int getSubtotalPrice() {
        return getInt("SubtotalPrice", 1);
    }

    public void setSubtotalPrice(int value) {
        put("SubtotalPrice", value);
    }

    public int getVat() {
        return getInt("Vat", 1);
    }

    public void setVat(int value) {
        put("Vat", value);
    }

    public int getVATamt() {
        return getInt("VATamt", 1);
    }

    public void setVATamt(int value) {
        put("VATamt", value);
    }

    /** Seconds between two background history uploads. */
    public int getMinimumLoggingInterval() {
        // Defaults to 300 seconds, five minutes, when never saved.
        return getInt("MinimumLoggingInterval", 300);
    }

    /** Start of the running background upload in seconds, 0 when none runs. */
    public void setSyncTime(int seconds) {
        put("SyncTime", seconds);
    }
}
