/*
 * Header that shows a date range title between left and right arrows, driven by a ScreenControl
 * navigator. Arrow taps ask the navigator for an earlier or later range. refreshDate pulls the
 * title and arrow availability from the navigator. setNavigator may run before or after the views
 * exist, so both it and onViewCreated call refreshDate, which tolerates a null navigator and
 * unbound views.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.interfaces.ScreenControl;
import com.velnovel.android.daq.R;

public final class DateHeaderFragment extends BaseFragment2 implements View.OnClickListener {
    private TextView dateText;
    private View nextArrow, previousArrow, headerView;
    /**
     * Null until setNavigator runs; taps are ignored meanwhile.
     */
    private ScreenControl navigator;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.date_header, container, false);
        return headerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateText = (TextView)headerView.findViewById(R.id.date);
        previousArrow = headerView.findViewById(R.id.arrow_left);
        nextArrow = headerView.findViewById(R.id.arrow_right);
        previousArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);
        refreshDate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (navigator != null) {
            // Compares by identity to tell which arrow was tapped.
            if (v == nextArrow) {
                navigator.showLaterRange();
            } else if (v == previousArrow) {
                navigator.showEarlierRange();
            }
        }
        
    }

    /**
     * Refreshes at once. Before views are bound this only queries the navigator, and onViewCreated
     * repeats the refresh.
     */
    public void setNavigator(ScreenControl navigator) {
        this.navigator = navigator;
        refreshDate();
    }

    /**
     * Hosts call this after the range changes so that the title and arrows follow the navigator.
     */
    public void refreshDate() {
        if (navigator != null) {            
            final String datePeriodString = navigator.getDateRangeTitle();
            // The views are null until onViewCreated binds them.
            if (dateText != null) {
                dateText.setText(datePeriodString);
            }
            // The left arrow follows hasPreviousRange and the right arrow follows hasNextRange. INVISIBLE
            // keeps the title's position fixed when an arrow is hidden.
            boolean shouldShowPrevious = navigator.hasPreviousRange();
            if (previousArrow != null) {
                // The enabled state is kept in step with visibility.
                previousArrow.setEnabled(shouldShowPrevious);
                if (shouldShowPrevious) {
                    previousArrow.setVisibility(View.VISIBLE);
                } else {
                    previousArrow.setVisibility(View.INVISIBLE);
                }
            }
            boolean shouldShowNext = navigator.hasNextRange();
            if (nextArrow != null) {
                nextArrow.setEnabled(shouldShowNext);                
                if (shouldShowNext) {
                    nextArrow.setVisibility(View.VISIBLE);
                } else {
                    nextArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
        
    }

}
