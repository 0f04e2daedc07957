/*
 * After the base reload, reformats each report row: it can prefix the code to the name, derives
 * the unit price, formats the values, copies the GUIDs into sourcePreview and totals the amount
 * and quantity into two footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class PartsPreview extends ReportPreview {

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		double qty;
		double price;

		try {
			double totalQty = 0;
			double grandTotal = 0;

			for (int i = 0; i < adapter.Row[1].length; i++) {
				// When codes are shown, column 4 becomes "code-name", e.g. "P12-Bolt".
				if (Setting.isShowCode) {
					adapter.Row[4][i] = adapter.Row[3][i] + "-"
							+ adapter.Row[4][i];
				}

				qty = ArbConvert.StrToDouble(adapter.Row[5][i]);
				double total = ArbConvert.StrToDouble(adapter.Row[7][i]);

				// A zero quantity gives a price of 0 instead of a division by zero; quantity 4
				// with total 10 gives a price of 2.5.
				if (qty== 0.0)
					price = 0.0;
				else
				    price = total / qty;

				adapter.Row[6][i] = ArbDbFormat.price(price);
				adapter.Row[5][i] = ArbDbFormat.qty(qty);
				adapter.Row[7][i] = ArbDbFormat.price(total);
				adapter.sourcePreview[i].materialGUID = adapter.Row[11][i];
				adapter.sourcePreview[i].posGUID = adapter.Row[12][i];

				// The totals are parsed back from the formatted cell text.
				grandTotal += ArbConvert.StrToDouble(adapter.Row[7][i]);
				totalQty += ArbConvert.StrToDouble(adapter.Row[5][i]);
			}

			String name = getLang(R.string.total);

			setFooter(0, name + ": " + ArbDbFormat.price(grandTotal));

			name = getLang(R.string.qty);

			setFooter(1, name + ": " + ArbDbFormat.qty(totalQty));
		}
		catch (Exception ex) {
			Global.addError("Acc366", ex);
		}
	}

}
