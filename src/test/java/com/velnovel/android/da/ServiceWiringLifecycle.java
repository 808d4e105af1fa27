package com.velnovel.android.da;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.ServiceConstants;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.collector.StatsFactory;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Loaded inside Robolectric's sandbox by AppTestRunner. Before each test it creates the real
 * DataAssistantService (its engine reads the traffic counters under counterRoot(), empty until a
 * test writes files there), registers the service's binders for exactly the intents
 * DataAssistantApplication binds with, and waits until the engine has started. After the test the
 * app's process ends, as far as the sandbox's statics let it: the screens still open close (the
 * app unbinds as they pause), every connection still bound hears that the service is gone, and
 * the service is destroyed.
 */
public class ServiceWiringLifecycle extends DefaultTestLifecycle {

    private static ServiceController<DataAssistantService> service;

    /** The test's screens not destroyed yet, with the state they reached (created, started, resumed). */
    private static final Map<Activity, Integer> screens = new LinkedHashMap<>();

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        screens.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ScreenTracker());
        startService();
    }

    @Override
    public void afterTest(Method method) {
        try {
            closeScreens();
            final Application app = RuntimeEnvironment.getApplication();
            for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
                app.unbindService(connection);
            }
            // Unbinding tells the connections onServiceDisconnected (the shadow's default), on the main looper
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            stopService();
            super.afterTest(method);
        }
    }

    /** Pauses, stops and destroys the screens still open, the last opened first. */
    private static void closeScreens() {
        final Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        final List<Activity> open = new ArrayList<>(screens.keySet());
        for (int i = open.size() - 1; i >= 0; i--) {
            final Activity activity = open.get(i);
            if (screens.get(activity) == 3) {
                instrumentation.callActivityOnPause(activity);
            }
            if (screens.get(activity) == 2) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        screens.clear();
    }

    private static final class ScreenTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            screens.put(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            screens.put(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            screens.put(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            screens.put(activity, 2);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            screens.put(activity, 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            screens.remove(activity);
        }
    }

    /** The folder the engine reads the kernel's counter files under (its proc/ subfolder). */
    public static File counterRoot() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "counters");
    }

    /**
     * Writes the kernel's xt_qtaguid counter files under counterRoot(), one row "iface uid rxBytes txBytes"
     * per app; each interface's total is the sum of its rows.
     */
    public static void writeCounters(String... rows) throws IOException {
        final File dir = new File(counterRoot(), "proc/net/xt_qtaguid");
        dir.mkdirs();
        final Map<String, long[]> ifaces = new LinkedHashMap<>();
        try (FileWriter stats = new FileWriter(new File(dir, "stats"))) {
            stats.write("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets"
                    + " rx_tcp_bytes rx_tcp_packets rx_udp_bytes rx_udp_packets rx_other_bytes rx_other_packets"
                    + " tx_tcp_bytes tx_tcp_packets tx_udp_bytes tx_udp_packets tx_other_bytes tx_other_packets\n");
            int idx = 2;
            for (String row : rows) {
                final String[] f = row.split(" ");
                stats.write(idx++ + " " + f[0] + " 0x0 " + f[1] + " 0 " + f[2] + " 10 " + f[3] + " 10 " + f[2] + " 10 0 0 0 0 "
                        + f[3] + " 10 0 0 0 0\n");
                final long[] total = ifaces.computeIfAbsent(f[0], name -> new long[2]);
                total[0] += Long.parseLong(f[2]);
                total[1] += Long.parseLong(f[3]);
            }
        }
        try (FileWriter all = new FileWriter(new File(dir, "iface_stat_all"))) {
            for (Map.Entry<String, long[]> iface : ifaces.entrySet()) {
                all.write(iface.getKey() + " 0 " + iface.getValue()[0] + " 10 " + iface.getValue()[1] + " 10\n");
            }
        }
    }

    /** Installs the package under the uid, as the package manager lists it. */
    public static void install(String packageName, int uid) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(info);
        shadowOf(packageManager).setPackagesForUid(uid, packageName);
    }

    /** Creates the service, wires its binders and waits for the engine to run. */
    public static void startService() {
        final Application app = RuntimeEnvironment.getApplication();
        StatsFactory.rootFolder = counterRoot();
        service = Robolectric.buildService(DataAssistantService.class).create();
        wire(app, ISyncService.class, ServiceConstants.CATEGORY_SYNCHRONOUS);
        wire(app, IAsyncService.class, ServiceConstants.CATEGORY_ASYNCHRONOUS);
        final MobileDataEngine engine = MobileDataEngine.getInstance();
        try {
            await(engine::isRunning);
        } catch (AssertionError e) {
            final AssertionError failure = new AssertionError("the engine did not start; its thread is at:");
            failure.setStackTrace(engine.engineHandler.getLooper().getThread().getStackTrace());
            throw failure;
        }
        // The rest of the start-up, after the engine reports running, and the collector's first reading of the counters
        idle(engine.engineHandler.getLooper());
        idle(DataUsageCollector.getInstance().getLooper());
    }

    public static void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    private static void wire(Application app, Class<?> serviceInterface, String category) {
        final Intent intent = new Intent();
        intent.setAction(serviceInterface.getName());
        intent.setPackage(app.getPackageName());
        intent.addCategory(category);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, DataAssistantService.class), service.get().onBind(intent));
    }

    /** Runs what is queued on a worker's looper. */
    public static void idle(Looper looper) {
        shadowOf(looper).idle();
    }

    /** Runs the main looper until the condition holds (the workers run on their own threads). */
    public static void await(BooleanSupplier condition) {
        final long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
