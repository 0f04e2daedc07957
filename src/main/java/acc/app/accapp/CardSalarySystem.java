package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import com.taldavik.account.R;

public class CardSalarySystem extends BaseCardActivity {

	@Override
	public final void initView() {
		// The flags are cleared before super.initView() runs, so the page opens without save,
		// delete or search.
		hasSave = false;
		hasDelete = false;
		hasSearch = false;
		super.initView();
	}

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(AppContext.translate(R.string.calculating_salary_system));
		pageName = "SalarySystems";
		setupPage("card_salary_system", false, false);
		super.startSetting();
	}
}
