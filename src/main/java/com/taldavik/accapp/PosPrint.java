/*
 * Renders a point-of-sale bill as a bitmap for receipt printing. Excute builds one SQL query for
 * the bill and runs it once. The query returns either one row per item or items merged by
 * material, unit, price and tax. The same cursor then goes to checkBill, drawBill, drawDetails and
 * drawTotal, and each of these rewinds it with moveToFirst before reading. Sections are drawn top
 * to bottom on a white canvas: each draw method takes the current y offset and returns the next
 * one. drawBill must run before the customer-info and barcode steps, because it fills
 * numberBarcode and may switch on isPrintCustInfo, and those later steps read both.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Relies on state inherited from PaperBillPrint (page size, row height, flags such as
 * isPrintUnityBill, isPrintNotesBill and currencyCode) and on its drawing helpers; this class adds
 * the bill query and the bill-specific sections.
 */
public class PosPrint extends PaperBillPrint {
	
	/**
	 * Returns the finished bill image, or null in three cases: the bill has no item rows,
	 * checkBill refuses it, or any exception is thrown (logged as Acc606). The Guid is put into
	 * the SQL text with each single quote doubled, so a quote inside it stays part of the literal.
	 */
	public Bitmap Excute(String Guid, int ExtraHeight, boolean isBold, boolean isLatinName, int SizePage, int footerPrint) {
		try {
			// Reset from Setting on every call, because drawBill may force this flag to true for a
			// type-3 bill; without the reset that value would carry into the next bill printed by
			// the same object.
			isPrintCustInfo = Setting.isPrintCustInfo;
			
			
			Bitmap bitmapResultat = null;

			this.isBold = isBold;
			
			// The ExtraHeight argument is stored as previewSize for the inherited layout code.
			this.previewSize = ExtraHeight;
			
			this.isLatinName = isLatinName;
			
			this.footerPrint = footerPrint;
			
			// The currency suffix is set only when the setting is on; otherwise currencyCode keeps
			// whatever value it already had.
			if (Setting.isPrintShowCurrency)
				currencyCode =  " " + Global.infoDB.CurrencyDefCode;

			
			//-----------
        	String extras = "\n where Pos.GUID = '" + String.valueOf(Guid).replace("'", "''") + "'";
			// Both branches below select the same column aliases (PatternsCode, CustomerGUID, the
			// *All totals, Qty, Total, Fact, UnityName, Barcode, Tax*, Notes), so every reader of
			// the cursor works with either query.
			String sql = "";
			// Accumulation mode merges item lines of the same material, unit, price, tax and
			// discount/extra percentages into one row by summing Qty, BonusQty, VAT, Disc, Extra
			// and Qty*Price. For example, two lines of 1 and 2 units at price 5 print as one line
			// with Qty 3 and Total 15.
			if (Setting.isAccumulationMaterialInPrinter) {
	        	sql += " select PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType, " +
	        		"coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
	        		"coalesce(PosPatterns." + getFieldName() + ", '') as PosName, " +
	        		"coalesce(Tables." + getFieldName() + ", '') as TableName, " +
	        		"coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
	        		"Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, " +
	        		"TypeBill, StateBill, AddressID, ";
	        	
	        	sql += " Pos.Extra as ExtraAll, Pos.PayCash as PayCashAll, Pos.PayBank as PayBankAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, ";
	        	
	        	// Total is the sum of Qty*Price, not Price times the summed Qty; the two agree
	        	// only because PosItems.Price is also a grouping key.
	        	sql += " Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, sum(PosItems.Qty) as Qty, " +
	        		"sum(PosItems.BonusQty) as BonusQty, sum(PosItems.VAT) as VAT, sum(PosItems.Disc) as Disc, PosItems.DiscCelsius, " +
	        		"sum(PosItems.Extra) as Extra, PosItems.ExtraCelsius, sum(PosItems.Qty * PosItems.Price) as Total ";
	        	
	        	sql += " ,PosItems.Unity as UnityID ";
	        	
	        	// Unity 1 to 4 selects the alternate unit names Unit2 to Unit5. Any other value
	        	// falls to the base unit name, or to an empty name when isPrintUnityBill is off.
	        	// An empty name in every row hides the unit column in drawDetails.
	        	sql += " ," + 
	        			"case PosItems.Unity " + 
                		"	When 1 then Materials.Unit2 " + 
                		"	When 2 then Materials.Unit3 " + 
                		"	When 3 then Materials.Unit4 " + 
                		"	When 4 then Materials.Unit5 " +	
                		"	else ";
	        	
	        	if (isPrintUnityBill)
	        		sql += " Materials.Unity ";
	        	else
	        		sql += " '' "; 
	        		
	        	// Fact is the conversion factor of the chosen unit and defaults to 1 for the base
	        	// unit. Barcode follows the same unit mapping. The tax columns come from whichever
	        	// Taxes row the join below matched, and TaxName and TaxPrice are coalesced to ''
	        	// and 0 when none matched.
	        	sql += " " + 
            			" end as UnityName " +
            			" ," +
            			"case PosItems.Unity " + 
                		"	When 1 then Materials.Unit2Fact " + 
                		"	When 2 then Materials.Unit3Fact " + 
                		"	When 3 then Materials.Unit4Fact " + 
                		"	When 4 then Materials.Unit5Fact " +
                		"	else 1 " +
            			" end as Fact " +
            			" ," +
            			"case PosItems.Unity " + 
                		"	When 1 then Materials.Barcode2 " + 
                		"	When 2 then Materials.Barcode3 " + 
                		"	When 3 then Materials.Barcode4 " + 
                		"	When 4 then Materials.Barcode5 " +
                		"	else Materials.Barcode " +
            			" end as Barcode " +
            			" , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
            			" , Coalesce(Taxes.Price, 0) as TaxPrice " +
            			" , Taxes.GUID as TaxGUID " +
            			"";
	        	
	        	// When notes are not printed, a constant empty Notes is selected, so notes do not
	        	// split the grouping and drawDetails hides the notes column.
	        	if (isPrintNotesBill)
	        		sql += ", PosItems.Notes as Notes ";
	        	else
		        	sql += ", '' as Notes ";
	        	
	        	// Inner joins drop item lines whose material or pattern row is missing. Left joins
	        	// keep the bill when it has no customer, table or host, and the coalesce calls
	        	// above then give empty names. The Taxes join uses the item's VatGUID, and falls
	        	// back to the material's TaxGUID when the item's VatGUID is the zero GUID.
	        	sql += " from Pos " +
	        		" inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	        		" inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	        		" left join Customers on Customers.GUID = Pos.CustomerGUID " +
	        		" left join Tables on Tables.GUID = Pos.TableGUID " +
	        		" left join Hosts on Hosts.GUID = Pos.HostGUID " +
	        		" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
	        		" left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) " +
	        		"  ";

	        	
	        	sql += extras;
	        	
	        	// Grouping keys cover every unit, barcode and tax column that the CASE expressions
	        	// and tax columns read, so each output row has one well-defined unit name, factor,
	        	// barcode and tax.
	        	sql += " group by Materials." + getFieldName() + ", Materials." + getFieldLatinName() + ", PosItems.Unity, " +
	        			"Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, " +
	        			"Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, " +
	        			"Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, PosItems.Price, " +
	        			"Taxes." + getFieldName() + ", Taxes.Price, Taxes.GUID, PosItems.DiscCelsius, PosItems.ExtraCelsius " +
	        			" ";
	        	
	        	// The bill-level columns have one value per bill. Listing them as keys therefore
	        	// does not split groups, and it is what lets the query select them next to the
	        	// aggregates.
	        	sql += " ,PosPatterns.Code, Pos.Number, Pos.NumberDay, Pos.PayType, " +
		        		"Customers." + getFieldName() + ", " +
		        		"PosPatterns." +  getFieldName() + "," + 
		        		"Tables." +  getFieldName() + ", " +
		        		"Hosts." +  getFieldName() + ", " +
		        		"Pos.Date, Pos.DateTime, Pos.Notes, Customers.GUID, " +
		        		"TypeBill, StateBill, AddressID " +
		        	"";
	        	
	        	sql += " , Pos.Extra, Pos.PayCash, Pos.PayBank, Pos.Total, Pos.TotalNet, Pos.Paid, Pos.Tax, Pos.Disc, Pos.DiscCelsius, Pos.TaxCelsius ";
	        	
	        	// Notes become a grouping key only when they are selected. Lines with different
	        	// notes then stay separate instead of being merged.
	        	if (isPrintNotesBill)
	        		sql += ", PosItems.Notes ";
	        	
			} else {
				// Per-item mode selects one row per PosItems line. It uses the same joins but has
				// no aggregation and no group by.
				sql += " select PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType, " +
	        		"coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
	        		"coalesce(PosPatterns." + getFieldName() + ", '') as PosName, " +
	        		"coalesce(Tables." + getFieldName() + ", '') as TableName, " +
	        		"coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
	        		"Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, " +
	        		"TypeBill, StateBill, AddressID, ";
	        	
	        	sql += " Pos.Extra as ExtraAll, Pos.PayCash as PayCashAll, Pos.PayBank as PayBankAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, ";
	        	
	        	// PosItems.Notes is always selected here, whatever isPrintNotesBill says, so
	        	// per-item mode can print item notes either way.
	        	sql += " Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, PosItems.Qty, " +
	        		"PosItems.BonusQty, PosItems.VAT, PosItems.Disc as Disc, PosItems.DiscCelsius, " +
	        		"PosItems.Extra as Extra, PosItems.ExtraCelsius, (PosItems.Qty * PosItems.Price) as Total, PosItems.Notes ";
	        	
	        	sql += " ,PosItems.Unity as UnityID ";
	        	
	        	sql += " ," + 
	        			"case PosItems.Unity " + 
                		"	When 1 then Materials.Unit2 " + 
                		"	When 2 then Materials.Unit3 " + 
                		"	When 3 then Materials.Unit4 " + 
                		"	When 4 then Materials.Unit5 " +	
                		"	else ";
	        	
	        	if (isPrintUnityBill)
	        		sql += " Materials.Unity ";
	        	else
	        		sql += " '' "; 
	        		
	        	sql += " " + 
            			"end as UnityName " +
            			" ," +
            			"case PosItems.Unity " + 
                		"	When 1 then Materials.Unit2Fact " + 
                		"	When 2 then Materials.Unit3Fact " + 
                		"	When 3 then Materials.Unit4Fact " + 
                		"	When 4 then Materials.Unit5Fact " +
                		"	else 1 " +
            			"end as Fact " +
            			" ," +
            			"case PosItems.Unity " + 
                		"	When 1 then Materials.Barcode2 " + 
                		"	When 2 then Materials.Barcode3 " + 
                		"	When 3 then Materials.Barcode4 " + 
                		"	When 4 then Materials.Barcode5 " +
                		"	else Materials.Barcode " +
            			"end as Barcode " +
            			" , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
            			" , Coalesce(Taxes.Price, 0) as TaxPrice " +
            			" , Taxes.GUID as TaxGUID " +
            			" ";
	        	
	        	sql += " from Pos " +
	        		" inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	        		" inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	        		" left join Customers on Customers.GUID = Pos.CustomerGUID " +
	        		" left join Tables on Tables.GUID = Pos.TableGUID " +
	        		" left join Hosts on Hosts.GUID = Pos.HostGUID " +
	        		" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
	        		" left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) " +
	        		"  ";
	        	
	        	sql += extras;
	        	
			}
        	
			ArbDbCursor cursor = null;

			try {
				// The query result is read in several passes, and each later pass rewinds it. The
				// finally block closes it on every path, including the early returns.
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				// A bill with no item rows yields null and no image.
				if (cursor.isAfterLast())
					return null;
				
				// Read before checkBill, which walks the cursor to its end; after that, moving to
				// the first row again is needed before reading any column.
				String customerGUID = cursor.getGuid("CustomerGUID");
				
				// A false result cancels printing. checkBill has already shown the error message
				// by then.
				if (!checkBill(cursor))
					return null;
				
				setBigSize(SizePage);

				// The page height is estimated from the number of item rows, before anything is
				// drawn, because the bitmap must be allocated at a fixed size.
				int posHeightBase = cursor.getCountRow();
				setPageHeight(posHeightBase);
				
				// A full-colour working bitmap. getPrintFinal later derives the returned image
				// from it, after which the working bitmap is released.
				Bitmap bmp = Bitmap
						.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
		
				canvas.drawColor(Color.WHITE);

				int top = 0;
				top = drawHeading(canvas, top); // Header
				//---
				top = drawTaxNumber(canvas, top); //Tax Number
				//---
				top = drawBill(cursor, canvas, top); //Info Pos and Customers
				//---
				top = drawDetails(cursor, canvas, top); //Details Pos
				// Records the y offset just after the item table. getPrintFinal receives it
				// together with the final y offset.
				int topDetails = top;
				//---
				top = drawTotal(cursor, canvas, top); //Total Pos
				//---
				top = drawBalanceCustomer(canvas, top); //Balance Customer
				//---
				if (isPrintCustInfo || Setting.isPrintCustInfoQr)
					top = drawCustInfo1(canvas, customerGUID, top); //Info Customer Extra
				//---------
				top = drawBarcodeInvoice(canvas, Guid, numberBarcode, top); //Barcode Invoice
				top = drawUser(canvas, top);
				top = drawInformationBottom(canvas, top);
				
				
				// drawSpace adds the trailing space for the page size and is evaluated before
				// getPrintFinal runs, so the result is built from the fully drawn canvas.
				bitmapResultat = getPrintFinal(bmp, drawSpace(canvas, top, SizePage), top, topDetails);
				
				// Only the working bitmap is freed here; the bitmap returned by getPrintFinal
				// belongs to the caller.
				Global.freeBitmap(bmp);
	
			} finally {
				// The cursor can still be null if rawQuery threw, hence the check.
				if (cursor != null)
					cursor.close();
			}

			return bitmapResultat;

		} catch (Exception e) {
			// Any failure during the query or drawing is logged, and the caller gets null instead
			// of a partial image.
			Global.addError("Acc606", e);
			return null;
		}

	}
	
	/**
	 * The barcode digits for the invoice. drawBill writes them and Excute later passes them to
	 * drawBarcodeInvoice.
	 */
	private String numberBarcode = "";
	
	/**
	 * Recomputes the bill total from its item rows and compares it with the stored Pos.Total. It
	 * returns false only when the two differ and isCheckBeforeSavingBill is off. A mismatch always
	 * shows the error message, even when the method goes on to return true.
	 */
	public boolean checkBill(ArbDbCursor cursor) throws Exception {
		cursor.moveToFirst();
		
		double _subTotalProducts = 0;
		double _subTaxProducts = 0;
		
		double _totalAll = 0;

		while (!cursor.isAfterLast()) {
			double _fact = cursor.getDouble("Fact");
		    double _Tax = cursor.getDouble("VAT");
		    double _Extra = cursor.getDouble("Extra");
		    double _Disc = cursor.getDouble("Disc");
		    
		    // A zero factor is treated as 1, which keeps the division below from dividing by zero.
		    if (_fact == 0) _fact = 1;
		    
		    double _qty = cursor.getDouble("Qty");
		    double _bonusqty = cursor.getDouble("BonusQty");

		    double _priceMat = 0;
		    // The unit price comes from Total divided by Qty. A zero-quantity line gets price 0,
		    // so it adds only its extra minus discount.
		    if (_qty != 0)
		    	_priceMat = cursor.getDouble("Total") / _qty;
		    
		    // priceMat*qty equals Total, so each line adds Total/fact + Extra - Disc. Example:
		    // Total 240, Qty 24, Fact 12, Extra 1 and Disc 3 give 20 + 1 - 3 = 18.
		    _subTotalProducts += _priceMat * _qty / _fact + _Extra - _Disc;
		    
		    _subTaxProducts += _Tax;

		    // TotalAll is a bill-level column with the same value on every row, so keeping the
		    // last one read is enough.
		    _totalAll = cursor.getDouble("TotalAll");
		    
		    cursor.moveToNext();
		}
		
		double realTotal = _subTotalProducts;
		
		// Summed tax is added only when tax and subtotal have the same sign. For example, subtotal
		// 18 and tax 2.7 give 20.7, while zero tax or mixed signs leave the subtotal unchanged.
		if ((_subTaxProducts > 0 && _subTotalProducts > 0) || (_subTaxProducts < 0 && _subTotalProducts < 0))
			realTotal += _subTaxProducts;
		
		// Global.isBalanceZero decides whether the difference counts as a match. Example: TotalAll
		// 20.7 against realTotal 20.7 gives 0 and returns true at once.
		if (!Global.isBalanceZero(_totalAll - realTotal)) {
			Global.showMes(R.string.mes_there_error_process);
			if (!Setting.isCheckBeforeSavingBill)
				return false;
		} else {
			return true;
		}
		
		return true;
	}
	
	/**
	 * Draws the bill header block and returns the y offset below it. Besides drawing, it sets the
	 * inherited customerGUID, isPrintAddress2 and isPrintCustInfo, and it sets numberBarcode. If
	 * an exception occurs part way, it is logged as Acc065 and the offset reached so far is
	 * returned.
	 */
	public int drawBill(ArbDbCursor cursor, Canvas canvas, int top) {
		try {
			cursor.moveToFirst();
			//-----------
			String PatternsCode = "";
			String Number = "";
			String NumberDay = "";
			String Date = "";
			String Time = "";
			String CustomerName = "";
			String PosName = "";
			String TableName = "";
			String HostName = "";
			String Notes = "";
			String PayTypeName = "";
			int typeBill = 0;
			int stateBill = 0;
			String TypeBill = "";
			String StateBill = "";
			
			// Bill-level values are read from the first row only, since every row repeats them.
			// With no rows, all strings stay empty and typeBill and stateBill stay 0.
			if (!cursor.isAfterLast()) {
				
				PatternsCode = cursor.getStr("PatternsCode");
				Number = cursor.getStr("Number");
				NumberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
				Date = ArbDbFormat.date(cursor.getDate("Date"));
				Time = ArbDbFormat.time(cursor.getDateTime("DateTime"));
				CustomerName = cursor.getStr("CustomerName");
					
				PosName = cursor.getStr("PosName");
				TableName = cursor.getStr("TableName");
				HostName = cursor.getStr("HostName");
				Notes = cursor.getStr("NotesMain");
				int payType = cursor.getInt("PayType");
				// PayType is used directly as an index into Const.itemsPayment. An index outside
				// that array throws, and the catch block below handles it.
				PayTypeName = getLangName(Const.itemsPayment[payType]);
				
				// Stored in the inherited field so that later drawing steps can reach the
				// customer.
				customerGUID = cursor.getGuid("CustomerGUID");
				
				// AddressID 1 selects the second address for printing; any other value clears the
				// flag.
				isPrintAddress2 = cursor.getInt("AddressID") == 1;
				
				typeBill = cursor.getInt("TypeBill");
				stateBill = cursor.getInt("StateBill");
				
				
				// A type-3 bill forces customer info on. Excute checks this flag after drawBill
				// returns, so the customer block then prints whatever the setting says.
				if (typeBill == 3) {
					isPrintCustInfo = true;
				}
				
			}

			// Built from the raw bill number before the "F" or pattern prefixes are added. The
			// number is left-padded with zeros to 8 characters and then given one more leading
			// zero; for example, "123" becomes "000000123". A number already longer than 8
			// characters is only prefixed.
			numberBarcode = Number;
			
			while (numberBarcode.length() < 8)
				numberBarcode = "0" + numberBarcode;
			
			numberBarcode = "0" + numberBarcode; 
			
			// typeBill and stateBill index the Const label arrays the same way payType does, and
			// they default to 0 when there were no rows.
			TypeBill = getLangName(Const.itemsTypeBill[typeBill]);
			StateBill = getLangName(Const.itemsStateT[stateBill]);
			
			// Marks numbers of a bill made on the offline connection with a leading "F".
			if (Global.isConOffline1) {
				Number = "F" + Number;
				NumberDay = "F" + NumberDay;
			}
			
			// SmartPos mode never prints the customer name, because an empty name skips its row
			// below.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
				CustomerName = "";
			}
			
			// The pattern prefix is applied after the offline mark. For example, code "A" and
			// number "12" offline give "A_F12".
			if (Setting.isPatternsCodePrint) {
				Number = PatternsCode + "_" + Number;
				NumberDay = PatternsCode + "_" + NumberDay;
			}
			
			//------------
		
			
			if (PosName.equals("") || PosName.equals("Touch sales") || PosName.equals("Barcode sales") 
					|| PosName.equals("Quick sales") || PosName.equals("مبيعات لمس") 
					|| PosName.equals("مبيعات الباركود") || PosName.equals("مبيعات سريعة"))
				PosName = getLangName(R.string.bill);
			
			// The bill-type label is appended to the bill notes, or becomes the notes when there
			// are none.
			if (Setting.isPrintTypePos && !TypeBill.equals("")) {
				if (!Notes.equals(""))
					Notes = Notes + " / " + TypeBill;
				else
					Notes = TypeBill;
			}
			
			// Hiding the pattern title leaves PosName empty. The daily-number branch below may
			// still fill it again.
			if (!Setting.isShowPosPatternsTitle)
				PosName = "";
		
			// Without a bill-number row, the daily number moves into the title, for example
			// "<no_daily label>: 7" when the title would otherwise be empty.
			if (!Setting.isShowBillNumber) {
				if (PosName.equals(""))
					PosName = getLangName(R.string.no_daily);
				PosName += ": " + NumberDay;
			}
			
			// The right-to-left layout mirrors the left-to-right one further down, and it returns
			// from inside this branch. In it, the bill number goes in the right half and the daily
			// number in the left half.
			if (isUseRightLang()) {
				if (!PosName.equals(""))
					top += drawTypeBill(canvas, new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig()), PosName); 
				
				//----Align Right----
				if (Setting.isPrintStatePos) {
					rectTextCenter(canvas, new Rect(0, top, canvas.getWidth(), top + pageRowHeight), StateBill, false, 1, false, false);
					top += pageRowHeight;
				}
				
				// The daily number is printed only when both isShowBillNumber and isShowBillDayNum
				// are on. Restaurant mode draws it with the 1.3 size argument.
				if (Setting.isShowBillNumber) {
					Rect rectNumber = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					if (Setting.isShowBillDayNum) {
						if (Setting.isPosRestaurant())
							rectTextRight(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
						else
							rectTextRight(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + NumberDay, false, false);
					}
					rectNumber = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectNumber, getLangName(R.string.number) + ": " + Number, false);
					top += pageRowHeight;
				}
				
				// The time has no fixed slot. It takes the table's half row when there is no
				// table, otherwise the waiter's half row when there is no waiter, otherwise its
				// own full row; isTimeDrawn keeps it from printing twice.
				boolean isTimeDrawn = false;
				
				// If an empty table, date, waiter or customer field leaves its half empty, the
				// two-column rows still advance top.
				if (!TableName.equals("")) {
					Rect rectTable = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, rectTable, getLangName(R.string.table) + ": " + TableName, false);
				}
				else if (!Time.equals("")) {
					Rect rectTime = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, rectTime, getLangName(R.string.time) + ": " + Time, false);
					isTimeDrawn = true;
				}
				
				if (!Date.equals("")) {
					Rect rectDate = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectDate, getLangName(R.string.acc_date) + ": " + Date, false);
				}
				
				top += pageRowHeight;
				
				if (!HostName.equals("")) {
					Rect rectHost = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, rectHost, getLangName(R.string.waiter) + ": " + HostName, false);
				} else if (!Time.equals("") && !isTimeDrawn) {
					Rect rectTime = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, rectTime, getLangName(R.string.time) + ": " + Time, false);
					isTimeDrawn = true;
				}
				
				if (!CustomerName.equals("")) {
					Rect rectCust = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectCust, getLangName(R.string.customer) + ": " + CustomerName, false);
				}
				
				top += pageRowHeight;
				
				// This line is reached when both a table and a waiter were printed, so the time
				// still needs its own row.
				if (!Time.equals("") && !isTimeDrawn) {
					Rect rectTime = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectTime, getLangName(R.string.time) + ": " + Time, false);
					top += pageRowHeight;
				}
				
				if (Setting.isPrintPayTypePos) {
					Rect rectPay = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectPay, getLangName(R.string.payment) + ": " + PayTypeName, false);
					top += pageRowHeight;
				}
				
				if (!Notes.equals("")) {
					Rect rectNotes = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, rectNotes, getLangName(R.string.notes) + ": " + Notes, false, true);
					top += pageRowHeight;
				}
				
				// This early return keeps the right-to-left branch from also running the
				// left-aligned drawing below.
				return top;
			} else {
				if (!PosName.equals(""))
					top += drawTypeBill(canvas, new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig()), PosName);
			}
			
			if (Setting.isPrintStatePos) {
				rectTextCenter(canvas, new Rect(0, top, canvas.getWidth(), top + pageRowHeight), StateBill, false, 1, false, false);
				top += pageRowHeight;
			}
			
			// In the left-to-right layout, the bill number goes in the left half and the daily
			// number in the right half.
			if (Setting.isShowBillNumber) {
				Rect rectNumber = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
				rectTextLeft(canvas, rectNumber, getLangName(R.string.number) + ": " + Number, false);
				rectNumber = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
				if (Setting.isShowBillDayNum) {
					if (Setting.isPosRestaurant())
						rectTextLeft(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
					else
						rectTextLeft(canvas, rectNumber, getLangName(R.string.no_daily) + ": " + NumberDay, false);
				}
				top += pageRowHeight;
			}
			
			boolean isTimeDrawn = false;
			
			// The date comes first here, and the table, or the time when there is no table, takes
			// the right half of the same row.
			if (!Date.equals("")) {
				Rect rectDate = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
				rectTextLeft(canvas, rectDate, getLangName(R.string.acc_date) + ": " + Date, false);
			}
			
			if (!TableName.equals("")) {
				Rect rectTime = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectTime, getLangName(R.string.table) + ": " + TableName, false);
			}
			else if (!Time.equals("")) {
				isTimeDrawn = true;
				Rect rectTime = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectTime, getLangName(R.string.time) + ": " + Time, false);
			}
			
			top += pageRowHeight;
			
			if (!CustomerName.equals("")) {
				Rect rectCust = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
				rectTextLeft(canvas, rectCust, getLangName(R.string.customer) + ": " + CustomerName, false);
			}
			
			if (!HostName.equals("")) {
				Rect rectCust = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectCust, getLangName(R.string.waiter) + ": " + HostName, false);
			} else if (!Time.equals("") && !isTimeDrawn) {
				Rect rectCust = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectCust, getLangName(R.string.time) + ": " + Time, false);
				isTimeDrawn = true;
			}
			
			top += pageRowHeight;
			
			// This line is reached only when both a table and a waiter were printed.
			if (!Time.equals("") && !isTimeDrawn) {
				Rect rectTime = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectTime, getLangName(R.string.time) + ": " + Time, false);
				top += pageRowHeight;
			}
			
			if (Setting.isPrintPayTypePos) {
				Rect rectTime = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectTime, getLangName(R.string.payment) + ": " + PayTypeName, false);
				top += pageRowHeight;
			}
			
			if (!Notes.equals("")) {
				Rect rectNotes = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
				rectTextLeft(canvas, rectNotes, getLangName(R.string.notes) + ": " + Notes, false, true);
				top += pageRowHeight;
			}
			
		} catch (Exception e) {
			// The offset returned after an exception includes every row drawn before the failure.
			Global.addError("Acc065", e);
		}
		return top;
	}

	/**
	 * Reads the bill-level totals from the first row and passes them to the inherited drawTotal
	 * overload. The amounts are used as the Pos row stores them and are not recomputed from the
	 * items.
	 */
	public int drawTotal(ArbDbCursor cursor, Canvas canvas, int top) {
		try {
			cursor.moveToFirst();
			
			double DiscCelsiusAll = 0;
			double DiscValueAll = 0;
			double TaxCelsiusAll = 0;
			double TaxValueAll = 0;
			double ExtraAll = 0; 
			double PayCashAll = 0; 
			double PayBankAll = 0; 
			double TotalAll = 0; 
			double PaidAll = 0; 
			double TotalNetAll = 0; 
			
			// With no rows, every amount stays 0 and is passed on as 0.
			if (!cursor.isAfterLast()) {
				DiscCelsiusAll = cursor.getDouble("DiscCelsiusAll");
				DiscValueAll = cursor.getDouble("DiscValueAll");
				TaxCelsiusAll = cursor.getDouble("TaxCelsiusAll");
				TaxValueAll = cursor.getDouble("TaxValueAll");
				ExtraAll = cursor.getDouble("ExtraAll"); 
				PayCashAll = cursor.getDouble("PayCashAll"); 
				PayBankAll = cursor.getDouble("PayBankAll"); 
				TotalAll = cursor.getDouble("TotalAll"); 
				PaidAll = cursor.getDouble("PaidAll"); 
				TotalNetAll = cursor.getDouble("TotalNetAll"); 
			}
			
			Global.addMes("taxValue: " + Double.toString(TaxValueAll));
			
				
			// The overload's return value becomes the new offset. On an exception, the offset
			// passed in is returned unchanged and an error is logged as Acc096.
			return drawTotal(canvas, top, DiscCelsiusAll, DiscValueAll, TaxCelsiusAll, TaxValueAll, ExtraAll, PayCashAll, PayBankAll, TotalAll, PaidAll, TotalNetAll);
				
		} catch (Exception e) {
			Global.addError("Acc096", e);
			Global.addMes("");
		}
		return top;
	}
	
	/**
	 * Draws the item table, its total-quantity line and the tax summary, and returns the offset
	 * below them. The work takes two passes over the cursor: the first decides which optional
	 * columns appear, and the second draws the rows.
	 */
	public int drawDetails(ArbDbCursor cursor, Canvas canvas, int top) {
		//-------------
		double totalQtyFinal = 0;
		boolean isOneUnity = false;
		boolean isOneBarcode = false;
		boolean isOneNotes = false;
		boolean isOneTax = false;
		
		try {
			// Resets the tax accumulation. Each addTax call below adds to it, and drawTax prints
			// it afterwards, so these three calls must stay in this order.
			startTax();
			
			boolean isShowQtyPrint = Setting.isShowQtyPrint;
			
			cursor.moveToFirst();
			
			// A column is shown when at least one row has a value for it. A single noted or taxed
			// line therefore adds that column to every row.
			while (!cursor.isAfterLast()) {
				if (!cursor.getStr("Notes").equals(""))
					isOneNotes = true;
				if (!cursor.getStr("UnityName").equals(""))
					isOneUnity = true;
				if (!cursor.getStr("Barcode").equals(""))
					isOneBarcode = true;
				if (cursor.getDouble("VAT") != 0)
					isOneTax = true;
					
			    cursor.moveToNext();
			}
			
			String strName = getLangName(R.string.acc_name);
			double qty = 0;
			double price = 0;
			double total = 0;
			double extra = 0;
			String Unity = getLangName(R.string.unity);
			String Barcode = getLangName(R.string.barcode);
			String Notes = getLangName(R.string.notes);
			
			// The settings can hide the barcode and tax columns even when data exists. The unit
			// and notes columns depend only on the data.
			if (!Setting.isPrintBarocdeMat)
				isOneBarcode = false;
			if (!Setting.isPrintTaxDetails)
				isOneTax = false;
				
            
			
			
			// The header row uses the same column flags as the item rows, so the labels line up
			// with the values under them.
			top += drawDetails(canvas, top, true, 
											strName, "", // 1->2
											getLangName(R.string.qty), "", // 3->4
											getLangName(R.string.price), "", // 5->6
											getLangName(R.string.total), getLangName(R.string.tax), // 7->8
											Unity, Barcode, Notes, // 9,10,11
											
											isOneUnity, // 12
											isOneBarcode, // 13
											isOneNotes, // 14
											isOneTax, // 15
											
											false, // 16
											true,
											isShowQtyPrint, false);
			
			double totalNetAll = 0;
			boolean isPrintShowLatin = Setting.isPrintShowLatin;
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strName = cursor.getStr("MaterialName");
				String MaterialLatinName = cursor.getStr("MaterialLatinName");
				
				double _fact = cursor.getDouble("Fact");
			    double _Tax = cursor.getDouble("VAT");
			    
			    if (_fact == 0) _fact = 1;
			    
			    qty = cursor.getDouble("Qty");
			    double bonusQty = cursor.getDouble("BonusQty");
			    
			    price = 0;
			    // Price is computed per cursor Qty before the factor is applied. Example: Qty 24,
			    // Total 240 and Fact 12 give price 10, then qty 2 and total 20; extra and discount
			    // are not divided by the factor.
			    if (qty != 0) price = cursor.getDouble("Total") / qty;
			    
			    double extraAndDisc = cursor.getDouble("Extra") - cursor.getDouble("Disc");
			    qty /= _fact;
			    bonusQty /= _fact;
			    
			    total = qty * price;
			    double totalTax = total + extraAndDisc;
			    
			    extra = extraAndDisc;
			    
			    Notes = cursor.getStr("Notes");
			    Unity = cursor.getStr("UnityName");
			    Barcode = cursor.getStr("Barcode");
			    
			    // A bill-level value, repeated on every row, that is passed to drawTax after the
			    // loop.
			    totalNetAll = cursor.getDouble("TotalNetAll");
			    
			    // lines without quantity are not printed
			    if (qty != 0) {
				    String _TaxName = cursor.getStr("TaxName");
				    // The base passed for tax is the line total plus extra minus discount,
				    // together with the line's VAT amount. Zero-quantity lines skip this step, so
				    // their tax is left out of the summary.
				    addTax(cursor.getGuid("TaxGUID"), _TaxName, cursor.getDouble("TaxPrice"), totalTax, _Tax);
					 
					if (!isPrintShowLatin)
						MaterialLatinName = "";
					
					// The bonus quantity counts toward the printed total quantity. Both quantities
					// are already divided by the unit factor.
					totalQtyFinal += qty + bonusQty;
					
					top += drawDetails(canvas, top, true, 
							strName, MaterialLatinName, // 1->2
							qty, bonusQty, // 3->4
							price, extra, // 5->6
							total, _TaxName, // 7->8
							Unity, Barcode, Notes, // 9,10,11
							
							isOneUnity, // 12
							isOneBarcode, // 13
							isOneNotes, // 14
							isOneTax, // 15
							
							false, // 16
							true,
							isShowQtyPrint, false);
			    }
				
			    cursor.moveToNext();
			}
			
			// Printed after every item row has been drawn.
			top = drawTotalQty(canvas, top, totalQtyFinal);
				
			top = drawTax(canvas, top, totalNetAll);
			
		} catch (Exception e) {
			Global.addError("Acc755", e);
			// On failure, one row of height is added so the sections that follow are not drawn
			// over the partial table. The error is logged as Acc755.
			top += pageRowHeight;
		}
		
		return top;

	}

}
