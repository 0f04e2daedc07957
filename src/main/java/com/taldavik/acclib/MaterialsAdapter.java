/*
 * Box adapter for material rows: execute passes every argument unchanged to the base adapter
 * setup. It then sets imageID to the material drawable, so the only thing this override changes is
 * the image resource used for rows.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsAdapter extends ArbDbBoxAdapter
{
        public void execute(ArbDbStyleActivity activity, Dialog form, ArbDbSQL con, String SQL, boolean isShowCode, String path, String nameField, int boxIDName, boolean isShowImage)
        {                                
                super.execute(activity, form, con, SQL, isShowCode, path, nameField, boxIDName, isShowImage);                
                imageID = R.drawable.material;
        }                   
}
