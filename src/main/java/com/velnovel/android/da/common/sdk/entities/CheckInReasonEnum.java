package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a check-in is reported. The reporter stores it by name in its check-in table.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum CheckInReasonEnum implements Parcelable
{
    Heartbeat, NewInstall, MdmUpdate, OsUpdate, EngineStarted, TosAccepted, NewSim, SimChange,
    PhoneStatePermissionGranted, PhoneStatePermissionNotGranted, UsageStatsPermissionGranted,
    UsageStatsPermissionNotGranted, PersistentNotificationOn, PersistentNotificationOff, LocationOn,
    LocationOff, HomeScreenWidgetRemoved, PhoenixAppStatsAttribution, PrePhoenixAppStatsAttribution,
    Day1UserRetention, Day7UserRetention, Day14UserRetention, Day28UserRetention,
    PingCarrierPromptAppears, PingCarrierCtaTapped, DoYouEnjoyAppPromptOpened,
    DoYouEnjoyAppYesSelected, DoYouEnjoyAppNoSelected, RateAppYesSelected, RateAppLaterSelected,
    RateAppNeverSelected, UsageAccessSettingUnreachable, ZeroRateTimeSlotSet;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<CheckInReasonEnum> CREATOR = new Parcelable.Creator<CheckInReasonEnum>()
    {
        public CheckInReasonEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public CheckInReasonEnum[] newArray(int size)
        {
            return new CheckInReasonEnum[size];
        }
    };
}
