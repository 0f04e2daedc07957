package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * POS materials report: the unit price is total / qty (0 for no quantity), the VAT rate is VAT
 * over total - discount + extra in percent, and a row opens its material and POS bill.
 */
public class MaterialsPosPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            double totalAll = 0, qtyAll = 0, vatAll = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                double qty = ArbConvert.StrToDouble(adapter.Row[8][x]);
                double total = ArbConvert.StrToDouble(adapter.Row[12][x]);
                double vat = ArbConvert.StrToDouble(adapter.Row[13][x]);
                double net = total - ArbConvert.StrToDouble(adapter.Row[10][x]) + ArbConvert.StrToDouble(adapter.Row[11][x]);
                adapter.Row[9][x] = qty == 0 ? "" : ArbDbFormat.price(total / qty);
                adapter.Row[14][x] = net == 0 ? "" : ArbDbFormat.price(vat * 100 / net);
                totalAll += total;
                qtyAll += qty;
                vatAll += vat;
                adapter.setMaterialGUID(x, adapter.Row[18][x]);
                adapter.setPosGUID(x, adapter.Row[19][x]);
            }
            setFooter(0, getLang(R.string.total) + ": " + ArbDbFormat.price(totalAll, true));
            setFooter(1, getLang(R.string.qty) + ": " + ArbDbFormat.qty(qtyAll, true));
            if (vatAll != 0) setFooter(2, getLang(R.string.vat) + ": " + ArbDbFormat.price(vatAll, true));
        } catch (Exception ex) {
            Global.addError("Acc135", ex);
        }
    }
}
