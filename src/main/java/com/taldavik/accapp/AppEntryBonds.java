/*
 * Creates an accounting entry bond: it adds the header under the current user, then writes the
 * given item rows against the returned GUID with the same currency and rate. It returns that GUID,
 * and any database exception reaches the caller.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;

public class AppEntryBonds {
	public String createBonds(String date,String notes,String currencyGUID,double currencyVal,ArbDbClass.BondItems[] bondItems,int rowCount)throws Exception{
		String bondGUID = ArbDbEntryBonds.addEntryBonds(date, notes, Global.userGUID, currencyGUID, currencyVal, 0);
		ArbDbEntryBondItems entryItems = new ArbDbEntryBondItems(Global.con());
		entryItems.execute(bondGUID, bondItems, rowCount,currencyGUID,currencyVal);
		return bondGUID;
	}
}
