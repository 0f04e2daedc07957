/*
 * Edits a row of the Cost table: a parent cost center chosen through a CostEdit, debit and credit
 * amounts, and a type number. startSetting wires the controls and registers the five tables whose
 * CostGUID columns refer to this table, then lets the base card start. declareFields, bindFields
 * and loadFields handle the same four columns in the same order.
 */
package acc.app.accapp;

import helpers.BindHelper;

import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BaseCardActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardCost extends BaseCardActivity {

	/**
	 * No control shows this value. It is read from the Type column on load, reset to 0 on clear
	 * and saved unchanged.
	 */
	public int type = 0;
	public CostEdit costCenterEdit;
	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;

	@Override
	public final void createLayout() {
		setContentView(R.layout.card_cost);
		startSetting();
	}

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle))
				.setText(getLang(R.string.card_cost));
		tableName = "Cost";

		initCard("cost_center_card", false, false);

		referencesEnabled = true;
		addReference("Accounts", "CostGUID");
		addReference("Materials", "CostGUID");
		addReference("BillItems", "CostGUID");
		addReference("Bills", "CostGUID");
		addReference("EntryBondsItems", "CostGUID");

		debitEdit = (ArbDBEditText) findViewById(R.id.editDebit);
		creditEdit = (ArbDBEditText) findViewById(R.id.editCredit);
		costCenterEdit = (CostEdit) findViewById(R.id.editCostCenter);
		costCenterEdit.attach(this);

		((ArbDbButton) findViewById(R.id.buttonChartCost))
				.setOnClickListener(new OpenChartListener());

		// Set only after every control is found, before the base card starts.
		this.fieldsReady = true;

		super.startSetting();
	}

	public final class OpenChartListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			Context context = CardCost.this;
			context.startActivity(new Intent(context, ChartCost.class));
		}

	}

	@Override
	public final void declareFields() {
		addField("ParentGUID");
		addField("Debit");
		addField("Credit");
		addField("Type");
	}

	/**
	 * Binds ParentGUID at start + 1 and advances by hand. The price helpers then place Debit and
	 * Credit, and Type is bound last. The method returns that last position, so with start 0 the
	 * parent goes to 1.
	 */
	@Override
	public final int bindFields(ArbDbStatement stmt, int start) throws SQLException {

		int index = start + 1;

		stmt.bindGuid(index, costCenterEdit.getGUID());
		index++;

		index = BindHelper.bindPrice(debitEdit, stmt, index, index, 1);
		index = BindHelper.bindPrice(creditEdit, stmt, index, index, 1);
		stmt.bindInt(index, type);

		return index;
	}

	@Override
	public final void loadFields(ArbDbCursor c) throws Exception {
		costCenterEdit.setGUID(c.getGuid("ParentGUID"));
		debitEdit.setPrice(c.getDouble("Debit"));
		creditEdit.setPrice(c.getDouble("Credit"));
		type = c.getInt("Type");
	}

	@Override
	public final void clearFields(boolean add) {
		super.clearFields(true);
		try {
			costCenterEdit.clear();
			debitEdit.clear();
			creditEdit.clear();
			type = 0;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc183", ex);
		}
	}

}
