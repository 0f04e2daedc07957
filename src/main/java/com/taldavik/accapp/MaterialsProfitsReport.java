/*
 * Builds and launches a materials profits report from the filter widgets on its layout.
 * startReport binds and initializes every widget, so it must run before clickOK or changePrice
 * touch them. clickOK reads the filters and builds one of two queries: a call to the stored
 * procedure proMaterialsProfits when isUseReportWin is set, or an inline grouped SELECT over bill
 * items plus an optional opening-balance query. It then sends them in an Intent to
 * MaterialsProfitsPreview. reloadColumn declares the columns that the query aliases must match,
 * and changePrice keeps the price policy spinner in step with the price spinner.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * Holds the filter widgets bound in startReport and read back in clickOK and changePrice.
 */
public class MaterialsProfitsReport extends GeneralReport {
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private PartsEdit editParts;
	private TextView textPricePolicy;
	private PriceSpinner spinnerPrice;
	private PricePolicySpinner spinnerPricePolicy;
	private CostEdit editCost;
	private CheckBox checkIncludeTax;
	private CheckBox checkEmptyMaterials;
	private CheckBox checkServiceMaterials;
	private CheckBox checkShowPreviousBalance;
	private CurrencySpinner spinnerCurrency;
	/**
	 * Its index, minus one, goes to the procedure as the unit argument, and getUnity supplies the
	 * unit expression spliced into the inline SQL.
	 */
	private UnitySpinner spinnerUntiy;

	public int getTitleID() {
		return R.string.materials_profits_report;
	}

	public int getLayoutID() {
		// Sets optionSaveGUID as a side effect each time the layout ID is requested, before the
		// layout is returned.
		optionSaveGUID = "materials_profits_report";
		return R.layout.materials_profits_report;
	}

	public void startReport(View view) {
		// The base class is set up first, then each widget is found and its execute(this) call is
		// made right after lookup.
		super.startReport(view);
		editUsers = (UsersEdit) view.findViewById(R.id.editUsers);
		editUsers.execute(this);
		editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editStores = (StoresEdit) view.findViewById(R.id.editStores);
		editStores.execute(this);
		editParts = (PartsEdit) view.findViewById(R.id.editParts);
		editParts.execute(this);
		textPricePolicy = (TextView) view.findViewById(R.id.textPricePolicy);
		spinnerPrice = (PriceSpinner) view.findViewById(R.id.spinnerPrice);
		spinnerPrice.execute(this, true);
		// Selects index 0 before the listener below is attached; index 0 is the case in which
		// changePrice enables the policy spinner.
		spinnerPrice.setSelection(0);
		editCost = (CostEdit) view.findViewById(R.id.editCost);
		editCost.execute(this);
		checkIncludeTax = (CheckBox) view.findViewById(R.id.checkIncludeTax);
		checkEmptyMaterials = (CheckBox) view.findViewById(R.id.checkEmptyMaterials);
		checkServiceMaterials = (CheckBox) view.findViewById(R.id.checkServiceMaterials);
		checkShowPreviousBalance = (CheckBox) view.findViewById(R.id.checkShowPreviousBalance);
		// Every price selection goes through changePrice so the policy widgets follow the chosen
		// price.
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MaterialsProfitsReport.this.changePrice();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinnerPricePolicy = (PricePolicySpinner) view.findViewById(R.id.spinnerPricePolicy);
		spinnerPricePolicy.execute(this);
		// Policy index 1 is the default; clickOK sends this index as indexCost and may add it into
		// typePrice.
		spinnerPricePolicy.setSelection(1);
		spinnerCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.execute(this);
		spinnerUntiy = (UnitySpinner) view.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);
		// The unit chooser is hidden when fewer than two units are shown.
		if (Setting.showUnityCount() < 2) {
			view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		}
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		}
		// The currency chooser is shown only for the procedure path, because only that path sends
		// a currency GUID and builds the currency header.
		if(Setting.isPartCurrency() && isUseReportWin) {
			view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		}
		if (Setting.isPartCost()) {
			view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		} else {
			// When the cost part is off, only the tag of editCost is cleared and the layout is
			// left as it is.
			editCost.setTag(null);
		}
		// The bill patterns offered here feed getOption and getOptionMSSQL, which clickOK uses to
		// filter by pattern.
		startOption(Global.conSync(), Global.getBillPatternsList(""), R.string.bills_patterns);
	}

	public void setEndHistory() {
		super.setEndHistory();
		// A held material GUID is pushed into the material editor only when it differs from the
		// all-zero GUID.
		if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editMaterials.setGUID(materialHoldGUID);
		}
	}

	public void reloadColumn() {
		super.reloadColumn();
		// Exactly 19 columns are added below: 14 fixed ones through UnitFact, then StoreName,
		// MaterialPrice, TaxPrice, TaxType and VAT. Their names match the SQL aliases built in
		// clickOK.
		startColumn(19);
		addColumnStr(1, "MaterialCode", R.string.code).isView = false;
		addColumnStr(1, "MaterialBarcode", R.string.barcode).isView = false;
		addColumnStr(2, "MaterialName", R.string.acc_name);
		addColumnStr(1, "Unity", R.string.unity);
		addColumnPrice(1, "Balance", R.string.balance);
		addColumnQty(1, "PurchasesQty", R.string.purchases_qty);
		addColumnQty(1, "SalesQty", R.string.sales_qty);
		addColumnPrice(1, "PurchasesCost", R.string.purchases_cost);
		addColumnPrice(1, "SalesCost", R.string.average_sales);
		addColumnPrice(1, "Profit", R.string.profit);
		addColumnPrice(1, "ProfitRatio", R.string.profit_ratio).isView = false;
		addColumnStr(1, "UserName", R.string.users).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("UnitFact");
		// In Simplified mode StoreName is added as a GUID column rather than a visible store
		// column, which matches startReport hiding the stores layout in that mode.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			addColumnGuid("StoreName");
		}
		else {
			addColumnStr(1, "StoreName", R.string.store).isView = false;
		}
		addColumnGuid("MaterialPrice");
		addColumnGuid("TaxPrice");
		addColumnGuid("TaxType");
		addColumnGuid("VAT");
	}

	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);
		try {
			// The name column is chosen by isLatin and is then used for material, user and store
			// names in the select list, the group by and the order by.
			String name = Global.getFieldName();
			if (isLatin) {
				name = Global.getFieldLatinName();
			}
			String startDate = editStartDate.getDate();
			// The end date comes from getDateEnd while the start comes from getDate; the inline
			// query compares both inclusively.
			String endDate = editEndDate.getDateEnd();
			String sGroup = editGroups.getReportGUID();
			String sMaterial = editMaterials.getGUID();
			String sStore = editStores.getReportGUID();
			String sUser = editUsers.getGUID();
			String sCost = editCost.getReportGUID();
			String sParts = editParts.getGUID();
			boolean isIncludeTax = checkIncludeTax.isChecked();
			boolean isEmptyMaterials = checkEmptyMaterials.isChecked();
			String title = "";
			// The group name takes precedence for the title; the material name is used only when
			// the group GUID is all zero.
			if (!sGroup.equals("00000000-0000-0000-0000-000000000000")) {
				title = editGroups.getName();
			} else if (!sMaterial.equals("00000000-0000-0000-0000-000000000000")) {
				title = editMaterials.getName();
			}
			if (!title.equals("")) {
				title = ": " + title;
			}
			// User and store parts default to on when no matching part checkbox exists. The inline
			// query then selects, joins and groups by users and stores.
			boolean isUser = true;
			CheckBox checkPart = getCheckBoxPart(Global.getLang(R.string.users));
			if (checkPart != null) {
				isUser = checkPart.isChecked();
			}
			boolean isStore = true;
			checkPart = getCheckBoxPart(Global.getLang(R.string.store));
			if (checkPart != null) {
				isStore = checkPart.isChecked();
			}
			boolean isCost = false;
			String sPrice = spinnerPrice.getGUID();
			int indexCost = spinnerPricePolicy.getIndex();
			String sCurrency = "";
			String sql2 = "";
			// The "PriceNull" choice marks a cost-based report. Every other price GUID is
			// qualified as a Materials column.
			if (sPrice.equals("PriceNull")) {
				isCost = true;
			} else {
				sPrice = "Materials." + sPrice;
			}
			String sql = "";
			if(isUseReportWin) {
				int typePrice = spinnerPrice.getIndex();
				// Index 0 is remapped past the price list using the policy index; for example a
				// count of 5 and policy index 1 give 0 + 5 + 1 = 6.
				if (typePrice == 0) {
					typePrice += spinnerPrice.getCount() + spinnerPricePolicy.getIndex();
				}
				Global.addMes("typePrice: " + typePrice);
				// The procedure arguments are positional, so adding or reordering any of the lines
				// below changes which parameter each value reaches.
				sql = "EXECUTE proMaterialsProfits '" + startDate + "', '" + endDate + "' ";
				sql += ", " + Conv.quotedGuid(sStore);
				sql += ", " + Conv.quotedGuid(sGroup);
				sql += ", " + Conv.quotedGuid(sMaterial);
				sql += ", " + Conv.quotedGuid(sUser);
				sql += ", " + Conv.quotedInt32(typePrice);
				// The unit index is shifted down by one, so index 0 is sent as -1.
				sql += ", " + Conv.quotedInt32(spinnerUntiy.getIndex() - 1);
				sql += ", " + Conv.quotedGuid(sCost);
				sql += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
				// The visibility of the StoreName and UserName columns tells the procedure whether
				// to split rows by store and user.
				sql += ", " + Conv.quotedBool(getColumn("StoreName").isView);
				sql += ", " + Conv.quotedBool(getColumn("UserName").isView);
				sql += ", " + Conv.quotedGuidGroup(getOptionMSSQL());
				sql += ", " + Conv.quotedBool(isLatin);
				sql += ", " + Conv.quotedBool(isEmptyMaterials);
				sql += ", " + Conv.quotedBool(checkServiceMaterials.isChecked());
				sql += ", " + Conv.quotedBool(true);
				sql += ", " + Conv.quotedGuid(sParts);
				sql += ", " + Conv.quotedBool(checkIncludeTax.isChecked());
				// The currency header is built only on this path; the inline path sends an empty
				// string.
				sCurrency = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
				if(!editCost.getName().equals("")) {
					sCurrency += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
				}
			} else {
				sql = " select ";
				sql += " Materials.Code as MaterialCode ";
				// The barcode follows the selected unit: unit 1 picks Barcode2 through unit 4
				// picking Barcode5, and anything else falls back to Barcode.
				sql += ",Case " + getUnity() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode, ";
				sql += " Materials." + name + " as MaterialName, 0 as Balance ";
				// Input patterns count as purchases and IsInput 0 counts as sales. Each quantity
				// is divided by the factor of the selected unit; for example 24 items with
				// Unit2Fact 12 under unit 1 give 2.
				sql += ",sum(  Case BillsPatterns.IsInput    When 0 then 0    else BillItems.Qty  end";
				sql += "  /  Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as PurchasesQty";
				sql += ",sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end";
				sql += "  /  Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as SalesQty ";
				// Balance, PurchasesCost, Profit and ProfitRatio are selected as constant 0 on
				// this path.
				sql += " , 0 as PurchasesCost ";
				sql += ",sum( ";
				sql += " Case BillsPatterns.IsInput";
				sql += "    When 0 then BillItems.Qty ";
				// The sales value converts each line by its own BillItems.Unity rather than the
				// selected unit. It then spreads Extra minus Disc over the converted quantity. For
				// example, Qty 10, unit factor 1, Price 5, Extra 0 and Disc 10 give 10 * (5 + (0 -
				// 10) / 10) = 40.
				sql += "     /     Case BillItems.Unity       When 1 then Materials.Unit2Fact       When 2 then Materials.Unit3Fact       When 3 then Materials.Unit4Fact       When 4 then Materials.Unit5Fact       else 1     end ";
				// A zero quantity skips the spread, and a zero unit factor is read as 1, so this
				// expression never divides by zero.
				sql += "     * (         BillItems.Price         +         case BillItems.Qty            When 0 then 0            else (BillItems.Extra-BillItems.Disc)/                (BillItems.Qty                /                case BillItems.Unity                  when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end                  when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end                  when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end                  when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end                  else 1                end                )           end ";
				sql += "      )    else 0  end ";
				sql += " ) as SalesCost ";
				sql += " , 0 as Profit ";
				sql += " , 0 as ProfitRatio ";
				sql += ",Case " + getUnity() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
				// isUser controls three places that must stay in step: this select item, the Users
				// join, and the Users name in the group by.
				if (isUser) {
					sql += " , Coalesce(Users." + name + ", '') as UserName ";
				} else {
					sql += " , '' as UserName ";
				}
				sql += " , Materials.Guid as MaterialGUID ";
				sql += ",Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
				// isStore likewise controls the select item, the Stores join, and the grouping by
				// BillItems.StoreGUID and the store name.
				if (isStore) {
					sql += " , Coalesce(Stores." + name + ", '') as StoreName ";
				} else {
					sql += " , '' as StoreName ";
				}
				sql += " , " + sPrice + " as MaterialPrice ";
				sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
				sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
				// VAT sums only sales lines, and lines with zero quantity contribute 0.
				sql += " ,sum(";
				sql += "     Case BillsPatterns.IsInput ";
				sql += "      When 0 then ";
				sql += "       case BillItems.Qty ";
				sql += "       	When 0 then 0 ";
				sql += "         else BillItems.VAT ";
				sql += "        end ";
				sql += "     else 0 ";
				sql += "   end ";
				sql += "   )as VAT ";
				sql += " from BillItems ";
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql += " left join Taxes on Taxes.GUID = TaxGUID ";
				if (isStore) {
					sql += " left join Stores on Stores.Guid = BillItems.StoreGUID ";
				}
				if (isUser) {
					sql += " left join Users on Users.Guid = BillItems.UserGUID ";
				}
				sql += " where Bills.Date >= '" + startDate + "'";
				sql += " and Bills.Date <= '" + endDate + "'";
				sql += " and (Bills.IsRecycleBin = 0) ";
				// A bill counts when it is posted, or when its pattern has IsAutoWarehouses set
				// and IsPosted is -1; bills in the recycle bin are excluded.
				sql += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";
				if (!sGroup.equals("00000000-0000-0000-0000-000000000000")) {
					// The group filter uses the list returned by Global.getParentGroup inside IN;
					// stores and cost centers below use the same pattern.
					String sParentGroup = Global.getParentGroup(sGroup);
					sql += " and (Materials.GroupGUID in (" + sParentGroup + ")) ";
				}
				if (!sMaterial.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and BillItems.MaterialGUID =";
					sql += " '" + sMaterial + "'";
				}
				if (!sUser.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and Bills.UserGUID =";
					sql += " '" + sUser + "'";
				}
				if (!sStore.equals("00000000-0000-0000-0000-000000000000")) {
					String sParentStore = Global.getParentStore(sStore);
					sql += " and (BillItems.StoreGUID in (" + sParentStore
							+ ")) ";
				}
				if (!sCost.equals("00000000-0000-0000-0000-000000000000")) {
					String sParentCost = Global.getParentCost(sCost);
					sql += " and (BillItems.CostGUID in (" + sParentCost
							+ ")) ";
				}
				// When the service box's quoted value equals 1, the condition holds for every
				// material type; otherwise only Type 0 materials pass.
				sql += " and (Materials.Type = 0 or "
					+ Conv.quotedBool(checkServiceMaterials.isChecked()) + " = 1) ";
				if(!sParts.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and Materials.PartGUID = '" + sParts + "' ";
				}
				// Rows whose selected unit factor is 0 are dropped, which keeps the PurchasesQty
				// and SalesQty divisions away from zero.
				sql += " and (Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";
				String sOption = getOption();
				// An empty option string adds no bill pattern filter.
				if (!sOption.equals("")) {
					sql += " and BillsPatternsGUID in (" + sOption + ")";
				}
				// Every non-aggregated column feeding the select list is grouped here, including
				// the unit factors, unit names and barcodes read by the CASE expressions.
				sql += " group by Taxes.Price ";
				sql += " , Taxes.Type ";
				sql += ", Materials.Guid ";
				sql += ", Materials.Code ";
				sql += ", Materials.Barcode ";
				sql += ", Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5 ";
				sql += ", Materials." + name + " ";
				sql += " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
				sql += ", Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5 ";
				sql += " , " + sPrice + " ";
				if (isUser) {
					sql += " , Users." + name;
				}
				if (isStore) {
					sql += ", BillItems.StoreGUID ";
					sql += ", Stores." + name;
				}
				sql += " order by Materials." + name;
				sql2 = "";
				// The opening-balance query signs each quantity +1 for input patterns and -1
				// otherwise, and counts only auto-warehouse patterns dated before startDate. It
				// applies the same group, material, user, store, cost, type and part filters, but
				// not the posting, pattern or unit conditions.
				sql2 += " select Materials.GUID as MaterialGUID,  sum(    (BillItems.Qty) *  Case BillsPatterns.IsInput    When 1 then 1    else -1  end) as Qty,  BillItems.StoreGUID as StoreGUID  from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql2 += " where Bills.Date < '" + startDate + "'";
				sql2 += " and BillsPatterns.IsAutoWarehouses = 1 ";
				sql2 += " and (Bills.IsRecycleBin = 0) ";
				if (!sGroup.equals("00000000-0000-0000-0000-000000000000")) {
					String sParentGroup = Global.getParentGroup(sGroup);
					sql2 += " and (Materials.GroupGUID in (" + sParentGroup + ")) ";
				}
				if (!sMaterial.equals("00000000-0000-0000-0000-000000000000")) {
					sql2 += " and BillItems.MaterialGUID =";
					sql2 += " '" + sMaterial + "'";
				}
				if (!sUser.equals("00000000-0000-0000-0000-000000000000")) {
					sql2 += " and Bills.UserGUID =";
					sql2 += " '" + sUser + "'";
				}
				if (!sStore.equals("00000000-0000-0000-0000-000000000000")) {
					String sParentStore = Global.getParentStore(sStore);
					sql2 += " and (BillItems.StoreGUID in (" + sParentStore
							+ ")) ";
				}
				if (!sCost.equals("00000000-0000-0000-0000-000000000000")) {
					String sParentCost = Global.getParentCost(sCost);
					sql2 += " and (BillItems.CostGUID in (" + sParentCost
							+ ")) ";
				}
				sql2 += " and (Materials.Type = 0 or "
						+ Conv.quotedBool(checkServiceMaterials.isChecked()) + " = 1) ";
				if(!sParts.equals("00000000-0000-0000-0000-000000000000")) {
					sql2 += " and Materials.PartGUID = '" + sParts + "' ";
				}
				// Grouping by material and store gives one opening quantity per material per
				// store.
				sql2 += " group by Materials.GUID, BillItems.StoreGUID ";
			}
			
			// The preview receives the query and all display flags; isCost and indexCost tell it
			// how the price was chosen.
			Intent intent = new Intent(this, MaterialsProfitsPreview.class);
			intent.putExtra("title", Global.getLang(R.string.materials_profits_preview) + title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("currency", sCurrency);
			intent.putExtra("sql", sql);
			intent.putExtra("isCost", isCost);
			intent.putExtra("indexCost", indexCost);
			intent.putExtra("StartDate", startDate);
			intent.putExtra("EndDate", endDate);
			intent.putExtra("isIncludeTax", isIncludeTax);
			intent.putExtra("isEmptyMaterials", isEmptyMaterials);
			// sql2 is sent only when the previous balance box is checked; on the procedure path it
			// stays empty either way.
			if (checkShowPreviousBalance.isChecked()) {
				intent.putExtra("sql2", sql2);
			} else {
				intent.putExtra("sql2", "");
			}
			startActivity(intent);
		} catch (Exception e) {
			// Any failure while reading the widgets or building the query is logged under this
			// code, and no preview is started.
			Global.addError("Acc460", e);
		}
	}
	private String getUnity() {
		// The returned text is spliced into the SQL CASE expressions unchanged.
		return spinnerUntiy.getUnity();
	}
	private void changePrice() {
		try {
			// Only price index 0 uses a policy, matching clickOK's remapping of index 0 through
			// the policy index. Other indexes disable the policy spinner and its label.
			if (spinnerPrice.getIndex() == 0) {
				spinnerPricePolicy.setEnabled(true);
				textPricePolicy.setEnabled(true);
				spinnerPricePolicy.adapter.setColorText(Color.BLACK);
			} else {
				spinnerPricePolicy.setEnabled(false);
				textPricePolicy.setEnabled(false);
				// gray for the disabled state
				spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
			}
		} catch (Exception e) {
			Global.addError("Acc460", e);
		}
	}
	
}
