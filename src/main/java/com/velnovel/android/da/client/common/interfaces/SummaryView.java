/*
 * Declares a summary screen that refreshes its data, builds a SummarySeries per plan and enabled
 * flag, and lists its IUsageSeries. It also answers checks about wifi alignment, usage permission
 * and pausing.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.List;

public interface SummaryView {
    void refreshData();

    SummarySeries buildSummary(PlanModeTypeEnum plan, boolean isPlanEnabled);

    List<IUsageSeries> getSeriesList();

    boolean isWifiAlignedWithMobile();

    boolean isUsagePermissionNeeded();

    void setPlanMode(PlanModeTypeEnum plan);

    /**
     * The MissingData returned here is the type showMissingData accepts, so one result can be
     * passed straight to the other.
     */
    MissingData findMissingData(IPlanConfig IPlanConfig);

    void showMissingData(MissingData missingData);

    boolean hasBeenPaused();
}
