/*
 * Runs an Android form for entering, saving, reloading and printing a one-line bond with optional
 * currency and VAT. onCreate reads the pattern row from BondsPatterns into patternSettings, then
 * startSetting wires the views and listeners around those settings. Saving writes a Bonds header
 * row and one entry item for the face account through ItemsHelper. Loading joins the header with
 * its entry lines and taxes, rebuilds the amount, VAT value and VAT rate, then applies them on the
 * UI thread. The initialized flag is shared by the text watchers and updateTotals so that VAT
 * fields written by code do not set off the watchers again.
 */
package acc.app.accapp;

import a.AccBaseForm;
import a.AppState;
import a.ItemsHelper;
import a.LongPressMenu;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BarcodeParser;
import acc.db.arbdatabase.PatternSettings;
import acc.db.arbdatabase.EntryItem;
import acc.db.arbdatabase.BondRecord;
import acc.db.arbdatabase.AccountsBase;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.GuidEvent;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.PrintSetup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Extends AccBaseForm, which supplies the record state used throughout: recordGuid, recordNumber,
 * entryGuid, patternsGuid, patternSettings and notesEdit, plus the save and print helpers this
 * class calls.
 */
public class BondsSmart extends AccBaseForm {
	// Objects Form
	public CalendarEdit dateEdit ;
	public ArbDbEditButton numberButton;
	/**
	 * Holds the currency exchange rate; getCurrencyValue and saveEntryItems read it, and it is
	 * fixed at 1 and disabled while the spinner is on its default currency.
	 */
	public ArbDBEditTotal  tieTotal;
	public ArbDBEditText  amountEdit ;
	public ArbDBEditText vatValueEdit ;
	public ArbDBEditText  vatRateEdit ;
	/**
	 * Its layout is made INVISIBLE in onCreate, so only its text colour is ever changed, in
	 * updateTotals.
	 */
	public ArbDBEditTotal  debitTotal ;
	/**
	 * Shows the bond amount as a total; updateTotals writes it on every recalculation.
	 */
	public ArbDBEditTotal  creditTotal ;
	public ArbDBEditTotal  vatTotal ;
	public CurrencySpinner currencySpinner;
	/**
	 * Intermediary account, written to Bonds.AccountGUID and passed to saveEntry as the entry's
	 * account.
	 */
	public AccountsEdit accountEdit ;//واسطه
	/**
	 * Face account, which becomes the account of the single entry item carrying the debit or
	 * credit amount.
	 */
	public AccountsEdit faceAccountEdit ;//قيمته
	public CostEdit costEdit;
	public ArbDbButton originButton ;

	/**
	 * Set in onCreate before startSetting; when true, face-account choices are limited to children
	 * of the default face account and resetForm does not preselect that default.
	 */
	public boolean hasParentAccount=false; // the default face account has child accounts
	/**
	 * True only after onCreate finishes; code that writes VAT fields sets it to false first so the
	 * VAT text watchers skip those writes.
	 */
	public boolean initialized=false;

	// Objects
	public final ItemsHelper itemsHelper = new ItemsHelper();

	/**
	 * Spinner position for which the rate was last set; -1 after the default currency is picked,
	 * so the next non-default pick always fetches a rate. loadBond and applyRecord set it to the
	 * loaded position so the selection event that follows keeps the saved rate.
	 */
	public int currencyIndex=-1;
	public static final int DEFAULT_INDEX=0;
	
	//##########################################
    //##########################################
	//########## Overrides Methods ##########

	@Override
	public final String getReportName(boolean isRetail) {
		// Combines the retail or non-retail report prefix, the fixed name "BondSmart" and the
		// app-wide suffix.
		return BackupStorage.buildName(AppSettings2.getReportPrefix(isRetail),"BondSmart",AppContext.getReportSuffix());
	}

	@Override
	public final void reloadOnLoad(final boolean isOnResult, final boolean isActivated) {
        // Posted to the UI thread because resetForm touches views; the form is reset only when
        // called from a result and resetOnLoad is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
					if(isOnResult && AppSettings2.resetOnLoad){
						resetForm(); // New
					}
                } catch (Exception e) {
                	ArbGlobal.addError("Acc823", e );
                }
            }
        });
    }
	@Override
	public final void reloadOnResult(final boolean isOnResult, final boolean isActivated) {
        // With resetOnResult on, a result clears the form; with it off, activation reloads the
        // current record by recordGuid and recordNumber. loadBond throws checked exceptions, which
        // are logged under this code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
					if(isOnResult && AppSettings2.resetOnResult){
						resetForm(); // New
					}else if(isActivated && !AppSettings2.resetOnResult){
						loadBond(recordGuid,recordNumber);
					}	
                } catch (Exception e) {
                	ArbGlobal.addError("Acc822", e );
                }
            }
        });
    }

	//##########################################
    //##########################################
	//########## Start Methods ##########
	@Override
	public final void startSetting() {
		// Called from onCreate once patternSettings and hasParentAccount are filled. numberWhere
		// limits the next-number lookup in insertRecord to this pattern, and the extended form
		// also leaves out recycle-bin rows.
		numberField = "Number";
		dateField = "Date";
		sortField = "Date";
		numberWhere = " (BondsPatternsGUID = '" + quoteText(patternsGuid) + "') ";
		numberWhereExtended = " (BondsPatternsGUID = '" + quoteText(patternsGuid) + "') and (IsRecycleBin = 0) ";
		tableName = "Bonds";
		loadPattern(patternsGuid, true, false);
		
		// Flags read by AccBaseForm: deleting is off and updating existing bonds is on.
		canDelete = false;
		useCollection = false;
		canUpdate = true;
		isReset = true ;
		updateBarcode = false ;
		// The bill-image panel appears only when the feature is on; insertRecord and updateRecord
		// reload the image under the same flag.
		hasBillImage = AppFeatures.useBillImages  ;
		if ( hasBillImage ) {
			findViewById(R.id.include_bill_image ).setVisibility( View.VISIBLE );

		}
		
		// Objects Form
		dateEdit = ( CalendarEdit) findViewById(R.id.editDate ) ;
		dateEdit.init( this ) ;
		//نموذج وبه أمكانية تعديل التاريخ
		if (!patternSettings.isFieldDateEdit || !AppState.isAllowed("allow_changes_date" ))  {
			dateEdit.setEnabled(false );	
		}		
		numberButton = ( ArbDbEditButton) findViewById(R.id.editNumberRegester ) ;
		
		accountEdit = ( AccountsEdit) findViewById(R.id.editAccounts ) ;
		accountEdit.titleView = ( TextView ) findViewById(R.id.textAccounts ) ;
		accountEdit.init(this );
		if (patternSettings.type == 3 ){ // واجهة إدارية فأعتبر الرئيسي بمصف الموظف
			// Pattern type 3 relabels the face account's title view, which is textAccuntBund, with
			// the employee string.
			TextView adress = ( TextView) findViewById(R.id.textAccuntBund ) ;
			adress.setText(AppContext.getLang(R.string.employee));
		}
		faceAccountEdit = ( AccountsEdit) findViewById(R.id.editAccFace ) ;
		faceAccountEdit.titleView = ( TextView ) findViewById(R.id.textAccuntBund ) ;
		// The account editor keeps these two columns of the chosen account; loadHeldCost reads
		// them back as the force-cost flag and the cost GUID.
		faceAccountEdit.hold1Field = "IsForceCostCenter";
		faceAccountEdit.hold2Field = "CostGUID";
		
		faceAccountEdit.init(this );
		// limit the face accounts to the children of the default face account
		if (this.hasParentAccount && !patternSettings.defFaceAccountGuid.equals ("00000000-0000-0000-0000-000000000000") ) {
			// Adds the parent filter to any existing condition; for example "" becomes
			// "(ParentGUID = 'X')", while "A" becomes "A and (ParentGUID = 'X')".
			if (!faceAccountEdit.sqlWhere.equals("")) {
				faceAccountEdit.sqlWhere += " and " ;
			}
			faceAccountEdit.sqlWhere += "(ParentGUID = '" + patternSettings.defFaceAccountGuid + "')" ;
		}

		if (patternSettings.isNotChangeAccount ) {//لايتم تغيير الحساب الواسطة
			accountEdit.setEnabled(false) ;
		}
		
		amountEdit = ( ArbDBEditText) findViewById(R.id.editAmount ) ;
		vatValueEdit = ( ArbDBEditText) findViewById(R.id.editVatValue ) ;
		vatRateEdit = ( ArbDBEditText) findViewById(R.id.editVatRate ) ;

		currencySpinner = ( CurrencySpinner) findViewById(R.id.spinnerCurrency ) ;
		currencySpinner .init(this, false, false);
		
		costEdit = ( CostEdit) findViewById(R.id.editCost ) ;
		costEdit.titleView = ( TextView ) findViewById(R.id.textCost ) ;
		costEdit.init(this );
		tieTotal = ( ArbDBEditTotal ) findViewById(R.id.editTie ) ;
		
		// Set Value
		try {
			// Starts on the default currency with a rate of 1; the index stored here is compared
			// with later spinner selections.
			currencySpinner.setDefault() ;
			currencyIndex = currencySpinner.getIndex();
			double currencyTie = 1 ;
			tieTotal.setPrice(currencyTie);
		} catch (Exception e) {
			ArbGlobal.addError("Acc1036", e);
		}
		// Event
		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	try {
                    if (currencySpinner.defaultIndex == position) {
						tieTotal.setEnabled(false) ;
						tieTotal.setText("1");
						currencyIndex = -1;
                    }else{
						tieTotal.setEnabled(true) ;
						if (currencyIndex != position){
							currencyIndex = position;
							double tie = AppContext.getCurrencyRate(currencySpinner.getGUID() ,dateEdit.getDate() ) ;
							tieTotal.setText(AppState.formatNumber(tie, false));
						}
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc520", e);
				}
			}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

		// When a face account is chosen, its held cost centre is copied first, then account info
		// is loaded, then the VAT rate is taken from the account's tax if the pattern computes
		// VAT.
		faceAccountEdit.setOnSetGuid(new AccountsBase.OnSetGuidListener() {
			@Override
			public void onGuidSet(GuidEvent guidEvent, String newGuid) {
				loadHeldCost();
				loadAccountInfo(guidEvent.guid);
				if (patternSettings.isCalVat){
					// take the VAT rate from the tax of the selected account
					String keyAccount = guidEvent.guid ;
					try {
						// The left join with Coalesce gives a tax price and type of 0 for accounts
						// without a tax, and the check below then leaves the rate field untouched.
						String sql = " select Accounts.GUID, Accounts." + AppContext.getNameField() + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes." + AppContext.getNameField() + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '" + keyAccount + "'";
						arb.mhm.arbsqlserver.ArbDbCursor cursor = null;
						try {
							cursor = AppContext.getQueryDb().rawQuery(sql);
							cursor.moveToFirst();
							if (!cursor.isAfterLast()) {

								cursor.getGuid("TaxGUID");
								cursor.getStr("TaxName");
								double taxPrice = cursor.getDouble("TaxPrice");
								int taxType = cursor.getInt("TaxType");
								// A deducted tax (type 0) is stored as a negative rate, and
								// updateTotals reads that sign back as the type; for example a
								// price of 15 gives -15 for type 0 and 15 for type 1.
								if (patternSettings.isCalVat && taxPrice != 0) {
									if(taxType == 0) { //ضريبة مقتطعة
										double vatRate = taxPrice * -1;
										vatRateEdit.setPrice(vatRate);
									}else{ // 1 أضافية
										vatRateEdit.setPrice(taxPrice);
									}
								}
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc157", e);
					}
				}
			}
		}) ;
		// The base setup runs last, after every view and listener here is in place.
		super.startSetting();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// This is the same object as patternSettings, so the writes below fill the form's settings
		// directly.
		PatternSettings setting = patternSettings;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonds_smart);
		try {
			patternsGuid = getExtrasGUID("PatternsGUID");
			String sql = " select * from BondsPatterns where GUID = '" + quoteText(patternsGuid) + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = AppContext.getQueryDb().rawQuery(sql);
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					errorSettingClose();
					return;
				}
				setting.name = cursor.getStr(AppContext.getNameField());
				setting.isFieldDebit = cursor.getBool("IsFieldDebit");
				setting.isCostCenter = cursor.getBool("IsCostCenter");
				setting.isCostAccBoth = cursor.getBool("IsCostAccBoth");
				setting.defAccountGuid = cursor.getGuid("DefAccGUID");
				setting.defFaceAccountGuid = cursor.getGuid("DefAccFaceGUID");
				setting.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
				setting.type = cursor.getInt("Type");
				setting.isFieldVatValue = cursor.getBool("IsFieldVATValue");
				setting.isFieldVatRate = cursor.getBool("IsFieldVATRate");
				setting.isCalVat = cursor.getBool("IsCalVAT");
				setting.defVatAccountGuid = cursor.getGuid("DefVatAccGUID");
				setting.isFieldCurrency = cursor.getBool("IsFieldCurrency");
				setting.isFieldTie = cursor.getBool("IsFieldTie");
				cursor.getBool("IsFieldEquivalent");
				setting.isEntryEachItem = cursor.getBool("IsEntryEachItem");
				setting.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
				setting.isDeleteFinal = cursor.getBool("IsDeleteFinal");
				setting.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// The pattern's final-delete option is dropped when the app-wide setting does not
			// allow final deletion.
			if (!AppSettings2.canDeleteFinal()) {
				setting.isDeleteFinal = false;
			}
			// hasParentAccount is set only when the default face account differs from the all-zero
			// GUID and at least one account names it as parent.
			if (!setting.defFaceAccountGuid.equals("00000000-0000-0000-0000-000000000000")
					&& AppContext.getQueryDb().getCount("Accounts", "ParentGuid = '" + setting.defFaceAccountGuid + "'") > 0) {
				hasParentAccount = true;
			}
			formTitle = setting.name;
			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new PrintClickListener());
			butPrint.setOnLongClickListener(new PrintLongClickListener());
			butPrint.setImage(R.drawable.but_print);
			ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
			butSave.setOnClickListener(new SaveClickListener());
			butSave.setImage(R.drawable.but_save);
			originButton = (ArbDbButton) findViewById(R.id.butOrigin);
			originButton.setOnClickListener(new OriginClickListener());
			originButton.setImage(R.drawable.but_bond);
			debitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
			creditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
			vatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);
			((TextView) findViewById(R.id.textCreditTotal)).setText(getLang(R.string.total));
			findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
			// Runs after the totals views are found because the listeners it installs end up
			// calling updateTotals.
			startSetting();
			deleteFinal = setting.isDeleteFinal;
			refreshState();
			gravityLayoutView(R.id.layoutTitleMain);
			if (!AppSettings2.useCurrencies) {
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
			}
			if (!AppSettings2.useCostCenters() || !setting.isCostCenter) {
				findViewById(R.id.textCost).setVisibility(View.GONE);
				findViewById(R.id.editCost).setVisibility(View.GONE);
			}
			if (!setting.isShowNumberRegester) {
				findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
				findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
			}
			if (!setting.isFieldVatValue) {
				findViewById(R.id.textVatValue).setVisibility(View.GONE);
				findViewById(R.id.editVatValue).setVisibility(View.GONE);
			}
			if (!setting.isFieldVatRate) {
				findViewById(R.id.textVatRate).setVisibility(View.GONE);
				findViewById(R.id.editVatRate).setVisibility(View.GONE);
			}
			// The VAT total row is hidden only when all three VAT options are off.
			if (!setting.isFieldVatValue && !setting.isFieldVatRate && !setting.isCalVat) {
				findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
			}
			// In blocked access mode the save area is hidden entirely.
			if (getAccessMode() == AccessMode.Block) {
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
			}
			if (setting.isVatReadOnly) {
				vatValueEdit.setReadOnly();
				vatRateEdit.setReadOnly();
			}
			((TextView) findViewById(R.id.textAccounts))
					.setText(setting.isFieldDebit ? getLang(R.string.payment_account) : getLang(R.string.receipt_account));
			// This watcher has no initialized guard, so it also fires when applyRecord sets the
			// amount; updateTotals guards itself by toggling the flag.
			amountEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					updateTotals();
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				}
			});
			// a typed VAT value clears the VAT rate
			vatValueEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					// The flag is lowered before the rate is cleared, so the rate watcher does not
					// also run, and it is raised again afterwards.
					if (initialized) {
						initialized = false;
						vatRateEdit.setText("");
						updateTotals();
						initialized = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				}
			});
			vatRateEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					// updateTotals writes vatValueEdit; the lowered flag keeps the VAT value
					// watcher from treating that write as typing and clearing this rate.
					if (initialized) {
						initialized = false;
						updateTotals();
						initialized = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				}
			});
			// The watchers react only from this point, so values written during setup are ignored.
			initialized = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc163", e);
			errorSettingClose();
		}
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; for example a'b
	 * becomes a''b. Null passes through as null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public final void loadHeldCost() {
		try {
			// Copies the held cost only when the pattern uses cost centres and the face account's
			// force-cost flag converts to true. Called from the face-account listener and from
			// resetForm.
			if (patternSettings.isCostCenter && ArbConvert.StrToBool(faceAccountEdit.getHold1())) {
				// A held cost equal to the all-zero GUID or the empty string leaves the current
				// cost centre unchanged.
				if (!faceAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000")
						&& !faceAccountEdit.getHold2().equals("")) {
					costEdit.setGUID(faceAccountEdit.getHold2());
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc165", e);
		}
	}

	@Override
	public final void resetForm() { // نموذج جديد
		PatternSettings setting = patternSettings ;
		resetControls(true);
		try {
			costEdit.clear();
			notesEdit.setText("") ;
			amountEdit.setText("") ;
			vatValueEdit.setText("") ;
			vatRateEdit.setText("") ;
			if (!setting.defAccountGuid.equals( "00000000-0000-0000-0000-000000000000" ) ) {
				accountEdit.setGUID(setting.defAccountGuid );
			} else {
				accountEdit.setGUID(AppFeatures.mainAccountGuid  ); //الرئيسي
			}

			if ( !this.hasParentAccount)
				faceAccountEdit.setGUID(setting.defFaceAccountGuid) ;
			currencySpinner.setDefault() ;
			numberButton.clear () ;
			loadAccountInfo("00000000-0000-0000-0000-000000000000" );
			loadHeldCost();
			this.findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			refreshState();
		} catch (Exception e) {
			ArbGlobal.addError("Acc166", e);
		}
	}

	@Override
	public final boolean updateRecord(boolean recycleBin, boolean clearForm)
			throws Exception {
		// Base-class checks run first; a false result stops the update before any SQL runs.
		if (!super.updateRecord( recycleBin, clearForm)) {
			return false;
		}
		String guid = recordGuid;
		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String notes = notesEdit.getStr();
		String accountGuid = accountEdit.getGUID();
		String accountFaceGuid = faceAccountEdit.getGUID();
		String numberRegester = numberButton.getStr();
		double amount = 0D;
		amount = amountEdit.getDouble();
		// ########## SQL ##########
		ArbDbStatement statement;
		String sql;
		// Rewrites the header fields of the existing row by GUID; Number and EntryGUID are left as
		// they were, so saveEntryItems reuses the current entryGuid.
		sql = " update Bonds set  Date = ?, DateTime = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, DeviceID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ";
		statement = AppContext.getDb().compileStatement(sql);
		statement.bindDate(1, date);
		statement.bindDateTime(2, dateTime);
		statement.bindGuid(3, this.patternsGuid);
		statement.bindStr(4, notes);
		statement.bindGuid(5, accountGuid);
		statement.bindGuid(6, getCurrencyGuid());
		statement.bindDouble(7, getCurrencyValue());
		statement.bindStr(8, numberRegester);
		statement.bindInt(9, AppContext.getDeviceType());
		statement.bindInt(10, AppSettings2.deviceId );
		statement.bindInt(11, securityId);
		statement.bindBool(12, AppContext.setting.offlineMode);
		statement.bindDateTime(13, AppContext.getDateTimeNow());
		statement.bindGuid(14, AppContext.userGuid);
		statement.bindGuid(15, guid);
		statement.executeUpdate();
		// The entry item and entry are rewritten after the header; onRecordSaved then receives 1
		// where insertRecord passes 0.
		saveEntryItems(guid);
		onRecordSaved(recordNumber,guid,1,amount, 0);
		
		// Posted to the UI thread because loading the bill image touches views, and printBond can
		// reach saving from a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(hasBillImage){
					loadBillImage(recordGuid) ;
				}
			}
		});
		showMes(R.string.meg_update_successfully) ;
		return true;
	}

	@Override
	public final boolean insertRecord(boolean recycleBin, boolean clearForm)
			throws Exception {
		if (!super.insertRecord( recycleBin, clearForm)) {
			return false;
		}
		// The new number is the highest number within this pattern plus one; for example, with 41
		// as the maximum the bond gets 42.
		final int titleInt = AppContext.getMaxNumber(tableName, numberWhere) + 1 ;
		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String guid = ArbSQLGlobal.newGuid() ;
		String notes = notesEdit.getStr();
		String accountGuid = accountEdit.getGUID();
		double amount = 0;
		amount = amountEdit.getDouble();
		String numberRegester = numberButton.getStr(); 
		
		// A fresh entry GUID is made only while entryGuid is the all-zero GUID, so Bonds.EntryGUID
		// and the entry written by saveEntry share one value.
		if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
			entryGuid = ArbSQLGlobal.newGuid() ;
		}
		// ########## SQL ##########
		ArbDbStatement statement;
		String sql;
		sql = " insert into Bonds "
				+ " (Number, GUID, Date, DateTime, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, NumberRegester, DeviceSave, DeviceID, SecurityID, IsOffline, EntryGUID, ModifiedDate, UserGUID) "
				+ " values " + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		// The 17 bind indexes must follow the column list order exactly, with EntryGUID at 15.
		statement = AppContext.getDb().compileStatement(sql);
		statement.bindInt(1, titleInt);
		statement.bindGuid(2, guid);
		statement.bindDate(3, date);
		statement.bindDateTime(4, dateTime);
		statement.bindGuid(5, this.patternsGuid);
		statement.bindStr(6, notes);
		statement.bindGuid(7, accountGuid);
		statement.bindGuid(8, getCurrencyGuid());
		statement.bindDouble(9, getCurrencyValue());
		statement.bindStr(10, numberRegester);
		statement.bindInt(11, AppContext.getDeviceType());
		statement.bindInt(12, AppSettings2.deviceId );
		statement.bindInt(13, securityId);
		statement.bindBool(14, AppContext.setting.offlineMode);
		statement.bindGuid(15, entryGuid );
		statement.bindDateTime(16, AppContext.getDateTimeNow());
		statement.bindGuid(17, AppContext.userGuid);
		statement.executeInsert();
		saveEntryItems(guid);
		// #########################
		AppContext.showMessage(R.string.meg_added_successfully);
		// The form moves to the new row unless it was saved to the recycle bin without clearing
		// the form.
		if(!recycleBin || clearForm  ){
			recordGuid = guid ;
			recordNumber = titleInt ;
		}
		onRecordSaved(titleInt, guid, 0, amount, 0);

		runOnUiThread(new Runnable() {
			public void run() {
				if(hasBillImage){
					loadBillImage(recordGuid) ;
				}
			}
		});
		refreshState() ;
		return true;
	}
	
	@Override
	public final void loadBond( final String guid,  int titleInt) throws Exception{
		super.loadBond(guid, titleInt);
		final String selectSql = ""
				+ " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, Bon.NumberRegester, Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID, ParentVatGUID, Bon.SecurityID, Bon.IsRecycleBin, Bon.ModifiedDate, Bon.UserGUID, "
				+ " EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.CostGUID, EntryBondsItems.ParentVatGUID "
				+ " , Accounts.TaxGUID "
				+ " , Coalesce(Taxes.Price, 0) as TaxPrice "
				+ " , Coalesce(Taxes.Type, 0) as TaxType "
				+ " , EntryBonds.Number as EntryNum "
				+ " from " + tableName + " as Bon "
				+ " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID "
				+ " inner join EntryBonds on EntryBonds.GUID = Bon.EntryGUID "
				+ " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
				+ " left join Taxes on Taxes.GUID = Accounts.TaxGUID "
				+ " where Bon.GUID = '" + guid + "'"
				+ " order by EntryBondsItems.ParentVatGUID" ;
		
		final BondRecord record = new BondRecord( ) ;
		arb.mhm.arbsqlserver.ArbDbCursor cursor = AppContext.getDb().rawQuery(selectSql);
		cursor.moveToFirst();
		boolean isFirst = true ;
		// Stored debit and credit are divided by the bond's rate to get back bond-currency
		// amounts; for example Debit 150 at CurrencyVal 1.5 gives 100. A stored rate of 0 is
		// treated as 1.
		double bondRate = 1D ;
		while (!cursor.isAfterLast()) {
			if (isFirst) {
				loadHeader( cursor ) ;
			}
			if( cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000" ) ){
				// the amount line
				if (isFirst ) {
					record.date = cursor.getDate("Date");
					record.accountGuid = cursor.getGuid("AccBond") ;
					record.notes = cursor.getStr("Notes");
					record.numberRegester = cursor.getStr("NumberRegester");
					record.currencyGuid = cursor.getGuid("CurrencyGUID");
					currencyIndex = currencySpinner.getIndex() ;
					record.currencyVal = cursor.getDouble("CurrencyVal");
					bondRate = (record.currencyVal == 0D) ? 1D : record.currencyVal;
					isFirst  = false ;
					record.loaded = true ;
				}
				// Only the side that matches the pattern direction is read, so a debit pattern
				// takes the row whose Debit is above zero.
				if ( patternSettings.isFieldDebit && cursor.getDouble("Debit") > 0) {
					record.amount = cursor.getDouble("Debit") / bondRate;
					record.faceAccountGuid = cursor.getGuid("AccountGUID");
					record.costGuid = cursor.getGuid("CostGUID");
					record.taxPrice = cursor.getDouble("TaxPrice"); // نسبة الضريبة
					record.taxGuid = cursor.getGuid("TaxGUID"); // رقم ملف الضريبة
					record.taxType = cursor.getInt("TaxType"); // 0مقتطعة، 1إضافية
				}
				if (patternSettings.isFieldDebit == false && cursor.getDouble("Credit") > 0) {
					record.amount = cursor.getDouble("Credit") / bondRate;
					record.faceAccountGuid = cursor.getGuid("AccountGUID");
					record.costGuid = cursor.getGuid("CostGUID");
					record.taxPrice = cursor.getDouble("TaxPrice");
					record.taxGuid = cursor.getGuid("TaxGUID");
					record.taxType = cursor.getInt("TaxType");
				}
			} else {
				// the VAT line
				double debit = patternSettings.isFieldDebit ? record.amount : 0 ;
				double credit = !patternSettings.isFieldDebit ? record.amount : 0 ;
				double vatDebit = cursor.getDouble("Debit") / bondRate;
				double vatCredit = cursor.getDouble("Credit") / bondRate;
				if(!record.taxGuid.equals( "00000000-0000-0000-0000-000000000000" ) && record.taxType == 0 ){// يوجد رقم ضريبة
					if(debit != 0 && vatDebit != 0 ) {
						record.amount = debit + vatDebit;
					}
					if( credit != 0 && vatCredit != 0 ){
						record.amount = credit + vatCredit ;
					}
					if(vatDebit != 0) {
						record.vatValue = vatDebit * -1 ;
					}
					if(vatCredit != 0){
						vatCredit *= -1 ;
						record.vatValue = vatCredit ;
					}
				}else{
					if(vatDebit != 0) {
						record.vatValue = vatDebit;
					}
					if(vatCredit != 0) {
						record.vatValue = vatCredit;
					}
				}
				// A rate is recovered only when the pattern computes VAT and the tax price, VAT
				// value and amount are all nonzero. Both sides are scaled by 100 before the isZero
				// test. A rate that does not match is set to 0, so applyRecord's updateTotals will
				// not replace the saved VAT value with a different one.
				if( patternSettings.isCalVat ){ //حساب الضريبة
					double taxValue = record.vatValue ;
					double amounnt = record.amount ;
					double taxPrice = record.taxPrice ;
					if (taxPrice != 0 && taxValue != 0  && amounnt != 0) {
						if(record.taxType == 0) { //ضريبة مقتطعة
							taxPrice = taxPrice * -1;
						}
						// keep the rate only when it reproduces the saved VAT value
						if(!AppContext.isZero(BarcodeParser.taxAmount(amounnt ,taxPrice) * 100.0D - taxValue * 100.0D) ){
							taxPrice = 0 ;
						}
						record.vatRate = taxPrice ;
					}
				}
			}
			cursor.moveToNext();
		}
		
		// The cursor stays open until this UI-thread task runs, then it is rewound to its first
		// row for the entry GUID and number and closed in the finally block.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						String entryGuid = cursor.getGuid("EntryGUID");
						int entryNumber = cursor.getInt("EntryNum");
						showEntryOrigin(entryNumber, entryGuid);
					}
					if(record.loaded) {
						applyRecord(BondsSmart.this, record);
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc566", e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							ArbGlobal.addError("Acc566", e);
						}
					}
				}
			}
		});
    }
	/**
	 * Stores entryGuid for clickOrigin and later saves. The origin button, labelled with the entry
	 * number, shows only for a positive number when the user holds the "entry_bonds" permission.
	 */
	public final void showEntryOrigin(int entryNumber,String entryGuid){
		try {
			this.entryGuid = entryGuid;
			if((entryNumber > 0 ) && AppState.isAllowed("entry_bonds") ) {
				findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
				originButton.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(entryNumber));
				originButton.setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc475", e);
		}
	}
	/**
	 * If the spinner throws, the app-wide default currency GUID is returned instead.
	 */
	public final String getCurrencyGuid() {
		String currencyGuid ;
		try {
			currencyGuid = currencySpinner.getGUID() ;
		} catch (Exception e) {
			ArbGlobal.addError("Acc463", e);
			currencyGuid = AppContext.setting.defaultCurrencyGuid ;
		}
		return currencyGuid;
	}

	/**
	 * A rate of 0 or a read failure both give 1; for example an empty or zero field still saves
	 * with rate 1.
	 */
	public final double getCurrencyValue() {
		double curreTie;
		try {
			curreTie = tieTotal.getDouble() ;
			curreTie = (curreTie == 0D) ? 1D : curreTie;
		}catch (Exception e) {
			curreTie = 1D;
			ArbGlobal.addError("Acc463", e);
		}
		return curreTie;
	}

	/**
	 * Builds one entry item for the face account, putting the amount on the debit or credit side
	 * by pattern and adding VAT, currency and cost. It saves that item under parentGuid, then
	 * saves the entry with the intermediary account. Errors are logged and rethrown, so
	 * printBond's transaction sees the failure and rolls back.
	 */
	public final void saveEntryItems(String parentGuid) {
		try {
			String accountGuid = accountEdit.getGUID();
			String currencyGuid = currencySpinner.getGUID();
			String currencySymbol = currencySpinner.getCode();
			String costGuid = costEdit.getGUID();
			String costName = costEdit.getName();
			String notes = notesEdit.getStr();
			String date = dateEdit.getDate();
			String dateTime = dateEdit.getDateTime();
			double currencyTie = tieTotal.getDouble();
			currencyTie = (currencyTie == 0) ? 1D : currencyTie;

			EntryItem[] items = new EntryItem[1];
			itemsHelper.prepare(this, null, items, "00000000-0000-0000-0000-000000000000", recordGuid, dateEdit.getDate(),
					getCurrencyGuid(), getCurrencyValue(), patternSettings, entryPattern, false, entryOptions);

			items[0] = new EntryItem();
			items[0].number = 1;
			items[0].guid = ArbSQLGlobal.newGuid();
			items[0].accountGuid = faceAccountEdit.getGUID();
			items[0].accountCode = faceAccountEdit.getCode();
			items[0].accountName = faceAccountEdit.getName();
			if (patternSettings.isFieldDebit) {
				items[0].debit = amountEdit.getDouble();
			} else {
				items[0].credit = amountEdit.getDouble();
			}
			items[0].vatValue = vatValueEdit.getDouble();
			items[0].vatRate = vatRateEdit.getDouble();
			items[0].currencyCode = currencySymbol;
			items[0].currencyGuid = currencyGuid;
			items[0].currencyVal = currencyTie;
			items[0].costName = costName;
			items[0].costGuid = costGuid;
			items[0].notes = notes;

			// The count of 1 matches the single item in the array.
			itemsHelper.saveItems(items, 1, "00000000-0000-0000-0000-000000000000", parentGuid, getCurrencyGuid(), getCurrencyValue(), false);
			itemsHelper.saveEntry(parentGuid, date, dateTime, entryGuid, accountGuid, currencyGuid, currencyTie, securityId);
		} catch (Exception e) {
			ArbGlobal.addError("Acc112", e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Runs on the UI thread from loadBond. Currency and rate are set before the amount, and
	 * currencyIndex is synced so the spinner's selection event keeps the saved rate. The VAT rate
	 * and value are written with initialized false so their watchers neither clear the rate nor
	 * recompute. The final updateTotals then recomputes the VAT value only when the loaded rate is
	 * nonzero.
	 */
	public static void applyRecord(BondsSmart smart, BondRecord record ) {
		try {
			smart.dateEdit.setDate(record.date);
			smart.accountEdit.setGUID(record.accountGuid);
			smart.notesEdit.setText(record.notes);
			smart.numberButton.setText(record.numberRegester);
			smart.currencySpinner.selectGuid(record.currencyGuid);
			smart.currencyIndex = smart.currencySpinner.getIndex() ;
			smart.tieTotal.setPrice(record.currencyVal);
			smart.loadAccountInfo(record.accountGuid);
			smart.amountEdit.setPrice(record.amount);
			smart.faceAccountEdit.setGUID(record.faceAccountGuid);
			smart.costEdit.setGUID(record.costGuid); 
			smart.initialized = false;
			smart.vatRateEdit.setPrice(record.vatRate);
			smart.vatValueEdit.setPrice(record.vatValue);
			smart.initialized = true;
			smart.updateTotals() ;
			smart.refreshState() ;
		}  catch (Exception e) {
			ArbGlobal.addError("Acc819", e);
		}
	}

	/**
	 * AppSettings2.latinPrint flips the requested Latin flag; for example a request for false
	 * prints Latin when that setting is on. With save set outside browse mode, the input is
	 * validated and the record is saved if needed in a transaction on a background thread before
	 * printing. Otherwise it prints straight away on a background thread.
	 */
	public final void printBond(final View view, final boolean bPrintLatin, final boolean isVat, final boolean isTotals, boolean save) {
		
		boolean _bPrintLatin = bPrintLatin ;
		if(AppSettings2.latinPrint){
			_bPrintLatin = !bPrintLatin ;
		}
		if( save && !isBrowseMode() ){
			if (!isInputValid()) {
				return ;
			}
			final boolean printLatin = _bPrintLatin;
			try {
				showDialogWait(view  , R.string.print_please_wait, false);
				// save the bond if needed, then print it
				Thread thr = new Thread() {
					public void run() {
						if (!canSave( view )) {
							closeDialogWait(view );
							return ;
						}
						String guidSource = recordGuid;
						int titleIntSource = recordNumber;
						boolean success = false;
						boolean printMode = false;

						try {
							AppContext.getDb().transactionBegin();
							// An already saved record is printed as it is; success stays false, so
							// saveDetails is skipped for it.
							boolean bExit = isRecordSaved();
							if (!bExit) {
								boolean isExit = saveData(false, false);
								if (isExit) {
									guidSource = recordGuid;
									titleIntSource = recordNumber;
									printMode = true;
									success = true;
								}
							} else {
								guidSource = recordGuid;
								titleIntSource = recordNumber;
								printMode = true;
							}
							// Details are saved only right after a fresh save inside the same
							// transaction.
							if (printMode && success) {
								saveDetails(guidSource);
							}
							AppContext.getDb().transactionSuccess();
						} catch (Exception e) {
							ArbGlobal.addError("Acc685", e);
							AppContext.getDb().transactionRollback();
							AppContext.notifyError(BondsSmart.this);
						} finally {
							// Printing runs after commit or rollback whenever a record was
							// identified. The form then reloads that record or starts a new one
							// depending on resetAfterPrint.
							if (printMode) {
								printDocument(printLatin, AppContext.userGuid,  isVat,  isTotals, buildPostingParams(BondsSmart.this));
								if (!AppSettings2.resetAfterPrint) {
									reloadRecord(titleIntSource, guidSource);
								} else {
									newRecord();
								}
								refreshState();
							}
							closeDialogWait(view );
						}
					}
				}; // thr
				thr.start() ;
			} catch (Exception e) {
				ArbGlobal.addError( "Acc900" , e );
			}
		}else{
			showDialogWait(view  , R.string.print_please_wait, false);
			final boolean printLatin = _bPrintLatin;
			Thread thr = new Thread() {
				public void run() {
					try {
						printDocument(printLatin, AppContext.userGuid,  isVat,  isTotals, buildPostingParams(BondsSmart.this));
					} catch (Exception e) {
						ArbGlobal.addError("Acc1130", e );
					}
					finally {
						closeDialogWait( view );
					}
				}
			};
			thr.start();
		}
	}
    //##########################################
    //##########################################
	//########## Events ##########
	
	public final class PrintClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            clickPrint(v);
        }
    }

    public final class PrintLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            (new LongPressMenu(1)).show( BondsSmart.this, v);
            return true;
        }
    }
    
	/**
	 * The default print uses the non-Latin layout, VAT from AppFeatures.printWithVat, no totals,
	 * and saves first.
	 */
	public void clickPrint(View view) {
		printBond(view ,false /*withoutPrintLatin*/, AppFeatures.printWithVat, false /*isTotals*/, true /*save*/ );
	}

    public final class SaveClickListener implements View.OnClickListener {
        /**
         * A callback method that is called when the 'Save' button has been
         * pressed.
         *
         * @param v
         * A reference to the View that triggered the event.
         */
        @Override
        public final void onClick(View v) {
            // Hands saving to the base class's clickSave.
            clickSave(v);
        }
    }
	    
	public void clickOrigin(View view) {
		try {
			// Opens the EntryBonds screen for this bond's entry only when entryGuid differs from
			// the all-zero GUID and the user holds "entry_bonds".
			if (!entryGuid.equals("00000000-0000-0000-0000-000000000000") && AppState.isAllowed("entry_bonds") ) {
				Intent intent = new Intent(BondsSmart.this, EntryBonds.class);
				intent.putExtra("GUID", entryGuid);
				startActivity(intent);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc529", e);
		}
	}

	public final class OriginClickListener implements
		    android.view.View.OnClickListener {
		    @Override
		    public final void onClick(View v) {
		        clickOrigin(v);
		    }
		}

    public void clickAddItems(View view ){
    	
	}
    
    public void clickSetting(View view) {
		startActivity(new Intent(this, AppFeatures.class));
	 }
    /**
     * The print setup takes its title from the pattern name and its account name from the face
     * account.
     */
    public static PrintSetup buildPostingParams(BondsSmart smart){
		PrintSetup setup = new PrintSetup(0);
		setup.title = smart.patternSettings.name;
		setup.accountName = smart.faceAccountEdit.getName();
		return setup;
	}

	@Override
    public void previewLatin(View view) {
        super.previewLatin(view ) ;
        // Each preview or print variant runs the base handler first, then printBond with its own
        // flags; only the "Without" variants pass save false and print without saving.
        printBond(view ,true /*withoutPrintLatin*/, true /* isVat */, false /*isTotals*/, true /*save*/ );
    }

    @Override
    public void previewWithout(View view) {
		super.previewWithout(view ) ;
        printBond(view , false, true /* isVat */, false /*isTotals*/ , false /*save*/ ) ;
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view) ;
        // The A4 variants are the only ones that ask for totals.
        printBond(view ,true /*withoutPrintLatin*/, true /* isVat */, true /*isTotals*/, true ) ;
    }
    @Override
    public void previewBill(View view) {
        super.previewBill(view) ;
        printBond(view , false,  true /* isVat */, false /*isTotals*/, true /*save*/ )   ;
    }
    @Override
    public void previewA4(View view) {
        super.previewA4(view) ;
        printBond(view , false, true /* isVat */, true /*isTotals*/, true ) ;
    }

    @Override
    public void printingLatin(View view) {
		super.printingLatin(view) ;
        printBond(view , true  /*withoutPrintLatin*/ ,  AppFeatures.printWithVat  /* isVat */, false /*isTotals*/ , true /*save*/ )   ;
    }
    
    @Override
    public void printingWithout(View view) {
		super.printingWithout(view);
        printBond(view , false  /*withoutPrintLatin*/ , AppFeatures.printWithVat  /* isVat */, false /*isTotals*/, false /*save*/ )   ;
     }

	//##########################################
	//##########################################
	//########## Processing ##########

	@Override
	public final void updateTotals() {
		initialized = false;
		try {
			double vatValue = 0 ;
			double amount = amountEdit.getDouble();
			double taxPrice = vatRateEdit.getDouble();
			if(taxPrice != 0 ) {
				// a negative rate means a deducted tax
				int taxType = 1;
				// The rate's sign chooses the tax type and the absolute amount is used; for
				// example a rate of -15 with an amount of -200 gives type 0, price 15 and base 200
				// for taxAmountByType.
				if(taxPrice < 0){
					taxType = 0 ;
					taxPrice *=-1 ;
				}
				double absAmount = amount;
				 if(absAmount < 0){
					 absAmount *=-1 ;
				 }
				 if (absAmount != 0 && taxPrice != 0) {
					 vatValue = BarcodeParser.taxAmountByType(taxType, absAmount, taxPrice);
				 }
				vatValueEdit.setPrice( vatValue );
			}
			vatValue = vatValueEdit.getDouble() ;
			creditTotal.setPrice(amount);
			vatTotal.setPrice(vatValue) ;
			// Debit patterns show the total in blue with the hidden debit total in green; credit
			// patterns use red for both.
			if( patternSettings.isFieldDebit ) {
				creditTotal.setTextColor(Color.BLUE);
				debitTotal.setTextColor(Color.rgb(6, 144, 6));
			}else{
				creditTotal.setTextColor(Color.RED); 
				debitTotal.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc570", e);
		}finally{
			initialized = true;
		}
	}
   
    //##########################################
    //##########################################
	//########## Validation ##########
    
	@Override
	public final boolean isInputValid() {
		try {
			String accountGuid = accountEdit.getGUID();
			String accountGuidFace = faceAccountEdit.getGUID();
			double amount = amountEdit.getDouble();
			
			if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}
			if (accountGuidFace.equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}

			if (!this.checkDate(dateEdit.getDateNoTime())) {
				return false;
			}
			
			// Compared without case, so "ab12" and "AB12" count as the same account and are
			// rejected.
			if (accountGuidFace.toUpperCase().equals(accountGuid.toUpperCase())) {
				AppContext.showMessage(R.string.meg_check_account);
				return false;
			}
			
			if (amount == 0) {
				AppContext.showMessage(R.string.meg_check_amount);
				return false;
			}
			return super.isInputValid() ;
		} catch (Exception e) {
			ArbGlobal.addError("Acc568", e);
			return false;
		}
	}
    
}
