package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;

/**
 * Shows glyphs of the Icomoon icon font; its text is the icon's character (the ic_* strings).
 */
public class IcomoonIcon extends TextView {

    public IcomoonIcon(Context context) {
        this(context, null);
    }

    public IcomoonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(FontLoader.getTypeface(context, FontWeight.Icomoon));
        }
    }
}
