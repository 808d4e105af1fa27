package com.velnovel.android.da.common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

/** The binder API between screens and engine: parcelled calls and the async message codes. */
@RunWith(AppTestRunner.class)
public class ServiceApiTest {

    /**
     * The engine's sync binder behind a plain Binder: asInterface finds no local object there, so
     * it returns the proxy and every argument and result is parcelled both ways.
     */
    private static ISyncService remoteSyncService() {
        final IBinder stub = ScreenFlow.engine().asBinder();
        return ISyncService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
    }

    @Test
    public void planAndAlertRuleCrossTheProxyIntact() throws Exception {
        final ISyncService sync = remoteSyncService();
        assertTrue(sync.getClass().getName().contains("Proxy"));
        final PlanConfig plan = sync.fetchActivePlan();
        final Date start = new Date(1700000000000L);
        final Date adjusted = new Date(1700003600000L);
        plan.setIsConfigured(true);
        plan.setIsRollover(true);
        plan.setIsRecurring(false);
        plan.setIntervalType(IntervalTypeEnum.Daily);
        plan.setIntervalCount(30);
        plan.setStartDate(start);
        plan.setUsageLimit(5000000000L);
        plan.setUsageLimitAdjustment(-123456L);
        plan.setUsageLimitAdjustmentDate(adjusted);
        assertTrue(sync.updatePlan(plan));

        final PlanConfig back = sync.fetchActivePlan();
        assertEquals(plan.getId(), back.getId());
        assertEquals(plan.getSubscriber().getId(), back.getSubscriber().getId());
        assertEquals(plan.getPlanModeType(), back.getPlanModeType());
        assertTrue(back.getIsConfigured() && back.getIsRollover() && !back.getIsRecurring());
        assertEquals(IntervalTypeEnum.Daily, back.getIntervalType());
        assertEquals(30, back.getIntervalCount());
        assertEquals(start, back.getStartDate());
        assertEquals(5000000000L, back.getUsageLimit());
        assertEquals(-123456L, back.getUsageLimitAdjustment());
        assertEquals(adjusted, back.getUsageLimitAdjustmentDate());

        final AlertRule rule = new AlertRule();
        rule.setPlanConfig(back);
        rule.setRuleName("proxy rule");
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
        rule.setEnabled(true);
        rule.setDisableData(true);
        rule.setInterval(2);
        rule.setIntervalType(IntervalTypeEnum.Weekly);
        rule.setThreshold(7777777L);
        rule.setIsAlignedToPlan(true);
        assertTrue(sync.addAlertRuleToPlan(rule));

        final AlertRule stored = sync.fetchAlertRuleForPlanByName(back, "proxy rule", false);
        assertEquals(plan.getId(), ((PlanConfig) stored.getPlanConfig()).getId());
        assertEquals(RuleTypeEnum.AbsoluteThreshold, stored.getRuleType());
        assertTrue(stored.getEnabled() && stored.getDisableData() && stored.getIsAlignedToPlan());
        assertEquals(2, stored.getInterval());
        assertEquals(IntervalTypeEnum.Weekly, stored.getIntervalType());
        assertEquals(7777777L, stored.getThreshold());
    }
}
