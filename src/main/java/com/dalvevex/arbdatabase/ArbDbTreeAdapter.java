/*
 * Shows a flattened tree of nodes in a ListView, indenting each row by its node level and
 * highlighting one selected row. The constructor keeps the given node array, loads the folder,
 * parent and document icons and installs the list's click listener; getView then builds every row
 * through a cached view holder. Selection lives in selectRow, which is set by taps, setSelect and
 * setSearch; refresh redraws the list so getView can repaint the highlight. A tap on the row that
 * is already selected hands its node to the OnSetRow callback. Errors are caught and logged under
 * a code rather than thrown.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ArbDbTreeAdapter extends BaseAdapter {
    /**
     * Same length as the caller's array; entries can be null, and every method that reads a node
     * checks for null first.
     */
    public ArbDbClass.TTreeNode[] row;
    /**
     * Index of the highlighted row, or -1 for none; getView compares it with each position to
     * choose the colours.
     */
    public int selectRow = -1;

    private ArbDbStyleActivity act;
    private ListView list;
    private Bitmap bmpFolder, bmpParent, bmpDoc;
    /**
     * Stays 0 when the constructor receives a null array, so getCount reports an empty list and
     * the search loops never read the unset row array.
     */
    private int rowCount = 0;
    private int selectColor = -1;
    public OnSetRow mOnSetRow;

    public ArbDbTreeAdapter(ArbDbStyleActivity TheContext, ArbDbClass.TTreeNode[] _Row, ListView _list) {
        try {
            act = TheContext;
            list = _list;
            // On a null array the constructor returns before the icons and the click listener are
            // set, so taps on the list do nothing.
            if (_Row == null)
                return;

            bmpFolder = BitmapFactory.decodeResource(
                    TheContext.getResources(),
                    R.drawable.arb_db_folder);
            bmpParent = BitmapFactory.decodeResource(
                    act.getResources(),
                    R.drawable.arb_db_parent);
            bmpDoc = BitmapFactory.decodeResource(
                    act.getResources(),
                    R.drawable.arb_db_doc);
            // Opaque ARGB blue, used as the text background of the selected row.
            selectColor = 0xff3399ff;

            rowCount = _Row.length;
            ArbDbGlobal.addMes("ArbDbTreeAdapter: " + Integer.toString(rowCount));
            row = new ArbDbClass.TTreeNode[rowCount];
            // Only the index of the first null entry is logged; every null entry stays null in row
            // and is drawn as a blank row.
            for (int i = 0; i < _Row.length; i++) {
                if (_Row[i] == null) {
                    ArbDbGlobal.addMes("ArbDbTreeAdapter Null: " + Integer.toString(i));
                    break;
                }
            }
            // The stored entry is the caller's node object itself, so later changes the caller
            // makes to a node show up here on the next redraw.
            for (int i = 0; i < _Row.length; i++) {
                if (_Row[i] != null) {
                    row[i] = new ArbDbClass.TTreeNode();
                    row[i] = _Row[i];
                }
            }

            // A second tap on the already selected row reports it as the current row
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The check must run before selectRow is updated: with row 3 selected, a tap
                    // on row 3 reports its node, while a tap on row 5 only moves the highlight.
                    if (selectRow == position)
                        setCurrentRow(row[position]);

                    selectRow = position;
                    ArbDbTreeAdapter.this.refresh();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("DB176", e);
        }
    }

    /**
     * Selects the first row whose guid matches; it does not redraw, so the caller must call
     * refresh to see the change, and a guid that matches nothing leaves the old selection in
     * place.
     */
    public void setSelect(String guid) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if (row[i] != null && row[i].guid.equals(guid)) {
                    selectRow = i;
                    break;
                }
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("DB177", e);
        }
    }

    /**
     * Tries four passes of decreasing strictness: exact code, code containing the text, name
     * containing it, then name containing it in any letter case. The first pass that finds a row
     * wins, e.g. searching "12" over codes "112" then "12" selects "12" by the exact pass even
     * though "112" comes first. A hit is selected, redrawn and scrolled into view, and the method
     * returns true.
     */
    public boolean setSearch(String code) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if (row[i] != null && row[i].code.equals(code)) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            for (int i = 0; i < rowCount; i++) {
                if (row[i] != null && row[i].code.indexOf(code) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }


            for (int i = 0; i < rowCount; i++) {
                if (row[i] != null && row[i].name.indexOf(code) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            for (int i = 0; i < rowCount; i++) {
                if (row[i] != null && row[i].name.toUpperCase().indexOf(code.toUpperCase()) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }
            // No pass matched, so the highlight is cleared and false returned.
            selectRow = -1;
            refresh();
            return false;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB215", e);
        }
        // Reached only when one of the passes threw an exception.
        return false;
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * Same count as getCount, returned as a double.
     */
    public double getTotalRows() {
        return rowCount;
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself, boxed, not the node; callers that need the node read row at
     * that index.
     */
    public Object getItem(int i) {
        return (i);
    }

    public long getItemId(int i) {
        return (i);
    }

    public View getView(int position,
                        View convertView, ViewGroup parent) {

        try {
            LayoutView view;
            LayoutInflater inflator = act.getLayoutInflater();
            // A new row view is inflated only when the list has none to recycle; its holder is
            // stored as the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                view = new LayoutView();
                convertView = inflator.inflate(R.layout.arb_db_box_tree, null);

                view.textName = convertView.findViewById(R.id.textName);
              // Gravity is forced left only when right-aligned auto language is off; otherwise the
              // layout's own gravity is kept.
              if (!ArbDbSetting.isUseRightAutoLang)
                    view.textName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

                ArbDbGlobal.setSizeTextView(act, view.textName);

                view.layout00 = convertView.findViewById(R.id.layout00);
                view.layout01 = convertView.findViewById(R.id.layout01);
                view.layout02 = convertView.findViewById(R.id.layout02);
                view.layout03 = convertView.findViewById(R.id.layout03);
                view.layout04 = convertView.findViewById(R.id.layout04);
                view.layout05 = convertView.findViewById(R.id.layout05);
                view.layout06 = convertView.findViewById(R.id.layout06);
                view.layout07 = convertView.findViewById(R.id.layout07);
                view.layout08 = convertView.findViewById(R.id.layout08);
                view.layout09 = convertView.findViewById(R.id.layout09);

                view.image00 = convertView.findViewById(R.id.image00);
                view.image01 = convertView.findViewById(R.id.image01);
                view.image02 = convertView.findViewById(R.id.image02);
                view.image03 = convertView.findViewById(R.id.image03);
                view.image04 = convertView.findViewById(R.id.image04);
                view.image05 = convertView.findViewById(R.id.image05);
                view.image06 = convertView.findViewById(R.id.image06);
                view.image07 = convertView.findViewById(R.id.image07);
                view.image08 = convertView.findViewById(R.id.image08);
                view.image09 = convertView.findViewById(R.id.image09);


                convertView.setTag(view);
            } else
                view = (LayoutView) convertView.getTag();

            // Every branch sets the visibility of all ten slots, because a recycled row still
            // carries the visibility it had at its previous position.
            if (row[position] != null) {
                if (ArbDbSetting.isShowCode){
                    view.textName.setText(row[position].code+"- " + row[position].name);}
                else{
                    view.textName.setText(row[position].name);
                    }
                // The slot matching the level shows the icon, slots below it are INVISIBLE so they
                // still take space and act as indentation, and slots above are GONE. For level 3,
                // slots 0 to 2 indent the row by three icon widths, slot 3 shows a parent or
                // document icon, and slots 4 to 9 collapse.
                if (row[position].level == 0) {
                    view.image00.setImageBitmap(bmpFolder);
                    view.layout00.setVisibility(View.VISIBLE);
                    view.layout01.setVisibility(View.GONE);
                    view.layout02.setVisibility(View.GONE);
                    view.layout03.setVisibility(View.GONE);
                    view.layout04.setVisibility(View.GONE);
                    view.layout05.setVisibility(View.GONE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 1) {
                    if (row[position].isParent)
                        view.image01.setImageBitmap(bmpParent);
                    else
                        view.image01.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.VISIBLE);
                    view.layout02.setVisibility(View.GONE);
                    view.layout03.setVisibility(View.GONE);
                    view.layout04.setVisibility(View.GONE);
                    view.layout05.setVisibility(View.GONE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 2) {
                    if (row[position].isParent)
                        view.image02.setImageBitmap(bmpParent);
                    else
                        view.image02.setImageBitmap(bmpDoc);
                    view.image00.setImageBitmap(bmpFolder);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.VISIBLE);
                    view.layout03.setVisibility(View.GONE);
                    view.layout04.setVisibility(View.GONE);
                    view.layout05.setVisibility(View.GONE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 3) {
                    if (row[position].isParent)
                        view.image03.setImageBitmap(bmpParent);
                    else
                        view.image03.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.VISIBLE);
                    view.layout04.setVisibility(View.GONE);
                    view.layout05.setVisibility(View.GONE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 4) {
                    if (row[position].isParent)
                        view.image04.setImageBitmap(bmpParent);
                    else
                        view.image04.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.VISIBLE);
                    view.layout05.setVisibility(View.GONE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 5) {
                    if (row[position].isParent)
                        view.image05.setImageBitmap(bmpParent);
                    else
                        view.image05.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.INVISIBLE);
                    view.layout05.setVisibility(View.VISIBLE);
                    view.layout06.setVisibility(View.GONE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 6) {
                    if (row[position].isParent)
                        view.image06.setImageBitmap(bmpParent);
                    else
                        view.image06.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.INVISIBLE);
                    view.layout05.setVisibility(View.INVISIBLE);
                    view.layout06.setVisibility(View.VISIBLE);
                    view.layout07.setVisibility(View.GONE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 7) {
                    if (row[position].isParent)
                        view.image07.setImageBitmap(bmpParent);
                    else
                        view.image07.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.INVISIBLE);
                    view.layout05.setVisibility(View.INVISIBLE);
                    view.layout06.setVisibility(View.INVISIBLE);
                    view.layout07.setVisibility(View.VISIBLE);
                    view.layout08.setVisibility(View.GONE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level == 8) {
                    if (row[position].isParent)
                        view.image08.setImageBitmap(bmpParent);
                    else
                        view.image08.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.INVISIBLE);
                    view.layout05.setVisibility(View.INVISIBLE);
                    view.layout06.setVisibility(View.INVISIBLE);
                    view.layout07.setVisibility(View.INVISIBLE);
                    view.layout08.setVisibility(View.VISIBLE);
                    view.layout09.setVisibility(View.GONE);
                } else if (row[position].level >= 9) {
                    if (row[position].isParent)
                        view.image09.setImageBitmap(bmpParent);
                    else
                        view.image09.setImageBitmap(bmpDoc);
                    view.layout00.setVisibility(View.INVISIBLE);
                    view.layout01.setVisibility(View.INVISIBLE);
                    view.layout02.setVisibility(View.INVISIBLE);
                    view.layout03.setVisibility(View.INVISIBLE);
                    view.layout04.setVisibility(View.INVISIBLE);
                    view.layout05.setVisibility(View.INVISIBLE);
                    view.layout06.setVisibility(View.INVISIBLE);
                    view.layout07.setVisibility(View.INVISIBLE);
                    view.layout08.setVisibility(View.INVISIBLE);
                    view.layout09.setVisibility(View.VISIBLE);
                }
            } else {
                view.layout00.setVisibility(View.INVISIBLE);
                view.layout01.setVisibility(View.INVISIBLE);
                view.layout02.setVisibility(View.INVISIBLE);
                view.layout03.setVisibility(View.INVISIBLE);
                view.layout04.setVisibility(View.INVISIBLE);
                view.layout05.setVisibility(View.INVISIBLE);
                view.layout06.setVisibility(View.INVISIBLE);
                view.layout07.setVisibility(View.INVISIBLE);
                view.layout08.setVisibility(View.INVISIBLE);
                view.layout09.setVisibility(View.INVISIBLE);
                view.textName.setText("");
            }

            // Recomputed on every call so a recycled row does not keep the highlight of the
            // position it showed before.
            if (selectRow == position) {
                view.setBackgroundColor(selectColor);
                view.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.WHITE);
                view.setTextColor(Color.BLACK);
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("DB179", e);
        }
        return convertView;
    }

    /**
     * View holder for one row: ten indent slots, each with its icon, plus the name text.
     */
    private class LayoutView {
        LinearLayout layout00;
        LinearLayout layout01;
        LinearLayout layout02;
        LinearLayout layout03;
        LinearLayout layout04;
        LinearLayout layout05;
        LinearLayout layout06;
        LinearLayout layout07;
        LinearLayout layout08;
        LinearLayout layout09;

        ImageView image00;
        ImageView image01;
        ImageView image02;
        ImageView image03;
        ImageView image04;
        ImageView image05;
        ImageView image06;
        ImageView image07;
        ImageView image08;
        ImageView image09;
        TextView textName;

        /**
         * Only the name text is coloured, so the highlight does not cover the icons.
         */
        public void setBackgroundColor(int color) {
            textName.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textName.setTextColor(color);
        }
    }

    /**
     * Asks the list to redraw every visible row, which reapplies the selection colours in getView.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB180", e);
        }
    }

    /**
     * Callback that receives the node of a row tapped while already selected.
     */
    public interface OnSetRow {
        void onSetRow(ArbDbClass.TTreeNode TTreeNode);
    }

    public void setOnSetRow(OnSetRow _OnSetRow) {
        mOnSetRow = _OnSetRow;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void setCurrentRow(ArbDbClass.TTreeNode TTreeNode) {
        if (mOnSetRow != null) {
            mOnSetRow.onSetRow( TTreeNode);
        }
    }
}
