package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.interfaces.OnBoardingView;

/**
 * The mobile-plan section of the onboarding scroll page. Its height changes whenever a step
 * inside it opens or closes; it then asks the onboarding host to refresh, so the host can bring
 * the current step into view.
 */
public class OnBoardingMobileLinearLayout extends LinearLayout {
    private OnBoardingView onBoardingView;

    public OnBoardingMobileLinearLayout(Context context) {
        super(context);
    }

    public OnBoardingMobileLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterface(OnBoardingView onBoardingView) {
        this.onBoardingView = onBoardingView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) is not a step change. The call is posted because this
        // runs inside a layout pass.
        if (oldh != 0 && h != oldh && onBoardingView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onBoardingView != null) {
                        onBoardingView.refreshOnBoarding();
                    }
                }
            });
        }
    }
}
