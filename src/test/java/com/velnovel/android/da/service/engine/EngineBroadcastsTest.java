package com.velnovel.android.da.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;
import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.component.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.ForegroundAppMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;
import com.velnovel.android.da.service.engine.screentime.AppScreenTimeCollector;
import com.velnovel.stubs.servers.WifiCheckServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The system's broadcasts as the engine's monitors take them, and the debug commands. */
@RunWith(AppTestRunner.class)
public class EngineBroadcastsTest {
    private static final int UID = 10050;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast and lets the monitors and the workers listening to them run. */
    private static void broadcast(Intent intent, MessageWorker... workers) {
        if (intent.getData() == null) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        } else {
            // Robolectric registers the manifest's receivers without their <data> schemes: delivered as the system does
            new MdmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (MessageWorker worker : workers) {
            ServiceWiringLifecycle.idle(worker.getLooper());
        }
    }

    /** What the worker's timer posts when it fires. */
    private static void tick(MessageWorker worker, int what) {
        worker.sendMessage(what, null);
        ServiceWiringLifecycle.idle(worker.getLooper());
    }

    private static long total(ISyncService engine, PlanModeTypeEnum mode) throws Exception {
        final PlanConfig plan = engine.fetchPlanByType(mode).get(0);
        return engine.fetchTotalUsage(0L, System.currentTimeMillis() + 3600000L, Collections.singletonList(plan),
                UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);
    }

    @Test
    public void usageAbroadLandsOnTheRoamingPlan() throws Exception {
        // A US SIM at home, then on a French network
        final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("310260");
        shadowOf(phone).setSimCountryIso("us");
        shadowOf(phone).setNetworkOperator("310260");
        shadowOf(phone).setNetworkCountryIso("us");
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 1000 0");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 2000 0");
        tick(DataUsageCollector.getInstance(), 1);

        shadowOf(phone).setNetworkOperator("20801");
        shadowOf(phone).setNetworkCountryIso("fr");
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), NetworkContextMonitor.getInstance(), DataUsageCollector.getInstance());
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 7000 0");
        tick(DataUsageCollector.getInstance(), 1);
        final ISyncService engine = ScreenFlow.engine();
        assertEquals(5000L, total(engine, PlanModeTypeEnum.Roaming));
        assertEquals(1000L, total(engine, PlanModeTypeEnum.Mobile));
    }

    @Test
    public void foregroundAppTimeIsCollectedPerScreenOnPeriod() throws Exception {
        ServiceWiringLifecycle.install("com.example.a", UID);
        final AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        final UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent("com.example.a", System.currentTimeMillis() - 1000L, UsageEvents.Event.MOVE_TO_FOREGROUND);

        // The screen goes off and on: a new screen session. The timers fire: the foreground app is polled, then sampled twice
        final AppScreenTimeCollector collector = AppScreenTimeCollector.getInstance();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF), ScreenStateMonitor.getInstance(), ForegroundAppMonitor.getInstance(), collector);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON), ScreenStateMonitor.getInstance(), ForegroundAppMonitor.getInstance(), collector);
        tick(ForegroundAppMonitor.getInstance(), 1);
        tick(collector, 5);
        Thread.sleep(50L);
        tick(collector, 5);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF), ScreenStateMonitor.getInstance(), ForegroundAppMonitor.getInstance(), collector);

        final long now = System.currentTimeMillis();
        assertEquals(1, ScreenFlow.engine().fetchAppOpenCountsForUid(UID, now - 3600000L, now + 1000L));
        long time = 0L;
        for (Usage usage : PersistentStore.getInstance().getUsages(0L, now + 1000L, null, UsageCategoryEnum.FaceTime, null, null)) {
            time += usage.getIngressUsage();
        }
        assertTrue(String.valueOf(time), time >= 50L);
    }

    @Test
    public void installedAndRemovedPackagesAreRecorded() throws Exception {
        ServiceWiringLifecycle.install("com.example.new", 10060);
        final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new"));
        broadcast(added, InstalledPackageMonitor.getInstance(), InstallationCollector.getInstance());
        final AppVersion version = InstalledPackageMonitor.getInstance().getAppVersion("com.example.new");
        final PersistentStore store = PersistentStore.getInstance();
        assertEquals(AppInstallationEventTypeEnum.Install, store.getLatestInstallationEvent(System.currentTimeMillis() + 1000L, version).eventType);

        shadowOf(app.getPackageManager()).removePackage("com.example.new");
        final Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new"));
        broadcast(removed, InstalledPackageMonitor.getInstance(), InstallationCollector.getInstance());
        assertEquals(AppInstallationEventTypeEnum.UninstallPending, store.getLatestInstallationEvent(System.currentTimeMillis() + 1000L, version).eventType);
    }

    @Test
    public void usageAfterALocationFixIsLocated() throws Exception {
        final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 1000 0");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        final ISyncService engine = ScreenFlow.engine();
        final List<PlanConfig> mobile = engine.fetchPlanByType(PlanModeTypeEnum.Mobile);
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 2000 0");
        tick(DataUsageCollector.getInstance(), 1);
        assertEquals(0L, engine.fetchEarliestLocationUsageDate(mobile));

        // The network provider answers the monitor's request with a fix of 50 m
        final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(49.2830);
        fix.setLongitude(-123.1207);
        fix.setAccuracy(50f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        ServiceWiringLifecycle.idle(LocationMonitor.getInstance().getLooper());
        ServiceWiringLifecycle.idle(DataUsageCollector.getInstance().getLooper());
        assertTrue(PersistentStore.getInstance().findLocation(49282222, -123120000) != null);

        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 3000 0");
        tick(DataUsageCollector.getInstance(), 1);
        assertTrue(engine.fetchEarliestLocationUsageDate(mobile) > 0L);
    }

    @Test
    public void debugCommandSwitchesFileLoggingOnAndOff() throws Exception {
        final File log = new File(app.getFilesDir(), "log.txt");
        broadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS").putExtra("secure_code", "").putExtra("debug_cmd_id", 11).putExtra("sub_task_id", 1));
        assertEquals("1", PersistentStore.getInstance().getString("log_to_file", "0"));
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        assertTrue(log.length() > 0);

        broadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS").putExtra("secure_code", "").putExtra("debug_cmd_id", 11).putExtra("sub_task_id", 0));
        final long length = log.length();
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        assertEquals(length, log.length());
        assertEquals("0", PersistentStore.getInstance().getString("log_to_file", ""));
    }

    @Test
    public void homeWifiNetworkIsNotPublicWhenTheCheckAnswersTheKey() throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final WifiCheckServer server = new WifiCheckServer(new URL("http://" + ServerConfig.wifiTestUrl).getPort(), ServerConfig.hashKey) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                super.handle(exchange);
                answered.countDown();
            }
        };
        server.start();
        try {
            final WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setBSSID("00:11:22:33:44:55");
            shadowOf(info).setSSID("home");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
            final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), NetworkContextMonitor.getInstance());
            // The check's answer comes back on the monitor's thread
            assertTrue(answered.await(10L, TimeUnit.SECONDS));
            Thread.sleep(300L);
            ServiceWiringLifecycle.idle(NetworkContextMonitor.getInstance().getLooper());
            assertFalse(PersistentStore.getInstance().findWifiNetwork("00:11:22:33:44:55", info.getSSID()).getIsPublic());
        } finally {
            server.stop();
        }
    }

    @Test
    public void debugCommandRestoresABackupTheEngineGoesOnFrom() throws Exception {
        // 2000 bytes when the backup is made, restored after each later collection, 1000 more after the last
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 2000 0");
        tick(DataUsageCollector.getInstance(), 1);
        MobileDataEngine.getInstance().getService().copyDatabase(Environment.getExternalStorageDirectory() + "/mdm/backup/saved.db");
        final List<HandlerThread> workers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().startsWith("com.velnovel.android.da.service")) {
                workers.add((HandlerThread) thread);
            }
        }
        // Each restore tells the workers to read the store again, while the next one runs
        final ISyncService engine = ScreenFlow.engine();
        for (int restore = 1; restore <= 5; restore++) {
            ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " " + (2000 + 2000 * restore) + " 0");
            tick(DataUsageCollector.getInstance(), 1);
            broadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS").putExtra("secure_code", "").putExtra("debug_cmd_id", 4).putExtra("sub_task_extra", "saved.db"), DataUsageCollector.getInstance());
            assertEquals(2000L, total(engine, PlanModeTypeEnum.Mobile));
        }
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID + " 13000 0");
        tick(DataUsageCollector.getInstance(), 1);
        assertEquals(3000L, total(engine, PlanModeTypeEnum.Mobile));
        for (HandlerThread worker : workers) {
            assertTrue(worker.getName(), worker.isAlive());
            ServiceWiringLifecycle.idle(worker.getLooper());
        }
    }
}
