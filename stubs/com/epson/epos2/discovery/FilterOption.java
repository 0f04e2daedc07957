package com.epson.epos2.discovery;

/**
 * Stand-in for the Epson ePOS2 SDK's FilterOption (a device SDK that no registry serves).
 */
public class FilterOption {
    private int deviceType;
    private int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
