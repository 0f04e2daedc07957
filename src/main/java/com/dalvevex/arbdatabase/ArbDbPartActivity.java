/*
 * Builds titled panels of buttons or checkboxes from parallel GUID and name arrays, and tracks
 * them in shared slot arrays. restartButtonMain allocates the slots and resets the counters.
 * getPartMain then adds one button or checkbox per non-empty GUID, and each button's tag is its
 * slot number. A click reads that slot and hands it to clickPart for subclasses. In some modes a
 * long press checks the Fav table on a background thread, asks on the UI thread whether to add or
 * remove the favourite, and runs the delete or insert on another background thread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArbDbPartActivity extends ArbDbStyleActivity {

    /**
     * -1 means nothing has been added yet; the pre-increments in getPartMain make the first button
     * and the first checkbox both index 0.
     */
    private int indexButton = -1;
    private int indexCheck = -1;
    /**
     * Slot n holds the GUID and name of the button tagged n, filled as buttons are added.
     */
    private ArbDbClass.TButton[] buttons;
    private CheckBox[] checkBox;

    /**
     * Enables the long-press favourites toggle, and it takes effect only in Account, Business1 or
     * POS mode.
     */
    public boolean isEnableFAV = false;

    /**
     * Must run before any part is built: it allocates 255 button slots and 255 checkbox slots and
     * resets both counters, so tags restart at 0. Adding more than 255 entries makes the array
     * writes throw, and the error is logged.
     */
    public void restartButtonMain(){

        try {

            indexCheck = -1;
            indexButton = -1;

            buttons=new ArbDbClass.TButton[255];
            checkBox =new CheckBox[255];

            for(int i=0; i<buttons.length; i++){
                buttons[i] = new ArbDbClass.TButton();
                buttons[i].num = 0;
                buttons[i].guid = "";
                buttons[i].name = "";
            }

            for (int i=0; i<25; i++) checkBox[i] = null;

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB093", ex);
        }

    }

    public View getButtonMain(String name, int number, int icon, boolean isVertical){

        try {

            // "-" yields a separator view instead of a button, and it takes no tag or slot.
            if (name.equals("-")){

                return getLayoutInflater().inflate(R.layout.arb_db_main_border, null);

            }

            LayoutInflater inflater = getLayoutInflater();

            View mainV;

            if (ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos)
                mainV= inflater.inflate(R.layout.arb_db_main_button_smart, null);
            else {
                if (isVertical)
                    mainV = inflater.inflate(R.layout.arb_db_main_button_vertical, null);
                else
                    mainV = inflater.inflate(R.layout.arb_db_main_button, null);
            }

            ArbDbButton button =  mainV.findViewById(R.id.arb_db_button_main);
            button.setText(name);
            // The tag is the slot in buttons that button_part_clicker reads back on click.
            button.setTag(number);
            button.setOnClickListener(new button_part_clicker());
            if ((ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Account
                    || ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1
                    || ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.POS) && isEnableFAV)
            {
                button.setOnLongClickListener(new button_part_latin_clicker());
            }

            if (ArbDbSetting.isShowIcon && icon!=0){

                boolean isShowImage = true;

                // Vertical and SmartPos buttons place the icon above the text.
                if (isVertical || ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos) button.isTop = true;

                // No icon on horizontal phone buttons when auto rotate is on
                if ((ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1) && !isVertical
                    && !ArbDbGlobal.isTab(this) && ArbDbSetting.isAutoRotate){

                    isShowImage=false;

                }

                if (isShowImage) button.setImage(this, icon);

            }

            return mainV;

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB094", ex);
        }

        return null;

    }

    /**
     * Parses the number from the tag and passes that slot to clickPart.
     */
    private class button_part_clicker implements View.OnClickListener{
        public button_part_clicker() {
            super();
        }

        public void onClick(View v) {
            try {
                int number = Integer.parseInt(v.getTag().toString());
                clickPart(buttons[number]);
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB102", ex);
            }
        }
    }

    private class button_part_latin_clicker implements View.OnLongClickListener{
        public button_part_latin_clicker() {
            super();
        }

        public boolean onLongClick(View v) {
            try {

                // Captured as final so the background thread and the dialog both refer to the same
                // slot.
                final int but = Integer.parseInt(v.getTag().toString());

                Thread myThread = new Thread() {
                    @Override
                    public void run() {
                        try {

                            // True when the current user already has a Fav row for this button's
                            // GUID; the count runs off the UI thread and the dialog is posted back
                            // to it.
                            final boolean isVav = ArbDbGlobal.con().getCount("Fav",
                                    "ButGUID = '" + buttons[but].guid + "' and UserGUID = '" + ArbDbGlobal.userGUID + "'") > 0;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showQuestionFav(isVav, but);
                                }
                            });

                        } catch (Exception ex) {
                            ArbDbGlobal.addError("DB117", ex);
                        }
                    }
                };
                myThread.start();

            } catch (Exception ex) {
                ArbDbGlobal.addError("DB102", ex);
            }

            // Returning true consumes the long press, so no click follows it.
            return true;

        }
    }

    /**
     * Empty hook for subclasses to act on the pressed button's GUID and name.
     */
    public void clickPart(ArbDbClass.TButton but){

    }

    public void startPart(){

    }

    /**
     * Fills the slot at indexCheck, which the caller advances first. Each box starts checked and
     * carries the GUID as its tag and the name as its text, and getCheckBoxPart matches on that
     * text later.
     */
    private View getCheckMain(String guid, String name){

        try {

            View main = getLayoutInflater().inflate(R.layout.arb_db_main_check, null);
            checkBox [indexCheck]=main.findViewById(R.id.arb_db_check_main);
            checkBox [indexCheck].setText(name);
            checkBox [indexCheck].setTag(guid);
            checkBox [indexCheck].setChecked(true);

            return main;

        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB095", ex);
        }
        return null;
    }

    /**
     * True when at least one entry is neither "" nor "-": {"-", ""} gives false and {"-", "Sales"}
     * gives true.
     */
    public boolean checkPartMain(String[] but){

        try {

            boolean isExist = false;

            for (int i = 0; i < but.length; i++) {

                if (!but[i].equals("") && !but[i].equals("-")) {
                    isExist = true;
                    break;
                }

            }

            return isExist;

        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB096", ex);
        }
        return false;

    }

    public View getPartMainButton(String title, String[] guid, String[] name, boolean smart) {

        try {

            // Zero icons mean no image, since getButtonMain draws only nonzero icons.
            int[] icon = new int[guid.length];
            for(int i=0; i<icon.length; i++) icon[i] = 0;

            return getPartMain(title, guid, name, true, icon, smart);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB097", ex);
        }

        return null;
    }

    public View getPartMain(String title, String[] guid, String[] name, int[] icon, boolean smart){

        try {
            return getPartMain(title, guid, name, true, icon, smart);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB098", ex);
        }

        return null;
    }

    public View getPartMain(String title, String[] guid, String[] name, boolean isButton, boolean smart){

        try {
            int[] icon = new int[guid.length];
            for(int i=0; i<icon.length; i++) icon[i] = 0;

            return getPartMain(title, guid, name, isButton, icon, smart);

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB099", ex);
        }

        return null;
    }

    /**
     * Entries with an empty GUID are skipped and use no index, so the name and icon at that
     * position are skipped too. Buttons and checkboxes go into the same layout_button container.
     */
    public View getPartMain(String title, String[] guid, String[] name, boolean isButton, int[] icon, boolean isVertical){

        try {

            LayoutInflater inflater = getLayoutInflater();

            View v;

            if (isVertical)
                v = inflater.inflate(R.layout.arb_db_main_part_vertical, null);
            else
                v = inflater.inflate(R.layout.arb_db_main_part, null);

            TextView caption = v.findViewById(R.id.arb_db_text_part);
            caption.setText(title.toUpperCase());

            LinearLayout.LayoutParams params;
            LinearLayout layoutPart = v.findViewById(R.id.arb_db_layout_part);
            // Vertical parts take the full width and wrap their height; horizontal parts get zero
            // width with weight 1, so parts in one row share its width equally.
            if (isVertical) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = (float) 1;
            }
            layoutPart.setLayoutParams(params);

            for(int i=0; i<guid.length; i++){

                if (isButton) {
                    if(!guid[i].equals("")){
                        LinearLayout layout = v.findViewById(R.id.layout_button);
                        // The index is advanced before the slot is filled, and getButtonMain reads
                        // buttons only on a later click. After a restart, the first non-empty GUID
                        // gets tag 0.
                        layout.addView(getButtonMain(name[i], ++indexButton,icon[i], isVertical));
                        buttons[indexButton].guid = guid[i];
                        buttons[indexButton].name = name[i];
                    }
                } else {
                    if(!guid[i].equals("")) {
                        LinearLayout layoutCheck  = v.findViewById(R.id.layout_button);
                        indexCheck = indexCheck + 1;
                        View vGUID = getCheckMain(guid[i], name[i]);
                        if (vGUID!=null) layoutCheck.addView(vGUID);
                    }
                } //Check

            }

            return v;

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB170", ex);
        }

        return null;

    }

    /**
     * Returns the first box whose text equals name ignoring case, or null when none match. With
     * duplicate names, later boxes are never returned.
     */
    public CheckBox getCheckBoxPart(String name){

        try {

            for(int i = 0; i< checkBox.length; i++){

                if (checkBox[i]!=null)
                    if (checkBox[i].getText().toString().toLowerCase().equals(name.toLowerCase()))
                        return checkBox[i];
            }

        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB101", ex);
        }

        return null;

    }

    private void showQuestionFav(final boolean isVav, final int but){

        try {

            String sms = isVav
                    ? getLang(R.string.mes_want_delete_favorites)
                    : getLang(R.string.mes_want_add_favorites);

            AlertDialog.Builder builder= new AlertDialog.Builder(this);

            builder.setMessage(sms);
            // The dialog cannot be dismissed outside its buttons, so it closes only through OK or
            // Cancel; Cancel does nothing.
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        saveQuestionFav(isVav, but);
                    }
                }
            );
            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }
            );
            builder.create().show();

        }
        catch (Exception ex) {
            ArbDbGlobal.addError("DB102", ex);
        }

    }

    private void saveQuestionFav(final boolean isVav, final int but){

        Thread myThread;

        myThread = new Thread() {
            @Override
            public void run() {
                try {

                    // isVav reflects the state when the dialog opened: an existing row is deleted,
                    // otherwise a new one is inserted.
                    if (isVav){

                        String query = "delete from Fav where ButGUID = '" + buttons[but].guid + "' and UserGUID = '" + ArbDbGlobal.userGUID + "'";
                        ArbDbGlobal.con().execute(query);

                    }
                    else {

                        // The next Number is the current maximum plus one, e.g. 7 gives 8.
                        int number = ArbDbGlobal.con().getValueMax("Fav", "Number", "") + 1;

                        // Escape quotes so button names cannot break the statement
                        String butName = String.valueOf(buttons[but].name).replace("'", "''");

                        String query = " insert into Fav ";

                        query += " (Number, GUID, ButGUID, Name, UserGUID) ";
                        query += " values ";
                        query +=  " (" + Integer.toString(number) + ", '" + ArbDbGlobal.newGuid() + "', '" + buttons[but].guid + "', '" + butName + "', '" + ArbDbGlobal.userGUID  + "')" ;

                        ArbDbGlobal.con().execute(query);

                    }

                } catch (Exception ex) {
                    ArbDbGlobal.addError("DB117", ex);
                }

            }
        };
        myThread.start();

    }

}
