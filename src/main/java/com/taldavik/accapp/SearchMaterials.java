/*
 * Shows a modal dialog for picking one material and reports the chosen material's GUID to a
 * listener. The constructor builds and shows the dialog, wires four search-mode buttons plus OK
 * and Cancel to one click handler, and finally calls setButton to load the first list. Every
 * change of search text, chosen group or search mode runs setAdapterMaterial, which builds a SQL
 * query and binds a new SearchMaterialAdapter to the list. Tapping a row passes that row's GUID to
 * the listener set through setOnSetGuid and closes the dialog. The field typeSearch holds the
 * active mode and is read each time the query is built.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SearchMaterials{
	/**
	 * Callback that receives the GUID of the material row the user tapped.
	 */
	public interface OnSetGuid {
	    void onSetGuid(String value);
	}
	/**
	 * Stays null until setOnSetGuid is called, and setCurrentGuid skips the callback while it is
	 * null.
	 */
	public OnSetGuid mOnSetGuid;

	/**
	 * Button tag values compared in mat_clicker; the values 2 to 5 also serve as the search modes
	 * stored in typeSearch.
	 */
	private final int searchOK = 0;
	private final int searchCancel = 1;
	private final int searchCode = 2;
	private final int searchName = 3;
	private final int searchBarcode = 4;
	private final int searchPrice = 5;

	private Dialog dialogMaterials;
	private ListView listMaterial;
	private Button butCode, butName, butBarcode, butPrice;
	private ArbDBEditText editSearch;
	private GroupsEdit editGroups;

	/**
	 * Active search mode; the constructor ends with setButton(searchName), so the button states
	 * match this starting value.
	 */
	private int typeSearch = searchName;
	private String priceField;
	private ArbDbStyleActivity act;
	private String storeGuid;
	
	/**
	 * priceField names the Materials column shown as Price, and storeGuid limits stock quantities
	 * to one store; exceptions are logged under a code rather than thrown, so the caller may get
	 * an object whose dialog never showed.
	 */
	public SearchMaterials (ArbDbStyleActivity activity, String priceField, String storeGuid) {
		try {
			this.storeGuid = storeGuid;
			act = activity;
			this.priceField = priceField;
			if ((dialogMaterials != null) && (dialogMaterials.isShowing())) 
				return;
			dialogMaterials = new Dialog(act);
			dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMaterials.setContentView(R.layout.search_materials);
			Global.setLayoutLang(dialogMaterials, R.id.layout_main);
			Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);
			dialogMaterials.setTitle(Global.act.getLang(R.string.search));
			listMaterial = (ListView) dialogMaterials.findViewById(R.id.listMaterial);
			butCode = (Button) dialogMaterials.findViewById(R.id.butCode);
			butCode.setTag(searchCode); butCode.setOnClickListener(new mat_clicker());
			butName = (Button) dialogMaterials.findViewById(R.id.butName);
			butName.setTag(searchName); butName.setOnClickListener(new mat_clicker());
			butBarcode = (Button) dialogMaterials.findViewById(R.id.butBarcode);
			butBarcode.setTag(searchBarcode); butBarcode.setOnClickListener(new mat_clicker());
			butPrice = (Button) dialogMaterials.findViewById(R.id.butPrice);
			butPrice.setTag(searchPrice); butPrice.setOnClickListener(new mat_clicker());
			
			Button butOK = (Button) dialogMaterials.findViewById(R.id.buttonOK);
			butOK.setTag(searchOK); butOK.setOnClickListener(new mat_clicker());
			Button buttonCancel = (Button) dialogMaterials.findViewById(R.id.buttonCancel);
			buttonCancel.setTag(searchCancel); buttonCancel.setOnClickListener(new mat_clicker());

			editSearch = (ArbDBEditText) dialogMaterials.findViewById(R.id.editSearch);
			// Each edit re-queries the list with the whole current text, not just the changed
			// part.
			editSearch.addTextChangedListener(new TextWatcher() {
			    @Override
			    public void afterTextChanged(Editable s) {
			        setAdapterMaterial(editSearch.getStr());
			    }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			
			editGroups = (GroupsEdit) dialogMaterials.findViewById(R.id.editGroups);
			// After a group is picked, the list is rebuilt so that the group filter in
			// setAdapterMaterial takes effect.
			editGroups.execute(act, true);
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
			    public void onSetGuid(String guid, String find) {
			        setAdapterMaterial(editSearch.getStr());
			    }
			});
			editGroups.addTextChangedListener(new TextWatcher() {
			    @Override
			    public void afterTextChanged(Editable s) {
				}
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			
			// Touches outside don't close the dialog, so it closes through OK, Cancel, a row tap
			// or the back key.
			dialogMaterials.setCanceledOnTouchOutside(false);
			dialogMaterials.show();
			// Runs after show; it disables the name button and loads the first list with whatever
			// text the field holds.
			setButton(searchName);
		} catch (Exception e) {
			Global.addError("Acc298", e);
		}
	}
	/**
	 * One listener serves all six buttons and dispatches on the Integer tag; mode tags re-run the
	 * query, while OK, Cancel and any other tag only dismiss, without calling the listener, so a
	 * choice is reported only by a row tap.
	 */
	private class mat_clicker implements View.OnClickListener {
	    @Override
	    public void onClick(final View view) {
	    	try {
		        int tag = (Integer)view.getTag();
		        if (tag == searchCode) setButton(searchCode);
		        else if (tag == searchName) setButton(searchName);
		        else if (tag == searchBarcode) setButton(searchBarcode);
		        else if (tag == searchPrice) setButton(searchPrice);
		        else if (tag == searchOK) dialogMaterials.dismiss();
		        else dialogMaterials.dismiss();
	    	} catch (Exception e) {
				Global.addError("Acc300", e);
			}
	    }
	}
	/**
	 * Builds the query's columns GUID, Code, Name (the column from Global.getFieldName), Price and
	 * Qty; Qty adds inventory and POS quantities for the store, each 0 when missing, e.g.
	 * inventory 5 with no POS row gives 5.
	 */
	private void setAdapterMaterial (String find) {
		try {
			String priceField = this.priceField;
			// In exchange mode the PriceNull column is read instead of the price field passed to
			// the constructor.
			if (ArbDbSetting.isExchangeMaterialsPOS)
				priceField = "PriceNull";
			
			String sSql = "select Materials.GUID, Materials.Code, Materials."+Global.getFieldName()+" as Name, Materials."+priceField+" as Price,"+
					" Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty "+

					" from Materials "+
					" left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"+storeGuid+"') "+
					" left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"+storeGuid+"') ";
			
			sSql += " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";
		
			// The default POS group filter covers that group and its direct children only, one
			// ParentGUID level deep; isNotShowGroups turns it from include into exclude.
			if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000"))
				if (Setting.isNotShowGroups)
					sSql += " and (GroupGUID <> '"+Setting.groupsPosDef+"' and GroupGUID not in (select GUID from Groups where ParentGUID = '"+Setting.groupsPosDef+"') )";
				else
					sSql += " and (GroupGUID = '"+Setting.groupsPosDef+"' or GroupGUID in (select GUID from Groups where ParentGUID = '"+Setting.groupsPosDef+"') )";
			// Non-admin users with isShowAccountOnly see only their customized group and its
			// direct children.
			if (User.customize.isShowAccountOnly && (!User.isAdmin) && (!User.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000")))
		        sSql += " and (GroupGUID = '"+User.customize.groupGUID+"' or GroupGUID in (select GUID from Groups where ParentGUID = '"+User.customize.groupGUID+"') )";
			// Hides materials whose combined store quantity is zero or below.
			if (Setting.isMatWarehouseHide)
				sSql += " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
			
			// The group picked in the dialog matches GroupGUID exactly, with no child groups.
			String groupsGuid = editGroups.getGUID();
			if (!groupsGuid.equals("00000000-0000-0000-0000-000000000000"))
				sSql += " and (GroupGUID = '"+groupsGuid+"') ";
	
			// Empty text adds no text filter; otherwise the active mode's column gets a substring
			// match, e.g. "ab" in code mode adds Code like '%ab%'.
			if (!find.equals("")) {
				// escape quotes in the typed text before putting it into the query
				find = find.replace("'", "''");
				if (typeSearch == searchCode) sSql += " and (Code like '%"+find+"%') ";
				if (typeSearch == searchName) sSql += " and ("+Global.getFieldName()+" like '%"+find+"%') ";
				if (typeSearch == searchBarcode) sSql += " and (Barcode like '%"+find+"%') ";
				if (typeSearch == searchPrice) sSql += " and (Price like '%"+find+"%') ";
			}
			// A new adapter replaces the old one on every call; the click listener captures this
			// adapter, so pos indexes its row array.
			final SearchMaterialAdapter adapter = new SearchMaterialAdapter(act, dialogMaterials, sSql);
			listMaterial.setAdapter(adapter);
			listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		        	// A null row is ignored and the dialog stays open.
		        	if (adapter.row[pos] != null) {
			    		setCurrentGuid(adapter.row[pos].guid);
			    		dialogMaterials.dismiss();
		        	}
			    }
			});
		} catch (Exception e) {
			Global.addError("Acc103", e);
		}
	}
	public void setOnSetGuid(OnSetGuid listener) {
		mOnSetGuid = listener;
	}
	/**
	 * Disables the active mode's button so it shows as selected and can't be pressed again, and
	 * enables the other three; typeSearch is set before the query because setAdapterMaterial reads
	 * it.
	 */
	private void setButton (int aType) {
		try{
			butCode.setEnabled(aType != searchCode);
			butName.setEnabled(aType != searchName);
			butBarcode.setEnabled(aType != searchBarcode);
			butPrice.setEnabled(aType != searchPrice);
			typeSearch = aType;
			setAdapterMaterial(editSearch.getStr());
		} catch (Exception e) {
			Global.addError("Acc299", e);
		}
	}

	/**
	 * Errors thrown by the listener are logged here rather than passed back to the caller.
	 */
	public void setCurrentGuid(final String id) {
		try {
			if (mOnSetGuid != null)
				mOnSetGuid.onSetGuid(id);
		} catch (Exception e) {
			Global.addError("Acc300", e);
		}		
	}
}
