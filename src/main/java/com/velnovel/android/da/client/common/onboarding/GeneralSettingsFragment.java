/*
 * Builds the general settings section: a header plus a persistent-notification row and a
 * status-bar-icon row, each with a checkbox, inside a vertical layout. onAttach takes the host
 * activity as the PlanFlagsView delegate. onCreateView inflates the layout and hides it, and
 * onViewCreated builds the rows and wires clicks that flip a checkbox and report it to the
 * delegate. updateState must run after onViewCreated: it copies the delegate's flags into the
 * checkboxes, reveals the content and dims rows that can't be used. The status bar row stays
 * usable only while the persistent toggle is checked.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.PlanFlagsView;
import com.velnovel.android.daq.R;

/**
 * Extension of {@link com.velnovel.android.da.client.common.onboarding.BaseFragment2} that is responsible for initiating
 * the general settings ui.
 */
public final class GeneralSettingsFragment extends BaseFragment2 {
    private View                  generalHeader;
    private View                  persistentRow;
    private TextView              persistentSubtitle;
    private TextView              statusBarSubtitle;
    public View                   statusBarRow;
    private LinearLayout          container;
    /**
     * Read from the fragment arguments in onViewCreated; newInstance stores false here.
     */
    private boolean               googleServicesEnabled;
    private PlanFlagsView         delegate;
    private LayoutInflater        inflater;
    private Resources             resources3;
    private Context               context;
    public View                   contentView3;
    public CheckBox               persistentToggle;
    public CheckBox               statusBarToggle;


    public static GeneralSettingsFragment newInstance() {
        final Bundle             args = new Bundle();
        final GeneralSettingsFragment fragment = new GeneralSettingsFragment();
        // The key must match the one read back in onViewCreated.
        args.putBoolean("googleServicesEnabled", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = getActivity();
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        contentView3 = this.inflater.inflate(R.layout.linear_layout_vertical, container, false);
        // Stays hidden until updateState sets it visible, so the rows never show their default
        // unchecked states first.
        contentView3.setVisibility(View.INVISIBLE);
        return contentView3;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resources3 = getResources();
        // Without newInstance the arguments can be null, and the flag then keeps its default of
        // false.
        if (getArguments() != null) {
            googleServicesEnabled = getArguments().getBoolean("googleServicesEnabled");
        }
        // The rows go into the child view with id root, not into the inflated top view.
        container = (LinearLayout) contentView3.findViewById(R.id.root);
        generalHeader = RowViewFactory.createHeaderRowFromResource(context, R.string.Settings_Header_General, inflater, container);
        generalHeader.findViewById(R.id.header_line).setVisibility(View.GONE);
        persistentRow = RowViewFactory.createCheckboxRowFromResources(context, R.string.Settings_Toggle_PersistentNotification, R
                .string
                .Settings_Toggle_Subtitle_ImprovesAccuracy, inflater);
        persistentSubtitle = (TextView) persistentRow.findViewById(R.id.description);
        // The checkbox is found through another library's resource id, so the row layout must use
        // that id.
        persistentToggle = (CheckBox) persistentRow.findViewById(com.zendesk.sdk.R.id.checkbox);
        statusBarRow = RowViewFactory.createCheckboxRowFromResources(context, R.string.Settings_Toggle_StatusBarIcon, R.string.Settings_Toggle_Subtitle_ShowStatusBarIcon, inflater);
        statusBarToggle = (CheckBox) statusBarRow.findViewById(com.zendesk.sdk.R.id.checkbox);
        statusBarSubtitle = (TextView) statusBarRow.findViewById(R.id.description);

        container.addView(generalHeader);
        container.addView(persistentRow);
        container.addView(statusBarRow);

        // A click anywhere on the row flips the checkbox, then updates the dependent status bar
        // row, then reports the new value to the delegate.
        persistentRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                persistentToggle.setChecked(!persistentToggle.isChecked());
                // For example, unchecking persistent disables the status bar row and dims it to
                // 0.25 alpha; its checked state and the delegate's status icon flag are left as
                // they were.
                applyStatusBarState(persistentToggle.isChecked());
                delegate.setPersistentNotificationEnabled(persistentToggle.isChecked());
            }
        });

        statusBarRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                statusBarToggle.setChecked(!statusBarToggle.isChecked());
                delegate.setStatusIconEnabled(statusBarToggle.isChecked());
            }
        });
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // If the host does not implement PlanFlagsView the failure is only logged, and delegate
        // stays null for the click handlers and updateState.
        try {
            delegate = (PlanFlagsView) activity;
        } catch (ClassCastException e) {
            Log.e("SettingsFragment", "Activity must implement ISettingsDelegate");
        }
    }

    public final void updateState() {
        // The persistent toggle takes its value from isPrivacyAccepted, while the status bar
        // toggle uses isStatusIconEnabled.
        persistentToggle.setChecked(delegate.isPrivacyAccepted());
        statusBarToggle.setChecked(delegate.isStatusIconEnabled());

        contentView3.setVisibility(View.VISIBLE);
        final boolean isReminderSet = delegate.isReminderSet();
        // The status bar row needs both conditions. For example, with persistent checked but no
        // reminder set, it is disabled and drawn at 0.25 alpha.
        applyStatusBarState(persistentToggle.isChecked() && isReminderSet);
        persistentRow.setEnabled(isReminderSet);
        statusBarRow.setEnabled(persistentToggle.isChecked() && isReminderSet);

        // Dimming is applied to the persistent row's inner root; the status bar row's alpha is set
        // in applyStatusBarState.
        final LinearLayout root = (LinearLayout) persistentRow.findViewById(R.id.root);

        if (isReminderSet) {
            root.setAlpha(1.0f);
            persistentSubtitle.setText(getString(R.string.Settings_Toggle_Subtitle_ImprovesAccuracy));
            statusBarSubtitle.setText(getString(R.string.Settings_Toggle_Subtitle_ShowStatusBarIcon));
        } else {
            // When no reminder is set, both subtitles are replaced by the same prompt text.
            root.setAlpha(0.25f);
            persistentSubtitle.setText(R.string.Settings_EnableAppNotifications);
            statusBarSubtitle.setText(R.string.Settings_EnableAppNotifications);
        }
    }

    /**
     * Enables or disables the description, the checkbox and the row together, and sets alpha 1.0
     * or 0.25; the checked state is never changed here.
     */
    private void applyStatusBarState(boolean isEnabled) {
        statusBarRow.findViewById(R.id.description).setEnabled(isEnabled);
        statusBarToggle.setEnabled(isEnabled);
        statusBarRow.setEnabled(isEnabled);
        if (!isEnabled) {
            statusBarRow.setAlpha(0.25f);
        } else {
            statusBarRow.setAlpha(1.0f);
        }
    }
}
