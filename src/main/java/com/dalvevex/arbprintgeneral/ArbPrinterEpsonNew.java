/*
 * Drives an Epson receipt printer through the Epson ePOS2 SDK. Text, images, cuts, buzzer and
 * drawer commands only go into the SDK Printer's command buffer, and nothing reaches the device
 * until endTransaction calls sendData. A job is expected to run portOpen, then beginTransaction,
 * then the add methods, then endTransaction. endTransaction blocks by polling two volatile flags
 * that onPtrReceive sets from the SDK callback. A failure there or in portOpen disconnects and
 * drops mPrinter, so the next portOpen builds a fresh one. Discovery takes the first printer
 * reported and fills the connection fields from it.
 */
package com.dalvevex.arbprintgeneral;

import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterEpsonNew extends ArbPrinterBase implements ReceiveListener {

    /**
     * Null after disconnect or a failed creation; portOpen recreates it, while the buffer methods
     * dereference it directly and need a prior successful portOpen.
     */
    private Printer mPrinter = null;
    /**
     * Handshake flags written by onPtrReceive on the SDK callback thread and read by
     * endTransaction's wait loop, so they are volatile.
     */
    private volatile boolean isCompletePrintEpson = false;
    private volatile boolean isErrorPrintEpson = false;

    /**
     * Set only by the Network branch of portOpen, and with isConnected it decides whether portOpen
     * calls connect again.
     */
    private boolean isConnectPort = false;

    public ArbPrinterEpsonNew(ArbCompatActivity actBase) {
        super(actBase);
    }

    public ArbPrinterEpsonNew(ArbCompatActivity _act,
                              String _serverPrinter,
                              int _modelPrinter,
                              ArbPrinterClass.TypeConnection _typeConnection,
                              ArbPrinterClass.PrinterCompany _printerCompany
    ) {
        super(_act, _serverPrinter, _modelPrinter, _typeConnection, _printerCompany);
        // _serverPrinter must not be null: this concatenation tolerates it but the trim calls
        // below would throw.
        ArbGlobal.addMes("ArbPrinterEpson New: " + _serverPrinter);

        act = _act;
        typeConnection = _typeConnection;
        serverPrinter = _serverPrinter.trim();
        modelPrinter = _modelPrinter;
        printerCompany = _printerCompany;

        // serverPrinterConnect is the string handed to connect, while serverPrinter keeps the
        // plain name used in messages and addPrinterBase.
        serverPrinterConnect = _serverPrinter.trim();

        startSetting();

        mPrinter = null;
        isConnected = false;
        // Network targets need the "TCP:" prefix, for example "PRN1" becomes "TCP:PRN1". An empty
        // value or one already containing "TCP:" in any case is left as is.
        if (typeConnection == ArbPrinterClass.TypeConnection.Network && !serverPrinterConnect.equals("") && !serverPrinterConnect.toUpperCase().contains("TCP:"))
            serverPrinterConnect = "TCP:" + serverPrinterConnect;

        // If creation fails the error is only logged and mPrinter stays null; portOpen tries to
        // create it again.
        try {
            mPrinter = new Printer(_modelPrinter, Printer.MODEL_ANK, act);
            // Registers this object so onPtrReceive gets the result of each sendData.
            mPrinter.setReceiveEventListener(this);
            addMes("ArbPrinterEpson2: Create");
        } catch (Exception e) {
            addMes("_" + _serverPrinter);
            addError("Printer037", e);
        }
    }

    /**
     * Runs on an SDK thread after sendData completes. It records whether the printer was still
     * connected and online, and it disconnects on failure before endTransaction sees the result.
     */
    @Override
    public void onPtrReceive(final Printer printerObj,
                             final int code,
                             final PrinterStatusInfo status,
                             final String printJobId) {
        addMes("/////////onPtrReceive: 00");
        try {
            // The error flag is written before the complete flag. endTransaction reads complete
            // first, so by the time it sees completion the matching error value is already
            // visible.
            if (!isPrintableConnect(status)) {
                disconnect();
                isErrorPrintEpson = true;
            } else isErrorPrintEpson = false;

            isCompletePrintEpson = true;
        } catch (Exception e) {
            addError("Printer037", e);
        }
    }

    /**
     * Tears down in three separately guarded steps, so a failure in one does not skip the others.
     * Only a failing SDK disconnect is logged.
     */
    @Override
    public void disconnect() {

        isConnected = false;

        try {
            if (mPrinter != null) {
                mPrinter.endTransaction();
            }
        } catch (Exception e) {
        }

        try {
            if (mPrinter != null) {
                // Clearing the listener stops any further onPtrReceive calls into this object once
                // it is disconnected.
                mPrinter.setReceiveEventListener(null);
            }
        } catch (Exception e) {
        }

        try {
            if (mPrinter != null) {
                mPrinter.disconnect();
            }
        } catch (Exception e) {
            addError("Printer015", e);
        }
        // Dropping the instance makes the next portOpen create and register a new Printer.
        mPrinter = null;
        addMes("*****----*****disconnectEpson: set Null");
    }

    @Override
    public void beginTransaction() throws Exception {
        // Discards any commands left in the buffer, for example by a job whose endTransaction
        // failed, so they are not sent with the new job.
        mPrinter.clearCommandBuffer();
    }

    @Override
    public void endTransaction() throws Exception {

        try {
            int count = 0;
            // Both flags are reset before sending so a result left from the previous job cannot
            // end this wait early.
            isCompletePrintEpson = false;
            isErrorPrintEpson = false;
            mPrinter.sendData(Printer.PARAM_DEFAULT);
            // wait for onPtrReceive to report the result
            while (true) {
                if (isCompletePrintEpson) break;
                ArbGlobal.sleepThread(1);
                count++;
                if (count > 250000) {
                    throw new Exception("Printer communication error");
                }
            }
            // The printer has already been disconnected by onPtrReceive in this case; the
            // disconnect below runs again harmlessly because mPrinter is then null.
            if (isErrorPrintEpson) {
                addMes("****isErrorPrintEpson:OK");
                throw new Exception("Printer communication error");
            }
        } catch (Exception e) {
            addError("Printer035", e);
            disconnect();
            throw new Exception(e);
        }
    }

    @Override
    public boolean portOpen() {

        try {
            if (mPrinter == null) {
                addMes("***********mPrinter: Create Printer New");
                mPrinter = new Printer(modelPrinter, Printer.MODEL_ANK, act);
                mPrinter.setReceiveEventListener(this);
                // Short pause after creating the Printer and before the connect call below.
                ArbGlobal.sleepThread(100);
            }

            // Connects when a reconnect is requested or the last state is not connected. Only the
            // Network branch sets isConnectPort, so for Bluetooth and USB this stays true and
            // connect runs on each call.
            if (isReconnectionPrinter || !isConnectPort || !isConnected) {
                if (typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) {
                    mPrinter.connect(serverPrinterConnect, Printer.PARAM_DEFAULT);
                    addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
                } else if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
                    // The prefix is checked again because discovery or the fields may have
                    // replaced serverPrinterConnect since the constructor.
                    if (!serverPrinterConnect.toUpperCase().contains("TCP:")) {
                        serverPrinterConnect = "TCP:" + serverPrinterConnect;
                    }

                    addMes("OpenNetwork: " + serverPrinterConnect);
                    // The reconnect request is cleared only on this path.
                    isReconnectionPrinter = false;

                    mPrinter.connect(serverPrinterConnect, Printer.PARAM_DEFAULT);
                    addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
                    isConnectPort = true;
                } else if (typeConnection == ArbPrinterClass.TypeConnection.USB) {
                    addMes("connectPrinter: USB");
                    mPrinter.connect(serverPrinterConnect, Printer.PARAM_DEFAULT);
                    addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
                }
            }
            // Reached also when typeConnection matches none of the three branches, in which case
            // no connect call was made.
            isConnected = true;
            return true;
        } catch (Exception e) {
            addError("Printer038", e);
            showMes(R.string.connect_the_printer_error);
            addMes("namePrinter: " + serverPrinter);
            disconnect();
            return false;
        }
    }

    @Override
    public boolean portClose() {
        disconnect();
        return true;
    }

    @Override
    public void printBmp(final Bitmap bmp) throws Exception {
        addMes("printBmp:00");
        mPrinter.addImage(bmp,
                0,
                0,
                bmp.getWidth(),
                bmp.getHeight(),
                Printer.COLOR_1,
                Printer.MODE_MONO,
                Printer.HALFTONE_DITHER,
                Printer.PARAM_DEFAULT,
                Printer.COMPRESS_AUTO);
        addMes("printBmp:01");
    }

    @Override
    public void cutPaper() throws Exception {
        // Failures are logged and swallowed, so the rest of the job still goes out without the
        // cut.
        try {
            addMes("cutPaper:00");
            mPrinter.addCut(Printer.CUT_FEED);
            addMes("cutPaper:01");
        } catch (Exception e) {
            addError("Printer016", e);
        }
    }

    @Override
    public boolean printText(final String text) throws Exception {

        // The base class handles the text first; only then is it added to this printer's buffer.
        super.printText(text);
        try {
            // For right alignment a raw command is queued ahead of the text; any other alignment
            // queues the text alone.
            if (alignmentDef == ArbPrinterClass.TAlignment.Right) {
                mPrinter.addCommand(new byte[]{0x1b, 0x61, 0x02});
                mPrinter.addText(text);
            } else {
                mPrinter.addText(text);
            }
            return true;
        } catch (Exception ex) {
            addError("Printer009", ex);
            return false;
        }
    }

    @Override
    public void sendBuzzer() throws Exception {
        try {
            addMes("sendBuzzer");
            // A single raw byte queued as a command; like the other commands it is sent only at
            // endTransaction.
            byte[] commands = new byte[1];
            commands[0] = (byte) 0x07;
            mPrinter.addCommand(commands);
        } catch (Exception e) {
            addError("Printer016", e);
        }
    }

    @Override
    public void openCashDrawer() throws Exception {
        try {
            addMes("openCashDrawer");

            // model indexes as listed in loadModel
            byte[] commands = new byte[5];

            if (modelPrinter == 0) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 1) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 2) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 3) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 4) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 5) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 6) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x30;
                commands[3] = (byte) 0x37;
                commands[4] = (byte) 0x79;
            } else if (modelPrinter == 8) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x30;
                commands[3] = (byte) 0x37;
                commands[4] = (byte) 0x79;
            } else if (modelPrinter == 9) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 10) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 11 || modelPrinter == 19) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 12) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 13) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 14) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 15) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 16) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 17) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            } else if (modelPrinter == 18) {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x30;
                commands[3] = (byte) 0x37;
                commands[4] = (byte) 0x79;
            } else {
                commands[0] = (byte) 0x1b;
                commands[1] = (byte) 0x70;
                commands[2] = (byte) 0x00;
                commands[3] = (byte) 0x19;
                commands[4] = (byte) 0xfa;
            }

            // Failures are logged and not rethrown, so a drawer problem does not abort the print
            // job.
            mPrinter.addCommand(commands);
        } catch (Exception e) {
            addError("Drawer", e);
        }
    }

    /**
     * A job counts as successful only when a status was delivered and both the connection and
     * online flags are not Printer.FALSE. Other status fields are not checked.
     */
    private boolean isPrintableConnect(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    //*********************************Discovery Network
    public boolean isRunDiscovery = false;

    /**
     * Clears the current target first so a previous printer does not remain selected if nothing is
     * found. The filter asks for printers only, with FILTER_NONE for the Epson filter.
     */
    public void startDiscovery() {
        isRunDiscovery = true;
        serverPrinter = "";
        serverPrinterConnect = "";
        targetPrinter = "";
        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(Discovery.TYPE_PRINTER);
        filterOption.setEpsonFilter(Discovery.FILTER_NONE);
        try {
            Discovery.start(act, filterOption, mDiscoveryListener);
        } catch (Exception e) {
            addError("Printer010", e);
        }
    }

    /**
     * Takes the first device reported. On the UI thread it copies the name and target into the
     * connection fields, maps the name to a model index, infers the connection type and stops
     * discovery.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            act.runOnUiThread(new Runnable() {
                @Override
                synchronized public void run() {
                    serverPrinter = deviceInfo.getDeviceName();
                    serverPrinterConnect = deviceInfo.getTarget();
                    modelPrinter = getModelIndex(deviceInfo.getDeviceName());
                    targetPrinter = deviceInfo.getTarget();
                    // The type comes from the target text. One containing "USB" is USB, one
                    // containing "TCP:" is Network, and anything else is treated as Bluetooth.
                    if (targetPrinter.toUpperCase().contains("USB")) {
                        typeConnection = ArbPrinterClass.TypeConnection.USB;
                    } else if (targetPrinter.toUpperCase().contains("TCP:")) {
                        typeConnection = ArbPrinterClass.TypeConnection.Network;
                    } else {
                        typeConnection = ArbPrinterClass.TypeConnection.Bluetooth;
                    }
                    endDiscovery();
                }
            });
        }
    };

    /**
     * Spinner item values are model indexes, not positions. From position 12 on they diverge, for
     * example T83III sits at position 12 with value 19.
     */
    public void loadModel(Spinner mSpnSeries) {
        ArrayAdapter<ArbPrinterBase.SpnModelsItem> adapter = new ArrayAdapter<ArbPrinterBase.SpnModelsItem>(act, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.clear();
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_m10), 0));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_m30), 1));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_p20), 2));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_p60), 3));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_p60ii), 4));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_p80), 5));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t20), 6));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t60), 7));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t70), 8));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t81), 9));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t82), 10));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t83), 11));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t83iii), 19));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t88), 12));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t90), 13));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t90kp), 14));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_t100), 20));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_u220), 15));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_u330), 16));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_l90), 17));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_h6000), 18));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_m30ii), 22));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_ts100), 23));
        adapter.add(new ArbPrinterBase.SpnModelsItem(act.getString(R.string.printerseries_m50), 24));
        mSpnSeries.setAdapter(adapter);
        // Position 6 is the T20 entry, whose value is also 6.
        mSpnSeries.setSelection(6);
    }

    /**
     * Maps a device name to a model index by prefix, defaulting to 8 when nothing matches. Only
     * the exact "TM-" is stripped because replace runs before toUpperCase, so "TM-T20II" gives
     * "T20II" and 6, while "tm-t20" stays "TM-T20" and gives 8. A null name throws.
     */
    public int getModelIndex(String moText) {

        int result = 8;
        moText = moText.replace("TM-", "");
        moText = moText.toUpperCase();
        ArbGlobal.addMes(moText);
        if (moText.indexOf("M10") == 0) {
            result = 0;//'M10 Series
        } else if (moText.indexOf("M30II") == 0) {
            result = 22;//'M30II Series
        } else if (moText.indexOf("M30") == 0) {
            result = 1;//'M30 Series
        } else if (moText.indexOf("P20") == 0) {
            result = 2;//'P20 Series
        } else if (moText.indexOf("P60II") == 0) {
            result = 4;//'P60II Series
        } else if (moText.indexOf("P60") == 0) {
            result = 3;//'P60 Series
        } else if (moText.indexOf("P80") == 0) {
            result = 5;//'P80 Series
        } else if (moText.indexOf("T20") == 0) {
            result = 6;//'T20 Series
        } else if (moText.indexOf("T60") == 0) {
            result = 7;//'T60 Series
        } else if (moText.indexOf("T70") == 0) {
            result = 8;//'T70 Series
        } else if (moText.indexOf("T81") == 0) {
            result = 9;//'T81 Series
        } else if (moText.indexOf("T82") == 0) {
            result = 10;//'T82 Series
        } else if (moText.indexOf("T83III") == 0) {
            result = 19;//'T83III Series
        } else if (moText.indexOf("T83") == 0) {
            result = 11;//'T83 Series
        } else if (moText.indexOf("T88") == 0) {
            result = 12;//'T88 Series
        } else if (moText.indexOf("T90KP") == 0) {
            result = 14;//'T90KP Series
        } else if (moText.indexOf("T90") == 0) {
            result = 13;//'T90 Series
        } else if (moText.indexOf("U220") == 0) {
            result = 15;//'U220 Series
        } else if (moText.indexOf("U330") == 0) {
            result = 16;//'U330 Series
        } else if (moText.indexOf("L90") == 0) {
            result = 17;//'L90 Series
        } else if (moText.indexOf("H6000") == 0) {
            result = 18;//'H6000 Series
        }else if (moText.indexOf("T100") == 0) {
            result = 20;//'T100 Series
        }
        // Indexes 23 and 24 from loadModel are never produced here.
        return result;

    }

    /**
     * Retries Discovery.stop for as long as it fails with ERR_PROCESSING, logging each attempt.
     * Any other failure is logged once and the loop ends.
     */
    public void endDiscovery() {
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                addError("Printer012", e);
                if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    continue;
                }
            }
            break;
        }
        // Cleared whether or not stop succeeded.
        isRunDiscovery = false;
    }
}
