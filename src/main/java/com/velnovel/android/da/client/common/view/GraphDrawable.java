package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.velnovel.android.da.client.common.data.BarGraphSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.daq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bar graph of usage over a time range: startSeconds to startSeconds + rangeSeconds, one bar group
 * per interval of intervalSeconds, one bar per series side by side, scaled to the highest interval
 * (peakUsage). Ticks every tickSpacing seconds carry date labels formatted for intervalType; a dashed
 * line marks planStartDate when it falls in the range. The host sets the fields and calls
 * invalidateSelf; drawing is done once into cachedBitmap, which the host drops when the data changes.
 * The caches (tick positions, their labels, usage per series and interval) are rebuilt when null;
 * the labels also when startSeconds moved. A series the legend hides is not drawn.
 */
public class GraphDrawable extends Drawable {
    public double intervalSeconds;
    public double rangeSeconds;
    public double tickSpacing;
    public long startSeconds;
    public long peakUsage;
    public long totalUsage;
    public IntervalTypeEnum intervalType;
    public Date planStartDate;

    /** Tick positions in seconds from startSeconds. */
    public double[] tickCache;
    /** One label per tick. */
    public String[] labelCache;
    /** Usage per series and interval. */
    public long[][] barCache;

    public final List<BarGraphSeries> series = new ArrayList<BarGraphSeries>();
    public Bitmap cachedBitmap;
    /** The startSeconds labelCache was built for. */
    private long labelStartSeconds;

    private final Context context;
    private final float density;
    private final int[] barColors;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphDrawable(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        barColors = new int[] { ContextCompat.getColor(context, R.color.graph_bar_primary),
                ContextCompat.getColor(context, R.color.graph_bar_secondary) };
        axisPaint.setColor(ContextCompat.getColor(context, R.color.graph_axis));
        axisPaint.setStrokeWidth(density);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.graph_label));
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                context.getResources().getDisplayMetrics()));
        markerPaint.setColor(ContextCompat.getColor(context, R.color.graph_plan_start));
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(density);
        markerPaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
    }

    public void clearSeries() {
        series.clear();
        barCache = null;
        peakUsage = 0L;
        totalUsage = 0L;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (cachedBitmap == null || cachedBitmap.getWidth() != bounds.width()
                || cachedBitmap.getHeight() != bounds.height()) {
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            render(new Canvas(cachedBitmap), bounds.width(), bounds.height());
        }
        canvas.drawBitmap(cachedBitmap, bounds.left, bounds.top, null);
    }

    private int intervalCount() {
        if (intervalSeconds <= 0 || rangeSeconds <= 0) {
            return 0;
        }
        return (int) Math.ceil(rangeSeconds / intervalSeconds);
    }

    private void buildBars() {
        int count = intervalCount();
        barCache = new long[series.size()][count];
        peakUsage = 0L;
        totalUsage = 0L;
        for (int s = 0; s < series.size(); s++) {
            List<IUsageStat> stats = series.get(s).getUsageStats(UsageFilterEnum.NonZeroRatedOnly);
            if (stats == null || !series.get(s).isVisible()) {
                continue;
            }
            for (IUsageStat stat : stats) {
                if (stat.getDate() == null) {
                    continue;
                }
                double offset = stat.getDate().getTime() / 1000L - startSeconds;
                int index = (int) Math.floor(offset / intervalSeconds);
                if (index >= 0 && index < count) {
                    barCache[s][index] += (long) stat.getUsage();
                    totalUsage += (long) stat.getUsage();
                }
            }
            for (long usage : barCache[s]) {
                peakUsage = Math.max(peakUsage, usage);
            }
        }
    }

    private void buildTicks() {
        List<Double> ticks = new ArrayList<Double>();
        if (tickSpacing > 0) {
            for (double t = 0; t < rangeSeconds; t += tickSpacing) {
                ticks.add(t);
            }
        }
        tickCache = new double[ticks.size()];
        labelCache = new String[ticks.size()];
        labelStartSeconds = startSeconds;
        SimpleDateFormat format = new SimpleDateFormat(labelPattern(), Locale.getDefault());
        for (int i = 0; i < tickCache.length; i++) {
            tickCache[i] = ticks.get(i);
            labelCache[i] = format.format(new Date((startSeconds + (long) tickCache[i]) * 1000L));
        }
    }

    private String labelPattern() {
        if (intervalType == IntervalTypeEnum.Hourly) {
            return "HH:mm";
        }
        if (intervalType == IntervalTypeEnum.Monthly) {
            return "MMM";
        }
        return "MMM d";
    }

    private void render(Canvas canvas, int width, int height) {
        if (barCache == null) {
            buildBars();
        }
        if (tickCache == null || labelCache == null || labelStartSeconds != startSeconds) {
            buildTicks();
        }

        float textHeight = labelPaint.getTextSize();
        float left = 8 * density;
        float right = width - 8 * density;
        float top = textHeight * 1.5f;
        float bottom = height - textHeight * 1.75f;
        if (right <= left || bottom <= top) {
            return;
        }
        float plotWidth = right - left;

        // Peak label at the top left, as "<amount> <unit>".
        if (peakUsage > 0) {
            canvas.drawText(DataFormatter.format(context, peakUsage), left, textHeight, labelPaint);
            canvas.drawLine(left, top, right, top, axisPaint);
        }

        int count = intervalCount();
        if (count > 0 && series.size() > 0 && peakUsage > 0) {
            float groupWidth = plotWidth * (float) (intervalSeconds / rangeSeconds);
            float barWidth = groupWidth * 0.8f / series.size();
            for (int s = 0; s < barCache.length; s++) {
                barPaint.setColor(barColors[s % barColors.length]);
                for (int i = 0; i < count; i++) {
                    long usage = barCache[s][i];
                    if (usage <= 0) {
                        continue;
                    }
                    float x = left + i * groupWidth + groupWidth * 0.1f + s * barWidth;
                    float barTop = bottom - (bottom - top) * (usage / (float) peakUsage);
                    canvas.drawRect(x, barTop, Math.min(x + barWidth, right), bottom, barPaint);
                }
            }
        }

        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        for (int i = 0; i < tickCache.length; i++) {
            float x = left + plotWidth * (float) (tickCache[i] / rangeSeconds);
            canvas.drawLine(x, bottom, x, bottom + textHeight / 3f, axisPaint);
            float labelWidth = labelPaint.measureText(labelCache[i]);
            float labelX = Math.max(0, Math.min(x - labelWidth / 2f, width - labelWidth));
            canvas.drawText(labelCache[i], labelX, bottom + textHeight * 1.4f, labelPaint);
        }

        if (planStartDate != null && rangeSeconds > 0) {
            double offset = planStartDate.getTime() / 1000L - startSeconds;
            if (offset >= 0 && offset < rangeSeconds) {
                float x = left + plotWidth * (float) (offset / rangeSeconds);
                canvas.drawLine(x, top, x, bottom, markerPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
