package com.velnovel.android.da.client.common.data;

/**
 * The custom dimensions reported with analytics; a dimension's index is its ordinal.
 */
public final class AnalyticsDimensions {
    private AnalyticsDimensions() {
    }

    public enum Dimension {
        ElapsedTimeSinceInstall,
        PlanConfigured,
        AlarmsConfigured,
        CurrentTheme
    }
}
