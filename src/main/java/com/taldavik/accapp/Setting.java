package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The static fields below are the live values read by the rest of the program. Their initializers
 * only apply until startReseat runs, and startReseat assigns its own defaults, which for a few
 * fields differ from these, for example groupCountMenu and materialCountMenu.
 */
public class Setting extends ArbDbSetting {

    /**
     * The four account GUIDs are stored under "accountBank", "accountBox", "accountExpenses" and
     * "accountRevenue", not under their field names, so a renamed key in reloadSettingUser or
     * writeSettingSQL would leave the stored value unread.
     */
    public static String accBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
    public static String accBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    public static String accExpenses = "00000000-0000-0000-0000-000000000000";
    public static String accRevenue = "00000000-0000-0000-0000-000000000000";
    /**
     * assemblePosDef is read and written with the fixed GUID as the third argument, unlike the
     * account fields above, which use the two-argument calls.
     */
    public static String assemblePosDef = "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2";
    public static String barcodeBegin = "";
    public static int barcodeCode;
    public static String barcodeExample = "";
    public static int barcodePrice;
    public static int barcodeQty;
    public static String clinicAddress = "";
    public static String clinicEmail = "";
    public static String clinicMobile = "";
    public static String clinicPhone = "";
    public static int countAdditionalCode = 2;
    /**
     * countPrintBill is stored under "countPrint" and countPrintOrder under its own name. On load,
     * any stored value of zero or less is replaced by 1, so a stored 0 or -3 yields 1.
     */
    public static int countPrintBill = 1;
    public static int countPrintOrder = 1;
    public static int detailsWidth = 10;
    public static String doctorName = "";
    /**
     * startReseat sets these menu counts to 2 and 3 rather than the initializers' 5 and 4. In
     * Catalogue mode reloadSettingUser falls back to the POS keys "groupCount" and "materialCount"
     * when the menu keys have no stored value.
     */
    public static int groupCountMenu = 5;
    /**
     * groupCountPos and materialCountPos are stored under the plain keys "groupCount" and
     * "materialCount". In Part mode startSettingApp lowers groupCountPos to 3 before any stored
     * value is read over it.
     */
    public static int groupCountPos = 5;
    public static int groupHeight = 10;
    public static String groupsPosDef = "00000000-0000-0000-0000-000000000000";
    /**
     * indexBackup can be saved on its own through setIndexBackup and is loaded in
     * reloadSettingUser with the two-argument getInt.
     */
    public static int indexBackup;
    public static int indexPrintFont;
    /**
     * indexViewBill and indexViewRest are written by writeSettingSQL and can also be saved one at
     * a time through setIndexViewBill and setIndexViewRest, the second of which writes on its own
     * thread.
     */
    public static int indexViewBill = 1;
    public static int indexViewRest = 4;
    public static boolean isAccumulationMaterial = true;
    public static boolean isAccumulationMaterialInPrinter = true;
    public static boolean isActivationOptions;
    public static boolean isAllowCustNameRepeat;
    public static boolean isAllowModifyAfterClosed = true;
    public static boolean isAllowModifyAfterPrinting;
    public static boolean isAllowNegativeStocks;
    public static boolean isAutoBackup = true;
    public static boolean isBorderBold;
    public static boolean isChangePriceTotalAcc = true;
    public static boolean isChangePriceTotalPos;
    public static boolean isChangeTables = true;
    public static boolean isCheckNegativeItemsPos = true;
    public static boolean isCloseAfterDrawer;
    public static boolean isCompanyFontLargePrint;
    public static boolean isFavMain;
    public static boolean isFieldCustomerPos = true;
    public static boolean isFinalPriceMatPrint = true;
    public static boolean isForceCostCustAuto;
    public static boolean isLogoPrint = true;
    public static boolean isManufacturedMaterial;
    public static boolean isNotShowGroups;
    public static boolean isOffersMaterials;
    public static boolean isOffersTotalMaterials;
    public static boolean isPatternsCodePrint;
    public static boolean isPermanenceHR;
    public static boolean isPosAllowCancel = true;
    public static boolean isPriceOrder;
    public static boolean isPrintBalanceAcc = true;
    public static boolean isPrintBalanceCust = true;
    public static boolean isPrintBarocdeMat;
    /**
     * Stored under the key "isPrintBill", not under the field name.
     */
    public static boolean isPrintBillPos = true;
    public static boolean isPrintBoldFontBill = true;
    public static boolean isPrintBoldFontReport = true;
    public static boolean isPrintCustInfo;
    public static boolean isPrintCustInfoQr;
    public static boolean isPrintLatinDefault;
    public static boolean isPrintLatinOrderDef;
    public static boolean isPrintNotesBill;
    public static boolean isPrintOrdersDepartments;
    public static boolean isPrintPayTypePos;
    public static boolean isPrintPreview = true;
    public static boolean isPrintRemoteSystem;
    public static boolean isPrintReportColor = true;
    public static boolean isPrintReportIncidentally;
    public static boolean isPrintShowCurrency;
    public static boolean isPrintShowLatin;
    public static boolean isPrintShowLatinOrder;
    public static boolean isPrintStatePos;
    public static boolean isPrintTaxDetails = true;
    public static boolean isPrintTotalDown;
    public static boolean isPrintTotalQty;
    public static boolean isPrintTypePos;
    public static boolean isPrintUnityBill;
    public static boolean isPrintUser;
    /**
     * startSettingApp makes this false only in POS mode. After the stored value is read,
     * reloadSettingUser forces it back to true in Waiter1, Catalogue and Delivery modes, so a
     * stored false has no effect in those modes.
     */
    public static boolean isPrintingOrdersAutomatically = true;
    public static boolean isQuickPriceTotal = true;
    public static boolean isRestartNumberDay;
    public static boolean isSaveBillNegative;
    public static boolean isSaveDatePrinting = true;
    public static boolean isSaveLocation;
    public static boolean isSaveOrdersAdministrator = true;
    public static boolean isSaveOrdersPassword;
    public static boolean isSaveOrdersQuickly = true;
    public static boolean isSavePrint;
    public static boolean isScreenServiceMat = true;
    public static boolean isShowAdditionalBill;
    public static boolean isShowAddressCust;
    /**
     * Read through the method of the same name, which also returns false in SmartPos mode and
     * requires the "balances_screen" view permission.
     */
    public static boolean isShowBalancesQuick = true;
    public static boolean isShowCalculatorAfterPrinting;
    public static boolean isShowClosePos;
    public static boolean isShowCustomerOrdersPrint = true;
    public static boolean isShowGiftPos = true;
    public static boolean isShowGroupsOneScreenMenu = true;
    /**
     * Stored under the key "isShowGroupsOneScreen", and in Catalogue mode that same key is the
     * fallback for isShowGroupsOneScreenMenu.
     */
    public static boolean isShowGroupsOneScreenPos;
    public static boolean isShowHost = true;
    public static boolean isShowInfoReport = true;
    public static boolean isShowMergeTable = true;
    public static boolean isShowOnlyCustomers;
    public static boolean isShowOpenDrawer = true;
    public static boolean isShowPaymentPrint;
    public static boolean isShowPosScreen = true;
    public static boolean isShowPrice = true;
    public static boolean isShowQtyPrint = true;
    public static boolean isShowTotalFinal;
    public static boolean isShowTypeBillPrint;
    /**
     * Set to true and saved by deleteTaxDef, and read in reloadSetting with the fixed GUID.
     */
    public static boolean isTaxPosUpDateDelete;
    public static boolean isTestPrintersStartup;
    public static boolean isTotalOrder;
    public static boolean isUseBarcodeCard;
    public static boolean isUseDateReportServer = true;
    public static boolean isUsePosRequestsOnly;
    public static boolean isUsePrinterEpsonOld;
    public static boolean isUseUnityOneSales = true;
    public static boolean isZipBackup;
    public static int materialCountMenu = 4;
    public static int materialCountPos = 4;
    /**
     * Both reloadSetting and writeSettingSQL raise values under 25 to 25, so a stored 10 is read
     * as 25 while 40 stays 40.
     */
    public static int maxDaily = 100;
    public static int maximumRoleSystem = 10;
    /**
     * startReseat replaces this initializer with 2.5 on a tablet and 1.5 otherwise, and it is read
     * and written as a double.
     */
    public static double numReportPages = 2.5;
    public static double numberAddQty = 1.0;
    public static String openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
    public static String openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
    /**
     * On load this falls back to parentCustomerDef rather than to its own current value, when the
     * key "parentCustomerSupplierDef" has no stored value.
     */
    public static String parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    public static String parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
    public static String parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
    public static String partDef = "00000000-0000-0000-0000-000000000000";
    public static String patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
    public static String patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
    public static String patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
    public static String patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
    public static int phoneLengthDef;
    public static String posPatternsDef = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    public static int priceCount = 4;
    public static String primaryMaterials = "00000000-0000-0000-0000-000000000000";
    /**
     * Stored under the key "printersDef". printerLatinBillsDef uses the value just read here as
     * its default, so with no stored Latin printer both fields end up equal.
     */
    public static String printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String printerInformation = "";
    public static String printerLatinBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String printerOrdersDef = "00000000-0000-0000-0000-000000000000";
    public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static int qtyDef = 1;
    public static String showroomsDef = "00000000-0000-0000-0000-000000000000";
    /**
     * Stored under the key "sizeFontPrint"; the order and report sizes use their own field names
     * as keys.
     */
    public static int sizeFontPrintBill = 10;
    public static int sizeFontPrintOrder = 10;
    public static int sizeFontPrintReport = 10;
    public static String specialization = "";
    public static int tableCount = 5;
    /**
     * Loaded from the key "taxDef" with the fixed GUID, a name that differs from the field.
     */
    public static double taxPosDelete;
    public static int timerScreenSaver = 10;
    public static int typeRoleSystem;
    public static int updateTime = 30;

    /**
     * Assigns the default to each setting field, both the ones declared here and those inherited
     * from ArbDbSetting, so that later reads have a known fallback. It ends with startSettingApp,
     * which overrides some of these defaults by app mode and database type. reloadSetting calls
     * this first, so any field it leaves out keeps whatever value it held before the reload.
     */
    public static void startReseat(){
        styleIndex = 1;
        // SmartPos mode starts with style 0 and every other mode with style 1; styleIndexOld is
        // cleared because no previous style applies after a reset.
        if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos)styleIndex = 0;
        styleIndexOld = 0;

        isUseLatinName = false;
        isShowLatinName = false;
        isShowCodeCard = true;
        isShowCodeCust = true;
        isUseRightLang = false;

        isReportCenter = true;
        isLogoBig = false;

        isNewAfterAdd = true;
        isNewAfterModified = true;
        isNewAfterPrint = true;
        isShowProcesses = false;
        isUsePriceDistribution = false;
        isKeepScreen = true;

        isShowIcon = true;
        isShowBalanceMainAccount = false;
        isIconDelete = true;

        isFileMangerOut1 = false;

        isSyncStartup2 = true;
        isSyncFast = true;

        isUserStatus = false;

        isSaveLocation = false;
        isChangePriceTotalAcc = true;
        isChangePriceTotalPos = false;
        isSaveBillNegative = false;

        isAutoSizeImage = true;

        isShowAdditionalBill = false;
        isAllowNamesRepeat = false;
        isAllowPhoneRepeat = false;
        isAllowCustNameRepeat = false;

        isShowBillNumber = true;
        isShowBillDayNum = true;

        isShowPosPatternsTitle = true;

        isFormatNumSystem = true;
        isThousandsCommas = false;

        isShowCode = true;

        database1 = "Data;";
        companyName = "Company name";
        companyInformation = "Company information\nCompany address";
        printerInformation = "Print information";
        branchInformation = "";
        branchDef = "00000000-0000-0000-0000-000000000000";
        taxNumber = "";
        
        numberAddQty = 1;
        maxDaily = 100;

        openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
        openTableMaterials2 = "00000000-0000-0000-0000-000000000000";

        isCompanyFontLargePrint = false;

        isUseDateReportServer = true;
        isUsePrinterEpsonOld = false;
        isPermanenceHR = false;
        isActivationOptions = false;

        isForceCostCustAuto = false;
        isFavMain = false;

        isShowPrice = true;
        isShowQty = false;
        isShowHost = true;

        isPrintPreview = true;

        isScreenServiceMat = true;
        isShowClosePos = false;
        isShowPosScreen = true;

        isAutoBackup = true;
        isZipBackup = false;
        isMemoryBackup = false;
        isDriveBackup = false;
        isOneBackup = false;

        isMatWarehouseAuto = false;
        isMatWarehouseHide = false;
        isMatWarehouseWarning = false;
        isMatWarehouseAllow = false;

        isAccumulationMaterial = true;
        isAccumulationMaterialInPrinter = true;

        isShowGroupsOneScreenPos = false;
        isShowGroupsOneScreenMenu  = true;
        isShowBalancesQuick  = true;
        isPriceOrder = false;
        isShowTotalFinal = false;

        isTotalOrder = false;

        isLockFiscalYear = false;

        isShowQtyPrint = true;
        isPatternsCodePrint = false;
        isPrintLatinOrderDef = false;

        isPrintTypePos = false;
        isPrintStatePos = false;
        isPrintPayTypePos = false;

        isManufacturedMaterial = false;

        isUseUnityOneSales = true;

        indexCustScreen=0;
        indexPriceScreen=6;

        // Both dates come from the current year at reset time, so without stored dates they cover
        // the running calendar year; reloadSetting may replace them from "beginYear",
        // "beginningDate" and "closingDate".
        beginningDate = getBeginningDate();
        closingDate = getClosingDate();

        portSQL = 3309;
        portHosts = 2528;

        // This value is later read and written with the fixed GUID in reloadSetting and
        // writeSettingSQL.
        indexManufactureCast = -1;

        //Pos
        groupCountPos = 5;
        materialCountPos = 4;

        //Menu
        groupCountMenu = 2;
        materialCountMenu = 3;

        maximumRoleSystem = 10;
        typeRoleSystem = 0;

        tableCount = 5;
        priceCount = 4;

        groupHeight = 10;
        detailsWidth = 10;

        taxPosDelete = 0;
        roundPriceMaterialPos = 0;

        indexViewRest = 4;
        indexViewBill = 1;
        decimalNumberPrice = 2;
        decimalNumberQty = 3;
        showUnityCount = 3;

        showMaxSearch = 100;
        qtyDef = 1;
        phoneLengthDef = 0;
        countAdditionalCode = 2;
        lastCountBills = 0;

        sizeFontPrintBill = 10;
        sizeFontPrintOrder = 10;
        sizeFontPrintReport = 10;
        countPrintBill = 1;
        countPrintOrder = 1;
        
        numReportPages = 2.5;

        roundPrint = 0;

        accBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
        accBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
        accExpenses = "00000000-0000-0000-0000-000000000000";
        accRevenue = "00000000-0000-0000-0000-000000000000";
        posPatternsDef = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
        assemblePosDef = "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2";
        printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerLatinBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerOrdersDef = "00000000-0000-0000-0000-000000000000";
        showroomsDef = "00000000-0000-0000-0000-000000000000";
        groupsPosDef = "00000000-0000-0000-0000-000000000000";
        parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
        parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
        parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
        parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
        companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
        screenLogoGUID = "00000000-0000-0000-0000-000000000000";
        partDef = "00000000-0000-0000-0000-000000000000";
        patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
        patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
        patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
        patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
        primaryMaterials =  "00000000-0000-0000-0000-000000000000";

        isPrintBillPos = true;
        isSaveDatePrinting = true;
        isSavePrint = false;
        isPrintBoldFontBill = true;
        isPrintBoldFontReport = true;
        isPrintNotesBill = false;
        isPrintUnityBill = false;
        isPrintBarocdeMat = false;
        isPrintUser = false;
        isPrintTotalQty = false;
        isPrintTaxDetails = true;
        isPrintShowLatin = false;
        isPrintShowLatinOrder = false;
        isPrintShowCurrency = false;
        isPrintTotalDown = false;
        isPrintCustInfo = false;
        isPrintCustInfoQr = false;
        isPrintBarcodeInvoice = false;
        isPrintQrInvoice = false;
        isPrintQrInvoiceOffline = true;
        isPrintReportIncidentally = false;
        isExchangeMaterialsPOS = false;
        indexPrintFont = 0;
        timerScreenSaver = 10;

        isPrintReportColor = true;
        isTestPrintersStartup = false;
        isPrintBalanceCust = true;
        isPrintBalanceAcc = true;
        isFinalPriceMatPrint = true;
        isLogoPrint = true;
        isPrintRemoteSystem = false;
        isPrintingOrdersAutomatically = true;
        isPrintOrdersDepartments=false;
        isAllowModifyAfterPrinting = false;
        isSaveOrdersQuickly = true;
        isSaveOrdersAdministrator = true;
        isSaveOrdersPassword = false;
        isChangeTables = true;
        isUseBarcodeCard = false;
        isFieldCustomerPos = true;
        isShowMergeTable = true;
        isShowGiftPos = true;
        isAllowModifyAfterClosed = true;
        isOffersMaterials = false;
        isCloseAfterDrawer = false;
        isShowOpenDrawer = true;
        isAllowNegativeStocks = false;
        isCheckNegativeItemsPos = true;
        isOffersTotalMaterials = false;
        isShowAddressCust = false;
        isConsolidateNumberPOS = true;
        isConsolidateNumDayPOS = true;
        isShowImagePOS = true;
        isShowImageCard = true;
        isRestartNumberDay = false;
        isShowOnlyCustomers = false;
        isQuickPriceTotal = true;
        isPosAllowCancel = true;
        isNotShowGroups = false;
        isUsePosRequestsOnly = false;

        isShowCalculatorAfterPrinting = false;
        isShowPaymentPrint = false;
        isShowTypeBillPrint = false;

        isPrintBillServer = false;
        isPrintCustBranch = false;
        isPrintLatinDefault = false;

        isShowCustomerOrdersPrint = true;
        isShowInfoReport = true;
        isBorderBold = false;
        isPrintOrdersServer = true;

        isPartPos = true;

        partPosType = 1;

        isPartCurrency = false;
        isPartCostCenter = false;
        isPartManufacture = false;
        isPartHR = false;
        isPartEMR = false;
        isPartAppointments = false;

        updateTime = 30;

        clinicEmail = "";
        clinicMobile = "";
        clinicPhone = "";
        specialization  = "";
        clinicAddress = "";
        doctorName = "";
        customerMes = "";

        indexBackup = 0;

        mergeTime1 = "00:00";

        barcodeExample = "";
        barcodeBegin = "";
        barcodeCode = 0;
        barcodeQty = 0;
        barcodePrice = 0;

        isUsePartialTranslations = false;
        isCheckBeforeSavingBill = true;

        // This second assignment replaces the 2.5 set above: a tablet, as judged by
        // ArbGlobal.isTab on the current activity, keeps 2.5 and any other device gets 1.5.
        if(ArbGlobal.isTab(Global.activity))numReportPages = 2.5;
        else numReportPages = 1.5;

        // This must stay last, because its mode- and database-specific assignments are meant to
        // override the generic defaults set above. For example SmartPos sets isShowCode back to
        // false after the line above set it to true.
        startSettingApp();
    }

    public static String getBeginningDate() {
        // The pattern takes only the year from the current date; "-01-01" is literal text, and
        // Locale.US keeps the digits ASCII. In year N it returns "N-01-01". If formatting throws,
        // the error is logged and a fixed literal is returned instead.
        try {
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-01-01", Locale.US);
            return format.format(d);
        }catch (Exception err){
            Global.addError("Acc326", err);
        }
        return "2021-01-01";
    }

    public static String getClosingDate() {
        // Same approach as getBeginningDate with the literal month and day "-12-31", so in year N
        // it returns "N-12-31", with a fixed fallback literal after a logged error.
        try {
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-12-31", Locale.US);
            return format.format(d);
        }catch (Exception err){
            Global.addError("Acc326", err);
        }
        return "2021-12-31";
    }

    /**
     * Listener for checkboxes whose change takes effect only after a restart: any change of
     * checked state, on or off, shows the restart message through changeSettingMain and stores
     * nothing itself.
     */
    public CompoundButton.OnCheckedChangeListener changeSettingMes =  new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changeSettingMain();
        }
    };

    //Style Application
    public static void setStyle(int index){
        // Records the outgoing style in styleIndexOld before overwriting it, so callers can
        // compare the two. The index is written both under the current user's GUID, which
        // reloadSettingUser reads back, and under the fixed GUID; a failure in either write is
        // only logged.
        try {
            styleIndexOld = styleIndex;
            styleIndex = index;
            setInt("styleIndex", styleIndex, getUserGUID());
            setInt("styleIndex", styleIndex, "00000000-0000-0000-0000-000000000000");
        }catch (Exception err){
            Global.addError("Acc326", err);
        }
    }

    //Start Setting
    public static void startSettingApp() {
        // Derives mode- and database-dependent defaults from TypeApp.modeApp and
        // Global.getTypeMain(). It runs from startReseat before any stored value is read, so these
        // are only defaults and reloadSettingUser and reloadSetting can still override most of
        // them.
        isKeepScreen = Global.isApplication1();
        // Automatic backup is on only when the main database type is SQLite2, and isShowProcesses
        // is the exact opposite of that test.
        isAutoBackup = Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2;
        isShowProcesses = Global.getTypeMain()!= ArbSQLClass.TypeSQL.SQLite2;

        // Business1 and Simplified start with automatic warehouse handling on; the MSSQL check
        // further down turns it on for any mode.
        isMatWarehouseAuto = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified;
        // Print preview is off by default in Waiter1, Delivery, Catalogue and SmartPos and on in
        // every other mode.
        isPrintPreview = TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1  && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos;
        isPrintingOrdersAutomatically = TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS;
        // Quick order saving defaults to on only in Waiter1, Delivery and Catalogue.
        isSaveOrdersQuickly = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue;

        // Outside Business1 and Simplified the POS part type is reset to 1; those two modes get 0
        // in their own block below.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) partPosType = 1;


        // This runs after the mode-based assignment above, so an MSSQL main database turns
        // automatic warehouse handling on in any mode.
        if (Global.getTypeMain()== ArbSQLClass.TypeSQL.MSSQL) isMatWarehouseAuto = true;

        // Simplified, POS and SmartPos modes show a single unit where startReseat set 3.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) showUnityCount = 1;

        // Server-side order printing defaults to on only when the main database type is none of
        // SQLite2, MySQL and Web; for example MSSQL gives true.
        isPrintOrdersServer = (Global.getTypeMain()!= ArbSQLClass.TypeSQL.SQLite2) && (Global.getTypeMain()!= ArbSQLClass.TypeSQL.MySQL) && (Global.getTypeMain()!= ArbSQLClass.TypeSQL.Web);

        //Business / Simplified
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
            // Business1 and Simplified turn the POS part off and set partPosType to 0, replacing
            // the 1 that startReseat assigned.
            isPartPos = false;
            partPosType = 0;
            numberMaxBox = 0;
        }

        //Smart Pos
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos){
            // SmartPos also hides item codes and shows the calculator after printing, overriding
            // the defaults that startReseat assigned just before.
            isPartPos = false;
            numberMaxBox = 0;
            isShowCalculatorAfterPrinting = true;
            isShowCodeCard = false;
            isShowCode = false;
        }

        //Pocket
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
            // numberMaxBox is chosen per mode here: 25 for Pocket, 50 for Catalogue, Waiter1 and
            // Delivery, 0 for Business1, Simplified and SmartPos. Other modes leave it untouched,
            // and a stored "numberMaxBox" read later in reloadSettingUser still overrides it.
            numberMaxBox = 25;
            isShowCode = false;
        }

        //Catalogue
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue){
            numberMaxBox = 50;
        }

        //Waiter
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1){
            numberMaxBox = 50;
        }

        //Delivery
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery){
            numberMaxBox = 50;
        }

        //Part
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
            // Part mode forces prices visible, three POS groups and a kept screen, replacing the
            // database-based isKeepScreen assignment at the start of this method.
            isShowPrice = true;
            groupCountPos = 3;
            isKeepScreen = true;
        }

        //Customer
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) isShowPrice = true;

        //Admin
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) isShowPrice = true;
    }

    //Setting
    public static void reloadSettingUser(){
        // Reads the settings that reloadSettingUser loads with the two-argument getX calls, over
        // the defaults already in the fields. reloadSetting calls it after startReseat and the
        // memory reload, and that order matters because each read falls back to the current field.
        // A single try covers the whole block, so an exception stops reading and leaves the
        // remaining fields at their defaults.
        Global.addMes("reloadSettingUser: " + getUserGUID());
        // When the current user GUID equals the fixed GUID, nothing is read and every field keeps
        // its default.
        if(getUserGUID().equals("00000000-0000-0000-0000-000000000000"))return;
        // On a user switch the new GUID is recorded and written with writeRegister before
        // reloadMemorySetting runs, so the reads below happen after that reload for the new user.
        if(!lastLoginUserGUID.equals(getUserGUID())){
            lastLoginUserGUID = getUserGUID();
            writeRegister();
            reloadMemorySetting();
        }
        try {
            // styleIndex alone is read with the user GUID passed explicitly, matching the first
            // write in setStyle.
            styleIndex = getInt("styleIndex", styleIndex, getUserGUID());
            indexLangUser = getInt("indexLangUser", indexLangDB);
            isUseLatinName = getBool("isUseLatinName", isUseLatinName);
            // The default depends on indexLangUser, read on the previous line, so these two lines
            // must stay in this order: with no stored value, language index 1 gives true and any
            // other index gives false.
            isUseRightLang = getBool("isUseRightLang", indexLangUser == 1);
            isReportCenter = getBool("isReportCenter", isReportCenter);
            isFormatNumSystem = getBool("isFormatNumSystem", isFormatNumSystem);
            isThousandsCommas = getBool("isThousandsCommas", isThousandsCommas);
            isShowCode = getBool("isShowCode", isShowCode);
            isNewAfterAdd = getBool("isNewAfterAdd", isNewAfterAdd);
            isNewAfterModified = getBool("isNewAfterModified", isNewAfterModified);
            isNewAfterPrint = getBool("isNewAfterPrint", isNewAfterPrint);
            isShowProcesses = getBool("isShowProcesses", isShowProcesses);
            isUsePriceDistribution = getBool("isUsePriceDistribution", isUsePriceDistribution);
            isKeepScreen = getBool("isKeepScreen", isKeepScreen);
            isSyncStartup2 = getBool("isSyncStartup2", isSyncStartup2);
            isSyncFast = getBool("isSyncFast", isSyncFast);
            isSaveLocation = getBool("isSaveLocation", isSaveLocation);
            isSaveBillNegative = getBool("isSaveBillNegative", isSaveBillNegative);
            isShowPrice = getBool("isShowPrice", isShowPrice);
            isShowQty = getBool("isShowQty", isShowQty);
            isShowHost = getBool("isShowHost", isShowHost);
            isPrintPreview = getBool("isPrintPreview", isPrintPreview);
            isPrintBillPos = getBool("isPrintBill", isPrintBillPos);
            isSaveDatePrinting = getBool("isSaveDatePrinting", isSaveDatePrinting);
            isAccumulationMaterial = getBool("isAccumulationMaterial", isAccumulationMaterial);
            isAccumulationMaterialInPrinter = getBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
            isSavePrint = getBool("isSavePrint", isSavePrint);
            isPrintBoldFontBill = getBool("isPrintBoldFontBill", isPrintBoldFontBill);
            isPrintBoldFontReport = getBool("isPrintBoldFontReport", isPrintBoldFontReport);
            isPrintNotesBill = getBool("isPrintNotesBill", isPrintNotesBill);
            isPrintUnityBill = getBool("isPrintUnityBill", isPrintUnityBill);
            isPrintBarocdeMat = getBool("isPrintBarocdeMat", isPrintBarocdeMat);
            isPrintUser = getBool("isPrintUser", isPrintUser);
            isPrintTotalQty = getBool("isPrintTotalQty", isPrintTotalQty);
            isPrintCustInfo = getBool("isPrintCustInfo", isPrintCustInfo);
            isPrintCustInfoQr = getBool("isPrintCustInfoQr", isPrintCustInfoQr);
            isPrintBarcodeInvoice = getBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
            isPrintQrInvoice = getBool("isPrintQrInvoice", isPrintQrInvoice);
            isPrintQrInvoiceOffline = getBool("isPrintQrInvoiceOffline", isPrintQrInvoiceOffline);
            isPrintReportIncidentally = getBool("isPrintReportIncidentally", isPrintReportIncidentally);
            isPrintReportColor = getBool("isPrintReportColor", isPrintReportColor);
            isTestPrintersStartup = getBool("isTestPrintersStartup", isTestPrintersStartup);
            isPrintBalanceCust = getBool("isPrintBalanceCust", isPrintBalanceCust);
            isPrintBalanceAcc = getBool("isPrintBalanceAcc", isPrintBalanceAcc);
            isPrintRemoteSystem = getBool("isPrintRemoteSystem", isPrintRemoteSystem);
            isPrintingOrdersAutomatically = getBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
            // This runs after the stored value is read, so in these three modes the stored value
            // is overridden with true.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)isPrintingOrdersAutomatically = true;
            isAllowModifyAfterPrinting = getBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            isSaveOrdersQuickly = getBool("isSaveOrdersQuickly", isSaveOrdersQuickly);
            isSaveOrdersAdministrator = getBool("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
            isSaveOrdersPassword = getBool("isSaveOrdersPassword", isSaveOrdersPassword);
            isChangeTables = getBool("isChangeTables", isChangeTables);
            isUseBarcodeCard = getBool("isUseBarcodeCard", isUseBarcodeCard);
            isFieldCustomerPos = getBool("isFieldCustomerPos", isFieldCustomerPos);
            isShowMergeTable = getBool("isShowMergeTable", isShowMergeTable);
            isShowGiftPos = getBool("isShowGiftPos", isShowGiftPos);
            isAllowModifyAfterClosed = getBool("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
            isOffersMaterials = getBool("isOffersMaterials", isOffersMaterials);
            isCloseAfterDrawer = getBool("isCloseAfterDrawer", isCloseAfterDrawer);
            isShowOpenDrawer = getBool("isShowOpenDrawer", isShowOpenDrawer);
            isAllowNegativeStocks = getBool("isAllowNegativeStocks", isAllowNegativeStocks);
            isOffersTotalMaterials = getBool("isOffersTotalMaterials", isOffersTotalMaterials);
            isShowAddressCust = getBool("isShowAddressCust", isShowAddressCust);

            isShowCalculatorAfterPrinting = getBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
            isShowPaymentPrint = getBool("isShowPaymentPrint", isShowPaymentPrint);
            isShowTypeBillPrint = getBool("isShowTypeBillPrint", isShowTypeBillPrint);
            isPrintCustBranch = getBool("isPrintCustBranch", isPrintCustBranch);
            isPrintLatinDefault = getBool("isPrintLatinDefault", isPrintLatinDefault);

            isPrintBillServer = getBool("isPrintBillServer", isPrintBillServer);
            isPrintOrdersServer = getBool("isPrintOrdersServer", isPrintOrdersServer);
            // "isServerSQL" and "isServerHosts" act as one-time requests: when either is set,
            // outside demo mode their values are copied into the run flags and saved with
            // writeRegister, and both keys are then reset to false in every case, so the request
            // is not applied again on the next load.
            boolean isServerSQL = getBool("isServerSQL", false);
            boolean isServerHosts = getBool("isServerHosts", false);
            if(isServerSQL || isServerHosts){
                if(!ArbDbSecurity.isDemo()){
                    isRunServerSQL = isServerSQL;
                    isRunServerHosts = isServerHosts;
                    writeRegister();
                }
                setBool("isServerSQL", false);
                setBool("isServerHosts", false);
            }

            isScreenServiceMat = getBool("isScreenServiceMat", isScreenServiceMat);
            isShowClosePos = getBool("isShowClosePos", isShowClosePos);
            isShowPosScreen = getBool("isShowPosScreen", isShowPosScreen);
            isShowBalancesQuick = getBool("isShowBalancesQuick", isShowBalancesQuick);
            isPriceOrder = getBool("isPriceOrder", isPriceOrder);

            isShowQtyPrint = getBool("isShowQtyPrint", isShowQtyPrint);
            isPatternsCodePrint = getBool("isPatternsCodePrint", isPatternsCodePrint);
            isPrintLatinOrderDef = getBool("isPrintLatinOrderDef", isPrintLatinOrderDef);

            indexCustScreen = getInt("indexCustScreen", indexCustScreen);
            indexPriceScreen = getInt("indexPriceScreen", indexPriceScreen);

            // The stored keys for the bill values are "sizeFontPrint" and "countPrint", not the
            // field names.
            sizeFontPrintBill = getInt("sizeFontPrint", sizeFontPrintBill);
            sizeFontPrintOrder = getInt("sizeFontPrintOrder", sizeFontPrintOrder);
            sizeFontPrintReport = getInt("sizeFontPrintReport", sizeFontPrintReport);
            countPrintBill = getInt("countPrint", countPrintBill);
            // A stored count of 0 or below is replaced by 1, for example -2 becomes 1, and the
            // order count below is clamped the same way.
            if(countPrintBill<=0) countPrintBill = 1;
            countPrintOrder = getInt("countPrintOrder", countPrintOrder);
            if(countPrintOrder<=0) countPrintOrder = 1;

            numReportPages = getDouble("numReportPages", numReportPages);

            // In Catalogue mode each menu value first tries its own key, then the older POS key,
            // then the current field. For example with no "groupCountMenu" but a stored
            // "groupCount" of 6, groupCountMenu becomes 6; other modes read only the menu keys.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue){
                groupCountMenu = getInt("groupCountMenu", getInt("groupCount", groupCountMenu));
                materialCountMenu = getInt("materialCountMenu", getInt("materialCount", materialCountMenu));
                isShowGroupsOneScreenMenu = getBool("isShowGroupsOneScreenMenu", getBool("isShowGroupsOneScreen", isShowGroupsOneScreenMenu));
            }else {
                groupCountMenu = getInt("groupCountMenu", groupCountMenu);
                materialCountMenu = getInt("materialCountMenu", materialCountMenu);
                isShowGroupsOneScreenMenu = getBool("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
            }
            // The POS counts are read from the plain keys, the same keys that Catalogue mode uses
            // as fallbacks for the menu values above.
            groupCountPos = getInt("groupCount", groupCountPos);
            materialCountPos = getInt("materialCount", materialCountPos);

            isShowGroupsOneScreenPos = getBool("isShowGroupsOneScreen", isShowGroupsOneScreenPos);

            maximumRoleSystem = getInt("maximumRoleSystem",maximumRoleSystem);
            typeRoleSystem = getInt("typeRoleSystem",typeRoleSystem);

            tableCount = getInt("tableCount", tableCount);
            priceCount = getInt("priceCount", priceCount);
            groupHeight = getInt("groupHeight", groupHeight);
            detailsWidth = getInt("detailsWidth", detailsWidth);

            portSQL = getInt("portSQL", portSQL);
            portHosts = getInt("portHosts", portHosts);
            updateTime = getInt("updateTime", updateTime);

            clinicEmail = getStr("clinicEmail", clinicEmail);
            clinicMobile = getStr("clinicMobile", clinicMobile);
            clinicPhone = getStr("clinicPhone", clinicPhone);
            specialization  = getStr("specialization", specialization);
            clinicAddress = getStr("clinicAddress", clinicAddress);
            doctorName = getStr("doctorName", doctorName);

            numberMaxBox = getInt("numberMaxBox", numberMaxBox);

            barcodeExample = getStr("barcodeExample", barcodeExample);
            barcodeBegin = getStr("barcodeBegin", barcodeBegin);
            barcodeCode = getInt("barcodeCode", barcodeCode);
            barcodeQty = getInt("barcodeQty", barcodeQty);
            barcodePrice = getInt("barcodePrice", barcodePrice);

            numberAddQty = getDouble("numberAddQty", numberAddQty);
            indexViewRest = getInt("indexViewRest", indexViewRest);
            indexViewBill = getInt("indexViewBill", indexViewBill);

            indexBackup = getInt("indexBackup", indexBackup);

            // The account GUIDs come from keys whose names differ from the fields, matching
            // writeSettingSQL.
            accBox = getGUID("accountBox", accBox);
            accBank = getGUID("accountBank", accBank);
            accExpenses = getGUID("accountExpenses", accExpenses);
            accRevenue = getGUID("accountRevenue", accRevenue);

            partDef = getGUID("partDef", partDef);
            // This line runs before parentCustomerDef is read on the next line, so its fallback is
            // the value parentCustomerDef held before this reload's read, not the newly stored
            // one.
            parentCustomerSupplierDef = getGUID("parentCustomerSupplierDef", parentCustomerDef);
            parentCustomerDef = getGUID("parentCustomerDef", parentCustomerDef);
            parentSupplierDef = getGUID("parentSupplierDef", parentSupplierDef);
            parentEmployeeDef = getGUID("parentEmployeeDef", parentEmployeeDef);

            posPatternsDef = getGUID("posPatternsDef", posPatternsDef);
            printerBillsDef = getGUID("printersDef", printerBillsDef);
            // printerBillsDef was read on the previous line, so with no stored
            // "printerLatinBillsDef" the Latin printer takes the stored bills printer value.
            printerLatinBillsDef = getGUID("printerLatinBillsDef", printerBillsDef);
            printerReportsDef = getGUID("printerReportsDef", printerReportsDef);
            printerOrdersDef = getGUID("printerOrdersDef", printerOrdersDef);
            showroomsDef = getGUID("showroomsDef", showroomsDef);
            groupsPosDef = getGUID("groupsPosDef", groupsPosDef);

            patternsStoreIn = getGUID("patternsStoreIn", patternsStoreIn);
            patternsStoreOut = getGUID("patternsStoreOut", patternsStoreOut);
            primaryMaterials =getGUID("primaryMaterials", primaryMaterials);
            patternsReadyProductIn = getGUID("patternsReadyProductIn", patternsReadyProductIn);
            patternsRawProductsOut = getGUID("patternsRawProductsOut", patternsRawProductsOut);

            showMaxSearch = getInt("showMaxSearch", showMaxSearch);
            qtyDef = getInt("qtyDef", qtyDef);

            isShowImagePOS = getBool("isShowImagePOS", isShowImagePOS);
            isShowImageCard = getBool("isShowImageCard", isShowImageCard);

            isFileMangerOut1 = getBool("isFileMangerOut1", isFileMangerOut1);

            isShowAdditionalBill = getBool("isShowAdditionalBill", isShowAdditionalBill);

            // Unlike its neighbours, this key is read with the fixed GUID as third argument, which
            // matches the way writeSettingSQL stores it.
            isShowOnlyCustomers = getBool("isShowOnlyCustomers", isShowOnlyCustomers, "00000000-0000-0000-0000-000000000000");
            isNotShowGroups = getBool("isNotShowGroups", isNotShowGroups);
            isUsePosRequestsOnly = getBool("isUsePosRequestsOnly", isUsePosRequestsOnly);
            
            // Branch information and branch GUID use the two-argument calls here, and
            // writeSettingSQL stores them the same way.
            branchInformation = getStr("branchInformation",branchInformation);
            branchDef = getGUID("branchDef", branchDef);

            isPosAllowCancel = getBool("isPosAllowCancel", isPosAllowCancel);

            screenLogoGUID = getGUID("screenLogoGUID", screenLogoGUID);

            isUseDateReportServer = getBool("isUseDateReportServer", isUseDateReportServer);

            isShowBalanceMainAccount = getBool("isShowBalanceMainAccount", isShowBalanceMainAccount);

            customerMes = getStr("customerMes", customerMes);

            isFavMain = getBool("isFavMain", isFavMain);

        }catch (Exception err){
            Global.addError("Acc328", err);
        }
    }

    /**
     * Full reload: it resets every field, reloads memory settings, reads the database language,
     * runs the user reads, and then reads the keys that take the fixed GUID. Any exception is
     * logged and stops the reads that follow, and fields not yet read keep the defaults that
     * startReseat assigned.
     */
    public static void reloadSetting(){
        try {
            Global.addMes("reloadSetting: " + getUserGUID());
            // startReseat comes first so that each getX below falls back to a fresh default
            // instead of the previous user's value.
            startReseat();
            clearMemorySetting();

            reloadMemorySetting();
            // The language of the database is read before the user's settings: the user's and the
            // printer's languages default to it (clearMemorySetting set it to 0).
            indexLangDB = getInt("indexLangDB",0, "00000000-0000-0000-0000-000000000000");
            // reloadSettingUser needs indexLangDB, read on the previous line, as the fallback for
            // indexLangUser.
            reloadSettingUser();

            // From here on each read passes the fixed GUID, and the matching writes in
            // writeSettingSQL pass it too.
            isLogoBig =getBool("isLogoBig", isLogoBig, "00000000-0000-0000-0000-000000000000");
            // With no stored printer language, the printer follows the database language read
            // before reloadSettingUser.
            indexLangPrinter = getInt("indexLangPrinter", indexLangDB, "00000000-0000-0000-0000-000000000000");
            startLangDB = getBool("startLangDB",true, "00000000-0000-0000-0000-000000000000");
            // The stored key is "taxDef" although the field is taxPosDelete.
            taxPosDelete = getDouble("taxDef", taxPosDelete, "00000000-0000-0000-0000-000000000000");
            roundPriceMaterialPos = getDouble("roundPriceMaterialPos", roundPriceMaterialPos, "00000000-0000-0000-0000-000000000000");
            isTaxPosUpDateDelete = getBool("isTaxPosUpDateDelete", isTaxPosUpDateDelete, "00000000-0000-0000-0000-000000000000");
            decimalNumberPrice = getInt("decimalNumberPrice", decimalNumberPrice, "00000000-0000-0000-0000-000000000000");

            openTableMaterials1 = getGUID("openTableMaterials1", openTableMaterials1, "00000000-0000-0000-0000-000000000000");
            openTableMaterials2 = getGUID("openTableMaterials2", openTableMaterials2, "00000000-0000-0000-0000-000000000000");

            decimalNumberQty = getInt("decimalNumberQty", decimalNumberQty, "00000000-0000-0000-0000-000000000000");
            showUnityCount = getInt("showUnityCount", showUnityCount, "00000000-0000-0000-0000-000000000000");

            isShowIcon = getBool("isShowIcon", isShowIcon, "00000000-0000-0000-0000-000000000000");

            isIconDelete = getBool("isIconDelete", isIconDelete, "00000000-0000-0000-0000-000000000000");

            companyName = getStr("companyName", companyName, "00000000-0000-0000-0000-000000000000");
            companyInformation = getStr("companyInformation", companyInformation , "00000000-0000-0000-0000-000000000000");

            isShowCustomerOrdersPrint = getBool("isShowCustomerOrdersPrint", isShowCustomerOrdersPrint, "00000000-0000-0000-0000-000000000000");
            isExchangeMaterialsPOS = getBool("isExchangeMaterialsPOS", isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");
            assemblePosDef = getGUID("assemblePosDef", assemblePosDef, "00000000-0000-0000-0000-000000000000");

            isFinalPriceMatPrint = getBool("isFinalPriceMatPrint", isFinalPriceMatPrint, "00000000-0000-0000-0000-000000000000");
            isLogoPrint = getBool("isLogoPrint", isLogoPrint, "00000000-0000-0000-0000-000000000000");
            indexPrintFont = getInt("indexPrintFont", indexPrintFont, "00000000-0000-0000-0000-000000000000");
            timerScreenSaver = getInt("timerScreenSaver", timerScreenSaver, "00000000-0000-0000-0000-000000000000");

            isShowBillNumber = getBool("isShowBillNumber", isShowBillNumber, "00000000-0000-0000-0000-000000000000");
            isShowBillDayNum = getBool("isShowBillDayNum", isShowBillDayNum, "00000000-0000-0000-0000-000000000000");

            taxNumber = getStr("taxNumber", taxNumber, "00000000-0000-0000-0000-000000000000");

            printerInformation = getStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");

            // A non-zero "beginYear" of N moves the default beginning date to "N-01-01". That only
            // changes the fallback of the next line, so a stored "beginningDate" still takes
            // precedence.
            int beginYear = getInt("beginYear", 0, "00000000-0000-0000-0000-000000000000");
            if(beginYear != 0)beginningDate= beginYear +"-01-01";
            beginningDate = getDate("beginningDate", beginningDate, "00000000-0000-0000-0000-000000000000");
            closingDate = getDate("closingDate", closingDate, "00000000-0000-0000-0000-000000000000");

            Global.addMes("beginningDate: " + beginningDate);
            Global.addMes("closingDate: " + closingDate);

            isShowLatinName = getBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");

            isShowCodeCard = getBool("isShowCodeCard", isShowCodeCard, "00000000-0000-0000-0000-000000000000");

            isShowCodeCust = getBool("isShowCodeCust", isShowCodeCust, "00000000-0000-0000-0000-000000000000");

            isAutoBackup = getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
            isZipBackup = getBool("isZipBackup", isZipBackup, "00000000-0000-0000-0000-000000000000");
            isMemoryBackup = getBool("isMemoryBackup", isMemoryBackup, "00000000-0000-0000-0000-000000000000");
            isDriveBackup = getBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
            isOneBackup = getBool("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");

            isTotalOrder = getBool("isTotalOrder", isTotalOrder, "00000000-0000-0000-0000-000000000000");

            isLockFiscalYear = getBool("isLockFiscalYear", isLockFiscalYear, "00000000-0000-0000-0000-000000000000");

            isMatWarehouseAuto = getBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseHide = getBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseWarning = getBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseAllow = getBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");
            isMatNegativeWarning = getBool("isMatNegativeWarning", isMatNegativeWarning, "00000000-0000-0000-0000-000000000000");
            isMatMinimumWarning = getBool("isMatMinimumWarning", isMatMinimumWarning, "00000000-0000-0000-0000-000000000000");
            isMatMaximumWarning = getBool("isMatMaximumWarning", isMatMaximumWarning, "00000000-0000-0000-0000-000000000000");
            isMatOrderWarning = getBool("isMatOrderWarning", isMatOrderWarning, "00000000-0000-0000-0000-000000000000");

            isShowTotalFinal = getBool("isShowTotalFinal", isShowTotalFinal, "00000000-0000-0000-0000-000000000000");

            isChangePriceTotalAcc = getBool("isChangePriceTotalAcc", isChangePriceTotalAcc, "00000000-0000-0000-0000-000000000000");
            isChangePriceTotalPos = getBool("isChangePriceTotalPos", isChangePriceTotalPos, "00000000-0000-0000-0000-000000000000");
            isAutoSizeImage = getBool("isAutoSizeImage", isAutoSizeImage, "00000000-0000-0000-0000-000000000000");

            // partPosType comes from two keys: the boolean "isPartRestaurant" first gives 1 when
            // true or missing and 0 when false, and then a stored "partPosType" overrides that
            // result. writeSettingSQL writes both keys so they stay consistent.
            isPartPos = getBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
            if(getBool("isPartRestaurant",true, "00000000-0000-0000-0000-000000000000"))partPosType = 1;
            else partPosType = 0;
            partPosType = getInt("partPosType", partPosType, "00000000-0000-0000-0000-000000000000");

            isPartCurrency = getBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
            isPartCostCenter = getBool("isPartCostCenter", isPartCostCenter, "00000000-0000-0000-0000-000000000000");
            isPartManufacture = getBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
            isPartHR = getBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
            isPartEMR = getBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
            isPartAppointments = getBool("isPartAppointments", isPartAppointments, "00000000-0000-0000-0000-000000000000");

            lastCountBills = getInt("lastCountBills", lastCountBills, "00000000-0000-0000-0000-000000000000");

            isUsePartialTranslations = getBool("isUsePartialTranslations", isUsePartialTranslations, "00000000-0000-0000-0000-000000000000");
            isCheckBeforeSavingBill = getBool("isCheckBeforeSavingBill", isCheckBeforeSavingBill, "00000000-0000-0000-0000-000000000000");
            isBorderBold = getBool("isBorderBold", isBorderBold, "00000000-0000-0000-0000-000000000000");
            isShowInfoReport = getBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");
            isPrintOrdersDepartments = getBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");

            isShowPosPatternsTitle = getBool("isShowPosPatternsTitle" ,isShowPosPatternsTitle, "00000000-0000-0000-0000-000000000000");
            isConsolidateNumberPOS = getBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
            isConsolidateNumDayPOS = getBool("isConsolidateNumDayPOS", isConsolidateNumDayPOS, "00000000-0000-0000-0000-000000000000");
            isRestartNumberDay = getBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");

            roundPrint = getDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");

            isQuickPriceTotal = getBool("isQuickPriceTotal", isQuickPriceTotal, "00000000-0000-0000-0000-000000000000");

            isPrintTaxDetails = getBool("isPrintTaxDetails", isPrintTaxDetails, "00000000-0000-0000-0000-000000000000");
            isPrintShowLatin = getBool("isPrintShowLatin", isPrintShowLatin, "00000000-0000-0000-0000-000000000000");
            isPrintShowLatinOrder = getBool("isPrintShowLatinOrder", isPrintShowLatinOrder, "00000000-0000-0000-0000-000000000000");
            isPrintShowCurrency = getBool("isPrintShowCurrency", isPrintShowCurrency, "00000000-0000-0000-0000-000000000000");
            isPrintTotalDown = getBool("isPrintTotalDown", isPrintTotalDown, "00000000-0000-0000-0000-000000000000");

            isAllowNamesRepeat = getBool("isAllowNamesRepeat", isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
            isAllowPhoneRepeat = getBool("isAllowPhoneRepeat", isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
            isAllowCustNameRepeat = getBool("isAllowCustNameRepeat", isAllowCustNameRepeat, "00000000-0000-0000-0000-000000000000");

            indexManufactureCast = getInt("indexManufactureCast", indexManufactureCast, "00000000-0000-0000-0000-000000000000");

            isManufacturedMaterial = getBool("isManufacturedMaterial", isManufacturedMaterial, "00000000-0000-0000-0000-000000000000");

            isUseUnityOneSales = getBool("isUseUnityOneSales", isUseUnityOneSales, "00000000-0000-0000-0000-000000000000");

            companyGUID = getGUID("companyGUID", companyGUID, "00000000-0000-0000-0000-000000000000");

            countAdditionalCode = getInt("countAdditionalCode",countAdditionalCode, "00000000-0000-0000-0000-000000000000");
            phoneLengthDef = getInt("phoneLengthDef", phoneLengthDef, "00000000-0000-0000-0000-000000000000");

            isForceCostCustAuto = getBool("isForceCostCustAuto", isForceCostCustAuto, "00000000-0000-0000-0000-000000000000");

            isCheckNegativeItemsPos = getBool("isCheckNegativeItemsPos", isCheckNegativeItemsPos, "00000000-0000-0000-0000-000000000000");

            mergeTime1 = getStr("mergeTime", mergeTime1, "00000000-0000-0000-0000-000000000000");
                    
            isPrintTypePos = getBool("isPrintTypePos", isPrintTypePos, "00000000-0000-0000-0000-000000000000");
            isPrintStatePos = getBool("isPrintStatePos", isPrintStatePos, "00000000-0000-0000-0000-000000000000");
            isPrintPayTypePos = getBool("isPrintPayTypePos", isPrintPayTypePos, "00000000-0000-0000-0000-000000000000");

            isUserStatus = getBool("isUserStatus", isUserStatus, "00000000-0000-0000-0000-000000000000");
            isActivationOptions = getBool("isActivationOptions", isActivationOptions, "00000000-0000-0000-0000-000000000000");

            isPermanenceHR = getBool("isPermanenceHR", isPermanenceHR, "00000000-0000-0000-0000-000000000000");

            isUsePrinterEpsonOld = getBool("isUsePrinterEpsonOld",isUsePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");

            isCompanyFontLargePrint = getBool("isCompanyFontLargePrint", isCompanyFontLargePrint, "00000000-0000-0000-0000-000000000000");
            isDeleteFinalEntry = getBool("isDeleteFinalEntry",isDeleteFinalEntry,  "00000000-0000-0000-0000-000000000000");

            // Same floor of 25 as in writeSettingSQL: a stored 10 is read as 25.
            maxDaily = getInt("maxDaily", maxDaily, "00000000-0000-0000-0000-000000000000");
            if(maxDaily<25)maxDaily = 25;

        }catch (Exception err){
            Global.addError("Acc328", err);
        }
    }

    //Documents file
    public static void setDocumentSDCard(String file){
        // The new path is written with writeRegister before ArbDbSdcard.createPathDef is called,
        // so the path is already saved when the default path is created.
        documentSDCard = file;
        writeRegister();
        ArbDbSdcard.createPathDef();
    }

    /**
     * Same order as setDocumentSDCard, for the external document location.
     */
    public static void setDocumentExternal(String ext){
        documentExternal = ext;
        writeRegister();
        ArbDbSdcard.createPathDef();
    }

    //Write
    private void writeSettingSQL() {
        // Writes every editable field back under the keys that reloadSettingUser and reloadSetting
        // read, using the two-argument calls for the former and the fixed GUID for the latter.
        // Keys that differ from field names, such as "isPrintBill", "sizeFontPrint", "countPrint",
        // "printersDef" and "accountBox", must match the reads exactly or saved values will not
        // load.
        setInt("styleIndex" ,styleIndex);
        setInt("indexLangUser", indexLangUser);
        setBool("isUseLatinName", isUseLatinName);
        setBool("isUseRightLang", isUseRightLang);
        setBool("isReportCenter", isReportCenter);
        setBool("isFormatNumSystem",isFormatNumSystem);
        setBool("isThousandsCommas", isThousandsCommas);
        setBool("isShowCode", isShowCode);
        setBool("isNewAfterAdd", isNewAfterAdd);
        setBool("isNewAfterModified", isNewAfterModified);
        setBool("isNewAfterPrint", isNewAfterPrint);
        setBool("isShowProcesses", isShowProcesses);
        setBool("isUsePriceDistribution", isUsePriceDistribution);
        setBool("isKeepScreen", isKeepScreen);
        setBool("isSyncStartup2", isSyncStartup2);
        setBool("isSyncFast", isSyncFast);
        setBool("isSaveLocation", isSaveLocation);
        setBool("isSaveBillNegative", isSaveBillNegative);
        setBool("isShowPrice", isShowPrice);
        setBool("isShowQty", isShowQty);
        setBool("isShowHost", isShowHost);
        setBool("isPrintPreview", isPrintPreview);
        setBool("isPrintBill", isPrintBillPos);
        setBool("isSaveDatePrinting", isSaveDatePrinting);
        setBool("isAccumulationMaterial", isAccumulationMaterial);
        setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
        setBool("isSavePrint", isSavePrint);
        setBool("isPrintBoldFontBill", isPrintBoldFontBill);
        setBool("isPrintBoldFontReport", isPrintBoldFontReport);
        setBool("isPrintNotesBill", isPrintNotesBill);
        setBool("isPrintUnityBill",isPrintUnityBill);
        setBool("isPrintBarocdeMat",isPrintBarocdeMat);
        setBool("isPrintUser",isPrintUser);
        setBool("isPrintTotalQty",isPrintTotalQty);
        setBool("isPrintCustInfo",isPrintCustInfo);
        setBool("isPrintCustInfoQr",isPrintCustInfoQr);
        setBool("isPrintBarcodeInvoice",isPrintBarcodeInvoice);
        setBool("isPrintQrInvoice",isPrintQrInvoice);
        setBool("isPrintQrInvoiceOffline",isPrintQrInvoiceOffline);
        setBool("isPrintReportIncidentally",isPrintReportIncidentally);
        setBool("isPrintReportColor", isPrintReportColor);
        setBool("isTestPrintersStartup", isTestPrintersStartup);
        setBool("isPrintBalanceCust", isPrintBalanceCust);
        setBool("isPrintBalanceAcc", isPrintBalanceAcc);
        setBool("isPrintRemoteSystem", isPrintRemoteSystem);
        setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
        setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        setBool("isSaveOrdersQuickly", isSaveOrdersQuickly);
        setBool("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        setBool("isSaveOrdersPassword", isSaveOrdersPassword);
        setBool("isChangeTables", isChangeTables);
        setBool("isUseBarcodeCard", isUseBarcodeCard);
        setBool("isFieldCustomerPos", isFieldCustomerPos);
        setBool("isShowMergeTable", isShowMergeTable);
        setBool("isShowGiftPos", isShowGiftPos);
        setBool("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
        setBool("isOffersMaterials", isOffersMaterials);
        setBool("isCloseAfterDrawer", isCloseAfterDrawer);
        setBool("isShowOpenDrawer", isShowOpenDrawer);
        setBool("isAllowNegativeStocks", isAllowNegativeStocks);
        setBool("isOffersTotalMaterials", isOffersTotalMaterials);
        setBool("isShowAddressCust", isShowAddressCust);
        setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        setBool("isShowPaymentPrint", isShowPaymentPrint);
        setBool("isShowTypeBillPrint", isShowTypeBillPrint);
        setBool("isPrintCustBranch", isPrintCustBranch);
        setBool("isPrintLatinDefault", isPrintLatinDefault);
        setBool("isPrintBillServer", isPrintBillServer);
        setBool("isPrintOrdersServer", isPrintOrdersServer);
        
        setBool("isScreenServiceMat", isScreenServiceMat);
        setBool("isShowClosePos", isShowClosePos);
        setBool("isShowPosScreen", isShowPosScreen);
        // The POS flag is written under "isShowGroupsOneScreen", the key reloadSettingUser reads
        // it from.
        setBool("isShowGroupsOneScreen", isShowGroupsOneScreenPos);
        setBool("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
        setBool("isShowBalancesQuick", isShowBalancesQuick);
        setBool("isPriceOrder", isPriceOrder);

        setBool("isShowQtyPrint", isShowQtyPrint);
        setBool("isPatternsCodePrint", isPatternsCodePrint);
        setBool("isPrintLatinOrderDef", isPrintLatinOrderDef);

        setInt("indexCustScreen", indexCustScreen);
        setInt("indexPriceScreen", indexPriceScreen);

        setInt("sizeFontPrint", sizeFontPrintBill);
        setInt("sizeFontPrintOrder", sizeFontPrintOrder);
        setInt("sizeFontPrintReport", sizeFontPrintReport);
        setInt("countPrint", countPrintBill);
        setInt("countPrintOrder", countPrintOrder);

        setDouble("numReportPages", numReportPages);

        // The POS counts go under the plain keys "groupCount" and "materialCount", which in
        // Catalogue mode also act as fallbacks for the menu counts.
        setInt("groupCount", groupCountPos);
        setInt("materialCount", materialCountPos);
        
        setInt("groupCountMenu", groupCountMenu);
        setInt("materialCountMenu", materialCountMenu);
        
        setInt("maximumRoleSystem", maximumRoleSystem);
        setInt("typeRoleSystem", typeRoleSystem);

        setInt("tableCount", tableCount);
        setInt("priceCount", priceCount);

        setInt("groupHeight", groupHeight);
        setInt("detailsWidth", detailsWidth);

        setInt("portSQL", portSQL);
        setInt("portHosts", portHosts);
        setInt("updateTime", updateTime);

        setStr("clinicEmail", clinicEmail);
        setStr("clinicMobile", clinicMobile);
        setStr("clinicPhone", clinicPhone);
        setStr("specialization", specialization);
        setStr("clinicAddress", clinicAddress);
        setStr("doctorName", doctorName);

        setInt("numberMaxBox", numberMaxBox);

        setDouble("numberAddQty", numberAddQty);

        setStr("barcodeExample", barcodeExample);
        setStr("barcodeBegin", barcodeBegin);
        setInt("barcodeCode", barcodeCode);
        setInt("barcodeQty", barcodeQty);
        setInt("barcodePrice", barcodePrice);
        
        setGUID("accountBox",accBox);
        setGUID("accountBank",accBank);
        setGUID("accountExpenses",accExpenses);
        setGUID("accountRevenue",accRevenue);

        setGUID("partDef",partDef);
        setGUID("parentCustomerSupplierDef",parentCustomerSupplierDef);
        setGUID("parentCustomerDef",parentCustomerDef);
        setGUID("parentSupplierDef",parentSupplierDef);
        setGUID("parentEmployeeDef",parentEmployeeDef);
        setGUID("screenLogoGUID", screenLogoGUID);

        setGUID("posPatternsDef",posPatternsDef);
        setGUID("printersDef",printerBillsDef);
        setGUID("printerLatinBillsDef",printerLatinBillsDef);
        setGUID("printerReportsDef",printerReportsDef);
        setGUID("printerOrdersDef",printerOrdersDef);
        setGUID("showroomsDef",showroomsDef);
        setGUID("groupsPosDef",groupsPosDef);

        setGUID("patternsStoreIn",patternsStoreIn);
        setGUID("patternsStoreOut",patternsStoreOut);
        setGUID("primaryMaterials",primaryMaterials);

        setGUID("patternsReadyProductIn",patternsReadyProductIn);
        setGUID("patternsRawProductsOut",patternsRawProductsOut);

        setInt("showMaxSearch",showMaxSearch);

        setInt("qtyDef", qtyDef);

        setBool("isShowImagePOS", isShowImagePOS);
        setBool("isShowImageCard", isShowImageCard);

        setBool("isFileMangerOut1", isFileMangerOut1);

        setBool("isShowAdditionalBill", isShowAdditionalBill);
        setBool("isNotShowGroups", isNotShowGroups);
        setBool("isUsePosRequestsOnly", isUsePosRequestsOnly);

        setBool("isUseDateReportServer", isUseDateReportServer);

        setBool("isShowBalanceMainAccount", isShowBalanceMainAccount);
        setStr("customerMes", customerMes);
        setBool("isPosAllowCancel", isPosAllowCancel);

        setBool("isFavMain", isFavMain);

        // The writes from here on pass the fixed GUID, mirroring the reads in reloadSetting, apart
        // from a few two-argument writes such as branchInformation, branchDef and the two view
        // indexes.
        setBool("isShowPosPatternsTitle", isShowPosPatternsTitle, "00000000-0000-0000-0000-000000000000");
        setBool("isTotalOrder", isTotalOrder, "00000000-0000-0000-0000-000000000000");
        setBool("isLockFiscalYear", isLockFiscalYear, "00000000-0000-0000-0000-000000000000");
        setBool("isChangePriceTotalAcc", isChangePriceTotalAcc, "00000000-0000-0000-0000-000000000000");
        setBool("isChangePriceTotalPos", isChangePriceTotalPos, "00000000-0000-0000-0000-000000000000");

        setBool("isShowBillNumber", isShowBillNumber, "00000000-0000-0000-0000-000000000000");
        setBool("isShowBillDayNum", isShowBillDayNum, "00000000-0000-0000-0000-000000000000");

        setInt("countAdditionalCode", countAdditionalCode, "00000000-0000-0000-0000-000000000000");
        setInt("phoneLengthDef", phoneLengthDef, "00000000-0000-0000-0000-000000000000");

        setBool("isQuickPriceTotal", isQuickPriceTotal, "00000000-0000-0000-0000-000000000000");
        setInt("indexLangPrinter", indexLangPrinter, "00000000-0000-0000-0000-000000000000");

        setBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isZipBackup", isZipBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isMemoryBackup", isMemoryBackup, "00000000-0000-0000-0000-000000000000");

        setBool("isShowCustomerOrdersPrint", isShowCustomerOrdersPrint, "00000000-0000-0000-0000-000000000000");
        setBool("isExchangeMaterialsPOS", isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");

        setBool("isFinalPriceMatPrint", isFinalPriceMatPrint, "00000000-0000-0000-0000-000000000000");
        setBool("isLogoPrint", isLogoPrint, "00000000-0000-0000-0000-000000000000");

        setBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");

        setBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");
        setBool("isMatNegativeWarning", isMatNegativeWarning, "00000000-0000-0000-0000-000000000000");
        setBool("isMatMinimumWarning", isMatMinimumWarning, "00000000-0000-0000-0000-000000000000");
        setBool("isMatMaximumWarning", isMatMaximumWarning, "00000000-0000-0000-0000-000000000000");
        setBool("isMatOrderWarning", isMatOrderWarning, "00000000-0000-0000-0000-000000000000");

        setBool("isShowTotalFinal", isShowTotalFinal, "00000000-0000-0000-0000-000000000000");

        setInt("decimalNumberPrice",decimalNumberPrice, "00000000-0000-0000-0000-000000000000");
        setInt("decimalNumberQty",decimalNumberQty, "00000000-0000-0000-0000-000000000000");
        setInt("showUnityCount",showUnityCount, "00000000-0000-0000-0000-000000000000");

        setBool("isPrintTypePos", isPrintTypePos, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintStatePos", isPrintStatePos, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintPayTypePos", isPrintPayTypePos, "00000000-0000-0000-0000-000000000000");

        setGUID("openTableMaterials1", openTableMaterials1, "00000000-0000-0000-0000-000000000000");
        setGUID("openTableMaterials2", openTableMaterials2, "00000000-0000-0000-0000-000000000000");

        setGUID("assemblePosDef", assemblePosDef, "00000000-0000-0000-0000-000000000000");

        setInt("indexPrintFont",indexPrintFont, "00000000-0000-0000-0000-000000000000");
        setInt("timerScreenSaver",timerScreenSaver, "00000000-0000-0000-0000-000000000000");

        setBool("isShowIcon",isShowIcon, "00000000-0000-0000-0000-000000000000");

        setBool("isIconDelete",isIconDelete,  "00000000-0000-0000-0000-000000000000");

        setStr("companyName",companyName, "00000000-0000-0000-0000-000000000000");
        setStr("companyInformation",companyInformation, "00000000-0000-0000-0000-000000000000");
        setStr("branchInformation",branchInformation);
        setGUID("branchDef",branchDef);
        setStr("taxNumber",taxNumber, "00000000-0000-0000-0000-000000000000");

        setStr("printerInformation",printerInformation, "00000000-0000-0000-0000-000000000000");

        // Dates are written through setDate and read back through getDate in reloadSetting.
        setDate("beginningDate",beginningDate, "00000000-0000-0000-0000-000000000000");
        setDate("closingDate",closingDate, "00000000-0000-0000-0000-000000000000");

        setBool("isShowLatinName",isShowLatinName, "00000000-0000-0000-0000-000000000000");
        setBool("isShowCodeCard",isShowCodeCard, "00000000-0000-0000-0000-000000000000");
        setBool("isShowCodeCust",isShowCodeCust, "00000000-0000-0000-0000-000000000000");

        setBool("isAutoSizeImage",isAutoSizeImage, "00000000-0000-0000-0000-000000000000");

        setBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
        setBool("isConsolidateNumDayPOS", isConsolidateNumDayPOS, "00000000-0000-0000-0000-000000000000");

        setBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
        // "isPartRestaurant" is derived from partPosType, true exactly when partPosType is 1, so
        // older readers of that key see a value consistent with "partPosType".
        setBool("isPartRestaurant", partPosType==1, "00000000-0000-0000-0000-000000000000");
        setInt("partPosType", partPosType, "00000000-0000-0000-0000-000000000000");

        setBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
        setBool("isPartCostCenter", isPartCostCenter, "00000000-0000-0000-0000-000000000000");
        setBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
        setBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartAppointments", isPartAppointments, "00000000-0000-0000-0000-000000000000");

        setBool("isUserStatus", isUserStatus, "00000000-0000-0000-0000-000000000000");

        setBool("isUsePartialTranslations", isUsePartialTranslations, "00000000-0000-0000-0000-000000000000");
        setBool("isCheckBeforeSavingBill", isCheckBeforeSavingBill, "00000000-0000-0000-0000-000000000000");

        setBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");

        setBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");

        setBool("isBorderBold", isBorderBold, "00000000-0000-0000-0000-000000000000");
        setBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");

        setDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");

        setBool("isShowOnlyCustomers",isShowOnlyCustomers, "00000000-0000-0000-0000-000000000000");

        setBool("isPrintTaxDetails",isPrintTaxDetails, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowLatin",isPrintShowLatin, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowLatinOrder",isPrintShowLatinOrder, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowCurrency",isPrintShowCurrency, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintTotalDown",isPrintTotalDown, "00000000-0000-0000-0000-000000000000");

        setInt("indexManufactureCast",indexManufactureCast, "00000000-0000-0000-0000-000000000000");

        setBool("isManufacturedMaterial",isManufacturedMaterial, "00000000-0000-0000-0000-000000000000");

        setBool("isUseUnityOneSales",isUseUnityOneSales, "00000000-0000-0000-0000-000000000000");

        setBool("isLogoBig",isLogoBig, "00000000-0000-0000-0000-000000000000");

        setGUID("companyGUID", companyGUID, "00000000-0000-0000-0000-000000000000");

        setBool("isAllowNamesRepeat",isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
        setBool("isAllowPhoneRepeat",isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
        setBool("isAllowCustNameRepeat",isAllowCustNameRepeat, "00000000-0000-0000-0000-000000000000");

        setBool("isPermanenceHR", isPermanenceHR, "00000000-0000-0000-0000-000000000000");
        setBool("isUsePrinterEpsonOld", isUsePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");

        setBool("isCompanyFontLargePrint", isCompanyFontLargePrint, "00000000-0000-0000-0000-000000000000");
        setBool("isDeleteFinalEntry",isDeleteFinalEntry, "00000000-0000-0000-0000-000000000000");

        setInt("indexViewRest",indexViewRest);
        setInt("indexViewBill",indexViewBill);

        setDouble("roundPriceMaterialPos",roundPriceMaterialPos, "00000000-0000-0000-0000-000000000000");
        setBool("isCheckNegativeItemsPos",isCheckNegativeItemsPos, "00000000-0000-0000-0000-000000000000");
        setStr("mergeTime",mergeTime1, "00000000-0000-0000-0000-000000000000");

        // The same floor applies before writing, so a field set to 10 is raised to 25 in memory
        // and stored as 25.
        if(maxDaily<25)maxDaily = 25;

        setInt("maxDaily", maxDaily, "00000000-0000-0000-0000-000000000000");
    }

    public void writeSettingComponent(){
    }

    public void writeSettingAll(){
        // Stores the settings first and then the register values, and only then shows the
        // confirmation. writeSetting2 calls this from its worker thread.
        writeSettingSQL();
        writeRegister();
        Global.showMes(R.string.meg_save_setting);
    }

    public static void setIndexViewRest(){
        // Writes only indexViewRest on a new thread so the caller is not blocked; errors are
        // logged and the caller is not told whether the write succeeded.
        new Thread() {
            @Override
            public void run() {
                try {
                    ArbDbSetting.setInt("indexViewRest", indexViewRest);
                }catch (Exception err){
                    Global.addError("Acc934", err);
                }
            }
        }.start();
    }

    public static void setIndexViewBill(){
        // Unlike setIndexViewRest, this write runs on the caller's thread.
        setInt("indexViewBill", indexViewBill);
    }

    public static void setIndexBackup(){
        setInt("indexBackup", indexBackup);
    }

    //Style position per key
    public static int getStylePos(String lKey){
        // Per-key style position stored under "stylePos_" plus the key, for example
        // "stylePos_main" for key "main", with -1 as the default when none is stored.
        return getInt("stylePos_" + lKey,-1);
    }

    public static void setStylePos(String lKey,int toChange){
        // Writes under the same "stylePos_" prefix that getStylePos reads.
        setInt("stylePos_" + lKey, toChange);
    }

    public static void setDateExport1(String ver){
        // Stores the given string under "DateExport", and getDateExport reads it back with "" as
        // its default.
        setStr("DateExport", ver);
    }

    public static String getDateExport(){
        return getStr("DateExport", "");
    }

    public static void settingLayout(final ArbDbStyleActivity activity, final int layoutID, final String key, final boolean isSave, final boolean isDelete){
        // Starts the layout walk on a new thread so the calling thread is not blocked by the
        // settings reads and writes; errors inside the thread are handled in settingLayout2.
        try {
            new Thread() {
                @Override
                public void run() {
                    settingLayout2(activity ,layoutID, key, isSave, isDelete);
                }
            }.start();
        }catch (Exception err){Global.addError("Acc323", err);}
    }

    public static void settingLayout2(final ArbDbStyleActivity activity, final int layoutID, final String key, final boolean isSave, final boolean isDelete){
        try {
            // Finds the layout by id on the worker thread and walks it. setEndHistory is then
            // posted to the UI thread; because it is queued after the setters that the walk
            // posted, it runs once the loaded values are in the widgets.
            LinearLayout layout = (LinearLayout) activity.findViewById(layoutID);
            settingLayout(activity, layout, key, isSave, isDelete);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.setEndHistory();
                    }catch (Exception err){Global.addError("Acc458", err);}
                }
            });

        }catch (Exception err){Global.addError("Acc323", err);}
    }

    public static void settingLayout(final ArbDbStyleActivity activity, final LinearLayout layout, final String key, final boolean isSave, final boolean isDelete){
        try {
            // Walks the children in order. A nested LinearLayout is searched with the same key and
            // flags, so widgets at any depth share one prefix, while other container types are
            // treated like ordinary views and are not searched.
            int count = layout.getChildCount();
            for (int w = 0; w < count; w++) {
                View v = layout.getChildAt(w);
                // A nested LinearLayout is always recursed into, and its own tag is ignored.
                if (v instanceof LinearLayout) {
                    LinearLayout llLeft = (LinearLayout) v;
                    settingLayout(activity, llLeft, key, isSave, isDelete);
                } else {
                    if (v.getTag() != null) {
                        String tg = (String) v.getTag();
                        // Only tagged views are handled; key "invoice" and tag "date" give the
                        // stored key "invoice_date".
                        String keyName = key + "_" + tg;
                        // Delete is checked before the widget type, so with isDelete set every
                        // tagged view's key is removed regardless of its kind or of isSave.
                        if (isDelete) {//Delete
                            Global.addMes("Delete Reg: " + keyName);
                            setDelete(keyName);

                        } else if (v instanceof CalendarEdit) {
                            // The else-if chain means the first matching type wins, and a view
                            // matching none of the listed types is skipped. Dates and times are
                            // stored as strings.
                            final CalendarEdit editDate = (CalendarEdit) v;
                            if (isSave) {//Save
                                setStr(keyName, editDate.getDateTime());
                            } else {//Load
                                // Load uses the widget's current value as the default, so an
                                // unsaved key leaves the widget unchanged. The setter is posted to
                                // the UI thread because this walk normally runs on the worker
                                // thread started by settingLayout.
                                final String value = getStr(keyName, editDate.getDateTime());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            editDate.setDateTime(value);
                                        }catch (Exception err){Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }else if (v instanceof TimeEdit) {
                            final TimeEdit editTime = (TimeEdit) v;
                            if (isSave) {//Save
                                setStr(keyName, editTime.getTime());
                            } else {//Load
                                final String value = getStr(keyName, editTime.getTime());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            editTime.setTime(value);
                                        }catch (Exception err){Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }else if (v instanceof ArbDbSpinner) {
                            // Spinners are stored by selected index as an int, and loading selects
                            // that index again.
                            final ArbDbSpinner spinner = (ArbDbSpinner) v;
                            if (isSave) {//Save
                                setInt(keyName, spinner.getIndex());
                            } else {//Load
                                final int value = getInt(keyName, spinner.getIndex());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            spinner.setSelection(value);
                                        } catch (Exception err) {Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }else if (v instanceof ArbDbSearchEdit) {
                            final ArbDbSearchEdit edit = (ArbDbSearchEdit) v;
                            // Search edits take part only when their isReg flag is set; otherwise
                            // their GUID is neither saved nor loaded, although delete still
                            // removes the key through the earlier branch.
                            if(edit.isReg) {
                                if (isSave) {//Save
                                    setStr(keyName, edit.getGUID());
                                } else {//Load
                                    final String value = getStr(keyName, edit.getGUID());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                edit.setGUID(value);
                                            } catch (Exception err) {Global.addError("Acc458", err);}
                                        }
                                    });
                                }
                            }
                        }else if (v instanceof ArbDBEditText) {
                            final ArbDBEditText edit = (ArbDBEditText) v;
                            if (isSave) {//Save
                                setStr(keyName, edit.getStr());
                            } else {//Load
                                final String value = getStr(keyName, edit.getStr());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            edit.setText(value);
                                        }catch (Exception err){Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }else if (v instanceof CheckBox) {
                            // Checkboxes and radio buttons both store their checked state as a
                            // boolean under the tag key.
                            final CheckBox checkBox = (CheckBox) v;
                            if (isSave) {//Save
                                setBool(keyName, checkBox.isChecked());
                            } else {//Load
                                final boolean value = getBool(keyName, checkBox.isChecked());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            checkBox.setChecked(value);
                                        }catch (Exception err){Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }else if (v instanceof RadioButton) {
                            final RadioButton radioButton = (RadioButton) v;
                            if (isSave) {//Save
                                setBool(keyName, radioButton.isChecked());
                            } else {//Load
                                final boolean value = getBool(keyName, radioButton.isChecked());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            radioButton.setChecked(value);
                                        }catch (Exception err){Global.addError("Acc458", err);}
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }catch (Exception err){Global.addError("Acc458", err);}
    }

    //Delete Tax Def
    public static void deleteTaxDef(){
        // Sets the flag in memory and stores it with the fixed GUID, the way reloadSetting reads
        // it.
        isTaxPosUpDateDelete = true;
        setBool("isTaxPosUpDateDelete", isTaxPosUpDateDelete, "00000000-0000-0000-0000-000000000000");
    }

    //Is Show Quick Balances
    public static boolean isShowBalancesQuick(){
        // SmartPos mode hides quick balances whatever the stored flag says.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos){
            return false;
        }
        // Otherwise the stored flag must be on and User.isView must allow "balances_screen";
        // either one being false gives false.
        return isShowBalancesQuick && User.isView("balances_screen");
    }

    public static void setFavMain(boolean star){
        // Updates the field and stores it with the two-argument call, matching the read in
        // reloadSettingUser.
        isFavMain = star;
        setBool("isFavMain", isFavMain);
    }

    public static boolean isUseDateReportWin() {
        // Checks the connection type from getTypeCon, not the main database type used elsewhere in
        // this file: true only for an MSSQL connection with isUseDateReportServer on.
        return Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL && isUseDateReportServer;
    }

    public class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Calls the overridden finish, so a menu click shows the save prompt rather than
            // closing directly.
            finish();
        }

    }

    //Finish
    public void writeSetting2(){
        // Saves on a worker thread behind a non-cancelable progress dialog, then hands over to
        // afterSaveSetting on the UI thread.
        final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", getLang(R.string.meg_save_please_wait), true);
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1);
                    // The language index and Latin-name flag are captured before
                    // writeSettingComponent, which a subclass can override to copy widget values
                    // into the fields, so afterSaveSetting can tell whether the save changed them.
                    int indexLangUser_Hold = indexLangUser;
                    boolean isUseLatinNameHold = isUseLatinName;
                    writeSettingComponent();
                    writeSettingAll();

                    afterSaveSetting(indexLangUser_Hold, isUseLatinNameHold);

                    // The dialog is dismissed only after writing and after the UI-thread work has
                    // been posted.
                    mProgressDialog.cancel();
                }catch (Exception err){
                    Global.addError("Acc526", err);
                }
            }
        }.start();
    }

    private void afterSaveSetting(final int indexLangUser_Hold, final boolean isUseLatinNameHold){
        // Runs on the UI thread because it may show a dialog and finish the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The screen closes at once if Latin names are not shown, the language did not
                    // change, the Latin-name flag already changed, or neither the old nor the new
                    // language index is 1. For example, with Latin names shown, language changed
                    // from 0 to 1 and the flag unchanged, all four tests fail and the question is
                    // asked.
                    if (!isShowLatinName || indexLangUser_Hold == indexLangUser || isUseLatinNameHold != isUseLatinName || (indexLangUser != 1 && indexLangUser_Hold != 1)) {
                        closeFinish();
                    } else {
                        quistionChangeLang(isUseLatinNameHold);
                    }
                }catch (Exception err){
                    Global.addError("Acc351", err);
                }
            }
        });
    }

    public void closeFinish() {
        // Tells Global.act that settings changed, then calls super.finish to skip the save prompt
        // in the overridden finish; calling finish here would ask again.
        Global.act.changeSetting();
        super.finish();
    }

    private void quistionChangeLang(final boolean isUseLatinNameHold) {

        // Non-cancelable question, so the user must pick OK or cancel, and both paths end in
        // closeFinish.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.mes_you_change_display_name));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.acc_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // OK flips the Latin-name flag relative to the value held before
                            // saving and sets right-to-left from whether the new language index is
                            // 1, then stores both before closing.
                            isUseLatinName = !isUseLatinNameHold;

                            if (indexLangUser == 1) isUseRightLang = true;
                            else isUseRightLang = false;

                            setBool("isUseLatinName", isUseLatinName);
                            setBool("isUseRightLang", isUseRightLang);

                            closeFinish();

                        }catch (Exception err){
                            Global.addError("Acc351", err);
                        }
                    }
                });
        builder.setNegativeButton(getLang(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes without changing the name or direction settings.
                        closeFinish();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Closing the screen first asks whether to save. OK saves through writeSetting2, whose path
     * ends in closeFinish. The neutral button only dismisses the dialog, so the screen stays open.
     * No calls quit, which closes without saving and without the changeSetting notice that
     * closeFinish sends.
     */
    @Override
    public void finish() {
        try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getLang(R.string.meg_want_save_changes));
                builder.setCancelable(false);
                builder.setPositiveButton(getLang(R.string.acc_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                writeSetting2();
                            }
                        });
                builder.setNeutralButton(getLang(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.setNegativeButton(getLang(R.string.acc_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                quit();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
        }catch (Exception err){
            Global.addError("Acc458", err);
        }
    }

    //Quit
    @Override
    public boolean quit(){
        // Calls super.finish to bypass the save prompt in the overridden finish, and reports true.
        super.finish();
        return true;
    }

    //Change Setting
    private void changeSettingMain(){
        // Only shows the restart notice; the changed value is not applied here.
        Global.showMes(R.string.mes_modification_needs_restart);
    }

}
