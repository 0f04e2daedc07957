/*
 * Result-list adapter for account searches that always shows the accounts drawable. execute
 * delegates everything to the base adapter and then replaces imageID.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class AccountsAdapter extends ArbDbBoxAdapter {
	
	public AccountsAdapter()
	{
		super();
		
	}
	
	@Override
    public void execute(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL DB,
			String strsql, boolean isShowCode, String defPath,
			String strNameField, int imageID, boolean isShowImageCard) {
		super.execute(activity, dialog, DB, strsql, isShowCode, defPath, strNameField, imageID, isShowImageCard);
		// The assignment comes after the base call, so whatever imageID the caller passed
		// (AccountsEdit passes -1) does not survive in this field.
		this.imageID=R.drawable.accounts;
	}


}
