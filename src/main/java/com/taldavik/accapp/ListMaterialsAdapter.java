/*
 * Builds an on-hand stock list by summing posted bill item quantities per material and store up to
 * a given date, converted into a chosen unit, and shows the result in a ListView. The constructor
 * runs one aggregate query into the rows array, and getView paints each row coloured by the sign
 * of its quantity. The first tap on a row selects it and a second tap on the same row opens a
 * settlement dialog. In that dialog the user picks a unit and enters a counted amount, and OK
 * passes the difference to the OnSetBalance listener. selectRow is the shared state: editRow,
 * changeUnity and row_clicker all read rows[selectRow], so a valid row must be selected before the
 * dialog is opened.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterialsAdapter extends BaseAdapter {
	/**
	 * Filled once by the constructor and sized to rowCount, so its length never changes
	 * afterwards; search, painting and the dialog all index into it.
	 */
	public TListRow[] rows;
	/**
	 * Index of the highlighted row, where -1 means nothing is selected; getView compares each
	 * position against it to choose the background colour.
	 */
	public int selectRow=-1;
	public int rowCount=0;
    public int selectColor=-1;
    public int rowColor=0;
	public ListView list;
	private ListMaterials act;
	private Spinner spinnerUnity;
	private UnitsAdapter unitsAdapter;
	private ArbDBEditText editMaterials; 
    private ArbDBEditText editQty;
    private ArbDBEditText editBalance;
    // interfaces
    public interface OnSetBalance{
        void onSetBalance(double balance, TListRow row, int index, int unityID, double fact);
    }
    public OnSetBalance mOnSetBalance;

    private ArbDbDialog dialogDetails;

    /**
     * The unity argument is pasted into the SQL as a unit index, where 1 to 4 pick Unit2 to Unit5
     * and anything else falls to the base unit. billDate is compared as text with its single
     * quotes doubled. Any failure is logged with the query text, which can leave rows null and
     * rowCount at 0.
     */
    public ListMaterialsAdapter(ListMaterials _act, ListView _list, String groupGUID, String storeGUID, String unity, String billDate) {
        String view = "";
        try {
            selectRow = -1;
            list = _list;
            act = _act;
            selectColor = Global.getRowSelectColor();
            rowColor = Global.getRowDefaultColor();

            // Overwritten by the next line; only the second assignment reaches the query.
            view = " select ";
            view = " select  Groups.GUID as GroupGUID, Groups." + Global.getFieldName() + " as GroupName, ";
            view += " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + Global.getFieldName() + " as MaterialName, ";
            view += " Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, ";
            // Items on input patterns add their Qty and all others subtract it, and each item is
            // divided by the chosen unit's factor. For example, with unity 1, Unit2Fact 12, 24
            // bought and 6 sold, the result is (24 - 6) / 12 = 1.5.
            view += " sum( ";
            view += " Case BillsPatterns.IsInput ";
            view += "   When 0 then BillItems.Qty * -1 ";
            view += "   else BillItems.Qty ";
            view += " end ";
            view += " / Case " + unity;
            view += "   When 1 then Materials.Unit2Fact ";
            view += "   When 2 then Materials.Unit3Fact ";
            view += "   When 3 then Materials.Unit4Fact ";
            view += "   When 4 then Materials.Unit5Fact ";
            view += "   else 1 ";
            view += " end ";
            view += " ) as Qty,";
            view += "Case " + unity;
            view += "   When 1 then Materials.Unit2 ";
            view += "   When 2 then Materials.Unit3 ";
            view += "   When 3 then Materials.Unit4 ";
            view += "   When 4 then Materials.Unit5 ";
            view += "   else Materials.Unity ";
            view += " end as Unity ";
            view += ",";
            view += "Case " + unity;
            view += "   When 1 then Materials.Unit2Fact ";
            view += "   When 2 then Materials.Unit3Fact ";
            view += "   When 3 then Materials.Unit4Fact ";
            view += "   When 4 then Materials.Unit5Fact ";
            view += "   else 1 ";
            view += " end as UnitFact";
            // Coalesce supplies fallback values when the store columns are null.
            view += " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
            view += " , Coalesce(Stores." + Global.getFieldName() + ", '') as StoreName ";
            // Echoes the requested unit index into every row, so that editRow can preselect it in
            // the spinner.
            view += " , " + unity + " as UnityID ";
            view += " from BillItems ";
            view += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
            view += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            view += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
            view += " inner join Groups on Groups.Guid = Materials.GroupGUID ";
            view += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
            view += " where (Bills.Date <= '" + billDate.replace("'", "''") + "') ";
            view += " and (Materials.IsView = 1 and Bills.IsRecycleBin = 0) ";
            // Counts only posted bills, plus bills whose pattern is auto-warehouse and whose
            // IsPosted is -1; bills in the recycle bin and hidden materials are excluded.
            view += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
            // group
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) view += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            // store
            if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) view += " and (BillItems.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
            // BillItems.StoreGUID is part of the grouping, so one material can yield several rows,
            // one for each store that holds it.
            view += " group by Materials.Guid, Materials.Code, BillItems.StoreGUID, Materials." + Global.getFieldName();
            view += " , Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5 ";
            view += " , Groups.GUID, Groups." + Global.getFieldName();
            view += " , Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, ";
            view += " Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Stores.GUID, Stores." + Global.getFieldName();
            view += " order by Materials.Code ";

            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(view);
                // i starts at -1 and is incremented before use, so the array slots are 0-based
                // while number shown to the user is 1-based.
                rowCount = cur.getCountRow();
                rows = new TListRow[rowCount];
                int i = -1;
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    i++;
                    rows[i] = new TListRow();
                    rows[i].number = i + 1;
                    rows[i].matGUID = cur.getGuid("MaterialGUID");
                    rows[i].matCode = cur.getStr("MaterialCode");
                    rows[i].matName = cur.getStr("MaterialName");
                    rows[i].groupGUID = cur.getGuid("GroupGUID");
                    rows[i].groupName = cur.getStr("GroupName");
                    rows[i].qty = cur.getDouble("Qty");
                    rows[i].unityName = cur.getStr("Unity");
                    rows[i].storeGUID = cur.getGuid("StoreGUID");
                    rows[i].storeName = cur.getStr("StoreName");
                    rows[i].fact = cur.getDouble("UnitFact");
                    rows[i].unityID = cur.getInt("UnityID");
                    rows[i].barcode1 = cur.getStr("Barcode");
                    rows[i].barcode2 = cur.getStr("Barcode2");
                    rows[i].barcode3 = cur.getStr("Barcode3");
                    rows[i].barcode4 = cur.getStr("Barcode4");
                    rows[i].barcode5 = cur.getStr("Barcode5");
                    cur.moveToNext();
                }
                Global.addMes("rowCount: " + Integer.toString(rowCount));
            } finally {
                //must close cursor
                if (cur != null) cur.close();
            }

            // The first tap on a row only moves the highlight; a tap on the already selected row
            // opens editRow, but only when both store patterns are set in Setting.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectRow != position) {
                        selectRow = position;
                        refresh();
                    } else {
                        if (Setting.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")
                                || Setting.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")) {
                            Global.showMes(R.string.mes_please_check_the_settings);
                        } else {
                            editRow();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc803", e, view);
        }
    }

    /**
     * Tries six passes in a fixed priority and selects the first row of the first pass that
     * matches. The passes are exact code, code containing the text, exact name, name containing
     * the text, the same ignoring case, then any of the five barcodes. For example, "12" picks a
     * row with code "12" before an earlier row with code "A120".
     */
    public boolean setSearch(String search) {
        int i;
        try {
            // search by code
            for (i=0; i < rowCount; i++) {
                if (rows[i].matCode.equals(search)) {
                    setPosRow(i);
                    return true;
                }
            }
            // search by code, contains
            for (i=0; i < rowCount; i++) {
                if (rows[i].matCode.indexOf(search) >= 0) {
                    setPosRow(i);
                    return true;
                }
            }
            // search by name
            for (i=0; i < rowCount; i++) {
                if (rows[i].matName.equals(search)) {
                    setPosRow(i);
                    return true;
                }
            }
            // search by name, contains
            for (i=0; i < rowCount; i++) {
                if (rows[i].matName.indexOf(search) >= 0) {
                    setPosRow(i);
                    return true;
                }
            }
            // search by name, contains, ignore case
            for (i=0; i < rowCount; i++) {
                if (rows[i].matName.toUpperCase().indexOf(search.toUpperCase()) >= 0) {
                    setPosRow(i);
                    return true;
                }
            }
            // search by barcode
            for (i=0; i < rowCount; i++) {
                if (rows[i].barcode1.equals(search)
                        || rows[i].barcode2.equals(search)
                        || rows[i].barcode3.equals(search)
                        || rows[i].barcode4.equals(search)
                        || rows[i].barcode5.equals(search)) {
                    setPosRow(i);
                    return true;
                }
            }
            // not found
            selectRow = -1;
            refresh();
            return false;
        } catch (Exception e) {
            Global.addError("Acc705", e);
            return false;
        }
    }

    /**
     * Sets the highlight first and then scrolls the ListView, so the target row comes into view
     * already painted as selected.
     */
    public void setPosRow(int pos) {
        try {
            selectRow = pos;
            refresh();
            list.setSelection(pos);
        } catch (Exception e) {
            Global.addError("Acc706", e);
        }
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself rather than a row object; callers read rows directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a new layout is inflated and its views looked up only when
     * convertView is null, and recycled views get their holder back from the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutView holder;
            LayoutInflater inflater = act.getLayoutInflater();
            if (convertView == null) {
                holder = new LayoutView();
                convertView = inflater.inflate(R.layout.box_list_materials, null);
                holder.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(holder.textNumber);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                Global.setSizeTextView(holder.textName);
                holder.textGroup = (TextView) convertView.findViewById(R.id.textGroup);
                Global.setSizeTextView(holder.textGroup);
                holder.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(holder.textQty);
                holder.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
                Global.setSizeTextView(holder.textUnity);
                holder.textStore = (TextView) convertView.findViewById(R.id.textStore);
                Global.setSizeTextView(holder.textStore);
                holder.layoutName = (LinearLayout) convertView.findViewById(R.id.layoutName);
                holder.layoutGroup = (LinearLayout) convertView.findViewById(R.id.layoutPrice);
                holder.layoutQty = (LinearLayout) convertView.findViewById(R.id.layoutQty);
                holder.layoutUnity = (LinearLayout) convertView.findViewById(R.id.layoutUnity);
                holder.layoutStore = (LinearLayout) convertView.findViewById(R.id.layoutStore);
                convertView.setTag(holder);
            } else {
                holder = (LayoutView) convertView.getTag();
            }

            // A null slot, left when the query fails partway through filling, is painted as a
            // blank white row so that recycled views show no stale data.
            if (rows[position] != null) {
                holder.textNumber.setText(Integer.toString(rows[position].number));
                if (Setting.isShowCode) {
                    holder.textName.setText(rows[position].matCode + "- " + rows[position].matName);
                }else {
                    holder.textName.setText(rows[position].matName);
                }
                holder.textGroup.setText(rows[position].groupName);
                holder.textQty.setText(ArbDbFormat.qty(rows[position].qty));
                holder.textUnity.setText(rows[position].unityName);
                holder.textStore.setText(rows[position].storeName);
                // The text colour shows the sign of the stock: green for exactly zero, black for
                // positive, red for negative.
                if (rows[position].qty == 0) {
                    holder.setTextColor(Color.rgb(0, 150, 64));
                } else if (rows[position].qty > 0) {
                    holder.setTextColor(Color.BLACK);
                } else {
                    holder.setTextColor(Color.RED);
                }
                // set color
                if (selectRow == position) {
                    holder.setBackgroundColor(selectColor);
                } else {
                    if ((position % 2) == 0) holder.setBackgroundColor(Color.WHITE);
                    else holder.setBackgroundColor(rowColor);
                }
            } else {
                holder.textNumber.setText("");
                holder.textName.setText("");
                holder.textGroup.setText("");
                holder.textQty.setText("");
                holder.textUnity.setText("");
                holder.textStore.setText("");
                holder.setTextColor(Color.BLACK);
                holder.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            Global.addError("Acc977", e);
        }
        return convertView;
    }

	/**
	 * Posts notifyDataSetChanged to the activity's UI thread, so refresh can be called from any
	 * thread.
	 */
	public void refresh() {
		try{
			act.runOnUiThread(new Runnable() {
				public void run() {
					try{
						notifyDataSetChanged();
					}catch (Exception e) {
						Global.addError("Acc345", e);
					}
				}
			});
		}catch (Exception e) {
			Global.addError("Acc218", e);
		}
	}
	
	/**
	 * Caches the row's views; both colour setters touch only the six text views and leave the
	 * layouts unchanged.
	 */
	private class LayoutView {
        TextView textNumber;
        TextView textName;
        TextView textGroup;
        TextView textQty;
        TextView textUnity;
        TextView textStore;
        LinearLayout layoutName;
        LinearLayout layoutGroup;
        LinearLayout layoutQty;
        LinearLayout layoutUnity;
        LinearLayout layoutStore;

        public void setBackgroundColor(int color) {
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textGroup.setBackgroundColor(color);
			textQty.setBackgroundColor(color);
			textUnity.setBackgroundColor(color);
			textStore.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			textGroup.setTextColor(color);
			textQty.setTextColor(color);
			textUnity.setTextColor(color);
			textStore.setTextColor(color);
		}
	}

	/**
	 * Does nothing in Distribution mode or while a previous dialog is still showing. It reads
	 * rows[selectRow], so a row must already be selected, as the click listener and setSearch
	 * ensure.
	 */
	public void editRow () {
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
            return;
        }
        try {
            if (dialogDetails != null) {
                if (dialogDetails.isShowing()) {
                    return;
                }
            }
            dialogDetails = new ArbDbDialog(act, R.layout.edit_list_materials, R.string.inventory_settlement);
            dialogDetails.gravityTextView(R.id.layoutTexts);
            editMaterials = (ArbDBEditText) dialogDetails.findViewById(R.id.editMaterials);
            editMaterials.setText(rows[selectRow].matName);
            editMaterials.setReadOnly();
            spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
            // The units adapter must be attached before the spinner is positioned. The row's
            // unityID then overrides any default that reloadUnits chose, so the spinner opens on
            // the unit the quantity is expressed in.
            reloadUnits(rows[selectRow].matGUID);
            spinnerUnity.setSelection(rows[selectRow].unityID);
            editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
            // Filled with the row's quantity in its query unit; changeUnity rewrites it whenever
            // the spinner moves.
            editQty.setText(ArbDbFormat.qtyNone(rows[selectRow].qty));
            editQty.setReadOnly();
            editBalance = (ArbDBEditText) dialogDetails.findViewById(R.id.editBalance);
            editBalance.setText("");
            editBalance.setTag(1);
            // change spinner
            spinnerUnity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    changeUnity(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // ok and cancel button
            Button button;
            button = (Button) dialogDetails.findViewById(R.id.buttonOK);
            // row_clicker reads this tag to tell OK from Cancel.
            button.setTag(1);//0 cancel, 1 ok
            button.setOnClickListener(new row_clicker());
            button = (Button) dialogDetails.findViewById(R.id.buttonCancel);
            button.setTag(0);//0 cancel, 1 ok
            button.setOnClickListener(new row_clicker());
            // show
            dialogDetails.setCanceledOnTouchOutside(false);
            dialogDetails.show();
        } catch (Exception e) {
            Global.addError("Acc708", e);
        }
	}

    /**
     * Converts the row quantity from its unit into the newly chosen unit by multiplying by the old
     * factor and dividing by the new one. For example, 1.5 in a unit with factor 12, moved to a
     * unit with factor 1, becomes 1.5 * 12 / 1 = 18. Nothing changes until reloadUnits has created
     * the adapter.
     */
    private void changeUnity(int newPos) {
        try {
            if (unitsAdapter != null) {
                double qty = rows[selectRow].qty;
                if(rows[selectRow].unityID == newPos) {
                    editQty.setText(ArbDbFormat.qty(qty));
                }else{
                    double q = unitsAdapter.getFact(rows[selectRow].unityID);
                    q = qty * q;
                    q = q / unitsAdapter.getFact(newPos);
                    editQty.setText(ArbDbFormat.qty(q));
                }
            }
        }catch (Exception e) {
            Global.addError("Acc461", e);
        }
    }

    /**
     * Builds a UnitsAdapter for the given material and uses its rowDef as the starting spinner
     * position when it is non-zero; editRow then replaces that position.
     */
    private void reloadUnits(String materialGUID) {
        try {
            unitsAdapter = new UnitsAdapter(act, materialGUID, "PriceNull", "00000000-0000-0000-0000-000000000000");
            spinnerUnity.setAdapter(unitsAdapter);
            if (unitsAdapter.rowDef != 0) {
                spinnerUnity.setSelection(unitsAdapter.rowDef);
            }
        } catch (Exception e) {
            Global.addError("Acc416", e);
        }
    }

    /**
     * Handles both dialog buttons and always dismisses the dialog. Only the button tagged 1, which
     * is OK, computes and reports a balance.
     */
    private class row_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if ((Integer) v.getTag() == 1) {
                    int unityID = spinnerUnity.getSelectedItemPosition();
                    double fact = unitsAdapter.getFact(unityID);
                    // if not value selecting unity, take from row item
                    if (unityID < 0 || fact == 0) {
                        unityID = rows[selectRow].unityID;
                        fact = rows[selectRow].fact;
                    }
                    // editQty already holds the quantity in the selected unit, so both operands
                    // share that unit. For example, a shown 18 with a counted 15 gives a balance
                    // of 3, and a counted 20 gives -2.
                    double balance = editQty.getDouble() - editBalance.getDouble();
                    setBalance(balance, rows[selectRow], selectRow, unityID, fact);
                }
                dialogDetails.dismiss();
            }catch(Exception e) {
                Global.addError("Acc167", e);
            }
        }
    }

    /**
     * Registers the single receiver of settlement results; a later call replaces the earlier
     * listener.
     */
    public void setOnSetBalance(ListMaterialsAdapter.OnSetBalance listener) {
        mOnSetBalance = listener;
    }

    /**
     * Only forwards to the listener; without one the result is dropped, and any exception the
     * listener throws is logged rather than raised.
     */
    public void setBalance(double balance, TListRow row, int index, int unityID, double fact) {
        try {
            if (mOnSetBalance != null) {
                mOnSetBalance.onSetBalance(balance, row, index, unityID, fact);
            }
        } catch (Exception e) {
            Global.addError("Acc002", e);
        }
    }

	/**
	 * One line of the stock list: the material, group and store names and ids, up to five
	 * barcodes, the quantity in the chosen unit, and the unit's factor. That factor is 1 for the
	 * base unit. The fields start as empty strings or zero until the constructor fills them.
	 */
	public static class TListRow {
		public int number = 0;
		public String matName = "";
        public String matCode = "";
        public String matGUID = "";
		public String groupName = "";
        public String groupGUID = "";
        public int unityID = 0;
        public String unityName = "";
        public String storeGUID = "";
        public String storeName = "";
        public String barcode1 = "";
        public String barcode2 = "";
        public String barcode3 = "";
        public String barcode4 = "";
        public String barcode5 = "";
        public double qty = 0;
        public double fact = 0;
    }

    /**
     * Column headers in the same order that getTextCol uses: material, group, quantity, unit,
     * store. Any other index gives an empty string.
     */
    public String getTextTitle(int col) {
        if (col == 0) {
            return act.getLang(R.string.material);
        } else if (col == 1) {
            return act.getLang(R.string.group);
        } else if (col == 2) {
            return act.getLang(R.string.qty);
        } else if (col == 3) {
            return act.getLang(R.string.unity);
        } else if (col == 4) {
            return act.getLang(R.string.store);
        } else {
            return "";
        }
    }

    /**
     * Gives the plain text of one cell using the same column order as getTextTitle, with the
     * quantity formatted by ArbDbFormat.qty. The row must be between 0 and rowCount - 1.
     */
    public String getTextCol(int row, int col) {
        if (col == 0) {
            return rows[row].matName;
        } else if (col == 1) {
            return rows[row].groupName;
        } else if (col == 2) {
            return ArbDbFormat.qty(rows[row].qty);
        } else if (col == 3) {
            return rows[row].unityName;
        } else if (col == 4) {
            return rows[row].storeName;
        } else {
            return "";
        }
    }
}
