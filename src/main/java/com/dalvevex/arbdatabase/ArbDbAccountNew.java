/*
 * Creates rows in the Accounts table by building SQL strings and running them on
 * ArbDbGlobal.con(), and copies writes to ArbDbGlobal.conSync() when startup sync is on.
 * setAccountCustomer inserts the fixed customers root account. getAccountNew finds the next Number
 * and a free child code under a parent, then inserts the row by selecting from the parent.
 * getCostAccount reads the cost center that an account forces. Failures are logged as DB201 and
 * reported by returning the all-zero GUID.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbAccountNew {

    /**
     * Inserts a root row (Number 1, Code '121', all-zero parent, IsView 1) with the GUID from
     * ArbDbSetting.parentCustomerDef, and returns that GUID; only a thrown exception makes it
     * return the all-zero GUID instead.
     */
    public String setAccountCustomer() {
        String customerAccountGuid = "00000000-0000-0000-0000-000000000000";
        try {
            customerAccountGuid = ArbDbSetting.parentCustomerDef;
            String sql;
            sql = " insert into Accounts ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  ) ";
            sql += " values ( 1, '121', 'Customers', 'الزبائن', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 1, '', 1, '" + ArbDbGlobal.getDateTimeNow() + "', '" + ArbDbGlobal.userGUID + "', '";
            sql += customerAccountGuid;
            sql += "'  ) ";
            ArbDbGlobal.con().execute(sql);
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB201", ex);
            customerAccountGuid = "00000000-0000-0000-0000-000000000000";
        }
        return customerAccountGuid;
    }

    /**
     * Convenience overload: uses a freshly generated GUID and allows mirroring to the sync
     * connection.
     */
    public String getAccountNew(String AccountParentGUID, String accountName, String accountLatin, int typeBalance, boolean isShowAllAccount) {
        return getAccountNew(AccountParentGUID, accountName, accountLatin, typeBalance, isShowAllAccount, ArbDbGlobal.newGuid(), true);
    }

    public String getAccountNew(String accountParentGuid, String accountName, String accountLatin, int typeBalance, boolean isShowAllAccount, String recGuid, boolean isSync) {
        String accountNextCode = "";
        String returnGuid = recGuid;
        try {
            // A caller may pass the all-zero GUID to ask for a newly generated one.
            if (recGuid.equals("00000000-0000-0000-0000-000000000000")) {
                returnGuid = ArbDbGlobal.newGuid();
            }
            // An empty latin name falls back to the main name.
            if (accountLatin.equals("")) {
                accountLatin = accountName;
            }
            String sql;
            sql = " select Max(Number) As Num from Accounts ";
            // The new Number is the largest existing Number plus one; the default 0 applies when
            // no value comes back, which gives the first row Number 1.
            int number = ArbDbGlobal.con().getIntSQL(sql, "Num", 0);
            number++;
            sql = " select Count(*) As Count from Accounts ";
            sql += " where ParentGuid = '" + accountParentGuid + "'";
            // The code search starts at the number of existing children, or at 1 when there are
            // none. Example: parent code "121" with children 121001 and 121002 starts at 2, finds
            // "002" taken, then picks "003", giving code 121003.
            int accNumber = ArbDbGlobal.con().getIntSQL(sql, "Count", 1);
            if (accNumber <= 0) {
                accNumber = 1;
            }
            sql = " select Code from Accounts ";
            sql += " where GUID = '" + accountParentGuid + "'";
            // Parent code used as the prefix; it is "" when no parent row matches.
            String accountParentCode = ArbDbGlobal.con().getValueSQL(sql, "Code", "");
            boolean loopAccNumber = true;
            while (loopAccNumber) {
                String accountLastCode = Integer.toString(accNumber);
                // Left-pads the suffix to at least three digits, so 7 becomes "007", while 1000
                // stays four digits.
                while (accountLastCode.length() < 3) {
                    accountLastCode = "0" + accountLastCode;
                }
                accountNextCode = accountLastCode;
                sql = " select Count(*) as Num from Accounts ";
                sql += " where ParentGUID = '" + accountParentGuid + "'";
                sql += " and Code = '" + accountParentCode + accountLastCode + "'";
                // Stops at the first suffix no sibling uses; accNumber is still incremented after
                // that, but accountNextCode already holds the chosen suffix.
                if (ArbDbGlobal.con().getIntSQL(sql, "Num", 0) == 0) {
                    loopAccNumber = false;
                }
                accNumber++;
            }
            // INSERT ... SELECT from the parent row: the parent's GUID becomes ParentGUID and its
            // FinalGUID and Type are copied, so no row is inserted if the parent GUID matches
            // nothing.
            sql = " insert into Accounts ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  TypeBalance,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  ) ";
            sql += " Select ";
            sql += Integer.toString(number) + ", '";
            // Only the two names go through escapeSql; the GUIDs and codes are put in unescaped.
            sql += accountParentCode + accountNextCode + "', '" + escapeSql(accountName);
            sql += "', '" + escapeSql(accountLatin) + "', GUID, ";
            sql += " FinalGUID, ";
            sql += " Type, ";
            sql += Integer.toString(typeBalance) + ", ";
            sql += " '', 1, '" + ArbDbGlobal.getDateTimeNow() + "', '";
            sql += ArbDbGlobal.userGUID + "', '";
            sql += returnGuid;
            sql += "' ";
            sql += " from Accounts ";
            sql += " where GUID = '" + accountParentGuid + "'";
            if (ArbDbGlobal.con().execute(sql)) {
                // The same SQL text is replayed on the sync connection only when startup sync is
                // on and the caller passed isSync.
                if (ArbDbSetting.isSyncStartup2() && isSync) {
                    ArbDbGlobal.conSync().execute(sql);
                }
                // When the user does not see all accounts, a UserAcc row links the current user to
                // the new account, and the sync users are refreshed. This UserAcc mirror checks
                // only the startup-sync setting, not isSync.
                if (!isShowAllAccount) {
                    ArbDbGlobal.addMes("isShowAllAccount: " + Boolean.toString(isShowAllAccount));
                    sql = " insert into UserAcc (GUID, UserGUID, AccountGUID) values ";
                    sql += "('" + ArbDbGlobal.newGuid();
                    sql += "', '" + ArbDbGlobal.userGUID;
                    sql += "', '" + returnGuid;
                    sql += "')";
                    ArbDbGlobal.con().execSQL(sql);
                    if (ArbDbSetting.isSyncStartup2()) {
                        ArbDbGlobal.conSync().execSQL(sql);
                    }
                    ArbDbUser.updateSyncUsers();
                }
            } else {
                // An insert that reports failure gives the all-zero GUID to the caller.
                returnGuid = "00000000-0000-0000-0000-000000000000";
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB201", ex);
            returnGuid = "00000000-0000-0000-0000-000000000000";
        }

        return returnGuid;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null comes back as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the account's CostGUID only when cost centers are enabled, the GUID is not all-zero,
     * and IsForceCostCenter is set; every other path returns the all-zero GUID. It reads through
     * conSync, while getAccountNew writes through con.
     */
    public static String getCostAccount(String accountGuid) {
        if (!ArbDbSetting.isPartCost()) {
            return "00000000-0000-0000-0000-000000000000";
        }

        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return "00000000-0000-0000-0000-000000000000";
        }
        String result = "00000000-0000-0000-0000-000000000000";
        ArbDbCursor rec = null;
        try {
            String sql = " select Accounts.IsForceCostCenter, Accounts.CostGUID from Accounts ";
            sql += " where Accounts.GUID = '" + accountGuid + "'";
            rec = ArbDbGlobal.conSync().rawQuery(sql);
            rec.moveToFirst();
            // No matching row leaves the all-zero result.
            if (!rec.isAfterLast()) {
                if (rec.getBool("IsForceCostCenter")) {
                    result = rec.getGuid("CostGUID");
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("DB201", ex);
        } finally {
            // The cursor is closed even after a query error; an error while closing is logged
            // separately and does not change the result.
            if (rec != null) {
                try {
                    rec.close();
                } catch (Exception ex) {
                    ArbDbGlobal.addError("DB201", ex);
                }
            }
        }
        return result;
    }
}
