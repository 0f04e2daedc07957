/*
 * Edits general constants: module switches, the POS type, the freeze type, date and policy, fiscal
 * and database options, consolidation and payment flags, and the default company. onCreate finds
 * and initialises every widget, hides sections by AppState.appType, and loads values from static
 * AppSettings2 fields. Only after that does it attach the shared checked-change listener and, when
 * settings are not editable, disable most controls. saveSettings writes every widget back to
 * AppSettings2, mapping the POS and freeze radio buttons to small integer codes.
 */
package acc.app.accapp;

import core.AppState;
import core.SpinnerKeys;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.FreezePolicySpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.DeviceUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingConstants extends AppFeatures {

    /**
     * The four pos radios map to AppSettings2.posType 0 to 3, and the two freeze radios map to
     * freezeType 0 and 1.
     */
    public RadioButton posRooms, posSaloon, posRestaurant, posSales, freezeNone, freezeByDate;

    public CheckBox consolidateNumberAcc, consolidateNumberPos, consolidateNumDayPos, partAppointments,
            lockFiscalYear, deleteFinalDb, modifiedBillDb;
    public CheckBox showPayBank, showPayCreditCard, showPayGiftCard, showPayPaypal,
            imposeTaxCardMaterial, consolidateTypePos, consolidateTypeAcc;
    public CheckBox partEmr, partHr, partCostCenter, partCurrency, partPos;
    public CalendarEdit freezeDate, beginningDate, closingDate;
    public FreezePolicySpinner freezePolicy;

    public BranchsEdit companyDef;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_constants);

        try {
            ImageView menuIcon = (ImageView) findViewById(R.id.imageMenu);

            menuIcon.setOnClickListener(new MenuClickListener());

            TextView txtTitle = (TextView) findViewById(R.id.textTitle);
            txtTitle.setText(R.string.constants);
            txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            consolidateNumberPos = (CheckBox) findViewById(R.id.checkConsolidateNumberPOS);
            consolidateNumDayPos = (CheckBox) findViewById(R.id.checkConsolidateNumDayPOS);

            consolidateTypePos = (CheckBox) findViewById(R.id.checkConsolidateTypePOS);
            consolidateTypeAcc = (CheckBox) findViewById(R.id.checkConsolidateTypeAcc);

            showPayBank = (CheckBox) findViewById(R.id.checkShowPayBank);
            showPayCreditCard = (CheckBox) findViewById(R.id.checkShowPayCreditCard);
            showPayGiftCard = (CheckBox) findViewById(R.id.checkShowPayGiftCard);
            showPayPaypal = (CheckBox) findViewById(R.id.checkShowPayPaypal);
            imposeTaxCardMaterial = (CheckBox) findViewById(R.id.checkImposeTaxCardMaterial);

            lockFiscalYear = (CheckBox) findViewById(R.id.checkLockFiscalYear);

            deleteFinalDb = (CheckBox) findViewById(R.id.checkDeleteFinalDB);
            // Enabled only when the connection type is neither 1 nor 2 and canDeleteFinal is
            // granted. For example, type 3 with the permission enables it, while type 1 disables
            // it either way. disableControls later turns it off regardless.
            int connectionType = AppContext.connection.type;
            deleteFinalDb.setEnabled(connectionType != 1 &&
                    connectionType != 2 && DeviceUtil.Permissions.canDeleteFinal);

            modifiedBillDb = (CheckBox) findViewById(R.id.checkModifiedBillDB);
            // Enabled according to DeviceUtil.canModifyBills; disableControls can still turn it
            // off afterwards.
            modifiedBillDb.setEnabled(DeviceUtil.canModifyBills());

            consolidateNumberAcc = (CheckBox) findViewById(R.id.checkConsolidateNumberAcc);

            companyDef = (BranchsEdit) findViewById(R.id.editCompanyDef);
            TextView textCompanyDef = (TextView) findViewById(R.id.textCompanyDef);
            companyDef.labelView = textCompanyDef;
            companyDef.init(this);

            freezePolicy = (FreezePolicySpinner) findViewById(R.id.spinnerFreezePolicy);
            // Has its own try so that a failure loading the spinner is logged under Acc229 and the
            // rest of the screen is still built.
            try {
                freezePolicy.load(this, null, SpinnerKeys.FREEZE_POLICY);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }

            partPos = (CheckBox) findViewById(R.id.checkPartPos);
            partCurrency = (CheckBox) findViewById(R.id.checkPartCurrency);
            partCostCenter = (CheckBox) findViewById(R.id.checkPartCostCenter);
            partHr = (CheckBox) findViewById(R.id.checkPartHR);
            partEmr = (CheckBox) findViewById(R.id.checkPartEMR);
            partAppointments = (CheckBox) findViewById(R.id.checkPartAppointments);

            posSales = (RadioButton) findViewById(R.id.radioPosSales);
            posRestaurant = (RadioButton) findViewById(R.id.radioPosRestaurant);
            posRooms = (RadioButton) findViewById(R.id.radioPosRooms);
            posSaloon = (RadioButton) findViewById(R.id.radioPosSaloon);

            freezeNone = (RadioButton) findViewById(R.id.radioFreezeNone);
            freezeByDate = (RadioButton) findViewById(R.id.radioFreezeDate);

            beginningDate = (CalendarEdit) findViewById(R.id.editBeginningDate);
            beginningDate.init(this);
            closingDate = (CalendarEdit) findViewById(R.id.editClosingDate);
            closingDate.init(this);
            freezeDate = (CalendarEdit) findViewById(R.id.editFreezeDate);
            freezeDate.init(this);

            // Visibility is applied before loadSettings, but both run before any listener is
            // attached.
            applyVisibility();

            loadSettings();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
            // Returning here skips the listener wiring and disableControls, which would otherwise
            // touch widgets that may not have been found.
            return;
        }

        // Attached only after loadSettings, because setChecked fires OnCheckedChangeListener when
        // the state changes. Attaching it earlier would make the initial load look like user
        // changes. Only the six part checkboxes and the four pos radios get this listener; the
        // freeze radios and the other checkboxes do not.
        CompoundButton.OnCheckedChangeListener listener = checkedChangeListener;
        try {
            partPos.setOnCheckedChangeListener(listener);
            partCurrency.setOnCheckedChangeListener(listener);
            partCostCenter.setOnCheckedChangeListener(listener);
            partHr.setOnCheckedChangeListener(listener);
            partEmr.setOnCheckedChangeListener(listener);
            partAppointments.setOnCheckedChangeListener(listener);
            posSales.setOnCheckedChangeListener(listener);
            posRestaurant.setOnCheckedChangeListener(listener);
            posRooms.setOnCheckedChangeListener(listener);
            posSaloon.setOnCheckedChangeListener(listener);

            // Runs after the listeners are attached. Disabling controls does not change their
            // checked state, so it does not invoke the listener.
            if (!AppState.settingsEditable) {
                disableControls();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }

    }

    /**
     * Each stored field is overwritten from its widget. An exception stops the remaining
     * assignments and keeps those already made.
     */
    @Override
    public final void saveSettings() {

        try {
            AppSettings2.companyDefGuid = companyDef.getGUID();

            AppSettings2.lockFiscalYear = lockFiscalYear.isChecked();

            AppSettings2.deleteFinalDb = deleteFinalDb.isChecked();
            AppSettings2.modifiedBillDb = modifiedBillDb.isChecked();

            AppSettings2.consolidateNumberAcc = consolidateNumberAcc.isChecked();

            AppSettings2.partPos = partPos.isChecked();
            AppSettings2.partAppointments = partAppointments.isChecked();

            // The first checked radio wins. If none is checked, posType keeps its previous value;
            // for example, a stored value of 2 stays 2.
            if (posSales.isChecked()) {
                AppSettings2.posType = 0;
            } else if (posRestaurant.isChecked()) {
                AppSettings2.posType = 1;
            } else if (posRooms.isChecked()) {
                AppSettings2.posType = 2;
            } else if (posSaloon.isChecked()) {
                AppSettings2.posType = 3;
            }

            // If neither freeze radio is checked, freezeType is left unchanged.
            if (freezeNone.isChecked()) {
                AppSettings2.freezeType = 0;
            } else if (freezeByDate.isChecked()) {
                AppSettings2.freezeType = 1;
            }

            AppSettings2.freezePolicyNumber = freezePolicy.getNumber();

            AppSettings2.partCurrency = partCurrency.isChecked();
            AppSettings2.partCostCenter = partCostCenter.isChecked();
            AppSettings2.partHr = partHr.isChecked();
            AppSettings2.partEmr = partEmr.isChecked();

            AppSettings2.consolidateNumberPos = consolidateNumberPos.isChecked();
            AppSettings2.consolidateNumDayPos = consolidateNumDayPos.isChecked();
            AppSettings2.consolidateTypePos = consolidateTypePos.isChecked();
            AppSettings2.consolidateTypeAcc = consolidateTypeAcc.isChecked();

            AppSettings2.showPayBank = showPayBank.isChecked();
            AppSettings2.showPayCreditCard = showPayCreditCard.isChecked();
            AppSettings2.showPayGiftCard = showPayGiftCard.isChecked();
            AppSettings2.showPayPaypal = showPayPaypal.isChecked();
            AppSettings2.imposeTaxCardMaterial = imposeTaxCardMaterial.isChecked();

            // Dates are taken through getDateNoTime, so only the date part is stored.
            AppSettings2.beginningDate = beginningDate.getDateNoTime();
            AppSettings2.closingDate = closingDate.getDateNoTime();
            AppSettings2.freezeDate = freezeDate.getDateNoTime();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);

        }
    }

    /**
     * Disables the consolidation, payment, fiscal, database, date, freeze and company controls.
     * The part checkboxes, the pos radios and showPayBank stay enabled. Some controls are set
     * twice, which has no further effect.
     */
    public final void disableControls() {

        consolidateNumberPos.setEnabled(false);
        consolidateNumDayPos.setEnabled(false);
        consolidateTypePos.setEnabled(false);
        consolidateTypeAcc.setEnabled(false);

        showPayCreditCard.setEnabled(false);
        showPayGiftCard.setEnabled(false);
        showPayPaypal.setEnabled(false);
        imposeTaxCardMaterial.setEnabled(false);

        lockFiscalYear.setEnabled(false);
        deleteFinalDb.setEnabled(false);
        modifiedBillDb.setEnabled(false);

        beginningDate.setEnabled(false);
        closingDate.setEnabled(false);
        freezeDate.setEnabled(false);

        freezeNone.setEnabled(false);
        freezeByDate.setEnabled(false);
        freezePolicy.setEnabled(false);

        consolidateNumberAcc.setEnabled(false);
        consolidateNumberPos.setEnabled(false);
        consolidateNumDayPos.setEnabled(false);

        showPayCreditCard.setEnabled(false);
        showPayGiftCard.setEnabled(false);
        showPayPaypal.setEnabled(false);
        imposeTaxCardMaterial.setEnabled(false);

        companyDef.setEnabled(false);
    }

    /**
     * Reverses saveSettings. It has no try block, so an exception reaches the Acc330 handler in
     * onCreate.
     */
    public final void loadSettings() {
        companyDef.setGUID(AppSettings2.companyDefGuid);

        lockFiscalYear.setChecked(AppSettings2.lockFiscalYear);

        deleteFinalDb.setChecked(AppSettings2.deleteFinalDb);
        modifiedBillDb.setChecked(AppSettings2.modifiedBillDb);

        consolidateNumberAcc.setChecked(AppSettings2.consolidateNumberAcc);
        partPos.setChecked(AppSettings2.partPos);
        partAppointments.setChecked(AppSettings2.partAppointments);

        // Each radio is checked only when posType equals its code. For example, posType 2 checks
        // only posRooms, and a value outside 0 to 3 leaves all four unchecked.
        posSales.setChecked(AppSettings2.posType == 0);
        posRestaurant.setChecked(AppSettings2.posType == 1);
        posRooms.setChecked(AppSettings2.posType == 2);
        posSaloon.setChecked(AppSettings2.posType == 3);

        // A freezeType other than 0 or 1 leaves both freeze radios unchecked.
        freezeNone.setChecked(AppSettings2.freezeType == 0);
        freezeByDate.setChecked(AppSettings2.freezeType == 1);

        freezePolicy.setNumber(AppSettings2.freezePolicyNumber);

        partHr.setChecked(AppSettings2.partHr);
        partCurrency.setChecked(AppSettings2.partCurrency);
        partCostCenter.setChecked(AppSettings2.partCostCenter);
        partEmr.setChecked(AppSettings2.partEmr);

        beginningDate.setDate(AppSettings2.beginningDate);
        closingDate.setDate(AppSettings2.closingDate);
        freezeDate.setDate(AppSettings2.freezeDate);

        consolidateNumberPos.setChecked(AppSettings2.consolidateNumberPos);
        consolidateNumDayPos.setChecked(AppSettings2.consolidateNumDayPos);
        consolidateTypePos.setChecked(AppSettings2.consolidateTypePos);
        consolidateTypeAcc.setChecked(AppSettings2.consolidateTypeAcc);

        showPayBank.setChecked(AppSettings2.showPayBank);
        showPayCreditCard.setChecked(AppSettings2.showPayCreditCard);
        showPayGiftCard.setChecked(AppSettings2.showPayGiftCard);
        showPayPaypal.setChecked(AppSettings2.showPayPaypal);
        imposeTaxCardMaterial.setChecked(AppSettings2.imposeTaxCardMaterial);

    }

    /**
     * Hides sections by AppState.appType. The checks below are independent and only ever hide
     * views, so for one type several of them can apply together.
     */
    public final void applyVisibility() {
        ((TextView) findViewById(R.id.textPartApp00))
                .setOnLongClickListener(new PartHideLongClickListener());

        // sections shown depend on the app type
        int appType = AppState.appType;
        // Any type outside 1, 11, 12, 13, 14 and 15 loses the tax, pos type and parts sections and
        // the two POS consolidation checkboxes.
        if (appType != 1 && appType != 12 && appType != 15
                && appType != 11 && appType != 14 && appType != 13) {
            findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);

            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);

            findViewById(R.id.radioTypePos).setVisibility(View.GONE);

            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

            consolidateNumberPos.setVisibility(View.GONE);
            consolidateNumDayPos.setVisibility(View.GONE);
        }

        // Type 11 keeps the pos type section but hides the parts sections.
        if (AppState.appType == 11) {

            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
        }

        // Type 14 hides the pos type and parts sections and also layoutConstantsApp.
        if (AppState.appType == 14) {

            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);

            findViewById(R.id.radioTypePos).setVisibility(View.GONE);

            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

            findViewById(R.id.layoutConstantsApp).setVisibility(View.GONE);
        }

        // Type 13 hides only the EMR and HR part checkboxes.
        if (AppState.appType == 13) {

            findViewById(R.id.checkPartEMR).setVisibility(View.GONE);

            findViewById(R.id.checkPartHR).setVisibility(View.GONE);
        }

        // Type 12 hides the POS part checkbox and the pos type choice.
        if (AppState.appType == 12) {
            findViewById(R.id.checkPartPos).setVisibility(View.GONE);

            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);

            findViewById(R.id.radioTypePos).setVisibility(View.GONE);
        }

        int currentAppType = AppState.appType;
        // The fiscal-year lock is shown only for types 1 and 12. For example, type 15 hides it
        // even though it passed the first check.
        if (currentAppType != 1 && currentAppType != 12) {

            lockFiscalYear.setVisibility(View.GONE);
        }
    }

    // reveals the hidden parts section on a long click
    public final class PartHideLongClickListener implements View.OnLongClickListener {
        /**
         * Makes layoutPartHide visible and never hides it again, so it stays shown until the
         * screen is rebuilt.
         */
        @Override
        public final boolean onLongClick(View v) {
            try {

                findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ArbGlobal.addError("Acc655", ex);
            }

            // Returns true whether or not the lookup failed, so the long click counts as consumed.
            // An error is only logged under Acc655.
            return true;
        }
    }

}
