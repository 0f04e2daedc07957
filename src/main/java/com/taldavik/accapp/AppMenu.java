/*
 * Builds the app's main options menu and runs the chosen item. startMenu adds rows according to
 * app mode, user rights, main database type and startup sync. clickMenu maps each row ID to an
 * action on Global.act. Exit and active are added in every case, and About in every mode except
 * Pocket.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {
	/**
	 * Row IDs only need to be distinct because clickMenu compares them; gaps in the numbering do
	 * not matter.
	 */
	private final int syncID = 0;
	private final int aboutID = 1;
	private final int exitID = 2;
	private final int settingID = 3;
	private final int logoutID = 4;
	private final int activeID = 5;
	private final int addDbID = 9;
	private final int refreshDatabaseID = 12;
	private final int syncImageID = 13;

	public AppMenu() {
		isListMenu = false;
	}

	@Override
	public void startMenu() {
		try {
			menu = Global.getLang(R.string.acc_menu);
			// SmartPos mode gets no logout row.
			if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos)
        		addRow(logoutID, Global.getLang(R.string.logout));
			
			if(User.isView("setting") || User.isView("bills_patterns"))
				addRow(settingID, Global.getLang(R.string.settings_tools));
			
			// Database repair is offered only on a non-MSSQL main database in application 1, and
			// not in Distribution, SmartPos, POS or Pocket mode.
			if(ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.MSSQL &&
					Global.isApplication1() && 
					TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution &&
					TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos &&
					TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS &&
					TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
				addRow(refreshDatabaseID, Global.getLang(R.string.update_database));
			
			if(Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos)
				addRow(addDbID, Global.getLang(R.string.databases_management));
	        
			// Sync appears when sync ran at startup or the main database is anything other than
			// SQLite2.
			if(Global.isSyncStartup || Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2)
				addRow(syncID, Global.getLang(R.string.sync));
			
			 // Image sync needs both startup sync and a ClientSQL or MSSQL main database.
			 if(Global.isSyncStartup && 
					 (Global.getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL
							 || Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL))
				 addRow(syncImageID, Global.getLang(R.string.sync_image));
			
			addRow(activeID, Global.getLang(R.string.active));
			
			if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
				addRow(aboutID, Global.getLang(R.string.about));
			addRow(exitID, Global.getLang(R.string.acc_exit));
		} catch (Exception ex) {
			Global.addError("Acc462", ex);
		}
	}

	@Override
	public void clickMenu(int which) {
		try {
			if (which == settingID){
				Global.act.showSetting();
			}
			else if (which == exitID){
				Global.act.quit();
			}
			else if (which == aboutID)
				Global.showAbout();
			else if (which == logoutID){
				Global.act.logout();
			}else if (which == syncID) {
				Global.act.showSync(false);
			}else if (which == syncImageID) {
				new ArbDbSyncOffline().executeImage(Global.act);
			}else if (which == activeID) {
				Global.act.openActive1();
			}else if (which == refreshDatabaseID) {
				Global.act.showRepairDatabase(null);
			}else if (which == addDbID) {
				// The open database is closed and automatic login turned off before management
				// starts, so the management screen does not reopen the previous database by
				// itself.
				Global.act.closeDB();
				Setting.setIsLogAutomaticallyDB(false);
				Global.act.databaseManagement = new ArbDbDatabaseManagement();
				Global.act.databaseManagement.execute(true, "");
			}
		} catch (Exception ex) {
			// Errors from any action are logged and not rethrown, so a failed action leaves the
			// menu usable.
			Global.addError("Acc351", ex);
		}
	}
	@Override
	public void setSizeTextView(TextView text) {
		Global.setSizeTextView(text);
	}
}
