/*
 * Search field over the Printers table on the sync connection, sorted by the Ord column and
 * filtered by a where string from the caller. The one-argument execute forwards an empty string.
 * openCard checks only the card_printers view right, with no app-mode test. getBoxAdapter builds a
 * PrintersAdapter from the nameField and isShowCode that execute stored, so execute has to run
 * before the box list is requested.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrinters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PrintersEdit extends ArbDbSearchEdit {

	public PrintersEdit(Context context) {
		super(context);
	}

	public PrintersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	public void execute(ArbDbStyleActivity activity, String whereField) {

		this.tableName = "Printers";
		this.nameField = Global.getFieldName();
		this.latinNameField = Global.getFieldLatinName();
		this.isShowCode = Setting.isShowCode;
		// Stored unchanged, so the base search gets exactly the string the caller passed,
		// including the empty one from the overload below.
		this.whereField = whereField;
		this.orderField = "Ord";

		execute(activity, Global.conSync(), 0);
	}

	public void execute(ArbDbStyleActivity activity) {
		execute(activity, "");
	}
	
	@Override
	public Class<?> openCard() {
		if (!ArbDbUser.isView("card_printers"))
			return null;

		return CardPrinters.class;
	}

	@Override
	public String getCardText() {
		return Global.getLang(R.string.card_printers);
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog,
			ArbDbSQL connection, String selectSQL) {
		PrintersAdapter boxAdapter = new PrintersAdapter();
		// Same arguments as PricesEdit: null activity, empty default path and box field -1.
		boxAdapter.execute(null, boxDialog, connection, selectSQL, this.isShowCode,
				"", this.nameField, -1, Setting.isShowImageCard);

		return boxAdapter;
	}
}
