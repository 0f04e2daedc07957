package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * The code a printed invoice carries; the position is 0 none, 1 barcode, 2 QR code, 3 QR code
 * only when offline (SettingPrinter maps it onto the Setting flags).
 */
public class QrPrintSpinner extends ArbDbSpinner {

    public QrPrintSpinner(Context context) {
        super(context);
    }

    public QrPrintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity) {
        execute(activity, null, new int[]{R.string.none, R.string.qr_print_barcode, R.string.qr_print_qr, R.string.qr_print_qr_offline});
    }
}
