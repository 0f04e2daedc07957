package com.dalvevex.arbstandard;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class ArbBaseAdapter extends BaseAdapter {

    /** Called by the adapters after each row they build; nothing of the system needs refreshing here. */
    public void refreshSystem(Activity activity) {
    }
}
