/*
 * Collects IUsageSeries objects one at a time and returns them as a list, along with a single
 * UsageFilterEnum.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;

import java.util.List;

public interface UsageSeriesHolder {
    void addSeries(IUsageSeries series);

    UsageFilterEnum getFilter();

    List<IUsageSeries> getSeries();
}
