/*
 * Shows bills in a box list that is always labelled by the Name column, and colours each row from
 * its bill state, bill type and printer fields. execute replaces whatever text field the caller
 * passes before delegating to the base adapter. loadRow is the per-row hook and only sets the row
 * colour.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosSearchAdapter extends ArbDbBoxAdapter {

	// -----------------------------------------------------------------------------------------------------------
	// execute
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(ArbDbStyleActivity context, Dialog dialog, ArbDbSQL con,
			String selectSQL, boolean isShowCode, String defPath,
			String textField, int boxField, boolean isShowImage) {
		textField = "Name";
		super.execute(context, dialog, con, selectSQL, isShowCode, defPath,
				textField, boxField, isShowImage);
	}

	// -----------------------------------------------------------------------------------------------------------
	// loadRow
	// -----------------------------------------------------------------------------------------------------------
	@Override
	public void loadRow(ArbDbCursor cursor, int index) {
		try {
		
			// If any of these columns cannot be read, the exception is logged under Acc356 and the
			// row keeps the colour it already had.
			int stateBill = cursor.getInt("StateBill");
			int typeBill = cursor.getInt("TypeBill");
			int Printer = cursor.getInt("Printer");
	
			// row colour depends on bill state, bill type and printer
			if (stateBill == 0) {
				// Only state 0 looks at type and printer: type 3 wins over a printer value above
				// zero, and anything else stays white. States 1, 2 and 3 each get their own
				// colour, and any other state is white.
				if (typeBill == 3)
					row[index].color = 0xffcba675;
				else if (Printer > 0)
					row[index].color = 0xfff39200;
				else
					row[index].color = Color.WHITE;
			}
	
			else if (stateBill == 1)
				row[index].color = 0xffb7d167;
			else if (stateBill == 2)
				row[index].color = 0xffacc8e1;
			else if (stateBill == 3)
				row[index].color = 0xffe77980;
			else
				row[index].color = Color.WHITE;
			
		} catch (Exception e) {
			Global.addError("Acc356", e);
		}
	}
}
