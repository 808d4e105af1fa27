package com.velnovel.android.da.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Locale-independent formatting for log lines, keys and file names.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** The prefix followed by the time as yyyyMMdd_HHmmss. */
    public static String formatFileName(String prefix, long time) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
