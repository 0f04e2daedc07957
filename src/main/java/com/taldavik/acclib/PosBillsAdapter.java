/*
 * Box adapter for bill rows: execute forwards every argument unchanged to the base adapter setup
 * and only afterwards sets imageID to the bills drawable, the one thing it adds.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosBillsAdapter extends ArbDbBoxAdapter
{
        public void execute(ArbDbStyleActivity activity, Dialog form, ArbDbSQL con, String SQL, boolean isShowCode, String path, String nameField, int boxIDName, boolean isShowImage)
        {                                
                super.execute(activity, form, con, SQL, isShowCode, path, nameField, boxIDName, isShowImage);                                
                imageID = R.drawable.bills;                
        }                   
}
