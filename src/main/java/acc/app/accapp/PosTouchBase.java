/*
 * Drives a touch-screen point-of-sale bill screen. It builds one of several layouts and lists
 * product groups and their materials through GroupsAdapter and MaterialsAdapter. It loads, saves,
 * prints, merges and closes bills stored in the Pos table. startSetting finds and wires the
 * widgets, listeners and watchers that many other methods dereference, so those methods rely on it
 * having run. Saving and printing run on worker threads inside a database transaction and hand
 * screen work back through runOnUiThread tasks. Public flags such as updatingUi, textChanging,
 * openingBill, sqlBusy, printing and billPending are shared between listeners, those threads and
 * the helper task classes to stop re-entry and duplicate saves.
 */
package acc.app.accapp;

import pos.AppState;
import pos.BackgroundLoader;
import pos.BillLines;
import pos.BillLinesBase;
import pos.CallLogListener;
import pos.ClearTableTask;
import pos.DelayedRefresh;
import pos.DetailedSearchDialog;
import pos.DrawerThread;
import pos.GroupsAdapter;
import pos.ItemMenuPopup;
import pos.LocationListener;
import pos.LoginDismissListener;
import pos.MaterialsAdapter;
import pos.MenuPopup;
import pos.MergeTablesTask;
import pos.PaidPrintTask;
import pos.PosGlobal;
import pos.PosSyncTask;
import pos.PrintOrderTask;
import pos.SavedRefresh;
import pos.StartupRefresh;
import pos.TitleBar;
import pos.UiRefresh;

import lists.RowCursorAdapter;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.AccDialog;
import acc.db.arbdatabase.AccEditText;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AccountsBase;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BillData;
import acc.db.arbdatabase.BillLine;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.CustomerGuidTask;
import acc.db.arbdatabase.CustomerSearchDialog;
import acc.db.arbdatabase.DbSession;
import acc.db.arbdatabase.GuidEvent;
import acc.db.arbdatabase.ListDialogAdapter;
import acc.db.arbdatabase.LocationPicker;
import acc.db.arbdatabase.MaterialSettings;
import acc.db.arbdatabase.OpenBillInfo;
import acc.db.arbdatabase.PrintInfo;
import acc.db.arbdatabase.SqlFormat;
import acc.db.arbdatabase.UserInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Keeps its state in public fields so the static helpers, anonymous threads and the task classes
 * it passes itself to can read and change it directly. The click classes at the end are inner
 * classes that reach it through PosTouchBase.this.
 */
public class PosTouchBase extends AccBaseActivity
{
	public static final int DEFAULT_INDEX = 0;

	public AccDialog        loginDialog;
	public int              stylePattern;
	public TextView         dateLabel;
	public TablesEdit       tablesEdit;
	public CustomersEdit    customersEdit;
	public WaitersEdit      hostsEdit;
	public CalendarEdit     dateEdit;
	public CalendarEdit     deliveryDateEdit;
	public TextView         numberText;
	public TextView         numberDayText;
	public MaterialsAdapter materialsAdapter;
	public StateBillSpinner stateBillSpinner;
	public PaymentSpinner   paymentSpinner;
	public TypeBillSpinner  typeBillSpinner;
	public GroupsAdapter    groupsAdapter;
	public ImageView        deleteImage;
	public ArbDbButton      printOrdersButton;
	public TextView         addressCustText;
	public AccDialog        addressDialog;
	/**
	 * GUID of the table stored with the loaded bill. loadBill sets it and newBill resets it.
	 * notifyTableChanged compares it with the table edit to tell that a saved bill was moved to
	 * another table.
	 */
	public String           savedTableGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * When true, the menu icon closes the screen instead of opening the menu, and startSetting
	 * skips the startup refresh after selecting a table passed in the intent.
	 */
	public boolean          exitOnBack = false;
	/**
	 * These three layout choices are copied from AppFeatures when the activity is constructed, so
	 * later changes to AppFeatures do not reach this screen.
	 */
	public int              listLayout = AppFeatures.groupsViewType;
	public int              gridLayout = AppFeatures.materialsViewType;
	public boolean          isTwoPane = AppFeatures.twoPane;
	/**
	 * Re-entry guard for customer selection: while it is set, selectCustomer stops after applying
	 * the customer and its price column, skipping the payment, discount and address steps.
	 */
	public boolean          updatingUi = false;
	/**
	 * One-shot flag read by the table listener in startSetting. The next table selection clears it
	 * and, if a table was chosen, sends the order print instead of opening the table's bill.
	 */
	public boolean          skipTableSet = false;
	/**
	 * When true, printOrder no longer demands a table in app modes 2 and 5.
	 */
	public boolean          hasTableLock = false;
	/**
	 * Chooses between the three-page and the two-page bill pager that updateBillPager uses in app
	 * modes 2 and 3.
	 */
	public boolean          compactBills = false;
	/**
	 * Customer whose address choice was last offered. showCustomerAddress sets it so the automatic
	 * prompt appears once per customer, and newBill resets it.
	 */
	public String           lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Guards textWatcher: if calcTotals writes into any watched field, the nested callback sees
	 * the flag and returns instead of recursing.
	 */
	public boolean          textChanging = false;

	// Recalculates the totals when one of the total fields changes
	public final TextWatcher textWatcher = new TextWatcher()
	{
		// Attached in startSetting to the discount, extra, tax and three payment edits. The flag
		// is set around calcTotals and cleared in finally, so an exception cannot leave later
		// recalculations blocked.
		@Override
		public final void afterTextChanged(Editable s)
		{
			PosTouchBase base = PosTouchBase.this;
			if (base.textChanging)
				return;
			base.textChanging = true;
			try
			{
				base.calcTotals();
			}
			finally
			{
				base.textChanging = false;
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) { }
	};

	/**
	 * Set by loadGroupMaterials until the materials load ends; requests that arrive meanwhile are
	 * dropped, not queued.
	 */
	public boolean          sqlBusy = false;
	/**
	 * Last materials query built by loadMaterials. An identical query returns early, so the list
	 * is rebuilt only when group, price column, store or options change.
	 */
	public String           lastMaterialsSql = "";
	/**
	 * True while printOrder's worker thread runs. saveAndPrint's worker waits for it to clear
	 * before saving, which keeps the two saves from overlapping.
	 */
	public boolean          printing = false;
	/**
	 * Set when printOrder has saved the bill, so the next print or close treats the bill as saved
	 * and skips another save. onSaved(true) and those paths clear it.
	 */
	public boolean          billPending = false;
	/**
	 * Mirrors the last setMaterialsView call; finish reads it to step back from the materials pane
	 * to the groups pane.
	 */
	public boolean          matsVisible = false;
	/**
	 * While true, the table listener returns at once. loadBill and the listener itself set it
	 * around their work so that a table set in the middle does not start another bill load.
	 */
	public boolean          openingBill = false;

	/**
	 * Builds and shows the waiter login dialog used before sending an order. OK and Cancel share
	 * one LoginClick listener that branches on the Integer tag (1 or 0), and touching outside does
	 * not close it.
	 */
	public static void showLoginDialog(PosTouchBase base)
	{
		try
		{
			base.loginDialog = new AccDialog(base, R.layout.arb_db_login, R.string.login);
			ArbDBEditText textUsername = (ArbDBEditText) base.loginDialog.findViewById(R.id.editUsername);
			textUsername.setText(!AppSettings2.lastUserName.equals("") ? AppSettings2.lastUserName : "");

			Button okButton = (Button) base.loginDialog.findViewById(R.id.buttonOK);
			okButton.setTag(Integer.valueOf(1));
			okButton.setOnClickListener(base.new LoginClick());

			Button btnCancel = (Button) base.loginDialog.findViewById(R.id.buttonCancel);
			btnCancel.setTag(Integer.valueOf(0));
			btnCancel.setOnClickListener(base.new LoginClick());

			base.loginDialog.setOnDismissListener(new LoginDismissListener());
			base.loginDialog.setCanceledOnTouchOutside(false);
			base.loginDialog.show();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc737", e1);
		}
	}

	/**
	 * Finishes saveAndPrint after a successful transaction, still on its worker thread. A new bill
	 * first gets its numbers shown, then the stored bill is printed from its GUID with the
	 * pattern's template and header.
	 */
	public static void finishPrintBill(PosTouchBase base, boolean isNew, boolean latin, boolean saved, boolean closeBill,
			String billGuid, int billNumber, boolean preview, boolean a4)
	{
		BillSettings settings = base.billSettings;
		try
		{
			if (isNew)
				base.updateBillNumbers(base.billNumber, base.billNumberDay);

			PrintInfo info = new PrintInfo(0);
			info.patternGuid = settings.guid;
			info.customerName = base.customersEdit.getName();
			base.printBillDocument(billGuid, settings.printTemplate, saved, latin, AppContext.userGuid, preview, a4,
					settings.printHeader, info);

			// App mode 3 leaves the screen after printing. Otherwise the saved bill is reloaded
			// when it stays open and newBillAfterPrint is off; in the other cases the screen moves
			// on through finishBill.
			if (AppState.appMode == 3)
				base.quit();
			else if (!closeBill && !AppSettings2.newBillAfterPrint)
				base.loadBill(billGuid, billNumber);
			else
				base.finishBill();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc272", e1);
		}
	}

	/**
	 * Closes the current bill for the worker threads started by cloaseBillPaid and
	 * openCashDrawerNew. It saves the bill if needed and then marks its Pos row closed, all in one
	 * transaction.
	 */
	public static void closeBillFromView(PosTouchBase base, View view)
	{
		String billGuid = base.billGuid;
		boolean saved = false;

		try
		{
			if (!base.canSave(view))
				return;

			AppContext.db().transactionBegin();

			// An unchanged bill, or one already saved by printOrder (billPending), needs no new
			// save; its current GUID is used for the update.
			if (base.isUnchanged() || base.billPending)
			{
				base.billPending = false;
				billGuid = base.billGuid;
				saved = true;
			}
			else
			{
				// closingMode is on only for the length of saveBill and is reset in finally even
				// when saving throws.
				if (AppFeatures.markClosing)
					base.closingMode = true;
				try
				{
					base.editorEdit.setGUID(AppContext.userGuid);
					if (base.saveBill(false, false))
					{
						billGuid = base.billGuid;
						saved = true;
					}
				}
				finally
				{
					base.closingMode = false;
				}
			}

			if (saved)
			{
				// Writes StateBill 2, which getOpenBillInfo and the table listener exclude with
				// their StateBill below 2 filter. It also stamps the current user as owner and
				// editor.
				String strUpd = " update Pos set  CloseType = 0 , UserGUID = '" + AppContext.userGuid + "'";
				strUpd = strUpd + ", EditorGUID = '" + AppContext.userGuid + "'";
				strUpd = strUpd + ", StateBill = " + Integer.toString(2);
				strUpd = strUpd + " where GUID = '" + billGuid + "'";
				AppContext.db().execSQL(strUpd);
			}
			AppContext.db().transactionSuccess();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc713", e1);
			AppContext.db().transactionRollback();
			saved = false;
		}
		finally
		{
			// An early return when canSave fails also reaches this finally with saved false, so
			// that path shows the saving-error message as well.
			if (saved)
				base.finishBill();
			else
				base.showMesDialog(R.string.meg_error_saving);
		}
	}

	/**
	 * Runs on printOrder's worker thread once the save has committed. The bill GUID and number are
	 * captured before printing so SavedRefresh reloads the bill that was just stored.
	 */
	public static void printAfterSave(PosTouchBase base, boolean isNew, boolean latin, boolean preview, boolean a4)
	{
		try
		{
			if (isNew)
				base.updateBillNumbers(base.billNumber, base.billNumberDay);
			if (AppFeatures.notifyTableChange)
				base.notifyTableChanged(latin);

			String billGuid = base.billGuid;
			int billNumber = base.billNumber;

			// App mode 3 prints with a null first argument and quits. Other modes pass this
			// activity and post SavedRefresh to reload the saved bill on the UI thread.
			if (AppState.appMode == 3)
			{
				base.printOrderDocument(null, latin, preview, a4);
				base.quit();
			}
			else
			{
				base.printOrderDocument(base, latin, preview, a4);
				base.runOnUiThread(new SavedRefresh(base, billGuid, billNumber));
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc272", e1);
		}
	}

	/**
	 * Finds a host by typed name and password in the local Hosts table. Rows are first filtered by
	 * the encrypted, trimmed password; the name must then equal Name or LatinName exactly or after
	 * upper-casing, so "ali" matches a stored "ALI". The first matching row wins. No match, or any
	 * error, returns the all-zero GUID, which LoginClick treats as a failed login.
	 */
	public static String findHostGuid(PosTouchBase base, String userName, String password)
	{
		try
		{
			String where = " Password = " + SqlFormat.quote(AppContext.encrypt(password).trim()) + " ";
			ArbDbCursor cursor = null;
			try
			{
				String sql = "select GUID, Name, LatinName from Hosts where " + where;
				cursor = AppContext.localDb().rawQuery(sql);
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String name = cursor.getStr("Name");
					String latinName = cursor.getStr("LatinName");
					if (userName.equals(name) || userName.equals(latinName)
							|| userName.toUpperCase().equals(name.toUpperCase())
							|| userName.toUpperCase().equals(latinName.toUpperCase()))
						return cursor.getGuid("GUID");

					cursor.moveToNext();
				}
			}
			finally
			{
				// Runs on the early return from inside the loop too, so the cursor is closed
				// whichever way the lookup ends.
				if (cursor != null)
					cursor.close();
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc1087", e1);
		}
		return "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * Saves the bill if needed and prints it. When a save is requested and the bill is not
	 * print-only, checks run on the calling thread, and the save and print run on a worker behind
	 * a wait dialog. Otherwise the stored bill is just printed from its GUID without a
	 * transaction.
	 */
	@Override
	public final void saveAndPrint(final View view, boolean latin, final boolean closeBill, final boolean preview,
			final boolean a4, final boolean save)
	{
		// XOR with true flips the flag, so when Latin is the default a request for the normal
		// language prints Latin, and the reverse.
		if (AppSettings2.latinDefault)
			latin ^= true;

		if (save && !isPrintOnly())
		{
			if (!checkBeforePrint())
				return;
			try
			{
				if (closeBill)
					editorEdit.setGUID(AppContext.userGuid);
				showDialogWait(view, R.string.print_please_wait, false);
				final boolean isLatin = latin;
				new Thread()
				{
					@Override
					public final void run()
					{
						PosTouchBase base = PosTouchBase.this;
						// Wait until a running order print ends
						try
						{
							// Polls every millisecond until printOrder's worker clears printing in
							// its finally, so this save starts only after an order save has
							// committed.
							while (base.printing)
								Thread.sleep(1L);
						}
						catch (Exception e1)
						{
							ArbGlobal.addError("Acc1155", e1);
						}

						if (!base.canSave(view))
						{
							base.closeDialogWait(view);
							return;
						}

						String message = "";
						// Taken before saving because saveBill gives a new bill its GUID; after a
						// failed save, a new bill is cleared through clearNewBill.
						boolean isNew = base.billGuid.equals("00000000-0000-0000-0000-000000000000");
						String billGuid = base.billGuid;
						int billNumber = base.billNumber;
						boolean done;
						boolean saved = false;

						try
						{
							// When the pattern has a bill type GUID, the type chosen on the
							// spinner is applied before the transaction begins.
							if (!base.billSettings.typeBillGuid.equals("00000000-0000-0000-0000-000000000000"))
								base.applyTypeBill(base.typeBillSpinner.getIndex());

							AppContext.db().transactionBegin();

							// Nothing to save when the bill is unchanged or printOrder already
							// saved it. billPending is consumed here, and the current GUID and
							// number are printed.
							if (base.isUnchanged() || base.billPending || !save)
							{
								billGuid = base.billGuid;
								billNumber = base.billNumber;
								base.billPending = false;
								done = true;
							}
							else
							{
								if (AppFeatures.markClosing)
									base.closingMode = true;
								try
								{
									done = base.saveBill(false, false);
									if (done)
									{
										billGuid = base.billGuid;
										billNumber = base.billNumber;
										saved = true;
									}
								}
								finally
								{
									base.closingMode = false;
								}
							}

							// The saved-bill notification is sent only when this call did the
							// save, inside the same transaction.
							if (saved)
								PosGlobal.notifyBillSaved(base, billGuid, closeBill);

							AppContext.db().transactionSuccess();
						}
						catch (Exception e1)
						{
							ArbGlobal.addError("Acc713", e1);
							AppContext.db().transactionRollback();
							AppContext.connect(base);
							if (isNew)
								base.clearNewBill();
							// Shows the exception message, or its string form when it has none,
							// and returns without printing.
							message = e1.getMessage() != null ? e1.getMessage() : e1.toString();
							base.showMesDialog(R.string.meg_error_saving, message);
							base.closeDialogWait(view);
							return;
						}

						// saveBill returned false without throwing; the error dialog gets an empty
						// detail message.
						if (!done)
						{
							base.showMesDialog(R.string.meg_error_saving, message);
							base.closeDialogWait(view);
							return;
						}

						PosTouchBase.finishPrintBill(base, isNew, isLatin, saved, closeBill, billGuid, billNumber, preview, a4);
						base.closeDialogWait(view);
					}
				}.start();
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc1072", e1);
			}
			return;
		}

		// Print-only path: no save, the stored bill is printed with saved false, and the wait
		// dialog is closed in finally.
		showDialogWait(view, R.string.print_please_wait, false);
		final boolean isLatin = latin;
		new Thread()
		{
			@Override
			public final void run()
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					String billGuid = base.billGuid;
					BillSettings settings = base.billSettings;
					PrintInfo info = new PrintInfo(0);
					info.patternGuid = settings.guid;
					info.customerName = base.customersEdit.getName();
					base.printBillDocument(billGuid, settings.printTemplate, false, isLatin, AppContext.userGuid, preview, a4,
							settings.printHeader, info);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc1130", e1);
				}
				finally
				{
					base.closeDialogWait(view);
				}
			}
		}.start();
	}

	/**
	 * Called with a customer GUID picked elsewhere. Any open customer search dialog is dismissed
	 * and its reference cleared first, in its own try, so a dismiss failure still lets the GUID be
	 * set.
	 */
	@Override
	public final void setCustomerFromGuid(String guid)
	{
		try
		{
			AccountsBase edit = customersEdit;
			try
			{
				Dialog dialog = edit.searchDialog;
				if (dialog != null)
				{
					dialog.dismiss();
					edit.searchDialog = null;
				}
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("DB200", e1);
			}
			customersEdit.setGUID(guid);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc1088", e1);
		}
	}

	/**
	 * The result of getDateNow is discarded; the value returned is the date in the bill's date
	 * edit, not the clock.
	 */
	@Override
	public final String currentDate()
	{
		AppContext.getDateNow();
		return dateEdit.getDate();
	}

	/**
	 * Applies a chosen customer. hold1 of the customer edit is the DefPrice field (see
	 * startSetting). A positive value N switches to AppSettings.priceColumns[N], so 2 gives
	 * priceColumns[2], while 0 or a non-number clears the held column. setHoldPrice reloads the
	 * materials when the column changes.
	 */
	public final void selectCustomer(String customerGuid, String accountGuid, double holdDisc)
	{
		BillSettings settings = billSettings;
		try
		{
			applyCustomer(customerGuid, accountGuid);
			updateAddressLabel();

			int holdIndex = ArbConvert.StrToInt(customersEdit.getHold1());
			if (holdIndex > 0)
				setHoldPrice(holdIndex, AppSettings.priceColumns[holdIndex]);
			else
				setHoldPrice(-1, "");

			// Steps after this guard set the payment type, lock a customer discount and may ask
			// for an address. The finally clears updatingUi in every case, so a caller that set it
			// beforehand finds it cleared on return.
			if (updatingUi)
				return;
			updatingUi = true;

			// Runs only when the pattern's default and customer payment types differ: the cash
			// customer gets the default type, and any other customer gets the customer type.
			if (settings.defaultPayment != settings.customerPayment)
			{
				if (customerGuid.equals(settings.cashCustomerGuid))
					paymentSpinner.setNumber(settings.defaultPayment);
				else
					paymentSpinner.setNumber(settings.customerPayment);
			}

			// holdDisc comes from the customer's DefDiscount hold; a positive value is written
			// into the discount field and locked by showDiscount.
			if (holdDisc > 0.0)
				showDiscount(holdDisc);

			showCustomerAddress(customerGuid, true);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc523", e1);
		}
		finally
		{
			updatingUi = false;
		}
	}

	/**
	 * Saves the bill and sends its order print. In app modes 2 and 5 without a table lock a table
	 * must be set first; otherwise ClearTableTask is posted and nothing is saved.
	 */
	public final void printOrder(final View view, boolean latin, final boolean preview, final boolean a4)
	{
		final boolean isLatin = AppSettings2.latinDefault ? !latin : latin;
		int appMode = AppState.appMode;
		boolean blocked;

		// Waiters must pick a table before sending an order
		if ((appMode == 2 || appMode == 5) && !hasTableLock)
		{
			try
			{
				if (!tablesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
					blocked = false;
				else
				{
					runOnUiThread(new ClearTableTask(this));
					blocked = true;
				}
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc656", e1);
				blocked = true;
			}
		}
		else
			blocked = false;

		if (blocked)
			return;

		if (!checkBeforePrint())
			return;

		// Set before the worker starts and cleared in the worker's finally; saveAndPrint's worker
		// waits on it.
		printing = true;

		try
		{
			showDialogWait(view, R.string.print_please_wait, false);

			new Thread()
			{
				@Override
				public final void run()
				{
					PosTouchBase base = PosTouchBase.this;
					try
					{
						if (!base.canSave(view))
						{
							base.closeDialogWait(view);
							return;
						}
						// True when the lines were appended to another open bill on the same
						// table, or when that append failed and was reported. In either case this
						// bill is not saved here.
						if (base.mergeIntoOpenTable())
						{
							base.closeDialogWait(view);
							return;
						}

						boolean isNew = base.billGuid.equals("00000000-0000-0000-0000-000000000000");
						AppContext.db().transactionBegin();
						boolean saved = false;
						try
						{
							if (base.saveBill(false, false))
							{
								saved = true;
								// Marks the bill as already saved so the following close or print
								// skips a second save.
								base.billPending = true;
							}
							AppContext.db().transactionSuccess();
						}
						catch (Exception e1)
						{
							saved = false;
							ArbGlobal.addError("Acc468", e1);
							AppContext.db().transactionRollback();
							base.closeDialogWait(view);
							if (isNew)
								base.clearNewBill();
							base.showMesDialog(R.string.meg_error_saving, e1.getMessage().toString());
						}

						if (saved)
						{
							try
							{
								// Runs after the commit, outside the transaction, so a print
								// failure is logged without undoing the save.
								PosTouchBase.printAfterSave(base, isNew, isLatin, preview, a4);
							}
							catch (Exception e1)
							{
								ArbGlobal.addError("Acc272", e1);
							}
						}
						base.closeDialogWait(view);
					}
					finally
					{
						base.printing = false;
					}
				}
			}.start();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc257", e1);
		}
	}

	/**
	 * Resets the screen to an empty bill for the cash customer. uiReady is false and loadingNew
	 * true while it runs; finally restores both and refreshes the view even if a step throws.
	 */
	@Override
	public final void newBill()
	{
		BillSettings settings = billSettings;
		paidAmount = 0.0;
		uiReady = false;
		loadingNew = true;
		try
		{
			super.newBill();
			setEditEnabled(true);
			savedTableGuid = "00000000-0000-0000-0000-000000000000";
			currentRow = -1;
			setHoldPrice(-1, "");
			deleteMode = false;
			runOnUiThread(new UiRefresh(this));
			refreshTitle(true);

			// Chained assignments: the percent flags get the pattern defaults, and the same values
			// are kept as this bill's defaults.
			boolean discType = this.discPercent = settings.defaultDiscPercent;
			taxPercent = settings.defaultTaxPercent;
			boolean extraType = extraPercent = settings.defaultExtraPercent;
			defaultDiscPercent = discType;
			defaultExtraPercent = extraType;

			// updatingUi makes selectCustomer skip the payment, discount and address steps for the
			// cash customer; selectCustomer's finally clears it again.
			updatingUi = true;
			customersEdit.setHint("");
			customersEdit.setGUID(settings.cashCustomerGuid);
			selectCustomer(settings.cashCustomerGuid, "00000000-0000-0000-0000-000000000000", 0.0);
			updatingUi = false;

			int appMode = AppState.appMode;
			// App modes 2, 3 and 5 start with the logged-in host as the host; other modes start
			// with none.
			if (appMode != 2 && appMode != 3 && appMode != 5)
				hostsEdit.clear();
			else
				hostsEdit.setGUID(AppContext.hostGuid);

			tablesEdit.clear();
			if (!AppFeatures.keepTablesLocked)
				tablesEdit.setEnabled(true);

			dateEdit.setNow();
			setDateLabel(AppContext.getDateTimeNow());
			deliveryDateEdit.setNow();

			notesEdit.setText("");
			discEdit.setText("");
			discPercentEdit.setText("");
			extraPercentEdit.setText("");
			extraEdit.setText("");
			taxEdit.setText("");
			subTotalEdit.setText("");
			totalEdit.setText("");
			payCashEdit.setText("");
			payBankEdit.setText("");
			payPointsEdit.setText("");

			stateBillSpinner.setNumber(settings.defaultState);
			typeBillSpinner.setNumber(settings.defaultTypeBill);
			paymentSpinner.setNumber(settings.defaultPayment);

			lastCustomerGuid = "00000000-0000-0000-0000-000000000000";

			// A fixed tax, discount or extra from the pattern is written in and locked. A null key
			// listener stops typing into the edit, and the matching button is disabled.
			double fixedTax = settings.fixedTax;
			if (fixedTax != 0.0)
			{
				taxEdit.setText(AppState.formatNumber(fixedTax, false));
				taxEdit.setKeyListener(null);
				taxButton.setEnabled(false);
			}

			double fixedDisc = settings.fixedDisc;
			if (fixedDisc != 0.0)
				showDiscount(fixedDisc);

			double fixedExtra = settings.fixedExtra;
			if (fixedExtra != 0.0)
			{
				if (settings.extraAsPercent)
				{
					extraPercentEdit.setText(AppState.formatNumber(fixedExtra, false));
					extraPercentEdit.setKeyListener(null);
					extraPercentButton.setEnabled(false);
				}
				else
				{
					extraEdit.setText(AppState.formatNumber(fixedExtra, false));
					extraEdit.setKeyListener(null);
				}
			}

			// The groups adapter exists only after loadGroups. In two-pane app mode 5 the groups
			// pane is shown instead of reloading the selected group's materials.
			DbSession adapter = groupsAdapter;
			if (adapter != null)
			{
				if (isTwoPane && AppState.appMode == 5)
					setMaterialsView(false);
				else
					loadGroupMaterials(adapter.selectedGuid());
			}

			calcTotals();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc095", e1);
		}
		finally
		{
			loadingNew = false;
			uiReady = true;
			refreshView();
		}
	}

	/**
	 * Entry point of the print buttons. prepareBillState runs first. Then, for a changed bill that
	 * is being saved and is not a title print, the first enabled of the pay, paid and cash dialogs
	 * takes over; the cash one applies only to payment number 0. Otherwise saveAndPrint runs.
	 */
	public final void printBill(View view, boolean latin, boolean closeBill, boolean preview, boolean a4, boolean save,
			boolean printTitle)
	{
		prepareBillState();
		if (AppFeatures.payDialogOnPrint && !printTitle && !isUnchanged() && save)
		{
			showPayDialog(totalEdit.getDouble(), view, latin, preview, a4, closeBill,
					!billSettings.cashCustomerGuid.equals(customersEdit.getGUID()), false);
			return;
		}
		if (AppFeatures.paidDialogOnPrint && !printTitle && !isUnchanged() && save)
		{
			int payType = paymentSpinner.getNumber();
			double total = totalEdit.getDouble();
			new PaidPrintTask(this, total, view, latin, preview, a4, closeBill, payType);
			return;
		}
		if (AppFeatures.cashDialogOnPrint && !printTitle && !isUnchanged() && save && paymentSpinner.getNumber() == 0)
		{
			payCash(totalEdit.getDouble(), view, latin, preview, a4, closeBill);
			return;
		}
		saveAndPrint(view, latin, closeBill, preview, a4, save);
	}

	/**
	 * Looks for another open bill on the selected table when the pattern asks for it. A bill whose
	 * state index is 2 is never blocked, matching the StateBill below 2 filter applied to the
	 * others.
	 */
	public final OpenBillInfo getOpenBillInfo() throws Exception
	{
		OpenBillInfo info = new OpenBillInfo();
		if (billSettings.checkOpenTable)
		{
			if ((info.state = stateBillSpinner.getIndex()) == 2)
			{
				info.found = false;
				return info;
			}

			String tableGuid = tablesEdit.getGUID();
			if (!tableGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				// Leaves out exported and recycled rows and, for a saved bill, the bill itself, so
				// only other bills on the table count.
				String where = " TableGUID = '" + tableGuid + "' and IsExport = 0 and IsRecycleBin = 0 and StateBill < " + 2;
				if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
					where = where + " and GUID <> '" + billGuid + "' ";

				// -1 marks that no row was read. The loop keeps the last row returned, and any row
				// sets found.
				info.state = -1;
				ArbDbCursor cursor = null;
				try
				{
					String sql = "select GUID, StateBill from Pos where " + where;
					cursor = AppContext.db().rawQuery(sql);
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						info.billGuid = cursor.getGuid("GUID");
						info.state = cursor.getInt("StateBill");
						cursor.moveToNext();
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}

				if (info.state != -1)
				{
					info.found = true;
					return info;
				}
			}
		}
		info.found = false;
		return info;
	}

	/**
	 * Reads the on-hand quantity shown for a material in the current materials list, matching
	 * GUIDs without regard to case; a row qty of "12.5" gives 12.5. The value -9.999999E06 is
	 * returned when there is no adapter, the list has no quantity column, the GUID is not listed,
	 * or an error occurs.
	 */
	@Override
	public final double getMaterialAmount(String guid)
	{
		try
		{
			double notFound = -9.999999E06;
			MaterialsAdapter adapter = this.materialsAdapter;
			if (adapter != null)
			{
				if (adapter.hasQty)
				{
					for (int i = 0; i < adapter.rows.length; i++)
						if (adapter.rows[i].guid.toUpperCase().equals(guid.toUpperCase()))
							return ArbConvert.StrToDouble(adapter.rows[i].qty);
				}
				return notFound;
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc1117", e1);
		}
		return -9.999999E06;
	}

	/**
	 * Starts a table sync when a saved bill has moved. Nothing happens without a stored table or
	 * when the table edit still holds it. The PosSyncTask is posted only for a saved bill, with
	 * syncTables on and an MSSQL database.
	 */
	public final void notifyTableChanged(boolean latin)
	{
		try
		{
			if (savedTableGuid.equals("00000000-0000-0000-0000-000000000000"))
				return;
			if (savedTableGuid.equals(tablesEdit.getGUID()))
				return;

			String tableGuid = savedTableGuid;
			if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")
					&& !billGuid.equals("00000000-0000-0000-0000-000000000000")
					&& AppSettings2.syncTables && AppContext.db().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			{
				String guid = billGuid;
				runOnUiThread(new PosSyncTask(guid, tableGuid, latin));
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc272", e1);
		}
	}

	/**
	 * Builds the materials query for a group and rebuilds the list. MSSQL servers get a
	 * stored-procedure call with positional arguments; other databases get a select joined to
	 * StoresInventory and StoresPos for the current store. An all-zero group, or a repeat of
	 * lastMaterialsSql, returns without work.
	 */
	public final void loadMaterials(String groupGuid)
	{
		try
		{
			if (groupGuid.equals("00000000-0000-0000-0000-000000000000"))
				return;

			int appMode = AppState.appMode;
			// Modes 2, 3 and 5 restrict materials to those flagged for waiters.
			boolean waiterMode = appMode == 2 || appMode == 3 || appMode == 5;
			BillSettings settings = billSettings;
			String sql;

			if (AppContext.mainDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			{
				String costCenterGuid = AppState.userInfo.costCenterGuid;
				StringBuilder builder = new StringBuilder(" execute proPosMaterialsAndroid '").append(groupGuid)
						.append("', '").append(getStoreGuid()).append("', ")
						.append(ArbConvert.BoolToSql(Boolean.valueOf(AppSettings2.useCodes))).append(", 1, ")
						.append(ArbConvert.BoolToSql(Boolean.valueOf(!AppSettings2.unitsEnabled && !AppSettings2.sizesEnabled
								&& !AppSettings2.colorsEnabled && !AppSettings2.serialsEnabled && !AppFeatures.checkStock()
								&& MaterialSettings.hasBarcodes())))
						.append(", '").append(costCenterGuid).append("', 0, ")
						.append(ArbConvert.BoolToSql(Boolean.valueOf(AppFeatures.checkStock() && !isReturnBill()))).append(", ");

				// Price type: the held customer column wins. Otherwise the bill type index picks
				// priceType0 to priceType3, so index 2 gives priceType2, and any error falls back
				// to priceType0.
				int priceType;
				try
				{
					priceType = holdPriceIndex;
					if (priceType == -1)
					{
						int index = typeBillSpinner.getIndex();
						if (index == 3)
							priceType = settings.priceType3;
						else if (index == 2)
							priceType = settings.priceType2;
						else if (index == 1)
							priceType = settings.priceType1;
						else
							priceType = settings.priceType0;
					}
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc956", e1);
					priceType = settings.priceType0;
				}

				sql = builder.append(priceType).append(" , ").append(ArbConvert.BoolToSql(Boolean.valueOf(waiterMode)))
						.toString();
				// The column text passed to the procedure grows with the show-price and
				// show-quantity options; the quantity part is added only when stores exist.
				String columns = " as Color ";
				if (AppFeatures.showPrice)
					columns = " as Color  as Price ";
				sql = sql + ", '" + (AppSettings2.showQty && AppSettings2.hasStores() ? columns.concat(" as Qty ") : columns) + "'";
				sql = sql + ", " + ArbConvert.BoolToSql(AppSettings2.priceIncludesTax);
				sql = sql + ", '" + AppContext.serverInfo.name + "'";
				sql = sql + ", " + ArbConvert.BoolToSql(AppSettings2.showBarcodeColumn);
				sql = sql + ", " + settings.materialsOrder;
			}
			else
			{
				// The price is divided by currencyRate so it is shown in the bill currency. Stock
				// is the sum of the inventory and pos quantities, with Coalesce turning a missing
				// row into 0.
				sql = " select Materials.GUID, Materials.Number, Materials.Code, " + AppContext.nameField() + " as Name, ";
				if (AppFeatures.showPrice)
					sql = sql + getPriceColumnName() + "/" + currencyRate() + " as Price, ";
				sql = (AppSettings2.showQty && AppSettings2.hasStores()
						? sql + " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty, " : sql)
						+ " Materials.Color as Color, Materials.CurrencyGUID as CurrencyGUID, Materials.CurrencyVal as CurrencyVal from Materials ";
				sql = sql + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
						+ getStoreGuid() + "') ";
				sql = sql + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
						+ getStoreGuid() + "') ";
				sql = sql + " where (Materials.GroupGUID = '" + groupGuid
						+ "') and (Materials.IsView = 1)  and (Materials.IsViewPos = 1) ";
				if (waiterMode)
					sql = sql + " and (Materials.IsViewWaiters = 1) ";
				// With stock checking on, and not for a return bill, only materials with a
				// positive summed quantity are listed.
				sql = (AppFeatures.checkStock() && !isReturnBill()
						? sql + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) " : sql)
						+ " order by Materials.Ord, " + AppContext.nameField();
				sql = sql + " LIMIT " + Integer.toString(AppSettings2.materialsLimit);
			}

			// Compared after building so that a change of group, price column, store or option
			// rebuilds the list, while repeated calls for the same query do nothing.
			if (lastMaterialsSql.equals(sql))
				return;
			lastMaterialsSql = sql;

			// A fresh adapter is created and assigned before loading, so the field already points
			// at it when the posted runnable attaches it to the list.
			MaterialsAdapter adapter = new MaterialsAdapter();
			materialsAdapter = adapter;
			adapter.useCode = settings.useCode;
			adapter.customSize = AppSettings2.buttonWidth != 0.0 || AppSettings2.buttonHeight != 0.0;
			adapter.viewType = gridLayout;
			if (smallScreen)
			{
				adapter.showPriority = true;
				adapter.priorityColumn = settings.sortColumn;
			}
			adapter.listener = this;
			adapter.load(this, null, AppContext.db(), sql, false, AppSettings.getFontName(), "Name", rowLayout,
					AppSettings2.showImages);

			// Attaching the adapter and switching visibility are posted to the UI thread. An empty
			// result shows the no-materials text instead of the list, and the materials pane is
			// shown either way.
			runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					PosTouchBase base = PosTouchBase.this;
					try
					{
						ListView materialsList = (ListView) base.findViewById(R.id.listMats);
						materialsList.setAdapter(base.materialsAdapter);
						if (base.materialsAdapter.count == 0)
						{
							materialsList.setVisibility(View.GONE);
							base.findViewById(R.id.textMats).setVisibility(View.VISIBLE);
						}
						else
						{
							materialsList.setVisibility(View.VISIBLE);
							base.findViewById(R.id.textMats).setVisibility(View.GONE);
						}
						base.setMaterialsView(true);
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc1213", e1);
					}
				}
			});

			// Schedules DelayedRefresh one second later, through a Handler created on the UI
			// thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					PosTouchBase base = PosTouchBase.this;
					try
					{
						new Handler().postDelayed(new DelayedRefresh(base), 1000L);
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc1214", e1);
					}
				}
			});
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc1215", e1);
		}
	}

	/**
	 * Wires the action strip. Each layout gets an Integer tag that ActionClick dispatches on, and
	 * is shown or hidden according to the pattern settings, the app mode and the features.
	 */
	public final void setupButtons()
	{
		BillSettings settings = billSettings;
		try
		{
			LinearLayout upView = (LinearLayout) findViewById(R.id.layoutPosUpView);
			upView.setTag(Integer.valueOf(6));
			upView.setOnClickListener(new ActionClick());

			LinearLayout downView = (LinearLayout) findViewById(R.id.layoutPosDownView);
			downView.setTag(Integer.valueOf(7));
			downView.setOnClickListener(new ActionClick());

			LinearLayout gift = (LinearLayout) findViewById(R.id.layoutPosGift);
			gift.setTag(Integer.valueOf(5));
			gift.setOnClickListener(new ActionClick());
			if (!settings.showGift)
				gift.setVisibility(View.GONE);

			LinearLayout add = (LinearLayout) findViewById(R.id.layoutPosAdd);
			add.setTag(Integer.valueOf(0));
			add.setOnClickListener(new ActionClick());

			LinearLayout minus = (LinearLayout) findViewById(R.id.layoutPosMinus);
			minus.setTag(Integer.valueOf(1));
			minus.setOnClickListener(new ActionClick());

			LinearLayout notes = (LinearLayout) findViewById(R.id.layoutPosNotes);
			notes.setTag(Integer.valueOf(2));
			notes.setOnClickListener(new ActionClick());
			notes.setOnLongClickListener(new NotesLongClick());
			if (!settings.showNotesButton)
				notes.setVisibility(View.GONE);

			LinearLayout delete = (LinearLayout) findViewById(R.id.layoutPosDelete);
			delete.setTag(Integer.valueOf(3));
			delete.setOnClickListener(new ActionClick());
			if (!settings.showDelete)
				delete.setVisibility(View.GONE);

			LinearLayout merge = (LinearLayout) findViewById(R.id.layoutMerge);
			merge.setTag(Integer.valueOf(8));
			merge.setOnClickListener(new ActionClick());
			// Merging tables is offered only for restaurants whose pattern shows it.
			if (!AppSettings2.isRestaurant() || !settings.showMerge)
				merge.setVisibility(View.GONE);

			LinearLayout openDrawer = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
			openDrawer.setTag(Integer.valueOf(4));
			openDrawer.setOnClickListener(new ActionClick());
			int appMode = AppState.appMode;
			// The cash drawer button appears only in app modes 1 and 11 with showOpenDrawer on.
			if ((appMode == 1 || appMode == 11) && AppFeatures.showOpenDrawer)
				openDrawer.setVisibility(View.VISIBLE);

			LinearLayout searchDetails = (LinearLayout) findViewById(R.id.layoutSerachDetails);
			searchDetails.setTag(Integer.valueOf(17));
			searchDetails.setOnClickListener(new ActionClick());
			if (settings.showSearchDetails && AppContext.isFullVersion())
				searchDetails.setVisibility(View.VISIBLE);

			LinearLayout delivery = (LinearLayout) findViewById(R.id.layoutDelivery);
			delivery.setTag(Integer.valueOf(10));
			delivery.setOnClickListener(new ActionClick());
			if (!settings.showDelivery)
				delivery.setVisibility(View.GONE);

			LinearLayout search = (LinearLayout) findViewById(R.id.layoutPosSearch);
			search.setTag(Integer.valueOf(11));
			search.setOnClickListener(new ActionClick());
			if (!settings.showSearch)
				search.setVisibility(View.GONE);

			LinearLayout address = (LinearLayout) findViewById(R.id.layoutPosAddress);
			address.setTag(Integer.valueOf(12));
			address.setOnClickListener(new ActionClick());
			if (settings.showAddress)
				address.setVisibility(View.VISIBLE);

			LinearLayout sync = (LinearLayout) findViewById(R.id.layoutPosSync);
			sync.setTag(Integer.valueOf(13));
			sync.setOnClickListener(new ActionClick());

			LinearLayout returnBill = (LinearLayout) findViewById(R.id.layoutPosReturn);
			returnBill.setTag(Integer.valueOf(14));
			returnBill.setOnClickListener(new ActionClick());
			if (!settings.returnBillGuid.equals("00000000-0000-0000-0000-000000000000") && !isReturnBill())
				returnBill.setVisibility(View.VISIBLE);

			LinearLayout paid = (LinearLayout) findViewById(R.id.layoutPosPaid);
			paid.setTag(Integer.valueOf(15));
			paid.setOnClickListener(new ActionClick());
			if (AppFeatures.showPaidButton && AppSettings2.isRetail())
				paid.setVisibility(View.VISIBLE);

			LinearLayout callLog = (LinearLayout) findViewById(R.id.layoutPosCallLog);
			callLog.setTag(Integer.valueOf(16));
			callLog.setOnClickListener(new ActionClick());
			if (AppFeatures.showCallLog)
				callLog.setVisibility(View.VISIBLE);

			// Sync visibility depends on the server's sync setting and the connection type.
			if (AppContext.serverInfo.syncEnabled && AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2)
				sync.setVisibility(View.VISIBLE);

			// The location button, tag 9, gets its listener only when it is shown, which is in app
			// mode 7 or when the pattern shows location.
			if (AppState.appMode == 7 || settings.showLocation)
			{
				LinearLayout location = (LinearLayout) findViewById(R.id.layoutLocation);
				location.setTag(Integer.valueOf(9));
				location.setOnClickListener(new ActionClick());
				location.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc957", e1);
		}
	}

	@Override
	public final boolean checkDeliveryHost()
	{
		// A delivery bill, type index 3, needs a host when the pattern requires one; otherwise a
		// message is shown and false returned.
		if (billSettings.requireDelivery && getTypeBillIndex() == 3
				&& hostsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
		{
			showMes(R.string.meg_check_delivery);
			return false;
		}
		return true;
	}

	@Override
	public final boolean checkTable()
	{
		// A bill of type index 0 needs a table when the pattern requires one.
		if (billSettings.requireTable && getTypeBillIndex() == 0
				&& tablesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
		{
			showMes(R.string.meg_check_table);
			return false;
		}
		return true;
	}

	// Adds the current lines to the bill already open on the selected table
	public final boolean mergeIntoOpenTable()
	{
		// Applies only in app modes 2, 3 and 5 with a table set. getOpenBillInfo leaves the
		// current bill out of its query, so the merge happens only for a bill not saved yet. It
		// returns true when the caller must stop, which includes a failed append.
		int appMode = AppState.appMode;
		if (appMode != 2 && appMode != 5 && appMode != 3)
			return false;
		if (tablesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			return false;

		try
		{
			OpenBillInfo info = getOpenBillInfo();
			if (!info.found)
				return false;

			// A waiter who does not own the bill gets a message, and false lets printOrder go on
			// to its own save.
			if (!canSaveByHost())
			{
				showMes(R.string.meg_order_cannot_saved_another_user);
				return false;
			}

			String openBillGuid = info.billGuid;
			if (!openBillGuid.equals("00000000-0000-0000-0000-000000000000")
					&& (billGuid.equals(openBillGuid) || billGuid.equals("00000000-0000-0000-0000-000000000000")))
			{
				AppContext.db().transactionBegin();
				try
				{
					// The lines are appended in their own transaction. On failure it rolls back,
					// reports the error and still returns true, so nothing else is saved.
					billLines.appendBill(openBillGuid);
					AppContext.db().transactionSuccess();
				}
				catch (Exception e1)
				{
					AppContext.db().transactionRollback();
					ArbGlobal.addError("Acc1122", e1);
					showMesDialog(R.string.meg_error_saving, e1.getMessage().toString());
					return true;
				}

				// The appended order is printed by socket when socket printing is in use;
				// otherwise a PrintOrderTask prints it on the UI thread for the open bill's GUID.
				if (PosGlobal.useSocketPrint())
				{
					try
					{
						PosGlobal.syncService.setPrintOrderSocket(openBillGuid);
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc992", e1);
					}
				}
				else
					runOnUiThread(new PrintOrderTask(this, openBillGuid));

				// The screen is reset to a new bill on the UI thread because the lines now live on
				// the table's open bill.
				runOnUiThread(new Runnable()
				{
					@Override
					public final void run()
					{
						PosTouchBase base = PosTouchBase.this;
						try
						{
							base.newBill();
							base.refreshView();
						}
						catch (Exception e1)
						{
							ArbGlobal.addError("Acc270", e1);
						}
					}
				});
				return true;
			}
			return false;
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc656", e1);
			return false;
		}
	}

	/**
	 * Writes a positive discount into the percent or the amount field, as the pattern chooses, and
	 * locks that field and its button. Zero or negative values are ignored.
	 */
	public final void showDiscount(double discount)
	{
		if (discount <= 0.0)
			return;

		View button;
		if (billSettings.discAsPercent)
		{
			discPercentEdit.setText(AppState.formatNumber(discount, false));
			discPercentEdit.setKeyListener(null);
			button = discPercentButton;
		}
		else
		{
			discEdit.setText(AppState.formatNumber(discount, false));
			discEdit.setKeyListener(null);
			button = discButton;
		}
		button.setEnabled(false);
	}

	/**
	 * Sets the price column held for the customer and reloads the selected group's materials so
	 * the shown prices follow it. A repeat of the current column returns at once, so newBill's
	 * setHoldPrice(-1, "") does nothing when no column is held.
	 */
	public final void setHoldPrice(int index, String column)
	{
		if (holdPriceColumn.equals(column))
			return;
		try
		{
			holdPriceColumn = column;
			holdPriceIndex = index;
			try
			{
				DbSession adapter = groupsAdapter;
				if (adapter != null)
					loadGroupMaterials(adapter.selectedGuid());
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc520", e1);
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc407", e1);
		}
	}

	/**
	 * Closes the bill as paid on a worker thread behind a wait dialog, after checkBeforePrint. If
	 * the database connection cannot be made, a message is shown instead.
	 */
	@Override
	public void cloaseBillPaid(final View view)
	{
		super.cloaseBillPaid(view);
		if (!checkBeforePrint())
			return;
		showDialogWait(view, R.string.print_please_wait, false);
		new Thread()
		{
			@Override
			public final void run()
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					if (AppContext.connect(base))
					{
						PosTouchBase.closeBillFromView(base, view);
						return;
					}
					base.showMes(R.string.meg_error_connecting_database);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc713", e1);
				}
				finally
				{
					// Also runs after the return above, so the wait dialog closes on each path.
					base.closeDialogWait(view);
				}
			}
		}.start();
	}

	/**
	 * Moves the bill pager by step (-1, 0 or 1) and shows the matching pages. The index is the
	 * static AppFeatures.billPagerIndex, so it carries across bills and screens. App modes 14 and
	 * 5 leave it alone, and step 0 only reapplies the visibility.
	 */
	public final void updateBillPager(int step)
	{
		int appMode = AppState.appMode;
		try
		{
			if (appMode == 14 || appMode == 5)
				return;

			if (appMode != 2 && appMode != 3)
			{
				// Outside modes 2 and 3 the index runs from 0 to 6, and each page 0k is hidden
				// once the index passes k. For example, index 3 hides pages 00 to 02 and leaves 03
				// and 04 shown.
				if (step == 1 && AppFeatures.billPagerIndex >= 6)
					return;
				if (step == -1 && AppFeatures.billPagerIndex == 0)
					return;

				if (step == 1)
					AppFeatures.billPagerIndex++;
				if (step == -1)
					AppFeatures.billPagerIndex--;

				if (AppFeatures.billPagerIndex > 0)
					findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 1)
					findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 2)
					findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 3)
					findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 4)
					findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);

				// Page 05 also needs hideExtraPage to be false, and it is hidden at index 6.
				if (AppFeatures.billPagerIndex <= 5 && !hideExtraPage())
					findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);

				findViewById(R.id.imagePosUpView).setEnabled(AppFeatures.billPagerIndex != 0);
				findViewById(R.id.imagePosDownView).setEnabled(AppFeatures.billPagerIndex != 6);

				// DrawerThread is started only when the page actually moved.
				if (step != 0)
					new DrawerThread().start();
				return;
			}

			// In modes 2 and 3 fewer pages exist. The compact pager maps index 0, 1, 2 to pages
			// 00, 02, 04 and clamps the index to 2; the other pager clamps it to 1. Page 04 stays
			// visible in both, since the index never passes its limit.
			if (compactBills)
			{
				if (AppFeatures.billPagerIndex > 2)
					AppFeatures.billPagerIndex = 2;

				if (step == 1 && AppFeatures.billPagerIndex >= 2)
					return;
				if (step == -1 && AppFeatures.billPagerIndex == 0)
					return;

				if (step == 1)
					AppFeatures.billPagerIndex++;
				if (step == -1)
					AppFeatures.billPagerIndex--;

				if (AppFeatures.billPagerIndex > 0)
					findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 1)
					findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 2)
					findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);

				findViewById(R.id.imagePosUpView).setEnabled(AppFeatures.billPagerIndex != 0);
				findViewById(R.id.imagePosDownView).setEnabled(AppFeatures.billPagerIndex != 2);
			}
			else
			{
				if (AppFeatures.billPagerIndex > 1)
					AppFeatures.billPagerIndex = 1;

				if (step == 1 && AppFeatures.billPagerIndex >= 1)
					return;
				if (step == -1 && AppFeatures.billPagerIndex == 0)
					return;

				if (step == 1)
					AppFeatures.billPagerIndex++;
				if (step == -1)
					AppFeatures.billPagerIndex--;

				if (AppFeatures.billPagerIndex > 0)
					findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);

				if (AppFeatures.billPagerIndex > 1)
					findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);

				findViewById(R.id.imagePosUpView).setEnabled(AppFeatures.billPagerIndex != 0);
				findViewById(R.id.imagePosDownView).setEnabled(AppFeatures.billPagerIndex != 1);
			}

			// Page 05 is never shown in modes 2 and 3.
			findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);

			if (step != 0)
				new DrawerThread().start();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc463", e1);
		}
		finally
		{
			// Runs even after the early return for mode 14, so page 04 stays hidden there.
			if (AppState.appMode == 14)
				findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
		}
	}

	/**
	 * Records the choice and, in two-pane layouts only, swaps the groups pane and the materials
	 * pane. The groups button is shown with the materials but is not hidden again here.
	 */
	public final void setMaterialsView(boolean visible)
	{
		matsVisible = visible;
		if (isTwoPane)
		{
			if (visible)
			{
				findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
				findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
				findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lists the visible groups for the point of sale. In tree mode the root level lists groups
	 * that are parents of visible groups, and a deeper level lists the children of parentGuid.
	 * Otherwise, and below the root, only groups holding visible materials are listed, and only
	 * those in stock when stock is checked for a sale.
	 */
	@Override
	public final void loadGroups(String parentGuid)
	{
		BillSettings settings = billSettings;
		try
		{
			String waitersFilter = "";
			boolean hasParent;
			if (settings.groupTree)
				hasParent = !parentGuid.equals("00000000-0000-0000-0000-000000000000");
			else
				hasParent = false;

			ListView groupsList = (ListView) findViewById(R.id.listGroups);
			String sql = " select GUID, Number, Code, " + AppContext.nameField()
					+ " as Name, Color as Color, ParentGUID as Extra0GUID from Groups ";
			sql = sql + " where (IsView = 1) and (IsViewPos = 1) ";

			int appMode = AppState.appMode;
			// Modes 2, 3 and 5 see only groups flagged for waiters. The filter is added to the
			// main query and to the root-level subquery.
			if (appMode == 2 || appMode == 3 || appMode == 5)
				waitersFilter = " and (IsViewWaiters = 1) ";

			if (settings.groupTree && parentGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				sql = sql + " and GUID in (select ParentGUID from Groups where IsView = 1 and IsViewPos = 1 " + waitersFilter + ") ";
			}
			else
			{
				if (settings.groupTree)
					sql = sql + " and Groups.ParentGUID = '" + parentGuid + "' ";

				if (AppFeatures.checkStock() && !isReturnBill())
					sql = sql + " and GUID in ( select Materials.GroupGUID from Materials  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
							+ getStoreGuid()
							+ "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
							+ getStoreGuid()
							+ "')  where (IsView = 1) and (IsViewPos = 1) and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0)) ";
				else
					sql = sql + " and GUID in (select GroupGUID from Materials where (IsView = 1) and (IsViewPos = 1)) ";
			}

			// The pattern's group list takes precedence over the feature filter. The feature
			// filter is an include list, or an exclude list when excludeGroups is set.
			if (!AppFeatures.groupsFilter.equals("00000000-0000-0000-0000-000000000000")
					|| !settings.groupsGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				if (!settings.groupsGuid.equals("00000000-0000-0000-0000-000000000000"))
					sql = sql + " and (GUID in (" + PosGlobal.guidList(settings.groupsGuid);
				else if (AppFeatures.excludeGroups)
					sql = sql + " and (GUID not in (" + PosGlobal.guidList(AppFeatures.groupsFilter);
				else
					sql = sql + " and (GUID in (" + PosGlobal.guidList(AppFeatures.groupsFilter);
				sql = sql + "))";
			}

			UserInfo user = AppState.userInfo;
			// A non-admin user limited to certain groups sees only those.
			sql = (user.limitGroups && !AppState.isAdmin && !user.groupsGuid.equals("00000000-0000-0000-0000-000000000000")
					? sql + " and (GUID in (" + PosGlobal.guidList(AppState.userInfo.groupsGuid) + "))" : sql) + waitersFilter;
			sql = sql + " order by Ord, " + AppContext.nameField();

			GroupsAdapter adapter = new GroupsAdapter();
			groupsAdapter = adapter;
			// A back entry is shown only inside the tree, below the root.
			adapter.showBack = hasParent;
			adapter.treeMode = settings.groupTree;
			adapter.viewType = listLayout;
			adapter.clickable = true;
			adapter.listener = this;
			adapter.load(this, null, AppContext.db(), sql, false, AppSettings.getFontName(), "Name", rowLayout,
					AppSettings2.showImages);
			groupsList.setAdapter(groupsAdapter);

			// In single-pane mode, a tree level below the root selects level 1 and a flat list
			// selects level 0. Level 1 hides the groups layout at the end.
			if (!isTwoPane)
			{
				if (settings.groupTree)
				{
					if (hasParent)
						groupsAdapter.selectLevel(1);
				}
				else
					groupsAdapter.selectLevel(0);
			}

			// An empty flat list shows both no-data texts and hides the materials list too.
			if (groupsAdapter.count == 0 && !settings.groupTree)
			{
				groupsList.setVisibility(View.GONE);
				findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
				findViewById(R.id.listMats).setVisibility(View.GONE);
				findViewById(R.id.textMats).setVisibility(View.VISIBLE);
			}
			else
			{
				groupsList.setVisibility(View.VISIBLE);
				findViewById(R.id.textGroups).setVisibility(View.GONE);
			}

			if (groupsAdapter.level == 1)
				findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
			else
				findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc054", e1);
		}
	}

	/**
	 * Offers preset notes for the selected line. Notes tied to the line's material or to its group
	 * are preferred. When none exist, general notes with both GUIDs unset are used. With no notes
	 * at all, or no selected line, nothing is shown.
	 */
	public final void showNotes(boolean latin)
	{
		String materialGuid;
		try
		{
			BillLines lines = billLines;
			int index = lines.selectedRow;
			materialGuid = "00000000-0000-0000-0000-000000000000";
			if (index != -1)
			{
				try
				{
					materialGuid = lines.lines[index].materialGuid;
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc725", e1);
					materialGuid = "00000000-0000-0000-0000-000000000000";
				}
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc831", e1);
			return;
		}

		try
		{
			if (materialGuid.equals("00000000-0000-0000-0000-000000000000"))
				return;

			String where;
			// Notes of the material or its group, else the general notes
			if (AppContext.localDb().getCount("Notes", "IsView = 1 and (MaterialGUID = '" + materialGuid
					+ "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + materialGuid + "'))") > 0)
				where = "IsView = 1 and (MaterialGUID = '" + materialGuid
						+ "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + materialGuid + "'))";
			else
				where = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";

			if (AppContext.localDb().getCount("Notes", where) == 0)
				return;

			String nameField = AppContext.nameField();
			// latin picks the Latin name column for the list; each note's Price column travels as
			// the row's Hold value.
			String sql = " select GUID, Number, '' as Code, " + (latin ? AppContext.latinNameField() : nameField)
					+ " as Name, Color as Color, Price as Hold from Notes ";
			sql = sql + " where " + where;
			sql = sql + " order by Ord ";

			final CustomerSearchDialog searchDialog = new CustomerSearchDialog(this);
			RowCursorAdapter adapter = new RowCursorAdapter(12);
			adapter.load(null, searchDialog.listView, AppContext.localDb(), sql, true, AppSettings.getFontName(), "Name", -1,
					AppSettings2.showNotesImages);
			searchDialog.show(adapter, true);
			adapter.rowCallback = new ListDialogAdapter.RowClickCallback()
			{
				@Override
				public final void onRowClick(GuidEvent row)
				{
					PosTouchBase base = PosTouchBase.this;
					try
					{
						// The note text goes to the lines first. A non-zero note price is then
						// added to the selected line's price when that line is editable, so a
						// price of 10 with a note of 2 becomes 12, and the line and totals are
						// recalculated.
						base.billLines.addNote(row.name);
						BillLinesBase lines = base.billLines;
						double price = ArbConvert.StrToDouble(row.hold1);
						int selected = lines.selectedRow;
						if (selected != -1 && price != 0.0)
						{
							try
							{
								if (lines.canEdit(selected))
								{
									BillLine line = lines.lines[lines.selectedRow];
									line.price += price;
									line.calculate(lines.decimalsPrice, lines.decimalsQty);
									lines.recalc();
									lines.refresh();
								}
							}
							catch (Exception e1)
							{
								ArbGlobal.addError("Acc726", e1);
							}
						}
						searchDialog.close();
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc830", e1);
					}
				}
			};
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc831", e1);
		}
	}

	/**
	 * Loads a saved bill by GUID. openingBill is true during the call so the table listener
	 * ignores the table being set; the finally clears it.
	 */
	@Override
	public final void loadBill(String guid, int number) throws Exception
	{
		openingBill = true;
		loadingBill = true;
		try
		{
			TitleBar.clear();
			super.loadBill(guid, number);
			deleteMode = false;
			runOnUiThread(new UiRefresh(this));
			currentRow = -1;

			String where = " where GUID = '" + guid + "'";
			String sql = " select Number, NumberDay, GUID, EditorGUID, Printer, ReferenceGUID, NumberRegester, CustomerGUID, AddressID, HostGUID, TableGUID, Date, DateTime, StateBill, TypeBill, PayType, WebGUID, Notes, Total, Disc, Paid, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from "
					+ tableName;
			sql = sql + where;

			final ArbDbCursor cursor = AppContext.db().rawQuery(sql);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				setReference(referenceGuid = cursor.getGuid("ReferenceGUID"));
				loadHeader(cursor);
				if (billSettings.useCurrency)
					currencyVal = cursor.getDouble("CurrencyVal");
				else
					currencyVal = 1.0;

				// The cursor is closed when the bill fields are filled
				runOnUiThread(new Runnable()
				{
					@Override
					public final void run()
					{
						PosTouchBase base = PosTouchBase.this;
						boolean failed = false;
						try
						{
							base.updatingUi = true;
							// The customer is set quietly with updatingUi on, so no customer side
							// effects run while loading.
							base.customersEdit.setGUIDQuiet(cursor.getGuid("CustomerGUID"), base.showCustomerBalance);
							base.addressId = cursor.getInt("AddressID");
							base.updatingUi = false;
							base.tablesEdit.setGUID(cursor.getGuid("TableGUID"));
							base.hostsEdit.setGUID(cursor.getGuid("HostGUID"));
							base.dateEdit.setDateTime(cursor.getDate("DateTime"));
							base.setDateLabel(cursor.getDateTime("DateTime"));
							base.savedTableGuid = cursor.getGuid("TableGUID");
							base.notesEdit.setText(cursor.getStr("Notes"));
							base.editorEdit.setGUID(cursor.getGuid("EditorGUID"));
							base.numberRegesterEdit.setText(cursor.getStr("NumberRegester"));
							base.numberText.setText(base.getLang(R.string.bill_number) + ": " + cursor.getStr("Number"));

							if (AppFeatures.dayNumberCaption)
								base.numberDayText.setText(PosGlobal.dayName(cursor.getInt("NumberDay")) + ": "
										+ cursor.getStr("NumberDay"));
							else
								base.numberDayText.setText(base.getLang(R.string.no_daily) + ": " + cursor.getStr("NumberDay"));

							// Stored amounts are divided by currencyRate for display. A non-zero
							// DiscCelsius means a percent discount, and that value is shown
							// instead; Disc 20 at rate 2 with DiscCelsius 0 shows 10.
							double disc = cursor.getDouble("Disc") / base.currencyRate();
							double discPercentValue = cursor.getDouble("DiscCelsius");
							base.discPercent = discPercentValue != 0.0;
							if (base.discPercent)
								base.discEdit.setText(AppState.formatNumber(discPercentValue, false));
							else
								base.discEdit.setText(AppState.formatNumber(disc, false));

							double extra = cursor.getDouble("Extra") / base.currencyRate();
							double extraPercentValue = cursor.getDouble("ExtraCelsius");
							base.extraPercent = extraPercentValue != 0.0;
							if (base.extraPercent)
								base.extraEdit.setText(AppState.formatNumber(extraPercentValue, false));
							else
								base.extraEdit.setText(AppState.formatNumber(extra, false));

							double tax = cursor.getDouble("Tax") / base.currencyRate();
							double taxPercentValue = cursor.getDouble("TaxCelsius");
							base.taxPercent = taxPercentValue != 0.0;
							// When neither a tax amount nor a tax percent is stored, the pattern's
							// default decides the tax mode.
							if (tax == 0.0 && taxPercentValue == 0.0)
								base.taxPercent = base.billSettings.defaultTaxPercent;
							if (base.taxPercent)
								base.taxEdit.setText(AppState.formatNumber(taxPercentValue, false));
							else
								base.taxEdit.setText(AppState.formatNumber(tax, false));

							base.stateBillSpinner.setNumber(cursor.getInt("StateBill"));
							base.paymentSpinner.setNumber(cursor.getInt("PayType"));
							base.typeBillSpinner.setNumber(cursor.getInt("TypeBill"));
							base.payCashEdit.setPrice(cursor.getDouble("PayCash") / base.currencyRate());
							base.payBankEdit.setPrice(cursor.getDouble("PayBank") / base.currencyRate());
							base.payPointsEdit.setPrice(cursor.getDouble("PayPoints") / base.currencyRate());
							base.paidAmount = cursor.getDouble("Paid") / base.currencyRate();

							String caption = base.getLang(R.string.bill_number);
							String billNumberText = cursor.getStr("Number");
							try
							{
								TitleBar.setTitle(caption, billNumberText, "00000000-0000-0000-0000-000000000000");
							}
							catch (Exception e1)
							{
								ArbGlobal.addError("Acc108", e1);
							}

							// A closed bill (StateBill 2) is locked when lockClosedBills is on or
							// allowEditClosed is off. Outside retail, a bill with a Printer value
							// above 0 is locked. An exported bill is always read-only.
							boolean locked = AppFeatures.lockClosedBills && cursor.getInt("StateBill") == 2;
							if (!AppFeatures.allowEditClosed && cursor.getInt("StateBill") == 2)
								locked = true;
							// The table can be changed only when the bill has none, unless tables
							// stay locked.
							if (!AppFeatures.keepTablesLocked)
								base.tablesEdit.setEnabled(cursor.getGuid("TableGUID")
										.equals("00000000-0000-0000-0000-000000000000"));
							if (!AppSettings2.isRetail() && cursor.getInt("Printer") > 0)
								locked = true;
							base.setEditEnabled(!(cursor.getBool("IsExport") || locked));
							base.updateAddressLabel();
						}
						catch (Exception e1)
						{
							failed = true;
							ArbGlobal.addError("Acc816", e1);
							base.showMesDialog(R.string.mes_there_error_with_transition, e1.getMessage());
						}
						finally
						{
							// The cursor stays open until this runnable ends and is closed here on
							// each path; after a failure, resetView is posted.
							try
							{
								cursor.close();
							}
							catch (Exception e1)
							{
								ArbGlobal.addError("Acc816", e1);
							}
							if (failed)
							{
								base.runOnUiThread(new Runnable()
								{
									@Override
									public final void run()
									{
										PosTouchBase.this.resetView();
									}
								});
							}
						}
					}
				});
				// These run right after posting, so when loadBill is on a worker thread they may
				// run before the fields are filled.
				refreshTitle(true);
				refreshView();
			}
			else
				cursor.close();
		}
		finally
		{
			openingBill = false;
		}
	}

	/**
	 * Posts CustomerGuidTask through the customer edit's own activity so the GUID is set on the UI
	 * thread.
	 */
	@Override
	public final void setCustomerOnUi(String guid)
	{
		AccountsBase edit = customersEdit;
		edit.activity.runOnUiThread(new CustomerGuidTask(edit, guid));
	}

	/**
	 * Chooses the layout from a style saved per pattern under "stylePos_" plus the pattern GUID.
	 * Style 1 on a screen that is not small uses the quick layouts. Any other value uses the touch
	 * layouts, which hide the add and minus buttons.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		try
		{
			// Stores this activity in the static PosGlobal.activity.
			PosGlobal.activity = this;

			patternsGuid = getExtrasGUID("PatternsGUID");
			stylePattern = AppSettings2.getInt(-1, "stylePos_" + patternsGuid);

			if (stylePattern == 1 && !smallScreen)
			{
				if (AppSettings2.landscape)
				{
					setContentView(R.layout.pos_quick_landscape);
					this.detailsLayout = R.layout.box_details_rest;
				}
				else
				{
					setContentView(R.layout.pos_quick_portrait);
					this.detailsLayout = R.layout.box_details_sales;
				}
				initLayout();
			}
			else
			{
				touchMode = true;

				// The row layout for the lists depends on whether images are shown; the big
				// variant also needs list view type 2 in a two-pane small screen.
				if (AppSettings2.showImages)
				{
					if (listLayout == 2 && isTwoPane && smallScreen)
						rowLayout = R.layout.arb_db_row_touch_big;
					else
						rowLayout = R.layout.arb_db_row_touch;
				}
				else
					rowLayout = R.layout.arb_db_row_touch_notimage;

				this.detailsLayout = R.layout.box_details_touch;

				if (AppSettings2.landscape)
					setContentView(R.layout.pos_touch_landscape);
				else if (AppSettings2.isRestaurant())
					setContentView(R.layout.pos_touch_rest_portrait);
				else
					setContentView(R.layout.pos_touch_sale_portrait);
				initLayout();

				findViewById(R.id.layoutPosAdd).setVisibility(View.GONE);
				findViewById(R.id.layoutPosMinus).setVisibility(View.GONE);

				if (AppFeatures.lockClosedBills)
					dateEdit.setReadOnly();

				// Users without the allow_changes_date permission cannot edit the bill date.
				if (!AppState.hasPermission("allow_changes_date"))
					dateEdit.setEnabled(false);
			}
			startupDone = true;
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc950", e1);
		}

		// Outside the try, so the loader starts even when setup logged an error.
		if (billSettings.startLoader)
			new BackgroundLoader(this).start();
	}

	/**
	 * Opens the cash drawer for the current user. In retail it stops there unless openDrawerAlways
	 * is on; otherwise it then closes the bill the same way cloaseBillPaid does.
	 */
	public void openCashDrawerNew(final View view)
	{
		PosGlobal.cashDrawer.open(this, AppContext.userGuid);

		if (!AppFeatures.openDrawerAlways && AppSettings2.isRetail())
			return;

		if (!checkBeforePrint())
			return;

		showDialogWait(view, R.string.print_please_wait, false);
		new Thread()
		{
			@Override
			public final void run()
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					if (AppContext.connect(base))
					{
						PosTouchBase.closeBillFromView(base, view);
						return;
					}
					base.showMes(R.string.meg_error_connecting_database);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc713", e1);
				}
				finally
				{
					base.closeDialogWait(view);
				}
			}
		}.start();
	}

	/**
	 * Sets up the bill screen after the layout exists: table and field names, the pattern, every
	 * widget this class reads, the listeners and the visibility rules. step records the last
	 * checkpoint passed and is logged with any error, so a failure report shows how far setup got.
	 */
	@Override
	public final void startSetting()
	{
		String step = null;

		try
		{
			step = "00-01";
			useNumberField = true;
			useDateField = true;
			numberField = "Number";
			dateField = "Date";
			sortField = "Date";
			tableName = "Pos";
			step = "00-01-02";

			// The pattern is loaded before billSettings is read below.
			loadPattern(patternsGuid, true, false);

			step = "00-01-02-03";

			final BillSettings settings = billSettings;

			// App mode 3 never shows tables, whatever the pattern says.
			if (AppState.appMode == 3)
				settings.showTables = false;

			step = "00-01-02-03-04";

			dateEdit = (CalendarEdit) findViewById(R.id.editDate);
			dateEdit.setup(this);

			dateLabel = (TextView) findViewById(R.id.textDate);
			dateLabel.setText(getLang(R.string.acc_date) + ": " + AppContext.getAccDate());

			deliveryDateEdit = (CalendarEdit) findViewById(R.id.editDeliveryDate);
			deliveryDateEdit.setup(this);

			paymentSpinner = (PaymentSpinner) findViewById(R.id.spinnerPayment);
			paymentSpinner.setup(this, settings.allowPayCash, settings.allowPayBank, settings.allowPayCredit,
					settings.allowPayPoints);

			typeBillSpinner = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
			typeBillSpinner.setup(this, false);

			tablesEdit = (TablesEdit) findViewById(R.id.editTables);
			// hold1 of the tables edit carries IsMaterialOpen, which the table listener uses to
			// decide on opening materials.
			tablesEdit.readHolds = true;
			tablesEdit.hold1Field = "IsMaterialOpen";
			tablesEdit.setup(this);

			addressCustText = (TextView) findViewById(R.id.textAddressCust);
			addressCustText.setText("");

			step = "00-01-02-03-04-05-05A";

			if (!settings.showTables || !AppSettings2.isRestaurant())
				findViewById(R.id.layoutTables).setVisibility(View.GONE);

			step += "-05B";
			if (!settings.showHosts || !AppSettings2.isRestaurant())
				findViewById(R.id.layoutHosts).setVisibility(View.GONE);

			step += "-05C";
			if (!settings.showTypeBill)
				findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);

			step += "-05D";
			if (!settings.showDate)
				findViewById(R.id.layoutDate).setVisibility(View.GONE);

			step += "-05E";
			if (!settings.showDeliveryDate)
				findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);

			step += "-05F";
			if (!settings.showPrintOrders || !AppSettings2.isRestaurant())
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);

			step += "-06A";
			if (!settings.showDetailsNotes)
				findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);

			step += "-06B";
			if (!settings.showPayType)
				findViewById(R.id.layoutPayType).setVisibility(View.GONE);

			step += "-06C";
			if (!settings.showStateBill)
				findViewById(R.id.layoutStateBill).setVisibility(View.GONE);

			step += "-06D";
			if (AppState.appMode == 10)
			{
				findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
				findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
				findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			}

			step += "-07";

			updatingUi = true;
			customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
			if (AppState.appMode != 5)
				customersEdit.nameText = (TextView) findViewById(R.id.textCustomers);
			// The hold fields map customer columns into GuidEvent values. hold1 is the default
			// price index used by selectCustomer, hold2 and hold3 are the two addresses used by
			// updateAddressLabel, hold4 is the account and hold5 is the default discount.
			customersEdit.hold1Field = "DefPrice";
			customersEdit.hold2Field = "Address";
			customersEdit.hold3Field = "Address2";
			customersEdit.hold4Field = "AccountGUID";
			customersEdit.hold5Field = "DefDiscount";
			customersEdit.useCustomerFilter = AppFeatures.customersFilter;
			customersEdit.readHolds = true;
			customersEdit.setupCustomers(this);
			customersEdit.setFilter(settings.useCode, settings.useLatinNames);

			editorEdit = (UsersEdit) findViewById(R.id.editEditor);
			editorEdit.setup(this);

			step += "-08";

			balanceText = (TextView) findViewById(R.id.textBalanceTop);
			numberRegesterEdit = (ArbDBEditText) findViewById(R.id.editNumberRegester);

			step += "-09";

			// Each customer pick goes through selectCustomer, with the account from hold4 and the
			// discount parsed from hold5.
			customersEdit.setOnSetGuid(new AccountsBase.OnSetGuid()
			{
				@Override
				public final void onSetGuid(GuidEvent event, String guid)
				{
					ArbGlobal.addMes("hold5: " + event.hold5);
					String customerGuid = event.guid;
					String accountGuid = event.hold4;
					double holdDisc = ArbConvert.StrToDouble(event.hold5);
					PosTouchBase.this.selectCustomer(customerGuid, accountGuid, holdDisc);
				}
			});

			updatingUi = false;

			hostsEdit = (WaitersEdit) findViewById(R.id.editHosts);
			// The host edit offers waiters only.
			hostsEdit.waitersOnly = true;
			hostsEdit.setup(this);

			step += "-10";

			numberText = (TextView) findViewById(R.id.textNumber);
			numberDayText = (TextView) findViewById(R.id.textNumberDay);

			step += "-11";

			if (!AppSettings2.showBillNumber)
				numberText.setVisibility(View.GONE);
			refreshNumberView();

			step += "-12";

			stateBillSpinner = (StateBillSpinner) findViewById(R.id.spinnerState);
			stateBillSpinner.setup(this, false);

			step += "-13";

			TextView textGroups = (TextView) findViewById(R.id.textGroups);
			textGroups.setTag(Integer.valueOf(0));
			textGroups.setOnClickListener(new GroupMaterialsClick());

			TextView textMats = (TextView) findViewById(R.id.textMats);
			textMats.setTag(Integer.valueOf(1));
			textMats.setOnClickListener(new GroupMaterialsClick());

			step += "-14";

			setupButtons();

			step += "-15";

			deleteImage = (ImageView) findViewById(R.id.imagePosDelete);
			deleteMode = false;
			runOnUiThread(new UiRefresh(this));

			ArbDbButton butGroups = (ArbDbButton) findViewById(R.id.butGroups);
			butGroups.setImage(R.drawable.but_groups);
			butGroups.setOnClickListener(new GroupsClick());

			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setIcon(R.drawable.but_print);
			butPrint.setOnClickListener(new PrintClick());
			butPrint.setOnLongClickListener(new AccBaseActivity.PrintLongClick());

			ArbDbButton butPrintWaiter = (ArbDbButton) findViewById(R.id.butPrintWaiter);
			butPrintWaiter.setIcon(R.drawable.but_print);
			butPrintWaiter.setOnClickListener(new PrintClick());
			butPrintWaiter.setOnLongClickListener(new AccBaseActivity.PrintLongClick());

			printOrdersButton = (ArbDbButton) findViewById(R.id.butPrintOrders);
			printOrdersButton.setOnClickListener(new OrderClick());
			printOrdersButton.setOnLongClickListener(new OrderLongClick());

			step += "-16";

			ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
			butSave.setIcon(R.drawable.but_save);
			butSave.setOnClickListener(new SaveClick());

			step += "-17";

			initPrintButtons();

			step += "-18";

			if (AppState.appMode == 5)
			{
				findViewById(R.id.layoutPrint).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBillArrow).setVisibility(View.GONE);
			}

			step += "-19";

			if (settings.showPrintTitle)
			{
				LinearLayout printTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
				printTitle.setVisibility(View.VISIBLE);
				printTitle.setOnClickListener(new PrintTitleClick());
			}

			step += "-20";

			if (settings.showNumberRegester && AppContext.isFullVersion())
				findViewById(R.id.layoutNumberRegester).setVisibility(View.VISIBLE);
			if (settings.showOriginalBills)
				findViewById(R.id.layoutOriginalBills).setVisibility(View.VISIBLE);

			step += "-21";

			// Step 0 applies the pager visibility for the current index without moving it.
			updateBillPager(0);

			super.startSetting();

			// Groups are loaded after the base setup, starting from the root.
			loadGroups("00000000-0000-0000-0000-000000000000");

			step += "-22";

			if (!settings.showUnity)
				findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
			if (!settings.showBarcode)
				findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
			if (!settings.showSize)
				findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
			if (!settings.showColor)
				findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
			if (!settings.showNotesColumn)
				findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
			if (!settings.showVat)
				findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
			if (!settings.showVatPercent)
				findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
			if (!settings.showDisc)
				findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
			if (!settings.showDiscPercent)
				findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
			if (!settings.showExtra)
				findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
			if (!settings.showExtraPercent)
				findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
			if (!settings.showBonusQty)
				findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);

			if (settings.showEditor && AppState.appMode == 1)
				findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);

			if (!AppFeatures.showSave)
				findViewById(R.id.layoutSave).setVisibility(View.GONE);

			step += "-23";

			// The amount and payment edits recalculate totals through textWatcher; the percent
			// edits use their own watchers.
			discEdit.addTextChangedListener(textWatcher);
			extraEdit.addTextChangedListener(textWatcher);
			taxEdit.addTextChangedListener(textWatcher);
			payCashEdit.addTextChangedListener(textWatcher);
			payBankEdit.addTextChangedListener(textWatcher);
			payPointsEdit.addTextChangedListener(textWatcher);

			step += "-24";

			discPercentEdit.addTextChangedListener(discPercentWatcher);
			extraPercentEdit.addTextChangedListener(extraPercentWatcher);

			// Runs when a table is chosen, and a pending skipTableSet is consumed first.
			// Otherwise, for a new bill with no current row, an open bill already on the table is
			// opened instead. A bill that stays gets type index 0 and, when the table is flagged
			// open, the opening materials.
			tablesEdit.setOnSetGuid(new AccountsBase.OnSetGuid()
			{
				@Override
				public final void onSetGuid(GuidEvent event, String guid)
				{
					PosTouchBase base = PosTouchBase.this;
					if (base.skipTableSet)
					{
						base.skipTableSet = false;
						if (!event.guid.equals("00000000-0000-0000-0000-000000000000"))
							base.printOrder(base.printOrdersButton, false, AppFeatures.previewBeforePrint, false);
						return;
					}

					String tableGuid = event.guid;
					boolean isOpen = ArbConvert.StrToBool(event.hold1);
					// An empty table, or a selection made while a bill is being opened, is
					// ignored.
					if (tableGuid.equals("00000000-0000-0000-0000-000000000000") || base.openingBill)
						return;

					base.openingBill = true;
					try
					{
						boolean newRow = base.currentRow == -1;
						// Open the bill already waiting on this table
						if (base.billGuid.equals("00000000-0000-0000-0000-000000000000") && newRow)
						{
							// StateBill below 2 counts as open, the same rule getOpenBillInfo
							// uses.
							String where = " TableGUID = '" + tableGuid
									+ "' and IsRecycleBin = 0 and IsExport = 0 and StateBill < " + Integer.toString(2);
							String openBillGuid = AppContext.db().getValueGuid("Pos", "GUID", where);
							if (!openBillGuid.equals("00000000-0000-0000-0000-000000000000"))
							{
								base.openBill(-1, openBillGuid);
								return;
							}
						}

						base.typeBillSpinner.setIndex(0);

						// Opening materials are added only when the table is flagged open, an
						// opening material is configured and the bill is not saved yet.
						if (!isOpen || AppFeatures.openingMaterialGuid.equals("00000000-0000-0000-0000-000000000000")
								|| !base.billGuid.equals("00000000-0000-0000-0000-000000000000"))
							return;

						// Refused once the bill has a non-zero total.
						if (base.billLines.getTotals().total != 0.0)
						{
							base.showMes(R.string.mes_opening_materials_connot_added);
							return;
						}

						base.addMaterial(AppFeatures.openingMaterialGuid, 1.0, 0.0, "", "", "", true);
						int row = base.currentRow;
						BillLine[] lines = base.lineItems;
						if (row >= 0)
							lines[row].isOpening = true;

						if (!AppFeatures.secondOpeningMaterialGuid.equals("00000000-0000-0000-0000-000000000000"))
						{
							base.addMaterial(AppFeatures.secondOpeningMaterialGuid, 1.0, 0.0, "", "", "", true);
							int secondRow = base.currentRow;
							if (secondRow >= 0)
								lines[secondRow].isOpening = true;
						}
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc1161", e1);
					}
					finally
					{
						base.openingBill = false;
					}
				}
			});

			refreshTitle(true);
			updateCaption();
			refreshView();
			applyGroupsWeight();
			applyDetailsWeight();
			setMaterialsView(false);

			step += "-25";

			paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
				}

				@Override
				public final void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			// The price type and price column depend on the bill type index, so a type change
			// reloads the selected group's materials.
			typeBillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					PosTouchBase base = PosTouchBase.this;
					try
					{
						DbSession adapter = base.groupsAdapter;
						if (adapter != null)
							base.loadGroupMaterials(adapter.selectedGuid());
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc520", e1);
					}
				}

				@Override
				public final void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			initExtraViews();

			step += "-26";

			if (!AppFeatures.showCustomers)
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_db_menu);
			imageMenu.setOnClickListener(new MenuClick());
			imageMenu.setOnLongClickListener(new MenuLongClick());

			step += "-27";

			if (AppState.appMode == 14)
			{
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
				findViewById(R.id.layoutViewBillArrow).setVisibility(View.INVISIBLE);
			}

			step += "-28";

			// Blocked access hides saving and order printing.
			if (getAccessMode() == AccessMode.Block)
			{
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc953", e1, step);
		}

		try
		{
			// A table GUID passed in the intent selects that table, which runs the table listener
			// and may open its bill; errors here are ignored.
			String tableGuid = getExtrasGUID("TableGUID");
			if (!tableGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				restoreState = false;
				tablesEdit.setGUID(tableGuid);
				if (!exitOnBack)
					runOnUiThread(new StartupRefresh(this));
			}
		}
		catch (Exception e1)
		{
		}
	}

	/**
	 * Marks the first and second lines as opening materials when their material GUIDs match the
	 * configured ones, ignoring case. Only positions 0 and 1 are checked. Nothing happens for an
	 * all-zero guid argument, with no opening material configured, or with no lines.
	 */
	@Override
	public final void markOpeningMaterials(String guid)
	{
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		if (AppFeatures.openingMaterialGuid.equals("00000000-0000-0000-0000-000000000000"))
			return;

		BillLines lines = billLines;
		if (lines.count == 0)
			return;

		try
		{
			if (lines.lines[0].materialGuid.toUpperCase().equals(AppFeatures.openingMaterialGuid.toUpperCase()))
				billLines.lines[0].isOpening = true;

			if (!AppFeatures.secondOpeningMaterialGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				BillLines current = billLines;
				if (current.count > 1
						&& current.lines[1].materialGuid.toUpperCase().equals(AppFeatures.secondOpeningMaterialGuid.toUpperCase()))
					billLines.lines[1].isOpening = true;
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc825", e1);
		}
	}

	/**
	 * Both save variants let the base run first and then store this screen's fields through
	 * saveBillData; only the last flag differs.
	 */
	@Override
	public final boolean saveOnly(boolean close, boolean print) throws Exception
	{
		super.saveOnly(close, print);
		return saveBillData(close, print, false);
	}

	@Override
	public final boolean savePrint(boolean close, boolean print) throws Exception
	{
		super.savePrint(close, print);
		return saveBillData(close, print, true);
	}

	@Override
	public final String getCustomerGuid()
	{
		return customersEdit.getGUID();
	}

	@Override
	public final String getDateEndText()
	{
		return dateEdit.getDateEnd();
	}

	@Override
	public final String getNumberRegester()
	{
		return numberRegesterEdit.getStr();
	}

	/**
	 * Offers the customer's two addresses. auto marks the call from selectCustomer, which is
	 * skipped when the ask-address feature is off, for no customer, for the cash customer, or for
	 * the customer already offered. A manual call always looks.
	 */
	public final void showCustomerAddress(String customerGuid, boolean auto)
	{
		try
		{
			if (auto)
			{
				if (!AppFeatures.askAddress)
					return;
				if (customerGuid.equals("00000000-0000-0000-0000-000000000000"))
					return;
				if (customerGuid.equals(billSettings.cashCustomerGuid))
					return;
				if (customerGuid.equals(this.lastCustomerGuid))
					return;
			}
			// Set before the query, so an automatic prompt is not repeated for the same customer
			// even if it is dismissed.
			this.lastCustomerGuid = customerGuid;

			String sql = " select Address, Address2 from Customers  where GUID = '" + customerGuid + "'";
			ArbDbCursor cursor = AppContext.localDb().rawQuery(sql);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				String address1 = cursor.getStr("Address");
				String address2 = cursor.getStr("Address2");
				// Ask only when the customer has two different addresses
				if (address1.equals(address2) || address1.equals("") || address2.equals(""))
				{
					cursor.close();
					if (!auto)
						showMes(R.string.not_found);
					return;
				}

				// A dialog already on screen is kept, not stacked.
				Dialog dialog = this.addressDialog;
				if (dialog != null && dialog.isShowing())
				{
					cursor.close();
					return;
				}

				// The buttons are tagged 0 and 1 for AddressClick, which stores the tag as
				// addressId; the button of the current addressId gets a fixed background color.
				Button button1 = (Button) (this.addressDialog = new AccDialog(this, R.layout.cust_address, R.string.address))
						.findViewById(R.id.butAddress1);
				button1.setText(address1);
				button1.setTag(Integer.valueOf(0));
				button1.setOnClickListener(new AddressClick());

				Button button2 = (Button) this.addressDialog.findViewById(R.id.butAddress2);
				button2.setText(address2);
				button2.setTag(Integer.valueOf(1));
				button2.setOnClickListener(new AddressClick());

				if (addressId == 0)
					button1.setBackgroundColor(-16736285);
				else
					button2.setBackgroundColor(-16736285);

				this.addressDialog.setCanceledOnTouchOutside(true);
				this.addressDialog.show();
			}
			cursor.close();
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc328", e1);
		}
	}

	@Override
	public final int getPaymentType()
	{
		return paymentSpinner.getNumber();
	}

	@Override
	public final void setEditEnabled(boolean enabled)
	{
		try
		{
			// Also enables or disables the print-orders button together with the rest of the
			// editing.
			super.setEditEnabled(enabled);
			findViewById(R.id.butPrintOrders).setEnabled(enabled);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc814", e1);
		}
	}

	/**
	 * Price column for the bill: the customer's held column wins. Otherwise the bill type index
	 * picks priceField0 to priceField3, the same index rule loadMaterials uses for price types.
	 * Errors fall back to priceField0.
	 */
	@Override
	public final String getPriceColumnName()
	{
		BillSettings settings = billSettings;
		try
		{
			if (!holdPriceColumn.equals(""))
				return holdPriceColumn;

			int index = typeBillSpinner.getIndex();
			if (index == 3)
				return settings.priceField3;
			if (index == 2)
				return settings.priceField2;
			if (index == 1)
				return settings.priceField1;
			return settings.priceField0;
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc956", e1);
			return settings.priceField0;
		}
	}

	/**
	 * Prepares the bill before printing, saving or the base checks. For type index 1, a configured
	 * print state (not -1) is put on the state spinner, and with recalcBeforePrint the lines and
	 * totals are recalculated.
	 */
	public final void prepareBillState()
	{
		BillSettings settings = billSettings;
		if (settings.printState != -1)
		{
			int state = getStateIndex();
			if (getTypeBillIndex() == 1)
			{
				int printState = settings.printState;
				if (printState != state)
					stateBillSpinner.setNumber(printState);
			}
		}
		if (AppFeatures.recalcBeforePrint)
		{
			recalcLines();
			calcTotals();
		}
	}

	/**
	 * Empty, so details refreshes routed to this class do nothing.
	 */
	@Override
	public final void refreshDetailsView()
	{
	}

	@Override
	public final int getStateIndex()
	{
		return stateBillSpinner.getIndex();
	}

	// A waiter may only save the bills of his own tables
	public final boolean canSaveByHost()
	{
		// Only app mode 2 with checkHostOwner checks ownership; a bill with no host, or with the
		// logged-in host, may be saved.
		if (AppState.appMode != 2)
			return true;
		if (!AppContext.checkHostOwner)
			return true;

		String hostGuid = hostsEdit.getGUID();
		if (hostGuid.equals("00000000-0000-0000-0000-000000000000"))
			return true;
		if (hostGuid.equals(AppContext.hostGuid))
			return true;
		return false;
	}

	@Override
	public final int getTypeBillIndex()
	{
		return typeBillSpinner.getIndex();
	}

	/**
	 * Collects the field values and stores the bill. In app modes 2 and 3 the logged-in host is
	 * passed as the employee, and in mode 5 without waiter login it is too; otherwise the chosen
	 * host is used. It refuses with a message when the waiter does not own the bill or another
	 * open bill holds the table.
	 */
	public final boolean saveBillData(boolean close, boolean print, boolean withPrint) throws Exception
	{
		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String deliveryDate = deliveryDateEdit.getDate();
		String customerGuid = customersEdit.getGUID();
		String hostGuid = hostsEdit.getGUID();
		int appMode = AppState.appMode;
		String waiterGuid = appMode == 2 || appMode == 3 ? AppContext.hostGuid : hostGuid;
		String employeeGuid = AppState.appMode == 5 && !AppFeatures.waiterLogin ? AppContext.hostGuid : waiterGuid;
		String tableGuid = tablesEdit.getGUID();
		String notes = notesEdit.getStr();
		int state = stateBillSpinner.getIndex();
		int typeBill = typeBillSpinner.getIndex();
		int payType = paymentSpinner.getNumber();
		String numberRegester = numberRegesterEdit.getStr();
		BillData data = getBillData(currencyRate());

		int messageId;
		if (!canSaveByHost())
			messageId = R.string.meg_order_cannot_saved_another_user;
		else
		{
			if (!getOpenBillInfo().found)
			{
				// withPrint picks savePrintData, which also receives the close and print flags.
				if (withPrint)
				{
					savePrintData(close, print, date, dateTime, deliveryDate, customerGuid, employeeGuid, tableGuid, typeBill,
							payType, notes, state, numberRegester, data);
					return true;
				}
				saveData(date, dateTime, deliveryDate, customerGuid, employeeGuid, tableGuid, typeBill, payType, notes, state,
						numberRegester, data);
				return true;
			}
			messageId = R.string.meg_table_used_save;
		}
		showMes(messageId);
		return false;
	}

	/**
	 * Shows the customer's second address for addressId 1 and the first address otherwise. An
	 * empty text leaves the label's visibility as it is rather than hiding it.
	 */
	public final void updateAddressLabel()
	{
		try
		{
			if (addressId == 1)
				addressCustText.setText(customersEdit.getHold3());
			else
				addressCustText.setText(customersEdit.getHold2());

			if (!addressCustText.getText().toString().equals(""))
				addressCustText.setVisibility(View.VISIBLE);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc523", e1);
		}
	}

	/**
	 * Applies the details pane weight in tenths. 0 and 10 leave the XML layout; any other value N
	 * gives weight N/10, so 6 gives 0.6. The size along the split is 0 and the other side is -1
	 * (MATCH_PARENT), giving a width split in landscape and a height split in portrait.
	 */
	public final void applyDetailsWeight()
	{
		int weight = AppFeatures.detailsWeight;
		if (weight != 10 && weight != 0)
		{
			try
			{
				LinearLayout layout;
				LinearLayout.LayoutParams params;
				if (AppSettings2.landscape)
				{
					layout = (LinearLayout) findViewById(R.id.layoutDetailsPos);
					params = new LinearLayout.LayoutParams(0, -1);
					params.weight = AppFeatures.detailsWeight / 10.0F;
				}
				else
				{
					layout = (LinearLayout) findViewById(R.id.layoutDetailsPos);
					params = new LinearLayout.LayoutParams(-1, 0);
					params.weight = AppFeatures.detailsWeight / 10.0F;
				}
				layout.setLayoutParams(params);
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc959", e1);
			}
		}
	}

	/**
	 * Same tenths rule for the groups pane, always splitting the height.
	 */
	public final void applyGroupsWeight()
	{
		int weight = AppFeatures.groupsWeight;
		if (weight != 10 && weight != 0)
		{
			try
			{
				LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGroupsView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0);
				params.weight = AppFeatures.groupsWeight / 10.0F;
				layout.setLayoutParams(params);
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc958", e1);
			}
		}
	}

	/**
	 * Takes characters 11 to 15 of the date-time text, which are the hours and minutes when it has
	 * the form yyyy-MM-dd HH:mm:ss; a shorter string throws.
	 */
	public final void setDateLabel(String dateTime)
	{
		dateLabel.setText(getLang(R.string.acc_date) + ": " + dateTime.substring(11, 16));
	}

	public void clickDelivery(View view)
	{
		try
		{
			// With no host set and exactly one delivery host, that host is chosen.
			boolean noHost = hostsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
			// Pick the delivery host when there is only one
			if (noHost && AppContext.localDb().getCount("Hosts", "IsDelivery = 1") == 1)
				hostsEdit.setGUID(AppContext.localDb().getValueGuid("Hosts", "GUID", "IsDelivery = 1"));

			typeBillSpinner.setSelection(3);
			// Prints as a delivery bill (type index 3). It is closed after printing unless this is
			// retail with printOrderOnDelivery off.
			printBill(view, false, !AppFeatures.printOrderOnDelivery && AppSettings2.isRetail() ? false : true,
					AppFeatures.previewBeforePrint, false, true, false);
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc846", e1);
		}
	}

	public void clickGroups(View view)
	{
		setMaterialsView(false);
	}

	/**
	 * Opens the pay dialog with a zero amount, closing the bill afterwards, and passes whether the
	 * customer is someone other than the cash customer.
	 */
	public void clickPaid(View view)
	{
		showPayDialog(0.0, view, false, false, false, true, !billSettings.cashCustomerGuid.equals(customersEdit.getGUID()),
				true);
	}

	public void clickPrint(View view)
	{
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, AppFeatures.previewBeforePrint, false, true,
				false);
	}

	/**
	 * In a two-pane layout with materials showing, back returns to the groups pane instead of
	 * closing; an error here still lets the screen close.
	 */
	@Override
	public void finish()
	{
		try
		{
			// Back from the materials returns to the groups first
			if (isTwoPane && matsVisible)
			{
				setMaterialsView(false);
				return;
			}
		}
		catch (Exception e1)
		{
			ArbGlobal.addError("Acc732", e1);
		}
		super.finish();
	}

	@Override
	public final void onSaved(boolean saved)
	{
		// A successful save clears billPending, so the next print saves again if the bill changes.
		super.onSaved(saved);
		if (saved)
			billPending = false;
	}

	/**
	 * Only one materials load runs at a time. Non-MSSQL databases load at once. For MSSQL the load
	 * is posted through LoadingRunnable, which clears sqlBusy when it finishes, and calls made
	 * meanwhile are dropped.
	 */
	@Override
	public final void loadGroupMaterials(String groupGuid)
	{
		if (sqlBusy)
			return;
		sqlBusy = true;

		if (AppContext.mainDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
		{
			loadMaterials(groupGuid);
			sqlBusy = false;
			return;
		}
		runOnUiThread(new LoadingRunnable(this, groupGuid));
	}

	/**
	 * App modes 2, 3 and 5 may always insert and update bills; other modes keep the access mode
	 * they are given.
	 */
	@Override
	public AccessMode getInsertAccess(AccessMode mode)
	{
		int appMode = AppState.appMode;
		if (appMode != 2 && appMode != 3 && appMode != 5)
			return mode;
		return AccessMode.Allow;
	}

	@Override
	public AccessMode getUpdateAccess(AccessMode mode)
	{
		int appMode = AppState.appMode;
		if (appMode != 2 && appMode != 3 && appMode != 5)
			return mode;
		return AccessMode.Allow;
	}

	@Override
	public final void setCustomerGuid(String guid)
	{
		customersEdit.setGUID(guid);
	}

	/**
	 * Posts the number captions to the UI thread, so this can be called from the save workers.
	 */
	@Override
	public final void showBillNumbers(final int number, final int dayNumber)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					base.numberText.setText(base.getLang(R.string.bill_number) + ": " + Integer.toString(number));
					if (AppFeatures.dayNumberCaption)
						base.numberDayText.setText(PosGlobal.dayName(dayNumber) + ": " + Integer.toString(dayNumber));
					else
						base.numberDayText.setText(base.getLang(R.string.no_daily) + ": " + Integer.toString(dayNumber));
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc813", e1);
				}
			}
		});
	}

	/**
	 * The preview and print handlers map menu actions onto printBill's arguments: latin, close
	 * after print, preview, A4, save and print title. previewLatin and printingLatin pass the
	 * opposite of latinPrint, previewA4Latin passes true, and the Without variants print without
	 * saving.
	 */
	@Override
	public void previewA4(View view)
	{
		super.previewA4(view);
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, true, true, true, false);
	}

	@Override
	public void previewA4Latin(View view)
	{
		super.previewA4Latin(view);
		printBill(view, true, billSettings.closeAfterPrint, true, true, true, false);
	}

	@Override
	public void previewBill(View view)
	{
		super.previewBill(view);
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, true, false, true, false);
	}

	@Override
	public void previewLatin(View view)
	{
		super.previewLatin(view);
		printBill(view, !AppFeatures.latinPrint, billSettings.closeAfterPrint, true, false, true, false);
	}

	/**
	 * Order previews go through printOrder with preview on, with A4 and Latin set as each method
	 * passes them.
	 */
	@Override
	public void previewOrder(View view)
	{
		super.previewOrder(view);
		printOrder(view, false, true, false);
	}

	@Override
	public void previewOrderA4(View view)
	{
		super.previewOrderA4(view);
		printOrder(view, false, true, true);
	}

	@Override
	public void previewOrderA4Latin(View view)
	{
		super.previewOrderA4Latin(view);
		printOrder(view, true, true, true);
	}

	@Override
	public void previewOrderLatin(View view)
	{
		super.previewOrderLatin(view);
		printOrder(view, true, true, false);
	}

	@Override
	public void previewWithout(View view)
	{
		super.previewWithout(view);
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, true, false, false, false);
	}

	@Override
	public void printingBill(View view)
	{
		super.printingBill(view);
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, AppFeatures.previewBeforePrint, false, true,
				false);
	}

	@Override
	public void printingLatin(View view)
	{
		super.printingLatin(view);
		printBill(view, !AppFeatures.latinPrint, billSettings.closeAfterPrint, AppFeatures.previewBeforePrint, false, true,
				false);
	}

	@Override
	public void printingOrderLatin(View view)
	{
		super.printingOrderLatin(view);
		printOrder(view, true, AppFeatures.previewBeforePrint, false);
	}

	@Override
	public void printingWithout(View view)
	{
		super.printingWithout(view);
		printBill(view, AppFeatures.latinPrint, billSettings.closeAfterPrint, AppFeatures.previewBeforePrint, false, false,
				false);
	}

	/**
	 * prepareBillState runs before the base checks so they see the state the print will save.
	 */
	@Override
	public final boolean checkBeforePrint()
	{
		prepareBillState();
		return super.checkBeforePrint();
	}

	/**
	 * Toggles the saved layout style for this pattern after confirmation and closes the screen.
	 * Style 1 becomes 0 and any other value becomes 1, which onCreate reads the next time the
	 * screen opens.
	 */
	@Override
	public final void changeShape()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getLang(R.string.mes_change_shape_must_window));
		builder.setCancelable(false);
		builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					if (base.stylePattern == 1)
						AppSettings2.putInt("stylePos_" + base.patternsGuid, 0);
					else
						AppSettings2.putInt("stylePos_" + base.patternsGuid, 1);
					base.finish();
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc1089", e1);
				}
			}
		});
		builder.setNegativeButton(getLang(R.string.cancel), new CancelClick());
		builder.create().show();
	}

	@Override
	public final void refreshDate()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				PosTouchBase base = PosTouchBase.this;
				try
				{
					base.dateEdit.setNow();
					base.setDateLabel(AppContext.getDateTimeNow());
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc825", e1);
				}
			}
		});
	}

	@Override
	public final void setPaymentNumber(int number)
	{
		paymentSpinner.setNumber(number);
	}

	@Override
	public final void setTypeBillIndex(int index)
	{
		typeBillSpinner.setIndex(index);
	}

	/**
	 * Posted by loadGroupMaterials; it clears sqlBusy after loading, which lets the next group
	 * load through.
	 */
	final class LoadingRunnable implements Runnable
	{
		private String groupGuid;
		private PosTouchBase base;

		public LoadingRunnable(PosTouchBase base, String groupGuid)
		{
			this.base = base;
			this.groupGuid = groupGuid;
		}

		@Override
		public void run()
		{
			base.loadMaterials(groupGuid);
			base.sqlBusy = false;
		}
	}

	public static final class CancelClick implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
		}
	}

	/**
	 * Click handler of the no-groups and no-materials texts: tag 0 opens the groups card, and any
	 * other tag opens the materials card.
	 */
	public final class GroupMaterialsClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			int typeIndex = (Integer) view.getTag();
			Context context = PosTouchBase.this;
			context.startActivity(typeIndex == 0 ? new Intent(context, CardGroups.class)
					: new Intent(context, CardMaterials.class));
		}
	}

	public final class GroupsClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase.this.clickGroups(view);
		}
	}

	public final class PrintClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase.this.clickPrint(view);
		}
	}

	/**
	 * In app mode 5 with adminOnlyOrders the click is refused. With waiterLogin, the login dialog
	 * is shown and LoginClick sends the order after a correct password.
	 */
	public final class OrderClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase base = PosTouchBase.this;
			if (AppState.appMode == 5 && AppFeatures.adminOnlyOrders)
			{
				base.showMesDialog(R.string.mes_only_system_administrator);
				return;
			}
			if (AppState.appMode == 5 && AppFeatures.waiterLogin)
			{
				PosTouchBase.showLoginDialog(base);
				return;
			}
			base.printOrder(view, false, AppFeatures.previewBeforePrint, false);
		}
	}

	/**
	 * In app mode 5 with adminOnlyOrders, where a plain click is refused, a long press sends the
	 * order, through the login when waiterLogin is on. In other cases it opens the order menu.
	 */
	public final class OrderLongClick implements View.OnLongClickListener
	{
		@Override
		public final boolean onLongClick(View view)
		{
			PosTouchBase base = PosTouchBase.this;
			if (AppState.appMode == 5 && AppFeatures.adminOnlyOrders)
			{
				if (AppFeatures.waiterLogin)
					PosTouchBase.showLoginDialog(base);
				else
					base.printOrder(view, false, AppFeatures.previewBeforePrint, false);
				return true;
			}
			new MenuPopup().show(base, view);
			return true;
		}
	}

	public final class SaveClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			// Same preparation as printing, so a plain save also stores the print state and
			// recalculated totals.
			PosTouchBase base = PosTouchBase.this;
			base.prepareBillState();
			base.clickSave(view);
		}
	}

	public final class PrintTitleClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			// A title print: no payment dialogs, the bill is not closed, and it is saved first.
			PosTouchBase.this.printBill(view, false, false, AppFeatures.previewBeforePrint, false, true, true);
		}
	}

	public final class MenuClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase base = PosTouchBase.this;
			try
			{
				// With exitOnBack the menu icon closes the screen. Small screens hide the
				// settings, cards, reports, tools and sync sections.
				if (base.exitOnBack)
					base.finish();
				else
				{
					ItemMenuPopup menu = new ItemMenuPopup();
					if (base.smallScreen)
					{
						menu.showSettings = false;
						menu.showCards = false;
						menu.showReports = false;
						menu.showTools = false;
						menu.showSync = false;
					}
					menu.show(base, view);
				}
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc955", e1);
			}
		}
	}

	public final class MenuLongClick implements View.OnLongClickListener
	{
		@Override
		public final boolean onLongClick(View view)
		{
			try
			{
				ItemMenuPopup menu = new ItemMenuPopup();
				PosTouchBase base = PosTouchBase.this;
				// The long-press menu hides only settings and cards on small screens.
				if (base.smallScreen)
				{
					menu.showSettings = false;
					menu.showCards = false;
				}
				menu.show(base, view);
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc952", e1);
			}
			return true;
		}
	}

	public final class AddressClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase base = PosTouchBase.this;
			try
			{
				// Stores the tapped address index, updates the label and closes the dialog;
				// loadBill reads the same index back from AddressID.
				base.addressId = (Integer) view.getTag();
				base.updateAddressLabel();
				base.addressDialog.dismiss();
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc723", e1);
			}
		}
	}

	public final class ActionClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			// Dispatches on the tags set in setupButtons. 0 and 1 call increase and decrease on
			// the lines, 2 notes, 3 toggles delete mode, 4 the drawer, 5 gift, 6 and 7 page the
			// bill, 8 merge, 9 location, 10 delivery, 11 material search, 12 address, 13 sync, 14
			// return, 15 paid, 16 call log, 17 detailed search.
			int actionIndex = (Integer) view.getTag();
			PosTouchBase base = PosTouchBase.this;

			if (actionIndex == 0)
				base.billLines.increase();
			else if (actionIndex == 1)
				base.billLines.decrease();
			else if (actionIndex == 2)
				base.showNotes(false);
			else if (actionIndex == 3)
			{
				base.deleteMode = !base.deleteMode;
				base.runOnUiThread(new UiRefresh(base));
			}
			else if (actionIndex == 4)
				base.openCashDrawerNew(view);
			else if (actionIndex == 5)
			{
				// Gift: the selected line gets a zero price
				BillLinesBase lines = base.billLines;
				// Gift sets the selected editable line's price to 0, then recalculates and
				// notifies the lines; with no selection nothing happens.
				int row = lines.selectedRow;
				if (row != -1)
				{
					try
					{
						if (lines.canEdit(row))
						{
							lines.lines[lines.selectedRow].price = 0.0;
							lines.recalc();
							lines.refresh();
							lines.notifyChanged();
						}
					}
					catch (Exception e1)
					{
						ArbGlobal.addError("Acc722", e1);
					}
				}
			}
			else if (actionIndex == 6)
				base.updateBillPager(-1);
			else if (actionIndex == 7)
				base.updateBillPager(1);
			else if (actionIndex == 8)
			{
				try
				{
					new MergeTablesTask(base, base.tablesEdit.getGUID());
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc331", e1);
				}
			}
			else if (actionIndex == 10)
				base.clickDelivery(view);
			else if (actionIndex == 17)
				new DetailedSearchDialog(base, base.billSettings, base.referenceGuid);
			else if (actionIndex == 9)
			{
				try
				{
					LocationPicker picker = new LocationPicker();
					picker.listener = new LocationListener(base);
					picker.show(base);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc982", e1);
				}
			}
			else if (actionIndex == 11)
			{
				BillSettings settings = base.billSettings;
				try
				{
					new MaterialSearchDialog(base, settings.priceField0, base.getStoreGuid(), settings.groupsGuid,
							base.isReturnBill()).listener = new MaterialSearchListener(base);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc331", e1);
				}
			}
			else if (actionIndex == 14)
				base.returnBill();
			else if (actionIndex == 15)
				base.clickPaid(view);
			else if (actionIndex == 16)
			{
				try
				{
					// Call log: the nine newest calls of the current branch, or of all branches
					// when no branch is set, joined to customers by phone or mobile. MSSQL uses
					// top 9 and other databases use LIMIT 9.
					String branchFilter = !AppContext.branchInfo.guid.equals("00000000-0000-0000-0000-000000000000")
							? " BranchGUID = " + SqlFormat.quote(AppContext.branchInfo.guid) : "(1 = 1)";
					String nameField = AppContext.nameField();
					ArbSQLClass.TypeSQL typeSQL = AppContext.db().typeSQL;
					ArbSQLClass.TypeSQL mssql = ArbSQLClass.TypeSQL.MSSQL;
					String sql = (typeSQL == mssql ? " select  top 9 " : " select ")
							+ " CallLog.GUID, Coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, Customers.Number, Customers.Code, Customers."
							+ nameField
							+ " as Name, CallLog.DateTime, CallLog.DateTime as Time, CallLog.Phone as Notes from CallLog  left join Customers on (Customers.Phone = CallLog.Phone or Customers.Mobile = CallLog.Phone) ";
					sql = sql + " where " + branchFilter;
					sql = sql + " order by CallLog.DateTime DESC ";
					if (AppContext.db().typeSQL != mssql)
						sql = sql + " LIMIT 9 ";

					CustomerSearchDialog searchDialog = new CustomerSearchDialog(base);
					RowCursorAdapter adapter = new RowCursorAdapter(9);
					adapter.load(null, searchDialog.listView, AppContext.db(), sql, false, AppSettings.getFontName(), "Name", -1,
							false);
					searchDialog.show(adapter, true);
					adapter.rowCallback = new CallLogListener(base, searchDialog);
				}
				catch (Exception e1)
				{
					ArbGlobal.addError("Acc831", e1);
				}
			}
			else if (actionIndex == 12)
				base.showCustomerAddress(base.customersEdit.getGUID(), false);
			else if (actionIndex == 13)
				PosGlobal.syncService.syncInActivity(base);
		}
	}

	public final class NotesLongClick implements View.OnLongClickListener
	{
		@Override
		public final boolean onLongClick(View view)
		{
			PosTouchBase.this.showNotes(true);
			return true;
		}
	}

	public final class LoginClick implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			PosTouchBase base = PosTouchBase.this;
			try
			{
				// Tag 1 is OK: the trimmed name and password are checked with findHostGuid. A
				// failure clears the password and keeps the dialog open; a success sets the host,
				// sends the order and closes the dialog. Cancel, tag 0, only closes it.
				int btnIndex = (Integer) view.getTag();
				if (btnIndex == 1)
				{
					AccEditText username = (ArbDBEditText) base.loginDialog.findViewById(R.id.editUsername);
					ArbDBEditText password = (ArbDBEditText) base.loginDialog.findViewById(R.id.editPassword);
					String hostGuid = PosTouchBase.findHostGuid(base, username.getStr().trim(), password.getStr().trim());

					if (hostGuid.equals("00000000-0000-0000-0000-000000000000"))
					{
						password.setText("");
						base.showMes(R.string.meg_check_Password);
						return;
					}
					base.hostsEdit.setGUID(hostGuid);
					base.printOrder(base.printOrdersButton, false, AppFeatures.previewBeforePrint, false);
				}
				base.loginDialog.dismiss();
			}
			catch (Exception e1)
			{
				ArbGlobal.addError("Acc738", e1);
			}
		}
	}
}
