package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

/**
 * A button whose label (font_weight attribute; SemiBold when absent) is followed by an Icomoon
 * icon glyph given by the icon_glyph attribute, for example a drop-down or forward arrow. Every
 * setText keeps the glyph after the new label.
 */
public class IcomoonIconButton extends Button {
    private String iconGlyph;

    public IcomoonIconButton(Context context) {
        this(context, null);
    }

    public IcomoonIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this, attrs, FontWeight.SemiBold);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IcomoonIconButton);
            iconGlyph = ta.getString(R.styleable.IcomoonIconButton_icon_glyph);
            ta.recycle();
        }
        // The constructor of TextView set the XML text before iconGlyph was read.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(iconGlyph) || isInEditMode()) {
            super.setText(text, type);
            return;
        }
        String label = text == null ? "" : text.toString();
        if (label.endsWith(iconGlyph)) {
            label = label.substring(0, label.length() - iconGlyph.length()).trim();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        if (label.length() > 0) {
            builder.append(' ');
        }
        int start = builder.length();
        builder.append(iconGlyph);
        builder.setSpan(new CustomTypefaceSpan("", FontLoader.getTypeface(getContext(), FontWeight.Icomoon)),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(builder, BufferType.SPANNABLE);
    }
}
