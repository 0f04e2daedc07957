/*
 * Configures a searchable picker over the Groups table and runs the search on the sync connection,
 * ordered by Ord. The filter keeps visible rows, optionally only POS-visible ones. For a
 * restricted non-admin user it further narrows the rows to that user's assigned group and its
 * direct children. getReportGUID fills an empty selection with the user's group, while openCard
 * and getBoxAdapter tailor the card button and the result list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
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

public class GroupsEdit extends ArbDbSearchEdit
    {

        public GroupsEdit(Context context) {
            super(context);
        }

        public GroupsEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public GroupsEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void execute(ArbDbStyleActivity activity)
        {
            execute(activity, false);
        }

        /**
         * With isPos the filter is replaced rather than appended to, so the plain and POS filters
         * are alternatives and the user restriction below is added to whichever one was chosen.
         */
        public void execute(ArbDbStyleActivity activity, boolean isPos)
        {
            tableName = "Groups";
            nameField = Global.getFieldName();
            isShowCode = Setting.isShowCode;
            orderField = "Ord";
            whereField = "(IsView=1)";
            if (isPos)
                whereField = "(IsView = 1) and (IsViewPos = 1) ";
            // Only for a user limited to their own accounts who is not admin and whose group GUID
            // differs from the all-zero one. The clause matches that group or rows whose
            // ParentGUID equals it, so deeper levels are left out.
            if (User.customize.isShowAccountOnly && !User.isAdmin && !ArbDbUser.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                whereField += " and ";
                whereField += " (GUID = '" + ArbDbUser.customize.groupGUID + "' or ParentGUID = '" + ArbDbUser.customize.groupGUID + "')";
                setColorUsers();
            }
            execute(activity, Global.conSync(), 0);
        }

        //تعديد ناتج دالة فتح البطاقة
        @Override
        public Class<?> openCard()
        {
            // Returns null instead of the card class in sync mode, in Distribution mode, or
            // without card_groups permission.
            if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("card_groups"))
                return null;
            return CardGroups.class;
        }

        //تعديد وص زر فتح البطاقة
        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.card_groups);
        }

        @Override
        public ArbDbBoxAdapter getBoxAdapter(Dialog dlgSearch, ArbDbSQL sql, String query)
        {
            GroupsAdapter adapter = new GroupsAdapter();
            // The activity is passed as null and the where argument is empty.
            adapter.execute(null, dlgSearch, sql, query, isShowCode, "", nameField, -1, Setting.isShowImageCard);
            return adapter;
        }

        /**
         * If a restricted non-admin user left the picker at the all-zero GUID and has an assigned
         * group, that group's GUID is written into the picker and returned. Example: the picker is
         * empty and groupGUID is G, so G is returned. Otherwise the picker's own GUID is returned
         * unchanged.
         */
        public String getReportGUID()
        {
            String reportGUID = getGUID();
            if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin)
                if (reportGUID.equals("00000000-0000-0000-0000-000000000000") && !User.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                {
                    setGUID(ArbDbUser.customize.groupGUID);
                    reportGUID = ArbDbUser.customize.groupGUID;
                }
            return reportGUID;
        }
    }
