package com.velnovel.android.da.client.common.date;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Display-related helpers.
 */
public final class DisplayUtils
{
    private static String TAG = "ResourceHelper";

    /**
     * Converts a display density-independent pixel (DPI) into pixels (PX) for a device.
     *
     * @param resources The screen resources for this device.
     * @param densityIndependetPixel The density-independent pixel to be converted.
     *
     * @return The converted pixel count.
     */
    public static int dpToPx(Resources resources, int densityIndependetPixel)
    {
        /* Convert the dps to pixels, based on density scale. */
        final int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, densityIndependetPixel, resources.getDisplayMetrics());

        // The cast truncates. For example, 3 dp at density 1.5 gives 4.5, which becomes 4 px.
        return pixels;
    }
}
