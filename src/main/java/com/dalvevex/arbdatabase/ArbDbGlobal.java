/*
 * Holds the app-wide static state and helpers that the screens share: the open database
 * connections, the loaded language and translation tables, the default-currency info and a set of
 * flags. openConnection builds conApp from typeConnectionMain, creates or upgrades its schema and
 * fills infoDB. Afterwards con(), conSync() and conSyncMats() choose between conApp and the
 * offline conSync according to isConOffline1 and the sync settings. Most query helpers (uniqueness
 * checks, next-code generation, stock updates, currency rates) run through those selectors, so a
 * connection must be open first. UI helpers such as showMes, getLang(int) and setColorLayout act
 * through the static activity field, which must be set before they are called.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbError;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Calls to addMes, addError, newGuid and restoreCurrectSQL have no local declaration or static
 * import, so they are inherited from ArbSQLGlobal. Every member declared here is static.
 */
public class ArbDbGlobal extends ArbSQLGlobal{
    /**
     * Null until reloadLang runs. While it is null, getLang returns its input or the plain string
     * resource, isRightLayout returns false and showMes shows untranslated text.
     */
    private static ArbLang lang;
    /**
     * Loaded on first use by getLangPrinter with ArbDbSetting.indexLangPrinter, or earlier by a
     * direct reloadLangPrinter call. It is kept apart from lang, so printed text and screen text
     * can use different languages.
     */
    private static ArbLang langPrinter;

    //------- Main Activity -------//
    public static ArbDbMainActivity activity;

    public static String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
    public static String hostGUID = "00000000-0000-0000-0000-000000000000";
    public static String userGUID = "00000000-0000-0000-0000-000000000000";
    public static int countHistoryBill = 0;

    /**
     * Default-currency GUID, code and name plus NamePC, refreshed by reloadInfoDatabase1 after
     * each open. getCurrencyTie, getExchangeMaterialsPOS and isCurrencyDef compare currency GUIDs
     * against CurrencyDefGUID, ignoring case.
     */
    public static ArbDbClass.InfoDB infoDB = new ArbDbClass.InfoDB();

    public static boolean isViewPosHost = false;
    /**
     * Cleared at the start of openConnection and set only by setUpdateFile after an upgrade script
     * has run, so it tells whether the latest open upgraded the schema.
     */
    public static boolean isUpdateDatabase = false;
    public static boolean isShowMesErrorDeveloper = false;
    /**
     * When true, setMaterialQtyBill and setMaterialQtyPos also update stock on an MSSQL
     * connection, which they otherwise skip. deleteMaterialQty does not read it.
     */
    public static boolean isStoreUser0 = false;

    /**
     * Settings of the main connection. Its type decides which table and update scripts
     * openConnection runs, and its timeout is set to -1 when ArbDbSetting.isTimeoutServerBig is
     * on.
     */
    public static ArbSQLClass.TConnection typeConnectionMain =
            new ArbSQLClass.TConnection(0);

    public static ArbDbSQL conApp; // Connection Ditahase to App (Online)
    /**
     * Replaced by ArbDbSQLSync and set to null after a successful online open, so conSyncMaster()
     * can return null.
     */
    private static ArbDbSQL conSync; // Connection Ditahase to Sync (Offline)
    public static ArbDbSQL conDB; // Connection Ditahase To Database1

    /**
     * Offline switch read by con(), getTypeCon(), conSync() and conSyncMats(). In this class only
     * the OK button of checkMesOffline sets it, and openConnection clears it when the main type is
     * SQLite2.
     */
    public static boolean isConOffline1 = false;

    /**
     * Version marker. openConnectionDB1 compares the stored Options version with it, and
     * openConnection writes it as the version after creating tables. openConnection also treats
     * any version that contains it, in any case, as an existing schema.
     */
    public static final String dataNameDef = "data";

    /**
     * Name/Value pairs ordered by Number, swapped in as a whole array by reloadTranslation. Null
     * means there are no rows, and repairTranslation then returns text unchanged.
     */
    public static ArbDbClass.Translation[] translation = null;

    /**
     * Number of consecutive failed connection checks counted by isCheckConnect. It is reset to 0
     * on any success and again after the offline dialog is raised.
     */
    private static int indexConnectOffline = 0;

    //------------ App Sync -------------------//
    public static boolean isSyncStartup = false;

    /**
     * Replaces conSync with a new ArbDbSQL for the named database. conSyncMaster() and the offline
     * selectors return this object until the online branch of openConnection sets it to null.
     */
    public static void ArbDbSQLSync(Context context, String database){
        conSync = new ArbDbSQL(context, database, false);
    }

    /**
     * Returns conApp regardless of the offline and sync flags.
     */
    public static ArbDbSQL conAppMaster(){
        return conApp;
    }

    /**
     * Returns the offline connection whatever the offline flag says. It may be null after an
     * online open.
     */
    public static ArbDbSQL conSyncMaster(){
        return conSync;
    }

    /**
     * Returns conApp unless sync-at-startup is enabled or offline mode is on. Example:
     * isSyncStartup() false and isConOffline1 false gives conApp. If either is true, the result is
     * conSync, even while conSync is still null.
     */
    public static ArbDbSQL conSync(){
        if (!ArbDbSetting.isSyncStartup() && !isConOffline1) {
            return conApp;
        }
        return conSync;
    }

    /**
     * Same choice as conSync(), with one more case: in sync or offline mode, checkMaterialOnline()
     * true still sends material reads to conApp.
     */
    public static ArbDbSQL conSyncMats(){
        if (!ArbDbSetting.isSyncStartup() && !isConOffline1) {
            return conApp;
        }

        if(ArbDbSetting.checkMaterialOnline()){
            return conApp;
        }
        else {
            return conSync;
        }
    }

    /**
     * Selector used by most helpers here. It depends only on isConOffline1 and not on the sync
     * settings, so an app that syncs at startup still goes through conApp while online.
     */
    public static ArbDbSQL con(){
        if(isConOffline1){
            return conSync;
        }else{
            return conApp;
        }
    }

    /**
     * Reports the dialect of whichever connection con() would return. getCode and the stock
     * helpers branch on it, so that connection must be non-null.
     */
    public static ArbSQLClass.TypeSQL getTypeCon(){
        if(isConOffline1){
            return conSync.typeSQL;
        }else{
            return conApp.typeSQL;
        }
    }

    public static ArbSQLClass.TypeSQL getTypeMain(){
        return typeConnectionMain.type;
    }

    /**
     * The index picks a column name from ArbDbConst.itemsPriceField. An index outside that array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getPriceField(int Index){
        return ArbDbConst.itemsPriceField[Index];
    }

    /**
     * Encrypts with ArbAES under the same fixed key that decrypt uses, so decrypt(encrypt(x))
     * gives back x. Any exception is swallowed and yields an empty string, so callers cannot tell
     * a failure from an empty result.
     */
    public static String encrypt(String value) {
        try{
            return new ArbAES().encrypt(value, "ENCRYPTION_KEY_PLACEHOLDER");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Reverses encrypt with the same key. Input that cannot be decrypted, or any other exception,
     * yields an empty string.
     */
    public static String decrypt(String value){
        try{
            return new ArbAES().decrypt(value, "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (Exception e){
            return "";
        }
    }

    /**
     * Opens the main connection and prepares its schema. Returns true on success. Returns false
     * when SQLite2 is combined with a sync-type mode or Distribution, when the open fails, when
     * the server's minimum version code exceeds the app's, or on any exception (logged as DB059).
     * The offline branch opens the sync connection instead and only reloads currency info from it.
     */
    public static boolean openConnection(final ArbDbStyleActivity activity){
        boolean result = true;
        try{
            isUpdateDatabase = false;

            //-----Set Errors------//
            ArbError.execute(activity);

            //--------type Dtahase is SQLite2--------//
            if (getTypeMain()==ArbSQLClass.TypeSQL.SQLite2) {
                // Offline mode is turned off for a SQLite2 main type, so the code below takes the
                // conApp branch rather than the offline one.
                if (isConOffline1) {
                    isConOffline1 = false;
                }
            }

            //--------OpenConnection--------//
            isSyncStartup = false;
            // This combination returns false at once, without opening anything and without showing
            // a message.
            if (getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 &&
                    (isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
                return false;
            }
            else {
                // Offline path: the sync connection is opened through ArbDbSyncOffline with the
                // main activity, and infoDB is loaded from it. conApp, the schema and defPath are
                // left as they were.
                if (getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && isConOffline1) {
                    ArbDbSyncOffline sync = new ArbDbSyncOffline();

                    sync.openConSync1(ArbDbGlobal.activity);

                    reloadInfoDatabase1(conSyncMaster());

                } else {
                    addMes("---------------------openConnection");

                    ArbDbSetting.clearMemorySetting();

                    if(ArbDbSetting.isTimeoutServerBig){
                        // Set before the ArbDbSQL below is built from typeConnectionMain. Nothing
                        // here sets it back, so it stays -1 for later opens too.
                        typeConnectionMain.timeout = -1;
                    }

                    //--------openConApp--------//
                    conApp = new ArbDbSQL(activity, typeConnectionMain, false);
                    if (conApp.open()) {
                        // Transaction use is decided once per open by isTransaction, only after
                        // conApp.open() has succeeded.
                        conApp.IsTransaction = isTransaction(conApp);
                        addMes("Timeout: " + Integer.toString(typeConnectionMain.timeout));

                        //--------default Path--------//
                        if(isApplication1()) {
                            // Application modes keep files under a folder named after the
                            // database. For example, database "shop" gives defPathDef + "shop" +
                            // separator. Other modes share defPathDef.
                            ArbDbConst.defPath = ArbDbConst.defPathDef + typeConnectionMain.database + File.separator;
                        }
                        else{
                            ArbDbConst.defPath = ArbDbConst.defPathDef;
                        }
                        addMes("xxxxx_defPath: " + ArbDbConst.defPath);

                        // Operation requests from the connection are answered by the main
                        // activity. ArbDbGlobal.activity is named explicitly because the
                        // parameter, also called activity, shadows the static field.
                        conApp.setOnGetOperation(new ArbDbSQL.OnGetOperation() {
                            @Override
                            public String onGetOperation(String Operation, String Value) {
                                return ArbDbGlobal.activity.setGetOperationClient(Operation, Value);
                            }
                        });

                        showMes(R.string.arb_open_database);

                        //--------ceate Tablse and update file--------//
                        String [] Version = ArbDbSetting.getVersion(conApp);

                        String ver = Version[0];
                        int verCode = ArbConvert.StrToInt(Version[1]);
                        int verCodeServer = ArbConvert.StrToInt(Version[2]);

                        addMes("Version: " + Version[0]);
                        addMes ("VersionCode: " + Version[1]);
                        addMes ("versionMiniServer: " + Version[2]);

                        //----- Check Version Server ------//
                        if(verCodeServer > ArbGlobal.getVersionCode(activity)) {
                            showMes(R.string.arb_mes_version_less_server_cannot_login);
                            return false;
                        }

                        //--------isEmpty Table--------
                        if (ver.equals(typeConnectionMain.database) || ver.toUpperCase().contains(dataNameDef.toUpperCase())) {
                            addMes("---------------setUpdateFile");
                            setUpdateFile(activity, verCode);
                        } else {
                            addMes("---------------------create Table: " + typeConnectionMain.database);
                            //--------ceate Tablse and Set Version--------//

                            if (typeConnectionMain.type == ArbSQLClass.TypeSQL.SQLite2) {
                                conApp.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
                            }
                            else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.MySQL){
                                conApp.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
                            }
                            else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.MSSQL){
                                conApp.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.None);
                            }
                            else if (typeConnectionMain.type == ArbSQLClass.TypeSQL.Web){
                                conApp.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
                            }

                            //-----------execute file setting-----------//
                            conApp.executeFile(R.raw.start_setting, ArbSQLClass.ConvertFile.None);

                            // Recording the marker and the current version code sends the next
                            // open down the setUpdateFile path, which then finds no upgrade to
                            // run.
                            ArbDbSetting.setVersion(dataNameDef);
                            ArbDbSetting.setVersionCode(ArbGlobal.getVersionCode(activity));
                        }

                        //------ Set min Version ------//
                        if (verCodeServer < 217535) {
                            ArbDbSetting.setInt("VersionMini", 217535,
                                    "00000000-0000-0000-0000-000000000000");
                        }

                        // infoDB is refreshed from conApp only after schema creation or upgrade,
                        // so the Currency table exists when it is queried.
                        reloadInfoDatabase1(conApp);

                        // The offline connection is dropped after an online open. conSyncMaster()
                        // returns null until ArbDbSQLSync builds a new one.
                        conSync = null;
                    } else {
                        result = false;
                        // A failed open turns off automatic login to this database before the
                        // error message is shown.
                        ArbDbSetting.setIsLogAutomaticallyDB(false);
                        showMes(R.string.meg_error_in_the_database);
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            addError("DB059", e);
        }
        return result;
    }

    /**
     * Opens the local database named "Database", which lists known databases. When its Options
     * table lacks Version = 'data', the tables_db script runs and the Version row is rewritten.
     * loadDatabase then seeds the db table if it is empty. Returns false when the open fails or
     * anything throws (logged as DB190).
     */
    public static boolean openConnectionDB1(final ArbDbStyleActivity activity){
        boolean result = true;
        try{
            //--------OpenConDB--------//
            conDB = new ArbDbSQL(activity, "Database", false);
            if (conDB.open()) {
                String verDB = "";
                // Without an Options table verDB stays empty, which differs from dataNameDef and
                // so triggers table creation.
                if(conDB.checkOptionsExists()) {
                    verDB = conDB.getValueStr("Options", "Name",
                            "key = 'Version'", "");
                }
                if (!verDB.equals(dataNameDef)) {
                    conDB.executeFile(R.raw.tables_db, ArbSQLClass.ConvertFile.None);

                    // Delete-then-insert leaves exactly one Version row, whatever the script or
                    // older data left behind.
                    conDB.execute(" delete from Options where key = 'Version' ");
                    conDB.execute(" insert into Options ( key, Name) " +
                            "values ('Version', 'data')");
                }

                loadDatabase();

            } else {
                result = false;
            }
        }catch (Exception e){
            result = false;
            addError("DB190", e);
        }
        return result;
    }

    /**
     * Loads the first Currency row flagged IsDef = 1 into infoDB. When no row is flagged, the
     * previous default-currency values stay. Query errors propagate to the caller, and the cursor
     * is closed either way.
     */
    public static void reloadInfoDatabase1(ArbDbSQL con)throws Exception{
        ArbDbCursor cursor = con.rawQuery("select * from Currency where IsDef = 1 ");
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                infoDB.CurrencyDefGUID = cursor.getGuid("GUID");
                infoDB.CurrencyDefCode = cursor.getStr("Code");
                infoDB.CurrencyDefName = cursor.getStr("Name");
            }
            infoDB.NamePC = "Android";
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts from ArbDbSetting.isUseTransaction and forces false for MySQL. It also forces false
     * for SQLite2 when isRunServerHosts or isRunServerSQL is set. Example: the setting on with
     * SQLite2 and isRunServerSQL true gives false; the setting on with MSSQL gives true.
     */
    public static boolean isTransaction(ArbDbSQL con) {
        boolean isTransaction = ArbDbSetting.isUseTransaction;

        //--------MySQL--------//
        if (con.typeSQL == ArbSQLClass.TypeSQL.MySQL) { // mySQL
            isTransaction = false;
        }

        //--------SQLite2 --------//
        if (con.typeSQL == ArbSQLClass.TypeSQL.SQLite2) { // use SQLite2
            if (ArbDbSetting.isRunServerHosts || ArbDbSetting.isRunServerSQL) {
                isTransaction = false;
            }
        }

        addMes("***************IsTransaction: "
                + con.getDatabaseName() + "_" + Boolean.toString(isTransaction));

        return isTransaction;
    }

    /**
     * Seeds the db table once and does nothing when any row exists. ArbDbSetting.database1 is
     * split on semicolons, and each name followed by a semicolon becomes one row: "a;b;" inserts a
     * and b. Errors are logged as DB191 and stop the remaining inserts.
     */
    public static void loadDatabase() {
        try {
            String Where = "";

            int count = conDB.getCount("db", Where);
            if(count != 0){
                return;
            }
            String DB = new String();
            DB = ArbDbSetting.database1;
            DB = DB.trim();
            while (DB.indexOf(";") > 0) {
                String Data;
                int Index = DB.indexOf(";");
                Data = DB.substring(0, Index);
                DB = DB.substring(Index + 1, DB.length());

                // Rows get Type 4 in sync-type modes (isAppSync) and 0 otherwise. Number is always
                // 1, and both Text and Database hold the name.
                int Type=0;
                if(isAppSync()){
                    Type = 4;
                }

                ArbDbStatement stmn = conDB.compileStatement(" insert into db " +
                        " (Number, Text, Server, [Database], Username, Password, Date, Type, IsView, Port, GUID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                stmn.bindInt(1, 1);
                stmn.bindStr(2, Data);
                stmn.bindStr(3, "");
                stmn.bindStr(4, Data);
                stmn.bindStr(5, "");
                stmn.bindStr(6, "");
                stmn.bindStr(7, getDateNow());
                stmn.bindInt(8, Type);
                stmn.bindBool(9, true);
                stmn.bindInt(10, 0);
                stmn.bindStr(11, newGuid());
                stmn.executeInsert();
            }
        } catch (Exception e) {
            addError("DB191", e);
        }
    }

    /**
     * Runs upgrade steps only when the stored version code is below the app's. For example, stored
     * 210 and app 220 pass 210 to updateFile with update_mssql, converted for the main type, then
     * store 220. Account, Business1, POS and SmartPos modes also run a database repair. Every
     * upgrade sets isUpdateDatabase and calls isChackBlock. Errors are logged as DB192 and skip
     * the rest, including saving the new version code.
     */
    public static void setUpdateFile(ArbDbStyleActivity activity, int Version) {
        try {
            int VersionCode = ArbGlobal.getVersionCode(activity);
            if (Version < VersionCode) {
                if(getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 ||
                        getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL) {
                    conApp.updateFile(R.raw.update_mssql, Version, ArbSQLClass.ConvertFile.MssqlToSqlite);
                }else{
                    if (getTypeMain() == ArbSQLClass.TypeSQL.MySQL) {
                        conApp.updateFile(R.raw.update_mssql, Version, ArbSQLClass.ConvertFile.MssqlToMySQL);
                    } else if (getTypeMain() == ArbSQLClass.TypeSQL.Web) {
                        conApp.updateFile(R.raw.update_mssql, Version, ArbSQLClass.ConvertFile.MssqlToMySQL);
                    }else if (getTypeMain() == ArbSQLClass.TypeSQL.MSSQL) {
                        conApp.updateFile(R.raw.update_mssql, Version, ArbSQLClass.ConvertFile.None);
                    }
                }

                ArbDbSetting.setVersionCode(VersionCode);

                if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                        ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                        ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
                        ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                    ArbDbRepairDatabase repairDatabase = new ArbDbRepairDatabase();
                    repairDatabase.execute(true);
                }

                isUpdateDatabase = true;
                new ArbDbActiveWeb().isChackBlock(activity);
            }
        } catch (Exception e) {
            addError("DB192", e);
        }
    }

    /**
     * Returns the larger of the Pos and EntryBonds row counts from con(). Returns 0 when no
     * connection is selected or a count throws.
     */
    public static int getCountBill() {
        int result = 0;
        try {
            if(con()==null){
                return 0;
            }

            int countPos = con().getCount("Pos", "");
            int countEntry = con().getCount("EntryBonds", "");

            result = countPos;
            if (result < countEntry) {
                result = countEntry;
            }
        } catch (Exception e) {
            addError("DB192", e);
        }
        return result;
    }

    /**
     * Treats a balance as zero unless it passes every non-zero test. Anything beyond plus or minus
     * 100 is non-zero at once. Otherwise it counts as zero when the price text formatted with 0 is
     * "0" or empty, when the value is exactly 0, or when its truncation to int is 0. Example: 0.75
     * truncates to 0 and counts as zero; 5.0 truncates to 5, so it is zero only if its formatted
     * text is "0" or empty.
     */
    public static boolean isBalanceZero(double balance) {
        if (balance > 100) {
            return false;
        }

        if (balance < -100) {
            return false;
        }

        String str = ArbDbFormat.priceFormat(balance, true, 0, false);

        int valueInt = (int) balance;

        if (!str.equals("0") && !str.equals("") && (balance != 0) && (valueInt != 0)) {
            addMes(str);
            addMes(Integer.toString(valueInt));
            return false;
        }

        return true;
    }

    //-----------------Base----------//
    public static int getMaxNumber(String Table) throws Exception{
        return getMaxNumber(Table, "");
    }

    /**
     * Passes the second argument on as the filter of getValueMax for the Number column. getCode
     * passes a where clause in the same position.
     */
    public static int getMaxNumber(String Table, String Guid) throws Exception{
        return con().getValueMax(Table, "Number", Guid);
    }

    /**
     * Returns true when no row of Table has this code, compared after upper-casing both sides.
     * GuidParent is appended verbatim as an extra SQL condition, so it must be a complete clause,
     * not a bare GUID. Any error gives false, the same answer as a duplicate.
     */
    public static boolean checkCode(String Table, String Code, String GuidParent) {
        boolean result = false;
        try {
            String Where = " upper(Code) = '" + restoreCurrectSQL(Code.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB237", e);
        }
        return result;
    }

    /**
     * Same test, but it excludes the row whose GUID is given, so an edited record does not clash
     * with its own code.
     */
    public static boolean checkCode(String Table, String Code, String Guid, String GuidParent) {
        boolean result = false;
        try {
            String Where = " GUID <> '" + Guid + "' and upper(Code) = '" + restoreCurrectSQL(Code.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB243", e);
        }
        return result;
    }

    /**
     * Name counterpart of checkCode: an exact match after upper-casing, with GuidParent appended
     * as a raw condition and false on error.
     */
    public static boolean checkName(String Table, String Name, String GuidParent) {
        boolean result = false;
        try {
            String Where = " upper(Name) = '" + restoreCurrectSQL(Name.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB238", e);
        }
        return result;
    }

    /**
     * Edit variant: the row with the given GUID is ignored when counting names.
     */
    public static boolean checkName(String Table, String Name, String Guid, String GuidParent) {
        boolean result = false;
        try {
            String Where = " GUID <> '" + Guid + "' and upper(Name) = '" + restoreCurrectSQL(Name.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB242", e);
        }
        return result;
    }

    /**
     * Generic form of checkName for any column. Field is inserted into the SQL as written, so it
     * must be a valid column name of Table.
     */
    public static boolean checkField(String Table, String Field, String Name, String GuidParent) {
        boolean result = false;
        try {
            String Where = " upper(" + Field + ") = '" + restoreCurrectSQL(Name.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB238", e);
        }
        return result;
    }

    /**
     * Edit variant of checkField that skips the row with the given GUID.
     */
    public static boolean checkField(String Table, String Field, String Name, String Guid, String GuidParent) {
        boolean result = false;
        try {
            String Where = " GUID <> '" + Guid + "' and upper(" + Field + ") = '" + restoreCurrectSQL(Name.toUpperCase()) + "' ";
            if (!GuidParent.equals("")) {
                Where += " and " + GuidParent;
            }

            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB242", e);
        }
        return result;
    }

    /**
     * Returns true when the value matches none of the five columns Barcode to Barcode5. Unlike the
     * code and name checks, the comparison is not upper-cased.
     */
    public static boolean checkBarcode(String Table, String Barcode) {
        boolean result = false;
        try {
            String barcodeSQL = restoreCurrectSQL(Barcode);
            String Where = " (Barcode = '" + barcodeSQL + "'" + " or Barcode2 = '" + barcodeSQL + "'" +
                    " or Barcode3 = '" + barcodeSQL + "'" + " or Barcode4 = '" + barcodeSQL + "'" +
                    " or Barcode5 = '" + barcodeSQL + "') ";
            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB241", e);
        }
        return result;
    }

    /**
     * Edit variant that ignores the row with the given GUID, so a record keeps its own barcodes.
     */
    public static boolean checkBarcode(String Table, String Barcode, String Guid) {
        boolean result = false;
        try {
            String barcodeSQL = restoreCurrectSQL(Barcode);
            String Where = " (GUID <> '" + Guid + "') and " +
                    "(Barcode = '" + barcodeSQL + "'" + " or Barcode2 = '" + barcodeSQL + "'" +
                    " or Barcode3 = '" + barcodeSQL + "'" + " or Barcode4 = '" + barcodeSQL + "'" +
                    " or Barcode5 = '" + barcodeSQL + "') ";
            if (con().getCount(Table, Where) == 0) {
                result = true;
            }
        } catch (Exception e) {
            addError("DB240", e);
        }
        return result;
    }

    /**
     * Without a loaded language the text comes back untouched, and the translation table is not
     * applied either. With one, the ArbLang result passes through repairTranslation.
     */
    public static String getLang(String text) {
        if (lang == null) {
            return text;
        } else {
            return repairTranslation(lang.getLang(text));
        }
    }

    /**
     * Falls back to the string resource from the main activity when no language is loaded. Only
     * the loaded-language path applies repairTranslation.
     */
    public static String getLang(int id) {
        if (lang == null) {
            return activity.getString(id);
        } else {
            return repairTranslation(lang.getLang(id));
        }
    }

    /**
     * Loads the printer language on first call. reloadLangPrinter assigns langPrinter before
     * loading, so the resource fallback below is reached only when constructing ArbLang itself
     * throws.
     */
    public static String getLangPrinter(int id) {
        if(langPrinter == null){
            reloadLangPrinter(activity, ArbDbSetting.indexLangPrinter);
        }

        if (langPrinter == null) {
            return activity.getString(id);
        } else {
            return repairTranslation(langPrinter.getLang(id));
        }
    }

    /**
     * Right-to-left layout follows the EngToArb conversion only, which reloadLang picks for
     * indexLang 1.
     */
    public static boolean isRightLayout() {
        if (lang == null) {
            return false;
        }
        return lang.defType == ArbLang.TConvertType.EngToArb;
    }

    /**
     * Applies the Translation table rows after the language lookup. In partial mode each Name
     * found inside the text is replaced in table order, so later rows see earlier replacements:
     * (Bill→Invoice) then (Invoice→Receipt) turn "Bill" into "Receipt". In exact mode the whole
     * text must equal a Name, and the same chaining happens. Any exception returns the original
     * text.
     */
    public static String repairTranslation(String text) {
        String result = text;
        try {
            if (translation == null) {
                return text;
            }

            if (ArbDbSetting.isUsePartialTranslations) {
                for (int i = 0; i < translation.length; i++) {
                    String name = translation[i].Name;
                    if (result.contains(name)) {
                        result = result.replace(name, translation[i].Value);
                    }
                }
            } else {
                for (int i = 0; i < translation.length; i++) {
                    String name = translation[i].Name;
                    if (result.equals(name)) {
                        result = translation[i].Value;
                    }
                }
            }
        } catch (Exception e) {
            addError("DB240", e);
            return text;
        }
        return result;
    }

    /**
     * Reads Translation rows through conSync(), ordered by Number. No rows set translation to
     * null, and an error leaves the previous table in place because the new rows are built in a
     * local array.
     */
    public static void reloadTranslation() {
        ArbDbCursor Cur = null;
        try {
            Cur = conSync().rawQuery("select Name, Value from Translation order by Number");
            Cur.moveToFirst();

            if (Cur.getCountRow() == 0) {
                translation = null;
            } else {
                // filled before it is shared: the screens read it meanwhile
                ArbDbClass.Translation[] rows = new ArbDbClass.Translation[Cur.getCountRow()];
                // Starts at -1 so the first increment writes slot 0. The array is sized from
                // getCountRow before the loop.
                int i = -1;
                while (!Cur.isAfterLast()) {
                    i++;
                    rows[i] = new ArbDbClass.Translation();
                    rows[i].Name = Cur.getStr("Name");
                    rows[i].Value = Cur.getStr("Value");
                    Cur.moveToNext();
                }
                translation = rows;
            }
        } catch (Exception e) {
            addError("DB240", e);
        } finally {
            if(Cur != null){
                try {
                    Cur.close();
                } catch (Exception e) {
                    addError("DB240", e);
                }
            }
        }
    }

    /**
     * Shortcut for activity screens: no dialog, and isBH defaults to true.
     */
    public static void setColorLayout(ArbStyleActivity activity, int id){
        setColorLayout(activity, null, id, true);
    }

    /**
     * Activity shortcut that passes isBH through unchanged.
     */
    public static void setColorLayout(ArbStyleActivity activity, int id, boolean isBH){
        setColorLayout(activity, null, id, isBH);
    }

    public static void gravityTextView(Dialog dialog, int id){
        activity.gravityTextView(dialog, id);
    }

    //styleIndex = 0 Default
    //styleIndex = 1 Blue
    //styleIndex = 2 Green
    public static void setColorLayout(ArbStyleActivity styleActivity,
                                       Dialog dialog, int id, boolean isBH){
        // Sizes the screen or dialog first, then recolours it from the previous style
        // (styleIndexOld) to the current one (styleIndex) using six ColorLayout pairs: button
        // drawable, title background, border, background, main title and part background. isBH
        // makes a blue or green target always map from the default colours and is checked before
        // the old index; with styleIndex 0 it has no effect. When the old and new styles match and
        // isBH is false, nothing is recoloured. Errors are logged as DB158.
        try {
            // Sizing and recolouring go to the activity when one is given, otherwise to the
            // dialog. The static main activity performs both and is the Context for every
            // ColorLayout.
            if(styleActivity != null) {
                activity.setSizeLayout(styleActivity, id,
                        ArbDbSetting.typeSize);
            }
            else{
                activity.setSizeLayout(dialog, id,
                        ArbDbSetting.typeSize);
            }

            if (ArbDbSetting.styleIndex == 0) { // Default
                if (ArbDbSetting.styleIndexOld == 1) { // Old Blue
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    // For the button entry, source and target are drawable ids assigned directly.
                    // The other five pairs are colour resources passed to the constructor.
                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_blue;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_blue, R.color.arb_db_back_title);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border_blue, R.color.arb_db_border);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background_blue, R.color.arb_db_background);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part_blue, R.color.arb_db_back_part);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity,
                                id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                }
                else if (ArbDbSetting.styleIndexOld == 2) { // Old Green
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_green;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_green, R.color.arb_db_back_title);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border_green, R.color.arb_db_border);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background_green, R.color.arb_db_background);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part_green, R.color.arb_db_back_part);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity,
                                id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                }
            }
            else if (ArbDbSetting.styleIndex == 1) { // Blue
                // isBH wins over the old index. With styleIndex 1, old index 2 and isBH true, the
                // default→blue map is used, not green→blue.
                if (ArbDbSetting.styleIndexOld == 0 || isBH) { // Old Default
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_blue;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title, R.color.arb_db_back_title_blue);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border, R.color.arb_db_border_blue);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background, R.color.arb_db_background_blue);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_blue);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part, R.color.arb_db_back_part_blue);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity, id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                } else if (ArbDbSetting.styleIndexOld == 2) { // Old Green
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_green;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_blue;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_green, R.color.arb_db_back_title_blue);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border_green, R.color.arb_db_border_blue);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background_green, R.color.arb_db_background_blue);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main_blue);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part_green, R.color.arb_db_back_part_blue);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity, id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                }
            }
            else if (ArbDbSetting.styleIndex == 2) { // Green
                if (ArbDbSetting.styleIndexOld == 0 || isBH) { // Old Default
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_green;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title, R.color.arb_db_back_title_green);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border, R.color.arb_db_border_green);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background, R.color.arb_db_background_green);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_green);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part, R.color.arb_db_back_part_green);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity, id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                } else if (ArbDbSetting.styleIndexOld == 1) { // Old Blue
                    ArbDbClass.ColorLayout [] colorLayout = new ArbDbClass.ColorLayout[6];

                    colorLayout[0] = new ArbDbClass.ColorLayout(activity, 0, 0);
                    colorLayout[0].colorSource = R.drawable.arb_db_button_blue;
                    colorLayout[0].colorTarget = R.drawable.arb_db_button_green;

                    colorLayout[1] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_blue, R.color.arb_db_back_title_green);

                    colorLayout[2] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_border_blue, R.color.arb_db_border_green);

                    colorLayout[3] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_background_blue, R.color.arb_db_background_green);

                    colorLayout[4] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main_green);

                    colorLayout[5] = new ArbDbClass.ColorLayout(activity,
                            R.color.arb_db_back_part_blue, R.color.arb_db_back_part_green);

                    if(styleActivity != null) {
                        activity.setColorLayout(styleActivity, id, colorLayout);
                    }
                    else{
                        activity.setColorLayout(dialog, id, colorLayout);
                    }
                }
            }
        }catch (Exception e){
            addError("DB158", e);
        }
    }

    /**
     * Resets the current language and re-applies it to R.id.layout_main before building a new one,
     * then loads the English, Arabic and chosen language files. indexLang 1 uses EngToArb, 2 or
     * more uses EngToLat, and anything else (0 or negative) uses no conversion. If loading throws,
     * lang already points at the new object; the error is logged as DB067.
     */
    public static void reloadLang(ArbDbStyleActivity activity, int indexLang) {
        try {
            if (lang != null) {
                lang.setDefault();
                setLayoutLang(activity, R.id.layout_main);
            }
            lang = new ArbLang(activity);

            int idEN = ArbFile.getRawID(activity, "lang_en");
            int idAR = ArbFile.getRawID(activity, "lang_ar");
            int idFile = ArbInfo.getFileLang(activity, indexLang);

            if (indexLang >= 2) {
                lang.load(idEN, idAR, idFile, ArbLang.TConvertType.EngToLat);
            } else if (indexLang == 1) {
                lang.load(idEN, idAR, idFile, ArbLang.TConvertType.EngToArb);
            } else {
                lang.load(idEN, idAR, idFile, ArbLang.TConvertType.None);
            }
        } catch (Exception e) {
            addError("DB067", e);
        }
    }

    /**
     * Printer counterpart of reloadLang with the same index mapping. It touches no layout and
     * needs only a Context.
     */
    public static void reloadLangPrinter(Context context, int indexLang) {
        try {
            langPrinter = new ArbLang(context);

            int idEN = ArbFile.getRawID(context, "lang_en");
            int idAR = ArbFile.getRawID(context, "lang_ar");
            int idFile = ArbInfo.getFileLang(context, indexLang);

            if (indexLang >= 2) {
                langPrinter.load(idEN, idAR, idFile, ArbLang.TConvertType.EngToLat);
            } else if (indexLang == 1) {
                langPrinter.load(idEN, idAR, idFile, ArbLang.TConvertType.EngToArb);
            } else {
                langPrinter.load(idEN, idAR, idFile, ArbLang.TConvertType.None);
            }
        } catch (Exception e) {
            addError("DB067", e);
        }
    }

    /**
     * Application-type modes. openConnection uses this to give each database its own defPath
     * folder.
     */
    public static boolean isApplication1(){
        return  ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket;
    }

    /**
     * POS features need the isPartPos setting and one of the Account, POS or Distribution modes.
     */
    public static boolean isShowPos(){
        return ArbDbSetting.isPartPos &&
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution);
    }

    /**
     * Sync-type modes. openConnection refuses a SQLite2 main type for them, and loadDatabase gives
     * their rows Type 4.
     */
    public static boolean isAppSync() {
        return  ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1;
    }

    /**
     * Finds the layout by id in the activity and lets the activity apply the current language. A
     * view that is not a LinearLayout throws ClassCastException, which is logged as DB068.
     */
    public static void setLayoutLang(ArbLangActivity activity, int id) {
        try {
            LinearLayout layout = (LinearLayout) (activity).findViewById(id);
            activity.setLayoutLang(layout);
        } catch (Exception e) {
            addError("DB068", e);
        }
    }

    /**
     * The layout is looked up in the dialog, but the static main activity applies the language to
     * it.
     */
    public static void setLayoutLang(Dialog dialog, int id) {
        try {
            LinearLayout layout = (LinearLayout) dialog.findViewById(id);
            activity.setLayoutLang(layout);
        } catch (Exception e) {
            addError("DB129", e);
        }
    }

    public static String getYearNow() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("yyyy", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return result;
    }

    /**
     * Returns today's date with a literal 00:00:00 time. Locale.US keeps ASCII digits whatever the
     * device language.
     */
    public static String getDateNow() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return result;
    }

    /**
     * Expects yyyy-MM-dd at the start of the string: the year comes from characters 0–3, the month
     * from 5–6 and the day from 8–9, so shorter input throws and returns "". The day name uses the
     * device's default locale, unlike the other formatters here, which fix Locale.US.
     */
    public static String getDayName(String formatDate) {
        String result = "";

        try {
            int year = ArbConvert.StrToInt(formatDate.substring(0, 4).trim());
            int month = ArbConvert.StrToInt(formatDate.substring(5, 7).trim());
            int day = ArbConvert.StrToInt(formatDate.substring(8, 10).trim());

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day);

            Date date = calendar.getTime();
            SimpleDateFormat simp = new SimpleDateFormat("EEEE");
            result = simp.format(date);
        } catch (Exception e) {
            addError("DB128", e);
        }
        return result;
    }

    public static String getDateTimeNow() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB130", e);
        }
        return result;
    }

    public static String getTimeNow() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("HH:mm:ss", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return result;
    }

    public static String getDateNowText() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return result;
    }

    public static String getTimeNowShort() {
        String result = "";

        try {
            Date dateNow = new Date();
            SimpleDateFormat simp = new SimpleDateFormat("HH:mm", Locale.US);
            result = simp.format(dateNow);
        } catch (Exception e) {
            addError("DB131", e);
        }
        return result;
    }

    public static void showMesSupportedDemo() {
        showMes(R.string.meg_service_not_supported_limited);
    }

    public static void showMesLargerDemo() {
        showMes(R.string.meg_number_larger_limited);
    }

    /**
     * Posts the toast to the UI thread, so background work can call it. The text goes through
     * getLang only when a language is loaded.
     */
    public static void showMes(final String mes) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lang == null) {
                            toastMakeText(mes);
                        } else {
                            toastMakeText(getLang(mes));
                        }
                    } catch (Exception e) {
                        addError("DB132", e);
                    }
                }
            });
        } catch (Exception e) {
            addError("DB132", e);
        }
    }

    /**
     * Also runs on the UI thread. The resource text is translated through getLang when a language
     * is loaded; otherwise it is read with getString.
     */
    public static void showMes(final int mes) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lang == null) {
                            toastMakeText(activity.getString(mes));
                        } else {
                            toastMakeText(getLang(mes));
                        }
                    } catch (Exception e) {
                        addError("DB135", e);
                    }
                }
            });
        } catch (Exception e) {
            addError("DB185", e);
        }
    }

    //-----------Messages shown within 3 seconds are merged into one toast----------//
    public static String makeTextHold = "";
    /**
     * Each call appends its text to makeTextHold, shows the whole buffer, and schedules a reset 3
     * seconds later. Earlier resets are not cancelled, so the buffer empties 3 seconds after the
     * first message of a burst. Example: messages at 0 s and 2 s give a second toast with both
     * lines, and one at 4 s stands alone. new Handler() needs a Looper on the calling thread,
     * which showMes provides by running on the UI thread.
     */
    public static void toastMakeText(String mes) {
        try {
            if (makeTextHold.equals("")) {
                makeTextHold = mes;
            } else {
                makeTextHold = makeTextHold + "\n" + mes;
            }

            Toast.makeText(activity, makeTextHold, Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeTextHold = "";
                }
            }, 3000);
        } catch (Exception e) {
            addError("DB185", e);
        }
    }

    /**
     * Swaps the two name columns: with isUseLatinName on, LatinName is the display field and Name
     * the secondary one. getFieldLatinName always returns the other column.
     */
    public static String getFieldName() {
        if (ArbDbSetting.isUseLatinName) {
            return "LatinName";
        } else {
            return "Name";
        }
    }

    public static String getFieldLatinName() {
        if (ArbDbSetting.isUseLatinName) {
            return "Name";
        } else {
            return "LatinName";
        }
    }

    public static void setSizeTextView(TextView textView){
        setSizeTextView(activity, textView);
    }

    /**
     * Uses the given activity when present, else the main one. When both are null, nothing
     * happens.
     */
    public static void setSizeTextView(ArbDbStyleActivity activity, TextView textView){
        try {
            if(activity != null){
                activity.setSizeTextView(textView, ArbDbSetting.typeSize);
            }
            else if(ArbDbGlobal.activity!=null){
                ArbDbGlobal.activity.setSizeTextView(textView, ArbDbSetting.typeSize);
            }
        }catch (Exception e){
            addError("DB196", e);
        }
    }

    /**
     * Grid row colour for the current style: 2 gives green, 1 gives blue, anything else the
     * default. Returns 0 on error.
     */
    public static int getRowDefaultColor() {
        try {
            if (ArbDbSetting.styleIndex == 2) {
                return activity.getResources().getColor(R.color.arb_db_back_grid_green);
            } else if (ArbDbSetting.styleIndex == 1) {
                return activity.getResources().getColor(R.color.arb_db_back_grid_blue);
            } else {
                return activity.getResources().getColor(R.color.arb_db_back_grid);
            }
        } catch (Exception e) {
            addError("DB247", e);
            return 0;
        }
    }

    public static int getRowSelectColor() {
        return activity.getResources().getColor(R.color.arb_db_select_row);
    }

    /**
     * Returns the value of the last run of digits in the string, scanning from the end: "INV-0042"
     * gives 42 and "A12B" gives 12. The first non-digit found to the left of that run sets Start
     * and stops collecting, so earlier digits are ignored. No digits give 0; an exception gives 1
     * and is logged as DB017.
     */
    private static int strToIntLast(String str){
        try {
            int Start = -1;
            int End = -1;
            String result = "";
            for (int i = str.length() - 1; i >= 0; i--) {
                String chr = str.substring(i, i + 1);
                if (chr.equals("0") ||
                        chr.equals("1") ||
                        chr.equals("2") ||
                        chr.equals("3") ||
                        chr.equals("4") ||
                        chr.equals("5") ||
                        chr.equals("6") ||
                        chr.equals("7") ||
                        chr.equals("8") ||
                        chr.equals("9")) {
                    if (End == -1) {
                        End = i;
                    }

                    if (End >= 0 && Start == -1) {
                        result = chr + result;
                    }
                } else {
                    if ((End > i) && (Start == -1)) {
                        Start = i;
                    }
                }
            }

            int res = 0;
            if (!result.equals("")) {
                res = ArbConvert.StrToInt(result, 0);
            }

            return res;
        }catch (Exception e){
            addError("DB017", e);
        }
        return 1;
    }

    /**
     * Gives the next code after a stored one. An empty or blank code gives "1"; otherwise the
     * result is the last digit run plus one, so prefixes and leading zeros are lost: "INV-0042"
     * gives "43".
     */
    private static String getCodeNext(String code) {
        try {
            String result = "1";
            code = code.trim();
            if (code.equals("")) {
                result = "1";
            } else {
                if (!code.equals("")) {
                    int res = strToIntLast(code) + 1;
                    result = Integer.toString(res);
                } else {
                    result = "1";
                }
            }
            return result;
        }catch (Exception e){
            addError("DB015", e);
        }
        return "1";
    }

    public static String getCode(String tableName) {
        return getCode(tableName, "Code", "");
    }

    /**
     * Returns the code unchanged when no row within Where uses it. Otherwise it parses the code as
     * an integer and counts upward until a free value is found: with 43 and 44 taken and 45 free,
     * the result is "45". Each step costs one count query, and on error the original code is
     * returned.
     */
    public static String checkCodeRepeter(String tableName, String fieldCode, String code, String Where){
        try {
            String where = (Where.equals("") ? "" : Where + " and ") +
                    fieldCode + " = '" + code + "'";
            int countRepeat = con().getCount(tableName, where);
            if (countRepeat == 0) {
                return code;
            } else {
                int codeNumber = ArbConvert.StrToInt(code);
                codeNumber += 1;

                where = (Where.equals("") ? "" : Where + " and ") +
                        fieldCode + " = '" + Integer.toString(codeNumber) + "'";

                countRepeat = con().getCount(tableName, where);
                while (countRepeat > 0) {
                    codeNumber += 1;

                    where = (Where.equals("") ? "" : Where + " and ") +
                            fieldCode + " = '" + Integer.toString(codeNumber) + "'";
                    countRepeat = con().getCount(tableName, where);
                }
                return Integer.toString(codeNumber);
            }
        } catch (Exception e) {
            addError("DB089", e);
        }
        return code;
    }

    /**
     * Proposes the next code for a table. The query picks the code whose integer value equals the
     * largest integer code among rows matching Where, using CONVERT for MSSQL, CONVERT to UNSIGNED
     * for MySQL and Web, and CAST to bigint otherwise. With no result it falls back to the highest
     * Number. getCodeNext then adds one and checkCodeRepeter skips values in use. Example: codes
     * 7, 12 and 9 give 12, then "13", or "14" if "13" exists.
     */
    public static String getCode(String tableName, String fieldCode, String Where) {
        String result = "";
        try {
            String strSQL = " select " + fieldCode + " as Code from " + tableName + " where ";

            if (getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                strSQL += " (CONVERT(INTEGER, " + fieldCode + ")" +
                        " = (SELECT Max(COALESCE(CONVERT(INTEGER, " + fieldCode + "), 0)) ";
            }
            else if (getTypeCon() == ArbSQLClass.TypeSQL.MySQL || getTypeCon() == ArbSQLClass.TypeSQL.Web) {
                strSQL += " (CONVERT(" + fieldCode + ", UNSIGNED INTEGER)" +
                        " = (SELECT Max(COALESCE(CONVERT(" + fieldCode + ", UNSIGNED INTEGER), 0)) ";
            }
            else {
                strSQL += " (CAST([" + fieldCode + "] as bigint) " +
                        "= (SELECT Max(COALESCE(CAST([" + fieldCode + "] as bigint), 0)) ";
            }
            strSQL += " from " + tableName + " ";

            //--------------Where--------------
            if (!Where.equals("")) {
                // Where filters both the inner MAX subquery and the outer select, so the maximum
                // and the matching row come from the same subset.
                strSQL += " where " + Where;
            }
            strSQL += " )) ";

            //Where
            if (!Where.equals("")) {
                strSQL += " and " + Where;
            }
            // An empty result, as for an empty table, makes the highest Number seed the sequence:
            // a highest Number of 5 proposes "6". On error, result keeps whatever value it had
            // reached.
            result = con().getValueSQL(strSQL, "Code", "");
            if (result.equals("")) {
                int cur = con().getValueMax(tableName, "Number", Where);
                result = Integer.toString(cur);
            }
            result = getCodeNext(result);

            result = checkCodeRepeter(tableName, fieldCode, result, Where);

        } catch (Exception e) {
            addError("DB227", e);
        }
        return result;
    }
    //------------------------------------------------------------------------------------//

    public static void setMaterialQtyBill(String MatGUID, String StoreGUID, double Qty) throws Exception {
        // Adds Qty (negative to subtract) to Materials.Qty and to the matching StoresInventory
        // row. Does nothing unless isMatWarehouseAuto is on, and skips MSSQL connections unless
        // isStoreUser0 is set.
        if(!ArbDbSetting.isMatWarehouseAuto){return;}

        //-------------Check-----------------//
        boolean isSetPos = false;
        if (isStoreUser0 || getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
            isSetPos = true;
        }

        if (!isSetPos) { // Skipped for MSSQL unless isStoreUser0
            return;
        }

        //-------------ChPosQty-----------------//
        String strSQL = " update Materials set ";

        // Qty is written into the SQL text through Double.toString, so -2.5 becomes "Qty = Qty +
        // -2.5".
        strSQL += " Qty = Qty + " + Double.toString(Qty);

        strSQL += ", ModifiedDate = '" + getDateTimeNow() + "' ";

        strSQL += " where GUID = '" + MatGUID + "'";
        con().execSQL(strSQL);

        //-------------Store Bill-----------------//
        if (!StoreGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // The store row is updated when one exists for this material and store; otherwise it
            // is inserted with the quantity as its starting value.
            String Where = "MaterialGUID = '" + MatGUID + "' and StoreGUID = '" + StoreGUID + "'";
            int Count = con().getCount("StoresInventory", Where);
            if (Count > 0) {//UpDte
                ArbDbStatement stmn = con().compileStatement(" update StoresInventory set  " +
                        " Qty = Qty + ? " + ", ModifiedDate = ? " +
                        " where MaterialGUID = ? and StoreGUID = ? ");

                stmn.bindDouble(1, Qty);
                stmn.bindDateTime(2, getDateTimeNow());
                stmn.bindGuid(3, MatGUID);
                stmn.bindGuid(4, StoreGUID);

                stmn.executeUpdate();
            } else {//InSert
                ArbDbStatement stmn = con().compileStatement(" insert into StoresInventory " +
                        " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                        " values " +
                        " (?, ?, ?, ?, ?) ");

                stmn.bindGuid(1, newGuid());
                stmn.bindGuid(2, MatGUID);
                stmn.bindGuid(3, StoreGUID);
                stmn.bindDouble(4, Qty);
                stmn.bindDateTime(5, getDateTimeNow());

                stmn.executeInsert();
            }
        }
    }

    /**
     * POS counterpart of setMaterialQtyBill. It adds QtyBill + QtyGift to Materials.QtyPos and to
     * the StoresPos row of the store, with the same setting and MSSQL guards. Example: 3 sold plus
     * 1 gift adds 4.
     */
    public static void setMaterialQtyPos(String MatGUID, String StoreGUID,
                                         double QtyBill, double QtyGift) throws Exception {
        if(!ArbDbSetting.isMatWarehouseAuto){return;}

        //-------------Check-----------------//
        boolean isSetPos = false;
        if (isStoreUser0 || getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
            isSetPos = true;
        }

        if (!isSetPos) { // Skipped for MSSQL unless isStoreUser0
            return;
        }

        double Qty = QtyBill + QtyGift;

        //-------------ChPosQty-----------------//
        String strSQL = " update Materials set ";

        strSQL += " QtyPos = QtyPos + " + Double.toString(Qty);

        strSQL += ", ModifiedDate = '" + getDateTimeNow() + "' ";

        strSQL += " where GUID = '" + MatGUID + "'";
        con().execSQL(strSQL);

        //-------------Store Bill-----------------//
        if (!StoreGUID.equals("00000000-0000-0000-0000-000000000000")) {
            String Where = "MaterialGUID = '" + MatGUID + "' and StoreGUID = '" + StoreGUID + "'";
            int Count = con().getCount("StoresPos", Where);
            if (Count > 0) {//UpDte
                ArbDbStatement stmn = con().compileStatement(" update StoresPos set  " +
                        " Qty = Qty + ? " + ", ModifiedDate = ? " +
                        " where MaterialGUID = ? and StoreGUID = ? ");

                stmn.bindDouble(1, Qty);
                stmn.bindDateTime(2, getDateTimeNow());
                stmn.bindGuid(3, MatGUID);
                stmn.bindGuid(4, StoreGUID);

                stmn.executeUpdate();
            } else {//InSert
                ArbDbStatement stmn = con().compileStatement(" insert into StoresPos " +
                        " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                        " values " +
                        " (?, ?, ?, ?, ?) ");

                stmn.bindGuid(1, newGuid());
                stmn.bindGuid(2, MatGUID);
                stmn.bindGuid(3, StoreGUID);
                stmn.bindDouble(4, Qty);
                stmn.bindDateTime(5, getDateTimeNow());

                stmn.executeInsert();
            }
        }
    }

    /**
     * Re-reads the lines of bill GuidBill from tableName and feeds each one to the POS or bill
     * stock updater. Input bills negate Qty and BonusQty first, so a line of 5 becomes -5. POS
     * lines all use StoreGUIDVal, while bill lines use each line's own StoreGUID. Runs only with
     * isMatWarehouseAuto on and a non-MSSQL connection; isStoreUser0 is not considered. The cursor
     * is closed even when an update throws.
     */
    public static void deleteMaterialQty(String tableName, String GuidBill, String StoreGUIDVal, boolean isInput, boolean isPOS) throws Exception {
        if(!ArbDbSetting.isMatWarehouseAuto){return;}

        //-------------Check-----------------//
        boolean isSetPos = false;
        if (getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
            isSetPos = true;
        }

        if (!isSetPos) { // Skipped for MSSQL
            return;
        }//-----------------------------------//

        String strSQL = "";

        if(!isPOS) {
            strSQL = " select MaterialGUID, Qty, BonusQty ";
            strSQL += " ,StoreGUID ";
        }else{
            strSQL = " select MaterialGUID, Qty, BonusQty ";
        }

        strSQL += " from " + tableName + " where ParentGUID = '" + GuidBill + "' ";
        ArbDbCursor cur = null;


        try {
            addMes(strSQL);
            cur = con().rawQuery(strSQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String MatGUID = cur.getGuid("MaterialGUID");
                double Qty = cur.getDouble("Qty");
                double BonusQty = cur.getDouble("BonusQty");

                if (isInput) {
                    Qty = -1 * Qty;
                    BonusQty = -1 * BonusQty;
                }

                if(isPOS){
                    setMaterialQtyPos(MatGUID, StoreGUIDVal, Qty, BonusQty);
                }
                else {
                    setMaterialQtyBill(MatGUID, cur.getGuid("StoreGUID"), Qty);
                }
                cur.moveToNext();
            }
        } finally {
            if(cur!=null){
                cur.close();
                cur = null;
            }
        }
    }

    /**
     * Recycles a bitmap unless it is null or already recycled. The bitmap must not be drawn
     * afterwards.
     */
    public static void freeBitmap(Bitmap bitmap){
        try {
            if (bitmap != null) {
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }catch (Exception e){
            addError("DB260", e);
        }
    }

    /**
     * A negative VAT rate marks a price that already includes tax: the sign is dropped and type 0
     * is used. Zero or positive rates use type 1, where tax is added on top.
     */
    public static double getCalcVAT(double price, double VAT){
        int type = 1;
        if(VAT < 0){
            VAT *= -1;//abs
            type = 0;
        }
        return getTax1(price, VAT, type);
    }

    //type = 0 VATInc type = 1 VATEx
    public static double getTax1(double price, double VAT, int type){
        // Type 1 returns price × VAT / 100, so 100 at 15 gives 15. Type 0 returns the tax
        // contained in the price as a negative value, so 115 at 15 gives -(115 - 100) = -15. A
        // zero rate returns 0 before any work. The result is rounded by formatting with
        // ArbDbFormat.price and parsing back, and 0 is returned if that fails.
        if(VAT == 0){return 0;}

        double result = price * VAT / 100;
        if (type == 0) {
            result = (price - (price / (1 + VAT / 100))) * -1;
        }

        try {
            String strPrice = ArbDbFormat.price(result);
            return ArbConvert.StrToDouble(strPrice);
        }catch (Exception e){
            addError("DB261", e);
        }
        return 0;
    }

    /**
     * Stamps that use only underscores as separators, for backup file names. getTimeBackup adds
     * the hour and minute.
     */
    public static String getDateBackup() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String getTimeBackup() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
        return simpleDateFormat.format(date);
    }

    //---------------------Input Pic To---------------------//
    public static void openBarcode(ArbDbStyleActivity activity){
        // Uses default request code 6. The scan result comes back through onActivityResult of the
        // given activity.
        openBarcode(activity, 6);
    }

    public static void openBarcode(ArbDbStyleActivity activity, int resultCode){
        try{
            Intent intBarcode = new Intent(activity, ArbBarcodeActivity.class);
            activity.startActivityForResult(intBarcode, resultCode);
        }catch (Exception e){
            addError("DB269", e);
        }
    }

    /**
     * Default picker for images with request code 5. The default folder is created after the
     * picker has been launched.
     */
    public static void openFileManger(ArbDbStyleActivity activity) {
        openFileManger(activity, "image/*", 5);
        ArbDbSdcard.createPathDef();
    }

    public static void openFileManger(ArbDbStyleActivity activity, int resultCode) {
        openFileManger(activity, "image/*", resultCode);
        ArbDbSdcard.createPathDef();
    }

    /**
     * Opens the system chooser for ACTION_GET_CONTENT with the given MIME type. The result arrives
     * under resultCode.
     */
    private static void openFileMangerOut(ArbDbStyleActivity activity, String type, int resultCode) {
        try {
            addMes("openFileMangerOut type: " + type);

            Intent intent = new Intent();
            intent.setType(type);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select File"),
                    resultCode);
        }catch (Exception e){
            addError("DB262", e);
        }
    }

    /**
     * With isFileMangerOut1 set, goes straight to the system chooser. Otherwise it launches the
     * file-manager package named in id through its own action, passing the MIME type as the "type"
     * extra. If that package is missing or launching throws, a dialog offers to open that app or
     * fall back to the system chooser.
     */
    public static void openFileManger(ArbDbStyleActivity activity, String type, int resultCode) {
        try{
            if (ArbDbSetting.isFileMangerOut1) {
                openFileMangerOut(activity, type, resultCode);
            } else {
                String id = "com.goldensoft.filemanager";

                boolean isOpenDialog = true;
                try{
                    if (ArbSystem.isPackageExisted(activity, id)) {
                        Intent intent = new Intent("com.goldensoft.filemanager.get");
                        intent.putExtra("type", type);
                        activity.startActivityForResult(intent, resultCode);
                        isOpenDialog = false;
                    }
                }catch (Exception ignored){}

                if(isOpenDialog) {
                    openAppDialogFile(activity, type, resultCode, id);
                }
            }
        }catch (Exception e){
            addError("DB263", e);
        }
    }

    /**
     * OK hands idApp to ArbInternet.openApp. Cancel opens the system chooser with the same type
     * and request code, so the caller can still receive a file.
     */
    public static void openAppDialogFile(final ArbDbStyleActivity activity,
                                         final String type, final int resultCode, final String idApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getLang(R.string.mes_best_installation_file_manager));
        builder.setNeutralButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ArbInternet.openApp(activity, idApp);
            }
        });
        builder.setNegativeButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFileMangerOut(activity, type, resultCode);
            }
        });
        builder.show();
    }

    /**
     * Turns a stored colour without alpha into an opaque ARGB int. Negative values already have
     * the top alpha bit set and are returned as is. Otherwise the hex is padded to six digits and
     * prefixed with F up to eight, so 0x00FF00 (65280) gives FF00FF00, returned as a negative int
     * through the long parse.
     */
    public static int getColorHex(int Color) {
        if ((Color < 0))
            return Color;

        try {
            String hexAlpha = Integer.toHexString(Color);
            while (hexAlpha.length() < 6) {
                hexAlpha = "0" + hexAlpha;
            }

            while ((hexAlpha.length() < 8)) {
                hexAlpha = "F" + hexAlpha;
            }

            long res = Long.parseLong(hexAlpha, 16);

            return (int) res;
        } catch (Exception e) {
            addError("DB270", e);
        }

        return Color;
    }

    /**
     * Same as getColorHex, but the first alpha digit becomes C, giving alpha CF: 0x00FF00 gives
     * CF00FF00.
     */
    public static int getColorHexTrans(int Color) {
        if ((Color < 0))
            return Color;

        try {
            String hexAlpha = Integer.toHexString(Color);
            while (hexAlpha.length() < 6) {
                hexAlpha = "0" + hexAlpha;
            }

            while ((hexAlpha.length() < 8)) {
                hexAlpha = "F" + hexAlpha;
            }

            hexAlpha = "C" + hexAlpha.substring(1);

            long res = Long.parseLong(hexAlpha, 16);

            return (int) res;
        } catch (Exception e) {
            addError("DB270", e);
        }

        return Color;
    }

    /**
     * Inverse of getColorHex for storage. Non-negative values pass through, and a negative value
     * has its alpha byte dropped, so FF00FF00 gives 0x00FF00 (65280). 0 is returned as 0 because
     * its hex form is not eight digits.
     */
    public static int getColorDB(int Color) {
        if (Color > 0)
            return Color;

        try {
            String hexAlpha = Integer.toHexString(Color);
            if(hexAlpha.length() == 8){
                hexAlpha = hexAlpha.substring(2, 8);
                long res = Long.parseLong(hexAlpha, 16);
                return (int) res;
            }
        } catch (Exception e) {
            addError("DB266", e);
        }
        return Color;
    }

    /**
     * Logs through the SQL log of the selected connection when one exists; otherwise it uses
     * addMes.
     */
    public static void addMesCon(String mes){
        try {
            if(con()==null){
                addMes(mes);
            }
            else{
                con().addMesSQL(mes);
            }
        }catch (Exception e){
            addError("DB271", e);
        }
    }

    public static void showAbout(){
        new ArbDbAbout(activity);
    }

    /**
     * Replaces the time part of a date string with the merge time. The first 11 characters (date
     * plus separator) are kept and mergeTime1 + ":00" is appended, so mergeTime1 "06:30" ends the
     * result with 06:30:00. A mergeTime1 whose trimmed length is not 5 is reset to "00:00" in the
     * setting itself. Input shorter than 11 characters throws.
     */
    public static String getStartDateMigrate(String value){
        if(ArbDbSetting.mergeTime1.trim().length() != 5){
            ArbDbSetting.mergeTime1 = "00:00";
        }
        return value.substring(0, 11) + ArbDbSetting.mergeTime1 + ":00";
    }

    /**
     * Asks whether to work offline, but only when isAppOffline is set. OK only flips
     * isConOffline1, so later con() calls return conSync; no connection is opened here. The dialog
     * cannot be dismissed by the back key or an outside touch, and Cancel changes nothing.
     */
    private static void checkMesOffline(ArbDbStyleActivity activity){
        if (!ArbDbSetting.isAppOffline) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getLang(R.string.meg_want_work_offline));
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int id) {
                    isConOffline1 = true;
                }
            });
            builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } catch (Exception e) {
            addError("DB161", e);
        }
    }

    /**
     * Checks con() and counts consecutive failures. On the third failure in a row it shows the
     * offline question on the UI thread and restarts the count. Example: fail, fail, fail raises
     * the dialog, while fail, ok, fail does not. con() must be non-null.
     */
    public static boolean isCheckConnect(final ArbDbStyleActivity activity){
        boolean isConnect = con().checkConnect();

        if(isConnect){
            indexConnectOffline = 0;
        }
        else{
            indexConnectOffline += 1;
        }

        if(indexConnectOffline > 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkMesOffline(activity);
                }
            });
            indexConnectOffline = 0;
        }

        return isConnect;
    }

    public static boolean isSubscriptionMonth() {
        return ArbDbSetting.isSubscription;
    }

    /**
     * Chooses the registration country first from an exact displayAgent value, then from
     * displayCountry or, when that is empty, the device locale's country. Two-letter codes or name
     * fragments match, so "SA" or "KINGDOM OF SAUDI ARABIA" gives Saudi. Kurdistan and Iraq1 are
     * reached only through displayAgent. Anything else, or an error, gives None.
     */
    public static ArbDbClass.CountryRegister getCountryRegister(){
        try {
            String displayAgent = ArbDbSetting.displayAgent.trim();
            if(displayAgent.equals("Agent One")){
                return ArbDbClass.CountryRegister.Turkey;
            }
            else if(displayAgent.equals("Agent Two")){
                return ArbDbClass.CountryRegister.Saudi;
            }
            else if(displayAgent.equals("Agent Three")){
                return ArbDbClass.CountryRegister.Jordan;
            }
            else if(displayAgent.equals("Agent Four")){
                return ArbDbClass.CountryRegister.Kurdistan;
            }
            else if(displayAgent.equals("Agent Five")){
                return ArbDbClass.CountryRegister.Iraq1;
            }
            else if(displayAgent.equals("Agent Six")){
                return ArbDbClass.CountryRegister.UAE;
            }
            else if(displayAgent.equals("Agent Seven")){
                return ArbDbClass.CountryRegister.Malaysia;
            }
            else if(displayAgent.equals("Agent Eight")){
                return ArbDbClass.CountryRegister.Lebanon;
            }

            String displayCountry = ArbDbSetting.displayCountry;
            if(displayCountry.equals("")) {
                displayCountry = activity.getResources().getConfiguration().locale.getCountry();
                String code = displayCountry.toUpperCase();
                displayCountry = code;
            }
            displayCountry = displayCountry.toUpperCase();

            addMes("displayCountry: " + displayCountry);

            if(displayCountry.equals("TR") || displayCountry.contains("TURKEY"))
            {
                return ArbDbClass.CountryRegister.Turkey;
            }
            else if(displayCountry.equals("SA") || displayCountry.contains("SAUDI"))
            {
                return ArbDbClass.CountryRegister.Saudi;
            }
            else if(displayCountry.equals("JO") || displayCountry.contains("JORDAN"))
            {
                return ArbDbClass.CountryRegister.Jordan;
            }
            else if(displayCountry.equals("AE") || displayCountry.contains("EMIRATES"))
            {
                return ArbDbClass.CountryRegister.UAE;
            }
            else if(displayCountry.equals("MY") || displayCountry.contains("MALAYSIA"))
            {
                return ArbDbClass.CountryRegister.Malaysia;
            }
            else if(displayCountry.equals("LB") || displayCountry.contains("LEBANON"))
            {
                return ArbDbClass.CountryRegister.Lebanon;
            }
        }catch (Exception e){
            addError("DB065", e);
        }
        return  ArbDbClass.CountryRegister.None;
    }

    /**
     * Two driver messages about a lost or closed connection trigger a check through con() and are
     * logged with the flag false; all other errors are logged with true. Failures while logging
     * are swallowed.
     */
    public static void addErrorCheck(String sPositionMes, Exception e, String sDataInput){
        try {
            if ("Invalid state, the Connection object is closed.".equals(e.getMessage())
                    || "I/O Error: Software caused connection abort".equals(e.getMessage())) {
                con().checkConnect();
                addError(sPositionMes, e, false, sDataInput);
            } else {
                addError(sPositionMes, e, true, sDataInput);
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Makes a title usable as a file name by turning ":" into "=" and "/" into "_", so "12:30/A"
     * becomes "12=30_A".
     */
    public static String correctFileTitle(String titleFile) {
        titleFile = titleFile.replace(":", "=");
        titleFile = titleFile.replace("/", "_");
        return titleFile;
    }

    /**
     * Encodes text as a UTF-8 QR code into an ARGB bitmap requested at Size by Size, filled row by
     * row with black for set modules and white otherwise. Empty text or any error returns null.
     * The caller owns the bitmap and can release it with freeBitmap.
     */
    public static Bitmap encodeQR(int Size, String text) {
        try {
            if (text.equals("")) {
                return null;
            }

            Map<EncodeHintType, String> hintMap = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, Size, Size, hintMap);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (Exception e) {
            addError("DB065", e);
        }
        return null;
    }

    /**
     * Builds an AND of LIKE conditions, one per space-separated word, and each word passes through
     * restoreCurrectSQL. Text without a space returns "". Example: field Name and "red  big car"
     * give Name LIKE '%red%' and Name LIKE '%big%' and Name LIKE '%car%'.
     */
    public static String getDecodeSearchSpace(String field, String textSearch) {
        String result = "";

        if (!textSearch.contains(" ")) {
            return "";
        }

        try {
            int index = textSearch.indexOf(" ");
            while (index > 0) {
                String leftValue = textSearch.substring(0, index).trim();
                textSearch = textSearch.substring(index).trim();

                index = textSearch.indexOf(" ");

                if (!leftValue.equals("")) {
                    if (!result.equals("")) {
                        result += " and ";
                    }
                    result += field + " LIKE '%" + restoreCurrectSQL(leftValue) + "%'";
                }
            }

            if (!result.equals("") && !textSearch.equals("")) {
                result += " and " + field + " LIKE '%" + restoreCurrectSQL(textSearch) + "%'";
            }

        } catch (Exception e) {
            addError("DB065", e);
            return "";
        }

        return result;
    }

    /**
     * Maps the app mode to a numeric device code, from 2 for Account to 13 for Simplified. Modes
     * not listed, such as Customer and Pocket, give 0.
     */
    public static int getDeviceSave() {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
            return 2;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            return 3;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
            return 4;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
            return 5;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
            return 6;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
            return 7;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
            return 8;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
            return 9;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
            return 10;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) {
            return 11;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
            return 12;
        }
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            return 13;
        }
        return 0;
    }

    /**
     * Returns the exchange rate of a currency on a date, and 1 for the default currency. Otherwise
     * it takes the newest CurrencyBulletin rate dated up to the end of that day, or the newest of
     * all when the date is empty, and falls back to Currency.CurrencyVal when no bulletin matches.
     * A zero result, a missing row or any error gives 1. It reads through conSync() and limits the
     * query to one row with TOP 1 for MSSQL and LIMIT 1 elsewhere.
     */
    public static double getCurrencyTie(String guidCurrency, String date) {
        double result = 1;
        try {
            if (guidCurrency.toUpperCase().equals(infoDB.CurrencyDefGUID.toUpperCase())) {
                return 1;
            }

            String strSQL = "";
            if (conSync().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                strSQL += "select  top 1 ";
            } else {
                strSQL += "select ";
            }

            //*******************//
            strSQL += " Coalesce(CurrencyBulletin.CurrencyVal, Currency.CurrencyVal) as CurrencyVal from Currency ";
            if (date.equals("")) {
                strSQL += " left join CurrencyBulletin on (CurrencyBulletin.CurrencyGUID = Currency.GUID) ";
            } else {
                strSQL += " left join CurrencyBulletin on (CurrencyBulletin.CurrencyGUID = Currency.GUID and CurrencyBulletin.Date <= '" + ArbDbFormat.dateEndTime(date) + "') ";
            }


            //*******************//
            strSQL += " where Currency.GUID = '" + guidCurrency + "' ";

            strSQL += " order by CurrencyBulletin.Date DESC ";

            if (conSync().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                strSQL += " LIMIT 1 ";
            }
            String value = conSync().getValueSQL(strSQL, "CurrencyVal", "1");
            result = ArbConvert.StrToDouble(value);

            if (result == 0) {
                result = 1;
            }
        } catch (Exception e) {
            addError("DB013", e);
            return 1;
        }
        return result;
    }

    /**
     * Rounds to the nearest multiple of RoundBy: 12.3 by 0.5 gives 12.5, since 24.6 rounds to 25.
     */
    public static double round(double Val, double RoundBy) {
        return RoundBy * (Math.round((Val) / RoundBy));
    }

    /**
     * Converts a stored price at today's rate. When a currency other than the default is set, the
     * price is divided by the rate saved with it and multiplied by getCurrencyTie for today.
     * Example: 50 saved at rate 2 is 25 in the default currency and becomes 55 at today's rate of
     * 2.2. The price is then rounded to roundPriceMaterialPos when that is non-zero.
     */
    public static double getExchangeMaterialsPOS(double price, String CurrencyGUIDVal, double CurrencyValVal) {
        if ((!CurrencyGUIDVal.equals("00000000-0000-0000-0000-000000000000") &&
                !CurrencyGUIDVal.toUpperCase().equals(ArbDbGlobal.infoDB.CurrencyDefGUID.toUpperCase()))) {
            price /= CurrencyValVal;

            price = price * getCurrencyTie(CurrencyGUIDVal,
                    ArbDbGlobal.getDateNow());
        }

        if (ArbDbSetting.roundPriceMaterialPos != 0) {
            price = round(price, ArbDbSetting.roundPriceMaterialPos);
        }

        return price;
    }

    public static void addMesTime(String mes){
        addMes(mes + ":" + getTimeNow());
    }

    /**
     * Both the all-zero GUID and the loaded default-currency GUID, compared ignoring case, count
     * as the default currency.
     */
    public static boolean isCurrencyDef(String guidCurrency){
        if(guidCurrency.equals("00000000-0000-0000-0000-000000000000")){
            return true;
        }

        if(guidCurrency.toUpperCase().equals(ArbDbGlobal.infoDB.CurrencyDefGUID.toUpperCase())){
            return true;
        }

        return false;
    }
}
