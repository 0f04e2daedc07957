/*
 * open opens one ArbDbSQL on the given connection, binds a ServerSocket and starts a thread
 * running listen. listen accepts sockets, registers each one in clients through addClient and
 * starts a thread running serve for it. serve reads request arrays, passes each to answer and
 * writes back a two-item reply until the socket fails; it then rolls back, frees the place and
 * closes the socket. All clients share the single con. close shuts the listening socket, then each
 * client socket, then con.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// Serves this device's database to other devices (ArbSQLClient, TypeSQL.ClientSQL) on a TCP port.
// Each client gets its own thread; the requests are those of ArbSQLClient.
public class ArbSQLServer {
    /**
     * Lets the app supply the text for an "image" request; when none is set, answer asks the
     * database's getImage.
     */
    public interface OnGetImage {
        String onGetImage(String codeImage);
    }

    /**
     * Lets the app answer "op" requests; when none is set, the client gets the text err@r.
     */
    public interface OnGetOperation {
        String onGetOperation(ArbSQLClass.ClientSQL client, String codeOperation, String sqlOperation);
    }

    // the connected devices; a free place is null
    public ArbSQLClass.ClientSQL[] clients = new ArbSQLClass.ClientSQL[50];

    private final Context context;
    private final ArbSQLClass.TConnection connection;
    private final int port;
    private ArbDbSQL con;
    private ServerSocket serverSocket;
    private OnGetImage onGetImage;
    private OnGetOperation onGetOperation;

    public ArbSQLServer(Context context, ArbSQLClass.TConnection connection, int port) {
        this.context = context;
        this.connection = connection;
        this.port = port;
    }

    public void setOnGetImage(OnGetImage onGetImage) {
        this.onGetImage = onGetImage;
    }

    public void setOnGetOperation(OnGetOperation onGetOperation) {
        this.onGetOperation = onGetOperation;
    }

    public void open() {
        try {
            con = new ArbDbSQL(context, connection, false);
            // If the database does not open, nothing listens and open returns quietly.
            if (!con.open()) return;
            // Binding can throw, for example when the port is in use; that goes to the catch and
            // is logged as SQL100.
            serverSocket = new ServerSocket(port);
            ArbSQLGlobal.addMes("ArbSQLServer: port " + port);
            // accept blocks, so listening runs on its own thread and open returns at once.
            new Thread(new Runnable() {
                public void run() {
                    listen();
                }
            }).start();
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL100", e);
        }
    }

    public void close() {
        try {
            // Closing the server socket makes the blocked accept in listen throw, which ends that
            // thread.
            if (serverSocket != null) serverSocket.close();
            for (ArbSQLClass.ClientSQL client : clients) {
                // Closing a client socket makes the read in its serve thread fail, so that thread
                // rolls back and frees its place.
                if (client != null) client.socket.close();
            }
        } catch (IOException e) {
            ArbSQLGlobal.addError("SQL101", e);
        }
        // con is closed last, after the client sockets are closed.
        if (con != null) con.close();
    }

    private void listen() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                // A socket accepted while close was running is dropped, and the loop ends.
                if (serverSocket.isClosed()) {
                    socket.close();
                    return;
                }
                final ArbSQLClass.ClientSQL client = new ArbSQLClass.ClientSQL();
                client.ip = socket.getInetAddress().getHostAddress();
                client.port = socket.getPort();
                client.con = con;
                client.socket = socket;
                int index = addClient(client);
                // When all 50 places are taken, the new connection is closed at once and listening
                // goes on.
                if (index < 0) {
                    socket.close();
                    continue;
                }
                new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                }).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Synchronized with removeClient, because listen adds from its own thread while serve threads
     * remove from theirs. The first null place is used: with places 0 and 2 taken, a new client
     * gets 1.
     */
    private synchronized int addClient(ArbSQLClass.ClientSQL client) {
        for (int i = 0; i < clients.length; i++) {
            if (clients[i] == null) {
                clients[i] = client;
                return i;
            }
        }
        return -1;
    }

    private synchronized void removeClient(ArbSQLClass.ClientSQL client) {
        for (int i = 0; i < clients.length; i++) {
            // Compares by reference, so only this exact client object is cleared.
            if (clients[i] == client) clients[i] = null;
        }
    }

    private void serve(ArbSQLClass.ClientSQL client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.socket.getOutputStream()));
            while (true) {
                Object request = ArbSQLClient.read(in);
                // A request that is not an array gets an error reply without reaching answer. The
                // loop ends only when read or write throws.
                ArbSQLClient.write(out, request instanceof Object[] ? answer(client, (Object[]) request) : new Object[]{"error", "bad request"});
                // The output is buffered, so each reply must be flushed or the client would keep
                // waiting for it.
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            // a transaction the client left open is not kept (it is this thread's)
            client.con.transactionRollback();
            // Frees the place so a later connection can use it.
            removeClient(client);
            try {
                client.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // One request of a client run on client.con: {"ok", value} or {"error", message}
    public Object[] answer(ArbSQLClass.ClientSQL client, Object[] request) {
        try {
            // request[0] names the operation and the following items are its arguments; a missing
            // or wrongly typed argument throws and becomes an error reply.
            String op = (String) request[0];
            Object value = null;
            if (op.equals("query")) {
                ArbDbCursor cursor = client.con.query((String) request[1], (Object[]) request[2]);
                // The reply holds the column names in place 0 and then one entry per row, so a
                // query with 3 rows gives an array of 4.
                Object[] rows = new Object[cursor.rows.size() + 1];
                rows[0] = cursor.columns;
                for (int i = 1; i < rows.length; i++) rows[i] = cursor.rows.get(i - 1);
                // The rows are copied out before the cursor is closed.
                cursor.close();
                value = rows;
            } else if (op.equals("exec")) {
                client.con.execSQL((String) request[1]);
            } else if (op.equals("stmt")) {
                client.con.executeStatement((String) request[1], (Object[]) request[2]);
            } else if (op.equals("begin")) {
                client.con.transactionBegin();
            } else if (op.equals("commit")) {
                client.con.transactionSuccess();
            } else if (op.equals("rollback")) {
                client.con.transactionRollback();
            } else if (op.equals("fields")) {
                ArbSQLClass.FieldTable[] fields = client.con.getFieldTable((String) request[1]);
                Object[] list = new Object[fields.length];
                // Each field becomes a {name, type text} pair.
                for (int i = 0; i < fields.length; i++) list[i] = new Object[]{fields[i].Name, fields[i].TypeText};
                value = list;
            } else if (op.equals("image")) {
                value = onGetImage != null ? onGetImage.onGetImage((String) request[1]) : client.con.getImage((String) request[1]);
            } else if (op.equals("op")) {
                value = onGetOperation != null ? onGetOperation.onGetOperation(client, (String) request[1], (String) request[2]) : "err@r";
            } else if (op.equals("ip")) {
                value = client.ip;
            } else if (op.equals("version")) {
                // Cast to long before boxing, so this reply always carries a Long.
                value = (long) client.con.getVersion();
            } else {
                throw new IllegalArgumentException("unknown request " + op);
            }
            // Operations with no result (exec, stmt, begin, commit, rollback) reply {"ok", null}.
            return new Object[]{"ok", value};
        } catch (Exception e) {
            // Any failure, including the unknown request above, is sent back as text and the
            // connection stays open.
            return new Object[]{"error", e.toString()};
        }
    }
}
