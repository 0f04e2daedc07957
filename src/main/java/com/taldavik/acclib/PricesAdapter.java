/*
 * Box adapter for the prices picker. It leaves all loading to the base adapter and sets imageID to
 * the group drawable only after the base execute has returned. PricesEdit creates one of these for
 * its search box.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PricesAdapter extends ArbDbBoxAdapter {

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(ArbDbStyleActivity context, Dialog dialog, ArbDbSQL con,
			String selectSQL, boolean isShowCode, String defPath,
			String textField, int boxField, boolean isShowImage) {
		super.execute(context, dialog, con, selectSQL, isShowCode, defPath,
				textField, boxField, isShowImage);

		imageID = R.drawable.group;
	}
}
