/*
 * Shows and edits the app's default options on one Android screen, with each checkbox and number
 * box bound to a static field of Setting. onCreate inflates the layout and binds every view. It
 * then calls applyViewVisibility, which hides or disables views by app mode and demo state, before
 * loadSettings copies the stored values in. writeSettingComponent copies them back out, clamping
 * the unity count. The five barcode boxes share one text watcher that calls refreshBarcodePreview,
 * which swaps the typed barcode layout into the Setting fields for a single parse and restores the
 * stored values in a finally block.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;

/**
 * Settings screen for the default options. Each view field mirrors one stored setting;
 * loadSettings fills the views and writeSettingComponent writes them back.
 */
public class SettingDefault extends Setting {

    /**
     * Each box maps to one Setting flag in both writeSettingComponent and loadSettings, though a
     * few names differ on the two sides: showCodeSearch goes to isShowCode, fileManagerOut to
     * isFileMangerOut1, matWarehouseHideAll to isMatWarehouseHide and matWorthlessWarning to
     * isMatNegativeWarning. A box added here needs its lookup in onCreate and a line in both copy
     * methods.
     */
    public CheckBox useLatinName, formatNumSystem, thousandsCommas, showCodeSearch, showLatinName,
            showCodeCard, showCodeCust, newAfterModified, showProcesses, usePriceDistribution,
            showIcon, showBalanceMainAccount,
            matWarehouseAuto, matWarehouseWarning, matMinimumWarning, matMaximumWarning, matOrderWarning, matWorthlessWarning,
            newAfterAdd, newAfterPrint, iconDelete, fileManagerOut, autoSizeImage, showAdditionalBill,
            allowNamesRepeat, allowPhoneRepeat, allowCustNameRepeat, userStatus, usePartialTranslations, saveLocation,
            changePriceTotalAcc, matWarehouseHideAll;

    /**
     * barcodeExample and barcodeBegin are read and written as text, and the other boxes here as
     * whole numbers through getInt and setInt.
     */
    public ArbDBEditText boxMax, barcodeExample, barcodeBegin, barcodeCode;
    public ArbDBEditText barcodeQty, barcodePrice;
    public ArbDBEditText decimalNumberPrice, decimalNumberQty, showUnityCount, showMaxSearch;
    public ArbDBEditText qtyDef, phoneLengthDef;

    /**
     * The "no code length" marker of the barcode preview.
     */
    public static final int zeroValue = 0;
    // Guards the barcode preview against re-entrant refreshes
    public boolean refreshing = false;
  
    /**
     * Only afterTextChanged acts, so the preview is rebuilt once per edit, after the text has
     * changed. Anything the refresh throws past its own catch is logged under Acc655 instead of
     * leaving the text callback.
     */
    private final class BarcodePreviewWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged (Editable editable) {
            try {
                refreshBarcodePreview();
            } catch(Exception e) {
                Global.addError("Acc655", e);
            }
        }

        @Override
        public final void beforeTextChanged (CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * One watcher instance serves all five barcode fields. It is registered in
     * applyViewVisibility, and each further call there would add it to every field again.
     */
    public final BarcodePreviewWatcher barcodeWatcher = new BarcodePreviewWatcher();

    @Override
    public void writeSettingComponent() {
        // The parent's share of the settings is written first, and this screen's fields follow.
        super.writeSettingComponent();
        // All copies share one try, so a failure partway logs Acc330 and stops there. The settings
        // before it hold the new values, and those after it keep the old ones.
        try {
            Setting.isUseLatinName = useLatinName.isChecked();
            Setting.isFormatNumSystem = formatNumSystem.isChecked();
            Setting.isThousandsCommas = thousandsCommas.isChecked();
            Setting.isShowCode = showCodeSearch.isChecked();
            Setting.isShowLatinName = showLatinName.isChecked();
            Setting.isShowCodeCard = showCodeCard.isChecked();
            Setting.isShowCodeCust = showCodeCust.isChecked();

            Setting.isShowIcon = showIcon.isChecked();
            Setting.isShowBalanceMainAccount = showBalanceMainAccount.isChecked();
            Setting.isIconDelete = iconDelete.isChecked();
            Setting.isFileMangerOut1 = fileManagerOut.isChecked();

            Setting.isNewAfterAdd = newAfterAdd.isChecked();
            Setting.isNewAfterModified = newAfterModified.isChecked();
            Setting.isNewAfterPrint = newAfterPrint.isChecked();
            Setting.isShowProcesses = showProcesses.isChecked();
            Setting.isUsePriceDistribution = usePriceDistribution.isChecked();
            Setting.isUserStatus = userStatus.isChecked();
            Setting.isUsePartialTranslations = usePartialTranslations.isChecked();
            Setting.isSaveLocation = saveLocation.isChecked();

            Setting.isChangePriceTotalAcc = changePriceTotalAcc.isChecked();
            Setting.isAutoSizeImage = autoSizeImage.isChecked();
            Setting.isShowAdditionalBill = showAdditionalBill.isChecked();
            Setting.isAllowNamesRepeat = allowNamesRepeat.isChecked();
            Setting.isAllowPhoneRepeat = allowPhoneRepeat.isChecked();
            Setting.isAllowCustNameRepeat = allowCustNameRepeat.isChecked();

            Setting.isMatWarehouseAuto = matWarehouseAuto.isChecked();
            Setting.isMatWarehouseHide = matWarehouseHideAll.isChecked();
            Setting.isMatWarehouseWarning = matWarehouseWarning.isChecked();
            Setting.isMatNegativeWarning = matWorthlessWarning.isChecked();
            Setting.isMatMinimumWarning = matMinimumWarning.isChecked();
            Setting.isMatMaximumWarning = matMaximumWarning.isChecked();
            Setting.isMatOrderWarning = matOrderWarning.isChecked();

            // These values go from the boxes to Setting with no range check. showUnityCount below
            // is the only one bounded.
            Setting.numberMaxBox = boxMax.getInt();
            Setting.barcodeExample = barcodeExample.getStr();
            Setting.barcodeBegin = barcodeBegin.getStr();
            Setting.barcodeCode = barcodeCode.getInt();
            Setting.barcodeQty = barcodeQty.getInt();
            Setting.barcodePrice = barcodePrice.getInt();
            Setting.decimalNumberPrice = decimalNumberPrice.getInt();
            Setting.decimalNumberQty = decimalNumberQty.getInt();

            // Keep the shown unity count between 1 and 5
            Setting.showUnityCount = showUnityCount.getInt();
            // For example, 9 becomes 5, 0 or -2 become 1, and 3 stays 3.
            if(Setting.showUnityCount > 5) {
                Setting.showUnityCount = 5;
            }
            if(Setting.showUnityCount <= 0) {
                Setting.showUnityCount = 1;
            }

            Setting.qtyDef = qtyDef.getInt();
            Setting.phoneLengthDef = phoneLengthDef.getInt();

            Setting.showMaxSearch = showMaxSearch.getInt();
        } catch(Exception e) {
            Global.addError("Acc330", e);
        }
    }

    /**
     * Rebuilds the three preview labels from the typed sample and lengths. It changes nothing when
     * the code length is zero or the sample is empty, so the labels keep whatever they last
     * showed.
     */
    public final void refreshBarcodePreview() {
        // A call made while a refresh is under way does nothing. The flag is cleared only in
        // finally, so it is reset on every exit.
        if(refreshing) return;
        refreshing = true;

        // Global.getBarcodeBalance reads the stored lengths, so the entered ones stand in for
        // them during the parse and the stored ones are put back afterwards.
        String beginHold = Setting.barcodeBegin;
        // Taken before the try so finally can restore them on every exit, including the early
        // return below.
        int codeHold = Setting.barcodeCode, qtyHold = Setting.barcodeQty, priceHold = Setting.barcodePrice;
        try {
            String example = barcodeExample.getStr();
            String begin = barcodeBegin.getStr();
            int codeLength = barcodeCode.getInt();
            int qtyLength = barcodeQty.getInt();
            int priceLength = barcodePrice.getInt();
            // A code length of zeroValue skips the parse. finally still runs, restoring values
            // that were never changed and clearing the flag.
            if(codeLength == zeroValue) {
                return;
            }
            // The four Setting fields are swapped only after both checks pass, so a zero code
            // length or an empty sample leaves them untouched.
            if(!example.equals("")) {
                Setting.barcodeBegin = begin;
                Setting.barcodeCode = codeLength;
                Setting.barcodeQty = qtyLength;
                Setting.barcodePrice = priceLength;
                // The parse reads the swapped-in lengths and prefix.
                ArbDbClass.BarcodeBalance result = Global.getBarcodeBalance(example);
                TextView txtBarcodeCode = (TextView) findViewById (R.id.textBarcodeCode);
                TextView txtBarcodeQty = (TextView) findViewById (R.id.textBarcodeQty);
                TextView txtBarcodePrice = (TextView) findViewById (R.id.textBarcodePrice);

                // Each label shows its localized caption, a colon and the matching part of the
                // parse result.
                txtBarcodeCode.setText(getLang(R.string.number_code_numbers) + ": " + result.code);
                txtBarcodeQty.setText(getLang(R.string.number_weight_numbers) + ": " + result.qty);
                txtBarcodePrice.setText(getLang(R.string.number_price_numbers) + ": " + result.price);
            }
        } catch(Exception e) {
            // Errors from the parse or the label lookups are logged as Acc107, and any label not
            // yet set keeps its old text.
            Global.addError("Acc107", e);
        } finally {
            // Runs on every exit, so the typed barcode layout never stays in Setting after a
            // preview. Only writeSettingComponent stores it.
            Setting.barcodeBegin = beginHold;
            Setting.barcodeCode = codeHold;
            Setting.barcodeQty = qtyHold;
            Setting.barcodePrice = priceHold;
            refreshing = false;
        }
    }

    /**
     * Reverse of writeSettingComponent, field for field. It has no catch of its own, so when
     * called from onCreate a failure here reaches that catch and closes the screen. Values are
     * shown as stored, without the 1 to 5 clamp that writeSettingComponent applies.
     */
    public final void loadSettings() {
        useLatinName.setChecked(Setting.isUseLatinName);
        formatNumSystem.setChecked(Setting.isFormatNumSystem);
        thousandsCommas.setChecked(Setting.isThousandsCommas);
        showCodeSearch.setChecked(Setting.isShowCode);
        showLatinName.setChecked(Setting.isShowLatinName);
        showCodeCard.setChecked(Setting.isShowCodeCard);
        showCodeCust.setChecked(Setting.isShowCodeCust);

        showIcon.setChecked(Setting.isShowIcon);
        showBalanceMainAccount.setChecked(Setting.isShowBalanceMainAccount);
        iconDelete.setChecked(Setting.isIconDelete);
        fileManagerOut.setChecked(Setting.isFileMangerOut1);

        newAfterAdd.setChecked(Setting.isNewAfterAdd);
        newAfterModified.setChecked(Setting.isNewAfterModified);
        newAfterPrint.setChecked(Setting.isNewAfterPrint);
        showProcesses.setChecked(Setting.isShowProcesses);
        usePriceDistribution.setChecked(Setting.isUsePriceDistribution);
        userStatus.setChecked(Setting.isUserStatus);
        usePartialTranslations.setChecked(Setting.isUsePartialTranslations);
        saveLocation.setChecked(Setting.isSaveLocation);

        changePriceTotalAcc.setChecked(Setting.isChangePriceTotalAcc);
        autoSizeImage.setChecked(Setting.isAutoSizeImage);
        showAdditionalBill.setChecked(Setting.isShowAdditionalBill);
        allowNamesRepeat.setChecked(Setting.isAllowNamesRepeat);
        allowPhoneRepeat.setChecked(Setting.isAllowPhoneRepeat);
        allowCustNameRepeat.setChecked(Setting.isAllowCustNameRepeat);

        matWarehouseAuto.setChecked(Setting.isMatWarehouseAuto);
        matWarehouseHideAll.setChecked(Setting.isMatWarehouseHide);
        matMinimumWarning.setChecked(Setting.isMatMinimumWarning);
        matMaximumWarning.setChecked(Setting.isMatMaximumWarning);
        matOrderWarning.setChecked(Setting.isMatOrderWarning);
        matWarehouseWarning.setChecked(Setting.isMatWarehouseWarning);
        matWorthlessWarning.setChecked(Setting.isMatNegativeWarning);

        // barcodeExample and barcodeBegin are filled through setText, which fires the watcher
        // attached in applyViewVisibility. Each of those two lines therefore re-runs
        // refreshBarcodePreview with the boxes filled so far.
        boxMax.setInt(Setting.numberMaxBox);
        barcodeExample.setText(Setting.barcodeExample);
        barcodeBegin.setText(Setting.barcodeBegin);
        barcodeCode.setInt(Setting.barcodeCode);
        barcodeQty.setInt(Setting.barcodeQty);
        barcodePrice.setInt(Setting.barcodePrice);
        decimalNumberPrice.setInt(Setting.decimalNumberPrice);
        decimalNumberQty.setInt(Setting.decimalNumberQty);
        showUnityCount.setInt(Setting.showUnityCount);
        showMaxSearch.setInt(Setting.showMaxSearch);
        qtyDef.setInt(Setting.qtyDef);
        phoneLengthDef.setInt(Setting.phoneLengthDef);
    }

    /**
     * Attaches the barcode watcher and draws a first preview, then hides and disables views by app
     * mode and demo state. Hidden views keep their values, and writeSettingComponent still reads
     * them, so hiding a box does not reset its setting.
     */
    public final void applyViewVisibility() {
        barcodeExample.addTextChangedListener(barcodeWatcher);
        barcodeBegin.addTextChangedListener(barcodeWatcher);
        barcodeCode.addTextChangedListener(barcodeWatcher);
        barcodeQty.addTextChangedListener(barcodeWatcher);
        barcodePrice.addTextChangedListener(barcodeWatcher);

        // In onCreate this runs before loadSettings, so the first preview uses whatever the layout
        // put in the boxes. With an empty sample it changes nothing.
        refreshBarcodePreview();

        // This demo check is separate from the mode checks and from the second demo block further
        // down.
        if(ArbDbSecurity.isDemo()) {
            matWarehouseHideAll.setEnabled(false);
        }

        // The mode is read once, so every check below sees the same value.
        ModeApp mode = TypeApp.modeApp;
        // Every mode outside Account, POS, Business1, Simplified and SmartPos loses the decimal,
        // unity, phone length and barcode sections, plus several checkboxes.
        if(mode != ModeApp.Account && mode != ModeApp.Business1 && mode != ModeApp.POS
                && mode != ModeApp.SmartPos && mode != ModeApp.Simplified) {
            // For example, Waiter1 is outside the list above, so it loses these sections here and
            // the checkboxes in the Waiter1 block below. Account keeps all of them.
            findViewById(R.id.layoutDecimalNumberPrice).setVisibility(View.GONE);
            findViewById(R.id.layoutDecimalNumberQty).setVisibility(View.GONE);
            findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
            findViewById(R.id.layoutPhoneLengthDef).setVisibility(View.GONE);
            findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);

            showCodeCard.setVisibility(View.GONE);
            showCodeCust.setVisibility(View.GONE);
            autoSizeImage.setVisibility(View.GONE);
            allowNamesRepeat.setVisibility(View.GONE);
            allowPhoneRepeat.setVisibility(View.GONE);
            allowCustNameRepeat.setVisibility(View.GONE);
            showAdditionalBill.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
        }
        // POS keeps the sections above but still hides the additional checkbox.
        if(mode == ModeApp.POS) {
            // showAdditionalBill is the only view POS loses in this method apart from any demo
            // disabling.
            showAdditionalBill.setVisibility(View.GONE);
        }

        // The blocks add to one another, so a mode can be affected by several of them.
        if(mode == ModeApp.Waiter1 || mode == ModeApp.Catalogue || mode == ModeApp.Delivery || mode == ModeApp.Display || mode == ModeApp.Part) {
            // All five of these modes are outside the first list, so they also lose everything
            // hidden there.
            fileManagerOut.setVisibility(View.GONE);
            saveLocation.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);
            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);
            showBalanceMainAccount.setVisibility(View.GONE);
            usePartialTranslations.setVisibility(View.GONE);
        }
        // Hides the same options as the block above except showBalanceMainAccount and
        // usePartialTranslations.
        if(mode == ModeApp.Admin1) {
            // Admin1 is outside the first list as well, so it loses those sections too.
            fileManagerOut.setVisibility(View.GONE);
            saveLocation.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);
            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);
        }
        // Disabled views still hold the values loadSettings put in, so writeSettingComponent
        // writes those values back unchanged.
        if(ArbDbSecurity.isDemo()) {
            // These disables add to any hiding above. In a Waiter1 demo, for example,
            // autoSizeImage is both hidden and disabled.
            phoneLengthDef.setEnabled(false);
            showUnityCount.setEnabled(false);
            decimalNumberPrice.setEnabled(false);
            decimalNumberQty.setEnabled(false);
            autoSizeImage.setEnabled(false);
            allowNamesRepeat.setEnabled(false);
            allowPhoneRepeat.setEnabled(false);
            allowCustNameRepeat.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById, which looks views up in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_default);

        try {
            TextView txtTitle;
            // The menu icon and title get their handlers before any setting view is bound.
            ImageView imgMenu = (ImageView) findViewById (R.id.imageMenu);
            imgMenu.setOnClickListener(new menu_click());

            txtTitle = (TextView) findViewById (R.id.textTitle);
            txtTitle.setText(R.string.default_setting);
            txtTitle.setOnClickListener(new clear_mes_click());
            txtTitle.setOnLongClickListener(new processor_click());

            // Language and colour setup are applied to the whole layout_main tree, which includes
            // the setting views bound next.
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            // Each lookup must match a view in R.layout.setting_default. The fields stay null
            // until here, so loadSettings and writeSettingComponent must not run earlier.
            useLatinName = (CheckBox) findViewById (R.id.checkUseLatinName);
            formatNumSystem = (CheckBox) findViewById (R.id.checkFormatNumSystem);
            thousandsCommas = (CheckBox) findViewById (R.id.checkThousandsCommas);
            showCodeSearch = (CheckBox) findViewById (R.id.checkShowCodeSearch);
            showLatinName = (CheckBox) findViewById (R.id.checkShowLatinName);
            showCodeCard = (CheckBox) findViewById (R.id.checkShowCodeCard);
            showCodeCust = (CheckBox) findViewById (R.id.checkShowCodeCust);
            newAfterModified = (CheckBox) findViewById (R.id.checkNewAfterModified);
            showProcesses = (CheckBox) findViewById (R.id.checkShowProcesses);
            usePriceDistribution = (CheckBox) findViewById (R.id.checkUsePriceDistribution);
            showIcon = (CheckBox) findViewById (R.id.checkShowIcon);
            showBalanceMainAccount = (CheckBox) findViewById (R.id.checkShowBalanceMainAccount);
            iconDelete = (CheckBox) findViewById (R.id.checkIconDelete);
            fileManagerOut = (CheckBox) findViewById (R.id.checkFileMangerOut);
            autoSizeImage = (CheckBox) findViewById (R.id.checkAutoSizeImage);
            showAdditionalBill = (CheckBox) findViewById (R.id.checkShowAdditionalBill);
            allowNamesRepeat = (CheckBox) findViewById (R.id.checkAllowNamesRepeat);
            allowPhoneRepeat = (CheckBox) findViewById (R.id.checkAllowPhoneRepeat);
            allowCustNameRepeat = (CheckBox) findViewById (R.id.checkAllowCustNameRepeat);
            saveLocation = (CheckBox) findViewById (R.id.checkSaveLocation);
            changePriceTotalAcc = (CheckBox) findViewById (R.id.checkChangePriceTotalAcc);
            userStatus = (CheckBox) findViewById (R.id.checkUserStatus);
            usePartialTranslations = (CheckBox) findViewById (R.id.checkUsePartialTranslations);

            // barcodeQty sits among the checkbox lookups. This is harmless because every lookup
            // finishes before applyViewVisibility uses any field.
            barcodeQty = (ArbDBEditText) findViewById (R.id.editBarcodeQty);
            matWarehouseAuto = (CheckBox) findViewById (R.id.checkMatWarehouseAuto);
            matWarehouseWarning = (CheckBox) findViewById (R.id.checkMatWarehouseWarning);
            matMinimumWarning = (CheckBox) findViewById (R.id.checkMatMinimumWarning);
            matMaximumWarning = (CheckBox) findViewById (R.id.checkMatMaximumWarning);
            matOrderWarning = (CheckBox) findViewById (R.id.checkMatOrderWarning);
            matWorthlessWarning = (CheckBox) findViewById (R.id.checkMatWorthlessWarning);
            matWarehouseHideAll = (CheckBox) findViewById (R.id.checkMatWarehouseHideAll);
            newAfterAdd = (CheckBox) findViewById (R.id.checkNewAfterAdd);
            newAfterPrint = (CheckBox) findViewById (R.id.checkNewAfterPrint);

            boxMax = (ArbDBEditText) findViewById (R.id.editBoxMax);
            barcodeExample = (ArbDBEditText) findViewById (R.id.editBarcodeExample);
            barcodeBegin = (ArbDBEditText) findViewById (R.id.editBarcodeBegin);
            barcodeCode = (ArbDBEditText) findViewById (R.id.editBarcodeCode);
            barcodePrice = (ArbDBEditText) findViewById (R.id.editBarcodePrice);
            decimalNumberPrice = (ArbDBEditText) findViewById(R.id.editDecimalNumberPrice);
            decimalNumberQty = (ArbDBEditText) findViewById(R.id.editDecimalNumberQty);
            showUnityCount = (ArbDBEditText) findViewById(R.id.editShowUnityCount);
            showMaxSearch = (ArbDBEditText) findViewById(R.id.editShowMaxSearch);
            qtyDef = (ArbDBEditText) findViewById(R.id.editQtyDef);
            phoneLengthDef = (ArbDBEditText) findViewById(R.id.editPhoneLengthDef);

            // Visibility runs before loading, so the barcode watcher is already attached when
            // loadSettings fills the boxes, and its setText calls re-run the preview.
            applyViewVisibility();

            loadSettings();

            // The listener is attached only after loadSettings, so the setChecked calls that
            // restore saved state do not fire changeSettingMes.
            showIcon.setOnCheckedChangeListener(changeSettingMes);
        } catch(Exception e) {
            // Views bound before the failure stay bound and later ones stay null, then
            // errorSettingClose is called.
            Global.addError("Acc330", e);
            errorSettingClose();
        }
    }
}
