/*
 * Keeps the time in the hour and minute fields and shows it as "HH:mm" text. execute must come
 * first, because it stores the activity the picker dialog is built on and sets the current time.
 * readText copies a typed time back into the fields before every getter and before the picker
 * opens, so edits in the box take effect. The picker's choice returns through setTime(int, int).
 */
package com.taldavik.acclib;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.dalvevex.arbdatabase.ArbDbEditBut;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time box showing "HH:mm"; its button opens a time picker. getDateTimeStart/End put the time on
 * the day of a date.
 */
public class TimeEdit extends ArbDbEditBut {

    private ArbDbStyleActivity act;
    private int hour, minute;

    public TimeEdit(Context context) {
        super(context);
    }

    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void execute(ArbDbStyleActivity activity) {
        act = activity;
        timeNow();
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        // getTime gives "HH:mm:00", and only its first five characters are shown.
        setText(getTime().substring(0, 5));
    }

    /**
     * "HH:mm" or "HH:mm:ss"; anything else gives the time now.
     */
    public void setTime(String time) {
        // Only the colon position is checked, not the ranges. "9:30" and "7:30:00" both fall back
        // to the time now.
        if (time.length() >= 5 && time.charAt(2) == ':') {
            setTime(ArbConvert.StrToInt(time.substring(0, 2)), ArbConvert.StrToInt(time.substring(3, 5)));
        } else {
            timeNow();
        }
    }

    /**
     * The time of a "yyyy-MM-dd HH:mm:ss" value.
     */
    public void setDate(String dateTime) {
        // From "2024-05-01 14:30:00", substring(11) gives "14:30:00". A value of 11 characters or
        // fewer gives "", which sets the time now.
        setTime(dateTime.length() > 11 ? dateTime.substring(11) : "");
    }

    public void timeNow() {
        Calendar c = Calendar.getInstance();
        setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public int getHour() {
        readText();
        return hour;
    }

    public int getMinute() {
        readText();
        return minute;
    }

    public String getTime() {
        return String.format(Locale.US, "%02d:%02d:00", hour, minute);
    }

    public String getDateTimeStart(String date) {
        readText();
        return date.substring(0, 10) + " " + getTime();
    }

    public String getDateTimeEnd(String date) {
        readText();
        // The seconds are replaced with 59 so the range covers the whole minute: 14:05 gives
        // "yyyy-MM-dd 14:05:59". date must have at least ten characters.
        return date.substring(0, 10) + " " + getTime().substring(0, 6) + "59";
    }

    // takes a time typed into the box
    private void readText() {
        String text = getText().toString().trim();
        // Text without a colon at index 2 leaves hour and minute as they were.
        if (text.length() >= 5 && text.charAt(2) == ':') {
            hour = ArbConvert.StrToInt(text.substring(0, 2), hour);
            minute = ArbConvert.StrToInt(text.substring(3, 5), minute);
        }
    }

    @Override
    public void reloadImage() {
        // The drawable is loaded only once, and the calendar image is reused for the button.
        if (bmpButton == null) {
            bmpButton = getResources().getDrawable(R.drawable.arb_db_calendar);
        }
    }

    @Override
    public void clickButton() {
        if (isReadOnly) return;
        try {
            readText();
            // The picker is a 24-hour picker and opens at the values just read from the text.
            new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int m) {
                    setTime(h, m);
                }
            }, hour, minute, true).show();
        } catch (Exception e) {
            Global.addError("Acc1103", e);
        }
    }
}
