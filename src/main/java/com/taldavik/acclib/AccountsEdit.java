/*
 * Search box over the Accounts table, built on ArbDbSearchEdit. Callers pick one of the execute
 * overloads, each of which sets tableName, name fields and whereField before opening the synced
 * connection. openCard and openReport gate the card and ledger screens by app mode and user
 * permission, and getBoxAdapter renders results through AccountsAdapter. getReportGUID can replace
 * an empty choice with the user's customised account.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.LedgerReport;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class AccountsEdit extends ArbDbSearchEdit {

	public AccountsEdit(Context context) {
		super(context);
	}

	public AccountsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AccountsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity activity,String strWhere){
		tableName="Accounts";
		nameField=Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode=Setting.isShowCode;
		whereField=strWhere;
		
		// A blank filter falls back to visible accounts only.
		if(whereField.trim().equals(""))
			whereField=" (IsView = 1) ";
		
		// The user-specific fragment is appended as is, so it has to carry its own leading
		// connector such as " and ".
		String strWhere2=User.getAccountWhere();
		if(!strWhere2.equals("")){
			whereField+=strWhere2;
			setColorUsers();
		}
		
		
		execute(activity,Global.conSync(),0);
        
		
	}
	
	public void executeParent(ArbDbStyleActivity activity){
		// Restricts the search to visible accounts of Type 1.
		execute(activity, " (IsView = 1) and (Type = 1) ");
	}
	
	
	
	public void execute(ArbDbStyleActivity activity) {
		String strWhere=" (IsView = 1) and (Type = 1) ";
		// Keeps only Type 1 accounts whose GUID is not any account's ParentGuid, that is, accounts
		// with no children.
		strWhere+="and (Accounts.GUID not in "; 
		strWhere+="(select ParentGuid from Accounts)) ";
		execute(activity,strWhere);
	}

	@Override
	public Class<?> openCard() {
		// The card opens only outside sync apps and Distribution mode, and only with the
		// "card_accounts" view right; null means no card is offered.
		if(!ArbDbGlobal.isAppSync() && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
		{
			if (!ArbDbUser.isView("card_accounts"))
			{
				return null;
			}
			
			return CardAccounts.class;
		}
		return null;
	}
	
	@Override
	public Class<?> openReport() {
		// The ledger report is offered only in the Account, Business1 and Admin1 modes, and then
		// only with the "report_ledger" view right.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
		{
			if (!ArbDbUser.isView("report_ledger"))
			{
				return null;
			}
			return LedgerReport.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return Global.getLang(R.string.card_accounts);
	}

	@Override
	public String getReportText() {
		return Global.getLang(R.string.report_ledger);
	}
	
	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL DB, String strsql) {
		AccountsAdapter itemsAdapter = new AccountsAdapter(); 
		itemsAdapter.execute(null, dialog, DB, strsql, isShowCode,Const.defPath,nameField,-1,Setting.isShowImageCard);
		return (ArbDbBoxAdapter)itemsAdapter;
	}
	
	public void addWherePos(){
		
		// execute reassigns whereField, so this clause survives only when called after execute.
		if( Setting.isShowOnlyCustomers)
			whereField+=" and (TypeBalance = 1) ";
	}
	
	public String getReportGUID()
	{
		String strGuid=getGUID();
		
		// For non-admin users restricted to one account, a selection still equal to the all-zero
		// GUID is replaced by the customised account GUID. That GUID is written back into the
		// control and also returned; in every other case the current GUID is returned unchanged.
		if(ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin)
		{
			if(strGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				if(!ArbDbUser.customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					setGUID(ArbDbUser.customize.custAccGUID);
					strGuid=ArbDbUser.customize.custAccGUID;
				}
			}
		}
		
		return strGuid;
	}
	
}
