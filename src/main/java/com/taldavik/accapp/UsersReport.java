/*
 * Builds a per-user sales summary over point-of-sale bills and hands it to UsersPreview as a SQL
 * string. startReport binds and initialises the filter widgets, and reloadColumn declares the
 * twelve report columns. clickOK reads the widgets, hides the Date column when daily rows are off,
 * and pushes the columns to ReportPreview. It then concatenates one query that groups Pos rows by
 * editor user, optionally by date as well. Two correlated subqueries over the same table, aliased
 * Pos2, supply the Qty and QtyGift columns, and the finished query goes into the Intent extras.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class UsersReport extends GeneralReport{
	
	private 
	StateBillSpinner spinnerState;
	private CheckBox checkShowDaily, checkShowGiftMaterial, checkShowIntegratedBills, checkNotShowDeleted;
	private PosPatternsEdit editPatterns;
	private WaitersEdit editWaiters;

	public UsersReport() {
		super();

    }

	@Override
	public int getTitleID() {
		return R.string.users_report;
	}

	@Override
	public int getLayoutID() {
		// Besides returning the layout, this sets optionSaveGUID as a side effect, so the report
		// key is assigned whenever the base class asks for the layout.
		optionSaveGUID = "users_report";
		return R.layout.users_report;
	}

	@Override
	public void startReport(View view){
		// The base call runs first so its own controls (editStartDate, editEndDate, editUsers) are
		// bound before clickOK reads them; each control below needs execute(this) before its
		// getGUID or getIndex is used.
		super.startReport(view);
		editWaiters=(WaitersEdit) view.findViewById(R.id.editWaiters);
		editWaiters.execute(this);

		spinnerState = (StateBillSpinner)view.findViewById(R.id.spinnerState);     
    	spinnerState.execute(this, true );
		
		editPatterns = (PosPatternsEdit)view.findViewById(R.id.editPatterns);     
		editPatterns.execute(this);
		editPatterns.setDefaultReport();
		
		checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
		checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
		checkShowGiftMaterial = (CheckBox) view.findViewById(R.id.checkShowGiftMaterial);
		checkNotShowDeleted = (CheckBox) view.findViewById(R.id.checkNotShowDeleted);
		
		
		// Outside restaurant POS mode the waiter row is hidden, but editWaiters is still executed
		// above, so clickOK can read its GUID either way.
		if(!(Setting.isPosRestaurant()))
		{
			View layoutWaiter = view.findViewById(R.id.layoutWaiter);
			layoutWaiter.setVisibility(View.GONE);
		}
		

	}
	
	@Override
	public void reloadColumn()
	{
		super.reloadColumn();
		// The count passed here matches the twelve addColumn calls that follow; keep them in step
		// when adding or removing a column.
		startColumn(12);
		addColumnStr(1.5, "Name", R.string.user);
		addColumnGuid("GUID");
		addColumnDate(1.0, "Date", R.string.acc_date);   
		addColumnPrice(1.0, "Disc", R.string.discount);
		addColumnPrice(1.0, "Extra", R.string.acc_extra);
		addColumnPrice(1.0, "Tax", R.string.tax);
		
		addColumnPrice(1.0, "Box", R.string.box);
		addColumnPrice(1.0, "Bank", R.string.bank);
		addColumnPrice(1.0, "Futures", R.string.futures);
		addColumnPrice(1.0, "Payment", R.string.first_payment);
		// Qty and QtyGift start hidden; clickOK reads their isView flag and selects a constant 0
		// instead of running the costly subquery when a column stays hidden.
		addColumnPrice(1.0, "Qty", R.string.qty).isView = false;
		addColumnPrice(1.0, "QtyGift", R.string.gift_qty).isView = false;

	}
	
	@Override
	public void clickOK(boolean isLatin) {
		// Every failure in the body, including a missing column or unbound widget, is caught below
		// and logged under "Acc288", and the preview is then not opened.
		super.clickOK(isLatin);
		try {
			boolean isShowIntegratedBills=checkShowIntegratedBills.isChecked();
			boolean isShowDaily=checkShowDaily.isChecked();
			boolean isShowGiftMaterial=checkShowGiftMaterial.isChecked();
			boolean isNotShowDeleted=checkNotShowDeleted.isChecked();
			boolean isViewQTY = getColumn("Qty").isView;
			boolean isViewQTYGift = getColumn("QtyGift").isView;
			String strPatternsGuid=editPatterns.getGUID();
			
			CheckBox ACCCheck = getCheckBoxPart(Global.getLang(R.string.user));
			
			CheckBox posCheck = getCheckBoxPart(Global.getLang(R.string.distributor));
			
			boolean isAcc = false;
			boolean isPOS = false;
			
			if (ACCCheck != null && posCheck != null) {
				
				isAcc = ACCCheck.isChecked();
				
				isPOS = posCheck.isChecked();
			}
			
			// The Date column is hidden before ReportPreview.setColumn so the preview gets the
			// final visibility; the SQL then selects an empty string as Date to keep the column
			// list aligned.
			if (!isShowDaily) {
				getColumn("Date").isView = false;
			}
			
			ReportPreview.setColumn(colReport);

			String fieldName;
			fieldName=Global.getFieldName();
			if(isLatin)
				fieldName=Global.getFieldLatinName();

			String strStartDate = editStartDate.getDate();
			String strEndDate = editEndDate.getDateEnd();
			String userGuid=editUsers.getGUID();
			// The spinner index is offset by one against the stored value: index 0 adds no state
			// filter, and index 2 filters StateBill = 1.
			int StateBill=spinnerState.getIndex();
			String strHostGUID=editWaiters.getGUID();
			
			// This first WHERE targets the Pos2 alias and feeds only the Qty/QtyGift subqueries;
			// strPosWhere is rebuilt for the outer Pos alias further down, so this subquery text
			// must be built before that overwrite.
			String strPosWhere=" where Pos2.Date >= '"+strStartDate+"'";
			strPosWhere+=" and Pos2.Date <= '"+strEndDate+"'";
			
			if(!userGuid.equals("00000000-0000-0000-0000-000000000000"))
				strPosWhere+=" and (Pos2.UserGUID = '"+userGuid +"' or Pos2.EditorGUID = '"+userGuid +"')";
			
			if(!strHostGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		strPosWhere+=" and Pos2.HostGUID = '"+strHostGUID+"' ";
			
			if(!strPatternsGuid.equals("00000000-0000-0000-0000-000000000000"))
		    	strPosWhere+=" and Pos2.PosPatternsGUID = '"+ strPatternsGuid+"' ";
			
			
		    strPosWhere+=editPatterns.getReportGUID("Pos2");
		    
	    	if(StateBill>0)
	    		strPosWhere+=" and Pos2.StateBill = " + Integer.toString( StateBill-1);
	    	
	    	if(!isShowIntegratedBills){
				strPosWhere+=" and Pos2.IsExport = 0 ";
			}
	    	
	    	if(isNotShowDeleted)
			{
	    		// The guard skips the exclusion when the spinner already selects StateBill 3
	    		// (index 4); otherwise the two conditions would contradict and return no rows.
	    		if(StateBill-1 != 3)
	    		strPosWhere+=" and (Pos2.StateBill <> "+ Integer.toString(3)+") ";
			}
	    	
			// The subquery sums PosItems.Qty over bills matching the same filters; it is
			// correlated to each outer row by the editor GUID appended below, plus the bill date
			// in daily mode.
			String strQtySql =" select sum(PosItems.Qty) from Pos as Pos2 " +
					"inner join PosItems on PosItems.ParentGUID = Pos2.GUID " +
					strPosWhere;
			
			if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.Distribution)
    		{
				// Distribution mode restricts the subquery to the logged-in user, mirroring the
				// same restriction added to the outer query later.
				strQtySql+=" and (Pos2.UserGUID = '"+ Global.userGUID +"' or Pos2.EditorGUID = '"+ Global.userGUID +"') ";
    		}
			
			String sql="select  Users."+fieldName+" as Name, ";
			sql+=" Users.GUID, ";
			
			if(isShowDaily)
				sql+="Pos.Date as Date, ";
			else
				sql+="'' as Date, ";
			
			sql+="sum(Disc) as Disc, ";
			sql+="sum(Extra) as Extra, ";
			sql+="sum(Tax) as Tax, ";

			// Three sums split TotalNet by PayType: 0 goes to Box, 1 to Futures and 2 to Bank, and
			// any other PayType adds to none of them.
			sql+="sum( ";
			sql+="    case PayType ";
		 	sql+="      when 0 then TotalNet ";
		 	sql+="      else 0 ";
			sql+="      end ";
			sql+=") as Box, ";
			
			sql+="sum( ";
			sql+="    case PayType ";
		 	sql+="      when 1 then TotalNet ";
		 	sql+="      else 0 ";
			sql+="    end ";
			sql+=") as Futures, ";
			
			sql+="sum( ";
			sql+="    case PayType ";
		 	sql+="       when 2 then TotalNet ";
		 	sql+="       else 0 ";
			sql+="    end ";
			sql+=") as Bank, ";
			
			sql+="sum(Payment) as Payment, ";
			
			if(isViewQTY){
				
				String waiterFilter="";
				
				// With gift material off, items priced 0 are left out of Qty; QtyGift below counts
				// only those zero-priced items, so the two columns never overlap.
				if(!isShowGiftMaterial)
					waiterFilter = " and PosItems.Price <> 0 ";
				
				if(isShowDaily)
					sql+="(" + strQtySql +  waiterFilter +" and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, ";
				else
					sql+="(" + strQtySql + waiterFilter +" and Pos2.EditorGUID = Users.GUID) as Qty, ";
				
			}
			else
				sql+=" 0 as Qty, ";
			
			if(isViewQTYGift){
				
				if(isShowDaily)
					sql+="(" + strQtySql +" and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date and PosItems.Price = 0) as QtyGift ";
				else
					sql+="(" + strQtySql +" and Pos2.EditorGUID = Users.GUID and PosItems.Price = 0) as QtyGift ";
				
				
			}
			else
				sql+=" 0 as QtyGift ";
			
		    
			// The outer query joins on EditorGUID, so bills are credited to their editor, while
			// the user filter accepts a match on either UserGUID or EditorGUID.
			sql+="from Pos ";
			sql+="inner join Users on Users.Guid = Pos.EditorGUID ";

	    	strPosWhere=" where Pos.Date >= '"+strStartDate+"'";
	    	strPosWhere+=" and Pos.Date <= '"+strEndDate+"'";
    	
	    	
	    	if(!userGuid.equals("00000000-0000-0000-0000-000000000000"))
				strPosWhere+=" and (Pos.UserGUID = '"+userGuid +"' or Pos.EditorGUID = '"+userGuid +"')";
			
	    	if(!strHostGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		strPosWhere+=" and Pos.HostGUID = '"+strHostGUID+"' ";

	    	
	    	if(!strPatternsGuid.equals("00000000-0000-0000-0000-000000000000"))
		    	strPosWhere+=" and Pos.PosPatternsGUID = '"+ strPatternsGuid+"' ";
	    	
		    strPosWhere+=editPatterns.getReportGUID("Pos");
		    
		    if(StateBill>0)
	    		strPosWhere+=" and Pos.StateBill = " + Integer.toString( StateBill-1);
	    	
	    	if(!isShowIntegratedBills){
				strPosWhere+=" and Pos.IsExport = 0 ";
			}
	    	
	    	if(isNotShowDeleted)
			{
	    		if(StateBill-1 != 3)
	    		strPosWhere+=" and (Pos.StateBill <> "+ Integer.toString(3)+") ";
			}
	    	
	    	sql+= strPosWhere;

	    	if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.Distribution)
    		{
    			sql+=" and (Pos.UserGUID = '"+ Global.userGUID +"' or Pos.EditorGUID = '"+ Global.userGUID +"') ";
    		}
	    	
			// Grouping by user name and GUID, plus the date in daily mode, yields one row per
			// user, or per user per day; the order by uses the same keys.
			sql+=" group by Users."+ Global.getFieldName() + " , Users.GUID ";
			
			if(isShowDaily)
				sql+=",Pos.Date ";
			
			sql+=" order by Users."+Global.getFieldName();

			if(isShowDaily)
				sql+=",Pos.Date ";

			// The preview receives the raw SQL, the date range text and an empty currency and runs
			// the query itself.
			Intent intent = new Intent(this, UsersPreview.class);
		    intent.putExtra("title", ""+Global.getLang(R.string.users_preview));
		    intent.putExtra("date", Global.getDateReport(strStartDate,strEndDate));
		    intent.putExtra("currency", "");
		    intent.putExtra("sql", sql);
		    startActivity(intent);

		} catch (Exception e) {
			Global.addError("Acc288", e);
		}
	}
	


}
