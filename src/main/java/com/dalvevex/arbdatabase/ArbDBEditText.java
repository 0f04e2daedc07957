/*
 * An edit field whose button clears the text. The image shows only when the per-field flag, the
 * global isIconDelete setting and non-empty text all hold. setTextSecurity can hide a value behind
 * an authority hint.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditText extends ArbDbEditBut {

	public boolean isIconDelete = true;
	
	public ArbDBEditText(Context context) {
		super(context);
	}

	public ArbDBEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArbDBEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Drawable getBitmap() {
		if ( isIconDelete == false ) {
			return null;
		} else if ( ArbDbSetting.isIconDelete ) {
			// Visibility follows the current text, so the image disappears once the field is
			// cleared.
			if ( !getText().toString().equals("") ) {
				return bmpButton;  
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public void clickButton() {
		if ( ArbDbSetting.isIconDelete ) {
			// Read-only fields keep their text when the button is clicked.
			if ( !isReadOnly ) {
				setStr("");
			}
		}
	}
	
	public void setTextSecurity(CharSequence text, boolean confidentiality) {
		// When confidentiality is true the value is never placed in the field. The hint tells the
		// user why it is blank.
		if ( confidentiality ) {
			setHint(ArbDbGlobal.getLang(R.string.mes_you_have_authority));
			setText("");			
		} else {
			setHint("");
			setText(text);			
		}
	}

	public void clearTextSecurity() {
		setHint("");
		setText("");
	}
	
}
