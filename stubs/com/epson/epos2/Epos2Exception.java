package com.epson.epos2;

/**
 * Stand-in for the Epson ePOS2 SDK's exception (a device SDK that no registry serves).
 */
public class Epos2Exception extends Exception {
    public static final int ERR_PROCESSING = 6;
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
