package com.bxl.config.editor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bixolon SDK's BXLConfigLoader (a device SDK that no registry serves): it keeps
 * each logical printer name with its device bus and address, for the stand-in POSPrinter.
 */
public class BXLConfigLoader {
    public static final int DEVICE_CATEGORY_POS_PRINTER = 1;
    public static final Map<String, String> entries = new HashMap<>();

    public BXLConfigLoader(Context context) {
    }

    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        entries.put(logicalName, deviceBus + ":" + address);
    }
}
