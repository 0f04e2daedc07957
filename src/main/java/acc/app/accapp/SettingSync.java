/*
 * Settings activity for synchronisation and server options, with a maintenance button for the
 * offline database. onCreate finds the checkboxes and port edits; updateVisibility then hides or
 * disables server controls by application type, database type and device, and loadSettings copies
 * the AppSettings2 values into the controls, which saveSettings copies back. The maintenance
 * button gets a click handler that updates the offline database and a long-click handler that asks
 * before repairing it, and both restart the app after success.
 */
package acc.app.accapp;

import core.AppState;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.DatabaseMaintenance;
import acc.db.arbdatabase.DeviceUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingSync extends AppFeatures {
	public CheckBox syncStartupCheck, syncOnlyLatestCheck, syncFastCheck, syncAllUsersCheck, appOfflineCheck;
	public CheckBox bigServerCheck, reduceServerConnectionCheck;
	public CheckBox serverSqlCheck, serverHostsCheck;
	public CheckBox printBillServerCheck, printOrdersServerCheck;
	public ArbDBEditText portSqlEdit, portHostsEdit;
	public final void updateVisibility() {
		// The server section stays visible only when appType is 1 or 11 and the database type is
		// SQLite2; either check alone hides it, e.g. appType 1 on another database type still
		// hides it.
		if (AppState.appType != 1 && AppState.appType != 11)
			findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);
		if (AppContext.database.type != ArbSQLClass.TypeSQL.SQLite2)
			findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);
		if (AppState.appType == 12) {
			printOrdersServerCheck.setVisibility(View.GONE);
		}
		// On a limited device the two server checkboxes are disabled, not hidden; they still show
		// the stored values, and saveSettings still writes them back.
		if (DeviceUtil.isLimitedDevice()) {
			serverSqlCheck.setEnabled(false);
			serverHostsCheck.setEnabled(false);
		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sync);
		try {
			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = findViewById(R.id.textTitle);
			textTitle.setText(R.string.sync);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			syncStartupCheck = findViewById(R.id.checkSyncStartup);
			syncOnlyLatestCheck = findViewById(R.id.checkSyncOnlyLatest);
			serverSqlCheck = findViewById(R.id.checkServerSQL);
			serverHostsCheck = findViewById(R.id.checkServerHosts);
			printBillServerCheck = findViewById(R.id.checkPrintBillServer);
			printOrdersServerCheck = findViewById(R.id.checkPrintOrdersServer);
			portSqlEdit = findViewById(R.id.editPortSQL);
			portHostsEdit = findViewById(R.id.editPortHosts);
			syncFastCheck = findViewById(R.id.checkSyncFast);
			reduceServerConnectionCheck = findViewById(R.id.checkReduceServerConnection);
			appOfflineCheck = findViewById(R.id.checkAppOffline);
			bigServerCheck = findViewById(R.id.checkBigServer);
			syncAllUsersCheck = findViewById(R.id.checkSyncAllUsers);
			// updateVisibility dereferences printOrdersServerCheck, serverSqlCheck and
			// serverHostsCheck, so it has to run after the findViewById calls above.
			updateVisibility();
			loadSettings();
			// The maintenance button is wired and made visible only for an offline database, for
			// enabled offline mode, or for a database type other than SQLite2; otherwise it keeps
			// the layout's own state and has no listeners.
			if (AppContext.settingsRecord.offlineDatabase || AppContext.settingsRecord.offlineEnabled || AppContext.database.type != ArbSQLClass.TypeSQL.SQLite2) {
				ArbDbButton butOfflineDatabaseUpdate = findViewById(R.id.butOfflineDatabaseUpdate);
				butOfflineDatabaseUpdate.setOnClickListener(new OfflineUpdateClickListener());
				butOfflineDatabaseUpdate.setOnLongClickListener(new RepairDatabaseLongClickListener());
				butOfflineDatabaseUpdate.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc330", e);
			errorSettingClose();
		}
	}
	@Override
	public final void saveSettings() {
		try {
			AppSettings2.syncStartup = syncStartupCheck.isChecked();
			AppSettings2.syncOnlyLatest = syncOnlyLatestCheck.isChecked();
			AppSettings2.syncFast = syncFastCheck.isChecked();
			AppSettings2.reduceServerConnection = reduceServerConnectionCheck.isChecked();
			AppSettings2.appOffline = appOfflineCheck.isChecked();
			AppSettings2.bigServer = bigServerCheck.isChecked();
			AppSettings2.syncAllUsers = syncAllUsersCheck.isChecked();
			AppSettings2.serverSQL = serverSqlCheck.isChecked();
			AppSettings2.serverHosts = serverHostsCheck.isChecked();
			AppSettings2.portSQL = portSqlEdit.getInt();
			AppSettings2.portHosts = portHostsEdit.getInt();
			AppSettings2.printBillServer = printBillServerCheck.isChecked();
			AppSettings2.printOrdersServer = printOrdersServerCheck.isChecked();
		} catch (Exception e) {
			// As in the other settings screens, a failure is only logged, and the assignments made
			// before it stay applied.
			ArbGlobal.addError("Acc330", e);
		}
	}
	public final void loadSettings() {
		syncStartupCheck.setChecked(AppSettings2.syncStartup);
		syncOnlyLatestCheck.setChecked(AppSettings2.syncOnlyLatest);
		syncFastCheck.setChecked(AppSettings2.syncFast);
		reduceServerConnectionCheck.setChecked(AppSettings2.reduceServerConnection);
		appOfflineCheck.setChecked(AppSettings2.appOffline);
		bigServerCheck.setChecked(AppSettings2.bigServer);
		syncAllUsersCheck.setChecked(AppSettings2.syncAllUsers);
		serverSqlCheck.setChecked(AppSettings2.serverSQL);
		serverHostsCheck.setChecked(AppSettings2.serverHosts);
		portSqlEdit.setInt(AppSettings2.portSQL);
		portHostsEdit.setInt(AppSettings2.portHosts);
		printBillServerCheck.setChecked(AppSettings2.printBillServer);
		printOrdersServerCheck.setChecked(AppSettings2.printOrdersServer);
	}
	public final class OfflineUpdateClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// Nothing happens when the update returns false; only a true result shows the
				// success message and restarts through the main activity.
				if (DatabaseMaintenance.updateOfflineDatabase()) {
					showMes(R.string.mes_modified_successfully);
					AppContext.mainActivity.restartApp();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc458", e);
			}
		}
	}
	public final class RepairDatabaseLongClickListener implements View.OnLongClickListener {
		@Override
		public final boolean onLongClick(View v) {
			// The dialog is built on the activity and made non-cancelable, so back or an outside
			// tap cannot dismiss it, and the user has to pick OK or cancel.
			AlertDialog.Builder b = new AlertDialog.Builder(SettingSync.this);
			b.setMessage(AppContext.getLangText(R.string.repair_database));
			b.setCancelable(false);
			b.setPositiveButton(AppContext.getLangText(R.string.acc_ok), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int id) {
					try {
						// The repair call returns nothing that is checked here: the success
						// message and restart follow unless repairDatabase throws, in which case
						// both are skipped and the error is logged.
						DatabaseMaintenance.repairDatabase();
						showMes(R.string.mes_modified_successfully);
						AppContext.mainActivity.restartApp();
					} catch (Exception e) {
						ArbGlobal.addError("Acc458", e);
					}
				}
			});
			// Cancel uses the inherited CancelClickListener in the neutral button slot.
			b.setNeutralButton(AppContext.getLangText(R.string.acc_cancel), new CancelClickListener());
			b.create().show();
			// Returning true consumes the long press, so the button's click handler does not also
			// run the offline update.
			return true;
		}
	}
}
