/*
 * Builds the two SQL queries behind a statement of point-of-sale bonds for one account and hands
 * them to BondPosPreview through an Intent. startReport binds the account editor and the
 * previous-balance checkbox from the layout. previewReport then reads the date range, the user
 * filter and the account, and builds a row query (sel) and an opening-balance query (sel2) that
 * share the same filters. setupColumns declares the grid columns, which are keyed by the aliases
 * used in sel.
 */
package acc.app.accapp;

import a.AppState;
import a.ReportBase;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AccountTree;
import acc.db.arbdatabase.AppContext;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class BondPosReport  extends ReportBase {
	  
	public AccountsEdit accountsEdit;
	public CheckBox showPreviousBalance;	
	@Override
	public final void previewReport(boolean showDialog) {
		// If the account GUID is the all-zero GUID, the method shows a message and returns before
		// super.previewReport runs or any query is built.
		String accGuid = accountsEdit.getReportGUID();
		if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
			AppContext.showMessage(R.string.meg_check_account);
			return;
		}
		
		super.previewReport(showDialog);				
		try {
			// The contra account label uses the alternate name column when showDialog is true and
			// the primary name column otherwise.
			String accField = AppContext.getNameField();
			if (showDialog)
				accField = AppContext.getAltNameField();
			
			dateBegin = dateBeginPicker.getDateBegin();
			dateEnd = dateEndPicker.getDateEnd();
			String userGuid = userPicker.getGUID();
			addHistory(null, accountsEdit, null, null);
				
			String expName = accField;
				
			// Each row carries a constant 0 as Balance. Because of the left join, AccName falls
			// back to '' and ContraAccGUID to the zero GUID when a bond has no contra account.
			String sel = " select PosBonds.Date as Date, PosBonds.Notes as Notes, "
					+ "PosBonds.Debit as Debit, PosBonds.Credit as Credit, "
					+ "PosBonds.VAT as VAT, "  
					+ "0 as Balance, PosBonds.Number as NumBonds, Coalesce("
					+ AppContext.getDb().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + expName)
					+ ", '') as AccName, "
					+ "PosBonds.GUID as PosBondsGUID, "
					+ "Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, PosBonds.IsRecycleBin from PosBonds "  
					+ " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID "  
					+ " left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";
				
			sel += " where PosBonds.Date >= " + "'" + dateBegin + "' " ;			
			sel += " and PosBonds.Date <= " + "'" + dateEnd + "' " ;			
			// Bonds whose Debit and Credit are both zero are left out, and sel2 applies the same
			// rule.
			sel += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
			sel += " and (PosBonds.IsRecycleBin = 0) ";				
			// Matches bonds where the account is either side, by exact GUID only. The opening
			// balance query below uses the same account filter.
			sel += " and (PosBonds.AccountGUID = '" + accGuid + "' or " + "PosBonds.ContraAccGUID = '" + accGuid + "') " ;
				
			// A non-zero user GUID keeps only bonds that user created or edited, and sel2 repeats
			// the clause so the opening balance covers the same bonds.
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) 
				sel += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') " ;
			
			// When appType is 7, the current user's clause is added on top of any picked user.
			if (AppState.appType == 7)
				sel += " and (PosBonds.UserGUID = '" + AppContext.currentUserGuid + "' or PosBonds.EditorGUID = '" + AppContext.currentUserGuid + "') " ;
			sel += " order by PosBonds.Date, PosBonds.Number ";			
			
			// sel2 sums Debit minus Credit and VAT over bonds strictly before dateBegin, so a bond
			// dated dateBegin counts in the rows and not in the opening balance. For example,
			// earlier debits of 500 and credits of 200 give a Balance of 300.
			String sel2 = "select sum(PosBonds.Debit - PosBonds.Credit) as Balance, sum(PosBonds.VAT) as VAT from PosBonds ";
			sel2 += " where PosBonds.Date < " + "'" + dateBegin + "' " ;						
			sel2 += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
			sel2 += " ";
			String chil = AccountTree.childrenIn(accGuid); 
				
			sel2 += " and (PosBonds.AccountGUID = '" + accGuid + "' or " + "PosBonds.ContraAccGUID = '" + accGuid + "') " ;
				
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) 
				sel2 += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') " ;
				
			if (AppState.appType == 7)
				sel2 += " and (PosBonds.UserGUID = '" + AppContext.currentUserGuid + "' or PosBonds.EditorGUID = '" + AppContext.currentUserGuid + "') " ;
			sel2 += " and (PosBonds.IsRecycleBin = 0) ";
					
			title = getLang(R.string.bonds_preview);
				   
			Intent intent = new Intent(this, BondPosPreview.class);
			// The checkbox state travels with both queries as the isPreviousBalance extra.
			intent.putExtra("sql", sel);
			intent.putExtra("sql2", sel2); 				
			intent.putExtra("isPreviousBalance", showPreviousBalance.isChecked());

			startPreview(intent, showDialog);				
		} catch (Exception ex) {
			// Any failure while building the queries is logged under Acc239, and no preview
			// starts.
			ArbGlobal.addError("Acc239", ex);				
		}						
	}
	
	
	@Override
	public final int getLayoutId() {
		// Setting layoutName here is a side effect that sits next to the returned resource id.
		layoutName = "bond_report";		
		return R.layout.bond_report;
	}


	@Override
	public final int getTitleResId() {
		return R.string.bonds_report;
	}
	
	@Override
	public final void setupColumns() {
		// The column keys must match the aliases selected in sel. The last three columns are
		// hidden and carry the bond GUID, the contra GUID and the recycle flag.
		addDateColumn(1.0, R.string.acc_date, "Date");
		addNotesColumn(2.0, R.string.notes, "Notes");
		addAmountColumn(1.0, R.string.debit, "Debit");
		addAmountColumn(1.0, R.string.credit, "Credit");
		addAmountColumn(1.0, R.string.vat, "VAT");
		addAmountColumn(1.0, R.string.balance, "Balance");
		addNotesColumn(1.0, R.string.number_bonds, "NumBonds");
		addNotesColumn(1.5, R.string.account, "AccName");
		addHiddenColumn("PosBondsGUID");
		addHiddenColumn("ContraAccGUID");
		addHiddenColumn("IsRecycleBin");
	}

	public void clickCancel(View view) {
		finish();
	}
		
	
	@Override
	public final void setEndHistory() {
		// After the base class restores history, a non-zero endHistoryGuid replaces the selected
		// account.
		super.setEndHistory();
		if (!endHistoryGuid.equals("00000000-0000-0000-0000-000000000000"))
			accountsEdit.setGUID(endHistoryGuid);		
	}            
	    
	@Override
	public void startReport(View reportView)
    {
		super.startReport(reportView);
		
		accountsEdit = (AccountsEdit)reportView.findViewById(R.id.editAccounts);
		accountsEdit.bindActivity(this);
		
		// The account editor starts on Flags.defaultAccountGuid until the user or history changes
		// it.
		String acc = Flags.defaultAccountGuid;
			
		accountsEdit.setGUID(acc);	
		 
		showPreviousBalance = (CheckBox)reportView.findViewById(R.id.checkShowPreviousBalance); 
		
		// Expenses application: the report is always limited to the current user
		if (AppState.appType == 7)
			reportView.findViewById(R.id.layoutUser).setVisibility(View.GONE);
    }
  

}
