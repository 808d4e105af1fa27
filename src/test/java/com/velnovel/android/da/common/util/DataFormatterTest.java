package com.velnovel.android.da.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** How byte counts are shown: the unit switch at 1 GiB and the decimals at 10 and 100. */
public class DataFormatterTest {
    private static final long MIB = 1L << 20;
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String shown(long bytes) {
        return DataFormatter.format(null, bytes, DataFormatter.fromBytes(bytes), false);
    }

    @Test
    public void unitAndDecimalsFollowTheSize() {
        Locale.setDefault(Locale.US);
        assertEquals(DataFormatter.Mebibyte, DataFormatter.fromBytes((1L << 30) - 1));
        assertEquals(DataFormatter.Gibibyte, DataFormatter.fromBytes(1L << 30));
        assertEquals("9.81", shown(MIB * 98125 / 10000));
        assertEquals("56.4", shown(MIB * 56375 / 1000));
        assertEquals("123", shown(MIB * 123375 / 1000));
        assertEquals("1023", shown((1L << 30) - MIB));
        assertEquals("1", shown(1L << 30));
        assertEquals("1.5", shown(3L << 29));
        assertEquals("12.5", shown(25L << 29));
        assertEquals("1536", DataFormatter.format(null, 3L << 29, DataFormatter.Mebibyte, false));
        assertEquals(3L << 29, DataFormatter.parse("1.5", DataFormatter.Gibibyte));
    }
}
