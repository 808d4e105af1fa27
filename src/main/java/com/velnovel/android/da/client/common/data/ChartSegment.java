package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

/**
 * One slice of the apps pie chart and its legend entry.
 */
public class ChartSegment {
    public int index;
    public int color;
    public String label;
    public double percent;
    public UsageCategoryEnum category;
    public double usage;
}
