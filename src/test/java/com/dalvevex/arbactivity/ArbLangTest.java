/*
 * Loads the English and Arabic raw language files and checks ArbLang translation in three modes.
 * The test takes the first non-empty English line and its Arabic line at the same index, so the
 * two files must line up line by line.
 */
package com.dalvevex.arbactivity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArbLangTest {
    @Test
    public void translatesByLineOfTheLanguageFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int idEN = ArbFile.getRawID(ctx, "lang_en");
        int idAR = ArbFile.getRawID(ctx, "lang_ar");
        String[] en = ArbFile.getFileArray(ctx, idEN);
        String[] ar = ArbFile.getFileArray(ctx, idAR);
        int i = 0;
        while (en[i].equals("")) i++;

        ArbLang lang = new ArbLang(ctx);
        lang.load(idEN, idAR, ArbInfo.getFileLang(ctx, 1), ArbLang.TConvertType.EngToArb);
        assertEquals(ar[i], lang.getLang(en[i]));
        // Text found in neither file comes back unchanged.
        assertEquals("not in the files", lang.getLang("not in the files"));
        // Turkish (3) has no file here: texts come out in English.
        lang.load(idEN, idAR, ArbInfo.getFileLang(ctx, 3), ArbLang.TConvertType.EngToLat);
        // With EngToLat and language 3, Arabic text maps back to the English line.
        assertEquals(en[i], lang.getLang(ar[i]));
        lang.load(idEN, idAR, ArbInfo.getFileLang(ctx, 0), ArbLang.TConvertType.None);
        // Under None, text is returned as given.
        assertEquals(ar[i], lang.getLang(ar[i]));
    }
}
