/*
 * Fills a spinner from the fixed item list Const.itemsContactPrinter rather than from a database
 * query, so it needs no table, filter or cursor.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ContactPrinterSpinner extends ArbDbSpinner
    {

        public ContactPrinterSpinner(Context context) {
            super(context);
        }

        public ContactPrinterSpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        /**
         * Any exception while loading the items is logged under code Acc229 and swallowed, so the
         * caller gets no error signal and the spinner keeps its earlier contents.
         */
        public void execute(final ArbDbStyleActivity activity)
        {
            try
            {
                execute(activity, null, Const.itemsContactPrinter);
            }
            catch (Exception ex)
            {
                Global.addError("Acc229", ex);
            }
        }

    }
