package com.dalvevex.arbdatabase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Framework part of the main screen: the steps of opening a database (register, languages,
 * database list), closing it and the program, and the permissions the screens ask for. The
 * hooks at the end are filled by the app's launcher.
 */
public class ArbDbMainBaseActivity extends ArbDbBillingAccounting {

    /** While true, leaving the main screen asks for confirmation (see ArbDbMainActivity.finish). */
    public boolean isDoubleClose = false;

    /**
     * Opens the local list of databases, which database management and sync read.
     */
    public void startSetting() {
        super.startSetting();
        if (ArbDbGlobal.conDB == null)
            ArbDbGlobal.openConnectionDB1(this);
    }

    /**
     * Settings kept on the device, and the interface language before a database is open.
     */
    public void reloadLanguageReg() {
        ArbDbSetting.reloadRegister(this);
        ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
    }

    /**
     * Settings of the open database, its language and its renamed texts.
     */
    public void reloadLanguageDB() {
        try {
            ArbDbSetting.reloadMemorySetting();
            ArbDbSetting.indexLangDB = ArbDbSetting.getInt("indexLangDB", 0, ArbDbClass.guidZero);
            ArbDbSetting.startLangDB = ArbDbSetting.getBool("startLangDB", true, ArbDbClass.guidZero);
            ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
            // the texts renamed in this database (Settings & tools → Rename)
            ArbDbGlobal.reloadTranslation();
        } catch (Exception ex) {
            addError("DB370", ex);
        }
    }

    /**
     * The database opened: the next start opens it again without the database list.
     */
    public void showProgram() {
        ArbDbSetting.setIsLogAutomaticallyDB(true);
    }

    /**
     * Leaves the open database: back to the splash, and the database list stays shown on the next
     * start.
     */
    public void closeDB() {
        try {
            ArbDbSetting.setIsLogAutomaticallyDB(false);
            if (ArbDbGlobal.conApp != null)
                ArbDbGlobal.conApp.close();
            ArbDbGlobal.conApp = null;
            ArbDbGlobal.isConOffline1 = false;
            ArbDbGlobal.userGUID = ArbDbClass.guidZero;
            isDoubleClose = false;
            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
        } catch (Exception ex) {
            addError("DB371", ex);
        }
    }

    /**
     * Ends the program: the settings are saved and every screen of the task is closed.
     */
    public void closeAll() {
        isDoubleClose = false;
        ArbDbSetting.writeRegister();
        finishAndRemoveTask();
    }

    /**
     * Starts the main screen again in a fresh task.
     */
    public void restartApp() {
        isDoubleClose = false;
        ArbDbSetting.writeRegister();
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * True when granted; otherwise the permission is asked for and false returned.
     */
    public boolean permissionREAD_PHONE_STATE() {
        return permission(Manifest.permission.READ_PHONE_STATE, 17);
    }

    public void permissionCAMERA() {
        permission(Manifest.permission.CAMERA, 16);
    }

    private boolean permission(String name, int requestCode) {
        if (checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED)
            return true;
        requestPermissions(new String[]{name}, requestCode);
        return false;
    }

    //region hooks filled by the app's launcher
    public void showSync(boolean isStart) {
    }

    public void showBackup() {
    }

    public void showRecycleBalancesID(boolean isRebuild) {
    }

    public void showRepairDatabase(ArbDbStyleActivity activity) {
    }

    public void changeSetting() {
    }

    public boolean isDemoActivity() {
        return ArbDbSecurity.isDemo();
    }

    public double getBalanceBox() {
        return 0;
    }

    public double getBalanceBank() {
        return 0;
    }

    public double getBalanceBondsPOS() {
        return 0;
    }
    //endregion
}
