package com.epson.epos2.discovery;

/**
 * Stand-in for the Epson ePOS2 SDK's DiscoveryListener (a device SDK that no registry serves).
 */
public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
