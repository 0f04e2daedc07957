/*
 * Builds the POS sales report screen: startReport wires the filter widgets, reloadColumn defines
 * the result grid, and clickOK turns the filters into one SQL query over the Pos table and opens
 * SalesPosPreview with it. The query has two shapes: one row per bill with joined names and
 * translated state, payment and type labels, or, when the daily option is checked, one summed row
 * per Pos.Date. Column names registered in reloadColumn match the aliases both select lists
 * produce, and clickOK reads column visibility to decide which totals the preview shows. SmartPos
 * mode and the restaurant setting hide parts of the form and change which columns get labels.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SalesPosReport extends GeneralReport {

	private RadioButton radioNone;
	private RadioButton radioUser;
	private RadioButton radioWaiter;

	private ArbDbBarcodeEdit editBillNum;

	private TimeEdit editStartTime;
	private TimeEdit editEndTime;
	private TablesEdit editTables;
	private UsersEdit editUsersFirst;
	private WaitersEdit editWaiters;
	private PosPatternsEdit editPatterns;

	private CustomersEdit editCustomers;

	private StateBillSpinner spinnerState;
	private TypeBillSpinner spinnerTypeBill;
	private PaymentSpinner spinnerPayment;

	private CheckBox checkShowDaily;
	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowIntegratedBillsOnly;
	private CheckBox checkNotShowDeleted;

	@Override
	public int getTitleID() {
		return R.string.sales_report;
	}

	@Override
	public int getLayoutID() {
		// Besides returning the layout, this assigns optionSaveGUID, a field inherited from
		// GeneralReport, so the key is set whenever the layout is looked up.
		optionSaveGUID = "sales_report";
		return R.layout.sales_pos_report;
	}

	@Override
	public void startReport(View v) {
		// The base class runs first; editStartDate, editEndDate and editUsers, which clickOK
		// reads, are not assigned in this class.
		super.startReport(v);

		editStartTime = (TimeEdit) v.findViewById(R.id.editStartTime);
		editStartTime.execute(this);
		// Start and end default to 00:00 and 23:59; clickOK joins them with the picked dates, so
		// by default each chosen day is covered from its first to its last minute.
		editStartTime.setTime(0, 0);

		editEndTime = (TimeEdit) v.findViewById(R.id.editEndTime);
		editEndTime.execute(this);
		editEndTime.setTime(23, 59);

		editBillNum = (ArbDbBarcodeEdit) v.findViewById(R.id.editBillNum);
		editBillNum.execute(this);

		editTables = (TablesEdit) v.findViewById(R.id.editTables);
		editTables.execute(this);

		editUsersFirst = (UsersEdit) v.findViewById(R.id.editUsersFirst);
		editUsersFirst.execute(this);

		editCustomers = (CustomersEdit) v.findViewById(R.id.editCustomers);
		editCustomers.execute(this);
		// The customer picker gets the extra condition from addWherePos after execute, so that
		// condition is added to an already initialised picker.
		editCustomers.addWherePos();

		editWaiters = (WaitersEdit) v.findViewById(R.id.editWaiters);
		editWaiters.execute(this);

		spinnerState = (StateBillSpinner) v.findViewById(R.id.spinnerState);
		spinnerState.execute(this, true);

		spinnerTypeBill = (TypeBillSpinner) v.findViewById(R.id.spinnerTypeBill);
		spinnerTypeBill.execute(this, true);

		editPatterns = (PosPatternsEdit) v.findViewById(R.id.editPatterns);
		editPatterns.execute(this);
		// setDefaultReport is applied to the patterns picker; clickOK later appends its
		// getReportGUID("Pos") condition to the where clause.
		editPatterns.setDefaultReport();

		spinnerPayment = (PaymentSpinner) v.findViewById(R.id.spinnerPayment);
		spinnerPayment.execute(this, true, true);

		radioNone = (RadioButton) v.findViewById(R.id.radioNone);
		radioUser = (RadioButton) v.findViewById(R.id.radioUser);
		radioWaiter = (RadioButton) v.findViewById(R.id.radioWaiter);

		checkShowDaily = (CheckBox) v.findViewById(R.id.checkShowDaily);
		checkShowIntegratedBills = (CheckBox) v.findViewById(R.id.checkShowIntegratedBills);
		checkShowIntegratedBillsOnly = (CheckBox) v.findViewById(R.id.checkShowIntegratedBillsOnly);
		checkNotShowDeleted = (CheckBox) v.findViewById(R.id.checkNotShowDeleted);

		// The restaurant block (tables and waiters) is hidden unless the POS runs as a restaurant;
		// SmartPos hides it again below along with most other filters.
		if (!Setting.isPosRestaurant())
			v.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);

		// In SmartPos mode only the date, time, bill number and remaining options stay visible,
		// yet clickOK still reads every widget, so the hidden ones keep their initial values.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
			v.findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
			v.findViewById(R.id.layoutState).setVisibility(View.GONE);
			v.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
			v.findViewById(R.id.layoutPayment).setVisibility(View.GONE);
			v.findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
			v.findViewById(R.id.layoutUser).setVisibility(View.GONE);
			v.findViewById(R.id.layoutPatterns).setVisibility(View.GONE);
			v.findViewById(R.id.layoutUserFirst).setVisibility(View.GONE);
			v.findViewById(R.id.layoutCloseBill).setVisibility(View.GONE);
			v.findViewById(R.id.layoutShowIntegratedBills).setVisibility(View.GONE);
			v.findViewById(R.id.layoutShowIntegratedBillsOnly).setVisibility(View.GONE);
		}
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();

		// 28 equals the number of columns added below on either path: seven leading columns,
		// nineteen from the mode branch, then PosGUID and CustomerGUID.
		startColumn(28);

		addColumnStr(1, "Number", R.string.number);
		addColumnStr(1, "NumberDay", R.string.no_daily);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnTime(2, "DateTime", R.string.time).isView = false;
		addColumnStr(2, "CustomerName", R.string.customer);

		// Table and waiter names only get labeled columns for a restaurant outside SmartPos;
		// otherwise the same names are registered through addColumnGuid so the list stays aligned
		// with the query aliases.
		if (Setting.isPosRestaurant() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos) {
			addColumnStr(1, "TableName", R.string.table);
			addColumnStr(1, "HostName", R.string.waiter);
		} else {
			addColumnGuid("TableName");
			addColumnGuid("HostName");
		}
		// Both branches register the same nineteen names in the same order; SmartPos only swaps
		// some labeled columns for addColumnGuid entries.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
			addColumnPrice(1, "Total", R.string.total).isView = false;
			addColumnGuid("Disc");
			addColumnGuid("Extra");
			addColumnPrice(1, "Tax", R.string.tax).isView = false;
			addColumnPrice(1, "VAT", R.string.vat).isView = false;
			addColumnPrice(1, "TotalFinal", R.string.total_final).isView = false;
			addColumnGuid("PayCash");
			addColumnGuid("PayBank");
			addColumnPrice(1, "TotalNet", R.string.net);
			addColumnStr(1, "Notes", R.string.notes).isView = false;
			addColumnStr(1, "StateBill", R.string.state);
			addColumnGuid("PayType");
			addColumnGuid("TypeBill");
			addColumnGuid("TypePos");
			addColumnGuid("CloseType");
			addColumnGuid("UserName");
			addColumnGuid("EditorName");
			addColumnGuid("UserCreateName");
			addColumnGuid("TaxID");
		} else {
			addColumnPrice(1, "Total", R.string.total).isView = false;
			addColumnPrice(1, "Disc", R.string.discount).isView = false;
			addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
			addColumnPrice(1, "Tax", R.string.tax).isView = false;
			addColumnPrice(1, "VAT", R.string.vat).isView = false;
			addColumnPrice(1, "TotalFinal", R.string.total_final).isView = false;
			addColumnPrice(1, "PayCash", R.string.cash_payment).isView = false;
			addColumnPrice(1, "PayBank", R.string.bank_payment).isView = false;
			addColumnPrice(1, "TotalNet", R.string.net);
			addColumnStr(1, "Notes", R.string.notes).isView = false;
			addColumnStr(1, "StateBill", R.string.state);
			addColumnStr(1, "PayType", R.string.payment);
			addColumnStr(1.5, "TypeBill", R.string.type_bill);
			addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
			addColumnStr(1, "CloseType", R.string.closing_bill).isView = false;
			addColumnStr(1, "UserName", R.string.user).isView = false;
			addColumnStr(1, "EditorName", R.string.distributor).isView = false;
			addColumnStr(1, "UserCreateName", R.string.user_first).isView = false;
			addColumnStr(1, "TaxID", R.string.tax_id).isView = false;
		}
		// These two names match the PosGUID and CustomerGUID aliases that close both select lists.
		addColumnGuid("PosGUID");
		addColumnGuid("CustomerGUID");
	}

	@Override
	public void searchBarcode(String barcode) {

	}

	@Override
	public void setEndHistory() {
		super.setEndHistory();

		// A customer carried in cardHoldGUID is preset into the customer picker, which then
		// filters the query and adds the customer name to the preview title.
		if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editCustomers.setGUID(cardHoldGUID);
	}

	@Override
	public void clickOK(boolean isLatin, String barcode) {
		super.clickOK(isLatin, barcode);

		try {

			boolean showDaily = checkShowDaily.isChecked();
			// VAT visibility is read before the daily branch changes any column flags; it decides
			// whether the VAT subquery is added and is passed to the preview as isShowVAT.
			boolean isVAT = getColumn("VAT").isView;
			boolean showIntegratedBills = checkShowIntegratedBills.isChecked();
			boolean showIntegratedBillsOnly = checkShowIntegratedBillsOnly.isChecked();
			boolean notShowDeleted = checkNotShowDeleted.isChecked();
			// In daily mode every per-bill text column is hidden, so only Date and the summed
			// amounts stay on screen, and the changed column set is handed to ReportPreview before
			// the query is built.
			if (showDaily) {
				getColumn("Number").isView = false;
				getColumn("NumberDay").isView = false;
				getColumn("DateTime").isView = false;
				getColumn("CustomerName").isView = false;
				getColumn("TableName").isView = false;
				getColumn("HostName").isView = false;
				getColumn("Notes").isView = false;
				getColumn("StateBill").isView = false;
				getColumn("PayType").isView = false;
				getColumn("TypeBill").isView = false;
				getColumn("TypePos").isView = false;
				getColumn("CloseType").isView = false;
				getColumn("UserName").isView = false;
				getColumn("EditorName").isView = false;
				getColumn("UserCreateName").isView = false;
				getColumn("TaxID").isView = false;

				ReportPreview.setColumn(colReport);
			}

			String fieldName = Global.getFieldName();
			if (isLatin)
				fieldName = Global.getFieldLatinName();

			int billNum = editBillNum.getInt();

			String dateStart = editStartDate.getDate();
			String dateEnd = editEndDate.getDateEnd();

			// The time pickers return full date-time strings built on the start and end dates;
			// these bound Pos.DateTime and also form the preview's date caption.
			String timeStart = editStartTime.getDateTimeStart(dateStart);
			String timeEnd = editEndTime.getDateTimeEnd(dateEnd);

			String tableGUID = editTables.getGUID();
			String cardFileGUID = editCustomers.getGUID();
			String userGUID = editUsers.getGUID();
			String userFirstGUID = editUsersFirst.getGUID();
			String waiterGUID = editWaiters.getGUID();
			String patternGUID = editPatterns.getGUID();

			boolean isUser = radioUser.isChecked();
			boolean isWaiter = radioWaiter.isChecked();

			// The title suffix is set only when a customer GUID other than the all-zero value is
			// selected; a non-empty name becomes ": name" after the preview title.
			String cardFileStr = "";
			if (!cardFileGUID.equals("00000000-0000-0000-0000-000000000000"))
				cardFileStr = editCustomers.getName();
			if (!cardFileStr.equals(""))
				cardFileStr = ": " + cardFileStr;

			int stateBill = spinnerState.getIndex();
			int filterTypeBill = spinnerTypeBill.getIndex();
			int pay = spinnerPayment.getIndex();

			String startSql;
			// The daily select sums each amount with Coalesce so null amounts count as 0, and
			// fills the per-bill columns with empty strings or zero GUIDs so the row keeps the
			// same aliases as the detailed query.
			if (showDaily)
				startSql = "select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName " + " , sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc " + " , sum(Coalesce(Pos.Extra, 0)) as Extra " + " , sum(Coalesce(Pos.Tax, 0)) as Tax " + " , 0 as VAT " + " , sum(Coalesce(Pos.TotalFinal, 0)) as TotalFinal " + " , sum(Coalesce(Pos.PayCash, 0)) as PayCash " + " , sum(Coalesce(Pos.PayBank, 0)) as PayBank " + " , sum(Coalesce(Pos.TotalNet, 0)) as TotalNet " + " , '' as Notes " + " , '' as StateBill " + " , '' as PayType " + " , '' as TypeBill " + " , '' as TypePos " + " , '' as CloseType " + " , '' as UserName " + " , '' as EditorName " + " , '' as UserCreateName " + " , '' as TaxID " + " , '00000000-0000-0000-0000-000000000000' as PosGUID " + " , '00000000-0000-0000-0000-000000000000' as CustomerGUID " + " from Pos " + " left join Customers on Customers.Guid = Pos.CustomerGUID " + " left join Tables on Tables.Guid = Pos.TableGUID " + " left join Hosts on Hosts.Guid = Pos.HostGUID " + " left join Users on Users.Guid = Pos.UserGUID ";
			else {
				startSql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + fieldName + ", '') as CustomerName" + ", Coalesce(Tables." + fieldName + ", '') as TableName" + ", Coalesce(Hosts." + fieldName + ", '') as HostName " + ", Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc " + ", Coalesce(Pos.Extra, 0) as Extra " + ", Coalesce(Pos.Tax, 0) as Tax " + ", Coalesce(Pos.TotalFinal, 0) as TotalFinal " + ", Coalesce(Pos.PayCash, 0) as PayCash " + ", Coalesce(Pos.PayBank, 0) as PayBank " + ", Coalesce(Pos.TotalNet, 0) as TotalNet " + ", Pos.Notes " + ", Case Pos.StateBill " + "     When 1 then '" + Global.getLang(Const.itemsState[1]) + "' " + "   When 2 then '" + Global.getLang(Const.itemsState[2]) + "' " + "   When 3 then '" + Global.getLang(Const.itemsState[3]) + "' " + "   else '" + Global.getLang(Const.itemsState[0]) + "' " + " end as StateBill " + ", Case Pos.PayType " + "     When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "' " + "   When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "' " + "   When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "' " + "   else '" + Global.getLang(Const.itemsPayment[0]) + "' " + " end as PayType " + ", Case Pos.TypeBill " + "     When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "' " + "   When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "' " + "   When 3 then '" + Global.getLang(Const.itemsTypeBill[3]) + "' " + "   else '" + Global.getLang(Const.itemsTypeBill[0]) + "' " + " end as TypeBill " + ", PosPatterns." + fieldName + " as TypePos " + ", Pos.CloseType " + ", Coalesce(Users." + fieldName + ", '') as UserName " + ", Coalesce(Editor." + fieldName + ", '') as EditorName " + ", Coalesce(Users2." + fieldName + ", '') as UserCreateName " + ", Pos.TaxID as TaxID " + ", Pos.GUID as PosGUID " + ", Customers.GUID as CustomerGUID ";
				// VAT is summed from PosItems rows whose ParentGUID is the bill only when the VAT
				// column is visible; otherwise a constant 0 keeps the alias present.
				if (isVAT)
					startSql += ", (select sum(VAT) from PosItems where ParentGUID = Pos.GUID) as VAT ";
				else
					startSql += ", 0 as VAT ";

				// The inner join to PosPatterns leaves out bills whose pattern has no matching
				// row; every other lookup is a left join, so missing names become empty strings
				// through Coalesce.
				startSql += " from Pos " + " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " + " left join Customers on Customers.Guid = Pos.CustomerGUID " + " left join Tables on Tables.Guid = Pos.TableGUID " + " left join Hosts on Hosts.Guid = Pos.HostGUID " + " left join Users on Users.Guid = Pos.UserGUID " + " left join Users as Editor on Editor.Guid = Pos.EditorGUID " + " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
			}
			// The time range is always applied; each following filter is added only when its
			// picker holds something other than the all-zero GUID or a zero index.
			String sqlWhere = " where Pos.DateTime >= '" + timeStart + "' ";
			sqlWhere += " and Pos.DateTime <= '" + timeEnd + "'";
			if (!tableGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and Pos.TableGUID = '" + tableGUID + "' ";
			if (!cardFileGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and Pos.CustomerGUID = '" + cardFileGUID + "' ";

			// The user filter matches bills where that user is either the owner or the editor.
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";

			if (!userFirstGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and Pos.UserCreateGUID = '" + userFirstGUID + "' ";
			if (!patternGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and Pos.PosPatternsGUID = '" + patternGUID + "' ";

			sqlWhere += editPatterns.getReportGUID("Pos");

			if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000"))
				sqlWhere += " and Pos.HostGUID = '" + waiterGUID + "' ";

			// Spinner index 0 adds no filter, and higher indices map to stored codes one lower;
			// for example state index 2 filters Pos.StateBill = 1.
			if (stateBill > 0)
				sqlWhere += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
			// The same shift applies to bill type: index 3 becomes filterTypeBill 2 and filters
			// Pos.TypeBill = 2.
			if (filterTypeBill > 0) {
				filterTypeBill += -1;
				sqlWhere += " and Pos.TypeBill = " + Integer.toString(filterTypeBill);
			}
			if (pay > 0)
				sqlWhere += " and Pos.PayType = " + Integer.toString(pay - 1);
			if (billNum != 0)
				sqlWhere += " and Pos.Number = " + Integer.toString(billNum);

			// The radio buttons pick the close type: radioUser filters CloseType 0, radioWaiter
			// filters 1, and radioNone adds nothing.
			if (isUser)
				sqlWhere += " and Pos.CloseType = 0";
			else if (isWaiter)
				sqlWhere += " and Pos.CloseType = 1";

			// With integrated bills unchecked only IsExport 0 rows are kept; the "only" box takes
			// effect only when integrated bills are also shown, keeping IsExport 1.
			if (!showIntegratedBills)
				sqlWhere += " and Pos.IsExport = 0 ";
			else if (showIntegratedBillsOnly)
				sqlWhere += " and Pos.IsExport = 1 ";

			// stateBill is shifted down once more; state index 4 gives 3 and adds no exclusion,
			// while index 0 gives -1 and excludes StateBill 3.
			if (notShowDeleted) {
				stateBill += -1;
				if (stateBill != 3)
					sqlWhere += " and (Pos.StateBill <> " + Integer.toString(3) + ") ";

			}

			// Distribution mode always limits the report to bills owned or edited by the current
			// global user, regardless of the user picker.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				sqlWhere += " and (Pos.UserGUID = '" + Global.userGUID + "' or Pos.EditorGUID = '" + Global.userGUID + "') ";
			}
			String sql;
			// A non-empty barcode replaces the whole built where clause with a single match on
			// Pos.GUID, doubling single quotes, so the date and other filters do not apply to it.
			if (!barcode.equals(""))
				sql = startSql + " where Pos.GUID = '" + barcode.replace("'", "''") + "'";
			else
				sql = startSql + sqlWhere;

			// Grouping by Pos.Date is what collapses the summed daily select into one row per
			// date.
			if (showDaily)
				sql += " group by Pos.Date ";

			if (showDaily)
				sql += " order by Pos.Date ";
			else
				sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";

			// The preview receives the finished SQL plus one flag per amount column, taken from
			// the column visibility after the daily branch.
			Intent i = new Intent(SalesPosReport.this, SalesPosPreview.class);
			i.putExtra("title", Global.getLang(R.string.sales_preview) + cardFileStr);
			i.putExtra("date", Global.getDateReport(timeStart, timeEnd));
			i.putExtra("currency", "");
			i.putExtra("sql", sql);
			i.putExtra("isShowTotal", getColumn("Total").isView);
			i.putExtra("isShowDisc", getColumn("Disc").isView);
			i.putExtra("isShowExtra", getColumn("Extra").isView);
			i.putExtra("isShowTax", getColumn("Tax").isView);
			i.putExtra("isShowVAT", isVAT);
			i.putExtra("isShowTotalFinal", getColumn("TotalFinal").isView);
			i.putExtra("isShowPayCash", getColumn("PayCash").isView);
			i.putExtra("isShowPayBank", getColumn("PayBank").isView);
			i.putExtra("isShowTotalNet", getColumn("TotalNet").isView);

			startActivity(i);

		} catch (Exception e) {
			// Any exception while building the query is logged under code Acc307, and the preview
			// is not started.
			Global.addError("Acc307", e);
		}
	}
}
