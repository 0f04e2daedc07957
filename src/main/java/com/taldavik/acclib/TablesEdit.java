/*
 * Search-edit control for picking a table, with two loaders that set up the base ArbDbSearchEdit
 * the same way except for filter and connection. execute lists every visible table through the
 * sync connection. executeMarg lists only tables referenced by a Pos row with StateBill 0 and uses
 * Global.con. Both narrow by the default showroom when one is set, or by host in Waiter1 and
 * Delivery modes. openCard, getCardText and getBoxAdapter connect the CardTables screen, its
 * caption and TablesAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TablesEdit extends ArbDbSearchEdit {
    //**************************************************************************************************************
    public TablesEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TablesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TablesEdit(Context context) {
        super(context);
    }

    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a) {
       isShowBox = true;
        tableName = "Tables";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        // Codes are never shown for tables, while stores and taxes follow Setting.isShowCode.
        isShowCode = false;

        orderField = "Ord";

        whereField = "(IsView=1)";
       // With a default showroom, a table passes if its ShowroomGUID is that showroom, the zero
       // GUID, or a showroom whose ParentGUID is the default; only one level of children is
       // reached. Otherwise, Waiter1 and Delivery modes keep tables whose HostGUID is the zero
       // GUID or Global.hostGUID, and other modes add nothing.
       if ((!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000"))) {
           whereField += " and (";
           whereField += " ShowroomGUID = '" + Setting.showroomsDef + "'";
           whereField += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
           whereField += " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + Setting.showroomsDef + "')";
           whereField += " )";
       } else if ( (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) )
           whereField += " and  ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + Global.hostGUID + "')) ";

        // Loads through the sync connection, unlike executeMarg.
        execute(a, Global.conSync(), 0);
    }
    //**************************************************************************************************************
    public void executeMarg(ArbDbStyleActivity a) {
        isShowBox = true;

        // Here the filter is built before the fields are set; only tables whose GUID appears as
        // TableGUID in a Pos row with StateBill 0 qualify.
        String sql = "(IsView=1) and " +
                "(GUID in (select TableGUID from Pos where StateBill = " + Integer.toString(0) + ")) ";

        // This is the same showroom and host narrowing as in execute, so a change to one must be
        // copied to the other or the two lists will disagree.
        if ((!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000"))) {
            sql += " and (";
            sql += " ShowroomGUID = '" + Setting.showroomsDef + "'";
            sql += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
            sql += " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + Setting.showroomsDef + "')";
            sql += " )";
        } else if ( (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) )
            sql += " and  ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + Global.hostGUID + "')) ";

        tableName = "Tables";

        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = false;

        orderField = "Ord";


        whereField =  sql;
        // Uses Global.con, the same connection TablesAdapter reads Pos from, not Global.conSync.
        execute(a, Global.con(), 0);
    }
    //**************************************************************************************************************
    @Override
    public Class<?> openCard() {
        // Returns null for sync apps, in Distribution mode, or without view rights on card_tables;
        // otherwise it returns CardTables.
        if ((!Global.isAppSync()) && (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            if (!ArbDbUser.isView("card_tables"))
                return null;
            else
                return CardTables.class;
        else
            return null;
    }
    //**************************************************************************************************************
    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_tables);
    }
    //**************************************************************************************************************
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        TablesAdapter adapter = new TablesAdapter();

        // isShowCode is false here once either loader has run, because both set it to false.
        adapter.execute(null, d, c, sql, isShowCode, "", nameField, -1, Setting.isShowImageCard);
        return adapter;
    }

    //**************************************************************************************************************
    //**************************************************************************************************************

}
