/*
 * Renders one or two text lines and an optional logo into a 128 by 40 white bitmap. Excute sizes
 * the rows and asks drawLogo to place the logo at the right edge. It then centres the text in the
 * width left over, and returns null if drawing throws.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbSdcard;

public class CustomerPrint extends PaperBillPrint {

	public Bitmap Excute( String customer1 , String customer2 , String customerLogo){
		try{
			isBold = true;
			pageWidth = 128;
			pageHeight = 40;
			// With no second line, the first line fills the full 40 pixel height; otherwise each
			// line gets a 20 pixel row.
			if (customer2.equals("")) pageRowHeight = 40;
			else pageRowHeight = 20;
			
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			
			int rowWidth  = canvas.getWidth();
			// drawLogo returns the logo's left edge, which is 88 (128 - 40) when the logo loads,
			// so the text rectangles stop before the logo.
			if (!customerLogo.equals("00000000-0000-0000-0000-000000000000")) rowWidth = drawLogo(canvas, 0, customerLogo);
			
			Rect rectText = new Rect(0, 0, rowWidth, pageRowHeight);
			rectTextCenter(canvas, rectText, customer1, false);
			
			int XY = 0, Y = 0;
			XY = XY + pageRowHeight;
			
			if (!customer2.equals("")){
				Y = XY;
				Rect rect = new Rect(0, Y, rowWidth, Y + pageRowHeight);
				rectTextCenter(canvas, rect, customer2, false);
			}
			
			return(bitmap);
			
		}catch(Exception e){
			Global.addError("Acc606" , e);
			return(null);
		}
	}
	
	public int drawLogo(Canvas canvas , int Y , String logoGUID){
		int mLeft = canvas.getWidth();
		try{
			Bitmap logoBitmap = ArbDbSdcard.loadImageSystem(logoGUID);
			if ( logoBitmap != null ){
				int iTop = Y;
				int iBottom = pageHeight + Y;
				// The logo is drawn as a square pageHeight wide against the right edge. If the
				// image is null or loading throws, the full canvas width comes back and the text
				// uses all of it.
				mLeft = canvas.getWidth() - pageHeight;
				int mRight = canvas.getWidth();
				Rect rectLogo = new Rect( mLeft, iTop, mRight, iBottom);
				canvas.drawBitmap(logoBitmap, null, rectLogo, null);
				return( mLeft);
			}
			return( mLeft );
		}catch(Exception e){
			Global.addError("Acc099", e);
			return( mLeft );
		}
	}	
}
