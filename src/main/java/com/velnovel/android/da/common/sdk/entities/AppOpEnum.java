package com.velnovel.android.da.common.sdk.entities;

import android.app.AppOpsManager;

/**
 * The app-ops the engine watches, each with its AppOpsManager op string and the check-ins sent
 * when the user grants or revokes it. Location has no check-in here (the location monitor reports
 * LocationOn/LocationOff itself), so its check-ins are null.
 */
public enum AppOpEnum
{
    GetUsageStats(AppOpsManager.OPSTR_GET_USAGE_STATS, CheckInReasonEnum.UsageStatsPermissionGranted, CheckInReasonEnum.UsageStatsPermissionNotGranted),
    ReadPhoneState(AppOpsManager.OPSTR_READ_PHONE_STATE, CheckInReasonEnum.PhoneStatePermissionGranted, CheckInReasonEnum.PhoneStatePermissionNotGranted),
    CoarseLocation(AppOpsManager.OPSTR_COARSE_LOCATION, null, null);

    private final String            mOpString;
    private final CheckInReasonEnum mGrantedCheckin;
    private final CheckInReasonEnum mRevokedCheckin;

    AppOpEnum(String opString, CheckInReasonEnum grantedCheckin, CheckInReasonEnum revokedCheckin)
    {
        mOpString = opString;
        mGrantedCheckin = grantedCheckin;
        mRevokedCheckin = revokedCheckin;
    }

    public String getOpString()
    {
        return mOpString;
    }

    public CheckInReasonEnum getPermissionGrantedCheckin()
    {
        return mGrantedCheckin;
    }

    public CheckInReasonEnum getPermissionRevokedCheckin()
    {
        return mRevokedCheckin;
    }

    /**
     * @return the op for an AppOpsManager op string, or null for an op that is not watched
     */
    public static AppOpEnum fromOpString(String opString)
    {
        for (AppOpEnum op : values())
        {
            if (op.mOpString.equals(opString))
            {
                return op;
            }
        }
        return null;
    }
}
