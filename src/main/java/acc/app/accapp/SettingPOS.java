package acc.app.accapp;

import app.AppState;

import acc.app.acclib.AssemblePatternsEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Settings screen for the POS options. Values are copied from the static settings into the
 * controls in loadSettings and copied back in saveSettings, so both methods must list the same
 * controls.
 */
public class SettingPOS extends AppFeatures {
    public CheckBox changePriceTotalPos, editTotalReadOnly,
            showPrice, showImagePos, showBillNumber,
            showQty, printBillPos, useBarcodeCard, showGiftPos,
            showCalculatorAfterMaterial, showMergeTable, showHost, showCallLog, showButtonSavePos,
            showOpenDrawer, showButtonPaid,closeAfterDrawer, accumulationMaterial,accumulationMaterialInPrinter,
            notShowGroups,showGroupsOneScreenPos,usePosRequestsOnly,
            saveDatePrinting,printRemoteSystem, printOrdersDepartments,showAddressCust,
            fieldCustomerPos,showImageCard,
            showPaymentPrint, showTypeBillPrint, printLatinOrderDef,
            showBalancesQuick,printPosLatinDefault, showCalculatorAfterPrinting,
            allowModifyAfterPrinting,allowModifyAfterSaving,showCalculatorBank,
            activeCallLog, saveCallLog,
            changeTables, offersDiscount, offersBonus, quickPriceTotal,
            offersMoreMats, offersShowUnity, allowNegativeStocks,
            allowModifyAfterClosed,useSpecialDesignDeliveryBill,printBillByGroupsPos,
            useUnityOneSales,
            restartNumberDay, banningSaleZeroPrice;

    public RadioButton offersGrantOne, offersGrantTotal;

    public ArbDBEditText tableCount,priceCount,
            groupCountPos,materialCountPos,groupHeight,detailsWidth,updateTime,addQty,maxDaily;
    public TimeEdit mergeTime;
    public PosPatternsEdit posPatternsDef;
    public AssemblePatternsEdit assemblePos,disassemblyPos;
    public MaterialsEdit openTableMaterials1,openTableMaterials2;
    public ShowroomsEdit showroomsDef;
    public GroupsEdit groupsPosDef;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, which would otherwise return null for these ids.
        this.setContentView(R.layout.setting_pos);
        try {
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new AppFeatures.MenuClickListener());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.pos_setting);
            textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
            // Applied after the title is set and before the setting controls are looked up.
            this.setLayoutColorAndLang();
            showHost = findViewById(R.id.checkShowHost);
            activeCallLog = findViewById(R.id.checkActiveCallLog);
            saveCallLog = findViewById(R.id.checkSaveCallLog);
            showCallLog = findViewById(R.id.checkShowCallLog);
            showBillNumber = findViewById(R.id.checkShowBillNumber);
            showBalancesQuick = findViewById(R.id.checkShowBalancesQuick);
            showPrice = findViewById(R.id.checkShowPrice);
            showQty = findViewById(R.id.checkShowQty);
            printBillPos = findViewById(R.id.checkPrintBillPos);
            saveDatePrinting = findViewById(R.id.checkSaveDatePrinting);
            accumulationMaterial = findViewById(R.id.checkAccumulationMaterial);
            accumulationMaterialInPrinter = findViewById(R.id.checkAccumulationMaterialInPrinter);
            printRemoteSystem = findViewById(R.id.checkPrintRemoteSystem);
            printOrdersDepartments = findViewById(R.id.checkPrintOrdersDepartments);
            allowModifyAfterPrinting = findViewById(R.id.checkAllowModifyAfterPrinting);
            allowModifyAfterSaving = findViewById(R.id.checkAllowModifyAfterSaving);
            changeTables = findViewById(R.id.checkChangeTables);
            useBarcodeCard = findViewById(R.id.checkUseBarcodeCard);
            fieldCustomerPos = findViewById(R.id.checkFieldCustomerPos);
            showMergeTable = findViewById(R.id.checkShowMergeTable);
            showGiftPos = findViewById(R.id.checkShowGiftPos);
            showCalculatorAfterMaterial = findViewById(R.id.checkShowCalculatorAfterMaterial);
            showButtonSavePos = findViewById(R.id.checkShowButtonSavePos);
            allowModifyAfterClosed = findViewById(R.id.checkAllowModifyAfterClosed);
            closeAfterDrawer = findViewById(R.id.checkCloseAfterDrawer);
            showOpenDrawer = findViewById(R.id.checkShowOpenDrawer);
            showButtonPaid = findViewById(R.id.checkShowButtonPaid);
            allowNegativeStocks = findViewById(R.id.checkAllowNegativeStocks);
            banningSaleZeroPrice = findViewById(R.id.checkBanningSaleZeroPrice);
            offersDiscount = findViewById(R.id.checkOffersDiscount);
            offersBonus = findViewById(R.id.checkOffersBonus);
            // The two grant radio buttons are stored as two separate flags. Whether they exclude
            // each other depends on the layout, not on this code.
            offersGrantOne = findViewById(R.id.checkOffersGrantOne);
            offersGrantTotal = findViewById(R.id.checkOffersGrantTotal);
            offersMoreMats = findViewById(R.id.checkOffersMoreMats);
            offersShowUnity = findViewById(R.id.checkOffersShowUnity);
            showAddressCust = findViewById(R.id.checkShowAddressCust);
            showImagePos = findViewById(R.id.checkShowImagePOS);
            showImageCard = findViewById(R.id.checkShowImageCard);
            restartNumberDay = findViewById(R.id.checkRestartNumberDay);
            quickPriceTotal = findViewById(R.id.checkQuickPriceTotal);
            notShowGroups = findViewById(R.id.checkNotShowGroups);
            usePosRequestsOnly = findViewById(R.id.checkUsePosRequestsOnly);
            showCalculatorAfterPrinting = findViewById(R.id.checkShowCalculatorAfterPrinting);
            showCalculatorBank = findViewById(R.id.checkShowCalculatorBank);
            showPaymentPrint = findViewById(R.id.checkShowPaymentPrint);
            showTypeBillPrint = findViewById(R.id.checkShowTypeBillPrint);
            showGroupsOneScreenPos = findViewById(R.id.checkShowGroupsOneScreenPos);
            printLatinOrderDef = findViewById(R.id.checkPrintLatinOrderDef);
            printPosLatinDefault = findViewById(R.id.checkPrintPosLatinDefault);
            changePriceTotalPos = findViewById(R.id.checkChangePriceTotalPos);
            editTotalReadOnly = findViewById(R.id.checkEditTotalReadOnly);
            useSpecialDesignDeliveryBill = findViewById(R.id.checkUseSpecialDesignDeliveryBill);
            printBillByGroupsPos = findViewById(R.id.checkPrintBillByGroupsPos);
            groupCountPos = findViewById(R.id.editGroupCountPos);
            materialCountPos = findViewById(R.id.editMaterialCountPos);
            tableCount = findViewById(R.id.editTableCount);
            priceCount = findViewById(R.id.editPriceCount);
            groupHeight = findViewById(R.id.editGroupHeight);
            detailsWidth = findViewById(R.id.editDetailsWidth);
            updateTime = findViewById(R.id.editUpdateTime);
            addQty = findViewById(R.id.editAddQty);
            maxDaily = findViewById(R.id.editMaxDaily);
            // Each picker is set up here, before loadSettings assigns its GUID.
            posPatternsDef = findViewById(R.id.editPosPatternsDef);
            posPatternsDef.setup(this);
            assemblePos = findViewById(R.id.editAssemblePos);
            assemblePos.setup(this, false);
            disassemblyPos = findViewById(R.id.editDisassemblyPos);
            // disassemblyPos is the only picker set up with true. assemblePos uses the same editor
            // type with false.
            disassemblyPos.setup(this, true);
            openTableMaterials1 = findViewById(R.id.editOpenTableMaterials1);
            openTableMaterials1.setup(this, false);
            openTableMaterials2 = findViewById(R.id.editOpenTableMaterials2);
            openTableMaterials2.setup(this, false);
            mergeTime = findViewById(R.id.editMergeTime);
            mergeTime.setup(this);
            // merge time is only editable for app types 1, 11 and 14
            if ((AppState.appType != 1) && (AppState.appType != 11) &&
                (AppState.appType != 14)) mergeTime.setEnabled(false);
            showroomsDef = findViewById(R.id.editShowroomsDef);
            showroomsDef.setup(this);
            groupsPosDef = findViewById(R.id.editGroupsPosDef);
            groupsPosDef.setup(this, false);
            // This lookup must stay above updateVisibility, which calls
            // useUnityOneSales.setVisibility. A null field there would throw, and the catch below
            // would close the screen.
            useUnityOneSales = findViewById(R.id.checkUseUnityOneSales);

            // updateVisibility runs before loadSettings. Hidden or disabled controls are still
            // loaded here, so saveSettings writes their stored values back unchanged rather than
            // clearing them.
            updateVisibility();
            loadSettings();
        } catch (Exception err) {
            ArbGlobal.addError("Acc330", err);
            this.errorSettingClose();
        }
    }

    /**
     * Writes every control back into the static settings. Each count field comes from getInt, and
     * each picker saves only the GUID it currently selects.
     */
    @Override
    public final void saveSettings() {
        try {
            // The group and material counts are read first. If one of them throws, nothing after
            // it is saved.
            posGroupCount = groupCountPos.getInt();
            posMaterialCount = this.materialCountPos.getInt();
            AppSettings2.isShowBillNumber = this.showBillNumber.isChecked();
            isShowBalancesQuick = this.showBalancesQuick.isChecked();
            isShowPrice = this.showPrice.isChecked();
            AppSettings2.isShowQty = this.showQty.isChecked();
            AppSettings2.isShowQty = this.showQty.isChecked();
            isPrintBillPos = this.printBillPos.isChecked();
            isSaveDatePrinting = this.saveDatePrinting.isChecked();
            isAccumulationMaterial = this.accumulationMaterial.isChecked();
            isAccumulationMaterialInPrinter = this.accumulationMaterialInPrinter.isChecked();
            isPrintRemoteSystem = this.printRemoteSystem.isChecked();
            isPrintOrdersDepartments = this.printOrdersDepartments.isChecked();
            isAllowModifyAfterSaving = this.allowModifyAfterSaving.isChecked();
            isAllowModifyAfterPrinting = this.allowModifyAfterPrinting.isChecked();
            isChangeTables = this.changeTables.isChecked();
            isUseBarcodeCard = this.useBarcodeCard.isChecked();
            isFieldCustomerPos = this.fieldCustomerPos.isChecked();
            isShowMergeTable = this.showMergeTable.isChecked();
            isShowGiftPos = this.showGiftPos.isChecked();
            isShowCalculatorAfterMaterial = this.showCalculatorAfterMaterial.isChecked();
            isShowButtonSavePos = this.showButtonSavePos.isChecked();
            isAllowModifyAfterClosed = this.allowModifyAfterClosed.isChecked();
            // The grant flags are read straight from their radio buttons, so both are saved on
            // every save whatever their state.
            isOffersGrantOne = this.offersGrantOne.isChecked();
            isOffersDiscount = this.offersDiscount.isChecked();
            isOffersBonus = this.offersBonus.isChecked();
            isCloseAfterDrawer = this.closeAfterDrawer.isChecked();
            isShowOpenDrawer = this.showOpenDrawer.isChecked();
            isShowButtonPaid = this.showButtonPaid.isChecked();
            isAllowNegativeStocks = this.allowNegativeStocks.isChecked();
            isBanningSaleZeroPrice = this.banningSaleZeroPrice.isChecked();
            isOffersGrantTotal = this.offersGrantTotal.isChecked();
            isOffersMoreMats = this.offersMoreMats.isChecked();
            isOffersShowUnity = this.offersShowUnity.isChecked();
            isShowAddressCust = this.showAddressCust.isChecked();
            AppSettings2.isShowImagePos = this.showImagePos.isChecked();
            AppSettings2.isShowImageCard = this.showImageCard.isChecked();
            isRestartNumberDay = this.restartNumberDay.isChecked();
            isQuickPriceTotal = this.quickPriceTotal.isChecked();
            isNotShowGroups = this.notShowGroups.isChecked();
            isUsePosRequestsOnly = this.usePosRequestsOnly.isChecked();
            isShowCalculatorAfterPrinting = this.showCalculatorAfterPrinting.isChecked();
            isShowCalculatorBank = this.showCalculatorBank.isChecked();
            isShowPaymentPrint = this.showPaymentPrint.isChecked();
            isShowTypeBillPrint = this.showTypeBillPrint.isChecked();
            isChangePriceTotalPos = this.changePriceTotalPos.isChecked();
            isEditTotalReadOnly = this.editTotalReadOnly.isChecked();
            AppSettings2.isUseSpecialDesignDeliveryBill = this.useSpecialDesignDeliveryBill.isChecked();
            AppSettings2.isPrintBillByGroupsPos = this.printBillByGroupsPos.isChecked();
            isUseUnityOneSales = this.useUnityOneSales.isChecked();
            isShowGroupsOneScreenPos = this.showGroupsOneScreenPos.isChecked();
            isPrintLatinOrderDef = this.printLatinOrderDef.isChecked();
            isPrintPosLatinDefault = this.printPosLatinDefault.isChecked();
            posTableCount = this.tableCount.getInt();
            posPriceCount = this.priceCount.getInt();
            posGroupHeight = this.groupHeight.getInt();
            posDetailsWidth = this.detailsWidth.getInt();
            posUpdateTime = this.updateTime.getInt();
            // Zero or negative entries are stored as 30, so typing 0 saves 30, while 5 is kept as
            // 5.
            if (posUpdateTime < 1) posUpdateTime = 30;
            posAddQty = this.addQty.getDouble();
            posMaxDaily = this.maxDaily.getInt();
            isShowHost = this.showHost.isChecked();
            isActiveCallLog = this.activeCallLog.isChecked();
            isSaveCallLog = this.saveCallLog.isChecked();
            isShowCallLog = this.showCallLog.isChecked();
            // Each picker saves the GUID it currently selects.
            posPatternsDefGUID = posPatternsDef.getGUID();
            assemblePosGUID = assemblePos.getGUID();
            disassemblyPosGUID = disassemblyPos.getGUID();
            openTableMaterials1GUID = openTableMaterials1.getGUID();
            openTableMaterials2GUID = openTableMaterials2.getGUID();
            AppSettings2.posMergeTime = mergeTime.getTime();
            // An empty merge time is stored as "00:00", so the saved value is never the empty
            // string.
            if (AppSettings2.posMergeTime.equals("")) AppSettings2.posMergeTime = "00:00";
            showroomsDefGUID = showroomsDef.getGUID();
            groupsPosDefGUID = groupsPosDef.getGUID();
        } catch (Exception err) {
            ArbGlobal.addError("Acc330", err);
        }
    }

    /**
     * Has no try/catch of its own, so an exception here reaches the catch in onCreate and closes
     * the screen.
     */
    public final void loadSettings() {
        // The order matches saveSettings only loosely. Each control must still be paired with the
        // same setting it is saved to.
        showBillNumber.setChecked(AppSettings2.isShowBillNumber);
        showBalancesQuick.setChecked(isShowBalancesQuick);
        showPrice.setChecked(isShowPrice);
        showQty.setChecked(AppSettings2.isShowQty);
        printBillPos.setChecked(isPrintBillPos);
        saveDatePrinting.setChecked(isSaveDatePrinting);
        accumulationMaterial.setChecked(isAccumulationMaterial);
        accumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
        printRemoteSystem.setChecked(isPrintRemoteSystem);
        printOrdersDepartments.setChecked(isPrintOrdersDepartments);
        allowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
        allowModifyAfterSaving.setChecked(isAllowModifyAfterSaving);
        changeTables.setChecked(isChangeTables);
        showHost.setChecked(isShowHost);
        activeCallLog.setChecked(isActiveCallLog);
        saveCallLog.setChecked(isSaveCallLog);
        showCallLog.setChecked(isShowCallLog);
        useBarcodeCard.setChecked(isUseBarcodeCard);
        fieldCustomerPos.setChecked(isFieldCustomerPos);
        showMergeTable.setChecked(isShowMergeTable);
        showGiftPos.setChecked(isShowGiftPos);
        showCalculatorAfterMaterial.setChecked(isShowCalculatorAfterMaterial);
        showButtonSavePos.setChecked(isShowButtonSavePos);
        allowModifyAfterClosed.setChecked(isAllowModifyAfterClosed);
        offersGrantOne.setChecked(isOffersGrantOne);
        offersDiscount.setChecked(isOffersDiscount);
        offersBonus.setChecked(isOffersBonus);
        closeAfterDrawer.setChecked(isCloseAfterDrawer);
        showOpenDrawer.setChecked(isShowOpenDrawer);
        showButtonPaid.setChecked(isShowButtonPaid);
        allowNegativeStocks.setChecked(isAllowNegativeStocks);
        banningSaleZeroPrice.setChecked(isBanningSaleZeroPrice);
        offersGrantTotal.setChecked(isOffersGrantTotal);
        offersMoreMats.setChecked(isOffersMoreMats);
        offersShowUnity.setChecked(isOffersShowUnity);
        showAddressCust.setChecked(isShowAddressCust);
        showImagePos.setChecked(AppSettings2.isShowImagePos);
        showImageCard.setChecked(AppSettings2.isShowImageCard);
        restartNumberDay.setChecked(isRestartNumberDay);
        quickPriceTotal.setChecked(isQuickPriceTotal);
        notShowGroups.setChecked(isNotShowGroups);
        usePosRequestsOnly.setChecked(isUsePosRequestsOnly);
        showCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
        showCalculatorBank.setChecked(isShowCalculatorBank);
        showPaymentPrint.setChecked(isShowPaymentPrint);
        showTypeBillPrint.setChecked(isShowTypeBillPrint);
        editTotalReadOnly.setChecked(isEditTotalReadOnly);
        changePriceTotalPos.setChecked(isChangePriceTotalPos);
        useSpecialDesignDeliveryBill.setChecked(AppSettings2.isUseSpecialDesignDeliveryBill);
        printBillByGroupsPos.setChecked(AppSettings2.isPrintBillByGroupsPos);
        showGroupsOneScreenPos.setChecked(isShowGroupsOneScreenPos);
        printLatinOrderDef.setChecked(isPrintLatinOrderDef);
        printPosLatinDefault.setChecked(isPrintPosLatinDefault);
        groupCountPos.setInt(posGroupCount);
        materialCountPos.setInt(posMaterialCount);
        tableCount.setInt(posTableCount);
        priceCount.setInt(posPriceCount);
        groupHeight.setInt(posGroupHeight);
        detailsWidth.setInt(posDetailsWidth);
        useUnityOneSales.setChecked(isUseUnityOneSales);
        updateTime.setInt(posUpdateTime);
        // Written with setDouble2 and read back with getDouble in saveSettings, because addQty is
        // the only non-integer number on this screen.
        addQty.setDouble2(posAddQty);
        maxDaily.setInt(posMaxDaily);
        posPatternsDef.setGUID(posPatternsDefGUID);
        assemblePos.setGUID(assemblePosGUID);
        disassemblyPos.setGUID(disassemblyPosGUID);
        openTableMaterials1.setGUID(openTableMaterials1GUID);
        openTableMaterials2.setGUID(openTableMaterials2GUID);
        // Reads back the merge time, which saveSettings never stores as an empty string.
        mergeTime.setTime(AppSettings2.posMergeTime);
        showroomsDef.setGUID(showroomsDefGUID);
        groupsPosDef.setGUID(groupsPosDefGUID);
    }

    // hides or disables the options that the current app type does not use
    public final void updateVisibility() {
        // The types listed here are 1, 11, 12, 13 and 14, and every other type loses this block of
        // options.
        if ((AppState.appType!=1) && (AppState.appType!=12) &&
            (AppState.appType!=11)&& (AppState.appType!=14)&&
            (AppState.appType!=13)) {
            findViewById(R.id.layoutMaxDaily).setVisibility(View.GONE);
            findViewById(R.id.layoutMergeTime).setVisibility(View.GONE);
            restartNumberDay.setVisibility(View.GONE);
            quickPriceTotal.setVisibility(View.GONE);
            useUnityOneSales.setVisibility(View.GONE);
            // This nested check is the only place printOrdersDepartments is hidden. Type 6 falls
            // into the outer block but keeps the option, and the later block for type 6 does not
            // hide it either.
            if (AppState.appType != 6) printOrdersDepartments.setVisibility(View.GONE);
        }
        if ((AppState.appType!=1) && (AppState.appType!=11))
            findViewById(R.id.checkUsePosRequestsOnly).setVisibility(View.GONE);
        // For every type except 1 and 12 this forces showBalancesQuick visible. The block for
        // types 2, 3, 5, 6 and 8 further down hides it again, so that block must stay after this
        // one.
        if ((AppState.appType!=1) && (AppState.appType!=12)) {
            findViewById(R.id.layoutAssemblePos).setVisibility(View.GONE);
            showBalancesQuick.setVisibility(View.VISIBLE);
        }
        // For type 7 these rows are hidden on top of whatever the earlier checks hid. Type 7 also
        // fails the first check, so max-daily and merge-time are gone as well.
        if (AppState.appType==7) {
            changeTables.setVisibility(View.GONE);
            showMergeTable.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            showCalculatorAfterMaterial.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
            printLatinOrderDef.setVisibility(View.GONE);
            findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
            findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
            findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
            findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
        }
        // Type 14 passes the first check, so it keeps max-daily and merge-time but loses the rows
        // listed here.
        if (AppState.appType==14) {
            findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
            findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
            findViewById(R.id.layoutPosPatternsDef).setVisibility(View.GONE);
            findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
            findViewById(R.id.layoutGroupsPosDef).setVisibility(View.GONE);
            findViewById(R.id.layoutAddQty).setVisibility(View.GONE);
            findViewById(R.id.layoutPriceCount).setVisibility(View.GONE);
            findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
        }
        // Types 2, 3, 5, 6 and 8 lose the barcode, remote-print, drawer, host and call-log
        // options. This includes showBalancesQuick, which was made visible above.
        if ((AppState.appType==2)||(AppState.appType==5)||
            (AppState.appType==3)||(AppState.appType==8)||
            (AppState.appType==6)){
            useBarcodeCard.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            showBalancesQuick.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
            findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
        }
        // With POS disabled these controls are greyed out but not hidden. Their values are still
        // loaded and saved.
        if (!AppState.posEnabled) {
            accumulationMaterialInPrinter.setEnabled(false);
            openTableMaterials1.setEnabled(false);
            openTableMaterials2.setEnabled(false);
            assemblePos.setEnabled(false);
        }
    }

}
