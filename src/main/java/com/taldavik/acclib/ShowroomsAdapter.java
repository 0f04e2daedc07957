/*
 * Box adapter for showrooms: it sets the showrooms drawable after the base execute and lays every
 * showroom out in a single grid row. startSetting does not call the base version. It turns row
 * selection on and sets columnCount to the row count of the Showrooms table on the sync
 * connection.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ShowroomsAdapter extends ArbDbBoxAdapter {

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(ArbDbStyleActivity context, Dialog dialog, ArbDbSQL con,
			String selectSQL, boolean isShowCode, String defPath,
			String textField, int boxField, boolean isShowImage) {
		super.execute(context, dialog, con, selectSQL, isShowCode, defPath,
				textField, boxField, isShowImage);

		imageID = R.drawable.showrooms;
	}

	
	@Override
	public void startSetting() {
		isSelectRow = true;
		columnCount = Global.conSync().getCount("Showrooms");
	}
}
