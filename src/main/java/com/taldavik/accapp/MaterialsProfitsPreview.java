package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.HashMap;

/**
 * Profit per material. Without the report window the unit cost is the cost policy indexCost up to
 * the end date (isCost) or the material's price field, per base unit times the unit factor; a
 * price whose tax is added on top (tax type not 0) gets the tax when isIncludeTax. Cost of sales
 * is sales qty × unit cost, the sales value gets the VAT when isIncludeTax, profit is sales value -
 * cost and the ratio is profit / cost in percent. The balance is purchases - sales, plus the
 * material's quantity before the start date (sql2, once per material) when the report sends it.
 */
public class MaterialsProfitsPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            if (!isUseReportWin) {
                boolean isCost = getIntent().getBooleanExtra("isCost", false);
                boolean isIncludeTax = getIntent().getBooleanExtra("isIncludeTax", false);
                HashMap<String, double[]> previous = TrialBalancePreview.readSums(sql2, "Qty");
                boolean[] keep = new boolean[adapter.Row[0].length];
                for (int x = 0; x < keep.length; x++) {
                    String materialGUID = adapter.Row[12][x];
                    double fact = ArbConvert.StrToDouble(adapter.Row[13][x]);
                    double cost;
                    if (isCost) {
                        cost = Materials.getCost(materialGUID, getIntent().getIntExtra("indexCost", 0), isIncludeTax, true, "",
                                getIntent().getStringExtra("EndDate")) * fact;
                    } else {
                        cost = ArbConvert.StrToDouble(adapter.Row[15][x]) * fact;
                        if (isIncludeTax && ArbConvert.StrToInt(adapter.Row[17][x]) != 0)
                            cost += cost * ArbConvert.StrToDouble(adapter.Row[16][x]) / 100;
                    }
                    double purchases = ArbConvert.StrToDouble(adapter.Row[5][x]);
                    double sales = ArbConvert.StrToDouble(adapter.Row[6][x]);
                    double salesValue = ArbConvert.StrToDouble(adapter.Row[8][x]);
                    if (isIncludeTax) salesValue += ArbConvert.StrToDouble(adapter.Row[18][x]);
                    double salesCost = sales * cost;
                    double balance = purchases - sales;
                    double[] before = previous.remove(materialGUID);
                    if (before != null && fact != 0) balance += before[0] / fact;
                    adapter.Row[4][x] = ArbDbFormat.qty(balance);
                    adapter.Row[7][x] = ArbDbFormat.price(salesCost);
                    adapter.Row[8][x] = ArbDbFormat.price(salesValue);
                    adapter.Row[9][x] = ArbDbFormat.price(salesValue - salesCost);
                    adapter.Row[10][x] = salesCost == 0 ? "" : ArbDbFormat.price((salesValue - salesCost) * 100 / salesCost);
                    keep[x] = purchases != 0 || sales != 0 || balance != 0 || getIntent().getBooleanExtra("isEmptyMaterials", false);
                }
                TrialBalancePreview.keepRows(adapter, keep);
            }
            double totalCost = 0, totalSales = 0, totalProfit = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                totalCost += ArbConvert.StrToDouble(adapter.Row[7][x]);
                totalSales += ArbConvert.StrToDouble(adapter.Row[8][x]);
                totalProfit += ArbConvert.StrToDouble(adapter.Row[9][x]);
                adapter.setMaterialGUID(x, adapter.Row[12][x]);
            }
            setFooter(0, getLang(R.string.sales_value) + ": " + ArbDbFormat.price(totalSales, true));
            setFooter(1, getLang(R.string.purchases_cost) + ": " + ArbDbFormat.price(totalCost, true));
            setFooter(2, getLang(R.string.profit) + ": " + ArbDbFormat.price(totalProfit, true));
        } catch (Exception ex) {
            Global.addError("Acc137", ex);
        }
    }
}
