package com.selvalio.uvod.common.util;

public class StringUtil {

    /**
     * Returns "" for null, so the result can be used without a null check.
     */
    public static String makeSafe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null stays null.
     */
    public static String trim(String s) {
        // String.trim removes only characters up to U+0020 at either end, not other Unicode
        // spaces.
        return s == null ? null : s.trim();
    }
}
