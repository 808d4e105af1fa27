package com.velnovel.android.da.common.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Loads each FontWeight's typeface from the assets once and keeps it.
 */
public final class FontLoader {
    private static final Map<FontWeight, Typeface> typefaces = new EnumMap<>(FontWeight.class);

    private FontLoader() {
    }

    public static synchronized Typeface getTypeface(Context context, FontWeight weight) {
        Typeface typeface = typefaces.get(weight);
        if (typeface == null) {
            typeface = Typeface.create(Typeface.createFromAsset(context.getApplicationContext().getAssets(), weight.assetPath), weight.style);
            typefaces.put(weight, typeface);
        }
        return typeface;
    }
}
