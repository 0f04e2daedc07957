/*
 * Builds a grid of a POS item's non-zero prices for a box picker, read from the price columns of a
 * query result. execute lets the base adapter run first, then runs selectSQL itself and replaces
 * the row array with one cell per non-zero price, calling addPrice for columns Price0 through
 * Price14 of each result row. It then rounds the cell count up to whole grid rows of columnCount
 * width and clears the padding cells. startSetting takes that width from Setting.priceCount.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPricesAdapter extends ArbDbBoxAdapter {

	// -----------------------------------------------------------------------------------------------------------
	// getConnection
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public ArbDbSQL getConnection() {
		// Box data for this adapter comes from the sync connection.
		return Global.conSync();
	}

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(ArbDbStyleActivity context, Dialog dialog, ArbDbSQL con,
			String selectSQL, boolean isShowCode, String defPath,
			String textField, int boxField, boolean isShowImage) {
		super.execute(context, dialog, con, selectSQL, isShowCode, defPath,
				textField, boxField, isShowImage);

		imageID = R.drawable.bills;

		int index;
		try {
			// index holds the last filled cell, so starting at -1 makes the first increment land
			// on cell 0; indexSelect -1 clears any previous selection.
			index = -1;
			indexSelect = -1;

			ArbDbCursor cursor = null;
			try {
				cursor = con.rawQuery(selectSQL);
				rowCount = columnCount + 12;
				row = new ArbDbClass.ArRow[rowCount];
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

					for (int i = 0; i < 15; i++) {
						index++;
						// A zero price writes nothing, so the increment is undone and the next
						// price reuses the same cell, which keeps the filled cells contiguous.
						if (!addPrice(cursor, index, i, defPath))
							index--;

						// Because index is the last filled position, rowCountFull always equals
						// the number of filled cells so far.
						rowCountFull = index + 1;
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception ex) {
			// A query failure is logged and zeroing rowCount leaves an empty grid; the return
			// skips the padding step and setStartSetting.
			Global.addError("Acc664", ex);
			rowCount = 0;
			return;
		}

		try {
			// Turns the last filled index into the count of filled cells.
			index++;

			// Ceiling division: with columnCount 4 and 6 prices, 6/4 gives 1 and 1*4 < 6 bumps it
			// to 2 rows, after which cells 6 and 7 are set to null as blanks.
			rowCount = index / columnCount;
			if ((rowCount * columnCount) < index)
				rowCount += 1;

			for (int i = index; i < rowCount * columnCount; i++)
				row[i] = null;
		} catch (Exception ex) {
			Global.addError("Acc666", ex);
		}

		setStartSetting();

		if (rowCount < 1)
			rowCount = 0;
	}

	// -----------------------------------------------------------------------------------------------------------
	// addPrice
	// -----------------------------------------------------------------------------------------------------------
	private boolean addPrice(ArbDbCursor cursor, int index, int priceID, String defPath)
			throws Exception {
		// The column name is built from the position, so priceID 3 reads Price3; the same number
		// becomes the cell's id and its code text.
		double price = cursor.getDouble("Price" + Integer.toString(priceID));

		if (price != 0) {
			row[index] = new ArbDbClass.ArRow();
			row[index].setRow(priceID, "", ArbDbFormat.price(price), Integer
					.toString(priceID));
			row[index].color = Color.WHITE;

			return true;
		}

		return false;
	}

	@Override
	public void startSetting() {
		super.startSetting();

		// The grid width is the configured number of prices per row.
		columnCount = Setting.priceCount;

	}
}
