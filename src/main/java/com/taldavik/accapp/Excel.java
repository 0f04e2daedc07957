/*
 * Copies table rows between the database and delimited text: CSV files on external storage, CSV
 * files bundled as app assets, or a single in-memory string. Import reads every line first and
 * rejoins rows that were split across lines, comparing each row's separator count with the
 * header's. It then matches header cells to the requested fields by setting RowSync.index, and
 * builds one parameterized INSERT whose extra GUID, Code, IsView and Number columns are filled
 * with generated values. Export writes a header and then one line per record from a SELECT over
 * the same field list. importEmployee loads attendance rows into Permanences, resolving each row's
 * employee by code.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMessage;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Each instance holds one connection, a folder prefix and a message switch. The separator used by
 * an import is chosen per file or string and is not stored here.
 */
public class Excel {
    private ArbDbSQL con;
    /**
     * Default separator. Every export writes it, and getComma falls back to it.
     */
    private String comma1 = ",";
    /**
     * Tab separator. It is only accepted on input, when getComma finds no comma in the header.
     */
    private String comma2 = "\t";
    /**
     * Record terminator for the string form produced by exportFile and parsed by importFile, used
     * there in place of newlines.
     */
    private String enter = ";";
    /**
     * Joined directly to the table name, so it needs its own trailing separator: "Backup/" plus
     * "Items" gives "Backup/Items.csv" under the external root.
     */
    private String defPath = "";
    private boolean isMes = true;
    /**
     * Only the file-based importTable reads this; it then empties the table just before the first
     * insert. importFile always empties the table.
     */
    public boolean isClearSatabaseBeforeSyncing = false;

    public Excel(ArbDbSQL Con, String DefPath, boolean IsMes) {
        con = Con;
        defPath = DefPath;
        isMes = IsMes;
    }

    /**
     * Returns the table's column names in table order, leaving out Number in any letter case,
     * because the importers always bind Number themselves as the last parameter. Returns null if
     * the column lookup throws.
     */
    public String[] getFieldTable(String TableName) {
        try {
            int i = 0;
            int c = -1;
            String s1;
            // Scratch buffer with room for 150 names; the loop below copies exactly c entries out
            // of it.
            String[] s2 = new String[150];
            ArbSQLClass.FieldTable[] fieldTable;
            fieldTable = con.getFieldTable(TableName);
            for (i = 0; i < fieldTable.length; i++) {
                s1 = fieldTable[i].Name;
                if (!s1.toUpperCase().equals("NUMBER")) {
                    c = c + 1;
                    s2[c] = s1;
                }
            }
            String[] s;
            // c holds the last used index, so adding one turns it into a count. For columns
            // Number, Name, Code, c ends at 1, becomes 2, and the result is {Name, Code}.
            c = c + 1;
            s = new String[c];
            for (i = 0; i < c; i++) {
                s[i] = s2[i];
            }
            return s;
        } catch (Exception e) {
            Global.addError("", e);
            return null;
        }
    }

    /**
     * Imports from defPath + TableName + ".csv" using every column except Number.
     */
    public void importTable(boolean IsAssets, String TableName) {
        importTable(IsAssets, TableName, "");
    }

    public void importTable(boolean IsAssets, String TableName, String FileCSV) {
        String[] lv = getFieldTable(TableName);
        importTable(IsAssets, TableName, lv, FileCSV);
    }

    /**
     * Wraps each name in a new RowSync whose index is -1, so header matching starts with no field
     * matched.
     */
    public boolean importTable(boolean IsAssets, String TableName, String[] Fields, String FileCSV) {
        try {
            RowSync[] lv1 = new RowSync[Fields.length];
            for (int i1 = 0; i1 < Fields.length; i1++) {
                lv1[i1] = new RowSync(Fields[i1]);
            }
            return importTable(IsAssets, TableName, lv1, FileCSV);
        } catch (Exception e) {
            Global.addError("", e);
            return false;
        }
    }

    /**
     * Imports one CSV into TableName and returns false on a permission problem, a missing file, a
     * malformed row or any bind or insert failure. It returns true otherwise, even when no row was
     * inserted. No transaction is opened here, so rows inserted before a failure stay in the
     * table. The RowSync objects passed in keep the header positions they receive.
     */
    public boolean importTable(boolean IsAssets, String TableName, RowSync[] Fields, String FileCSV) {
        boolean isBill = false;
        int countComma = 0, countError = 0;
        int c = -1, countInsert = 0, countRecord = 0;
        String val, field = "", field1 = "";

        // For these tables, Code and IsView are never added automatically. The match is
        // case-sensitive, unlike the upper-cased table check made after the inserts.
        if (TableName.equals("Bills") || TableName.equals("BillItems") || TableName.equals("EntryBonds") || TableName.equals("EntryBondsItems")
                || TableName.equals("Bonds") || TableName.equals("Pos") || TableName.equals("PosItems") || TableName.equals("UserOptions"))
            isBill = true;

        BufferedReader reader;
        String[] strings;
        String text = comma1;
        InputStream in = null;
        try {
            File file;
            File root = ArbDbSdcard.getDirectoryExternal();
            // Only a filesystem file needs writable external storage; an asset import skips this
            // check.
            if (!root.canWrite() && !IsAssets) {
                showMes(R.string.mes_permission_create_file);
                Global.addMes("importTable: 05");
                return false;
            }
            // An empty FileCSV means the default file under the external root; any other value is
            // used as a complete path.
            if (FileCSV.equals("")) {
                ArbDbSdcard.createDirExternal(defPath);

                String fileName = defPath + TableName + ".csv";
                file = new File(root, fileName);
            } else {
                file = new File(FileCSV);
            }
            if (!file.exists() && !IsAssets) {
                showMes("File not found :" + TableName);
                Global.addMes("importTable: 05");
                return false;
            }
            InputStreamReader isr = null;
            // An asset import always opens "tables/<TableName>.csv" whatever FileCSV says, and
            // leaves `in` null. That is why every close of `in` below is guarded by !IsAssets.
            if (IsAssets) {
                Global.addMes("importTable: tables/" + TableName + ".csv");
                // InputStreamReader without a charset decodes with the platform default, while
                // export writes UTF-8 explicitly.
                isr = new InputStreamReader(Global.act.getAssets().open("tables/" + TableName + ".csv"));

            } else {
                in = new FileInputStream(file);
                isr = new InputStreamReader(in);
            }
            reader = new BufferedReader(isr);
        } catch (Exception e) {
            showMes("There is an error in the file");
            Global.addError("", e);
            return false;
        }

        try {
            String mLine;
            String S = "";
            // The whole file is loaded before any parsing so that broken rows can be merged in
            // place; the array holds at most 200000 lines.
            strings = new String[200000];
            c = -1;
            while ((mLine = reader.readLine()) != null) {
                c = c + 1;
                strings[c] = mLine;
            }

            countError = 0;
            // The repair pass runs before any insert. A row with fewer separators than the header
            // is joined to the next line and checked again. Example: header "Name,Code,Price"
            // counts 2 commas. "Desk," counts 0, because its trailing comma is the last character.
            // Joined with "7,120" it becomes "Desk,7,120", which counts 2 and is accepted.
            for (int i = 0; i <= c; i++) {
                S = strings[i];
                if (i == 0) {
                    countComma = 0;
                    // The header line decides the separator for the whole file.
                    text = getComma(S);

                    // The last character is never counted, so a separator at the very end of the
                    // header or of a row is ignored in both.
                    for (int i1 = 0; i1 < S.length() - 1; i1++) {
                        if (S.substring(i1, i1 + 1).equals(text))
                            countComma = countComma + 1;
                    }
                } else {
                    int l1 = 0;
                    for (int i1 = 0; i1 < S.length() - 1; i1++) {
                        if (S.substring(i1, i1 + 1).equals(text))
                            l1 = l1 + 1;
                    }
                    // countError counts consecutive joins and is reset by every well-formed row.
                    // More than 50 joins in a row aborts the import.
                    if (l1 < countComma) {
                        // the line was broken: join it with the next one
                        Global.addMes("" + Integer.toString(i));
                        Global.addMes("countComma: " + Integer.toString(countComma));
                        Global.addMes("" + Integer.toString(l1));
                        Global.addMes("" + S);
                        // The next line is appended to this one and the lines after it shift left
                        // by one. c shrinks by one, and i is stepped back so the merged line is
                        // counted again.
                        strings[i] = strings[i] + strings[i + 1];
                        for (int i1 = i + 1; i1 < c; i1++)
                            strings[i1] = strings[i1 + 1];
                        c = c - 1;
                        i = i - 1;

                        countError = countError + 1;
                        if (countError > 50) {
                            showMes(R.string.meg_there_error_file);
                            if (!IsAssets)
                                in.close();
                            reader.close();
                            return false;
                        }
                    } else if (l1 > countComma) {
                        Global.addMes("" + Integer.toString(i));
                        Global.addMes("" + Integer.toString(l1));
                        Global.addMes("" + S);
                        showMes(R.string.meg_there_error_file);
                        if (!IsAssets)
                            in.close();
                        reader.close();
                        return false;
                    } else {
                        countError = 0;
                    }
                }
            }
            ArbDbStatement myStatement = null;
            // These flags start true, meaning the file lacks the column and the importer must
            // generate it. The header scan clears a flag when the file supplies that column.
            boolean isGuid = true, isCode = true, isIsView = true;
            // size counts processed lines; 0 is the header and every later value is a data row.
            int size = -1;
            for (int i = 0; i <= c; i++) {
                S = strings[i];
                size = size + 1;
                if (size == 0) {
                    int i6 = -1;
                    // Splits the line one cell at a time on the single-character separator. A
                    // separator at the front yields an empty cell and drops that character. The
                    // last cell is whatever remains once no separator is left.
                    while (S.indexOf(text) >= 0 || !S.equals("")) {
                        String field2;
                        if (S.indexOf(text) >= 0) {
                            if (S.indexOf(text) == 0) {
                                S = S.substring(1, S.length());
                                field2 = "";
                            } else {
                                int i7 = S.indexOf(text);
                                field2 = S.substring(0, i7).trim().toUpperCase();
                                S = S.substring(i7 + 1, S.length());
                            }
                        } else {
                            field2 = S.trim().toUpperCase();
                            S = "";
                        }

                        if (!field2.equals("")) {
                            // i6 advances only for non-empty header cells; it is the position
                            // recorded in RowSync.index.
                            i6 = i6 + 1;
                            String field3 = "";
                            for (int i3 = 0; i3 < Fields.length; i3++) {
                                // Only fields not yet matched are tried, so a field keeps the
                                // position of the first header cell that names it.
                                if (Fields[i3].index == -1) {
                                    // the first header cell may carry one extra leading character
                                    if (field2.toUpperCase().equals(Fields[i3].name.toUpperCase()) || (i6 == 0 && field2.toUpperCase().indexOf(Fields[i3].name.toUpperCase()) == 1)
                                            || field2.equals(Global.getLang(Fields[i3].name)) || (i6 == 0 && field2.indexOf(Global.getLang(Fields[i3].name)) == 1)) {
                                        Fields[i3].index = i6;
                                        field3 = Fields[i3].name;
                                    }
                                }
                            }

                            // field gathers the matched column names in header order, and field1
                            // gathers one "?" per name. Header "Name,Price,Color" with fields Name
                            // and Price gives "Name, Price" and "?, ?", and Color is ignored.
                            if (!field3.equals("")) {
                                if (!field.equals("")) {
                                    field1 = field1 + ", ";
                                    field = field + ", ";
                                }
                                field = field + field3;
                                field1 = field1 + "?";
                            }
                        }
                    }

                    for (int i3 = 0; i3 < Fields.length; i3++) {
                        if (Fields[i3].name.toUpperCase().equals("GUID") && Fields[i3].index != -1) isGuid = false;
                        if (Fields[i3].name.toUpperCase().equals("CODE") && Fields[i3].index != -1) isCode = false;
                        if (Fields[i3].name.toUpperCase().equals("ISVIEW") && Fields[i3].index != -1) isIsView = false;
                    }
                } else {
                    // If no header cell matched, every data row is skipped and the method still
                    // returns true.
                    if (field.equals(""))
                        continue;
                    // The statement is built on the first data row, once the header flags are
                    // known. Placeholders are the matched fields in header order, then GUID, Code
                    // and IsView when generated, then Number last. With Name and Price matched on
                    // an ordinary table, that gives "(Name, Price, GUID, Code, IsView, Number)"
                    // with six placeholders.
                    if (size == 1) {
                        if (isClearSatabaseBeforeSyncing) {
                            val = " delete from " + TableName;
                            con.execute(val);
                        }
                        // countInsert starts from the table's current maximum, read after any
                        // delete. Each inserted row adds one and uses it for Number and any
                        // generated Code: a maximum of 40 makes the first row 41.
                        countInsert = Global.getMaxNumber(TableName);

                        val = " insert into " + TableName;
                        val = val + " (" + field;

                        if (isGuid) val = val + ", GUID";
                        if (isCode && !isBill) val = val + ", Code";
                        if (isIsView && !isBill) val = val + ", IsView";

                        val = val + ", Number) ";
                        val = val + " values ";

                        val = val + " (" + field1;
                        if (isGuid) val = val + ", ? ";
                        if (isCode && !isBill) val = val + ", ? ";
                        if (isIsView && !isBill) val = val + ", ? ";

                        val = val + ", ?) ";

                        myStatement = con.compileStatement(val);
                    }
                    if (myStatement == null) continue;

                    // i5 is the 1-based placeholder index and moves only for matched cells; i6 is
                    // the cell position compared with RowSync.index. Cells bind in file order, and
                    // that is also the order of names in the INSERT, because both follow the
                    // header.
                    int i5 = 0, i6 = -1;
                    try {
                        while (S.indexOf(text) >= 0 || !S.equals("")) {
                            String field2;
                            if (S.indexOf(text) >= 0) {
                                if (S.indexOf(text) == 0) {
                                    S = S.substring(1, S.length());
                                    field2 = "";
                                } else {
                                    int i7 = S.indexOf(text);
                                    // Middle cells are trimmed, while the last cell at the else
                                    // branch is bound exactly as read.
                                    field2 = S.substring(0, i7).trim();
                                    S = S.substring(i7 + 1, S.length());
                                }
                            } else {
                                field2 = S;
                                S = "";
                            }
                            i6 = i6 + 1;
                            for (int i2 = 0; i2 < Fields.length; i2++) {
                                if (Fields[i2].index == i6) {
                                    // When the file supplies GUID, any existing row with that GUID
                                    // is deleted first, so importing the same file again replaces
                                    // rows rather than adding copies. Quotes in the value are
                                    // doubled.
                                    if (Fields[i2].name.toUpperCase().equals("GUID")) {
                                        val = " delete from " + TableName + " where GUID = '" + field2.replace("'", "''") + "'";
                                        con.execute(val);
                                    }
                                    i5 = i5 + 1;
                                    // Cells that parse as integers are bound as ints, except in
                                    // Code, Password and the Barcode columns, which keep their
                                    // text so "00123" stays "00123". A cell holding exactly -1
                                    // fails this test and is bound as text.
                                    if (ArbConvert.StrToInt(field2, -1) != -1 && !Fields[i2].name.toUpperCase().equals("CODE")
                                            && !Fields[i2].name.toUpperCase().equals("PASSWORD") && !Fields[i2].name.toUpperCase().equals("BARCODE")
                                            && !Fields[i2].name.toUpperCase().equals("BARCODE2") && !Fields[i2].name.toUpperCase().equals("BARCODE3")
                                            && !Fields[i2].name.toUpperCase().equals("BARCODE4") && !Fields[i2].name.toUpperCase().equals("BARCODE5")) {
                                        myStatement.bindInt(i5, ArbConvert.StrToInt(field2, 1));
                                    } else {
                                        // A ModifiedDate cell that is not an integer is replaced
                                        // by the current date and time; the file's value is
                                        // discarded.
                                        if (Fields[i2].name.toUpperCase().equals("MODIFIEDDATE")) {
                                            myStatement.bindDateTime(i5, Global.getDateTimeNow());
                                        } else {
                                            myStatement.bindStr(i5, Global.restoreCurrect(field2));
                                        }
                                    }
                                }
                            }

                        }


                        // A row with no matched cell, such as a blank line, inserts nothing and
                        // uses no number.
                        if (i5 != 0) {
                            countInsert = countInsert + 1;
                            if (isGuid) {
                                i5 = i5 + 1;
                                myStatement.bindGuid(i5, Global.newGuid());
                            }
                            if (isCode && !isBill) {
                                i5 = i5 + 1;
                                myStatement.bindInt(i5, countInsert);
                            }
                            if (isIsView && !isBill) {
                                i5 = i5 + 1;
                                myStatement.bindInt(i5, 1);
                            }

                            // Number takes the last placeholder, one past whatever i5 reached.
                            myStatement.bindInt(i5 + 1, countInsert);
                            // Perform the insert
                            myStatement.executeInsert();
                            countRecord = countRecord + 1;
                        }

                    } catch (Exception errorText) {
                        showMes(R.string.error_occurred_download);
                        Global.addError("", errorText);
                        if (!IsAssets)
                            in.close();
                        reader.close();
                        return false;
                    }
                }
            }

            // Every table except the document tables gets LatinName copied from Name where
            // LatinName is empty or null. UserOptions, which counts as a document table above, is
            // not excluded here.
            if (!TableName.toUpperCase().equals("BILLS") && !TableName.toUpperCase().equals("BILLITEMS") &&
                    !TableName.toUpperCase().equals("ENTRYBONDS") && !TableName.toUpperCase().equals("ENTRYBONDSITEMS") &&
                    !TableName.toUpperCase().equals("BONDS") && !TableName.toUpperCase().equals("POS") && !TableName.toUpperCase().equals("POSITEMS")) {
                val = " Update " + TableName + " set  LatinName = Name  where COALESCE(LatinName, '') = '' ";
                con.execute(val);
            }

            if (countRecord != 0) {
                showMes(Global.getLang(R.string.synchronization_process_successfully) + " " + Global.getLang(TableName) + ": " + Integer.toString(countRecord));
            }

            // On SQL Server, NULL columns left by the import are filled with type defaults by
            // correctTable.
            if (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                correctTable(TableName);
            }

            if (!IsAssets)
                in.close();
            reader.close();
            return true;
        } catch (Exception e) {
            // If closing also fails, the close error replaces the original exception in the log.
            try {
                if (!IsAssets)
                    in.close();
                reader.close();
            } catch (Exception e1) {
                e = e1;
            }
            showMes("There is an error in the file");
            Global.addError("", e);
            return false;
        }
    }

    /**
     * Pairs a column name with its header position. index stays -1 until the header matches the
     * name, and import changes it in place, so an array that has been used once already carries
     * positions.
     */
    public class RowSync {
        public String name = "";
        public FieldType fieldType = FieldType.String;
        public int index = -1;

        public RowSync(String Name) {
            name = Name;
        }
    }

    public enum FieldType {
        Integer, String, Boolean, Guid
    }

    /**
     * Writes a header-only template file for every column except Number.
     */
    public void defaultTable(String TableName) {
        String[] lv = getFieldTable(TableName);
        defaultTable(TableName, lv);
    }

    public boolean defaultTable(String TableName, String[] Fields) {
        RowSync[] lv1 = new RowSync[Fields.length];
        try {
            for (int i = 0; i < Fields.length; i++) {
                lv1[i] = new RowSync(Fields[i]);
            }
        } catch (Exception e) {
            Global.addError("", e);
        }

        return defaultTable(TableName, lv1);
    }

    /**
     * Creates defPath + TableName + ".csv" containing just the field names. It refuses to
     * overwrite an existing file, and returns false without a message when writing throws.
     */
    public boolean defaultTable(String TableName, RowSync[] Fields) {
        String text = comma1;

        try {
            File root, file;
            FileOutputStream f;
            byte[] data = new byte[]{};

            String fileName = defPath + TableName + ".csv";

            root = ArbDbSdcard.getDirectoryExternal();
            if (root.canWrite()) {
                ArbDbSdcard.createDirExternal(defPath);

                file = new File(root, fileName);

                String pathEx = file.toString();
                File exist = new File(pathEx);
                if (exist.exists()) {
                    showMes(R.string.meg_file_already_exists_complete_process);
                    return false;
                }

                root = ArbDbSdcard.getDirectoryExternal();

                file = new File(root, fileName);

                f = new FileOutputStream(file);

                // Writing an empty array adds no bytes; the FileOutputStream constructor has
                // already created or truncated the file.
                f.write(data);

                OutputStreamWriter fout =
                        new OutputStreamWriter(f, Charset.forName("UTF-8").newEncoder());
                // Every name is followed by the separator, so fields Name and Code produce
                // "Name,Code,\n".
                for (int i = 0; i < Fields.length; i++) {
                    fout.append(Fields[i].name);
                    fout.append(text);
                }
                fout.append("\n");

                fout.flush();
                fout.close();

                showMes(R.string.meg_create_file_been_successfully);
            } else {
                showMes(R.string.meg_have_permission_create_file);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean export(String TableName) {
        String[] lv = getFieldTable(TableName);
        return export(TableName, lv);
    }

    public boolean export(String TableName, String[] Fields) {
        RowSync[] lv1 = new RowSync[Fields.length];
        try {
            for (int i = 0; i < Fields.length; i++) {
                lv1[i] = new RowSync(Fields[i]);
            }

        } catch (Exception e) {
            Global.addError("", e);
        }

        return export(TableName, lv1);
    }

    /**
     * Exports only the GUID and LatinName columns of TableName.
     */
    public boolean exportName(String TableName) {
        RowSync[] lv1 = new RowSync[2];
        try {
            lv1[0] = new RowSync("GUID");
            lv1[1] = new RowSync("LatinName");

        } catch (Exception e) {
            Global.addError("", e);
        }

        return export(TableName, lv1);
    }

    /**
     * Writes the header and then one line per record, each value passed through
     * Global.currectString and followed by a comma, with no quoting. It refuses to overwrite an
     * existing file. Two records give "Name,Code,\nPen,5,\nInk,6,\n": each row starts with "\n",
     * and one more "\n" ends the file.
     */
    public boolean export(String TableName, RowSync[] Fields) {
        String text = comma1;
        File file;
        FileOutputStream f;
        OutputStreamWriter fout;
        try {
            String fileName = defPath + TableName + ".csv";

            File root = ArbDbSdcard.getDirectoryExternal();

            if (root.canWrite()) {
                ArbDbSdcard.createDirExternal(defPath);
                file = new File(root, fileName);

                String pathEx = file.toString();
                File exist = new File(pathEx);
                if (exist.exists()) {
                    showMes(R.string.meg_file_already_exists_complete_process);
                    return false;
                }

                root = ArbDbSdcard.getDirectoryExternal();

                file = new File(root, fileName);

                f = new FileOutputStream(file);
                byte[] data = new byte[]{};
                f.write(data);

                fout =
                        new OutputStreamWriter(f, Charset.forName("UTF-8").newEncoder());

                String field_name = "";
                for (int i = 0; i < Fields.length; i++) {
                    if (!field_name.equals("")) field_name = field_name + ", ";
                    field_name = field_name + Fields[i].name;

                    fout.append(Fields[i].name);
                    fout.append(text);
                }


                // The column list comes from the same Fields, so the SELECT and the header name
                // the same columns.
                String myQuery = " SELECT " + field_name + " from " + TableName;
                ArbDbCursor cursor = null;
                try {

                    cursor = con.rawQuery(myQuery);
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        fout.append("\n");
                        for (int i = 0; i < Fields.length; i++) {
                            if (!field_name.equals("")) field_name = field_name + ", ";
                            field_name = field_name + Fields[i].name;

                            // Values are read by column name rather than by position.
                            fout.append(Global.currectString(cursor.getStr(Fields[i].name)));
                            fout.append(text);
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                fout.append("\n");

                fout.flush();
                fout.close();

                showMes(R.string.meg_export_file_been_successfully);
                return true;

            } else {
                showMes(R.string.meg_have_permission_create_file);
                return false;
            }
        } catch (Exception e) {
            Global.addError("", e);
            showMes(R.string.meg_error_occurred_export_process);
            return false;
        }
    }

    /**
     * Same as export, but builds the text in memory for every column except Number.
     */
    public String exportFile(String TableName) {
        String[] lv = getFieldTable(TableName);
        return exportFile(TableName, lv);
    }

    public String exportFile(String TableName, String[] Fields) {
        RowSync[] lv1 = new RowSync[Fields.length];
        try {
            for (int i = 0; i < Fields.length; i++) {
                lv1[i] = new RowSync(Fields[i]);
            }

        } catch (Exception e) {
            Global.addError("", e);
        }

        return exportFile(TableName, lv1);
    }

    /**
     * Builds the export text as a string, ending each record with ";" in place of a newline.
     * Fields Name and Code with one record give "Name,Code,;Pen,5,;", and zero records give
     * "Name,Code,;". Returns "" if anything throws.
     */
    public String exportFile(String TableName, RowSync[] Fields) {
        String text = comma1;
        try {
            String field_name = "", field_s = "";
            for (int i = 0; i < Fields.length; i++) {
                if (!field_name.equals("")) field_name = field_name + ", ";
                field_name = field_name + Fields[i].name;

                field_s = field_s + Fields[i].name;
                field_s = field_s + text;
            }

            String myQuery = " SELECT " + field_name + " from " + TableName;
            ArbDbCursor cursor = null;
            try {

                cursor = con.rawQuery(myQuery);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    field_s = field_s + enter;
                    for (int i = 0; i < Fields.length; i++) {
                        if (!field_name.equals("")) field_name = field_name + ", ";
                        field_name = field_name + Fields[i].name;

                        field_s = field_s + Global.currectString(cursor.getStr(Fields[i].name));
                        field_s = field_s + text;
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            field_s = field_s + enter;
            return field_s;

        } catch (Exception e) {
            Global.addError("", e);
            return "";
        }
    }

    /**
     * Parses text from exportFile into TableName using every column except Number.
     */
    public void importFile(String TableName, String txt) {
        String[] lv = getFieldTable(TableName);
        importFile(TableName, lv, txt);
    }

    public boolean importFile(String tableName, String[] Fields, String txt) {
        RowSync[] lv1;
        try {
            lv1 = new RowSync[Fields.length];
            for (int i = 0; i < Fields.length; i++) {
                lv1[i] = new RowSync(Fields[i]);
            }

        } catch (Exception e) {
            Global.addError("", e);
            return false;
        }

        return importFile(tableName, lv1, txt);
    }

    /**
     * Imports text in the exportFile format inside a transaction on Global.con(), while statements
     * run through con. The table is always emptied before the first data row. The transaction is
     * committed only when at least one row was inserted, otherwise rolled back. The method returns
     * true in both cases and false only when something throws.
     */
    public boolean importFile(String TableName, RowSync[] Fields, String txt) {
        String text = comma1;
        String val = "";
        int c2 = 0;
        boolean isGuid = true, isCode = true, isIsView = true, isBill = false;
        int size = 0;
        String field = "", field1 = "", field2;
        int c = -1, countInsert = 0, countRecord = 0;

        if (TableName.equals("Bills") || TableName.equals("BillItems") || TableName.equals("EntryBonds") || TableName.equals("EntryBondsItems")
                || TableName.equals("Bonds") || TableName.equals("Pos") || TableName.equals("PosItems") || TableName.equals("UserOptions"))
            isBill = true;

        try {
            Global.con().transactionBegin();

            ArbDbStatement myStatement = null;
            String getStr = "";

            // Takes one record up to each ";". Text after the last ";" is ignored, and a ";" at
            // position 0 ends the loop. For "Name,Code,;Pen,5,;" this yields "Name,Code," and then
            // "Pen,5,".
            while (txt.indexOf(enter) > 0) {
                c2 = txt.indexOf(enter);
                getStr = txt.substring(0, c2).trim();
                txt = txt.substring(c2 + 1, txt.length());

                c = c + 1;
                if (c == 0) {
                    int i7 = -1;
                    while (getStr.indexOf(text) >= 0 || !getStr.equals("")) {
                        if (getStr.indexOf(text) >= 0) {
                            if (getStr.indexOf(text) == 0) {
                                getStr = getStr.substring(1, getStr.length());
                                field2 = "";
                            } else {
                                size = getStr.indexOf(text);
                                field2 = getStr.substring(0, size).trim().toUpperCase();
                                getStr = getStr.substring(size + 1, getStr.length());
                            }
                        } else {
                            field2 = getStr.trim().toUpperCase();
                            getStr = "";
                        }

                        if (!field2.equals("")) {
                            i7 = i7 + 1;
                            String field3 = "";
                            for (int i = 0; i < Fields.length; i++) {
                                if (Fields[i].index == -1) {
                                    // Unlike the file import, the first cell matches any name it
                                    // contains anywhere, so a first cell "ITEMNAME" would match
                                    // field Name.
                                    if (field2.toUpperCase().equals(Fields[i].name.toUpperCase()) || (i7 == 0 && field2.toUpperCase().indexOf(Fields[i].name.toUpperCase()) >= 0)
                                            || field2.equals(Global.getLang(Fields[i].name)) || (i7 == 0 && field2.indexOf(Global.getLang(Fields[i].name)) >= 0)) {
                                        Fields[i].index = i7;
                                        field3 = Fields[i].name;
                                    }
                                }
                            }

                            if (!field3.equals("")) {
                                if (!field.equals("")) {
                                    field1 = field1 + ", ";
                                    field = field + ", ";
                                }
                                field = field + field3;
                                field1 = field1 + "?";
                            }
                        }
                    }

                    for (int i = 0; i < Fields.length; i++) {
                        if (Fields[i].name.toUpperCase().equals("GUID") && Fields[i].index != -1) isGuid = false;
                        if (Fields[i].name.toUpperCase().equals("CODE") && Fields[i].index != -1) isCode = false;
                        if (Fields[i].name.toUpperCase().equals("ISVIEW") && Fields[i].index != -1) isIsView = false;
                    }


                } else {

                    if (!field.equals("")) {
                        // Here the delete is unconditional and isClearSatabaseBeforeSyncing is not
                        // consulted. Because it runs inside the transaction, a rollback below
                        // restores the deleted rows.
                        if (c == 1) {
                            val = " delete from " + TableName;
                            con.execute(val);
                            countInsert = Global.getMaxNumber(TableName);

                            val = " insert into " + TableName;
                            val = val + " (" + field;

                            if (isGuid) val = val + ", GUID";
                            if (isCode && !isBill) val = val + ", Code";
                            if (isIsView && !isBill) val = val + ", IsView";

                            val = val + ", Number) ";
                            val = val + " values ";

                            val = val + " (" + field1;
                            if (isGuid) val = val + ", ? ";
                            if (isCode && !isBill) val = val + ", ? ";
                            if (isIsView && !isBill) val = val + ", ? ";

                            val = val + ", ?) ";

                            myStatement = con.compileStatement(val);

                        }

                        if (myStatement != null) {
                            int i5 = 0, i6 = -1;
                            while (getStr.indexOf(text) >= 0 || !getStr.equals("")) {
                                if (getStr.indexOf(text) >= 0) {
                                    if (getStr.indexOf(text) == 0) {
                                        getStr = getStr.substring(1, getStr.length());
                                        field2 = "";
                                    } else {
                                        size = getStr.indexOf(text);
                                        field2 = getStr.substring(0, size).trim();
                                        getStr = getStr.substring(size + 1, getStr.length());
                                    }
                                } else {
                                    field2 = getStr;
                                    getStr = "";
                                }

                                i6 = i6 + 1;
                                for (int i2 = 0; i2 < Fields.length; i2++) {
                                    if (Fields[i2].index == i6) {
                                        i5 = i5 + 1;
                                        // The same integer-versus-text rule as the file import.
                                        // There is no GUID-based delete and no ModifiedDate
                                        // substitution in this path.
                                        if (ArbConvert.StrToInt(field2, -1) != -1 && !Fields[i2].name.toUpperCase().equals("CODE")
                                                && !Fields[i2].name.toUpperCase().equals("PASSWORD") && !Fields[i2].name.toUpperCase().equals("BARCODE")
                                                && !Fields[i2].name.toUpperCase().equals("BARCODE2") && !Fields[i2].name.toUpperCase().equals("BARCODE3")
                                                && !Fields[i2].name.toUpperCase().equals("BARCODE4") && !Fields[i2].name.toUpperCase().equals("BARCODE5")) {
                                            myStatement.bindInt(i5, ArbConvert.StrToInt(field2, 1));

                                        } else {

                                            myStatement.bindStr(i5, Global.restoreCurrect(field2));

                                        }
                                    }
                                }
                            }

                            if (i5 != 0) {
                                countInsert = countInsert + 1;
                                if (isGuid) {
                                    i5 = i5 + 1;
                                    myStatement.bindGuid(i5, Global.newGuid());
                                }
                                if (isCode && !isBill) {
                                    i5 = i5 + 1;
                                    myStatement.bindInt(i5, countInsert);
                                }
                                if (isIsView && !isBill) {
                                    i5 = i5 + 1;
                                    myStatement.bindInt(i5, 1);
                                }

                                myStatement.bindInt(i5 + 1, countInsert);
                                countRecord = countRecord + 1;
                                // Perform the insert
                                myStatement.executeInsert();
                            }


                        }
                    }
                }
            }
            // Committing only when something was inserted means an empty or unmatched import
            // leaves the table as it was.
            if (countRecord != 0) {
                Global.con().transactionSuccess();
            } else {
                Global.con().transactionRollback();
            }
            return true;
        } catch (Exception e) {
            Global.addError("", e);
            Global.con().transactionRollback();
            return false;
        }
    }

    /**
     * For each column, sets NULL values to a default chosen by the exact, case-sensitive type
     * name: 0 for int and float, the current date-time for datetime, a fixed literal for
     * uniqueidentifier, and '' for anything else. A float column Price in Items gives " update
     * Items set Price = 0 where Price IS NULL ". A failure stops the remaining columns and is
     * logged.
     */
    public void correctTable(String TableName) {
        try {
            String S = "", field = "", field1 = "";
            Global.addMes("correctTable: " + TableName);

            ArbSQLClass.FieldTable[] fieldTable;
            fieldTable = con.getFieldTable(TableName);
            for (int i = 0; i < fieldTable.length; i++) {
                field = fieldTable[i].Name;
                field1 = "''";

                String TypeText = fieldTable[i].TypeText;

                if (TypeText.equals("int") || TypeText.equals("float")) {
                    field1 = "0";
                } else if (TypeText.equals("datetime")) {
                    field1 = "'" + Global.getDateTimeNow() + "'";

                } else if (TypeText.equals("uniqueidentifier")) {
                    field1 = "'00000000-0000-0000-0000-000000000000'";
                }

                S = " update " + TableName + " set " + field + " = " + field1 + " where " + field + " IS NULL ";

                con.execute(S);
            }

        } catch (Exception e) {
            Global.addError("", e);
        }
    }

    /**
     * Returns a comma if the line has any comma before its last character. Otherwise it returns a
     * tab if there is any tab, and otherwise a comma. "Name\tCode" gives a tab, and a
     * single-column "Name" gives a comma.
     */
    public String getComma(String S) {
        int i, i1 = 0;
        for (i = 0; i < S.length() - 1; i++) {
            if (S.substring(i, i + 1).equals(comma1))
                i1 = i1 + 1;
        }
        if (i1 != 0)
            return comma1;

        // i1 is still 0 here, because reaching this loop means no comma was counted.
        for (i = 0; i < S.length() - 1; i++) {
            if (S.substring(i, i + 1).equals(comma2))
                i1 = i1 + 1;
        }
        if (i1 != 0)
            return comma2;
        else
            return comma1;
    }

    /**
     * Messages appear only when the instance was created with IsMes true; this overload and the
     * next differ only in taking text or a resource id.
     */
    public void showMes(String Mes) {
        if (isMes)
            Global.showMes(Mes);
    }

    public void showMes(int Mes) {
        if (isMes)
            Global.showMes(Mes);
    }

    /**
     * Reads a raw resource whose lines hold a GUID, a comma and a name, and sets Name for the row
     * with that GUID. It always splits on a comma and ignores a third field: "K1,Pen,extra" gives
     * set Name = 'Pen' where GUID = 'K1'. Lines whose first comma is at position 0, or that have
     * no comma, are skipped.
     */
    public void changeLanguageTable(String TableName, int mRes) {
        String text = ",";
        try {
            String S = "", nam, S1;
            int c1;
            InputStream inputStream = Global.act.getResources().openRawResource(mRes);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((S = reader.readLine()) != null) {
                if (S.indexOf(text) > 0) {
                    c1 = S.indexOf(text);
                    nam = S.substring(0, c1).trim();
                    S = S.substring(c1 + 1, S.length());

                    c1 = S.indexOf(text);
                    // When the remainder starts with a comma, c1 is 0 and the whole remainder,
                    // untrimmed, becomes the name.
                    if (c1 > 0) {
                        S = S.substring(0, c1).trim();
                    }

                    S1 = " update " + TableName + " set  Name = '" + S + "'  where GUID = '" + nam + "' ";
                    con.execute(S1);
                }
            }

            inputStream.close();
            reader.close();

        } catch (Exception e) {
            Global.addError("", e);
        }
    }

    /**
     * Imports attendance rows into Permanences. Each line's first cell is an employee code and its
     * second a date-time. Every line is handled as data, including the first, which only also
     * triggers compiling the statement. Codes with no matching employee are collected and shown in
     * one message at the end, even when the import fails.
     */
    public boolean importEmployee(String FileCSV, ArbDbStyleActivity activity) {
        if (FileCSV.equals(""))
            return false;

        String[] strings;
        int c, countError, countComma;
        String s2, text = comma1, s;
        ArbDbStatement myStatement;
        int countInsert = 0;
        String S, field3;
        InputStream in;
        BufferedReader reader;
        int StartNumber;

        s = "";
        try {
            // New rows are numbered on from the current maximum Number. With a maximum of 120, the
            // next row gets Number 121 and the text "121" for Code, Name and LatinName.
            StartNumber = Global.con().getValueMax("Permanences", "Number", "");

            File root = ArbDbSdcard.getDirectoryExternal();

            // The file is only read, yet the import still stops unless external storage is
            // writable.
            if (!root.canWrite()) {
                showMes(R.string.mes_permission_create_file);
                return false;
            }
            File file = new File(FileCSV);
            if (!file.exists()) {
                return false;
            }
            in = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
        } catch (Exception e) {
            showMes("There is an error in the file");
            Global.addError("", e);
            return false;
        }

        try {
            String mLine;
            strings = new String[200000];
            c = -1;
            while ((mLine = reader.readLine()) != null) {
                c = c + 1;
                strings[c] = mLine;
            }

            countComma = 0;
            countError = 0;
            // The same separator check and line-joining repair as importTable, with the same limit
            // of 50 consecutive joins.
            for (int i1 = 0; i1 <= c; i1++) {
                S = strings[i1];
                if (i1 == 0) {
                    text = getComma(S);

                    for (int i3 = 0; i3 < S.length() - 1; i3++) {
                        if (S.substring(i3, i3 + 1).equals(text))
                            countComma = countComma + 1;
                    }
                    Global.addMes("comma: %" + text + "%");
                    Global.addMes("CountComma: " + Integer.toString(countComma));
                } else {
                    int l1 = 0;
                    for (int i3 = 0; i3 < S.length() - 1; i3++) {
                        if (S.substring(i3, i3 + 1).equals(text))
                            l1 = l1 + 1;
                    }
                    if (l1 < countComma) {
                        // the line was broken: join it with the next one
                        Global.addMes("" + Integer.toString(i1));
                        Global.addMes("countComma: " + Integer.toString(countComma));
                        Global.addMes("" + Integer.toString(l1));
                        Global.addMes("" + S);
                        strings[i1] = strings[i1] + strings[i1 + 1];
                        for (int i3 = i1 + 1; i3 < c; i3++)
                            strings[i3] = strings[i3 + 1];
                        c = c - 1;
                        i1 = i1 - 1;

                        countError = countError + 1;
                        if (countError > 50) {
                            showMes(R.string.meg_there_error_file);
                            in.close();
                            reader.close();
                            return false;
                        }
                    } else if (l1 > countComma) {
                        Global.addMes("" + Integer.toString(i1));
                        Global.addMes("" + Integer.toString(l1));
                        Global.addMes("" + S);
                        showMes(R.string.meg_there_error_file);
                        in.close();
                        reader.close();
                        return false;
                    } else {
                        countError = 0;
                    }
                }
            }
            s2 = "";
            field3 = "";
            myStatement = null;
            int i6 = -1;
            for (int i1 = 0; i1 <= c; i1++) {
                S = strings[i1];
                i6 = i6 + 1;
                if (i6 == 0) {
                    myStatement = con.compileStatement(" insert into Permanences  (Number, Code, Name, LatinName, GUID, Date, DateTime, EmployeeGUID, Notes, IsView, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                }

                // c0 is the cell position. Only cells 0 and 1 are kept, and a last cell is taken
                // without trimming.
                int c0 = -1;
                try {
                    // first column is the employee code, second the date and time
                    while (S.indexOf(text) >= 0 || !S.equals("")) {
                        String S1, rest;
                        if (S.indexOf(text) >= 0) {
                            if (S.indexOf(text) == 0) {
                                rest = S.substring(1, S.length());
                                S1 = "";
                            } else {
                                int c1 = S.indexOf(text);
                                S1 = S.substring(0, c1).trim();
                                rest = S.substring(c1 + 1, S.length());
                            }
                        } else {
                            S1 = S;
                            rest = "";
                        }
                        c0 = c0 + 1;
                        if (c0 == 0) {
                            s2 = S1;
                        }

                        if (c0 == 1) field3 = S1;

                        S = rest;
                    }

                    // Looks up the employee by code, doubling any quotes in the code.
                    String EmployeeGuid = Global.con().getValueGuid("Employees", "GUID", "Code = '" + s2.replace("'", "''") + "'");

                    if (!EmployeeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String query = "EmployeeGUID = '" + EmployeeGuid + "' and DateTime = '" + field3.replace("'", "''") + "'";
                        // A row is skipped when a record already exists with the same employee and
                        // the same DateTime text, so importing the same file twice adds nothing.
                        if (Global.con().getCount("Permanences", query) == 0) {
                            countInsert = countInsert + 1;
                            StartNumber = StartNumber + 1;
                            myStatement.bindInt(1, StartNumber);
                            myStatement.bindStr(2, Integer.toString(StartNumber));
                            myStatement.bindStr(3, Integer.toString(StartNumber));
                            myStatement.bindStr(4, Integer.toString(StartNumber));
                            myStatement.bindGuid(5, Global.newGuid());
                            // Date gets the value normalized by ArbDbFormat.correctDate, while
                            // DateTime is bound as read.
                            myStatement.bindDate(6, ArbDbFormat.correctDate(field3));
                            myStatement.bindDateTime(7, field3);
                            myStatement.bindGuid(8, EmployeeGuid);
                            myStatement.bindStr(9, "");
                            myStatement.bindBool(10, true);
                            myStatement.bindDateTime(11, Global.getDateTimeNow());
                            myStatement.bindGuid(12, Global.userGUID);

                            myStatement.executeInsert();
                        }

                    } else {
                        // Collects each unmatched code once, one per line. Wrapping the list and
                        // the code in "\n" prevents partial matches: with s = "E7\n", code "E7" is
                        // found in "\nE7\n" and skipped, while "E" is not found and is added.
                        if (("\n" + s).indexOf("\n" + s2 + "\n") < 0)
                            s = s + s2 + "\n";
                    }
                } catch (Exception e) {
                    showMes(R.string.error_occurred_download);
                    Global.addError("", e);
                    in.close();
                    reader.close();
                    if (!s.equals(""))
                        new ArbDbMessage(activity, true, Global.getLang(R.string.meg_following_codes_not_found), s);
                    return false;
                }
            }

            if (countInsert != 0) {
                Global.addMes("countInsert: " + Integer.toString(countInsert));
                showMes(Global.getLang(R.string.synchronization_process_successfully) + " " + Global.getLang(R.string.record) + ": " + Integer.toString(countInsert));
            }
            in.close();
            reader.close();
            if (!s.equals(""))
                new ArbDbMessage(activity, true, Global.getLang(R.string.meg_following_codes_not_found), s);
            return true;

        } catch (Exception e) {
            try {
                in.close();
                reader.close();
            } catch (Exception e1) {
                e = e1;
            }
            showMes("There is an error in the file");
            Global.addError("", e);
            if (!s.equals(""))
                new ArbDbMessage(activity, true, Global.getLang(R.string.meg_following_codes_not_found), s);
            return false;
        }
    }
}
