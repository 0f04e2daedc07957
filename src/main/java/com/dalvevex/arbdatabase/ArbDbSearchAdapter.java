/*
 * Runs one SQL query when the adapter is built and copies each result row into an array of rows,
 * then shows each row as a list item with code and name text views. The SQL text itself is
 * searched for aliases such as "as Date" to decide which optional columns (Hold1–3, Date, Time,
 * Color) are read and shown. getView reuses inflated items through a holder kept in the view tag,
 * stripes the background by position, and lets a row's own colour win over the stripe. Any query
 * error is logged and leaves the adapter with zero rows.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbBaseAdapter;

/**
 * Adapterکلاس جهت نمایش یک جدول است
 * 
 */
public class ArbDbSearchAdapter extends ArbBaseAdapter {

	public ArbDbClass.ArRow[] row;
	public int rowCount = 0;
	// -----------------------
	private int rowColor = 0;
	private boolean isShowDate = false;
	private boolean isShowTime = false;
	private boolean isShowColor = false;

	private ArbDbStyleActivity act;
	private Dialog dlg;

	public void startSetting() {
	}

	public ArbDbSearchAdapter(ArbDbStyleActivity _act, Dialog _dlg, ArbDbSQL conn, String sql) {
		super();
		rowColor = ArbDbGlobal.getRowDefaultColor();
		startSetting();

		// A match counts only after index 0, and the search is case-sensitive, so an alias written
		// as "AS Hold1" leaves that column unread.
		boolean bHold1 = (sql.indexOf("as Hold1") > 0);
		boolean bHold2 = (sql.indexOf("as Hold2") > 0);
		boolean bHold3 = (sql.indexOf("as Hold3") > 0);
		// ------ Find Setting ---------------
		isShowDate = (sql.indexOf("as Date") > 0);
		isShowTime = (sql.indexOf("as Time") > 0);
		isShowColor = (sql.indexOf("as Color") > 0);

		try {
			act = _act;
			dlg = _dlg;
			ArbDbCursor q = null;
			try {
				// Non-MSSQL connections get a row cap unless "LIMIT" already appears past the
				// start in any case; with showMaxSearch 50, "select ... from T" becomes "select
				// ... from T LIMIT 50".
				if (conn.typeSQL != ArbSQLClass.TypeSQL.MSSQL && sql.toUpperCase().indexOf("LIMIT") <= 0) {
					sql = sql + " LIMIT " + Integer.toString(ArbDbSetting.showMaxSearch);
				}
				q = conn.rawQuery(sql);
				// ----------Get Count ------------------------
				rowCount = q.getCountRow();
				if (rowCount <= 0) { // --- خالی
					// Returning inside the try still runs the finally block, so the cursor is
					// closed and row stays null.
					return;
				}
				// -----------------------------------------------
				row = new ArbDbClass.ArRow[rowCount];
				// ----------Get Rows -------------------------
				q.moveToFirst();
				// Starting at -1 and incrementing before use puts the first row at index 0.
				int i = -1;
				while (!q.isAfterLast()) {
					String guid = q.getGuid("GUID");
					int n = q.getInt("Number");
					String c = q.getStr("Code");
					String s = q.getStr("Name");
					// ----------------------------------------
					i++;
					row[i] = new ArbDbClass.ArRow();
					row[i].setRow(n, c, s, guid);
					// ------------- خواندن فیلد های مجازی
					if (bHold1) row[i].hold1 = q.getStr("Hold1");
					if (bHold2) row[i].hold2 = q.getStr("Hold2");
					if (bHold3) row[i].hold3 = q.getStr("Hold3");
					// -------- Date -----------------------
					if (isShowDate) {
						row[i].date = ArbDbFormat.date(q.getDateTime("Date"));
					}
					// -------- Time -----------------------
					if (isShowTime) {
						row[i].time = ArbDbFormat.time(q.getDateTime("Time"));
					}
					// -------- Color -----------------------
					if (isShowColor) {
						int ColorValue = q.getInt("Color");
						// -1 means no colour and is stored unchanged so getView falls back to the
						// stripe colour; any other value goes through getColorHexTrans.
						if (ColorValue != -1) {
							ColorValue = ArbDbGlobal.getColorHexTrans(ColorValue);
						}
						row[i].color = ColorValue;
					}
					// --------------------------------------
					q.moveToNext();
				}
				// --------------------------------------------------
			} finally {
				// Closing in finally releases the cursor on both normal completion and exceptions.
				if (q != null) q.close();
			}
		} catch (Exception e) {
			// The logged SQL includes any LIMIT appended above.
			ArbDbGlobal.addError("DB345", e, sql);
			rowCount = 0;
		}
		if (rowCount < 0) rowCount = 0;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row; callers read the row array directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WordView PortWord;
		LayoutInflater layoutInflater;
		// --------------------------------
		try {
			// Items are inflated from the dialog when one was given, otherwise from the activity.
			if (dlg != null)
				layoutInflater = dlg.getLayoutInflater();
			else
				layoutInflater = act.getLayoutInflater();
			// ------------------------------
			if (convertView == null) {
				PortWord = new WordView();
				convertView = layoutInflater.inflate(R.layout.arb_db_list_search, null);
				// ---------- Code ---------------------------------
				PortWord.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
				// Text sizing happens only when a view is first inflated; recycled views keep it.
				ArbDbGlobal.setSizeTextView(act, PortWord.textCode);
				// ---------- Name ---------------------------------
				PortWord.textName = (TextView) convertView.findViewById(R.id.textArbName);
				ArbDbGlobal.setSizeTextView(act, PortWord.textName);
				// --------------------------------------------------------
				convertView.setTag(PortWord);
			} else {
				PortWord = (WordView) convertView.getTag();
			}
			// ---------- Code Width ---------------------------------
			if (row[position] == null || row[position].code.equals("")) {
				PortWord.textCode.setVisibility(View.GONE);
			} else {
				PortWord.textCode.setVisibility(View.VISIBLE);
			}
			// --------------------------------------------------------------------
			int iColor = (position % 2 == 0) ? -1 : rowColor;
			if (row[position] != null) {
				PortWord.textCode.setText(row[position].code);
				// An empty name is replaced by the date when a Date column exists, otherwise by
				// the time when a Time column exists.
				if (isShowDate && row[position].name.equals("")) {
					PortWord.textName.setText(row[position].date);
				} else if (isShowTime && row[position].name.equals("")) {
					PortWord.textName.setText(row[position].time);
				} else PortWord.textName.setText(row[position].name);
				if (isShowColor) {
					// A row colour other than -1 replaces the stripe colour.
					if (row[position].color != -1) {
						iColor = row[position].color;
					}
				}
			} else {
				PortWord.textCode.setText("");
				PortWord.textName.setText("");
			}
			PortWord.setBackgroundColor(iColor);
			// Text colour is set to opaque black on every bind so recycled views show no earlier
			// colour.
			PortWord.setTextColor(0xFF000000);
			// --------------------------------------------------------------------
		} catch (Exception e) {
			ArbDbGlobal.addError("DB136", e);
		}
		// Runs after every bind, even when binding failed, using the global activity when none was
		// given.
		refreshSystem();
		return convertView;
	}

	private void refreshSystem() {
		if (act == null) refreshSystem(ArbDbGlobal.activity);
		else refreshSystem(act);
	}

	/** کد و اسم کلاسی که اجرا می شود بر روی سطری ازجدول */
	public void clickCell(String sCell) {
	}

	/**
	 * Holder for one inflated item's two text views, stored in the item's tag so recycled views
	 * skip findViewById.
	 */
	private class WordView {
		TextView textCode;
		TextView textName;

		public void setBackgroundColor(int color) {
			textCode.setBackgroundColor(color);
			textName.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textCode.setTextColor(color);
			textName.setTextColor(color);
		}
	}
}
