package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.HashMap;

/**
 * VAT of POS bills. sql2 sums the items' VAT per bill (per day with isShowDaily); the tax of a row
 * is that VAT plus the bill's own tax, the total after tax is the final total and the total before
 * tax the difference. A row opens its POS bill.
 */
public class TaxPosPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            boolean isDaily = getIntent().getBooleanExtra("isShowDaily", false);
            HashMap<String, double[]> sums = TrialBalancePreview.readSums(sql2, "VAT");
            HashMap<String, Double> vats = new HashMap<String, Double>();
            for (String key : sums.keySet()) {
                vats.put(isDaily ? ArbDbFormat.date(key) : key, sums.get(key)[0]);
            }
            double before = 0, tax = 0, after = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                Double vat = vats.get(isDaily ? adapter.Row[2][x] : adapter.Row[27][x]);
                if (vat == null) vat = 0.0;
                double totalVAT = vat + Math.abs(ArbConvert.StrToDouble(adapter.Row[12][x]));
                double totalFinal = ArbConvert.StrToDouble(adapter.Row[14][x]);
                adapter.Row[13][x] = ArbDbFormat.price(vat);
                adapter.Row[6][x] = ArbDbFormat.price(totalFinal - totalVAT);
                adapter.Row[7][x] = ArbDbFormat.price(totalVAT);
                adapter.Row[8][x] = ArbDbFormat.price(totalFinal);
                before += totalFinal - totalVAT;
                tax += totalVAT;
                after += totalFinal;
                adapter.setPosGUID(x, adapter.Row[27][x]);
            }
            setFooter(0, getLang(R.string.total_before_tax) + ": " + ArbDbFormat.price(before, true));
            setFooter(1, getLang(R.string.total_tax) + ": " + ArbDbFormat.price(tax, true));
            setFooter(2, getLang(R.string.total_after_tax) + ": " + ArbDbFormat.price(after, true));
        } catch (Exception ex) {
            Global.addError("Acc142", ex);
        }
    }
}
