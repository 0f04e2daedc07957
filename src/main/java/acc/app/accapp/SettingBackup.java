/*
 * Shows six backup flags as checkboxes, stores them, and offers a handler that starts a backup at
 * once. onCreate builds the header, finds the checkboxes, hides what the device or app type cannot
 * use, and then calls loadSettings to copy the stored flags in. saveSettings writes autoBackup and
 * zipBackup to inherited fields and the other four flags to static AppSettings2 fields.
 */
package acc.app.accapp;

import core.AppState;
import core.BackupService;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingBackup extends AppFeatures {
    public CheckBox auto_backup_, zipped_backup_, memory_backup_, server_backup_, one_backup_,
            offline_backup_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_backup);
        try {

            ImageView menuIcon = (ImageView) findViewById(R.id.imageMenu);

            menuIcon.setOnClickListener(new MenuClickListener());

            TextView txtTitle= (TextView) findViewById(R.id.textTitle);

            txtTitle.setText(R.string.backup_setting);
            txtTitle.setOnClickListener(new BaseActivity.TitleClickListener());
            txtTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();


            auto_backup_ = (CheckBox) findViewById(R.id.checkAutoBackup);
            zipped_backup_ = (CheckBox) findViewById(R.id.checkZipBackup);
            memory_backup_ = (CheckBox) findViewById(R.id.checkMemoryBackup);
            server_backup_ = (CheckBox) findViewById(R.id.checkServerBackup);
            one_backup_ = (CheckBox) findViewById(R.id.checkOneBackup);
            offline_backup_ = (CheckBox) findViewById(R.id.checkOfflineBackup);

            // With no memory directory, the memory checkbox is only hidden. loadSettings still
            // sets it and saveSettings still reads it, so the stored memoryBackup value passes
            // through unchanged.
            if (BackupStorage.getMemoryDir() == null) {
                memory_backup_.setVisibility(View.GONE);
            }

            applyVisibility();

            loadSettings();
        } catch (Exception ex) {
            // Setup failures are logged under Acc330, and errorSettingClose is called.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }

    }

    /**
     * Starts a backup immediately using the current, possibly unsaved, server and one-backup
     * checkbox states rather than the stored AppSettings2 values. The public void (View) signature
     * is the form Android accepts for an onClick handler named in layout XML. Failures are logged
     * under Acc458, and the screen stays open.
     */
    public void clickAutoBackup(View v) {
        try {
            BackupService.startBackup(this, AppContext.getDatabase(),
                    server_backup_.isChecked(), one_backup_.isChecked(),
                    true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    /**
     * An exception from one checkbox stops the remaining assignments; the assignments already made
     * are kept.
     */
    @Override
    public final void saveSettings() {

        try {
            autoBackup = auto_backup_.isChecked();
            zipBackup = zipped_backup_.isChecked();
            AppSettings2.memoryBackup = memory_backup_.isChecked();
            AppSettings2.serverBackup = server_backup_.isChecked();
            AppSettings2.oneBackup = one_backup_.isChecked();
            AppSettings2.offlineBackup = offline_backup_.isChecked();


        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);

        }
    }


    public final void loadSettings() {
        auto_backup_.setChecked(autoBackup);
        zipped_backup_.setChecked(zipBackup);
        memory_backup_.setChecked(AppSettings2.memoryBackup);
        server_backup_.setChecked(AppSettings2.serverBackup);
        one_backup_.setChecked(AppSettings2.oneBackup);
        offline_backup_.setChecked(AppSettings2.offlineBackup);

    }

    /**
     * Hides both backup sections unless AppState.appType is 1, 11, 12, 13 or 14. Either check
     * below is enough to hide them, so appType 15 with an open database still hides them.
     */
    public final void applyVisibility() {
        // backup options are shown only for these app types
        int appType = AppState.appType;
        if (appType != 1 && appType != 12 && appType != 11
                && appType != 14 && appType != 13) {

            findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
        }

        // With no database open, the sections are hidden even for an allowed app type.
        if (AppContext.getDatabase() == null) {
            findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
        }

        // Only the offline checkbox is disabled when settings are not editable; the other five
        // stay usable.
        if (!AppState.settingsEditable) {
            offline_backup_.setEnabled(false);
        }

    }
}
