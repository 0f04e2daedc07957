/*
 * Keeps an order's lines in memory for a point-of-sale screen and shows them as rows of a
 * ListView. Lines are loaded from the PosItems table by fillSQL, and held items are appended after
 * them by excute. The selected row (selectRow) is changed by taps or by the screen's buttons
 * through methods such as setAddQty, setMinusQty, setQty and setPrice. saveDetails and sendDetails
 * write the lines back and adjust stock, while getCustomerScreen and setCustomerScreen turn the
 * lines into a text string and back again for a second display. The shared state is the rows array
 * with rowCount, selectRow, the order round held in numberOrder and the base class's list of rows
 * marked for deletion. The constructor must run first, then startSetting, before any row is drawn
 * or edited.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Edits are limited by order round: a row from an earlier round can be edited only when isEditRow2
 * allows it, and getView colours and locks each row by the same test.
 */
public class PosAdapter extends DetailsMaterialAdapter {
	/**
	 * Table that every query, insert and delete in this class uses for the line records.
	 */
	private String tableName = "PosItems";
	/**
	 * Layout resource that getView inflates for each row; it stays 0 until startSetting sets it.
	 */
	private int detailsID = 0;
	/**
	 * When true, tapping the row that is already selected opens the row editor through the list's
	 * item-click listener, and getView attaches no click handlers to the individual cells.
	 */
	private boolean isEditRow = false;
	/**
	 * Current order round. Rows whose numberOrder differs from it count as already sent, so
	 * isEditRow2 and getView treat them as locked unless printer is 0 or isModify is set. fillSQL
	 * sets it to the highest stored round plus one.
	 */
	public int numberOrder = 0;
	/**
	 * Both flags start true and are switched off only in Customer mode. Remove one hides the
	 * remove/plus/minus controls and the other hides the total cell.
	 */
	private boolean isLinearRemoveView = true;
	private boolean isLinearTotalView = true;
	// set by startSetting, and by the POS menu's change of style
	boolean isTouchPos = false;

	/**
	 * Set when this adapter feeds the customer display; in touch mode it hides the plus, minus and
	 * remove images on each row.
	 */
	public boolean isScreenCust = false;
	/**
	 * When true, setMinusQty may bring a quantity down to exactly 0.
	 */
	public boolean isShowGift = true;
	/**
	 * When true, setMinusQty may push a quantity below 0, and checkNegativeItemsPos stops refusing
	 * negative lines.
	 */
	public boolean isAllowCancel = true;
	/**
	 * The owning screen. It is used for store GUIDs, totals, dialogs and UI-thread posting; every
	 * method that dereferences it without a check assumes it is not null.
	 */
	private PosBase act;
	
	/**
	 * numberOrder starts at 1 so that rows added before any load count as the current round. The
	 * item-click listener is registered here, once per adapter.
	 */
	public PosAdapter(PosBase act, ListView list) {
		numberOrder = 1;
		this.list = list;
		this.act = act;
		this.actDetails = act;
		// The colour is read from Global.act rather than from act, so the shared activity must
		// already exist when the adapter is built.
		colorNegative = Global.act.getResources().getColor(R.color.arb_db_mat_negative);
		
		try {
			// A failure here only logs its code; the adapter is still built, but the list gets no
			// item-click handling.
			setListSetting();
		} catch (Exception ex) {
			Global.addError("Acc817", ex);
		}
	}
	
	/**
	 * Copies the column and VAT flags from the POS pattern and then loads the lines of parentGUID.
	 * It passes excute a held count of 0, so only stored rows are loaded here and rowsHold adds
	 * nothing. Any exception is logged and leaves the adapter partly set up.
	 */
	public void startSetting(
			ArbDbClass.MaterialItems[] rowsHold,
			String parentGUID,
			int detailsID,
			String priceField,
			boolean isEditRow,
			ArbDbClass.PosPatterns pos,
			boolean isTouchPos) {
		numberOrder = 1;
		this.isTouchPos = isTouchPos;
		this.isEditRow = isEditRow;
		isChangePrice = pos.isChangePrice;
		
		try {
			// Customer mode turns off the remove controls and the total column; nothing here turns
			// them back on for the later modes.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) {
				isLinearRemoveView = false;
				isLinearTotalView = false;
			}
			
			// The selection and the delete marks are cleared before the reload, so they never
			// point into the rows array that excute is about to replace.
			selectRow = -1;
			clearDeleteDetails();
			this.detailsID = detailsID;
			
			isFieldUnity = pos.isFieldUnity;
			isFieldBarcode = pos.isFieldBarcode;
			isFieldNotes = pos.isFieldNotes;
			isFieldVAT = pos.isFieldVAT;
			isFieldVATCelsius = pos.isFieldVATCelsius;
			isFieldBonusQty = pos.isFieldBonusQty;
			isFieldDisc = pos.isFieldDisc;
			isFieldDiscCelsius = pos.isFieldDiscCelsius;
			isFieldExtra = pos.isFieldExtra;
			isFieldExtraCelsius = pos.isFieldExtraCelsius;
			isCalVAT = pos.isCalVAT;
			isReadOnlyVAT = pos.isReadOnlyVAT;
			isShowGift = pos.isShowGift;
			isAllowCancel = pos.isAllowCancel;
			
			this.priceField = priceField;
			
			rowColor1 = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			
			//Filldb
			excute(rowsHold, 0, parentGUID, priceField, true);
		} catch (Exception ex) {
			Global.addError("Acc796", ex);
		}
	}
	
	/**
	 * One listener serves the whole list. The first tap on a row selects it and redraws; a second
	 * tap on the same row opens the editor, but only when isEditRow is set and the row passes
	 * isEditRow2.
	 */
	public void setListSetting() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (selectRow !=  position) {
            		selectRow =  position;
            		refresh();
            	} else if (isEditRow) {
            		if (isEditRow2(selectRow)) {
            			editRow();
            		}
            	}
            }
        });
	}
	

	/**
	 * Builds the rows array and returns nothing; i is the last filled index. Stored rows come
	 * first, from the database when isStart is true or kept from the current array otherwise. Then
	 * countHold held items follow. For example, with 3 stored rows and countHold 2, the array has
	 * length 5, i is 2 after filling, and the held items go into indices 3 and 4 with numbers 4
	 * and 5.
	 */
	public void excute(
			ArbDbClass.MaterialItems[] rowsHold,
			int countHold,
			String parentGUID,
			String priceField,
			boolean isStart) {
		int i = -1;
		
		try {
			this.priceField = priceField;
			
			// With the all-zero parent GUID, or when isConfidentialityHigh is set, no stored rows
			// are read. The array is only sized for the held items and i stays -1, so they fill it
			// from index 0.
			if (   parentGUID.equals("00000000-0000-0000-0000-000000000000")
				|| isConfidentialityHigh) {
				rowCount = countHold;
				rows = new ArbDbClass.MaterialItems[rowCount];
			} else {
				if (isStart) {
					// fillSQL sizes the array to the stored count plus countHold and returns the
					// last index it filled.
					i = fillSQL(parentGUID, countHold);
				} else {
					// fillHOLD keeps the first sqlCount rows from the earlier load and drops any
					// previously appended held rows, which are appended again below.
					i = fillHOLD(countHold);
				}
			}
			
			
			// The held objects themselves are placed in the array, not copies, so setting number,
			// numberOrder and isNew here changes the caller's items too. All of them join the
			// current round and are flagged new, which saveDetails uses in its quick-save mode.
			if (rowsHold != null) {
				for (int i2 = 0; i2 < countHold; i2++) {
					i++;
					rows[i] = rowsHold[i2];
					rows[i].number = i + 1;
					rows[i].numberOrder = numberOrder;
					rows[i].isNew = true;
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc040", ex);
		}
	}
	
	/**
	 * Reads the parent's lines from the database into a new rows array that has room for countHold
	 * more items, and returns the index of the last row read (-1 if there were none). Quantities
	 * are turned from stored base units into the line's own unit. When it finishes, numberOrder is
	 * one above the highest stored round.
	 */
	public int fillSQL(String parentGUID, int countHold) {
		int i = -1;
		
		// numberOrder is reset so the loop below can raise it to the highest stored round, and the
		// increment after the loop makes new lines a fresh round. For example, stored rounds 1 and
		// 2 give numberOrder 3, and no stored rows give 1.
		numberOrder = 0;
		try {
			// The Unity column (1 to 4) picks the name, factor and barcode of the material's
			// second to fifth unit; any other value falls back to the base unit with factor 1.
			// Warehouse adds the inventory quantity and the POS quantity of the main store, with a
			// missing row counting as 0.
			String sql = 
				  " select it.Number as Number, it.NumberOrder as NumberOrder, Materials.IncQty "
				+ ", Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse "
				+ " , it.Printer, it.VAT, it.VATCelsius, it.IndexOffer, it.GUID as GUID, it.MaterialGUID as MaterialGUID"
				+ ", Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price "
				+ ", it.Qty as Qty, it.Notes as Notes "
				+ " , it.Unity as UnityID "
				+ " ,case it.Unity "
				+ "   When 1 then Materials.Unit2 "
				+ "   When 2 then Materials.Unit3 "
				+ "   When 3 then Materials.Unit4 "
				+ "   When 4 then Materials.Unit5 "
				+ "   else Materials.Unity "
				+ " end as UnityName "
				+ " ,case it.Unity "
				+ "   When 1 then Materials.Unit2Fact "
				+ "   When 2 then Materials.Unit3Fact "
				+ "   When 3 then Materials.Unit4Fact "
				+ "   When 4 then Materials.Unit5Fact "
				+ "   else 1 "
				+ " end as Fact "
				+ " ,case it.Unity "
				+ "   When 1 then Materials.Barcode2 "
				+ "   When 2 then Materials.Barcode3 "
				+ "   When 3 then Materials.Barcode4 "
				+ "   When 4 then Materials.Barcode5 "
				+ "   else Materials.Barcode "
				+ " end as Barcode "
			    + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
			    + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
			    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
			    + " , Coalesce(Taxes.Type, 0) as TaxType "
				+ " , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius "
				+ " , it.BonusQty "
				+ " , it.VatGUID, Materials.Type as MatType "
				+ " from " + tableName + " as it "
				+ " inner join Materials on Materials.GUID = it.MaterialGUID "
				+ " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + act.getStoreGuidMain() + "') "
				+ " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + act.getStoreGuidMain() + "') "
				+ " left join Taxes on Taxes.GUID = TaxGUID "
				+ " where it.ParentGUID = '" + parentGUID + "' "
				+ " order by it.Number, it.NumberOrder ";
			
			ArbDbCursor con = null;
			try {
				// The cursor is closed in the finally block even when reading fails; the outer
				// catch then logs the error and the index reached so far is returned.
				con = Global.con().rawQuery(sql);
				sqlCount = con.getCountRow();
				rowCount = sqlCount + countHold;
				// sqlCount is kept in the base-class field because fillHOLD later needs to know
				// how many leading rows came from the database.
				rows = new ArbDbClass.MaterialItems[rowCount];
					
		    	con.moveToFirst();
		    	while (!con.isAfterLast()) {
		    		i++;
		    		rows[i] = new ArbDbClass.MaterialItems();
		    		
			    	rows[i].number = i + 1;
			    	rows[i].numberOrder = con.getInt("NumberOrder");
			    	rows[i].guid = con.getGuid("GUID");
			    	rows[i].matGUID = con.getGuid("MaterialGUID");
			    	rows[i].matName = con.getStr("MaterialName");
			    	double fact = con.getDouble("Fact");
			    	// A factor of 0 is replaced with 1 so that the divisions below cannot produce
			    	// infinity or NaN.
			    	if (fact == 0) {
			    		fact = 1;
			    	}
			    	// The stored quantity is in base units; dividing by the factor shows it in the
			    	// line's unit. For example, 24 stored with a box factor of 12 shows as 2.
			    	// saveDetails multiplies it back.
			    	rows[i].qty = con.getDouble("Qty") / fact;
			    	rows[i].fact = fact;
			    	rows[i].price = con.getDouble("Price");
			    	rows[i].notes = con.getStr("Notes");
			    	rows[i].printer = con.getInt("Printer");
			    	rows[i].unityID = con.getInt("UnityID");
			    	rows[i].unityName = con.getStr("UnityName");
			    	rows[i].barcode = con.getStr("Barcode");
			    	rows[i].incQty = con.getDouble("IncQty");
			    	rows[i].matType = con.getInt("MatType");
			    	rows[i].vat = con.getDouble("VAT");
			    	rows[i].vatCelsius = con.getDouble("VATCelsius");
			    	rows[i].indexOffer = con.getInt("IndexOffer");
			    	rows[i].warehouse1 = con.getDouble("Warehouse");
			    	rows[i].disc = con.getDouble("Disc");
			    	rows[i].discCelsius = con.getDouble("DiscCelsius");
			    	rows[i].extra = con.getDouble("Extra");
			    	rows[i].extraCelsius = con.getDouble("ExtraCelsius");
			    	rows[i].bonusQty = con.getDouble("BonusQty") / fact;
			    	
					//NumberOrder
			    	if (rows[i].numberOrder > numberOrder) {
			    		numberOrder = rows[i].numberOrder;
			    	}
	
			    	// With modify-after-printing allowed, every loaded row is flagged isModify,
			    	// which makes isEditRow2 and getView treat it as editable.
			    	if (Setting.isAllowModifyAfterPrinting) {
			    		rows[i].isModify = true;
			    	}
	
			    	//Tax
			    	if (isCalVAT) {
			    		// Tax data is read only when isCalVAT is set; otherwise the tax fields
			    		// keep the defaults of a new MaterialItems.
			    		rows[i].taxPrice = con.getDouble("TaxPrice");
			    		rows[i].taxType = con.getInt("TaxType");
			    		double taxPrice = con.getDouble("TaxPrice");
			    		int taxType = con.getInt("TaxType");
			    		
			    		rows[i].taxGUID = con.getGuid("VatGUID");
			    		rows[i].taxName = con.getStr("TaxName");
			    		// The line's own VatGUID takes precedence; the all-zero GUID falls back to
			    		// the joined tax GUID.
			    		if (rows[i].taxGUID.equals("00000000-0000-0000-0000-000000000000")) {
				    		rows[i].taxGUID = con.getGuid("TaxGUID");
			    		}
				    	// A rate is filled in only for rows that stored a VAT amount but no rate.
				    	// It is negated when taxType is 0, and it is kept only if recomputing VAT
				    	// on price*qty+extra-disc at that rate gives the stored amount, the two
				    	// being compared after multiplying by 100. If they do not match, the rate
				    	// is set back to 0.
				    	if (   rows[i].vatCelsius == 0
					    	&& taxPrice != 0
					    	&& rows[i].vat != 0) {
				    		rows[i].vatCelsius = taxPrice;
				    		if (taxType == 0) {
				    			rows[i].vatCelsius = rows[i].vatCelsius * -1;
				    		}
				    		double calVAT = Global.getCalcVAT(
				    				rows[i].price * rows[i].qty
				    				+ rows[i].extra
				    				- rows[i].disc,
				    						rows[i].vatCelsius) * 100 - rows[i].vat * 100;
				    		if (!Global.isBalanceZero(calVAT)) {
				    			rows[i].vatCelsius = 0;
				    		}
				    	}
			    	}
			    	
			    	con.moveToNext();
		    	}
		    	
		    	// Runs after the last row so that items added from now on get a round higher than
		    	// any stored one.
		    	numberOrder++;
			} finally {
		        if (con != null) {
		        	con.close();
		        }
			}
		} catch (Exception ex) {
			Global.addError("Acc971", ex);
		}
		return i;
	}
    
	/**
	 * Rebuilds the rows array with room for countHold new items while keeping the first sqlCount
	 * rows, and returns sqlCount-1 as the last kept index. Each kept row is copied field by field
	 * into a new MaterialItems, and only the fields listed are carried; any other field of a kept
	 * row, such as isNew or isModify, takes the value of a new MaterialItems.
	 */
	public int fillHOLD(int countHold) {
		int i = -1;
		
		try {
			// A temporary copy is needed because rows is reallocated below, and copying straight
			// from the old array would lose it once the field is replaced.
			ArbDbClass.MaterialItems[] rowsTemp = new ArbDbClass.MaterialItems[sqlCount];
			for (int i2 = 0; i2 < sqlCount; i2++) {
				rowsTemp[i2] = new ArbDbClass.MaterialItems();
				rowsTemp[i2].number = rows[i2].number;
				rowsTemp[i2].numberOrder = rows[i2].numberOrder;
				rowsTemp[i2].guid = rows[i2].guid;
				rowsTemp[i2].matGUID = rows[i2].matGUID;
				rowsTemp[i2].matName = rows[i2].matName;
				rowsTemp[i2].qty = rows[i2].qty;
				rowsTemp[i2].fact = rows[i2].fact;
				rowsTemp[i2].price = rows[i2].price;
				rowsTemp[i2].notes = rows[i2].notes;
				rowsTemp[i2].printer = rows[i2].printer;
				rowsTemp[i2].unityID = rows[i2].unityID;
				rowsTemp[i2].unityName = rows[i2].unityName;
				rowsTemp[i2].barcode = rows[i2].barcode;
				rowsTemp[i2].incQty = rows[i2].incQty;
				rowsTemp[i2].taxGUID = rows[i2].taxGUID;
				rowsTemp[i2].matType = rows[i2].matType;
				rowsTemp[i2].taxName = rows[i2].taxName;
				rowsTemp[i2].taxPrice = rows[i2].taxPrice;
				rowsTemp[i2].taxType = rows[i2].taxType;
				rowsTemp[i2].vat = rows[i2].vat;
				rowsTemp[i2].vatCelsius = rows[i2].vatCelsius;
				rowsTemp[i2].warehouse1 = rows[i2].warehouse1;
				rowsTemp[i2].indexOffer = rows[i2].indexOffer;
				rowsTemp[i2].disc = rows[i2].disc;
				rowsTemp[i2].discCelsius = rows[i2].discCelsius;
				rowsTemp[i2].extra = rows[i2].extra;
				rowsTemp[i2].extraCelsius = rows[i2].extraCelsius;
				rowsTemp[i2].bonusQty = rows[i2].bonusQty;
				rowsTemp[i2].isOpenMaterials = rows[i2].isOpenMaterials;
				rowsTemp[i2].total = rows[i2].total;
				rowsTemp[i2].totalFinal = rows[i2].totalFinal;
			}
			// The new length must agree with what excute then appends: countHold items after index
			// sqlCount-1.
			rowCount = sqlCount + countHold;
			rows = new ArbDbClass.MaterialItems[rowCount];
			
			for (int i2 = 0; i2 < sqlCount; i2++) {
				i++;
				rows[i] = new ArbDbClass.MaterialItems();
		    	rows[i].number = rowsTemp[i2].number;
		    	rows[i].numberOrder = rowsTemp[i2].numberOrder;
		    	rows[i].guid = rowsTemp[i2].guid;
		    	rows[i].matGUID = rowsTemp[i2].matGUID;
		    	rows[i].matName = rowsTemp[i2].matName;
		    	rows[i].qty = rowsTemp[i2].qty;
		    	rows[i].fact = rowsTemp[i2].fact;
		    	rows[i].price = rowsTemp[i2].price;
		    	rows[i].notes = rowsTemp[i2].notes;
		    	rows[i].printer = rowsTemp[i2].printer;
		    	rows[i].unityID = rowsTemp[i2].unityID;
		    	rows[i].unityName = rowsTemp[i2].unityName;
		    	rows[i].barcode = rowsTemp[i2].barcode;
		    	rows[i].incQty = rowsTemp[i2].incQty;
		    	rows[i].matType = rowsTemp[i2].matType;
		    	rows[i].taxGUID = rowsTemp[i2].taxGUID;
		    	rows[i].taxName = rowsTemp[i2].taxName;
		    	rows[i].taxPrice = rowsTemp[i2].taxPrice;
		    	rows[i].taxType = rowsTemp[i2].taxType;
		    	rows[i].vat = rowsTemp[i2].vat;
		    	rows[i].vatCelsius = rowsTemp[i2].vatCelsius;
		    	rows[i].indexOffer = rowsTemp[i2].indexOffer;
		    	rows[i].warehouse1 = rowsTemp[i2].warehouse1;
		    	rows[i].disc = rowsTemp[i2].disc;
		    	rows[i].discCelsius = rowsTemp[i2].discCelsius;
		    	rows[i].extra = rowsTemp[i2].extra;
		    	rows[i].extraCelsius = rowsTemp[i2].extraCelsius;
		    	rows[i].bonusQty = rowsTemp[i2].bonusQty;
		    	rows[i].isOpenMaterials = rowsTemp[i2].isOpenMaterials;
		    	rows[i].total = rowsTemp[i2].total;
		    	rows[i].totalFinal = rowsTemp[i2].totalFinal;
			}
		} catch (Exception ex) {
			Global.addError("Acc205", ex);
		}
		return i;
	}

	/**
	 * Adds one to the printer count of the first row whose line GUID matches. Once the count is
	 * above 0, the printer test in isEditRow2 no longer makes that row editable, and getView draws
	 * it as printed.
	 */
	public void setPrinter(String GUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (rows[i].guid.equals(GUID)) {
					rows[i].printer++;
					break;
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc236", ex);
		}
	}
	
	/**
	 * Matches on the line's own GUID, not the material GUID. It selects and scrolls to the row and
	 * sends the new selection to the customer display; if nothing matches, nothing changes.
	 */
	public void setSelect(String GUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (rows[i].guid.equals(GUID)) {
					selectRow = i;
					list.setSelection(i);
					sendCustomer();
					break;
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc258", ex);
		}
	}

	/**
	 * Unlike the GUID version, this neither checks the index against rowCount nor updates the
	 * customer display.
	 */
	public void setSelect(int index) {
		try {
			selectRow = index;
			list.setSelection(index);
		} catch (Exception ex) {
			Global.addError("Acc258", ex);
		}
	}

	/**
	 * Writes every live line under parentGUID and takes its quantity out of POS stock.
	 * Deleted-marked rows and rows with quantity 0 are skipped. Errors are thrown to the caller,
	 * so a failure midway can leave some rows inserted.
	 */
	public void saveDetails(String parentGUID) throws Exception {
		int i = 0;
		boolean isEditAdd = false;
		
		// Quick-save mode applies only in these three app modes, when orders are saved quickly and
		// modifying after printing is off. In that mode, existing records are kept and only rows
		// flagged isNew are inserted.
		if (   TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
			|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery
			|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
			if (   !Setting.isAllowModifyAfterPrinting
				&& Setting.isSaveOrdersQuickly) {
				isEditAdd = true;
			}
		}
		// Otherwise every stored line of the parent is deleted first (stock included) and all rows
		// are inserted again, so the records end up matching the array.
		if (!isEditAdd) {
			deleteDetails(parentGUID);
		}

		String sql =
			  " insert into " + tableName + " "
			+ " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, VatCelsius, VatGUID, IndexOffer "
			+ ", Notes, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty, TotalFinal"
			+ ", ModifiedDate, UserGUID, ParentGUID) "
			+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", ?, ?, ?) ";
		ArbDbStatement stmt = Global.con().compileStatement(sql);
		for (; i < rowCount; i++) {
			if (   isDeleteDetails(rows[i].guid) == -1
				&& rows[i].qty != 0) {
				if (   !isEditAdd
					|| rows[i].isNew) {
					stmt.bindInt(1, rows[i].number);
					stmt.bindInt(2, rows[i].numberOrder);
					stmt.bindGuid(3, rows[i].guid);
					stmt.bindGuid(4, rows[i].matGUID);
					stmt.bindDouble(5, rows[i].price);
					// Quantities go back to base units, the reverse of fillSQL's division. For
					// example, 2 boxes with factor 12 are stored as 24, and the bonus quantity is
					// converted the same way.
					stmt.bindDouble(6, rows[i].qty * rows[i].fact);
					stmt.bindDouble(7, rows[i].vat);
					stmt.bindDouble(8, rows[i].vatCelsius);
					stmt.bindGuid(9, rows[i].taxGUID);
					stmt.bindInt(10, rows[i].indexOffer);
					stmt.bindStr(11, rows[i].notes);
					stmt.bindInt(12, rows[i].printer);
					stmt.bindInt(13, rows[i].unityID);
					stmt.bindDouble(14, rows[i].disc);
					stmt.bindDouble(15, rows[i].discCelsius);
					stmt.bindDouble(16, rows[i].extra);
					stmt.bindDouble(17, rows[i].extraCelsius);
					stmt.bindDouble(18, rows[i].bonusQty * rows[i].fact);
					stmt.bindDouble(19, rows[i].totalFinal);
					stmt.bindDateTime(20, Global.getDateTimeNow());
					stmt.bindGuid(21, Global.userGUID);
					stmt.bindGuid(22, parentGUID);
					stmt.executeInsert();
		
					// Both the sold quantity and the bonus are passed negated, so POS stock goes
					// down by the base quantity of each inserted line.
					Global.setMaterialQtyPos(
							rows[i].matGUID,
							act.getStoreGuidMain(),
							rows[i].qty * rows[i].fact * -1,
							- 1 * (rows[i].bonusQty * rows[i].fact));
				}
			}
		}
	}

	public void deleteDetails(String parentGUID) throws Exception {
		// The stock for the parent's stored lines is reversed first, and only then are the line
		// records deleted.
		Global.deleteMaterialQty(
				tableName,
				parentGUID,
				act.getStoreGuidMain(),
				false, true);
		String sql = "delete from " + tableName
				+ " where ParentGUID = '" + parentGUID + "'";
        Global.con().execSQL(sql);
	}

	/**
	 * Appends the live lines as a new round under parentGUID and adds their value to the Pos
	 * header totals. Rows that are deleted-marked, have quantity 0 or are flagged isOpenMaterials
	 * are skipped. The local numberOrder hides the field, so the adapter's own round is not
	 * changed.
	 */
	public void sendDetails(String parentGUID) throws Exception {
		int count = 0;
		int numberOrder = 0;
		ArbDbCursor con =  null;
		String sql =
			" select Max(Number) as Number, Max(NumberOrder) as NumberOrder from " + tableName
			+ " where ParentGUID = '" + parentGUID + "' ";
		
		try {
			con = Global.con().rawQuery(sql);
			con.moveToFirst();
			// Numbering continues after the highest stored Number, and the whole batch gets the
			// highest stored round plus one. For example, a maximum Number of 5 and NumberOrder of
			// 2 give lines numbered 6, 7 and so on, all with NumberOrder 3.
			if (!con.isAfterLast()) {
				count = con.getInt("Number");
				numberOrder = con.getInt("NumberOrder");
				numberOrder++;
			} else {
				count = 0;
				numberOrder = 1;
			}
		} finally {
			if (con != null) {
				con.close();
			}
		}
		
		// This insert has no IndexOffer or TotalFinal column, unlike the one in saveDetails, so
		// the parameter positions are shifted by one from column 10 onward.
		sql =
			  " insert into " + tableName
			+ " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, VATCelsius, VatGUID "
			+ ", Notes, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty"
			+ ", ModifiedDate, UserGUID, ParentGUID) "
			+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", ?, ?, ?, ?, ?, ?, ?, ?"
			+ ", ?, ?, ?) ";
		
		double total = 0;
		for (int i = 0; i < rowCount; i++) {
			if (   isDeleteDetails(rows[i].guid) == -1
				&& rows[i].qty != 0
				&& !rows[i].isOpenMaterials) {
				// Any stored record with the same line GUID is deleted first, so sending a line
				// again replaces it instead of duplicating it.
				Global.con().execSQL("delete from " + tableName
						+ " where GUID = '" + rows[i].guid + "'");
				ArbDbStatement stmt = Global.con().compileStatement(sql);
				count++;
				stmt.bindInt(1, count);
				stmt.bindInt(2, numberOrder);
				stmt.bindGuid(3, rows[i].guid);
				stmt.bindGuid(4, rows[i].matGUID);
				stmt.bindDouble(5, rows[i].price);
				stmt.bindDouble(6, rows[i].qty * rows[i].fact);
				stmt.bindDouble(7, rows[i].vat);
				stmt.bindDouble(8, rows[i].vatCelsius);
				stmt.bindGuid(9, rows[i].taxGUID);
				stmt.bindStr(10, rows[i].notes);
				stmt.bindInt(11, rows[i].printer);
				stmt.bindInt(12, rows[i].unityID);
				stmt.bindDouble(13, rows[i].disc);
				stmt.bindDouble(14, rows[i].discCelsius);
				stmt.bindDouble(15, rows[i].extra);
				stmt.bindDouble(16, rows[i].extraCelsius);
				stmt.bindDouble(17, rows[i].bonusQty * rows[i].fact);
				stmt.bindDateTime(18, Global.getDateTimeNow());
				stmt.bindGuid(19, Global.userGUID);
				stmt.bindGuid(20, parentGUID);
				stmt.executeInsert();
				
				// Each line adds qty*price + extra - disc, plus its VAT when positive. For
				// example, qty 2, price 5, extra 1, disc 0.5 and VAT 1.5 add 12.
				total = total
						+ rows[i].qty * rows[i].price
						+ rows[i].extra
						- rows[i].disc;
				if (rows[i].vat > 0) {
					total = total + rows[i].vat;
				}
			}
		}

		// The header totals change only when the order has no payment, discount, extra or tax yet;
		// otherwise the totals stay as they were although the lines were written.
		sql = " update Pos set Total = Total + " + Double.toString(total)
				+ " , TotalFinal = TotalFinal + " + Double.toString(total)
				+ " , TotalNet = TotalNet + " + Double.toString(total)				
				+ ", DeviceSave = " + Integer.toString(Global.getDeviceSave())
				+ " where GUID = '" + parentGUID + "' and Payment = 0 and Disc = 0 and Extra = 0 and Tax = 0 ";
		Global.con().execSQL(sql);
	}

	@Override
	public void sendCustomer() {
		try {
			// Only customer-screen settings 1 and 4 take part; any other value returns without
			// sending.
			if (   !(Setting.indexCustScreen == 1 || Setting.indexCustScreen == 4)) {
				return;
			}

			String sendCustomer = getCustomerScreen();
			// An empty string, whether from no live rows or from a failed build, sends nothing, so
			// the display keeps its last content.
			if (sendCustomer.equals("")) {
				return;
			}
			Global.act.sendCustomer1(selectRow, sendCustomer);
		} catch (Exception ex) {
			Global.addError("Acc214", ex);
		}
	}
	
	/**
	 * Each live row is written as number, material GUID, quantity, price, unit name and notes,
	 * each followed by a comma, and the row ends with ";". For example, a row gives
	 * "3,<guid>,2.0,5.0,box,no ice,;". setCustomerScreen parses the same layout. Rows marked for
	 * deletion are left out, so the numbers may have gaps.
	 */
	public String getCustomerScreen() {
		String sendCustomer = "";
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (   rows[i] != null
					&& isDeleteDetails(rows[i].guid) == -1) {
					sendCustomer = sendCustomer + Integer.toString(rows[i].number) + ",";
					sendCustomer = sendCustomer + rows[i].matGUID + ",";
					sendCustomer = sendCustomer + Double.toString(rows[i].qty) + ",";
					sendCustomer = sendCustomer + Double.toString(rows[i].price) + ",";
					sendCustomer = sendCustomer + rows[i].unityName + ",";
					// Commas and semicolons in the notes become spaces, because either one would
					// split the row or field when setCustomerScreen parses it.
					sendCustomer = sendCustomer + rows[i].notes.replace(",", " ").replace(";", " ") + ",";
					sendCustomer = sendCustomer + ";";
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc267", ex);
			sendCustomer = "";
		}
		return sendCustomer;
	}

	/**
	 * Replaces the rows with those parsed from a getCustomerScreen string and returns the material
	 * GUID of the row at selectRow2. A selectRow2 of -1 means the first row. If that index is not
	 * found, or parsing fails, the all-zero GUID is returned.
	 */
	public String setCustomerScreen(int selectRow2, String customerScreen) {
		String cust = "";
		int number;
		String mGUID;
		double mQty;
		double mPrice;
		String mUnity;
		String mNotes;
		int i = -1;
		selectRow = selectRow2;
		String GUIDDefault = "00000000-0000-0000-0000-000000000000";
		String matGUIDFocus = GUIDDefault;
		
		try {
			// The first pass counts rows by removing one ";" at a time. It stops when no ";"
			// remains or when the remaining text starts with ";", so an empty row ends the count.
			rowCount = 0;
			cust = customerScreen;
			while (cust.indexOf(";") > 0) {
				cust = cust.substring(cust.indexOf(";") + 1, cust.length());
				rowCount++;
			}
			
			rows = new ArbDbClass.MaterialItems[rowCount];
			cust = customerScreen;
			while (cust.indexOf(";") > 0) {
				int semicolon = cust.indexOf(";");
				String row = cust.substring(0, semicolon).trim();
				cust = cust.substring(semicolon + 1, cust.length());

				int comma = row.indexOf(",");
				// Each field ends at the next comma. The notes keep the final comma only so this
				// search finds an end; a row with fewer than six commas makes substring throw, and
				// the catch returns the all-zero GUID.
				number = ArbConvert.StrToInt(row.substring(0, comma).trim());
				row = row.substring(comma + 1, row.length());

				comma = row.indexOf(",");
				mGUID = row.substring(0, comma).trim();
				row = row.substring(comma + 1, row.length());

				comma = row.indexOf(",");
				mQty = ArbConvert.StrToDouble(row.substring(0, comma).trim());
				row = row.substring(comma + 1, row.length());

				comma = row.indexOf(",");
				mPrice = ArbConvert.StrToDouble(row.substring(0, comma).trim());
				row = row.substring(comma + 1, row.length());
				
				comma = row.indexOf(",");
				mUnity = row.substring(0, comma).trim();
				row = row.substring(comma + 1, row.length());

				comma = row.indexOf(",");
				mNotes = row.substring(0, comma).trim();

				i++;
				rows[i] = new ArbDbClass.MaterialItems();
				// Parsed rows get fresh line GUIDs, so they do not match the GUIDs on the sending
				// side; the material GUID is what links them.
				rows[i].guid = Global.newGuid();
				
				rows[i].number = number;
				// The row number also serves as the round, so later round checks on this side go
				// by the sent numbers.
				rows[i].numberOrder = number;
				rows[i].matGUID = mGUID;
				// The name is read from the local Materials table with the GUID quote-escaped. The
				// last argument is passed as the default, so a material missing locally gives an
				// empty name.
				rows[i].matName = Global.conSync().getValueStr("Materials", Global.getFieldName(),
						"GUID = '" + sqlLiteral(mGUID) + "'", "");
				rows[i].qty = mQty;
				rows[i].price = mPrice;
				rows[i].unityName = mUnity;
				rows[i].notes = mNotes;
				
				// -1 becomes 0 before the comparison, so with no selection on the sending side the
				// first parsed row is focused.
				if (selectRow2 == -1) {
					selectRow2 = 0;
				}
				if (selectRow2 == i) {
					matGUIDFocus = mGUID;
				}
			}
			return matGUIDFocus;
		} catch (Exception ex) {
			Global.addError("Acc561", ex);
			return GUIDDefault;
		}
	}
	
	public int getCountRow() {
		return rowCount;
	}
	
	/**
	 * Sums base units (qty*fact) over live rows, skipping nulls and deleted marks. For example, 2
	 * boxes of 12 and 3 singles give 27, while getTotalQtyUnity gives 5.
	 */
	public double getTotalQty() {
		double sumQty = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (rows[i] != null) {
					if (isDeleteDetails(rows[i].guid) == -1) {
						sumQty = sumQty + (rows[i].qty * rows[i].fact); 
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc721", ex);
		}
		return sumQty;
	}

	/**
	 * Same scan as getTotalQty, but it adds each line's own quantity without the factor.
	 */
	public double getTotalQtyUnity() {
		double sumQty = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (rows[i] != null) {
					if (isDeleteDetails(rows[i].guid) == -1) {
						sumQty = sumQty + rows[i].qty; 
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc721", ex);
		}
		return sumQty;
	}

	/**
	 * Adds up the base-unit quantity of live rows whose indexOffer is 0. With the all-zero group
	 * GUID every such row counts; otherwise the material must belong to that group or to one of
	 * its direct child groups, and must not be listed in OffersFormWithout under parentGUID.
	 */
	public double getTotalOffersQty(String offersGroupMaterialsGUID, String parentGUID) {
		double Qty = 0;
		boolean isWhere = false;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(rows[i].guid) == -1) {
					if (rows[i].indexOffer == 0) {
						isWhere = true;
						
						if (!offersGroupMaterialsGUID.equals("00000000-0000-0000-0000-000000000000")) {
							String sql = "select OffersFormWithout.MaterialGUID from OffersFormWithout where OffersFormWithout.ParentGUID = '" + parentGUID + "'";
							String where = "GUID not in (" + sql + ") and GUID = '" + sqlLiteral(rows[i].matGUID)
									+ "' and (GroupGUID = '" + offersGroupMaterialsGUID
									+ "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + offersGroupMaterialsGUID + "'))";
							// This runs one count query per row, against the sync connection.
							isWhere = Global.conSync().getCount("Materials", where) != 0;
						}
						if (isWhere) {
							Qty = Qty + (rows[i].qty * rows[i].fact); 
						}
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc730", ex);
		}
		return Qty;
	}
	
	/**
	 * Sets the selected editable row's price to 0, then updates the display, totals and change
	 * card. Unlike the quantity and price setters, it does not call checkCalOldVAT.
	 */
	public void setGiftQty() {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				rows[selectRow].price = 0;
				sendCustomer();
				refresh();
				setChangeCard(true);
			}
		} catch (Exception ex) {
			Global.addError("Acc722", ex);
		}
	}
	
	/**
	 * Where the POS allows cancelling, a line below zero is a cancelled line (the cancel note's, its
	 * slip printed on merging), not a negative sale: only the other POS refuse it.
	 */
	@Override
	public boolean checkNegativeItemsPos() {
		return !isAllowCancel && super.checkNegativeItemsPos();
	}

	@Override
	public void setChangeCard(boolean isChangeCard) {
		if (act != null) {
			act.setChangeCard(isChangeCard);
		}
	}
	
	/**
	 * The step used by plus and minus: the material's own increment, else the global setting, else
	 * 1. For example, incQty 0.5 gives steps of 0.5.
	 */
	private double getNumberAddQty() {
		if (selectRow == -1) {
			return 1;
		}
		
		try {
			if (rows[selectRow].incQty != 0) {
				return rows[selectRow].incQty;
			} else if (Setting.numberAddQty != 0) {
				return Setting.numberAddQty;
			}
		} catch (Exception ex) {
			Global.addError("Acc732", ex);
		}
		return 1;
	}
	
	/**
	 * Raises the selected row's quantity by one step when isEditRow2 allows it, recomputes its VAT
	 * and redraws. Offers are recomputed only for rows with indexOffer 0.
	 */
	public void setAddQty() {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				// In a returned sale a line at -1 is not raised, so a step of 1 cannot bring it to
				// 0.
				if (   rows[selectRow].qty == -1
					&& act.isReturnedSale()) {
					return;
				}
				
				rows[selectRow].qty += getNumberAddQty();
				rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				sendCustomer();
				refresh();
				setChangeCard(true);
				if (rows[selectRow].indexOffer == 0) {
					act.setOffersMaterials();
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc732", ex);
		}
	}

	/**
	 * Sets the quantity directly, with no edit check, VAT recomputation, redraw or display update;
	 * the caller has to do those.
	 */
	public void setQtyOffer(double qty) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			rows[selectRow].qty = qty;
		} catch (Exception ex) {
			Global.addError("Acc723", ex);
		}
	}
	
	/**
	 * Lowers the selected editable row's quantity by one step, subject to the cancel, gift and
	 * stock rules, and then asks for a cancel note when the row ends below 0 with empty notes.
	 */
	public void setMinusQty() {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				// When negative stock is not allowed, a row at 1 is not lowered at all outside a
				// returned sale, even when isShowGift would accept 0.
				if (   rows[selectRow].qty == 1
					&& !Setting.isAllowNegativeStocks
					&& !act.isReturnedSale()) {
					return;
				}
				
				// The new value is accepted if it is negative and cancelling is allowed, or if
				// this is a returned sale; if it is exactly 0 and gifts are shown; or if it is
				// still positive. Otherwise the quantity is left unchanged. For example, 0 minus 1
				// with cancelling allowed gives -1.
				double mqty = rows[selectRow].qty - getNumberAddQty();
				if (   (isAllowCancel && mqty < 0)
					|| act.isReturnedSale()) {
					rows[selectRow].qty = mqty;
				} else if (isShowGift && mqty == 0) {
					rows[selectRow].qty = mqty;
				} else if (mqty > 0) {
					rows[selectRow].qty = mqty;
				}
				
				rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				sendCustomer();
				refresh();
				if (rows[selectRow].indexOffer == 0) {
					act.setOffersMaterials();
				}

				// This runs even when the quantity did not change, so a row already below 0 with
				// empty notes prompts for a note again.
				if (   rows[selectRow].qty < 0
					&& rows[selectRow].notes.equals("")) {
					act.showNotesCancel(rows[selectRow].matGUID);
				}
			}
		} catch (Exception ex) {
			Global.addError("Acc731", ex);
		}
	}

	/**
	 * Appends to the selected editable row's notes with " / " between entries. For example, "no
	 * ice" plus "lemon" gives "no ice / lemon". An empty input is ignored.
	 */
	public void setNotes(String mNotes) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (mNotes.equals("")) {
				return;
			}
			
			if (isEditRow2(selectRow)) {
				if (rows[selectRow].notes.equals("")) {
					rows[selectRow].notes = mNotes;
				} else {
					rows[selectRow].notes += " / " + mNotes;
				}
				sendCustomer();
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc724", ex);
		}
	}

	/**
	 * Replaces the notes completely; an empty input is ignored, so this method cannot clear the
	 * notes.
	 */
	public void setNotesFull(String mNotes) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (mNotes.equals("")) {
				return;
			}
			
			if (isEditRow2(selectRow)) {
				rows[selectRow].notes = mNotes;
				sendCustomer();
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc724", ex);
		}
	}
	
	/**
	 * Returns the selected row's material GUID, not the line GUID, or the all-zero GUID when
	 * nothing is selected.
	 */
	public String getSelectGUID() {
		String GUID = "00000000-0000-0000-0000-000000000000";
		if (selectRow == -1) {
			return GUID;
		}
		
		try {
			GUID = rows[selectRow].matGUID;
		} catch (Exception ex) {
			Global.addError("Acc725", ex);			
		}
		return GUID;
	}
	
	/**
	 * Adds to the price instead of replacing it; a zero amount or no selection returns before
	 * anything happens.
	 */
	public void addPrice(double price) {
		if (selectRow == -1) {
			return;
		}
		if (price == 0) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				rows[selectRow].price += price;
				rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				sendCustomer();
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc726", ex);
		}
	}
	
	/**
	 * Derives the quantity from a wanted line total. For example, a total of 15 at price 5 gives
	 * quantity 3. A row priced 0 keeps its quantity but is still redrawn.
	 */
	public void setTotal(double total) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				if (rows[selectRow].price != 0) {
					rows[selectRow].qty = total / rows[selectRow].price;
					rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				}
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc727", ex);
		}
	}

	/**
	 * Like setPrice below, this does not update the customer display, unlike setAddQty and
	 * setMinusQty.
	 */
	public void setQty(double qty) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				rows[selectRow].qty = qty;
				rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc728", ex);
		}
	}

	public void setPrice(double price) {
		if (selectRow == -1) {
			return;
		}
		
		try {
			if (isEditRow2(selectRow)) {
				rows[selectRow].price = price;
				rows[selectRow].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
				refresh();
			}
		} catch (Exception ex) {
			Global.addError("Acc729", ex);
		}
	}
	
    @Override
    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself; callers must not expect a row object.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds or reuses a row view. Cell lookups and hiding by column flag happen only when a view
     * is first inflated and are kept in a LayoutView tag. Values, click tags, colours and
     * background are then set for every position.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutView layoutView;
        
        try {
            // When act is null the adapter belongs to the customer display, and that screen's
            // inflater is used instead.
            LayoutInflater li = act != null ? act.getLayoutInflater() : Global.posCustomer.getLayoutInflater();
            
            if (view == null) {
            	layoutView = new LayoutView();
                view = li.inflate(detailsID, null);
                
            	layoutView.textNumber = (TextView) view.findViewById(R.id.textNumberAdapter);
        		Global.setSizeTextView(layoutView.textNumber);
            	layoutView.textName = (TextView) view.findViewById(R.id.textNameAdapter);
        		Global.setSizeTextView(layoutView.textName);
           		layoutView.textQty = (TextView) view.findViewById(R.id.textQtyAdapter);
        		Global.setSizeTextView(layoutView.textQty);
            	layoutView.textPrice = (TextView) view.findViewById(R.id.textPriceAdapter);
        		Global.setSizeTextView(layoutView.textPrice);
            	layoutView.textUnity = (TextView) view.findViewById(R.id.textUnityAdapter);
        		Global.setSizeTextView(layoutView.textUnity);
            	layoutView.textBarcode = (TextView) view.findViewById(R.id.textBarcodeAdapter);
        		Global.setSizeTextView(layoutView.textBarcode);
                layoutView.textTotal = (TextView) view.findViewById(R.id.textTotalAdapter);
        		Global.setSizeTextView(layoutView.textTotal);
                layoutView.textNotes = (TextView) view.findViewById(R.id.textNotesAdapter);
        		Global.setSizeTextView(layoutView.textNotes);
           		layoutView.textVAT = (TextView) view.findViewById(R.id.textVATAdapter);
        		Global.setSizeTextView(layoutView.textVAT);
           		layoutView.textVATCelsius = (TextView) view.findViewById(R.id.textVATCelsiusAdapter);
        		Global.setSizeTextView(layoutView.textVATCelsius);
           		layoutView.textDisc = (TextView) view.findViewById(R.id.textDiscAdapter);
        		Global.setSizeTextView(layoutView.textDisc);
        		layoutView.textDiscCelsius = (TextView) view.findViewById(R.id.textDiscCelsiusAdapter);
        		Global.setSizeTextView(layoutView.textDiscCelsius);
        		layoutView.textExtra = (TextView) view.findViewById(R.id.textExtraAdapter);
        		Global.setSizeTextView(layoutView.textExtra);
        		layoutView.textExtraCelsius = (TextView) view.findViewById(R.id.textExtraCelsiusAdapter);
        		Global.setSizeTextView(layoutView.textExtraCelsius);
        		layoutView.textBonusQty = (TextView) view.findViewById(R.id.textBonusQtyAdapter);
        		Global.setSizeTextView(layoutView.textBonusQty);
                
                layoutView.imageRemove = (ImageView) view.findViewById(R.id.imageRemoveAdapter);
                // The plus and minus images are looked up only in touch mode, so they are null
                // otherwise, and every later use of them checks isTouchPos first.
                if (isTouchPos) {
                    layoutView.imageDecreased = (ImageView) view.findViewById(R.id.imageDecreasedAdapter);
                    layoutView.imagePlus = (ImageView) view.findViewById(R.id.imagePlusAdapter);
                }

                layoutView.layoutName = (LinearLayout) view.findViewById(R.id.layoutNameAdapter);
                layoutView.layoutQty = (LinearLayout) view.findViewById(R.id.layoutQtyAdapter);
                layoutView.layoutPrice = (LinearLayout) view.findViewById(R.id.layoutPriceAdapter);
                layoutView.layoutTotal = (LinearLayout) view.findViewById(R.id.layoutTotalAdapter);
                layoutView.layoutUnity = (LinearLayout) view.findViewById(R.id.layoutUnityAdapter);
                layoutView.layoutBarcode = (LinearLayout) view.findViewById(R.id.layoutBarcodeAdapter);
                layoutView.layoutNotes = (LinearLayout) view.findViewById(R.id.layoutNotesAdapter);
                layoutView.layoutVAT = (LinearLayout) view.findViewById(R.id.layoutVATAdapter);
                layoutView.layoutVATCelsius = (LinearLayout) view.findViewById(R.id.layoutVATCelsiusAdapter);
                layoutView.layoutDisc = (LinearLayout) view.findViewById(R.id.layoutDiscAdapter);
                layoutView.layoutDiscCelsius = (LinearLayout) view.findViewById(R.id.layoutDiscCelsiusAdapter);
                layoutView.layoutExtra = (LinearLayout) view.findViewById(R.id.layoutExtraAdapter);
                layoutView.layoutExtraCelsius = (LinearLayout) view.findViewById(R.id.layoutExtraCelsiusAdapter);
                layoutView.layoutBonusQty = (LinearLayout) view.findViewById(R.id.layoutBonusQtyAdapter);
                
                // Columns switched off in the pattern are hidden only when a view is inflated; in
                // touch mode the per-row block below sets their visibility again on every bind.
                if (!isFieldUnity) {
	                view.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                }
                if (!isFieldBarcode) {
	                view.findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
                }
                if (!isFieldNotes) {
	                view.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                }
                if (!isFieldVAT) {
	                view.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                }
                if (!isFieldVATCelsius) {
	                view.findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
                }
                if (!isFieldDisc) {
	                view.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                }
                if (!isFieldDiscCelsius) {
	                view.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                }
                if (!isFieldExtra) {
	                view.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                }
                if (!isFieldExtraCelsius) {
	                view.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                }
                if (!isFieldBonusQty) {
	                view.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                }
                
                // The remove image is made visible on inflate; setEdit and the customer-screen
                // branch below can hide it again for each row.
                layoutView.linearRemove = (LinearLayout) view.findViewById(R.id.linearRemoveAdapter);
                layoutView.imageRemove.setVisibility(View.VISIBLE);
                view.setTag(layoutView);
            } else {
            	// A recycled view already carries its holder, so no findViewById lookups are
            	// repeated.
            	layoutView = (LayoutView) view.getTag();
            }
            
            // Tags carry the row index because recycled views serve different positions; every
            // click handler reads the index back from the tag instead of holding the row.
            if (rows[i] != null) {
                layoutView.textNumber.setText(Integer.toString(rows[i].number));
                layoutView.textName.setText(rows[i].matName);
                layoutView.textQty.setText(ArbDbFormat.qty(rows[i].qty));
                layoutView.textPrice.setText(ArbDbFormat.price(rows[i].price));
                layoutView.textTotal.setText(ArbDbFormat.price(rows[i].price * rows[i].qty));
                layoutView.textUnity.setText(rows[i].unityName);
                layoutView.textBarcode.setText(rows[i].barcode);
                layoutView.textNotes.setText(rows[i].notes);
                layoutView.textVAT.setText(ArbDbFormat.price(rows[i].vat));
                layoutView.textVATCelsius.setText(ArbDbFormat.price(rows[i].vatCelsius));
                layoutView.textDisc.setText(ArbDbFormat.price(rows[i].disc));
                layoutView.textDiscCelsius.setText(ArbDbFormat.price(rows[i].discCelsius));
                layoutView.textExtra.setText(ArbDbFormat.price(rows[i].extra));
                layoutView.textExtraCelsius.setText(ArbDbFormat.price(rows[i].extraCelsius));
                layoutView.textBonusQty.setText(ArbDbFormat.price(rows[i].bonusQty));
                
                layoutView.linearRemove.setTag(i);
                layoutView.imageRemove.setTag(i);
                layoutView.imageRemove.setOnClickListener(new remove_click());
                layoutView.linearRemove.setOnClickListener(new remove_click());
                
                // In a returned sale, plus_click and decreased_click swap the methods they call.
                if (isTouchPos) {
	                layoutView.imagePlus.setTag(i);
	                layoutView.imageDecreased.setTag(i);
	                layoutView.imagePlus.setOnClickListener(new plus_click());
	                layoutView.imageDecreased.setOnClickListener(new decreased_click());
                }
                
	            // These cell handlers are used only when isEditRow is off; with it on, the list's
	            // own item-click listener handles taps instead.
	            if (!isEditRow) {
	                layoutView.layoutName.setTag(i);
	                layoutView.layoutName.setOnClickListener(new edit_click());
	                
	                layoutView.layoutQty.setTag(i);
	                layoutView.layoutQty.setOnClickListener(new qty_click());
	                layoutView.layoutPrice.setTag(i);
	                layoutView.layoutPrice.setOnClickListener(new price_click());
	                layoutView.layoutTotal.setTag(i);
	                layoutView.layoutTotal.setOnClickListener(new edit_click());

	                layoutView.layoutUnity.setTag(i);
	                if (isFieldUnity) {
	                	layoutView.layoutUnity.setOnClickListener(new unity_click());
	                } else {
	                	layoutView.layoutUnity.setOnClickListener(new edit_click());
	                }
	                
	                layoutView.layoutBarcode.setTag(i);
	                layoutView.layoutBarcode.setOnClickListener(new edit_click());

	                layoutView.layoutNotes.setTag(i);
	                layoutView.layoutNotes.setOnClickListener(new edit_click());
	            }
            	
	            if (!isLinearTotalView) {
	                layoutView.layoutTotal.setVisibility(View.GONE);
	            }
	            
                // A row from an earlier round that is not flagged isModify is drawn as sent.
                // Unprinted rows are blue and keep their controls; printed ones get a fixed
                // colour, and their controls become INVISIBLE, keeping the space, or GONE when
                // removal is turned off.
                if (   (rows[i].numberOrder != numberOrder)
            	    && !rows[i].isModify) {
                	if (rows[i].printer == 0) {
                		layoutView.setTextColor(Color.BLUE);
	                    if (isLinearRemoveView) {
	                    	layoutView.setEdit(View.VISIBLE);
	                    } else {
	                    	layoutView.setEdit(View.GONE);
	                    }
                	} else {
                		layoutView.setTextColor(-16738752);
                        if (isLinearRemoveView) {
                        	layoutView.setEdit(View.INVISIBLE);
	                    } else {
	                    	layoutView.setEdit(View.GONE);
	                    }
                	}
                } else {
                	// In the current round, a new row that fails isCheckBalance is drawn in the
                	// negative colour and every other row in black.
                	if (rows[i].isNew && !rows[i].isCheckBalance()) {
                		layoutView.setTextColor(colorNegative);
                	} else {
                		layoutView.setTextColor(Color.BLACK);
                	}
                	if (isLinearRemoveView) {
                		layoutView.setEdit(View.VISIBLE);
                	} else {
                		layoutView.setEdit(View.GONE);
                	}
                }
                
                // This is applied after the round colouring, so isOpenMaterials rows are always
                // red whatever their round.
                if (rows[i].isOpenMaterials) {
            		layoutView.setTextColor(Color.RED);
                }
                
                // In touch mode each optional section is shown only when its column is enabled and
                // the row has a non-zero or non-empty value there, for example the VAT section
                // only when vat is non-zero.
                if (isTouchPos) {
	                if (rows[i].notes.equals("")) {
	                    layoutView.layoutNotes.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutNotes.setVisibility(View.VISIBLE);
	                }

	                if (   rows[i].unityName.equals("")
	                	|| !isFieldUnity) {
	                    layoutView.layoutUnity.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutUnity.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].vat == 0
	                	|| !isFieldVAT) {
	                    layoutView.layoutVAT.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutVAT.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].vatCelsius == 0
	                    || !isFieldVATCelsius) {
	                    layoutView.layoutVATCelsius.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutVATCelsius.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].disc == 0
	                    || !isFieldDisc) {
	                    layoutView.layoutDisc.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutDisc.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].discCelsius == 0
	                    || !isFieldDiscCelsius) {
	                    layoutView.layoutDiscCelsius.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutDiscCelsius.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].extra == 0
	                    || !isFieldExtra) {
	                    layoutView.layoutExtra.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutExtra.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].extraCelsius == 0
	                    || !isFieldExtraCelsius) {
	                    layoutView.layoutExtraCelsius.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutExtraCelsius.setVisibility(View.VISIBLE);
	                }
	                
	                if (   rows[i].bonusQty == 0
		                || !isFieldBonusQty) {
	                    layoutView.layoutBonusQty.setVisibility(View.GONE);
	                } else {
	                    layoutView.layoutBonusQty.setVisibility(View.VISIBLE);
	                }
                }
                
                if (isTouchPos && isScreenCust) {
	                layoutView.imagePlus.setVisibility(View.GONE);
	                layoutView.imageDecreased.setVisibility(View.GONE);
	                layoutView.imageRemove.setVisibility(View.GONE);
                }
            }
            
            // The background goes by priority: red for rows marked for deletion, then the
            // selection colour, then the two row colours alternating by position parity.
            if (isDeleteDetails(rows[i].guid) != -1) {
        		layoutView.setBackgroundColor(Color.RED);
	        } else {
	            if (selectRow == i) {
	            	layoutView.setBackgroundColor(selectColor);
	            } else if (i % 2 == 0) {
	            	layoutView.setBackgroundColor(rowColor2);
	            } else {
	            	layoutView.setBackgroundColor(rowColor1);
		        }
	        }
        } catch (Exception ex) {
            Global.addError("Acc972", ex);
        }
        return view;
    }

    
    /**
     * Selects the tapped row, then lowers its quantity, or raises it in a returned sale. Edit
     * checks happen inside the called method.
     */
    private class decreased_click implements View.OnClickListener {
        public void onClick(View view1) {
        	try {
	            int i = (Integer) view1.getTag();
	            selectRow = i;
	            
	         	if (act.isReturnedSale()) {
	         		setAddQty();
	         	} else {
	         		setMinusQty();
	         	}
	            
        	} catch (Exception ex) {
                Global.addError("Acc974", ex);
            }
        }
    }
    
    /**
     * The mirror of decreased_click: it raises the quantity, or lowers it in a returned sale.
     */
    private class plus_click implements View.OnClickListener {
        public void onClick(View view1) {
        	try {
	            int i = (Integer) view1.getTag();
	            selectRow = i;
	            
	         	if (act.isReturnedSale()) {
	         		setMinusQty();
	         	} else {
	         		setAddQty();
	         	}
	            
        	} catch (Exception ex) {
                Global.addError("Acc975", ex);
            }
        }
    }
    
    /**
     * Toggles the delete mark of the tapped row, but only when the row passes isEditRow2 and has a
     * non-empty, non-zero GUID. Marked rows stay in the array but are skipped by saving, totals
     * and the customer string.
     */
    private class remove_click implements View.OnClickListener {
        public void onClick(View view1) {
        	try {
	            int i = (Integer) view1.getTag();
	            if (isEditRow2(i)) {
	                selectRow = i;

	                if (i >= 0) {
	                	if (   rows[i] != null
	                		&& !rows[i].guid.equals("")
	                		&& !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
	                		addDeleteDetails(rows[i].guid);
	                		sendCustomer();
	                		refresh();
	                		setChangeCard(true);
	                	}
	                }
	            }
        	}catch(Exception ex){
                Global.addError("Acc217", ex);
            }
        }
    }
    
    /**
     * A non-zero value from act.getNumberCal() becomes the tapped row's quantity. When it is 0,
     * the tap falls back to clickEdit, so a first tap selects and a second tap edits.
     */
    private class qty_click implements View.OnClickListener {
        public void onClick(View view1) {
        	try {
        		if (act == null) {
        			return;
        		}
        		
        		// The change card is set to true even when the edit is refused or nothing changes.
        		double Qty = act.getNumberCal();
	            if (Qty != 0) {
	                int i = (Integer) view1.getTag();
		            
	                if (i >= 0) {
	                	if (   rows[i] != null
	                		&& !rows[i].guid.equals("")
	                		&& !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
	                		if (!isEditRow2(i)) {
	                			return;
	                		}
	                		rows[i].qty = Qty;
	                		rows[i].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
	                		refresh();
	                	}
	                }
	            } else {
	            	clickEdit(view1);
	            }
	            
	            setChangeCard(true);
        	} catch (Exception ex) {
                Global.addError("Acc069", ex);
            }
        }
    }
    
    private class edit_click implements View.OnClickListener {
        public void onClick(View view1) {
        	clickEdit(view1);
        }
    }
    
    /**
     * Selects the row and asks the screen to change its unit; only when changeUnity returns false
     * does the tap go on to clickEdit.
     */
    private class unity_click implements View.OnClickListener {
        public void onClick(View view1) {
        	try {
        		if (act == null) {
        			return;
        		}
        		
	            int i = (Integer) view1.getTag();
	            
	            if (i >= 0) {
	                if (   rows[i] != null
	                	&& !rows[i].guid.equals("")
	                	&& !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
	                    selectRow = i;
	                    if (act.changeUnity(rows[i].matGUID, false)) {
	                    	return;
	                    }
	                    clickEdit(view1);
	                }
	            }
        	}catch(Exception ex){
                Global.addError("Acc219", ex);
            }
        }
    }
    
    /**
     * A non-zero value from act.getNumberCal() becomes the price of the tapped editable row; 0
     * opens the price dialog. Either way the row becomes selected first.
     */
    private class price_click implements View.OnClickListener {
        public void onClick(View view) {
        	try {
        		if (act == null) {
        			return;
        		}
        		
	            int i = (Integer) view.getTag();
	            
	            if (i >= 0) {
	                if (   rows[i] != null
	                	&& !rows[i].guid.equals("")
	                	&& !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
	                    selectRow = i;
	                    
	                    double Qty = act.getNumberCal();
	                    if (Qty != 0) {
	                    	if (!isEditRow2(i)) {
	                    		return;
	                    	}
	                    	rows[i].price = Qty;
	                    	rows[i].checkCalOldVAT(isCalVAT, isReadOnlyVAT);
	                    	refresh();
	                    } else {
	                        showDialogPrice(act, rows[i]);
	                    }
	                    
	                    setChangeCard(true);
	                }
	            }
        	}catch(Exception ex){
                Global.addError("Acc219", ex);
            }
        }
    }
    
    /**
     * A row is editable when modifying after printing is allowed, it is in the current round, it
     * is flagged isModify, or it was never printed. For example, with numberOrder 3, a printed row
     * from round 2 without isModify is locked. An out-of-range index is caught, logged and treated
     * as not editable.
     */
    private boolean isEditRow2(int index) {
    	try {
    		if (   Setting.isAllowModifyAfterPrinting
    			|| rows[index].numberOrder == numberOrder
    			|| rows[index].isModify
    			|| rows[index].printer == 0) {
    			return true;
    		}
    	} catch (Exception ex) {
    		Global.addError("Acc973", ex);
    	}
    	
		return false;
    }

    @Override
    public void reloadTotal() {
        if (act != null) {
            act.reloadTotal();
        }
    }
    
    /**
     * Redrawing and reloading totals are posted to the UI thread, so this can be called from any
     * thread. With act null nothing is redrawn.
     */
    @Override
    public void refresh() {
    	try {
	        if (act == null) {
	        	return;
	        }
	        act.runOnUiThread(new Runnable() {
	            public void run() {
	                try {
	                	notifyDataSetChanged2();
	                    act.reloadTotal();
	                } catch (Exception ex) {
	                    Global.addError("Acc345", ex);
	                }
	            }
	        });
		} catch (Exception ex) {
			Global.addError("Acc218", ex);
		}
    }

    /**
     * Lets other code trigger notifyDataSetChanged; it refreshes the list without reloading
     * totals.
     */
    public void notifyDataSetChanged2() {
    	this.notifyDataSetChanged();
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal. For example, a'b
     * becomes a''b, and null becomes an empty string.
     */
    private static String sqlLiteral(String value) {
    	return value == null ? "" : value.replace("'", "''");
    }

    /**
     * The first tap on a row selects it; a tap on the already selected row opens editRow and sets
     * the change card. Rows with an empty or all-zero GUID are ignored.
     */
    public void clickEdit(View view1) {
        try {
            int i = (Integer) view1.getTag();
            
            if (   i >= 0
            	&& rows[i] != null
            	&& !rows[i].guid.equals("")
            	&& !rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
                if (selectRow != i) {
                    selectRow = i;
                    refresh();
                } else {
                	editRow();
                	setChangeCard(true);
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc069", ex);
        }
    }
    
    /**
     * Only the counter is reset, so later marks are written from the first slot again.
     */
    public void clearDeleteDetails() {
    	indexDeleteDetails = -1;
    }
    
    /**
     * Toggles a delete mark. An existing mark is overwritten with the all-zero GUID, so that slot
     * no longer matches the row; otherwise the GUID goes into the next slot. Freed slots are not
     * reused, and if the array is full the exception is logged.
     */
    public void addDeleteDetails(String Guid) {
    	try {
	    	int index = isDeleteDetails(Guid);
	    	if (index != -1) {
	    		deleteDetailsRow[index] = "00000000-0000-0000-0000-000000000000";
	    	} else {
		    	indexDeleteDetails++;
		    	deleteDetailsRow[indexDeleteDetails] = Guid;
	    	}
    	} catch (Exception ex) {
            Global.addError("Acc221", ex);
        }
    }
    
    /**
     * Applies one tax, looked up by GUID, to every row and sets each row's rate from it, negated
     * for taxType 0. If the query finds nothing or the rate is 0, no row changes. The VAT amounts
     * are not recomputed here.
     */
    public void setInternalVat(String taxGUID) {
    	try {
    		String sql =
    			  " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Taxes "
    			+ " where GUID = '" + taxGUID + "'";
    		
    		double taxPrice = 0;
    		int taxType = 0;
    		String TaxGUID = "00000000-0000-0000-0000-000000000000";
    		
    		ArbDbCursor con = Global.conSync().rawQuery(sql);
    		try {
		    	con.moveToFirst();
		    	// If the query returned several rows, the last one read wins.
		    	while (!con.isAfterLast()) {
		    		TaxGUID = con.getGuid("TaxGUID");
		    		taxPrice = con.getDouble("TaxPrice");
		    		taxType = con.getInt("TaxType");
		    		
		    		con.moveToNext();
		    	}
    		} finally {
    			if (con != null) {
    				con.close();
    			}
    		}
    		
   			if (taxPrice == 0) {
   				return;
   			}
    		
			for (int i = 0; i < rowCount; i++) {
			    if (rows[i] != null){
					rows[i].taxGUID = TaxGUID;
					rows[i].taxPrice = taxPrice;
					rows[i].taxType = taxType;
					if (taxType == 0) {
						rows[i].vatCelsius = -1 * taxPrice;
					} else {
						rows[i].vatCelsius = taxPrice;
					}
			    }
			}
			
			refresh();

		} catch (Exception ex) {
            Global.addError("Acc236", ex);
        }
    }

    /**
     * Gives every row its material's own tax back, the reverse of setInternalVat. A material with
     * no matching tax leaves that row's current tax values as they are.
     */
    public void restartInternalVat() {
    	try {
			for (int i = 0; i < rowCount; i++) {
			    if (rows[i] != null) {
		    		String sql =
		    			  " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Materials "
		    			+ " inner join Taxes on Taxes.GUID = Materials.TaxGUID "
		    			+ " where Materials.GUID = '" + sqlLiteral(rows[i].matGUID) + "'";
		    		// One query runs per row on the sync connection, and its cursor is closed
		    		// before the next row's query.
		    		ArbDbCursor con = Global.conSync().rawQuery(sql);
		    		try {
				    	con.moveToFirst();
				    	while (!con.isAfterLast()) {
				    		rows[i].taxGUID = con.getGuid("TaxGUID");
				    		rows[i].taxPrice = con.getDouble("TaxPrice");
				    		rows[i].taxType = con.getInt("TaxType");
				    		
				    		if (rows[i].taxType == 0) {
					    		rows[i].vatCelsius = rows[i].taxPrice * -1;
				    		} else {
					    		rows[i].vatCelsius = rows[i].taxPrice;
				    		}
				    		
				    		con.moveToNext();
				    	}
		    		} finally {
		    			if (con != null) {
		    				con.close();
		    			}
		    		}
				}
			}
			
			refresh();
		} catch (Exception ex) {
            Global.addError("Acc236", ex);
        }
    }
    
    /**
     * View holder stored in each row view's tag, so getView finds the cells once per inflated view
     * and then only rebinds values.
     */
    private class LayoutView {
    	public TextView textNumber;
    	public TextView textName;
    	public TextView textQty;
    	public TextView textPrice;
    	public TextView textUnity;
    	public TextView textBarcode;
    	public TextView textTotal;
    	public TextView textNotes;
    	public TextView textVAT;
    	public TextView textVATCelsius;
    	public TextView textDisc;
    	public TextView textDiscCelsius;
    	public TextView textExtra;
    	public TextView textExtraCelsius;
    	public TextView textBonusQty;
    	
    	public LinearLayout linearRemove;
    	public LinearLayout layoutName;
    	public LinearLayout layoutQty;
    	public LinearLayout layoutPrice;
    	public LinearLayout layoutTotal;
    	public LinearLayout layoutUnity;
    	public LinearLayout layoutBarcode;
    	public LinearLayout layoutNotes;
    	public LinearLayout layoutVAT;
    	public LinearLayout layoutVATCelsius;
    	public LinearLayout layoutDisc;
    	public LinearLayout layoutDiscCelsius;
    	public LinearLayout layoutExtra;
    	public LinearLayout layoutExtraCelsius;
    	public LinearLayout layoutBonusQty;
    	
    	public ImageView imageRemove;
    	public ImageView imagePlus;
    	public ImageView imageDecreased;
    	
    	public void setBackgroundColor(int Color) {
    		linearRemove.setBackgroundColor(Color);
      		textNumber.setBackgroundColor(Color);
    		textName.setBackgroundColor(Color);
            // In touch mode the quantity, price and total cells keep their own background and text
            // colours; both setters skip them.
            if (!isTouchPos) {
            	textQty.setBackgroundColor(Color);
        		textPrice.setBackgroundColor(Color);
        		textTotal.setBackgroundColor(Color);
            }
            textUnity.setBackgroundColor(Color);
            textBarcode.setBackgroundColor(Color);
            textNotes.setBackgroundColor(Color);
            textVAT.setBackgroundColor(Color);
            textVATCelsius.setBackgroundColor(Color);
            textDisc.setBackgroundColor(Color);
            textDiscCelsius.setBackgroundColor(Color);
            textExtra.setBackgroundColor(Color);
            textExtraCelsius.setBackgroundColor(Color);
            textBonusQty.setBackgroundColor(Color);
    	}

    	public void setTextColor(int Color) {
      		textNumber.setTextColor(Color);
    		textName.setTextColor(Color);
            if (!isTouchPos) {
        		textQty.setTextColor(Color);
        		textPrice.setTextColor(Color);
        		textTotal.setTextColor(Color);
            }
            textUnity.setTextColor(Color);
            textBarcode.setTextColor(Color);
            textNotes.setTextColor(Color);
            textVAT.setTextColor(Color);
            textVATCelsius.setTextColor(Color);
            textDisc.setTextColor(Color);
            textDiscCelsius.setTextColor(Color);
            textExtra.setTextColor(Color);
            textExtraCelsius.setTextColor(Color);
            textBonusQty.setTextColor(Color);
    	}
    	
    	/**
    	 * The plus and minus images are touched only in touch mode, because outside it they were
    	 * never looked up and are null.
    	 */
    	public void setEdit(int Visibility) {
    		if (isTouchPos) {
        		imageDecreased.setVisibility(Visibility);
        		imagePlus.setVisibility(Visibility);
    		}
    		imageRemove.setVisibility(Visibility);
    	}
    }
}
