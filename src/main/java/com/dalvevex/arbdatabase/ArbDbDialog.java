/*
 * A `Dialog` whose content comes from a layout id passed to the constructors. `startSetting` hides
 * the title bar, applies language and colors to `R.id.layout_main`, and fills `R.id.textTitle`
 * from a language id. Helpers realign text views for right-to-left setups and set the soft
 * keyboard mode.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ArbDbDialog extends Dialog {

    public ArbDbDialog(Context context, int id, int titleLang) {
        super(context);
        startSetting(context, id,titleLang);
    }

    /**
     * This overload builds the dialog with the device-default light fullscreen theme without an
     * action bar.
     */
    public ArbDbDialog(Context context, int id, int titleLang, boolean fullScreen) {
        super(context,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        startSetting(context, id,titleLang);
    }

    public void startSetting(Context context, int id, int titleLang) {
        // Android requires the title feature to be requested before content is set, so this call
        // must stay ahead of `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(id);
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(null, this, R.id.layout_main, true);
        // A `titleLang` of 0 leaves the title untouched; any other value requires the layout to
        // contain `R.id.textTitle`.
        if (titleLang != 0) {
            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText( ArbDbGlobal.activity.getLang( titleLang ) );        
        }
    }

    public boolean gravityTextView(int layoutId) {
        return gravityTextView(layoutId,true);
    }

    /**
     * Returns true only when the right-aligned setting is on and the walk ran; it returns false
     * when the setting is off or the walk fails (logged as DB325).
     */
    public boolean gravityTextView(int layoutId,boolean ltr) {
        try {
            if (ArbDbSetting.isUseRightAutoLang) {
                gravityTextView((LinearLayout) findViewById(layoutId),ltr);
                return true;
            }        
        } catch (Exception e) {    
            ArbDbGlobal.addError("DB325",e);
        }
        return false;
    }
    
    /**
     * Walks nested LinearLayouts recursively, leaving other containers unvisited. The checks run
     * from subclass to base class, because radio buttons, check boxes, buttons and edit texts are
     * all TextViews; testing TextView first would misalign them. Radio buttons and check boxes
     * always go right, while plain text views follow `ltr`.
     */
    public void gravityTextView(LinearLayout ll,boolean ltr) {
        try {    
            int count = ll.getChildCount();
        
            for (int i=0; i<count; i++) {
                View view = ll.getChildAt(i);
                if (view instanceof LinearLayout) {
                    gravityTextView((LinearLayout)view,ltr);
                } else if (view instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) view;
                    radioButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) view;
                    checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else if (view instanceof Button) {
                    // buttons keep their gravity
                } else if (view instanceof EditText) {
                    // edit texts keep their gravity
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (ltr) {
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                }
            }
        } catch (Exception e) {    
        }
    }    


    public void showKeyboard() {
        try {
            // `ALWAYS_VISIBLE` asks for the keyboard whenever this window gains focus, not just
            // once.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {        
        } 
    }

    public void hideKeyboard() {
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {        
        } 
    } 
}
