/*
 * Edits the server and customer-screen settings: whether the SQL and hosts servers run and their
 * ports, the customer message, the screen-saver timer, the customer and price screen choices, and
 * a logo image for the customer screen. onCreate finds the widgets, startSettingComponent hides
 * rows and disables options by app mode, demo state and database type, and setSettingComponent
 * copies the inherited setting values into the widgets. writeSettingComponent copies them back.
 * The logo is an image file keyed by screenLogoGUID; picking, resizing, saving and deleting it go
 * through onActivityResult, saveImage1, loadImage1 and deleteImage1.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.ScreenSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

public class SettingServer extends Setting
{
    private PriceSpinner spinnerPriceScreen;
    private ScreenSpinner spinnerScreen;

    private CheckBox checkServerSQL;
    private CheckBox checkServerHosts;
    private CheckBox checkScreenServiceMat;

    private ArbDBEditText editPortSQL;
    private ArbDBEditText editPortHosts;
    private ArbDBEditText editCustomerMes;
    private ArbDBEditText editTimerScreenSaver;

    private ImageView imageCard1;

    private Bitmap bmpCard1;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        setContentView(R.layout.setting_server);

        try {

            ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());

            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText(R.string.server_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            Global.setLayoutLang(this, R.id.layout_main);

            Global.setColorLayout(this, R.id.layout_main, true);

            // The spinners are set up with execute here, before setSettingComponent selects their
            // stored indexes further down.
            spinnerScreen = (ScreenSpinner)findViewById(R.id.spinnerScreen);
            spinnerScreen.execute(this);

            spinnerPriceScreen = (PriceSpinner)findViewById(R.id.spinnerPriceScreen);
            spinnerPriceScreen.execute(this, false);

            checkServerSQL = (CheckBox)findViewById(R.id.checkServerSQL);
            checkServerHosts = (CheckBox)findViewById(R.id.checkServerHosts);
            checkScreenServiceMat = (CheckBox)findViewById(R.id.checkScreenServiceMat);

            editPortSQL = (ArbDBEditText) findViewById(R.id.editPortSQL);
            editPortHosts = (ArbDBEditText) findViewById(R.id.editPortHosts);
            editCustomerMes = (ArbDBEditText)findViewById(R.id.editCustomerMes);
            editTimerScreenSaver = (ArbDBEditText)findViewById(R.id.editTimerScreenSaver);

            // Must follow the lookups above, because it disables the check boxes and wires the
            // image views; setSettingComponent then fills the widgets.
            startSettingComponent();
            setSettingComponent();
        }
        catch (Exception ex)
        {
            Global.addError("Acc330", ex);
            // Any failure while building the screen is logged and the screen is closed through
            // errorSettingClose.
            errorSettingClose();
        }
    }

    private void startSettingComponent()
    {
        // The checks run one after another and can overlap: Catalogue and Display hide the server
        // rows here and the screen row in the third check, while Business1 keeps the SQL server
        // rows but hides the hosts rows, the service-mat row and the screen row.
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
        {
            findViewById(R.id.layoutServerSQL).setVisibility(View.GONE);
            findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutPortServerSQL).setVisibility(View.GONE);
            findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutScreenServiceMat).setVisibility(View.GONE);
        }

        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
        {
            findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
            findViewById(R.id.layoutScreenServiceMat).setVisibility(View.GONE);
            findViewById(R.id.layoutScreen).setVisibility(View.GONE);
        }

        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
        {
            findViewById(R.id.layoutScreen).setVisibility(View.GONE);
        }

        // In demo mode the check boxes stay visible but cannot be changed.
        if (ArbDbSecurity.isDemo())
        {
            checkServerSQL.setEnabled(false);
            checkServerHosts.setEnabled(false);
        }

        setImageCompany();
    }

    private void setSettingComponent()
    {
        spinnerScreen.setSelection(indexCustScreen);
        spinnerPriceScreen.setIndex(indexPriceScreen);
        checkServerSQL.setChecked(isRunServerSQL);
        checkServerHosts.setChecked(isRunServerHosts);
        checkScreenServiceMat.setChecked(isScreenServiceMat);

        editPortSQL.setText(Integer.toString(portSQL));
        editPortHosts.setText(Integer.toString(portHosts));
        editCustomerMes.setText(customerMes);
        editTimerScreenSaver.setInt(timerScreenSaver);

    }

    @Override
    public void writeSettingComponent()
    {
        // The parent version runs first, then the values on this screen are copied into the
        // inherited fields.
        super.writeSettingComponent();
        try {
            isRunServerSQL = checkServerSQL.isChecked();
            isRunServerHosts = checkServerHosts.isChecked();
            isScreenServiceMat = checkScreenServiceMat.isChecked();

            // Ports and the timer are read back as integers, matching how setSettingComponent
            // wrote them with Integer.toString and setInt.
            portSQL = editPortSQL.getInt();
            portHosts = editPortHosts.getInt();
            customerMes = editCustomerMes.getStr();
            timerScreenSaver = editTimerScreenSaver.getInt();

            indexCustScreen = spinnerScreen.getIndex();
            indexPriceScreen = spinnerPriceScreen.getIndex();


        }
        catch (Exception ex)
        {
            Global.addError("Acc330", ex);
        }
    }

    private void setImageCompany()
    {
        imageCard1 = (ImageView)findViewById(R.id.imageCard);
        // The tag selects the action in image_click: 1 opens the file manager, 0 deletes the logo.
        imageCard1.setTag(1);

        TextView textCardImage = (TextView)findViewById(R.id.textCardImage);
        textCardImage.setText(getLang(R.string.customer_screen) + "\n" + "500*500");

        ImageView imageDeleteCard1 = (ImageView)findViewById(R.id.imageDeleteImage);
        imageDeleteCard1.setTag(0);

        // Only with a SQLite2 or MySQL main database can the logo be changed or deleted; otherwise
        // the image has no click handler and the delete icon is hidden.
        if (Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 || Global.getTypeMain() == ArbSQLClass.TypeSQL.MySQL)
        {
            imageCard1.setOnClickListener(new image_click());
            imageDeleteCard1.setOnClickListener(new image_click());
        }
        else
        {
            imageDeleteCard1.setVisibility(View.GONE);
        }

        loadImage1(screenLogoGUID);
    }

    private void deleteImage1()
    {
        try {

            ArbDbSdcard.deleteImage(screenLogoGUID);
            // The saved file is removed first, then the key is reset so no later load or save uses
            // the old one.
            screenLogoGUID = "00000000-0000-0000-0000-000000000000";
        }
        catch (Exception ex)
        {
            Global.addError("Acc661", ex);
        }
    }

    private class image_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // setImageCompany stored the tag as an Integer, so it is unboxed here.
            int tag = (Integer)v.getTag();

            if(tag == 2)
            {
                Global.openFileManger(SettingServer.this, 4);

                TextView textCardImage = (TextView)findViewById(R.id.textCardImage);
                // Index 2 of the customer screen uses a 40*40 image and any other index 500*500,
                // the sizes saveImage1 resizes to.
                if (spinnerScreen.getIndex() == 2)
                {
                    textCardImage.setText(getLang(R.string.customer_screen) + "\n" + "40*40");
                }
                else
                {
                    textCardImage.setText(getLang(R.string.customer_screen) + "\n" + "500*500");
                }
            }
            else if(tag == 1)
                Global.openFileManger(SettingServer.this);
            else if(tag == 0)
            {
                deleteImage1();

                String screenGUID = "00000000-0000-0000-0000-000000000000";

                // Loads with the reset key, so the view shows the default card image and hides the
                // delete icon whenever loadImageSystem returns no bitmap.
                loadImage1(screenGUID);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5 with RESULT_OK is handled; any other result leaves the current logo
        // as it is.
        if (requestCode == 5)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    bmpCard1 = ArbImage.getBitmapSdcard(this, data);

                    if (bmpCard1 != null)
                    {
                        imageCard1.setImageBitmap(bmpCard1);
                        findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                        // A fresh key is assigned before saveImage1, so the picked bitmap is
                        // stored under its own file, and the delete icon is shown again.
                        screenLogoGUID = Global.newGuid();
                        saveImage1();
                    }
                }
                catch (Exception ex)
                {
                    Global.addError("Acc657", ex);
                }
            }
        }
    }

    private void loadImage1(String strGUID)
    {
        try
        {
            Bitmap bmp = ArbDbSdcard.loadImageSystem(strGUID);

            if (bmp == null)
            {
                imageCard1.setImageResource(R.drawable.arb_db_image_card);
                findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
            }
            else
            {
                imageCard1.setImageBitmap(bmp);
                findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
            }

            // Clearing the picked bitmap means saveImage1 writes nothing until a new image is
            // chosen.
            bmpCard1 = null;
        }
        catch (Exception ex)
        {
            Global.addError("Acc658", ex);
        }
    }

    private void saveImage1()
    {
        try
        {
            if (bmpCard1 != null)
            {
                // The stored size follows the selected customer screen: with index 2 a 64*64 pick
                // becomes 40*40, with any other index an 800*600 pick becomes 500*500; a bitmap
                // already at the target size is saved unchanged.
                if (spinnerScreen.getIndex() == 2)
                {
                    if (bmpCard1.getWidth() != 40 || bmpCard1.getHeight() != 40)
                        bmpCard1 = ArbImage.getResizedBitmap(bmpCard1, 40, 40);
                }
                else
                {
                    if (bmpCard1.getWidth() != 500 || bmpCard1.getHeight() != 500)
                        bmpCard1 = ArbImage.getResizedBitmap(bmpCard1, 500, 500);
                }

                ArbDbSdcard.saveImageSystem(bmpCard1, screenLogoGUID);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Acc660", ex);
        }
    }


}
