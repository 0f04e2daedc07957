/*
 * Builds a VAT report over point-of-sale bills. startReport wires up the filter widgets,
 * reloadColumn declares the result columns, and clickOK reads the filters, composes two SQL
 * queries and hands them to TaxPosPreview. The main query returns one row per bill, or one summed
 * row per Pos.Date in daily mode. The second query sums PosItems.VAT per bill GUID, or per date,
 * under the same where clause, so both cover the same bills. startReport must run before clickOK,
 * because clickOK reads the widgets it assigns.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * Extends GeneralReport, whose editStartDate, editEndDate, editUsers and colReport are used below
 * alongside the widgets declared here.
 */
public class TaxPosReport extends GeneralReport{

    /**
     * Time-of-day parts of the range; clickOK merges them with the inherited start and end dates.
     */
    private TimeEdit editStartTime, editEndTime;
    private ArbDbBarcodeEdit editBillNum;
    private CustomersEdit editCustomers;
    private UsersEdit editUsersFirst;
    private PosPatternsEdit editPatterns;
    private CheckBox checkShowDaily, checkShowIntegratedBills, checkShowIntegratedBillsOnly, checkNotShowDeleted;
    private StateBillSpinner spinnerState;
    private TypeBillSpinner spinnerTypeBill;

    @Override
    public int getTitleID() {
        return R.string.vat_report;
    }

    @Override
    public int getLayoutID() {
        // Sets the inherited optionSaveGUID as a side effect before returning the layout resource.
        optionSaveGUID = "tax_pos_report";
        return R.layout.tax_pos_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        editStartTime = ((TimeEdit) view.findViewById(R.id.editStartTime));
        editStartTime.execute(this);
        // The defaults 0:00 and 23:59 make the range cover whole days until the user narrows it.
        editStartTime.setTime(0, 0);

        editEndTime = ((TimeEdit) view.findViewById(R.id.editEndTime));
        editEndTime.execute(this);
        editEndTime.setTime(23, 59);

        editBillNum = ((ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum));
        editBillNum.execute(this);

        editUsersFirst = ((UsersEdit) view.findViewById(R.id.editUsersFirst));
        editUsersFirst.execute(this);

        editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        editCustomers.addWherePos();

        spinnerState = (StateBillSpinner) view.findViewById(R.id.spinnerState);
        spinnerState.execute(this, true);
        spinnerTypeBill = (TypeBillSpinner)view.findViewById(R.id.spinnerTypeBill);
        spinnerTypeBill.execute(this, true);

        editPatterns = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
        editPatterns.execute(this);
        editPatterns.setDefaultReport();

        checkShowDaily = (CheckBox)view.findViewById(R.id.checkShowDaily);
        checkShowIntegratedBills = (CheckBox)view.findViewById(R.id.checkShowIntegratedBills);
        checkShowIntegratedBillsOnly = (CheckBox)view.findViewById(R.id.checkShowIntegratedBillsOnly);
        checkNotShowDeleted = (CheckBox)view.findViewById(R.id.checkNotShowDeleted);
    }

    /**
     * Does nothing; the barcode reaches the query only through the barcode argument of clickOK.
     */
    @Override
    public void searchBarcode(String barcode) {
    }

    @Override
    public void reloadColumn() {
        // Each alias in the queries built by clickOK matches one of the names declared here;
        // columns flagged isView = false start hidden.
        super.reloadColumn();
        
        startColumn(28);
        addColumnStr(1, "Number", R.string.number);
        addColumnStr(1, "NumberDay", R.string.no_daily);
        addColumnDate(1.5, "Date", R.string.acc_date);
        addColumnTime(1, "DateTime", R.string.time).isView = false; 
        addColumnStr(1.5, "CustomerName", R.string.customer);
        addColumnStr(1.5, "CustomerTax", R.string.tax_number).isView = false;
        addColumnPrice(1, "BeforeVAT", R.string.total_before_tax);
        addColumnPrice(1, "TotalVAT", R.string.total_tax);
        addColumnPrice(1, "AfterVAT", R.string.total_after_tax);
        addColumnPrice(1, "Total", R.string.total).isView = false;
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
        addColumnPrice(1, "Tax", R.string.tax).isView = false;
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        addColumnPrice(1, "TotalFinal", R.string.total_final).isView = false;
        addColumnPrice(1, "PayCash", R.string.cash_payment).isView = false;
        addColumnPrice(1, "PayBank", R.string.bank_payment).isView = false;
        addColumnPrice(1, "TotalNet", R.string.net).isView = false;
        addColumnStr(1, "Notes", R.string.notes).isView = false;
        addColumnStr(1, "StateBill", R.string.state).isView = false;
        addColumnStr(1, "PayType", R.string.payment).isView = false;
        addColumnStr(1.5, "TypeBill", R.string.type_bill).isView = false;
        addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
        addColumnStr(1, "CloseType", R.string.closing_bill).isView = false;
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnStr(1, "EditorName", R.string.distributor).isView = false;
        addColumnStr(1, "UserCreateName", R.string.user_first).isView = false;
        // PosGUID carries each bill's Pos.GUID; in daily rows it is a fixed constant, since no
        // single bill stands behind the row.
        addColumnGuid("PosGUID");
    }

    @Override
    public void clickOK(boolean isLatin, String barcode) {
        super.clickOK(isLatin, barcode);
        
        try {
            // These checkbox states are read once, and every later branch uses the copies.
            boolean isViewDaily = checkShowDaily.isChecked();
            boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
            boolean isShowIntegratedBillsOnly = checkShowIntegratedBillsOnly.isChecked();
            boolean isNotShowDeleted = checkNotShowDeleted.isChecked();

            // Daily rows leave these columns blank, so they are hidden and the changed column set
            // is pushed to ReportPreview before the preview opens.
            if (isViewDaily) {
                getColumn("Number").isView = false;
                getColumn("NumberDay").isView = false;
                getColumn("DateTime").isView = false;
                getColumn("CustomerTax").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("Notes").isView = false;
                getColumn("StateBill").isView = false;
                getColumn("PayType").isView = false;
                getColumn("TypeBill").isView = false;
                getColumn("TypePos").isView = false;
                getColumn("CloseType").isView = false;
                getColumn("UserName").isView = false;
                getColumn("EditorName").isView = false;
                getColumn("UserCreateName").isView = false;
                ReportPreview.setColumn(colReport);
            }

            // When isLatin is set, the Latin name column is used for customer, pattern and user
            // names.
            String fieldName = Global.getFieldName();
            if (isLatin) {
                fieldName = Global.getFieldLatinName();
            }
            int billnum = editBillNum.getInt();
            // Joins the chosen time to the chosen date; the end uses getDateEnd, so the last day
            // is included up to the end time.
            String startTime = editStartTime.getDateTimeStart(editStartDate.getDate());
            String endTime = editEndTime.getDateTimeEnd(editEndDate.getDateEnd());
            String customersGUID = editCustomers.getGUID();
            String usersGUID = editUsers.getGUID();
            String usersCreateGUID = editUsersFirst.getGUID();
            String patternsGUID = editPatterns.getGUID();
            String title = "";
            // The customer name is added to the title only when the picked GUID differs from the
            // constant checked; ": " is prefixed only when a name was found.
            if (!customersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                title = editCustomers.getName();
            }
            if (!title.equals("")) {
                title = ": " + title;
            }
            int selectedStateBill = spinnerState.getIndex();
            int selectedTypeBill = spinnerTypeBill.getIndex();

            String sql = "";
            // The daily query reads Pos alone, with no joins, so per-bill text fields become empty
            // strings. Amounts are summed with Coalesce, so a NULL counts as 0.
            if (isViewDaily) {
                // one summed row per day
                sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as CustomerTax " +
                        ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc " +
                        ", sum(Coalesce(Pos.Extra, 0)) as Extra , sum(Coalesce(Pos.Tax, 0)) as Tax " +
                        ", sum(Coalesce(Pos.TotalFinal, 0)) as TotalFinal , sum(Coalesce(Pos.PayCash, 0)) as PayCash " +
                        ", sum(Coalesce(Pos.PayBank, 0)) as PayBank , sum(Coalesce(Pos.TotalNet, 0)) as TotalNet " +
                        ", '' as Notes , '' as StateBill , '' as PayType , '' as TypeBill , '' as TypePos " +
                        ", '' as CloseType , '' as UserName , '' as EditorName , '' as UserCreateName " +
                        ", '00000000-0000-0000-0000-000000000000' as PosGUID ";
                // VAT and the three VAT totals are emitted as 0 here; the per-bill or per-date VAT
                // comes from the second query, passed separately.
                sql += ", 0 as VAT ";
                sql += " from Pos ";
            } else {
                // Inner join on PosPatterns keeps only bills whose pattern exists; the other joins
                // are left joins, so a missing customer or user yields an empty name through
                // Coalesce.
                sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + fieldName + ", '') as CustomerName " +
                        ", Coalesce(Customers.TaxNumber, '') as CustomerTax " +
                        ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc " +
                        ", Coalesce(Pos.Extra, 0) as Extra , Coalesce(Pos.Tax, 0) as Tax " +
                        ", Coalesce(Pos.TotalFinal, 0) as TotalFinal , Coalesce(Pos.PayCash, 0) as PayCash " +
                        ", Coalesce(Pos.PayBank, 0) as PayBank , Coalesce(Pos.TotalNet, 0) as TotalNet " +
                        ", Pos.Notes " +
                        ", Case Pos.StateBill     When 1 then '" + Global.getLang(Const.itemsState[1]) + "'" +
                        "    When 2 then '" + Global.getLang(Const.itemsState[2]) + "'" +
                        "    When 3 then '" + Global.getLang(Const.itemsState[3]) + "'" +
                        "    else '" + Global.getLang(Const.itemsState[0]) + "'  end as StateBill " +
                        ", Case Pos.PayType     When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
                        "    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
                        "    When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "'" +
                        "    else '" + Global.getLang(Const.itemsPayment[0]) + "'  end as PayType " +
                        ", Case Pos.TypeBill     When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "'" +
                        "    When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "'" +
                        "    When 3 then '" + Global.getLang(Const.itemsTypeBill[3]) + "'" +
                        "    else '" + Global.getLang(Const.itemsTypeBill[0]) + "'  end as TypeBill " +
                        ", PosPatterns." + fieldName + " as TypePos " +
                        ", Pos.CloseType " +
                        ", Coalesce(Users." + fieldName + ", '') as UserName " +
                        ", Coalesce(Editor." + fieldName + ", '') as EditorName " +
                        ", Coalesce(Users2." + fieldName + ", '') as UserCreateName " +
                        ", Pos.GUID as PosGUID ";
                sql += ", 0 as VAT ";
                sql += " from Pos " +
                        " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                        " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                        " left join Users on Users.Guid = Pos.UserGUID " +
                        " left join Users as Editor on Editor.Guid = Pos.EditorGUID " +
                        " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
            }

            // sql2 holds the shared where clause and is appended to both the main and the VAT
            // query, so both select the same bills.
            String sql2 = " where Pos.DateTime >= '" + startTime + "' ";
            sql2 += " and Pos.DateTime <= '" + endTime + "'";
            // Each optional GUID filter is added only when its GUID differs from the constant
            // compared; a selected user matches as either the user or the editor.
            if (!customersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 += " and Pos.CustomerGUID = '" + customersGUID + "' ";
            }
            if (!usersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 += " and (Pos.UserGUID = '" + usersGUID + "' or Pos.EditorGUID = '" + usersGUID + "')";
            }
            if (!usersCreateGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 += " and Pos.UserCreateGUID = '" + usersCreateGUID + "' ";
            }
            if (!patternsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 += " and Pos.PosPatternsGUID = '" + patternsGUID + "' ";
            }
            sql2 += editPatterns.getReportGUID("Pos");
            // Spinner index 0 adds no filter, and higher indexes map to stored code index - 1,
            // e.g. index 2 filters StateBill = 1.
            if (selectedStateBill > 0) {
                sql2 += " and Pos.StateBill = " + Integer.toString(selectedStateBill - 1);
            }
            if (selectedTypeBill > 0) {
                sql2 += " and Pos.TypeBill = " + Integer.toString(selectedTypeBill - 1);
            }
            if (billnum != 0) {
                sql2 += " and Pos.Number = " + Integer.toString(billnum);
            }
            // Unless integrated bills are shown, only IsExport = 0 rows pass; the "only" box takes
            // effect only when the show box is checked, and with both checked only IsExport = 1
            // rows remain.
            if (!isShowIntegratedBills) {
                sql2 += " and Pos.IsExport = 0 ";
            } else if (isShowIntegratedBillsOnly) {
                sql2 += " and Pos.IsExport = 1 ";
            }
            if (isNotShowDeleted) {
                // StateBill 3 is excluded only when the state filter does not already ask for code
                // 3 (spinner index 4); otherwise the two conditions together would return no rows.
                if ((selectedStateBill - 1) != 3) {
                    sql2 += " and (Pos.StateBill <> " + Integer.toString(3) + ") ";
                }
            }
            // In Distribution mode, rows are limited to bills where the current user is the user
            // or the editor.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
                sql2 += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
            }

            // Single quotes are doubled so the barcode fits inside a quoted SQL literal.
            String barcodeSql = barcode.replace("'", "''");
            // A non-empty barcode replaces every filter in sql2 with a match on Pos.GUID alone.
            if (! barcode.equals("")){
                sql = sql + " where Pos.GUID = '" + barcodeSql + "'";
            }
            else{
                sql = sql + sql2;
            }
            // Daily mode groups and orders by Pos.Date, which also applies when a barcode selects
            // a single bill.
            if (isViewDaily) {
                sql += " group by Pos.Date ";
                sql += " order by Pos.Date ";
            } else {
                sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
            }

            String sql3 = "";
            // The VAT query is keyed the same way as the rows it serves: by Pos.Date in daily mode
            // and by Pos.GUID otherwise. Its inner join on PosItems leaves out bills that have no
            // items.
            if (isViewDaily) {
                if (! barcode.equals("")) {
                    sql3 = " select Pos.Date, sum(PosItems.VAT) as VAT" +
                            " from Pos" +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " where Pos.GUID = '" + barcodeSql + "'";
                }
                else {
                    sql3 = " select Pos.Date, sum(PosItems.VAT) as VAT" +
                            " from Pos" +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " + sql2;
                }
                sql3 += " group by Pos.Date ";
            } else {
                if (! barcode.equals("")) {
                    sql3 = " select Pos.GUID, sum(PosItems.VAT) as VAT" +
                            " from Pos " +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                            " where Pos.GUID = '" + barcodeSql + "'";
                }
                else {
                    sql3 = " select Pos.GUID, sum(PosItems.VAT) as VAT" +
                            " from Pos " +
                            " inner join PosItems on PosItems.ParentGUID = Pos.GUID " + sql2;
                }
                sql3 += " group by Pos.GUID ";
            }

            // The preview receives the title, the date text, the main query as "sql", the VAT
            // query under the key "sql2", and the daily flag.
            Intent act = new Intent(this, TaxPosPreview.class);
            act.putExtra("title", Global.getLang(R.string.vat_preview) + title);
            act.putExtra("date", Global.getDateReport(startTime, endTime));
            act.putExtra("currency", "");
            act.putExtra("sql", sql);
            act.putExtra("sql2", sql3);
            act.putExtra("isShowDaily", isViewDaily);
            startActivity(act);
        } catch (Exception ex) {
            // Any exception from reading widgets or building the query is recorded under "Acc307",
            // and no preview is started.
            Global.addError("Acc307", ex);
        }
    }
}
