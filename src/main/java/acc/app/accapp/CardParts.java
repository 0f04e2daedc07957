/*
 * Edits a row of the Parts table: a parent part, a printer, a default branch and three flags, on
 * top of the fields the base card manages. startSetting binds the views, registers Materials as a
 * linked table and wires a button that opens the ChartParts screen. readFields, addFields and
 * bindFields cover the same six columns. clearCard resets those columns to defaults, and isValid
 * stops a part from naming itself as its parent before deferring to the base checks.
 */
package acc.app.accapp;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseCardActivity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardParts extends BaseCardActivity {
    public PrintersEdit printers;
    public BranchsEdit branch;
    public PartsEdit parent;
    public CheckBox isMaster;
    public CheckBox isWithoutPrint;
    public CheckBox isOrderScreen;

    @Override
    public final void readFields(ArbDbCursor c) throws Exception {

        this.parent.setGUID(c.getGuid("ParentGUID"));
        this.printers.setGUID(c.getGuid("PrinterGUID"));
        this.branch.setGUID(c.getGuid("BranchGUID"));
        this.isMaster.setChecked(c.getBool("IsMaster"));
        this.isWithoutPrint.setChecked(c.getBool("IsWithoutPrint"));
        this.isOrderScreen.setChecked(c.getBool("IsOrderScreen"));
    }

    @Override
    public final boolean isValid() {
        // The self-parent check runs only when currentGuid differs from the all-zero GUID. Any
        // exception is logged under Acc853 and the record counts as invalid.
        try {
            // a part can't be its own parent
            if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Example: while editing a part whose currentGuid is G, choosing G in the parent
                // selector shows the check-main-record message and returns false without reaching
                // super.isValid.
                if (this.parent.getGUID().equals(this.currentGuid)) {
                    AppContext.showMessage(R.string.meg_please_check_main_record);
                    return false;
                }
            }
            return super.isValid();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
        }
        return false;
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(this.getLang(R.string.card_parts));
        this.tableName = "Parts";
        this.initCard("card_parts", false, false);
        this.addLinkedTable("Materials");

        this.printers = findViewById(R.id.editPrinters);
        this.printers.labelText = findViewById(R.id.textPrinters);
        this.printers.attach(this);
        this.branch = findViewById(R.id.editBranchDef);
        this.branch.labelText = findViewById(R.id.textBranchDef);
        this.branch.attach(this);
        this.parent = findViewById(R.id.editParent);
        this.parent.attach(this);
        this.isMaster = findViewById(R.id.checkIsMaster);
        this.isWithoutPrint = findViewById(R.id.checkIsWithoutPrint);
        this.isOrderScreen = findViewById(R.id.checkIsOrderScreen);
        ArbDbButton buttonChartParts = findViewById(R.id.buttonChartParts);
        // The chart opens as a separate activity, and this card stays on the back stack beneath
        // it.
        buttonChartParts.setOnClickListener(new ChartClickListener());
        this.customFieldsEnabled = true;
        super.startSetting();
    }

    /**
     * A non-static inner class, so it can pass CardParts.this as the Context for the Intent.
     */
    public final class ChartClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            CardParts.this.startActivity(new Intent(CardParts.this, ChartParts.class));
        }
    }

    @Override
    public final void addFields() {

        this.addField("ParentGUID");
        this.addField("PrinterGUID");
        this.addField("BranchGUID");
        this.addField("IsMaster");
        this.addField("IsWithoutPrint");
        this.addField("IsOrderScreen");
    }

    @Override
    public final void loadLayout() {
        this.setContentView(R.layout.card_parts);
        this.startSetting();
    }

    @Override
    public final void clearCard(boolean cleared) {
        // The base reset always runs with true, whatever argument was passed. A blank part then
        // has IsMaster checked and the other two flags cleared, and any failure is logged as
        // Acc183 rather than thrown.
        super.clearCard(true);
        try {
            this.parent.clear();
            this.printers.clear();
            this.branch.clear();
            this.isMaster.setChecked(true);
            this.isWithoutPrint.setChecked(false);
            this.isOrderScreen.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement stmtUpdate, int pos) throws SQLException {

        // Binds six values in the order addFields lists them, starting one past pos. For example,
        // called with pos 4 it fills 5 to 10 and returns 10.
        stmtUpdate.bindGuid(++pos, this.parent.getGUID());
        stmtUpdate.bindGuid(++pos, this.printers.getGUID());
        stmtUpdate.bindGuid(++pos, this.branch.getGUID());
        stmtUpdate.bindBool(++pos, this.isMaster.isChecked());
        stmtUpdate.bindBool(++pos, this.isWithoutPrint.isChecked());
        stmtUpdate.bindBool(++pos, this.isOrderScreen.isChecked());

        return pos;
    }

}
