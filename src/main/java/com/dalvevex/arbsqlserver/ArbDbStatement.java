package com.dalvevex.arbsqlserver;

import java.util.ArrayList;

// A SQL with ? parameters, bound from 1; the bindings stay for the next execute
public class ArbDbStatement {
    private final ArbDbSQL con;
    private final String sql;
    private final ArrayList<Object> params = new ArrayList<>();

    ArbDbStatement(ArbDbSQL con, String sql) {
        this.con = con;
        this.sql = sql;
    }

    private void bind(int index, Object value) {
        while (params.size() < index) params.add(null);
        params.set(index - 1, value);
    }

    public void bindStr(int index, String value) {
        bind(index, value);
    }

    public void bindInt(int index, int value) {
        bind(index, (long) value);
    }

    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    public void bindBool(int index, boolean value) {
        bind(index, value ? 1L : 0L);
    }

    // An empty GUID is stored as the all-zero GUID
    public void bindGuid(int index, String value) {
        bind(index, value == null || value.equals("") ? "00000000-0000-0000-0000-000000000000" : value);
    }

    // Dates are text "yyyy-MM-dd HH:mm:ss"; an empty one is NULL
    public void bindDate(int index, String value) {
        bind(index, value == null || value.equals("") ? null : value);
    }

    public void bindDateTime(int index, String value) {
        bindDate(index, value);
    }

    // Colours are kept without alpha
    public void bindColor(int index, int color) {
        bind(index, (long) (color & 0xFFFFFF));
    }

    public void executeInsert() {
        con.executeStatement(sql, params.toArray());
    }

    public void executeUpdate() {
        con.executeStatement(sql, params.toArray());
    }
}
