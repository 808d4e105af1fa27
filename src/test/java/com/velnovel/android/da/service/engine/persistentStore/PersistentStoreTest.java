package com.velnovel.android.da.service.engine.persistentStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.alert.AppUsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PersistentStoreTest {

    private static PlanConfig mobilePlan() {
        final MobileDataEngine engine = MobileDataEngine.getInstance();
        return engine.createPlanConfig(engine.getSubscriber(), PlanModeTypeEnum.Mobile, false);
    }

    @Test
    public void planAndItsRulesOutliveTheEngineRestart() {
        final PersistentStore store = PersistentStore.getInstance();
        final PlanConfig plan = mobilePlan();
        plan.setIsConfigured(true);
        plan.setIntervalType(IntervalTypeEnum.Weekly);
        plan.setStartDate(new Date(1700000000000L));
        plan.setUsageLimit(3000000000L);
        store.updatePlanConfig(plan);
        // The automatic rules of the configured plan
        ServiceWiringLifecycle.idle(AppUsageTracker.getInstance().getLooper());
        final AlertRule rule = new AlertRule();
        rule.setPlanConfig(plan);
        rule.setRuleName("kept rule");
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
        rule.setEnabled(true);
        rule.setThreshold(2500000000L);
        store.createAlertRule(rule);
        final int rules = store.getAlertRules(plan).size();

        final PersistentStoreConnection before = store.connection;
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        assertNotSame(before, store.connection);

        final PlanConfig reopened = mobilePlan();
        assertEquals(plan.getId(), reopened.getId());
        assertTrue(reopened.getIsConfigured());
        assertEquals(IntervalTypeEnum.Weekly, reopened.getIntervalType());
        assertEquals(new Date(1700000000000L), reopened.getStartDate());
        assertEquals(3000000000L, reopened.getUsageLimit());
        final List<AlertRule> kept = store.getAlertRules(reopened);
        assertEquals(rules, kept.size());
        final AlertRule keptRule = store.getAlertRule(reopened, "kept rule");
        assertEquals(rule.getId(), keptRule.getId());
        assertEquals(2500000000L, keptRule.getThreshold());
        assertEquals(plan.getId(), ((PlanConfig) keptRule.getPlanConfig()).getId());
    }
}
