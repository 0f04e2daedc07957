/*
 * Builds the trial balance from two sources and the account tree. endReloadAdapter first merges
 * the previous sums that readSums reads from sql2 with the period sums already in the adapter's
 * rows. It then adds each account's four sums to itself and to every ancestor in the loaded
 * account list. Finally it replaces the adapter's rows with one formatted row per kept account and
 * sets the footers. The adapter's Row is indexed as Row[column][row], and keepRows rebuilds it the
 * same way. readSums is also called by TaxPosPreview.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Trial balance. The report's sql gives the period sums per account with movement and sql2 the
 * sums before the start date; this preview lists the accounts of the chosen subtree with their
 * previous, period and last balances, main accounts holding the sums of their subtree.
 */
public class TrialBalancePreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            // A missing extra counts as false; the three flags only matter later, when rows are
            // kept or dropped.
            boolean isChild = getIntent().getBooleanExtra("isChilAaccounts", false);
            boolean isMain = getIntent().getBooleanExtra("isMainAccounts", false);
            boolean isEmpty = getIntent().getBooleanExtra("isEmptyAccounts", false);
            String accountGUID = getIntent().getStringExtra("AccountGUID");

            // own sums per account: previous debit, previous credit, period debit, period credit
            HashMap<String, double[]> sums = new HashMap<String, double[]>();
            // Each array holds previous debit, previous credit, period debit and period credit.
            // Accounts that only have movement before the start date get zero period sums.
            HashMap<String, double[]> previous = readSums(sql2, "PreviousDebit", "PreviousCredit");
            for (String guid : previous.keySet()) {
                sums.put(guid, new double[]{previous.get(guid)[0], previous.get(guid)[1], 0, 0});
            }
            // Period sums come from the report's own rows: column 7 is the account GUID and
            // columns 3 and 4 are debit and credit. A second row for the same GUID overwrites the
            // first instead of adding to it.
            for (int x = 0; x < adapter.Row[0].length; x++) {
                double[] own = sums.get(adapter.Row[7][x]);
                if (own == null) sums.put(adapter.Row[7][x], own = new double[4]);
                own[2] = ArbConvert.StrToDouble(adapter.Row[3][x]);
                own[3] = ArbConvert.StrToDouble(adapter.Row[4][x]);
            }

            // Order by Code sets the order of the report's rows. An AccountGUID other than the
            // all-zero one limits the list to the GUIDs that Global.getParentAcccount gives for
            // it.
            String sql = "select GUID, ParentGUID, " + Global.getFieldName() + " as Name from Accounts ";
            if (accountGUID != null && !accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " where GUID in (" + Global.getParentAcccount(accountGUID) + ") ";
            sql += " order by Code ";
            ArrayList<String> guids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            HashMap<String, String> parents = new HashMap<String, String>();
            ArbDbCursor cursor = Global.con().rawQuery(sql);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    guids.add(cursor.getStr("GUID"));
                    names.add(cursor.getStr("Name"));
                    parents.put(cursor.getStr("GUID"), cursor.getStr("ParentGUID"));
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor.close();
            }

            // each account's sums go to itself and to every ancestor in the list
            HashMap<String, double[]> tree = new HashMap<String, double[]>();
            HashSet<String> isParent = new HashSet<String>();
            for (String guid : guids) tree.put(guid, new double[4]);
            double totalDebit = 0, totalCredit = 0, balance = 0;
            for (String guid : guids) {
                // An account is marked main only if its parent is itself in the list, so a parent
                // outside the list never makes a row main.
                if (guids.contains(parents.get(guid))) isParent.add(parents.get(guid));
                double[] own = sums.get(guid);
                // An account with no own sums adds nothing here, but it can still receive its
                // children's sums.
                if (own == null) continue;
                totalDebit += own[2];
                totalCredit += own[3];
                // Footer totals use each account's own sums only once, so the roll-up does not
                // double them. Example: previous 50 debit and 20 credit, with period 30 debit and
                // 10 credit, adds 50 to balance.
                balance += own[0] - own[1] + own[2] - own[3];
                String node = guid;
                // The walk climbs parents while the node is in the list, so a leaf C under B under
                // A adds to C, B and A. The depth bound of guids.size() stops a ParentGUID cycle
                // from looping forever.
                for (int depth = 0; node != null && tree.containsKey(node) && depth < guids.size(); depth++) {
                    for (int i = 0; i < 4; i++) tree.get(node)[i] += own[i];
                    node = parents.get(node);
                }
            }

            ArrayList<String[]> rows = new ArrayList<String[]>();
            for (int i = 0; i < guids.size(); i++) {
                double[] s = tree.get(guids.get(i));
                boolean isMainRow = isParent.contains(guids.get(i));
                // Main rows appear only with isMain. With isMain set and isChild not set, leaf
                // rows are dropped. With neither flag set, leaves show and main rows hide.
                if (isMainRow ? !isMain : (isMain && !isChild)) continue;
                // Without isEmpty, an account whose four rolled-up sums are all zero is hidden.
                if (!isEmpty && s[0] == 0 && s[1] == 0 && s[2] == 0 && s[3] == 0) continue;
                // Balances are split by sign into a debit and a credit column. For example, prev
                // 30 shows as 30 and 0, and last -15 shows as 0 and 15.
                double prev = s[0] - s[1];
                double last = prev + s[2] - s[3];
                rows.add(new String[]{names.get(i),
                        ArbDbFormat.price(Math.max(prev, 0)), ArbDbFormat.price(Math.max(-prev, 0)),
                        ArbDbFormat.price(s[2]), ArbDbFormat.price(s[3]),
                        ArbDbFormat.price(Math.max(last, 0)), ArbDbFormat.price(Math.max(-last, 0)), guids.get(i)});
            }
            // The rows are replaced by eight columns with the GUID in column 7, so the row count
            // must be set again to match.
            adapter.Row = new String[8][rows.size()];
            for (int x = 0; x < rows.size(); x++) {
                for (int y = 0; y < 8; y++) adapter.Row[y][x] = rows.get(x)[y];
            }
            adapter.setRowCount(rows.size());
            for (int x = 0; x < rows.size(); x++) adapter.setAccountGUID(x, adapter.Row[7][x]);

            setFooter(0, getLang(R.string.total_debit) + ": " + ArbDbFormat.price(totalDebit, true));
            setFooter(1, getLang(R.string.total_credit) + ": " + ArbDbFormat.price(totalCredit, true));
            // The balance goes to footer slot 3; slot 2 is not set here.
            setFooter(3, getLang(R.string.balance) + ": " + ArbDbFormat.price(balance, true));
        } catch (Exception ex) {
            Global.addError("Acc143", ex);
        }
    }

    /**
     * Sums of the given fields per value of the query's first column; empty for an empty query.
     */
    static HashMap<String, double[]> readSums(String sql, String... fields) {
        // Rows that share a first-column value are added together. For example, two rows for one
        // account with PreviousDebit 10 and 5 give 15. The array has one slot per field, in the
        // order the fields are passed.
        HashMap<String, double[]> sums = new HashMap<String, double[]>();
        // A null or empty sql returns an empty map without running any query.
        if (sql == null || sql.equals("")) return sums;
        ArbDbCursor cursor = Global.con().rawQuery(sql);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                double[] values = sums.get(cursor.getStr(0));
                if (values == null) sums.put(cursor.getStr(0), values = new double[fields.length]);
                for (int i = 0; i < fields.length; i++) values[i] += cursor.getDouble(fields[i]);
            }
        } finally {
            cursor.close();
        }
        return sums;
    }

    /**
     * Keeps the rows whose flag is set, in their order; colours and sources start anew.
     */
    static void keepRows(PreviewAdapter adapter, boolean[] keep) {
        // Kept rows are counted first so the new columns can be sized exactly. keep is indexed by
        // row, and rows past its length are dropped.
        int count = 0;
        for (boolean k : keep) if (k) count++;
        String[][] row = new String[adapter.Row.length][count];
        int index = 0;
        for (int x = 0; x < keep.length; x++) {
            if (!keep[x]) continue;
            for (int y = 0; y < row.length; y++) row[y][index] = adapter.Row[y][x];
            index++;
        }
        adapter.Row = row;
        adapter.setRowCount(count);
    }
}
