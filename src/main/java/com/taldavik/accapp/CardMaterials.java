/*
 * Edits one row of the Materials table as a card screen. startSetting binds the layout's fields,
 * hides what the configured unit count and app mode leave out, wires the scan, group and
 * default-unit listeners, and then hands over to the base card. getRecordFiled fills the fields
 * from a cursor row by column name. Saving runs isCheckBeforeAddModified, then
 * addAndModifiedRowFiled binds the fields in setStartFields order. Two flags are shared across
 * methods: unitUpdating makes the five default-unit radios act as one group, and loading stops
 * showCodeForGuid from replacing the code while a record is filled.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialTypeSpinner;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricesEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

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

public class CardMaterials extends ArbDbCardGeneral {

	/**
	 * Group selector. Its OnSetGuid callback in startSetting proposes a new code through
	 * showCodeForGuid, and isCheckBeforeAddModified refuses to save while its GUID is still the
	 * all-zero value.
	 */
	public GroupsEdit groupsEdit;
	public static final int NONE = 0;
	public CheckBox expireCheck;
	/**
	 * Rebuilt by clearRow and getRecord for the card's currentGuid. refreshAssembled attaches it
	 * to assembledList, and AssembledAddClickListener opens its details.
	 */
	public AssembledAdapter assembledAdapter;
	/**
	 * Both barcode fields hold the one Barcode column. getRecordFiled writes the stored value into
	 * both, and so does a scan with request code 10, so whichever field getMainBarcode picks on
	 * save already holds the current value.
	 */
	public ArbDbBarcodeEdit barcodeEdit;
	public ArbDbBarcodeEdit barcodeMainEdit;

	/**
	 * The layout must be set before startSetting, since every findViewById there looks its view up
	 * in card_materials.
	 */
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_materials);
		startSetting();
	}

	/**
	 * Names of up to five units. The first unit has no factor. Units 2 to 5 each pair a name with
	 * a factor, a default radio and a barcode, and isCheckBeforeAddModified checks each set
	 * together.
	 */
	public ArbDBEditText unityEdit;
	public ArbDBEditText unit2Edit;
	public ArbDBEditText unit3Edit;
	public ArbDBEditText unit4Edit;
	public ArbDBEditText unit5Edit;
	/**
	 * Each radio's position, 0 for the first unit up to 4 for the fifth, is the DefUnit value
	 * saved and loaded. setDefaultUnit and selectDefaultUnit keep exactly one of them checked.
	 */
	public RadioButton defaultUnityRadio;
	public RadioButton defaultUnit2Radio;
	public RadioButton defaultUnit3Radio;
	public RadioButton defaultUnit4Radio;
	public RadioButton defaultUnit5Radio;
	/**
	 * Factors of units 2 to 5, saved as Unit2Fact to Unit5Fact. isCheckBeforeAddModified requires
	 * a nonzero factor for any of these units that has a name or is the default.
	 */
	public ArbDBEditText unit2FactEdit;
	public ArbDBEditText unit3FactEdit;
	public ArbDBEditText unit4FactEdit;
	public ArbDBEditText unit5FactEdit;

	/**
	 * Each price kind below has one field per unit, from the unsuffixed first unit to the fifth.
	 * getRecordFiled fills them with setPrice, and the save binds them as doubles.
	 */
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

	/**
	 * Tax selector saved as TaxGUID. clearRow empties it with clear(), not with setText like the
	 * text fields.
	 */
	public TaxesEdit taxesEdit;

	/**
	 * Barcodes of units 2 to 5. They are search fields 2 to 5 in startSetting and take scans with
	 * request codes 20 to 50. When one is nonempty it needs a unit name and must pass
	 * Global.checkBarcode before saving.
	 */
	public ArbDbBarcodeEdit barcode2Edit;
	public ArbDbBarcodeEdit barcode3Edit;
	public ArbDbBarcodeEdit barcode4Edit;
	public ArbDbBarcodeEdit barcode5Edit;

	public ArbDBEditText factoryEdit;
	public ArbDBEditText weighEdit;
	public ArbDBEditText sizeEdit;
	public ArbDBEditText incQtyEdit;
	public ArbDBEditText formEdit;

	/**
	 * startSetting calls execute on each of these selectors before use. The type spinner's index
	 * is saved as Type and restored with setIndex.
	 */
	public PartsEdit partsEdit;
	public PricesEdit pricesEdit;
	public MaterialTypeSpinner typeSpinner;

	/**
	 * Flags saved as the Is* columns. IsAssemble, written from assembleCheck, also decides the
	 * Color value built in getColorField.
	 */
	public CheckBox assembleCheck;
	public CheckBox priceFromDetailCheck;
	public CheckBox serialCheck;
	public CheckBox webCheck;
	public CheckBox viewPosCheck;

	public CheckBox viewWaitersCheck;
	public ListView assembledList;

	/// \brief currency rate control
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Rate for currencyGuid. clearRow resets both rates to 1, and addAndModifiedRowFiled does the
	 * same when it swaps in the default currency.
	 */
	public double currencyVal = 1;
	/**
	 * No editor on this card changes either rate. Both come from the loaded row and go back
	 * unchanged on save, unless the default currency is swapped in.
	 */
	public double lastCurrencyVal = 1;

	/**
	 * Set while the code itself checks and unchecks the default-unit radios. Each setChecked fires
	 * onCheckedChanged, which calls selectDefaultUnit, and that method does nothing while this
	 * flag is true. This keeps its own changes from calling it again.
	 */
	public boolean unitUpdating = false;
	/**
	 * True outside record loads. getRecordFiled and getRecord clear it while fields are filled, so
	 * showCodeForGuid leaves the stored code alone, and then set it back to true.
	 */
	public boolean loading = true;

	/**
	 * Checks the radio for a stored DefUnit value, with unitUpdating set so the radio listeners
	 * stay quiet. All five radios are unchecked first, so exactly one ends up checked.
	 */
	public final void setDefaultUnit(int index) {
		try {
			unitUpdating = true;
			defaultUnityRadio.setChecked(false);
			defaultUnit2Radio.setChecked(false);
			defaultUnit3Radio.setChecked(false);
			defaultUnit4Radio.setChecked(false);
			defaultUnit5Radio.setChecked(false);
			// Any index other than 1 to 4, including 0 or an out-of-range value, falls through to
			// the first unit. For example, DefUnit 2 checks defaultUnit3Radio and DefUnit 7 checks
			// defaultUnityRadio.
			RadioButton targetRadio = (index == 4) ? defaultUnit5Radio :
					(index == 3) ? defaultUnit4Radio :
							(index == 2) ? defaultUnit3Radio :
									(index == 1) ? defaultUnit2Radio : defaultUnityRadio;
			targetRadio.setChecked(true);
			unitUpdating = false;
		} catch (Exception e) {
			Global.addError("Acc540", e);
		}
	}

	/**
	 * General and Price are always added. Units is added only when at least two units are
	 * configured, and Assembled only in Account or Business1 mode. Later tab positions therefore shift, and
	 * only index 0 (General) is fixed.
	 */
	public void setupTabs() {
		try {
			// tabHost.setup() must run before addTab when a TabHost is taken from the layout with
			// findViewById rather than hosted by a TabActivity.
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
			// The same Setting.showUnityCount() test decides this tab, getMainBarcode and the
			// column hiding in startSetting, so they agree on which barcode field is live.
			if (Setting.showUnityCount() >= 2) {
				tabHost.addTab(tabSpecUnityInfo);
			} else {
				// With fewer than two units the Units tab is left out and the layoutBarcodeMain
				// row is shown instead; getMainBarcode then reads the barcode from it.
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
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
				tabHost.addTab(tabSpecAssembled);
			}
			// Quick input tab
			TabHost.TabSpec tabSpecQuick = tabHost.newTabSpec("tabQuick");
			tabSpecQuick.setIndicator(getLang(R.string.smart_input));
			tabSpecQuick.setContent(R.id.tabQuick);
			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			Global.addError("Acc196", e);
		}
	}

	/**
	 * Clears every field for a new card. The web, POS and waiters checkboxes start checked. The
	 * factor fields are re-enabled after getRecordFiled may have locked them. The currency goes back
	 * to the all-zero GUID, which addAndModifiedRowFiled later replaces with the default currency.
	 */
	@Override
	public void clearRow(boolean isNew) {
		// The base part is always cleared as for a new card, whatever isNew is passed in.
		super.clearRow(true);
		try {
			currencyGuid = "00000000-0000-0000-0000-000000000000";
			currencyVal = 1;
			lastCurrencyVal = 1;
			// setDefaultUnit(0) checks the first unit's radio with the listeners quiet, so a new
			// card never shows no default unit.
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
			// Factor fields locked by a previous getRecordFiled would otherwise stay disabled on
			// the new card.
			unit2FactEdit.setEnabled(true);
			unit3FactEdit.setEnabled(true);
			unit4FactEdit.setEnabled(true);
			unit5FactEdit.setEnabled(true);
			try {
				// The adapter is rebuilt against the current currentGuid, so the assembled list
				// follows this card rather than the one shown before.
				assembledAdapter = new AssembledAdapter(this, assembledList, currentGuid);
				refreshAssembled();
			} catch (Exception e) {
				Global.addError("Acc215", e);
			}
			// This proposes the next code for whatever group groupsEdit still holds after the base
			// clear. With an all-zero group GUID, showCodeForGuid returns without changing the
			// code.
			showCodeForGuid(groupsEdit.getGUID());
		} catch (Exception e) {
			Global.addError("Acc183", e);
		}
	}

	/**
	 * Binds the 77 Materials columns in exactly the order of setStartFields. The incoming index is the
	 * last slot already used: it is incremented before the first bind, and the value returned is
	 * the slot of the last bound column. With 4 passed in, Unity binds at 5, IsViewWaiters at 81,
	 * and 81 is returned.
	 */
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement upd, int index) {
		try {
		// A card never given a currency still holds the all-zero GUID from clearRow. It is saved
		// with the default currency and both rates set to 1 instead.
		if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
			currencyGuid = Global.infoDB.CurrencyDefGUID;
			currencyVal = 1;
			lastCurrencyVal = 1;
		}
		// The slot passed in is already taken, so the index moves one step before Unity is bound.
		index++;
		// Each bind takes the current slot and moves index to the next free one.
		upd.bindStr(index++, unityEdit.getStr());
		upd.bindStr(index++, unit2Edit.getStr());
		upd.bindStr(index++, unit3Edit.getStr());
		upd.bindStr(index++, unit4Edit.getStr());
		upd.bindStr(index++, unit5Edit.getStr());
		// Reads the checked radio back as 0 to 4, testing the fifth radio first. If none is
		// checked, or reading throws, the value stays 0, the same as the first unit.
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
			Global.addError("Acc539", e);
		}
		// This bind does not use index++, so the increment on the next line is what moves past
		// DefUnit to Unit2Fact.
		upd.bindInt(index, defaultUnitIndex);
		index++;
		upd.bindDouble(index++, unit2FactEdit.getDouble());
		upd.bindDouble(index++, unit3FactEdit.getDouble());
		upd.bindDouble(index++, unit4FactEdit.getDouble());
		upd.bindDouble(index++, unit5FactEdit.getDouble());
		upd.bindDouble(index++, wholesaleEdit.getDouble());
		upd.bindDouble(index++, wholesale2Edit.getDouble());
		upd.bindDouble(index++, wholesale3Edit.getDouble());
		upd.bindDouble(index++, wholesale4Edit.getDouble());
		upd.bindDouble(index++, wholesale5Edit.getDouble());
		upd.bindDouble(index++, wholesaleHalfEdit.getDouble());
		upd.bindDouble(index++, wholesaleHalf2Edit.getDouble());
		upd.bindDouble(index++, wholesaleHalf3Edit.getDouble());
		upd.bindDouble(index++, wholesaleHalf4Edit.getDouble());
		upd.bindDouble(index++, wholesaleHalf5Edit.getDouble());
		upd.bindDouble(index++, distributorEdit.getDouble());
		upd.bindDouble(index++, distributor2Edit.getDouble());
		upd.bindDouble(index++, distributor3Edit.getDouble());
		upd.bindDouble(index++, distributor4Edit.getDouble());
		upd.bindDouble(index++, distributor5Edit.getDouble());
		upd.bindDouble(index++, exportEdit.getDouble());
		upd.bindDouble(index++, export2Edit.getDouble());
		upd.bindDouble(index++, export3Edit.getDouble());
		upd.bindDouble(index++, export4Edit.getDouble());
		upd.bindDouble(index++, export5Edit.getDouble());
		upd.bindDouble(index++, mafraqEdit.getDouble());
		upd.bindDouble(index++, mafraq2Edit.getDouble());
		upd.bindDouble(index++, mafraq3Edit.getDouble());
		upd.bindDouble(index++, mafraq4Edit.getDouble());
		upd.bindDouble(index++, mafraq5Edit.getDouble());
		upd.bindDouble(index++, consumerEdit.getDouble());
		upd.bindDouble(index++, consumer2Edit.getDouble());
		upd.bindDouble(index++, consumer3Edit.getDouble());
		upd.bindDouble(index++, consumer4Edit.getDouble());
		upd.bindDouble(index++, consumer5Edit.getDouble());
		upd.bindDouble(index++, lastEdit.getDouble());
		upd.bindDouble(index++, last2Edit.getDouble());
		upd.bindDouble(index++, last3Edit.getDouble());
		upd.bindDouble(index++, last4Edit.getDouble());
		upd.bindDouble(index++, last5Edit.getDouble());
		upd.bindDouble(index++, offerEdit.getDouble());
		upd.bindDouble(index++, offer2Edit.getDouble());
		upd.bindDouble(index++, offer3Edit.getDouble());
		upd.bindDouble(index++, offer4Edit.getDouble());
		upd.bindDouble(index++, offer5Edit.getDouble());
		upd.bindDouble(index++, qtyEdit.getDouble());
		upd.bindDouble(index++, defExtraEdit.getDouble());
		// TaxGUID is bound with bindGuid, while PartGUID, GroupGUID and PriceGUID below go through
		// bindStr with the selectors' GUID strings.
		upd.bindGuid(index++, taxesEdit.getGUID());

		// One Barcode column: getMainBarcode picks the field the user types it into.
		upd.bindStr(index++, getMainBarcode());
		upd.bindStr(index++, barcode2Edit.getStr());
		upd.bindStr(index++, barcode3Edit.getStr());
		upd.bindStr(index++, barcode4Edit.getStr());
		upd.bindStr(index++, barcode5Edit.getStr());

		upd.bindStr(index++, factoryEdit.getStr());
		upd.bindDouble(index++, weighEdit.getDouble());
		upd.bindStr(index++, sizeEdit.getStr());
		upd.bindDouble(index++, incQtyEdit.getDouble());
		upd.bindStr(index++, formEdit.getStr());
		upd.bindStr(index++, partsEdit.getGUID());
		upd.bindStr(index++, groupsEdit.getGUID());

		upd.bindStr(index++, pricesEdit.getGUID());
		// currencyGuid here is never the all-zero value, because the check at the top replaced it.
		upd.bindGuid(index++, currencyGuid);
		upd.bindDouble(index++, currencyVal);
		upd.bindDouble(index++, lastCurrencyVal);

		// The typeSpinner index is stored as-is in Type and restored with setIndex in getRecordFiled.
		upd.bindInt(index++, typeSpinner.getIndex());

		// The seven flags are bound in the order of the last seven addField calls, from IsExpire
		// to IsViewWaiters.
		upd.bindBool(index++, expireCheck.isChecked());
		upd.bindBool(index++, serialCheck.isChecked());
		upd.bindBool(index++, assembleCheck.isChecked());
		upd.bindBool(index++, priceFromDetailCheck.isChecked());
		upd.bindBool(index++, webCheck.isChecked());
		upd.bindBool(index++, viewPosCheck.isChecked());

		upd.bindBool(index, viewWaitersCheck.isChecked());
		} catch (Exception e) {
			Global.addError("Acc578", e);
		}
		// If a bind throws, the error is logged and the method returns whatever slot index had
		// reached at that point.
		return index;
	}

	/**
	 * Clears loading around the base load so showCodeForGuid calls made during it return early. It
	 * then rebuilds the assembled list for the loaded currentGuid.
	 */
	@Override
	public void getRecord(String guid) {
		// The flag is set back only after the base load and the adapter rebuild, so a
		// showCodeForGuid call made in between still sees false.
		loading = false;
		super.getRecord(guid);
		try {
			assembledAdapter = new AssembledAdapter(this, assembledList, currentGuid);
			refreshAssembled();
		} catch (Exception e) {
			Global.addError("Acc215", e);
		}
		loading = true;
	}

	/**
	 * The main barcode: with fewer than two units the user types it into barcodeMainEdit (the
	 * Units tab holding barcodeEdit is left out), otherwise into barcodeEdit. The save reads it
	 * here, so the fields are not written from the saving thread.
	 */
	public String getMainBarcode() {
		// This uses the same threshold as setupTabs. With a count of 1, the Units tab holding
		// barcodeEdit is not added, so barcodeMainEdit is read.
		if (Setting.showUnityCount() < 2)
			return barcodeMainEdit.getStr();
		return barcodeEdit.getStr();
	}

	/**
	 * Shows the assembled rows of the current card.
	 */
	public void refreshAssembled() {
		// setAdapter is posted to the UI thread, so this can be called from code that is not on
		// it.
		runOnUiThread(new Runnable() {
			public void run() {
				assembledList.setAdapter(assembledAdapter);
			}
		});
	}

	/**
	 * Assembled rows can be added only to a saved card. While currentGuid is still the all-zero
	 * GUID, the user gets mes_card_must_saved instead.
	 */
	public final class AssembledAddClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// currentGuid is compared as text with the all-zero GUID. Any other value counts
				// as a saved card.
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000"))
					showMes(R.string.mes_card_must_saved);
				else {
					assembledAdapter.showDetails(true);
				}
			} catch (Exception e) {
				Global.addError("Acc765", e);
			}
		}
	}

	@Override
	public void startSetting() {
		titleText = getLang(R.string.card_materials);

		// tableName is also used by showCodeForGuid and by the barcode checks in
		// isCheckBeforeAddModified, so it must be set before any of them runs.
		tableName = "Materials";
		setAllowUser("card_materials");
		// The five search fields are the five barcode columns, so a barcode search can match any
		// unit's barcode of a material.
		searchField1 = "Barcode";
		searchField2 = "Barcode2";
		searchField3 = "Barcode3";
		searchField4 = "Barcode4";
		searchField5 = "Barcode5";

		isBarcodeSearchCard = true;
		// The array is sized for exactly the three addDeleteTable calls below, at indexes 0 to 2.
		// Another table needs both a larger array and the next index.
		deleteTable = new ArbDbSearchActivity.DeleteTables[3];
		addDeleteTable(0, "PosItems");
		addDeleteTable(1, "BillItems");
		addDeleteTable(2, "AssembleMaterial");

		isImageCard = true;
		isColorCard = true;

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
		// Each selector gets its label view through textViewID before execute(this) is called.
		// Groups, parts and prices follow the same order.
		taxesEdit.textViewID = (TextView) findViewById(R.id.textTax);
		taxesEdit.execute(this);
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
		// The add image opens the assembled details through AssembledAddClickListener, which is
		// attached near the end of this method. The number text beside it is hidden.
		imageAddAdapter.setVisibility(View.VISIBLE);
		findViewById(R.id.textNumberAdapter).setVisibility(View.GONE);
		groupsEdit = (GroupsEdit) findViewById(R.id.editGroups);
		groupsEdit.textViewID = (TextView) findViewById(R.id.textGroups);
		groupsEdit.execute(this, false);
		// Choosing a group proposes a new code for it through showCodeForGuid. The code the
		// selector passes back is not used.
		groupsEdit.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
			@Override
			public void onSetGuid(String guid, String code) {
				showCodeForGuid(guid);
			}
		});
		
		partsEdit = (PartsEdit) findViewById(R.id.editParts);
		partsEdit.textViewID = (TextView) findViewById(R.id.textParts);
		partsEdit.execute(this);
		
		pricesEdit = (PricesEdit) findViewById(R.id.editPrices);
		pricesEdit.textViewID = (TextView) findViewById(R.id.textPrices);
		pricesEdit.execute(this);
		
		typeSpinner = (MaterialTypeSpinner) findViewById(R.id.spinnerType);
		// A failure while setting up the spinner is logged, and startSetting goes on with the rest
		// of the card.
		try {
			typeSpinner.execute(this);
		} catch (Exception e) {
			Global.addError("Acc229", e);
		}
		// The prices selector is hidden in Business1 and Simplified. SmartPos hides it further
		// below.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
				|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			View v = findViewById(R.id.layoutPrices);
			v.setVisibility(View.GONE);
		}
		// request codes returned to onActivityResult after scanning
		// barcodeEdit and barcodeMainEdit share 10 because a code-10 scan is written into both.
		// Codes 20 to 50 map to Barcode2 to Barcode5, and onActivityResult relies on these exact
		// values.
		barcodeEdit.execute(this, 10);
		barcodeMainEdit.execute(this, 10);
		barcode2Edit.execute(this, 20);
		barcode3Edit.execute(this, 30);
		barcode4Edit.execute(this, 40);
		barcode5Edit.execute(this, 50);

		// Both discovery images get a listener that does nothing and are then hidden.
		ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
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
		// Each radio reports its own position, 0 to 4, to selectDefaultUnit whenever its checked
		// state changes, on checking and unchecking alike.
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
		// setupTabs adds the Units tab or shows the main barcode row, based on the same
		// Setting.showUnityCount() as the hiding blocks below.
		setupTabs();
        // Each block hides the price fields and layouts of one unit column when fewer units are
        // configured. With showUnityCount() returning 3, the blocks for 4 and 5 run and columns 4 and 5
        // are hidden. Hidden fields are still bound and saved by addAndModifiedRowFiled.
        if (Setting.showUnityCount() < 2) {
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
		if (Setting.showUnityCount() < 3) {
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
		if (Setting.showUnityCount() < 4) {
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
		if (Setting.showUnityCount() < 5) {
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
		// Simplified mode also hides the offer row and the unit title layout, on top of the prices
		// selector hidden above.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
		}
		// The web flag row is always hidden. IsWeb is still saved, and a new card has it checked
		// from clearRow.
		findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
		
		boolean showPos;
		// The POS visibility checkbox is shown only where the POS part is shown.
		if (Global.isShowPos())
			showPos = true;
		else
			showPos = false;
		if (!showPos) {
			findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
		}
		// The waiters flag row is shown only with the restaurant POS setting. SmartPos hides it
		// again below, whatever that setting is.
		if (!Setting.isPosRestaurant()) {
			findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
		}

		// In SmartPos mode these two blocks hide most price and detail layouts. The values behind
		// them are still bound on save.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
			findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutMafraq).setVisibility(View.GONE);
			findViewById(R.id.layoutExport).setVisibility(View.GONE);
			findViewById(R.id.layoutDistributor).setVisibility(View.GONE);
			findViewById(R.id.layoutWholesaleHalf).setVisibility(View.GONE);
		}

		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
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

		// The base setup comes after every field and listener here is bound. The gravity and text
		// styling below come after it.
		super.startSetting();

		gravityTextView(R.id.layoutGeneralFull);
		gravityTextView(R.id.layoutPriceFull);
		gravityTextView(R.id.layoutUnityFull);

		TextView cardImageText = (TextView)findViewById(R.id.textCardImage);
		cardImageText.setGravity(Gravity.CENTER);

		// The styling of textConsumer is wrapped so that a failure is logged under Acc009 and does
		// not end startSetting.
		try {
			TextView textConsumer = (TextView) findViewById(R.id.textConsumer);
			textConsumer.setTypeface(null, Typeface.BOLD);
			textConsumer.setTextColor(Color.BLUE);
		} catch (Exception e) {
			Global.addError("Acc009", e);
		}
	}

	/**
	 * Fills every field from one Materials row, reading each column by name. Counts and factors go
	 * in through setQty, prices through setPrice, and names, barcodes and selector GUIDs as text.
	 * The currency GUID and both rates replace the values left by clearRow as they are stored.
	 */
	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
		loading = false;
		
		unityEdit.setText(c.getStr("Unity"));
		unit2Edit.setText(c.getStr("Unit2"));
		unit3Edit.setText(c.getStr("Unit3"));
		unit4Edit.setText(c.getStr("Unit4"));
		unit5Edit.setText(c.getStr("Unit5"));
		// DefUnit goes through setDefaultUnit, so a stored value outside 1 to 4 shows the first
		// unit as the default.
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
		// TaxGUID is read with getGuid, while PartGUID, GroupGUID and PriceGUID are read with
		// getStr, matching how addAndModifiedRowFiled binds them.
		taxesEdit.setGUID(c.getGuid("TaxGUID"));
		barcodeEdit.setText(c.getStr("Barcode"));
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

		// A factor field stays editable only while its stored value is 0.
		unit2FactEdit.setEnabled(c.getDouble("Unit2Fact") == 0);
		unit3FactEdit.setEnabled(c.getDouble("Unit3Fact") == 0);
		unit4FactEdit.setEnabled(c.getDouble("Unit4Fact") == 0);
		unit5FactEdit.setEnabled(c.getDouble("Unit5Fact") == 0);
		typeSpinner.setIndex(c.getInt("Type"));
		} catch (Exception e) {
			Global.addError("Acc1053", e);
		}
		// loading is set back outside the try, so it is restored even when a column read throws
		// part way through.
		loading = true;
	}

	@Override
	public String getColorField() {
		// Returns a SQL fragment that starts with a comma, so it can follow other select columns.
		// It adds a Color column that is 65535 for rows with IsAssemble = 1 and -1 for all others.
		return " , case IsAssemble"
				+ "      when 1 then 65535"
				+ "      else -1"
				+ "    end as Color ";
	}

	/**
	 * Column list for Materials. addAndModifiedRowFiled binds in this same order, so a new column must go in
	 * at the matching position there. getRecordFiled reads by name and does not depend on this order.
	 */
	@Override
	public void setStartFields() {
		// Unity through Unit5Fact take the first ten slots after the base ones, in the same order
		// as the first binds in addAndModifiedRowFiled.
		addField("Unity", TTypeField.String);
		addField("Unit2", TTypeField.String);
		addField("Unit3", TTypeField.String);
		addField("Unit4", TTypeField.String);
		addField("Unit5", TTypeField.String);
		addField("DefUnit", TTypeField.Int);
		addField("Unit2Fact", TTypeField.Qty);
		addField("Unit3Fact", TTypeField.Qty);
		addField("Unit4Fact", TTypeField.Qty);
		addField("Unit5Fact", TTypeField.Qty);
		addField("Wholesale", TTypeField.Price);
		addField("Wholesale2", TTypeField.Price);
		addField("Wholesale3", TTypeField.Price);
		addField("Wholesale4", TTypeField.Price);
		addField("Wholesale5", TTypeField.Price);
		addField("WholesaleHalf", TTypeField.Price);
		addField("WholesaleHalf2", TTypeField.Price);
		addField("WholesaleHalf3", TTypeField.Price);
		addField("WholesaleHalf4", TTypeField.Price);
		addField("WholesaleHalf5", TTypeField.Price);
		addField("Distributor", TTypeField.Price);
		addField("Distributor2", TTypeField.Price);
		addField("Distributor3", TTypeField.Price);
		addField("Distributor4", TTypeField.Price);
		addField("Distributor5", TTypeField.Price);
		addField("Export", TTypeField.Price);
		addField("Export2", TTypeField.Price);
		addField("Export3", TTypeField.Price);
		addField("Export4", TTypeField.Price);
		addField("Export5", TTypeField.Price);
		addField("Mafraq", TTypeField.Price);
		addField("Mafraq2", TTypeField.Price);
		addField("Mafraq3", TTypeField.Price);
		addField("Mafraq4", TTypeField.Price);
		addField("Mafraq5", TTypeField.Price);
		addField("Consumer", TTypeField.Price);
		addField("Consumer2", TTypeField.Price);
		addField("Consumer3", TTypeField.Price);
		addField("Consumer4", TTypeField.Price);
		addField("Consumer5", TTypeField.Price);
		addField("Last", TTypeField.Price);
		addField("Last2", TTypeField.Price);
		addField("Last3", TTypeField.Price);
		addField("Last4", TTypeField.Price);
		addField("Last5", TTypeField.Price);
		addField("Offer", TTypeField.Price);
		addField("Offer2", TTypeField.Price);
		addField("Offer3", TTypeField.Price);
		addField("Offer4", TTypeField.Price);
		addField("Offer5", TTypeField.Price);
		addField("Qty", TTypeField.Qty);
		addField("DefExtra", TTypeField.Price);
		// TaxGUID sits between DefExtra and Barcode here and in the binds. Moving either list
		// alone would shift every later column.
		addField("TaxGUID", TTypeField.Guid);
		addField("Barcode", TTypeField.String);
		addField("Barcode2", TTypeField.String);
		addField("Barcode3", TTypeField.String);
		addField("Barcode4", TTypeField.String);
		addField("Barcode5", TTypeField.String);

		addField("Factory", TTypeField.String);
		addField("Weigh", TTypeField.Qty);
		addField("Size", TTypeField.String);
		addField("IncQty", TTypeField.Qty);
		addField("Form", TTypeField.String);
		addField("PartGUID", TTypeField.Guid);
		addField("GroupGUID", TTypeField.Guid);
		addField("PriceGUID", TTypeField.Guid);
		addField("CurrencyGUID", TTypeField.Guid);
		addField("CurrencyVal", TTypeField.Price);
		addField("LastCurrencyVal", TTypeField.Price);
		// Type comes after the currency columns and before the seven flags, matching the bindInt
		// of typeSpinner.getIndex().
		addField("Type", TTypeField.Int);
		addField("IsExpire", TTypeField.Boolean);
		addField("IsSerial", TTypeField.Boolean);
		addField("IsAssemble", TTypeField.Boolean);
		addField("IsPriceFromDetail", TTypeField.Boolean);
		addField("IsWeb", TTypeField.Boolean);
		addField("IsViewPos", TTypeField.Boolean);
		addField("IsViewWaiters", TTypeField.Boolean);
	}

	/**
	 * Listener with an empty onClick. startSetting gives it to both discovery images, so taps on
	 * them do nothing.
	 */
	public final class NoOpClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
		}
	}

	/**
	 * Replaces the code field with the next code of the given group. It is skipped while a
	 * record is being filled (loading false) and when the group GUID is all-zero, so an empty
	 * group never overwrites the code.
	 */
	public final void showCodeForGuid(String gu) {
		if (!loading)
			return;
		
		if (gu.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		// The group GUID goes into the WHERE text with each single quote doubled, so a quote in it
		// cannot end the SQL string early.
		String s = Global.getCode(tableName, codeField, " GroupGUID = '" + gu.replace("'", "''") + "' ");
		// the group's next code, or the next one free in the table when another group holds it:
		// the save checks the code over the table (ArbDbCardGeneral.addRow)
		editCode.setText(Global.checkCodeRepeter(tableName, codeField, s, whereField));
	}

	/**
	 * Listener side of the radio group, called with 0 to 4 from each radio's onCheckedChanged. It
	 * unchecks all five and checks the chosen one, with unitUpdating set, so the onCheckedChanged
	 * calls these changes fire return at once. Any value outside 1 to 4 checks the first unit.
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
				// This starts on the first unit and is replaced for 1 to 4. For example, selected
				// 3 ends on defaultUnit4Radio, the fourth unit.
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
			Global.addError("Acc538", e);
		}
	}
	
	/**
	 * Runs the save checks in order, showing a message and returning false at the first failure. A
	 * group must be chosen. For each of units 2 to 5, a barcode needs a unit name, and a unit that
	 * has a name or is the default needs a nonzero factor. Then every nonempty barcode must pass
	 * Global.checkBarcode for this table, given currentGuid. Only when all of these pass does the
	 * base check decide.
	 */
	@Override
	public boolean isCheckBeforeAddModified() {
		try {

			if (groupsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_group);
				return false;
			}

			// Names and barcodes are trimmed first, so a field holding only spaces counts as
			// empty.
			String mstStr = unit2Edit.getStr().trim(),
					bstr = barcode2Edit.getStr().trim();
			// Example: Unit2 empty with Barcode2 "123" fails here. Unit2 "box" with factor 0 fails
			// on the next test, and so does an empty Unit2 whose radio is the default.
			if (mstStr.equals("") && !bstr.equals("")) {
				Global.showMes(R.string.meg_make_second_factor);
				return false;
			}
			boolean dl2 = defaultUnit2Radio.isChecked();
			double m2 = unit2FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				Global.showMes(R.string.meg_make_second_factor);
				return false;
			}
			mstStr = unit3Edit.getStr().trim();
			bstr = barcode3Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				Global.showMes(R.string.meg_make_third_factor);
				return false;
			}

			dl2 = defaultUnit3Radio.isChecked();
			m2 = unit3FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				Global.showMes(R.string.meg_make_third_factor);
				return false;
			}
			mstStr = unit4Edit.getStr().trim();
			bstr = barcode4Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				Global.showMes(R.string.meg_make_third_fourth);
				return false;
			}
			dl2 = defaultUnit4Radio.isChecked();
			m2 = unit4FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				Global.showMes(R.string.meg_make_third_fourth);
				return false;
			}
			mstStr = unit5Edit.getStr().trim();
			bstr = barcode5Edit.getStr().trim();
			if (mstStr.equals("") && !bstr.equals("")) {
				Global.showMes(R.string.meg_make_third_fifth);
				return false;
			}
			dl2 = defaultUnit5Radio.isChecked();
			m2 = unit5FactEdit.getDouble();
			if ((!mstStr.equals("") || dl2) && m2 == 0) {
				Global.showMes(R.string.meg_make_third_fifth);
				return false;
			}
		} catch (Exception e) {
			Global.addError("Acc1010", e);
		}
		// The main barcode comes from getMainBarcode, so only the field that matches the current
		// unit count is checked.
		String mainBarcode = getMainBarcode().trim(),
			   barcode2 = barcode2Edit.getStr().trim(),
			   barcode3 = barcode3Edit.getStr().trim(),
			   barcode4 = barcode4Edit.getStr().trim(),
			   barcode5 = barcode5Edit.getStr().trim();

		// currentGuid goes with each lookup, so Global.checkBarcode can tell this card's own row
		// from other rows when an existing card is saved again.
		if(!mainBarcode.equals("") && !Global.checkBarcode(tableName, mainBarcode, currentGuid)){
			Global.showMes(R.string.repeater_barcode);
			return false;
		}
		if(!barcode2.equals("") && !Global.checkBarcode(tableName, barcode2, currentGuid)){
			Global.showMes(R.string.repeater_barcode);
			return false;
		}
		if(!barcode3.equals("") && !Global.checkBarcode(tableName, barcode3, currentGuid)){
			Global.showMes(R.string.repeater_barcode);
			return false;
		}
		if(!barcode4.equals("") && !Global.checkBarcode(tableName, barcode4, currentGuid)){
			Global.showMes(R.string.repeater_barcode);
			return false;
		}
		if(!barcode5.equals("") && !Global.checkBarcode(tableName, barcode5, currentGuid)){
			Global.showMes(R.string.repeater_barcode);
			return false;
		}
		
		return super.isCheckBeforeAddModified();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The base handler runs first for every result. Only the request codes given to the
		// barcode fields in startSetting are handled here.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50)
			try {
				if (resultCode == RESULT_OK) {
					// The scanner returns the scanned text in the SCAN_RESULT extra. It is trimmed
					// before it reaches any field.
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
					Global.showMes(R.string.cancel_barcode);
				}
			} catch (Exception e) {
				Global.addError("Acc347", e);
			}
	}
}
