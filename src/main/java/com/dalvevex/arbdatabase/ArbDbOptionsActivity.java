/*
 * Fills a panel with one checkbox per row of a query, keeping each row's GUID and Name columns in
 * two arrays indexed alike. startOption builds the panel through getPartMain in checkbox mode,
 * then loadOption restores ticks from settings. getOption and getOptionMSSQL turn the ticked rows
 * into quoted GUID lists, and saveOption writes each tick back. Boxes are found again by their
 * displayed name through getCheckBoxPart, so restartButtonMain must have set up the inherited
 * arrays before startOption runs.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ArbDbOptionsActivity extends ArbDbPartActivity {

    /**
     * Prefix for setting keys, joined by "_" to the option name, e.g. "X" and "Cash" give the key
     * "X_Cash".
     */
    public String optionSaveGUID = "";
    public String[] optionGUID;
    public String[] optionName;

    /**
     * Returns the number of rows read, or the count reached before a failure, which is logged as
     * DB211.
     */
    public int startOption(ArbDbSQL con, String query, int layoutBut, int title){

        int count = 0;

        try {

            LinearLayout layout= findViewById(layoutBut);
            layout.setVisibility(View.VISIBLE);

            String guid;
            String name;
            ArbDbCursor cursor = null;
            try {

                cursor = con.rawQuery(query);
                int stc = 0;

                int countRow = cursor.getCountRow();
                // Sized from the row count up front; the loop fills slot stc-1, so index 0 holds
                // the first row.
                optionGUID = new String[countRow];
                optionName = new String[countRow];

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    stc ++;

                    guid= cursor.getGuid("GUID");
                    name=cursor.getStr("Name");

                    optionGUID[stc-1] = guid;
                    optionName[stc-1] = name;

                    cursor.moveToNext();

                    count++;

                } // End while

            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

            View inflater = getPartMain(ArbDbGlobal.getLang(title), optionGUID, optionName, false, false);

            layout.addView(inflater);

            // Runs after the boxes exist; they are created checked, so each box found takes its
            // saved value, defaulting to checked.
            loadOption();

        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB211", ex);
        }

        return count;

    }

    public String getOption(){

        String result = "";

        try {

            // Throws if startOption has not filled the arrays; the catch logs DB210 and yields an
            // empty string.
            for(int i=0; i<optionGUID.length; i++){

                CheckBox box = getCheckBoxPart(optionName[i]);

                if (box!= null && box.isChecked()){

                    // Two ticked GUIDs A and B give 'A', 'B'; nothing ticked gives "".
                    if (!result.equals(""))result += ", ";

                    result += "'" + optionGUID[i] + "'";

                }

            } // End For

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB210", ex);
            return "";
        }

        return result;

    }

    /**
     * Same selection as getOption, but with each quote doubled and the list wrapped: A and B give
     * (''A'', ''B''), a form that fits inside another quoted string. No ticks give "".
     */
    public String getOptionMSSQL(){

        String result = "";

        try {

            for(int i=0; i<optionGUID.length; i++){

                CheckBox box= getCheckBoxPart(optionName[i]);

                if (box!= null && box.isChecked()){

                    if (!result.equals(""))
                        result += ", ";

                    result += "''" + optionGUID[i] + "''";

                }

            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB210", ex);
        }

        if (!result.equals(""))
            result="("+result+")";

        return result;

    }

    private void loadOption() {

        try {

            for (int i = 0; i < optionGUID.length; i++) {

                CheckBox box = getCheckBoxPart(optionName[i]);

                // Only boxes that are currently ticked are restored; an unticked box keeps its
                // state.
                if (box != null && box.isChecked()) {

                    box.setChecked(ArbDbSetting.getBool(optionSaveGUID + "_" + optionName[i], true));

                }

            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB213", ex);
        }

    }

    public void saveOption() {

        if (optionGUID == null)return;

        try {

            for (int i = 0; i < optionGUID.length; i++) {

                CheckBox box = getCheckBoxPart(optionName[i]);

                if (box != null) {

                    ArbDbSetting.setBool(optionSaveGUID + "_" + optionName[i], box.isChecked());

                }

            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB214", ex);
        }

    }

}
