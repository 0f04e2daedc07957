/*
 * Activity base class offering keyboard hiding and message helpers that forward to ArbDbGlobal.
 * Errors inside these helpers are caught and logged instead of being thrown, except in
 * hideKeyboardStart, where they are dropped. showMesDialog posts its work to the UI thread, so it
 * can be called from a background thread, and shows an alert that only its Cancel button closes.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class ArbDbBaseActivity extends ArbCompatActivity {

    public void hideKeyboardStart() {
        try {
            // Sets the soft input mode so the keyboard stays hidden when the window opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
        }
    }

    public void hideKeyboard() {
        try {
            // The focused view's window token is needed to hide the keyboard, so nothing happens
            // when no view has focus.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("ArbActivity 001", ex);
        }
    }

    public void showMes(String mes) {
        try {
            ArbDbGlobal.showMes(mes);
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void showMes(int mes) {
        try {
            ArbDbGlobal.showMes(mes);
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void addMes(String mes) {
        ArbDbGlobal.addMes(mes);
    }

    public void addError(String mes, Exception e) {
        ArbDbGlobal.addError(mes, e);
    }

    public void showMesDialog(int id) {
        // Resolves the string resource first, then takes the same UI-thread path as the text
        // version.
        showMesDialog(getString(id));
    }

    public void showMesDialog(final String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMesDialog2(mes);
            }
        });
    }

    private void showMesDialog2(String mes) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mes);
            // With cancelable off, the back button and outside touches do not close the dialog.
            builder.setCancelable(false);
            builder.setNegativeButton(getString(com.dalvevex.arbstandard.R.string.arb_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ArbDbGlobal.addError("ArbActivity 010", ex);
        }
    }

    public void startSetting() {
    }

}
