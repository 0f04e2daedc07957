package com.dalvevex.arbactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

// Base of every activity of the app.
public class ArbCompatActivity extends Activity {
    // A long press shows the message log (ArbGlobal.messageMain).
    public class show_mes_dialog implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            new AlertDialog.Builder(ArbCompatActivity.this)
                    .setMessage(ArbGlobal.messageMain)
                    .setNegativeButton(getString(R.string.arb_cancel), null)
                    .show();
            return true;
        }
    }
}
