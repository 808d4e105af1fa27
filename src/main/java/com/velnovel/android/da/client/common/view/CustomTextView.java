package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

/**
 * A TextView in one of the app's fonts, chosen by the font_weight attribute (an index into
 * FontWeight, as the calendar typeface attributes are; Regular when absent).
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, attrs, FontWeight.Regular);
    }

    /**
     * Sets the typeface named by the view's font_weight attribute, or the given default.
     */
    static void applyFont(TextView view, AttributeSet attrs, FontWeight defaultWeight) {
        FontWeight weight = defaultWeight;
        if (attrs != null) {
            TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
            int index = ta.getInt(R.styleable.CustomFont_font_weight, -1);
            ta.recycle();
            if (index >= 0 && index < FontWeight.values().length) {
                weight = FontWeight.values()[index];
            }
        }
        if (!view.isInEditMode()) {
            view.setTypeface(FontLoader.getTypeface(view.getContext(), weight));
        }
    }
}
