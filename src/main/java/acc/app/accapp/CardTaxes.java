package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardTaxes extends BaseCardActivity {

    public RadioButton includeTaxRadio;
    public RadioButton notIncludeTaxRadio;
    public ArbDBEditText priceEdit;

    @Override
    public final int bindFields(ArbDbStatement s, int n) throws SQLException {
        // Type is 0 when the price includes tax and 1 for any other radio state.
        s.bindDouble(++n, priceEdit.getPrice());
        int myType = 0;
        if (!includeTaxRadio.isChecked()) myType = 1;
        s.bindInt(++n, myType);
        return n;
    }

    @Override
    public final void clearCard(boolean isP) {
        super.clearCard(true);
        try {
            priceEdit.setText("");
            // Clearing restores the default of price including tax.
            includeTaxRadio.setChecked(true);
            notIncludeTaxRadio.setChecked(false);
            findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor result) throws Exception {
        priceEdit.setPrice(result.getDouble("Price"));
        int myType = result.getInt("Type");
        // A stored Type other than 0 or 1 leaves both radios unchecked.
        includeTaxRadio.setChecked(myType == 0);
        notIncludeTaxRadio.setChecked(myType == 1);
        // The change-tax area is shown only once a record is loaded; clearCard hides it again.
        findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);

        // the tax type is locked once the tax is used by any item
        boolean enable = true;
        // Both PosItems and BillItems are counted by VatGUID; a match in either table disables
        // both radios.
        if (!recordGUID.equals("00000000-0000-0000-0000-000000000000")
                && (AppContext.getDatabase().getCount("PosItems", "VatGUID = '" + recordGUID + "'") > 0
                || AppContext.getDatabase().getCount("BillItems", "VatGUID = '" + recordGUID + "'") > 0)) {
            enable = false;
        }
        includeTaxRadio.setEnabled(enable);
        notIncludeTaxRadio.setEnabled(enable);

    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_taxes);
        startSetting();
    }

    @Override
    public final void addFieldNames() {
        addFieldName("Price");
        addFieldName("Type");
    }

    @Override
    public final void startSetting() {
        cardTitle = AppContext.getLangText(R.string.card_taxes);
        tableName = "Taxes";
        setCardName("card_taxes", false, false);
        showNotes = true;
        addUsedTableField("Materials", "TaxGUID");
        priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
        includeTaxRadio = (RadioButton) findViewById(R.id.radioPriceIncludeTax);
        notIncludeTaxRadio = (RadioButton) findViewById(R.id.radioPriceNotIncludeTax);
        Button tButton = (Button) findViewById(R.id.buttontChangeTax);
        tButton.setOnClickListener(new ChangeTaxClickListener());
        fieldsReady = true;
        super.startSetting();
    }

    /**
     * Writes the loaded record's GUID into Materials.TaxGUID when the change-tax button is
     * clicked.
     */
    public final class ChangeTaxClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Logs the current cardMode as a message before the update.
                ArbGlobal.addMes(Integer.toString(cardMode));
                // assigns this tax to all materials
                String s = " update Materials set " +
                        " TaxGUID = '" + recordGUID + "' ";
                AppContext.getDatabase().execSQL(s);
            } catch (Exception e) {
                // A failed update is logged under Acc643 and not retried.
                ArbGlobal.addError("Acc643", e);
            }
        }
    }
}
