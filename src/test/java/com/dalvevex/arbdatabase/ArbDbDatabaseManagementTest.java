/*
 * Checks the database list kept in conDB. Adding through showField(-1) must store one new visible
 * row from a semicolon-separated info line. Editing that row with only a new name must change Text
 * while keeping Type and Port, without adding a row.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbDbDatabaseManagementTest {

    @Test
    public void listAddsAndModifiesDatabases() {
        ArbDbLoginTest.start();
        ArbDbSetting.isLogAutomaticallyDB = false;
        // Clearing conDB makes execute build the list connection anew.
        ArbDbGlobal.conDB = null;
        ArbDbDatabaseManagement manage = new ArbDbDatabaseManagement();
        manage.execute(true, "");
        int count = ArbDbGlobal.conDB.getCount("db", "IsView = 1");
        assertTrue(count >= 1);

        manage.showField(-1);
        // The assertion below checks Text, Type, Server, Database and Port from this line; the
        // user and password parts are not checked.
        manage.setInfoDatabase("Office;1;db.example;office;user;pw;3306");
        assertTrue(manage.saveField());
        assertEquals(count + 1, ArbDbGlobal.conDB.getCount("db", "IsView = 1"));
        assertEquals(1, ArbDbGlobal.conDB.getCount("db",
                "Text = 'Office' and Type = 1 and Server = 'db.example' and [Database] = 'office' and Port = 3306"));

        // Position count is taken to be the row just added after the count existing ones.
        manage.showField(count);
        manage.setInfoDatabase("Office two");
        assertTrue(manage.saveField());
        assertEquals(count + 1, ArbDbGlobal.conDB.getCount("db", "IsView = 1"));
        assertEquals(1, ArbDbGlobal.conDB.getCount("db", "Text = 'Office two' and Type = 1 and Port = 3306"));
    }
}
