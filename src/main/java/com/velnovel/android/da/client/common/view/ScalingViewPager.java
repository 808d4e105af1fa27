package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that can size itself to its tallest page, report its measured height, turn pages on
 * its own at a fixed interval (wrapping to the first page), slow down page turns by a factor and
 * refuse swipes while paging is disabled.
 */
public class ScalingViewPager extends ViewPager {

    public interface OnHeightMeasuredListener {
        void onHeightMeasured(int height);
    }

    private OnHeightMeasuredListener measureListener;
    private boolean scaleToContentSize = true;
    private boolean pagingEnabled = true;
    private long interval = 5000L;
    private boolean autoScrolling;
    private boolean autoScrollPaused;
    private double scrollDurationFactor = 1.0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoScrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            scheduleAutoScroll();
        }
    };

    public ScalingViewPager(Context context) {
        this(context, null);
    }

    public ScalingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    public void setOnMeasureListener(OnHeightMeasuredListener listener) {
        measureListener = listener;
    }

    public void setScaleToContentSize(boolean scaleToContentSize) {
        this.scaleToContentSize = scaleToContentSize;
        requestLayout();
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setScrollDurationFactor(double factor) {
        scrollDurationFactor = factor;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        autoScrollPaused = false;
        scheduleAutoScroll();
    }

    public void pauseAutoScroll() {
        autoScrollPaused = true;
        handler.removeCallbacks(autoScrollStep);
    }

    public void resumeAutoScroll() {
        if (autoScrolling) {
            autoScrollPaused = false;
            scheduleAutoScroll();
        }
    }

    private void scheduleAutoScroll() {
        handler.removeCallbacks(autoScrollStep);
        if (autoScrolling && !autoScrollPaused && getWindowToken() != null) {
            handler.postDelayed(autoScrollStep, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaleToContentSize && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The height becomes the tallest page's, within any AT_MOST limit. The first pass
            // lets ViewPager add its current pages.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onHeightMeasured(getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * ViewPager keeps its page-turn Scroller private; it is replaced by one that stretches each
     * scroll by scrollDurationFactor. If the field cannot be reached, turns keep their speed.
     */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            field.set(this, new ScalingScroller(getContext(), (Interpolator) interpolatorField.get(null)));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Keeps the default scroller.
        }
    }

    private final class ScalingScroller extends Scroller {
        ScalingScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }
}
