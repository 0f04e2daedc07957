/*
 * An ArbDbEditBut for totals that never shows a button image, because getBitmap always returns
 * null. The constructors only forward to the parent.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditTotal extends ArbDbEditBut {

	public ArbDBEditTotal(Context context) {
		super(context);
	}

	public ArbDBEditTotal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArbDBEditTotal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Drawable getBitmap() {
		return null;
	}

}
