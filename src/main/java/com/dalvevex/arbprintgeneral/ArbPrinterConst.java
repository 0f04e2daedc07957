package com.dalvevex.arbprintgeneral;

/**
 * Size in pixels of an A4 page as the reports draw it, the same page ArbPrinterGlobal prints.
 */
public class ArbPrinterConst {
    public static int pageWidthA4() {
        return 1190;
    }

    public static int pageHeightA4() {
        return 1684;
    }
}
