/*
 * Drives a Bixolon printer through a BixolonPrinter object, fitting it to the ArbPrinterBase calls
 * used for printing. The full constructor stores the connection settings, creates the
 * BixolonPrinter with this object as its second argument and looks up the model's logical name.
 * portOpen starts an open for the chosen connection type, then polls the isConnected and
 * isConnectedFull flags, which this class never sets to true, so it relies on other code to report
 * the connection. The print, cut and drawer calls assume portOpen has succeeded; portClose clears
 * the flags so the next portOpen opens again.
 */
package com.dalvevex.arbprintgeneral;

import android.graphics.Bitmap;
import android.widget.Spinner;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbGlobal;

import java.util.Arrays;

public class ArbPrinterBixolon extends ArbPrinterBase
{
    /**
     * Stays null with the activity-only constructor or when creation fails; printBmp then throws,
     * while printText catches the error and returns false.
     */
    private BixolonPrinter mPrinter = null;

    public boolean isDiscovery=false;
    public boolean isConnectedFull=false;

    private String logicalName="";

    private boolean isConnectPort=false;
    /**
     * Counts portOpen calls made while already connected; the network open resets it to zero.
     */
    private int indexOpen=0;

    public ArbPrinterBixolon(ArbCompatActivity activity)
    {
        super(activity);
    }

    public ArbPrinterBixolon(ArbCompatActivity activity,String serverPrinter, int modelPrinter, ArbPrinterClass.TypeConnection typeConnection,ArbPrinterClass.PrinterCompany company)
    {
        super(activity, serverPrinter, modelPrinter, typeConnection, company);
        addMes("ArbPrinterBixolon: "+serverPrinter);
        act=activity;
        this.typeConnection = typeConnection;
        this.serverPrinter = serverPrinter.trim();
        this.modelPrinter = modelPrinter;
        printerCompany = company;
        startSetting();
        mPrinter = null;
        isConnected = false;
        try
        {
            mPrinter = new BixolonPrinter(act, this);

            // modelPrinter is an index into the printer_list_bixolon array; an out-of-range index
            // throws, is logged as Printer037 and leaves logicalName empty, while mPrinter is
            // already created.
            logicalName = Arrays.asList(activity.getResources().getStringArray(R.array.printer_list_bixolon)).get(modelPrinter);
            addMes("modelPrinter: "+logicalName);
        }
        catch (Exception e)
        {
            addMes("_"+serverPrinter);
            addError("Printer037", e);
        }
    }

    @Override
    public void disconnect()
    {
        // Unlike portClose, this leaves isConnected and isConnectPort as they are.
        if(!isConnected)
            return;
        try
        {
            if(mPrinter!=null)
                mPrinter.printerClose();
        }
        catch (Exception e) {addError("Printer014", e); }
    }

    public void loadModel(Spinner mSpnSeries)
    {
        loadModel2(mSpnSeries, R.array.printer_list_bixolon,13);
    }

    @Override
    public void waitCompletePrint()
    {
        // Polls isCompletePrint up to 50000 times with sleepThread(1) between checks and returns
        // with no signal when the limit is hit.
        int i=0;
        try
        {
            while(true)
            {
                if(isCompletePrint)
                    break;
                ArbGlobal.sleepThread(1);
                i++;
                if(i>50000)
                    break;
            }
        }
        catch (Exception e) {}
    }

    @Override
    public boolean portOpen()
    {
        int i;
        try
        {
            addMes("portOpen: 00");
            if(isConnected)
            {
                // reopen the port on every 50th call
                indexOpen++;
                // Example: with indexOpen at 49, the next connected call makes it 50, closes the
                // port, which sets isConnected false, and falls through to a fresh open; calls
                // that bring it to 1 through 49 return true at once.
                if(indexOpen%50==0)
                {
                    addMes("portClose: Auto");
                    portClose();
                    ArbGlobal.sleepThread(100);
                }
                else
                    return true;
            }

            addMes("portOpen: 01");
            if(!isReconnectionPrinter && isConnectPort && isConnected)
                return true;

            addMes("portOpen: 02");
            // connection types: 0 = Bluetooth, 3 = network, 2 = USB
            if(typeConnection==ArbPrinterClass.TypeConnection.Bluetooth)
                mPrinter.printerOpen(0, logicalName, serverPrinter, true);
            else if(typeConnection==ArbPrinterClass.TypeConnection.Network)
            {
                indexOpen=0;
                addMes("OpenNetwork: "+serverPrinter);
                isReconnectionPrinter=false;
                mPrinter.printerOpen(3, logicalName, serverPrinter, true);
                isConnectPort=true;
            }
            else if(typeConnection==ArbPrinterClass.TypeConnection.USB)
            {
                addMes("connectPrinter: USB");
                mPrinter.printerOpen(2, logicalName, serverPrinter, true);
            }

            // Each wait loop runs at most 5000 sleeps; the second still waits for isConnectedFull
            // after the first timed out, but only isConnected decides the result.
            i=0;
            while (true)
            {
                if(isConnected)
                    break;
                i++;
                ArbGlobal.sleepThread(1);
                if(i>5000)
                    break;
            }

            i=0;
            while (true)
            {
                if(isConnectedFull)
                    break;
                i++;
                ArbGlobal.sleepThread(1);
                if(i>5000)
                    break;
            }

            if (!isConnected)
            {
                showMes(R.string.printer_is_offline);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            // Reached, for example, when mPrinter is null; the user sees a connection error and
            // false is returned.
            addError("Printer038", e);
            showMes(R.string.connect_the_printer_error);
            addMes("namePrinter: "+serverPrinter);
        }
        return false;
    }

    @Override
    public boolean portClose()
    {
        // Both flags are cleared before closing so a later portOpen goes through the full open,
        // and true is returned even if the close throws.
        isConnectPort=false;
        addMes("Close: "+serverPrinter);

        try
        {
            isConnected=false;
            if(mPrinter!=null)
                mPrinter.printerClose();
        }
        catch (Exception e) {addError("Printer014", e); }

        return true;
    }

    @Override
    public void printBmp(final Bitmap bmp) throws Exception
    {
        addMes("printBmp");
        // Exceptions from printImage reach the caller, unlike in printText.
        mPrinter.printImage(bmp, 512, BixolonPrinter.ALIGNMENT_LEFT, 50);
    }

    @Override
    public boolean printText(final String text) throws Exception
    {
        super.printText(text);
        try
        {
            // Only Right maps to the right alignment constant; Left, Center and None all use 0.
            if(alignmentDef== ArbPrinterClass.TAlignment.Right)
                mPrinter.printText(text, BixolonPrinter.ALIGNMENT_RIGHT,0,1);
            else
                mPrinter.printText(text, 0,0,1);
            return true;
        }
        catch (Exception e) {addError("Printer009", e); return false;}
    }

    @Override
    public void cutPaper() throws Exception
    {
        try
        {
            addMes("cutPaper");
            // Errors are logged and not rethrown, despite the throws clause.
            mPrinter.cutPaper();
        }
        catch (Exception e) { addError("Printer016", e); }
    }

    @Override
    public void sendBuzzer() throws Exception
    {
        try
        {
            addMes("sendBuzzer");
        }
        catch (Exception e) { addError("Printer016", e); }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void openCashDrawer() throws Exception
    {
        try
        {
            addMes("openCashDrawer Bixolon");
            mPrinter.cashDrawerClose();
        }
        catch (Exception e)
        {
            addError("Drawer", e);
        }
    }

    public boolean printBarcode(final String text,final int w,final int h)
    {
        return true;
    }
}
