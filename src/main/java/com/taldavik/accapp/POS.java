/*
 * Runs the point-of-sale screen for one POS pattern. reloadSettingPos reads that pattern's row
 * into posPatterns, then narrows it by app mode, settings and user permissions, and the views,
 * adapters and save SQL all follow those flags. Materials reach the bill from the barcode field, a
 * code or name match, the unit dialog, the touch grid or an offer, and every path ends in the
 * eleven-argument addMaterial. That method appends to the shared detailsRow array and refreshes
 * the PosAdapter list on the UI thread. reloadTotal turns the lines and the discount, extra, tax
 * and payment editors into the total, final and net fields, and getTotal packs those values for
 * addRowBill or modifiedRowBill, which write the Pos row while the adapter writes its lines.
 * Printing saves inside one transaction on a worker thread and prints only when that save
 * succeeded.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosMaterialsAdapter;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.PosPricesAdapter;
import com.taldavik.acclib.PosSearchAdapter;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter.OnSetRow;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass.ArRow;
import com.dalvevex.arbdatabase.ArbDbClass.BarcodeBalance;
import com.dalvevex.arbdatabase.ArbDbClass.BillTotal;
import com.dalvevex.arbdatabase.ArbDbClass.InfoBillPos;
import com.dalvevex.arbdatabase.ArbDbClass.MaterialItems;
import com.dalvevex.arbdatabase.ArbDbClass.PosPatterns;
import com.dalvevex.arbdatabase.ArbDbClass.TOptionTable;
import com.dalvevex.arbdatabase.ArbDbClass.TTotalItems;
import com.dalvevex.arbdatabase.ArbDbClass.TypeSize;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbEditText;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * PosBase supplies the record navigation, printing and search used here; this class adds the
 * pattern settings, the line array, the totals and the SQL that writes a bill to the Pos table.
 */
public class POS extends PosBase {
    /**
     * Layout
     */
    public TextView textTitle;
    private TextView textTotal;
    /**
     * Found by reloadStartInputTotal. reloadTotal reads the discount, extra, tax and first-payment
     * editors and writes VAT, total, total final and net; getTotal reads all of them back when
     * saving.
     */
    public ArbDBEditTotal editTax;
    public ArbDBEditTotal editDiscount;
    public ArbDBEditTotal editDiscTable;
    public ArbDBEditTotal editExtraTable;
    public ArbDBEditTotal editExtra;
    public ArbDBEditTotal editNet;
    public ArbDBEditTotal editTotal;
    public ArbDBEditTotal editTotalFinal;
    public ArbDBEditTotal editFirstPaymentCash;
    public ArbDBEditTotal editFirstPaymentBank;
    public ArbDBEditTotal editVAT;
    /**
     * Enter in this field runs searchBarcode through barcode_enter, and a camera scan fills it
     * through onActivityResult.
     */
    public ArbDBEditText editBarcode;
    public ListView listDetails;
    public Button butTax;
    public Button butDiscount;
    public Button butDiscTable;
    public Button butExtraTable;
    /**
     * The user picked as editor; addRowBill and modifiedRowBill save it as EditorGUID only when
     * the pattern shows the editor, otherwise the logged-in user.
     */
    public UsersEdit editEditor;
    public CustomersEdit editCustomers;
    /**
     * Adapter
     */
    public PosAdapter detailsAdapter;
    /**
     * Value
     */
    public double amountPaid = 0.0;
    /**
     * Filled by reloadSettingPos from the PosPatterns row, then overwritten by the Waiter1,
     * Distribution, Delivery, Catalogue and SmartPos rules, by settings and by permissions. Most
     * later code reads only these flags, so a change to a flag must be made before the views are
     * laid out.
     */
    public PosPatterns posPatterns = new PosPatterns();
    /**
     * Row layout id handed to the adapter in reloadDetails; onCreate sets it before the first
     * reloadDetails call.
     */
    public int detailsBoxID = 0;
    public boolean isEditRow = true;
    /**
     * The four isRate flags mark whether the matching editor holds a percentage rather than an
     * amount; the click handlers toggle them and reloadTotal shows them on the buttons as "%" or
     * "$".
     */
    public boolean isRateDisc = false;
    public boolean isRateDiscTable = false;
    public boolean isRateExtraTable = false;
    public boolean isRateTax = false;
    /**
     * When true, every added quantity is stored negated, the line gets the cancelling-order note
     * if it has none, and showNotesCancel offers cancel reasons.
     */
    public boolean isDeleteOrder = false;
    /**
     * While true, reloadTotal still updates the total editors but leaves the title text as it is.
     */
    public boolean isHoldTotal = false;
    /**
     * Replaced by the "PatternsGUID" intent extra when reloadSettingPos runs with isLoad true; it
     * filters numbering, searches and offers and is saved on each bill.
     */
    public String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
    public boolean isMenuPos = false;
    /**
     * A non-empty value overrides the pattern's first price column in getPriceField, so every
     * price query then reads this column.
     */
    public String priceFieldCust = "";
    public int priceFieldCustIndex = -1;
    /**
     * Saved as AddressID on add and modify; clearRow sets it back to 0.
     */
    public int addressID = 0;
    public boolean isBacodeGrid = false;// barcode working in grid
    // the bill's table, type, payment and state as saved
    public String tableGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * typeBill, payType and stateBill are saved with the bill; getRecord loads them from the row,
     * clearRow resets them to the pattern's defaults, setTypeBillRow and setPaymentRow change
     * them, and clickPrintPos2 sets stateBill to 2 when the bill is closed.
     */
    public int typeBill = 0;
    public int payType = 0;
    public int stateBill = 0;
    /**
     * Only one units dialog exists at a time; showOptionUnity returns at once while it is showing,
     * and the unit clickers dismiss it after acting.
     */
    private Dialog dialogUnity;
    /**
     * Listener
     */
    public final TextWatcher editorChangeDiscTable = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Pushes the typed table discount into every line through the adapter and reloads the
        // totals, only when the pattern shows the table discount.
        @Override
        public void afterTextChanged(Editable s) {
            // reloadDetails raises the same flag around its own setPrice, so loading a bill's
            // table discount into the editor does not push it back onto the lines; it also stops a
            // nested call while this one runs.
            if (isChangeDiscTable) return;
            isChangeDiscTable = true;
            try {
                if (posPatterns.isShowDiscTable) {
                    if (detailsAdapter != null) {
                        detailsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
                    }
                    reloadTotal();
                }
            } catch (Exception ex) {
                Global.addError("Acc1011", ex);
            } finally {
                // Cleared in finally so a failed update does not leave the watcher permanently
                // silent.
                isChangeDiscTable = false;
            }
        }
    };
    private boolean isChangeDiscTable = false;
    /**
     * Same scheme as the table-discount watcher, for the table extra: the value is applied to
     * every line, guarded by isChangeExtraTable against re-entry and against reloadDetails loading
     * it.
     */
    public final TextWatcher editorChangeExtraTable = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChangeExtraTable) return;
            isChangeExtraTable = true;
            try {
                if (posPatterns.isShowExtraTable) {
                    if (detailsAdapter != null) {
                        detailsAdapter.updateExtraTable(editExtraTable.getDouble(), isRateExtraTable);
                    }
                    reloadTotal();
                }
            } catch (Exception ex) {
                Global.addError("Acc1011", ex);
            } finally {
                isChangeExtraTable = false;
            }
        }
    };
    private boolean isChangeExtraTable = false;
    /**
     * Slot of the last used line in detailsRow; -1 means no line. addMaterial raises it before
     * writing, so the next line goes to indexDetails + 1.
     */
    public int indexDetails = -1;
    /**
     * Fixed 1000 slots; a 1001st line throws inside addMaterial, whose outer catch logs it as
     * Acc718 and adds nothing.
     */
    public MaterialItems detailsRow[] = new MaterialItems[1000];
    /**
     * When true, a new bill is dated with getInfoBill's date and time instead of the passed ones,
     * and a modified bill dated other than today is moved to now.
     */
    public boolean isSaveDatePrinting = false;
    /**
     * One-shot flag: showCutomerScreen clears it on the first call, and closeCutomerScreen acts
     * only after it was cleared, so a screen is never dismissed before one was started.
     */
    private boolean isStartCutomerScreen = true;

    /**
     * Order matters here: the total editors are bound first because reloadSettingPos colours and
     * disables them for returns, and reloadDetails needs listDetails, which reloadSettingPos
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The catalogue lays out its own screen.
        if (this instanceof PosMenu) return;
        try {
            tableName = "Pos";
            // tableName "Pos" is the table getRecord reads and both save methods write.
            setContentView(R.layout.pos);
            editEditor = (UsersEdit) findViewById(R.id.editEditor);
            editEditor.execute(this);
            // the bill's customer, looked up as on the bills; another than the cash customer may buy on credit
            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            // The customer field is set up for POS use and then limited to POS customers by
            // addWherePos.
            editCustomers.isPOS = true;
            editCustomers.execute(this);
            editCustomers.addWherePos();
            editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                public void onSetGuid(String guid, String find) {
                    // Picking a customer resets the payment: the pattern's default customer gets
                    // defPayType and any other gets defPayCust. setChangeCard(true) then marks the
                    // bill as changed.
                    payType = guid.equals(posPatterns.defCustGUID) ? posPatterns.defPayType : posPatterns.defPayCust;
                    setChangeCard(true);
                }
            });
            // Must run before reloadSettingPos, which colours these editors for returned sales,
            // and before any reloadTotal.
            reloadStartInputTotal();
            reloadSettingPos();
            // The editor picker stays hidden unless the pattern asks for it; both save methods
            // then fall back to the current user.
            if (posPatterns.isShowEditor) findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);
            // Runs after reloadSettingPos has decided isTouchPos, showing and loading the
            // materials grid only in the touch style.
            showStylePos();
            // One row layout; PosAdapter uses its + and - buttons on the touch POS only.
            detailsBoxID = R.layout.box_details_menu;
            reloadSettingInputTotal();
            // Creates editBarcode; setFocusBarcodeStart below needs it.
            startSettingBarcode();
            // Builds the adapter for the empty bill; called on the UI thread, its Runnable runs at
            // once, before the watchers below are attached.
            reloadDetails(true);
            // typed discount, extra, tax and first payments change the totals, as on the bills
            TextWatcher change = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Every change to these editors recomputes the totals, title and net.
                    reloadTotal();
                }
            };
            // Attached after the first reloadDetails, so its initial setPrice calls do not trigger
            // totals through these watchers.
            for (ArbDBEditTotal edit : new ArbDBEditTotal[]{editDiscount, editExtra, editTax, editFirstPaymentCash, editFirstPaymentBank}) {
                edit.addTextChangedListener(change);
            }
            // The table watchers are separate because they also rewrite every line, not only the
            // totals.
            editDiscTable.addTextChangedListener(editorChangeDiscTable);
            editExtraTable.addTextChangedListener(editorChangeExtraTable);
            // the search window lists the bills as coloured boxes (getDBBoxAdapter)
            isSearchButton = true;
            // Opens the bill whose GUID came in the intent, if any, after the empty adapter
            // exists.
            getRowGuid();
            setFocusBarcodeStart();
        } catch (Exception ex) {
            Global.addError("Acc950", ex);
        }
    }

    /**
     * Called from reloadSettingPos after the pattern is read; the flags set first are the ones
     * this screen wants PosBase to use.
     */
    @Override
    public void startSetting() {
        try {
            // var
            isLatinCard = false;
            isShowCodeCard = false;
            isReloadBalance = true;
            // super
            super.startSetting();
            // the menu button opens the POS menu
            findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
                // The menu icon opens AppMenuPos anchored to the icon.
                public void onClick(View v) {
                    new AppMenuPos().execute(POS.this, v);
                }
            });
            // main
            loadFontTotal();
            // start Customer Screen
            startCustomerScreen();
            // hide add & modified
            if (Setting.isUsePosRequestsOnly) {
                // saving
                findViewById(R.id.layoutAdd).setVisibility(View.GONE);
                // With requests-only use, saving, printing and record navigation controls are all
                // hidden, leaving the screen for entering orders.
                findViewById(R.id.layoutModified).setVisibility(View.GONE);
                findViewById(R.id.layoutDelete).setVisibility(View.GONE);
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
                findViewById(R.id.layoutPrint).setVisibility(View.GONE);
                // navigate
                findViewById(R.id.layoutNumber).setVisibility(View.GONE);
                findViewById(R.id.layoutNext).setVisibility(View.GONE);
                findViewById(R.id.layoutLast).setVisibility(View.GONE);
                findViewById(R.id.layoutPrior).setVisibility(View.GONE);
                findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Global.addError("Acc232", ex);
        }
    }

    /**
     * Binds the total editors and buttons by id; reloadSettingPos, reloadTotal and getTotal all
     * assume these fields are set.
     */
    public void reloadStartInputTotal() {
        textTotal = (TextView) findViewById(R.id.textTotal);
        editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
        editTotalFinal = (ArbDBEditTotal) findViewById(R.id.editTotalFinal);
        editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
        editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
        editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
        editTax = (ArbDBEditTotal) findViewById(R.id.editTax);
        editFirstPaymentCash = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentCash);
        editFirstPaymentBank = (ArbDBEditTotal) findViewById(R.id.editFirstPaymentBank);
        editVAT = (ArbDBEditTotal) findViewById(R.id.editVAT);
        editDiscTable = (ArbDBEditTotal) findViewById(R.id.editDiscTable);
        editExtraTable = (ArbDBEditTotal) findViewById(R.id.editExtraTable);
        butTax = (Button) findViewById(R.id.butTax);
        butDiscount = (Button) findViewById(R.id.butDiscount);
        butDiscTable = (Button) findViewById(R.id.butDiscTable);
        butExtraTable = (Button) findViewById(R.id.butExtraTable);
        // Discount entry and the table-discount toggle need the allow_discount permission, the
        // extra needs allow_extra; the table-discount editor itself is not disabled here.
        editDiscount.setEnabled(ArbDbUser.isView("allow_discount"));
        butDiscTable.setEnabled(ArbDbUser.isView("allow_discount"));
        editExtra.setEnabled(ArbDbUser.isView("allow_extra"));
        // read only
        editTotal.setReadOnly();
        // Total, net and total final are computed by reloadTotal, so the user may not type in
        // them.
        editNet.setReadOnly();
        editTotalFinal.setReadOnly();
    }

    /**
     * Hides total rows the pattern does not show; the catalogue mode hides discount, table
     * discount, table extra, tax and extra whatever the pattern says.
     */
    public void reloadSettingInputTotal() {
        // hide field
        if (!posPatterns.isShowTax || (TypeApp.modeApp == ModeApp.Catalogue)) {
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
        }
        if (!posPatterns.isShowDisc || (TypeApp.modeApp == ModeApp.Catalogue)) {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        if (!posPatterns.isShowDiscTable || (TypeApp.modeApp == ModeApp.Catalogue)) {
            findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
        }
        if (!posPatterns.isShowExtraTable || (TypeApp.modeApp == ModeApp.Catalogue)) {
            findViewById(R.id.layoutExtraTable).setVisibility(View.GONE);
        }
        if (!posPatterns.isFieldVAT) {
            findViewById(R.id.layoutVAT).setVisibility(View.GONE);
        }
        if (!posPatterns.isShowExtra || (TypeApp.modeApp == ModeApp.Catalogue)) {
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
        }
        // show field
        if (posPatterns.isShowPayFirstCash) {
            // First-payment rows are shown only on request, which implies the layout hides them by
            // default.
            findViewById(R.id.layoutFirstPaymentCash).setVisibility(View.VISIBLE);
        }
        if (posPatterns.isShowPayFirstBank) {
            findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.VISIBLE);
        }
        // hide field
        if (!posPatterns.isShowTax && !posPatterns.isShowDisc && !posPatterns.isShowExtra
                || (TypeApp.modeApp == ModeApp.Catalogue)) {
            // Net is hidden when none of tax, discount or extra is shown, or in the catalogue, and
            // the total-tax block gets weight 2; otherwise isShowTotalFinal swaps net for total
            // final.
            findViewById(R.id.layoutNet).setVisibility(View.GONE);
            setLayoutTotalTax(2);
        } else {
            if (Setting.isShowTotalFinal) {
                findViewById(R.id.layoutNet).setVisibility(View.GONE);
                findViewById(R.id.layoutTotalFinal).setVisibility(View.VISIBLE);
            }
        }
    }

    // CustomerScreen
    public void startCustomerScreen() {
        // Reads the customer-screen settings, then opens any presentation displays through
        // showCutomerScreen.
        try {
            CustomerScreen.startSetting();
            showCutomerScreen();
        } catch (Exception ex) {
            Global.addError("Acc232", ex);
        }
    }

    public void reloadSettingPos() {
        // The no-argument form always reloads the pattern GUID from the intent and rebuilds the
        // search filters.
        reloadSettingPos(true);
    }

    public void reloadSettingPos(boolean isLoad) {
        // With isLoad false the current posPatternsGUID, whereField and whereNumberField are kept,
        // so only the flags are re-read.
        try {
            // var
            isBarcodeSearch = true;
            listDetails = (ListView) findViewById(R.id.listDetails);
            if (isLoad) {
                // A missing extras bundle throws here and ends in errorSettingClose through the
                // outer catch.
                Bundle extras = getIntent().getExtras();
                posPatternsGUID = extras.getString("PatternsGUID");
            }
            // cur
            String sql = " select PosPatterns." + Global.getFieldName() + " as NameMain, PosPatterns.*, BillsPatterns.DefCardAccGUID from PosPatterns " +
                    " inner join BillsPatterns on BillsPatterns.GUID = PosPatterns.BillsPatternsGUID " +
                    " where PosPatterns.GUID = '" + sqlText(posPatternsGUID) + "' ";
            // The query joins BillsPatterns to learn whether a default card account exists; the
            // pattern GUID is quoted through sqlText.
            ArbDbCursor cur = null;
            try {
                cur = Global.conSync().rawQuery(sql);
                cur.moveToFirst();
                // No pattern row means the screen cannot work: a message is shown and the activity
                // finishes.
                if (!cur.isAfterLast()) {
                    // Pattern types 0 and 2 are the touch POS, 1 the sales POS, unless the POS menu changed
                    // this pattern's style; the catalogue is touch.
                    int style = Setting.getStylePos(posPatternsGUID);
                    // Any value but 1 means touch; e.g. Type 0 with no stored style gives 0, so
                    // touch, and a stored 1 gives sales. isTouchPos stays true once set, so the
                    // catalogue remains touch.
                    isTouchPos = isTouchPos || (style != -1 ? style : cur.getInt("Type")) != 1;
                    // Card payment is offered only when the bills pattern has a non-zero default
                    // card account; showPayment receives this as isShowCard.
                    posPatterns.isCardPayment = !cur.getGuid("DefCardAccGUID").equals("00000000-0000-0000-0000-000000000000");
                    posPatterns.isTableUsed = cur.getBool("IsTableUsed");
                    posPatterns.isUseQuickPrice = cur.getBool("IsUseQuickPrice");
                    posPatterns.isShowUserOnlyBills = cur.getBool("IsShowUserOnlyBills");
                    posPatterns.isShowHoldBills = cur.getBool("IsShowHoldBills");
                    posPatterns.isShowCloseBills = cur.getBool("IsShowCloseBills");
                    posPatterns.isShowDeleteBills = cur.getBool("IsShowDeleteBills");
                    posPatterns.isCloseAfterPrint = cur.getBool("IsCloseAfterPrint");
                    posPatterns.isShowPrint = cur.getBool("IsShowPrint");
                    posPatterns.isShowTable = cur.getBool("IsShowTable");
                    posPatterns.isShowHost = cur.getBool("IsShowHost");
                    posPatterns.isShowType = cur.getBool("IsShowType");
                    posPatterns.isFieldUnity = cur.getBool("IsUnity");
                    posPatterns.isFieldBarcode = cur.getBool("IsBarcode");
                    posPatterns.isShowDateDelivery = cur.getBool("IsShowDelivery");
                    posPatterns.isFieldNotes = cur.getBool("IsNotes");
                    posPatterns.isMandatoryTable = cur.getBool("IsTable");
                    posPatterns.isShowAddress = cur.getBool("IsAddress");
                    posPatterns.isShowOrder = cur.getBool("IsShowOrder");
                    posPatterns.isShowDate = cur.getBool("IsShowDate");
                    posPatterns.isShowLocation = cur.getBool("IsShowLocation");
                    posPatterns.isShowBarcode = cur.getBool("IsShowBarcode");
                    posPatterns.isShowSearch = cur.getBool("IsShowSearch");
                    posPatterns.isShowMerge = cur.getBool("IsShowMerge");
                    posPatterns.isShowState = cur.getBool("IsShowState");
                    posPatterns.isShowGift = cur.getBool("IsShowGift");
                    posPatterns.isButDelivery = cur.getBool("IsButDelivery");
                    posPatterns.isAllowCancel = cur.getBool("IsAllowCancel");
                    posPatterns.isNewAfterOrder = cur.getBool("IsNewAfterOrder");
                    posPatterns.isDeleteFinal = cur.getBool("IsDeleteFinal");
                    posPatterns.isChangePrice = cur.getBool("IsChangePrice");
                    posPatterns.isShowEditor = cur.getBool("IsShowEditor");
                    // values
                    posPatterns.posName = cur.getStr("NameMain");
                    posPatterns.defCustGUID = cur.getGuid("DefCustGUID");
                    posPatterns.defPrinterGUID = cur.getGuid("PrinterGUID");
                    posPatterns.defStoreGUID = cur.getGuid("StoreGUID");
                    // Global.getPriceField turns each DefPrice index into a price column name; the
                    // index is kept too for lookups that need the number.
                    posPatterns.priceField0 = Global.getPriceField(cur.getInt("DefPrice0"));
                    posPatterns.priceField1 = Global.getPriceField(cur.getInt("DefPrice1"));
                    posPatterns.priceField2 = Global.getPriceField(cur.getInt("DefPrice2"));
                    posPatterns.priceField3 = Global.getPriceField(cur.getInt("DefPrice3"));
                    posPatterns.indexPriceField0 = cur.getInt("DefPrice0");
                    posPatterns.indexPriceField1 = cur.getInt("DefPrice1");
                    posPatterns.indexPriceField2 = cur.getInt("DefPrice2");
                    posPatterns.indexPriceField3 = cur.getInt("DefPrice3");
                    posPatterns.defCurrencyGUID = cur.getGuid("DefCurrencyGUID");
                    posPatterns.isRateDiscSetting = cur.getBool("IsUseDiscRatio");
                    posPatterns.isRateTaxSetting = cur.getBool("IsUseTaxRatio");
                    posPatterns.isRateExtraSetting = cur.getBool("IsUseExtraRatio");
                    posPatterns.extraDefSetting = cur.getDouble("DefExtra");
                    posPatterns.taxDefSetting = cur.getDouble("DefTax");
                    posPatterns.discDefSetting = cur.getDouble("DefDisc");
                    posPatterns.isShowPayType = cur.getBool("IsShowPayType");
                    posPatterns.isShowDiscTable = cur.getBool("IsShowDiscTable");
                    posPatterns.isShowExtraTable = cur.getBool("IsShowExtraTable");
                    posPatterns.isShowDisc = cur.getBool("IsShowDisc");
                    posPatterns.isShowExtra = cur.getBool("IsShowExtra");
                    posPatterns.isShowTax = cur.getBool("IsShowTax");
                    posPatterns.isShowPayFirstCash = cur.getBool("IsShowPayFirst");
                    posPatterns.isShowPayFirstBank = cur.getBool("IsShowPayFirstBank");
                    posPatterns.typeMerge = cur.getInt("TypeMerge");
                    posPatterns.defInternalVatGUID = cur.getGuid("InternalVatGUID");
                    posPatterns.defPayType = cur.getInt("DefPayType");
                    posPatterns.defPayCust = cur.getInt("DefPayCust");
                    posPatterns.defTypeBill = cur.getInt("DefTypeBill");
                    posPatterns.defStateBill = cur.getInt("DefStateBill");
                    posPatterns.isCalVAT = cur.getBool("IsCalVAT");
                    posPatterns.isFieldVAT = cur.getBool("IsVAT");
                    posPatterns.isFieldVATCelsius = cur.getBool("IsVATRate");
                    posPatterns.isFieldDisc = cur.getBool("IsDiscValue");
                    posPatterns.isFieldDiscCelsius = cur.getBool("IsDiscRate");
                    posPatterns.isFieldExtra = cur.getBool("IsExtraValue");
                    posPatterns.isFieldExtraCelsius = cur.getBool("IsExtraRate");
                    posPatterns.isFieldBonusQty = cur.getBool("IsFieldBonusQty");
                    posPatterns.isReadOnlyVAT = cur.getBool("IsReadOnlyVAT");
                    // Waiter
                    if (TypeApp.modeApp == ModeApp.Waiter1) {
                        // The waiter mode uses the pattern's host bill type instead of the normal
                        // default.
                        posPatterns.defTypeBill = cur.getInt("DefTypeBillHost");
                    }
                    // Catalogue
                    if (TypeApp.modeApp == ModeApp.Catalogue) {
                        // The catalogue also takes the host bill type.
                        posPatterns.defTypeBill = cur.getInt("DefTypeBillHost");
                    }
                    // Currency
                    if (posPatterns.defCurrencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        // A pattern without its own currency uses the database default currency.
                        posPatterns.defCurrencyGUID = Global.infoDB.CurrencyDefGUID;
                    }
                    // Only default currencies are handled; another currency shows a message and
                    // finishes the activity, though the rest of this method still runs first.
                    if (!Global.isCurrencyDef(posPatterns.defCurrencyGUID)) {
                        Global.showMes(R.string.mes_there_features_supported_android_version);
                        finish();
                    }
                } else {
                    Global.showMes(R.string.mes_please_select_pos_default);
                    finish();
                }
            } finally {
                // The cursor is closed even when a message ends the screen.
                if (cur != null) cur.close();
            }
            // check cancel permissions
            if (posPatterns.isAllowCancel) {
                // Cancelling needs both the pattern flag and the global setting.
                posPatterns.isAllowCancel = Setting.isPosAllowCancel;
            }
            // host permission
            if (posPatterns.isShowHost) {
                // The host field likewise needs both the pattern and the setting.
                posPatterns.isShowHost = Setting.isShowHost;
            }
            // Waiter
            if (TypeApp.modeApp == ModeApp.Waiter1) {
                // Waiters see no price change, discounts, extras, tax, first payments, table
                // discount or the VAT, discount and extra columns.
                posPatterns.isChangePrice = false;
                posPatterns.isShowDisc = false;
                posPatterns.isShowExtra = false;
                posPatterns.isShowTax = false;
                posPatterns.isShowPayFirstCash = false;
                posPatterns.isShowPayFirstBank = false;
                // Table Discount
                posPatterns.isShowDiscTable = false;
                posPatterns.isShowExtraTable = false;
                // Hiding sales fields
                posPatterns.isFieldVAT = false;
                posPatterns.isFieldVATCelsius = false;
                posPatterns.isFieldDisc = false;
                posPatterns.isFieldDiscCelsius = false;
                posPatterns.isFieldExtra = false;
                posPatterns.isFieldExtraCelsius = false;
            }
            // Distribution
            if (TypeApp.modeApp == ModeApp.Distribution) {
                // Distribution bills have no tables or merge, are forced to bill type 1, and only
                // restaurants keep the order, delivery and notes buttons.
                posPatterns.isShowMerge = false;
                posPatterns.isTableUsed = false;
                posPatterns.isShowTable = false;
                posPatterns.isMandatoryTable = false;
                posPatterns.defTypeBill = 1;
                if (!Setting.isPosRestaurant()) {
                    posPatterns.isShowOrder = false;
                    posPatterns.isButDelivery = false;
                    posPatterns.isButPosNotes = false;
                }
            }
            // Delivery
            if (TypeApp.modeApp == ModeApp.Delivery) {
                // Delivery bills are forced to bill type 3 and hide merge, discount, extra, tax
                // and first payments.
                posPatterns.isShowMerge = false;
                posPatterns.defTypeBill = 3;
                posPatterns.isShowDisc = false;
                posPatterns.isShowExtra = false;
                posPatterns.isShowTax = false;
                posPatterns.isShowPayFirstCash = false;
                posPatterns.isShowPayFirstBank = false;
            }
            // Catalogue
            if (TypeApp.modeApp == ModeApp.Catalogue) {
                // The catalogue hides dates, host, print, pricing and every sales field; for
                // restaurants it makes a table mandatory.
                posPatterns.isShowDate = false;
                posPatterns.isShowDateDelivery = false;
                posPatterns.isShowHost = false;
                posPatterns.isShowPrint = false;
                posPatterns.isChangePrice = false;
                posPatterns.isShowDisc = false;
                posPatterns.isShowExtra = false;
                posPatterns.isShowTax = false;
                posPatterns.isShowPayFirstCash = false;
                posPatterns.isShowPayFirstBank = false;
                // Table Discount
                posPatterns.isShowDiscTable = false;
                posPatterns.isShowExtraTable = false;
                // Hiding sales fields
                posPatterns.isFieldVAT = false;
                posPatterns.isFieldVATCelsius = false;
                posPatterns.isFieldDisc = false;
                posPatterns.isFieldDiscCelsius = false;
                posPatterns.isFieldExtra = false;
                posPatterns.isFieldExtraCelsius = false;
                if (Setting.isPosRestaurant()) {
                    posPatterns.isMandatoryTable = true;
                    posPatterns.isTableUsed = true;
                }
            }
            // Smart Pos
            if (TypeApp.modeApp == ModeApp.SmartPos) {
                // The smart POS hides orders, tables, host, type, units and some totals; the
                // barcode field is forced on when any POS-visible material has a barcode.
                posPatterns.isShowOrder = false;
                posPatterns.isShowTax = false;
                posPatterns.isShowDiscTable = false;
                posPatterns.isShowExtraTable = false;
                posPatterns.isShowState = false;
                posPatterns.isFieldUnity = false;
                posPatterns.isShowTable = false;
                posPatterns.isShowHost = false;
                posPatterns.isShowType = false;
                posPatterns.isShowDateDelivery = false;
                posPatterns.isShowPayFirstBank = false;
                if (Global.conSync().getCount("Materials", "(IsView = 1) and (IsViewPos = 1) and (Barcode <> '') ") > 0) {
                    posPatterns.isShowBarcode = true;
                }
            }
            // if return sale
            if (isReturnedSale()) {
                // A returned sale allows no cancel, merge, gift or delivery.
                posPatterns.isAllowCancel = false;
                posPatterns.isShowMerge = false;
                posPatterns.isShowGift = false;
                posPatterns.isButDelivery = false;
            }
            // Setting
            if (!Setting.isShowMergeTable) posPatterns.isShowMerge = false;
            // The global settings can switch off merge and gifts even when the pattern shows them.
            if (!Setting.isShowGiftPos) posPatterns.isShowGift = false;
            // assign title pos
            titleText = posPatterns.posName;
            // permission change price
            if (!User.isAllowPriceChangeID()) {
                // Users without price-change permission cannot change prices whatever the pattern
                // says.
                posPatterns.isChangePrice = false;
            }
            // where adapter
            if (isLoad) {
                // where Number
                if (Setting.isConsolidateNumberPOS) {
                    // With consolidated numbering all patterns share one number sequence, so the
                    // number filter matches every row.
                    whereNumberField = " (1 = 1) ";
                } else {
                    // Otherwise numbers are counted only among this pattern's bills.
                    whereNumberField = " (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
                }
                // where Field
                whereField = " (IsExport = 0) ";
                // Delete bills
                if (!posPatterns.isShowDeleteBills) {
                    // The StateBill exclusions build the search filter; 3 is the state deleteRow
                    // writes for a cancelled bill and 2 the one clickPrintPos2 writes when it
                    // closes a bill. A pattern hiding all three gives " (IsExport = 0) and
                    // (StateBill <> 3) and (StateBill <> 2) and (StateBill <> 1) ...".
                    whereField += " and (StateBill <> " + Integer.toString(3) + ") ";
                }
                // Close Pos
                if (!posPatterns.isShowCloseBills) {
                    whereField += " and (StateBill <> " + Integer.toString(2) + ") ";
                }
                // Hold bills
                if (!posPatterns.isShowHoldBills) {
                    whereField += " and (StateBill <> " + Integer.toString(1) + ") ";
                }
                // User Only Bills
                if (posPatterns.isShowUserOnlyBills || TypeApp.modeApp == ModeApp.Distribution) {
                    // Limits searches to bills the current user created or edits; the distribution
                    // mode always has this limit.
                    whereField += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
                }
                // PosPatternsGUID
                whereField += " and (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
            }
            // start setting
            startSetting();
            // center total tax
            gravityTextView(R.id.layoutCards2);
            // set color Return Sale
            if (isReturnedSale()) {
                // editors
                editVAT.setBackgroundColor(-812677);
                // Returned sales get a distinct background on the totals and number, and their
                // discount, extra and first payments are locked.
                editTotal.setBackgroundColor(-812677);
                editDiscount.setBackgroundColor(-812677);
                editExtra.setBackgroundColor(-812677);
                editTax.setBackgroundColor(-812677);
                editFirstPaymentCash.setBackgroundColor(-812677);
                editFirstPaymentBank.setBackgroundColor(-812677);
                editNet.setBackgroundColor(-812677);
                editTotalFinal.setBackgroundColor(-812677);
                editNumber.setBackgroundColor(-812677);
                // Disable
                editDiscount.setEnabled(false);
                editExtra.setEnabled(false);
                editFirstPaymentCash.setEnabled(false);
                editFirstPaymentBank.setEnabled(false);
                butDiscount.setEnabled(false);
            }
        } catch (Exception ex) {
            Global.addError("Acc937", ex);
            // Any failure while reading the pattern closes the screen through errorSettingClose.
            errorSettingClose();
        }
    }

    public void startSettingBarcode() {
        // The barcode row is shown only for patterns that show it and not on the menu POS; the
        // listeners are attached either way.
        if (posPatterns.isShowBarcode && !isMenuPos) {
            findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
        }
        // Click
        ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
        imageBarcode.setOnClickListener(new barcode_click());
        // Enter
        editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
        editBarcode.setOnKeyListener(new barcode_enter());
    }

    public void setFocusBarcodeStart() {
        // Nothing to focus when the pattern hides the barcode field.
        if (!posPatterns.isShowBarcode) return;
        // thread
        Thread runningThread = new Thread() {
            public void run() {
                // A background thread waits 300 ms and then focuses the field on the UI thread,
                // after onCreate has returned.
                ArbGlobal.sleepThread(300L);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            editBarcode.requestFocus();
                        } catch (Exception ex) {
                            Global.addError("Acc1015", ex);
                        }
                    }
                });
            }
        };
        runningThread.start();
    }

    @Override
    public String getStoreGuidMain() {
        // The super result is discarded; a user's own store wins, otherwise the pattern's store.
        // Stock joins and deleteRow's stock return use this value.
        super.getStoreGuidMain();
        // user store
        try {
            if (!ArbDbUser.customize.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return ArbDbUser.customize.storeGUID;
            }
        } catch (Exception ex) {
            Global.addError("Acc259", ex);
        }
        // pos store
        return posPatterns.defStoreGUID;
    }

    public boolean isShowAllStores() {
        // Any stock warning or warehouse rule means stores are not shown together; only with all
        // of them off does this return true.
        if (Setting.isMatNegativeWarning) return false;
        if (Setting.isMatMinimumWarning) return false;
        if (Setting.isMatMaximumWarning) return false;
        if (Setting.isMatOrderWarning) return false;
        if (Setting.isMatWarehouseHide) return false;
        if (Setting.isMatWarehouseAllow) return false;
        return true;
    }

    public void setBarcode(String barcode) {
        try {
            // Only fills the field; the search runs separately.
            editBarcode.setText(barcode);
        } catch (Exception ex) {
            Global.addError("Acc294", ex);
        }
    }

    // price field to display price
    public String getPriceField() {
        // Column name used in every price query here; an empty priceFieldCust falls back to the
        // pattern's first price column.
        if (!priceFieldCust.equals("")) {
            return priceFieldCust;
        } else {
            return posPatterns.priceField0;
        }
    }

    // Font total
    public void loadFontTotal() {
        try {
            // font
            Typeface totalFont = Typeface.createFromAsset(this.getAssets(), "fonts/total.ttf");
            // Color
            textTitle = (TextView) findViewById(R.id.textTitle);
            // setTextAppearance resets the text colour from the style, so the old colours are
            // saved first and set back afterwards.
            ColorStateList old = textTitle.getTextColors();
            // Size
            if (Setting.typeSize == TypeSize.Small) {
                // Small text size gets the medium appearance, any other size the large one.
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            // style
            textTitle.setTextColor(old);
            textTitle.setTypeface(totalFont);
        } catch (Exception ex) {
            Global.addError("Acc946", ex);
        }
    }

    // open the record passed in the intent
    public void getRowGuid() {
        // Opens the bill passed as the "GUID" extra, skipping a null, empty or zero GUID and the
        // bill already shown.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String rowGUID = extras.getString("GUID");
                if ((rowGUID != null) &&
                        (!rowGUID.equals("00000000-0000-0000-0000-000000000000")) &&
                        (!rowGUID.equals("")) &&
                        (!rowGUID.equals(currentGuid))) {
                    // get new record
                    getRecord(rowGUID);
                    // check isExport
                    if (Global.con().getValueBool("Pos", "IsExport", "GUID = '" + rowGUID + "'", false)) {
                        // An exported bill is opened with modify and delete held; any other bill
                        // gets them released.
                        setStateButton(false);
                    } else {
                        setStateButton(true);
                    }
                    stateButton();
                    startChangeCard();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc019", ex);
        }
    }

    /**
     * Sets both hold flags together; clickPrintPos2 reads isModifiedHold to decide whether
     * printing saves first.
     */
    public void setStateButton(boolean isEnable) {
        isModifiedHold = isEnable;
        isDeleteHold = isEnable;
    }

    @Override
    public void getRecord(String guid) {
        // Releases the holds before loading, so a newly opened bill can be modified unless
        // getRowGuid holds it again.
        setStateButton(true);
        super.getRecord(guid);
        // Each header field is a separate query keyed by the bill GUID; the defaults passed in
        // keep the current typeBill, payType and stateBill if the value is not found.
        String where = "GUID = " + Conv.quotedGuid(guid);
        tableGUID = Global.con().getValueGuid(tableName, "TableGUID", where);
        typeBill = Global.con().getValueInt(tableName, "TypeBill", where, typeBill);
        payType = Global.con().getValueInt(tableName, "PayType", where, payType);
        stateBill = Global.con().getValueInt(tableName, "StateBill", where, stateBill);
        final String customerGUID = Global.con().getValueGuid(tableName, "CustomerGUID", where);
        // the bill's discount, extra and tax, as a rate when one was saved
        final double disc = Global.con().getValueDouble(tableName, "Disc", where, 0);
        // A non-zero DiscCelsius means the discount was saved as a rate; e.g. DiscCelsius 10 shows
        // 10 with "%", while Disc 25 and DiscCelsius 0 shows 25 as an amount.
        final double discCelsius = Global.con().getValueDouble(tableName, "DiscCelsius", where, 0);
        final double extra = Global.con().getValueDouble(tableName, "Extra", where, 0);
        final double tax = Global.con().getValueDouble(tableName, "Tax", where, 0);
        final double taxCelsius = Global.con().getValueDouble(tableName, "TaxCelsius", where, 0);
        runOnUiThread(new Runnable() {
            public void run() {
                // Editors are UI objects, so they are filled on the UI thread; the extra is always
                // restored as an amount.
                isRateDisc = discCelsius != 0;
                editDiscount.setPrice(isRateDisc ? discCelsius : disc);
                editExtra.setPrice(extra);
                isRateTax = taxCelsius != 0;
                editTax.setPrice(isRateTax ? taxCelsius : tax);
                // The catalogue has no customer field, so it is checked for null.
                if (editCustomers != null) editCustomers.setGUIDNotEvent(customerGUID);
            }
        });
        // Rebuilds the lines for the bill just loaded.
        reloadDetails(true);
    }

    /**
     * The materials shown on the POS, with the pattern's price.
     */
    public void loadMaterials() {
        // Lists the POS-visible materials in number order with the current price column exposed as
        // Price, for the touch grid.
        String sql = " select Number, Code, " + Global.getFieldName() + " as Name, GUID, " + getPriceField() + " as Price from Materials "
                + " where IsView = 1 and IsViewPos = 1 order by Number ";
        MaterialsAdapter adapter = new MaterialsAdapter();
        // Materials come from conSyncMats, the connection used for material reads elsewhere in
        // this class.
        adapter.execute(this, this, null, Global.conSyncMats(), sql, Setting.isShowCode, Const.defPath, "Name", -1, Setting.isShowImageCard);
        ((ListView) findViewById(R.id.listMaterials)).setAdapter(adapter);
    }

    // Save: a new bill or the changes of the current one, with the chosen type and payment
    @Override
    public boolean addRow(boolean show, boolean clear) throws Exception {
        // The bill is written only after super.addRow succeeds; && stops there otherwise. The
        // date, time and delivery date are all taken now.
        return super.addRow(show, clear) && addRowBill(show, clear, Global.getDateNow(), Global.getDateTimeNow(), Global.getDateTimeNow(),
                getCustomerGUID(), Global.hostGUID, tableGUID, typeBill, payType, "", stateBill, getTotal());
    }

    @Override
    public boolean modifiedRow(boolean show, boolean clear) throws Exception {
        // Modification follows the same rule: super must succeed before the Pos row is updated.
        return super.modifiedRow(show, clear) && modifiedRowBill(show, clear, Global.getDateNow(), Global.getDateTimeNow(), Global.getDateTimeNow(),
                getCustomerGUID(), Global.hostGUID, tableGUID, typeBill, payType, "", stateBill, getTotal());
    }

    // the bill's customer: the customer field's, or the pattern's where the screen has none (the catalogue)
    public String getCustomerGUID() {
        // The catalogue has no customer field, so its bills go to the pattern's default customer.
        return editCustomers != null ? editCustomers.getGUID() : posPatterns.defCustGUID;
    }

    @Override
    public boolean newRow() {
        // A new bill starts with modify and delete released and the customer display reset.
        setStateButton(true);
        CustomerScreen.startDisplay();
        return super.newRow();
    }

    public void reloadDetails(final boolean isStart) {
        // isStart, or no adapter yet, restarts the adapter from the current bill; otherwise the
        // adapter only takes the in-memory lines up to indexDetails.
        try {
            // adapter
            if (isStart || detailsAdapter == null) {
                // next line
                indexDetails = -1;
                // create the adapter on first use
                if (detailsAdapter == null) {
                    // The adapter is created once and reused for every later bill.
                    detailsAdapter = new PosAdapter(this, listDetails);
                    detailsAdapter.isChangePriceTotal = Setting.isChangePriceTotalPos;
                }
                detailsAdapter.isConfidentialityHigh = isConfidentialityHigh;
                // startSetting reloads the lines for currentGuid with the current price column,
                // row layout and pattern; indexDetails was reset to -1 first so new lines start at
                // slot 0.
                detailsAdapter.startSetting(detailsRow, currentGuid, detailsBoxID, getPriceField(), isEditRow, posPatterns, isTouchPos);
                // Opening materials for tables are added only when a table is mandatory and a
                // first opening material is set.
                if (posPatterns.isMandatoryTable && !Setting.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")) {
                    setOpenTableMaterials(currentGuid);
                }
            } else {
                detailsAdapter.isConfidentialityHigh = isConfidentialityHigh;
                // Passes the used count; e.g. three lines leave indexDetails at 2, so 3 rows are
                // handed over.
                detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, getPriceField(), false);
            }
            detailsAdapter.isPOS = true;
            // thread adapter
            runOnUiThread(new Runnable() {
                // Runs on the UI thread: binds the list, pulls the table discount and extra found
                // on the lines into their editors, then recomputes totals.
                public void run() {
                    try {
                        // details
                        listDetails.setAdapter(detailsAdapter);
                        // discount table
                        if (posPatterns.isShowDiscTable) {
                            // When the lines carry a table discount, the editor and its rate flag
                            // are set from them with the watcher guarded, so the value is not
                            // written back to the lines.
                            TOptionTable item = detailsAdapter.setDiscTable();
                            if (item.isEnable) {
                                // change disc flag
                                isChangeDiscTable = true;
                                // set disc table value
                                isRateDiscTable = item.isRate;
                                editDiscTable.setPrice(item.amount);
                                // change disc flag
                                isChangeDiscTable = false;
                            }
                        }
                        // extra table
                        if (posPatterns.isShowExtraTable) {
                            // Same for the table extra, guarded by isChangeExtraTable.
                            TOptionTable item = detailsAdapter.setExtraTable();
                            if (item.isEnable) {
                                // change extra flag
                                isChangeExtraTable = true;
                                // set extra table value
                                isRateExtraTable = item.isRate;
                                editExtraTable.setPrice(item.amount);
                                // change extra flag
                                isChangeExtraTable = false;
                            }
                        }
                        // total
                        reloadTotal();
                        // change card
                        if (isStart) {
                            // Card change fires only on a full restart.
                            startChangeCard();
                        }
                    } catch (Exception e) {
                        Global.addError("Acc812", e);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc035", ex);
        }
    }

    private void setOpenTableMaterials(String qryGUID) {
        try {
            // Only a new bill, whose GUID is still zero, gets the opening materials.
            if (qryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // Added with quantity 1 and isNewRow true, so accumulation never merges them; the
                // slot addMaterial just filled is then flagged as an opening material.
                addMaterial(Setting.openTableMaterials1, 1, 0, "", true);
                if (indexDetails >= 0) {
                    detailsRow[indexDetails].isOpenMaterials = true;
                }
                // openTableMaterials2
                if (!Setting.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {
                    addMaterial(Setting.openTableMaterials2, 1, 0, "", true);
                    if (indexDetails >= 0) {
                        detailsRow[indexDetails].isOpenMaterials = true;
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc825", ex);
        }
    }

    // Click Discount Table
    public void clickDiscTable(View view) {
        // Toggles between amount and rate and applies the current value to every line; e.g. 10 as
        // an amount becomes 10% on each line.
        try {
            if (posPatterns.isShowDiscTable) {
                isRateDiscTable = !isRateDiscTable;
                if (detailsAdapter != null) {
                    detailsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
                }
                reloadTotal();
            }
        } catch (Exception ex) {
            Global.addError("Acc1012", ex);
        }
    }

    // Click Extra Table
    public void clickExtraTable(View view) {
        // Same toggle and reapply for the table extra.
        try {
            if (posPatterns.isShowExtraTable) {
                isRateExtraTable = !isRateExtraTable;
                if (detailsAdapter != null) {
                    detailsAdapter.updateExtraTable(editExtraTable.getDouble(), isRateExtraTable);
                }
                reloadTotal();
            }
        } catch (Exception ex) {
            Global.addError("Acc1012", ex);
        }
    }

    // Click Discount
    public void clickDiscount(View view) {
        // Only the header discount changes mode; reloadTotal reads the flag when computing.
        isRateDisc = !isRateDisc;
        reloadTotal();
    }

    // Click Tax
    public void clickTax(View view) {
        // Toggles the tax between amount and rate; getTotal and reloadTotal both read this flag.
        isRateTax = !isRateTax;
        reloadTotal();
    }

    public void setOrderPrinter(String orderPrinter) {
        // Forwarded to the adapter only when it exists.
        if (detailsAdapter != null) {
            detailsAdapter.setPrinter(orderPrinter);
        }
    }

    public void refreshDetails() {
        if (detailsAdapter != null) {
            detailsAdapter.refresh();
        }
    }

    @Override
    public void addMaterial(String guid) {
        // After the base hook the material is added as a possible merge with an existing line.
        super.addMaterial(guid);
        addMaterial(guid, false);
    }

    @Override
    public void addMaterial(final String guid, boolean isNewRow) {
        // Quantity 1 is the default for a tapped material.
        addMaterial(guid, 1, isNewRow);
    }

    @Override
    public boolean changeUnity(final String guid, final boolean isAdd) {
        // Counts the material's non-empty unit names and, with more than one, shows the units
        // dialog instead of adding.
        super.changeUnity(guid, isAdd);
        ArbDbCursor cur = null;
        // unity declare
        String unity1 = "", unity2 = "", unity3 = "", unity4 = "", unity5 = "";
        // e.g. Unity "piece" and Unit2 "box" with the rest empty gives countShow 2, so the dialog
        // opens.
        int countShow = 0;
        int defUnit = 0;
        try {
            // cur
            String sql = " select Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit from Materials ";
            sql += " where GUID = '" + guid + "' ";
            try {
                cur = Global.conSync().rawQuery(sql);
                cur.moveToFirst();
                // A material not found leaves countShow 0, so false is returned and the caller
                // adds it normally.
                if (!cur.isAfterLast()) {
                    // cur unity
                    unity1 = cur.getStr("Unity");
                    unity2 = cur.getStr("Unit2");
                    unity3 = cur.getStr("Unit3");
                    unity4 = cur.getStr("Unit4");
                    unity5 = cur.getStr("Unit5");
                    defUnit = cur.getInt("DefUnit");
                    // count show units
                    if (!unity1.equals("")) countShow++;
                    if (!unity2.equals("")) countShow++;
                    if (!unity3.equals("")) countShow++;
                    if (!unity4.equals("")) countShow++;
                    if (!unity5.equals("")) countShow++;
                }
            } finally {
                if (cur != null) cur.close();
            }
            // more than one unit: show option
            if (countShow > 1) {
                final String unit1Final = unity1;
                final String unit2Final = unity2;
                final String unit3Final = unity3;
                final String unit4Final = unity4;
                final String unit5Final = unity5;
                final int defUnitFinal = defUnit;
                // The dialog is shown on the UI thread, since this may be called from a worker.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            showOptionUnity(guid, unit1Final, unit2Final, unit3Final, unit4Final, unit5Final, defUnitFinal, isAdd);
                        } catch (Exception ex) {
                            Global.addError("Acc414", ex);
                        }
                    }
                });
                // true tells addMaterial the dialog now owns the addition.
                return true;
            }
            // Zero or one unit: the caller adds the material itself.
            return false;
        } catch (Exception ex) {
            Global.addError("Acc414", ex);
        }
        return false;
    }

    public void addMaterial(final String guid, final double qty, boolean isNewRow) {
        // With unit fields on, a material with several units is added by the dialog instead, and
        // unity_add_clicker then adds quantity 1 whatever qty was.
        super.addMaterial(guid, isNewRow);
        if (!posPatterns.isFieldUnity) {
            addMaterial(guid, qty, 0, "", isNewRow);
        } else {
            try {
                if (!changeUnity(guid, true)) {
                    addMaterial(guid, qty, 0, "", isNewRow);
                }
            } catch (Exception ex) {
                Global.addError("Acc414", ex);
            }
        }
    }

    public void addMaterial(final String guid, double qty, double price, String barcode, boolean isNewRow) {
        try {
            // Resolves the unit, price, barcode and factor for a material, then hands them to the
            // nine-argument addMaterial.
            double uMatPrice = 0;
            double uFactor = 1;
            String uBarcode = "";
            int defUnit = 0;
            String uMatName = "";
            String priceMat0 = getPriceField();
            // The unit price columns follow the pattern base name plus 2 to 5, e.g. a base column
            // X gives X2, X3, X4 and X5 for units 2 to 5.
            String priceMat1 = priceMat0 + "2";
            String priceMat2 = priceMat0 + "3";
            String priceMat3 = priceMat0 + "4";
            String priceMat4 = priceMat0 + "5";
            // cur
            String sql = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                    " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Unity, Unit2, Unit3, Unit4, Unit5, " + priceMat0 + " as Price, " + priceMat1 +
                    " as Price2, " + priceMat2 + " as Price3, " + priceMat3 + " as Price4, " + priceMat4 +
                    " as Price5, PriceGUID, CurrencyGUID, CurrencyVal from Materials ";
            // The GUID is placed in the SQL text as it is.
            sql += " where GUID = '" + guid + "' ";
            ArbDbCursor cur = null;
            try {
                cur = Global.conSync().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // cur unity
                    uMatPrice = cur.getDouble("Price");
                    uBarcode = cur.getStr("Barcode");
                    uMatName = cur.getStr("Unity");
                    // Distribution pricing for a user with a branch replaces the base price with
                    // the branch price for unit 0.
                    if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), 0, uMatPrice);
                    }
                    // without a barcode the default unit is used, otherwise the unit whose barcode matches
                    if (barcode.equals("")) {
                        // No barcode: with isUseUnityOneSales the base unit is always used,
                        // otherwise DefUnit picks the unit.
                        if (Setting.isUseUnityOneSales) {
                            defUnit = 0;
                        } else {
                            // DefUnit 1 to 4 selects Unit2 to Unit5 with its factor, price,
                            // barcode and branch price; 0 keeps the base values read above.
                            defUnit = cur.getInt("DefUnit");
                            // Barcode
                            String Barcode2 = cur.getStr("Barcode2");
                            String Barcode3 = cur.getStr("Barcode3");
                            String Barcode4 = cur.getStr("Barcode4");
                            String Barcode5 = cur.getStr("Barcode5");
                            // unit 2
                            if (defUnit == 1) {
                                uFactor = cur.getDouble("Unit2Fact");
                                uMatName = cur.getStr("Unit2");
                                uMatPrice = cur.getDouble("Price2");
                                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), 1, uMatPrice);
                                }
                                uBarcode = Barcode2;
                            }
                            // unit 3
                            if (defUnit == 2) {
                                uFactor = cur.getDouble("Unit3Fact");
                                uMatName = cur.getStr("Unit3");
                                uMatPrice = cur.getDouble("Price3");
                                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), 2, uMatPrice);
                                }
                                uBarcode = Barcode3;
                            }
                            // unit 4
                            if (defUnit == 3) {
                                uFactor = cur.getDouble("Unit4Fact");
                                uMatName = cur.getStr("Unit4");
                                uMatPrice = cur.getDouble("Price4");
                                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), 3, uMatPrice);
                                }
                                uBarcode = Barcode4;
                            }
                            // unit 5
                            if (defUnit == 4) {
                                uFactor = cur.getDouble("Unit5Fact");
                                uMatName = cur.getStr("Unit5");
                                uMatPrice = cur.getDouble("Price5");
                                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), 4, uMatPrice);
                                }
                                uBarcode = Barcode5;
                            }
                        }
                    } else {
                        // Barcode
                        String Barcode2 = cur.getStr("Barcode2");
                        // With a barcode, the unit whose barcode matches wins; the checks run in
                        // order, so if several match the last one decides, and no match keeps the
                        // base unit.
                        String Barcode3 = cur.getStr("Barcode3");
                        String Barcode4 = cur.getStr("Barcode4");
                        String Barcode5 = cur.getStr("Barcode5");
                        // unit 2
                        if (Barcode2.equals(barcode)) {
                            uFactor = cur.getDouble("Unit2Fact");
                            uMatName = cur.getStr("Unit2");
                            defUnit = 1;
                            uMatPrice = cur.getDouble("Price2");
                            if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), defUnit, uMatPrice);
                            }
                            uBarcode = Barcode2;
                        }
                        // unit 3
                        if (Barcode3.equals(barcode)) {
                            uFactor = cur.getDouble("Unit3Fact");
                            uMatName = cur.getStr("Unit3");
                            defUnit = 2;
                            uMatPrice = cur.getDouble("Price3");
                            if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), defUnit, uMatPrice);
                            }
                            uBarcode = Barcode3;
                        }
                        // unit 4
                        if (Barcode4.equals(barcode)) {
                            uFactor = cur.getDouble("Unit4Fact");
                            uMatName = cur.getStr("Unit4");
                            defUnit = 3;
                            uMatPrice = cur.getDouble("Price4");
                            if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), defUnit, uMatPrice);
                            }
                            uBarcode = Barcode4;
                        }
                        // unit 5
                        if (Barcode5.equals(barcode)) {
                            uFactor = cur.getDouble("Unit5Fact");
                            uMatName = cur.getStr("Unit5");
                            defUnit = 4;
                            uMatPrice = cur.getDouble("Price5");
                            if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), defUnit, uMatPrice);
                            }
                            uBarcode = Barcode5;
                        }
                    }
                }
            } finally {
                if (cur != null) cur.close();
            }
            // A price with quantity 1 and a known unit price is read as a line total and turned
            // into a quantity: price 7.5 at unit price 2.5 gives qty 3 at price 2.5. Otherwise a
            // zero price takes the unit price.
            if (price != 0 && qty == 1 && uMatPrice != 0) {
                qty = price / uMatPrice;
                price = uMatPrice;
            } else {
                if (price == 0) price = uMatPrice;
            }
            // No notes are passed at this point.
            addMaterial(guid, qty, price, defUnit, uMatName, uBarcode, uFactor, "", isNewRow);
        } catch (Exception ex) {
            Global.addError("Acc353", ex);
        }
    }

    public void addMaterial(String guid, double qty, double price, int unityID, String unityName, String barcode, double fact, String matNotes, boolean isNewRow) {
        // The short form always allows offers and uses 0 as the offer link.
        addMaterial(guid, qty, price, unityID, unityName, barcode, fact, matNotes, isNewRow, true, 0);
    }

    public void addMaterial(String guid, double qty, double price, int unityID, String unityName, String barcode, double fact, String matNotes, boolean isNewRow, final boolean isOffers, int indexOffer) {
        try {
            // Returned sales store negative quantities: qty 2 becomes -2.
            if (isReturnedSale()) {
                qty = qty * -1;
            }
            // A delete order multiplies by -1 again, so qty 2 becomes -2, or +2 on a returned
            // sale.
            int increment = 1;
            if (isDeleteOrder) {
                increment = -1;
                if (matNotes.equals("")) {
                    matNotes = getLang(R.string.cancelling_order);
                }
            }
            // detailsAdapter
            if (detailsAdapter.getTotalRows() == 0) {
                // The first line of a bill runs checkDateAdd, which does nothing here.
                checkDateAdd();
            }
            // Any added line marks the bill as changed.
            setChangeCard(true);
            // check accumulation material
            boolean isAdd = true;
            // Accumulation merges into the first earlier line with the same material, unit and no
            // notes; isNewRow bypasses it. e.g. a line of 2 plus qty 1 becomes 3.
            if (Setting.isAccumulationMaterial && !isNewRow) {
                for (int i = 0; i <= indexDetails; i++) {
                    final int ii = i;
                    // isAdd turns false after the first match, so only one line is changed even
                    // though the loop keeps running.
                    if (isAdd && detailsRow[i].matGUID.equals(guid) && detailsRow[i].unityID == unityID && detailsRow[i].notes.equals("")) {
                        // accumulate quantity
                        detailsRow[i].qty = detailsRow[i].qty + (1 * qty) * increment;
                        // The VAT is recalculated from the new quantity before the balance check.
                        detailsRow[i].checkCalOldVAT(posPatterns.isCalVAT, posPatterns.isReadOnlyVAT);
                        // check
                        detailsRow[i].checkBalance();
                        // show headInfo customer
                        sendCustomerLCD(detailsRow[i].matName, ArbDbFormat.qty(detailsRow[i].qty) + "*" + ArbDbFormat.qty(detailsRow[i].price), detailsRow[i].matGUID);
                        isAdd = false;
                        // The merged line is shown, selected and checked for offers on the UI
                        // thread, in that order, because setOffersMaterials reads the selected
                        // row.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    reloadDetails(false);
                                    // Touch
                                    detailsAdapter.setSelect(detailsRow[ii].guid);
                                    // offers
                                    if (isOffers) setOffersMaterials();
                                    // total
                                    reloadTotal();
                                } catch (Exception ex) {
                                    Global.addError("Acc1013", ex);
                                }
                            }
                        });
                    }
                }
            }
            // A merged material adds no new line.
            if (!isAdd) return;
            // cursor
            String cur_sql = "";
            ArbDbCursor cur = null;
            // mat name
            String priceMat = "Materials." + getPriceField();
            // One query brings the name, stock, price, tax and offer of the material; stock sums
            // StoresInventory and StoresPos for getStoreGuidMain.
            cur_sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name ";
            cur_sql += " , Materials.IncQty ";
            cur_sql += " , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse ";
            cur_sql += " , " + priceMat + " as Price, Materials.PriceGUID ";
            cur_sql += " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID ";
            cur_sql += " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName ";
            cur_sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
            cur_sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
            cur_sql += " , Coalesce(OffersForm.FromDate, '2000-01-01 00:00:00') as FromDate ";
            cur_sql += " , Coalesce(OffersForm.ToDate, '2000-01-01 00:00:00') as ToDate ";
            cur_sql += " , Coalesce(OffersForm.BillPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillPatternsGUID ";
            cur_sql += " , Coalesce(OffersForm.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as PosPatternsGUID ";
            cur_sql += " , Coalesce(OffersForm.DiscOffer, 0) as DiscOffer ";
            cur_sql += " , Coalesce(OffersForm.IsDiscRate, 1) as IsDiscRate ";
            cur_sql += " , Coalesce(OffersForm.IsFullDate, 1) as IsFullDate ";
            cur_sql += " , Materials.CurrencyGUID, Materials.CurrencyVal ";
            cur_sql += " , Materials.Type as MatType ";
            cur_sql += " from Materials ";
            cur_sql += " left join Taxes on Taxes.GUID = TaxGUID ";
            cur_sql += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + getStoreGuidMain() + "') ";
            cur_sql += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + getStoreGuidMain() + "') ";
            // The offer join matches type-1 forms for the material or any form for its group; only
            // the cursor's first row is read below.
            cur_sql += " left join OffersForm on (OffersForm.Type = 1 and OffersForm.MaterialGUID = Materials.GUID or OffersForm.GroupGUID = Materials.GroupGUID) ";

            cur_sql += " where Materials.GUID = '" + guid + "' ";
            try {

                // getWarehouseQty returns -9.999999E06 in this class, so stock comes from the
                // joined columns through conSyncMats; any other value is used as the stock and the
                // query goes through conSync.
                double warehouse_qty = getWarehouseQty(guid);
                if (warehouse_qty == -9.999999E06) {
                    cur = Global.conSyncMats().rawQuery(cur_sql);
                } else {
                    cur = Global.conSync().rawQuery(cur_sql);
                }
                cur.moveToFirst();
                // An unknown material adds nothing and no error is shown.
                if (!cur.isAfterLast()) {
                    // exchangeMaterials
                    if (ArbDbSetting.isExchangeMaterialsPOS) {
                        // With exchange materials on, the price is converted by the material's
                        // currency and rate.
                        price = Global.getExchangeMaterialsPOS(price, cur.getGuid("CurrencyGUID"), cur.getDouble("CurrencyVal"));
                    }
                    // increment indexDetails
                    indexDetails++;
                    // detailsRow
                    detailsRow[indexDetails] = new MaterialItems();
                    // Line numbers are 1-based and follow the slot; each line gets its own new
                    // GUID.
                    detailsRow[indexDetails].number = indexDetails + 1;
                    detailsRow[indexDetails].guid = Global.newGuid();
                    detailsRow[indexDetails].matGUID = cur.getGuid("GUID");
                    detailsRow[indexDetails].matName = cur.getStr("Name");
                    // increment carries the delete-order sign worked out above.
                    detailsRow[indexDetails].qty = (1 * qty) * increment;
                    detailsRow[indexDetails].price = price;
                    detailsRow[indexDetails].fact = fact;
                    detailsRow[indexDetails].unityID = unityID;
                    detailsRow[indexDetails].unityName = unityName;
                    detailsRow[indexDetails].barcode = barcode;
                    detailsRow[indexDetails].notes = matNotes;
                    detailsRow[indexDetails].incQty = cur.getDouble("IncQty");
                    detailsRow[indexDetails].matType = cur.getInt("MatType");
                    // calculate VAT
                    detailsRow[indexDetails].vat = 0;
                    // VAT data is copied only when the pattern calculates VAT; otherwise vat stays
                    // 0.
                    if (posPatterns.isCalVAT) {
                        detailsRow[indexDetails].taxPrice = cur.getDouble("TaxPrice");
                        detailsRow[indexDetails].taxType = cur.getInt("TaxType");
                        detailsRow[indexDetails].taxGUID = cur.getGuid("TaxGUID");
                        detailsRow[indexDetails].taxName = cur.getStr("TaxName");
                        // get tax price
                        double taxPrice = cur.getDouble("TaxPrice");
                        // type tax extra OR Sub
                        int isTaxRate = cur.getInt("TaxType");
                        // tax rate 0 : Subtract tax
                        if (isTaxRate == 0) {
                            // e.g. TaxPrice 15 with type 0 stores vatCelsius -15, while type 1
                            // stores 15.
                            detailsRow[indexDetails].vatCelsius = (taxPrice * -1);
                        } else {
                            detailsRow[indexDetails].vatCelsius = taxPrice;
                        }
                    }
                    // check warehouse_qty
                    if (warehouse_qty == -9.999999E06) {
                        // The stock read from the join is used in the sentinel case, the
                        // overridden value otherwise.
                        detailsRow[indexDetails].warehouse1 = cur.getDouble("Warehouse");
                    } else {
                        detailsRow[indexDetails].warehouse1 = warehouse_qty;
                    }
                    // offers index
                    detailsRow[indexDetails].indexOffer = indexOffer;
                    // offer discount
                    double discOffer = cur.getDouble("DiscOffer");
                    // The offer discount applies when it is non-zero and the form names no pattern
                    // or names this one.
                    boolean isDiscRate = cur.getBool("IsDiscRate");
                    // none
                    boolean isNone = cur.getGuid("BillPatternsGUID").equals("00000000-0000-0000-0000-000000000000") && cur.getGuid("PosPatternsGUID").equals("00000000-0000-0000-0000-000000000000");
                    // select pos
                    boolean isSelected = (cur.getGuid("BillPatternsGUID").equals(posPatternsGUID) || cur.getGuid("PosPatternsGUID").equals(posPatternsGUID));
                    if (discOffer != 0 && (isNone || isSelected)) {
                        boolean isFullDate = cur.getBool("IsFullDate");
                        boolean isEnable = true;
                        // A form not valid for all dates applies only from FromDate to ToDate,
                        // compared as strings with today, so both dates must share the format of
                        // Global.getDateNow.
                        if (!isFullDate) {
                            String dateFrom = cur.getDate("FromDate");
                            String dateTo = cur.getDate("ToDate");
                            String dateNow = Global.getDateNow();
                            if (dateFrom.compareTo(dateNow) > 0 || dateTo.compareTo(dateNow) < 0) {
                                isEnable = false;
                            }
                        }
                        if (isEnable) {
                            if (isDiscRate) {
                                detailsRow[indexDetails].discCelsius = discOffer;
                            } else {
                                detailsRow[indexDetails].disc = discOffer;
                            }
                        }
                    }
                    // discount table
                    if (posPatterns.isShowDiscTable) {
                        // A table discount set as a rate is copied onto the new line; an amount is
                        // not.
                        if (isRateDiscTable) {
                            double disc = editDiscTable.getDouble();
                            if (disc != 0) detailsRow[indexDetails].discCelsius = disc;
                        }
                    }
                    // extra table
                    if (posPatterns.isShowExtraTable) {
                        if (isRateExtraTable) {
                            double extra = editExtraTable.getDouble();
                            if (extra != 0) detailsRow[indexDetails].extraCelsius = extra;
                        }
                    }
                    // check
                    detailsRow[indexDetails].checkBalance();
                    // cancel notes
                    if (isDeleteOrder) {
                        // Delete orders ask for a cancel reason for the new line.
                        showNotesCancel(detailsRow[indexDetails].matGUID);
                    }
                    // show headInfo customer
                    sendCustomerLCD(detailsRow[indexDetails].matName, ArbDbFormat.qty(detailsRow[indexDetails].qty) + "*" + ArbDbFormat.qty(detailsRow[indexDetails].price), detailsRow[indexDetails].matGUID);
                    // Captured before the cursor closes, for use in the UI Runnable.
                    final String priceGUID = cur.getGuid("PriceGUID");
                    final String matGUID = cur.getGuid("GUID");
                    // thread adapter
                    runOnUiThread(new Runnable() {
                        // On the UI thread: show, select the new line, offer quick prices, check
                        // offers on the selected line, and recompute totals.
                        public void run() {
                            try {
                                reloadDetails(false);
                                // Touch
                                detailsAdapter.setSelect(detailsRow[indexDetails].guid);
                                // open Prices
                                showPrices(priceGUID, matGUID);
                                // offers
                                if (isOffers) setOffersMaterials();
                                // total
                                reloadTotal();
                            } catch (Exception ex) {
                                Global.addError("Acc478", ex);
                            }
                        }
                    });
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc718", ex);
        }
    }

    @Override
    public void setOffersMaterials() {
        try {
            // Does nothing unless one of the two offer settings is on; total offers take over
            // completely when enabled.
            super.setOffersMaterials();
            if (!Setting.isOffersMaterials && !Setting.isOffersTotalMaterials) return;
            // only offers total or special
            if (Setting.isOffersTotalMaterials) {
                setOffersTotalMaterials();
                return;
            }
            int indexMain;
            double qtyMain;
            String sql;
            ArbDbCursor cur;
            try {
                // index main
                indexMain = detailsAdapter.selectRow;
                // No selected line, no offers.
                if (indexMain == -1) return;
                double fact = detailsAdapter.rows[indexMain].fact;
                // Quantity is measured in base units: 2 boxes of factor 12 make 24.
                qtyMain = detailsAdapter.rows[indexMain].qty * fact;
                // cur
                sql = " Select Materials.Number, Materials.Code, Materials.Name, Materials.LatinName, Materials.Color, Materials.GUID, OffersForm.MaterialGUID, OffersForm.GroupGUID, OffersForm.Qty as QtMain, OffersFormItems.Qty as Hold, OffersFormItems.Price as Price,  OffersFormItems.Unity as UnityID, " +
                        " case OffersFormItems.Unity " +
                        "    When 1 then Materials.Unit2 " +
                        "    When 2 then Materials.Unit3 " +
                        "    When 3 then Materials.Unit4 " +
                        "    When 4 then Materials.Unit5 " +
                        "    else Materials.Unity " +
                        "    end as UnityName, " +
                        " case OffersFormItems.Unity " +
                        "    When 1 then Materials.Unit2Fact " +
                        "    When 2 then Materials.Unit3Fact " +
                        "    When 3 then Materials.Unit4Fact " +
                        "    When 4 then Materials.Unit5Fact " +
                        "    else 1 " +
                        "    end as Fact " +
                        " From OffersForm ";
                sql += " inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID  ";
                sql += " inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID  ";
                // Offers are found by the selected material or its group, for all patterns or this
                // one.
                sql += " where  (OffersForm.MaterialGUID = '" + detailsAdapter.rows[indexMain].matGUID + "' or OffersForm.GroupGUID in (select GroupGUID from Materials where GUID = '" + detailsAdapter.rows[indexMain].matGUID + "'))";
                sql += " and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";
                cur = Global.conSync().rawQuery(sql);
            } catch (Exception ex) {
                Global.addError("Acc719", ex);
                return;
            }
            // if not offers
            try {
                int offersCount = cur.getCountRow();
                // No offer rows ends here; the finally block closes the cursor.
                if (offersCount == 0) {
                    return;
                }
                // cur
                cur.moveToFirst();
                // counts
                int countMain = 1;
                if (!cur.isAfterLast()) {
                    final double qtyMainInt = cur.getDouble("QtMain");
                    // Below the offer's main quantity nothing is given.
                    if (qtyMain < qtyMainInt) {
                        return;
                    }
                    // Whole multiples of the main quantity: 24 with QtMain 10 gives 2; a result of
                    // 0 is raised to 1.
                    countMain = (int) (qtyMain / qtyMainInt);
                    if (countMain == 0) countMain = 1;
                    // one offer
                    if (offersCount == 1) {
                        // A single offer row is added at once without asking.
                        double price = cur.getDouble("Price");
                        // details
                        String guid = cur.getGuid("GUID");
                        final double fact = cur.getDouble("Fact");
                        final String name = cur.getStr(Global.getFieldName());
                        // e.g. countMain 2, Hold 6 and factor 1 gives 12; with factor 12 it gives
                        // 1.
                        final double qtyAfterConv = countMain * (cur.getDouble("Hold") / fact);
                        int unityID = cur.getInt("UnityID");
                        String unityName = cur.getStr("UnityName");
                        // The main line's notes are set to the gift's name while it is still
                        // selected.
                        detailsAdapter.setNotes(name);
                        // Added as a new line with offers off, so the gift does not trigger offers
                        // again; indexMain links it to the main line.
                        addMaterial(guid, qtyAfterConv, price, unityID, unityName, "", fact, "", true, false, indexMain);
                        // Touch
                        detailsAdapter.setSelect(indexMain);
                        return;
                    }
                }
                // With several offer rows, one picker dialog opens per earned multiple, and each
                // pick adds one gift.
                for (int index = 1; index <= countMain; index++) {
                    final int indexMainFinal = indexMain;
                    // search dialog
                    final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
                    PosMaterialsAdapter adapter = new PosMaterialsAdapter();
                    adapter.execute(null, searchTable.dialog, Global.conSync(), sql, false, Const.defPath, "Name", -1, Setting.isShowImageCard);
                    searchTable.execute(adapter, false, false);
                    adapter.setOnSetRow(new OnSetRow() {
                        public void onSetRow(ArRow r) {
                            double qtyHold = ArbConvert.StrToDouble(r.hold1);
                            double qtyFact = ArbConvert.StrToDouble(r.fact);
                            double priceOffers = ArbConvert.StrToDouble(r.price);
                            // Each pick converts the held quantity by its unit factor; e.g. Hold
                            // 24 with factor 12 adds 2.
                            double qtyAfterConv = qtyHold / qtyFact;
                            detailsAdapter.setNotes(r.name);
                            addMaterial(r.guid, qtyAfterConv, priceOffers, ArbConvert.StrToInt(r.unityID), r.unityName, "", ArbConvert.StrToDouble(r.fact), "", true, false, indexMainFinal);
                            // Touch
                            detailsAdapter.setSelect(indexMainFinal);
                            // Close
                            searchTable.close();
                        }
                    });
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc719", ex);
        }
    }

    public void setOffersTotalMaterials() {
        // Checks every group that has a group-wide offer for this pattern against the selected
        // line.
        if (!Setting.isOffersTotalMaterials) return;
        try {
            // index main
            int indexMain = detailsAdapter.selectRow;
            // Rows with a zero group are skipped, leaving only group offers.
            String sql = " select GroupGUID from OffersForm where GroupGUID <> '00000000-0000-0000-0000-000000000000' ";
            sql += " and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";
            ArbDbCursor curGroups = Global.conSync().rawQuery(sql);
            try {
                curGroups.moveToFirst();
                while (!curGroups.isAfterLast()) {
                    String groupGUID = curGroups.getGuid("GroupGUID");
                    // The selected index is passed along so the selection can be restored after
                    // each change.
                    setOffersTotalMaterials(groupGUID, indexMain);
                    curGroups.moveToNext();
                }
            } finally {
                if (curGroups != null) curGroups.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc716", ex);
        }
    }

    private void setOffersTotalMaterials(String groupGUID, final int indexMain) {
        try {
            String sql;
            ArbDbCursor cur;
            try {
                // Group offers apply to all materials of a group; their gift lines carry the
                // negated offer number as indexOffer so they can be found again.
                sql = " Select OffersForm.Number, Materials.Code, Materials.Name, Materials.LatinName, Materials.Color, Materials.GUID, OffersForm.MaterialGUID, OffersForm.GroupGUID, OffersForm.Qty as QtMain, OffersFormItems.Qty as Hold, OffersFormItems.Price as Price,  OffersFormItems.Unity as UnityID, " +
                        " case OffersFormItems.Unity " +
                        "    When 1 then Materials.Unit2 " +
                        "    When 2 then Materials.Unit3 " +
                        "    When 3 then Materials.Unit4 " +
                        "    When 4 then Materials.Unit5 " +
                        "    else Materials.Unity " +
                        "    end as UnityName, " +
                        " case OffersFormItems.Unity " +
                        "    When 1 then Materials.Unit2Fact " +
                        "    When 2 then Materials.Unit3Fact " +
                        "    When 3 then Materials.Unit4Fact " +
                        "    When 4 then Materials.Unit5Fact " +
                        "    else 1 " +
                        "    end as Fact " +
                        " ,OffersForm.GUID as OffersFormGUID " +
                        " From OffersForm ";
                sql += " inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID  ";
                sql += " inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID  ";
                // Only forms with no material and this group count as group offers.
                sql += " where  (OffersForm.MaterialGUID = '00000000-0000-0000-0000-000000000000' and OffersForm.GroupGUID = '" + groupGUID + "')";
                sql += " and (OffersForm.PosPatternsGUID = '00000000-0000-0000-0000-000000000000' or OffersForm.PosPatternsGUID = '" + sqlText(posPatternsGUID) + "')";
                cur = Global.conSync().rawQuery(sql);
            } catch (Exception ex) {
                Global.addError("Acc717", ex);
                return;
            }
            // if not offers
            try {
                int offersCount = cur.getCountRow();
                if (offersCount == 0) {
                    return;
                }
                // cur
                cur.moveToFirst();
                // offers index
                int offersIndex = -1;
                // The first row's form identifies which gift lines getTotalOffersQty counts
                // towards the group total.
                String offersFormGUID = cur.getGuid("OffersFormGUID");
                // QtyTotal
                double qtyTotal = detailsAdapter.getTotalOffersQty(groupGUID, offersFormGUID);
                // counts
                int countMain = 1;
                // QtMain
                if (!cur.isAfterLast()) {
                    // e.g. form number 4 marks its gift lines with -4, apart from the zero or
                    // positive indexOffer of other lines.
                    offersIndex = cur.getInt("Number") * -1;
                    final double qtyMainInt = cur.getDouble("QtMain");
                    // Below the main quantity, the first gift line of this form has its quantity
                    // set to 0, and the main line is reselected.
                    if (qtyTotal < qtyMainInt) {
                        for (int index = 0; index < detailsAdapter.getCountRow(); index++) {
                            if (detailsAdapter.rows[index].indexOffer == offersIndex) {
                                detailsAdapter.setSelect(index);
                                detailsAdapter.setQtyOffer(0);
                                // Touch
                                detailsAdapter.setSelect(indexMain);
                                return;
                            }
                        }
                        return;
                    }
                    // e.g. QtMain 5 and a group total 12 gives countMain 2.
                    countMain = (int) (qtyTotal / qtyMainInt);
                    if (countMain == 0) countMain = 1;
                    // type exsit item
                    int indexExsit = -1;
                    // The last matching gift line is kept; it is updated in place rather than
                    // added again.
                    for (int i = 0; i < detailsAdapter.getCountRow(); i++) {
                        if (detailsAdapter.rows[i].indexOffer == offersIndex) {
                            indexExsit = i;
                        }
                    }
                    if (indexExsit != -1) {
                        // Touch
                        detailsAdapter.setSelect(indexExsit);
                        // The existing gift gets countMain as its quantity, then the main line is
                        // reselected.
                        detailsAdapter.setQtyOffer(countMain);
                        // Touch Main
                        detailsAdapter.setSelect(indexMain);
                        return;
                    }
                    // one offer
                    if (offersCount == 1) {
                        double price = cur.getDouble("Price");
                        // details
                        String guid = cur.getGuid("GUID");
                        final double fact = cur.getDouble("Fact");
                        // e.g. Hold 3, factor 1 and countMain 2 adds 6.
                        final double qtyAfterConv = cur.getDouble("Hold") / fact * countMain;
                        int unityID = cur.getInt("UnityID");
                        String unityName = cur.getStr("UnityName");
                        addMaterial(guid, qtyAfterConv, price, unityID, unityName, "", fact, "", true, false, offersIndex);
                        // Touch
                        detailsAdapter.setSelect(indexMain);
                        return;
                    }
                }
                // Several gift items: one picker, and the chosen item is multiplied by countMain.
                final double qtyAdd = countMain;
                final int indexOffer = offersIndex;
                // search dialog
                final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
                PosMaterialsAdapter adapter = new PosMaterialsAdapter();
                adapter.execute(null, searchTable.dialog, Global.conSync(), sql, false, Const.defPath, "Name", -1, Setting.isShowImageCard);
                searchTable.execute(adapter, false, false);
                adapter.setOnSetRow(new OnSetRow() {
                    public void onSetRow(ArRow r) {
                        try {
                            double qtyHold = ArbConvert.StrToDouble(r.hold1);
                            double qtyFact = ArbConvert.StrToDouble(r.fact);
                            double priceOffers = ArbConvert.StrToDouble(r.price);
                            double qtyAfterConv = qtyHold / qtyFact;
                            addMaterial(r.guid, qtyAfterConv * qtyAdd, priceOffers, ArbConvert.StrToInt(r.unityID), r.unityName, "", ArbConvert.StrToDouble(r.fact), "", true, false, indexOffer);
                            // Close
                            searchTable.close();
                            // Touch Main
                            detailsAdapter.setSelect(indexMain);
                        } catch (Exception ex) {
                            Global.addError("Acc717", ex);
                        }
                    }
                });
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc717", ex);
        }
    }

    private void showOptionUnity(final String guid, final String unity1, final String unity2, String unity3, String unity4, String unity5, final int defUnit, final boolean isAdd) {
        try {
            // A second call while the dialog shows is ignored.
            if (dialogUnity != null && dialogUnity.isShowing()) return;
            dialogUnity = new Dialog(this);
            dialogUnity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUnity.setContentView(R.layout.option_unity);
            Global.setLayoutLang(dialogUnity, R.id.layout_main);
            Global.setColorLayout(null, dialogUnity, R.id.layout_main, true);
            TextView title = (TextView) dialogUnity.findViewById(R.id.textTitle);
            title.setText(getLang(R.string.units));
            // Unit1
            if (!unity1.equals("")) {
                // Each unit button carries the material GUID, unit index 0 to 4 and name in its
                // tag for the clickers.
                MaterialItems uItems = new MaterialItems();
                uItems.guid = guid;
                uItems.unityID = 0;
                uItems.unityName = unity1;
                Button but = (Button) dialogUnity.findViewById(R.id.butUnit1);
                but.setText(unity1);
                but.setTag(uItems);
                // isAdd decides between adding a line and changing the unit of the selected line.
                if (isAdd) {
                    but.setOnClickListener(new unity_add_clicker());
                } else {
                    but.setOnClickListener(new unity_edit_clicker());
                }
                // The default unit's button gets a distinct background.
                if (defUnit == 0) {
                    but.setBackgroundColor(0xff009FE3);
                }
            } else {
                // A unit with no name hides its row.
                View layUnit0 = dialogUnity.findViewById(R.id.layoutUnit1);
                layUnit0.setVisibility(View.GONE);
            }
            // Unit2
            if (!unity2.equals("")) {
                MaterialItems uItems = new MaterialItems();
                uItems.guid = guid;
                uItems.unityID = 1;
                uItems.unityName = unity2;
                Button but = (Button) dialogUnity.findViewById(R.id.butUnit2);
                but.setText(unity2);
                but.setTag(uItems);
                if (isAdd) {
                    but.setOnClickListener(new unity_add_clicker());
                } else {
                    but.setOnClickListener(new unity_edit_clicker());
                }
                if (defUnit == 1) {
                    but.setBackgroundColor(0xff009FE3);
                }
            } else {
                View layUnit2 = dialogUnity.findViewById(R.id.layoutUnit2);
                layUnit2.setVisibility(View.GONE);
            }
            // Unit3
            if (!unity3.equals("")) {
                MaterialItems uItems = new MaterialItems();
                uItems.guid = guid;
                uItems.unityID = 2;
                uItems.unityName = unity3;
                Button but = (Button) dialogUnity.findViewById(R.id.butUnit3);
                but.setText(unity3);
                but.setTag(uItems);
                if (isAdd) {
                    but.setOnClickListener(new unity_add_clicker());
                } else {
                    but.setOnClickListener(new unity_edit_clicker());
                }
                if (defUnit == 2) {
                    but.setBackgroundColor(0xff009FE3);
                }
            } else {
                View layUnit3 = dialogUnity.findViewById(R.id.layoutUnit3);
                layUnit3.setVisibility(View.GONE);
            }
            // Unit4
            if (!unity4.equals("")) {
                MaterialItems uItems = new MaterialItems();
                uItems.guid = guid;
                uItems.unityID = 3;
                uItems.unityName = unity4;
                Button but = (Button) dialogUnity.findViewById(R.id.butUnit4);
                but.setText(unity4);
                but.setTag(uItems);
                if (isAdd) {
                    but.setOnClickListener(new unity_add_clicker());
                } else {
                    but.setOnClickListener(new unity_edit_clicker());
                }
                if (defUnit == 3) {
                    but.setBackgroundColor(0xff009FE3);
                }
            } else {
                View layUnit4 = dialogUnity.findViewById(R.id.layoutUnit4);
                layUnit4.setVisibility(View.GONE);
            }
            // Unit5
            if (!unity5.equals("")) {
                MaterialItems uItems = new MaterialItems();
                uItems.guid = guid;
                uItems.unityID = 4;
                uItems.unityName = unity5;
                Button but = (Button) dialogUnity.findViewById(R.id.butUnit5);
                but.setText(unity5);
                but.setTag(uItems);
                if (isAdd) {
                    but.setOnClickListener(new unity_add_clicker());
                } else {
                    but.setOnClickListener(new unity_edit_clicker());
                }
                if (defUnit == 4) {
                    but.setBackgroundColor(0xff009FE3);
                }
            } else {
                View layUnit5 = dialogUnity.findViewById(R.id.layoutUnit5);
                layUnit5.setVisibility(View.GONE);
            }
            // Tapping outside closes the dialog without adding.
            dialogUnity.setCanceledOnTouchOutside(true);
            dialogUnity.show();
        } catch (Exception ex) {
            Global.addError("Acc728", ex);
        }
    }

    @Override
    public boolean isReturnedSale() {
        // A pattern with typeMerge 1 is a returned-sale pattern; this drives the negative
        // quantities, the red editors and the skipped negative checks.
        if (posPatterns.typeMerge == 1) {
            return true;
        }
        return false;
    }

    public InfoBillPos getInfoBill(String theDate, boolean isNumber, boolean isNumberDay) throws Exception {
        // TimeMigrate setting
        if (ArbDbSetting.mergeTime1.trim().length() != 5) {
            // A merge time that is not five characters long is reset to "00:00".
            ArbDbSetting.mergeTime1 = "00:00";
        }
        // With server dates the stored procedure supplies the numbers and dates; on failure a
        // message asks for a server update and the local calculation follows.
        if (Setting.isUseDateReportWin()) {
            try {
                return getInfoBillMSSQL(theDate, isNumber, isNumberDay);
            } catch (Exception ex) {
                Global.addError("Acc1028", ex);
                showMes(R.string.mes_please_update_server_version);
            }
        }
        InfoBillPos info = new InfoBillPos();
        // get date time now
        info.date = Global.getDateNow();
        info.dateTime = Global.getDateTimeNow();
        // Number
        if (isNumber) {
            // Next number is the current maximum plus 1, over all patterns or only this one.
            if (Setting.isConsolidateNumberPOS) {
                info.number = Global.getMaxNumber("Pos") + 1;
            } else {
                info.number = Global.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'") + 1;
            }
        }
        // NumberDay
        if (isNumberDay) {
            try {
                // The daily number counts from the start of the current business day as
                // Global.getStartDateMigrate works it out.
                String dateMigrate = Global.getStartDateMigrate(theDate);
                // A start later than now moves back one day, so a sale before today's start joins
                // the previous day's sequence.
                if (dateMigrate.compareTo(Global.getDateTimeNow()) > 0) {
                    dateMigrate = ArbDateTime.incDay(dateMigrate, -1);
                }
                String whereNumberDay = "DateTime >= '" + dateMigrate + "'";
                if (!Setting.isConsolidateNumDayPOS) {
                    whereNumberDay += " and PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'";
                }
                // e.g. a highest NumberDay of 41 since that start gives 42.
                info.numberDay = Global.con().getValueMax("Pos", "NumberDay", whereNumberDay) + 1;
                info.dateMigrate = dateMigrate;
            } catch (Exception e) {
                Global.addError("Acc125", e);
                // A failure leaves the daily number at 0 rather than stopping the save.
                info.numberDay = 0;
            }
        }
        return info;
    }

    private InfoBillPos getInfoBillMSSQL(String theDate, boolean isNumber, boolean isNumberDay) throws Exception {
        // info
        InfoBillPos info = new InfoBillPos();
        // stored procedure call
        String sql = "proGetInfoBillPos" + Conv.quotedGuid("00000000-0000-0000-0000-000000000000");
        // Arguments are passed in the order the procedure takes them, each quoted by Conv.
        sql += ", " + Conv.quotedGuid(posPatternsGUID);
        sql += ", " + Conv.quotedBool(Setting.isConsolidateNumberPOS);
        sql += ", " + Conv.quotedStr(ArbDbSetting.mergeTime1);
        sql += ", null";
        sql += ", " + Conv.quotedBool(isNumber);
        sql += ", " + Conv.quotedBool(isNumberDay);
        if (!Setting.isConsolidateNumDayPOS) {
            sql += ", " + Conv.quotedBool(Setting.isConsolidateNumDayPOS);
        }
        // cursor
        ArbDbCursor cur = Global.con().rawQuery(sql);
        try {
            cur.moveToFirst();
            // No row leaves the InfoBillPos defaults.
            if (!cur.isAfterLast()) {
                info.number = cur.getInt("Number");
                info.numberDay = cur.getInt("NumberDay");
                info.date = cur.getDate("Date", false);
                info.dateTime = cur.getDateTime("DateTime");
                info.dateMigrate = cur.getDateTime("DateMigrate");
            }
        } finally {
            cur.close();
        }
        return info;
    }

    /**
     * Saves a new sales bill with its details.
     */
    public boolean addRowBill(final boolean isClear,
                              final boolean isRefresh,
                              final String theDate,
                              final String dateTime,
                              final String deliveryDate,
                              final String customerGuid,
                              final String hostGuid,
                              final String tableGUID,
                              final int typeBill,
                              final int payType,
                              String notes,
                              final int stateBill,
                              BillTotal billTotal) throws Exception {
        // check item total
        TTotalItems totalItems = detailsAdapter.getTotalItems();
        // Checks run in order and the first failure returns false: no lines, date, negative lines,
        // negative balance, missing customer, user discount limit, then negative totals.
        if (totalItems.itemsCount == 0) {
            Global.showMes(R.string.no_material);
            return false;
        }
        // check date
        if (!checkDateSave(theDate)) {
            return false;
        }
        // check negative
        if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
            if (detailsAdapter.checkNegativeItemsPos()) {
                return false;
            }
        }
        // Prohibit saving negative balances
        if (!detailsAdapter.checkBalance()) {
            return false;
        }
        //Provision of a customer
        if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_customer);
            return false;
        }
        // The Total column gets the lines' totalFinal, not billTotal.total.
        double total = totalItems.totalFinal;
        // check user discount
        if (!checkUserDisc(total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
            return false;
        }
        // payType cash & bank
        double payTotal = billTotal.payCash + billTotal.payBank;
        // PaymentID: both cash and bank gives -1, bank only 1, otherwise 0; e.g. cash 50 and bank
        // 20 gives payment 70 and id -1.
        int payId = 0;
        if (billTotal.payCash != 0 && billTotal.payBank != 0) {
            payId = -1;
        } else if (billTotal.payBank != 0) {
            payId = 1;
        }
        // A zero editor, or a hidden editor field, saves the current user.
        String editor = editEditor.getGUID();
        if (editor.equals("00000000-0000-0000-0000-000000000000")) {
            editor = Global.userGUID;
        }
        // show editor
        if (!posPatterns.isShowEditor) {
            editor = Global.userGUID;
        }
        // Prohibit saving negative
        if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
            if (billTotal.totalFinal < 0 || billTotal.total < 0 || billTotal.totalMats < 0) {
                showMes(R.string.mes_you_can_save_negative);
                return false;
            }
        }
        // send customer lcd
        sendCustomerLCD(getLang(R.string.total), ArbDbFormat.price(billTotal.totalNet));
        // SaveRow table
        lastSaveGuid = Global.newGuid();
        // InfoBill
        InfoBillPos infoBill = getInfoBill(theDate, true, true);
        // customer name as notes in offline mode
        if (Global.isConOffline1 && !customerGuid.equals(posPatterns.defCustGUID)) {
            // Offline, a non-default customer's name is stored in empty notes.
            if (notes.equals("")) {
                // cursor
                notes = Global.conSync().getValue("Customers", Global.getFieldName(), "GUID = '" + customerGuid + "'", "");
            }
        }
        // Forty-one columns, each bound by position below; a new column needs a placeholder and a
        // bind in the same position.
        String sql = " insert into " + tableName + " ";
        sql += " (Number, NumberDay, GUID, CustomerGUID, AddressID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, TotalMats, Total, TotalFinal, TotalNet, Payment, PaymentID, PayCash, PayBank, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Paid, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, DeviceSave, UserCreateGUID, EditorGUID, SecurityID, ModifiedDate, UserGUID) ";
        sql += " values ";
        sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        // The GUID comes from lastSaveGuid, set just before; getInfoBill supplies Number and
        // NumberDay.
        ArbDbStatement statement = Global.con().compileStatement(sql);
        int index = 1;
        statement.bindInt(index++, infoBill.number); // Number
        statement.bindInt(index++, infoBill.numberDay); // NumberDay
        statement.bindGuid(index++, lastSaveGuid); // GUID
        statement.bindGuid(index++, customerGuid); // CustomerGUID
        statement.bindInt(index++, addressID); // AddressID
        statement.bindInt(index++, stateBill); // StateBill
        statement.bindGuid(index++, hostGuid); // HostGUID
        statement.bindGuid(index++, tableGUID); // TableGUID
        // The passed date is used unless printing-date or server-date mode applies, when
        // getInfoBill's date and time replace it.
        if (!isSaveDatePrinting && !Setting.isUseDateReportWin()) {
            statement.bindDate(index++, theDate); // Date
        } else {
            statement.bindDate(index++, infoBill.date); // Date
        }
        if (!isSaveDatePrinting && !Setting.isUseDateReportWin()) {
            statement.bindDateTime(index++, dateTime); // DateTime
        } else {
            statement.bindDateTime(index++, infoBill.dateTime); // DateTime
        }
        statement.bindDateTime(index++, deliveryDate); // DeliveryDate
        statement.bindDouble(index++, billTotal.totalMats); // material total
        statement.bindDouble(index++, total); // Total
        statement.bindDouble(index++, billTotal.totalFinal); // TotalFinal
        statement.bindDouble(index++, billTotal.totalNet); // TotalNet
        statement.bindDouble(index++, payTotal); // payTotal
        statement.bindInt(index++, payId); // PaymentID
        statement.bindDouble(index++, billTotal.payCash); // PayCash
        statement.bindDouble(index++, billTotal.payBank); // PayBank
        statement.bindDouble(index++, billTotal.disc); // Disc
        statement.bindDouble(index++, billTotal.discCelsius); // DiscCelsius
        statement.bindDouble(index++, billTotal.extra); // Extra
        statement.bindDouble(index++, billTotal.extraCelsius); // ExtraCelsius
        statement.bindDouble(index++, billTotal.tax); // Tax
        statement.bindDouble(index++, billTotal.taxCelsius); // TaxCelsius
        statement.bindDouble(index++, amountPaid); // amountPaid
        statement.bindInt(index++, 0); // Printer
        statement.bindInt(index++, typeBill); // TypeBill
        statement.bindInt(index++, payType); // PayType
        statement.bindStr(index++, notes); // notes
        statement.bindGuid(index++, posPatternsGUID); // PosPatternsGUID
        statement.bindInt(index++, 0); // IsExport
        statement.bindGuid(index++, "00000000-0000-0000-0000-000000000000"); // ExportGUID
        statement.bindGuid(index++, "00000000-0000-0000-0000-000000000000"); // WebGUID
        statement.bindInt(index++, 0); // CloseType
        statement.bindInt(index++, Global.getDeviceSave()); // DeviceSaveID
        statement.bindGuid(index++, Global.userGUID); // UserCreateGUID
        statement.bindGuid(index++, editor); // EditorGUID
        statement.bindInt(index++, f_SecurityID); // SecurityID
        statement.bindDateTime(index++, Global.getDateTimeNow()); // ModifiedDate
        statement.bindGuid(index++, Global.userGUID); // UserGUID
        // insert
        statement.executeInsert();
        // saveDetails
        detailsAdapter.saveDetails(lastSaveGuid);
        //add new state bill
        addStateRow(infoBill.number, lastSaveGuid, 0, billTotal.totalNet, totalItems.itemsCount);
        // current Number
        if (!isClear || isRefresh) {
            // The new bill becomes current unless the screen is being cleared without refresh:
            // isClear true with isRefresh false leaves the old current bill.
            currentGuid = lastSaveGuid;
            currentNumber = infoBill.number;
        }
        // Save Complete
        Global.showMes(R.string.meg_added_successfully);
        // Change Card
        startChangeCard();
        // Reached only after the insert, lines, state row and message.
        return true;
    }

    // get billTotal from POS
    public BillTotal getTotal() {
        // Builds the totals for saving from the lines and the editors reloadTotal filled.
        TTotalItems totalItems = detailsAdapter.getTotalItems();
        BillTotal item = new BillTotal();
        item.total = totalItems.total;
        item.vatItems = detailsAdapter.getVatItems();
        item.disc = 0;
        item.discTable = 0;
        item.extra = 0;
        item.tax = 0;
        item.discCelsius = 0;
        item.discCelsiusTable = 0;
        item.extraCelsius = 0;
        item.taxCelsius = 0;
        item.totalMats = totalItems.totalMats;
        // e.g. total 200 with a 10% discount gives discCelsius 10 and disc 20; an amount discount
        // leaves discCelsius 0.
        if (isRateDisc) {
            item.discCelsius = editDiscount.getDouble();
            item.disc = (item.total * item.discCelsius) / 100.0;
        } else {
            item.disc = editDiscount.getDouble();
        }
        // Table discount and extra keep only the field matching their mode; the other stays at its
        // default.
        if (isRateDiscTable) {
            item.discCelsiusTable = editDiscTable.getDouble();
        } else {
            item.discTable = editDiscTable.getDouble();
        }
        // extra table
        if (isRateExtraTable) {
            item.extraCelsiusTable = editExtraTable.getDouble();
        } else {
            item.extraTable = editExtraTable.getDouble();
        }
        // extra
        item.extra = editExtra.getDouble();
        item.extraCelsius = 0;
        // With a tax rate, total becomes total less discount plus extra, and tax is taken from
        // that: 200 - 20 + 5 = 185, 15% gives 27.75.
        if (isRateTax) {
            item.taxCelsius = editTax.getDouble();
            item.total = item.total - item.disc;
            item.total = item.total + item.extra;
            item.tax = (item.total * item.taxCelsius) / 100.0;
        } else {
            item.tax = editTax.getDouble();
        }
        // Final total, payments and net are read back from the editors, not recomputed.
        item.totalFinal = editTotalFinal.getDouble();
        item.payCash = editFirstPaymentCash.getDouble();
        item.payBank = editFirstPaymentBank.getDouble();
        item.totalNet = editNet.getDouble();
        return item;
    }

    /**
     * After an add, a number already used by another bill of the same sequence is replaced with
     * the next free number.
     */
    public void ckeckNumberAdd(int theNumber, String theGuid) {
        try {
            if (theGuid.equals("00000000-0000-0000-0000-000000000000")) return;
            if (theNumber < 0) return;
            // With per-pattern numbering, only this pattern's bills are compared.
            String where = " GUID <> '" + theGuid + "' and Number = " + Integer.toString(theNumber);
            if (!Setting.isConsolidateNumberPOS) {
                where += " and (PosPatternsGUID = '" + sqlText(posPatternsGUID) + "') ";
            }
            if (Global.con().getCount(tableName, where) > 0) {
                // The new number is the current maximum plus 1, without a daily number.
                InfoBillPos infoBill = getInfoBill(Global.getDateNow(), true, false);
                // Cur
                String sql = " update " + tableName + " set ";
                sql += " Number = " + Integer.toString(infoBill.number) + " ";
                sql += " where GUID = '" + theGuid + "'";
                Global.con().execSQL(sql);
            }
        } catch (Exception ex) {
            Global.addError("Acc024", ex);
        }
    }

    /**
     * Runs the duplicate-number check, then clears or reloads on the UI thread.
     */
    @Override
    public void afterAdd(final boolean isClear, final boolean isRefresh) {
        super.afterAdd(isClear, isRefresh);
        // check number
        ckeckNumberAdd(currentNumber, lastSaveGuid);
        // runOnUiThread
        runOnUiThread(new Runnable() {
            public void run() {
                // Clearing needs both the caller's isClear and the isNewAfterAdd setting;
                // otherwise a refresh reopens the saved bill.
                if (isClear && Setting.isNewAfterAdd) {
                    clearRow();
                } else {
                    if (isRefresh) {
                        getRecord(currentNumber, lastSaveGuid);
                    }
                }
            }
        });
    }

    /**
     * Updates the current bill the same way addRowBill inserts one, leaving Number, NumberDay and
     * creator unchanged.
     */
    public boolean modifiedRowBill(final boolean isClear,
                                   final boolean isRefresh,
                                   String theDate,
                                   String dateTime,
                                   final String deliveryDate,
                                   final String customerGuid,
                                   final String hostGuid,
                                   final String tableGUID,
                                   final int typeBill,
                                   final int payType,
                                   String notes,
                                   final int stateBill,
                                   final BillTotal billTotal) throws Exception {
        // check item total
        TTotalItems totalItems = detailsAdapter.getTotalItems();
        // Same first checks as adding, without the balance check.
        if (totalItems.itemsCount == 0) {
            Global.showMes(R.string.no_material);
            return false;
        }
        // check date
        if (!checkDateSave(theDate)) {
            return false;
        }
        // check negative
        if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
            if (detailsAdapter.checkNegativeItemsPos()) {
                return false;
            }
        }
        // Customer
        if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_customer);
            return false;
        }
        // SaveRow Date
        if (isSaveDatePrinting) {
            // Server dates take the procedure's date and time; otherwise only a bill not dated
            // today is moved to now.
            if (Setting.isUseDateReportWin()) {
                InfoBillPos infoBill = getInfoBill(theDate, false, false);
                theDate = infoBill.date;
                dateTime = infoBill.dateTime;
            } else {
                if (!theDate.equals(Global.getDateNow())) {
                    theDate = Global.getDateNow();
                    dateTime = Global.getDateTimeNow();
                }
            }
        }
        // customer name as notes in offline mode
        if (Global.isConOffline1 && !customerGuid.equals(posPatterns.defCustGUID)) {
            // Offline, a non-default customer's name fills empty notes, as on adding.
            if (notes.equals("")) {
                // cursor
                notes = Global.conSync().getValue("Customers", Global.getFieldName(), "GUID = '" + customerGuid + "'", "");
            }
        }
        double total = totalItems.totalFinal;
        // check user discount
        if (!checkUserDisc(total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
            return false;
        }
        //  Distribution prohibited from changing invoice after merge
        if (TypeApp.modeApp == ModeApp.Distribution) {
            // Distribution forbids changing a bill that was already exported.
            if (Global.con().getValueBool(tableName, "IsExport", "GUID = '" + currentGuid + "'", false)) {
                showMes(R.string.mes_can_not_modify_merged_invoice);
                return false;
            }
        }
        String editor = editEditor.getGUID();
        if (editor.equals("00000000-0000-0000-0000-000000000000")) {
            editor = Global.userGUID;
        }
        // show editor
        if (!posPatterns.isShowEditor) {
            editor = Global.userGUID;
        }
        // payType cash & bank
        double payTotal = billTotal.payCash + billTotal.payBank;
        int payId = 0;
        if (billTotal.payCash != 0 && billTotal.payBank != 0) {
            payId = -1;
        } else if (billTotal.payBank != 0) {
            payId = 1;
        }
        // Prohibit saving negative
        if (Setting.isCheckNegativeItemsPos && !isReturnedSale()) {
            // Negative totalMats blocks the save only when Global.isBalanceZero says it is not
            // zero; the three values are then shown.
            if (billTotal.totalFinal < 0 || billTotal.total < 0 || billTotal.totalMats < 0 && !Global.isBalanceZero(billTotal.totalMats)) {
                showMes(R.string.mes_you_can_save_negative);
                showMes("totalFinal:" + billTotal.totalFinal);
                showMes("total:" + billTotal.total);
                showMes("totalMats:" + billTotal.totalMats);
                return false;
            }
        }
        // send customer lcd
        sendCustomerLCD(getLang(R.string.total), ArbDbFormat.price(billTotal.totalNet));
        // Cur
        String sql = " update " + tableName + " set ";
        sql += " CustomerGUID = ?, AddressID = ?, HostGUID = ?, TableGUID = ?, StateBill = ?, Notes = ?, Date = ?, DateTime = ?, DeliveryDate = ?, TotalMats = ?, Total = ?, TotalFinal = ?, TotalNet = ?, Payment = ?, PaymentID = ?, PayCash = ?, PayBank = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, Paid = ?, TypeBill = ?, PayType = ?, DeviceSave = ?, PosPatternsGUID = ?, EditorGUID = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ";
        sql += " where GUID = ? ";
        // Printing and refresh after modify use lastSaveGuid, so it now points at this bill.
        lastSaveGuid = currentGuid;
        ArbDbStatement statement = Global.con().compileStatement(sql);
        int index = 1;
        statement.bindGuid(index++, customerGuid); // CustomerGUID
        statement.bindInt(index++, addressID); // AddressID
        statement.bindGuid(index++, hostGuid); // HostGUID
        statement.bindGuid(index++, tableGUID); // TableGUID
        statement.bindInt(index++, stateBill); // StateBill
        statement.bindStr(index++, notes); // Notes
        statement.bindDate(index++, theDate); // Date
        statement.bindDateTime(index++, dateTime); // DateTime
        statement.bindDateTime(index++, deliveryDate); // DeliveryDate
        statement.bindDouble(index++, billTotal.totalMats); // material total
        statement.bindDouble(index++, total); // total
        statement.bindDouble(index++, billTotal.totalFinal); // TotalFinal
        statement.bindDouble(index++, billTotal.totalNet); // TotalNet
        statement.bindDouble(index++, payTotal); // payTotal
        statement.bindInt(index++, payId); // PaymentID
        statement.bindDouble(index++, billTotal.payCash); // PayCash
        statement.bindDouble(index++, billTotal.payBank); // PayBank
        statement.bindDouble(index++, billTotal.disc); // Discount
        statement.bindDouble(index++, billTotal.discCelsius); // DiscountCelsius
        statement.bindDouble(index++, billTotal.extra); // Extra
        statement.bindDouble(index++, billTotal.extraCelsius); // ExtraCelsius
        statement.bindDouble(index++, billTotal.tax); // Tax
        statement.bindDouble(index++, billTotal.taxCelsius); // TaxCelsius
        statement.bindDouble(index++, amountPaid); // Paid
        statement.bindInt(index++, typeBill); // TypeBill
        statement.bindInt(index++, payType); // PayType
        statement.bindInt(index++, Global.getDeviceSave()); // DeviceSaveID
        statement.bindStr(index++, posPatternsGUID); // PosPatternsGUID
        statement.bindGuid(index++, editor); // EditorGUID
        statement.bindInt(index++, f_SecurityID); // SecurityID
        statement.bindDateTime(index++, Global.getDateTimeNow()); // ModifiedDate
        statement.bindGuid(index++, Global.userGUID); // UserGUID
        statement.bindGuid(index++, currentGuid);
        // Thirty-two set columns plus the GUID, bound by position.
        statement.executeUpdate();
        // saveDetails
        detailsAdapter.saveDetails(currentGuid);
        //add new state bill
        addStateRow(currentNumber, currentGuid, 1, billTotal.totalNet, totalItems.itemsCount);
        // Save Complete
        Global.showMes(R.string.meg_update_successfully);
        // Change Card
        startChangeCard();
        // The lines are saved again under the same GUID and a state row is added.
        return true;
    }

    @Override
    public void afterModified(final boolean isClear, final boolean isRefresh) {
        // Clears when isClear and isNewAfterModified allow, otherwise reopens the bill if a
        // refresh was asked.
        super.afterModified(isClear, isRefresh);
        // runOnUiThread
        runOnUiThread(new Runnable() {
            public void run() {
                if (isClear && Setting.isNewAfterModified) {
                    clearRow();
                } else {
                    if (isRefresh) {
                        getRecord(currentNumber, currentGuid);
                    }
                }
            }
        });
    }

    @Override
    public void deleteRow() throws Exception {
        // Final deletion removes lines and the row; otherwise stock is returned and the bill is
        // marked with state 3.
        if (posPatterns.isDeleteFinal) {
            // delete details
            detailsAdapter.deleteDetails(currentGuid);
            // delete row
            super.deleteRow();
        } else {
            // cancel qty
            Global.deleteMaterialQty("PosItems", currentGuid, getStoreGuidMain(), false, true);
            // cur
            String sql = " update " + tableName + " set ";
            // This state is the one the search filter hides when deleted bills are not shown.
            sql += " StateBill = " + Integer.toString(3) + " ";
            sql += " where GUID = '" + currentGuid + "' ";
            // Cur
            deleteRow(sql);
        }
    }

    public void previewBill(View view) {
        // Preview always uses the default name language.
        clickPrintPos(view, Setting.isPrintLatinDefault, true);
    }

    // Print button: payment, bill type and calculator as the settings ask, then save and print
    public void clickPrint(View view) {
        // Prints in the default language, previewing if the setting asks.
        clickPrintPos(view, Setting.isPrintLatinDefault, Setting.isPrintPreview);
    }

    public void clickPrintPos(View view, boolean isLatinName, boolean isPrintPreview) {
        // The amount offered to the payment dialogs is the net.
        double total = editNet.getDouble();
        boolean isCloseBill = posPatterns.isCloseAfterPrint;
        // Only the first enabled step opens: payment, then bill type, then calculator, which shows
        // only for payType 0; otherwise printing goes straight on.
        if (Setting.isShowPaymentPrint) {
            // Futures (credit) only for a customer other than the cash customer, and for a user who may
            // sell on credit, as on the bills
            String customerGUID = getCustomerGUID();
            // Credit is offered only to a real customer other than the default who has the
            // allow_futures permission.
            boolean isShowFutures = !customerGUID.equals(posPatterns.defCustGUID) && !customerGUID.equals("00000000-0000-0000-0000-000000000000")
                    && ArbDbUser.isView("allow_futures");
            showPayment(total, view, isLatinName, isPrintPreview, isCloseBill, isShowFutures, posPatterns.isCardPayment);
        } else if (Setting.isShowTypeBillPrint) {
            showTypeBill(total, view, isLatinName, isPrintPreview, isCloseBill, payType);
        } else if (Setting.isShowCalculatorAfterPrinting && payType == 0) {
            showCalculator(total, view, isLatinName, isPrintPreview, isCloseBill);
        } else {
            clickPrintPos2(view, isLatinName, isCloseBill, isPrintPreview);
        }
    }

    @Override
    public String getSqlAdapter(String adapterFind) {
        String sql = "";
        super.getSqlAdapter(adapterFind);
        try {
            // The pattern filter is always added; the typed text adds an OR group of matches.
            String where = getwhereAdapter();
            String whereSearch = "";
            if (!adapterFind.equals("")) {
                // quotes escaped for the SQL text
                String findSql = adapterFind.replace("'", "''");
                // field
                whereSearch = " ((Customers." + Global.getFieldName() + " LIKE '%" + findSql + "%') ";
                // Phone and mobile must match exactly, names only partly.
                whereSearch += " or (Customers.Phone = '" + findSql + "') ";
                whereSearch += " or (Customers.Mobile = '" + findSql + "') ";
                whereSearch += " or (Tables." + Global.getFieldName() + " LIKE '%" + findSql + "%') ";
                // MSSQL compares the numbers as text, other databases compare them directly.
                if (Global.getTypeCon() == TypeSQL.MSSQL) {
                    whereSearch += " or (CONVERT(varchar, Pos.Number) = '" + findSql + "') ";
                    whereSearch += " or (CONVERT(varchar, Pos.NumberDay) = '" + findSql + "') ";
                } else {
                    whereSearch += " or (Pos.Number = '" + findSql + "') ";
                    whereSearch += " or (Pos.NumberDay = '" + findSql + "') ";
                }
                if (Setting.isPrintQrInvoice || Setting.isPrintBarcodeInvoice) {
                    // A nine-character code from an invoice QR or barcode is also tried as a
                    // number, e.g. "000000123" matches bill 123.
                    if (adapterFind.length() == 9) {
                        int findNumber = ArbConvert.StrToInt(adapterFind);
                        if (findNumber != 0) {
                            whereSearch += " or (Pos.Number = '" + Integer.toString(findNumber) + "') ";
                        }
                    }
                    // A 36-character text is tried as the bill GUID.
                    if (adapterFind.length() == 36) {
                        whereSearch += " or (Pos.GUID = '" + findSql + "') ";
                    }
                }
                whereSearch += " ) ";
            }
            // cursor
            sql = " select ";
            // MSSQL limits with top, others with LIMIT at the end.
            if (Global.getTypeCon() == TypeSQL.MSSQL) {
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);
            }
            sql += " Pos.StateBill, Pos.TypeBill, Pos.Printer, ";
            sql += " Pos.Number as Number, Pos.GUID as GUID, '' as Code,  ";
            if (Global.getTypeCon() == TypeSQL.MSSQL) {
                // The box text joins number, daily number, date, customer and table with the
                // literal "/n"; each database has its own concatenation.
                sql += "  CONVERT(varchar, Pos.Number) +  ' (' + CONVERT(varchar, Pos.NumberDay) + ')' + '/n' + SUBSTRING(CONVERT(varchar, Pos.Date), 1, 11) ";
                sql += " + '/n' + coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " + '/n' + coalesce(Tables." + Global.getFieldName() + ", '') ";
            } else if (Global.getTypeCon() == TypeSQL.MySQL || Global.getTypeCon() == TypeSQL.Web) {
                sql += " CONCAT(  Pos.Number , ' (' , Pos.NumberDay , ')' , '/n' , substr(Pos.Date, 1, 10) ";
                sql += " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " , '/n' , coalesce(Tables." + Global.getFieldName() + ", '')) ";
            } else {
                sql += "(  Pos.Number || ' (' || Pos.NumberDay || ')' || '/n' || substr(Pos.Date, 1, 10) ";
                sql += " || '/n' || coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " || '/n' || coalesce(Tables." + Global.getFieldName() + ", '') )";
            }
            sql += " as Name, ";
            sql += " Pos.Notes as Notes ";
            sql += " from Pos ";
            sql += " left join Tables on Tables.GUID = Pos.TableGUID";
            sql += " left join Customers on Customers.GUID = Pos.CustomerGUID";
            // where
            if (!whereSearch.equals("")) {
                // Typed search and pattern filter are joined with and.
                sql += " where " + whereSearch;
                if (!where.equals("")) {
                    sql += " and " + where;
                }
            } else {
                if (!where.equals("")) {
                    sql += " where " + where;
                }
            }
            // orderby
            sql += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";
            // Newest bills come first within each state.
            if (Global.getTypeCon() != TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
        } catch (Exception ex) {
            Global.addError("Acc259", ex);
            Global.addMes(sql);
        }
        return sql;
    }

    @Override
    public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act, Dialog dialog, String sql) {
        PosSearchAdapter adapter = new PosSearchAdapter();
        adapter.execute(act, dialog, Global.con(), sql, Setting.isShowCode, "", nameField, -1, Setting.isShowImageCard);
        // set column
        adapter.setOnSetRow(new OnSetRow() {
            // Tapping a box opens that bill and closes the search.
            public void onSetRow(ArRow r) {
                try {
                    int indexCurr = -1;
                    clickGetRecord(indexCurr, r.guid);
                    // Set Button
                    closeDialogSearch();
                } catch (Exception ex) {
                    Global.addError("Acc118", ex);
                }
            }
        });
        return adapter;
    }

    /**
     * Quick prices open only when the pattern uses them and the material has a price list.
     */
    private void showPrices(String priceGUID, final String matGUID) {
        if (!posPatterns.isUseQuickPrice) return;
        if (priceGUID.equals("00000000-0000-0000-0000-000000000000")) return;
        try {
            // sql
            String sql = " select * from Prices ";
            sql += " where GUID = '" + priceGUID + "'";
            // search dialog
            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            PosPricesAdapter priceAdapter = new PosPricesAdapter();
            priceAdapter.imageGUID = matGUID;
            priceAdapter.execute(null, searchTable.dialog, Global.conSync(), sql, true, "", "Name", -1, Setting.isShowImageCard);
            searchTable.execute(priceAdapter);
            priceAdapter.setOnSetRow(new OnSetRow() {
                public void onSetRow(ArRow r) {
                    try {
                        // The chosen value replaces the selected line's total or price, as
                        // isQuickPriceTotal decides.
                        if (Setting.isQuickPriceTotal) {
                            detailsAdapter.setTotal(ArbConvert.StrToDouble(r.name));
                        } else {
                            detailsAdapter.setPrice(ArbConvert.StrToDouble(r.name));
                        }
                        // Close
                        searchTable.close();
                    } catch (Exception ex) {
                        Global.addError("Acc118", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc118", ex);
        }
    }

    public void showPayment(double total, final View view, final boolean isLatinName, final boolean isPrintPreview, final boolean isCloseBill, final boolean isShowFutures, final boolean isShowCard) {
        new PaymentDialog(POS.this, total, view, isLatinName, isPrintPreview, isCloseBill, isShowFutures, isShowCard);
    }

    public void showTypeBill(double total, final View view, final boolean isLatinName, final boolean isPrintPreview, final boolean isCloseBill, int payment) {
        new TypeBillDialog(POS.this, total, view, isLatinName, isPrintPreview, isCloseBill, payment);
    }

    public void showCalculator(double total, final View view, final boolean isLatinName, final boolean isPrintPreview, final boolean isCloseBill) {
        new CalculatorDialog(POS.this, total, view, isLatinName, isPrintPreview, isCloseBill);
    }

    public void openCashDrawerNew() {
        // The cash drawer is opened for the current user.
        Global.printerGlobal.openCashDrawer(this, Global.userGUID);
    }

    @Override
    public String getwhereAdapter() {
        super.getwhereAdapter();
        // Returns the filter reloadSettingPos built.
        return whereField;
    }

    @Override
    public void clickNewRow() {
        super.clickNewRow();
        // main activity
        try {
            // A new bill also restarts the main screen.
            Global.act.restartScreen();
        } catch (Exception ex) {
            Global.addError("Acc1018", ex);
        }
    }

    @Override
    public void clearRow() {
        // Resets the bill state to the pattern defaults and reloads an empty list.
        super.clearRow();
        try {
            addressID = 0;
            amountPaid = 0;
            // editors
            if (editEditor != null) {
                editEditor.setGUID(Global.userGUID);
            }
            editTax.setHint("");
            // a new bill is for the screen's table (MapTable's TableGUID extra)
            tableGUID = getIntent().getExtras().getString("TableGUID", "00000000-0000-0000-0000-000000000000");
            // The table comes from the screen's "TableGUID" extra, or zero when absent.
            typeBill = posPatterns.defTypeBill;
            payType = posPatterns.defPayType;
            stateBill = posPatterns.defStateBill;
            if (editCustomers != null) editCustomers.setGUIDNotEvent(posPatterns.defCustGUID);
            editDiscount.setText("");
            editExtra.setText("");
            editTax.setText("");
            reloadDetails(true);
            // The customer display is sent -1 with an empty text.
            Global.act.sendCustomer1(-1, "");
        } catch (Exception ex) {
            Global.addError("Acc1022", ex);
        }
    }

    /**
     * Manage the return of barcodes after reading from the Cam
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Request 6 is a material barcode scan, 10 a customer QR scan.
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String barcode = intent.getStringExtra("SCAN_RESULT").trim();
                    setBarcode(barcode);
                    // Search Materials
                    searchBarcode(barcode);
                } else if (resultCode == RESULT_CANCELED) {
                    //Handle cancel
                    showMes(getLang(R.string.cancel_barcode));
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    String barcode = intent.getStringExtra("SCAN_RESULT").trim();
                    // Only a 36-character result is tried as a customer GUID.
                    if (barcode.length() == 36) {
                        closeDialogCust(barcode);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    //Handle cancel
                    showMes(getLang(R.string.cancel_barcode));
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc347", ex);
        }
    }

    // search materials by barcode, code or name
    private boolean searchBarcode(String barcode) {
        try {
            // barcode mapped to material
            String todoBacode = ArbDbMaterials.funGetBarcodeMat(barcode);
            // A barcode with no mapping is searched as it is.
            if (todoBacode.equals("")) todoBacode = barcode;

            // filter Qty <= 0
            String whereBarcode = "";
            // With warehouse hiding, only materials with stock are found.
            if (Setting.isMatWarehouseHide) {
                whereBarcode = " and (Qty > 0) ";
            }
            // Materials by barcode or name
            barcode = todoBacode.trim();
            // Search order: any of the five barcodes, then code, name or Latin name, then scale
            // barcode, then customer GUID; the first hit wins.
            if (!barcode.equals("")) {
                // quotes escaped for the SQL text
                String barcodeSql = barcode.replace("'", "''");
                // Materials by barcode
                String matGUID = Global.conSync().getValueGuid("Materials", "GUID", "(IsView = 1) and (IsViewPos = 1) and " +
                        "(Barcode = '" + barcodeSql + "' or Barcode2 = '" + barcodeSql + "' or Barcode3 = '" + barcodeSql +
                        "' or Barcode4 = '" + barcodeSql + "' or Barcode5 = '" + barcodeSql + "') " + whereBarcode);

                // The quantity comes from getNumberCul, 1 here; 0 is raised to 1.
                if (!matGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    double qty = getNumberCul();
                    if (qty == 0) qty = 1.0;
                    addMaterial(matGUID, qty, 0, barcode, false);
                    editBarcode.setText("");
                    clearNumberCul();
                    return true;
                }
                // Materials by name
                matGUID = Global.conSync().getValueGuid("Materials", "GUID", "(IsView = 1) and (IsViewPos = 1) " +
                        "and (UPPER(Code) = '" + barcodeSql.toUpperCase() + "' or UPPER(Name) = '" + barcodeSql.toUpperCase() + "' " +
                        "or UPPER(LatinName) = '" + barcodeSql.toUpperCase() + "')" + whereBarcode);
                // Code and names match exactly but ignore case.
                if (!matGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    double qty = getNumberCul();
                    if (qty == 0) qty = 1.0;
                    addMaterial(matGUID, qty, 0, "", false);
                    editBarcode.setText("");
                    clearNumberCul();
                    return true;
                }
                // search composite
                if (searchCompositeBarcode(barcode)) return true;
                // a customer's QR: his GUID
                if (barcode.length() == 36 && closeDialogCust(barcode)) {
                    // A customer QR becomes the bill's customer and the field is cleared.
                    editBarcode.setText("");
                    return true;
                }

                // select all
                editBarcode.selectAll();
            }
        } catch (Exception ex) {
            Global.addError("Acc401", ex);
        }
        return false;
    }

    // Search Composite Barcode
    private boolean searchCompositeBarcode(String barcode) {
        // A scale barcode holds a code, and may hold a quantity or price.
        try {
            if (ArbDbSecurity.isDemo()) return false;
            // A barcodeCode of 0 turns scale barcodes off.
            if (Setting.barcodeCode == 0) return false;
            // barcodeBalance
            BarcodeBalance item = Global.getBarcodeBalance(barcode);
            // No code decoded means this is not a scale barcode.
            if (item.code.equals("")) return false;
            // Materials Code
            String matCode = item.code;
            // calculator code
            String codeCal = getCodeCal();
            // Materials by code
            String matGUID = "00000000-0000-0000-0000-000000000000";
            // getCodeCal returns "" here, so the barcode's code is used.
            if (!codeCal.equals("")) {
                matGUID = Global.conSync().getValueGuid("Materials", "GUID", "Code = '" + codeCal + "'");
            }
            if (matGUID.equals("00000000-0000-0000-0000-000000000000")) {
                matGUID = Global.conSync().getValueGuid("Materials", "GUID", "Code = '" + matCode + "'");
            }
            if (!matGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // check filter qty
                double qty = 1.0;
                if (!item.qty.equals("")) {
                    qty = ArbConvert.StrToDouble(item.qty);
                }
                // price
                double price = 0;
                if (!item.price.equals("")) {
                    price = ArbConvert.StrToDouble(item.price);
                    // decimal zero
                    if (Setting.decimalNumberPrice == 1) {
                        // decimalNumberPrice gives the price's decimals: "01250" with 2 becomes
                        // 12.5, which addMaterial may turn into a quantity, e.g. 2.5 at unit price
                        // 5.
                        price = price / 10;
                    } else if (Setting.decimalNumberPrice == 2) {
                        price = price / 100;
                    } else if (Setting.decimalNumberPrice == 3) {
                        price = price / 1000;
                    }
                }
                // add
                addMaterial(matGUID, qty, price, "", false);
                // reset
                editBarcode.setText("");
                clearNumberCul();
                return true;
            } else {
                // quick edit barcode when cursor in grid
                if (isBacodeGrid) {
                    // Without a matching material, grid mode edits the selected line; with no
                    // selection nothing happens.
                    if (detailsAdapter.selectRow == -1) return false;
                    // check filter qty
                    double qty = 1;
                    if (!item.qty.equals("")) {
                        qty = ArbConvert.StrToDouble(item.qty);
                    }
                    // price
                    double price = 0;
                    if (!item.price.equals("")) {
                        price = ArbConvert.StrToDouble(item.price);
                        // decimal zero
                        if (Setting.decimalNumberPrice == 1) {
                            price = price / 10;
                        } else if (Setting.decimalNumberPrice == 2) {
                            price = price / 100;
                        } else if (Setting.decimalNumberPrice == 3) {
                            price = price / 1000;
                        }
                    }
                    // cur price
                    double curPrice = detailsAdapter.rows[detailsAdapter.selectRow].price;
                    // Price 12.5 on a line priced 5 sets quantity 2.5; otherwise a non-zero price
                    // replaces the line price.
                    if (price != 0 && qty == 1 && curPrice != 0) {
                        detailsAdapter.setQty(price / curPrice);
                    } else {
                        if (price != 0) {
                            detailsAdapter.setPrice(price);
                        }
                    }
                    // reset
                    editBarcode.setText("");
                    clearNumberCul();
                    // return
                    return true;
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc107", ex);
        }
        return false;
    }

    @Override
    public double getNumberCal() {
        // Fixed return values here; the barcode search reads them as quantity 1 and no code.
        return 0;
    }

    public String getCodeCal() {
        return "";
    }

    public double getNumberCul() {
        return 1;
    }

    public void clearNumberCul() {
    }

    @Override
    public void reloadMats(String catGUID) {
    }

    public void setAmountPaid(double val) {
        // Later saved as the Paid column.
        amountPaid = val;
    }

    @Override
    public void loadExtras() {
    }

    public void sendCustomerLCD(String txt) {
        try {
            // Errors from the customer display are logged, never thrown to the caller.
            CustomerScreen.sendText(txt);
        } catch (Exception ex) {
            Global.addError("Acc056", ex);
        }
    }

    public void sendCustomerLCD(String txt1, String txt2) {
        try {
            CustomerScreen.sendText(txt1, txt2);
        } catch (Exception ex) {
            Global.addError("Acc108", ex);
        }
    }

    public void sendCustomerLCD(String txt1, String txt2, String matGUID) {
        try {
            // The display is sent the zero GUID rather than matGUID.
            CustomerScreen.sendText(txt1, txt2, "00000000-0000-0000-0000-000000000000");
        } catch (Exception ex) {
            Global.addError("Acc108", ex);
        }
    }

    public void getRecordHistory() {
    }

    @Override
    public boolean quit() {
        try {
            // Resets and dismisses the customer display before the base quit.
            CustomerScreen.startDisplay();
            // close screen
            closeCutomerScreen();
        } catch (Exception ex) {
            Global.addError("Acc556", ex);
        }
        //super
        return super.quit();
    }

    //showNotesCancel
    @Override
    public void showNotesCancel(final String matGUID) {
        super.showNotesCancel(matGUID);
        // Without any visible cancel notes nothing opens.
        try {
            // no notes
            if (Global.conSync().getCount("NotesCancel", "IsView = 1") == 0) return;
            // select Notes Cancel
            // isMat
            boolean isMat = Global.conSync().getCount("NotesCancel", "IsView = 1 and (MaterialGUID = '" + matGUID + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + matGUID + "'))") > 0;
            // notes where
            String where = "";
            // Notes for the material or its group win; otherwise only general notes are listed.
            if (isMat) {
                where = "IsView = 1 and (MaterialGUID = '" + matGUID + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + matGUID + "'))";
            } else {
                where = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
            }
            // check count
            if (Global.conSync().getCount("NotesCancel", where) == 0) return;
            // grid notes
            String sql = " select GUID, Number, '' as Code, " + Global.getFieldName() + " as Name, Color as Color from NotesCancel ";
            sql += " where " + where;
            sql += " order by Ord ";

            // search dialog
            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            PosNotesAdapter isNotesAdapter = new PosNotesAdapter();
            isNotesAdapter.execute(null, searchTable.dialog, Global.conSync(), sql, true, Const.defPath, "Name", -1, Setting.isShowImageCard);
            searchTable.execute(isNotesAdapter);
            isNotesAdapter.setOnSetRow(new OnSetRow() {
                // The chosen note becomes the full notes of the selected line.
                public void onSetRow(ArRow r) {
                    detailsAdapter.setNotesFull(r.name);
                    // Close
                    searchTable.close();
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc828", ex);
        }
    }

    //getPriceFieldID
    public int getPriceFieldID() {
        // Index of the current price column in Const.itemsPriceField, or -1 if not listed; branch
        // pricing uses it.
        String priceFieldStr = getPriceField();
        for (int i = 0; i < Const.itemsPriceField.length; i++) {
            if (Const.itemsPriceField[i].equals(priceFieldStr)) {
                return i;
            }
        }
        return -1;
    }

    // quotes escaped for the SQL text
    private static String sqlText(String value) {
        // Doubles single quotes for SQL text, e.g. "it's" becomes "it''s"; null becomes "".
        return value == null ? "" : value.replace("'", "''");
    }

    //setLayoutTotalTax
    public void setLayoutTotalTax(int factor) {
        // Weight 5 leaves the layout alone; any other factor sets it.
        if (factor == 5) return;
        try {
            LinearLayout lblMain = (LinearLayout) findViewById(R.id.layout_total_tax);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            param.weight = factor;

            lblMain.setLayoutParams(param);
        } catch (Exception ex) {
            Global.addError("Acc947", ex);
        }
    }

    //updateInternalVat
    public void updateInternalVat(int action) {
        try {
            // Action 0 applies the pattern's internal VAT to the lines; any other value restarts
            // it.
            if (action == 0) {
                detailsAdapter.setInternalVat(posPatterns.defInternalVatGUID);
            } else {
                detailsAdapter.restartInternalVat();
            }
        } catch (Exception ex) {
            Global.addError("Acc907", ex);
        }
    }

    /**
     * Reloads the totals and the title
     */
    @Override
    public boolean reloadTotal() {
        // textTitle is set by loadFontTotal; until then totals are not computed and false is
        // returned.
        if (textTitle == null) return false;
        try {
            // tax
            if (isRateTax) {
                butTax.setText("%");
            } else {
                butTax.setText("$");
            }
            // discount
            if (isRateDisc) {
                butDiscount.setText("%");
            } else {
                butDiscount.setText("$");
            }
            // discount table
            if (isRateDiscTable) {
                butDiscTable.setText("%");
            } else {
                butDiscTable.setText("$");
            }
            // extra table
            if (isRateExtraTable) {
                butExtraTable.setText("%");
            } else {
                butExtraTable.setText("$");
            }
            // disc - extra - tax
            double extraP = editExtra.getDouble();
            // First payments are subtracted from the net and the title.
            double paid = editFirstPaymentCash.getDouble() + editFirstPaymentBank.getDouble();
            // detailsAdapter
            TTotalItems totalItems = detailsAdapter.getTotalItems();
            //total
            double total = totalItems.totalFinal;
            // editors
            editVAT.setPrice(totalItems.vat);
            // The total editor shows the lines' final total before discount, extra and tax.
            editTotal.setPrice(total);
            // discount
            if (isRateDisc) {
                // e.g. 100 less 10% plus extra 5 gives 95.
                total = (total - ((editDiscount.getDouble() * total) / 100.0)) + extraP;
            } else {
                total = (total - editDiscount.getDouble()) + extraP;
            }
            // Tax
            double taxP = 0;
            if (isRateTax) {
                taxP = editTax.getDouble();
                // tax
                if (taxP < 0) {
                    // A negative tax rate is taken out of the total: -15 on 95 gives -(95 - 95 /
                    // 1.15), about -12.39.
                    taxP = taxP * -1;
                    taxP = (total - (total / ((taxP / 100.0) + 1))) * -1;
                } else {
                    taxP = (total * taxP) / 100.0;
                }
            } else {
                taxP = editTax.getDouble();
            }
            // total final with tax
            if (taxP > 0) {
                // Only positive tax is added: 95 with 15% gives 109.25, while negative tax leaves
                // 95.
                editTotalFinal.setPrice(total + taxP);
            } else {
                editTotalFinal.setPrice(total);
            }
            // Net
            double net = total - paid;
            // Net is the total less payments plus positive tax: 95 - 20 + 14.25 = 79.25.
            if (taxP > 0) {
                net += taxP;
            }
            editNet.setPrice(net);
            // title total
            if (!isHoldTotal) {
                // The title shows the pattern name for an empty bill, otherwise total less
                // payments without tax.
                String strTotal = posPatterns.posName;
                if (total != 0) {
                    strTotal = ArbDbFormat.price(total - paid);
                }
                // Distribution also shows the quantity total in colour through HTML.
                if (totalItems.qtyTotal != 0 && TypeApp.modeApp == ModeApp.Distribution) {
                    strTotal += "<font color='#00FFFF'>  ( " + ArbDbFormat.qty(totalItems.qtyTotal) + " ) </font>";
                    textTitle.setText(Html.fromHtml(strTotal, null, null));
                } else {
                    textTitle.setText(strTotal);
                }
                //Offline mode
                if (Global.isConOffline1) {
                    // Offline mode colours the title.
                    textTitle.setTextColor(0xFFEE9797);
                }
            }
            // The result is the lines' isEnable flag.
            return totalItems.isEnable;
        } catch (Exception ex) {
            Global.addError("Acc880", ex);
        }
        return false;
    }

    // Lock Screen
    public void lockScreen() {
        // context alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The lock dialog cannot be cancelled by back; Cancel closes the app screens.
        builder.setTitle(getLang(R.string.lock_screen));
        builder.setCancelable(false);
        // EditText input
        final ArbEditText editText = new ArbEditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        // Send Button
        builder.setPositiveButton(getLang(R.string.arb_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // The check runs on a worker thread, since it queries the database.
                        new Thread() {
                            public void run() {
                                try {
                                    // user online check connect
                                    if (!Global.isCheckConnect(POS.this)) {
                                        //Error
                                        Global.showMes(R.string.meg_error_connecting_database);
                                        lockScreenInThreed();
                                        return;
                                    }
                                    // screen lock
                                    String password = editText.getStr().trim();
                                    // The typed password is compared after Global.encrypt against
                                    // the user's stored password.
                                    String where = " GUID = '" + Global.userGUID + "' and  Password = '" + sqlText(Global.encrypt(password).trim()) + "' ";
                                    // A wrong password, or no connection, shows a message and
                                    // reopens the lock dialog.
                                    if (Global.con().getCount("Users", where) == 0) {
                                        //user name and password is wrong
                                        showMes(R.string.meg_sure_password);
                                        lockScreenInThreed();
                                    }
                                } catch (Exception ex) {
                                    Global.addError("Acc914", ex);
                                }
                            }
                        }.start();
                    }
                }
        );
        // Cancel Button
        builder.setNegativeButton(getLang(R.string.arb_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes every screen of the app.
                        Global.act.closeAll();
                    }
                }
        );
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void lockScreenInThreed() {
        // Reopens the lock dialog on the UI thread, since failures are found on a worker.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    lockScreen();
                } catch (Exception ex) {
                    Global.addError("Acc743", ex);
                }
            }
        });
    }

    public void previewLatin(View view) {
        // The Latin variants flip the default language.
        clickPrintPos(view, !Setting.isPrintLatinDefault, true);
    }

    public void printingLatin(View view) {
        clickPrintPos(view, !Setting.isPrintLatinDefault, Setting.isPrintPreview);
    }

    // Catalogue
    public void showCatalogue() {
        try {
            // The menu screen reaches this POS through the static posMain.
            PosMenu.posMain = this;
            Intent intent = new Intent(POS.this, PosMenu.class);
            // save all new values in a bundle
            Bundle bundle = new Bundle();
            bundle.putString("PatternsGUID", posPatternsGUID);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            Global.addError("Acc743", ex);
        }
    }

    // cost and profit of the bill
    public void showCostBill() {
        // An empty bill has no cost to show.
        if (detailsAdapter.getTotalRows() == 0) {
            Global.showMes(R.string.no_material);
            return;
        }
        if (Global.act.isDemoActivity()) return;
        showDialogWait(null, R.string.loading_please_wait);
        final Thread runningThread = new Thread() {
            public void run() {
                try {
                    if (Global.isCheckConnect(POS.this)) {
                        // Cost is computed on a worker thread for getDateBill's fixed value.
                        double costPrice = detailsAdapter.getCostBill(getDateBill());
                        double total = editNet.getDouble();
                        String message = getLang(R.string.mes_cost_items_invoice) + ": " + ArbDbFormat.price(costPrice);
                        message += "\n";
                        message += "\n";
                        message += getLang(R.string.total_bill) + ": " + ArbDbFormat.price(total);
                        message += "\n";
                        message += "\n";
                        message += getLang(R.string.profit) + ": " + ArbDbFormat.price(total - costPrice);
                        // cost price != 0
                        if (costPrice != 0) {
                            message += "\n";
                            message += "\n";
                            // convert total
                            total = total - costPrice;
                            // Ratio is profit over cost: net 150 and cost 100 give profit 50 and
                            // 50%; a zero cost skips the ratio.
                            double totalRatio = total * 100;
                            totalRatio = totalRatio / costPrice;
                            message += getLang(R.string.profit_ratio) + ": " + ArbDbFormat.price(totalRatio) + "%";
                        }
                        showMesDialog(message);
                        return;
                    }
                    Global.showMes(R.string.meg_error_connecting_database);
                } catch (Exception ex) {
                    Global.addError("Acc259", ex);
                } finally {
                    closeDialogWait(null);
                }
            }
        };
        runningThread.start();
    }

    // get dateBill
    public String getDateBill() {
        // Fixed value passed to getCostBill.
        return "2050-01-01";
    }

    /**
     * Saves the bill (closed when isCloseBill) in one transaction on a worker thread, then prints
     * the receipt; a bill that may not be modified is printed as it is.
     */
    public void clickPrintPos2(final View view, final boolean isLatinName, final boolean isCloseBill, final boolean isPrintPreview) {
        // Closing sets state 2; otherwise the pattern's default state.
        stateBill = isCloseBill ? 2 : posPatterns.defStateBill;
        showDialogWait(view, R.string.print_please_wait);
        new Thread() {
            public void run() {
                boolean isSaved = false;
                try {
                    Global.isCheckConnect(POS.this);
                    Global.con().transactionBegin();
                    // A held bill is not saved but still counts as saved, so it prints as it is.
                    isSaved = !isModifiedHold || addOrModified(false, false);
                    Global.con().transactionSuccess();
                } catch (Exception ex) {
                    Global.addError("Acc713", ex);
                    // A failure rolls back, rechecks the connection and prints nothing.
                    Global.con().transactionRollback();
                    Global.isCheckConnect(POS.this);
                } finally {
                    if (isSaved) {
                        printPOS(currentGuid, posPatterns.defPrinterGUID, true, isLatinName, Global.userGUID, isPrintPreview);
                        // A closed bill is cleared after printing.
                        if (isCloseBill) clearRowOnThread();
                    }
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    public void setPaymentRow(int index) {
        payType = index;
    }

    public void setTypeBillRow(int index) {
        typeBill = index;
    }

    /**
     * Shows the customer screen on the presentation displays
     */
    private boolean showCutomerScreen() {
        // Check Customer Screen
        if (Setting.indexCustScreen != 1) return false;
        // Shown only when indexCustScreen is 1 and only on the first call.
        if (!isStartCutomerScreen) return false;
        isStartCutomerScreen = false;
        try {
            // SDK_INT
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return false;
            // android Display
            DisplayManager mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // Needs the display API of Android 4.2 or later; each presentation display gets its
            // own PosCustomer.
            Display[] presentationDisplays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            // isFound
            boolean isFound = false;
            // presentationDisplays
            for (Display display : presentationDisplays) {
                addMes("---------------------CutomerScreen");
                addMes(display.getName());
                addMes("-------------------------------");
                PosCustomer posCustomer = new PosCustomer(POS.this, display);
                posCustomer.show();
                isFound = true;
            }
            return isFound;
        } catch (Exception ex) {
            Global.addError("Acc283", ex);
        }
        return false;
    }

    private void closeCutomerScreen() {
        try {
            // Check Customer Screen
            if (Setting.indexCustScreen != 1) return;
            // Dismisses only after a screen was started.
            if (isStartCutomerScreen) return;
            if (Global.posCustomer != null) {
                Global.posCustomer.dismiss();
                Global.posCustomer = null;
            }
        } catch (Exception ex) {
            Global.addError("Acc285", ex);
        }
    }

    /**
     * POS menu: switches this POS between the touch and the sales style and keeps the choice for its
     * pattern (0 touch, 1 sales, as the pattern's type).
     */
    public void changeStylePos() {
        isTouchPos = !isTouchPos;
        // Stores 0 for touch and 1 for sales, which reloadSettingPos reads back.
        Setting.setStylePos(posPatternsGUID, isTouchPos ? 0 : 1);
        showStylePos();
        // Resetting the adapter makes the lines again in the new style.
        detailsAdapter.isTouchPos = isTouchPos;
        // a new adapter round makes the lines anew, with the + and - of the touch style or without
        listDetails.setAdapter(detailsAdapter);
    }

    // the touch POS shows the materials grid
    private void showStylePos() {
        // The grid shows and loads only in the touch style.
        findViewById(R.id.listMaterials).setVisibility(isTouchPos ? View.VISIBLE : View.GONE);
        if (isTouchPos) loadMaterials();
    }

    /**
     * A scanned customer's QR (his GUID) makes him the bill's customer; false when no customer has it.
     */
    public boolean closeDialogCust(String barcodeText) {
        String guid = barcodeText.trim();
        // The GUID is passed as a query parameter; no match returns false.
        ArbDbCursor cur = Global.conSync().rawQuery("select GUID from Customers where GUID = ?", guid);
        int count = cur.getCountRow();
        cur.close();
        if (count == 0) return false;
        editCustomers.closeDialog();
        editCustomers.setGUID(guid);
        return true;
    }

    public void checkDateAdd() {
    }

    public double getWarehouseQty(String matGUID) {
        // Fixed value that tells addMaterial to take stock from its own query.
        return -9.999999E06;
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the camera barcode scanner.
            Global.openBarcode(POS.this);
        }
    }

    private class barcode_enter implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Only a key-down Enter runs the search and is consumed; other keys pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String barcode = editBarcode.getStr().trim();
                        searchBarcode(barcode);
                        return true;
                    }
                }
            } catch (Exception ex) {
                Global.addError("Acc294", ex);
            }
            return false;
        }
    }

    private class unity_add_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Adds one of the chosen unit with its price, barcode and factor, then closes the
                // dialog.
                MaterialItems item = (MaterialItems) v.getTag();
                String guid = item.guid;
                int unityID = item.unityID;
                String unityName = item.unityName;
                String barcode = item.barcode;
                // cursor vars
                String barcode1 = "";
                String barcode2 = "";
                String barcode3 = "";
                String barcode4 = "";
                String barcode5 = "";
                double price1 = 0;
                double price2 = 0;
                double price3 = 0;
                double price4 = 0;
                double price5 = 0;
                // get Facts
                double fact2 = 0;
                double fact3 = 0;
                double fact4 = 0;
                double fact5 = 0;
                String cur_sql = " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                        getPriceField() + " as Price1, " + getPriceField() + "2 as Price2, " + getPriceField() + "3 as Price3, " + getPriceField() + "4 as Price4, " + getPriceField() + "5 as Price5 ";
                cur_sql += " from Materials ";
                cur_sql += " where GUID = '" + guid + "' ";
                ArbDbCursor cur = null;
                try {
                    cur = Global.conSync().rawQuery(cur_sql);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        // cursor details
                        fact2 = cur.getDouble("Unit2Fact");
                        fact3 = cur.getDouble("Unit3Fact");
                        fact4 = cur.getDouble("Unit4Fact");
                        fact5 = cur.getDouble("Unit5Fact");
                        price1 = cur.getDouble("Price1");
                        price2 = cur.getDouble("Price2");
                        price3 = cur.getDouble("Price3");
                        price4 = cur.getDouble("Price4");
                        price5 = cur.getDouble("Price5");
                        barcode1 = cur.getStr("Barcode");
                        barcode2 = cur.getStr("Barcode2");
                        barcode3 = cur.getStr("Barcode3");
                        barcode4 = cur.getStr("Barcode4");
                        barcode5 = cur.getStr("Barcode5");
                    }
                } catch (Exception ex) {
                    Global.addError("Acc024", ex);
                } finally {
                    if (cur != null) cur.close();
                }
                // unit price, barcode and factor
                double fact = 1;
                double uMatPrice;
                // Unit 0 keeps factor 1; an unknown id gets price 1.
                if (unityID == 0) {
                    uMatPrice = price1;
                    barcode = barcode1;
                } else if (unityID == 1) {
                    fact = fact2;
                    uMatPrice = price2;
                    barcode = barcode2;
                } else if (unityID == 2) {
                    fact = fact3;
                    uMatPrice = price3;
                    barcode = barcode3;
                } else if (unityID == 3) {
                    fact = fact4;
                    uMatPrice = price4;
                    barcode = barcode4;
                } else if (unityID == 4) {
                    fact = fact5;
                    uMatPrice = price5;
                    barcode = barcode5;
                } else {
                    uMatPrice = 1;
                }
                // branch Price
                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // Branch pricing replaces the unit price for users with a branch.
                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), unityID, uMatPrice);
                }
                // add
                addMaterial(guid, 1.0, uMatPrice, unityID, unityName, barcode, fact, "", false);
                // close dialog
                dialogUnity.dismiss();
            } catch (Exception ex) {
                Global.addError("Acc714", ex);
            }
        }
    }

    private class unity_edit_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Changes the selected line's unit, factor, name, barcode and price, keeping its
                // quantity.
                MaterialItems item = (MaterialItems) v.getTag();
                String guid = item.guid;
                int unityID = item.unityID;
                String unityName = item.unityName;
                String barcode = item.barcode;
                // cursor vars
                String unity0 = "";
                String unity2 = "";
                String unity3 = "";
                String unity4 = "";
                String unity5 = "";
                String barcode0 = "";
                String barcode2 = "";
                String barcode3 = "";
                String barcode4 = "";
                String barcode5 = "";
                double price1 = 0;
                double price2 = 0;
                double price3 = 0;
                double price4 = 0;
                double price5 = 0;
                // get Facts
                double fact2 = 0;
                double fact3 = 0;
                double fact4 = 0;
                double fact5 = 0;
                String cur_sql = " select Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                        getPriceField() + " as Price1, " + getPriceField() + "2 as Price2, " + getPriceField() + "3 as Price3, " + getPriceField() + "4 as Price4, " + getPriceField() + "5 as Price5 ";
                cur_sql += " from Materials ";
                cur_sql += " where GUID = '" + guid + "' ";
                ArbDbCursor cur = null;
                try {
                    cur = Global.conSync().rawQuery(cur_sql);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        // cursor details
                        fact2 = cur.getDouble("Unit2Fact");
                        fact3 = cur.getDouble("Unit3Fact");
                        fact4 = cur.getDouble("Unit4Fact");
                        fact5 = cur.getDouble("Unit5Fact");
                        price1 = cur.getDouble("Price1");
                        price2 = cur.getDouble("Price2");
                        price3 = cur.getDouble("Price3");
                        price4 = cur.getDouble("Price4");
                        price5 = cur.getDouble("Price5");
                        barcode0 = cur.getStr("Barcode");
                        barcode2 = cur.getStr("Barcode2");
                        barcode3 = cur.getStr("Barcode3");
                        barcode4 = cur.getStr("Barcode4");
                        barcode5 = cur.getStr("Barcode5");
                        unity0 = cur.getStr("Unity");
                        unity2 = cur.getStr("Unit2");
                        unity3 = cur.getStr("Unit3");
                        unity4 = cur.getStr("Unit4");
                        unity5 = cur.getStr("Unit5");
                    }
                } catch (Exception ex) {
                    Global.addError("Acc024", ex);
                } finally {
                    if (cur != null) cur.close();
                }
                // unit price, barcode, name and factor
                double fact = 1;
                double uMatPrice;
                // e.g. switching a box line of factor 12 to the base unit sets factor 1 and the
                // base price.
                if (unityID == 0) {
                    uMatPrice = price1;
                    barcode = barcode0;
                    unityName = unity0;
                } else if (unityID == 1) {
                    fact = fact2;
                    uMatPrice = price2;
                    barcode = barcode2;
                    unityName = unity2;
                } else if (unityID == 2) {
                    fact = fact3;
                    uMatPrice = price3;
                    barcode = barcode3;
                    unityName = unity3;
                } else if (unityID == 3) {
                    fact = fact4;
                    uMatPrice = price4;
                    barcode = barcode4;
                    unityName = unity4;
                } else if (unityID == 4) {
                    fact = fact5;
                    uMatPrice = price5;
                    barcode = barcode5;
                    unityName = unity5;
                } else {
                    uMatPrice = 1;
                }
                // branch Price
                if (Setting.isUsePriceDistribution && !User.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    uMatPrice = Materials.getPriceBranch(guid, getPriceFieldID(), unityID, uMatPrice);
                }
                // details
                detailsAdapter.rows[detailsAdapter.selectRow].unityID = unityID;
                detailsAdapter.rows[detailsAdapter.selectRow].fact = fact;
                detailsAdapter.rows[detailsAdapter.selectRow].unityName = unityName;
                detailsAdapter.rows[detailsAdapter.selectRow].barcode = barcode;
                detailsAdapter.rows[detailsAdapter.selectRow].price = uMatPrice;
                // VAT is recalculated for the new price before the list refreshes.
                detailsAdapter.rows[detailsAdapter.selectRow].checkCalOldVAT(posPatterns.isCalVAT, posPatterns.isReadOnlyVAT);
                detailsAdapter.refresh();
                // close dialog
                dialogUnity.dismiss();
            } catch (Exception ex) {
                Global.addError("Acc714", ex);
            }
        }
    }
}
