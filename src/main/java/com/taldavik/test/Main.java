/*
 * A test activity that runs the parent onCreate first, as Android requires, and then shows the
 * test layout.
 */
package com.taldavik.test;

import android.os.Bundle;

import com.taldavik.accapp.R;
import com.dalvevex.arbactivity.ArbCompatActivity;

public class Main extends ArbCompatActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }
}
