package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class OnBoardingActivityTest {

    private final ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    /** From the launcher through the terms to the plan set-up. */
    private OnBoardingActivity toPlanSetup() {
        final Activity welcome = flow.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        tap(find(welcome, R.id.pp_tou_cb));
        tap(find(welcome, R.id.BtnLetsGetStarted));
        final Activity setup = flow.follow(welcome);
        assertTrue(setup instanceof OnBoardingActivity);
        return (OnBoardingActivity) setup;
    }

    private static Fragment step(OnBoardingActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void newUserSetsMonthlyPlanAndLandsOnSummary() throws Exception {
        final OnBoardingActivity setup = toPlanSetup();
        tap(find(setup, R.id.set_individual_plan_container));
        assertEquals(OnBoardingActivity.OnBoardingStep.Step1SetDataLimit, setup.getNavigator());

        final Fragment limit = step(setup, R.id.mobile_limit_container);
        ((EditText) find(limit, R.id.edit_text)).setText("2");
        tap(find(limit, R.id.button));
        assertEquals(OnBoardingActivity.OnBoardingStep.Step2SetRecurrence, setup.getNavigator());

        final LinearLayout firstWeek = find(setup, R.id.row_1_container);
        tap(firstWeek.getChildAt(0));
        assertEquals(OnBoardingActivity.OnBoardingStep.Step3SetAlreadyUsed, setup.getNavigator());

        tap(find(step(setup, R.id.mobile_already_used_container), R.id.skip_set));
        tap(ScreenFlow.dialog(setup, "OnBoardingAllSet").getDialog().findViewById(R.id.center_button));
        final Activity summary = flow.follow(setup);
        assertTrue(summary instanceof SummaryActivity);

        final PlanConfig plan = ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        assertTrue(plan.getIsConfigured());
        assertEquals(2L * 1024 * 1024 * 1024, plan.getUsageLimit());
        final Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        // The summary shows the plan's quota as what is left of it
        final List<String> texts = ScreenFlow.settledTexts(summary);
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("2", "GB", "remaining")) >= 0);
    }

    /** The individual plan picked and the quota entered; returns the limit step. */
    private static Fragment enterLimit(OnBoardingActivity setup, String quota) {
        tap(find(setup, R.id.set_individual_plan_container));
        final Fragment limit = step(setup, R.id.mobile_limit_container);
        ((EditText) find(limit, R.id.edit_text)).setText(quota);
        return limit;
    }

    /** The data already used is left as it is, and the all-set dialog closed. */
    private Activity finish(OnBoardingActivity setup) {
        assertEquals(OnBoardingActivity.OnBoardingStep.Step3SetAlreadyUsed, setup.getNavigator());
        tap(find(step(setup, R.id.mobile_already_used_container), R.id.skip_set));
        tap(ScreenFlow.dialog(setup, "OnBoardingAllSet").getDialog().findViewById(R.id.center_button));
        return flow.follow(setup);
    }

    @Test
    public void setUpRefusesAnEmptyQuota() throws Exception {
        final OnBoardingActivity setup = toPlanSetup();
        final Fragment limit = enterLimit(setup, "");
        final View next = find(limit, R.id.button);
        assertFalse(next.isEnabled());
        tap(next);
        assertEquals(OnBoardingActivity.OnBoardingStep.Step1SetDataLimit, setup.getNavigator());
        assertFalse(ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
    }

    @Test
    public void weeklyPlanIsSetUp() throws Exception {
        final OnBoardingActivity setup = toPlanSetup();
        final Fragment limit = enterLimit(setup, "500");
        tap(find(limit, R.id.mb_button));
        tap(find(limit, R.id.renewal_button));
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView intervals = findList(popup.getContentView());
        intervals.performItemClick(intervals.getAdapter().getView(1, null, intervals), 1, intervals.getAdapter().getItemId(1));
        ScreenFlow.idle();
        assertEquals(setup.getString(R.string.OnBoarding_Selector_Weekly), ((TextView) find(limit, R.id.renewal_button)).getText().toString());
        tap(find(limit, R.id.button));

        // Monday is the weekly renewal day
        final LinearLayout days = find(setup, R.id.weekly_container);
        tap(days.getChildAt(1));
        assertTrue(finish(setup) instanceof SummaryActivity);

        final PlanConfig plan = ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        assertTrue(plan.getIsConfigured());
        assertTrue(plan.getIsRecurring());
        assertEquals(IntervalTypeEnum.Weekly, plan.getIntervalType());
        assertEquals(500L * 1024 * 1024, plan.getUsageLimit());
        final Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void prepaidPlanIsSetUp() throws Exception {
        final OnBoardingActivity setup = toPlanSetup();
        final Fragment limit = enterLimit(setup, "5");
        tap(find(limit, R.id.pre_paid_button));
        tap(find(limit, R.id.button));
        assertEquals(OnBoardingActivity.OnBoardingStep.Step2SetRecurrence, setup.getNavigator());

        // Starts today and runs for 30 days
        final String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        tap(findText(find(setup, R.id.start_date_calendar_view), today));
        tap(find(setup, R.id.recurrence_rate_two));
        assertTrue(finish(setup) instanceof SummaryActivity);

        final PlanConfig plan = ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        assertTrue(plan.getIsConfigured());
        assertFalse(plan.getIsRecurring());
        assertEquals(IntervalTypeEnum.Daily, plan.getIntervalType());
        assertEquals(30, plan.getIntervalCount());
        assertEquals(5L * 1024 * 1024 * 1024, plan.getUsageLimit());
        final Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(today, String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void myPlansClearsTheMobilePlanWithoutOpeningAnEditor() throws Exception {
        for (PlanModeTypeEnum mode : new PlanModeTypeEnum[] {PlanModeTypeEnum.Mobile, PlanModeTypeEnum.Roaming}) {
            final PlanConfig plan = ScreenFlow.engine().fetchPlanByType(mode).get(0);
            plan.setIsConfigured(true);
            plan.setUsageLimit(3L << 30);
            assertTrue(ScreenFlow.engine().updatePlan(plan));
        }
        OnBoardingActivity plans = (OnBoardingActivity) flow.start(new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class));
        tap(find(step(plans, R.id.mobile_clear_container), R.id.clear_container));
        final View ok = ScreenFlow.dialog(plans, "ClearPlanConfirmationDialog").getDialog().findViewById(R.id.right_button);
        assertTrue(ok.getWidth() > 0);
        tap(ok);
        plans = (OnBoardingActivity) flow.follow(plans);
        assertFalse(ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
        assertEquals(View.GONE, find(step(plans, R.id.roaming_limit_container), R.id.bottom_container).getVisibility());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The first view shown with that text. */
    private static View findText(View view, String text) {
        if ((view instanceof TextView) && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
