/*
 * Runs this activity as a small database server for other devices and acts as a client for the
 * same operations. refreshServer opens or closes two ArbSQLServer instances on the shared
 * connection, depending on app mode, demo status, settings and the SQL type. Both servers route
 * image requests to syncImageGuidServer and named operations to getOperation. getOperation hands
 * out the next POS numbers or queues receipt and order printing on the UI thread, answering with
 * the text markers "o@k" or "err@r". setPrintOrderSocket and setPrintPosSocket send the matching
 * requests from a client through Global.con().sendOperation, and their comma-separated payloads
 * must keep the field order the server parses.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.io.ByteArrayOutputStream;

public class MainServer extends ArbDbMainActivity {

    /**
     * Main SQL server on Setting.portSQL; set to null when it is closed by refreshServer.
     */
    public ArbSQLServer serverSQL;
    /**
     * Second server on Setting.portHosts, run only in Account or POS mode; null when not running.
     */
    public ArbSQLServer hostsSQL;

    /**
     * Safe to call again: an existing server is closed before it is replaced, and the server icon
     * is only ever made visible here, never hidden.
     */
    public void refreshServer() {

        try {

            boolean isServer=false;

            if (TypeApp.modeApp== ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS) {
                isServer=true;
            }

            // Business1 and Simplified modes may serve only outside demo mode, while Account and
            // POS always may.
            if (!ArbDbSecurity.isDemo() && (TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified)) {
                isServer=true;
            }

            if (isServer && Setting.isRunServerSQL && Global.getTypeMain()== ArbSQLClass.TypeSQL.SQLite2) {

                // Transactions on the shared connection are turned off before it is handed to a
                // server.
                Global.con().IsTransaction=false;

                if (serverSQL!=null) {
                    serverSQL.close();
                }

                serverSQL=new ArbSQLServer(MainServer.this, Global.con().connection, Setting.portSQL);

                serverSQL.open();

                serverSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                    @Override
                    public String onGetImage(final String codeImage) {

                        return syncImageGuidServer(codeImage);
                    }
                });

                serverSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                    @Override
                    public String onGetOperation(final ArbSQLClass.ClientSQL client, final String codeOperation, final String sqlOperation) {

                        return getOperation(client, codeOperation, sqlOperation);
                    }
                });

                isServer=true;

            } else {
                // When serving is allowed and enabled but the SQL type is not SQLite2, an existing
                // server is left open.
                if (serverSQL!=null && (!isServer || !Setting.isRunServerSQL)) {
                    serverSQL.close();
                    serverSQL=null;
                }
                isServer=false;
            }

            if (TypeApp.modeApp== ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS) {
                // This check reads typeSQL from the connection, while the main server checks
                // Global.getTypeMain().
                if (Setting.isRunServerHosts && Global.con().typeSQL== ArbSQLClass.TypeSQL.SQLite2) {

                    Global.con().IsTransaction=false;

                    if (hostsSQL!=null) {
                        hostsSQL.close();
                    }

                    hostsSQL=new ArbSQLServer(MainServer.this, Global.con().connection, Setting.portHosts);

                    hostsSQL.open();

                    hostsSQL.setOnGetImage(new ArbSQLServer.OnGetImage() {
                        @Override
                        public String onGetImage(final String codeImage) {

                            return syncImageGuidServer(codeImage);
                        }
                    });

                    hostsSQL.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
                        @Override
                        public String onGetOperation(final ArbSQLClass.ClientSQL client, final String codeOperation, final String sqlOperation) {

                            return getOperation(client, codeOperation, sqlOperation);
                        }
                    });

                    isServer=true;
                }
            }
            // Closes the hosts server whenever the mode or setting no longer allows it, even if it
            // was not just reopened above.
            if (hostsSQL!=null && !(Setting.isRunServerHosts && (TypeApp.modeApp== ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS))) {
                hostsSQL.close();
                hostsSQL=null;
            }

            if (!isServer) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        Global.addError("Acc993", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc994", ex);
        }
    }

    /**
     * Answers an image request with the stored image scaled to exactly 400×400 (aspect ratio is
     * not kept), saved as JPEG at quality 100 and Base64-encoded, or with "err@r" when the image
     * is missing.
     */
    private String syncImageGuidServer(String guidTag) {

        try {

            Bitmap bitmap=ArbDbSdcard.loadImageSystem(guidTag);

            if (bitmap!=null) {

                // If scaling fails, getResizedBitmap returns null, compress then throws, and the
                // catch below returns "err@r".
                bitmap=getResizedBitmap(bitmap, 400, 400);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                return Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                return "err@r";
            }

        } catch (Exception ex) {
            Global.addError("Acc312", ex);
            return "err@r";
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        try {

            // Any failure returns null.
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Dispatches on the operation code; an unknown code or an exception yields "err@r", while the
     * number helpers report their own failures as "0".
     */
    private String getOperation(final ArbSQLClass.ClientSQL client, final String codeOperation, String sqlOperation) {

        try {

            if (codeOperation.equals("pos_number")) {
                return Integer.toString(getNewNumber_Delete(client.con, sqlOperation));
            }

            if (codeOperation.equals("pos_num_day")) {
                return Integer.toString(getNewNumDay_Delete(client.con, sqlOperation));
            }

            if (codeOperation.equals("print_order")) {

                return printOrderPosServer(sqlOperation);
            }

            if (codeOperation.equals("print_pos")) {

                return printPosServer(sqlOperation);
            }

        } catch (Exception ex) {
            Global.addError("Acc415", ex);
        }

        return "err@r";
    }

    /**
     * Next receipt number is the current maximum plus one, taken across all POS records when
     * numbering is consolidated, or else within the pattern GUID sent as the payload.
     */
    private int getNewNumber_Delete(ArbDbSQL con, String sqlOperation) {
        try {

            if (Setting.isConsolidateNumberPOS) {

                return con.getValueMax("Pos", "Number", "")+1;

            } else {

                // Single quotes in the pattern GUID are doubled before being placed in the filter.
                return con.getValueMax("Pos", "Number", "PosPatternsGUID = '"+sqlOperation.replace("'", "''")+"'")+1;
            }

        } catch (Exception ex) {

            Global.addError("Acc482", ex);
            return 0;
        }
    }

    /**
     * The payload is "posGUID,patternGUID"; without a comma, substring(0, -1) throws and the
     * method returns 0.
     */
    private int getNewNumDay_Delete(ArbDbSQL con, String sqlOperation) {
        try {

            int i=sqlOperation.indexOf(",");
            String posGUID=sqlOperation.substring(0, i).trim();
            String posPatternGuid=sqlOperation.substring(i+1, sqlOperation.length());

            String dateTime = Global.getStartDateMigrate(posGUID);

            // This is a string comparison: a start date later than now is moved back one day, so
            // counting starts from the previous day.
            if (dateTime.compareTo(Global.getDateTimeNow()) > 0) {
                dateTime = ArbDateTime.incDay(dateTime, -1);
            }

            if (Setting.isConsolidateNumDayPOS) {
                // Daily number is the highest NumberDay since that start plus one, either across
                // all patterns or only within the given pattern.
                return con.getValueMax("Pos", "NumberDay", "DateTime >= '" + dateTime + "'")+1;
            } else {
                return con.getValueMax("Pos", "NumberDay", "DateTime >= '" + dateTime + "' and PosPatternsGUID = '"+posPatternGuid.replace("'", "''")+"'")+1;
            }

        } catch (Exception ex) {

            Global.addError("Acc530", ex);
            return 0;
        }
    }

    /**
     * Answers "o@k" as soon as printing is queued on the UI thread; a failure during printing is
     * only logged and never reaches the client.
     */
    private String printOrderPosServer(final String sqlOperation) {

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Global.printerGlobal.printOrder(MainServer.this, sqlOperation, null, false, Setting.isPrintPreview);
                    } catch (Exception ex) {
                        Global.addError("Acc995", ex);
                    }
                }
            });
            return "o@k";
        } catch (Exception ex) {
            Global.addError("Acc549", ex);
            return "err@r";
        }
    }

    /**
     * Expects "posGuid,userGuid,isPrintOrder,isAppSyc", the format that setPrintPosSocket builds;
     * a missing comma makes indexOf return -1, substring throws, and the request answers "err@r".
     */
    private String printPosServer(String sqlOperation) {

        try {

            int i1=sqlOperation.indexOf(",");
            final String posGuid=sqlOperation.substring(0, i1).trim();

            int i2=sqlOperation.indexOf(",", i1+1);
            final String userGuid=sqlOperation.substring(i1+1, i2).trim();

            int i3=sqlOperation.indexOf(",", i2+1);
            final boolean isPrintOrder=ArbConvert.StrToBool(sqlOperation.substring(i2+1, i3).trim());

            final boolean isAppSyc=ArbConvert.StrToBool(sqlOperation.substring(i3+1, sqlOperation.length()));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Global.addMes("isPrintOrder: " + ArbConvert.BoolToSql(isPrintOrder));

                        // Synced requests print locally and then mark the POS record closed with
                        // CloseType 1; other requests pass the remote-printing setting through
                        // instead.
                        if (isAppSyc) {
                            Global.printerGlobal.printPOS1(MainServer.this, posGuid, "00000000-0000-0000-0000-000000000000", isPrintOrder, false, userGuid, false, Setting.isPrintPreview);

                            String sql="update Pos set CloseType = 1 where GUID = '"+posGuid.replace("'", "''")+"'";

                            Global.con().execSQL(sql);

                        } else {
                            Global.printerGlobal.printPOS1(MainServer.this, posGuid, "00000000-0000-0000-0000-000000000000", isPrintOrder, false, userGuid, Setting.isPrintRemoteSystem, Setting.isPrintPreview);
                        }

                    } catch (Exception ex) {
                        Global.addError("Acc1000", ex);
                    }
                }
            });
            return "o@k";
        } catch (Exception ex) {
            Global.addError("Acc564", ex);
            return "err@r";
        }
    }

    /**
     * Client side of "print_order": true only when the server answers exactly "o@k".
     */
    public boolean setPrintOrderSocket(String posPatternGuid) throws Exception {

        boolean isOk=false;

        String result=Global.con().sendOperation("print_order", posPatternGuid);

        if (result.equals("o@k")) {
            isOk=true;
        }

        return isOk;
    }

    public boolean setPrintPosSocket(String posGuid, String userGuid, boolean isPrintOrder, boolean isAccSyc) throws Exception {

        boolean isOk=false;

        // Field order must match the parsing in printPosServer.
        String result=Global.con().sendOperation("print_pos", posGuid+","+ userGuid +","+ArbConvert.BoolToSql(isPrintOrder)+","+ ArbConvert.BoolToSql(isAccSyc));

        if (result.equals("o@k")) {
            isOk=true;
        }

        return isOk;
    }

    /**
     * Sends "row;message" to the customer display, so row 3 gives "3;" followed by the message,
     * but only for screen modes 1 and 4 and when that display exists.
     */
    public void sendCustomer1(int row, String mes) {

        try {

            if (Setting.indexCustScreen != 1 && Setting.indexCustScreen != 4) {
                return;
            }

            if (Global.posCustomer != null) {
                Global.posCustomer.showMaterials1(Integer.toString(row) + ";" + mes);
            }

        } catch (Exception ex) {
            Global.addError("Acc565", ex);
        }
    }

    /**
     * Same screen-mode and null checks as sendCustomer1.
     */
    public void restartScreen() {

        try {

            if (Setting.indexCustScreen != 1 && Setting.indexCustScreen != 4) {
                return;
            }

            if (Global.posCustomer != null) {
                Global.posCustomer.restartScreen();
            }

        } catch (Exception ex) {
            Global.addError("Acc565", ex);
        }
    }

    @Override
    public void clickSocket() {
        super.clickSocket();
        // Either server may be null here when it is not running.
        new InfoServer(serverSQL, hostsSQL);
    }
}
