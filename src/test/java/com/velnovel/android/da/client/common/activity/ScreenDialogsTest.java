package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Dialogs a screen shows go one at a time, and their buttons reach the screen's handlers. */
@RunWith(AppTestRunner.class)
public class ScreenDialogsTest {

    private final ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void upgradeDialogsComeInTurnAndTheirButtonsAreHandled() throws Exception {
        // A user of version 3.9 with a mobile plan: the engine's start records the old version
        PersistentStore.getInstance().putString("mdmversion", "3.9");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        final ISyncService engine = ScreenFlow.engine();
        engine.updatePreference("terms_of_use_accepted", "1.0");
        engine.updatePreference("ONBOARDING_COMPLETE", "1");
        final PlanConfig plan = engine.fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(1000000000L);
        engine.updatePlan(plan);

        final SummaryActivity summary = (SummaryActivity) flow.launch();
        final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        assertEquals(DialogType.UpgradeWidgetDialog, summary.getCurrentDialog().getDialogType());
        tap(summary.getCurrentDialog().getDialog().findViewById(R.id.left_button));
        assertTrue(preferences.getBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", false));
        assertNull(shadowOf(summary).getNextStartedActivity());

        // The zero-rating news waited for it; its right button opens the plan set-up
        assertEquals(DialogType.ZeroRatingAvailableDialog, summary.getCurrentDialog().getDialogType());
        tap(summary.getCurrentDialog().getDialog().findViewById(R.id.right_button));
        assertTrue(preferences.getBoolean("ZeroRatingAvailableDialogShown", false));
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertNull(summary.getCurrentDialog());
    }
}
