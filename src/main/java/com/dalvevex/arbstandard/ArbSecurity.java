package com.dalvevex.arbstandard;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ArbSecurity {
    // Since Android 10 apps may not read the IMEI: the answer then contains "NotAll", and the caller
    // (ArbDbSecurity) falls back to its own serial number (manual activation).
    public static String getIMEI(Context context) {
        if (Build.VERSION.SDK_INT >= 29) return "NotAllowed";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = manager.getDeviceId();
        return imei == null ? "NotAllowed" : imei;
    }

    public static String getDiviceSerial(Context context, boolean isLog) {
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isLog) ArbGlobal.addMes("Serial: " + serial);
        return serial;
    }

    public static String getDiviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }
}
