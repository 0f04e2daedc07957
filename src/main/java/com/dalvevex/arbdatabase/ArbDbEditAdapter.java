/*
 * Loads the rows of a SQL query into an array once, at construction, and then draws them as
 * alternating-colour list rows inside a dialog. A tapped row is passed to setCurrentRow. The
 * optional columns to read and show (Hold1–3, Addition1–2, Color, Notes) are chosen by searching
 * the SQL text for their aliases. The constructor sets the flags and the inherited row/rowCount
 * that getView and row_click later read. If loading fails, rowCount is 0 and the list shows
 * nothing.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbEditAdapter extends ArbDbAdapter {
	/**
	 * Background for odd positions, taken from ArbDbGlobal.getRowDefaultColor() in the
	 * constructor; even positions are always white.
	 */
	private int rowColor = 0;
	private boolean isShowCode = true;
	private boolean isRight = false;
	private boolean isFieldAddition1 = false;
	private boolean isFieldAddition2 = false;
	private boolean isShowNotes = false;

	/**
	 * View holder kept as the inflated row's tag, so a recycled view reuses its looked-up children
	 * instead of searching for them again.
	 */
	private class WordView {
		TextView textCode;
		TextView textName;
		TextView textAddition1;
		TextView textAddition2;
		TextView textNotes;
		LinearLayout layoutRow;

		/**
		 * Applies one colour to all five text views; layoutRow keeps its own colours.
		 */
		public void setTextColor(int mode) {
			textCode.setTextColor(mode);
			textName.setTextColor(mode);
			textAddition1.setTextColor(mode);
			textAddition2.setTextColor(mode);
			textNotes.setTextColor(mode);
		}

		public void setBackgroundColor(int mode) {
			textCode.setBackgroundColor(mode);
			textName.setBackgroundColor(mode);
			textAddition1.setBackgroundColor(mode);
			textAddition2.setBackgroundColor(mode);
			textNotes.setBackgroundColor(mode);
		}
	}

	public ArbDbEditAdapter(Dialog dialog, ArbDbSQL dbCons, String SQL, boolean isCode, boolean isViewRight) {
		// Each test is a case-sensitive text search, and it counts only when the alias appears
		// after the first character, e.g. "select Name as Hold1 ..." sets isHold1, while "AS
		// Hold1" does not.
		boolean isHold1 = (SQL.indexOf("as Hold1") > 0);
		boolean isHold2 = (SQL.indexOf("as Hold2") > 0);
		boolean isHold3 = (SQL.indexOf("as Hold3") > 0);
		isFieldAddition1 = (SQL.indexOf("as Addition1") > 0);
		isFieldAddition2 = (SQL.indexOf("as Addition2") > 0);
		boolean isColor = (SQL.indexOf("as Color") > 0);
		isShowNotes = (SQL.indexOf("as Notes") > 0);
		isShowCode = isCode;
		isRight = isViewRight;
		//---
		dlg = dialog;
		//---
		rowColor = ArbDbGlobal.getRowDefaultColor();
		//---
		int ind;
		// Stays null if rawQuery throws, so the finally block skips close().
		ArbDbCursor result = null;
		try {
			//---Load rows
			if (dbCons.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				result = dbCons.rawQuery(SQL);
			} else {
				result = dbCons.rawQuery(SQL + " limit 100 ");
			}
			rowCount = result.getCountRow();
			// The array is sized from the cursor's row count, and the loop fills it in cursor
			// order, so it relies on the cursor yielding exactly that many rows.
			row = new ArbDbClass.ArRow[rowCount];
			result.moveToFirst();
			ind = -1;
			String tmpCode, tmpName, tmpGUID;
			int tmpNumber;
			// Stays -1 for every row when the query has no Color alias.
			int tmpColor = -1;
			while (!result.isAfterLast()) {
				tmpGUID = result.getGuid("GUID");
				tmpNumber = result.getInt("Number");
				// An empty code makes getView hide the code view for that row.
				tmpCode = isShowCode ? result.getStr("Code") : "";
				tmpName = result.getStr("Name");
				if (isColor) {
					tmpColor = result.getInt("Color");
				}
				//---
				ind = ind + 1;
				row[ind] = new ArbDbClass.ArRow();
				row[ind].setRow(tmpNumber, tmpCode, tmpName, tmpGUID);
				if (isHold1) {
					row[ind].hold1 = result.getStr("Hold1");
				}
				if (isHold2) {
					row[ind].hold2 = result.getStr("Hold2");
				}
				if (isHold3) {
					row[ind].hold3 = result.getStr("Hold3");
				}
				if (isFieldAddition1) {
					row[ind].addition1 = result.getStr("Addition1");
				}
				if (isFieldAddition2) {
					row[ind].addition2 = result.getStr("Addition2");
				}
				if (isShowNotes) {
					row[ind].notes1 = result.getStr("Notes");
				}
				row[ind].color = tmpColor;
				result.moveToNext();
			} //while(!result.isAfterLast())
		} catch (Exception e) {
			// Any failure in the query or in reading rows leaves an empty list and skips
			// setStartSetting; the finally block still closes the cursor.
			ArbDbGlobal.addError("DB057", e);
			rowCount = 0;
			return;
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				// A failure when closing also zeroes rowCount, even if every row was read, and the
				// return here skips setStartSetting.
				ArbDbGlobal.addError("DB057", e);
				rowCount = 0;
				return;
			}
		}
		//---
		setStartSetting();
		//---
	} //ArbDbEditAdapter()

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordView holder;
		try {
			// Gravity, visibility and sizes are applied only when a view is inflated. A recycled
			// view keeps them, except the code view's visibility, which is set again for each
			// row further down.
			if (convertView == null) {
				LayoutInflater inflater = dlg.getLayoutInflater();
				holder = new WordView();
				convertView = inflater.inflate(R.layout.arb_db_list_search, null);
				//---
				holder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layoutRow);
				//---
				holder.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
				holder.textAddition1 = (TextView) convertView.findViewById(R.id.textArbAddition1);
				holder.textAddition2 = (TextView) convertView.findViewById(R.id.textArbAddition2);
				holder.textNotes = (TextView) convertView.findViewById(R.id.textArbNotes);
				if (isRight) {
					holder.textAddition1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					holder.textAddition1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				if (isRight) {
					holder.textAddition2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					holder.textAddition2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				if (isRight) {
					holder.textCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					holder.textCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				if (isRight) {
					holder.textNotes.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					holder.textNotes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				// Visibility is only ever switched to VISIBLE for the optional views, so when a
				// flag is off their visibility is whatever the layout gives.
				if (!isShowCode) {
					holder.textCode.setVisibility(View.GONE);
				}
				if (isFieldAddition1) {
					holder.textAddition1.setVisibility(View.VISIBLE);
				}
				if (isFieldAddition2) {
					holder.textAddition2.setVisibility(View.VISIBLE);
				}
				if (isShowNotes) {
					holder.textNotes.setVisibility(View.VISIBLE);
				}
				ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textAddition1);
				ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textAddition2);
				ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textCode);
				ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textNotes);
				//---
				holder.textName = (TextView) convertView.findViewById(R.id.textArbName);
				if (isRight) {
					holder.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					holder.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
				ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textName);
				//---
				if (row[position] == null || row[position].code.equals("")) {
					holder.textCode.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (WordView) convertView.getTag();
			}
			//---
			holder.textCode.setVisibility((row[position] == null || row[position].code.equals("")) ? View.GONE : View.VISIBLE);
			if (row[position] != null) {
				holder.textCode.setText(row[position].code);
				holder.textName.setText(row[position].name);
				if (isFieldAddition1) {
					holder.textAddition1.setText(row[position].addition1);
				}
				if (isFieldAddition2) {
					holder.textAddition2.setText(row[position].addition2);
				}
				if (isShowNotes) {
					holder.textNotes.setText(row[position].notes1);
				}
				// The position stored here is what row_click reads back to find the tapped row; a
				// new listener is attached on every bind.
				holder.layoutRow.setTag(position);
				holder.layoutRow.setOnClickListener(new row_click());
			} else {
				holder.textCode.setText("");
				holder.textName.setText("");
				holder.textAddition1.setText("");
				holder.textAddition2.setText("");
				holder.textNotes.setText("");
			}
			//---
			if (position % 2 == 0) {
				holder.setBackgroundColor(Color.WHITE);
			} else {
				holder.setBackgroundColor(rowColor);
			}
			holder.setTextColor(Color.BLACK);
			//---
		} catch (Exception e) {
			// Errors are only logged, and whatever convertView holds at this point is returned.
			ArbDbGlobal.addError("DB126", e);
		}
		//---
		return convertView;
	} //getView()
	// **************************************************************************** Ck Row

	public class row_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The tag is the Integer set in getView; a missing tag makes the cast fail, and
				// the failure is logged as DB058.
				int tag = (Integer) v.getTag();
				setCurrentRow(row[tag]);
			} catch (Exception e) {
				ArbDbGlobal.addError("DB058", e);
			}
		} //onClick()
	} //row_click
} //class ArbDbEditAdapter
