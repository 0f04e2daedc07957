/*
 * Lets the user print a barcode. onCreate binds the inputs, fills in defaults, loads the model and
 * alignment choices, selects the default bills printer and applies saved layout settings. Only
 * after that does getStartSetting fill the barcode and title from the launching intent. clickPrint
 * checks the input and passes every value to Global.printerGlobal.printBarcode. The save icon
 * stores the layout settings under optionSaveGUID, and a long press on it does nothing except
 * consume the press.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;

public class BarcodePrinter extends ArbDbStyleActivity {
    private PrintersEdit editPrinters;
    private ArbDBEditText editBarcode, editTitle, editWidth, editHeight, editCount, editFooter;
    private ArbDbSpinner spinnerAlignment, spinnerModel;
    public String optionSaveGUID = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_printer);

        try {
            // The same key is used when loading the layout settings in onCreate (flag false) and
            // when saving them in save_click (flag true).
            optionSaveGUID = "barcode_printer";
            
            Global.setLayoutLang(this, R.id.layout_main);

            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.barcode_printer));

            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new ArbDbStyleActivity.close_click());
            ImageView imgSave = (ImageView) findViewById(R.id.imageSave);
            imgSave.setOnClickListener(new save_click());
            imgSave.setOnLongClickListener(new delete_clicker());

            editTitle = (ArbDBEditText) findViewById(R.id.editTitle);
            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);

            editWidth = (ArbDBEditText) findViewById(R.id.editWidth);
            editWidth.setText("4");
            editHeight = (ArbDBEditText) findViewById(R.id.editHeight);
            editHeight.setText("162");
            editCount = (ArbDBEditText) findViewById(R.id.editCount);
            editCount.setText("1");

            spinnerModel = (ArbDbSpinner) findViewById(R.id.spinnerModel);
            // The model list must be loaded before setSelection(3) further down, and it must hold
            // at least four entries for that index to exist.
            new ArbPrinterGolden(this).loadBarcode(spinnerModel);

            spinnerAlignment = (ArbDbSpinner) findViewById(R.id.spinnerAlignment);
            new ArbPrinterGolden(this).loadAlignment(spinnerAlignment);

            editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
            editPrinters.textViewID = (TextView) findViewById(R.id.textPrinters);
            editPrinters.execute(this);
            // The printer starts at the default bills printer from Setting; clickPrint refuses to
            // print while its GUID is the zero GUID.
            editPrinters.setGUID(Setting.printerBillsDef);

            editFooter = (ArbDBEditText)findViewById(R.id.editFooter);
            editFooter.setText("5");

            spinnerModel.setSelection(3);

            Global.setColorLayout(this, R.id.layout_main, true);
            gravityTextView(R.id.layoutCards);
            Setting.settingLayout(this, R.id.layoutCards, optionSaveGUID, false, false);
            // Runs last, so values from the intent replace anything the fields held after the
            // defaults and saved settings were applied.
            getStartSetting();

        }
        catch (Exception ex) {
            Global.addError("Acc337", ex);
        }
    }

    public void getStartSetting() {
        try {
            // Missing keys leave the fields as they are, and any exception here is swallowed so
            // that the screen still opens.
            if (getIntent().getExtras() != null) {
                String text = getIntent().getExtras().getString("Barcode");
                if(text != null)
                    editBarcode.setText(text);

                text = getIntent().getExtras().getString("Title");
                if(text != null)
                    editTitle.setText(text);
            }
        }
        catch (Exception ex) {}
    }
    
    public void clickPrint(View view) {
        try {
            String strBarcode = editBarcode.getStr().trim();
            String printerGUID = editPrinters.getGUID();

            // The checks run in order: an empty trimmed barcode is reported before a missing
            // printer, and each shows only its own message.
            if(strBarcode.equals(""))
                Global.showMes(R.string.meg_check_barcode);
            else if(printerGUID.equals("00000000-0000-0000-0000-000000000000"))
                Global.showMes(R.string.meg_check_printer);
            else {
                int width = editWidth.getInt();
                int height = editHeight.getInt();
                int count = editCount.getInt();
                int pos = spinnerAlignment.getSelectedItemPosition();
                ArbPrinterMHMClass.AlignmentPrinter alignment = ArbPrinterMHMClass.AlignmentPrinter.Left;
                // Position 1 maps to Center and 2 to Right; every other position, including 0 or
                // no selection, keeps Left.
                switch (pos) {
                    case 1:
                        alignment = ArbPrinterMHMClass.AlignmentPrinter.Center;
                        break;
                    case 2:
                        alignment = ArbPrinterMHMClass.AlignmentPrinter.Right;
                        break;
                }
                // The model position is passed as a raw index named codeOrBarcode, so the order of
                // the loaded list decides its meaning.
                int codeOrBarcode = spinnerModel.getSelectedItemPosition();
                String title = editTitle.getStr();
                int space = editFooter.getInt();

                // The arguments follow printBarcode's positional order, with the footer value
                // passed as space and the count last.
                Global.printerGlobal.printBarcode(this, printerGUID, strBarcode, width, height, alignment, codeOrBarcode, space, title, count);
            }
        }
        catch (Exception ex) {
            Global.addError("Acc337", ex);
        }
    }

    public class save_click implements android.view.View.OnClickListener {
        public void onClick(View v) {
            try {
                // A true flag makes settingLayout save the current layout values under
                // optionSaveGUID before the success message is shown.
                Setting.settingLayout(BarcodePrinter.this, R.id.layoutCards, optionSaveGUID, true, false);
                Global.showMes(R.string.meg_save_successfully);
            }
            catch (Exception ex) {
                Global.addError("Acc337", ex);
            }
        }
    }

    private class delete_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click event follows it and nothing is
            // saved.
            return true;
        }
    }
}
