/*
 * Checks ArbConvert's parsing of numbers with its fallbacks, its bool and GUID text, and how a
 * colour without an alpha byte gets one.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArbConvertTest {
    @Test
    public void numbersFallBackOnBadText() {
        // Spaces are trimmed, and empty or non-numeric text gives 0. '1.5' is not an int, so the
        // default -1 comes back; null gives its default 7.
        assertEquals(12, ArbConvert.StrToInt(" 12 "));
        assertEquals(0, ArbConvert.StrToInt(""));
        assertEquals(0, ArbConvert.StrToInt("abc"));
        assertEquals(-1, ArbConvert.StrToInt("1.5", -1));
        assertEquals(7, ArbConvert.StrToInt(null, 7));
        // Comma thousands separators are accepted; text that isn't a number gives 0.
        assertEquals(1234.5, ArbConvert.StrToDouble("1,234.5"), 0);
        assertEquals(0, ArbConvert.StrToDouble("x"), 0);
    }

    @Test
    public void boolAndGuidText() {
        assertTrue(ArbConvert.StrToBool(ArbConvert.BoolToSql(true)));
        assertFalse(ArbConvert.StrToBool(ArbConvert.BoolToSql(false)));
        assertTrue(ArbConvert.StrToBool("True"));
        assertFalse(ArbConvert.StrToBool(""));
        // Empty text yields the default passed in, true here.
        assertTrue(ArbConvert.StrToBool("", true));
        String guid = "0A1B2C3D-0000-1111-2222-333344445555";
        assertEquals(guid, ArbConvert.StrToGUID(guid));
        // Empty text becomes the zero GUID.
        assertEquals("00000000-0000-0000-0000-000000000000", ArbConvert.StrToGUID(""));
        // 0x112233 has no alpha byte and comes back with CF added, while 0xFF112233 comes back
        // unchanged.
        assertEquals(0xCF112233, ArbConvert.getColorHexTrans(0x112233));
        assertEquals(0xFF112233, ArbConvert.getColorHexTrans(0xFF112233));
    }
}
