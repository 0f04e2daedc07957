/*
 * Options menu for the POS screen. execute stores the POS activity that the actions run on.
 * startMenu adds rows from the caller's flags, the app mode and user rights, then always adds
 * Close. clickMenu dispatches by row ID to the POS activity or opens SettingPOS.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuPos extends ArbMenu {
	private final int exitID = 1;
	private final int styleID = 2;
	private final int lockID = 3;
	private final int costID = 4;
	private final int settingID = 5;
	private final int catalogueID = 6;

	/**
	 * Every flag defaults to true; a caller clears one before execute to hide its row.
	 */
	public boolean isStylePOS = true;
	public boolean isCataloguePOS = true;
	public boolean isSettingPos = true;
	public boolean isCostPos = true;
	public boolean isLockPos = true;
	
	public POS act;

	public void execute(POS con, View view) {
		act = con;
		super.execute(con, view);
	}

	@Override
	public void startMenu() {
		menu = ArbDbGlobal.getLang("menu");
		// Catalogue appears only in Account, POS or Distribution mode.
		if(isCataloguePOS && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))
			addRow(catalogueID, ArbDbGlobal.getLang(R.string.catalogue));
		// Cost needs the flag, one of three modes and the cost-price permission together.
		if(isCostPos && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || 
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
				TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) && 
				ArbDbUser.isView("show_cost_prices_materials"))
			addRow(costID, ArbDbGlobal.getLang(R.string.the_cost_of_bill));
		if(isStylePOS)
			addRow(styleID, ArbDbGlobal.getLang(R.string.change_display_format));
		// In POS mode the lock row is shown even when isLockPos is false; in Account mode it
		// depends on the flag.
		if((isLockPos && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
			addRow(lockID, ArbDbGlobal.getLang(R.string.lock_screen));
		// Settings need the flag, the "setting" view right and Account, POS or SmartPos mode.
		if(isSettingPos && ArbDbUser.isView("setting") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos))
			addRow(settingID, ArbDbGlobal.getLang(R.string.acc_setting));
			
		addRow(exitID, ArbDbGlobal.getLang(R.string.close));
	}

	@Override
	public void clickMenu(int which) {
		try {
			if (which == catalogueID) {
				act.showCatalogue();
			} else if (which == costID) {
				act.showCostBill();
			} else if (which == lockID) {
				act.lockScreen();
			} else if (which == styleID) {
				act.changeStylePos();
			} else if (which == settingID) {
				// Settings open in a separate SettingPOS activity started from the POS screen.
				Intent intent = new Intent(act, SettingPOS.class);
				act.startActivity(intent);
			} else if (which == exitID) {
				act.finish();
			}
		} catch (Exception ex) {
			Global.addError("Acc743", ex);
		}
	}

	@Override
	public void setSizeTextView(TextView text) {
		ArbDbGlobal.setSizeTextView(act, text);
	}
}
