/*
 * Configures a searchable picker over the Cost table and then starts the base search on the sync
 * connection. The execute method sets the table, name, code and order fields plus a filter that
 * keeps visible rows of Type 0. For a restricted non-admin user with an assigned cost GUID, the
 * filter also narrows the rows to that record and its direct children. openCard and getBoxAdapter
 * tailor the card button and the result list, and getReportGUID supplies the GUID that reports
 * should use.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCost;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

//بطاقة مراكز التكلفة
public class CostEdit  extends ArbDbSearchEdit
    {

        public CostEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public CostEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CostEdit(Context context) {
            super(context);
        }

        public void execute(ArbDbStyleActivity activity)
        {
            tableName = "Cost";
            nameField = Global.getFieldName();
            latinNameField = Global.getFieldLatinName();
            isShowCode = Setting.isShowCode;
            orderField = "Ord";
            // Both conditions are in parentheses so that later clauses can be appended with " and
            // " without changing how the visibility and type checks group.
            whereField = "(IsView=1) and (Type = 0)";
            // Only for a user limited to their own accounts who is not admin and whose cost GUID
            // differs from the all-zero one. The clause matches that record or rows whose
            // ParentGUID equals it, so levels below direct children are left out.
            if (User.customize.isShowAccountOnly && !User.isAdmin && !ArbDbUser.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                whereField += " and ";
                whereField += " (GUID = '" + ArbDbUser.customize.costGUID + "' or ParentGUID = '" + ArbDbUser.customize.costGUID + "')";
                setColorUsers();
            }
            // Runs after every field above is set, using the sync connection.
            execute(activity, Global.conSync(), 0);
        }

        @Override
        public Class<?> openCard()
        {
            // Returns null instead of the card class in sync mode, in Distribution mode, or when
            // the user lacks cost_center_card view permission.
            if (ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("cost_center_card"))
                return null;
            return CardCost.class;
        }

        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.card_cost);
        }

        @Override
        public ArbDbBoxAdapter getBoxAdapter(Dialog dlgSearch, ArbDbSQL sql, String query)
        {
            CostAdapter adapter = new CostAdapter();
            // The activity is passed as null and the where argument is empty; nameField fills the
            // whereField1 slot.
            adapter.execute(null, dlgSearch, sql, query, isShowCode, "", nameField, -1, Setting.isShowImageCard);
            return adapter;
        }

        /**
         * If a restricted non-admin user left the picker at the all-zero GUID, the user's assigned
         * cost GUID is used instead and written back into the picker. Example: the picker is empty
         * and costGUID is G, so setGUID(G) runs and G is returned. Otherwise the picker's own GUID
         * is returned unchanged.
         */
        public String getReportGUID()
        {
            String reportGUID = getGUID();
            if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin)
                if (reportGUID.equals("00000000-0000-0000-0000-000000000000") && !ArbDbUser.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                    setGUID(ArbDbUser.customize.costGUID);
                    reportGUID = ArbDbUser.customize.costGUID;
                }
            return reportGUID;
        }
    }
