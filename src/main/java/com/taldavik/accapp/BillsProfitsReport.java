/*
 * Builds the bills-profits report screen: startReport finds the filter widgets, sets their
 * defaults and hides or shows sections by app mode and settings, and reloadColumn defines the
 * result grid. clickOK reads those filters and builds either a call to a stored procedure (when
 * isUseReportWin is set) or an inline SELECT over bills. It then opens BillsProfitsPreview with
 * that SQL, the chosen price options and the visibility flags of several columns. The price
 * spinner's selection decides, through changePrice, whether the price policy spinner can be used.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class BillsProfitsReport extends GeneralReport{

	private ArbDbBarcodeEdit editBillNum;
	private CustomersEdit editCustomers;
	private CostEdit editCost;
	private PaymentSpinner spinnerPayment;
	private StoresEdit editStores;
	private CheckBox checkIncludeTax;
	
	private PriceSpinner spinnerPrice;
	/**
	 * Enabled only while the price spinner is at index 0; its index is still sent to the preview
	 * whatever the price choice.
	 */
	private PricePolicySpinner SpinnerPricePolicy;
	private TextView textPricePolicy;	
	private CurrencySpinner spinnerCurrency;
	
	@Override
	public int getTitleID() {
		return R.string.bills_profits_report;
	}

	@Override
	public int getLayoutID() {
		// getLayoutID also assigns optionSaveGUID, so the saved-options key is set whenever the
		// layout is requested.
		optionSaveGUID = "sales_bill_report";
		return R.layout.bills_profits_report;
	}

	@Override
	public void startReport(View v) {
		// The base setup runs first; clickOK also reads editStartDate, editEndDate and editUsers,
		// which are not found in this method.
		super.startReport(v);
		
		editBillNum = (ArbDbBarcodeEdit)v.findViewById(R.id.editBillNum);
        editBillNum.execute(this);		
		
    	editCustomers = (CustomersEdit)v.findViewById(R.id.editCustomers);
    	editCustomers.execute(this);
		
    	editCost = (CostEdit)v.findViewById(R.id.editCost);
		editCost.execute(this);
    	
    	spinnerPayment = (PaymentSpinner)v.findViewById(R.id.spinnerPayment);
    	spinnerPayment.execute(this, true, true);
		
    	editStores = (StoresEdit) v.findViewById(R.id.editStores);
		editStores.execute(this);
    	
	   	spinnerCurrency = (CurrencySpinner)v.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.execute(this);
		
		checkIncludeTax = (CheckBox) v.findViewById(R.id.checkIncludeTax);		
		
		//Visible
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
        	// In Simplified mode only the store row is hidden; editStores is still set up above,
        	// so clickOK can read its GUID in every mode.
        	v.findViewById(R.id.layoutStores).setVisibility(View.GONE); 
        } 
        
        // Cost and currency rows are only ever made visible here, never hidden; currency also
        // needs isUseReportWin because only the stored-procedure path sends the currency.
        if (Setting.isPartCost())
        	v.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        
		if (Setting.isPartCurrency() && isUseReportWin)
			v.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);		
	   
		
		textPricePolicy = (TextView) v.findViewById(R.id.textPricePolicy);
        spinnerPrice = (PriceSpinner) v.findViewById(R.id.spinnerPrice);
        spinnerPrice.execute(this,true);
        // Index 0 is the choice under which changePrice enables the price policy spinner.
        spinnerPrice.setSelection(0);      
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			   changePrice(); 
			}
			public void onNothingSelected(AdapterView<?> parent) {} 		});    
        
        SpinnerPricePolicy = (PricePolicySpinner) v.findViewById(R.id.spinnerPricePolicy);
        SpinnerPricePolicy.execute(this);
        SpinnerPricePolicy.setSelection(1);
        
        // The bill-pattern option list is built with the condition IsInput = 0; clickOK reads the
        // chosen patterns back through getOption or getOptionMSSQL.
        startOption(Global.conSync(), Global.getBillPatternsList("IsInput = 0"), R.string.bills_patterns);
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();
		
		// The count 21 equals the number of columns added below; keep the two in step when a
		// column is added or removed.
		startColumn(21);
 	   	addColumnStr(1d, "Number",R.string.number);
 	   	addColumnStr(1.5d,"TypeBill",R.string.type_bill);
 	   	addColumnDate(2d,"Date",R.string.acc_date);
 	   	addColumnStr(2d,"CustomerName",R.string.customer);
 	   	// Total, Disc, Extra and Tax start hidden; clickOK passes their isView flags, with that of
 	   	// TotalNet, to the preview as isShowTotal and similar extras.
 	   	addColumnPrice(1d, "Total", R.string.total).isView = false;
 	   	addColumnPrice(1d, "Disc", R.string.discount).isView = false;
 	   	addColumnPrice(1d,"Extra", R.string.acc_extra).isView = false;
		addColumnPrice(1d, "Tax",R.string.tax).isView = false;
		addColumnPrice(1d,"PayCash",R.string.cash_payment).isView = false;
		addColumnPrice(1d, "PayBank",R.string.bank_payment).isView = false;
		addColumnPrice(1d, "TotalNet",R.string.net);
		addColumnPrice(1d, "Cash",R.string.cash).isView = false;			
		// In the inline query these three columns are always the constant 0.
		addColumnPrice(1d, "Cost",R.string.cost);
		addColumnPrice(1d, "Profit",R.string.profit);
		addColumnPrice(1d, "ProfitRatio",R.string.profit_ratio);
	 	addColumnStr(1d,"Notes", R.string.notes).isView = false;
	 	addColumnStr(1d, "PayType",R.string.payment);
	 	// These names match the IsInput, BillGUID and VAT aliases in the inline SELECT.
	 	addColumnGuid("IsInput");
	 	addColumnStr(1d,"UserName",R.string.user).isView = false;
	 	addColumnGuid("BillGUID");
	 	addColumnGuid("VAT");
	}

	@Override
	public void clickOK(boolean isPrint, String guidBill) {
		super.clickOK(isPrint, guidBill); 
  	 	try {
			String fieldPrice = spinnerPrice.getGUID();
			int indexPricePolicy = SpinnerPricePolicy.getIndex();
  	 		int typePayment = spinnerPayment.getIndex();
  	 		String fieldName = Global.getFieldName();
  	 		// When printing, the Latin name field is used for the pattern, customer and user names
  	 		// in the inline query.
  	 		if (isPrint)
  	 			fieldName = Global.getFieldLatinName();
  	 		String sql;
  	 		String title = "";
  	 		int billNum = editBillNum.getInt();
  	 		String startDate = editStartDate.getDate();
  	 		String endDate = editEndDate.getDateEnd();
			String custGuid = editCustomers.getGUID();
			String costGUID = editCost.getReportGUID();
 			String userGuid = editUsers.getGUID();
 			String storeGUID = editStores.getReportGUID();
 			boolean isIncludeTax = checkIncludeTax.isChecked();
 			String currency = "";
			// The title gets ": name" only when the customer GUID is not the all-zero one and its
			// name is not empty.
			if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
				title = editCustomers.getName();
			if (!title.equals(""))	
				title = ": " + title; 			
			if (isUseReportWin){
				int typePrice = spinnerPrice.getIndex();
				// Price index 0 is turned into a value past the end of the price list that also
				// carries the policy. For example, with 4 price items and policy index 1, it
				// becomes 0 + 4 + 1 = 5.
				if (typePrice == 0) 
					typePrice = typePrice + spinnerPrice.getCount() + SpinnerPricePolicy.getIndex(); 
				Global.addMes("typePrice: " + typePrice);
				// The procedure's arguments are positional, so their order here must stay as it
				// is; each value goes through a Conv quoting helper.
				sql = "EXECUTE proBillsProfits '" + startDate +  "', '" + endDate + "' "; 
				sql = sql + ", " + Conv.quotedGuid(custGuid);
				sql = sql + ", " + Conv.quotedGuid(userGuid);
				sql = sql + ", " + Conv.quotedInt32(billNum);
				sql = sql + ", " + Conv.quotedInt32(typePayment);
				sql = sql + ", " + Conv.quotedGuid(storeGUID);
				sql = sql + ", " + Conv.quotedGuid(costGUID);
				sql = sql + ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
				sql = sql + ", " + Conv.quotedInt32(typePrice);	 		 	
	  	 		sql = sql + ", " + Conv.quotedGuidGroup(this.getOptionMSSQL());
	  	 		sql = sql + ", " + Conv.quotedBool(isPrint);
	  	 		// Translated labels for cash, futures, bank and credit card are sent as literal
	  	 		// strings.
	  	 		sql = sql + ", " + Conv.quotedStr(getLang(R.string.cash));
	 	 		sql = sql + ", " + Conv.quotedStr(getLang(R.string.futures));
	 	 		sql = sql + ", " + Conv.quotedStr(getLang(R.string.bank));
	  	 		sql = sql + ", " + Conv.quotedBool(isIncludeTax); 
	  	 		sql = sql + ", " + Conv.quotedStr(getLang(R.string.credit_card)); 
	  	 		// The currency and cost-center subtitle is filled only on this path; the inline
	  	 		// path leaves it empty.
	  	 		currency = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
	  	 		if (!editCost.getName().equals(""))
	  	 			currency = currency + " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
			}
			else {
				
		 		// Cash is PayCash for PayType 1 or 2 and TotalNet otherwise. The PayType text maps
		 		// 1, 2 and 3 to the same Const.itemsPayment index and any other value to index 0.
		 		sql = " select Bills.Number , BillsPatterns." +  fieldName + " as TypeBill , Bills.Date, " +
		 				"Coalesce(Customers." +  fieldName + ", '') as CustomerName , " +		 				
		 				"Coalesce(Bills.Total, 0) as Total, " +
		 				"Coalesce(Bills.Disc, 0) as Disc , " +
		 				"Coalesce(Bills.Extra, 0) as Extra , " +
						"Coalesce(Bills.Tax, 0) as Tax , " +
						"Coalesce(Bills.PayCash, 0) as PayCash , " +
						"Coalesce(Bills.PayBank, 0) as PayBank , " +
						"Coalesce(Bills.TotalNet, 0) as TotalNet , " +
		 				"Case Bills.PayType " +
						"    When 1 then Bills.PayCash " +
						"    When 2 then Bills.PayCash " +						
						"     else Bills.TotalNet " +
						"  end as Cash , " +			
				       "0 as Cost , " +
				       "0 as Profit , " +
				       "0 as ProfitRatio , " +
		 				"Bills.Notes , Case Bills.PayType " +
						"    When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
						"    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
						"    When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "'" +
						"    else '" + Global.getLang(Const.itemsPayment[0]) + "'" +
						"  end as PayType , " +
						"BillsPatterns.IsInput as IsInput , Coalesce(Users." +  fieldName + ", '') as UserName , " +
						"Bills.GUID as BillGUID "; 
		 		// VAT is summed per bill from its BillItems by a correlated subquery, so it is
		 		// NULL for a bill with no items.
		 		sql = sql + ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
		 		sql = sql + " from Bills " +
		 				" inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
		 				" left join Customers on Customers.Guid = Bills.CustGUID " +
		 				" left join Users on Users.Guid = Bills.UserGUID ";		 				
		 		
		 		// The date range is inclusive at both ends; only bills outside the recycle bin
		 		// that are posted, or auto-warehouse bills with IsPosted = -1, are kept.
		 		String whereDate = " where Bills.Date >= '" + startDate + "' ";
		 		whereDate = whereDate + " and Bills.Date <= '" + endDate + "'";
		 		whereDate = whereDate + " and (Bills.IsRecycleBin = 0) ";
		 		whereDate = whereDate + " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
	 	 		if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
	 	 			whereDate = whereDate + " and Bills.CustGUID = '" + custGuid + "' ";
	 	 		if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
	 	 			whereDate = whereDate + " and (Bills.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
	 	 		// Payment index 0 adds no filter; index n filters PayType n-1, so index 2 selects
	 	 		// PayType 1.
	 	 		if (typePayment > 0)
	 	 			whereDate = whereDate + " and Bills.PayType = " + Integer.toString(typePayment - 1);
	 	 		if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
	 	 			whereDate = whereDate + " and Bills.UserGUID = '" + userGuid + "' ";
				// The number matches either Bills.Number or the text value of NumberRegester.
				if (billNum != 0)
					whereDate = whereDate + " and (Bills.Number = " + Integer.toString(billNum) + " or Bills.NumberRegester = '" + Integer.toString(billNum) + "')";				
	 	 		if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
		 	 			whereDate = whereDate + " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
	 	 			
	 			// A given guidBill replaces every filter, the pattern options included, so the
	 			// report shows that one bill.
	 			if (!guidBill.equals(""))
	 	 			sql = sql + " where Bills.GUID = '" + guidBill + "'";
	 	 		else {
	 	 			sql = sql + whereDate;	 	 			
		 	 		String optionsql = getOption();
		 	 		if (!optionsql.equals(""))
		 	 			optionsql = " and BillsPatternsGUID in (" + optionsql + ")";
		 	 		sql = sql + optionsql;
	 	 		}
		 		sql = sql + " order by Bills.Number, Bills.Date, BillsPatterns." + fieldName;	 		
			}
	 		
			// Both query paths end here, so the same extras are sent whether sql holds a procedure
			// call or a SELECT.
			Intent intent =	new Intent(this, BillsProfitsPreview.class);
	 		intent.putExtra("title", Global.getLang(R.string.bills_profits_preview) + title);
	 		intent.putExtra("date", Global.getDateReport(startDate, endDate));
	 		intent.putExtra("currency", currency);
	 		intent.putExtra("fieldPrice", fieldPrice);
	 		intent.putExtra("indexPricePolicy", indexPricePolicy);
	 		intent.putExtra("StartDate", startDate);
	 		intent.putExtra("EndDate", endDate);	 		
	 		intent.putExtra("isIncludeTax", isIncludeTax);
  			intent.putExtra("sql", sql);
 			intent.putExtra("isShowTotal", getColumn("Total").isView);
	 		intent.putExtra("isShowDisc", getColumn("Disc").isView);
	 		intent.putExtra("isShowExtra", getColumn("Extra").isView);
	 		intent.putExtra("isShowTax", getColumn("Tax").isView);
	 		intent.putExtra("isShowTotalNet", getColumn("TotalNet").isView);			
 			startActivity(intent);
  	 	}
   		catch(Exception ex){
   			// Any failure is logged under its code and no preview is opened.
   			Global.addError("Acc307",ex);
   		}	
	}	
	
    private void changePrice(){
    	try {
	 		// Index 0 enables the policy spinner and its label with black text; any other index
	 		// disables them and greys the text to (160, 160, 160).
	 		if (spinnerPrice.getIndex() == 0) {
	 			SpinnerPricePolicy.setEnabled(true);
	 			textPricePolicy.setEnabled(true);
	 			SpinnerPricePolicy.adapter.setColorText(Color.BLACK);
	 		} else {
	 			SpinnerPricePolicy.setEnabled(false);
	 			textPricePolicy.setEnabled(false);
	 			SpinnerPricePolicy.adapter.setColorText(Color.rgb(160, 160, 160));
	 		}
    	}
    	catch(Exception ex){
    		Global.addError("Acc460", ex);
    	}     	
   	} 
}
