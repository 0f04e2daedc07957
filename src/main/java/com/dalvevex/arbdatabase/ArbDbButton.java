/*
 * Button that shows an icon from a drawable resource beside its text, either on top or on the left
 * or right. setImage loads the drawable, sizes it as a square from a dimension resource, and
 * places it through setButton. On the first call it also attaches a text watcher that places the
 * icon again after each text change. isRight1, read from the right-to-left setting in each
 * constructor, puts the icon on the right instead of the left, and isTop overrides both. Nothing
 * is shown until an image ID is set or while icons are turned off in settings.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.arbstandard.ArbCompatButton;

public class ArbDbButton extends ArbCompatButton {

    private ArbDbStyleActivity act;

    public boolean isTop = false;
    public boolean isRight1;

    public Drawable bmpButton = null;

    public ArbDbButton(Context context) {
        super(context);
        isRight1 = ArbDbSetting.isUseRightLang;
    }

    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        isRight1 = ArbDbSetting.isUseRightLang;
    }

    public ArbDbButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRight1 = ArbDbSetting.isUseRightLang;
    }

    public void setButton() {
        // Returns without touching the current drawables when no image is set or icons are
        // disabled, so an icon placed earlier stays after the setting is turned off.
        if (imageID == 0) return;
        if (!ArbDbSetting.isShowIcon) return;

        Drawable bmp = getBitmap();
        if (bmp == null) return;

        // Only one slot is replaced and the other three are kept from the current compound
        // drawables. Example: with isTop false and isRight1 true, the icon goes into index 2, the
        // right side.
        if (isTop) {
            setCompoundDrawables(getCompoundDrawables()[0], bmp, getCompoundDrawables()[2], getCompoundDrawables()[3]);
        } else {
            if (!isRight1) {
                setCompoundDrawables(bmp, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            } else {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bmp, getCompoundDrawables()[3]);
            }

        }



    }

    public Drawable getBitmap() {
        return bmpButton;
    }

    private int imageID = 0;
    public void setImage(ArbDbStyleActivity activity, int imageID) {
        try
        {
            this.act = activity;
            this.imageID = imageID;

            // The size is read through ArbDbGlobal.activity, so that activity must be set before
            // this call. setCompoundDrawables draws with the bounds already on the drawable, which
            // is why setBounds follows the load.
            int countPixels = 0;
            if (isTop){
                countPixels = (int)(ArbDbGlobal.activity.getResources().getDimension(R.dimen.button_main_icon_vertical));
            } else {
                countPixels = (int)(ArbDbGlobal.activity.getResources().getDimension(R.dimen.button_main_icon));
            }

            bmpButton = getResources().getDrawable(imageID);
            bmpButton.setBounds(0,0, countPixels, countPixels);
            refresh();

            // Listeners are attached only on the first setImage call; later calls keep the
            // existing ones.
            startSettingEvent();

        }catch (Exception ex){
            ArbDbGlobal.addError("DB143",ex);
        }
    }

    public void refresh(){
        setButton();
    }

    private boolean isStartEvent = true;
    private void startSettingEvent() {
        if (!isStartEvent) return;
        isStartEvent = false;

        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refresh();
            }
            public void afterTextChanged(Editable s) {

            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
            }
        });

    }

}
