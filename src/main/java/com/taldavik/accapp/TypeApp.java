/*
 * Sets the app-wide static mode from the installed package name, using the calling activity. Each
 * known package picks a ModeApp value and a default folder path, and most also set a public key
 * string. The developer message flags are copied from ArbDeveloper before and after the package
 * check.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbDeveloper;

import java.io.File;

public class TypeApp extends ArbDbTypeApp {
    public static void startTypeApp(ArbCompatActivity act){
        // Reset first, so only the activation package can leave this true.
        isActivationOptions = false;
        ArbPrinterBase.isShowMes = ArbDeveloper.isViewMes;
        String packageName = act.getPackageName();
        // Package names are compared exactly. An unknown package matches no branch and leaves
        // modeApp, Const.defPathDef and the key as they were.
        if (packageName.equals("com.taldavik.account")) {
            modeApp = ModeApp.Account;
            // Each path starts and ends with File.separator, so a name can be appended directly
            // after it.
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Account & POS" + File.separator;
            base64PublicKey = "YOUR_ACCOUNT_BASE64_PUBLIC_KEY";
            // Only this branch sets oneDriveID; every other package keeps its previous value.
            oneDriveID = "YOUR_ONEDRIVE_CLIENT_ID";
        } else if (packageName.equals("com.taldavik.business")) {
            modeApp = ModeApp.Business1;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Business" + File.separator;
            base64PublicKey = "YOUR_BUSINESS_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.pos")) {
            modeApp = ModeApp.POS;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "POS" + File.separator;
            base64PublicKey = "YOUR_POS_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.waiter")) {
            modeApp = ModeApp.Waiter1;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Waiter" + File.separator;
            base64PublicKey = "YOUR_WAITER_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.distribution")) {
            modeApp = ModeApp.Distribution;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Distribution" + File.separator;
            base64PublicKey = "YOUR_DISTRIBUTION_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.delivery")) {
            modeApp = ModeApp.Delivery;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Delivery" + File.separator;
            base64PublicKey = "YOUR_DELIVERY_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.menu")) {
            modeApp = ModeApp.Catalogue;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Catalogue" + File.separator;
            base64PublicKey = "YOUR_CATALOGUE_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.admin")) {
            modeApp = ModeApp.Admin1;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Admin" + File.separator;
            base64PublicKey = "YOUR_ADMIN_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.display")) {
            modeApp = ModeApp.Display;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Display Screen" + File.separator;
            base64PublicKey = "YOUR_DISPLAY_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.orders")) {
            modeApp = ModeApp.Part;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Orders Screen" + File.separator;
            base64PublicKey = "YOUR_ORDERS_BASE64_PUBLIC_KEY";
        } else if (packageName.equals("com.taldavik.activation")) {
            // Shares the Business1 mode with the business package and sets no public key, so
            // base64PublicKey keeps its earlier value. The activation flag is what tells the two
            // apart here.
            modeApp = ModeApp.Business1;
            isActivationOptions = true;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "Activation" + File.separator;
        } else if (packageName.equals("com.taldavik.smartpos")) {
            modeApp = ModeApp.SmartPos;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator + "SmartPOS" + File.separator;
            base64PublicKey = "YOUR_SMARTPOS_BASE64_PUBLIC_KEY";
        }
        // Set last from the activity, whichever branch matched.
        ArbDbGlobal.isShowMesErrorDeveloper = ArbDeveloper.isDeveloperApp(act);
    }
}
