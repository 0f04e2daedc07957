package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Languages of the program; the position is the language index (ArbDbSetting.indexLangUser), in
 * the order of the first-run language buttons' tags.
 */
public class LanguageSpinner extends ArbDbSpinner {

    private static final String[] names = {"English", "العربية", "Français", "Türkçe", "Русский", "Deutsch",
            "Español", "Italiano", "中文", "Português", "Bahasa Indonesia", "日本語", "Nederlands", "हिन्दी", "کوردی"};

    public LanguageSpinner(Context context) {
        super(context);
    }

    public LanguageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity activity) {
        execute(activity, null, names);
    }
}
