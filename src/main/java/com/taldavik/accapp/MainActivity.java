package com.taldavik.accapp;

import android.os.Bundle;

/**
 * The launcher activity (Global.act).
 */
public class MainActivity extends MainServer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Global.act = this;
        super.onCreate(savedInstanceState);
    }
}
