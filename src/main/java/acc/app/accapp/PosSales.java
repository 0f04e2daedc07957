/*
 * Runs a point-of-sale sales screen on top of AccBaseActivity, configured from the pattern
 * settings in VSetting. Numbers typed on an on-screen calculator build up in numberEdit; tapping a
 * discount, extra, tax or payment field moves that number into the field and recalculates the
 * totals. The chosen customer (customerGuid), pay type (payTypeCode) and saveMode are kept as
 * fields, which persistBill hands to the final or draft bill writer. loadBill reads one Pos row,
 * filling part of the header on the calling thread and the rest in a UI-thread runnable. printSale
 * can save unsaved changes inside a database transaction on a worker thread before it prints.
 */
package acc.app.accapp;

import a.AccGlobal;
import a.AppState;
import a.AuditLog;
import a.BackgroundLoader2;
import a.DetailedSearchDialog;
import a.ItemMenuPopup;
import a.SpinnerKeys;

import acc.db.arbdatabase.AccDialog;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BillData;
import acc.db.arbdatabase.BillSettings;
import acc.db.arbdatabase.CustomerSearchDialog;
import acc.db.arbdatabase.LookupData;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class PosSales extends AccBaseActivity {

    public static final int NO_FLAG = 0;

    /**
     * Calculator input field. appendDigit writes to it and takeInputValue reads and clears it. It
     * is bound in startSetting, so it is null until that method runs.
     */
    public ArbDBEditText numberEdit;
    public TextView payTypeView, billNumberView, customersView;
    /**
     * Built anew on every pay-type tap. PayTypeSelectListener reads this field to dismiss it, so
     * it always refers to the most recently opened dialog.
     */
    public AccDialog payTypeDialog;
    /**
     * saveMode is set to 0 by clickSave, 1 by clickHoldBill and 2 by printSale when
     * finalizeOnPrint is on, and persistBill passes it to the writer. payTypeCode is an index into
     * SpinnerKeys.payTypes and is set only through setPayType.
     */
    public int saveMode = 0, payTypeCode = 0;
    /**
     * Replaced by loadCustomer only when the customer row is found, and directly by setCustomer.
     */
    public String customerGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * compactLayout is the inverse of AppSettings2.showCalculator and is fixed in onCreate; when
     * true, setPayType and showBillNumber show bare values without label prefixes. outstandingMode
     * chooses between the two filters in buildBillFilter.
     */
    public boolean compactLayout = false, outstandingMode = false;

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout must be inflated before any findViewById call below or in the setup methods.
        setContentView( R.layout.pos_sales );
        try {
            AccGlobal.currentActivity = this;
            // Decided before initViews and refreshView, so every label built during setup already
            // uses the chosen layout mode.
            compactLayout = !AppSettings2.showCalculator;
            initViews();
            setLayoutColorAndLang();
            setupActivity( this );
            refreshView();
            initPanels();

            // In compact mode both the calculator panel and the main barcode text are hidden.
            if ( compactLayout ) {
                findViewById( R.id.layoutPosCalc ).setVisibility( View.GONE );
                findViewById( R.id.textBarcodeMain ).setVisibility( View.GONE );
            }

            reloadTitle();

            // The open-stairs layout stays only for appType 1 or 11 when the openStairs feature is
            // also on; for example, appType 11 with openStairs off hides it.
            if ( !( ( AppState.appType == 1 || AppState.appType == 11 ) && AppFeatures.openStairs ) )
                findViewById( R.id.layoutOpenStairs ).setVisibility( View.GONE );

            // A single hold_bill switch controls both the outstanding-bills list and the hold
            // button.
            if ( !AppState.isEnabled( "hold_bill" ) ) {
                findViewById( R.id.layoutOutstandingBills ).setVisibility( View.GONE );
                findViewById( R.id.layoutHoldBill ).setVisibility( View.GONE );
            }

        } catch ( Exception ex ) {
            // A setup failure is only logged, so execution still reaches startLoading below with
            // the screen partly configured.
            ArbGlobal.addError( "Acc277", ex );
        }

        // Outside the try block, so an exception thrown here leaves onCreate.
        startLoading();

        if ( VSetting.loadInBackground )
            new BackgroundLoader2( this ).start();
    }

    /**
     * Returns the current date from AppContext, not a date stored on a loaded bill.
     */
    @Override
    public final String getBillDate() {
        AppContext.getDateNow();
        return AppContext.getDateNow();
    }

    @Override
    public final void resetScreen() {
        // amountPaid is zeroed and isResetting raised before the base reset runs, so code reached
        // from super.resetScreen already sees the flag. The finally block lowers it even when the
        // reset fails.
        amountPaid = 0.0;
        isResetting = true;
        super.resetScreen();
        try {
            // Set to -1, the same value loadBill uses.
            selectedRow = -1;
            isDiscountCelsius = VSetting.discountCelsius;
            isTaxCelsius = VSetting.taxCelsius;
            // The second discount copies the main discount's Celsius flag instead of having a
            // setting of its own.
            isSecondDiscountCelsius = isDiscountCelsius;
            isSecondExtraCelsius = VSetting.extraCelsius;

            // loadCustomer calls setPayType itself (cash for the default customer, customerPayType
            // otherwise), so the following setPayType(defaultPayType) overrides whatever it chose.
            loadCustomer( VSetting.defaultCustomerGuid );
            setPayType( VSetting.defaultPayType );

            // Every amount field is cleared first, so only the pattern defaults applied below
            // remain after a reset.
            discountView.setText( "" );
            secondDiscountView.setText( "" );
            extraView.setText( "" );
            extraCelsiusView.setText( "" );

            taxView.setText( "" );

            totalView.setText( "" );
            netView.setText( "" );

            cashView.setText( "" );
            bankView.setText( "" );
            pointsView.setText( "" );


            // A non-zero pattern default tax is written in and then locked: removing the key
            // listener stops typing, and the tax button is disabled.
            if ( VSetting.defaultTax != 0 ) {
                taxView.setText( AppState.formatNumber( VSetting.defaultTax, false ) );

                taxView.setKeyListener( null );
                taxButton.setEnabled( false );
            }

            // The default discount goes to exactly one field. For example, defaultDiscount 5 with
            // useSecondDiscount true gives secondDiscountView "5", locked, while discountView
            // stays empty.
            if ( VSetting.defaultDiscount != 0 ) {
                if ( VSetting.useSecondDiscount ) {
                    secondDiscountView.setText( AppState.formatNumber( VSetting.defaultDiscount, false ) );
                    secondDiscountView.setKeyListener( null );
                    secondDiscountButton.setEnabled( false );
                } else {
                    discountView.setText( AppState.formatNumber( VSetting.defaultDiscount, false ) );
                    discountView.setKeyListener( null );
                    discountButton.setEnabled( false );
                }
            }

            // A default extra goes to extraView or to extraCelsiusView. Only the extraView branch
            // also disables a button.
            if ( VSetting.defaultExtra != 0 ) {
                if ( VSetting.useExtraView ) {
                    extraView.setText( AppState.formatNumber( VSetting.defaultExtra, false ) );
                    extraView.setKeyListener( null );
                    extraButton.setEnabled( false );
                } else {
                    extraCelsiusView.setText( AppState.formatNumber( VSetting.defaultExtra, false ) );
                    extraCelsiusView.setKeyListener( null );
                }
            }

            // Buttons and totals are recomputed from the defaults just written, and only then is
            // the view refreshed.
            updateButtons( true );
            calculateTotals();

            refreshView();


        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc279", ex );
        } finally {
            isResetting = false;
        }
    }

    @Override
    public final void startSetting() {
        try {

            // These fields name the Pos table and its Number and Date columns; loadBill later
            // builds its query from tableName.
            hasDetailsPanel = false;
            detailsLayout = R.layout.box_details_sales;
            isPos = true;
            numberField = "Number";
            dateField = "Date";
            sortField = "Date";
            tableName = "Pos";
            initPattern( patternGuid, true, false );

            numberEdit = (ArbDBEditText) findViewById( R.id.editNumberCal );
            // Auto-formatting is off because appendDigit manages the raw text itself, such as "0."
            // and a leading "-".
            numberEdit.autoFormat = false;

            initDetails();

            // The summary and payment fields are read-only. The listeners set below are the only
            // way values get into them: each listener moves the calculator value into the field
            // that was tapped.
            totalView.setReadOnly();
            netView.setReadOnly();
            discountView.setReadOnly();
            extraCelsiusView.setReadOnly();
            taxView.setReadOnly();
            secondDiscountView.setReadOnly();
            extraView.setReadOnly();
            cashView.setReadOnly();
            bankView.setReadOnly();
            pointsView.setReadOnly();

            secondDiscountView.setOnClickListener( new SecondDiscountClickListener() );
            extraView.setOnClickListener( new ExtraClickListener() );

            discountView.setOnClickListener( new DiscountClickListener() );
            extraCelsiusView.setOnClickListener( new ExtraCelsiusClickListener() );

            taxView.setOnClickListener( new TaxClickListener() );

            cashView.setOnClickListener( new CashClickListener() );
            bankView.setOnClickListener( new BankClickListener() );
            pointsView.setOnClickListener( new PointsClickListener() );

            // Only the second discount and extra fields get text watchers.
            secondDiscountView.addTextChangedListener( secondDiscountWatcher );
            extraView.addTextChangedListener( extraWatcher );

            editorEdit = findViewById( R.id.editEditor );
            editorEdit.init( this );
            balanceTopView = findViewById( R.id.textBalanceTop );

            numberRegesterEdit = findViewById( R.id.editNumberRegester );
            numberRegesterEdit.setHint( getLang( R.string.reference_number ) );
            findViewById( R.id.layoutPrintOrders ).setVisibility( View.GONE );

            payTypeView = findViewById( R.id.textPayType );
            payTypeView.setOnClickListener( new PayTypeClickListener() );

            billNumberView = findViewById( R.id.textNumberBill );

            customersView = findViewById( R.id.textCustomers );
            customersView.setOnClickListener( new CustomersClickListener() );
            // The long-press shortcut to CardCustomers is attached only when card_customers is
            // enabled.
            if ( AppState.isEnabled( "card_customers" ) )
                customersView.setOnLongClickListener( new CardCustomersLongClickListener() );

            ArbDbButton button = findViewById( R.id.butPrint );
            button.setImage( R.drawable.but_print );
            button.setOnClickListener( new PrintClickListener() );
            button.setOnLongClickListener( new PrintLongClickListener() );

            button = findViewById( R.id.butSave );
            button.setImage( R.drawable.but_save );
            button.setOnClickListener( new SaveClickListener() );

            // Runs after payTypeView is bound just above; called any earlier, the null view would
            // throw inside setPayType, and the error would only be logged.
            setPayType( 0 );


            // The item-list columns are hidden one by one according to the pattern's show flags.
            if ( !VSetting.showUnity )
                findViewById( R.id.layoutUnityAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showBarcode )
                findViewById( R.id.layoutBarcodeAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showSize )
                findViewById( R.id.layoutSizeAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showColor )
                findViewById( R.id.layoutColorAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showNotes )
                findViewById( R.id.layoutNotesAdapter ).setVisibility( View.GONE );

            // Delete is hidden when delete access is Block.
            if ( getDeleteAccess() == AccessMode.Block )
                findViewById( R.id.layoutDeleteBill ).setVisibility( View.GONE );

            if ( !VSetting.showVAT )
                findViewById( R.id.layoutVATAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showVATCelsius )
                findViewById( R.id.layoutVATCelsiusAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showDisc )
                findViewById( R.id.layoutDiscAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showDiscCelsius )
                findViewById( R.id.layoutDiscCelsiusAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showExtra )
                findViewById( R.id.layoutExtraAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showExtraCelsius )
                findViewById( R.id.layoutExtraCelsiusAdapter ).setVisibility( View.GONE );

            if ( !VSetting.showBonusQty )
                findViewById( R.id.layoutBonusQtyAdapter ).setVisibility( View.GONE );

            // These layouts are only ever made visible here, never hidden, and each needs its own
            // condition: appType 1 for the editor, and full access for reference numbers and
            // detailed search.
            if ( VSetting.showEditor && AppState.appType == 1 )
                findViewById( R.id.layoutEditor ).setVisibility( View.VISIBLE );

            if ( VSetting.showNumberRegester && AppContext.hasFullAccess() )
                findViewById( R.id.layoutNumberRegester ).setVisibility( View.VISIBLE );

            if ( VSetting.showDetailedSearch && AppContext.hasFullAccess() )
                findViewById( R.id.layoutDetailedSearch ).setVisibility( View.VISIBLE );

            if ( VSetting.showOriginalBills )
                findViewById( R.id.layoutOriginalBills ).setVisibility( View.VISIBLE );

            // The return button is hidden when returnPatternGuid is the all-zero GUID string or
            // when this bill is itself a return bill.
            if ( VSetting.returnPatternGuid.equals( "00000000-0000-0000-0000-000000000000" ) || isReturnBill() )
                findViewById( R.id.layoutReturn ).setVisibility( View.GONE );

            // Save can be hidden twice: here by a feature flag, and again after super.startSetting
            // by save access.
            if ( !AppFeatures.showSaveButton )
                findViewById( R.id.layoutSave ).setVisibility( View.GONE );


            // The base setup runs only after all the views above are bound and filtered, followed
            // by item loading, buttons, settings and a refresh, in that order.
            super.startSetting();

            initItems();

            updateButtons( true );

            loadSettings();

            refreshView();

            // Audit logging and scanner setup sit in their own try block, so a failure there is
            // logged as Acc232 and the menu and save-access setup below still run.
            try {

                AuditLog.init();

                initScanner();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc232", ex );
            }

            ImageView imageMenu = findViewById( R.id.imageMenu );
            imageMenu.setImageResource( R.drawable.arb_db_menu );
            imageMenu.setOnClickListener( new MenuClickListener() );


            if ( getSaveAccess() == AccessMode.Block )
                findViewById( R.id.layoutSave ).setVisibility( View.GONE );


        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc278", ex );
        }
    }

    /**
     * payTypeCode is assigned before the label is built, so an index outside SpinnerKeys.payTypes
     * still changes the code; the array access throws and the error is only logged. The label is
     * the payment string plus ": " plus the type name, or just the name in compact layout.
     */
    public final void setPayType( int item ) {
        try {
            payTypeCode = item;
            payTypeView.setText( compactLayout ? getLang( SpinnerKeys.payTypes[item] ) : ( ( getLang( R.string.payment ) + ": " ) + getLang( SpinnerKeys.payTypes[item] ) ) );

        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc282", ex );
        }
    }

    public final void loadCustomer( String guid ) {
        try {
            // Looks up the customer by GUID in the main database, reading the name from the column
            // chosen by AppContext.nameField().
            String sql = " select GUID, Code, " + AppContext.nameField() + " as Name, AccountGUID from Customers as cust  where GUID = '" + guid + "' ";
            ArbDbCursor cursor = null;
            String accountGuid;
            try {
                cursor = AppContext.mainDb().rawQuery( sql );
                cursor.moveToFirst();
                // When a row is found, the view's tag keeps the plain name, which buildSaleArgs
                // later reads, and the visible text may add the code: code "C7" and name "N" show
                // "C7- N". When no row is found, only accountGuid is reset, and customerGuid and
                // the view keep their previous values.
                if ( !cursor.isAfterLast() ) {
                    accountGuid = cursor.getGuid( "AccountGUID" );
                    customerGuid = cursor.getGuid( "GUID" );
                    String name = cursor.getStr( "Name" );
                    customersView.setTag( name );
                    if ( !compactLayout && AppSettings2.showCustomerCode )
                        name = cursor.getStr( "Code" ) + "- " + name;
                    customersView.setText( name );
                    // the default customer always pays cash
                    if ( customerGuid.toUpperCase().equals( VSetting.defaultCustomerGuid ) )
                        setPayType( 0 );
                    else
                        setPayType( VSetting.customerPayType );
                } else
                    accountGuid = "00000000-0000-0000-0000-000000000000";
            } finally {
                // The cursor is closed in finally, so it is released even if reading a column
                // throws.
                if ( cursor != null )
                    cursor.close();
            }
            // Receives the guid argument, not the customerGuid field, so a GUID that is not found
            // is still passed on together with the all-zero account.
            setCustomerAccount( guid, accountGuid );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc282", ex );
        }
    }

    public void clickSearch( View view ) {
        // Picking a bill in the search dialog opens it through openBill with false.
        new BillSearchDialog( this, VSetting.billsTable, getBillTypeId(), VSetting.billType, isReturnBill() ).listener = new BillSearchDialog.OnBillSelected() {
            @Override
            public final void onSelect( String guid ) {
                PosSales.this.openBill( guid, false );
            }
        };
    }

    public void clickNext( View v ) {
    }

    /**
     * Consumes the calculator value: it reads the text, empties the field, then converts. For
     * example, "12.5" returns 12.5 and leaves the field empty. Any exception returns 0.
     */
    @Override
    public final double takeInputValue() {
        try {
            String v = numberEdit.getStr();
            numberEdit.setText( "" );
            return ArbConvert.StrToDouble( v );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc280", ex );
            return 0;
        }
    }

    @Override
    public final void clearInput() {
        numberEdit.setText( "" );
    }

    /**
     * Unlike takeInputValue, this reads the number without clearing the field.
     */
    @Override
    public final double getNumberValue() {
        return numberEdit.getDouble();
    }

    /**
     * Returns the trimmed text and leaves the field as it is; on an exception it returns an empty
     * string.
     */
    @Override
    public final String readInput() {
        try {
            return numberEdit.getStr().trim();
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc280", ex );
            return "";
        }
    }

    // writes the bill as final (posttable) or as draft with the current pos values
    public final boolean persistBill( boolean tt, boolean tp, boolean posttable ) throws Exception {

        // dt and ds both take AppContext.getDateNow() and df takes getDateTimeNow(), so a saved
        // bill carries the save-time clock, not a date from the loaded bill.
        String dt = AppContext.getDateNow(), df = AppContext.getDateTimeNow(), ds = AppContext.getDateNow();
        String guid = customerGuid;
        String numberRegester = numberRegesterEdit.getStr();
        // The bill body is built with the current currency factor before the branch, so both
        // writers get the same data.
        BillData data = buildBillData( getCurrencyFactor() );
        int payType = payTypeCode;
        int mode = saveMode;
        // Both branches pass the same customer, pay type, mode and reference number and return
        // true; a writer's exception propagates to the caller.
        if ( posttable ) {
            writeFinalBill( tt, tp, dt, df, ds, guid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
                    0, payType, "", mode, numberRegester, data );
            return true;
        }
        writeDraftBill( dt, df, ds, guid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
                0, payType, "", mode, numberRegester, data );
        return true;
    }


    @Override
    public final void loadBill( String guid, int number ) throws Exception {
        // billLoaded is set after the base load, even when no row with this GUID exists below.
        super.loadBill( guid, number );
        billLoaded = true;

        try {
            // The audit record is written before the query and does not depend on its result.
            AuditLog.record( "-", "", "00000000-0000-0000-0000-000000000000" );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc056", ex );
        }

        selectedRow = -1;
        String condition = " where GUID = '" + guid + "'";
        // Reads through AppContext.db() from tableName, while loadCustomer and openCustomerSearch
        // query AppContext.mainDb().
        String sql = " select Number, NumberDay, GUID, Printer, EditorGUID, ReferenceGUID, NumberRegester, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total,  PayCash, PayBank, PayPoints, Disc, DiscCelsius, Paid, Extra, ExtraCelsius, Tax, TaxCelsius, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from " + tableName + condition;
        final ArbDbCursor dataCursor = AppContext.db().rawQuery( sql );

        dataCursor.moveToFirst();

        // When the row is missing, the cursor is closed and nothing else on the screen changes.
        if ( !dataCursor.isAfterLast() ) {
            // Header and reference load on the calling thread. If they fail, the cursor is closed
            // before rethrowing, because the runnable that would close it is never posted.
            try {
                loadBillHeader( dataCursor );

                referenceGuid = dataCursor.getGuid( "ReferenceGUID" );
                loadReference( referenceGuid );
            } catch ( Exception ex ) {
                dataCursor.close();
                throw ex;
            }

            // The remaining fields are filled on the UI thread, and the runnable's finally closes
            // the cursor, so it has to stay open until then. If loadBill runs off the UI thread,
            // the updateButtons and refreshView below may run before the runnable does.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {

                        // CurrencyVal is used only when the pattern enables it; otherwise the
                        // value is 1.
                        currencyValue = VSetting.useCurrencyVal ? dataCursor.getDouble( "CurrencyVal" ) : 1;
                        showBillNumber( dataCursor.getInt( "Number" ), dataCursor.getInt( "NumberDay" ) );

                        // A non-zero Celsius value is shown unscaled; otherwise the amount is
                        // divided by the currency factor. For example, Disc 20 with factor 2 and
                        // DiscCelsius 0 shows 10 and clears isDiscountCelsius.
                        double discountValue = dataCursor.getDouble( "Disc" ) / getCurrencyFactor();
                        double discountCelsiusValue = dataCursor.getDouble( "DiscCelsius" );
                        isDiscountCelsius = discountCelsiusValue != 0;
                        discountView.setText( isDiscountCelsius ? AppState.formatNumber( discountCelsiusValue, false ) : AppState.formatNumber( discountValue, false ) );

                        double extraValue = dataCursor.getDouble( "Extra" ) / getCurrencyFactor();
                        double extraCelsiusValue = dataCursor.getDouble( "ExtraCelsius" );
                        isExtraCelsius = extraCelsiusValue != 0;
                        extraCelsiusView.setText( isExtraCelsius ? AppState.formatNumber( extraCelsiusValue, false ) : AppState.formatNumber( extraValue, false ) );

                        double taxValue = dataCursor.getDouble( "Tax" ) / getCurrencyFactor();
                        double taxCelsiusValue = dataCursor.getDouble( "TaxCelsius" );
                        isTaxCelsius = taxCelsiusValue != 0;
                        // When both tax values are zero, the flag falls back to the pattern's
                        // taxCelsius setting instead of staying false.
                        if ( taxValue == 0 && taxCelsiusValue == 0 )
                            isTaxCelsius = VSetting.taxCelsius;
                        taxView.setText( isTaxCelsius ? AppState.formatNumber( taxCelsiusValue, false ) : AppState.formatNumber( taxValue, false ) );

                        // The payment splits are stored in base amounts and shown divided by the
                        // currency factor.
                        cashView.setPrice( dataCursor.getDouble( "PayCash" ) / getCurrencyFactor() );
                        bankView.setPrice( dataCursor.getDouble( "PayBank" ) / getCurrencyFactor() );
                        pointsView.setPrice( dataCursor.getDouble( "PayPoints" ) / getCurrencyFactor() );

                        // loadCustomer picks a pay type itself; the setPayType call after it
                        // replaces that with the PayType stored on the bill.
                        loadCustomer( dataCursor.getGuid( "CustomerGUID" ) );
                        setPayType( dataCursor.getInt( "PayType" ) );

                        String billNumberLabel = getLang( R.string.bill_number );
                        String billNumberText = dataCursor.getStr( "Number" );
                        try {
                            AuditLog.record( billNumberLabel, billNumberText, "00000000-0000-0000-0000-000000000000" );
                        } catch ( Exception e ) {
                            ArbGlobal.addError( "Acc108", e );
                        }

                        amountPaid = dataCursor.getDouble( "Paid" ) / getCurrencyFactor();

                        editorEdit.setGUID( dataCursor.getGuid( "EditorGUID" ) );
                        numberRegesterEdit.setText( dataCursor.getStr( "NumberRegester" ) );

                        // Actions are locked for a held bill (StateBill 2) when lockHeldBills is
                        // on or editHeldBills is off, and for a printed bill (Printer > 0) when
                        // printed bills cannot be edited. For example, StateBill 2 with
                        // lockHeldBills off, editHeldBills on, Printer 0 and IsExport false leaves
                        // them enabled.
                        boolean showSendData =
                                ( AppFeatures.lockHeldBills && dataCursor.getInt( "StateBill" ) == 2 ) ||
                                        ( !AppFeatures.editHeldBills && dataCursor.getInt( "StateBill" ) == 2 ) ||
                                        ( !AppSettings2.canEditPrinted() && dataCursor.getInt( "Printer" ) > 0 );

                        // An exported bill is locked as well, whatever the other flags are.
                        if ( dataCursor.getBool( "IsExport" ) || showSendData )
                            setBillActionsEnabled( false );
                        else
                            setBillActionsEnabled( true );

                    } catch ( Exception ex ) {
                        // A failure while filling the fields is logged and shown, then
                        // afterLoadBill is posted to the UI thread.
                        ArbGlobal.addError( "Acc1075", ex );
                        showMesDialog( R.string.mes_there_error_with_transition, ex.getMessage() );
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                afterLoadBill();
                            }
                        } );
                    } finally {
                        dataCursor.close();
                    }

                }
            } );

            updateButtons( true );

            refreshView();
        } else
            dataCursor.close();
    }

    @Override
    public final String buildBillFilter() {
        // The outstanding list shows this pattern's non-exported bills with StateBill 1 that
        // belong to the current user; otherwise defaultFilter is used.
        return outstandingMode ?
                " (PosPatternsGUID = '" + patternGuid + "') and (IsExport = 0) " + " and (StateBill = " + Integer.toString( 1 ) + ") " + " and (Pos.UserGUID = '" + AppContext.userGuid + "') " :

                defaultFilter;
    }

    @Override
    public final boolean saveFinalBill( boolean tt, boolean tp ) throws Exception {
        // The base result is discarded; persistBill writes the final bill and true is returned
        // unless an exception is thrown.
        super.saveFinalBill( tt, tp );
        persistBill( tt, tp, true );
        return true;
    }

    @Override
    public final boolean saveDraftBill( boolean printing, boolean tp ) throws Exception {
        // Same flow as saveFinalBill, but persistBill takes the draft writer because posttable is
        // false.
        super.saveDraftBill( printing, tp );
        persistBill( printing, tp, false );
        return true;
    }

    @Override
    public final void setBillActionsEnabled( boolean lock ) {
        // true enables the hold and delete buttons and false disables them, in step with the base
        // actions.
        super.setBillActionsEnabled( lock );
        findViewById( R.id.butHoldBill ).setEnabled( lock );
        findViewById( R.id.butDeleteBill ).setEnabled( lock );
    }

    @Override
    public final String getNumberRegester() {
        return numberRegesterEdit.getStr();
    }

    @Override
    public final String getCurrentDate() {
        return AppContext.getDateNow();
    }

    @Override
    public final String getCustomerGuid() {
        return customerGuid;
    }

    @Override
    public final int getSaveMode() {
        return saveMode;
    }

    @Override
    public final int getPayType() {
        return payTypeCode;
    }

    @Override
    public final void setCustomer( String customerGuid ) {
        // The field is set before the lookup, so it keeps this GUID even when loadCustomer finds
        // no row.
        this.customerGuid = customerGuid;
        loadCustomer( customerGuid );
    }

    @Override
    public final void searchCustomers( String filter ) {
        openCustomerSearch( filter );
    }

    @Override
    public void printingBill( final View v ) {
        super.printingBill( v );
        // Every print variant calls its base method and then printSale with four flags. The Latin
        // variants invert latinBills, the A4 ones pass isLabel true, and the Without ones pass
        // prices false, which skips printSale's save step.
        printSale( v, AppFeatures.latinBills, AppFeatures.previewBeforePrint, false, true );
    }

    @Override
    public void printingLatin( final View v ) {
        super.printingLatin( v );
        printSale( v, !AppFeatures.latinBills, AppFeatures.previewBeforePrint, false, true );
    }

    @Override
    public void printingWithout( final View v ) {
        super.printingWithout( v );
        printSale( v, AppFeatures.latinBills, AppFeatures.previewBeforePrint, false, false );
    }

    @Override
    public void previewA4( final View v ) {
        super.previewA4( v );
        printSale( v, AppFeatures.latinBills, true, true, true );
    }

    @Override
    public void previewA4Latin( final View v ) {
        super.previewA4Latin( v );
        // Unlike the other variants, this passes true for latin regardless of latinBills;
        // printSale can still flip it through invertLatin.
        printSale( v, true, true, true, true );
    }

    @Override
    public void previewLatin( final View v ) {
        super.previewLatin( v );
        printSale( v, !AppFeatures.latinBills, true, false, true );
    }

    @Override
    public void previewBill( final View v ) {
        super.previewBill( v );
        printSale( v, AppFeatures.latinBills, true, false, true );
    }

    @Override
    public void previewWithout( final View v ) {
        super.previewWithout( v );
        printSale( v, AppFeatures.latinBills, true, false, false );
    }

    // saves the bill first when needed, then prints it on a background thread
    public final void printSale( final View anchorView, boolean latin, final boolean print, final boolean isLabel, final boolean prices ) {
        // invertLatin flips the choice once, and la freezes the result for the worker threads.
        if ( AppSettings2.invertLatin )
            latin = !latin;

        final boolean la = latin;
        // The save-then-print path runs only when prices are printed and the bill is not locked;
        // any other call prints the current billGuid without saving.
        if ( prices && !isLocked() ) {

            // When canSave refuses, the method returns before any wait dialog is shown.
            if ( !canSave() )
                return;

            try {
                // With finalizeOnPrint, the editor is set to the current user before the save on
                // the worker thread.
                if ( VSetting.finalizeOnPrint )
                    editorEdit.setGUID( AppContext.userGuid );

                // Every path out of the worker below closes this dialog: the checkBeforeSave
                // return and the finally block.
                showDialogWait( anchorView, R.string.print_please_wait, false );

                new Thread() {
                    @Override
                    public void run() {
                        View v = anchorView;

                        if ( !checkBeforeSave( v ) ) {
                            PosSales.this.closeDialogWait( v );
                            return;
                        }

                        // isnew, guid and nn are captured before saving. guid and nn are read
                        // again after a save because saveBill may assign them.
                        boolean isnew = ( billGuid.equals( "00000000-0000-0000-0000-000000000000" ) );
                        String guid = billGuid;
                        int nn = billNumber;

                        boolean canPrint = false;

                        try {

                            AppContext.db().transactionBegin();
                            canPrint = true;
                            boolean isSaveDone = false;

                            // A save happens only for a changed bill with prices; finalizeOnPrint
                            // sets saveMode to 2 first.
                            if ( !isUnchanged() && prices ) {
                                if ( VSetting.finalizeOnPrint )
                                    saveMode = 2;
                                // A save that reports failure leaves canPrint false, so nothing is
                                // printed.
                                isSaveDone = saveBill( false, false );

                                if ( isSaveDone ) {
                                    guid = billGuid;
                                    nn = billNumber;
                                } else
                                    canPrint = false;
                            } else {
                                guid = billGuid;
                                nn = billNumber;
                            }

                            // The saved-bill hook runs only when a save actually happened, not for
                            // an unchanged bill.
                            if ( canPrint && isSaveDone )
                                AccGlobal.postSavedBill( PosSales.this, guid, VSetting.finalizeOnPrint );

                            AppContext.db().transactionSuccess();


                        } catch ( Exception ex ) {
                            // On an exception the transaction is rolled back, the failure is
                            // reported, and a bill that was new when printing started is cleared.
                            canPrint = false;
                            ArbGlobal.addError( "Acc605", ex );
                            AppContext.db().transactionRollback();

                            AppContext.onSaveFailed( PosSales.this );

                            if ( isnew )
                                clearBill();


                            showMesDialog( R.string.meg_error_saving, ex.getMessage() );

                        } finally {
                            // The wait dialog closes before printing starts. Afterwards the same
                            // bill is reloaded, or a new bill is started: for example,
                            // finalizeOnPrint off and newBillAfterPrint off call reloadBill(nn,
                            // guid).
                            PosSales.this.closeDialogWait( v );

                            if ( canPrint ) {
                                printBill( guid, VSetting.printPattern, false, la, AppContext.userGuid, print, isLabel, VSetting.printOptions, buildSaleArgs( PosSales.this ) );

                                if ( !VSetting.finalizeOnPrint && !AppSettings2.newBillAfterPrint )
                                    reloadBill( nn, guid );
                                else
                                    newBill();
                            }

                        }
                    }
                }.start();

            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc905", ex );
            }
        } else {

            // This path prints whatever billGuid holds, with no save and no transaction.
            showDialogWait( anchorView, R.string.print_please_wait, false );
            new Thread() {
                @Override
                public void run() {
                    View v = anchorView;
                    try {
                        PosSales sales = PosSales.this;
                        sales.printBill( sales.billGuid, VSetting.printPattern, false, la, AppContext.userGuid, print, isLabel, VSetting.printOptions, buildSaleArgs( sales ) );
                    } catch ( Exception ex ) {
                        ArbGlobal.addError( "Acc1130", ex );
                    } finally {
                        PosSales.this.closeDialogWait( v );
                    }
                }
            }.start();
        }
    }

    /**
     * Static so the worker threads can build print arguments from a given activity. The customer
     * name comes from the view tag, which loadCustomer sets without the code prefix, and a null
     * tag gives "".
     */
    public static LookupData buildSaleArgs( PosSales sales ) {
        LookupData args = new LookupData( 0 );
        args.patternGuid = sales.VSetting.guid;
        Object tag = sales.customersView.getTag();
        args.customerName = tag == null ? "" : tag.toString();
        return args;
    }

    @Override
    public final void showBillNumber( final int billNumber, final int billNumberDay ) {
        // Posted to the UI thread because loadBill and others may call it from other threads.
        // useBillNumber chooses between Number and NumberDay: for example, useBillNumber off, full
        // layout and day 3 shows the no_daily label, then ": 3".
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    billNumberView.setText( AppSettings2.useBillNumber ?
                            ( compactLayout ? Integer.toString( billNumber ) : ( getLang( R.string.bill ) + ": " + Integer.toString( billNumber ) ) ) :
                            ( compactLayout ? Integer.toString( billNumberDay ) : ( getLang( R.string.no_daily ) + ": " + Integer.toString( billNumberDay ) ) ) );
                } catch ( Exception ex ) {
                    ArbGlobal.addError( "Acc1219", ex );
                }
            }
        } );
    }

    public final class CustomersClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales.this.openCustomerSearch( "" );
        }
    }

    /**
     * Returning true consumes the long press, so the plain click listener does not also fire.
     */
    public final class CardCustomersLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick( View v ) {
            try {
                AccGlobal.mainActivity.showActivityReconnect( CardCustomers.class );
            } catch ( Exception ex ) {
                ArbGlobal.addError( "DB388", ex );
            }
            return true;
        }
    }

    public final void openCustomerSearch( String filter ) {
        try {

            // On MSSQL the list is capped with "top maxCustomers"; other engines get no limit in
            // this query. Only customers visible both generally and in POS are listed.
            String sql = ( AppContext.mainDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top " + AppSettings2.maxCustomers : " select " ) + " GUID, Number, Code, " + AppContext.nameField() + " as Name from Customers" + " where (IsView = 1) and (IsViewPos = 1) ";

            // Customers are limited to visible accounts with TypeBalance 0 or 1; with
            // filterByCurrency, the account must also allow any currency or use the pattern's
            // currency.
            sql += VSetting.filterByCurrency ?
                    " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '" + VSetting.currencyGuid + "' ) )) " :
                    " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";

            sql += AppState.customersCondition();

            CustomerSearchDialog d = new CustomerSearchDialog( this );

            // Phone search needs showCustomerCode, searchByPhone and the customerPhoneSearch
            // feature all on.
            d.searchPhones = AppSettings2.showCustomerCode && AppSettings2.searchByPhone;
            d.nameField = AppContext.nameField();
            d.latinNameField = AppContext.latinNameField();
            d.phoneField = "Phone";
            d.mobileField = "Mobile";
            d.orderField = AppContext.nameField();

            if ( d.searchPhones && !AppFeatures.customerPhoneSearch )
                d.searchPhones = false;
            // The dialog is loaded before its listeners are set and before the filter text is
            // typed in.
            d.load( AppContext.mainDb(), sql, AppState.isEnabled( "card_customers" ) );

            d.searchListener = new CustomerSearchDialog.SearchListener() {
            };
            d.selectListener = new CustomerSelectListener();
            // A non-empty filter is typed into the search box; an empty one leaves it blank.
            if ( !filter.equals( "" ) )
                d.searchEdit.setText( filter );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc467", ex );
        }
    }

    private static class CustomerSelectListener extends CustomerSearchDialog.SelectListener {
    }

    public void clickNumber0( View view ) {
        // Each digit button goes through appendDigit, which handles the leading-zero and sign
        // rules.
        appendDigit( "0" );
    }

    public void clickNumber1( View view ) {
        appendDigit( "1" );
    }

    public void clickNumber2( View view ) {
        appendDigit( "2" );
    }

    public void clickNumber3( View view ) {
        appendDigit( "3" );
    }

    public void clickNumber4( View view ) {
        appendDigit( "4" );
    }

    public void clickNumber5( View view ) {
        appendDigit( "5" );
    }

    public void clickNumber6( View view ) {
        appendDigit( "6" );
    }

    public void clickNumber7( View view ) {
        appendDigit( "7" );
    }

    public void clickNumber8( View view ) {
        appendDigit( "8" );
    }

    public void clickNumber9( View view ) {
        appendDigit( "9" );
    }

    public void clickMinus( View view ) {
        appendDigit( "-" );
    }

    public void clickComma( View view ) {
        // A second decimal point is ignored: with "3.5" already entered, the comma does nothing.
        if ( numberEdit.getStr().indexOf( "." ) < 0 )
            appendDigit( "." );
    }

    /**
     * Removes the last character. A single character leaves an empty field, and an empty field
     * stays empty.
     */
    public void clickDeleteNum( View view ) {
        try {
            String old = numberEdit.getStr();
            if ( old.length() == 1 )
                old = "";
            else if ( old.length() > 1 )
                old = old.substring( 0, old.length() - 1 );
            numberEdit.setText( old );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc293", ex );
        }
    }

    public void clickClear( View view ) {
        numberEdit.setText( "" );
    }

    public void clickScreenClear( View view ) {
        // Clearing the screen runs the full resetScreen, including the pattern defaults and
        // customer.
        resetScreen();
    }

    public void clickDeleteBill( View view ) {
        deleteBill();
    }

    // "-" toggles the sign, any other key is appended to the calculator input
    public final void appendDigit( String digit ) {
        try {
            String old = numberEdit.getStr();
            // The minus key toggles a leading sign: "-12" becomes "12", "12" becomes "-12", and an
            // empty field becomes "-".
            if ( digit.equals( "-" ) )
                digit = ( old.indexOf( "-" ) == 0 ) ? old.substring( 1, old.length() ) : "-" + old;
            else {
                // A lone "0" is replaced instead of extended, so "0" then "7" gives "7".
                if ( !old.equals( "0" ) )
                    digit = old + digit;

                // Collapses a doubled zero to a single "0".
                if ( digit.equals( "00" ) )
                    digit = "0";

                // A point typed on an empty field or on "0" becomes "0.", so the value never
                // starts with the point.
                if ( digit.equals( "." ) )
                    digit = "0.";

            }
            numberEdit.setText( digit );
        } catch ( Exception ex ) {
            ArbGlobal.addError( "Acc292", ex );
        }
    }

    @Override
    public void clickSave( final View view ) {
        // A normal save uses mode 0, while clickHoldBill uses mode 1 through the same base save.
        saveMode = 0;
        super.clickSave( view );
    }

    public void clickReturn( final View view ) {
        openReturnBill();
    }

    public void clickPrint( final View view ) {
        // Uses the default print flags, the same ones printingBill passes.
        printSale( view, AppFeatures.latinBills, AppFeatures.previewBeforePrint, false, true );
    }

    public void clickOutstandingBills( final View view ) {
        // The flag is set before the list opens so that buildBillFilter picks the outstanding
        // filter.
        outstandingMode = true;
        showBillsList();
    }

    public void clickBill( final View view ) {
        outstandingMode = false;
        showBillsList();
    }

    public void clickHoldBill( final View view ) {

        // Mode 1 is set before the base save runs, so persistBill hands it to the writer.
        saveMode = 1;
        super.clickSave( view );
    }

    public void clickDetailedSearch( final View view ) {

        new DetailedSearchDialog( this, VSetting, referenceGuid );

    }

    public void clickOpenStairs( final View v ) {
        AccGlobal.stairs.open( this, AppContext.userGuid );
    }

    public final class SecondDiscountClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            // All seven amount listeners work the same way. An empty calculator is ignored,
            // takeInputValue consumes and clears the input, and the value goes into the field and
            // the totals are recomputed. For example, "15" entered then a tap here puts 15 into
            // secondDiscountView.
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                double value = sales.takeInputValue();
                sales.secondDiscountView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class ExtraClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                // Blank or whitespace input returns early, so tapping the field does not overwrite
                // it with 0.
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                double value = sales.takeInputValue();
                sales.extraView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class DiscountClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                // The trimmed check stops a blank input from being turned into 0 by
                // takeInputValue.
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                double value = sales.takeInputValue();
                sales.discountView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class ExtraCelsiusClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                // The value is taken as typed; whether it is read as a Celsius amount depends on
                // the flags used by calculateTotals.
                double value = sales.takeInputValue();
                sales.extraCelsiusView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class TaxClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                // Replaces any manual tax. A pattern default tax blocks this only through the key
                // listener and button locks set in resetScreen, not this click.
                double value = sales.takeInputValue();
                sales.taxView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class CashClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                // The cash split is set from the calculator; bank and points are entered
                // separately through their own fields.
                double value = sales.takeInputValue();
                sales.cashView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class BankClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                // Same consume-and-recalculate flow, for the bank payment part.
                double value = sales.takeInputValue();
                sales.bankView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class PointsClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            try {
                if ( sales.numberEdit.getStr().trim().equals( "" ) )
                    return;
                // Same flow for the points payment part; totals are recomputed right after.
                double value = sales.takeInputValue();
                sales.pointsView.setPrice( value );
                sales.calculateTotals();
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc281", ex );
            }
        }
    }

    public final class PayTypeClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            PosSales sales = PosSales.this;
            BillSettings setting = sales.VSetting;
            // When the pattern forbids changing the pay type, the tap does nothing.
            if ( setting.canChangePayType ) {
                try {
                    sales.payTypeDialog = new AccDialog( sales, R.layout.pay_type, R.string.payment );

                    // each button carries its pay type in the tag, -1 cancels
                    Button button = (Button) sales.payTypeDialog.findViewById( R.id.butCash );
                    // The tags 0 to 5 become payTypeCode through PayTypeSelectListener and index
                    // SpinnerKeys.payTypes.
                    button.setTag( 0 );
                    button.setOnClickListener( new PayTypeSelectListener() );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butFutures );
                    button.setTag( 1 );
                    button.setOnClickListener( new PayTypeSelectListener() );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butBank );
                    button.setTag( 2 );
                    button.setOnClickListener( new PayTypeSelectListener() );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butCreditCard );
                    button.setTag( 3 );
                    button.setOnClickListener( new PayTypeSelectListener() );
                    // Credit card, gift card and PayPal rows are hidden when the pattern's show
                    // flags are off; their tags stay set either way.
                    if ( !setting.showCreditCard )
                        sales.payTypeDialog.findViewById( R.id.layoutCreditCard ).setVisibility( View.GONE );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butGiftCard );
                    button.setTag( 4 );
                    button.setOnClickListener( new PayTypeSelectListener() );
                    if ( !setting.showGiftCard )
                        sales.payTypeDialog.findViewById( R.id.layoutGiftCard ).setVisibility( View.GONE );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butPaypal );
                    button.setTag( 5 );
                    button.setOnClickListener( new PayTypeSelectListener() );
                    if ( !setting.showPaypal )
                        sales.payTypeDialog.findViewById( R.id.layoutPaypal ).setVisibility( View.GONE );

                    button = (Button) sales.payTypeDialog.findViewById( R.id.butCancel );
                    button.setTag( -1 );
                    button.setOnClickListener( new PayTypeSelectListener() );

                    // Tapping outside closes the dialog without changing the pay type.
                    sales.payTypeDialog.setCanceledOnTouchOutside( true );
                    sales.payTypeDialog.show();
                } catch ( Exception ex ) {
                    ArbGlobal.addError( "Acc725", ex );
                }
            }
        }
    }

    public final class PayTypeSelectListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            // The tag is unboxed from the Integer set on each button; -1 leaves the current pay
            // type as it is.
            int value = (Integer) view.getTag();
            PosSales sales = PosSales.this;
            if ( value != -1 )
                sales.setPayType( value );
            // The dialog is dismissed whether or not a type was chosen.
            sales.payTypeDialog.dismiss();
        }
    }

    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            // The print button goes through clickPrint, so it uses the default print flags.
            PosSales.this.clickPrint( view );
        }
    }

    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            // Goes through this class's clickSave, which resets saveMode to 0 before the base
            // save.
            PosSales.this.clickSave( view );
        }
    }

    public final class MenuClickListener implements View.OnClickListener {
        @Override
        public final void onClick( View view ) {
            try {
                ItemMenuPopup popup = new ItemMenuPopup();
                // Opens the item menu popup with fullMenu off, anchored to the tapped menu icon.
                popup.fullMenu = false;
                popup.show( PosSales.this, view );
            } catch ( Exception ex ) {
                ArbGlobal.addError( "Acc955", ex );
            }
        }
    }
}
