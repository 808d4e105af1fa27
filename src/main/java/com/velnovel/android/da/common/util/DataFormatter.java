package com.velnovel.android.da.common.util;

import android.content.Context;

import com.velnovel.android.daq.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The units data amounts are shown and entered in. Amounts under 1 GiB are shown in MB, larger
 * ones in GB; the number has 2 decimals below 10, 1 below 100 and none above.
 */
public enum DataFormatter {
    Mebibyte(1L << 20, R.string.DataUnit_MB),
    Gibibyte(1L << 30, R.string.DataUnit_GB);

    /** Bytes in one unit. */
    public final long unitSize;
    private final int unitResId;

    DataFormatter(long unitSize, int unitResId) {
        this.unitSize = unitSize;
        this.unitResId = unitResId;
    }

    public String getUnit(Context context) {
        return context.getString(unitResId);
    }

    /** The unit a byte count is shown in. */
    public static DataFormatter fromBytes(long bytes) {
        return (Math.abs(bytes) < Gibibyte.unitSize) ? Mebibyte : Gibibyte;
    }

    /** "number unit", in the unit fromBytes picks. */
    public static String format(Context context, long bytes) {
        return format(context, bytes, fromBytes(bytes), true);
    }

    /** The byte count in the given unit; the context is only read when withUnit is set. */
    public static String format(Context context, long bytes, DataFormatter unit, boolean withUnit) {
        double value = (double) bytes / unit.unitSize;
        double magnitude = Math.abs(value);
        String pattern = (magnitude < 10) ? "0.##" : (magnitude < 100) ? "0.#" : "0";
        String number = new DecimalFormat(pattern).format(value);
        return withUnit ? number + " " + unit.getUnit(context) : number;
    }

    /** The byte count of a number entered in the given unit; 0 when the text is not a number. */
    public static long parse(String text, DataFormatter unit) {
        String trimmed = text.trim();
        double value;
        try {
            value = NumberFormat.getInstance().parse(trimmed).doubleValue();
        } catch (ParseException e) {
            try {
                value = Double.parseDouble(trimmed.replace(',', '.'));
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
        return Math.round(value * unit.unitSize);
    }
}
