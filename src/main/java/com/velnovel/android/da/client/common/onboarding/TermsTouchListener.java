/*
 * Consumes every touch event delivered to the view it is set on, since onTouch always returns
 * true.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.view.MotionEvent;
import android.view.View;

public final class TermsTouchListener implements View.OnTouchListener {
    final UpdateTermsFragment fragment;

    public TermsTouchListener(UpdateTermsFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
		return true;
    }
}
