package com.velnovel.android.da.common.sdk.entities;

/**
 * The shared-plan request a SharedPlanResponse answers, one per shared-plan request of
 * IAsyncService.
 */
public enum SharedPlanRequestTypeEnum
{
    FetchUsageForSharedPlanGroup,
    FetchUsageForSharedPlanUser,
    FetchUsageForSharedPlanDevice,
    FetchAllSharedPlanTriggeredAlerts,
    SendGenericSyncRequest,
    SendGroupCreateRequest,
    SendGroupJoinRequest,
    SendCombinedJoinAndRegisterRequest,
    SendGroupUpdateRequest,
    SendGroupPinUpdateRequest,
    SendGroupFetchRequestWithPin,
    SendGroupFetchServerIdOnlyRequestWithPin,
    SendGroupLeaveRequest,
    SendGroupDeleteRequest,
    SendDeviceDeletionRequest,
    SendStatsReportRequest,
    SendStatsFetchRequest,
    SendStatsDetailFetchRequest,
    SendGroupSyncRequest,
    SendDeviceRegisterRequest
}
