/*
 * Search-edit control for picking a user. execute points the base ArbDbSearchEdit at the Users
 * table with localized names, no code field and an IsView=1 filter, then loads through the sync
 * connection. openCard limits the CardUsers screen by app mode and view rights, getCardText gives
 * its caption, and getBoxAdapter builds a UsersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class UsersEdit extends ArbDbSearchEdit {

    //**************************************************************************************************************
    public UsersEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UsersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsersEdit(Context context) {
        super(context);
    }

    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
        tableName = "Users";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        // codeField is cleared and isShowCode forced to false, so users are listed and shown by
        // name only.
        codeField = "";
        isShowCode = false;

        // No orderField is set, unlike stores, tables and taxes, so the order is whatever the base
        // uses.
        whereField = "(IsView=1)";
        execute(a, Global.conSync(), 0);
    }

    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null for sync apps, in Distribution mode, or without view rights on card_users;
        // otherwise it returns CardUsers.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_users"))
                return null;
            else
                return CardUsers.class;
        else
            return null;
    }

    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_users);
    }

    //**************************************************************************************************************
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        UsersAdapter adapter = new UsersAdapter();
        // isShowCode is always false at this point once execute has run, so the box never shows
        // codes.
        adapter.execute(null, d, c, sql, isShowCode, "", nameField, -1, Setting.isShowImageCard);
        return adapter;
    }

    //**************************************************************************************************************

}
