/*
 * Runnable that adds a given recurrence-selection fragment to a given container of the onboarding
 * activity with fade-in and fade-out animations, and skips a fragment that is already added.
 */
package com.velnovel.android.da.client.common.activity;

import android.support.v4.app.FragmentTransaction;

import com.velnovel.android.da.client.common.onboarding.RecurrenceSelectionFragment;
import com.velnovel.android.daq.R;

final class ShowFragmentRunnable implements Runnable {
    final OnBoardingActivity onBoardingActivity;
    final RecurrenceSelectionFragment fragment;
    /**
     * Layout id of the container that receives the fragment.
     */
    final int containerId;

    ShowFragmentRunnable(OnBoardingActivity onBoardingActivity2, RecurrenceSelectionFragment recurrenceSelectionFragment, int i) {
        onBoardingActivity = onBoardingActivity2;
        fragment = recurrenceSelectionFragment;
        containerId = i;
    }

    @Override
    public final void run() {
        // The added state is checked when the runnable runs, not when it is built. commit only
        // schedules the transaction instead of executing it at once.
        if (!fragment.isAdded()) {
            FragmentTransaction beginTransaction = onBoardingActivity.getSupportFragmentManager().beginTransaction();
            beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            beginTransaction.add(containerId, fragment);
            beginTransaction.commit();
        }
    }
}
