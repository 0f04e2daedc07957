/*
 * Box adapter for materials in POS screens: getConnection returns Global.conSync(), and execute
 * forwards its arguments to the base setup and then sets imageID to the material drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosMaterialsAdapter extends ArbDbBoxAdapter
{
        public ArbDbSQL getConnection()
        {
                return Global.conSync();
        }
        
        public void execute(ArbDbStyleActivity activity, Dialog form, ArbDbSQL con, String SQL, boolean isShowCode, String path, String nameField, int boxIDName, boolean isShowImage)
        {                                
                super.execute(activity, form, con, SQL, isShowCode, path, nameField, boxIDName, isShowImage);                
                imageID = R.drawable.material;
        }                   
        
        /**
         * Returns true unconditionally, without reading the isShowImage argument given to execute.
         */
        @Override
        public boolean isLoadImage()
        {           
                return true;
        }        
}
