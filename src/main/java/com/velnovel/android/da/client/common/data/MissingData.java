package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The part of a plan period before usage was first tracked: from the period start to the
 * earliest usage. Both times are epoch milliseconds; until they are found, nothing is missing.
 */
public class MissingData implements Parcelable {
    private static final long DAY = 86400000L;

    public long earliestUsageTime = Long.MAX_VALUE;
    public long periodStartTime;

    public MissingData() {
    }

    /** Whole days between the period start and the earliest usage; 0 when none are missing. */
    public int getMissingDayCount() {
        if (periodStartTime <= 0L || earliestUsageTime == Long.MAX_VALUE || earliestUsageTime <= periodStartTime) {
            return 0;
        }
        return (int) ((earliestUsageTime - periodStartTime) / DAY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(earliestUsageTime);
        out.writeLong(periodStartTime);
    }

    public static final Parcelable.Creator<MissingData> CREATOR = new Parcelable.Creator<MissingData>() {
        @Override
        public MissingData createFromParcel(Parcel in) {
            MissingData data = new MissingData();
            data.earliestUsageTime = in.readLong();
            data.periodStartTime = in.readLong();
            return data;
        }

        @Override
        public MissingData[] newArray(int size) {
            return new MissingData[size];
        }
    };
}
