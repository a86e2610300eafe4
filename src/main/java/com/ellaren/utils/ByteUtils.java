package com.ellaren.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;

/**
 * Text and byte helpers: accent-free text for filtering, hex text of raw bytes, and text made safe
 * for a file name.
 */
public class ByteUtils {

    /**
     * "Câmera" becomes "Camera": accents and other combining marks are dropped.
     */
    public static String removeDiacritics(String text) {
        if (text == null)
            return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
            builder.append(String.format("%02X", b & 0xFF));
        return builder.toString();
    }

    /**
     * URL-encodes the text (UTF-8), so it holds no path separators or other unsafe characters.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
