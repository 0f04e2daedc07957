package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Bills report: a row opens its bill, input bills are drawn red, and the footers total the amount
 * columns the report marks as shown (extras isShowTotal ... isShowTotalNet).
 */
public class SalesBillPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            for (int x = 0; x < adapter.Row[0].length; x++) {
                adapter.setBillGUID(x, adapter.Row[21][x]);
                if (adapter.Row[17][x].equals("1")) adapter.color[x] = Color.RED;
            }
            footerTotals(this, adapter,
                    new String[]{"isShowTotal", "isShowDisc", "isShowExtra", "isShowTax", "isShowVAT", "isShowTotalFinal", "isShowPayCash", "isShowPayBank", "isShowTotalNet"},
                    new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14},
                    new int[]{R.string.total, R.string.discount, R.string.acc_extra, R.string.tax, R.string.vat, R.string.total_final, R.string.cash_payment, R.string.bank_payment, R.string.net});
        } catch (Exception ex) {
            Global.addError("Acc140", ex);
        }
    }

    /**
     * Totals of the columns whose intent flag is true, three to a footer line.
     */
    static void footerTotals(ReportPreview act, PreviewAdapter adapter, String[] flags, int[] cols, int[] names) {
        String[] text = {"", "", ""};
        int shown = 0;
        for (int i = 0; i < flags.length; i++) {
            if (!act.getIntent().getBooleanExtra(flags[i], false)) continue;
            double total = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) total += ArbConvert.StrToDouble(adapter.Row[cols[i]][x]);
            String part = act.getLang(names[i]) + ": " + ArbDbFormat.price(total, true);
            text[shown / 3] += text[shown / 3].equals("") ? part : "   " + part;
            shown++;
        }
        for (int i = 0; i < text.length; i++) {
            if (!text[i].equals("")) act.setFooter(i, text[i]);
        }
    }
}
