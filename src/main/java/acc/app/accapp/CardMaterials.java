package acc.app.accapp;

import shared.AssembledAdapter;
import shared.AssembledRefresh;
import shared.AppState;
import shared.BindHelper;
import shared.SpinnerKeys;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialTypeSpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PricesEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.AccountsBase;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppLog;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.GuidEvent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardMaterials extends BaseCardActivity {

	public GroupsEdit groupsEdit;
	public static final int NONE = 0;
	public CheckBox expireCheck;
	public AssembledAdapter assembledAdapter;
	public ArbDbBarcodeEdit barcodeEdit;
	public ArbDbBarcodeEdit barcodeMainEdit;

	@Override
	public final void loadLayout() {
		setContentView(R.layout.card_materials);
		startSetting();
	}

	public ArbDBEditText unityEdit;
	public ArbDBEditText unit2Edit;
	public ArbDBEditText unit3Edit;
	public ArbDBEditText unit4Edit;
	public ArbDBEditText unit5Edit;
	public RadioButton defaultUnityRadio;
	public RadioButton defaultUnit2Radio;
	public RadioButton defaultUnit3Radio;
	public RadioButton defaultUnit4Radio;
	public RadioButton defaultUnit5Radio;
	public ArbDBEditText unit2FactEdit;
	public ArbDBEditText unit3FactEdit;
	public ArbDBEditText unit4FactEdit;
	public ArbDBEditText unit5FactEdit;

	public ArbDBEditText wholesaleEdit;
	public ArbDBEditText wholesale2Edit;
	public ArbDBEditText wholesale3Edit;
	public ArbDBEditText wholesale4Edit;
	public ArbDBEditText wholesale5Edit;

	public ArbDBEditText wholesaleHalfEdit;
	public ArbDBEditText wholesaleHalf2Edit;
	public ArbDBEditText wholesaleHalf3Edit;
	public ArbDBEditText wholesaleHalf4Edit;
	public ArbDBEditText wholesaleHalf5Edit;

	public ArbDBEditText distributorEdit;
	public ArbDBEditText distributor2Edit;
	public ArbDBEditText distributor3Edit;
	public ArbDBEditText distributor4Edit;
	public ArbDBEditText distributor5Edit;

	public ArbDBEditText exportEdit;
	public ArbDBEditText export2Edit;
	public ArbDBEditText export3Edit;
	public ArbDBEditText export4Edit;
	public ArbDBEditText export5Edit;

	public ArbDBEditText mafraqEdit;
	public ArbDBEditText mafraq2Edit;
	public ArbDBEditText mafraq3Edit;
	public ArbDBEditText mafraq4Edit;
	public ArbDBEditText mafraq5Edit;

	public ArbDBEditText consumerEdit;
	public ArbDBEditText consumer2Edit;
	public ArbDBEditText consumer3Edit;
	public ArbDBEditText consumer4Edit;
	public ArbDBEditText consumer5Edit;

	public ArbDBEditText lastEdit;
	public ArbDBEditText last2Edit;
	public ArbDBEditText last3Edit;
	public ArbDBEditText last4Edit;
	public ArbDBEditText last5Edit;

	public ArbDBEditText offerEdit;
	public ArbDBEditText offer2Edit;
	public ArbDBEditText offer3Edit;
	public ArbDBEditText offer4Edit;
	public ArbDBEditText offer5Edit;

	public ArbDBEditText qtyEdit;
	public ArbDBEditText defExtraEdit;

	public TaxesEdit taxesEdit;

	public ArbDbBarcodeEdit barcode2Edit;
	public ArbDbBarcodeEdit barcode3Edit;
	public ArbDbBarcodeEdit barcode4Edit;
	public ArbDbBarcodeEdit barcode5Edit;

	public ArbDBEditText factoryEdit;
	public ArbDBEditText weighEdit;
	public ArbDBEditText sizeEdit;
	public ArbDBEditText incQtyEdit;
	public ArbDBEditText formEdit;

	public PartsEdit partsEdit;
	public PricesEdit pricesEdit;
	public MaterialTypeSpinner typeSpinner;

	public CheckBox assembleCheck;
	public CheckBox priceFromDetailCheck;
	public CheckBox serialCheck;
	public CheckBox webCheck;
	public CheckBox viewPosCheck;

	public CheckBox viewWaitersCheck;
	public ListView assembledList;

	/// \brief pass the value of tax on setDefault() method
	public String taxGuid = "00000000-0000-0000-0000-000000000000";

	/// \brief currency rate control
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Rate for currencyGuid. setDefault resets both rates to 1, and bindFields does the same when
	 * it swaps in the default currency.
	 */
	public double currencyVal = 1;
	public double lastCurrencyVal = 1;

	/**
	 * Raised while the default-unit radios are changed in code. The radio listeners call
	 * selectDefaultUnit, and this flag makes those nested calls return without doing anything.
	 */
	public boolean unitUpdating = false;
	/**
	 * True outside record loads. readFields and loadRecord clear it while fields are filled, so
	 * showCodeForGuid leaves the stored code alone, and then set it back to true.
	 */
	public boolean loading = true;

	/**
	 * Checks exactly one default-unit radio from a stored DefUnit value. 0 is Unity and 1 to 4 are
	 * Unit2 to Unit5; any other value falls back to Unity. All five are cleared first so only the
	 * target stays checked.
	 */
	public final void setDefaultUnit(int index) {
		try {
			// Set before the radios are touched, so their listeners do not call selectDefaultUnit
			// in the middle of this update.
			unitUpdating = true;
			defaultUnityRadio.setChecked(false);
			defaultUnit2Radio.setChecked(false);
			defaultUnit3Radio.setChecked(false);
			defaultUnit4Radio.setChecked(false);
			defaultUnit5Radio.setChecked(false);
			RadioButton targetRadio = (index == 4) ? defaultUnit5Radio :
					(index == 3) ? defaultUnit4Radio :
							(index == 2) ? defaultUnit3Radio :
									(index == 1) ? defaultUnit2Radio : defaultUnityRadio;
			targetRadio.setChecked(true);
			unitUpdating = false;
		} catch (Exception e) {
			ArbGlobal.addError("Acc540", e);
		}
	}

	/**
	 * General and Price are always added. Units is added only when at least two units are
	 * configured, and Assembled only for appType 1 or 12. Later tab positions therefore shift, and
	 * only index 0 (General) is fixed.
	 */
	public void setupTabs() {
		try {
			TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
			tabHost.setup();
			TabHost.TabSpec tabSpecGeneral = tabHost.newTabSpec("tabGeneral");
			tabSpecGeneral.setIndicator(getLang(R.string.general));
			tabSpecGeneral.setContent(R.id.tabGeneral);
			tabHost.addTab(tabSpecGeneral);
			/// Unit tab
			TabHost.TabSpec tabSpecUnityInfo = tabHost.newTabSpec("tabUnity");
			tabSpecUnityInfo.setIndicator(getLang(R.string.units));
			tabSpecUnityInfo.setContent(R.id.tabUnity);
			if (AppSettings2.unitCount() >= 2) {
				tabHost.addTab(tabSpecUnityInfo);
			} else {
				// With fewer than two units the Units tab is left out and the layoutBarcodeMain
				// row is shown instead. checkFields copies barcodeMainEdit into barcodeEdit, the
				// field that is saved.
				findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
			}
			TabHost.TabSpec tabSpecPrice = tabHost.newTabSpec("tabPrice");
			tabSpecPrice.setIndicator(getLang(R.string.price));
			tabSpecPrice.setContent(R.id.tabPrice);
			tabHost.addTab(tabSpecPrice);
			/// Assembled
			TabHost.TabSpec tabSpecAssembled = tabHost.newTabSpec("tabAssembled");
			tabSpecAssembled.setIndicator(getLang(R.string.assembled_material));
			tabSpecAssembled.setContent(R.id.tabAssembled);
			if (AppState.appType == 1 || AppState.appType == 12) {
				tabHost.addTab(tabSpecAssembled);
			}
			// Quick input tab
			TabHost.TabSpec tabSpecQuick = tabHost.newTabSpec("tabQuick");
			tabSpecQuick.setIndicator(getLang(R.string.smart_input));
			tabSpecQuick.setContent(R.id.tabQuick);
			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			ArbGlobal.addError("Acc196", e);
		}
	}

	/**
	 * Clears every field for a new card. The web, POS and waiters checkboxes start checked. The
	 * factor fields are re-enabled after readFields may have locked them. The currency goes back
	 * to the all-zero GUID, which bindFields later replaces with the default currency.
	 */
	@Override
	public final void setDefault(boolean isNew) {
		super.setDefault(true);
		try {
			currencyGuid = "00000000-0000-0000-0000-000000000000";
			currencyVal = 1;
			lastCurrencyVal = 1;
			setDefaultUnit(0);
			unityEdit.setText("");
			unit2Edit.setText("");
			unit3Edit.setText("");
			unit4Edit.setText("");
			unit5Edit.setText("");
			unit2FactEdit.setText("");
			unit3FactEdit.setText("");
			unit4FactEdit.setText("");
			unit5FactEdit.setText("");
			wholesaleEdit.setText("");
			wholesale2Edit.setText("");
			wholesale3Edit.setText("");
			wholesale4Edit.setText("");
			wholesale5Edit.setText("");
			wholesaleHalfEdit.setText("");
			wholesaleHalf2Edit.setText("");
			wholesaleHalf3Edit.setText("");
			wholesaleHalf4Edit.setText("");
			wholesaleHalf5Edit.setText("");
			distributorEdit.setText("");
			distributor2Edit.setText("");
			distributor3Edit.setText("");
			distributor4Edit.setText("");
			distributor5Edit.setText("");
			exportEdit.setText("");
			export2Edit.setText("");
			export3Edit.setText("");
			export4Edit.setText("");
			export5Edit.setText("");
			mafraqEdit.setText("");
			mafraq2Edit.setText("");
			mafraq3Edit.setText("");
			mafraq4Edit.setText("");
			mafraq5Edit.setText("");
			consumerEdit.setText("");
			consumer2Edit.setText("");
			consumer3Edit.setText("");
			consumer4Edit.setText("");
			consumer5Edit.setText("");
			lastEdit.setText("");
			last2Edit.setText("");
			last3Edit.setText("");
			last4Edit.setText("");
			last5Edit.setText("");
			offerEdit.setText("");
			offer2Edit.setText("");
			offer3Edit.setText("");
			offer4Edit.setText("");
			offer5Edit.setText("");
			qtyEdit.setText("");
			defExtraEdit.setText("");
			taxesEdit.clear();
			barcodeEdit.setText("");
			barcodeMainEdit.setText("");
			barcode2Edit.setText("");
			barcode3Edit.setText("");
			barcode4Edit.setText("");
			barcode5Edit.setText("");
			factoryEdit.setText("");
			weighEdit.setText("");
			sizeEdit.setText("");
			incQtyEdit.setText("");
			formEdit.setText("");
			expireCheck.setChecked(false);
			serialCheck.setChecked(false);
			webCheck.setChecked(true);
			viewPosCheck.setChecked(true);
			viewWaitersCheck.setChecked(true);
			unit2FactEdit.setEnabled(true);
			unit3FactEdit.setEnabled(true);
			unit4FactEdit.setEnabled(true);
			unit5FactEdit.setEnabled(true);
			// taxGuid is set only when startSetting found exactly one viewable tax, so a new card
			// gets that tax preselected. Otherwise the tax stays empty.
			if (!taxGuid.equals("00000000-0000-0000-0000-000000000000")) {
				taxesEdit.setGUID(taxGuid);
			}
			try {
				// The adapter is rebuilt against the current recordGuid, so the assembled list
				// follows this card rather than the one shown before.
				assembledAdapter = new AssembledAdapter(this, assembledList, recordGuid);
				runOnUiThread(new AssembledRefresh(this));
			} catch (Exception e) {
				ArbGlobal.addError("Acc215", e);
			}
			// Derives the code from the selected group. Nothing happens while no group is set.
			showCodeForGuid(groupsEdit.getGUID());
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	/**
	 * Binds the 77 Materials columns in exactly the order of addFields. The incoming index is the
	 * last slot already used: it is incremented before the first bind, and the value returned is
	 * the slot of the last bound column. With 4 passed in, Unity binds at 5, IsViewWaiters at 81,
	 * and 81 is returned.
	 */
	@Override
	public final int bindFields(ArbDbStatement upd, int index) throws SQLException {
		// A card never given a currency still holds the all-zero GUID from setDefault. It is saved
		// with AppContext.defaultCurrency and both rates set to 1 instead.
		if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
			currencyGuid = AppContext.defaultCurrency.guid;
			currencyVal = 1;
			lastCurrencyVal = 1;
		}
		index++;
		// Each BindHelper call is used as returning the next free slot, the same step that bindInt
		// followed by index++ takes below. Mixing the two styles out of step would shift every
		// later column.
		index = BindHelper.bindText(unityEdit, upd, index, index, 1);
		index = BindHelper.bindText(unit2Edit, upd, index, index, 1);
		index = BindHelper.bindText(unit3Edit, upd, index, index, 1);
		index = BindHelper.bindText(unit4Edit, upd, index, index, 1);
		index = BindHelper.bindText(unit5Edit, upd, index, index, 1);
		// Scanned from Unit5 down, so if several radios were checked the highest unit wins. With
		// none checked, 0 (Unity) is saved, matching what setDefaultUnit reads back.
		int defaultUnitIndex = 0;
		try {
			if (defaultUnit5Radio.isChecked()) {
				defaultUnitIndex = 4;
			} else if (defaultUnit4Radio.isChecked()) {
				defaultUnitIndex = 3;
			} else if (defaultUnit3Radio.isChecked()) {
				defaultUnitIndex = 2;
			} else if (defaultUnit2Radio.isChecked()) {
				defaultUnitIndex = 1;
			} else {
				defaultUnitIndex = 0;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc539", e);
		}
		upd.bindInt(index, defaultUnitIndex);
		index++;
		index = BindHelper.bindNumber(unit2FactEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(unit3FactEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(unit4FactEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(unit5FactEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesale2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesale3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesale4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesale5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleHalfEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleHalf2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleHalf3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleHalf4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(wholesaleHalf5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(distributorEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(distributor2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(distributor3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(distributor4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(distributor5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(exportEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(export2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(export3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(export4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(export5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(mafraqEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(mafraq2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(mafraq3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(mafraq4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(mafraq5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(consumerEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(consumer2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(consumer3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(consumer4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(consumer5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(lastEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(last2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(last3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(last4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(last5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(offerEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(offer2Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(offer3Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(offer4Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(offer5Edit, upd, index, index, 1);
		index = BindHelper.bindNumber(qtyEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(defExtraEdit, upd, index, index, 1);
		upd.bindGuid(index++, taxesEdit.getGUID());

		// barcodeMainEdit is never bound here. Only barcodeEdit reaches the Barcode column.
		upd.bindStr(index++, barcodeEdit.getStr());
		upd.bindStr(index++, barcode2Edit.getStr());
		upd.bindStr(index++, barcode3Edit.getStr());
		upd.bindStr(index++, barcode4Edit.getStr());
		upd.bindStr(index++, barcode5Edit.getStr());

		index = BindHelper.bindText(factoryEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(weighEdit, upd, index, index, 1);
		index = BindHelper.bindText(sizeEdit, upd, index, index, 1);
		index = BindHelper.bindNumber(incQtyEdit, upd, index, index, 1);
		index = BindHelper.bindText(formEdit, upd, index, index, 1);
		upd.bindStr(index++, partsEdit.getGUID());
		upd.bindStr(index++, groupsEdit.getGUID());

		upd.bindStr(index++, pricesEdit.getGUID());
		upd.bindGuid(index++, currencyGuid);
		upd.bindDouble(index++, currencyVal);
		upd.bindDouble(index++, lastCurrencyVal);

		// The typeSpinner index is stored as-is in Type and restored with setIndex in readFields.
		upd.bindInt(index++, typeSpinner.getIndex());

		index = BindHelper.bindCheck(expireCheck, upd, index, index, 1);
		index = BindHelper.bindCheck(serialCheck, upd, index, index, 1);
		index = BindHelper.bindCheck(assembleCheck, upd, index, index, 1);
		index = BindHelper.bindCheck(priceFromDetailCheck, upd, index, index, 1);
		index = BindHelper.bindCheck(webCheck, upd, index, index, 1);
		index = BindHelper.bindCheck(viewPosCheck, upd, index, index, 1);

		// This is the last column. It is bound without advancing index, so the value returned is
		// the slot just used, which is the convention the method starts from.
		upd.bindBool(index, viewWaitersCheck.isChecked());
		return index;
	}

	/**
	 * Clears loading around the base load so showCodeForGuid calls made during it return early. It
	 * then rebuilds the assembled list for the loaded recordGuid.
	 */
	@Override
	public final void loadRecord(String guid, int index) {
		loading = false;
		super.loadRecord(guid, index);
		try {
			assembledAdapter = new AssembledAdapter(this, assembledList, recordGuid);
			runOnUiThread(new AssembledRefresh(this));
		} catch (Exception e) {
			ArbGlobal.addError("Acc215", e);
		}
		loading = true;
	}

	/**
	 * Assembled rows can be added only to a saved card. While recordGuid is still the all-zero
	 * GUID, the user gets mes_card_must_saved instead.
	 */
	public final class AssembledAddClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				if (recordGuid.equals("00000000-0000-0000-0000-000000000000"))
					showMes(R.string.mes_card_must_saved);
				else {
					assembledAdapter.addRow(true);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc765", e);
			}
		}
	}

	@Override
	public void startSetting() {
		cardTitle = getLang(R.string.card_materials);

		tableName = "Materials";
		setCardName("card_materials", false, false);
		barcodeField = "Barcode";
		barcode2Field = "Barcode2";
		barcode3Field = "Barcode3";
		barcode4Field = "Barcode4";
		barcode5Field = "Barcode5";

		hasBarcode = true;
		autoCode = false;
		addUsedTable("PosItems");
		addUsedTable("BillItems");
		addUsedTable("AssembleMaterial");

		hasImage = true;
		hasNotes = true;
		useColor = true;

		unityEdit = (ArbDBEditText) findViewById(R.id.editUnity);
		unit2Edit = (ArbDBEditText) findViewById(R.id.editUnit2);
		unit3Edit = (ArbDBEditText) findViewById(R.id.editUnit3);
		unit4Edit = (ArbDBEditText) findViewById(R.id.editUnit4);
		unit5Edit = (ArbDBEditText) findViewById(R.id.editUnit5);
		unit2FactEdit = (ArbDBEditText) findViewById(R.id.editUnit2Fact);
		unit3FactEdit = (ArbDBEditText) findViewById(R.id.editUnit3Fact);
		unit4FactEdit = (ArbDBEditText) findViewById(R.id.editUnit4Fact);
		unit5FactEdit = (ArbDBEditText) findViewById(R.id.editUnit5Fact);
		wholesaleEdit = (ArbDBEditText) findViewById(R.id.editWholesale);
		wholesale2Edit = (ArbDBEditText) findViewById(R.id.editWholesale2);
		wholesale3Edit = (ArbDBEditText) findViewById(R.id.editWholesale3);
		wholesale4Edit = (ArbDBEditText) findViewById(R.id.editWholesale4);
		wholesale5Edit = (ArbDBEditText) findViewById(R.id.editWholesale5);
		wholesaleHalfEdit = (ArbDBEditText) findViewById(R.id.editWholesaleHalf);
		wholesaleHalf2Edit = (ArbDBEditText) findViewById(R.id.editWholesaleHalf2);
		wholesaleHalf3Edit = (ArbDBEditText) findViewById(R.id.editWholesaleHalf3);
		wholesaleHalf4Edit = (ArbDBEditText) findViewById(R.id.editWholesaleHalf4);
		wholesaleHalf5Edit = (ArbDBEditText) findViewById(R.id.editWholesaleHalf5);
		distributorEdit = (ArbDBEditText) findViewById(R.id.editDistributor);
		distributor2Edit = (ArbDBEditText) findViewById(R.id.editDistributor2);
		distributor3Edit = (ArbDBEditText) findViewById(R.id.editDistributor3);
		distributor4Edit = (ArbDBEditText) findViewById(R.id.editDistributor4);
		distributor5Edit = (ArbDBEditText) findViewById(R.id.editDistributor5);
		exportEdit = (ArbDBEditText) findViewById(R.id.editExport);
		export2Edit = (ArbDBEditText) findViewById(R.id.editExport2);
		export3Edit = (ArbDBEditText) findViewById(R.id.editExport3);
		export4Edit = (ArbDBEditText) findViewById(R.id.editExport4);
		export5Edit = (ArbDBEditText) findViewById(R.id.editExport5);
		mafraqEdit = (ArbDBEditText) findViewById(R.id.editMafraq);
		mafraq2Edit = (ArbDBEditText) findViewById(R.id.editMafraq2);
		mafraq3Edit = (ArbDBEditText) findViewById(R.id.editMafraq3);
		mafraq4Edit = (ArbDBEditText) findViewById(R.id.editMafraq4);
		mafraq5Edit = (ArbDBEditText) findViewById(R.id.editMafraq5);
		consumerEdit = (ArbDBEditText) findViewById(R.id.editConsumer);
		consumer2Edit = (ArbDBEditText) findViewById(R.id.editConsumer2);
		consumer3Edit = (ArbDBEditText) findViewById(R.id.editConsumer3);
		consumer4Edit = (ArbDBEditText) findViewById(R.id.editConsumer4);
		consumer5Edit = (ArbDBEditText) findViewById(R.id.editConsumer5);
		lastEdit = (ArbDBEditText) findViewById(R.id.editLast);
		last2Edit = (ArbDBEditText) findViewById(R.id.editLast2);
		last3Edit = (ArbDBEditText) findViewById(R.id.editLast3);
		last4Edit = (ArbDBEditText) findViewById(R.id.editLast4);
		last5Edit = (ArbDBEditText) findViewById(R.id.editLast5);
		offerEdit = (ArbDBEditText) findViewById(R.id.editOffer);
		offer2Edit = (ArbDBEditText) findViewById(R.id.editOffer2);
		offer3Edit = (ArbDBEditText) findViewById(R.id.editOffer3);
		offer4Edit = (ArbDBEditText) findViewById(R.id.editOffer4);
		offer5Edit = (ArbDBEditText) findViewById(R.id.editOffer5);
		qtyEdit = (ArbDBEditText) findViewById(R.id.editQty);
		defExtraEdit = (ArbDBEditText) findViewById(R.id.editDefExtra);
		expireCheck = (CheckBox) findViewById(R.id.checkIsExpire);
		assembleCheck = (CheckBox) findViewById(R.id.checkIsAssemble);
		priceFromDetailCheck = (CheckBox) findViewById(R.id.checkIsPriceFromDetail);
		serialCheck = (CheckBox) findViewById(R.id.checkIsSerial);
		webCheck = (CheckBox) findViewById(R.id.checkIsWeb);
		viewPosCheck = (CheckBox) findViewById(R.id.checkIsViewPos);
		viewWaitersCheck = (CheckBox) findViewById(R.id.checkIsViewWaiters);
		taxesEdit = (TaxesEdit) findViewById(R.id.editTaxes);
		taxesEdit.titleView = (TextView) findViewById(R.id.textTax);
		taxesEdit.setup(this);
		barcodeEdit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode);
		barcodeMainEdit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcodeMain);
		barcode2Edit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode2);
		barcode3Edit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode3);
		barcode4Edit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode4);
		barcode5Edit = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode5);
		factoryEdit = (ArbDBEditText) findViewById(R.id.editFactory);
		weighEdit = (ArbDBEditText) findViewById(R.id.editWeigh);
		sizeEdit = (ArbDBEditText) findViewById(R.id.editSize);
		incQtyEdit = (ArbDBEditText) findViewById(R.id.editIncQty);
		formEdit = (ArbDBEditText) findViewById(R.id.editForm);
		assembledList = (ListView) findViewById(R.id.listAssembled);
		ImageView imageAddAdapter = (ImageView) findViewById(R.id.imageAddAdapter);
		imageAddAdapter.setVisibility(View.VISIBLE);
		findViewById(R.id.textNumberAdapter).setVisibility(View.GONE);
		groupsEdit = (GroupsEdit) findViewById(R.id.editGroups);
		groupsEdit.titleView = (TextView) findViewById(R.id.textGroups);
		groupsEdit.setup(this, false);
		// Picking a group regenerates the material code through showCodeForGuid.
		groupsEdit.setOnSetGuid(new AccountsBase.GuidListener() {
			@Override
			public final void onGuidSet(GuidEvent e, String gu) {
				showCodeForGuid(e.guid);
			}
		});
		
		partsEdit = (PartsEdit) findViewById(R.id.editParts);
		partsEdit.titleView = (TextView) findViewById(R.id.textParts);
		partsEdit.setup(this);
		
		pricesEdit = (PricesEdit) findViewById(R.id.editPrices);
		pricesEdit.titleView = (TextView) findViewById(R.id.textPrices);
		pricesEdit.table = "Prices";
		pricesEdit.nameField = AppContext.getNameField();
		pricesEdit.option = AppSettings2.pricesOption;
		pricesEdit.whereClause = "(IsView=1)";
		pricesEdit.setMultiSelect(false);
		pricesEdit.init(this, AppContext.getDb());
		
		typeSpinner = (MaterialTypeSpinner) findViewById(R.id.spinnerType);
		try {
			// A fill failure is only logged, and the rest of the setup continues.
			typeSpinner.fill(this, null, SpinnerKeys.materialTypes);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		// The prices selector is hidden for appType 12, 13 and 15. appType 14 hides it further
		// below.
		if (AppState.appType == 12 || AppState.appType == 15
				|| AppState.appType == 13) {
			View v = findViewById(R.id.layoutPrices);
			v.setVisibility(View.GONE);
		}
		// request codes returned to onActivityResult after scanning
		barcodeEdit.activity = this;
		// barcodeEdit and barcodeMainEdit share 10 because a code-10 scan is written into both.
		// Codes 20 to 50 map to Barcode2 to Barcode5, and onActivityResult relies on these exact
		// values.
		barcodeEdit.requestCode = 10;
		barcodeMainEdit.activity = this;
		barcodeMainEdit.requestCode = 10;
		barcode2Edit.activity = this;
		barcode2Edit.requestCode = 20;
		barcode3Edit.activity = this;
		barcode3Edit.requestCode = 30;
		barcode4Edit.activity = this;
		barcode4Edit.requestCode = 40;
		barcode5Edit.activity = this;
		barcode5Edit.requestCode = 50;

		ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
		// The discovery icons get a listener that does nothing and are hidden.
		imageDiscovery.setOnClickListener(new NoOpClickListener());
		imageDiscovery.setVisibility(View.GONE);
		ImageView imageDiscoveryMaain = (ImageView) findViewById(R.id.imageDiscoveryMain);
		imageDiscoveryMaain.setOnClickListener(new NoOpClickListener());
		imageDiscoveryMaain.setVisibility(View.GONE);

		defaultUnityRadio = (RadioButton) findViewById(R.id.radioDefaultUnity);
		defaultUnit2Radio = (RadioButton) findViewById(R.id.radioDefaultUnit2);
		defaultUnit3Radio = (RadioButton) findViewById(R.id.radioDefaultUnit3);
		defaultUnit4Radio = (RadioButton) findViewById(R.id.radioDefaultUnit4);
		defaultUnit5Radio = (RadioButton) findViewById(R.id.radioDefaultUnit5);
		fixedLayout = true;
		defaultUnityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectDefaultUnit(0);
			}
		});
		defaultUnit2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectDefaultUnit(1);
			}
		});
		defaultUnit3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectDefaultUnit(2);
			}
		});
		defaultUnit4Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectDefaultUnit(3);
			}
		});
		defaultUnit5Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectDefaultUnit(4);
			}
		});
		setupTabs();
        // Each block hides the price fields and layouts of one unit column when fewer units are
        // configured. With unitCount() returning 3, the blocks for 4 and 5 run and columns 4 and 5
        // are hidden. Hidden fields are still bound and saved by bindFields.
        if (AppSettings2.unitCount() < 2) {
            consumer2Edit.setVisibility(View.GONE);
            wholesale2Edit.setVisibility(View.GONE);
            wholesaleHalf2Edit.setVisibility(View.GONE);
            distributor2Edit.setVisibility(View.GONE);
            export2Edit.setVisibility(View.GONE);
            mafraq2Edit.setVisibility(View.GONE);
            last2Edit.setVisibility(View.GONE);
            offer2Edit.setVisibility(View.GONE);
            findViewById(R.id.layoutSecondUnit).setVisibility(View.GONE);
            findViewById(R.id.layoutBoxUnit2).setVisibility(View.GONE);
		}
		if (AppSettings2.unitCount() < 3) {
			consumer3Edit.setVisibility(View.GONE);
			wholesale3Edit.setVisibility(View.GONE);
			wholesaleHalf3Edit.setVisibility(View.GONE);
			distributor3Edit.setVisibility(View.GONE);
			export3Edit.setVisibility(View.GONE);
			mafraq3Edit.setVisibility(View.GONE);
			last3Edit.setVisibility(View.GONE);
			offer3Edit.setVisibility(View.GONE);
			findViewById(R.id.layoutThirdUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit3).setVisibility(View.GONE);
		}
		if (AppSettings2.unitCount() < 4) {
			consumer4Edit.setVisibility(View.GONE);
			wholesale4Edit.setVisibility(View.GONE);
			wholesaleHalf4Edit.setVisibility(View.GONE);
			distributor4Edit.setVisibility(View.GONE);
			export4Edit.setVisibility(View.GONE);
			mafraq4Edit.setVisibility(View.GONE);
			last4Edit.setVisibility(View.GONE);
			offer4Edit.setVisibility(View.GONE);
			findViewById(R.id.layoutFourthUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit4).setVisibility(View.GONE);
		}
		if (AppSettings2.unitCount() < 5) {
			consumer5Edit.setVisibility(View.GONE);
			wholesale5Edit.setVisibility(View.GONE);
			wholesaleHalf5Edit.setVisibility(View.GONE);
			distributor5Edit.setVisibility(View.GONE);
			export5Edit.setVisibility(View.GONE);
			mafraq5Edit.setVisibility(View.GONE);
			last5Edit.setVisibility(View.GONE);
			offer5Edit.setVisibility(View.GONE);
			findViewById(R.id.layoutFiveUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit5).setVisibility(View.GONE);
		}
		if (AppState.appType == 13) {
			findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
		}
		findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
		
		boolean showPos;
		// The POS visibility checkbox is shown only when posEnabled is set and appType is 1, 7 or
		// 11.
		if (AppSettings2.posEnabled && (AppState.appType == 1 || AppState.appType == 11 ||
				AppState.appType == 7))
			showPos = true;
		else
			showPos = false;
		if (!showPos) {
			findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
		}
		if (!AppSettings2.waitersEnabled()) {
			findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
		}

		// For appType 14 these two blocks hide most price and detail layouts. The values behind
		// them are still bound on save.
		if (AppState.appType == 14) {
			findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutMafraq).setVisibility(View.GONE);
			findViewById(R.id.layoutExport).setVisibility(View.GONE);
			findViewById(R.id.layoutDistributor).setVisibility(View.GONE);
			findViewById(R.id.layoutWholesaleHalf).setVisibility(View.GONE);
		}

		if (AppState.appType == 14) {
			findViewById(R.id.layoutLastMat).setVisibility(View.GONE);
			findViewById(R.id.layoutWholesale).setVisibility(View.GONE);
			findViewById(R.id.layoutPrices).setVisibility(View.GONE);
			findViewById(R.id.layoutParts).setVisibility(View.GONE);
			findViewById(R.id.layoutType).setVisibility(View.GONE);
			findViewById(R.id.layoutSize).setVisibility(View.GONE);
			findViewById(R.id.layoutIncQty).setVisibility(View.GONE);
			findViewById(R.id.layoutWeigh).setVisibility(View.GONE);
			findViewById(R.id.layoutForm).setVisibility(View.GONE);
			findViewById(R.id.layoutFactory).setVisibility(View.GONE);
			findViewById(R.id.layoutQty).setVisibility(View.GONE);
			findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
		}

		imageAddAdapter.setOnClickListener(new AssembledAddClickListener());

		// Presets taxGuid only when exactly one tax has IsView = 1. With none or several, the user
		// must pick one, and checkFields enforces this while taxes are enabled. The cursor is
		// closed in finally even if reading fails.
		if (AppSettings2.taxEnabled) {
			try {
				String q = "select GUID from Taxes where IsView = 1 ";
				ArbDbCursor c = AppContext.getDb().rawQuery(q);
				try {
					if (c.getCountRow() == 1) {
						c.moveToFirst();
						if (!c.isAfterLast()) {
							taxGuid = c.getGuid("GUID");
						}
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc183", e);
			}
		}

		super.startSetting();

		gravityTextView(R.id.layoutGeneralFull);
		gravityTextView(R.id.layoutPriceFull);
		gravityTextView(R.id.layoutUnityFull);

		TextView cardImageText = (TextView)findViewById(R.id.textCardImage);
		cardImageText.setGravity(Gravity.CENTER);

		try {
			TextView textConsumer = (TextView) findViewById(R.id.textConsumer);
			textConsumer.setTypeface(null, Typeface.BOLD);
			textConsumer.setTextColor(Color.BLUE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc009", e);
		}
	}

	/**
	 * Fills the card from a Materials row by column name. loading is false meanwhile, so any
	 * showCodeForGuid call during the fill returns early and the stored code is kept.
	 */
	@Override
	public final void readFields(ArbDbCursor c) throws Exception {
		loading = false;
		
		unityEdit.setText(c.getStr("Unity"));
		unit2Edit.setText(c.getStr("Unit2"));
		unit3Edit.setText(c.getStr("Unit3"));
		unit4Edit.setText(c.getStr("Unit4"));
		unit5Edit.setText(c.getStr("Unit5"));
		// DefUnit goes through setDefaultUnit so the radio listeners stay quiet.
		setDefaultUnit(c.getInt("DefUnit"));
		unit2FactEdit.setQty(c.getDouble("Unit2Fact"));
		unit3FactEdit.setQty(c.getDouble("Unit3Fact"));
		unit4FactEdit.setQty(c.getDouble("Unit4Fact"));
		unit5FactEdit.setQty(c.getDouble("Unit5Fact"));
		wholesaleEdit.setPrice(c.getDouble("Wholesale"));
		wholesale2Edit.setPrice(c.getDouble("Wholesale2"));
		wholesale3Edit.setPrice(c.getDouble("Wholesale3"));
		wholesale4Edit.setPrice(c.getDouble("Wholesale4"));
		wholesale5Edit.setPrice(c.getDouble("Wholesale5"));
		wholesaleHalfEdit.setPrice(c.getDouble("WholesaleHalf"));
		wholesaleHalf2Edit.setPrice(c.getDouble("WholesaleHalf2"));
		wholesaleHalf3Edit.setPrice(c.getDouble("WholesaleHalf3"));
		wholesaleHalf4Edit.setPrice(c.getDouble("WholesaleHalf4"));
		wholesaleHalf5Edit.setPrice(c.getDouble("WholesaleHalf5"));
		distributorEdit.setPrice(c.getDouble("Distributor"));
		distributor2Edit.setPrice(c.getDouble("Distributor2"));
		distributor3Edit.setPrice(c.getDouble("Distributor3"));
		distributor4Edit.setPrice(c.getDouble("Distributor4"));
		distributor5Edit.setPrice(c.getDouble("Distributor5"));
		exportEdit.setPrice(c.getDouble("Export"));
		export2Edit.setPrice(c.getDouble("Export2"));
		export3Edit.setPrice(c.getDouble("Export3"));
		export4Edit.setPrice(c.getDouble("Export4"));
		export5Edit.setPrice(c.getDouble("Export5"));
		mafraqEdit.setPrice(c.getDouble("Mafraq"));
		mafraq2Edit.setPrice(c.getDouble("Mafraq2"));
		mafraq3Edit.setPrice(c.getDouble("Mafraq3"));
		mafraq4Edit.setPrice(c.getDouble("Mafraq4"));
		mafraq5Edit.setPrice(c.getDouble("Mafraq5"));
		consumerEdit.setPrice(c.getDouble("Consumer"));
		consumer2Edit.setPrice(c.getDouble("Consumer2"));
		consumer3Edit.setPrice(c.getDouble("Consumer3"));
		consumer4Edit.setPrice(c.getDouble("Consumer4"));
		consumer5Edit.setPrice(c.getDouble("Consumer5"));
		lastEdit.setPrice(c.getDouble("Last"));
		last2Edit.setPrice(c.getDouble("Last2"));
		last3Edit.setPrice(c.getDouble("Last3"));
		last4Edit.setPrice(c.getDouble("Last4"));
		last5Edit.setPrice(c.getDouble("Last5"));
		offerEdit.setPrice(c.getDouble("Offer"));
		offer2Edit.setPrice(c.getDouble("Offer2"));
		offer3Edit.setPrice(c.getDouble("Offer3"));
		offer4Edit.setPrice(c.getDouble("Offer4"));
		offer5Edit.setPrice(c.getDouble("Offer5"));
		qtyEdit.setQty(c.getDouble("Qty"));
		defExtraEdit.setPrice(c.getDouble("DefExtra"));
		taxesEdit.setGUID(c.getGuid("TaxGUID"));
		barcodeEdit.setText(c.getStr("Barcode"));
		// The single Barcode column feeds both barcode fields, so whichever one is visible shows
		// the stored value.
		barcodeMainEdit.setText(c.getStr("Barcode"));
		barcode2Edit.setText(c.getStr("Barcode2"));
		barcode3Edit.setText(c.getStr("Barcode3"));
		barcode4Edit.setText(c.getStr("Barcode4"));
		barcode5Edit.setText(c.getStr("Barcode5"));
		factoryEdit.setText(c.getStr("Factory"));
		weighEdit.setQty(c.getDouble("Weigh"));
		sizeEdit.setText(c.getStr("Size"));
		incQtyEdit.setQty(c.getDouble("IncQty"));
		formEdit.setText(c.getStr("Form"));
		partsEdit.setGUID(c.getStr("PartGUID"));
		groupsEdit.setGUID(c.getStr("GroupGUID"));
		pricesEdit.setGUID(c.getStr("PriceGUID"));
		currencyGuid = c.getGuid("CurrencyGUID");
		currencyVal = c.getDouble("CurrencyVal");
		lastCurrencyVal = c.getDouble("LastCurrencyVal");
		//------------------> Checkes
		expireCheck.setChecked(c.getBool("IsExpire"));
		serialCheck.setChecked(c.getBool("IsSerial"));
		assembleCheck.setChecked(c.getBool("IsAssemble"));
		priceFromDetailCheck.setChecked(c.getBool("IsPriceFromDetail"));
		webCheck.setChecked(c.getBool("IsWeb"));
		viewPosCheck.setChecked(c.getBool("IsViewPos"));

		viewWaitersCheck.setChecked(c.getBool("IsViewWaiters"));

		// A factor field stays editable only while its stored value is 0. With checkUnitUsage on,
		// this lock applies only when BillItems or PosItems hold rows for this material. Otherwise
		// the enabled state is not changed here.
		if (!AppFeatures.checkUnitUsage) {
			unit2FactEdit.setEnabled(c.getDouble("Unit2Fact") == 0);
			unit3FactEdit.setEnabled(c.getDouble("Unit3Fact") == 0);
			unit4FactEdit.setEnabled(c.getDouble("Unit4Fact") == 0);
			unit5FactEdit.setEnabled(c.getDouble("Unit5Fact") == 0);
		}
		else {
			int rowCount = 0;
			rowCount += AppContext.getDataDb().getCount("BillItems", "MaterialGUID = '" + c.getGuid("GUID") + "'");
			rowCount += AppContext.getDataDb().getCount("PosItems", "MaterialGUID = '" + c.getGuid("GUID") + "'");
			if (rowCount > 0) {
				unit2FactEdit.setEnabled(c.getDouble("Unit2Fact") == 0);
				unit3FactEdit.setEnabled(c.getDouble("Unit3Fact") == 0);
				unit4FactEdit.setEnabled(c.getDouble("Unit4Fact") == 0);
				unit5FactEdit.setEnabled(c.getDouble("Unit5Fact") == 0);
			}
		}
		typeSpinner.setIndex(c.getInt("Type"));
		loading = true;
	}

	/**
	 * Adds a Color column to the list query. It is 65535 when IsAssemble is 1 and -1 for every
	 * other row.
	 */
	@Override
	public final String extraSelect() {
		return " , case IsAssemble"
				+ "      when 1 then 65535"
				+ "      else -1"
				+ "    end as Color ";
	}

	/**
	 * Column list for Materials. bindFields binds in this same order, so a new column must go in
	 * at the matching position there. readFields reads by name and does not depend on this order.
	 */
	@Override
	public final void addFields() {
		addField("Unity");
		addField("Unit2");
		addField("Unit3");
		addField("Unit4");
		addField("Unit5");
		addField("DefUnit");
		addField("Unit2Fact");
		addField("Unit3Fact");
		addField("Unit4Fact");
		addField("Unit5Fact");
		addField("Wholesale");
		addField("Wholesale2");
		addField("Wholesale3");
		addField("Wholesale4");
		addField("Wholesale5");
		addField("WholesaleHalf");
		addField("WholesaleHalf2");
		addField("WholesaleHalf3");
		addField("WholesaleHalf4");
		addField("WholesaleHalf5");
		addField("Distributor");
		addField("Distributor2");
		addField("Distributor3");
		addField("Distributor4");
		addField("Distributor5");
		addField("Export");
		addField("Export2");
		addField("Export3");
		addField("Export4");
		addField("Export5");
		addField("Mafraq");
		addField("Mafraq2");
		addField("Mafraq3");
		addField("Mafraq4");
		addField("Mafraq5");
		addField("Consumer");
		addField("Consumer2");
		addField("Consumer3");
		addField("Consumer4");
		addField("Consumer5");
		addField("Last");
		addField("Last2");
		addField("Last3");
		addField("Last4");
		addField("Last5");
		addField("Offer");
		addField("Offer2");
		addField("Offer3");
		addField("Offer4");
		addField("Offer5");
		addField("Qty");
		addField("DefExtra");
		addField("TaxGUID");
		addField("Barcode");
		addField("Barcode2");
		addField("Barcode3");
		addField("Barcode4");
		addField("Barcode5");

		addField("Factory");
		addField("Weigh");
		addField("Size");
		addField("IncQty");
		addField("Form");
		addField("PartGUID");
		addField("GroupGUID");
		addField("PriceGUID");
		addField("CurrencyGUID");
		addField("CurrencyVal");
		addField("LastCurrencyVal");
		addField("Type");
		addField("IsExpire");
		addField("IsSerial");
		addField("IsAssemble");
		addField("IsPriceFromDetail");
		addField("IsWeb");
		addField("IsViewPos");
		addField("IsViewWaiters");
	}

	public final class NoOpClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
		}
	}

	/**
	 * Replaces the code field with AppLog.getCode for the given group. It is skipped while a
	 * record is being filled (loading false) and when the group GUID is all-zero, so an empty
	 * group never overwrites the code.
	 */
	public final void showCodeForGuid(String gu) {
		if (!loading)
			return;
		
		if (gu.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		String s = AppLog.getCode(tableName, gu, "", true);
		codeEdit.setText(s);
	}

	/**
	 * Handles the radio listeners: 0 is Unity and 1 to 4 are Unit2 to Unit5, with anything else
	 * falling back to Unity. The listeners ignore isChecked, so the radio whose event arrived is
	 * always the one left checked. The unitUpdating guard silences the events raised by the
	 * setChecked calls below.
	 */
	public final void selectDefaultUnit(int selected) {
		try {
			if (!unitUpdating) {
				unitUpdating = true;
				defaultUnityRadio.setChecked(false);
				defaultUnit2Radio.setChecked(false);
				defaultUnit3Radio.setChecked(false);
				defaultUnit4Radio.setChecked(false);
				defaultUnit5Radio.setChecked(false);
				RadioButton radio = (defaultUnityRadio);
				if (selected == 1)
					radio = defaultUnit2Radio;
				else if (selected == 2)
					radio = defaultUnit3Radio;
				else if (selected == 3)
					radio = defaultUnit4Radio;
				else if (selected == 4)
					radio = defaultUnit5Radio;
				radio.setChecked(true);
				unitUpdating = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc538", e);
		}
	}
	
	/**
	 * Returning false stops the save after a toast. If every check here passes, the base checks
	 * still run.
	 */
	@Override
	public final boolean checkFields() {
		try {
			
			// This must run before the other checks and before saving. With fewer than two units
			// the user types into barcodeMainEdit, while checkBeforeSave and bindFields only read
			// barcodeEdit.
			if (AppSettings2.unitCount() < 2)
				barcodeEdit.setText(barcodeMainEdit.getStr());
				
			if (groupsEdit.isEmpty()) {
				AppContext.toast(R.string.meg_check_group);
				return false;
			}

			// Each extra unit from 2 to 5 gets the same two checks. A barcode without a unit name
			// is refused, and so is a named or default unit whose factor is 0. For example, Unit2
			// "Box" with factor 0 fails and "Box" with factor 12 passes.
			String mstStr = unit2Edit.getStr().trim(),
					bstr = barcode2Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				AppContext.toast(R.string.meg_make_second_factor);
				return false;
			}
			// While taxes are enabled, a card cannot be saved without a tax.
			if (AppSettings2.taxEnabled && taxesEdit.isEmpty()) {
				AppContext.toast(R.string.meg_check_tax);
				return false;
			}
			boolean dl2 = defaultUnit2Radio.isChecked();
			double m2 = unit2FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				AppContext.toast(R.string.meg_make_second_factor);
				return false;
			}
			mstStr = unit3Edit.getStr().trim();
			bstr = barcode3Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				AppContext.toast(R.string.meg_make_third_factor);
				return false;
			}

			dl2 = defaultUnit3Radio.isChecked();
			m2 = unit3FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				AppContext.toast(R.string.meg_make_third_factor);
				return false;
			}
			mstStr = unit4Edit.getStr().trim();
			bstr = barcode4Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				AppContext.toast(R.string.meg_make_third_fourth);
				return false;
			}
			dl2 = defaultUnit4Radio.isChecked();
			m2 = unit4FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				AppContext.toast(R.string.meg_make_third_fourth);
				return false;
			}
			mstStr = unit5Edit.getStr().trim();
			bstr = barcode5Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				AppContext.toast(R.string.meg_make_third_fifth);
				return false;
			}
			dl2 = defaultUnit5Radio.isChecked();
			m2 = unit5FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				AppContext.toast(R.string.meg_make_third_fifth);
				return false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1010", e);
		}
		return super.checkFields();
	}

	/**
	 * Every non-empty barcode must be free in Materials, checked with recordGuid passed along.
	 * Empty barcodes are not looked up, so any number of cards may leave them blank. These checks
	 * run before the base check.
	 */
	@Override
	public final boolean checkBeforeSave() throws Exception {
		
		String mainBarcode = barcodeEdit.getStr().trim(),
			   barcode2 = barcode2Edit.getStr().trim(),
			   barcode3 = barcode3Edit.getStr().trim(),
			   barcode4 = barcode4Edit.getStr().trim(),
			   barcode5 = barcode5Edit.getStr().trim();

		if(!mainBarcode.equals("") && !AppContext.isBarcodeFree(tableName, mainBarcode, recordGuid)){
			AppContext.toast(R.string.repeater_barcode);
			return false;
		}
		if(!barcode2.equals("") && !AppContext.isBarcodeFree(tableName, barcode2, recordGuid)){
			AppContext.toast(R.string.repeater_barcode);
			return false;
		}
		if(!barcode3.equals("") && !AppContext.isBarcodeFree(tableName, barcode3, recordGuid)){
			AppContext.toast(R.string.repeater_barcode);
			return false;
		}
		if(!barcode4.equals("") && !AppContext.isBarcodeFree(tableName, barcode4, recordGuid)){
			AppContext.toast(R.string.repeater_barcode);
			return false;
		}
		if(!barcode5.equals("") && !AppContext.isBarcodeFree(tableName, barcode5, recordGuid)){
			AppContext.toast(R.string.repeater_barcode);
			return false;
		}
		
		return super.checkBeforeSave();
	}
	
	/**
	 * Scanner results for request codes 10 to 50 land in the matching barcode field, and other
	 * codes are left to the base class. Code 10 fills both main barcode fields so they stay equal.
	 * A cancelled scan shows cancel_barcode.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50)
			try {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					contents = contents.trim();
					if (requestCode == 10) {
						barcodeEdit.setText(contents.trim());
						barcodeMainEdit.setText(contents.trim());
					} else if (requestCode == 20)
						barcode2Edit.setText(contents.trim());
					else if (requestCode == 30)
						barcode3Edit.setText(contents.trim());
					else if (requestCode == 40)
						barcode4Edit.setText(contents.trim());
					else if (requestCode == 50)
						barcode5Edit.setText(contents.trim());
				} else if (resultCode == RESULT_CANCELED) {
					AppContext.toast(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc347", e);
			}
	}
}
