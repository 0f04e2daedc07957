/*
 * Drives a receipt printer over a Bluetooth RFCOMM socket, USB bulk transfers or a TCP socket on
 * port 9100, chosen by the connection type given to the constructor. It turns text, alignment,
 * barcode, bitmap, cut, buzzer and cash-drawer requests into raw command bytes. Every print method
 * funnels into sendByte(byte[], String), which reopens the link when isConnected is false and then
 * writes through the channel for that type. For USB, open() only asks for permission; mUsbReceiver
 * later stores the device and sets isConnected, and each send opens, claims, writes to and closes
 * the device. The model code picks the vendor checks, the bitmap encoder and whether tall images
 * are sent in slices.
 */
package com.dalvevex.arbprintermhm;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * One instance serves one printer: the connection type, address and model code are fixed at
 * construction, and open() must run before the first send unless the reconnect in sendByte is
 * relied on.
 */
public class ArbPrinterMHM {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private final byte[] PRINT_MODE = {0x1B, 0x21};
    private final byte[] UNDERLINE_OFF = {0x1B, 0x2D, 0x00};
    private final byte[] UNDERLINE_1DOT_THICK = {0x1B, 0x2D, 0x01};
    private final byte[] UNDERLINE_2DOT_THICK = {0x1B, 0x2D, 0x02};
    public final byte[] ALIGNMENT_LEFT = {0x1B, 0x61, 0x00};
    public final byte[] ALIGNMENT_CENTER = {0x1B, 0x61, 0x01};
    public final byte[] ALIGNMENT_RIGHT = {0x1B, 0x61, 0x02};
    public final byte[] PARTIAL_CUT_NO_FEED = {0x1B, 0x69};
    /**
     * Row height of each slice that printBitmap cuts from a tall image; images this tall or taller
     * go through the slicing branch unless the model is one of the codes sent whole.
     */
    private final int maxPaper = 500;
    //-----
    private final UUID MY_UUID =UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set by open() for Bluetooth and network, by mUsbReceiver for USB, and cleared by
     * disconnect() and by the network reader thread when its stream ends; sendByte checks it
     * before every write.
     */
    public boolean isConnected=false;
    private ArbCompatActivity act;
    private ArbPrinterMHMClass.ConnectionPrinter typeConnection;
    private String serverPrinter = "";
    private int modelPrinter = 0;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice deviceBluetooth;
    private Socket socketNetwork;
    private BluetoothSocket socketBluetooth;
    private InputStream inStreamBluetooth;
    private OutputStream outStreamBluetooth;
    private PendingIntent mPermissionIntent;
    /**
     * Lower bound of the Bixolon model-code range; codes from here up to startEpson minus one (59
     * to 85) count as Bixolon, and startEpson and above count as Epson.
     */
    public final int startBixolon = 59;
    public final int startEpson = 86;
    //----Event
    public OnSetMes mOnSetMes;
    public OnSetClose mOnSetClose;
    //----
    private UsbManager usbManager;
    /**
     * The last printer-class device found in open(), later replaced by the device carried in the
     * permission or detach broadcast; sendByte uses it and writes nothing over USB while it is
     * null.
     */
    private UsbDevice deviceUSB;

    /**
     * Only records the settings and logs a label; no connection is made here. The vendor checks
     * run in order Bixolon, Epson, Sunmi, so model 3 logs "Bixolon: " plus the server.
     */
    public ArbPrinterMHM(ArbCompatActivity activity, ArbPrinterMHMClass.ConnectionPrinter type, String server, int modelPrinter) throws Exception {
        this.act = activity;
        this.serverPrinter = server;
        this.modelPrinter = modelPrinter;
        this.typeConnection = type;
        isConnected = false;
        if (isBixolon()) {
            {
                ArbGlobal.addMes("Bixolon: " + server);
            }
        } else if (isEpson()) {
            {
                ArbGlobal.addMes("Epson: " + server);
            }
        } else if (isSunmi()) {
            {
                ArbGlobal.addMes("Sunmi: " + server);
            }
        } else {
            {
                ArbGlobal.addMes("" + server);
            }
        }
    }

    /**
     * True for model 3 or any code in [startBixolon, startEpson), e.g. 70 is Bixolon while 86 is
     * not.
     */
    public boolean isBixolon() {
        if (modelPrinter == 3) {
            return true;
        } else if (modelPrinter >= startBixolon && modelPrinter < startEpson) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for model 4 or any code from startEpson up, so every code of 86 or more is treated as
     * Epson.
     */
    public boolean isEpson() {
        if (modelPrinter == 4) {
            return true;
        } else if (modelPrinter >= startEpson) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the five listed codes (6, 7, 8, 9, 11) count; 10 does not.
     */
    public boolean isSunmi() {
        if (modelPrinter == 6) {
            return true;
        } else if (modelPrinter == 7) {
            return true;
        } else if (modelPrinter == 8) {
            return true;
        } else if (modelPrinter == 11) {
            return true;
        } else if (modelPrinter == 9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An open link is dropped first so that reopening never leaves the old socket behind.
     */
    public void open() throws Exception {
        if (isConnected == true) {
            disconnect();
        }
        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
            {
                setMes("Open: Bluetooth_" + this.serverPrinter);
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // An invalid address skips the whole branch, leaving isConnected false with no
                // exception.
                if (BluetoothAdapter.checkBluetoothAddress(serverPrinter)) {
                    deviceBluetooth = bluetoothAdapter.getRemoteDevice(serverPrinter);
                    socketBluetooth = deviceBluetooth.createRfcommSocketToServiceRecord(MY_UUID);
                    // connect() blocks until the RFCOMM link is up or throws, so the streams and
                    // the flag are set only after a successful connect.
                    socketBluetooth.connect();
                    inStreamBluetooth = socketBluetooth.getInputStream();
                    outStreamBluetooth = socketBluetooth.getOutputStream();
                    isConnected = true;
                }
            }
        } else if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {
            {
                setMes("Open: USB_" + this.serverPrinter);
                // The broadcast intent is limited to this app's package, and the receiver must be
                // registered before requestPermission so that the reply is caught.
                mPermissionIntent = PendingIntent.getBroadcast(act, 0, new Intent(ACTION_USB_PERMISSION).setPackage(act.getPackageName()), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                act.registerReceiver(mUsbReceiver, filter);
                //--
                usbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
                // Permission is requested for every device that has a printer-class interface;
                // when several match, deviceUSB ends up as the last one iterated.
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();
                    int count = device.getInterfaceCount();
                    for (int i = 0; i < count; i++) {
                        UsbInterface usbInterface = device.getInterface(i);
                        // interface class 7 = printer
                        if (usbInterface.getInterfaceClass() == 7) {
                            deviceUSB = device;
                            usbManager.requestPermission(deviceUSB, mPermissionIntent);
                        }
                    }
                }
            }
        } else {
            {
                setMes("Open: Network_" + this.serverPrinter);
                // The constructor blocks until TCP connects to the server on port 9100 or throws,
                // so the flag is set only after success.
                socketNetwork = new Socket(serverPrinter, 9100);
                isConnected = true;
                // Started only for the network type; Bluetooth and USB have no reader thread.
                receiveClient();
            }
        }
    }

    /**
     * Runs on its own thread so the blocking readLine calls never hold up the caller. The isError
     * flag passed on exit is the value of isConnected at that moment: true when the printer side
     * ended the stream, false when disconnect() had already cleared the flag before closing the
     * socket.
     */
    private void receiveClient() {
        new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socketNetwork.getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        receiveData(inputLine);
                    }
                    disconnectServer(null, isConnected);
                } catch (Exception e) {
                    disconnectServer(e, isConnected);
                }
            }
        }.start();
    }

    /**
     * The flag is cleared before the listener is told, so a send made from the close callback goes
     * through the reconnect path.
     */
    private void disconnectServer(Exception e, boolean isError) {
        isConnected = false;
        setCurrentClose(e, isError);
    }

    /**
     * Clears the flag first so that the reader thread, woken by the closed socket, reports isError
     * as false. Any type other than Bluetooth closes the network socket when one exists.
     */
    public void disconnect() throws Exception {
        isConnected = false;
        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
            if (socketBluetooth != null) {
                socketBluetooth.close();
            }
        } else {
            if (socketNetwork != null) {
                socketNetwork.close();
            }
        }
    }

    public void sendByte(byte[] b, String option) throws Exception {
        // A dropped link is reopened on demand; a failed reopen is only reported through setMes,
        // and the write below is still attempted.
        if (isConnected == false) {
            try {
                disconnect();
                open();
            } catch (Exception e) {
                setMes("EroroMhm01", e);
            }
        }
        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
            outStreamBluetooth.write(b);
            outStreamBluetooth.flush();
        } else if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {
            if (deviceUSB != null) {
                UsbInterface usbInterface = null;
                UsbEndpoint usbEndpointOUT = null;
                UsbEndpoint usbEndpointIN = null;
                // Every interface with at least two endpoints is scanned, keeping the last bulk
                // OUT and bulk IN endpoint seen; after the loop usbInterface holds the last
                // interface iterated, and that one is claimed.
                for (int i = 0; i < deviceUSB.getInterfaceCount(); i++) {
                    usbInterface = deviceUSB.getInterface(i);
                    if (usbInterface.getEndpointCount() >= 2) {
                        for (int g = 0; g < usbInterface.getEndpointCount(); g++) {
                            if (usbInterface.getEndpoint(g).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (usbInterface.getEndpoint(g).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    usbEndpointOUT = usbInterface.getEndpoint(g);
                                } else if (usbInterface.getEndpoint(g).getDirection() == UsbConstants.USB_DIR_IN) {
                                    usbEndpointIN = usbInterface.getEndpoint(g);
                                }
                            }
                        }
                    }
                }
                if (usbEndpointOUT != null) {
                    // The device is opened, claimed, written and closed on each call, so no USB
                    // handle is held between sends.
                    UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(deviceUSB);
                    boolean forceClaim = true;
                    usbDeviceConnection.claimInterface(usbInterface, forceClaim);
                    // large buffers are sent in packets of at most 5000 bytes
                    if (b.length > 5000) {
                        // Chunking trace for 12000 bytes: currentIndexByte starts at -1, the first
                        // pass copies bytes 0 to 4999, the second 5000 to 9999, and the third sees
                        // 2000 remaining, sizes tmp to 2000 and copies 10000 to 11999; then 12000
                        // > 12000 fails and the loop stops.
                        int currentIndexByte = -1;
                        int maxLBytePackets = 5000;
                        while (b.length > currentIndexByte + 1) {
                            byte[] tmp = new byte[maxLBytePackets];
                            if (b.length - 1 - currentIndexByte < maxLBytePackets) {
                                tmp = new byte[b.length - 1 - currentIndexByte];
                            }
                            for (int i = 0; i < tmp.length; i++) {
                                currentIndexByte++;
                                tmp[i] = b[currentIndexByte];
                            }
                            // A timeout of 0 makes each bulk transfer wait without a time limit.
                            usbDeviceConnection.bulkTransfer(usbEndpointOUT, tmp, tmp.length, 0);
                        }
                    } else {
                        usbDeviceConnection.bulkTransfer(usbEndpointOUT, b, b.length, 0);
                    }
                    usbDeviceConnection.releaseInterface(usbInterface);
                    usbDeviceConnection.close();
                }
            }
        } else {
            // A new DataOutputStream wraps the socket stream on every call and writes the whole
            // array.
            DataOutputStream os = new DataOutputStream(socketNetwork.getOutputStream());
            os.write(b, 0, b.length);
        }
    }

    /**
     * Sums the lengths of the non-null parts, then copies them back to back in this order: type,
     * alignment, BarCode, text, headerText, footerText. Null parts are skipped, so all nulls
     * produce an empty array that is still sent.
     */
    public void sendByte(byte[] type, byte[] alignment, byte[] BarCode, byte[] text, byte[] headerText, byte[] footerText, String option) throws Exception {
        int countByte = 0;
        if (type != null) {
            countByte = type.length + countByte;
        }
        if (alignment != null) {
            countByte = alignment.length + countByte;
        }
        if (BarCode != null) {
            countByte = BarCode.length + countByte;
        }
        if (text != null) {
            countByte = text.length + countByte;
        }
        if (headerText != null) {
            countByte = headerText.length + countByte;
        }
        if (footerText != null) {
            countByte = footerText.length + countByte;
        }
        byte[] b = new byte[countByte];
        // Starts at -1 because each copy step increments before writing, so the first byte lands
        // at index 0.
        int count = -1;
        if (type != null) {
            for (int i = 0; i < type.length; i++) {
                count++;
                b[count] = type[i];
            }
        }
        if (alignment != null) {
            for (int i = 0; i < alignment.length; i++) {
                count++;
                b[count] = alignment[i];
            }
        }
        if (BarCode != null) {
            for (int i = 0; i < BarCode.length; i++) {
                count++;
                b[count] = BarCode[i];
            }
        }
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                count++;
                b[count] = text[i];
            }
        }
        if (headerText != null) {
            for (int i = 0; i < headerText.length; i++) {
                count++;
                b[count] = headerText[i];
            }
        }
        if (footerText != null) {
            for (int i = 0; i < footerText.length; i++) {
                count++;
                b[count] = footerText[i];
            }
        }
        sendByte(b, option);
    }

    public void printText(String text, boolean EnglishPrint) throws Exception {
        String option = "printText";
        byte tbyte[] = {};
        // Without EnglishPrint an empty array is still passed to sendByte, which still runs the
        // reconnect check but writes no bytes.
        if (EnglishPrint) {
            tbyte = new byte[]{0x1B, 0x21, 0x00};
        }
        option = "printText Size";
        sendByte(tbyte, option);
        tbyte = ArbTextBixolon.text40ToByte(text);
        option = "printText";
        sendByte(tbyte, option);
    }

    /**
     * Sends only the cut command bytes, with no feed command before it.
     */
    public void cutPaper() throws Exception {
        String option = "";
        sendByte(PARTIAL_CUT_NO_FEED, option);
    }

    public void printLogo() throws Exception {
        String option = "Logo";
        byte[] tbyte = new byte[]{0x1C, 0x70, 0x01, 0x00};
        sendByte(tbyte, option);
    }

    public void buzzer() throws Exception {
        String option = "buzzer";
        // ESC B n t: n beeps of t x 50 ms; Bixolon and Epson sound the buzzer on the drawer connector's pin 5 (ESC p 1)
        byte[] tbyte = new byte[]{0x1B, 0x42, 0x03, 0x02};
        // The Bixolon and Epson branches build the same drawer-pin command; every other model gets
        // the default ESC B bytes.
        if (isBixolon()) {
            tbyte = new byte[]{0x1B, 0x70, 0x01, 0x19, (byte) 0xFA};
            sendByte(tbyte, option);
        } else if (isEpson()) {
            tbyte = new byte[]{0x1B, 0x70, 0x01, 0x19, (byte) 0xFA};
            sendByte(tbyte, option);
        } else {
            sendByte(tbyte, option);
        }
    }

    public void openCashDrawer() throws Exception {
        String option = "openCashDrawer";
        // ESC p m t1 t2: a pulse on the drawer connector's pin 2, 50 ms on (t1 x 2 ms) and 500 ms off (t2 x 2 ms)
        byte[] tbyte = new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
        // Every branch, including each Sunmi code, sends the same pulse bytes, so the model code
        // does not change what is sent here.
        if (isBixolon()) {
            sendByte(tbyte, option);
        } else if (isEpson()) {
            sendByte(tbyte, option);
        } else {

            if (modelPrinter == 6) {
                sendByte(tbyte, option);
            } else if (modelPrinter == 7) {
                sendByte(tbyte, option);
            } else if (modelPrinter == 8) {
                sendByte(tbyte, option);
            } else {
                sendByte(tbyte, option);
            }
        }
    }

    /**
     * Chooses the raster encoder by model code: 1 and 7 use bmpToByte1 with 1, 14 uses bmpToByte1
     * with 2, 12 and 13 use bmpToByte2 with 1 and 2, and every other code uses the ESC encoder.
     */
    public byte[] bmpToByte(Bitmap bmp2) {
        if (modelPrinter == 1) {
            ArbGlobal.addMes("xprinterID");
            return new ArbImageXprinter().bmpToByte1(bmp2, 1);
        } else if (modelPrinter == 7) {
            return new ArbImageXprinter().bmpToByte1(bmp2, 1);
        } else if (modelPrinter == 12) {
            ArbGlobal.addMes("");
            return new ArbImageXprinter().bmpToByte2(bmp2, 1);
        } else if (modelPrinter == 13) {
            ArbGlobal.addMes("");
            return new ArbImageXprinter().bmpToByte2(bmp2, 2);
        } else if (modelPrinter == 14) {
            ArbGlobal.addMes("xprinterMPTIIID");
            return new ArbImageXprinter().bmpToByte1(bmp2, 2);
        } else {
            return new ArbImageESC().bmpToByte(bmp2);
        }
    }

    public void printBitmap(Bitmap bmp) throws Exception {
        if (bmp.getHeight() >= maxPaper) {
            // These four model codes get the whole image in one send whatever its height.
            if (modelPrinter == 7 || modelPrinter == 8 || modelPrinter == 11 || modelPrinter == 9) {
                {
                    sendByte(bmpToByte(bmp), "printBitmap");
                }
            } else {
                // tall images are printed in slices of maxPaper rows
                boolean isNext = true;
                int start = 0;
                int height = maxPaper;
                while (isNext) {
                    if (start + height < bmp.getHeight()) {
                        isNext = true;
                        {
                            height = maxPaper;
                        }
                    } else {
                        isNext = false;
                        {
                            height = bmp.getHeight() - start;
                        }
                    }
                    Bitmap cropped = Bitmap.createBitmap(bmp, 0, start, bmp.getWidth(), height);
                    {
                        sendByte(bmpToByte(cropped), "printBitmap");
                    }
                    // Pauses 200 ms between slices before recycling the cropped copy; a failed
                    // recycle is logged and the loop goes on.
                    ArbGlobal.sleepThread(200);
                    try {
                        cropped.recycle();
                    } catch (Exception e) {
                        ArbGlobal.addError("Error:Printer", e);
                    }
                    start += maxPaper;
                }
            }
        } else {
            sendByte(bmpToByte(bmp), "printBitmap");
        }
    }

    public void setOnSetClose(OnSetClose g) {
        mOnSetClose = g;
    }

    /**
     * Posts the listener call to the UI thread because it is reached from the network reader
     * thread; with no listener set nothing is posted.
     */
    public void setCurrentClose(Exception e, boolean isError) {
        if (mOnSetClose != null) {
            act.runOnUiThread(new Runnable() {
                public void run() {
                    mOnSetClose.onSetClose(e, isError);
                }
            });
        }
    }

    public void setOnSetMes(OnSetMes g) {
        mOnSetMes = g;
    }

    public void setMes(String mes) {
        setMes(mes, null);
    }

    /**
     * Unlike the close event, messages run on the caller's thread, which may be a background one.
     */
    public void setMes(String mes, Exception e) {
        if (mOnSetMes != null) {
            mOnSetMes.onSetMes(mes, e);
        }
    }

    public void setAlignment(ArbPrinterMHMClass.AlignmentPrinter alignment) throws Exception {
        String option = "Alignment";
        byte[] tbyte = new byte[]{};
        // Any value other than Center, Left or Right falls back to left alignment.
        switch (alignment) {
            case Center:
                tbyte = new byte[]{};
                tbyte = ALIGNMENT_CENTER;
                sendByte(tbyte, option);
                break;
            case Left:
                tbyte = new byte[]{};
                tbyte = ALIGNMENT_LEFT;
                sendByte(tbyte, option);
                break;
            case Right:
                tbyte = new byte[]{};
                tbyte = ALIGNMENT_RIGHT;
                sendByte(tbyte, option);
                break;
            default:
                tbyte = new byte[]{};
                tbyte = ALIGNMENT_LEFT;
                sendByte(tbyte, option);
                break;
        }

    }

    /**
     * Shorthand for a left-aligned barcode of system 0, which maps to type 68, with no title and
     * no blank lines after it.
     */
    private void printBarcode(String codeValue, int width, int height) throws Exception {

        printBarcode(codeValue, width, height, ArbPrinterMHMClass.AlignmentPrinter.Left, 0, 0, "");
    }

    public void printBarcode(String codeValue, int width, int height,
                             ArbPrinterMHMClass.AlignmentPrinter alignment,
                             int barCodeSystem, int footerPrint, String title) throws Exception {
        // The title is printed left-aligned before the barcode; that alignment stays in force for
        // whatever is printed next.
        if (title.equals("") == false) {
            setAlignment(ArbPrinterMHMClass.AlignmentPrinter.Left);
            printText(title, false);
        }
        int align = 0;
        switch (alignment) {
            case Center:
                align = 1;
                break;
            case Right:
                align = 2;
                break;
            default:
                align = 0;
                break;
        }
        // Type codes by barCodeSystem: 1 gives 69, 2 gives 70, 3 gives 72, 4 gives 73, and 0 or
        // any other value keeps 68; for example system 3 sends type 72.
        int type = 68;
        switch (barCodeSystem) {
            case 1:
                type = 69;
                break;
            case 2:
                type = 70;
                break;
            case 3:
                type = 72;
                break;
            case 4:
                type = 73;
                break;
        }
        // codeValue.getBytes() encodes with the platform default charset.
        byte[] barcode = new ArbBarcodeManager().get1DBarCode(codeValue.getBytes(),
                type,
                align,
                width,
                height,
                2);
        sendByte(barcode, "Barcode");
        // footerPrint blank lines follow the barcode, each a separate printText call and so a
        // separate send; zero or a negative count prints none.
        for (int g = 0; g < footerPrint; g++) {
            printText("\n", false);
        }
    }

    private void receiveData(String receiveText) {
    }

    /**
     * Callback for status and error messages; e is null for plain status lines such as the "Open:
     * ..." messages.
     */
    public interface OnSetMes {
        void onSetMes(String mes, Exception e);
    }

    /**
     * Callback for the end of the network link; e is null when the stream ended normally, and
     * isError carries the value isConnected had at that moment.
     */
    public interface OnSetClose {
        void onSetClose(Exception e, boolean isError);
    }

    /**
     * Completes the USB setup that open() starts: the link counts as connected only once this
     * receiver sees a device that usbManager reports as permitted.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing device, a missing manager or a device without permission
                        // leaves deviceUSB and isConnected unchanged.
                        if (device == null || usbManager == null || !usbManager.hasPermission(device)) {
                            return;
                        }
                        deviceUSB = device;
                        isConnected = true;
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            return;
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    deviceUSB = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                }
            } catch (Exception e) {
                // Any failure inside the receiver is reported through the message listener and
                // never thrown to the system.
                setMes("EroroMhm02", e);
            }
        }
    };
}
