-- Schema and seed rows of the database asset assets/spectrum.sqlite (made by src/build/resources.sh).
-- Only the rows that the code reads and never inserts ship here; the rest comes from licence
-- activation, the server download or the user.
PRAGMA user_version = 2;

CREATE TABLE sp_setup (id INTEGER PRIMARY KEY, SetupID INTEGER, CompanyName TEXT, ModelNumber TEXT, SerialNumber TEXT, DateOfInstallation TEXT,
  CanisterNumber INTEGER, CanisterMaxLevel REAL, CanisterCriticalLevel REAL, CanisterMaxLevel2 REAL, CanisterCriticalLevel2 REAL,
  CanisterUnitID INTEGER, DatabaseVersion TEXT, NoOfCylinders INTEGER, UnitType TEXT,
  OrganizationName TEXT, OrganizationAddress1 TEXT, OrganizationAddress2 TEXT, OrganizationCity TEXT, OrganizationState TEXT,
  OrganizationPinCode TEXT, CustomerName TEXT, FillLeft INTEGER, CylinderOffset INTEGER, CanSizeID INTEGER, DefaultUnitID INTEGER,
  BaseCylinderUnit INTEGER, CommunicationPort TEXT, DataBaseUpdateTime TEXT, Currency TEXT, Description TEXT, Vat REAL,
  UseAutoDispense INTEGER, DisplayAgitator INTEGER, IdleAgitationOn INTEGER, IdleAgitationInterval INTEGER, GDataVersion INTEGER,
  AutoPurgeTime INTEGER, LastPurgeTime INTEGER, LastHomeTime INTEGER, AgitationTime INTEGER, AgitationTimeSec INTEGER,
  StartTime INTEGER, StartTimeSec INTEGER, IdleTime INTEGER, IdleTimeSec INTEGER, IdleIntervalTime INTEGER, IdleIntervalTimeSec INTEGER,
  PurgeQuantity REAL, USEMRP INTEGER, WiFiIPAddress TEXT, WifiPort INTEGER, IsWifi INTEGER, AutoPurgeOnStart INTEGER,
  DispenseFill INTEGER, DontUsePassword INTEGER, DonotUsePassword INTEGER, ChipVersion INTEGER, CanSizeType INTEGER,
  AutoPurgeTimeQTY REAL, SystemUnitID INTEGER, GraduationLevelID INTEGER, QuantityPerShot REAL, MachineType INTEGER,
  PriceonProduct INTEGER, AdminPassword TEXT, DealerPassWord TEXT, GeneralUserPassword TEXT, PricePassword TEXT,
  DealerPricePassword TEXT, CompanyLogo TEXT, ValveType INTEGER);
CREATE TABLE sp_unit (ID INTEGER PRIMARY KEY, UnitID INTEGER, Unit TEXT, UnitDescription TEXT, UnitType INTEGER);
CREATE TABLE sp_graduationlevels (ID INTEGER PRIMARY KEY, GraduationLevelID INTEGER, GraduationLevel TEXT, ForUnitID INTEGER);
CREATE TABLE sp_cylinder (ID INTEGER PRIMARY KEY, CylinderID INTEGER, UnitID INTEGER, MaxLevel INTEGER, MinLevel INTEGER, CurrentLevel REAL);
CREATE TABLE sp_currency (CurrencyID INTEGER PRIMARY KEY, Currency TEXT, Description TEXT);
CREATE TABLE sp_versioninfo (VersionID INTEGER PRIMARY KEY, VersionNumber TEXT, Description TEXT, DealerCode TEXT, UpdatedOn INTEGER);
CREATE TABLE sp_updatetracking (id INTEGER PRIMARY KEY, dbversion TEXT, status INTEGER, errormessage TEXT, startedon TEXT, completedon TEXT);
CREATE TABLE sp_batchfill (BatchFillID INTEGER, ColourantCode TEXT, BatchNo TEXT, FillDate TEXT, FillQuantity REAL, UsageQuantity REAL);

CREATE TABLE sp_user (UserID INTEGER PRIMARY KEY, Name TEXT, AndroidUserName TEXT, AndroidPassword TEXT, EmployeeCode TEXT,
  HOAgencyID INTEGER, RoleID INTEGER, InActive INTEGER DEFAULT 0, Reserved1 TEXT, Reserved2 TEXT, Reserved3 TEXT,
  LicenceNo TEXT, LicenceValid INTEGER, RecheckDays INTEGER, RecheckGracePeriod INTEGER, LicenceRenewdOn TEXT, LicenceValidUpTo TEXT);
CREATE TABLE sp_cansize (CanSizeID INTEGER, CanSize INTEGER, CanSizeDescription TEXT, CanSizeUnitID INTEGER, InActive INTEGER DEFAULT 0);
CREATE TABLE sp_product (ProductID INTEGER PRIMARY KEY, Product TEXT, ProductCode TEXT, ProductType INTEGER, InActive INTEGER DEFAULT 0);
CREATE TABLE sp_subproduct (SubProductID INTEGER PRIMARY KEY, SubProduct TEXT, SubProductCode TEXT, InActive INTEGER DEFAULT 0,
  UpdateGUID TEXT, ProductType INTEGER);
CREATE TABLE sp_base (BaseID INTEGER PRIMARY KEY, Base TEXT, BaseCode TEXT, SpecificGravity REAL,
  RMonitor INTEGER, GMonitor INTEGER, BMonitor INTEGER, RPrint INTEGER, GPrint INTEGER, BPrint INTEGER,
  InActive INTEGER DEFAULT 0, ProductType INTEGER);
CREATE TABLE sp_colourant (ColourantID INTEGER PRIMARY KEY, Colourant TEXT, ColourantCode TEXT,
  CylinderID INTEGER, RMonitor INTEGER, GMonitor INTEGER, BMonitor INTEGER,
  RPrint INTEGER, GPrint INTEGER, BPrint INTEGER, IsDummy INTEGER, CalibrationFactorSmall REAL,
  CalibrationFactorLarge REAL, SpecificGravity REAL, RefillFactor INTEGER, ProductType INTEGER, InActive INTEGER DEFAULT 0);
CREATE TABLE sp_price (_id INTEGER PRIMARY KEY, PriceItemID INTEGER, CurrencyID INTEGER, BaseID INTEGER, ColourantID INTEGER,
  CanSizeID INTEGER, ProductID INTEGER, PriceProductID INTEGER, Price REAL, MarkUp REAL, MRP INTEGER, InActive INTEGER DEFAULT 0);
CREATE TABLE sp_calibrationlookup (ID INTEGER PRIMARY KEY, CylinderID INTEGER, DispenseQuantity REAL, Factor REAL,
  ColourantCode TEXT, SFactor INTEGER);
CREATE TABLE sp_calibrationhistory (ID INTEGER PRIMARY KEY, CylinderID INTEGER, DispenseQuantity REAL, Factor REAL,
  ColourantCode TEXT, User TEXT, ModifiedOn TEXT, SFactor INTEGER);
CREATE TABLE sp_shade (ShadeID INTEGER PRIMARY KEY, ShadeCode TEXT, Shade TEXT, ProductID INTEGER, SubProductID INTEGER, BaseID INTEGER,
  Formulation TEXT, RED INTEGER, GREEN INTEGER, BLUE INTEGER,
  Colourant1Code TEXT, Colourant1Qty TEXT, Colourant2Code TEXT, Colourant2Qty TEXT, Colourant3Code TEXT, Colourant3Qty TEXT, Colourant4Code TEXT, Colourant4Qty TEXT, Colourant5Code TEXT, Colourant5Qty TEXT, Colourant6Code TEXT, Colourant6Qty TEXT, Colourant7Code TEXT, Colourant7Qty TEXT, Colourant8Code TEXT, Colourant8Qty TEXT, Colourant9Code TEXT, Colourant9Qty TEXT, Colourant10Code TEXT, Colourant10Qty TEXT, Colourant11Code TEXT, Colourant11Qty TEXT, Colourant12Code TEXT, Colourant12Qty TEXT, Colourant13Code TEXT, Colourant13Qty TEXT, Colourant14Code TEXT, Colourant14Qty TEXT, Colourant15Code TEXT, Colourant15Qty TEXT, Colourant16Code TEXT, Colourant16Qty TEXT,
  Remarks TEXT, ProductType INTEGER);
CREATE TABLE sp_customshade (CustomShadeID INTEGER, CustomShade TEXT, CustomShadeCode TEXT, Product TEXT, SubProduct TEXT,
  CustomerName TEXT, CustomerPhoneNo TEXT, Key1 TEXT, Key2 TEXT, InActive INTEGER DEFAULT 0, IsHide INTEGER DEFAULT 0,
  BaseID INTEGER, BaseQty REAL, UnitID INTEGER, Formulation TEXT, ProductType INTEGER,
  Colourant1Code TEXT, Colourant1Qty TEXT, Colourant2Code TEXT, Colourant2Qty TEXT, Colourant3Code TEXT, Colourant3Qty TEXT, Colourant4Code TEXT, Colourant4Qty TEXT, Colourant5Code TEXT, Colourant5Qty TEXT, Colourant6Code TEXT, Colourant6Qty TEXT, Colourant7Code TEXT, Colourant7Qty TEXT, Colourant8Code TEXT, Colourant8Qty TEXT, Colourant9Code TEXT, Colourant9Qty TEXT, Colourant10Code TEXT, Colourant10Qty TEXT, Colourant11Code TEXT, Colourant11Qty TEXT, Colourant12Code TEXT, Colourant12Qty TEXT, Colourant13Code TEXT, Colourant13Qty TEXT, Colourant14Code TEXT, Colourant14Qty TEXT, Colourant15Code TEXT, Colourant15Qty TEXT, Colourant16Code TEXT, Colourant16Qty TEXT);
CREATE TABLE sp_history (HistoryID INTEGER PRIMARY KEY, HistoryDate TEXT, ShadeID INTEGER, CustomShadeID INTEGER, CanSizeID INTEGER,
  CanUnitID INTEGER, CanNumber TEXT, Product TEXT, SubProduct TEXT, Shade TEXT, ShadeCode TEXT, CustomerName TEXT,
  CustomerPhoneNo TEXT, Key1 TEXT, Key2 TEXT, CanSize INTEGER, BaseID INTEGER, Formulation TEXT, UnitID INTEGER, ShadeEdit TEXT,
  Colourant1Code TEXT, Colourant1Qty TEXT, Colourant2Code TEXT, Colourant2Qty TEXT, Colourant3Code TEXT, Colourant3Qty TEXT, Colourant4Code TEXT, Colourant4Qty TEXT, Colourant5Code TEXT, Colourant5Qty TEXT, Colourant6Code TEXT, Colourant6Qty TEXT, Colourant7Code TEXT, Colourant7Qty TEXT, Colourant8Code TEXT, Colourant8Qty TEXT, Colourant9Code TEXT, Colourant9Qty TEXT, Colourant10Code TEXT, Colourant10Qty TEXT, Colourant11Code TEXT, Colourant11Qty TEXT, Colourant12Code TEXT, Colourant12Qty TEXT, Colourant13Code TEXT, Colourant13Qty TEXT, Colourant14Code TEXT, Colourant14Qty TEXT, Colourant15Code TEXT, Colourant15Qty TEXT, Colourant16Code TEXT, Colourant16Qty TEXT,
  CommunicationStatus INTEGER DEFAULT 0, CommunicationGUID TEXT, CommunicationCount INTEGER DEFAULT 0,
  ProductType INTEGER, InActive INTEGER DEFAULT 0);

INSERT INTO sp_setup (id, SetupID, CompanyName, ModelNumber, SerialNumber, DateOfInstallation, CanisterNumber,
  CanisterMaxLevel, CanisterCriticalLevel, CanisterMaxLevel2, CanisterCriticalLevel2, CanisterUnitID, DatabaseVersion,
  NoOfCylinders, UnitType, OrganizationName, OrganizationAddress1, OrganizationAddress2, OrganizationCity, OrganizationState,
  OrganizationPinCode, CustomerName, FillLeft, CylinderOffset, CanSizeID, DefaultUnitID, BaseCylinderUnit, CommunicationPort,
  DataBaseUpdateTime, Currency, Description, Vat, UseAutoDispense, DisplayAgitator, IdleAgitationOn, IdleAgitationInterval,
  GDataVersion, AutoPurgeTime, LastPurgeTime, LastHomeTime, AgitationTime, AgitationTimeSec, StartTime, StartTimeSec, IdleTime,
  IdleTimeSec, IdleIntervalTime, IdleIntervalTimeSec, PurgeQuantity, USEMRP, WiFiIPAddress, WifiPort, IsWifi, AutoPurgeOnStart,
  DispenseFill, DontUsePassword, DonotUsePassword, ChipVersion, CanSizeType, AutoPurgeTimeQTY, SystemUnitID, GraduationLevelID,
  QuantityPerShot, MachineType, PriceonProduct, AdminPassword, DealerPassWord, GeneralUserPassword, PricePassword,
  DealerPricePassword, CompanyLogo, ValveType)
VALUES (1, 1, '', '', '', '2001-01-01 00:00:00.000', 32, 2500, 250, 2500, 250, 1, '', 32, '1', '', '', '', '', '', '', '',
  0, 0, 0, 1, 0, '', '', '', '', 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 2,
  0, 0, 0, 'admin123', 'dealer', 'user', 'admin', 'dealer', NULL, 0);
INSERT INTO sp_unit VALUES (1, 1, 'ml', 'Millilitre', 1), (2, 6, 'sh', 'Shot', 1);
INSERT INTO sp_graduationlevels VALUES (1, 2, '1', 6);
INSERT INTO sp_currency VALUES (1, '', '');
INSERT INTO sp_versioninfo (VersionID, VersionNumber) VALUES (0, '0');
INSERT INTO sp_updatetracking (id, dbversion, status) VALUES (1, '0', 0);
INSERT INTO sp_user (LicenceNo, LicenceValid, RecheckDays, RecheckGracePeriod, LicenceRenewdOn, LicenceValidUpTo)
  VALUES ('', 0, 0, 0, '', '');
INSERT INTO sp_cylinder VALUES (1, 1, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (2, 2, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (3, 3, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (4, 4, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (5, 5, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (6, 6, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (7, 7, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (8, 8, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (9, 9, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (10, 10, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (11, 11, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (12, 12, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (13, 13, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (14, 14, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (15, 15, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (16, 16, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (17, 17, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (18, 18, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (19, 19, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (20, 20, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (21, 21, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (22, 22, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (23, 23, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (24, 24, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (25, 25, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (26, 26, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (27, 27, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (28, 28, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (29, 29, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (30, 30, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (31, 31, 1, 2500, 250, 0);
INSERT INTO sp_cylinder VALUES (32, 32, 1, 2500, 250, 0);
