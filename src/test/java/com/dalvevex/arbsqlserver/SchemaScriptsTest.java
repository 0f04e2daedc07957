/*
 * Builds a database from the program's raw MS SQL scripts, converted for SQLite or MySQL, and
 * checks the data and columns the program relies on. create runs the table script and the start
 * settings. checkDatabase then applies the update script, three default-data scripts and the
 * manufacture conversion, and requires ArbSQLGlobal.messageError to stay empty throughout. The
 * last test checks that every table in ArbDbTables.tablesAll exists in SQLite's sqlite_master.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The database the program makes from its raw scripts, as ArbDbGlobal.openConnection and the
// Simplified start (ArbDbMainActivity.startAccountDef) run them.
@RunWith(RobolectricTestRunner.class)
public class SchemaScriptsTest {
    /**
     * The GUIDs used as the manufactured material and its component. After conversion, MAT1 must
     * be MAT2's parent in AssembleMaterial.
     */
    static final String MAT1 = "A3A64551-835E-5172-B7A7-4BDCA3620FB1";
    static final String MAT2 = "D51E8A9C-ADF8-5552-96B5-57F9E82BD0A1";
    // the tables of the ArbDbCardGeneral cards
    static final String CARDS = "Users Accounts Customers Hosts Tables Showrooms Printers Prices Parts Groups Materials Cost Stores"
            + " Notes NotesCancel Gallery Taxes BillsPatterns BondsPatterns PosPatterns PosBondsPatterns TransferPatterns AssemblePatterns"
            + " Patients TypeApp SalarySystems Shifts Jobs HrParts Employees Currency Branchs Addy Appointments Permanences";

    /**
     * Resolves a raw resource name to its id in the test application.
     */
    static int raw(String name) {
        return ArbFile.getRawID(RuntimeEnvironment.getApplication(), name);
    }

    static ArbDbSQL sqlite() {
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "schema", false);
        assertTrue(con.open());
        return con;
    }

    static void create(ArbDbSQL con, ArbSQLClass.ConvertFile convert) {
        // The table script is converted to the target dialect, while start_setting runs as
        // written.
        con.executeFile(raw("tables_mssql"), convert);
        con.executeFile(raw("start_setting"), ArbSQLClass.ConvertFile.None);
    }

    // A new database, the update script, the Simplified start and the manufacture conversion: no
    // statement fails, the admin logs in with an empty password, the default currency and every
    // card's columns are there.
    static void checkDatabase(ArbDbSQL con, ArbSQLClass.ConvertFile convert) throws Exception {
        // Cleared first so the check at the end only sees errors from these scripts.
        ArbSQLGlobal.messageError = "";
        create(con, convert);
        // Started from version 0, so the update blocks marked with any later version run.
        con.updateFile(raw("update_mssql"), 0, convert);
        for (String name : new String[]{"account_def", "customer_def", "materials_def"}) {
            con.executeFile(raw(name), ArbSQLClass.ConvertFile.None);
        }
        // One manufacture form with one item of quantity 2 gives the conversion something to move
        // into AssembleMaterial.
        con.execSQL("insert into ManufactureForm (GUID, MaterialGUID) values ('" + ArbSQLGlobal.newGuid() + "', '" + MAT1 + "')");
        con.execSQL("insert into ManufactureFormItems (GUID, ParentGUID, MaterialGUID, Qty) select '" + ArbSQLGlobal.newGuid()
                + "', GUID, '" + MAT2 + "', 2 from ManufactureForm");
        con.executeFile(raw("convert_manufacture_to_assemble"), convert);
        assertEquals("", ArbSQLGlobal.messageError);

        // ArbDbGlobal.encrypt(""), as ArbDbMainActivity.setUserSqlApp compares it
        String pass = new ArbAES().encrypt("", "ENCRYPTION_KEY_PLACEHOLDER").trim();
        // The admin must be found visible and marked admin, with the empty password in its
        // encrypted form.
        assertEquals("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2", con.getValueGuid("Users", "GUID", "IsView = 1 and IsAdmin = 1 and Password = '" + pass + "'"));
        assertEquals("9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9", con.getValueGuid("Currency", "GUID", "IsDef = 1"));
        // The default-data scripts must leave four visible customers.
        assertEquals(4, con.getCount("Customers", "IsView = 1"));
        assertEquals(MAT1, con.getValueGuid("AssembleMaterial", "ParentGUID", "MaterialGUID = '" + MAT2 + "' and Qty = 2"));
        assertEquals(1, con.getCount("Materials", "IsAssemble = 1"));
        // the transfer pattern: from the "store out" bills to the "store in" bills
        assertEquals(1, con.getCount("TransferPatterns", "IsView = 1"
                + " and PatternsOutGUID in (select GUID from BillsPatterns where Type = 2 and BillType = 5 and Name = 'Store out')"
                + " and PatternsInGUID in (select GUID from BillsPatterns where Type = 2 and BillType = 4 and Name = 'Store in')"));
        // Each card table must carry these twelve common columns; the query fails if any is
        // missing, and its cursor is closed at once.
        for (String table : CARDS.split(" ")) {
            con.rawQuery("select Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID, Ord, Color from " + table).close();
        }
    }

    @Test
    public void sqliteDatabaseFromTheScripts() throws Exception {
        checkDatabase(sqlite(), ArbSQLClass.ConvertFile.MssqlToSqlite);
    }

    // Needs MariaDB as ArbDbSQLMariaDBTest does
    @Test
    public void mariaDBDatabaseFromTheScripts() throws Exception {
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.server = "localhost";
        connection.database = "arbtest_" + System.nanoTime();
        connection.username = "arbtest";
        connection.password = "arbtest";
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), connection, false);
        con.isMesError = true;
        // Kept in a variable because the arguments of assertTrue are read left to right: the
        // message is read only after open has set it.
        boolean isOpen = con.open();
        assertTrue(ArbSQLGlobal.messageError, isOpen);
        try {
            checkDatabase(con, ArbSQLClass.ConvertFile.MssqlToMySQL);
        } finally {
            // Dropped in finally so the database goes even when a check fails.
            con.execSQL("drop database " + connection.database);
            con.close();
        }
    }

    @Test
    public void holdsEveryTableOfArbDbTables() throws Exception {
        ArbDbSQL con = sqlite();
        create(con, ArbSQLClass.ConvertFile.MssqlToSqlite);
        // Only create has run here, so the tables must come from tables_mssql or start_setting:
        // exactly one sqlite_master row of type table for each name.
        for (String table : com.dalvevex.arbdatabase.ArbDbTables.tablesAll) {
            assertEquals(table, 1, con.getCount("sqlite_master", "type = 'table' and name = '" + table + "'"));
        }
    }
}
