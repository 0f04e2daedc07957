/*
 * Offers to remove the sample data that ships in the working database. The constructor shows a
 * confirmation dialog at once; OK runs `deleteDemoDB`, while Cancel closes the dialog with no
 * change. `deleteDemoDB` turns the demo setting off and deletes only when a marker Materials row
 * is present. It keeps one customer and one host, deletes five fixed groups with their materials,
 * and empties the transaction tables. It then logs the user out, and any error stops it silently.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ArbDbDeleteDemoDB {
	/**
	 * Creating the object is the whole action: the dialog is built and shown right here.
	 */
	public ArbDbDeleteDemoDB(final ArbDbStyleActivity activity) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_use_demo_database));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteDemoDB(activity);
					}
				});
			
			// The neutral button serves as cancel; its empty handler only lets the dialog close.
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
		} 
	}
	
	private void deleteDemoDB(final ArbDbStyleActivity activity) {
        try {
            ArbDbGlobal.addMes("deleteDemoDB:Start");
            
            // The demo setting is cleared before the marker check, so it goes off even when no
            // demo rows are found.
            ArbDbSetting.setDemoDB(false);
            // The presence of this one Materials GUID decides whether any data is deleted at all.
            if (ArbDbGlobal.con().getCount("Materials", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'")>0) {
				ArbDbGlobal.addMes("deleteDemoDB:Ok");
                
            	// Accounts must go before customers, because the subquery finds them through
            	// `Customers.AccountGUID`; reversing the order would leave those accounts behind.
            	ArbDbGlobal.con().execute("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' )");
            	ArbDbGlobal.con().execute("delete from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492'");
            	
            	// Materials are removed group by group before their groups are deleted.
            	ArbDbGlobal.con().execute("delete from Materials where GroupGUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
            	ArbDbGlobal.con().execute("delete from Materials where GroupGUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
            	ArbDbGlobal.con().execute("delete from Materials where GroupGUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
            	ArbDbGlobal.con().execute("delete from Materials where GroupGUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
            	ArbDbGlobal.con().execute("delete from Materials where GroupGUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
                
            	ArbDbGlobal.con().execute("delete from Groups where GUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
            	ArbDbGlobal.con().execute("delete from Groups where GUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
            	ArbDbGlobal.con().execute("delete from Groups where GUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
            	ArbDbGlobal.con().execute("delete from Groups where GUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
            	ArbDbGlobal.con().execute("delete from Groups where GUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
            	
            	ArbDbGlobal.con().execute("delete from Hosts where GUID <> '935FE445-F40F-4246-96A5-703A24198D81'");
            	
            	// These tables are emptied with no condition, so every note, table, POS record,
            	// entry, bill and bond goes, not just demo ones.
            	ArbDbGlobal.con().execute("delete from Notes");
            	ArbDbGlobal.con().execute("delete from Parts");
            	ArbDbGlobal.con().execute("delete from Tables");
            	ArbDbGlobal.con().execute("delete from Pos");
            	ArbDbGlobal.con().execute("delete from PosItems");
            	ArbDbGlobal.con().execute("delete from EntryBondsItems");
            	ArbDbGlobal.con().execute("delete from EntryBonds");
            	ArbDbGlobal.con().execute("delete from BillItems");
            	ArbDbGlobal.con().execute("delete from Bills");
            	ArbDbGlobal.con().execute("delete from Bonds");
            	// Logout is reached only after every delete succeeds. Each statement runs on its
            	// own, so if one throws, earlier deletions remain and the rest are skipped.
            	ArbDbGlobal.activity.logout();
            }
         
        } catch (Exception e) {        
        }
	} 	
}
