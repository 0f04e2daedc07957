/*
 * Builds the list of sale units for one material and shows their names, marking the default unit
 * in blue. The constructor reads the material's row once and picks a price for each unit from a
 * price column prefix, the last purchase cost or the customer's last sale. It then packs the named
 * units into a compact rows array. The accessors map a list position to that unit's price, factor,
 * name or slot id, and getView paints the position equal to rowDef blue.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class UnitsAdapter extends BaseAdapter
{
	/**
	 * Compacted unit list: position 0 always holds the first unit and later positions hold only
	 * units with a name, so a list position and the unit's slot id can differ.
	 */
	public  ArbDbClass.TUnitsRow[] rows;
	private ArbDbStyleActivity     act;
	/**
	 * Currency of the material, overwritten from its row when the row is found; these public
	 * fields are read after construction.
	 */
	public  String                 currencyGUID = "00000000-0000-0000-0000-000000000000";
	public  double                 currencyVal  = 1;
	/**
	 * Number of filled entries in rows; it stays 0 when the constructor returns early or fails, so
	 * every count method then reports an empty list.
	 */
	public  int                    rowCount     = 0;
	/**
	 * List position of the default unit, taken from DefUnit and compared with the position in
	 * getView.
	 */
	public  int                    rowDef       = 0;
	 

	/**
	 * priceKey selects the pricing: a column prefix, "0", "LAST" or "LASTCUSTOM"; custGUID is used
	 * only with "LASTCUSTOM". Errors are logged and leave the adapter in whatever state it had
	 * reached.
	 */
	public UnitsAdapter(ArbDbStyleActivity aActivity, String aMaterialGUID, String priceKey, String custGUID)
	{
		try 
		{
			act = aActivity;
			
			// For this fixed GUID no query runs, so rows stays null and rowCount stays 0.
			if (aMaterialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				rowCount = 0;
				return;
			}
			
			ArbDbCursor dr = null;
			String sql = "";
			
			// With priceKey "0" or "LASTCUSTOM" every read price is 0. Otherwise priceKey is a column prefix, so "P"
			// reads P, P2, P3, P4 and P5 as Price1 to Price5.
			if (priceKey.equals("0") || priceKey.toUpperCase().equals("LASTCUSTOM")) {
				sql  = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, ";
				sql += " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
			} else {
				sql  = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, ";
				sql += priceKey + " as Price1, " + priceKey + "2 as Price2, " + priceKey + "3 as Price3, " + priceKey + "4 as Price4, " + priceKey + "5 as Price5 ";
			}
			sql += " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5, CurrencyGUID, CurrencyVal from Materials ";
			// Single quotes in the material GUID are doubled so the value stays inside the SQL
			// string literal.
			sql += " where GUID = '" +  aMaterialGUID.replace("'", "''") + "' ";
			int rowRef = 0;
			String Unity="";
			String Unit2="";
			String Unit3="";
			String Unit4="";
			String Unit5="";
			// Factors default to 1, prices to 0 and names to empty, and they keep these values
			// when the material row is not found.
			double Unit2Fact = 1;
			double Unit3Fact = 1;
			double Unit4Fact = 1;
			double Unit5Fact = 1;
			double Price1=0;
			double Price2=0;
			double Price3=0;
			double Price4=0;
			double Price5=0;
			String Barcode1="";
			String Barcode2="";
			String Barcode3="";
			String Barcode4="";
			String Barcode5="";
			
			try {
				dr = Global.conSync().rawQuery(sql); 
				dr.moveToFirst();
				if(dr.isAfterLast()==false) {
					rowDef = dr.getInt("DefUnit");
					Unity = dr.getStr("Unity");
					Unit2 = dr.getStr("Unit2");
					Unit3 = dr.getStr("Unit3");
					Unit4 = dr.getStr("Unit4");
					Unit5 = dr.getStr("Unit5");
					Unit2Fact = dr.getDouble("Unit2Fact");
					Unit3Fact = dr.getDouble("Unit3Fact");
					Unit4Fact = dr.getDouble("Unit4Fact");
					Unit5Fact = dr.getDouble("Unit5Fact");
					Price1 = dr.getDouble("Price1");
					Price2 = dr.getDouble("Price2");
					Price3 = dr.getDouble("Price3");
					Price4 = dr.getDouble("Price4");
					Price5 = dr.getDouble("Price5");
					Barcode1 = dr.getStr("Barcode");
					Barcode2 = dr.getStr("Barcode2");
					Barcode3 = dr.getStr("Barcode3");
					Barcode4 = dr.getStr("Barcode4");
					Barcode5 = dr.getStr("Barcode5");
					currencyGUID = dr.getGuid("CurrencyGUID");
					currencyVal  = dr.getDouble("CurrencyVal");
					
					// With "LAST" the prices read by the query are replaced. The last purchase
					// cost becomes the first unit's price, and each other unit scales it by its
					// factor, so a cost of 10 with Unit2Fact 12 gives Price2 120.
					if (priceKey.toUpperCase().equals("LAST")) {
						Price1 = Materials.getCostLastPurchase(aMaterialGUID, false, true, "", "");
						Global.addMes("LAST" +  Double.toString(Price1));
						Price2 = Price1 * Unit2Fact;
						Price3 = Price1 * Unit3Fact;
						Price4 = Price1 * Unit4Fact;
						Price5 = Price1 * Unit5Fact;
					}
					// Each of the five calls asks for the customer's last sale price for one unit
					// slot, 0 to 4. When custGUID equals the fixed constant, the prices keep the
					// zeros the query returned.
					if (priceKey.toUpperCase().equals("LASTCUSTOM") && !custGUID.equals("00000000-0000-0000-0000-000000000000")) {
						Price1 = Materials.getLastCustSales(aMaterialGUID, 0,  custGUID);
						Price2 = Materials.getLastCustSales(aMaterialGUID, 1,  custGUID);
						Price3 = Materials.getLastCustSales(aMaterialGUID, 2,  custGUID);
						Price4 = Materials.getLastCustSales(aMaterialGUID, 3,  custGUID);
						Price5 = Materials.getLastCustSales(aMaterialGUID, 4,  custGUID);
						Global.addMes("LastCustom" +  Double.toString(Price1));
						
						// Fall back to the consumer price where the customer has no previous sale
						if (Price1 == 0) Price1 = dr.getDouble("ConsumerHold");
						if (Price2 == 0) Price2 = dr.getDouble("Consumer2Hold");
						if (Price3 == 0) Price3 = dr.getDouble("Consumer3Hold");
						if (Price4 == 0) Price4 = dr.getDouble("Consumer4Hold");
						if (Price5 == 0) Price5 = dr.getDouble("Consumer5Hold");
					}
					
					// The first unit always exists; count the named additional units
					if (!Unit2.equals("")) rowRef = 2;  else rowRef = 1;
					// With Unit2 "Box", Unit3 empty, Unit4 "Pack" and Unit5 empty, rowRef goes
					// from 2 to 3.
					if (!Unit3.equals("")) rowRef++;
					if (!Unit4.equals("")) rowRef++;
					if (!Unit5.equals("")) rowRef++;
				}
			} finally {
				if(dr!=null) dr.close();
			}
			
			// A DefUnit outside the list, such as 4 with three units, falls back to the first
			// unit. This check runs after the cursor is closed.
			if (rowDef>=rowRef) {
				rowDef = 0;
			}

			// The array is sized to the unit count, and the first unit is always written at index
			// 0.
			rows = new ArbDbClass.TUnitsRow[rowRef];

			if (!Unity.equals("")) {
				rows[0] = new ArbDbClass.TUnitsRow();
				rows[0].name  = Unity;
				rows[0].id    = 0;
				rows[0].fact  = 1;
				rows[0].price = Price1;
				rows[0].barcode = Barcode1;
			} else {
				rows[0] = new ArbDbClass.TUnitsRow();
				// An unnamed first unit gets the localized first-unit label only when other units
				// exist to tell it from; as the only unit its name stays empty.
				if (rowRef>1)
					rows[0].name  = Global.getLang(R.string.first_unit);
				else 
					rows[0].name  = "";
				rows[0].id    = 0;
				rows[0].fact  = 1;
				rows[0].price = Price1;
				rows[0].barcode = Barcode1;
			}

			// From here rowRef is the index of the last filled entry, so each named unit takes the
			// next free index while id keeps its slot 0 to 4. With Unit2 empty and Unit3 named,
			// Unit3 lands at index 1 with id 2.
			rowRef = 0;

			if (!Unit2.equals("")) {
				rows[1] = new ArbDbClass.TUnitsRow();
				rows[1].name  = Unit2;
				rows[1].id    = 1;
				rows[1].fact  = Unit2Fact;
				rows[1].price = Price2;
				rows[1].barcode = Barcode2;
				rowRef = 1;
			}

			if (!Unit3.equals("")) {
				rowRef++;
				rows[rowRef] = new ArbDbClass.TUnitsRow();
				rows[rowRef].name  = Unit3;
				rows[rowRef].id    = 2;
				rows[rowRef].fact  = Unit3Fact;
				rows[rowRef].price = Price3;
				rows[rowRef].barcode = Barcode3;
			}
			if (!Unit4.equals("")) { 
				rowRef++;
				rows[rowRef] = new ArbDbClass.TUnitsRow();
				rows[rowRef].name  = Unit4;
				rows[rowRef].id    = 3;
				rows[rowRef].fact  = Unit4Fact;
				rows[rowRef].price = Price4;
				rows[rowRef].barcode = Barcode4;
			}
			
			if (!Unit5.equals("")) { 
				rowRef++;
				rows[rowRef] = new ArbDbClass.TUnitsRow();
				rows[rowRef].name  = Unit5;
				rows[rowRef].id    = 4;
				rows[rowRef].fact  = Unit5Fact;
				rows[rowRef].price = Price5;
				rows[rowRef].barcode = Barcode5;
			}

			// The last index plus one gives the entry count, which equals the array length.
			rowCount = rowRef + 1;
		} catch (Exception ex) {
			Global.addError("Acc494", ex);
		}
	}

	public int getCountRow() {
		return rowCount;
	} 

	/**
	 * Same value as getCount, returned as a double.
	 */
	public double getTotalRows()
	{
		return rowCount;
	}

	public int getCount()
	{
		return rowCount;
	}

	/**
	 * Returns the position itself rather than the unit; unit data comes from getPrice, getFact,
	 * getName and getID.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}


	/**
	 * Uses the holder pattern: a new row inflates box_units once and stores its TextView in the
	 * view's tag, while a recycled row reuses that holder. A position past the array, or one with
	 * no entry, shows an empty name.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutView holder;
		View row = convertView;
		try
		{
			LayoutInflater inflater = act.getLayoutInflater();
			if (convertView == null)
			{
				holder = new LayoutView();
				row = inflater.inflate(R.layout.box_units, null);
				holder.textName = (TextView) row.findViewById(R.id.textName);
				Global.setSizeTextView(holder.textName);
				
				row.setTag(holder);
			}
			else
			{
				row = convertView;
				holder = (LayoutView) row.getTag();
			}

			if (rows.length > position && rows[position]!=null) {
				holder.textName.setText(rows[position].name);
			} else {
				holder.textName.setText("");
			}
			
			if (rowDef == position) {
				holder.setTextColor(Color.BLUE);
			} else {
				holder.setTextColor(Color.BLACK);
			}
			
		}  catch(Exception ex) { 
			Global.addError("Acc936", ex, "position: " + Integer.toString(position)); 
		}
		return row;
	}


	public void refresh()
	{
		try
		{
			notifyDataSetChanged();
		} catch(Exception ex) { 
			Global.addError("Acc029", ex); 
		}
	}

	/**
	 * Returns the price at a list position, or 0 for a position past the end. A negative position
	 * throws, is logged and also gives 0.
	 */
	public double getPrice(int pos) {
		try {
			if (pos<rows.length) 
				return rows[pos].price;
		} catch(Exception ex) {
			Global.addError("Acc030", ex);
			return 0;
		}
		return 0;
	}
	
	/**
	 * Factor at a list position: 0 when rows is null, and 1 for a position past the end or when
	 * access fails.
	 */
	public double getFact(int pos) {
		try {
			if (rows==null) return 0;

			if (pos<rows.length) 
				return rows[pos].fact;
		} catch(Exception ex) {
			Global.addError("Acc031", ex);
			return 1;
		}
		return 1;
	}

	/**
	 * Name at a list position, or an empty string when rows is null, the position is past the end
	 * or access fails.
	 */
	public String getName(int pos) {
		try {
			if (rows==null) return "";

			if (pos<rows.length) 
				return rows[pos].name;
		} catch(Exception ex) {
			Global.addError("Acc032", ex);
			return "";
		}
		return "";
	}

	/**
	 * Slot id, 0 to 4, of the unit column the entry was built from; 0 when rows is null, the
	 * position is out of range or access fails.
	 */
	public int getID(int pos) {
		try {
			if (rows==null) return 0;

			if (pos<rows.length) 
				return rows[pos].id;
		} catch(Exception ex) {
			Global.addError("Acc033", ex);
			return 0;
		}
		return 0;
	} 

	/**
	 * Holder cached in each row view's tag so getView finds the TextView without searching the
	 * layout again.
	 */
	private class LayoutView
	{ 
		TextView textName;
		
		public void setTextColor(int color) {
			textName.setTextColor(color); 
		}  
	}
}
