package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Inventory per material. Without the report window, isCost prices each row with the cost policy
 * indexCost up to the end date (per base unit, times the unit factor), the total is qty × price,
 * and rows of zero quantity are left out unless isEmptyMaterials.
 */
public class MaterialsInventoryPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            if (!isUseReportWin) {
                boolean isCost = getIntent().getBooleanExtra("isCost", false);
                boolean[] keep = new boolean[adapter.Row[0].length];
                for (int x = 0; x < keep.length; x++) {
                    double qty = ArbConvert.StrToDouble(adapter.Row[4][x]);
                    double price = ArbConvert.StrToDouble(adapter.Row[6][x]);
                    if (isCost) {
                        price = Materials.getCost(adapter.Row[9][x], getIntent().getIntExtra("indexCost", 0),
                                getIntent().getBooleanExtra("isIncludeTax", false), true, "", getIntent().getStringExtra("EndDate"))
                                * ArbConvert.StrToDouble(adapter.Row[10][x]);
                        adapter.Row[6][x] = ArbDbFormat.price(price);
                    }
                    adapter.Row[7][x] = ArbDbFormat.price(qty * price);
                    keep[x] = qty != 0 || getIntent().getBooleanExtra("isEmptyMaterials", false);
                }
                TrialBalancePreview.keepRows(adapter, keep);
            }
            double total = 0, qty = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                total += ArbConvert.StrToDouble(adapter.Row[7][x]);
                qty += ArbConvert.StrToDouble(adapter.Row[4][x]);
                adapter.setMaterialGUID(x, adapter.Row[9][x]);
            }
            // the report window brings its own total rows
            if (!isUseReportWin) {
                setFooter(0, getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));
                setFooter(1, getLang(R.string.qty) + ": " + ArbDbFormat.qty(qty, true));
            }
        } catch (Exception ex) {
            Global.addError("Acc133", ex);
        }
    }
}
