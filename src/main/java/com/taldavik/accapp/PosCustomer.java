package com.taldavik.accapp;

import android.app.Presentation;
import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;

import com.dalvevex.arbstandard.ArbConvert;

/**
 * The bill lines of the POS shown to the customer on a second display. It is kept in
 * Global.posCustomer while shown; the main screen sends it the lines with showMaterials1.
 */
public class PosCustomer extends Presentation {
    private POS act;
    private PosAdapter adapter;

    public PosCustomer(POS act, Display display) {
        super(act, display);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_customer);
            ListView list = (ListView) findViewById(R.id.listDetails);
            // Without a POS activity the lines only show; they take the POS's row layout and
            // pattern.
            adapter = new PosAdapter(null, list);
            adapter.startSetting(null, "00000000-0000-0000-0000-000000000000", act.detailsBoxID, act.getPriceField(), false, act.posPatterns, act.isTouchPos);
            list.setAdapter(adapter);
            Global.posCustomer = this;
        } catch (Exception ex) {
            Global.addError("Acc284", ex);
        }
    }

    /**
     * Shows the lines sent as "row;lines" (see PosAdapter.getCustomerScreen), row being the
     * selected line.
     */
    public void showMaterials1(final String mes) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int semicolon = mes.indexOf(";");
                    int row = ArbConvert.StrToInt(mes.substring(0, semicolon));
                    adapter.setCustomerScreen(row, mes.substring(semicolon + 1));
                    adapter.notifyDataSetChanged2();
                } catch (Exception ex) {
                    Global.addError("Acc286", ex);
                }
            }
        });
    }

    /**
     * Empties the lines, as for a new bill.
     */
    public void restartScreen() {
        showMaterials1("-1;");
    }
}
