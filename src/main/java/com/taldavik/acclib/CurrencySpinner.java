/*
 * Loads the visible currencies from the sync connection, ordered by Number, into three parallel
 * arrays of GUID, display name and formatted rate, then passes them to the base spinner. Two
 * options change the layout: a blank first entry can be added, and the default currency can be
 * left out. While the rows are read, the index of the row flagged IsDef is recorded. setDefault
 * then uses the state left by execute to select either the blank entry or that default row, so it
 * belongs after execute.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CurrencySpinner extends ArbDbSpinner
    {

        /**
         * Array position of the last row read with IsDef set. If no row is flagged, it keeps its
         * earlier value, which starts at 0.
         */
        public int defaultIndex = 0;
        /**
         * Set to true when a blank first entry was added; setDefault then selects slot 0 instead
         * of defaultIndex.
         */
        public boolean isNullIndex = false;

        public CurrencySpinner(Context context) {
            super(context);
        }

        public CurrencySpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void execute(final ArbDbStyleActivity activity) {
            execute(activity, false, false);
        }
        /**
         * isNoDefault drops currencies with IsDef set. isNull reserves slot 0 for a blank choice
         * with the all-zero GUID, an empty name and a rate of "0".
         */
        public void execute(final ArbDbStyleActivity activity, boolean isNoDefault, boolean isNull) {
            try {
                String sql = " select GUID, " + Global.getFieldName() + " as Name, CurrencyVal, IsDef from Currency ";
                sql += " where IsView = 1 ";
                if (isNoDefault)
                    sql += " and IsDef = 0 ";
                sql += " order by Number ";

                ArbDbCursor cur = null;
                try {
                    cur = Global.conSync().rawQuery(sql);

                    int countRow = cur.getCountRow();
                    // i is one below the first slot to fill. It stays at -1 so the first row lands
                    // at 0, or becomes 0 when slot 0 is blank, so the first row lands at 1.
                    // Example: 3 rows with isNull give arrays of 4 with rows at 1 to 3, and if the
                    // second row is the default, defaultIndex becomes 2.
                    int i = -1;
                    if (isNull)
                        countRow += 1;

                    String[] guids = new String[countRow];
                    String[] names = new String[countRow];
                    String[] values = new String[countRow];

                    // empty first entry when a blank choice is allowed
                    if (isNull) {
                        i = 0;
                        guids[0] = "00000000-0000-0000-0000-000000000000";
                        names[0] = "";
                        values[0] = "0";
                        isNullIndex = true;
                    }

                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        i++;
                        guids[i] = cur.getGuid("GUID");
                        names[i] = cur.getStr("Name");
                        // The exchange rate is stored as a price-formatted string, not as a
                        // number.
                        values[i] = ArbDbFormat.price(cur.getDouble("CurrencyVal"));
                        if (cur.getBool("IsDef"))
                            defaultIndex = i;
                        cur.moveToNext();
                    }

                    execute(activity, guids, names, values);
                } finally {
                    if (cur != null)
                        cur.close();
                }
            } catch (Exception ex) {
                // Query or fill errors are logged under Acc229 and swallowed, leaving the spinner
                // unfilled.
                Global.addError("Acc229", ex);
            }
        }

        /**
         * Selects the blank entry when one was added; otherwise it selects the recorded default
         * row. Exceptions are logged and swallowed.
         */
        public void setDefault() {
            try {
                if (isNullIndex)
                    setSelection(0);
                else
                    setSelection(defaultIndex);
            } catch (Exception ex) {
                Global.addError("Acc229", ex);
            }
        }
    }
