/*
 * Drives a receipt printer through the Epson ePOS2 SDK. Each job builds a fresh Printer in
 * createPrinter and appends drawer, buzzer, image, text, barcode and cut commands to its buffer;
 * printData then connects, checks the status and sends. The SDK answers through onPtrReceive,
 * which ends the transaction on a worker thread and calls clearBuffer. clearBuffer resets
 * isPrinterRun, which lets the job thread waiting in waitConnect finish. printBarcode and
 * printBillText take turns through the shared isPrintBillText flag, and discovery fills the
 * target, model and connection type from the device it reports.
 */
package com.dalvevex.arbprintgeneral;

import android.app.ProgressDialog;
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
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Implements ReceiveListener so that createPrinter can register this instance to receive the send
 * results for its own Printer.
 */
public class ArbPrinterEpsonOld extends ArbPrinterBase implements ReceiveListener  {
    /**
     * Holds the Printer for the current job only: createPrinter replaces it and clearBuffer sets
     * it back to null. Every command method returns early or fails while it is null.
     */
    private Printer mPrinter = null;
    /**
     * Set to true when a job starts and back to false by setPrinterRun; waitConnect polls it to
     * learn that the SDK callback has torn the job down.
     */
    public boolean isPrinterRun = false;
    /**
     * True from startDiscovery until endDiscovery, which also runs after the first device is
     * handled.
     */
    public boolean isRunDiscovery = false;

    //Discovery
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            act.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    // Both the display name and the connect target come from the discovered
                    // device, so a later connectPrinter uses exactly the target the SDK reported.
                    serverPrinter = deviceInfo.getDeviceName();
                    serverPrinterConnect = deviceInfo.getTarget();
                    // The model index comes from the device name through getModelIndex, so a name
                    // that matches no pattern falls back to 8.
                    modelPrinter = getModelIndex(deviceInfo.getDeviceName()) ;
                    targetPrinter = deviceInfo.getTarget();
                    // The check ignores case and goes by substring: a target containing "USB" wins
                    // over "TCP:", and anything else is taken as Bluetooth.
                    if (targetPrinter.toUpperCase().indexOf("USB")>=0) typeConnection = ArbPrinterClass.TypeConnection.USB;
                    else if (targetPrinter.toUpperCase().indexOf("TCP:")>=0)  typeConnection = ArbPrinterClass.TypeConnection.Network;
                    else typeConnection = ArbPrinterClass.TypeConnection.Bluetooth;
                    // Stops discovery once a device is handled, so these fields keep the values of
                    // that device.
                    endDiscovery();
                }
            });
        }
    };

    public ArbPrinterEpsonOld(ArbCompatActivity activity) {
        super(activity);
    }

    /**
     * Normalises the configured address and prepares the base settings before any job runs;
     * serverPrinter must not be null, because it is trimmed here.
     */
    public ArbPrinterEpsonOld(ArbCompatActivity activity, String serverPrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection, ArbPrinterClass.PrinterCompany company) {
        super(activity, serverPrinter, modelPrinter, typeConnection,company);
        ArbGlobal.addMes("ArbPrinterEpson OLD: " + serverPrinter);
        this.act            = activity;
        this.typeConnection     = typeConnection;
        this.serverPrinter	= serverPrinter.trim();
        this.serverPrinterConnect = this.serverPrinter;
        this.modelPrinter   = modelPrinter;
        this.printerCompany = company;
        // For a network printer, a non-empty address without the "TCP:" prefix (in any case) gets
        // one, so "PRN1" becomes "TCP:PRN1" while "tcp:PRN1" stays as it is.
        if(this.typeConnection==ArbPrinterClass.TypeConnection.Network && !this.serverPrinterConnect.equals("") &&
                this.serverPrinterConnect.toUpperCase().indexOf("TCP:")<0)
            this.serverPrinterConnect = "TCP:"+this.serverPrinterConnect;

        startSetting();
        setPrinterRun(0);
    }

    /**
     * Clears isPrinterRun, which releases any thread waiting in waitConnect; each caller passes a
     * different number, and each call has the same effect.
     */
    private void setPrinterRun(int stateFlag) {
        isPrinterRun = false;
    }

    /**
     * Builds a new Printer for modelPrinter and registers this object as its receive listener;
     * this must come before any add call or printData in a job.
     */
    private boolean createPrinter(){
        try  {
            mPrinter = new Printer(modelPrinter, 0, act);
        }
        catch (Exception e)  {
            // On failure mPrinter keeps its previous value and the caller is told to stop through
            // the false result.
            addError("Printer001",e);
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    @Override
    public void cutPaper(){
        cutPaper(true);
    }
    /**
     * Appends a cut to the buffer; when isEnable is true, it also opens the drawer if auto-open is
     * set, and otherwise sounds the buzzer if that is set. printBitmap passes false because it
     * already did that step itself.
     */
    public void cutPaper(boolean isEnable){
        try {
            addMes("cutPaper");
            mPrinter.addCut(1);
            if(isEnable) {
                if (isAutoOpenDrawer) openCashDrawer();
                else if (isBuzzer) sendBuzzer();
            }
        } catch (Exception e)
        {
            addError("Printer016",e);
        }
    }

    /**
     * Only appends the byte to the command buffer; nothing reaches the printer until printData
     * sends the buffer.
     */
    @Override
    public void sendBuzzer(){
        try {
            addMes("sendBuzzer");
            //Code Buzzer: 0x07
            byte[] data = new byte[]{(byte) 0x07};
            mPrinter.addCommand(data);
        } catch (Exception e)
        {
            addError("Printer016",e);
        }
    }
    @Override
    public void openCashDrawer(){
        try {
            addMes("openCashDrawer");
            byte[] data = new byte[5];
            if(modelPrinter == 0) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 1){
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 2)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 3)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 4)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 5){
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if(modelPrinter == 6)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x30; data[3] = (byte) 0x37; data[4] = (byte) 0x79;
            }
            else if(modelPrinter == 8)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x30; data[3] = (byte) 0x37; data[4] = (byte) 0x79;
            }
            else if(modelPrinter == 9)
            {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 10) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 11 || modelPrinter == 19) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 12) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 13) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 14) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 15) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 16) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 17) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            else if (modelPrinter == 18) {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x30; data[3] = (byte) 0x37; data[4] = (byte) 0x79;
            }
            else {
                data[0] = (byte) 0x1B; data[1] = (byte) 0x70; data[2] = (byte) 0x00; data[3] = (byte) 0x19; data[4] = (byte) 0xFA;
            }
            // The command is only queued here; openCashDrawerConnected is the path that also sends
            // it.
            mPrinter.addCommand(data);
        } catch (Exception e)
        {
            addError("Printer019",e);
        }
    }

    /**
     * Runs a whole job on a new thread: it creates the printer, queues the drawer command and
     * sends it.
     */
    @Override
    public void openCashDrawerConnected(){
        Thread initializeThread = new Thread() {
            @Override
            public void run() {
                try {
                    isPrinterRun = true;
                    // isPrinterRun stays true if creation fails here, because only setPrinterRun
                    // clears it.
                    if(!createPrinter()) return;
                    openCashDrawer();
                    // On a failed send the buffer and the listener are dropped at once; on
                    // success, onPtrReceive does the teardown later.
                    if(!printData()){
                        clearBuffer();
                        return;
                    }
                }  catch (Exception e) {
                    addError("Printer007",e);
                }
            }
        };
        initializeThread.start();
    }

    /**
     * Drops the queued commands and detaches the listener, then releases the Printer and clears
     * the run flag. If mPrinter is already null it returns at once and leaves isPrinterRun
     * unchanged.
     */
    private void clearBuffer(){
        try{
            if(mPrinter==null) return;
            mPrinter.clearCommandBuffer();
            mPrinter.setReceiveEventListener(null);
        } catch (Exception e) {
            addError("Printer007",e);
        }
        // Runs even when the SDK calls above threw, so a failed cleanup still lets the next job
        // create a fresh Printer.
        mPrinter = null;
        setPrinterRun(1);
    }

    /**
     * Connects, reads the status, logs any warnings and refuses to send unless isPrintable passes.
     * The send returns at once, and the outcome arrives later in onPtrReceive.
     */
    private boolean printData(){
        if (mPrinter == null) { return false; }
        if (!connectPrinter()) return false;
        PrinterStatusInfo status = mPrinter.getStatus();
        dispPrinterWarnings(status);
        if (!isPrintable(status)) {
            // A printer that is reachable but not printable is disconnected here, and the caller
            // then clears the buffer.
            disconnect();
            return false;
        }
        try {
            mPrinter.sendData(-2);
        } catch (Exception e){
            addError("Printer003",e);
            disconnect();
            return false;
        }
        return true;
    }
    @Override
    public void disconnect(){
        try {
            mPrinter.disconnect();
            isConnected = false;
        } catch (Exception e) {
        }
    }

    /**
     * Opens the connection and a transaction; a failed connect reports an error to the user and
     * returns false so printData stops.
     */
    private boolean connectPrinter() {
        boolean isBegin = false;
        if (mPrinter == null) {  return false; }

        try {
            // Repeats the constructor's prefix rule because discovery or other code may have
            // replaced serverPrinterConnect since then.
            if(typeConnection==ArbPrinterClass.TypeConnection.Network &&
                    this.serverPrinterConnect.toUpperCase().indexOf("TCP:")<0)
                this.serverPrinterConnect = "TCP:"+this.serverPrinterConnect;

            // Records the printer together with a success message before connect is attempted; if
            // connect throws, the catch below still shows the error.
            addPrinterBase(serverPrinter,true, R.string.successfully_connect_printer);
            mPrinter.connect(serverPrinterConnect,-2);
        } catch (Exception e) {
            addError("Printer031",e);
            showMes(R.string.connect_the_printer_error);
            addMes("Connect printer error: "+serverPrinterConnect );
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBegin = true;
        } catch (Exception e) {
            addError("Printer005",e);
        }
        // When the transaction cannot begin, the connection is dropped again.
        if (isBegin == false) disconnect();

        return true;
    }

    /**
     * Teardown run after a send result: it ends the transaction, disconnects, then releases the
     * Printer and clears the run flag through clearBuffer.
     */
    public void disconnectPrinter() {
        if (mPrinter == null) { return; }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            addError("Printer006",e);
        }

        disconnect();
        clearBuffer();
        setPrinterRun(2);
    }

    /**
     * A null status, no connection, or an offline printer each block printing; paper or cover
     * states are not checked here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == 0) {
            return false;
        }
        else if (status.getOnline() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Builds one string by joining a message for each error state in the status, and shows each
     * message to the user as it is added. Several states can apply at once, so the order of the
     * checks is the order of the text.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == 0) {
            msg += act.getString(R.string.printer_is_offline);
            showMes(R.string.printer_is_offline);
        }
        if (status.getConnection() == 0) {
            msg += act.getString(R.string.handlingmsg_err_no_response);
            showMes(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == 1) {
            msg += act.getString(R.string.handlingmsg_err_cover_open);
            showMes(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == 2) {
            msg += act.getString(R.string.handlingmsg_err_receipt_end);
            showMes(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == 1 || status.getPanelSwitch() == 1) {
            msg += act.getString(R.string.handlingmsg_err_paper_feed);
            showMes(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == 1 || status.getErrorStatus() == 2) {
            msg += act.getString(R.string.handlingmsg_err_autocutter);
            msg += act.getString(R.string.handlingmsg_err_need_recover);
            showMes(R.string.handlingmsg_err_autocutter);
            showMes(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == 3) {
            msg += act.getString(R.string.handlingmsg_err_unrecover);
            showMes(R.string.handlingmsg_err_unrecover);
        }
        // Status 4 is split further by the auto-recover value, and only values 0 to 3 add text.
        if (status.getErrorStatus() == 4) {
            if (status.getAutoRecoverError() == 0) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_head);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == 1) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_motor);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == 2) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_battery);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == 3) {
                msg += act.getString(R.string.handlingmsg_err_wrong_paper);
                showMes(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == 0) {
            msg += act.getString(R.string.handlingmsg_err_battery_real_end);
            showMes(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Gathers near-end paper and battery warnings into the log only; they never stop a job.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        if (status == null) {
            return;
        }

        String warningsMsg = "";

        if (status.getPaper() == 1) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getBatteryLevel() == 1) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if(!warningsMsg.equals("")) addMes("------dispPrinterWarnings: "  + warningsMsg);
    }

    /**
     * Called by the SDK after a send completes; it logs warnings on the UI thread and then runs
     * the teardown on a separate thread, which keeps the SDK disconnect calls off the UI thread.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status,
                             final String printJobId) {
        act.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                Thread disconnecThread = new Thread(new Runnable() {
                    public void run() {
                        // The teardown ends in clearBuffer, whose reset of isPrinterRun releases
                        // the job thread that is waiting in waitConnect.
                        disconnectPrinter();
                    }
                });
                disconnecThread.start();
            }
        });
    }

    /**
     * Fills the spinner with the series names and their model values; the value, not the position,
     * is what other code uses.
     */
    public void  loadModel(Spinner mSpnSeries) {
        ArrayAdapter<SpnModelsItem> adapter = new ArrayAdapter<>(act,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.clear();
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m10), 0));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m30), 1));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p20), 2));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60), 3));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60ii), 4));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p80), 5));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t20), 6));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t60), 7));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t70), 8));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t81), 9));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t82), 10));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t83), 11));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t83iii), 19));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t88), 12));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90), 13));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90kp), 14));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t100), 20) );
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u220), 15));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u330), 16));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_l90), 17));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_h6000), 18));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m30ii), 22));
        mSpnSeries.setAdapter(adapter);
        // Position 8 is the item with value 8, which matches the fallback of getModelIndex;
        // positions and values differ from position 12 on, where the item has value 19.
        mSpnSeries.setSelection(8);

    }

    /**
     * Maps a device name to a model value by substring search after removing "TM-" and changing to
     * upper case. Longer names are tested before their prefixes, so "M30II" is not read as "M30",
     * and "T83III" and "T90KP" are handled the same way. For example, "TM-T88V" becomes "T88V" and
     * returns 12, and a name with no match returns 8.
     */
    public int getModelIndex(String name) {
        name = name.replace("TM-", "");
        name = name.toUpperCase();
        if(name.indexOf("M10")>=0)return 0;
        if(name.indexOf("M30II")>=0)return 22;
        if(name.indexOf("M30")>=0)return 1;
        if(name.indexOf("P20")>=0)return 2;
        if(name.indexOf("P60II")>=0)return 4;
        if(name.indexOf("P60")>=0)return 3;
        if(name.indexOf("P80")>=0)return 5;
        if(name.indexOf("T20")>=0)return 6;
        if(name.indexOf("T60")>=0)return 7;
        if(name.indexOf("T70")>=0)return 8;
        if(name.indexOf("T81")>=0)return 9;
        if(name.indexOf("T82")>=0)return 10;
        if(name.indexOf("T83III")>=0)return 19;
        if(name.indexOf("T83")>=0)return 11;
        if(name.indexOf("T88")>=0)return 12;
        if(name.indexOf("T90KP")>=0)return 14;
        if(name.indexOf("T90")>=0)return 13;
        if(name.indexOf("U220")>=0)return 15;
        if(name.indexOf("U330")>=0)return 16;
        if(name.indexOf("L90")>=0)return 17;
        if(name.indexOf("H6000")>=0)return 18;
        if(name.indexOf("T100")>=0)return 20;
        return 8;
    }


    /**
     * Clears the current target so that only a newly discovered device can fill it, then starts
     * the SDK discovery with the shown filter values and mDiscoveryListener.
     */
    public void startDiscovery() {
        isRunDiscovery = true;
        serverPrinter = "";
        serverPrinterConnect = "";
        targetPrinter  = "";
        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(1);
        filterOption.setEpsonFilter(0);
        try {
            Discovery.start(act, filterOption, mDiscoveryListener);
        } catch (Exception e) {
            addError("Printer010",e);
        }
    }

    /**
     * Stops discovery; a success or any other error ends the loop, and the flag is cleared either
     * way.
     */
    public void endDiscovery() {
        while (true) {
            try {
                Discovery.stop();
                break;
            } catch (Epos2Exception e) {
                addError("Printer012",e);
                // retry only while discovery is still processing
                if (e.getErrorStatus() != 6) {
                    break;
                }
            }
        }
        isRunDiscovery = false;
    }

    /**
     * Blocks the calling job thread until isPrinterRun turns false, which normally happens when
     * onPtrReceive tears the job down. It gives up after 100000 calls to sleepThread(1L), so a
     * lost callback cannot block it forever.
     */
    public void waitConnect() {
        int i=0;
        try {
            while(true) {
                if(!isPrinterRun) return;
                ArbGlobal.sleepThread(1L);
                if(++i>100000) return;
            }
        } catch (Exception e) {
            addError("Printer024",e);
        }
    }
    /**
     * Puts every pending bill image into one Printer buffer and sends them in a single printData
     * call. It then waits for the SDK callback and frees only the bills whose image was queued. It
     * returns false if creation or the send fails, or if any image fails.
     */
    @Override
    public boolean printBills2() {
        super.printBills2();
        try {
            isPrinterRun = true;
            if(!createPrinter()) return false;
            boolean isPrinted = true;
            // indexPrinted records the bill positions whose image was added; indexCount is the
            // last used slot, so -1 means none.
            int[] indexPrinted = new int[1000]; int indexCount = -1,i;
            // indexBills is the last valid position, so the loop runs through it inclusive, and a
            // bill whose isPrint flag is false is skipped.
            for(i=0;i<=indexBills;i++){
                if(!bills[i].isPrint) continue;
                if(!printBitmap(bills[i].bill,bills[i].isOpenDrawer)){
                    bills[i].isPrint = true;
                    clearBuffer();
                    isPrinted = false;
                    continue;
                }
                indexPrinted[++indexCount] = i;
            }
            // If the send fails, the queued bills keep isPrint set so that a later call tries them
            // again, and none of them are freed.
            if(!printData()){
                addMes("---------------Error: printData---------------");
                for(i=0;i<=indexCount;i++) bills[indexPrinted[i]].isPrint = true;
                clearBuffer();
                return false;
            }
            waitConnect();
            clearBuffer();
            // Bills are freed only after waitConnect and clearBuffer, so the buffer is no longer
            // in use when their images are released.
            for(i=0;i<=indexCount;i++) freePrintBill(indexPrinted[i]);
            return isPrinted;
        } catch (Exception e) {
            addError("Printer015",e);
            return false;
        }
    }

    /**
     * Queues one barcode followed by a cut. barcodeSystem values 1 to 4 map to the SDK type values
     * shown, and any other value maps to 8.
     */
    public boolean printBarcode2(String text,final int widthModule,final int height
            ,final ArbPrinterMHMClass.AlignmentPrinter alignmentBarcode,final int barcodeSystem,
                                 final int printText,final String fontTitle){
        if (mPrinter == null) { return false; }
        int barcodeSys;
        switch (barcodeSystem) {
            case 1:
                barcodeSys = 6;
                break;
            case 2:
                barcodeSys = 9;
                break;
            case 3:
                barcodeSys = 10;
                break;
            case 4:
                barcodeSys = 15;
                break;
            default:
                barcodeSys = 8;
                break;
        }

        try {
            mPrinter.addBarcode(text, barcodeSys, 2, 0, widthModule, height);
            // cutPaper() with no argument can also queue a drawer or buzzer command, so each copy
            // printed by printBarcode triggers it once.
            cutPaper();
        } catch (Exception e) {
            addError("Printer039",e);
            return false;
        }
        return true;
    }

    @Override
    public void printBarcode(final String barcodeText,final int widthModule,final int height
            ,final ArbPrinterMHMClass.AlignmentPrinter alignment,final int barCodeSystem,
                             final int printText,final String fontTitle,final int nCopy){
        // Runs on its own thread. The synchronized block lets one thread at a time test and set
        // isPrintBillText, so barcode and bill-text jobs run one after another; the flag is
        // cleared in finally, even after an early return.
        Thread printThread = new Thread() {
            @Override
            public void run() {
                try {
                    String temp = "printBillTextEpson";
                    addMes(temp);
                    synchronized (ArbPrinterEpsonOld.this) {
                        while(isPrintBillText) {ArbGlobal.sleepThread(1L);}
                        isPrintBillText = true;
                    }
                    if(!createPrinter() || mPrinter==null) return;
                    isPrinterRun = true;
                    // Every copy goes into the same buffer, and a single printData call sends them
                    // all together.
                    for(int iCopy=0;iCopy<nCopy;iCopy++)
                        printBarcode2(barcodeText,widthModule,height,alignment,barCodeSystem,printText,fontTitle);
                    if(!printData()){
                        clearBuffer();
                    }
                    waitConnect();
                    clearBuffer();
                }
                catch (Exception e) {
                    addError("Printer004",e);
                } finally {
                    isPrintBillText = false;
                }
            }
        };
        printThread.start();
    }

    @Override
    public boolean printBitmap(Bitmap bmp,boolean isOpenDrawerOther){
        if (mPrinter == null) { return false; }
        if (bmp == null) { return true; } //Return true because It need to close bill
        else if(bmp.isRecycled()) { return true; }//Return true because It need to close bill
        try {
            if(isOpenDrawerOther){
                if (isAutoOpenDrawer) openCashDrawer();
                else if (isBuzzer) sendBuzzer();
            }
            mPrinter.addImage(bmp, 0, 0,
                    bmp.getWidth(),
                    bmp.getHeight(),
                    1,
                    0,
                    0,
                    -2.0,
                    2);
            cutPaper(false);
            return true;
        }catch (Exception e) {
            addError("Printer011",e);
            return false;
        }
    }

    @Override
    public boolean printText(final String text)throws Exception {
        super.printText(text);
        try {
            if (mPrinter == null) { return false; }
            mPrinter.addFeedLine(1);
            mPrinter.addText( text  + "\n");
            mPrinter.addFeedLine(2);
            cutPaper();
            return true;
        } catch (Exception e) {
            addError("Printer013",e);
            return false;
        }
    }

    @Override
    public void printBillText(final ArbPrinterClass.PrintText[] billText) {
        Thread printThread = new Thread() {
            @Override
            public void run() {
                try {
                    String temp = "printBillTextEpson";
                    addMes(temp);
                    synchronized (ArbPrinterEpsonOld.this) {
                        while(isPrintBillText) {ArbGlobal.sleepThread(1L);}
                        isPrintBillText = true;
                    }
                    if(!createPrinter() || mPrinter==null) return;
                    isPrinterRun = true;
                    String billTextString = getBillText(billText);
                    printText(billTextString);
                    if(!printData()){
                        clearBuffer();
                    }
                    waitConnect();
                    clearBuffer();
                }
                catch (Exception e) {
                    addError("Printer017",e);
                } finally {
                    isPrintBillText = false;
                }
            }
        };
        printThread.start();
    }
    //====Ham tese==========================================================
    @Override
    public void printTested(final Bitmap bmpBill,final ArbPrinterClass.PrintText[] billText) {
        try
        {
            final ProgressDialog progress = ProgressDialog.show(act, "",act.getString(R.string.tested_please_wait), true);
            Thread initializeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        isPrinterRun = true;
                        // The pauses around creation and queuing are fixed delays; the job still
                        // depends on the SDK callback to release waitConnect.
                        ArbGlobal.sleepThread(50L);
                        if(!createPrinter()) return;
                        ArbGlobal.sleepThread(500L);
                        if(bmpBill != null) printBitmap(bmpBill,true);
                        ArbGlobal.sleepThread(500L);
                        if(!printData()) {clearBuffer(); return;}
                        waitConnect();//set clearBuffer in receive
                    }  catch (Exception e) {
                        addError("Printer007",e);
                    }finally{
                        progress.cancel();
                    }
                }
            };
            initializeThread.start();
        }
        catch(Exception e)
        {
            addError("Printer008",e);
        }
    }
}
