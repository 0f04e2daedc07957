package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbCalendarEdit;

/**
 * Date box of the app's screens; all of it is ArbDbCalendarEdit.
 */
public class CalendarEdit extends ArbDbCalendarEdit {

    public CalendarEdit(Context context) {
        super(context);
    }

    public CalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
