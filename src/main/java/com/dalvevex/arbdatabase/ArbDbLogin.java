/*
 * Logs a user in, either with a login saved in the settings or through a dialog. The constructor
 * tries the saved user on a worker thread and falls back to showDialog, which posts createDialog
 * to the UI thread. The dialog's OK button runs login on a worker thread and dismisses the dialog
 * on the UI thread when it succeeds. setInfo works only once createDialog has set the edit fields.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The login dialog of the main screen. User name and password are checked by
 * ArbDbMainActivity.setUserSql against Users (or Hosts for sync apps), where passwords are kept
 * encrypted. A login saved by a sync app (loginUserName, cleared by logout) is used without
 * asking. A scanned login card (request 9) fills the user name.
 */
public class ArbDbLogin {

    /** The user name of a successful login is remembered for the next start. */
    public static boolean isSaveLogin = true;

    /**
     * Captured once from ArbDbGlobal.activity; every dialog and user check goes through it.
     */
    private final ArbDbMainActivity act;
    private Dialog dialog;
    private ArbDBEditText editUsername, editPassword;

    public ArbDbLogin() {
        act = ArbDbGlobal.activity;
        // An empty loginUserName means no saved login, so the dialog is shown directly.
        if (!ArbDbSetting.loginUserName.equals("")) {
            final String user = ArbDbSetting.loginUserName;
            // The saved password is decrypted before it is checked.
            final String pass = ArbDbGlobal.decrypt(ArbDbSetting.loginPassName);
            // setUserSql runs off the UI thread; if it fails, showDialog posts the dialog back to
            // the UI thread.
            new Thread() {
                public void run() {
                    if (!act.setUserSql(user, "", pass))
                        showDialog();
                }
            }.start();
        } else
            showDialog();
    }

    /**
     * Checks the user name and password; true when the user is logged in.
     */
    public boolean login(String userName, String pass) {
        // A blank name is rejected before any check is made.
        if (userName.trim().equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_user);
            return false;
        }
        // Name and password are trimmed here, since the dialog passes them as typed.
        if (act.setUserSql(userName.trim(), "", pass.trim()))
            return true;
        ArbDbGlobal.showMes(R.string.meg_check_Password);
        return false;
    }

    /**
     * Text of a scanned login card: the user name.
     */
    public void setInfo(String info) {
        // Before createDialog the fields are null, so a scan arriving earlier is dropped.
        if (editUsername == null || info == null)
            return;
        editUsername.setText(info.trim());
        // The card carries only the name, so the cursor moves on to the password.
        editPassword.requestFocus();
    }

    private void showDialog() {
        // showDialog can be called from the constructor's worker thread, while views must be built
        // on the UI thread.
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    createDialog();
                } catch (Exception ex) {
                    ArbDbGlobal.addError("DB372", ex);
                }
            }
        });
    }

    private void createDialog() {
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView textTitle = new TextView(act);
        textTitle.setText(ArbDbGlobal.getLang("Login"));
        layout.addView(textTitle);
        editUsername = new ArbDBEditText(act);
        editUsername.setHint(ArbDbGlobal.getLang(R.string.user));
        editUsername.setSingleLine(true);
        // Prefilled with the remembered user name.
        editUsername.setText(ArbDbSetting.getUser(""));
        layout.addView(editUsername);
        editPassword = new ArbDBEditText(act);
        editPassword.setHint(ArbDbGlobal.getLang("Password"));
        editPassword.setSingleLine(true);
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(editPassword);
        LinearLayout buttons = new LinearLayout(act);
        buttons.addView(getButton(ArbDbGlobal.getLang("OK"), new View.OnClickListener() {
            public void onClick(View v) {
                // The texts are read on the UI thread before the worker starts.
                final String user = editUsername.getStr(), pass = editPassword.getStr();
                new Thread() {
                    public void run() {
                        // On failure login has already shown its message, and the dialog stays
                        // open.
                        if (login(user, pass))
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                    }
                }.start();
            }
        }));
        buttons.addView(getButton(ArbDbGlobal.getLang(R.string.barcode), new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 9 marks a login card scan.
                ArbDbGlobal.openBarcode(act, 9);
            }
        }));
        buttons.addView(getButton(ArbDbGlobal.getLang("Cancel"), new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling ends the program: there is no way past the login without a user.
                dialog.dismiss();
                act.closeAll();
            }
        }));
        layout.addView(buttons);
        dialog.setContentView(layout);
        // Neither the back key nor a touch outside closes the dialog; only the buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private Button getButton(String text, View.OnClickListener listener) {
        Button button = new Button(act);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
