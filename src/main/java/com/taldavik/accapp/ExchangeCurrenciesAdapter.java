/*
 * List adapter for the exchange-rate screen that loads all of its data in its constructor and only
 * reads it afterwards. It reads every currency whose IsDef is 0. For each one it then takes the
 * newest CurrencyBulletin rate dated on or before the given date. A row keeps the currency's own
 * rate in red when no bulletin is found, takes the bulletin rate otherwise, and turns black when
 * that bulletin is for the exact date. The constructor runs its queries synchronously. getView
 * fills recycled row views from the rows array, and refresh can be called from any thread.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ExchangeCurrenciesAdapter extends BaseAdapter {
	/**
	 * Sized from the first query's row count and filled in cursor order; getView shows a blank row
	 * for any null entry.
	 */
	public ArbDbClass.TExchangeCurrenciesRow[] rows;
	
	public ExchangeCurrencies act;
	/**
	 * Set by the activity when a row is tapped; -1 means nothing is selected.
	 */
	public int selectRow = -1;
	/**
	 * Reported by getCount; stays 0 if the query throws before it is read.
	 */
	public int rowCount = 0;
	public int selectColor = Color.WHITE;
	public int rowColor = Color.TRANSPARENT;
	
	public ExchangeCurrenciesAdapter(ExchangeCurrencies act, final String date) {
		try {
			this.selectRow = -1;

			this.act = act;
			selectColor = Global.getRowSelectColor();
			rowColor = Global.getRowDefaultColor();

			String sql = " select Currency.GUID, Currency.Name, Currency.CurrencyVal from Currency "
					+ " where Currency.IsDef = 0 ";

			ArbDbCursor cursor = null;

			try {
				cursor = Global.con().rawQuery(sql);
				rowCount = cursor.getCountRow();
				rows = new ArbDbClass.TExchangeCurrenciesRow[rowCount];
				cursor.moveToFirst();
				int i = -1;
				while (!cursor.isAfterLast()) {
					i++;
					rows[i] = new ArbDbClass.TExchangeCurrenciesRow();
					
					rows[i].GUID = cursor.getGuid( "GUID" );
					rows[i].Code = "";
					rows[i].Name = cursor.getStr( "Name" );
					rows[i].Tie = cursor.getDouble( "CurrencyVal" );
					rows[i].color = Color.RED;
					
					// latest bulletin rate up to the date; black when it is for that exact date
					String sql2 = "select ";
					// MSSQL takes TOP 1 after select, other servers take LIMIT 1 at the end. With
					// the descending date order, both return the newest bulletin not after the
					// date. For example, with bulletins on the 1st and 10th and a date of the 5th,
					// the row gets the 1st's rate in red.
					if(Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) sql2 += " top 1 ";
					sql2 += " CurrencyVal, Date from CurrencyBulletin ";
					sql2 += " where Date <= '" + sqlText(date) + "'";
					sql2 += " and CurrencyBulletin.CurrencyGUID = '" + cursor.getStr("GUID") + "' ";
					sql2 += " order by CurrencyBulletin.Date DESC ";
					if(Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) sql2 += " LIMIT 1 ";
					
					ArbDbCursor c2 = Global.con().rawQuery( sql2 );
					try {
						c2.moveToFirst();
						if(!c2.isAfterLast()) {
							rows[i].Tie = c2.getDouble("CurrencyVal");
							// Both dates go through ArbDbFormat.date and are compared as formatted
							// strings, not as raw values.
							if(ArbDbFormat.date(c2.getDate("Date")).equals(ArbDbFormat.date(date))) {
								rows[i].color = Color.BLACK;
							}
						}
					} finally {						
						// Each currency's bulletin cursor is closed before moving to the next
						// currency.
						if(c2 != null) c2.close();
					}					
					
					cursor.moveToNext();
				}

				Global.addMes("rowCount: " + Integer.toString(rowCount));
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Global.addError("Acc799", e);
		}
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LayoutView row;

			LayoutInflater inflater = act.getLayoutInflater();
			// A newly inflated view gets a LayoutView tag holding its child views, so recycled
			// views skip the findViewById lookups.
			if (convertView == null) {
				row = new LayoutView();
				convertView = inflater.inflate(R.layout.box_exchange_currencies, null);
				
				row.textName = (TextView) convertView.findViewById(R.id.textName);
				Global.setSizeTextView(row.textName);

				row.textTie = (TextView) convertView.findViewById(R.id.textTie);
				Global.setSizeTextView(row.textTie);

				row.layoutName = (LinearLayout) convertView
						.findViewById(R.id.layoutName);
				row.layoutTie = (LinearLayout) convertView
						.findViewById(R.id.layoutPrice);
				
				convertView.setTag(row);

			} else {
				row = (LayoutView) convertView.getTag();
			}

			if(rows[position] != null) {
				row.textName.setText(rows[position].Name);
				row.textTie.setText(ArbDbFormat.price(rows[position].Tie));
				row.setTextColor(rows[position].color);
				row.setBackgroundColor(Color.WHITE);
			} else {
				row.textName.setText("");
				row.textTie.setText("");
				row.setTextColor(Color.BLACK);
				row.setBackgroundColor(Color.WHITE);
			}

		} catch (Exception e) {
			Global.addError("Acc976", e);
		}
		return convertView;
	}

	public void refresh() {
		try {
			// Posts notifyDataSetChanged to the UI thread, so callers need not already be on it.
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
						Global.addError("Acc345", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("Acc218", e);
		}
	}

	/**
	 * View holder for one list row; it applies the same text or background colour to both the name
	 * and rate texts.
	 */
	private class LayoutView {
		TextView textName, textTie;
		LinearLayout layoutName, layoutTie;

		public void setTextColor(int color) {
			textName.setTextColor(color);
			textTie.setTextColor(color);
		}
		
		public void setBackgroundColor(int color) {
			textName.setBackgroundColor(color);
			textTie.setBackgroundColor(color);
		}
	}
	

}
