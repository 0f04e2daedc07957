package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbMenu;

/**
 * Menu of the bond's print button (long press): print in the other language, preview, preview in
 * the other language.
 */
public class AppMenuPrinterBond extends ArbMenu {
	private final int printLatinID = 1;
	private final int previewID = 2;
	private final int previewLatinID = 3;
	public BondsBase act;
	private View view;

	/**
	 * act and view are set before super.execute, because clickMenu and setSizeTextView use them.
	 */
	public void execute(BondsBase con, View view) {
		act = con;
		this.view = view;
		super.execute(con, view);
	}

	@Override
	public void startMenu() {
		menu = ArbDbGlobal.getLang("menu");
		addRow(printLatinID, ArbDbGlobal.getLang(R.string.print_latin));
		addRow(previewID, ArbDbGlobal.getLang(R.string.preview));
		addRow(previewLatinID, ArbDbGlobal.getLang(R.string.preview_latin));
	}

	@Override
	public void clickMenu(int which) {
		try {
			if (which == printLatinID) {
				act.printingLatin(view);
			} else if (which == previewID) {
				act.previewBill(view);
			} else if (which == previewLatinID) {
				act.previewLatin(view);
			}
		} catch (Exception ex) {
			Global.addError("Acc743", ex);
		}
	}

	@Override
	public void setSizeTextView(TextView text) {
		ArbDbGlobal.setSizeTextView(act, text);
	}
}
