/*
 * Lists appointments grouped by day, one panel per day and one row per appointment. onCreate wires
 * the patient or customer picker, the date picker and the refresh button so that each of them
 * calls reloadDay. reloadDay rebuilds every day panel from the database through addDay, which
 * builds the rows through addAppointments. Row views are kept in layoutView at the integer tag set
 * on each row. row_click uses that array together with oldSelect to move a yellow highlight, and
 * on a second tap of the same row it opens CardAppointments.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Appointments extends ArbDbStyleActivity {
	private CustomersEdit editCustomers;
	private PatientsEdit editPatients;
	private CalendarEdit editDate;
	private String title = "";

    // ********************************************************
	private LayoutView[] layoutView;

    /**
     * Index of the last row stored in layoutView; reloadDay sets it to -1 so that the first
     * appointment of a reload lands in slot 0.
     */
    private int indexRow = 0;
    /**
     * Index of the highlighted row, or -1 when none; row_click compares it with a row's tag to
     * tell a first tap from a second one.
     */
    private int oldSelect = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointments);

		// Any exception during setup is logged under Acc462 and not rethrown, so setup stops at
		// the failing step while the activity stays open.
		try {

		    title = getString(R.string.appointments);
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(title);

			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		    // *********************************************************

		    ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
		    imageMenu.setOnClickListener(new menu_click());

            ImageView imageRefresh = (ImageView)findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

			// *********************************************************
			// Patients - Customers ...

			editPatients = (PatientsEdit)findViewById(R.id.editPatients);
			editPatients.execute(this);
            // Every text change in the picker rebuilds the whole list through reloadDay, so the
            // list follows the current selection.
            editPatients.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Abstract Method of TextWatcher Interface.
					reloadDay();
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                    // Abstract Method of TextWatcher Interface.
                }
                @Override
                public void onTextChanged(CharSequence s, int start,int before, int count) {
                    // Abstract Method of TextWatcher Interface.
                }
            });

			editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			editCustomers.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Abstract Method of TextWatcher Interface.
					reloadDay();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					// Abstract Method of TextWatcher Interface.
				}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Abstract Method of TextWatcher Interface.
				}
			});

			// Only one picker is shown: patients when Setting.isPartEMR() is true, customers
			// otherwise; reloadDay chooses which picker's GUID to read by TypeApp.modeApp, not by
			// this setting.
			if (Setting.isPartEMR())
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
			else
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
			// *********************************************************
			// Date ...

			editDate = (CalendarEdit)findViewById(R.id.editDate);
			editDate.execute(this);
			// Changing the date changes where the list starts, since reloadDay queries from
			// editDate.getStartMonth().
			editDate.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Abstract Method of TextWatcher Interface.
					reloadDay();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					// Abstract Method of TextWatcher Interface.
				}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Abstract Method of TextWatcher Interface.
				}
			});

			// *********************************************************

			reloadDay();

	    } catch (Exception e) {
	        Global.addError("Acc462", e);
    	}
	}
	// *********************************************************
    // addDay ...
    public LinearLayout addDay(String day, String patientGUID) {
        // Builds one day panel: a header with the date, the day of month and the day name, an add
        // button tagged with the day, and a row for each appointment on that day. day must begin
        // with a yyyy-MM-dd date, since fixed character ranges are cut from it. Rows go into
        // layoutView at the next indexRow, so calls must follow a reset in reloadDay. Any
        // exception is logged as Acc516 and null is returned.
        try {

            View iteamView = getLayoutInflater().inflate(R.layout.day_appointments, null);
            LinearLayout layoutDayAppointments = (LinearLayout)iteamView.findViewById(R.id.layoutDayAppointments );

            LinearLayout List = (LinearLayout)iteamView.findViewById(R.id.layoutList);

			TextView textDate = (TextView)iteamView.findViewById(R.id.textDate );
			TextView textTime = (TextView)iteamView.findViewById(R.id.textTime );
			TextView textState = (TextView)iteamView.findViewById(R.id.textState );
			TextView textType = (TextView)iteamView.findViewById(R.id.textType );
			TextView textPatient = (TextView)iteamView.findViewById(R.id.textPatient );
			TextView textNotes = (TextView)iteamView.findViewById(R.id.textNotes );

			ImageView imageAdd = (ImageView)iteamView.findViewById(R.id.imageAdd);
            // The tag carries the day string to add_click, which passes it to CardAppointments as
            // the Date extra.
            imageAdd.setTag(day);
			imageAdd.setOnClickListener(new add_click());

			Global.setSizeTextView(textDate );
			Global.setSizeTextView(textTime );
			Global.setSizeTextView(textState );
			Global.setSizeTextView(textType );
			Global.setSizeTextView(textPatient );
			Global.setSizeTextView(textNotes );

			Global.setLangTextView(textDate );
			Global.setLangTextView(textTime );
			Global.setLangTextView(textState );
			Global.setLangTextView(textType );
			Global.setLangTextView(textPatient );
			Global.setLangTextView(textNotes );

            // Account and Distribution modes label the name column customer, Pocket mode labels it
            // account, and all three hide the type column; other modes keep the layout's defaults.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                textPatient.setText(Global.getLang(R.string.customer));
                iteamView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                textPatient.setText(Global.getLang(R.string.account));
                iteamView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }

            // Date ...

            TextView textDateDay = (TextView)iteamView.findViewById(R.id.textDateDay );
            TextView textDay = (TextView)iteamView.findViewById(R.id.textDay );
            TextView textNum = (TextView)iteamView.findViewById(R.id.textNum );

            textDateDay.setText(day.subSequence(0, 10)); // Date ...

            // Characters 8–9 hold the day of month, so the 7th shows as 07.
            textNum.setText(day.subSequence(8, 10)); // Day number ...

			textDay.setText(Global.getDayName(day));

            // *********************************************************
            // Appointments of this day ...

            String sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp." +
                    Global.getFieldName() + ", '') as Type ";

            // The name comes from Patients when Setting.isPartEMR() is true and from Customers
            // otherwise, both matched on Appointments.PatientGUID; the left joins keep
            // appointments with no matching person or type, and Coalesce turns the missing names
            // into empty strings.
            if (Setting.isPartEMR())
                sql += " , Coalesce(Patients.Name, '') as Name ";
            else
                sql += " , Coalesce(Customers." + Global.getFieldName() + ", '') as Name ";

			sql += " , Appointments.Notes from Appointments ";

            if (Setting.isPartEMR())
                sql += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            else
                sql += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";

			sql += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";

			// The day string is compared by equality with the stored Date, so it must match that
			// column's format exactly.
			sql += "  where Appointments.Date = '" + day + "' ";

            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and PatientGUID = '" + patientGUID + "' ";

            ArbDbCursor cursor = null;
            // The inner finally closes the cursor even when building a row throws; the exception
            // still reaches the outer catch.
            try {

                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String appointmentsGUID = cursor.getGuid("GUID");
                    String date = cursor.getDate("Date");
					// The font tags make textTime, which addAppointments renders with
					// Html.fromHtml, show the start time in blue and the end time in green.
					String time = "<font color='#0505c7'>" + Global.getTimeShow(cursor.getDateTime("StartTime")) + "</font>"  +
							" .. " +
							"<font color='#009640'>" + Global.getTimeShow(cursor.getDateTime("EndTime")) + "</font>";

					String state = Global.getStateAppointments(cursor.getInt("State"));
                    String type = cursor.getStr("Type");
					String name = cursor.getStr("Name");
					String notes = cursor.getStr("Notes");

                    // Increment before storing, so indices run 0, 1, 2… across all days of one
                    // reload. layoutView is doubled in size whenever its slots run out.
                    indexRow++;
                    if (indexRow >= layoutView.length)
                        layoutView = Arrays.copyOf(layoutView, layoutView.length * 2);
                    // Each row is both stored, so that row_click can recolour it later, and
                    // appended to this day's list.
                    layoutView[indexRow] = addAppointments(appointmentsGUID, date, indexRow, time, state, type, name, notes);
                    List.addView(layoutView[indexRow].linearBox);

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // *********************************************************

            return layoutDayAppointments;
        } catch (Exception e) {
			Global.addError("Acc516", e );
			return null;
        }
	}

	// ********************************************************
    // addAppointments ...
    public LayoutView addAppointments(String guid, String date, int index, String time, String state,
									  String type, String patient, String notes) {
        // Inflates one appointment row, fills it with the given values and returns its views
        // wrapped in a LayoutView, or returns null after logging Acc517. index becomes the row's
        // tag, which row_click reads back as a layoutView slot, so it must equal the slot where
        // the caller stores the result.
        try {
			LayoutView result = new LayoutView();
			result.guid = guid;

			View iteamView = getLayoutInflater().inflate(R.layout.box_appointments, null);
			result.linearBox = (LinearLayout) iteamView.findViewById(R.id.linearBox);
			result.linearBox.setTag(index);
            result.linearBox.setOnClickListener(new row_click());

			result.textDate = (TextView)iteamView.findViewById(R.id.textDate );
			result.textTime = (TextView)iteamView.findViewById(R.id.textTime );
			result.textState = (TextView)iteamView.findViewById(R.id.textState );
			result.textType = (TextView)iteamView.findViewById(R.id.textType );
			result.textPatient = (TextView)iteamView.findViewById(R.id.textPatient );
			result.textNotes = (TextView)iteamView.findViewById(R.id.textNotes );

			result.layoutAdd = (LinearLayout) iteamView.findViewById(R.id.layoutAdd);
			ImageView imageAdd = (ImageView)iteamView.findViewById(R.id.imageAdd);
			// Rows hide their add button; new appointments are added from the day header built in
			// addDay.
			imageAdd.setVisibility(View.GONE);

			Global.setSizeTextView(result.textDate );
			Global.setSizeTextView(result.textTime );
			Global.setSizeTextView(result.textState );
			Global.setSizeTextView(result.textType );
			Global.setSizeTextView(result.textPatient );
			Global.setSizeTextView(result.textNotes );

			if (Global.isApplication1())
				iteamView.findViewById(R.id.layoutType).setVisibility(View.GONE);

			// White background and black text are the unselected look, and row_click restores
			// exactly these background colours when a row loses the highlight.
			result.textDate.setBackgroundColor(Color.WHITE);
			result.textTime.setBackgroundColor(Color.WHITE);
			result.textState.setBackgroundColor(Color.WHITE);
			result.textType.setBackgroundColor(Color.WHITE);
			result.textPatient.setBackgroundColor(Color.WHITE);
			result.textNotes.setBackgroundColor(Color.WHITE);
			result.layoutAdd.setBackgroundColor(Color.WHITE);

			result.textDate.setTextColor(Color.BLACK);
			result.textTime.setTextColor(Color.BLACK);
			result.textState.setTextColor(Color.BLACK);
			result.textType.setTextColor(Color.BLACK);
			result.textPatient.setTextColor(Color.BLACK);
			result.textNotes.setTextColor(Color.BLACK);

			result.textDate.setText(date);
			result.textTime.setText(Html.fromHtml(time, null, null));

			result.textState.setText(state);
			result.textType.setText(type);
			result.textPatient.setText(patient);
			result.textNotes.setText(notes);

			return result;
		} catch (Exception e) {
			Global.addError("Acc517", e );
			return null;
		}
	}
	// ********************************************************
    // reloadDay ...
    public void reloadDay() {
        // Rebuilds the whole list. It clears the row store and the selection, then queries each
        // appointment date from the start of editDate's month onward. It adds one panel per date
        // in ascending order and then pads the list with empty days. Errors are logged as Acc517,
        // and any panels added before the error remain on screen.
        try {

			// The array starts with 1000 slots and addDay doubles it when needed; resetting
			// oldSelect keeps row_click away from views that belonged to the previous list.
			layoutView = new LayoutView[1000];
			indexRow = -1;
			oldSelect = -1;

			String patientGUID;

			// Account, Distribution and Pocket modes filter by the customer picker; every other
			// mode filters by the patient picker.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				patientGUID = editCustomers.getGUID();
			else
				patientGUID = editPatients.getGUID();

            LinearLayout layoutDay = (LinearLayout)findViewById(R.id.layoutDay);
            layoutDay.removeAllViews();

            String sql = " select Date from Appointments ";

            sql += " where Date >= '" + editDate.getStartMonth() + "' ";

            if (!patientGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and PatientGUID = '" + patientGUID + "' ";

            // Grouping by Date returns each appointment date once, so each day gets a single
            // panel.
            sql += " group by Date ";
            sql += " order by Date ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                // lastDay stays empty when no rows are read, which selects the full-month branch
                // below.
                String lastDay = "";
                while (!cursor.isAfterLast()) {

                    String day = cursor.getDate("Date");
                    lastDay = day;
                    layoutDay.addView(addDay(day, patientGUID));

                    cursor.moveToNext();
                }

                if (lastDay.equals("")) {

                    // No appointments: show every day of the current month ...

                    Calendar calendar = Calendar.getInstance();
                    // Setting the date to the month's actual maximum gives the month's length; for
                    // a 30-day month the loop below adds days 01 through 30.
                    calendar.set(Calendar.DATE,	calendar.getActualMaximum(Calendar.DAY_OF_MONTH) );
                    int lastDate = calendar.get(Calendar.DATE);

                    for (int currentDay = 1; currentDay <= lastDate; currentDay++) {
                        String currentDayStr = Integer.toString(currentDay);
                        if (currentDay <= 9)
                            currentDayStr = "0" + currentDayStr;

                        Date dt = new Date();
                        // The zero-padded day sits in the pattern as literal text, so formatting
                        // the current date keeps the current year and month and replaces the day:
                        // day 5 becomes yyyy-MM-05 00:00:00 with the current year and month filled
                        // in.
                        DateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-" + currentDayStr + " 00:00:00", Locale.US);
                        String day = dateFormat.format(dt);
                        layoutDay.addView(addDay(day, patientGUID));
                    }

                } else {

                    // show: End month ...

                    int lastYear = ArbConvert.StrToInt(lastDay.substring(0, 4));
                    // lastDay is read as yyyy-MM-dd by fixed positions: the year from characters
                    // 0–3, the month from 5–6 and the day from 8–9.
                    int lastMonth = ArbConvert.StrToInt(lastDay.substring(5, 7));
                    int lastDay2 = ArbConvert.StrToInt(lastDay.substring(8, 10));

                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, hence lastMonth - 1.
                    calendar.set(lastYear, lastMonth - 1, lastDay2);
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int lastDate = calendar.get(Calendar.DATE);

                    // Only days after the last appointment are added: a last appointment on the
                    // 28th of a 31-day month appends 29, 30 and 31, and one on the month's final
                    // day appends nothing.
                    for (int currentDay = lastDay2 + 1; currentDay <= lastDate; currentDay++) {
                        String currentDayStr = Integer.toString(currentDay);
                        if (currentDay <= 9)
                            currentDayStr = "0" + currentDayStr;

                        // Year and month of the last appointment ...
                        Date dt = calendar.getTime();
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-" + currentDayStr + " 00:00:00", Locale.US);
                        String day = dateFormat.format(dt);

                        layoutDay.addView(addDay(day, patientGUID));
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
    		Global.addError("Acc517", e );
    	}
    }
    // ********************************************************

	private class LayoutView {
		/**
		 * GUID and view references of one appointment row, kept so that row_click can recolour a
		 * row and open it by GUID.
		 */
		public String guid;

		public LinearLayout linearBox;
		public TextView textDate;
		public TextView textTime;
		public TextView textState;
		public TextView textType;
		public TextView textPatient;
		public TextView textNotes;

		public LinearLayout layoutAdd;
	}

	// ********************************************************
    // Event ...

	private class menu_click implements View.OnClickListener  {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class refresh_click implements View.OnClickListener  {
		@Override
		public void onClick(View v) {
			reloadDay();
		}
	}


	public class add_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				// Hands this activity to CardAppointments through its static appointments field
				// before starting it, the same as the row-open path.
				CardAppointments.appointments = Appointments.this;

				String date = (String)(v.getTag());

				Intent myIntent = new Intent(Appointments.this, CardAppointments.class);
				myIntent.putExtra("Date", date);
				startActivity(myIntent);

			} catch (Exception e) {
				Global.addError("Acc517", e );
			}
		}
	}

    public class row_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the row's layoutView index, set in addAppointments.
                int id = (Integer)v.getTag();

				// A second tap on the highlighted row opens it in CardAppointments by its GUID; a
				// tap on any other row only moves the highlight.
				if (oldSelect == id) {
				    // Open appointments ...

					CardAppointments.appointments = Appointments.this;

					Intent myIntent = new Intent(Appointments.this, CardAppointments.class);
					myIntent.putExtra("GUID", layoutView[id].guid);

					startActivity(myIntent);

                } else {
					// -1 means nothing is highlighted yet, either at startup or after reloadDay.
					if (oldSelect != -1) {

						layoutView[oldSelect].textDate.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].textTime.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].textState.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].textType.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].textPatient.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].textNotes.setBackgroundColor(Color.WHITE);
						layoutView[oldSelect].layoutAdd.setBackgroundColor(Color.WHITE);

					}

					layoutView[id].textDate.setBackgroundColor(Color.YELLOW);
					layoutView[id].textTime.setBackgroundColor(Color.YELLOW);
					layoutView[id].textState.setBackgroundColor(Color.YELLOW);
					layoutView[id].textType.setBackgroundColor(Color.YELLOW);
					layoutView[id].textPatient.setBackgroundColor(Color.YELLOW);
					layoutView[id].textNotes.setBackgroundColor(Color.YELLOW);
					layoutView[id].layoutAdd.setBackgroundColor(Color.YELLOW);

					oldSelect = id;
                }

            } catch (Exception e) {
                Global.addError("Acc518", e);
            }
        }
	}
}
