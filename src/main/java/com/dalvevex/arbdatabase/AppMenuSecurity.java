/*
 * Offers low, medium and high rows for a card activity and turns the choice into security level 0,
 * 1 or 2 through setSecurity. execute must run before a click, because it stores the activity that
 * receives the level.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuSecurity extends ArbMenu {

	public ArbDbCardActivity act;
	public boolean isCost = false;
	/**
	 * Row ids start at 1 but the levels passed to setSecurity start at 0. Clicking the medium row
	 * (id 2) therefore sets level 1.
	 */
	private final int lowID = 1;
	private final int mediumID = 2;
	private final int highID = 3;

	public AppMenuSecurity() {
	}

	public void execute(ArbDbCardActivity a, View view) {
		act = a;
		super.execute(a, view);
	}

	@Override
	public void startMenu() {

		menu = ArbDbGlobal.getLang("menu");
		addRow(lowID, ArbDbGlobal.getLang(R.string.low));
		addRow(mediumID, ArbDbGlobal.getLang(R.string.medium));
		addRow(highID, ArbDbGlobal.getLang(R.string.high));

	}

	@Override
	public void clickMenu(int position) {
		try {
			if (position == lowID) {
				act.setSecurity(0);
			} else if (position == mediumID) {
				act.setSecurity(1);
			} else if (position == highID) {
				act.setSecurity(2);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB323", e);
		}
	}

	@Override
	public void setSizeTextView(TextView textView) {
		ArbDbGlobal.setSizeTextView(act, textView);
	}

	@Override
	public int getIcon(int index) {
		// The index is ignored, so every row shows the same high-confidentiality drawable.
		return R.drawable.confidentiality_high;
	}

}
