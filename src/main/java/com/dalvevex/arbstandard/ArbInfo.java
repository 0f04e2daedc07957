package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbInfo {
    // Language codes by language index: 0 English, 1 Arabic, 2 French, 3 Turkish, 4 Russian, 5 German, ...
    private static final String[] codeLang = {"en", "ar", "fr", "tr", "ru", "de", "es", "it", "zh", "pt",
            "id", "ja", "nl", "hi", "ku"};

    private static int getFile(Context context, String prefix, int indexLang) {
        if (indexLang < 0 || indexLang >= codeLang.length) return 0;
        return ArbFile.getRawID(context, prefix + codeLang[indexLang]);
    }

    // Raw id of the interface texts of the language (lang_<code>), 0 when the app has no such file.
    public static int getFileLang(Context context, int indexLang) {
        return getFile(context, "lang_", indexLang);
    }

    // Raw id of the data-table texts of the language (acc_<code>), 0 when the app has no such file.
    public static int getFileLangAcc(Context context, int indexLang) {
        return getFile(context, "acc_", indexLang);
    }

    // The device is set to Arabic.
    public static boolean isAutoArabic(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().equals("ar");
    }

    public static boolean isWordArabic(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC) return true;
        }
        return false;
    }
}
