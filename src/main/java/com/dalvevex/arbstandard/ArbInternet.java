/*
 * Starts other apps and does simple network work. Every activity launch goes through start, which
 * logs a failure as Arb030 instead of throwing; the open and share methods only build the Intent,
 * using view for links and getUri for files. getURL fetches a page over HTTP and checkOpenPort
 * tries a TCP connection; both block, so on Android they must run off the main thread.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ArbInternet {
    private static void start(Context context, Intent intent) {
        try {
            // startActivity throws when no app can handle the Intent; that failure is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Arb030", e);
        }
    }

    private static void view(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openURL(Context context, String url) {
        view(context, url);
    }

    public static void openYoutube(Context context, String id) {
        view(context, "https://www.youtube.com/watch?v=" + id);
    }

    public static void openWhatsApp(Context context, String phone) {
        // Everything but digits is removed, so "+12 345-678" becomes "12345678".
        view(context, "https://wa.me/" + phone.replaceAll("[^0-9]", ""));
    }

    // The store page of the package (to install or rate it).
    public static void openApp(Context context, String packageName) {
        // market: links open the installed store app; without one, start logs the failure.
        view(context, "market://details?id=" + packageName);
    }

    public static void reatingApp(Context context) {
        // Opens the store page of this app itself.
        openApp(context, context.getPackageName());
    }

    public static void shareApp(Context context) {
        shareText(context, "", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user for an app each time and shows the subject as its title.
        start(context, Intent.createChooser(intent, subject));
    }

    // Other apps are handed a file by a content link of the manifest's FileProvider (res/xml/file_paths):
    // Android 7 and later refuse a file link.
    private static Uri getUri(Context context, File file) {
        // The authority must match the provider declared in the manifest, which is the package
        // name plus ".fileprovider". For a file outside the provider's paths getUriForFile throws,
        // and that exception goes to the caller of shareFile or openFile, not to start.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // ext is the file type without or with its dot ("pdf", ".zip").
    public static void shareFile(Context context, File path, String fileName, String ext, String text, boolean isChooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is built from the extension with every dot removed, so ".pdf" gives
        // application/pdf.
        intent.setType("application/" + ext.replace(".", ""));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, new File(path, fileName)));
        // The read grant lets the receiving app open the content link.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, isChooser ? Intent.createChooser(intent, fileName) : intent);
    }

    public static void shareFile(Context context, File file, String ext) {
        // Splits the file into its folder and name, and shares it with no text, always through the
        // chooser.
        shareFile(context, file.getParentFile(), file.getName(), ext, "", true);
    }

    public static void openFile(Context context, File path, String fileName, String type, boolean isChooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Here type is a full MIME type such as "application/pdf", unlike the ext of shareFile.
        intent.setDataAndType(getUri(context, new File(path, fileName)), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, isChooser ? Intent.createChooser(intent, fileName) : intent);
    }

    // The body of the page as text, "" when it cannot be read. With isPost the data is sent as the request body.
    public static String getURL(String url, String data, int timeout, boolean isPost) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout, in milliseconds, applies to connecting and to each read.
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            if (isPost) {
                // Output mode makes HttpURLConnection send a POST; without it the request is a GET
                // and data is not used.
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for HTTP status codes of 400 and above, so those pages also
            // give "".
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                // The body is decoded as UTF-8, whatever charset the server names.
                return buf.toString("UTF-8");
            } finally {
                // The connection is released after reading, even when reading fails.
                con.disconnect();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Arb031", e);
            return "";
        }
    }

    public static boolean checkOpenPort(Context context, String ip, int port) {
        try (Socket socket = new Socket()) {
            // Waits at most one second. Any failure, refused or timed out, gives false, and on
            // success the socket is closed at once.
            socket.connect(new InetSocketAddress(ip, port), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
