/*
 * Records employee attendance by barcode. A barcode typed and confirmed with Enter, or returned by
 * the scanner, is looked up in Employees. A match inserts a Permanences row dated from the date
 * editor and rebuilds the list, which reloadAdapter also rebuilds on each change of the date text.
 * After each successful scan the scanner reopens one second later, so scanning repeats until the
 * scanner returns a non-OK result. A file picked in the file manager is handed to the Excel
 * employee import on a worker thread behind a progress dialog, and the list is then reloaded on
 * the UI thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Timer;
import java.util.TimerTask;

public class EmployeePermanence extends ArbDbStyleActivity {
    private ArbDBEditText editBarcode;
    private CalendarEdit editDate;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_permanence);
        try {
            title = getString(R.string.employee_permanence);
            TextView text = findViewById(R.id.textTitle);
            text.setText(title);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            ImageView imgMenu = findViewById(R.id.imageMenu);
            imgMenu.setOnClickListener(new menu_click());
            ImageView imgBarcode = findViewById(R.id.imageBarcode);
            imgBarcode.setOnClickListener(new barcode_click());
            ImageView imgFile = findViewById(R.id.imageFile);
            imgFile.setOnClickListener(new file_click());

            editBarcode = findViewById(R.id.editBarcode);
            editBarcode.setOnKeyListener(new barcode_enter());
            editDate = findViewById(R.id.editDate);
            editDate.execute(this);
            editDate.startMonth();
            // The list is filled once here, before the watcher below exists, so the first load
            // does not depend on a text change; each later edit of the date text rebuilds it.
            reloadAdapter();
            editDate.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reloadAdapter();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc462", ex);
        }
    }

    /**
     * Builds a new PermanenceAdapter for the selected date and replaces the list's adapter rather
     * than refreshing the old one; it is called at startup, on each date change, after each insert
     * and after an import.
     */
    private void reloadAdapter() {
        try {
            ListView list = findViewById(R.id.listPermanence);
            PermanenceAdapter adapter = new PermanenceAdapter(this, list, editDate.getDate());
            list.setAdapter(adapter);
        } catch (Exception e) {
            Global.addError("Acc462", e);
        }
    }

    private class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    private class barcode_click implements View.OnClickListener {
        public void onClick(View v) {
            openScanner();
        }
    }

    private class file_click implements View.OnClickListener {
        public void onClick(View v) {
            // Request code 7 is the one onActivityResult matches to import employees from the
            // chosen file's path.
            Global.openFileManger(EmployeePermanence.this, "file/bak", 7);
        }
    }

    private void openScanner() {
        try {
            Global.openBarcode(this);
        } catch (Exception ex) {
            Global.addError("Acc986", ex);
        }
    }

    /**
     * Request code 6 carries the scanner's SCAN_RESULT extra and code 7 the picked file's Uri;
     * only RESULT_OK is acted on, so a cancelled scan ends the repeat-scan loop because
     * startTimeScanner is not reached.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("SCAN_RESULT").trim();
                    searchBarcode(barcode);
                    // The scanner is reopened whether or not the barcode matched an employee, so
                    // an unknown code does not stop scanning.
                    startTimeScanner();
                }
            } else if (requestCode == 7) {
                if (resultCode == RESULT_OK) {
                    String path = data.getData().getPath();
                    importEmployee(path);
                }
            }
        } catch (Exception e) {
            Global.addError("Acc046", e);
        }
    }

    private class barcode_enter implements View.OnKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Only the key-down of Enter is handled and consumed by returning true, even when
                // no employee matches, so one press triggers one search; every other key returns
                // false and reaches the edit normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String barcode = editBarcode.getStr().trim();
                        searchBarcode(barcode);
                        return true;
                    }
                }
            } catch (Exception e) {
                Global.addError("Acc294", e);
            }
            return false;
        }
    }

    private void importEmployee(final String file) {
        // The indeterminate dialog is cancelled in the finally block, so it closes whether the
        // import succeeds or throws.
        final ProgressDialog dialogWait = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
        Thread threadAfterClose = new Thread() {
            public void run() {
                try {
                    Excel excel = new Excel(Global.con(), "", true);
                    excel.importEmployee(file, EmployeePermanence.this);

                    // The adapter touches views, so the reload is posted to the UI thread instead
                    // of running on this worker thread.
                    EmployeePermanence.this.runOnUiThread(new Runnable() {
                        public void run() {
                            reloadAdapter();
                        }
                    });
                } catch (Exception e) {
                    Global.addError("Acc351", e);
                } finally {
                    dialogWait.cancel();
                }
            }
        };
        threadAfterClose.start();
    }

    /**
     * Returns true only when a Permanences row was inserted; a miss or any exception returns
     * false, and the exception is logged.
     */
    private boolean searchBarcode(String barcode) {
        try {
            barcode = barcode.trim();
            // Single quotes are doubled so a barcode such as AB'12 stays one SQL literal; a result
            // equal to the zero GUID is treated as no match.
            String employeeGUID = Global.con().getValueGuid("Employees", "GUID", "Barcode = '" + barcode.replace("'", "''") + "'");
            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // The new number is the current maximum plus one, e.g. a maximum of 41 gives 42,
                // and the text "42" is also bound to Code, Name and LatinName.
                int numberNew = Global.getMaxNumber("Permanences") + 1;
                ArbDbStatement stmt = Global.con().compileStatement(" insert into Permanences " +
                        " (Number, GUID, Date, DateTime, EmployeeGUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID) " +
                        " values " +
                        " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                // index advances after each bind so the twelve values land in the column order
                // listed above; a new column needs its bind at the matching position.
                int index = 1;
                stmt.bindInt(index++, numberNew);
                stmt.bindGuid(index++, Global.newGuid());
                stmt.bindDate(index++, editDate.getDate());
                stmt.bindDateTime(index++, editDate.getDateTime());
                stmt.bindGuid(index++, employeeGUID);
                stmt.bindStr(index++, Integer.toString(numberNew));
                stmt.bindStr(index++, Integer.toString(numberNew));
                stmt.bindStr(index++, Integer.toString(numberNew));
                stmt.bindStr(index++, "");
                stmt.bindBool(index++, true);
                stmt.bindDateTime(index++, Global.getDateTimeNow());
                stmt.bindGuid(index++, Global.userGUID);
                stmt.executeInsert();

                // Clearing the field readies it for the next barcode; on a miss, selectAll keeps
                // the text highlighted so the next typing or scan replaces it.
                editBarcode.setText("");
                reloadAdapter();
                return true;
            } else {
                editBarcode.selectAll();
                Global.addMes("searchBarcode: Select ALL");
            }
        } catch (Exception e) {
            Global.addError("Acc294", e);
        }
        return false;
    }

    /**
     * Runs openScanner once, one second later. The Timer task runs on the Timer's own thread, so
     * it only posts to a Handler created here, which belongs to the calling thread's looper. That
     * is the UI thread when called from onActivityResult.
     */
    private void startTimeScanner() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        openScanner();
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000);
    }
}
