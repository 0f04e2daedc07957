package com.dalvevex.arbstandard;

public class ArbConvert {
    private static final String guidZero = "00000000-0000-0000-0000-000000000000";

    // Text that is no number (empty, letters, null) gives the default.
    public static int StrToInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int StrToInt(String str) {
        return StrToInt(str, 0);
    }

    // Thousands commas, as the app formats prices, are dropped; text that is no number gives 0.
    public static double StrToDouble(String str) {
        try {
            return Double.parseDouble(str.trim().replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    // "1"/"true" and "0"/"false" (any case), as BoolToSql and Boolean.toString write them; other text gives the default.
    public static boolean StrToBool(String str, boolean def) {
        if (str == null) return def;
        str = str.trim();
        if (str.equals("1") || str.equalsIgnoreCase("true")) return true;
        if (str.equals("0") || str.equalsIgnoreCase("false")) return false;
        return def;
    }

    public static boolean StrToBool(String str) {
        return StrToBool(str, false);
    }

    public static String BoolToSql(boolean value) {
        return value ? "1" : "0";
    }

    public static String GetStr(String str) {
        return str == null ? "" : str;
    }

    // A text that is no GUID gives the empty GUID.
    public static String StrToGUID(String str) {
        if (str != null && str.trim().matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"))
            return str.trim();
        return guidZero;
    }

    // A colour stored without alpha (positive) gets the translucent alpha 0xCF; one with alpha stays.
    public static int getColorHexTrans(int color) {
        if (color < 0) return color;
        return 0xCF000000 | (color & 0xFFFFFF);
    }
}
