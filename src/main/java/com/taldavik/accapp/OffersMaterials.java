/*
 * Edits offer records in the OffersForm table on top of BillsBase. onCreate picks a layout by
 * screen orientation. reloadSettingBill then sets the bill pattern flags and calls startSetting,
 * which binds table and field names, permissions and widgets before handing over to the base
 * class. Saving runs through the addRow/modifiedRow overrides into saveBill, which validates the
 * input and then inserts or updates the master row. The items are saved under the same GUID
 * through saveDetails. The offer type spinner decides which of quantity or discount is editable
 * and whether the item section is visible.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.OfferTypeSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class OffersMaterials extends BillsBase {

	private GroupsEdit editGroupsMain;
    private MaterialsEdit editMaterialsMain;
    private ArbDBEditText editQtyMain;
    private ArbDBEditText editDiscMain;
	private OfferTypeSpinner spinnerType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// startSetting looks up the same view ids whichever layout is chosen.
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
				setContentView(R.layout.offers_materials_landscape);
			}else {
				setContentView(R.layout.offers_materials_portrait);
			}
			reloadSettingBill();
		} catch(Exception e) {
			Global.addError("Acc286", e);
		}
	}

	private void reloadSettingBill() {
		try {
			// Prices are always shown. The unit field stays on only when showUnityCount is at
			// least 2, and notes, auto entry, input and auto warehouses are turned off.
			billsPatterns.isFieldPrice = true;
			billsPatterns.isFieldUnity = true;
			if(Setting.showUnityCount() < 2)
				billsPatterns.isFieldUnity = false;
			billsPatterns.isFieldNotes = false;
			billsPatterns.isAutoEntry = false;
			billsPatterns.isInput = false;
			billsPatterns.isAutoWarehouses = false;
			billsPatterns.priceFieldBill = Global.getPriceField(6);
			
			startSetting();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems); 
		} catch(Exception e) {
			Global.addError("Acc286", e);
		}
	}

	public void startSetting() {
		tableName = "OffersForm";
		codeField = "Number";
		nameField = "Name";
		latinNameField = "Number";
		whereField = "";
		isShowCodeCard = false;
        isLatinCard = false;
		billsPatterns.isAutoEntry = false;
        billsPatterns.isFieldNotes = false;
		titleText = Global.getLang(R.string.offers_materials);
		// Rights come from User under the "offers_materials" key. A locked fiscal year turns all
		// three off whatever the user rights are.
		isAdd = User.isAdd("offers_materials");
		isModified = User.isModified("offers_materials");
		isDelete = User.isDelete("offers_materials");
		if(ArbDbSetting.isLockFiscalYear) {
			isAdd = false;
			isModified = false;
			isDelete = false;
		}
		startButton(false);
		editName = (ArbDBEditText) findViewById(R.id.editName);
  		editGroupsMain = (GroupsEdit) findViewById(R.id.editGroupsMain);
		editGroupsMain.textViewID = (TextView) findViewById(R.id.textGroupsMain);
		editGroupsMain.execute(this);
        editMaterialsMain = (MaterialsEdit) findViewById(R.id.editMaterialsMain);
		editMaterialsMain.textViewID = (TextView) findViewById(R.id.textMaterialsMain);
		editMaterialsMain.execute(this);
        spinnerType = (OfferTypeSpinner) findViewById(R.id.spinnerType);
		spinnerType.execute(this);
		editQtyMain = (ArbDBEditText) findViewById(R.id.editQtyMain);
		editDiscMain = (ArbDBEditText) findViewById(R.id.editDiscMain);
		// Every spinner selection runs changeType, so the enabled fields follow the chosen type.
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
				changeType();
			}
    
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
		
		// Hides the save area when neither adding nor modifying is allowed. super.startSetting
		// runs last, after every field above is set.
		if((isAdd == false) && (isModified == false))
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		super.startSetting();
	}

	/**
	 * Type index 0 enables quantity and shows the item details. Index 1 enables discount and hides
	 * them, and INVISIBLE keeps their space in the layout. Any other index disables both fields
	 * and hides the details.
	 */
	public void changeType() {
		try {
			int index = spinnerType.getIndex();
			editQtyMain.setEnabled(index == 0);
			editDiscMain.setEnabled(index == 1);
			if(index == 0)
				findViewById(R.id.include_bill_details).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.include_bill_details).setVisibility(View.INVISIBLE);
		} catch(Exception e) {
			Global.addError("Acc781", e);
		}
	}

	@Override
	public void clearRow() {
		super.clearRow();
		try {
			editGroupsMain.clear();
			editMaterialsMain.clear();
			editQtyMain.setQty(1);
			reloadTotal();
			startChangeCard();
		} catch(Exception e) {
			Global.addError("Acc509", e);
		}
	}

	@Override
	public void getRecord(String rowGUID) {
		super.getRecord(rowGUID);
		try {
			String where = " where GUID = '" +  rowGUID + "'";
			String sql = " select Number, Name, Type, DiscOffer, GroupGUID, MaterialGUID, Qty from " + tableName;
			sql += where;
			final ArbDbCursor cursor = Global.con().rawQuery(sql);
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							editName.setStr(cursor.getStr("Name"));
							editGroupsMain.setGUID(cursor.getGuid("GroupGUID"));
							editMaterialsMain.setGUID(cursor.getGuid("MaterialGUID"));
							editQtyMain.setQty(cursor.getDouble("Qty"));
							editDiscMain.setPrice(cursor.getDouble("DiscOffer"));
							spinnerType.setIndex(cursor.getInt("Type"));
							clearItems();
							if(cursor != null)
								cursor.close();
							reloadDetails(true);
							reloadTotal();
						} catch(Exception e) {
							Global.addError("Acc783", e);
						}
					}
				});
			} else
				cursor.close();
		} catch(Exception e) {
			Global.addError("Acc782", e);
		}
	}

	/**
	 * Each save path calls addItems(false) before delegating to the base class.
	 */
	public void addRowMaster(final View v, final boolean isClear, final boolean isRefresh) {
		addItems(false);
		super.addRowMaster(v, isClear, isRefresh);
	}

	public void modifiedRowMaster(final View v, final boolean isClear, final boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(v, isClear, isRefresh);
	}

	public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
	}
	
	public boolean addRow(final boolean isClear, final boolean isRefresh, String groupGUID, String materialGUID, double Qty, double DiscOffer, String Name, int Type) {
		try {
			// The next number is the current maximum plus one: a maximum of 7 gives 8. whereField
			// is empty here.
			int number = 1 + ArbDbGlobal.getMaxNumber(tableName, whereField);

			String guid = Global.newGuid();
			// Values are bound by position 1 to 10 in the column order above. The new GUID keys
			// the items written by saveDetails and becomes currentGuid, so later edits target this
			// record.
			String sql = " insert into " + tableName + " (Number, GUID, GroupGUID, MaterialGUID, Qty, DiscOffer, Name, Type, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			ArbDbStatement statement = Global.con().compileStatement(sql);
			statement.bindInt(1, number);
			statement.bindGuid(2, guid);
			statement.bindGuid(3, groupGUID);
			statement.bindGuid(4, materialGUID);
			statement.bindDouble(5, Qty);
			statement.bindDouble(6, DiscOffer);
			statement.bindStr(7, Name);
			statement.bindInt(8, Type);
			statement.bindDateTime(9, Global.getDateTimeNow());
			statement.bindGuid(10, Global.userGUID);
			statement.executeInsert();

			saveDetails(guid, false, billsPatterns.isInput);
			currentGuid = guid;

			// Clearing runs on the UI thread and only when the caller asked for it and the
			// isNewAfterAdd setting is on.
			runOnUiThread(new Runnable() {
				public void run() {
					if(isClear)
						if(ArbDbSetting.isNewAfterAdd)
							clearRow();
				}
			});
			Global.showMes(R.string.meg_added_successfully);
			return true;
		} catch(Exception e) {
			Global.addError("Acc1039", e);
			return false;
		}
	}

	/**
	 * Updates the row whose GUID is currentGuid, the record being edited, then saves its items
	 * under that same GUID.
	 */
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh, String groupGUID, String materialGUID, double Qty, double DiscOffer, String Name, int Type) {
		try {
			String sql = " update " + tableName + " set "; 
			sql += " GroupGUID = ?, MaterialGUID = ?, Qty = ?, DiscOffer = ?, Name = ?, Type = ?, ModifiedDate = ?, UserGUID = ? ";
			sql += " where GUID = ? ";

			ArbDbStatement statement = Global.con().compileStatement(sql);
			statement.bindGuid(1, groupGUID);
			statement.bindGuid(2, materialGUID);
			statement.bindDouble(3, Qty);
			statement.bindDouble(4, DiscOffer);
			statement.bindStr(5, Name);
			statement.bindInt(6, Type);
			statement.bindDateTime(7, Global.getDateTimeNow());
			statement.bindGuid(8, Global.userGUID);
			statement.bindGuid(9, currentGuid);
			statement.executeUpdate();

			saveDetails(currentGuid, false, billsPatterns.isInput);

			runOnUiThread(new Runnable() {
				public void run() {
					if(isClear)
						if(ArbDbSetting.isNewAfterModified)
							clearRow();
				}
			});
			Global.showMes(R.string.meg_update_successfully);
			return true;
		} catch(Exception e) {
			Global.addError("Acc648", e);
			return false;
		}
	}

	/**
	 * Validation order: missing items reject only type 0, then an empty name, then a zero
	 * quantity. A type 1 offer with no items and quantity 1 passes and goes on to insert or
	 * update.
	 */
	public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) {
		try {
			if(getTotalRows() == 0 && spinnerType.getIndex() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			String groupGUID = editGroupsMain.getGUID();
			String materialGUID = editMaterialsMain.getGUID();
			String Name = editName.getStr();
			int Type = spinnerType.getIndex();
			double Qty = editQtyMain.getDouble();
			double DiscOffer = editDiscMain.getDouble();

			if(Name.equals("")) {
				Global.showMes(R.string.meg_check_name);
				return false;
			}
			if(Qty == 0) {
				Global.showMes(R.string.meg_check_qty);
				return false;
			}
			if(isAdd)
				return addRow(isClear, isRefresh, groupGUID, materialGUID, Qty, DiscOffer, Name, Type);
			else 
				return modifiedRow(isClear, isRefresh, groupGUID, materialGUID, Qty, DiscOffer, Name, Type);
		} catch(Exception e) {
			Global.addError("Acc402", e);
			return false;
		}
	}

	@Override
	public boolean addRow(final boolean isClear, final boolean isRefresh) throws Exception {
		super.addRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, true);
	}

	@Override
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh) throws Exception {
		super.modifiedRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, false);
	}

	@Override
	public void deleteRow() throws Exception {
		super.deleteRow();
	}
	
	public void clickPrint(View v) {
		clickPrintBill(false);
	}

	public void clickPrintBill(final boolean isLatinName) {
		try {
			addItems(false);
    	    final ProgressDialog dialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
        	new Thread() {
        		public void run() {
        			try {
	        			sleep(1);
        				dialog.cancel();
        			} catch(Exception e) {
						Global.addError("Acc479", e);
					}
				}
			}.start();
		} catch(Exception e) {
			Global.addError("Acc903", e);
		}
    }

	@Override
	public String getSqlAdapter(String sub) {
		String sql = "";
		super.getSqlAdapter(sub);
		try {
			String where = getwhereAdapter();
			String bigWhere = "";
			String tempWhere = "";
			if(!sub.equals(""))
				tempWhere = " (coalesce(OffersForm.Name, '') LIKE '%" + sub.replace("'", "''") + "%') ";
			sql = " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name ";
			sql += " from OffersForm ";			
			if(!tempWhere.equals("")) {
				bigWhere = tempWhere;
				if(!where.equals(""))
					bigWhere += " and " + where;
			} else if(!where.equals(""))
				bigWhere = where;
			if(!bigWhere.equals(""))
					sql += " where " + bigWhere;
		} catch(Exception e) {
			Global.addError("Acc259", e);
		}
		return sql;
	}

	@Override
	public String getTableBillsAdapter() {
		return "OffersFormItems";
	}
}
