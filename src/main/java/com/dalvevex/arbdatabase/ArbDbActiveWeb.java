/*
 * Registers this device with a remote activation table over a web SQL connection and keeps the
 * local registration settings in step with what the server returns. execute opens the connection,
 * first with SSL and then once without. It reads the row matching the device's encrypted IMEI,
 * copies the country, agent and subscription values into ArbDbSetting, then inserts a new row or
 * updates the existing one before deciding which key and ID to keep locally. Block flags from the
 * server clear the stored key, and a full block also blocks the app. isChackBlock runs execute on
 * a background thread and uses a flag to skip starting while an earlier run has not finished.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbSystem;

public class ArbDbActiveWeb {

    /**
     * Starts true and becomes false after the first failed open, so the retry is made without SSL;
     * it stays false for later calls on this instance.
     */
    private boolean isStartSSL = true;

    /**
     * Reused across calls to execute; it is set back to null only before the non-SSL retry, so a
     * later call reuses the connection opened earlier.
     */
    public ArbDbSQL conActive = null;
    /**
     * Set while a background check runs and cleared in that thread's finally block.
     */
    private boolean isChackBlockRun = false;

    /**
     * The returned ActiveWeb has isContact false when the server could not be reached or any
     * exception occurred, and isNotSerial when an IMEI is missing; otherwise activeID, activeKey,
     * isBlock and isBlockFull carry the server's verdict. isDialog controls only the
     * connection-failure and registration messages.
     */
    public ArbDbClass.ActiveWeb execute(final ArbDbStyleActivity act, boolean isDialog) {

        ArbDbClass.ActiveWeb web = new ArbDbClass.ActiveWeb();

        try {

            boolean isOpenActive = false;
            // Runs at most twice: if the SSL open fails, the flag is dropped and conActive cleared
            // so the second pass builds a fresh non-SSL connection; a second failure returns with
            // isContact false.
            do {

                // Open
                if (conActive == null) {
                    ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
                    connection.type = ArbSQLClass.TypeSQL.Web;
                    connection.server = "license-server.example/activates";
                    connection.isStartSSL = isStartSSL;

                    conActive = new ArbDbSQL(act, connection,false);
                    conActive.isMesError = true;
                }
                if (conActive.open()) {
                    isOpenActive = true;
                } else if (isStartSSL) {
                    // Retry once without SSL
                    isStartSSL = false;
                    conActive = null;
                } else {
                    ArbDbGlobal.addMes("Open Active: false");
                    web.isContact = false;
                    if (isDialog) ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
                    return web;
                }
            } while (isOpenActive != true);

            // Version
            int versionLow = conActive.getVersion();
            // The register is written only when the server's version differs from the stored one.
            if (ArbDbSetting.versionLow != versionLow) {
                ArbDbSetting.versionLow = versionLow;
                ArbDbSetting.writeRegister();
            }

            web.isContact = true;
            web.activeID = 0;

            // IMEI
            String imei1 = ArbDbSecurity.getEncryptIMEI(act);
            String imei2 = ArbDbSecurity.getIMEI(act);
            boolean isManuallyActive = ArbDbSecurity.isManuallyActive1(act);
            // Without both identifiers there is nothing to match a row on, so the method returns
            // before any query, with isContact already true.
            if (imei1.equals("") || imei2.equals("")) {
                web.isNotSerial = true;
                return web;
            }

            String appID = act.getPackageName();
            String version = ArbSystem.getVersionName(act);
            String customer = ArbDbSetting.customerRegister;
            String phone = ArbDbSetting.phoneRegister;
            String email = ArbDbSetting.emailRegister;
            String orderID = ArbDbSecurity.getOrderID();
            // An empty order ID is sent to the server as the literal "No".
            if (orderID.equals("")) orderID = "No";

            int countBill = countHistoryBill();

            // Check Register
            boolean isAdd = false;

            String msBill = "";

            // Default kept when no row is found; the device-change check below skips this value.
            String deviceGUID = "00000000-0000-0000-0000-000000000000";
            int changeDevice = 0;

            web.isBlock = false;
            web.isBlockFull = false;
            // The IMEI is embedded in the SQL text through sqlText, and only the first returned
            // row is read.
            String query = " select ID, Key1, IsBlock, IsBlockFull, IMEI, Country, Agent, IsSubscription, DeviceGUID, ChangeDevice from activates " +
                    " where (IMEI = '" + sqlText(imei1) + "') ";
            ArbDbCursor cur = conActive.rawQuery(query);
            if (!cur.isAfterLast()) {
                web.activeID = cur.getInt("ID");
                web.activeKey = cur.getStr("Key1");
                web.isBlock = cur.getBool("IsBlock");
                web.isBlockFull = cur.getBool("IsBlockFull");
                deviceGUID = cur.getGuid("DeviceGUID");
                String imeiDevice = cur.getStr("IMEI");
                changeDevice = cur.getInt("ChangeDevice");

                String displayCountry = cur.getStr("Country");
                // Each server value is copied and written to the register only when it differs
                // from the local one; the same pattern follows for agent and subscription.
                if (!ArbDbSetting.displayCountry.equals(displayCountry)) {
                    ArbDbSetting.displayCountry = displayCountry;
                    ArbDbSetting.writeRegister();
                }

                String displayAgent = cur.getStr("Agent");
                if (!ArbDbSetting.displayAgent.equals(displayAgent)) {
                    ArbDbSetting.displayAgent = displayAgent;
                    ArbDbSetting.writeRegister();
                }

                boolean isSubscription = cur.getBool("IsSubscription");
                if (ArbDbSetting.isSubscription != isSubscription) {
                    ArbDbSetting.isSubscription = isSubscription;
                    ArbDbSetting.writeRegister();
                }
            }

            // is Google
            if (!ArbDbSecurity.isDemo()) {
                // Outside demo mode, a device with no stored key is marked blocked and isAdd makes
                // the insert or update write "google" into Bills; every other case labels Bills
                // "demo" and leaves isAdd false.
                if (ArbDbSetting.keyRegister.equals("")) {
                    web.isBlock = true;
                    isAdd = true;
                    msBill = "google";
                } else {
                    msBill = "demo";
                }
            } else {
                msBill = "demo";
            }


            // is DeviceGUI
            if (isManuallyActive == true
                    && web.activeID != 0
                    && web.isBlockFull == false
                    && web.isBlock == false
                    && !web.activeKey.equals("")
                    && !deviceGUID.equals("00000000-0000-0000-0000-000000000000")
                    && !deviceGUID.equals(ArbDbSetting.deviceGUID1)) {

                // Reached for a manually activated device whose unblocked row has a key and a
                // recorded GUID that is set and differs from this device's GUID.
                ArbDbGlobal.addMes(deviceGUID + "<>" + ArbDbSetting.deviceGUID1);

                // Three device changes are allowed: with ChangeDevice at 0, 1 or 2 the row is
                // moved to this device and the counter incremented; at 3 or more the key is
                // cleared, which later wipes the locally stored key.
                if (changeDevice >= 3) {
                    web.activeKey = "";
                    ArbDbGlobal.showMes(R.string.mes_exceeded_number_allowed_activate);
                } else {
                    ArbDbStatement statDevice = conActive.compileStatement("update activates set ChangeDevice = ChangeDevice + 1, DeviceGUID = ? where ID = ?");
                    statDevice.bindGuid(1, ArbDbSetting.deviceGUID1);
                    statDevice.bindInt(2, web.activeID);
                    statDevice.executeUpdate();
                }
            }

            // Update-Insert
            if (web.activeID == 0) {
                // A new row always starts with an empty key, so the stored local key is cleared
                // further down.
                web.activeKey = "";
                String ip = conActive.getIP();
                // The 25 placeholders are bound by position below, so the column list and the bind
                // indexes must stay in the same order.
                String sql = "insert into activates " +
                        " (IMEI, IMEI2, AppID, Version, Date, Modify, OrderNumber, Key1, Notes, Name, Phone, Email, Address, Country, Requests, Agent, Customer, OrderID, IsBlock, " +
                        "  IndexBlock, BillCount, Bills, DeviceGUID, IsBlockFull, CountryRegister) " +
                        " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        " ?, ?, ?, ?, ?)";
                ArbDbStatement stat = conActive.compileStatement(sql);
                stat.bindStr(1, imei1);
                stat.bindStr(2, imei2);
                stat.bindStr(3, appID);
                stat.bindStr(4, version);
                stat.bindDate(5, ArbSQLGlobal.getDateTimeNow());
                stat.bindDate(6, ArbSQLGlobal.getDateTimeNow());
                stat.bindStr(7, "start");
                stat.bindStr(8, web.activeKey);
                stat.bindStr(9, "");
                stat.bindStr(10, customer);
                stat.bindStr(11, phone);
                stat.bindStr(12, email);
                // The connection's IP value is stored in the Address column.
                stat.bindStr(13, ip);
                stat.bindStr(14, "");
                stat.bindInt(15, 0);
                stat.bindStr(16, "");
                stat.bindStr(17, "");
                stat.bindStr(18, orderID);
                stat.bindBool(19, web.isBlock);
                stat.bindInt(20, 0);
                stat.bindInt(21, countBill);
                stat.bindStr(22, msBill);
                stat.bindGuid(23, ArbDbSetting.deviceGUID1);
                stat.bindBool(24, false);
                stat.bindStr(25, ArbDbGlobal.getCountryRegister().toString());


                stat.executeInsert();
                if (isDialog) ArbDbGlobal.showMes(R.string.meg_successfully_registered);
                // The new ID is read back by querying the same IMEI, with 0 as the fallback when
                // no row matches.
                web.activeID = conActive.getValueInt("activates", "ID", "(IMEI = '" + sqlText(imei1) + "')", 0);

            } else {
                // Each {N...} marker is replaced below with an optional assignment or removed, so
                // the statement has 11 to 13 placeholders.
                String sql = " update activates set " +
                        " AppID = ?, " +
                        " Modify = ?, " +
                        " Name = ?, " +
                        " Phone = ?, " +
                        " Email = ?, " +
                        " Version = ?, " +
                        " OrderID = ?, " +
                        " OrderNumber = ?, " +
                        " BillCount = ?, " +
                        " DeviceGUID = ?, " +
                        " {NBlock} " +
                        " {NBills} " +
                        " {NIndexBlock} " +
                        " Requests = Requests + 1 " +
                        " where ID = ? ";
                if (web.isBlock) {
                    sql = sql.replace("{NBlock}", " IsBlock = ?, ");
                } else {
                    sql = sql.replace("{NBlock}", "");
                }
                if (isAdd) {
                    sql = sql.replace("{NBills}", " Bills = ?, ");
                } else {
                    sql = sql.replace("{NBills}", "");
                }
                // IndexBlock is incremented on every check made outside demo mode.
                if (!ArbDbSecurity.isDemo()) {
                    sql = sql.replace("{NIndexBlock}", " IndexBlock = IndexBlock + 1, ");
                } else {
                    sql = sql.replace("{NIndexBlock}", "");
                }
                ArbDbStatement stat = conActive.compileStatement(sql);
                stat.bindStr(1, appID);
                stat.bindDate(2, ArbSQLGlobal.getDateTimeNow());
                stat.bindStr(3, customer);
                stat.bindStr(4, phone);
                stat.bindStr(5, email);
                stat.bindStr(6, version);
                stat.bindStr(7, orderID);
                stat.bindStr(8, "update");
                stat.bindInt(9, countBill);
                stat.bindGuid(10, ArbDbSetting.deviceGUID1);

                // Optional binds are numbered after the fixed ten, in the order their markers
                // appear in the SQL. Example: blocked with isAdd gives IsBlock at 11, Bills at 12
                // and the ID at 13, while neither gives the ID at 11.
                int index = 10;
                if (web.isBlock) {
                    stat.bindBool(++index, web.isBlock);

                }
                if (isAdd) {
                    stat.bindStr(++index, msBill);

                }
                stat.bindInt(++index, web.activeID);

                stat.executeUpdate();
            }

            // Update ActiveID
            if (!web.isBlockFull && web.isBlock == false
                    && web.activeKey.equals("") != true
                    && web.activeKey.equals(ArbDbSetting.keyRegister) == false) {

                // A key from the server that differs from the stored one replaces it together with
                // the row ID; the second branch runs only when the key is unchanged but the ID
                // differs, and stores just the ID.
                ArbDbSetting.keyRegister = web.activeKey;
                ArbDbSetting.activityID = web.activeID;
                ArbDbSetting.writeRegister();
                ArbDbGlobal.addMes("Update Active: " + web.activeID);

            } else if (!web.isBlockFull && web.isBlock == false
                    && web.activeKey.equals("") != true
                    && ArbDbSetting.activityID != web.activeID) {

                ArbDbSetting.activityID = web.activeID;
                ArbDbSetting.writeRegister();
                ArbDbGlobal.addMes("Update ID: " + web.activeID);
            }

            // is Active NULL
            if (web.activeKey.equals("")) {
                // An empty key, from a new row or from the device-change limit, clears the stored
                // key.
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.writeRegister();
            }

            // Block
            if (web.isBlock) {
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.activityID = 0;
                ArbDbSetting.writeRegister();
            }
            // A full block clears the key and ID like a normal block and also blocks the app.
            if (web.isBlockFull) {
                ArbDbSetting.keyRegister = "";
                ArbDbSetting.activityID = 0;
                ArbDbSetting.writeRegister();
                ArbDbSecurity.setBlockApp(true);
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB055", ex);
            web.isContact = false;
            return web;
        }
        ArbDbGlobal.addMes("Open Active: true");
        return web;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; null becomes an
     * empty string.
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    private int countHistoryBill() {
        // Uses the cached global count and asks ArbDbGlobal.getCountBill only when that count is
        // 0; if that call throws, the error is logged and 0 is returned.
        int res = ArbDbGlobal.countHistoryBill;
        if (res == 0) {
            try {
                res = ArbDbGlobal.getCountBill();
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB055", ex);
            }
        }
        return res;
    }

    public void isChackBlock(final ArbDbStyleActivity act) {
        try {

            // Returns while an earlier background check is still running; the flag is cleared in
            // the thread's finally block, even when execute throws.
            if (isChackBlockRun) return;
            isChackBlockRun = true;
            ArbDbGlobal.addMes("Chack: OK");

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Passing false suppresses the connection-failure and registration
                        // messages, though the device-limit message is still shown.
                        execute(act, false);
                    } catch (Exception ex) {
                        ArbDbGlobal.addError("DB055", ex);
                    } finally {
                        isChackBlockRun = false;
                    }
                }
            }.start();

        } catch (Exception ex) {
            ArbDbGlobal.addError("DB055", ex);
        }
    }

}
