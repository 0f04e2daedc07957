/*
 * Shows and edits one row of the "Groups" table, using a parent-group picker and three flag
 * checkboxes. startSetting sets the card options, registers the dependent tables, hides layouts
 * according to POS mode and settings, and then runs the base setup. Fields are declared, read,
 * cleared and bound in one order: ParentGUID, IsWeb, IsViewPos, IsViewWaiters. A button writes the
 * card's current color into every material of the open group. Before saving, the card refuses a
 * group that is set as its own parent.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardGroups extends ArbDbCardGeneral{
	private CheckBox checkIsWeb,checkIsViewPos,checkIsViewWaiters;
	
	public GroupsEdit editParent;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_groups);
		startSetting();
	}


	@Override
	public void startSetting() {
		try{
			
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_groups));
			
			tableName = "Groups";
			setAllowUser("card_groups");
			isImageCard=true;
			isColorCard=true;
			isOrderCard=true;
			
            // The array is sized for exactly the two entries added at indexes 0 and 1; adding
            // another table needs a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "Materials");
            addDeleteTable(1, "Groups","ParentGUID");
			
			editParent = (GroupsEdit)findViewById(R.id.editParent);
			editParent.execute(this);

			checkIsWeb = (CheckBox)findViewById(R.id.checkIsWeb);
			checkIsViewPos = (CheckBox)findViewById(R.id.checkIsViewPos);
			checkIsViewWaiters = (CheckBox)findViewById(R.id.checkIsViewWaiters);

			findViewById(R.id.layoutChangeColor).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.buttontChangeColor)).setOnClickListener(new change_clicker());

			// The web flag row is always hidden, while its checkbox is still loaded and saved.
			findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
			if(! Global.isShowPos()){
				findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
				findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
			}

			// The waiters row is hidden when POS is not shown or when the POS is not a restaurant,
			// so it shows only if both conditions allow it.
			if(!Setting.isPosRestaurant())
				findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);

			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
				findViewById(R.id.layoutParent).setVisibility(View.GONE);

			isEnableRefreshData=true;
		}catch(Exception ex){
			Global.addError("Acc180", ex);
		}
		super.startSetting();
	}

    @Override
    public void setStartFields() {
        try{
            addField("ParentGUID", TTypeField.Guid);
            addField("IsWeb", TTypeField.Boolean);
            addField("IsViewPos", TTypeField.Boolean);
            addField("IsViewWaiters", TTypeField.Boolean);
        }catch (Exception ex){
            Global.addError("Acc540",ex);
        }
    }


    @Override
	public void clearRow(final boolean isFull) {
		super.clearRow(isFull);
		try{
			editParent.clear();
			// A new group starts with all three flags checked, including the hidden web flag.
			checkIsWeb.setChecked(true);
			checkIsViewPos.setChecked(true);
			checkIsViewWaiters.setChecked(true);
		}catch(Exception ex){
			Global.addError("Acc183", ex);
		}
	}
	
	@Override
	public void getRecordFiled(final ArbDbCursor tbl){
		try{
			editParent.setGUID(tbl.getGuid("ParentGUID"));
    		checkIsWeb.setChecked(tbl.getBool("IsWeb"));
    		checkIsViewPos.setChecked(tbl.getBool("IsViewPos"));
    		checkIsViewWaiters.setChecked(tbl.getBool("IsViewWaiters"));

		}catch(Exception ex){
			Global.addError("Acc1053", ex);
		}
	}

	@Override
	public int addAndModifiedRowFiled(final ArbDbStatement tbl,
			int parameter) {
		parameter++;
		try{
            tbl.bindGuid(parameter, editParent.getGUID());
            parameter++;
            tbl.bindBool(parameter, checkIsWeb.isChecked());
            parameter++;
            tbl.bindBool(parameter, checkIsViewPos.isChecked());
            parameter++;
            tbl.bindBool(parameter, checkIsViewWaiters.isChecked());

		}catch(Exception ex){
			Global.addError("Acc578", ex);
		}
		return parameter;
	}

    // applies the group's color to all materials of the current group
    private class change_clicker implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            try{
                // colorCard and currentGuid are read when the button is clicked, so the update
                // uses the color currently selected and the record currently open. The number is
                // also shown as a message first.
                Global.addMes(Integer.toString(colorCard));
                String qry = " update Materials set  Color = " + Integer.toString(colorCard)
                        +" where GroupGUID = '"+currentGuid+"' ";
                Global.con().execute(qry);
            }catch (Exception ex){
                Global.addError("Acc643",ex);
            }
        }
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // A new record, whose currentGuid equals the fixed GUID constant, skips this check. An
            // existing group whose picker points to its own GUID is rejected.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && editParent.getGUID().equals(currentGuid)) {
                Global.showMes(R.string.meg_check_group);
                return false;

            }
        } catch (Exception ex) {
            Global.addError("Acc853", ex);
        }
        return super.isCheckBeforeAddModified();
    }
}
