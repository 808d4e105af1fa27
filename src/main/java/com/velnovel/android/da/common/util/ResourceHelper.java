package com.velnovel.android.da.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;

/**
 * Looks resources up by name, for code that does not see the app's R class.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /** The id of the named resource of the given type ("string", "drawable", "id", ...), or 0. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The named string, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return (id == 0) ? "" : context.getString(id);
    }

    public static Bitmap getBitmap(Context context, String name, String type) {
        return BitmapFactory.decodeResource(context.getResources(), getResourceId(context, name, type));
    }

    public static int getColor(Context context, String name) {
        return ContextCompat.getColor(context, getResourceId(context, name, "color"));
    }
}
