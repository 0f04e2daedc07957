/*
 * Builds a permanence report query from the report screen's filters and opens PermanencePreview
 * with it. executeReport reads the date range, employee picker and user picker, assembles a select
 * joining Permanences with Employees, SalarySystems and Shifts, and passes the SQL and display
 * labels as intent extras. addColumns defines the grid, whose field names match the query's
 * aliases. startReport binds the employee picker, which executeReport later reads.
 */
package acc.app.accapp;

import common.BaseReport;

import acc.app.acclib.EmployeesEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class PermanenceReport extends BaseReport{

	public EmployeesEdit employeesEdit;

	@Override
	public final int getLayoutResId() {
		reportName = "permanence_report";
		return R.layout.permanence_report;
	}

	@Override
	public final int getTitleResId() {
		return R.string.permanence_report;
	}

	@Override
	public final void executeReport(boolean reset) {
		super.executeReport(reset);
		try {
			String dateFrom = editDateFrom.getDate();
			// The lower bound comes from getDate and the upper from getDateEnd; both are inserted
			// as quoted strings in the where clause.
			String dateTo = editDateTo.getDateEnd();
			String employeeGUID = employeesEdit.getGUID();
			String userGUID = editUser.getGUID();
			String where = "";
			String sql = "";
			// An empty GUID means no employee or user filter
			String strSearch = (employeeGUID.equals("00000000-0000-0000-0000-000000000000")) ? "" : employeesEdit.getName();
			// A chosen employee name becomes a label such as ": Name" for the searchReport extra;
			// otherwise the label stays empty.
			strSearch = (strSearch.equals("")) ? "" : ": " + strSearch;
			where = " where Permanences.Date >= '" + dateFrom + "' ";
			where += " and Permanences.Date <= '" + dateTo + "' ";
			if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and EmployeeGUID = '" + employeeGUID + "' ";
			// TimeBegin, TimeEnd, Hours and Balance are selected as empty strings and carry no
			// database data. HoursMonth is the shift's hours times 30, so 8 hours gives 240.
			// Coalesce turns a null value into 0.
			sql = " select Permanences.Number, Employees.Name as Name, Permanences.Date, Permanences.DateTime, '' as TimeBegin, '' as TimeEnd, '' as Hours, Coalesce(Shifts.NumberHours , 0) as HoursDay, '' as Balance, Coalesce(Shifts.NumberHours * 30 , 0) as HoursMonth, Coalesce(Shifts.IsSystem24Hours , 0) as IsSystem24Hours, Permanences.GUID as PermanenceGUID, EmployeeGUID, Employees.AccountGUID from Permanences "
					+ " inner join Employees on Employees.GUID = EmployeeGUID "
					+ " inner join SalarySystems on SalarySystems.GUID = SalarySystemGUID "
					+ " inner join Shifts on Shifts.GUID = ShiftGUID ";

			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Permanences.UserGUID = '" + userGUID + "' ";
			// The where clause goes after the joins and before the order by, so both filters must
			// already be appended at this point.
			sql += where;
			sql += " order by Employees.Name, Permanences.DateTime ";

			Intent intent = new Intent(this, PermanencePreview.class);
			intent.putExtra("typeReport", getLang(R.string.permanence_preview));
			intent.putExtra("dateFrom", dateFrom);
			intent.putExtra("dateTo", dateTo);
			intent.putExtra("currencyReport", "");
			intent.putExtra("searchReport", strSearch);
			intent.putExtra("sql", sql);
			startActivity(intent);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc239", ex);
		}
	}

	@Override
	public final void addColumns() {
		// Each field name here must match an alias in the query. Hidden columns keep dates, GUIDs
		// and shift values in the row data without showing them.
		addColumn(1.0, R.string.number, "Number").canUpdate = false;
		addColumn(1.5, R.string.employee, "Name");
		addHiddenColumn("Date");
		addHiddenColumn("DateTime");
		addTimeColumn(1.5, R.string.start_time, "TimeBegin");
		addTimeColumn(1.5, R.string.end_time, "TimeEnd");
		addTimeColumn(1.0, R.string.working_hours, "Hours");
		addTimeColumn(1.0, R.string.required, "HoursDay");
		addColumn(1.0, R.string.balance, "Balance");
		addHiddenColumn("HoursMonth");
		addHiddenColumn("IsSystem24Hours");
		addHiddenColumn("PermanenceGUID");
		addHiddenColumn("EmployeeGUID");
		addHiddenColumn("AccountGUID");
	}

	@Override
	public void startReport(View v) {
		super.startReport(v);

		employeesEdit = (EmployeesEdit) v.findViewById(R.id.editEmployees);
		employeesEdit.attachActivity(this);
	}

}
