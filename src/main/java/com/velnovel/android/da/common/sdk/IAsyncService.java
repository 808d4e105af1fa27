package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;

import java.util.List;

/**
 * Binder contract for the async service: one transaction per async request of
 * IPublicServiceActivity and IPrivateServiceActivity. Each call hands over the caller's ICallback,
 * and the service answers at once with the id it gave the request; the result comes later through
 * the ICallback method named on each call, and results that carry a guid carry this id. The
 * shared-plan requests are all answered through onSharedPlanResponse, with the matching
 * SharedPlanRequestTypeEnum.
 *
 * Arguments travel in declaration order after the interface token: the callback as a binder,
 * entities and enums with a 1/0 presence flag, lists as typed lists, booleans as 1/0. The reply
 * is the no-exception header followed by the request id.
 */
public interface IAsyncService extends IInterface {

    /**
     * Answered through ICallback.onCheckedDatabaseConnection.
     */
    String checkDatabaseConnection(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedAllTriggeredAlerts.
     */
    String fetchAllTriggeredAlerts(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedAllTriggeredAlertsForPlan.
     */
    String fetchTriggeredAlertsForPlan(ICallback callback, PlanConfig planConfig) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedRawUsage.
     */
    String fetchRawUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedUsage. customIncludeStartDate is epoch milliseconds, 0 for none.
     */
    String fetchUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated, boolean inMilliSecondsFormat, IntervalTypeEnum includedInterval, int startFromLastCycleLength, long customIncludeStartDate) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedUsageInRegion.
     */
    String fetchUsageInRegion(ICallback callback, long startDate, long endDate, GeoRegion region, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedTotalUsage.
     */
    String fetchTotalUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedEarliestUsageDate.
     */
    String fetchEarliestUsageDate(ICallback callback, List<PlanConfig> configsInUse) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedEarliestUsageDate. Answered like fetchEarliestUsageDate.
     */
    String fetchEarliestLocationUsageDate(ICallback callback, List<PlanConfig> configsInUse) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedDatabaseExtract.
     */
    String fetchDatabaseExtract(ICallback callback, long interval, long threshold) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedDebugPackage.
     */
    String fetchDebugPackage(ICallback callback, long runs, long spacing) throws RemoteException;

    /**
     * Answered through ICallback.onExportedDatabase.
     */
    String exportDatabase(ICallback callback, String exportPath) throws RemoteException;

    /**
     * Answered through ICallback.onImportedDatabase.
     */
    String importDatabase(ICallback callback, String importPath, long fileSize) throws RemoteException;

    /**
     * Answered through ICallback.onFetchedCarrierDetails.
     */
    String fetchCarrierDetails(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String fetchUsageForSharedPlanGroup(ICallback callback, SharedPlanGroup group, long startTime, long endTime) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String fetchUsageForSharedPlanUser(ICallback callback, SharedPlanUser user, long startTime, long endTime) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String fetchUsageForSharedPlanDevice(ICallback callback, SharedPlanDevice device, long startTime, long endTime) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String fetchAllSharedPlanTriggeredAlerts(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse. The request without a service state change sends false.
     */
    String sendGenericSyncRequest(ICallback callback, boolean withServiceStateChange) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupCreateRequest(ICallback callback, String name) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupJoinRequest(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendCombinedJoinAndRegisterRequest(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse. newDevices may be null; one transaction serves every form of the group update request.
     */
    String sendGroupUpdateRequest(ICallback callback, String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig, boolean changeServiceState, List<SharedPlanDevice> newDevices, boolean allowReadd) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupPinUpdateRequest(ICallback callback, String groupPin, SharedPlanPinRequestTypeEnum requestType) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupFetchRequestWithPin(ICallback callback, String pin) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupFetchServerIdOnlyRequestWithPin(ICallback callback, String pin) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupLeaveRequest(ICallback callback, String pin) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupDeleteRequest(ICallback callback, String pin) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendDeviceDeletionRequest(ICallback callback, String groupPin, SharedPlanDevice deviceToDelete) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendStatsReportRequest(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendStatsFetchRequest(ICallback callback, long startTime, long endTime) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendStatsDetailFetchRequest(ICallback callback, SharedPlanDevice device, long startTime, long endTime) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendGroupSyncRequest(ICallback callback) throws RemoteException;

    /**
     * Answered through ICallback.onSharedPlanResponse.
     */
    String sendDeviceRegisterRequest(ICallback callback) throws RemoteException;

    /**
     * Serving side. The async service extends it and implements the requests; onTransact turns
     * each transaction into one call. A caller in the same process gets the Stub itself from
     * asInterface, and its calls are plain method calls.
     */
    public abstract static class Stub extends Binder implements IAsyncService {
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IAsyncService";

        static final int TRANSACTION_checkDatabaseConnection = 1;
        static final int TRANSACTION_fetchAllTriggeredAlerts = 2;
        static final int TRANSACTION_fetchTriggeredAlertsForPlan = 3;
        static final int TRANSACTION_fetchRawUsage = 4;
        static final int TRANSACTION_fetchUsage = 5;
        static final int TRANSACTION_fetchUsageInRegion = 6;
        static final int TRANSACTION_fetchTotalUsage = 7;
        static final int TRANSACTION_fetchEarliestUsageDate = 8;
        static final int TRANSACTION_fetchEarliestLocationUsageDate = 9;
        static final int TRANSACTION_fetchDatabaseExtract = 10;
        static final int TRANSACTION_fetchDebugPackage = 11;
        static final int TRANSACTION_exportDatabase = 12;
        static final int TRANSACTION_importDatabase = 13;
        static final int TRANSACTION_fetchCarrierDetails = 14;
        static final int TRANSACTION_fetchUsageForSharedPlanGroup = 15;
        static final int TRANSACTION_fetchUsageForSharedPlanUser = 16;
        static final int TRANSACTION_fetchUsageForSharedPlanDevice = 17;
        static final int TRANSACTION_fetchAllSharedPlanTriggeredAlerts = 18;
        static final int TRANSACTION_sendGenericSyncRequest = 19;
        static final int TRANSACTION_sendGroupCreateRequest = 20;
        static final int TRANSACTION_sendGroupJoinRequest = 21;
        static final int TRANSACTION_sendCombinedJoinAndRegisterRequest = 22;
        static final int TRANSACTION_sendGroupUpdateRequest = 23;
        static final int TRANSACTION_sendGroupPinUpdateRequest = 24;
        static final int TRANSACTION_sendGroupFetchRequestWithPin = 25;
        static final int TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin = 26;
        static final int TRANSACTION_sendGroupLeaveRequest = 27;
        static final int TRANSACTION_sendGroupDeleteRequest = 28;
        static final int TRANSACTION_sendDeviceDeletionRequest = 29;
        static final int TRANSACTION_sendStatsReportRequest = 30;
        static final int TRANSACTION_sendStatsFetchRequest = 31;
        static final int TRANSACTION_sendStatsDetailFetchRequest = 32;
        static final int TRANSACTION_sendGroupSyncRequest = 33;
        static final int TRANSACTION_sendDeviceRegisterRequest = 34;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder; this process's Stub when the binder is one; otherwise a proxy.
         */
        public static IAsyncService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAsyncService) {
                return (IAsyncService) local;
            }
            return new AsyncServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_checkDatabaseConnection || code > TRANSACTION_sendDeviceRegisterRequest) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            final ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
            final String requestId;
            // The arguments are read in the order the proxy writes them; Java evaluates call
            // arguments left to right.
            switch (code) {
                case TRANSACTION_checkDatabaseConnection:
                    requestId = checkDatabaseConnection(callback);
                    break;
                case TRANSACTION_fetchAllTriggeredAlerts:
                    requestId = fetchAllTriggeredAlerts(callback);
                    break;
                case TRANSACTION_fetchTriggeredAlertsForPlan:
                    requestId = fetchTriggeredAlertsForPlan(callback, readParcelable(data, PlanConfig.CREATOR));
                    break;
                case TRANSACTION_fetchRawUsage:
                    requestId = fetchRawUsage(callback, data.readLong(), data.readLong(), data.createTypedArrayList(PlanConfig.CREATOR), readParcelable(data, UsageCategoryEnum.CREATOR), readParcelable(data, UsageFilterEnum.CREATOR));
                    break;
                case TRANSACTION_fetchUsage:
                    requestId = fetchUsage(callback, data.readLong(), data.readLong(), data.createTypedArrayList(PlanConfig.CREATOR), readParcelable(data, UsageCategoryEnum.CREATOR), readParcelable(data, UsageFilterEnum.CREATOR), data.readInt() != 0, data.readInt() != 0, readParcelable(data, IntervalTypeEnum.CREATOR), data.readInt(), data.readLong());
                    break;
                case TRANSACTION_fetchUsageInRegion:
                    requestId = fetchUsageInRegion(callback, data.readLong(), data.readLong(), readParcelable(data, GeoRegion.CREATOR), data.createTypedArrayList(PlanConfig.CREATOR), readParcelable(data, UsageCategoryEnum.CREATOR), readParcelable(data, UsageFilterEnum.CREATOR), data.readInt() != 0);
                    break;
                case TRANSACTION_fetchTotalUsage:
                    requestId = fetchTotalUsage(callback, data.readLong(), data.readLong(), data.createTypedArrayList(PlanConfig.CREATOR), readParcelable(data, UsageCategoryEnum.CREATOR), readParcelable(data, UsageFilterEnum.CREATOR));
                    break;
                case TRANSACTION_fetchEarliestUsageDate:
                    requestId = fetchEarliestUsageDate(callback, data.createTypedArrayList(PlanConfig.CREATOR));
                    break;
                case TRANSACTION_fetchEarliestLocationUsageDate:
                    requestId = fetchEarliestLocationUsageDate(callback, data.createTypedArrayList(PlanConfig.CREATOR));
                    break;
                case TRANSACTION_fetchDatabaseExtract:
                    requestId = fetchDatabaseExtract(callback, data.readLong(), data.readLong());
                    break;
                case TRANSACTION_fetchDebugPackage:
                    requestId = fetchDebugPackage(callback, data.readLong(), data.readLong());
                    break;
                case TRANSACTION_exportDatabase:
                    requestId = exportDatabase(callback, data.readString());
                    break;
                case TRANSACTION_importDatabase:
                    requestId = importDatabase(callback, data.readString(), data.readLong());
                    break;
                case TRANSACTION_fetchCarrierDetails:
                    requestId = fetchCarrierDetails(callback);
                    break;
                case TRANSACTION_fetchUsageForSharedPlanGroup:
                    requestId = fetchUsageForSharedPlanGroup(callback, readParcelable(data, SharedPlanGroup.CREATOR), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_fetchUsageForSharedPlanUser:
                    requestId = fetchUsageForSharedPlanUser(callback, readParcelable(data, SharedPlanUser.CREATOR), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_fetchUsageForSharedPlanDevice:
                    requestId = fetchUsageForSharedPlanDevice(callback, readParcelable(data, SharedPlanDevice.CREATOR), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_fetchAllSharedPlanTriggeredAlerts:
                    requestId = fetchAllSharedPlanTriggeredAlerts(callback);
                    break;
                case TRANSACTION_sendGenericSyncRequest:
                    requestId = sendGenericSyncRequest(callback, data.readInt() != 0);
                    break;
                case TRANSACTION_sendGroupCreateRequest:
                    requestId = sendGroupCreateRequest(callback, data.readString());
                    break;
                case TRANSACTION_sendGroupJoinRequest:
                    requestId = sendGroupJoinRequest(callback);
                    break;
                case TRANSACTION_sendCombinedJoinAndRegisterRequest:
                    requestId = sendCombinedJoinAndRegisterRequest(callback);
                    break;
                case TRANSACTION_sendGroupUpdateRequest:
                    requestId = sendGroupUpdateRequest(callback, data.readString(), data.readString(), readParcelable(data, SharedPlanPlanConfig.CREATOR), data.readInt() != 0, data.createTypedArrayList(SharedPlanDevice.CREATOR), data.readInt() != 0);
                    break;
                case TRANSACTION_sendGroupPinUpdateRequest:
                    requestId = sendGroupPinUpdateRequest(callback, data.readString(), readParcelable(data, SharedPlanPinRequestTypeEnum.CREATOR));
                    break;
                case TRANSACTION_sendGroupFetchRequestWithPin:
                    requestId = sendGroupFetchRequestWithPin(callback, data.readString());
                    break;
                case TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin:
                    requestId = sendGroupFetchServerIdOnlyRequestWithPin(callback, data.readString());
                    break;
                case TRANSACTION_sendGroupLeaveRequest:
                    requestId = sendGroupLeaveRequest(callback, data.readString());
                    break;
                case TRANSACTION_sendGroupDeleteRequest:
                    requestId = sendGroupDeleteRequest(callback, data.readString());
                    break;
                case TRANSACTION_sendDeviceDeletionRequest:
                    requestId = sendDeviceDeletionRequest(callback, data.readString(), readParcelable(data, SharedPlanDevice.CREATOR));
                    break;
                case TRANSACTION_sendStatsReportRequest:
                    requestId = sendStatsReportRequest(callback);
                    break;
                case TRANSACTION_sendStatsFetchRequest:
                    requestId = sendStatsFetchRequest(callback, data.readLong(), data.readLong());
                    break;
                case TRANSACTION_sendStatsDetailFetchRequest:
                    requestId = sendStatsDetailFetchRequest(callback, readParcelable(data, SharedPlanDevice.CREATOR), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_sendGroupSyncRequest:
                    requestId = sendGroupSyncRequest(callback);
                    break;
                case TRANSACTION_sendDeviceRegisterRequest:
                    requestId = sendDeviceRegisterRequest(callback);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(requestId);
            return true;
        }

        private static void writeParcelable(Parcel data, Parcelable value) {
            if (value != null) {
                data.writeInt(1);
                value.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        private static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
            return (data.readInt() != 0) ? creator.createFromParcel(data) : null;
        }

        /**
         * Calling side: writes the token, the callback and the arguments, makes a two-way call and
         * returns the request id from the reply.
         */
        private static final class AsyncServiceProxy implements IAsyncService {
            private final IBinder mRemote;

            AsyncServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel request(ICallback callback) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                return data;
            }

            private String send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String checkDatabaseConnection(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_checkDatabaseConnection, data);
            }

            @Override
            public String fetchAllTriggeredAlerts(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_fetchAllTriggeredAlerts, data);
            }

            @Override
            public String fetchTriggeredAlertsForPlan(ICallback callback, PlanConfig planConfig) throws RemoteException {
                Parcel data = request(callback);
                writeParcelable(data, planConfig);
                return send(TRANSACTION_fetchTriggeredAlertsForPlan, data);
            }

            @Override
            public String fetchRawUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(startDate);
                data.writeLong(endDate);
                data.writeTypedList(configsInUse);
                writeParcelable(data, usageCategory);
                writeParcelable(data, usageFilter);
                return send(TRANSACTION_fetchRawUsage, data);
            }

            @Override
            public String fetchUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated, boolean inMilliSecondsFormat, IntervalTypeEnum includedInterval, int startFromLastCycleLength, long customIncludeStartDate) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(startDate);
                data.writeLong(endDate);
                data.writeTypedList(configsInUse);
                writeParcelable(data, usageCategory);
                writeParcelable(data, usageFilter);
                data.writeInt(isAggregated ? 1 : 0);
                data.writeInt(inMilliSecondsFormat ? 1 : 0);
                writeParcelable(data, includedInterval);
                data.writeInt(startFromLastCycleLength);
                data.writeLong(customIncludeStartDate);
                return send(TRANSACTION_fetchUsage, data);
            }

            @Override
            public String fetchUsageInRegion(ICallback callback, long startDate, long endDate, GeoRegion region, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(startDate);
                data.writeLong(endDate);
                writeParcelable(data, region);
                data.writeTypedList(configsInUse);
                writeParcelable(data, usageCategory);
                writeParcelable(data, usageFilter);
                data.writeInt(isAggregated ? 1 : 0);
                return send(TRANSACTION_fetchUsageInRegion, data);
            }

            @Override
            public String fetchTotalUsage(ICallback callback, long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(startDate);
                data.writeLong(endDate);
                data.writeTypedList(configsInUse);
                writeParcelable(data, usageCategory);
                writeParcelable(data, usageFilter);
                return send(TRANSACTION_fetchTotalUsage, data);
            }

            @Override
            public String fetchEarliestUsageDate(ICallback callback, List<PlanConfig> configsInUse) throws RemoteException {
                Parcel data = request(callback);
                data.writeTypedList(configsInUse);
                return send(TRANSACTION_fetchEarliestUsageDate, data);
            }

            @Override
            public String fetchEarliestLocationUsageDate(ICallback callback, List<PlanConfig> configsInUse) throws RemoteException {
                Parcel data = request(callback);
                data.writeTypedList(configsInUse);
                return send(TRANSACTION_fetchEarliestLocationUsageDate, data);
            }

            @Override
            public String fetchDatabaseExtract(ICallback callback, long interval, long threshold) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(interval);
                data.writeLong(threshold);
                return send(TRANSACTION_fetchDatabaseExtract, data);
            }

            @Override
            public String fetchDebugPackage(ICallback callback, long runs, long spacing) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(runs);
                data.writeLong(spacing);
                return send(TRANSACTION_fetchDebugPackage, data);
            }

            @Override
            public String exportDatabase(ICallback callback, String exportPath) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(exportPath);
                return send(TRANSACTION_exportDatabase, data);
            }

            @Override
            public String importDatabase(ICallback callback, String importPath, long fileSize) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(importPath);
                data.writeLong(fileSize);
                return send(TRANSACTION_importDatabase, data);
            }

            @Override
            public String fetchCarrierDetails(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_fetchCarrierDetails, data);
            }

            @Override
            public String fetchUsageForSharedPlanGroup(ICallback callback, SharedPlanGroup group, long startTime, long endTime) throws RemoteException {
                Parcel data = request(callback);
                writeParcelable(data, group);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return send(TRANSACTION_fetchUsageForSharedPlanGroup, data);
            }

            @Override
            public String fetchUsageForSharedPlanUser(ICallback callback, SharedPlanUser user, long startTime, long endTime) throws RemoteException {
                Parcel data = request(callback);
                writeParcelable(data, user);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return send(TRANSACTION_fetchUsageForSharedPlanUser, data);
            }

            @Override
            public String fetchUsageForSharedPlanDevice(ICallback callback, SharedPlanDevice device, long startTime, long endTime) throws RemoteException {
                Parcel data = request(callback);
                writeParcelable(data, device);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return send(TRANSACTION_fetchUsageForSharedPlanDevice, data);
            }

            @Override
            public String fetchAllSharedPlanTriggeredAlerts(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_fetchAllSharedPlanTriggeredAlerts, data);
            }

            @Override
            public String sendGenericSyncRequest(ICallback callback, boolean withServiceStateChange) throws RemoteException {
                Parcel data = request(callback);
                data.writeInt(withServiceStateChange ? 1 : 0);
                return send(TRANSACTION_sendGenericSyncRequest, data);
            }

            @Override
            public String sendGroupCreateRequest(ICallback callback, String name) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(name);
                return send(TRANSACTION_sendGroupCreateRequest, data);
            }

            @Override
            public String sendGroupJoinRequest(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_sendGroupJoinRequest, data);
            }

            @Override
            public String sendCombinedJoinAndRegisterRequest(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_sendCombinedJoinAndRegisterRequest, data);
            }

            @Override
            public String sendGroupUpdateRequest(ICallback callback, String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig, boolean changeServiceState, List<SharedPlanDevice> newDevices, boolean allowReadd) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(groupId);
                data.writeString(name);
                writeParcelable(data, sharedPlanPlanConfig);
                data.writeInt(changeServiceState ? 1 : 0);
                data.writeTypedList(newDevices);
                data.writeInt(allowReadd ? 1 : 0);
                return send(TRANSACTION_sendGroupUpdateRequest, data);
            }

            @Override
            public String sendGroupPinUpdateRequest(ICallback callback, String groupPin, SharedPlanPinRequestTypeEnum requestType) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(groupPin);
                writeParcelable(data, requestType);
                return send(TRANSACTION_sendGroupPinUpdateRequest, data);
            }

            @Override
            public String sendGroupFetchRequestWithPin(ICallback callback, String pin) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(pin);
                return send(TRANSACTION_sendGroupFetchRequestWithPin, data);
            }

            @Override
            public String sendGroupFetchServerIdOnlyRequestWithPin(ICallback callback, String pin) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(pin);
                return send(TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin, data);
            }

            @Override
            public String sendGroupLeaveRequest(ICallback callback, String pin) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(pin);
                return send(TRANSACTION_sendGroupLeaveRequest, data);
            }

            @Override
            public String sendGroupDeleteRequest(ICallback callback, String pin) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(pin);
                return send(TRANSACTION_sendGroupDeleteRequest, data);
            }

            @Override
            public String sendDeviceDeletionRequest(ICallback callback, String groupPin, SharedPlanDevice deviceToDelete) throws RemoteException {
                Parcel data = request(callback);
                data.writeString(groupPin);
                writeParcelable(data, deviceToDelete);
                return send(TRANSACTION_sendDeviceDeletionRequest, data);
            }

            @Override
            public String sendStatsReportRequest(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_sendStatsReportRequest, data);
            }

            @Override
            public String sendStatsFetchRequest(ICallback callback, long startTime, long endTime) throws RemoteException {
                Parcel data = request(callback);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return send(TRANSACTION_sendStatsFetchRequest, data);
            }

            @Override
            public String sendStatsDetailFetchRequest(ICallback callback, SharedPlanDevice device, long startTime, long endTime) throws RemoteException {
                Parcel data = request(callback);
                writeParcelable(data, device);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return send(TRANSACTION_sendStatsDetailFetchRequest, data);
            }

            @Override
            public String sendGroupSyncRequest(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_sendGroupSyncRequest, data);
            }

            @Override
            public String sendDeviceRegisterRequest(ICallback callback) throws RemoteException {
                Parcel data = request(callback);
                return send(TRANSACTION_sendDeviceRegisterRequest, data);
            }
        }
    }
}
