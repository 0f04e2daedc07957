/*
 * Lists the items of one POS order and raises their print counter. reloadDetails builds an
 * OrderDetailsAdapter for a parent GUID on a background thread and attaches it to the list on the
 * UI thread. The end-order button calls printOrdert, which increments Printer on PosItems rows and
 * then refreshes. Both background operations show a wait dialog and close it in their finally
 * block, which also runs when the connection check fails.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class OrderDetails extends PosBase {
	
	private OrderDetailsAdapter adapterDetails;
	private ListView listDetails;

	public void startOrderDetails() {
		try {
			listDetails = (ListView) findViewById(R.id.listDetails);
			// adapterDetails is still null unless reloadDetails has already finished, so the list
			// can start empty.
			listDetails.setAdapter(adapterDetails);
			
			Button butEndOrder = (Button) findViewById(R.id.butEndOrder);
			butEndOrder.setOnClickListener(new dialog_clicker());

			findViewById(R.id.layoutTotal).setVisibility(View.GONE);
		} catch(Exception e) {
			Global.addError("Acc298", e);
		}
	}

	public void reloadDetails2(final boolean isShow) {
		
	}

	public void restartDetails() {
		// Detaches the adapter on the UI thread. The adapterDetails field keeps its value.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					listDetails.setAdapter(null);
				} catch(Exception e) {
					Global.addError("Acc271", e);
				}
			}
		});
	}

	/**
	 * Only building the adapter runs off the UI thread. Attaching it goes through runOnUiThread
	 * because views can only be changed there.
	 */
	public void reloadDetails(final String rowGUID) {
		showDialogWait(R.string.print_please_wait);
		new Thread() {
			public void run() {
				try {
					if(Global.isCheckConnect(OrderDetails.this)) {
						adapterDetails = new OrderDetailsAdapter(OrderDetails.this, rowGUID, listDetails);
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									listDetails.setAdapter(adapterDetails);
								} catch(Exception e) {
									Global.addError("Acc270", e);
								}
							}
						});
					} else
						closeDialogWait();
				} catch(Exception e) {
					Global.addError("Acc271", e);
				} finally {
					closeDialogWait();	
				}
			}
		}.start();
	}

	/**
	 * Each call adds one to Printer. One branch updates every GUID from getGUID, inserted as-is
	 * inside IN (...), and calls reloadDetails2. The other updates only the selected GUID and
	 * reloads the list for the adapter's parentGUID.
	 */
	public void printOrdert() {
		
		showDialogWait(R.string.print_please_wait);
		new Thread() {
			public void run() {
				try {
					if(Global.isCheckConnect(OrderDetails.this)) {
						String GUID = adapterDetails.getSelectGUID();
						if(GUID.equals("00000000-0000-0000-0000-000000000000")) {
							String sql = " update PosItems set  Printer = Printer + 1  where GUID in (" + adapterDetails.getGUID() + ")";
							Global.con().execute(sql);
							reloadDetails2(true);
						} else {
							String sql = " update PosItems set  Printer = Printer + 1  where GUID = '" + GUID + "'";
							Global.con().execute(sql);
							reloadDetails(adapterDetails.parentGUID);
						}
					} else
						closeDialogWait();
				} catch(Exception e) {
					Global.addError("Acc271", e);
				} finally {
					closeDialogWait();
				}
			}
		}.start();
	}

	public class dialog_clicker implements View.OnClickListener {
		public void onClick(View v)	{
			try {
				printOrdert();
			} catch(Exception e) {
				Global.addError("Acc298", e);
			}
		}
	}
}
