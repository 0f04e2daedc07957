/*
 * An edit box that shows a drawable (the remove icon unless bmpButton is set first) as a tappable
 * button on the left or right edge, depending on isRight1. It also offers typed getters and
 * setters for the text. Listeners are registered once; text changes call refresh and layout
 * changes call reloadSetting, which resize the button until a real height is known. Taps in the
 * button area, text edits and focus changes go to the empty hooks clickButton, clickAfterText and
 * clickFocus, which subclasses override. Read-only mode removes the button.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.arbstandard.ArbCompatEditText;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbEditBut extends ArbCompatEditText {
	public Drawable bmpButton;
	/**
	 * Copied from ArbDbSetting when the view is created, so later changes to the setting do not
	 * move the button of an existing instance; true puts it on the left.
	 */
	public boolean isRight1 = ArbDbSetting.isUseRightLang;
	public boolean isReadOnly = false;

	/**
	 * Stays true until the button has been sized from a non-zero height; after that, reloadButton
	 * does nothing.
	 */
	private boolean isStartButton = true;
	/**
	 * Guards startSettingEvent so the listeners are added only once per view.
	 */
	private boolean isStartEvent = true;

	public ArbDbEditBut(Context context) {
		super(context);
		reloadSetting(0);
	}

	public ArbDbEditBut(Context context, AttributeSet attrs) {
		super(context, attrs);
		reloadSetting(2);
	}

	public ArbDbEditBut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reloadSetting(1);
	}

	/**
	 * Runs on every text change and from every setter, so it reapplies the drawable after text
	 * updates.
	 */
	public void refresh() {
		reloadSetting(10);
		setButton();
	}

	private void reloadSetting(int mode) {
		startSettingEvent();
		reloadButton();
	}

	//#####################################################################################
	// ---- Button
	private void reloadButton() {
		if (!isStartButton) {
			return;
		}
		reloadImage();
		// Before layout the height is 0, so a 32-pixel square is used and sizing is tried again
		// later; e.g. a height of 48 gives 48×48 bounds and ends resizing.
		int hg = getHeight();
		if (hg == 0) {
			hg = 32;
		} else {
			isStartButton = false;
		}
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
		// before setButton.
		bmpButton.setBounds(0, 0, hg, hg);
		setButton();
	}

	//#####################################################################################
	// ---- Events
	private void startSettingEvent() {
		if (!isStartEvent) {
			return;
		}
		isStartEvent = false;
		//---
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift counts, and false is always returned so the EditText still
				// moves the cursor and shows the keyboard.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (isRight1) {
					// The hit zone is a square as wide as the view's height beside the padding;
					// e.g. height 40 and paddingLeft 8 give taps at x < 48, and width 300 with
					// paddingRight 8 gives x > 252 on the right side.
					if (event.getX() < getHeight() + getPaddingLeft()) {
						clickButton();
					}
				} else {
					if (event.getX() > getWidth() - getPaddingRight() - getHeight()) {
						clickButton();
					}
				}
				return false;
			}
		});
		//---
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				clickAfterText();
			}
		});
		//---
		this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				clickFocus(hasFocus);
			}
		});
		//---
		this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Layout passes give the view its real height, which lets reloadButton size the
				// button properly.
				reloadSetting(11);
			}
		});
		//---
	} //startSettingEvent

	//#####################################################################################
	// ---- Proper
	public String getStr() {
		// Returns "" instead of throwing if the text cannot be read.
		String result = "";
		try {
			String s = getText().toString();
			if (s != null) {
				result = s;
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	} //getStr()

	public int getInt() {
		try {
			// Returns 0 if the conversion throws.
			return ArbConvert.StrToInt(getStr());
		} catch (Exception e) {
			return 0;
		}
	}

	public void clear() {
		this.setText("");
	}

	public double getDouble() {
		try {
			return ArbConvert.StrToDouble(getStr());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * All typed setters go through here, so each one also refreshes the button.
	 */
	public void setStr(String mode) {
		setText(mode);
		refresh();
	}

	public void setInt(int mode) {
		setStr(Integer.toString(mode));
	}

	public void setDouble2(double mode) {
		setStr(Double.toString(mode));
	}

	public void setPrice(double mode) {
		setStr(ArbDbFormat.price(mode));
	}

	public void setQty(double mode) {
		setStr(ArbDbFormat.qty(mode));
	}

	public void setPrice(String mode) {
		setStr(ArbDbFormat.price(mode));
	}

	public void setPriceNone(double mode) {
		setStr(ArbDbFormat.priceNone(mode));
	}

	public void setQty(String mode) {
		setStr(ArbDbFormat.qty(mode));
	}


	/**
	 * Loads the default icon only when none is set, so a drawable assigned to bmpButton beforehand
	 * is kept.
	 */
	public void reloadImage() {
		if (bmpButton == null) {
			bmpButton = getResources().getDrawable(R.drawable.arb_remove);
		}
	}

	/**
	 * Replaces only the left slot (index 0) or the right slot (index 2) and keeps the other three
	 * compound drawables; read-only mode clears that slot.
	 */
	public void setButton() {
		if (isReadOnly) {
			if (isRight1) {
				this.setCompoundDrawables(null, this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
			} else {
				this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
			}
		} else {
			if (isRight1) {
				this.setCompoundDrawables(getBitmap(), this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
			} else {
				this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], getBitmap(), this.getCompoundDrawables()[3]);
			}
		}
	}

	public Drawable getBitmap() {
		return bmpButton;
	}

	public void setReadOnly() {
		// A null key listener stops typing, but setStr and the other setters can still change the
		// text.
		this.setKeyListener(null);
		isReadOnly = true;
		setButton();
	}


	/**
	 * Does nothing here; it is called on a tap in the button zone, and its behaviour comes from
	 * overriding it.
	 */
	public void clickButton() {

	}

	public void clickAfterText() {

	}

	public void clickFocus(boolean hasFocus) {

	}
} //class ArbDbEditBut
