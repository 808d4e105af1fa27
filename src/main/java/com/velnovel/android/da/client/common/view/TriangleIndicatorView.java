package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velnovel.android.daq.R;

/**
 * A filled triangle pointing down, the pointer under a label bubble. It fills the view's content
 * area; its colour comes from the indicator_color attribute (black when absent) or setColor.
 */
public class TriangleIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleIndicatorView(Context context) {
        this(context, null);
    }

    public TriangleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TriangleIndicatorView);
            color = ta.getColor(R.styleable.TriangleIndicatorView_indicator_color, Color.BLACK);
            ta.recycle();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        path.reset();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo((left + right) / 2f, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
