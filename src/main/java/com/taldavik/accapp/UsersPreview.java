/*
 * Runs after the base reload and sums columns 6, 7 and 8 over every adapter row, each value parsed
 * with ArbConvert.StrToDouble. It shows the three sums and their grand total in footers 0 to 3.
 * Any exception is logged under "Acc145" instead of being thrown.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Users report: footers with the totals of the box, bank and futures columns and their sum.
 */
public class UsersPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            double box = 0, bank = 0, futures = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                box += ArbConvert.StrToDouble(adapter.Row[6][x]);
                bank += ArbConvert.StrToDouble(adapter.Row[7][x]);
                futures += ArbConvert.StrToDouble(adapter.Row[8][x]);
            }
            setFooter(0, getLang(R.string.box) + ": " + ArbDbFormat.price(box, true));
            setFooter(1, getLang(R.string.bank) + ": " + ArbDbFormat.price(bank, true));
            setFooter(2, getLang(R.string.futures) + ": " + ArbDbFormat.price(futures, true));
            // The grand total adds the three sums, so box 100, bank 40 and futures 10 give 150.
            setFooter(3, getLang(R.string.total) + ": " + ArbDbFormat.price(box + bank + futures, true));
        } catch (Exception ex) {
            Global.addError("Acc145", ex);
        }
    }
}
