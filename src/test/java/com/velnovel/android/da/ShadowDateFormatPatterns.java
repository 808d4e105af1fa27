package com.velnovel.android.da;

import android.icu.text.DateTimePatternGenerator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * The host's date patterns: Robolectric's java.text.SimpleDateFormat is the JVM's, which lacks
 * Android's stand-alone weekday letter 'c', so best-fit patterns use its format form 'E'.
 */
@Implements(android.text.format.DateFormat.class)
public class ShadowDateFormatPatterns {

    @Implementation
    protected static String getBestDateTimePattern(Locale locale, String skeleton) {
        return DateTimePatternGenerator.getInstance(locale).getBestPattern(skeleton).replace('c', 'E');
    }
}
