package jpos;

import android.content.Context;

import com.bxl.config.editor.BXLConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Bixolon SDK's JavaPOS POSPrinter (a device SDK that no registry serves). No
 * printer is attached: it opens any logical name registered in BXLConfigLoader and keeps what it
 * is asked to print in printed (text as String, images as Bitmap, a cut as "cut").
 */
public class POSPrinter {
    public static final int PTR_S_RECEIPT = 2;
    public static final List<Object> printed = Collections.synchronizedList(new ArrayList<>());

    public POSPrinter(Context context) {
    }

    public void open(String logicalDeviceName) throws JposException {
        if (!BXLConfigLoader.entries.containsKey(logicalDeviceName)) {
            throw new JposException(109, "No entry for " + logicalDeviceName);
        }
    }

    public void claim(int timeout) throws JposException {
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    }

    public void setAsyncMode(boolean asyncMode) throws JposException {
    }

    public void close() throws JposException {
    }

    public void printNormal(int station, String data) throws JposException {
        printed.add(data);
    }

    public void printBitmap(int station, android.graphics.Bitmap bitmap, int width, int alignment) throws JposException {
        printed.add(bitmap);
    }

    public void cutPaper(int percentage) throws JposException {
        printed.add("cut");
    }
}
