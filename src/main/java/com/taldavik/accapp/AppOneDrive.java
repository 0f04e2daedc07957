package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;

/**
 * Constructing an instance hands one backup file to OneDrive. The program carries no OneDrive
 * library, so the file goes through Android's share sheet, where the OneDrive app takes it; with
 * no file the failure is shown.
 */
public class AppOneDrive {

	public AppOneDrive(final ArbCompatActivity act, final File fileBack) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (fileBack == null || !fileBack.exists()) {
						Global.showMes(R.string.mes_backup_operation_failed);
						return;
					}
					ArbInternet.shareFile(act, fileBack, "." + ArbDbSdcard.getType(fileBack.getPath()));
				} catch (Exception ex) {
					Global.addError("Acc676", ex);
				}
			}
		});
	}
}
