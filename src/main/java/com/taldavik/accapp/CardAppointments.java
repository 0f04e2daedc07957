/*
 * Defines the edit card for the Appointments table: date, start and end time, state, type, a
 * patient or customer, and price. Setting.isPartEMR decides which of the patient and customer
 * pickers is shown, and either one is read from and written to the PatientGUID column. Editing the
 * start time recalculates the end time through setEndTime, and a save is refused unless the end is
 * after the start. An optional "Date" intent extra prefills the first new record. On back, the
 * shared static appointments screen reloads its day.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAppointments extends ArbDbCardGeneral
{
	private CalendarEdit editDate;
	private TimeEdit editStartTime;
	private TimeEdit editEndTime;
	private TypeAppointmentsEdit editType;
	private CustomersEdit editCustomers;
	private PatientsEdit editPatients;
	private Spinner spinnerState;
	private ArbDBEditText editPrice;

	private String currentDate;
	/**
	 * This static reference is set outside this class and outlives the activity. onBackPressed
	 * only uses it when it is non-null.
	 */
	public static Appointments appointments;

	@Override
	public void loadCreate()
	{
		setContentView(R.layout.card_appointments);
		startSetting();
	}

	@Override
	public void startSetting()
	{
		try{
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_appointments));

			tableName = "Appointments";
			setAllowUser("card_appointments");

			isImageCard = false;
			isColorCard = false;

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = (TextView)findViewById(R.id.textCustomers);
			editCustomers.execute(this);

			editPatients = (PatientsEdit) findViewById(R.id.editPatients);
			editPatients.textViewID = (TextView)findViewById(R.id.textPatients);
			editPatients.execute(this);

			// In EMR mode the customer picker is hidden. Otherwise the patient and price rows are
			// hidden and the type row is shown.
			if(Setting.isPartEMR())
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
			else{
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
			} 

			spinnerState = (Spinner)findViewById(R.id.spinnerState);
			Global.reloadAppointments(this,spinnerState);
			editPrice = (ArbDBEditText)findViewById(R.id.editPrice);

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
			editStartTime.execute(this);

			editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
			editEndTime.execute(this);

			editType = (TypeAppointmentsEdit) findViewById(R.id.editType);
			editType.textViewID = (TextView)findViewById(R.id.textType);
			editType.execute(this);

			// Every change to the start time overwrites the end time, including an end time the
			// user entered by hand.
			editStartTime.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					setEndTime();
				}
			});

			// The extra is kept until the first clearRow uses it.
			if(getIntent().getExtras() != null){
				currentDate = getIntent().getExtras().getString("Date");
			}

		}
		catch (Exception e) {
			Global.addError("Acc001",e);
		}

		super.startSetting();

		startChangeCard();
	}

	@Override
	public void setStartFields()
	{
		addField("Date", TTypeField.DateTime);
		addField("StartTime", TTypeField.Time);
		addField("EndTime", TTypeField.Time);
		// The column order must match the bind order in addAndModifiedRowFiled.
		addField("State", TTypeField.Int);
		addField("TypeGUID", TTypeField.Guid);
		addField("PatientGUID", TTypeField.Guid);
		addField("Price", TTypeField.Price);
	}

	@Override
	public void clearRow(boolean refreshGuid){
		super.clearRow(refreshGuid);
		try{

			// The passed date is used once and then nulled, so later new records default to today.
			if(currentDate != null){
				editDate.setDate(currentDate);
				currentDate = null;
			}
			else
				editDate.dateNow();

			editStartTime.timeNow();
			setEndTime();
			editCustomers.clear();
			editPatients.clear();
			editType.setText("");
			editPrice.setText("");
			spinnerState.setSelection(0);

		}
		catch (Exception e) {
			Global.addError("Acc183",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor)
	{
		try{
			editDate.setDate(cursor.getDate("Date"));
			editStartTime.setDate(cursor.getDateTime("StartTime"));
			editEndTime.setDate(cursor.getDateTime("EndTime"));
			// One column holds either a patient or a customer GUID, depending on the current
			// setting at load time.
			if(Setting.isPartEMR())
				editPatients.setGUID(cursor.getGuid("PatientGUID"));
			else
				editCustomers.setGUID(cursor.getGuid("PatientGUID"));
			editType.setGUID(cursor.getGuid("TypeGUID"));
			// Loading uses the stored State directly as the spinner position, while saving goes
			// through Global.indexAppointments.
			spinnerState.setSelection(cursor.getInt("State"));
			editPrice.setText(cursor.getStr("Price"));

        }
		catch (Exception e) {
			Global.addError("Acc1042",e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement SQ, int i)
	{
		try{
			i++;SQ.bindStr(i,editDate.getDate());
			// Start and end are saved as full date-times combined with the chosen date, through
			// getDateTimeStart and getDateTimeEnd.
			i++;SQ.bindDateTime(i,editStartTime.getDateTimeStart(editDate.getDate()));
			i++;SQ.bindDateTime(i,editEndTime.getDateTimeEnd(editDate.getDate()));
			i++;SQ.bindInt(i,Global.indexAppointments(spinnerState));
			i++;SQ.bindGuid(i,editType.getGUID());
			i++;if(Setting.isPartEMR())
				SQ.bindGuid(i,editPatients.getGUID());
			else
				SQ.bindGuid(i,editCustomers.getGUID());
			i++;SQ.bindDouble(i,editPrice.getDouble());
		}
		catch (Exception e) {
			Global.addError("Acc576",e);
		}
		return i;
	}

	/**
	 * End is start plus Setting.updateTime minutes, carried into hours, e.g. 10:45 plus 30 gives
	 * 11:15. An hour of 24 or above is clamped to 23:59.
	 */
	public void setEndTime(){
		int hour = editStartTime.getHour();
		int minute = editStartTime.getMinute();

		minute += Setting.updateTime;

		// The loop also handles offsets over an hour, e.g. 10:50 plus 90 gives 140, then 80, then
		// 20 minutes with two hours carried, so 12:20.
		while (minute >= 60){
			minute -= 60;
			hour ++;
		}

		if(hour >= 24){
			hour = 23;
			minute = 59;
		}

		editEndTime.setTime(hour,minute);
	}

	/**
	 * The end must be strictly later than the start on the same day: 9:30 to 9:30 fails, and so
	 * does 10:00 to 9:59. The date is not compared.
	 */
	public boolean isCheckTime()
	{
		if(editStartTime.getHour() > editEndTime.getHour())
			return false;

		if(editStartTime.getHour() == editEndTime.getHour())
			if(editStartTime.getMinute() >= editEndTime.getMinute())
				return false;

		return true;
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		try {

			// If the check throws, the error is logged and the save is allowed.
			if (!isCheckTime())
			{
				Global.showMes(R.string.meg_check_time);
				return false;
			}
		}
		catch (Exception e) {
			Global.addError("Acc848", e);
		}

		return true;
	}

	@Override
	public void deforeSave(){
		super.deforeSave();

		// The card's name fields have no input of their own here, so both copy the code before
		// saving.
		editName.setText(editCode.getStr());
		editLatinName.setText(editCode.getStr());
	}

	@Override
	public void onBackPressed() {
		// The activity finishes first, then the shared appointments view reloads its day so it
		// shows the change.
		finish();
		if(appointments != null)
			appointments.reloadDay();
	}

}
