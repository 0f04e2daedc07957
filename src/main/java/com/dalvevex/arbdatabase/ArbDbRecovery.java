/*
 * Shows a password recovery QR code in a dialog without a title. The text overload returns on an
 * empty string, encodes the text as a QR bitmap and passes it to the bitmap overload. That
 * overload returns on null, and otherwise builds, styles and shows the dialog, which its OK button
 * dismisses.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

//==================================================================================================
public class ArbDbRecovery {
//==================================================================================================
//{

//--------------------------------------------------------------------------------------------------
public void execute(ArbDbStyleActivity activity, String text) {
    //{
    if(text.equals("")) return;

    try {
        // The bitmap overload returns on null, so a null bitmap produces no dialog.
        Bitmap bmp = ArbDbGlobal.encodeQR(400, text);
        execute(activity, bmp);
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB331", e);
        }
    //}
    }

//--------------------------------------------------------------------------------------------------
public void execute(ArbDbStyleActivity activity, Bitmap bmp) {
    //{
    if(bmp==null) return;

    try {
        // Declared final so the anonymous OK listener can capture it and dismiss it.
        final Dialog dialogRecovery = new Dialog(activity);
        // Android requires window features to be requested before setContentView, so this order
        // cannot change.
        dialogRecovery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRecovery.setContentView(R.layout.arb_db_recovery);
        // Language and colour styling are applied to the root layout before the title and image
        // are filled in.
        ArbDbGlobal.setLayoutLang(dialogRecovery, R.id.layout_main);
        ArbDbGlobal.setColorLayout(null, dialogRecovery, R.id.layout_main, true);

        TextView textTitle=(TextView) dialogRecovery.findViewById(R.id.textTitle);
        textTitle.setText(ArbDbGlobal.getLang(R.string.password_recovery));

        ImageView imageQR = (ImageView) dialogRecovery.findViewById(R.id.imageQR);
        imageQR.setImageBitmap(bmp);

        Button button = (Button) dialogRecovery.findViewById(R.id.buttonOK);
        // OK only dismisses; nothing is reported back to the caller.
        button.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { dialogRecovery.dismiss(); } });

        dialogRecovery.show();
        }
    catch (Exception e) {
        ArbDbGlobal.addError("DB331", e);
        }
    //}
    }

//--------------------------------------------------------------------------------------------------


//==================================================================================================
//}
}
//**************************************************************************************************
