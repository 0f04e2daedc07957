/*
 * Spinner of units filled from Const.itemsUnits. getUnity turns the selected index into a text
 * fragment for callers.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitySpinner extends ArbDbSpinner {
    //**************************************************************************************************************
    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnitySpinner(Context context) {
        super(context);
    }
    //**************************************************************************************************************
    public void execute(ArbDbStyleActivity a){
        try {
            execute(a, null, Const.itemsUnits);
        } catch (Exception er) {
            Global.addError("Acc229", er);
        }
    }
    //**************************************************************************************************************
    public String getUnity(){
        int selID = getIndex();
        // Index 0 returns the column reference Materials.DefUnit rather than a number, so callers
        // get an expression to embed, not a value.
        if(selID == 0)
            return "Materials.DefUnit";
        else
        {
            // Other indexes move down by one: index 1 gives "0" and index 3 gives "2", so list
            // position k+1 maps to unit number k.
            selID--;
            return Integer.toString(selID);
        }
    }

}
