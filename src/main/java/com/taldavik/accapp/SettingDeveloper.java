/*
 * Runs one-off maintenance actions from button handlers, each issuing SQL through Global.con().
 * They purge records older than a chosen date, delete customers with their accounts, undo assembly
 * operations and their bills, and remove imported bills. Others recompute material offer prices
 * from a percentage, apply the bundled update script, and insert a test NotesCancel row. Each
 * handler catches its own errors and logs them through Global.addError with its own code, so a
 * failing action leaves the screen open.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass.ConvertFile;
import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;
import com.dalvevex.arbstandard.ArbDeveloper;

/**
 * Developer settings screen. It offers maintenance actions that run SQL directly against the
 * database.
 */
public class SettingDeveloper extends Setting {
	
	/**
	 * Supplies the cut-off date for clickDeleteAll; rows dated before it are removed.
	 */
	public CalendarEdit dateDeleteAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_developer); 
		try {
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.acc_setting);
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			dateDeleteAll = (CalendarEdit) findViewById(R.id.editDateDeleteAll);
			dateDeleteAll.execute(this);
		} catch (Exception error) {
			Global.addError("Acc330", error);
			errorSettingClose();
		}
	}

	@SuppressWarnings("UnusedParameters")
	public void clickDeleteAll(View view) {
		try {
			// Purging runs only on an SQLite2 connection or when ArbDeveloper.isApp is set, and
			// only for an admin user. Otherwise the click returns without a message.
			if (Global.getTypeCon() != TypeSQL.SQLite2 && !ArbDeveloper.isApp)
				return;
			if(!User.isAdmin)
				return;

			// Child tables are cleared before their parents because their subqueries find parent
			// GUIDs in Bills, EntryBonds and Pos by date. Deleting a parent first would leave its
			// children unmatched and in place.
			String date = dateDeleteAll.getDate();
			Global.con().execSQL("delete from TransferOperation where Date <'" + date + "'");
			Global.con().execSQL("delete from AssembleOperation where Date <'" + date + "'");
			Global.con().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <'" + date + "')");
			Global.con().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <'" + date + "')");
			Global.con().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <'" + date + "')");
			Global.con().execSQL("delete from Bills where Date  <'" + date + "'");
			Global.con().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <'" + date + "')");
			Global.con().execSQL("delete from EntryBonds where Date  <'" + date + "'");
			Global.con().execSQL("delete from Bonds where Date  <'" + date + "'");
			Global.con().execSQL("delete from Permanences where Date  <'" + date + "'");
			// From here on, several tables are emptied whatever their dates, and all material
			// quantities are set to zero.
			Global.con().execSQL("delete from StoresInventory");
			Global.con().execSQL("delete from CurrencyBulletin");
			Global.con().execSQL("delete from Banknotes");
			Global.con().execSQL("delete from Reservations");
			Global.con().execSQL("delete from PosSeparate");
			Global.con().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <'" + date + "')");
			Global.con().execSQL("delete from Pos where Date  <'" + date + "'");
			Global.con().execSQL("delete from PosBonds where Date  <'" + date + "'");
			Global.con().execSQL("delete from OrdersWeb");
			Global.con().execSQL("delete from OrdersItemsWeb");
			Global.con().execSQL("delete from PaymentsWeb");
			Global.con().execSQL("update Materials set Qty = 0, QtyPos = 0");
			Global.con().execSQL("delete from UserStatus");
			Global.con().execSQL("delete from LocationUser");
			Global.con().execSQL("delete from Serial");
			Global.con().execSQL("delete from RoleSystem");
			// The repair screen opens only if every statement above succeeded; a failing statement
			// jumps to the catch, and earlier deletes stay applied.
			Global.act.showRepairDatabase(this);

		} catch (Exception error) {
			Global.addError("Acc662", error);
		}
	}
	@SuppressWarnings("UnusedParameters")
	public void clickDeleteCustomers(View view) {
		try {
			String custGuid;
			String accGuid;
			// Every customer except the two fixed GUIDs is read, and each is deleted together with
			// the account named by its AccountGUID.
			ArbDbCursor cursor = Global.con().rawQuery("select GUID, AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' and GUID <> 'E7F21F09-96BA-4784-BE91-9E13BB6A9499'");
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					custGuid = cursor.getGuid("GUID");
					accGuid = cursor.getGuid("AccountGUID");

					Global.con().execSQL("delete from Customers where GUID = '" + custGuid + "'");
					Global.con().execSQL("delete from Accounts where GUID = '" + accGuid + "'");
					cursor.moveToNext();
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		} catch (Exception error) {
			Global.addError("Acc663", error);
		}
	}
	public void clickDeleteAssemble(View view) {
		try {
			ArbDbCursor cursor;
			String billOutGuid, billInGuid, assembleGuid;
			// Each assembly row names an output bill and an input bill. The row is deleted first,
			// then both bills through deleteBill.
			cursor = Global.con().rawQuery("select GUID, BillOutGUID, BillInGUID from AssembleOperation ");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				assembleGuid = cursor.getGuid("GUID");
				billOutGuid = cursor.getGuid("BillOutGUID");
				billInGuid = cursor.getGuid("BillInGUID");

				Global.con().execSQL("delete from AssembleOperation where GUID = '" + assembleGuid + "'");
				// The input bill passes isInput true and the output bill passes false, so
				// deleteBill tells deleteMaterialQty which way each bill moved stock.
				deleteBill(billInGuid, true);
				deleteBill(billOutGuid, false);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception error) {
			Global.addError("Acc663", error);
		}
	}
	/**
	 * Takes the bill's quantities back out of the stores, then deletes its items and the bill.
	 */
	private void deleteBill(String guid, boolean isInput) throws Exception {
		// Quantities are reversed before the item rows are deleted, because deleteMaterialQty is
		// handed the BillItems table and this bill's GUID.
		Global.deleteMaterialQty("BillItems", guid, "00000000-0000-0000-0000-000000000000", isInput, false);
		// Items are removed before the bill row itself.
		ArbDbStatement stmt = Global.con().compileStatement("delete from BillItems where ParentGUID = ?");
		stmt.bindGuid(1, guid);
		stmt.executeUpdate();
		stmt = Global.con().compileStatement("delete from Bills where GUID = ?");
		stmt.bindGuid(1, guid);
		stmt.executeUpdate();
	}
	/**
	 * With true, applyDiscount truncates the offer to a whole number; with false it writes it
	 * as it is.
	 */
	public void clickDiscountCorrect(View view) {
		applyDiscount(true);
	}
	/**
	 * Writes the computed offer without rounding.
	 */
	public void clickDiscountMaterials(View view) {
		applyDiscount(false);
	}
	public void clickReintegration(View view) {
		try {
			// Only bills with IsImport = 1 are removed. Their entry bonds and items go first
			// because the subqueries reach them through Bills.EntryGUID and Bills.GUID.
			Global.con().execSQL("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execSQL("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
			Global.con().execSQL("delete from Bills where IsImport = 1 ");
			// Every Pos row, imported or not, then has IsExport and TaxID set to 0 and its
			// ExportGUID reset.
			Global.con().execSQL("update Pos set IsExport = 0, TaxID = 0");
			Global.con().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
		} catch (Exception error) {
			Global.addError("Acc663", error);
		}
	}
	public void clickTest(View view) {
		try {
			ArbDbProcessorActivity.clearMes();
			String cmd, guid, date, number, code, name, latinName,
					userGuid, notes;

			Global.addMes("-----------------------Test");
			// The new number is one above the current maximum in NotesCancel, for example 41 when
			// the highest is 40.
			number = Integer.toString(Global.getMaxNumber("NotesCancel") + 1);
			guid = Global.newGuid();
			date = Global.getDateTimeNow();
			userGuid = Global.userGUID;

			code = "Code";
			name = "مرحبا";
			latinName = "LatinName";
			notes = "Notes";

			Global.addMes("Number: " + number);
			Global.addMes("GUID: " + guid);
			Global.addMes("Code: " + code);
			Global.addMes("Name: " + name);
			Global.addMes("LatinName: " + latinName);
			Global.addMes("Notes: " + notes);
			Global.addMes("ModifiedDate: " + date);
			Global.addMes("UserGUID: " + userGuid);

			// Values are joined straight into the statement text. MaterialGUID and GroupGUID get
			// the all-zero GUID, Ord gets 100, and Color and IsView get 0.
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

			Global.addMes("------------");
			Global.addMes(cmd);
			Global.addMes("------------");
			// The success messages and showProcessorMes run only if the insert did not throw. On
			// failure, the catch adds Error and shows acc_error instead.
			Global.con().execSQL(cmd);
			Global.addMes("Success");
			Global.showMes(R.string.success);

			showProcessorMes();
		} catch (Exception error) {
			Global.addError("Acc661", error);
			Global.addMes("Error");
			Global.showMes(R.string.acc_error);
		}
	}

	public void clickFixDatabase(View view) {
		try {

			// Defaults to MssqlToSqlite, which also stays for any connection type not listed
			// below.
			ConvertFile convertMssql = ConvertFile.MssqlToSqlite;

			int toCode = ((ArbDBEditText) findViewById(R.id.editVersionCodeSetting)).getInt();

			if (Global.con().typeSQL == TypeSQL.SQLite2 || Global.con().typeSQL == TypeSQL.ClientSQL)
				convertMssql = ConvertFile.MssqlToSqlite;
			else if (Global.con().typeSQL == TypeSQL.MySQL || Global.con().typeSQL == TypeSQL.Web)
				convertMssql = ConvertFile.MssqlToMySQL;
			else if (Global.con().typeSQL == TypeSQL.MSSQL)
				convertMssql = ConvertFile.None;

			// The bundled update_mssql script is applied up to the version code entered on screen,
			// converted for the main connection's dialect; on MSSQL it runs unconverted.
			Global.con().updateFile(R.raw.update_mssql, toCode, convertMssql);

			// The sync connection is updated only when it is SQLite2, and then always with the
			// SQLite conversion.
			if(Global.conSync().typeSQL == TypeSQL.SQLite2) {
				Global.conSync().updateFile(R.raw.update_mssql, toCode, ConvertFile.MssqlToSqlite);
			}

		} catch (Exception error) {
			Global.addError("Acc663", error);
		}
	}

	/**
	 * Reads a percentage and sets each material's Offer to Consumer reduced by that percent. For
	 * example, Consumer 99 with 15 gives 84.15, stored as 84 when isCell is true and as 84.15
	 * otherwise. A percentage of zero or below changes nothing.
	 */
	public final void applyDiscount(boolean isCell) {
		try {
			String guid;
			double consumer, offer, percent;
			int offerInt;

			percent = ((ArbDBEditText) findViewById(R.id.editDiscountMaterials))
					.getDouble();

			if (percent <= 0)
				return;

			ArbDbCursor cursor = Global.con().rawQuery(
					"select GUID, Code, Name, Consumer from Materials ");
			try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				guid = cursor.getGuid("GUID");
				consumer = cursor.getDouble("Consumer");

				// A percentage of exactly 100 gives 0, and one above 100 gives a negative offer.
				offer = consumer - (consumer * percent / 100);

				// A zero offer is reported with the material's Code and Name, and the row is still
				// updated.
				if (offer == 0)
					Global.showMes(cursor.getStr("Code") + "-"
							+ cursor.getStr("Name") + ": 0");

				if (isCell) {
					// The int cast truncates toward zero, so 84.99 becomes 84, not 85.
					offerInt = (int) offer;
					Global.con().execSQL(
							"update Materials set Offer = "
									+ Integer.toString(offerInt)
									+ " where GUID = '" + guid + "'");
				} else
					Global.con().execSQL(
							"update Materials set Offer = "
									+ Double.toString(offer)
									+ " where GUID = '" + guid + "'");
				cursor.moveToNext();
			}
			} finally {
				cursor.close();
			}

		} catch (Exception error) {
			Global.addError("Acc661", error);
		}
	}
}
