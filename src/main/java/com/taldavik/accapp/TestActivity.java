/*
 * Test screen that runs diagnostic actions and appends their progress to a single TextView.
 * clickTest0 starts a background thread that checks the connection and runs a repeated Pos lookup.
 * clickTest1 clears the text, and clickTest2 opens ArbDbProcessorActivity. Every message goes
 * through addMes, which posts the append to the UI thread, so the background thread never touches
 * views directly.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class TestActivity extends ArbDbStyleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);
    }

    public void clickTest0(View view) {
        addMes("Test0");
        try {
            loadSelect();
        } catch (Exception ex) {
            addMes("Error00: " + ex.getMessage());
        }
    }

    public void clickTest1(View view) {
        addMes("Test1");
        try {
            TextView txtMes = findViewById(R.id.textView);
            txtMes.setText("");
        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    public void clickTest2(View view) {
        addMes("Test2");
        try {
            showProcessorMes();
        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }


    @Override
    public void showProcessorMes() {
        try {
            Intent iActivity = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(iActivity);
        } catch (Exception ex) {
            addMes(ex.getMessage());
        }
    }

    /**
     * Runs on a new thread so the database calls stay off the UI thread; its messages reach the
     * screen only through addMes.
     */
    private void loadSelect() {
        Thread t = new Thread() {
            public void run() {
                addMes("loadSelect:Start");
                try {
                    if (ArbDbGlobal.isCheckConnect(TestActivity.this)) {
                        addMes("loadSelect:01");

                        //Select
                        addMes(Global.con().getValueGuid("Pos", "GUID", "Number = 1"));
                        for (int i = 0; i < 200; i++) {
                            Global.con().getValueGuid("Pos", "GUID", "Number = 1");
                        }
                        addMes(Global.con().getValueGuid("Pos", "GUID", "Number = 1"));
                    } else {
                        addMes("loadSelect:00");
                    }
                } catch (Exception e) {
                    addMes(e.getMessage());
                } finally {
                    // The end marker and the collected ArbGlobal.messageMain are appended whether
                    // or not the lookup threw. messageMain is then cleared so the next run starts
                    // empty.
                    addMes("loadSelect:END");

                    addMes(ArbGlobal.messageMain);
                    ArbGlobal.messageMain = "";
                }
            }
        };
        t.start();
    }

    @Override
    public void addMes(final String s) {
        // Appends s on a new line after the current text. Posting through runOnUiThread lets any
        // thread call this, and any exception from posting is ignored.
        try {
            TestActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    TextView txtMes = findViewById(R.id.textView);
                    txtMes.setText(txtMes.getText().toString() + "\n" + s);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void addError(String s, Exception e) {
        // Errors are shown as a message of the form "code: exception message".
        addMes(s + ": " + e.getMessage());
    }
}
