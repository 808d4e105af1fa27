package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovel.android.da.common.fonts.FontWeight;

/**
 * A Button in one of the app's fonts (font_weight attribute; SemiBold when absent).
 */
public class CustomTypeFaceButton extends Button {

    public CustomTypeFaceButton(Context context) {
        this(context, null);
    }

    public CustomTypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this, attrs, FontWeight.SemiBold);
    }
}
