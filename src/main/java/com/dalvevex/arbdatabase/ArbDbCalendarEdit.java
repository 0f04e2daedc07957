/*
 * A date and time entry field built on ArbDbEditBut. The visible text holds only a yyyy-MM-dd
 * date, while the hour and minute live in holdHour and holdMinute. Dates come in through setDate,
 * setDateTime and the picker dialog, and all of them end in updateDisplay. They go back out
 * through getChangeDate, which reparses and normalizes whatever text is now shown. The hold fields
 * keep the last accepted values and serve as parse fallbacks. showDialog hands act to
 * DatePickerDialog as its context, so execute should run before the button is used.
 */
package com.dalvevex.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.util.Calendar;

public class ArbDbCalendarEdit extends ArbDbEditBut {
		
	public ArbDbCalendarEdit(Context context) {
		super(context);
	}
	
	public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ArbDbCalendarEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	private ArbDbStyleActivity	act;
	private boolean				isExecute = false;
    private int 				holdYear = 2015;
    /**
     * Zero-based month, the same as Calendar.MONTH, so 0 means January.
     */
    private int 				holdMonth = 1;
    private int 				holdDay = 1;
    /**
     * Last produced date string in yyyy-MM-dd form, returned by getChangeDate when the text cannot
     * be parsed.
     */
    public  String				dateNow = "";
    private int 				holdHour = 1;
    private int 				holdMinute = 1;
	
	public void execute( ArbDbStyleActivity actf ) {
		act = actf;
		isExecute = true;
		dateNow();
	}
	
	// Update
    private void updateDisplay( int yearf, int monthf, int dayf ) {
    	try {
	    	holdYear = yearf;
	    	holdMonth = monthf;
	    	holdDay = dayf;
	    	String yearText = Integer.toString(yearf);
	    	// The zero-based value is stored first, then raised for display. Month index 2 shows
	    	// as 03, and day 5 is padded to 05.
	    	monthf++;
	    	String monthText = Integer.toString(monthf);
	    	if ( monthText.length() == 1 ) { monthText = yearText + "-0" + Integer.toString(monthf); }  else {  monthText = yearText + "-" + Integer.toString(monthf); }
	    	String dayText = Integer.toString(dayf);
			if ( dayText.length() == 1 ) {  	dayText = monthText + "-0" + Integer.toString(dayf); }   else {  dayText = monthText + "-" + Integer.toString(dayf); }
			dateNow = dayText;
			setText( dayText );
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB112", err );
    	}
    }
    
    private void showDialog() {
    	try {
			// The picker opens on the held date with its zero-based month, as DatePickerDialog
			// expects. The chosen date is written back through updateDisplay.
			DatePickerDialog dia = new DatePickerDialog( act, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int yearf, int monthOfYearf, int dayOfMonthf) {
					holdYear = yearf;
					holdMonth = monthOfYearf;
					holdDay = dayOfMonthf;
				    updateDisplay( holdYear, holdMonth, holdDay );
				}
			}, holdYear, holdMonth, holdDay );
			dia.show();
			
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB113", err );
    	}
    }
    
    public void startYear() {
	    // First day of January of the held year.
	    updateDisplay( holdYear, 0, 1 );
    }
    public void startYearReport() {
    	setDate( ArbDbSetting.beginningDate );
    }
    public void startMonth( int imonth ) {
    	Calendar c = Calendar.getInstance(); 
	    // imonth is zero-based here, the same as holdMonth.
	    updateDisplay( c.get(Calendar.YEAR), imonth, 1 );
    }
    public void startMonth() {
	    Calendar c = Calendar.getInstance(); 
	    updateDisplay( c.get(Calendar.YEAR), c.get( Calendar.MONTH ), 1 );
	    c = null;
    }
    public void dateNow() {
    	try {
		    Calendar c = Calendar.getInstance(); 
		    int yearf = c.get(Calendar.YEAR);
		    int monthf = c.get(Calendar.MONTH);
		    int dayf = c.get(Calendar.DAY_OF_MONTH);
		    int hf = c.get( Calendar.HOUR_OF_DAY );
		    int mf = c.get(Calendar.MINUTE);
		    updateDisplay( yearf, monthf, dayf );
			updateDisplayTime( hf, mf );
	    	c = null;
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB105", err );
    	}
    }
    
	public void incDay( int iday ) {
		// getDate appends " 00:00:00", and setDate drops everything after the space in the day
		// part.
		setDate( ArbDateTime.incDay( getDate(), iday ) );
	}
	public void incMonth( int iday ) {
		setDate( ArbDateTime.incMonth( getDate(), iday ) );
	}
	
    public String getDateNoTime() {
	    dateNow = getChangeDate();
	    return dateNow;
    }
    public String getDate() {
	    dateNow = getChangeDate();
	    // getDate gives the first second of the day and getDateEnd the last, for use as range
	    // bounds.
	    return dateNow + " 00:00:00";
    }
    public String getDateEnd() {
	    dateNow = getChangeDate();
	    return dateNow + " 23:59:59";
    }
    public String getDateTime() {
    	try {
		    dateNow = getChangeDate();
		    // The time comes from the held hour and minute, not from the text.
		    String tNow = getChangeTime();
		    return dateNow + " " + tNow;
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB106", err );
    	}
    	return dateNow;
    }
    // Returns yyyy-MM-01 00:00:00
    public String getStartMonth() {
    	try {
		    dateNow = getChangeDate();
		    // Keeps "yyyy-MM-" because getChangeDate pads the month. If dateNow is shorter than 8
		    // characters, the exception is logged and dateNow is returned.
		    return dateNow.substring(0,8) + "01 00:00:00";
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB115", err );
    	}
    	return dateNow;
    }
    
    
    public void setDateTime( String ss ) {
    	try {
	    	String d1 = ss.trim();
	    	int i1 = d1.indexOf(" ");
	    	// A space at index 10 means the part before it is a full yyyy-MM-dd date. Otherwise
	    	// the whole string goes to setDate and the held time stays as it was.
	    	if ( i1 == 10 ) {
		    	String dd1 = d1.substring(0, i1).trim();
		    	String dd2 = d1.substring(i1 + 1, d1.length() ).trim();
		    	setDate( dd1 );
		    	setTime( dd2 );
	    	} else {
	    		setDate( d1 );
	    	}
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB115", err );
    		dateNow();
    	}
    }
    public void setDate( String ss ) {
    	try {
	    	int ind1 = ss.indexOf("-");
	    	int indp = ind1 + 1;
	    	// Only text with a dash at index 4 is parsed. Anything else resets both the date and
	    	// the time to now, since dateNow also updates the time.
	    	if ( ind1 == 4 ) {
		    	String yy = ss.substring( 0, ind1 );        
		    	String mm_dd_tm = ss.substring( indp, ss.length() );
		    	int ind2 = mm_dd_tm.indexOf("-");
		    	String mm_aa = mm_dd_tm.substring( 0, ind2 );
		    	String dd_tm = mm_dd_tm.substring( ( ind2 + 1 ), mm_dd_tm.length() );
		    	int ind3 = dd_tm.indexOf(" ");
		    	String dd = "";
		    	String haf = "";
		    	if ( ind3 > 0 ) {
		    		dd = dd_tm.substring( 0, ind3 );
		    		haf = dd_tm.substring( ind3 + 1, dd_tm.length() );
		    	} else {
		    		dd = dd_tm;
		    	}
		    	int iyear = ArbConvert.StrToInt( yy, holdYear );
		    	// Text months are one-based. The fallback holdMonth + 1 makes the subtraction give
		    	// holdMonth back, and "07" becomes 6.
		    	int imonth = ArbConvert.StrToInt( mm_aa, ( holdMonth + 1 ) ) - 1;
		    	int iday = ArbConvert.StrToInt( dd, holdDay );
		    	// No range check happens here. Values are shown as given and clamped only later by
		    	// getChangeDate.
		    	updateDisplay( iyear, imonth, iday );
	    	} else {
	    		dateNow();
	    	}
    	} catch( Exception err ) {
    		ArbDbGlobal.addError( "DB115", err );
    		dateNow();
    	}
    }
    
    private String getChangeDate() {
    	String rsvalue = dateNow;
    	try {
	    	String s1 = getText().toString().trim();
	    	int indp = s1.indexOf("-");
	    	int ind1 = indp + 1;
	    	// Text without a dash at index 4 leaves rsvalue as dateNow.
	    	if ( indp == 4 ) {
		    	String yy = s1.substring( 0, indp );        
		    	int iyear = ArbConvert.StrToInt( yy );
	
		    	String mm_dd_tm = s1.substring( ind1, s1.length() );
		    	int ind2 = mm_dd_tm.indexOf("-");
	
		    	String mm_aa = mm_dd_tm.substring( 0, ind2 );
		    	int imonth = ArbConvert.StrToInt( mm_aa );
	
		    	String dd_tm = mm_dd_tm.substring( ( ind2 + 1 ), mm_dd_tm.length() );
		    	int ind3 = dd_tm.indexOf(" ");
	
		    	String dd = "";
		    	String haf = "";
		    	int iday = 0;
		    	if ( ind3 > 0 ) {
		    		dd = dd_tm.substring( 0, ind3 );
		    		iday = ArbConvert.StrToInt( dd );
		    		haf = dd_tm.substring( ( ind3 + 1 - 1 ), dd_tm.length() );
		    	} else {
		    		iday = ArbConvert.StrToInt( dd_tm );
		    	}
		    	// The day is only checked against 1 to 31, not against the month's length. A day
		    	// of 40 becomes 01, and below the same happens to a month of 13.
		    	if ( iday > 31 || iday < 1 ) { iday = 1; }
		    	String d2 = Integer.toString( iday );
		    	if ( iday <= 9 ) { d2 = "0" + d2; }
		    	d2 = "-" + d2;
	
		    	if ( imonth > 12 || imonth < 1 ) { imonth = 1; }
		    	String m2 = Integer.toString( imonth ) + d2;
		    	if ( imonth <= 9 ) { m2 = "0" + m2; }
		    	m2 = "-" + m2;
	
		    	// Years below 2000 are raised to 2000.
		    	if ( iyear < 2000 ) { iyear = 2000; }
		    	String y2 = Integer.toString( iyear ) + m2;
		    	rsvalue = y2;
	    	}
    	} catch( Exception err ) {
    		// A missing second dash makes substring throw, which lands here and falls back to
    		// dateNow.
    		rsvalue = dateNow;
    	}
    	return rsvalue;
    }
    
    public void setTime( String ss ) {
    	try {
	    	int ind1 = ss.indexOf(":");
	    	int indp = ind1 + 1;
	    	// The hour must be two digits, with the colon at index 2. A second colon at index 2 of
	    	// the rest cuts off the seconds.
	    	if ( ind1 == 2 ) {
		    	String yy = ss.substring( 0, ind1 );        
		    	String mm_dd_tm = ss.substring( indp, ss.length() );
		    	int indi = mm_dd_tm.indexOf(":");
		    	if ( indi == 2 ) {
		    		mm_dd_tm = mm_dd_tm.substring( 0, indi );
		    	}
		    	int ihour = ArbConvert.StrToInt( yy, holdHour );
		    	int imin = ArbConvert.StrToInt( mm_dd_tm, holdMinute );
		    	updateDisplayTime( ihour, imin );
	    	} else {
	    		timeNow();
	    	}
    	} catch( Exception err ) {
    		timeNow();
    	}
    }
    
	/**
	 * Only the hold fields change here. The displayed text holds no time.
	 */
	private void updateDisplayTime( int ihorf, int iminf ) {
    	holdHour = ihorf;
    	holdMinute = iminf;
    }
    public void timeNow() {
	    Calendar c = Calendar.getInstance(); 
	    updateDisplayTime( c.get( Calendar.HOUR_OF_DAY ), c.get( Calendar.MINUTE ) );
    }
    private String getChangeTime() {
    	try {
	    	String m2 = Integer.toString( holdMinute );
	    	if ( holdMinute <= 9 ) { m2 = "0" + m2; }
	    	String h2 = Integer.toString( holdHour ) + ":" + m2;
	    	// Both parts are zero-padded, so hour 7 and minute 5 give "07:05:00".
	    	if ( holdHour <= 9 ) { h2 = "0" + h2; }
	    	h2 = h2 + ":00";
	    	return h2;
    	} catch( Exception err ) {
    	}
    	return "00:00:00";
    }

	@Override
	public void reloadImage() {
		if ( bmpButton == null ) {
			// The calendar icon is loaded once and reused on later calls.
			bmpButton = getResources().getDrawable( R.drawable.arb_db_calendar );
		}
	}
	
	
	@Override
	public void clickButton() {
		// A read-only field never opens the picker.
		if ( isReadOnly ) return;
		showDialog();
		setTextColor( Color.BLACK );
	}
	
	@Override
	public void clickFocus( boolean hasFocus ) {
		// On losing focus the text is replaced with its normalized form, so a typed single-digit
		// month or day shows up padded.
		if ( ! hasFocus ) {
			dateNow = getChangeDate();
			setText( dateNow );
		}
	}
	
	    
}
