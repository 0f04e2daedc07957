/*
 * Edits one row of the Employees table as a tabbed Android card screen. createCard inflates the
 * layout and runs startSetting, which finds every input, sets up four lookup selectors, the
 * barcode button and three tabs, and then hands over to the base card. The other overrides cover
 * the record cycle: declareFields names the columns, loadFields copies a cursor row into the
 * widgets, and bindFields writes the widgets back as statement parameters in the same column
 * order. clearFields resets the widgets, and validate allows a save only when all four selectors
 * pass. A barcode scan started from the image returns through onActivityResult under request code
 * 6.
 */
package acc.app.accapp;

import shared.AccountCardActivity;
import shared.BindHelper;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.HrPartsEdit;
import acc.app.acclib.JobsEdit;
import acc.app.acclib.SalarySystemEdit;
import acc.app.acclib.ShiftsEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class CardEmployees extends AccountCardActivity {

    /**
     * Each of these is filled from one string column in loadFields, blanked in clearFields and
     * bound through BindHelper.bindText in bindFields.
     */
    public ArbDBEditText fatherEdit, motherEdit, phoneEdit, mobileEdit, emailEdit, addressEdit,
            driverEdit, bloodCodeEdit, expertiseEdit, educationEdit, barcodeEdit;

    /**
     * Birthday and DateRegister are loaded from getStr values while DateStart and DateEnd come
     * through getDateTime; all four are reset with clearDate and written with bindDate.
     */
    public CalendarEdit birthdayEdit, dateRegisterEdit, dateStartEdit, dateEndEdit;

    /**
     * These four lookup selectors read from SalarySystems, HrParts, Jobs and Shifts; each holds
     * the chosen row's GUID, which loadFields sets, bindFields writes and validate checks.
     */
    public SalarySystemEdit salarySystemEdit;
    public HrPartsEdit partsEdit;
    public JobsEdit jobsEdit;
    public ShiftsEdit shiftsEdit;
    /**
     * The checked buttons map to integer codes in loadFields and bindFields: Gender 0 Male, 1
     * Female; FamilyStatus 0 Single, 1 Married, 2 Absolute, 3 Widower.
     */
    public RadioButton radioMale, radioFemale, radioAbsolute, radioSingle, radioMarried, radioWidower;
    /**
     * loadFields fills this from getStr, but bindFields writes it through bindNumber rather than
     * bindText.
     */
    public ArbDBEditText salaryEdit;

    @Override
    public final void startSetting() {
        // set title application
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.card_employees));

        tableName = "Employees";

        initCard("card_employees", false, false);
        hasCode = true;
        hasName = true;
        hasLatinName = true;

        fatherEdit = (ArbDBEditText) findViewById(R.id.editFather);
        motherEdit = (ArbDBEditText) findViewById(R.id.editMother);
        phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);
        mobileEdit = (ArbDBEditText) findViewById(R.id.editMobile);
        emailEdit = (ArbDBEditText) findViewById(R.id.editEmail);
        addressEdit = (ArbDBEditText) findViewById(R.id.editAddress);
        driverEdit = (ArbDBEditText) findViewById(R.id.editDriver);
        bloodCodeEdit = (ArbDBEditText) findViewById(R.id.editBloodCode);
        expertiseEdit = (ArbDBEditText) findViewById(R.id.editExpertise);
        educationEdit = (ArbDBEditText) findViewById(R.id.editEducation);
        barcodeEdit = (ArbDBEditText) findViewById(R.id.editBarcode);

        birthdayEdit = findViewById(R.id.editBirthday);
        birthdayEdit.setOwner(this);
        dateRegisterEdit = (CalendarEdit) findViewById(R.id.editDateRegister);
        dateRegisterEdit.setOwner(this);
        dateStartEdit = (CalendarEdit) findViewById(R.id.editDateStart);
        dateStartEdit.setOwner(this);
        dateEndEdit = (CalendarEdit) findViewById(R.id.editDateEnd);
        dateEndEdit.setOwner(this);

        /////////////////////// نظام الرواتب ////////////////////
        salarySystemEdit = (SalarySystemEdit) findViewById(R.id.editSalarySystem);
        // Each of the four selectors is set up the same way before attach is called: label view,
        // source table, name and code columns from AppContext, the default search mode, an empty
        // condition, and unlocked.
        salarySystemEdit.labelView = (TextView) findViewById(R.id.textSalarySystem);
        salarySystemEdit.sourceTable = "SalarySystems";

        salarySystemEdit.nameColumn = AppContext.getNameColumn();
        salarySystemEdit.codeColumn = AppContext.getCodeColumn();

        salarySystemEdit.searchMode = AppSettings2.defaultSearchMode;
        salarySystemEdit.condition = "";

        salarySystemEdit.setLocked(false);
        salarySystemEdit.attach(this, AppContext.getDatabase());
        /////////////////////// القسم ////////////////////
        partsEdit = (HrPartsEdit) findViewById(R.id.editParts);
        partsEdit.labelView = (TextView) findViewById(R.id.textParts);
        partsEdit.sourceTable = "HrParts";

        partsEdit.nameColumn = AppContext.getNameColumn();
        partsEdit.codeColumn = AppContext.getCodeColumn();

        partsEdit.searchMode = AppSettings2.defaultSearchMode;
        partsEdit.condition = "";

        partsEdit.setLocked(false);
        partsEdit.attach(this, AppContext.getDatabase());
        /////////////////////// الوظيفة ////////////////////
        jobsEdit = (JobsEdit) findViewById(R.id.editJobs);
        jobsEdit.labelView = (TextView) findViewById(R.id.textJobs);
        jobsEdit.sourceTable = "Jobs";

        jobsEdit.nameColumn = AppContext.getNameColumn();
        jobsEdit.codeColumn = AppContext.getCodeColumn();

        jobsEdit.searchMode = AppSettings2.defaultSearchMode;
        jobsEdit.condition = "";

        jobsEdit.setLocked(false);
        jobsEdit.attach(this, AppContext.getDatabase());
        /////////////////////// الوردية ////////////////////
        shiftsEdit = (ShiftsEdit) findViewById(R.id.editShifts);
        shiftsEdit.labelView = (TextView) findViewById(R.id.textShifts);
        shiftsEdit.sourceTable = "Shifts";

        shiftsEdit.nameColumn = AppContext.getNameColumn();
        shiftsEdit.codeColumn = AppContext.getCodeColumn();

        shiftsEdit.searchMode = AppSettings2.defaultSearchMode;
        shiftsEdit.condition = "";

        shiftsEdit.setLocked(false);
        shiftsEdit.attach(this, AppContext.getDatabase());
        ///////////////////////////////////////////////////////

        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);

        salaryEdit = (ArbDBEditText) findViewById(R.id.editSalary);

        radioSingle = (RadioButton) findViewById(R.id.radioSingle);
        radioMarried = (RadioButton) findViewById(R.id.radioMarried);
        radioAbsolute = (RadioButton) findViewById(R.id.radioAbsolute);
        radioWidower = (RadioButton) findViewById(R.id.radioWidower);

        ImageView barcodeImage = (ImageView) findViewById(R.id.imageBarcode);
        // Tapping the barcode image starts a scan with request code 6, the only code
        // onActivityResult acts on.
        barcodeImage.setOnClickListener(new BarcodeClickListener());

        // Tab setup sits in its own try, so a failure is logged under Acc332 and the rest of
        // startSetting, including super.startSetting, still runs.
        try {
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            tabHost.setup();

            // Tab 1
            TabHost.TabSpec spec = tabHost.newTabSpec("tabGeneral");
            spec.setIndicator(AppContext.getResString(R.string.general));
            spec.setContent(R.id.tabGeneral);
            tabHost.addTab(spec);

            // Tab 2
            spec = tabHost.newTabSpec("tabRegister");
            spec.setIndicator(AppContext.getResString(R.string.register));
            spec.setContent(R.id.tabRegister);
            tabHost.addTab(spec);

            // Tab 3
            spec = tabHost.newTabSpec("tabEducation");
            spec.setIndicator(AppContext.getResString(R.string.education));
            spec.setContent(R.id.tabEducation);
            tabHost.addTab(spec);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc332", ex);
        }

        // super.startSetting runs only after every field reference above is assigned, and the
        // gravity changes on the register and education layouts come after it.
        super.startSetting();

        gravityTextView(R.id.layoutRegisterFull);
        gravityTextView(R.id.layoutEducationFull);
    }

    /**
     * Only launches the scanner; the scanned text arrives later through onActivityResult, not
     * here.
     */
    public final class BarcodeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            AppContext.startBarcodeScan(CardEmployees.this, 6);
        }
    }

    // scan barcode
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base handler sees every result first; this override then reacts only to request code
        // 6 and ignores result codes other than OK and CANCELED.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    // If the SCAN_RESULT extra is missing, getStringExtra gives null and trim
                    // throws; the catch logs it under Acc347 and the barcode field keeps its old
                    // text.
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();

                    barcodeEdit.setText(contents.trim());
                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.cancel_barcode);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }

    @Override
    public final void clearFields(boolean isGo) {
        // The base reset always receives true, whatever isGo is; if any call below throws, the
        // fields after it keep their old values and the error is logged under Acc183.
        super.clearFields(true);

        try {
            salaryEdit.setText("");

            fatherEdit.setText("");
            motherEdit.setText("");
            phoneEdit.setText("");
            mobileEdit.setText("");
            emailEdit.setText("");
            addressEdit.setText("");
            driverEdit.setText("");
            bloodCodeEdit.setText("");
            expertiseEdit.setText("");
            educationEdit.setText("");
            barcodeEdit.setText("");

            birthdayEdit.clearDate();
            dateRegisterEdit.clearDate();
            dateStartEdit.clearDate();
            dateEndEdit.clearDate();

            // A cleared card defaults to Male and Single, which bindFields writes as Gender 0 and
            // FamilyStatus 0.
            radioMale.setChecked(true);
            radioFemale.setChecked(false);

            radioSingle.setChecked(true);
            radioMarried.setChecked(false);
            radioAbsolute.setChecked(false);
            radioWidower.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cu) throws Exception {
        // The base class loads its own columns first; any exception from a getter here propagates
        // to the caller, since this method declares throws Exception.
        super.loadFields(cu);

        fatherEdit.setText(cu.getStr("FatherName"));
        motherEdit.setText(cu.getStr("MotherName"));
        phoneEdit.setText(cu.getStr("Phone"));
        mobileEdit.setText(cu.getStr("Mobile"));
        emailEdit.setText(cu.getStr("Email"));
        addressEdit.setText(cu.getStr("Address"));
        driverEdit.setText(cu.getStr("Driver"));
        bloodCodeEdit.setText(cu.getStr("BloodCode"));
        expertiseEdit.setText(cu.getStr("Expertise"));
        educationEdit.setText(cu.getStr("Education"));
        barcodeEdit.setText(cu.getStr("Barcode"));
        salaryEdit.setText(cu.getStr("Salary"));

        // Birthday and DateRegister are handed to setDate from getStr, while DateStart and DateEnd
        // go through getDateTime.
        birthdayEdit.setDate(cu.getStr("Birthday"));
        dateRegisterEdit.setDate(cu.getStr("DateRegister"));
        dateStartEdit.setDate(cu.getDateTime("DateStart"));
        dateEndEdit.setDate(cu.getDateTime("DateEnd"));

        // A Gender value other than 0 or 1 leaves both buttons unchecked, and bindFields then
        // writes 1 because it tests only radioMale; for example, a stored 2 loads with neither
        // checked and is saved as 1.
        radioMale.setChecked(cu.getInt("Gender") == 0);
        radioFemale.setChecked(cu.getInt("Gender") == 1);

        // In the same way, a FamilyStatus outside 0 to 3 leaves all four unchecked, and bindFields
        // falls through to 3.
        radioSingle.setChecked(cu.getInt("FamilyStatus") == 0);
        radioMarried.setChecked(cu.getInt("FamilyStatus") == 1);
        radioAbsolute.setChecked(cu.getInt("FamilyStatus") == 2);
        radioWidower.setChecked(cu.getInt("FamilyStatus") == 3);

        salarySystemEdit.setGUID(cu.getGuid("SalarySystemGUID"));
        partsEdit.setGUID(cu.getGuid("HrPartGUID"));
        shiftsEdit.setGUID(cu.getGuid("ShiftGUID"));
        jobsEdit.setGUID(cu.getGuid("JobGUID"));
    }

    @Override
    public final void createCard() {
        setContentView(R.layout.card_employees);
        startSetting();
    }

    @Override
    public final void declareFields() {
        addField("FatherName");
        addField("MotherName");
        addField("Phone");
        addField("Mobile");
        addField("Email");
        addField("Address");
        addField("Birthday");
        addField("DateRegister");
        addField("DateStart");
        addField("DateEnd");
        addField("Gender");
        addField("FamilyStatus");
        addField("Driver");
        addField("BloodCode");
        addField("Expertise");
        addField("Education");
        addField("Barcode");
        addField("Salary");
        addField("SalarySystemGUID");
        addField("HrPartGUID");
        addField("ShiftGUID");
        addField("JobGUID");

        addField("AccountGUID");
    }

    @Override
    public final int bindFields(arb.mhm.arbsqlserver.ArbDbStatement WrCu, int WrSkCu) throws Exception {

        // Binding starts at WrSkCu + 1 and follows declareFields column for column. With WrSkCu =
        // 0, FatherName goes to 1, the four dates to 7 to 10, Gender to 11, FamilyStatus to 12,
        // Salary to 18, JobGUID to 22 and AccountGUID to 23.
        int cntSk = WrSkCu + 1;

        // each helper binds one value and returns the next parameter index
        cntSk = BindHelper.bindText(fatherEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(motherEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(phoneEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(mobileEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(emailEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(addressEdit, WrCu, cntSk, cntSk, 1);
        // Dates, codes and GUIDs are bound directly, so each needs its own cntSk += 1 to keep the
        // index in step with the helpers, which advance it themselves.
        WrCu.bindDate(cntSk, birthdayEdit.getDate());
        cntSk += 1;
        WrCu.bindDate(cntSk, dateRegisterEdit.getDate());
        cntSk += 1;
        WrCu.bindDate(cntSk, dateStartEdit.getDate());
        cntSk += 1;
        WrCu.bindDate(cntSk, dateEndEdit.getDate());
        cntSk += 1;
        // Gender is 0 only when radioMale is checked; anything else, including neither button
        // checked, is written as 1.
        if (radioMale.isChecked())
            WrCu.bindInt(cntSk, 0);
        else
            WrCu.bindInt(cntSk, 1);

        cntSk += 1;
        // The buttons are tested in order, and the value falls through to 3 when none of the first
        // three is checked.
        if (radioSingle.isChecked())
            WrCu.bindInt(cntSk, 0);
        else if (radioMarried.isChecked())
            WrCu.bindInt(cntSk, 1);
        else if (radioAbsolute.isChecked())
            WrCu.bindInt(cntSk, 2);
        else
            WrCu.bindInt(cntSk, 3);

        cntSk += 1;
        cntSk = BindHelper.bindText(driverEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(bloodCodeEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(expertiseEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(educationEdit, WrCu, cntSk, cntSk, 1);
        cntSk = BindHelper.bindText(barcodeEdit, WrCu, cntSk, cntSk, 1);
        // Salary goes through bindNumber even though loadFields reads it with getStr.
        cntSk = BindHelper.bindNumber(salaryEdit, WrCu, cntSk, cntSk, 1);

        WrCu.bindGuid(cntSk, salarySystemEdit.getGUID());
        cntSk += 1;
        WrCu.bindGuid(cntSk, partsEdit.getGUID());
        cntSk += 1;
        WrCu.bindGuid(cntSk, shiftsEdit.getGUID());
        cntSk += 1;
        WrCu.bindGuid(cntSk, jobsEdit.getGUID());

        // The index advances after JobGUID but not after AccountGUID, so the method returns the
        // index it last bound: 23 when WrSkCu is 0.
        cntSk += 1;

        WrCu.bindGuid(cntSk, getAccountGuid(0));

        return cntSk;
    }

    @Override
    public final String getDefaultParent() {
        // Returns the static AppFeatures.parentEmployeeGuid, which setDefaultParent updates.
        return AppFeatures.parentEmployeeGuid;
    }

    @Override
    public final void setDefaultParent(String value) {
        // An all-zero GUID string is ignored and leaves the current default in place; any other
        // value replaces the in-memory default and is also saved under the key parentEmployeeDef.
        if (value.equals("00000000-0000-0000-0000-000000000000"))
            return;
        AppFeatures.parentEmployeeGuid = value;
        AppSettings2.setStr("parentEmployeeDef", value);
    }

    @Override
    public final boolean validate() {

        try {

            // The selectors are checked in the order salary system, part, job, shift. The first
            // whose GUID equals the all-zero string shows its message and stops, so one message
            // appears per attempt. super.validate runs only when all four pass, and an exception
            // is logged under Acc854 and counts as invalid.
            if (salarySystemEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_salary_system);
                return false;
            }
            if (partsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.part);
                return false;
            }
            if (jobsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.job);
                return false;
            }
            if (shiftsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.work_shift);
                return false;
            } else {
                return super.validate();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc854", ex);
        }

        return false;
    }
}
