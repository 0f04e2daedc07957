/*
 * Edits a Taxes record with a Price value and an integer Type, where Type 0 goes with
 * includeTaxRadio and 1 with notIncludeTaxRadio. Loading a record shows the change-tax area and
 * disables both radios when the tax's GUID appears as VatGUID in PosItems or BillItems. The
 * change-tax button writes the loaded tax's GUID into TaxGUID on Materials.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTaxes extends ArbDbCardGeneral {

    public RadioButton includeTaxRadio;
    public RadioButton notIncludeTaxRadio;
    public ArbDBEditText priceEdit;

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement s, int n) {
        try {
            s.bindDouble(++n, priceEdit.getDouble());
            // Type depends only on includeTaxRadio: checked gives 0 and anything else gives 1, so
            // a state with neither radio checked still saves as 1.
            int myType = 0;
            if (!includeTaxRadio.isChecked()) myType = 1;
            s.bindInt(++n, myType);
        } catch (Exception ex) {
            Global.addError("Acc575", ex);
        }
        return n;
    }

    @Override
    public void clearRow(boolean isP) {
        super.clearRow(true);
        try {
            priceEdit.setText("");
            // Clearing restores the Type 0 choice, which matches the default myType in
            // addAndModifiedRowFiled.
            includeTaxRadio.setChecked(true);
            notIncludeTaxRadio.setChecked(false);
            findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor result) {
        try {
            // setPrice here pairs with getDouble when the row is saved.
            priceEdit.setPrice(result.getDouble("Price"));
            int myType = result.getInt("Type");
            // A stored Type other than 0 or 1 leaves both radios unchecked, and saving such a
            // record again would then write 1.
            includeTaxRadio.setChecked(myType == 0);
            notIncludeTaxRadio.setChecked(myType == 1);
            // The change-tax area is shown only once a record is loaded; clearRow hides it again.
            findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);

            // the tax type is locked once the tax is used by any item
            boolean enable = true;
            // The counts run only when currentGuid is not the all-zero GUID, and || skips the
            // BillItems count once PosItems already has a match.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")
                    && (Global.con().getCount("PosItems", "VatGUID = '" + currentGuid + "'") > 0
                    || Global.con().getCount("BillItems", "VatGUID = '" + currentGuid + "'") > 0)) {
                enable = false;
            }
            includeTaxRadio.setEnabled(enable);
            notIncludeTaxRadio.setEnabled(enable);
        } catch (Exception ex) {
            Global.addError("Acc1054", ex);
        }
    }

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_taxes);
        startSetting();
    }

    @Override
    public void setStartFields() {
        addField("Price", TTypeField.Price);
        addField("Type", TTypeField.Int);
    }

    @Override
    public void startSetting() {
        titleText = Global.getLang(R.string.card_taxes);
        tableName = "Taxes";
        setAllowUser("card_taxes");
        deleteTable = new ArbDbSearchActivity.DeleteTables[1];
        // Materials with its TaxGUID column is the single delete-table entry.
        addDeleteTable(0, "Materials", "TaxGUID");
        priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
        includeTaxRadio = (RadioButton) findViewById(R.id.radioPriceIncludeTax);
        notIncludeTaxRadio = (RadioButton) findViewById(R.id.radioPriceNotIncludeTax);
        Button tButton = (Button) findViewById(R.id.buttontChangeTax);
        tButton.setOnClickListener(new ChangeTaxClickListener());
        isEnableRefreshData = true;
        super.startSetting();
    }

    public final class ChangeTaxClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // assigns this tax to all materials
                String s = " update Materials set " +
                        " TaxGUID = '" + currentGuid + "' ";
                // currentGuid is read when the button is clicked, so the update uses whichever
                // record is loaded at that moment; errors are logged under Acc643.
                Global.con().execSQL(s);
            } catch (Exception e) {
                Global.addError("Acc643", e);
            }
        }
    }
}
