/*
 * Holds the app's settings as static fields and keeps them in two stores. Device-level values go
 * to SharedPreferences through reloadRegister and writeRegister. The preferences file is named by
 * getAppName, so each app mode keeps its own file. Per-user and shared values live in the database
 * Options table, keyed by KeyName and UserGUID, through the getStr/setStr family. The in-memory
 * settingHold cache sits in front of that table: reloadMemorySetting fills it for the all-zero
 * UserGUID and lastLoginUserGUID, so lastLoginUserGUID should be set first. The isPartX and
 * isShowQty-style methods combine stored flags with ArbDbTypeApp.modeApp, demo status and
 * connection state.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;

/**
 * Every member here is static, so each value is shared by the whole process rather than by an
 * activity instance, and any thread that reads or writes settings sees the same fields.
 */
public class ArbDbSetting extends ArbDbStyleActivity {
    /**
     * Persisted in SharedPreferences; setStartHelp turns it off and commits immediately.
     */
    public static boolean isStartHelp = true;

    public static int activityID = 0;
    /**
     * Starts at -1 until a stored value is read by reloadRegister.
     */
    public static int indexSelectDB = -1;

    public static int indexLangUser = 0;
    public static int indexLangPrinter = 0;
    public static int indexLangDB = 0;
    /**
     * saveLanguage stores false for this key in Options under the all-zero UserGUID; this field
     * itself is not assigned here.
     */
    public static boolean startLangDB = true;
    public static int indexCustScreen = 0;

    /**
     * Persisted in SharedPreferences under "keyRegister".
     */
    public static String keyRegister = "";
    public static String fingerprintGUID = "00000000-0000-0000-0000-000000000000";
    public static String deviceGUID1 = "00000000-0000-0000-0000-000000000000";
    public static String serialNumber1 = "";
    /**
     * Stored in SharedPreferences under the key "database", not the field name.
     */
    public static String database1 = "Data;";
    public static boolean isBuyingSubscription = false;
    /**
     * reloadRegister first derives this from the mode (true only in Distribution mode), then lets
     * a stored preference override that.
     */
    public static boolean isAppOffline = false;
    /**
     * Derived in reloadRegister as false for Account and Business1 modes and true otherwise, then
     * overridden by any stored preference.
     */
    public static boolean isAutoRotate = true;
    /**
     * Change it through setIsLogAutomaticallyDB so the new value reaches SharedPreferences.
     */
    public static boolean isLogAutomaticallyDB = false;

    /**
     * Chooses which user's Options rows reloadMemorySetting loads next to the all-zero UserGUID
     * rows; clearMemorySetting resets it to all-zero.
     */
    public static String lastLoginUserGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Stored under "login_user"; getUser returns it in place of the caller's id whenever it is
     * non-empty.
     */
    public static String loginUser = "";
    /**
     * reloadRegister reads this and loginPassName with an empty default, so a missing key clears
     * the in-memory value instead of keeping it.
     */
    public static String loginUserName = "";
    public static String loginPassName = "";

    public static String companyName = "";
    public static String companyInformation = "";
    public static String branchInformation = "";

    public static String phoneRegister = "";
    public static String emailRegister = "";

    public static String beginningDate = "";
    public static String closingDate = "";

    /**
     * reloadRegister picks Medium on tablets and Small otherwise, then a stored int from
     * setTypeSize can override that choice.
     */
    public static ArbDbClass.TypeSize typeSize = ArbDbClass.TypeSize.Small;

    /**
     * Read through documentSDCard(), which hides it unless isMemoryBackup is set.
     */
    public static String documentSDCard = "";
    public static String documentExternal = "";

    public static boolean isSyncAllUsers = false;
    public static boolean isTimeoutServerBig = false;

    public static boolean isUseTransaction = true;
    public static boolean isSyncFast = true;
    public static boolean isRunServerSQL = false;
    public static boolean isRunServerHosts = false;

    public static int styleIndex = 1;
    public static int styleIndexOld = 0;

    public static boolean isDeveloperChangeFact = false;
    public static boolean isKeepScreen = true;
    public static boolean isDeleteFinalEntry = true;
    public static boolean isSyncStartup2 = true;
    public static boolean isPrintOrdersServer = true;
    public static boolean isReportCenter = true;
    public static boolean isCheckBeforeSavingBill = true;
    public static boolean isNewAfterAdd = true;
    public static boolean isNewAfterModified = true;
    public static boolean isAutoSizeImage = true;
    public static boolean isNewAfterPrint = true;
    public static boolean isPrintBarcodeInvoice = false;
    public static boolean isPrintQrInvoice = false;
    public static boolean isPrintQrInvoiceOffline = true;
    public static boolean isExchangeMaterialsPOS = false;
    public static boolean isLockFiscalYear = false;
    public static boolean isVerticalMain = false;
    public static boolean isOneBackup = false;
    public static boolean isDriveBackup = false;
    public static boolean isMemoryBackup = false;
    public static boolean isFileMangerOut1 = false;
    public static boolean isConsolidateNumberPOS = true;
    public static boolean isShowPosPatternsTitle = true;
    public static boolean isConsolidateNumDayPOS = true;
    public static boolean isShowImagePOS = true;
    public static boolean isShowImageCard = true;
    public static boolean isUseRightLang = false;
    public static boolean isShowBillDayNum = true;
    public static boolean isShowBillNumber = true;
    public static boolean isShowCode = true;
    public static boolean isShowCodeCust = true;
    public static boolean isShowCodeCard = true;
    public static boolean isShowIcon = true;
    public static boolean isLogoBig = false;
    public static boolean isPrintCustBranch = false;
    public static boolean isPrintBillServer = false;
    public static boolean isShowProcesses = false;
    public static boolean isIconDelete = true;
    public static boolean isPartManufacture = false;


    public static int indexPriceScreen = 6;
    public static boolean isAllowPhoneRepeat = false;
    public static boolean isAllowNamesRepeat = false;
    public static boolean isShowLatinName = false;
    public static boolean isShowQty = false;
    public static boolean isShowBalanceMainAccount = false;
    public static boolean isUserStatus = false;
    public static boolean isMatWarehouseAuto = false;
    public static boolean isMatWarehouseHide = false;
    public static boolean isMatWarehouseWarning = false;
    public static boolean isMatWarehouseAllow = false;
    public static boolean isMatNegativeWarning = false;
    public static boolean isMatOrderWarning = false;
    public static boolean isMatMaximumWarning = false;
    public static boolean isMatMinimumWarning = false;
    public static boolean isPartPos = true;
    public static boolean isSubscription = false;
    public static boolean isUseRightAutoLang = false;
    public static boolean isUsePartialTranslations = false;
    public static boolean isUsePriceDistribution = false;
    public static boolean isUseLatinName = false;
    public static boolean isPartAppointments = false;
    public static boolean isPartHR = false;
    public static boolean isPartCurrency = false;
    public static boolean isPartEMR = false;
    public static boolean isPartCostCenter = false;

    /**
     * Cost centres are offered only in Account, Business1 and Admin1 modes, only when
     * isPartCostCenter is set, and never while the security layer reports demo.
     */
    public static boolean isPartCost() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
            return isPartCostCenter && !ArbDbSecurity.isDemo();
        } else
            return false;
    }

    /**
     * The method reads the field of the same name; only Account and Business1 modes can enable it,
     * and demo always disables it.
     */
    public static boolean isPartManufacture() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            return isPartManufacture && !ArbDbSecurity.isDemo();
        } else
            return false;
    }

    /**
     * Same gate as isPartManufacture: Account or Business1 mode, flag set, not demo.
     */
    public static boolean isPartHR() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            return isPartHR && !ArbDbSecurity.isDemo();
        } else
            return false;
    }

    /**
     * Same gate as isPartHR, applied to the EMR flag.
     */
    public static boolean isPartEMR() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            return isPartEMR && !ArbDbSecurity.isDemo();
        } else
            return false;
    }

    /**
     * Unlike the other part checks this one ignores demo status; it only requires Account or POS
     * mode and the flag.
     */
    public static boolean isPartPos() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return isPartPos;
        else
            return false;
    }

    /**
     * POS mode is allowed here in addition to Account and Business1, and demo still disables it.
     */
    public static boolean isPartAppointments() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return isPartAppointments && !ArbDbSecurity.isDemo();
        else
            return false;
    }

    /**
     * Same mode set as isPartCost: Account, Business1 and Admin1, and not demo.
     */
    public static boolean isPartCurrency() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
            return isPartCurrency && !ArbDbSecurity.isDemo();
        } else
            return false;
    }

    /**
     * isPosRestaurant is true only while this holds 1, its default.
     */
    public static int partPosType = 1;

    /**
     * Updates memory and writes the Options row under the all-zero UserGUID. That write also
     * refreshes settingHold through setStr.
     */
    public static void setPartPosType1(int partPosType1) {
        partPosType = partPosType1;
        ArbDbSetting.setInt("partPosType", partPosType1, "00000000-0000-0000-0000-000000000000");
    }

    public static boolean isPosRestaurant() {
        return partPosType == 1;
    }


    public static double roundPrint = 0;
    public static double roundPriceMaterialPos = 0;
    public static int decimalNumberPrice = 2;
    public static int decimalNumberQty = 3;
    public static int showUnityCount = 3;
    public static int showMaxSearch = 100;
    public static int lastCountBills = 0;

    public static String companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
    public static String screenLogoGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Returns the stored folder only while memory backup is enabled; otherwise it returns "" so
     * callers treat the folder as unset.
     */
    public static String documentSDCard() {
        if (isMemoryBackup) {
            return documentSDCard;
        } else
            return "";
    }

    public static int indexManufactureCast = 5;

    /**
     * Business1 in demo is limited to one unit regardless of the stored count; for example, a
     * stored 3 yields 1 there.
     */
    public static int showUnityCount() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 && ArbDbSecurity.isDemo())
            return 1;
        else
            return showUnityCount;
    }

    /**
     * Forced off on MSSQL connections. getTypeCon can throw, and any exception is logged as DB108
     * and also yields false.
     */
    public static boolean isUserStatus() {
        try {
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                // user status is disabled on SQL Server
                return false;
            } else {
                return isUserStatus;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB108", ex);
            return false;
        }
    }

    /**
     * The checks run in order. Offline, no automatic warehouse, or a store user each return false
     * at once. After that, any one of the four display or warning flags makes it true. Example:
     * online, isMatWarehouseAuto true, not a store user, only isMatWarehouseWarning set → true.
     */
    public static boolean checkMaterialOnline() {
        if (ArbDbGlobal.isConOffline1) {
            return false;
        }

        if (!isMatWarehouseAuto) {
            return false;
        }

        if (ArbDbGlobal.isStoreUser0) {
            return false;
        }

        if (isShowQty)
            return true;

        if (isMatWarehouseHide)
            return true;

        if (isMatWarehouseWarning)
            return true;

        if (isMatWarehouseAllow)
            return true;

        return false;
    }

    /**
     * Needs both isShowQty and isMatWarehouseAuto. A store user then always sees quantities, even
     * offline. Anyone else sees them only while the connection is online; for example, offline and
     * not a store user → false.
     */
    public static boolean isShowQty() {
        if (!isShowQty) {
            return false;
        }

        if (!isMatWarehouseAuto) {
            return false;
        }

        if (ArbDbGlobal.isStoreUser0) {
            return true;
        }

        return !ArbDbGlobal.isConOffline1;
    }


    /**
     * The returned name is also the SharedPreferences file name in reloadRegister and
     * writeRegister, so each mode reads and writes its own preferences. Any mode not listed falls
     * through to "Test".
     */
    public static String getAppName() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            return "Account";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return "Distribution";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)
            return "Waiter";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
            return "Delivery";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
            return "Pocket";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)
            return "Catalogue";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            return "Part";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return "Pos";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            // Business1 splits into two names, and therefore two separate preference files,
            // depending on isActivationOptions.
            if (ArbDbTypeApp.isActivationOptions)
                return "Activation";
            else
                return "Business";
        } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            return "Simplified";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
            return "Admin";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer)
            return "Customer";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
            return "Display";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            return "SmartPos";
        else
            return "Test";
    }

    public static String displayCountry = "";
    public static String displayAgent = "";

    /**
     * Loads device-level settings from SharedPreferences into the static fields. Most reads pass
     * the current field value as the default, so a missing key leaves memory unchanged.
     * loginUserName, loginPassName, displayCountry and displayAgent default to "" instead. An
     * exception is logged as DB065, and fields read before it keep their new values.
     */
    public static void reloadRegister(ArbCompatActivity activity) {
        try {
            // Screen size is derived before the preference read so it acts as the fallback when
            // "typeSize" was never stored.
            if (ArbGlobal.isTab(activity))
                typeSize = ArbDbClass.TypeSize.Medium;
            else
                typeSize = ArbDbClass.TypeSize.Small;

            ArbDbGlobal.addMes("---------------reloadRegister: " + getAppName());
            // These mode-based values are assigned before the preferences are opened so they serve
            // as defaults for the later reads of the same keys.
            isAppOffline = (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution);
            isAutoRotate = !(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1);
            // MODE_PRIVATE keeps the file readable only by this app; the name comes from the
            // current mode.
            SharedPreferences prfs = activity.getSharedPreferences(getAppName(), Context.MODE_PRIVATE);

            keyRegister = prfs.getString("keyRegister", keyRegister);
            database1 = prfs.getString("database", database1);
            isStartHelp = prfs.getBoolean("isStartHelp", isStartHelp);
            indexSelectDB = prfs.getInt("indexSelectDB", indexSelectDB);
            loginUser = prfs.getString("login_user", loginUser);
            ArbDbSetting.serverDB = prfs.getString("serverDB", ArbDbSetting.serverDB);
            loginUserName = prfs.getString("loginUserName", "");
            loginPassName = prfs.getString("loginPassName", "");
            isAutoRotate = prfs.getBoolean("isAutoRotate", isAutoRotate);

            customerRegister = prfs.getString("customerRegister", customerRegister);
            phoneRegister = prfs.getString("phoneRegister", phoneRegister);
            emailRegister = prfs.getString("emailRegister", emailRegister);

            lastLoginUserGUID = prfs.getString("lastLoginUserGUID", lastLoginUserGUID);
            versionLow = prfs.getInt("versionLow", versionLow);
            isAppOffline = prfs.getBoolean("isAppOffline", isAppOffline);
            displayCountry = prfs.getString("displayCountry", "");
            isBuyingSubscription = prfs.getBoolean("isBuyingSubscription", isBuyingSubscription);
            isLogAutomaticallyDB = prfs.getBoolean("isLogAutomaticallyDB", isLogAutomaticallyDB);

            displayAgent = prfs.getString("displayAgent", "");
            isSubscription = prfs.getBoolean("isSubscription", isSubscription);

            indexRunActivity = prfs.getInt("indexRunActivity", indexRunActivity);

            documentSDCard = prfs.getString("documentSDCard", documentSDCard);
            documentExternal = prfs.getString("documentExternal", documentExternal);
            isTimeoutServerBig = prfs.getBoolean("isTimeoutServerBig", isTimeoutServerBig);
            isSyncAllUsers = prfs.getBoolean("isSyncAllUsers", isSyncAllUsers);
            serialNumber1 = prfs.getString("serialNumber", serialNumber1);
            deviceGUID1 = prfs.getString("deviceGUID", deviceGUID1);
            fingerprintGUID = prfs.getString("fingerprintGUID", fingerprintGUID);

            activityID = prfs.getInt("activityID", activityID);
            // The current size is converted to its int code as the default, so a missing key
            // round-trips back to the same size.
            setTypeSize(prfs.getInt("typeSize", getTypeSize()));
            isVerticalMain = prfs.getBoolean("isVerticalMain", isVerticalMain);
            ArbDbGlobal.indexRunApp = prfs.getInt("indexRunApp", ArbDbGlobal.indexRunApp);

            isUseTransaction = prfs.getBoolean("isUseTransaction", isUseTransaction);
            isRunServerSQL = prfs.getBoolean("isRunServerSQL", isRunServerSQL);
            isRunServerHosts = prfs.getBoolean("isRunServerHosts", isRunServerHosts);

            // Not read from preferences: it is recomputed from the device's locale check on every
            // reload.
            isUseRightAutoLang = ArbInfo.isAutoArabic(activity);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB065", ex);
        }
    }

    /**
     * Uses the activity kept in ArbDbGlobal, so it needs that activity to be set before any setter
     * that calls it runs.
     */
    public static boolean writeRegister() {
        return writeRegister(ArbDbGlobal.activity);
    }

    /**
     * Writes the listed fields into the current mode's preference file. commit() writes
     * synchronously and its success is returned. Any exception is logged as DB066 and returns
     * false.
     */
    public static boolean writeRegister(ArbCompatActivity activity) {
        try {
            SharedPreferences prfs = activity.getSharedPreferences(getAppName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prfs.edit();
            editor.putString("keyRegister", keyRegister);
            editor.putBoolean("isStartHelp", isStartHelp);
            editor.putInt("indexSelectDB", indexSelectDB);

            editor.putString("login_user", loginUser);
            editor.putString("serverDB", ArbDbSetting.serverDB);
            editor.putString("loginUserName", loginUserName);
            editor.putString("loginPassName", loginPassName);
            editor.putBoolean("isAutoRotate", isAutoRotate);

            editor.putString("customerRegister", customerRegister);
            editor.putString("phoneRegister", phoneRegister);
            editor.putString("emailRegister", emailRegister);
            editor.putString("lastLoginUserGUID", lastLoginUserGUID);

            editor.putInt("versionLow", versionLow);
            editor.putBoolean("isAppOffline", isAppOffline);
            editor.putString("displayCountry", displayCountry);
            editor.putBoolean("isBuyingSubscription", isBuyingSubscription);
            editor.putBoolean("isLogAutomaticallyDB", isLogAutomaticallyDB);

            editor.putString("displayAgent", displayAgent);
            editor.putBoolean("isSubscription", isSubscription);

            editor.putInt("indexRunActivity", indexRunActivity);

            editor.putString("documentSDCard", documentSDCard);
            editor.putString("documentExternal", documentExternal);
            editor.putBoolean("isTimeoutServerBig", isTimeoutServerBig);
            editor.putBoolean("isSyncAllUsers", isSyncAllUsers);
            editor.putString("serialNumber", serialNumber1);
            editor.putString("deviceGUID", deviceGUID1);
            editor.putString("fingerprintGUID", fingerprintGUID);

            editor.putInt("activityID", activityID);
            // Stored as 0, 1 or 2 through getTypeSize so reloadRegister can map it back with
            // setTypeSize.
            editor.putInt("typeSize", getTypeSize());
            editor.putBoolean("isVerticalMain", isVerticalMain);
            editor.putInt("indexRunApp", ArbDbGlobal.indexRunApp);
            editor.putBoolean("isUseTransaction", isUseTransaction);
            editor.putBoolean("isRunServerSQL", isRunServerSQL);
            editor.putBoolean("isRunServerHosts", isRunServerHosts);
            return editor.commit();
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB066", ex);
            return false;
        }
    }

    /**
     * Maps Small to 0, Medium to 1 and every other size to 2.
     */
    private static int getTypeSize() {
        if (typeSize == ArbDbClass.TypeSize.Small) {
            return 0;
        } else if (typeSize == ArbDbClass.TypeSize.Medium) {
            return 1;
        } else return 2;
    }

    /**
     * Any code other than 0 or 1 becomes Large; for example, a stored 2 or 7 both give Large.
     */
    private static void setTypeSize(int type) {
        if (type == 0) {
            typeSize = ArbDbClass.TypeSize.Small;
        } else if (type == 1) {
            typeSize = ArbDbClass.TypeSize.Medium;
        } else typeSize = ArbDbClass.TypeSize.Large;
    }

    /**
     * Commits preferences only when the value actually changes, so repeated calls with the same
     * value cost nothing.
     */
    public static void setIsLogAutomaticallyDB(boolean isLogAutomaticallyDB1) {
        if (isLogAutomaticallyDB != isLogAutomaticallyDB1) {
            isLogAutomaticallyDB = isLogAutomaticallyDB1;
            ArbDbSetting.writeRegister();
        }
    }

    /**
     * Example: loginUser "" and userId "u1" → "u1"; loginUser "admin" → "admin" whatever is
     * passed.
     */
    public static String getUser(String userId) {
        if (loginUser.equals("")) return userId;
        return loginUser;
    }

    public static void setUser(String loginUser1) {
        loginUser = loginUser1;
        ArbDbSetting.writeRegister();
    }

    public static int indexRunActivity = -1;

    /**
     * Same change-only write as setIsLogAutomaticallyDB.
     */
    public static void setIndexRunActivity(int index) {
        if (indexRunActivity == index)
            return;
        indexRunActivity = index;
        ArbDbSetting.writeRegister();
    }

    /**
     * Both values go to Options under the all-zero UserGUID rather than to SharedPreferences.
     */
    public static void saveLanguage() {
        ArbDbSetting.setInt("indexLangDB", ArbDbSetting.indexLangDB, "00000000-0000-0000-0000-000000000000");
        ArbDbSetting.setBool("startLangDB", false, "00000000-0000-0000-0000-000000000000");
    }

    public static void setLastCountBills(int lastCountBills1) {
        lastCountBills = lastCountBills1;
        ArbDbSetting.setInt("lastCountBills", lastCountBills, "00000000-0000-0000-0000-000000000000");
    }


    /**
     * Resolves the user through getUserGUID, so a set hostGUID takes precedence over the logged-in
     * user.
     */
    public static String getStr(String ID, String StrDef) {
        return getStr(ID, StrDef, getUserGUID());
    }

    /**
     * On MSSQL the stored text is uppercased before returning, so "ab12" comes back as "AB12";
     * other connection types return it unchanged.
     */
    public static String getGUID(String ID, String StrDef, String UserGUID) {
        String strV = getStr(ID, StrDef, UserGUID);
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            return strV.toUpperCase();
        else
            return strV;
    }

    public static String getGUID(String ID, String StrDef) {
        String strV = getStr(ID, StrDef, getUserGUID());
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            return strV.toUpperCase();
        else
            return strV;
    }

    /**
     * Cache of Options rows, each as {KeyName, Name, UserGUID, SystemID}. Null means no cache, so
     * reads go to the database. The array is only ever replaced whole, and readers copy the
     * reference before scanning it. Rows whose KeyName is "" are free slots.
     */
    private static String[][] settingHold = null;

    /**
     * Drops the cache so later reads go to the database until reloadMemorySetting runs again. Also
     * resets the three language indexes and the last login user.
     */
    public static void clearMemorySetting() {
        try {
            ArbDbGlobal.addMes("clearMemorySetting");
            lastLoginUserGUID = "00000000-0000-0000-0000-000000000000";
            settingHold = null;

            indexLangDB = 0;
            indexLangUser = 0;
            indexLangPrinter = 0;
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB075", ex);
        }
    }

    /**
     * Rebuilds the cache from Options for the all-zero UserGUID and lastLoginUserGUID. If the
     * query or copy throws, the error is logged as DB080. The previous cache stays in place
     * because the field is assigned only after the array is complete.
     */
    public static void reloadMemorySetting() {
        try {
            ArbDbGlobal.addMes("reloadMemorySetting");
            // lastLoginUserGUID must be set before this call, or only the all-zero user's rows are
            // cached.
            String command = " select KeyName, Name, UserGUID, SystemID from Options where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + lastLoginUserGUID + "')";
            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con().rawQuery(command);
                int CountRow = cursor.getCountRow();
                ArbDbGlobal.addMes("count Setting: " + Integer.toString(CountRow));

                // spare rows for settings added later; filled before it is shared, as other
                // threads read the settings meanwhile
                String[][] hold = new String[CountRow + 500][4];

                // index starts at -1 and is incremented before each row, so after the loop it
                // points at the last filled row; for an empty cursor it stays -1.
                cursor.moveToFirst();
                int index = -1;
                while (!cursor.isAfterLast()) {
                    index++;
                    hold[index][0] = cursor.getStr("KeyName");
                    hold[index][1] = cursor.getStr("Name");
                    hold[index][2] = cursor.getGuid("UserGUID");
                    hold[index][3] = cursor.getStr("SystemID");

                    cursor.moveToNext();
                }

                // New String arrays hold nulls, and the lookups call equals on columns 0, 2 and 3.
                // Blanking the spare rows avoids null dereferences and marks them free. Example:
                // 40 rows → array of 540, rows 40 to 539 blanked.
                for (int t = index + 1; t < hold.length; t++) {
                    hold[t][0] = "";
                    hold[t][1] = "";
                    hold[t][2] = "00000000-0000-0000-0000-000000000000";
                    hold[t][3] = "";
                }
                settingHold = hold;
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB080", ex);
        }
    }

    /**
     * Keeps the cache in step after a database read or write. First it updates an existing row for
     * this key and user with an empty SystemID. Otherwise it claims the first row whose KeyName is
     * "", which may be a spare row or one freed by setDelete. If none is free, the value is simply
     * not cached.
     */
    public static void setMemorySetting(String KeyName, String Name, String UserGUID) {
        try {
            // read once: clearMemorySetting and reloadMemorySetting (other threads) replace it meanwhile
            String[][] settingHold = ArbDbSetting.settingHold;
            if (settingHold == null)
                return;

            for (int i = 0; i < settingHold.length; i++) {
                if (settingHold[i][0].equals(KeyName) && settingHold[i][2].equals(UserGUID)) {
                    if (settingHold[i][3].equals("")) {
                        settingHold[i][1] = Name;
                        return;
                    }
                }
            }
            for (int i = 0; i < settingHold.length; i++) {
                if (settingHold[i][0].equals("")) {
                    settingHold[i][0] = KeyName;
                    settingHold[i][1] = Name;
                    settingHold[i][2] = UserGUID;
                    settingHold[i][3] = "";
                    return;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB080", ex);
        }
    }

    /**
     * hostGUID wins whenever it is not the all-zero GUID; otherwise the logged-in userGUID is
     * used.
     */
    public static String getUserGUID() {
        if (!ArbDbGlobal.hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return ArbDbGlobal.hostGUID;
        }
        return ArbDbGlobal.userGUID;
    }

    /**
     * Uses the current global connection and allows the cache.
     */
    public static String getStr(String ID, String StrDef, String UserGUID) {
        return ArbDbSetting.getStr(ArbDbGlobal.con(), ID, StrDef, UserGUID);
    }

    public static String getDate(String ID, String StrDef, String UserGUID) {
        return getStr(ID, StrDef, UserGUID);
    }

    public static String getStr(ArbDbSQL con, String ID, String StrDef, String UserGUID) {
        return getStr(con, ID, StrDef, UserGUID, true);
    }

    /**
     * Resolves a setting in three steps. A cache hit with an empty SystemID returns at once. On a
     * miss, it queries Options and caches any row found. If no row exists and the user is not the
     * all-zero GUID, it inserts StrDef so later reads find it. Passing isGetFromHold false skips
     * the cache and forces the database read.
     */
    public static String getStr(ArbDbSQL con, String ID, String StrDef, String UserGUID, boolean isGetFromHold) {
        try {
            // read once: clearMemorySetting and reloadMemorySetting (other threads) replace it meanwhile
            String[][] settingHold = ArbDbSetting.settingHold;
            if (settingHold != null && isGetFromHold) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(ID) && settingHold[i][2].equals(UserGUID)) {
                        // Rows carrying a SystemID are skipped, matching the SystemID = '' filter
                        // of the query below.
                        if (settingHold[i][3].equals(""))
                            return settingHold[i][1];
                    }
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB144", ex);
        }

        ArbDbCursor cursor = null;
        // Starts as the default so any failure in the query or insert returns StrDef.
        String result = StrDef;
        try {
            String command = " select Name from Options ";
            command += " where KeyName = '" + ID + "' and UserGUID = '" + UserGUID + "' and SystemID = ''";
            cursor = con.rawQuery(command);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String Name = cursor.getStr("Name");
                ArbDbSetting.setMemorySetting(ID, Name, UserGUID);
                result = Name;
            } else
            if (!UserGUID.equals("00000000-0000-0000-0000-000000000000")) {// insert the default value
                command = " insert into Options (GUID, KeyName, Name, UserGUID, SystemID) values  (?, ?, ?, ?, ?)";
                ArbDbStatement state = con.compileStatement(command);
                state.bindGuid(1, ArbDbGlobal.newGuid());
                state.bindStr(2, ID);
                state.bindStr(3, StrDef);
                state.bindGuid(4, UserGUID);
                state.bindStr(5, "");
                state.executeInsert();

                ArbDbSetting.setMemorySetting(ID, StrDef, UserGUID);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB141", ex);
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex2) {
                ArbDbGlobal.addError("DB141", ex2);
                // A failure to close the cursor also discards a value already read and falls back
                // to the default.
                result = StrDef;
            }
        }
        return result;
    }

    public static int getInt(String ID, int IntDef) {
        return getInt(ID, IntDef, getUserGUID());
    }

    public static int getInt(String ID, int IntDef, String UserGUID) {
        // The default is passed as text; for example, getInt("k", 5) supplies "5" to getStr, which
        // may insert that text as the stored default.
        return ArbConvert.StrToInt(getStr(ID, Integer.toString(IntDef), UserGUID));
    }

    public static double getDouble(String ID, double douDef) {
        return getDouble(ID, douDef, getUserGUID());
    }

    public static double getDouble(String ID, double douDef, String UserGUID) {
        // Same text round trip as getInt, using Double.toString for the default.
        return ArbConvert.StrToDouble(getStr(ID, Double.toString(douDef), UserGUID));
    }

    public static Boolean getBool(String ID, Boolean BeDef) {
        return getBool(ID, BeDef, getUserGUID());
    }

    public static Boolean getBool(String ID, Boolean BeDef, String UserGUID) {
        // The default travels as "true" or "false" through getStr before conversion back.
        return ArbConvert.StrToBool(getStr(ID, Boolean.toString(BeDef), UserGUID));
    }

    public static void setStr(String ID, String StrV) {
        setStr(ID, StrV, getUserGUID());
    }

    /**
     * Uppercases the value on MSSQL before storing, mirroring getGUID on the read side.
     */
    public static void setGUID(String ID, String StrV, String UserGUID) {
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            setStr(ID, StrV.toUpperCase(), UserGUID);
        else
            setStr(ID, StrV, UserGUID);
    }

    public static void setGUID(String ID, String StrV) {
        if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
            setStr(ID, StrV.toUpperCase(), getUserGUID());
        else
            setStr(ID, StrV, getUserGUID());
    }

    /**
     * If the cache already holds the same value for this key and user, it returns without touching
     * the database. Otherwise it updates matching cache rows and always performs the database
     * write. When the cache is null or has no match, the write also happens.
     */
    public static void setStr(String ID, String StrV, String UserGUID) {
        try {
            // read once: clearMemorySetting and reloadMemorySetting (other threads) replace it meanwhile
            String[][] settingHold = ArbDbSetting.settingHold;
            if (settingHold != null) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(ID) && settingHold[i][2].equals(UserGUID)) {
                        if (settingHold[i][3].equals("")) {
                            if (settingHold[i][1].equals(StrV))
                                return;
                            else
                                settingHold[i][1] = StrV;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB155", ex);
        }

        setStr(ArbDbGlobal.con(), ID, StrV, UserGUID);
    }

    public static void setDate(String ID, String StrV, String UserGUID) {
        setStr(ID, StrV, UserGUID);
    }

    /**
     * Delete-then-insert leaves at most one empty-SystemID row for this key and user, and the
     * cache is refreshed afterwards. An exception is logged as DB156. If the insert throws after
     * the delete, the key has no row until it is written again. This overload always writes, even
     * when the value is unchanged.
     */
    public static void setStr(ArbDbSQL con, String ID, String StrV, String UserGUID) {
        try {
            con.execSQL(" delete from Options where KeyName = '" + ID + "' and UserGUID = '" + UserGUID + "' and SystemID = '' ");

            String command = " insert into Options (GUID, KeyName, Name, UserGUID, SystemID) values  (?, ?, ?, ?, ?)";
            ArbDbStatement state = con.compileStatement(command);
            state.bindGuid(1, ArbDbGlobal.newGuid());
            state.bindStr(2, ID);
            state.bindStr(3, StrV);
            state.bindGuid(4, UserGUID);
            state.bindStr(5, "");
            state.executeInsert();

            ArbDbSetting.setMemorySetting(ID, StrV, UserGUID);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB156", ex);
        }
    }

    public static void setDelete(String ID) {
        setDelete(ArbDbGlobal.con(), ID, getUserGUID());
    }

    /**
     * The cache row is cleared even if the database delete threw. Clearing only the KeyName column
     * hides the entry from lookups and frees the slot for setMemorySetting.
     */
    public static void setDelete(ArbDbSQL con, String ID, String UserGUID) {
        try {
            con.execute(" delete from Options where KeyName = '" + ID + "' and UserGUID = '" + UserGUID + "' and SystemID = '' ");
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB156", ex);
        }

        try {
            // read once: clearMemorySetting and reloadMemorySetting (other threads) replace it meanwhile
            String[][] settingHold = ArbDbSetting.settingHold;
            if (settingHold != null) {
                for (int i = 0; i < settingHold.length; i++) {
                    if (settingHold[i][0].equals(ID) && settingHold[i][2].equals(UserGUID)) {
                        if (settingHold[i][3].equals("")) {
                            settingHold[i][0] = "";
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB155", ex);
        }
    }

    public static void setInt(String ID, int IntV) {
        setInt(ID, IntV, getUserGUID());
    }

    public static void setInt(String ID, int IntV, String UserGUID) {
        // Every typed setter stores its value as text through setStr, so the typed getters convert
        // it back on read.
        setStr(ID, Integer.toString(IntV), UserGUID);
    }

    public static void setDouble(String ID, double doubleV) {
        setDouble(ID, doubleV, getUserGUID());
    }

    public static void setDouble(String ID, double doubleV, String UserGUID) {
        setStr(ID, Double.toString(doubleV), UserGUID);
    }

    public static void setBool(String ID, Boolean BeanV) {
        setBool(ID, BeanV, getUserGUID());
    }

    public static void setBool(String ID, Boolean BeanV, String UserGUID) {
        setStr(ID, Boolean.toString(BeanV), UserGUID);
    }

    /**
     * Stored under the all-zero UserGUID, where getVersion reads it back directly from the table.
     */
    public static void setVersion(String version) {
        setStr("Version", version, "00000000-0000-0000-0000-000000000000");
    }

    public static void setVersionCode(int versionCode) {
        ArbDbSetting.setInt("VersionCode", versionCode, "00000000-0000-0000-0000-000000000000");
    }

    public static boolean isStartDemo() {
        // Defaults to true because getStr inserts nothing for the all-zero UserGUID. It stays true
        // until setStartDemo stores false.
        return ArbDbSetting.getBool("isStartDemo", true, "00000000-0000-0000-0000-000000000000");
    }

    public static void setStartDemo() {
        ArbDbSetting.setBool("isStartDemo", false, "00000000-0000-0000-0000-000000000000");
    }

    public static String getBackupAutoDate() {
        return ArbDbSetting.getStr("backupAutoDate", "", "00000000-0000-0000-0000-000000000000");
    }

    public static void setBackupAutoDate(String backupAutoDate) {
        ArbDbSetting.setStr("backupAutoDate", backupAutoDate, "00000000-0000-0000-0000-000000000000");
    }

    /**
     * Counts app starts and persists the count in SharedPreferences. After passing one million it
     * restarts at 10; for example, 1000000 becomes 1000001, which exceeds the limit, so it is set
     * to 10.
     */
    public static int setStartApp() {
        ArbDbGlobal.indexRunApp++;
        if (ArbDbGlobal.indexRunApp > 1000 * 1000)
            ArbDbGlobal.indexRunApp = 10;
        ArbDbGlobal.addMes("--indexRunApp" + ArbDbGlobal.indexRunApp);
        ArbDbSetting.writeRegister();
        return ArbDbGlobal.indexRunApp;
    }

    public static boolean isDemoDB() {
        // Only Account and POS modes consult the stored flag; every other mode reports false.
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return ArbDbSetting.getBool("isDemoDB", false, "00000000-0000-0000-0000-000000000000");
        else
            return false;
    }

    public static void setDemoDB(boolean isDemoDB1) {
        ArbDbSetting.setBool("isDemoDB", isDemoDB1, "00000000-0000-0000-0000-000000000000");
    }

    public static void setStartHelp() {
        isStartHelp = false;
        ArbDbSetting.writeRegister();
    }

    /**
     * These defaults match the two ports returned by getPortAppDef.
     */
    public static int portSQL = 3309;
    public static int portHosts = 2528;
    public static String branchDef = "00000000-0000-0000-0000-000000000000";
    public static String customerMes = "";
    public static String taxNumber = "";

    public static String customerRegister = "";

    /**
     * Returns true only when the given index differs from the stored one, and stores it. Example:
     * stored 0, call with 3 → stores 3 and returns true; a second call with 3 → false.
     */
    public static boolean checkIndexCorrect(int index) {
        int getI = ArbDbSetting.getInt("IndexCorrect", 0, "00000000-0000-0000-0000-000000000000");
        if (getI != index) {
            ArbDbSetting.setInt("IndexCorrect", index, "00000000-0000-0000-0000-000000000000");
            return true;
        } else
            return false;
    }

    public static String parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";

    public static int numberMaxBox = 16;

    public static int versionLow = 0;

    /**
     * Reads the table directly through the given connection, bypassing the cache. It returns
     * {Version, VersionCode, VersionMini}, with "" for any key not found. If the Options table
     * does not exist it returns all blanks; if a key appears on several rows, the last row read
     * wins.
     */
    public static String[] getVersion(ArbDbSQL con) {
        String[] arr = new String[3];
        for (int i = 0; i < 3; i++) {
            arr[i] = "";
        }
        try {
            if (!con.checkOptionsExists())
                return arr;

            String command = " select Name, KeyName from Options where (KeyName = 'Version') or (KeyName = 'VersionCode') or (KeyName = 'VersionMini')";
            ArbDbCursor cursor = null;
            try {
                cursor = con.rawQuery(command);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String keyName = cursor.getStr("KeyName");
                    if (keyName.equals("Version")) {
                        arr[0] = cursor.getStr("Name");
                    }
                    if (keyName.equals("VersionCode")) {
                        arr[1] = cursor.getStr("Name");
                    }
                    if (keyName.equals("VersionMini")) {
                        arr[2] = cursor.getStr("Name");
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return arr;

        } catch (Exception ext) {
            ArbDbGlobal.addError("DB108", ext);
            return arr;
        }
    }

    public static boolean isSyncStartup() {
        // Needs the global startup-sync flag, a main connection that is not SQLite2, and an
        // available sync master connection.
        return ArbDbGlobal.isSyncStartup && ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && ArbDbGlobal.conSyncMaster() != null;
    }

    /**
     * Builds on isSyncStartup, then also requires isApplication1 and a current connection that is
     * not SQLite2.
     */
    public static boolean isSyncStartup2() {
        if (ArbDbSetting.isSyncStartup()) {
            if (ArbDbGlobal.isApplication1()) {
                if (ArbDbGlobal.isSyncStartup) {
                    return ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.SQLite2;
                }
            }
        }
        return false;
    }

    public static int getPortAppDef() {
        // The client-style modes listed use 2528, the same default as portHosts; all other modes
        // use 3309, the default of portSQL.
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
            return 2528;
        }
        return 3309;
    }

    public static String serverDB = "";

    public static String companyInformation() {
        // Falls back to the localized "Hello" text when no company information is set.
        if (companyInformation.equals(""))
            return ArbDbGlobal.getLang("Hello");
        else
            return companyInformation;
    }

    /**
     * Precedence is customerMes, then companyInformation, then the localized "Hello" text.
     */
    public static String screenInformation() {
        if (!customerMes.equals(""))
            return customerMes;
        else if (!companyInformation.equals(""))
            return companyInformation;
        else
            return ArbDbGlobal.getLang("Hello");
    }

    public static String mergeTime1 = "00:00";
    public static boolean isFormatNumSystem = true;
    public static boolean isThousandsCommas = false;

}
