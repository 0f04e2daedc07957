/*
 * Search-result adapter for the employee picker: it runs the base adapter's setup unchanged and
 * then sets the row image to the employees drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class EmployeesAdapter extends ArbDbBoxAdapter
    {
        @Override
        public void execute(ArbDbStyleActivity activity, Dialog dlgSearch, ArbDbSQL sql, String nameData, boolean isShowCode, String query, String whereField1, int headType, boolean isShowImage)
        {
            super.execute(activity, dlgSearch, sql, nameData, isShowCode, query, whereField1, headType, isShowImage);
            // Assigned after the base call returns, so this drawable stands even if the base setup
            // set imageID itself.
            imageID = R.drawable.employees;
        }
    }
