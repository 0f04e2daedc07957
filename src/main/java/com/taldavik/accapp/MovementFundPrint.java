/*
 * Lays out a fund movement report as a single bitmap, reusing the page state and text helpers
 * inherited from PaperBillPrint. Excute sets the print options, sizes a white canvas from the
 * adapter's row count and draws a series of blocks from top to bottom: heading,
 * title/date/account, detail table, net total, bottom information and trailing space. Each draw
 * step takes the current y and returns the next free y, and the bitmap is then cropped to that
 * height. totalNet is shared state that drawDetails resets and fills, so drawTotal has to run
 * after it.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;

public class MovementFundPrint extends PaperBillPrint {
 	
	/**
	 * Running sum of credit minus debit over the printed rows. drawDetails resets it and drawTotal
	 * reads it.
	 */
	private double totalNet = 0.0;
	
	/**
	 * Logs the error and returns null if any step throws. Otherwise it returns a bitmap cropped to
	 * the height actually drawn. sub is the semicolon-separated header text that drawFund parses.
	 */
	public Bitmap Excute(MovementFundAdapter adapter, String sub, int size, boolean bold, boolean latinName, int PrintSize, int footerPrint) {
		Bitmap imgfinal = null;
		try {
			setBigSize(PrintSize);
			isBold = bold;
			previewSize = size;
			isLatinName = latinName;
			this.footerPrint = footerPrint;

			// The page height comes from the row count before allocation, so the full-size canvas
			// has room for every row before it is cropped.
			setPageHeight(adapter.rowCount);
			imgfinal = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(imgfinal);

			canvas.drawColor(Color.WHITE);

			int y = 0;
			y = drawHeading(canvas, y);
			y = drawFund(sub, canvas, y);
			y = drawDetails(canvas, adapter, y);
			y = drawTotal(canvas, y);
			y = drawInformationBottom(canvas, y);
			y = drawSpace(canvas, y, PrintSize);
			// Keeps only the used rows: with pageHeight 2000 and y ending at 850, the result is
			// 850 pixels tall. If y went past the bitmap height, createBitmap throws and the catch
			// returns null.
			imgfinal = Bitmap.createBitmap(imgfinal, 0, 0, imgfinal.getWidth(), y);
		} catch(Exception e) {
			Global.addError("Acc1026", e);
			return null;
		}
		return imgfinal;
	}

	/**
	 * Expects sub as "title;date;account;", and the account part needs its own closing semicolon.
	 * For "fund a; d1 ;cash;" the parts are "FUND A", "D1" and "CASH". If a semicolon is missing,
	 * substring throws before anything is drawn, and the original y is returned.
	 */
	public int drawFund(String sub, Canvas canvas, int y) {
		try {
			Rect r;			
			int index = sub.indexOf(";");
			String title = sub.substring(0, index).trim().toUpperCase();
			String tempSub = sub.substring(index + 1, sub.length());
			index = tempSub.indexOf(";");
			String accDate = tempSub.substring(0, index).trim().toUpperCase();
			tempSub = tempSub.substring(index + 1, tempSub.length());
			index = tempSub.indexOf(";");
			String accName = tempSub.substring(0, index).trim().toUpperCase();

			// The title row uses the big row height and the info row uses pageRowHeight.
			// Right-to-left puts the right-aligned date in the right half and the account in the
			// left half. Left-to-right mirrors this with left alignment.
			if(isUseRightLang()) {
				r = new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig());
				rectTextCenter(canvas, r, title, false, 2);
				y += getPageRowHeightBig();

				if(!accName.equals("")) {
					r = new Rect(0, y, canvas.getWidth() / 2, y + this.pageRowHeight);
					rectTextRight(canvas, r, getLangName(R.string.account) + ": " + accName, false);
				}
				
				r = new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + this.pageRowHeight);
				rectTextRight(canvas, r, getLangName(R.string.acc_date) + ": " + accDate, false);
				y += this.pageRowHeight;
			} else {
				r = new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig());
				rectTextCenter(canvas, r, title, false, 2);
				y += getPageRowHeightBig();

				r = new Rect(0, y, canvas.getWidth() / 2, y + this.pageRowHeight);
				rectTextLeft(canvas, r, getLangName(R.string.acc_date) + ": " + accDate, false);
				
				if(!accName.equals("")) {
					r = new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + this.pageRowHeight);
					rectTextLeft(canvas, r, getLangName(R.string.account) + ": " + accName, false);
				}
				y += this.pageRowHeight;
			}

		} catch(Exception e) {
			Global.addError("Acc057", e);
		}
		return y;
	}

	public int drawTotal(Canvas canvas, int y) {
		try {
			// The net line is centered across the full width at the big row height, so y advances
			// by getPageRowHeightBig.
			String toatlStr = ArbDbFormat.price(totalNet);

			if(isUseRightLang()) {
				rectTextCenter(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()), getLangName(R.string.net) + ": " + toatlStr, true, 2, false, false);
			} else {
				rectTextCenter(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()), getLangName(R.string.net) + ": " + toatlStr, true, 2, false, false);
			}
			y += getPageRowHeightBig();
		} catch(Exception e) {
			Global.addError("Acc410", e);
		}
		return y;
	}

	/**
	 * A first pass sets isNotes if any row has notes, so the header and every data row get the
	 * same column layout. Rows with debit 100/credit 0 and debit 0/credit 250 leave totalNet at
	 * 150.
	 */
	public int drawDetails(Canvas c, MovementFundAdapter adapter, int y) {
		try {
			// Reset here so a second Excute on the same instance does not add to the previous
			// total.
			totalNet = 0.0;
			String accName = "";
			double debit = 0.0;
			double credit = 0.0;
			String notes = "";
			boolean isNotes = false;

			for(int i = 0; i < adapter.rowCount; i++) {
				if(!adapter.rows[i].notes.equals(""))
					isNotes = true;
			}


			// The header row goes through the same row-drawing overload as the data rows, with
			// labels in the debit and credit positions.
			drawDetails(c, y, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isNotes);
			y += this.pageRowHeight;
			for(int i = 0; i < adapter.rowCount; i++) {
				accName = adapter.rows[i].accName;
				debit = adapter.rows[i].debit;
				credit = adapter.rows[i].credit;
				notes = adapter.rows[i].notes;
				totalNet += credit - debit;
				drawDetails(c, y, true, accName, debit, credit, notes, isNotes);
				y += this.pageRowHeight;
			}
			// Leaves one empty row between the table and the net total.
			y += this.pageRowHeight;
		} catch(Exception e) {
			Global.addError("Acc412", e);
		}
		return y;
	}
}
