/*
 * Drives a bill-entry screen. The user picks a material, unit, quantity, price and line discounts,
 * and each added line goes into an in-memory row array that BillsAdapter shows in the list. Text
 * watchers and reloadTotal keep the bill-level discount, extra, tax, VAT, first payments, final
 * total and net in step with those lines. Saving writes a Bills row with bound parameters, hands
 * the line items to the adapter and, when the pattern asks for automatic entries, creates or
 * updates an accounting entry linked through EntryGUID. billsPatterns must be filled before
 * startSetting runs, because startSetting binds every view and listener the other methods use and
 * reads the pattern to decide which columns and totals are visible.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Works on fields inherited from ArbDbPrinterActivity, such as currentGuid, currentNumber,
 * tableName, whereField, colorCard and f_SecurityID. The save and delete methods below read and
 * write those fields as the record being edited.
 */
public class BillsBase extends ArbDbPrinterActivity {
    private Button butDiscTable;
    private Button butDiscount;
    private Button butExtraTable;
    public Button butTax;
    public BillsAdapter detailsAdapter;
    /**
     * Fixed-capacity line store shared with BillsAdapter. Slots 0..indexDetails hold the lines
     * added since the last reset, and the private addItems writes the next slot. startSetting
     * allocates 1000 slots, so one bill on this screen can take at most that many added lines.
     */
    private ArbDbClass.MaterialItems[] detailsRow;
    private ArbDBEditText editBonusQtyItems;
    private CostEdit editCostItems;
    public CalendarEdit editDate;
    private ArbDBEditText editDiscCelsiusItems;
    private ArbDBEditText editDiscItems;
    public ArbDBEditTotal editDiscTable;
    public ArbDBEditTotal editDiscount;
    public ArbDBEditTotal editExtra;
    private ArbDBEditText editExtraCelsiusItems;
    private ArbDBEditText editExtraItems;
    public ArbDBEditTotal editExtraTable;
    public ArbDBEditTotal editFirstPaymentBank;
    public ArbDBEditTotal editFirstPaymentCash;
    public MaterialsEdit editMaterialsItems;
    public ArbDBEditTotal editNet;
    private ArbDBEditText editNotesItems;
    public ArbDBEditTotal editNumberRegester;
    private ArbDBEditText editPriceItems;
    public ArbDBEditText editQtyItems;
    private StoresEdit editStoreItems;
    public ArbDBEditTotal editTax;
    public ArbDBEditTotal editTotal;
    public ArbDBEditTotal editTotalFinal;
    public ArbDBEditTotal editVAT;
    private ArbDBEditText editVATCelsiusItems;
    private ArbDBEditText editVATItems;
    private Spinner spinnerUnityItems;
    private TextView textTotal;
    /**
     * User written to Bills.EditorGUID. startSetting and clearRow reset it to Global.userGUID.
     * Both save methods also force it to that user when the pattern does not show an editor
     * choice.
     */
    public String editorGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Value bound to Bills.IsPosted on insert and update. clearRow sets it to 1 when the pattern
     * has isAutoWarehouses and to 0 otherwise.
     */
    public int isPostedBill = 0;
    private UnitsAdapter unitsAdapter;
    /**
     * Customer GUID passed to BillsAdapter and UnitsAdapter when they are built, so their price
     * lookups can depend on the customer.
     */
    public String lastCustGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * startSetting clears this when the user lacks the price-change permission. The item price
     * field then becomes read-only, and the flag is also handed to BillsAdapter.
     */
    public boolean isChangePrice = true;
    public String priceFieldCust = "";
    public ArbDbClass.BillsPatterns billsPatterns = new ArbDbClass.BillsPatterns();
    public String billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Must be true before changeMaterial will apply any material or group offer discount to a new
     * line.
     */
    public boolean isAllowDiscOffer = false;
    /**
     * Index of the last filled detailsRow slot, or -1 when none is filled. reloadDetails passes
     * indexDetails + 1 to the adapter as the row count. clearRow, getRecord and a fresh adapter
     * all reset it to -1.
     */
    private int indexDetails = -1;
    /**
     * Each isRate flag chooses percent mode (true, button shows %) or fixed-amount mode (false,
     * button shows $) for its total field. The click methods toggle the flags, and reloadTotal and
     * getTotal read them to decide how the typed value is applied.
     */
    private boolean isRateDisc = false;
    private boolean isRateDiscTable = false;
    private boolean isRateExtraTable = false;
    private boolean isRateTax = false;
    /**
     * Last material loaded by changeMaterial. When the same GUID arrives again the query is
     * skipped, so a price or quantity the user already edited is not overwritten.
     */
    private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
    /**
     * Spinner position of the chosen unit, or -1 until changeUnity runs. addItems reads the unit
     * ID, factor and name at this position. clearRow resets it.
     */
    private int posUnity = -1;
    /**
     * Re-entrancy guards. Each watcher sets its flag while it works, and reloadDetails sets the
     * table flags while it writes values back from the adapter. A text change made by the code
     * itself therefore does not start a second, nested recalculation.
     */
    private boolean isChangeTotal = false;
    private final TextWatcher editorChange = new TotalChangeWatcher();
    private boolean isChangeDiscTable = false;
    private final TextWatcher editorChangeDiscTable = new DiscTableChangeWatcher();
    private boolean isChangeExtraTable = false;
    private final TextWatcher editorChangeExtraTable = new ExtraTableChangeWatcher();

    /**
     * Recalculates the header totals when the discount, extra, tax or either first-payment field
     * changes. startSetting attaches it to those five fields.
     */
    class TotalChangeWatcher implements TextWatcher {
        TotalChangeWatcher() {
        }

        public void afterTextChanged(Editable s) {
            // The flag is checked and set before reloadTotal, so a change raised during the
            // recalculation returns at once instead of recursing.
            if (!BillsBase.this.isChangeTotal) {
                BillsBase.this.isChangeTotal = true;
                try {
                    BillsBase.this.reloadTotal();
                } finally {
                    // Cleared in finally even when reloadTotal throws. Otherwise the flag would
                    // stay set and no later edit would recalculate.
                    BillsBase.this.isChangeTotal = false;
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Pushes the bill-wide table discount into every line through the adapter and then
     * recalculates. It does nothing unless the pattern shows the table discount.
     */
    class DiscTableChangeWatcher implements TextWatcher {
        DiscTableChangeWatcher() {
        }

        public void afterTextChanged(Editable s) {
            if (!BillsBase.this.isChangeDiscTable) {
                BillsBase.this.isChangeDiscTable = true;
                try {
                    if (BillsBase.this.billsPatterns.isShowDiscTable) {
                        if (BillsBase.this.detailsAdapter != null) {
                            // Passes the current rate mode along with the value, so the adapter
                            // knows whether the number is a percent or an amount.
                            BillsBase.this.detailsAdapter.updateDiscTable(BillsBase.this.editDiscTable.getDouble(), BillsBase.this.isRateDiscTable);
                        }
                        BillsBase.this.reloadTotal();
                    }
                } catch (Exception ex) {
                    Global.addError("Acc1017", ex);
                } finally {
                    BillsBase.this.isChangeDiscTable = false;
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Same flow as the table discount watcher, but for the bill-wide table extra. It is active
     * only when the pattern shows the table extra.
     */
    class ExtraTableChangeWatcher implements TextWatcher {
        ExtraTableChangeWatcher() {
        }

        public void afterTextChanged(Editable s) {
            if (!BillsBase.this.isChangeExtraTable) {
                BillsBase.this.isChangeExtraTable = true;
                try {
                    if (BillsBase.this.billsPatterns.isShowExtraTable) {
                        if (BillsBase.this.detailsAdapter != null) {
                            BillsBase.this.detailsAdapter.updateExtraTable(BillsBase.this.editExtraTable.getDouble(), BillsBase.this.isRateExtraTable);
                        }
                        BillsBase.this.reloadTotal();
                    }
                } catch (Exception ex) {
                    Global.addError("Acc1017", ex);
                } finally {
                    BillsBase.this.isChangeExtraTable = false;
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Any spinner selection, including one made in code through setSelection, goes to changeUnity,
     * which updates the unit position and the price.
     */
    class UnityItemSelectedListener implements AdapterView.OnItemSelectedListener {
        UnityItemSelectedListener() {
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            BillsBase.this.changeUnity(pos);
        }
    }

    /**
     * The material search field calls this with the chosen GUID and the barcode that found it.
     * changeMaterial then loads the price and any offer for that material.
     */
    class MaterialSetGuidListener implements ArbDbSearchEdit.OnSetGuid {
        MaterialSetGuidListener() {
        }

        public void onSetGuid(String guid, String barcode) {
            BillsBase.this.changeMaterial(guid, barcode);
        }
    }

    /**
     * Small listener classes that forward each button press to the matching click method on the
     * activity.
     */
    public class add_items_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickAddItems(v);
        }
    }

    public class entry_bonds_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickEntryBonds(v);
        }
    }

    public class integrate_long_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            BillsBase.this.restartIntegrate();
            return true;
        }
    }

    public class integrated_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickIntegratedBilling(v);
        }
    }

    public class print_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickPrint(v);
        }
    }

    /**
     * A long press on Print opens the AppMenuPrinterBill menu instead of printing directly.
     */
    public class print_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            new AppMenuPrinterBill().execute(BillsBase.this, v);
            return true;
        }
    }

    public class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickSave(v);
        }
    }

    public class source00_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickSource00(v);
        }
    }

    public class source01_clicker implements View.OnClickListener {
        public void onClick(View v) {
            BillsBase.this.clickSource01(v);
        }
    }

    private class barcode_click implements View.OnClickListener {
        public void onClick(View v) {
            Global.openBarcode(BillsBase.this);
        }
    }

    /**
     * Chooses which Materials price column is read. The pattern's column is used when no customer
     * column is set or the bill is an input bill; otherwise the customer's column is used.
     * Example: priceFieldCust empty gives billsPatterns.priceFieldBill.
     */
    public String priceField() {
        if (this.priceFieldCust.equals("") || this.billsPatterns.isInput) {
            return this.billsPatterns.priceFieldBill;
        }
        return this.priceFieldCust;
    }

    /**
     * The next four methods give single-currency defaults: the database default currency, rate 1,
     * and zero GUIDs for the main cost centre and store. With rate 1, the currency conversions in
     * getTotal are skipped and the divisions in changeMaterial, changeUnity and setRowTotal leave
     * values unchanged.
     */
    public String getCurrencyGUID() {
        return Global.infoDB.CurrencyDefGUID;
    }

    public double getCurrencyVal() {
        return 1.0d;
    }

    public String getCostGUIDMain() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public String getStoreGUIDMain() {
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Binds views and listeners and applies the pattern's column and total visibility. The order
     * matters: the field names and detailsRow are set before super.startSetting, and the total
     * watchers are attached only after it. Any text written during the superclass setup therefore
     * does not start recalculation. Every failure is logged under one code, and the rest of the
     * setup is then skipped.
     */
    public void startSetting() {
        try {
            this.codeField = "Number";
            this.nameField = "Date";
            this.latinNameField = "Date";
            this.isReloadBalance = true;
            if (!User.isAllowPriceChangeID()) {
                this.isChangePrice = false;
            }
            this.isBarcodeSearch = true;
            this.detailsRow = new ArbDbClass.MaterialItems[1000];
            this.editMaterialsItems = (MaterialsEdit) findViewById(R.id.editMaterialsItems);
            this.editMaterialsItems.textViewID = (TextView) findViewById(R.id.textMaterialsItems);
            // Read after billsPatterns is set, because priceField depends on the pattern's
            // priceFieldBill and isInput.
            this.editMaterialsItems.priceField = priceField();
            this.editMaterialsItems.execute(this);
            // Limits the material search to visible materials whose group is in the list built by
            // Global.getParentGroup from the pattern's default group. It applies only when that
            // default group is not the all-zero GUID.
            if (!this.billsPatterns.defGroupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                this.editMaterialsItems.whereField = "(IsView=1) and (GroupGUID in (" + Global.getParentGroup(this.billsPatterns.defGroupGUID) + "))";
            }
            this.editQtyItems = (ArbDBEditText) findViewById(R.id.editQtyItems);
            this.editPriceItems = (ArbDBEditText) findViewById(R.id.editPriceItems);
            this.editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);
            this.editCostItems = (CostEdit) findViewById(R.id.editCostItems);
            this.editStoreItems = (StoresEdit) findViewById(R.id.editStoreItems);
            this.editCostItems.execute(this);
            this.editStoreItems.execute(this);
            this.editDiscItems = (ArbDBEditText) findViewById(R.id.editDiscItems);
            this.editDiscCelsiusItems = (ArbDBEditText) findViewById(R.id.editDiscCelsiusItems);
            this.editExtraItems = (ArbDBEditText) findViewById(R.id.editExtraItems);
            this.editExtraCelsiusItems = (ArbDBEditText) findViewById(R.id.editExtraCelsiusItems);
            this.editBonusQtyItems = (ArbDBEditText) findViewById(R.id.editBonusQtyItems);
            this.editVATItems = (ArbDBEditText) findViewById(R.id.editVATItems);
            this.editVATCelsiusItems = (ArbDBEditText) findViewById(R.id.editVATCelsiusItems);
            this.textTotal = (TextView) findViewById(R.id.textTotal);
            this.editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
            this.editTotalFinal = (ArbDBEditTotal) findViewById(R.id.editTotalFinal);
            this.editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
            this.editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
            this.editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
            this.editTax = (ArbDBEditTotal) findViewById(R.id.editTax);
            this.editVAT = (ArbDBEditTotal) findViewById(R.id.editVAT);
            this.editDiscTable = (ArbDBEditTotal) findViewById(R.id.editDiscTable);
            this.editExtraTable = (ArbDBEditTotal) findViewById(R.id.editExtraTable);
            this.editFirstPaymentCash = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentCash);
            this.editFirstPaymentBank = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentBank);
            this.butTax = (Button) findViewById(R.id.butTax);
            this.butDiscount = (Button) findViewById(R.id.butDiscount);
            this.butDiscTable = (Button) findViewById(R.id.butDiscTable);
            this.butExtraTable = (Button) findViewById(R.id.butExtraTable);
            this.spinnerUnityItems = (Spinner) findViewById(R.id.spinnerUnityItems);
            this.editMaterialsItems.setOnSetGuid(new MaterialSetGuidListener());
            // Store lookups made by the material field use this screen's main store.
            this.editMaterialsItems.setOnGetStoreGUID(new MaterialsEdit.OnGetStoreGUID() {
                public String onGetStoreGUID() {
                    return BillsBase.this.getStoreGUIDMain();
                }
            });
            this.spinnerUnityItems.setOnItemSelectedListener(new UnityItemSelectedListener());
            ((ImageView) findViewById(R.id.imageBarcodeItems)).setOnClickListener(new barcode_click());
            super.startSetting();
            // Reset after the superclass setup, so the first added line goes to slot 0.
            this.indexDetails = -1;
            this.editDiscount.addTextChangedListener(this.editorChange);
            this.editExtra.addTextChangedListener(this.editorChange);
            this.editTax.addTextChangedListener(this.editorChange);
            this.editFirstPaymentCash.addTextChangedListener(this.editorChange);
            this.editFirstPaymentBank.addTextChangedListener(this.editorChange);
            this.editDiscTable.addTextChangedListener(this.editorChangeDiscTable);
            this.editExtraTable.addTextChangedListener(this.editorChangeExtraTable);
            this.editVAT.setReadOnly();
            // With fewer than two units configured, the unit column is forced off whatever the
            // pattern says.
            if (Setting.showUnityCount() < 2) {
                this.billsPatterns.isFieldUnity = false;
            }
            if (!this.billsPatterns.isFieldUnity) {
                // Hidden columns take no space.
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                findViewById(R.id.spinnerUnityItems).setVisibility(View.GONE);
                findViewById(R.id.textUnityItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldPrice) {
                findViewById(R.id.layoutPriceAdapter).setVisibility(View.GONE);
                findViewById(R.id.layoutTotalAdapter).setVisibility(View.GONE);
                findViewById(R.id.textPriceItems).setVisibility(View.GONE);
                findViewById(R.id.editPriceItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldNotes) {
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                findViewById(R.id.editNotesItems).setVisibility(View.GONE);
                findViewById(R.id.textNotesItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldVAT) {
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                findViewById(R.id.textVATItems).setVisibility(View.GONE);
                findViewById(R.id.editVATItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldVATCelsius) {
                findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
                findViewById(R.id.textVATCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editVATCelsiusItems).setVisibility(View.GONE);
            }
            // When VAT is computed from material taxes and is read-only, the per-line VAT inputs
            // are hidden. The adapter VAT columns are governed only by the two checks above.
            if (this.billsPatterns.isCalVAT && this.billsPatterns.isReadOnlyVAT) {
                findViewById(R.id.textVATItems).setVisibility(View.GONE);
                findViewById(R.id.editVATItems).setVisibility(View.GONE);
                findViewById(R.id.textVATCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editVATCelsiusItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldDisc) {
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                findViewById(R.id.textDiscItems).setVisibility(View.GONE);
                findViewById(R.id.editDiscItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldCost) {
                findViewById(R.id.layoutCostAdapter).setVisibility(View.GONE);
                findViewById(R.id.textCostItems).setVisibility(View.GONE);
                findViewById(R.id.editCostItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldStore) {
                findViewById(R.id.layoutStoreAdapter).setVisibility(View.GONE);
                findViewById(R.id.textStoreItems).setVisibility(View.GONE);
                findViewById(R.id.editStoreItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldDiscCelsius) {
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                findViewById(R.id.textDiscCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editDiscCelsiusItems).setVisibility(View.GONE);
            }
            Global.addMes("startSetting:050");
            if (!this.billsPatterns.isFieldExtra) {
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                findViewById(R.id.textExtraItems).setVisibility(View.GONE);
                findViewById(R.id.editExtraItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldExtraCelsius) {
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                findViewById(R.id.textExtraCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editExtraCelsiusItems).setVisibility(View.GONE);
            }
            if (!this.billsPatterns.isFieldBonusQty) {
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                findViewById(R.id.textBonusQtyItems).setVisibility(View.GONE);
                findViewById(R.id.editBonusQtyItems).setVisibility(View.GONE);
            }
            if (this.billsPatterns.isShowNumberRegester) {
                findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);
            }
            // Without price-change permission, the price typed or loaded for a new line cannot be
            // edited.
            if (!this.isChangePrice) {
                this.editPriceItems.setReadOnly();
            }
            // Set before startStateTotal so the editor defaults to the current user even if later
            // steps fail.
            this.editorGUID = Global.userGUID;
            startStateTotal();
            // Discount and extra entry follow the user's view permissions. A disabled field still
            // holds, and feeds into totals, any value that clearRow or setRowTotal writes to it.
            this.editDiscount.setEnabled(ArbDbUser.isView("allow_discount"));
            this.editExtra.setEnabled(ArbDbUser.isView("allow_extra"));
            this.editTotal.setReadOnly();
            this.editNet.setReadOnly();
            this.editTotalFinal.setReadOnly();
        } catch (Exception e) {
            Global.addError("Acc1025", e);
        }
    }

    /**
     * Enables the save button and the modify and delete hold flags together; false disables all
     * three.
     */
    public void setStateSave(boolean isSave) {
        if (isSave) {
            findViewById(R.id.butSave).setEnabled(true);
            this.isModifiedHold = true;
            this.isDeleteHold = true;
            return;
        }
        findViewById(R.id.butSave).setEnabled(false);
        this.isModifiedHold = false;
        this.isDeleteHold = false;
    }

    /**
     * Resets the screen to a blank new bill: header totals emptied, pattern defaults reapplied,
     * item inputs cleared and a fresh adapter built through reloadDetails(true).
     */
    public void clearRow() {
        super.clearRow();
        try {
            this.posUnity = -1;
            this.editorGUID = Global.userGUID;
            this.indexDetails = -1;
            if (this.editNotes != null) {
                this.editNotes.setText("");
            }
            this.editDiscount.setText("");
            this.editExtra.setText("");
            this.editTax.setText("");
            this.editFirstPaymentCash.setText("");
            this.editFirstPaymentBank.setText("");
            this.editDiscTable.setText("");
            this.editExtraTable.setText("");
            // Auto-warehouse patterns start new bills as posted.
            if (this.billsPatterns.isAutoWarehouses) {
                this.isPostedBill = 1;
            } else {
                this.isPostedBill = 0;
            }
            if (this.editDate != null) {
                this.editDate.dateNow();
            }
            // Rate modes return to the pattern settings. The table discount follows the same
            // setting as the bill discount.
            this.isRateTax = this.billsPatterns.isRateTaxSetting;
            this.isRateDisc = this.billsPatterns.isRateDiscSetting;
            this.isRateDiscTable = this.billsPatterns.isRateDiscSetting;
            this.isRateExtraTable = this.billsPatterns.isRateExtraSetting;
            // A default tax applies only when both a tax account and a nonzero default exist. The
            // field's key listener is then removed so the value cannot be typed over.
            if (!this.billsPatterns.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000") && this.billsPatterns.taxDefSetting != 0.0d) {
                this.editTax.setText(ArbDbFormat.price(this.billsPatterns.taxDefSetting));
                this.editTax.setKeyListener(null);
            }
            // A default discount goes to the table field when the pattern shows it, otherwise to
            // the bill discount. Its rate button is disabled as well, so the mode cannot change
            // either.
            if (!this.billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000") && this.billsPatterns.discDefSetting != 0.0d) {
                if (this.billsPatterns.isShowDiscTable) {
                    this.editDiscTable.setText(ArbDbFormat.price(this.billsPatterns.discDefSetting));
                    this.editDiscTable.setKeyListener(null);
                    this.butDiscTable.setEnabled(false);
                } else {
                    this.editDiscount.setText(ArbDbFormat.price(this.billsPatterns.discDefSetting));
                    this.editDiscount.setKeyListener(null);
                    this.butDiscount.setEnabled(false);
                }
            }
            // A default extra follows the same choice between table field and bill field. Only the
            // table path has a rate button to disable.
            if (!this.billsPatterns.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000") && this.billsPatterns.extraDefSetting != 0.0d) {
                if (this.billsPatterns.isShowExtraTable) {
                    this.editExtraTable.setText(ArbDbFormat.price(this.billsPatterns.extraDefSetting));
                    this.editExtraTable.setKeyListener(null);
                    this.butExtraTable.setEnabled(false);
                } else {
                    this.editExtra.setText(ArbDbFormat.price(this.billsPatterns.extraDefSetting));
                    this.editExtra.setKeyListener(null);
                }
            }
            this.guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
            this.editMaterialsItems.clear();
            this.editQtyItems.setText("");
            this.editPriceItems.setText("");
            this.editNotesItems.setText("");
            this.editCostItems.clear();
            this.editStoreItems.clear();
            this.editDiscItems.setText("");
            this.editDiscCelsiusItems.setText("");
            this.editExtraItems.setText("");
            this.editExtraCelsiusItems.setText("");
            this.editBonusQtyItems.setText("");
            this.editVATItems.setText("");
            this.editVATCelsiusItems.setText("");
            // Builds a new adapter over detailsRow, which also resets indexDetails to -1.
            reloadDetails(true);
        } catch (Exception e) {
            Global.addError("Acc593", e);
        }
    }

    public String getDetailsGUID() {
        return this.currentGuid;
    }

    /**
     * When isStart is true or no adapter exists, a new BillsAdapter is built from the current
     * settings. Otherwise the existing adapter re-reads detailsRow up to indexDetails + 1 rows.
     * Example: with three lines added, indexDetails is 2 and the adapter reads 3 rows.
     */
    public void reloadDetails(boolean isStart) {
        try {
            ListView listDetails = (ListView) findViewById(R.id.listDetails);
            if (isStart || this.detailsAdapter == null) {
                this.indexDetails = -1;
                this.detailsAdapter = new BillsAdapter(this, listDetails, this.detailsRow, getDetailsGUID(), priceField(), this.billsPatterns, getTableBillsAdapter(), this.lastCustGUID, getCurrencyVal(), this.isChangePrice, getCostGUIDMain(), getStoreGUIDMain(), this.isConfidentialityHigh);
            } else {
                this.detailsAdapter.isConfidentialityHigh = this.isConfidentialityHigh;
                this.detailsAdapter.excute(this.detailsRow, this.indexDetails + 1, getDetailsGUID(), false, this.lastCustGUID, getCurrencyVal(), getCostGUIDMain(), getStoreGUIDMain());
            }
            this.detailsAdapter.isAutoWarehouses = this.billsPatterns.isAutoWarehouses;
            // The line total may be edited directly for input bills or when the global setting
            // allows it.
            this.detailsAdapter.isChangePriceTotal = this.billsPatterns.isInput || Setting.isChangePriceTotalAcc;
            listDetails.setAdapter(this.detailsAdapter);
            // Copies the table discount the adapter reports into the header field, keeping its
            // rate mode. The guard flag is set during the write so the watcher does not push the
            // value straight back to every line.
            if (this.billsPatterns.isShowDiscTable) {
                ArbDbClass.TOptionTable disc = this.detailsAdapter.setDiscTable();
                if (disc.isEnable) {
                    this.isChangeDiscTable = true;
                    this.isRateDiscTable = disc.isRate;
                    this.editDiscTable.setPrice(disc.amount);
                    this.isChangeDiscTable = false;
                }
            }
            // Same copy-back for the table extra, guarded by its own flag.
            if (this.billsPatterns.isShowExtraTable) {
                ArbDbClass.TOptionTable extra = this.detailsAdapter.setExtraTable();
                if (extra.isEnable) {
                    this.isChangeExtraTable = true;
                    this.isRateExtraTable = extra.isRate;
                    this.editExtraTable.setPrice(extra.amount);
                    this.isChangeExtraTable = false;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc154", e);
        }
    }

    /**
     * Recomputes the header totals from the adapter's line totals and the header fields, updating
     * the button labels, VAT, total, final total and net. It returns the adapter's isEnable flag,
     * or false after logging an error.
     */
    public boolean reloadTotal() {
        try {
            if (this.isRateTax) {
                this.butTax.setText("%");
            } else {
                this.butTax.setText("$");
            }
            if (this.isRateDisc) {
                this.butDiscount.setText("%");
            } else {
                this.butDiscount.setText("$");
            }
            if (this.isRateDiscTable) {
                this.butDiscTable.setText("%");
            } else {
                this.butDiscTable.setText("$");
            }
            if (this.isRateExtraTable) {
                this.butExtraTable.setText("%");
            } else {
                this.butExtraTable.setText("$");
            }
            // The extra is always a fixed amount, and both first payments are summed into one
            // deduction.
            double extra = this.editExtra.getDouble();
            double ePay = this.editFirstPaymentCash.getDouble() + this.editFirstPaymentBank.getDouble();
            ArbDbClass.TTotalItems totalItems = this.detailsAdapter.getTotalItems();
            double total = totalItems.totalFinal;
            this.editVAT.setPrice(totalItems.vat);
            this.editTotal.setPrice(total);
            // The discount is either a percent of the line total or a fixed amount, and the extra
            // is added afterwards. Example: total 200 with a 10% discount gives 180; an extra of 5
            // gives 185.
            double val = total;
            if (this.isRateDisc) {
                val -= (this.editDiscount.getDouble() * total) / 100.0d;
            } else {
                val -= this.editDiscount.getDouble();
            }
            val += extra;
            double iTax = 0.0d;
            // A negative rate means the tax is already inside val, so the tax share is extracted
            // and returned as a negative number. Example: val 115 at rate -15 gives 115 - 115/1.15
            // = 15, so iTax is -15. A positive rate adds on top: val 100 at rate 15 gives iTax 15.
            if (this.isRateTax) {
                double tax = this.editTax.getDouble();
                if (tax < 0.0d) {
                    iTax = (val - (val / ((((-1.0d * tax) / 100.0d) + 1.0d) * 1.0d))) * -1.0d;
                } else {
                    iTax = (val * tax) / 100.0d;
                }
            } else {
                iTax = this.editTax.getDouble();
            }
            // Only a positive tax raises the final total. An included (negative) tax leaves it at
            // val, so 115 stays 115.
            if (iTax > 0.0d) {
                this.editTotalFinal.setPrice(val + iTax);
            } else {
                this.editTotalFinal.setPrice(val);
            }
            // Net is val minus the cash and bank first payments, plus any positive tax. Example:
            // val 100, tax 15 and payments of 20 give a net of 95.
            val -= ePay;
            if (iTax > 0.0d) {
                val += iTax;
            }
            this.editNet.setPrice(val);
            return totalItems.isEnable;
        } catch (Exception e) {
            Global.addError("Acc880", e);
            return false;
        }
    }

    /**
     * Appends one line to detailsRow after loading the material's name, type, tax data and stock
     * in the main store. If the GUID matches no material, nothing is added but totals are still
     * reloaded. It returns true in every case, including when an error is logged.
     */
    private boolean addItems(String guidMat, double qty, double price, int unityID, String unityName, double fact, double disc, double discCelsius, double extra, double extraCelsius, double vat, double vatCelsius, double bonusQty, String notes, String guidCost, String textCost, String guidStore, String textStore) {
        try {
            // Warehouse is the sum of the inventory and POS quantities for getStoreGUIDMain, each
            // counted as 0 when its row is missing.
            String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name " + " , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse " + " , Materials.Type as MatType " + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " + " , Coalesce(Taxes.Price, 0) as TaxPrice " + " , Coalesce(Taxes.Type, 0) as TaxType " + " from Materials " + " left join Taxes on Taxes.GUID = TaxGUID " + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + getStoreGUIDMain() + "') " + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + getStoreGUIDMain() + "') " + " where Materials.GUID = '" + guidMat + "'";
            ArbDbCursor materials = null;
            try {
                materials = Global.conSync().rawQuery(sql);
                materials.moveToFirst();
                if (!materials.isAfterLast()) {
                    // The index is advanced before the write, so the first line lands in slot 0
                    // with number 1.
                    this.indexDetails++;
                    this.detailsRow[this.indexDetails] = new ArbDbClass.MaterialItems();
                    this.detailsRow[this.indexDetails].number = this.indexDetails + 1;
                    // Each line gets its own new GUID, which setSelect below uses to highlight it.
                    this.detailsRow[this.indexDetails].guid = Global.newGuid();
                    this.detailsRow[this.indexDetails].matGUID = materials.getGuid("GUID");
                    this.detailsRow[this.indexDetails].matName = materials.getStr("Name");
                    this.detailsRow[this.indexDetails].price = price;
                    this.detailsRow[this.indexDetails].qty = qty;
                    this.detailsRow[this.indexDetails].fact = fact;
                    this.detailsRow[this.indexDetails].unityID = unityID;
                    this.detailsRow[this.indexDetails].unityName = unityName;
                    this.detailsRow[this.indexDetails].notes = notes;
                    this.detailsRow[this.indexDetails].discCelsius = discCelsius;
                    this.detailsRow[this.indexDetails].extraCelsius = extraCelsius;
                    this.detailsRow[this.indexDetails].disc = disc;
                    this.detailsRow[this.indexDetails].extra = extra;
                    this.detailsRow[this.indexDetails].bonusQty = bonusQty;
                    this.detailsRow[this.indexDetails].costGUID = guidCost;
                    this.detailsRow[this.indexDetails].costText = textCost;
                    this.detailsRow[this.indexDetails].storeGUID = guidStore;
                    this.detailsRow[this.indexDetails].storeText = textStore;
                    this.detailsRow[this.indexDetails].matType = materials.getInt("MatType");
                    this.detailsRow[this.indexDetails].vat = vat;
                    this.detailsRow[this.indexDetails].vatCelsius = vatCelsius;
                    // With computed VAT, the material's tax replaces the typed VAT rate. Tax type
                    // 0 is stored as a negative rate and other types as positive. Example:
                    // TaxPrice 15 with type 0 gives vatCelsius -15.
                    if (this.billsPatterns.isCalVAT) {
                        this.detailsRow[this.indexDetails].taxGUID = materials.getGuid("TaxGUID");
                        this.detailsRow[this.indexDetails].taxName = materials.getStr("TaxName");
                        this.detailsRow[this.indexDetails].taxPrice = materials.getDouble("TaxPrice");
                        this.detailsRow[this.indexDetails].taxType = materials.getInt("TaxType");
                        double taxPrice = materials.getDouble("TaxPrice");
                        if (materials.getInt("TaxType") == 0) {
                            this.detailsRow[this.indexDetails].vatCelsius = -1.0d * taxPrice;
                        } else {
                            this.detailsRow[this.indexDetails].vatCelsius = taxPrice;
                        }
                    }
                    this.detailsRow[this.indexDetails].warehouse1 = materials.getDouble("Warehouse");
                    // Runs checkBalance on the new line against the warehouse quantity just
                    // loaded, except on input bills.
                    if (!this.billsPatterns.isInput) {
                        this.detailsRow[this.indexDetails].checkBalance();
                    }
                    // Rebinds the adapter so it includes the new row, then selects that row.
                    reloadDetails(false);
                    this.detailsAdapter.setSelect(this.detailsRow[this.indexDetails].guid);
                }
            } finally {
                if (materials != null) {
                    materials.close();
                }
            }
            reloadTotal();
        } catch (Exception e) {
            Global.addError("Acc128", e);
        }
        return true;
    }

    /**
     * Reads the item inputs, checks that a material and a nonzero quantity are set, works out the
     * discount and extra amounts, appends the line and clears the inputs. isMes only controls
     * whether a missing material or zero quantity shows a message; in both cases nothing is added.
     */
    public void addItems(boolean isMes) {
        try {
            double price = this.editPriceItems.getDouble();
            double discCelsius = this.editDiscCelsiusItems.getDouble();
            double extraCelsius = this.editExtraCelsiusItems.getDouble();
            double disc = this.editDiscItems.getDouble();
            double extra = this.editExtraItems.getDouble();
            double vat = this.editVATItems.getDouble();
            double vatCelsius = this.editVATCelsiusItems.getDouble();
            double bonusQty = this.editBonusQtyItems.getDouble();
            // When the price column is hidden, lines are stored at price 0 whatever the field
            // holds.
            if (!this.billsPatterns.isFieldPrice) {
                price = 0.0d;
            }
            double qty = this.editQtyItems.getDouble();
            int unityID = 0;
            double unityFactor = 1.0d;
            String unityName = "";
            // Without a chosen unit, the line uses unit ID 0, factor 1 and an empty unit name.
            if (!(this.posUnity == -1 || this.unitsAdapter == null)) {
                unityID = this.unitsAdapter.getID(this.posUnity);
                unityFactor = this.unitsAdapter.getFact(this.posUnity);
                unityName = this.unitsAdapter.getName(this.posUnity);
            }
            String Notes = this.editNotesItems.getStr();
            String GUID = this.editMaterialsItems.getGUID();
            String costGUID = this.editCostItems.getGUID();
            String storeGUID = this.editStoreItems.getGUID();
            String costName = this.editCostItems.getStr();
            String storeName = this.editStoreItems.getStr();
            if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_material);
                }
            } else if (qty == 0.0d) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_qty);
                }
            } else {
                double DiscCelsius;
                double Disc;
                double total = price * qty;
                double ExtraCelsius;
                double Extra;
                // A nonzero table-wide rate replaces the line's own percent, but only when the
                // table discount is shown and in rate mode. In amount mode the line percent is
                // kept.
                if (!this.billsPatterns.isShowDiscTable || !this.isRateDiscTable) {
                    DiscCelsius = discCelsius;
                } else if (this.editDiscTable.getDouble() != 0.0d) {
                    DiscCelsius = this.editDiscTable.getDouble();
                } else {
                    DiscCelsius = discCelsius;
                }
                if (!this.billsPatterns.isShowExtraTable || !this.isRateExtraTable) {
                    ExtraCelsius = extraCelsius;
                } else if (this.editExtraTable.getDouble() != 0.0d) {
                    ExtraCelsius = this.editExtraTable.getDouble();
                } else {
                    ExtraCelsius = extraCelsius;
                }
                // A percent takes precedence over a typed amount. Example: price 20 and quantity 3
                // give a total of 60; at 10% the line gets Disc 6 and Disc_ 10. At 0% the typed
                // amount is used as is.
                if (DiscCelsius != 0.0d) {
                    Disc = (total * DiscCelsius) / 100.0d;
                } else {
                    Disc = disc;
                }
                if (ExtraCelsius != 0.0d) {
                    Extra = (total * ExtraCelsius) / 100.0d;
                } else {
                    Extra = extra;
                }
                double Disc_ = DiscCelsius;
                double Extra_ = ExtraCelsius;
                addItems(GUID, qty, price, unityID, unityName, unityFactor, Disc, Disc_, Extra, Extra_, vat, vatCelsius, bonusQty, Notes, costGUID, costName, storeGUID, storeName);
                // Reset so that picking the same material again reloads its price and offer.
                this.guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
                this.editMaterialsItems.clear();
                this.editPriceItems.setText("");
                this.editQtyItems.setText("");
                this.editNotesItems.setText("");
                this.editVATItems.setText("");
                this.editVATCelsiusItems.setText("");
                this.editDiscItems.setText("");
                this.editDiscCelsiusItems.setText("");
                this.editExtraCelsiusItems.setText("");
                this.editExtraItems.setText("");
                this.editBonusQtyItems.setText("");
                this.editCostItems.clear();
                this.editStoreItems.clear();
                reloadTotal();
            }
        } catch (Exception e) {
            Global.addError("Acc592", e);
        }
    }

    /**
     * Records the unit position and stores the unit factor in the quantity field's tag. The price
     * is replaced by the unit price, converted from the material currency when part-currency is on
     * and then divided by the bill rate. Example: a unit price of 12 at bill rate 4 gives 3. A
     * zero price or factor leaves the price field as it was.
     */
    private void changeUnity(int pos) {
        try {
            if (!(this.unitsAdapter == null)) {
                this.posUnity = pos;
                double price = this.unitsAdapter.getPrice(pos);
                double priceFact = this.unitsAdapter.getFact(pos);
                this.editQtyItems.setTag(Double.valueOf(priceFact));
                if (!(priceFact == 0.0d || price == 0.0d)) {
                    if (Setting.isPartCurrency()) {
                        price = ArbDbGlobal.getExchangeMaterialsPOS(price, this.unitsAdapter.currencyGUID, this.unitsAdapter.currencyVal);
                    }
                    this.editPriceItems.setText(ArbDbFormat.price(price / getCurrencyVal()));
                }
            }
        } catch (Exception e) {
            Global.addError("Acc147", e);
        }
    }

    private void changeMaterial(String GUID, String barcode) {
        try {
            // A cleared selection empties the price and quantity, tags the quantity with 0 and
            // rebuilds the unit list for no material.
            if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
                this.editPriceItems.setText("");
                this.editQtyItems.setText("");
                this.editQtyItems.setTag(Integer.valueOf(0));
                reloadUnits(GUID);
                return;
            }
            // The rest runs only for a material different from the one last loaded.
            if (!this.guidHoldMaterial.equals(GUID)) {
                this.guidHoldMaterial = GUID;
                boolean isDiscRate = false;
                ArbDbCursor materials = null;
                double Disc = 0.0d;
                double DiscCelsius = 0.0d;
                double price = 0.0d;
                try {
                    // Reads the chosen price column, any offer tied to the material or its group,
                    // and the material's currency. The join can match several offers, but only the
                    // first row is used.
                    String sql = " select " + priceField() + " as Price " + " , Coalesce(OffersForm.FromDate, '2000-01-01 00:00:00') as FromDate " + " , Coalesce(OffersForm.ToDate, '2000-01-01 00:00:00') as ToDate " + " , Coalesce(OffersForm.BillPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillPatternsGUID " + " , Coalesce(OffersForm.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as PosPatternsGUID " + " , Coalesce(OffersForm.DiscOffer, 0) as DiscOffer " + " , Coalesce(OffersForm.IsDiscRate, 1) as IsDiscRate " + " , Coalesce(OffersForm.IsFullDate, 1) as IsFullDate " + " , Materials.CurrencyGUID, Materials.CurrencyVal " + " from Materials " + " left join OffersForm on (OffersForm.Type = 1 and OffersForm.MaterialGUID = Materials.GUID or OffersForm.GroupGUID = Materials.GroupGUID) " + " where Materials.GUID = '" + GUID + "' ";
                    materials = Global.conSyncMats().rawQuery(sql);
                    materials.moveToFirst();
                    if (!materials.isAfterLast()) {
                        boolean isOffer = false;
                        price = materials.getDouble("Price");
                        if (Setting.isPartCurrency()) {
                            price = ArbDbGlobal.getExchangeMaterialsPOS(price, materials.getGuid("CurrencyGUID"), materials.getDouble("CurrencyVal"));
                        }
                        DiscCelsius = materials.getDouble("DiscOffer");
                        isDiscRate = materials.getBool("IsDiscRate");
                        boolean isEmptyBillPatterns = materials.getGuid("BillPatternsGUID").equals("00000000-0000-0000-0000-000000000000");
                        // The offer applies to every pattern or to the current one
                        if (isEmptyBillPatterns && materials.getGuid("PosPatternsGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            isOffer = true;
                        }
                        if (materials.getGuid("BillPatternsGUID").equals(this.billsPatternsGUID) || materials.getGuid("PosPatternsGUID").equals(this.billsPatternsGUID)) {
                            isOffer = true;
                        }
                        // An offer is kept only when its discount is nonzero, offers are allowed,
                        // the bill is not an input bill and the pattern matches. A date-limited
                        // offer also needs now to fall between FromDate and ToDate, compared as
                        // strings.
                        if (!(DiscCelsius == 0.0d || !this.isAllowDiscOffer || this.billsPatterns.isInput || !isOffer)) {
                            if (!materials.getBool("IsFullDate")) {
                                String fromDate = materials.getDate("FromDate");
                                String toDate = materials.getDate("ToDate");
                                String now = Global.getDateNow();
                                if (fromDate.compareTo(now) > 0 || toDate.compareTo(now) < 0) {
                                    isOffer = false;
                                } else {
                                    isOffer = true;
                                }
                            }
                        } else {
                            isOffer = false;
                        }
                        // When the offer is not a rate, the value becomes a fixed amount. Example:
                        // DiscOffer 5 with IsDiscRate false gives Disc 5 and DiscCelsius 0.
                        if (!isOffer) {
                            DiscCelsius = 0.0d;
                        } else if (!isDiscRate) {
                            Disc = DiscCelsius;
                            DiscCelsius = 0.0d;
                        }
                    }
                } finally {
                    if (materials != null) {
                        materials.close();
                    }
                }
                // The price is converted to the bill's currency after the query; with rate 1 it is
                // unchanged.
                price /= getCurrencyVal();
                double defQty = Setting.qtyDef;
                this.editDiscItems.setPrice(Disc);
                this.editDiscCelsiusItems.setPrice(DiscCelsius);
                this.editPriceItems.setPriceNone(price);
                this.editQtyItems.setQty(defQty);
                this.editQtyItems.setTag(Integer.valueOf(1));
                // The unit list is rebuilt, which may select the default unit and so call
                // changeUnity, replacing the price just set.
                reloadUnits(GUID);
                try {
                    // A barcode scan selects the unit whose own barcode matches. The spinner
                    // listener then applies that unit's price through changeUnity.
                    if (this.unitsAdapter != null && !barcode.equals("")) {
                        for (int i = 0; i < this.unitsAdapter.rowCount; i++) {
                            if (this.unitsAdapter.rows[i].barcode.equals(barcode)) {
                                this.spinnerUnityItems.setSelection(i);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Global.addError("Acc491", e);
                }
            }
        } catch (Exception e2) {
            Global.addError("Acc861", e2);
        }
    }

    /**
     * Builds a fresh UnitsAdapter for the material, customer and price column. The default row is
     * selected only when it is inside the row count and not 0, since a spinner selects position 0
     * by itself when an adapter with items is set.
     */
    public void reloadUnits(String materialsGUID) {
        try {
            this.unitsAdapter = new UnitsAdapter(this, materialsGUID, priceField(), this.lastCustGUID);
            this.spinnerUnityItems.setAdapter(this.unitsAdapter);
            if (this.unitsAdapter.rowDef != 0 && this.unitsAdapter.rowDef < this.unitsAdapter.rowCount) {
                this.spinnerUnityItems.setSelection(this.unitsAdapter.rowDef);
            }
        } catch (Exception e) {
            Global.addError("Acc350", e);
        }
    }

    /**
     * Handles the scan result. Only the request code 6 with Activity.RESULT_OK (-1) is used, and
     * the SCAN_RESULT text is trimmed before lookup.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 6 && resultCode == -1) {
            try {
                searchBarcode(intent.getStringExtra("SCAN_RESULT").trim());
            } catch (Exception e) {
                Global.addError("Acc527", e);
            }
        }
    }

    /**
     * Resolves a scanned code to a material. The code from funGetBarcodeMat is tried first,
     * falling back to the raw text. A match on any of the five barcode columns sets the material
     * and picks the unit at the same index. It returns false for an empty code or an error, true
     * once a material is set, and otherwise whatever searchCompositeBarcode returns.
     */
    public boolean searchBarcode(String BarcodeMatBox) {
        try {
            String barcodeMat = ArbDbMaterials.funGetBarcodeMat(BarcodeMatBox);
            if (!(barcodeMat.equals("") ? false : true)) {
                barcodeMat = BarcodeMatBox;
            }
            barcodeMat = barcodeMat.trim();
            if (barcodeMat.equals("")) {
                return false;
            }
            // Single quotes are doubled because the code is placed inside a quoted SQL literal.
            String barcodeSql = barcodeMat.replace("'", "''");
            String GUID = Global.conSync().getValueGuid("Materials", "GUID", " Barcode = '" + barcodeSql + "' or Barcode2 = '" + barcodeSql + "' or Barcode3 = '" + barcodeSql + "' or Barcode4 = '" + barcodeSql + "' or Barcode5 = '" + barcodeSql + "' ");
            if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
                return searchCompositeBarcode(barcodeMat);
            }
            this.editMaterialsItems.setGUID(GUID);
            // The matching column's index (0 to 4) is used as the spinner position, and only when
            // it is below the spinner's item count.
            int pos = getUnityBarcode(GUID, barcodeMat);
            if (pos != -1 && this.spinnerUnityItems.getCount() > pos) {
                this.spinnerUnityItems.setSelection(pos);
            }
            return true;
        } catch (Exception e) {
            Global.addError("Acc497", e);
            return false;
        }
    }

    /**
     * Returns the index 0 to 4 of the first barcode column equal to barcode. It returns -1 when
     * none match, the code is empty, the material is missing or the query fails.
     */
    public int getUnityBarcode(String GUID, String barcode) {
        try {
            String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials " + " where GUID = '" + GUID + "' ";
            ArbDbCursor materials = null;
            try {
                materials = Global.conSync().rawQuery(sql);
                materials.moveToFirst();
                if (!(materials.isAfterLast() || barcode.equals(""))) {
                    String barcode1 = materials.getStr("Barcode");
                    String barcode2 = materials.getStr("Barcode2");
                    String barcode3 = materials.getStr("Barcode3");
                    String barcode4 = materials.getStr("Barcode4");
                    String barcode5 = materials.getStr("Barcode5");
                    if (barcode1.equals(barcode)) {
                        return 0;
                    } else if (barcode2.equals(barcode)) {
                        return 1;
                    } else if (barcode3.equals(barcode)) {
                        return 2;
                    } else if (barcode4.equals(barcode)) {
                        return 3;
                    } else if (barcode5.equals(barcode)) {
                        return 4;
                    }
                }
            } finally {
                if (materials != null) {
                    materials.close();
                }
            }
        } catch (Exception e) {
            Global.addError("Acc353", e);
        }
        return -1;
    }

    private boolean searchCompositeBarcode(String barcodeMatBox) {
        try {
            if (ArbDbSecurity.isDemo()) {
                return false;
            }
            switch (Setting.barcodeCode) {
                default:
                    return false;
            }
        } catch (Exception e) {
            Global.addError("Acc107", e);
            return false;
        }
    }

    /**
     * Clears the material, quantity, price and notes and drops the unit list. Unlike the reset in
     * addItems, it leaves the discount, extra, VAT, bonus, cost and store inputs as they are.
     */
    public void clearItems() {
        this.editMaterialsItems.clear();
        this.editQtyItems.setText("");
        this.editPriceItems.setText("");
        this.editNotesItems.setText("");
        this.unitsAdapter = null;
        this.spinnerUnityItems.setAdapter(null);
    }

    /**
     * This and the next few methods delegate to detailsAdapter, which must already exist through
     * reloadDetails.
     */
    public void saveDetails(String GUID, boolean isNew, boolean isInput) throws Exception {
        this.detailsAdapter.saveDetails(GUID, isNew, isInput, getCurrencyVal(), getCostGUIDMain(), getStoreGUIDMain());
    }

    public int getTotalRows() {
        return this.detailsAdapter.getTotalRows();
    }

    public boolean checkNegativeQty() {
        return this.detailsAdapter.checkNegativeQty();
    }

    public boolean checkBalanceRowsMat() {
        return this.detailsAdapter.checkBalance();
    }

    /**
     * Detail table name given to BillsAdapter when reloadDetails builds it.
     */
    public String getTableBillsAdapter() {
        return "BillItems";
    }

    /**
     * totalMats and totalFinal are the two line totals the adapter reports; getTotal stores both.
     */
    public double getTotalMatsAdapter() {
        return this.detailsAdapter.getTotalItems().totalMats;
    }

    public double getTotalAdapter() {
        return this.detailsAdapter.getTotalItems().totalFinal;
    }

    public void clickAddItems(View view) {
        addItems(true);
    }

    /**
     * These click methods are empty in this class, so print, integrated billing, entry and source
     * clicks do nothing here.
     */
    public void clickPrintBill(View view, boolean isLatinName, boolean isPrintPreview) {
    }

    public void clickPrint(View view) {
    }

    public void clickIntegratedBilling(View view) {
    }

    public void clickEntryBonds(View view) {
    }

    public void clickSource00(View view) {
    }

    public void clickSource01(View view) {
    }

    /**
     * Hides the header total sections the pattern cannot post: discount and extra need their
     * default accounts, tax and VAT need theirs, and all of them need automatic entries.
     */
    private void startStateTotal() {
        boolean isDisc;
        boolean isDiscTable;
        boolean isExtraTable;
        boolean isExtra;
        boolean isTax;
        boolean isVat;
        if (this.billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            isDisc = false;
            isDiscTable = false;
        } else {
            isDisc = true;
            isDiscTable = true;
        }
        if (this.billsPatterns.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            isExtraTable = false;
            isExtra = false;
        } else {
            isExtraTable = true;
            isExtra = true;
        }
        if (this.billsPatterns.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            isTax = false;
        } else {
            isTax = true;
        }
        if (this.billsPatterns.defVatAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            isVat = false;
        } else {
            isVat = true;
        }
        // Without automatic entries every total section is hidden, whatever accounts are set.
        if (!this.billsPatterns.isAutoEntry) {
            isTax = false;
            isExtra = false;
            isExtraTable = false;
            isDiscTable = false;
            isDisc = false;
            isVat = false;
        }
        if (!isDisc) {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        if (!isDiscTable) {
            findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
        }
        if (!isExtraTable) {
            findViewById(R.id.layoutExtraTable).setVisibility(View.GONE);
        }
        if (!isExtra) {
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
        }
        if (!isTax) {
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
        }
        if (!isVat) {
            findViewById(R.id.layoutVAT).setVisibility(View.GONE);
        }
        // Net is hidden when discount, extra and tax are all off. Otherwise the isShowTotalFinal
        // setting swaps net for the final total.
        if (!isDisc && !isExtra && !isTax) {
            findViewById(R.id.layoutNet).setVisibility(View.GONE);
        } else if (Setting.isShowTotalFinal) {
            findViewById(R.id.layoutNet).setVisibility(View.GONE);
            findViewById(R.id.layoutTotalFinal).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the totals for saving. The discount and tax amounts are recomputed by the same rules
     * as reloadTotal, the final total and net are read from their fields, and amounts are then
     * converted with the bill rate. Example: total 100 with a 10% discount gives disc 10; tax at
     * 15% on 100 - 10 + 0 = 90 gives 13.5.
     */
    public ArbDbClass.BillTotal getTotal() {
        ArbDbClass.BillTotal billTotal = new ArbDbClass.BillTotal();
        billTotal.totalMats = getTotalMatsAdapter();
        billTotal.total = getTotalAdapter();
        if (this.isRateDisc) {
            billTotal.discCelsius = this.editDiscount.getDouble();
            billTotal.disc = (billTotal.total * billTotal.discCelsius) / 100.0d;
        } else {
            billTotal.disc = this.editDiscount.getDouble();
        }
        // The table discount and table extra each store either a rate or an amount, leaving the
        // other at its default.
        if (this.isRateDiscTable) {
            billTotal.discCelsiusTable = this.editDiscTable.getDouble();
        } else {
            billTotal.discTable = this.editDiscTable.getDouble();
        }
        if (this.isRateExtraTable) {
            billTotal.extraCelsiusTable = this.editExtraTable.getDouble();
        } else {
            billTotal.extraTable = this.editExtraTable.getDouble();
        }
        billTotal.extra = this.editExtra.getDouble();
        // The bill extra is always stored as an amount with a zero rate.
        billTotal.extraCelsius = 0.0d;
        if (this.isRateTax) {
            billTotal.taxCelsius = this.editTax.getDouble();
            double mValueT = (billTotal.total - billTotal.disc) + billTotal.extra;
            // A negative tax rate gives a negative tax amount, matching reloadTotal: 115 at -15
            // gives -15.
            if (billTotal.taxCelsius < 0.0d) {
                billTotal.tax = (mValueT - (mValueT / ((((-1.0d * billTotal.taxCelsius) / 100.0d) + 1.0d) * 1.0d))) * -1.0d;
            } else {
                billTotal.tax = (mValueT * billTotal.taxCelsius) / 100.0d;
            }
        } else {
            billTotal.tax = this.editTax.getDouble();
        }
        billTotal.payCash = this.editFirstPaymentCash.getDouble();
        billTotal.payBank = this.editFirstPaymentBank.getDouble();
        billTotal.totalFinal = this.editTotalFinal.getDouble();
        billTotal.totalNet = this.editNet.getDouble();
        // Amounts are multiplied by the bill rate, while rate fields are not. Example: at rate 2,
        // a total of 100 is stored as 200.
        if (getCurrencyVal() != 1.0d) {
            billTotal.disc *= getCurrencyVal();
            billTotal.extra *= getCurrencyVal();
            billTotal.tax *= getCurrencyVal();
            billTotal.total *= getCurrencyVal();
            billTotal.payCash *= getCurrencyVal();
            billTotal.payBank *= getCurrencyVal();
            billTotal.totalMats *= getCurrencyVal();
            billTotal.totalFinal *= getCurrencyVal();
            billTotal.totalNet *= getCurrencyVal();
        }
        return billTotal;
    }

    /**
     * Toggles percent and amount mode and recalculates. The field's number is reinterpreted, not
     * converted, so 10 read as $10 becomes 10%.
     */
    public void clickDiscount(View v) {
        boolean z;
        if (this.isRateDisc) {
            z = false;
        } else {
            z = true;
        }
        this.isRateDisc = z;
        reloadTotal();
    }

    /**
     * Besides toggling, pushes the table discount with its new mode to every line before
     * recalculating.
     */
    public void clickDiscTable(View v) {
        try {
            if (this.billsPatterns.isShowDiscTable) {
                boolean z;
                if (this.isRateDiscTable) {
                    z = false;
                } else {
                    z = true;
                }
                this.isRateDiscTable = z;
                if (this.detailsAdapter != null) {
                    this.detailsAdapter.updateDiscTable(this.editDiscTable.getDouble(), this.isRateDiscTable);
                }
                reloadTotal();
            }
        } catch (Exception e) {
            Global.addError("Acc1016", e);
        }
    }

    /**
     * Same toggle for the table extra, pushed to the lines with the new mode.
     */
    public void clickExtraTable(View v) {
        try {
            if (this.billsPatterns.isShowExtraTable) {
                boolean z;
                if (this.isRateExtraTable) {
                    z = false;
                } else {
                    z = true;
                }
                this.isRateExtraTable = z;
                if (this.detailsAdapter != null) {
                    this.detailsAdapter.updateExtraTable(this.editExtraTable.getDouble(), this.isRateExtraTable);
                }
                reloadTotal();
            }
        } catch (Exception e) {
            Global.addError("Acc1012", e);
        }
    }

    /**
     * Toggles the tax between percent and amount; the number in the field is kept as typed.
     */
    public void clickTax(View v) {
        boolean z;
        if (this.isRateTax) {
            z = false;
        } else {
            z = true;
        }
        this.isRateTax = z;
        reloadTotal();
    }

    /**
     * Inserts a new bill row, saves its lines through the adapter, optionally creates a linked
     * entry, and records the state row. It returns false only when the discount check refuses the
     * save; database errors are thrown to the caller.
     */
    public boolean addRowBill(boolean isClear, boolean isRefresh, String GUID, String Date, String BillsPatternsGUID, int PayType, String Notes, String CustAccGUID, String CustGUID, String StoreGUID, String CostGUID, ArbDbClass.BillTotal billTotal, String CurrencyGUID, double CurrencyVal, String NumberRegester, boolean isNew) throws Exception {
        if (!this.billsPatterns.isShowEditor) {
            this.editorGUID = Global.userGUID;
        }
        // For bills that are not input bills, checkUserDisc can refuse the discount, returning
        // false before anything is written.
        if (!this.billsPatterns.isInput && !checkUserDisc(billTotal.total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
            return false;
        }
        double dPayment = billTotal.payCash + billTotal.payBank;
        int nPaymentID = 0;
        // PaymentID is 0 for cash only or no payment, 1 for bank only and -1 for both. Example:
        // cash 50 and bank 0 give 0; cash 0 and bank 30 give 1; both nonzero give -1.
        if (billTotal.payCash == 0.0d || billTotal.payBank == 0.0d) {
            if (billTotal.payBank != 0.0d) {
                nPaymentID = 1;
            }
        } else {
            nPaymentID = -1;
        }
        // The new number is the highest existing number under whereNumberField plus 1.
        int nNumber = Global.getMaxNumber("Bills", this.whereNumberField) + 1;
        // The column list and the 37 bound values must stay in the same order.
        String sql = new StringBuilder(" insert into Bills ").append(" (Number, GUID, Date, BillsPatternsGUID, PayType, Notes, CustAccGUID, CustGUID, NumberRegester, StoreGUID, CostGUID, TotalMats, Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, PaymentID, PayCash, PayBank, IsPrinted, IsImport, Color, EntryGUID, CurrencyGUID, CurrencyVal, DeviceSave, IsPosted, EditorGUID, SecurityID, ModifiedDate, UserGUID) ").append(" values ").toString();
        sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement Statement = Global.con().compileStatement(sql);
        Statement.bindInt(1, nNumber);
        Statement.bindGuid(2, GUID);
        Statement.bindDate(3, Date);
        Statement.bindGuid(4, BillsPatternsGUID);
        Statement.bindInt(5, PayType);
        Statement.bindStr(6, Notes);
        Statement.bindGuid(7, CustAccGUID);
        Statement.bindGuid(8, CustGUID);
        Statement.bindStr(9, NumberRegester);
        Statement.bindGuid(10, StoreGUID);
        Statement.bindGuid(11, CostGUID);
        Statement.bindDouble(12, billTotal.totalMats);
        Statement.bindDouble(13, billTotal.total);
        Statement.bindDouble(14, billTotal.totalFinal);
        Statement.bindDouble(15, billTotal.totalNet);
        Statement.bindDouble(16, billTotal.disc);
        Statement.bindDouble(17, billTotal.discCelsius);
        Statement.bindDouble(18, billTotal.extra);
        Statement.bindDouble(19, billTotal.extraCelsius);
        Statement.bindDouble(20, billTotal.tax);
        Statement.bindDouble(21, billTotal.taxCelsius);
        Statement.bindDouble(22, dPayment);
        Statement.bindInt(23, nPaymentID);
        Statement.bindDouble(24, billTotal.payCash);
        Statement.bindDouble(25, billTotal.payBank);
        Statement.bindInt(26, 0);
        Statement.bindInt(27, 0);
        Statement.bindInt(28, this.colorCard);
        // The bill is inserted without an entry; the link is set below if one is created.
        Statement.bindGuid(29, "00000000-0000-0000-0000-000000000000");
        Statement.bindGuid(30, CurrencyGUID);
        Statement.bindDouble(31, CurrencyVal);
        Statement.bindInt(32, Global.getDeviceSave());
        Statement.bindInt(33, this.isPostedBill);
        Statement.bindGuid(34, this.editorGUID);
        Statement.bindInt(35, this.f_SecurityID);
        Statement.bindDateTime(36, Global.getDateTimeNow());
        Statement.bindGuid(37, Global.userGUID);
        Statement.executeInsert();
        saveDetails(GUID, isNew, this.billsPatterns.isInput);
        // An entry is made only with automatic entries and a nonzero total or net. It is created,
        // linked to the bill, and then filled with items.
        if (this.billsPatterns.isAutoEntry && (billTotal.total != 0.0d || billTotal.totalNet != 0.0d)) {
            String EntryGUID = addEntryBonds();
            Statement = Global.con().compileStatement(" update Bills set " + " EntryGUID = ? " + " where GUID = ? ");
            Statement.bindGuid(1, EntryGUID);
            Statement.bindGuid(2, GUID);
            Statement.executeInsert();
            setEntryBondItems(GUID);
        }
        // The current record moves to the new bill unless the screen is about to be cleared
        // without a refresh.
        if (!isClear || isRefresh) {
            this.currentGuid = GUID;
            this.currentNumber = nNumber;
        }
        int totalRows = this.detailsAdapter.getTotalRows();
        // State code 0 records an add; modifiedRowBill records 1.
        addStateRow(nNumber, GUID, 0, billTotal.totalNet, totalRows);
        Global.showMes(R.string.meg_added_successfully);
        return true;
    }

    /**
     * Posts the screen follow-up to the UI thread, since it touches views. With isNewAfterAdd set
     * and isClear, the screen is cleared for a new bill; without it and with isRefresh, the saved
     * bill is reloaded.
     */
    public void afterAdd(final boolean isClear, final boolean isRefresh) {
        super.afterAdd(isClear, isRefresh);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (isClear && ArbDbSetting.isNewAfterAdd) {
                        BillsBase.this.clearRow();
                    } else if (isRefresh && !ArbDbSetting.isNewAfterAdd) {
                        BillsBase.this.getRecord(BillsBase.this.currentGuid);
                        BillsBase.this.stateButton();
                    }
                    BillsBase.this.startChangeCard();
                } catch (Exception e) {
                    Global.addError("Acc944", e, "currentGuid: " + BillsBase.this.currentGuid);
                }
            }
        });
    }

    /**
     * Builds an item writer on the main connection, lets the overridable setEntryBondItems fill
     * it, then executes it for the bill. Errors are logged, not thrown, so the bill save still
     * completes.
     */
    private void setEntryBondItems(String BillGUID) {
        try {
            ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(Global.con());
            setEntryBondItems(BillGUID, entryBondItems);
            entryBondItems.execute(BillGUID);
        } catch (Exception e) {
            Global.addError("Acc841", e);
        }
    }

    /**
     * Empty in this class, so the writer is executed with nothing added here.
     */
    public void setEntryBondItems(String BillGUID, ArbDbEntryBondItems entryBondItems) {
    }

    /**
     * Creates the entry header from the bill date, notes, currency and security level and returns
     * its GUID; it needs editDate and editNotes to be bound.
     */
    private String addEntryBonds() throws Exception {
        return ArbDbEntryBonds.addEntryBonds(this.editDate.getDate(), this.editNotes.getStr(), getCurrencyGUID(), getCurrencyVal(), this.f_SecurityID);
    }

    /**
     * Rewrites the header of an existing entry with the current date, notes, currency and user. It
     * returns false and logs on failure, and the caller carries on either way.
     */
    private boolean modifiedEntryBonds(String EntryGUID) {
        try {
            String Date = this.editDate.getDate();
            String Notes = this.editNotes.getStr();
            ArbDbStatement Statement = Global.con().compileStatement(" update EntryBonds set " + " Date = ?, " + " Notes = ?, " + " CurrencyGUID = ?, " + " CurrencyVal = ?, " + " SecurityID = ?, " + " ModifiedDate = ?, " + " UserGUID = ? " + " where GUID = ? ");
            Statement.bindDate(1, Date);
            Statement.bindStr(2, Notes);
            Statement.bindGuid(3, getCurrencyGUID());
            Statement.bindDouble(4, getCurrencyVal());
            Statement.bindInt(5, this.f_SecurityID);
            Statement.bindDateTime(6, Global.getDateTimeNow());
            Statement.bindGuid(7, Global.userGUID);
            Statement.bindGuid(8, EntryGUID);
            Statement.executeUpdate();
            return true;
        } catch (Exception e) {
            Global.addError("Acc636", e);
            return false;
        }
    }

    /**
     * Loads a saved bill's totals into the header fields, dividing amounts by the bill rate. A
     * nonzero stored percent selects percent mode. Example: Disc 20 with DiscCelsius 0 gives $
     * mode showing 20.
     */
    public void setRowTotal(ArbDbCursor ds) {
        try {
            boolean z;
            double Disc = ds.getDouble("Disc") / getCurrencyVal();
            double DiscCelsius = ds.getDouble("DiscCelsius");
            if (DiscCelsius != 0.0d) {
                z = true;
            } else {
                z = false;
            }
            this.isRateDisc = z;
            if (this.isRateDisc) {
                this.editDiscount.setText(ArbDbFormat.price(DiscCelsius));
            } else {
                this.editDiscount.setText(ArbDbFormat.price(Disc));
            }
            this.editExtra.setText(ArbDbFormat.price(ds.getDouble("Extra") / getCurrencyVal()));
            double Tax = ds.getDouble("Tax") / getCurrencyVal();
            double TaxCelsius = ds.getDouble("TaxCelsius");
            if (TaxCelsius != 0.0d) {
                z = true;
            } else {
                z = false;
            }
            this.isRateTax = z;
            // With no stored tax at all, the pattern's default tax mode is used.
            if (Tax == 0.0d && TaxCelsius == 0.0d) {
                this.isRateTax = this.billsPatterns.isRateTaxSetting;
            }
            if (this.isRateTax) {
                this.editTax.setText(ArbDbFormat.price(TaxCelsius));
            } else {
                this.editTax.setText(ArbDbFormat.price(Tax));
            }
            this.editFirstPaymentCash.setPrice(ds.getDouble("PayCash") / getCurrencyVal());
            this.editFirstPaymentBank.setPrice(ds.getDouble("PayBank") / getCurrencyVal());
        } catch (Exception e) {
            Global.addError("Acc498", e);
        }
    }

    /**
     * Uses the same discount check and payment rules as addRowBill, then updates the row by GUID,
     * saves its lines and keeps the linked entry in step. It returns false when the discount check
     * refuses the save.
     */
    public boolean modifiedRowBill(boolean isClear, boolean isRefresh, String GUID, String Date, String BillsPatternsGUID, int PayType, String Notes, String CustAccGUID, String CustGUID, String StoreGUID, String CostGUID, ArbDbClass.BillTotal billTotal, String CurrencyGUID, double CurrencyVal, String NumberRegester, boolean isNew) throws Exception {
        if (!this.billsPatterns.isShowEditor) {
            this.editorGUID = Global.userGUID;
        }
        if (this.billsPatterns.isInput || checkUserDisc(billTotal.total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
            double dPayment = billTotal.payCash + billTotal.payBank;
            int nPaymentID = 0;
            if (billTotal.payCash == 0.0d || billTotal.payBank == 0.0d) {
                if (!(billTotal.payBank == 0.0d)) {
                    nPaymentID = 1;
                }
            } else {
                nPaymentID = -1;
            }
            ArbDbStatement Statement = Global.con().compileStatement(" update Bills set " + " Date = ?, " + " billsPatternsGUID = ?, " + " PayType = ?, " + " Notes = ?, " + " CustAccGUID = ?, " + " CustGUID = ?, " + " NumberRegester = ?, " + " StoreGUID = ?, " + " CostGUID = ?, " + " TotalMats = ?, " + " Total = ?, " + " TotalFinal = ?, " + " TotalNet = ?, " + " Disc = ?, " + " DiscCelsius = ?, " + " Extra = ?, " + " ExtraCelsius = ?, " + " Tax = ?, " + " TaxCelsius = ?, " + " Payment = ?, " + " PaymentID = ?, " + " PayCash = ?, " + " PayBank = ?, " + " Color = ?, " + " CurrencyGUID = ?, " + " CurrencyVal = ?, " + " DeviceSave = ?, " + " IsPosted = ?, " + " EditorGUID = ?, " + " SecurityID = ?, " + " ModifiedDate = ?, " + " UserGUID = ? " + " where GUID = ? ");
            Statement.bindDate(1, Date);
            Statement.bindGuid(2, BillsPatternsGUID);
            Statement.bindInt(3, PayType);
            Statement.bindStr(4, Notes);
            Statement.bindGuid(5, CustAccGUID);
            Statement.bindGuid(6, CustGUID);
            Statement.bindStr(7, NumberRegester);
            Statement.bindGuid(8, StoreGUID);
            Statement.bindGuid(9, CostGUID);
            Statement.bindDouble(10, billTotal.totalMats);
            Statement.bindDouble(11, billTotal.total);
            Statement.bindDouble(12, billTotal.totalFinal);
            Statement.bindDouble(13, billTotal.totalNet);
            Statement.bindDouble(14, billTotal.disc);
            Statement.bindDouble(15, billTotal.discCelsius);
            Statement.bindDouble(16, billTotal.extra);
            Statement.bindDouble(17, billTotal.extraCelsius);
            Statement.bindDouble(18, billTotal.tax);
            Statement.bindDouble(19, billTotal.taxCelsius);
            Statement.bindDouble(20, dPayment);
            Statement.bindInt(21, nPaymentID);
            Statement.bindDouble(22, billTotal.payCash);
            Statement.bindDouble(23, billTotal.payBank);
            Statement.bindInt(24, this.colorCard);
            Statement.bindGuid(25, CurrencyGUID);
            Statement.bindDouble(26, CurrencyVal);
            Statement.bindInt(27, Global.getDeviceSave());
            Statement.bindInt(28, this.isPostedBill);
            Statement.bindGuid(29, this.editorGUID);
            Statement.bindInt(30, this.f_SecurityID);
            Statement.bindDateTime(31, Global.getDateTimeNow());
            Statement.bindGuid(32, Global.userGUID);
            Statement.bindGuid(33, GUID);
            Statement.executeUpdate();
            saveDetails(GUID, isNew, this.billsPatterns.isInput);
            if (this.billsPatterns.isAutoEntry) {
                // The entry link is read back from the saved row.
                String EntryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + GUID + "'");
                double Total = billTotal.total;
                double Balance = billTotal.totalNet;
                // With a zero total and net, the existing entry's items are removed, but its
                // header and the bill's link are kept.
                if (Total == 0.0d && Balance == 0.0d) {
                    if (!EntryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        Global.con().execute("delete from EntryBondsItems where ParentGUID = '" + EntryGUID + "'");
                    }
                } else {
                    // Otherwise an entry is created and linked if none exists, or the existing
                    // header is refreshed, and then its items are rebuilt.
                    if (EntryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        String NewEntryGUID = addEntryBonds();
                        Statement = Global.con().compileStatement(" update Bills set " + " EntryGUID = ? " + " where GUID = ? ");
                        Statement.bindGuid(1, NewEntryGUID);
                        Statement.bindGuid(2, GUID);
                        Statement.executeInsert();
                    } else {
                        modifiedEntryBonds(EntryGUID);
                    }
                    setEntryBondItems(GUID);
                }
            }
            int totalRows = this.detailsAdapter.getTotalRows();
            // The state row uses currentNumber and currentGuid rather than the GUID argument.
            addStateRow(this.currentNumber, this.currentGuid, 1, billTotal.totalNet, totalRows);
            Global.showMes(R.string.meg_update_successfully);
            return true;
        }
        return false;
    }

    /**
     * After a modify, the screen is cleared only when both isClear and isNewAfterModified hold; it
     * is never reloaded here.
     */
    public void afterModified(final boolean isClear, final boolean isRefresh) {
        super.afterModified(isClear, isRefresh);
        runOnUiThread(new Runnable() {
            public void run() {
                if (isClear && ArbDbSetting.isNewAfterModified) {
                    BillsBase.this.clearRow();
                }
            }
        });
    }

    /**
     * Deletes the entry's items first, then its header.
     */
    public void deleteEntryBond(String EntryGUID) throws Exception {
        Global.con().execSQL("delete from EntryBondsItems where ParentGUID = '" + EntryGUID + "'");
        Global.con().execSQL("delete from EntryBonds where GUID = '" + EntryGUID + "'");
    }

    /**
     * Wires the toolbar buttons. The integration and entry buttons are wired only when
     * isIntegratedAcc is true; any failure is logged and the remaining buttons stay unwired.
     */
    public void startButton(boolean isIntegratedAcc) {
        try {
            ((ArbDbButton) findViewById(R.id.butPrint)).setOnClickListener(new print_clicker());
            ((ArbDbButton) findViewById(R.id.butPrint)).setOnLongClickListener(new print_latin_clicker());
            ((ArbDbButton) findViewById(R.id.butPrint)).setImage(this, R.drawable.but_print);
            ((ArbDbButton) findViewById(R.id.butSave)).setOnClickListener(new save_clicker());
            ((ArbDbButton) findViewById(R.id.butSave)).setImage(this, R.drawable.but_save);
            ((ArbDbButton) findViewById(R.id.butSource00)).setOnClickListener(new source00_clicker());
            ((ArbDbButton) findViewById(R.id.butSource01)).setOnClickListener(new source01_clicker());
            ((ArbDbButton) findViewById(R.id.buttonAddItems)).setOnClickListener(new add_items_clicker());
            ((ArbDbButton) findViewById(R.id.buttonAddItems)).setImage(this, R.drawable.but_add);
            if (isIntegratedAcc) {
                ((ArbDbButton) findViewById(R.id.butIntegratedBilling)).setOnClickListener(new integrated_clicker());
                ((ArbDbButton) findViewById(R.id.butIntegratedBilling)).setOnLongClickListener(new integrate_long_clicker());
                ((ArbDbButton) findViewById(R.id.butIntegratedBilling)).setImage(this, R.drawable.but_merger);
                ((ArbDbButton) findViewById(R.id.butEntryBonds)).setOnClickListener(new entry_bonds_clicker());
                ((ArbDbButton) findViewById(R.id.butEntryBonds)).setImage(this, R.drawable.but_bond);
            }
        } catch (Exception e) {
            Global.addError("Acc266", e);
        }
    }

    public void restartIntegrate() {
    }

    /**
     * Latin printing inverts the isPrintLatinDefault setting. The two preview variants force
     * preview on, one with the default language and one with the other.
     */
    public void printingLatin(View v) {
        clickPrintBill(v, !Setting.isPrintLatinDefault, Setting.isPrintPreview);
    }

    public void previewBill(View v) {
        clickPrintBill(v, Setting.isPrintLatinDefault, true);
    }

    public void previewLatin(View v) {
        clickPrintBill(v, !Setting.isPrintLatinDefault, true);
    }

    /**
     * Calls the superclass first, which can set whereField before it is returned.
     */
    public String getwhereAdapter() {
        super.getwhereAdapter();
        return this.whereField;
    }

    /**
     * Resets the index after loading a record, so the next added line starts at slot 0 of
     * detailsRow.
     */
    public void getRecord(String GUID) {
        super.getRecord(GUID);
        this.indexDetails = -1;
    }

    /**
     * Builds the bill search query: customer name by LIKE, the register number, and the bill
     * number as text, combined with the adapter filter. Results are newest first and capped at
     * showMaxSearch.
     */
    public String getSqlAdapter(String Find) {
        String sql = "";
        super.getSqlAdapter(Find);
        try {
            String wherestat = getwhereAdapter();
            String whereFind = "";
            if (!Find.equals("")) {
                // Quotes are doubled before the search text is placed in SQL literals.
                String findSql = Find.replace("'", "''");
                whereFind = " (" + (" (Customers." + Global.getFieldName() + " LIKE '%" + findSql + "%') ") + " or (Bills.NumberRegester = '" + findSql + "') ";
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    whereFind = whereFind + " or (CONVERT(varchar, Bills.Number) = '" + findSql + "') ";
                } else {
                    whereFind = whereFind + " or (Bills.Number = '" + findSql + "') ";
                }
                if (ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice) {
                    int NumFind;
                    // With QR or barcode invoices on, a 9-character search is read as a number, so
                    // padded text like 000001234 also matches bill 1234. A 36-character search is
                    // matched as a GUID.
                    if (Find.length() == 9) {
                        NumFind = ArbConvert.StrToInt(Find);
                        if (NumFind != 0) {
                            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                                whereFind = whereFind + " or (CONVERT(varchar, Bills.Number) = '" + Integer.toString(NumFind) + "') ";
                            } else {
                                whereFind = whereFind + " or (Bills.Number = '" + Integer.toString(NumFind) + "') ";
                            }
                        }
                    }
                    if (Find.length() == 36) {
                        whereFind = whereFind + " or (Bills.GUID = '" + findSql + "') ";
                    }
                }
                whereFind = whereFind + " ) ";
            }
            sql = " select ";
            // MSSQL caps the rows with TOP and compares Number through CONVERT; other engines add
            // LIMIT at the end.
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);
            }
            sql = sql + " Bills.Number as Number, Bills.GUID as GUID, '' as Code, ";
            sql = sql + " Bills.Number as Name, ";
            sql = sql + " Bills.Date as Date, ";
            sql = sql + " Bills.Color as Color, ";
            sql = sql + " coalesce(Customers." + Global.getFieldName() + ", '') as Notes, ";
            sql = sql + " Bills.Notes as Notes2 ";
            sql = sql + " from Bills ";
            sql = sql + " left join Customers on Customers.GUID = Bills.CustGUID ";
            // The search clause and the adapter filter are joined with and when both exist;
            // otherwise whichever one exists is used alone.
            if (!whereFind.equals("")) {
                sql = sql + " where " + whereFind;
                if (!wherestat.equals("")) {
                    sql = sql + " and " + wherestat;
                }
            } else if (!wherestat.equals("")) {
                sql = sql + " where " + wherestat;
            }
            sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";
            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                return sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
            return sql;
        } catch (Exception e) {
            Global.addError("Acc259", e);
            Global.addMes(sql);
            return sql;
        }
    }

    /**
     * A final delete removes the lines through the adapter before the superclass deletes the bill.
     * Otherwise the bill is moved to the recycle bin and deleteRow("") follows.
     */
    public void deleteRow() throws Exception {
        if (this.billsPatterns.isDeleteFinal) {
            this.detailsAdapter.deleteDetails(this.currentGuid, this.billsPatterns.isInput);
            super.deleteRow();
        } else if (deleteNotFinal(this.currentGuid)) {
            deleteRow("");
        }
    }

    /**
     * Marks the bill, and its linked entry if any, as recycled, recording device, time and user.
     * It then calls Global.deleteMaterialQty for the bill's items in the main store. It returns
     * true whenever no exception is thrown.
     */
    private boolean deleteNotFinal(String GUID) throws Exception {
        String EntryGUID = Global.con().getValueGuid(this.tableName, "EntryGUID", "GUID = '" + GUID + "'");
        ArbDbStatement Statement = ArbDbGlobal.con().compileStatement(" update Bills set " + " IsRecycleBin = ?, " + " DeviceSave = ?, " + " ModifiedDate = ?, " + " UserGUID = ? " + " where GUID = ? ");
        Statement.bindBool(1, true);
        Statement.bindInt(2, Global.getDeviceSave());
        Statement.bindDateTime(3, Global.getDateTimeNow());
        Statement.bindGuid(4, Global.userGUID);
        Statement.bindGuid(5, GUID);
        Statement.executeUpdate();
        // The entry is updated only when the bill has a link, that is, when EntryGUID is not the
        // all-zero GUID.
        if (!EntryGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Statement = ArbDbGlobal.con().compileStatement(" update EntryBonds set " + " IsRecycleBin = ?, " + " ModifiedDate = ?, " + " UserGUID = ? " + " where GUID = ? ");
            Statement.bindBool(1, true);
            Statement.bindDateTime(2, Global.getDateTimeNow());
            Statement.bindGuid(3, Global.userGUID);
            Statement.bindGuid(4, EntryGUID);
            Statement.executeUpdate();
        }
        Global.deleteMaterialQty("BillItems", this.currentGuid, getStoreGUIDMain(), this.billsPatterns.isInput, false);
        return true;
    }
}
