package com.velnovel.android.da.client.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring chart: one arc per value, each sweeping its share of 360 degrees, drawn clockwise from
 * startAngle (0 = three o'clock) over a full ring in backgroundColor. Slice i takes colors[i]; slices
 * past the last colour all take the last one, as the legend folds them into "Other". Thin lines in
 * the accent colour separate the slices. restartAnimation grows the arcs from zero over 600 ms.
 */
public class PieChartDrawable extends Drawable {

    /**
     * One value of the chart, in the order given to setValues.
     */
    public static final class PieSlice {
        public final int index;
        public final double value;

        PieSlice(int index, double value) {
            this.index = index;
            this.value = value;
        }
    }

    private static final long ANIMATION_DURATION = 600L;

    // Rotation state kept for the host while it drags the chart; baseRotation is also applied when
    // drawing (setRotationAngle).
    public boolean wasDragging;
    public float baseRotation;
    public float previousBaseRotation;

    public List<Integer> colors = new ArrayList<Integer>();
    public int backgroundColor = Color.TRANSPARENT;
    public float startAngle;

    private final List<PieSlice> slices = new ArrayList<PieSlice>();
    private double total;
    private float horizontalPadding;
    private float verticalPadding;
    private float strokeWidth = 1f;
    private int accentColor = Color.TRANSPARENT;
    private long animationStart = -1L;
    private int alpha = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    public void setPadding(float horizontal, float vertical) {
        horizontalPadding = horizontal;
        verticalPadding = vertical;
        invalidateSelf();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateSelf();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidateSelf();
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
        invalidateSelf();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        invalidateSelf();
    }

    public void setValues(List<Double> values) {
        slices.clear();
        total = 0;
        for (int i = 0; i < values.size(); i++) {
            double value = Math.max(0d, values.get(i));
            slices.add(new PieSlice(i, value));
            total += value;
        }
        invalidateSelf();
    }

    public double getValue(int index) {
        return slices.get(index).value;
    }

    public Iterable<PieSlice> getSlices() {
        return slices;
    }

    /**
     * The slice's full sweep in degrees; 0 for every slice when all values are 0.
     */
    public double getSweep(PieSlice slice) {
        return total > 0 ? 360d * slice.value / total : 0d;
    }

    /**
     * The rotation, in (-180, 180], that brings the middle of slice index to 90 degrees (six
     * o'clock), the chart's reference point.
     */
    public double getSliceAngle(int index) {
        double before = 0;
        double middle = 0;
        for (PieSlice slice : slices) {
            if (slice.index == index) {
                middle = before + getSweep(slice) / 2d;
                break;
            }
            before += getSweep(slice);
        }
        double angle = (90d - startAngle - middle) % 360d;
        if (angle <= -180d) {
            angle += 360d;
        } else if (angle > 180d) {
            angle -= 360d;
        }
        return angle;
    }

    /**
     * The square on which the ring's centre line runs, centred in a w by h area less the padding,
     * so the ring's outer edge touches the padding.
     */
    public RectF getPieRect(int w, int h) {
        float diameter = Math.max(0f, Math.min(w - 2 * horizontalPadding, h - 2 * verticalPadding) - strokeWidth);
        float centerX = w / 2f;
        float centerY = h / 2f;
        return new RectF(centerX - diameter / 2f, centerY - diameter / 2f,
                centerX + diameter / 2f, centerY + diameter / 2f);
    }

    public void restartAnimation() {
        animationStart = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public void setRotationAngle(float angle) {
        baseRotation = angle;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = getPieRect(bounds.width(), bounds.height());
        rect.offset(bounds.left, bounds.top);
        if (rect.width() <= 0) {
            return;
        }

        float progress = 1f;
        if (animationStart >= 0) {
            progress = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_DURATION);
            // Decelerates towards the end.
            progress = 1f - (1f - progress) * (1f - progress);
            if (progress >= 1f) {
                animationStart = -1L;
            }
        }

        canvas.save();
        canvas.rotate(baseRotation, rect.centerX(), rect.centerY());
        paint.setStrokeWidth(strokeWidth);

        if (Color.alpha(backgroundColor) != 0) {
            setPaintColor(backgroundColor);
            canvas.drawOval(rect, paint);
        }

        List<Float> boundaries = new ArrayList<Float>();
        float angle = startAngle;
        for (PieSlice slice : slices) {
            float sweep = (float) getSweep(slice) * progress;
            if (sweep <= 0f) {
                continue;
            }
            setPaintColor(colorOf(slice.index));
            canvas.drawArc(rect, angle, sweep, false, paint);
            boundaries.add(angle);
            angle += sweep;
        }

        if (Color.alpha(accentColor) != 0 && boundaries.size() > 1) {
            setPaintColor(accentColor);
            paint.setStrokeWidth(Math.max(1f, strokeWidth / 12f));
            float radius = rect.width() / 2f;
            float inner = radius - strokeWidth / 2f;
            float outer = radius + strokeWidth / 2f;
            for (float boundary : boundaries) {
                double radians = Math.toRadians(boundary);
                float cos = (float) Math.cos(radians);
                float sin = (float) Math.sin(radians);
                canvas.drawLine(rect.centerX() + inner * cos, rect.centerY() + inner * sin,
                        rect.centerX() + outer * cos, rect.centerY() + outer * sin, paint);
            }
        }
        canvas.restore();

        if (animationStart >= 0) {
            invalidateSelf();
        }
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    private int colorOf(int index) {
        if (colors == null || colors.isEmpty()) {
            return Color.GRAY;
        }
        return colors.get(Math.min(index, colors.size() - 1));
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
