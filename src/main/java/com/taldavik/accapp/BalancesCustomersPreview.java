package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.HashMap;

/**
 * Customer balances. Without the report window the rows are the customers (sql), sql2 gives each
 * account's sums before the start date and sql3 those of the period. Previous and last balances
 * are shown on their debit or credit side; the arrears are the previous balance not paid by the
 * period's credits, the rest of the current balance is the financial debit. Customers with no
 * balance and no movement are left out unless isEmptyAccounts.
 */
public class BalancesCustomersPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            if (!isUseReportWin) {
                HashMap<String, double[]> previous = TrialBalancePreview.readSums(sql2, "PreviousDebit", "PreviousCredit");
                HashMap<String, double[]> period = TrialBalancePreview.readSums(getIntent().getStringExtra("sql3"), "PeriodDebit", "PeriodCredit");
                boolean[] keep = new boolean[adapter.Row[0].length];
                for (int x = 0; x < keep.length; x++) {
                    double[] p = previous.containsKey(adapter.Row[13][x]) ? previous.get(adapter.Row[13][x]) : new double[2];
                    double[] m = period.containsKey(adapter.Row[13][x]) ? period.get(adapter.Row[13][x]) : new double[2];
                    double prev = p[0] - p[1];
                    double current = prev + m[0] - m[1];
                    double arrears = Math.max(prev - m[1], 0);
                    adapter.Row[1][x] = ArbDbFormat.price(arrears);
                    adapter.Row[2][x] = ArbDbFormat.price(current - arrears);
                    adapter.Row[3][x] = ArbDbFormat.price(current);
                    adapter.Row[4][x] = ArbDbFormat.price(Math.max(prev, 0));
                    adapter.Row[5][x] = ArbDbFormat.price(Math.max(-prev, 0));
                    adapter.Row[6][x] = ArbDbFormat.price(m[1]);
                    adapter.Row[7][x] = ArbDbFormat.price(m[0]);
                    adapter.Row[8][x] = ArbDbFormat.price(Math.max(current, 0));
                    adapter.Row[9][x] = ArbDbFormat.price(Math.max(-current, 0));
                    keep[x] = prev != 0 || m[0] != 0 || m[1] != 0 || getIntent().getBooleanExtra("isEmptyAccounts", false);
                }
                TrialBalancePreview.keepRows(adapter, keep);
            }
            double debtor = 0, creditor = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                double current = ArbConvert.StrToDouble(adapter.Row[3][x]);
                if (current > 0) debtor += current;
                else creditor -= current;
                adapter.setAccountGUID(x, adapter.Row[13][x]);
                adapter.setCustomerGUID(x, adapter.Row[14][x]);
            }
            setFooter(0, getLang(R.string.total_debtor) + ": " + ArbDbFormat.price(debtor, true));
            setFooter(1, getLang(R.string.total_creditor) + ": " + ArbDbFormat.price(creditor, true));
            setFooter(3, getLang(R.string.balance) + ": " + ArbDbFormat.price(debtor - creditor, true));
        } catch (Exception ex) {
            Global.addError("Acc130", ex);
        }
    }
}
