package com.epson.epos2.discovery;

/**
 * Stand-in for the Epson ePOS2 SDK's DeviceInfo (a device SDK that no registry serves).
 */
public class DeviceInfo {
    private String deviceName = "";
    private String target = "";

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
