package acc.app.accapp;

import core.AppState;
import core.AppContext;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.BarcodeResult;
import acc.db.arbdatabase.AppSettings2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Settings screen for the default options. Each view field mirrors one stored setting;
 * loadSettings fills the views and saveSettings writes them back.
 */
public class SettingDefault extends AppFeatures {

    public CheckBox useLatinName, formatNumSystem, thousandsCommas, showCodeSearch, showLatinName,
            showCodeCard, showCodeCust, newAfterModified, showProcesses, usePriceDistribution,
            showIcon, showBalanceMainAccount, showTotalNet, bigScreenSearch, offersDiscountBill, accountSaveBill, showArrowsMoveRecords, changeFactMats,
            matWarehouseAuto, matWarehouseWarning, matMinimumWarning, matMaximumWarning, matOrderWarning, matWorthlessWarning,
            showUnitySearch, sortSearchName, newAfterAdd, newAfterPrint, iconDelete, fileManagerOut, autoSizeImage, showAdditionalBill,
            showAdditionalBond, allowNamesRepeat, allowPhoneRepeat, allowCustNameRepeat, userStatus, usePartialTranslations, saveLocation,
            changePriceTotalAcc, speedQtyMaterialsSearch, accNatureWarning, accBalancesWarning, matWarehouseHideAll, 
            matWarehouseHideAcc, matWarehouseHidePos, defReportToday;

    public ArbDBEditText boxMax, barcodeExample, barcodeBegin, barcodeCode;
    public ArbDBEditText barcodeQty, barcodePrice, barcodePropertySize, barcodePropertyColor;
    public ArbDBEditText decimalNumberPrice, decimalNumberQty, showUnityCount, showMaxSearch;
    public ArbDBEditText qtyDef, phoneLengthDef, limitAmountAlert, countCodeAccounts, countCodeMaterials;

    /**
     * Serves both as the "no code length" marker and as the size and color lengths passed to the
     * barcode parser.
     */
    public static final int zeroValue = 0;
    // Guards the barcode preview against re-entrant refreshes
    public boolean refreshing = false;
  
    /**
     * Refreshes the barcode preview after any edit in the barcode fields. Only afterTextChanged
     * acts; failures are logged so typing continues.
     */
    private final class BarcodePreviewWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged (Editable editable) {
            try {
                refreshBarcodePreview();
            } catch(Exception e) {
                ArbGlobal.addError("Acc655", e);
            }
        }

        @Override
        public final void beforeTextChanged (CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * One watcher instance serves all seven barcode fields. It is registered in
     * applyViewVisibility, and each further call there would add it to every field again.
     */
    public final BarcodePreviewWatcher barcodeWatcher = new BarcodePreviewWatcher();

    @Override
    public final void saveSettings() {
        try {
            AppSettings2.isUseLatinName = useLatinName.isChecked();
            AppSettings2.isFormatNumSystem = formatNumSystem.isChecked();
            AppSettings2.isThousandsCommas = thousandsCommas.isChecked();
            AppSettings2.isShowCodeSearch = showCodeSearch.isChecked();
            AppSettings2.isShowLatinName = showLatinName.isChecked();
            AppSettings2.isShowCodeCard = showCodeCard.isChecked();
            AppSettings2.isShowCodeCust = showCodeCust.isChecked();
            AppSettings2.isSortSearchName = sortSearchName.isChecked();

            AppSettings2.isShowIcon = showIcon.isChecked();
            AppSettings2.isShowBalanceMainAccount = showBalanceMainAccount.isChecked();
            isShowTotalNet = showTotalNet.isChecked();
            AppSettings2.isBigScreenSearch = bigScreenSearch.isChecked();
            isOffersDiscountBill = offersDiscountBill.isChecked();
            isAccountSaveBill = accountSaveBill.isChecked();
            AppSettings2.isShowArrowsMoveRecords = showArrowsMoveRecords.isChecked();
            AppSettings2.isIconDelete = iconDelete.isChecked();
            AppSettings2.isFileManagerOut = fileManagerOut.isChecked();

            AppSettings2.isNewAfterAdd = newAfterAdd.isChecked();
            AppSettings2.isNewAfterModified = newAfterModified.isChecked();
            AppSettings2.isNewAfterPrint = newAfterPrint.isChecked();
            AppSettings2.isShowProcesses = showProcesses.isChecked();
            AppSettings2.isUsePriceDistribution = usePriceDistribution.isChecked();
            AppSettings2.isUserStatus = userStatus.isChecked();
            AppSettings2.isUsePartialTranslations = usePartialTranslations.isChecked();
            isSaveLocation = saveLocation.isChecked();

            isChangePriceTotalAcc = changePriceTotalAcc.isChecked();
            isChangeFactMats = changeFactMats.isChecked();
            AppSettings2.isAutoSizeImage = autoSizeImage.isChecked();
            isShowAdditionalBill = showAdditionalBill.isChecked();
            isShowAdditionalBond = showAdditionalBond.isChecked();
            AppSettings2.isAllowNamesRepeat = allowNamesRepeat.isChecked();
            AppSettings2.isAllowPhoneRepeat = allowPhoneRepeat.isChecked();
            isAllowCustNameRepeat = allowCustNameRepeat.isChecked();

            AppSettings2.isMatWarehouseAuto = matWarehouseAuto.isChecked();
            AppSettings2.isSpeedQtyMaterialsSearch = speedQtyMaterialsSearch.isChecked();
            AppSettings2.isAccNatureWarning = accNatureWarning.isChecked();
            AppSettings2.isAccBalancesWarning = accBalancesWarning.isChecked();
            AppSettings2.isMatWarehouseHideAll = matWarehouseHideAll.isChecked();
            AppSettings2.isMatWarehouseHideAcc = matWarehouseHideAcc.isChecked();
            AppSettings2.isMatWarehouseHidePos = matWarehouseHidePos.isChecked();
            AppSettings2.isDefReportToday = defReportToday.isChecked();
            AppSettings2.isShowUnitySearch = showUnitySearch.isChecked();
            AppSettings2.isMatWarehouseWarning = matWarehouseWarning.isChecked();
            isMatWorthlessWarning = matWorthlessWarning.isChecked();
            AppSettings2.isMatMinimumWarning = matMinimumWarning.isChecked();
            AppSettings2.isMatMaximumWarning = matMaximumWarning.isChecked();
            AppSettings2.isMatOrderWarning = matOrderWarning.isChecked();

            AppSettings2.boxMaxCount = boxMax.getInt();
            barcodeExampleText = barcodeExample.getStr();
            barcodePrefix = barcodeBegin.getStr();
            barcodeCodeLength = barcodeCode.getInt();
            barcodeQtyLength = barcodeQty.getInt();
            barcodePriceLength = barcodePrice.getInt();
            barcodeSizeLength = barcodePropertySize.getInt();
            barcodeColorLength = barcodePropertyColor.getInt();
            AppSettings2.priceDecimals = decimalNumberPrice.getInt();
            AppSettings2.qtyDecimals = decimalNumberQty.getInt();

            // Keep the shown unity count between 1 and 5
            AppSettings2.unityCountShown = showUnityCount.getInt();
            // Example: 7 is stored as 5, and 0 or -3 as 1. The field itself still shows the
            // entered number until loadSettings runs again.
            if(AppSettings2.unityCountShown > 5) {
                AppSettings2.unityCountShown = 5;
            }
            if(AppSettings2.unityCountShown <= 0) {
                AppSettings2.unityCountShown = 1;
            }

            defaultQty = qtyDef.getInt();
            defaultPhoneLength = phoneLengthDef.getInt();
            alertAmountLimit = limitAmountAlert.getDouble();
            AppSettings2.accountCodeDigits = countCodeAccounts.getInt();
            AppSettings2.materialCodeDigits = countCodeMaterials.getInt();

            AppSettings2.maxSearchResults = showMaxSearch.getInt();
        } catch(Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Parses barcodeExample with the entered prefix and code, quantity and price lengths, and
     * shows the code, weight and price parts in the three labels. A call made while one is already
     * running returns at once.
     */
    public final void refreshBarcodePreview() {
        if(refreshing) return;
        refreshing = true;

        try {
            String example = barcodeExample.getStr();
            String begin = barcodeBegin.getStr();
            int codeLength = barcodeCode.getInt();
            int qtyLength = barcodeQty.getInt();
            int priceLength = barcodePrice.getInt();
            // With no code length nothing is parsed and the labels keep their previous text.
            if(codeLength == zeroValue) {
                return;
            }
            // An empty example also leaves the three labels unchanged.
            if(!example.equals("")) {
                // Size and color lengths are passed as zeroValue, so edits to those two fields
                // refresh the preview without changing its result.
                BarcodeResult result = AppContext.parseBarcode(example, codeLength, qtyLength, begin, priceLength, zeroValue, zeroValue);
                TextView txtBarcodeCode = (TextView) findViewById (R.id.textBarcodeCode);
                TextView txtBarcodeQty = (TextView) findViewById (R.id.textBarcodeQty);
                TextView txtBarcodePrice = (TextView) findViewById (R.id.textBarcodePrice);

                txtBarcodeCode.setText(getLang(R.string.number_code_numbers) + ": " + result.code);
                txtBarcodeQty.setText(getLang(R.string.number_weight_numbers) + ": " + result.weight);
                txtBarcodePrice.setText(getLang(R.string.number_price_numbers) + ": " + result.price);
            }
        } catch(Exception e) {
            ArbGlobal.addError("Acc107", e);
        } finally {
            // Runs on every exit, including the early return for a zero code length, so refreshing
            // never stays true and never blocks later refreshes.
            refreshing = false;
        }
    }

    /**
     * Reverse of saveSettings, field for field. It has no catch of its own, so when called from
     * onCreate a failure here reaches that catch and closes the screen. Values are shown as
     * stored, without the 1 to 5 clamp that saveSettings applies.
     */
    public final void loadSettings() {
        useLatinName.setChecked(AppSettings2.isUseLatinName);
        formatNumSystem.setChecked(AppSettings2.isFormatNumSystem);
        thousandsCommas.setChecked(AppSettings2.isThousandsCommas);
        showCodeSearch.setChecked(AppSettings2.isShowCodeSearch);
        showLatinName.setChecked(AppSettings2.isShowLatinName);
        showCodeCard.setChecked(AppSettings2.isShowCodeCard);
        showCodeCust.setChecked(AppSettings2.isShowCodeCust);
        sortSearchName.setChecked(AppSettings2.isSortSearchName);

        showIcon.setChecked(AppSettings2.isShowIcon);
        showBalanceMainAccount.setChecked(AppSettings2.isShowBalanceMainAccount);
        showTotalNet.setChecked(isShowTotalNet);
        bigScreenSearch.setChecked(AppSettings2.isBigScreenSearch);
        offersDiscountBill.setChecked(isOffersDiscountBill);
        accountSaveBill.setChecked(isAccountSaveBill);
        showArrowsMoveRecords.setChecked(AppSettings2.isShowArrowsMoveRecords);
        iconDelete.setChecked(AppSettings2.isIconDelete);
        fileManagerOut.setChecked(AppSettings2.isFileManagerOut);

        newAfterAdd.setChecked(AppSettings2.isNewAfterAdd);
        newAfterModified.setChecked(AppSettings2.isNewAfterModified);
        newAfterPrint.setChecked(AppSettings2.isNewAfterPrint);
        showProcesses.setChecked(AppSettings2.isShowProcesses);
        usePriceDistribution.setChecked(AppSettings2.isUsePriceDistribution);
        userStatus.setChecked(AppSettings2.isUserStatus);
        usePartialTranslations.setChecked(AppSettings2.isUsePartialTranslations);
        saveLocation.setChecked(isSaveLocation);

        changePriceTotalAcc.setChecked(isChangePriceTotalAcc);
        changeFactMats.setChecked(isChangeFactMats);
        autoSizeImage.setChecked(AppSettings2.isAutoSizeImage);
        showAdditionalBill.setChecked(isShowAdditionalBill);
        showAdditionalBond.setChecked(isShowAdditionalBond);
        allowNamesRepeat.setChecked(AppSettings2.isAllowNamesRepeat);
        allowPhoneRepeat.setChecked(AppSettings2.isAllowPhoneRepeat);
        allowCustNameRepeat.setChecked(isAllowCustNameRepeat);

        matWarehouseAuto.setChecked(AppSettings2.isMatWarehouseAuto);
        speedQtyMaterialsSearch.setChecked(AppSettings2.isSpeedQtyMaterialsSearch);
        accNatureWarning.setChecked(AppSettings2.isAccNatureWarning);
        accBalancesWarning.setChecked(AppSettings2.isAccBalancesWarning);
        matWarehouseHideAll.setChecked(AppSettings2.isMatWarehouseHideAll);
        matWarehouseHideAcc.setChecked(AppSettings2.isMatWarehouseHideAcc);
        matWarehouseHidePos.setChecked(AppSettings2.isMatWarehouseHidePos);
        defReportToday.setChecked(AppSettings2.isDefReportToday);
        showUnitySearch.setChecked(AppSettings2.isShowUnitySearch);
        matMinimumWarning.setChecked(AppSettings2.isMatMinimumWarning);
        matMaximumWarning.setChecked(AppSettings2.isMatMaximumWarning);
        matOrderWarning.setChecked(AppSettings2.isMatOrderWarning);
        matWarehouseWarning.setChecked(AppSettings2.isMatWarehouseWarning);
        matWorthlessWarning.setChecked(isMatWorthlessWarning);

        boxMax.setInt(AppSettings2.boxMaxCount);
        barcodeExample.setText(barcodeExampleText);
        barcodeBegin.setText(barcodePrefix);
        barcodeCode.setInt(barcodeCodeLength);
        barcodeQty.setInt(barcodeQtyLength);
        barcodePrice.setInt(barcodePriceLength);
        barcodePropertySize.setInt(barcodeSizeLength);
        barcodePropertyColor.setInt(barcodeColorLength);
        decimalNumberPrice.setInt(AppSettings2.priceDecimals);
        decimalNumberQty.setInt(AppSettings2.qtyDecimals);
        showUnityCount.setInt(AppSettings2.unityCountShown);
        showMaxSearch.setInt(AppSettings2.maxSearchResults);
        qtyDef.setInt(defaultQty);
        phoneLengthDef.setInt(defaultPhoneLength);
        // Shown with setPrice but read back with getDouble in saveSettings.
        limitAmountAlert.setPrice(alertAmountLimit);
        countCodeAccounts.setInt(AppSettings2.accountCodeDigits);
        countCodeMaterials.setInt(AppSettings2.materialCodeDigits);
    }

    /**
     * Besides hiding and disabling views, this wires the barcode watchers and draws the first
     * preview before the settings are loaded.
     */
    public final void applyViewVisibility() {
        barcodeExample.addTextChangedListener(barcodeWatcher);
        barcodeBegin.addTextChangedListener(barcodeWatcher);
        barcodeCode.addTextChangedListener(barcodeWatcher);
        barcodeQty.addTextChangedListener(barcodeWatcher);
        barcodePrice.addTextChangedListener(barcodeWatcher);
        barcodePropertySize.addTextChangedListener(barcodeWatcher);
        barcodePropertyColor.addTextChangedListener(barcodeWatcher);

        // This first refresh runs before loadSettings, so it reads whatever the fields hold from
        // the layout.
        refreshBarcodePreview();

        if(!AppState.fullVersion) {
            matWarehouseHideAll.setEnabled(false);
            limitAmountAlert.setEnabled(false);
        }

        // Every appType outside 1, 11, 12, 13 and 14 loses the decimal, unity, phone length, code
        // digit, barcode and amount limit sections, plus several checkboxes.
        if(AppState.appType != 1 && AppState.appType != 12 && AppState.appType != 11
                && AppState.appType != 14 && AppState.appType != 13) {
            findViewById(R.id.layoutDecimalNumberPrice).setVisibility(View.GONE);
            findViewById(R.id.layoutDecimalNumberQty).setVisibility(View.GONE);
            findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
            findViewById(R.id.layoutPhoneLengthDef).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeAccounts).setVisibility(View.GONE);
            findViewById(R.id.layoutCountCodeMaterials).setVisibility(View.GONE);
            findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
            findViewById(R.id.layoutLimitAmountAlert).setVisibility(View.GONE);

            showCodeCard.setVisibility(View.GONE);
            showCodeCust.setVisibility(View.GONE);
            autoSizeImage.setVisibility(View.GONE);
            allowNamesRepeat.setVisibility(View.GONE);
            allowPhoneRepeat.setVisibility(View.GONE);
            allowCustNameRepeat.setVisibility(View.GONE);
            showAdditionalBill.setVisibility(View.GONE);
            showAdditionalBond.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
        }
        // Type 11 keeps the sections above but still hides the two additional checkboxes.
        if(AppState.appType == 11) {
            showAdditionalBill.setVisibility(View.GONE);
            showAdditionalBond.setVisibility(View.GONE);
        }

        // The blocks add to one another, so a type can be affected by several of them.
        if(AppState.appType == 2 || AppState.appType == 5 || AppState.appType == 3 || AppState.appType == 8 || AppState.appType == 6) {
            fileManagerOut.setVisibility(View.GONE);
            saveLocation.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);
            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);
            changeFactMats.setVisibility(View.GONE);
            showBalanceMainAccount.setVisibility(View.GONE);
            usePartialTranslations.setVisibility(View.GONE);
        }
        if(AppState.appType == 7) {
            changeFactMats.setVisibility(View.GONE);
        }
        // Hides the same options as the block above except changeFactMats, showBalanceMainAccount
        // and usePartialTranslations. It also disables limitAmountAlert.
        if(AppState.appType == 10) {
            fileManagerOut.setVisibility(View.GONE);
            saveLocation.setVisibility(View.GONE);
            usePriceDistribution.setVisibility(View.GONE);
            newAfterAdd.setVisibility(View.GONE);
            newAfterModified.setVisibility(View.GONE);
            showLatinName.setVisibility(View.GONE);
            limitAmountAlert.setEnabled(false);
        }
        // Disabled views still hold the values loadSettings put in, so saveSettings writes those
        // values back unchanged. limitAmountAlert and showUnityCount are disabled more than once;
        // repeating setEnabled(false) has no further effect.
        if(!AppState.fullVersion) {
            phoneLengthDef.setEnabled(false);
            limitAmountAlert.setEnabled(false);
            showUnityCount.setEnabled(false);
            decimalNumberPrice.setEnabled(false);
            decimalNumberQty.setEnabled(false);
            showUnityCount.setEnabled(false);
            autoSizeImage.setEnabled(false);
            allowNamesRepeat.setEnabled(false);
            allowPhoneRepeat.setEnabled(false);
            allowCustNameRepeat.setEnabled(false);
            changeFactMats.setEnabled(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_default);

        try {
            TextView txtTitle;
            ImageView imgMenu = (ImageView) findViewById (R.id.imageMenu);
            imgMenu.setOnClickListener(new MenuClickListener());

            txtTitle = (TextView) findViewById (R.id.textTitle);
            txtTitle.setText(R.string.default_setting);
            txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            // Each lookup must match a view in R.layout.setting_default. The fields stay null
            // until here, so loadSettings and saveSettings must not run earlier.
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
            showTotalNet = (CheckBox) findViewById (R.id.checkShowTotalNet);
            bigScreenSearch = (CheckBox) findViewById (R.id.checkBigScreenSearch);
            offersDiscountBill = (CheckBox) findViewById (R.id.checkOffersDiscountBill);
            accountSaveBill = (CheckBox) findViewById (R.id.checkAccountSaveBill);
            showArrowsMoveRecords = (CheckBox) findViewById (R.id.checkShowArrowsMoveRecords);
            iconDelete = (CheckBox) findViewById (R.id.checkIconDelete);
            fileManagerOut = (CheckBox) findViewById (R.id.checkFileMangerOut);
            autoSizeImage = (CheckBox) findViewById (R.id.checkAutoSizeImage);
            showAdditionalBill = (CheckBox) findViewById (R.id.checkShowAdditionalBill);
            showAdditionalBond = (CheckBox) findViewById (R.id.checkShowAdditionalBond);
            allowNamesRepeat = (CheckBox) findViewById (R.id.checkAllowNamesRepeat);
            allowPhoneRepeat = (CheckBox) findViewById (R.id.checkAllowPhoneRepeat);
            allowCustNameRepeat = (CheckBox) findViewById (R.id.checkAllowCustNameRepeat);
            saveLocation = (CheckBox) findViewById (R.id.checkSaveLocation);
            changePriceTotalAcc = (CheckBox) findViewById (R.id.checkChangePriceTotalAcc);
            changeFactMats = (CheckBox) findViewById (R.id.checkChangeFactMats);
            userStatus = (CheckBox) findViewById (R.id.checkUserStatus);
            usePartialTranslations = (CheckBox) findViewById (R.id.checkUsePartialTranslations);

            barcodeQty = (ArbDBEditText) findViewById (R.id.editBarcodeQty);
            speedQtyMaterialsSearch = (CheckBox) findViewById (R.id.checkSpeedQtyMaterialsSearch);
            accNatureWarning = (CheckBox) findViewById (R.id.checkAccNatureWarning);
            accBalancesWarning = (CheckBox) findViewById (R.id.checkAccBalancesWarning);
            matWarehouseAuto = (CheckBox) findViewById (R.id.checkMatWarehouseAuto);
            matWarehouseWarning = (CheckBox) findViewById (R.id.checkMatWarehouseWarning);
            matMinimumWarning = (CheckBox) findViewById (R.id.checkMatMinimumWarning);
            matMaximumWarning = (CheckBox) findViewById (R.id.checkMatMaximumWarning);
            matOrderWarning = (CheckBox) findViewById (R.id.checkMatOrderWarning);
            matWorthlessWarning = (CheckBox) findViewById (R.id.checkMatWorthlessWarning);
            matWarehouseHideAll = (CheckBox) findViewById (R.id.checkMatWarehouseHideAll);
            matWarehouseHideAcc = (CheckBox) findViewById (R.id.checkMatWarehouseHideAcc);
            matWarehouseHidePos = (CheckBox) findViewById (R.id.checkMatWarehouseHidePos);
            defReportToday = (CheckBox) findViewById (R.id.checkDefReportToday);
            showUnitySearch = (CheckBox) findViewById (R.id.checkShowUnitySearch);
            sortSearchName = (CheckBox) findViewById (R.id.checkSortSearchName);
            newAfterAdd = (CheckBox) findViewById (R.id.checkNewAfterAdd);
            newAfterPrint = (CheckBox) findViewById (R.id.checkNewAfterPrint);

            boxMax = (ArbDBEditText) findViewById (R.id.editBoxMax);
            barcodeExample = (ArbDBEditText) findViewById (R.id.editBarcodeExample);
            barcodeBegin = (ArbDBEditText) findViewById (R.id.editBarcodeBegin);
            barcodeCode = (ArbDBEditText) findViewById (R.id.editBarcodeCode);
            barcodePrice = (ArbDBEditText) findViewById (R.id.editBarcodePrice);
            barcodePropertySize = (ArbDBEditText) findViewById (R.id.editBarcodeProprtySize);
            barcodePropertyColor = (ArbDBEditText) findViewById (R.id.editBarcodeProprtyColor);
            decimalNumberPrice = (ArbDBEditText) findViewById(R.id.editDecimalNumberPrice);
            decimalNumberQty = (ArbDBEditText) findViewById(R.id.editDecimalNumberQty);
            showUnityCount = (ArbDBEditText) findViewById(R.id.editShowUnityCount);
            showMaxSearch = (ArbDBEditText) findViewById(R.id.editShowMaxSearch);
            qtyDef = (ArbDBEditText) findViewById(R.id.editQtyDef);
            phoneLengthDef = (ArbDBEditText) findViewById(R.id.editPhoneLengthDef);
            limitAmountAlert = (ArbDBEditText) findViewById (R.id.editLimitAmountAlert);
            countCodeAccounts = (ArbDBEditText) findViewById(R.id.editCountCodeAccounts);
            countCodeMaterials = (ArbDBEditText) findViewById(R.id.editCountCodeMaterials);

            // Must run after every view lookup above, since it dereferences those fields. It also
            // registers the barcode watchers, so the text that loadSettings puts into the barcode
            // fields next triggers preview refreshes as each field is filled.
            applyViewVisibility();

            loadSettings();

            // The listener is attached only after loadSettings, so the setChecked calls that
            // restore saved state do not fire onCheckedListener.
            showIcon.setOnCheckedChangeListener(onCheckedListener);

            // Done after loadSettings, like the other fullVersion limits, so the stored value is
            // still shown and saved back as is.
            if(!AppState.fullVersion) {
                accountSaveBill.setEnabled(false);
            }
        } catch(Exception e) {
            ArbGlobal.addError("Acc330", e);
            // Any failure while building the screen is logged and the screen is closed rather than
            // left half set up. This includes a view id missing from the layout, which leaves a
            // field null.
            errorSettingClose();
        }
    }
}
