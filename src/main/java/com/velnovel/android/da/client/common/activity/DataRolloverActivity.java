/*
 * Screen that shows a DataRolloverFragment for turning data rollover on or off for the plan mode
 * type passed in the intent. The plan is fetched lazily and cached. The isRollover and setRollover
 * callbacks read and write its rollover flag, and setRollover persists each change at once.
 * refreshSeriesTotals copies the flag into the fragment's checkbox.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.da.client.common.interfaces.LoadingToggle;
import com.velnovel.android.da.client.common.onboarding.DataRolloverFragment;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public class DataRolloverActivity extends DrawerActivity implements LoadingToggle
{

    /** Cached resources */
    private PlanConfig planConfig;
    private DataRolloverFragment rolloverFragment;

    public DataRolloverActivity()
    {
        super(R.string.DataRollover_Title, true, false, R.layout.phone_layout_empty, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        rolloverFragment = new DataRolloverFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, rolloverFragment).commit();
    }

    // //////////////////BEGIN OVERRIDE DRAWER ACTIVITY//////////////////

    @Override
    protected final boolean hasDrawer()
    {
        return false;
    }

    @Override
    protected final void refetchAllUsage()
    {
        // The result of isEngineConnected is not used.
        isEngineConnected();
        setLoading(false);
        notifyIfSeriesLoaded();
    }

    @Override
    protected final void refreshSeriesTotals()
    {
        rolloverFragment.enableCheckBox.setChecked(rolloverFragment.listener.isRollover());
    }

    // ///////////////////BEGIN LOADING 2 LISTENER/////////////////////
    @Override
    public final boolean isRollover()
    {
        return rolloverPlan().getIsRollover();
    }

    @Override
    public final void setRollover(boolean loading)
    {
        // The argument is the new rollover value; it is written to the cached plan and saved
        // synchronously through syncUpdatePlan.
        rolloverPlan().setIsRollover(loading);
        syncUpdatePlan(rolloverPlan());
    }

    // ///////////////BEGIN PLAN CONFIG//////////////////

    private PlanConfig rolloverPlan()
    {
        if (planConfig == null)
        {
            // Takes the first plan returned for the intent's ARG_PLAN_MODE_TYPE and casts it to
            // PlanConfig; the fetch runs once, and later calls reuse the cached plan.
            planConfig = (PlanConfig) syncFetchPlanByType((PlanModeTypeEnum) getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE")).get(0);
        }
        return planConfig;
    }
}
