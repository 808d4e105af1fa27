/*
 * Builds the widget section: a header row and two text rows for Wi-Fi and Roaming, placed in the
 * root of the reused theme layout. onAttach casts the host activity to PlanFlagsView, and
 * onViewCreated builds the rows. onResume then attaches click listeners that flip each row's
 * checkbox and report the new value through setEnabledForPlan. The content view starts out
 * invisible.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.PlanFlagsView;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

/**
 * Extension of {@link com.velnovel.android.da.client.common.onboarding.BaseFragment2} that is responsible for initiating
 * the widget configuration ui.
 */
public final class WidgetPlanFragment extends BaseFragment2 {
    private View           wifiRow;
    private View           widgetRow;
    private View           roamingRow;
    private Context        context;
    private LayoutInflater inflater;
    public View            contentView2;
    public PlanFlagsView   delegate;


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = getActivity();
        // Reuses the theme layout and uses only its child with id root.
        contentView2 = this.inflater.inflate(R.layout.theme, container, false);
        contentView2.setVisibility(View.INVISIBLE);
        return contentView2;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the rows already exist; each resume replaces the
        // rows' click listeners.
        setupToggle(PlanModeTypeEnum.Roaming);
        setupToggle(PlanModeTypeEnum.Wifi);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout root = (LinearLayout) contentView2.findViewById(R.id.root);
        widgetRow = RowViewFactory.createHeaderRowFromResource(context, R.string
                                                                     .PlansAndAlarms_Caption_DisplayInWidget, inflater, root);
        wifiRow = RowViewFactory.createTextRow(context, R.string.Title_WiFi, inflater);
        roamingRow = RowViewFactory.createTextRow(context, R.string.Title_Roaming_Camel, inflater);
        // Clearing root first leaves only these three rows in it, whatever the layout or factory
        // put there.
        root.removeAllViews();
        root.addView(widgetRow);
        root.addView(wifiRow);
        root.addView(roamingRow);
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Unlike the general settings fragment, a host that does not implement PlanFlagsView makes
        // this cast throw ClassCastException.
        delegate = (PlanFlagsView) activity;
    }

    public final CheckBox getCheckBox(PlanModeTypeEnum pmte) {
        // Any mode other than Roaming maps to the Wi-Fi row.
        final View            mainRow = (pmte == PlanModeTypeEnum.Roaming) ? roamingRow : wifiRow;
        final CheckBox          cb = (CheckBox) mainRow.findViewById(com.zendesk.sdk.R.id.checkbox);
        return cb;
    }
    private void setupToggle(final PlanModeTypeEnum planMode){
        final CheckBox cb = getCheckBox(planMode);
        // Uses the same mode-to-row mapping as getCheckBox, so the listener and the checkbox
        // belong to the same row.
        final View mainRow = (planMode == PlanModeTypeEnum.Roaming) ? roamingRow : wifiRow;

        mainRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox is captured at setup, and the delegate receives the value after the
                // flip.
                cb.setChecked(!cb.isChecked());
                delegate.setEnabledForPlan(planMode, cb.isChecked());
            }
        });
    }
}
