/*
 * Shows and edits one row of the "Notes" table, with a price, a material picker and a group
 * picker. startSetting wires the pickers and then runs the base setup. setStartFields,
 * getRecordFiled and addAndModifiedRowFiled all handle the columns in one order: Price,
 * MaterialGUID, GroupGUID.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardNotes extends ArbDbCardGeneral{
	public ArbDBEditText editPrice;

	public MaterialsEdit editMaterials;
	public GroupsEdit editGroups;
	
	
	@Override
	public void loadCreate() {
		CardNotes.this.setContentView(R.layout.card_notes);
		startSetting();
	}

	@Override
	public void startSetting() {
		try{
			
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_notes));
			tableName = "Notes";
			setAllowUser("card_notes");
			isColorCard=true;
			isOrderCard=true;
			isImageCard=true;
			
			editPrice = (ArbDBEditText)findViewById(R.id.editPrice);

			editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
			editMaterials.textViewID = (TextView)findViewById(R.id.textMaterials);
			editMaterials.execute(this);

			editGroups = (GroupsEdit)findViewById(R.id.editGroups);
			editGroups.textViewID = (TextView)findViewById(R.id.textGroups);
			editGroups.execute(this);
			isEnableRefreshData=true;
		}catch(Exception ex){
			Global.addError("Acc188",ex);
		}
		super.startSetting();
		// Set after super.startSetting, so this value replaces whatever the base setup may have
		// assigned; repeated note names are allowed.
		isAllowNamesRepeat = true;
	}


	@Override
	public void setStartFields() {
    	try{
    		addField("Price", TTypeField.Price);
    		addField("MaterialGUID", TTypeField.Guid);
    		addField("GroupGUID", TTypeField.Guid);
    	}catch (Exception ex){
    		Global.addError("Acc540",ex);
		}
	}

	@Override
	public void clearRow(final boolean isFull) {
		super.clearRow(isFull);
		try{
			editPrice.setText("");
			editMaterials.clear();	
			editGroups.clear();
		}catch(Exception ex){
			Global.addError("Acc183", ex);
		}
	}

	@Override
	public void getRecordFiled(final ArbDbCursor tbl) {
		try{
			// The stored price is formatted through ArbDbFormat before it is shown, rather than
			// being shown raw.
			editPrice.setText(ArbDbFormat.price(tbl.getDouble("Price")));
			editMaterials.setGUID(tbl.getGuid("MaterialGUID"));
	    	editGroups.setGUID(tbl.getStr("GroupGUID"));
	    }catch(Exception ex){
			Global.addError("Acc1054",ex);
		}
	}

	@Override
	public int addAndModifiedRowFiled(final ArbDbStatement tbl,
			int parameter) {
		parameter++;
		try{
			tbl.bindDouble(parameter, editPrice.getDouble());
			
			parameter++;
			tbl.bindGuid(parameter, editMaterials.getGUID());
			
			parameter++;
			tbl.bindStr(parameter, editGroups.getGUID());
			
		}catch(Exception ex){
			Global.addError("Acc575", ex);
		}
		return parameter;
	}

}
