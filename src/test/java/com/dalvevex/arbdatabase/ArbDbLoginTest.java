/*
 * start is shared by the other database tests. It builds the main activity and points conApp at a
 * new local database named "test". The database is built from the MSSQL tables script converted to
 * SQLite and then the start settings script. The login test inserts an admin user and checks that
 * wrong, empty or unknown credentials all fail and leave userGUID at ZERO. A correct password must
 * then succeed even with the name in another case.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbDbLoginTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * A main screen over a new local database made by the program's own scripts.
     */
    static ArbDbMainActivity start() {
        ArbDbMainActivity act = Robolectric.buildActivity(ArbDbMainActivity.class).create().get();
        // userGUID is reset to ZERO here, so a later failed login can be checked against it.
        ArbDbGlobal.isConOffline1 = false;
        ArbDbGlobal.userGUID = ZERO;
        ArbDbGlobal.conApp = new ArbDbSQL(act, "test", false);
        assertTrue(ArbDbGlobal.conApp.open());
        ArbDbGlobal.conApp.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
        ArbDbGlobal.conApp.executeFile(R.raw.start_setting, ArbSQLClass.ConvertFile.None);
        return act;
    }

    @Test
    public void loginChecksThePassword() {
        start();
        String guid = ArbDbGlobal.newGuid();
        ArbDbGlobal.con().execute("insert into Users (Number, GUID, Code, Name, LatinName, IsView, Password, IsAdmin) values (2, '"
                + guid + "', '2', 'Ali', 'Ali', 1, '" + ArbDbGlobal.encrypt("secret").trim() + "', 1)");
        ArbDbLogin login = new ArbDbLogin();

        assertFalse(login.login("Ali", "wrong"));
        assertFalse(login.login("Ali", ""));
        assertFalse(login.login("", "secret"));
        assertFalse(login.login("Omar", "secret"));
        assertEquals(ZERO, ArbDbGlobal.userGUID);

        // "ali" matches the stored "Ali", so the name lookup ignores case here.
        assertTrue(login.login("ali", "secret"));
        assertEquals(guid, ArbDbGlobal.userGUID);
    }
}
