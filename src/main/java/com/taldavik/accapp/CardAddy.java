/*
 * Defines the edit card for the Addy table, whose regions form a tree through a parent picker and
 * carry a default branch. The card has ordering but no image or colour. Both pickers are cleared
 * for a new row, filled from ParentGUID and BranchGUID on load, and bound in that order on save. A
 * save is refused when a stored region names itself as its parent.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.AddyEdit;
import com.taldavik.acclib.BranchsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAddy extends ArbDbCardGeneral
{
	private AddyEdit editParent;
	private BranchsEdit editBranchDef;

	@Override
	public void loadCreate()
	{
		setContentView(R.layout.card_addy);
		startSetting();
	}

	@Override
	public void startSetting()
	{
		try
		{
			((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.card_regions));

			tableName = "Addy";
			setAllowUser("card_address");

			// These base-class flags switch the image and colour parts off and ordering on.
			isImageCard = false;
			isColorCard = false;
			isOrderCard = true;

			editParent = (AddyEdit) findViewById(R.id.editParent);
			editParent.execute(this);

			editBranchDef = (BranchsEdit) findViewById(R.id.editBranchDef);
			editBranchDef.textViewID = (TextView)findViewById(R.id.textBranchDef);
			editBranchDef.execute(this);

			isEnableRefreshData = true;
		}
		catch (Exception e) {
			Global.addError("Acc180",e);
		}

		super.startSetting();
	}

	@Override
	public void setStartFields()
	{
		try{
			// The column order must match the bind order in addAndModifiedRowFiled.
			addField("ParentGUID",TTypeField.Guid);
			addField("BranchGUID",TTypeField.Guid);
		}
		catch (Exception e) {
			Global.addError("Acc540",e);
		}
	}

	@Override
	public void clearRow(boolean refreshGuid){
		super.clearRow(refreshGuid);

		try{
			editParent.clear();
			editBranchDef.clear();
		}
		catch (Exception e) {
			Global.addError("Acc183",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor)
	{
		try{
			editParent.setGUID(cursor.getGuid("ParentGUID"));
			editBranchDef.setGUID(cursor.getGuid("BranchGUID"));
		}
		catch (Exception e) {
			Global.addError("Acc1041",e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement SQ, int i)
	{
		try{
			// The index is pre-incremented for each bound column, and the last index used is
			// returned.
			i++;SQ.bindGuid(i,editParent.getGUID());
			i++;SQ.bindGuid(i,editBranchDef.getGUID());

		}catch (Exception e) {
			Global.addError("Acc578",e);
		}
		return i;
	}

	@Override
	public boolean isCheckBeforeAddModified()
	{
		try {
			// The check applies only to a stored record, whose currentGuid is not the all-zero
			// GUID. It catches direct self-parenting only.
			if(!currentGuid.equals("00000000-0000-0000-0000-000000000000")){
				if(editParent.getGUID().equals(currentGuid)){
					Global.showMes(R.string.meg_check_group);
					return false;
				}
			}
		}
		catch (Exception e) {
			Global.addError("Acc847",e);
		}
		// When the self-parent check passes or throws, the base class's own checks decide.
		return super.isCheckBeforeAddModified();
	}

}
