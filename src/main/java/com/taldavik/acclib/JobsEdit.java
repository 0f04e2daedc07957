/*
 * Configures a searchable picker over the Jobs table. The caller's condition becomes the whole
 * filter, and the search runs on Global.con() rather than the sync connection. The card button
 * opens the jobs card only outside sync and Distribution modes and only with card_jobs permission.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardJobs;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class JobsEdit  extends ArbDbSearchEdit
    {

        public JobsEdit(Context context) {
            super(context);
        }

        public JobsEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public JobsEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void execute(ArbDbStyleActivity activity, String where)
        {
            tableName = "Jobs";
            nameField = Global.getFieldName();
            latinNameField = Global.getFieldLatinName();
            isShowCode = Setting.isShowCode;
            String query = where;
            // The condition is used as-is with no visibility clause added. The one-argument
            // execute passes "", which leaves the filter empty.
            whereField = query;
            execute(activity, Global.con(), 0);
        }

        public void execute(ArbDbStyleActivity activity)
        {
            execute(activity, "");
        }

        //تعديد ناتج دالة فتح البطاقة
        @Override
        public Class<?> openCard()
        {
            // Returns null instead of the card class in sync mode, in Distribution mode, or
            // without card_jobs permission.
            if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("card_jobs"))
                return null;
            return CardJobs.class;
        }

        //تعديد وص زر فتح البطاقة
        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.jobs_card);
        }
    }
