/*
 * Sends requests to an ArbSQLServer and returns the value of each answer, either over one
 * long-lived TCP socket or over a fresh HTTP POST per request. open connects for socket types and
 * then checks the server with a "version" request. request encodes its arguments with write,
 * decodes the reply with read, and throws unless the reply starts with "ok". The socket and its
 * two streams are shared state: a failed socket exchange closes the socket, so later requests
 * throw "not connected" until open is called again.
 */
package com.dalvevex.arbsqlserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// The client side of ArbSQLServer: over TCP (ClientSQL) or one HTTP POST a request (Web).
// A request is an array {operation, arguments...}; the answer is {"ok", value} or {"error", message}.
// Values travel as a tag byte and the value: 0 null, 1 long, 2 double, 3 UTF-8 text, 4 bytes, 5 array.
public class ArbSQLClient {
    // true during a big sync: answers are awaited without time limit
    public static boolean isBigSync = false;

    private final ArbSQLClass.TConnection connection;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public ArbSQLClient(ArbSQLClass.TConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns milliseconds: a positive timeout is in seconds, so 5 gives 5000, while 0 and -1 both
     * give 30000 here; -1 only removes the read limit inside request.
     */
    private int getTimeout() {
        return connection.timeout > 0 ? connection.timeout * 1000 : 30000;
    }

    // Open when the server answers
    public void open() throws IOException {
        // Drops any earlier socket, so calling open again reconnects cleanly.
        close();
        if (connection.type != ArbSQLClass.TypeSQL.Web) {
            socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(connection.server, connection.port), getTimeout());
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                // The socket object exists before connect succeeds, so without this close isOpen
                // would still report true after a failed connect.
                close();
                throw e;
            }
        }
        // For Web this round trip is the only check that the server answers; an error reply throws
        // IllegalStateException, not IOException.
        request("version");
    }

    public boolean isOpen() {
        // Web keeps no connection between requests, so it always counts as open.
        return connection.type == ArbSQLClass.TypeSQL.Web || (socket != null && !socket.isClosed());
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    /**
     * Synchronized because all socket requests share in and out, and interleaved frames would
     * corrupt both the request and the answer.
     */
    public synchronized Object request(Object... args) throws IOException {
        Object[] answer;
        if (connection.type == ArbSQLClass.TypeSQL.Web) {
            // connection.server supplies everything after the scheme.
            URL url = new URL((connection.isStartSSL ? "https://" : "http://") + connection.server);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(getTimeout());
            // A read timeout of 0 waits without limit; that happens during a big sync or for any
            // negative timeout.
            http.setReadTimeout(isBigSync || connection.timeout < 0 ? 0 : getTimeout());
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/octet-stream");
            try (DataOutputStream body = new DataOutputStream(new BufferedOutputStream(http.getOutputStream()))) {
                write(body, args);
            }
            try (DataInputStream reply = new DataInputStream(new BufferedInputStream(http.getInputStream()))) {
                answer = (Object[]) read(reply);
            } finally {
                http.disconnect();
            }
        } else {
            if (socket == null) throw new IOException("not connected");
            socket.setSoTimeout(isBigSync || connection.timeout < 0 ? 0 : getTimeout());
            try {
                write(out, args);
                out.flush();
                answer = (Object[]) read(in);
            } catch (IOException e) {
                // After a failure the stream may stop partway through a frame, so the socket is
                // dropped rather than reused.
                close();
                throw e;
            }
        }
        // Any first element other than "ok" throws, with answer[1] as the message.
        if (!"ok".equals(answer[0])) throw new IllegalStateException((String) answer[1]);
        return answer[1];
    }

    public static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof Boolean) {
            // Booleans travel as the longs 1 or 0, so read gives back a Long, not a Boolean.
            write(out, (Boolean) value ? 1L : 0L);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(2);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Number) {
            out.writeByte(1);
            out.writeLong(((Number) value).longValue());
        } else if (value instanceof byte[]) {
            out.writeByte(4);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof Object[]) {
            out.writeByte(5);
            out.writeInt(((Object[]) value).length);
            for (Object item : (Object[]) value) write(out, item);
        } else {
            // Any other object, including String, is sent as its toString text.
            byte[] text = value.toString().getBytes(StandardCharsets.UTF_8);
            out.writeByte(3);
            out.writeInt(text.length);
            out.write(text);
        }
    }

    // A count of items or bytes; a negative one, or one past 16M, is no message of this protocol
    private static int readLength(DataInputStream in) throws IOException {
        int length = in.readInt();
        // 1 << 24 is 16,777,216; the check runs before any array is allocated from the length.
        if (length < 0 || length > 1 << 24) throw new IOException("bad length " + length);
        return length;
    }

    public static Object read(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return in.readLong();
            case 2:
                return in.readDouble();
            case 5:
                Object[] items = new Object[readLength(in)];
                for (int i = 0; i < items.length; i++) items[i] = read(in);
                return items;
            // Tags 3 and 4, and any unknown tag, are read as length-prefixed bytes; only tag 3 is
            // decoded as UTF-8 text.
            default:
                byte[] data = new byte[readLength(in)];
                in.readFully(data);
                return tag == 3 ? new String(data, StandardCharsets.UTF_8) : data;
        }
    }
}
