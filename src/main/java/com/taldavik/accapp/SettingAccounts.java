/*
 * Settings screen for the default cash box, bank, expense and revenue accounts, the store-in and
 * store-out bill patterns, the primary materials group and quick balance display. onCreate wires
 * the header, prepares each picker, hides the stock transfer section where it does not apply, then
 * setSettingComponent copies the inherited Setting fields into the controls. writeSettingComponent
 * copies the controls back into those fields after the base class has written its own. Any setup
 * error is logged and errorSettingClose is called.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

@SuppressWarnings("ALL")
public class SettingAccounts extends Setting {
	private CheckBox checkShowBalancesQuick;
	private AccountsEdit editAccountBox, editAccountBank, editAccountExpenses, editAccountRevenue;
	private BillsPatternsEdit editPatternsStoreIn, editPatternsStoreOut;
	private GroupsEdit editPrimaryMaterials;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_accounts);
		try {
			ImageView iconMenu = (ImageView) findViewById(R.id.imageMenu);
			// The menu icon and the title's click and long-click handlers come from the Setting
			// base class.
			iconMenu.setOnClickListener(new menu_click());
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.accounts_setting);
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		
		 	checkShowBalancesQuick = (CheckBox) findViewById(R.id.checkShowBalancesQuick);

		 	// Each picker is prepared here, before setSettingComponent assigns its GUID.
		 	editAccountBox = (AccountsEdit) findViewById(R.id.editAccountBox); editAccountBox.executeParent(this);
		 	editAccountBank = (AccountsEdit) findViewById(R.id.editAccountBank); editAccountBank.executeParent(this);
		 	editAccountExpenses = (AccountsEdit) findViewById(R.id.editAccountExpenses); editAccountExpenses.executeParent(this);
		 	editAccountRevenue = (AccountsEdit) findViewById(R.id.editAccountRevenue); editAccountRevenue.executeParent(this);
		 	editPatternsStoreIn = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreIn); editPatternsStoreIn.execute(this);
		 	editPatternsStoreOut = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreOut); editPatternsStoreOut.execute(this);
		 	editPrimaryMaterials = (GroupsEdit) findViewById(R.id.editPrimaryMaterials); editPrimaryMaterials.execute(this);

		 	startSettingComponent();
			setSettingComponent();
		} catch (Exception e) {
			Global.addError("Acc330", e);
			errorSettingClose();
		}
    }
	/**
	 * The stock transfer section is hidden in demo mode, and also when the app mode is none of the
	 * five listed.
	 */
	private void startSettingComponent() {
		if (ArbDbSecurity.isDemo()) {
			findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
		}
		if ((ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account)&&(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1)&&(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)&&(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos)&&(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified)) {
			findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
		}
	}
	private void setSettingComponent() {
		checkShowBalancesQuick.setChecked(isShowBalancesQuick);
		
		editAccountBox.setGUID(accBox);
		editAccountBank.setGUID(accBank);
		editAccountExpenses.setGUID(accExpenses);
		editAccountRevenue.setGUID(accRevenue);
		editPatternsStoreIn.setGUID(patternsStoreIn);
		editPatternsStoreOut.setGUID(patternsStoreOut);
		editPrimaryMaterials.setGUID(primaryMaterials);
	}
	
	@Override
	public void writeSettingComponent () {
		// The base class writes first; if a later read here fails, the error is logged and fields
		// already copied keep their new values.
		super.writeSettingComponent();
		try {
			isShowBalancesQuick = checkShowBalancesQuick.isChecked();
			accBox = editAccountBox.getGUID();
			accBank = editAccountBank.getGUID();
			accExpenses = editAccountExpenses.getGUID();
			accRevenue = editAccountRevenue.getGUID();
			patternsStoreIn = editPatternsStoreIn.getGUID();
			patternsStoreOut = editPatternsStoreOut.getGUID();
			primaryMaterials = editPrimaryMaterials.getGUID();
		} catch (Exception e) {
			Global.addError("Acc330", e);
		}
	}
}
