/*
 * Attaches a freshly loaded admin adapter to the admin screen's list view and shows the adapter's
 * total in the title view. It touches views, so it must run on the UI thread.
 */
package acc.app.accapp;

import common.AdminAdapter;
import common.AppState;

import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public final class AdminListUpdater implements Runnable {
	private final AdminLoader loader;
	private final AdminAdapter adapter;

	public AdminListUpdater(AdminLoader loader, AdminAdapter adapter) {
		this.loader = loader;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		AdminLoader loader = this.loader;
		AdminAdapter adapter = this.adapter;
		TextView textClock;
		try {
			ListView listAdmin = (ListView) loader.admin.findViewById(R.id.listAdmin);
			listAdmin.setAdapter(adapter);
			textClock = (TextView) loader.admin.findViewById(R.id.textTitle);
			// Replaces whatever text the title view held with the formatted adapter total.
			textClock.setText(AppState.formatNumber(adapter.getTotal(), false));
		} catch (Exception ex) {
			// Any failure, such as a missing view, is logged rather than thrown.
			ArbGlobal.addError("Acc526", ex);
		}
	}
}
