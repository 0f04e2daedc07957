/*
 * Full-screen display of the newest RoleSystem entries with state 0, showing up to 21 Pos day
 * numbers with the newest first. onCreate picks one of two layouts, binds 21 row holders to their
 * text views and containers, sizes the fonts, and schedules a RefreshTask with a Handler made on
 * the UI thread. refreshRows queries the database, fills the rows and shows or hides them, plays a
 * tone when the top number changes, and toggles the first row's colors on each call. The consumer
 * channel opened in onCreate is closed in onDestroy.
 */
package acc.app.accapp;

import common.BaseScreen;
import common.ConsumerChannel;
import common.RefreshTask;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.FontInfo;
import acc.db.arbdatabase.FontSize;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

import java.util.Timer;

public class RoleSystemScreen extends BaseScreen {
	

	/**
	 * Pairs a row's number text with the layout that is shown or hidden for it; in style 1 two
	 * rows share one container.
	 */
	public final class RowHolder {
		public TextView numberView ;
		public LinearLayout container;
	}
	
	/**
	 * Always 21 holders; index 0 holds the newest number and is the row that blinks.
	 */
	public RowHolder[] rows;
	
	public boolean running = true;
	public ConsumerChannel consumer;

	/**
	 * Top number seen by the last refresh. It starts at 0, so the first non-zero number triggers a
	 * tone.
	 */
	public int lastNumber = 0;
	public int unselectedColor ;
	public int selectedColor ;
	public int borderColor ;
	/**
	 * Blink phase of row 0, flipped by every refreshRows call. Because it starts true, the first
	 * call draws the unselected colors.
	 */
	public boolean highlighted = true;

	public TextView primaryTitle ;
	public TextView secondaryTitle ;

	/**
	 * Any exception is logged and followed by a connection check, which shows an error message
	 * only if the database cannot be reached.
	 */
	public static void refreshRows(RoleSystemScreen act){

		try{
			
			String strQry = "";
		
			// MSSQL
			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				strQry = " select  top 21" ;
			else{
				strQry = " select ";
			}
			
			// Only entries with State 0 whose bill is in state 2 and outside the recycle bin
			// count, newest RoleSystem.DateTime first. MSSQL caps the rows with top 21 after
			// select, other servers with LIMIT 21 at the end.
			strQry+= " Pos.NumberDay, RoleSystem.DateTime from RoleSystem "
				+" inner join Pos on Pos.GUID = RoleSystem.GUID "
				+" where (RoleSystem.State = 0) and (Pos.IsRecycleBin = 0) and (Pos.StateBill = 2) ";

			if(! AppFeatures.showExported)
				strQry += " and (Pos.IsExport = 0) ";
			
			// A roleTypeBill of 0 means any bill type. A value n above 0 keeps TypeBill n - 1, so
			// 1 selects type 0.
			if(AppFeatures.roleTypeBill > 0)
				strQry += " and (Pos.TypeBill = "+Integer.toString(AppFeatures.roleTypeBill - 1)+") ";
				
			strQry += " order by RoleSystem.DateTime DESC ";
			
			// Other servers
			if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				strQry = strQry + " LIMIT 21";
			
			// Slots without a result stay 0, which later hides them. The 21 slots match the row
			// cap, so row never passes index 20.
			int[] nums = new int[21];
			for (int i = 0; i < 21; i++) 
				nums[i] = 0;
			

			ArbDbCursor cur = null;
			try {
				
				cur = AppContext.getDb().rawQuery(strQry);
				
				cur.moveToFirst();
				
				int row = -1;
				while (! cur.isAfterLast ()) {
					
					row ++;
					
					nums[row] = cur.getInt("NumberDay") ;
					
					cur.moveToNext();
				}
				
				
			} finally {
				
				if (cur != null)
					cur.close();
			}
			
			// first non-zero number
			int num = 0 ;
			// Results fill nums from index 0, so this is nums[0] unless that NumberDay is 0. When
			// every slot is 0, the loop ends with num at 0.
			for (int i = 0; i < 21; i++) {
				num = nums[i];
				if (num != 0) 
					break;
			}
			
			// refresh number
			for (int i = 0; i < 21; i++) {
				
				act.rows[i].numberView.setText(Integer.toString(nums[i]));
				
				// A zero slot hides only the text. Its container keeps its current visibility,
				// which for rows above 0 starts as GONE in onCreate.
				if(nums[i] == 0){
					
					act.rows[i].numberView.setVisibility(View.INVISIBLE);
				
				}else{
					
					// Rows at index roleRows and beyond are hidden even when they hold data. The
					// container is collapsed only when it differs from the last visible row's:
					// with style 1 pairs and roleRows 4, row 4 shares layoutRole02 with row 3 and
					// stays laid out, while row 5 collapses layoutRole03. A roleRows below 1
					// short-circuits before indexing -1.
					if(AppFeatures.roleRows <= i){
						
						act.rows[i].numberView.setVisibility(View.INVISIBLE);
						if(AppFeatures.roleRows < 1 || act.rows[AppFeatures.roleRows - 1].container != act.rows[i].container)
							act.rows[i].container.setVisibility(View.GONE);
						
					}else{
						act.rows[i].numberView.setVisibility(View.VISIBLE);
						act.rows[i].container.setVisibility(View.VISIBLE);
					}
					
				}
					
			}
			
			
			
	        // Play
			if (num != act.lastNumber) {
				
				// Any change in the top number, including its first appearance or a drop to 0,
				// updates lastNumber and plays a tone. A roleTone of 1 picks tone2; any other
				// value picks the default tone.
				act.lastNumber = num;
				
				MediaPlayer wPlayer = null;
				if(AppFeatures.roleTone == 1){
					wPlayer = MediaPlayer.create(act, R.raw.tone2);
				}else{
		        	wPlayer = MediaPlayer.create(act, R.raw.tone);
				}
	        	
			    // Each player releases itself when playback completes, so every player created
			    // here is freed after one play.
			    wPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			    	@Override
			    	public void onCompletion(MediaPlayer mp) {
			    		mp.release();
			    	}
			    });
			    wPlayer.start();
			}

			// blink first row
			act.highlighted = !act.highlighted;
			// These colors replace the white-on-blue that applyFontSizes set, from the first
			// refreshRows call onward.
			if (act.highlighted) {
				act.rows[0].numberView.setTextColor(Color.BLACK);
				act.rows[0].numberView.setBackgroundColor(act.selectedColor);
			} else {
				act.rows[0].numberView.setTextColor(Color.WHITE);
				act.rows[0].numberView.setBackgroundColor(act.unselectedColor);
			}
	    	
		}catch (Exception e) {
			
			ArbGlobal.addError("Acc1202",e);
			
			try {
				
				if (!AppContext.checkConnection(act))
					act.showMes(R.string.meg_error_connecting_database);

			} catch (Exception ex) {
				ArbGlobal.addError("Acc1203",ex);
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {


	    	// Colors from settings
			selectedColor = AppFeatures.roleHighlightColor ;
			FontInfo fontInfo = AppContext.fontInfo;
			unselectedColor = AppFeatures.roleNormalColor ;
			borderColor = AppFeatures.roleBorderColor;

			// Convert Hex to Color int Value
			selectedColor = ArbConvert.getColorHexTrans(selectedColor) ;
			unselectedColor = ArbConvert.getColorHexTrans(unselectedColor) ;
			borderColor = ArbConvert.getColorHexTrans(borderColor);

	    	// set Layout according to show style
	    	if(AppFeatures.roleStyle1)
				setContentView(R.layout.role_system_screen_style1);
	    	else
	    		setContentView(R.layout.role_system_screen_style2);


			// set color
		    setLayoutColorAndLang();
	    	
		    // find Role layout
		    View layoutRole = findViewById(R.id.layoutRoleSystem) ;
		    layoutRole.setVisibility(View.VISIBLE);

		    // create consumer
		    if(AppFeatures.roleStyle1)
				consumer = new ConsumerChannel();
		    else
		    	consumer = new ConsumerChannel();
		    
			// The consumer channel opened here is closed in onDestroy.
			consumer.open(this, null, "Consumer");
			
			// find Role rows
			rows = new RowHolder[21];
			for (int i = 0; i < rows.length; i++)
				rows[i] = new RowHolder();

			// Index i binds to the textRoleSystem view with the two-digit suffix i, so row 0 is
			// textRoleSystem00.
			rows[20].numberView = (TextView) findViewById(R.id.textRoleSystem20);
			rows[19].numberView = (TextView) findViewById(R.id.textRoleSystem19);
			rows[18].numberView = (TextView) findViewById(R.id.textRoleSystem18);
			rows[17].numberView = (TextView) findViewById(R.id.textRoleSystem17);
			rows[16].numberView = (TextView) findViewById(R.id.textRoleSystem16);
			rows[15].numberView = (TextView) findViewById(R.id.textRoleSystem15);
			rows[14].numberView = (TextView) findViewById(R.id.textRoleSystem14);
			rows[13].numberView = (TextView) findViewById(R.id.textRoleSystem13);
			rows[12].numberView = (TextView) findViewById(R.id.textRoleSystem12);
			rows[11].numberView = (TextView) findViewById(R.id.textRoleSystem11);
			rows[10].numberView = (TextView) findViewById(R.id.textRoleSystem10);
			rows[9].numberView = (TextView) findViewById(R.id.textRoleSystem09);
			rows[8].numberView = (TextView) findViewById(R.id.textRoleSystem08);
			rows[7].numberView = (TextView) findViewById(R.id.textRoleSystem07);
			rows[6].numberView = (TextView) findViewById(R.id.textRoleSystem06);
			rows[5].numberView = (TextView) findViewById(R.id.textRoleSystem05);
			rows[4].numberView = (TextView) findViewById(R.id.textRoleSystem04);
			rows[3].numberView = (TextView) findViewById(R.id.textRoleSystem03);
			rows[2].numberView = (TextView) findViewById(R.id.textRoleSystem02);
			rows[1].numberView = (TextView) findViewById(R.id.textRoleSystem01);
			rows[0].numberView = (TextView) findViewById(R.id.textRoleSystem00);

			
			// find Role containers for visibility
			if(AppFeatures.roleStyle1){
			
				// Style 1 puts rows in pairs, from rows 1 and 2 in layoutRole01 up to rows 19 and
				// 20 in layoutRole10, with row 0 alone. refreshRows relies on this sharing when it
				// decides whether to collapse a container.
				rows[20].container = (LinearLayout) findViewById(R.id.layoutRole10);
				rows[19].container = (LinearLayout) findViewById(R.id.layoutRole10);
	
				rows[18].container = (LinearLayout) findViewById(R.id.layoutRole09);
				rows[17].container = (LinearLayout) findViewById(R.id.layoutRole09);
	
				rows[16].container = (LinearLayout) findViewById(R.id.layoutRole08);
				rows[15].container = (LinearLayout) findViewById(R.id.layoutRole08);
	
				rows[14].container = (LinearLayout) findViewById(R.id.layoutRole07);
				rows[13].container = (LinearLayout) findViewById(R.id.layoutRole07);
	
				rows[12].container = (LinearLayout) findViewById(R.id.layoutRole06);
				rows[11].container = (LinearLayout) findViewById(R.id.layoutRole06);
	
				rows[10].container = (LinearLayout) findViewById(R.id.layoutRole05);
				rows[9].container = (LinearLayout) findViewById(R.id.layoutRole05);
	
				rows[8].container = (LinearLayout) findViewById(R.id.layoutRole04);
				rows[7].container = (LinearLayout) findViewById(R.id.layoutRole04);
	
				rows[6].container = (LinearLayout) findViewById(R.id.layoutRole03);
				rows[5].container = (LinearLayout) findViewById(R.id.layoutRole03);
	
				rows[4].container = (LinearLayout) findViewById(R.id.layoutRole02);
				rows[3].container = (LinearLayout) findViewById(R.id.layoutRole02);
	
				rows[2].container = (LinearLayout) findViewById(R.id.layoutRole01);
				rows[1].container = (LinearLayout) findViewById(R.id.layoutRole01);
	
				rows[0].container = (LinearLayout) findViewById(R.id.layoutRole00);

				// Style 1 sets no secondary title and leaves secondaryTitle null, which
				// applyFontSizes checks for.
				primaryTitle = (TextView) findViewById(R.id.textRoleSystemTitle1);
				
			}else{
				
				// Style 2 gives each row its own container, numbered like its index.
				rows[20].container = (LinearLayout) findViewById(R.id.layoutRole20);
				rows[19].container = (LinearLayout) findViewById(R.id.layoutRole19);
	
				rows[18].container = (LinearLayout) findViewById(R.id.layoutRole18);
				rows[17].container = (LinearLayout) findViewById(R.id.layoutRole17);
	
				rows[16].container = (LinearLayout) findViewById(R.id.layoutRole16);
				rows[15].container = (LinearLayout) findViewById(R.id.layoutRole15);
	
				rows[14].container = (LinearLayout) findViewById(R.id.layoutRole14);
				rows[13].container = (LinearLayout) findViewById(R.id.layoutRole13);
	
				rows[12].container = (LinearLayout) findViewById(R.id.layoutRole12);
				rows[11].container = (LinearLayout) findViewById(R.id.layoutRole11);
	
				rows[10].container = (LinearLayout) findViewById(R.id.layoutRole10);
				rows[9].container = (LinearLayout) findViewById(R.id.layoutRole09);
	
				rows[8].container = (LinearLayout) findViewById(R.id.layoutRole08);
				rows[7].container = (LinearLayout) findViewById(R.id.layoutRole07);
	
				rows[6].container = (LinearLayout) findViewById(R.id.layoutRole06);
				rows[5].container = (LinearLayout) findViewById(R.id.layoutRole05);
	
				rows[4].container = (LinearLayout) findViewById(R.id.layoutRole04);
				rows[3].container = (LinearLayout) findViewById(R.id.layoutRole03);
	
				rows[2].container = (LinearLayout) findViewById(R.id.layoutRole02);
				rows[1].container = (LinearLayout) findViewById(R.id.layoutRole01);
	
				rows[0].container = (LinearLayout) findViewById(R.id.layoutRole00);

				primaryTitle = (TextView) findViewById(R.id.textRoleSystemTitle1);
				secondaryTitle = (TextView) findViewById(R.id.textRoleSystemTitle2);
				
			}
			
			// Every container except row 0's starts collapsed until refreshRows reveals the rows
			// that have numbers.
			for (int i = 1; i < rows.length; i++)
				rows[i].container.setVisibility(View.GONE);
			
			// The border layout gets the border color, and a long press on it opens the close
			// prompt.
			layoutRole = (LinearLayout) findViewById(R.id.layoutBorderRole);
			layoutRole.setBackgroundColor(borderColor);
			
			layoutRole.setOnLongClickListener(new CloseOnLongClickListener());

			// ... change state 
	    	if(AppSettings2.lastScreen  != 1){
		    	// change State
		    	AppSettings2.lastScreen = 1;
		    	// Screen id 1 is saved only when it differs from the stored one.
		    	AppSettings2.save();
	    	}
	    	
		} catch (Exception e) {
			ArbGlobal.addError("Acc690",e);
		}
    	
    	// This runs even if the setup above failed partway; its own try block logs any resulting
    	// error.
    	applyFontSizes();
    	
		Handler handler = new Handler();
		// Timer.schedule takes milliseconds, so the first run comes after roleRefreshDelay tenths
		// of a second; a delay of 10 gives 1000 ms. The Handler is created here on the UI thread,
		// so it is bound to that thread's looper.
		new Timer().schedule(new RefreshTask( this,handler), 100 *  AppFeatures.roleRefreshDelay);
		
		onScreenReady();
	}
	
	@Override
	public final void onDestroy() {

		try {
			// Clears the running flag and closes the consumer. The null check covers onCreate
			// failing before the consumer was created.
			running = false;

			if (consumer != null) {
				consumer.close();
			}

			super.onDestroy();

		} catch (Exception e) {
			ArbGlobal.addError("Acc691",e);
		}
	}

	/**
	 * The base size is 25, 33 or 41 for a Small, Medium or any other setting, plus 5 for each
	 * shown row under 10. Medium with roleRows 4 gives 33 + 5 × 6 = 63, while roleRows of 10 or
	 * more adds nothing. Titles and rows all use this size in bold, based on the primary title's
	 * typeface.
	 */
	public final void applyFontSizes() {

		try {
			Typeface tf = primaryTitle.getTypeface();
			int fontSize = 0;

			if(AppSettings2.fontSize == FontSize.Small){

				fontSize = 25 ;

			}else if(AppSettings2.fontSize == FontSize.Medium){

				fontSize = 33 ;

			}else{

				fontSize = 41 ;

			}
			
			// bigger text when fewer rows are shown
			int counter = 10 - AppFeatures.roleRows ;
			if(counter > 0)
				fontSize = fontSize + (5 * counter);
			
			// rows
			for (int i = 0; i < rows.length; i++)
				rows[i].numberView.setTextSize(fontSize);

			// titles
				primaryTitle.setTextSize(fontSize);
				primaryTitle.setTypeface(tf, Typeface.BOLD);
				
				if(secondaryTitle != null){
					secondaryTitle.setTextSize(fontSize);
					secondaryTitle.setTypeface(tf, Typeface.BOLD);
				}

			// rows
			for (int i = 0; i < rows.length; i++) {
				rows[i].numberView.setTypeface(tf, Typeface.BOLD);
			}

			// Row 0 starts white on blue and larger: fontSize + 10 in style 1, or six times
			// fontSize in style 2, so 63 becomes 73 or 378.
			rows[0].numberView.setTextColor(Color.WHITE);
			rows[0].numberView.setBackgroundColor(Color.BLUE);
			
			if(AppFeatures.roleStyle1)
				rows[0].numberView.setTextSize(fontSize + 10);
	    	else
	    		rows[0].numberView.setTextSize(fontSize * 6);

		} catch (Exception e) {
			ArbGlobal.addError("Acc690",e);
		}
	}
	
	
	
	/**
	 * A long press on the border opens the close prompt and consumes the event by returning true.
	 */
	public final class CloseOnLongClickListener implements View.OnLongClickListener {
		
		@Override
		public final boolean onLongClick(View v) {
		
			showMessageCloseWindow();
			
			return true;
		}
		
	}

}
