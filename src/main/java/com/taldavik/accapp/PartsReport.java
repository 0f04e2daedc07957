/*
 * Report screen that sums point-of-sale item quantities and totals, grouped by group, part or
 * material as chosen by radio buttons, with optional per-day and per-user breakdowns. startReport
 * binds the filter widgets and fills a group option list, and reloadColumn declares the 13 result
 * columns. clickOK hides the columns that the chosen grouping leaves blank, then builds one SQL
 * string whose aliases match those column names. It opens PartsPreview with that SQL, a title and
 * a date range. Select list, filters, group by and order by are all driven by the same flags, so a
 * change to one must be mirrored in the others.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class PartsReport extends GeneralReport  {
    private CheckBox checkShowIntegratedBills; // نمایش صورتحساب هاي سيستم هاي جانبی
    private CheckBox checkShowDaily; // نمایش بر اساس روز
    private CheckBox checkNotShowDeleted;
    private RadioButton radioMaterials; // کالا
    private RadioButton radioGroups; // گروه
    private RadioButton radioParts;
    private StateBillSpinner spinnerState;
    private MaterialsEdit editMaterials;
    private GroupsEdit editGroups;
    private PartsEdit editParts;
    private PosPatternsEdit editPatterns;
    private WaitersEdit editWaiters;

    public int getTitleID() {
        return R.string.parts_report;
    }

    public int getLayoutID() {
        // Also sets optionSaveGUID to "bills_report" each time the layout ID is requested.
        optionSaveGUID = "bills_report";
        return R.layout.parts_report;
    }

    public void startReport(View view) {
        super.startReport(view);

        editWaiters = (WaitersEdit)view.findViewById(R.id.editWaiters);
        editWaiters.execute(this);

        editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
        editGroups.execute(this);

        editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);

        editParts = (PartsEdit) view.findViewById(R.id.editParts);
        editParts.execute(this);

        spinnerState = (StateBillSpinner)view.findViewById(R.id.spinnerState);
        spinnerState.execute(this, true);

        editPatterns = (PosPatternsEdit)view.findViewById(R.id.editPatterns);
        editPatterns.execute(this);
        // Applies the pattern editor's default selection after execute has set it up.
        editPatterns.setDefaultReport();

        checkShowIntegratedBills = (CheckBox)view.findViewById(R.id.checkShowIntegratedBills);
        checkShowDaily = (CheckBox)view.findViewById(R.id.checkShowDaily);
        checkNotShowDeleted = (CheckBox)view.findViewById(R.id.checkNotShowDeleted);
        radioMaterials = (RadioButton)view.findViewById(R.id.radioMaterials);
        radioGroups = (RadioButton)view.findViewById(R.id.radioGroups);
        radioParts = (RadioButton)view.findViewById(R.id.radioParts);

        // Fills the option list with visible groups, ordered by Ord and then by the name field of
        // the current language. getOption in clickOK later returns the picked GUIDs.
        String sql = " select GUID, " + Global.getFieldName() +  " as Name from Groups  where IsView = 1  order by Ord, " + Global.getFieldName();
        startOption(Global.conSync(), sql, R.string.groups);

        // The restaurant filters, such as the waiter editor, are hidden unless the point of sale
        // runs in restaurant mode.
        if (!Setting.isPosRestaurant()) {
            view.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
        }
    }

    public void reloadColumn() {
        super.reloadColumn();

        // Thirteen columns follow, one per alias in the query built by clickOK: GroupName,
        // PartName, Date, Code, Name, Qty, Price, Total, Unity, EditorName, UserName, MaterialGUID
        // and PosGUID.
        startColumn(13);
        
        addColumnStr(1.5, "GroupName", R.string.group);

        if (Setting.isPosRestaurant()) {
            addColumnStr(1.5, "PartName", R.string.part);
        } else {
            // Outside restaurant mode PartName is still declared, but as a GUID column, so the
            // column list keeps the same names as the query.
            addColumnGuid("PartName");
        }

        addColumnDate(2, "Date", R.string.acc_date);
        addColumnGuid("Code");
        addColumnStr(1.0, "Name", R.string.material);
        addColumnQty(1.0, "Qty", R.string.qty);
        addColumnPrice(1.0, "Price", R.string.price);
        addColumnPrice(1.0, "Total", R.string.total);

        // With fewer than two units shown, Unity becomes a GUID column; otherwise it is a text
        // column that starts hidden.
        if (Setting.showUnityCount() < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1.0, "Unity", R.string.unity).isView = false;
        }

        addColumnStr(1.0, "EditorName", R.string.distributor).isView = false;
        addColumnStr(1.0, "UserName", R.string.user).isView = false;

        addColumnGuid("MaterialGUID");
        addColumnGuid("PosGUID");
    }

    public void clickOK(boolean enabledLatin) {
        super.clickOK(enabledLatin);

        try {
            boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked(); // نمایش صورتحساب هاي سيستم هاي جانبی
            boolean isShowDaily = checkShowDaily.isChecked(); // نمایش بر اساس روز
            boolean isMaterials = radioMaterials.isChecked(); // کالا
            boolean isGroups = radioGroups.isChecked(); // گروه
            boolean isParts = radioParts.isChecked();
            String patternGUID = editPatterns.getGUID();
            boolean isNotShowDeleted = checkNotShowDeleted.isChecked();

            CheckBox checkBoxUsers = getCheckBoxPart(Global.getLang(R.string.user));
            CheckBox checkBoxDistributor = getCheckBoxPart(Global.getLang(R.string.distributor));
            // User names are queried when either checkbox cannot be found, or when at least one is
            // checked; only two found and unchecked boxes turn them off.
            boolean showUser = ((checkBoxUsers == null) || (checkBoxDistributor == null) ||
                    (checkBoxUsers.isChecked() || checkBoxDistributor.isChecked()));

            // Hides the columns that the query below fills with empty strings for the chosen
            // options; material grouping keeps both the group and part names.
            if (!isShowDaily) {
                getColumn("Date").isView = false;
            }

            if (!(isGroups || isMaterials)) {
                getColumn("GroupName").isView = false;
            }

            if (!(isParts || isMaterials)) {
                getColumn("PartName").isView = false;
            }

            if (!isMaterials) {
                getColumn("Name").isView = false;
            }

            // The column set is handed to ReportPreview before the preview activity is started.
            ReportPreview.setColumn(colReport);

            String fieldName = Global.getFieldName();

            if (enabledLatin) {
                fieldName = Global.getFieldLatinName();
            }

            String startDate = editStartDate.getDate();
            // The end date comes from getDateEnd, while the start date uses getDate.
            String endDate = editEndDate.getDateEnd();
            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String partGUID = editParts.getGUID();
            String userGUID = editUsers.getGUID();

            int stateType = spinnerState.getIndex();
            String waiterGUID = editWaiters.getGUID();

            String startDateView = startDate;
            String endDateView = endDate;

            String text = "";

            // The title suffix names the selected group, or the material when no group is
            // selected. Example: group "Drinks" gives a title ending in ": Drinks".
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                text = editGroups.getName();
            } else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                text = editMaterials.getName();
            }

            if (!text.equals("")) {
                text = ": " + text;
            }

            String sql;

            // Columns not used by the chosen grouping are selected as empty strings so every alias
            // still exists.
            if (isGroups || isMaterials) {
                sql = " select  Groups." + fieldName + " as GroupName, ";
            } else {
                sql = " select " + " '' as GroupName, ";
            }

            if (isParts || isMaterials) {
                sql += " Coalesce(Parts." + fieldName + ", '') as PartName, ";
            } else {
                sql += " '' as PartName, ";
            }

            if (isShowDaily) {
                sql += " Pos.Date, ";
            } else {
                sql += " '' as Date, ";
            }

            if (isMaterials) {
                sql += " Materials.Code, Materials." + fieldName + " as Name ";
            } else {
                sql += " '' as Code, '' as Name ";
            }

            // Qty divides each item quantity by the factor of the unit it was sold in, and Total
            // multiplies that by the item price before summing. Example: Unity 1, Qty 24,
            // Unit2Fact 12 and Price 5 give Qty 2 and Total 10. Unity values other than 1 to 4 use
            // a factor of 1. Price is always 0, and Unity takes the unit name picked by the same
            // case.
            sql +=  " , sum( " +
                    "  PosItems.Qty / " +
                    "   Case PosItems.Unity " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     else 1 " +
                    "   end) as Qty " +
                    " , 0 as Price " +
                    " , sum( " +
                    "  PosItems.Qty / " +
                    "   Case PosItems.Unity " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     else 1 " +
                    "   end * PosItems.Price) as Total " +
                    " , Case PosItems.Unity " +
                    "     When 4 then Materials.Unit5 " +
                    "     When 3 then Materials.Unit4 " +
                    "     When 2 then Materials.Unit3 " +
                    "     When 1 then Materials.Unit2 " +
                    "     else Materials.Unity " +
                    "   end as Unity ";

            if (showUser) {
                sql += " , Coalesce(Editor." + fieldName + ", '') as EditorName ";
                sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
            } else {
                sql += " , '' as EditorName ";
                sql += " , '' as UserName ";
            }

            if (isMaterials) {
                sql += " , Materials.GUID as MaterialGUID ";
            } else {
                // Rows grouped above material level carry the zero GUID, and PosGUID always does.
                sql += " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";
            }

            sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

            sql += " from PosItems ";

            // Inner joins keep only items whose material and group rows exist; parts and hosts are
            // left joined, so items without them remain.
            sql +=  " inner join Pos on Pos.Guid = PosItems.ParentGUID " +
                    " inner join Materials on Materials.Guid = PosItems.MaterialGUID " +
                    " inner join Groups on Groups.Guid = Materials.GroupGUID " +
                    " left join Parts on Parts.Guid = Materials.PartGUID " +
                    " left join Hosts on Hosts.Guid = Pos.HostGUID ";

            // The Users and Editor aliases are joined only when the select list and group by also
            // refer to them.
            if (showUser) {
                sql += " left join Users on Users.Guid = PosItems.UserGUID ";
                sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
            }

            // Both date bounds are inclusive.
            sql += " where Pos.Date >= '" + startDate + "'";
            sql += " and Pos.Date <= '" + endDate + "'";

            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // Group filter uses the GUID list returned by Global.getParentGroup for the
                // selected group.
                sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            }

            if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Materials.PartGUID = '" + partGUID + "' ";
            }

            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and PosItems.MaterialGUID = '" + materialGUID + "'" ;
            }

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // A user filter matches bills that user either created or edited.
                sql += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')" ;
            }

            if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Pos.HostGUID = '" + waiterGUID + "' ";
            }

            if (!patternGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Pos.PosPatternsGUID = '" + patternGUID + "' " ;
            }

            // The pattern editor adds its own condition on the Pos table.
            sql += editPatterns.getReportGUID("Pos");

            // Spinner index 0 means every state; index n keeps StateBill n-1, so index 2 keeps
            // StateBill 1.
            if (stateType > 0) { // 0 - all type
                sql += " and Pos.StateBill = " + Integer.toString(stateType - 1);
            }

            if (!isShowIntegratedBills) {
                sql += " and Pos.IsExport = 0 ";
            }

            // Skipped when the spinner already selects state 3 (index 4), since adding StateBill
            // <> 3 would then remove every row.
            if ((isNotShowDeleted) && (stateType - 1 != 3)) {
                sql += " and (Pos.StateBill <> " + Integer.toString(3) + ") ";
            }

            // In distribution mode only bills created or edited by the signed-in user are counted.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
            }

            // An empty option string adds no group restriction.
            String groupGuid = getOption();
            if (!groupGuid.equals("")) {
                String sqlXX = " and Materials.GroupGUID in (" + groupGuid + ")";
                sql += sqlXX;
            }

            // Every selected column that is not a sum is grouped here under the same flags as in
            // the select list, so the query stays valid for each option mix. Grouping by unit
            // keeps quantities sold in different units in separate rows.
            sql += " group by PosItems.Unity ";

            sql +=
                    " , Case PosItems.Unity " +
                    "     When 4 then Materials.Unit5 " +
                    "     When 3 then Materials.Unit4 " +
                    "     When 2 then Materials.Unit3 " +
                    "     When 1 then Materials.Unit2 " +
                    "     else Materials.Unity " +
                    "   end  ";

            if (isGroups || isMaterials) {
                sql += " , Groups." + fieldName;
            }

            if (isParts || isMaterials) {
                sql += " , Parts." + fieldName;
            }

            if (isMaterials) {
                sql += " , Materials.Code, Materials." + fieldName + ", Materials.GUID ";
            }

            if (showUser) {
                sql += " , Users." + fieldName;
                sql += " , Editor." + fieldName;
            }

            if (isShowDaily) {
                sql += ", Pos.Date ";
            }

            // Rows are ordered by the most detailed grouping chosen; with no radio checked there
            // is no order by.
            if (isMaterials) {
                sql += " order by Materials." + fieldName;
            } else if (isGroups) {
                sql += " order by Groups." + fieldName;
            } else if (isParts) {
                sql += " order by Parts." + fieldName;
            }

            // The preview receives the title with its suffix, the formatted date range, an empty
            // currency and the finished SQL.
            Intent report = new Intent(this, PartsPreview.class);
            report.putExtra("title", Global.getLang(R.string.parts_preview) + text);
            report.putExtra("date", Global.getDateReport(startDateView, endDateView));
            report.putExtra("currency", "");
            report.putExtra("sql", sql);

            startActivity(report);

        } catch (Exception ex) {
            // On failure the error is logged and the preview is not opened.
            Global.addError("Acc288", ex);
        }

    }


}
