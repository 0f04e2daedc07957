/*
 * Options menu for the bills screen. execute stores the Bills activity that clickMenu and
 * setSizeTextView act on. startMenu shows Post only for an unposted bill, and Cost only when the
 * user may view cost prices and isCost is set. Close is always added.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuBills extends ArbMenu {
	private final int postID = 1;
	private final int exitID = 2;
	private final int costID = 3;
	public Bills act;
	public boolean isCost = false;
	public boolean isPostedBill = false;

	public void execute(Bills con, View view) {
		// The activity is stored before the base execute runs, so the menu callbacks already have
		// it.
		act = con;
		super.execute(con, view);
	}
	
	@Override
	public void startMenu() {
		menu = ArbDbGlobal.getLang("menu");
		if(!isPostedBill)
			addRow(postID, ArbDbGlobal.getLang(R.string.post_bill));
		
		if(ArbDbUser.isView("show_cost_prices_materials") && isCost)
			addRow(costID, ArbDbGlobal.getLang(R.string.the_cost_of_bill));
		
		addRow(exitID, ArbDbGlobal.getLang(R.string.close));
	}
	
	@Override
	public void clickMenu(int which) {
		try{
			if (which == costID){
				act.showCostBill();
			}
			else if (which == exitID){
				act.finish();
			}
			else if (which == postID){
				// The bill is posted with a null argument.
				act.postBill(null);
			}
		}catch(Exception ex)
		{Global.addError("Acc743",ex);}
	}
	@Override
	public void setSizeTextView(TextView text) {
		ArbDbGlobal.setSizeTextView(act, text);
	}
}
