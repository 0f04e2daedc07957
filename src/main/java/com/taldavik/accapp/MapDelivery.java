/*
 * Lists Pos bills for the current host and, when a row is tapped or a scanned code matches a bill,
 * opens a dialog with that bill's customer details and actions. onCreate reads three permission
 * flags once from the Hosts row of Global.hostGUID. The dialog and the print, receive and deliver
 * actions all check those flags. Each reload runs a dialect-specific SQL query on a worker thread
 * behind a wait dialog, and print, receive and deliver each end by starting that reload. A
 * self-rescheduling one-second timer compares a count query with the adapter's row count and
 * reloads, with a sound, when they differ.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PosMapAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

public class MapDelivery extends ArbDbStyleActivity {
	private ListView listBills;
	/**
	 * Replaced by every reload; reloadDetails2 compares its rowCountFull against a fresh count to
	 * decide whether to reload.
	 */
	private PosMapAdapter adapter;
	private TextView textTitle;

	/**
	 * Host permission flags; all three keep their false defaults when no Hosts row matches, and
	 * showDialog then opens nothing because it requires isDeliveryMain.
	 */
	private boolean isPrintMain = false;
	private boolean isCloseMain = false;
	private boolean isDeliveryMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_delivery);

		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new close_click());

			ImageView imageRefresh = findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new refresh_click());

			ImageView imageQr = findViewById(R.id.imageQr);
			imageQr.setOnClickListener(new qr_click());

			textTitle = findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.order_delivery));

			listBills = findViewById(R.id.listBills);

			ArbDbCursor cursor = null;
			try {
				String sqlSel = "";
				// Read synchronously through conSync while the activity is created, so the flags
				// are set before onResume's first reload and before any dialog can open.
				sqlSel = "select IsPrint, IsClose, IsDelivery from Hosts where GUID = '" + Global.hostGUID + "'";
				Global.addMes("Hosts hostGUID:"+Global.hostGUID);
				cursor = Global.conSync().rawQuery(sqlSel);
				cursor.moveToFirst();
				// moveToFirst followed by isAfterLast detects an empty result, leaving the flags
				// at false.
				if (!cursor.isAfterLast()) {
					isPrintMain = cursor.getBool("IsPrint");
					isCloseMain = cursor.getBool("IsClose");
					isDeliveryMain = cursor.getBool("IsDelivery");
					// When a host row exists, Delivery mode forces the delivery flag on whatever
					// IsDelivery holds; print and close still come from the row.
					if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
						isDeliveryMain = true;
					}
				}
			} finally {
				// The cursor is closed even when the query throws; that exception then reaches the
				// outer catch, so checkOrderTime below is skipped and no polling starts.
				if (cursor != null)
					cursor.close();
			}

			checkOrderTime();

		} catch (Exception e) {
			Global.addError("Acc948", e);
		}
	}

	/**
	 * Creates the wait dialog on the calling thread, so every caller here runs on the UI thread.
	 * reloadBills then runs on a new thread, and the finally block cancels the dialog whether the
	 * reload succeeds or throws.
	 */
	private void reloadBillsThread() {
		try {
			final Dialog dialogWait = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
			new Thread() {
				public void run() {
					try {
						reloadBills();
					} catch (Exception e) {
						Global.addError("Acc526", e);
					} finally {
						dialogWait.cancel();
					}
				}
			}.start();

		} catch (Exception e) {
			Global.addError("Acc621", e);
		}
	}
	// *******************************************************
	// *****************<<< reloadBills >>>*******************
	// *******************************************************
	private void reloadBills() {
		// Runs on the worker thread from reloadBillsThread: builds the select, gives it to a new
		// PosMapAdapter, then posts only the setAdapter step to the UI thread because that is the
		// one step touching views.
		try {
			// With no connection a message is shown and the list keeps its previous adapter.
			if (!Global.isCheckConnect(this)) {
				Global.showMes(R.string.meg_error_saving);
				return;
			}

			String sqlSelect = "";
			// The row cap comes from Setting.showMaxSearch in both branches. With a value of 50,
			// MSSQL starts with select top 50, and the other dialects get LIMIT 50 appended after
			// the order by.
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
				sqlSelect = " select  top " + Integer.toString(Setting.showMaxSearch);
			else
				sqlSelect = " select ";
			sqlSelect += " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code,  ";
			// coalesce keeps Time and Price non-null, falling back to an empty string and 0.
			sqlSelect += " coalesce(Pos.DateTime, '') as Time, ";
			sqlSelect += " coalesce(Pos.TotalNet, 0) as Price, ";

			// Name is concatenated with +, concat or || depending on dialect. Only the MSSQL
			// branch puts the bill number first; the others join just the customer and host names.
			// The name column is chosen at runtime by Global.getFieldName().
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
				sqlSelect += " CONVERT(varchar, Pos.Number) ";
				sqlSelect += " + '/n' + coalesce(Customers." + Global.getFieldName() + ", '') ";
				sqlSelect += " + '/n' + coalesce(Hosts." + Global.getFieldName() + ", '" + getLang(R.string.none)
						+ "') ";
			} else if ((Global.getTypeCon() == ArbSQLClass.TypeSQL.MySQL)
					|| (Global.getTypeCon() == ArbSQLClass.TypeSQL.Web))
				sqlSelect += " concat(coalesce(Customers." + Global.getFieldName() + ", '') "
						+ " , '/n' , coalesce(Hosts." + Global.getFieldName() + ", '" + getLang(R.string.none)
						+ "')) ";
			else
				sqlSelect += " (coalesce(Customers." + Global.getFieldName() + ", '') "
						+ " || '/n' || coalesce(Hosts." + Global.getFieldName() + ", '" + getLang(R.string.none)
						+ "') )";

			sqlSelect += " as Name, ";

			// The three GUIDs are aliased in the order onSetRow passes row.extra0GUID to
			// extra2GUID to showDialog, as customer, host and pattern GUID.
			sqlSelect += " Customers.GUID as Extra0GUID, ";
			sqlSelect += " Pos.HostGUID as Extra1GUID, ";
			sqlSelect += " Pos.PosPatternsGUID as Extra2GUID ";

			sqlSelect += " from Pos ";
			// The inner join drops bills without a matching customer. The left join keeps bills
			// whose host is missing, and those show the localized none text.
			sqlSelect += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
			sqlSelect += " left join Hosts on Pos.HostGUID = Hosts.GUID ";
			// The host, TypeBill, StateBill and IsExport filters are repeated in reloadDetails2's
			// count, so the two queries must change together or every poll will see a mismatch.
			sqlSelect += " where (Pos.HostGUID = '" + Global.hostGUID
					+ "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			sqlSelect += " and TypeBill = " + Integer.toString(3);

			// deliveryOrder sets StateBill to 2, so in Delivery mode a delivered bill drops out of
			// the list on the next reload.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
				sqlSelect += " and StateBill < " + Integer.toString(2);

			sqlSelect += " and (IsExport = 0) ";

			sqlSelect += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";

			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
				sqlSelect += " LIMIT " + Integer.toString(Setting.showMaxSearch);

			adapter = new PosMapAdapter();
			adapter.execute(this, null, Global.con(), sqlSelect, true, Const.defPath, "Name", -1,
					Setting.isShowImageCard);

			// Posted after execute returns, because setAdapter must run on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						listBills.setAdapter(adapter);

					} catch (Exception e) {
						Global.addError("Acc464", e);
					}
				}
			});

			// A tapped row opens the bill dialog, with the row number turned into text as the
			// title number.
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow row) {
					try {
						showDialog(row.guid, row.extra0GUID, row.extra1GUID, row.extra2GUID,
								Integer.toString(row.number));
					} catch (Exception e) {
						Global.addError("Acc481", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("Acc464", e);
		}
	}

	// *******************************************************
	// *******************<<< showDialog >>>******************
	// *******************************************************
	private void showDialog(final String posGUID, final String custGUID, final String hostGUID,
			final String patternsGUID, final String number) {
		// Builds and shows one bill's dialog. It reads customer fields synchronously by custGUID,
		// then enables each button from the three host flags and the app mode.
		try {
			if (!isDeliveryMain)
				return;

			Global.addMes("open: " + posGUID);

			// CRETE DIALOG
			final Dialog dialog = new Dialog(this);
			// requestWindowFeature has to come before setContentView, which Android requires.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customer_info);

			Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);

			TextView textTitle = dialog.findViewById(R.id.textTitle);
			// From the list the number is Integer.toString of the row number, so it is never empty
			// there. A scanned bill passes the Number column as stored text, and only an empty
			// string gives the generic title.
			if (number.equals(""))
				textTitle.setText(getLang(R.string.information));
			else
				textTitle.setText(getLang(R.string.number) + ": " + number);

			final TextView editName = dialog.findViewById(R.id.editName);
			final TextView editPhone = dialog.findViewById(R.id.editPhone);
			final TextView editMobile = dialog.findViewById(R.id.editMobile);
			final TextView editAddress = dialog.findViewById(R.id.editAddress);
			final TextView editAddress2 = dialog.findViewById(R.id.editAddress2);

			String latitude = "";
			String longitude = "";

			ArbDbCursor cursor = null;
			try {
				String sqlSelect = " select Customers." + Global.getFieldName()
						+ " as Name, Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";
				// quoteText keeps a quote, and for MySQL and Web a backslash, in custGUID from
				// ending the string literal early.
				sqlSelect += " where (GUID = '" + quoteText(custGUID) + "') ";
				cursor = Global.conSync().rawQuery(sqlSelect);
				cursor.moveToFirst();
				// If no customer row is found, the fields stay blank and both coordinates stay
				// empty, which disables the map button below.
				if (!cursor.isAfterLast()) {
					editName.setText(cursor.getStr("Name"));
					editPhone.setText(cursor.getStr("Phone"));
					editMobile.setText(cursor.getStr("Mobile"));
					editAddress.setText(cursor.getStr("Address"));
					editAddress2.setText(cursor.getStr("Address2"));
					latitude = cursor.getStr("Latitude");
					longitude = cursor.getStr("Longitude");
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}

			// callNumber ignores blank text, so tapping an empty phone field does nothing.
			editPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callNumber(editPhone.getText().toString());
				}
			});

			editMobile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callNumber(editMobile.getText().toString());
				}
			});

			Button buttonOK = dialog.findViewById(R.id.buttonOK);
			// Final copies let the click listener capture the coordinates read above.
			final String gpsLatitude = latitude;
			final String gpsLongitude = longitude;
			buttonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Coordinates go into the URL as stored text, so latitude 24.7 and longitude
					// 46.6 give q=loc:24.7,46.6.
					String url = "http://maps.google.com/maps?q=loc:" + gpsLatitude + "," + gpsLongitude;
					ArbInternet.openURL(MapDelivery.this, url);
				}
			});
			if (latitude.equals("") || longitude.equals(""))
				buttonOK.setEnabled(false);

			Button buttonDetails = dialog.findViewById(R.id.buttonDetails);
			buttonDetails.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openDetails(posGUID, patternsGUID);
				}
			});

			Button buttonCard = dialog.findViewById(R.id.buttonCard);
			buttonCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent(MapDelivery.this, CardCustomers.class);
						intent.putExtra("GUID", custGUID);
						startActivity(intent);
					} catch (Exception e) {
						Global.addError("Acc754", e);
					}
				}
			});
			// The customer card always stays enabled in Delivery mode; in other modes it needs the
			// print flag.
			if ((!isPrintMain) && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery))
				buttonCard.setEnabled(false);

			Button buttonPrint = dialog.findViewById(R.id.buttonPrint);
			buttonPrint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// print checks the flags again, so the button state is not the only guard; the
					// dialog closes once print returns.
					print(posGUID);
					dialog.dismiss();
				}
			});

			Button buttonCloseBill = dialog.findViewById(R.id.buttonCloseBill);
			// A HostGUID equal to the all-zero GUID picks both the label and the action: such
			// bills get receiveOrder, and any other host gets deliveryOrder.
			if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
				buttonCloseBill.setText(getLang(R.string.order_receive));
			else
				buttonCloseBill.setText(getLang(R.string.order_delivery));
			buttonCloseBill.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
						receiveOrder(posGUID);
					else
						deliveryOrder(posGUID);
					dialog.dismiss();
				}
			});
			// Print needs both print and delivery flags, matching print's own checks. Closing
			// needs only the close flag here, because showDialog already returned early without
			// isDeliveryMain.
			if (!isPrintMain || !isDeliveryMain)
				buttonPrint.setEnabled(false);
			if (!isCloseMain)
				buttonCloseBill.setEnabled(false);

			Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Touching outside dismisses the dialog, the same as Cancel.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			Global.addError("Acc757", e);
		}
	}

	// *******************************************************
	// ****************<<< openDetails >>>********************
	// *******************************************************
	private void openDetails(String posGUID, String patternsGUID) {
		// Hands the bill GUID and its pattern GUID to PosWaiter as the GUID and PatternsGUID
		// extras.
		try {
			Global.addMes("patternsGUID: " + patternsGUID);
			Intent mainActivity = new Intent(this, PosWaiter.class);
			mainActivity.putExtra("GUID", posGUID);
			mainActivity.putExtra("PatternsGUID", patternsGUID);
			startActivity(mainActivity);

		} catch (Exception e) {
			Global.addError("Acc465", e);
		}
	}

	// *******************************************************
	// ******************<<< callNumber >>>*******************
	// *******************************************************
	private void callNumber(String number) {
		try {
			// Trimming first makes whitespace-only text count as empty.
			number = number.trim();
			if (number.equals(""))
				return;

			// The number is handed to the system as a tel: URI with the view action.
			Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + number));
			startActivity(localIntent);

		} catch (Exception e) {
			Global.addError("Acc466", e);
		}
	}

	// *******************************************************
	// *********************<<< print >>>*********************
	// *******************************************************
	private void print(String posGUID) {
		// Returns silently unless both the print and delivery flags are set. After printing, the
		// list reloads on the UI thread that called print.
		if (!isPrintMain)
			return;

		if (!isDeliveryMain)
			return;

		try {
			Global.setPrintPos(posGUID, isCloseMain);
			Global.printerGlobal.printPOS1(this, posGUID, "00000000-0000-0000-0000-000000000000", Setting.isPriceOrder,
					false, Global.userGUID, Setting.isPrintRemoteSystem, Setting.isPrintPreview);

			reloadBillsThread();

		} catch (Exception e) {
			Global.addError("Acc466", e);
		}
	}

	// *******************************************************
	// ***************<<< receiveOrder >>>********************
	// *******************************************************
	private void receiveOrder(final String posGUID) {
		// The extra HostGUID condition in the update means that once the bill has any other
		// HostGUID nothing changes. Two hosts receiving the same bill therefore cannot overwrite
		// each other, and the reload shows whichever host won.
		if (!isCloseMain)
			return;

		if (!isDeliveryMain)
			return;

		// The wait dialog is created here on the UI thread. The worker cancels it in finally and
		// then posts a reload through reloadBillsApp, even after a failure or a lost connection.
		final Dialog dialogWait = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
		new Thread() {
			public void run() {
				try {

					if (Global.isCheckConnect(MapDelivery.this)) {
						String sqlUpdate = "";
						sqlUpdate = " update Pos set ";
						sqlUpdate += " HostGUID = '" + Global.hostGUID + "' ";
						sqlUpdate += " where GUID = '" + quoteText(posGUID) + "' ";
						sqlUpdate += " and HostGUID = '00000000-0000-0000-0000-000000000000' ";
						Global.con().execute(sqlUpdate);

					} else
						Global.showMes(R.string.meg_error_saving);
				} catch (Exception e) {
					Global.addError("Acc058", e);
				} finally {
					dialogWait.cancel();
					reloadBillsApp();
				}
			}
		}.start();
	}

	// *******************************************************
	// ***************<<< deliveryOrder >>>*******************
	// *******************************************************
	private void deliveryOrder(final String posGUID) {
		if (!isCloseMain)
			return;

		if (!isDeliveryMain)
			return;

		final Dialog dialogWait = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
		new Thread() {
			public void run() {
				try {

					// Sets StateBill to 2, moves the bill to this host, and records
					// Global.userGUID as both editor and user. Unlike receiveOrder there is no
					// condition on the current HostGUID.
					if (Global.isCheckConnect(MapDelivery.this)) {
						String sqlUpdate = "";
						sqlUpdate = " update Pos set ";
						sqlUpdate += " StateBill = " + Integer.toString(2) + " ";
						sqlUpdate += ",HostGUID = '" + Global.hostGUID + "' ";
						sqlUpdate += ", EditorGUID = '" + Global.userGUID + "' ";
						sqlUpdate += ", UserGUID = '" + Global.userGUID + "' ";
						sqlUpdate += " where GUID = '" + quoteText(posGUID) + "' ";

						Global.con().execute(sqlUpdate);
					} else
						Global.showMes(R.string.meg_error_saving);
				} catch (Exception e) {
					Global.addError("Acc058", e);
				} finally {
					dialogWait.cancel();
					reloadBillsApp();
				}
			}
		}.start();
	}

	// *******************************************************
	// ***************<<< reloadBillsApp >>>******************
	// *******************************************************
	public void reloadBillsApp() {
		// The worker threads in receiveOrder and deliveryOrder reload through here:
		// reloadBillsThread is posted to the UI thread because its wait dialog has to be created
		// there.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					reloadBillsThread();

				} catch (Exception e) {
					Global.addError("Acc464", e);
				}
			}
		});
	}

	// *******************************************************
	// **************<<< onActivityResult >>>*****************
	// *******************************************************
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 6 is the request code qr_click passes to Global.openBarcode.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT").trim();

					// a nine-digit code is a bill number, anything else a bill GUID
					int number = 0;
					// If StrToInt turns a nine-character scan into 123456789, contents becomes the
					// all-zero GUID and the query below searches Number = 123456789. A result of 0
					// leaves the text as a GUID lookup.
					if (contents.length() == 9) {
						number = ArbConvert.StrToInt(contents);
						if (number != 0)
							contents = "00000000-0000-0000-0000-000000000000";
					}

					ArbDbCursor cursor = null;
					try {
						String sqlSelect = "";
						if ((!contents.equals("00000000-0000-0000-0000-000000000000")) || (number == 0))
							sqlSelect = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, PosPatternsGUID from Pos ";
						else
							sqlSelect = " select Number, NumberDay, CustomerGUID, GUID, HostGUID, PosPatternsGUID from Pos ";

						// A GUID lookup runs unless the scan was turned into a nonzero number;
						// that number is concatenated as an integer, so it needs no quoting.
						if ((!contents.equals("00000000-0000-0000-0000-000000000000")) || (number == 0))
							sqlSelect += " where (GUID = '" + quoteText(contents) + "') ";
						else
							sqlSelect += " where (Number = " + Integer.toString(number) + ") ";

						cursor = Global.con().rawQuery(sqlSelect);
						cursor.moveToFirst();
						// Only the first returned row is used, so a Number shared by several bills
						// opens just one of them.
						if (!cursor.isAfterLast()) {
							String guid = cursor.getGuid("GUID");
							String custGUID = cursor.getGuid("CustomerGUID");
							String hostGUID = cursor.getGuid("HostGUID");
							String numberStr = cursor.getStr("Number");
							String patternsGUID = cursor.getGuid("PosPatternsGUID");

							int numberDay = cursor.getInt("NumberDay");
							Global.converNumberDay(numberDay);

							// A found bill opens the dialog only if its GUID is not the all-zero
							// GUID, and showDialog still applies its isDeliveryMain check.
							if (!guid.equals("00000000-0000-0000-0000-000000000000"))
								showDialog(guid, custGUID, hostGUID, patternsGUID, numberStr);
						}

					} finally {
						if (cursor != null)
							cursor.close();
					}

				} else if (resultCode == RESULT_CANCELED) {
					ArbDbGlobal.showMes(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				Global.addError("Acc058", e);
			}
		}
	}

	/**
	 * Doubles single quotes for every dialect, so it's becomes it''s. MySQL and Web connections
	 * also get backslashes doubled, so a\b becomes a\\b.
	 */
	private static String quoteText(String value) {
		String text = value.replace("'", "''");
		if ((Global.getTypeCon() == ArbSQLClass.TypeSQL.MySQL) || (Global.getTypeCon() == ArbSQLClass.TypeSQL.Web))
			text = text.replace("\\", "\\\\");
		return text;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the activity reloads the list, including coming back from PosWaiter or
		// CardCustomers.
		reloadBillsThread();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// *******************************************************
	// ***************<<< reloadDetails2 >>>******************
	// *******************************************************
	private void reloadDetails2() {
		// Counts bills with the same filters as reloadBills but with no row cap. If the list holds
		// 5 rows and the count returns 6, the list reloads and the sound plays. A count of 0 never
		// triggers this, so an emptied list is not refreshed from here.
		try {
			String sqlSelect = "";
			sqlSelect = " select count(*) as Num from Pos ";
			sqlSelect += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";

			sqlSelect += " where (Pos.HostGUID = '" + Global.hostGUID
					+ "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
			sqlSelect += " and TypeBill = " + Integer.toString(3);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
				sqlSelect += " and StateBill < " + Integer.toString(2);
			sqlSelect += " and (IsExport = 0) ";

			int count = Global.con().getIntSQL(sqlSelect, "Num", 0);
			if ((adapter.rowCountFull != count) && (count != 0)) {
				reloadBillsThread();

				// Each player releases itself once playback completes, so repeated alerts do not
				// keep players alive.
				MediaPlayer mp = MediaPlayer.create(this, R.raw.sms);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		} catch (Exception e) {
			Global.addError("Acc058", e);
		}
	}

	// *******************************************************
	// ****************<<< checkOrderTime >>>*****************
	// *******************************************************
	private int indexRefresh = 0;
	public boolean isEnableOrder = true;
	/**
	 * While true, ticks keep rescheduling but indexRefresh stops counting, which pauses the count
	 * check.
	 */
	public boolean isHoldRefresh = false;

	/**
	 * Polls once a second with a one-shot Timer that reschedules itself from each tick. The
	 * Handler belongs to the thread that calls this (onCreate, then each posted tick), so the tick
	 * body runs on that thread. The chain ends only when isEnableOrder is false at a tick, which
	 * finish() and onDestroy() arrange.
	 */
	private void checkOrderTime() {
		if (!isEnableOrder)
			return;

		final Handler handler = new Handler();
		final Timer timer = new Timer();
		int delay = 1000; // 1 second
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside its own task lets the timer's thread end after this single
				// run; the next tick makes a new Timer.
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {
						try {
							if (isEnableOrder) {
								if (!isHoldRefresh) {
									indexRefresh++;
									if (indexRefresh > Setting.updateTime) {
										indexRefresh = 0;
										reloadDetails2();
									}
								}
								checkOrderTime();
							}
						} catch (Exception e) {
							Global.addError("Acc270", e);
						}
					}
				});
			}
		}, delay);
	}

	@Override
	public void finish() {
		// Cleared before super.finish, so a tick already posted sees false and does not
		// reschedule.
		isEnableOrder = false;
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Cleared here as well for the case where the activity is destroyed without finish.
		isEnableOrder = false;
		super.onDestroy();
	}

	/******************************************************
	 ************** CLASS refresh *************
	 ******************************************************/
	public class refresh_click implements View.OnClickListener {

		public void onClick(View v) {
			reloadBillsThread();
		}
	}

	/******************************************************
	 ************** CLASS qr_click *************
	 ******************************************************/
	public class qr_click implements View.OnClickListener {

		public void onClick(View v) {
			// Request code 6 must match the check in onActivityResult, or the scan result is
			// ignored.
			Global.openBarcode(MapDelivery.this, 6);
		}
	}

}
