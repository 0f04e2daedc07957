/*
 * Builds and launches a materials inventory report from filters chosen on screen. startReport
 * binds the filter widgets and sets which sections are visible, reloadColumn declares the result
 * columns, and clickOK turns the selections into SQL. When isUseReportWin is set, that SQL is a
 * positional call to the stored procedure proInventoryChecklist; otherwise it is an inline select
 * over posted bill items grouped per material. The SQL and its display parameters go through an
 * Intent to MaterialsInventoryPreview, which shows the rows. The price spinner's listener keeps
 * the price policy controls enabled only while price index 0 is selected.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsInventoryReport extends GeneralReport {
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    private UsersEdit editUsers;
    private CheckBox checkIncludeTax;
    private CheckBox checkStoreMaterials;
    private CheckBox checkServiceMaterials;
    private PriceSpinner spinnerPrice;
    private CurrencySpinner spinnerCurrency;
    /**
     * Unit selector; its getUnity() string is spliced into every unit-dependent CASE in the inline
     * query, and its index minus one is sent to the stored procedure.
     */
    private UnitySpinner spinnerUntiy;
    private PricePolicySpinner spinnerPricePolicy;
    private PartsEdit editParts;
    private CheckBox checkEmptyMaterials;
    private TextView textPricePolicy;
    private CostEdit editCost;

    @Override
    public int getTitleID() {
        return R.string.materials_inventory_report;
    }

    @Override
    public int getLayoutID() {
        // Assigned here as a side effect, so the key for saving options is in place as soon as the
        // base class asks for the layout.
        optionSaveGUID = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public void startReport(View layout) {
        super.startReport(layout);
        textPricePolicy = (TextView) layout.findViewById(R.id.textPricePolicy);

        editUsers = (UsersEdit) layout.findViewById(R.id.editUsers);
        editUsers.execute(this);

        editGroups = (GroupsEdit) layout.findViewById(R.id.editGroups);
        editGroups.execute(this);

        editMaterials = (MaterialsEdit) layout.findViewById(R.id.editMaterials);
        editMaterials.execute(this);

        editStores = (StoresEdit) layout.findViewById(R.id.editStores);
        editStores.execute(this);

        editParts = (PartsEdit) layout.findViewById(R.id.editParts);
        editParts.execute(this);

        editCost = (CostEdit) layout.findViewById(R.id.editCost);
        editCost.execute(this);

        checkIncludeTax = (CheckBox) layout.findViewById(R.id.checkIncludeTax);
        checkStoreMaterials = (CheckBox) layout.findViewById(R.id.checkStoreMaterials);
        checkServiceMaterials = (CheckBox) layout.findViewById(R.id.checkServiceMaterials);
        checkEmptyMaterials = (CheckBox) layout.findViewById(R.id.checkEmptyMaterials);

        spinnerPrice = (PriceSpinner) layout.findViewById(R.id.spinnerPrice);
        spinnerPrice.execute(this, true);
        // The price is set to index 0 before the listener below is attached, so the policy
        // controls start in the state changePrice gives for index 0.
        spinnerPrice.setSelection(0);

        spinnerCurrency = (CurrencySpinner) layout.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.execute(this);

        // Each new price choice re-runs changePrice, which enables or greys out the price policy
        // spinner and its label.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinnerUntiy = (UnitySpinner) layout.findViewById(R.id.spinnerUntis);
        spinnerUntiy.execute(this);
        // With fewer than two units configured there is nothing to choose, so the unit row is
        // hidden; reloadColumn mirrors this by making Unity a GUID-style column.
        if (Setting.showUnityCount() < 2) {
            layout.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        }

        // The currency row is shown only for the stored-procedure path, the only path that reads
        // spinnerCurrency.
        if (Setting.isPartCurrency() && isUseReportWin) {
            layout.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }

        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            layout.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }

        spinnerPricePolicy = (PricePolicySpinner) layout.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // Position 2 is the default price policy; it feeds indexCost and, when price index 0 is
        // chosen, typePrice.
        spinnerPricePolicy.setSelection(2);

        if (Setting.isPartCost()) {
            layout.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            // With cost parts disabled the cost row stays hidden and the editor's tag is cleared.
            editCost.setTag(null);
        }
        // Loads the bill pattern list as report options; clickOK reads the selection back through
        // getOption or getOptionMSSQL to limit which bill patterns count.
        startOption(Global.conSync(),
                Global.getBillPatternsList(""),
                R.string.bills_patterns);
    }


    @Override
    public void setEndHistory() {
        super.setEndHistory();

        // Both hold GUIDs fill the material editor; when both differ from the fixed GUID,
        // materialHoldGUID wins because it is applied second.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(cardHoldGUID);
        }

        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(materialHoldGUID);
        }
    }


    @Override
    public void reloadColumn() {
        super.reloadColumn();

        // Exactly 13 columns follow, since each if/else adds one column on either branch. Their
        // names match the aliases of the inline select, and clickOK reads isView of StoreName,
        // UserName, ExpireDate and QtyPos.
        startColumn(13);
        addColumnStr(1, "Code", R.string.code);
        addColumnStr(1, "MatBarcode", R.string.barcode).isView = false;
        addColumnStr(2, "Name", R.string.acc_name);
        // When units are hidden in startReport, Unity is added as a GUID column rather than a
        // visible string column.
        if (Setting.showUnityCount() < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1, "Unity", R.string.unity).isView = false;
        }
        addColumnQty(1, "Qty", R.string.qty);
        // QtyPos is a selectable quantity only when POS parts are on; its isView then decides the
        // two QtyPos flags sent to the stored procedure.
        if (Setting.isPartPos()) {
            addColumnQty(1, "QtyPos", R.string.qty_sales).isView = false;
        } else {
            addColumnGuid("QtyPos");
        }
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Total", R.string.total);
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnGuid("MaterialGUID");
        addColumnGuid("UnitFact");
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            addColumnGuid("StoreName");
        } else {
            addColumnStr(1, "StoreName", R.string.store).isView = false;
        }
        // Expiry dates come only from the stored procedure; the inline query selects an empty
        // string for this column.
        if (isUseReportWin)
            addColumnDate(1, "ExpireDate", R.string.expiry_date).isView = false;
        else addColumnGuid("ExpireDate");

    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();

            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String storeGUID = editStores.getReportGUID();
            String userGUID = editUsers.getGUID();
            String costGUID = editCost.getReportGUID();

            boolean indIncludeTax = checkIncludeTax.isChecked();
            boolean indEmptyMaterials = checkEmptyMaterials.isChecked();

            // The policy index is passed to the preview as indexCost on both paths, independent of
            // which price is chosen.
            int indexCost = spinnerPricePolicy.getIndex();
            String partGUID = editParts.getGUID();

            boolean indCost;
            String querySQL;
            String paramName = "";

            if (isUseReportWin) {
                int typePrice = spinnerPrice.getIndex();

                // Index 0 means the price is taken from the price policy
                if (typePrice == 0) {
                    // The policy index is shifted past all price entries. For example, with 6
                    // price entries and policy index 2, typePrice becomes 8, so the procedure gets
                    // one integer covering both fixed prices and policies.
                    typePrice = spinnerPricePolicy.getIndex() + spinnerPrice.getCount();
                }

                Global.addMes("typePrice: " + typePrice);

                // Arguments are positional, so the order of the appends below must match the
                // procedure's parameter list exactly.
                querySQL = "EXECUTE proInventoryChecklist ";

                querySQL += "'" + startDate + "', ";

                querySQL += "'" + endDate + "' ";

                querySQL += ", " + Conv.quotedGuid(storeGUID);
                querySQL += ", " + Conv.quotedGuid(groupGUID);
                querySQL += ", " + Conv.quotedGuid(editMaterials.getGUID());
                querySQL += ", " + Conv.quotedGuid(editUsers.getGUID());
                querySQL += ", " + Conv.quotedInt32(typePrice);
                // The spinner index is lowered by one before sending; for example, index 0 becomes
                // -1 and index 2 becomes 1.
                querySQL += ", " + Conv.quotedInt32(spinnerUntiy.getIndex() - 1);

                querySQL += ", " + Conv.quotedGuid(costGUID);
                querySQL += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());

                querySQL += ", " + Conv.quotedBool(indEmptyMaterials);
                // These flags tell the procedure whether to split rows by store, user and expiry
                // date, following the visibility the user gave those columns.
                querySQL += ", " + Conv.quotedBool(getColumn("StoreName").isView);

                querySQL += ", " + Conv.quotedBool(getColumn("UserName").isView);

                querySQL += ", " + Conv.quotedBool(getColumn("ExpireDate").isView);

                // Bill pattern filter in the form the procedure expects, built from the options
                // loaded in startReport.
                querySQL += ", " + Conv.quotedGuidGroup(getOptionMSSQL());

                querySQL += ", " + Conv.quotedBool(isLatin);

                // Captions for the procedure's summary rows are translated on the client and sent
                // as strings.
                querySQL += ", " + Conv.quotedStr(getLang("Total material"));
                querySQL += ", " + Conv.quotedStr(getLang("Total negative material"));
                querySQL += ", " + Conv.quotedStr(getLang("Total Final"));

                querySQL += ", " + Conv.quotedBool(true);

                if (Setting.isPartPos()){
                    querySQL += ", " + Conv.quotedBool(getColumn("QtyPos").isView);
                    // The same QtyPos visibility flag fills two consecutive parameters; without
                    // POS parts both get false.
                    querySQL += ", " + Conv.quotedBool(getColumn("QtyPos").isView);
                } else {
                    querySQL += ", " + Conv.quotedBool(false);
                    querySQL += ", " + Conv.quotedBool(false);
                }
                querySQL += ", " + Conv.quotedBool(checkStoreMaterials.isChecked());
                querySQL += ", " + Conv.quotedBool(checkServiceMaterials.isChecked());
                querySQL += ", " + Conv.quotedBool(false);
                querySQL += ", " + Conv.quotedGuid(editParts.getGUID());

                // The procedure supplies prices itself, so the preview is never told to treat them
                // as costs on this path.
                indCost = false;

                // Header text for the preview: the currency name, plus the cost center name when
                // the cost editor has one.
                paramName = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
                if (!editCost.getName().equals("")) {
                    paramName += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
                }

            } else {

                // The name column used for materials, users and stores switches to the Latin field
                // when isLatin is set.
                String mainFieldName = Global.getFieldName();
                if (isLatin) {
                    mainFieldName = Global.getFieldLatinName();
                }

                // The user and store breakdowns default to on and are turned off only when a part
                // checkbox with that caption exists and is unchecked.
                CheckBox check = getCheckBoxPart(Global.getLang(R.string.user));
                boolean indUser = true;
                if (check != null) {
                    indUser = check.isChecked();
                }

                check = getCheckBoxPart(Global.getLang(R.string.store));
                boolean indStore = true;
                if (check != null) {
                    indStore = check.isChecked();
                }

                // The price spinner's GUID is a Materials column base name. For example, unit
                // choice 1 selects that name with suffix 2, and any other unit value selects the
                // bare name.
                String priceName = spinnerPrice.getGUID();

                if (priceName.equals("PriceNull")) {
                    // The PriceNull choice marks the result as cost-based for the preview through
                    // the isCost extra.
                    indCost = true;
                } else {
                    priceName = "Materials." + priceName;
                    indCost = false;
                }

                // Qty sums signed quantities: items of output patterns (IsInput 0) are negated,
                // then divided by the chosen unit's factor. For example, 12 base pieces in and 3
                // out with a unit factor of 6 give (12 - 3) / 6 = 1.5. Total is selected as a
                // constant 0.
                querySQL = " select "
                        + " Materials.Code, "
                        + " Case " + getUnity() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MatBarcode, "
                        + " Materials." + mainFieldName + " as Name, "
                        + " Case " + getUnity() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity, "
                        + " sum( " +
                        " Case BillsPatterns.IsInput " + "   When 0 then BillItems.Qty * -1 " + "   else BillItems.Qty "
                        + " end " +
                        " / Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty ,"
                        + " Materials.QtyPos as QtyPos ," +
                        "Case " + getUnity() + "   When 1 then " + priceName + "2   When 2 then " + priceName + "3   When 3 then " + priceName + "4   When 4 then " + priceName + "5   else " + priceName + " end as Price  ," +
                        " 0 as Total ";
                // When the user breakdown is off, an empty constant keeps the column list aligned
                // with reloadColumn while rows are no longer split by user.
                if (indUser)
                    querySQL += " , Coalesce(Users." + mainFieldName + ", '') as UserName ";
                else querySQL += " , '' as UserName ";

                querySQL += " , Materials.Guid as MaterialGUID ";
                // UnitFact reports the same factor the quantity was divided by, so the preview can
                // relate it back to base units.
                querySQL += ",Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end" + " as UnitFact";

                if (indStore)
                    querySQL += " , Coalesce(Stores." + mainFieldName + ", '') as StoreName ";
                else querySQL += " , '' as StoreName ";
                querySQL += " , '' as ExpireDate ";
                querySQL += " from BillItems " +
                        " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                        " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                        " inner join Stores on Stores.Guid = BillItems.StoreGUID " +  //اگر از این اکانت استفاده کنیم کالاهایی که انبار برای آنها مشخص نشده گزارش نمی شوند
                        " left join Users on Users.Guid = BillItems.UserGUID ";
                // Bill dates are compared as quoted strings taken from the date editors; the end
                // date comes from getDateEnd.
                querySQL += " where Bills.Date >= '" + startDate + "'";
                querySQL += " and Bills.Date <= '" + endDate + "'";

                querySQL += " and (Bills.IsRecycleBin = 0) ";
                // A bill counts when it is posted (IsPosted 1) or when its pattern is
                // auto-warehouse and IsPosted is -1; recycled bills are always excluded.
                querySQL += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";

                // Each optional filter is appended only when its editor's GUID differs from the
                // fixed GUID compared here. Group, store and cost filters expand through Global
                // into an IN list, while material, user and part filters match a single GUID.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and BillItems.MaterialGUID = '" + materialGUID + "'";
                }

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and Bills.UserGUID = '" + userGUID + "'";
                }

                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and (BillItems.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
                }

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and (BillItems.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
                }

                if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    querySQL += " and Materials.PartGUID = '" + partGUID + "' ";
                }

                // Together these two lines keep a Type 0 material only through the store materials
                // checkbox and a Type 1 material only through the service checkbox, and any other
                // type needs both checked.
                querySQL += " and (Materials.Type = 1 or " + Conv.quotedBool(checkStoreMaterials.isChecked()) + " = 1) ";
                querySQL += " and (Materials.Type = 0 or " + Conv.quotedBool(checkServiceMaterials.isChecked()) + " = 1) ";

                // Rows whose selected unit factor is 0 are dropped, so the division inside Qty
                // never has a zero divisor.
                querySQL += "and (Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";

                String option = getOption();
                if (!option.equals("")) {
                    querySQL += " and BillsPatternsGUID in ("+ option + ")";
                }

                // Every non-aggregated select expression must appear in the group by, so the
                // price, unit, barcode and factor CASE expressions are repeated verbatim.
                querySQL += " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.QtyPos, Materials." + mainFieldName;
                querySQL += ",Case " + getUnity() + "   When 1 then " + priceName + "2   When 2 then " + priceName + "3   When 3 then " + priceName + "4   When 4 then " + priceName + "5   else " + priceName + " end ";
                querySQL += ",Case " + getUnity() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end ";
                querySQL += ",Case " + getUnity() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end ";
                querySQL += ",Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                // User and store are grouped only when their breakdown is on; with one off, a
                // material's quantities across users or stores merge into a single row.
                if (indUser) querySQL += " , Users." + mainFieldName;
                if (indStore) querySQL += " , BillItems.StoreGUID, Stores." + mainFieldName;
                querySQL += " order by Materials.Code ";
            }

            // The title names the selected group, or the material when no group is selected; a
            // group selection takes precedence.
            String indHead = "";
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                indHead = editGroups.getName();
            } else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                indHead = editMaterials.getName();
            }

            if (!indHead.equals("")) {
                indHead = ": " + indHead;
            }

            // The preview gets the finished SQL together with the raw dates and flags it needs for
            // its own processing.
            Intent intent = new Intent(MaterialsInventoryReport.this, MaterialsInventoryPreview.class);
            if (indHead.equals(""))
                intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview));
            else
                intent.putExtra("title", Global.getLang(R.string.materials_inventory) + indHead);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", paramName);
            intent.putExtra("sql", querySQL);
            intent.putExtra("isCost", indCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("isIncludeTax", indIncludeTax);
            intent.putExtra("isEmptyMaterials", indEmptyMaterials);
            startActivity(intent);

        } catch (Exception e) {
            Global.addError("Acc460", e);
        }
    }

    private void changePrice() {
        try {

            // Only price index 0 uses the price policy, so the policy spinner and its label are
            // enabled and shown in black just then, and greyed out otherwise.
            if (spinnerPrice.getIndex() == 0) {
                spinnerPricePolicy.setEnabled(true);
                textPricePolicy.setEnabled(true);
                spinnerPricePolicy.adapter.setColorText(Color.BLACK);
            } else {
                spinnerPricePolicy.setEnabled(false);
                textPricePolicy.setEnabled(false);
                spinnerPricePolicy.adapter.setColorText(Color.rgb(160, 160, 160));
            }

        } catch (Exception e) {
            Global.addError("Acc460", e);
        }

    }

    /**
     * Returns the unit spinner's value as a string, used directly as the operand of every unit
     * CASE in the inline query.
     */
    private String getUnity() {
        return spinnerUntiy.getUnity();
    }
}
