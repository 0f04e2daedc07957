/*
 * Search field over Showrooms on the sync connection, restricted to IsView=1 and using both the
 * name and Latin name fields. openCard returns null in sync or distribution mode or without the
 * card_showrooms view right, and CardShowrooms otherwise. getBoxAdapter returns a ShowroomsAdapter
 * built from the nameField and isShowCode that execute stored, so execute must be called first.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardShowrooms;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ShowroomsEdit extends ArbDbSearchEdit {

	public ShowroomsEdit(Context context) {
		super(context);
	}

	public ShowroomsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowroomsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity) {
		this.tableName = "Showrooms";
		this.nameField = Global.getFieldName();
		this.latinNameField = Global.getFieldLatinName();
		this.isShowCode = Setting.isShowCode;

		this.whereField = "(IsView=1)";

		execute(activity, Global.conSync(), 0);
	}

	@Override
	public Class<?> openCard() {

		if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
			return null;

		if (!ArbDbUser.isView("card_showrooms"))
			return null;

		return CardShowrooms.class;
	}

	@Override
	public String getCardText() {
		return Global.getLang(R.string.card_showrooms);
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog,
			ArbDbSQL connection, String selectSQL) {
		ShowroomsAdapter boxAdapter = new ShowroomsAdapter();
		// The grid width does not come from here: ShowroomsAdapter.startSetting takes it from the
		// Showrooms table count.
		boxAdapter.execute(null, boxDialog, connection, selectSQL, this.isShowCode,
				"", this.nameField, -1, Setting.isShowImageCard);

		return boxAdapter;
	}
}
