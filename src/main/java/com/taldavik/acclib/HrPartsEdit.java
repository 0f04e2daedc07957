/*
 * Configures a searchable picker over the HrParts table. The caller's condition becomes the whole
 * filter, and the search runs on Global.con() rather than the sync connection. The card button
 * opens the departments card only outside sync and Distribution modes and only with card_parts_hr
 * permission.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardHrParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class HrPartsEdit  extends ArbDbSearchEdit
    {

        public HrPartsEdit(Context context) {
            super(context);
        }

        public HrPartsEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public HrPartsEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void execute(ArbDbStyleActivity activity, String where)
        {
            tableName = "HrParts";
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
            // without card_parts_hr permission.
            if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("card_parts_hr"))
                return null;
            return CardHrParts.class;
        }

        //تعديد وص زر فتح البطاقة
        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.employees_departments);
        }
    }
