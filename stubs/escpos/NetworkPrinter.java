package escpos;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a network receipt printer (ESC/POS over TCP; ArbPrinterMHM connects to port 9100):
 * it listens at the given address of this machine and keeps every byte it receives.
 */
public class NetworkPrinter implements Closeable {
    private final ServerSocket server = new ServerSocket();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public NetworkPrinter(String host, int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        new Thread(this::accept).start();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = server.accept();
                new Thread(() -> read(client)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket client) {
        byte[] buf = new byte[4096];
        try (Socket s = client; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (received) {
                    received.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
