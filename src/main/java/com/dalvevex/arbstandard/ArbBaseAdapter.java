package com.dalvevex.arbstandard;

import android.widget.BaseAdapter;

public abstract class ArbBaseAdapter extends BaseAdapter {
}
