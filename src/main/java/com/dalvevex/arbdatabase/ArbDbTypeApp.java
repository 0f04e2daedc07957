/*
 * Holds app-wide static settings: the mode the app runs in and its service identifiers, all set
 * when the class loads, plus a startup step choosing text size.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbTypeApp {
    public static ModeApp modeApp;
    public static String base64PublicKey;
    public static String oneDriveID;
    public static boolean isActivationOptions;
    static {
        modeApp = ModeApp.Account;
        base64PublicKey="";
        oneDriveID = "YOUR_ONEDRIVE_CLIENT_ID";
        }


    /**
     * Tablets get Medium text size and other devices Small, written to the shared
     * ArbDbSetting.typeSize that screens read afterwards.
     */
    public static void startTypeAppMain(ArbCompatActivity act) {
         if (ArbGlobal.isTab(act)) {
            ArbDbSetting.typeSize = ArbDbClass.TypeSize.Medium;
        } else {
            ArbDbSetting.typeSize = ArbDbClass.TypeSize.Small;
        }
    }



    public enum ModeApp {
        Account, Waiter1, Delivery, Pocket,Catalogue,Part,Distribution,Display,Customer,
        Admin1, POS, Business1,Simplified, SmartPos
    }
}
