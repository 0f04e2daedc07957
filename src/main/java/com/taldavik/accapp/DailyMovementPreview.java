/*
 * Reworks the adapter's rows after the base reload. For each row it recomputes the line total and,
 * when asked, rescales the price and total. It prefixes column 3 with column 0, adds up the totals
 * and the in and out quantities for two footer lines, and records the bill and material GUIDs the
 * row opens.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Daily item movement: each line's total is qty × price - discount + extra + VAT. With
 * isEffectPrice the price and total carry the bill's own adjustments, scaled by the bill's net
 * over its total. A row opens its bill and material.
 */
public class DailyMovementPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            // The flag comes from the launching intent and is false when absent.
            boolean isEffectPrice = getIntent().getBooleanExtra("isEffectPrice", false);
            double totalAll = 0, qtyIn = 0, qtyOut = 0;
            // Row is column-major: Row[c][x] is column c of row x, so the row count is the length
            // of column 0.
            for (int x = 0; x < adapter.Row[0].length; x++) {
                double qty = ArbConvert.StrToDouble(adapter.Row[9][x]);
                double price = ArbConvert.StrToDouble(adapter.Row[12][x]);
                double total = qty * price - ArbConvert.StrToDouble(adapter.Row[13][x])
                        + ArbConvert.StrToDouble(adapter.Row[14][x]) + ArbConvert.StrToDouble(adapter.Row[15][x]);
                double billTotal = ArbConvert.StrToDouble(adapter.Row[23][x]);
                // Skipped when the bill total is 0, which also avoids the division. Example: bill
                // total 200 and net 180 give a rate of 0.9, so a price of 10 becomes 9 and a line
                // total of 50 becomes 45.
                if (isEffectPrice && billTotal != 0) {
                    double rate = ArbConvert.StrToDouble(adapter.Row[24][x]) / billTotal;
                    price = price * rate;
                    total = total * rate;
                    adapter.Row[12][x] = ArbDbFormat.price(price);
                }
                // The total column is written with or without the rate; only the price column is
                // rewritten when the rate applies.
                adapter.Row[17][x] = ArbDbFormat.price(total);
                adapter.Row[3][x] = adapter.Row[3][x] + ": " + adapter.Row[0][x];
                totalAll += total;
                qtyIn += ArbConvert.StrToDouble(adapter.Row[10][x]);
                qtyOut += ArbConvert.StrToDouble(adapter.Row[11][x]);
                adapter.setBillGUID(x, adapter.Row[21][x]);
                adapter.setMaterialGUID(x, adapter.Row[22][x]);
            }
            setFooter(0, getLang(R.string.total) + ": " + ArbDbFormat.price(totalAll, true));
            setFooter(1, getLang(R.string.qty_in) + ": " + ArbDbFormat.qty(qtyIn, true)
                    + "   " + getLang(R.string.qty_out) + ": " + ArbDbFormat.qty(qtyOut, true));
        } catch (Exception ex) {
            Global.addError("Acc132", ex);
        }
    }
}
