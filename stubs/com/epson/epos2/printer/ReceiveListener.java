package com.epson.epos2.printer;

/**
 * Stand-in for the Epson ePOS2 SDK's ReceiveListener (a device SDK that no registry serves).
 */
public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
