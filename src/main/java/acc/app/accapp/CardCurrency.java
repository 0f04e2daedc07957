/*
 * Edits one row of the Currency table on a card screen, filling in the base card's layout, load,
 * clear, validate, bind and delete steps for part-name, latin part-name, precision and
 * exchange-value fields. startSetting finds the views, fills the setup spinner and marks four
 * tables as referring to a currency through CurrencyGUID before the base setup runs. Choosing a
 * spinner entry copies its names, code and precision into the form once selectionReady has been
 * cleared. The row with one fixed GUID shows a marker, has its value field locked and cannot be
 * deleted.
 */
package acc.app.accapp;

import core.BindHelper;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbCurrencySetupSpinner;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.CurrencySetupAdapter;
import acc.db.arbdatabase.CurrencyCard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardCurrency extends BaseCardActivity {
	public ArbDBEditText partNameEdit;public ArbDBEditText latinNameEdit;
	public ArbDBEditText precisionEdit;
	public ArbDBEditText currencyValueEdit;
	public ArbDbCurrencySetupSpinner currencySetupSpinner;
	public TextView defaultMarkText;
	public boolean selectionReady = true;

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_currencies));
		tableName = "Currency";

		addLinkedTable("EntryBondsItems", "CurrencyGUID");
		addLinkedTable("EntryBonds", "CurrencyGUID");
		addLinkedTable("Bills", "CurrencyGUID");
		addLinkedTable("Bonds", "CurrencyGUID");

		initCard("card_currencies", false, false);

		showParent = false;
		showNotes = false;
		showImage = false;
		showCurrency = false;

		partNameEdit = (ArbDBEditText) findViewById(R.id.editPartName);
		latinNameEdit = (ArbDBEditText) findViewById(R.id.editPartLatinName);
		precisionEdit = (ArbDBEditText) findViewById(R.id.editPartPrecision);
		currencyValueEdit = (ArbDBEditText) findViewById(R.id.editCurrencyVal);
		defaultMarkText = (TextView) findViewById(R.id.textMesDef);

		currencySetupSpinner = (ArbDbCurrencySetupSpinner) findViewById(R.id.spinnerCurrencySetup);
		try {
			// The adapter is kept in the spinner's own adapter field as well as set on it, and
			// getCurrencyCard later reads the chosen entry from the spinner.
			currencySetupSpinner.setAdapter(currencySetupSpinner.adapter = new CurrencySetupAdapter(this));
		} catch (Exception e) {
			ArbGlobal.addError("DB363", e);
		}

		if (!AppSettings2.useLatinName) {
			findViewById(R.id.layoutPartLatinName).setVisibility(View.GONE);
		}

		currencySetupSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// selectionReady starts true and only the thread at the end of
						// startSetting sets it false, so every selection within about two seconds
						// of setup returns here without touching the form.
						if (selectionReady)
							return;

						try {

							CurrencyCard item = currencySetupSpinner.getCurrencyCard();

							// In a Latin UI language the pairs are swapped: the main name field
							// gets the latin name and the latin field gets the native one, for
							// both the currency and its part.
							if (AppContext.isLatinLang()) {
								editName.setText(item.latinName);
								editLatinName.setText(item.name);
								partNameEdit.setText(item.partLatinName);
								latinNameEdit.setText(item.partName);
							} else {
								editName.setText(item.name);
								editLatinName.setText(item.latinName);
								partNameEdit.setText(item.partName);
								latinNameEdit.setText(item.partLatinName);
							}

							editCode.setText(item.code);
							precisionEdit.setInt(item.precision);

						} catch (Exception e) {
							ArbGlobal.addError("Acc1080", e);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		super.startSetting();

		defaultMarkText.setGravity(Gravity.CENTER);
		defaultMarkText.setTypeface(null, Typeface.BOLD);
		defaultMarkText.setTextColor(Color.BLUE);

		// Opening the card resets the shared current currency to an empty name with a value of 1.
		AppContext.currencyName = "";
		AppContext.currencyValue = 1d;

		// spinner selections made while the card is still loading are ignored
		new Thread() {

			@Override
			public void run() {
				// The sleep runs on this worker thread, so the UI is not held while the flag waits
				// to flip.
				ArbGlobal.sleepThread(2000);
				selectionReady = false;
			}
		}.start();
	}

	@Override
	public final void clearRecord(boolean doPost) {
		super.clearRecord(true);

		try {
			partNameEdit.setText("");
			latinNameEdit.setText("");
			// A new currency starts with precision 100 and an empty, editable value, and the
			// default marker is hidden.
			precisionEdit.setText("100");
			currencyValueEdit.setText("");
			currencyValueEdit.setEnabled(true);
			defaultMarkText.setVisibility(View.GONE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void deleteRecord() {
		// loadRecord disables the value field only for the fixed default GUID, so that enabled
		// state is what blocks deletion here.
		if (!currencyValueEdit.isEnabled()) {
			AppContext.showMessage(R.string.meg_default_currency_deleted);
		} else {
			super.deleteRecord();
		}
	}

	@Override
	public final void loadRecord(ArbDbCursor c) throws Exception {
		partNameEdit.setText(c.getStr("PartName"));
		latinNameEdit.setText(c.getStr("PartLatinName"));
		precisionEdit.setPrice(c.getDouble("PartPrecision"));
		currencyValueEdit.setPrice(c.getDouble("CurrencyVal"));
		// the default currency keeps its value and cannot be deleted
		currencyValueEdit.setEnabled(!("9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9"
				.equals(c.getGuid("GUID"))));
		defaultMarkText.setVisibility(!currencyValueEdit.isEnabled() ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public final void loadLayout() {
		setContentView(R.layout.card_currency);
		startSetting();
	}

	@Override
	public final void addFields() {
		addField("PartName");
		addField("PartLatinName");
		addField("PartPrecision");
		addField("CurrencyVal");
	}

	@Override
	public final int bindValues(ArbDbStatement st, int i) throws SQLException {

		// A blank latin part-name falls back to the part-name, so part "Cent" with an empty latin
		// field binds "Cent" for both columns.
		String PartLatinNameStr = latinNameEdit.getStr().trim();
		PartLatinNameStr = PartLatinNameStr.equals("") ? partNameEdit.getStr()
				.trim() : PartLatinNameStr;

		i++;
		st.bindStr(i, partNameEdit.getStr().trim());

		i++;
		st.bindStr(i, PartLatinNameStr);

		i++;
		// The index BindHelper.bindInt returns is used as is for CurrencyVal and then handed back
		// to the caller.
		i = BindHelper.bindInt(precisionEdit, st, i, i, 1);

		st.bindDouble(i, currencyValueEdit.getDouble());
		return i;
	}

	@Override
	public final boolean checkRecord() {
		try {
			// A blank part-name, a precision of 0 or a value of 0 each stop the save with a
			// message before the base checks run; an exception while reading the fields also
			// returns false.
			if (partNameEdit.getStr().equals("")) {
				AppContext.showMessage(R.string.meg_check_portion);
				return false;
			}

			if (precisionEdit.getDouble() == 0) {
				AppContext.showMessage(R.string.meg_check_precision);
				return false;
			}

			if (currencyValueEdit.getDouble() == 0) {
				AppContext.showMessage(R.string.meg_check_tie);
				return false;
			}

			return super.checkRecord();

		} catch (Exception e) {
			ArbGlobal.addError("Acc945", e);
			return false;
		}
	}
}
