/*
 * Lists the installed apps other than super apps, each with a checkbox, for marking apps as
 * zero-rated on the plan whose mode type comes in the "ARG_PLAN_MODE_TYPE" extra. refetchAllUsage
 * builds appItems from all app versions in sorted order and then attaches each app's existing rule
 * by app ID. refreshSeriesTotals binds the list into the fragment's adapter. bindCheckBox on an
 * entry without a rule creates one and checks the box at once. On an entry with a rule it holds
 * the rule and box as pending and shows the reset dialog, whose update removes the rule and
 * unchecks the box. Each successful save refetches and reapplies the rules.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.velnovel.android.da.client.common.adapter.AppCheckboxAdapter;
import com.velnovel.android.da.client.common.data.AppRuleEntry;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.CheckBoxListProvider;
import com.velnovel.android.da.client.common.onboarding.ZeroRateAppFragment;
import com.velnovel.android.da.client.common.onboarding.ZeroRateItemClickListener;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZeroRateAppActivity extends DrawerActivity implements CheckBoxListProvider {

    // Saved dialog variables
    private CheckBox pendingCheckBox;
    /**
     * pendingCheckBox above and pendingRule wait for the reset dialog: onUpdated consumes them and
     * onAdded clears them.
     */
    private ZeroRatedAppRule pendingRule;
    /**
     * Null until refetchAllUsage runs with the engine connected, and getSelectedItems returns it
     * as it stands.
     */
    private List<AppRuleEntry> appItems;
    /**
     * Loaded on first use by getPlanConfig and cached for the life of the activity.
     */
    private PlanConfig planConfig;
    private ZeroRateAppFragment zeroRateAppsFragment;

    /* -------------------- Fragment Overrides -------------------- */

    public ZeroRateAppActivity() {
        super(R.string.SetZeroRatedApps, true, false, R.layout.phone_layout_standard, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        zeroRateAppsFragment = new ZeroRateAppFragment();
        setContentFragment(zeroRateAppsFragment);
    }

    @Override
    protected final boolean hasDrawer() {
        return false;
    }

    @Override
    protected final void refetchAllUsage() {
        if (isEngineConnected()) {
            // Fetch all apps
            List<AppVersion> allApps = syncFetchAllAppVersions();
            // An entry is left out when its app's UID is a super app. Every kept entry starts with
            // no rule, and applyRules fills the rules in afterwards.
            List<AppRuleEntry> listAllAppsDetails = new ArrayList<AppRuleEntry>();

            // Compose the list
            Collections.sort(allApps);
            for (final AppVersion app : allApps) {
                if (!SuperApps.isSuperApp(app.getApp().getUid())) {
                    AppRuleEntry entry = new AppRuleEntry();
                    entry.appVersion = app;
                    entry.zeroRatedRule = null;
                    listAllAppsDetails.add(entry);
                }
            }

            appItems = listAllAppsDetails;

            // Fetch the rules
            List<ZeroRatedAppRule> allRules = syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig());

            // Reconcile the lists
            applyRules(allRules);
        }

        // These run even when the engine is not connected, so loading ends and the list keeps
        // whatever it had before.
        setLoading(false);
        notifyIfSeriesLoaded();
    }

    @Override
    protected final void refreshSeriesTotals() {
        ZeroRateAppFragment fragment = this.zeroRateAppsFragment;
        List<AppRuleEntry> entries = fragment.callbacks.getSelectedItems();
        // A new adapter is built over the current entries on each call, then attached with its
        // item click listener.
        fragment.adapter = new AppCheckboxAdapter(fragment.getActivity(), entries);
        fragment.listView.setAdapter(fragment.adapter);
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.setOnItemClickListener(new ZeroRateItemClickListener(fragment));
        fragment.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdded(DialogFragmentBase dialog) {
        super.onAdded(dialog);
        if (dialog.getDialogType() == DialogType.ResetZeroRatedAppsDialog) {
            pendingCheckBox = null;
            pendingRule = null;
        }
    }

    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        if (dialog.getDialogType() == DialogType.ResetZeroRatedAppsDialog) {
            // Remove the rule and uncheck the box
            saveRule(pendingRule, false, pendingCheckBox);
        }
    }

    /* -------------------- Interface Overrides -------------------- */

    @Override
    public final List<AppRuleEntry> getSelectedItems() {
        return appItems;
    }

    @Override
    public final void bindCheckBox(int position, CheckBox view) {
        // The position indexes appItems directly. The rule found there decides whether this
        // creates a rule or asks to reset one.
        AppRuleEntry entry = appItems.get(position);
        ZeroRatedAppRule rule = entry.zeroRatedRule;
        if (rule == null) {
            rule = new ZeroRatedAppRule();
            rule.setApp(entry.appVersion.getApp());
            rule.setPlanConfig(getPlanConfig());
            // A new rule for this app and plan is saved as enabled, and the box is checked.
            saveRule(rule, true, view);
        }
        else {
            // An existing rule is not removed here; it waits for the reset dialog's update.
            pendingRule = rule;
            pendingCheckBox = view;
            showDialog(DialogType.ResetZeroRatedAppsDialog);
        }
    }

    /* -------------------- Internal Methods -------------------- */

    private PlanConfig getPlanConfig() {
        // Assumes the intent has extras and at least one config exists for the mode type, because
        // get(0) on an empty list throws IndexOutOfBoundsException.
        if (planConfig == null) {
            // Fetch plan config
            List<PlanConfig> planConfigs = syncFetchPlanByType((PlanModeTypeEnum) getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE"));
            planConfig = planConfigs.get(0);
        }
        
        return planConfig;
    }

    /**
     * Internal method that will reconcile a list of all apps with a list of all rules
     */
    private void applyRules(List<ZeroRatedAppRule> rules) {
        // Build a data structure to easily query
        SparseArray<ZeroRatedAppRule> tempRules = new SparseArray<ZeroRatedAppRule>();

        // Add rules to inner map
        for (ZeroRatedAppRule rule : rules) {
            // Keyed by app ID, so when two rules share an app the later one wins.
            tempRules.put(rule.getApp().getId(), rule);
        }

        // Update details
        for (AppRuleEntry thisEntry : appItems) {
            // Entries with no matching rule get null, which clears any stale rule. For example,
            // after a rule is removed, its app's entry goes back to null on the next reapply.
            thisEntry.zeroRatedRule = tempRules.get(thisEntry.appVersion.getApp().getId());
        }
    }

    private void saveRule(ZeroRatedAppRule pendingRule, boolean isChecked, CheckBox box) {
        // The box shows the requested state before the save. The rules are reloaded only when the
        // save reports success.
        box.setChecked(isChecked);
        if (syncCreateOrUpdateZeroRatedAppRule(pendingRule, isChecked)) {
            applyRules(syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig()));
        }
    }
}
