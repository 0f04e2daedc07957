package com.taldavik.accapp;

/**
 * Values written into SQL text (stored procedure calls, where clauses), each with a leading space.
 */
public class Conv {

    public static String quotedBool(boolean value) {
        return value ? " 1" : " 0";
    }

    public static String quotedInt32(int value) {
        return " " + Integer.toString(value);
    }

    public static String quotedGuid(String guid) {
        return " '" + guid.replace("'", "''") + "'";
    }

    /**
     * A list already quoted for the inside of a string (ArbDbOptionsActivity.getOptionMSSQL).
     */
    public static String quotedGuidGroup(String list) {
        return " '" + list + "'";
    }

    public static String quotedStr(String text) {
        return " N'" + text.replace("'", "''") + "'";
    }
}
