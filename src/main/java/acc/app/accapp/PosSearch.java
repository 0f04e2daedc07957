/*
 * Price-check screen that looks up a material from a typed or scanned barcode, code or name, or
 * from a search dialog, and shows its name, unit, notes, price and image. onCreate wires the views
 * and listeners, reads the price column and the display currency, and then shows a first material.
 * findMaterial turns the input into a material GUID and a unit index, and loadMaterial uses that
 * index to pick the matching price and unit columns. finish only closes the screen once
 * finishAllowed is set: outside full-screen POS mode, after a long press on the image or name, or
 * when setup fails.
 */
package acc.app.accapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.account.R;

public class PosSearch extends acc.db.arbdatabase.BaseActivity
{
	// variables
	public acc.db.arbdatabase.ArbDBEditPos barcodeEdit;
	public TextView nameText, latinNameText, priceText, unityText;
	public TextView notesText;
	public ImageView materialImage;
	public ImageView logoImage;
	public arb.mhm.arbstandard.ArbViewLCD lcdView;
	/**
	 * Index 0 makes loadMaterial's CASE fall to its else branch, which selects the base price
	 * column and the Unity column.
	 */
	public static final int defaultIndex = 0;
	/**
	 * onCreate replaces priceColumn from the settings, and loadCurrency replaces currencyGuid,
	 * before any material is loaded.
	 */
	public String priceColumn = "PriceNull", currencyGuid = "00000000-0000-0000-0000-000000000000";
	public String currencyCode = "";
	/**
	 * Every displayed price is divided by this rate. It stays 1 when the settings name no
	 * currency, or when the currency lookup throws before the rate is assigned.
	 */
	public double currencyRate = 1;
	/**
	 * Gate checked by the finish override; while it is false, closing the screen is ignored.
	 */
	public boolean finishAllowed = false;
	/**
	 * Only assigned in the full-screen branch of onCreate. Otherwise it stays 0, so
	 * onWindowFocusChanged never reapplies the system UI flags.
	 */
	public int sdkVersion;

	// ----------------------------------------------------------------------------------------------------
	// ---------------------------- Event Handlers
	// ----------------------------------------------------------------------------------------------------

	public final class CloseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Goes through the overridden finish, so this close button does nothing until
			// finishAllowed is true.
			finish();
		}
	}

	public final class BarcodeKeyListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, android.view.KeyEvent event)
		{
			try
			{
				// Only key-down events are handled, so one Enter press runs one lookup rather than
				// one for the press and one for the release.
				if(event.getAction() != android.view.KeyEvent.ACTION_DOWN) return false;

				if(keyCode == android.view.KeyEvent.KEYCODE_ENTER)
				{
					String barcode = barcodeEdit.getStr().trim();
					findMaterial(barcode);

					return true; // to consume handling
				}
			}
			catch(Exception ex)
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc294", ex);
			}

			// Other keys and failed lookups return false, so the edit field keeps its normal key
			// handling.
			return false;
		}
	}

	public final class BarcodeListener implements acc.db.arbdatabase.ArbDBEditPos.BarcodeScanListener
	{
		@Override
		public void onScan(String barcode)
		{
			try
			{
				// The scanner hands over the raw code; findMaterial does the parsing and the
				// lookup.
				findMaterial(barcode);
			}
			catch(Exception ex)
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc294", ex);
			}
		}
	}

	public final class ScanClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Request code 6 is the case that onActivityResult matches to read the scan result.
			acc.db.arbdatabase.AppContext.startScan(PosSearch.this, 6);
		}
	}

	public final class SearchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ProductSearchDialog dialog = new ProductSearchDialog(PosSearch.this, priceColumn, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
			dialog.resultListener = new ProductSearchDialog.SearchResultListener()
			{
				@Override
				public void onResult(String guid)
				{
					// A material picked in the dialog is shown with index 0, that is, its base
					// price and unit.
					loadMaterial(defaultIndex, guid);
				}
			};
		}
	}

	public final class LongClickCloseListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View arg0)
		{
			// A long press is what allows closing in full-screen mode; the flag is set before the
			// close prompt is shown.
			finishAllowed = true;
			showMessageCloseWindow();
			return true;
		}
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		try
		{
			switch(requestCode)
			{
				case 6:

					if(resultCode == Activity.RESULT_OK)
					{
						// The scanner returns its code in the SCAN_RESULT extra, trimmed here
						// before use.
						String barcode = intent.getStringExtra("SCAN_RESULT").trim();
						// A failure while filling the edit field is logged on its own, so the
						// lookup below still runs.
						try
						{
							barcodeEdit.setText(barcode);
						}
						catch(Exception ex)
						{
							arb.mhm.arbstandard.ArbGlobal.addError("Acc294", ex);
						}
						findMaterial(barcode);
					}
					else if(resultCode == Activity.RESULT_CANCELED)
					{
						showMes(R.string.cancel_barcode);
					}

					break;
			}
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc347", ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Both layouts must contain every view ID looked up below, or setup falls into the
			// catch that closes the screen.
			if(acc.db.arbdatabase.GeneralSettings.isLandscape) setContentView(R.layout.pos_materials_landscape);
			else setContentView(R.layout.pos_materials_portrait);

			setLayoutColorAndLang();

			TextView titleView = (TextView)findViewById(R.id.textTitle);
			titleView.setText(acc.db.arbdatabase.AppContext.getResText(R.string.search_window));
			titleView.setOnClickListener(new acc.db.arbdatabase.BaseActivity.TitleClickListener());
			titleView.setOnLongClickListener(new acc.db.arbdatabase.BaseActivity.TitleLongClickListener());
			ImageView closeButton = (ImageView)findViewById(R.id.imageMenu);
			closeButton.setOnClickListener(new CloseClickListener());

			barcodeEdit = (acc.db.arbdatabase.ArbDBEditPos)findViewById(R.id.editBarcode);
			barcodeEdit.setOnKeyListener(new BarcodeKeyListener());
			barcodeEdit.setOnSetBarcode(new BarcodeListener());
			ImageView scanButton = (ImageView)findViewById(R.id.imageBarcode);
			scanButton.setOnClickListener(new ScanClickListener());
			ImageView searchButton = (ImageView)findViewById(R.id.imageSearch);
			searchButton.setOnClickListener(new SearchClickListener());

			nameText = (TextView)findViewById(R.id.textName);
			latinNameText = (TextView)findViewById(R.id.textLatinName);
			priceText = (TextView)findViewById(R.id.textPrice);
			unityText = (TextView)findViewById(R.id.textUnity);
			notesText = (TextView)findViewById(R.id.textNotes);
			materialImage = (ImageView)findViewById(R.id.imageMat);
			logoImage = (ImageView)findViewById(R.id.imageLogo);
			lcdView = (arb.mhm.arbstandard.ArbViewLCD)findViewById(R.id.viewLCD);

			materialImage.setOnLongClickListener(new LongClickCloseListener());
			nameText.setOnLongClickListener(new LongClickCloseListener());

			// The base price column name comes from the settings; loadMaterial also appends 2 to 5
			// to it for the other units.
			priceColumn = acc.db.arbdatabase.AppSettings.priceFields[acc.db.arbdatabase.GeneralSettings.priceIndex];

			// loadCurrency must run before loadMaterial, because the price shown uses currencyRate
			// and currencyCode.
			startSetting();
			applyTextSizes();
			loadCurrency();

			// load first material
			String guid = acc.db.arbdatabase.AppContext.getDB().getValueGuid("Materials", "GUID", "Number < 10");
			// Shows the material whose Number is below 10. If that GUID has no row visible to the
			// POS, the fields stay as laid out.
			loadMaterial(defaultIndex, guid);

			new core.BackgroundLoader(this).start();

			// Full screen applies only in app mode 5 with the full-screen setting; in every other
			// case closing is allowed at once.
			if((core.AppState.appMode == 5) && acc.db.arbdatabase.GeneralSettings.isFullScreen)
			{
				// full screen mode
				try
				{
					sdkVersion = android.os.Build.VERSION.SDK_INT;
					// The same flags are applied again in onWindowFocusChanged when the window
					// regains focus.
					getWindow().getDecorView().setSystemUiVisibility(5894);

					View contentView = getWindow().getDecorView();
					contentView.setOnSystemUiVisibilityChangeListener(new core.SystemUiListener(contentView));
				}
				catch(Exception ex)
				{
					arb.mhm.arbstandard.ArbGlobal.addError("Acc334", ex);
				}
			}
			else
			{
				finishAllowed = true;
			}
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc334", ex);
			// After a setup failure closing is allowed first, so that errorSettingClose can
			// actually finish the activity.
			finishAllowed = true;
			errorSettingClose();
		}
	}

	public final void applyTextSizes()
	{
		try
		{
			// store settings
			Typeface tf = nameText.getTypeface();
			// The name's original color and typeface are captured before resizing, so the name and
			// Latin name keep them while gaining bold.
			ColorStateList colors = nameText.getTextColors();

			// Sizes by setting: Small gives 30 for the names and unit, 60 for the price and 20 for
			// notes; Medium gives 40, 80 and 30; any other value gives 50, 100 and 40.
			if(acc.db.arbdatabase.GeneralSettings.fontSize == acc.db.arbdatabase.FontSize.Small)
			{
				nameText.setTextSize(30);
				latinNameText.setTextSize(30);
				priceText.setTextSize(60);
				unityText.setTextSize(30);
				notesText.setTextSize(20);
			}
			else if(acc.db.arbdatabase.GeneralSettings.fontSize == acc.db.arbdatabase.FontSize.Medium)
			{
				nameText.setTextSize(40);
				latinNameText.setTextSize(40);
				priceText.setTextSize(80);
				unityText.setTextSize(40);
				notesText.setTextSize(30);
			}
			else
			{
				nameText.setTextSize(50);
				latinNameText.setTextSize(50);
				priceText.setTextSize(100);
				unityText.setTextSize(50);
				notesText.setTextSize(40);
			}

			// set settings
			nameText.setTextColor(colors);
			latinNameText.setTextColor(colors);
			// The price and notes get fixed colors instead of the captured ones.
			priceText.setTextColor(0xFF1901FF);
			notesText.setTextColor(0xFF009640);
			nameText.setTypeface(tf, Typeface.BOLD);
			latinNameText.setTypeface(tf, Typeface.BOLD);
			priceText.setTypeface(tf, Typeface.BOLD);
			notesText.setTypeface(tf, Typeface.BOLD);
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc949", ex);
		}
	}

	public final void loadCurrency()
	{
		// Each call resets to the settings currency, the main currency's code and a rate of 1
		// before any lookup.
		currencyGuid = acc.db.arbdatabase.GeneralSettings.currencyGuid;
		currencyCode = acc.db.arbdatabase.AppContext.mainCurrency.code;
		currencyRate = 1;

		// With a null currency GUID, the main currency code and rate 1 are kept.
		if(!acc.db.arbdatabase.AppContext.isNullGuid(currencyGuid))
		{
			try
			{
				// code
				String condition = " GUID = '" + currencyGuid + "'";
				// The code is read from the Currency row with that GUID, and defaults to an empty
				// string when there is no row.
				currencyCode = acc.db.arbdatabase.AppContext.getDB().getValueStr("Currency", "Code", condition, "");

				// rate
				currencyRate = acc.db.arbdatabase.AppContext.getCurrencyRate(currencyGuid, "");
			}
			catch(Exception ex)
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc1199", ex);
			}
		}
	}

	public final void loadMaterial(int index, String guid)
	{
		try
		{
			// The CASE on index picks the unit's columns. Index 1 reads priceColumn followed by 2
			// and Unit2, up to index 4, which reads the suffix 5 and Unit5. Any other index reads
			// priceColumn and Unity. Only rows with both IsView and IsViewPos set match.
			String sql = "select " + "GUID, Name, LatinName, Notes, GroupGUID, " + " Case " + index + "" + "   When 1 then " + priceColumn + "2" + "   When 2 then " + priceColumn + "3" + "   When 3 then " + priceColumn + "4" + "   When 4 then " + priceColumn + "5" + "   else " + priceColumn + " end as Price, " + " Case " + index + "" + "   When 1 then Materials.Unit2 " + "   When 2 then Materials.Unit3 " + "   When 3 then Materials.Unit4 " + "   When 4 then Materials.Unit5 " + "   else Materials.Unity " + " end as Unity, " + " CurrencyGUID, CurrencyVal" + " from Materials " + " where (IsView = 1) and (IsViewPos = 1) " + " and (GUID = '" + guid + "') ";

			arb.mhm.arbsqlserver.ArbDbCursor cursor = null;

			try
			{
				cursor = acc.db.arbdatabase.AppContext.getDB().rawQuery(sql);
				cursor.moveToFirst();

				// When no row matches, every view keeps the previous material's values.
				if(!cursor.isAfterLast())
				{
					String name = cursor.getStr("Name");
					String latinName = cursor.getStr("LatinName");
					String unity = cursor.getStr("Unity");
					String notes = cursor.getStr("Notes");
					double price = cursor.getDouble("Price");

					nameText.setText(name);
					latinNameText.setText(latinName);
					unityText.setText(unity);
					notesText.setText(notes);

					// The Latin name is hidden when it equals the name, and notes or unit are
					// hidden when they are empty.
					if(name.equals(latinName)) latinNameText.setVisibility(View.GONE);
					else latinNameText.setVisibility(View.VISIBLE);
					if(notes.equals("")) notesText.setVisibility(View.GONE);
					else notesText.setVisibility(View.VISIBLE);
					if(unity.equals("")) unityText.setVisibility(View.GONE);
					else unityText.setVisibility(View.VISIBLE);

					// currency calc
					if(acc.db.arbdatabase.GeneralSettings.useMaterialCurrency)
					{
						// With material currencies on, the stored price is first converted from
						// the material's own currency and rate.
						String matCurrencyGuid = cursor.getGuid("CurrencyGUID");
						double matCurrencyRate = cursor.getDouble("CurrencyVal");
						price = acc.db.arbdatabase.AppContext.convertCurrency(matCurrencyGuid, price, matCurrencyRate);
					}

					// currency exchange
					price = price / currencyRate;

					// rounding
					price = acc.db.arbdatabase.AppContext.roundPrice(currencyGuid, price);

					// price
					String priceStr = core.AppState.formatNumber(price, false);
					// The price is then divided by currencyRate and rounded for the display
					// currency. For example, 100 with a rate of 4 becomes 25, shown followed by
					// the currency code.
					priceText.setText(priceStr + " " + currencyCode);

					// image
					android.graphics.Bitmap matBitmap = acc.db.arbdatabase.BackupStorage.getCachedImage(guid);
					// The image falls back from the cache, to loading it from storage, to the
					// logo; it is hidden only when all three give null.
					if(matBitmap == null) matBitmap = acc.db.arbdatabase.BackupStorage.loadImage(guid, true);
					if(matBitmap == null) matBitmap = core.AppImages.getLogo(false);
					if(matBitmap != null)
					{
						materialImage.setImageBitmap(matBitmap);
						materialImage.setVisibility(View.VISIBLE);
					}
					else
					{
						materialImage.setVisibility(View.GONE);
					}
				}
			}
			finally
			{
				// The cursor is closed in finally, even when filling the views throws.
				if(cursor != null) cursor.close();
			}
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc1200", ex);
		}
	}

	public final boolean findMaterial(String barcode)
	{
		try
		{
			acc.db.arbdatabase.ParsedBarcode parsedBarcode = acc.db.arbdatabase.BarcodeParser.parse(barcode);
			// The parsed code replaces the input only when the parser extracted a non-empty code;
			// otherwise the raw input is used.
			if(!parsedBarcode.code.equals("")) barcode = parsedBarcode.code;

			String qtyCondition = "";
			// The in-stock filter is added to both the barcode lookup and the code or name lookup.
			if(Flags.isOnlyInStock()) qtyCondition = " and (Qty > 0) ";

			barcode = barcode.trim();

			// Blank input returns false without touching the edit field.
			if(!barcode.equals(""))
			{
				// quotes doubled for the SQL literal
				String sqlBarcode = barcode.replace("'", "''");

				// find by barcode
				String condition = "(IsView = 1) and (IsViewPos = 1) and (Barcode = '" + sqlBarcode + "' or Barcode2 = '" + sqlBarcode + "' or Barcode3 = '" + sqlBarcode + "' or Barcode4 = '" + sqlBarcode + "' or Barcode5 = '" + sqlBarcode + "') " + qtyCondition;
				// The first lookup matches the input against any of the five barcode columns.
				String guid = acc.db.arbdatabase.AppContext.getDB().getValueGuid("Materials", "GUID", condition);

				if(!guid.equals("00000000-0000-0000-0000-000000000000"))
				{
					// find index
					int index = 0;
					// The matched row's barcodes are read again to learn which column matched,
					// because that decides the unit and price shown.
					String sql = " select " + "DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5 " + " from Materials " + " where GUID = '" + guid + "' ";
					arb.mhm.arbsqlserver.ArbDbCursor cursor = null;

					try
					{
						cursor = acc.db.arbdatabase.AppContext.getDB().rawQuery(sql);
						cursor.moveToFirst();

						if(!cursor.isAfterLast())
						{
							String barcode2 = cursor.getStr("Barcode2");
							String barcode3 = cursor.getStr("Barcode3");
							String barcode4 = cursor.getStr("Barcode4");
							String barcode5 = cursor.getStr("Barcode5");

							// The checks run Barcode2 through Barcode5 in order, and the first
							// exact match wins. A match only in Barcode keeps index 0. A code
							// stored in both Barcode and Barcode2 gives index 1.
							if(barcode2.equals(barcode)) index = 1;
							else if(barcode3.equals(barcode)) index = 2;
							else if(barcode4.equals(barcode)) index = 3;
							else if(barcode5.equals(barcode)) index = 4;
						}
					}
					finally
					{
						if(cursor != null) cursor.close();
					}

					loadMaterial(index, guid);
					// On success the input is cleared, ready for the next scan.
					barcodeEdit.setText("");

					// success
					return true;
				}
				else
				{
					// find by code or name
					condition = "(IsView = 1) and (IsViewPos = 1) and (UPPER(Code) = '" + sqlBarcode.toUpperCase() + "' or UPPER(Name) = '" + sqlBarcode.toUpperCase() + "' or UPPER(LatinName) = '" + sqlBarcode.toUpperCase() + "')" + qtyCondition;
					// The fallback is a case-insensitive match on Code, Name or LatinName, and its
					// result is always shown with index 0.
					guid = acc.db.arbdatabase.AppContext.getDB().getValueGuid("Materials", "GUID", condition);

					if(!guid.equals("00000000-0000-0000-0000-000000000000"))
					{
						loadMaterial(0, guid);
						barcodeEdit.setText("");

						// success
						return true;
					}
					else
					{
						// When nothing matches, the text is selected, so the next typing or scan
						// replaces it.
						barcodeEdit.selectAll();
					}
				}
			}
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc401", ex);
		}

		// Returns false for blank input, no match, or a thrown exception.
		return false;
	}

	@Override
	public boolean quit()
	{
		quitFinish();
		return true;
	}

	@Override
	public void finish()
	{
		// Until finishAllowed is set, every finish call, including the close button's, is ignored
		// and the activity stays open.
		if(finishAllowed) super.finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		try
		{
			// The flags are reapplied only after the full-screen branch recorded sdkVersion at
			// KitKat or above, and only when focus is gained.
			if((sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) && hasFocus)
			{
				getWindow().getDecorView().setSystemUiVisibility(5894);
			}
		}
		catch(Exception ex)
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc334", ex);
		}
	}

	@Override
	public void startSetting()
	{
		// logo
		android.graphics.Bitmap img = core.AppImages.getLogo(true);
		// With no logo bitmap, the logo view keeps whatever image the layout gives it.
		if(img != null) logoImage.setImageBitmap(img);

		lcdView.text = acc.db.arbdatabase.GeneralSettings.lcdText;
		// An empty LCD text hides the whole LCD layout instead of running the scroller.
		if(!lcdView.text.equals(""))
		{
			lcdView.timeMove = 50;
			lcdView.rowCount = 16;
			lcdView.running = true;
			// The scroll direction is set from whether the text is Arabic.
			lcdView.isRight = arb.mhm.arbstandard.ArbInfo.isWordArabic(lcdView.text);

			lcdView.lightOff = 0xFF47212C;
			lcdView.lightOn = 0xFF00FF00;
			// Restarted after all its settings are assigned, so that it runs with the new values.
			lcdView.restart();
		}
		else
		{
			View lcdLayout = findViewById(R.id.layoutLCD);
			lcdLayout.setVisibility(View.GONE);
		}
	}
}
