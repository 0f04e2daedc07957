package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Holds no fields; every method works through ArbDbGlobal connections and ArbDbSetting flags, so a
 * fresh instance can be created per call, as showSyncOffline2 does.
 */
public class ArbDbSyncOffline {

	/**
	 * Opens the local sync connection and brings its schema up to date, returning true once the
	 * connection is open and false when opening fails or anything throws (logged as DB199). The
	 * schema step depends on the stored Version setting: when it is not "data", the tables are
	 * created from tables_mssql converted to SQLite; otherwise, when the stored VersionCode is
	 * lower than the app's, update_mssql is applied starting from the stored code.
	 */
	public boolean openConSync1(ArbDbStyleActivity act) {
		try {
			// executeSync sets isBigSync to true just before calling this method, so in Waiter1
			// mode it is cleared again here and the table imports run with it false.
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)
				ArbSQLClient.isBigSync = false;

			String databaseSync = "sync_offline";
			// The sync database name gets a suffix only when more than one db row has IsView = 1;
			// with two visible databases and a main database "shop" the name becomes
			// "sync_offline_shop", so each database keeps its own local copy.
			int count = ArbDbGlobal.conDB.getCount("db", "IsView = 1");
			if (count > 1)
				databaseSync += "_" + ArbDbGlobal.typeConnectionMain.database;
			ArbDbGlobal.addMes("*************" + databaseSync);

			ArbDbGlobal.ArbDbSQLSync(act, databaseSync);

			// Set before the open attempt, so it stays true even when the open fails;
			// showSyncOffline2 checks this flag before doing any card sync.
			ArbDbGlobal.isSyncStartup = true;

			if (ArbDbGlobal.conSyncMaster().open()) {
				// The transaction flag is derived from the freshly opened connection itself;
				// importTable and syncOffline force it to true temporarily and restore this value
				// afterwards.
				ArbDbGlobal.conSyncMaster().IsTransaction = ArbDbGlobal.isTransaction(ArbDbGlobal.conSyncMaster());

				String[] versions = ArbDbSetting.getVersion(ArbDbGlobal.conSyncMaster());
				ArbDbGlobal.addMes("VersionSync: " + versions[0]);
				ArbDbGlobal.addMes("VersionCodeSync: " + versions[1]);

				String versionSync = versions[0];
				int versionCodeSync = ArbConvert.StrToInt(versions[1]);

				// setVersionCodeSync writes "data" into Version, so any other value here means the
				// schema was never created on this database.
				if (!versionSync.equals("data")) {
					ArbDbGlobal.addMes("---------------------create Table: " + databaseSync);
					ArbDbGlobal.conSyncMaster().executeFile(
							R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);

					// isCust false here: only the version and identity settings are written, since
					// no customers have been imported yet at this point.
					setVersionCodeSync(act, false);
				} else {
					// Example: a stored code of 40 with an app code of 42 runs update_mssql from
					// 40, then setVersionCodeSync stores 42, so the upgrade is not repeated on the
					// next start.
					if (versionCodeSync < ArbGlobal.getVersionCode(act)) {
						ArbDbGlobal.addMes("---------------setUpdateFileSync");
						ArbDbGlobal.conSyncMaster().updateFile(
								R.raw.update_mssql, versionCodeSync, ArbSQLClass.ConvertFile.MssqlToSqlite);
						
						setVersionCodeSync(act, false);

						// An upgrade also triggers a file-info upload and the web block check;
						// neither runs on the create path above.
						ArbDbGlobal.activity.uploadFileInfo();
						new ArbDbActiveWeb().isChackBlock(act);
					}
				}

				return true;
			}
			ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
			return false;
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB199", ex);
			return false;
		}
	}

	/**
	 * Writes the settings that later runs read back: Version "data" (checked by openConSync1), the
	 * current app VersionCode, and the master/user identity string that checkIsFastSync compares.
	 * With isCust true it also stores the highest Customers.Number as maxCardCustomerSync, the
	 * threshold syncOfflineCust uses to find customers added after this point. A failure in that
	 * optional step is logged as DB199 and does not undo the other three writes.
	 */
	private void setVersionCodeSync(ArbDbStyleActivity act, boolean isCust) {
		String masterNameUser = getMasterNameUserNow();
		
		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "Version", "data",
				"00000000-0000-0000-0000-000000000000");

		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "VersionCode",
				Integer.toString(ArbGlobal.getVersionCode(act)),
				"00000000-0000-0000-0000-000000000000");

		ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "masterNameUser",
				masterNameUser,
				"00000000-0000-0000-0000-000000000000");
		
		if (isCust) {
			try {
				// Called with isCust true only after the Customers import has finished, so the
				// stored value matches the table as just refilled; syncOfflineCust treats any row
				// with a larger Number as new.
				int max = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");
				ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync", Integer.toString(max),
						"00000000-0000-0000-0000-000000000000");
			} catch (Exception ex) {
				ArbDbGlobal.addError("DB199", ex);
			}
		}
	}

	/**
	 * Runs a complete sync behind a modal progress dialog on a new thread. It needs a non-null
	 * conAppMaster whose checkConnect succeeds, and an openConSync1 that succeeds; otherwise it
	 * returns early and only the finally block runs. When ArbDbGlobal.isConOffline1 is true the
	 * sync connection is opened but no table is imported. isFast only has an effect together with
	 * isStartApp, and only while checkIsFastSync confirms the same master and user as last time.
	 */
	public void executeSync(final ArbDbStyleActivity act, final boolean isFast,
			final boolean isStartApp) {

		final ProgressDialog prDialog = ProgressDialog.show(act, "",
				ArbDbGlobal.getLang(R.string.sync_please_wait), true);

		new Thread() {
			public void run() {
				// A mutable local copy is needed because the captured parameter is final and the
				// fast flag can be downgraded below.
				boolean isFastLoc = isFast;
				try {
					if (ArbDbGlobal.conAppMaster() == null) {
						ArbDbGlobal.showMes(R.string.mes_must_restart_program);
						return;
					}

					if (!ArbDbGlobal.conAppMaster().checkConnect())
						return;

					// Marks the client as doing a large transfer for the whole run; the finally
					// block resets it only in Waiter1 mode, and openConSync1 already resets it in
					// that mode.
					ArbSQLClient.isBigSync = true;

					if (!openConSync1(act))
						return;

					if (!ArbDbGlobal.isConOffline1) {
						boolean isError = false;
						
						// Fast mode is only honoured at app start. If the stored master/user
						// identity differs from the current one, for example after another user
						// logs in when not syncing all users, every table is fully reloaded.
						if (isFastLoc && isStartApp) {
							if (!checkIsFastSync()) {
								isFastLoc = false;
							}
						}

						if (isFastLoc && isStartApp)
							ArbDbGlobal.showMes(R.string.sync_fast);
						else
							ArbDbGlobal.showMes(R.string.mes_sync_all);

						// Must run before the Customers import below, because importTable deletes
						// and refills Customers in the sync database, which would wipe the locally
						// added customers this step pushes to the master.
						if (ArbDbSetting.isAppOffline)
							syncOfflineCust();
						
						// Options is passed isOption true, so importTable1 never skips it as
						// unchanged, and importTable limits the rows to the all-zero UserGUID plus
						// the current user unless all users are synced.
						isError = !importTable1("Options", isFastLoc && isStartApp, true, false, false).enable;
						if (!importTable1("Groups", isFastLoc && isStartApp).enable)
							isError = true;
						// The Materials result is kept because its count decides below whether
						// PriceBranch, BarcodeMat, AssembleMaterial and the store tables are
						// imported.
						ArbDbClass.ReturnSync s = importTable1("Materials", isFastLoc && isStartApp);
						if (!s.enable)
							isError = true;
						if (!importTable1("Notes", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("NotesCancel", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Prices", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Currency", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("CurrencyBulletin", isFastLoc && isStartApp, false, false, false).enable)
							isError = true;
						if (!importTable1("Tables", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Showrooms", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Parts", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Printers", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Hosts", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Stores", isFastLoc && isStartApp).enable)
							isError = true;
						// The Cost result gates the CostItems import further down.
						ArbDbClass.ReturnSync sc = importTable1("Cost", isFastLoc && isStartApp);
						if (!sc.enable)
							isError = true;
						if (!importTable1("Taxes", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Employees", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Accounts", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Customers", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Patients", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Branchs", isFastLoc && isStartApp).enable)
							isError = true;
						
						// These dependent tables are passed isUp false and are always reloaded in
						// full, but only when Materials reported a positive row count; a Materials
						// import skipped as unchanged returns an untouched ReturnSync instead of a
						// counted one.
						if (s.count > 0) {
							if (!importTable1("PriceBranch", false, false, false, false).enable)
								isError = true;
							if (!importTable1("BarcodeMat", false, false, false, false).enable)
								isError = true;
							if (!importTable1("AssembleMaterial", false, false, false, false).enable)
								isError = true;
						}
						if (!importTable1("BillsPatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("BondsPatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("PosPatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("PosBondsPatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("TransferPatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("AssemblePatterns", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("OffersForm", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("OffersFormItems", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("OffersFormWithout", isFastLoc && isStartApp).enable)
							isError = true;
						if (!importTable1("Addy", isFastLoc && isStartApp).enable)
							isError = true;
						
						// The store tables use isFastLoc alone rather than isFastLoc &&
						// isStartApp, and isGuid true, so their change check compares MAX(1)
						// instead of MAX(Number), leaving the row count and MAX(ModifiedDate) to
						// detect changes.
						if (ArbDbSetting.isMatWarehouseAuto) {
							if (s.count > 0)
								if (!importTable1("StoresInventory", isFastLoc, false, false, true).enable)
									isError = true;
							if (s.count > 0)
								if (!importTable1("StoresPos", isFastLoc, false, false, true).enable)
									isError = true;
						}
						// Manufacturing forms exist only for the Account, Business1 and POS modes;
						// the same three modes gate Fav below and the document push in
						// syncOffline.
						if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
								|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
								|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
							if (!importTable1("ManufactureForm", isFastLoc && isStartApp).enable)
								isError = true;
							if (!importTable1("ManufactureFormItems", isFastLoc && isStartApp).enable)
								isError = true;
						}

						// The Users count gates UserOptions, which is filtered by ParentGUID
						// through isUser, and UserAcc, which is filtered by UserGUID through
						// isOption; both bypass the unchanged-table check.
						ArbDbClass.ReturnSync s2 = importTable1("Users", isFastLoc && isStartApp);
						if (!s2.enable)
							isError = true;
						if (ArbDbSetting.isAppOffline) {
							if (s2.count > 0)
								if (!importTable1("UserOptions", isFastLoc && isStartApp, false, true, false).enable)
									isError = true;
						}
						if (s2.count > 0) {
							if (!importTable1("UserAcc", isFastLoc && isStartApp, true, false, false).enable)
								isError = true;
						}
						// CostItems follows Cost in the same way the Materials dependants follow
						// Materials: a full reload (isUp false) only when Cost reported rows.
						if (sc.count > 0) {
							if (!importTable1("CostItems", false, false, false, false).enable)
								isError = true;
						}
						if (!importTable1("Translation", isFastLoc && isStartApp, false, false, false).enable)
							isError = true;
						// Fav is imported only in offline mode and only for the Account, Business1
						// and POS modes, filtered like Options to the current user unless all
						// users are synced.
						if (ArbDbSetting.isAppOffline) {
							if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
									|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
									|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
								if (!importTable1("Fav", isFastLoc && isStartApp, true, false, false).enable)
									isError = true;
						}

						// Written after every import, even when isError is true, so the next
						// start's fast check and the customer threshold reflect this run.
						setVersionCodeSync(act, true);

						// Runs after the reference tables are refreshed, so checkErrorSyncOffline
						// compares pending Pos rows against current Materials and Customers if the
						// push fails.
						if (ArbDbSetting.isAppOffline)
							syncOffline();

						// Only a startup sync reports import failures; the restart dialog is built
						// through runOnUiThread because this code runs on the worker thread.
						if (isError) {
							if (isStartApp) {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										errorSyncRestart(act);
									}
								});
							}
						}
					}
				} catch (Exception ex) {
					ArbDbGlobal.addError("DB273", ex);
				} finally {
					// Whatever path the worker took, including the early returns, Waiter1 mode
					// leaves with isBigSync false and the progress dialog is dismissed.
					if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
						ArbSQLClient.isBigSync = false;
						ArbDbGlobal.addMes("isBigSync: False");
					}
					try {
						// dismiss is wrapped separately so a failure to close the dialog is logged
						// as DB336 and does not escape the thread.
						prDialog.dismiss();
					} catch (Exception ex) {
						ArbDbGlobal.addError("DB336", ex);
					}
				}
			}
		}.start();
	}

	/**
	 * Asks the user to restart (OK calls restartApp, Cancel calls closeAll) and, while the
	 * non-blocking dialog is showing, drops every table listed in ArbDbTables.tablesAll from the
	 * sync database. The drop is skipped whenever isBillOffline finds pending offline documents,
	 * so unsent records are kept for a later push.
	 */
	private void errorSyncRestart(final ArbDbStyleActivity act) {
		try {
			ArbDbGlobal.showMes(R.string.meg_sync_error_restart);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_sync_error_restart));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ArbDbGlobal.activity.restartApp();
						}
					});

			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ArbDbGlobal.activity.closeAll();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
			if (!isBillOffline()) {
				for (int i = 0; i < ArbDbTables.tablesAll.length; i++)
					ArbDbGlobal.conSyncMaster().execute("DROP TABLE " + ArbDbTables.tablesAll[i]);
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB337", ex);
		}
	}
	
	/**
	 * Builds the identity string compared by checkIsFastSync: database + "_" + server, with "_" +
	 * userGUID appended unless all users are synced. Example: database "shop", server "srv1" and
	 * user guid G give "shop_srv1_G"; any failure yields "".
	 */
	private String getMasterNameUserNow() {
		try {
			String temp = "";
			if (!ArbDbSetting.isSyncAllUsers)
				temp = "_" + ArbDbGlobal.userGUID;
			temp = ArbDbGlobal.conAppMaster().connection.database + "_" + ArbDbGlobal.conAppMaster().connection.server + temp;
			return temp;
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB337", ex);
			return "";
		}
	}

	/**
	 * Returns true when the identity stored by setVersionCodeSync equals the current one. A
	 * mismatch, or an empty stored value from a first run, returns false and forces a full sync.
	 * An exception also returns true, so fast mode is kept when the check itself fails.
	 */
	private boolean checkIsFastSync() {
		try {
			String masterNameUserNow = getMasterNameUserNow();
			String masterNameUserOld = ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "masterNameUser", 
					"", "00000000-0000-0000-0000-000000000000", false);
			ArbDbGlobal.addMes("masterNameUserNow: " + masterNameUserNow);
			ArbDbGlobal.addMes("masterNameUserOld: " + masterNameUserOld);

			if (masterNameUserNow.equals(masterNameUserOld))
				return true;
			else {
				return false;
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB338", ex);
		}
		return true;
	}

	/**
	 * Decides whether a table must be re-imported by running the same aggregate query on the sync
	 * database and on con(): row count, MAX of Number (or of the constant 1 when isGuid) and
	 * MAX(ModifiedDate) formatted through ArbDbFormat.datetime. It returns false when both sides
	 * are empty or all three values match. Example: 10 local rows and 11 master rows gives true,
	 * and the counts are logged. Any exception returns true, so an uncertain table is reloaded
	 * rather than skipped.
	 */
	private boolean isUpdateTable(String table, boolean isGuid) {
		try {
			// For tables keyed only by GUID the Number column is replaced by the literal 1, so
			// MAX(1) is 1 on both sides whenever they hold rows and never causes a difference by
			// itself.
			String fieldCount = "Number";
			if (isGuid)
				fieldCount = "1";
			
			int countS = 0;
			int numS = 0;
			String dateTimeS = "";
			int countM = 0;
			int numM = 0;
			String dateTimeM = "";

			ArbDbCursor c = null;
			try {
				String sql = " select COUNT(*) as Cou, MAX(" + fieldCount + ") as Num, MAX(ModifiedDate) as ModifiedDate from " + table;
				c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					countS = c.getInt("Cou");
					numS = c.getInt("Num");
					dateTimeS = ArbDbFormat.datetime(c.getDateTime("ModifiedDate"));
				}
			} finally {
				if (c != null)
					c.close();
			}

			c = null;
			try {
				String sql = " select COUNT(*) as Cou, MAX(" + fieldCount + ") as Num, MAX(ModifiedDate) as ModifiedDate from " + table;
				c = ArbDbGlobal.con().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					countM = c.getInt("Cou");
					numM = c.getInt("Num");
					dateTimeM = ArbDbFormat.datetime(c.getDateTime("ModifiedDate"));
				}
			} finally {
				if (c != null)
					c.close();
			}

			// Two empty tables need no copy; one empty side always differs in count and falls
			// through to true.
			if (countS == 0 && countM == 0)
				return false;
			
			boolean isU = false;
			if (countS != countM || numS != numM
					|| !dateTimeS.equals(dateTimeM))
				isU = true;
			if (isU) {
				ArbDbGlobal.addMes(table + ":" + Integer.toString(countS) + "_" + Integer.toString(countM) + "_"
						+ Integer.toString(numS) + "_" + Integer.toString(numM));
				ArbDbGlobal.addMes(table + ":" + dateTimeS + "_" + dateTimeM);
			}
			return isU;
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB329", ex);
			return true;
		}
	}

	/**
	 * Shorthand for an ordinary table: no user filter, and the Number column drives the change
	 * check.
	 */
	private ArbDbClass.ReturnSync importTable1(String table, boolean isUp) {
		return importTable1(table, isUp, false, false, false);
	}
	/**
	 * The unchanged-table shortcut applies only when isUp is set and the table is neither an
	 * option table nor a user table; those always go to importTable. A skipped table returns a new
	 * ReturnSync without touching the sync database, and the "Update" message is logged only for
	 * tables actually copied.
	 */
	private ArbDbClass.ReturnSync importTable1(String table, boolean isUp, boolean isOption, boolean isUser, boolean isGuid) {
		if (isUp && !isOption && !isUser) {
			if (!isUpdateTable(table, isGuid)) {
				return new ArbDbClass.ReturnSync();
			}
		}
		ArbDbGlobal.addMes(table + ": Update");
		return importTable(table, isOption, isUser);
	}

	/**
	 * Replaces the whole content of a sync-database table with the master's rows. Inside a forced
	 * transaction it deletes every local row, builds an insert from the local table's field list,
	 * reads select * from con() (filtered per user for option and user tables) and binds each
	 * column by its local type. It commits and restarts the transaction after every 1001 rows. A
	 * failing single insert is logged and clears enable but the loop continues; any other
	 * exception rolls back, logs the SQL, and returns a new ReturnSync with enable false.
	 */
	public ArbDbClass.ReturnSync importTable(String table, boolean isOption, boolean isUser) {
		// The caller's transaction flag is saved here and restored in finally whatever happens.
		boolean isTrans = ArbDbGlobal.conSyncMaster().IsTransaction;
		
		ArbDbClass.ReturnSync rs = new ArbDbClass.ReturnSync();
		String sql = "";
		String sqlInsert = "";
		try {
			int count = 0;
			ArbDbGlobal.conSyncMaster().IsTransaction = true;
			ArbDbGlobal.conSyncMaster().transactionBegin();

			ArbDbGlobal.conSyncMaster().execSQL("delete from " + table);

			// Columns come from the local table's schema, so the master query must supply every
			// local column name, while master columns missing locally are ignored.
			ArbSQLClass.FieldTable[] fts = ArbDbGlobal.conSyncMaster().getFieldTable(table);

			String fields = "";
			String values = "";
			for (int i = 0; i < fts.length; i++) {
				if (i == 0) {
					fields = fts[i].Name;
					values += "?";
				} else {
					fields += ", " + fts[i].Name;
					values += ", ?";
				}
			}

			// Example: local fields GUID and Number produce " insert into T (GUID, Number) values
			// (?, ?) ", with one placeholder per field in the same order as fts.
			String sqlInsert1 = " insert into " + table + " (" + fields + ") values  ("
					+ values + ") ";
			sqlInsert = sqlInsert1;
			ArbDbStatement st = ArbDbGlobal.conSyncMaster().compileStatement(sqlInsert1);

			sql = " select * from " + table;

			// Example of the option filter when not syncing all users: where (UserGUID =
			// '<all-zero guid>') or (UserGUID = '<current user>'). Option and user filters are
			// each built with their own where, so one call should set only one of the two flags.
			if (isOption) {
				if (!ArbDbSetting.isSyncAllUsers)
					sql += " where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + ArbDbGlobal.userGUID + "')";
			}
			if (isUser) {
				if (!ArbDbSetting.isSyncAllUsers)
					sql += " where (ParentGUID = '" + ArbDbGlobal.userGUID + "')";
			}
			
			ArbDbGlobal.con().checkConnect();
			
			ArbDbCursor c = null;
			try {
				c = ArbDbGlobal.con().rawQuery(sql);
				ArbDbGlobal.addMes(table + ":" + Integer.toString(c.getCountRow()));

				c.moveToFirst();
				while (!c.isAfterLast()) {
					// k restarts at 1 for each row and tracks i + 1, giving the 1-based parameter
					// index that matches the column order of the insert.
					int k = 0;
					for (int i = 0; i < fts.length; i++) {
						k++;
						// Integer, DateTime, Double, Boolean and GUID get typed binds; every other
						// field type is read and bound as a string.
						if (fts[i].Type == ArbSQLClass.TypeField.Integer) {
							st.bindInt(k, c.getInt(fts[i].Name));
						} else if (fts[i].Type == ArbSQLClass.TypeField.DateTime) {
							st.bindDateTime(k, c.getDateTime(fts[i].Name));
						} else if (fts[i].Type == ArbSQLClass.TypeField.Double) {
							st.bindDouble(k, c.getDouble(fts[i].Name));
						} else if (fts[i].Type == ArbSQLClass.TypeField.Boolean) {
							st.bindBool(k, c.getBool(fts[i].Name));
						} else if (fts[i].Type == ArbSQLClass.TypeField.GUID) {
							st.bindGuid(k, c.getGuid(fts[i].Name));
						} else {
							st.bindStr(k, c.getStr(fts[i].Name));
						}
					}
					// A row that fails is logged with its GUID and Number column values so it can
					// be found on the master; the remaining rows are still copied.
					try {
						st.executeInsert();
					} catch (Exception ex) {
						ArbDbGlobal.addMes("Error: " + table);
						
						ArbDbGlobal.addMes(c.getStr("GUID"));
						ArbDbGlobal.addMes(c.getStr("Number"));

						ArbDbGlobal.addError("DB208", ex);
						rs.enable = false;
					}

					count++;
					// The counter resets after each batch, so 2500 rows commit after rows 1001 and
					// 2002, with the last 498 committed by the final transactionSuccess after the
					// loop.
					if (count > 1000) {
						ArbDbGlobal.conSyncMaster().transactionSuccess();
						ArbDbGlobal.conSyncMaster().transactionBegin();
						count = 0;
					}
					// Counts every row read from the master, including rows whose insert failed.
					rs.count++;
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}
			ArbDbGlobal.conSyncMaster().transactionSuccess();
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB328", ex);
			ArbDbGlobal.addMes(table);
			ArbDbGlobal.addMes(sql);
			ArbDbGlobal.addMes(sqlInsert);
			ArbDbGlobal.conSyncMaster().transactionRollback();
			rs = new ArbDbClass.ReturnSync();
			rs.enable = false;
		} finally {
			ArbDbGlobal.conSyncMaster().IsTransaction = isTrans;
		}
		return rs;
	}

	/**
	 * Card-sync variant of importTable1 that hands the work to ArbDbImportTable on the sync
	 * database with the caller's firstDelete, autoNumber and oneField, passing false for its fifth
	 * argument.
	 */
	private boolean importTable1(String table, boolean firstDelete, boolean autoNumber, String oneField) {
		ArbDbImportTable imp = new ArbDbImportTable();
		return imp.importTable(ArbDbGlobal.conSyncMaster(), table, firstDelete, autoNumber, false, oneField);
	}

	/**
	 * Downloads images in the background behind a progress dialog: the company image first, then
	 * images for every visible row of Groups, Materials, Notes and Branchs, plus Branchs'
	 * ScreenGUID images. Nothing is fetched when con().checkConnect fails; the dialog is dismissed
	 * in every case.
	 */
	public void executeImage(final ArbDbStyleActivity act) {

		final ProgressDialog prDialog = ProgressDialog.show(act, "",
				ArbDbGlobal.getLang(R.string.sync_please_wait), true);

		new Thread() {
			public void run() {
				try {
					if (ArbDbGlobal.con().checkConnect()) {
						syncImageGuidServer(ArbDbSetting.companyGUID);
						syncImageTableServer("Groups", "", false);
						syncImageTableServer("Materials", "", false);
						syncImageTableServer("Notes", "", false);
						syncImageTableServer("Branchs", "ScreenGUID", false);
					}
				} catch (Exception ex) {
					ArbDbGlobal.addError("DB316", ex);
				} finally {
					prDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Lists the GUIDs of a table's visible rows from conSync() and fetches the image keyed by each
	 * GUID, and also by the extra GUID column when one is named. Example: table Branchs with field
	 * ScreenGUID runs "select GUID , ScreenGUID from Branchs  Where (IsView=1) ". isWeb adds the
	 * IsWeb=1 condition. It returns false when the query or the loop throws, after logging.
	 */
	private boolean syncImageTableServer(String table, String field, boolean isWeb) {
		try {
			String sql;
			if (!field.equals(""))
				sql = "select GUID , " + field;
			else
				sql = "select GUID ";

			sql += " from " + table;
			sql += " Where (IsView=1) ";
			if (isWeb)
				sql += " and (IsWeb=1) ";

			ArbDbCursor c = null;
			try {
				c = ArbDbGlobal.conSync().rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					syncImageGuidServer(c.getGuid("GUID"));
					if (!field.equals(""))
						syncImageGuidServer(c.getGuid(field));

					c.moveToNext();
				}
			} catch (Exception ex) {
				ArbDbGlobal.addError("DB226", ex);
				return false;
			} finally {
				if (c != null)
					c.close();
			}
			return true;
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB217", ex);
			return false;
		}
	}

	/**
	 * Fetches one image from the master and saves it through ArbDbSdcard.saveImageSystem under its
	 * GUID. With an MSSQL main connection it reads Images.Data as a bitmap through the cursor;
	 * otherwise it gets a Base64 string from con().getImage and decodes it with
	 * android.util.Base64 and BitmapFactory. A GUID equal to the all-zero constant returns at once
	 * without a query. Errors are only logged, so one bad image does not stop the table loop in
	 * syncImageTableServer.
	 */
	private void syncImageGuidServer(String guid) {
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		try {
			if (ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL) {
				String sql = "select Data from Images where GUID = '" + guid + "'";
				ArbDbCursor c = null;
				try {
					c = ArbDbGlobal.con().rawQuery(sql);
					c.moveToFirst();
					if (!c.isAfterLast()) {
						Bitmap bitmap = c.getBitmap("Data");
						if (bitmap != null) {
							ArbDbSdcard.saveImageSystem(bitmap, guid);
							// Only the cursor branch frees the bitmap after saving.
							ArbDbGlobal.freeBitmap(bitmap);
						}
						// A 10 ms pause follows each image the query finds, spacing out the
						// requests of a long image loop.
						Thread.sleep(10);
					}
				}catch (Exception ex){
					ArbDbGlobal.addError("DB226", ex);
				}finally {
					if (c != null)
						c.close();
				}
			} else {
				String base64 = ArbDbGlobal.con().getImage(guid);
				if (base64 != null && !base64.equals("")) {
					byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					if (decodedByte != null)
						ArbDbSdcard.saveImageSystem(decodedByte, guid);

					Thread.sleep(10);
				}
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB203", ex);
		}
	}

	/**
	 * Shows an informational dialog asking about sending invoices when the sync database still
	 * holds Pos or PosBonds rows, and returns whether rows were found. An exception while counting
	 * is logged and also returns true.
	 */
	private boolean checkSyncOffline(ArbDbStyleActivity act) {
		try {
			int count = ArbDbGlobal.conSyncMaster().getCount("Pos");
			int countBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");
			if (count != 0 || countBonds != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_sync_invoices));
				builder.setCancelable(false);
				builder.setPositiveButton(
						ArbDbGlobal.getLang(R.string.acc_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				builder.setNeutralButton(
						ArbDbGlobal.getLang(R.string.acc_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);
		}

		return true;
	}

	/**
	 * Pushes customers added locally since the last full sync. The current max Customers.Number is
	 * passed as the fallback value when the maxCardCustomerSync setting is read, then the two are
	 * compared. Example: stored 120 and current max 123 push rows numbered 121 to 123, while max
	 * <= stored returns without work.
	 */
	private void syncOfflineCust() {
		try {
			int max = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");
			
			int value = ArbConvert.StrToInt(ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync",
					Integer.toString(max), "00000000-0000-0000-0000-000000000000"));
			ArbDbGlobal.addMes("syncOfflineCust: " + Integer.toString(max) + "_" + Integer.toString(value));
			
			if (max <= value)
				return;

			syncOfflineCust(value);
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);
		}
	}

	/**
	 * Backs up the sync database to a file named from ArbDbSdcard.getPathBackup(false) plus
	 * "offline.gbak" before offline documents are pushed. It uses the external directory when it
	 * is writable and the system directory otherwise, and deletes an existing file of that name
	 * first. When isCheckWriteExternal reports no write access it only logs and returns.
	 */
	private void backupOffline() {
		try {
			ArbDbGlobal.addMes("backupOffline: 00");

			boolean useExternalSDCard = ArbDbSdcard.getDirectoryExternal()
					.canWrite();
			if (!ArbDbSdcard.isCheckWriteExternal()) {
				ArbDbGlobal.addMes("backupOffline: 01");
				return;
			}

			String path = ArbDbSdcard.getPathBackup(false);
			String fileName = path + "offline";
			ArbDbGlobal.addMes(fileName);
			
			File directory;
			if (useExternalSDCard)
				directory = ArbDbSdcard.getDirectoryExternal();
			else
				directory = ArbDbSdcard.getDirectorySystem();

			File file = new File(directory, fileName + ".gbak");
			if (file.exists())
				file.delete();
			ArbDbGlobal.addMes("backupOffline: " + file.getPath());

			ArbDbGlobal.conSyncMaster().backupDB(file, "", false);
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);
		}
	}
	
	/**
	 * Pushes every pending offline document from the sync database into conAppMaster. It does
	 * nothing when isBillOffline finds none, and writes a backup first. Both connections run one
	 * transaction each, so master inserts and local deletions commit together; on any exception
	 * both roll back, the error is shown, and checkErrorSyncOffline lists Pos rows whose materials
	 * or customers are missing. Pos and PosBonds always run; the other document types only in the
	 * Account, Business1 and POS modes.
	 */
	private void syncOffline() {
		if (!isBillOffline())
			return;
		
		backupOffline();

		boolean isTran = ArbDbGlobal.conSyncMaster().IsTransaction;
		// The sync connection's transaction flag is forced on while both transactions are open and
		// restored in finally, as in importTable.
		ArbDbGlobal.conSyncMaster().IsTransaction = true;
		ArbDbGlobal.conSyncMaster().transactionBegin();
		ArbDbGlobal.conAppMaster().transactionBegin();
		try {
			int countPos = ArbDbGlobal.conSyncMaster().getCount("Pos");
			int countPosBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");

			if (countPos > 0)
				syncOfflinePos();

			if (countPosBonds > 0)
				syncOfflinePosBonds();

			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {

				int countEntries = ArbDbGlobal.conSyncMaster().getCount("EntryBonds");
				int countBills = ArbDbGlobal.conSyncMaster().getCount("Bills");
				int countBonds = ArbDbGlobal.conSyncMaster().getCount("Bonds");
				int countManufactuer = ArbDbGlobal.conSyncMaster().getCount("ManufactureOperation");
				int countAssemble = ArbDbGlobal.conSyncMaster().getCount("AssembleOperation", "");
				
				if (countEntries > 0)
					syncOfflineEntry();
				if (countBills > 0)
					syncOfflineBills();
				if (countBonds > 0)
					syncOfflineBonds();
				if (countManufactuer > 0)
					syncOfflineManufacture();
				if (countAssemble > 0)
					syncOfflineAssemble();
				
			}

			// The master is committed before the sync database, so a failure between the two
			// commits leaves the documents on both sides rather than on neither.
			ArbDbGlobal.conAppMaster().transactionSuccess();
			ArbDbGlobal.conSyncMaster().transactionSuccess();
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);

			ArbDbGlobal.conAppMaster().transactionRollback();
			ArbDbGlobal.conSyncMaster().transactionRollback();

			ArbDbGlobal.showMes(R.string.mes_error_synchronizing_invoices_offline);
			ArbDbGlobal.showMes(ex.getMessage());

			checkErrorSyncOffline();
		} finally {
			ArbDbGlobal.conSyncMaster().IsTransaction = isTran;
		}
	}

	/**
	 * Explains a failed offline push after a 5 second wait. It collects Pos numbers whose items
	 * reference a MaterialGUID absent from the sync Materials table, and Pos rows whose
	 * CustomerGUID is absent from Customers, one error block per row. The rollback in syncOffline
	 * has restored those rows, so they are still present to query. The message is shown twice, one
	 * second apart, after clearing makeTextHold each time.
	 */
	private void checkErrorSyncOffline() {
		try {
			ArbDbGlobal.sleepThread(5000);
			
			String strMes = "";
			ArbDbCursor c = null;
			try {
				c = ArbDbGlobal.conSyncMaster().rawQuery(" select Pos.Number, PosItems.MaterialGUID from Pos "
						+ " inner join PosItems on Pos.GUID = PosItems.ParentGUID "
						+ " where PosItems.MaterialGUID not in (select GUID from Materials) ");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					strMes += "\n" + ArbDbGlobal.getLang(R.string.acc_error);
					strMes += "\n" + ArbDbGlobal.getLang(R.string.material);
					strMes += "\n" + ArbDbGlobal.getLang(R.string.bill_number) + ":"
							+ c.getStr("Number");
					ArbDbGlobal.addMes("BillNumber: " + c.getStr("Number"));
					ArbDbGlobal.addMes("MaterialGUID: " + c.getGuid("MaterialGUID"));
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}

			c = null;
			try {
				c = ArbDbGlobal.conSyncMaster().rawQuery(" select Number, CustomerGUID from Pos "
						+ " where CustomerGUID not in (select GUID from Customers) ");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					strMes += "\n" + ArbDbGlobal.getLang(R.string.acc_error);
					strMes += "\n" + ArbDbGlobal.getLang(R.string.customer);
					strMes += "\n" + ArbDbGlobal.getLang(R.string.bill_number) + ":"
							+ c.getStr("Number");
					ArbDbGlobal.addMes("BillNumber: " + c.getStr("Number"));
					ArbDbGlobal.addMes("CustomerGUID: " + c.getGuid("CustomerGUID"));
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}

			ArbDbGlobal.makeTextHold = "";
			ArbDbGlobal.showMes(strMes);

			ArbDbGlobal.sleepThread(1000);
			ArbDbGlobal.makeTextHold = "";
			ArbDbGlobal.showMes(strMes);
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);
		}
	}

	/**
	 * True when the sync database holds anything still to push: Pos or PosBonds rows in every
	 * mode, and also EntryBonds, Bills, Bonds, ManufactureOperation or AssembleOperation rows in
	 * the Account, Business1 and POS modes. A counting error returns true, so callers keep local
	 * tables instead of dropping them.
	 */
	private boolean isBillOffline() {
		try {
			int countPos = ArbDbGlobal.conSyncMaster().getCount("Pos");
			int countPosBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");
			if (countPos > 0)
				return true;
			if (countPosBonds > 0)
				return true;

			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
				int countEntries = ArbDbGlobal.conSyncMaster().getCount("EntryBonds");
				int countBills = ArbDbGlobal.conSyncMaster().getCount("Bills");
				int countBonds = ArbDbGlobal.conSyncMaster().getCount("Bonds");
				int countManufactuer = ArbDbGlobal.conSyncMaster().getCount("ManufactureOperation");
				int countAssemble = ArbDbGlobal.conSyncMaster().getCount("AssembleOperation", "");

				if (countEntries > 0)
					return true;
				if (countBills > 0)
					return true;
				if (countBonds > 0)
					return true;
				if (countManufactuer > 0)
					return true;
				if (countAssemble > 0)
					return true;
			}		
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB161", ex);
			return true;
		}
		return false;
	}
	
	/**
	 * Next Pos number from ArbDbGlobal.getMaxNumber, counted across all Pos rows when
	 * isConsolidateNumberPOS is set and within the given POS pattern otherwise. Example: a highest
	 * number of 57 returns 58.
	 */
	public int getNewNumberPOS(String posPatternsGUID) throws Exception {
		int number = 0;
		if (ArbDbSetting.isConsolidateNumberPOS)
			number = ArbDbGlobal.getMaxNumber("Pos");
		else
			number = ArbDbGlobal.getMaxNumber("Pos", "PosPatternsGUID = '" + posPatternsGUID + "'");
		number++;
		return number;
	}

	/**
	 * Next per-day counter for a Pos row. The window start comes from getStartDateMigrate(date)
	 * and is moved back one day when it lies after the current date-time. The result is the
	 * largest NumberDay in conAppMaster's Pos since that start (optionally only for the pattern)
	 * plus one; a maximum of 14 returns 15.
	 */
	public static int getNumberDay(String date, String posPatternsGUID) throws Exception {
		String startDate = ArbDbGlobal.getStartDateMigrate(date);
		
		String dateNow = ArbDbGlobal.getDateTimeNow();
		// A plain string comparison, so it only behaves chronologically while both values share
		// the same sortable date-time layout.
		if (startDate.compareTo(dateNow) > 0) 
			startDate = ArbDateTime.incDay(startDate, -1);

		int number = 0;
		if (ArbDbSetting.isConsolidateNumDayPOS)
			number = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "'");
		else
			number = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "' and PosPatternsGUID = '" + posPatternsGUID + "'");
		number++;
		return number;
	}

	/**
	 * Next PosBonds number within one bonds pattern: the pattern's maximum plus one.
	 */
	public int getNewNumberBond(String bondsPatternsGUID) throws Exception {
		int number = ArbDbGlobal.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + bondsPatternsGUID + "'");
		number++;
		return number;
	}

	/**
	 * Inserts into conAppMaster each sync-database customer numbered above value whose GUID the
	 * master does not yet hold; customers already present are left unchanged. Each insert gets a
	 * fresh Number (master maximum plus one), a new Code from getCode and an account created
	 * through ArbDbAccountNew under parentCustomerDef. It runs outside syncOffline's transactions,
	 * and failures are logged per row (DB275) or for the whole pass (DB188).
	 */
	private void syncOfflineCust(int value) {
		try {
			String sql = " SELECT * from Customers "
					+ " where Number > " + Integer.toString(value);
			
			ArbDbCursor c = null;
			try {
				c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					int count = ArbDbGlobal.conAppMaster().getCount("Customers", "GUID = '" + c.getGuid("GUID") + "'");
					
					if (count == 0) {
						int newNumber = ArbDbGlobal.getMaxNumber("Customers") + 1;
						String newCode = ArbDbGlobal.getCode("Customers", "Code", "");
						String name = c.getStr("Name");
						String latinName = c.getStr("LatinName");
						
						ArbDbAccountNew acc = new ArbDbAccountNew();
						String accountGUID = acc.getAccountNew(ArbDbSetting.parentCustomerDef, name, latinName, 0, false,
								c.getGuid("AccountGUID"), false);
						
						// Twenty-one columns and twenty-one placeholders; the bind calls below
						// must follow exactly this order.
						ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(" insert into Customers " + " ("
								+ "Number, GUID " + ", Code " + ",Name " + ",LatinName " + ",Password "
								+ ",Phone " + ",Mobile " + ",Address " + ",Address2 " + ",Email " + ",Latitude "
								+ ",Longitude " + ",Fingerprint" + ", Notes "
								+ ",AccountGUID " + ",IsWeb " + ",IsViewPos " + ",IsView "
								+ ",ModifiedDate " + ",UserGUID"	+ ")"
								+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

						st.bindInt(1, newNumber);
						st.bindGuid(2, c.getGuid("GUID"));
						st.bindStr(3, newCode);
						st.bindStr(4, c.getStr("Name"));
						st.bindStr(5, c.getStr("LatinName"));
						st.bindStr(6, c.getStr("Password"));
						st.bindStr(7, c.getStr("Phone"));
						st.bindStr(8, c.getStr("Mobile"));
						st.bindStr(9, c.getStr("Address"));
						st.bindStr(10, c.getStr("Address2"));
						st.bindStr(11, c.getStr("Email"));
						st.bindStr(12, c.getStr("Latitude"));
						st.bindStr(13, c.getStr("Longitude"));
						st.bindStr(14, c.getStr("Fingerprint"));
						st.bindStr(15, c.getStr("Notes"));
						st.bindGuid(16, accountGUID);
						st.bindBool(17, c.getBool("IsWeb"));
						st.bindBool(18, c.getBool("IsViewPos"));
						st.bindBool(19, c.getBool("IsView"));
						st.bindDateTime(20, c.getDateTime("ModifiedDate"));
						st.bindGuid(21, c.getGuid("UserGUID"));

						try {
							// The customer is written only when account creation returned a GUID
							// other than the all-zero constant, so no customer row is inserted
							// without an account.
							if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
								st.executeInsert();
						} catch (Exception ex) {
							ArbDbGlobal.addError("DB275", ex);
						}
					}
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB188", ex);
		}
	}

	/**
	 * Walks local Pos rows in Number order. A GUID the master lacks is inserted with a newly
	 * assigned Number and NumberDay; an existing one gets only Date, Notes, ModifiedDate and
	 * UserGUID updated. Either way its items are then rewritten on the master and the local items
	 * and header are deleted. Exceptions propagate to syncOffline, which rolls back both
	 * databases.
	 */
	private void syncOfflinePos() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from Pos "
					+ " order by Number ";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("Pos", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int newNumber = 0;
				int newNumberDay = 0;
				if (count == 0) {
					isEdit = false;
					String posPatternsGUID = c.getGuid("PosPatternsGUID");
					newNumber = getNewNumberPOS(posPatternsGUID);
					// NumberDay is computed from the bill's own Date, not from the time of the
					// sync.
					newNumberDay = getNumberDay(c.getDate("Date"), posPatternsGUID);

					sql = " insert into Pos "
							+ " (" 
							+ "Number, NumberDay, GUID, CustomerGUID, StateBill" 
							+ ", HostGUID, TableGUID" 
							+ ", Date, DateTime, DeliveryDate"
							+ ", Total, TotalNet, Payment, PaymentID, PayCash, PayBank, Paid"
							+ ", Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius"
							+ ", Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID"
							+ ", WebGUID, CloseType, DeviceSave"
							+ ", UserCreateGUID, ModifiedDate, EditorGUID, UserGUID"
							+ ")"
							+ " values (" 
							+ "?, ?, ?, ?, ?" 
							+ ", ?, ?"
							+ ", ?, ?, ?" 
							+ ", ?, ?, ?, ?, ?, ?, ?" 
							+ ", ?, ?, ?, ?, ?, ?" 
							+ ", ?, ?, ?, ?, ?, ?, ?" 
							+ ", ?, ?, ?" 
							+ ", ?, ?, ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update Pos " 
							+ " set " 
							+ " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " 
							+ " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				// Insert binds 37 values in the column order above; the update binds its four SET
				// values and then the GUID for the where clause.
				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindInt(i++, newNumberDay);
					st.bindGuid(i++, guid);
					st.bindGuid(i++, c.getGuid("CustomerGUID"));
					st.bindInt(i++, c.getInt("StateBill"));
					st.bindGuid(i++, c.getGuid("HostGUID"));
					st.bindGuid(i++, c.getGuid("TableGUID"));

					st.bindDate(i++, c.getDate("Date"));
					st.bindDateTime(i++, c.getDateTime("DateTime"));
					st.bindDateTime(i++, c.getDateTime("DeliveryDate"));

					st.bindDouble(i++, c.getDouble("Total"));
					st.bindDouble(i++, c.getDouble("TotalNet"));
					st.bindDouble(i++, c.getDouble("Payment"));
					st.bindInt(i++, c.getInt("PaymentID"));
					st.bindDouble(i++, c.getDouble("PayCash"));
					st.bindDouble(i++, c.getDouble("PayBank"));
					st.bindDouble(i++, c.getDouble("Paid"));
					st.bindDouble(i++, c.getDouble("Disc"));
					st.bindDouble(i++, c.getDouble("DiscCelsius"));
					st.bindDouble(i++, c.getDouble("Extra"));
					st.bindDouble(i++, c.getDouble("ExtraCelsius"));
					st.bindDouble(i++, c.getDouble("Tax"));
					st.bindDouble(i++, c.getDouble("TaxCelsius"));

					st.bindInt(i++, c.getInt("Printer"));
					st.bindInt(i++, c.getInt("TypeBill"));

					st.bindInt(i++, c.getInt("PayType"));

					st.bindStr(i++, c.getStr("Notes"));

					st.bindGuid(i++, c.getGuid("PosPatternsGUID"));
					st.bindBool(i++, c.getBool("IsExport"));
					st.bindGuid(i++, c.getGuid("ExportGUID"));

					st.bindGuid(i++, c.getGuid("WebGUID"));
					st.bindInt(i++, c.getInt("CloseType"));
					st.bindInt(i++, c.getInt("DeviceSave"));

					st.bindGuid(i++, c.getGuid("UserCreateGUID"));
					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("EditorGUID"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}

				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				// Items are rewritten for edited bills as well as new ones, and the local copies
				// are deleted only after the master insert succeeded inside the shared
				// transaction.
				syncOfflinePosItems(guid);

				sql = "delete from PosItems where ParentGUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				sql = "delete from Pos where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Replaces a Pos row's items on the master: it first deletes all master items with this
	 * ParentGUID, then inserts each local item in Number order with its original Number and GUID.
	 * A Pos with no local items therefore ends up with none on the master. Twenty-one columns are
	 * bound per row.
	 */
	private void syncOfflinePosItems(String posGUID) throws Exception {
		String sql = "";
		ArbDbStatement st;

		ArbDbGlobal.conAppMaster().execSQL("delete from PosItems where ParentGUID = '" + posGUID + "'");

		sql = " SELECT * from PosItems " + "where ParentGUID = '" + posGUID
				+ "' " + " order by Number";
		ArbDbCursor c = null;
		try {
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				sql = " insert into PosItems "
						+ " ("
						+ "Number, NumberOrder, GUID, MaterialGUID"
						+ ", Price" + ", Qty" + ", VAT" + ", BonusQty"
						+ ", Disc" + ", DiscCelsius" + ", Extra"
						+ ", ExtraCelsius" + ", Notes" + ", Printer" + ", Unity" + ", IndexOffer" 
						+ ", BatchNumber" + ", VatGUID" + ", ModifiedDate, UserGUID" + ", ParentGUID"
						+ ")"
						+ " values ("
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ") ";

				st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				int i = 1;
				st.bindInt(i++, c.getInt("Number"));
				st.bindInt(i++, c.getInt("NumberOrder"));
				st.bindGuid(i++, c.getGuid("GUID"));
				st.bindGuid(i++, c.getGuid("MaterialGUID"));

				st.bindDouble(i++, c.getDouble("Price"));
				st.bindDouble(i++, c.getDouble("Qty"));
				st.bindDouble(i++, c.getDouble("VAT"));
				st.bindDouble(i++, c.getDouble("BonusQty"));
				st.bindDouble(i++, c.getDouble("Disc"));
				st.bindDouble(i++, c.getDouble("DiscCelsius"));
				st.bindDouble(i++, c.getDouble("Extra"));
				st.bindDouble(i++, c.getDouble("ExtraCelsius"));
				st.bindStr(i++, c.getStr("Notes"));

				st.bindInt(i++, c.getInt("Printer"));
				st.bindInt(i++, c.getInt("Unity"));
				st.bindInt(i++, c.getInt("IndexOffer"));
				st.bindStr(i++, c.getStr("BatchNumber"));
				st.bindGuid(i++, c.getGuid("VatGUID"));

				st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
				st.bindGuid(i++, c.getGuid("UserGUID"));
				st.bindGuid(i++, c.getGuid("ParentGUID"));

				st.executeInsert();
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Same insert-or-update pattern as syncOfflinePos for PosBonds, but without child rows: new
	 * bonds are renumbered per bonds pattern through getNewNumberBond, 16 columns are bound on
	 * insert, and the local row is deleted after the write.
	 */
	private void syncOfflinePosBonds() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from PosBonds "
					+ " order by Number ";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("PosBonds", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int newNumber = 0;
				if (count == 0) {
					isEdit = false;
					String bondsPatternsGUID = c.getGuid("BondsPatternsGUID");
					newNumber = getNewNumberBond(bondsPatternsGUID);

					sql = " insert into PosBonds "
							+ " (" 
							+ "Number, Date, Notes" 
							+ ", BondsPatternsGUID"
							+ ", AccountGUID, ContraAccGUID" 
							+ ", Debit, Credit, VAT" 
							+ ", IsExport, ExportGUID" 
							+ ", GUID, DeviceSave" 
							+ ", ModifiedDate, EditorGUID, UserGUID" 
							+ ")"
							+ " values (" 
							+ "?, ?, ?" 
							+ ", ?"
							+ ", ?, ?" 
							+ ", ?, ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update PosBonds " 
							+ " set " 
							+ " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " 
							+ " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));
					st.bindGuid(i++, c.getGuid("BondsPatternsGUID"));
					st.bindGuid(i++, c.getGuid("AccountGUID"));
					st.bindGuid(i++, c.getGuid("ContraAccGUID"));
					st.bindDouble(i++, c.getDouble("Debit"));
					st.bindDouble(i++, c.getDouble("Credit"));
					st.bindDouble(i++, c.getDouble("VAT"));

					st.bindBool(i++, c.getBool("IsExport"));
					st.bindGuid(i++, c.getGuid("ExportGUID"));

					st.bindGuid(i++, guid);
					st.bindInt(i++, c.getInt("DeviceSave"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("EditorGUID"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}

				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				sql = "delete from PosBonds where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Pushes local Bills in Number order. New bills get the next Number within their
	 * BillsPatternsGUID and bind 35 columns; existing ones update only Date, Notes, ModifiedDate
	 * and UserGUID. Items are rewritten through syncOfflineBillItems, then the local items and
	 * bill are deleted.
	 */
	private void syncOfflineBills() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from Bills "
					+ " order by Number";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("Bills", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int maxNum = 0;
				if (count == 0) {
					isEdit = false;
					maxNum = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + c.getGuid("BillsPatternsGUID") + "'") + 1;

					sql = " insert into Bills "
							+ " (" 
							+ "Number, Date, Notes" 
							+ ", BillsPatternsGUID" 
							+ ", PayType" 
							+ ", CustGUID, CustAccGUID, StoreGUID"
							+ ", CostGUID"
							+ ", CurrencyGUID, CurrencyVal" 
							+ ", Total, TotalNet" 
							+ ", Disc, DiscCelsius" 
							+ ", Extra, ExtraCelsius" 
							+ ", Tax, TaxCelsius"
							+ ", Payment, PaymentID, PayCash, PayBank" 
							+ ", TotalMats, Paid" 
							+ ", NumberRegester" 
							+ ", Color" 
							+ ", IsPrinted, IsImport, EntryGUID" 
							+ ", GUID, DeviceSave" 
							+ ", ModifiedDate, EditorGUID, UserGUID" 
							+ ")" 
							+ " values (" 
							+ "?, ?, ?" 
							+ ", ?"
							+ ", ?" 
							+ ", ?, ?, ?"
							+ ", ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?, ?, ?"
							+ ", ?, ?" 
							+ ", ?" 
							+ ", ?" 
							+ ", ?, ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?, ?" 
							+ ") "; 
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update Bills " + " set " + " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " + " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, maxNum);
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));
					st.bindGuid(i++, c.getGuid("BillsPatternsGUID"));
					st.bindInt(i++, c.getInt("PayType"));
					st.bindGuid(i++, c.getGuid("CustGUID"));
					st.bindGuid(i++, c.getGuid("CustAccGUID"));
					st.bindGuid(i++, c.getGuid("StoreGUID"));
					st.bindGuid(i++, c.getGuid("CostGUID"));
					st.bindGuid(i++, c.getGuid("CurrencyGUID"));
					st.bindDouble(i++, c.getDouble("CurrencyVal"));
					st.bindDouble(i++, c.getDouble("Total"));
					st.bindDouble(i++, c.getDouble("TotalNet"));
					st.bindDouble(i++, c.getDouble("Disc"));
					st.bindDouble(i++, c.getDouble("DiscCelsius"));
					st.bindDouble(i++, c.getDouble("Extra"));
					st.bindDouble(i++, c.getDouble("ExtraCelsius"));
					st.bindDouble(i++, c.getDouble("Tax"));
					st.bindDouble(i++, c.getDouble("TaxCelsius"));
					st.bindDouble(i++, c.getDouble("Payment"));

					st.bindInt(i++, c.getInt("PaymentID"));
					st.bindDouble(i++, c.getDouble("PayCash"));
					st.bindDouble(i++, c.getDouble("PayBank"));

					st.bindDouble(i++, c.getDouble("TotalMats"));
					st.bindDouble(i++, c.getDouble("Paid"));

					st.bindStr(i++, c.getStr("NumberRegester"));

					st.bindInt(i++, c.getInt("Color"));

					st.bindBool(i++, c.getBool("IsPrinted"));
					st.bindBool(i++, c.getBool("IsImport"));
					st.bindGuid(i++, c.getGuid("EntryGUID"));

					st.bindGuid(i++, guid);
					st.bindInt(i++, c.getInt("DeviceSave"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("EditorGUID"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}
				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				syncOfflineBillItems(guid);

				sql = "delete from BillItems where ParentGUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				sql = "delete from Bills where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Copies a bill's local items to the master. Master items are deleted only when the sync
	 * database has items for this parent, so a bill with none locally keeps its master items. Each
	 * item keeps its Number and GUID, and 22 values are bound per row including ExpireDate as a
	 * date-time.
	 */
	private void syncOfflineBillItems(String parentGUID) throws Exception {
		String sql = "";
		ArbDbStatement st;

		int count = ArbDbGlobal.conSyncMaster().getCount("BillItems", "ParentGUID = '" + parentGUID + "'");
		if (count > 0)
			ArbDbGlobal.conAppMaster().execSQL("delete from BillItems where ParentGUID = '" + parentGUID + "'");

		sql = " SELECT * from BillItems " + "where ParentGUID = '" + parentGUID
				+ "' " + " order by Number";
		ArbDbCursor c = null;
		try {
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				sql = " insert into BillItems "
						+ " ("
						+ "Number " + ",MaterialGUID " + ",Unity " + ",Qty "
						+ ",Price " + ",VAT " + ",BonusQty"
						+ ", Disc, DiscCelsius, Extra, ExtraCelsius " 
						+ ",Notes "
						+ ",CostGUID"
						+ ", StoreGUID, BatchNumber, VatGUID, Printer" 
						+ ", GUID, ParentGUID" 
						+ ", ExpireDate, ModifiedDate, UserGUID " 
						+ ")" 
						+ " values (" 
						+ "?, ?, ?, ?, ?"
						+ ", ?, ?" 
						+ ", ?, ?, ?, ?" 
						+ ", ?" 
						+ ", ?" 
						+ ", ?, ?, ?, ?" 
						+ ", ?, ?" 
						+ ", ?, ?, ?" 
						+ ") ";

				st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				int i = 1;
				st.bindInt(i++, c.getInt("Number"));
				st.bindGuid(i++, c.getGuid("MaterialGUID"));

				st.bindInt(i++, c.getInt("Unity"));
				st.bindDouble(i++, c.getDouble("Qty"));
				st.bindDouble(i++, c.getDouble("Price"));
				st.bindDouble(i++, c.getDouble("VAT"));
				st.bindDouble(i++, c.getDouble("BonusQty"));

				st.bindDouble(i++, c.getDouble("Disc"));
				st.bindDouble(i++, c.getDouble("DiscCelsius"));
				st.bindDouble(i++, c.getDouble("Extra"));
				st.bindDouble(i++, c.getDouble("ExtraCelsius"));

				st.bindStr(i++, c.getStr("Notes"));
				st.bindGuid(i++, c.getGuid("CostGUID"));

				st.bindGuid(i++, c.getGuid("StoreGUID"));
				st.bindStr(i++, c.getStr("BatchNumber"));
				st.bindGuid(i++, c.getGuid("VatGUID"));
				st.bindInt(i++, c.getInt("Printer"));

				st.bindGuid(i++, c.getGuid("GUID"));
				st.bindGuid(i++, parentGUID);

				st.bindDateTime(i++, c.getDateTime("ExpireDate"));
				st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
				st.bindGuid(i++, c.getGuid("UserGUID"));

				st.executeInsert();
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Pushes local EntryBonds in Number order. New entries are numbered from the master's overall
	 * maximum with no pattern filter and bind 9 columns; existing ones get the four-field update.
	 * Items go through syncOfflineEntryItems before the local rows are deleted.
	 */
	private void syncOfflineEntry() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from EntryBonds "
					+ " order by Number";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("EntryBonds", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int newNumber = 0;
				if (count == 0) {
					isEdit = false;

					newNumber = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;

					sql = " insert into EntryBonds "
							+ " (" 
							+ "Number, Date, Notes" 
							+ ", GUID, CurrencyGUID, CurrencyVal, IsEntryStart" 
							+ ", ModifiedDate, UserGUID" 
							+ ")"
							+ " values (" 
							+ "?, ?, ?"
							+ ", ?, ?, ?, ?" 
							+ ", ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update EntryBonds " + " set " + " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " + " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindGuid(i++, guid);
					st.bindGuid(i++, c.getGuid("CurrencyGUID"));
					st.bindDouble(i++, c.getDouble("CurrencyVal"));
					st.bindBool(i++, c.getBool("IsEntryStart"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}

				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				syncOfflineEntryItems(guid);

				sql = "delete from EntryBondsItems where ParentGUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				sql = "delete from EntryBonds where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Copies an entry's local items to the master with the same rule as bill items: the master's
	 * items are deleted only when local items exist for the parent. Fourteen columns per row,
	 * keeping each item's Number and GUID.
	 */
	private void syncOfflineEntryItems(String parentGUID) throws Exception {
		int count = ArbDbGlobal.conSyncMaster().getCount("EntryBondsItems", "ParentGUID = '" + parentGUID + "'");
		if (count > 0)
			ArbDbGlobal.conAppMaster().execSQL("delete from EntryBondsItems where ParentGUID = '" + parentGUID + "'");

		String sql = " SELECT * from EntryBondsItems " + "where ParentGUID = '"
				+ parentGUID + "' " + " order by Number";
		ArbDbCursor c = null;
		try {
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {

				sql = " insert into EntryBondsItems "
						+ " ("
						+ "Number, AccountGUID, ContraAccGUID"
						+ ", Debit, Credit, CostGUID"
						+ ", CurrencyGUID, CurrencyVal, Notes"
						+ ", ParentVatGUID"
						+ ", GUID, ParentGUID"
						+ ", ModifiedDate, UserGUID" 
						+ ")" 
						+ " values (" 
						+ "?, ?, ?, ?, ?"
						+ ", ?, ?" 
						+ ", ?, ?, ?"
						+ ", ?, ?" 
						+ ", ?, ?" 
						+ ") ";

				ArbDbStatement st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				int i = 1;
				st.bindInt(i++, c.getInt("Number"));
				st.bindGuid(i++, c.getGuid("AccountGUID"));
				st.bindGuid(i++, c.getGuid("ContraAccGUID"));

				st.bindDouble(i++, c.getDouble("Debit"));
				st.bindDouble(i++, c.getDouble("Credit"));
				st.bindGuid(i++, c.getGuid("CostGUID"));

				st.bindGuid(i++, c.getGuid("CurrencyGUID"));
				st.bindDouble(i++, c.getDouble("CurrencyVal"));

				st.bindStr(i++, c.getStr("Notes"));
				st.bindGuid(i++, c.getGuid("ParentVatGUID"));

				st.bindGuid(i++, c.getGuid("GUID"));
				st.bindGuid(i++, parentGUID);

				st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
				st.bindGuid(i++, c.getGuid("UserGUID"));

				st.executeInsert();
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Pushes local Bonds in Number order, numbering new ones within their BondsPatternsGUID and
	 * binding 13 columns; no child rows are copied, and only the header is deleted locally
	 * afterwards.
	 */
	private void syncOfflineBonds() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from Bonds "
					+ " order by Number";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("Bonds", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int newNumber = 0;
				if (count == 0) {
					isEdit = false;

					newNumber = ArbDbGlobal.getMaxNumber("Bonds", "BondsPatternsGUID = '" + c.getGuid("BondsPatternsGUID") + "'") + 1;

					sql = " insert into Bonds "
							+ " ("
							+ "Number, Date, Notes"
							+ ", BondsPatternsGUID"
							+ ", AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal" 
							+ ", GUID, DeviceSave" 
							+ ", ModifiedDate, EditorGUID, UserGUID" 
							+ ")" 
							+ " values (" 
							+ "?, ?, ?"
							+ ", ?"
							+ ", ?, ?, ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update Bonds " 
							+ " set " 
							+ " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " 
							+ " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));
					st.bindGuid(i++, c.getGuid("BondsPatternsGUID"));
					st.bindGuid(i++, c.getGuid("AccountGUID"));
					st.bindGuid(i++, c.getGuid("EntryGUID"));
					st.bindGuid(i++, c.getGuid("CurrencyGUID"));
					st.bindDouble(i++, c.getDouble("CurrencyVal"));

					st.bindGuid(i++, c.getGuid("GUID"));
					st.bindInt(i++, c.getInt("DeviceSave"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("EditorGUID"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}
				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				sql = "delete from Bonds where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Pushes local ManufactureOperation rows; new ones take the master's overall maximum Number
	 * plus one and bind 12 columns, existing ones get the four-field update, and each local row is
	 * deleted once written.
	 */
	private void syncOfflineManufacture() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from ManufactureOperation "
					+ " order by Number";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				int count = ArbDbGlobal.conAppMaster().getCount("ManufactureOperation", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				int newNumber = 0;
				if (count == 0) {
					isEdit = false;

					newNumber = ArbDbGlobal.getMaxNumber("ManufactureOperation", "") + 1;

					sql = " insert into ManufactureOperation "
							+ " (" 
							+ "Number, Date"
							+ ", AccountInGUID, AccountOutGUID" 
							+ ", BillInGUID, BillOutGUID" 
							+ ", StoreInGUID, StoreOutGUID" 
							+ ", Notes" 
							+ ", GUID" 
							+ ", ModifiedDate, UserGUID" 
							+ ")" 
							+ " values (" 
							+ "?, ?"
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?, ?" 
							+ ", ?" 
							+ ", ?" 
							+ ", ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update ManufactureOperation " 
							+ " set " 
							+ " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " 
							+ " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindDate(i++, c.getDate("Date"));
					st.bindGuid(i++, c.getGuid("AccountInGUID"));
					st.bindGuid(i++, c.getGuid("AccountOutGUID"));
					st.bindGuid(i++, c.getGuid("BillInGUID"));
					st.bindGuid(i++, c.getGuid("BillOutGUID"));
					st.bindGuid(i++, c.getGuid("StoreInGUID"));
					st.bindGuid(i++, c.getGuid("StoreOutGUID"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindGuid(i++, c.getGuid("GUID"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}
				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				sql = "delete from ManufactureOperation where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Pushes local AssembleOperation rows, numbering new ones within their AssemblePatternsGUID
	 * and binding 9 columns. The next number is computed for every row before the existence check
	 * but is bound only on the insert path.
	 */
	private void syncOfflineAssemble() throws Exception {
		ArbDbCursor c = null;
		try {
			String sql = "";

			sql = " SELECT * from AssembleOperation "
					+ "order by Number";
			c = ArbDbGlobal.conSyncMaster().rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int newNumber = ArbDbGlobal.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = '" + c.getGuid("AssemblePatternsGUID") + "'") + 1;
				String guid = c.getGuid("GUID");
				
				int count = ArbDbGlobal.conAppMaster().getCount("AssembleOperation", "GUID = '" + guid + "'");
				
				ArbDbStatement st;
				boolean isEdit = false;
				if (count == 0) {
					isEdit = false;
					sql = " insert into AssembleOperation "
							+ " (" 
							+ "Number, Date"
							+ ", BillInGUID, BillOutGUID" 
							+ ", AssemblePatternsGUID" 
							+ ", Notes" 
							+ ", GUID" 
							+ ", ModifiedDate, UserGUID" 
							+ ")" 
							+ " values (" 
							+ "?, ?"
							+ ", ?, ?" 
							+ ", ?" 
							+ ", ?" 
							+ ", ?" 
							+ ", ?, ?" 
							+ ") ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				} else {
					isEdit = true;
					sql = " update AssembleOperation "
							+ " set " 
							+ " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? " 
							+ " where GUID = ? ";
					st = ArbDbGlobal.conAppMaster().compileStatement(sql);
				}

				int i = 1;
				if (!isEdit) {
					st.bindInt(i++, newNumber);
					st.bindDate(i++, c.getDate("Date"));

					st.bindGuid(i++, c.getGuid("BillInGUID"));
					st.bindGuid(i++, c.getGuid("BillOutGUID"));
					st.bindGuid(i++, c.getGuid("AssemblePatternsGUID"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindGuid(i++, c.getGuid("GUID"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));
				} else {
					st.bindDate(i++, c.getDate("Date"));
					st.bindStr(i++, c.getStr("Notes"));

					st.bindDateTime(i++, c.getDateTime("ModifiedDate"));
					st.bindGuid(i++, c.getGuid("UserGUID"));

					st.bindGuid(i++, guid);
				}
				if (isEdit)
					st.executeUpdate();
				else
					st.executeInsert();

				sql = "delete from AssembleOperation where GUID = '" + guid + "'";
				ArbDbGlobal.conSyncMaster().execSQL(sql);

				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Single-table form: forwards with an empty second table name, which syncOfflineCard skips.
	 */
	public static void showSyncOffline2(final ArbDbStyleActivity act, final String str, final String oneField) {
		showSyncOffline2(act, str, "", oneField);
	}

	/**
	 * Starts a card sync only after openConSync1 has set isSyncStartup and only when the
	 * connection type is not SQLite2; otherwise it does nothing. Errors while starting are logged
	 * as DB193.
	 */
	public static void showSyncOffline2(final ArbDbStyleActivity act, final String str1, final String str2, final String oneField) {
		try {
			if (ArbDbGlobal.isSyncStartup)
				if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.SQLite2) {
					ArbDbSyncOffline sync = new ArbDbSyncOffline();
					sync.syncOfflineCard(act, str1, str2, oneField);
				}
		} catch (Exception ex) {
			ArbDbGlobal.addError("DB193", ex);
		}
	}

	/**
	 * On a background thread behind a progress dialog, imports the first table (with oneField) and
	 * then the second through ArbDbImportTable into the sync database, with firstDelete false and
	 * autoNumber true. Empty table names are skipped. When both imports have returned, whatever
	 * their results, the activity is closed through quit on the UI thread, and the dialog is
	 * dismissed in finally.
	 */
	private void syncOfflineCard(final ArbDbStyleActivity act, final String str1, final String str2, final String oneField) {

		final ProgressDialog prDialog = ProgressDialog.show(act, "",
				ArbDbGlobal.getLang(R.string.sync_please_wait), true);

		new Thread() {
			public void run() {
				try {
					ArbDbGlobal.addMes("SyncOffline: " + str1);
					ArbDbGlobal.addMes("SyncOffline: " + str2);
					
					if (!str1.equals(""))
						importTable1(str1, false, true, oneField);

					if (!str2.equals(""))
						importTable1(str2, false, true, "");

					// quit must run on the UI thread, so it is posted from the worker; its own
					// failure is logged separately as DB197.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								act.quit();
							} catch (Exception ex) {
								ArbDbGlobal.addError("DB197", ex);
							}
						}
					});
				} catch (Exception ex) {
					ArbDbGlobal.addError("DB197", ex);
				} finally {
					prDialog.dismiss();
				}
			}
		}.start();
	}
}
