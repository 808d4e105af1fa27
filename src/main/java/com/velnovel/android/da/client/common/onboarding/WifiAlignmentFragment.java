/*
 * Lets the user choose between two Wi-Fi alignment options, calendar or plan cycle, shown as a
 * header row and two radio rows built by RowViewFactory. Clicking a row checks its radio and
 * unchecks the other. The row then reports through setSyncEnabled on the host PlanFlagsView
 * whether plan cycle is selected. onAttach requires the host to implement that interface.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.PlanFlagsView;
import com.velnovel.android.daq.R;

public final class WifiAlignmentFragment extends BaseFragment2
{
    public AppCompatRadioButton calendarRadio;
    public AppCompatRadioButton planCycleRadio;
    
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private View fragmentView;
    private LinearLayout rootLayout;
    private View titleRow;
    private View calendarRow;
    private View planCycleRow;
    
    public boolean aligned = false;
    /**
     * Set in onAttach; called on every row click.
     */
    public PlanFlagsView callbacks;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater is kept so onViewCreated can build the rows with it.
        this.inflater = inflater;
        fragmentView = this.inflater.inflate(R.layout.wifi_alignment, container, false);
        return fragmentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();
        context = getActivity();
        
        rootLayout = (LinearLayout) fragmentView.findViewById(R.id.root_layout);
        // The header text joins the Wi-Fi title and the choose caption with a dash.
        titleRow = RowViewFactory.createHeaderRow(getString(R.string.Title_WiFi) + " - " + getString(R.string.WiFiAlignment_Choose), inflater, rootLayout);
        
        calendarRow = RowViewFactory.createRadioRow(context, R.string.WiFiAlignment_Calendar, inflater);
        calendarRadio = (AppCompatRadioButton) calendarRow.findViewById(com.zendesk.sdk.R.id.radio);
        
        planCycleRow = RowViewFactory.createRadioRow(context, R.string.PlansAndAlarms_Caption_PlanCycle, inflater);
        planCycleRadio = (AppCompatRadioButton) planCycleRow.findViewById(com.zendesk.sdk.R.id.radio);
        
        calendarRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After this block calendar is checked and plan cycle is not, so false is always
                // reported. The report repeats even when calendar was already selected.
                if (!calendarRadio.isChecked())
                {
                    calendarRadio.setChecked(true);
                    planCycleRadio.setChecked(false);
                }
                callbacks.setSyncEnabled(planCycleRadio.isChecked());
            }
        });
        
        planCycleRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the calendar row; after this block it always reports true.
                if (!planCycleRadio.isChecked())
                {
                    planCycleRadio.setChecked(true);
                    calendarRadio.setChecked(false);
                }
                callbacks.setSyncEnabled(planCycleRadio.isChecked());
            }
        });
        
        // consume touches on a radio button that is already checked
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                AppCompatRadioButton rb = (AppCompatRadioButton) v;
                // Returning false for an unchecked button leaves the touch to the button's normal
                // handling.
                return rb.isChecked();
            }
        };
        
        calendarRadio.setOnTouchListener(touchListener);
        planCycleRadio.setOnTouchListener(touchListener);
        
        // Rows are added after their listeners are set, in header, calendar, plan cycle order.
        rootLayout.addView(titleRow);
        rootLayout.addView(calendarRow);
        rootLayout.addView(planCycleRow);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callbacks = (PlanFlagsView) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with a message, so a host without PlanFlagsView fails at attach time.
            throw new ClassCastException(activity.toString() + " must implement IWifiAlignmentFragment ");
        }
    }
}
