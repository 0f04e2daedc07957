/*
 * Edits three inventory settings held in static AppFeatures fields: whether manual inventory is
 * shown, and the GUIDs of the store-in and store-out bill patterns. onCreate binds the widgets and
 * copies the static values into them. saveSettings copies the widget values back, so it depends on
 * onCreate having bound every widget.
 */
package acc.app.accapp;

import core.AppState;

import acc.app.acclib.BillsPatternsEdit;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingInventory extends AppFeatures {
	
	public BillsPatternsEdit storeInPatterns, storeOutPatterns;
	public CheckBox showManualInventory;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_inventory); 
		try {
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new AppFeatures.MenuClickListener());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.inventory_settlement);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();

			showManualInventory = (CheckBox) findViewById(R.id.checkShowManualInventory);
			storeInPatterns = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreIn);
			// Each pattern editor is given this activity before its GUID is set further down.
			storeInPatterns.setActivity(this);
			storeOutPatterns = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreOut);
			storeOutPatterns.setActivity(this);

			// For appType 7 the pattern rows are hidden, but the editors are still filled and
			// saveSettings still writes their GUIDs back.
			if(AppState.appType == 7) {
				findViewById(R.id.layoutPatternsStoreIn).setVisibility(View.GONE);
				findViewById(R.id.layoutPatternsStoreOut).setVisibility(View.GONE);
			}

			showManualInventory.setChecked(AppFeatures.showManualInventoryFlag);
			storeInPatterns.setGUID(AppFeatures.storeInPatternsGuid);
			storeOutPatterns.setGUID(AppFeatures.storeOutPatternsGuid);
		} catch (Exception error) {
			// Any setup failure logs Acc330 and closes the screen through errorSettingClose.
			ArbGlobal.addError("Acc330", error);
			errorSettingClose();
		}
	}

	@Override
	public final void saveSettings() {
		try {
			AppFeatures.showManualInventoryFlag = showManualInventory.isChecked();
			AppFeatures.storeInPatternsGuid = storeInPatterns.getGUID();
			AppFeatures.storeOutPatternsGuid = storeOutPatterns.getGUID();
		} catch (Exception error) {
			ArbGlobal.addError("Acc330", error);
		}
	}
}
