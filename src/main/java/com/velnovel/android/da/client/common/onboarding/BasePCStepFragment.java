/*
 * Base for onboarding step fragments. On attach it keeps the host activity as an OnBoardingView.
 * Its helpers delegate plan-configuration lookup, onboarding mode and event tracking to that host.
 * It also offers shared interpolators and an argument key to subclasses, and records the activity
 * as its context once the view is created.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.interfaces.OnBoardingView;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public class BasePCStepFragment extends BaseFragment2
{
    private static String TAG = "BasePCStepFragment";

    /**
     * Shared interpolator instances that step animations can reuse instead of creating one per
     * animation.
     */
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Key under which a plan mode type is expected in the fragment arguments.
     */
    public static String PLAN_MODE_TYPE_ARG = "ARG_PLAN_MODE_TYPE";

    /*
     * The context this step fragment is running in
     */
    protected Context context;

    protected LayoutInflater inflater;

    protected OnBoardingView stepListener;

    protected PlanModeTypeEnum planModeType;
    protected ContainerType planSettings;

    public boolean animateTransitions = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Assigned only after the view is created, so it is still null during onAttach and
        // onCreateView.
        this.context = this.getActivity();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that is not an OnBoardingView leaves stepListener null instead of failing the
            // attach.
            stepListener = (OnBoardingView) activity;
        }
        catch (ClassCastException e)
        {
            stepListener = null;
        }
    }

    protected IPlanConfig getPlanConfig(PlanModeTypeEnum planMode)
    {
        // This helper and the two below call the host directly. They need the fragment attached to
        // an OnBoardingView host; with a null stepListener they throw NullPointerException.
        return stepListener.getPlanConfig(planMode);
    }

    protected OnBoardingActivity.OnBoardingMode getOnBoardingMode()
    {
        return stepListener.getOnBoardingMode();
    }

    protected void trackEvent(LeanplumEventsEnum event)
    {
        stepListener.trackEvent(event);
    }
}
