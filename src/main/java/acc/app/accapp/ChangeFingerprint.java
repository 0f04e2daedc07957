/*
 * Lets the signed-in user bind a device identifier to their account by passing a fingerprint
 * check. startFingerprint runs the reader on Android API level 23 and later and, on success,
 * stores this device's MAC in the mac field. The delete icon clears that field, refreshState
 * redraws the icon and text from it, and the save button writes it to the current user's Users
 * row. Nothing reaches the database until save is pressed.
 */
package acc.app.accapp;

import util.FingerprintScanThread;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.DeviceUtil;
import acc.db.arbdatabase.FingerprintReader;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class ChangeFingerprint extends acc.db.arbdatabase.BaseActivity {

	/**
	 * Empty means no device is recorded. Otherwise it holds the value from DeviceUtil.getMac,
	 * which is what save writes.
	 */
	public String mac = "";
	public TextView fingerprintText;
	public ImageView fingerprintImage;
	public ImageView deleteImage;
	
	public final void startFingerprint()
	{
		try
		{
			// Below API level 23 only a notice is shown, and mac keeps its value.
			if (Build.VERSION.SDK_INT >= 23)
			{
				fingerprintText.setText(AppContext.getResString(R.string.mes_please_press_fingerprint_button));
				
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);
				
				FingerprintReader r = new FingerprintReader();
				r.textCallback = new FingerprintReader.TextCallback() {
					
					@Override
					public void onText(String mes) {
						try
						{
							fingerprintText.setText(mes);
						}
						catch (Exception ex) 
						{
							arb.mhm.arbstandard.ArbGlobal.addError("Acc837", ex);
						}
						
					}
				};
				r.resultCallback = new FingerprintReader.ResultCallback() {
					
					// The callback's mac parameter shadows the field, which is why the field is
					// written as ChangeFingerprint.this.mac. The text shown is the reader's
					// string, while the stored value comes from DeviceUtil.
					@Override
					public void onResult(String mac, boolean success) {
						try 
						{
							if (success)
							{
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
								fingerprintText.setText(mac);
								
								ChangeFingerprint.this.mac = DeviceUtil.getMac(ChangeFingerprint.this);
								
								deleteImage.setVisibility(View.VISIBLE); 
							}
							else
							{
								fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
								fingerprintText.setText(mac);	
								
								// A failed read drops any value accepted earlier, so a save after
								// it writes an empty Mac for the user.
								ChangeFingerprint.this.mac = "";
							}
						}
						catch (Exception ex) 
						{
							arb.mhm.arbstandard.ArbGlobal.addError("Acc838", ex);
						}
					}
				};
				
				r.start(this);
				
				// Started after the reader has its callbacks attached and has been started.
				new FingerprintScanThread(ChangeFingerprint.this).start();
			}
			else
				fingerprintText.setText(AppContext.getResString(R.string.mes_not_support_versions_android));
			
			
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc839", ex);
		}
	}
	
	/**
	 * There are three states. Empty shows the neutral icon with delete hidden. A value equal to
	 * this device's MAC shows success. Any other value shows the failure icon with delete still
	 * visible.
	 */
	public final void refreshState()
	{
		try
		{
			if (mac.equals(""))
			{
				fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);	
				deleteImage.setVisibility(View.GONE); 
				
				fingerprintText.setText(AppContext.getResString(R.string.mes_please_press_fingerprint_button));
			}
			else
			{
				if (mac.equals(DeviceUtil.getMac(this)))
				{
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
					deleteImage.setVisibility(View.VISIBLE); 
					
					fingerprintText.setText(AppContext.getResString(R.string.success));
				}
				else
				{
					fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
					deleteImage.setVisibility(View.VISIBLE); 
					
					fingerprintText.setText(AppContext.getResString(R.string.mes_please_press_fingerprint_button));
				}
			}
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc840", ex);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_fingerprint);
		
		try
		{
			setLayoutColorAndLang();
			 
			TextView text = (TextView)findViewById(R.id.textTitle);
			text.setText(AppContext.getResString(R.string.add_user_fingerprint));
				 
			ImageView img = (ImageView)findViewById(R.id.imageMenu);
	        img.setOnClickListener(new MenuClickListener());
	        
	        fingerprintText = (TextView)findViewById(R.id.textFingerprint);
	        fingerprintImage = (ImageView)findViewById(R.id.imageFingerprint);
	        deleteImage = (ImageView)findViewById(R.id.imageFingerprintDelete); 
	        // The fingerprint views are looked up before startFingerprint because its callbacks
	        // write to them.
	        deleteImage.setOnClickListener(new DeleteClickListener());
	        
	        super.startSetting();
	        
	        fingerprintText.setGravity(android.view.Gravity.CENTER);
	        // startFingerprint catches its own errors, so the save button below is still wired
	        // when the reader fails.
	        startFingerprint();
	        
	        android.widget.Button btn = (android.widget.Button)findViewById(R.id.buttontSave);
	        btn.setOnClickListener(new SaveClickListener());
		}
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc797",ex);
		}
	}
	
	public final class SaveClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{ 
				// The duplicate check only runs for a non-empty mac, and it blocks the save
				// when any other user row holds it.
				if (!mac.equals(""))
				{
					String sqlCheck =" GUID <> '" + AppContext.userGuid + "' and Mac = '" + mac + "' ";
					if (AppContext.getDatabase().getCount("Users", sqlCheck) > 0)
					{
						AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
						AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
						AppContext.showMessage(R.string.meg_place_device_fingerprint_user);
						return;
					}
				}
				
				// With an empty mac the duplicate check is skipped, and this update clears the
				// stored value for the current user.
				String sql = " update Users set  Mac = '" + mac + "'  where GUID = '" + AppContext.userGuid + "' ";
				AppContext.getDatabase().execSQL(sql);
					
				AppContext.showMessage(R.string.meg_save_successfully);
			}
			catch (Exception ex) 
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc643", ex);
			}
		}
	}
	
	public final class DeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Only the in-memory value is cleared; the stored row changes when save is pressed.
			mac = "";
			refreshState();
		}
	}
}
