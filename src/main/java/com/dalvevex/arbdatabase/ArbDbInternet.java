/*
 * Finds network details of the device, used to locate a server on the local network.
 * getLocalIpAddress prefers the Wi-Fi address, else takes the first non-loopback IPv4 address of
 * any interface, else falls back to 127.0.0.1. getAutoOpenPort keeps everything before the last
 * dot of that address and probes hosts .1 to .254 in order. It returns the first host that answers
 * the reachability check and whose port ArbInternet.checkOpenPort reports as open.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ArbDbInternet {
    public static String getWifiName(ArbDbStyleActivity dbActivity) {
        WifiManager manager = (WifiManager) dbActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // Passes the SSID reported by WifiManager through ArbConvert.GetStr.
        return ArbConvert.GetStr(info.getSSID());
    }

    public static String getLocalIpAddress(ArbDbStyleActivity dbActivity) {
        try {
            WifiManager wm = (WifiManager) dbActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            if(!ip.equals("0.0.0.0") && !ip.equals("")){
                return ip;
            }
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) { }
        // Reached when no IPv4 address is found or an exception occurs.
        return "127.0.0.1";
    }
    /**
    * Scans the local subnet for a reachable host with the given port open.
    * @param dbActivity
    * @param port
    * @return result Ip
    * */
    public static String getAutoOpenPort(ArbDbStyleActivity dbActivity,int port) {
        // Uses a 10 ms reachability timeout per host and returns "" instead of error codes.
        return getAutoOpenPort(dbActivity,port,10,false);
    }
    /**
     * Scans the local subnet for a reachable host with the given port open.
     * @param dbActivity
     * @param port
     * @param timeOut
     * @param isDebug
     * @return result Ip
     * */
    public static String getAutoOpenPort(ArbDbStyleActivity dbActivity,int port,int timeOut,boolean isDebug) {
        try {
            String ipAdsUser = getLocalIpAddress(dbActivity);
            String ipCheck = "";
            // An address with no dot after its first character has no subnet prefix. Error codes
            // are returned only when isDebug is set, and "" otherwise.
            if (ipAdsUser.indexOf(".") <= 0) {
                if (isDebug) return "Error01: ";
                else return "";
            }
            int index = ipAdsUser.length() - 1;
            while (index > 0) {
                if (!ipAdsUser.substring(index, index + 1).equals(".")) {
                    index -= 1;
                } else break;
            }
            ipCheck = ipAdsUser.substring(0, index);
            // Hosts are probed one after another, so a 10 ms timeout can cost about 2.5 s in
            // reachability waits alone, before any port checks.
            for (int i = 1; i <= 254; i++) {
                String ip = ipCheck + "." + i;
                InetAddress server = InetAddress.getByName(ip);
                boolean reachable = server.isReachable(timeOut);
                if (!reachable)
                    continue;
                else {
                    if (ArbInternet.checkOpenPort(dbActivity, ip, port) == true)
                        return ip;
                    else continue;
                }
            }
            // Error02 means no host on the subnet had the port open.
            if (isDebug) return "Error02: ";
        } catch (Exception e) {
            if (isDebug) return "Error05: " + e.getMessage();
        }
        return "";
    }
}
