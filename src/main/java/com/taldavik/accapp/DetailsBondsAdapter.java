/*
 * Holds detail rows of a bond for a list and edits the selected row in a dialog. editRow fills the
 * dialog from rows[selectRow], hides layouts according to the isField flags, makes debit and
 * credit clear each other, and routes currency changes through changeCurrency to the exchange-rate
 * field. On OK, row_clicker writes the dialog values back into the same row, marks it changed,
 * calls reloadTotal and refresh, and dismisses the dialog. selectRow must point at a valid row
 * before editRow runs.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class DetailsBondsAdapter extends BaseAdapter {
	public ListView list;
	public ArbDbClass.TAdapterBonds[] rows;
    public ArbDbStyleActivity act1;

	public String dateHold = "";
	public boolean isFieldDebit = true;
	public boolean isFieldCredit = true;
	public boolean isFieldCurrency = false;
	public boolean isFieldCost = false;
	public boolean isFieldNotes = true;
	public boolean isCostAccBoth = false; //'--- Cost Center ---
    public boolean isFieldVATValue = false;
	public boolean isFieldVATRate = false;
	public boolean isEntryEachItem = false;
    //'---Confidentiality ---
    public boolean isConfidentialityHigh = false;
	//'--- VAT Account ---
	public String defVatAccGUID = "00000000-0000-0000-0000-000000000000";
	public boolean isCalVAT = false;

	public double currencyValMain = 1; //'--- Main Currency Tie ---
	public String currencyGUIDMain = "00000000-0000-0000-0000-000000000000";

	public int rowCount = 0;
	//'--- Sql Count ---
	public int sqlCount = 0;

	public int rowColor1 = Color.WHITE;
	public int rowColor2 = Color.WHITE;
	
	public int selectRow = -1;
	public int selectColor = Color.WHITE;
	
	private ArbDbDialog dialogDetails;

	private ArbDBEditText editDebit, editCredit, editNotes;
	private ArbDBEditText editVatValue, editVatRate;
	private AccountsEdit editAccounts;
	private CurrencySpinner spinnerCurrency;

	private CostEdit editCost;
	/**
	 * A row whose currency GUID is the all-zero GUID uses currencyValMain instead of its stored
	 * rate; with currencyValMain = 1, such a row returns 1 whatever rows[index].currencyTie holds.
	 */
	public double currencyTie(int index) {
		if (rows[index].currencyGUID.equals("00000000-0000-0000-0000-000000000000")) return currencyValMain;
		else return rows[index].currencyTie;
	}
	
	//' Delete Details Item
	public static int indexDeleteDetails = -1;
	public static String deleteDetailsRow[] = new String[100];

	private ArbDBEditTotal editTie;

	public void reloadTotal() {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * This flag keeps the debit/credit watchers inactive until the dialog is shown; it also lets
	 * each watcher clear the other field without triggering a clear back.
	 */
	private boolean isEditDetails = false;
	public void editRow() {
		try {
			// Returns early while a dialog is already showing, so a repeated tap does not stack a
			// second dialog.
			if (dialogDetails != null)
				if (dialogDetails.isShowing()) return;
			dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_bound, R.string.details);
            dialogDetails.gravityTextView(R.id.layoutTexts);

            if (!isFieldDebit) dialogDetails.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
			if (!isFieldCredit) dialogDetails.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
            // The VAT value and rate rows are hidden when their flag is off or when isCalVAT is
            // set.
            if (!isFieldVATValue || isCalVAT) dialogDetails.findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
			if (!isFieldVATRate || isCalVAT) dialogDetails.findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
            if (!isFieldCurrency) dialogDetails.findViewById(R.id.layoutCurrency).setVisibility(View.GONE);

			editAccounts = (AccountsEdit) dialogDetails.findViewById(R.id.editAccounts);
			editAccounts.textViewID = (TextView) dialogDetails.findViewById(R.id.textAccounts);
            editAccounts.execute(act1);
            // As with the other widgets, execute(act1) runs before the row's value is set into it.
            editAccounts.setGUID(rows[selectRow].accGUID);

            editDebit = (ArbDBEditText) dialogDetails.findViewById(R.id.editDebit);
            editDebit.setText(ArbDbFormat.priceNone(rows[selectRow].debit));

            editCredit = (ArbDBEditText) dialogDetails.findViewById(R.id.editCredit);
            editCredit.setText(ArbDbFormat.priceNone(rows[selectRow].credit));

            editVatValue = (ArbDBEditText) dialogDetails.findViewById(R.id.editVatValue);
            editVatValue.setText(ArbDbFormat.priceNone(rows[selectRow].vatValue));

            editVatRate = (ArbDBEditText) dialogDetails.findViewById(R.id.editVatRate);
            editVatRate.setText(ArbDbFormat.priceNone(rows[selectRow].vatRate));

            editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
            editNotes.setText(rows[selectRow].notes);

            //'---- Cost Center ---
            editCost = (CostEdit) dialogDetails.findViewById(R.id.editCost);
            editCost.execute(act1);
            // Limits the cost picker to IsView=1 entries; it is set after execute and before the
            // row's cost GUID is applied.
            editCost.whereField = "(IsView=1)";
            editCost.setGUID(rows[selectRow].costGUID);

            //'--- Currency ---
            spinnerCurrency = (CurrencySpinner) dialogDetails.findViewById(R.id.spinnerCurrency);
            spinnerCurrency.execute(act1);
            spinnerCurrency.setGUID(rows[selectRow].currencyGUID);

            //'--- Currency Tie ---
            editTie = (ArbDBEditTotal) dialogDetails.findViewById(R.id.editTie);
            editTie.setText(ArbDbFormat.priceNone(rows[selectRow].currencyTie));

            // Entering a debit clears the credit and vice versa
            editDebit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Typing 50 in debit empties credit; the flag is dropped during that setText,
					// so the credit watcher sees false and leaves debit at 50.
					if (isEditDetails) {
						isEditDetails = false;
						editCredit.setText("");
						isEditDetails = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			editCredit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// This mirrors the debit watcher: an edit in credit empties debit under the
					// same flag guard.
					if (isEditDetails) {
						isEditDetails = false;
						editDebit.setText("");
						isEditDetails = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			//'--- Event Change Currency ---
			spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
					changeCurrency(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapter) {

				}
			});

			if (!isFieldCost) dialogDetails.findViewById(R.id.layoutCost).setVisibility(View.GONE);

			Button buttonOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
			buttonOK.setTag(1);
			buttonOK.setOnClickListener(new row_clicker());

			Button buttonCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
			buttonCancel.setTag(0);
			buttonCancel.setOnClickListener(new row_clicker());
			dialogDetails.setCanceledOnTouchOutside(true);
			dialogDetails.show();
			isEditDetails = true;
		}
		catch (Exception e) {
			Global.addError("Acc702", e);
		}
	}

	private int indexChangeCurrency = -1;
	private void changeCurrency(int index) {
		try {
			// The default currency locks the rate at 1 and resets the memo, so a later switch to
			// another currency fetches its rate again.
			if (spinnerCurrency.defaultIndex == index) {
				editTie.setEnabled(false);
				editTie.setText("1");
				indexChangeCurrency = -1;
			}
			else {
				editTie.setEnabled(true);
				// Re-selecting the currency already fetched returns early, so a rate the user
				// typed is not overwritten.
				if (indexChangeCurrency == index) return;
				indexChangeCurrency = index;
				// The rate is looked up for the chosen currency at dateHold, then shown formatted
				// in the rate field.
				double tie = Global.getCurrencyTie(spinnerCurrency.getGUID(), dateHold);
				editTie.setText(ArbDbFormat.price(tie));
			}
		}
		catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}
	
	private class row_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The tag set in editRow tells the buttons apart: 1 is OK and 0 is Cancel.
				if ((Integer) v.getTag() == 1) {
					String accGUID = editAccounts.getGUID();
					// An all-zero account GUID blocks saving with a message, and the dialog stays
					// open.
					if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_account);
						return;
					}

					// Every field is copied back, including hidden ones, which still hold the
					// row's loaded values unless they were changed.
					rows[selectRow].accGUID = accGUID;
					rows[selectRow].accName = editAccounts.getStr();
					rows[selectRow].debit = editDebit.getDouble();
					rows[selectRow].credit = editCredit.getDouble();
					rows[selectRow].vatValue = editVatValue.getDouble();
					rows[selectRow].vatRate = editVatRate.getDouble();
					rows[selectRow].notes = editNotes.getStr();
					//'--- Currency ---
					rows[selectRow].currencyCode = spinnerCurrency.getName();
					rows[selectRow].currencyGUID = spinnerCurrency.getGUID();
					rows[selectRow].currencyTie = editTie.getDouble();
					//'--- Cost Center ---
					rows[selectRow].costName = editCost.getName();
					rows[selectRow].costGUID = editCost.getGUID();
					
					// The row is marked changed, then reloadTotal and refresh run so the list
					// redraws before the dialog closes.
					rows[selectRow].isChange = true;
					reloadTotal();
					refresh();
					dialogDetails.dismiss();
				}
				else {
					dialogDetails.dismiss();
				}
			}
			catch (Exception e) {
				// On an exception the error is logged under "Acc766", and the dialog is not
				// dismissed.
				Global.addError("Acc766", e);
			}
		}
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

}
