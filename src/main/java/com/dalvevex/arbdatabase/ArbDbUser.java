/*
 * Holds the current user's permission state in static fields and answers permission checks against
 * it. `reload` copies the customization values into the shared `customize` object and sets the
 * admin flag. For a non-admin it then loads that user's `UserOptions` rows into an in-memory array
 * and builds four parenthesized lists of quoted pattern GUIDs the user may view. That order
 * matters, because building the lists calls `isView`, which reads the array. `isField` answers
 * from the admin flag first, then the cached array, then a direct table lookup; errors are logged
 * rather than thrown.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbUser {

    /**
     * Cache filled by `reloadMemoryUser`; null until the first non-admin reload, and scanned
     * linearly by `isField`.
     */
    private static UserOptions[] userOptions;
    public static ArbDbClass.CustomizeUsers customize = new ArbDbClass.CustomizeUsers();
    /**
     * Each list is "" when nothing is allowed, otherwise quoted GUIDs joined by commas inside
     * parentheses, e.g. ('g1','g2'), the shape of a SQL value list.
     */
    public static String posListGUID        = "";
    public static String posBondsListGUID   = "";
    public static String billListGUID       = "";
    public static String accBondsListGUID   = "";
    /**
     * Starts true, so every `isField` check passes until `reload` sets it otherwise.
     */
    public static boolean isAdmin           = true;

    // Doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Brien becomes O''Brien; a null value passes through, and string concatenation
        // then writes the text null into the query.
        return value.replace("'", "''");
    }

    public static void reloadMemoryUser(String userGUID) {
        try {
            String sql = " select KeyName, IsView, IsAdd, IsModified, IsDelete from UserOptions where ParentGUID = '" + escapeSql(userGUID) + "' ";
            ArbDbCursor r = null;
            try {
                r = ArbDbGlobal.con().rawQuery(sql);

                // The old cache is replaced only after the query succeeded, so if `rawQuery`
                // throws, the previous array stays in place.
                userOptions = new UserOptions[r.getCountRow()];

                r.moveToFirst();

                // Starts at -1 and is incremented before use, so the first row lands at index 0
                // and the last at count-1.
                int i = -1;

                while (!r.isAfterLast()) {

                    i++;

                    userOptions[i] = new UserOptions();
                    userOptions[i].keyName      = r.getStr("KeyName");
                    userOptions[i].isView       = r.getBool("IsView");
                    userOptions[i].isAdd        = r.getBool("IsAdd");
                    userOptions[i].isModified   = r.getBool("IsModified");
                    userOptions[i].isDelete     = r.getBool("IsDelete");

                    r.moveToNext();
                }

            }
            finally {
                // The cursor is closed even when reading a row throws; that exception still
                // reaches the outer catch and is logged.
                if (r != null) {
                    r.close();
                }
            }

        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
    }

    /**
     * Returns true for admins without any lookup. Otherwise the first cached entry whose `keyName`
     * equals `key` answers, and later duplicates are ignored; if no entry matches, the database is
     * asked. Example: for a non-admin with a cached entry for "X" whose `isAdd` is false,
     * `isField("IsAdd", "X")` returns false without a query.
     */
    public static boolean isField(String field, String key) {
        if (isAdmin) {
            return true;
        }

        try {
            if (userOptions != null) {
                for (int i = 0; i < userOptions.length; i++) {

                    if (userOptions[i].keyName.equals(key)) {

                        // The field must match one of the four column names exactly; any other
                        // name skips the cache and is used as the column in the database lookup.
                        if (field.equals("IsView")) {
                            return userOptions[i].isView;
                        }
                        else if (field.equals("IsAdd")) {
                            return userOptions[i].isAdd;
                        }
                        else if (field.equals("IsModified")) {
                            return userOptions[i].isModified;
                        }
                        else if (field.equals("IsDelete")) {
                            return userOptions[i].isDelete;
                        }
                    }
                }
            }

            // Looks up the global `ArbDbGlobal.userGUID`, not the GUID that was passed to
            // `reload`.
            String where = " ParentGUID = '" + escapeSql(ArbDbGlobal.userGUID) + "' and KeyName = '" + escapeSql(key) + "'";
            int r = ArbDbGlobal.con().getValueInt("UserOptions", field, where, 1);

            // Any value other than 1 counts as denied.
            return r == 1;

        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }

        // Reached only after an exception, so a failed check denies.
        return false;
    }

    public static boolean isView(String key) {
        return isField("IsView", key);
    }

    public static boolean isAdd(String key) {
        return isField("IsAdd", key);
    }

    public static boolean isModified(String key) {
        return isField("IsModified", key);
    }

    public static boolean isDelete(String key) {
        return isField("IsDelete", key);
    }

    /**
     * Copies field by field into the existing static `customize` instance, so code holding a
     * reference to `ArbDbUser.customize` sees the new values; the argument object itself is not
     * kept. The lists are cleared first, so an admin ends with all four empty.
     */
    public static void reload(boolean admin, String userGUID, ArbDbClass.CustomizeUsers customize) {
        ArbDbUser.customize.costGUID            = customize.costGUID;
        ArbDbUser.customize.storeGUID           = customize.storeGUID;
        ArbDbUser.customize.branchGUID          = customize.branchGUID;
        ArbDbUser.customize.custAccGUID         = customize.custAccGUID;
        ArbDbUser.customize.bankAccGUID         = customize.bankAccGUID;
        ArbDbUser.customize.cashAccGUID         = customize.cashAccGUID;
        ArbDbUser.customize.groupGUID           = customize.groupGUID;
        ArbDbUser.customize.storeAccGUID        = customize.storeAccGUID;
        ArbDbUser.customize.maxDiscRate         = customize.maxDiscRate;
        ArbDbUser.customize.isShowAccountOnly   = customize.isShowAccountOnly;
        ArbDbUser.customize.isShowPatternsOnly  = customize.isShowPatternsOnly;
        // Must be set before `setDefaultPatterns`, which returns at once when the user is admin.
        isAdmin                                 = admin;

        posListGUID         = "";
        posBondsListGUID    = "";
        billListGUID        = "";
        accBondsListGUID    = "";

        if (admin) {
            ArbDbGlobal.addMes("isAdmin" + ": " + "true");
        }
        else {
            ArbDbGlobal.addMes("isAdmin" + ": " + "false");
            // Loads the cache before the patterns, because `setDefaultPatterns` checks each GUID
            // through `isView`.
            reloadMemoryUser(userGUID);
            setDefaultPatterns();
        }
    }

    /**
     * The joins have no key conditions, so each row pairs one visible pattern from each of the
     * four tables. If any table has no visible row, nothing comes back and all lists stay "".
     * Example: two visible PosPatterns p1 and p2 plus one visible row in each other table give two
     * rows. `posListGUID` then becomes ('p1','p2') if both are allowed, and the repeated GUIDs of
     * the other tables are added once each.
     */
    private static void setDefaultPatterns() {
        try {
            if (isAdmin) {
                return;
            }

            posListGUID         = "";
            posBondsListGUID    = "";
            billListGUID        = "";
            accBondsListGUID    = "";

            String sql = " select PosPatterns.GUID as PosPatternsGUID, PosBondsPatterns.GUID as PosBondsPatternsGUID, BillsPatterns.GUID as BillsPatternsGUID, BondsPatterns.GUID as BondsPatternsGUID" +
                         " from PosPatterns " +
                         " inner join PosBondsPatterns on PosBondsPatterns.IsView = 1 " +
                         " inner join BillsPatterns on BillsPatterns.IsView = 1 " +
                         " inner join BondsPatterns on BondsPatterns.IsView = 1 " +
                         " where PosPatterns.IsView = 1";

            ArbDbCursor cur = null;
            try {
                cur = ArbDbGlobal.conSync().rawQuery(sql);

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    String str;

                    str = cur.getGuid("PosPatternsGUID");
                    // The pattern GUID is used as the permission key. `contains` is a substring
                    // test on the list built so far, which skips GUIDs repeated across the joined
                    // rows.
                    if (isView(str) && !posListGUID.contains(str)) {
                        // A comma goes in only between items, never before the first.
                        if (!posListGUID.equals("")) {
                            posListGUID += ",";
                        }

                        posListGUID += "'" + str + "'";
                    }

                    str = cur.getGuid("PosBondsPatternsGUID");
                    if (isView(str) && !posBondsListGUID.contains(str)) {
                        if (!posBondsListGUID.equals("")) {
                            posBondsListGUID += ",";
                        }

                        posBondsListGUID += "'" + str + "'";
                    }

                    str = cur.getGuid("BillsPatternsGUID");
                    if (isView(str) && !billListGUID.contains(str)) {
                        if (!billListGUID.equals("")) {
                            billListGUID += ",";
                        }

                        billListGUID += "'" + str + "'";
                    }

                    str = cur.getGuid("BondsPatternsGUID");
                    if (isView(str) && !accBondsListGUID.contains(str)) {
                        if (!accBondsListGUID.equals("")) {
                            accBondsListGUID += ",";
                        }

                        accBondsListGUID += "'" + str + "'";
                    }


                    cur.moveToNext();
                }

                // Only a non-empty list is wrapped, so "" still means no allowed patterns.
                if (!posListGUID.equals("")) {
                    posListGUID = "(" + posListGUID + ")";
                }

                if (!posBondsListGUID.equals("")) {
                    posBondsListGUID = "(" + posBondsListGUID + ")";
                }

                if (!billListGUID.equals("")) {
                    billListGUID = "(" + billListGUID + ")";
                }

                if (!accBondsListGUID.equals("")) {
                    accBondsListGUID = "(" + accBondsListGUID + ")";
                }
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
    }

    /**
     * Skipped entirely when the offline flag is set. The update has no where clause, so every row
     * in `Users` gets the current time as `ModifiedDate`; failures are logged under DB108.
     */
    public static void updateSyncUsers() {
        if (ArbDbGlobal.isConOffline1) {
            return;
        }

        try {
            String sql = " update Users set ModifiedDate = '" +ArbDbGlobal.getDateTimeNow() + "'";
            ArbDbGlobal.con().execSQL(sql);
        }
        catch (Exception e) {
            ArbDbGlobal.addError("DB108", e);
        }
    }

    /**
     * Every permission defaults to true. The private fields are reachable from `ArbDbUser` because
     * Java lets an outer class access a nested class's private members.
     */
    public static class UserOptions {
        private String keyName     = "";
        private boolean isView      = true;
        private boolean isAdd       = true;
        private boolean isModified  = true;
        private boolean isDelete    = true;
    }

}
