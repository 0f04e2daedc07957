package com.dalvevex.arbstandard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES-256 with the SHA-256 of the given key text, result as Base64 text. The same text and key always
// give the same result, because callers compare encrypted texts (stored passwords, activation keys).
public class ArbAES {
    private Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(hash, "AES"));
        return c;
    }

    public String encrypt(String text, String key) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    // A wrong key or a text that encrypt did not make throws.
    public String decrypt(String text, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(data, StandardCharsets.UTF_8);
    }
}
