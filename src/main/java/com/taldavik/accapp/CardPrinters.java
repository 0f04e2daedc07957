package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CompanyPrinterSpinner;
import com.taldavik.acclib.ContactPrinterSpinner;
import com.taldavik.acclib.SizePaperSpinner;
import com.dalvevex.arbdatabase.ArbAutoIP;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbprintgeneral.ArbDeviceBluetooth;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterBixolon;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterEpsonNew;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for one printer record: company, model, connection type, paper size and print options, with
 * test-print and discovery buttons.
 */
public class CardPrinters extends ArbDbCardGeneral {
	public Spinner spinnerModel;
	public ArbDBEditText editServer, editFooter;
	public CompanyPrinterSpinner companySpinner;
	public ContactPrinterSpinner contactSpinner;
	public SizePaperSpinner sizePaperSpinner;
	public CheckBox checkOpenDrawer, checkPrintImage, checkBuzzer;
	public ProgressBar progressBar;
	/**
	 * The network search running, stopped when the card closes.
	 */
	public ArbAutoIP pendingTask;
	/**
	 * Holds the company index the model list was last built for, not a model position. Starting at
	 * -1 makes the first refreshModelList call always build the list.
	 */
	public int lastModelIndex = -1;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_printers);
		startSetting();
	}

	/**
	 * The column order here is the order addAndModifiedRowFiled binds values in, so change both
	 * together.
	 */
	@Override
	public void setStartFields() {
		addField("Company", TTypeField.Int);
		addField("Model", TTypeField.Int);
		addField("Server", TTypeField.String);
		addField("Footer", TTypeField.Int);
		addField("Contact", TTypeField.Int);
		addField("IsPrintImage", TTypeField.Boolean);
		addField("IsBuzzer", TTypeField.Boolean);
		addField("Size", TTypeField.Int);
		addField("IsOpenDrawer", TTypeField.Boolean);
	}

	/**
	 * Binds values in setStartFields order. Company, contact and size are stored as spinner
	 * positions, the model as the model value of the chosen entry.
	 */
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt, int index) {
		int i = index;
		try {
			stmt.bindInt(++i, companySpinner.getIndex());
			stmt.bindInt(++i, getModelIndex());
			stmt.bindStr(++i, editServer.getStr().trim());
			stmt.bindInt(++i, editFooter.getInt());
			stmt.bindInt(++i, contactSpinner.getIndex());
			stmt.bindBool(++i, checkPrintImage.isChecked());
			// The drawer wins over the buzzer. With both ticked, IsBuzzer is saved as false and
			// IsOpenDrawer as true. The test button applies the same rule to the checkbox itself.
			stmt.bindBool(++i, checkOpenDrawer.isChecked() && checkBuzzer.isChecked() ? false : checkBuzzer.isChecked());
			stmt.bindInt(++i, sizePaperSpinner.getIndex());
			stmt.bindBool(++i, checkOpenDrawer.isChecked());
		} catch (Exception ex) {
			Global.addError("Acc575", ex);
		}
		return i;
	}

	@Override
	public void clearRow(boolean addNew) {
		// addNew is not passed on; the base class always gets true.
		super.clearRow(true);

		try {
			// New-record defaults are footer 3, network connection, print image on and the
			// 80 mm paper.
			companySpinner.setSelection(0);
			editServer.setText("");
			editFooter.setText("3");
			contactSpinner.setSelection(1);
			checkPrintImage.setChecked(true);
			checkBuzzer.setChecked(false);
			checkOpenDrawer.setChecked(false);
			sizePaperSpinner.setIndex(1);
		} catch (Exception ex) {
			Global.addError("Acc172", ex);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			// The company is set and the model list rebuilt before the model is chosen, because
			// refreshModelList replaces the adapter and sets its own default selection.
			companySpinner.setSelection(c.getInt("Company"));
			refreshModelList();
			editServer.setText(c.getStr("Server"));
			editFooter.setInt(c.getInt("Footer"));
			contactSpinner.setSelection(c.getInt("Contact"));
			checkPrintImage.setChecked(c.getBool("IsPrintImage"));
			checkBuzzer.setChecked(c.getBool("IsBuzzer"));
			sizePaperSpinner.setIndex(c.getInt("Size"));
			checkOpenDrawer.setChecked(c.getBool("IsOpenDrawer"));
			// The entry holding the saved model value is chosen; an unknown value falls back to
			// the first entry.
			int model = c.getInt("Model");
			spinnerModel.setSelection(0);
			for (int i = 0; i < spinnerModel.getCount(); i++) {
				if (((ArbPrinterBase.SpnModelsItem) spinnerModel.getItemAtPosition(i)).getModelConstant() == model) {
					spinnerModel.setSelection(i);
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc1054", ex);
		}
	}

	/**
	 * Rebuilds the model spinner for the selected company and picks that company's default model.
	 * When the company has not changed since the last build it does nothing, so the current model
	 * choice stays.
	 */
	public void refreshModelList() {
		int currentIndex = companySpinner.getIndex();
		if (lastModelIndex == currentIndex)
			return;
		lastModelIndex = currentIndex;
		if (currentIndex == 2) {
			// The Epson list; its default is the T20 entry.
			new ArbPrinterEpsonNew(this).loadModel(spinnerModel);
		} else if (currentIndex == 1) {
			new ArbPrinterBase(this).loadModel2(spinnerModel, R.array.printer_list_mhm, 0);
		} else if (currentIndex == 3) {
			// The default is position 13, so the bixolon array must hold at least 14 entries.
			new ArbPrinterBase(this).loadModel2(spinnerModel, R.array.printer_list_bixolon, 13);
		} else {
			new ArbPrinterBase(this).loadModel2(spinnerModel, R.array.printer_list_pc, 0);
		}
	}

	@Override
	public void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_printers));
		tableName = "Printers";
		setAllowUser("card_printers");
		deleteTable = new ArbDbSearchActivity.DeleteTables[1];
		addDeleteTable(0, "Parts");
		spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
		editServer = (ArbDBEditText) findViewById(R.id.editServer);
		editFooter = (ArbDBEditText) findViewById(R.id.editFooter);
		companySpinner = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
		companySpinner.execute(this);
		contactSpinner = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
		contactSpinner.execute(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);
		checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);
		checkBuzzer = (CheckBox) findViewById(R.id.checkBuzzer);
		sizePaperSpinner = (SizePaperSpinner) findViewById(R.id.spinnerSizePaper);
		sizePaperSpinner.execute(this);
		refreshModelList();

		((Button) findViewById(R.id.buttonTest)).setOnClickListener(new TestButtonListener());
		((Button) findViewById(R.id.buttonDiscovery)).setOnClickListener(new DiscoveryButtonListener());
		// Changing the company rebuilds the model list. refreshModelList skips the work when the
		// index is unchanged.
		companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
				refreshModelList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});

		super.startSetting();
	}

	/**
	 * Stops a running network search before closing.
	 */
	@Override
	public void finish() {
		try {
			if (pendingTask != null) {
				pendingTask.isStop = true;
			}
		} catch (Exception ex) {
			Global.addError("Acc315", ex);
		}
		super.finish();
	}

	/**
	 * The model value of the chosen entry.
	 */
	public int getModelIndex() {
		return ((ArbPrinterBase.SpnModelsItem) spinnerModel.getSelectedItem()).getModelConstant();
	}

	/**
	 * The test page for the form's printer: company, user and server, in the form's paper size
	 * (A4 for a general printer).
	 */
	public Bitmap buildTestBitmap() {
		String user = "";
		try {
			user = Global.conSync().getValueStr("Users", Global.getFieldName(), "GUID = '" + Global.userGUID + "'", "");
		} catch (Exception ex) {
			Global.addError("Acc249", ex);
		}
		int size = companySpinner.getIndex() == 0 ? -1 : sizePaperSpinner.getIndex();
		return new TestPrint().Excute(Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, false, size,
				editFooter.getInt(), companySpinner.getSelectedItem().toString(), user, editServer.getStr().trim());
	}

	/**
	 * Prints the test page on the form's printer as it is, without saving it: a general printer
	 * through Android printing, the others through their driver.
	 */
	public final class TestButtonListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// The drawer and the buzzer are exclusive. The buzzer is cleared in the form too,
			// matching what is saved.
			if (checkOpenDrawer.isChecked() && checkBuzzer.isChecked()) {
				checkBuzzer.setChecked(false);
			}
			try {
				Bitmap bmp = buildTestBitmap();
				if (bmp == null) return;
				int company = companySpinner.getIndex();
				if (company == 0) {
					new ArbPrinterGlobal(CardPrinters.this).printPageA4("Test", bmp, 1);
					return;
				}
				String server = editServer.getStr().trim();
				ArbPrinterClass.TypeConnection contact = ArbPrinterClass.getTypeConnection(contactSpinner.getIndex());
				ArbPrinterClass.PrinterCompany printerCompany = ArbDbPrinterGlobal.getPrinterName(company);
				ArbPrinterBase printer;
				if (company == 2) {
					printer = new ArbPrinterEpsonNew(CardPrinters.this, server, getModelIndex(), contact, printerCompany);
				} else if (company == 3) {
					printer = new ArbPrinterBixolon(CardPrinters.this, server, getModelIndex(), contact, printerCompany);
				} else {
					printer = new ArbPrinterGolden(CardPrinters.this, server, getModelIndex(), contact, printerCompany);
				}
				printer.isBuzzer = checkBuzzer.isChecked();
				printer.footerPrint = editFooter.getInt();
				printer.open();
				printer.printBill(bmp, checkOpenDrawer.isChecked(), 1);
			} catch (Exception ex) {
				Global.addError("Acc315", ex);
			}
		}
	}

	/**
	 * Fills the server field: Epson discovery for an Epson printer, else by connection type -
	 * a paired Bluetooth device, a network search for a printer port, or the fixed USB path.
	 */
	public final class DiscoveryButtonListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				int company = companySpinner.getIndex();
				int contact = contactSpinner.getIndex();
				Global.addMes("discovery_click: index");
				if (company == 2) {
					discoverEpsonPrinters();
					return;
				}

				if (contact == 0) {
					ArbDeviceBluetooth bluetooth = new ArbDeviceBluetooth(CardPrinters.this);
					bluetooth.setOnSetDevice(new ArbDeviceBluetooth.OnSetDevice() {
						public void onSetDevice(String device) {
							editServer.setText(device);
						}
					});
				} else if (contact == 2) {
					// USB does not scan; it puts a fixed device path into the server field.
					editServer.setText("/dev/bus/usb/001/002");
				} else if (contact == 1) {
					progressBar.setVisibility(View.VISIBLE);
					pendingTask = new ArbAutoIP(9100);
					new Thread() {
						public void run() {
							final String ip = pendingTask.getAutoIP();
							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setVisibility(View.GONE);
									if (!ip.equals("")) editServer.setText(ip);
								}
							});
						}
					}.start();
				}
			} catch (Exception ex) {
				Global.addError("Acc174", ex);
			}
		}
	}

	/**
	 * Runs Epson discovery for a fixed 7 seconds, then stops it and puts the printer found, if
	 * any, into the form.
	 */
	public void discoverEpsonPrinters() {
		Global.addMes("printDiscoveryEpson");
		final ArbPrinterEpsonNew task = new ArbPrinterEpsonNew(this);
		task.startDiscovery();
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// 7000 ms is the whole discovery window.
					sleep(7000);
				} catch (Exception ex) {
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							progressBar.setVisibility(View.GONE);
							if (task.isRunDiscovery) task.endDiscovery();
							if (!task.targetPrinter.equals("")) {
								editServer.setText(task.targetPrinter);
								contactSpinner.setSelection(task.typeConnection == ArbPrinterClass.TypeConnection.Bluetooth ? 0
										: task.typeConnection == ArbPrinterClass.TypeConnection.Network ? 1 : 2);
								for (int i = 0; i < spinnerModel.getCount(); i++) {
									if (((ArbPrinterBase.SpnModelsItem) spinnerModel.getItemAtPosition(i)).getModelConstant() == task.modelPrinter) {
										spinnerModel.setSelection(i);
									}
								}
							}
						} catch (Exception ex) {
							Global.addError("Acc450", ex);
						}
					}
				});
			}
		}.start();
	}
}
