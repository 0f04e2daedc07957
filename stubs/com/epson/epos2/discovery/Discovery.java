package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Stand-in for the Epson ePOS2 SDK's Discovery (a device SDK that no registry serves). No Epson
 * printer is on this machine's network, so a search finds none.
 */
public class Discovery {
    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NONE = 0;

    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
    }

    public static void stop() throws Epos2Exception {
    }
}
