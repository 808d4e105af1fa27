package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.ServiceWiringLifecycle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.AlarmDialog;
import com.velnovel.android.da.client.common.events.PlansWidgetProvider;
import com.velnovel.android.da.client.common.onboarding.AlertRulesFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.service.engine.alert.AppUsageTracker;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.daq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Date;

/** Alarms: custom thresholds, a triggered alarm end to end, and the persistent notification. */
@RunWith(AppTestRunner.class)
public class AlarmsTest {
    private static final long LIMIT = 1000000L;
    private static final int UID = 10050;

    private final Application app = RuntimeEnvironment.getApplication();
    private PlanConfig plan;

    /**
     * Collects what the counters gained since the last collection, then lets the alert tracker
     * check the usage (the engine tells it at most once a minute, or per MiB).
     */
    private static void collect(long mobile) throws IOException {
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " " + mobile + " 0");
        final DataUsageCollector collector = DataUsageCollector.getInstance();
        collector.sendMessage(1, null);
        ServiceWiringLifecycle.idle(collector.getLooper());
        AppUsageTracker.getInstance().sendMessage(2003, null);
        ServiceWiringLifecycle.idle(AppUsageTracker.getInstance().getLooper());
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());
    }

    private static ISyncService engine() {
        return DataAssistantApplication.getSyncService();
    }

    /**
     * Terms accepted, and a monthly mobile plan of LIMIT bytes that started yesterday; the counters'
     * baseline is read at engine start.
     */
    @Before
    public void configureMobilePlan() throws Exception {
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 1000 0");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        ScreenFlow.openLoaded(AlarmsOnlyActivity.class, new Intent());
        engine().acceptTermsOfService(true);
        plan = engine().fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(LIMIT);
        plan.setIntervalType(IntervalTypeEnum.Monthly);
        plan.setStartDate(new Date(DateUtils.getDefaultStartDate().getTime() - 86400000L));
        assertTrue(engine().updatePlan(plan));
        ServiceWiringLifecycle.idle(AppUsageTracker.getInstance().getLooper());
    }

    /** The rule row of the alarms screen with this title, or null. */
    private static View ruleRow(AlarmsActivity alarms, String title) {
        for (Fragment fragment : alarms.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertRulesFragment) {
                final ViewGroup rows = (ViewGroup) fragment.getView();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                        return rows.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void customAlarmOfOneGigabyteIsListed() throws Exception {
        final AlarmsActivity alarms = ScreenFlow.openLoaded(AlarmsActivity.class, new Intent().putExtra("PlanType", (Parcelable) PlanModeTypeEnum.Mobile));
        ((ViewGroup) alarms.findViewById(R.id.custom_alarm_container)).getChildAt(0).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_alarm_amount)).setText("1");
        ((RadioButton) dialog.findViewById(R.id.custom_alarm_gb)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final String title = String.format(app.getString(R.string.AlarmsScreen_Title_CustomCycleAlert), DataFormatter.format(app, 1L << 30));
        assertTrue(ruleRow(alarms, title) != null);
        boolean stored = false;
        for (AlertRule rule : engine().fetchAlertRulesForPlan(plan)) {
            stored |= rule.getThresholdAsByteCount() == (1L << 30) && rule.getEnabled()
                    && AutomaticRuleNames.fromRuleName(rule.getRuleName()) == AutomaticRuleNames.LEGACY_RULE_PLAN_UPPER;
        }
        assertTrue(stored);

        // Switched off from its row, it stays off
        ruleRow(alarms, title).performClick();
        for (AlertRule rule : engine().fetchAlertRulesForPlan(plan)) {
            if (rule.getThresholdAsByteCount() == (1L << 30)) {
                assertFalse(rule.getEnabled());
            }
        }
    }

    @Test
    public void ninetyPercentOfThePlanFiresTheAlarmOnceUntilAcknowledged() throws Exception {
        // Only the 90% alarm stays on
        final String ninety = AutomaticRuleNames.getRuleName(plan, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_THRESHOLD);
        for (AlertRule rule : engine().fetchAlertRulesForPlan(plan)) {
            rule.setEnabled(ninety.equals(rule.getRuleName()));
            engine().updateAlertRuleForPlan(rule);
        }
        final SummaryActivity summary = ScreenFlow.openLoaded(SummaryActivity.class, new Intent());

        // Alerts off, the alarm does not fire; on again, it fires once
        engine().enableOrDisableAlerts(false);
        collect(1000L + LIMIT * 95 / 100);
        assertTrue(PersistentStore.getInstance().getUnacknowledgedAlerts().isEmpty());
        engine().enableOrDisableAlerts(true);
        collect(1000L + LIMIT * 96 / 100);
        collect(1000L + LIMIT * 965 / 1000);
        assertEquals(1, PersistentStore.getInstance().getUnacknowledgedAlerts().size());
        assertEquals(ninety, PersistentStore.getInstance().getUnacknowledgedAlerts().get(0).getAlertRule().getRuleName());

        // The notification
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(notifications).getNotification(-2);
        assertEquals(String.format(app.getString(R.string.AlarmsScreen_Title_90PercentOfLimit), "90%"),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // The dialog, from the engine's event
        await(() -> summary.getCurrentDialog() instanceof AlarmDialog);
        final AlarmDialog dialog = (AlarmDialog) summary.getCurrentDialog();
        dialog.getDialog().findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());

        assertTrue(PersistentStore.getInstance().getUnacknowledgedAlerts().isEmpty());
        assertNull(shadowOf(notifications).getNotification(-2));
        collect(1000L + LIMIT * 97 / 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PersistentStore.getInstance().getUnacknowledgedAlerts().isEmpty());
        assertFalse(summary.getCurrentDialog() instanceof AlarmDialog);
    }

    @Test
    public void persistentNotificationSwitchedOnShowsTheUsage() throws Exception {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());
        engine().setPersistentNotificationState(PersistentNotificationComponentEnum.Notification, false);
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());
        assertNull(shadowOf(notifications).getNotification(100));

        collect(1000L + 300000L);
        engine().setPersistentNotificationState(PersistentNotificationComponentEnum.Notification, true);
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());

        final Notification notification = shadowOf(notifications).getNotification(100);
        final View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(DataFormatter.format(app, 300000L), ((TextView) shown.findViewById(R.id.mobile_text_data)).getText().toString());
    }

    @Test
    public void configuredWidgetIsKeptUpToDate() throws Exception {
        final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        final int id = shadowOf(widgets).createWidget(PlansWidgetProvider.class, R.layout.notification);
        final WidgetPlansConfigActivity config = Robolectric.buildActivity(WidgetPlansConfigActivity.class,
                new Intent(app, WidgetPlansConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        await(config::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // More than 1 MiB is significant usage: the engine redraws the widgets
        collect(1000L + 2000000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataFormatter.format(app, 2000000L), ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.mobile_text_data)).getText().toString());
    }
}
