/*
 * Lists Pos bills in state 2 that are outside the recycle bin, in one of two modes: bills not yet
 * in the RoleSystem table, or bills already in it. loadRoleList builds the SQL and an adapter on
 * the calling thread, then hands the adapter to the list view on the UI thread. loadInBackground
 * wraps it in a worker thread behind a wait dialog. The refresh and print-title header buttons
 * pick the mode, and tapping a row starts a LoadThread for that bill's GUID.
 */
package acc.app.accapp;

import common.AppState;
import common.LoadThread;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.FontSize;
import acc.db.arbdatabase.GuidEvent;
import acc.db.arbdatabase.RowSource;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import lists.RowCursorAdapter;

import com.taldavik.account.R;

public class RoleSystem extends BaseActivity {

	/**
	 * Adapter last attached to listView; it is replaced on the UI thread after each load.
	 */
	public RowCursorAdapter adapter;
	public TextView titleView ;
	public ListView listView ;
	
	
	// Load Role List
	public final void loadRoleList(boolean flagAddToRole){
		try{
			
			// The select keyword comes first so that MSSQL can take its row cap as top N straight
			// after it. Other servers get LIMIT N appended after the order by instead.
			String strSQLList = " select   ";
			
			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				strSQLList += " top " + Integer.toString(AppSettings2.listLimit) ;
					
			// First Condition  ========================================================== 
			// Not Added
			if(! flagAddToRole){
				
				// The where clause keeps only StateBill 2, so the Color case never matches its 0
				// or 1 branches and every row gets the else value 16777215. Notes takes
				// Pos.CustName, or the customer name column when CustName is an empty string.
				strSQLList += "  '' as Code, "
			        +"   Pos.NumberDay as Number, "
			        +"  Pos.GUID, "
			        +"  Pos.NumberDay as Name, "
			        +"   Pos.NumberDay as LatinName, "
			        +"    case Pos.CustName " 
			        +"    when '' then Customers."+AppContext.customerNameColumn()
			        +"    else Pos.CustName "
			        +"  end as Notes, "
					+"  Pos.PosPatternsGUID as Extra2GUID, "

			        +"  coalesce(Pos.DateTime, '') as Time, "
			        
			        +"    Case coalesce(Pos.StateBill, -1) "
			         +"     When 0 then "
			         +"      Case coalesce(Pos.TypeBill, -1) "
			         +"          When 3 then 13346421 "
			         +"        else 16358569 "
			         +"     end "
		            +"    When 1 then 12046695 "
		            +"    else 16777215 "
		           +"   end as Color "
			        
			        +"  from Pos "
			        +" inner join Customers on Customers.GUID = Pos.CustomerGUID "
			        
			        +" where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) ";
				
				// Exported bills are left out of this list unless AppFeatures.showExported is set.
				if(! AppFeatures.showExported)
					strSQLList += " and (Pos.IsExport = 0) ";
				
				
				// No Added
				strSQLList += " and Pos.GUID not in (select GUID from RoleSystem) ";
				
				// Assending Order
				strSQLList += " order by Pos.NumberDay ";
				
				if(AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
					strSQLList = strSQLList + " LIMIT " + Integer.toString(AppSettings2.listLimit);
				
			// Second Condition  ========================================================== 
			// Added	
			}else{

				// Bills already in RoleSystem all get the fixed color 11119017 and are ordered
				// newest NumberDay first.
				strSQLList += "  '' as Code, "
					        +"   Pos.NumberDay as Number, "
					        +"  Pos.GUID, "
					        +"  Pos.NumberDay as Name, "
					        +"   Pos.NumberDay as LatinName, "
					        +"  case Pos.CustName " 
					        +"    when '' then Customers."+AppContext.customerNameColumn()
					        +"    else Pos.CustName "
					        +"  end as Notes, "
							+"  Pos.PosPatternsGUID as Extra2GUID, "

					        +"  coalesce(Pos.DateTime, '') as Time, "
					        +"    11119017 as Color "
					        
					        +" from Pos "
					        +" inner join Customers on Customers.GUID = Pos.CustomerGUID "
					        
					        +" where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) ";
				
					// This branch leaves out exported bills whatever AppFeatures.showExported
					// says.
					strSQLList += " and (Pos.IsExport = 0) ";
					// Add
					strSQLList += " and Pos.GUID in (select GUID from RoleSystem) ";
					// Descending Order
					strSQLList += " order by Pos.NumberDay DESC ";
					
					if(AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
						strSQLList = strSQLList + " LIMIT " + Integer.toString(AppSettings2.listLimit);

			}

			// Enumerating Every Row ....
			final RowCursorAdapter adapter = new RowCursorAdapter(19);


			// Runs the query on the calling thread, which is a worker thread when reached through
			// loadInBackground. The view only sees the new adapter once the UI-thread step below
			// runs.
			adapter.load(this, null,
					AppContext.getDb(), strSQLList,  
					false, AppSettings.listOptions(),"Name",-1,false);
			
			
			// refresh Adapter
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// set into list
						RoleSystem.this.adapter = adapter;
						// Attaching is posted to the UI thread because Android views may only be
						// changed there.
						listView.setAdapter(adapter);
						
					} catch (Exception e) {
						ArbGlobal.addError("Acc464",e);
					}
				}
			});
			
			// Click Item on Role System Screen
			adapter.clickCallback = new RowSource.RowClickCallback() {

				@Override
				public void onRowClick(GuidEvent ev) {
					
					try {
						// Load the clicked item in background
						try {
							// Each click shows its own wait dialog and passes it to LoadThread
							// together with the clicked bill's GUID.
							ProgressDialog progress = ProgressDialog.show(RoleSystem.this, "", AppContext.getText(R.string.loading_please_wait), true);
							new LoadThread(RoleSystem.this, ev.guid, progress).start();
						} catch (Exception e) {
							ArbGlobal.addError("Acc1218",e);
						}

					} catch (Exception e) {
						ArbGlobal.addError("Acc481",e);
					}
				}
			};
			
		}catch(Exception e){
			ArbGlobal.addError("Acc464",e);
		}
	}
	
	
	/**
	 * The print-title button, shown with the history icon, switches the list to bills already
	 * added to RoleSystem.
	 */
	public final class PrintClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View arg0) {
			// Load added list
			loadInBackground(true);
		}
	}
	
	/**
	 * The refresh button goes back to the bills not yet added.
	 */
	public final class RefreshClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View arg0) {
			// Reload List
			loadInBackground(false);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.role_system);
		
		try {
			setLayoutColorAndLang();

			// Minus & Close
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new BaseActivity.MenuClickListener());
			
			// Refresh
			ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new RefreshClickListener());
			
			  // Print Title
			ImageView imagePrintTitle = (ImageView) findViewById(R.id.imagePrintTitle);
			imagePrintTitle.setOnClickListener(new PrintClickListener());
			imagePrintTitle.setImageResource(R.drawable.arb_db_history);
		     
			View layoutPrintTitle = findViewById(R.id.layoutPrintTitle);
			layoutPrintTitle.setVisibility(View.VISIBLE);


			 // Text Title
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			
			 // favorites
			ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
			imageFavorites.setOnClickListener(new BaseActivity.FavoritesClickListener());
			imageFavorites.setOnLongClickListener(new BaseActivity.FavoritesLongClickListener());
			
			
			// The favorites layout is made visible only in app states 1 and 12; otherwise it keeps
			// its layout default.
			if(AppState.current == 1 ||
					AppState.current == 12){
				View layoutFavorites = findViewById(R.id.layoutFavorites) ;
				layoutFavorites.setVisibility(View.VISIBLE);
			}
		    
		    // List
			listView = (ListView) findViewById(R.id.listTable);
			
			// listView is looked up just above and before the load starts, because the UI-thread
			// step of loadRoleList sets its adapter.
			updateTitle();
			
			// Load Role System
			loadInBackground(false);
	    	
	    	// Change App State
	    	if(AppSettings2.lastScreen != 2){
	    		// Screen id 2 is saved only when it differs from the stored one, so a normal
	    		// re-creation causes no settings write.
	    		AppSettings2.lastScreen = 2;
	    		AppSettings2.save();
	    	}

		}catch (Exception e) {
			ArbGlobal.addError("Acc967",e);
		}
	
	}

	public final void updateTitle() {
		
		try {
			
			
			// Text Title
			titleView = (TextView) findViewById(R.id.textTitle) ;
			
			// - - - - - color
			ColorStateList csl = titleView.getTextColors();
			
			// - - - - - size
			if(AppSettings2.fontSize == FontSize.Small){
				// setTextAppearance also applies the style's text color. The colors read before it
				// are therefore put back afterwards, so only the size follows the Small setting.
				titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}else{
				titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);	
			}
			
			// print color
			titleView.setTextColor(csl);

	    	// ... SET TEXT 
			titleView.setText(AppContext.getText(R.string.role_system));
			
		} catch (Exception e) {
	    	ArbGlobal.addError("Acc968",e);
	    }
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		
		
	}

	// Load Role List in Background
	public final void loadInBackground(boolean view) {
		
		 // The dialog is created on the calling thread, which is the UI thread for every caller
		 // here. The worker cancels it in finally, so it closes whether loading succeeds or fails.
		 // The flag goes straight to loadRoleList: true lists added bills, false the rest.
		 try {
				 
			 // Show Dialog Wait ...
			 final ProgressDialog progress = ProgressDialog.show(this, "", AppContext.getText(R.string.loading_please_wait), true);

			 // Load in background
			 new Thread() {
				public void run() {
					try {
					
						// Load Role List
						loadRoleList(view);
						
					} catch (Exception e) {
						ArbGlobal.addError("Acc526",e);
					} finally{
						progress.cancel();
					}
				}
			}.start();
			 
		 } catch (Exception e) {
			 ArbGlobal.addError("Acc1212",e);
		 }
	}

	@Override
	public final void onResume() {
		
		// Reloads the not-yet-added list synchronously on the UI thread rather than through
		// loadInBackground. Because onResume follows onCreate, a fresh start loads the list both
		// ways.
		super.onResume();
		
		// Load Role List
		loadRoleList(false);
	}
	
	
	@Override
	public final void onStop() {
		
		
		super.onStop();
	}
	
}
