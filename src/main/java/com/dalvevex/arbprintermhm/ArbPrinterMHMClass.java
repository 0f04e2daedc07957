package com.dalvevex.arbprintermhm;

/**
 * Options of ArbPrinterMHM: how the printer is reached, and how a line or a barcode is aligned.
 */
public class ArbPrinterMHMClass {
    public enum ConnectionPrinter {
        Bluetooth, USB, Network
    }

    public enum AlignmentPrinter {
        Left, Center, Right
    }
}
