package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Epson ePOS2 SDK's Printer (a device SDK that no registry serves). No printer is
 * attached: connect always succeeds, the add* commands are buffered, and sendData moves them to
 * printed (text as String, commands as byte[], images as Bitmap, barcodes as "barcode:" + data,
 * feeds as "feed:" + lines, cuts as "cut") and then reports an online printer to the listener.
 */
public class Printer {
    public static final int FALSE = 0;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CUT_FEED = 1;
    public static final List<Object> printed = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> buffer = new ArrayList<>();
    private ReceiveListener listener;
    private int online = 0;

    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        online = 1;
    }

    public void disconnect() throws Epos2Exception {
        online = 0;
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(online);
    }

    public void clearCommandBuffer() {
        buffer.clear();
    }

    public void addText(String data) throws Epos2Exception {
        buffer.add(data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        buffer.add("feed:" + line);
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        buffer.add(data);
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.add("cut");
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        buffer.add(data);
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        buffer.add("barcode:" + data);
    }

    public void sendData(int timeout) throws Epos2Exception {
        printed.addAll(buffer);
        buffer.clear();
        final ReceiveListener l = listener;
        if (l != null) {
            new Thread() {
                @Override
                public void run() {
                    l.onPtrReceive(Printer.this, 0, getStatus(), "");
                }
            }.start();
        }
    }
}
