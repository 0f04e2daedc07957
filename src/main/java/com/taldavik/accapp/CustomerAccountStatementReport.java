/*
 * Builds the account statement report screen. startReport binds the filter widgets, reloadColumn
 * declares the result grid columns, and clickOK reads the filters, builds the query text and opens
 * CustomerAccountStatementPreview with it. When isUseReportWin is set, the query is one call to
 * the proCustomerAccountStatement stored procedure. Otherwise two SELECT statements are built: sql
 * for bill item lines, and sql2 for the accounts on entry bonds that no bill references. Each
 * filter compares its selected GUID against the all-zero GUID and adds a condition only when they
 * differ. clickOK reads the widget fields that startReport assigns, so startReport has to run
 * first.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.OrderReportSpinner;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class CustomerAccountStatementReport extends GeneralReport {

	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials ;
	private OrderReportSpinner spinnerOrder;
	private CheckBox checkCustomer;
	private CheckBox checkShowDetails;
	private CheckBox checkReconciliation;
	private CostEdit editCost;
	private CheckBox checkPreviousBalance;
	private CurrencySpinner spinnerCurrency;

	public int getTitleID() {
		return(R.string.account_statement);
	}

	public int getLayoutID() {		
		// optionSaveGUID is assigned here as a side effect, so it is set whenever the layout id is
		// requested.
		optionSaveGUID = "account_statement";
		return(R.layout.customer_account_statement); 
	}

	@Override
	public void startReport(View view){
		super.startReport(view);
		editAccounts = (AccountsEdit) view.findViewById(R.id.editAccounts);
		editAccounts.executeParent(this);
		editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
		editCustomers.execute(this);
		editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials  = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editCost = (CostEdit) view.findViewById(R.id.editCost);
		editCost.execute(this);
		spinnerOrder = (OrderReportSpinner) view.findViewById(R.id.spinnerOrder);
		spinnerOrder.execute(this);	
		// Index 1 is preselected, and clickOK treats only index 0 as isOrderData, so by default
		// the procedure receives order value 2.
		spinnerOrder.setIndex(1);
		checkCustomer = (CheckBox) view.findViewById(R.id.checkCustomer);
		checkShowDetails = (CheckBox) view.findViewById(R.id.checkShowDetails);
		checkReconciliation = (CheckBox) view.findViewById(R.id.checkReconciliation);
		checkPreviousBalance = (CheckBox) view.findViewById(R.id.checkPreviousBalance);
		spinnerCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.execute(this);	

		
		// In Distribution mode the account filter is locked, which leaves the customer as the way
		// to narrow the statement; clickOK requires one in this mode.
		if( TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
			editAccounts.setEnabled(false);
		}		
		
		// Previous balance and currency are shown only for the stored procedure path, because only
		// that path passes them into the query.
		if( isUseReportWin) view.findViewById(R.id.layoutPreviousBalance).setVisibility(View.VISIBLE);
		if( Setting.isPartCurrency() && isUseReportWin) view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		if( Setting.isPartCost()){ 
			view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		}else{
			editCost.setTag(null);
		}
	}

	@Override
	public void setEndHistory(){
		super.setEndHistory();
		// A held card GUID takes priority over a held account GUID. When both are the all-zero
		// GUID, the customer filter is left as it was.
		if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editCustomers.setGUID(cardHoldGUID);
		else if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000")) 
			editCustomers.setGUID(accountHoldGUID);	
	}

	public void reloadColumn(){
		super.reloadColumn();
		// 34 matches the number of columns added below in either branch. For the local query these
		// columns line up one to one, in order, with the 34 fields that clickOK selects.
		startColumn(34);
		if( isUseReportWin){
			// The stored procedure path gets Date as a string column, and the local path gets it
			// as a date column.
			addColumnStr(2,"Date",R.string.acc_date );			
		}else{
			addColumnDate(2,"Date",R.string.acc_date);
		}
		
		addColumnGuid("Number");
		addColumnGuid("BillsPatternsGUID");
		addColumnGuid("IsInput");
		addColumnStr(2,"BillName",R.string.type_bill);
		addColumnGuid("CustomerName");
		addColumnGuid("NumBound");
		addColumnPrice(1,"Debit",R.string.debit);   
		addColumnPrice(1,"Credit",R.string.credit); 
		addColumnStr(3,"Notes",R.string.notes);
		addColumnGuid("Code");  
		addColumnGuid("Name");  
		addColumnQty(1,"Qty",R.string.qty);      
		addColumnPrice(1,"Price",R.string.price); 
		addColumnPrice(1,"VAT",R.string.vat).isView = false;
		addColumnPrice(1,"Total",R.string.total); 
		addColumnGuid("PayType");
		// With Setting.showUnityCount() below 2, Unity is added through addColumnGuid rather than
		// as an optional text column.
		if( Setting.showUnityCount() < 2){
			addColumnGuid("Unity"); 
		}else{
			addColumnStr(1.5,"Unity",R.string.unity).isView = false; 
		}	   
		addColumnStr(2,"NotesBill",R.string.billing_notes).isView = false;
		addColumnStr(1.5, "UserName", R.string.user).isView = false;
		addColumnStr(1 , "NumRegester" , R.string.reference_number).isView = false;
		addColumnGuid("AccountGUID");
		addColumnGuid("BillGUID");
		addColumnGuid("MaterialGUID");
		addColumnGuid("CustomerGUID");
		addColumnGuid("Disc");
		addColumnGuid("Extra");
		addColumnGuid("Tax");
		addColumnGuid("PayCash");
		addColumnGuid("PayBank");	
		// This position differs by path: the procedure result supplies NotesBill here, while the
		// local SELECT supplies BillItems.Notes as NotesItems.
		if( isUseReportWin){
			addColumnGuid("NotesBill"); 
		}else{		
			addColumnGuid("NotesItems"); 
		}		
		addColumnGuid("EntryGUID");
		addColumnGuid("BackColor");
		addColumnGuid("FontColor");
	}

	public void clickOK(boolean clicked){
		super.clickOK( clicked);
		try{
			// isOrderData becomes procedure argument 1 when true and 2 otherwise, and it is also
			// forwarded to the preview.
			boolean isOrderData = (spinnerOrder.getIndex() == 0);
			String CustomerGUID = editCustomers.getGUID();
			// In Distribution mode a customer is required; without one, a message is shown and no
			// report opens.
			if( TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				if( CustomerGUID.equals( "00000000-0000-0000-0000-000000000000") ){
					Global.showMes( R.string.meg_check_customer);
					return;
				}
			}

			String NameStr = Global.getFieldName();
			// clicked switches every name column to the Latin name field, and it is also passed to
			// the procedure as a flag.
			if( clicked == true ){
				NameStr = Global.getFieldLatinName();
			}			
			String StartDate = editStartDate.getDate();		
			String stDateEnd  =  editEndDate.getDateEnd();

			String AccountGUID = editAccounts.getReportGUID();
			String GroupGUID = editGroups.getReportGUID();
			String MaterialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			String CostGUID = editCost.getReportGUID();
			String currencyGUID = spinnerCurrency.getGUID();

			boolean boolCustomer = checkCustomer.isChecked();			
			boolean isDetails = checkShowDetails.isChecked();
			boolean isPreviousBalance = checkPreviousBalance.isChecked();
			boolean isReconciliation = checkReconciliation.isChecked();
			
			String sqlCustomer = "";
			
			// The title suffix uses the customer name if a customer is chosen, else the account
			// name; for example, the name X gives ": X". If neither is chosen, the suffix stays
			// empty.
			if( !CustomerGUID.equals("00000000-0000-0000-0000-000000000000")){
				sqlCustomer = editCustomers.getName();
			}else if( !AccountGUID.equals("00000000-0000-0000-0000-000000000000")){
				sqlCustomer = editAccounts.getName(); 
			}
			
			if( !sqlCustomer.equals("")) sqlCustomer = ": " + sqlCustomer;			
			
			String sql = "";
			String sql2 = "";
			String subTitle = "";
			String ReconciliationGUID =  "00000000-0000-0000-0000-000000000000" ;
			
			// Arguments are passed by position, so their order here must match the procedure's
			// parameter list.
			if( isUseReportWin){
				sql = "EXECUTE proCustomerAccountStatement ";
				sql += "'" + StartDate + "', ";
				sql += "'" + stDateEnd + "' ";
				sql += ", " + Conv.quotedGuid(AccountGUID);
				sql += ", " + Conv.quotedGuid(CustomerGUID);
				sql += ", " + Conv.quotedGuid(GroupGUID);
				sql += ", " + Conv.quotedGuid(MaterialGUID);
				sql += ", " + Conv.quotedGuid(userGUID);
				sql += ", " + Conv.quotedBool(isPreviousBalance);
				sql += ", " + Conv.quotedGuid(currencyGUID);
				if (isOrderData) sql += ", " + Conv.quotedInt32(1);
				else sql += ", " + Conv.quotedInt32(2);
				sql += ", " + Conv.quotedBool(clicked);
				sql += ", " + Conv.quotedStr(getLang(R.string.entry_bond));
				sql += ", " + Conv.quotedGuid(CostGUID);
				sql += ", " + Conv.quotedBool(isReconciliation);
				sql += ", " + Conv.quotedBool(isDetails);
				// The currency and cost subtitle is built only on this path; the local path sends
				// an empty currency extra.
				subTitle =  getLang(R.string.currency) + ": "+ spinnerCurrency.getName();
				if ( !editCost.getName().equals(""))
					subTitle += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
			}else{
				// Reconciliation uses the customer's account when no account is selected
				if (AccountGUID.equals("00000000-0000-0000-0000-000000000000") && 
						!CustomerGUID.equals("00000000-0000-0000-0000-000000000000")){
					ReconciliationGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + CustomerGUID + "'");
				}else{
					// A selected account wins even when a customer is also chosen. If neither is
					// chosen, ReconciliationGUID ends up as the all-zero GUID and reconciliation
					// is skipped.
					ReconciliationGUID = AccountGUID;
				}

				// When the box is checked and an account was resolved, StartDate is replaced by
				// the value from Global.getBalanceReconciliation. That new start is used in both
				// queries and sent to the preview.
				if (checkReconciliation.isChecked() && !ReconciliationGUID.equals("00000000-0000-0000-0000-000000000000")){
					StartDate = Global.getBalanceReconciliation(editStartDate.getDate(), ReconciliationGUID); 				
				}		
				
						
				// The query returns one row per bill item, so bill-level values such as TotalNet,
				// Disc and PayCash repeat on every item row of the same bill.
				sql =  " select  Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + NameStr + ", '') as BillName, ";
				if (!boolCustomer) sql += " Coalesce(Customers."+NameStr+", Accounts."+NameStr+") as CustomerName, ";
				else sql += " Coalesce(Customers."+NameStr+", Accounts."+NameStr+") as CustomerName, ";
				sql += " '' as NumBound, ";
				// IsInput 0 puts the bill's TotalNet in Debit and IsInput 1 puts it in Credit. For
				// example, TotalNet 500 with IsInput 0 gives Debit 500 and Credit 0; any other
				// IsInput gives 0 in both.
				sql += " Case BillsPatterns.IsInput ";
				sql += "   When 0 then Bills.TotalNet ";
				sql += "   else 0 ";
				sql += " end as Debit, ";
				sql += " Case BillsPatterns.IsInput ";
				sql += "   When 1 then Bills.TotalNet ";
				sql += "   else 0 ";
				sql += " end as Credit, ";
				sql += " '' as Notes, ";
				sql += " Materials.Code, Materials."+NameStr +" as Name, ";
				// Qty is divided by the factor matching BillItems.Unity: 1 to 4 map to Unit2Fact
				// to Unit5Fact, and any other value divides by 1. For example, Qty 24 with Unity 1
				// and Unit2Fact 12 yields 2.
				sql += " BillItems.Qty / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end as Qty, ";
				// Price adds Extra minus Disc spread over the converted quantity. For example,
				// Price 10, Extra 0, Disc 6, Qty 24, Unity 1 and Unit2Fact 12 give 10 + (0-6)/2 =
				// 7. A zero Qty adds nothing, and here a zero unit factor counts as 1.
				sql += " BillItems.Price + (";
				sql += "    case BillItems.Qty ";
				sql += "     When 0 then 0 ";
				sql += "     else (BillItems.Extra-BillItems.Disc) / ";
				sql += "     (BillItems.Qty/case BillItems.Unity ";
				sql += "       when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
				sql += "       when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
				sql += "       when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
				sql += "       when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
				sql += "       else 1 ";
				sql += "     end) ";
				sql += "    end ";
				sql += "  ) as Price, ";
				sql += " BillItems.VAT as VAT,  ";
				// This query always yields Total as 0.
				sql += " 0 as Total, ";
				sql += " Bills.PayType as PayType, ";
				sql += " Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5 ";
				sql += "     When 3 then Materials.Unit4 ";
				sql += "     When 2 then Materials.Unit3 ";
				sql += "     When 1 then Materials.Unit2 ";
				sql += "     else Materials.Unity ";
				sql += "   end as Unity, ";
				sql += " Bills.Notes as NotesBill, ";
				sql += " Coalesce(Users." + NameStr + ", '') as UserName, ";
				sql += " Bills.NumberRegester as NumRegester, ";
				// The account linked to the customer is preferred over the bill's CustAccGUID
				// account.
				sql += " Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID,  ";
				sql += " Bills.Guid as BillGUID, ";
				sql += " Materials.Guid as MaterialGUID, ";
				sql += " Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID, ";
				sql += " Bills.Disc as Disc, "; 
				sql += " Bills.Extra as Extra, ";
				sql += " Bills.Tax as Tax, ";
				sql += " Bills.PayCash as PayCash, ";
				sql += " Bills.PayBank as PayBank, ";
				sql += " BillItems.Notes as NotesItems, ";
				// The constant EntryGUID and colour fields keep the field list aligned with the 34
				// columns declared in reloadColumn.
				sql += " '00000000-0000-0000-0000-000000000000' as EntryGUID, 0 as BackColor, 0 as FontColor ";
				sql += " from BillItems ";
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				// The inner join drops any bill whose CustAccGUID has no Accounts row. Customers
				// and their accounts are left joins, so bills without a customer still appear.
				sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
				if (!boolCustomer) sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				else sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				sql += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
				sql += " left join Users on Users.Guid = BillItems.UserGUID ";
				sql += "  where Bills.Date >= '" + StartDate+ "'";
				sql += " and Bills.Date <= '" + stDateEnd+ "'";						
				sql += " and (Bills.IsRecycleBin = 0) ";
				// Only bills with IsRecycleBin 0 are listed, and only when IsPosted is 1, or
				// IsPosted is -1 and the pattern has IsAutoWarehouses set.
				sql += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
				if( !AccountGUID.equals("00000000-0000-0000-0000-000000000000")){
					// The result of getParentAcccount is pasted into IN lists. A bill matches if
					// its customer's account, the linked account or the bill account is in that
					// set. Without the customer option, bills whose entry bond has an item on
					// those accounts also match.
					String parentAcccount = Global.getParentAcccount(AccountGUID);	
					sql += " and ( ";
					if (!boolCustomer) sql += " Customers.AccountGUID in (" + parentAcccount + ") or CustAcc.Guid in (" + parentAcccount + ") or Accounts.Guid in (" + parentAcccount + ") "; 
					else sql += " Customers.AccountGUID in (" + parentAcccount + ") or CustAcc.Guid in (" + parentAcccount + ") or Accounts.Guid in (" + parentAcccount + ") "; 
					if ( !boolCustomer) sql += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID in (" + parentAcccount+ ")) ";
					sql += " ) ";
				}	

				if( !CustomerGUID.equals("00000000-0000-0000-0000-000000000000")){
					sql += " and Bills.CustGUID = '" + CustomerGUID + "'";
				}

				if( !GroupGUID.equals("00000000-0000-0000-0000-000000000000")){
					String parentGroup = Global.getParentGroup(GroupGUID);
					sql += " and (Materials.GroupGUID in (" + parentGroup +")) ";
				}		
				if( !MaterialGUID.equals("00000000-0000-0000-0000-000000000000")){
					sql += " and BillItems.MaterialGUID = '" + MaterialGUID+  "'";
				}		
				if( !userGUID.equals("00000000-0000-0000-0000-000000000000")){
					sql += " and Bills.UserGUID = '" + userGUID+  "'";
				}
				if( !CostGUID.equals("00000000-0000-0000-0000-000000000000")){
					// The cost filter accepts the chosen cost centre and its direct children, one
					// level deep only.
					sql += " and (Bills.CostGUID = '" + CostGUID+  "'  or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + CostGUID + "'))";
				}

				// Rows are sorted by customer or account name, then by date. On the same date,
				// IsInput 1 bills come before IsInput 0 bills, then rows follow bill number and
				// item number.
				sql += " order by ";
				if (!boolCustomer) sql += "Coalesce(Customers."+NameStr+", Accounts."+NameStr+")";
				else sql += "Coalesce(Customers."+NameStr+", Accounts."+NameStr+")";
				sql += ", Bills.Date, ";
				sql += " BillsPatterns.IsInput DESC, Bills.Number, BillItems.Number ";

				sql2 = "";
				// sql2 lists each account on entry bond items in the date range once, through the
				// group by. With the customer option, the inner join keeps only accounts that
				// belong to a customer.
				if (boolCustomer)
					sql2 += " select EntryBondsItems.AccountGUID from EntryBonds  inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
							" inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
				else 
					sql2 += " select EntryBondsItems.AccountGUID from EntryBonds  inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
							" left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";

				sql2 += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
				sql2 += " where EntryBonds.Date >= '" +  StartDate+ "' and EntryBonds.Date <= '" +  stDateEnd+ "'";
				sql2 += " and (EntryBonds.IsRecycleBin = 0) ";
				if( !AccountGUID.equals("00000000-0000-0000-0000-000000000000")){
					String parentAcccount = Global.getParentAcccount(AccountGUID);	
					sql2 += " and ( ";
					sql2 += " Customers.AccountGUID in (" + parentAcccount + ") or EntryBondsItems.AccountGUID in (" + parentAcccount + ") ";
					sql2 += " ) ";
				}	
				if( !CustomerGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and Customers.GUID = '" + CustomerGUID + "'";
				// Entry bonds referenced by a bill's EntryGUID are left out, so only bonds that no
				// bill points to remain.
				sql2 += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
				if( !userGUID.equals("00000000-0000-0000-0000-000000000000")){
					sql2 += " and EntryBonds.UserGUID = '" + userGUID+  "'";
				}
				if( !CostGUID.equals("00000000-0000-0000-0000-000000000000")){
					sql2 += " and (EntryBondsItems.CostGUID = '" + CostGUID+  "'  or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + CostGUID + "'))";
				}			

				sql2 += " group by EntryBondsItems.AccountGUID ";
			}
			
			
			
			// The preview receives both query texts plus the raw filter values. On the stored
			// procedure path, sql2 stays empty and ReconciliationGUID stays the all-zero GUID.
			Intent intent = new Intent(this, CustomerAccountStatementPreview.class);
			if( boolCustomer) intent.putExtra("title", getLang(R.string.customer_account_statement_preview) + sqlCustomer);

			else intent.putExtra("title", getLang(R.string.account_statement_preview) + sqlCustomer);
			intent.putExtra("date", Global.getDateReport(StartDate, stDateEnd));
			intent.putExtra("currency", subTitle);
			intent.putExtra("StartDate", StartDate);
			intent.putExtra("EndDate", stDateEnd);
			intent.putExtra("UserGUID", userGUID);
			intent.putExtra("costGUID", CostGUID);
			intent.putExtra("isDetails", isDetails);
			intent.putExtra("isOrderData", isOrderData);
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", sql2);
			intent.putExtra("ReconciliationGUID", ReconciliationGUID);

			startActivity(intent);
		}catch(Exception e){
			// Any exception is logged under Acc290, and in that case no preview is opened.
			Global.addError("Acc290", e);	
		}
	}

}
