/*
 * Edits review records that tie a malady, treatment, drug, price and date to one patient, through
 * the shared card base class. initView loads the layout and calls startSetting, which finds the
 * edit views and sets up the date and patient pickers before the base setup runs. The six column
 * names in declareColumns are the names loadFromCursor reads back, and bindSave binds the form
 * values in that same order. validate copies the search text into both filters, then refuses a
 * patient GUID equal to the all-zero GUID with a warning before handing over to the base check.
 */
package acc.app.accapp;

import common.BindHelper;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PatientsEdit;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardReviews extends BaseCardActivity {

	public ArbDBEditText editMalady, editTreatment, editDrug, editPrice;
	public CalendarEdit dateEdit;
	public PatientsEdit patientsEdit;

	@Override
	public final void initView() {
		setContentView(R.layout.card_reviews);
		startSetting();
	}

	@Override
	public final void declareColumns() {
		addColumn("Malady");
		addColumn("Treatment");
		addColumn("Drug");
		addColumn("Price");
		addColumn("Date");
		addColumn("PatientGUID");
	}

	/**
	 * Binds the form in declareColumns order, so a column change there needs a matching change
	 * here and in loadFromCursor; the last index used is returned.
	 */
	@Override
	public final int bindSave(ArbDbStatement stmt, int index) throws SQLException {
		int i = index;
		i = BindHelper.bindText(editMalady, stmt, ++i, i, 1);
		i = BindHelper.bindText(editTreatment, stmt, i, i, 1);
		i = BindHelper.bindText(editDrug, stmt, i, i, 1);
		i = BindHelper.bindText(editPrice, stmt, i, i, 1);
		stmt.bindDate(i, dateEdit.getDate());
		stmt.bindGuid(++i, patientsEdit.getGUID());
		return i;
	}

	@Override
	public final void clearForm(boolean addNew) {
		// Errors while blanking the fields are logged under Acc183 instead of being thrown.
		super.clearForm(true);
		try {
			editMalady.setText("");
			editTreatment.setText("");
			editDrug.setText("");
			editPrice.setText("");
			patientsEdit.setText("");
			dateEdit.reset();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor c) throws Exception {
		editMalady.setText(c.getStr("Malady"));
		editTreatment.setText(c.getStr("Treatment"));
		editDrug.setText(c.getStr("Drug"));
		editPrice.setText(c.getStr("Price"));
		dateEdit.setDate(c.getDate("Date"));
		patientsEdit.setGUID(c.getGuid("PatientGUID"));
	}

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.reviews));
		pageName = "Reviews";
		setupPage("reviews", false, false);
		hasSave = true;
		hasDelete = false;
		editMalady = (ArbDBEditText) findViewById(R.id.editMalady);
		editTreatment = (ArbDBEditText) findViewById(R.id.editTreatment);
		editDrug = (ArbDBEditText) findViewById(R.id.editDrug);
		editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
		dateEdit = (CalendarEdit) findViewById(R.id.editDate);
		dateEdit.setup(this);
		patientsEdit = (PatientsEdit) findViewById(R.id.editPatients);
		patientsEdit.setup(this);
		// The views and pickers are found and set up first, and the base setup runs last.
		super.startSetting();
	}

	@Override
	public final boolean validate() {
		try {
			primaryFilter.setText(searchBox.getStr());
			secondaryFilter.setText(searchBox.getStr());
			String patientGuid = patientsEdit.getGUID();
			if (patientGuid.equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showWarning(R.string.meg_check_patient);
				return false;
			}
			// Any exception, including one from the filter or GUID steps, logs Acc583 and fails
			// validation.
			return super.validate();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc583", ex);
			return false;
		}
	}
}
