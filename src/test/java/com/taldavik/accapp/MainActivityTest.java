package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import static com.taldavik.accapp.UserSteps.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The program as a user starts it on a new device: database list, new database made by the
 * scripts, language, login of the default admin, first-run choice, home screen and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void newDatabaseLoginHomeAndMenu() throws Exception {
        final MainActivity act = start();
        assertTrue(act.isMainActivity);
        assertEquals(act, Global.act);

        // the database list; OK opens "Data", which the scripts create
        openDatabase();
        assertEquals(1, Global.con().getCount("Users", "Name = 'Admin'"));
        assertTrue(Global.con().getCount("BillsPatterns", "") > 0);

        // the language, confirmed
        chooseEnglish();
        assertFalse(ArbDbSetting.getBool("startLangDB", true, ZERO));

        // a wrong password or no user name keeps the login open
        Dialog loginDialog = dialog();
        login(loginDialog, "Admin", "wrong");
        assertTrue(loginDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(act.getString(R.string.meg_check_Password)));
        login(loginDialog, "", "");
        assertTrue(loginDialog.isShowing());
        assertEquals(ZERO, Global.userGUID);

        // the default admin, whose password is empty
        login(loginDialog, "admin", "");
        assertFalse(loginDialog.isShowing());
        assertEquals("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2", Global.userGUID);
        assertTrue(User.isAdmin);

        // the first-run choice: trial data
        chooseTrial();
        assertTrue(Global.con().getCount("Materials", "") > 0);
        assertTrue(Global.con().getCount("Pos", "") > 0);

        // the home: the admin's buttons, none of the parts demo mode turns off
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearLayoutMain).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.linearLayoutSplash).getVisibility());
        assertEquals("admin", ((TextView) act.findViewById(R.id.textUsername)).getText().toString());
        View home = act.findViewById(R.id.layout_parts);
        for (int id : new int[]{R.string.card_accounts, R.string.card_users, R.string.entry_bonds, R.string.trial_balance})
            assertEquals(1, find(home, act.getString(id)).size());
        assertEquals(1, find(home, "Sales").size());
        assertEquals(0, find(home, act.getString(R.string.card_employees)).size());
        find(home, act.getString(R.string.card_accounts)).get(0).performClick();
        assertEquals(CardAccounts.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        find(home, "Sales").get(0).performClick();
        assertEquals("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2", shadowOf(act).getNextStartedActivity().getStringExtra("PatternsGUID"));

        // each row of the menu runs (a user waits for the progress to end); exit last
        act.findViewById(R.id.imageMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            rows.add(item.getTitle().toString());
            String errors = ArbSQLGlobal.messageError;
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            waitFor(() -> !(dialog() instanceof ProgressDialog));
            assertEquals(item.getTitle().toString(), errors, ArbSQLGlobal.messageError);
        }
        assertEquals(act.getString(R.string.acc_exit), rows.get(rows.size() - 1));
        assertTrue(rows.contains(act.getString(R.string.settings_tools)));
        assertTrue(act.isFinishing());
    }

    /** Arabic chosen at the start: the texts are the Arabic lines of the language files, the data is in Arabic. */
    @Test
    public void arabicChosenAtTheStart() throws Exception {
        final MainActivity act = start();
        openDatabase();
        chooseLanguage(R.id.buttonArabic);
        assertEquals(1, ArbDbSetting.getInt("indexLangDB", 0, ZERO));

        // a message: the wrong password
        Dialog loginDialog = dialog();
        login(loginDialog, "admin", "wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(arabic(act, R.string.meg_check_Password)));
        login(loginDialog, "admin", "");
        chooseTrial();

        // a home button, the box account and a material of the trial data, right to left
        assertEquals(1, find(act.findViewById(R.id.layout_parts), arabic(act, R.string.card_accounts)).size());
        assertEquals("الصندوق", Global.con().getValueStr("Accounts", "Name", "Code = '111'", ""));
        assertEquals("عصير برتقال", Global.con().getValueStr("Materials", "Name", "Code = '100'", ""));
        assertTrue(ArbDbSetting.isUseRightLang);
        // a report's preview, its title too
        ReportPreview trial = ReportsTest.preview(openFromHome(act, arabic(act, R.string.trial_balance)), "2021-01-01", "2021-12-31");
        assertEquals(arabic(act, R.string.trial_balance_preview), ((TextView) trial.findViewById(R.id.textTitle)).getText().toString());
    }

    /** The line of lang_ar that is the translation of the text of this resource (the same line of lang_en). */
    static String arabic(MainActivity act, int id) throws Exception {
        String[] en = ArbFile.getFileArray(act, ArbFile.getRawID(act, "lang_en"));
        String[] ar = ArbFile.getFileArray(act, ArbFile.getRawID(act, "lang_ar"));
        String text = ar[Arrays.asList(en).indexOf(act.getString(id))];
        assertTrue(text, ArbInfo.isWordArabic(text));
        return text;
    }
}
