/*
 * Search field over PosPatterns with a per-user restriction. execute sets the table, name fields,
 * Ord ordering and an IsView=1 filter, and starts the base search on Global.con().
 * setDefaultReport appends the user's pattern condition to whereField, and execute resets
 * whereField, so a condition added before execute is lost. getReportGUID returns a SQL fragment
 * limiting another table's PosPatternsGUID to the user's list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPatternsEdit extends ArbDbSearchEdit
{        
        public PosPatternsEdit(Context context)
        {
                super(context);
        }

        public PosPatternsEdit(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
        }

        public PosPatternsEdit(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
        
        public void execute(ArbDbStyleActivity activity)
        {
                tableName = "PosPatterns";
                
                nameField = Global.getFieldName();
                latinNameField = Global.getFieldLatinName();
                
                orderField = "Ord";
                
                isShowCode = Setting.isShowCode; 

                whereField = "(IsView=1)";

                // Uses Global.con() rather than the Global.conSync() that the other search fields
                // in this package use.
                execute(activity, Global.con(), 0);                             
        }
        
        public ArbDbBoxAdapter getBoxAdapter(Dialog form, ArbDbSQL con, String SQL)
        {
                PosPatternsAdapter adapter = new PosPatternsAdapter();

                adapter.execute(null, form, con, SQL, isShowCode, "", nameField, -1, Setting.isShowImageCard);

                return adapter;
        }
        
        public void setDefaultReport()
        {                
                String condition = User.getPosPatternsWhere();
        
                // An empty condition leaves the filter as it is; otherwise the condition is
                // concatenated directly after (IsView=1), so it must start with its own connector,
                // and a second call appends it again.
                if (condition.equals(""))
                {
                
                }
                else
                {
                        whereField += condition;
                                                                
                        setColorUsers();                        
                }        
        }
                
        public String getReportGUID(String tableName)
        {               
                // No restriction applies for admins or when isShowPatternsOnly is off.
                if (User.isAdmin == true || User.customize.isShowPatternsOnly == false)
                {
                        return "";
                }
                
                String guid = getGUID();
                
                // The method also returns empty unless getGUID() gives the all-zero GUID, and when
                // posListGUID is empty.
                if (guid.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                        return "";
                }
                
                String posListGUID = User.posListGUID;
                
                if (posListGUID.equals(""))
                {
                        return "";
                }        
                
                // posListGUID is inserted verbatim after in, so it must already be a parenthesised
                // list; for example, tableName Bills gives " and Bills.PosPatternsGUID in "
                // followed by that list.
                return " and " + tableName + ".PosPatternsGUID in " + posListGUID;                        
        }
}
