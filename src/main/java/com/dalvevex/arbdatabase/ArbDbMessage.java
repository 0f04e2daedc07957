package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a longer text under it, e.g. the list of codes an import could not find. With
 * isCopy the text can be copied to the clipboard. It may be built from any thread.
 */
public class ArbDbMessage {

    public ArbDbMessage(final ArbDbStyleActivity activity, final boolean isCopy, final String title, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(text);
                    builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), null);
                    if (isCopy)
                        builder.setNeutralButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setPrimaryClip(ClipData.newPlainText(title, text));
                            }
                        });
                    builder.show();
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB368", e);
                }
            }
        });
    }
}
