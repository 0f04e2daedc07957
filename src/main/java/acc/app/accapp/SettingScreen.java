/*
 * Settings activity for display options: it builds the layout, copies the current AppSettings2
 * values into the language spinner, font radios and checkboxes, and saveSettings writes them back.
 * onCreate finds every view before it calls loadSettings, because loadSettings dereferences all
 * the fields and would throw on any that is still null. saveSettings overrides the inherited hook
 * and reads the same controls that loadSettings fills, so each setting appears once in each
 * method.
 */
package acc.app.accapp;

import acc.app.acclib.LanguageSpinner;
import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.AppSettings2;
import acc.db.arbdatabase.BaseActivity;
import acc.db.arbdatabase.FontSize;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.account.R;

public class SettingScreen extends AppFeatures {
	public LanguageSpinner languageSpinner;
	public RadioButton smallFontRadio, mediumFontRadio, largeFontRadio;
	/**
	 * The five screen-font radios stand for AppSettings2.screenFont values 0 to 4, in this order,
	 * in both loadSettings and saveSettings.
	 */
	public RadioButton defaultFontRadio, fontOption1Radio, fontOption2Radio, fontOption3Radio, fontOption4Radio;
	public CheckBox useRightLangCheck, alignRightAutoCheck, keepScreenCheck, verticalMainCheck;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_screen);
		try {
			ImageView imageMenu = findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new MenuClickListener());
			TextView textTitle = findViewById(R.id.textTitle);
			textTitle.setText(R.string.screen);
			textTitle.setOnClickListener(new BaseActivity.TitleClickListener());
			textTitle.setOnLongClickListener(new BaseActivity.TitleLongClickListener());
			setLayoutColorAndLang();
			languageSpinner = findViewById(R.id.spinnerLanguage);
			languageSpinner.setup(this, false);
			smallFontRadio = findViewById(R.id.radioSmallFont);
			mediumFontRadio = findViewById(R.id.radioMediumFont);
			largeFontRadio = findViewById(R.id.radioLargeFont);
			useRightLangCheck = findViewById(R.id.checkUseRightLang);
			alignRightAutoCheck = findViewById(R.id.checkAlignRightAuto);
			defaultFontRadio = findViewById(R.id.radioScreenFont00);
			fontOption1Radio = findViewById(R.id.radioScreenFont01);
			fontOption2Radio = findViewById(R.id.radioScreenFont02);
			fontOption3Radio = findViewById(R.id.radioScreenFont03);
			fontOption4Radio = findViewById(R.id.radioScreenFont04);
			keepScreenCheck = findViewById(R.id.checkKeepScreen);
			verticalMainCheck = findViewById(R.id.checkVerticalMain);
			loadSettings();
			// Listeners are attached only after loadSettings, so the setChecked calls that show
			// the stored values do not fire the inherited checkedChangeListener on every screen
			// open.
			keepScreenCheck.setOnCheckedChangeListener(checkedChangeListener);
			verticalMainCheck.setOnCheckedChangeListener(checkedChangeListener);
			// Each option radio shows its label in the typeface it selects, taken from the Arabic
			// or the English font set by the current language; option 0 is Typeface.DEFAULT in
			// both.
			if (AppContext.isArabic()) {
				defaultFontRadio.setTypeface(Typeface.DEFAULT);
				fontOption1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
				fontOption2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
				fontOption3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
				fontOption4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
			}else {
				defaultFontRadio.setTypeface(Typeface.DEFAULT);
				fontOption1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
				fontOption2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
				fontOption3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
				fontOption4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
			}
		} catch (Exception e) {
			// Any failure while building the screen is logged under this tag and the screen is
			// closed through errorSettingClose instead of being left half set up.
			ArbGlobal.addError("Acc330", e);
			errorSettingClose();
		}
	}
	@Override
	public final void saveSettings() {
		try {
			AppSettings2.useRightLang = useRightLangCheck.isChecked();
			AppSettings2.alignRightAuto = alignRightAutoCheck.isChecked();
			AppSettings2.keepScreen = keepScreenCheck.isChecked();
			AppSettings2.verticalMain = verticalMainCheck.isChecked();
			AppSettings2.languageIndex = languageSpinner.getIndex();
			// Small is checked first, then medium; if neither is checked the result is Large, so a
			// state with no size radio checked is saved as Large.
			AppSettings2.fontSize = smallFontRadio.isChecked() ? FontSize.Small : mediumFontRadio.isChecked() ? FontSize.Medium : FontSize.Large;
			// The first checked option from 1 to 4 wins and anything else falls back to 0, e.g.
			// only fontOption3Radio checked gives screenFont 3.
			if (fontOption1Radio.isChecked())
				AppSettings2.screenFont = 1;
			else if (fontOption2Radio.isChecked())
				AppSettings2.screenFont = 2;
			else if (fontOption3Radio.isChecked())
				AppSettings2.screenFont = 3;
			else if (fontOption4Radio.isChecked())
				AppSettings2.screenFont = 4;
			else
				AppSettings2.screenFont = 0;
		} catch (Exception e) {
			// On an exception only the log entry is written; settings assigned before the failing
			// line keep their new values and the rest keep their old ones.
			ArbGlobal.addError("Acc330", e);
		}
	}
	public final void loadSettings() {
		languageSpinner.setSelection(AppSettings2.languageIndex);
		smallFontRadio.setChecked(AppSettings2.fontSize == FontSize.Small);
		mediumFontRadio.setChecked(AppSettings2.fontSize == FontSize.Medium);
		largeFontRadio.setChecked(AppSettings2.fontSize == FontSize.Large);
		useRightLangCheck.setChecked(AppSettings2.useRightLang);
		alignRightAutoCheck.setChecked(AppSettings2.alignRightAuto);
		keepScreenCheck.setChecked(AppSettings2.keepScreen);
		verticalMainCheck.setChecked(AppSettings2.verticalMain);
		// A stored screenFont outside 0 to 4 leaves all five radios unchecked, and the next
		// saveSettings turns that into 0.
		defaultFontRadio.setChecked(AppSettings2.screenFont == 0);
		fontOption1Radio.setChecked(AppSettings2.screenFont == 1);
		fontOption2Radio.setChecked(AppSettings2.screenFont == 2);
		fontOption3Radio.setChecked(AppSettings2.screenFont == 3);
		fontOption4Radio.setChecked(AppSettings2.screenFont == 4);
	}
}
