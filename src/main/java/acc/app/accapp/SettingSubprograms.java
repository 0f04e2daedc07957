/*
 * Settings activity for the subprogram options: display screen, menus, orders, role system and
 * POS. onCreate wires the title bar, finds and sets up each control, hides sections by application
 * type with updateVisibility, then fills the controls with loadSettings; both calls need every
 * field already assigned. saveSettings copies the control values back, writing some to
 * AppSettings2 static fields and the rest to unqualified inherited fields. The load and save lists
 * mirror each other, so a new setting needs an entry in both.
 */
package acc.app.accapp;

import core.SpinnerKeys;
import core.AppState;

import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.ScreenSpinner;
import acc.app.acclib.TypeBillSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingSubprograms extends AppFeatures {
	public ScreenSpinner screenSpinner;
	public CheckBox screenServiceMatCheck, showLatinScreenCheck;
	public ArbDBEditText customerMessageEdit, timerScreenSaverEdit;
	public PriceSpinner priceSpinner;
	public CurrencySpinner currencySpinner;
	public ArbDBEditText screenCountOrderEdit, maximumRoleSystemEdit, groupCountMenuEdit, materialCountMenuEdit;
	public CheckBox showGroupsOneScreenMenuCheck, showPrivateBillOnlyDeliveryCheck, showPostedBillRoleCheck;
	public CheckBox questionCloseSearchWindowCheck;
	public PartsEdit partOrderEdit;
	public TypeBillSpinner typeBillSpinner;
	public CheckBox showPosScreenCheck, showClosePosCheck;
	public CheckBox saveOrdersAdminCheck, saveOrdersPasswordCheck;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_subprograms);
		try {
			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = findViewById(R.id.textTitle);
			textTitle.setText(R.string.subprograms);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			screenSpinner = findViewById(R.id.spinnerScreen);
			// The screen list is loaded in its own try, so a failure there is logged under a
			// separate tag and the rest of the screen is still built, instead of closing the whole
			// activity as the outer catch does.
			try {
				screenSpinner.load(this, null, SpinnerKeys.screenList);
			} catch (Exception e) {
				ArbGlobal.addError("Acc229", e);
			}
			screenServiceMatCheck = findViewById(R.id.checkScreenServiceMat);
			showLatinScreenCheck = findViewById(R.id.checkShowLatinScreen);
			customerMessageEdit = findViewById(R.id.editCustomerMes);
			timerScreenSaverEdit = findViewById(R.id.editTimerScreenSaver);
			priceSpinner = findViewById(R.id.spinnerPriceScreen);
			priceSpinner.setup(this, false);
			currencySpinner = findViewById(R.id.spinnerCurrencyScreen);
			currencySpinner.setup(this, false, false);
			showPrivateBillOnlyDeliveryCheck = findViewById(R.id.checkShowPrivateBillOnlyDelivery);
			showGroupsOneScreenMenuCheck = findViewById(R.id.checkShowGroupsOneScreenMenu);
			groupCountMenuEdit = findViewById(R.id.editGroupCountMenu);
			materialCountMenuEdit = findViewById(R.id.editMaterialCountMenu);
			screenCountOrderEdit = findViewById(R.id.editScreenCountOrder);
			questionCloseSearchWindowCheck = findViewById(R.id.checkQuestionCloseSearchWindow);
			showPostedBillRoleCheck = findViewById(R.id.checkShowPostedBillRole);
			partOrderEdit = findViewById(R.id.editPartOrder);
			partOrderEdit.setup(this);
			showPosScreenCheck = findViewById(R.id.checkShowPosScreen);
			maximumRoleSystemEdit = findViewById(R.id.editMaximumRoleSystem);
			typeBillSpinner = findViewById(R.id.spinnerTypeRoleSystem);
			typeBillSpinner.setup(this, true);
			showClosePosCheck = findViewById(R.id.checkShowClosePos);
			saveOrdersAdminCheck = findViewById(R.id.checkSaveOrdersAdministrator);
			saveOrdersPasswordCheck = findViewById(R.id.checkSaveOrdersPassword);
			// updateVisibility runs before loadSettings; visibility depends only on
			// AppState.appType and not on the stored values.
			updateVisibility();
			loadSettings();
		} catch (Exception e) {
			// Any other failure while building is logged, and the activity is closed through
			// errorSettingClose.
			ArbGlobal.addError("Acc330", e);
			errorSettingClose();
		}
	}
	@Override
	public final void saveSettings() {
		try {
			AppSettings2.showLatinScreen = showLatinScreenCheck.isChecked();
			// Settings without the AppSettings2 prefix, such as screenServiceMat here, are
			// inherited fields and not AppSettings2 statics.
			screenServiceMat = screenServiceMatCheck.isChecked();
			AppSettings2.customerMessage = customerMessageEdit.getStr();
			// timerScreenSaver and the count fields below take getInt of their edits; loadSettings
			// writes them back with setInt.
			timerScreenSaver = timerScreenSaverEdit.getInt();
			AppSettings2.screenIndex = screenSpinner.getIndex();
			AppSettings2.screenPriceIndex = priceSpinner.getIndex();
			// The currency is stored by GUID rather than by list position, while the screen and
			// price settings store spinner indexes.
			AppSettings2.screenCurrencyGUID = currencySpinner.getGUID();
			showGroupsOneScreenMenu = showGroupsOneScreenMenuCheck.isChecked();
			groupCountMenu = groupCountMenuEdit.getInt();
			materialCountMenu = materialCountMenuEdit.getInt();
			screenCountOrder = screenCountOrderEdit.getInt();
			AppSettings2.showPrivateBillOnlyDelivery = showPrivateBillOnlyDeliveryCheck.isChecked();
			maximumRoleSystem = maximumRoleSystemEdit.getInt();
			typeRoleSystem = typeBillSpinner.getIndex();
			showPosScreen = showPosScreenCheck.isChecked();
			showClosePos = showClosePosCheck.isChecked();
			partOrderGUID = partOrderEdit.getGUID();
			saveOrdersAdministrator = saveOrdersAdminCheck.isChecked();
			saveOrdersPassword = saveOrdersPasswordCheck.isChecked();
			AppSettings2.questionCloseSearchWindow = questionCloseSearchWindowCheck.isChecked();
			showPostedBillRole = showPostedBillRoleCheck.isChecked();
		} catch (Exception e) {
			// A failure part way through is only logged, so the earlier assignments stay applied
			// and the later fields keep their old values.
			ArbGlobal.addError("Acc330", e);
		}
	}
	public final void loadSettings() {
		screenSpinner.setSelection(AppSettings2.screenIndex);
		showLatinScreenCheck.setChecked(AppSettings2.showLatinScreen);
		screenServiceMatCheck.setChecked(screenServiceMat);
		customerMessageEdit.setText(AppSettings2.customerMessage);
		timerScreenSaverEdit.setInt(timerScreenSaver);
		priceSpinner.setIndex(AppSettings2.screenPriceIndex);
		currencySpinner.selectGUID(AppSettings2.screenCurrencyGUID);
		// The close-POS checkbox is made visible on each load, whatever the layout declares.
		showClosePosCheck.setVisibility(View.VISIBLE);
		showGroupsOneScreenMenuCheck.setChecked(showGroupsOneScreenMenu);
		groupCountMenuEdit.setInt(groupCountMenu);
		materialCountMenuEdit.setInt(materialCountMenu);
		screenCountOrderEdit.setInt(screenCountOrder);
		typeBillSpinner.setIndex(typeRoleSystem);
		showPosScreenCheck.setChecked(showPosScreen);
		maximumRoleSystemEdit.setInt(maximumRoleSystem);
		showClosePosCheck.setChecked(showClosePos);
		showPrivateBillOnlyDeliveryCheck.setChecked(AppSettings2.showPrivateBillOnlyDelivery);
		partOrderEdit.setGUID(partOrderGUID);
		saveOrdersAdminCheck.setChecked(saveOrdersAdministrator);
		saveOrdersPasswordCheck.setChecked(saveOrdersPassword);
		questionCloseSearchWindowCheck.setChecked(AppSettings2.questionCloseSearchWindow);
		showPostedBillRoleCheck.setChecked(showPostedBillRole);
	}
	// Hides the sections that do not apply to the current application type
	public final void updateVisibility() {
		// Type 3 is the only branch here that shows the private-bill-only-delivery checkbox, and
		// its later branch also leaves the delivery section visible, while every other listed type
		// hides that section.
		if (AppState.appType == 3)
			showPrivateBillOnlyDeliveryCheck.setVisibility(View.VISIBLE);
		// The branches are independent ifs on exact values, so each type gets only its own list; a
		// value with no branch, such as 1, keeps every section as the layout defines it.
		if (AppState.appType == 7) {
			findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
			findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
			findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
			findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
		}
		// Type 2 hides the same four sections as types 7 and 5, plus the search window.
		if (AppState.appType == 2) {
			findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
			findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
			findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
			findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
			findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
		}
		if (AppState.appType == 3) {
			findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
			findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
			findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
			findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
			findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
		}
		if (AppState.appType == 5) {
			findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
			findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
			findViewById(R.id.layoutRoleSystemMain).setVisibility(View.GONE);
			findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
		}
		// Type 6 is the only listed type that keeps layoutFullOrder visible.
		if (AppState.appType == 6) {
			findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
			findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
			findViewById(R.id.layoutDisplayScreen).setVisibility(View.GONE);
			findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
		}
		// Type 8 keeps the display-screen and role-system sections but hides the catalogue, order,
		// search and delivery sections.
		if (AppState.appType == 8) {
			findViewById(R.id.layoutFullCatalogue).setVisibility(View.GONE);
			findViewById(R.id.layoutFullOrder).setVisibility(View.GONE);
			findViewById(R.id.layoutSearchWindow).setVisibility(View.GONE);
			findViewById(R.id.layoutDeliveryMain).setVisibility(View.GONE);
		}
	}
}
