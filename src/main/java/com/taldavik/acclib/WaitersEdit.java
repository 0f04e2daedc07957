/*
 * Search-edit control for picking a waiter from the Hosts table. execute sets up the base
 * ArbDbSearchEdit and, if any host has a phone number, also uses Phone for searching and notes,
 * then loads through the sync connection. openCard limits the CardWaiters screen by app mode and
 * view rights, getCardText gives its caption, and getBoxAdapter builds a WaitersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardWaiters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersEdit extends ArbDbSearchEdit {

    //**************************************************************************************************************
    public WaitersEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //**************************************************************************************************************
    public WaitersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //**************************************************************************************************************
    public WaitersEdit(Context context) {
        super(context);
    }
    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
        tableName = "Hosts";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        // Counts Hosts rows with a non-empty Phone. The count ignores IsView, so a hidden host
        // with a phone still turns phone search on; with a count of zero, the base search and
        // notes fields are left unchanged.
        int count = Global.conSync().getCount("Hosts", "Phone <> ''");
        if (count > 0) {
            // Phone becomes both an extra search column and the notes field.
            this.searchField1 = "Phone";
            this.notesField = "Phone";
        }
        whereField = "(IsView=1)";
        execute(a, Global.conSync(), 0);
    }
    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null for sync apps, in Distribution mode, or without view rights on
        // card_waiters; otherwise it returns CardWaiters.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_waiters"))
                return null;
            else
                return CardWaiters.class;
        else
            return null;
    }
    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_waiters);
    }
    //**************************************************************************************************************
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        WaitersAdapter adapter = new WaitersAdapter();
        // The activity is passed as null and boxID as -1, as in the other edits; the image flag
        // comes from Setting.isShowImageCard.
        adapter.execute(null, d, c, sql, isShowCode, "", nameField, -1, Setting.isShowImageCard);
        return adapter;
    }
}
