package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcelable;

/**
 * Why a check-in is reported. The reporter stores it by name in its check-in table.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum CheckInReasonEnum implements Parcels.OrdinalEnum
{
    Heartbeat, NewInstall, MdmUpdate, OsUpdate, EngineStarted, TosAccepted, NewSim, SimChange,
    PhoneStatePermissionGranted, PhoneStatePermissionNotGranted, UsageStatsPermissionGranted,
    UsageStatsPermissionNotGranted, PersistentNotificationOn, PersistentNotificationOff, LocationOn,
    LocationOff, HomeScreenWidgetRemoved, PhoenixAppStatsAttribution, PrePhoenixAppStatsAttribution,
    Day1UserRetention, Day7UserRetention, Day14UserRetention, Day28UserRetention,
    PingCarrierPromptAppears, PingCarrierCtaTapped, DoYouEnjoyAppPromptOpened,
    DoYouEnjoyAppYesSelected, DoYouEnjoyAppNoSelected, RateAppYesSelected, RateAppLaterSelected,
    RateAppNeverSelected, UsageAccessSettingUnreachable, ZeroRateTimeSlotSet;

    public static final Parcelable.Creator<CheckInReasonEnum> CREATOR = Parcels.ordinalCreator(CheckInReasonEnum.class);
}
