/*
 * Settings screen that stacks five preference fragments in one scroll view and serves as their
 * PlanFlagsView delegate, turning each toggle into a call on the engine-backed preference store or
 * on the local mdm_preferences file. The fragments' widgets are filled in refetchAllUsage once the
 * engine is connected, and that method's setLoading(false) ends the loading state that
 * onPlanChanged starts. Most flags are stored as strings through syncFetchPreference and
 * syncUpdatePreference, with the int helpers converting them; only the alerts flag lives in
 * SharedPreferences. Turning the persistent notification off goes through a dialog, and onRemoved
 * and onUpdated complete the change.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ScrollView;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.events.SystemChangeObservers;
import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.interfaces.PlanFlagsView;
import com.velnovel.android.da.client.common.onboarding.AdvancedSettingsFragment;
import com.velnovel.android.da.client.common.onboarding.GeneralSettingsFragment;
import com.velnovel.android.da.client.common.onboarding.ThemeSettingsFragment;
import com.velnovel.android.da.client.common.onboarding.WidgetPlanFragment;
import com.velnovel.android.da.client.common.onboarding.WifiAlignmentFragment;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public class SettingsActivity extends DrawerActivity implements PlanFlagsView {
    private static boolean backVisible = true;
    private static boolean titleVisible = true;
    public ScrollView scrollView;
    private GeneralSettingsFragment persistentNotificationFragment;
    private WidgetPlanFragment roamingFragment;
    private AdvancedSettingsFragment sharedPlanFragment;
    /**
     * Filled by refetchAllUsage; it stays false until the engine has connected at least once.
     */
    private boolean sharedPlanActive;
    /**
     * Both handles point at the same private mdm_preferences file; reads go through preferences
     * and writes go through the editor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private WifiAlignmentFragment reportingFragment;
    private ThemeSettingsFragment statusIconFragment;

    public SettingsActivity() {
        super(R.string.More_Settings, backVisible, titleVisible, R.layout.phone_layout_list_view, true);
        hasProgressBar = true;
    }

    public SettingsActivity(boolean usePlanTabs) {
        super(usePlanTabs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);

        this.preferences = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        this.preferencesEditor = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).edit();

        this.persistentNotificationFragment = GeneralSettingsFragment.newInstance();
        this.statusIconFragment = new ThemeSettingsFragment();
        this.roamingFragment = new WidgetPlanFragment();
        this.sharedPlanFragment = new AdvancedSettingsFragment();
        this.reportingFragment = new WifiAlignmentFragment();

        addFragment(this.persistentNotificationFragment);
        addFragment(this.statusIconFragment);
        addFragment(this.roamingFragment);
        addFragment(this.reportingFragment);
        addFragment(this.sharedPlanFragment);

        // Restore the requested scroll position once the layout is done
        if (getIntent().getExtras() != null) {
            final Bundle extras = getIntent().getExtras();
            // Only a positive offset is restored; a zero value or a missing key leaves the view at
            // the top.
            if (extras.containsKey("BundleKeyScrollY") && extras.getInt("BundleKeyScrollY") > 0) {
                // Pending fragment transactions run now, so the added fragments' views exist
                // before the layout pass the listener waits for.
                getSupportFragmentManager().executePendingTransactions();
                final int scrollY = extras.getInt("BundleKeyScrollY");
                scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {
                        scrollView.scrollTo(0, scrollY);
                        // The listener removes itself after the first layout change, so later
                        // relayouts don't snap the view back to the saved offset.
                        scrollView.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen pauses, the observers of all three system-change observables are
        // cleared.
        SystemChangeObservers.timeChangedObservable.deleteObservers();
        SystemChangeObservers.localeChangedObservable.deleteObservers();
        SystemChangeObservers.extraObservable.deleteObservers();
    }

    @Override
    protected final void refetchAllUsage() {
        // Without an engine connection no widget is touched, but the loading state still ends
        // below.
        if (isEngineConnected()) {
            this.persistentNotificationFragment.updateState();
            this.statusIconFragment.rootView.setVisibility(View.VISIBLE);
            // Mobile is skipped. Every other plan type is synced from isEnabledForPlan, which
            // reads the roaming key for Roaming and the wifi key for any other type.
            for (PlanModeTypeEnum planType : PlanModeTypeEnum.values()) {
                if (planType != PlanModeTypeEnum.Mobile) {
                    this.roamingFragment.getCheckBox(planType).setChecked(this.roamingFragment.delegate.isEnabledForPlan(planType));
                }
            }
            this.roamingFragment.contentView2.setVisibility(View.VISIBLE);
            this.sharedPlanFragment.updateToggleStates();
            boolean syncEnabled = this.reportingFragment.callbacks.isSyncEnabled();
            // The alignment choice is only applied the first time
            if (!this.reportingFragment.aligned) {
                this.reportingFragment.aligned = true;
                // The two radios are always set opposite each other: with sync enabled the
                // plan-cycle radio is checked, otherwise the calendar radio is.
                this.reportingFragment.calendarRadio.setChecked(!syncEnabled);
                this.reportingFragment.planCycleRadio.setChecked(syncEnabled);
            }
            // Cached for setReportingEnabled, which needs it to decide whether turning reporting off must
            // go through a dialog.
            this.sharedPlanActive = syncGetIsSharedPlanActive();
        }
        setLoading(false);
    }

    @Override
    protected final void refreshSeriesTotals() {
        super.refreshSeriesTotals();
        // The fragment is null until onCreate creates it, hence the check.
        if (this.persistentNotificationFragment != null) {
            this.persistentNotificationFragment.updateState();
        }
    }

    @Override
    protected final void onPlanChanged() {
        super.onPlanChanged();
        // Loading stays on until refetchAllUsage calls setLoading(false).
        setLoading(true);
    }

    @Override
    protected final DataSource createDataSource() {
        return null;
    }

    @Override
    protected final boolean hasActionBar() {
        return false;
    }

    @Override
    public final boolean isPrivacyAccepted() {
        // Stored as an int flag with a default of 1, so this returns true until the key holds some
        // other number.
        return getPreferenceInt("notif_check_box_state", 1) == 1;
    }

    @Override
    public final boolean isAlertsEnabled() {
        // When nothing is stored, the default is enabled only on API levels below 21.
        return this.preferences.getBoolean("data_disabled_msg", Build.VERSION.SDK_INT < 21);
    }

    @Override
    public final boolean areServicesSuppressed() {
        return super.areServicesSuppressed();
    }

    @Override
    public final boolean isStatusIconEnabled() {
        // A missing key reads as 1, so the status icon defaults to on.
        return getPreferenceInt("status_icon", 1) == 1;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean isReminderSet() {
        return DeviceUtils.isLocationServiceEnabled(getApplicationContext());
    }

    @Override
    public final boolean isReportingEnabled() {
        return syncGetReportingEnabled();
    }

    @Override
    public final void onAdded(DialogFragmentBase dialog) {
        super.onAdded(dialog);
        DialogType dialogType = dialog.getDialogType();
        DialogType dialogType2 = DialogType.PersistentNotificationDialog;
    }

    @Override
    public final void onRemoved(DialogFragmentBase dialog) {
        super.onRemoved(dialog);
        // When the persistent-notification dialog is removed, the notification is turned off and
        // the Off check-in reason is sent.
        if (dialog.getDialogType() == DialogType.PersistentNotificationDialog) {
            updatePersistentNotification(false);
            syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOff);
        }
    }

    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        // An update from that dialog keeps the notification on: the fragment is refreshed and the
        // On check-in reason is sent.
        if (dialog.getDialogType() == DialogType.PersistentNotificationDialog) {
            this.persistentNotificationFragment.updateState();
            syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOn);
        }
    }

    @Override
    public final void setAlertsEnabled(boolean isEnabled) {
        this.preferencesEditor.putBoolean("data_disabled_msg", isEnabled);
        // commit writes synchronously, so the value is stored before the method returns.
        this.preferencesEditor.commit();
    }

    @Override
    public final void setStatusIconEnabled(boolean enabled) {
        syncSetPersistentNotificationState(PersistentNotificationComponentEnum.StatusIcon, enabled);
    }

    @Override
    public void onLocationSettingsChanged(boolean isLocationSettingsEnabled) throws RemoteException {
        if (this.persistentNotificationFragment != null) {
            this.persistentNotificationFragment.updateState();
        }
    }

    @Override
    public final void setPersistentNotificationEnabled(boolean isEnabled) {
        // Turning the notification off is not applied here; this only opens the dialog, and
        // onRemoved performs the change.
        if (!isEnabled) {
            showDialog(DialogType.PersistentNotificationDialog);
            return;
        }
        GeneralSettingsFragment generalSettingsFragment = this.persistentNotificationFragment;
        // The status-bar row is dimmed to 25% opacity while its toggle is unchecked, and shown at
        // full opacity otherwise.
        if (!generalSettingsFragment.statusBarToggle.isChecked()) {
            generalSettingsFragment.statusBarRow.setAlpha(0.25f);
        } else {
            generalSettingsFragment.statusBarRow.setAlpha(1.0f);
        }
        updatePersistentNotification(isEnabled);
        syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOn);
    }

    @Override
    public final void setReportingEnabled(boolean enabled) {
        // Enabling, or disabling while no shared plan is active, is applied at once. Disabling
        // inside a shared plan shows the leave-to-opt-out dialog instead and refreshes the
        // shared-plan fragment's toggles.
        if (enabled || !this.sharedPlanActive) {
            syncSetReportingEnabled(enabled);
            return;
        }
        showDialog(DialogType.SharedPlanLeaveToOptOutDialog);
        this.sharedPlanFragment.updateToggleStates();
    }

    private void updatePersistentNotification(boolean isEnabled) {
        syncSetPersistentNotificationState(PersistentNotificationComponentEnum.Notification, isEnabled);
        this.persistentNotificationFragment.updateState();
    }

    @Override
    public final boolean isEnabledForPlan(PlanModeTypeEnum planType) {
        // Roaming uses the roaming key; every other type, Mobile included, maps to the wifi key.
        // Only the string 1 counts as enabled, and the default is 0.
        return syncFetchPreference(planType == PlanModeTypeEnum.Roaming ? "roam_check_box_state" : "wifi_check_box_state", "0").equals("1");
    }

    @Override
    public final void setEnabledForPlan(PlanModeTypeEnum planType, boolean isEnabled) {
        // Uses the same type-to-component mapping as isEnabledForPlan: Roaming goes to Roaming,
        // and every other type goes to Wifi.
        syncSetPersistentNotificationState(planType == PlanModeTypeEnum.Roaming ? PersistentNotificationComponentEnum.Roaming : PersistentNotificationComponentEnum.Wifi, isEnabled);
    }

    @Override
    public final boolean isSyncEnabled() {
        // Sync is on only when the stored alignment is exactly mobile, so the empty default reads
        // as off.
        return syncFetchPreference("wifi_alignment", "").equals("mobile");
    }

    @Override
    public final void setSyncEnabled(boolean isOn) {
        String str = "mobile";
        if (!isOn) {
            // Any value other than mobile reads back as off in isSyncEnabled.
            str = "calender";
        }
        // Nothing is written while the sync service is not bound, so the call then has no effect.
        if (DataAssistantApplication.isSyncServiceBound()) {
            syncUpdatePreference("wifi_alignment", str);
        }
    }

    @Override
    final int getPreferenceInt(String key, int defaultValue) {
        // The default is passed in string form; for example, 1 goes in as "1" and parses back to
        // 1. A stored value that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(syncFetchPreference(key, String.valueOf(defaultValue)));
    }

    @Override
    final void setPreferenceInt(String key, int value) {
        // Stored as a decimal string, which matches the parse in getPreferenceInt.
        syncUpdatePreference(key, String.valueOf(value));
    }
}
