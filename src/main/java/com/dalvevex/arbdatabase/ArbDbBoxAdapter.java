/*
 * Runs a query in execute and turns each cursor row into an ArRow: Number, Code, the named name
 * field, GUID, plus any aliased optional columns. The rows are then folded into list lines of
 * columnCount boxes. getView builds one horizontal line per position from equally weighted boxes
 * at indexes position * columnCount + c, and indexes past the last row come out as empty boxes.
 * The empty hook methods are meant for subclasses; isLoadImage returning true turns on images
 * (together with isShowImage) and the add button. indexSelect holds the selected box, and the
 * highlight is drawn only when isSelectRow is set.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * Grid of boxes over the rows of a query, columnCount boxes to a list line. Optional columns are
 * found by their alias in the SQL text ("as Price", "as Qty", "as Hold", "as Color" ...), as the
 * other adapters of this package do. A tap passes the box's row to clickCell and OnSetRow.
 */
public class ArbDbBoxAdapter extends ArbDbAdapter {

    public ArbDbStyleActivity act;
    public ArbDbSQL con;
    public String defPath = "";
    /** Drawable shown in boxes without an image of their own; -1 shows none. */
    public int imageID = -1;
    /** When set, every box shows the image of this record instead of its own. */
    public String imageGUID = "";
    public int columnCount = 3;
    /** Boxes loaded; rowCount is the number of list lines. */
    public int rowCountFull = 0;
    public int indexSelect = -1;
    public boolean isSelectRow = false;
    public boolean isShowQty = false;
    public boolean isShowCode = true;
    public boolean isShowImage = false;

    public ArbDbSQL getConnection() {
        return con;
    }

    public boolean isLoadImage() {
        return false;
    }

    public void startSetting() {
    }

    public void loadRow(ArbDbCursor cursor, int index) {
    }

    public void clickCell(String guid) {
    }

    public void clickLongCell(String guid) {
    }

    public void clickCellAdd(String guid) {
    }

    public void execute(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sql, boolean isShowCode,
                        String defPath, String nameField, int imageID, boolean isShowImage) {
        // A null activity falls back to the app-wide activity held by ArbDbGlobal.
        this.act = activity != null ? activity : ArbDbGlobal.activity;
        this.dlg = dialog;
        this.con = con;
        this.isShowCode = isShowCode;
        this.defPath = defPath;
        this.imageID = imageID;
        this.isShowImage = isShowImage;
        // Cleared before the rows are read, because readFields turns it back on only when the
        // query has a Qty alias.
        isShowQty = false;
        startSetting();
        // Counts are reset first, so a failing query leaves getCount at 0 instead of the previous
        // query's line count.
        rowCount = 0;
        rowCountFull = 0;
        ArbDbCursor cursor = null;
        try {
            cursor = getConnection().rawQuery(sql);
            // The array is sized from the cursor's row count before the loop, and the loop fills
            // it from index 0 upward.
            row = new ArbDbClass.ArRow[cursor.getCountRow()];
            int i = 0;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                row[i] = new ArbDbClass.ArRow();
                // With codes hidden, the code is stored empty, which makes getBox show the name
                // alone.
                row[i].setRow(cursor.getInt("Number"), isShowCode ? cursor.getStr("Code") : "",
                        cursor.getStr(nameField), cursor.getGuid("GUID"));
                readFields(cursor, sql, row[i]);
                loadRow(cursor, i);
                i++;
            }
            rowCountFull = i;
            // Ceiling division: 7 boxes in 3 columns give (7 + 2) / 3 = 3 lines, with the last
            // line holding one box.
            rowCount = (rowCountFull + columnCount - 1) / columnCount;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB360", e, sql);
            rowCount = 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached after both success and failure, since the catch does not return.
        setStartSetting();
    }

    private void readFields(ArbDbCursor c, String sql, ArbDbClass.ArRow r) throws Exception {
        // Aliases are matched as plain, case-sensitive substrings of the SQL text; "as Hold1" is
        // tested first because "as Hold" is also found inside it.
        if (sql.contains("as Hold1"))
            r.hold1 = c.getStr("Hold1");
        else if (sql.contains("as Hold"))
            r.hold1 = c.getStr("Hold");
        if (sql.contains("as Hold2"))
            r.hold2 = c.getStr("Hold2");
        if (sql.contains("as Price"))
            r.price = ArbDbFormat.price(c.getDouble("Price"));
        if (sql.contains("as Qty")) {
            r.qty = ArbDbFormat.qty(c.getDouble("Qty"));
            // One Qty alias makes every box in the grid show a quantity line.
            isShowQty = true;
        }
        if (sql.contains("as Fact"))
            r.fact = Double.toString(c.getDouble("Fact"));
        if (sql.contains("as UnityID"))
            r.unityID = Integer.toString(c.getInt("UnityID"));
        if (sql.contains("as UnityName"))
            r.unityName = c.getStr("UnityName");
        if (sql.contains("as Notes"))
            r.notes1 = c.getStr("Notes");
        if (sql.contains("as Time"))
            r.time = ArbDbFormat.time(c.getDateTime("Time"));
        if (sql.contains("as Date"))
            r.date = ArbDbFormat.date(c.getDateTime("Date"));
        if (sql.contains("as Extra0GUID"))
            r.extra0GUID = c.getGuid("Extra0GUID");
        if (sql.contains("as Extra1GUID"))
            r.extra1GUID = c.getGuid("Extra1GUID");
        if (sql.contains("as Extra2GUID"))
            r.extra2GUID = c.getGuid("Extra2GUID");
        if (sql.contains("as Color")) {
            int color = c.getInt("Color");
            // -1 is kept as the no-colour marker; any other value goes through getColorHexTrans
            // before it is used as a background.
            r.color = color == -1 ? -1 : ArbDbGlobal.getColorHexTrans(color);
        }
    }

    /**
     * Selects box index and reports its row as if it had been tapped.
     */
    public void setBox(int index) {
        // The grid is redrawn before the row is reported, so the highlight (when isSelectRow) is
        // already requested when the callback runs; index must be below row.length.
        indexSelect = index;
        notifyDataSetChanged();
        setCurrentRow(row[index]);
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new line is built on every call and convertView is not reused, so scrolling rebuilds
        // the boxes and their listeners.
        LinearLayout line = new LinearLayout(parent.getContext());
        try {
            for (int c = 0; c < columnCount; c++) {
                // Width 0 with weight 1 splits the line equally among all columnCount boxes,
                // including the blank ones of a short last line.
                line.addView(getBox(parent.getContext(), position * columnCount + c),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB361", e);
        }
        return line;
    }

    private View getBox(Context context, final int i) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(4, 4, 4, 4);
        // An index past the loaded rows yields a blank box that still takes its share of width,
        // keeping the last line aligned with the others.
        if (row == null || i >= row.length || row[i] == null)
            return box;
        final ArbDbClass.ArRow r = row[i];
        Bitmap bmp = null;
        if (isShowImage && isLoadImage())
            bmp = ArbDbSdcard.loadImageSystem(imageGUID.equals("") ? r.guid : imageGUID, true);
        // The test is imageID > 0, so both -1 and 0 show no placeholder.
        if (bmp != null || imageID > 0) {
            ImageView image = new ImageView(context);
            if (bmp != null)
                image.setImageBitmap(bmp);
            else
                image.setImageResource(imageID);
            box.addView(image);
        }
        // Code and name are joined as code-name, e.g. 12-Tea; an empty code shows the name alone.
        box.addView(getText(context, r.code.equals("") ? r.name : r.code + "-" + r.name));
        if (!r.price.equals(""))
            box.addView(getText(context, r.price));
        if (isShowQty)
            box.addView(getText(context, r.qty));
        // The add button appears only for rows with a price, and only when a subclass turns on
        // isLoadImage.
        if (isLoadImage() && !r.price.equals("")) {
            TextView add = getText(context, "+");
            add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickCellAdd(r.guid);
                }
            });
            box.addView(add);
        }
        // The selection colour takes precedence over the row's colour; rows without a colour (-1)
        // are painted white.
        if (isSelectRow && i == indexSelect)
            box.setBackgroundColor(ArbDbGlobal.getRowSelectColor());
        else
            box.setBackgroundColor(r.color == -1 ? Color.WHITE : r.color);
        box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // indexSelect is set even when no highlight is drawn, so switching isSelectRow
                    // on later shows the last tapped box.
                    indexSelect = i;
                    if (isSelectRow)
                        notifyDataSetChanged();
                    clickCell(r.guid);
                    setCurrentRow(r);
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB362", e);
                }
            }
        });
        box.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    clickLongCell(r.guid);
                    setCurrentLongRow(r);
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB362", e);
                }
                // Returning true consumes the long press, so Android does not also deliver a tap.
                return true;
            }
        });
        return box;
    }

    private TextView getText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        ArbDbGlobal.setSizeTextView(view);
        return view;
    }
}
