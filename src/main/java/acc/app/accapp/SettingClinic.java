/*
 * Edits six clinic text settings: email, mobile, phone, specialization, address and doctor name.
 * onCreate sets up the shared header, finds the ArbDBEditText fields, and calls loadSettings to
 * put the stored strings in. saveSettings reads them back with getStr into inherited fields with a
 * Setting suffix.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingClinic extends AppFeatures {
    public ArbDBEditText clinicEmail, clinicMobile, clinicPhone, specialization,
            clinicAddress, doctorName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clinic);

        try {

            ImageView menuIcon = (ImageView) findViewById(R.id.imageMenu);

            menuIcon.setOnClickListener(new MenuClickListener());

            TextView txtTitle = (TextView) findViewById(R.id.textTitle);

            txtTitle.setText(R.string.clinic_setting);
            txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            clinicEmail = (ArbDBEditText) findViewById(R.id.editClinicEmail);
            clinicMobile = (ArbDBEditText) findViewById(R.id.editClinicMobile);
            clinicPhone = (ArbDBEditText) findViewById(R.id.editClinicPhone);
            specialization = (ArbDBEditText) findViewById(R.id.editSpecialization);

            clinicAddress = (ArbDBEditText) findViewById(R.id.editClinicAddress);

            doctorName = (ArbDBEditText) findViewById(R.id.editDoctorName);

            // Runs last, once all six fields have been found, because loadSettings calls setText
            // on each of them.
            loadSettings();
        } catch (Exception ex) {
            // Setup failures are logged under Acc330, and errorSettingClose is called.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }

    }

    /**
     * Fields are read in order. If one getStr throws, the later fields keep their old stored
     * values while the earlier ones are already overwritten.
     */
    @Override
    public final void saveSettings() {

        try {

            clinicEmailSetting = clinicEmail.getStr();
            clinicMobileSetting = clinicMobile.getStr();
            clinicPhoneSetting = clinicPhone.getStr();

            specializationSetting = specialization.getStr();
            clinicAddressSetting = clinicAddress.getStr();
            doctorNameSetting = doctorName.getStr();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);

        }
    }

    /**
     * Mirrors saveSettings one to one. It has no try block, so an error surfaces in the onCreate
     * handler.
     */
    public final void loadSettings() {

        clinicEmail.setText(clinicEmailSetting);
        clinicMobile.setText(clinicMobileSetting);
        clinicPhone.setText(clinicPhoneSetting);
        specialization.setText(specializationSetting);
        clinicAddress.setText(clinicAddressSetting);
        doctorName.setText(doctorNameSetting);

    }
}
