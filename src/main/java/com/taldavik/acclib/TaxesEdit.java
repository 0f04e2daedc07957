/*
 * Search-edit control for picking a tax. execute points the base ArbDbSearchEdit at the Taxes
 * table with the localized name field, Ord ordering and an IsView=1 filter, then loads through the
 * sync connection. openCard limits the CardTaxes screen by app mode and view rights, getCardText
 * gives its caption, and getBoxAdapter builds a TaxesAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTaxes;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TaxesEdit extends ArbDbSearchEdit {

    //**************************************************************************************************************
    public TaxesEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaxesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaxesEdit(Context context) {
        super(context);
    }

    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
        tableName = "Taxes";

        // Unlike the other edits here, latinNameField is not set, so it keeps whatever value the
        // base holds.
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;

        orderField = "Ord";


        // No user, showroom or mode narrowing applies; every row with IsView=1 is listed.
        whereField = "(IsView=1)";
        execute(a, Global.conSync(), 0);
    }

    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null, so no card opens, for sync apps, in Distribution mode, or for users
        // without view rights on card_taxes.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_taxes"))
                return null;
            else
                return CardTaxes.class;
        else
            return null;
    }

    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_taxes);
    }

    //**************************************************************************************************************
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        TaxesAdapter adapter = new TaxesAdapter();
        adapter.execute(null, d, c, sql, isShowCode, "", nameField, -1, Setting.isShowImageCard);
        return adapter;
    }
    //**************************************************************************************************************
}
