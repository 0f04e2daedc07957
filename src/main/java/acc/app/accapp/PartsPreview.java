package acc.app.accapp;

import common.AppState;
import common.ReportData;

import acc.db.arbdatabase.AppSettings2;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

/**
 * Formats each parts-report row and fills the total and quantity summaries.
 */
public class PartsPreview extends ReportPreview {

	@Override
	public final void formatRows(ReportData reportData) {
		double qty;
		double price;

		try {
			double totalQty = 0;
			double grandTotal = 0;
			
			for (int i = 0; i < reportData.cells[1].length; i++) {
				// When enabled, column 4 becomes "code-name", e.g. "P12-Bolt".
				if (AppSettings2.showPartCode == true) {
					reportData.cells[4][i] = reportData.cells[3][i] + "-"
							+ reportData.cells[4][i];
				}
			
				qty = ArbConvert.StrToDouble(reportData.cells[5][i]);
				double total = ArbConvert.StrToDouble(reportData.cells[7][i]);
				
				// Unit price is total / qty, e.g. 150 / 4 = 37.5. Zero quantity gives price 0
				// instead of dividing by zero.
				if (qty== 0.0)
					price = 0.0;
				else
				    price = total / qty;
				
				reportData.cells[6][i] = AppState
						.formatNumber(price, false);
				reportData.cells[5][i] = AppState
						.formatQty(qty, false);
				reportData.cells[7][i] = AppState
						.formatNumber(total, false);
				reportData.rows[i].name =  reportData.cells[11][i];
				reportData.rows[i].notes =  reportData.cells[12][i];
					
				// Totals are parsed back from the formatted text, so any rounding done by
				// formatting carries into them.
				grandTotal += ArbConvert.StrToDouble(reportData.cells[7][i]);
				totalQty += ArbConvert.StrToDouble(reportData.cells[5][i]);
			}
			
			String name = acc.db.arbdatabase.AppContext
					.getString(R.string.total);

			setSummaryText(0, name + ": " + AppState.formatNumber(grandTotal, false));

			name = acc.db.arbdatabase.AppContext
					.getString(R.string.qty);
			
			setSummaryText(1, name + ": " + AppState.formatNumber(totalQty, false));
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc366", ex);
		}
	}

}
