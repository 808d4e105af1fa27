/*
 * Runnable that adds the onboarding activity's mobile-clear fragment to its container with fade-in
 * and fade-out animations, and does nothing if the fragment is already added.
 */
package com.velnovel.android.da.client.common.activity;

import android.support.v4.app.FragmentTransaction;

import com.velnovel.android.daq.R;

final class ShowClearFragmentRunnable implements Runnable {
    final OnBoardingActivity onBoardingActivity;

    ShowClearFragmentRunnable(OnBoardingActivity onBoardingActivity2) {
        onBoardingActivity = onBoardingActivity2;
    }

    @Override
    public final void run() {
        // The isAdded check stops a repeat run from adding the same fragment again, which
        // FragmentManager would reject with an exception.
        if (!onBoardingActivity.mobileClearFragment.isAdded()) {
            FragmentTransaction beginTransaction = onBoardingActivity.getSupportFragmentManager().beginTransaction();
            beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            beginTransaction.add(R.id.mobile_clear_container, onBoardingActivity.mobileClearFragment);
            beginTransaction.commit();
        }
    }
}
