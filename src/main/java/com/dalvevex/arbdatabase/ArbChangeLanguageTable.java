/*
 * Rewrites the Name or LatinName text of fixed lists of tables through an ArbLang dictionary, and
 * prepares sample data by copying or swapping those columns. The public entry loads dictionaries
 * for a language index and then updates each listed table row by row on the given connection. An
 * exception there skips all remaining tables. The sample-data helpers update whole tables on the
 * global connection and log failures table by table, so later tables still run.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInfo;

public class ArbChangeLanguageTable {

	public void changeLanguageTable(ArbDbStyleActivity a, ArbDbSQL con,
			int indexLang, boolean isLatin, boolean isPatterns, boolean isChar) {
		
		// Index 0 returns before any dictionary is loaded. Index 1 selects the English-to-Arabic
		// conversion, and 2 or more selects English-to-Latin.
		if ( indexLang == 0 ) {
			return;
		}
		
		try {
			ArbLang al = new ArbLang(a);
			
			int eng = ArbFile.getRawID(a, "acc_en");
			int ara = ArbFile.getRawID(a, "acc_ar");
			// file is the language-specific resource for indexLang, loaded together with the fixed
			// English and Arabic raw files.
			int file = ArbInfo.getFileLangAcc(a, indexLang);
			
			if ( indexLang >= 2 ) {
				al.load(eng, ara, file, ArbLang.TConvertType.EngToLat);
			} else if ( indexLang == 1 ) {
				al.load(eng, ara, file, ArbLang.TConvertType.EngToArb);
			} else {
				al.load(eng, ara, file, ArbLang.TConvertType.None);
			}
			
			// isPatterns covers the pattern tables plus Users and Printers, and isChar covers the
			// master-data tables. Both flags may be set together.
			if (isPatterns) {
				changeLanguageTable(con, al, "BillsPatterns", isLatin);
				changeLanguageTable(con, al, "BondsPatterns", isLatin);
				changeLanguageTable(con, al, "TransferPatterns", isLatin);
				changeLanguageTable(con, al, "AssemblePatterns", isLatin);
				changeLanguageTable(con, al, "PosPatterns", isLatin);
				changeLanguageTable(con, al, "PosBondsPatterns", isLatin);
				changeLanguageTable(con, al, "Users", isLatin);
				changeLanguageTable(con, al, "Printers", isLatin);
			}

			if (isChar) {
				changeLanguageTable(con, al, "Accounts", isLatin);
				changeLanguageTable(con, al, "Customers", isLatin);
				changeLanguageTable(con, al, "Stores", isLatin);
				changeLanguageTable(con, al, "Currency", isLatin);
				changeLanguageTable(con, al, "Groups", isLatin);
				changeLanguageTable(con, al, "Materials", isLatin);
				changeLanguageTable(con, al, "Hosts", isLatin);
				changeLanguageTable(con, al, "Tables", isLatin);
				changeLanguageTable(con, al, "Showrooms", isLatin);
				changeLanguageTable(con, al, "Parts", isLatin);
				changeLanguageTable(con, al, "Notes", isLatin);
				changeLanguageTable(con, al, "Taxes", isLatin);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB201", e);
		}
	}

	/**
	 * Reads GUID, Name and LatinName for every row, then writes back a single column: LatinName
	 * when isLatin, otherwise Name, each mapped through al.getLang. Single quotes in the
	 * translated text become spaces so they cannot end the quoted literal. Rows are matched by
	 * GUID.
	 */
	private void changeLanguageTable(ArbDbSQL con, ArbLang al,
			String tableName, boolean isLatin)
			throws Exception {
		String s = "select GUID, Name, LatinName from " + tableName;
		ArbDbCursor c = con.rawQuery(s);

		// The cursor is closed even when an update throws, and the exception still reaches the
		// caller, which stops the remaining tables.
		try {
			c.moveToFirst();

			String GUID;
			String Name;
			String LatinName;

			while (!c.isAfterLast()) {

				GUID = c.getGuid("GUID");
				Name = c.getStr("Name");
				LatinName = c.getStr("LatinName");

				s = " update " + tableName + " set ";

				if (isLatin) {
					s += " LatinName = '" + al.getLang(LatinName).replace("'", " ") + "'";
				} else {
					s += " Name = '" + al.getLang(Name).replace("'", " ") + "'";
				}

				s += " where GUID = '" + GUID + "'";

				// In Latin mode only, a Users row whose LatinName is "Admin" while its Name is
				// something else is not updated. A row with both columns "Admin" is updated.
				boolean isExec = true;
				if ( isLatin ) {
					if ( tableName.equals("Users") ) {
						if ( Name.equals("Admin") == false ) {
							if ( LatinName.equals("Admin") ) {
								isExec = false;
							}
						}
					}
				}
				
				//يمنع تحويل ادمن الى امين للمرة الاولى عند تحويل اللغة العربية الى الانكليزية
				
				if ( isExec ) {
					con.execute(s);
				}
				
				c.moveToNext();
			}

			
		} finally {
			c.close();
		}

	}

	/**
	 * 1 translates Name: the trial rows carry their English name in both columns (the import
	 * copies Name into LatinName) and the first rows were translated when the language was chosen.
	 * Any other value copies Name into LatinName, then translates Name unless xLang is 0.
	 */
	public void changeLanguageTable1Demo(int xLang) {
		if (xLang == 1) {
			changeLanguageTable(ArbDbGlobal.activity, ArbDbGlobal.con(), xLang, false, true, true);
		} else {
			new ArbChangeLanguageTable().changeLanguageTable1DemoEn(xLang);
		}
	}

	private void changeLanguageTable1DemoAr() {
		changeLanguageTable1DemoAr("Accounts");
		changeLanguageTable1DemoAr("Customers");
		changeLanguageTable1DemoAr("Hosts");
		changeLanguageTable1DemoAr("Tables");
		changeLanguageTable1DemoAr("Showrooms");
		changeLanguageTable1DemoAr("Parts");
		changeLanguageTable1DemoAr("Groups");
		changeLanguageTable1DemoAr("Materials");
		changeLanguageTable1DemoAr("Stores");
		changeLanguageTable1DemoAr("Notes");
		changeLanguageTable1DemoAr("Printers");
		changeLanguageTable1DemoAr("Taxes");
		changeLanguageTable1DemoAr("Currency");
	}

	private void changeLanguageTable1DemoEn(int xLang) {
		changeLanguageTable1DemoEn("Accounts");
		changeLanguageTable1DemoEn("Customers");
		changeLanguageTable1DemoEn("Hosts");
		changeLanguageTable1DemoEn("Tables");
		changeLanguageTable1DemoEn("Showrooms");
		changeLanguageTable1DemoEn("Parts");
		changeLanguageTable1DemoEn("Groups");
		changeLanguageTable1DemoEn("Materials");
		changeLanguageTable1DemoEn("Stores");
		changeLanguageTable1DemoEn("Notes");
		changeLanguageTable1DemoEn("Printers");
		changeLanguageTable1DemoEn("Taxes");
		changeLanguageTable1DemoEn("Currency");

		if (xLang != 0) {
			changeLanguageTable(ArbDbGlobal.activity, ArbDbGlobal.con(),
					xLang, false, true, true);
		}
	}

	/**
	 * There is no where clause, so LatinName is overwritten in every row of the table.
	 */
	private void changeLanguageTable1DemoEn(String table) {

		try {

			String s = " update " + table + " set LatinName = Name ";
			ArbDbGlobal.con().execute(s);

		} catch (Exception e) {
			ArbDbGlobal.addError("DB151", e);
		}

	}

	/**
	 * Swaps Name and LatinName in every row, using Notes as scratch space. Notes ends empty. For
	 * example, Name "A" and LatinName "B" become Name "B" and LatinName "A". Currency also swaps
	 * PartName and PartLatinName the same way.
	 */
	private void changeLanguageTable1DemoAr(String table) {

		try {

			String s = " update " + table + " set Notes = Name ";
			ArbDbGlobal.con().execute(s);

			s = " update " + table + " set Name = LatinName ";
			ArbDbGlobal.con().execute(s);

			s = " update " + table + " set LatinName = Notes, Notes = '' ";
			ArbDbGlobal.con().execute(s);

			if ("Currency".equals(table)) {
				s = " update " + table + " set Notes = PartName ";
				ArbDbGlobal.con().execute(s);

				s = " update " + table + " set PartName = PartLatinName ";
				ArbDbGlobal.con().execute(s);

				s = " update " + table
						+ " set PartLatinName = Notes, Notes = '' ";
				ArbDbGlobal.con().execute(s);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB151", e);
		}

	}

}
