/*
 * After the base preview loads its rows, endReloadAdapter fills in each bill's cost, profit and
 * ratio columns unless the report window already supplies them. It then totals cost and profit,
 * tags each row with its bill GUID, colours flagged rows red and writes the footers. getCost
 * prices each material once and caches the result in costs.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Profit per bill. Without the report window each bill's cost is the base quantity of its items
 * times the material's cost (the price field chosen in the report, or with "PriceNull" the cost
 * policy up to the end date); the sale is total - discount + extra, plus the bill's tax when tax
 * is included, else less the items' VAT. Profit ratio is profit / cost in percent.
 */
public class BillsProfitsPreview extends ReportPreview {
    /**
     * Keyed by material GUID and never cleared, so a reload reuses the prices found the first
     * time.
     */
    private final HashMap<String, Double> costs = new HashMap<String, Double>();

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            boolean isIncludeTax = getIntent().getBooleanExtra("isIncludeTax", false);
            double totalCost = 0, totalProfit = 0;
            for (int x = 0; x < adapter.Row[0].length; x++) {
                if (!isUseReportWin) {
                    double cost = 0;
                    // One grouped query per bill sums the quantities per material; for example, 3
                    // of a material costing 10 and 2 of one costing 5 give a cost of 40.
                    ArbDbCursor cursor = Global.con().rawQuery("select MaterialGUID, sum(Qty) as Qty from BillItems where ParentGUID = "
                            + Conv.quotedGuid(adapter.Row[19][x]) + " group by MaterialGUID");
                    try {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            cost += cursor.getDouble("Qty") * getCost(cursor.getStr("MaterialGUID"), isIncludeTax);
                        }
                    } finally {
                        cursor.close();
                    }
                    double sale = ArbConvert.StrToDouble(adapter.Row[4][x]) - ArbConvert.StrToDouble(adapter.Row[5][x])
                            + ArbConvert.StrToDouble(adapter.Row[6][x]);
                    // Example: total 100, discount 10 and extra 5 give 95; with tax included and
                    // tax 15 the sale is 110, otherwise with item VAT 12 it is 83.
                    if (isIncludeTax) sale += ArbConvert.StrToDouble(adapter.Row[7][x]);
                    else sale -= ArbConvert.StrToDouble(adapter.Row[20][x]);
                    adapter.Row[12][x] = ArbDbFormat.price(cost);
                    adapter.Row[13][x] = ArbDbFormat.price(sale - cost);
                    // The ratio stays empty when cost is 0, which avoids dividing by zero; cost 40
                    // and sale 50 give 25.
                    adapter.Row[14][x] = cost == 0 ? "" : ArbDbFormat.price((sale - cost) * 100 / cost);
                }
                // The totals read columns 12 and 13 back from text, so they work the same whether
                // the columns were filled above or came from the report window.
                totalCost += ArbConvert.StrToDouble(adapter.Row[12][x]);
                totalProfit += ArbConvert.StrToDouble(adapter.Row[13][x]);
                adapter.setBillGUID(x, adapter.Row[19][x]);
                // A "1" in column 17 marks the bill row red.
                if (adapter.Row[17][x].equals("1")) adapter.color[x] = Color.RED;
            }
            SalesBillPreview.footerTotals(this, adapter,
                    new String[]{"isShowTotal", "isShowDisc", "isShowExtra", "isShowTax", "isShowTotalNet"},
                    new int[]{4, 5, 6, 7, 10},
                    new int[]{R.string.total, R.string.discount, R.string.acc_extra, R.string.tax, R.string.net});
            setFooter(3, getLang(R.string.cost) + ": " + ArbDbFormat.price(totalCost, true)
                    + "   " + getLang(R.string.profit) + ": " + ArbDbFormat.price(totalProfit, true));
        } catch (Exception ex) {
            Global.addError("Acc131", ex);
        }
    }

    /**
     * Cost of one base unit of the material, read once per material.
     */
    private double getCost(String materialGUID, boolean isIncludeTax) {
        Double cost = costs.get(materialGUID);
        if (cost == null) {
            String fieldPrice = getIntent().getStringExtra("fieldPrice");
            String endDate = getIntent().getStringExtra("EndDate");
            // PriceNull selects the cost policy chosen in the report, worked out up to the end
            // date; any other value is looked up by its position in Const.itemsPriceField.
            if (fieldPrice.equals("PriceNull")) {
                cost = Materials.getCost(materialGUID, getIntent().getIntExtra("indexPricePolicy", 0), isIncludeTax, true, "", endDate);
            } else {
                cost = Materials.getPrice(materialGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
                        "00000000-0000-0000-0000-000000000000", 1.0, Arrays.asList(Const.itemsPriceField).indexOf(fieldPrice), endDate, isIncludeTax, 0);
            }
            costs.put(materialGUID, cost);
        }
        return cost;
    }
}
