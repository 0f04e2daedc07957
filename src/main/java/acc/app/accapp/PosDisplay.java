/*
 * onCreate opens a ConsumerChannel with the display option selected by a saved settings index,
 * resets the stored display state, and refreshes the display. onDestroy closes the channel. Both
 * log failures instead of throwing.
 */
package acc.app.accapp;

import common.BaseScreen;
import common.ConsumerChannel;

import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.SettingsArrays;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

public class PosDisplay extends BaseScreen {
	public ConsumerChannel consumerChannel;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(com.taldavik.account.R.layout.pos_display);
			setLayoutColorAndLang();

			consumerChannel = new ConsumerChannel();

			// AppSettings2.displayOption is used as an index into SettingsArrays.displayOptions,
			// so it must lie within that array's bounds.
			consumerChannel.open(this, null, SettingsArrays.displayOptions[AppSettings2.displayOption]);

			// Clear the stored display state and save it
			if (AppSettings2.displayState != 0) {
				// Settings are written only when the state is non-zero, which avoids a save on
				// every start.
				AppSettings2.displayState = 0;
				AppSettings2.saveSettings();
			}

			refreshDisplay();

		} catch (Exception ex) {
			ArbGlobal.addError("Acc690", ex);
		}

	}

	@Override
	public final void onDestroy() {
		try {
			// If onCreate failed before the channel was created, this call fails and is logged,
			// and super.onDestroy still runs.
			consumerChannel.close();
		} catch (Exception e) {
			ArbGlobal.addError("Acc691", e);
		}
		super.onDestroy();
	}
}
