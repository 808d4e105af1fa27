package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.Date;
import java.util.List;

public interface IPublicServiceActivity
{
    /**
     * Event raised with all available triggered alert instances
     */
    void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts);
    
    /**
     * Fetches all available triggered alert instances for an active service
     */
    void asyncFetchAllTriggeredAlerts();
    
    /**
     * Event raised with all available triggered alert instances for a plan
     */
    void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredAlerts);
    
    /**
     * Fetches all available triggered alert instances for the given plan
     */
    void asyncFetchTriggeredAlertsForPlan(PlanConfig planConfig);
    
    /**
     * Synchronously updates the triggered alert instance for an active alert rule
     * 
     * @return TRUE if triggered alert updated, otherwise false
     */
    boolean syncUpdateTriggeredAlert(TriggeredAlert triggeredAlert);
    
    /**
     * Synchronously saves the plan config
     * @return TRUE if the plan config was saved successfully
     */
    boolean syncUpdatePlan(PlanConfig planConfig);

    /**
     * Fetches all the plan configs
     */
    List<PlanConfig> syncFetchAllPlans();
    
    /**
     * Simply fetches the active plan
     */
    public PlanConfig syncFetchActivePlan();
    
    /**
     * Fetches the current active subscriber
     */
    MobileSubscriber syncFetchActiveSubscriber();

    /**
     * Fetches all the alert rules for the given plan
     */
    List<AlertRule> syncFetchAlertRulesForPlan(PlanConfig planConfig);
    
    /**
     * Fetches the alert rule by name from a plan
     * @param planConfig
     * @param key
     * @param isLocal
     */
    AlertRule syncFetchAlertRuleForPlanByName(PlanConfig planConfig, String key, boolean isLocal);
    
    /**
     * Synchronously creates a new alert rule for a plan
     * @return TRUE if alert rule saved successfully, otherwise false
     */
    boolean syncAddAlertRuleToPlan(AlertRule alertRule);
    
    /**
     * Synchronously updates the alert rule associated with a given plan
     * @return TRUE if alert rule updated, otherwise false
     */
    boolean syncUpdateAlertRuleForPlan(AlertRule alertRule);
    
    /**
     * Synchronously removes the alert rule from a plan
     * 
     * @param alertRule the alert rule to be removed from the selected plan config
     * @return boolean value of whether or not the rule removal was successful
     */
    boolean syncRemoveAlertRuleFromPlan(AlertRule alertRule);
    
    /**
     * Fetches all plan configs that have the specified type
     * 
     * @param planModeType the plan mode type that should be queried for
     * @return the list of plans matching the specified plan mode type
     */
    List<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum planModeType);

    /**
     * Fetches the total usage within the interval for the given plan configs
     * @param startTime start of the interval
     * @param endTime end of the interval
     * @param planConfigs a list of plan configs that are valid for the given period
     * @param usageCategory what usage category? (cellular, wifi, total)
     * @param usageFilter what usage app state filter? (bg, fg total)
     * @return the total usage
     */
    long syncFetchTotalUsage(long startTime, long endTime, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);

    /** 
     * Fetches the earliest usage date for any of the specified plan configs that are in use. 
     */
    long syncFetchEarliestUsageDate(List<PlanConfig> planConfigs);
    
    /** 
     * Fetches the earliest location usage date for any of the specified plan configs that are in use. 
     */
    long syncFetchEarliestLocationUsageDate(List<PlanConfig> planConfigs);
    
    /**
     * Registers a call back event
     */
    void syncRegisterEventListener(IEngineEventListener eventListener);

    /**
     * Unregisters call backs
     */
    void syncUnregisterEventListener(IEngineEventListener eventListener);
    
    /**
     * Asynchronously checks the database connection
     */
    public void asyncCheckDatabaseConnection();

    /**
     * Event raised with the result of {@link #asyncCheckDatabaseConnection}
     */
    void onCheckedDatabaseConnection(boolean isConnected);

    /**
     * @return true|false depending on whether the database connection is available
     */
    boolean syncCheckDatabaseConnection();

    /**
     * Stops backgrounded requests with a matching message id.
     * @param messageId
     */
    boolean syncCancelRequest(String messageId);

    /**
     * Stops backgrounded requests with a matching list of message ids.
     * @param messageIds
     */
    boolean syncCancelRequests(List<String> messageIds);

    /**
     * Sends a request to acknowledge that a device has been removed from a group
     */
    void syncAcknowledgeDeviceRemoved();
    
    /**
     * Resets the given plan
     * @return the reset plan config
     */
    public PlanConfig syncResetPlan(PlanConfig planConfig);

    /**
     * Enables or disables alerts
     * @param doEnable - true for enabling, false for disabling
     */
    public boolean syncEnableOrDisableAlerts(boolean doEnable);
    
    /**
     * Enables or disables notifications
     * @param doEnable - true for enabling, false for disabling
     */
    public boolean syncEnableOrDisableNotifications(boolean doEnable);
    
    /**
     * Event raised when a request for usage within a region completes
     */
    public void onFetchedUsageInRegion(UsageResponse response);
  
    /**
     * Fetches usage that is located within the region specified
     */
    public String asyncFetchUsageInRegion(long startDate, long endDate, GeoRegion region, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated);

    /**
     * Event raised when the external request for total usage completes with a usage result being returned.
     */
    public void onFetchedUsage(UsageResponse response);
    
    /**
     * Event raised when a request for raw usage completes
     */
    public void onFetchedRawUsage(UsageResponse response);
    
    /**
     * Event raised when a request for total usage completes
     */
    public void onFetchedTotalUsage(UsageResponse response);
    
    /**
     * Event raised with the timestamp of the earliest record that matched the query parameters
     */
    public void onFetchedEarliestUsageDate(TimestampResponse response);
    
    /**
     * Asynchronously fetches usage for the given plan configs
     */
    public String asyncFetchUsage(long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated, boolean inMilliSecondsFormat, IntervalTypeEnum includedInterval, int startFromLastCycleLength, Date customIncludeStartDate);
    
    /**
     * Asynchronously fetches raw usage for the given plan configs
     */
    public String asyncFetchRawUsage(long startDate, long endDate,  List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);

    /**
     * Asynchronously fetches total usage for the given plan configs
     */
    public String asyncFetchTotalUsage(long startDate, long endDate,  List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter);

    /**
     * Asynchronously fetches the earliest usage date for any of the specified plan configs that are in use. 
     */
    public String asyncFetchEarliestUsageDate(List<PlanConfig> configsToBeUsedInCalculation);

    /**
     * Asynchronously fetches the earliest location usage date for any of the specified plan configs that are in use. 
     */
    public String asyncFetchEarliestLocationUsageDate(List<PlanConfig> configsToBeUsedInCalculation);

}
