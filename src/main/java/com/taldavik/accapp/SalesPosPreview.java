package com.taldavik.accapp;

/**
 * POS sales report: a row opens its POS bill and customer, and the footers total the amount
 * columns the report marks as shown.
 */
public class SalesPosPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            for (int x = 0; x < adapter.Row[0].length; x++) {
                adapter.setPosGUID(x, adapter.Row[26][x]);
                if (!adapter.Row[27][x].equals("")) adapter.setCustomerGUID(x, adapter.Row[27][x]);
            }
            SalesBillPreview.footerTotals(this, adapter,
                    new String[]{"isShowTotal", "isShowDisc", "isShowExtra", "isShowTax", "isShowVAT", "isShowTotalFinal", "isShowPayCash", "isShowPayBank", "isShowTotalNet"},
                    new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15},
                    new int[]{R.string.total, R.string.discount, R.string.acc_extra, R.string.tax, R.string.vat, R.string.total_final, R.string.cash_payment, R.string.bank_payment, R.string.net});
        } catch (Exception ex) {
            Global.addError("Acc141", ex);
        }
    }
}
