package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WelcomeActivityTest {

    private final ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void newUserTracksWithoutPlan() throws Exception {
        final Activity welcome = flow.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        tap(find(welcome, R.id.pp_tou_cb));
        tap(find(welcome, R.id.track_without_plan));

        // Without a carrier to ask, the user is told what tracking without a plan means
        final DialogFragment noPlan = ScreenFlow.dialog(welcome, "OnBoardingNoPlanConfigured");
        tap(noPlan.getDialog().findViewById(R.id.right_button));
        assertTrue(flow.follow(welcome) instanceof SummaryActivity);

        final ISyncService engine = ScreenFlow.engine();
        assertEquals("1", engine.fetchPreference("ONBOARDING_COMPLETE", "0"));
        assertEquals("1.0", engine.fetchPreference("terms_of_use_accepted", ""));
        assertFalse(engine.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
    }
}
