/*
 * Android settings screen that shows the app-wide static values held in Setting, lets the user
 * edit them, and copies them back when writeSettingComponent is called. onCreate binds every
 * widget, then startSettingComponent hides or disables sections by app mode, storage, demo and
 * admin state, then setSettingComponent fills the widgets, and only after that are change
 * listeners attached. Picking a company image, a document folder on the SD card or an external
 * folder starts another activity, and the results come back through onActivityResult by request
 * code. The company image is saved as a 500x250 bitmap named by the inherited companyGUID.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.BranchsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.LanguageSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

public class SettingGeneral extends Setting {

    private LanguageSpinner spinnerLanguage;
    private RadioButton radioSmallFont,radioMediumFont,radioLargeFont;
    private CheckBox checkUseRightLang,checkLogoBig,checkLockFiscalYear,checkDeleteFinalEntry,checkKeepScreen,checkAutoRotate,checkVerticalMain;
    private CheckBox checkAutoBackup,checkZipBackup,checkMemoryBackup,checkServerBackup,checkOneBackup;
    private CheckBox checkPartPos,checkPartCurrency,checkPartCostCenter,checkPartAppointments,checkPartHR,checkPartEMR;
    /**
     * Each POS type radio matches one partPosType value: sales 0, restaurant 1, hotels 2, saloon
     * 3.
     */
    private RadioButton radioPosSales,radioPosRestaurant,radioPosHotels,radioPosSaloon;
    /**
     * Date pickers for the fiscal period, written back without their time part.
     */
    private CalendarEdit editBeginningDate,editClosingDate;
    private ArbDBEditText editCompanyName,editCompanyInformation,editBranchInformation,editTaxNumber,editPrinterInformation;
    private BranchsEdit editBranchDef;

    /**
     * Set in setImageCompany, which startSettingComponent calls, so onActivityResult and
     * loadImage1 can only use it after onCreate has got that far.
     */
    private ImageView imageCard1;
    /**
     * Bitmap picked with request code 5 and waiting to be saved; loadImage1 clears it, so
     * saveImage1 does nothing until a new pick.
     */
    private Bitmap bmpCard1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById below, or every lookup returns null and
        // the catch closes the screen.
        setContentView(R.layout.setting_general);
        
        // Any failure while binding or filling the widgets is logged and the screen is closed
        // through errorSettingClose.
        try{

        	ImageView imageMenu=(ImageView) findViewById(R.id.imageMenu);
        	imageMenu.setOnClickListener(new menu_click());
        	
            TextView textTitle=(TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.general_setting);

    		textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
    		textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
            
            // Language and colour are applied to the whole layout_main tree before the individual
            // widgets are bound.
            Global.setLayoutLang(this,R.id.layout_main);
            Global.setColorLayout(this,R.id.layout_main,true);


            spinnerLanguage=(LanguageSpinner) this.findViewById(R.id.spinnerLanguage);
            // Runs before setSettingComponent calls setSelection with indexLangUser, so this order
            // must be kept.
            spinnerLanguage.execute(this);

            radioSmallFont=(RadioButton) findViewById(R.id.radioSmallFont);
            radioMediumFont=(RadioButton) findViewById(R.id.radioMediumFont);
            radioLargeFont=(RadioButton) findViewById(R.id.radioLargeFont);
            
            checkUseRightLang=(CheckBox) findViewById(R.id.checkUseRightLang);
            checkLogoBig=(CheckBox) findViewById(R.id.checkLogoBig);
            checkLockFiscalYear=(CheckBox) findViewById(R.id.checkLockFiscalYear);
            checkDeleteFinalEntry=(CheckBox) findViewById(R.id.checkDeleteFinalEntry);
            checkKeepScreen=(CheckBox) findViewById(R.id.checkKeepScreen);
            checkAutoRotate=(CheckBox) findViewById(R.id.checkAutoRotate);
            checkVerticalMain=(CheckBox) findViewById(R.id.checkVerticalMain);

            checkAutoBackup=(CheckBox) findViewById(R.id.checkAutoBackup);
            checkZipBackup=(CheckBox) findViewById(R.id.checkZipBackup);
            checkMemoryBackup=(CheckBox) findViewById(R.id.checkMemoryBackup);
            checkServerBackup=(CheckBox) findViewById(R.id.checkServerBackup);
            checkOneBackup=(CheckBox) findViewById(R.id.checkOneBackup);

            checkPartPos=(CheckBox) findViewById(R.id.checkPartPos);
            checkPartCurrency=(CheckBox) findViewById(R.id.checkPartCurrency);
            checkPartCostCenter=(CheckBox) findViewById(R.id.checkPartCostCenter);
            checkPartHR=(CheckBox) findViewById(R.id.checkPartHR);
            checkPartEMR=(CheckBox) findViewById(R.id.checkPartEMR);
            checkPartAppointments=(CheckBox) findViewById(R.id.checkPartAppointments);
            radioPosSales=(RadioButton) findViewById(R.id.radioPosSales);
            radioPosRestaurant=(RadioButton) findViewById(R.id.radioPosRestaurant);
            radioPosHotels=(RadioButton) findViewById(R.id.radioPosHotels);
            radioPosSaloon=(RadioButton) findViewById(R.id.radioPosSaloon);

            editBeginningDate=(CalendarEdit) findViewById(R.id.editBeginningDate);
            // Both calendar widgets are set up here, before setSettingComponent passes the stored
            // dates to setDate.
            editBeginningDate.execute(this);
            editClosingDate=(CalendarEdit) findViewById(R.id.editClosingDate);
            editClosingDate.execute(this);

            



            editCompanyName=(ArbDBEditText) findViewById(R.id.editCompanyName);
            editCompanyInformation=(ArbDBEditText) findViewById(R.id.editCompanyInformation);
            editBranchInformation=(ArbDBEditText) findViewById(R.id.editBranchInformation);
            editTaxNumber=(ArbDBEditText) findViewById(R.id.editTaxNumber);
            editPrinterInformation=(ArbDBEditText) findViewById(R.id.editPrinterInformation);
            editBranchDef=(BranchsEdit) findViewById(R.id.editBranchDef);

            // Runs before setSettingComponent calls setGUID with branchDef.
            editBranchDef.execute(this);



            // Visibility and enabled state are settled first, and setImageCompany inside it binds
            // imageCard1; the values are filled in afterwards.
            startSettingComponent();
            setSettingComponent();


            // Listeners are attached only after setSettingComponent has called setChecked, because
            // Android fires a change listener when setChecked changes the state, so attaching them
            // earlier would fire changeSettingMes during loading.
            checkKeepScreen.setOnCheckedChangeListener(changeSettingMes);
            checkAutoRotate.setOnCheckedChangeListener(changeSettingMes);
            checkVerticalMain.setOnCheckedChangeListener(changeSettingMes);

            checkPartPos.setOnCheckedChangeListener(changeSettingMes);
            checkPartCurrency.setOnCheckedChangeListener(changeSettingMes);
            checkPartCostCenter.setOnCheckedChangeListener(changeSettingMes);
            checkPartHR.setOnCheckedChangeListener(changeSettingMes);
            checkPartEMR.setOnCheckedChangeListener(changeSettingMes);
            checkPartAppointments.setOnCheckedChangeListener(changeSettingMes);

            radioPosSales.setOnCheckedChangeListener(changeSettingMes);
            radioPosRestaurant.setOnCheckedChangeListener(changeSettingMes);
            radioPosHotels.setOnCheckedChangeListener(changeSettingMes);
            radioPosSaloon.setOnCheckedChangeListener(changeSettingMes);

        	
        }
        catch(Exception ex){
            Global.addError("Acc330", ex);
            errorSettingClose();
        }
        
    }
    /**
     * Hides or disables sections according to storage, demo mode, app mode and admin rights;
     * several mode blocks can hide the same layout, and hiding it twice is harmless.
     */
    private void startSettingComponent() {
    	
    	// A long press on this label runs parts_click, which shows layoutPartHide.
    	TextView textPartApp00=(TextView) findViewById(R.id.textPartApp00);
    	textPartApp00.setOnLongClickListener(new parts_click());
    	
        TextView textPathFile=(TextView) findViewById(R.id.textPathFile);
        // The system directory is shown only when no external document folder is stored and the
        // external directory cannot be written; in every other case the external directory path is
        // shown.
        if(documentExternal.equals("") && !ArbDbSdcard.getDirectoryExternal().canWrite())
        {
            textPathFile.setText(ArbDbSdcard.getDirectorySystem().getPath()+Const.defPath);
        }
        else
        {
            textPathFile.setText(ArbDbSdcard.getDirectoryExternal().getPath()+Const.defPath);
        }

        // With no SD card found, the memory backup option and the SD folder picker button are
        // removed.
        if(ArbDbSdcard.getDirectorySDCard()==null){
            checkMemoryBackup.setVisibility(View.GONE);
            this.findViewById(R.id.butDocumentSDCard).setVisibility(View.GONE);
        }

        // The external folder picker is needed only when the external directory is not writable.
        if(ArbDbSdcard.getDirectoryExternal().canWrite()) {
            this.findViewById(R.id.butDocumentExternal).setVisibility(View.GONE);
        }

        // Demo mode greys out the extra parts and some backup options but leaves them visible, and
        // it hides the branch fields.
        if(ArbDbSecurity.isDemo())
    	{
            checkPartCurrency.setEnabled(false);
            checkPartCostCenter.setEnabled(false);
            checkPartHR.setEnabled(false);
            checkPartEMR.setEnabled(false);
            checkPartAppointments.setEnabled(false);
            checkZipBackup.setEnabled(false);
            checkMemoryBackup.setEnabled(false);
            checkLogoBig.setEnabled(false);
            this.findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
            this.findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);
    	}

        // Any mode outside Account, Business1, POS, SmartPos and Simplified loses the tax, POS
        // type, backup, parts, company and image sections.
        if(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified)
        {
            this.findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);

            this.findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            this.findViewById(R.id.radioTypePos).setVisibility(View.GONE);

            this.findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            this.findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
            this.findViewById(R.id.layoutCompanyName).setVisibility(View.GONE);
            this.findViewById(R.id.layoutCompanyInformation).setVisibility(View.GONE);
            this.findViewById(R.id.layoutTaxNumber).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPrinterInformation).setVisibility(View.GONE);
            this.findViewById(R.id.layoutCompanyImage).setVisibility(View.GONE);
        }

        // POS mode keeps the POS type choice but hides both parts panels.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
            this.findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
        }

        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
        {
            this.findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            this.findViewById(R.id.radioTypePos).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            this.findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
            this.findViewById(R.id.layoutConstantsApp).setVisibility(View.GONE);
            this.findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
            this.findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);
        }

        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
        {
            this.findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
            this.findViewById(R.id.checkPartHR).setVisibility(View.GONE);
        }

        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1){
            this.findViewById(R.id.checkPartPos).setVisibility(View.GONE);

            this.findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            this.findViewById(R.id.radioTypePos).setVisibility(View.GONE);
        }

        // Lock fiscal year is shown only in Account and Business1 modes.
        if(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1){
            checkLockFiscalYear.setVisibility(View.GONE);
        }

    	// Non-admins still see these fields, but disabled; writeSettingComponent still reads them
    	// back, so their stored values come back unchanged.
    	if(!User.isAdmin){
    		checkLockFiscalYear.setEnabled(false);
            checkDeleteFinalEntry.setEnabled(false);
    		editBeginningDate.setEnabled(false);
    		editClosingDate.setEnabled(false);
    	}

        setImageCompany();

    }
    /**
     * Copies each static Setting value into its widget; no listener is attached yet, so nothing
     * here fires changeSettingMes.
     */
    private void setSettingComponent() {

        spinnerLanguage.setSelection(Setting.indexLangUser);
        radioSmallFont.setChecked(Setting.typeSize== ArbDbClass.TypeSize.Small);
        radioMediumFont.setChecked(Setting.typeSize==ArbDbClass.TypeSize.Medium);
        radioLargeFont.setChecked(Setting.typeSize==ArbDbClass.TypeSize.Large);
        
        checkUseRightLang.setChecked(Setting.isUseRightLang);
        checkLogoBig.setChecked(Setting.isLogoBig);
        checkLockFiscalYear.setChecked(Setting.isLockFiscalYear);
        checkDeleteFinalEntry.setChecked(Setting.isDeleteFinalEntry);
        checkKeepScreen.setChecked(Setting.isKeepScreen);
        checkAutoRotate.setChecked(Setting.isAutoRotate);
        checkVerticalMain.setChecked(Setting.isVerticalMain);

        checkAutoBackup.setChecked(Setting.isAutoBackup);
        checkZipBackup.setChecked(Setting.isZipBackup);
        checkMemoryBackup.setChecked(Setting.isMemoryBackup);
        checkServerBackup.setChecked(Setting.isDriveBackup);
        checkOneBackup.setChecked(Setting.isOneBackup);

        checkPartPos.setChecked(Setting.isPartPos);
        checkPartAppointments.setChecked(Setting.isPartAppointments);
        // A partPosType outside 0 to 3 leaves all four radios unchecked; for example a value of 5
        // shows no choice, and writeSettingComponent then keeps 5 because no branch there matches.
        radioPosSales.setChecked(Setting.partPosType == 0);
        radioPosRestaurant.setChecked(Setting.partPosType == 1);
        radioPosHotels.setChecked(Setting.partPosType == 2);
        radioPosSaloon.setChecked(Setting.partPosType == 3);

        checkPartHR.setChecked(Setting.isPartHR);
        checkPartCurrency.setChecked(Setting.isPartCurrency);
        checkPartCostCenter.setChecked(Setting.isPartCostCenter);
        checkPartEMR.setChecked(Setting.isPartEMR);
        
        editBeginningDate.setDate(Setting.beginningDate);
        editClosingDate.setDate(Setting.closingDate);
        
        editCompanyName.setText(Setting.companyName);
        editCompanyInformation.setText(Setting.companyInformation);
        editBranchInformation.setText(Setting.branchInformation);
        editBranchDef.setGUID(Setting.branchDef);
        editTaxNumber.setText(Setting.taxNumber);
        editPrinterInformation.setText(Setting.printerInformation);

    }
    /**
     * Reads every widget back into the static Setting fields; the base class part runs first, and
     * any exception is only logged, so fields after the failing line keep their old values.
     */
    @Override
    public void writeSettingComponent() {

        super.writeSettingComponent();

        try{

            Setting.isUseRightLang=checkUseRightLang.isChecked();
            Setting.isLogoBig = checkLogoBig.isChecked();
            Setting.isLockFiscalYear = checkLockFiscalYear.isChecked();
            Setting.isDeleteFinalEntry = checkDeleteFinalEntry.isChecked();
            Setting.isKeepScreen = checkKeepScreen.isChecked();
            Setting.isAutoRotate = checkAutoRotate.isChecked();
            Setting.isVerticalMain = checkVerticalMain.isChecked();

            Setting.isAutoBackup = checkAutoBackup.isChecked();
            Setting.isZipBackup = checkZipBackup.isChecked();
            Setting.isMemoryBackup = checkMemoryBackup.isChecked();
            Setting.isDriveBackup = checkServerBackup.isChecked();
            Setting.isOneBackup = checkOneBackup.isChecked();

            Setting.isPartPos = checkPartPos.isChecked();
            Setting.isPartAppointments = checkPartAppointments.isChecked();
            // If no POS radio is checked, partPosType is left as it was.
            if(radioPosSales.isChecked()) Setting.partPosType = 0;
            else if(radioPosRestaurant.isChecked()) Setting.partPosType = 1;
            else if(radioPosHotels.isChecked()) Setting.partPosType = 2;
            else if(radioPosSaloon.isChecked()) Setting.partPosType = 3;

            Setting.isPartCurrency = checkPartCurrency.isChecked();
            Setting.isPartCostCenter = checkPartCostCenter.isChecked();
            Setting.isPartHR = checkPartHR.isChecked();
            Setting.isPartEMR = checkPartEMR.isChecked();
            Setting.beginningDate=editBeginningDate.getDateNoTime();
            Setting.closingDate=editClosingDate.getDateNoTime();
            Setting.companyName=editCompanyName.getStr();
            Setting.companyInformation=editCompanyInformation.getStr();
            Setting.branchInformation=editBranchInformation.getStr();
            Setting.branchDef=editBranchDef.getGUID();
            Setting.taxNumber=editTaxNumber.getStr();
            Setting.printerInformation=editPrinterInformation.getStr();
            Setting.indexLangUser=spinnerLanguage.getIndex();
            // Large is the fallback whenever neither small nor medium is checked, including when
            // no font radio is checked at all.
            if(radioSmallFont.isChecked()) Setting.typeSize=ArbDbClass.TypeSize.Small;
            else if(radioMediumFont.isChecked()) Setting.typeSize=ArbDbClass.TypeSize.Medium;
            else Setting.typeSize=ArbDbClass.TypeSize.Large;

        }
        catch(Exception ex){
            Global.addError("Acc330", ex);
        }


    } 

    /**
     * Each result is matched by request code and a RESULT_OK result code; a cancelled pick changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent resultData) {
    	
    	super.onActivityResult(requestCode, resultCode, resultData);
    	
        try{

        	// Request code 5 carries the picked image; a null bitmap leaves the current image and
        	// GUID in place.
        	if (requestCode == 5 && resultCode == RESULT_OK) {

	                bmpCard1=ArbImage.getBitmapSdcard(this, resultData);
	                if(bmpCard1!=null){
	                	
						imageCard1.setImageBitmap(bmpCard1);
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
						resultData=null;
						// A fresh GUID is created before saving, so the new picture is stored
						// under a new name instead of replacing the file named by the old GUID.
						companyGUID=Global.newGuid();
						saveImage1();
	                	
	                }
	            
	        }
        	
        	// Request code 11 is the SD card folder picked in clickDocumentSDCard; its URI string
        	// is stored and shown as the path.
        	if(requestCode==11 && resultCode == RESULT_OK){

                // On versions below KITKAT the method returns here; only one request code can
                // match, so no later block is skipped by this.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) return;

        		Uri pathFile=resultData.getData();
                setDocumentSDCard(pathFile.toString());
                TextView textPathFile=(TextView) findViewById(R.id.textPathFile);
                textPathFile.setText(pathFile.toString());

        	}

            // Request code 12 is the external folder picked in clickDocumentExternal, handled the
            // same way but stored through setDocumentExternal.
            if(requestCode==12 && resultCode == RESULT_OK){

                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) return;

                Uri pathFile=resultData.getData();
                setDocumentExternal(pathFile.toString());
                TextView textPathFile=(TextView) findViewById(R.id.textPathFile);
                textPathFile.setText(pathFile.toString());

            }
        	
        }
        catch(Exception ex){
            Global.addError("Acc657", ex);
        }
    }
    
    /**
     * Chooses the action from the view's tag, which setImageCompany sets: 1 on the card image
     * opens the file manager, 0 on the delete icon removes the image.
     */
    private class image_click implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			int index = (Integer)v.getTag();
			if(index==1){
				Global.openFileManger(SettingGeneral.this);
			}
			else if(index==0){
				// The file is deleted under the current GUID before the GUID is reset, so the
				// steps cannot be swapped; loading with the fixed GUID then decides between a
				// placeholder and an image.
				deleteImage1();
				loadImage1("00000000-0000-0000-0000-000000000000");
			}

		}
    	
    }
    /**
     * Shows the stored image for the given GUID, or the placeholder drawable and a hidden delete
     * row when none loads, and in both cases drops any pending picked bitmap.
     */
    private void loadImage1(String guid){
    	
    	try{
    		
    		Bitmap bmp=ArbDbSdcard.loadImageSystem(guid);
    		if(bmp==null){
    			imageCard1.setImageResource(R.drawable.arb_db_image_card);
    			findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
    		}
    		else{
    			imageCard1.setImageBitmap(bmp);
    			findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
    		}
    		bmpCard1=null;
    		
    	}
        catch(Exception ex){
            Global.addError("Acc658", ex);
        }

	}
    /**
     * Saves the pending bitmap under companyGUID; for example, a 1000x500 pick is passed to
     * getResizedBitmap with 500 and 250, while an image already 500x250 is saved as is.
     */
    private void saveImage1(){

    	try{
    		
    		if(bmpCard1!=null){
    			
    			if(bmpCard1.getWidth()!=500 || bmpCard1.getHeight()!=250){
    				bmpCard1=ArbImage.getResizedBitmap(bmpCard1,500, 250);
    			}
    			
    			ArbDbSdcard.saveImageSystem(bmpCard1, companyGUID);

    		}
    		
        }
        catch(Exception ex){
            Global.addError("Acc660", ex);
        }

		
	}
    
	/**
	 * Deletes the image file named by companyGUID, then sets companyGUID to a fixed GUID.
	 */
	private void deleteImage1(){

		try{
			
			ArbDbSdcard.deleteImage(companyGUID);
			companyGUID="00000000-0000-0000-0000-000000000000";
			
		}
        catch(Exception ex){
            Global.addError("Acc661", ex);
        }

	
	}
    
    /**
     * Binds the company image widgets, tags them for image_click and loads the current image; the
     * label gets the required size appended on a new line.
     */
    private void setImageCompany() {
    	
        imageCard1=(ImageView) findViewById(R.id.imageCard);
        imageCard1.setTag(Integer.valueOf(1));
        
        TextView textCardImage=(TextView) findViewById(R.id.textCardImage);
        textCardImage.setText(textCardImage.getText().toString() + "\n500*250");
        
        ImageView imageDeleteImage=(ImageView) findViewById(R.id.imageDeleteImage);
        imageDeleteImage.setTag(Integer.valueOf(0));

        // Only when the main database type is SQLite2 or MySQL do the image and delete icon get
        // click listeners; otherwise the delete icon is hidden and the image can be seen but not
        // changed.
        if(Global.getTypeMain()!= ArbSQLClass.TypeSQL.SQLite2 &&
                Global.getTypeMain()!= ArbSQLClass.TypeSQL.MySQL){

        	imageDeleteImage.setVisibility(View.GONE);
        	
        }
        else{
            imageCard1.setOnClickListener(new image_click());
            imageDeleteImage.setOnClickListener(new image_click());
        }

        // Loads whatever image the inherited companyGUID names at the moment this screen opens.
        loadImage1(companyGUID);

	}
    /**
     * Runs a backup straight away with the checkbox states now on screen, not the saved Setting
     * values, so ticks not yet written back still take effect.
     */
    public void clickAutoBackup(View v){

    	try {
            AppBackupAuto.excuteBackup(this,checkServerBackup.isChecked(),checkOneBackup.isChecked(),true);
        } catch (Exception e) {
            Global.addError("Acc458", e);
        }

	}
    /**
     * Opens the system folder picker; the chosen tree comes back to onActivityResult with request
     * code 12.
     */
    public void clickDocumentExternal(View v){

        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 12);
        } catch (Exception e) {
            Global.addError("Acc458", e);
        }

    }
    /**
     * Same folder picker, but its result comes back with request code 11 and is stored as the SD
     * card folder.
     */
    public void clickDocumentSDCard(View v){

    	try {
    		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        	startActivityForResult(intent, 11);
        } catch (Exception e) {
            Global.addError("Acc458", e);
        }

	}

	/**
	 * Long-press handler on textPartApp00 that reveals the hidden parts layout.
	 */
	public class parts_click implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

			try{

				findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);

			}
			catch(Exception ex){
				Global.addError("Acc655", ex);
			}

			// Returning true consumes the long press, so Android does not also deliver a normal
			// click for it.
			return true;
		}

	}
   
}
