/*
 * An edit field with a barcode button: execute records the activity and a request code, and a
 * button click asks ArbDbGlobal to open the barcode scanner with that code. The one-argument
 * execute uses request code 6. Until execute is called, act is null and a click only resets the
 * text colour.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class ArbDbBarcodeEdit extends ArbDbEditBut {

    public ArbDbStyleActivity act;
    public int requestBarcode;

    //region >>> Execute <<<

    public void execute(ArbDbStyleActivity activity) {
        execute(activity, 6);
    }

    public void execute(ArbDbStyleActivity activity, int requestBarcode) {
        this.act = activity;
        this.requestBarcode = requestBarcode;
    }

    //endregion

    public ArbDbBarcodeEdit(Context context) {
        super(context);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reloadImage() {
        // The drawable is loaded only on the first call; later calls keep the existing one.
        if (bmpButton == null) bmpButton = getResources().getDrawable(R.drawable.barcode_edit);
    }

    @Override
    public void clickButton() {
        try {
            if (act != null) ArbDbGlobal.openBarcode(act, requestBarcode);
            // The text colour is reset to black on every click, even when no activity has been
            // set.
            setTextColor(Color.BLACK);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB134", ex);
        }
    }

    @Override
    public void clickFocus(boolean hasFocus) {
    }

}
