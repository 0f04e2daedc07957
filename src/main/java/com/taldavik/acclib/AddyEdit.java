/*
 * Search box over visible rows of the Addy table, read through the synced connection. It offers
 * the regions card under the same mode and permission gate as the other search boxes. Results are
 * shown with PricesAdapter, using an empty default path.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAddy;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class AddyEdit extends ArbDbSearchEdit {

	public AddyEdit(Context context) {
		super(context);
	}

	public AddyEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AddyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity activity) {
		tableName="Addy";
		nameField=Global.getFieldName();
		isShowCode=Setting.isShowCode;
		// Only the display name field is set here; latinNameField is left at whatever the base
		// class holds.
		whereField="(IsView=1)";
		
		execute(activity,Global.conSync(),0);
        
		
	}


	@Override
	public Class<?> openCard() {
		// The card needs a non-sync app, a mode other than Distribution and the "card_address"
		// view right; otherwise null hides it.
		if(!ArbDbGlobal.isAppSync() && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
		{
			if (!ArbDbUser.isView("card_address"))
			{
				return null;
			}
			
			return CardAddy.class;
		}
		return null;
	}

	
	@Override
	public String getCardText() {
		return Global.getLang(R.string.card_regions);
	}


	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL DB, String strsql) {
		// Passes an empty defPath and imageID -1 to the adapter, unlike AccountsEdit, which passes
		// Const.defPath.
		PricesAdapter itemsAdapter = new PricesAdapter(); 
		itemsAdapter.execute(null, dialog, DB, strsql, isShowCode,"",nameField,-1,Setting.isShowImageCard);
		return (ArbDbBoxAdapter)itemsAdapter;
	}
	
	
	
}
