package com.dalvevex.arbactivity;

import android.content.Context;

import com.dalvevex.arbstandard.ArbFile;

import java.util.HashMap;

// Translates texts with the language text files (raw resources).
// File format: UTF-8, one text per line; line i of every language file is the same text (lang_en line i = lang_ar line i).
public class ArbLang {
    public enum TConvertType {None, EngToArb, EngToLat}

    public TConvertType defType = TConvertType.None;
    private final Context context;
    private final HashMap<String, Integer> index = new HashMap<>();
    private String[] target = new String[0];

    public ArbLang(Context context) {
        this.context = context;
    }

    private String[] read(int id) throws Exception {
        return id == 0 ? new String[0] : ArbFile.getFileArray(context, id);
    }

    // English and Arabic texts (and those of the language file) are found; EngToArb gives the Arabic line,
    // EngToLat the line of the language file (English when the app has no file for it), None the text as is.
    public void load(int idEN, int idAR, int idFile, TConvertType type) throws Exception {
        setDefault();
        String[] en = read(idEN);
        String[] ar = read(idAR);
        String[] file = read(idFile);
        for (String[] lines : new String[][]{en, ar, file}) {
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].equals("") && !index.containsKey(lines[i])) index.put(lines[i], i);
            }
        }
        if (type == TConvertType.EngToArb) target = ar;
        else if (type == TConvertType.EngToLat) target = file.length > 0 ? file : en;
        defType = type;
    }

    public void setDefault() {
        defType = TConvertType.None;
        index.clear();
        target = new String[0];
    }

    // Text with no translation comes back as it is.
    public String getLang(String text) {
        Integer i = index.get(text);
        if (i == null || i >= target.length || target[i].equals("")) return text;
        return target[i];
    }

    public String getLang(int id) {
        return getLang(context.getString(id));
    }
}
