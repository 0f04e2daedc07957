/*
 * Tests ArbDbSQL on a local SQLite database and holds checkDatabase, the query checks that the
 * MariaDB, web and client-server tests reuse. SCRIPT is written in MS SQL's dialect and converted
 * for each connection; version markers in it decide which blocks run. Further tests cover
 * splitting and converting scripts, a file of statements in which one fails, and backup and
 * restore of the database file, plain and zipped.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {
    /**
     * The all-zero GUID, which the getters return for a missing row or an empty GUID.
     */
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    // MS SQL's dialect as the raw scripts are written
    static final String SCRIPT = "CREATE TABLE [Items] (\n"
            + " [GUID] uniqueidentifier NOT NULL PRIMARY KEY,\n"
            + " [Number] int NULL DEFAULT ((0)),\n"
            + " [Name] nvarchar(50) NULL DEFAULT (N''),\n"
            + " [Notes] nvarchar(max) NULL,\n"
            + " [Price] float NULL DEFAULT ((0)),\n"
            + " [IsView] bit NULL DEFAULT ((1)),\n"
            + " [Color] int NULL,\n"
            + " [Date] datetime NULL DEFAULT (getdate()),\n"
            + " [Data] image NULL)\n"
            + "GO\n"
            + "-- one row to begin with\n"
            + "INSERT INTO [Items] ([GUID], [Number], [Name]) VALUES (NEWID(), 1, N'it''s; one')\n"
            + "GO\n"
            + "-- Version 218000\n"
            + "ALTER TABLE [Items] ADD [Qty] float NULL DEFAULT ((0))\n"
            + "GO\n"
            + "-- Version 210000\n"
            + "DROP TABLE [Items]\n";

    // The same queries on every kind of connection: the script updated from 217000, then binders,
    // getters, scalar helpers, getFieldTable, a rollback and an error.
    static void checkDatabase(ArbDbSQL con, ArbSQLClass.ConvertFile convert) {
        // With 217000 as the current version, the block under '-- Version 218000' (adding Qty)
        // runs and the one under '-- Version 210000' (dropping the table) is skipped. The
        // getFieldTable check below, with Qty as the tenth field, relies on this.
        con.executeScript(SCRIPT, convert, 217000);

        // One compiled statement is executed twice; the bindings not replaced before the second
        // insert keep row two's values.
        ArbDbStatement st = con.compileStatement("insert into Items (GUID, Number, Name, Price, IsView, Color, Date) values (?, ?, ?, ?, ?, ?, ?)");
        String guid = ArbSQLGlobal.newGuid();
        st.bindGuid(1, guid);
        st.bindInt(2, 2);
        st.bindStr(3, "two");
        st.bindDouble(4, 2.5);
        st.bindBool(5, false);
        // 0xFF123456 is a negative int, and getColor must read back the same bits.
        st.bindColor(6, 0xFF123456);
        st.bindDate(7, "2024-03-05 10:20:30");
        st.executeInsert();
        // An empty GUID is stored as the zero GUID, a null string reads back as empty text and an
        // empty date-time as empty. Price, IsView and Color keep row two's values.
        st.bindGuid(1, "");
        st.bindInt(2, 3);
        st.bindStr(3, null);
        st.bindDateTime(7, "");
        st.executeInsert();

        ArbDbCursor c = con.rawQuery("select * from Items where Number = 2");
        assertTrue(c.moveToFirst());
        assertEquals(guid, c.getGuid("GUID"));
        assertEquals(2, c.getInt("number"));
        assertEquals(2.5, c.getDouble("Price"), 0);
        assertFalse(c.getBool("IsView"));
        assertEquals(0xFF123456, c.getColor("Color"));
        assertEquals("2024-03-05 10:20:30", c.getDateTime("Date"));
        // getDate sets the time to midnight; passing false drops the time part from the text
        // altogether.
        assertEquals("2024-03-05 00:00:00", c.getDate("Date"));
        assertEquals("2024-03-05", c.getDate("Date", false));
        assertFalse(c.moveToNext());
        assertTrue(c.isAfterLast());
        c.close();

        c = con.rawQuery("select GUID, Name, Date from Items where Number = 3");
        c.moveToFirst();
        assertEquals(ZERO, c.getGuid("GUID"));
        assertEquals("", c.getStr("Name"));
        assertEquals("", c.getDateTime("Date"));
        c.close();

        assertEquals(3, con.getCount("Items"));
        // Numbers 1, 2 and 3 give a maximum of 3. An empty where clause covers the whole table.
        assertEquals(3, con.getValueMax("Items", "Number", ""));
        assertEquals(guid, con.getValueGuid("Items", "GUID", "Number = 2"));
        // With no matching row, getValueGuid gives the zero GUID and getValueInt the default
        // passed in, -1.
        assertEquals(ZERO, con.getValueGuid("Items", "GUID", "Number = 9"));
        assertEquals(-1, con.getValueInt("Items", "Number", "Number = 9", -1));
        // The script's doubled quote is unescaped, and the semicolon inside the quotes did not
        // split the statement.
        assertEquals("it's; one", con.getValueStr("Items", "Name", "Number = 1", ""));
        assertTrue(con.getValueBool("Items", "IsView", "Number = 1", false));
        // Row one's Date comes from the script's default and reads in the same 19-character form
        // that getDateTime gave above.
        assertEquals(19, con.getValueStr("Items", "Date", "Number = 1", "").length());
        // Row one has the default price 0 and rows two and three hold 2.5 each, so the sum is 5.0.
        assertEquals(5.0, con.getDoubleSQL("select sum(Price) as S from Items", "S", 0), 0); // row 3 kept the bindings of row 2

        ArbSQLClass.FieldTable[] fields = con.getFieldTable("Items");
        // The nine columns of CREATE TABLE plus Qty from the update make ten.
        assertEquals(10, fields.length);
        assertEquals("GUID", fields[0].Name);
        assertEquals(ArbSQLClass.TypeField.GUID, fields[0].Type);
        assertEquals(ArbSQLClass.TypeField.Integer, fields[1].Type);
        // Name, an nvarchar column, maps to no TypeField, so its Type is null.
        assertEquals(null, fields[2].Type);
        assertEquals(ArbSQLClass.TypeField.Double, fields[4].Type);
        assertEquals("float", fields[4].TypeText);
        assertEquals(ArbSQLClass.TypeField.Boolean, fields[5].Type);
        assertEquals(ArbSQLClass.TypeField.DateTime, fields[7].Type);
        assertEquals("Qty", fields[9].Name);

        // IsTransaction is set before transactionBegin. The rollback then restores the rows
        // deleted inside the transaction, all three.
        con.IsTransaction = true;
        con.transactionBegin();
        con.execSQL("delete from Items");
        con.transactionRollback();
        assertEquals(3, con.getCount("Items", ""));

        // On a missing table execSQL throws android.database.SQLException, while execute below
        // returns false.
        try {
            con.execSQL("update NoTable set X = 1");
            fail();
        } catch (SQLException expected) {
        }
        assertFalse(con.execute("update NoTable set X = 1"));
    }

    @Test
    public void sqliteCursorsStatementsAndTransactions() {
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "test_sqlite", false);
        assertTrue(con.open());
        checkDatabase(con, ArbSQLClass.ConvertFile.MssqlToSqlite);
        assertFalse(con.checkOptionsExists());
        con.close();
    }

    @Test
    public void scriptSplitAndConversion() {
        // Statements split on ';' and on GO in either case; quotes keep 'x;y' whole and comment
        // lines are dropped. At version 4 the block under 'Version 5' (c) runs, while the block
        // under 'VERSION: 3' (d) is skipped.
        assertEquals(Arrays.asList("a", "b 'x;y'", "c"),
                ArbDbSQL.splitScript("a;\nb 'x;y'\nGO\n-- c ; 'd\n-- Version 5\nc\ngo\n--VERSION: 3\nd", 4));
        // At version -1 every block is kept, so a, b, c and d make four.
        assertEquals(4, ArbDbSQL.splitScript("a;\nb 'x;y'\nGO\n-- Version 5\nc\nGO\n-- Version 3\nd", -1).size());

        // One CREATE TABLE holds each MS SQL form converted below: brackets, N'' strings, doubled
        // parentheses in defaults, bit, image, nvarchar(max), getdate() and IDENTITY.
        String table = "CREATE TABLE [T] ([G] uniqueidentifier, [N] nvarchar(20) DEFAULT (N'a''b'), [F] float DEFAULT ((0)),"
                + " [B] bit, [I] image, [X] nvarchar(max), [D] datetime DEFAULT (getdate()), [K] int IDENTITY(1,1) PRIMARY KEY)";
        // For SQLite, defaults lose their parentheses and the N prefix, and image becomes blob and
        // nvarchar(max) text. getdate() becomes datetime('now','localtime'), and int IDENTITY(1,1)
        // becomes INTEGER PRIMARY KEY.
        assertEquals("CREATE TABLE [T] ([G] uniqueidentifier, [N] nvarchar(20) DEFAULT 'a''b', [F] float DEFAULT 0,"
                        + " [B] bit, [I] blob, [X] text, [D] datetime DEFAULT (datetime('now','localtime')), [K] INTEGER PRIMARY KEY)",
                ArbDbSQL.convert(table, ArbSQLClass.ConvertFile.MssqlToSqlite));
        // For MySQL, backticks replace brackets and the N prefix goes, but default parentheses
        // stay. uniqueidentifier becomes char(36), float double, bit tinyint(1), image longblob
        // and nvarchar(max) longtext, and IDENTITY(1,1) becomes AUTO_INCREMENT.
        assertEquals("CREATE TABLE `T` (`G` char(36), `N` varchar(20) DEFAULT ('a''b'), `F` double DEFAULT ((0)),"
                        + " `B` tinyint(1), `I` longblob, `X` longtext, `D` datetime DEFAULT (NOW()), `K` int AUTO_INCREMENT PRIMARY KEY)",
                ArbDbSQL.convert(table, ArbSQLClass.ConvertFile.MssqlToMySQL));
        // outside CREATE/ALTER TABLE no type changes; quoted text stays as it is
        assertEquals("update `T` set `Image` = IFNULL(X, 0), D = NOW() where Y = 'a [b] getdate()'",
                ArbDbSQL.convert("update [T] set [Image] = ISNULL(X, 0), D = GETDATE() where Y = 'a [b] getdate()'", ArbSQLClass.ConvertFile.MssqlToMySQL));
        // With None the text comes back unchanged.
        assertEquals(table, ArbDbSQL.convert(table, ArbSQLClass.ConvertFile.None));

        // a failing statement is reported and the next one runs
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "test_file", false);
        con.open();
        // Cleared so the check below sees only this file's errors.
        ArbSQLGlobal.messageError = "";
        // Three statements: the middle one fails on a missing table and is reported with SQL008,
        // and the third still inserts, so A holds one row.
        con.executeFileStr("create table A (x int);\ninsert into Nope values (1);\ninsert into A values (1)");
        assertEquals(1, con.getCount("A"));
        assertTrue(ArbSQLGlobal.messageError.contains("SQL008"));
        con.close();
    }

    @Test
    public void backupAndRestore() throws Exception {
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "test_backup", false);
        con.open();
        con.execSQL("create table A (x int)");
        con.execSQL("insert into A values (1)");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        con.backupDB(new File(dir, "copy.gbak"), "", false);
        // With zip set, the copy ends up as zipped.zip beside the requested name, and no .gbak
        // file is left.
        con.backupDB(new File(dir, "zipped.gbak"), "", true);
        assertTrue(new File(dir, "zipped.zip").exists());
        assertFalse(new File(dir, "zipped.gbak").exists());
        // Row 2 is added after both backups, so each restore shows up as the row being gone.
        con.execSQL("insert into A values (2)");

        // Each restore replaces the open database's data, leaving one row whether the copy was
        // plain or zipped.
        assertTrue(con.restoreDB(new File(dir, "copy.gbak"), ""));
        assertEquals(1, con.getCount("A"));
        con.execSQL("delete from A");
        assertTrue(con.restoreDB(new File(dir, "zipped.zip"), ""));
        assertEquals(1, con.getCount("A"));
        // A file that doesn't exist makes restoreDB return false.
        assertFalse(con.restoreDB(new File(dir, "none.gbak"), ""));
        con.close();
    }
}
