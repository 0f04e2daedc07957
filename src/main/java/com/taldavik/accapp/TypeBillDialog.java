/*
 * Shows a titleless dialog that asks for the bill type, then continues printing through the POS
 * activity. The constructor stores the print arguments and shows three buttons. The chosen
 * button's tag goes to act.setTypeBillRow, then either the calculator or clickPrintPos2 is called
 * with the stored arguments, and the dialog closes.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TypeBillDialog {
    private Dialog dialog;
    private POS act;
    public View view;
    public boolean isLatinName, isCloseBill, isPrintPreview;
    public double total;
    public int payment;
    /**
     * payment is kept so the click handler can choose between the calculator and direct printing;
     * total is only passed on to the calculator.
     */
    public TypeBillDialog(POS activity, double total, final View view, final boolean isLatinName, final boolean isPrintPreview, final boolean isCloseBill, int payment) {
        try {
            if (dialog != null && dialog.isShowing()){
                return;
            }

            this.payment = payment;
            act = activity;
            this.view = view;
            this.isLatinName = isLatinName;
            this.isCloseBill = isCloseBill;
            this.isPrintPreview = isPrintPreview;
            this.total = total;

            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.show_typebill);

            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.type_bill));


            Button buttonInternal = (Button) dialog
                    .findViewById(R.id.butInternal);
            // Tags must be Integer because onClick casts them back. The values 0, 1 and 3 are
            // passed unchanged to setTypeBillRow.
            buttonInternal.setTag(0);
            buttonInternal.setOnClickListener(new num_clicker());

            Button buttonExternal = (Button) dialog
                    .findViewById(R.id.butExternal);
            buttonExternal.setTag(1);
            buttonExternal.setOnClickListener(new num_clicker());

            Button buttonDelivery = (Button) dialog
                    .findViewById(R.id.butDelivery);
            buttonDelivery.setTag(3);
            buttonDelivery.setOnClickListener(new num_clicker());

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(android.content.DialogInterface dialog) {
                }
            });
            // Touches outside the window are ignored, which leaves the buttons as the way to
            // continue.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Global.addError("Acc545", e);
        }
    }

    private class num_clicker implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {


                int typeBill = (Integer) v.getTag();
                act.setTypeBillRow(typeBill);
                // The calculator is shown only when the setting is on and payment is 0; any other
                // payment value goes straight to clickPrintPos2. The two calls take isCloseBill
                // and isPrintPreview in opposite orders.
                if (Setting.isShowCalculatorAfterPrinting && payment == 0) {
                    act.showCalculator(total, view, isLatinName, isPrintPreview, isCloseBill);
                }else{
                    act.clickPrintPos2(view, isLatinName, isCloseBill, isPrintPreview);
                }
                // Dismissed only after the call returns. If it throws, the error is logged and the
                // dialog stays open for another choice.
                dialog.dismiss();
            } catch (Exception e) {
                Global.addError("Acc639", e);
            }
        }
    }
}
