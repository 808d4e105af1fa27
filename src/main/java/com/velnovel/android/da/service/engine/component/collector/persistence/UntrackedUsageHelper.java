package com.velnovel.android.da.service.engine.component.collector.persistence;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.service.engine.collector.DataStats;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.collector.InterfaceStats;
import com.velnovel.android.da.service.engine.collector.StatsMode;
import com.velnovel.android.da.service.engine.collector.UsageSnapshot;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles persistent storage of usage which was not applied to any plans, and
 * recovers this data when it is read back.
 */
public final class UntrackedUsageHelper
{
    private static final String LOGTAG = "UntrackedUsageHelper";

    /**
     * Longest JSON string that is written to the store.
     */
    private static final int HTC_MAX_SAFE_STRING_LENGTH = 2 * 1024;

    /**
     * Context which owns this instance
     */
    private DataUsageCollector context;

    public UntrackedUsageHelper(DataUsageCollector context)
    {
        this.context = context;
    }

    /**
     * Save interface stats data to persistent storage.
     * Serialize and store the interface stats.
     * 
     * @param engineStore
     *            Store container
     * @param interfaceStats
     *            Untracked stats to store
     */
    public static void saveInterfaceStats(EngineStore engineStore, DataStats interfaceStats)
    {
        String jsonData = "";
        List<InterfaceStatsRecord> records = new ArrayList<InterfaceStatsRecord>();

        if (null != interfaceStats.interfaces)
        {
            long start = System.currentTimeMillis();
            for (InterfaceStats stats : interfaceStats.interfaces.values())
            {
                InterfaceStatsRecord record = new InterfaceStatsRecord();
                record.interfaceName = stats.interfaceName;
                record.rxBytes = stats.rxBytes;
                record.txBytes = stats.txBytes;

                records.add(record);
            }
            Gson gson = new Gson();
            jsonData = gson.toJson(records);
            // Timing message is built but not logged
            new StringBuilder("Gson took ").append(System.currentTimeMillis() - start).append(" millis");
        }

        // Strings that are too long are not stored
        if (null == jsonData || jsonData.length() > HTC_MAX_SAFE_STRING_LENGTH)
        {
            jsonData = "";
        }

        engineStore.putString("last_interface_stats", jsonData);
    }

    /**
     * Load previously saved stats from persistent storage.
     * Catch any JSON exceptions and abort if necessary.
     * 
     * @param engineStore
     *            Store container
     * @return The loaded stats, or null if none could be read
     */
    public DataStats loadInterfaceStats(EngineStore engineStore)
    {
        DataStats result = null;
        final String json = engineStore.getString("last_interface_stats", "");
        engineStore.putString("last_interface_stats", "");

        List<InterfaceStatsRecord> interfaceStatsList;
        try
        {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<InterfaceStatsRecord>>() {}.getType();
	        interfaceStatsList = gson.fromJson(json, listType);
        }
        catch (JsonSyntaxException ex)
        {
        	interfaceStatsList = null;
            Logger.error(LOGTAG, "Caught JsonSyntaxException when reading interface stats from persistent store. " + ex.getMessage());
        }
        catch (Exception ex)
        {
        	interfaceStatsList = null;
        	Logger.error(LOGTAG, "Caught an exception when reading interface stats from persistent store. " + ex.getMessage());
        }

        if (null != interfaceStatsList)
        {
            result = new DataStats(StatsMode.InterfaceStatsAllLayers, 0);
            for (InterfaceStatsRecord statsRecord : interfaceStatsList)
            {
                InterfaceStats delta = new InterfaceStats();
                delta.interfaceName = statsRecord.interfaceName;
                delta.rxBytes = statsRecord.rxBytes;
                delta.txBytes = statsRecord.txBytes;

                delta.rxPackets = -1;
                delta.txPackets = -1;
                delta.uid = -1;

                result.add(delta);

                StringBuilder builder = new StringBuilder();
                builder.append("Iface: ");
                builder.append(delta.interfaceName).append(". Rx: ").append(delta.rxBytes);
                builder.append(". Tx: ").append(delta.txBytes);
            }
        }

        return result;
    }

    /**
     * Load the usage snapshot parameters saved in persistent storage.
     * Catch any JSON exceptions and abort if necessary.
     * 
     * @param engineStore
     *            Store container
     * @return A built UsageSnapshot object.
     */
    public static UsageSnapshot loadUsageSnapshot(EngineStore engineStore)
    {
        UsageSnapshot result = null;
        final String json = engineStore.getString("last_snapshot_params", "");
        engineStore.putString("last_snapshot_params", "");

        SnapshotParams params;
        try
        {
            Gson gson = new Gson();
            params = gson.fromJson(json, SnapshotParams.class);
        }
        catch (JsonSyntaxException ex)
        {
            params = null;
            Logger.error(LOGTAG, "Caught JsonSyntaxException when reading usage snapshot params stats from persistent store. " + ex.getMessage());
        }
        catch (Exception ex)
        {
            params = null;
            Logger.error(LOGTAG, "Caught an exception when reading usage snapshot params from persistent store. " + ex.getMessage());
        }

        if (null != params)
        {
            result = new UsageSnapshot();
            result.isRoaming = params.isRoaming;

            MobileNetwork mobileNetwork = engineStore.findMobileNetwork(params.mcc, params.mnc);
            result.mobileNetwork = mobileNetwork;

            MobileSubscriber mobileSubscriber = engineStore.findMobileSubscriber(params.hashedImsi);
            result.mobileSubscriber = mobileSubscriber;

            long timestampMillis = params.timestamp;
            Date timeStamp = new Date(timestampMillis);
            result.timeStamp = timeStamp;
            result.timeZoneOffset = params.timeZoneOffset;

            StringBuilder builder = new StringBuilder();
            builder.append("mIsRoaming: ").append(result.isRoaming);
            builder.append(". mobileNetwork: ").append(null == mobileNetwork ? null : mobileNetwork.getId());
            builder.append(". mobileSubscriber: ").append(null == mobileSubscriber ? null : mobileSubscriber.getId());
            builder.append(". mTimeStamp: ").append(result.timeStamp);
            builder.append(". mTimeZoneOffset: ").append(result.timeZoneOffset);
        }

        return result;
    }
}
