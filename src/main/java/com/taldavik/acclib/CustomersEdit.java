/*
 * Configures a searchable customer picker and starts the base search on the sync connection. The
 * execute method sets the Customers table, the name fields, Phone and Mobile as extra search
 * fields, and a visible-only filter. That filter can be narrowed by the user's customer
 * restriction from User.getCustomerWhere and, through addWherePos, by POS visibility. The card
 * button, the account-statement report and a second report are each gated on app mode and view
 * permission. The second report and its label appear only when isPOS is set.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCustomers;
import com.taldavik.accapp.CustomerAccountStatementReport;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.SalesPosReport;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class CustomersEdit  extends ArbDbSearchEdit
    {

        /**
         * When true, openReport2 can return the sales report and getReport2Text returns its label;
         * when false, both give nothing.
         */
        public boolean isPOS = false;

        public CustomersEdit(Context context) {
            super(context);
        }

        public CustomersEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomersEdit(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void execute(ArbDbStyleActivity activity)
        {
            tableName = "Customers";
            nameField = Global.getFieldName();
            latinNameField = Global.getFieldLatinName();
            searchField1 = "Phone";
            searchField2 = "Mobile";
            // Codes show only when both the global and the customer code settings are on, and even
            // then they are turned off unless repeated customer names are allowed. Example: all
            // three flags true gives codes shown, but isAllowCustNameRepeat false hides them.
            isShowCode = Setting.isShowCode && Setting.isShowCodeCust;
            if (isShowCode && !Setting.isAllowCustNameRepeat)
                isShowCode = false;
            whereField = "(IsView=1)";

            // Phone becomes the notes field only when at least one customer has a non-empty phone.
            // This costs a count query on every execute.
            if (Global.conSync().getCount("Customers", "Phone <> ''") > 0)
                notesField = "Phone";

            // An empty string means no restriction. Any other text is appended directly after
            // "(IsView=1)", so it has to carry its own leading connector.
            String wherText = User.getCustomerWhere();
            if (!wherText.equals("")) {
                whereField += wherText;
                setColorUsers();
            }
            execute(activity, Global.conSync(), 0);
        }

        @Override
        public Class<?> openCard()
        {
            if (ArbDbGlobal.isAppSync())
                return null;
            if (!ArbDbUser.isView("card_customers"))
                return null;
            return CardCustomers.class;
        }

        @Override
        public Class<?> openReport() {
            // The account statement is offered only in Account, Business1, Admin1 or Distribution
            // mode, and only with account_statement permission.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
                return null;
            if (!ArbDbUser.isView("account_statement"))
                return null;
            return CustomerAccountStatementReport.class;
        }

        @Override
        public Class<?> openReport2() {
            // The same modes plus POS are allowed, and isPOS and sales_report permission are also
            // required.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)
                return null;

            if (!isPOS)
                return null;

            if (!ArbDbUser.isView("sales_report"))
                return null;
            return SalesPosReport.class;
        }

        @Override
        public String getCardText()
        {
            return Global.getLang(R.string.card_customers_supplier);
        }

        @Override
        public String getReportText() {
            return Global.getLang(R.string.account_statement);
        }

        @Override
        public String getReport2Text() {
            // Returns an empty label when isPOS is off, matching openReport2 returning null in
            // that case.
            if (!isPOS)
                return "";
            return Global.getLang(R.string.sales_report);
        }

        @Override
        public ArbDbBoxAdapter getBoxAdapter(Dialog dlgSearch, ArbDbSQL sql, String query)
        {
            CustomersAdapter adapter = new CustomersAdapter();
            adapter.execute(null, dlgSearch, sql, query, isShowCode, "", nameField, -1, Setting.isShowImageCard);
            return adapter;
        }

        /**
         * Appends to the current whereField. A later execute call reassigns whereField and drops
         * these clauses.
         */
        public void addWherePos() {
            whereField += " and (IsViewPos=1) ";
            if (Setting.isShowOnlyCustomers)
                whereField += " and (AccountGUID in (select Accounts.GUID from Accounts where (TypeBalance = 1) and IsView = 1)) ";

        }
    }
