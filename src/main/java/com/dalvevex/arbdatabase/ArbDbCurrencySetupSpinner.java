/*
 * Feeds the spinner a fixed table of nine currencies, each shown as its code followed by its name
 * in the layout's language, and turns the chosen row back into a CurrencyCard. save writes that
 * card over the database's default currency row through a prepared statement. It then has
 * ArbDbGlobal re-read the database information, and any failure is logged under DB367 instead of
 * thrown.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Choice of the default currency when a database is set up, and a template for currency cards.
 * CurrencyCard.Name is the English name and LatinName the Arabic one; a right-to-left layout
 * swaps them, as the currency card does.
 */
public class ArbDbCurrencySetupSpinner extends ArbDbSpinner {

    // Code, Name, LatinName, PartName, PartLatinName, PartPrecision
    private static final String[][] currencies = {
            {"USD", "Dollar", "دولار", "Cent", "سنت", "100"},
            {"EUR", "Euro", "يورو", "Cent", "سنت", "100"},
            {"SAR", "Saudi Riyal", "ريال سعودي", "Halala", "هللة", "100"},
            {"AED", "UAE Dirham", "درهم إماراتي", "Fils", "فلس", "100"},
            {"JOD", "Jordanian Dinar", "دينار أردني", "Fils", "فلس", "1000"},
            {"IQD", "Iraqi Dinar", "دينار عراقي", "Fils", "فلس", "1000"},
            {"LBP", "Lebanese Pound", "ليرة لبنانية", "Piastre", "قرش", "100"},
            {"TRY", "Turkish Lira", "ليرة تركية", "Kurus", "قرش", "100"},
            {"MYR", "Malaysian Ringgit", "رينغيت ماليزي", "Sen", "سن", "100"}};

    public ArbDbCurrencySetupSpinner(Context context) {
        super(context);
    }

    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity) {
        String[] codes = new String[currencies.length];
        String[] names = new String[currencies.length];
        for (int i = 0; i < currencies.length; i++) {
            codes[i] = currencies[i][0];
            // Column 2 is the Arabic name and column 1 the English one, so a right-to-left layout
            // lists the code followed by the Arabic name.
            names[i] = currencies[i][0] + " - " + currencies[i][ArbDbGlobal.isRightLayout() ? 2 : 1];
        }
        execute(activity, codes, names);
    }

    public ArbDbClass.CurrencyCard getCurrencyCard() {
        // With nothing selected (index -1), Math.max picks row 0, so the card is USD.
        String[] c = currencies[Math.max(getIndex(), 0)];
        ArbDbClass.CurrencyCard card = new ArbDbClass.CurrencyCard();
        card.Code = c[0];
        card.Name = c[1];
        card.LatinName = c[2];
        card.PartName = c[3];
        card.PartLatinName = c[4];
        card.PartPrecision = c[5];
        return card;
    }

    /**
     * Writes the chosen currency into the default currency of the open database.
     */
    public void save() {
        try {
            ArbDbClass.CurrencyCard card = getCurrencyCard();
            boolean isRight = ArbDbGlobal.isRightLayout();
            // Only the row flagged IsDef = 1 is rewritten; the code is stored unchanged in both
            // layouts.
            ArbDbStatement stmt = ArbDbGlobal.con().compileStatement(" update Currency set Code = ?, Name = ?, "
                    + " LatinName = ?, PartName = ?, PartLatinName = ?, PartPrecision = ? where IsDef = 1 ");
            stmt.bindStr(1, card.Code);
            // Names and part names are swapped in a right-to-left layout, so the Name column holds
            // the Arabic text there, as the currency card expects.
            stmt.bindStr(2, isRight ? card.LatinName : card.Name);
            stmt.bindStr(3, isRight ? card.Name : card.LatinName);
            stmt.bindStr(4, isRight ? card.PartLatinName : card.PartName);
            stmt.bindStr(5, isRight ? card.PartName : card.PartLatinName);
            // PartPrecision is stored as a number, e.g. "1000" for the dinars becomes 1000.0;
            // every value in the table parses.
            stmt.bindDouble(6, Double.parseDouble(card.PartPrecision));
            stmt.executeUpdate();
            // Re-reads the database information after the update, so the stored currency data
            // matches the row just written.
            ArbDbGlobal.reloadInfoDatabase1(ArbDbGlobal.con());
        } catch (Exception e) {
            ArbDbGlobal.addError("DB367", e);
        }
    }
}
