/*
 * Shows Wi-Fi usage for the cycle or month, for today and as a forecast, plus a pie comparing
 * Wi-Fi against mobile and roaming usage with the Wi-Fi share as a percentage. refresh reads the
 * host's series list before handing over to the base refresh: the Wi-Fi series becomes the
 * inherited SummarySeries, and the mobile and roaming cycle totals are cached. bindViews sets up
 * the colours and views and resets the pie, and updateContent fills them in, with colour order
 * matching value order.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.view.PieChartDrawable;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

public final class WifiUsageFragment extends BaseSummaryFragment
{
    /**
     * Chooses between the cycle and the month caption; taken from the host on each attached
     * refresh.
     */
    private boolean usesCycleLabel;
    private List<Integer> pieColors;
    private PieChartDrawable pieChart;
    private ImageView wifiPie;
    private TextView currentUsage;
    private TextView currentUsageUnits;
    private TextView cycleUsageDescription;
    private TextView todaysUsage;
    private TextView todaysUsageUnits;
    private TextView forecastUsage2;
    private TextView forecastUsageUnits;
    private TextView wifiPercentage;
    /**
     * Kept from the last refresh, so they keep their old values if the list has no Mobile or
     * Roaming series.
     */
    protected long mobileUsage;
    protected long roamingUsage;

    public static WifiUsageFragment newInstance(final PlanModeTypeEnum planModeTypeEnum)
    {
        final WifiUsageFragment retval = new WifiUsageFragment();
        final Bundle args = createBundle2(planModeTypeEnum);
        retval.setArguments(args);

        return retval;
    }

    @Override
    public void refresh() {
        // Series are only read while the fragment is attached; the base refresh runs either way.
        if (isAdded()) {
            final List<IUsageSeries> seriesList = summaryHost.getSeriesList();
            usesCycleLabel = summaryHost.isWifiAlignedWithMobile();

            for (final IUsageSeries series : seriesList) {
                final SummarySeries summarySeries = (SummarySeries) series;
                switch (series.getPlanModeType()) {
                    case Wifi:
                        this.SummarySeries = summarySeries;
                        break;
                    case Mobile:
                        mobileUsage = summarySeries.getCycleUsage();
                        break;
                    case Roaming:
                        roamingUsage = summarySeries.getCycleUsage();
                }
            }
        }
        super.refresh();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.summary_wifi;
    }

    @Override
    protected void updateContent()
    {
        setUsageText(cycleUsage, currentUsage, currentUsageUnits);
        // seriesBase is what appears as today's usage.
        setUsageText(seriesBase, todaysUsage, todaysUsageUnits);
        setUsageText(forecastUsage, forecastUsage2, forecastUsageUnits);
        if (this.usesCycleLabel) {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
        } else {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisMonth_Lowercase);
        }

        final List<Double> pieValues = new ArrayList<>();
        pieValues.add((double) SummarySeries.getCycleUsage());
        pieValues.add((double) mobileUsage);
        pieValues.add((double) roamingUsage);

        // Created once per bound view and reused across updates; later calls only feed new values.
        if (pieChart == null)
        {
            pieChart = new PieChartDrawable();
            pieChart.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.summary_wifi_pie_stroke_width));
            pieChart.colors = pieColors;
            pieChart.backgroundColor = resolveThemeAttribute(R.attr.activity_background);
            wifiPie.setImageDrawable(pieChart);
        }

        // The percentage is truncated, not rounded: 300 Wi-Fi, 600 mobile and 100 roaming give 0.3
        // and "30%". When all three are zero this is 0/0, which is NaN for floats and casts to 0,
        // so the label shows "0%".
        final float percentage = (float) SummarySeries.getCycleUsage() / (float) (SummarySeries.getCycleUsage() + mobileUsage + roamingUsage);
        wifiPercentage.setText(((int) (percentage * 100)) + "%");

        pieChart.setValues(pieValues);
        // The start angle is set and the drawable redrawn only when the first value read back from
        // the pie is non-zero.
        final double newWifiValue = pieChart.getValue(0);
        if (newWifiValue != 0) {
            pieChart.startAngle = -90.0f;
            wifiPie.invalidateDrawable(pieChart);
        }
    }

    @Override
    protected void bindViews(View view)
    {
        // Colours line up with the pie values: the first is for Wi-Fi, and mobile and roaming
        // share the same background colour.
        pieColors = new ArrayList<>();
        pieColors.add(resolveThemeAttribute(R.attr.color_correct));
        pieColors.add(resolveThemeAttribute(R.attr.wifi_pie_background_color));
        pieColors.add(resolveThemeAttribute(R.attr.wifi_pie_background_color));
        currentUsage = (TextView)view.findViewById(R.id.currentUsage);
        currentUsageUnits = (TextView)view.findViewById(R.id.currentUsageUnits);
        cycleUsageDescription = (TextView)view.findViewById(R.id.cycleUsageDescription);
        wifiPercentage = (TextView)view.findViewById(R.id.wifi_percentage);
        todaysUsage = (TextView)view.findViewById(R.id.todaysUsage);
        todaysUsageUnits = (TextView)view.findViewById(R.id.todaysUsageUnits);
        forecastUsage2 = (TextView)view.findViewById(R.id.forecastUsage);
        forecastUsageUnits = (TextView)view.findViewById(R.id.forecastUsageUnits);
        wifiPie = (ImageView)view.findViewById(R.id.wifi_pie);
        // Resetting makes updateContent create a fresh drawable for the newly bound ImageView.
        pieChart = null;
    }

    @Override
    protected boolean isSharedPlan()
    {
        return false;
    }
}
