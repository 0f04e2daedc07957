/*
 * Search field over the Patients table with an optional caller filter. execute(activity, where)
 * sets the table, fixed name columns and a where clause combined with IsView=1, then starts the
 * base search on the sync connection. The one-argument execute passes an empty filter. openCard,
 * getCardText and getBoxAdapter supply the patients card and the result adapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPatients;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PatientsEdit extends ArbDbSearchEdit
{
        public PatientsEdit(Context context)
        {
                super(context);
        }

        public PatientsEdit(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
        }

        public PatientsEdit(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
        
        public void execute(ArbDbStyleActivity activity, String where)
        {
                tableName = "Patients";
                
                // Uses the fixed Name column and no Latin name, rather than the Global name fields
                // the other search fields use.
                nameField = "Name";
                latinNameField = "";           
                                                                        
                isShowCode = Setting.isShowCode; 

                whereField = where;
                // A caller condition is parenthesised and ANDed with the visibility filter: where
                // = "A = 1" gives "(A = 1) and (IsView=1)", while null or empty gives just
                // "(IsView=1)".
                whereField = (where == null || where.equals("")) ? "(IsView=1)" : "(" + where + ") and (IsView=1)";
                
                execute(activity, Global.conSync(), 0);                             
        }        
                
        public void execute(ArbDbStyleActivity activity)
        {
                execute(activity, "");                          
        }
        
        @Override
        public Class<?> openCard()
        {               
                // The card is available only outside sync mode and Distribution mode, and only to
                // users allowed card_patients; otherwise the method returns null.
                if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                {
                        return null;
                }
                
                if (ArbDbUser.isView("card_patients") == false)
                {
                        return null;
                }                
                
                return CardPatients.class;
        }
        
        @Override
        public String getCardText()
        {
                return Global.getLang(R.string.card_patients);            
        }
        
        public ArbDbBoxAdapter getBoxAdapter(Dialog form, ArbDbSQL con, String SQL)
        {
                PatientsAdapter adapter = new PatientsAdapter();

                adapter.execute(null, form, con, SQL, isShowCode, "", nameField, -1, Setting.isShowImageCard);

                return adapter;
        }        
}
