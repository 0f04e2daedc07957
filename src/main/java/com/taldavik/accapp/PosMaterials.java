/*
 * Shows a single material on a customer-facing screen: its name, Latin name, price, unit, notes
 * and picture, found from typed or scanned input or picked from a search dialog. onCreate wires
 * the views, picks the price column, then calls startSetting for the logo and scrolling LCD
 * message and loadFontMat for text styling. It then shows an initial material and delays focus to
 * the barcode field. searchBarcode turns input into a material GUID plus the barcode slot that
 * matched, and showMaterial uses that slot to choose which price and unit columns to display.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbViewLCD;

public class PosMaterials extends ArbDbStyleActivity {
	public ArbDBEditText editBarcode;
	private ImageView imageMat, imageLogo;
	private TextView textName, textLatinName, textPrice, textUnity, textNotes;
	/**
	 * Base name of the price column; showMaterial appends 2 to 5 to it for the alternate barcode
	 * slots. It is replaced in onCreate before the first query uses it.
	 */
	public String priceField = "PriceNull";	
	private ArbViewLCD viewLCD1;
	/**
	 * Appended after every formatted price; empty until onCreate reads the database default.
	 */
	public String currencyCode = "";
	 //------------------------------------------------------------------------------
    // OnCreate
    //------------------------------------------------------------------------------
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_materials);
        
        // All setup after the layout shares one try, so a failure is logged and the steps after it
        // are skipped, leaving the later views unset.
        try {
	    	Global.setLayoutLang(this, R.id.layout_main);
	    	
	    	// title

	    	TextView textTitle = (TextView) findViewById(R.id.textTitle);
		    textTitle.setText(Global.getLang(R.string.search_window));
		    textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

		    ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());

            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            // Enter in this field runs searchBarcode through barcode_enter.
            editBarcode.setOnKeyListener(new barcode_enter());

            (findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());
            (findViewById(R.id.imageSearch)).setOnClickListener(new search_click());

	        Global.setColorLayout(this, R.id.layout_main, true);

	        // data
	        
	        textName = (TextView) findViewById(R.id.textName);
	        textLatinName = (TextView) findViewById(R.id.textLatinName);
	        textPrice = (TextView) findViewById(R.id.textPrice);
	        textUnity = (TextView) findViewById(R.id.textUnity);
	        textNotes = (TextView) findViewById(R.id.textNotes);
	        
	        imageMat = (ImageView) findViewById(R.id.imageMat);
	        imageLogo = (ImageView) findViewById(R.id.imageLogo);
        
            viewLCD1 = (ArbViewLCD)findViewById(R.id.viewLCD);
	        
	        // interface
	        
	        priceField = Global.getPriceField(Setting.indexPriceScreen);

            startSetting();
	        
	        // Must follow the view lookups, because it reads and restyles textName and the other
	        // text views.
	        loadFontMat();
	        
	        // Set before the first showMaterial call so the first price already carries the
	        // currency code.
	        currencyCode = Global.infoDB.CurrencyDefCode;
	        
	        // show
	        
	        showMaterial(Global.conSync().getValueGuid("Materials", "GUID", "Number < 10"), 0);
			
			// Focus is requested on a delay rather than directly here.
			setFocusBarcodeStart();

    	} catch (Exception e) {
    		Global.addError("Acc334", e);
    	}
    }

    //------------------------------------------------------------------------------
    // startSetting
    //------------------------------------------------------------------------------
    @Override
    public void startSetting() {
        // logo

        Bitmap logo = null;

        // Logo priority: the default branch's screen image, then the company image. If both are
        // null, imageLogo keeps whatever the layout gave it.
        if(!Setting.branchDef.equals("00000000-0000-0000-0000-000000000000")) {
            logo = ArbDbSdcard.loadImageSystem(Global.conSync().getValueGuid("Branchs", "ScreenGUID", "GUID = '" + Setting.branchDef + "'"));
        }

        if(logo == null) {
            logo = ArbDbSdcard.loadImageSystem(Setting.companyGUID);
        }

        if(logo != null) {
            imageLogo.setImageBitmap(logo);
        }

        // screen

        viewLCD1.text = Setting.customerMes;

        // An empty customer message hides the whole LCD area; otherwise the message scrolls with
        // fixed timing, rows and colours.
        if(!viewLCD1.text.equals("")) {
            viewLCD1.timeMove = 50;
            viewLCD1.rowCount = 16;

            viewLCD1.running = true;
            // isRight is set from whether the message text is Arabic.
            viewLCD1.isRight = ArbInfo.isWordArabic(viewLCD1.text);

            viewLCD1.lightOff = 0xff47212c;
            viewLCD1.lightOn = 0xff00ff00;

            viewLCD1.restart();
        } else {
            (findViewById(R.id.layoutLCD)).setVisibility(View.GONE);
        }
    }


	//------------------------------------------------------------------------------
    // searchBarcode
    //------------------------------------------------------------------------------
    private boolean searchBarcode(String barBarcode) {
    	// Returns true only when a material was shown. Barcode columns are tried first, then code
    	// and names. The barcode table lookup can substitute another barcode, and an empty result
    	// keeps the input unchanged.
    	try {
    		// barcode
    		
    		String sBarcode = ArbDbMaterials.funGetBarcodeMat(barBarcode);
    		
    		if(!sBarcode.equals("")) {
    			barBarcode = sBarcode;
        	}

            String hide = "";

            // The same quantity filter is appended to both queries, so materials without positive
            // Qty are never matched while the setting is on.
            if(Setting.isMatWarehouseHide) {
                hide = " and (Qty > 0) ";
            }

    		// search
    		
    		int index;
    		String guidMat;
    		
    		// barcode
    		
    		barBarcode = barBarcode.trim();

    		// Blank input skips both lookups and returns false without selecting the field's text.
    		if(!barBarcode.equals("")) {
    			// quotes doubled so the text stays a SQL literal
    			String sqlBarcode = barBarcode.replace("'", "''");

    			// Matches the text exactly against any of the five barcode columns, limited to
    			// materials visible in POS. Any GUID other than the all-zero one counts as found.
    			guidMat = Global.conSync().getValueGuid("Materials", "GUID", "(IsView = 1) and (IsViewPos = 1) and (Barcode = '" + sqlBarcode + "' or Barcode2 = '" + sqlBarcode + "' or Barcode3 = '" + sqlBarcode + "' or Barcode4 = '" + sqlBarcode + "' or Barcode5 = '" + sqlBarcode + "') " + hide);
    			
    			if(!guidMat.equals("00000000-0000-0000-0000-000000000000")) {

                    // unity

                    String sSql = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials where GUID = '" + guidMat + "' ";
                    ArbDbCursor cursor = null;

                    try {
                        cursor = Global.conSync().rawQuery(sSql);

                        // The slot stays 0 when the main Barcode column matched. Otherwise the
                        // first equal column among Barcode2 to Barcode5 sets it to 1 to 4. For
                        // example, input equal to Barcode3 gives 2, and showMaterial then reads
                        // priceField+"3" and Unit3.
                        index = 0;
                        cursor.moveToFirst();

                        if(!cursor.isAfterLast()) {
                            String barcode2 = cursor.getStr("Barcode2");
                            String barcode3 = cursor.getStr("Barcode3");
                            String barcode4 = cursor.getStr("Barcode4");
                            String barcode5 = cursor.getStr("Barcode5");

                            index = 0;

                            if(barcode2.equals(barBarcode)) {
                                index = 1;
                            } else if(barcode3.equals(barBarcode)) {
                                index = 2;
                            } else if(barcode4.equals(barBarcode)) {
                                index = 3;
                            } else if(barcode5.equals(barBarcode)) {
                                index = 4;
                            }
                        }
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }
                    }

                    // show

    				showMaterial(guidMat, index);
    			
    				// Cleared so the next scan starts from an empty field.
    				editBarcode.setText("");

    				return true;
    			}
    			
    			// Name
    			
    			guidMat = Global.conSync().getValueGuid("Materials", "GUID", "(IsView = 1) and (IsViewPos = 1) and (UPPER(Code) = '" + sqlBarcode.toUpperCase() + "' or UPPER(Name) = '" + sqlBarcode.toUpperCase() + "' or UPPER(LatinName) = '" + sqlBarcode.toUpperCase() + "')" + hide);
    			
    			// Second pass: an exact, upper-cased match on Code, Name or LatinName. A hit here
    			// always shows the main price and unit.
    			if(!guidMat.equals("00000000-0000-0000-0000-000000000000")) {
    				index = 0;
    				showMaterial(guidMat, index);
    			
    				editBarcode.setText("");
    				
    				return true;
    			}
    		
    			// selected
    			
    			editBarcode.selectAll();
    		}
    	} catch (Exception e) {
    		Global.addError("Acc401", e);
    	}
    	
    	// Reached on blank input, on no match (the text is left selected so the next entry
    	// replaces it), or after a logged exception.
    	return false;
    }

    //------------------------------------------------------------------------------
    // showMaterial
    //------------------------------------------------------------------------------
    public void showMaterial(String guidMat, final int index) {
    	// Both CASE expressions switch on the literal slot index. For example, index 3 gives
    	// priceField+"4" and Unit4, while 0 or any value outside 1 to 4 gives priceField and
    	// Unity. The IsView/IsViewPos filter means a hidden material yields no row.
    	try {
    		String sSql = "select GUID, Name, LatinName, Notes, GroupGUID, " +
                    " Case " + index + "  " +
                    " When 1 then " + priceField + "2  " +
                    " When 2 then " + priceField + "3  " +
                    " When 3 then " + priceField + "4  " +
                    " When 4 then " + priceField + "5  " +
                    " else " + priceField + " end as Price, " +

                    " Case " + index + "  " +
                    " When 1 then Materials.Unit2   " +
                    " When 2 then Materials.Unit3   " +
                    " When 3 then Materials.Unit4   " +
                    " When 4 then Materials.Unit5   " +
                    " else Materials.Unity " +
                    " end as Unity, " +

                    " CurrencyGUID, CurrencyVal from Materials " +

                    " where (IsView = 1) and (IsViewPos = 1) ";

    		sSql += " and (GUID = '" + guidMat + "') ";

    		ArbDbCursor cursor = null;

    		try {
                cursor = Global.conSync().rawQuery(sSql);

                cursor.moveToFirst();

    			// With no row, every view keeps the previously shown material's values.
    			if(!cursor.isAfterLast()) {
    				String matName = cursor.getStr("Name");
    				String matLatinName = cursor.getStr("LatinName");
    				String matUnity = cursor.getStr("Unity");
    				String matNotes = cursor.getStr("Notes");
    				double matPrice = cursor.getDouble("Price");
    				
    				textName.setText(matName);
    				textLatinName.setText(matLatinName);
    				textUnity.setText(matUnity);
    				textNotes.setText(matNotes);
    				
    				// The Latin name is hidden when it repeats the name. Empty notes and an empty
    				// unit are hidden the same way.
    				if(matName.equals(matLatinName)) {
    					textLatinName.setVisibility(View.GONE);
    				} else {
    					textLatinName.setVisibility(View.VISIBLE);
    				}
    				
    				if(matNotes.equals("")) {
    					textNotes.setVisibility(View.GONE);
    				} else {
    					textNotes.setVisibility(View.VISIBLE);
    				}
    				
    				if(matUnity.equals("")) {
    					textUnity.setVisibility(View.GONE);
    				} else {
    					textUnity.setVisibility(View.VISIBLE);
    				}
                    // exchange

    				if(ArbDbSetting.isExchangeMaterialsPOS) {
                        matPrice = Global.getExchangeMaterialsPOS(matPrice, cursor.getGuid("CurrencyGUID"), cursor.getDouble("CurrencyVal"));
                    }

    				textPrice.setText(ArbDbFormat.price(matPrice) + " " + currencyCode);

    				// image
    				
    				Bitmap bitmap = ArbDbSdcard.loadLogoExternal(guidMat);
    				
    				if(bitmap == null) {
    					bitmap = ArbDbSdcard.loadImageSystem(guidMat);
    				}
    				
    				if(bitmap == null) {
    					if(!Setting.screenLogoGUID.equals("00000000-0000-0000-0000-000000000000")) {
    	                    bitmap = ArbDbSdcard.loadImageSystem(Setting.screenLogoGUID);
    	                }
    				}
    				
    				if(bitmap != null) {
    					imageMat.setImageBitmap(bitmap);
    					imageMat.setVisibility(View.VISIBLE);
    				} else {
    					imageMat.setVisibility(View.GONE);
    				}
    			}
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

    		return;
    	} catch (Exception e) {
    		Global.addError("Acc262", e);
    	}
    }

    //------------------------------------------------------------------------------
    // setFocusBarcodeStart
    //------------------------------------------------------------------------------
    public void setFocusBarcodeStart() {
		// interface

		new Thread() {
			// Sleeps 300 ms on a background thread, then posts the focus request back to the UI
			// thread, where view calls must run.
			public void run() {
				// sleep

				ArbGlobal.sleepThread(300);

				// show

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							editBarcode.requestFocus();

						} catch (Exception e) {
	    		    		Global.addError("Acc1015", e);
						}
					}
				});
			}
		}.start();
	}

    //------------------------------------------------------------------------------
    // loadFontMat
    //------------------------------------------------------------------------------
    public void loadFontMat() {
        // Language index 1 selects the Arabic font file and any other value selects the English
        // one, both made bold. Any size setting other than Small or Medium falls to the largest
        // sizes, where the price is twice the name size.
        try {
            Typeface font;

            if(Setting.indexLangUser == 1) {
                Typeface tFont = Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar2.ttf");
                font = Typeface.create(tFont, Typeface.BOLD);
            } else {
                Typeface tFont = Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en2.ttf");
                font = Typeface.create(tFont, Typeface.BOLD);
            }

            // color

            ColorStateList colorDef = textName.getTextColors();

            // size

            if(Setting.typeSize == ArbDbClass.TypeSize.Small) {
                textName.setTextSize(30);
                textLatinName.setTextSize(30);
                textPrice.setTextSize(60);
                textUnity.setTextSize(30);
                textNotes.setTextSize(20);
            } else if(Setting.typeSize == ArbDbClass.TypeSize.Medium) {
                textName.setTextSize(40);
                textLatinName.setTextSize(40);
                textPrice.setTextSize(80);
                textUnity.setTextSize(40);
                textNotes.setTextSize(30);
            } else {
                textName.setTextSize(50);
                textLatinName.setTextSize(50);
                textPrice.setTextSize(100);
                textUnity.setTextSize(50);
                textNotes.setTextSize(40);
            }

            // font

            textName.setTextColor(colorDef);
            // colorDef was read from textName before any change, so both names get the layout's
            // original colours. Price and notes get fixed colours instead.
            textLatinName.setTextColor(colorDef);
            textPrice.setTextColor(0xff1901ff);
            textNotes.setTextColor(0xff009640);

            // textUnity is sized above but keeps its layout typeface and colour.
            textName.setTypeface(font);
            textLatinName.setTypeface(font);
            textPrice.setTypeface(font);
            textNotes.setTypeface(font);

            // close

            return;
        } catch (Exception e) {
            Global.addError("Acc949", e);
        }
    }

    //------------------------------------------------------------------------------
    // setBarcode
    //------------------------------------------------------------------------------
    public void setBarcode(String barcode) {
    	try {
    		// Only fills the field; no search is run here.
    		editBarcode.setText(barcode);
    	} catch (Exception e) {
    		Global.addError("Acc294", e);
    	}
    }
	
    //------------------------------------------------------------------------------
    // onActivityResult
    //------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	
		// Only results for request code 6 are handled. A successful scan is trimmed, placed in the
		// field and searched.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					// A missing SCAN_RESULT extra throws here, and the exception is caught and
					// logged below.
					String barcode = intent.getStringExtra("SCAN_RESULT").trim();

					setBarcode(barcode);
					searchBarcode(barcode);
			  	} else if (resultCode == RESULT_CANCELED) {
			  		showMes(getLang(R.string.cancel_barcode)); //Handle cancel
			  	}
			} catch (Exception e) {
				Global.addError("Acc347", e);
			}
		}
    }
    
    //----------------------------------------------------------------------
 	// barcode_enter
 	//----------------------------------------------------------------------
 	private class barcode_enter implements View.OnKeyListener {
		   public boolean onKey(View view, int keyCode, KeyEvent event) {
			   try {
				   // Only the key-down of Enter is consumed, and it returns true whether or not
				   // the search found anything. All other keys return false so the field handles
				   // them normally.
				   if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {    
					   String guid = editBarcode.getStr().trim();
					   
					   searchBarcode(guid);
					   
					   return true;
			       }
			   } catch (Exception e) {
		    		Global.addError("Acc294", e);
		       }
			   
			   return false;
	    }
 	}
 	
	//----------------------------------------------------------------------
 	// menu_click
 	//----------------------------------------------------------------------
 	private class menu_click implements View.OnClickListener {
			public void onClick(View v) {
				// The menu icon simply closes this screen.
				PosMaterials.this.finish();
			}
    }
 	
 	//----------------------------------------------------------------------
  	// search_click
  	//----------------------------------------------------------------------
  	private class search_click implements View.OnClickListener {
 			public void onClick(View v) {
                // A material picked in the search dialog is shown with slot 0, the main price and
                // unit, and the barcode field is left untouched.
                SearchMaterials search = new SearchMaterials(PosMaterials.this, priceField, "00000000-0000-0000-0000-000000000000");

                search.setOnSetGuid(new SearchMaterials.OnSetGuid() {
                    public void onSetGuid(String guid) {
                        showMaterial(guid, 0);
                    }
                });
 			}
     }
  	
  	//----------------------------------------------------------------------
 	// barcode_click
 	//----------------------------------------------------------------------
 	private class barcode_click implements View.OnClickListener {
			public void onClick(View v) {
				// Starts the barcode scan; its result comes back through onActivityResult.
				Global.openBarcode(PosMaterials.this);
			}
	 }
}
