/*
 * Drives a general bill screen: it wires the header widgets (date, account, customer, store, cost
 * centre, payment, currency and rate) and keeps them in step as the user changes one. It also
 * validates and saves the bill through the base class, loads a saved bill back into the widgets,
 * and prints or posts it on a background thread. The isChangeCustomers flag is shared by the
 * payment, customer and record-load paths, so one change does not set off another path's account
 * update while it runs. indexChangeCurrency ties the currency spinner to the rate field, so a rate
 * is fetched only when the chosen currency really changes. Saving flows from addRow or modifiedRow
 * into saveBill, which runs the header checks before handing the values to addRowBill or
 * modifiedRowBill.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Extends BillsBase, supplying the header values it asks for through the overridden getters
 * (currency, rate, cost centre, store) and the save, load, delete and print hooks.
 */
public class BillsGeneral extends BillsBase {
	private CurrencySpinner spinnerCurrency;
	private PaymentSpinner spinnerPayment;
	public CustomersEdit editCustomers;
	private AccountsEdit editAccounts;
	public StoresEdit editStores;
	private CostEdit editCost;
	/**
	 * Exchange-rate field for the chosen currency; it is locked at 1 while the default currency is
	 * selected, and getCurrencyVal and saveBill read a zero there as 1.
	 */
	private ArbDBEditTotal editTie;
	/**
	 * GUID of the entry bond linked to the loaded bill, read from the EntryGUID column in
	 * getRecord and reset in clearRow; changeEntry and clickEntryBonds use it.
	 */
	public String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Re-entrancy guard shared by changePayment, changeCustomers and the record load: while it is
	 * true, the payment and customer handlers skip their account updates, so filling one widget
	 * does not overwrite another.
	 */
	private boolean isChangeCustomers = false;
	/**
	 * Tags put on the up and down layouts in startSetting; details_click compares the clicked
	 * view's tag with them to step the header view level by -1 or +1.
	 */
	private final int posUpID = 6;
	private final int posDownID = 7;

	public BillsGeneral() {
		super();
	}

	@Override
	public void startSetting() {
		try {
			isActiveChangeCard = true;
			isSearchButton = true;
			isShowCodeCard = false;
			isLatinCard = false;
			// The image and colour panels follow the same setting; the image layout is only made
			// visible here when that setting is on.
			isImageCard = Setting.isShowAdditionalBill;
			isColorCard = Setting.isShowAdditionalBill;
			if (isImageCard)
				findViewById(R.id.layoutImage).setVisibility(View.VISIBLE);
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			editNumberRegester = (ArbDBEditTotal) findViewById(R.id.editNumberRegester);
			editNumberRegester.setHint(getLang(R.string.reference_number));
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.textViewID = (TextView) findViewById(R.id.textAccounts);
			editAccounts.execute(this);
			editAccounts.clear();
			editAccounts.setGUID(billsPatterns.defCashAccGUID);
			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = (TextView) findViewById(R.id.textCustomers);
			// DefPrice is held alongside each chosen customer; changeCustomers reads it back
			// through getHold1 to pick the price field.
			editCustomers.holdField1 = "DefPrice";
			editCustomers.execute(this);
			editCustomers.clear();
			// An existing filter is kept and only an empty one is replaced; the type-balance
			// clause below is then appended with and. Example: defTypeBill 1 gives (IsView = 1)
			// plus accounts with TypeBalance 0 or 1; types other than 0 to 3 add no clause.
			if (editCustomers.whereField.equals("")) {
				editCustomers.whereField = "(IsView = 1)";
			}
			if (billsPatterns.defTypeBill == 0
					|| billsPatterns.defTypeBill == 2) {
				editCustomers.whereField += " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 2) ";
			} else if (billsPatterns.defTypeBill == 1
					|| billsPatterns.defTypeBill == 3) {
				editCustomers.whereField += " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
			}
			editStores = (StoresEdit) findViewById(R.id.editStores);
			editStores.textViewID = (TextView) findViewById(R.id.textStores);
			editStores.execute(this);
			editStores.setGUID(billsPatterns.defStoreGUID);
			editCost = (CostEdit) findViewById(R.id.editCost);
			editCost.execute(this);
			editCost.setHint(getLang(R.string.cost_center));
			spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
			spinnerPayment.execute(this, false, !billsPatterns.defCardAccGUID
					.equals("00000000-0000-0000-0000-000000000000"));
			spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);
			editTie = (ArbDBEditTotal) findViewById(R.id.editTie);
			startButton(true);
			super.startSetting();
			// The guard stays set while listeners are attached and layouts toggled, so any payment
			// or customer callback fired during setup returns before touching the account; it is
			// cleared after the layout toggles below.
			isChangeCustomers = true;
			editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					changeCustomers(guid);
				}
			});
			editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
				}
			});
			// setDefCurrency puts the spinner on its default and the rate at 1 before the currency
			// listener is attached.
			setDefCurrency();
			spinnerPayment.setOnSetSpinner(new ArbDbSpinner.OnSetSpinner() {
				@Override
				public void onSetSpinner(int position) {
					changePayment();
				}
			});
			spinnerCurrency
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
							changeCurrency(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
			// Button
			LinearLayout layout_pos_up_view = (LinearLayout) findViewById(R.id.layoutPosUpView);
			layout_pos_up_view.setTag(posUpID);
			layout_pos_up_view.setOnClickListener(new details_click());
			LinearLayout layout_pos_down_view = (LinearLayout) findViewById(R.id.layoutPosDownView);
			layout_pos_down_view.setTag(posDownID);
			layout_pos_down_view.setOnClickListener(new details_click());
			if (!billsPatterns.isShowTax) {
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
			}
			if (!billsPatterns.isShowDisc) {
				findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			}
			if (!billsPatterns.isShowDiscTable) {
				findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
			}
			if (!billsPatterns.isShowExtraTable) {
				findViewById(R.id.layoutExtraTable).setVisibility(View.GONE);
			}
			if (!billsPatterns.isFieldVAT) {
				findViewById(R.id.layoutVAT).setVisibility(View.GONE);
			}
			if (!billsPatterns.isShowExtra) {
				findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			}
			// The net row is hidden only when tax, discount and extra are all hidden.
			if (!billsPatterns.isShowTax && !billsPatterns.isShowDisc
					&& !billsPatterns.isShowExtra) {
				findViewById(R.id.layoutNet).setVisibility(View.GONE);
			}
			isChangeCustomers = false;
			// The customer label switches to the supplier text for every bill type except 1 and 3.
			if ((billsPatterns.defTypeBill == 1 || billsPatterns.defTypeBill == 3)) {
			} else {
				TextView textCustomers = (TextView) findViewById(R.id.textCustomers);
				textCustomers.setText(getLang(R.string.supplier));
			}
			// Index 0 reapplies the stored view level without changing or saving it.
			setViewRestBill(0);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				findViewById(R.id.textStores).setEnabled(false);
				editStores.setReadOnly();
			}
			editTotal.setReadOnly();
			editNet.setReadOnly();
			startChangeCard();
			// In the POS modes the customer, account, store and notes rows are hidden after
			// setViewRestBill, so they stay hidden whatever the stored view level says.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutArrowMainBill).setVisibility(View.GONE);
				findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Global.addError("Acc408", ex);
		}
	}

	/**
	 * Points the account field at the account that matches the chosen payment type. It does
	 * nothing when defTypeRow is 2 or when another handler holds the guard; the finally clears the
	 * guard even if a lookup throws.
	 */
	private void changePayment() {
		try {
			if (billsPatterns.defTypeRow == 2)
				return;
			if (isChangeCustomers)
				return;
			isChangeCustomers = true;
			try {
			Global.addMes("changePayment: 00");
			// Index mapping: 0 uses the pattern's cash account, 2 its bank account, 3 its card
			// account, and 1 (deferred) the chosen customer's AccountGUID from Customers. Any
			// other index, or deferred with the all-zero customer GUID, leaves the account as it
			// is.
			int payType = spinnerPayment.getIndex();
			String custGUID = editCustomers.getGUID();
			if (payType == 0) // cash
				editAccounts.setGUID(billsPatterns.defCashAccGUID);
			else if (payType == 2) // bank
				editAccounts.setGUID(billsPatterns.defBankAccGUID);
			else if (payType == 3) // card
				editAccounts.setGUID(billsPatterns.defCardAccGUID);
			else if (payType == 1) // deferred
			{
				if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
					String accGUID = Global.conSync().getValueGuid("Customers",
							"AccountGUID", "GUID = '" + sqlLiteral(custGUID) + "'");
					editAccounts.setGUID(accGUID);
				}
			}
			} finally {
				isChangeCustomers = false;
			}
		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * Puts the currency spinner on its default, records that index as the last one whose rate was
	 * loaded, and sets the rate to 1.
	 */
	private void setDefCurrency() {
		try {
			spinnerCurrency.setDefault();
			indexChangeCurrency = spinnerCurrency.getIndex();
			editTie.setPrice(1.0);
		} catch (Exception e) {
			Global.addError("Acc1031", e);
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. ab'c
	 * becomes ab''c; a null argument becomes the text null through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Index whose rate was last loaded into editTie; -1 means none and is set whenever the default
	 * currency is chosen.
	 */
	private int indexChangeCurrency = -1;

	/**
	 * Runs on each currency selection. The default currency locks the rate at 1. Another currency
	 * unlocks the field and loads its rate, unless that index is already the loaded one, so a rate
	 * the user typed survives a repeated report. Example: choosing index 2 fetches, choosing 2
	 * again keeps the field, and choosing the default then 2 fetches again because the index was
	 * reset to -1.
	 */
	private void changeCurrency(int index) {
		try {
			if (spinnerCurrency.defaultIndex == index) {
				editTie.setEnabled(false);
				editTie.setText("1");
				indexChangeCurrency = -1;
				return;
			}
			editTie.setEnabled(true);
			if (indexChangeCurrency == index)
				return;
			indexChangeCurrency = index;
			String guid = spinnerCurrency.getGUID();
			// The rate is looked up for the selected currency GUID at the date currently in
			// editDate.
			double tie = Global.getCurrencyTie(guid, editDate.getDate());
			editTie.setText(ArbDbFormat.price(tie));
		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * Runs when a customer is chosen. Balance display, price field and lastCustGUID are updated
	 * before the guard check, so they follow the customer even during a record load; only the
	 * deferred-payment account update is skipped while the guard is set.
	 */
	private void changeCustomers(String custGUID) {
		try {
			changeBalance(custGUID);
			// The held DefPrice value picks the price field: a positive id maps through
			// Global.getPriceField, and zero or less clears the customer-specific field.
			int priceID = ArbConvert.StrToInt(editCustomers.getHold1());
			if (priceID > 0)
				setPriceFieldCust(Global.getPriceField(priceID));
			else
				setPriceFieldCust("");
			lastCustGUID = custGUID;
			if (isChangeCustomers)
				return;
			isChangeCustomers = true;
			try {
			int payType = spinnerPayment.getIndex();
			if (payType == 1) // deferred
			{
				if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
					String accGUID = Global.conSync().getValueGuid("Customers",
							"AccountGUID", "GUID = '" + sqlLiteral(custGUID) + "'");
					editAccounts.setGUID(accGUID);
				}
			}
			} finally {
				isChangeCustomers = false;
			}
		} catch (Exception e) {
			Global.addError("Acc523", e);
		}
	}

	private void changeAccounts(String accountsGUID) {
		try {
			if (isChangeCustomers)
				return;
			int payType = spinnerPayment.getIndex();
			if (payType != 1)
				return;
			isChangeCustomers = true;
			String custGUID = Global.conSync().getValueGuid("Customers",
					"GUID", "AccountGUID = '" + sqlLiteral(accountsGUID) + "'");
			editCustomers.setGUID(custGUID);
			changeBalance(custGUID);
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("Acc524", e);
		}
	}

	/**
	 * Shows the chosen customer's current balance above the bill when Setting.isPrintBalanceCust
	 * is on. The all-zero customer GUID, compared case-insensitively, hides the text with
	 * INVISIBLE, which keeps its space in the layout; any other GUID starts a background balance
	 * read.
	 */
	private void changeBalance(String custGUID) {
		if (!Setting.isPrintBalanceCust)
			return;
		Global.addMes("changeBalance");
		TextView textBalanceTop;
		try {
			String accountGUID = Global.conSync().getValueGuid("Customers",
					"AccountGUID", "GUID = '" + sqlLiteral(custGUID) + "'");
			textBalanceTop = (TextView) findViewById(R.id.textBalanceTop);
			if (custGUID.toUpperCase().equals("00000000-0000-0000-0000-000000000000")) {
				textBalanceTop.setVisibility(View.INVISIBLE);
			} else {
				changeBalanceThread(textBalanceTop, accountGUID, custGUID);
			}
		} catch (Exception e) {
			Global.addError("Acc859", e);
		}
	}

	private void changeBalanceThread(final TextView textBalanceTop,
			final String accountGUID, final String custGUID) {
		// The balance query runs off the UI thread; only the text update is posted back with
		// runOnUiThread, since Android views may be changed only on the UI thread.
		new Thread() {
			public void run() {
				try {
					final double balanceFinal = Global.getBalanceAccount(
							accountGUID, custGUID);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								String textBalance = getLang(R.string.current_balance)
										+ ": "
										+ ArbDbFormat.price(balanceFinal, true);
								textBalanceTop.setText(textBalance);
								textBalanceTop.setVisibility(View.VISIBLE);
								textBalanceTop.setGravity(Gravity.CENTER);
							} catch (Exception e) {
								Global.addError("Acc856", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("Acc857", e);
				}
			}
		}.start();
	}

	/**
	 * A new customer price field makes the item list reprice through changePriceField with the
	 * combined priceField(); the early return skips that when the value is unchanged, e.g. two
	 * customers with the same DefPrice in a row.
	 */
	public void setPriceFieldCust(String price) {
		if (priceFieldCust.equals(price))
			return;
		try {
			priceFieldCust = price;
			editMaterialsItems.changePriceField(priceField());
		} catch (Exception e) {
			Global.addError("Acc407", e);
		}
	}

	@Override
	public void clearRow() {
		// The base clears first; the header widgets are then reset to the pattern defaults.
		super.clearRow();
		try {
			setPriceFieldCust("");
			changeBalance("00000000-0000-0000-0000-000000000000");
			editCustomers.clear();
			entryGUID = "00000000-0000-0000-0000-000000000000";
			spinnerPayment.setIndex(billsPatterns.defPayType);
			editCost.setGUID(billsPatterns.defCostGUID);
			editNumberRegester.setText("");
			editTax.setHint("");
			// A non-zero default tax from the pattern is written in and typing is blocked by
			// removing the key listener; with zero the field stays empty and editable.
			if (billsPatterns.taxDefSetting != 0) {
				editTax.setText(ArbDbFormat.price(billsPatterns.taxDefSetting));
				editTax.setKeyListener(null);
			}
			setColor(0xFFFFFF);
			setTypeImport(false);
			spinnerCurrency.setDefault();
			reloadTotal();
			// entryGUID was just reset, so changeEntry hides the entry bonds button.
			changeEntry();
			startChangeCard();
		} catch (Exception ex) {
			Global.addError("Acc407", ex);
		}
	}

	/**
	 * Shows the linked entry bond's number on its button, or hides the button when entryGUID is
	 * the all-zero GUID or the user may not view entry bonds. A missing EntryBonds row shows -1,
	 * the default passed to getValueInt.
	 */
	public void changeEntry() {
		try {
			if (entryGUID.equals("00000000-0000-0000-0000-000000000000") || !User.isView("entry_bonds")) {
				findViewById(R.id.butEntryBonds).setVisibility(View.GONE);
				return;
			}
			ArbDbButton btnEntryBonds = (ArbDbButton) findViewById(R.id.butEntryBonds);
			int recordPrv = Global.con().getValueInt("EntryBonds", "Number",
					"GUID = '" + sqlLiteral(entryGUID) + "'", -1);
			btnEntryBonds.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(recordPrv));
			btnEntryBonds.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Global.addError("Acc475", ex);
		}
	}

	@Override
	public void addRowMaster(final View view, final boolean isClear, final boolean isRefresh) {
		// Each of these three entry points calls addItems(false) before the base handler, so the
		// base works with the item rows as addItems leaves them.
		addItems(false);
		super.addRowMaster(view, isClear, isRefresh);
	}

	@Override
	public void modifiedRowMaster(final View view, final boolean isClear, final boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
	}

	@Override
	public void clickSave(View view) {
		addItems(false);
		super.clickSave(view);
	}

	@Override
	public boolean addRow(boolean isClear, final boolean isRefresh) throws Exception {
		// The base check runs first; only when it passes is the bill validated and written as a
		// new record.
		if (!super.addRow(isClear, isRefresh))
			return false;
		return saveBill(isClear, isRefresh, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear, final boolean isRefresh) throws Exception {
		if (!super.modifiedRow(isClear, isRefresh))
			return false;
		return saveBill(isClear, isRefresh, false);
	}

	/**
	 * An imported bill shows the integrated billing button and disables saving; a normal bill
	 * hides the button and enables saving.
	 */
	public void setTypeImport(boolean isImport) {
		boolean isEnabled = !isImport;
		if (isImport)
			findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);
		setStateSave(isEnabled);
	}

	/**
	 * Loads one bill by GUID into the header. The query and the security check run on the calling
	 * thread; widget filling is posted to the UI thread, which then owns and closes the cursor.
	 * When no row matches, the cursor is closed and the widgets keep their values.
	 */
	@Override
	public void getRecord(final String guidRecord) {
		super.getRecord(guidRecord);
		try {
			String whereField = " where GUID = '" + sqlLiteral(guidRecord) + "'";
			String rawQuery = " select Number, Date, PayType, Notes, Color, ";
			rawQuery += "NumberRegester, EditorGUID, IsPosted, CustAccGUID, ";
			rawQuery += "CustGUID, StoreGUID, CostGUID, EntryGUID, IsImport, ";
			rawQuery += "Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, ";
			rawQuery += "CurrencyGUID, CurrencyVal, ";
			rawQuery += "SecurityID, IsRecycleBin, ModifiedDate, UserGUID ";
			rawQuery += "from " + tableName;
			rawQuery += whereField;
			final ArbDbCursor c = Global.con().rawQuery(rawQuery);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				try {
					// On a security failure the cursor is closed here, because the UI-thread block
					// that would close it is never posted; the exception then reaches the outer
					// handler.
					getRecordSecurity(c);
				} catch (Exception ex) {
					c.close();
					throw ex;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Global.addMes("isChangeCustomers:00");
						// Holding the guard and using the NotEvent setters keeps the payment and
						// customer handlers from replacing the stored account with a default while
						// the fields are filled.
						isChangeCustomers = true;
						boolean isCursorClosed = false;
						try {
							Global.addMes("--------------spinnerPayment");
							spinnerPayment.setIndexNotEvent(c.getInt("PayType"));
							editDate.setDate(c.getDate("Date"));
							editNotes.setText(c.getStr("Notes"));
							editNumberRegester.setText(c
									.getStr("NumberRegester"));
							editAccounts.setGUIDNotEvent(c
									.getGuid("CustAccGUID"));
							editCustomers.setGUIDNotEvent(c.getGuid("CustGUID"));
							String storeGUID = c.getGuid("StoreGUID");
							editStores.setGUID(storeGUID);
							setColor(c.getColor("Color"));
							entryGUID = c.getGuid("EntryGUID");
							spinnerCurrency.setGUID(c.getGuid("CurrencyGUID"));
							editCost.setGUID(c.getGuid("CostGUID"));
							editorGUID = c.getGuid("EditorGUID");
							// Matching indexChangeCurrency to the loaded currency makes
							// changeCurrency skip its rate lookup when the spinner reports this
							// index, so the stored CurrencyVal stays in the field.
							indexChangeCurrency = spinnerCurrency.getIndex();
							editTie.setPrice(c.getDouble("CurrencyVal"));
							isPostedBill = c.getInt("IsPosted");
							changeBalance(c.getGuid("CustGUID"));
							setRowTotal(c);
							boolean isImport = c.getBool("IsImport");
							if (c != null)
								c.close();
							// Marks the cursor closed so the finally block does not close it
							// again; if anything above throws first, the finally closes it.
							isCursorClosed = true;
							setTypeImport(isImport);
							// A non-imported bill can be saved only when no TransferOperation row
							// and no AssembleOperation row names it as BillOutGUID or BillInGUID;
							// one match in either table disables saving.
							if (!isImport) {
								boolean isEnabled = true;
								if (isEnabled) {
									String whereMove = "BillOutGUID = '"
											+ sqlLiteral(guidRecord)
											+ "' or BillInGUID = '"
											+ sqlLiteral(guidRecord) + "'";
									if (Global.con().getCount(
											"TransferOperation", whereMove) == 0)
										isEnabled = true;
									else
										isEnabled = false;
								}
								if (isEnabled) {
									String whereMove = "BillOutGUID = '"
											+ sqlLiteral(guidRecord)
											+ "' or BillInGUID = '"
											+ sqlLiteral(guidRecord) + "'";
									if (Global.con().getCount(
											"AssembleOperation", whereMove) == 0)
										isEnabled = true;
									else
										isEnabled = false;
								}
								setStateSave(isEnabled);
							}
							// Items are cleared before the details reload, and totals are
							// recomputed after getAfterRecord.
							clearItems();
							changeEntry();
							reloadDetails(true);
							getAfterRecord();
							reloadTotal();
							startChangeCard();
						} catch (Exception ex) {
							Global.addError("Acc777", ex);
						} finally {
							isChangeCustomers = false;
							Global.addMes("isChangeCustomers:01");
							if (!isCursorClosed)
								c.close();
						}
					}
				});
			} else {
				c.close();
			}
		} catch (Exception ex) {
			Global.addError("Acc778", ex);
		}
	}

	/**
	 * Empty hook called from getRecord after the details reload and before totals are recomputed;
	 * a subclass can override it to act on the loaded bill.
	 */
	public void getAfterRecord() {}

	@Override
	public void clickEntryBonds(View view) {
		Intent newActivity = null;
		newActivity = new Intent(this, EntryBonds.class);
		newActivity.putExtra("GUID", entryGUID);
		newActivity.putExtra("type", 0);
		startActivity(newActivity);
	}

	@Override
	public void clickIntegratedBilling(View view) {
		try {
			ArbDbSearchTable searchTable;
			String rawQuery;
			// Number is aliased to Code and Hold, and DateTime to Name, to fill the adapter's
			// columns.
			rawQuery = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, ";
			rawQuery += "TypeBill, Notes as Notes from Pos ";
			rawQuery += " where ExportGUID = '" + sqlLiteral(currentGuid) + "'";
			searchTable = new ArbDbSearchTable(this);
			PosBillsAdapter objAdapter = new PosBillsAdapter();
			objAdapter.execute(null, searchTable.dialog, Global.con(),
					rawQuery, true, "", "Name", -1, Setting.isShowImageCard);
			searchTable.execute(objAdapter);
			objAdapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow ar) {
					try {
						String guidRecord = ar.guid;
						Intent newActivity = null;
						int typePOS = Global.getTypePos(guidRecord);
						if (typePOS == 0)
							newActivity = new Intent(BillsGeneral.this,
									POS.class);
						else if (typePOS == 1)
							newActivity = new Intent(BillsGeneral.this,
									POS.class);
						else if (typePOS == 2)
							newActivity = new Intent(BillsGeneral.this,
									POS.class);
						newActivity.putExtra("GUID", guidRecord);
						String patternsGUID = Global.con().getValueGuid("Pos",
								"PosPatternsGUID", "GUID = '" + sqlLiteral(guidRecord) + "'");
						newActivity.putExtra("PatternsGUID", patternsGUID);
						startActivity(newActivity);
						searchTable.close();
					} catch (Exception ex) {
						Global.addError("Acc149", ex);
					}
				}
			});
		} catch (Exception ex) {
			Global.addError("Acc136", ex);
		}
	}

	@Override
	public void deleteRow() throws Exception {
		// With isDeleteFinal the linked entry bond is deleted too; its GUID is read from the bill
		// row before the base delete runs.
		if (billsPatterns.isDeleteFinal) {
			String guidEntry = Global.con().getValueGuid(tableName, "EntryGUID",
					"GUID = '" + sqlLiteral(currentGuid) + "'");
			deleteEntryBond(guidEntry);
		}
		super.deleteRow();
	}

	/**
	 * Validates the header and, if every check passes, writes the bill. The first failure shows
	 * its message and returns false with nothing written. The checks in order: item rows exist;
	 * quantities and material balances pass; the date is allowed; deferred payment has permission
	 * and a customer; an account is set when entries are automatic; a store is set; a cost centre
	 * is set when forced; the connection works; discount, extra and payments are not negative; a
	 * reference number is given when mandatory; no total is negative.
	 */
	public boolean saveBill(final boolean isClear, final boolean isRefresh,
			boolean isAdd) throws Exception {
		int qtyDetails = getTotalRows();
		if (qtyDetails == 0) {
			Global.showMes(R.string.meg_no_details);
			return false;
		}
		if (checkNegativeQty())
			return false;
		if (!checkBalanceRowsMat())
			return false;
		String date = editDate.getDate();
		String dateSave = editDate.getDateNoTime();
		if (!checkDateSave(dateSave))
			return false;
		ArbDbClass.BillTotal totals = getTotal();
		String accountGUID = editAccounts.getGUID();
		String customerGUID = editCustomers.getGUID();
		String storeGUID = editStores.getGUID();
		String costGUID = editCost.getGUID();
		int payType = spinnerPayment.getIndex();
		String currencyGUID = spinnerCurrency.getGUID();
		double tie = editTie.getDouble();
		// A zero rate is saved as 1, matching getCurrencyVal.
		if (tie == 0)
			tie = 1;
		if (payType == 1) {
			if (!ArbDbUser.isView("allow_futures")) {
				Global.showMes(R.string.meg_you_power_sell_futures);
				return false;
			}
			if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_customer);
				return false;
			}
		}
		if (billsPatterns.isAutoEntry) {
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_account);
				return false;
			}
		}
		if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_store);
			return false;
		}
		if (costGUID.equals("00000000-0000-0000-0000-000000000000") && billsPatterns.isForceCostCenter) {
			Global.showMes(R.string.meg_check_cost);
			return false;
		}
		if (!Global.isCheckConnect(this)) {
			Global.showMes(R.string.meg_error_saving);
			return false;
		}
		if (editDiscount.getDouble() < 0) {
			Global.showMes(R.string.meg_check_disc);
			return false;
		}
		if (editExtra.getDouble() < 0) {
			Global.showMes(R.string.meg_check_extra);
			return false;
		}
		if (totals.payCash < 0 || totals.payBank < 0) {
			Global.showMes(R.string.meg_check_payment);
			return false;
		}
		String numberReg = editNumberRegester.getStr();
		if (billsPatterns.isMandatoryNumberRegester && numberReg.equals("")) {
			Global.showMes(R.string.meg_please_check_reference_number);
			return false;
		}
		if (totals.totalFinal < 0 || totals.total < 0 || totals.totalMats < 0) {
			showMes(R.string.mes_you_can_save_negative);
			return false;
		}

		String notesBill = editNotes.getStr();
		boolean result = false;
		// A new bill gets a fresh GUID in currentGuid before the write, so a value of currentGuid
		// read earlier is stale afterwards; lastSaveGuid follows it in both branches.
		if (isAdd) {
			currentGuid = Global.newGuid();
			lastSaveGuid = currentGuid;
			// The image save is posted to the UI thread and runs only when the image panel is
			// enabled.
			runOnUiThread(new Runnable() {
				public void run() {
					if(isImageCard)saveImage(currentGuid);
				}
			});
			result = addRowBill(isClear, isRefresh, currentGuid, date,
					billsPatternsGUID, payType, notesBill, accountGUID,
					customerGUID, storeGUID, costGUID, totals, currencyGUID,
					tie, numberReg, false);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if(isImageCard)saveImage(currentGuid);
				}
			});
			lastSaveGuid = currentGuid;
			result = modifiedRowBill(isClear, isRefresh, currentGuid, date,
					billsPatternsGUID, payType, notesBill, accountGUID,
					customerGUID, storeGUID, costGUID, totals, currencyGUID,
					tie, numberReg, false);
		}
		return result;
	}

	@Override
	public void clickPrintBill(final View view, final boolean isLatinName, final boolean isPrintPreview) {
		super.clickPrintBill(view, isLatinName, isPrintPreview);
		try {
			addItems(false);
			showDialogWait(view, R.string.print_please_wait);
			new Thread() {
				public void run() {
					// guidBill is read again after addOrModified, since saving a new bill assigns
					// a new currentGuid in saveBill.
					String guidBill = currentGuid;
					boolean isPrint = false;
					try {
						if (!Global.isCheckConnect(BillsGeneral.this)) {
							closeDialogWait(view);
							Global.showMes(R.string.meg_error_saving);
							return;
						}
						Global.con().transactionBegin();
						// With unsaved changes the bill is saved inside the transaction and
						// printed only if that save succeeds; otherwise the stored record is
						// printed as is. An exception rolls the transaction back and rechecks the
						// connection.
						if (isModifiedHold) {
							if (addOrModified(false, false)) {
								isPrint = true;
								guidBill = currentGuid;
							}
						} else {
							isPrint = true;
							guidBill = currentGuid;
						}
						Global.con().transactionSuccess();
					} catch (Exception e) {
						Global.addError("Acc419", e);
						Global.con().transactionRollback();
						Global.isCheckConnect(BillsGeneral.this);
					} finally {
						if (isPrint) {
							printBill(isLatinName, Global.userGUID, isPrintPreview);
							// After printing, either a blank bill is started or the printed bill
							// is reloaded, depending on Setting.isNewAfterPrint.
							if (Setting.isNewAfterPrint)
								clearRowOnThread();
							else
								getRecord(guidBill);
							startChangeCard();
							stateButton();
						}
						closeDialogWait(view);
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("Acc896", e);
		}
	}

	@Override
	public void restartIntegrate() {
		super.restartIntegrate();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getLang(R.string.meg_want_cancel_merger));
			builder.setCancelable(false);
			builder.setPositiveButton(getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								Global.con().execute(
										"update Pos set IsExport = 0, "
												+ "ExportGUID = '"
												+ "00000000-0000-0000-0000-000000000000"
												+ "' where ExportGUID = '"
												+ sqlLiteral(currentGuid) + "'");
								// The Pos rows are released before deleteRow, so none still points
								// at the deleted bill.
								deleteRow();
								newRow();
							} catch (Exception ex) {
								Global.addError("Acc897", ex);
							}
						}
					});
			builder.setNeutralButton(getLang(R.string.acc_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setNegativeButton(getLang(R.string.print),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							printMigrate(false, Global.userGUID);
						}
					});
			builder.create().show();
		} catch (Exception e) {
			Global.addError("Acc346", e);
		}
	}

	@Override
	public void clickPrint(View view) {
		boolean isLatinName = Setting.isPrintLatinDefault;
		boolean isPrintPreview = Setting.isPrintPreview;
		clickPrintBill(view, isLatinName, isPrintPreview);
	}

	/**
	 * Click handler for the up and down layouts; the tag set in startSetting selects the
	 * direction.
	 */
	private class details_click implements View.OnClickListener {
		public void onClick(View view) {
			int id = (Integer) view.getTag();
			if (id == posUpID)
				setViewRestBill(-1);
			else if (id == posDownID)
				setViewRestBill(1);
		}
	}

	@Override
	public void setEntryBondItems(String currentGUID,
			ArbDbEntryBondItems entryBondsItems) {
		try {
			entryBondsItems.defCashAccGUID = editAccounts.getGUID();
			entryBondsItems.notesCust = editCustomers.getStr();
		} catch (Exception ex) {
			Global.addError("Acc346", ex);
		}
	}

	/**
	 * Picks the view-level layout: with part currency the level runs from 0 to 4 and includes the
	 * currency row, otherwise it runs from 0 to 3.
	 */
	private void setViewRestBill(int indexAdd) {
		if (Setting.isPartCurrency())
			setViewRestBillCurrency(indexAdd);
		else
			setViewRestBillNone(indexAdd);
	}

	/**
	 * Each level hides one more group of header rows: above 0 the notes and store rows, above 1
	 * payment and account, above 2 customer and date. Example: at level 2, down moves to 3 and
	 * hides customer and date as well; down again returns at once, since 3 is the limit. The level
	 * is saved only when it changed.
	 */
	private void setViewRestBillNone(int indexAdd) {
		try {
			// no currency
			if (indexAdd == 1 && Setting.indexViewBill >= 3)
				return;
			if (indexAdd == -1 && Setting.indexViewBill == 0)
				return;
			if (indexAdd == 1)
				Setting.indexViewBill++;
			if (indexAdd == -1)
				Setting.indexViewBill--;
			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 1) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}
			// Without part currency the currency and rate rows are hidden at every level.
			findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
			findViewById(R.id.textCurrency).setVisibility(View.GONE);
			findViewById(R.id.editTie).setVisibility(View.GONE);
			findViewById(R.id.textTie).setVisibility(View.GONE);
			// The up button is disabled at level 0 and the down button at the top level.
			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);
			findViewById(R.id.imagePosDownView).setEnabled(
					Setting.indexViewBill != 3);
			if (indexAdd != 0)
				Setting.setIndexViewBill();
		} catch (Exception ex) {
			Global.addError("Acc463", ex);
		}
	}

	/**
	 * Same stepping as the no-currency layout with one extra level: above 1 the currency and rate
	 * rows hide, which moves payment and account to above 2 and customer and date to above 3; the
	 * limit is 4.
	 */
	private void setViewRestBillCurrency(int indexAdd) {
		// currency
		try {
			if (indexAdd == 1 && Setting.indexViewBill >= 4)
				return;
			if (indexAdd == -1 && Setting.indexViewBill == 0)
				return;
			if (indexAdd == 1)
				Setting.indexViewBill++;
			if (indexAdd == -1)
				Setting.indexViewBill--;
			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 1) {
				findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.editTie).setVisibility(View.GONE);
				findViewById(R.id.textTie).setVisibility(View.GONE);
			} else {
				findViewById(R.id.spinnerCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.textCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.editTie).setVisibility(View.VISIBLE);
				findViewById(R.id.textTie).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 3) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);
			findViewById(R.id.imagePosDownView).setEnabled(
					Setting.indexViewBill != 4);
			if (indexAdd != 0)
				Setting.setIndexViewBill();
		} catch (Exception ex) {
			Global.addError("Acc463", ex);
		}
	}

	@Override
	public double getCurrencyVal() {
		try {
			double result = editTie.getDouble();
			if (result == 0)
				result = 1;
			return result;
		} catch (Exception ex) {
			Global.addError("Acc463", ex);
			return 1;
		}
	}

	@Override
	public String getCurrencyGUID() {
		try {
			return spinnerCurrency.getGUID();
		} catch (Exception ex) {
			Global.addError("Acc463", ex);
			return Global.infoDB.CurrencyDefGUID;
		}
	}

	@Override
	public String getCostGUIDMain() {
		return editCost.getGUID();
	}

	@Override
	public String getStoreGUIDMain() {
		return editStores.getGUID();
	}

	/**
	 * Marks the bill as posted and saves it on a background thread behind a wait dialog.
	 * isPostedBill is set to 1 inside the transaction before addOrModified runs; with no pending
	 * changes nothing is written and the bill is only reloaded. guidBill is read again after the
	 * save, because a new bill gets a new GUID there.
	 */
	public void postBill(final View view) {
		try {
			showDialogWait(view, R.string.save_please_wait);
			new Thread() {
				public void run() {
					boolean isReload = false;
					String guidBill = currentGuid;
					try {
						if (!Global.isCheckConnect(BillsGeneral.this)) {
							closeDialogWait(view);
							Global.showMes(R.string.meg_error_saving);
							return;
						}
						Global.con().transactionBegin();
						isPostedBill = 1;
						if (isModifiedHold) {
							if (addOrModified(false, false)) {
								isReload = true;
								guidBill = currentGuid;
							}
						} else {
							isReload = true;
							guidBill = currentGuid;
						}
						Global.con().transactionSuccess();
					} catch (Exception e) {
						Global.addError("Acc419", e);
						Global.con().transactionRollback();
						Global.isCheckConnect(BillsGeneral.this);
					} finally {
						if (isReload) {
							getRecord(guidBill);
							startChangeCard();
							stateButton();
						}
						closeDialogWait(view);
					}
				}
			}.start();
		} catch (Exception ex) {
			Global.addError("Acc799", ex);
		}
	}
}
