package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/** What a user does with the program, step by step, for the tests: start, login, home buttons, dialogs. */
public class UserSteps {
    public static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /** Runs the main looper until the condition holds (the program works on its own threads too). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The bytes behind a link that the program hands to another app, read as that app reads them (Android 7 and later refuse a file link). */
    public static byte[] read(Uri link) throws Exception {
        assertEquals("content", link.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(link)) {
            return in.readAllBytes();
        }
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static boolean dialogHas(int id) {
        return dialog() != null && dialog().findViewById(id) != null;
    }

    /** The views under root with this text, or the edit texts when text is null. */
    public static ArrayList<View> find(View root, String text) {
        return find(root, text, new ArrayList<View>());
    }

    private static ArrayList<View> find(View root, String text, ArrayList<View> found) {
        if (text == null ? root instanceof EditText
                : root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                find(((ViewGroup) root).getChildAt(i), text, found);
        return found;
    }

    public static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).get(0).performClick();
    }

    /** Starts the launcher on a new device: nothing saved, nothing open; its database list shows. */
    public static MainActivity start() throws Exception {
        // printer threads of an earlier test end first: their messages would show in this one
        for (int i = 0; i < 500 && printing(); i++)
            Thread.sleep(20);
        ArbDbSetting.isLogAutomaticallyDB = false;
        ArbDbGlobal.conDB = null;
        ArbDbGlobal.conApp = null;
        ArbDbGlobal.isConOffline1 = false;
        ArbDbGlobal.userGUID = ZERO;
        // a new process: the language of the last database opened is not known yet
        ArbDbSetting.indexLangDB = 0;
        // nor are the folders that FileProvider found in the test that first shared a file (each test has new ones)
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean printing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith("com.dalvevex.arbprintgeneral"))
                    return true;
        return false;
    }

    /** OK in the database list: the scripts make the database; the language is asked. */
    public static void openDatabase() throws Exception {
        click(dialog(), "OK");
        waitFor(() -> dialogHas(R.id.buttonEnglish));
    }

    /** English, confirmed; the login shows. */
    public static void chooseEnglish() throws Exception {
        chooseLanguage(R.id.buttonEnglish);
    }

    /** The language of this button of the language dialog, confirmed; the login shows. */
    public static void chooseLanguage(int button) throws Exception {
        dialog().findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != null && !dialogHas(R.id.buttonEnglish));
    }

    /** Types user and password into the login dialog and presses OK. */
    public static void login(final Dialog dialog, String user, String password) throws Exception {
        ArrayList<View> edits = find(dialog.getWindow().getDecorView(), null);
        ((EditText) edits.get(0)).setText(user);
        ((EditText) edits.get(1)).setText(password);
        ShadowToast.reset();
        click(dialog, ArbDbGlobal.getLang("OK"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !dialog.isShowing());
    }

    /** The first-run choice: the trial (demo) data. */
    public static void chooseTrial() throws Exception {
        waitFor(() -> dialogHas(R.id.buttonTrial));
        dialog().findViewById(R.id.buttonTrial).performClick();
        waitFor(() -> dialog() == null);
    }

    /** A new device up to the home screen: new database, English, the admin logged in, trial data. */
    public static MainActivity home() throws Exception {
        MainActivity act = start();
        openDatabase();
        chooseEnglish();
        login(dialog(), "admin", "");
        chooseTrial();
        return act;
    }

    /** Presses the home button with this text and starts the screen it asks for, as Android would. */
    public static Activity openFromHome(MainActivity act, String button) throws Exception {
        find(act.findViewById(R.id.layout_parts), button).get(0).performClick();
        return startNext(act);
    }

    /** Presses the home menu (☰) and its row with this text. */
    public static void menu(MainActivity act, String row) {
        act.findViewById(R.id.imageMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(row))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
    }

    /** Starts the activity that act asked for last, as Android would. */
    public static Activity startNext(Activity act) throws Exception {
        Intent intent = shadowOf(act).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
