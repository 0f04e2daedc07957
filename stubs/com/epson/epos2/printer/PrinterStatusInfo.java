package com.epson.epos2.printer;

/**
 * Stand-in for the Epson ePOS2 SDK's PrinterStatusInfo (a device SDK that no registry serves): a
 * printer that is connected and online, or neither, with no other error or warning.
 */
public class PrinterStatusInfo {
    private final int online;

    PrinterStatusInfo(int online) {
        this.online = online;
    }

    public int getConnection() {
        return online;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return 0;
    }

    public int getPaper() {
        return 0;
    }

    public int getPaperFeed() {
        return 0;
    }

    public int getPanelSwitch() {
        return 0;
    }

    public int getErrorStatus() {
        return 0;
    }

    public int getAutoRecoverError() {
        return 0;
    }

    public int getBatteryLevel() {
        return 6;
    }
}
