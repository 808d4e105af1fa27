package com.velnovel.android.da.common.fonts;

import android.graphics.Typeface;

/**
 * The app's typefaces, each an asset font and a style. The declaration order is the typeface id
 * layouts give the calendar (FontWeight.values()[id]), so it must not change.
 */
public enum FontWeight {
    Light("fonts/Light.ttf", Typeface.NORMAL),
    Regular("fonts/Regular.ttf", Typeface.NORMAL),
    SemiBold("fonts/Regular.ttf", Typeface.BOLD),
    /** The icon glyphs' font; this build has no icon font and draws them with the regular one. */
    Icomoon("fonts/Regular.ttf", Typeface.NORMAL);

    final String assetPath;
    final int style;

    FontWeight(String assetPath, int style) {
        this.assetPath = assetPath;
        this.style = style;
    }
}
