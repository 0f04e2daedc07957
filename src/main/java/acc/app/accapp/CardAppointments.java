/*
 * Provides a card for the Appointments table, recording a date, start and end times, a state, a
 * type, a price and a linked person. In clinic mode the person is a patient, otherwise a customer;
 * both are stored in the PatientGUID column and the editor not in use is hidden. Changing the
 * start time moves the end time to Flags.appointmentMinutes later, and canSave requires the end to
 * come after the start. A "Date" extra from the intent fills the date of the first cleared card,
 * and the static Appointments reference is refreshed when the user goes back.
 */
package acc.app.accapp;

import common.SpinnerKeys;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PatientsEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeAppointmentsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardAppointments extends BaseCardActivity {

	/**
	 * When set, the list screen is refreshed on back press so it shows saved changes.
	 */
	public static Appointments activity;
	
	public CalendarEdit dateEdit;
	public TimeEdit startTimeEdit;
	public TimeEdit endTimeEdit;
	public Spinner stateSpinner;
	public PatientsEdit patientEdit;
    public CustomersEdit customerEdit;
	public ArbDBEditText priceEdit;
	
	public TypeAppointmentsEdit typeEdit;
	/**
	 * Date passed in by the opening screen; clearCard uses it once and then empties it, so later
	 * blank cards fall back to today.
	 */
	public String pendingDate = "";
	
	@Override
	public final void startSetting() {
		TextView title = (TextView)findViewById(R.id.textTitle);
		title.setText(AppContext.getLangText(R.string.card_appointments));
		tableName = "Appointments";
		initCard("card_appointments",false,false);	
		isTreeCard = false;
		showNames = false;
		
		customerEdit = (CustomersEdit)findViewById(R.id.editCustomers);
        customerEdit.labelView = (TextView)findViewById(R.id.textCustomers);
        customerEdit.initCustomers(this);

        patientEdit = (PatientsEdit)findViewById(R.id.editPatients);
        patientEdit.labelView = (TextView)findViewById(R.id.textPatients);
        patientEdit.init(this);

        int hideLayout = R.id.layoutPatients;
        // Clinic mode hides the customer row; otherwise the patient and price rows are hidden and
        // the type row shown, and the customer row stays visible.
        if (AppSettings2.isClinicMode())
            hideLayout = R.id.layoutCustomers;
        else {
            findViewById(R.id.layoutPatients).setVisibility(View.GONE);
            findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPrice).setVisibility(View.GONE);
        }
        findViewById(hideLayout).setVisibility(View.GONE);



		stateSpinner = (Spinner)findViewById(R.id.spinnerState);
		try {
			// The states are shown in the order of SpinnerKeys.appointmentStates, and both
			// loadFields and bindFields treat a state as a position in that list.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SpinnerKeys.appointmentStates);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(adapter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		
		priceEdit = (ArbDBEditText)findViewById(R.id.editPrice); 
		
		dateEdit = (CalendarEdit)findViewById(R.id.editDate);
		dateEdit.init(this);
        
        startTimeEdit = (TimeEdit)findViewById(R.id.editStartTime);
        startTimeEdit.init(this);
        endTimeEdit = (TimeEdit)findViewById(R.id.editEndTime);
        endTimeEdit.init(this);
        
        typeEdit = (TypeAppointmentsEdit)findViewById(R.id.editType);
        typeEdit.labelView = (TextView)findViewById(R.id.textType);
        typeEdit.tableName = "TypeApp";
        typeEdit.nameField = AppContext.getNameField();
        typeEdit.codeField = AppContext.getCodeField();
        typeEdit.accessMode = AppSettings2.typeAppAccessMode;
        typeEdit.setRequired(false);
        typeEdit.attach(this, AppContext.getDb());
	    
		startTimeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				syncEndTime();
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	    pendingDate = getExtrasStr("Date");

		super.startSetting();
		// Opens a blank card once setup is done, with pendingDate already read.
		startNew();
	}
	
	@Override
	public final void onBackPressed() {
		finish();
		if (activity != null)
			activity.refresh();
	}
	
	/**
	 * Adds the default length to the start time and carries whole hours, e.g. 10:50 plus 30
	 * minutes gives 11:20. A result past midnight is clamped to 23:59, so 23:40 plus 30 gives
	 * 23:59 rather than rolling over to the next day.
	 */
	public final void syncEndTime() {
		int hour = startTimeEdit.getHour();
		int min = startTimeEdit.getMinute() + Flags.appointmentMinutes;
		while (min >= 60) {
			min -= 60;
			hour++;
		}
		if (hour >= 24) {
			hour = 23;
			min = 59;
		}
		endTimeEdit.setTime(hour, min);
	}
	
	@Override
	public final void clearCard(boolean addNew) {
		super.clearCard(true);
		try {
		    if (!pendingDate.equals("")) {
                dateEdit.setDate(pendingDate);
                pendingDate = "";
            } else {
		        dateEdit.setToday();
            }
			startTimeEdit.setNow();
			// The end time is derived again because setNow changed the start time.
			syncEndTime();
			customerEdit.clear();
			patientEdit.clear();
			typeEdit.setText("");
			priceEdit.setText("");
			stateSpinner.setSelection(0);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void defineFields() {
		addField("Date");
		addField("StartTime");
		addField("EndTime");
		addField("State");
		addField("TypeGUID");
		addField("PatientGUID");
		addField("Price");
	}

	@Override
	public final void loadFields(ArbDbCursor cursor) throws Exception {
		dateEdit.setDate(cursor.getDate("Date"));
		startTimeEdit.setDate(cursor.getDateTime("StartTime"));
		endTimeEdit.setDate(cursor.getDateTime("EndTime"));
        (AppSettings2.isClinicMode() ? patientEdit : customerEdit).setGUID(cursor.getGuid("PatientGUID"));
		typeEdit.setGUID(cursor.getGuid("TypeGUID"));
		// The stored state is used directly as the spinner position.
		stateSpinner.setSelection(cursor.getInt("State"));
		priceEdit.setText(cursor.getStr("Price"));
	}
	
	@Override
	public final int bindFields(ArbDbStatement arbDbStatement, int paramIndex)
			throws SQLException {
		arbDbStatement.bindStr(++paramIndex, dateEdit.getDate());
		// Start and end times are joined with the card's date before binding, so an appointment
		// never spans two days.
		arbDbStatement.bindDateTime(++paramIndex, startTimeEdit.toDateTime(dateEdit.getDate()));
		arbDbStatement.bindDateTime(++paramIndex, endTimeEdit.toEndDateTime(dateEdit.getDate()));
		// position of the selected state in the state list, -1 when not found
		int state = -1;
		try {
			String selected = stateSpinner.getSelectedItem().toString();
			String[] states = SpinnerKeys.appointmentStates;
			for (int index = 0; index < states.length; index++) {
				if (states[index].equals(selected)) {
					state = index;
					break;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc230", e);
		}
		// A state not found in the list, or any lookup error, is stored as -1.
		arbDbStatement.bindInt(++paramIndex, state);
		arbDbStatement.bindGuid(++paramIndex, typeEdit.getGUID());
		arbDbStatement.bindGuid(++paramIndex, (AppSettings2.isClinicMode() ? patientEdit : customerEdit).getGUID());
		arbDbStatement.bindDouble(++paramIndex, priceEdit.getDouble());
		return paramIndex;
	}

	@Override
	public final void initLayout() {
		setContentView(R.layout.card_appointments);
		startSetting();
	}
	
	@Override
	public final boolean canSave() {
		// Names are hidden on this card, so both name fields get the code text before the base
		// checks run.
		nameEdit.setText(codeEdit.getStr());
		latinNameEdit.setText(codeEdit.getStr());
		boolean result = true;
		// Compares only hours and minutes: 10:30 to 10:30 is refused, 10:30 to 11:00 passes, and
		// an end earlier than the start is refused too.
		if(startTimeEdit.getHour() > endTimeEdit.getHour() || 
				(startTimeEdit.getHour() == endTimeEdit.getHour() && startTimeEdit.getMinute() >= endTimeEdit.getMinute()))
			result = false;
		if(!result) {
			AppContext.showMessage(R.string.meg_check_time);
			return false;
		}
		return super.canSave();
	}
}
