package com.velnovel.android.da.client.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * A horizontal ProgressBar that moves to each new progress value over 400 ms instead of jumping.
 * getProgress reports the value currently drawn.
 */
public class AnimatingProgressBar extends ProgressBar {
    private static final long DURATION = 400L;

    private ValueAnimator animator;

    public AnimatingProgressBar(Context context) {
        this(context, null);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The ProgressBar constructor sets progress before this view is shown.
        if (getWindowToken() == null || getVisibility() != VISIBLE || progress == getProgress()) {
            super.setProgress(progress);
            return;
        }
        animator = ValueAnimator.ofInt(getProgress(), progress);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimatingProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
