/*
 * Runs the shared ArbDbSQLTest checks on MariaDB: once directly and once through a WebSQLServer
 * relay that connects to it. Each test uses a fresh database named with System.nanoTime so that
 * runs don't collide, and drops it at the end. mariaDB() fills a MySQL-type connection for the
 * local server and the test user.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import websql.WebSQLServer;

// Needs MariaDB on localhost:3306 with user arbtest/arbtest (.ci/run starts it and makes the user)
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLMariaDBTest {

    private static ArbSQLClass.TConnection mariaDB(String database) {
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.server = "localhost";
        connection.database = database;
        connection.username = "arbtest";
        connection.password = "arbtest";
        return connection;
    }

    @Test
    public void sameQueriesOnMariaDB() {
        ArbDbSQL con = new ArbDbSQL(null, mariaDB("arbtest_" + System.nanoTime()), false);
        con.isMesError = true;
        assertTrue(ArbSQLGlobal.messageError, con.open());
        try {
            // A newly made database must report that its options are absent.
            assertTrue(!con.checkOptionsExists());
            ArbDbSQLTest.checkDatabase(con, ArbSQLClass.ConvertFile.MssqlToMySQL);
            // On MySQL, string concatenation is rendered as CONCAT of the three parts in order.
            assertEquals("CONCAT(Code, '-', Name)", con.sumFieldString("Code", "'-'", "Name"));
        } finally {
            // Dropped in finally so the database goes even when a check fails.
            con.execSQL("drop database " + con.getDatabaseName());
            con.close();
        }
    }

    @Test
    public void webConnectionThroughStandInOnMariaDB() throws Exception {
        ArbSQLClass.TConnection database = mariaDB("arbtest_" + System.nanoTime());
        // Port 0 lets the system pick the relay's port. The client then addresses the relay by the
        // real port and the /sql path, and the relay reaches MariaDB with the database connection.
        try (WebSQLServer web = new WebSQLServer("localhost", 0, database)) {
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
            connection.type = ArbSQLClass.TypeSQL.Web;
            connection.server = "localhost:" + web.getPort() + "/sql";
            ArbDbSQL con = new ArbDbSQL(null, connection, false);
            assertTrue(con.open());
            ArbDbSQLTest.checkDatabase(con, ArbSQLClass.ConvertFile.MssqlToMySQL);
            assertTrue(con.getVersion() >= 10);
            // An operation the relay doesn't answer comes back as the text 'err@r'.
            assertEquals("err@r", con.sendOperation("print_pos", "x"));
            // Dropped through the web connection itself, by the name of the database the relay was
            // given.
            con.execSQL("drop database " + database.database);
        }
    }
}
