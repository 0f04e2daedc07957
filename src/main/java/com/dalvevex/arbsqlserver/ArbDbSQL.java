/*
 * Puts one database behind one API: typeSQL chooses a local SQLite file, MySQL through the MariaDB
 * driver, MS SQL through jTDS, or ArbSQLClient for the remote types, and each query, exec,
 * statement and transaction call branches the same way. Query results are read whole into
 * ArbDbCursor with values reduced to Long, Double, String, byte[] or null, so callers never see
 * backend types. Failing SQL is added to mesSQL and thrown as android.database.SQLException. It
 * also splits SQL scripts into statements and turns MS SQL dialect into SQLite or MySQL, and backs
 * up or restores the SQLite file. open must succeed first: until then the handles are null.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

// One database: a local SQLite file (SQLite2), MySQL or MS SQL through JDBC, or another
// device's ArbSQLServer (ClientSQL) or a web server (Web) through ArbSQLClient.
// Errors of SQL throw android.database.SQLException.
public class ArbDbSQL {
    public interface OnGetOperation {
        String onGetOperation(String Operation, String Value);
    }

    public ArbSQLClass.TypeSQL typeSQL;
    public ArbSQLClass.TConnection connection;
    // false: transactionBegin does nothing
    public boolean IsTransaction = true;
    // true: a failed open is kept in messageError, else only logged
    public boolean isMesError = false;
    /**
     * The SQL of failed calls, one per line, kept short by addMesSQL.
     */
    public String mesSQL = "";

    /**
     * Total counts every query, execSQL and executeStatement call; the others count each kind, and
     * Select counts single-value reads and image reads.
     */
    public int indexProcessorTotal = 0;
    public int indexProcessorExecute = 0;
    public int indexProcessorQuery = 0;
    public int indexProcessorSelect = 0;
    public int indexProcessorStatement = 0;
    public int indexTransactionBegin = 0;
    public int indexTransactionSuccessful = 0;
    public int indexTransactionRollback = 0;

    private final Context context;
    private final boolean isReadOnly;
    private SQLiteDatabase db;
    private Connection jdbc;
    private ArbSQLClient client;
    /**
     * Set when begin was sent to the remote server, so endTransaction sends commit or rollback
     * only after a begin, and only once.
     */
    private boolean isClientTransaction = false;
    private OnGetOperation onGetOperation;

    public ArbDbSQL(Context context, String dbName, boolean isReadOnly) {
        this(context, localConnection(dbName), isReadOnly);
    }

    public ArbDbSQL(Context context, ArbSQLClass.TConnection connection, boolean isReadOnly) {
        this.context = context;
        this.connection = connection;
        this.typeSQL = connection.type;
        this.isReadOnly = isReadOnly;
    }

    private static ArbSQLClass.TConnection localConnection(String dbName) {
        // The name is kept both as the database file name and as text, the label used in messages.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.database = dbName;
        connection.text = dbName;
        return connection;
    }

    private boolean isRemote() {
        return typeSQL == ArbSQLClass.TypeSQL.ClientSQL || typeSQL == ArbSQLClass.TypeSQL.Web;
    }

    /**
     * An SQLException passes through as it is; anything else is wrapped with its message and
     * cause, so callers catch one type.
     */
    private static SQLException fail(Exception e) {
        return e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
    }

    //---------------- connection ----------------//
    public boolean open() {
        try {
            // Closing first drops the handles of any earlier open, so open can also serve as a
            // reconnect.
            close();
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                File file = context.getDatabasePath(connection.database);
                // The database folder is created when it does not yet exist, since openDatabase
                // would fail on a missing folder.
                file.getParentFile().mkdirs();
                // Read-only opens an existing file only; otherwise a missing file is created.
                db = SQLiteDatabase.openDatabase(file.getPath(), null,
                        isReadOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.CREATE_IF_NECESSARY);
            } else if (isRemote()) {
                client = new ArbSQLClient(connection);
                client.open();
            } else {
                String host = connection.server + (connection.port > 0 ? ":" + connection.port : "");
                String url;
                if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                    Class.forName("org.mariadb.jdbc.Driver");
                    // createDatabaseIfNotExist makes the server create the database on first
                    // connect.
                    url = "jdbc:mariadb://" + host + "/" + connection.database + "?createDatabaseIfNotExist=true";
                } else {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
                    url = "jdbc:jtds:sqlserver://" + host + "/" + connection.database;
                }
                // A timeout of 0 or less leaves DriverManager's login timeout as it was; the
                // setting is static and so shared by every JDBC connection in the process.
                if (connection.timeout > 0) DriverManager.setLoginTimeout(connection.timeout);
                jdbc = DriverManager.getConnection(url, connection.username, connection.password);
                jdbc.setReadOnly(isReadOnly);
            }
            return true;
        } catch (Exception e) {
            // A failed open never throws: it is reported one of two ways and false is returned.
            if (isMesError) ArbSQLGlobal.addError("SQL001", e, connection.text);
            else ArbSQLGlobal.addMes("Open " + connection.text + ": " + e);
            return false;
        }
    }

    public void close() {
        try {
            if (db != null) db.close();
            if (jdbc != null) jdbc.close();
            if (client != null) client.close();
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL002", e);
        }
        // The references are cleared after the try, so a later open starts fresh even when a close
        // failed.
        db = null;
        jdbc = null;
        client = null;
    }

    // Opens again a connection that was lost
    public boolean checkConnect() {
        // Each backend is probed its own way (isOpen, a version request, select 1); a missing
        // handle or any failure falls through to open, which closes and reconnects.
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                if (db != null && db.isOpen()) return true;
            } else if (isRemote()) {
                if (client != null && client.isOpen()) {
                    client.request("version");
                    return true;
                }
            } else if (jdbc != null) {
                try (java.sql.Statement st = jdbc.createStatement()) {
                    st.execute("select 1");
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return open();
    }

    public String getDatabaseName() {
        return connection.database;
    }

    public int getVersion() {
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) return db.getVersion();
            if (isRemote()) return ((Number) client.request("version")).intValue();
            // For JDBC this is the server's major version, not a version kept by the database
            // itself.
            return jdbc.getMetaData().getDatabaseMajorVersion();
        } catch (Exception e) {
            throw fail(e);
        }
    }

    // The address the server sees this device at (remote types)
    public String getIP() {
        try {
            return isRemote() ? (String) client.request("ip") : "";
        } catch (Exception e) {
            throw fail(e);
        }
    }

    //---------------- SQL ----------------//
    public ArbDbCursor rawQuery(String sql, Object... params) {
        return query(sql, params);
    }

    /**
     * Results are copied into lists and the driver cursor closed by try-with-resources before
     * returning, so the ArbDbCursor stays readable after the connection changes.
     */
    ArbDbCursor query(String sql, Object... params) {
        indexProcessorTotal++;
        indexProcessorQuery++;
        try {
            String[] columns;
            List<Object[]> rows = new ArrayList<>();
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                // SQLite binds every parameter as text through ArbDbCursor.text, so null binds as
                // "" and a blob as Base64.
                String[] args = new String[params.length];
                for (int i = 0; i < params.length; i++) args[i] = ArbDbCursor.text(params[i]);
                try (Cursor c = db.rawQuery(sql, args)) {
                    columns = c.getColumnNames();
                    while (c.moveToNext()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < row.length; i++) {
                            int type = c.getType(i);
                            // The type is read per cell, so one column can hold Long in one row
                            // and String in another; a NULL cell stays null.
                            row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                                    : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i)
                                    : type == Cursor.FIELD_TYPE_STRING ? c.getString(i)
                                    : type == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : null;
                        }
                        rows.add(row);
                    }
                }
            } else if (isRemote()) {
                // The remote answer carries the column names in element 0 and one row array in
                // each later element.
                Object[] answer = (Object[]) client.request("query", sql, params);
                Object[] names = (Object[]) answer[0];
                columns = new String[names.length];
                for (int i = 0; i < names.length; i++) columns[i] = (String) names[i];
                for (int i = 1; i < answer.length; i++) rows.add((Object[]) answer[i]);
            } else {
                try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    columns = new String[md.getColumnCount()];
                    // getColumnLabel keeps aliases such as "as Code" as the column names; JDBC
                    // indexes start at 1.
                    for (int i = 0; i < columns.length; i++) columns[i] = md.getColumnLabel(i + 1);
                    while (rs.next()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < row.length; i++) row[i] = jdbcValue(rs.getObject(i + 1));
                        rows.add(row);
                    }
                }
            }
            return new ArbDbCursor(columns, rows);
        } catch (Exception e) {
            // The failing SQL is logged before the exception is rethrown.
            addMesSQL(sql);
            throw fail(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws java.sql.SQLException {
        PreparedStatement st = jdbc.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // setNull needs an SQL type; VARCHAR is used for every null parameter.
            if (params[i] == null) st.setNull(i + 1, Types.VARCHAR);
            else st.setObject(i + 1, params[i]);
        }
        return st;
    }

    // JDBC values as the cursor keeps them: Long, Double, String, byte[] or null
    private static Object jdbcValue(Object value) throws java.sql.SQLException {
        // Boolean becomes 1 or 0 so getBool and number read it; BigDecimal becomes a double and
        // may lose digits.
        if (value instanceof Boolean) return (Boolean) value ? 1L : 0L;
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // Date includes java.sql.Timestamp, formatted in the device's time zone in the same shape
        // getDateTime returns.
        if (value instanceof Date) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) value);
        // The blob's length is cast to int, so it is read whole into memory.
        if (value instanceof Blob) return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        if (value == null || value instanceof byte[]) return value;
        return value.toString();
    }

    public void execSQL(String sql) {
        indexProcessorTotal++;
        indexProcessorExecute++;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                db.execSQL(sql);
            } else if (isRemote()) {
                client.request("exec", sql);
            } else {
                try (java.sql.Statement st = jdbc.createStatement()) {
                    st.execute(sql);
                }
            }
        } catch (Exception e) {
            addMesSQL(sql);
            throw fail(e);
        }
    }

    // execSQL that reports instead of throwing
    public boolean execute(String sql) {
        try {
            execSQL(sql);
            return true;
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL003", e, sql);
            return false;
        }
    }

    public ArbDbStatement compileStatement(String sql) {
        indexProcessorStatement++;
        return new ArbDbStatement(this, sql);
    }

    /**
     * Counts toward the total only, not toward indexProcessorExecute.
     */
    void executeStatement(String sql, Object[] params) {
        indexProcessorTotal++;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                db.execSQL(sql, params);
            } else if (isRemote()) {
                client.request("stmt", sql, params);
            } else {
                try (PreparedStatement st = prepare(sql, params)) {
                    st.executeUpdate();
                }
            }
        } catch (Exception e) {
            addMesSQL(sql);
            throw fail(e);
        }
    }

    public void addMesSQL(String mes) {
        mesSQL = mesSQL + mes + "\n";
        // Past 100000 characters only the last 50000 are kept, so the newest failures stay.
        if (mesSQL.length() > 100000) mesSQL = mesSQL.substring(mesSQL.length() - 50000);
    }

    public int getTotalProcessor() {
        return indexProcessorTotal;
    }

    //---------------- transactions ----------------//
    public void transactionBegin() {
        // With transactions off, begin does nothing and endTransaction then finds nothing open and
        // returns.
        if (!IsTransaction) return;
        indexTransactionBegin++;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                db.beginTransaction();
            } else if (isRemote()) {
                client.request("begin");
                isClientTransaction = true;
            } else {
                jdbc.setAutoCommit(false);
            }
        } catch (Exception e) {
            // A failed begin is only logged; endTransaction checks each backend's own state, so it
            // copes with a begin that did not happen.
            ArbSQLGlobal.addError("SQL004", e);
        }
    }

    public void transactionSuccess() {
        endTransaction(true);
    }

    public void transactionRollback() {
        endTransaction(false);
    }

    // Ends the transaction that is open, if any
    private void endTransaction(boolean isSuccess) {
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                // Without an open transaction, success and rollback do nothing, so they may be
                // called after a failed or skipped begin.
                if (!db.inTransaction()) return;
                if (isSuccess) db.setTransactionSuccessful();
                db.endTransaction();
            } else if (isRemote()) {
                if (!isClientTransaction) return;
                // The flag is cleared before the request, so a failed commit is not sent again.
                isClientTransaction = false;
                client.request(isSuccess ? "commit" : "rollback");
            } else {
                if (jdbc.getAutoCommit()) return;
                try {
                    if (isSuccess) jdbc.commit();
                    else jdbc.rollback();
                } catch (java.sql.SQLException e) {
                    // A failed commit is rolled back and rethrown; finally restores auto-commit
                    // either way.
                    if (isSuccess) jdbc.rollback();
                    throw e;
                } finally {
                    jdbc.setAutoCommit(true);
                }
            }
            if (isSuccess) indexTransactionSuccessful++;
            else indexTransactionRollback++;
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL005", e);
            // A failed commit on JDBC or remote is thrown so the caller knows nothing was saved;
            // SQLite errors and failed rollbacks are only logged.
            if (isSuccess && (jdbc != null || client != null)) throw fail(e);
        }
    }

    //---------------- values ----------------//
    private static String select(String table, String field, String where) {
        // A blank where adds no where clause; the field is aliased ValueSQL, the column the value
        // readers ask for.
        return "select " + field + " as ValueSQL from " + table + (where.trim().equals("") ? "" : " where " + where);
    }

    // The field of the first row, null when there is no row
    private Object getObject(String sql, String field) {
        indexProcessorSelect++;
        ArbDbCursor cursor = rawQuery(sql);
        try {
            // No row gives null, which each caller turns into its default.
            return cursor.moveToFirst() ? cursor.get(field) : null;
        } finally {
            cursor.close();
        }
    }

    public String getValueSQL(String sql, String field, String def) {
        Object value = getObject(sql, field);
        return value == null ? def : ArbDbCursor.text(value);
    }

    public int getIntSQL(String sql, String field, int def) {
        Object value = getObject(sql, field);
        // The value is cast toward zero: "12.7" gives 12; non-numeric text throws
        // NumberFormatException.
        return value == null ? def : (int) ArbDbCursor.number(value);
    }

    public double getDoubleSQL(String sql, String field, double def) {
        Object value = getObject(sql, field);
        return value == null ? def : ArbDbCursor.number(value);
    }

    public String getValueStr(String table, String field, String where, String def) {
        return getValueSQL(select(table, field, where), "ValueSQL", def);
    }

    public String getValue(String table, String field, String where, String def) {
        return getValueStr(table, field, where, def);
    }

    public int getValueInt(String table, String field, String where, int def) {
        return getIntSQL(select(table, field, where), "ValueSQL", def);
    }

    public double getValueDouble(String table, String field, String where, double def) {
        return getDoubleSQL(select(table, field, where), "ValueSQL", def);
    }

    public boolean getValueBool(String table, String field, String where, boolean def) {
        // The default goes in as 1 or 0; any non-zero value reads as true.
        return getIntSQL(select(table, field, where), "ValueSQL", def ? 1 : 0) != 0;
    }

    public String getValueGuid(String table, String field, String where) {
        return getValueStr(table, field, where, "00000000-0000-0000-0000-000000000000");
    }

    public int getValueMax(String table, String field, String where) {
        // max over no matching rows still returns one row whose value is NULL, so getObject gives
        // null and the result is 0.
        return getValueInt(table, "max(" + field + ")", where, 0);
    }

    public int getCount(String table, String where) {
        return getValueInt(table, "count(*)", where, 0);
    }

    public int getCount(String table) {
        return getCount(table, "");
    }

    // field1 + text + field2 as one text, in the database's dialect
    public String sumFieldString(String field1, String text, String field2) {
        // Example with text "'-'": MS SQL gives (Code + '-' + Name), MySQL and Web CONCAT(Code,
        // '-', Name), SQLite and ClientSQL (Code || '-' || Name).
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) return "(" + field1 + " + " + text + " + " + field2 + ")";
        if (typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.Web) return "CONCAT(" + field1 + ", " + text + ", " + field2 + ")";
        return "(" + field1 + " || " + text + " || " + field2 + ")";
    }

    public boolean checkOptionsExists() {
        try {
            // ClientSQL is checked in SQLite's catalog; Web falls through to MySQL's
            // information_schema.
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2 || typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                return getCount("sqlite_master", "type = 'table' and name = 'Options'") > 0;
            }
            if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                return getCount("INFORMATION_SCHEMA.TABLES", "TABLE_NAME = 'Options'") > 0;
            }
            return getCount("information_schema.TABLES", "TABLE_SCHEMA = database() and TABLE_NAME = 'Options'") > 0;
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL006", e);
            return false;
        }
    }

    public ArbSQLClass.FieldTable[] getFieldTable(String table) {
        try {
            Object[] fields;
            if (isRemote()) {
                fields = (Object[]) client.request("fields", table);
            } else {
                ArbDbCursor cursor;
                if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    cursor = query("select name, type from pragma_table_info(?)", table);
                } else {
                    cursor = query("select COLUMN_NAME as name, " + (typeSQL == ArbSQLClass.TypeSQL.MySQL
                            ? "COLUMN_TYPE as type from information_schema.COLUMNS where TABLE_SCHEMA = database() and "
                            : "DATA_TYPE as type from INFORMATION_SCHEMA.COLUMNS where ")
                            + "TABLE_NAME = ? order by ORDINAL_POSITION", table);
                }
                // Each row is read directly as its name and type pair.
                fields = cursor.rows.toArray();
                cursor.close();
            }
            ArbSQLClass.FieldTable[] result = new ArbSQLClass.FieldTable[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Object[] field = (Object[]) fields[i];
                result[i] = fieldTable(ArbDbCursor.text(field[0]), ArbDbCursor.text(field[1]));
            }
            return result;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    // TypeText is the MS SQL name of the type (int, float, datetime, bit, uniqueidentifier, nvarchar...)
    static ArbSQLClass.FieldTable fieldTable(String name, String type) {
        ArbSQLClass.FieldTable field = new ArbSQLClass.FieldTable();
        String t = type.trim().toLowerCase(Locale.US);
        field.Name = name;
        // Order matters: tinyint(1) must be tested before the general "int" test. Examples:
        // "char(36)" gives GUID, "bigint" Integer, "datetime2" DateTime, "decimal(18,2)" Double,
        // "nvarchar(50)" no type.
        field.Type = t.startsWith("uniqueidentifier") || t.equals("char(36)") ? ArbSQLClass.TypeField.GUID
                : t.equals("bit") || t.startsWith("bool") || t.startsWith("tinyint(1)") ? ArbSQLClass.TypeField.Boolean
                : t.contains("int") ? ArbSQLClass.TypeField.Integer
                : t.contains("date") || t.contains("time") ? ArbSQLClass.TypeField.DateTime
                : t.matches("(float|double|real|decimal|numeric|money).*") ? ArbSQLClass.TypeField.Double : null;
        // The names are indexed by Type.ordinal(), so this array must follow TypeField's
        // declaration order; a value with no type keeps its text up to the first bracket, e.g.
        // "nvarchar(50)" gives "nvarchar".
        field.TypeText = field.Type == null ? t.replaceAll("\\s*\\(.*", "")
                : new String[]{"int", "datetime", "float", "bit", "uniqueidentifier"}[field.Type.ordinal()];
        return field;
    }

    // The picture of table Images as base64 text; "" when there is none
    public String getImage(String guid) {
        try {
            if (isRemote()) {
                String image = ArbDbCursor.text(client.request("image", guid));
                // The server's "err@r" reply is read as no image.
                return image.equals("err@r") ? "" : image;
            }
            indexProcessorSelect++;
            ArbDbCursor cursor = query("select Data from Images where GUID = ?", guid);
            try {
                // A blob column comes back as Base64 text through ArbDbCursor.text.
                return cursor.moveToFirst() ? cursor.getStr("Data") : "";
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw fail(e);
        }
    }

    //---------------- operations between devices ----------------//
    public void setOnGetOperation(OnGetOperation onGetOperation) {
        this.onGetOperation = onGetOperation;
    }

    // To the server's OnGetOperation (remote types); a local database answers through its own
    public String sendOperation(String codeOperation, String value) {
        try {
            // Remote types forward to the server; a local database uses its own listener;
            // otherwise, and on any error, "err@r" is returned.
            if (isRemote()) return ArbDbCursor.text(client.request("op", codeOperation, value));
            if (onGetOperation != null) return onGetOperation.onGetOperation(codeOperation, value);
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL007", e);
        }
        return "err@r";
    }

    //---------------- SQL files ----------------//
    public void executeFile(int rawId, ArbSQLClass.ConvertFile convert) {
        // A version of -1 runs every section, since any parsed version is 0 or more and so above
        // it.
        executeScript(readRaw(rawId), convert, -1);
    }

    // Runs the sections of the script marked with a version code above Version
    public void updateFile(int rawId, int Version, ArbSQLClass.ConvertFile convert) {
        executeScript(readRaw(rawId), convert, Version);
    }

    public void executeFileStr(String sql) {
        executeScript(sql, ArbSQLClass.ConvertFile.None, -1);
    }

    private String readRaw(int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Script resources are read as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw fail(e);
        }
    }

    // Each statement on its own: one that fails is reported (messageError) and the next runs
    void executeScript(String script, ArbSQLClass.ConvertFile convert, int version) {
        // Statements run one by one outside any transaction, so those before a failed one stay
        // applied.
        for (String sql : splitScript(script, version)) {
            try {
                execSQL(convert(sql, convert));
            } catch (Exception e) {
                ArbSQLGlobal.addError("SQL008", e, sql);
            }
        }
    }

    /**
     * The pattern must match the whole trimmed line, e.g. "-- Version: 218100".
     */
    private static final Pattern VERSION = Pattern.compile("--\\s*Version\\s*:?\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    // Statements end at a line holding only GO or at a ; outside quotes. Lines starting with --
    // are comments; "-- Version 218100" starts a section that runs only when 218100 > version.
    static List<String> splitScript(String script, int version) {
        List<String> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        boolean isRun = true;
        boolean inQuote = false;
        // The byte order mark and carriage returns are removed, so files saved on Windows split
        // cleanly on newlines.
        for (String line : script.replace("\uFEFF", "").replace("\r", "").split("\n")) {
            String trim = line.trim();
            // Version markers, comment lines and GO are only recognised outside a quoted text that
            // runs over several lines.
            if (!inQuote) {
                Matcher m = VERSION.matcher(trim);
                if (m.matches()) {
                    addStatement(list, sql, isRun);
                    // The statement gathered so far is flushed under the old section's flag first.
                    // Example with version 218000: a "-- Version 218100" section runs, a "--
                    // Version 217000" section is dropped up to the next marker.
                    isRun = Integer.parseInt(m.group(1)) > version;
                    continue;
                }
                if (trim.startsWith("--")) continue;
                if (trim.equalsIgnoreCase("GO")) {
                    addStatement(list, sql, isRun);
                    continue;
                }
            }
            for (char ch : line.toCharArray()) {
                // A doubled quote toggles twice, so escaped quotes stay inside the text; a ;
                // inside quotes is kept and a closing ; is dropped.
                if (ch == '\'') inQuote = !inQuote;
                if (ch == ';' && !inQuote) addStatement(list, sql, isRun);
                else sql.append(ch);
            }
            sql.append('\n');
        }
        addStatement(list, sql, isRun);
        return list;
    }

    private static void addStatement(List<String> list, StringBuilder sql, boolean isRun) {
        String s = sql.toString().trim();
        // Empty statements and those of skipped sections are dropped, and the buffer is always
        // cleared.
        if (isRun && !s.equals("")) list.add(s);
        sql.setLength(0);
    }

    // a type follows a column name: "[Name] type" or "Name type"
    private static final String T = "(?i)(?<=[\\]\\w]\\s{1,20})";
    // {MS SQL, SQLite, MySQL}; types only in CREATE/ALTER TABLE
    private static final String[][] TYPES = {
            {T + "(n?varchar\\s*\\(\\s*max\\s*\\)|ntext\\b)", "text", "longtext"},
            {T + "nvarchar(?=\\s*\\()", "nvarchar", "varchar"},
            {T + "uniqueidentifier\\b", "uniqueidentifier", "char(36)"},
            {T + "bit\\b", "bit", "tinyint(1)"},
            {T + "float\\b", "float", "double"},
            {T + "image\\b", "blob", "longblob"},
            {T + "int\\s+identity\\s*\\(\\s*\\d+\\s*,\\s*\\d+\\s*\\)", "INTEGER", "int AUTO_INCREMENT"},
    };
    /**
     * Applied to every statement; brackets stay for SQLite and become backticks for MySQL.
     */
    private static final String[][] WORDS = {
            {"(?i)\\bgetdate\\s*\\(\\s*\\)", "datetime('now','localtime')", "NOW()"},
            {"(?i)\\bnewid\\s*\\(\\s*\\)", "(hex(randomblob(4))||'-'||hex(randomblob(2))||'-'||hex(randomblob(2))||'-'||hex(randomblob(2))||'-'||hex(randomblob(6)))", "UPPER(UUID())"},
            {"(?i)\\bisnull\\s*\\(", "IFNULL(", "IFNULL("},
            {"\\[([^\\]]*)\\]", "[$1]", "`$1`"},
    };

    // One statement of MS SQL's dialect in SQLite's or MySQL's
    static String convert(String sql, ArbSQLClass.ConvertFile convert) {
        if (convert == ArbSQLClass.ConvertFile.None) return sql;
        int to = convert == ArbSQLClass.ConvertFile.MssqlToSqlite ? 1 : 2;
        // Types are only replaced in CREATE or ALTER TABLE, so words such as bit or float in other
        // statements are left alone.
        boolean isTable = sql.matches("(?is)\\s*(create|alter)\\s+table\\b.*");
        if (to == 1) {
            // SQLite's ALTER TABLE ADD takes no default between brackets
            sql = sql.replaceAll("(?i)DEFAULT\\s*\\(\\(\\s*(-?[0-9.]+)\\s*\\)\\)", "DEFAULT $1")
                    .replaceAll("(?i)DEFAULT\\s*\\(\\s*(-?[0-9.]+|N?'(?:[^']|'')*')\\s*\\)", "DEFAULT $1");
        }
        // even parts are outside the quoted texts, which stay as they are
        String[] parts = sql.split("'", -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i % 2 == 0) {
                // Drops the N prefix of a Unicode literal (N'abc' becomes 'abc') only when a quote
                // follows and the N is not the end of a longer word.
                if (i + 1 < parts.length) part = part.replaceAll("(?<!\\w)[Nn]$", "");
                for (String[] type : isTable ? TYPES : new String[0][]) part = part.replaceAll(type[0], type[to]);
                for (String[] word : WORDS) part = part.replaceAll(word[0], word[to]);
            }
            // A quote goes back between every two parts, so quoted texts come out unchanged.
            if (i > 0) out.append('\'');
            out.append(part);
        }
        return out.toString();
    }

    //---------------- backup ----------------//
    // A copy of the SQLite file; isZip: a zip beside it (name.zip) instead
    public void backupDB(File file, String mes, boolean isZip) {
        try {
            // Other types throw into the catch below, so the failure is logged and no message
            // shown.
            if (typeSQL != ArbSQLClass.TypeSQL.SQLite2) throw new IllegalStateException(typeSQL + " is backed up on its server");
            File source = context.getDatabasePath(connection.database);
            if (isZip) {
                // Example: "shop.db" gives "shop.zip" in the same folder; a name without an
                // extension just gets ".zip".
                File zip = new File(file.getParentFile(), file.getName().replaceAll("\\.[^.]*$", "") + ".zip");
                try (InputStream in = new FileInputStream(source); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry(source.getName()));
                    copy(in, out);
                    out.closeEntry();
                }
            } else {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
            // The message is only reached when the copy worked.
            showMes(mes);
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL009", e);
        }
    }

    // The SQLite file replaced by a backup (plain copy or zip), then opened again
    public boolean restoreDB(File file, String mes) {
        try {
            if (typeSQL != ArbSQLClass.TypeSQL.SQLite2) throw new IllegalStateException(typeSQL + " is restored on its server");
            File target = context.getDatabasePath(connection.database);
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                // The first two bytes are peeked: "PK" starts a zip file. reset puts the stream
                // back so a plain copy starts at byte 0.
                in.mark(2);
                boolean isZip = in.read() == 'P' && in.read() == 'K';
                in.reset();
                ZipInputStream zip = new ZipInputStream(in);
                // Only the first entry of a zip is restored.
                if (isZip) zip.getNextEntry();
                // The database is closed only after the backup file opened, so a missing backup
                // leaves it open and unchanged.
                close();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(isZip ? zip : in, out);
                }
            }
            // A leftover rollback journal is deleted so SQLite does not apply it to the restored
            // file.
            new File(target.getPath() + "-journal").delete();
            showMes(mes);
            // The result is whether the restored file opens.
            return open();
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL010", e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }

    private void showMes(final String mes) {
        // An empty message shows nothing; the toast is posted to the main thread, since a backup
        // may run on another thread.
        if (mes.equals("")) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, mes, Toast.LENGTH_LONG).show();
            }
        });
    }
}
