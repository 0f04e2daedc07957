/*
 * Backs an invoice-style list of material rows. It edits one row in a dialog, applies invoice-wide
 * discount and extra charges, computes totals and VAT, and runs the checks that run before saving.
 * editRow builds the dialog from rows[selectRow] and wires the text watchers, the unit spinner and
 * the material search. Those stay quiet while isLoadStartRow is true, and isChangeDetails keeps
 * them from re-entering each other. On OK, row_clicker copies the fields back into the row and
 * calls the reloadTotal, sendCustomer and refresh hooks. Every aggregate method skips rows whose
 * guid is in the deleteDetailsRow list. showDialogPrice offers stored prices and costs and writes
 * the chosen one into rows[selectRow].
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStateActivity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The BaseAdapter overrides at the end of the class return 0 or null. The working state is the
 * rows array, selectRow and the flags set by the caller before editRow or showDialogPrice runs.
 */
public class DetailsMaterialAdapter extends BaseAdapter {
    public ArbDbStyleActivity actDetails;
    public ListView list;
    /**
     * Only indexes 0 to rowCount-1 are read. Several loops (checkNegativeQty, getTotalRows,
     * getTotalItems, checkBalance) read rows[i].guid or call methods on the row without a null
     * check, so those entries are expected to be non-null.
     */
    public ArbDbClass.MaterialItems[] rows;
    private MaterialsEdit editMaterials;
    private CostEdit editCost;
    private StoresEdit editStore;
    private ArbDBEditText editQty, editPrice, editTotal, editVAT, editVATCelsius, editDisc, editDiscCelsius, editExtra,
            editExtraCelsius, editBonusQty;
    private Spinner spinnerUnity;
    private ArbDbDialog dialogDetails;
    public int rowCount, sqlCount;
    /**
     * selectRow is the row that editRow, row_clicker and clicker_price read and write. It starts
     * at -1, so it must be set to a valid index before either dialog is used. Otherwise the
     * indexing throws and the error is only logged.
     */
    public int rowColor1, rowColor2, selectRow, selectColor, colorNegative;

    /**
     * Prices read from the Materials table or from a unit are divided by this before being shown.
     * For example, a stored 150 with currencyVal 1.5 shows as 100, so it must never be 0.
     */
    public double currencyVal;

    private UnitsAdapter unitsAdapter;

    public boolean isFieldUnity, isFieldBarcode, isFieldPrice, isFieldVAT, isFieldVATCelsius, isFieldDisc, isFieldDiscCelsius,
            isFieldExtra, isFieldExtraCelsius, isFieldBonusQty, isCalVAT, isReadOnlyVAT, isFieldNotes, isFieldCost, isFieldStore;

    /**
     * isChangePrice false makes the price field read-only, and the total field too when isInput is
     * also true. isInput also makes checkBalance pass without checking anything.
     */
    public boolean isChangePrice, isInput;

    /**
     * Chooses what an edit of the total field recalculates: the unit price (true) or the quantity
     * (false).
     */
    public boolean isChangePriceTotal;

    /**
     * Holds a Materials column name. It is spliced into SQL in changeMaterial and row_clicker and
     * passed to UnitsAdapter. changeMaterial skips its price lookup when it equals "0".
     */
    public String priceField;
    public boolean isPOS;

    /**
     * Holds the guids of removed rows in slots 0 to indexDeleteDetails inclusive. The index stays
     * -1 while the list is empty, and the array has 1000 slots.
     */
    public int indexDeleteDetails;
    public String[] deleteDetailsRow;

    /**
     * Passed to UnitsAdapter together with priceField when the unit list is rebuilt.
     */
    public String custGUID;

    public boolean isAutoWarehouses;
    /**
     * Index of the unit the spinner last applied, or -1 when none has been matched or changed.
     * row_clicker copies unit data into the row only when this is not -1.
     */
    private int posUnity;

    /**
     * Re-entrancy flag shared by the three text watchers. While one watcher writes another field,
     * the watcher of that field sees the flag and returns. Without it, a qty or price edit would
     * rewrite the total, which would then rewrite qty or price in a loop.
     */
    private boolean isChangeDetails;
    /**
     * True while editRow fills the dialog, so the listeners ignore the programmatic setText,
     * setGUID and setSelection calls. It becomes false only after the dialog is shown.
     */
    private boolean isLoadStartRow;

    public boolean isConfidentialityHigh;

    private String guidHoldMaterial;  //  لتخزين مادة قبل تغييرها

    private Dialog dialogPrice;

    /**
     * Defaults give a plain row editor: price, unit and notes are shown, VAT, discount, extra,
     * bonus, cost and store are hidden, the price is editable and the currency factor is 1.
     */
    public DetailsMaterialAdapter() {
        super();
        isFieldUnity = true;
        isFieldNotes = true;
        isPOS = false;
        currencyVal = 1;

        selectRow = -1;

        isFieldPrice = true;
        isFieldVAT = false;
        isFieldDisc = false;
        isFieldDiscCelsius = false;
        isFieldExtra = false;
        isFieldExtraCelsius = false;

        isFieldBonusQty = false;

        isFieldCost = false;

        isFieldStore = false;

        isChangePrice = true;
        isChangePriceTotal = false;

        rowCount = 0;
        sqlCount = 0;

        rowColor1 = Color.WHITE;
        rowColor2 = Color.WHITE;
        selectColor = Color.WHITE;
        colorNegative = Color.BLACK;

        priceField = "";

        indexDeleteDetails = -1;
        // Fixed capacity. Callers add guids by raising indexDeleteDetails and filling that slot.
        deleteDetailsRow = new String[1000];

        custGUID = "00000000-0000-0000-0000-000000000000";

        isAutoWarehouses = true;

        posUnity = -1;

        isChangeDetails = false;
        isLoadStartRow = true;

        guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
    }

    /**
     * sendCustomer, reloadTotal and refresh have empty bodies in this class. row_clicker,
     * clicker_price, updateDiscTable and updateExtraTable call them after changing rows, so an
     * overriding subclass gets those notifications.
     */
    public void sendCustomer() {

    }

    public void reloadTotal() {

    }

    //  تحديث الجدول
    public void refresh() {

    }

    //  تعديل عنصر
    public void editRow() {
        try {
            // Only one details dialog at a time. A second tap while it is open does nothing rather
            // than stacking a new dialog over the fields this object still points at.
            if ((dialogDetails != null) &&
                    dialogDetails.isShowing()) {
                return;
            }

            // The reset order matters. The load flag is raised before any field is filled, and
            // posUnity and guidHoldMaterial are cleared so the previous row's unit and material do
            // not suppress changes in this one.
            isLoadStartRow = true;
            posUnity = -1;
            guidHoldMaterial = "00000000-0000-0000-0000-000000000000";

            dialogDetails = new ArbDbDialog(actDetails, R.layout.edit_details_material, R.string.details);

            dialogDetails.gravityTextView(R.id.layoutTexts);

            editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
            editMaterials.textViewID = (TextView) dialogDetails.findViewById(R.id.textMaterial);
            editMaterials.priceField = priceField;
            editMaterials.isPOS = isPOS;
            editMaterials.execute(actDetails);
            // setGUID runs before setOnSetGuid is attached, and isLoadStartRow is true anyway.
            // Loading the row's own material therefore never triggers changeMaterial and never
            // overwrites the stored price.
            editMaterials.setGUID(rows[selectRow].matGUID);

            editCost = (CostEdit) dialogDetails.findViewById(R.id.editCost);
            editCost.execute(actDetails);
            editCost.setGUID(rows[selectRow].costGUID);

            editStore = (StoresEdit) dialogDetails.findViewById(R.id.editStore);
            editStore.execute(actDetails);
            editStore.setGUID(rows[selectRow].storeGUID);

            editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
            editQty.setText(ArbDbFormat.qtyNone(rows[selectRow].qty));
            // The quantity field's tag carries the unit factor. It is 1 here and becomes the
            // unit's fact in changeUnity.
            editQty.setTag(1);

            editPrice = (ArbDBEditText) dialogDetails.findViewById(R.id.editPrice);
            editPrice.setText(ArbDbFormat.priceNone(rows[selectRow].price));

            editTotal = (ArbDBEditText) dialogDetails.findViewById(R.id.editTotal);
            // The total is derived, not stored. For example, qty 3 and price 2.5 show 7.5.
            editTotal.setText(ArbDbFormat.priceNone(rows[selectRow].qty * rows[selectRow].price));

            editVAT = (ArbDBEditText) dialogDetails.findViewById(R.id.editVAT);
            editVAT.setText(ArbDbFormat.priceNone(rows[selectRow].vat));

            editVATCelsius = (ArbDBEditText) dialogDetails.findViewById(R.id.editVATCelsius);
            editVATCelsius.setText(ArbDbFormat.priceNone(rows[selectRow].vatCelsius));

            editDisc = (ArbDBEditText) dialogDetails.findViewById(R.id.editDisc);
            editDisc.setText(ArbDbFormat.priceNone(rows[selectRow].disc));

            editDiscCelsius = (ArbDBEditText) dialogDetails.findViewById(R.id.editDiscCelsius);
            editDiscCelsius.setText(ArbDbFormat.priceNone(rows[selectRow].discCelsius));

            editExtra = (ArbDBEditText) dialogDetails.findViewById(R.id.editExtra);
            editExtra.setText(ArbDbFormat.priceNone(rows[selectRow].extra));

            editExtraCelsius = (ArbDBEditText) dialogDetails.findViewById(R.id.editExtraCelsius);
            editExtraCelsius.setText(ArbDbFormat.priceNone(rows[selectRow].extraCelsius));

            editBonusQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editBonusQty);
            editBonusQty.setText(ArbDbFormat.priceNone(rows[selectRow].bonusQty));

            // When isChangePrice is false the price is locked. The total is locked too only if
            // isInput is also set, so otherwise a total edit can still move the quantity.
            if (!isChangePrice) {
                editPrice.setReadOnly();
                if (isInput) {
                    editTotal.setReadOnly();
                }
            }

            // In these two modes the price and total fields get no key listener, so the keyboard
            // cannot edit them, whatever isChangePrice says.
            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)   //  النادل
                    || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) //    التوصيل
                    ) {
                editPrice.setKeyListener(null);
                editTotal.setKeyListener(null);
            }

            if (!isFieldPrice) {
                dialogDetails.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                dialogDetails.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
            }

            if (!isFieldNotes) {
                dialogDetails.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            }

            // With isCalVAT set, both VAT layouts are hidden even when their field flags are on,
            // so VAT is not typed in by hand.
            if (!isFieldVAT || isCalVAT) {
                dialogDetails.findViewById(R.id.layoutVAT).setVisibility(View.GONE);
            }
            if (!isFieldVATCelsius || isCalVAT) {
                dialogDetails.findViewById(R.id.layoutVATCelsius).setVisibility(View.GONE);
            }

            if (!isFieldDisc) {
                dialogDetails.findViewById(R.id.layoutDisc).setVisibility(View.GONE);
            }
            if (!isFieldDiscCelsius) {
                dialogDetails.findViewById(R.id.layoutDiscCelsius).setVisibility(View.GONE);
            }

            if (!isFieldExtra) {
                dialogDetails.findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            }
            if (!isFieldExtraCelsius) {
                dialogDetails.findViewById(R.id.layoutExtraCelsius).setVisibility(View.GONE);
            }

            if (!isFieldBonusQty) {
                dialogDetails.findViewById(R.id.layoutBonusQty).setVisibility(View.GONE);
            }

            if (!isFieldCost) {
                dialogDetails.findViewById(R.id.layoutCost).setVisibility(View.GONE);
            }
            if (!isFieldStore) {
                dialogDetails.findViewById(R.id.layoutStore).setVisibility(View.GONE);
            }

            if (isFieldUnity) {
                spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);

                // reloadUnits needs spinnerUnity, so the spinner must be looked up first.
                reloadUnits(rows[selectRow].matGUID);
            } else {
                dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }

            editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    // The search edit reports every GUID it sets. Only changes after loading
                    // should reprice the row.
                    if (isLoadStartRow) {
                        return;
                    }

                    changeMaterial(guid, find);
                }
            });

            if (isFieldUnity) {
                spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {

                        if (isLoadStartRow) {
                            return;
                        }

                        changeUnity(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }

                });

                // Picks the unit whose name matches the row's stored unit name. The loop has no
                // break, so with duplicate names the last match wins. posUnity is set to that
                // index so that the spinner's own selection callback for the same position ends in
                // changeUnity's equality check and leaves the price alone.
                for (int i = 0; i < unitsAdapter.rowCount; i++) {
                    if (unitsAdapter.rows[i].name.equals(rows[selectRow].unityName)) {
                        posUnity = i;
                        spinnerUnity.setSelection(i);
                    }
                }
            }

            ((ArbDBEditText) dialogDetails.findViewById(R.id.editNotes)).setText(rows[selectRow].notes);

            // The quantity and price watchers share one rule, total = qty × price. For example,
            // qty 4 and price 2.5 set the total to 10.
            editQty.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if (isLoadStartRow) {
                        return;
                    }

                    if (isChangeDetails) {
                        return;
                    }
                    isChangeDetails = true;

                    double price = editQty.getDouble() * editPrice.getDouble();

                    editTotal.setText(ArbDbFormat.priceNone(price));

                    isChangeDetails = false;
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

            });

            editPrice.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if (isLoadStartRow) {
                        return;
                    }

                    if (isChangeDetails) {
                        return;
                    }
                    isChangeDetails = true;

                    double price = editQty.getDouble() * editPrice.getDouble();

                    editTotal.setText(ArbDbFormat.priceNone(price));

                    isChangeDetails = false;
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

            });

            editTotal.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if (isLoadStartRow) {
                        return;
                    }

                    if (isChangeDetails) {
                        return;
                    }
                    isChangeDetails = true;

                    // Back-solves from the total. With isChangePriceTotal set, total 30 and qty 4
                    // give price 7.5. Otherwise total 30 and price 5 give qty 6. A zero divisor
                    // leaves the other field unchanged.
                    if (isChangePriceTotal) {
                        double qty = editQty.getDouble();
                        double total = editTotal.getDouble();

                        if (qty != 0) {
                            editPrice.setText(ArbDbFormat.priceNone(total / qty));
                        }
                    } else {
                        double price = editPrice.getDouble();
                        double total = editTotal.getDouble();

                        if (price != 0) {
                            editQty.setText(ArbDbFormat.priceNone(total / price));
                        }
                    }

                    isChangeDetails = false;
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

            });

            // The tags 1 and 0 tell row_clicker whether to save or just close. The shared listener
            // reads them as Integer.
            Button button1 = (Button) dialogDetails.findViewById(R.id.buttonOK);
            button1.setTag(1);
            button1.setOnClickListener(new row_clicker());

            Button button2 = (Button) dialogDetails.findViewById(R.id.buttonCancel);
            button2.setTag(0);
            button2.setOnClickListener(new row_clicker());

            dialogDetails.setCanceledOnTouchOutside(false);

            dialogDetails.show();

            // Listeners become live only here, after show(), so everything set above counts as the
            // row's starting state.
            isLoadStartRow = false;
        } catch (Exception e) {
            Global.addError("Acc701", e);
        }
    }

    //  خزن آخر مادة
    private void changeMaterial(String guid, String find) {
        // The search edit can report the same GUID more than once. Repeating the work would reset
        // a quantity or unit the user already changed.
        if (guidHoldMaterial.equals(guid)) {
            return;
        }
        guidHoldMaterial = guid;
        // Clearing posUnity makes the first unit selection for the new material apply its price
        // even if its index equals the previous unit's.
        posUnity = -1;

        //  المادة الأساسية
        double price = 0.0;
        try {
            // Price lookup failures are logged and leave price at 0, and the rest of the method
            // still runs.
            if (!priceField.equals("0")) {
                price = Global.conSync().getValueDouble("Materials", priceField,
                        "GUID = '" + guid + "'", 0.0);
            }
        } catch (Exception e) {
            Global.addError("Acc491", e);
        }

        try {
            // The new material starts as one unit at its base price converted by currencyVal, with
            // factor 1 in the quantity tag.
            editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));

            editQty.setText(ArbDbFormat.qtyNone(1.0));
            editQty.setTag(1);

            reloadUnits(guid);

            if (isFieldUnity) {
                if (unitsAdapter != null) {
                    for (int i = 0; i < unitsAdapter.rowCount; i++) {
                        // When the search text equals a unit's barcode, that unit is selected. Its
                        // later selection callback then reprices the row for that unit. Without a
                        // match the adapter's default row stays.
                        if (unitsAdapter.rows[i].barcode.equals(find)) {
                            spinnerUnity.setSelection(i);
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Global.addError("Acc491", e);
        }
    }


    //  تحديث الوحدات
    private void reloadUnits(String idName) {
        if (!isFieldUnity) {
            return;
        }
        try {
            // A new adapter replaces the old one each time, so positions taken from a previous
            // unitsAdapter are no longer valid. This is why callers reset posUnity.
            unitsAdapter = new UnitsAdapter(actDetails, idName, priceField, custGUID);
            spinnerUnity.setAdapter(unitsAdapter);
            // rowDef is the adapter's preferred unit. Index 0 is the spinner's default already, so
            // only nonzero defaults need an explicit selection.
            if (unitsAdapter.rowDef != 0) {
                spinnerUnity.setSelection(unitsAdapter.rowDef);
            }
        } catch (Exception e) {
            Global.addError("Acc510", e);
        }
    }

    //  تحديث السعر حسب الوحدة
    private void changeUnity(int posIndex) {
        // The same position is ignored, which absorbs repeated or load-time callbacks for the
        // already-applied unit.
        if (posUnity == posIndex) {
            return;
        }

        if (unitsAdapter != null) {
            posUnity = posIndex;

            double price = unitsAdapter.rows[posIndex].price;
            double fact = unitsAdapter.rows[posIndex].fact;

            // The unit factor is kept in the quantity tag even when the price below is not
            // changed.
            editQty.setTag(fact);

            // A unit with zero factor or zero price keeps whatever price is already shown.
            // Otherwise, for example, a unit price of 120 with currencyVal 1 shows 120.
            if ((fact != 0) && (price != 0)) {
                editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));
            }
        }
    }

    //  المصفوفة المحذوفة
    public int isDeleteDetails(String guid) {
        try {
            // Linear search up to and including indexDeleteDetails, returning the slot or -1. If a
            // slot in that range is null, the exception is logged and -1 is returned, so that row
            // counts as not deleted.
            for (int i = 0; i <= indexDeleteDetails; i++) {
                if (deleteDetailsRow[i].equals(guid)) {
                    return i;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc220", e);
        }
        return -1;
    }

    //  الضريبة الموجبة والسالبة
    public double getVatItems() {
        // Taken together, the two passes add the VAT of every non-deleted row whose qty is
        // nonzero. Rows with qty 0 contribute nothing. For example, rows (vat 5, qty 2), (vat -3,
        // qty 1) and (vat 4, qty 0) give -3 from the first pass and 5 from the second, so 2.
        double vat = 0;

        // The first pass adds VAT whose sign is opposite to the quantity's sign.
        try {
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }

                    if (rows[i].vat < 0) {
                        if (rows[i].qty > 0) {
                            vat = vat + rows[i].vat;
                        }
                    }

                    if (rows[i].vat > 0) {
                        if (rows[i].qty < 0) {
                            vat = vat + rows[i].vat;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc740", e);
        }

        // A separate try means a failure in the first pass is logged as Acc740 without skipping
        // this pass, which adds VAT with the same sign as the quantity.
        try {
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }

                    if (rows[i].vat > 0) {
                        if (rows[i].qty > 0) {
                            vat = vat + rows[i].vat;
                        }
                    }

                    if (rows[i].vat < 0) {
                        if (rows[i].qty < 0) {
                            vat = vat + rows[i].vat;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc741", e);
        }

        return vat;
    }

    //  نسبة الخصم الجدولي
    public void updateDiscTable(double amount, boolean isRate) {
        // Rate mode stamps the same percentage on every non-null row, deleted ones included. It
        // does not touch disc, because getTotalItems recomputes disc from discCelsius whenever
        // that is nonzero.
        if (isRate) {
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    rows[i].discCelsius = amount;
                }
            }
        } else {
            //  إجمالي قيمة المواد
            double total = 0.0;
            // Amount mode spreads a fixed discount in proportion to each live row's value, qty ×
            // price.
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    total += rows[i].price * rows[i].qty;
                }
            }
            // With no value to split (an empty list or everything cancels out), the rows and the
            // display are left as they were.
            if (total == 0.0) {
                return;
            }

            // Example: a discount of 10 over a total of 200 gives a ratio of 0.05. A row with
            // price 20 and qty 5 (value 100) gets disc 5, and its percentage is cleared so
            // getTotalItems keeps the amount.
            double ratio = amount / total;

            //  تطبيق نسبة الخصم على الأسطر
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    rows[i].discCelsius = 0.0;
                    rows[i].disc = rows[i].price * rows[i].qty * ratio;
                }
            }
        }

        refresh();
    }

    //  نسبة الإضافي الجدولي
    public void updateExtraTable(double amount, boolean isRate) {
        // Mirrors updateDiscTable for the extra charge. Rate mode stamps extraCelsius on every
        // non-null row, and amount mode splits the amount by each row's share of qty × price.
        if (isRate) {
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    rows[i].extraCelsius = amount;
                }
            }
        } else {
            //  إجمالي قيمة المواد
            double total = 0.0;
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    total += rows[i].price * rows[i].qty;
                }
            }
            if (total == 0.0) {
                return;
            }

            // Example: an extra of 30 over a total of 300 gives a ratio of 0.1, so a row worth 120
            // gets extra 12 and extraCelsius 0.
            double ratio = amount / total;

            //  تطبيق نسبة الإضافي على الأسطر
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    rows[i].extraCelsius = 0.0;
                    rows[i].extra = rows[i].price * rows[i].qty * ratio;
                }
            }
        }

        refresh();
    }

    //  الخصم الإجمالي
    public ArbDbClass.TOptionTable setDiscTable() {
        // Reads the discount back from the rows in the form updateDiscTable writes it. It reports
        // a rate if any live row has one, otherwise the summed amounts. When neither is positive,
        // the object is returned as constructed.
        ArbDbClass.TOptionTable value = new ArbDbClass.TOptionTable();

        double disc = 0.0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] != null) {
                if (isDeleteDetails(rows[i].guid) != -1) {
                    continue;
                }
                // This keeps the last positive percentage found, not the largest one. Rows are
                // expected to share one rate, as updateDiscTable sets them.
                if (rows[i].discCelsius > 0.0) {
                    disc = rows[i].discCelsius;
                }
            }
        }
        if (disc > 0.0) {
            value.amount = disc;
            value.isRate = true;
            value.isEnable = true;
        } else {
            // Amount mode is enabled only when the sum of the per-row discounts is positive. A net
            // zero or negative sum leaves the option disabled.
            disc = 0.0;
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    disc += rows[i].disc;
                }
            }
            if (disc > 0.0) {
                value.amount = disc;
                value.isRate = false;
                value.isEnable = true;
            }
        }

        return value;
    }

    //  الإضافي الإجمالي
    public ArbDbClass.TOptionTable setExtraTable() {
        // Same read-back as setDiscTable, applied to the extra fields. The last positive
        // extraCelsius wins, otherwise the extra amounts are summed.
        ArbDbClass.TOptionTable value = new ArbDbClass.TOptionTable();

        double extra = 0.0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] != null) {
                if (isDeleteDetails(rows[i].guid) != -1) {
                    continue;
                }
                if (rows[i].extraCelsius > 0.0) {
                    extra = rows[i].extraCelsius;
                }
            }
        }
        if (extra > 0.0) {
            value.amount = extra;
            value.isRate = true;
            value.isEnable = true;
        } else {
            extra = 0.0;
            for (int i = 0; i < rowCount; i++) {
                if (rows[i] != null) {
                    if (isDeleteDetails(rows[i].guid) != -1) {
                        continue;
                    }
                    extra += rows[i].extra;
                }
            }
            if (extra > 0.0) {
                value.amount = extra;
                value.isRate = false;
                value.isEnable = true;
            }
        }

        return value;
    }

    //  تحقيق بالكمية السالبة
    public boolean checkNegativeQty() {
        // Returns true (blocked) at the first row with negative qty, after showing its name.
        // Deleted rows are skipped.
        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(rows[i].guid) != -1) {
                    continue;
                }
                if (rows[i].qty < 0) {
                    String mes = Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) +
                            " \"" + rows[i].matName + "\"";
                    Global.showMes(mes);

                    return true;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc681", e);
        }
        return false;
    }

    //  التحقيق من رصيد المادة داخل مستودعه
    public boolean checkBalance() {
        // Three early passes: input documents, and either warehouse setting switched off, all skip
        // the stock check.
        if (isInput) {
            return true;
        }

        if (!Setting.isMatWarehouseAuto) {
            return true;
        }

        if (!Setting.isMatWarehouseAllow) {
            return true;
        }

        // The loop does not stop at the first failure. Each new row that fails isCheckBalance
        // shows its own message, and the result is false if any failed.
        boolean value = true;
        try {
            for (int i = 0; i < rowCount; i++) {
                // Only rows flagged isNew can block. Existing rows that fail the check pass
                // silently.
                if (!rows[i].isCheckBalance()) {
                    if (rows[i].isNew) {
                        String mes = Global.getLang(R.string.mes_amount_material_warehouses_negative) +
                                " \"" + rows[i].matName + "\"";
                        Global.showMes(mes);

                        value = false;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc681", e);
        }

        return value;
    }

    //  عدد صفوف الجدول الفعلي غير الفارغة
    public int getTotalRows() {
        // Counts live rows that carry a quantity. Rows with qty 0 are left out, as are rows whose
        // guid is in the delete list.
        int count = 0;
        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(rows[i].guid) != -1) {
                    continue;
                }
                if (rows[i].qty != 0) {
                    count++;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc681", e);
        }

        return count;
    }

    /**
     * OK (tag 1) saves the dialog into rows[selectRow] and notifies the hooks. Cancel (tag 0) just
     * dismisses. Both paths then hide the keyboard.
     */
    private class row_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int tag = (Integer) v.getTag();
                if (tag == 1) {
                    String guid = editMaterials.getGUID();
                    // Saving requires a material GUID that differs from this constant. Otherwise a
                    // message is shown and the dialog stays open.
                    if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                        Global.showMes(R.string.meg_check_material);
                        return;
                    }

                    // Re-reads the chosen material so the row's name, barcode and tax data follow
                    // the material picked in the dialog, not the one the row had before. When
                    // priceField is empty a literal 0 is selected, so the query does not need a
                    // price column.
                    String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.Barcode, ";
                    if (priceField.equals("")) {
                        sql += " 0 as Price ";
                    } else {
                        sql += priceField + " as Price ";
                    }
                    // The left join with Coalesce still returns the material when it has no tax.
                    // The row then gets an empty tax name and a tax price and type of 0.
                    sql += " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
                            " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                            " , Coalesce(Taxes.Type, 0) as TaxType ";
                    sql += " from Materials ";
                    sql += " left join Taxes on Taxes.GUID = Materials.TaxGUID ";
                    sql += " where Materials.GUID = '" + guid + "' ";

                    ArbDbCursor cursor = null;
                    try {
                        cursor = Global.conSync().rawQuery(sql);

                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            // If the material row is not found, the identity and tax fields keep
                            // their old values, while the typed values below are still saved.
                            rows[selectRow].matGUID = cursor.getGuid("GUID");
                            rows[selectRow].matName = cursor.getStr("Name");
                            rows[selectRow].barcode = cursor.getStr("Barcode");

                            rows[selectRow].taxName = cursor.getStr("TaxName");
                            rows[selectRow].taxPrice = cursor.getDouble("TaxPrice");
                            rows[selectRow].taxType = cursor.getInt("TaxType");

                            // Runs after the tax fields are refreshed so the VAT calculation sees
                            // the new tax.
                            rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Quantity and price are saved as displayed, after any currency division done
                    // in changeMaterial or changeUnity.
                    rows[selectRow].qty = editQty.getDouble();
                    rows[selectRow].price = editPrice.getDouble();
                    // Unit data is copied only when a unit was matched or picked. The unit's
                    // barcode then replaces the material barcode read above.
                    if (posUnity != -1) {
                        rows[selectRow].unityID = unitsAdapter.rows[posUnity].id;
                        rows[selectRow].fact = unitsAdapter.rows[posUnity].fact;
                        rows[selectRow].unityName = unitsAdapter.rows[posUnity].name;
                        rows[selectRow].barcode = unitsAdapter.rows[posUnity].barcode;
                    }

                    rows[selectRow].disc = editDisc.getDouble();
                    rows[selectRow].discCelsius = editDiscCelsius.getDouble();
                    rows[selectRow].extra = editExtra.getDouble();
                    rows[selectRow].extraCelsius = editExtraCelsius.getDouble();
                    rows[selectRow].vat = editVAT.getDouble();
                    rows[selectRow].vatCelsius = editVATCelsius.getDouble();
                    rows[selectRow].bonusQty = editBonusQty.getDouble();

                    ArbDBEditText editNotes = ((ArbDBEditText) dialogDetails.findViewById(R.id.editNotes));

                    rows[selectRow].costText = editCost.getStr();
                    rows[selectRow].storeText = editStore.getStr();

                    rows[selectRow].costGUID = editCost.getGUID();
                    rows[selectRow].storeGUID = editStore.getGUID();

                    rows[selectRow].notes = editNotes.getStr();

                    // Order: totals first, then the customer hook, then the list redraw, so the
                    // redraw sees the updated totals.
                    reloadTotal();

                    sendCustomer();

                    refresh();

                    dialogDetails.dismiss();
                } else {
                    dialogDetails.dismiss();
                }

                // Runs for both OK and cancel. A material-check failure returns before reaching
                // it, and the dialog stays open.
                if (actDetails != null) {
                    actDetails.hideKeyboard();
                }
            } catch (Exception e) {
                Global.addError("Acc765", e);
            }

        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        return null;
    }

    //  تحديث القيم
    public ArbDbClass.TTotalItems getTotalItems() {
        // Builds invoice totals from live rows and writes derived values back into each row:
        // total, and disc, extra and vat whenever the matching percentage is nonzero.
        ArbDbClass.TTotalItems totalItems = new ArbDbClass.TTotalItems();
        for (int i = 0; i < rowCount; i++) {
            if (isDeleteDetails(rows[i].guid) != -1) {
                continue;
            }

            double qty = rows[i].qty;
            double bonusQty = rows[i].bonusQty;
            double price = rows[i].price;
            // Negative quantities give negative totals. They flow through every sum below.
            double total = qty * price;

            totalItems.totalMats += total;
            rows[i].total = total;

            double vat = rows[i].vat;
            double vatCelsius = rows[i].vatCelsius;
            double disc = rows[i].disc;
            double discCelsius = rows[i].discCelsius;
            double extra = rows[i].extra;
            double extraCelsius = rows[i].extraCelsius;

            // A nonzero percentage overrides any stored amount. For example, total 100 with
            // discCelsius 10 sets disc to 10.
            if (discCelsius != 0) {
                disc = total * discCelsius / 100;
                rows[i].disc = disc;
            }
            if (extraCelsius != 0) {
                extra = total * extraCelsius / 100;
                rows[i].extra = extra;
            }

            totalItems.total += total;
            totalItems.total -= disc;
            totalItems.total += extra;

            totalItems.disc += disc;
            totalItems.extra += extra;

            // VAT is computed on the net value, total + extra - disc, and stored back into the
            // row.
            if (vatCelsius != 0) {
                vat = ArbDbGlobal.getCalcVAT(total + extra - disc, vatCelsius);
                rows[i].vat = vat;
            }

            // These four checks add the VAT of every row with nonzero qty and nonzero price into
            // totalItems.vat, whatever the signs.
            if (vat < 0) {
                if (qty > 0 && price != 0) {
                    totalItems.vat += vat;
                }
            }
            if (vat > 0) {
                if (qty < 0 && price != 0) {
                    totalItems.vat += vat;
                }
            }
            if (vat > 0) {
                if (qty > 0 && price != 0) {
                    totalItems.vat += vat;
                }
            }
            if (vat < 0) {
                if (qty < 0 && price != 0) {
                    totalItems.vat += vat;
                }
            }
            // VAT whose sign is opposite to the row total is also added into totalMats.
            if (vat < 0) {
                if (total > 0) {
                    totalItems.totalMats += vat;
                }
            } else if (vat > 0) {
                if (total < 0) {
                    totalItems.totalMats += vat;
                }
            }

            // The row's final value includes VAT only when its sign matches the total's sign.
            // Example: total 100, disc 10, vat 9 gives 99. With vat -9 and total 100 it stays at
            // 90, and the -9 goes into totalMats instead.
            double subTotal = total + extra - disc;
            if (vat < 0) {
                if (total > 0) {
                    // the vat not binding
                } else {
                    // the vat binding
                    subTotal += vat;
                }
            } else if (vat > 0) {
                if (total < 0) {
                    // the vat not binding
                } else {
                    // the vat binding
                    subTotal += vat;
                }
            } else {
                // the vat not binding
            }
            // totalFinal is kept per row and summed, so each row's value matches its share of the
            // invoice total.
            rows[i].totalFinal = subTotal;
            totalItems.totalFinal += subTotal;

            // Bonus units count toward both quantity sums. The second sum converts them to base
            // units by the row's fact.
            totalItems.qtyTotal += qty + bonusQty;
            totalItems.qtyFactTotal += (qty + bonusQty) * rows[i].fact;

            totalItems.isEnable = true;
            totalItems.itemsCount++;
        }

        //  التوازن هو صفر
        if (Global.isBalanceZero(totalItems.totalMats)) {
            totalItems.totalMats = 0;
        }

        return totalItems;
    }

    public void setChangeCard(boolean isSetNew) {
    }

    //  تحقيق بالكمية السالبة
    public boolean checkNegativeItemsPos() {
        // Unlike checkNegativeQty, this blocks on the net quantity of each (material, unit, price)
        // group. A negative row offset by positive rows of the same group passes. The first
        // negative group shows its net quantity and stops the loop.
        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(rows[i].guid) != -1) {
                    continue;
                }

                // Computed once per live row, so a group with several rows is evaluated more than
                // once with the same result.
                double qty = getItemsTotalMat(rows[i].matGUID, rows[i].unityID, rows[i].price);

                if (qty < 0) {
                    String mes = Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) +
                            " " + rows[i].matName + ": " + ArbDbFormat.qty(qty);
                    Global.showMes(mes);

                    return true;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc681", e);
        }
        return false;
    }

    /**
     * Sums quantities in base units over live rows with the same material, unit and exact price.
     * Example: qty 3 and qty -5, both with fact 12, give 36 - 60 = -24.
     */
    private double getItemsTotalMat(String guid, int unityID, double price) {
        double qty = 0.0;
        double qtyFact;

        for (int i = 0; i < rowCount; i++) {
            if (isDeleteDetails(rows[i].guid) != -1) {
                continue;
            }

            // GUIDs are compared without regard to case. The unit id and price must match exactly.
            if (guid.toUpperCase().equals(rows[i].matGUID.toUpperCase())) {
                if (rows[i].unityID == unityID) {
                    if (rows[i].price == price) {
                        qtyFact = rows[i].qty;
                        // A zero factor counts the quantity as-is rather than zeroing it.
                        if (rows[i].fact != 0) {
                            qtyFact = qtyFact * rows[i].fact;
                        }

                        qty = qty + qtyFact;
                    }
                }
            }
        }
        return qty;
    }

    //  تكلفة الفاتورة
    public double getCostBill(String dateEnd) {
        // Adds qty × fact × unit cost for each live row with nonzero qty, one cost lookup per row.
        // For example, qty 2, fact 6 and cost 1.5 add 18. If any lookup throws, the sum so far is
        // returned and the error is logged.
        double value = 0;
        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(rows[i].guid) == -1) {
                    if (rows[i].qty != 0) {
                        // The cost is looked up from a fixed start date up to dateEnd. The other
                        // arguments are passed unchanged on every row.
                        value += rows[i].qty * rows[i].fact * ArbDbMaterials.getCost(rows[i].matGUID,
                                5, false,
                                false, "2000-01-01", dateEnd);
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc680", e);
        }

        return value;
    }

    //  عرض مربع حوار سعر الفاتورة
    public void showDialogPrice(ArbDbStateActivity act, ArbDbClass.MaterialItems row) {
        // The price picker opens only in the Account and Business1 modes. Elsewhere the call does
        // nothing.
        if ((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) &&
                (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1)) {

            return;
        }

        if (act == null) {
            return;
        }

        try {
            // One picker at a time. clicker_price dismisses the dialog kept in this field.
            if ((dialogPrice != null) &&
                    dialogPrice.isShowing()) {
                return;
            }

            dialogPrice = new Dialog(act);

            dialogPrice.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPrice.setContentView(R.layout.dialog_edit_price);

            Global.setLayoutLang(dialogPrice, R.id.layout_main);
            Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);

            TextView textTitle = (TextView) dialogPrice.findViewById(R.id.textTitle);
            textTitle.setText(row.matName);

            // Unit 0 reads the plain price columns, and unit n > 0 reads columns suffixed with n +
            // 1. For example, unityID 1 reads Wholesale2 and Consumer2.
            String unityIDstr = "";
            if (row.unityID > 0) {
                unityIDstr = Integer.toString(row.unityID + 1);
            }

            // Every column is aliased back to its plain name, so the cursor reads below work for
            // any unit.
            String sql = " select Wholesale" + unityIDstr + " as Wholesale, WholesaleHalf" + unityIDstr +
                    " as WholesaleHalf, Distributor" + unityIDstr + " as Distributor, Export" + unityIDstr +
                    " as Export, Mafraq" + unityIDstr + " as Mafraq, Consumer" + unityIDstr +
                    " as Consumer, Last" + unityIDstr + " as Last, Offer" + unityIDstr +
                    " as Offer from Materials" +
                    " where GUID = '" + row.matGUID + "' ";

            double price1 = 0;
            double priceWholesaleHalf = 0;
            double priceDistributor = 0;
            double priceExport = 0;
            double priceMafraq = 0;
            double priceConsumer = 0;
            double priceOffer = 0;

            double last = 0;

            double costAvg = 0;
            double costMiddle = 0;
            double costMax = 0;
            double costLastDE = 0;

            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Each price or cost is read only when the user may view it. Otherwise it
                    // stays 0 and its button is hidden further down.
                    if (ArbDbUser.isView("priceWholesale")) {
                        price1 = cursor.getDouble("Wholesale");
                    }

                    if (ArbDbUser.isView("priceWholesaleHalf")) {
                        priceWholesaleHalf = cursor.getDouble("WholesaleHalf");
                    }

                    if (ArbDbUser.isView("priceDistributor")) {
                        priceDistributor = cursor.getDouble("Distributor");
                    }

                    if (ArbDbUser.isView("priceExport")) {
                        priceExport = cursor.getDouble("Export");
                    }

                    if (ArbDbUser.isView("priceMafraq")) {
                        priceMafraq = cursor.getDouble("Mafraq");
                    }

                    if (ArbDbUser.isView("priceConsumer")) {
                        priceConsumer = cursor.getDouble("Consumer");
                    }

                    if (ArbDbUser.isView("priceOffer")) {
                        priceOffer = cursor.getDouble("Offer");
                    }

                    if (ArbDbUser.isView("priceCostLastPurchase")) {
                        // The cost helpers are queried for the material and then multiplied by
                        // row.fact to express them per unit of the row. For example, a cost of 2
                        // with fact 12 shows 24.
                        last = Materials.getCostLastPurchase(row.matGUID, false, true, "", "");

                        last = row.fact * last;
                    }

                    if (ArbDbUser.isView("priceCostAveragePurchase")) {
                        costAvg = Materials.getCostAverage(row.matGUID, false, true, "", "");
                        costAvg = row.fact * costAvg;
                    }

                    if (ArbDbUser.isView("priceCostMiddle")) {
                        costMiddle = Materials.getCostMiddle(row.matGUID, false, true, "", "");
                        costMiddle = row.fact * costMiddle;
                    }

                    if (ArbDbUser.isView("priceCostMaximum")) {
                        costMax = Materials.getCostMaximum(row.matGUID, false, true, "", "");
                        costMax = row.fact * costMax;
                    }

                    if (ArbDbUser.isView("priceCostLastDeductionsAdditions")) {
                        costLastDE = Materials.getCostLastPurchaseDeductions(row.matGUID, false, true, "", "");
                        costLastDE = row.fact * costLastDE;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Button buttonWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesale);
            // Tags are boxed as Double from these double values. clicker_price casts the tag to
            // Double, so any tag set here must be a double.
            buttonWholesale.setTag(price1);
            buttonWholesale.setText(Global.getLang(R.string.wholesale) + ": " +
                    ArbDbFormat.price(price1));
            buttonWholesale.setOnClickListener(new clicker_price());
            // A zero value hides its button, so only prices the user can see and that exist are
            // offered.
            if (price1 == 0) {
                buttonWholesale.setVisibility(View.GONE);
            }

            Button buttonWholesaleHalf = (Button) dialogPrice.findViewById(R.id.buttonWholesaleHalf);
            buttonWholesaleHalf.setTag(priceWholesaleHalf);
            buttonWholesaleHalf.setText(Global.getLang(R.string.wholesale_half) + ": " +
                    ArbDbFormat.price(priceWholesaleHalf));
            buttonWholesaleHalf.setOnClickListener(new clicker_price());
            if (priceWholesaleHalf == 0) {
                buttonWholesaleHalf.setVisibility(View.GONE);
            }

            Button buttonDistributor = (Button) dialogPrice.findViewById(R.id.buttonDistributor);
            buttonDistributor.setTag(priceDistributor);
            buttonDistributor.setText(Global.getLang(R.string.distributor) + ": " +
                    ArbDbFormat.price(priceDistributor));
            buttonDistributor.setOnClickListener(new clicker_price());
            if (priceDistributor == 0) {
                buttonDistributor.setVisibility(View.GONE);
            }

            Button buttonExport = (Button) dialogPrice.findViewById(R.id.buttonExport);
            buttonExport.setTag(priceExport);
            buttonExport.setText(Global.getLang(R.string.export) + ": " +
                    ArbDbFormat.price(priceExport));
            buttonExport.setOnClickListener(new clicker_price());
            if (priceExport == 0) {
                buttonExport.setVisibility(View.GONE);
            }

            Button buttonMafraq = (Button) dialogPrice.findViewById(R.id.buttonMafraq);
            buttonMafraq.setTag(priceMafraq);
            buttonMafraq.setText(Global.getLang(R.string.mafraq) + ": " +
                    ArbDbFormat.price(priceMafraq));
            buttonMafraq.setOnClickListener(new clicker_price());
            if (priceMafraq == 0) {
                buttonMafraq.setVisibility(View.GONE);
            }

            Button buttonOffer = (Button) dialogPrice.findViewById(R.id.buttonOffer);
            buttonOffer.setTag(priceOffer);
            buttonOffer.setText(Global.getLang(R.string.offer) + ": " +
                    ArbDbFormat.price(priceOffer));
            buttonOffer.setOnClickListener(new clicker_price());
            if (priceOffer == 0) {
                buttonOffer.setVisibility(View.GONE);
            }

            // The consumer button is never hidden, even when its price is 0, and it is formatted
            // with the extra flag.
            Button buttonConsumer = (Button) dialogPrice.findViewById(R.id.buttonConsumer);
            buttonConsumer.setTag(priceConsumer);
            buttonConsumer.setText(Global.getLang(R.string.consumer) + ": " +
                    ArbDbFormat.price(priceConsumer, true));
            buttonConsumer.setOnClickListener(new clicker_price());

            Button buttonLast = (Button) dialogPrice.findViewById(R.id.buttonLast);
            buttonLast.setTag(last);
            buttonLast.setText(Global.getLang(R.string.the_last) + ": " +
                    ArbDbFormat.price(last));
            buttonLast.setOnClickListener(new clicker_price());
            if (last == 0) {
                buttonLast.setVisibility(View.GONE);
            }

            Button buttonAvg = (Button) dialogPrice.findViewById(R.id.buttonAvg);
            buttonAvg.setTag(costAvg);
            buttonAvg.setText(Global.getLang(R.string.average_purchase) + ": " +
                    ArbDbFormat.price(costAvg));
            buttonAvg.setOnClickListener(new clicker_price());
            if (costAvg == 0) {
                buttonAvg.setVisibility(View.GONE);
            }

            Button buttonMiddle = (Button) dialogPrice.findViewById(R.id.buttonMiddle);
            buttonMiddle.setTag(costMiddle);
            buttonMiddle.setText(Global.getLang(R.string.middle) + ": " +
                    ArbDbFormat.price(costMiddle));
            buttonMiddle.setOnClickListener(new clicker_price());
            if (costMiddle == 0) {
                buttonMiddle.setVisibility(View.GONE);
            }

            Button buttonLastDE = (Button) dialogPrice.findViewById(R.id.buttonLastDE);
            buttonLastDE.setTag(costLastDE);
            buttonLastDE.setText(Global.getLang(R.string.last_deductions_additions) + ": " +
                    ArbDbFormat.price(costLastDE));
            buttonLastDE.setOnClickListener(new clicker_price());
            // Also hidden when it equals the last purchase cost, to avoid showing the same figure
            // twice.
            if ((costLastDE == 0)
                    || (costLastDE == last)
                    ) {
                buttonLastDE.setVisibility(View.GONE);
            }

            Button buttonMax = (Button) dialogPrice.findViewById(R.id.buttonMax);
            buttonMax.setTag(costMax);
            buttonMax.setText(Global.getLang(R.string.maximum) + ": " +
                    ArbDbFormat.price(costMax));
            buttonMax.setOnClickListener(new clicker_price());
            if (costMax == 0) {
                buttonMax.setVisibility(View.GONE);
            }

            Button buttonCancel = (Button) dialogPrice.findViewById(R.id.buttonCancel);
            // -1.0 is the cancel marker that clicker_price tests for. It is written as a double
            // literal so the Double cast succeeds.
            buttonCancel.setTag(-1.0);
            buttonCancel.setOnClickListener(new clicker_price());

            dialogPrice.setCanceledOnTouchOutside(true);

            dialogPrice.show();
        } catch (Exception e) {
            Global.addError("Acc483", e);
        }
    }

    /**
     * Applies the tapped price to rows[selectRow], not to the row object passed to
     * showDialogPrice, so selectRow must point at that row. It then redraws and calls
     * setChangeCard(true).
     */
    private class clicker_price implements View.OnClickListener {
        public void onClick(View v) {
            try {
                double price = (Double) v.getTag();

                // Any tag other than -1 is taken as a price, including 0 if such a button were
                // shown.
                if (price != -1) {
                    rows[selectRow].price = price;

                    refresh();

                    setChangeCard(true);
                }

                // The dialog closes for every button, price or cancel. It stays open only if the
                // cast or the update throws.
                dialogPrice.dismiss();
            } catch (Exception e) {
                Global.addError("Acc488", e);
            }
        }
    }
}
