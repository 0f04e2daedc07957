package com.dalvevex.arbdatabase;

import java.io.File;

/**
 * Paths under the external folder and fixed lists. The app's mode (TypeApp) replaces defPathDef,
 * and opening a database sets defPath from it.
 */
public class ArbDbConst {

    public static String defGoldenPath = File.separator + "GoldenAccount" + File.separator;
    public static String defPathDef = defGoldenPath;
    public static String defPath = defPathDef;
    public static String defSecurity = defGoldenPath + "security" + File.separator;

    /**
     * Price columns of Materials in the order of the price lists; "PriceNull" is no price (cost),
     * index 6 is the consumer price that POS and offers use by default.
     */
    public static String[] itemsPriceField = new String[]{"PriceNull", "Wholesale", "WholesaleHalf", "Distributor",
            "Export", "Mafraq", "Consumer", "Offer", "Last", "LastCustom"};

    /**
     * POS kinds by ArbDbSetting.partPosType: 0 shop, 1 restaurant.
     */
    public static int[] itemsTypePartPos = new int[]{R.string.shop, R.string.restaurant};

    /**
     * Count of bills a demo copy may hold.
     */
    public static int maxBillsDemo() {
        return 50;
    }

    /**
     * File counting the bills made, one per program kind.
     */
    public static String defSecurityFile() {
        return ArbDbSecurity.getStartApp() + ".ap";
    }

    /**
     * File marking the copy as blocked by the licence server.
     */
    public static String defSecurityBlock() {
        return ArbDbSecurity.getStartApp() + "_block.ap";
    }
}
