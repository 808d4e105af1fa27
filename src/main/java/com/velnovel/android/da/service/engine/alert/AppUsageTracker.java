package com.velnovel.android.da.service.engine.alert;

import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.VersionParser;
import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.ListenerCollection;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Checks the plans' usage against their alert rules (the automatic ones AlertRuleUpdater keeps,
 * and the user's) after each collection, stores the alerts that trigger, once per rule window,
 * and asks the observers to refresh (the notification manager raises the notifications, the
 * engine tells its clients).
 */
public class AppUsageTracker extends MessageWorker implements PersistentStoreCallbacks {

    private static final String TAG = "AppUsageTracker";

    /** Message: a plan config changed (obj the plan); its automatic rules follow it. */
    private static final int MSG_PLAN_CHANGED = 1;
    /** Message: significant usage on plans of a mode (obj PlanModeTypeEnum). */
    private static final int MSG_USAGE_SIGNIFICANT = 2001;
    /** Message: usage was recorded. */
    private static final int MSG_USAGE_UPDATED = 2003;
    /** Message: the usage views were reset. */
    private static final int MSG_RESET = 2005;

    private static volatile AppUsageTracker instance;

    private final ListenerCollection<AlertRuleObserver> observers = new ListenerCollection<AlertRuleObserver>();

    private EngineStore store;
    private AlertRuleUpdater ruleUpdater;

    private AppUsageTracker() {
    }

    public static AppUsageTracker getInstance() {
        if (instance == null) {
            synchronized (AppUsageTracker.class) {
                if (instance == null) {
                    instance = new AppUsageTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public final void start(Engine engine) {
        super.start(engine);
        store = engine.getPlanManager();
        ruleUpdater = new AlertRuleUpdater(this, engine.getSharedPlanProvider(), store, engine);
        store.registerCallbacks(this);
        sendMessage(MSG_USAGE_UPDATED, null);
    }

    @Override
    public final void stop() {
        if (store != null) {
            store.unregisterCallbacks(this);
        }
        stopAndWait();
        super.stop();
    }

    public final void addListener(AlertRuleObserver observer) {
        observers.addListener(observer);
    }

    public final void removeListener(AlertRuleObserver observer) {
        observers.removeListener(observer);
    }

    /**
     * Alert notifications are shown once the user has accepted the terms of use.
     */
    public final boolean shouldShowAlerts() {
        return store != null && VersionParser.isValidVersion(store.getString("terms_of_use_accepted", ""));
    }

    public final List<ITriggeredAlert> getUnacknowledgedAlerts() {
        return new ArrayList<ITriggeredAlert>(store.getUnacknowledgedAlerts());
    }

    @Override
    public final void onPlanConfigChanged(IPlanConfig planConfig) {
        if (planConfig instanceof PlanConfig) {
            sendMessage(MSG_PLAN_CHANGED, planConfig);
        }
    }

    @Override
    protected final void processMessage(Message msg) {
        super.processMessage(msg);
        switch (msg.what) {
        case MSG_PLAN_CHANGED:
            ruleUpdater.createOrUpdateAlertRules((PlanConfig) msg.obj, false);
            checkAlerts(((PlanConfig) msg.obj).getPlanModeType());
            break;
        case MSG_USAGE_SIGNIFICANT:
            checkAlerts((PlanModeTypeEnum) msg.obj);
            break;
        case MSG_USAGE_UPDATED:
        case MSG_RESET:
            checkAlerts(null);
            break;
        default:
            break;
        }
    }

    /**
     * Checks the rules of the current subscriber's configured plans (of the given mode, or all).
     */
    private void checkAlerts(PlanModeTypeEnum planModeType) {
        MobileSubscriber subscriber = dispatcher.getSubscriber();
        if (subscriber == null) {
            return;
        }
        Date now = new Date();
        // The user's "alerts" setting (ISyncService.enableOrDisableAlerts): off, no rule fires
        boolean alertsEnabled = store.getBoolean("alerts_enabled", true);
        boolean triggered = false;
        for (PlanConfig planConfig : store.getPlanConfigs(subscriber)) {
            if (!planConfig.getIsConfigured() || (planModeType != null && planConfig.getPlanModeType() != planModeType)) {
                continue;
            }
            ruleUpdater.createOrUpdateAlertRules(planConfig, true);
            ruleUpdater.checkBillingCycleReset(planConfig);
            for (AlertRule rule : store.getAlertRules(planConfig)) {
                if (alertsEnabled && rule.isActiveAtTime(now)) {
                    triggered |= checkRule(planConfig, rule, now);
                }
            }
        }
        if (triggered) {
            synchronized (observers) {
                for (AlertRuleObserver observer : observers) {
                    observer.refreshAlerts();
                }
            }
        }
    }

    /**
     * Stores an alert if the rule is crossed and has not triggered in its current window. A time
     * rule (billing cycle summary) triggers once its period has ended and then moves to the next
     * period end; its description is the data left in the ended period (negative if over). For a
     * byte rule the description is the usage, the forecast usage, or (lots of data) the data left.
     */
    private boolean checkRule(PlanConfig planConfig, AlertRule rule, Date now) {
        TriggeredAlert last = store.getLatestTriggeredAlert(rule);
        long lastTime = last == null || last.getTriggerTimestamp() == null ? -1 : last.getTriggerTimestamp().getTime();
        String description;

        if (rule.getRuleType() == RuleTypeEnum.Time) {
            long periodEnd = rule.getThreshold();
            if (periodEnd <= 0 || now.getTime() < periodEnd || lastTime >= periodEnd) {
                return false;
            }
            Date lastMoment = new Date(periodEnd - 1);
            long periodStart = planConfig.clampToPeriodBoundary(lastMoment, BillingPeriodBoundary.StartBoundary).getTime();
            long used = ruleUpdater.getUsageBetween(planConfig, periodStart, periodEnd) + planConfig.getPlanAdjustmentValueAtTime(lastMoment);
            createAlert(rule, now, String.valueOf(planConfig.getUsageLimit() - used));
            ruleUpdater.updateBillingCycleThreshold(rule);
            return true;
        }

        long threshold = rule.getThresholdAsByteCount();
        long windowStart = rule.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary).getTime();
        if (threshold <= 0 || lastTime >= windowStart) {
            return false;
        }
        long windowEnd = rule.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary).getTime();
        long adjustment = rule.getAssociatedPlanAdjustmentValueAtTime(now);
        long used = ruleUpdater.getUsageBetween(planConfig, windowStart, windowEnd) + adjustment;
        long measured = used;
        switch (AutomaticRuleNames.fromRuleName(rule.getRuleName())) {
        case AUTOMATIC_RULE_PLAN_FORECAST:
            measured = ruleUpdater.getForecastUsage(planConfig) + adjustment;
            description = String.valueOf(measured);
            break;
        case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
            description = String.valueOf(planConfig.getUsageLimit() - used);
            break;
        default:
            description = String.valueOf(used);
            break;
        }
        if (measured < threshold) {
            return false;
        }
        createAlert(rule, now, description);
        return true;
    }

    private void createAlert(AlertRule rule, Date now, String description) {
        Logger.info(TAG, Logger.format("Alert rule [%s] triggered: %s", rule.getRuleName(), description));
        TriggeredAlert alert = new TriggeredAlert();
        alert.setAlertRule(rule);
        alert.setTriggerTimestamp(now);
        alert.setTimestampOffset(DateUtils.getTimeZoneOffset());
        alert.setDescription(description);
        alert.setAcknowledged(false);
        store.createTriggeredAlert(alert);
    }
}
