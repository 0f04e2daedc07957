/*
 * Shows an adapter's rows in a dialog list. The dialog is created in the constructor; execute then
 * sets its layout, language and colours, optionally hides the search box, attaches the adapter and
 * shows it, and close dismisses it. Both methods log failures under the same code instead of
 * throwing.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

public class ArbDbSearchTable {

	public Dialog dialog;

	// ---------------------------------------------------------------------------------
	public ArbDbSearchTable(ArbDbStyleActivity act) {
		this.dialog = new Dialog(act);
	}

	// ************************************************************************************
	public void execute(ArbDbBoxAdapter adapter) {
		// Defaults: no search box, and a touch outside closes the dialog.
		execute(adapter, false, true);
	}

	public void execute(ArbDbBoxAdapter adapter, boolean isAddSearchBox, boolean isCloseTouch) {
		try {
			// Android requires this feature request before setContentView, so the order of these
			// two calls matters.
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.arb_db_search_table);
			// --- set Color and language -----------
			ArbDbGlobal.setLayoutLang(this.dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, this.dialog, R.id.layout_main, true);
			// -----------------------------------
			this.dialog.setTitle(ArbDbGlobal.getLang(R.string.integrated_billing));
			this.dialog.setCanceledOnTouchOutside(isCloseTouch);
			// --- set add search box or not -----------
			if (!isAddSearchBox) {
				this.dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				this.dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			}
			// -----------------------------------
			ListView lst = (ListView) dialog.findViewById(R.id.listArbSearch);
			lst.setAdapter(adapter);
			this.dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB024", e);
		}
	}

	public void close() {
		try {
			this.dialog.dismiss();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB024", e);
		}
	}

}
