package com.velnovel.android.da.common.sdk.entities;

import android.app.AppOpsManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;
import java.util.Map;

/**
 * The mode of each watched app-op (AppOpEnum) for this app at one moment. An op not set reads as
 * Default.
 */
public class AppOperationStates implements Parcelable
{
    /**
     * AppOpsManager's modes: Granted is MODE_ALLOWED, Ignored MODE_IGNORED, Errored MODE_ERRORED
     * and Default MODE_DEFAULT (decided by the permission instead).
     */
    public enum Mode
    {
        Granted,
        Ignored,
        Errored,
        Default;

        public static Mode fromAppOpsMode(int mode)
        {
            switch (mode)
            {
                case AppOpsManager.MODE_ALLOWED:
                    return Granted;
                case AppOpsManager.MODE_IGNORED:
                    return Ignored;
                case AppOpsManager.MODE_ERRORED:
                    return Errored;
                default:
                    return Default;
            }
        }
    }

    private final Map<AppOpEnum, Mode> mStates = new EnumMap<AppOpEnum, Mode>(AppOpEnum.class);

    public AppOperationStates()
    {
    }

    public Mode getOpState(AppOpEnum op)
    {
        Mode mode = mStates.get(op);
        return mode == null ? Mode.Default : mode;
    }

    public void setOpState(AppOpEnum op, Mode mode)
    {
        mStates.put(op, mode);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        for (AppOpEnum op : AppOpEnum.values())
        {
            Parcels.writeEnum(out, getOpState(op));
        }
    }

    public static final Parcelable.Creator<AppOperationStates> CREATOR = new Parcelable.Creator<AppOperationStates>()
    {
        public AppOperationStates createFromParcel(Parcel in)
        {
            AppOperationStates states = new AppOperationStates();
            for (AppOpEnum op : AppOpEnum.values())
            {
                states.setOpState(op, Parcels.readEnum(in, Mode.class));
            }
            return states;
        }

        public AppOperationStates[] newArray(int size)
        {
            return new AppOperationStates[size];
        }
    };
}
