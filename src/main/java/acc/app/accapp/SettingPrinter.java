package acc.app.accapp;

import core.AppState;
import core.SpinnerKeys;

import acc.app.acclib.LanguageSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.QrPrintSpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.DeviceUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Settings screen for printing. restoreSettingsToViews copies the static fields of AppSettings2
 * and AppFeatures into the views, and saveSettings copies the views back into the same fields. A
 * view added here needs a line in both methods.
 */
public class SettingPrinter extends AppFeatures {

    public static final int DEFAULT_CODE = 0x0000;
    public LanguageSpinner languagePrintSpinner, languagePrintLatinSpinner;
    public QrPrintSpinner qrPrintSpinner;
    public RadioButton printFont00Radio, printFont01Radio, printFont02Radio, printFont03Radio, printFont04Radio;
    public CheckBox reportCenterCheck, printPreviewCheck,taxPrintQrCheck, printImageA4Check, thermalLineDrawCheck, useMarginsPrintCheck, printBoldFontCheck, savePrintCheck, testPrintersStartupCheck,
            printBalanceCustCheck, printBalanceAccCheck, printBalanceOfflineCheck, useBranchNumberCheck, giftTaxtPrintCheck, useBranchNamePrintCheck,useWhatsappBusinessCheck, autoTextSizePrintCheck,
            printCustBranchCheck, usePrinterEpsonOldCheck,usePrinterSunmiOldCheck,showNameReportSendCheck,useLatinPrintAllCheck;
    public ArbDBEditText printResolutionA4Edit, maximumPagesEdit, countPrintEdit, countPrintOrderEdit,
            roundPrintEdit,resolutionFontPrintEdit;
	public PrintersEdit printerBillsDefEdit,printerLatinBillsDefEdit,printerReportsDefEdit,printerOrdersDefEdit;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_printer);
        try {
            /************** TITLEBAR ****************/
            final ImageView imgBack = (ImageView) findViewById(R.id.imageMenu);
            imgBack.setOnClickListener(new AppFeatures.MenuClickListener());

            final TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.print_setting);
            textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            languagePrintSpinner = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrint);
            languagePrintSpinner.setup(this, true);

            languagePrintLatinSpinner = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrintLatin);
            languagePrintLatinSpinner.setup(this, false);

            qrPrintSpinner = findViewById(R.id.spinnerQrPrint);
            // A failure filling the QR spinner is only logged, so the rest of the screen still
            // opens.
            try {
                qrPrintSpinner.addLang(this, null, SpinnerKeys.QR_PRINT);
            } catch (final Exception e) {
                ArbGlobal.addError("Acc229", e);
            }
            printBoldFontCheck = (CheckBox) findViewById(R.id.checkPrintBoldFont);

            printFont00Radio = (RadioButton) findViewById(R.id.radioPrintFont00);
            printFont01Radio = (RadioButton) findViewById(R.id.radioPrintFont01);
            printFont02Radio = (RadioButton) findViewById(R.id.radioPrintFont02);
            printFont03Radio = (RadioButton) findViewById(R.id.radioPrintFont03);
            printFont04Radio = (RadioButton) findViewById(R.id.radioPrintFont04);

            reportCenterCheck = (CheckBox) findViewById(R.id.checkReportCenter);

            printPreviewCheck = (CheckBox) findViewById(R.id.checkPrintPreview);
            savePrintCheck = (CheckBox) findViewById(R.id.checkSavePrint);
            testPrintersStartupCheck = (CheckBox) findViewById(R.id.checkTestPrintersStartup);

            printBalanceCustCheck = (CheckBox) findViewById(R.id.checkPrintBalanceCust);
            printBalanceOfflineCheck = (CheckBox) findViewById(R.id.checkPrintBalanceOffline);
            printBalanceAccCheck = (CheckBox) findViewById(R.id.checkPrintBalanceAcc);

            useBranchNumberCheck = (CheckBox) findViewById(R.id.checkUseBranchNumber);
            giftTaxtPrintCheck = (CheckBox) findViewById(R.id.checkGiftTaxtPrint);
            useBranchNamePrintCheck = (CheckBox) findViewById(R.id.checkUseBranchNamePrint);
            useWhatsappBusinessCheck = (CheckBox) findViewById(R.id.checkUseWhatsappBusiness);

            taxPrintQrCheck = (CheckBox) findViewById(R.id.checkTaxPrintQr);
            printImageA4Check = (CheckBox) findViewById(R.id.checkPrintImageA4);
            thermalLineDrawCheck = (CheckBox) findViewById(R.id.checkThermalLineDraw);
            useMarginsPrintCheck = (CheckBox) findViewById(R.id.checkUseMarginsPrint);
            autoTextSizePrintCheck = (CheckBox) findViewById(R.id.checkAutoTextSizePrint);
            printCustBranchCheck = (CheckBox) findViewById(R.id.checkPrintCustBranch);

            usePrinterEpsonOldCheck = (CheckBox) findViewById(R.id.checkUsePrinterEpsonOld);

            usePrinterSunmiOldCheck = (CheckBox) findViewById(R.id.checkUsePrinterSunmiOld);

            showNameReportSendCheck = (CheckBox) findViewById(R.id.checkShowNameReportSend);
            useLatinPrintAllCheck = (CheckBox) findViewById(R.id.checkUseLatinPrintAll);

            printResolutionA4Edit = findViewById(R.id.editPrintResolutionA4);
            maximumPagesEdit = findViewById(R.id.editPrintMaximumPages);
            countPrintEdit = findViewById(R.id.editCountPrint);
            countPrintOrderEdit = findViewById(R.id.editCountPrintOrder);
            roundPrintEdit = findViewById(R.id.editRoundPrint);
            resolutionFontPrintEdit = findViewById(R.id.editResolutionFontPrint);

	/*******************  Settings Printer ******************/
            printerBillsDefEdit = findViewById(R.id.editPrinterBillsDef);
            // Only the bills printer edit is given its label view, and it is attached before
            // load() runs.
            printerBillsDefEdit.textView = (TextView) findViewById(R.id.textPrinterBillsDef);
            printerBillsDefEdit.load(this);
            printerLatinBillsDefEdit = findViewById(R.id.editPrinterLatinBillsDef);
            printerLatinBillsDefEdit.load(this);
            printerReportsDefEdit = findViewById(R.id.editPrinterReportsDef);
            printerReportsDefEdit.load(this);
            printerOrdersDefEdit = findViewById(R.id.editPrinterOrdersDef);
            printerOrdersDefEdit.load(this);


            // Each radio button shows its font in the face for the current language, and font 0 is
            // the system default. The button order must match the printFont values 0 to 4 used in
            // saveSettings and restoreSettingsToViews.
            if (AppContext.isArabic()) {
                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
                printFont02Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
                printFont03Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
                printFont04Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
            } else {
                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
                printFont02Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
                printFont03Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
                printFont04Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
            }

            // The rules only hide or disable views; they do not skip them. Hidden and disabled
            // views are still filled from the stored settings here, and saveSettings reads them
            // back unchanged.
            this.applyVisibilityRules();
            this.restoreSettingsToViews();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc330", e);
            this.errorSettingClose();
        }
    }
    /**
     * After confirmation this deletes the "reports" folder under the data path. A failed delete is
     * only logged, and the success message is still shown.
     */
    public void clickRedesignDefaultState(final View v) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.redesign_default_state));
            // The dialog cannot be dismissed without pressing OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        try {
                            BackupStorage.deleteFolder(AppSettings.getDataPath() + "reports");
                        } catch (final Exception e) {
                            ArbGlobal.addError("DB339", e);
                        }
                        showMes(R.string.mes_successfully_restored_default);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc403", e);
                    }
                }
            });
            builder.setNegativeButton(getLang(R.string.cancel), new CancelClickListener());
            builder.create().show();
        } catch (final Exception e) {
            ArbGlobal.addError("Acc403", e);
        }
    }
    /**
     * The AlertDialog dismisses itself when a button is pressed, so Cancel needs no action.
     */
    protected class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // NO ACTION
        }
    }
    @Override
    public final void saveSettings() {
        try {
            AppSettings2.reportCenter = reportCenterCheck.isChecked();
            AppFeatures.printPreview = printPreviewCheck.isChecked();

            AppFeatures.savePrint = savePrintCheck.isChecked();
            AppFeatures.testPrintersStartup = testPrintersStartupCheck.isChecked();

            AppFeatures.printBalanceCust = printBalanceCustCheck.isChecked();
            AppFeatures.printBalanceOffline = printBalanceOfflineCheck.isChecked();
            AppFeatures.printBalanceAcc = printBalanceAccCheck.isChecked();

            AppFeatures.useBranchNumber = useBranchNumberCheck.isChecked();
            AppFeatures.giftTaxPrint = giftTaxtPrintCheck.isChecked();
            AppSettings2.useBranchNamePrint = useBranchNamePrintCheck.isChecked();
            AppSettings2.useWhatsappBusiness = useWhatsappBusinessCheck.isChecked();

            AppFeatures.usePrinterEpsonOld = usePrinterEpsonOldCheck.isChecked();
            AppFeatures.usePrinterSunmiOld = usePrinterSunmiOldCheck.isChecked();
            AppFeatures.showNameReportSend = showNameReportSendCheck.isChecked();
            AppSettings2.useLatinPrintAll = useLatinPrintAllCheck.isChecked();

            AppSettings2.printCustBranch = printCustBranchCheck.isChecked();
            AppSettings2.printBoldFont = printBoldFontCheck.isChecked();
            AppSettings2.printMaximumPages = maximumPagesEdit.getInt();
            AppSettings2.printResolutionA4 = printResolutionA4Edit.getDouble();

            // Resolution has an upper limit of 5 but no lower limit, so 7.5 is saved as 5 while 0
            // or a negative value is kept.
            if (AppSettings2.printResolutionA4 > 5d)
                AppSettings2.printResolutionA4 = 5d;

            AppFeatures.countPrint = countPrintEdit.getInt();
            // At least one copy is always printed, so 0 or a negative count is saved as 1.
            if (AppFeatures.countPrint <= 0)
                AppFeatures.countPrint = 1;

            AppFeatures.countPrintOrder = countPrintOrderEdit.getInt();
            if (AppFeatures.countPrintOrder <= 0)
                AppFeatures.countPrintOrder = 1;
            // These two values are saved as entered, with no range check.
            AppSettings2.roundPrint = roundPrintEdit.getDouble();
            AppSettings2.resolutionFontPrint = resolutionFontPrintEdit.getDouble();
            AppFeatures.taxPrintQr = taxPrintQrCheck.isChecked();
            AppSettings2.printImageA4 = printImageA4Check.isChecked();
            AppSettings2.useMarginsPrint = useMarginsPrintCheck.isChecked();
            AppSettings2.thermalLineDraw = thermalLineDrawCheck.isChecked();
            AppSettings2.autoTextSizePrint = autoTextSizePrintCheck.isChecked();

            AppSettings2.printerBillsDef = printerBillsDefEdit.getGUID();
            AppSettings2.printerLatinBillsDef = printerLatinBillsDefEdit.getGUID();
            AppSettings2.printerReportsDef = printerReportsDefEdit.getGUID();
            AppSettings2.printerOrdersDef = printerOrdersDefEdit.getGUID();

            // The languages are stored as spinner numbers, while the QR setting is stored as a
            // spinner index.
            AppSettings2.languagePrint = languagePrintSpinner.getNumber();
            AppSettings2.languagePrintLatin = languagePrintLatinSpinner.getNumber();
            AppSettings2.qrPrint = qrPrintSpinner.getIndex();

            // If no radio button is checked, this falls through to font 0.
            if (printFont01Radio.isChecked())
                AppSettings2.printFont = 1;
            else if (printFont02Radio.isChecked())
                AppSettings2.printFont = 2;
            else if (printFont03Radio.isChecked())
                AppSettings2.printFont = 3;
            else if (printFont04Radio.isChecked())
                AppSettings2.printFont = 4;
            else
                AppSettings2.printFont = 0;
        } catch (final Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    public final void restoreSettingsToViews() {
        languagePrintSpinner.setNumber(AppSettings2.languagePrint);
        languagePrintLatinSpinner.setNumber(AppSettings2.languagePrintLatin);

        // A stored value of 4 selects the same entry as 3. Opening this screen and saving it
        // therefore writes that entry's index, not 4.
        int qrIndex = AppSettings2.qrPrint;
        if(qrIndex == 4) qrIndex = 3;

        qrPrintSpinner.setSelection(qrIndex);
        // Only a value from 0 to 4 checks a button. Any other value leaves all buttons unchecked,
        // and saveSettings then stores 0.
        printFont00Radio.setChecked(AppSettings2.printFont == 0);
        printFont01Radio.setChecked(AppSettings2.printFont == 1);
        printFont02Radio.setChecked(AppSettings2.printFont == 2);
        printFont03Radio.setChecked(AppSettings2.printFont == 3);
        printFont04Radio.setChecked(AppSettings2.printFont == 4);

        reportCenterCheck.setChecked(AppSettings2.reportCenter);
        printPreviewCheck.setChecked(AppFeatures.printPreview);

        savePrintCheck.setChecked(AppFeatures.savePrint);
        testPrintersStartupCheck.setChecked(AppFeatures.testPrintersStartup);

        printBalanceCustCheck.setChecked(AppFeatures.printBalanceCust);
        printBalanceOfflineCheck.setChecked(AppFeatures.printBalanceOffline);

        printBoldFontCheck.setChecked(AppSettings2.printBoldFont);
        printBalanceAccCheck.setChecked(AppFeatures.printBalanceAcc);

        useBranchNumberCheck.setChecked(AppFeatures.useBranchNumber);

        giftTaxtPrintCheck.setChecked(AppFeatures.giftTaxPrint);
        useBranchNamePrintCheck.setChecked(AppSettings2.useBranchNamePrint);
        useWhatsappBusinessCheck.setChecked(AppSettings2.useWhatsappBusiness);
        printCustBranchCheck.setChecked(AppSettings2.printCustBranch);

        usePrinterEpsonOldCheck.setChecked(AppFeatures.usePrinterEpsonOld);
        usePrinterSunmiOldCheck.setChecked(AppFeatures.usePrinterSunmiOld);
        showNameReportSendCheck.setChecked(AppFeatures.showNameReportSend);

        useLatinPrintAllCheck.setChecked(AppSettings2.useLatinPrintAll);

        printResolutionA4Edit.setDouble2(AppSettings2.printResolutionA4);
        maximumPagesEdit.setInt(AppSettings2.printMaximumPages);
        countPrintEdit.setInt(AppFeatures.countPrint);
        countPrintOrderEdit.setInt(AppFeatures.countPrintOrder);
        roundPrintEdit.setQty(AppSettings2.roundPrint);
        resolutionFontPrintEdit.setQty(AppSettings2.resolutionFontPrint);

        taxPrintQrCheck.setChecked(AppFeatures.taxPrintQr);
        printImageA4Check.setChecked(AppSettings2.printImageA4);
        thermalLineDrawCheck.setChecked(AppSettings2.thermalLineDraw);
        useMarginsPrintCheck.setChecked(AppSettings2.useMarginsPrint);
        autoTextSizePrintCheck.setChecked(AppSettings2.autoTextSizePrint);

        printerBillsDefEdit.setGUID(AppSettings2.printerBillsDef);
        printerLatinBillsDefEdit.setGUID(AppSettings2.printerLatinBillsDef);
        printerReportsDefEdit.setGUID(AppSettings2.printerReportsDef);
        printerOrdersDefEdit.setGUID(AppSettings2.printerOrdersDef);

    }

    /**
     * GONE removes a view from the layout without clearing its value. Disabled views still show
     * the restored value but cannot be edited.
     */
    public final void applyVisibilityRules() {
        if (AppState.userType == 2 || AppState.userType == 5 || AppState.userType == 3) {
            findViewById(R.id.layoutQrPrint).setVisibility(View.GONE);
            findViewById(R.id.layoutPrinterReportsDef).setVisibility(View.GONE);
            printBalanceAccCheck.setVisibility(View.GONE);
            reportCenterCheck.setVisibility(View.GONE);
        }
        // userType 12 hides both the orders printer and the order print section, while 7 hides
        // only the orders printer.
        if (AppState.userType == 12) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
            findViewById(R.id.layoutPrintOrder).setVisibility(View.GONE);
        }
        if (AppState.userType == 7) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
        }
        if (!AppState.fullVersion) {
            qrPrintSpinner.setEnabled(false);
            savePrintCheck.setEnabled(false);
            languagePrintSpinner.setEnabled(false);
            languagePrintLatinSpinner.setEnabled(false);
            qrPrintSpinner.setEnabled(false);
        }
        // Preview is locked only when both conditions hold. On a tablet, userType 12 can still
        // change it.
        if (DeviceUtil.isPhone() && AppState.userType == 12) {
            printPreviewCheck.setEnabled(false);
        }
    }
}
