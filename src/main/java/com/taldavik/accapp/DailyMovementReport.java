/*
 * Builds a daily movement report of bill items. startReport wires the filter editors and fills the
 * option list with viewable bill patterns, and reloadColumn declares the 25 preview columns.
 * clickOK reads the filters and assembles one SQL query whose select list matches those columns in
 * name and order. It passes that query, a title and a date caption to DailyMovementPreview. The
 * date editors, the user editor, the option list and materialHoldGUID come from GeneralReport and
 * are used here directly.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * The editor fields are assigned in startReport and read in clickOK and setEndHistory, so
 * startReport must run before either.
 */
public class DailyMovementReport extends GeneralReport {
    //================================================================================================
    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    /**
     * Its state goes to the preview as isEffectPrice and plays no part in the query.
     */
    private CheckBox checkEffectPrice;
    /**
     * Always looked up and executed, even when cost parts are off. In that case its tag is cleared
     * and the cost layout keeps its declared visibility.
     */
    private CostEdit editCost;

    //================================================================================================
    @Override
    public int getTitleID() {
        return R.string.daily_movement_report;
    }

    //------------------------------------------------------------------------------------------------
    @Override
    public int getLayoutID() {
        // Assigns optionSaveGUID as a side effect, so it is set whenever the base class asks for
        // the layout.
        optionSaveGUID = "daily_movement_report";
        return R.layout.daily_movement_report;
    }

    //================================================================================================
    @Override
    public void startReport(View myView) {
        // After the base setup, each editor is found and executed with this activity. The cost
        // layout is shown only when Setting.isPartCost() is true. The option list is then filled
        // from BillsPatterns rows with IsView 1 and IsNotPostWarehouses 0, sorted by Type, Ord and
        // name. In Simplified mode it keeps only Type 1 and Type 2 with Number 3 or 4.
        super.startReport(myView);
        //----------------------------------------------------
        editAccounts = (AccountsEdit) myView.findViewById(R.id.editAccounts);
        // execute(this) must run on each editor before clickOK calls its getGUID or getReportGUID.
        editAccounts.execute(this);
        //----------------------------------------------------
        editCustomers = (CustomersEdit) myView.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        //----------------------------------------------------
        editGroups = (GroupsEdit) myView.findViewById(R.id.editGroups);
        editGroups.execute(this);
        //----------------------------------------------------
        editMaterials = (MaterialsEdit) myView.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        //----------------------------------------------------
        checkEffectPrice = (CheckBox) myView.findViewById(R.id.checkEffectPrice);
        // ----------------------------------------------------
        editCost = (CostEdit) myView.findViewById(R.id.editCost);
        editCost.execute(this);
        //----------------------------------------------------
        editStores = (StoresEdit) myView.findViewById(R.id.editStores);
        editStores.execute(this);
        //----------------------------------------------------
        if (Setting.isPartCost())
            myView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            editCost.setTag(null);
        //------------------------------------------------------------------------------------------------
        String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 and IsNotPostWarehouses = 0 ";
        //----------------------------------------------------------------------------------------------------------------------
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            sql = sql + " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
        //------------------------------------------------------
        sql = sql + " order by Type, Ord, " + Global.getFieldName();
        //------------------------------------------------------
        startOption(Global.conSync(), sql, R.string.bills_patterns);
    }

    //================================================================================================
    @Override
    public void setEndHistory() {
        // Runs after the base restores history, and then reapplies the held material GUID to the
        // materials editor unless it equals the compared constant.
        super.setEndHistory();
        //--------------------------------------------------------
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(materialHoldGUID);
    }

    //================================================================================================
    @Override
    public void reloadColumn() {
        // startColumn(25) matches the number of columns added below, and each if/else branch adds
        // exactly one column, so the count holds in every setting.
        super.reloadColumn();
        //------------------------------------------------------------------------------------------------
        startColumn(25);
        //------------------------------------------------------------------------------------------------
        // Guid
        //------------------------------------------------------------------------------------------------
        addColumnGuid("Number");
        // The addColumnGuid columns are carried in each row but are not offered as visible report
        // columns.
        addColumnGuid("BillsPatternsGUID");
        addColumnGuid("IsInput");
        addColumnStr(2, "BillName", R.string.type_bill);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);
        // Columns marked isView = false exist in the row but start hidden.
        addColumnStr(1.5, "Code", R.string.material_code).isView = false;
        addColumnStr(2.5, "Name", R.string.materials);
        //------------------------------------------------------------------------------------------------
        if (Setting.showUnityCount() < 2)
            addColumnGuid("Unity");
        else
            addColumnStr(1.5, "Unity", R.string.unity).isView = false;
        //------------------------------------------------------------------------------------------------
        addColumnQty(1, "Qty", R.string.qty);
        // QtyIn and QtyOut split Qty by the pattern's IsInput flag, as computed in clickOK.
        addColumnQty(1, "QtyIn", R.string.qty_in).isView = false;
        addColumnQty(1, "QtyOut", R.string.qty_out).isView = false;
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        addColumnPrice(1, "VATRate", R.string.vat_rate).isView = false;
        // The query selects Total as a literal 0, so this column arrives with 0 in every row.
        addColumnPrice(1, "Total", R.string.total);
        addColumnStr(1, "StoreName", R.string.store).isView = false;
        // CostName is visible as an option only with cost parts on; otherwise it stays a carried
        // GUID-type column so the count and order still match the query.
        if (Setting.isPartCost())
            addColumnStr(1, "CostName", R.string.cost_center).isView = false;
        else
            addColumnGuid("CostName");
        addColumnStr(1.5, "UserName", R.string.user).isView = false;
        // The bill and material GUIDs and the bill totals ride along in each row for the preview's
        // use without being displayed.
        addColumnGuid("BillGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("BillTotal");
        addColumnGuid("BillTotalNet");
    }

    //================================================================================================
    @Override
    public void clickOK(boolean isLatin) {
        // Reads every filter, builds the query as one string with the filter values quoted inline,
        // and opens the preview; any exception is logged and no preview opens.
        super.clickOK(isLatin);
        //--------------------------------------------------------
        try {
            //----------------------------------------------------
            String fieldName = Global.getFieldName();
            // The same field name is used for every name column in the query, so Latin output
            // switches bill pattern, customer, material, store, cost and user names together.
            if (isLatin)
                fieldName = Global.getFieldLatinName();
            //----------------------------------------------------
            String dateStart = editStartDate.getDate();
            // The end date comes from getDateEnd, not getDate, and is compared with <= below, so
            // it is the inclusive upper bound.
            String dateEnd = editEndDate.getDateEnd();
            String accountsGUID = editAccounts.getGUID();
            String customersGUID = editCustomers.getGUID();
            // Groups, cost and stores use getReportGUID and are later expanded through
            // Global.getParent... into an in (...) list. Accounts, customers, materials and users
            // use getGUID with plain equality.
            String groupsGUID = editGroups.getReportGUID();
            String materialsGUID = editMaterials.getGUID();
            String usersGUID = editUsers.getGUID();
            String costGUID = editCost.getReportGUID();
            // Each value read here becomes an and-joined where clause further down only when it
            // differs from the constant it is compared with, so every filter chosen narrows the
            // rows further.
            String storesGUID = editStores.getReportGUID();
            //----------------------------------------------------
            String materialName = "";
            //----------------------------------------------------
            if (!groupsGUID.equals("00000000-0000-0000-0000-000000000000"))
                materialName = editGroups.getName();
            else if (!materialsGUID.equals("00000000-0000-0000-0000-000000000000"))
                materialName = editMaterials.getName();
            //----------------------------------------------------
            if (!materialName.equals(""))
                materialName = ": " + materialName;
            //----------------------------------------------------
            String sql = " select  Bills.Number," +
                    " BillsPatternsGUID," +
                    " BillsPatterns.IsInput as IsInput," +
                    " Coalesce(BillsPatterns." + fieldName + ", '') as BillName," +
                    " Bills.Date," +
                    " Coalesce(Customers." + fieldName + ", '') as CustomerName, ";
            //----------------------------------------------------
            sql = sql + " Materials.Code, Materials." + fieldName + " as Name ";
            //----------------------------------------------------
            sql = sql + " , Case BillItems.Unity " +
                    "     When 4 then Materials.Unit5 " +
                    "     When 3 then Materials.Unit4 " +
                    "     When 2 then Materials.Unit3 " +
                    "     When 1 then Materials.Unit2 " +
                    "     else Materials.Unity " +
                    "   end as Unity ";
            //----------------------------------------------------
            sql = sql + " , BillItems.Qty / " +
                    "   Case BillItems.Unity " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     else 1 " +
                    "   end as Qty ";
            //----------------------------------------------------
            sql = sql + " ,Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Qty " +
                    "   else 0 " +
                    " end / " +
                    "   Case BillItems.Unity " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     else 1 " +
                    "   end as QtyIn ";
            //----------------------------------------------------
            sql = sql + " ,Case BillsPatterns.IsInput " +
                    "   When 1 then 0 " +
                    "   else BillItems.Qty " +
                    " end / " +
                    "   Case BillItems.Unity " +
                    "     When 4 then Materials.Unit5Fact " +
                    "     When 3 then Materials.Unit4Fact " +
                    "     When 2 then Materials.Unit3Fact " +
                    "     When 1 then Materials.Unit2Fact " +
                    "     else 1 " +
                    "   end as QtyOut ";
            //----------------------------------------------------
            sql = sql + ", BillItems.Price as Price, BillItems.Disc as Disc, " +
                    "BillItems.Extra as Extra, " +
                    "BillItems.VAT as VAT, " +
                    "BillItems.VATCelsius as VATRate, " +
                    "0 as Total ";
            //----------------------------------------------------
            sql = sql + ", Stores." + fieldName + " as StoreName ";
            // In the unit expressions above, BillItems.Unity picks both the unit name and the
            // divisor. A row with Unity 2, Qty 24 and Unit3Fact 12 shows unit Unit3 and Qty 2,
            // while Unity 0 or any value outside 1 to 4 uses Materials.Unity and a divisor of 1.
            // QtyIn receives that quotient only when IsInput is 1 and QtyOut receives it
            // otherwise, with 0 in the other column.
            sql = sql + " , Coalesce(Cost." + fieldName + " ,'') as CostName, " +
                    "Coalesce(Users." + fieldName + ", '') as UserName, " +
                    "Bills.Guid as BillGUID, " +
                    "Materials.Guid as MaterialGUID, " +
                    "Bills.Total as BillTotal, " +
                    "Bills.TotalNet as BillTotalNet ";
            //----------------------------------------------------
            sql = sql + " from BillItems ";
            //----------------------------------------------------
            sql = sql + " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                    " inner join Accounts on Accounts.Guid = Bills.CustAccGUID " +
                    " inner join Stores on Stores.Guid = BillItems.StoreGUID " +
                    " left join Customers on Customers.Guid = Bills.CustGUID " +
                    " left join Users on Users.Guid = BillItems.UserGUID " +
                    " left join Cost on Cost.GUID = BillItems.CostGUID ";
            //----------------------------------------------------
            sql = sql + " where Bills.Date >= '" + dateStart + "'";
            // Bill items must match a bill, pattern, material, account and store through inner
            // joins, or they drop out. Customers, users and cost are left-joined, and Coalesce
            // turns their missing names into empty text. Dates are compared as quoted strings
            // between the start date and the inclusive end date.
            sql = sql + " and Bills.Date <= '" + dateEnd + "'";
            // Bills in the recycle bin are excluded.
            sql = sql + " and (Bills.IsRecycleBin = 0) ";
            // A bill counts when IsPosted is 1. It also counts when IsPosted is -1, but only if
            // its pattern has IsAutoWarehouses set.
            sql = sql + " and (Bills.IsPosted = 1" +
                    " or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1))" +
                    " ";
            //----------------------------------------------------
            if (!accountsGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Bills.CustAccGUID = '" + accountsGUID + "'";
            //----------------------------------------------------
            if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Bills.CustGUID = '" + customersGUID + "'";
            //----------------------------------------------------
            if (!groupsGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and (Materials.GroupGUID in (" + Global.getParentGroup(groupsGUID) + ")) ";
            //----------------------------------------------------
            if (!materialsGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and BillItems.MaterialGUID = '" + materialsGUID + "'";
            //----------------------------------------------------
            if (!usersGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Bills.UserGUID = '" + usersGUID + "'";
            //----------------------------------------------------
            if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and (BillItems.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
            //----------------------------------------------------
            if (!storesGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and (BillItems.StoreGUID in (" + Global.getParentStore(storesGUID) + ")) ";
            //----------------------------------------------------
            String optionGUID = getOption();
            // getOption returns the text placed inside in (...), and an empty string means no
            // pattern clause is added. Rows are then ordered by date, bill number, pattern Ord and
            // item number.
            if (!optionGUID.equals(""))
                sql = sql + " and BillsPatternsGUID in (" + optionGUID + ")";
            //----------------------------------------------------
            sql = sql + " order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ";
            //----------------------------------------------------
            Intent intent = new Intent(this, DailyMovementPreview.class);
            //----------------------------------------------------
            if (materialName.equals(""))
                intent.putExtra("title", getLang(R.string.daily_movement_preview));
            else
                intent.putExtra("title", getLang(R.string.daily_movement) + materialName);
            //----------------------------------------------------
            intent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
            // The title set above uses the group name before the material name. With a group
            // chosen, it is the daily_movement text followed by ": " and the group name. Currency
            // is passed as empty text.
            intent.putExtra("currency", "");
            // The preview receives the finished SQL string and runs it; this screen runs no query
            // itself.
            intent.putExtra("sql", sql);
            intent.putExtra("isEffectPrice", checkEffectPrice.isChecked());
            //----------------------------------------------------
            startActivity(intent);
        } catch (Exception ex) {
            // Errors in reading filters or building the intent are logged, and no preview opens.
            Global.addError("Acc296", ex);
        }
    }

    //================================================================================================
    public void clickCancel(View v) {
        // Closes the report screen without building a query.
        finish();
    }

    //================================================================================================
}
