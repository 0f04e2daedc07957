/*
 * Resource and file helpers: view and raw ids looked up by name in this package, the lines of a
 * raw text resource, and a stream copied into a file. Both stream methods close what they open
 * with try-with-resources, and copyFileSystem also closes the stream it is given.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ArbFile {
    // View id by name, 0 when there is none.
    public static int getLayoutID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    // Raw resource id by name, 0 when there is none.
    public static int getRawID(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    // The lines of a raw text file (UTF-8).
    public static String[] getFileArray(Context context, int id) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // The reader, and with it the raw resource stream, is closed even when reading throws; the
        // IOException still reaches the caller.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            String line;
            // readLine drops line ends, so each item is one line without its newline.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    public static void copyFileSystem(InputStream in, File file) throws IOException {
        // The caller's stream is declared in the try so it is closed here too; the target file is
        // created, or overwritten if it exists.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies 8 KB at a time until read reports the end of the stream.
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
