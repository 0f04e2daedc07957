/*
 * Activity for entering and viewing bonds that belong to one bonds pattern. onCreate picks a
 * layout and copies the pattern's row from BondsPatterns into patternSettings. It then switches
 * off options that the app settings disable, and only after that calls startSetting, which builds
 * the list filters and loads the pattern. loadBond queries the bond header and its entry items off
 * the UI thread, fills the fields in a runnable on the UI thread, and closes the cursor there. The
 * origin label links to the bond's EntryBonds record, and the merger button lists PosBonds that
 * share the export GUID.
 */
package acc.app.accapp;

import a.AppState;
import a.BondsBase;
import a.CancelMergerConfirm;
import a.DismissListener;
import a.MergerSelectListener;
import a.PopupMenuHelper;
import a.PrintBondsListener;

import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.CustomerSearchDialog;
import acc.db.arbdatabase.PatternSettings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import b.RowCursorAdapter;

import com.taldavik.account.R;

public class Bonds extends BondsBase {
	
	/**
	 * setOrigin shows the origin only for positive entry numbers, so a new record with 0 keeps the
	 * origin layout hidden.
	 */
	static public final int DEFAULT_ORIGIN = 0;

    @Override
    public final String getTableName(boolean isRegister) { 
      	// The numbering type and the isSmart flag pick the concrete table name. viewMode 1 uses
      	// the BondSmart base name, and every other mode uses Bond.
      	int activeNumber = AppSettings2.getBondsNumberType(isRegister);
		boolean isDbLocal = AppContext.isSmart(); 
		if (itemsHelper.viewMode == 1) 
            return BackupStorage.buildTableName(activeNumber, "BondSmart", isDbLocal); 
      	return BackupStorage.buildTableName(activeNumber, "Bond", isDbLocal); 
    }
    

    @Override
    public final void loadBond(String bondGuid, int position) throws Exception {
        super.loadBond(bondGuid, position);
    	// Any selected item row is cleared after the base load, using -1 for no selection.
    	selectedIndex = -1;        	
		
        String sql = " select GUID, EntryGUID, Number, Date, CurrencyGUID, CurrencyVal, Notes, SecurityID, IsRecycleBin, ModifiedDate, UserGUID, AccountGUID, NumberRegester, IsImport, ";		
		// This subquery returns the number of the linked EntryBonds row, which the origin label
		// shows.
		sql += " (select Number from EntryBonds where EntryBonds.GUID = Bonds.EntryGUID) as EntryNum ";		
		sql += " from Bonds ";
		sql += " where GUID = '" + sqlText(bondGuid) + "'";      
        
        final ArbDbCursor cursorBond = AppContext.getDb().rawQuery(sql);
        cursorBond.moveToFirst();

    	// If no bond has this GUID, the cursor is closed and the method returns without touching
    	// any field.
    	if (cursorBond.isAfterLast()) {
    		cursorBond.close();
            return;                                
    	}

        bindCursor(cursorBond);
        
        final String entryGuid = cursorBond.getGuid("EntryGUID");
        // Items on the bond's own account are excluded below, so itemsCursor holds only the
        // other-side lines of the entry.
        String accGuid = cursorBond.getGuid("AccountGUID"); 
        
        String sqlItems = " select it.Number as Number, it.GUID as GUID, it.ParentVatGUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts." + AppContext.getNameField() + " as AccountName, ";
        sqlItems += "Currency.Code as CurrencyCode, Currency." + AppContext.getNameField() + " as CurrencyName, ";
        sqlItems += "Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppContext.getNameField() + ", '') as CostName, ";
        sqlItems += "it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes ";
        sqlItems += " , Accounts.Type as AccType, Accounts.TaxGUID ";
        sqlItems += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
        sqlItems += " , Coalesce(Taxes.Type, 0) as TaxType ";
        sqlItems += " from EntryBondsItems as it ";
        // The inner joins drop items whose account or currency row is absent. The left joins keep
        // items that have no tax or cost centre, and Coalesce then yields '' or 0.
        sqlItems += " inner join Accounts on Accounts.GUID = it.AccountGUID ";
        sqlItems += " inner join Currency on Currency.GUID = it.CurrencyGUID ";
        sqlItems += " left join Taxes on Taxes.GUID = Accounts.TaxGUID ";
        sqlItems += " left join Cost on Cost.GUID = it.CostGUID ";
        sqlItems += " where it.ParentGUID = '" + entryGuid + "' and it.AccountGUID <> '" + accGuid + "' order by it.Number ";
        itemsHelper.itemsCursor = AppContext.getDb().rawQuery(sqlItems);
                
        // The fields are filled on the UI thread. Because cursorBond is still read inside this
        // runnable, it is closed in the runnable's finally block rather than earlier.
        runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                boolean isError = false;
                try {
                    dateField.setDate(cursorBond.getDate("Date"));
                    String accGuid = cursorBond.getGuid("AccountGUID");
                    
                    numberField.setText(cursorBond.getStr("NumberRegester"));
                    accountField.setGUID(accGuid);
                    notesField.setText(cursorBond.getStr("Notes"));
                    currencyField.selectGUID(cursorBond.getGuid("CurrencyGUID"));
                    currencyIndex = currencyField.getIndex();
                    currencyValField.setPrice(cursorBond.getDouble("CurrencyVal"));

                    // An integrated bond is never shown in import mode, whatever its IsImport
                    // value.
                    boolean isImport = !isIntegrated ? cursorBond.getBool("IsImport") : false;

                    String entryGuid = cursorBond.getGuid("EntryGUID");                    
                    setOrigin(cursorBond.getInt("EntryNum"), entryGuid);                   
                    
                    setImportMode(isImport, false);


                    updateLayout(true);
                    updateTotals();
                    refresh();
                } catch (Exception ex) {
                    isError = true;
                    ArbGlobal.addError("Acc566", ex);
                    showMesDialog(R.string.mes_there_error_with_transition, ex.getMessage());
                } finally {
                    try {
                        if (cursorBond != null)
                        	cursorBond.close();
                        itemsHelper.release();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc566", ex);
                     }
                    if (isError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                finishLoading(); // set loading finished in UI thread.
                            }
                        });
                    }
                }
            }
        });
    }
	
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		// r is the same object as patternSettings, so every assignment below goes straight into
		// the settings that startSetting and the base class read.
		PatternSettings r = patternSettings;
                        	
        // isLoaded is reset before super.onCreate runs.
        isLoaded = false;
    	super.onCreate(savedInstanceState);
    	    	
        try {
	        if (AppSettings2.isLandscape)
	        	setContentView(R.layout.bonds_landscape);
	        else
	        	setContentView(R.layout.bonds_portrait);
	    	
	        // patternsGuid comes from the intent extras. If no pattern row matches it,
	        // errorSettingClose runs and setup stops.
	        patternsGuid = getExtrasGUID("PatternsGUID");	        
	        String sel = " select * from BondsPatterns where GUID = '" + sqlText(patternsGuid) + "' ";
	        ArbDbCursor cursor = null;
	        
	        try {
		        cursor = AppContext.getDbWritable().rawQuery(sel);
		        cursor.moveToFirst();
		        if (cursor.isAfterLast()) {
		        	errorSettingClose();
		        	return;
		        }
		
		        r.title = cursor.getStr(AppContext.getNameField());	    
		        r.isFieldDebit = cursor.getBool("IsFieldDebit");
		        r.isFieldCredit = cursor.getBool("IsFieldCredit");
		          		        
		        r.isFieldNotes = cursor.getBool("IsFieldNotes"); 
		        r.isCostCenter = cursor.getBool("IsCostCenter");
		         
		        r.isCostAccBoth = cursor.getBool("IsCostAccBoth");
		        r.isFieldVatValue = cursor.getBool("IsFieldVATValue");
		        r.isFieldVatRate = cursor.getBool("IsFieldVATRate");
		        r.isCalVat = cursor.getBool("IsCalVAT");
		        r.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
		        r.defVatAccGuid = cursor.getGuid("DefVatAccGUID");

		        r.isShowNumberRegister = cursor.getBool("IsShowNumberRegester");
		        
		        r.isFieldCurrency = cursor.getBool("IsFieldCurrency"); 
		        r.isFieldTie = cursor.getBool("IsFieldTie"); 
		        cursor.getBool("IsFieldEquivalent"); 		                                            	
		        
		        r.isEntryEachItem = cursor.getBool("IsEntryEachItem"); 		                
		        r.isMandatoryNumberRegister = cursor.getBool("IsMandatoryNumberRegester");  
		        r.isForceCostCenter = cursor.getBool("IsForceCostCenter");  
		        r.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");
		        cursor.getBool("IsAllowModifiedTime");
		        r.isAutoPostingAccounts = cursor.getBool("IsAutoPostingAccounts");
		        r.isDeleteFinal = cursor.getBool("IsDeleteFinal"); 
		        r.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
		        
		        r.defCostGuid = cursor.getGuid("DefCostGUID");
		        r.defAccGuid = cursor.getGuid("DefAccGUID");
		        r.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
		        
		        r.type = cursor.getInt("Type");
		    	r.isShowUserOnlyBonds = cursor.getBool("IsShowUserOnlyBonds");  
		    	
		    	r.color1 = AppContext.colorToHex(cursor.getColor("Color1"));
		        r.color2 = AppContext.colorToHex(cursor.getColor("Color2"));
		               	                
	        } finally {
	        	if (cursor != null)
	        		cursor.close();
	        }
	        
	        // Final deletion stays off unless the app settings allow it, whatever the pattern
	        // says.
	        if (!AppSettings2.canDeleteFinal())
	        	r.isDeleteFinal = false;
	        
			// hasFaceAccounts becomes true only when a face account is set and at least one
			// account has it as its parent.
			if (!r.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")
					&& AppContext.getDbWritable().getCount("Accounts", "ParentGuid = '" + r.defAccFaceGuid + "'") > 0)
				hasFaceAccounts = true;
	        
	        // Without a default VAT account, the VAT value field, the VAT rate field and VAT
	        // calculation are all turned off.
	        if (r.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
	        	r.isFieldVatValue = false;
	        	r.isFieldVatRate = false;
	        	r.isCalVat = false;	        		        	
	        } 
	        
	        // When ties are disabled, the currency and tie fields are hidden, and the cost centre
	        // flag is cleared the same way when cost centres are disabled.
	        if (!AppSettings2.isTieEnabled) {
	        	r.isFieldCurrency = false;
	        	r.isFieldTie = false;
	        }
	        
	        if (!AppSettings2.isCostCenterEnabled())
	        	r.isCostCenter = false;
	
	        titleText = r.title;
	        // startSetting must run after patternSettings is filled, because it reads
	        // isShowUserOnlyBonds.
	        startSetting();
	        
	        // The merger button is wired only when isIntegrated is still false after startSetting.
	        if (!isIntegrated) {
	        	ArbDbButton but = (ArbDbButton)findViewById(R.id.butIntegratedBonds);
	        	but.setOnClickListener(new MergerClickListener());
	        	but.setOnLongClickListener(new Bonds.CancelMergerListener());
	        	but.setIcon(R.drawable.but_merger);
	        }
	        	        
	        deleteFinal = r.isDeleteFinal;             

	        refresh();        	

	        gravityLayoutView(R.id.layoutTitleMain);
	        gravityLayoutView(R.id.layoutTitleItems);	       
	        
	        // With Block access, the save area is hidden.
	        if (getAccessMode() == AccessMode.Block) 
	        	findViewById(R.id.layoutSave).setVisibility(View.GONE);
	        
	        ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
	        imageMenu.setImageResource(R.drawable.arb_db_menu);
	        imageMenu.setOnClickListener(new MenuClickListener());   
	        
	        // The entry details panel is hidden in three cases: when isHidden is set, when the
	        // pattern has neither entry details nor entry items, or when appType is 10.
	        if (AppSettings2.isHidden || (!AppState.hasEntryDetails(patternsGuid) && !AppState.hasEntryItems(patternsGuid)) || AppState.appType == 10) 
				findViewById(R.id.layout_entry_details_items).setVisibility(View.GONE);
			
			updateFields();
        } catch (Exception ex) {        	
        	// Any setup failure is logged under Acc211 and closes the screen through
        	// errorSettingClose.
        	ArbGlobal.addError("Acc211", ex);
        	errorSettingClose();
        }
    } 
    

         
	
	@Override
	public final void startSetting() { 
        entityName = "Bonds";
        // sqlFilter matches the pattern only. filterWhere also drops recycled bonds and, for
        // non-admins when isShowUserOnlyBonds is set, keeps only bonds the current user edited.
        sqlFilter = " (BondsPatternsGUID = '" + sqlText(patternsGuid) + "') "; 
    	filterWhere = " (BondsPatternsGUID = '" + sqlText(patternsGuid) + "') and (IsRecycleBin = 0) ";        	
        if (patternSettings.isShowUserOnlyBonds && !AppState.isAdmin)
        	filterWhere += " and (EditorGUID = '" + AppContext.currentUserGuid + "') ";
    	
		// isIntegrated is reset before loadPattern, and the base startSetting runs last so it sees
		// the filters built here.
		isIntegrated = false; 
		loadPattern(patternsGuid, true, false);
		super.startSetting();
	}
      
   
	/**
	 * Single quotes are doubled so the value can sit inside a quoted SQL literal, for example ab'c
	 * becomes ab''c. A null value stays null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public final void resetState() { 
		super.resetState();
		// The origin is reset with -1, which hides the origin layout, and the export GUID is
		// cleared to the zero GUID.
		setOrigin(-1, "00000000-0000-0000-0000-000000000000");                
		setExportGuid("00000000-0000-0000-0000-000000000000");
	}
	     
		
	@Override
	public void clickOrigin(View view) {
		try {
			// Nothing happens for the zero origin. Otherwise EntryBonds opens on that GUID, but
			// only for users with the entry_bonds permission.
			if (originGuid.equals("00000000-0000-0000-0000-000000000000"))
				return; 
			
			if (AppState.hasPermission("entry_bonds")) {
				Intent intent = new Intent(this, EntryBonds.class);
				intent.putExtra("GUID", originGuid);
				startActivity(intent);
			}		
		} catch (Exception ex) {
			ArbGlobal.addError("Acc529", ex);				
		}
	}
	
	@Override
	public final void prepareNewRecord() throws Exception {
		super.prepareNewRecord();
		setOrigin(DEFAULT_ORIGIN, "00000000-0000-0000-0000-000000000000");
	}
	
	/**
	 * The GUID is always stored, even when the label stays hidden. For example, setOrigin(12, g)
	 * with permission shows the entry_bonds text followed by ": 12".
	 */
	public final void setOrigin(int entryNumber, String guid) {
		try {
			originGuid = guid;
			if (entryNumber > 0 && AppState.hasPermission("entry_bonds")) {
				findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
				originLabel.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(entryNumber));
				originLabel.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc475", ex);				
		}
	}    

	
    public final class MenuClickListener implements View.OnClickListener {
    	@Override
    	public final void onClick(View view) {
    		try {        			
    			new PopupMenuHelper().show(Bonds.this, view);			
            } catch (Exception ex) {
            	ArbGlobal.addError("Acc955", ex);
            }            		
    	} 
    }
    
    
    public final class MergerClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
        	try {
	    		// The list shows PosBonds rows whose ExportGUID equals this bond's exportGuid.
	    		// Number is repeated under the Code and Hold aliases, and DateTime is shown as
	    		// Name.
	    		String sel = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, Notes as Notes"; 
	        	sel += " from PosBonds ";
	       		sel += " where ExportGUID = '" + exportGuid + "'";
	       		
	       		CustomerSearchDialog f = new CustomerSearchDialog(Bonds.this);  		        		           
	            
        		RowCursorAdapter adapter = new RowCursorAdapter(8);         		        		 
        		adapter.open(null, f.listView, AppContext.getDb(), sel, true, "", "Name", -1, AppSettings2.listMode);
	        	             
	        	f.setAdapter(adapter, true);
	        	// Picking a row in the dialog is handled by MergerSelectListener.
	        	adapter.onSelectListener = new MergerSelectListener(Bonds.this, f);
        	} catch (Exception ex) {
				ArbGlobal.addError("Acc136", ex);
			}
     	}
	}
    
    
    public final class CancelMergerListener implements View.OnLongClickListener {
    	@Override
    	public final boolean onLongClick(View view) {    		
    		try {   	
	    		// The dialog cannot be dismissed by tapping outside it. OK cancels the merger
	    		// through CancelMergerConfirm, the neutral button dismisses, and the negative
	    		// button prints.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Bonds.this);
	            builder.setMessage(getLang(R.string.meg_want_cancel_merger_bond));
	            builder.setCancelable(false);
	            builder.setPositiveButton(getLang(R.string.acc_ok), new CancelMergerConfirm(Bonds.this));
	            builder.setNeutralButton(getLang(R.string.acc_cancel), new DismissListener());
	            builder.setNegativeButton(getLang(R.string.print), new PrintBondsListener(Bonds.this));    
	            builder.create().show();
        	} catch (Exception ex) {
				ArbGlobal.addError("Acc1160", ex);
			}
    		
    		// Returning true consumes the long press, so the button's click listener does not fire
    		// as well.
    		return true;
		}
     }
    
    
}
