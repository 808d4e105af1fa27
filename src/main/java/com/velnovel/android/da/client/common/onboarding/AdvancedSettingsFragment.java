/*
 * Builds the Advanced settings list: a header, a checkbox row for anonymous reporting and, on
 * devices older than Lollipop only, a checkbox row for the data prompt. Each click sends the new
 * state to the host activity through callbacks, which onAttach obtains. The list stays invisible
 * after onCreateView and appears only when updateToggleStates loads the stored flags from the same
 * callbacks, so the host must call that method once the view exists. The reporting box is
 * inverted: checked means reporting is off.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.PlanFlagsView;
import com.velnovel.android.daq.R;

/**
 * The Fragment responsible for Advanced Settings on the settings page
 */
public final class AdvancedSettingsFragment extends BaseFragment2
{
    /**
     * Host activity, cast in onAttach. Every click handler and updateToggleStates call through it,
     * and it stays null if the activity does not implement the interface.
     */
    private PlanFlagsView callbacks;

    private View         rootView;
    private Context      context;
    private LayoutInflater layoutInflater;

    // Container
    private LinearLayout rootLayout;

    // Views
    private View         dataPromptRow;
    private View         anonymousReportingRow;
    private View         advancedHeader;
    private CheckBox     anonymousReportingCheckBox;
    private CheckBox     dataPromptCheckBox;

    /**
     * Set once per view creation. When false, dataPromptRow and dataPromptCheckBox are never
     * created, so every use of them sits behind this flag.
     */
    private boolean      isPreLollipop;

    /** Required empty constructor. */
    public AdvancedSettingsFragment()
    {
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.layoutInflater = inflater;
        context = getActivity();
        rootView = layoutInflater.inflate(R.layout.linear_layout_vertical, container, false);
        resources = getResources();

        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);

        // Headers
        advancedHeader = RowViewFactory.createHeaderRowFromResource(context, R.string.Settings_Header_Advanced, layoutInflater, rootLayout);
        
        // Rows are built here but attached below, and the addView order fixes the on-screen order
        // of header, reporting row and data prompt row.
        anonymousReportingRow = RowViewFactory.createCheckboxRowFromResources(context, 
                R.string.Settings_Toggle_AnonymousReporting, R.string.Settings_Toggle_AnonymousReportingDescription, layoutInflater);
        anonymousReportingCheckBox = (CheckBox)anonymousReportingRow.findViewById(com.zendesk.sdk.R.id.checkbox);

        // Only shown before Lollipop
        isPreLollipop = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
        if (isPreLollipop)
        {
            dataPromptRow = RowViewFactory.createCheckboxRowFromResources(context, R.string.Settings_Toggle_EnableDataPrompt, R.string.Settings_Toggle_Subtitle_EnableDataPrompt, layoutInflater);
            dataPromptCheckBox = (CheckBox) dataPromptRow.findViewById(com.zendesk.sdk.R.id.checkbox);
        }

        rootLayout.addView(advancedHeader);
        rootLayout.addView(anonymousReportingRow);
        // Only the bottom row hides its line break: the data prompt row before Lollipop, otherwise
        // the reporting row.
        if (isPreLollipop)
        {
            rootLayout.addView(dataPromptRow);
            RowViewFactory.hideLineBreak(dataPromptRow);
        }
        else
        {
            RowViewFactory.hideLineBreak(anonymousReportingRow);
        }

        anonymousReportingRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap on the row flips the box by hand and then reports the inverse of its new
                // state, so an unchecked box becomes checked and sends setReportingEnabled(false).
                anonymousReportingCheckBox.setChecked(!anonymousReportingCheckBox.isChecked());
                callbacks.setReportingEnabled(!anonymousReportingCheckBox.isChecked());
            }
        });

        if (isPreLollipop)
        {
            dataPromptRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dataPromptCheckBox.setChecked(!dataPromptCheckBox.isChecked());
                    callbacks.setAlertsEnabled(dataPromptCheckBox.isChecked());
                }
            });

            // A tap on the box itself has already toggled it, so only the new state is forwarded.
            // Unlike the reporting box, this one is not inverted.
            dataPromptCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callbacks.setAlertsEnabled(dataPromptCheckBox.isChecked());
                }
            });
        }

        anonymousReportingCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callbacks.setReportingEnabled(!anonymousReportingCheckBox.isChecked());
            }
        });

        // Invisible by default
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Make sure the parent activity implements the callbacks interface
            callbacks = (PlanFlagsView) activity;
        }
        catch (ClassCastException ex)
        {

            // A failed cast is only logged, so callbacks is left unset.
            Log.e("AdvanceSettingsFragment", "Activity must implement ISettingsDelegate");
        }
    }

    /**
     * Call after the view is created and the activity attached. It sets the reporting box to the
     * inverse of isReportingEnabled and, before Lollipop, sets the prompt box to isAlertsEnabled.
     * Only then does it reveal the list, so default checkbox states are never shown.
     */
    public void updateToggleStates()
    {
        anonymousReportingCheckBox.setChecked(!callbacks.isReportingEnabled());
        if (isPreLollipop)
        {
            dataPromptCheckBox.setChecked(callbacks.isAlertsEnabled());
        }
        rootView.setVisibility(View.VISIBLE);
    }
}
