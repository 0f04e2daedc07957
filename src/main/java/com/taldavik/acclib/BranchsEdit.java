/*
 * Search box over visible Branchs rows, read through the synced connection, with codes always
 * hidden. openCard adds a demo check on top of the usual mode and permission gate. Results are
 * rendered with UsersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardBranchs;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class BranchsEdit extends ArbDbSearchEdit {

	public BranchsEdit(Context context) {
		super(context);
	}

	public BranchsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BranchsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity activity) {
		tableName="Branchs";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
    	// The code field is cleared and isShowCode forced off here regardless of
    	// Setting.isShowCode, so branch codes are never shown.
    	codeField = "";
    	isShowCode = false;
		whereField="(IsView=1)";
		
		execute(activity,Global.conSync(),0);
        
		
	}


	@Override
	public Class<?> openCard() {
		if(!ArbDbGlobal.isAppSync() && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
		{

            // Checks run in order (view right, then demo licence), and either one failing returns
            // null, so no branch card is offered.
            if (!ArbDbUser.isView("card_branchs"))
            {
                return null;
            }

            if(ArbDbSecurity.isDemo())
            {
                return null;
            }

			return CardBranchs.class;
		}
		return null;
	}
	
	@Override
	public String getCardText() {
		return Global.getLang(R.string.card_branchs);
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL DB, String strsql) {
		// Reuses UsersAdapter for branch results with an empty defPath and imageID -1.
		UsersAdapter itemsAdapter = new UsersAdapter(); 
		itemsAdapter.execute(null, dialog, DB, strsql, isShowCode,"",nameField,-1,Setting.isShowImageCard);
		return (ArbDbBoxAdapter)itemsAdapter;
	}
}
