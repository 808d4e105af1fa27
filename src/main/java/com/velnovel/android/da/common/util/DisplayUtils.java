package com.velnovel.android.da.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

/**
 * Drawing and text for the notification and widget views, which cannot use the app's views.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * A square bitmap of the icon-font glyph, centred, in the given colour; x and y shift the
     * glyph by that many pixels.
     */
    public static Bitmap createIconBitmap(Context context, String glyph, int sizePx, int color, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, sizePx), Math.max(1, sizePx), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontLoader.getTypeface(context, FontWeight.Icomoon));
        paint.setColor(color);
        paint.setTextSize(sizePx);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(glyph, 0, glyph.length(), bounds);
        new Canvas(bitmap).drawText(glyph, sizePx / 2f + x, sizePx / 2f - bounds.exactCenterY() + y, paint);
        return bitmap;
    }

    /**
     * Time left in the plan period, or until it starts, in the summary screen's words: whole
     * units rounded up, in days above 24 hours, in hours above 90 minutes, else in minutes.
     */
    public static CharSequence formatTimeRemaining(Context context, boolean beforeStart, long millis) {
        Resources res = context.getResources();
        long minutes = (millis + 59999L) / 60000L;
        long hours = (millis + 3599999L) / 3600000L;
        long days = (millis + 86399999L) / 86400000L;
        if (beforeStart) {
            if (millis > 86400000L) {
                return (days == 1) ? res.getString(R.string.Summary_Plan_OneDayTillPlanStart)
                        : String.format(res.getString(R.string.Summary_Plan_DaysTillPlanStart), days);
            }
            if (millis > 5400000L) {
                return (hours == 1) ? res.getString(R.string.Summary_Plan_OneHourTillPlanStart)
                        : String.format(res.getString(R.string.Summary_Plan_HoursTillPlanStart), hours);
            }
            return (minutes <= 1) ? res.getString(R.string.Summary_Plan_OneMinuteTillPlanStart)
                    : String.format(res.getString(R.string.Summary_Plan_MinutesTillPlanStart), minutes);
        }
        if (millis <= 60000L) {
            return res.getString(R.string.Summary_Plan_1MinuteLeft);
        }
        if (millis <= 5400000L) {
            return String.format(res.getString(R.string.Summary_Plan_NMinutesLeft), minutes);
        }
        if (millis <= 86400000L) {
            return String.format(res.getString(R.string.Summary_Plan_NHoursLeft), hours);
        }
        return String.format(res.getString(R.string.Summary_Plan_NDaysLeft_Lowercase), days);
    }

    /** The share of the duration that has elapsed, 0 to 100. */
    public static int getPercentElapsed(long elapsed, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0L, Math.min(100L, Math.round(elapsed * 100.0 / duration)));
    }
}
