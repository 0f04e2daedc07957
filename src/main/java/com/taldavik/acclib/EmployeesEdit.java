/*
 * Configures a searchable picker over the Employees table with a fixed Name column, no Latin name,
 * ordering by Ord, and a visible-only filter that a caller may narrow with its own condition. The
 * search runs on the sync connection, and the one-argument execute passes an empty condition. The
 * card button is gated on app mode and permission, and getBoxAdapter supplies the employees result
 * list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardEmployees;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class EmployeesEdit  extends ArbDbSearchEdit
    {

        public EmployeesEdit(Context context) {
            super(context);
        }

        public EmployeesEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public EmployeesEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void execute(ArbDbStyleActivity activity, String where)
        {
            tableName = "Employees";
            nameField = "Name";
            latinNameField = "";
            isShowCode = Setting.isShowCode;
            String query = where;
            // A null or empty condition yields "(IsView=1)". Any other condition is wrapped in its
            // own parentheses, so "a or b" becomes "(IsView=1) and (a or b)" and the OR cannot
            // bypass the visibility check.
            query = (query == null || query.isEmpty()) ? "(IsView=1)" : "(IsView=1) and (" + query + ")";
            whereField = query;
            orderField = "Ord";
            execute(activity, Global.conSync(), 0);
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
            // without card_employees permission.
            if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("card_employees"))
                return null;
            return CardEmployees.class;
        }

        //تعديد وص زر فتح البطاقة
        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.card_employees);
        }

        @Override
        public ArbDbBoxAdapter getBoxAdapter(Dialog dlgSearch, ArbDbSQL sql, String query)
        {
            EmployeesAdapter adapter = new EmployeesAdapter();
            // The activity is passed as null and the where argument is empty.
            adapter.execute(null, dlgSearch, sql, query, isShowCode, "", nameField, -1, Setting.isShowImageCard);
            return adapter;
        }
    }
