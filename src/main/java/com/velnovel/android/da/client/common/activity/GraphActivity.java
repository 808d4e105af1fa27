/*
 * History screen that draws usage as a bar graph in a GraphFragment. createSeries makes every
 * series a BarGraphSeries. When the engine is connected, refreshSeriesTotals works out the visible
 * range, bar interval and tick spacing, loads the series into the fragment's GraphDrawable and
 * forces a redraw. currentIntervalType picks a bar granularity one step finer than the plan's
 * period, and isIntervalSupported lists the intervals this screen accepts.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Build;
import android.os.Bundle;

import com.velnovel.android.da.client.common.data.BarGraphSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.onboarding.GraphFragment;
import com.velnovel.android.da.client.common.view.GraphDrawable;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.Date;

public class GraphActivity extends DrawerActivity
{
    private GraphFragment graphFragment;

    public GraphActivity()
    {
        super(R.string.Title_History, true, true, R.layout.phone_layout_list_view, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Intialize Features
        this.dateHeaderVisible = true;
        this.legendVisible = true;
        this.dataEnabledFlag = true;
        this.planSelectorVisible = true;
        this.hasProgressBar = true;
        this.pagingEnabled = false;
        this.usageGraphEnabled = true;

        // Graph Initialization
        graphFragment = new GraphFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, graphFragment).commit();
    }

    // ///////////////////BEGIN ONDESTROY////////////////////////

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Because of this check, storeOrientationStartDate runs only when the activity is
        // recreated, such as on a rotation, not when the user leaves.
        if (!isFinishing())
        {
            storeOrientationStartDate();
        }
    }

    // //////////////////BEGIN OVERRIDE DRAWER ACTIVITY//////////////////

    @Override
    protected final boolean hasDrawer()
    {
        return false;
    }

    @Override
    protected final IUsageSeries createSeries(IPlanConfig plan)
    {
        return new BarGraphSeries(plan);
    }

    @Override
    protected final void refreshSeriesTotals()
    {
        if (isEngineConnected())
        {
            super.refreshSeriesTotals();
            getLegendFragment().refresh();

            Date rangeStart = getRangeStart();
            Date rangeEnd = getRangeEnd();
            IntervalTypeEnum intervalType = currentIntervalType();
            Date planStartDate = getPlanStartDate();
            GraphDrawable graph = graphFragment.graphDrawable;
            // Inclusive length in whole seconds: a day from 00:00:00.000 to 23:59:59.999 spans
            // 86399999 ms, integer division gives 86399, and adding 1 gives 86400.
            double rangeSeconds = (rangeEnd.getTime() - rangeStart.getTime()) / 1000L + 1L;
            int tickCount = 6;
            switch (intervalType)
            {
                case Hourly:
                    tickCount = 8;
                    graph.intervalSeconds = 3600.0;
                    break;
                case Daily:
                    graph.intervalSeconds = 86400.0;
                    break;
                case Weekly:
                    graph.intervalSeconds = 604800.0;
                    break;
                default:
                    // For any other interval type the range is cut into six equal bars.
                    graph.intervalSeconds = rangeSeconds / 6.0;
                    break;
            }
            graph.startSeconds = rangeStart.getTime() / 1000L;

            // Recompute the tick spacing only when the range or interval changed
            if (graph.rangeSeconds != rangeSeconds || graph.intervalType != intervalType)
            {
                // Cached ticks, labels and bars depend on range and interval, so they are dropped
                // before the spacing is recomputed.
                graph.tickCache = null;
                graph.labelCache = null;
                graph.barCache = null;
                graph.rangeSeconds = rangeSeconds;
                graph.intervalType = intervalType;
                graph.tickSpacing = graph.rangeSeconds / tickCount;
                // Spacing is never finer than one bar: a 4-hour range of hourly bars gives 14400/8
                // = 1800, below 3600, so ticks fall one hour apart.
                if (graph.intervalSeconds > graph.tickSpacing)
                {
                    graph.tickSpacing = graph.intervalSeconds;
                }
                else if (Build.VERSION.SDK_INT > 22)
                {
                    // Otherwise spacing is rounded down to a whole number of bars: a 31-day range
                    // of daily bars gives 2678400/6 = 446400, minus the remainder 14400, so ticks
                    // are 432000 seconds, five days, apart. The remainder is taken in float above
                    // API 22 and in double otherwise.
                    graph.tickSpacing -= (double) ((float) graph.tickSpacing % (float) graph.intervalSeconds);
                }
                else
                {
                    graph.tickSpacing -= graph.tickSpacing % graph.intervalSeconds;
                }
            }
            graph.planStartDate = planStartDate;

            graphFragment.graphDrawable.clearSeries();
            for (IUsageSeries s : getSeries())
            {
                GraphDrawable target = graphFragment.graphDrawable;
                target.peakUsage = 0L;
                target.totalUsage = 0L;
                target.series.add((BarGraphSeries) s);
            }

            GraphDrawable drawable = graphFragment.graphDrawable;
            if (drawable.cachedBitmap != null)
            {
                // Recycling and dropping the cached bitmap makes the next draw render the new
                // series instead of the old image.
                drawable.cachedBitmap.recycle();
                drawable.cachedBitmap = null;
            }
            drawable.invalidateSelf();
        }

        setLoading(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final IntervalTypeEnum currentIntervalType()
    {
        // Returns only Hourly or Daily. Example: an Hourly plan, or a Daily plan with interval
        // count 1, gives Hourly; a Daily plan with count 2 falls out of the switch to Daily, as
        // does any other plan interval type.
        PlanConfig plan = getSelectedPlanField();
        if (plan != null)
        {
            switch (plan.getIntervalType())
            {
                case Hourly:
                    return IntervalTypeEnum.Hourly;
                case Daily:
                    if (plan.getIntervalCount() == 1)
                    {
                        return IntervalTypeEnum.Hourly;
                    }
            }
            return IntervalTypeEnum.Daily;
        }
        else if (getIntervalTypeField() == IntervalTypeEnum.Daily)
        {
            // With no selected plan the interval field decides: Daily gives hourly bars, and
            // anything else gives daily bars.
            return IntervalTypeEnum.Hourly;
        }
        return IntervalTypeEnum.Daily;
    }

    @Override
    public final boolean isIntervalSupported(IntervalTypeEnum type)
    {
        if (type != null)
        {
            switch (type)
            {
                case Daily:
                case Monthly:
                case Weekly:
                    return true;
            }
        }
        // Null and every type other than Daily, Monthly and Weekly, including Hourly, are
        // rejected.
        return false;
    }
}
