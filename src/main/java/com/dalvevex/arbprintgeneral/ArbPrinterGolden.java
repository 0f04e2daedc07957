/*
 * Drives a receipt printer through an ArbPrinterMHM device object chosen by connection type,
 * fitting it to the ArbPrinterBase operations. The constructor creates the device and registers
 * callbacks: close events go to closePrinter, and device messages go to the base log. portOpen
 * opens the device and polls until it reports a connection, recording the outcome through
 * addPrinterBase. Print, barcode, cut, buzzer and drawer calls then delegate to the device, with
 * model-number checks that add pauses or skip the cut.
 */
package com.dalvevex.arbprintgeneral;

import android.graphics.Bitmap;
import android.widget.Spinner;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHM;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterGolden extends ArbPrinterBase {
    /**
     * Stays null if construction fails. portOpen then falls into its catch block and records the
     * printer as offline.
     */
    private ArbPrinterMHM mPrinter = null;

    public ArbPrinterGolden(ArbCompatActivity act) {
        super(act);
    }
    private boolean isConnectPort=false;

    public ArbPrinterGolden(final ArbCompatActivity act,
        String serverPrinter,int modelPrinter,ArbPrinterClass.TypeConnection typeConnection,
        ArbPrinterClass.PrinterCompany printerCompany) {
        super(act,serverPrinter,modelPrinter,typeConnection,printerCompany);
        this.isConnectPort=false;
        addMes("ArbPrinterGolden: " + serverPrinter + "____" + Integer.toString(modelPrinter));
        this.act=act;
        this.typeConnection=typeConnection;
        this.serverPrinter=serverPrinter.trim();
        this.modelPrinter=modelPrinter;
        this.printerCompany=printerCompany;
        startSetting();

        mPrinter=null;
        isConnected=false;
        try {
            ArbPrinterMHMClass.ConnectionPrinter ct;
            // Network and USB map to their device equivalents, and any other connection type is
            // treated as Bluetooth.
            if (typeConnection==ArbPrinterClass.TypeConnection.Network)
                ct=ArbPrinterMHMClass.ConnectionPrinter.Network;
            else if (typeConnection==ArbPrinterClass.TypeConnection.USB)
                ct=ArbPrinterMHMClass.ConnectionPrinter.USB;
            else
                ct=ArbPrinterMHMClass.ConnectionPrinter.Bluetooth;
            mPrinter=new ArbPrinterMHM(act,ct,
                serverPrinter,modelPrinter);
            // For network printers, reconnection is enabled for every model except 5. Other
            // connection types keep the inherited value.
            if (typeConnection==ArbPrinterClass.TypeConnection.Network) {
                isReconnectionPrinter=modelPrinter!=5;
            }
            if (!isReconnectionPrinter) {
                ArbGlobal.addMes("Printer Fast:" + serverPrinter);
            }
            // Device close events only update state and report errors; they do not reopen the
            // port.
            mPrinter.setOnSetClose(new ArbPrinterMHM.OnSetClose() {
                @Override
                public void onSetClose(Exception e,boolean isPrinterError) {
                    closePrinter(e,isPrinterError);
                }
            });
            mPrinter.setOnSetMes(new ArbPrinterMHM.OnSetMes() {
                @Override
                public void onSetMes(String mes,Exception err) {
                    if (err==null)
                        addMes(mes);
                    else
                        addMes(mes+":"+err.getMessage());
                }
            });
        } catch (Exception e) {
            addMes("_" + serverPrinter);
            addError("Printer032",e);
        }
    }

    /**
     * Always marks the printer as disconnected. Only a close caused by an error records the
     * printer as offline, logs the cause and shows a message to the user.
     */
    public void closePrinter(Exception e,boolean isError) {
        isConnected=false;
        if (isError) {
            addPrinterBase(
                serverPrinter,false,
                R.string.printer_is_offline);
            if (e!=null) {
                addMes(e.getMessage());
            }
            addMes("No connectable device");
            showMes(R.string.no_connectable_printer);
        }
    }

    /**
     * Does nothing unless connected, and leaves isConnected unchanged; portClose clears the flag
     * before it disconnects.
     */
    public void disconnect() {
        if (!isConnected)
            return;
        try {
            if (mPrinter!=null)
                mPrinter.disconnect();
        } catch (Exception e) {
            addError("Printer014",e);
        }
    }

    public void loadModel(Spinner mSpnSeries) {
        loadModel2(mSpnSeries,R.array.printer_list_mhm,0);
    }

    public void loadBarcode(Spinner mSpnSeries) {
        loadModel2(mSpnSeries,R.array.barcode_symbology,1);
    }

    public void loadAlignment(Spinner mSpnSeries) {
        loadModel2(mSpnSeries,R.array.printer_alignment,0);
    }

    public boolean portOpen() {
        try {
            // A printer that is already connected returns true at once, without reopening the
            // device.
            if (isConnected)
                return true;
            mPrinter.open();
            // Wait until the printer reports a connection, giving up after 50000 tries.
            int cntErrorConnect=0;
            do {
                if (mPrinter.isConnected)
                    break;
                ArbGlobal.sleepThread(1);
                cntErrorConnect++;
                // On timeout the printer is recorded as offline, but unlike the exception path no
                // message is shown to the user.
                if (cntErrorConnect>50000) {
                    addPrinterBase(
                        serverPrinter,false,R.string.printer_is_offline);
                    return false;
                }
            } while (true);
            addMes("portOpen OK: " + serverPrinter);
            isConnectPort=true;
            addPrinterBase(
                serverPrinter,true,R.string.successfully_connect_printer);
            isConnected=true;
            return true;
        } catch (Exception e) {
            // Any exception, including one from a device that was never created, shows the
            // connection error and records the printer as offline.
            addError("Printer033",e);
            showMes(R.string.connect_the_printer_error);
            addMes("namePrinter: " + serverPrinter);
            addPrinterBase(serverPrinter,false,R.string.printer_is_offline);
            return false;
        }
    }

    public boolean portClose() {
        try {
            // Cleared first, so the printer counts as disconnected even if disconnect throws. The
            // method returns true in every case.
            isConnected=false;
            if (mPrinter!=null) {
                mPrinter.disconnect();
            }
            addMes("PortClose: " + serverPrinter);
        } catch (Exception e) {
            addError("Printer014",e);
        }
        return true;
    }

    @Override public void printBmp(final Bitmap bmp) throws Exception {
        mPrinter.printBitmap(bmp);
    }

    @Override public boolean printText(final String text,boolean isBig) throws Exception {
        // The base class handles the text first, and then the same text goes to the device.
        super.printText(text,isBig);
        mPrinter.printText(text,isBig);
        return true;
    }

    public boolean printBarcode(final String barcode,final int barcodeWidth,final int barcodeHeight,
        final ArbPrinterMHMClass.AlignmentPrinter alignment,
        final int barCodeSystem,
        final int footerPrint,
        final String title) {

        // Failures are logged and returned as false rather than thrown.
        try {
            mPrinter.printBarcode(
                barcode,
                barcodeWidth,barcodeHeight,alignment,
                barCodeSystem,
                footerPrint,
                title);
            return true;
        } catch (Exception e) {
            addError("Printer021",e);
            return false;
        }
    }

    @Override public void setCompletePrint() throws Exception {
        // These models get a longer pause before completion than all other models.
        if ((modelPrinter==2)||
            (modelPrinter==11)||
            (modelPrinter==8)||(modelPrinter==9)||
            (modelPrinter==6)||(modelPrinter==7)) {
            ArbGlobal.sleepThread(400);
        } else {
            ArbGlobal.sleepThread(10);
        }
        super.setCompletePrint();
    }

    public void cutPaper() throws Exception {
        // Models 6 and 7 skip the cut command entirely, while models 10 and 11 pause and log
        // before cutting.
        if ((modelPrinter==6)||(modelPrinter==7)) {
        } else {
            if (modelPrinter==10) {
                ArbGlobal.sleepThread(1000);
                ArbGlobal.addMes("cut:TA Pos-80xID");
            }
            if (modelPrinter==11) {
                ArbGlobal.sleepThread(100);
                ArbGlobal.addMes("cut:Thermal Cut");
            }
            mPrinter.cutPaper();
        }
    }

    public void sendBuzzer() throws Exception {
        // Device errors are logged under a code and not rethrown.
        try {
            mPrinter.buzzer();
        } catch (Exception e) {
            addError("Printer016",e);
        }
    }

    public void openCashDrawer() throws Exception {
        try {
            addMes("openCashDrawer");
            mPrinter.openCashDrawer();
        } catch (Exception e) {
            addError("Drawer",e);
        }
    }
}
