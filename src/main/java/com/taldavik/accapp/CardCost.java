/*
 * Provides the Android editing card for rows of the "Cost" table, built on the ArbDbCardGeneral
 * base screen. loadCreate sets the layout and then calls startSetting, which wires the widgets,
 * the delete rule and the chart button before handing over to the base setup. setStartFields
 * declares four extra columns. getRecordFiled copies those columns from a cursor into the widgets,
 * and addAndModifiedRowFiled binds them back in the same order. clearRow resets the widgets and
 * the kept Type value.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardCost extends ArbDbCardGeneral {

    private CostEdit editCostCenter;

    private ArbDBEditText editDebit;
    private ArbDBEditText editCredit;
    /**
     * Keeps the Type column read from the loaded record so that saving writes it back unchanged;
     * new rows get 0.
     */
    private int typeHold = 0;


    public void loadCreate() {
        setContentView(R.layout.card_cost);
        startSetting();
    }

    public void startSetting()
    {
        try {

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.card_cost));
            tableName = "Cost";
            setAllowUser("cost_center_card");
            isOrderCard = true;
            // The array has one slot to match the single addDeleteTable call at index 0, which
            // links Materials rows to this card through their CostGUID column.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Materials", "CostGUID");

            editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
            editCredit = (ArbDBEditText) findViewById(R.id.editCredit);

            editCostCenter = (CostEdit) findViewById(R.id.editCostCenter);
            // Binds the cost-center picker to this card so it can look up and show cost-center
            // records.
            editCostCenter.execute(this);

            ArbDbButton buttonChartCost = (ArbDbButton) findViewById(R.id.buttonChartCost);
            buttonChartCost.setOnClickListener(new chart_clicker());

            isEnableRefreshData = true;
        }
        catch (Exception ex)
        {
            Global.addError("Acc189", ex);
        }
        // Runs after the try block, so the base setup still happens if a widget lookup above
        // throws.
        super.startSetting();
    }

    /**
     * The order of these fields must match the bind order in addAndModifiedRowFiled.
     */
    public void setStartFields() {
        addField("ParentGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("Debit", ArbDbCardGeneral.TTypeField.Price);
        addField("Credit", ArbDbCardGeneral.TTypeField.Price);
        addField("Type", ArbDbCardGeneral.TTypeField.Int);
    }


    public void clearRow(boolean force) {
        super.clearRow(force);
        try {
            editCostCenter.clear();
            editDebit.clear();
            editCredit.clear();
            typeHold = 0;
        }
        catch (Exception ex)
        {
            Global.addError("Acc183", ex);
        }
    }

    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            editCostCenter.setGUID(cursor.getGuid("ParentGUID"));
            editDebit.setPrice(cursor.getDouble("Debit"));
            editCredit.setPrice(cursor.getDouble("Credit"));
            typeHold = cursor.getInt("Type");
        }
        catch (Exception ex)
        {
            Global.addError("Acc1044", ex);
        }
    }

    public int addAndModifiedRowFiled(ArbDbStatement state, int index) {
        try {

            // Pre-increment takes the next parameter slot after the one the base class last used;
            // for example, index 5 on entry binds slots 6 to 9 and returns 9.
            state.bindGuid(++index, editCostCenter.getGUID());
            state.bindDouble(++index, editDebit.getDouble());
            state.bindDouble(++index, editCredit.getDouble());
            state.bindInt(++index, typeHold);
        }
        catch (Exception ex)
        {
            Global.addError("Acc587", ex);
        }
        return index;
    }

    /**
     * Opens the ChartCost screen on click without passing any data.
     */
    public class chart_clicker implements View.OnClickListener{

        public void onClick(View v) {
            Intent openActivity = new Intent(CardCost.this, ChartCost.class);
            startActivity(openActivity);
        }
    }
}
