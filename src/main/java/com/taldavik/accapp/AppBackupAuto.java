/*
 * Makes a database backup and hands it to the cloud uploaders. excuteBackup first bumps and saves
 * the backup counter. It then acts only for SQLite2 or MSSQL connections in the listed app modes.
 * For MSSQL it only queues a server-side job through Global.addPrintServer. Otherwise
 * getFileBackup writes the file locally, optionally moves it to external storage and copies it to
 * the SD card; excuteBackup then starts Google Drive and/or OneDrive uploads from it.
 * getFileNameBackup builds the shared "<database>_<time or date>" path that both methods rely on.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.io.File;

public class AppBackupAuto {
	
	public static void excuteBackup(ArbCompatActivity act,boolean isDriveBackup,
			boolean isOneBackup,boolean isTime){
		try{
			ArbDbSdcard.createPathDef();
			// The counter is raised and persisted before any type or mode check, so it grows even
			// when no backup is made.
			Setting.indexBackup+=1;
			Setting.setIndexBackup();
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2
					|| Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				
				if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || 
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified ||
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
						TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) 
				{
					if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
						// On MSSQL no local file is produced; the job tag ("backup_time" or
						// "backup_date") tells the server which naming to use.
						if(isTime)
							Global.addPrintServer("backup_time", Global.newGuid(), "00000000-0000-0000-0000-000000000000", false);
						else 
							Global.addPrintServer("backup_date", Global.newGuid(), "00000000-0000-0000-0000-000000000000", false);
					}else {
						File oDir = getFileBackup(isTime);
						// A null file means external storage is not writable or the backup
						// produced nothing, so no upload is started.
						if (oDir == null)
							return;
						
						if(isDriveBackup)
							new AppGoogleDrive(act,oDir);
						
						if(isOneBackup)
							new AppOneDrive(act,oDir);
						
						// the local copy is removed only when nothing is uploaded from it
						if(!ArbDbSetting.documentSDCard().equals("") && !(isDriveBackup || isOneBackup || !isTime))
							oDir.delete();
							
					}
				}
			}
		} catch (Exception ex) {
			// Failures are logged under one code and swallowed, so callers never see an exception.
			Global.addError("Acc361", ex);
		}
	}
	
	public static String getFileNameBackup(boolean isTime){
		try{
			// For database "shop" and a time backup the name becomes "shop_" plus
			// Global.getTimeBackup(), prefixed with the backup path.
			String name = Global.con().connection.database + "_";
			if(isTime)
				name += Global.getTimeBackup();
			else 
				name += Global.getDateBackup();
			
			return ArbDbSdcard.getPathBackup(true) + name;
		}catch(Exception ex){
			Global.addError("Acc361", ex);
		}
		// An exception leaves the empty string, which getFileBackup would then use as the base
		// name.
		return "";
	}
	
	public static File getFileBackup(boolean isTime) {
		if(isTime)
			ArbDbGlobal.addMes("-------getFileBackup1: time");
		else 
			ArbDbGlobal.addMes("-------getFileBackup1: date");
		try {
			// External writability is read before the permission check, and it later decides where
			// the backup is written.
			boolean isDirectoryExternal = ArbDbSdcard.getDirectoryExternal().canWrite();
			if(!ArbDbSdcard.isCheckWriteExternal())
				return null;
			
			String path = getFileNameBackup(isTime);
			ArbDbGlobal.addMes(path);
			// ------delete before file backup
			
			File directory;
			if(isDirectoryExternal) {
				directory = ArbDbSdcard.getDirectoryExternal();
			}else 
				directory = ArbDbSdcard.getDirectorySystem();
			
			// ------delete backup gbak
			File fileBack = new File(directory, path + ".gbak");
			// Stale files with the same name are removed first; otherwise the exists() checks
			// after backupDB could mistake a leftover for new output.
			if (fileBack.exists())
				fileBack.delete();
			
			// ------delete backup zip
			File fileZip = new File(directory, path + ".zip");
			if (fileZip.exists())
				fileZip.delete();
			
			// ------end delete before file backup
			if(fileBack.exists() || fileZip.exists())
				return null;
			
			Global.con().backupDB(fileBack,
					Global.getLang(R.string.backup_successfully_process),
					Setting.isZipBackup);
			// The .zip is checked first, so a zip output wins over the .gbak; if neither exists
			// the result is null.
			if (fileZip.exists())
				fileBack = fileZip;
			else if(!fileBack.exists())
				fileBack = null;
			
			// The SD card copy keeps the real extension by taking it from the produced file's
			// path.
			if(fileBack != null && !ArbDbSetting.documentSDCard().equals(""))
				ArbDbSdcard.copyFileSDCard(fileBack,new File(ArbDbSdcard.getDirectorySDCard(), 
						path + "." + ArbDbSdcard.getType(fileBack.getPath())));
			
			// A backup written to the system directory is copied to external storage and the
			// system copy removed, so callers always receive the external file in this case.
			if(fileBack != null && !isDirectoryExternal){
				ArbDbGlobal.addMes("-------getFileBackup1: 01");
				File fileBackup1 = new File(ArbDbSdcard.getDirectoryExternal(), 
						path + "." + ArbDbSdcard.getType(fileBack.getPath()));
				ArbDbSdcard.copyFileExternal(fileBack,fileBackup1);
				fileBack.delete();
				return fileBackup1;
			}
			
			return fileBack;
		} catch (Exception ex) {
			Global.addError("Acc361", ex);
		}
		// Any exception yields null, which excuteBackup treats as "nothing to upload".
		return null;
	}
}
