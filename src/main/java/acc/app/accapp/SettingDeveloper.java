package acc.app.accapp;

import core.AppGlobals;
import core.AppState;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbProcessorActivity;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.SqlFormat;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass.ConvertFile;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Developer settings screen. It loads the stored limits into its fields, writes them back in
 * saveSettings, and offers maintenance actions that run SQL directly against the database.
 */
public class SettingDeveloper extends AppFeatures {
	
	public CalendarEdit dateDeleteAll;
	public ArbDBEditText maxBalance, maxDay, lastDay;
	public CheckBox hideTransfer, useDataServer;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_developer); 
		try {
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new AppFeatures.MenuClickListener());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.acc_setting);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();

			dateDeleteAll = (CalendarEdit) findViewById(R.id.editDateDeleteAll);
			dateDeleteAll.setActivity(this);
			dateDeleteAll.setDateType(1);
			
			maxBalance = (ArbDBEditText) findViewById(R.id.editMaxBalance);
			maxDay = (ArbDBEditText) findViewById(R.id.editMaxDay);
			lastDay = (ArbDBEditText) findViewById(R.id.editLastDay);
			hideTransfer = (CheckBox) findViewById(R.id.checkActHideTransfer);
			useDataServer = (CheckBox) findViewById(R.id.checkUseDataServer);

			// This must run after all five fields are bound, because loadSettings reads every one
			// of them.
			loadSettings();

			// The activation section is only ever shown here, never hidden, so it keeps its layout
			// default unless activation info exists and is activated.
			if(AppGlobals.activationInfo != null && AppGlobals.activationInfo.isActivated) {
				findViewById(R.id.layoutActivationMain).setVisibility(View.VISIBLE);
			}
		} catch (Exception error) {
			// Any failure while building the screen is logged and the screen is closed instead of
			// left half set up.
			ArbGlobal.addError("Acc330", error);
			errorSettingClose();
		}
	}

	@Override
	public final void saveSettings() {
		try {
			// If a getter throws, the assignments after it are skipped but the ones before it stay
			// applied.
			AppFeatures.maxBalanceLimit = maxBalance.getDouble();
			AppFeatures.maxDayLimit = maxDay.getInt();
			AppFeatures.lastDayLimit = lastDay.getInt();
			AppFeatures.hideTransferFlag = hideTransfer.isChecked();
			AppSettings2.useDataServer = useDataServer.isChecked();
		} catch (Exception error) {
			ArbGlobal.addError("Acc330", error);
		}
	}

	@SuppressWarnings("DataFlowIssue")
	public void clickAds(View view) {
		// The "hl=??" placeholder gets the language code. With adsLanguage 1 it becomes "hl=ar";
		// any other value leaves "hl=" with nothing after it.
		String adsUrl = AppSettings2.adsUrl.replace("hl=??", "hl=" + ((AppSettings2.adsLanguage == 1) ? "ar" : ""));
		AppGlobals.actions.openAdsUrl(adsUrl);
	}

	@SuppressWarnings("UnusedParameters")
	public void clickDeleteAll(View view) {
		try {
			// This proceeds only on a SQLite2 connection or when ArbDeveloper.isApp is set, and
			// then only for an admin.
			if (AppContext.connection.type != TypeSQL.SQLite2 && !ArbDeveloper.isApp)
				return;
			if(!AppState.isAdmin)
				return;

			String date = dateDeleteAll.getDate();
			// The comparison is strictly less than, so rows dated on the chosen day are kept.
			// Child tables are deleted before their parents, because children are found through a
			// subquery on the parent's Date. Deleting a parent first would leave its children
			// unmatched and kept.
			AppContext.getDb().execSQL("delete from TransferOperation where Date <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from AssembleOperation where Date <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <" + SqlFormat.quoteDate(date) + ")");
			AppContext.getDb().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <" + SqlFormat.quoteDate(date) + ")");
			AppContext.getDb().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <" + SqlFormat.quoteDate(date) + ")");
			AppContext.getDb().execSQL("delete from Bills where Date  <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <" + SqlFormat.quoteDate(date) + ")");
			AppContext.getDb().execSQL("delete from EntryBonds where Date  <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from Bonds where Date  <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from Permanences where Date  <" + SqlFormat.quoteDate(date));
			// From here on, several tables are cleared completely whatever the date, and material
			// quantities are reset to zero.
			AppContext.getDb().execSQL("delete from StoresInventory");
			AppContext.getDb().execSQL("delete from CurrencyBulletin");
			AppContext.getDb().execSQL("delete from Banknotes");
			AppContext.getDb().execSQL("delete from Reservations");
			AppContext.getDb().execSQL("delete from PosSeparate");
			AppContext.getDb().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <" + SqlFormat.quoteDate(date) + ")");
			AppContext.getDb().execSQL("delete from Pos where Date  <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from PosBonds where Date  <" + SqlFormat.quoteDate(date));
			AppContext.getDb().execSQL("delete from OrdersWeb");
			AppContext.getDb().execSQL("delete from OrdersItemsWeb");
			AppContext.getDb().execSQL("delete from PaymentsWeb");
			AppContext.getDb().execSQL("update Materials set Qty = 0, QtyPos = 0");
			AppContext.getDb().execSQL("delete from UserStatus");
			AppContext.getDb().execSQL("delete from LocationUser");
			AppContext.getDb().execSQL("delete from Serial");
			AppContext.getDb().execSQL("delete from RoleSystem");
			AppGlobals.actions.showRepairDatabase(this);

		} catch (Exception error) {
			ArbGlobal.addError("Acc662", error);
		}
	}
	@SuppressWarnings("UnusedParameters")
	public void clickDeleteCustomers(View view) {
		try {
			String custGuid;
			String accGuid;
			// The two fixed GUIDs are excluded, so those customers and their accounts are never
			// deleted. Every other customer is deleted together with its linked account.
			ArbDbCursor cursor = AppContext.getDb().rawQuery("select GUID, AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' and GUID <> 'E7F21F09-96BA-4784-BE91-9E13BB6A9499'");
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					custGuid = cursor.getGuid("GUID");
					accGuid = cursor.getGuid("AccountGUID");

					AppContext.getDb().execSQL("delete from Customers where GUID = " + SqlFormat.quoteGuid(custGuid));
					AppContext.getDb().execSQL("delete from Accounts where GUID = " + SqlFormat.quoteGuid(accGuid));
					cursor.moveToNext();
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		} catch (Exception error) {
			ArbGlobal.addError("Acc663", error);
		}
	}
	public void clickDeleteAssemble(View view) {
		try {
			ArbDbCursor cursor;
			String billOutGuid, billInGuid, assembleGuid;
			// Each assembly row is deleted together with both its input and output bills.
			cursor = AppContext.getDb().rawQuery("select GUID, BillOutGUID, BillInGUID from AssembleOperation ");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				assembleGuid = cursor.getGuid("GUID");
				billOutGuid = cursor.getGuid("BillOutGUID");
				billInGuid = cursor.getGuid("BillInGUID");

				AppContext.getDb().execSQL("delete from AssembleOperation where GUID = '" + assembleGuid + "'");
				AppState.deleteBill(billInGuid, "00000000-0000-0000-0000-000000000000", true);
				AppState.deleteBill(billOutGuid, "00000000-0000-0000-0000-000000000000", true);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception error) {
			ArbGlobal.addError("Acc663", error);
		}
	}
	/**
	 * With true, applyDiscount truncates the offer to a whole number; with false it writes it
	 * through formatNumber.
	 */
	public void clickDiscountCorrect(View view) {
		applyDiscount(true);
	}
	public void clickDiscountMaterials(View view) {
		applyDiscount(false);
	}
	public void clickReintegration(View view) {
		try {
			// Imported bills are removed with their entries, children before parents. Then every
			// Pos row has IsExport and TaxID reset to 0 and ExportGUID set to the zero GUID.
			AppContext.getDb().execSQL("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
			AppContext.getDb().execSQL("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
			AppContext.getDb().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
			AppContext.getDb().execSQL("delete from Bills where IsImport = 1 ");
			AppContext.getDb().execSQL("update Pos set IsExport = 0, TaxID = 0");
			AppContext.getDb().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
		} catch (Exception error) {
			ArbGlobal.addError("Acc663", error);
		}
	}
	public void clickTest(View view) {
		try {
			ArbDbProcessorActivity.clearMessages();
			String cmd, guid, date, number, code, name, latinName,
					userGuid, notes;

			ArbGlobal.addMes("-----------------------Test");
			// The next number is the current maximum plus one, for example 41 gives 42. Each value
			// and the full SQL are logged before execution so the message list shows what was
			// attempted.
			number = Integer.toString(AppContext.getMaxNumber("NotesCancel") + 1);
			guid = ArbSQLGlobal.newGuid();
			date = AppContext.getDateTimeNow();
			userGuid = AppContext.userGuid;

			code = "Code";
			name = "مرحبا";
			latinName = "LatinName";
			notes = "Notes";

			ArbGlobal.addMes("Number: " + number);
			ArbGlobal.addMes("GUID: " + guid);
			ArbGlobal.addMes("Code: " + code);
			ArbGlobal.addMes("Name: " + name);
			ArbGlobal.addMes("LatinName: " + latinName);
			ArbGlobal.addMes("Notes: " + notes);
			ArbGlobal.addMes("ModifiedDate: " + date);
			ArbGlobal.addMes("UserGUID: " + userGuid);

			cmd = " insert into NotesCancel " +
					" (Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, " +
					"Notes, Ord, Color, IsView, ModifiedDate, UserGUID) values " +
					" (" + number + ", '" +
					guid + "', '" +
					code + "', '" +
					name + "', '" +
					latinName + "', '" +
					"00000000-0000-0000-0000-000000000000" + "', '" +
					"00000000-0000-0000-0000-000000000000" + "', '" +
					notes + "', " +
					Integer.toString(100) + ", " +
					Integer.toString(0) + ", " +
					Integer.toString(0) + ", '" +
					date + "', '" +
					userGuid + "')";

			ArbGlobal.addMes("------------");
			ArbGlobal.addMes(cmd);
			ArbGlobal.addMes("------------");
			AppContext.getDb().execSQL(cmd);
			ArbGlobal.addMes("Success");
			AppContext.showMessage(R.string.success);

			showProcessorMes();
		} catch (Exception error) {
			ArbGlobal.addError("Acc661", error);
			ArbGlobal.addMes("Error");
			AppContext.showMessage(R.string.acc_error);
		}
	}

	@SuppressWarnings("DataFlowIssue")
	public void clickFixDatabase(View view) {
		try {

			ConvertFile convertMssql = ConvertFile.MssqlToSqlite;

			// A code of 210000 also runs the 2022 and 2023 recovery scripts before update_mssql.
			int toCode = ((ArbDBEditText) findViewById(R.id.editVersionCodeSetting)).getInt();

			// SQLite2 and ClientSQL use MssqlToSqlite, MySQL and Web use MssqlToMySQL, and MSSQL
			// uses no conversion. Any other type keeps the MssqlToSqlite default set above.
			if (AppContext.getDb().typeSQL == TypeSQL.SQLite2 || AppContext.getDb().typeSQL == TypeSQL.ClientSQL)
				convertMssql = ConvertFile.MssqlToSqlite;
			else if (AppContext.getDb().typeSQL == TypeSQL.MySQL || AppContext.getDb().typeSQL == TypeSQL.Web)
				convertMssql = ConvertFile.MssqlToMySQL;
			else if (AppContext.getDb().typeSQL == TypeSQL.MSSQL)
				convertMssql = ConvertFile.None;

			if(toCode == 210000){
				AppContext.getDb().updateFile(R.raw.recovery_2022, toCode, convertMssql, false);
				AppContext.getDb().updateFile(R.raw.recovery_2023, toCode, convertMssql, false);
			}

			AppContext.getDb().updateFile(R.raw.update_mssql, toCode, convertMssql, false);

			// The local database is updated only when it is SQLite2, and always with SQLite
			// conversion.
			if(AppContext.getLocalDb().typeSQL == TypeSQL.SQLite2) {

				if(toCode == 210000) {
					AppContext.getLocalDb().updateFile(R.raw.recovery_2022, toCode, ConvertFile.MssqlToSqlite, false);
					AppContext.getLocalDb().updateFile(R.raw.recovery_2023, toCode, ConvertFile.MssqlToSqlite, false);
				}

				AppContext.getLocalDb().updateFile(R.raw.update_mssql, toCode, ConvertFile.MssqlToSqlite, false);
			}

		} catch (Exception error) {
			ArbGlobal.addError("Acc663", error);
		}
	}

	public final void applyDiscount(boolean isCell) {
		try {
			String guid;
			double consumer, offer, percent;
			int offerInt;

			percent = ((ArbDBEditText) findViewById(R.id.editDiscountMaterials))
					.getDouble();

			// A zero, negative or empty-derived percent changes nothing.
			if (percent <= 0)
				return;

			ArbDbCursor cursor = AppContext.getDb().rawQuery(
					"select GUID, Code, Name, Consumer from Materials ");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				guid = cursor.getGuid("GUID");
				consumer = cursor.getDouble("Consumer");

				// The offer is the consumer price reduced by the percent, for example 250 at 10
				// gives 225. With isCell the value is cut toward zero, so 99.9 becomes 99.
				offer = consumer - (consumer * percent / 100);

				// A zero offer, from a consumer price of 0 or a percent of 100, is reported but
				// still written.
				if (offer == 0)
					AppContext.showMessageText(cursor.getStr("Code") + "-"
							+ cursor.getStr("Name") + ": 0");

				if (isCell) {
					offerInt = (int) offer;
					AppContext.getDb().execSQL(
							"update Materials set Offer = "
									+ Integer.toString(offerInt)
									+ " where GUID = '" + guid + "'");
				} else
					AppContext.getDb().execSQL(
							"update Materials set Offer = "
									+ AppState.formatNumber(offer, true)
									+ " where GUID = '" + guid + "'");
				cursor.moveToNext();
			}

		} catch (Exception error) {
			ArbGlobal.addError("Acc661", error);
		}
	}

	/**
	 * This mirrors saveSettings field for field, and needs the views already bound.
	 */
	public final void loadSettings() {
		maxBalance.setDouble2(AppFeatures.maxBalanceLimit);
		maxDay.setInt(AppFeatures.maxDayLimit);
		lastDay.setInt(AppFeatures.lastDayLimit);
		hideTransfer.setChecked(AppFeatures.hideTransferFlag);
		useDataServer.setChecked(AppSettings2.useDataServer);
	}
}
