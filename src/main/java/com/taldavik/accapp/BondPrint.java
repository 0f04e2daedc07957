/*
 * Renders one bond or journal entry as a white bitmap for printing. Excute first calls
 * startSetting to learn whether the GUID names a Bonds row or an entry. It then draws the page
 * from the top down, passing a running y offset into each draw method and taking the new offset
 * back. drawBond or drawBondSmart must run before drawDetails and drawTotal, because they set the
 * inherited currencyVal that those methods divide amounts by. The fields isEntryBond, entryGUID
 * and accountBondGUID set by startSetting decide which EntryBondsItems rows every later query
 * reads.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPrint extends PaperBillPrint{	
	/**
	 * Set by startSetting: true when the GUID has no Bonds row and is treated as an entry GUID.
	 */
	private boolean isEntryBond = true;
	/**
	 * Parent GUID of the EntryBondsItems rows to print. For a bond this is the bond's EntryGUID;
	 * for an entry it is the GUID that was passed in.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * The bond's own account. Item queries for a bond leave it out, so that only the counter-side
	 * lines are listed.
	 */
	private String accountBondGUID = "00000000-0000-0000-0000-000000000000";
	
	public BondPrint(){
		
	}
	
	/**
	 * Returns null if any step throws; the error is logged under its code first. The layout
	 * options are stored before drawing because the inherited draw helpers read them.
	 */
	public Bitmap Excute(String invGUID, int size, boolean isBold, boolean isLatinName, int isBigSize, int footerPrint){
		Bitmap tempBit;
		try{
			setBigSize(isBigSize);			
			this.isBold = isBold;
			previewSize = size;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;

			startSetting(invGUID);
			setPageHeightTable("EntryBondsItems", invGUID);
			int y = 0;
			// The bitmap has a fixed size, so pageWidth and pageHeight must already be set by the
			// calls above.
			tempBit = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(tempBit);
			c.drawColor(Color.WHITE);			
			y = drawHeading(c, y);
			y = drawTaxNumber(c, y);
			// y3 marks where the item area ends, before the totals. It is passed to getPrintFinal
			// together with the final y.
			int y2 = y, y3=y;
			// The compact layout is used only for a bond whose entry has exactly two item lines,
			// one being the bond's own account. The other line then fits in the header. Entries,
			// and bonds with other item counts, get the full table and totals.
			if (!isEntryBond && Global.con().getCount("EntryBondsItems", "ParentGUID = '" + entryGUID + "'") == 2){
				y2 = drawBondSmart(invGUID, c, y);
				y3 = y2;
			}else{
				y2 = drawBond(invGUID, c, y);				
				y2 = drawDetails(c, y2);
				y3 = y2;
				y2 = drawTotal(c, y2);					
			}
			y2 = drawBalanceAccount(c, y2);
			y2 = drawUser(c, y2);
			y2 = drawInformationBottom(c, y2);
			Bitmap finalBit = getPrintFinal(tempBit, drawSpace(c, y2, isBigSize), y2, y3);

			// The working bitmap is freed only after getPrintFinal has built the returned image
			// from it.
			Global.freeBitmap(tempBit);
			return finalBit;
		}catch(Exception e){
			Global.addError("Acc562", e);
			return null;
		}
	}
	
	/**
	 * A matching Bonds row marks a bond and supplies its entry and account. Otherwise the GUID is
	 * taken as the entry itself. If the query throws, the fields keep their earlier values, which
	 * are the defaults on a fresh instance.
	 */
	public void startSetting(String invGUID){
		ArbDbCursor cur = null;
		String sel = " select AccountGUID, EntryGUID from Bonds where GUID = '" + invGUID + "' ";
		try{
			cur = Global.con().rawQuery(sel);
			cur.moveToFirst();
			if (!cur.isAfterLast()){
				isEntryBond = false;
				entryGUID = cur.getGuid("EntryGUID");
				accountBondGUID = cur.getGuid("AccountGUID");
			}else{
				isEntryBond = true;
				// accountBondGUID is left unchanged here, but every filter that uses it also
				// checks that isEntryBond is false.
				entryGUID = invGUID;
			}
		}catch(Exception e){
			Global.addError("Acc047", e);
		}finally{
			if (cur != null) try { cur.close(); }catch(Exception   e){}
		}
	}
	
	/**
	 * Reads the bond header and the single counter-side item, then passes them to the overload
	 * that does the drawing. priceVal is always passed as 0. If an exception is thrown before that
	 * overload runs, the y it was given comes back unchanged.
	 */
	public int drawBondSmart(String invGUID, Canvas canvas, int pageHeight){
		ArbDbCursor cur = null;
		String bondsText, notesText, number, date, accountText, currencyText = "";
		double debitVal=0, creditVal=0, priceVal=0;
		try{
			String sel = " select " + 
					" Bonds.Number, " +
					" BondsPatterns." + getFieldName() + " as BondName, " + 
					" Bonds.Date, " +
					" coalesce(Currency.Code, '') as CurrencyCode, " +
					" coalesce(Currency." + getFieldName() + ", '') as CurrencyName, " + 
					" Bonds.CurrencyVal, " +
					" Bonds.Notes from Bonds " +
					" inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
					" inner join Currency on Currency.GUID = Bonds.CurrencyGUID ";
			sel = sel + " where Bonds.GUID = '" + invGUID + "' ";
			cur = Global.con().rawQuery(sel);
			cur.moveToFirst();

			if (!cur.isAfterLast()){
				bondsText = cur.getStr("BondName");
				number = cur.getStr("Number");
				date = ArbDbFormat.date(cur.getDate("Date"));
				notesText = cur.getStr("Notes");
				currencyVal = cur.getDouble("CurrencyVal");
				// A stored rate of zero becomes 1, so later amount divisions never divide by zero.
				if (currencyVal == 0.0) currencyVal = 1;
				// A currency name is shown only for a rate other than 1.
				if (currencyVal != 1) currencyText = cur.getStr("CurrencyName");
				if (Setting.isPrintShowCurrency) currencyCode = " " + cur.getGuid("CurrencyCode");
			}else{
				bondsText = "";
				notesText = "";
				number = "";
				date = "";
				currencyText = "";
			}
			// The header cursor is closed here because the variable is reused for the item query.
			// The finally block then closes only the second cursor.
			if (cur != null) try { cur.close(); }catch(Exception   e){}

			sel = " select" +
					" EntryBondsItems.Debit as Debit, " +
					" EntryBondsItems.Credit as Credit, " +
					" Accounts." + getFieldName() + " as AccountName, " +
					" AccountGUID, " +
					" EntryBondsItems.Notes from EntryBondsItems " +
					" inner join Accounts on Accounts.GUID = AccountGUID " +
					" where EntryBondsItems.ParentGUID = '" + entryGUID + "' ";
			// The bond's own account is excluded, so with two item lines exactly one row is left.
			if (!isEntryBond) sel = sel + " and AccountGUID <> '" + accountBondGUID + "'";
			
			cur = Global.con().rawQuery(sel);
			cur.moveToFirst();

			if (!cur.isAfterLast()){
				debitVal = cur.getDouble("Debit") / currencyVal;
				creditVal = cur.getDouble("Credit") / currencyVal;				
				accountText = cur.getStr("AccountName");
				accountGUID = cur.getGuid("AccountGUID");
				String accountNotesText = cur.getStr("Notes");
				// Item notes are appended only when they add something. For example, bond notes
				// "Rent" and item notes "March" become "Rent/March". Identical notes are not
				// repeated.
				if (!accountNotesText.equals("") && !accountNotesText.equals(notesText)){
					if (!notesText.equals("")){
						notesText = notesText + "/" + accountNotesText;
					}else{
						notesText = accountNotesText;
					}
				}
			}else{
				accountText = "";
			}			

			// Offline connections prefix the number with "F".
			if (Global.isConOffline1) number = "F" + number;			
			pageHeight = drawBondSmart(invGUID, canvas, pageHeight, bondsText, number, date, accountText, notesText, debitVal, creditVal, priceVal, currencyText);

			}catch(Exception e){
				Global.addError("Acc049", e);
			}
			finally{
				if (cur != null) try { cur.close(); }catch(Exception   e){}
			}
		return pageHeight;
	}
	
	/**
	 * Draws the title block: bond type, date, account, currency and notes. Rows that would be
	 * empty are skipped, so the returned y grows only by what was drawn.
	 */
	public int drawBond(String invGUID, Canvas canvas, int pageHeight){
		ArbDbCursor cur = null;
		String bondsText = "", notesText, number, date, accountText, currencyText = "";
		try{
			String sel;
			// An entry has no pattern or account, so the query supplies a localized label as
			// BondName and an empty AccountName. This hides the account cell.
			if (isEntryBond){
				sel = " select EntryBonds.Number, '" + getLangName(R.string.entry_bonds) + "' as BondName, '' as AccountName, EntryBonds.Date, " +
					" coalesce(Currency.Code, '') as CurrencyCode," +
					" coalesce(Currency." + getFieldName() + ", '') as CurrencyName, " + 
					" EntryBonds.CurrencyVal, EntryBonds.Notes from EntryBonds ";
				sel = sel + " inner join Currency on Currency.GUID = EntryBonds.CurrencyGUID ";
				sel = sel + " where EntryBonds.GUID = '" + entryGUID + "'";
			}else{
				sel = " select Bonds.Number, BondsPatterns." + getFieldName() + " as BondName, Accounts." + getFieldName() + " as AccountName, " +
					" Bonds.Date, " +
					" coalesce(Currency.Code, '') as CurrencyCode, " + 
					" coalesce(Currency." + getFieldName() + ", '') as CurrencyName, " + 
					" Bonds.CurrencyVal, Bonds.Notes from Bonds " +
					" inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
					" inner join Currency on Currency.GUID = Bonds.CurrencyGUID " +
					" inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
				sel = sel + " where Bonds.GUID = '" + invGUID + "' ";
			}
			cur = Global.con().rawQuery(sel);
			cur.moveToFirst();

			if (!cur.isAfterLast()){
				bondsText = cur.getStr("BondName");
				number = cur.getStr("Number");
				date = ArbDbFormat.date(cur.getDate("Date"));
				accountText = cur.getStr("AccountName");
				notesText = cur.getStr("Notes");
				currencyVal = cur.getDouble("CurrencyVal");
				if (currencyVal == 0.0) currencyVal = 1;
				if (currencyVal != 1) currencyText = cur.getStr("CurrencyName");
				if (Setting.isPrintShowCurrency) currencyCode = " " + cur.getGuid("CurrencyCode");
			}else{
				bondsText = "";
				notesText = "";
				number = "";
				date = "";
				accountText = "";
				currencyText = "";
			}			
			
			if (Global.isConOffline1) number = "F" + number;			
			// Date and account share one row in two half-width cells. The right-to-left branch
			// puts the account in the left half and the date in the right half; the other branch
			// swaps them.
			if (isUseRightLang()){ 
				// drawTypeBill returns the height it used, and that height is added to y.
				pageHeight = pageHeight + drawTypeBill(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + getPageRowHeightBig()), bondsText);				
				if (!accountText.equals("")) rectTextRight(canvas, new Rect(0, pageHeight, canvas.getWidth() / 2, pageHeight + pageRowHeight), getLangName(R.string.account) + ": " + accountText, false);
				rectTextRight(canvas, new Rect(canvas.getWidth() / 2, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
				pageHeight = pageHeight + pageRowHeight;

				if (!currencyText.equals("")){
					rectTextRight(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.currency) + ": " + currencyText, false);
					pageHeight = pageHeight + pageRowHeight;
				}
				if (!notesText.equals("")){
					rectTextRight(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.notes) + ": " + notesText, false);
					pageHeight = pageHeight + pageRowHeight;
				}				
			}else{ 
				pageHeight = pageHeight + drawTypeBill(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + getPageRowHeightBig()), bondsText);
				rectTextLeft(canvas, new Rect(0, pageHeight, canvas.getWidth() / 2, pageHeight + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);				
				if (!accountText.equals("")) rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.account) + ": " + accountText, false);
				pageHeight = pageHeight + pageRowHeight;
				if (!currencyText.equals("")){
					rectTextLeft(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.currency) + ": " + currencyText, false);
					pageHeight = pageHeight + pageRowHeight;
				}
				if (!notesText.equals("")){
					rectTextLeft(canvas, new Rect(0, pageHeight, canvas.getWidth(), pageHeight + pageRowHeight), getLangName(R.string.notes) + ": " + notesText, false);
					pageHeight = pageHeight + pageRowHeight;
				}
			}			
			}catch(Exception e){
				Global.addError("Acc049", e);
			}
			finally{
				if (cur != null) try { cur.close(); }catch(Exception   e){}
			}
		return pageHeight;
	}
	
	/**
	 * Sums the listed item lines, converted by currencyVal, and prints them under the table. The
	 * returned y is two rows lower: one for the total line and one for spacing.
	 */
	public int drawTotal(Canvas canvas, int pageHeight){
		ArbDbCursor cur = null;
		double debitVal = 0, creditVal = 0, priceVal = 0;
		try{
			// A currency code of "1" gets no suffix.
			if (currencyCode.trim().equals("1")) currencyCode = "";
			String sel = " select sum(Debit) as Debit, sum(Credit) as Credit from EntryBondsItems " +
					" where ParentGUID = '" + entryGUID + "' ";
			if (!isEntryBond) sel = sel + " and AccountGUID <> '" + accountBondGUID + "'";
			cur = Global.con().rawQuery(sel);
			cur.moveToFirst();			
			if (!cur.isAfterLast()){
				debitVal = cur.getDouble("Debit") / currencyVal;
				creditVal = cur.getDouble("Credit") / currencyVal;
			}
			// An entry shows the debit and credit sums side by side. A bond shows only the net
			// side. For example, debit 500 and credit 200 print "Debit: 300". A tie prints a debit
			// of 0.
			if (isEntryBond){
				rectTextCenter(canvas, new Rect(0, pageHeight, canvas.getWidth() / 2, pageHeight + getPageRowHeightBig()), getLangName(R.string.debit) + ": " + ArbDbFormat.price(debitVal) + currencyCode, true, 1.5f, false, false);
				rectTextCenter(canvas, new Rect(canvas.getWidth() / 2, pageHeight, canvas.getWidth(), pageHeight + getPageRowHeightBig()), getLangName(R.string.credit) + ": " + ArbDbFormat.price(creditVal) + currencyCode, true, 1.5f, false, false);
				pageHeight = pageHeight + pageRowHeight;
			}else{
				Rect rect = new Rect(0, pageHeight, canvas.getWidth(), pageHeight + getPageRowHeightBig());
				if (debitVal >= creditVal){
					priceVal = debitVal - creditVal;
					rectTextCenter(canvas, rect, getLangName(R.string.debit) + ": " + ArbDbFormat.price(priceVal) + currencyCode, true, 1.5f, false, false);
				}else{
					priceVal = creditVal - debitVal;
					rectTextCenter(canvas, rect, getLangName(R.string.credit) + ": " + ArbDbFormat.price(priceVal) + currencyCode, true, 1.5f, false, false);
				}
				pageHeight = pageHeight + pageRowHeight;
			}						
			pageHeight = pageHeight + pageRowHeight;		
			}catch(Exception e){
				Global.addError("Acc410", e);
			}
			finally{
				if (cur != null) try { cur.close(); }catch(Exception   e){}
			}
		return pageHeight;
	}
	
	/**
	 * First scans every row for any non-empty note, to decide whether the header and rows include
	 * a notes column. It then draws the header and rewinds to draw one row per item, each amount
	 * divided by currencyVal.
	 */
	public int drawDetails(Canvas canvas, int pageHeight){
		ArbDbCursor cur = null;
		try{
			// The where clause is built first and then appended after the select list.
			String sel = " where EntryBondsItems.ParentGUID = '" + entryGUID + "'";
			if (!isEntryBond) sel = sel + " and EntryBondsItems.AccountGUID <> '" + accountBondGUID + "'"; 
			sel = " select Accounts." + getFieldName() + " as AccountName, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes " + 
					" from EntryBondsItems " +
					" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " + sel;
			cur = Global.con().rawQuery(sel);			
			cur.moveToFirst();
			boolean isNotes = false;
			while(!cur.isAfterLast()){
				if (!cur.getStr("Notes").equals("")) {isNotes = true; break;}
				cur.moveToNext();
			}	
			drawDetails(canvas, pageHeight, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isNotes);
			pageHeight = pageHeight + pageRowHeight;
			// Rewinds the cursor that the notes scan has run to the end.
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				drawDetails(canvas, pageHeight, true, cur.getStr("AccountName"),
					cur.getDouble("Debit") / currencyVal,
					cur.getDouble("Credit") / currencyVal,
					cur.getStr("Notes"), isNotes);
				pageHeight = pageHeight + pageRowHeight;
				cur.moveToNext();
			}
		}catch(Exception e){
			Global.addError("Acc412", e);
		}finally{
			if (cur != null) try { cur.close(); }catch(Exception   e){}
		}
		// One extra row of spacing follows the table. Excute keeps this y as the end of the item
		// area.
		return pageHeight + pageRowHeight;
	}
}
