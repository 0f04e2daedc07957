/*
 * Shows a dialog listing the phone's bonded Bluetooth devices and reports the address of the one
 * the user taps. The constructor builds and shows the dialog, fills the paired list and registers
 * a receiver for discovery results, which dismissing the dialog unregisters. A tap on a real entry
 * cuts the address from the entry text, hands it to the OnSetDevice listener through
 * setCurrentDevice, then closes the dialog, so the listener should be set right after
 * construction.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;

import java.util.Set;

public class ArbDeviceBluetooth
{
	private Dialog dialog;
	private ArbCompatActivity act;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private BluetoothAdapter mBtAdapter;

	/**
	 * The dialog is shown at once. Any setup exception is swallowed, leaving the dialog open with
	 * whatever entries were added before it; for instance getDefaultAdapter returns null on
	 * hardware without Bluetooth, and getBondedDevices then throws.
	 */
	public ArbDeviceBluetooth(ArbCompatActivity activity)
	{
		try
		{
			act=activity;
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_device_list);
			dialog.show();

	         // Entries are stored as name, newline, address; the click listener depends on the
	         // address being the last part of this text.
	         mPairedDevicesArrayAdapter = new ArrayAdapter<String>(act, R.layout.arb_device_name);
	         mNewDevicesArrayAdapter = new ArrayAdapter<String>(act, R.layout.arb_device_name);
	         
	         ListView pairedListView = (ListView) dialog.findViewById(R.id.paired_devices);
	         pairedListView.setAdapter(mPairedDevicesArrayAdapter);
	         pairedListView.setOnItemClickListener(mDeviceClickListener);

	         // One receiver is registered under two filters; the single unregisterReceiver call in
	         // the dismiss listener removes both.
	         act.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	         act.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	         dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	         {
	        	 public void onDismiss(DialogInterface d)
	        	 {
	        		 try
	        		 {
	        			 act.unregisterReceiver(mReceiver);
	        		 }
	        		 catch(Exception er){}
	        	 }
	         });
			
	         mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	         Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
	         
	         // With no bonded devices a placeholder text is added instead; the click listener
	         // compares against the same resource string and ignores taps on it.
	         if (pairedDevices.size() > 0)
	         {
	        	 for (BluetoothDevice device : pairedDevices)
	        		 mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
	         }
	         else
	         {
	             String noDevices = act.getResources().getText(R.string.none_paired).toString();
	             mPairedDevicesArrayAdapter.add(noDevices);
	         }
		}
        catch(Exception er){}
	}

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() 
    {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3)
        {
        	try
        	{
	            mBtAdapter.cancelDiscovery();
	            String info = ((TextView) v).getText().toString();
	            String nopairedS = act.getResources().getText(R.string.none_paired).toString();
	            String nofoundS  = act.getResources().getText(R.string.none_found).toString();
	            Log.i("tag",info);
	            // Placeholder entries are skipped. For a 7-character name plus the newline plus a
	            // 17-character address, the length is 25, so substring(8) starts right after the
	            // newline; an entry shorter than 17 characters throws, the exception is swallowed
	            // and the dialog stays open.
	            if(!((info.equals(nopairedS)) || (info.equals(nofoundS))))
	            {
	            	// the MAC address is the last 17 characters of the list entry
	            	String address = info.substring(info.length() - 17);
	            	// The listener runs before dismissal, while the dialog is still shown.
	            	setCurrentDevice(address);
		            dialog.dismiss();
	            }
        	}
            catch(Exception er){}
        }
    };
	
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        public void onReceive(Context context, Intent intent) 
        {
        	try
        	{
	            String action = intent.getAction();
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) 
	            {
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                // Only unbonded devices are added, since bonded ones are already in the paired
	                // list.
	                if (device.getBondState() != BluetoothDevice.BOND_BONDED) 
	                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
	            }
	            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	            {
	                // When discovery ends, the activity's progress indicator and title are reset,
	                // and a placeholder is added if no new device arrived.
	                act.setProgressBarIndeterminateVisibility(false);
	                act.setTitle(R.string.select_device);
	                if (mNewDevicesArrayAdapter.getCount() == 0) 
	                {
	                    String noDevices = act.getResources().getText(R.string.none_found).toString();
	                    mNewDevicesArrayAdapter.add(noDevices);
	                }
	            }
        	}
            catch(Exception er){}
        }
    };

	public interface OnSetDevice
	{
		public void onSetDevice(String device);
	}

	public OnSetDevice mOnSetDevice;

	public void setOnSetDevice(OnSetDevice value)
	{
		mOnSetDevice=value;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void setCurrentDevice(String device)
	{
		if(mOnSetDevice!=null)
			mOnSetDevice.onSetDevice(device);
	}
}
