/*
 * Runs the main screen from opening the database connection through login and first-run setup.
 * openConnection connects on a worker thread, then goes on to showProgram, the optional language
 * dialog and showLogin, or else falls back to showDatabaseManagement. setUserSql checks a login
 * against the Users or Hosts table and ends in setUser and login, which wire the menu views and
 * may open the start-database dialog. Views carry integer tags that main_click and the dialog
 * clickers parse to pick an action. Shared state sits in ArbDbGlobal and ArbDbSetting fields, and
 * steps that run on background threads post their UI work with runOnUiThread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;

public class ArbDbMainActivity extends ArbDbMainBaseActivity
{
    /**
     * Integer tags placed on views by startMenu and startSetting and read back in main_click. A
     * view's tag must equal one of these values for its click to do anything, because main_click
     * ignores any other value.
     */
    private final int menuID = 0, grayID = 1, blueID = 2, greenID = 3, calcID = 4,
        socketID = 6, balanceID = 10, printerID = 11, activeID = 12;
    /**
     * Public, unlike the other tags. startSetting gives it to the settings image, and main_click
     * routes it to showSetting.
     */
    public final int settingID = 7;

    /**
     * dialogStartDB is rebuilt on each startDB call, and languageDialog on each startLanguage
     * call. The clickers and the language confirmation reach these fields to dismiss the dialog
     * that is open.
     */
    private Dialog dialogStartDB, languageDialog;
    /**
     * Both spinners live inside dialogStartDB and are assigned in startDB. start_db_clicker reads
     * them, so they must be set before any start-dialog button is pressed.
     */
    private ArbDbTypePartPos spinnerTypePos;
    private ArbDbCurrencySetupSpinner spinnerCurrencySetup;
    /**
     * Set by setDemo and read by updateBill. When true, a completed subscription purchase closes
     * the app through closeAll.
     */
    private boolean isCloseAppDemoBuy = false;
    /**
     * Created by showLogin. onActivityResult passes scan results for request code 9 to it, and
     * those results are dropped while it is still null.
     */
    ArbDbLogin loginDialog = null;
    /**
     * Guards the start dialog's dismiss listener, which calls show() again while this is true.
     * start_db_clicker clears it before dismissing, so that dismissal really closes the dialog.
     */
    private boolean isDialogStartDB = true;
    /**
     * Created on the first showDatabaseManagement call and reused after that. onActivityResult
     * sends request-code-8 scan results to it, but only once it exists.
     */
    public ArbDbDatabaseManagement databaseManagement;

    public ArbDbMainActivity()
    {
        super();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Publishes this activity globally after the base setup has run. Other code here reads
        // ArbDbGlobal.activity, for example the connection check in setUserSqlApp.
        ArbDbGlobal.activity = this;
    }

    //region Setting --------------------------------------------
    public void startSetting()
    {
        // The base setup runs first, then the optional settings image is wired.
        super.startSetting();
        try
        {
            // The view is looked up by resource name rather than by a compiled id. A result of 0
            // is taken to mean the layout has no such view, and then nothing is wired.
            int idSetting = ArbFile.getLayoutID(this, "imageSetting");
            if(idSetting != 0)
            {
                final ImageView imageSetting = (ImageView) findViewById(idSetting);
                imageSetting.setTag(settingID);
                imageSetting.setOnClickListener(new main_click());
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB063", ex);
        }
    }

    /**
     * Shared click handler for the main-screen views. It parses the view's tag as an integer and
     * compares it with the tag constants, so the tag must convert to a decimal string. Any
     * exception, including a bad or missing tag, is logged as DB076 and the click is dropped.
     */
    public class main_click implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            try
            {
                int id = Integer.parseInt(view.getTag().toString());
                if(id == activeID)
                    openActive1();
                else if (id == menuID)
                    showMenu(view);
                else if (id == calcID)
                    try
                    {
                        // Launches another installed app by its package name. If launching throws,
                        // the catch passes the same package name to ArbInternet.openApp.
                        Intent ILaunch = getPackageManager()
                                .getLaunchIntentForPackage("com.taldavik.scientific");
                        startActivity(ILaunch);
                    }
                    catch (Exception ex)
                    {
                        ArbInternet.openApp(ArbDbMainActivity.this, "com.taldavik.scientific");
                    }

                else if (id == socketID)
                    clickSocket();
                else if (id == printerID)
                    clickPrinter();
                else if (id == grayID)
                    setStyle(0);
                else if (id == blueID)
                    setStyle(1);
                else if (id == greenID)
                    setStyle(2);
                else if (id == settingID)
                    showSetting();
                else if (id == balanceID)
                    reloadBalance("balanceID");
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("DB076", ex);
            }
        }
    }

    /**
     * Handles the three buttons of the start-database dialog. Tag 2 calls startDemoDB, tag 1 calls
     * startAccountDef(true), and tag 0 only saves the choices.
     */
    private class start_db_clicker implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            try
            {
                // The currency and part-position choices are saved before the tag is read, so
                // every button stores them, including the one that adds no data.
                spinnerCurrencySetup.save();
                ArbDbSetting.setPartPosType1(spinnerTypePos.getIndex());
                // Cleared before dismiss(). If it were still true, the dismiss listener set up in
                // startDB would show the dialog again.
                isDialogStartDB = false;
                int index = Integer.parseInt(view.getTag().toString());
                if (index == 2) // Trial
                    startDemoDB(ArbDbMainActivity.this);
                else if (index == 1) // Simplified
                    startAccountDef(true);

                dialogStartDB.dismiss();
                // Runs after any of the three buttons, once the dialog has been dismissed.
                showStartHelp();
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("DB090", ex);
            }
        }
    }

    /**
     * Language buttons do not switch the language directly. They pass the button's tag index and
     * its visible label to setConfirmationLanguage, which asks the user to confirm first.
     */
    private class language_db_clicker implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                Button btn = (Button) view;
                int index = Integer.parseInt(view.getTag().toString());
                setConfirmationLanguage(index, btn.getText().toString());
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("DB092", ex);
            }
        }
    }

    /**
     * Long-pressing the title, which startMenu wires to this listener, calls showProcessorMes.
     * Returning true marks the long press as handled.
     */
    public class processor_click implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            showProcessorMes();
            return true;
        }
    }

    public void setStyle(int index)
    {

    }
    //endregion

    //region Login --------------------------------------------
    public boolean openConnection()
    {
                // An indeterminate progress dialog is shown on the calling thread while the
                // connection is opened on a worker thread.
                final ProgressDialog PD = ProgressDialog.show(this, "",
                        ArbDbGlobal.getLang(R.string.arb_meg_connect_please_wait), true);

                // The worker decides what comes next. On success it shows a 75% loading message,
                // reloads the database language and calls showProgram. On failure it opens
                // database management using the saved automatic-login flag.
                final Thread t = new Thread()
                {
                    @Override
                    public void run()
                    {
                        boolean value = false;
                        try
                        {
                            value = openConnection2();
                            if (value)
                            {
                                showMes(ArbDbGlobal.getLang(R.string.arb_loading) + " 75%");
                                reloadLanguageDB();
                                showProgram();
                            }
                            else
                            {
                                showDatabaseManagement(ArbDbSetting.isLogAutomaticallyDB, "");
                            }
                        }
                        catch (Exception ex)
                        {
                            ArbDbGlobal.addError("DB204", ex);
                        }
                        finally
                        {
                            // Cancelled in finally, so the progress dialog closes even when
                            // openConnection2 or the follow-up steps throw.
                            PD.cancel();
                        }
                    }
                };
                t.start();
        // The method returns right after starting the worker, before the connection attempt has
        // finished. The outcome is handled inside the thread, not by the caller.
        return false;
    }

    public void showDatabaseManagementTime(final boolean isLogAutomaticly, final String text)
    {
        // Waits one second (1000 ms) on a background thread, then opens database management on the
        // UI thread. The caller's thread is not blocked.
        final Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    ArbDbGlobal.sleepThread(1000L);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            showDatabaseManagement(isLogAutomaticly, text);
                        }
                    });
                }
                catch (Exception ex)
                {
                    ArbDbGlobal.addError("DB204", ex);
                }
            }
        };
        t.start();
    }

    public void showDatabaseManagement(final boolean isLogAutomaticly, final String text)
    {
        // Posted to the UI thread because openConnection's worker calls this method directly. The
        // automatic-login flag is saved before database management runs.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    ArbDbSetting.setIsLogAutomaticallyDB(isLogAutomaticly);
                    // The first call builds the management object and passes true to execute.
                    // Later calls reuse the same object and pass false, so its state carries over
                    // between calls.
                    if(databaseManagement == null)
                    {
                        databaseManagement = new ArbDbDatabaseManagement();
                        databaseManagement.execute(true, text);
                    }
                    else
                        databaseManagement.execute(false, text);
                }
                catch (Exception ex)
                {
                    ArbDbGlobal.addError("DB204", ex);
                }
            }
        });
    }

    /**
     * Synchronous version used by the openConnection worker. Any exception is logged as DB070 and
     * reported as false.
     */
    public boolean openConnection2()
    {
        ArbDbGlobal.addMes("++++++++openConnection");
        try
        {
            return ArbDbGlobal.openConnection(this);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB070", ex);
        }
        return false;
    }

    public void reloadLanguageReg()
    {
        super.reloadLanguageReg();
        // Billing is started only after the base class has reloaded the registered language.
        startBilling();
    }

    public void reloadLang()
    {
        try
        {
            // Picks which saved language index to load. When userGUID equals the fixed all-zero
            // GUID, the database language index is used. Any other GUID uses the user language
            // index.
            if(ArbDbGlobal.userGUID.equals("00000000-0000-0000-0000-000000000000"))
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
            else
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangUser);

            // The layout refresh is posted to the UI thread because this method may be called from
            // a background thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    reloadLanguageLayout();
                }
            });
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB071", ex);
        }
    }

    public void reloadSecurity()
    {
        try
        {
            // Security errors are logged as DB350 and never reach the caller.
            ArbDbSecurity.chackKey(this);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB350", ex);
        }
    }

    public void reloadLanguageLayout()
    {
        try
        {
            // Relabels the title layout in the current language before reloadTitle rewrites the
            // title and status texts.
            ArbDbGlobal.setLayoutLang(this, R.id.layout_title);
            reloadTitle();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB072", ex);
        }
    }

    public void showProgram()
    {
        // After the base class step, the UI thread either opens the language picker or goes
        // straight to login, depending on ArbDbSetting.startLangDB.
        super.showProgram();
        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (ArbDbSetting.startLangDB)
                        startLanguage();
                    else
                        showLogin();
                }
            });
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB073", ex);
        }
    }

    public void showLogin()
    {
        try
        {
            // A new ArbDbLogin is made on every call and replaces the one held before. Scan
            // results for request code 9 go to the newest instance.
            loginDialog = new ArbDbLogin();
            ArbDbGlobal.addMes("showLogin");
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB320", ex);
        }
    }

    /**
     * Gives each main-screen image its tag and a new main_click listener. It runs from login on
     * the UI thread, so it must be called after the main layout has been inflated.
     */
    public void startMenu()
    {
        try
        {
            ImageView imageMenu = ((ImageView) findViewById(R.id.imageMenu));
            imageMenu.setTag(menuID);
            imageMenu.setOnClickListener(new main_click());
            imageMenu = (ImageView) findViewById(R.id.imageGray);
            imageMenu.setTag(grayID);
            imageMenu.setOnClickListener(new main_click());
            imageMenu = (ImageView) findViewById(R.id.imageBlue);
            imageMenu.setTag(blueID);
            imageMenu.setOnClickListener(new main_click());
            imageMenu = (ImageView) findViewById(R.id.imageGreen);
            imageMenu.setTag(greenID);
            imageMenu.setOnClickListener(new main_click());
            imageMenu = (ImageView) findViewById(R.id.imageCalc);
            imageMenu.setTag(calcID);
            imageMenu.setOnClickListener(new main_click());
            imageMenu = (ImageView) findViewById(R.id.imageActive);
            imageMenu.setTag(activeID);
            imageMenu.setOnClickListener(new main_click());

            // The activation row is shown only in demo mode. Its image carries activeID, which
            // leads to openActive1.
            if(ArbDbSecurity.isDemo())
            {
                findViewById(R.id.linearActive).setVisibility(View.VISIBLE);
            }

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            // The title gets a long-press listener only, with no tag. It is not routed through
            // main_click.
            textTitle.setOnLongClickListener(new ArbDbMainActivity.processor_click());

            imageMenu = (ImageView) findViewById(R.id.imageServer);
            imageMenu.setTag(socketID);
            imageMenu.setOnClickListener(new main_click());

            imageMenu = (ImageView) findViewById(R.id.imagePrinter);
            imageMenu.setTag(printerID);
            imageMenu.setOnClickListener(new main_click());

            // Both balance texts share balanceID, so tapping either one calls reloadBalance with
            // the same argument.
            textTitle = (TextView) findViewById(R.id.textBalanceAcc);
            textTitle.setTag(balanceID);
            textTitle.setOnClickListener(new main_click());
            textTitle = (TextView) findViewById(R.id.textBalancePOS);
            textTitle.setTag(balanceID);
            textTitle.setOnClickListener(new main_click());

            // The printer layout is hidden in sync mode and in SmartPos mode, even though the
            // printer image was wired above.
            if (ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
                findViewById(R.id.layoutPrinter).setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("DB346", e);
        }
    }

    public void reloadStyle()
    {
        try
        {
            // Size and colours are applied to the whole main layout first, then the three style
            // boxes are updated.
            setSizeLayout(this, R.id.layout_main, ArbDbSetting.typeSize);
            ArbDbGlobal.setColorLayout(this, R.id.layout_main, false);

            ImageView imageGray = (ImageView) findViewById(R.id.imageGray);
            ImageView imageBlue = (ImageView) findViewById(R.id.imageBlue);
            ImageView imageGreen = (ImageView) findViewById(R.id.imageGreen);
            // Exactly one box shows its _true drawable. A styleIndex of 1 picks blue, 2 picks
            // green, and any other value, such as 0 or 7, falls back to grey.
            if(ArbDbSetting.styleIndex == 1)
            {
                imageGray.setImageResource(R.drawable.arb_db_box_grey);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue_true);
                imageGreen.setImageResource(R.drawable.arb_db_box_green);
            }
            else if(ArbDbSetting.styleIndex == 2)
            {
                imageGray.setImageResource(R.drawable.arb_db_box_grey);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue);
                imageGreen.setImageResource(R.drawable.arb_db_box_green_true);
            }
            else
            {
                imageGray.setImageResource(R.drawable.arb_db_box_grey_true);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue);
                imageGreen.setImageResource(R.drawable.arb_db_box_green);
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB086", ex);
        }

    }

    public void shareApp()
    {
        ArbInternet.shareApp(this);
    }
    //endregion

    public void reloadTitle()
    {
        try
        {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            // The title string is read as HTML. Passing null for the image getter and tag handler
            // means only markup the platform supports by default is rendered.
            textTitle.setText(Html.fromHtml(ArbDbGlobal.getLang(R.string.app_title), null,
                    null));

            TextView textActive = (TextView) findViewById(R.id.textActive);
            String text = "";
            // In demo mode the status text is built from three parts. If maxBillsDemo() returned
            // 50, the text would read "<limited_version> 50 <entry>" with both words translated.
            // Outside demo mode, text is set only when isApplication1() is true, and otherwise
            // stays empty.
            if(ArbDbSecurity.isDemo())
            {
                text = ArbDbGlobal.getLang(R.string.limited_version) + " "
                        + Integer.toString(ArbDbConst.maxBillsDemo()) + " " +
                        ArbDbGlobal.getLang(R.string.entry);
            }
            else
            {
                if(ArbDbGlobal.isApplication1())
                    text = ArbDbSecurity.getTitleActive();
            }
            textActive.setText(text);

            // When isUseRightAutoLang is set, the activation row is aligned to the left and
            // centred vertically.
            if(ArbDbSetting.isUseRightAutoLang)
            {
                LinearLayout linearActive = (LinearLayout) findViewById(R.id.layoutActive);
                linearActive.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB111", ex);
        }
    }

    public void reloadBalance(String id)
    {

    }

    public void showSetting()
    {

    }

    public void startLanguage()
    {
        try
        {
            // Client-SQL connections and offline connections skip the language picker and go
            // straight to login.
            if(ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL || ArbDbGlobal.isConOffline1)
                showLogin();
            else
            {
                languageDialog = new Dialog(this);
                languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                languageDialog.setContentView(R.layout.arb_db_lang);
                ArbDbGlobal.setColorLayout(null, languageDialog, R.id.layout_main, true);
                TextView textTitle = (TextView) languageDialog.findViewById(R.id.textTitle);
                textTitle.setText(ArbDbGlobal.getLang(R.string.acc_language));
                // Tags are language indexes, not button order. English is 0, Arabic 1, French 2,
                // Turkish 3, Russian 4, German 5, Spanish 6, Italian 7, Chinese 8, Portuguese 9,
                // Indonesian 10, Japanese 11, Dutch 12, Hindi 13 and Kurdish 14. setStartLang
                // compares the tag with ArbDbSetting.indexLangDB, and changeLanguageTable1All
                // skips index 0.
                Button button = (Button) languageDialog.findViewById(R.id.buttonEnglish);
                button.setTag(0);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonArabic);
                button.setTag(1);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonTurkish);
                button.setTag(3);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonFrench);
                button.setTag(2);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonGerman);
                button.setTag(5);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonRussian);
                button.setTag(4);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonSpanish);
                button.setTag(6);
                button.setOnClickListener(new language_db_clicker());

                button = (Button) languageDialog.findViewById(R.id.buttonItalian);
                button.setTag(7);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonChinese);
                button.setTag(8);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonIndonesian);
                button.setTag(10);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonJapanese);
                button.setTag(11);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonDutch);
                button.setTag(12);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonPortuguese);
                button.setTag(9);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonHindi);
                button.setTag(13);
                button.setOnClickListener(new language_db_clicker());
                button = (Button) languageDialog.findViewById(R.id.buttonKurdish);
                button.setTag(14);
                button.setOnClickListener(new language_db_clicker());

                // The dialog cannot be closed by the back key or by touching outside it. The only
                // way out is a confirmed choice, which calls dismiss().
                languageDialog.setCanceledOnTouchOutside(false);
                languageDialog.setCancelable(false);
                languageDialog.show();
                // The dismiss listener is attached after show() but is still called on the later
                // dismiss. It saves the language and moves on to login whichever language was
                // chosen.
                languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        ArbDbSetting.saveLanguage();
                        showLogin();
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB091", ex);
        }
    }

    /**
     * Asks the user to confirm the chosen language, quoting its button label in the message. Only
     * OK applies the language and closes the language dialog. Cancel leaves the language dialog
     * open for another choice.
     */
    private void setConfirmationLanguage(final int index, String lang)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.arb_mes_want_continue_language) + " '"  + lang + "'");
        builder.setCancelable(false);
        // Adding Buttons
        builder.setPositiveButton(getString(R.string.arb_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The language is applied before dismiss(), so the dismiss listener
                            // saves the new index and only then opens login.
                            setStartLang(index);
                            languageDialog.dismiss();
                        }
                        catch (Exception ex)
                        {
                            ArbDbGlobal.addError("DB092", ex);
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.arb_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when the chosen index equals the current database language. Otherwise it stores
     * and saves the new index, reloads the strings and UI, and calls the no-argument setStartLang.
     */
    private void setStartLang(int index)
    {
        if(index != ArbDbSetting.indexLangDB)
        {
            ArbDbSetting.indexLangDB = index;
            ArbDbSetting.saveLanguage();
            reloadLang();
            setStartLang();
        }
    }

    /**
     * Turns on the exit confirmation in finish() and makes updateBill close the app after a
     * subscription purchase.
     */
    public void setDemo()
    {
        isDoubleClose = true;
        isCloseAppDemoBuy = true;
    }

    public void logout()
    {
        try
        {
            // Clears the saved user name and password and writes them to the register, so the next
            // start does not reuse these credentials.
            ArbDbSetting.loginUserName = "";
            ArbDbSetting.loginPassName = "";
            ArbDbSetting.writeRegister();
            ArbDbGlobal.addMes( "logout");
            // Turning off isDoubleClose makes finish() return without asking while the login
            // screen is up.
            isDoubleClose =false;
            // Shows the splash layout and hides the main layout before the login is opened again.
            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
            showLogin();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB081", ex);
        }
    }

    public boolean setUserSql(final String userName, final String latinUserName, String pass)
    {
        ArbDbGlobal.addMes("setUserSql: " + userName);
        // Sync installs check against the Hosts table unless they run in Admin1 mode. All other
        // installs check against the Users table.
        if(ArbDbGlobal.isAppSync() && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
            return setUserSqlSync(userName, latinUserName, pass);
        else
            return setUserSqlApp(userName, latinUserName, pass);

    }

    public boolean setUserSqlApp(String userName, String latinUserName, String pass)
    {
        try
        {
            if(ArbDbGlobal.isCheckConnect(ArbDbGlobal.activity))
            {
                ArbDbCursor mCursor = null ;
                try
                {
                    // The password is passed through ArbDbGlobal.encrypt and trimmed, then quoted
                    // once. The result is compared with both Password and a non-empty
                    // PasswordOffline, so a user can match on either value.
                    final String encryptedPass = quoteSqlText(ArbDbGlobal.encrypt(pass).trim());

                    final String where = " (Password = '"
                            + encryptedPass
                            + "') or (PasswordOffline <> '' and PasswordOffline = '"
                            + encryptedPass + "') ";
                    // CountOptions counts the user's rows in UserOptions. A non-admin with a count
                    // of 0 is refused further down.
                    String sql = "select GUID, Name, LatinName, Password, " +
                            "IsShowPatternsOnly, GroupGUID, StoreAccGUID, CostGUID, " +
                            "StoreGUID, BranchGUID, CustAccGUID, CashAccGUID, " +
                            "IsShowAccountOnly, BankAccGUID, " +
                            "MaxDiscRate, IsDistribution, IsAdmin, " +
                            "(select count(*) from UserOptions where ParentGUID = Users.GUID) as CountOptions " +
                            "from Users where (IsView = 1) and  " + where;

                    mCursor = ArbDbGlobal.con().rawQuery(sql);

                    mCursor.moveToFirst();
                    boolean isValueName, isValueLName, isView, data;
                    String name, lName;
                    int countOptions;
                    // Rows are checked in query order, and the first row whose name matches
                    // decides the outcome. Both a refusal and a success return at once, so later
                    // matching rows are never tried.
                    while (!mCursor.isAfterLast())
                    {
                        name = mCursor.getStr("Name");
                        lName = mCursor.getStr("LatinName");

                        countOptions = mCursor.getInt("CountOptions");

                        data = mCursor.getBool("IsAdmin");
                        // The entered user name matches when it equals Name or LatinName, either
                        // exactly or after upper-casing both sides.
                        isValueName = userName.equals(name) || userName.equals(lName) ||
                                userName.toUpperCase().equals(name.toUpperCase()) ||
                                userName.toUpperCase().equals(lName.toUpperCase());

                        // The Latin-name check counts only when the user name did not match and
                        // latinUserName is not empty. Example: with userName "x", latinUserName
                        // "Ali" and Name "ALI", isValueName is false and the upper-cased strings
                        // are equal, so isValueLName is true. With latinUserName "", it is false.
                        isValueLName = !(isValueName || (latinUserName.equals(""))
                                || (!latinUserName.equals(name) && !latinUserName.equals(lName)
                                && !latinUserName.toUpperCase().equals(name.toUpperCase()) &&
                                !latinUserName.toUpperCase().equals(lName.toUpperCase())));
                        if(isValueName || isValueLName)
                        {
                            // Outside Distribution mode, a matched user marked IsDistribution is
                            // refused with a message.
                            if(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
                            {
                                if(mCursor.getBool("IsDistribution"))
                                {
                                    ArbDbGlobal.showMes(R.string.mes_you_permission_access);
                                    return false;
                                }
                            }

                            isView = true;

                            // SmartPos mode lets in admins only.
                            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
                                if(!mCursor.getBool("IsAdmin"))
                                {
                                    ArbDbGlobal.showMes(R.string.mes_you_permission_access);
                                    return false;
                                }

                            if(!mCursor.getBool("IsAdmin"))
                                if(countOptions == 0)
                                {
                                    isView = false;
                                    ArbDbGlobal.showMes(R.string.mes_you_permission_enter);
                                    return false;
                                }

                            if(isView)
                            {
                                // Online logins compare the stored Password with the encrypted
                                // password. A row that matched only through PasswordOffline is
                                // refused here, so the offline password is accepted only on an
                                // offline connection.
                                if(!ArbDbGlobal.isConOffline1)
                                {
                                    pass = ArbDbGlobal.encrypt(pass).trim();
                                    if(!mCursor.getStr("Password").equals(pass))
                                    {
                                        ArbDbGlobal.showMes(R.string.mes_you_not_permission_log_database);
                                        return false;
                                    }
                                }
                                // Copies the user's defaults and restrictions from the row, then
                                // hands them to setUser together with the IsAdmin value read
                                // earlier.
                                ArbDbClass.CustomizeUsers cUsers = new ArbDbClass.CustomizeUsers();
                                final String gUID = mCursor.getGuid("GUID");
                                cUsers.costGUID = mCursor.getGuid("CostGUID");
                                cUsers.branchGUID = mCursor.getGuid("BranchGUID");
                                cUsers.storeGUID = mCursor.getGuid("StoreGUID");
                                cUsers.custAccGUID = mCursor.getGuid("CustAccGUID");
                                cUsers.cashAccGUID = mCursor.getGuid("CashAccGUID");
                                cUsers.bankAccGUID = mCursor.getGuid("BankAccGUID");
                                cUsers.maxDiscRate = mCursor.getDouble("MaxDiscRate");
                                cUsers.isShowAccountOnly = mCursor.getBool("IsShowAccountOnly");
                                cUsers.isShowPatternsOnly = mCursor.getBool("IsShowPatternsOnly");
                                cUsers.groupGUID = mCursor.getGuid("GroupGUID");
                                cUsers.storeAccGUID = mCursor.getGuid("StoreAccGUID");
                                setUser(gUID, cUsers,
                                        userName,
                                        data);
                                return true;
                            }
                        }
                        mCursor.moveToNext() ;
                    }
                    // Reached when no returned row matches the user name. False is returned
                    // without showing any message.
                    return false;
                }
                finally
                {
                    // The finally block closes the cursor on every return inside the loop as well
                    // as on exceptions.
                    if (mCursor != null)
                        mCursor.close();
                }
            }
            else
            {
                ArbDbGlobal.showMes(R.string.meg_error_connecting_database);
                return false;
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB082", ex);
        }
        return false;
    }

    public boolean setUserSqlSync(String userName, String latinUserName, String pass)
    {
        try
        {
            // Only the password filters the Hosts query. The user name is checked against each
            // returned row below.
            final String where =" Password = '"
                    + quoteSqlText(ArbDbGlobal.encrypt(pass).trim())
                    + "' ";
            ArbDbCursor mCursor = null ;
            try
            {
                if(ArbDbGlobal.isCheckConnect(ArbDbGlobal.activity))
                {
                    String sql = "select GUID, Name, LatinName, IsViewPos, UserBillGUID, PosPatternsGUID from Hosts where (IsView = 1) and  " + where;
                    mCursor = ArbDbGlobal.con().rawQuery(sql);

                    mCursor.moveToFirst();
                    boolean isValueName;
                    String name, lName;
                    while (!mCursor.isAfterLast())
                    {
                        name = mCursor.getStr("Name");
                        lName = mCursor.getStr("LatinName");

                        // only the user name is matched against Name and LatinName here
                        isValueName = userName.equals(name) || userName.equals(lName) ||
                                userName.toUpperCase().equals(name.toUpperCase()) ||
                                userName.toUpperCase().equals(lName.toUpperCase());

                        if(isValueName)
                        {
                            // A matching host fills the global user, host and POS-pattern GUIDs.
                            // It also saves the host's name and encrypted password as the login
                            // and writes them out, so that these fields are stored before setUser
                            // runs.
                            ArbDbGlobal.userGUID = mCursor.getGuid("UserBillGUID");
                            ArbDbGlobal.hostGUID = mCursor.getGuid("GUID");
                            ArbDbGlobal.posPatternsGUID = mCursor.getGuid("PosPatternsGUID");
                            ArbDbSetting.loginUserName = name;
                            ArbDbGlobal.isViewPosHost = mCursor.getBool("IsViewPos");
                            ArbDbSetting.loginPassName = ArbDbGlobal.encrypt(pass).trim();
                            ArbDbGlobal.addMes("posPatternsGUID: " + ArbDbGlobal.posPatternsGUID);
                            ArbDbSetting.writeRegister();
                            // Sync logins pass empty CustomizeUsers defaults and isAdmin true.
                            setUser(ArbDbGlobal.userGUID, new ArbDbClass.CustomizeUsers(),
                                    userName,
                                    true);
                            return true;
                        }
                        mCursor.moveToNext() ;
                    }
                    return false;
                }
                else
                {
                    ArbDbGlobal.showMes(R.string.meg_error_connecting_database);
                    return false;
                }
            }
            finally
            {
                if (mCursor != null)
                    mCursor.close();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB082", ex);
        }
        return false;
    }

    /**
     * Doubles each single quote so that a quote inside the value cannot end the SQL string literal
     * early. For example, a'b becomes a''b. A null value becomes an empty string.
     */
    private static String quoteSqlText(String value)
    {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Sets the global userGUID and saves the user name only when ArbDbLogin.isSaveLogin is on,
     * then runs login().
     */
    public void setUser(String uID, ArbDbClass.CustomizeUsers cUsers, String userName,
                        boolean isAdmin)
    {
        try
        {
            ArbDbGlobal.userGUID = uID;
            if(ArbDbLogin.isSaveLogin)
                ArbDbSetting.setUser(userName);

            login();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB182", ex);
        }
    }

    public void login()
    {
        try
        {
            // From here on, finish() asks for confirmation before closing.
            isDoubleClose = true;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    startMenu();
                }
            });
            // The first demo start is marked as done before the start-database dialog is posted,
            // so it is not offered again. Any other login goes straight to showStartHelp.
            if(ArbDbSetting.isStartDemo())
            {
                ArbDbSetting.setStartDemo();
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        startDB();
                    }
                });
            }
            else
                showStartHelp();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB087", ex);
        }
    }

    /**
     * Loads the default accounts and customers from raw SQL resources. Materials are loaded only
     * when isMat is true. The scripts run in that order.
     */
    public void startAccountDef(boolean isMat)
    {
        try
        {
            ArbDbGlobal.con().executeFile(R.raw.account_def, ArbSQLClass.ConvertFile.None);
            ArbDbGlobal.con().executeFile(R.raw.customer_def, ArbSQLClass.ConvertFile.None);
            if(isMat)
                ArbDbGlobal.con().executeFile(R.raw.materials_def, ArbSQLClass.ConvertFile.None);
            // The language was chosen before: the new names are translated as the first ones were.
            changeLanguageTable1All(false, true);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB133", ex);
        }
    }

    public void setStartLang()
    {
    }

    public void setStatusMain(final String userName)
    {
        // Posted to the UI thread. Fills in the version name, the connection text and the given
        // user name.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    TextView view = (TextView) findViewById(R.id.textVersion);
                    view.setText(ArbGlobal.getVersionName(ArbDbMainActivity.this));
                    view = (TextView) findViewById(R.id.textDatabase);
                    view.setText(ArbDbGlobal.con().connection.text);
                    view = (TextView) findViewById(R.id.textUsername);
                    view.setText(userName);
                }
                catch (Exception ex)
                {
                    ArbDbGlobal.addError("DB181", ex);

                }
            }
        });
    }

    @Override
    public void showMes(String message)
    {
        try
        {
            ArbDbGlobal.showMes(message);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB085", ex);
        }
    }

    @Override
    public void showMes(int message)
    {
        try
        {
            ArbDbGlobal.showMes(message);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB085", ex);
        }
    }

    public void startDemoDB(ArbDbPartActivity activity)
    {

    }

    public void startDB()
    {
        try
        {
            // Set to true before the dialog is shown, so its dismiss listener keeps showing it
            // again until start_db_clicker clears the flag.
            isDialogStartDB = true;
            dialogStartDB = new Dialog(this);
            dialogStartDB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStartDB.setContentView(R.layout.arb_db_start);
            ArbDbGlobal.setLayoutLang(dialogStartDB, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialogStartDB, R.id.layout_main, true);
            TextView textTitle = (TextView) dialogStartDB.findViewById(R.id.textTitle);
            textTitle.setText(ArbDbGlobal.getLang(R.string.database));
            Button button = (Button) dialogStartDB.findViewById(R.id.buttonTrial);
            // Tags 2, 1 and 0 are the Trial, Simplified and Empty choices that start_db_clicker
            // dispatches on.
            button.setTag(2);
            button.setOnClickListener(new start_db_clicker());
            Button buttonSimplified = (Button) dialogStartDB.findViewById(R.id.buttonSimplified);
            buttonSimplified.setTag(1);
            buttonSimplified.setOnClickListener(new start_db_clicker());
            Button buttonEmpty = (Button) dialogStartDB.findViewById(R.id.buttonEmpty);
            buttonEmpty.setTag(0);
            buttonEmpty.setOnClickListener(new start_db_clicker());
            spinnerTypePos = (ArbDbTypePartPos) dialogStartDB.findViewById(R.id.spinnerTypePos);
            spinnerTypePos.execute(this);
            // The default part-position index is 1. The app modes below override it with 0.
            spinnerTypePos.setIndex(1);

            // Pocket, Business1 and Simplified modes hide the part-position selector and disable
            // the Trial button.
            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                    ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            {
                spinnerTypePos.setIndex(0);
                dialogStartDB.findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
                button.setEnabled(false);
            }
            // POS mode disables Trial and renames the Simplified button to the create label, but
            // keeps the selector visible.
            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            {
                spinnerTypePos.setIndex(0);
                button.setEnabled(false);
                buttonSimplified.setText(getLang(R.string.create));
            }

            // SmartPos mode hides the Empty button and the selector, renames Simplified to create,
            // and leaves Trial enabled.
            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            {
                spinnerTypePos.setIndex(0);
                dialogStartDB.findViewById(R.id.buttonEmpty).setVisibility(View.GONE);
                dialogStartDB.findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
                buttonSimplified.setText(getLang(R.string.create));
            }

            spinnerCurrencySetup = (ArbDbCurrencySetupSpinner)dialogStartDB.findViewById(R.id.spinnerCurrencySetup);
            spinnerCurrencySetup.execute(this);

            // Dismissing the dialog while isDialogStartDB is still true shows it again. This makes
            // a choice of button the only way past this dialog.
            dialogStartDB.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    if(isDialogStartDB)
                        dialogStartDB.show();
                }
            });

            dialogStartDB.setCanceledOnTouchOutside(false);
            dialogStartDB.setCancelable(false);
            dialogStartDB.show();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB100", ex);
        }
    }

    @Override
    public void finish()
    {
        // While isDoubleClose is false, the call returns without finishing, so the activity stays
        // open. When it is true, the user must confirm, and OK runs quit() instead of the base
        // finish().
        if(isDoubleClose == false)
            return;
        try
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(ArbDbGlobal.getLang(R.string.meg_out_program));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(ArbDbGlobal.getLang("OK"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            ArbDbMainActivity.this.quit();
                        }
                    });
            dialogBuilder.setNegativeButton(ArbDbGlobal.getLang("Cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = dialogBuilder.create();

            dialog.show();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("DB088", ex);
        }
    }

    public boolean quit()
    {
        // Closing is delegated to closeAll. The method returns true in every case.
        closeAll();
        return true;
    }

public void uploadFileInfo()
{
}

    public void showProgramAfterLogin()
    {
    }

    public void showNewWhat()
    {
    }

    @Override
    public void updateBill(final boolean isExportPost)
    {
        // After the base bill update, a purchase still marked as subscription-buying sets the
        // subscription flag and refreshes the title. If setDemo was called earlier, it then closes
        // the app.
        super.updateBill(isExportPost);
        try
        {
            if(isBuyingSubscription)
            {
                ArbDbSecurity.buyApp.isSubscription = true;
                reloadTitle();
                if(isCloseAppDemoBuy)
                    closeAll();
            }
        }
        catch (Exception ex)
        {

            // Failures here are only written as a message, not logged as a coded error.
            ArbDbGlobal.addMes("updateBill: " + ex.getMessage());
        }
    }

    public void showStartHelp()
    {
    }

    //region Popup Menu -----------------------------------------
    public void showMenu(View v)
    {



    }
//endregion

    public enum TTypeParameter
    {
        Integer,
        String,
        Guid,
        Boolean
    }
    /**
     * Holds one named extra for showActivity. Only the value field that matches type is used. By
     * default the type is String with an empty name and value, and the GUID value is the all-zero
     * GUID.
     */
    public  class TParameterActivity
    {
        public String name, valueStr;
        public int valueInt;
        public boolean valueBool;
        public String valueGuid;
        public TTypeParameter type;
        public TParameterActivity()
        {
            name = ""; valueInt = 0; type = TTypeParameter.String; valueStr = ""; valueGuid = "00000000-0000-0000-0000-000000000000";
            valueBool = false;
        }
    }

    /**
     * Builds a one-element parameter array that carries a single int extra. The GUID and Boolean
     * versions below work the same way for their types.
     */
    public TParameterActivity[] getParameterInt(String key, int value)
    {
        TParameterActivity[] tt = new TParameterActivity[]{new TParameterActivity()};
        tt[0].type = TTypeParameter.Integer;
        tt[0].name = key;
        tt[0].valueInt = value;
        return tt;
    }

    public TParameterActivity[] getParameterGUID(String key, String value)
    {
        TParameterActivity[] tt = new TParameterActivity[]{new TParameterActivity()};
        tt[0].type = TTypeParameter.Guid;
        tt[0].name = key;
        tt[0].valueGuid = value;
        return tt;
    }

    public TParameterActivity[] getParameterBool(String key, boolean value)
    {
        TParameterActivity[] tt = new TParameterActivity[]{new TParameterActivity()};
        tt[0].type = TTypeParameter.Boolean;
        tt[0].name = key;
        tt[0].valueBool = value;
        return tt;
    }

    /**
     * Opens the activity with no extras.
     */
    public void showActivityReconnect(final Class<?> _class)
    {
        showActivityReconnect(_class, null);
    }

    public void showActivityReconnect(final Class<?> _class, final TParameterActivity[] parameter)
    {
        try
        {
            // SQLite2 connections open the activity directly. Every other connection type is first
            // checked on a background thread.
            if(ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.SQLite2)
            {
                showActivity(_class, parameter);
                return;
            }

            // A progress dialog covers the connection check. The return inside try still runs the
            // finally block, so the dialog closes on success, on failure and on exceptions.
            final ProgressDialog PD = ProgressDialog.show(this, "",
                ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
            final Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if(ArbDbGlobal.isCheckConnect(ArbDbMainActivity.this))
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        showActivity(_class, parameter);
                                    }
                                    catch (Exception ex) {ArbDbGlobal.addError("DB351", ex);}
                                }
                            });
                            return;
                        }
                        // Reached only when the connection check fails. The activity is not
                        // opened.
                        showMes(R.string.meg_error_connecting_database);
                    }
                    catch (Exception ex) {ArbDbGlobal.addError("DB352", ex);}
                    finally {PD.cancel();}
                }
            };
            t.start();
        }
        catch (Exception ex) {ArbDbGlobal.addError("DB353", ex);}
    }

    public void showActivity(final Class<?> _class, final TParameterActivity[] parameter)
    {
        try
        {
            final Intent intent = new Intent(this, _class);
            if(parameter != null)
            {
                for (int i = 0; i < parameter.length; i++)
                {
                    // Each parameter becomes an intent extra under its name, using the value field
                    // for its type. A null parameter array starts the activity with no extras.
                    if(parameter[i].type == TTypeParameter.Integer)
                        intent.putExtra(parameter[i].name, parameter[i].valueInt);
                    else if(parameter[i].type == TTypeParameter.String)
                        intent.putExtra(parameter[i].name, parameter[i].valueStr);
                    else if(parameter[i].type == TTypeParameter.Guid)
                        intent.putExtra(parameter[i].name, parameter[i].valueGuid);
                    else if(parameter[i].type == TTypeParameter.Boolean)
                        intent.putExtra(parameter[i].name, parameter[i].valueBool);
                }
            }
            startActivity(intent);
        }
        catch (Exception ex) {ArbDbGlobal.addError("DB354", ex);}
    }

    /**
     * Skipped when the database language index is 0, which is the English button's tag. Any other
     * index has ArbChangeLanguageTable rewrite the table texts, with isMat and isACC passed
     * through.
     */
    public void changeLanguageTable1All(boolean isMat, boolean isACC)
    {
        try
        {
            if(ArbDbSetting.indexLangDB != 0)
                new ArbChangeLanguageTable().changeLanguageTable(this, ArbDbGlobal.con(),
                        ArbDbSetting.indexLangDB, false, isMat, isACC);
        }
        catch (Exception ex) {ArbDbGlobal.addError("DB355", ex);}
    }

    public void changeLanguageTable1Demo()
    {
        try
        {
            new ArbChangeLanguageTable().changeLanguageTable1Demo(ArbDbSetting.indexLangDB);
        }
        catch (Exception ex) {ArbDbGlobal.addError("DB356", ex);}
    }

    //region sync
    public String setGetOperationClient(String data, String guid)
    {
        return "err@r";
    }

    public void syncInActivity(ArbDbStyleActivity act)
    {

    }

    public void clickSocket()
    {

    }

    public void clickPrinter()
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        try
        {
            // Scan results come back in the SCAN_RESULT extra. Request code 8 goes to
            // databaseManagement, 14 goes to ArbDbSecurity.recoveryQR after trimming, and 9 goes
            // to the login dialog. A cancelled scan shows the same message for each code.
            if(requestCode == 8)
            {
                if (resultCode == RESULT_OK)
                {
                    String barcode = intent.getStringExtra("SCAN_RESULT");
                    if(databaseManagement != null)
                        databaseManagement.setInfoDatabase(barcode);
                }
                else if (resultCode == RESULT_CANCELED)
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
            }
            else if(requestCode == 14)
            {
                if (resultCode == RESULT_OK)
                {
                    // getStringExtra returns null when the extra is missing. trim() would then
                    // throw, and the catch below logs it as DB201.
                    String qr = intent.getStringExtra("SCAN_RESULT").trim();
                    ArbDbSecurity.recoveryQR(qr);
                }
                else if (resultCode == RESULT_CANCELED)
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
            }
            else if(requestCode == 9)
            {
                if (resultCode == RESULT_OK)
                {
                    String barcode = intent.getStringExtra("SCAN_RESULT");
                    if(loginDialog != null)
                        loginDialog.setInfo(barcode);
                }
                else if (resultCode == RESULT_CANCELED)
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
            }
        }
        catch (Exception ex) {ArbDbGlobal.addError("DB201", ex);}
    }

    /**
     * Counts how many times activation was refused for lack of permission. With it at 0 and then
     * 1, two taps show a message. From the third tap, at 2, ArbDbActive is created even without
     * the permission.
     */
    private int indexActivePermission = 0;
    public void openActive1()
    {
        try
        {
            permissionREAD_PHONE_STATE();
            if(!permissionREAD_PHONE_STATE() && indexActivePermission < 2)
            {
                ArbDbGlobal.showMes(R.string.meg_please_make_sure_validity);
                indexActivePermission++;
                return;
            }
            new ArbDbActive(this);
        }catch (Exception ex) {addError("DB003", ex);}
    }

    //endregion

    public boolean openClientDatebase()
    {
        return false;
    }

    public boolean openDB(ArbSQLClass.TConnection tConnection)
    {
        return false;
    }
}
