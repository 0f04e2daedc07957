/*
 * Settings screen for the clinic's email, mobile, phone, address, specialization and doctor name.
 * onCreate wires the header and text fields, setSettingComponent fills them from the inherited
 * Setting fields, and writeSettingComponent copies the texts back after the base class writes.
 * Setup errors are logged and errorSettingClose is called.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;

@SuppressWarnings("ALL")
public class SettingClinic extends Setting {
	private ArbDBEditText editClinicEmail, editClinicMobile, editClinicPhone, editSpecialization, editClinicAddress, editDoctorName;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_clinic);
		try {
			ImageView iconMenu = (ImageView) findViewById(R.id.imageMenu);
			iconMenu.setOnClickListener(new menu_click());
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.clinic_setting);
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		
		 	editClinicEmail = (ArbDBEditText) findViewById(R.id.editClinicEmail);
		 	editClinicMobile = (ArbDBEditText) findViewById(R.id.editClinicMobile);
		 	editClinicPhone = (ArbDBEditText) findViewById(R.id.editClinicPhone);
		 	editSpecialization = (ArbDBEditText) findViewById(R.id.editSpecialization);
		 	editClinicAddress = (ArbDBEditText) findViewById(R.id.editClinicAddress);
		 	editDoctorName = (ArbDBEditText) findViewById(R.id.editDoctorName);

			startSettingComponent();
			setSettingComponent();
		} catch (Exception e) {
			Global.addError("Acc330", e);
			errorSettingClose();
		}
    }
	/**
	 * Empty, unlike other settings screens: no clinic control is hidden here.
	 */
	private void startSettingComponent() {
	}
	private void setSettingComponent() {
		editClinicEmail.setText(clinicEmail);
		editClinicMobile.setText(clinicMobile);
		editClinicPhone.setText(clinicPhone);
		editSpecialization.setText(specialization);
		editClinicAddress.setText(clinicAddress);
		editDoctorName.setText(doctorName);
	}
	
	@Override
	public void writeSettingComponent () {
		// Each field takes the text exactly as typed, including an empty string.
		super.writeSettingComponent();
		try {
			clinicEmail = editClinicEmail.getStr();
			clinicMobile = editClinicMobile.getStr();
			clinicPhone = editClinicPhone.getStr();
			specialization = editSpecialization.getStr();
			clinicAddress = editClinicAddress.getStr();
			doctorName = editDoctorName.getStr();
		} catch (Exception e) {
			Global.addError("Acc330", e);
		}
	}
}
