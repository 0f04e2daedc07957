/*
 * Search-edit control for picking a store. execute points the base ArbDbSearchEdit at the Stores
 * table with localized name fields, Ord ordering and an IsView=1 filter, adds the current user's
 * store restriction, then loads through the sync connection. openCard and getCardText decide
 * whether the CardStores screen can open and what its caption is. getBoxAdapter builds the
 * StoresAdapter for the box dialog. getReportGUID returns the chosen store GUID and, in the
 * restricted case, puts the user's assigned store in its place.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StoresEdit extends ArbDbSearchEdit {

    //**************************************************************************************************************
    public StoresEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoresEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoresEdit(Context context) {
        super(context);
    }

    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
        tableName = "Stores";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;

        orderField = "Ord";

        // User.getStoreWhere's text is appended straight after "(IsView=1)" with no separator, so
        // it must bring its own leading connector, such as " and (...)".
        whereField = "(IsView=1)";
        String where = User.getStoreWhere();
        if (!where.equals("")) {
            whereField += where;
            // This is called only when a restriction was appended; an empty restriction leaves the
            // filter as IsView=1 alone.
            setColorUsers();
        }
        execute(a, Global.conSync(), 0);
    }

    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null, so no card opens, for sync apps, in Distribution mode, or when the user
        // has no view right on card_stores; otherwise it returns CardStores.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_stores"))
                return null;
            else
                return CardStores.class;
        else
            return null;
    }

    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_stores);
    }

    //**************************************************************************************************************
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        StoresAdapter adapter = new StoresAdapter();
        // The activity is passed as null and boxID as -1; the image flag comes from
        // Setting.isShowImageCard, not from a field of this control.
        adapter.execute(null, d, c, sql, isShowCode, "", nameField, -1, Setting.isShowImageCard);
        return adapter;
    }
    //**************************************************************************************************************
    public String getReportGUID() {
        String g = getGUID();
        // Only for a non-admin with isShowAccountOnly set: when the current GUID is the zero GUID
        // and customize.storeGUID is not, the control is set to that store and that GUID is
        // returned. Because setGUID is called, the control's own selection changes too, not just
        // the returned value.
        if (ArbDbUser.customize.isShowAccountOnly) {
            if (!ArbDbUser.isAdmin) {
                if (g.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!ArbDbUser.customize.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        setGUID(ArbDbUser.customize.storeGUID);
                        g = ArbDbUser.customize.storeGUID;
                    }
                }
            }
        }
        return g;
    }
    //**************************************************************************************************************

}
