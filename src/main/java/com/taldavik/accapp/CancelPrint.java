/*
 * Draws a receipt image listing cancelled POS items, meaning PosItems rows with a negative
 * quantity, for the bills whose ExportGUID is in the given list. Excute stores the print options
 * and sizes the page from a row count. It then allocates a white bitmap and passes a running y
 * offset through drawBill, drawDetails and drawSpace, each returning the y below what it drew.
 * Finally it crops the bitmap to that y. Errors are logged under an error code and leave a null
 * image or a partly drawn one.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

// طباعه إلغاء صنف
public class CancelPrint extends PaperBillPrint
{
	/**
	 * GuidsPos is pasted verbatim into the SQL IN lists of setPageHeight and drawDetails, so it
	 * must already be valid list text. Returns null if any step throws.
	 */
	public Bitmap Excute(String GuidsPos,int BillType,boolean isBold,boolean isLatinName,int SizePage,int FooterPrint)
	{
        try
        {
			this.isBold = isBold;
			previewSize = BillType;
			this.isLatinName = isLatinName;
			footerPrint = FooterPrint;

			setBigSize(SizePage);

			// The height has to be known before createBitmap, because a bitmap's size is fixed
			// when it is created.
			setPageHeight("PosItems",GuidsPos);
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.drawColor(Color.WHITE);
			int y = 0;
			y = drawBill(c,y);
			y = drawDetails(GuidsPos,c,y);
			y = drawSpace(c,y,SizePage);
			// Cropping to y drops the unused space below the last drawn row. Android's
			// createBitmap throws if y is zero or exceeds the page height, and the catch then
			// turns that into a null result.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), y);
			return bitmap;

		}
		catch (Exception e) {
			Global.addError("Acc595", e);
		}

		return null;
	}

	public void setPageHeight(String TableName,String GuidsPos)
	{
		try{
			// This count has no join to Materials, while the detail query inner-joins it. Items
			// with a missing material are counted here but not drawn, and the later crop removes
			// the extra height.
			int count = Global.con().getCount(TableName
					,"(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in (" + GuidsPos + "))");
			setPageHeight(count);
        }
		catch (Exception e) {
			Global.addError("Acc730", e);
		}
	}

	/**
	 * Draws a centred title in a big-height row, then one row with the date and time side by side.
	 * In the right-language layout the time is in the left half and the date in the right half;
	 * the other layout puts the date on the left. The result is y plus one big row plus one normal
	 * row.
	 */
	public int drawBill(Canvas c,int y)
	{
		try {
			String Date = ArbDbFormat.date(Global.getDateNow());
			String Time = ArbDbFormat.time(Global.getDateTimeNow());
			if (isUseRightLang()) {
				rectTextCenter(c, new Rect(0, y, c.getWidth(), y + getPageRowHeightBig()), getLangName(R.string.canceled_material), false, 2, false, false);
				y += getPageRowHeightBig();

				rectTextRight(c, new Rect(0, y, c.getWidth() / 2, y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
				rectTextRight(c, new Rect(c.getWidth() / 2, y, c.getWidth(), y + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);
			}
			else
			{
				rectTextCenter(c, new Rect(0, y, c.getWidth(), y + getPageRowHeightBig()), getLangName(R.string.canceled_material), false, 2);
				y += getPageRowHeightBig();

				rectTextLeft(c, new Rect(0, y, c.getWidth() / 2, y + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);
				rectTextLeft(c, new Rect(c.getWidth() / 2, y, c.getWidth(), y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
			}
			y += pageRowHeight;
		}
		catch (Exception e) {
			Global.addError("Acc065", e);
		}

		return y;
	}

	public int drawDetails(String GuidsPos,Canvas c,int y)
	{
		try {

			String Sql = "";
			ArbDbCursor con = null;

			try {
				startTax();
				// This is the same filter as setPageHeight, so the row count used for sizing
				// matches the rows listed.
				String where = " where (PosItems.Qty < 0) and PosItems.ParentGUID in (select GUID from Pos where ExportGUID in (" + GuidsPos + "))";

				Sql = " select Materials." + getFieldName() + " as MaterialName, PosItems.Qty, Pos.Number as NumBill, " +
						"Users." + getFieldName() + " as UserName " +
						" from PosItems as PosItems " +
						" left join Pos on Pos.GUID = PosItems.ParentGUID " +
						" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
						" left join Users on Users.GUID = Pos.UserGUID " +
						where;

				con = Global.con().rawQuery(Sql);

				// The column header row uses the same overload and the same advance as each data
				// row.
				drawDetails(c, y, true, getLangName(R.string.acc_name), getLangName(R.string.qty), getLangName(R.string.notes));
				y += pageRowHeight;

				con.moveToFirst();
				while (!con.isAfterLast()) {

					String MaterialName = con.getStr("MaterialName");
					double Qty = con.getDouble("Qty");
					// The notes column joins bill number and user name, e.g. "12/User".
					String NumBill = con.getStr("NumBill") + "/" + con.getStr("UserName");

					drawDetails(c, y, true, MaterialName, ArbDbFormat.qty(Qty), NumBill);

					y += pageRowHeight;
					con.moveToNext();
				}

			}
			catch (Throwable e){throw e;}
			finally {
                // The cursor is closed whether the loop finishes or throws; the outer catch then
                // logs the error.
                if(con != null){
                    con.close();
                }
			}
		} catch (Exception e) {
			Global.addError("Acc076", e);
			// After a failure, y still counts the rows already drawn, and one more row height is
			// added.
			return y + pageRowHeight;
		}

		return y;
	}

}
