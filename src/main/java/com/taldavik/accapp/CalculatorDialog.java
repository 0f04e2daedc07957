/*
 * Shows a POS payment calculator dialog. The cashier builds the amount paid with digit keys,
 * banknote images that add fixed sums, a clear key and a backspace key. After every change,
 * remaining is recomputed as amount paid minus total. Confirming passes the amount to
 * POS.setAmountPaid, then calls clickPrintPos2 with the view and flags stored at construction, and
 * closes the dialog. A long press on OK fills in the exact total and confirms in one step.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class CalculatorDialog {

    /**
     * The owning POS screen; setOK calls back into it to record the payment and print.
     */
    private POS act;
    private Dialog dialog;
    /**
     * editTotal holds the bill total, editAmont the amount being typed, and editRemaining their
     * difference.
     */
    private ArbDBEditTotal editAmont, editTotal, editRemaining;
    /**
     * view and the three flags are stored only so setOK can pass them unchanged to clickPrintPos2.
     */
    public View view;
    public boolean isLatinName, isCloseBill, isPrintPreview;

    /**
     * The constructor builds, wires and shows the dialog straight away; any failure is logged
     * under Acc545 and no dialog appears.
     */
    public CalculatorDialog(POS act, double total, View view, boolean isLatinName, boolean isPrintPreview, boolean isCloseBill) {
        try {
            if ((dialog != null) && dialog.isShowing())
                return;

            this.act = act;
            this.view = view;
            this.isLatinName = isLatinName;
            this.isCloseBill = isCloseBill;
            this.isPrintPreview = isPrintPreview;
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.calculator_dialog);

            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.calculator));

            editAmont = (ArbDBEditTotal) dialog.findViewById(R.id.editAmont);
            editTotal = (ArbDBEditTotal) dialog.findViewById(R.id.editTotal);
            editRemaining = (ArbDBEditTotal) dialog.findViewById(R.id.editRemaining);
            // The total is written as formatted text, and reloadRemaining later parses that text
            // back to a number.
            editTotal.setText(ArbDbFormat.price(total));
            ImageView imageDollar1 = (ImageView) dialog.findViewById(R.id.imageDollar1);
            // Banknote images carry Integer tags, which dollar_clicker casts back to add the face
            // value.
            imageDollar1.setTag(1);
            imageDollar1.setOnClickListener(new dollar_clicker());

            ImageView imageDollar2 = (ImageView) dialog.findViewById(R.id.imageDollar2);
            imageDollar2.setTag(2);
            imageDollar2.setOnClickListener(new dollar_clicker());

            ImageView imageDollar5 = (ImageView) dialog.findViewById(R.id.imageDollar5);
            imageDollar5.setTag(5);
            imageDollar5.setOnClickListener(new dollar_clicker());

            ImageView imageDollar10 = (ImageView) dialog.findViewById(R.id.imageDollar10);
            imageDollar10.setTag(10);
            imageDollar10.setOnClickListener(new dollar_clicker());

            ImageView imageDollar20 = (ImageView) dialog.findViewById(R.id.imageDollar20);
            imageDollar20.setTag(20);
            imageDollar20.setOnClickListener(new dollar_clicker());

            ImageView imageDollar50 = (ImageView) dialog.findViewById(R.id.imageDollar50);
            imageDollar50.setTag(50);
            imageDollar50.setOnClickListener(new dollar_clicker());

            Button butNumber0 = (Button) dialog.findViewById(R.id.butNumber0);
            // Keypad buttons carry String tags that num_clicker appends as text, so these must
            // stay Strings.
            butNumber0.setTag("0");
            butNumber0.setOnClickListener(new num_clicker());
            Button butNumber1 = (Button) dialog.findViewById(R.id.butNumber1);
            butNumber1.setTag("1");
            butNumber1.setOnClickListener(new num_clicker());
            Button butNumber2 = (Button) dialog.findViewById(R.id.butNumber2);
            butNumber2.setTag("2");
            butNumber2.setOnClickListener(new num_clicker());
            Button butNumber3 = (Button) dialog.findViewById(R.id.butNumber3);
            butNumber3.setTag("3");
            butNumber3.setOnClickListener(new num_clicker());
            Button butNumber4 = (Button) dialog.findViewById(R.id.butNumber4);
            butNumber4.setTag("4");
            butNumber4.setOnClickListener(new num_clicker());
            Button butNumber5 = (Button) dialog.findViewById(R.id.butNumber5);
            butNumber5.setTag("5");
            butNumber5.setOnClickListener(new num_clicker());
            Button butNumber6 = (Button) dialog.findViewById(R.id.butNumber6);
            butNumber6.setTag("6");
            butNumber6.setOnClickListener(new num_clicker());
            Button butNumber7 = (Button) dialog.findViewById(R.id.butNumber7);
            butNumber7.setTag("7");
            butNumber7.setOnClickListener(new num_clicker());
            Button butNumber8 = (Button) dialog.findViewById(R.id.butNumber8);
            butNumber8.setTag("8");
            butNumber8.setOnClickListener(new num_clicker());
            Button butNumber9 = (Button) dialog.findViewById(R.id.butNumber9);
            butNumber9.setTag("9");
            butNumber9.setOnClickListener(new num_clicker());
            Button butNumber00 = (Button) dialog.findViewById(R.id.butNumber00);
            butNumber00.setTag("00");
            butNumber00.setOnClickListener(new num_clicker());
            Button butComma = (Button) dialog.findViewById(R.id.butComma);
            // The comma key inserts a period, the decimal separator that num_clicker checks for.
            butComma.setTag(".");
            butComma.setOnClickListener(new num_clicker());
            Button butClear = (Button) dialog.findViewById(R.id.butClear);
            butClear.setOnClickListener(new clear_clicker());
            Button butOK = (Button) dialog.findViewById(R.id.butOK);
            butOK.setOnClickListener(new ok_clicker());
            butOK.setOnLongClickListener(new ok_clicker2());
            Button butDeleteNum = (Button) dialog.findViewById(R.id.butDeleteNum);
            butDeleteNum.setOnClickListener(new delete_clicker());

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            // Touching outside does not close the dialog, so it only ends through a successful OK.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception mess) {
            Global.addError("Acc545", mess);
        }
    }

    /**
     * Copies the total into the amount before confirming. Returning true consumes the long press,
     * so the short-click handler does not also fire.
     */
    private class ok_clicker2 implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View p1) {
            try {
                editAmont.setText(editTotal.getStr());
                reloadRemaining();
                setOK();
            } catch (Exception mess) {
                Global.addError("Acc641", mess);
            }
            return true;
        }
    }

    private class ok_clicker implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            setOK();
        }
    }

    /**
     * When the amount reads as zero, the first press only fills in the total. For a total of
     * 25.00, one press shows 25.00 with remaining 0, and a second press calls setAmountPaid(25.0),
     * prints, and closes the dialog.
     */
    private void setOK() {
        try {
            if (editAmont.getDouble() == 0) {
                editAmont.setText(editTotal.getStr());
                reloadRemaining();
                return;
            }
            act.setAmountPaid(editAmont.getDouble());
            act.clickPrintPos2(view, isLatinName, isCloseBill, isPrintPreview);
            dialog.dismiss();
        } catch (Exception mess) {
            Global.addError("Acc638", mess);
        }
    }

    private class clear_clicker implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            try {
                editAmont.setText("");
                reloadRemaining();
            } catch (Exception mess) {
                Global.addError("Acc642", mess);
            }
        }
    }

    /**
     * Removes the last character, and a one-character amount becomes empty. Example: 12.5 becomes
     * 12., then 12.
     */
    private class delete_clicker implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            try {
                String str = editAmont.getStr();
                if (str.length() == 1)
                    str = "";
                else if (str.length() > 1)
                    str = str.substring(0, str.length() - 1);
                editAmont.setText(str);
                reloadRemaining();
            } catch (Exception mess) {
                Global.addError("Acc640", mess);
            }
        }
    }

    /**
     * Adds the note value to the current amount and reformats it. Example: 3.5 plus the 10 image
     * gives 13.5 in price format.
     */
    private class dollar_clicker implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            try {
                int num = (Integer) p1.getTag();
                double am = editAmont.getDouble() + num;
                editAmont.setText(ArbDbFormat.price(am));
                reloadRemaining();
            } catch (Exception mess) {
                Global.addError("Acc639", mess);
            }
        }
    }

    /**
     * Both fields are parsed from their text. Example: a total of 42.75 with 50 paid leaves 7.25
     * remaining, and 40 paid leaves -2.75.
     */
    private void reloadRemaining() {
        try {
            String strTotal = editTotal.getStr();
            String strAmont = editAmont.getStr();
            double remaining = ArbConvert.StrToDouble(strAmont) - ArbConvert.StrToDouble(strTotal);
            editRemaining.setText(ArbDbFormat.price(remaining));
        } catch (Exception er) {
            Global.addError("Acc641", er);
        }
    }

    /**
     * Appends the key to the amount under four rules. A second period is ignored. An amount of
     * exactly "0" is replaced rather than appended to, so 0 then 5 gives 5. A result of "00"
     * becomes "0". A bare "." becomes "0.". Example: empty then 00 gives 0, and 12 then . gives
     * 12.
     */
    private class num_clicker implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            try {
                String str = (String) p1.getTag();
                String txt = editAmont.getStr();
                if (str.equals(".") && (txt.indexOf(".") >= 0))
                    return;
                if (!txt.equals("0"))
                    str = txt + str;
                if (str.equals("00"))
                    str = "0";
                if (str.equals("."))
                    str = "0.";
                editAmont.setText(str);
                reloadRemaining();
            } catch (Exception mess) {
                Global.addError("Acc639", mess);
            }
        }
    }
}
