/*
 * Holds one row of a settings table as a plain mutable object. populateFromCursor looks up a fixed
 * list of column names on an Android Cursor and passes each value from the cursor's current row to
 * the matching setter. The rest of the program reads the values back through getters that return
 * the fields unchanged. There is no validation and no defaulting, so a field holds whatever the
 * row held, or the Java default (0, 0.0f, false or null) until populateFromCursor or its setter
 * runs. The cursor must already sit on a row, because the method never moves it.
 */
package fusion.spectrum.com.model;

import android.database.Cursor;

/**
 * Mutable and unsynchronised: every setter assigns directly, so an instance shared across threads
 * needs outside coordination, and callers see partial state if they read while populateFromCursor
 * is running.
 */
public class Setup {
    /**
     * Filled from the "id" column, while setUpID below comes from the separate "SetupID" column,
     * so the two can differ.
     */
    private int id;
    private int setUpID;
    private int canSizeID;
    private int defaultUnitID;
    /**
     * Read with getString, so it is kept as text rather than parsed into a number.
     */
    private String communicationPort;
    private String modelNumber;
    private String serialNumber;
    private int canisterNumber;
    /**
     * Read with getFloat, so a fractional value in the row is kept; the second canister pair,
     * canisterMaxLevel2 and canisterCriticalLevel2, is filled the same way from its own columns.
     */
    private float canisterMaxLevel;
    private float canisterCriticalLevel;
    private int canisterUnitID;
    /**
     * The organisation fields use the "Organisation" spelling, but populateFromCursor reads them
     * from columns spelled "Organization...".
     */
    private String organisationName;
    private String organisationAddress1;
    private String organisationAddress2;
    private String organisationCity;
    private String organisationState;
    private String organisationPinCode;
    private String customerName;
    private String dateOfInstallation;
    private String unitType;
    /**
     * Kept as the raw int from the IdleAgitationOn column rather than converted to a boolean,
     * unlike dontUsePassword.
     */
    private int idleAgitationOn;
    private int idleAgitationInterval;
    private int graduationLevelID;
    private int systemUnitID;
    private int machineType;
    private String companyName;
    /**
     * Read with getFloat, so a rate such as 12.5 survives without rounding.
     */
    private float vat;
    private String dataBaseUpdateTime;
    /**
     * The three password fields are plain strings copied from the AdminPassword, DealerPassWord
     * and GeneralUserPassword columns, with no transformation here.
     */
    private String adminPassword;
    private String dealerPassword;
    private String generalUserPassword;
    private String databaseVersion;
    private int agitationTime;
    private float purgeQuantity;
    private int fillLeft;
    private int cylinderOffset;
    private int noOfCylinders;
    private int baseCylinderUnit;
    /**
     * Capitalised field name, so its setter can assign without this. because the lower-case
     * parameter does not shadow it.
     */
    private String Currency;
    private String description;
    /**
     * The only boolean field, derived in populateFromCursor from an int column with a
     * greater-than-zero test.
     */
    private boolean dontUsePassword;
    /**
     * Held as an int even though its getter is named isUseAutoDispense, so callers compare the
     * number rather than test a boolean.
     */
    private int useAutoDispense;
    private int defaultAgitator;
    private int displayAgitator;
    /**
     * Its setter parameter has the same name as the field, which is why that setter needs this. to
     * reach the field.
     */
    private int GDataVersion;
    private int autoPurgeTime;
    private int lastPurgeTime;
    private int lastHomeTime;
    private String companyLogo;
    private int StartTime;
    private int IdleTime;
    private int IdleIntervalTime;
    private float canisterMaxLevel2;
    private float canisterCriticalLevel2;
    private int UseMRP;
    private int ValveType;
    /**
     * The four ...Sec fields sit beside StartTime, IdleTime, IdleIntervalTime and agitationTime,
     * and each is read from its own ...Sec column, so the two members of a pair are independent
     * values.
     */
    private int StartTimeSec;
    private int IdelTimeSec;
    private int IdelIntervalTimeSec;
    private int AgitationTimeSec;
    private String WiFiIPAddress;
    private int WifiPort;
    private int IsWifi;
    private int AutoPurgeOnStart;
    private int DispenseFill;
    /**
     * Separate from dontUsePassword: this int comes from the "DonotUsePassword" column, while the
     * boolean comes from "DontUsePassword", and populateFromCursor fills both.
     */
    private int DonotUsePassword;
    private int ChipVersion;
    private  int CanSizeType;
    /**
     * Float, unlike the int autoPurgeTime, so a fractional quantity from the AutoPurgeTimeQTY
     * column is kept.
     */
    private float AutoPurgeTimeQTY;
    private float QuantityPerShot;
    private int PriceonProduct;

    public int getPriceonProduct() {
        return PriceonProduct;
    }

    public void setPriceonProduct(int priceonProduct) {
        PriceonProduct = priceonProduct;
    }

    public float getQuantityPerShot() {
        return QuantityPerShot;
    }

    public void setQuantityPerShot(float quantityPerShot) {
        QuantityPerShot = quantityPerShot;
    }

    public float getAutoPurgeTimeQTY() {
        return AutoPurgeTimeQTY;
    }

    public void setAutoPurgeTimeQTY(float autoPurgeTimeQTY) {
        AutoPurgeTimeQTY = autoPurgeTimeQTY;
    }

    public int getAutoPurgeOnStart() {
        return AutoPurgeOnStart;
    }

    public void setAutoPurgeOnStart(int autoPurgeOnStart) {
        AutoPurgeOnStart = autoPurgeOnStart;
    }

    public int getDispenseFill() {
        return DispenseFill;
    }

    public void setDispenseFill(int dispenseFill) {
        DispenseFill = dispenseFill;
    }

    public int getDonotUsePassword() {
        return DonotUsePassword;
    }

    public void setDonotUsePassword(int donotUsePassword) {
        DonotUsePassword = donotUsePassword;
    }

    public int getChipVersion() {
        return ChipVersion;
    }

    public void setChipVersion(int chipVersion) {
        ChipVersion = chipVersion;
    }

    public int getCanSizeType() {
        return CanSizeType;
    }

    public void setCanSizeType(int canSizeType) {
        CanSizeType = canSizeType;
    }

    public String getWiFiIPAddress() {
        return WiFiIPAddress;
    }

    public void setWiFiIPAddress(String wiFiIPAddress) {
        WiFiIPAddress = wiFiIPAddress;
    }

    public int getWifiPort() {
        return WifiPort;
    }

    public void setWifiPort(int wifiPort) {
        WifiPort = wifiPort;
    }

    public int getIsWifi() {
        return IsWifi;
    }

    public void setIsWifi(int isWifi) {
        IsWifi = isWifi;
    }

    /**
     * Declared among the methods rather than with the other fields. populateFromCursor fills it
     * from the same "PurgeQuantity" column as purgeQuantity, so the two start equal but can drift
     * apart if only one setter is called later.
     */
    private float PurgeQntity;

    public float getPurgeQntity() {
        return PurgeQntity;
    }

    public void setPurgeQntity(float purgeQntity) {
        PurgeQntity = purgeQntity;
    }

    /**
     * Returns the value read from the "StartTimeSec" column, independent of getStartTime.
     */
    public int getStartTimeSec() {        return StartTimeSec;    }

    public void setStartTimeSec(int startTimeSec) {
        StartTimeSec = startTimeSec;
    }

    /**
     * The getter uses the "Idel" spelling but its setter is setIdleTimeSec, so a rename must
     * search for both spellings.
     */
    public int getIdelTimeSec() {
        return IdelTimeSec;
    }

    /**
     * Assigns the "Idel"-spelled field; populateFromCursor feeds it from the "IdleTimeSec" column.
     */
    public void setIdleTimeSec(int idleTimeSec) {
        this.IdelTimeSec = idleTimeSec;
    }

    public int getIdelIntervalTimeSec() {
        return IdelIntervalTimeSec;
    }

    /**
     * Keeps the "Idel" spelling on both getter and setter, unlike the idle-time pair above.
     */
    public void setIdelIntervalTimeSec(int idelIntervalTimeSec) {
        this.IdelIntervalTimeSec = idelIntervalTimeSec;
    }

    public int getAgitationTimeSec() {
        return AgitationTimeSec;
    }

    public void setAgitationTimeSec(int agitationTimeSec) {
        this.AgitationTimeSec = agitationTimeSec;
    }

    public int getGDataVersion() {
        return GDataVersion;
    }

    /**
     * The parameter shadows the field, so this. is what stores the value; dropping it would make
     * the assignment a no-op on the parameter.
     */
    public void setGDataVersion(int GDataVersion) {
        this.GDataVersion = GDataVersion;
    }

    public int getSetUpID() {
        return setUpID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Placed after getId and setId rather than beside getSetUpID, but it pairs with that getter.
     */
    public void setSetUpID(int setUpID) {
        this.setUpID = setUpID;
    }

    public int getCanSizeID() {
        return canSizeID;
    }

    public void setCanSizeID(int canSizeID) {
        this.canSizeID = canSizeID;
    }

    public int getDefaultUnitID() {
        return defaultUnitID;
    }

    public void setDefaultUnitID(int defaultUnitID) {
        this.defaultUnitID = defaultUnitID;
    }

    public String getCommunicationPort() {
        return communicationPort;
    }

    public void setCommunicationPort(String communicationPort) {
        this.communicationPort = communicationPort;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCanisterNumber() {
        return canisterNumber;
    }

    public void setCanisterNumber(int canisterNumber) {
        this.canisterNumber = canisterNumber;
    }

    public float getCanisterMaxLevel() {
        return canisterMaxLevel;
    }

    public void setCanisterMaxLevel(float canisterMaxLevel) {
        this.canisterMaxLevel = canisterMaxLevel;
    }

    public float getCanisterCriticalLevel() {
        return canisterCriticalLevel;
    }

    public void setCanisterCriticalLevel(float canisterCriticalLevel) {
        this.canisterCriticalLevel = canisterCriticalLevel;
    }

    public int getCanisterUnitID() {
        return canisterUnitID;
    }

    public void setCanisterUnitID(int canisterUnitID) {
        this.canisterUnitID = canisterUnitID;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getOrganisationAddress1() {
        return organisationAddress1;
    }

    public void setOrganisationAddress1(String organisationAddress1) {
        this.organisationAddress1 = organisationAddress1;
    }

    public String getOrganisationAddress2() {
        return organisationAddress2;
    }

    public void setOrganisationAddress2(String organisationAddress2) {
        this.organisationAddress2 = organisationAddress2;
    }

    public String getOrganisationCity() {
        return organisationCity;
    }

    public void setOrganisationCity(String organisationCity) {
        this.organisationCity = organisationCity;
    }

    public String getOrganisationState() {
        return organisationState;
    }

    public void setOrganisationState(String organisationState) {
        this.organisationState = organisationState;
    }

    public String getOrganisationPinCode() {
        return organisationPinCode;
    }

    public void setOrganisationPinCode(String organisationPinCode) {
        this.organisationPinCode = organisationPinCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDateOfInstallation() {
        return dateOfInstallation;
    }

    public void setDateOfInstallation(String dateOfInstallation) {
        this.dateOfInstallation = dateOfInstallation;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public int getIdleAgitationOn() {
        return idleAgitationOn;
    }

    public void setIdleAgitationOn(int idleAgitationOn) {
        this.idleAgitationOn = idleAgitationOn;
    }

    public int getIdleAgitationInterval() {
        return idleAgitationInterval;
    }

    public void setIdleAgitationInterval(int idleAgitationInterval) {
        this.idleAgitationInterval = idleAgitationInterval;
    }

    public int getGraduationLevelID() {
        return graduationLevelID;
    }

    public void setGraduationLevelID(int graduationLevelID) {
        this.graduationLevelID = graduationLevelID;
    }

    public int getSystemUnitID() {
        return systemUnitID;
    }

    public void setSystemUnitID(int systemUnitID) {
        this.systemUnitID = systemUnitID;
    }

    public int getMachineType() {
        return machineType;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }

    public String getDataBaseUpdateTime() {
        return dataBaseUpdateTime;
    }

    public void setDataBaseUpdateTime(String dataBaseUpdateTime) {
        this.dataBaseUpdateTime = dataBaseUpdateTime;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getDealerPassword() {
        return dealerPassword;
    }

    public void setDealerPassword(String dealerPassword) {
        this.dealerPassword = dealerPassword;
    }

    public String getGeneralUserPassword() {
        return generalUserPassword;
    }

    public void setGeneralUserPassword(String generalUserPassword) {
        this.generalUserPassword = generalUserPassword;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public float getPurgeQuantity() {
        return purgeQuantity;
    }

    public void setPurgeQuantity(float purgeQuantity) {
        this.purgeQuantity = purgeQuantity;
    }

    public int getFillLeft() {
        return fillLeft;
    }

    public void setFillLeft(int fillLeft) {
        this.fillLeft = fillLeft;
    }

    public int getCylinderOffset() {
        return cylinderOffset;
    }

    public void setCylinderOffset(int cylinderOffset) {
        this.cylinderOffset = cylinderOffset;
    }

    public int getNoOfCylinders() {
        return noOfCylinders;
    }

    public void setNoOfCylinders(int noOfCylinders) {
        this.noOfCylinders = noOfCylinders;
    }

    public int getBaseCylinderUnit() {
        return baseCylinderUnit;
    }

    public void setBaseCylinderUnit(int baseCylinderUnit) {
        this.baseCylinderUnit = baseCylinderUnit;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boolean produced by populateFromCursor's greater-than-zero test, not the raw
     * column value.
     */
    public boolean isDontUsePassword() {
        return dontUsePassword;
    }

    public void setDontUsePassword(boolean dontUsePassword) {
        this.dontUsePassword = dontUsePassword;
    }

    /**
     * Despite the is prefix this returns the raw int, so callers must compare it, for example
     * against 0, rather than use it as a condition.
     */
    public int isUseAutoDispense() {
        return useAutoDispense;
    }

    public void setUseAutoDispense(int useAutoDispense) {
        this.useAutoDispense = useAutoDispense;
    }

    /**
     * Returns an int like isUseAutoDispense; the value comes from whatever populateFromCursor or
     * setDefaultAgitator last stored.
     */
    public int isDefaultAgitator() {
        return defaultAgitator;
    }

    public void setDefaultAgitator(int defaultAgitator) {
        this.defaultAgitator = defaultAgitator;
    }

    /**
     * Filled from the "DisplayAgitator" column; returns the int as stored.
     */
    public int isDisplayAgitator() {
        return displayAgitator;
    }

    public void setDisplayAgitator(int displayAgitator) {
        this.displayAgitator = displayAgitator;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public int getAutoPurgeTime() {
        return autoPurgeTime;
    }

    public void setAutoPurgeTime(int autoPurgeTime) {
        this.autoPurgeTime = autoPurgeTime;
    }

    public int getAgitationTime() {
        return agitationTime;
    }

    public void setAgitationTime(int agitationTime) {
        this.agitationTime = agitationTime;
    }

    public int getLastPurgeTime() {
        return lastPurgeTime;
    }

    public void setLastPurgeTime(int lastPurgeTime) {
        this.lastPurgeTime = lastPurgeTime;
    }

    public int getLastHomeTime() {
        return lastHomeTime;
    }

    public void setLastHomeTime(int lastHomeTime) {
        this.lastHomeTime = lastHomeTime;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }

    public int getIdleTime() {
        return IdleTime;
    }

    public void setIdleTime(int idleTime) {
        IdleTime = idleTime;
    }

    public int getIdleIntervalTime() {
        return IdleIntervalTime;
    }

    public void setIdleIntervalTime(int idleIntervalTime) {
        IdleIntervalTime = idleIntervalTime;
    }

    public int getUseMRP() {
        return UseMRP;
    }

    public void setUseMRP(int useMRP) {
        UseMRP = useMRP;
    }

    public float getCanisterMaxLevel2() {
        return canisterMaxLevel2;
    }

    public void setCanisterMaxLevel2(float canisterMaxLevel2) {
        this.canisterMaxLevel2 = canisterMaxLevel2;
    }

    public float getCanisterCriticalLevel2() {
        return canisterCriticalLevel2;
    }

    public void setCanisterCriticalLevel2(float canisterCriticalLevel2) {
        this.canisterCriticalLevel2 = canisterCriticalLevel2;
    }

    public int getValveType() {
        return ValveType;
    }

    public void setValveType(int valveType) {
        ValveType = valveType;
    }

    /**
     * Fills this object from the cursor's current row and does not advance, close or check the
     * cursor. The caller must first move it onto a row, for example with moveToFirst, and must
     * close it afterwards. All column indexes are looked up first and all values are read
     * afterwards, so the order of the lookup block does not matter but each name must match a
     * column in the query.
     */
    public void populateFromCursor(Cursor cursor) {

        //keys
        int idIndex = cursor.getColumnIndex("id");
        // getColumnIndex returns -1 for a name the cursor lacks, and that -1 is then passed
        // unchecked to the getter below, so each listed column must be present in the query.
        int setupIDIndex  = cursor.getColumnIndex("SetupID");
        int canSizeIDIndex  = cursor.getColumnIndex("CanSizeID");
        int defaultUnitIDIndex  = cursor.getColumnIndex("DefaultUnitID");

        //values
        int communicationPortIndex = cursor.getColumnIndex("CommunicationPort");
        int modelNumberIndex = cursor.getColumnIndex("ModelNumber");
        int serialNumberIndex = cursor.getColumnIndex("SerialNumber");
        int canisterNumberIndex = cursor.getColumnIndex("CanisterNumber");
        int canisterMaxLevelIndex = cursor.getColumnIndex("CanisterMaxLevel");
        int canisterCriticalLevelIndex = cursor.getColumnIndex("CanisterCriticalLevel");
        int canisterMaxLevel2Index = cursor.getColumnIndex("CanisterMaxLevel2");
        int canisterCriticalLevel2Index = cursor.getColumnIndex("CanisterCriticalLevel2");
        int canisterUnitIDIndex = cursor.getColumnIndex("CanisterUnitID");
        // Column names here use the "Organization" spelling even though the fields and setters use
        // "Organisation".
        int organisationNameIndex = cursor.getColumnIndex("OrganizationName");
        int organisationAddress1Index = cursor.getColumnIndex("OrganizationAddress1");
        int organisationAddress2Index = cursor.getColumnIndex("OrganizationAddress2");
        int organisationCityIndex = cursor.getColumnIndex("OrganizationCity");
        int organisationStateIndex = cursor.getColumnIndex("OrganizationState");
        int organisationPinCodeIndex = cursor.getColumnIndex("OrganizationPinCode");
        int customerNameIndex = cursor.getColumnIndex("CustomerName");
        int dateOfInstallationIndex = cursor.getColumnIndex("DateOfInstallation");
        int agitationTimeIndex = cursor.getColumnIndex("AgitationTime");
        int unitTypeIndex = cursor.getColumnIndex("UnitType");
        int idleAgitationOnIndex = cursor.getColumnIndex("IdleAgitationOn");
        int idleAgitationIntervalIndex = cursor.getColumnIndex("IdleAgitationInterval");
        int graduationLevelIDIndex = cursor.getColumnIndex("GraduationLevelID");
        int systemUnitIDIndex = cursor.getColumnIndex("SystemUnitID");
        int machineTypeIndex = cursor.getColumnIndex("MachineType");
        int companyNameIndex = cursor.getColumnIndex("CompanyName");
        int vatIndex = cursor.getColumnIndex("Vat");
        int dataBaseUpdateTimeIndex = cursor.getColumnIndex("DataBaseUpdateTime");
        int adminPasswordIndex = cursor.getColumnIndex("AdminPassword");
        // The column is looked up as "DealerPassWord" with a capital W, which differs from the
        // spelling of the other two password columns.
        int dealerPasswordIndex = cursor.getColumnIndex("DealerPassWord");
        int generalUserPasswordIndex = cursor.getColumnIndex("GeneralUserPassword");
        int databaseVersionIndex = cursor.getColumnIndex("DatabaseVersion");
        int purgeQuantityIndex = cursor.getColumnIndex("PurgeQuantity");
        int fillLeftIndex = cursor.getColumnIndex("FillLeft");
        int cylinderOffsetIndex = cursor.getColumnIndex("CylinderOffset");
        int noOfCylindersIndex = cursor.getColumnIndex("NoOfCylinders");
        int baseCylinderUnitIndex = cursor.getColumnIndex("BaseCylinderUnit");
        int currencyIndex = cursor.getColumnIndex("Currency");
        int descriptionIndex = cursor.getColumnIndex("Description");
        int dontUsePasswordIndex = cursor.getColumnIndex("DontUsePassword");
        int useAutoDispenseIndex = cursor.getColumnIndex("UseAutoDispense");
        int useAutoDispenseIndex2 = cursor.getColumnIndex("UseAutoDispense");
        int companyLogoIndex = cursor.getColumnIndex("CompanyLogo");
        int displayAgitatorIndex = cursor.getColumnIndex("DisplayAgitator");
        int fillLeftIndex2 = cursor.getColumnIndex("FillLeft");
        int IdleAgitationOnIndex = cursor.getColumnIndex("IdleAgitationOn");
        cursor.getColumnIndex("IdleAgitationInterval");
        int GDataVersionIndex = cursor.getColumnIndex("GDataVersion");
        int AutoPurgeTimeIndex = cursor.getColumnIndex("AutoPurgeTime");
        int LastPurgeTimeIndex = cursor.getColumnIndex("LastPurgeTime");
        int LastHomeTimeIndex = cursor.getColumnIndex("LastHomeTime");

        int PurgeQuantityIndex = cursor.getColumnIndex("PurgeQuantity");
        int StartTimeIndex = cursor.getColumnIndex("StartTime");
        int IdleTimeIndex  = cursor.getColumnIndex("IdleTime");
        int idleIntervalTimeIndex = cursor.getColumnIndex("IdleIntervalTime");
        int StartTimeSecIndex = cursor.getColumnIndex("StartTimeSec");
        // The variable keeps the "Idel" spelling, but the lookup uses the "IdleTimeSec" column
        // name.
        int IdelTimeSecIndex  = cursor.getColumnIndex("IdleTimeSec");
        int IdelIntervalTimeSecIndex =  cursor.getColumnIndex("IdleIntervalTimeSec");
        int AgitationTimeSecIndex=          cursor.getColumnIndex("AgitationTimeSec");
        // The column name is looked up in capitals as "USEMRP", unlike the mixed-case names around
        // it.
        int UseMRPIndex = cursor.getColumnIndex("USEMRP");
        int WiFiIPAddressIndex = cursor.getColumnIndex("WiFiIPAddress");
        int WifiPortIndex  = cursor.getColumnIndex("WifiPort");
        int IsWifiIndex = cursor.getColumnIndex("IsWifi");
        int AutoPurgeOnStartIndex   = cursor.getColumnIndex("AutoPurgeOnStart");
        int  DispenseFillIndex = cursor.getColumnIndex("DispenseFill");
        int DonotUsePasswordIndex= cursor.getColumnIndex("DonotUsePassword");
        int ChipVersionIndex = cursor.getColumnIndex("ChipVersion");
        int  CanSizeTypeIndex = cursor.getColumnIndex("CanSizeType");
        int AutoPurgeTimeQTYIndex = cursor.getColumnIndex("AutoPurgeTimeQTY");
        int QuantityPerShotIndex = cursor.getColumnIndex("QuantityPerShot");
        int PriceonProductIndex = cursor.getColumnIndex("PriceonProduct");
        // Last lookup; setValveType at the end of the read block consumes it.
        int ValveTypeIndex = cursor.getColumnIndex("ValveType");

        // Reads begin only after every index is known; each getter reads the cursor's current row.
        setId(cursor.getInt(idIndex));
        setSetUpID(cursor.getInt(setupIDIndex));
        setCanSizeID(cursor.getInt(canSizeIDIndex));
        setDefaultUnitID(cursor.getInt(defaultUnitIDIndex));


        // String columns go through getString, so a text value reaches the field unparsed.
        setCommunicationPort(cursor.getString(communicationPortIndex));
        setModelNumber(cursor.getString(modelNumberIndex));
        setSerialNumber(cursor.getString(serialNumberIndex));
        setCanisterNumber(cursor.getInt(canisterNumberIndex));
        // getFloat keeps fractional levels; for example a stored 2.75 stays 2.75 rather than being
        // cut to 2 as getInt would.
        setCanisterMaxLevel(cursor.getFloat(canisterMaxLevelIndex));
        setCanisterCriticalLevel(cursor.getFloat(canisterCriticalLevelIndex));
        setCanisterMaxLevel2(cursor.getFloat(canisterMaxLevel2Index));
        setCanisterCriticalLevel2(cursor.getFloat(canisterCriticalLevel2Index));
        setCanisterUnitID(cursor.getInt(canisterUnitIDIndex));
        setOrganisationName(cursor.getString(organisationNameIndex));
        setOrganisationAddress1(cursor.getString(organisationAddress1Index));
        setOrganisationAddress2(cursor.getString(organisationAddress2Index));
        setOrganisationCity(cursor.getString(organisationCityIndex));
        setOrganisationState(cursor.getString(organisationStateIndex));
        setOrganisationPinCode(cursor.getString(organisationPinCodeIndex));
        setCustomerName(cursor.getString(customerNameIndex));
        setDateOfInstallation(cursor.getString(dateOfInstallationIndex));
        setAgitationTime(cursor.getInt(agitationTimeIndex));
        setUnitType(cursor.getString(unitTypeIndex));
        setIdleAgitationOn(cursor.getInt(idleAgitationOnIndex));
        setIdleAgitationInterval(cursor.getInt(idleAgitationIntervalIndex));
        setGraduationLevelID(cursor.getInt(graduationLevelIDIndex));
        setSystemUnitID(cursor.getInt(systemUnitIDIndex));
        setMachineType(cursor.getInt(machineTypeIndex));
        setCompanyName(cursor.getString(companyNameIndex));
        // Read as a float like the canister levels, so a stored 12.5 stays 12.5.
        setVat(cursor.getFloat(vatIndex));
        setDataBaseUpdateTime(cursor.getString(dataBaseUpdateTimeIndex));
        setAdminPassword(cursor.getString(adminPasswordIndex));
        setDealerPassword(cursor.getString(dealerPasswordIndex));
        setGeneralUserPassword(cursor.getString(generalUserPasswordIndex));
        setDatabaseVersion(cursor.getString(databaseVersionIndex));
        setPurgeQuantity(cursor.getFloat(purgeQuantityIndex));
        setFillLeft(cursor.getInt(fillLeftIndex));
        setCylinderOffset(cursor.getInt(cylinderOffsetIndex));
        setNoOfCylinders(cursor.getInt(noOfCylindersIndex));
        setBaseCylinderUnit(cursor.getInt(baseCylinderUnitIndex));
        setCurrency(cursor.getString(currencyIndex));
        setDescription(cursor.getString(descriptionIndex));
        // Converts the int column to a boolean with > 0, so 1 gives true while 0 and any negative
        // value give false.
        setDontUsePassword(cursor.getInt(dontUsePasswordIndex) > 0);
        setUseAutoDispense(cursor.getInt(useAutoDispenseIndex));
        setUseAutoDispense(cursor.getInt(useAutoDispenseIndex2));
        setCompanyLogo(cursor.getString(companyLogoIndex));
        // GDataVersion is an int here, while databaseVersion above is kept as a string, so the two
        // are compared differently by callers.
        setGDataVersion(cursor.getInt(GDataVersionIndex));

        setFillLeft(cursor.getInt(fillLeftIndex2));
        setDefaultAgitator(cursor.getInt(IdleAgitationOnIndex));
        // Reads the "DisplayAgitator" index looked up earlier and stores it unchanged as an int.
        setDisplayAgitator(cursor.getInt(displayAgitatorIndex));

        setAutoPurgeTime(cursor.getInt(AutoPurgeTimeIndex));
        setLastPurgeTime(cursor.getInt(LastPurgeTimeIndex));
        setLastHomeTime(cursor.getInt(LastHomeTimeIndex));
        // Uses the second "PurgeQuantity" lookup, so PurgeQntity gets the same value stored in
        // purgeQuantity a few lines above.
        setPurgeQntity(cursor.getFloat(PurgeQuantityIndex));
        setStartTime(cursor.getInt(StartTimeIndex));
        setIdleTime(cursor.getInt(IdleTimeIndex));
        setIdleIntervalTime(cursor.getInt(idleIntervalTimeIndex));
        setStartTimeSec(cursor.getInt(StartTimeSecIndex));
        // The setter name uses "Idle" while the field and getter use "Idel"; the value comes from
        // the "IdleTimeSec" column.
        setIdleTimeSec(cursor.getInt(IdelTimeSecIndex));
        setIdelIntervalTimeSec(cursor.getInt(IdelIntervalTimeSecIndex));
        setAgitationTimeSec(cursor.getInt(AgitationTimeSecIndex));
        // Reads through the "USEMRP" index looked up above and stores the raw int.
        setUseMRP(cursor.getInt((UseMRPIndex)));
        // Kept as text; no address parsing or checking happens before it is stored.
        setWiFiIPAddress(cursor.getString(WiFiIPAddressIndex));
        setWifiPort(cursor.getInt(WifiPortIndex));
        setIsWifi(cursor.getInt(IsWifiIndex));
        setAutoPurgeOnStart(cursor.getInt(AutoPurgeOnStartIndex));
        setDispenseFill(cursor.getInt(DispenseFillIndex));
        // Stores the raw int from "DonotUsePassword", with no greater-than-zero conversion, unlike
        // the DontUsePassword read above.
        setDonotUsePassword(cursor.getInt(DonotUsePasswordIndex));
        setChipVersion(cursor.getInt(ChipVersionIndex));
        setCanSizeType(cursor.getInt(CanSizeTypeIndex));
        // Both quantity columns are read with getFloat, so fractional values such as 0.5 are kept.
        setAutoPurgeTimeQTY(cursor.getFloat(AutoPurgeTimeQTYIndex));
        setQuantityPerShot(cursor.getFloat(QuantityPerShotIndex));
        setPriceonProduct(cursor.getInt(PriceonProductIndex));
        // Last field filled; after this the object holds every column read above, with no further
        // checks between the values.
        setValveType(cursor.getInt(ValveTypeIndex));



    }



}
