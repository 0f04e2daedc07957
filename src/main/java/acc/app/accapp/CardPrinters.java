package acc.app.accapp;

import common.AppGlobals;
import common.AppState;
import common.BillPrintJob;
import common.BindHelper;
import common.PosPrintJob;
import common.PrintJob;
import common.PrinterScanTask;
import common.SpinnerKeys;

import acc.app.acclib.CompanyPrinterSpinner;
import acc.app.acclib.ContactPrinterSpinner;
import acc.app.acclib.SizePaperSpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.CancelableTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.taldavik.account.R;

import java.sql.SQLException;

import printers.BillPreview;
import printers.BluetoothTask;
import printers.DiscoveryTask;
import printers.EpsonDiscoveryTask;
import printers.EpsonPrintThread;
import printers.ModelPrintTask;
import printers.PrinterTask;
import printers.ServerPrintTask;
import printers.TypePrintTask;

/**
 * Card for one printer record: company, model, connection type, paper size and print options, with
 * test-print and discovery buttons.
 */
public class CardPrinters extends BaseCardActivity {
	public static final int defaultIndex = 0;
	public Spinner spinnerModel;
	public ArbDBEditText editServer, editFooter;
	public CompanyPrinterSpinner companySpinner;
	public ContactPrinterSpinner contactSpinner;
	public SizePaperSpinner sizePaperSpinner;
	public CheckBox checkOpenDrawer, checkPrintImage, checkBuzzer;
	public ProgressBar progressBar;
	public CancelableTask pendingTask;
	/**
	 * Holds the company index the model list was last built for, not a model position. Starting at
	 * -1 makes the first refreshModelList call always build the list.
	 */
	public int lastModelIndex = -1;

	@Override
	public final void initView() {
		setContentView(R.layout.card_printers);
		startSetting();
	}

	/**
	 * The column order here is the order bindSave binds values in, so change both together.
	 */
	@Override
	public final void declareColumns() {
		addColumn("Company");
		addColumn("Model");
		addColumn("Server");
		addColumn("Footer");
		addColumn("Contact");
		addColumn("IsPrintImage");
		addColumn("IsBuzzer");
		addColumn("Size");
		addColumn("IsOpenDrawer");
	}

	/**
	 * Binds values in declareColumns order. Company, model, contact and size are stored as spinner
	 * positions, so reordering any spinner's entries changes what saved rows mean.
	 */
	@Override
	public final int bindSave(ArbDbStatement stmt, int index) throws SQLException {
		int i = index;
		stmt.bindInt(++i, companySpinner.getIndex());
		stmt.bindInt(++i, getModelIndex());
		stmt.bindStr(++i, editServer.getStr().trim());
		stmt.bindInt(++i, editFooter.getInt());
		stmt.bindInt(++i, contactSpinner.getIndex());
		// The index bindCheck returns is used as it is for the buzzer slot, with no ++i.
		i = BindHelper.bindCheck(checkPrintImage, stmt, ++i, i, 1);
		// The drawer wins over the buzzer. With both ticked, IsBuzzer is saved as false and
		// IsOpenDrawer as true. The test button applies the same rule to the checkbox itself.
		stmt.bindBool(i, checkOpenDrawer.isChecked() && checkBuzzer.isChecked() ? false : checkBuzzer.isChecked());
		stmt.bindInt(++i, sizePaperSpinner.getIndex());
		stmt.bindBool(++i, checkOpenDrawer.isChecked());
		return i;
	}

	@Override
	public final void clearForm(boolean addNew) {
		// addNew is not passed on; the base class always gets true.
		super.clearForm(true);

		try {
			// New-record defaults are footer 3, contact position 1 (printer type 2), print image
			// on and paper size position 2.
			companySpinner.setSelection(0);
			editServer.setText("");
			editFooter.setText("3");
			contactSpinner.setSelection(1);
			checkPrintImage.setChecked(true);
			checkBuzzer.setChecked(false);
			checkOpenDrawer.setChecked(false);
			sizePaperSpinner.setIndex(2);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc172", ex);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor c) throws Exception {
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
		// A saved model position beyond the end of the current list falls back to the first entry.
		int modelIndex = c.getInt("Model");
		if (spinnerModel.getCount() > modelIndex) {
			spinnerModel.setSelection(modelIndex);
		} else {
			spinnerModel.setSelection(0);
		}
	}

	/**
	 * Rebuilds the model spinner for the selected company and picks that company's default model.
	 * When the company has not changed since the last build it does nothing, so the current model
	 * choice stays.
	 */
	public final void refreshModelList() {
		int currentIndex = companySpinner.getIndex();
		if (lastModelIndex == currentIndex)
			return;
		lastModelIndex = currentIndex;
		if (currentIndex == 2) {
			// The task is created only for its context, which builds the adapter and resolves the
			// series names.
			PrinterTask task = new DiscoveryTask(this);
			ArrayAdapter<PrinterTask.ModelItem> adapter = new ArrayAdapter<PrinterTask.ModelItem>(task.context,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter.clear();
			// Each entry's position here is the stored model value for this company.
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_m10)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_m30)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_p20)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_p60)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_p60ii)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_p80)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t20)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t60)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t70)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t81)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t82)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t83)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t83iii)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t88)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t90)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t90kp)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_t100)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_u220)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_u330)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_l90)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_h6000)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_m30ii)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_ts100)));
			adapter.add(new PrinterTask.ModelItem(task.context.getString(R.string.printerseries_m50)));
			spinnerModel.setAdapter(adapter);
			// The default is position 6, the printerseries_t20 entry.
			spinnerModel.setSelection(6);
		} else if (currentIndex == 1) {
			spinnerModel.setAdapter(new ArrayAdapter<PrinterTask.ModelItem>(this, android.R.layout.simple_spinner_item));
			((ArrayAdapter<?>) spinnerModel.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).clear();
			for (String model : getResources().getStringArray(R.array.printer_list_mhm)) {
				((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).add(new PrinterTask.ModelItem(model));
			}
			spinnerModel.setSelection(0);
		} else if (currentIndex == 3) {
			spinnerModel.setAdapter(new ArrayAdapter<PrinterTask.ModelItem>(this, android.R.layout.simple_spinner_item));
			((ArrayAdapter<?>) spinnerModel.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).clear();
			for (String model : getResources().getStringArray(R.array.printer_list_bixolon)) {
				((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).add(new PrinterTask.ModelItem(model));
			}
			// The default is position 13, so the bixolon array must hold at least 14 entries.
			spinnerModel.setSelection(13);
		} else if (currentIndex == 4) {
			spinnerModel.setAdapter(new ArrayAdapter<PrinterTask.ModelItem>(this, android.R.layout.simple_spinner_item));
			((ArrayAdapter<?>) spinnerModel.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).clear();
			for (String model : getResources().getStringArray(R.array.printer_list_sunmi)) {
				((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).add(new PrinterTask.ModelItem(model));
			}
			spinnerModel.setSelection(0);
		} else {
			spinnerModel.setAdapter(new ArrayAdapter<PrinterTask.ModelItem>(this, android.R.layout.simple_spinner_item));
			((ArrayAdapter<?>) spinnerModel.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).clear();
			for (String model : getResources().getStringArray(R.array.printer_list_pc)) {
				((ArrayAdapter<PrinterTask.ModelItem>) spinnerModel.getAdapter()).add(new PrinterTask.ModelItem(model));
			}
			spinnerModel.setSelection(0);
		}
	}

	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_printers));
		pageName = "Printers";
		setupPage("card_printers", false, false);
		hasSearch = true;
		loadTable("Parts");
		spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
		editServer = (ArbDBEditText) findViewById(R.id.editServer);
		editFooter = (ArbDBEditText) findViewById(R.id.editFooter);
		companySpinner = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
		// A spinner bind failure is logged and setup goes on, leaving that spinner unbound.
		try {
			((CompanyPrinterSpinner) companySpinner).bind(this, null, SpinnerKeys.company);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}
		contactSpinner = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
		try {
			((ContactPrinterSpinner) contactSpinner).bind(this, null, SpinnerKeys.contact);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);
		checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);
		checkBuzzer = (CheckBox) findViewById(R.id.checkBuzzer);
		sizePaperSpinner = (SizePaperSpinner) findViewById(R.id.spinnerSizePaper);
		try {
			((SizePaperSpinner) sizePaperSpinner).bind(this, null, SpinnerKeys.sizePaper);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}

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

		AppGlobals.runtime.init();

		hasPrint = true;
		super.startSetting();

		// setEditable runs after super.startSetting(), so it is applied on top of the base setup.
		if (AppState.mode == 14) {
			setEditable(true);
		}
	}

	/**
	 * Maps the contact position to a printer type: 2 gives 3, 1 gives 2, anything else gives 1.
	 * DiscoveryButtonListener treats type 1 as Bluetooth, 2 as a scan and 3 as a fixed USB path.
	 */
	public final int getPrinterType() {
		int idx = contactSpinner.getIndex();
		return idx == 2 ? 3 : (idx == 1 ? 2 : 1);
	}

	public final void checkPaperSize() {
		try {
			// Only touches the paper size spinner; a failure is logged.
			sizePaperSpinner.getIndex();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc315", ex);
		}
	}

	/**
	 * Marks any pending task as cancelled before closing. A failure there is logged and finish
	 * still completes.
	 */
	@Override
	public final void finish() {
		try {
			if (pendingTask != null) {
				pendingTask.cancelled = true;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc315", ex);
		}
		super.finish();
	}

	public final int getModelIndex() {
		return spinnerModel.getSelectedItemPosition();
	}

	/**
	 * Prints a test page through ServerPrintTask with the given model. Company 1 comes here, and
	 * so does company 4 when useResolvedModel is set.
	 */
	public final void printTestPage(int model) {
		try {
			String server = editServer.getStr().trim();
			int contact = getPrinterType();
			PrinterTask task = new ServerPrintTask(this, server, model, contact, 1);
			task.openDrawer = checkOpenDrawer.isChecked();
			task.buzzer = checkBuzzer.isChecked();
			checkPaperSize();
			task.print(buildTestBitmap());
		} catch (Exception ex) {
			ArbGlobal.addError("Acc315", ex);
		}
	}

	/**
	 * Renders a sample from a POS record numbered below 10, or else from a bill numbered below 10,
	 * and returns only the first page. When neither exists or rendering fails, it shows the
	 * save-an-invoice message and returns null.
	 */
	public final Bitmap buildTestBitmap() {
		Bitmap[] bitmaps = null;
		try {
			String posId = AppContext.database().getValueGuid("Pos", "GUID", "Number < 10");
			if (!posId.equals("00000000-0000-0000-0000-000000000000")) {
				PrintJob prj = AppState.mode == 5 ? null
						: new PosPrintJob(sizePaperSpinner.getIndex(), false, false, editFooter.getInt(), posId);
				bitmaps = prj.render();
			} else {
				String billGUID = AppContext.database().getValueGuid("Bills", "GUID", "Number < 10");
				if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
					PrintJob prj;
					prj = new BillPrintJob(billGUID, false, sizePaperSpinner.getIndex(), editFooter.getInt(), false,
							false, false);
					bitmaps = prj.render();
				} else {
					showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc249", ex);
			showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
		}
		// A null result and an empty page array both yield null.
		if (bitmaps == null)
			return null;
		if (bitmaps.length == 0)
			return null;
		return bitmaps[0];
	}

	/**
	 * Sends a test print by company: 1 uses the server task, 2 Epson, 3 the type task, 4 the model
	 * task, and anything else shows an on-screen preview.
	 */
	public final class TestButtonListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// The drawer and the buzzer are exclusive. The buzzer is cleared in the form too,
			// matching what bindSave stores.
			if (checkOpenDrawer.isChecked() && checkBuzzer.isChecked()) {
				checkBuzzer.setChecked(false);
			}

			int company = companySpinner.getIndex();
			if (company == 1) {
				printTestPage(getModelIndex());
				return;
			}

			if (company == 2) {
				String server = editServer.getStr().trim();
				int contact = getPrinterType();
				if (AppFeatures.useEpsonV2) {
					EpsonDiscoveryTask task = new EpsonDiscoveryTask(CardPrinters.this, server, getModelIndex(),
							contact, 3);
					task.openDrawer = checkOpenDrawer.isChecked();
					task.buzzer = checkBuzzer.isChecked();
					checkPaperSize();
					// The bitmap is built here on the calling thread before EpsonPrintThread
					// starts, since buildTestBitmap can open a message dialog.
					Bitmap bitmap = buildTestBitmap();
					try {
						Context context = task.context;
						ProgressDialog dialog = ProgressDialog.show(context, "",
								context.getString(R.string.tested_please_wait), true);
						new EpsonPrintThread(task, bitmap, dialog).start();
					} catch (Exception ex) {
						ArbGlobal.addError("Printer008", ex);
					}
				} else {
					PrinterTask task = new DiscoveryTask(CardPrinters.this, server, getModelIndex(), contact, 3);
					task.openDrawer = checkOpenDrawer.isChecked();
					task.buzzer = checkBuzzer.isChecked();
					checkPaperSize();
					task.print(buildTestBitmap());
				}
				return;
			}

			if (company == 3) {
				String server = editServer.getStr().trim();
				int contact = getPrinterType();
				TypePrintTask task = new TypePrintTask(CardPrinters.this, server, getModelIndex(), contact, 4);
				task.openDrawer = checkOpenDrawer.isChecked();
				task.buzzer = checkBuzzer.isChecked();
				checkPaperSize();
				task.print(buildTestBitmap());
				return;
			}

			if (company == 4) {
				try {
					int model = getModelIndex();
					if (AppFeatures.useResolvedModel) {
						// resolveModel maps this company's model position for printTestPage, which
						// prints through ServerPrintTask.
						printTestPage(ModelPrintTask.resolveModel(model));
					} else {
						String server = editServer.getStr().trim();
						int contact = getPrinterType();
						PrinterTask task = new ModelPrintTask(CardPrinters.this, server, model, contact, 1);
						task.openDrawer = checkOpenDrawer.isChecked();
						task.buzzer = checkBuzzer.isChecked();
						checkPaperSize();
						task.print(buildTestBitmap());
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc315", ex);
				}
			} else {
				// No printer is involved; the sample is only shown in a preview.
				new BillPreview(CardPrinters.this).show("Bill", buildTestBitmap());
			}
		}
	}

	/**
	 * Company 2 always uses Epson discovery, whatever the contact type. Other companies branch on
	 * the printer type.
	 */
	public final class DiscoveryButtonListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				int company = companySpinner.getIndex();
				int contact = getPrinterType();
				ArbGlobal.addMes("discovery_click: index");
				if (company == 2) {
					if (AppFeatures.useEpsonV2) {
						discoverEpsonPrintersFiltered();
					} else {
						discoverEpsonPrinters();
					}
					return;
				}

				if (contact == 1) {
					// Without the Bluetooth connect permission the click does nothing.
					if (!AppGlobals.permissions.permissionREAD_BLUETOOTH_CONNECT()) {
						return;
					}
					BluetoothTask task = new BluetoothTask(CardPrinters.this);
					task.callback = new BluetoothTask.BluetoothCallback() {
					};
				} else if (contact == 3) {
					// USB does not scan; it puts a fixed device path into the server field.
					editServer.setText("/dev/bus/usb/001/002");
				} else if (contact == 2) {
					progressBar.setVisibility(View.VISIBLE);
					new PrinterScanTask(CardPrinters.this).start();
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc174", ex);
			}
		}
	}

	/**
	 * Runs Epson discovery for a fixed 7 seconds behind a modal dialog, then stops it and lets the
	 * task confirm the printer it found. The task fields are emptied first so only discovery
	 * results fill them.
	 */
	public final void discoverEpsonPrinters() {
		ArbGlobal.addMes("printDiscoveryEpson");
		int contact = getPrinterType();
		final DiscoveryTask task = new DiscoveryTask(this, "", getModelIndex(), contact, 3);
		task.discovery = true;
		task.server = "";
		task.model = "";
		task.text = "";

		FilterOption filter = new FilterOption();
		filter.setDeviceType(1);
		filter.setEpsonFilter(0);
		try {
			// A failed start is logged and the wait below still runs.
			Discovery.start(task.context, filter, task.listener);
		} catch (Exception e) {
			ArbGlobal.addError("Printer010", e);
		}
		try {
			final ProgressDialog progressDialog = ProgressDialog.show(CardPrinters.this, "", "Discovery. Please wait...",
					true);
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread a message queue, which Android
					// requires before a Handler can be created on it.
					Looper.prepare();
					try {
						// 7000 ms is the whole discovery window; an interrupt ends it early.
						sleep(7000);
					} catch (Exception ex) {
					}
					progressDialog.dismiss();
					try {
						Discovery.stop();
					} catch (Epos2Exception exc) {
						// Only ERR_PROCESSING returns before confirmPrinter. Any other stop error
						// falls through and still confirms.
						if (exc.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
							ArbGlobal.addError("Printer084", exc);
							return;
						}
					}
					task.confirmPrinter();
					Looper.loop();
					Looper.myLooper().quit();
				}
			};
			thread.start();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc450", ex);
		}
	}

	/**
	 * Same flow as discoverEpsonPrinters but with EpsonDiscoveryTask for the V2 path; keep the two
	 * in step.
	 */
	public final void discoverEpsonPrintersFiltered() {
		ArbGlobal.addMes("printDiscoveryEpson");
		int contact = getPrinterType();
		final EpsonDiscoveryTask task = new EpsonDiscoveryTask(this, "", getModelIndex(), contact, 3);
		task.discovery = true;
		task.server = "";
		task.model = "";
		task.text = "";

		FilterOption filter = new FilterOption();
		filter.setDeviceType(1);
		filter.setEpsonFilter(0);
		try {
			Discovery.start(task.context, filter, task.listener);
		} catch (Exception e) {
			ArbGlobal.addError("Printer010", e);
		}
		try {
			final ProgressDialog progressDialog = ProgressDialog.show(CardPrinters.this, "", "Discovery. Please wait...",
					true);
			Thread thread = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						sleep(7000);
					} catch (Exception ex) {
					}
					progressDialog.dismiss();
					try {
						Discovery.stop();
					} catch (Epos2Exception exc) {
						if (exc.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
							ArbGlobal.addError("Printer084", exc);
							return;
						}
					}
					task.confirmPrinter();
					Looper.loop();
					Looper.myLooper().quit();
				}
			};
			thread.start();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc450", ex);
		}
	}
}
