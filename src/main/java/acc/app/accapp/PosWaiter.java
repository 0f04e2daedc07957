package acc.app.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.taldavik.account.R;

/**
 * Waiter screen: a reduced touch POS with most bill controls hidden and access narrowed further by
 * app mode and the host row.
 */
public class PosWaiter extends PosTouchBase
{
	// ----------------------------------------------------------------------------------------------------
	// Events
	// ----------------------------------------------------------------------------------------------------

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			if(core.AppState.appMode != 3)
			{
				// Bill view 05 stays visible only in app mode 3.
				findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
			}

			findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);

			findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
			findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
			findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
			findViewById(R.id.layoutGrid).setVisibility(View.GONE);
			findViewById(R.id.layoutNumber).setVisibility(View.GONE);

			findViewById(R.id.layoutNext).setVisibility(View.GONE);
			findViewById(R.id.layoutLast).setVisibility(View.GONE);
			findViewById(R.id.layoutPrior).setVisibility(View.GONE);
			findViewById(R.id.layoutFirst).setVisibility(View.GONE);

			findViewById(R.id.layoutTax).setVisibility(View.GONE);
			findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			findViewById(R.id.layoutNet).setVisibility(View.VISIBLE);

			findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.GONE);
			findViewById(R.id.layoutBillTotal).setVisibility(View.GONE);
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
			findViewById(R.id.layoutPrint).setVisibility(View.GONE);

			// Print-orders is shown if either printing or sending orders is not blocked.
			if((getOrderPrintAccess() != acc.db.arbdatabase.AccessMode.Block) || (getOrderSendAccess() != acc.db.arbdatabase.AccessMode.Block))
			{
				findViewById(R.id.layoutPrintOrders).setVisibility(View.VISIBLE);
			}

			switch(core.AppState.appMode)
			{
				case 2:
					billSettings.accountDrawer = true;
					billSettings.printOnce = true;
					break;

				case 3:
					billSettings.accountDrawer = false;
					billSettings.printOnce = false;
					// In mode 3, users without full access are made view-only at once.
					if(!acc.db.arbdatabase.AppContext.isFullAccess)
					{
						resetViewState();
					}
					break;
			}

			if(core.AppState.appMode == 6)
			{
				resetViewState();
			}

			LinearLayout textLayout = findViewById(R.id.layout_total_tax);
			// Zero width with weight 1 lets the total/tax block share the row's remaining width.
			LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			newParams.weight = 1;
			textLayout.setLayoutParams(newParams);
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc1038", ex);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Other Events
	// ----------------------------------------------------------------------------------------------------

	@Override
	public final void setGroup(int groupRole, String groupGuid)
	{
		super.setGroup(groupRole, groupGuid);

		if(core.AppState.appMode == 3)
		{
			// In mode 3, picking any real group makes the screen view-only, even with full access;
			// nothing here restores edit access.
			if(!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				resetViewState();
			}
		}
	}

	/**
	 * One-way switch to view-only: blocks new, save, print and delete, and makes customer and
	 * table read-only.
	 */
	public final void resetViewState() // view only
	{
		try
		{
			canEdit = false;

			newBillAccess = acc.db.arbdatabase.AccessMode.Block;
			saveAccess = acc.db.arbdatabase.AccessMode.Block;
			printAccess = acc.db.arbdatabase.AccessMode.Block;
			deleteAccess = acc.db.arbdatabase.AccessMode.Block;

			findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
			findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
			findViewById(R.id.layoutNew).setVisibility(View.GONE);

			customersEdit.setReadOnly();
			tableEdit.setReadOnly();
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc1037", ex);
		}
	}

	@Override
	public final void printing()
	{
		try
		{
			// check hosts
			boolean isPrint = false, isClose = false, isPayment = false;
			arb.mhm.arbsqlserver.ArbDbCursor cursor = null;
			try
			{
				try
				{
					String sql = "select * from Hosts where GUID = '" + acc.db.arbdatabase.AppContext.hostGuid + "'";
					cursor = acc.db.arbdatabase.AppContext.getDB().rawQuery(sql);
					cursor.moveToFirst();
					if(!cursor.isAfterLast())
					{
						isPrint = cursor.getBool("IsPrint");
						isClose = cursor.getBool("IsClose");
						isPayment = cursor.getBool("IsPayment");

						// Can only turn cancel-order off, never on, when the setting already
						// forbids it.
						if(billSettings.canCancelOrder)
						{
							billSettings.canCancelOrder = cursor.getBool("IsCancelOrder");
						}

						Flags.isEdit = cursor.getBool("IsEdit");
						billSettings.canChangePrice = cursor.getBool("IsChangePrice");

						isDelivery = cursor.getBool("IsDelivery");
						// A delivery host forces bill type 3 and allows repeated printing; the
						// spinner below is synced to that type.
						if(isDelivery)
						{
							billSettings.printOnce = false;
							billSettings.billType = 3;
						}

						if(!isClose && Flags.allowClose)
						{
							if(Flags.closeByHost) Flags.allowClose = false;
						}

						// Hosts without close rights lose paid, and lose close only when
						// closeByHost is set.
						if(!isClose && Flags.allowPaid) Flags.allowPaid = false;
					}
				}
				finally
				{
					if(cursor != null) cursor.close();
				}

				if(!billSettings.canCancelOrder) findViewById(R.id.layoutPosDelete).setVisibility(View.GONE);
				if(!Flags.allowPaid) findViewById(R.id.layoutPosPaid).setVisibility(View.GONE);
				findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);

				// buttons
				if(isPrint)
				{
					if(isClose)
					{
						findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
					}

					if(acc.db.arbdatabase.GeneralSettings.isPrintTitle())
					{
						LinearLayout printBut = findViewById(R.id.layoutPrintTitle);
						printBut.setVisibility(View.VISIBLE);
						printBut.setOnClickListener(new PrintTitleClick());
					}

					findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);

					if(isPayment) findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
					// compactBills follows the payment right only when the host can print.
					compactBills = isPayment;
				}
				else
				{
					findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
				}

				if(typeBillSpinner != null)
				{
					typeBillSpinner.setSelection(billSettings.billType);
				}
			}
			catch(Exception ex)
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc1156", ex);
			}
		}
		finally
		{
			// Always closes the wait dialog, even if the host query or layout updates throw.
			closeDialogWait(null);
		}
	}
}
