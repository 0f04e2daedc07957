/*
 * Works out an identifier for this device, encrypts it with an app-mode prefix, and checks a
 * registration key against it. The result is kept in the shared buyApp state. chackKey calls
 * getEncryptIMEI, which calls getIMEI; getIMEI may replace a platform id containing "NotAll" with
 * a serial number, kept both in settings and in an encrypted file. chackKeyIMEI then either
 * matches the lifetime key from getKey or scans dates with getKeyBill, and checkActiveDay fills
 * buyApp.day. Small files on external storage also hold a bill counter and a block flag, and
 * errors are logged under one code and returned as empty or false.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbDbSecurity{


	// buyApp
	public static ArbDbClass.BuyApp buyApp = new ArbDbClass.BuyApp();
	//Demo
	public static boolean isDemo(){
		try{
			if (buyApp.isFull) return false;
			if (buyApp.isSubscription) return false;
			if (buyApp.day > 0) return false;
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return true;
	}

	//getTitleActive
	public static String getTitleActive(){
		try{
			if (buyApp.isFull) return ArbDbGlobal.getLang(R.string.full_version_lifetime);
			if (buyApp.isSubscription) return ArbDbGlobal.getLang(R.string.monthly_subscription);
			if (buyApp.day > 0) return ArbDbGlobal.getLang(R.string.license) + " " + Integer.toString(buyApp.day) + " " + ArbDbGlobal.getLang(R.string.days_remaining);
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return "";
	}
	
	//getOrderID
	public static String getOrderID(){
		if (buyApp.isSubscription){
			return ArbDbGlobal.activity.orderSubscriptionID;
		}else{
			return "";
		}
	}
	
	/**
	 * The lifetime key is the AES encryption of the id under a fixed key string, trimmed.
	 * chackKeyIMEI compares the registration key to it directly, so the same id always gives the
	 * same key.
	 */
	public static String getKey(String imei){
		try{
			return new ArbAES().encrypt(imei, "AES_KEY_PLACEHOLDER").trim();
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}

	/**
	 * The dated key encrypts the id with a yyyy-MM-dd date appended and strips newlines, so each
	 * calendar day gives a different key for the same device.
	 */
	public static String getKeyBill(String imei, String date){
		try{
			return getKey(imei + date).replace("\n", "");
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}
		
	//start app
	public static String getStartApp(){
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) return "acc";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) return "distribution";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) return "waiter";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) return "delivery";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) return "pocket";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) return "catalogue";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) return "part";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) return "pos";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) return "smartpos";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1){
			if (ArbDbTypeApp.isActivationOptions)
				return "activation";
				else
			return "business";
		}
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) return "simplified";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)return "admin";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) return "customer";
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) return "display";
		return "mhm";
	}
	

	//getDiviceSerial
	public static String getDiviceSerial(ArbDbStyleActivity activity){
		try{
			return ArbSecurity.getDiviceSerial(activity,false);
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}
	
	//isManuallyActive
	public static boolean isManuallyActive1(ArbDbStyleActivity activity){
		try{
			String imei = ArbSecurity.getIMEI(activity);
			return imei.contains("NotAll");
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
			return true;
		}
	}
	
		//getIMEI
	public static String getIMEI(ArbDbStyleActivity activity){
		try{
			//create device GUID if missing
			if (ArbDbSetting.deviceGUID1.equals("00000000-0000-0000-0000-000000000000")){
				ArbDbSetting.deviceGUID1 = ArbDbGlobal.newGuid();
				ArbDbSetting.writeRegister();
			}
			ArbDbGlobal.addMes("deviceGUID:" + ArbDbSetting.deviceGUID1);
			
			String imei = ArbSecurity.getIMEI(activity);
			//ManuallyActive
			if (imei.contains("NotAll")){
				ArbDbGlobal.addMes("-----isManuallyActive:OK");
				ArbDbGlobal.addMes("--sn" + ArbDbSetting.serialNumber1);
				//if SerialNumber is empty
				if (ArbDbSetting.serialNumber1.equals("")){
					// While indexRunApp is below 5 and storage can't be written, returns ""
					// instead of generating a new serial, since any serial already stored in
					// info.ap could not be read here.
					if (ArbDbGlobal.indexRunApp < 5 && !ArbDbSdcard.getDirectoryExternal().canWrite()){
						return "";
					}
					String getSerialNumberFile = getSerialNumberFile();
					ArbDbGlobal.addMes("*****getFile: " + getSerialNumberFile);
					if (!getSerialNumberFile.equals("")){
						ArbDbSetting.serialNumber1 = getSerialNumberFile;
						ArbDbSetting.writeRegister();
					}
				}
				//new serial number if the current one is too short
				if(ArbDbSetting.serialNumber1.length() < 10){
					ArbDbSetting.serialNumber1 = ArbDbGlobal.newGuid();
					ArbDbSetting.writeRegister();
				}if(ArbDbSetting.serialNumber1.equals("")){ 
					return "";
				}
				//* set SerialNumber to file
				String getSerialNumberFile = getSerialNumberFile();
				ArbDbGlobal.addMes("getFile: " + getSerialNumberFile);
				// Rewriting the file whenever it differs keeps info.ap equal to the setting, so a
				// later call with an empty setting reads the same serial back at step 142.
				if (getSerialNumberFile.equals("") || !getSerialNumberFile.equals(ArbDbSetting.serialNumber1)){
					ArbDbGlobal.addMes("setFile: " + ArbDbSetting.serialNumber1);
					setSerialNumberFile(ArbDbSetting.serialNumber1);
				}
				ArbDbGlobal.addMes("SerialNumber: " + ArbDbSetting.serialNumber1);
				
				imei = ArbDbSetting.serialNumber1 + "_" + ArbSecurity.getDiviceInfo() + "_Manually";
			}
			return imei;
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}
	
	
	//getEncryptIMEI
	public static String getEncryptIMEI(ArbDbStyleActivity activity){
		try{
			String imei = getIMEI(activity);
			if (imei.equals("")){
				return "";
			}
			return ArbDbGlobal.encrypt(getStartApp() +  imei).trim().replace("\n", "");
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}
	

	//getFingerprintID
	public static String getFingerprintID(ArbDbStyleActivity activity){
		try{
			//create fingerprint GUID if missing
			if (ArbDbSetting.fingerprintGUID.equals("00000000-0000-0000-0000-000000000000")){
				ArbDbSetting.fingerprintGUID = ArbDbGlobal.newGuid();
				ArbDbSetting.writeRegister();
			}
			String ID = "Fing" + ArbSecurity.getIMEI(activity) + ArbDbSetting.fingerprintGUID;
			ArbDbGlobal.addMes("FingerprintID: " + ID);
			return ArbDbGlobal.encrypt(ID).trim().replace("\n", "");
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
			return "";
		}
	}
	
	//chackKey first
	public static void chackKey(ArbDbStyleActivity activity){
		try{
			if (ArbDbGlobal.activity.isBuyingSubscription) buyApp.isSubscription = true;
			//chackKeyIMEI
			chackKeyIMEI(ArbDbSetting.keyRegister, getEncryptIMEI(activity));
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
			try{
				buyApp = new ArbDbClass.BuyApp();
			}catch(Exception eSub){
				ArbDbGlobal.addError("DB056", eSub);
			}
		}
	}
		
	// Check KEY
	public static boolean chackCurrentKey(ArbDbStyleActivity activity, String key){
		return chackCurrentKey(activity, key, false);
	}
		
	/**
	 * Skips the subscription step and passes isManually through, which drops the lifetime check
	 * and narrows the date scan to 31 days.
	 */
	public static boolean chackCurrentKey(ArbDbStyleActivity activity, String key, boolean isManually){
		try{
			//chackKeyIMEI
			return chackKeyIMEI(key, getEncryptIMEI(activity),isManually);
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return false;
	}
	
	/**
	 * Counts days from today to keyDate using getDay plus 365 for each year keyDate lies ahead.
	 * For example, if getDay gives 350 for today and 10 for a date in the next year, day = 10 +
	 * 365 - 350 + 1 = 26. The date itself counts, so a key for today gives 1.
	 */
	public static boolean checkActiveDay(String keyDate){
		try{
			Date acDate = ArbDateTime.strToDate(keyDate);
			// get currentDate
			Date currentDate = new Date();
			int currentDateYear = ArbDateTime.getYear(currentDate);
			int yearYear = ArbDateTime.getYear(acDate);
			int currentDateDay = ArbDateTime.getDay(currentDate);
			int acDateDay = ArbDateTime.getDay(acDate);
			// calculate the acDateDay if acDateDay is in a later year
			if (yearYear>currentDateYear){
				for(int i=0;i< yearYear-currentDateYear;i++){
						acDateDay += 365;
				}
			}
			// activation remaining days
			buyApp.day =  acDateDay - currentDateDay + 1;
			// chackKeyIMEI scans at most 375 dates starting today, so valid results run from 1 to
			// 375; anything outside that becomes 0, and only a positive count makes the method
			// return true.
			if (buyApp.day>375 || buyApp.day<0){
				buyApp.day = 0;
			}
			if (buyApp.day>0){
				return true;
			}
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
			buyApp.day = 0;
		}
		return false;
	}
	
	

	
	public static boolean chackKeyIMEI(String key, String imei){
		return chackKeyIMEI(key, imei,false);
	}
	
	/**
	 * An empty id is rejected first. Unless manual, the key is compared to the lifetime key;
	 * otherwise dated keys are built for today and each following day, and the first match's date
	 * goes to checkActiveDay. A key for a date before today never matches, and one check may run
	 * up to 375 encryptions.
	 */
	public static boolean chackKeyIMEI(String key, String imei,boolean isManually){
		if (imei.equals("")){
			return false;
		}
		//Lifetime License!!!
		if (!isManually){
			if (key.equals(getKey(imei))){
				buyApp.isFull = true;
				return true;
			}
		}
		//compare the key against each date from today on (375 days, or 31 when manual)
		Date currentDate = new Date();
		int maxDay = 375;
		if (isManually){
			maxDay = 31;
		}
		for(int i=0;i< maxDay;i++){
			// Locale.US keeps the date text the same on every device locale, which the string
			// comparison of keys depends on.
			String currentDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate);
			//compare Key!!!
			if(key.equals(getKeyBill(imei, currentDateStr))){
				return  checkActiveDay(currentDateStr);
			}
			currentDate = ArbDateTime.addDay(currentDate,1);
		}
		return false;
	}
	
	
	//-----------------------------------------------------------------------------	
	//Bill
	//-----------------------------------------------------------------------------	
	//load History
	public static int loadHistoryBill(){
		int countBills = 0;
		try{
			// get the external directory
			File folder = ArbDbSdcard.getDirectoryExternal();
			// check directory writeable
			if (folder.canWrite()){
				// get Path of the history file
				String defPath = ArbDbConst.defSecurity + ArbDbConst.defSecurityFile();
				// create File object for the history file
				File fileDate = new File(folder, defPath);
				// check File is available
				if (fileDate.exists()) {
					// create InputStream
					final InputStream inSentence = new FileInputStream(fileDate);
					// create InputStreamReader
					final InputStreamReader streamReaderSentence = new InputStreamReader(inSentence);
					// create BufferedReader
					final BufferedReader buffreaderSentence = new BufferedReader(streamReaderSentence);
					try {
						String lineSentence = null;
						while ((lineSentence = buffreaderSentence.readLine()) != null) {
							countBills = ArbConvert.StrToInt(lineSentence);
						}
						return countBills;
					}finally {
						//close
						inSentence.close();
						buffreaderSentence.close();
					}
				}
			}
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return countBills;
	}
	//saveHistoryBill
	public static int saveHistoryBill(int  countMaxBill){
		int countBills = loadHistoryBill();
		//count Bill
		if (countMaxBill > ArbDbSetting.lastCountBills) countBills += (countMaxBill - ArbDbSetting.lastCountBills);
		try{
			// get Path of the history file
			String defPath = ArbDbConst.defSecurity; 
			String defName = defPath + ArbDbConst.defSecurityFile();
			File  folder = ArbDbSdcard.getDirectoryExternal();
			if (!folder.canWrite()) return countBills;
			// create directory for the history file
			ArbDbSdcard.createDirExternal(defPath);
			File fileDate = new File(folder, defName);

				// Create a outputStream
				FileOutputStream outStream = new FileOutputStream(fileDate);
				// open fileDate
				OutputStreamWriter outputDate = new OutputStreamWriter(outStream, "UTF-8");
				//write str data in File fileDate
				String str = Integer.toString(countBills);
				outputDate.append(str);
				//end write str data
				
				//close
				outputDate.flush();
				outputDate.close();

		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return countBills;
	}
	
		// -----------------------------------------------------------------------------
		// isBlockApp
	// -----------------------------------------------------------------------------
	public static boolean isBlockApp() {
		int idBlock = 0;
		try {
			// get the external directory
			File folder = ArbDbSdcard.getDirectoryExternal();
			// check directory writeable
			if (folder.canWrite()) {
				// get Path of the block file
				String defPath = ArbDbConst.defSecurity + ArbDbConst.defSecurityBlock();
				// create File object for the block file
				File fileDate = new File(folder, defPath);
				// check File is available
				if (fileDate.exists()) {
					// create InputStream
					final InputStream inSentence = new FileInputStream(fileDate);
					// create InputStreamReader
					final InputStreamReader streamReaderSentence = new InputStreamReader(inSentence);
					// create BufferedReader
					final BufferedReader buffreaderSentence = new BufferedReader(streamReaderSentence);
					try {
						String lineSentence = null;

						while ((lineSentence = buffreaderSentence.readLine()) != null) {
							idBlock = ArbConvert.StrToInt(lineSentence);
						}
					} catch (Exception e) {
						ArbDbGlobal.addError("DB056", e);
					} finally {
						// close
						inSentence.close();
						buffreaderSentence.close();
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB056", e);
		}
		return idBlock == 1;
	}

	// -----------------------------------------------------------------------------
	// setBlockApp
	// -----------------------------------------------------------------------------
	public static void setBlockApp(boolean isBlock) {
		try {
			// get Path of the block file
			String defPath = ArbDbConst.defSecurity;
			String defName = defPath + ArbDbConst.defSecurityBlock();
			File folder = ArbDbSdcard.getDirectoryExternal();
			if (!folder.canWrite())
				return;
			// create directory for the block file
			ArbDbSdcard.createDirExternal(defPath);
			File fileDate = new File(folder, defName);

			if (!isBlock) {
				if (fileDate.exists())
					fileDate.delete();
				return;
			}
				// Create a outputStream
				FileOutputStream outStream = new FileOutputStream(fileDate);
				// open fileDate
				OutputStreamWriter outputDate = new OutputStreamWriter(outStream, "UTF-8");
				//write str data in File fileDate
				String str = Integer.toString(1);
				outputDate.append(str);
				outputDate.append("\n");
				//end write str data
				// close
				outputDate.flush();
				outputDate.close();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB056", e);
		}
	}
	// -----------------------------------------------------------------------------
	// get Serial Number File
	// -----------------------------------------------------------------------------
	public static String getSerialNumberFile() {
		try{
			// get the external directory
			File folder = ArbDbSdcard.getDirectoryExternal();
			// check directory writeable
			if (folder.canWrite()){
				// get Path of the serial number file
				String defPath = ArbDbConst.defGoldenPath + "info.ap";
				// create File object for the serial number file
				File fileDate = new File(folder, defPath);
				// check File is available
				if (fileDate.exists()) {
					// create InputStream
					final InputStream inSentence = new FileInputStream(fileDate);
					// create InputStreamReader
					final InputStreamReader streamReaderSentence = new InputStreamReader(inSentence);
					// create BufferedReader
					final BufferedReader buffreaderSentence = new BufferedReader(streamReaderSentence);
					try {
						// keep the last line of the file
						String lineSentence = "";
						String lineRead = null;
						while ((lineRead = buffreaderSentence.readLine()) != null) {
							lineSentence = lineRead;
						}
						if (lineSentence.equals("")) return lineSentence;
						return ArbDbGlobal.decrypt(lineSentence.trim());
					}finally {
						//close
						inSentence.close();
						buffreaderSentence.close();
					}
				}
				
			}
		}catch(Exception e){
			ArbDbGlobal.addError("DB056", e);
		}
		return "";
	}
	
	// -----------------------------------------------------------------------------
	// set Serial Number File
	// -----------------------------------------------------------------------------
	public static void setSerialNumberFile(String serialNumber) {
		try {
			// get Path of the serial number file
			String defPath = ArbDbConst.defGoldenPath;
			String defName = defPath + "info.ap";
			File folder = ArbDbSdcard.getDirectoryExternal();
			if (!folder.canWrite())
				return;
			// create directory for the serial number file
			ArbDbSdcard.createDirExternal(defPath);
			File fileDate = new File(folder, defName);
			if (fileDate.exists())
				fileDate.delete();
			// Create a outputStream
			FileOutputStream outStream = new FileOutputStream(fileDate);
			// open fileDate
			OutputStreamWriter outputDate = new OutputStreamWriter(outStream, "UTF-8");
			//write str data in File fileDate
			String str = ArbDbGlobal.encrypt(serialNumber);
			outputDate.append(str);
			//end write str data
			// close
			outputDate.flush();
			outputDate.close();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB056", e);
		}
	}
	//recovery QR
	public static void recoveryQR(String pass){
		try{
			if (!pass.contains("recovery:")) return;
			String passSerial = pass.replace("recovery:", "");
			String serial = ArbDbGlobal.decrypt(passSerial);
			if (serial.equals("")) return;
			if (serial.equals(passSerial)) return;
			ArbDbSetting.serialNumber1 = serial;
			ArbDbSetting.writeRegister();
			ArbDbGlobal.activity.openActive1();
		}catch(SecurityException e){
			ArbDbGlobal.addError("DB056", e);
		}
	}
}
