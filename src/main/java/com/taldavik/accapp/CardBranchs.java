/*
 * Provides the edit card for rows of the Branchs table, holding contact text, map coordinates,
 * print information and a linked store. The text widgets and the store picker are cleared, loaded
 * from a cursor and bound to a statement, following the column order of setStartFields. One image
 * button fills the coordinates from the device's location, and another opens a Google Maps query
 * for the typed coordinates.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbClass;
import com.dalvevex.arbstandard.ArbInternet;

public class CardBranchs extends ArbDbCardGeneral{
	private ArbDBEditText editPhone,
			editMobile,
			editAddress,
			editLatitude,
			editLongitude,
			editEmail,
			editPrintInfo;
	private StoresEdit editStores;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_branchs);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.card_branchs));
			tableName = "Branchs";
			setAllowUser("card_branchs");
			isImageCard = true;
			isColorCard = false;
			isOrderCard = false;
			// Two slots: Materials with no column given, and Groups linked through ParentGUID.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0,"Materials");
			addDeleteTable(1,"Groups", "ParentGUID");
			editPhone = (ArbDBEditText)findViewById(R.id.editPhone);
			editMobile = (ArbDBEditText)findViewById(R.id.editMobile);
			editAddress = (ArbDBEditText)findViewById(R.id.editAddress);
			editLatitude = (ArbDBEditText)findViewById(R.id.editLatitude);
			editLongitude = (ArbDBEditText)findViewById(R.id.editLongitude);
			editEmail = (ArbDBEditText)findViewById(R.id.editEmail);
			editPrintInfo = (ArbDBEditText)findViewById(R.id.editPrintInfo);
			editStores = (StoresEdit)findViewById(R.id.editStores);
			editStores.textViewID = (TextView)findViewById(R.id.textStores);
			// The store picker is wired to this activity so that its chosen GUID and caption text
			// are kept in the card.
			editStores.execute(this);
			((ImageView)findViewById(R.id.imageLocation2)).setOnClickListener(new location_click());
			((ImageView)findViewById(R.id.imageWeb)).setOnClickListener(new web_click());
			isEnableRefreshData = true;
		} catch (Exception e) {
			Global.addError("Acc180", e);
		}
		// Runs after the widgets are bound, and also when the setup above threw.
		super.startSetting();
	}
	
	@Override
	public void setStartFields() {
		try {
			// Eight columns, declared in the same order that addAndModifiedRowFiled binds them.
			addField("Phone", TTypeField.String);
			addField("Mobile", TTypeField.String);
			addField("Address", TTypeField.String);
			addField("Latitude", TTypeField.String);
			addField("Longitude", TTypeField.String);
			addField("Email", TTypeField.String);
			addField("PrintInfo", TTypeField.String);
			addField("StoreGUID", TTypeField.Guid);
		} catch (Exception e) {
			Global.addError("Acc540", e);
		}
	}
	
	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editLatitude.setText("");
			editLongitude.setText("");
			editEmail.setText("");
			editPrintInfo.setText("");
			editStores.clear();
		} catch (Exception e) {
			Global.addError("Acc183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editPhone.setText(c.getStr("Phone"));
			editMobile.setText(c.getStr("Mobile"));
			editAddress.setText(c.getStr("Address"));
			editLatitude.setText(c.getStr("Latitude"));
			editLongitude.setText(c.getStr("Longitude"));
			editEmail.setText(c.getStr("Email"));
			editPrintInfo.setText(c.getStr("PrintInfo"));
			editStores.setGUID(c.getGuid("StoreGUID"));
		} catch (Exception e) {
			Global.addError("Acc1043", e);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int current) {
		// Coordinates are saved as the text typed, with no numeric check. Eight values are bound
		// after the incoming index, so an entry value of 3 returns 11.
		try {
			insert.bindStr(++current, editPhone.getStr());
			insert.bindStr(++current, editMobile.getStr());
			insert.bindStr(++current, editAddress.getStr());
			insert.bindStr(++current, editLatitude.getStr());
			insert.bindStr(++current, editLongitude.getStr());
			insert.bindStr(++current, editEmail.getStr());
			insert.bindStr(++current, editPrintInfo.getStr());
			insert.bindGuid(++current, editStores.getGUID());
		}
		catch (Exception e) {
			Global.addError("Acc578", e);
		}
		return current;
	}
	
	private class location_click implements View.OnClickListener{
		@Override
		public void onClick (View v){
			try {
				ArbDbLocation loc = new ArbDbLocation();
				ArbClass.ArbTLocation get = loc.getLocation(CardBranchs.this);
				// When no location comes back, the coordinates already typed are left as they are.
				if (get != null) {
					editLatitude.setText(Double.toString(get.lat));
					editLongitude.setText(Double.toString(get.lon));
				}
			} catch (Exception e) {
				Global.addError("Acc983", e);
			}
		}
	}

	private class web_click implements View.OnClickListener{
		@Override
		public void onClick (View v){
			// Builds the query from the raw field text. If a field is empty, the query still
			// opens, just with an empty coordinate.
			String s = "http://maps.google.com/maps?q=loc:" + editLatitude.getStr() + ","
					+ editLongitude.getStr();
			ArbInternet.openURL(CardBranchs.this, s);
		}
	}

}
