/*
 * Draws a printed bill onto an Android Canvas, row by row. It covers item lines whose column
 * widths come from the enabled columns and are mirrored for right-to-left languages, tax
 * summaries, totals, footer text, customer and user details, balances, voucher layouts, and ZXing
 * barcodes and QR codes. Most draw methods take the current top coordinate and return the next
 * one, so a caller chains them down the page. startTax must run before addTax and the tax drawers,
 * which share the taxField slots. Item rows remember their total cell in rectTotalHold, which
 * drawTotalRow reads to align values under that column.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.EnumMap;
import java.util.Map;

//********************************************************************
public class PaperBillPrint extends GeneralPrint{
	
	//************************************************************
	//Set Vat
	public ArbDbClass.TaxField[] taxField;
    //Is Input Boolean
    public boolean isInput = false;
    //Print Customer Information At The Bottom bool
    public boolean isPrintCustInfo = false;
    //Print Tax Details
    public boolean isTax = true;
    //Print Address 2 bool
    public boolean isPrintAddress2 = false;
    //Customer GUID
    public String customerGUID = "00000000-0000-0000-0000-000000000000";
    //Account GUID
    public String accountGUID = "00000000-0000-0000-0000-000000000000";
    //Currency Value
    public double currencyVal = 1;
    //Currency Code
    public String currencyCode = "";
    //Hold Tax Name
    private String taxNameHold = "";
    //Hold Total Rect
    private Rect rectTotalHold = null;
    
  //************************************************************
    //Set Height Table
    public void setPageHeightTable(String nameTable, String parentGUID){
		// Counts the rows of nameTable whose ParentGUID matches and passes that count to the
		// inherited setPageHeight, so the canvas is sized before any row is drawn; on failure the
		// error is logged and the height is left as it was.
		try{
			//Get Count
			int cntNum;
			// parentGUID is pasted straight into the where clause, so it must already be a bare
			// GUID string; for example, a bill with 12 detail rows calls setPageHeight(12).
			cntNum = Global.con().getCount(nameTable, "ParentGUID = '" + parentGUID + "'");
			//Set Height Page
			setPageHeight(cntNum);
		}catch(Exception e){
			// Only logs; the caller gets no signal that the page height was not set.
			Global.addError("Acc722", e);
		}
	}
    //************************************************************
	//Start Tax
	public void startTax(){
		// Replaces any slots from a previous bill with ten fresh TaxField objects, so accumulated
		// taxes start over. addTax treats a slot as free only when its ratio is -1, so these new
		// slots must start with that ratio to be usable. Ten is the hard capacity: an eleventh
		// distinct tax has nowhere to go.
		taxField = new ArbDbClass.TaxField[10];
		for(int r=0; r<taxField.length; r++){
			taxField[r] = new ArbDbClass.TaxField();
		}
	}
	//************************************************************
	public void addTax(String taxGUID, String taxName, double ratio, double price, double vat) {
		// A line with zero VAT is dropped completely, so its price is not counted in the tax price
		// totals either.
		if(vat == 0) return;

		boolean isAdd = true;

		//Search
		try {
			// A slot is merged only when both the ratio and the tax GUID match. For example, two
			// lines under the same GUID at ratio 15 with VAT 3 and 4 and prices 20 and 27 end up
			// as one slot with VAT 7 and price 47.
			for (int r = 0; r < taxField.length; r++) {
				if (taxField[r].ratio == ratio) {
					if (taxField[r].guid.equals(taxGUID)) {
						taxField[r].vat += vat;
						taxField[r].price += price;
						isAdd = false;
					}
				}
			}
			//Add to the first free slot
			if (isAdd) {
				// Fills the first slot whose ratio is -1. When all ten are taken, the loop ends
				// without a write and the tax is silently not recorded.
				for(int r=0; r<taxField.length; r++){
					if (taxField[r].ratio == -1){
						taxField[r].guid = taxGUID;
						taxField[r].ratio = ratio;
						taxField[r].vat = vat;
						taxField[r].price = price;
						taxField[r].name = taxName;
						break;
					}
				}
			}

		} catch (Exception e) {
			// This also catches the NullPointerException raised when startTax has not been called,
			// leaving the line's tax unrecorded.
			Global.addError("Acc127", e);
		}
	}
	//************************************************************
    //Draw Bills Details
    public int drawDetails(Canvas cs, int yTop, boolean isBorder, String nameSale, String nameSaleEn, double qty, 
    		double bonusQty, double price, double extra, double total, String nameTax, String nameUnits, String barcode,
    		String notes, boolean isPrintUnits, boolean isPrintBarcode, boolean isPrintNotes, boolean isPrintTax,
    		boolean isOrder, boolean isPrintPrice, boolean isPrintQty, boolean isShowGuide){
    	
    	//Set Value Extra
    	if(extra != 0 && Setting.isFinalPriceMatPrint){
    		// Spreads the extra charge into the unit price when the setting asks for final prices.
    		// For example, qty 4, price 10, extra 8 and total 40 become price 12 and total 48.
    		// extra is then zeroed, so the string overload draws no split total cell. With qty 0
    		// the double division gives an infinite or NaN price instead of throwing.
    		price += (extra / qty);
    		total += extra;
    		extra = 0;
    	}
    	
		// Formats every number through ArbDbFormat and hands off to the string overload, which
		// does all the layout.
		return drawDetails(cs, yTop, isBorder, nameSale, nameSaleEn, 
    			ArbDbFormat.qty(qty), ArbDbFormat.qty(bonusQty), ArbDbFormat.price(price), 
    			ArbDbFormat.price(extra), ArbDbFormat.price(total), nameTax, nameUnits, barcode,
    			notes, isPrintUnits, isPrintBarcode, isPrintNotes, isPrintTax, isOrder, 
    			isPrintPrice, isPrintQty, isShowGuide);
    }
    
    //Draw Bills Details
    public int drawDetails(Canvas cs, int yTop, boolean isBorder, String nameSale, String nameSaleEn, String qty, 
    		String bonusQty, String price, String extra, String total, String nameTax, String nameUnits, String barcode,
    		String notes, boolean isPrintUnits, boolean isPrintBarcode, boolean isPrintNotes, boolean isPrintTax,
    		boolean isOrder, boolean isPrintPrice, boolean isPrintQty, boolean isShowGuide){
    	// The row height starts at the default, may be replaced by the taller Latin height and may
    	// be increased by the discount height. It is returned so the caller knows how far to move
    	// yTop.
    	int rectH = pageRowHeight;//get row height
    	try{
    		//***************Set Widths
    		int widthRApp = 0;
        	int widthDisk = 0;
        	int widthPrice = 0;
        	int widthTotal = 0;
        	int widthQty = 0;
        	int widthUnits = 0;
        	int widthBarc = 0;
        	int widthNotes = 0;
        	int widthTax = 0;
        	
        	//Include Latin
        	boolean isEnableEn;
        	// The second, Latin name line is used only when it is non-empty and differs from the
        	// main name; otherwise the row keeps a single name.
        	if(nameSaleEn.equals("") || nameSaleEn.equals(nameSale)){
        		isEnableEn = false;
        	}else{
        		isEnableEn = true;
        		// The row needs room for two stacked name lines, so the taller row height is used.
        		rectH = getPageRowHeightLatin();
        	}

			//Include Extra
			boolean isEnableExtra;
			// A non-zero extra makes the total cell two-part (total, then total plus extra), so
			// the row grows by the discount row height.
			if(ArbConvert.StrToDouble(extra) != 0){
				rectH += getPageRowHeightDisk();
				isEnableExtra = true;
			}else{
				isEnableExtra = false;
			}

			//Edit Bonus Qty
			String retValue = "";
			// A bonus quantity is appended to the quantity text; for example, qty "5" with bonus
			// "1" prints "5 +1".
			if(ArbConvert.StrToDouble(bonusQty) != 0){
				retValue = " +" + bonusQty;
			}

        	// Order documents use a simpler layout without total, tax or barcode columns; the else
        	// branch handles full bills.
        	if(isOrder){
        		if(isPrintPrice){
        			//General Width
                	int genWidth = cs.getWidth() / 4;
                	
                	//Edit Width
                	if(isPrintNotes && isPrintUnits){
                		// With a price column, the base is 4 units: name 2, price 1, qty 1. Units
                		// add 1 and notes add 2. For example, a width of 576 with notes and units
                		// gives 576/7 = 82. That makes name 164, price 82, qty 82 and units 82,
                		// and notes take the remaining 166.
                		genWidth = cs.getWidth() / 7;
                	}else if(isPrintNotes){
                		genWidth = cs.getWidth() / 6;
                	}else if(isPrintUnits){
                		genWidth = cs.getWidth() / 5;
                	}
                	
                	//Edit Widths
                	widthRApp = genWidth * 2;
                	widthPrice = genWidth * 1;
                	widthQty = genWidth * 1;
                	
                	//If Units
                	if(isPrintUnits){
                		widthUnits = genWidth * 1;
                	}
                	
                	//If Notes
                	if(isPrintNotes){
                		// Notes take whatever is left rather than a fixed share, so the
                		// integer-division rounding is absorbed and the row spans the full width.
                		widthNotes = cs.getWidth() - (widthRApp + widthPrice + widthQty + widthUnits);
                	}
        		}else{
        			//General Width
                	int genWidth = cs.getWidth() / 3;
                	
                	//Edit Width
                	if(isPrintNotes && isPrintUnits){
                		// Without price the base is 3 units (name 2, qty 1), and units and notes
                		// widen the divisor the same way as above.
                		genWidth = cs.getWidth() / 6;
                	}else if(isPrintNotes){
                		genWidth = cs.getWidth() / 5;
                	}else if(isPrintUnits){
                		genWidth = cs.getWidth() / 4;
                	}
                	
                	//Edit Widths
                	widthRApp = genWidth * 2;
                	widthQty = genWidth * 1;
                	
                	//If Units
                	if(isPrintUnits){
                		widthUnits = genWidth * 1;
                	}
                	
                	//If Notes
                	if(isPrintNotes){
                		// As above, notes take the remainder so the columns add up to the canvas
                		// width exactly.
                		widthNotes = cs.getWidth() - (widthRApp + widthQty + widthUnits);
                	}
        		}
        	}else{
        		//Get Count Colunms Big
        		float cntCols = 4;
        		// Columns are weighted in units: name 3 and qty 1 give the base 4, price adds 2
        		// for price plus total, notes 2, tax 0.5, units 1 and barcode 1.5. For example,
        		// width 576 with price and tax gives 6.5 units and genWidth 88.
        		if(isPrintPrice) cntCols = 6;
        		if(isPrintNotes) cntCols += 2;
        		if(isPrintTax) cntCols += 0.5;
        		if(isPrintUnits) cntCols += 1;
        		if(isPrintBarcode) cntCols += 1.5;
        		
        		//Get General Width
        		int genWidth = (int)((float)cs.getWidth() / cntCols);
        		
        		//Get Width
        		widthRApp = genWidth * 3;
        		
        		//Print Price
        		if(isPrintPrice){
        			widthPrice = genWidth;
        			widthTotal = genWidth;
        		}
        		
        		//If Qty
        		if(isPrintQty){
        			widthQty = genWidth;
        		}else{
        			// When quantity is hidden, price and total each take 1.5 units. These widths
        			// are set whatever isPrintPrice says, so the drawing code, which draws any
        			// non-zero width, shows both columns.
        			widthTotal = (int)((double)genWidth * 1.5);
        			widthPrice = widthTotal;
        		}
        		
        		//If Tax
        		if(isPrintTax){
        			// The tax column gets half a unit; this may be overwritten below when tax is
        			// the last enabled column.
        			widthTax = (int)((float)genWidth / 2.0);
        		}
        		
        		//if Units
        		if(isPrintUnits){
        			widthUnits = genWidth;
        		}
        		
        		//If Barcode
        		if(isPrintBarcode){
        			// The barcode column gets one and a half units, because barcode text is longer
        			// than a number.
        			widthBarc = genWidth + (int)((float)genWidth / 2.0);
        		}
        		
        		//The last enabled column takes the remaining width
        		if(isPrintNotes && isPrintTax){
        			// The last enabled column in the order notes, tax, barcode, units, total, qty
        			// takes the leftover width. For example, 576 with price and tax: name 264,
        			// price 88, total 88 and qty 88 leave 48 for tax instead of its half unit of
        			// 44.
        			widthNotes = cs.getWidth() - (widthRApp + widthQty + widthPrice + widthTotal + widthTax + widthUnits + widthBarc);
        		}else if(isPrintNotes){
        			widthNotes = cs.getWidth() - (widthRApp + widthQty + widthPrice + widthUnits + widthBarc + widthTotal);
        		}else if(isPrintTax){
        			widthTax = cs.getWidth() - (widthRApp + widthQty + widthPrice + widthUnits + widthBarc + widthTotal);
        		}else if(isPrintBarcode){
        			widthBarc = cs.getWidth() - (widthRApp + widthQty + widthPrice + widthTotal + widthUnits);
        		}else if(isPrintUnits){
        			widthUnits = cs.getWidth() - (widthRApp + widthQty + widthPrice + widthTotal);
        		}else if(isPrintPrice){
        			widthTotal = cs.getWidth() - (widthRApp + widthQty + widthPrice);
        		}else{
        			// Only the name and qty columns remain, so qty takes everything after the
        			// name.
        			widthQty = cs.getWidth() - widthRApp;
        		}
        	}
    		
    		//Check Language
    		if(isUseRightLang()){
    			//************************************************************
        		//If Tax
        		int x2 = widthTax;
        		// In right-to-left layout, drawing starts at x = 0 with the columns that belong at
        		// the far end: tax, notes, barcode, total, price, qty, units. The name therefore
        		// lands at the right edge. x2 tracks the next left edge.
        		if(isPrintTax){
        			Rect rectDra1 = new Rect(0, yTop, x2, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameTax, isBorder, true, isShowGuide);
        		}
        		
        		//If Notes
        		int x1 = widthNotes;
        		if(isPrintNotes){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, notes, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//If Barcode
        		x1 = widthBarc;
        		if(isPrintBarcode){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, barcode, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//Edit Drawing
        		if(price.equals("") && total.equals("") && widthPrice != 0 && widthTotal != 0){
        			Rect rectDraw = new Rect(x2, yTop, x2 + widthPrice + widthTotal, rectH + yTop);
        			rectTextCenter(cs, rectDraw, Global.getNameGift(), isBorder, true, isShowGuide);
        			x2 += widthPrice + widthTotal;
        		}else{
        			//If Total
        			x1 = widthTotal;
        			if(x1 != 0){
        				Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        				// This cell is remembered so that the later total rows in drawTotalRow can
        				// place their values under the same column.
        				rectTotalHold = rectDra1;
        				// When there is an extra, a bordered cell with empty text draws the frame,
        				// then borderless halves hold the plain total on top and total plus extra
        				// below. For example, total "40" with extra "8" shows 40 over a formatted
        				// 48.
        				if(isEnableExtra){
                			rectTextCenter(cs, rectDra1, "", isBorder, true, isShowGuide);
                			
                			//Total
            				Rect rectDraTotal = new Rect(x2, yTop, x2 + x1, rectH / 2 + yTop);
            				rectTextCenter(cs, rectDraTotal, total, false, true, true);
                			
                			//Total And Extra
            				String totalExtra = ArbDbFormat.price(ArbConvert.StrToDouble(total) + ArbConvert.StrToDouble(extra));
            				rectDraTotal = new Rect(x2, yTop + rectH / 2, x2 + x1, rectH + yTop);
            				rectTextCenter(cs, rectDraTotal, totalExtra, false, true, isShowGuide);
                		}else{
                			rectTextCenter(cs, rectDra1, total, isBorder, true, isShowGuide);
                		}
        				x2 += x1;
        			}
        			
        			//If Price
            		x1 = widthPrice;
            		if(x1 != 0){
            			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
            			rectTextCenter(cs, rectDra1, price, isBorder, true, isShowGuide);
            			x2 += x1;
            		}
        		}
        		
        		//If Qty
        		x1 = widthQty;
        		if(isPrintQty){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			// A negative quantity is drawn through the overload that takes an extra 1.5f
        			// factor, so returns stand out from normal lines.
        			if(ArbConvert.StrToDouble(qty) < 0){
        				rectTextCenter(cs, rectDra1, qty + retValue, isBorder, 1.5f, true, isShowGuide);
        			}else{
        				rectTextCenter(cs, rectDra1, qty + retValue, isBorder, true, isShowGuide);
        			}
        			x2 += x1;
        		}
        		
        		//If Units
        		x1 = widthUnits;
        		if(isPrintUnits){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameUnits, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//If Name APP
        		x1 = widthRApp;
        		// For two names, the bordered rectangle is drawn once with no text, then each name
        		// goes in a borderless half. This avoids a frame line through the middle of the
        		// cell.
        		if(isEnableEn){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, "", isBorder, true, isShowGuide);
        			
        			rectDra1 = new Rect(x2, yTop, x2 + x1, yTop + rectH / 2);
        			rectTextCenter(cs, rectDra1, nameSale, false, true, isShowGuide);
        			
        			rectDra1 = new Rect(x2, yTop + rectH / 2, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameSaleEn, false, true, isShowGuide);
        		}else{
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameSale, isBorder, true, isShowGuide);
        		}
        		
    		}else{
    			//If Name APP
        		int x1 = widthRApp;
    			// Left-to-right layout starts with the name at x = 0 and then walks the columns in
    			// the reverse of the right-to-left order.
    			int x2 = 0;
    			if(isEnableEn){
    				Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, "", isBorder, true, isShowGuide);
        			
        			rectDra1 = new Rect(x2, yTop, x2 + x1, yTop + rectH / 2);
        			rectTextCenter(cs, rectDra1, nameSale, false, true, isShowGuide);
        			
        			rectDra1 = new Rect(x2, yTop + rectH / 2, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameSaleEn, false, true, isShowGuide);
				}else{
					Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameSale, isBorder, true, isShowGuide);
				}
    			
    			x2 += x1;
    			
    			//If Qty
        		x1 = widthQty;
        		if(isPrintQty){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			if(ArbConvert.StrToDouble(qty) < 0){
        				rectTextCenter(cs, rectDra1, qty + retValue, isBorder, 1.5f, true, isShowGuide);
        			}else{
        				rectTextCenter(cs, rectDra1, qty + retValue, isBorder, true, isShowGuide);
        			}
        			x2 += x1;
        		}
        		
        		//Edit Drawing
        		if(price.equals("") && total.equals("") && widthPrice != 0 && widthTotal != 0){
        			Rect rectDraw = new Rect(x2, yTop, x2 + widthPrice + widthTotal, rectH + yTop);
        			rectTextCenter(cs, rectDraw, Global.getNameGift(), isBorder, true, isShowGuide);
        			x2 += widthPrice + widthTotal;
        		}else{
        			//If Price
            		x1 = widthPrice;
            		if(x1 != 0){
            			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
            			rectTextCenter(cs, rectDra1, price, isBorder, true, isShowGuide);
            			x2 += x1;
            		}
            		
            		//If Total
        			x1 = widthTotal;
        			if(x1 != 0){
        				Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        				rectTotalHold = rectDra1;
        				if(isEnableExtra){
                			rectTextCenter(cs, rectDra1, "", isBorder, true, isShowGuide);
                			
                			//Total
            				Rect rectDraTotal = new Rect(x2, yTop, x2 + x1, rectH / 2 + yTop);
            				rectTextCenter(cs, rectDraTotal, total, false, true, true);
                			
                			//Total And Extra
            				String totalExtra = ArbDbFormat.price(ArbConvert.StrToDouble(total) + ArbConvert.StrToDouble(extra));
            				rectDraTotal = new Rect(x2, yTop + rectH / 2, x2 + x1, rectH + yTop);
            				rectTextCenter(cs, rectDraTotal, totalExtra, false, true, isShowGuide);
                		}else{
                			rectTextCenter(cs, rectDra1, total, isBorder, true, isShowGuide);
                		}
        				x2 += x1;
        			}
        		}
        		
        		//If Units
        		x1 = widthUnits;
        		if(isPrintUnits){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameUnits, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//If Barcode
        		x1 = widthBarc;
        		if(isPrintBarcode){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, barcode, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//If Notes
        		x1 = widthNotes;
        		if(isPrintNotes){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, rectH + yTop);
        			rectTextCenter(cs, rectDra1, notes, isBorder, true, isShowGuide);
        			x2 += x1;
        		}
        		
        		//If Tax
        		if(isPrintTax){
        			Rect rectDra1 = new Rect(x2, yTop, x2 + widthTax, rectH + yTop);
        			rectTextCenter(cs, rectDra1, nameTax, isBorder, true, isShowGuide);
        		}
    		}
    		
    		// The row height is returned, not the new y, so the caller adds it to its own yTop.
    		return rectH;//get row height
    	}catch(Exception e){
    		Global.addError("Acc094", e);
    		// Even after a drawing failure the computed height is returned, so the caller still
    		// advances past the partly drawn row.
    		return rectH;//get row height
    	}
    }
    //************************************************************
    //Draw Bills Details
    public void drawDetails(Canvas cs, int yTop, boolean isBorder, String name, double debit, double credit, 
    		String notes, boolean isPrintNotes){
    	// Formats debit and credit as prices and delegates to the string overload, which lays out
    	// the four-column journal row.
    	drawDetails(cs, yTop, isBorder, name, ArbDbFormat.price(debit), ArbDbFormat.price(credit), 
    			notes, isPrintNotes);
    }
    
    //Draw Bills Details
    public void drawDetails(Canvas cs, int yTop, boolean isBorder, String name, String debit, String credit, 
    		String notes, boolean isPrintNotes){
    	try{
    		//***************Set Widths
    		int widthName = 0;
        	int widthDebit = 0;
        	int widthCredit = 0;
        	int widthNotes = 0;
        	
        	//General Width
        	int genWidth = cs.getWidth() / 6;
        	
        	//Edit Width
        	genWidth = cs.getWidth() / 5;
        	// Without notes the base is 5 units; with notes it is 7. For example, width 576 with
        	// notes gives 82, so name 246, debit 82 and credit 82 leave notes 166. Without notes,
        	// 115 each for debit and credit leaves name 346.
        	if(isPrintNotes){
        		genWidth = cs.getWidth() / 7;
        	}
        	
        	//Edit Widths
        	widthName = genWidth * 3;
        	widthDebit = genWidth;
        	widthCredit = genWidth;
        	if(isPrintNotes){
        		widthNotes = cs.getWidth() - (widthName + widthDebit + widthCredit);
        	}else{
        		widthName = cs.getWidth() - (widthDebit + widthCredit);
        	}
    		
    		//Check Language
    		if(isUseRightLang()){
    			// Right-to-left order from x = 0 is notes, credit, debit, name, so the name sits
    			// at the right edge. These rows always use the default pageRowHeight.
    			int x2 = 0;
    			//Notes
    			int x1;
    			if(isPrintNotes){
    				x1 = widthNotes;
    				Rect rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    				rectTextCenter(cs, rectDra1, notes, isBorder, true);
    				x2 += x1;
    			}
    			
    			//Credit
    			Rect rectDra1 = new Rect(x2, yTop, x2 + widthCredit, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, credit, isBorder, true);
    			x2 += widthCredit;
    			
    			//Debit
    			rectDra1 = new Rect(x2, yTop, x2 + widthDebit, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, debit, isBorder, true);
    			x2 += widthDebit;
    			
    			//Name
    			rectDra1 = new Rect(x2, yTop, x2 + widthName, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, name, isBorder, true);
    		}else{
    			// Left-to-right order is name, debit, credit, then optional notes; notes width is
    			// 0 when disabled, so nothing is drawn there.
    			int x1 = widthName;
    			int x2 = 0;
    			
    			//Name
    			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, name, isBorder, true);
    			x2 += x1;
    			
    			//Debit
    			x1 = widthDebit;
    			rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, debit, isBorder, true);
    			x2 += x1;
    			
    			//Credit
    			x1 = widthCredit;
    			rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, credit, isBorder, true);
    			x2 += x1;
    			
    			//Notes
    			x1 = widthNotes;
    			if(isPrintNotes){
    				rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    				rectTextCenter(cs, rectDra1, notes, isBorder, true);
    			}
    		}
    		
    	}catch(Exception e){
    		Global.addError("Acc097", e);
    	}
    }
    
    //ArbPrint Text Body
    public void drawDetails(Canvas cs, int yTop, boolean isBorder, String name, String sale, String notes){
    	// widthName holds one seventh of the width and is given to the sale text, while widthSale
    	// holds three sevenths and is given to the name. For width 576 that is sale 82, name 246
    	// and notes the remaining 248.
    	try{
    		//Set Widths
    		int widthName = cs.getWidth() / 7;
    		int widthSale = widthName * 3;
    		int widthNotes = cs.getWidth() - (widthSale + widthName);
    		
    		//Check Language
    		if(isUseRightLang()){
    			// Right-to-left order from the left edge is notes, sale, name.
    			int x2 = 0;
    			
    			//Notes
    			int x1 = widthNotes;
    			Rect rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, notes, isBorder, true);
    			x2 += x1;
    			
    			//Sale
    			x1 = widthName;
    			rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, sale, isBorder, true);
    			x2 += x1;
    			
    			//Name
    			x1 = widthSale;
    			rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, name, isBorder, true);
    		}else{
    			//Set
        		int x1 = widthSale;
        		int x2 = 0;
        		Rect rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, name, isBorder, true);
    			x2 += x1;
    			
    			x1 = widthName;
        		rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, sale, isBorder, true);
    			x2 += x1;
    			
    			x1 = widthNotes;
        		rectDra1 = new Rect(x2, yTop, x2 + x1, pageRowHeight + yTop);
    			rectTextCenter(cs, rectDra1, notes, isBorder, true);
    		}
    		
    	}catch(Exception e){
    		Global.addError("Acc098", e);
    	}
    }
  //************************************************************
  //Draw Informations At The Bottom
    public int drawInformationBottom(Canvas cs, int yTop){
    	// The branch's PrintInfo, when non-empty, replaces the global printer information text.
    	// The chosen text is trimmed, so leading or trailing blank lines do not produce rows.
    	try{
    		//Get Info Text
    		String infoText = Setting.printerInformation;
    		if(!branchsInfo.PrintInfo.equals("")) infoText = branchsInfo.PrintInfo;
    		infoText = infoText.trim();
    		
    		//Check Text Info
    		if(infoText.equals("")){
    			// With no footer text, the position is returned unchanged and nothing is drawn.
    			return yTop;
    		}
    		
    		//Split
    		while(infoText.indexOf("\n") >= 0){
    			int foundAt = infoText.indexOf("\n");
    			String txtFound = infoText.substring(0, foundAt);
    			infoText = infoText.substring(foundAt + 1, infoText.length());
    			if(!txtFound.equals("")){
    				//Draw Rect
    				Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
            		rectTextCenter(cs, rectDra1, txtFound, false);
            		//Edit Height
            		yTop += pageRowHeight;
    			}
    		}
    		// The text after the last newline, or the whole text if there was none, is drawn as
    		// the final row.
    		if(!infoText.equals("")){
    			//Draw Rect
				Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        		rectTextCenter(cs, rectDra1, infoText, false);
        		//Edit Height
        		yTop += pageRowHeight;
			}
    		
    	}catch(Exception e){
    		Global.addError("Acc028", e);
    	}
    	// Returns the y below the last drawn footer line, or the original yTop when nothing was
    	// drawn or an error occurred.
    	return yTop;
    }
  //************************************************************
  //Draw User Name
	public int drawUser(Canvas cs, int yTop){
    	try{
    		// When user printing is off, nothing is queried and the position is returned
    		// unchanged.
    		if(Setting.isPrintUser == false) return yTop;
    		
    		//Open Query
    		ArbDbCursor cur = null;
    		try{
    			// getFieldName supplies the column expression aliased as Name, so the name printed
    			// follows whatever column that method picks; the row is looked up by the current
    			// Global.userGUID.
    			String sql = "select " + getFieldName() + " as Name," +
	    				" Address, Notes from Users where GUID = '" + Global.userGUID + "'";
	    		cur = Global.conSync().rawQuery(sql);
	    		// Only the first matching row is used; when no user row exists nothing is drawn
	    		// and yTop is unchanged.
	    		cur.moveToFirst();
	    		if(!cur.isAfterLast()){
	    			// The user's name always gets a row; the address and notes rows that follow
	    			// are drawn only when their values are non-empty.
	    			String userName = cur.getStr("Name");
	    			String userAddress = cur.getStr("Address");
	    			String userNotes = cur.getStr("Notes");
	    			
	    			//Draw Name
    				String drawText = getLangName(R.string.editor) + ": " + userName;
    				Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    				rectTextCenter(cs, rectDra1, drawText, false);
    				//Edit Height
    				yTop += pageRowHeight;
    				
    				//Draw Address
	    			if(!userAddress.equals("")){
	    				rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextCenter(cs, rectDra1, userAddress, false);
    					//Edit Height
    					yTop += pageRowHeight;
	    			}
	    			
	    			//Draw Notes
	    			if(!userNotes.equals("")){
	    				rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextCenter(cs, rectDra1, userNotes, false);
    					//Edit Height
    					yTop += pageRowHeight;
	    			}
	    		}
	    		
    		}finally{
    			// The cursor is closed in finally, so it is released even when drawing throws; the
    			// outer catch then logs the error.
    			if(cur != null) cur.close();
    		}
    	}catch(Exception e){
    		Global.addError("Acc028", e);
    	}
    	
    	return yTop;
    }
    //************************************************************
  //Draw Tax Details
    public int drawTax(Canvas cs, int yTop, double netValue){
    	// One setting chooses between a per-rate breakdown table and a two-line summary of price
    	// total and tax total.
    	if(Setting.isPrintTaxDetails){
    		return drawTaxDetails(cs, yTop, netValue);
    	}else{
    		return drawTaxTotal(cs, yTop);
    	}
    }
    
    //************************************************************
  //Draw Tax Total
    public int drawTaxTotal(Canvas cs, int yTop){
    	try{
    		//Set Values
    		String taxName = "";
    		double priceTotal = 0;
    		double vatTotal = 0;

    		//Get Total Price And Tax
			for(int r=0; r<taxField.length; r++){
				if(taxField[r].ratio != -1){
					if(taxField[r].ratio !=0 && !taxField[r].name.equals("")){
						taxName = taxField[r].name + " " + ArbDbFormat.price(taxField[r].ratio) + "% ";
					}
					// Negative VAT is counted by its absolute value, and the slot's price is
					// reduced by it. For example, price 115 with VAT -15 adds 100 to the price
					// total and 15 to the VAT total, while price 100 with VAT 15 adds 100 and 15.
					if(taxField[r].vat < 0){
						vatTotal += (taxField[r].vat * -1);
					}else{
						vatTotal += taxField[r].vat;
					}
					priceTotal += taxField[r].price;
					if(taxField[r].vat < 0) priceTotal += taxField[r].vat;
				}
			}
    		
			//Zero
			if(vatTotal == 0) return yTop;
			
    		//Check Language
    		if(isUseRightLang()){
			//Total Price
    			Rect rectDraw = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
				// isInput selects the purchases label instead of the sales label. Both language
				// branches draw the same two rows; the alignment differs only inside drawTotalRow.
				if(isInput){
					drawTotalRow(cs, rectDraw, getLangName(R.string.purchases_value), 
							ArbDbFormat.price(priceTotal), false);
				}else{
					drawTotalRow(cs, rectDraw, getLangName(R.string.sales_value), 
							ArbDbFormat.price(priceTotal), false);
				}
				yTop += pageRowHeight;
				
				//Tax Value
				rectDraw = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
				drawTotalRow(cs, rectDraw, taxName, 
						ArbDbFormat.price(vatTotal), false);
				yTop += pageRowHeight;
    		}else{
    			//Get Rect All
    			Rect rectDraw = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			if(isInput){
					drawTotalRow(cs, rectDraw, getLangName(R.string.purchases_value), 
							ArbDbFormat.price(priceTotal), false);
				}else{
					drawTotalRow(cs, rectDraw, getLangName(R.string.sales_value), 
							ArbDbFormat.price(priceTotal), false);
				}
				//Edit Height
				yTop += pageRowHeight;
				
				
				//Tax Value
				rectDraw = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
				drawTotalRow(cs, rectDraw, taxName, 
						ArbDbFormat.price(vatTotal), false);
				yTop += pageRowHeight;
			}
    		
    	}catch (Exception e){
    		Global.addError("Acc409", e);
    	}
    	
    	return yTop;
    }
    
    //************************************************************
    //Draw Tax Details
    public int drawTaxDetails(Canvas cs, int yTop, double netValue){
    	// isDraw makes the header row appear once, before the first used slot. isDrawTotal adds a
    	// fourth "total" column when the computed gross does not match netValue.
    	boolean isDraw = true;
    	boolean isDrawTotal = false;
    	try{
    		//Get Total Price And Tax
    		double priceTotal = 0;
			// priceTotal is assigned, not summed, so the comparison uses the gross of the last
			// used slot. For example, price 100 with VAT 15 gives 115, and if netValue is 115 only
			// three columns are drawn.
			for(int r=0; r<taxField.length; r++){
				if(taxField[r].ratio != -1){
					if(taxField[r].vat < 0){
						priceTotal = taxField[r].price;
					}else{
						priceTotal = taxField[r].price + taxField[r].vat;
					}
				}
			}
			
    		//Check Is Draw Total
			if(priceTotal != netValue) isDrawTotal = true;
			
			//Start Draw
			for(int r=0; r<taxField.length; r++){
				if(taxField[r].ratio != -1){
					if(isDraw){
						String rectLabel = getLangName(R.string.vat_ratio);
						String rectVatValue = getLangName(R.string.vat_amount);
						String taxValue = getLangName(R.string.net);
						String totalValue = getLangName(R.string.total);
						//Check Language
			    		if(isUseRightLang()){
			    			int x2 = 0;
			    			int widthRect = cs.getWidth() / 3;
			    			// The canvas is split into thirds, or quarters when the total column
			    			// is added; for width 576 that is 192 or 144 per column.
			    			if(isDrawTotal) widthRect = cs.getWidth() / 4;
			    			
			    			//Total
			    			if(isDrawTotal){
			    				//Edit Rect
		    					Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
		    					rectTextCenter(cs, rect3, totalValue, false);
		    					//Edit X2
		    					x2 = x2 + widthRect;
			    			}
			    			
			    			//Draw Tax Value
	    					Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    					rectTextCenter(cs, rect3, rectVatValue, false);
	    					//Edit X2
	    					x2 = x2 + widthRect;
	    					
	    					//Draw Original Value
		    				rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
		    				rectTextCenter(cs, rect3, taxValue, false);
		    				//Edit X2
	    					x2 = x2 + widthRect;
		    				
		    				//Draw Old Value
	    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    					rectTextCenter(cs, rect3, rectLabel, false);
	    					yTop += pageRowHeight;
	    					
			    		}else{
			    			int x2 = 0;
			    			int widthRect = cs.getWidth() / 3;
			    			if(isDrawTotal) widthRect = cs.getWidth() / 4;
			    			
			    			//Old Value
			    			Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
			    			rectTextCenter(cs, rect3, rectLabel, false);
	    					//Edit X2
	    					x2 = x2 + widthRect;
	    					
	    					//Original Value
		    				rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
		    				rectTextCenter(cs, rect3, taxValue, false);
		    				//Edit X2
	    					x2 = x2 + widthRect;
		    				
		    				//Draw Tax Value
	    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    					rectTextCenter(cs, rect3, rectVatValue, false);
	    					//Edit X2
	    					x2 = x2 + widthRect;
	    					
	    					//Draw Total
			    			if(isDrawTotal){
			    				//Edit Rect
		    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
		    					rectTextCenter(cs, rect3, totalValue, false);
			    			}
			    			//Edit Height
							yTop += pageRowHeight;
			    		}
					}
					
					// Cleared after the first used slot so the header is not repeated for later
					// slots.
					isDraw = false;
					
					//Get Values
					String ratioValue = taxField[r].name + "  " + ArbDbFormat.price(taxField[r].ratio) + " %";
					String rectVatValue;
					// The VAT cell always shows a non-negative amount, whatever sign was
					// accumulated.
					if(taxField[r].vat < 0){
						rectVatValue = ArbDbFormat.price(taxField[r].vat * -1);
					}else{
						rectVatValue = ArbDbFormat.price(taxField[r].vat);
					}
					
					//Tax Value
					String taxValue;
					String totalValue;
					// A negative VAT means the stored price already includes the tax. For example,
					// price 115 with VAT -15 shows net 100 and total 115, while price 100 with VAT
					// 15 shows net 100 and total 115.
					if(taxField[r].vat < 0){
						taxValue = ArbDbFormat.price(taxField[r].price + taxField[r].vat);
						totalValue = ArbDbFormat.price(taxField[r].price);
					}else{
						taxValue = ArbDbFormat.price(taxField[r].price);
						totalValue = ArbDbFormat.price(taxField[r].price + taxField[r].vat);
					}
					
					//Check Language
		    		if(isUseRightLang()){
		    			// Right-to-left order from x = 0 is total (if shown), VAT, net, ratio; the
		    			// left-to-right branch draws the same cells in reverse.
		    			int x2 = 0;
		    			int widthRect = cs.getWidth() / 3;
		    			if(isDrawTotal) widthRect = cs.getWidth() / 4;
		    			
		    			//Total
		    			if(isDrawTotal){
		    				//Edit Rect
	    					Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    					rectTextCenter(cs, rect3, totalValue, false);
	    					//Edit X2
	    					x2 = x2 + widthRect;
		    			}
		    			
		    			//Draw Tax Value
    					Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
    					rectTextCenter(cs, rect3, rectVatValue, false);
    					//Edit X2
    					x2 = x2 + widthRect;
    					
    					//Draw Original Value
	    				rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    				rectTextCenter(cs, rect3, taxValue, false);
	    				//Edit X2
    					x2 = x2 + widthRect;
	    				
	    				//Draw Old Value
    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
    					rectTextCenter(cs, rect3, ratioValue, false);
    					//Edit Height
						yTop += pageRowHeight;
    				}else{
    					int x2 = 0;
		    			int widthRect = cs.getWidth() / 3;
		    			if(isDrawTotal) widthRect = cs.getWidth() / 4;
		    			
		    			//Old Value
		    			Rect rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
		    			rectTextCenter(cs, rect3, ratioValue, false);
    					//Edit X2
    					x2 = x2 + widthRect;
    					
    					//Original Value
	    				rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    				rectTextCenter(cs, rect3, taxValue, false);
	    				//Edit X2
    					x2 = x2 + widthRect;
	    				
	    				//Draw Tax Value
    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
    					rectTextCenter(cs, rect3, rectVatValue, false);
    					//Edit X2
    					x2 = x2 + widthRect;
    					
    					//Draw Total
		    			if(isDrawTotal){
		    				//Edit Rect
	    					rect3 = new Rect(x2, yTop, x2 + widthRect, yTop + pageRowHeight);
	    					rectTextCenter(cs, rect3, totalValue, false);
		    			}
    					//Edit Height
						yTop += pageRowHeight;
    				}
					
				}
			}
    		
    	}catch (Exception e){
    		Global.addError("Acc409", e);
    	}
    	
    	return yTop;
    }
    
    //************************************************************
    //Draw Total Qty
    public int drawTotalQty(Canvas cs, int yTop, double totalQty){
    	// When the setting is off, the position is returned unchanged and no row is drawn.
    	if(Setting.isPrintTotalQty == false) return yTop;
    	try{
    		//Edit Rect
    		Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + (int)((double)pageRowHeight * 1.5));
			String valueTotal = getLangName(R.string.total_mats) + ": " + ArbDbFormat.qty(totalQty);
			// The text is centered with a border through the overload taking a 1.2f factor.
			rectTextCenter(cs, drawRect, valueTotal, true, 1.2f, false, false);
			yTop += (int)((double)pageRowHeight * 1.5);
    	}catch (Exception e){
    		Global.addError("Acc409", e);
    	}
    	
    	return yTop;
    }
    //************************************************************
    //Get Extra Name
    public String getNameExtra(){
    	// Returns the localized "extra" label, or an empty string if resource lookup throws.
    	try{
    		return getLangName(R.string.acc_extra);
    	}catch(Exception e){
    		Global.addError("Acc079", e);
    	}
    	return "";
    }
  //************************************************************
  //Draw Total Price
    public int drawTotal(Canvas cs, int yTop, double totalPecent, double totalDisk, double totalPercentTax, 
    		double totalTax, double totalExtra, double totalPayCash, double totalPayBank, double totalPrice, double paid, double totalNet){
    	// A currency code of "1" is cleared here, and the field keeps that cleared value for later
    	// calls. Any other code is appended after the net amount.
    	try{
    		//Zero Currency
    		if(currencyCode.trim().equals("1")) currencyCode = "";
    		
    		//Check Total Percent
    		String totalPercentStr = "";
    		// The discount text becomes "percent%  amount" when a percentage is set; for example,
    		// 10 and 5 print as the formatted "10%  5". Otherwise only the amount is shown.
    		if(totalPecent != 0){
    			totalPercentStr = ArbDbFormat.price(totalPecent) + "%  " + ArbDbFormat.price(totalDisk);
    		}else{
    			totalPercentStr = ArbDbFormat.price(totalDisk);
    		}
    		
    		//Check Total Percent
    		String totalPercentTaxStr = "";
    		// The tax text is built the same way from the tax percentage and tax amount.
    		if(totalPercentTax != 0){
    			totalPercentTaxStr = ArbDbFormat.price(totalPercentTax) + "%  " + ArbDbFormat.price(totalTax);
    		}else{
    			totalPercentTaxStr = ArbDbFormat.price(totalTax);
    		}
    		
    		//Check Language
    		if(isUseRightLang()){
    			//Print Total Price
    			if(totalDisk != 0 || totalTax != 0 || totalExtra != 0 || totalPayCash != 0 ||totalPayBank != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.total);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPrice), false);
        			yTop += pageRowHeight;
    			}
        		
    			//Print Discount
    			if(totalDisk != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.discount1);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					totalPercentStr, false);
        			yTop += pageRowHeight;
    			}
    			
    			//If Extra
    			if(totalExtra != 0){
    				//Get Rect
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String nameExtra = getNameExtra();
        			drawTotalRow(cs, drawRect, nameExtra, 
        					ArbDbFormat.price(totalExtra), false);
        			yTop += pageRowHeight;
    			}
    			
        		//If Percent Tax
        		if(totalTax != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getTaxName();
        			drawTotalRow(cs, drawRect, valueTotal, 
        					totalPercentTaxStr, false);
        			yTop += pageRowHeight;
        		}
    			
        		//If Pay Cash
        		if(totalPayCash != 0){
    				Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.cash_payment);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPayCash), false);
        			yTop += pageRowHeight;
    			}
        		
        		//If Pay Bank
        		if(totalPayBank != 0){
    				Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.bank_payment);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPayBank), false);
        			yTop += pageRowHeight;
    			}
    			
    			//Print Paid And Residual
        		if(paid != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.paid);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(paid, true), false);
        			yTop += pageRowHeight;
        			
        			drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String Residual = getLangName(R.string.residual);
        			drawTotalRow(cs, drawRect, Residual, 
        					ArbDbFormat.price(paid - totalNet, true), false);
        			yTop += pageRowHeight;
        		}
        		
        		//Print Total Value
        		Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight * 2);
    			String valueNet = getLangName(R.string.net);
    			// Writes the current language index to the app's message log on every call.
    			Global.addMes("************indexLangUser: " + Setting.indexLangUser);
    			if(Setting.indexLangUser == 5) valueNet = getLangName(R.string.gross);
    			rectTextCenter(cs, drawRect, valueNet +  ": " + 
    					ArbDbFormat.pricePrint(totalNet) + currencyCode, true, 1.5f, false, false);
    			
    		}else{
    			//Print Total Price
    			if(totalDisk != 0 || totalTax != 0 || totalExtra != 0 || totalPayCash != 0 ||totalPayBank != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.total);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPrice), false);
        			yTop += pageRowHeight;
    			}
        		
        		//Print Discount
        		if(totalDisk != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.discount1);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					totalPercentStr, false);
        			yTop += pageRowHeight;
    			}
    			
    			//If Extra
        		if(totalExtra != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String nameExtra = getNameExtra();
        			drawTotalRow(cs, drawRect, nameExtra, 
        					ArbDbFormat.price(totalExtra), false);
        			yTop += pageRowHeight;
    			}
    			
        		//If Percent Tax
        		if(totalTax != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getTaxName();
        			drawTotalRow(cs, drawRect, valueTotal, 
        					totalPercentTaxStr, false);
        			yTop += pageRowHeight;
        		}
    			
        		//If Pay Cash
        		if(totalPayCash != 0){
    				Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.cash_payment);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPayCash), false);
        			yTop += pageRowHeight;
    			}
        		
        		//If Pay Bank
        		if(totalPayBank != 0){
    				Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.bank_payment);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(totalPayBank), false);
        			yTop += pageRowHeight;
    			}
    			
    			//Print Paid And Residual
        		if(paid != 0){
        			Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String valueTotal = getLangName(R.string.paid);
        			drawTotalRow(cs, drawRect, valueTotal, 
        					ArbDbFormat.price(paid, true), false);
        			yTop += pageRowHeight;
        			
        			drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			String Residual = getLangName(R.string.residual);
        			drawTotalRow(cs, drawRect, Residual, 
        					ArbDbFormat.price(paid - totalNet, true), false);
        			yTop += pageRowHeight;
        		}
        		
        		//Print Total Value
        		Rect drawRect = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight * 2);
    			String valueNet = getLangName(R.string.net);
    			Global.addMes("************indexLangUser: " + Setting.indexLangUser);
    			if(Setting.indexLangUser == 5)  valueNet = getLangName(R.string.gross);
    			rectTextCenter(cs, drawRect, valueNet +  ": " + 
    					ArbDbFormat.pricePrint(totalNet) + currencyCode, true, 1.5f, false, false);
    		}
    		
    		//The net row is two rows high
    		return yTop + (pageRowHeight * 2);
    	}catch (Exception e){
    		Global.addError("Acc044", e);
    		// On failure, the position reached before the error is returned, with no allowance for
    		// the net row.
    		return yTop;
    	}
    }
    //************************************************************
    //Draw Total Row
    public void drawTotalRow(Canvas cs, Rect rect, String left, String right, boolean isBorder) {
    	// In split mode the label is aligned to the reading side, and the value is centered in a
    	// copy of the row whose left and right edges come from the last item row's total cell.
    	// Otherwise label and value share one aligned string. rectTotalHold is not cleared here,
    	// so it keeps the geometry of the latest item row drawn.
    	if(rectTotalHold != null && Setting.isPrintTotalDown){
    		//Check Language
    		if(isUseRightLang()){
    			rectTextRight(cs, rect, left + ": ", isBorder);
    		}else{
    			rectTextLeft(cs, rect, left + ": ", isBorder);
    		}
    		//Value under the total column
    		Rect rect1 = new Rect(rect);
    		rect1.left = rectTotalHold.left;
    		rect1.right = rectTotalHold.right;
    		rectTextCenter(cs, rect1, right, isBorder, false, false);
		}else{
			//Check Language
    		if(isUseRightLang()){
    			rectTextRight(cs, rect, left + ": " + right, isBorder);
    		}else{
    			rectTextLeft(cs, rect, left + ": " + right, isBorder);
    		}
		}
	}
    //************************************************************
    //Get Tax Name
    private String getTaxName(){
    	// A non-empty held name takes priority; otherwise the localized default tax label is used.
    	if(!taxNameHold.equals("")){
    		return taxNameHold;
    	}else{
    		return getLangName(R.string.tax);
    	}
    }
  //************************************************************
    //Draw Customers Informations
    public int drawCustInfo1(Canvas cs, String custGUID, int yTop){
    	// The all-zero GUID means no customer, so nothing is queried or drawn.
    	if(custGUID.equals("00000000-0000-0000-0000-000000000000")) return yTop;
    	//**************Get Custmer Information
    	try{
    		String phoneCust = "";
    		String mobileCust = "";
    		String addressCust = "";
    		String addressCust2 = "";
    		String notesCust = "";
    		String latCust = "";
    		String longCust = "";
    		
    		//********Get Info
    		String sql = " select Phone, Mobile, Address, " +
    			" Address2, Notes, Latitude, Longitude from Customers where GUID = '" + custGUID + "'";
    		// If the customer row is missing, every field stays empty; no text lines are drawn and
    		// the QR code has no content.
    		ArbDbCursor cur = null;
    		try{
    			cur = Global.conSync().rawQuery(sql);
    			cur.moveToFirst();
    			if(!cur.isAfterLast()){
    				phoneCust = cur.getStr("Phone");
    				mobileCust = cur.getStr("Mobile");
    				addressCust = cur.getStr("Address");
    				addressCust2 = cur.getStr("Address2");
    				notesCust = cur.getStr("Notes");
    				latCust = cur.getStr("Latitude");
    				longCust = cur.getStr("Longitude");
    			}
    		}finally{
    			if(cur != null) cur.close();
    		}
    		
    		//********Get Address
    		String addressWriten = addressCust;
    		// The second address replaces the first only when isPrintAddress2 is set and the
    		// second address is non-empty.
    		if (isPrintAddress2 && !addressCust2.equals("")) addressWriten = addressCust2;
    	
    		//********Is Any Information Printed
    		boolean isPrint = false;
    		
    		//********Print Informations
    		if (isPrintCustInfo) {
    			if (isUseRightLang()) {
    				//Phone
    				if (!phoneCust.equals("")){
    					// yTop is advanced before each line is drawn, so the block starts one row
    					// below the incoming position. This leaves a blank row above the customer
    					// details.
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextRight(cs, rectDra1, getLangName(R.string.phone) + ": " + phoneCust, false, true);
    					isPrint = true;
    				}
    				
    				//Get Mobile
    				if (!mobileCust.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextRight(cs, rectDra1, getLangName(R.string.mobile) + ": " + mobileCust, false, true);
    					isPrint = true;
    				}
    				
    				//Get Address
    				if (!addressWriten.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextRight(cs, rectDra1, getLangName(R.string.address) + ": " + addressWriten, false, true);
    					isPrint = true;
    				}
    				//Notes
    				if (!notesCust.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextRight(cs, rectDra1, getLangName(R.string.notes) + ": " + notesCust, false, true);
    					isPrint = true;
    				}
    			}else {
    				//Phone
    				if (!phoneCust.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextLeft(cs, rectDra1, getLangName(R.string.phone) + ": " + phoneCust, false, true);
    					isPrint = true;
    				}
    				
    				//Get Mobile
    				if (!mobileCust.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextLeft(cs, rectDra1, getLangName(R.string.mobile) + ": " + mobileCust, false, true);
    					isPrint = true;
    				}
    				
    				//Address
    				if (!addressWriten.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextLeft(cs, rectDra1, getLangName(R.string.address) + ": " + addressWriten, false, true);
    					isPrint = true;
    				}
    				//Notes
    				if (!notesCust.equals("")){
    					yTop += pageRowHeight;
    					Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    					rectTextLeft(cs, rectDra1, getLangName(R.string.notes) + ": " + notesCust, false, true);
    					isPrint = true;
    				}
    			}
    			
    			//*******If Print Information
    			if (isPrint) yTop += pageRowHeight;
    		}
    		
    		//********Print QR Code
    		//Check Is Enable QR
    		if(Setting.isPrintCustInfoQr && !ArbDbSecurity.isDemo()){
    			//Set Text
    			String qrStr = "";
    			// The QR text joins the non-empty phone, mobile, address and notes, each followed
    			// by a newline. A map link is appended only when both latitude and longitude are
    			// present.
    			if(!phoneCust.equals("")) qrStr += phoneCust + "\n";
    			if(!mobileCust.equals("")) qrStr += mobileCust + "\n";
    			if(!addressWriten.equals("")) qrStr += addressWriten + "\n";
    			if(!notesCust.equals("")) qrStr += notesCust + "\n";
    			if(!latCust.equals("") && !longCust.equals("")){
    				qrStr += "http://maps.google.com/maps?q=loc:" + latCust + "," + longCust;
    			}
    			
        		//Print QR
    			int QRCodeWidth = pageRowHeight * 5;
    			// encodeQR returns null for empty content or on failure, in which case no gap is
    			// added and yTop stays put.
    			Bitmap bmCode = encodeQR(QRCodeWidth, qrStr);
        		if(bmCode != null){
        			//Get Rectangles
        			yTop += pageRowHeight / 2;
        			// Centering uses the pageWidth field rather than the canvas width; for
        			// example, pageWidth 576 and a 150-pixel code give a left edge of 213.
        			int rectLeft = (pageWidth - QRCodeWidth) / 2;
        			Rect rectDist = new Rect(rectLeft, yTop, rectLeft + QRCodeWidth, QRCodeWidth + yTop);
        			yTop += QRCodeWidth;
        			//Draw
        			cs.drawBitmap(bmCode, null, rectDist, null); 
        		}
    		}
    	}catch(Exception e){
    		Global.addError("Acc092", e);
    	}
    	
    	return yTop;
    }
    
    //********************************************************************
    //Draw Barcode Invoice
    public int drawBarcodeInvoice(Canvas cs, String billGUID, String Num, int yTop){
    	//Check This Demo
    	if(ArbDbSecurity.isDemo()) return yTop;
    	
    	// The barcode and the QR code are independent, and each adds its own half-row gap plus its
    	// height only when its bitmap was produced.
    	try{
        	//*******************Print Barcode
        	//Check If Barcode Enable
    		if(Setting.isPrintBarcodeInvoice){
    			//Print Barcode
    			int QRCodeHeight = pageRowHeight * 2;
    			int QRCodeWidth = QRCodeHeight * 5;
    			// The bill number is the barcode content; encodeBarcode pads it to nine digits and
    			// returns null for an empty number.
    			Bitmap bmCode = encodeBarcode(QRCodeWidth, QRCodeHeight, Num);
    			if(bmCode != null){
    				//Get Rectangles
        			yTop += pageRowHeight / 2;
        			int rectLeft = (pageWidth - QRCodeWidth) / 2;
        			Rect rectDist = new Rect(rectLeft, yTop, rectLeft + QRCodeWidth, QRCodeHeight + yTop);
        			yTop += QRCodeHeight;
        			//Draw
        			cs.drawBitmap(bmCode, null, rectDist, null); 
    			}
    		}
    		//***************************Print QR
    		if (Setting.isPrintQrInvoice || (Global.isConOffline1 && Setting.isPrintQrInvoiceOffline)) {
    			//Print QR
    			int QRCodeWidth = pageRowHeight * 5;
    			// The QR code encodes the bill GUID. It is printed when the QR setting is on, or
    			// when offline with the offline QR setting on.
    			Bitmap bmCode = encodeQR(QRCodeWidth, billGUID);
        		if(bmCode != null){
        			//Get Rectangles
        			yTop += pageRowHeight / 2;
        			int rectLeft = (pageWidth - QRCodeWidth) / 2;
        			Rect rectDist = new Rect(rectLeft, yTop, rectLeft + QRCodeWidth, QRCodeWidth + yTop);
        			yTop += QRCodeWidth;
        			//Draw
        			cs.drawBitmap(bmCode, null, rectDist, null); 
        		}
        	}
    	}catch(Exception e){
    		// Errors are logged, and the position reached before the failure is returned.
    		Global.addError("Acc093", e);
    	}
    	
    	return yTop;
    }
    //********************************************************************
    private Bitmap encodeQR(int QRCodeWidth, String content){
    	// Empty content returns null without calling ZXing, and callers treat null as "draw
    	// nothing". The UTF-8 hint lets non-ASCII text such as Arabic names be encoded.
    	try{
    		//Check If Enable
    		if(content.equals("")) return null;
    		//Encode Hints
    		Map<EncodeHintType, Object> tempHashtable = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    		//Set Char Set
    		tempHashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");
	        //Get BitMatrix
	        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, QRCodeWidth, QRCodeWidth, tempHashtable); 
	        //Get Height and Width
	        int matrixWidth = bitMatrix.getWidth();
	        // ZXing may return a matrix of a different size from the one requested, so the pixel
	        // buffer is sized from the actual matrix.
	        int matrixHeight = bitMatrix.getHeight();
	        int []pixels = new int[matrixWidth * matrixHeight]; 
	        //Sets Color
	        int offset;
	        // Fills the buffer row by row, with index h * width + w, black for set modules and
	        // white otherwise.
	        for (int h = 0; h < matrixHeight; h++) { 
	            offset = h * matrixWidth; 
	            for (int w = 0; w < matrixWidth; w++) { 
	                pixels[offset + w] = bitMatrix.get(w, h) ? Color.BLACK : Color.WHITE; 
	            } 
	        } 

	        //Get BitMap
	        Bitmap bmCode = Bitmap.createBitmap(matrixWidth, matrixHeight, 
	        		Bitmap.Config.ARGB_8888); 
	        //Set Pixels
	        bmCode.setPixels(pixels, 0, QRCodeWidth, 0, 0, matrixWidth, matrixHeight);
	        //Return Value
	        return bmCode;
    	}catch (Exception e){
    		// Any encoding or bitmap failure is logged and reported as null, so the caller skips
    		// the image.
    		Global.addError("Acc506", e);
    		return null;
    	}
    } 
    //************************************************************************
    private Bitmap encodeBarcode(int QRCodeWidth, int QRCodeHeight, String content){
    	// Empty content returns null before padding, so an empty number prints no barcode.
    	try{
        	//Check If Enable
        	if(content.equals("")) return null;
        	//Pad the number to at least 9 digits
        	while(content.length() < 9){
        		// Left-pads with zeros to at least nine characters; for example, "123" becomes
        		// "000000123", and longer numbers are left unchanged.
        		content = "0" + content;
        	}
	        //Get BitMatrix
	        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, 
	        		BarcodeFormat.CODE_128, QRCodeWidth, QRCodeHeight, null); 
	        // A null matrix is treated like a failure and reported as null.
	        if(bitMatrix == null) return null;
	        //Get Height and Width
	        int matrixWidth = bitMatrix.getWidth();
	        int matrixHeight = bitMatrix.getHeight();
	        int []pixels = new int[matrixWidth * matrixHeight]; 
	        //Sets Color
	        int offset;
	        // Converts the matrix to black and white pixels row by row, the same way as the QR
	        // conversion.
	        for (int h = 0; h < matrixHeight; h++) { 
	            offset = h * matrixWidth; 
	            for (int w = 0; w < matrixWidth; w++) { 
	                pixels[offset + w] = bitMatrix.get(w, h) ? Color.BLACK : Color.WHITE; 
	            } 
	        } 

	        //Get BitMap
	        Bitmap bmCode = Bitmap.createBitmap(matrixWidth, matrixHeight, 
	        		Bitmap.Config.ARGB_8888); 
	        //Set Pixels
	        bmCode.setPixels(pixels, 0, QRCodeWidth, 0, 0, matrixWidth, matrixHeight);
	        //Return Value
	        return bmCode;
    	}catch (Exception e){
    		// Content that Code 128 cannot encode ends up here and yields null.
    		Global.addError("Acc684", e);
    		return null;
    	}
    }
    
  //*****************************************************************
    //Draw Customers Balance
    public int drawBalanceCustomer(Canvas cs, int yTop){
    	// Skipped when the setting is off, for the all-zero GUID, and for one more fixed customer
    	// GUID checked below.
    	try{
    		//Check Is Enable
    		if(Setting.isPrintBalanceCust == false) return yTop;
    		//Check Customer GUID
    		if(customerGUID.equals("00000000-0000-0000-0000-000000000000")) return yTop;
    		// This specific customer GUID is excluded from balance printing just like the empty
    		// one.
    		if(customerGUID.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492")) return yTop;
    		
        	//**************Get Custmer Account GUID
    		String sql = "AccountGUID";
    		// The customer's AccountGUID is looked up first, because the balance is fetched by
    		// account and customer together.
    		String whrStr = "GUID = '" + customerGUID + "'";
    		// The raw balance is then divided by currencyVal to show it in the bill's currency;
    		// for example, 300 with currencyVal 3.75 prints 80.
    		String accGUID = Global.conSync().getValueGuid("Customers", sql, whrStr);
    		//Get Balance
        	double balance = Global.getBalanceAccount(accGUID, customerGUID);
        	//Edit Balance
        	balance = balance / currencyVal;
        	//Check Balance
        	if(Global.isBalanceZero(balance)) return yTop;
        	
        	//Draw Balance
        	Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + getPageRowHeightBig());
        	// A near-zero balance, as judged by Global.isBalanceZero, is skipped; otherwise the
        	// balance is drawn in a big-height row at factor 1.0F.
        	String balanceStr = getLangName(R.string.current_balance) + ": " + ArbDbFormat.price(balance);
    		rectTextCenter(cs, rectDra1, balanceStr, false, 1.0F);
    		yTop += getPageRowHeightBig();
    	}catch(Exception e){
    		Global.addError("Acc048", e);
    	}
    	
    	return yTop;
    }
    
  //*****************************************************************
    //Draw Account Balance
    public int drawBalanceAccount(Canvas cs, int yTop){
    	// Skipped when the setting is off or no account is set; the customer linked to the account
    	// is then found by reverse lookup.
    	try{
    		//Check Is Enable
    		if(Setting.isPrintBalanceAcc == false) return yTop;
    		//Check Account GUID
    		if(accountGUID.equals("00000000-0000-0000-0000-000000000000")) return yTop;
    		
        	//**************Get Customer GUID Of The Account
    		String sql = "GUID";
    		// Looks up the customer whose AccountGUID matches, so the same balance function as in
    		// the customer version can be used.
    		String whrStr = "AccountGUID = '" + accountGUID + "'";
    		String custGUID = Global.conSync().getValueGuid("Customers", sql, whrStr);
    		//Get Balance
        	double balance = Global.getBalanceAccount(accountGUID, custGUID);
        	//Edit Balance
        	balance = balance / currencyVal;
        	//Check Balance
        	if(balance == 0) return yTop;
        	
        	//Draw Balance
        	Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + getPageRowHeightBig());
        	String balanceStr = getLangName(R.string.current_balance) + ": " + ArbDbFormat.price(balance);
    		// After conversion by currencyVal, only an exactly zero balance is skipped; this
    		// version draws at factor 2.0F in a big-height row.
    		rectTextCenter(cs, rectDra1, balanceStr, false, 2.0F);
    		yTop += getPageRowHeightBig();
    	}catch(Exception e){
    		Global.addError("Acc048", e);
    	}
    	
    	return yTop;
    }
    
  //*****************************************************************
  //Draw Tax Number
    public int drawTaxNumber(Canvas cs, int yTop){
    	// Prints the company tax number from settings as one centered row.
    	try{
    		String taxNumber = Setting.taxNumber;
    		// An empty tax number prints nothing and leaves the position unchanged.
    		if(taxNumber.equals("")) return yTop;
    		
        	//Draw Tax Number
        	Rect rectDra1 = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        	taxNumber = getLangName(R.string.tax_number) + " " + taxNumber;
    		rectTextCenter(cs, rectDra1, taxNumber, false);
    		yTop += pageRowHeight;
    	}catch(Exception e){
    		Global.addError("Acc910", e);
    	}
    	
    	return yTop;
    }
  //************************************************************
  //Smart Accounts
    public int drawBondSmart(String accGUID, Canvas cs, int yTop, String bondName, String bondNumStr, String bondDate, 
    		String whomAcc, String bondNotes, double Dabit, double Credit, 
    		double taxValue, String diffCurrencyStr){
    	// The voucher amount is the larger of debit and credit; when they are equal, credit is
    	// taken, which has the same value.
    	double totalVal = 0;
		if(Dabit > Credit) totalVal = Dabit;
		else totalVal = Credit;
		
		//Edit Total
		if(Dabit > Credit) totalVal = Dabit;
		else totalVal = Credit;

    	// A negative tax lowers the printed amount, and a positive tax raises the final total. For
    	// example, debit 100 with tax 15 prints amount 100 and total 115, while tax -15 prints
    	// amount 85 and total 100.
    	double valueNet = totalVal;
		double valueTotal = totalVal;
		//If Tax
		if (taxValue < 0) {
			valueNet = valueNet + taxValue;
		}else if (taxValue > 0){
			valueTotal = valueTotal + taxValue;
		}
		//Edit Tax
		if (taxValue < 0) taxValue = -1 * taxValue;
		
		//Print Details
    	try{
    		//Temp Number for Offline
    		String tempBond = bondNumStr;
    		// Vouchers made while offline get an "F" prefix on their number, so they print as, for
    		// example, "F42".
    		if(Global.isConOffline1) tempBond = "F" + bondNumStr;
    		
    		//Check Language
    		if(isUseRightLang()){
    			//Rect Label
    			Rect rec = new Rect(0, yTop, cs.getWidth(), yTop + getPageRowHeightBig());
    			// The title is centered in a big-height box at 1.3F, but yTop advances by only one
    			// normal row.
    			rectTextCenter(cs, rec, bondName, false, 1.3F);
    			//Add
    			yTop += pageRowHeight;
    			
    			//Bond Number
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			String bill = getLangName(R.string.number) + ": " + tempBond;
    			// Each detail line advances by pageRowHeight * 1.2F. The compound assignment
    			// truncates back to int, so a 27-pixel row adds 32, not 32.4.
    			rectTextRight(cs, rec, bill, false, 1.2F);
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Print Accounts
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			// Credit greater than debit labels the account "received from"; otherwise "paid
    			// to" is used. In right-to-left layout this line comes before the date, in
    			// left-to-right after it.
    			if(Dabit < Credit){
    				String strSupp = getNameReceivedFrom();
    				String bondWhom = strSupp + ": " + whomAcc;
    				rectTextRight(cs, rec, bondWhom, false, 1.2F);
    			}else{
    				String strCust = getNamePaidTo();
    				String bondWhom = strCust + ": " + whomAcc;
    				rectTextRight(cs, rec, bondWhom, false, 1.2F);
    			}
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Bond Date
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			String bondDateStr = getLangName(R.string.acc_date) + ": " + bondDate;
    			rectTextRight(cs, rec, bondDateStr, false, 1.2F);
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Bond Currency
    			if(!diffCurrencyStr.equals("")){
    				rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.currency) + ": " + diffCurrencyStr;
        			rectTextRight(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
    			}
    			
    			//Bond Notes
    			if(!bondNotes.equals("")){
    				rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.notes) + ": " + bondNotes;
        			rectTextRight(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
    			}
    			
    			//Net
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			// The amount line shows valueNet, which is the tax-reduced figure when the tax was
    			// negative.
    			bondDateStr = getLangName(R.string.amount) + ": " + ArbDbFormat.price(valueNet);
    			rectTextRight(cs, rec, bondDateStr, false, 1.2F);
    			yTop += pageRowHeight * 1.2F;
        		
        		//If Tax
        		if(taxValue !=0){
        			// The VAT line uses the absolute tax and appears only when the tax is
        			// non-zero.
        			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.vat) + ": " + ArbDbFormat.price(taxValue);
        			rectTextRight(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
        		}
    		}else{
    			//Rect Label
    			Rect rec = new Rect(0, yTop, cs.getWidth(), yTop + getPageRowHeightBig());
    			rectTextCenter(cs, rec, bondName, false, 1.3F);
    			//Add
    			yTop += pageRowHeight;
    			
    			//Bond Number
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			String bill = getLangName(R.string.number) + ": " + tempBond;
    			rectTextLeft(cs, rec, bill, false, 1.2F);
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Bond Date
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			String bondDateStr = getLangName(R.string.acc_date) + ": " + bondDate;
    			rectTextLeft(cs, rec, bondDateStr, false, 1.2F);
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Print Accounts
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			if(Dabit < Credit){
    				String strSupp = getNameReceivedFrom();
    				String bondWhom = strSupp + ": " + whomAcc;
    				rectTextLeft(cs, rec, bondWhom, false, 1.2F);
    			}else{
    				String strCust = getNamePaidTo();
    				String bondWhom = strCust + ": " + whomAcc;
    				rectTextLeft(cs, rec, bondWhom, false, 1.2F);
    			}
    			//Add
    			yTop += pageRowHeight * 1.2F;
    			
    			//Bond Currency
    			if(!diffCurrencyStr.equals("")){
    				rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.currency) + ": " + diffCurrencyStr;
        			rectTextLeft(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
    			}
    			
    			//Bond Notes
    			if(!bondNotes.equals("")){
    				rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.notes) + ": " + bondNotes;
        			rectTextLeft(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
    			}
    			
    			//Net
    			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
    			bondDateStr = getLangName(R.string.amount) + ": " + ArbDbFormat.price(valueNet);
    			rectTextLeft(cs, rec, bondDateStr, false, 1.2F);
    			yTop += pageRowHeight * 1.2F;
        		
        		//If Tax
        		if(taxValue !=0){
        			rec = new Rect(0, yTop, cs.getWidth(), yTop + pageRowHeight);
        			bondDateStr = getLangName(R.string.vat) + ": " + ArbDbFormat.price(taxValue);
        			rectTextLeft(cs, rec, bondDateStr, false, 1.2F);
        			//Add
        			yTop += pageRowHeight * 1.2F;
        		}
    		}
    		
    		//Total Price
    		Rect rectSub = new Rect(0, yTop, cs.getWidth(), yTop + getPageRowHeightBig());
    		// Both branches print the same text: the total with tax added, the boolean price flag,
    		// and the currency code, centered with a border at 1.5F.
    		if(Dabit >= Credit){
    			String valueD = getLangName(R.string.total) + ": " + ArbDbFormat.price(valueTotal, true) + currencyCode;
    			rectTextCenter(cs, rectSub, valueD, true, 1.5F, false, false);
    		}else{
    			String valueD = getLangName(R.string.total) + ": " + ArbDbFormat.price(valueTotal, true) + currencyCode;
    			rectTextCenter(cs, rectSub, valueD, true, 1.5F, false, false);
    		}
    			
    		//Add
    		yTop += pageRowHeight * 2;
    		
    	}catch(Exception e){
    		// On failure, the position reached so far is returned without the final two rows.
    		Global.addError("Acc049", e);
    	}
    	
    	return yTop;
    }
    //********************************************************************
    public String getNameReceivedFrom(){
    	try{
    		// Returns the localized "received from" label, or an empty string when lookup throws.
    		return getLangName(R.string.received_from);
    	}catch(Exception e){
    		Global.addError("Acc088", e);
    	}
    	return "";
    }
    
    //********************************************************************
    public String getNamePaidTo(){
    	try{
    		// Returns the localized "paid to" label, or an empty string when lookup throws.
    		return getLangName(R.string.paid_to);
    	}catch(Exception e){
    		Global.addError("Acc164", e);
    	}
    	return "";
    }
    
}
//********************************************************************
