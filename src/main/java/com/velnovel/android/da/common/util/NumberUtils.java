package com.velnovel.android.da.common.util;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The integer value, or -1 when the text is missing or not a number. */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The long value, or 0 when the text is missing or not a number. */
    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
