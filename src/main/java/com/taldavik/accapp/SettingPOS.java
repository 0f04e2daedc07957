/*
 * Presents the POS options as a settings screen, reading from and writing to the static fields of
 * Setting. onCreate inflates the layout and binds every control by id. It starts each picker
 * widget with execute(this), and then calls updateVisibility before loadSettings, so controls are
 * hidden or disabled for the current ModeApp before they are filled. writeSettingComponent
 * overrides the base hook, runs the base version first, and then stores each control's state back
 * into Setting. Errors in either direction are logged under the code "Acc330"; only a failure in
 * onCreate also closes the screen through errorSettingClose.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.AssemblePatternsEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;

import java.util.Locale;

/**
 * Settings screen for the POS options. Values are copied from the static settings into the
 * controls in loadSettings and copied back in writeSettingComponent, so both methods must list the
 * same controls.
 */
public class SettingPOS extends Setting {
    /**
     * Each box is bound by id in onCreate and paired with one Setting boolean. The names do not
     * always match that boolean: printPosLatinDefault maps to isPrintLatinDefault and showImagePos
     * maps to isShowImagePOS.
     */
    public CheckBox changePriceTotalPos,
            showPrice, showImagePos, showBillNumber,
            showQty, printBillPos, useBarcodeCard, showGiftPos,
            showMergeTable, showHost,
            showOpenDrawer, closeAfterDrawer, accumulationMaterial,accumulationMaterialInPrinter,
            notShowGroups,showGroupsOneScreenPos,usePosRequestsOnly,
            saveDatePrinting,printRemoteSystem, printOrdersDepartments,showAddressCust,
            fieldCustomerPos,showImageCard,
            showPaymentPrint, showTypeBillPrint, printLatinOrderDef,
            showBalancesQuick,printPosLatinDefault, showCalculatorAfterPrinting,
            allowModifyAfterPrinting,
            changeTables, quickPriceTotal,
            allowNegativeStocks,
            allowModifyAfterClosed,
            useUnityOneSales,
            restartNumberDay;

    // The two grant choices are stored as two separate flags: offers per material and offers on
    // the total.
    public CheckBox offersGrantOne, offersGrantTotal;

    /**
     * These number fields are loaded with setInt and saved with getInt, except addQty, which goes
     * through setDouble2 and getDouble.
     */
    public ArbDBEditText tableCount,priceCount,
            groupCountPos,materialCountPos,groupHeight,detailsWidth,updateTime,addQty,maxDaily;
    /**
     * Holds an hour and a minute, which writeSettingComponent stores together as the single string
     * Setting.mergeTime1.
     */
    public TimeEdit mergeTime;
    /**
     * This and the picker fields below are saved and loaded through getGUID and setGUID, and each
     * one is started with execute in onCreate right after it is looked up.
     */
    public PosPatternsEdit posPatternsDef;
    public AssemblePatternsEdit assemblePos;
    public MaterialsEdit openTableMaterials1,openTableMaterials2;
    public ShowroomsEdit showroomsDef;
    /**
     * Unlike the other pickers, this one is started with execute(this, false).
     */
    public GroupsEdit groupsPosDef;

    /**
     * Every control field is null until this method assigns it, so loadSettings, updateVisibility
     * and writeSettingComponent all depend on it having finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call; otherwise the lookups return null
        // and the first method call on one throws into the catch below.
        this.setContentView(R.layout.setting_pos);
        try {
            // The menu icon and the title get their handlers first; long-pressing the title and
            // clicking it trigger different handlers.
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.pos_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            // Language and colour are applied to the whole layout_main tree once, before the
            // individual controls are looked up.
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            showHost = findViewById(R.id.checkShowHost);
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
            changeTables = findViewById(R.id.checkChangeTables);
            useBarcodeCard = findViewById(R.id.checkUseBarcodeCard);
            fieldCustomerPos = findViewById(R.id.checkFieldCustomerPos);
            showMergeTable = findViewById(R.id.checkShowMergeTable);
            showGiftPos = findViewById(R.id.checkShowGiftPos);
            allowModifyAfterClosed = findViewById(R.id.checkAllowModifyAfterClosed);
            closeAfterDrawer = findViewById(R.id.checkCloseAfterDrawer);
            showOpenDrawer = findViewById(R.id.checkShowOpenDrawer);
            allowNegativeStocks = findViewById(R.id.checkAllowNegativeStocks);
            offersGrantOne = findViewById(R.id.checkOffersGrantOne);
            offersGrantTotal = findViewById(R.id.checkOffersGrantTotal);
            showAddressCust = findViewById(R.id.checkShowAddressCust);
            showImagePos = findViewById(R.id.checkShowImagePOS);
            showImageCard = findViewById(R.id.checkShowImageCard);
            restartNumberDay = findViewById(R.id.checkRestartNumberDay);
            quickPriceTotal = findViewById(R.id.checkQuickPriceTotal);
            notShowGroups = findViewById(R.id.checkNotShowGroups);
            usePosRequestsOnly = findViewById(R.id.checkUsePosRequestsOnly);
            showCalculatorAfterPrinting = findViewById(R.id.checkShowCalculatorAfterPrinting);
            showPaymentPrint = findViewById(R.id.checkShowPaymentPrint);
            showTypeBillPrint = findViewById(R.id.checkShowTypeBillPrint);
            showGroupsOneScreenPos = findViewById(R.id.checkShowGroupsOneScreenPos);
            printLatinOrderDef = findViewById(R.id.checkPrintLatinOrderDef);
            printPosLatinDefault = findViewById(R.id.checkPrintPosLatinDefault);
            changePriceTotalPos = findViewById(R.id.checkChangePriceTotalPos);
            groupCountPos = findViewById(R.id.editGroupCountPos);
            materialCountPos = findViewById(R.id.editMaterialCountPos);
            tableCount = findViewById(R.id.editTableCount);
            priceCount = findViewById(R.id.editPriceCount);
            groupHeight = findViewById(R.id.editGroupHeight);
            detailsWidth = findViewById(R.id.editDetailsWidth);
            updateTime = findViewById(R.id.editUpdateTime);
            addQty = findViewById(R.id.editAddQty);
            maxDaily = findViewById(R.id.editMaxDaily);
            posPatternsDef = findViewById(R.id.editPosPatternsDef);
            // Each picker is started with this activity right after its lookup, before
            // loadSettings calls setGUID or setTime on it.
            posPatternsDef.execute(this);
            assemblePos = findViewById(R.id.editAssemblePos);
            assemblePos.execute(this);
            openTableMaterials1 = findViewById(R.id.editOpenTableMaterials1);
            openTableMaterials1.execute(this);
            openTableMaterials2 = findViewById(R.id.editOpenTableMaterials2);
            openTableMaterials2.execute(this);
            mergeTime = findViewById(R.id.editMergeTime);
            mergeTime.execute(this);
            // merge time is only editable in the Account, POS and SmartPos modes
            if (TypeApp.modeApp != ModeApp.Account && TypeApp.modeApp != ModeApp.POS &&
                TypeApp.modeApp != ModeApp.SmartPos) mergeTime.setEnabled(false);
            showroomsDef = findViewById(R.id.editShowroomsDef);
            showroomsDef.execute(this);
            groupsPosDef = findViewById(R.id.editGroupsPosDef);
            groupsPosDef.execute(this, false);
            // Bound last among the controls but still before updateVisibility, which hides it in
            // some modes; moving this line below that call would make the hide throw on a null
            // field.
            useUnityOneSales = findViewById(R.id.checkUseUnityOneSales);

            // updateVisibility runs before loadSettings. Hidden or disabled controls are still
            // loaded here, so writeSettingComponent writes their stored values back unchanged
            // rather than clearing them.
            updateVisibility();
            loadSettings();
        } catch (Exception err) {
            // Any failed lookup or setup step lands here; the screen is then closed, so
            // writeSettingComponent is not reached with unbound fields through this path.
            Global.addError("Acc330", err);
            this.errorSettingClose();
        }
    }

    @Override
    public void writeSettingComponent() {
        // Base settings are written first, then the POS fields below.
        super.writeSettingComponent();
        // All assignments share one try, so if a read throws partway, the fields before it are
        // already stored, the rest keep their old values, and the error is only logged.
        try {
            Setting.groupCountPos = groupCountPos.getInt();
            Setting.materialCountPos = this.materialCountPos.getInt();
            Setting.isShowBillNumber = this.showBillNumber.isChecked();
            Setting.isShowBalancesQuick = this.showBalancesQuick.isChecked();
            Setting.isShowPrice = this.showPrice.isChecked();
            Setting.isShowQty = this.showQty.isChecked();
            Setting.isPrintBillPos = this.printBillPos.isChecked();
            Setting.isSaveDatePrinting = this.saveDatePrinting.isChecked();
            Setting.isAccumulationMaterial = this.accumulationMaterial.isChecked();
            Setting.isAccumulationMaterialInPrinter = this.accumulationMaterialInPrinter.isChecked();
            Setting.isPrintRemoteSystem = this.printRemoteSystem.isChecked();
            Setting.isPrintOrdersDepartments = this.printOrdersDepartments.isChecked();
            Setting.isAllowModifyAfterPrinting = this.allowModifyAfterPrinting.isChecked();
            Setting.isChangeTables = this.changeTables.isChecked();
            Setting.isUseBarcodeCard = this.useBarcodeCard.isChecked();
            Setting.isFieldCustomerPos = this.fieldCustomerPos.isChecked();
            Setting.isShowMergeTable = this.showMergeTable.isChecked();
            Setting.isShowGiftPos = this.showGiftPos.isChecked();
            Setting.isAllowModifyAfterClosed = this.allowModifyAfterClosed.isChecked();
            Setting.isOffersMaterials = this.offersGrantOne.isChecked();
            Setting.isCloseAfterDrawer = this.closeAfterDrawer.isChecked();
            Setting.isShowOpenDrawer = this.showOpenDrawer.isChecked();
            Setting.isAllowNegativeStocks = this.allowNegativeStocks.isChecked();
            Setting.isOffersTotalMaterials = this.offersGrantTotal.isChecked();
            Setting.isShowAddressCust = this.showAddressCust.isChecked();
            Setting.isShowImagePOS = this.showImagePos.isChecked();
            Setting.isShowImageCard = this.showImageCard.isChecked();
            Setting.isRestartNumberDay = this.restartNumberDay.isChecked();
            Setting.isQuickPriceTotal = this.quickPriceTotal.isChecked();
            Setting.isNotShowGroups = this.notShowGroups.isChecked();
            Setting.isUsePosRequestsOnly = this.usePosRequestsOnly.isChecked();
            Setting.isShowCalculatorAfterPrinting = this.showCalculatorAfterPrinting.isChecked();
            Setting.isShowPaymentPrint = this.showPaymentPrint.isChecked();
            Setting.isShowTypeBillPrint = this.showTypeBillPrint.isChecked();
            Setting.isChangePriceTotalPos = this.changePriceTotalPos.isChecked();
            Setting.isUseUnityOneSales = this.useUnityOneSales.isChecked();
            Setting.isShowGroupsOneScreenPos = this.showGroupsOneScreenPos.isChecked();
            Setting.isPrintLatinOrderDef = this.printLatinOrderDef.isChecked();
            Setting.isPrintLatinDefault = this.printPosLatinDefault.isChecked();
            Setting.tableCount = this.tableCount.getInt();
            Setting.priceCount = this.priceCount.getInt();
            Setting.groupHeight = this.groupHeight.getInt();
            Setting.detailsWidth = this.detailsWidth.getInt();
            Setting.updateTime = this.updateTime.getInt();
            // An update time below 1 is replaced by 30. For example, entering 0 or -4 stores 30,
            // while entering 5 stores 5.
            if (Setting.updateTime < 1) Setting.updateTime = 30;
            // The one decimal setting on this screen, so a value such as 0.5 is kept as it was
            // entered.
            Setting.numberAddQty = this.addQty.getDouble();
            Setting.maxDaily = this.maxDaily.getInt();
            Setting.isShowHost = this.showHost.isChecked();
            Setting.posPatternsDef = posPatternsDef.getGUID();
            Setting.assemblePosDef = assemblePos.getGUID();
            Setting.openTableMaterials1 = openTableMaterials1.getGUID();
            Setting.openTableMaterials2 = openTableMaterials2.getGUID();
            // Stored as "HH:mm", the form the POS merge reads.
            Setting.mergeTime1 = String.format(Locale.US, "%02d:%02d", mergeTime.getHour(), mergeTime.getMinute());
            Setting.showroomsDef = showroomsDef.getGUID();
            Setting.groupsPosDef = groupsPosDef.getGUID();
        } catch (Exception err) {
            Global.addError("Acc330", err);
        }
    }

    /**
     * Called only after updateVisibility in onCreate, so hidden and disabled controls are filled
     * too; the method is final, so a subclass cannot change this pairing.
     */
    public final void loadSettings() {
        // The order matches writeSettingComponent only loosely. Each control must still be paired
        // with the same setting it is saved to.
        showBillNumber.setChecked(Setting.isShowBillNumber);
        showBalancesQuick.setChecked(Setting.isShowBalancesQuick);
        showPrice.setChecked(Setting.isShowPrice);
        showQty.setChecked(Setting.isShowQty);
        printBillPos.setChecked(Setting.isPrintBillPos);
        saveDatePrinting.setChecked(Setting.isSaveDatePrinting);
        accumulationMaterial.setChecked(Setting.isAccumulationMaterial);
        accumulationMaterialInPrinter.setChecked(Setting.isAccumulationMaterialInPrinter);
        printRemoteSystem.setChecked(Setting.isPrintRemoteSystem);
        printOrdersDepartments.setChecked(Setting.isPrintOrdersDepartments);
        allowModifyAfterPrinting.setChecked(Setting.isAllowModifyAfterPrinting);
        changeTables.setChecked(Setting.isChangeTables);
        showHost.setChecked(Setting.isShowHost);
        useBarcodeCard.setChecked(Setting.isUseBarcodeCard);
        fieldCustomerPos.setChecked(Setting.isFieldCustomerPos);
        showMergeTable.setChecked(Setting.isShowMergeTable);
        showGiftPos.setChecked(Setting.isShowGiftPos);
        allowModifyAfterClosed.setChecked(Setting.isAllowModifyAfterClosed);
        // The per-material and total offer flags are set independently, so both can be on or both
        // off at once.
        offersGrantOne.setChecked(Setting.isOffersMaterials);
        closeAfterDrawer.setChecked(Setting.isCloseAfterDrawer);
        showOpenDrawer.setChecked(Setting.isShowOpenDrawer);
        allowNegativeStocks.setChecked(Setting.isAllowNegativeStocks);
        offersGrantTotal.setChecked(Setting.isOffersTotalMaterials);
        showAddressCust.setChecked(Setting.isShowAddressCust);
        showImagePos.setChecked(Setting.isShowImagePOS);
        showImageCard.setChecked(Setting.isShowImageCard);
        restartNumberDay.setChecked(Setting.isRestartNumberDay);
        quickPriceTotal.setChecked(Setting.isQuickPriceTotal);
        notShowGroups.setChecked(Setting.isNotShowGroups);
        usePosRequestsOnly.setChecked(Setting.isUsePosRequestsOnly);
        showCalculatorAfterPrinting.setChecked(Setting.isShowCalculatorAfterPrinting);
        showPaymentPrint.setChecked(Setting.isShowPaymentPrint);
        showTypeBillPrint.setChecked(Setting.isShowTypeBillPrint);
        changePriceTotalPos.setChecked(Setting.isChangePriceTotalPos);
        showGroupsOneScreenPos.setChecked(Setting.isShowGroupsOneScreenPos);
        printLatinOrderDef.setChecked(Setting.isPrintLatinOrderDef);
        printPosLatinDefault.setChecked(Setting.isPrintLatinDefault);
        // The integer fields are filled from the same Setting fields that writeSettingComponent
        // reads back with getInt.
        groupCountPos.setInt(Setting.groupCountPos);
        materialCountPos.setInt(Setting.materialCountPos);
        tableCount.setInt(Setting.tableCount);
        priceCount.setInt(Setting.priceCount);
        groupHeight.setInt(Setting.groupHeight);
        detailsWidth.setInt(Setting.detailsWidth);
        useUnityOneSales.setChecked(Setting.isUseUnityOneSales);
        // This shows the stored value as it is; the replacement of values below 1 happens only
        // when saving.
        updateTime.setInt(Setting.updateTime);
        // Written with setDouble2 and read back with getDouble in writeSettingComponent, because
        // addQty is the only non-integer number on this screen.
        addQty.setDouble2(Setting.numberAddQty);
        maxDaily.setInt(Setting.maxDaily);
        posPatternsDef.setGUID(Setting.posPatternsDef);
        assemblePos.setGUID(Setting.assemblePosDef);
        openTableMaterials1.setGUID(Setting.openTableMaterials1);
        openTableMaterials2.setGUID(Setting.openTableMaterials2);
        // Reads back the "HH:mm" string that writeSettingComponent builds from the hour and
        // minute.
        mergeTime.setTime(Setting.mergeTime1);
        showroomsDef.setGUID(Setting.showroomsDef);
        // The last pairing; any new control needs a line here and a matching line in
        // writeSettingComponent.
        groupsPosDef.setGUID(Setting.groupsPosDef);
    }

    // hides or disables the options that the current app mode does not use
    public final void updateVisibility() {
        // The mode is read once, and every check below compares against this same value.
        ModeApp mode = TypeApp.modeApp;
        // The modes listed here are Account, Business1, POS, Simplified and SmartPos, and every
        // other mode loses this block of options.
        if ((mode != ModeApp.Account) && (mode != ModeApp.Business1) &&
            (mode != ModeApp.POS) && (mode != ModeApp.SmartPos) &&
            (mode != ModeApp.Simplified)) {
            // The max-daily and merge-time rows are hidden as whole layouts, which removes their
            // labels along with the editors.
            findViewById(R.id.layoutMaxDaily).setVisibility(View.GONE);
            findViewById(R.id.layoutMergeTime).setVisibility(View.GONE);
            restartNumberDay.setVisibility(View.GONE);
            quickPriceTotal.setVisibility(View.GONE);
            useUnityOneSales.setVisibility(View.GONE);
            // This nested check is the only place printOrdersDepartments is hidden. Part falls
            // into the outer block but keeps the option.
            if (mode != ModeApp.Part) printOrdersDepartments.setVisibility(View.GONE);
        }
        // The box is found again by id instead of through the field; it is the same view. For
        // example, SmartPos passes the first check but loses this option here.
        if ((mode != ModeApp.Account) && (mode != ModeApp.POS))
            findViewById(R.id.checkUsePosRequestsOnly).setVisibility(View.GONE);
        // For every mode except Account and Business1 this forces showBalancesQuick visible. The
        // block for the waiter-like modes further down hides it again, so that block must stay
        // after this one.
        if ((mode != ModeApp.Account) && (mode != ModeApp.Business1)) {
            // The assemble-pattern row stays only for Account and Business1; for example, POS and
            // SmartPos lose it here.
            findViewById(R.id.layoutAssemblePos).setVisibility(View.GONE);
            showBalancesQuick.setVisibility(View.VISIBLE);
        }
        // For Distribution these rows are hidden on top of whatever the earlier checks hid.
        if (mode == ModeApp.Distribution) {
            changeTables.setVisibility(View.GONE);
            showMergeTable.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
            printLatinOrderDef.setVisibility(View.GONE);
            findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
            findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
            findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
        }
        // SmartPos passes the first check, so it keeps max-daily and merge-time but loses the rows
        // listed here.
        if (mode == ModeApp.SmartPos) {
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
        // Waiter, Delivery, Catalogue, Part and Display lose the barcode, remote-print, drawer and
        // host options. This includes showBalancesQuick, which was made visible above.
        if ((mode == ModeApp.Waiter1) || (mode == ModeApp.Catalogue) ||
            (mode == ModeApp.Delivery) || (mode == ModeApp.Display) ||
            (mode == ModeApp.Part)) {
            // Hidden with GONE rather than disabled, so these rows take no space in the list.
            useBarcodeCard.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            showBalancesQuick.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
        }
        // These controls are disabled but stay visible, and loadSettings still fills them, so
        // their stored values are saved back unchanged. openTableMaterials1 and
        // openTableMaterials2 are disabled here in every mode, even though SmartPos also hides
        // their row.
        if (!Setting.isPartPos()) {
            accumulationMaterialInPrinter.setEnabled(false);
            openTableMaterials1.setEnabled(false);
            openTableMaterials2.setEnabled(false);
            assemblePos.setEnabled(false);
        }
    }

}
