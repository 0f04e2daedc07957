/*
 * Builds a sales-by-material report screen for point-of-sale bills. startReport binds the filter
 * widgets, sets the default times, loads the group options, restores two checkbox states and hides
 * sections for the current app mode; it must run before clickOK, which reads those fields.
 * reloadColumn declares the 21 result columns. clickOK turns the chosen filters into one grouped
 * SQL query over PosItems joined to Pos and Materials, and passes that query to
 * MaterialsPosPreview in an Intent. The column names in reloadColumn match the select aliases in
 * clickOK one for one and in the same order.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * Report activity whose filter widgets are bound in startReport and read again in clickOK; it
 * relies on editStartDate, editEndDate, editUsers, colReport and getOption from GeneralReport.
 */
public class MaterialsPosReport extends GeneralReport {
    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    private MaterialsEdit editMaterials;
    private GroupsEdit editGroups;
    private TablesEdit editTables;
    private PartsEdit editParts;
    private WaitersEdit editWaiters;
    private ArbDBEditText editBillNum;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkShowDaily;
    private CheckBox checkShowCanceledMaterial;
    private CheckBox checkNotShowDeleted;
    private CheckBox checkDetailsBill;

    private CustomersEdit editCustomers;
    private PosPatternsEdit editPatterns;
    private StateBillSpinner spinnerState;

    public int getTitleID() {
        return R.string.materials_report;
    }
    public int getLayoutID() {
        // Sets optionSaveGUID each time the layout is requested, so the key is in place before the
        // base report uses it.
        optionSaveGUID = "materials_report";
        return R.layout.materials_report;
    }

    @Override
    public void startReport(View v) {
        // The base setup runs first, so inherited widgets such as the date editors exist before
        // this screen's own widgets are wired.
        super.startReport(v);

        editStartTime = v.findViewById(R.id.editStartTime);
        editStartTime.execute(this);
        // The default window is the whole day: 00:00 here and 23:59 for the end time, combined
        // later with the start and end dates in clickOK.
        editStartTime.setTime(0, 0);

        editEndTime = v.findViewById(R.id.editEndTime);
        editEndTime.execute(this);
        editEndTime.setTime(23,59);

        editBillNum = v.findViewById(R.id.editBillNum);
        editTables = v.findViewById(R.id.editTables);
        editTables.execute(this);
        editCustomers = v.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        // addWherePos is applied to the customer editor right after execute, before any selection
        // is made.
        editCustomers.addWherePos();
        editWaiters = v.findViewById(R.id.editWaiters);
        editWaiters.execute(this);
        editGroups = v.findViewById(R.id.editGroups);
        editGroups.execute(this);
        editMaterials = v.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        editParts = v.findViewById(R.id.editParts);
        editParts.execute(this);
        editPatterns = v.findViewById(R.id.editPatterns);
        editPatterns.execute(this);
        editPatterns.setDefaultReport();
        spinnerState = v.findViewById(R.id.spinnerState);
        spinnerState.execute(this, true);

        checkShowIntegratedBills = v.findViewById(R.id.checkShowIntegratedBills);
        checkShowDaily = v.findViewById(R.id.checkShowDaily);
        checkShowCanceledMaterial = v.findViewById(R.id.checkShowCanceledMaterial);
        checkNotShowDeleted = v.findViewById(R.id.checkNotShowDeleted);
        checkDetailsBill = v.findViewById(R.id.checkDetailsBill);
        checkDetailsBill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeDetailsBill();
            }
        });

        // Feeds startOption with the visible groups, ordered by Ord and then by localized name;
        // clickOK later reads the picked group GUIDs back through getOption.
        String sql;
        sql = " select GUID, " + Global.getFieldName() + " as Name from Groups ";
        sql += " where IsView = 1 ";
        sql += " order by Ord, " + Global.getFieldName();
        startOption(Global.conSync(), sql, R.string.groups);

        // Restores the two checkboxes from settings keyed by the report title plus the checkbox
        // text, using the layout's current state as the default; clickOK writes them back under
        // the same keys.
        checkDetailsBill.setChecked(Setting.getBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked()));
        checkShowDaily.setChecked(Setting.getBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked()));
        changeDetailsBill();

        // Restaurant-only sections, tables and parts, are hidden when the POS is not in restaurant
        // mode; SmartPos mode additionally hides customer, state, waiter, user, pattern and other
        // sections.
        if (!Setting.isPosRestaurant()) {
            v.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
            v.findViewById(R.id.layoutParts).setVisibility(View.GONE);
        }
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
            v.findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
            v.findViewById(R.id.layoutState).setVisibility(View.GONE);
            v.findViewById(R.id.layoutWaiter).setVisibility(View.GONE);
            v.findViewById(R.id.layoutTable).setVisibility(View.GONE);
            v.findViewById(R.id.layoutParts).setVisibility(View.GONE);
            v.findViewById(R.id.layoutUsers).setVisibility(View.GONE);
            v.findViewById(R.id.layoutPatterns).setVisibility(View.GONE);
            v.findViewById(R.id.layoutShowIntegratedBills).setVisibility(View.GONE);
            v.findViewById(R.id.layoutShowCanceledMaterial).setVisibility(View.GONE);
        }
    }
    private void changeDetailsBill() {
    }



    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // When cardHoldGUID is not the all-zero GUID, that GUID is preselected in the material
        // filter once the base history handling has finished.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(cardHoldGUID);
        }
    }

    @Override
    public void reloadColumn() {
        // The order of the add calls below must follow the select list built in clickOK, because
        // each column maps to an alias of the same name.
        super.reloadColumn();

        // Every branch below adds exactly 21 columns, matching the count passed here; the unshown
        // columns still take their slot through addColumnGuid.
        startColumn(21);

        addColumnStr(1, "Number", R.string.bill_number);
        addColumnStr(1, "NumberDay", R.string.no_daily);

        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);
        // Table and waiter get labeled columns only in restaurant mode outside SmartPos; otherwise
        // they are added with addColumnGuid and keep their position.
        if (Setting.isPosRestaurant() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos) {
            addColumnStr(1, "TableName", R.string.table);
            addColumnStr(1, "HostName", R.string.waiter);
        } else {
            addColumnGuid("TableName");
            addColumnGuid("HostName");
        }
        // Columns added with isView false start out hidden.
        addColumnStr(1.5, "Code", R.string.material_code).isView = false;
        addColumnStr(2, "Name", R.string.material);
        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        // In SmartPos the discount, extra, unit and user columns go through addColumnGuid, while
        // total stays visible and VAT and VAT rate stay hidden.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
            addColumnGuid("Disc");
            addColumnGuid("Extra");
            addColumnPrice(1, "Total", R.string.total);
            addColumnPrice(1, "VAT", R.string.vat).isView = false;
            addColumnPrice(1, "VATRate", R.string.vat_rate).isView = false;
            addColumnGuid("Unity");
            addColumnGuid("UserEditor");
            addColumnGuid("UserName");
        } else {
            addColumnPrice(1, "Disc", R.string.discount).isView =false;
            addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
            addColumnPrice(1, "Total", R.string.total);
            addColumnPrice(1, "VAT", R.string.vat).isView =false;
            addColumnPrice(1, "VATRate", R.string.vat_rate).isView =false;
            // The unit name gets a labeled, hidden column only when showUnityCount returns 2 or
            // more; below that it is added with addColumnGuid.
            if (Setting.showUnityCount() < 2) {
                addColumnGuid("Unity");
            } else {
                addColumnStr(1, "Unity", R.string.unity).isView = false;
            }
            addColumnStr(1, "UserEditor", R.string.distributor).isView = false;
            addColumnStr(1, "UserName", R.string.user).isView = false;
        }
        addColumnGuid("MaterialGUID");
        addColumnGuid("PosGUID");
        addColumnGuid("Fact");

    }

    public void clickOK(boolean latin) {
        // The base handler runs before the query is built.
        super.clickOK(latin);

        try {
            boolean showIntegratedBills = checkShowIntegratedBills.isChecked();
            boolean showDaily = checkShowDaily.isChecked();
            boolean detailsBill = checkDetailsBill.isChecked();
            boolean canceledMaterial = checkShowCanceledMaterial.isChecked();
            boolean notShowDeleted = checkNotShowDeleted.isChecked();

            CheckBox checkUser = getCheckBoxPart(Global.getLang(R.string.user));
            CheckBox checkEditor = getCheckBoxPart(Global.getLang(R.string.distributor));
            // user columns are joined unless both part checkboxes exist and are unchecked
            int showUsers = 1;
            if (checkUser != null && checkEditor != null) {
                if (!checkUser.isChecked() && !checkEditor.isChecked()) {
                    showUsers = 0;
                }
            }

            // Without bill details the query returns blank bill fields, so the six bill columns
            // are hidden and the updated column list is pushed to ReportPreview before the preview
            // starts.
            if (!detailsBill) {
                getColumn("Number").isView = false;
                getColumn("NumberDay").isView = false;
                getColumn("Date").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("TableName").isView = false;
                getColumn("HostName").isView = false;
                ReportPreview.setColumn(colReport);
            }

            String fieldName = Global.getFieldName();
            // The latin flag switches every name column used in select, group by and order by to
            // the Latin field.
            if (latin) fieldName = Global.getFieldLatinName();
            int nBill = editBillNum.getInt();
            // The time editors merge their time with the start and end dates to form the inclusive
            // DateTime bounds used in the where clause.
            String startDateTime = editStartTime.getDateTimeStart(editStartDate.getDate());
            String endDateTime = editEndTime.getDateTimeEnd(editEndDate.getDateEnd());
            String tableGUID = editTables.getGUID();
            String customerGUID = editCustomers.getGUID();
            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String partGUID = editParts.getGUID();

            String patternGUID = editPatterns.getGUID();
            String userGUID = editUsers.getGUID();

            // Spinner index 0 applies no state filter; any higher index n filters on StateBill n -
            // 1, so index 2 selects StateBill 1.
            int state = spinnerState.getIndex();

            String waiterGUID = editWaiters.getGUID();

            // The preview title gets a suffix from the first selected filter among customer, group
            // and material, in that order; with none, the title stays bare.
            String name = "";
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                name = editCustomers.getName();
            } else if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                name = editGroups.getName();
            } else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                name = editMaterials.getName();
            }
            if (!name.equals("")) {
                name = ": " + name;
            }

            String sqlSelect = "";
            boolean is_use_report_win = isUseReportWin;
            String cellCustomerName ="''";
            String cellTable ="''";
            String cellWaiter ="''";

            // With bill details each row carries its bill's number, daily number, date, customer,
            // table and waiter; without them these are empty literals, except that the daily
            // option keeps Pos.Date so rows split by day.
            if (detailsBill) {
                sqlSelect = " select ";
                sqlSelect += " Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers." + fieldName + ", '') as CustomerName, Coalesce(Tables." + fieldName + ", '') as TableName, Coalesce(Hosts." + fieldName + ", '') as HostName, ";
            } else {
                if (showDaily) {
                    sqlSelect = " select ";
                    sqlSelect += " '' as Number, '' as NumberDay, Pos.Date, " + cellCustomerName + " as CustomerName, " +
                            cellTable + " as TableName, " + cellWaiter + " as HostName, ";
                } else {
                    sqlSelect = " select ";
                    sqlSelect += " '' as Number, '' as NumberDay, '' as Date, " + cellCustomerName + " as CustomerName, " +
                            cellTable + " as TableName, " + cellWaiter + " as HostName, ";
                }
            }
            // Qty is converted to the base unit by dividing by the factor of the item's unit:
            // Unity 1 to 4 map to Unit2Fact through Unit5Fact, and any other value divides by 1.
            // For example, 24 items in Unity 1 with Unit2Fact 12 sum to 2.
            sqlSelect += " Materials.Code, Materials." + fieldName + " as Name ";
            sqlSelect += " , sum( ";
            sqlSelect += "  PosItems.Qty / ";
            sqlSelect += "   Case PosItems.Unity ";
            sqlSelect += "     When 4 then Materials.Unit5Fact ";
            sqlSelect += "     When 3 then Materials.Unit4Fact ";
            sqlSelect += "     When 2 then Materials.Unit3Fact ";
            sqlSelect += "     When 1 then Materials.Unit2Fact ";
            sqlSelect += "     else 1 ";
            sqlSelect += "   end) as Qty ";
            // Price and VATRate are constant zeros here; only Qty, Disc, Extra, Total and VAT are
            // summed.
            sqlSelect += " , 0 as Price ";
            sqlSelect += " ,sum(PosItems.Disc) as Disc ";
            sqlSelect += " ,sum(PosItems.Extra) as Extra ";
            // Total sums each line's converted quantity times its price, so 24 items in a unit
            // with factor 12 at price 5 add 10.
            sqlSelect += " , sum( ";
            sqlSelect += "  PosItems.Qty / ";
            sqlSelect += "   Case PosItems.Unity ";
            sqlSelect += "     When 4 then Materials.Unit5Fact ";
            sqlSelect += "     When 3 then Materials.Unit4Fact ";
            sqlSelect += "     When 2 then Materials.Unit3Fact ";
            sqlSelect += "     When 1 then Materials.Unit2Fact ";
            sqlSelect += "     else 1 ";
            sqlSelect += "   end * PosItems.Price) as Total ";
            sqlSelect += " ,sum(PosItems.VAT) as VAT ";
            sqlSelect += " , 0 as VATRate ";

            // The unit name follows the same Unity index as the factor, falling back to
            // Materials.Unity for index 0 or any unmapped value.
            sqlSelect += " , Case PosItems.Unity ";
            sqlSelect += "     When 4 then Materials.Unit5 ";
            sqlSelect += "     When 3 then Materials.Unit4 ";
            sqlSelect += "     When 2 then Materials.Unit3 ";
            sqlSelect += "     When 1 then Materials.Unit2 ";
            sqlSelect += "     else Materials.Unity ";
            sqlSelect += "   end as Unity ";

            // When user columns are off, the select emits empty strings, because the Users and
            // Editor joins below are left out and their fields cannot be referenced.
            if (showUsers != 0) {
                sqlSelect += " , Coalesce(Editor." + fieldName + ", '') as UserEditor ";
                sqlSelect += " , Coalesce(Users." + fieldName + ", '') as UserName ";
            } else {
                sqlSelect += " , '' as UserEditor ";
                sqlSelect += " , '' as UserName ";
            }
            sqlSelect += " , Materials.GUID as MaterialGUID ";
            // PosGUID is the real bill GUID only with bill details; otherwise every row gets the
            // same all-zero literal, so rows are not split per bill.
            if (detailsBill) {
                sqlSelect += " , Pos.GUID as PosGUID ";
            } else {
                sqlSelect += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
            }
            // Fact repeats the unit factor as its own column, so each row carries the divisor that
            // was applied to its quantity.
            sqlSelect += ",Case PosItems.Unity "     ;
            sqlSelect += "  When 4 then Materials.Unit5Fact "    ;
            sqlSelect += "        When 3 then Materials.Unit4Fact "    ;
            sqlSelect += "        When 2 then Materials.Unit3Fact "    ;
            sqlSelect += "        When 1 then Materials.Unit2Fact "    ;
            sqlSelect += "        else 1 "    ;
            sqlSelect += "     end as Fact ";

            // Items and materials are inner-joined, so items without a bill or material drop out;
            // customers, tables and hosts are left-joined, and their missing names become empty
            // strings through Coalesce.
            String sqlFrom = " from PosItems ";
            sqlFrom += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
            sqlFrom += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
            sqlFrom += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
            sqlFrom += " left join Tables on Tables.Guid = Pos.TableGUID ";
            sqlFrom += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
            if (showUsers != 0) {
                sqlFrom += " left join Users on Users.Guid = PosItems.UserGUID ";
                sqlFrom += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
            }

            // Both DateTime bounds are inclusive and compared as quoted text.
            String sqlWhere = " where Pos.DateTime >= '" + startDateTime + "'";
            sqlWhere += " and Pos.DateTime <= '" + endDateTime + "'";
            // Each optional filter below is added only when its GUID is not the all-zero GUID.
            if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and Pos.TableGUID = '" + tableGUID + "'";
            }
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and Pos.CustomerGUID = '" + customerGUID + "'";
            }
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // The group filter matches the GUID list that getParentGroup returns for the
                // chosen group, not just the single group GUID.
                sqlWhere += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            }
            if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and Materials.PartGUID = '" + partGUID + "' ";
            }

            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and PosItems.MaterialGUID = '" + materialGUID + "'";
            }
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // A chosen user matches bills they created or edited.
                sqlWhere += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
            }
            if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and Pos.HostGUID = '" + waiterGUID + "' ";
            }
            if (!patternGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sqlWhere += " and Pos.PosPatternsGUID = '" + patternGUID + "' ";
            }
            // The pattern editor appends its own condition on the Pos table after the
            // single-pattern filter.
            sqlWhere += editPatterns.getReportGUID("Pos");

            if (state > 0) {
                sqlWhere += " and Pos.StateBill = " + Integer.toString(state - 1);
            }
            // A nonzero bill number limits the report to bills with that number; 0 leaves it
            // unfiltered.
            if (nBill != 0) {
                sqlWhere += " and Pos.Number = " + Integer.toString(nBill);
            }
            if (!showIntegratedBills) {
                sqlWhere += " and Pos.IsExport = 0 ";
            }
            // This option keeps only lines with negative quantity.
            if (canceledMaterial) {
                sqlWhere += " and (PosItems.Qty < 0) ";
            }
            if (notShowDeleted) {
                // StateBill 3 is excluded unless the spinner chose that same state (index 4),
                // where the exclusion would contradict the state filter and return no rows.
                if ((state - 1) != 3) {
                    sqlWhere += " and (Pos.StateBill <> " + Integer.toString(3) + ") ";
                }
            }

            // An empty option string adds nothing; otherwise it is placed directly inside an IN
            // list on the material group.
            String option = getOption();
            if (!option.equals("")) {
                option = " and Materials.GroupGUID in (" + option + ")";
                sqlWhere += option;
            }
            // In Distribution mode the report is always narrowed to bills the signed-in user
            // created or edited, on top of any user filter.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sqlWhere += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
            }
            // Grouping is by material and by the item's unit, so the same material sold in
            // different units yields separate rows; the unit name and factor expressions repeat
            // the select's CASE forms so they can appear ungrouped in the select.
            String sqlGroupBy = " group by Materials.Code, PosItems.Unity, Materials." + fieldName + ", Materials.GUID ";

            sqlGroupBy += " , Case PosItems.Unity ";
            sqlGroupBy += "     When 4 then Materials.Unit5 ";
            sqlGroupBy += "     When 3 then Materials.Unit4 ";
            sqlGroupBy += "     When 2 then Materials.Unit3 ";
            sqlGroupBy += "     When 1 then Materials.Unit2 ";
            sqlGroupBy += "     else Materials.Unity ";
            sqlGroupBy += "   end  ";
            sqlGroupBy += " , Case PosItems.Unity ";
            sqlGroupBy += "     When 4 then Materials.Unit5Fact ";
            sqlGroupBy += "     When 3 then Materials.Unit4Fact ";
            sqlGroupBy += "     When 2 then Materials.Unit3Fact ";
            sqlGroupBy += "     When 1 then Materials.Unit2Fact ";
            sqlGroupBy += "     else 1 ";
            sqlGroupBy += "   end  ";

            // The user name fields join the grouping only when their joins are present, which
            // splits rows per creator and editor.
            if (showUsers != 0) {
                sqlGroupBy += " , Users." + fieldName;
                sqlGroupBy += " , Editor." + fieldName;
            }
            // Bill details group per bill with its number, date, customer, table and waiter; the
            // daily option alone groups per date.
            if (detailsBill) {
                sqlGroupBy += ", Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Customers." + fieldName + ", Tables." + fieldName + ", Hosts." + fieldName + " ";
            } else {
                if (showDaily) {
                    sqlGroupBy += ", Pos.Date ";
                }
            }
            String sqlOrder = " order by Materials." + fieldName;
            String sql = sqlSelect + sqlFrom + sqlWhere + sqlGroupBy + sqlOrder;

            // The preview receives the full SQL, its title with the optional name suffix, the
            // formatted date range and an empty currency.
            Intent intent = new Intent(this, MaterialsPosPreview.class);
            intent.putExtra("title", Global.getLang(R.string.materials_preview) + name);
            intent.putExtra("date", Global.getDateReport(startDateTime, endDateTime));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            startActivity(intent);
            // Checkbox states are saved only after the preview activity starts; an exception
            // earlier skips saving.
            Setting.setBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked());
            Setting.setBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked());
        } catch (Exception e) {
            // Any failure while building the query or starting the preview is logged under code
            // Acc289, and no preview opens.
            Global.addError("Acc289", e);
        }
    }
}
