package com.velnovel.android.da.common.sdk;

/**
 * The messages Callback and EngineEventListener post to AsyncHandler. A result keeps the
 * transaction code of its ICallback method (1-14) and an engine event the code of its
 * IEngineEventListener method plus 100 (101-111), so every message code is unique. Unknown is
 * what fromMessageCode gives for any other code.
 */
public enum AsyncMessageEnum
{
    Unknown(-1),

    CheckedDatabaseConnection(1),
    FetchedAllTriggeredAlerts(2),
    FetchedAllTriggeredAlertsForPlan(3),
    FetchedRawUsage(4),
    FetchedUsage(5),
    FetchedUsageInRegion(6),
    FetchedTotalUsage(7),
    FetchedEarliestUsageDate(8),
    FetchedDatabaseExtract(9),
    FetchedDebugPackage(10),
    ExportedDatabase(11),
    ImportedDatabase(12),
    SharedPlanResponse(13),
    FetchedCarrierDetails(14),

    EngineStateChanged(101),
    DatabaseAvailable(102),
    DatabaseMigrationProgress(103),
    AlertsTriggered(104),
    UsageUpdated(105),
    ConfigurationChanged(106),
    SharedPlanUsageUpdated(107),
    SharedPlanGroupDetailsUpdated(108),
    LocationSettingsChanged(109),
    AppOpsModeChanged(110),
    AutomationHelper(111);

    private final int mMessageCode;

    AsyncMessageEnum(int messageCode)
    {
        mMessageCode = messageCode;
    }

    public int toMessageCode()
    {
        return mMessageCode;
    }

    public static AsyncMessageEnum fromMessageCode(int messageCode)
    {
        for (AsyncMessageEnum message : values())
        {
            if (message.mMessageCode == messageCode)
            {
                return message;
            }
        }
        return Unknown;
    }
}
