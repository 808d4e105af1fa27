package com.velnovel.android.da.service;

import static com.velnovel.android.da.ServiceWiringLifecycle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.ServiceConstants;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.Callback;
import com.velnovel.android.da.common.sdk.implementation.EngineEventListener;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(AppTestRunner.class)
public class DataAssistantServiceTest {

    /** Binds with the intent DataAssistantApplication builds for the interface. */
    private static IBinder bind(Class<?> serviceInterface, String category) {
        final Intent intent = new Intent();
        intent.setAction(serviceInterface.getName());
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addCategory(category);
        final IBinder[] bound = new IBinder[1];
        assertTrue(RuntimeEnvironment.getApplication().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    private static ISyncService syncService() {
        return ISyncService.Stub.asInterface(bind(ISyncService.class, ServiceConstants.CATEGORY_SYNCHRONOUS));
    }

    @Test
    public void collectedCountersAreTheTotalUsage() throws Exception {
        ServiceWiringLifecycle.writeCounters("rmnet0 10050 1000 500");
        // The engine starts against these counters
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        ServiceWiringLifecycle.writeCounters("rmnet0 10050 71000 30500");
        final DataUsageCollector collector = DataUsageCollector.getInstance();
        collector.sendMessage(1, null);
        ServiceWiringLifecycle.idle(collector.getLooper());

        final ISyncService sync = syncService();
        final long total = sync.fetchTotalUsage(0L, System.currentTimeMillis() + 3600000L,
                Collections.singletonList(sync.fetchActivePlan()), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);
        assertEquals(100000L, total);
    }

    @Test
    public void asyncAnswersAndEngineEventsReachTheScreen() throws Exception {
        final ISyncService sync = syncService();
        final IAsyncService async = IAsyncService.Stub.asInterface(bind(IAsyncService.class, ServiceConstants.CATEGORY_ASYNCHRONOUS));
        final PlanConfig plan = sync.fetchActivePlan();
        final Usage usage = new Usage();
        usage.setPlanConfig(plan);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date());
        usage.setIngressUsage(1234L);
        PersistentStore.getInstance().saveUsage(usage);

        // The screen the app's AsyncHandler delivers to: records each call by method name
        final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
        final IDataManagerServiceActivity screen = (IDataManagerServiceActivity) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IDataManagerServiceActivity.class },
                (proxy, method, args) -> {
                    calls.put(method.getName(), args == null ? new Object[0] : args);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        AsyncHandler.getInstance().setActivity(screen);
        AsyncHandler.getInstance().setPaused(false);
        try {
            final String guid = async.fetchTotalUsage(Callback.getInstance(), 0L, System.currentTimeMillis() + 1000L,
                    Collections.singletonList(plan), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);
            await(() -> calls.containsKey("onFetchedTotalUsage"));
            final UsageResponse response = (UsageResponse) calls.get("onFetchedTotalUsage")[0];
            assertEquals(guid, response.getGuid());
            assertEquals(1234L, response.getTotalUsage());

            sync.registerEventListener(EngineEventListener.getInstance());
            sync.updatePlan(plan);
            await(() -> calls.containsKey("onConfigurationChanged"));
        } finally {
            AsyncHandler.getInstance().setActivity(null);
            AsyncHandler.getInstance().setPaused(true);
        }
    }
}
