/*
 * Holds the whole result of one query as column names plus a list of row arrays, and reads the
 * current row's values by column name or index, turning them into text, numbers, GUIDs, dates,
 * colours or bitmaps. ArbDbSQL builds it from every backend after the rows are already read, so it
 * needs no open database handle. The position starts on row 0; callers step with moveToFirst,
 * moveToNext and isAfterLast. The constructor raises ArbSQLGlobal.indexOpenCloseCursor and close
 * lowers it once, so each cursor must be closed for that count to return to zero.
 */
package com.dalvevex.arbsqlserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;

// The rows of one query, read whole; values are null, Long, Double, String or byte[]
public class ArbDbCursor {
    final String[] columns;
    final List<Object[]> rows;
    /**
     * Starting at 0 lets the first row be read without moveToFirst; on an empty result any read of
     * a value throws from rows.get.
     */
    private int position = 0;
    private boolean isClosed = false;

    ArbDbCursor(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
        ArbSQLGlobal.indexOpenCloseCursor++;
    }

    public boolean moveToFirst() {
        position = 0;
        return !rows.isEmpty();
    }

    public boolean moveToNext() {
        // The position stops at rows.size(), so calling past the end keeps isAfterLast true and
        // never walks further.
        if (position < rows.size()) position++;
        return position < rows.size();
    }

    public boolean isAfterLast() {
        return position >= rows.size();
    }

    public void close() {
        // The flag keeps a second close from lowering the open-cursor count twice.
        if (!isClosed) {
            isClosed = true;
            ArbSQLGlobal.indexOpenCloseCursor--;
        }
    }

    public int getCountRow() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int index) {
        return columns[index];
    }

    /**
     * Names are compared ignoring case and the first match wins, so two columns with the same
     * label always read the first one.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    /**
     * An unknown name throws rather than reading null, so a misspelled column fails at once
     * instead of looking like an empty value.
     */
    Object get(String name) {
        int i = getColumnIndex(name);
        if (i < 0) throw new IllegalArgumentException("column '" + name + "' does not exist");
        return rows.get(position)[i];
    }

    static String text(Object value) {
        if (value == null) return "";
        // Blobs become Base64 text with the DEFAULT flags, which break lines every 76 characters.
        if (value instanceof byte[]) return Base64.encodeToString((byte[]) value, Base64.DEFAULT);
        return value.toString();
    }

    /**
     * null reads as "" and so as 0; "true"/"false" give 1/0; any other text goes to parseDouble,
     * which throws NumberFormatException on non-numeric text.
     */
    static double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        String s = text(value).trim();
        if (s.equals("")) return 0;
        if (s.equalsIgnoreCase("true")) return 1;
        if (s.equalsIgnoreCase("false")) return 0;
        return Double.parseDouble(s);
    }

    public String getStr(String name) {
        return text(get(name));
    }

    public String getStr(int index) {
        return text(rows.get(position)[index]);
    }

    public int getInt(String name) {
        Object value = get(name);
        // A Double is cast toward zero (2.9 gives 2); a Long keeps only its low 32 bits.
        return value instanceof Long ? ((Long) value).intValue() : (int) number(value);
    }

    public double getDouble(String name) {
        return number(get(name));
    }

    public double getDouble(int index) {
        return number(rows.get(position)[index]);
    }

    public boolean getBool(String name) {
        return number(get(name)) != 0;
    }

    // A missing GUID reads as the all-zero GUID
    public String getGuid(String name) {
        String s = text(get(name));
        return s.equals("") ? "00000000-0000-0000-0000-000000000000" : s;
    }

    public String getGuid(int index) {
        String s = text(rows.get(position)[index]);
        return s.equals("") ? "00000000-0000-0000-0000-000000000000" : s;
    }

    // "yyyy-MM-dd HH:mm:ss", or "" when empty
    public String getDateTime(String name) {
        String s = text(get(name)).trim();
        if (s.length() > 19) return s.substring(0, 19);
        // A 10-character date gets midnight added; a longer value, such as one with fractional
        // seconds, is cut to its first 19 characters.
        if (s.length() == 10) return s + " 00:00:00";
        return s;
    }

    public String getDate(String name) {
        return getDate(name, true);
    }

    public String getDate(int index) {
        String s = text(rows.get(position)[index]).trim();
        // Unlike the named form, this reads the raw text without cutting it to 19 characters
        // first, then keeps the first 10 and adds midnight.
        return s.length() < 10 ? s : s.substring(0, 10) + " 00:00:00";
    }

    // isTime: "yyyy-MM-dd 00:00:00", else "yyyy-MM-dd"
    public String getDate(String name, boolean isTime) {
        String s = getDateTime(name);
        if (s.length() < 10) return s;
        return s.substring(0, 10) + (isTime ? " 00:00:00" : "");
    }

    // Colours are kept without alpha; read back opaque
    public int getColor(String name) {
        int color = getInt(name);
        // Example: a stored 16711680 (0xFF0000) reads back 0xFFFF0000; a negative value already
        // has its top bit set and is returned unchanged.
        return color < 0 ? color : color | 0xFF000000;
    }

    public Bitmap getBitmap(String name) {
        Object value = get(name);
        if (value == null) return null;
        // Text is Base64-decoded first; decodeByteArray gives null when the bytes are not an
        // image.
        byte[] data = value instanceof byte[] ? (byte[]) value : Base64.decode(text(value), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
