/*
 * Checks whether a stored POS total agrees with the sum of its item lines, using one SQL query per
 * POS.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class AppCheck {
	// returns true if the POS total matches the sum of its items, or if no row is found
	public boolean checkPos(String posGUID)throws Exception{
		ArbDbCursor curCheck = null;
		boolean res = false;
		try{
			// Each line is price×qty divided by the unit factor chosen by Unity (1→Unit2Fact …
			// 4→Unit5Fact, anything else 1), plus Extra minus Disc. The left joins keep a row for
			// a POS without items.
			String query = " select sum(   PosItems.Price *   PosItems.Qty    /   case PosItems.Unity"
			+"        When 1 then Materials.Unit2Fact"
			+"        When 2 then Materials.Unit3Fact"
			+"        When 3 then Materials.Unit4Fact"
			+"        When 4 then Materials.Unit5Fact"
			+"        else 1"
			+"     end"
			+"   + PosItems.Extra - PosItems.Disc) as res ,"
			+"   sum(PosItems.VAT) as vat,"
			+"   Pos.Total"
			+"   from Pos"
			+"   left join PosItems on PosItems.ParentGUID = Pos.GUID"
			+"   left join Materials on Materials.GUID = PosItems.MaterialGUID"
			+"    where Pos.GUID = '" + posGUID + "'"
			+"   group by Pos.Total ";
			curCheck = Global.con().rawQuery(query);
			curCheck.moveToFirst();
			
			if (!curCheck.isAfterLast()) {
				double total = curCheck.getDouble("res");
				double totalVAT = curCheck.getDouble("vat");
				double posTotal = curCheck.getDouble("Total");
				// VAT is added only when VAT and item total share a sign. Example: total 100, VAT
				// 15, POS 115 gives diff 0. If VAT is 0, diff is 115−100 = 15.
				double diff = totalVAT > 0 && total > 0 ? posTotal - (total + totalVAT) : 
					totalVAT < 0 && total < 0 ? posTotal - (total + totalVAT) : posTotal - total;
				
				Global.addMes("checkPos: " + diff);
				// Global.isBalanceZero decides what counts as zero, so rounding tolerance lives
				// there.
				res = Global.isBalanceZero(diff);
			}else 
				res = true;
			
		}catch(Exception ex)
		{throw ex;}
		finally{
			// The cursor is closed in finally, so it is released even when the exception is
			// rethrown.
			if(curCheck != null)
				curCheck.close();
		}
		return res;
	}
}
