/*
 * Writes EntryBonds rows through parameter-bound statements on ArbDbGlobal.con(). Insert picks the
 * next Number among rows with IsEntryStart = 0, creates a new GUID and returns it; update finds
 * the row by that GUID. Both write IsEntryStart as false and stamp ModifiedDate with the current
 * time. Database errors pass out to the caller as exceptions.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBonds {

	//Bonds
	public static String addEntryBonds(String dateTrn, String notes, String currencyGUID, double currencyVal, int securityID) throws Exception {
		// Uses the currently logged-in ArbDbGlobal.userGUID as the author.
		return addEntryBonds(dateTrn, notes, ArbDbGlobal.userGUID, currencyGUID, currencyVal, securityID);
	}

	public static String addEntryBonds(String dateTrn, String notes, String userGUID, String currencyGUID, double currencyVal, int securityID) throws Exception {
		String ret = "";
		// Numbering counts only non-start entries; e.g. a highest Number of 41 gives 42.
		int tmp = ArbDbGlobal.getMaxNumber("EntryBonds", "IsEntryStart = 0") + 1;
		String entryGUID = ArbDbGlobal.newGuid();
		String SQL = " insert into EntryBonds " +
				" (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, IsEntryStart, SecurityID, ModifiedDate, UserGUID) " +
				" values " +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		ArbDbStatement insertStmt = ArbDbGlobal.con().compileStatement(SQL);
		// Bind indices 1–10 follow the column order in the insert list.
		insertStmt.bindInt(1, tmp);
		insertStmt.bindGuid(2, entryGUID);
		insertStmt.bindDate(3, dateTrn);
		insertStmt.bindStr(4, notes);
		insertStmt.bindGuid(5, currencyGUID);
		insertStmt.bindDouble(6, currencyVal);
		insertStmt.bindBool(7, false);
		insertStmt.bindInt(8, securityID);
		insertStmt.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
		insertStmt.bindGuid(10, userGUID);
		insertStmt.executeInsert();
		//---
		ret = entryGUID;
		return ret;
	} //addEntryBonds

	/**
	 * Number and GUID are left unchanged; if no row has this GUID, nothing is changed and no error
	 * is raised here.
	 */
	public static void updateEntryBonds(String entryGUID, String dateTrn, String notes, String userGUID, String currencyGUID, double currencyVal, int securityID) throws Exception {
		String SQL = " update EntryBonds" +
				" set " +
				" Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, IsEntryStart = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? " +
				" where GUID = ? ";
		ArbDbStatement updateStmt = ArbDbGlobal.con().compileStatement(SQL);
		updateStmt.bindDate(1, dateTrn);
		updateStmt.bindStr(2, notes);
		updateStmt.bindGuid(3, currencyGUID);
		updateStmt.bindDouble(4, currencyVal);
		// IsEntryStart is forced to false on update as well, whatever the row held before.
		updateStmt.bindBool(5, false);
		updateStmt.bindInt(6, securityID);
		updateStmt.bindDateTime(7, ArbDbGlobal.getDateTimeNow());
		updateStmt.bindGuid(8, userGUID);
		updateStmt.bindGuid(9, entryGUID);
		updateStmt.executeUpdate();
	} //updateEntryBonds

} //class ArbDbEntryBonds
