/*
 * Tracks whether the user has edited a form and, when the screen is closed, asks whether to save
 * the changes. setChangeLayout walks a view tree from a root LinearLayout and attaches listeners
 * to ArbDbEditBut, CheckBox and RadioButton views, and those listeners raise the shared
 * isChangeCard flag. startChangeCard then lowers the flag at once and again about 500 ms later, so
 * change events fired during that interval are dropped. Every finish call goes through
 * checkChangesSave, which either quits or shows a save/cancel/no dialog whose save branch calls
 * the saveChange hook. A single ProgressDialog is also shown and dismissed on the UI thread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbChangeActivity extends ArbDbStyleActivity {
    /**
     * When false, checkChangesSave and onBackPressed ignore isChangeCard and close without asking.
     */
    public boolean isModifiedHold = true;
    public boolean isChangeCard = false;
    /**
     * Gate read by setChangeCard; setChangeCard0 writes the flag regardless of it.
     */
    public boolean isActiveChangeCard = true;
    /**
     * When true, quitFinish asks ArbDbGlobal.activity to reload its balance before the activity
     * finishes.
     */
    public boolean isReloadBalance = false;
    public boolean isAdd = true;

    public ProgressDialog dialogWait;
    /**
     * Copied from ArbDbSetting when the activity is constructed; when false the wait dialog is
     * neither shown nor dismissed, though the control is still disabled and re-enabled.
     */
    public boolean isShowProcesses = ArbDbSetting.isShowProcesses;

    /**
     * Clears the flag immediately and again from a delayed thread; when called off the main
     * thread, creating that thread is posted to the UI thread first.
     */
    public void startChangeCard() {
        try {
            setChangeCard(false);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        startChangeCardThread();
                    }
                });
            } else {
                startChangeCardThread();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB038", e);
        }
    }

    /**
     * The thread sleeps 500 ms and then clears the flag, so an edit made within that half second,
     * including text set by code while the form is filling, is not remembered.
     */
    private void startChangeCardThread() {
        Thread th = new Thread() {
            public void run() {
                ArbGlobal.sleepThread(500);
                setChangeCard(false);

            }
        };
        th.start();
    }

    public boolean getChangeCard() {
        return isChangeCard;
    }

    /**
     * Listeners call this, so setting isActiveChangeCard to false stops user edits from marking
     * the form as changed.
     */
    public void setChangeCard(boolean value) {
        if (isActiveChangeCard) {
            setChangeCard0(value);
        }
    }

    public void setChangeCard0(boolean value) {
        isChangeCard = value;
    }

    /**
     * Only direct LinearLayout children of the scroll view are visited; other child types are
     * skipped.
     */
    private void setChangeLayout(ScrollView scroll) {
        try {
            for (int k0 = 0; k0 < scroll.getChildCount(); k0++) {
                View base = scroll.getChildAt(k0);
                if (base instanceof LinearLayout) {
                    setChangeLayout((LinearLayout) base);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB038", e);
        }
    }

    /**
     * Descends into FrameLayout children of the tab strip; other child types are ignored.
     */
    private void setChangeLayout(TabWidget tab) {
        try {
            for (int k0 = 0; k0 < tab.getChildCount(); k0++) {
                View base = tab.getChildAt(k0);
                if (base instanceof FrameLayout) {
                    setChangeLayout((FrameLayout) base);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB039", e);
        }
    }

    private void setChangeLayout(FrameLayout frame) {
        try {
            for (int k0 = 0; k0 < frame.getChildCount(); k0++) {
                View base = frame.getChildAt(k0);
                if (base instanceof LinearLayout) {
                    setChangeLayout((LinearLayout) base);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB040", e);
        }
    }

    /**
     * A TabWidget child is handed to setElement rather than to the TabWidget overload of
     * setChangeLayout.
     */
    private void setChangeLayout(TabHost tab) {
        try {
            for (int k0 = 0; k0 < tab.getChildCount(); k0++) {
                View base = tab.getChildAt(k0);
                if (base instanceof TabWidget) {
                    setElement((TabWidget) base);
                } else if (base instanceof FrameLayout) {
                    setChangeLayout((FrameLayout) base);
                } else if (base instanceof LinearLayout) {
                    setChangeLayout((LinearLayout) base);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB041", e);
        }
    }

    /**
     * The order of the instanceof tests matters: TabHost extends FrameLayout, so it must be tested
     * first or a tab host would be walked as a plain frame.
     */
    private void setChangeLayout(LinearLayout layout) {
        try {
            for (int k0 = 0; k0 < layout.getChildCount(); k0++) {
                View base = layout.getChildAt(k0);
                if (base instanceof TabHost) {
                    setChangeLayout((TabHost) base);
                } else if (base instanceof FrameLayout) {
                    setChangeLayout((FrameLayout) base);
                } else if (base instanceof TabWidget) {
                    setChangeLayout((TabWidget) base);
                } else if (base instanceof ScrollView) {
                    setChangeLayout((ScrollView) base);
                } else if (base instanceof LinearLayout) {
                    setChangeLayout((LinearLayout) base);
                } else if (base instanceof ArbDbEditBut) {
                    try {
                        ArbDbEditBut but = (ArbDbEditBut) base;
                        // All three callbacks raise the flag, so one keystroke marks the form as
                        // changed, and so does any text change made by code after the delayed
                        // reset.
                        but.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                setChangeCard(true);
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                setChangeCard(true);

                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB021", e);
                    }
                } else if (base instanceof CheckBox) {
                    try {
                        CheckBox checkBox = (CheckBox) base;
                        // setOnClickListener replaces any click listener the checkbox already had,
                        // so this must run before code that sets its own listener, or that
                        // listener is lost.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {

                    }
                } else if (base instanceof RadioButton) {
                    try {
                        RadioButton radbut = (RadioButton) base;
                        radbut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            // An exception inside one child's branch is caught there, but an exception in a nested
            // walk stops the remaining siblings of this layout.
            ArbDbGlobal.addError("DB020", e);
        }
    }

    /**
     * The view with idView must be a LinearLayout; otherwise the cast throws, DB043 is logged and
     * startChangeCard never runs. Only views present at call time are wired, so call this after
     * the form is built.
     */
    public void setChangeLayout(ArbDbChangeActivity activity, int idView) {
        try {
            LinearLayout base = (LinearLayout) activity.findViewById(idView);
            setChangeLayout(base);
            startChangeCard();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB043", e);
        }
    }

    public void setChangeLayout(Dialog dialog, int idView) {
        try {
            LinearLayout base = (LinearLayout) dialog.findViewById(idView);
            setChangeLayout(base);
            startChangeCard();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB044", e);
        }
    }

    /**
     * Always returns true after finishing.
     */
    public boolean quit() {
        quitFinish();
        return true;
    }

    /**
     * Calls super.finish directly because this class's finish would route back into
     * checkChangesSave and show the dialog again.
     */
    public void quitFinish() {
        try {
            if (isReloadBalance) {
                ArbDbGlobal.activity.reloadBalance("quit");
            }
            super.finish();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB202", e);
        }
    }

    /**
     * With pending changes and isModifiedHold set, this goes through finish so the save dialog
     * appears; otherwise the default back behaviour runs.
     */
    public void onBackPressed() {
        try {
            if (isChangeCard && isModifiedHold) {
                this.finish();
            } else {
                super.onBackPressed();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("DB202", e);
        }

    }

    public void showDialogWait(final int stringId) {
        showDialogWait(null, stringId);
    }

    /**
     * Runs on the UI thread so it can be called from worker threads; a wait dialog that is already
     * showing is dismissed before the new one is created, so dialogWait refers to at most one
     * dialog.
     */
    public void showDialogWait(final View control, final int stringId) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (control != null) {
                            control.setEnabled(false);
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB202", e);
                    }
                    try {
                        if (isShowProcesses && dialogWait != null && dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                        if (isShowProcesses) {
                            // Empty title, indeterminate progress, message looked up from stringId
                            // through ArbDbGlobal.getLang.
                            dialogWait = ProgressDialog.show(ArbDbChangeActivity.this, "", ArbDbGlobal.getLang(stringId), true);
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB202", e);
                    }
                }
            });

        } catch (Exception e) {
            ArbDbGlobal.addError("DB202", e);
        }

    }

    public void closeDialogWait() {
        closeDialogWait(null);
    }

    /**
     * Undoes showDialogWait: re-enables the control and dismisses the current wait dialog, again
     * on the UI thread.
     */
    public void closeDialogWait(final View control) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (control != null) {
                            control.setEnabled(true);
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB031", e);
                    }
                    try {
                        if (isShowProcesses && dialogWait != null && dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB150", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("DB218", e);
        }
    }

    /**
     * Overrides finish so that every close attempt goes through the change check instead of
     * finishing directly.
     */
    public void finish() {
        checkChangesSave();
    }

    /**
     * Example: with isChangeCard and isModifiedHold both true, the dialog opens; OK calls
     * saveChange and nothing else, Cancel only dismisses it, and No calls quit. If either flag is
     * false, quit runs at once.
     */
    public void checkChangesSave() {
        try {
            if (!isChangeCard || !isModifiedHold) {
                quit();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes));
            // Not cancelable, so touching outside the dialog or pressing back does not dismiss it;
            // the user must pick one of the three buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    ArbDbGlobal.getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveChange();
                        }
                    });

            builder.setNeutralButton(
                    ArbDbGlobal.getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.setNegativeButton(
                    ArbDbGlobal.getLang(R.string.acc_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            quit();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
        }
    }

    /**
     * Empty hook for subclasses that save the form; because the OK button calls only this, an
     * override has to call quit itself if the screen should close after saving.
     */
    public void saveChange() {
    }
}
