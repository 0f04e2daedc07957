/*
 * Search field over the Parts table. execute sets the table, the language-dependent name fields,
 * code visibility and an IsView=1 filter, then starts the base search on the sync connection.
 * openCard and getCardText offer the parts card, and getBoxAdapter builds the PartsAdapter used
 * for results.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PartsEdit extends ArbDbSearchEdit
{
        public PartsEdit(Context context)
        {
                super(context);
        }

        public PartsEdit(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
        }

        public PartsEdit(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
        
        public void execute(ArbDbStyleActivity activity)
        {
                // These inherited settings are read by the base execute call at the end, so they
                // must be assigned before it; no barcode or extra-value columns are set here.
                tableName = "Parts";
                
                nameField = Global.getFieldName();
                latinNameField = Global.getFieldLatinName();
                                                                        
                isShowCode = Setting.isShowCode; 

                whereField = "(IsView=1)";
                                                
                execute(activity, Global.conSync(), 0);                             
        }
        
        @Override
        public Class<?> openCard()
        {               
                // The parts card is offered only outside sync mode and Distribution mode, and only
                // to users allowed card_parts; otherwise the method returns null.
                if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                {
                        return null;
                }
                
                if (ArbDbUser.isView("card_parts") == false)
                {
                        return null;
                }                
                
                return CardParts.class;
        }
                
        @Override
        public String getCardText()
        {
                return Global.getLang(R.string.card_parts);            
        }
           
        public ArbDbBoxAdapter getBoxAdapter(Dialog form, ArbDbSQL con, String SQL)
        {
                PartsAdapter adapter = new PartsAdapter();

                // The adapter gets no activity and an empty path, along with this field's
                // isShowCode and nameField and the global image-card setting.
                adapter.execute(null, form, con, SQL, isShowCode, "", nameField, -1, Setting.isShowImageCard);

                return adapter;
        }
}
