/*
 * Starts an ArbSQLServer over a local SQLite database and connects an ArbDbSQL client to it over
 * loopback, then runs the shared ArbDbSQLTest checks through that client. The server's two
 * callbacks answer custom operations and image requests, and the test checks what reaches the
 * client. It also checks that the server recorded the client's IP and that the connection is lost
 * once the server closes.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ArbSQLServerTest {

    @Test
    public void clientQueriesAnsweredByServerOnLoopback() throws Exception {
        // Opening and closing a socket on port 0 borrows a free port number for the server;
        // nothing holds the port in between.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ArbSQLClass.TConnection local = new ArbSQLClass.TConnection(0);
        local.database = "test_server";
        ArbSQLServer server = new ArbSQLServer(RuntimeEnvironment.getApplication(), local, port);
        server.open();
        server.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
            @Override
            public String onGetOperation(ArbSQLClass.ClientSQL client, String codeOperation, String sqlOperation) {
                // Echoes the code and the text with the current Items count, 3 after
                // checkDatabase, showing that the callback can query through the client's
                // connection.
                return codeOperation + ":" + sqlOperation + ":" + client.con.getCount("Items");
            }
        });
        server.setOnGetImage(new ArbSQLServer.OnGetImage() {
            @Override
            public String onGetImage(String codeImage) {
                // Unknown codes get 'err@r', which the client receives as an empty string, as
                // getImage("G2") shows below.
                return codeImage.equals("G1") ? "aW1n" : "err@r";
            }
        });

        ArbSQLClass.TConnection remote = new ArbSQLClass.TConnection(0);
        remote.type = ArbSQLClass.TypeSQL.ClientSQL;
        remote.server = "localhost";
        remote.port = port;
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), remote, false);
        assertTrue(con.open());

        ArbDbSQLTest.checkDatabase(con, ArbSQLClass.ConvertFile.MssqlToSqlite);
        assertFalse(con.checkOptionsExists());
        assertEquals("print_order:P1:3", con.sendOperation("print_order", "P1"));
        assertEquals("aW1n", con.getImage("G1"));
        assertEquals("", con.getImage("G2"));
        // The server's first client slot holds this client, with the IP the client reports for
        // itself.
        assertEquals(con.getIP(), server.clients[0].ip);

        server.close();
        // Once the server is closed, the client's connection check fails.
        assertFalse(con.checkConnect());
    }
}
