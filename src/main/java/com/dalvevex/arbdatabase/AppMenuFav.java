/*
 * Builds a favorites menu from the non-null entries of button. A click either starts a sync for
 * the stored activity or hands the chosen button to the global activity. The caller sets button
 * and calls execute before the menu opens, and errors are logged rather than thrown.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuFav extends ArbMenu {

	public ArbDbStyleActivity act;
	public ArbDbClass.TButton[] button;
	
	public void execute(ArbDbStyleActivity a, View view){
		act = a;
		super.execute(a, view);
	}
	
	public void startMenu() {
		try {

			menu = ArbDbGlobal.getLang(R.string.favorite);
			
			for (int i = 0; i < button.length; i++) {
				if ( button[i] != null ) {
					// Rows are keyed by the array index i, which clickMenu reads back as
					// button[position], so skipped null slots leave gaps in the ids instead of
					// shifting later entries.
					addRow(i, button[i].name);
				}
			}
	
		} catch (Exception e) {
			ArbDbGlobal.addError("DB117", e);
		}
	}

	@Override
	public void clickMenu(int position) {
		try {
			if ( button[position].guid.equals("sync") ) {
				ArbDbGlobal.activity.syncInActivity(act);
			} else {
				ArbDbGlobal.activity.clickPart(button[position]);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB117", e);
		}
	}

	@Override
	public void setSizeTextView(TextView textView) {
		ArbDbGlobal.setSizeTextView(textView);
	}

}
