/*
 * Shows each non-default currency's rate as of a chosen date and lets the user record a new rate
 * for that date. Changing the date, tapping refresh or saving calls reload, which builds a fresh
 * ExchangeCurrenciesAdapter on a worker thread and installs it on the UI thread. Tapping a row
 * copies that currency and its rate into the spinner and the rate box. Saving deletes any bulletin
 * for the selected currency and date, inserts the new one and reloads. The reloadSeq counter is
 * shared between reload and the callbacks it posts, so overlapping reloads cannot install an older
 * list.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ExchangeCurrencies extends ArbDbStyleActivity {
	private ExchangeCurrenciesAdapter adapter;
	private ListView listView;
	public CalendarEdit editDate;
	private CurrencySpinner spinnerCurrency;
	private ArbDBEditTotal editTie;
	/**
	 * Bumped on the UI thread by each reload; a finished worker installs its adapter only if its
	 * number is still the latest. For example, if reloads 1 and 2 overlap and 1 finishes last, it
	 * sees 1 != 2 and is dropped.
	 */
	private int reloadSeq;
	
	public class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reload();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_currencies);

		try {
		    int LayoutMainID = R.id.layout_main;
			Global.setLayoutLang(this, LayoutMainID);
			Global.setColorLayout(this, LayoutMainID, true);
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());
			
			imageMenu = (ImageView) findViewById(R.id.imageRefresh);
			imageMenu.setOnClickListener(new refresh_click());

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this, true, false);
			
			editTie = (ArbDBEditTotal) findViewById(R.id.editTie);
           
			listView = (ListView)findViewById(R.id.listTree);
		    TextView textTitle = (TextView)findViewById(R.id.textTitle);
		    textTitle.setText(Global.getLang( R.string.exchange_rates_bulletin));
            
            // Any change to the date text starts a new reload, so several quick edits start
            // several workers and only the last one's list is shown.
            editDate.addTextChangedListener( new TextWatcher() {
				public void afterTextChanged(Editable s) {
					reload();
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
            });
            
            reload();
            // The adapter field and the list's adapter are set together in one UI-thread step, so
            // a clicked position always indexes the rows of the adapter being shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						adapter.selectRow = position;
						spinnerCurrency.setGUID(adapter.rows[position].GUID);
						// The rate is written in price format so the save button can read it back
						// with getDouble.
						editTie.setText(ArbDbFormat.price(adapter.rows[position].Tie));
						adapter.refresh();
					} catch (Exception e) {
						Global.addError("Acc346", e);
					}
				}
            	
            });

        	ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
        	butSave.setImage(this, R.drawable.but_save);
        	butSave.setOnClickListener(new save_clicker());
        	
		} catch (Exception e) {
			Global.addError("Acc798", e);
		}

	}

	
	/**
	 * The date is read on the UI thread before the worker starts. The adapter's queries run off
	 * the UI thread, and only setAdapter is posted back. Only the latest call replaces the adapter field.
	 */
	public void reload() {
		final String date = editDate.getDate();
		final int seq = ++reloadSeq;
		final ProgressDialog dialog = ProgressDialog.show(ExchangeCurrencies.this, "", 
                Global.getLang( R.string.loading_please_wait), true);
		
		new Thread() {
			public void run() {
				try {
					final ExchangeCurrenciesAdapter built = new ExchangeCurrenciesAdapter(ExchangeCurrencies.this, date);
					runOnUiThread(new Runnable() {
						public void run() {
							// A newer reload has started since this one, so its result is
							// discarded.
							if (seq != reloadSeq) return;
							adapter = built;
							listView.setAdapter(built);
						}
					});
				} catch (Exception e) {
					Global.addError("Acc346", e);
				} finally {
					// Closes the progress dialog whether building the adapter succeeded or threw.
					dialog.cancel();
				}
			}
		}.start();
	}
	
    private static String sqlText(String value) {
        // Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
        // a''b; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
			try {
				double tie = editTie.getDouble();
				// A rate of zero writes nothing and does not reload.
				if(tie == 0) return;
				
				String date = editDate.getDate();
				
				// replace any bulletin of this currency for the same date
				String sql = "delete from CurrencyBulletin where Date = '" + sqlText(date) + "' and CurrencyGUID = '" + spinnerCurrency.getGUID() + "'";
				Global.con().execute(sql);
				
				sql = " insert into CurrencyBulletin "
					        + " (GUID, CurrencyGUID, CurrencyVal, Date, ModifiedDate, UserGUID) "
					        + " values "
					        + " (?, ?, ?, ?, ?, ?) ";

				// The insert binds its values as parameters; it gets a new GUID each time and uses
				// the same date string as the delete above.
				ArbDbStatement stmt = Global.con().compileStatement(sql);
				stmt.bindGuid(1, Global.newGuid());
				stmt.bindGuid(2, spinnerCurrency.getGUID());
				stmt.bindDouble(3, tie);
				stmt.bindDate(4, date);
				stmt.bindDateTime(5, Global.getDateTimeNow());
				stmt.bindGuid(6, Global.userGUID);
				stmt.executeInsert();
				
				// Reloading shows the saved rate; since its bulletin date matches the chosen date,
				// that row is drawn in black.
				reload();
		
			} catch (Exception e) {
				Global.addError("Acc346", e);
			}
        }
    }

	
}
