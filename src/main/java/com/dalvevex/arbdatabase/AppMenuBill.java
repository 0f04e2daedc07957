/*
 * Shows a two-row popup menu for a card activity: refresh reloads every card and exit finishes the
 * activity. execute must run first, because it stores the activity that the click and text-size
 * handlers call.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuBill extends ArbMenu {

	public ArbDbCardActivity act;
	
	private final int refreshID = 0;
	private final int exitID = 1;

	public AppMenuBill() {

	}

	public void execute(ArbDbCardActivity a, View view){
		act = a;
		super.execute(a, view);
	}
	
	public void startMenu() {

		menu = ArbDbGlobal.getLang("menu");
		addRow(refreshID, ArbDbGlobal.getLang(R.string.acc_refresh));
		addRow(exitID, ArbDbGlobal.getLang(R.string.acc_exit));

	}

	@Override
	public void clickMenu(int position) {
		// The position is compared against the ids given to addRow in startMenu, so changing an id
		// there changes which action a row triggers.
		if ( position == refreshID ) {
			act.reloadCardAll();
		} else if ( position == exitID ) {
			act.finish();
		}
	}

	@Override
	public void setSizeTextView(TextView textView) {
		ArbDbGlobal.setSizeTextView(act, textView);
	}

}
