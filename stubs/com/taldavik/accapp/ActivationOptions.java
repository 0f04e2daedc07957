package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * Stand-in for the vendor's licence-issuing side of the activation screen (ActivationActivity):
 * its licence database and its agents' rights. It always refuses, as it should outside the vendor:
 * conExport stays null, so the screen shows "check the settings" and closes, and every licence text
 * below is empty. Nothing gets activated.
 */
public class ActivationOptions {

    public static ArbDbSQL conExport = null;
    public static boolean isAdminAll = false;
    public static String agentMain = "";
    public static String countryMain = "";
    public static String[] itemsAgent = new String[0];

    /**
     * The modules of an activation; none here.
     */
    public static class ActiveWin {
        public boolean isReadOnly, isAccounting, isPOS, isHR, isManufacture, isDistributions,
                isSubscriptions, isEMR, isShopping, isDay;
    }

    public static boolean isSecurity(ActivationActivity activity) {
        return false;
    }

    public static ActiveWin getActiveWin(String binary) {
        return new ActiveWin();
    }

    public static String getWinActiveText(ActiveWin activeWin, boolean isLatin) {
        return "";
    }

    public static String HexToBinary(String hex) {
        return "";
    }

    public static String billToBinary(String bill) {
        return "";
    }

    public static String getAndroidText(String appID) {
        return "";
    }
}
