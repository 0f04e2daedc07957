/*
 * Box adapter that colors rows by bill state. execute runs the base setup with Name as the name
 * field. loadRow reads the StateBill integer from the given cursor and sets the color of row[i].
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosMapAdapter extends ArbDbBoxAdapter
{
        public void execute(ArbDbStyleActivity activity, Dialog form, ArbDbSQL con, String SQL, boolean isShowCode, String path, String nameField, int boxIDName, boolean isShowImage)
        {                       
                // The nameField argument is ignored; Name is always passed instead.
                super.execute(activity, form, con, SQL, isShowCode, path, "Name", boxIDName, isShowImage);
        } 
        
        @Override
        public void loadRow(ArbDbCursor c, int i)
        {
                try
                {
                        int state = c.getInt("StateBill");
                        
                        // State 2 and state 3 each get their own fixed color and every other value
                        // gets a third, so every successful read assigns a color.
                        if (state == 2)
                        {
                                row[i].color = 0xffacc8e1;
                        }
                        else if (state == 3)
                        {                                                
                                row[i].color = 0xffe77980;
                        }                                             
                        else
                        {
                                row[i].color = 0xffffffff;                                                                           
                        }                            
                }
                catch (Exception e)                
                {
                        // If reading StateBill fails, the error is logged as Acc508 and
                        // row[i].color is left as it was.
                        Global.addError("Acc508", e);
                }                                   
        }         
}
