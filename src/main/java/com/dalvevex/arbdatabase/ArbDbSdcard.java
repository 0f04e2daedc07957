/*
 * Reads and writes the app's files on three storage roots (system, external and SD card) by
 * passing the shared ArbDbGlobal.activity and a per-root document setting to the inherited
 * ArbSdcard helpers, with an empty setting for the system root. Images, logos and print bitmaps
 * are stored as files named by their GUID under subfolders of ArbDbConst.defPath, and every
 * GUID-based method returns early on an empty or all-zero GUID. Loading a system image can fall
 * back to the bundled "images" assets, whose name list is fetched once and kept in the static
 * imageAssets. The class also creates or removes the standard subfolders and builds month-based
 * backup paths.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbDbSdcard extends ArbSdcard {
    /**
     * Subfolder names joined onto ArbDbConst.defPath; imagesPath is also the asset folder searched
     * by loadImageAssets.
     */
    public static final String imagesPath = "images";
    public static final String logoPath = "logo";
    public static final String reportsPath = "reports";
    public static final String backupsPath = "backups";
    public static final String printsPath = "print";
    public static final String documentsPath = "documents";

    //region Directory and Create-------------------------------------------------------------------

    public static File getDirectorySystem() {
        return getDirectorySystem(ArbDbGlobal.activity);
    }

    public static File getDirectorySDCard() {
        return getDirectorySDCard(ArbDbGlobal.activity);
    }

    public static boolean createDirSystem(String Path) {
        // The system root is passed an empty document setting, unlike the external and SD-card
        // wrappers, which pass ArbDbSetting values.
        return createDir(ArbDbGlobal.activity, "", getDirectorySystem(), Path);
    }

    public static boolean createDirExternal(String Path) {
        return createDir(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Path);
    }

    public static boolean createDirSDCard(String Path) {
        return createDir(ArbDbGlobal.activity, ArbDbSetting.documentSDCard(), getDirectorySDCard(), Path);
    }

    public static boolean canWriteSystem() {
        return canWrite(ArbDbGlobal.activity, "", getDirectorySystem());
    }

    public static boolean canWriteExternal() {
        return canWrite(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal());
    }

    public static boolean canWriteSDCard() {
        return canWrite(ArbDbGlobal.activity, ArbDbSetting.documentSDCard(), getDirectorySDCard());
    }

    public static boolean isCheckWriteExternal() {
        // Fails only when the external directory is not writable and no external document setting
        // is configured; a non-empty documentExternal lets the check pass even if canWrite() is
        // false.
        if (getDirectoryExternal().canWrite() == false && (ArbDbSetting.documentExternal.equals(""))) {
            ArbDbGlobal.addMes("Please give the memory card validity");
            ArbDbGlobal.showMes(R.string.mes_please_give_memory_card_validity);
            return false;
        }

        return true;
    }

    public static boolean createDir(String Path) {
        // Each root is checked separately, so the folder is made on every writable root and
        // skipped on the rest; the results of the create calls are ignored and true is returned in
        // every case.
        if (ArbDbSdcard.canWriteSystem()) createDirSystem(Path);
        if (ArbDbSdcard.canWriteExternal()) createDirExternal(Path);
        if (ArbDbSdcard.canWriteSDCard()) createDirSDCard(Path);
        return true;
    }
    //endregion


    //region Copy-----------------------------------------------------------------------------------

    public static boolean copyFileExternal(File Inputfile, File outputDir) {
        return copyFile(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Inputfile, outputDir, true);
    }
    //endregion


    public static boolean copyFileSDCard(File Inputfile, File outputDir) {
        return copyFile(ArbDbGlobal.activity, ArbDbSetting.documentSDCard(), getDirectorySDCard(), Inputfile, outputDir, true);
    }

    public static boolean deleteDirSystem(String Path) {
        return deleteDir(ArbDbGlobal.activity, "", getDirectorySystem(), Path);
    }


    public static boolean deleteDirExternal(String Path) {
        return deleteDir(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Path);
    }

    public static boolean deleteFileExternal(String File) {
        return deleteFile(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), File);
    }


    public static boolean isExistsDirExternal(String Path) {
        return isExistsDir(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Path);
    }

    public static boolean renameToExternal(File sourceFile, File destFile) {
        return renameTo(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), sourceFile, destFile);
    }


    public static Bitmap loadImageSystem(String GUID) {
        return loadImageSystem(GUID, true);
    }


    //region Load-----------------------------------------------------------------------------------

    public static Bitmap loadImageSystem(String GUID, boolean isAssets) {
        // An empty or all-zero GUID returns null at once, so no file or asset lookup is made.
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        // The relative path is defPath + images + separator + GUID, resolved against the system
        // directory by loadBitmap.
        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        Bitmap bitmap = loadBitmap(ArbDbGlobal.activity, "", getDirectorySystem(), Loc);
        // Assets are consulted only when the stored file yields no bitmap and isAssets is true;
        // the one-argument overload passes true.
        if (bitmap == null && isAssets) {
            bitmap = loadImageAssets(ArbDbGlobal.activity, GUID);
        }
        return bitmap;
    }

    public static Bitmap loadImageExternal(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        return loadBitmap(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Loc);
    }

    public static Bitmap loadLogoExternal(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        String Loc = ArbDbConst.defPath + logoPath + File.separator + GUID;
        return loadBitmap(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Loc);
    }
    //endregion


    public static String saveImageSystem(Bitmap bmp, String GUID) {
        // The save methods return an empty string for a rejected GUID; otherwise they return
        // whatever saveBitmap returns.
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return "";

        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        return saveBitmap(ArbDbGlobal.activity, "", getDirectorySystem(), bmp, Loc);
    }

    public static boolean deleteImageSystem(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return false;

        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        return deleteFile(ArbDbGlobal.activity, "", getDirectorySystem(), Loc);
    }

    public static String saveImageExternal(Bitmap bmp, String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return "";

        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        return saveBitmap(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), bmp, Loc);
    }


    public static String saveLogoExternal(Bitmap bmp, String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return "";

        String Loc = ArbDbConst.defPath + logoPath + File.separator + GUID;
        return saveBitmap(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), bmp, Loc);
    }

    public static String savePrintExternal(Bitmap bmp, String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return "";

        String Loc = ArbDbConst.defPath + printsPath + File.separator + GUID;
        return saveBitmap(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), bmp, Loc);
    }


    public static boolean deleteImageExternal(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return false;

        String Loc = ArbDbConst.defPath + imagesPath + File.separator + GUID;
        return deleteFile(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Loc);
    }


    public static boolean deleteLogoExternal(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return false;

        String Loc = ArbDbConst.defPath + logoPath + File.separator + GUID;
        return deleteFile(ArbDbGlobal.activity, ArbDbSetting.documentExternal, getDirectoryExternal(), Loc);
    }

    /**
     * Removes the GUID's file from the system images folder, the external images folder and the
     * external logo folder; the results of the three deletes are neither combined nor returned.
     */
    public static void deleteImage(String GUID) {
        if (GUID.equals("") || GUID.equals("00000000-0000-0000-0000-000000000000"))
            return;

        deleteImageSystem(GUID);
        deleteImageExternal(GUID);
        deleteLogoExternal(GUID);
    }

    public static void createPathDef() {
        try {
            // Each createDir call tries all three roots, so the six folders are made on every
            // writable root; an exception stops the remaining calls and is logged.
            createDir(ArbDbConst.defPath + reportsPath);
            createDir(ArbDbConst.defPath + backupsPath);
            createDir(ArbDbConst.defPath + imagesPath);
            createDir(ArbDbConst.defPath + logoPath);
            createDir(ArbDbConst.defPath + printsPath);
            createDir(ArbDbConst.defPath + documentsPath);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB339", e);
        }
    }


    public static void restartPathDef() {
        try {
            // Only the system root is cleared, and the images folder is not among the folders
            // deleted.
            deleteDirSystem(ArbDbConst.defPath + reportsPath);
            deleteDirSystem(ArbDbConst.defPath + backupsPath);
            deleteDirSystem(ArbDbConst.defPath + logoPath);
            deleteDirSystem(ArbDbConst.defPath + printsPath);
            deleteDirSystem(ArbDbConst.defPath + documentsPath);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB339", e);
        }
    }

    public static String getPathBackup(Date date, boolean isCreateDir, boolean isCreate) {
        // With isCreateDir true the path is defPath + "backups" + separator + the yyyy_MM month
        // string + separator; with it false the month level is left out.
        String Loc = ArbDbConst.defPath + backupsPath + File.separator;
        if (isCreateDir)
            Loc += getMonthBackup(date) + File.separator;
        // When isCreate is true the folder is created on every writable root before the path is
        // returned.
        if (isCreate)
            createDir(Loc);

        return Loc;
    }

    public static String getMonthBackup(Date date) {
        // Locale.US keeps the year and month digits in ASCII whatever the device locale, so backup
        // folder names keep one format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM", Locale.US);
        return sdf.format(date);
    }

    public static String getPathBackup(boolean isCreateDir) {
        // Uses the current date and always creates the folder.
        return getPathBackup(new Date(), isCreateDir, true);
    }


    //region Assets---------------------------------------------------------------------------------

    public static String[] imageAssets;

    /**
     * Fills the cached imageAssets listing for the images asset folder; the Bitmap return is
     * always null and only that side effect matters.
     */
    public static Bitmap loadImagesAssets(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            imageAssets = assetManager.list(imagesPath);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB339", e);
        }
        return null;
    }

    public static Bitmap loadImageAssets(Context context, String GUID) {
        try {
            // The asset listing is read on first need and then reused for every later lookup, so
            // assets are not listed again.
            if (imageAssets == null) loadImagesAssets(context);
            for (int i = 0; i < imageAssets.length; i++) {
                // The GUID must match an asset file name exactly; the first match is decoded and
                // returned, and no match leaves the loop to return null.
                if (imageAssets[i].equals(GUID)) {
                    AssetManager assetManager = context.getAssets();
                    InputStream stream = assetManager.open(imagesPath + "/" + GUID);
                    try {
                        return BitmapFactory.decodeStream(stream);
                    } finally {
                        // The stream is closed in finally so it is released even when decoding
                        // throws.
                        stream.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from an unset listing, is logged and null is returned.
            ArbDbGlobal.addError("DB339", e);
        }
        return null;
    }
    //endregion

}
