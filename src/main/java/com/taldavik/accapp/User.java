package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbUser;

/**
 * The user's rights (ArbDbUser) and the where-fragments that limit the lookup lists to the user's
 * accounts, customers, store and POS patterns. Each fragment begins with its own " and ".
 */
public class User extends ArbDbUser {

    private static boolean isRestricted() {
        return !isAdmin && customize.isShowAccountOnly;
    }

    private static String getUserAccounts() {
        return "(select AccountGUID from UserAcc where UserGUID = " + Conv.quotedGuid(Global.userGUID) + ")";
    }

    public static String getAccountWhere() {
        return isRestricted() ? " and (GUID in " + getUserAccounts() + ") " : "";
    }

    public static String getCustomerWhere() {
        return isRestricted() ? " and (AccountGUID in " + getUserAccounts() + ") " : "";
    }

    public static String getStoreWhere() {
        if (!isRestricted() || customize.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return "";
        }
        return " and (GUID = " + Conv.quotedGuid(customize.storeGUID) + " or ParentGUID = " + Conv.quotedGuid(customize.storeGUID) + ") ";
    }

    public static String getPosPatternsWhere() {
        if (isAdmin || !customize.isShowPatternsOnly || posListGUID.equals("")) {
            return "";
        }
        return " and (GUID in " + posListGUID + ") ";
    }

    public static boolean isAllowPriceChangeID() {
        return isView("allow_price_change");
    }
}
