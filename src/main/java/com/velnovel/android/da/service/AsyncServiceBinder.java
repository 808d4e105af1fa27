package com.velnovel.android.da.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IAsyncService on the engine: each request gets an id, waits its turn on the service's request
 * thread (where cancelRequest can still drop it), runs on the engine and its store, and its
 * answer goes to the caller's ICallback.
 */
class AsyncServiceBinder extends IAsyncService.Stub {

    private static final String TAG = "AsyncServiceBinder";

    private interface Request {
        void run(String guid) throws RemoteException;
    }

    private final DataAssistantService host;
    private final MobileDataEngine engine;
    private final HandlerThread thread = new HandlerThread(TAG);
    private final Handler handler;
    private final Map<String, Runnable> pending = new ConcurrentHashMap<String, Runnable>();

    AsyncServiceBinder(DataAssistantService host, MobileDataEngine engine) {
        this.host = host;
        this.engine = engine;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    void quit() {
        thread.quitSafely();
    }

    /** Drops a request that has not run yet. */
    boolean cancel(String guid) {
        final Runnable task = pending.remove(guid);
        if (task != null) {
            handler.removeCallbacks(task);
        }
        return task != null;
    }

    private String submit(final Request request) {
        final String guid = UUID.randomUUID().toString();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                pending.remove(guid);
                try {
                    request.run(guid);
                } catch (RemoteException e) {
                    Logger.warn(TAG, "Cannot answer request " + guid + ": " + e.getMessage());
                }
            }
        };
        pending.put(guid, task);
        handler.post(task);
        return guid;
    }

    private EngineStore store() {
        return engine.getPlanManager();
    }

    // ---------------------------------------------------------------------------------------------
    // Engine, alerts, usage
    // ---------------------------------------------------------------------------------------------

    @Override
    public String checkDatabaseConnection(final ICallback callback) {
        return submit(guid -> callback.onCheckedDatabaseConnection(engine.isRunning()));
    }

    @Override
    public String fetchAllTriggeredAlerts(final ICallback callback) {
        return submit(guid -> callback.onFetchedAllTriggeredAlerts(store().getUnacknowledgedAlerts()));
    }

    @Override
    public String fetchTriggeredAlertsForPlan(final ICallback callback, final PlanConfig planConfig) {
        return submit(guid -> {
            final List<TriggeredAlert> alerts = new ArrayList<TriggeredAlert>();
            for (TriggeredAlert alert : store().getUnacknowledgedAlerts()) {
                if (alert.getAlertRule().getPlanConfig().getId() == planConfig.getId()) {
                    alerts.add(alert);
                }
            }
            callback.onFetchedAllTriggeredAlertsForPlan(alerts);
        });
    }

    @Override
    public String fetchRawUsage(final ICallback callback, final long startDate, final long endDate, final List<PlanConfig> configsInUse,
                                final UsageCategoryEnum usageCategory, final UsageFilterEnum usageFilter) {
        return submit(guid -> callback.onFetchedRawUsage(UsageQueries.usageResponse(guid, store(), startDate, endDate,
                configsInUse, usageCategory, usageFilter, null, false, true, null, 1, 0L)));
    }

    @Override
    public String fetchUsage(final ICallback callback, final long startDate, final long endDate, final List<PlanConfig> configsInUse,
                             final UsageCategoryEnum usageCategory, final UsageFilterEnum usageFilter, final boolean isAggregated,
                             final boolean inMilliSecondsFormat, final IntervalTypeEnum includedInterval,
                             final int startFromLastCycleLength, final long customIncludeStartDate) {
        return submit(guid -> callback.onFetchedUsage(UsageQueries.usageResponse(guid, store(), startDate, endDate,
                configsInUse, usageCategory, usageFilter, null, isAggregated, inMilliSecondsFormat,
                includedInterval == null ? IntervalTypeEnum.Daily : includedInterval, startFromLastCycleLength, customIncludeStartDate)));
    }

    @Override
    public String fetchUsageInRegion(final ICallback callback, final long startDate, final long endDate, final GeoRegion region,
                                     final List<PlanConfig> configsInUse, final UsageCategoryEnum usageCategory,
                                     final UsageFilterEnum usageFilter, final boolean isAggregated) {
        return submit(guid -> callback.onFetchedUsageInRegion(UsageQueries.usageResponse(guid, store(), startDate, endDate,
                configsInUse, usageCategory, usageFilter, region, isAggregated, true, null, 1, 0L)));
    }

    @Override
    public String fetchTotalUsage(final ICallback callback, final long startDate, final long endDate, final List<PlanConfig> configsInUse,
                                  final UsageCategoryEnum usageCategory, final UsageFilterEnum usageFilter) {
        return submit(guid -> callback.onFetchedTotalUsage(UsageQueries.totalUsageResponse(guid,
                UsageQueries.totalUsage(store(), startDate, endDate, configsInUse, usageCategory, usageFilter), usageFilter)));
    }

    @Override
    public String fetchEarliestUsageDate(final ICallback callback, final List<PlanConfig> configsInUse) {
        return submit(guid -> callback.onFetchedEarliestUsageDate(
                new TimestampResponse(guid, UsageQueries.earliestUsageDate(store(), configsInUse))));
    }

    @Override
    public String fetchEarliestLocationUsageDate(final ICallback callback, final List<PlanConfig> configsInUse) {
        return submit(guid -> callback.onFetchedEarliestUsageDate(
                new TimestampResponse(guid, UsageQueries.earliestLocationUsageDate(store(), configsInUse))));
    }

    // ---------------------------------------------------------------------------------------------
    // Debug and database files, carriers
    // ---------------------------------------------------------------------------------------------

    /** A copy of the database holding the usage of [startDate, endDate). */
    @Override
    public String fetchDatabaseExtract(final ICallback callback, final long startDate, final long endDate) {
        return submit(guid -> callback.onFetchedDatabaseExtract(PersistentStore.getBackupPath(startDate, endDate)));
    }

    /** The zipped debug extract of [startDate, endDate), "" when it cannot be made. */
    @Override
    public String fetchDebugPackage(final ICallback callback, final long startDate, final long endDate) {
        return submit(guid -> callback.onFetchedDebugPackage(engine.createDebugPackage(startDate, endDate)));
    }

    @Override
    public String exportDatabase(final ICallback callback, final String exportPath) {
        return submit(guid -> callback.onExportedDatabase(new ImportExportResponse(guid, exportPath, host.copyDatabase(exportPath))));
    }

    /** Replaces the database with the file, when the file is whole (of the size given). */
    @Override
    public String importDatabase(final ICallback callback, final String importPath, final long fileSize) {
        return submit(guid -> {
            final File file = new File(importPath);
            final boolean whole = file.isFile() && file.length() == fileSize;
            callback.onImportedDatabase(new ImportExportResponse(guid, importPath, whole && PersistentStore.getInstance().restoreFrom(file)));
        });
    }

    @Override
    public String fetchCarrierDetails(final ICallback callback) {
        return submit(guid -> engine.getCarrierManager().registerCallback(callback));
    }

    // ---------------------------------------------------------------------------------------------
    // Shared plan requests, as SharedPlanManager answers them
    // ---------------------------------------------------------------------------------------------

    private SharedPlanResponse sharedPlanResponse(String guid, SharedPlanRequestTypeEnum requestType) {
        return new SharedPlanResponse(guid, requestType);
    }

    /** Usage this device counts towards the group's shared plan. */
    private long sharedPlanUsage(SharedPlanGroup group, long startTime, long endTime) {
        return group == null ? 0L : store().getSharedPlanUsage(startTime, endTime, group);
    }

    /**
     * SharedPlanManager serves no group from a server: the request gets its (empty) answer, and
     * requests meant to refresh the group's details report that they were not refreshed.
     */
    private String sendRequest(final ICallback callback, final SharedPlanRequestTypeEnum requestType, final boolean refreshesGroup) {
        return submit(guid -> {
            callback.onSharedPlanResponse(sharedPlanResponse(guid, requestType));
            if (refreshesGroup) {
                engine.fireSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum.BadRequest);
            }
        });
    }

    @Override
    public String fetchUsageForSharedPlanGroup(final ICallback callback, final SharedPlanGroup group, final long startTime, final long endTime) {
        return submit(guid -> {
            final SharedPlanResponse response = sharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanGroup);
            response.setUsage(sharedPlanUsage(group, startTime, endTime));
            callback.onSharedPlanResponse(response);
        });
    }

    @Override
    public String fetchUsageForSharedPlanUser(final ICallback callback, final SharedPlanUser user, final long startTime, final long endTime) {
        return submit(guid -> {
            final SharedPlanResponse response = sharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanUser);
            response.setUsage(sharedPlanUsage(user.getSharedPlanGroup(), startTime, endTime));
            callback.onSharedPlanResponse(response);
        });
    }

    @Override
    public String fetchUsageForSharedPlanDevice(final ICallback callback, final SharedPlanDevice device, final long startTime, final long endTime) {
        return submit(guid -> {
            final SharedPlanResponse response = sharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanDevice);
            response.setSharedPlanDevice(device);
            final SharedPlanUser user = device.getSharedPlanUser();
            response.setUsage(sharedPlanUsage(user == null ? null : user.getSharedPlanGroup(), startTime, endTime));
            callback.onSharedPlanResponse(response);
        });
    }

    @Override
    public String fetchAllSharedPlanTriggeredAlerts(final ICallback callback) {
        return submit(guid -> {
            final SharedPlanResponse response = sharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchAllSharedPlanTriggeredAlerts);
            response.setTriggeredAlerts(store().getDatabaseHelper().getRuntimeExceptionDao(SharedPlanTriggeredAlert.class)
                    .queryForEq("acknowledged", false));
            callback.onSharedPlanResponse(response);
        });
    }

    @Override
    public String sendGenericSyncRequest(ICallback callback, boolean withServiceStateChange) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGenericSyncRequest, true);
    }

    @Override
    public String sendGroupCreateRequest(ICallback callback, String name) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupCreateRequest, false);
    }

    @Override
    public String sendGroupJoinRequest(ICallback callback) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupJoinRequest, false);
    }

    @Override
    public String sendCombinedJoinAndRegisterRequest(ICallback callback) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest, false);
    }

    @Override
    public String sendGroupUpdateRequest(ICallback callback, String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig,
                                         boolean changeServiceState, List<SharedPlanDevice> newDevices, boolean allowReadd) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupUpdateRequest, false);
    }

    @Override
    public String sendGroupPinUpdateRequest(ICallback callback, String groupPin, SharedPlanPinRequestTypeEnum requestType) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupPinUpdateRequest, false);
    }

    @Override
    public String sendGroupFetchRequestWithPin(ICallback callback, String pin) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, true);
    }

    @Override
    public String sendGroupFetchServerIdOnlyRequestWithPin(ICallback callback, String pin) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupFetchServerIdOnlyRequestWithPin, false);
    }

    @Override
    public String sendGroupLeaveRequest(ICallback callback, String pin) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupLeaveRequest, false);
    }

    @Override
    public String sendGroupDeleteRequest(ICallback callback, String pin) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupDeleteRequest, false);
    }

    @Override
    public String sendDeviceDeletionRequest(ICallback callback, String groupPin, SharedPlanDevice deviceToDelete) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendDeviceDeletionRequest, false);
    }

    @Override
    public String sendStatsReportRequest(ICallback callback) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendStatsReportRequest, false);
    }

    @Override
    public String sendStatsFetchRequest(ICallback callback, long startTime, long endTime) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendStatsFetchRequest, false);
    }

    @Override
    public String sendStatsDetailFetchRequest(ICallback callback, SharedPlanDevice device, long startTime, long endTime) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendStatsDetailFetchRequest, false);
    }

    @Override
    public String sendGroupSyncRequest(ICallback callback) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendGroupSyncRequest, true);
    }

    @Override
    public String sendDeviceRegisterRequest(ICallback callback) {
        return sendRequest(callback, SharedPlanRequestTypeEnum.SendDeviceRegisterRequest, false);
    }
}
