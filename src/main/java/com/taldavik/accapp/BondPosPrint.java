/*
 * Renders one POS bond onto a bitmap for printing. Excute stores the print options, then draws
 * each section from top to bottom onto a white canvas, each draw step returning the y below what
 * it drew. getPrintFinal builds the returned bitmap from the final positions, and the working
 * bitmap is freed afterwards. drawBondSmart loads the bond row by GUID and draws it through an
 * overload, and it sets accountGUID before drawBalanceAccount runs.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPosPrint extends PaperBillPrint{

	    public Bitmap Excute(String bondGUID, int reportPageTitle, boolean isbold, boolean isShowIsLatinName, int SizeUnit, int billFooter) {
 	    	try {
 			    	// The options are assigned before any drawing so every draw method sees them;
 			    	// any exception makes the method return null.
 			    	setBigSize(SizeUnit);
					isBold = isbold;
					previewSize = reportPageTitle;
 			    	isLatinName = isShowIsLatinName;		
			    	footerPrint = billFooter;
 			    	setPageHeight(2);		    
			        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			        Canvas canvas = new Canvas(bitmap);
			        canvas.drawColor(Color.WHITE);		        
			        int y = 0;
			        y = drawHeading(canvas, y);
			        y = drawTaxNumber(canvas, y);
			        y = drawBondSmart(bondGUID, canvas, y);		 
			        // position right after the bond body
			        int yBond = y;
					y = drawBalanceAccount(canvas, y);	        
			        y = drawUser(canvas, y);        
			        y = drawInformationBottom(canvas, y);
			        // y1 is the position after the bottom spacing, while y marks the end of the
			        // content; getPrintFinal gets both, plus the bond's end yBond.
			        int y1 = drawSpace(canvas, y, SizeUnit);			        
					Bitmap bitmap1 = getPrintFinal(bitmap, y1, y, yBond);		
					// The working bitmap is freed only after getPrintFinal has used it.
					Global.freeBitmap(bitmap);
			    	return bitmap1;   	        
 	    	} 
        	 catch (Exception ex) {
                 Global.addError("Acc306", ex);
                 return null;
             }    	
	    }
	    
		/**
		 * Returns y unchanged when no row is found or an error occurs, so the following sections
		 * draw where the bond would have been.
		 */
		public int drawBondSmart(String bondGUID, Canvas canvas, int y) {
	    	try {
				String sql = " select PosBonds.Debit, PosBonds.Credit, PosBonds.VAT, PosBonds.Number, PosBondsPatterns." + getFieldName() + " as BondName, " +
	    				"Accounts." + getFieldName() + " as AccountName, " +
	    				"PosBonds.ContraAccGUID, PosBonds.Date, PosBonds.Notes from PosBonds " +
	    				" inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID " +
	    				" inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID "; 
		    	// The inner joins mean that a bond with no matching pattern or contra account
		    	// returns no row and nothing is drawn.
		    	sql = sql + " where PosBonds.GUID = '" +bondGUID + "' ";
		    	ArbDbCursor cursor = null;
		    	try {
			    	cursor = Global.con().rawQuery(sql);
			    	cursor.moveToFirst();
			    	if (!cursor.isAfterLast()) {
			    		String bondName = cursor.getStr("BondName"); 		
			    		String number = cursor.getStr("Number");
			    		String date = ArbDbFormat.date(cursor.getDate("Date"));
			    		String notes = cursor.getStr("Notes");
			    		double debit = cursor.getDouble("Debit");
			    		double credit = cursor.getDouble("Credit");
			    		double tax = cursor.getDouble("VAT");
			    		String accountName = cursor.getStr("AccountName");
			    		// accountGUID is a shared field set here for the later sections to read.
			    		accountGUID = cursor.getGuid("ContraAccGUID");
			    		y = drawBondSmart(bondGUID, canvas, y, bondName, number, date, accountName, notes, credit, debit, tax, "");
			    	}
			    } finally {
					// The cursor is closed even if drawing throws; the outer catch then logs the
					// error.
					if (cursor != null)
					   	cursor.close();
				}
		    } 
    		catch (Exception ex) {
		      	 Global.addError("Acc049", ex);
			}
	    	return y;
		}	    
}
