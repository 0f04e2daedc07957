/*
 * Base screen for reports. onCreate picks a portrait or landscape frame, inflates the layout a
 * subclass supplies, wires the title, favorites, OK and cancel controls, then calls startReport.
 * startReport binds the date and user editors, lets reloadColumn build the column table, and shows
 * one option checkbox for each column with a non-zero size. OK first checks the database
 * connection on a background thread, then runs clickOK on the UI thread. clickOK copies the
 * checkbox states into the columns, stores them in settings and passes the column table to
 * ReportPreview. A barcode scan result comes back through onActivityResult and reaches the
 * two-argument clickOK.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GeneralReport extends ArbDbOptionsActivity {
	public UsersEdit editUsers;
	public CalendarEdit editStartDate;
	public CalendarEdit editEndDate;
	public String title = "";
	
	/**
	 * Each hold GUID starts as the nil GUID and is replaced in startSeting only by a non-empty
	 * intent extra that differs from that value.
	 */
	public String cardHoldGUID = "00000000-0000-0000-0000-000000000000";
	public String billHoldGUID = "00000000-0000-0000-0000-000000000000";
	public String accountHoldGUID = "00000000-0000-0000-0000-000000000000";
	public String materialHoldGUID = "00000000-0000-0000-0000-000000000000";
	//********** Report
	public PreviewAdapter.ColReport[] colReport;

	/**
	 * Set in onCreate from Setting.isUseDateReportWin.
	 */
	public boolean isUseReportWin=false;
	/**
	 * Index of the last filled slot in colReport, -1 when none; addColumn increments it before
	 * writing, so the first column lands at 0.
	 */
	public int indexCol=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
				setContentView(R.layout.general_report_landscape);
			} else {
				setContentView(R.layout.general_report_portrait);
			}
			isUseReportWin = Setting.isUseDateReportWin();

			LinearLayout layoutButton = (LinearLayout) findViewById(R.id.layout_button);
			LayoutInflater inflater = getLayoutInflater();
			// The subclass layout is inflated with no parent so its views can be looked up before
			// its layout_report_main block is moved into layout_button below.
			View convertView = inflater.inflate(getLayoutID(), null);

			LinearLayout layoutReportMain = (LinearLayout) convertView.findViewById(R.id.layout_report_main);
			
			// Here getTitleID returns -1, so a subclass overrides it; a missing resource id makes
			// getString throw, and the catch logs Acc969 with an empty title.
			title = getString(getTitleID());
			
			TextView t1 = (TextView) findViewById(R.id.textTitle);
			t1.setText(title);
			t1.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
			t1.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
			
			ImageView image2 = (ImageView) findViewById(R.id.imageFavorites);
			image2.setOnClickListener(new ArbDbStyleActivity.fav_clicker());
			image2.setOnLongClickListener(new ArbDbStyleActivity.fav_delete_clicker());
			// The favorites row is shown only in the Account, Business1 and POS app modes.
			if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp==ArbDbTypeApp.ModeApp.POS) 
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			
			//******************************************************************* Button ******
			ArbDbButton buttonOK = (ArbDbButton) convertView.findViewById(R.id.arb_db_buttonOK);
			buttonOK.setImage(this, R.drawable.but_ok);
			buttonOK.setOnClickListener(new ok_clicker());
			buttonOK.setOnLongClickListener(new latin_clicker());

			ArbDbButton buttonCancel = (ArbDbButton) convertView.findViewById(R.id.arb_db_buttonCancel);
			buttonCancel.setOnClickListener(new ArbDbStyleActivity.close_click());
			buttonCancel.setImage(this, R.drawable.but_cancel);
			//------------------------------------------------------------------------------------------------
			startReport(convertView);
			
			layoutButton.addView(layoutReportMain);
			
			Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false, false);
			// The end date is set to today after Setting.settingLayout has run.
			editEndDate.dateNow();
			gravityTextView(R.id.layout_setting);
			startSeting();
		} catch (Exception e) {
			Global.addError("Acc969", e,title);
		}
	}

	/**
	 * Layout resource a subclass overrides; -1 is not a usable layout id.
	 */
	public int getLayoutID() {
		return -1;
	}
	
	public int getTitleID() {
		return -1;
	}
	
	/**
	 * Order matters: the start date is set to the year's start, then the users are loaded, then
	 * reloadColumn runs before setOptionView reads colReport. If reloadColumn never calls
	 * startColumn, colReport stays null and setOptionView logs Acc295.
	 */
	public void startReport(View convertView) {
		editStartDate = (CalendarEdit) convertView.findViewById(R.id.editStartDate);
		editStartDate.execute(this);
		editStartDate.startYearReport();
		
		editEndDate = (CalendarEdit) convertView.findViewById(R.id.editEndDate);
		editEndDate.execute(this);
		
		loadUsers(convertView);
		reloadColumn();
		setOptionView();
	}

	/**
	 * Empty hook where a subclass builds its columns with startColumn followed by the addColumn
	 * helpers.
	 */
	public void reloadColumn() {
		
	}
	
	/**
	 * Errors are swallowed so a layout without editUsers still opens; in that case the execute
	 * call throws and is caught, and editUsers is left null.
	 */
	public void loadUsers(View convertView) {
		try {
			editUsers = (UsersEdit) convertView.findViewById(R.id.editUsers);
			editUsers.execute(this);
		} catch (Exception e) {
		}
	}

	/**
	 * The back button goes through finish and then quit, so it follows the same exit path as the
	 * cancel button.
	 */
	public void onBackPressed() {
		finish();
	}
	
	public void finish() {
		quit();
	}
	
	/**
	 * When super.quit returns true it has handled the exit itself and quitFinish is skipped; the
	 * method returns true either way.
	 */
	public boolean quit() {
		if (super.quit()) return true;
		quitFinish();
		return true;
	}

	private void startSeting() {
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			
			ImageView i = (ImageView) findViewById(R.id.imageMenu);
			i .setOnClickListener(new ArbDbStyleActivity.close_click());
			
			i = (ImageView) findViewById(R.id.imageSave);
			i .setOnClickListener(new save_click());
			
			i = (ImageView) findViewById(R.id.imageRestart);
			i .setOnClickListener(new restart_click());

		} catch (Exception e) {
			Global.addError("Acc238", e);
		}

		// textOption is aligned right only when gravityTextView reports that layoutReports needs
		// it.
		if (gravityTextView(R.id.layoutReports)) ((TextView) findViewById(R.id.textOption)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		try {
			String s;
			// Each extra is read in its own try block. A missing key gives null, s.equals then
			// throws, and only that one GUID is skipped.
			if (getIntent().getExtras() != null) {
				s = getIntent().getExtras().getString("AccountGUID");
				if (!s.equals("") && !s.equals("00000000-0000-0000-0000-000000000000")) accountHoldGUID = s;
				Global.addMes("accountHoldGUID: " + accountHoldGUID);
			}
		} catch (Exception e) {
		}
		
		try {
			String s;
			if (getIntent().getExtras() != null) {
				s = getIntent().getExtras().getString("GUID");
				if (!s.equals("") && !s.equals("00000000-0000-0000-0000-000000000000")) cardHoldGUID = s;
				Global.addMes("cardHoldGUID: " + cardHoldGUID);
			}
		} catch (Exception e) {
		}
		
		try {
			String s;
			if (getIntent().getExtras() != null) {
				s = getIntent().getExtras().getString("BillGUID");
				if (!s.equals("") && !s.equals("00000000-0000-0000-0000-000000000000")) billHoldGUID = s;
				Global.addMes("billHoldGUID: " + billHoldGUID);
			}
		} catch (Exception e) {
		}
		try {
			String s;
			if (getIntent().getExtras() != null) {
				s = getIntent().getExtras().getString("MaterialGUID");
				if (!s.equals("") && !s.equals("00000000-0000-0000-0000-000000000000")) materialHoldGUID = s;
				Global.addMes("materialHoldGUID: " + materialHoldGUID);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A normal tap runs the report with isLatin false.
	 */
	private class ok_clicker implements View.OnClickListener {
		public void onClick(View v) {
			clickOKThreed(false);
		}
	}

	/**
	 * A long press runs the same report with isLatin true and consumes the event.
	 */
	private class latin_clicker implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			clickOKThreed(true);
			return true;
		}
	}
	
	/**
	 * The connection check runs off the UI thread. On failure a message is shown and clickOK never
	 * runs. On success clickOK is posted back to the UI thread because it touches views.
	 */
	public void clickOKThreed(final boolean isLatin) {
		Thread thread1 = new Thread() {
			public void run() {
				try {
					if (!Global.isCheckConnect(GeneralReport.this)) {
						Global.showMes(R.string.meg_error_connecting_database);
						return;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								clickOK(isLatin);
							} catch (Exception e) {
								Global.addError("Acc272", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("Acc713", e);
				}
			}
		};
		thread1.start();
	}

	/**
	 * Calls setColumn, then the overload with an empty barcode, which skips setColumn here, so the
	 * columns are saved once.
	 */
	public void clickOK(boolean isLatin) {
		setColumn();
		clickOK(isLatin, "");
	}
	
	/**
	 * A non-empty barcode arrives from onActivityResult, which has not saved the checkbox states
	 * yet, so setColumn runs here.
	 */
	public void clickOK(boolean isLatin, String barcode) {
		if (!barcode.equals("")) {
			setColumn();
		}
	}

	
	/**
	 * Sends options to the layout_options_add container by default.
	 */
	public void startOption(ArbDbSQL con1, String strGroups, int tit) {
		startOption(con1, strGroups, R.id.layout_options_add, tit);
	}
	
	public class save_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// A true save flag makes settingLayout store the current setting values under
				// optionSaveGUID.
				Setting.settingLayout(GeneralReport.this, R.id.layout_setting, optionSaveGUID, true, false);
				Global.showMes(R.string.meg_save_successfully);
			} catch (Exception e) {
			}
		}
	}
	
	public void searchBarcode(String sGUID) {
		
	}
	/**
	 * Request code 6 carries a scan result. SCAN_RESULT is trimmed, passed to searchBarcode and
	 * then to clickOK. A null data intent throws, and the catch logs Acc347.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					String sGUID = data.getStringExtra("SCAN_RESULT").trim();
					searchBarcode(sGUID);
					clickOK(false, sGUID);
				} else if (resultCode == RESULT_CANCELED) {
					Global.showMes(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				Global.addError("Acc347", e);
			}
		}
	}
	
	/**
	 * The int-title overloads translate the resource through Global.getLang; the String overloads
	 * use the title as given.
	 */
	public PreviewAdapter.ColReport addColumnStr(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.String, Global.getLang(tit));
	}
	public PreviewAdapter.ColReport addColumnStr(double f, String name, String tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.String, tit);
	}
	
	/**
	 * A GUID column gets size 0 and its field name as title, so setOptionView gives it no
	 * checkbox.
	 */
	public PreviewAdapter.ColReport addColumnGuid(String name) {
		return addColumn(0, name, ArbDbCardGeneral.TTypeField.Guid, name);
	}
	
	public PreviewAdapter.ColReport addColumnPrice(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.Price, Global.getLang(tit));
	}
	public PreviewAdapter.ColReport addColumnPrice(double f, String name, String tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.Price, tit);
	}
	
	public PreviewAdapter.ColReport addColumnQty(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.Qty, Global.getLang(tit));
	}
	
	public PreviewAdapter.ColReport addColumnDate(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.Date, Global.getLang(tit));
	}
	
	public PreviewAdapter.ColReport addColumnTime(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.Time, Global.getLang(tit));
	}
	
	public PreviewAdapter.ColReport addColumnDateTime(double f, String name, int tit) {
		return addColumn(f, name, ArbDbCardGeneral.TTypeField.DateTime, Global.getLang(tit));
	}
	
	public PreviewAdapter.ColReport addColumn(double f, String name, ArbDbCardGeneral.TTypeField t, int tit) {
		return addColumn(f, name, t, Global.getLang(tit));
	}

	/**
	 * Fills the next slot and makes it visible by default. Slots are capped by startColumn: after
	 * startColumn(3) the calls fill indices 0, 1 and 2, and a fourth call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PreviewAdapter.ColReport addColumn(double f, String name, ArbDbCardGeneral.TTypeField t, String tit) {
		indexCol++;
		colReport[indexCol] = new PreviewAdapter.ColReport();
		colReport[indexCol].field = name;
		colReport[indexCol].name = tit;
		colReport[indexCol].size1 = f;
		colReport[indexCol].type = t;
		colReport[indexCol].isView=true;
		return colReport[indexCol];
	}

	/**
	 * Linear search by field name that returns the first match, or null when no column has that
	 * field.
	 */
	public PreviewAdapter.ColReport getColumn(String name) {
		for (int i=0; i<colReport.length; i++) 
			if (colReport[i].field.equals(name)) return colReport[i];
		return null;
	}
	
	/**
	 * Resets indexCol and allocates a fresh table, dropping any earlier columns; call it before
	 * the addColumn helpers.
	 */
	public void startColumn(int count) {
		indexCol=-1;
		colReport = new PreviewAdapter.ColReport[count];
	}
	
	private void setOptionView() {
		try {
			restartButtonMain();
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_options);
			
			// columns with size 0 are hidden and get no option entry
			String[] str1 = new String[colReport.length];
			String[] str2 = new String[colReport.length];
			for (int i=0;i<colReport.length;i++) {
				if (colReport[i].size1==0) {
					str1[i] = "";
					str2[i] = "";
				}
				else {
					str1[i] = colReport[i].field;
					str2[i] = colReport[i].name;
				}
			}
			
			layout1.addView(getPartMain(Global.getLang(R.string.view_option), str1, str2, false, false));
	
			CheckBox checkBoxPart;
			// Checkboxes are found by the column's display name. Each is restored from the setting
			// key optionSaveGUID + "_" + field, defaulting to isView. For example, optionSaveGUID
			// "R1" and field "Price" give the key "R1_Price".
			for (int i=0;i<colReport.length;i++) {
				if (colReport[i].size1!=0) {
					checkBoxPart = getCheckBoxPart(colReport[i].name);
					if (checkBoxPart!=null) {
						checkBoxPart.setChecked(Setting.getBool(optionSaveGUID+"_"+colReport[i].field, colReport[i].isView));
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Acc295", e);
		}
	}

	/**
	 * Reverse of setOptionView: each shown checkbox's state goes into isView and is stored under
	 * the same key. The whole table then goes to ReportPreview, and saveOption runs.
	 */
	public void setColumn() {
		try {
			CheckBox checkBoxPart;
			for (int i=0;i<colReport.length;i++) {
				if (colReport[i].size1!=0) {
					checkBoxPart = getCheckBoxPart(colReport[i].name);
					if (checkBoxPart!=null) {
						colReport[i].isView = checkBoxPart.isChecked();
						Setting.setBool(optionSaveGUID+"_"+colReport[i].field, colReport[i].isView);
					}
				}
			}
			ReportPreview.setColumn(colReport);
			saveOption();
		} catch (Exception e) {
			Global.addError("Acc400", e);
		}
	}
	
	//-----------------------operation------------------------------------------------------
	public class restart_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(GeneralReport.this);
				builder.setMessage(getLang(R.string.meg_sure_settings_reset_default));
				builder.setCancelable(false);
				builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							Setting.settingLayout(GeneralReport.this, R.id.layout_setting, optionSaveGUID, false, true);
							Global.showMes(R.string.reset_default);
							finish();
						} catch (Exception e) {
						}
					}
				});
				builder.setNegativeButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} catch (Exception e) {
				Global.addError("Acc713", e);
			}
		}
	}
}
