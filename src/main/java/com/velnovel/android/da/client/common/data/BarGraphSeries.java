package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * A plan's usage over time, one stat per interval, drawn as the history graph's bars.
 */
public class BarGraphSeries extends UsageSeries {
    public BarGraphSeries(IPlanConfig planConfig) {
        super(planConfig);
    }

    protected BarGraphSeries(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BarGraphSeries> CREATOR = new Parcelable.Creator<BarGraphSeries>() {
        @Override
        public BarGraphSeries createFromParcel(Parcel in) {
            return new BarGraphSeries(in);
        }

        @Override
        public BarGraphSeries[] newArray(int size) {
            return new BarGraphSeries[size];
        }
    };
}
