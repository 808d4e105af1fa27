package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.daq.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Settings, the plan option screens, about and feedback, with the real engine bound. */
@RunWith(AppTestRunner.class)
public class PlanOptionsAndSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static Intent planMode(PlanModeTypeEnum mode) {
        return new Intent().putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mode);
    }

    private static ISyncService engine() {
        return ScreenFlow.engine();
    }

    private static PlanConfig mobilePlan() throws Exception {
        return engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
    }

    /** Clicks the row (or the clickable view holding the text) that shows the text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        ScreenFlow.tap(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void darkThemeRestartsTheSettingsDark() {
        final SettingsActivity settings = ScreenFlow.open(SettingsActivity.class, null);
        click(content(settings), settings.getString(R.string.Settings_Toggle_Dark));

        final Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasExtra("BundleKeyScrollY"));
        final SettingsActivity restarted = ScreenFlow.open(SettingsActivity.class, restart);
        final TypedValue dark = new TypedValue();
        new ContextThemeWrapper(app, R.style.Theme_Mdm_Dark).getTheme().resolveAttribute(R.attr.activity_background, dark, true);
        assertEquals(dark.data, restarted.resolveThemeAttribute(R.attr.activity_background));
    }

    @Test
    public void reportingOptOutReachesTheEngine() throws Exception {
        assertTrue(engine().getReportingEnabled());
        final SettingsActivity settings = ScreenFlow.open(SettingsActivity.class, null);
        click(content(settings), settings.getString(R.string.Settings_Toggle_AnonymousReporting));
        assertFalse(engine().getReportingEnabled());
    }

    @Test
    public void statusIconSwitchedOffLowersThePersistentNotification() throws Exception {
        // Location on: the notification settings can be changed
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Notification.PRIORITY_MAX, shadowOf(notifications).getNotification(100).priority);
        final SettingsActivity settings = ScreenFlow.open(SettingsActivity.class, null);
        click(content(settings), settings.getString(R.string.Settings_Toggle_StatusBarIcon));
        ServiceWiringLifecycle.idle(NotificationWidgetManager.getInstance().getLooper());

        assertEquals("0", engine().fetchPreference("status_icon", "1"));
        final Notification lowered = shadowOf(notifications).getNotification(100);
        assertEquals(Notification.PRIORITY_MIN, lowered.priority);
        // Android 8 on takes the channel's importance: a minimal one shows no status-bar icon
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications.getNotificationChannel(lowered.getChannelId()).getImportance());
    }

    @Test
    public void rolloverAndStartHourAreSavedOnThePlan() throws Exception {
        final PlanConfig plan = mobilePlan();
        final Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 6);
        plan.setStartDate(start.getTime());
        engine().updatePlan(plan);
        final AdditionalOptionsActivity options = ScreenFlow.open(AdditionalOptionsActivity.class, planMode(PlanModeTypeEnum.Mobile));

        click(content(options), options.getString(R.string.DataRollover_Title));
        final DataRolloverActivity rollover = ScreenFlow.open(DataRolloverActivity.class, shadowOf(options).getNextStartedActivity());
        click(content(rollover), rollover.getString(R.string.DataRollover_Enable));
        assertTrue(mobilePlan().getIsRollover());

        click(content(options), options.getString(R.string.PlanConfigScreen_Set_hour));
        final SetHourActivity setHour = ScreenFlow.open(SetHourActivity.class, shadowOf(options).getNextStartedActivity());
        final NumberPicker picker = (NumberPicker) setHour.findViewById(R.id.number_picker);
        assertEquals(6, picker.getValue());
        // What a scroll of the wheel does: a new value and its change event
        picker.setValue(9);
        ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(picker, "mOnValueChangeListener").onValueChange(picker, 6, 9);
        ScreenFlow.idle();
        start.setTime(mobilePlan().getStartDate());
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        assertTrue(mobilePlan().getIsRollover());
    }

    @Test
    public void zeroRatedAppIsLeftOutOfThePlanTotal() throws Exception {
        ServiceWiringLifecycle.install("com.example.video", 10050);
        ServiceWiringLifecycle.install("com.example.mail", 10051);
        ServiceWiringLifecycle.writeCounters("rmnet0 10050 1000 0", "rmnet0 10051 1000 0");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();

        final ZeroRateAppActivity zeroRate = ScreenFlow.open(ZeroRateAppActivity.class, planMode(PlanModeTypeEnum.Mobile));
        final ListView apps = (ListView) zeroRate.findViewById(R.id.list_view);
        final int position = apps.getPositionForView(find(apps, "com.example.video"));
        apps.performItemClick(apps.getChildAt(position - apps.getFirstVisiblePosition()), position, position);
        assertEquals(1, engine().fetchZeroRatedAppRulesForPlanConfig(mobilePlan()).size());

        ServiceWiringLifecycle.writeCounters("rmnet0 10050 51000 0", "rmnet0 10051 21000 0");
        final DataUsageCollector collector = DataUsageCollector.getInstance();
        collector.sendMessage(1, null);
        ServiceWiringLifecycle.idle(collector.getLooper());
        assertEquals(20000L, engine().fetchTotalUsage(0L, System.currentTimeMillis() + 3600000L,
                Collections.singletonList(mobilePlan()), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly));
    }

    @Test
    public void timeSlotIsAddedEditedAndRemoved() throws Exception {
        final ZeroRatedTimeActivity screen = ScreenFlow.open(ZeroRatedTimeActivity.class, planMode(PlanModeTypeEnum.Mobile));
        final NumberPicker startPicker = (NumberPicker) screen.findViewById(R.id.start_hour_picker);
        final NumberPicker endPicker = (NumberPicker) screen.findViewById(R.id.end_hour_picker);
        screen.findViewById(R.id.empty_add_button).performClick();
        startPicker.setValue(9);
        endPicker.setValue(17);
        screen.findViewById(R.id.save_button).performClick();
        List<ZeroRatedTimeSlot> slots = engine().fetchZeroRatedTimeSlotsForPlanConfig(mobilePlan());
        assertEquals(1, slots.size());
        assertEquals(9 * 3600, slots.get(0).getStartTime());
        assertEquals(8 * 3600, slots.get(0).getDuration());

        // Edit from its row; an end before the start is refused and nothing changes
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        ScreenFlow.idle();
        list.getChildAt(0).performClick();
        endPicker.setValue(8);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.TimeSlot_EndBeforeStart), ShadowToast.getTextOfLatestToast());
        assertEquals(17 * 3600, engine().fetchZeroRatedTimeSlotsForPlanConfig(mobilePlan()).get(0).getEndTime());
        endPicker.setValue(20);
        screen.findViewById(R.id.save_button).performClick();
        slots = engine().fetchZeroRatedTimeSlotsForPlanConfig(mobilePlan());
        assertEquals(1, slots.size());
        assertEquals(20 * 3600, slots.get(0).getEndTime());

        ScreenFlow.idle();
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.delete_button).performClick();
        assertTrue(engine().fetchZeroRatedTimeSlotsForPlanConfig(mobilePlan()).isEmpty());
    }

    @Test
    public void aboutOpensFeedback() {
        final AboutActivity about = ScreenFlow.open(AboutActivity.class, null);
        about.findViewById(R.id.send_us_feedback).performClick();
        // Without the Zendesk SDK the feedback goes by e-mail
        final Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void feedbackWithTextAsksBeforeLeaving() {
        final FeedbackActivity feedback = ScreenFlow.open(FeedbackActivity.class, null);
        ScreenFlow.idle();
        ((TextView) feedback.findViewById(R.id.feedback_message)).setText("The widget is blank");
        feedback.onBackPressed();
        ScreenFlow.idle();
        assertEquals(DialogType.ZendeskConfirmationDialog, feedback.getCurrentDialog().getDialogType());
        assertFalse(feedback.isFinishing());
        click(feedback.getCurrentDialog().getDialog().getWindow().getDecorView(),
                feedback.getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
        assertTrue(feedback.isFinishing());
    }
}
