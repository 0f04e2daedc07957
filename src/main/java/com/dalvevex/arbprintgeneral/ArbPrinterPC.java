/*
 * Represents a PC printer, whose only added behaviour fills the given spinner from the
 * printer_list_pc resource through loadModel2.
 */
package com.dalvevex.arbprintgeneral;

import android.widget.Spinner;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class ArbPrinterPC extends ArbPrinterBase {
   public	ArbPrinterPC(ArbCompatActivity act)
   {
      super(act);
   }
   
   public void loadModel(Spinner mSpnSeries)
   {
      loadModel2(mSpnSeries,
         R.array.printer_list_pc,0);
   }
}
