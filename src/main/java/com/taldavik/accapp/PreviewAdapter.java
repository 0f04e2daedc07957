/*
 * Runs a report query, keeps the result as a grid of formatted strings, and serves it to a
 * ListView as one row view per result row. Date, time, price and quantity columns are formatted,
 * and rows are coloured. The constructor fills the grid and then calls setRowCount, which replaces
 * the per-row colour, background and link arrays. Because of that, the link setters and
 * setColorWin only take effect after construction. Tapping a row selects it, and tapping the
 * selected row again calls showSource, which builds a dialog of link buttons; source_clicker then
 * opens the matching screen for the row stored in sourceID.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;

public  class PreviewAdapter extends BaseAdapter {
    public ReportPreview act;
    private ListView list;
    /**
     * Column-major grid: Row[col][row] holds the display text of one cell. The first index runs
     * over colReport, the second over result rows.
     */
    public String[][] Row;
    /**
     * One link record per result row, holding the GUIDs and the activation number that showSource
     * and source_clicker read. setRowCount resets every entry to the defaults.
     */
    public SourcePreview[] sourcePreview;
    /**
     * Per-row text colour; -1 means none was set, and getView then uses black.
     */
    public int[] color;
    /**
     * Per-row background colour; -1 means none was set, and getView then uses alternating stripes.
     */
    public int[] background;
    /**
     * Number of result rows, which is also what getCount reports to the ListView.
     */
    public int rowCount = 0;
    public ColReport[] colReport;
    /**
     * Index of the highlighted row, or -1 when no row is selected. It is set by a tap, setSearch
     * and setPosRow.
     */
    private int selectRow = -1;
    /**
     * Column indices whose text LayoutView.setTextColor forces to red, green or blue over the row
     * colour. A value of -1 matches no column.
     */
    private int colorRed = -1;
    private int colorGreen = -1;
    private int colorBlue = -1;
    /**
     * The source dialog opened by showSource. source_clicker dismisses it after each button press.
     */
    private Dialog dialog;
    /**
     * Background of odd-numbered rows; even rows are white unless a background is set.
     */
    private int rowColor            = -1; // लाइन रंग
    private int selectColor         = -1; // चयनित पंक्ति का रंग
    public String sql2;

    /**
     * Button tags set in showSource and matched in source_clicker to decide which screen to open.
     */
    private final int entryBondsID = 1;
    private final int trialBalanceID = 2;
    private final int ledgerReportID = 3;
    private final int cardAccountsID = 4;
    private final int cardMaterialsID = 5;
    private final int billID = 6;
    private final int materialsInventoryID = 7;
    private final int posID = 8;
    private final int cardCustomersID = 9;
    private final int articleMovementReportID = 10;
    private final int cardEmployeesID = 11;
    private final int cardPermanenceID = 12;
    private final int posBondID = 13;
    private final int recordStateID = 14;
    private final int reconciliationID = 15;
    private final int activeID = 16;
    private final int custStatementID = 17;
    private final int fieldCustomizeID = 18;
    /**
     * Row index whose dialog is open. showSource sets it before any button exists, so
     * source_clicker always reads the link record of the row that opened the dialog.
     */
    private int sourceID = -1;

    /**
     * Colours returned by getColorID for codes 0 to 10. None of them equals -1, the "unset" marker
     * used in color and background.
     */
    private final int colorWhiteWin = -2; //White
    private final int colorBlackWin = Color.BLACK; //Black
    private final int colorRedWin = Color.RED; //Red
    private final int colorGreenWin = Color.GREEN; //Green
    private final int colorBlueWin = Color.BLUE; //Blue
    private final int colorGreen2Win = -14119615;
    private final int colorGreen3Win = -16744448;
    private final int colorRed2Win = -5767168;
    private final int colorBrown2Win = -1579547;
    private final int colorWhite2Win = -983041;
    private final int colorBrown3Win = -1644826;




    /**
     * Every step runs inside one try, so a failing query or cursor read is logged under Acc987
     * with the SQL text. In that case the adapter is left without setRowCount and endReloadAdapter
     * having run.
     */
    public PreviewAdapter(final ReportPreview act,
                          ListView list,
                          ArbDbSQL con,
                          PreviewAdapter.ColReport[] cRep,
                          String sql,
                          String sql2) {
        try {
            this.list = list;
            this.act = act;
            this.colReport = cRep;
            // This only posts header setup to the UI thread, so it does not need Row to exist yet.
            setColumn(null);
            this.sql2 = sql2;

            rowColor        = Global.getRowDefaultColor();
            selectColor     = Global.getRowSelectColor();

            ArbDbCursor Temp = null;
            int Row1 = -1;
            try {
                Temp = con.rawQuery(sql);
                // Sized from the cursor's row count before iterating. The grid is then
                // column-major: cRep.length columns by the number of rows.
                Row = new String[cRep.length][Temp.getCountRow()];
                // Starts every cell as an empty string, so cells the loop never reaches still
                // compare safely in setSearch.
                for (Row1 = 0; Row1 < Row.length; Row1++) {
                    for (int col = 0; col < Row[0].length; col++) {
                        Row[Row1][col] = "";
                    }
                }
                // Row1 is reused as the current row index; it starts at -1 so the first increment
                // lands on row 0.
                Row1 = -1;
                Temp.moveToFirst();
                while (!Temp.isAfterLast()) {
                    Row1++;
                    for (int col = 0; col < cRep.length; col++) {
                        // Reads the raw text first, then replaces it for typed columns. Price and
                        // Qty re-read the field as a double so the formatter gets a number rather
                        // than the string.
                        Row[col][Row1] = Temp.getStr(cRep[col].field);
                        if (cRep[col].type == ArbDbCardGeneral.TTypeField.Date) {
                            Row[col][Row1] = ArbDbFormat.date(Row[col][Row1]);
                        } else if (cRep[col].type == ArbDbCardGeneral.TTypeField.Time) {
                            Row[col][Row1] = ArbDbFormat.time(Row[col][Row1]);
                        } else if (cRep[col].type == ArbDbCardGeneral.TTypeField.Price) {
                            Row[col][Row1] = ArbDbFormat.price(Temp.getDouble(cRep[col].field));
                        } else if (cRep[col].type == ArbDbCardGeneral.TTypeField.Qty) {
                            Row[col][Row1] = ArbDbFormat.qty(Temp.getDouble(cRep[col].field));
                        }
                        // The AMOUNT column is drawn in blue
                        if (cRep[col].field.toUpperCase().equals("AMOUNT")) {
                            // If several columns are named AMOUNT (in any case), the last one
                            // wins, because each match overwrites colorBlue.
                            colorBlue = col;
                        }
                    }
                    Temp.moveToNext();
                }
            } finally {
                if (Temp != null) Temp.close();
            }
            // Row1 ends on the last filled index, so three rows give 2 + 1 = 3, and an empty
            // result leaves -1 + 1 = 0.
            rowCount = Row1 + 1;

            // एक क्लिक
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The comparison happens before selectRow is updated, so the first tap on a row
                // only highlights it. A second tap on the same row opens the source dialog.
                // Tapping a different row just moves the highlight.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectRow == position) showSource(position);
                    selectRow = position;
                    notifyDataSetChanged();
                }
            });
            // Allocates the colour, background and link arrays to match the row count. Anything
            // that fills them has to run after this point.
            setRowCount(rowCount);
            // Hands the finished adapter back to the activity.
            act.endReloadAdapter(this);
        } catch (Exception ex) {
            Global.addError("Acc987", ex, sql);
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------
    public void setRowCount(int rowCount) {
        // Replaces all three per-row arrays with fresh ones: colours set to -1 and default link
        // records. Earlier setColorWin or link-setter results are lost when this is called again.
        this.rowCount = rowCount;
        color = new int[rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            color[i] = -1;
        }
        background = new int[rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            background[i] = -1;
        }
        sourcePreview = new SourcePreview[rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            sourcePreview[i] = new SourcePreview();
        }
    }
//----------------------------------------------------------------------------------------------------------------------------------------------------
    public void setColumn(final View v) {
        // Posts the column setup to the UI thread, so it may be called from any thread and runs
        // later rather than immediately.
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setColumn1(v);
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc770", ex);
        }
    }

    /**
     * For each shown column with a non-zero width, finds its layout and TextView by resource name
     * and applies the width as a layout weight. With v null it works on the activity's header
     * views and also writes the column names. With a row view it only sizes the columns and sets
     * the text size.
     */
    private void setColumn1(View v) {
        try {
            for (int col = 0; col < colReport.length; col++) {
                // यदि लेबल छुपा है
                if (!colReport[col].isView || colReport[col].size1 == 0) continue;
                // चौड़ाई निर्धारित करें ।
                String nameLayout = (col <= 9)? "layout0" : "layout";
                // Names are zero-padded to two digits for columns 0 to 9, so column 3 gives
                // "layout03" and column 12 gives "layout12".
                nameLayout += Integer.toString(col);
                int layoutID = ArbFile.getLayoutID(act, nameLayout);
                if (layoutID != 0) {
                    LinearLayout LinLayout;
                    // Get layout
                    if (v == null)
                        LinLayout = (LinearLayout) act.findViewById(layoutID);
                    else
                        LinLayout = (LinearLayout) v.findViewById(layoutID);
                    LinLayout.setVisibility(View.VISIBLE);
                    // A width of exactly 1 keeps the layout parameters from the XML. Any other
                    // width becomes a weight on a zero-width, full-height layout, so 2 takes twice
                    // the share of a column with weight 1.
                    if (colReport[col].size1 != 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = (float) colReport[col].size1;
                        LinLayout.setLayoutParams(layoutParams);
                    }
                }
                // नाम सेट करें
                String nameText = (col <= 9)? "text0" : "text";
                nameText += Integer.toString(col);
                int textID = ArbFile.getLayoutID(act, nameText);
                if (textID != 0) {
                    TextView Txt;
                    // Get TextView
                    if (v == null)
                        Txt = (TextView) act.findViewById(textID);
                    else
                        Txt = (TextView) v.findViewById(textID);
                    // Names are written only to the header. Row views get their text from getView
                    // instead.
                    if (v == null)
                        Txt.setText(colReport[col].name);
                    Global.setSizeTextView(Txt);
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc770", ex);
        }
    }
//----------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // The row count, not Row.length, because Row's first dimension counts columns.
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, since the row data lives in Row and is indexed
        // by position.
        return position;
    }

    /**
     * The link setters each ignore an index at or past the end of sourcePreview. A negative index
     * throws and is logged under Acc043. Link fields without a setter here are public and can be
     * assigned directly.
     */
    public void setPosGUID(int index, String posGUID) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].posGUID = posGUID;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }

    public void setBillGUID(int index, String billGUID) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].billGUID = billGUID;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }

    public void setActiveNum(int index, int guid) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].activeNumber = guid;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }


    public void setMaterialGUID(int index, String materialGUID) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].materialGUID = materialGUID;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }

    public void setAccountGUID(int index, String guid) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].accountGUID = guid;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }

    public void setCustomerGUID(int index, String guid) {
        try {
            if (sourcePreview.length > index)
                sourcePreview[index].customerGUID = guid;
        } catch (Exception ex) {
            Global.addError("Acc043", ex);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Builds a row view with one TextView per column, caching them in a LayoutView tag so
            // recycled views skip the lookups. It then fills the texts and applies the selection,
            // per-row or striped colours.
            LayoutInflater inflater = act.getLayoutInflater();
            LayoutView holder;
            if (convertView == null) {
                // लेबल पाठ
                holder = new LayoutView();
                // One slot per column, since Row.length is the column count.
                holder.text = new TextView[Row.length];
                convertView = inflater.inflate(R.layout.box_preview, null);
                for (int i = 0; i < Row.length; i++) {
                    String nameText = "text";
                    if (i <= 9) nameText = "text0";
                    nameText = nameText + Integer.toString(i);
                    int textID = ArbFile.getLayoutID(act, nameText);
                    if (textID != 0) {
                        holder.text[i] = (TextView) convertView.findViewById(textID);
                    } else {
                        // When a numbered TextView is missing from box_preview, the slot falls
                        // back to the "text00" view. Several columns can then write into that same
                        // view, and the last one wins.
                        textID = ArbFile.getLayoutID(act, "text00");
                        holder.text[i] = (TextView) convertView.findViewById(textID);
                    }
                }
                // Sizes this new row's columns like the header. The call is posted to the UI
                // thread, so it runs after this getView returns.
                setColumn(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LayoutView) convertView.getTag();
            }
            // Set Text
            for (int i = 0; i < Row.length; i++) {
                // A null cell is shown as an empty string, so a recycled view never keeps text
                // from another row.
                if (Row[i][position] != null)
                    holder.text[i].setText(Row[i][position]);
                else
                    holder.text[i].setText("");
            }

            // रंग स्थापित करें
            if (selectRow == position) {
                // Background precedence: the selected row uses selectColor, then an explicit
                // background[position], then white for even positions and rowColor for odd ones.
                // For example, position 4 is white and position 5 uses rowColor.
                holder.setBackgroundColor(selectColor, Row.length);
            } else {
                if (background[position] != -1) {
                    holder.setBackgroundColor(background[position], Row.length);
                } else {
                    if (position % 2 == 0) {
                        holder.setBackgroundColor(Color.WHITE, Row.length);
                    } else {
                        holder.setBackgroundColor(rowColor, Row.length);
                    }
                }
            }
            // The selected row always gets black text, overriding any per-row colour. The fixed
            // red, green and blue columns still keep their own colours.
            if (selectRow == position) {
                holder.setTextColor(Color.BLACK, Row.length);
            } else {
                if (color[position] != -1) {
                    holder.setTextColor(color[position], Row.length);
                } else {
                    holder.setTextColor(Color.BLACK, Row.length);
                }
            }
            return convertView;
        } catch (Exception ex) {
            Global.addError("Acc302", ex);
        }
        return  convertView;
    }

    /**
     * Holds the column TextViews of one row view, so colours can be applied to all cells at once.
     */
    private class LayoutView {
        TextView[] text;

        /**
         * The count passed by getView is Row.length, i.e. the number of columns, not rows.
         */
        public void setBackgroundColor(int color, int rowCount) {
            for (int i = 0; i < rowCount;  i++) {
                text[i].setBackgroundColor(color);
            }
        }

        public void setTextColor(int color, int rowCount) {
            for (int i = 0; i < rowCount;  i++) {
                // Column overrides are checked in order red, green, blue. A column matching one of
                // them ignores the row's text colour.
                if (colorRed == i) 	{
                    text[i].setTextColor(Color.RED);
                } else if (colorGreen == i) {
                    text[i].setTextColor(Color.GREEN);
                } else if (colorBlue == i) {
                    text[i].setTextColor(Color.BLUE);
                } else {
                    text[i].setTextColor(color);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public static class ColReport {
        /**
         * Layout weight of the column. A value of 0 skips the column in setColumn1, and exactly 1
         * keeps the XML size.
         */
        public double size1				= 0; // चौड़ाई
        public String name 			= ""; // खेत नाम
        /**
         * Column name looked up in the query result, and compared case-insensitively with "AMOUNT"
         * to choose the blue column.
         */
        public String field 			= "";
        /**
         * Chooses the formatter applied in the constructor. String leaves the raw text unchanged.
         */
        ArbDbCardGeneral.TTypeField type	= ArbDbCardGeneral.TTypeField.String; 		// क्षेत्र का प्रकार (मूल्य, मात्रा,....)
        public boolean isView			= true;
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public static class SourcePreview	{
        /**
         * Each GUID starts as the all-zero value. showSource treats that, or an empty string, as
         * "no link" for that kind of record.
         */
        public String materialGUID 			= "00000000-0000-0000-0000-000000000000";
        public String accountGUID 			= "00000000-0000-0000-0000-000000000000";
        public String customerGUID 			= "00000000-0000-0000-0000-000000000000";
        public String enterGUID 			= "00000000-0000-0000-0000-000000000000";
        public String posGUID 				= "00000000-0000-0000-0000-000000000000";
        public String billGUID 				= "00000000-0000-0000-0000-000000000000";
        public String bondGUID 				= "00000000-0000-0000-0000-000000000000";
        public String posBondGUID 			= "00000000-0000-0000-0000-000000000000";
        public String employeeGUID 			= "00000000-0000-0000-0000-000000000000";
        public String permanenceGUID 		= "00000000-0000-0000-0000-000000000000";
        public String reconciliationGUID	= "00000000-0000-0000-0000-000000000000";
        public String fieldCustomizeGUID	= "00000000-0000-0000-0000-000000000000";
        /**
         * A value of 0 means no activation link, which showSource checks together with the GUIDs.
         */
        public int activeNumber = 0;

    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private class source_clicker implements View.OnClickListener {
        /**
         * Handles every button in the source dialog. It reads the button's tag to choose the
         * target screen and reads the link record of the row in sourceID.
         */
        @Override
        public void onClick(View v) {
            try {

                // The tag is always one of the ID constants, because showSource sets it as an int
                // on each button it wires.
                int type = (int) v.getTag();
                if (type == entryBondsID) {
                    // Looks up the bond attached to the entry, with its pattern type. The left
                    // joins return one row even when the entry has no bond, and Coalesce then
                    // yields the all-zero GUIDs and type 0.
                    String sqlBonds = " select EntryBonds.IsEntryStart, Coalesce(BondsPatterns.Type, 0) as Type," +
                            " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID," +
                            " Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') as PatternsGUID" +
                            " from EntryBonds " +
                            " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
                            " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
                            " where EntryBonds.GUID = '" + sourcePreview[sourceID].enterGUID + "' ";
                    Intent i;
                    ArbDbCursor Temp = Global.con().rawQuery(sqlBonds);
                    try {
                        Temp.moveToFirst();
                        if (!Temp.isAfterLast()) {
                            String bondGUID = Temp.getGuid("BondGUID");
                            String patternsGUID = Temp.getGuid("PatternsGUID");
                            // type1 is 1 for an opening entry (IsEntryStart true) and 0 otherwise;
                            // EntryBonds receives it as "type".
                            int type1 = (Temp.getBool("IsEntryStart"))? 1 : 0;
                            // An entry with no bond opens the entry screen directly. Otherwise the
                            // bond screen opens for the bond and its pattern.
                            if (bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                i = new Intent(act, EntryBonds.class);
                                i.putExtra("GUID", sourcePreview[sourceID].enterGUID);
                                i.putExtra("type", type1);
                                act.startActivity(i);
                            } else {
                                // Pattern type 0 opens BondsSmart; any other type opens Bonds.
                                int isSmartBond = Temp.getInt("Type");
                                if (isSmartBond == 0) {
                                    i = new Intent(act, BondsSmart.class);
                                    i.putExtra("GUID", bondGUID);
                                    i.putExtra("PatternsGUID", patternsGUID);
                                    act.startActivity(i);
                                } else {
                                    i = new Intent(act, Bonds.class);
                                    i.putExtra("GUID", bondGUID);
                                    i.putExtra("PatternsGUID", patternsGUID);
                                    act.startActivity(i);
                                }
                            }
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when starting the
                        // activity throws.
                        Temp.close();
                    }
                }   else if (type == cardAccountsID) {
                    Intent i = new Intent(act, CardAccounts.class);
                    i.putExtra("GUID", sourcePreview[sourceID].accountGUID);
                    act.startActivity(i);
                }   else if (type == cardEmployeesID) {
                    Intent i = new Intent(act, CardEmployees.class);
                    i.putExtra("GUID", sourcePreview[sourceID].employeeGUID);
                    act.startActivity(i);
                }   else if (type == cardPermanenceID) {
                    Intent i = new Intent(act, CardPermanences.class);
                    i.putExtra("GUID", sourcePreview[sourceID].permanenceGUID);
                    act.startActivity(i);
                }   else if (type == cardCustomersID) {
                    Intent i = new Intent(act, CardCustomers.class);
                    i.putExtra("GUID", sourcePreview[sourceID].customerGUID);
                    act.startActivity(i);
                }   else if (type == custStatementID) {
                    Intent i = new Intent(act, CustomerAccountStatementReport.class);
                    i.putExtra("AccountGUID", sourcePreview[sourceID].customerGUID);
                    act.startActivity(i);
                }   else if (type == trialBalanceID) {
                    Intent i = new Intent(act, TrialBalanceReport.class);
                    i.putExtra("AccountGUID", sourcePreview[sourceID].accountGUID);
                    act.startActivity(i);
                }   else if (type == ledgerReportID) {
                    Intent i = new Intent(act, LedgerReport.class);
                    i.putExtra("AccountGUID", sourcePreview[sourceID].accountGUID);
                    act.startActivity(i);
                }   else if (type == reconciliationID) {
                    // Returning here still runs the finally block, so the dialog closes without
                    // opening anything.
                    if (Global.act.isDemoActivity()) {
                        return;
                    }
                    Intent i = new Intent(act, ReconciliationBalance.class);
                    i.putExtra("AccountGUID", sourcePreview[sourceID].reconciliationGUID);
                    act.startActivity(i);
                }   else if (type == cardMaterialsID) {
                    Intent i = new Intent(act, CardMaterials.class);
                    i.putExtra("GUID", sourcePreview[sourceID].materialGUID);
                    act.startActivity(i);
                }   else if (type == billID) {
                    // Fetches the bill's pattern GUID first, because view permission is checked
                    // per pattern, not per bill.
                    String billPatternsGUID = Global.con().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + sourcePreview[sourceID].billGUID + "'");
                    if (User.isView(billPatternsGUID)) {
                        Intent i = new Intent(act, Bills.class);
                        i.putExtra("GUID", sourcePreview[sourceID].billGUID);
                        i.putExtra("PatternsGUID", billPatternsGUID);
                        act.startActivity(i);
                    } else {
                        Global.showMes(R.string.mes_you_permission_access);
                    }
                }   else if (type == materialsInventoryID) {
                    Intent i = new Intent(act, MaterialsInventoryReport.class);
                    i.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID);
                    act.startActivity(i);
                }   else if (type == articleMovementReportID) {
                    Intent i = new Intent(act, ArticleMovementReport.class);
                    i.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID);
                    act.startActivity(i);
                }   else if (type == posID) {
                    // The POS and POS-bond screens need their pattern looked up, so those branches
                    // go through helpers instead of building an Intent here.
                    showPOS(sourcePreview[sourceID].posGUID);
                } else if (type == posBondID) {
                    showPosBond(sourcePreview[sourceID].posBondGUID);
                } else if (type == recordStateID) {
                    Intent i = new Intent(act, RecordUsageStatusReport.class);
                    // The first non-empty GUID in the order POS, POS bond, bill, bond is sent as
                    // "BillGUID". If all four are empty, the report starts without that extra.
                    if (!sourcePreview[sourceID].posGUID.equals("00000000-0000-0000-0000-000000000000") && !sourcePreview[sourceID].posGUID.equals("")) {
                        i.putExtra("BillGUID", sourcePreview[sourceID].posGUID);
                    } else if (!sourcePreview[sourceID].posBondGUID.equals("00000000-0000-0000-0000-000000000000") && !sourcePreview[sourceID].posBondGUID.equals("")) {
                        i.putExtra("BillGUID", sourcePreview[sourceID].posBondGUID);
                    } else if (!sourcePreview[sourceID].billGUID.equals("00000000-0000-0000-0000-000000000000") && !sourcePreview[sourceID].billGUID.equals("")) {
                        i.putExtra("BillGUID", sourcePreview[sourceID].billGUID);
                    } else if (!sourcePreview[sourceID].bondGUID.equals("00000000-0000-0000-0000-000000000000") && !sourcePreview[sourceID].bondGUID.equals("")) {
                        i.putExtra("BillGUID", sourcePreview[sourceID].bondGUID);
                    }
                    act.startActivity(i);
                } else if (type == activeID && TypeApp.modeApp == ModeApp.Business1 && TypeApp.isActivationOptions) {
                    Intent i = new Intent(act, ActivationActivity.class);
                    i.putExtra("ID", sourcePreview[sourceID].activeNumber);
                    act.startActivity(i);
                } else if (type == fieldCustomizeID) {
                    act.showFieldCustomize(sourcePreview[sourceID].fieldCustomizeGUID);
                }
            } catch (Exception ex) {
                Global.addError("Acc727", ex);
            } finally {
                // Every press closes the dialog, including early returns and failures.
                dialog.dismiss();
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public  void  showSource(int position) {
        try {
            // In Distribution mode no source dialog is ever shown.
            if (TypeApp.modeApp == ModeApp.Distribution) return;
            // Stored for source_clicker, which reads the same row later.
            sourceID = position;
            String materialGUID = sourcePreview[position].materialGUID;
            String accountGUID = sourcePreview[position].accountGUID;
            String reconciliationGUID = sourcePreview[position].reconciliationGUID;
            String fieldCustomizeGUID = sourcePreview[position].fieldCustomizeGUID;
            String customerGUID = sourcePreview[position].customerGUID;
            String enterGUID = sourcePreview[position].enterGUID;
            String posGUID = sourcePreview[position].posGUID;
            String billGUID = sourcePreview[position].billGUID;
            String bondGUID = sourcePreview[position].bondGUID;
            String posBondGUID = sourcePreview[position].posBondGUID;
            String employeeGUID = sourcePreview[position].employeeGUID;
            String permanenceGUID = sourcePreview[position].permanenceGUID;
            int activeNumber = sourcePreview[position].activeNumber;
            // Leaves with no dialog when every link is the all-zero GUID, or when every link is
            // empty, and activeNumber is 0. A row mixing zero GUIDs and empty strings passes both
            // checks, and the dialog opens.
            if (activeNumber == 0 &&
                    customerGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    reconciliationGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    fieldCustomizeGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    permanenceGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    employeeGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    enterGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    posGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    billGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    bondGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    posBondGUID.equals("00000000-0000-0000-0000-000000000000")) return;
            if (activeNumber == 0 &&
                    customerGUID.equals("") &&
                    materialGUID.equals("") &&
                    accountGUID.equals("") &&
                    reconciliationGUID.equals("") &&
                    fieldCustomizeGUID.equals("") &&
                    permanenceGUID.equals("") &&
                    employeeGUID.equals("") &&
                    enterGUID.equals("") &&
                    posGUID.equals("") &&
                    billGUID.equals("") &&
                    bondGUID.equals("") &&
                    posBondGUID.equals("")) return;

            // Do not open a second dialog while one is showing
            if (dialog != null && dialog.isShowing()) return;
            // A new dialog is built on each call, so every button reflects this row's links and
            // the current permissions.
            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.source_preview);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            TextView textTitle = dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.act.getLang(R.string.resources));

            // User permission
            if (activeNumber != 0 && TypeApp.modeApp == ModeApp.Business1 && TypeApp.isActivationOptions) {
                // The activation button is only made visible here. The other sections are hidden
                // when their condition fails.
                Button butSource = dialog.findViewById(R.id.butActive);
                butSource.setTag(activeID);
                butSource.setOnClickListener(new source_clicker());
                dialog.findViewById(R.id.layoutActive).setVisibility(View.VISIBLE);
            }
            // Each following block wires a button only when its link is set, the user may view
            // that screen, and the mode allows it. Otherwise it hides that button's whole layout.
            if (!enterGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !enterGUID.equals("") &&
                    User.isView("entry_bonds") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butEntryBonds);
                butSource.setTag(entryBondsID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutEntryBonds).setVisibility(View.GONE);
            }
            // One account GUID drives three buttons (trial balance, ledger, account card), each
            // with its own permission check.
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !accountGUID.equals("") &&
                    User.isView("trial_balance")) {
                Button butSource = dialog.findViewById(R.id.butTrialBalance);
                butSource.setTag(trialBalanceID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutTrialBalance).setVisibility(View.GONE);
            }
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !accountGUID.equals("") &&
                    User.isView("report_ledger")) {
                Button butSource = dialog.findViewById(R.id.butLedgerReport);
                butSource.setTag(ledgerReportID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutLedgerReport).setVisibility(View.GONE);
            }
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !accountGUID.equals("") &&
                    User.isView("card_accounts") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butCardAccounts);
                butSource.setTag(cardAccountsID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutCardAccounts).setVisibility(View.GONE);
            }
            // The reconciliation and field-customize buttons depend only on the link being set.
            // There is no User.isView or mode check here.
            if (!reconciliationGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !reconciliationGUID.equals("")) {
                Button butSource = dialog.findViewById(R.id.butReconciliation);
                butSource.setTag(reconciliationID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutReconciliation).setVisibility(View.GONE);
            }
            if (!fieldCustomizeGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !fieldCustomizeGUID.equals("")) {
                Button butSource = dialog.findViewById(R.id.butFieldCustomize);
                // The button label comes from the activity, not from a fixed string.
                butSource.setText(act.getFieldCustomizeText());
                butSource.setTag(fieldCustomizeID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutFieldCustomize).setVisibility(View.GONE);
            }
            if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !employeeGUID.equals("") &&
                    User.isView("card_employees") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butCardEmployees);
                butSource.setTag(cardEmployeesID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutCardEmployees).setVisibility(View.GONE);
            }
            if (!permanenceGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !permanenceGUID.equals("") &&
                    User.isView("appointments") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butCardPermanence);
                butSource.setTag(cardPermanenceID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutCardPermanence).setVisibility(View.GONE);
            }
            // The customer card and the customer statement share one condition, so they are shown
            // or hidden together.
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !customerGUID.equals("") &&
                    User.isView("card_customers") &&
                    TypeApp.modeApp != ModeApp.Admin1 &&
                    TypeApp.modeApp != ModeApp.POS &&
                    TypeApp.modeApp != ModeApp.SmartPos) {
                Button butSource = dialog.findViewById(R.id.butCardCustomers);
                butSource.setTag(cardCustomersID);
                butSource.setOnClickListener(new source_clicker());

                butSource = dialog.findViewById(R.id.butCustomerAccountStatement);
                butSource.setTag(custStatementID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutCardCustomers).setVisibility(View.GONE);
                dialog.findViewById(R.id.layoutCustomerAccountStatement).setVisibility(View.GONE);
            }
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !materialGUID.equals("") &&
                    User.isView("card_materials") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butCardMaterials);
                butSource.setTag(cardMaterialsID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutCardMaterials).setVisibility(View.GONE);
            }
            // No User.isView check here. The bill's pattern permission is checked on press in
            // source_clicker.
            if (!billGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !billGUID.equals("") &&
                    TypeApp.modeApp != ModeApp.Admin1) {
                Button butSource = dialog.findViewById(R.id.butBill);
                butSource.setTag(billID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutBill).setVisibility(View.GONE);
            }
            // The inventory and movement report buttons also require the mode to be neither POS
            // nor SmartPos.
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !materialGUID.equals("") &&
                    User.isView("materials_inventory_report") &&
                    TypeApp.modeApp != ModeApp.POS &&
                    TypeApp.modeApp != ModeApp.SmartPos) {
                Button butSource = dialog.findViewById(R.id.butMaterialsInventory);
                butSource.setTag(materialsInventoryID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutMaterialsInventory).setVisibility(View.GONE);
            }
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !materialGUID.equals("") &&
                    User.isView("article_movement_report") &&
                    TypeApp.modeApp != ModeApp.POS &&
                    TypeApp.modeApp != ModeApp.SmartPos) {
                Button butSource = dialog.findViewById(R.id.butArticleMovementReport);
                butSource.setTag(articleMovementReportID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutArticleMovementReport).setVisibility(View.GONE);
            }
            // The POS and POS-bond permissions are checked per pattern when pressed, in showPOS
            // and showPosBond.
            if (!posGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !posGUID.equals("")) {
                Button butSource = dialog.findViewById(R.id.butPOS);
                butSource.setTag(posID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutPOS).setVisibility(View.GONE);
            }
            if (!posBondGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !posBondGUID.equals("")) {
                Button butSource = dialog.findViewById(R.id.butPosBond);
                butSource.setTag(posBondID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutPosBond).setVisibility(View.GONE);
            }
            // The record-state button needs Setting.isUserStatus plus at least one of the POS,
            // bill, bond or POS-bond links.
            if (Setting.isUserStatus && ((!posGUID.equals("00000000-0000-0000-0000-000000000000") && !posGUID.equals("")) ||
                    (!billGUID.equals("00000000-0000-0000-0000-000000000000") && !billGUID.equals("")) ||
                    ((!bondGUID.equals("00000000-0000-0000-0000-000000000000") && !bondGUID.equals("")) ||
                            (!posBondGUID.equals("00000000-0000-0000-0000-000000000000") && !posBondGUID.equals(""))))) {
                Button butSource = dialog.findViewById(R.id.butRecordState);
                butSource.setTag(recordStateID);
                butSource.setOnClickListener(new source_clicker());
            } else {
                dialog.findViewById(R.id.layoutRecordState).setVisibility(View.GONE);
            }
            // Tapping outside closes the dialog without opening anything.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            Global.addError("Acc744", ex);
        }
    }

    //---------------------------------------------------------------------------------------------------------

    private void showPOS(String guid) {
        try {
            // Reads the POS record's pattern type and pattern GUID. The inner join means a POS
            // whose pattern is missing yields no row, and then nothing opens.
            String sql = " select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID from Pos " +
                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                    " where Pos.GUID = '" + guid + "' ";
            Intent i = null;
            ArbDbCursor Temp = null;
            try {
                Temp = Global.con().rawQuery(sql);
                Temp.moveToFirst();
                if (!Temp.isAfterLast()) {
                    // Permission is checked against the pattern GUID. Pattern types 0, 1 and 2 all
                    // open the POS screen with the same extras.
                    int patternType = Temp.getInt("Type");
                    String patternGUID = Temp.getGuid("PatternsGUID");
                    // Check user permission
                    if (User.isView(patternGUID)) {
                        if (patternType == 0) {
                            i = new Intent(act, POS.class);
                        } else if (patternType == 1) {
                            i = new Intent(act, POS.class);
                        } else if (patternType == 2) {
                            i = new Intent(act, POS.class);
                        }
                        i.putExtra("GUID", guid);
                        i.putExtra("PatternsGUID", patternGUID);
                        act.startActivity(i);
                    } else {
                        Global.showMes(R.string.mes_you_permission_access);
                    }
                }
            } finally {
                if (Temp != null) Temp.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc721", ex);
        }
    }
//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
private void showPosBond(String guid) {
    try {
        // Looks up the POS bond's pattern GUID. Without a matching row, nothing opens and no
        // message is shown.
        String sql = " select PosBonds.BondsPatternsGUID as PatternsGUID from PosBonds " +
                " where PosBonds.GUID = '" + guid + "' ";
        Intent i = null;
        ArbDbCursor Temp = null;
        try {
            Temp = Global.con().rawQuery(sql);
            Temp.moveToFirst();
            if (!Temp.isAfterLast()) {
                String patternGUID = Temp.getGuid("PatternsGUID");
                // Check user permission
                if (User.isView(patternGUID)) {
                    i = new Intent(act, BondsPos.class);
                    i.putExtra("GUID", guid);
                    i.putExtra("PatternsGUID", patternGUID);
                    act.startActivity(i);
                } else {
                    Global.showMes(R.string.mes_you_permission_access);
                }
            }
        } finally {
            if (Temp != null) Temp.close();
        }
    } catch (Exception ex) {
        Global.addError("Acc726", ex);
    }
}
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public  boolean setSearch(String Txt) {
        // Two passes over rows in order, visible columns only, both case-sensitive. First it looks
        // for an exact cell match anywhere, then for a substring. For example, searching "10" with
        // "100" in row 0 and "10" in row 5 selects row 5, because the exact pass runs first.
        try {
            // Exact text search
            for (int indRow = 0; indRow < rowCount; indRow++) {
                for (int col = 0; col < colReport.length; col++) {
                    if (!colReport[col].isView) continue;
                    if (Row[col][indRow].equals(Txt)) {
                        setPosRow(indRow);
                        return true;
                    }
                }
            }
            // Partial text search
            for (int indRow = 0; indRow < rowCount; indRow++) {
                // The substring pass runs only when no cell equals the text exactly.
                for (int col = 0; col < colReport.length; col++) {
                    if (!colReport[col].isView) continue;
                    if (Row[col][indRow].indexOf(Txt) >= 0) {
                        setPosRow(indRow);
                        return true;
                    }
                }
            }
            // No match clears the highlight, so a failed search leaves no row selected.
            selectRow = -1;
            refresh();
            return false;
        } catch (Exception ex) {
            Global.addError("Acc703", ex);
            return false;
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void setPosRow(int row) {
        try {
            // Highlights the row, redraws through refresh on the UI thread, and scrolls the list
            // so the row is visible.
            selectRow = row;
            refresh();
            list.setSelection(row);
        } catch (Exception ex) {
            Global.addError("Acc704", ex);
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public  void  refresh() {
        try {
            // Posts the redraw to the UI thread, so callers on other threads can request it.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        Global.addError("Acc345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc218", ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    public void setColorWin(int indCol1, int indCol2) {
        try {
            // Reads two columns as integer colour codes for every row: indCol1 gives the
            // background and indCol2 the text colour. For example, a row with "2" and "1" gets
            // colorRedWin as background and colorBlackWin as text. Since getColorID never returns
            // -1, every row stops using the default stripes afterwards.
            for (int i = 0; i < Row[0].length; i++) {
                int Col1 = ArbConvert.StrToInt(Row[indCol1][i]);
                int Col2 = ArbConvert.StrToInt(Row[indCol2][i]);
                background[i] = getColorID(Col1);
                color[i] = getColorID(Col2);
            }
        } catch (Exception ex) {
            Global.addError("Acc037", ex);
        }
    }

    public int getColorID(int colorID)  {
        // Maps codes 0 to 10 to the colour constants above, one code each.
        if (colorID == 0) {
            return colorWhiteWin;
        }
        if (colorID == 1) {
            return colorBlackWin;
        }
        if (colorID == 2) {
            return colorRedWin;
        }
        if (colorID == 3) {
            return colorGreenWin;
        }
        if (colorID == 4) {
            return colorBlueWin;
        }
        if (colorID == 5) {
            return colorGreen2Win;
        }
        if (colorID == 6) {
            return colorGreen3Win;
        }
        if (colorID == 7) {
            return colorRed2Win;
        }
        if (colorID == 8) {
            return colorBrown2Win;
        }
        if (colorID == 9) {
            return colorWhite2Win;
        }
        if (colorID == 10) {
            return colorBrown3Win;
        }
        // Any other code falls back to the same value as code 0.
        return colorWhiteWin;
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        // Matches getItem: the id is the position.
        return position;
    }
}
