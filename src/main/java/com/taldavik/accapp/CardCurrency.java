/*
 * Provides the Android editing card for the "Currency" table on the ArbDbCardGeneral base.
 * startSetting sets the card flags, turns off add and delete in demo mode, hides the Latin
 * part-name row when the setting says so, and wires a spinner of currency presets whose selection
 * fills the name, code and part fields through changeCurrencySetup. Four extra columns are
 * declared, read by getRecordFiled, checked by isCheckBeforeAddModified and bound by
 * addAndModifiedRowFiled in one fixed order. The record with a fixed GUID has its rate field
 * disabled, and clickDeleteRow reads that disabled state to refuse deletion.
 */
package com.taldavik.accapp;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbCurrencySetupSpinner;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardCurrency extends ArbDbCardGeneral {

    private ArbDBEditText editPartName;
    private ArbDBEditText editPartLatinName;
    private ArbDBEditText editPartPrecision;
    private ArbDBEditText editCurrencyVal;
    private TextView textMesDef;
    private ArbDbCurrencySetupSpinner spinnerCurrencySetup;

    public void loadCreate() {
        setContentView(R.layout.card_currency);
        startSetting();
    }

    public void startSetting()
    {
        try {

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.card_currencies));
            tableName = "Currency";
            setAllowUser("card_currencies");

            // In demo mode the user cannot add or delete currencies.
            if (ArbDbSecurity.isDemo()) {
                isAdd = false;
                isDelete = false;
            }

            isImageCard = false;
            isColorCard = false;
            isOrderCard = false;

            editPartName = (ArbDBEditText)findViewById(R.id.editPartName);
            editPartLatinName = (ArbDBEditText)findViewById(R.id.editPartLatinName);
            editPartPrecision = (ArbDBEditText)findViewById(R.id.editPartPrecision);
            editCurrencyVal = (ArbDBEditText)findViewById(R.id.editCurrencyVal);
            textMesDef = (TextView)findViewById(R.id.textMesDef);
            spinnerCurrencySetup = (ArbDbCurrencySetupSpinner)findViewById(com.dalvevex.arbdatabase.R.id.spinnerCurrencySetup);
            spinnerCurrencySetup.execute(this);
            if(!Setting.isShowLatinName)
                findViewById(R.id.layoutPartLatinName).setVisibility(View.GONE);
            // Each spinner selection overwrites the name, code and part fields on the card with
            // the chosen preset.
            spinnerCurrencySetup.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            changeCurrencySetup();
                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    }
            );
        }
        catch (Exception ex)
        {
            Global.addError("Acc180", ex);
        }
        super.startSetting();
        // The notice styling is applied after the base setup. The notice stays hidden until
        // getRecordFiled loads the default record.
        textMesDef.setGravity(Gravity.CENTER);
        textMesDef.setTypeface(null, Typeface.BOLD);
        textMesDef.setTextColor(0xff0000ff);
    }

    public void changeCurrencySetup() {
        try {
            ArbDbClass.CurrencyCard currencyCard = spinnerCurrencySetup.getCurrencyCard();
            // In a right-to-left layout the Name and LatinName values are swapped. The card's main
            // name fields then receive the preset's Latin values, and its Latin fields receive the
            // native names.
            if (Global.isRightLayout()) {
                editName.setText(currencyCard.LatinName); editLatinName.setText(currencyCard.Name);
                editPartName.setText(currencyCard.PartLatinName); editPartLatinName.setText(currencyCard.PartName);
            }
            else{
                editName.setText(currencyCard.Name); editLatinName.setText(currencyCard.LatinName);
                editPartName.setText(currencyCard.PartName); editPartLatinName.setText(currencyCard.PartLatinName);
            }
            editCode.setText(currencyCard.Code);
            editPartPrecision.setText(currencyCard.PartPrecision);
        }
        catch (Exception ex)
        {
            Global.addError("Acc180", ex);
        }

    }

    /**
     * The order of these fields must match the bind order in addAndModifiedRowFiled.
     */
    public void setStartFields() {
        try {
            addField("PartName", ArbDbCardGeneral.TTypeField.String);
            addField("PartLatinName", ArbDbCardGeneral.TTypeField.String);
            addField("PartPrecision", ArbDbCardGeneral.TTypeField.Price);
            addField("CurrencyVal", ArbDbCardGeneral.TTypeField.Price);
        }
        catch (Exception ex)
        {
            Global.addError("Acc540", ex);
        }
    }


    public void clearRow(boolean force) {
        super.clearRow(force);
        try {
            editPartName.setText("");
            editPartLatinName.setText("");
            // A new row starts with precision 100, which already passes the non-zero check in
            // isCheckBeforeAddModified.
            editPartPrecision.setText("100");
            editCurrencyVal.setText("");
            // The rate field is re-enabled and the notice hidden so that a new row does not stay
            // locked after the default record was shown.
            editCurrencyVal.setEnabled(true);
            textMesDef.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Global.addError("Acc183", ex);
        }
    }

    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            editPartName.setText(cursor.getStr("PartName"));
            editPartLatinName.setText(cursor.getStr("PartLatinName"));
            editPartPrecision.setPrice(cursor.getDouble("PartPrecision"));
            editCurrencyVal.setPrice(cursor.getDouble("CurrencyVal"));
            // the rate of the default currency record is locked
            editCurrencyVal.setEnabled(!"9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9".equals(cursor.getGuid("GUID")));
            // The notice's visibility follows the enabled state just set, so it appears only for
            // the locked default record.
            if(!editCurrencyVal.isEnabled())
                textMesDef.setVisibility(View.VISIBLE);
            else
                textMesDef.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Global.addError("Acc1050", ex);
        }
    }

    public int addAndModifiedRowFiled(ArbDbStatement state, int index) {
        try {
            // A blank Latin part name falls back to the part name; for example, a part name of "
            // Cent " with an empty Latin field binds "Cent" to both columns.
            String value = editPartLatinName.getStr().trim();
            if(value.equals(""))
                value = editPartName.getStr().trim();

            state.bindStr(++index, editPartName.getStr().trim());
            state.bindStr(++index, value);
            state.bindDouble(++index, editPartPrecision.getDouble());
            state.bindDouble(++index, editCurrencyVal.getDouble());
        }
        catch (Exception ex)
        {
            Global.addError("Acc578", ex);
        }
        return index;
    }

    /**
     * Each failed check shows its message and returns false before the base check runs. If an
     * exception occurs, it is logged and the base check decides.
     */
    public boolean isCheckBeforeAddModified() {
        try {
            if(editPartName.getStr().equals("")){
                Global.showMes(R.string.meg_check_portion);
                return false;
            }
            if(editPartPrecision.getDouble() == 0){
                Global.showMes(R.string.meg_check_precision);
                return false;
            }
            // A zero rate is rejected, so a saved currency always has a non-zero rate.
            if(editCurrencyVal.getDouble() == 0){
                Global.showMes(R.string.meg_check_tie);
                return false;
            }

        }
        catch (Exception ex)
        {
            Global.addError("Acc945", ex);
        }
        return super.isCheckBeforeAddModified();
    }

    /**
     * The rate field is disabled only while the default record loaded by getRecordFiled is shown,
     * so that record cannot be deleted.
     */
    public void clickDeleteRow() {
        if(!editCurrencyVal.isEnabled()){
            Global.showMes(R.string.meg_default_currency_deleted);
            return;
        }
        super.clickDeleteRow();
    }
}
