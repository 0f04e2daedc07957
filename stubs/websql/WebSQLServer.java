package websql;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbsqlserver.ArbSQLServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the web database server of a TypeSQL.Web connection (the app POSTs its requests to
 * http(s)://server): it listens on this machine and answers each request as ArbSQLServer answers a
 * device, on the database it is given (e.g. MariaDB through a TypeSQL.MySQL connection).
 * The vendor's licence server is not stood in for.
 */
public class WebSQLServer implements Closeable {
    private final HttpServer http;
    private final ArbSQLServer server;
    private final ArbDbSQL con;

    public WebSQLServer(String host, int port, ArbSQLClass.TConnection connection) throws IOException {
        server = new ArbSQLServer(null, connection, 0);
        con = new ArbDbSQL(null, connection, false);
        if (!con.open()) throw new IOException("cannot open " + connection.database);
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ArbSQLClass.ClientSQL client = new ArbSQLClass.ClientSQL();
        client.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        client.port = exchange.getRemoteAddress().getPort();
        client.con = con;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(exchange.getRequestBody()))) {
            ArbSQLClient.write(new DataOutputStream(answer), server.answer(client, (Object[]) ArbSQLClient.read(in)));
        }
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            answer.writeTo(out);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        con.close();
    }
}
