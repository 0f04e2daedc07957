package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvevex.arbdatabase.ArbDbDialog;

/**
 * Asks how the POS bill is paid (the entries of Const.itemsPayment), then goes on to the bill
 * type, the calculator or printing.
 */
public class PaymentDialog {
    private POS act;
    private ArbDbDialog dialog;
    public View view;
    public boolean isLatinName, isCloseBill, isPrintPreview;
    public double total;

    /**
     * Futures (entry 1) shows only with isShowFutures, the card (the last entry) only with
     * isShowCard.
     */
    public PaymentDialog(POS activity, double total, View view, boolean isLatinName, boolean isPrintPreview, boolean isCloseBill, boolean isShowFutures, boolean isShowCard) {
        try {
            act = activity;
            this.total = total;
            this.view = view;
            this.isLatinName = isLatinName;
            this.isPrintPreview = isPrintPreview;
            this.isCloseBill = isCloseBill;
            dialog = new ArbDbDialog(act, R.layout.payment_dialog, R.string.payment);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutPayment);
            for (int i = 0; i < Const.itemsPayment.length; i++) {
                if (i == 1 && !isShowFutures) continue;
                if (i == Const.itemsPayment.length - 1 && !isShowCard) continue;
                Button button = new Button(act);
                button.setText(Global.getLang(Const.itemsPayment[i]));
                // The tag is the payment index handed to the POS.
                button.setTag(i);
                button.setOnClickListener(new payment_clicker());
                layout.addView(button);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            Global.addError("Acc546", ex);
        }
    }

    private class payment_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int payment = (Integer) v.getTag();
                act.setPaymentRow(payment);
                // Same order as TypeBillDialog: the bill type first when the pattern shows it,
                // then the calculator (cash only) or printing.
                if (act.posPatterns.isShowType) {
                    act.showTypeBill(total, view, isLatinName, isPrintPreview, isCloseBill, payment);
                } else if (Setting.isShowCalculatorAfterPrinting && payment == 0) {
                    act.showCalculator(total, view, isLatinName, isPrintPreview, isCloseBill);
                } else {
                    act.clickPrintPos2(view, isLatinName, isCloseBill, isPrintPreview);
                }
                dialog.dismiss();
            } catch (Exception ex) {
                Global.addError("Acc547", ex);
            }
        }
    }
}
