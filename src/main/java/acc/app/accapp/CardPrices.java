/*
 * Edits the fifteen price columns Price0 to Price14 of one Prices row, each held in its own edit
 * field. startSetting, called from initLayout after the layout is set, finds the fields. addFields
 * declares the columns and bindFields writes them in that same order, while loadFields fills the
 * fields from a cursor and clearFields empties them.
 */
package acc.app.accapp;

import common.BindHelper;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BaseCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPrices extends BaseCardActivity {

    /**
     * The number in each field name matches its column PriceN and its layout id editPriceN.
     */
    public ArbDBEditText price0Edit,price1Edit,price2Edit,price3Edit,price4Edit,
    price5Edit,price6Edit,price7Edit,price8Edit,price9Edit,price10Edit,price11Edit,
    price12Edit,price13Edit,price14Edit;

    /**
     * Binds in addFields order. From i = 0, Price0 goes to 1, Price1 to 2 and so on, with Price13
     * at 14 leaving i at 15. Price14 is then bound at 15, and 15 is returned: the last index used,
     * not the next free one.
     */
    @Override
    public final int bindFields(ArbDbStatement ps,int i) throws SQLException {
        // each helper binds at the given index and returns the next free one
        i=BindHelper.bindDouble(price0Edit,ps,++i,i,1);
        i=BindHelper.bindDouble(price1Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price2Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price3Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price4Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price5Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price6Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price7Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price8Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price9Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price10Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price11Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price12Edit,ps,i,i,1);
        i=BindHelper.bindDouble(price13Edit,ps,i,i,1);
        // The last price is bound directly, without the helper, so i is not advanced past it.
        ps.bindDouble(i, price14Edit.getDouble());
        return i;
    }

    /**
     * Blanks every price box after the base clear. withValues is not forwarded and the base always
     * gets true, and a failure is logged rather than thrown.
     */
    @Override
    public final void clearFields(boolean withValues) {
        super.clearFields(true);
        try {
            price0Edit.setText("");
            price1Edit.setText("");
            price2Edit.setText("");
            price3Edit.setText("");
            price4Edit.setText("");
            price5Edit.setText("");
            price6Edit.setText("");
            price7Edit.setText("");
            price8Edit.setText("");
            price9Edit.setText("");
            price10Edit.setText("");
            price11Edit.setText("");
            price12Edit.setText("");
            price13Edit.setText("");
            price14Edit.setText("");
        } catch (Exception exception) {
            ArbGlobal.addError("Acc183", exception);
        }
    }


    /**
     * Order must match bindFields, which binds by position.
     */
    @Override
    public final void addFields() {
        addField("Price0");
        addField("Price1");
        addField("Price2");
        addField("Price3");
        addField("Price4");
        addField("Price5");
        addField("Price6");
        addField("Price7");
        addField("Price8");
        addField("Price9");
        addField("Price10");
        addField("Price11");
        addField("Price12");
        addField("Price13");
        addField("Price14");
    }

    @Override
    public final void loadFields(ArbDbCursor cr) throws Exception {
       // Stored values go in through setPrice, while clearFields blanks the text directly.
       price0Edit.setPrice(  cr.getDouble("Price0"));
        price1Edit.setPrice(  cr.getDouble("Price1"));
        price2Edit.setPrice(  cr.getDouble("Price2"));
        price3Edit.setPrice(  cr.getDouble("Price3"));
        price4Edit.setPrice(  cr.getDouble("Price4"));
        price5Edit.setPrice(  cr.getDouble("Price5"));
        price6Edit.setPrice(  cr.getDouble("Price6"));
        price7Edit.setPrice(  cr.getDouble("Price7"));
        price8Edit.setPrice(  cr.getDouble("Price8"));
        price9Edit.setPrice(  cr.getDouble("Price9"));
        price10Edit.setPrice(  cr.getDouble("Price10"));
        price11Edit.setPrice(  cr.getDouble("Price11"));
        price12Edit.setPrice(  cr.getDouble("Price12"));
        price13Edit.setPrice(  cr.getDouble("Price13"));
        price14Edit.setPrice(  cr.getDouble("Price14"));
    }

    /**
     * The layout must be set before startSetting looks the fields up.
     */
    @Override
    public final void initLayout() {
        setContentView(com.taldavik.account.R.layout.card_prices);
        startSetting();
    }

    /**
     * Assigns every price field before the base setup and marks the card as having card fields;
     * every override that reads a price field depends on this having run.
     */
    @Override
    public final void startSetting() {
        String title = getLang(com.taldavik.account.R.string.card_prices);
        ((TextView) findViewById(com.taldavik.account.R.id.textTitle)).setText(title);
        tableName = "Prices";
        setCardName("card_prices", false, false);

        price0Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice0);
        price1Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice1);
        price2Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice2);
        price3Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice3);
        price4Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice4);
        price5Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice5);
        price6Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice6);
        price7Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice7);
        price8Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice8);
        price9Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice9);
        price10Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice10);
        price11Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice11);
        price12Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice12);
        price13Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice13);
        price14Edit =(ArbDBEditText) findViewById(com.taldavik.account.R.id.editPrice14);
        hasCardFields =(true);
        super.startSetting();
    }

}
