/*
 * Shows and edits one row of the "Employees" table as an Android card screen built on
 * ParentAccount. startSetting finds every widget, wires the pickers and tabs, and only then calls
 * the base setup. setStartFields declares the table columns, getRecordFiled copies a cursor row
 * into the widgets, and addAndModifiedRowFiled binds the widgets back into statement parameters in
 * that same column order. clearRow resets the form for a new record, and isCheckBeforeAddModified
 * blocks saving until all four lookup pickers are filled. Tapping the barcode image opens a
 * scanner, and its result comes back through onActivityResult into the barcode field.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.HrPartsEdit;
import com.taldavik.acclib.JobsEdit;
import com.taldavik.acclib.SalarySystemEdit;
import com.taldavik.acclib.ShiftsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardEmployees extends ParentAccount {
	private ArbDBEditText editFather ,editMother;
	private ArbDBEditText editPhone,editMobile,editEmail,editAddress;
	private CalendarEdit editBirthday,editDateRegister,editDateStart,editDateEnd;
	private SalarySystemEdit  editSalarySystem;
	private HrPartsEdit editParts;
	private JobsEdit editJobs;
	private ShiftsEdit editShifts;
	private RadioButton radioMale,radioFemale,radioSingle,radioMarried;
	private RadioButton radioAbsolute,radioWidower;
	private ArbDBEditText editSalary;
	private ArbDBEditText editDriver,editBloodCode,editExpertise,editEducation;
	private ArbDBEditText editBarcode;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_employees);
		startSetting();
	}
	
	@Override
	public void startSetting() {
		// Any failure in the widget lookups is logged under its own code and swallowed, so setTab,
		// the base setup and the text alignment below still run.
		try{
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_employees));
			// These card options are set before super.startSetting at the end of the method, so
			// the base setup sees them.
			tableName = "Employees";
			setAllowUser("card_employees");
			isImageCard=true;
			isColorCard=true;
			isOrderCard=true;
			
			editFather = (ArbDBEditText)findViewById(R.id.editFather);
			editMother = (ArbDBEditText)findViewById(R.id.editMother);
			editPhone = (ArbDBEditText)findViewById(R.id.editPhone);
			editMobile = (ArbDBEditText)findViewById(R.id.editMobile);
			editEmail = (ArbDBEditText)findViewById(R.id.editEmail);
			editAddress = (ArbDBEditText)findViewById(R.id.editAddress);			
			editDriver = (ArbDBEditText)findViewById(R.id.editDriver);
			editBloodCode = (ArbDBEditText)findViewById(R.id.editBloodCode);
			editExpertise = (ArbDBEditText)findViewById(R.id.editExpertise);
			editEducation = (ArbDBEditText)findViewById(R.id.editEducation);
			editBarcode = (ArbDBEditText)findViewById(R.id.editBarcode);
			
			editBirthday = (CalendarEdit)findViewById(R.id.editBirthday);
			// Each date picker is attached to this activity through execute before it is used.
			editBirthday.execute(this);
			editDateRegister = (CalendarEdit)findViewById(R.id.editDateRegister);
			editDateRegister.execute(this);
			editDateStart = (CalendarEdit)findViewById(R.id.editDateStart);
			editDateStart.execute(this);
			editDateEnd = (CalendarEdit)findViewById(R.id.editDateEnd);
			editDateEnd.execute(this);
			
			editSalarySystem = (SalarySystemEdit)findViewById(R.id.editSalarySystem);
			// Each lookup picker gets its label TextView assigned before execute, so the label is
			// already set when the picker is attached.
			editSalarySystem.textViewID = (TextView)findViewById(R.id.textSalarySystem);
			editSalarySystem.execute(this);
			
			editParts = (HrPartsEdit)findViewById(R.id.editParts);
			editParts.textViewID = (TextView)findViewById(R.id.textParts);
			editParts.execute(this);
			editJobs = (JobsEdit)findViewById(R.id.editJobs);
			editJobs.textViewID = (TextView)findViewById(R.id.textJobs);
			editJobs.execute(this);
			editShifts = (ShiftsEdit)findViewById(R.id.editShifts);
			editShifts.textViewID = (TextView)findViewById(R.id.textShifts);
			editShifts.execute(this);
			
			radioMale =(RadioButton)findViewById(R.id.radioMale);
			radioFemale = (RadioButton)findViewById(R.id.radioFemale);
			editSalary= (ArbDBEditText)findViewById(R.id.editSalary);
			radioSingle = (RadioButton)findViewById(R.id.radioSingle);
			radioMarried = (RadioButton)findViewById(R.id.radioMarried);
			radioAbsolute = (RadioButton)findViewById(R.id.radioAbsolute);
			radioWidower =(RadioButton)findViewById(R.id.radioWidower);

			((ImageView)findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());

		}catch(Exception ex){
			Global.addError("Acc002", ex);
		}
		// Tabs are built after the widgets are found but before the base setup; the gravity calls
		// run last, on layouts that exist once the view is inflated.
		setTab();
		super.startSetting();
		gravityTextView(R.id.layoutRegisterFull);
		gravityTextView(R.id.layoutEducationFull);
	}

    @Override
    public void setStartFields() {
        addField("FatherName", ArbDbCardGeneral.TTypeField.String);
        addField("MotherName", ArbDbCardGeneral.TTypeField.String);
        addField("Phone", ArbDbCardGeneral.TTypeField.String);
        addField("Mobile", ArbDbCardGeneral.TTypeField.String);
        addField("Email", ArbDbCardGeneral.TTypeField.String);
        addField("Address", ArbDbCardGeneral.TTypeField.String);
        addField("Birthday", ArbDbCardGeneral.TTypeField.Date);
        addField("DateRegister", ArbDbCardGeneral.TTypeField.Date);
        addField("DateStart", ArbDbCardGeneral.TTypeField.Date);
        addField("DateEnd", ArbDbCardGeneral.TTypeField.Date);
        addField("Gender", ArbDbCardGeneral.TTypeField.Int);
        addField("FamilyStatus", ArbDbCardGeneral.TTypeField.Int);
        addField("Driver", ArbDbCardGeneral.TTypeField.String);
        addField("BloodCode", ArbDbCardGeneral.TTypeField.String);
        addField("Expertise", ArbDbCardGeneral.TTypeField.String);
        addField("Education", ArbDbCardGeneral.TTypeField.String);
        addField("Barcode", ArbDbCardGeneral.TTypeField.String);
        addField("Salary", ArbDbCardGeneral.TTypeField.Price);
        addField("SalarySystemGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("HrPartGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("ShiftGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("JobGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("AccountGUID", ArbDbCardGeneral.TTypeField.Guid);
    }

	@Override
	public void clearRow(final boolean isFull) {
		// The base fields are cleared first, then each employee field returns to its new-record
		// default.
		super.clearRow(isFull);
		try{
			editSalary.setText("");
			editFather.setText("");
			editMother.setText("");
			editPhone.setText("");
			editMobile.setText("");
			editEmail.setText("");
			editAddress.setText("");
			editDriver.setText("");
			editBloodCode.setText("");
			editExpertise.setText("");
			editEducation.setText("");
			editBarcode.setText("");
			// All four dates, including the end date and birthday, default to the current date
			// rather than staying empty.
			editBirthday.dateNow();
			editDateRegister.dateNow();
			editDateStart.dateNow();
			editDateEnd.dateNow();
			// The defaults are male and single, which addAndModifiedRowFiled stores as 0 for both
			// Gender and FamilyStatus.
			radioMale.setChecked(true);
			radioFemale.setChecked(false);
			radioSingle.setChecked(true);
			radioMarried.setChecked(false);
			radioAbsolute.setChecked(false);
			radioWidower.setChecked(false);
		}catch(Exception ex){
			Global.addError("Acc183", ex);
		}
	}
	
	@Override
	public void getRecordFiled(final ArbDbCursor tbl){
		super.getRecordFiled(tbl);
		try{
			editFather.setText(tbl.getStr("FatherName"));
			editMother.setText(tbl.getStr("MotherName"));
			editPhone.setText(tbl.getStr("Phone"));
			editMobile.setText(tbl.getStr("Mobile"));
			editEmail.setText(tbl.getStr("Email"));
			editAddress.setText(tbl.getStr("Address"));
			editDriver.setText(tbl.getStr("Driver"));
			editBloodCode.setText(tbl.getStr("BloodCode"));
			editExpertise.setText(tbl.getStr("Expertise"));
			editEducation.setText(tbl.getStr("Education"));
			editBarcode.setText(tbl.getStr("Barcode"));
			editSalary.setText(tbl.getStr("Salary"));
			
			editBirthday.setDate(tbl.getStr("Birthday"));
			editDateRegister.setDate(tbl.getStr("DateRegister"));
			editDateStart.setDate(tbl.getDateTime("DateStart"));
			editDateEnd.setDate(tbl.getDateTime("DateEnd"));
			
			// Gender 0 checks male and 1 checks female; any other stored value leaves both buttons
			// unchecked.
			radioMale.setChecked((tbl.getInt("Gender")==0));
			radioFemale.setChecked((tbl.getInt("Gender")==1));
			
			// FamilyStatus maps 0 to single, 1 to married, 2 to absolute and 3 to widower, the
			// same codes addAndModifiedRowFiled writes.
			radioSingle.setChecked((tbl.getInt("FamilyStatus")==0));
			radioMarried.setChecked((tbl.getInt("FamilyStatus")==1));
			radioAbsolute.setChecked((tbl.getInt("FamilyStatus")==2));
			radioWidower.setChecked((tbl.getInt("FamilyStatus")==3));
			
			editSalarySystem.setGUID(tbl.getGuid("SalarySystemGUID"));

			editParts.setGUID(tbl.getGuid("HrPartGUID"));
			
			editShifts.setGUID(tbl.getGuid("ShiftGUID"));

			editJobs.setGUID(tbl.getGuid("JobGUID"));

		}catch(Exception ex){
			Global.addError("Acc1051", ex);
		}
	}

	@Override
	public int addAndModifiedRowFiled(final ArbDbStatement tbl,
			int parameter) {
		parameter++;
		try{
			tbl.bindStr(parameter, editFather.getStr());
			parameter++;
			tbl.bindStr(parameter, editMother.getStr());
			parameter++;
			tbl.bindStr(parameter, editPhone.getStr());
			parameter++;
			tbl.bindStr(parameter, editMobile.getStr());
			parameter++;
			tbl.bindStr(parameter, editEmail.getStr());
			parameter++;
			tbl.bindStr(parameter, editAddress.getStr());
			parameter++;
			tbl.bindDate(parameter, editBirthday.getDate());
			parameter++;
			tbl.bindDate(parameter, editDateRegister.getDate());
			parameter++;
			tbl.bindDate(parameter, editDateStart.getDate());
			parameter++;
			tbl.bindDate(parameter, editDateEnd.getDate());
			parameter++;
			// Any state other than male checked is stored as 1, including neither button being
			// checked.
			if(radioMale.isChecked())
				tbl.bindInt(parameter, 0);
			else 
				tbl.bindInt(parameter, 1);
			parameter++;
			
			// The radios are tested in order, and the last branch is the fallback: if none of the
			// four is checked, 3 is stored. For example, married checked gives 1.
			if(radioSingle.isChecked())
				tbl.bindInt(parameter, 0);
			else 
				if(radioMarried.isChecked())
					tbl.bindInt(parameter, 1);
				else
					if(radioAbsolute.isChecked())
						tbl.bindInt(parameter, 2);
					else
						tbl.bindInt(parameter, 3);
			
			parameter++;
			tbl.bindStr(parameter, editDriver.getStr());
			parameter++;
			tbl.bindStr(parameter, editBloodCode.getStr());
			parameter++;
			tbl.bindStr(parameter, editExpertise.getStr());
			parameter++;
			tbl.bindStr(parameter, editEducation.getStr());
			parameter++;
			tbl.bindStr(parameter, editBarcode.getStr());
			
			parameter++;
			tbl.bindDouble(parameter, editSalary.getDouble());

			parameter++;
			tbl.bindGuid(parameter, editSalarySystem.getGUID());

			parameter++;
			tbl.bindGuid(parameter, editParts.getGUID());
			
			parameter++;
			tbl.bindGuid(parameter, editShifts.getGUID());
			
			parameter++;
			tbl.bindGuid(parameter, editJobs.getGUID());

			parameter++;
			// The account GUID comes from the base class for index 0; no widget on this card
			// supplies it.
			tbl.bindGuid(parameter, getAccountGuid(0));
		}catch(Exception ex){
			Global.addError("Acc577", ex);
		}
		return parameter;
	}
	
	
	/**
	 * Opens the barcode scanner for this activity; the scanned text arrives later in
	 * onActivityResult.
	 */
	private class barcode_click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Global.openBarcode(CardEmployees.this);
		}
		
	}

	
	/**
	 * Builds the General, Register and Education tabs in that order. setup() must run before
	 * addTab on a TabHost found with findViewById.
	 */
	private void setTab(){
		try{
			TabHost tabHost =(TabHost) findViewById(R.id.tab_host);
			tabHost.setup();
			
			TabHost.TabSpec tab_general = tabHost.newTabSpec("tabGeneral");
			tab_general.setIndicator(Global.getLang(R.string.general));
			tab_general.setContent(R.id.tabGeneral);
			tabHost.addTab(tab_general);
			TabHost.TabSpec tabRegister = tabHost.newTabSpec("tabRegister");
			tabRegister.setIndicator(Global.getLang(R.string.register));
			tabRegister.setContent(R.id.tabRegister);
			tabHost.addTab(tabRegister);
			TabHost.TabSpec tabEducation = tabHost.newTabSpec("tabEducation");
			tabEducation.setIndicator(Global.getLang(R.string.education));
			tabEducation.setContent(R.id.tabEducation);
			tabHost.addTab(tabEducation);

		}catch(Exception ex){
			Global.addError("Acc332", ex);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// request code 6 is the barcode scanner result
		if (requestCode ==6){
				try{
					if(resultCode==RESULT_OK){
						// Both the scan result and the text put into the field are trimmed. If the
						// result extra is missing, the trim throws and the error is logged below.
						final String _barcode = intent.getStringExtra("SCAN_RESULT").trim();
						editBarcode.setText(_barcode.trim());
					}else if (resultCode == RESULT_CANCELED) {
						Global.showMes(R.string.cancel_barcode);
					}
				}catch(Exception ex){
					Global.addError("Acc347",ex);
				}
			}
	}

    @Override
    public void refreshData() {
        try {
            // This syncs only when the startup-sync setting is on, passing this table, "Accounts"
            // and the current historyGUID to the offline sync screen.
            if (Setting.isSyncStartup())
                ArbDbSyncOffline.showSyncOffline2(this, tableName, "Accounts", historyGUID);
        } catch (Exception ex) {
            Global.addError("Acc179", ex);
        }
    }

    @Override
    public String getParentDef() {
        return Setting.parentEmployeeDef;
    }

    @Override
    public void setParentDef(String defGUID) {
        if (defGUID.equals("00000000-0000-0000-0000-000000000000"))
            return;
        Setting.parentEmployeeDef = defGUID;
        Setting.setStr("parentEmployeeDef", Setting.parentEmployeeDef);
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {

            if (editSalarySystem.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_salary_system);
                return false;

            } else if (editParts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.part);
                return false;

            } else if (editJobs.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.job);
                return false;

            } else if (editShifts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.work_shift);
                return false;

            }
        } catch (Exception ex) {
            Global.addError("Acc854", ex);
        }
        return super.isCheckBeforeAddModified();
    }
}
