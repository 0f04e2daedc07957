/*
 * Edits one row of the Prices table, which holds fifteen price columns, Price0 to Price14, each
 * shown in its own edit field. loadCreate inflates the layout and calls startSetting, which looks
 * up the fields and then hands over to the base card's setup. The other overrides serve the base
 * card's record cycle: setStartFields names the columns, getRecordFiled fills the fields from a
 * row, clearRow blanks them, and addAndModifiedRowFiled binds their values for a save. The fifteen
 * columns appear in the same order in each of these methods, and that order must be kept when a
 * column is added or removed.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrices extends ArbDbCardGeneral {

	/**
	 * One editor per price column, numbered like the column names.
	 */
	private ArbDBEditText editPrice0, editPrice1, editPrice2, editPrice3, editPrice4,
			editPrice5, editPrice6, editPrice7, editPrice8, editPrice9, editPrice10,
			editPrice11, editPrice12, editPrice13, editPrice14;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_prices);
		startSetting();

	}

	@Override
	public void startSetting() {

		try {

			((TextView) findViewById(R.id.textTitle))
			.setText(getLang(R.string.card_prices));
			// tableName and the rights key are set here because super.startSetting runs only after
			// this block.
			tableName = "Prices";
			setAllowUser("card_prices");
			editPrice0 = (ArbDBEditText) findViewById(R.id.editPrice0);
			editPrice1 = (ArbDBEditText) findViewById(R.id.editPrice1);
			editPrice2 = (ArbDBEditText) findViewById(R.id.editPrice2);
			editPrice3 = (ArbDBEditText) findViewById(R.id.editPrice3);
			editPrice4 = (ArbDBEditText) findViewById(R.id.editPrice4);
			editPrice5 = (ArbDBEditText) findViewById(R.id.editPrice5);
			editPrice6 = (ArbDBEditText) findViewById(R.id.editPrice6);
			editPrice7 = (ArbDBEditText) findViewById(R.id.editPrice7);
			editPrice8 = (ArbDBEditText) findViewById(R.id.editPrice8);
			editPrice9 = (ArbDBEditText) findViewById(R.id.editPrice9);
			editPrice10 = (ArbDBEditText) findViewById(R.id.editPrice10);
			editPrice11 = (ArbDBEditText) findViewById(R.id.editPrice11);
			editPrice12 = (ArbDBEditText) findViewById(R.id.editPrice12);
			editPrice13 = (ArbDBEditText) findViewById(R.id.editPrice13);
			editPrice14 = (ArbDBEditText) findViewById(R.id.editPrice14);
			isEnableRefreshData = true;

		} catch (Exception e) {
			Global.addError("Acc189", e);
		}
		// Runs even if the lookups above threw, since the try ends before it; any editor not yet
		// found then stays null.
		super.startSetting();

	}

	@Override
	public void setStartFields() {

		// Registered as Price fields; this order is the order addAndModifiedRowFiled binds in.
		addField("Price0", TTypeField.Price);
		addField("Price1", TTypeField.Price);
		addField("Price2", TTypeField.Price);
		addField("Price3", TTypeField.Price);
		addField("Price4", TTypeField.Price);
		addField("Price5", TTypeField.Price);
		addField("Price6", TTypeField.Price);
		addField("Price7", TTypeField.Price);
		addField("Price8", TTypeField.Price);
		addField("Price9", TTypeField.Price);
		addField("Price10", TTypeField.Price);
		addField("Price11", TTypeField.Price);
		addField("Price12", TTypeField.Price);
		addField("Price13", TTypeField.Price);
		addField("Price14", TTypeField.Price);

	}

	@Override
	public void clearRow(boolean isClearGuid) {
		// Base clearing runs first, then each price editor is emptied.
		super.clearRow(isClearGuid);

		try {

			// Blank text is used rather than a zero, so a cleared card shows empty fields.
			editPrice0.setText("");
			editPrice1.setText("");
			editPrice2.setText("");
			editPrice3.setText("");
			editPrice4.setText("");
			editPrice5.setText("");
			editPrice6.setText("");
			editPrice7.setText("");
			editPrice8.setText("");
			editPrice9.setText("");
			editPrice10.setText("");
			editPrice11.setText("");
			editPrice12.setText("");
			editPrice13.setText("");
			editPrice14.setText("");
		} catch (Exception e) {
			Global.addError("Acc183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor recordset) {

		try {

			// Each column is read as a double and shown through setPrice; a failure on one column
			// is logged and leaves the editors after it unchanged.
			editPrice0.setPrice(recordset.getDouble("Price0"));
			editPrice1.setPrice(recordset.getDouble("Price1"));
			editPrice2.setPrice(recordset.getDouble("Price2"));
			editPrice3.setPrice(recordset.getDouble("Price3"));
			editPrice4.setPrice(recordset.getDouble("Price4"));
			editPrice5.setPrice(recordset.getDouble("Price5"));
			editPrice6.setPrice(recordset.getDouble("Price6"));
			editPrice7.setPrice(recordset.getDouble("Price7"));
			editPrice8.setPrice(recordset.getDouble("Price8"));
			editPrice9.setPrice(recordset.getDouble("Price9"));
			editPrice10.setPrice(recordset.getDouble("Price10"));
			editPrice11.setPrice(recordset.getDouble("Price11"));
			editPrice12.setPrice(recordset.getDouble("Price12"));
			editPrice13.setPrice(recordset.getDouble("Price13"));
			editPrice14.setPrice(recordset.getDouble("Price14"));
		} catch (Exception e) {
			Global.addError("Acc1056", e);
		}

	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stat, int count) {
		// Each value goes to the parameter after the caller's last one; with count 10 on entry the
		// prices bind to 11 through 25, and 25 is returned for the caller to continue from.
		count++;
		try {

			stat.bindDouble(count, editPrice0.getDouble());
			count++;
			stat.bindDouble(count, editPrice1.getDouble());
			count++;
			stat.bindDouble(count, editPrice2.getDouble());
			count++;
			stat.bindDouble(count, editPrice3.getDouble());
			count++;
			stat.bindDouble(count, editPrice4.getDouble());
			count++;
			stat.bindDouble(count, editPrice5.getDouble());
			count++;
			stat.bindDouble(count, editPrice6.getDouble());
			count++;
			stat.bindDouble(count, editPrice7.getDouble());
			count++;
			stat.bindDouble(count, editPrice8.getDouble());
			count++;
			stat.bindDouble(count, editPrice9.getDouble());
			count++;
			stat.bindDouble(count, editPrice10.getDouble());
			count++;
			stat.bindDouble(count, editPrice11.getDouble());
			count++;
			stat.bindDouble(count, editPrice12.getDouble());
			count++;
			stat.bindDouble(count, editPrice13.getDouble());
			count++;
			stat.bindDouble(count, editPrice14.getDouble());

		} catch (Exception e) {
			Global.addError("Acc582", e);
		}
		// If a bind throws, the index returned is the one reached so far, fewer than fifteen past
		// the entry value.
		return count;
	}

}
