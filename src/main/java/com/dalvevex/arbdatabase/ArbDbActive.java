/*
 * Builds and shows a title-less licensing dialog as soon as it is constructed. The dialog lists
 * the activation state, the device code (selectable so it can be copied), a key field and the
 * action buttons. Manual activation runs setKey, which checks the key with ArbDbSecurity and
 * persists it through ArbDbSetting before the activity title is refreshed. Register runs the web
 * activation on a worker thread and returns to the UI thread only to redraw the title. An
 * exception while building the dialog is logged under DB373 instead of escaping the constructor.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The activation dialog: it shows the licence state and this device's code, and takes the key
 * the vendor issues for that code. Only a key that ArbDbSecurity accepts is stored. It also
 * registers the device online, and shows or scans (request 14) the recovery QR of a device
 * without IMEI.
 */
public class ArbDbActive {

    private final ArbDbMainActivity act;
    private Dialog dialog;

    public ArbDbActive(ArbDbMainActivity activity) {
        act = activity;
        try {
            createDialog();
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB373", ex);
        }
    }

    /**
     * Stores key when it activates this device; false, and nothing changed, otherwise.
     */
    public boolean setKey(String key) {
        // Whitespace around a pasted key is dropped first, so input of only spaces becomes empty
        // and is rejected before the checker is called.
        key = key.trim();
        if (key.equals("") || !ArbDbSecurity.chackCurrentKey(act, key)) {
            ArbDbGlobal.showMes(R.string.meg_please_make_sure_validity);
            return false;
        }
        // The key is assigned and then written out before the title is reloaded, so the reload
        // sees the stored key.
        ArbDbSetting.keyRegister = key;
        ArbDbSetting.writeRegister();
        act.reloadTitle();
        ArbDbGlobal.showMes(R.string.successfully);
        return true;
    }

    private void createDialog() {
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        layout.addView(getText(ArbDbGlobal.getLang(R.string.active)));
        layout.addView(getText(ArbDbSecurity.isDemo() ? ArbDbGlobal.getLang(R.string.trial_version) : ArbDbSecurity.getTitleActive()));
        TextView textCode = getText(ArbDbSecurity.getEncryptIMEI(act));
        textCode.setTextIsSelectable(true);
        layout.addView(textCode);
        final ArbDBEditText editKey = new ArbDBEditText(act);
        editKey.setHint(ArbDbGlobal.getLang(R.string.license));
        layout.addView(editKey);
        layout.addView(getButton(ArbDbGlobal.getLang(R.string.manual_activation), new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes only when the key was accepted; after a rejected key it stays
                // open so the user can correct the input.
                if (setKey(editKey.getStr()))
                    dialog.dismiss();
            }
        }));
        layout.addView(getButton(ArbDbGlobal.getLang(R.string.register), new View.OnClickListener() {
            public void onClick(View v) {
                // The web activation runs off the UI thread, and the title is redrawn through
                // runOnUiThread because Android views may only be changed on the main thread.
                new Thread() {
                    public void run() {
                        new ArbDbActiveWeb().execute(act, true);
                        act.reloadSecurity();
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                act.reloadTitle();
                            }
                        });
                    }
                }.start();
            }
        }));
        // The recovery button is added only when a first serial number is stored; its payload is
        // that serial, encrypted and prefixed with "recovery:".
        if (!ArbDbSetting.serialNumber1.equals(""))
            layout.addView(getButton(ArbDbGlobal.getLang(R.string.password_recovery), new View.OnClickListener() {
                public void onClick(View v) {
                    new ArbDbRecovery().execute(act, "recovery:" + ArbDbGlobal.encrypt(ArbDbSetting.serialNumber1));
                }
            }));
        layout.addView(getButton(ArbDbGlobal.getLang(R.string.barcode), new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the scanner opens; the scan is started with
                // request code 14.
                dialog.dismiss();
                ArbDbGlobal.openBarcode(act, 14);
            }
        }));
        // Cancel is translated from its English text instead of from a resource id.
        layout.addView(getButton(ArbDbGlobal.getLang("Cancel"), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.setContentView(layout);
        dialog.show();
    }

    private TextView getText(String text) {
        TextView view = new TextView(act);
        view.setText(text);
        return view;
    }

    private Button getButton(String text, View.OnClickListener listener) {
        Button button = new Button(act);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
