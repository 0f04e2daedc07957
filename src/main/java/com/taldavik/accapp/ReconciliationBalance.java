/*
 * The screen reads the account GUID from the intent, shows the account's name in the title, and
 * lists that account's reconciliations through ReconciliationBalanceAdapter, built for the date in
 * editDate. Adding computes the balance before the chosen date, inserts one BalanceReconciliation
 * row and rebuilds the list through execute. execute is public and builds a fresh adapter each
 * time, since the list holds no other state.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.taldavik.acclib.CalendarEdit;

/**
 * Balance reconciliations of an account (extra "AccountGUID"). Adding one stores the account's
 * balance of the entries before the chosen date; statements with reconciliation then start at
 * the latest such date. A row is deleted by the adapter.
 */
public class ReconciliationBalance extends ArbDbStyleActivity {
    private String accountGUID = "00000000-0000-0000-0000-000000000000";
    private CalendarEdit editDate;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.reconciliation_balance);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            // If the intent has no extras this throws, and the catch below logs it, leaving the
            // later views without listeners.
            accountGUID = getIntent().getExtras().getString("AccountGUID");
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.reconciliation_balance) + ": "
                    + Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = " + Conv.quotedGuid(accountGUID), ""));
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            // editDate is set up before execute() runs, because execute reads its date.
            editDate.execute(this);
            findViewById(R.id.butAdd).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addReconciliation();
                }
            });
            // list must be assigned before execute(), which sets its adapter.
            list = (ListView) findViewById(R.id.listReconciliation);
            execute();
        } catch (Exception ex) {
            Global.addError("Acc148", ex);
        }
    }

    /**
     * Reloads the list.
     */
    public void execute() {
        list.setAdapter(new ReconciliationBalanceAdapter(this, list, accountGUID, editDate.getDate()));
    }

    private void addReconciliation() {
        try {
            String date = editDate.getDate();
            // The balance is the sum of Debit minus Credit over this account's entry lines dated
            // strictly before the chosen date, skipping recycle-bin entries; Coalesce gives 0 when
            // none match.
            double balance = Global.con().getDoubleSQL("select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds "
                    + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                    + " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID = " + Conv.quotedGuid(accountGUID)
                    + " and EntryBonds.Date < '" + date + "'", "Balance", 0.0);
            ArbDbStatement stat = Global.con().compileStatement(" insert into BalanceReconciliation "
                    + " (Number, GUID, AccountGUID, Date, Debit, Credit, Notes, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // The number is the table's current maximum plus one.
            stat.bindInt(1, Global.getMaxNumber("BalanceReconciliation") + 1);
            stat.bindGuid(2, Global.newGuid());
            stat.bindGuid(3, accountGUID);
            stat.bindDateTime(4, date);
            // The signed balance is split into one positive side: 150 gives Debit 150 and Credit
            // 0, -40 gives Debit 0 and Credit 40, and 0 gives 0 on both.
            stat.bindDouble(5, Math.max(balance, 0));
            stat.bindDouble(6, Math.max(-balance, 0));
            stat.bindStr(7, "");
            stat.bindDateTime(8, Global.getDateTimeNow());
            stat.bindGuid(9, Global.userGUID);
            stat.executeInsert();
            // The list is rebuilt so the new row shows at once.
            execute();
        } catch (Exception ex) {
            Global.addError("Acc150", ex);
        }
    }
}
