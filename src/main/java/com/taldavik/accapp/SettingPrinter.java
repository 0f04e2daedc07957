/*
 * Edits the print settings kept in static fields of Setting: default printers, printer language,
 * invoice barcode or QR mode, print font, copy counts and a set of print flags. onCreate looks up
 * the views and calls execute(this) on both spinners and all four printer edits. It then gives
 * each font button its face and applies the mode and demo rules, and only after that does it call
 * restoreSettingsToViews. writeSettingComponent overrides the parent's method and calls it first,
 * then stores this screen's values. It clamps both copy counts to at least 1 and turns the QR
 * spinner index into three flags.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.LanguageSpinner;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.QrPrintSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Settings screen for printing. restoreSettingsToViews copies the static fields of Setting into
 * the views, and writeSettingComponent copies the views back into the same fields. A view added
 * here needs a line in both methods.
 */
public class SettingPrinter extends Setting {

    public static final int DEFAULT_CODE = 0x0000;
    /**
     * Its index is stored directly as Setting.indexLangPrinter and restored with setSelection.
     */
    public LanguageSpinner languagePrintSpinner;
    /**
     * Index 0 means none of the three invoice code flags, 1 the barcode, 2 the QR code, 3 the QR
     * code offline.
     */
    public QrPrintSpinner qrPrintSpinner;
    /**
     * Buttons 00 to 04 stand for indexPrintFont values 0 to 4.
     */
    public RadioButton printFont00Radio, printFont01Radio, printFont02Radio, printFont03Radio, printFont04Radio;
    public CheckBox reportCenterCheck, printPreviewCheck, printBoldFontCheck, savePrintCheck, testPrintersStartupCheck,
            printBalanceCustCheck, printBalanceAccCheck,
            printCustBranchCheck, usePrinterEpsonOldCheck;
    public ArbDBEditText maximumPagesEdit, countPrintEdit, countPrintOrderEdit,
            roundPrintEdit;
	/**
	 * Each edit holds a printer GUID, read with getGUID and set with setGUID.
	 */
	public PrintersEdit printerBillsDefEdit,printerLatinBillsDefEdit,printerReportsDefEdit,printerOrdersDefEdit;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_printer);
        try {
            /************** TITLEBAR ****************/
            final ImageView imgBack = (ImageView) findViewById(R.id.imageMenu);
            imgBack.setOnClickListener(new menu_click());

            final TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.print_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            // Language layout and colors are applied to layout_main before the individual views
            // are fetched and set up.
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            languagePrintSpinner = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrint);
            languagePrintSpinner.execute(this);

            qrPrintSpinner = findViewById(R.id.spinnerQrPrint);
            // The QR spinner has its own catch, so a failure in its execute is logged as Acc229
            // and the screen still opens; a failure elsewhere in onCreate reaches the outer catch
            // and closes the screen.
            try {
                qrPrintSpinner.execute(this);
            } catch (final Exception e) {
                Global.addError("Acc229", e);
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
            printBalanceAccCheck = (CheckBox) findViewById(R.id.checkPrintBalanceAcc);

            printCustBranchCheck = (CheckBox) findViewById(R.id.checkPrintCustBranch);

            usePrinterEpsonOldCheck = (CheckBox) findViewById(R.id.checkUsePrinterEpsonOld);

            maximumPagesEdit = findViewById(R.id.editPrintMaximumPages);
            countPrintEdit = findViewById(R.id.editCountPrint);
            countPrintOrderEdit = findViewById(R.id.editCountPrintOrder);
            roundPrintEdit = findViewById(R.id.editRoundPrint);

	/*******************  Settings Printer ******************/
            printerBillsDefEdit = findViewById(R.id.editPrinterBillsDef);
            // Only the bills printer edit is given its label view, and it is attached before
            // execute() runs.
            printerBillsDefEdit.textViewID = (TextView) findViewById(R.id.textPrinterBillsDef);
            printerBillsDefEdit.execute(this);
            printerLatinBillsDefEdit = findViewById(R.id.editPrinterLatinBillsDef);
            printerLatinBillsDefEdit.execute(this);
            printerReportsDefEdit = findViewById(R.id.editPrinterReportsDef);
            printerReportsDefEdit.execute(this);
            printerOrdersDefEdit = findViewById(R.id.editPrinterOrdersDef);
            printerOrdersDefEdit.execute(this);


            // Each radio button shows its font in the face for the current language, and font 0 is
            // the system default. The button order must match the indexPrintFont values 0 to 4
            // used in writeSettingComponent and restoreSettingsToViews, and the files are the ones
            // GeneralPrint.getPrintFont prints with.
            if (Setting.indexLangUser == 1) {
                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_ar1.ttf"));
                printFont02Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_ar2.ttf"));
                printFont03Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_ar3.ttf"));
                printFont04Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_ar4.ttf"));
            } else {
                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_en1.ttf"));
                printFont02Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_en2.ttf"));
                printFont03Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_en3.ttf"));
                printFont04Radio.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/print_en4.ttf"));
            }

            // The rules only hide or disable views; they do not skip them. Hidden and disabled
            // views are still filled from the stored settings here, and writeSettingComponent
            // reads them back unchanged.
            this.applyVisibilityRules();
            // The rules read only the app mode, the demo state and the screen type, never the
            // stored settings, so they can run before the values are restored.
            this.restoreSettingsToViews();
        } catch (final Exception e) {
            Global.addError("Acc330", e);
            this.errorSettingClose();
        }
    }
    /**
     * Asks for confirmation in a dialog that back or an outside touch cannot dismiss, so only OK
     * or Cancel closes it. OK deletes the reports directory under ArbDbConst.defPath. A deletion
     * error is logged under DB339 and the success message is still shown.
     */
    public void clickRedesignDefaultState(final View v) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.redesign_default_state));
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        try {
                            ArbDbSdcard.deleteDirSystem(ArbDbConst.defPath + ArbDbSdcard.reportsPath);
                        } catch (final Exception e) {
                            Global.addError("DB339", e);
                        }
                        Global.showMes(R.string.mes_successfully_restored_default);
                    } catch (Exception e) {
                        Global.addError("Acc403", e);
                    }
                }
            });
            builder.setNegativeButton(getLang(R.string.cancel), new CancelClickListener());
            builder.create().show();
        } catch (final Exception e) {
            Global.addError("Acc403", e);
        }
    }
    /**
     * AlertDialog buttons dismiss the dialog themselves, so Cancel needs no body.
     */
    protected class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // NO ACTION
        }
    }
    @Override
    public void writeSettingComponent() {
        super.writeSettingComponent();
        // The parent's values are already written by this point; an exception below stops the
        // rest, leaving the fields assigned before it updated and the later ones with their old
        // values.
        try {
            Setting.isReportCenter = reportCenterCheck.isChecked();
            Setting.isPrintPreview = printPreviewCheck.isChecked();

            Setting.isSavePrint = savePrintCheck.isChecked();
            Setting.isTestPrintersStartup = testPrintersStartupCheck.isChecked();

            Setting.isPrintBalanceCust = printBalanceCustCheck.isChecked();
            Setting.isPrintBalanceAcc = printBalanceAccCheck.isChecked();

            Setting.isUsePrinterEpsonOld = usePrinterEpsonOldCheck.isChecked();

            Setting.isPrintCustBranch = printCustBranchCheck.isChecked();
            Setting.isPrintBoldFontBill = printBoldFontCheck.isChecked();
            Setting.numReportPages = maximumPagesEdit.getDouble();

            Setting.countPrintBill = countPrintEdit.getInt();
            // A count such as 0 or -3 is stored as 1, so the stored count is never below 1; the
            // same holds for the order count below.
            if (Setting.countPrintBill <= 0)
                Setting.countPrintBill = 1;

            Setting.countPrintOrder = countPrintOrderEdit.getInt();
            if (Setting.countPrintOrder <= 0)
                Setting.countPrintOrder = 1;
            // Saved as entered, with no range check.
            Setting.roundPrint = roundPrintEdit.getDouble();

            // Printer choices are stored as GUIDs, which restoreSettingsToViews hands back through
            // setGUID.
            Setting.printerBillsDef = printerBillsDefEdit.getGUID();
            Setting.printerLatinBillsDef = printerLatinBillsDefEdit.getGUID();
            Setting.printerReportsDef = printerReportsDefEdit.getGUID();
            Setting.printerOrdersDef = printerOrdersDefEdit.getGUID();

            // The printer language is stored as the spinner index; the QR choice sets which code
            // the invoice carries.
            Setting.indexLangPrinter = languagePrintSpinner.getIndex();
            // At most one flag ends up true: index 2 sets only isPrintQrInvoice and clears the
            // other two, and index 0 clears all three.
            int qrIndex = qrPrintSpinner.getIndex();
            Setting.isPrintBarcodeInvoice = qrIndex == 1;
            Setting.isPrintQrInvoice = qrIndex == 2;
            Setting.isPrintQrInvoiceOffline = qrIndex == 3;

            // The first checked button from 01 to 04 wins; with none of them checked the value is
            // 0, the system default face.
            if (printFont01Radio.isChecked())
                Setting.indexPrintFont = 1;
            else if (printFont02Radio.isChecked())
                Setting.indexPrintFont = 2;
            else if (printFont03Radio.isChecked())
                Setting.indexPrintFont = 3;
            else if (printFont04Radio.isChecked())
                Setting.indexPrintFont = 4;
            else
                Setting.indexPrintFont = 0;
        } catch (final Exception e) {
            Global.addError("Acc330", e);
        }
    }

    /**
     * Has no catch of its own, so an exception here reaches the catch in onCreate, which logs
     * Acc330 and closes the screen; in this file it is called only from onCreate.
     */
    public final void restoreSettingsToViews() {
        languagePrintSpinner.setSelection(Setting.indexLangPrinter);

        // A barcode invoice comes first, then the QR code always, then the QR code offline only.
        int qrIndex = 0;
        // When more than one flag is stored as true, the earlier one wins: QR and offline both set
        // restore as index 2, and the next save clears the offline flag.
        if (Setting.isPrintBarcodeInvoice) qrIndex = 1;
        else if (Setting.isPrintQrInvoice) qrIndex = 2;
        else if (Setting.isPrintQrInvoiceOffline) qrIndex = 3;

        qrPrintSpinner.setSelection(qrIndex);
        // Only a value from 0 to 4 checks a button. Any other value leaves all buttons unchecked,
        // and writeSettingComponent then stores 0.
        printFont00Radio.setChecked(Setting.indexPrintFont == 0);
        printFont01Radio.setChecked(Setting.indexPrintFont == 1);
        printFont02Radio.setChecked(Setting.indexPrintFont == 2);
        printFont03Radio.setChecked(Setting.indexPrintFont == 3);
        printFont04Radio.setChecked(Setting.indexPrintFont == 4);

        reportCenterCheck.setChecked(Setting.isReportCenter);
        printPreviewCheck.setChecked(Setting.isPrintPreview);

        savePrintCheck.setChecked(Setting.isSavePrint);
        testPrintersStartupCheck.setChecked(Setting.isTestPrintersStartup);

        printBalanceCustCheck.setChecked(Setting.isPrintBalanceCust);

        printBoldFontCheck.setChecked(Setting.isPrintBoldFontBill);
        printBalanceAccCheck.setChecked(Setting.isPrintBalanceAcc);

        printCustBranchCheck.setChecked(Setting.isPrintCustBranch);

        usePrinterEpsonOldCheck.setChecked(Setting.isUsePrinterEpsonOld);

        // The page limit and rounding are shown through setDouble2 and setQty but read back with
        // getDouble in writeSettingComponent.
        maximumPagesEdit.setDouble2(Setting.numReportPages);
        countPrintEdit.setInt(Setting.countPrintBill);
        countPrintOrderEdit.setInt(Setting.countPrintOrder);
        roundPrintEdit.setQty(Setting.roundPrint);

        printerBillsDefEdit.setGUID(Setting.printerBillsDef);
        printerLatinBillsDefEdit.setGUID(Setting.printerLatinBillsDef);
        printerReportsDefEdit.setGUID(Setting.printerReportsDef);
        printerOrdersDefEdit.setGUID(Setting.printerOrdersDef);

    }

    /**
     * The three mode checks test one mode value, so at most one mode block applies; the demo check
     * applies on top of any mode.
     */
    public final void applyVisibilityRules() {
        ModeApp mode = TypeApp.modeApp;
        // Waiter1, Catalogue and Delivery hide the QR choice, the reports printer, the account
        // balance option and the report center option.
        if (mode == ModeApp.Waiter1 || mode == ModeApp.Catalogue || mode == ModeApp.Delivery) {
            // These IDs must exist in the setting_printer layout; findViewById returns null for a
            // missing one and the call then throws into the catch in onCreate.
            findViewById(R.id.layoutQrPrint).setVisibility(View.GONE);
            findViewById(R.id.layoutPrinterReportsDef).setVisibility(View.GONE);
            printBalanceAccCheck.setVisibility(View.GONE);
            reportCenterCheck.setVisibility(View.GONE);
        }
        // Business1 hides both the orders printer and the order print section, while
        // Distribution hides only the orders printer.
        if (mode == ModeApp.Business1) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
            findViewById(R.id.layoutPrintOrder).setVisibility(View.GONE);
        }
        if (mode == ModeApp.Distribution) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
        }
        // Demo mode locks these three views whatever the app mode is, leaving them visible.
        if (ArbDbSecurity.isDemo()) {
            qrPrintSpinner.setEnabled(false);
            savePrintCheck.setEnabled(false);
            languagePrintSpinner.setEnabled(false);
        }
        // Preview is locked only when both conditions hold. On a tablet, Business1 can still
        // change it.
        if (!ArbGlobal.isTab(this) && mode == ModeApp.Business1) {
            printPreviewCheck.setEnabled(false);
        }
    }
}
