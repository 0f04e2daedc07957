package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Waiter and delivery screen: the POS with navigation, saving, printing and the price fields
 * hidden, and access narrowed further by the app mode and the waiter's (host's) row.
 */
public class PosWaiter extends POS {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            findViewById(R.id.layoutNet).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.GONE);
            findViewById(R.id.layoutSave).setVisibility(View.GONE);
            findViewById(R.id.layoutPrint).setVisibility(View.GONE);
            // In delivery mode only a full (bought) version may edit; the part screen never does.
            if (TypeApp.modeApp == ModeApp.Delivery && ArbDbSecurity.isDemo()
                    || TypeApp.modeApp == ModeApp.Part) {
                resetViewState();
            }
            LinearLayout textLayout = (LinearLayout) findViewById(R.id.layout_total_tax);
            // Zero width with weight 1 lets the total/tax block share the row's remaining width.
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            newParams.weight = 1;
            textLayout.setLayoutParams(newParams);
            loadHost();
        } catch (Exception ex) {
            Global.addError("Acc1038", ex);
        }
    }

    /**
     * One-way switch to view only: no new bill, saving, printing or deleting.
     */
    public void resetViewState() {
        try {
            isNew = false;
            isAdd = false;
            isModified = false;
            isDelete = false;
            findViewById(R.id.layoutNew).setVisibility(View.GONE);
            findViewById(R.id.layoutAdd).setVisibility(View.GONE);
            findViewById(R.id.layoutModified).setVisibility(View.GONE);
            findViewById(R.id.layoutDelete).setVisibility(View.GONE);
        } catch (Exception ex) {
            Global.addError("Acc1037", ex);
        }
    }

    /**
     * The waiter's rights from his Hosts row: a delivery waiter makes delivery bills (type 3), and
     * one that may print and close gets the print button back.
     */
    public void loadHost() {
        ArbDbCursor cursor = null;
        try {
            cursor = Global.conSync().rawQuery("select IsPrint, IsClose, IsDelivery from Hosts where GUID = " + Conv.quotedGuid(Global.hostGUID));
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                if (cursor.getBool("IsDelivery")) {
                    posPatterns.defTypeBill = 3;
                    typeBill = 3;
                }
                if (cursor.getBool("IsPrint") && cursor.getBool("IsClose") && isAdd) {
                    findViewById(R.id.layoutPrint).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc1156", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
