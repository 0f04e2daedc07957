/*
 * Uploads one backup file to the root of the user's Google Drive. The constructor keeps the file
 * and activity and posts open() to the UI thread, where the client is built and connected.
 * onConnected starts createFile, which asks for new Drive contents. That result reaches
 * CreateFileOnGoogleDrive, which copies the file into the contents on a worker thread and creates
 * the Drive file. fileCallback reports the outcome, and every ending path calls disconnect().
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppGoogleDrive {
	private GoogleApiClient mGoogleApiClient;
	/**
	 * File to upload, kept from the constructor for writeFile and the share dialog.
	 */
	private File fileBackHold;
	private ArbCompatActivity act;
	/**
	 * Request code handed to startResolutionForResult; the activity's result handling receives it.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 15;
	private GoogleApiClient.ConnectionCallbacks onConnectionSuspended = new GoogleApiClient.ConnectionCallbacks(){
        @Override
        public void onConnectionSuspended(int i) {
        	Global.addMes("ConnectionSuspended: Drive");
        }
        @Override
        public void onConnected(Bundle bundle) {
        	Global.addMes("Connected: Drive");
        	// Nothing is uploaded until the client reports a connection, so the upload chain
        	// always starts here.
        	createFile();
        }
    };
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailed = new GoogleApiClient.OnConnectionFailedListener(){
        @Override
        public void onConnectionFailed(ConnectionResult result) {
        	try{
        		Global.addMes("ConnectionFailed: Drive");
        		Global.showMes(R.string.mes_backup_operation_failed);
        		// Resolution handling comes after the failure message, so the user sees the
        		// message even if resolution succeeds later.
        		connectionFailed(result);
        		Global.addMes(result.toString());
        	}catch(Exception ex){
        		Global.addError("Acc679",ex);
        	}
        }
    };
    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCreateFile = new
    		ResultCallback<DriveApi.DriveContentsResult>() {
				@Override
				public void onResult(DriveApi.DriveContentsResult result) {
					try{
						// If the contents request fails, the failure is shown and the client is
						// disconnected.
						if (!result.getStatus().isSuccess()) {
							Global.showMes(R.string.mes_backup_operation_failed);
							disconnect();
						} else {
							CreateFileOnGoogleDrive(result);
						}
					}catch(Exception ex){
						Global.addError("Acc672", ex);
					}
				}
	};
	private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
	        ResultCallback<DriveFolder.DriveFileResult>() {
	    @Override
	    public void onResult(DriveFolder.DriveFileResult result) {
	        if (result.getStatus().isSuccess()) {
	            Global.showMes(R.string.mes_take_backup_successfully_server);
	        }else
	        	Global.showMes(R.string.mes_backup_operation_failed);
	        // The client is disconnected after both success and failure, ending this instance's
	        // work.
	        disconnect();
	    }
	};
	
	public AppGoogleDrive(ArbCompatActivity act,File fileBack){
		try{
			this.act = act;
			this.fileBackHold = fileBack;
			
			// open() runs on the activity's UI thread whichever thread builds this object.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					open();
				}
			});
		}catch(Exception ex){
			Global.addError("Acc674",ex);
		}
	}
	
    private void open(){
    	try{
    		Global.addMes("--------AppGoogleDrive: Open--------");
    		// The client is built once per instance; a later open() call reconnects the same
    		// client.
    		if(mGoogleApiClient == null){
    			mGoogleApiClient = new GoogleApiClient.Builder(act)
        		.addApi(Drive.API)
        		.addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(onConnectionSuspended)
                .addOnConnectionFailedListener(onConnectionFailed)
                .build();
    		}
    		mGoogleApiClient.connect();
    	}catch(Exception ex){
    		Global.addError("Acc670",ex);
    	}
    }
    
    public void connectionFailed(ConnectionResult result){
    	try{
	    	 if (!result.hasResolution()) {
	    		 // With no resolution the standard Play services error dialog is shown and the
	    		 // upload is abandoned.
	    		 GoogleApiAvailability.getInstance().getErrorDialog(act, result.getErrorCode(), 0).show();
	    		 Global.addMes("connectionFailed:00");
	             return;
	         }
	    	 // The resolution screen is started, but the upload is not retried from here.
	    	 result.startResolutionForResult(act, REQUEST_CODE_RESOLUTION);
	    	 Global.addMes("connectionFailed:01");
    	}catch(Exception ex){
    		Global.addError("Acc679",ex);
    	}
    }
   
    private void createFile(){
    	try{
    		Drive.DriveApi.newDriveContents(mGoogleApiClient)
            .setResultCallback(driveContentsCreateFile);
    	}catch(Exception ex){
    		Global.addError("Acc671",ex);
    	}
    }
    
    private void CreateFileOnGoogleDrive(final DriveApi.DriveContentsResult result) {
    	
        final DriveContents driveContents = result.getDriveContents();
		// Copying the file into Drive contents is file I/O, so it runs on a separate thread rather
		// than in the callback.
		Thread t = new Thread(){
			public void run(){
		    	try{
		    		// The Drive title is always "auto_<database>_<time>.zip", e.g. "auto_shop_"
		    		// plus the time string, whatever extension the local file has.
		    		String name = "auto_" + Global.con().connection.database + "_";
		    		name += Global.getTimeBackup();
		    		name += ".zip";
		    		
		    		// writeFile rethrows as RuntimeException, which lands in the catch below and
		    		// stops the Drive file from being created.
		    		writeFile(driveContents, name);
		    		
		    		MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
			                .setTitle(name)
			                .setMimeType("zip/plain")
			                .setStarred(true).build();
		    		
		    		// The file is created in the Drive root with the written contents, and its
		    		// result goes to fileCallback.
		    		Drive.DriveApi.getRootFolder(mGoogleApiClient)
			        .createFile(mGoogleApiClient, changeSet, driveContents)
			        .setResultCallback(fileCallback);
		    	}catch(Exception ex){
		    		Global.addError("Acc673",ex);
		    		// The message is posted to the UI thread because this code runs on the worker
		    		// thread.
		    		act.runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				Global.showMes(R.string.mes_backup_operation_failed);
		    			}
		    		});
		    		disconnect();
		    	}
			}
		};
		t.start();
    }
    
    private void disconnect(){
    	Global.addMes("--------AppGoogleDrive: Close--------");
	   	// Disconnecting is posted to the UI thread, so this method can be called from callbacks
	   	// and from the worker thread.
	   	act.runOnUiThread(new Runnable(){
	   		public void run(){
	   			try{
	   				mGoogleApiClient.disconnect();
	   			}catch(Exception ex){
	   				Global.addError("Acc673",ex);
	   			}
	   		}
	   	});
    }
    
    private void writeFile(DriveContents contents,String name){
    	try{
    		// A null or missing file leaves the contents empty, and the caller still creates an
    		// empty Drive file.
    		if(fileBackHold == null)
    			return;
    		
    		if(fileBackHold.exists()){
    			InputStream in = new FileInputStream(fileBackHold);
    			OutputStream stream = contents.getOutputStream();
    			try{
	    	        byte[] buffer = new byte[4096];
	    	        int count = 0;
	    	        // read returns −1 only at end of stream, so the loop copies every chunk of up
	    	        // to 4096 bytes.
	    	        while ((count = in.read(buffer)) >= 0) {
	    	        	stream.write(buffer, 0, count);
	    	        }	
    			}finally{
    				// The nested finally closes the input file even if closing the Drive stream
    				// throws.
    				try{
    					stream.close();
    				}finally{
    					in.close();
    				}
    			}
    		}
    	}catch(Exception ex){
    		Global.addError("Acc675", ex);
    		throw new RuntimeException(ex);
    	}
    }
    
    /**
     * Asks whether to share the backup by hand. OK passes fileBackHold to ArbInternet.shareFile
     * with ".zip", and Cancel only closes the dialog.
     */
    private void showMesDeleteHistoryBackup(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(Global.getLang(R.string.mes_backup_operation_failed) + "\n" + 
		Global.getLang(R.string.mes_do_want_manually_upload_backup));
		builder.setCancelable(false);
		builder.setPositiveButton(Global.getLang(R.string.acc_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							ArbInternet.shareFile(act, fileBackHold, ".zip");
						} catch (Exception ex) {
							Global.addError("Acc351", ex);
						}
					}
				});
		builder.setNegativeButton(Global.getLang(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
}
