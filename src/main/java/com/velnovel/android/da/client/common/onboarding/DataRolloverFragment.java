package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.LoadingToggle;
import com.velnovel.android.daq.R;

/**
 * A single checkbox row for data rollover. Toggling it passes the checked state to the host
 * through setRollover.
 */
public final class DataRolloverFragment extends BaseFragment2 {

    /** The action listener for this fragment. */
    public LoadingToggle listener;

    /** A reference to the checkbox that enables/disables data rollover */
    public CheckBox enableCheckBox;

    protected Resources resources;

    protected LayoutInflater inflater;

    protected Context context;

    /** The data-rollover row view. */
    private View rowView;

    /** The linear layout containing the rowView. */
    private LinearLayout rootLayout;

    /** The container. */
    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        resources = getResources();
        this.inflater = inflater;
        // container holds the inflated layout, not the parent passed in; onViewCreated looks up
        // R.id.root inside it.
        this.container = (ViewGroup) this.inflater.inflate(R.layout.linear_layout_vertical, container, false);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (LinearLayout) container.findViewById(R.id.root);

        rowView = RowViewFactory.createCheckboxRowFromResources(context, R.string.DataRollover_Enable,
                R.string.DataRollover_Description, inflater);
        enableCheckBox = (CheckBox) rowView.findViewById(com.zendesk.sdk.R.id.checkbox);

        rootLayout.addView(rowView);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user clicked anywhere on the row, so trigger a click on
                // the checkbox.
                enableCheckBox.setChecked(!enableCheckBox.isChecked());

                listener.setRollover(enableCheckBox.isChecked());
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LoadingToggle; otherwise the cast throws
        // ClassCastException on attach.
        this.listener = (LoadingToggle) activity;
    }
}
