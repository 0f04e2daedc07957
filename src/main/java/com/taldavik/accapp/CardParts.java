/*
 * Edits rows of the Parts table, each holding a parent part, a client IP string, a printer, a
 * default branch and an IsMaster flag next to the base card columns. startSetting lists Materials
 * as the one related delete table, wires the pickers to this card and hooks a button that opens
 * the parts chart. The overrides then declare, reset, read and bind the five columns in one fixed
 * order, from ParentGUID to IsMaster.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BranchsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardParts extends ArbDbCardGeneral {

    private ArbDBEditText editClientIP;
    private PrintersEdit editPrinters;
    private BranchsEdit editBranchDef;
    private CheckBox checkIsMaster;
    public PartsEdit  editParent;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_parts);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_parts));

            tableName = "Parts";
            setAllowUser("card_parts");
            // Sized for one entry, matching the single addDeleteTable call at index 0 below.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Materials");
            editClientIP = (ArbDBEditText) findViewById(R.id.editClientIP);
            editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
            editPrinters.textViewID = (TextView) findViewById(R.id.textPrinters);
            editPrinters.execute(this);
            editBranchDef = (BranchsEdit) findViewById(R.id.editBranchDef);
            editBranchDef.textViewID = (TextView) findViewById(R.id.textBranchDef);
            editBranchDef.execute(this);
            editParent = (PartsEdit) findViewById(R.id.editParent);
            // The parent picker, unlike the printer and branch pickers, gets no label view before
            // execute.
            editParent.execute(this);
            checkIsMaster = (CheckBox) findViewById(R.id.checkIsMaster);
            ArbDbButton buttonChartParts = (ArbDbButton) findViewById(R.id.buttonChartParts);
            buttonChartParts.setOnClickListener(new chart_clicker());
            isEnableRefreshData = true;

        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        // Runs even when a view lookup above failed, because the catch only logs.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
        addField("ClientIP", TTypeField.String);
        addField("PrinterGUID", TTypeField.Guid);
        addField("BranchGUID", TTypeField.Guid);
        addField("IsMaster", TTypeField.Boolean);


    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            editParent.clear();
            editClientIP.setText("");
            editPrinters.clear();
            editBranchDef.clear();
            // A cleared card starts with IsMaster ticked, so that value is bound on save unless
            // the user unticks it.
            checkIsMaster.setChecked(true);

        } catch (Exception e) {
            Global.addError("Acc183", e);
        }

    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editParent.setGUID(c.getGuid("ParentGUID"));
            editClientIP.setText(c.getStr("ClientIP"));
            editPrinters.setGUID(c.getGuid("PrinterGUID"));
            editBranchDef.setGUID(c.getGuid("BranchGUID"));
            checkIsMaster.setChecked(c.getBool("IsMaster"));
        } catch (Exception ex) {
            Global.addError("Acc1046", ex);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int Index) {
        // Binds five values right after Index, in the order setStartFields declares them, and
        // returns the last position. With Index 4: parent 5, client IP 6, printer 7, branch 8,
        // IsMaster 9, and 9 is returned. If a bind throws, the index reached so far is returned.
        int i = Index;
        try {
            i++;
            insert.bindGuid(i, editParent.getGUID());
            i++;
            insert.bindStr(i, editClientIP.getStr());
            i++;
            insert.bindGuid(i, editPrinters.getGUID());
            i++;
            insert.bindGuid(i, editBranchDef.getGUID());
            i++;
            insert.bindBool(i, checkIsMaster.isChecked());
        } catch (Exception ex) {
            Global.addError("Acc587", ex);
        }
        return i;

    }

    /**
     * Each click starts ChartParts from this card as a new activity, with no extras.
     */
    public class chart_clicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CardParts.this, ChartParts.class);
            startActivity(intent);

        }
    }
}
