/*
 * Lets the user choose the folders used for backups and grant file access. The two picker handlers
 * open the system document-tree picker with request code 11 for the SD card or 12 for the external
 * folder. onActivityResult stores the chosen tree URI in the matching AppSettings2 field, saves
 * the settings, reloads BackupStorage, shows the URI and closes the screen. updatePathInfo, run
 * from onCreate, disables picker buttons that cannot apply and shows the current paths. The help
 * handler opens a video, and the all-files handler opens the system permission page.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.ExternalStorage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.account.R;

public class SettingFolder extends AppFeatures {
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both branches follow the same order: the URI is stored and saved before
		// BackupStorage.reload is called, so the reload runs after AppSettings2 holds the new
		// value. If data is null, getData throws, the error is logged as Acc657 and the screen
		// stays open.
		try {
			if (requestCode == 11) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					AppSettings2.sdCardFolderUri = uri.toString();
					AppSettings2.save();
					BackupStorage.reload();
					((TextView) findViewById(R.id.textPathFile)).setText(uri.toString());
					closeSetting();
				}
			}
			// Code 12 comes from clickDocumentExternal and fills externalFolderUri instead of
			// sdCardFolderUri.
			if(requestCode == 12) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					AppSettings2.externalFolderUri = uri.toString();
					AppSettings2.save();
					BackupStorage.reload();
					((TextView) findViewById(R.id.textPathFile)).setText(uri.toString());
					closeSetting();
				}
			}
		} catch (Exception error) {
			ArbGlobal.addError("Acc657", error);
		}
	}

	public void clickDocumentExternal(View view) {
		try {
			// Request code 12 must match the onActivityResult branch that stores
			// externalFolderUri; code 11 below leads to sdCardFolderUri.
			startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 12);
		} catch (Exception error) {
			ArbGlobal.addError("Acc458", error);
		}
	}
	public void clickDocumentSDCard(View view) {
		try {
			startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 11);
		} catch (Exception error) {
			ArbGlobal.addError("Acc458", error);
		}
	}
	public void clickHelp(View view) {
		try {
			// helpLanguage 1 selects the first video ID; every other value falls back to the
			// second.
			ArbInternet.openYoutube(this, AppSettings2.helpLanguage == 1 ? "uK7Hm2d60qA" : "LhaCByBCITI");
		} catch (Exception error) {
			ArbGlobal.addError("Acc458", error);
		}
	}
	public void clickPermissionsFilesAll(View view) {
		try {
			// The all-files access setting exists only from API 30; on older systems the click
			// does nothing.
			if (Build.VERSION.SDK_INT < 30)
				return;

			// The settings page opens only while the permission is missing, and it targets this
			// app's own package URI.
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		} catch (Exception error) {
			ArbGlobal.addError("Acc458", error);
		}
	}

	public final void updatePathInfo() {
		try {
			// This method only disables buttons and never turns them back on. The text then shows
			// the root folder path joined directly to the folder name, with externalFolderUri on a
			// second line.
			if (BackupStorage.getSdCardPath() == null)
				findViewById(R.id.butDocumentSDCard).setEnabled(false);
			if (ExternalStorage.isRestricted())
				findViewById(R.id.butDocumentExternal).setEnabled(false);

			((TextView) findViewById(R.id.textPathFile)).setText(ExternalStorage.getRootFolder().getPath() + AppSettings.getFolderName() + "\n" + AppSettings2.externalFolderUri);
		} catch (Exception error) {
			ArbGlobal.addError("Acc330", error);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set outside the try block, so a failure there does not reach
		// errorSettingClose.
		setContentView(R.layout.setting_folder); 
		try {
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.device_memory_access_permissions);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();

			// Paths are filled only after colours and language have been applied to the layout.
			updatePathInfo();
		} catch (Exception error) {
			ArbGlobal.addError("Acc330", error);
			errorSettingClose();
		}
	}

	/**
	 * The menu icon closes this screen through closeSetting.
	 */
	public final class MenuClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			SettingFolder.this.closeSetting();
		}
	}
}
