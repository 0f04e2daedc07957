/*
 * Card-editing activity for branch records, built on BaseCardActivity. It binds twenty text
 * fields, a tax-system spinner, a store picker and four image slots to the columns listed in
 * defineColumns. initView sets the layout and runs startSetting, which finds the views and wires
 * the listeners. loadFromCursor fills the form from a row, clearForm resets it, and bindCardParams
 * writes it back in the same column order. Each image slot keeps a stored GUID, a pending bitmap
 * and a removed flag. Click listeners open a viewer or the picker, onActivityResult keeps the
 * picked bitmap in memory, and validateBeforeSave writes or deletes the stored images before
 * checking the tax system.
 */
package acc.app.accapp;

import common.AppDefaults;
import common.BindHelper;
import common.SpinnerKeys;

import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxSystemSpinner;
import acc.db.arbdatabase.AccessMode;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.BackupStorage;
import acc.db.arbdatabase.BaseCardActivity;
import acc.db.arbdatabase.DeviceUtil;
import acc.db.arbdatabase.ServiceLauncher;
import acc.db.arbdatabase.SessionInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.account.R;

import java.sql.SQLException;

public class CardBranchs extends BaseCardActivity
{
	/**
	 * Edit widgets are assigned in startSetting, filled in loadFromCursor, emptied in clearForm
	 * and read in bindCardParams, so they stay null until startSetting has run.
	 */
	public ArbDBEditText	phoneEdit;
	public ArbDBEditText	mobileEdit;
	public ArbDBEditText	addressEdit;
    public ArbDBEditText	emailEdit;
	public ArbDBEditText	taxNumberEdit;
    public ArbDBEditText	commercialRegistryEdit;
    public TaxSystemSpinner taxSystemSpinner;
    public ArbDBEditText	latitudeEdit;
    public ArbDBEditText	longitudeEdit;
    public StoresEdit	    storesEdit;
	public ArbDBEditText	vatNumberEdit;
	public ArbDBEditText	countryEdit;
	public ArbDBEditText	cityEdit;
	public ArbDBEditText	districtEdit;
	public ArbDBEditText	streetNameEdit;
	public ArbDBEditText	buildingNoEdit;
	public ArbDBEditText	companyInfoEdit;
	public ArbDBEditText	printInfoEdit;
	public ArbDBEditText	companyLatinInfoEdit;
	public ArbDBEditText	printLatinInfoEdit;
	public ArbDBEditText	dialingCodeEdit;
	public ArbDBEditText	webUrlEdit;
	/**
	 * Each image slot (screen, photo00, photo01, photo02) has four fields: the stored image GUID,
	 * which stays all-zero until an image is saved; a removed flag set by the delete button; a
	 * pending bitmap picked but not yet saved; and the ImageView. validateBeforeSave turns the
	 * flag and the pending bitmap into BackupStorage changes.
	 */
	public String screenGUID = "00000000-0000-0000-0000-000000000000";
	public boolean screenRemoved = false;
	public Bitmap screenBitmap;
	public ImageView screenImageView;
	public String photo00GUID = "00000000-0000-0000-0000-000000000000";
	public boolean photo00Removed = false;
	public Bitmap photo00Bitmap;
	public ImageView photo00ImageView;
	public String photo01GUID = "00000000-0000-0000-0000-000000000000";
	public boolean photo01Removed = false;
	public Bitmap photo01Bitmap;
	public ImageView photo01ImageView;
	public String photo02GUID = "00000000-0000-0000-0000-000000000000";
	public boolean photo02Removed = false;
	public Bitmap photo02Bitmap;
	public ImageView photo02ImageView;
    
    /**
     * Caps a bitmap at 1600 pixels wide and scales its height by the same ratio.
     * validateBeforeSave uses it for the three photo slots before it saves their thumbnails.
     */
    public static Bitmap limitWidth(Bitmap bitmap)
    {
        if (bitmap.getWidth() > 1600)
        {
            // For a 3200x2400 bitmap, newHeight = 2400 * 1600 / 3200 = 1200. The long cast keeps
            // height * 1600 from overflowing int on very tall images.
            int newWidth = 1600;
            // keep the aspect ratio
            int newHeight = (int) ((long) bitmap.getHeight() * newWidth / bitmap.getWidth());
            bitmap = ArbImage.getResizedBitmap(bitmap, newWidth, newHeight);
        }
        // A bitmap 1600 pixels wide or narrower comes back as the same object, without resizing.
        return bitmap;
    }

	/**
	 * Shows the stored image for the screen slot, or the placeholder drawable when loadBitmap
	 * returns null. It shows the delete row linearDeleteImage2 only when a stored image was found.
	 */
	public final void loadScreenImage(String imageGUID)
	{
        try
        {
            // Before startSetting assigns the view, only the pending bitmap is cleared and the
            // removed flag is left as it was.
            if (screenImageView == null)
            {
                screenBitmap = null;
            }
            else
            {
                Bitmap bmpCard = BackupStorage.loadBitmap(imageGUID, true);
                // No stored bitmap: the slot shows the placeholder and the delete row is hidden.
                if (bmpCard == null)
                {
                    screenImageView.setImageResource(R.drawable.arb_db_image_card);
                    findViewById(R.id.linearDeleteImage2).setVisibility(View.GONE);
                }
                else
                {
                    screenImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
                }

                // Reloading discards any picked but unsaved bitmap and any pending removal. A
                // caller that means to remove the image must set the removed flag after this call,
                // as the delete handlers do.
                screenBitmap = null;
                screenRemoved = false;
            }
        }
        catch (Exception err)
        {
            // Load failures are logged under DB018 and never thrown, so clearForm and
            // loadFromCursor carry on with the remaining slots.
            ArbGlobal.addError("DB018", err);
        }
    }

    /**
     * Same steps as loadScreenImage for the first photo slot, toggling the delete row
     * linearDeleteImage3.
     */
    public final void loadPhoto00Image(String imageGUID)
    {
        try
        {
            if (photo00ImageView == null)
            {
                photo00Bitmap = null;
            }
            else
            {
                Bitmap bmpCard = BackupStorage.loadBitmap(imageGUID, true);
                if (bmpCard == null)
                {
                    photo00ImageView.setImageResource(R.drawable.arb_db_image_card);
                    findViewById(R.id.linearDeleteImage3).setVisibility(View.GONE);
                }
                else
                {
                    photo00ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);
                }

                photo00Bitmap = null;
                photo00Removed = false;
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB018", err);
        }
    }

    /**
     * Same steps as loadScreenImage for the second photo slot, toggling the delete row
     * linearDeleteImage4.
     */
    public final void loadPhoto01Image(String imageGUID)
    {
        try
        {
            if (photo01ImageView == null)
            {
                photo01Bitmap = null;
            }
            else
            {
                Bitmap bmpCard = BackupStorage.loadBitmap(imageGUID, true);
                if (bmpCard == null)
                {
                    photo01ImageView.setImageResource(R.drawable.arb_db_image_card);
                    findViewById(R.id.linearDeleteImage4).setVisibility(View.GONE);
                }
                else
                {
                    photo01ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);
                }

                photo01Bitmap = null;
                photo01Removed = false;
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB018", err);
        }
    }

    /**
     * Same steps as loadScreenImage for the third photo slot, toggling the delete row
     * linearDeleteImage5.
     */
    public final void loadPhoto02Image(String imageGUID)
    {
        try
        {
            if (photo02ImageView == null)
            {
                photo02Bitmap = null;
            }
            else
            {
                Bitmap bmpCard = BackupStorage.loadBitmap(imageGUID, true);
                if (bmpCard == null)
                {
                    photo02ImageView.setImageResource(R.drawable.arb_db_image_card);
                    findViewById(R.id.linearDeleteImage5).setVisibility(View.GONE);
                }
                else
                {
                    photo02ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);
                }
                photo02Bitmap = null;
                photo02Removed = false;
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB018", err);
        }
    }

	
	/**
	 * After the activity finishes, reloads the shared card info for the used card name and for the
	 * default card name from AppContext.loadCardInfo. Other code that reads
	 * AppContext.usedCardInfo and mainCardInfo then sees the rows as they are stored now.
	 */
	@Override
	public final void finish()
	{
		super.finish();
		SessionInfo session = AppContext.session;
		
		try
		{
			AppContext.usedCardInfo = AppContext.loadCardInfo(AppSettings.usedCardName);
			AppContext.mainCardInfo = AppContext.loadCardInfo(AppDefaults.current.cardName);
		}
		catch (Exception err)
		{
			// A reload failure is only logged, because the activity has already finished.
			ArbGlobal.addError("DB059", err);
		}			
	}	

	/**
	 * Receives the image picker's result for the request codes the four click listeners pass to
	 * openImagePicker: 18 for the screen slot, 19 to 21 for photo00 to photo02.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// One local serves all four blocks. Only the block whose request code matches runs, so it
		// starts as null in each of them.
		Bitmap bmpCard = null;

		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{			
	        // Request code 18 belongs to the screen slot and matches the call in
	        // ScreenImageClickListener.
	        if (requestCode == 18) // For cards
	        {
				try
				{
					// When the result is not OK, bmpCard stays null and the else branch below logs
					// a message instead of changing the slot.
					if (resultCode == Activity.RESULT_OK)
					{
						screenRemoved = false;
						bmpCard = ArbImage.getBitmapSdcard(this, data);
					}
				}
				catch (Exception err)
				{
					ArbGlobal.addError("DB381", err);
				}
				
				// The picked bitmap is kept in memory and shown at once, with the delete row made
				// visible. Nothing is written to BackupStorage until validateBeforeSave, and
				// markChanged(true) records the unsaved edit.
				if (bmpCard != null)
				{
					screenRemoved = false;
					screenBitmap = bmpCard;
					screenImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);					
					markChanged(true);
				}
				else
				{
					ArbGlobal.addMes("bmpCard2: Null");
				}
	        }
	        
	        // Request code 19 fills the photo00 slot, set by Photo00ImageClickListener.
	        if (requestCode == 19) // For cards
	        {
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						photo00Removed = false;
						bmpCard = ArbImage.getBitmapSdcard(this, data);
					}
				}
				catch (Exception err)
				{
					ArbGlobal.addError("DB381", err);
				}
				
				if (bmpCard != null)
				{
					photo00Removed = false;
					photo00Bitmap = bmpCard;
					photo00ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);					
					markChanged(true);
				}
				else
				{
					ArbGlobal.addMes("bmpCard3: Null");
				}
	        }
	        
	        // Request code 20 fills the photo01 slot, set by Photo01ImageClickListener.
	        if (requestCode == 20) // For cards
	        {
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						photo01Removed = false;
						bmpCard = ArbImage.getBitmapSdcard(this, data);
					}
				}
				catch (Exception err)
				{
					ArbGlobal.addError("DB381", err);
				}
				
				if (bmpCard != null)
				{
					photo01Removed = false;
					photo01Bitmap = bmpCard;
					photo01ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);					
					markChanged(true);
				}
				else
				{
					ArbGlobal.addMes("bmpCard4: Null");
				}
	        }
	        
	        // Request code 21 fills the photo02 slot, set by Photo02ImageClickListener.
	        if (requestCode == 21) // For cards
	        {
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						photo02Removed = false;
						bmpCard = ArbImage.getBitmapSdcard(this, data);
					}
				}
				catch (Exception err)
				{
					ArbGlobal.addError("DB381", err);
				}
				
				if (bmpCard != null)
				{
					photo02Removed = false;
					photo02Bitmap = bmpCard;
					photo02ImageView.setImageBitmap(bmpCard);
                    findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);					
					markChanged(true);
				}
				else
				{
					ArbGlobal.addMes("bmpCard5: Null");
				}	            
	        }	        
		}
		catch (Exception err)
		{
			// Errors outside the inner try blocks, such as one from setImageBitmap or
			// findViewById, are logged under DB018 and the result is dropped.
			ArbGlobal.addError("DB018", err);
		}
	}
	
    /**
     * Shared by the screen image view (tag 0) and its delete button (tag 1), both tagged in
     * startSetting. It is attached only for the database types checked there.
     */
    public final class ScreenImageClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                // Clicks are ignored only when both the access mode and the service mode are
                // Block; if either one is not Block, the click goes through.
                if (getAccessMode() == AccessMode.Block && getServiceMode() == AccessMode.Block)
                {
                    return;
                }

                // tag 0: image clicked, tag 1: delete clicked
                int cmd = ((Integer) v.getTag()).intValue();
                // A tag other than 0 or 1 falls out of the switch and does nothing. A view without
                // an Integer tag throws, and that is logged under DB120.
                switch (cmd)
                {
                    case 0:
                        try
                        {
                            Bitmap bmp = null;
                            // The viewer opens only for an image that is already stored and not
                            // marked for removal. A bitmap that was picked but not yet saved is
                            // not shown here.
                            if (!screenRemoved && !screenGUID.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                bmp = BackupStorage.loadBitmap(screenGUID, true);
                            }

                            if (bmp != null)
                            {
                                ArbDialogImage dlg = new ArbDialogImage();
                                dlg.Execute(CardBranchs.this, bmp);
                            }
                            else
                            {
                                // With nothing stored to show, the image picker opens with request
                                // code 18, and onActivityResult later routes the picked bitmap
                                // back to this slot.
                                AppContext.openImagePicker(CardBranchs.this, "image/*", 18, false);
                                BackupStorage.cleanupTempFiles();
                            }
                        }
                        catch (Exception err)
                        {
                            ArbGlobal.addError("DB028", err);
                        }
                        return;

                    case 1:
                        // loadScreenImage resets screenRemoved to false, so the flag is set only
                        // after it returns. screenGUID is kept so that validateBeforeSave can
                        // delete the stored image.
                        loadScreenImage("00000000-0000-0000-0000-000000000000");
                        screenRemoved = true;
                        return;
                }
            }
            catch (Exception err)
            {
                ArbGlobal.addError("DB120", err);
            }
        }
    }

    /**
     * Works like ScreenImageClickListener for the photo00 slot, using request code 19 and
     * linearDeleteImage3.
     */
    public final class Photo00ImageClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                if (getAccessMode() == AccessMode.Block && getServiceMode() == AccessMode.Block)
                {
                    return;
                }

                int cmd = ((Integer) v.getTag()).intValue();
                switch (cmd)
                {
                    case 0:
                        try
                        {
                            Bitmap bmp = null;
                            if (!photo00Removed && !photo00GUID.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                bmp = BackupStorage.loadBitmap(photo00GUID, true);
                            }

                            if (bmp != null)
                            {
                                ArbDialogImage dlg = new ArbDialogImage();
                                dlg.Execute(CardBranchs.this, bmp);
                            }
                            else
                            {
                                AppContext.openImagePicker(CardBranchs.this, "image/*", 19, false);
                                BackupStorage.cleanupTempFiles();
                            }
                        }
                        catch (Exception err)
                        {
                            ArbGlobal.addError("DB028", err);
                        }
                        return;

                    case 1:
                        loadPhoto00Image("00000000-0000-0000-0000-000000000000");
                        photo00Removed = true;
                        return;
                }
            }
            catch (Exception err)
            {
                ArbGlobal.addError("DB120", err);
            }
        }
    }

    /**
     * Works like ScreenImageClickListener for the photo01 slot, using request code 20 and
     * linearDeleteImage4.
     */
    public final class Photo01ImageClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                if (getAccessMode() == AccessMode.Block && getServiceMode() == AccessMode.Block)
                {
                    return;
                }

                int cmd = ((Integer) v.getTag()).intValue();
                switch (cmd)
                {
                    case 0:
                        try
                        {
                            Bitmap bmp = null;
                            if (!photo01Removed && !photo01GUID.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                bmp = BackupStorage.loadBitmap(photo01GUID, true);
                            }

                            if (bmp != null)
                            {
                                ArbDialogImage dlg = new ArbDialogImage();
                                dlg.Execute(CardBranchs.this, bmp);
                            }
                            else
                            {
                                AppContext.openImagePicker(CardBranchs.this, "image/*", 20, false);
                                BackupStorage.cleanupTempFiles();
                            }
                        }
                        catch (Exception err)
                        {
                            ArbGlobal.addError("DB028", err);
                        }
                        return;

                    case 1:
                        loadPhoto01Image("00000000-0000-0000-0000-000000000000");
                        photo01Removed = true;
                        return;
                }
            }
            catch (Exception err)
            {
                ArbGlobal.addError("DB120", err);
            }
        }
    }

    /**
     * Works like ScreenImageClickListener for the photo02 slot, using request code 21 and
     * linearDeleteImage5.
     */
    public final class Photo02ImageClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                if (getAccessMode() == AccessMode.Block && getServiceMode() == AccessMode.Block)
                {
                    return;
                }

                int cmd = ((Integer) v.getTag()).intValue();
                switch (cmd)
                {
                    case 0:
                        try
                        {
                            Bitmap bmp = null;
                            if (!photo02Removed && !photo02GUID.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                bmp = BackupStorage.loadBitmap(photo02GUID, true);
                            }

                            if (bmp != null)
                            {
                                ArbDialogImage dlg = new ArbDialogImage();
                                dlg.Execute(CardBranchs.this, bmp);
                            }
                            else
                            {
                                AppContext.openImagePicker(CardBranchs.this, "image/*", 21, false);
                                BackupStorage.cleanupTempFiles();
                            }
                        }
                        catch (Exception err)
                        {
                            ArbGlobal.addError("DB028", err);
                        }
                        return;

                    case 1:
                        loadPhoto02Image("00000000-0000-0000-0000-000000000000");
                        photo02Removed = true;
                        return;
                }
            }
            catch (Exception err)
            {
                ArbGlobal.addError("DB120", err);
            }
        }
    }

    public final class MapOpenListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            ArbInternet.openURL(CardBranchs.this, "http://maps.google.com/maps?q=loc:" + latitudeEdit.getStr() + "," + longitudeEdit.getStr());
        }
    }

    /**
     * Starts a ServiceLauncher location request; the callback writes the returned coordinates into
     * the latitude and longitude fields.
     */
    public final class LocationPickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                ServiceLauncher helper = new ServiceLauncher();
                helper.listener = new ServiceLauncher.LocationCallback()
                {
                    @Override
                    public final void onLocation(ArbClass.ArbTLocation result)
                    {
                        // The callback is an anonymous class inside this listener, so it reaches
                        // the activity's fields through getOuter.
                        getOuter().latitudeEdit.setDouble2(result.lat);
                        getOuter().longitudeEdit.setDouble2(result.lon);
                    }
                };
                helper.launch(CardBranchs.this);
            }
            catch (Exception err)
            {
                // A failure to start the location request is logged under Acc983, and the fields
                // keep their current values.
                ArbGlobal.addError("Acc983", err);
            }
        }

        /**
         * Returns the enclosing activity for code inside the anonymous LocationCallback.
         */
        final CardBranchs getOuter()
        {
            return CardBranchs.this;
        }
    }

	/**
	 * Empties every text field and the store picker and drops all four images. super.clearForm is
	 * passed true whatever flagNew is.
	 */
	@Override
	public final void clearForm(boolean flagNew)
	{
		super.clearForm(true);
		
		try
		{
            phoneEdit.setText("");
            mobileEdit.setText("");
            addressEdit.setText("");
            latitudeEdit.setText("");
            longitudeEdit.setText("");
            emailEdit.setText("");
			taxNumberEdit.setText("");
            commercialRegistryEdit.setText("");
            printInfoEdit.setText("");
            vatNumberEdit.setText("");
            countryEdit.setText("");
            cityEdit.setText("");
            districtEdit.setText("");
            streetNameEdit.setText("");
            buildingNoEdit.setText("");
            companyInfoEdit.setText("");
            printLatinInfoEdit.setText("");
            webUrlEdit.setText("");
			dialingCodeEdit.setText("");
            companyLatinInfoEdit.setText("");
            storesEdit.clear();

            // The GUIDs are reset first, so a later save of the cleared form binds no stored
            // images. Each load call then discards that slot's pending bitmap and removed flag.
            screenGUID = "00000000-0000-0000-0000-000000000000";
            photo00GUID = "00000000-0000-0000-0000-000000000000";
            photo01GUID = "00000000-0000-0000-0000-000000000000";
            photo02GUID = "00000000-0000-0000-0000-000000000000";
            loadScreenImage("00000000-0000-0000-0000-000000000000");
            loadPhoto00Image("00000000-0000-0000-0000-000000000000");
            loadPhoto01Image("00000000-0000-0000-0000-000000000000");
            loadPhoto02Image("00000000-0000-0000-0000-000000000000");
        }
		catch (Exception err)
		{
			// An error here is logged under Acc183, and the fields after the failing one keep
			// their old values.
			ArbGlobal.addError("Acc183", err);
		}
	}

	/**
	 * Copies one database row into the form. Column names match those in defineColumns, and
	 * TaxSystem is read as an int for the spinner.
	 */
	@Override
	public final void loadFromCursor(ArbDbCursor cursor) throws Exception
	{
        taxSystemSpinner.setNumber(cursor.getInt("TaxSystem"));
        phoneEdit.setText(cursor.getStr("Phone"));
        mobileEdit.setText(cursor.getStr("Mobile"));
        addressEdit.setText(cursor.getStr("Address"));
        latitudeEdit.setText(cursor.getStr("Latitude"));
        longitudeEdit.setText(cursor.getStr("Longitude"));
        emailEdit.setText(cursor.getStr("Email"));
        taxNumberEdit.setText(cursor.getStr("TaxNumber"));
        commercialRegistryEdit.setText(cursor.getStr("CommercialRegistry"));
        printInfoEdit.setText(cursor.getStr("PrintInfo"));
        vatNumberEdit.setText(cursor.getStr("VatNumber"));
        countryEdit.setText(cursor.getStr("Country"));
        cityEdit.setText(cursor.getStr("City"));
        districtEdit.setText(cursor.getStr("District"));
        streetNameEdit.setText(cursor.getStr("StreetName"));
        buildingNoEdit.setText(cursor.getStr("BuildingNo"));
        companyInfoEdit.setText(cursor.getStr("CompanyInfo"));
        printLatinInfoEdit.setText(cursor.getStr("PrintLatinInfo"));
        dialingCodeEdit.setText(cursor.getStr("DialingCode"));
        webUrlEdit.setText(cursor.getStr("WebURL"));
        companyLatinInfoEdit.setText(cursor.getStr("CompanyLatinInfo"));

        // Only the GUIDs are set here. The images themselves are loaded in the Runnable below,
        // which reads these fields when it runs.
        screenGUID = cursor.getGuid("ScreenGUID");
        photo00GUID = cursor.getGuid("Photo00GUID");
        photo01GUID = cursor.getGuid("Photo01GUID");
        photo02GUID = cursor.getGuid("Photo02GUID");

        storesEdit.setGUID(cursor.getGuid("StoreGUID"));

        try
        {
            // Image loading touches ImageViews and the delete rows, so it goes through
            // runOnUiThread. Each load also clears that slot's pending bitmap and removed flag.
            runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    loadScreenImage(screenGUID);
                    loadPhoto00Image(photo00GUID);
                    loadPhoto01Image(photo01GUID);
                    loadPhoto02Image(photo02GUID);
                }
            });
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB004", err);
        }
    }

    /**
     * Lists the card's extra columns in the order bindCardParams binds them. A column added here
     * needs a bind at the same position there.
     */
    @Override
    public final void defineColumns()
    {
        addColumn("TaxSystem");
        addColumn("Phone");
        addColumn("Mobile");
        addColumn("Address");
        addColumn("Latitude");
        addColumn("Longitude");
        addColumn("Email");
        addColumn("TaxNumber");
        addColumn("CommercialRegistry");
        addColumn("PrintInfo");
        addColumn("VatNumber");
        addColumn("Country");
        addColumn("City");
        addColumn("District");
        addColumn("StreetName");
        addColumn("BuildingNo");
        addColumn("CompanyInfo");
        addColumn("PrintLatinInfo");
        addColumn("DialingCode");
        addColumn("WebUrl");
        addColumn("CompanyLatinInfo");
        addColumn("ScreenGUID");
        addColumn("Photo00GUID");
        addColumn("Photo01GUID");
        addColumn("Photo02GUID");
        addColumn("StoreGUID");
    }

	/**
	 * Wires the screen in this order: card settings, edit widgets, the spinner, the store picker,
	 * the location and map buttons, then the four image slots. super.startSetting runs after
	 * hasPhotos is set.
	 */
	@Override
	public final void startSetting()
	{
		((TextView) findViewById(R.id.textTitle)).setText(AppContext.getRes(R.string.card_company_branches));
		// cardName and the initCard arguments pick the card this activity edits; showList is on
		// and showSearch is off for it.
		cardName = "Branchs";
		initCard("card_branchs", false, false);
		showList = true;
		showSearch = false;

		lockKeys = false;

        setRight("Users");

		phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);
		mobileEdit = (ArbDBEditText) findViewById(R.id.editMobile);
		addressEdit = (ArbDBEditText) findViewById(R.id.editAddress);
        latitudeEdit = (ArbDBEditText) findViewById(R.id.editLatitude);
        longitudeEdit = (ArbDBEditText) findViewById(R.id.editLongitude);
		emailEdit = (ArbDBEditText) findViewById(R.id.editEmail);
		taxNumberEdit = (ArbDBEditText) findViewById(R.id.editTaxNumber);
        commercialRegistryEdit = (ArbDBEditText) findViewById(R.id.editCommercialRegistry);
        taxSystemSpinner = (TaxSystemSpinner) findViewById(R.id.spinnerTaxSystem);
        try
        {
            // A spinner init failure is logged under Acc229, and setup continues with the other
            // views.
            taxSystemSpinner.init(this, null, SpinnerKeys.taxSystem);
        }
        catch (Exception err)
        {
            ArbGlobal.addError("Acc229", err);
        }
        printInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintInfo);
		vatNumberEdit = (ArbDBEditText) findViewById(R.id.editVatNumber);
		countryEdit = (ArbDBEditText) findViewById(R.id.editCountry);
		cityEdit = (ArbDBEditText) findViewById(R.id.editCity);
		districtEdit = (ArbDBEditText) findViewById(R.id.editDistrict);
		streetNameEdit = (ArbDBEditText) findViewById(R.id.editStreetName);
		buildingNoEdit = (ArbDBEditText) findViewById(R.id.editBuildingNo);
		companyInfoEdit = (ArbDBEditText) findViewById(R.id.editCompanyInfo);
        printLatinInfoEdit = (ArbDBEditText) findViewById(R.id.editPrintLatinInfo);
        companyLatinInfoEdit = (ArbDBEditText) findViewById(R.id.editCompanyLatinInfo);
		dialingCodeEdit = (ArbDBEditText) findViewById(R.id.editDialingCode);
		webUrlEdit = (ArbDBEditText) findViewById(R.id.editWebURL);

        // The store picker gets its label view and this activity before it is used.
        storesEdit = (StoresEdit) findViewById(R.id.editStores);
        storesEdit.label = (TextView) findViewById(R.id.textStores);
        storesEdit.setActivity(this);

        ((ImageView) findViewById(R.id.imageLocation2)).setOnClickListener(new LocationPickListener());
        ((ImageView) findViewById(R.id.imageWeb)).setOnClickListener(new MapOpenListener());

		// Tag 0 marks the image itself; the click listeners read it to open the viewer or the
		// picker.
		screenImageView = (ImageView) findViewById(R.id.imageCard2);
		screenImageView.setTag(0);
		
		((TextView) findViewById(R.id.textCardImage2)).setText(getLang(R.string.customer_screen) + "\n400*400");
		// Tag 1 marks the delete button; the click listeners read it to clear the slot and flag it
		// as removed.
		ImageView imgDelImage = (ImageView) findViewById(R.id.imageDeleteImage2);
		imgDelImage.setTag(1);
		// The load runs after the view is assigned, so it takes the non-null path and sets the
		// placeholder and delete-row visibility.
		loadScreenImage("00000000-0000-0000-0000-000000000000");

		photo00ImageView = (ImageView) findViewById(R.id.imageCard3);
		photo00ImageView.setTag(0);
		
		((TextView) findViewById(R.id.textCardImage3)).setText(getLang(R.string.image_1));
		ImageView imgDelImage3 = (ImageView) findViewById(R.id.imageDeleteImage3);
		imgDelImage3.setTag(1);
		loadPhoto00Image("00000000-0000-0000-0000-000000000000");
		
		photo01ImageView = (ImageView) findViewById(R.id.imageCard4);
		photo01ImageView.setTag(0);
		
		((TextView) findViewById(R.id.textCardImage4)).setText(getLang(R.string.image_2));
		ImageView imgDelImage4 = (ImageView) findViewById(R.id.imageDeleteImage4);
		imgDelImage4.setTag(1);
		loadPhoto01Image("00000000-0000-0000-0000-000000000000");
		
		photo02ImageView = (ImageView) findViewById(R.id.imageCard5);
		photo02ImageView.setTag(0);
		
		((TextView) findViewById(R.id.textCardImage5)).setText(getLang(R.string.image_3));
		ImageView imgDelImage5 = (ImageView) findViewById(R.id.imageDeleteImage5);
		imgDelImage5.setTag(1);
		loadPhoto02Image("00000000-0000-0000-0000-000000000000");

		// Click listeners for picking, viewing and removing images are attached only for SQLite2
		// and MySQL databases.
		if (AppContext.mainDb.type == ArbSQLClass.TypeSQL.SQLite2 || AppContext.mainDb.type == ArbSQLClass.TypeSQL.MySQL)
		{
			screenImageView.setOnClickListener(new ScreenImageClickListener());
			imgDelImage.setOnClickListener(new ScreenImageClickListener());

			photo00ImageView.setOnClickListener(new Photo00ImageClickListener());
			imgDelImage3.setOnClickListener(new Photo00ImageClickListener());

			photo01ImageView.setOnClickListener(new Photo01ImageClickListener());
			imgDelImage4.setOnClickListener(new Photo01ImageClickListener());

			photo02ImageView.setOnClickListener(new Photo02ImageClickListener());
			imgDelImage5.setOnClickListener(new Photo02ImageClickListener());
		}
		else
		{
			// For other database types, the delete buttons are hidden and the image views get no
			// listener, so the images can't be changed from this screen.
			imgDelImage.setVisibility(View.GONE);
			imgDelImage3.setVisibility(View.GONE);
			imgDelImage4.setVisibility(View.GONE);
			imgDelImage5.setVisibility(View.GONE);
		}

		// hasPhotos is set before super.startSetting is called.
		hasPhotos = true;
		super.startSetting();

		((TextView) findViewById(R.id.textCardImage)).setText(getLang(R.string.image_logo_printing) + "\n500*250");
		((TextView) findViewById(R.id.textCardImage2)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textCardImage3)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textCardImage4)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textCardImage5)).setGravity(Gravity.CENTER);
	}

    /**
     * The layout must be set before startSetting, because every findViewById there looks up views
     * from card_branchs.
     */
    @Override
    public final void initView()
    {
        setContentView(R.layout.card_branchs);
        startSetting();
    }
    
    /**
     * Adds one rule to the base check: the card named in AppSettings.usedCardName can't be
     * deleted. That case shows a message and returns false.
     */
    @Override
	public final boolean canDelete()
    {
		boolean res = super.canDelete(); 
		if (res && currentCardName.equals(AppSettings.usedCardName))
		{
			showMes(R.string.meg_card_can_not_delete_used);
			res = false;
		}
		return res;
    }

	/**
	 * Commits the image changes to BackupStorage, then checks the tax system. It returns false to
	 * stop the save, or the base class's result when every check passes.
	 */
	@Override
	public final boolean validateBeforeSave()
	{
        try
        {
            // A removal deletes the stored image and clears the GUID, so the row saved next refers
            // to no image.
            if (screenRemoved)
            {
                try
                {
                    BackupStorage.deleteImage(screenGUID);
                    screenGUID = "00000000-0000-0000-0000-000000000000";
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB035", err);
                }
            }
            else if (screenBitmap != null)
            {
                // A pending bitmap is saved under the slot's current GUID, or under a new one when
                // the slot has none yet.
                try
                {
                    if (screenGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        screenGUID = ArbSQLGlobal.newGuid();
                    }
					
					// The original is saved before any resizing. The thumbnail is a 400x400 resize
					// when AppSettings.resizeImages is set, and the unchanged bitmap otherwise.
					BackupStorage.saveOriginal(screenBitmap, screenGUID);
					if (AppSettings.resizeImages)
					{
                        screenBitmap = ArbImage.getResizedBitmap(screenBitmap, 400.0F, 400.0F);
					}
                    BackupStorage.saveThumbnail(screenBitmap, screenGUID);
                }
                catch (Exception err)
                {
                    // If saving fails, the GUID is cleared, so the row does not refer to an image
                    // that may be only partly stored.
                    ArbGlobal.addError("DB019", err);
					screenGUID = "00000000-0000-0000-0000-000000000000";
                }
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB019", err);
        }

        try
        {
            if (photo00Removed)
            {
                try
                {
                    BackupStorage.deleteImage(photo00GUID);
                    photo00GUID = "00000000-0000-0000-0000-000000000000";
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB035", err);
                }
            }
            else if (photo00Bitmap != null)
            {
                try
                {
                    if (photo00GUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        photo00GUID = ArbSQLGlobal.newGuid();
                    }
					
					// Photo slots keep the full original and store a thumbnail no wider than 1600
					// pixels. For example, a 4000x3000 photo gives a 1600x1200 thumbnail.
					BackupStorage.saveOriginal(photo00Bitmap, photo00GUID);
					photo00Bitmap = limitWidth(photo00Bitmap);
                    BackupStorage.saveThumbnail(photo00Bitmap, photo00GUID);
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB019", err);
					photo00GUID = "00000000-0000-0000-0000-000000000000";
                }
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB019", err);
        }

        try
        {
            if (photo01Removed)
            {
                try
                {
                    BackupStorage.deleteImage(photo01GUID);
                    photo01GUID = "00000000-0000-0000-0000-000000000000";
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB035", err);
                }
            }
            else if (photo01Bitmap != null)
            {
                try
                {
                    if (photo01GUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        photo01GUID = ArbSQLGlobal.newGuid();
                    }
					BackupStorage.saveOriginal(photo01Bitmap, photo01GUID);
					photo01Bitmap = limitWidth(photo01Bitmap);
                    BackupStorage.saveThumbnail(photo01Bitmap, photo01GUID);
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB019", err);
					photo01GUID = "00000000-0000-0000-0000-000000000000";
                }
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB019", err);
        }

        try
        {
            if (photo02Removed)
            {
                try
                {
                    BackupStorage.deleteImage(photo02GUID);
                    photo02GUID = "00000000-0000-0000-0000-000000000000";
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB035", err);
                }
            }
            else if (photo02Bitmap != null)
            {
                try
                {
                    if (photo02GUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        photo02GUID = ArbSQLGlobal.newGuid();
                    }
					BackupStorage.saveOriginal(photo02Bitmap, photo02GUID);
					photo02Bitmap = limitWidth(photo02Bitmap);
                    BackupStorage.saveThumbnail(photo02Bitmap, photo02GUID);
                }
                catch (Exception err)
                {
                    ArbGlobal.addError("DB019", err);
					photo02GUID = "00000000-0000-0000-0000-000000000000";
                }
            }
        }
        catch (Exception err)
        {
            ArbGlobal.addError("DB019", err);
        }

		// The image changes above are already applied when a tax check below returns false.
		try
		{
			int taxSystem = taxSystemSpinner.getNumber();
            // Any non-zero tax system is refused on a beta build.
            if (taxSystem != 0)
            {
				if (DeviceUtil.isBetaVersion())
                {
                    showMes(R.string.meg_tax_system_cannot_used_beta_version);
                    return false;
                }
			}
			// Tax system 0 is refused when the license has not expired and checkLicense(false)
			// returns 3; the message asks the user to pick a system.
			if (taxSystem == 0 && !DeviceUtil.licenseInfo.expired && AppContext.checkLicense(false) == 3)
			{
	            AppContext.showResMessage(R.string.meg_please_select_tax_system);
                return false;
			}
			// Each listed tax system needs isTaxAllowed for its own module number. For example,
			// system 5 checks isTaxAllowed(2), and if that fails the save stops with the
			// activation message. Systems not listed pass this check.
			if (taxSystem != 0)
			{
				// each tax system needs its own activated module
				boolean allowed = true;
				if (taxSystem == 1 && !AppContext.isTaxAllowed(3))
					allowed = false;
				if (taxSystem == 2 && !AppContext.isTaxAllowed(3))
					allowed = false;
				if (taxSystem == 5 && !AppContext.isTaxAllowed(2))
					allowed = false;
				if (taxSystem == 3 && !AppContext.isTaxAllowed(9))
					allowed = false;
				if (taxSystem == 4 && !AppContext.isTaxAllowed(7))
					allowed = false;
				if (taxSystem == 6 && !AppContext.isTaxAllowed(5))
					allowed = false;
				if (taxSystem == 8 && !AppContext.isTaxAllowed(8))
					allowed = false;
				if (taxSystem == 7 && !AppContext.isTaxAllowed(6))
					allowed = false;
				if (!allowed)
				{
                    AppContext.showResMessage(R.string.meg_tax_system_compatible_activation);
					return false;
				}
			}
			// Systems 2 and 3 always stop the save with the verify-authorization message, even
			// after their activation check passes.
			if (taxSystem == 2)
			{
                showMes(R.string.meg_please_verify_authorization);
                return false;
			}
			if (taxSystem == 3)
			{
                showMes(R.string.meg_please_verify_authorization);
                return false;
			}
		}
		catch (Exception err)
		{
            // An exception in the tax checks is only logged, and the save goes on to the base
            // validation.
            ArbGlobal.addError("Acc1010", err);
		}

		return super.validateBeforeSave();
	}

	/**
	 * Binds the card's extra columns in the same order as defineColumns. The return value is the
	 * index of the last parameter bound, the StoreGUID one.
	 */
	@Override
	public final int bindCardParams(ArbDbStatement stm, int index) throws SQLException
	{
        // The tax system number goes into the next parameter position after the index the base
        // class passes in.
        index++;
        stm.bindInt(index, taxSystemSpinner.getNumber());

        index++;
        index = BindHelper.bindEditText(phoneEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(mobileEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(addressEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(latitudeEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(longitudeEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(emailEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(taxNumberEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(commercialRegistryEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(printInfoEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(vatNumberEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(countryEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(cityEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(districtEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(streetNameEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(buildingNoEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(companyInfoEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(printLatinInfoEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(dialingCodeEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(webUrlEdit, stm, index, index, 1);
        index = BindHelper.bindEditText(companyLatinInfoEdit, stm, index, index, 1);

        // ScreenGUID is bound at the index returned by the last bindEditText without a further
        // increment; each later GUID increments first.
        stm.bindGuid(index, screenGUID);

        index++;
        stm.bindGuid(index, photo00GUID);
		
		index++;
        stm.bindGuid(index, photo01GUID);
		
		index++;
        stm.bindGuid(index, photo02GUID);

        index++;
        // The store picker's GUID is bound last, matching StoreGUID at the end of defineColumns.
        stm.bindGuid(index, storesEdit.getGUID());

		return index;
	}
}
