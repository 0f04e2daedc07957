/*
 * Builds a list adapter that shows one text row per entry, taken from parallel arrays: names given
 * either as string resource ids or as plain strings, optional GUIDs, and optional extra values.
 * The constructor fills the TSpinnerRow array once. getView then reuses recycled row views through
 * a tag holder and paints the row at selectRow blue and every other row in colorText. setColorText
 * stores a new colour and calls refresh, which redraws the list.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSpinnerAdapter extends BaseAdapter {

	/**
	 * Set from nameID's length when nameID is given, otherwise from nameStr's length; getCount and
	 * both row-count getters return it.
	 */
	public int				rowCount		= 0;
	/**
	 * -1 means no row is highlighted, since getView compares it with positions 0 and up.
	 */
	public int				selectRow		= -1;
	private int				colorText		= Color.BLACK;
	public TSpinnerRow[]	row;

	private ArbDbStyleActivity				act;

	/**
	 * nameID wins over nameStr. If both are null, reading nameStr.length throws before rowCount or
	 * row is assigned, so the catch logs DB061 and the adapter stays at 0 rows with a null row
	 * array.
	 */
	public ArbDbSpinnerAdapter(final ArbDbStyleActivity activity, final String[] guid, final int[] nameID, final String[] nameStr, final String[] hold2) {
		try {
			act = activity;

			if ( nameID != null ) {
				rowCount = nameID.length;
			} else {
				rowCount = nameStr.length;
			}

			row = new TSpinnerRow[rowCount];
			// nub always equals i, so row k takes element k of every input array. An array shorter
			// than rowCount throws, is logged, and leaves the later rows null; getView shows those
			// as empty text.
			int nub = -1;

			for (int i = 0; i < rowCount; i++) {
				nub++;
				row[nub] = new TSpinnerRow();
				if ( nameID != null ) {
					row[nub].name = ArbDbGlobal.getLang(nameID[nub]);
				} else {
					row[nub].name = nameStr[nub];
				}
				// Without GUIDs each row's guid falls back to its displayed name, so guid is never
				// left at the "" default.
				if ( guid == null ) {
					row[nub].guid = row[nub].name;
				} else {
					row[nub].guid = guid[nub];
				}
				if ( hold2 != null ) {
					row[nub].hold = hold2[nub];
				}
				row[nub].number = nub;
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB061", e);
		}
	}

	public void setColorText(final int color) {
		colorText = color;
		refresh();
	}

	public int getCountRow() {
		return rowCount;
	}

	public double getTotalRows() {
		return rowCount;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int pos, final View convertView0, final ViewGroup parent) {
		View convertView = convertView0;
		try {
			final LayoutView view;
			final LayoutInflater inflater = act.getLayoutInflater();

			// Only a new view is inflated and sized; a recycled view carries its LayoutView holder
			// in its tag from this branch.
			if ( convertView == null ) {
				view = new LayoutView();
				convertView = inflater.inflate(R.layout.arb_db_box_adapter, null);
				view.textName = (TextView) convertView.findViewById(R.id.textName);

				ArbDbGlobal.setSizeTextView(act, view.textName);

				convertView.setTag(view);
			} else {
				view = (LayoutView) convertView.getTag();
			}

			if ( row[pos] != null ) {
				view.textName.setText(row[pos].name);
			} else {
				view.textName.setText("");
			}

			// A selected row is always blue and ignores colorText.
			if ( selectRow == pos ) {
				view.setTextColor(Color.BLUE);
			} else {
				view.setTextColor(colorText);
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB062", e);
		}
		return convertView;
	}

	public void refresh() {
		try {
			notifyDataSetChanged();
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB060", e);
		}
	}

	private class LayoutView {
		TextView	textName;

		public void setTextColor(final int color) {
			textName.setTextColor(color);
		}
	}

	public class TSpinnerRow {
		public int		number	= 0;
		public String	name	= "";
		public String	guid	= "";
		public String	hold	= "";
		public String	code	= "";

	}
}
