/*
 * A base list adapter that holds a row array, a row count and a dialog, and forwards row
 * selections, long selections and a start-setting request to optional listeners. Each setCurrent
 * or setStart method calls its listener only when one has been set and does nothing otherwise. The
 * adapter methods report zero items and return a null view, so a list shows nothing unless a
 * subclass overrides them.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevex.arbstandard.ArbBaseAdapter;

public class ArbDbAdapter extends ArbBaseAdapter {

    public int rowCount = 0;
    public ArbDbClass.ArRow[] row;
    public Dialog dlg;

    public OnSetRow mOnSetRow;
    public OnSetLongRow mOnSetLongRow;
    public OnStartSetting mOnStartSetting;

    public void setOnSetRow(OnSetRow listener) {
        mOnSetRow = listener;
    }

    public void setCurrentRow(ArbDbClass.ArRow rows) {
        if (mOnSetRow != null) {
            mOnSetRow.onSetRow(rows);
        }
    }

    public void setOnSetLongRow(OnSetLongRow listener) {
        mOnSetLongRow = listener;
    }

    public void setCurrentLongRow(ArbDbClass.ArRow rows) {
        if (mOnSetLongRow != null) {
            mOnSetLongRow.onSetLongRow(rows);
        }
    }

    public void setOnStartSetting(OnStartSetting listener) {
        mOnStartSetting = listener;
    }

    public void setStartSetting() {
        if (mOnStartSetting != null) {
            mOnStartSetting.onStartSetting();
        }
    }

    /**
     * Always reports zero items, whatever rowCount or row hold.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public interface OnSetRow {
        void onSetRow(ArbDbClass.ArRow rows);
    }

    public interface OnSetLongRow {
        void onSetLongRow(ArbDbClass.ArRow rows);
    }

    public interface OnStartSetting {
        void onStartSetting();
    }

}
