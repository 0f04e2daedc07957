/*
 * Checks that ArbAES decrypts its own output back to text that includes non-ASCII letters, and
 * that it gives the same output for the same text and key. A different key must not give the text
 * back.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ArbAESTest {
    @Test
    public void roundTripAndWrongKey() throws Exception {
        ArbAES aes = new ArbAES();
        String text = "imei;user;1;\u0645\u062d\u0644";
        String enc = aes.encrypt(text, "key-1");
        assertNotEquals(text, enc);
        // Encrypting the same text with the same key twice yields the same output.
        assertEquals(enc, aes.encrypt(text, "key-1"));
        assertEquals(text, aes.decrypt(enc, "key-1"));
        String wrong;
        // A wrong key may throw or return other text; either way the result must differ from the
        // original.
        try {
            wrong = aes.decrypt(enc, "key-2");
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals(text, wrong);
    }
}
