package com.dalvevex.arbprintermhm;

import java.nio.charset.Charset;

/**
 * Text for the receipt printers, which take one byte per character.
 */
public class ArbTextBixolon {
    /**
     * The text in the Arabic code page Windows-1256, which also holds ASCII unchanged; a character
     * outside it becomes '?'.
     */
    public static byte[] text40ToByte(String text) {
        return text.getBytes(Charset.forName("windows-1256"));
    }
}
