package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.ServiceWiringLifecycle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.adapter.SummaryPagerAdapter;
import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.BarGraphSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.onboarding.AppsListFragment;
import com.velnovel.android.da.client.common.onboarding.GraphFragment;
import com.velnovel.android.da.client.common.onboarding.NoUsagePermissionFragment;
import com.velnovel.android.da.client.common.onboarding.PieChartFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.ServiceConstants;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.daq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The usage screens on the engine's numbers: two apps' traffic on the mobile (rmnet0) and Wi-Fi
 * (wlan0) interfaces is collected from counter files (this poll's traffic on mobile), plus usage
 * stored yesterday in two hours.
 */
@RunWith(AppTestRunner.class)
public class UsageScreensTest {
    private static final int UID_A = 10050, UID_B = 10051;
    private static final long MOBILE_A = 300000L, MOBILE_B = 100000L, YESTERDAY = 7000L;

    private Context app;

    private static void writeCounters(long mobileA, long mobileB, long wifiA) throws IOException {
        final File dir = new File(ServiceWiringLifecycle.counterRoot(), "proc/net/xt_qtaguid");
        dir.mkdirs();
        try (FileWriter stats = new FileWriter(new File(dir, "stats"))) {
            stats.write("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets"
                    + " rx_tcp_bytes rx_tcp_packets rx_udp_bytes rx_udp_packets rx_other_bytes rx_other_packets"
                    + " tx_tcp_bytes tx_tcp_packets tx_udp_bytes tx_udp_packets tx_other_bytes tx_other_packets\n");
            stats.write(line(2, "rmnet0", UID_A, mobileA) + line(3, "rmnet0", UID_B, mobileB) + line(4, "wlan0", UID_A, wifiA));
        }
        try (FileWriter ifaces = new FileWriter(new File(dir, "iface_stat_all"))) {
            ifaces.write("rmnet0 0 " + (mobileA + mobileB) + " 10 0 0\nwlan0 0 " + wifiA + " 10 0 0\n");
        }
    }

    private static String line(int idx, String iface, int uid, long rx) {
        return idx + " " + iface + " 0x0 " + uid + " 0 " + rx + " 10 0 0 " + rx + " 10 0 0 0 0 0 0 0 0 0 0\n";
    }

    private void install(String packageName, int uid) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    @Before
    public void collect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install("com.example.a", UID_A);
        install("com.example.b", UID_B);
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.baseActivity = task.topActivity = new ComponentName(app, SummaryActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // A monthly mobile plan that started yesterday, with usage stored yesterday at 1:30 and at noon
        final ISyncService sync = syncService();
        final PlanConfig plan = sync.fetchActivePlan();
        final Date yesterday = new Date(DateUtils.getDefaultStartDate().getTime() - 86400000L);
        plan.setIsConfigured(true);
        plan.setUsageLimit(2000000000L);
        plan.setIntervalType(IntervalTypeEnum.Monthly);
        plan.setStartDate(yesterday);
        assertTrue(sync.updatePlan(plan));
        for (long[] stored : new long[][] {{5400000L, 3000L}, {43200000L, YESTERDAY - 3000L}}) {
            final Usage usage = new Usage();
            usage.setPlanConfig(plan);
            usage.setUsageCategory(UsageCategoryEnum.Data);
            usage.setUsageTimestamp(new Date(yesterday.getTime() + stored[0]));
            usage.setIngressUsage(stored[1]);
            PersistentStore.getInstance().saveUsage(usage);
        }

        writeCounters(1000L, 1000L, 1000L);
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        // One network at a time: this poll's traffic is on the mobile interface only
        writeCounters(1000L + MOBILE_A, 1000L + MOBILE_B, 1000L);
        final DataUsageCollector collector = DataUsageCollector.getInstance();
        collector.sendMessage(1, null);
        ServiceWiringLifecycle.idle(collector.getLooper());
    }

    private ISyncService syncService() {
        final Intent intent = new Intent(ISyncService.class.getName()).setPackage(app.getPackageName())
                .addCategory(ServiceConstants.CATEGORY_SYNCHRONOUS);
        final IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return ISyncService.Stub.asInterface(bound[0]);
    }

    private <T extends UsageViewBaseActivity> T launch(Class<T> screen) {
        final T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        await(() -> activity.isEngineConnected() && !activity.isLoading());
        return activity;
    }

    private String format(long bytes) {
        return DataFormatter.format(app, bytes);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsPeriodTodayAndRecentApps() {
        final SummaryActivity summary = launch(SummaryActivity.class);
        final ViewPager pager = (ViewPager) summary.findViewById(R.id.pager);
        final SummaryPagerAdapter adapter = (SummaryPagerAdapter) pager.getAdapter();
        assertEquals(PlanModeTypeEnum.Mobile, adapter.pages.get(0).planModeType);
        final View mobile = adapter.pages.get(0).fragment.getView();
        assertEquals(format(MOBILE_A + MOBILE_B + YESTERDAY), text(mobile, R.id.currentUsage) + " " + text(mobile, R.id.currentUsageUnits));
        assertEquals(format(MOBILE_A + MOBILE_B), text(mobile, R.id.todaysUsage) + " " + text(mobile, R.id.todaysUsageUnits));
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.app_1).getVisibility());
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.app_2).getVisibility());
        assertEquals(View.GONE, mobile.findViewById(R.id.app_3).getVisibility());
    }

    @Test
    public void historyShowsTheDayAndMovesToThePreviousOne() {
        final GraphActivity history = launch(GraphActivity.class);
        final View header = history.findViewById(R.id.date_header_frame);
        assertEquals(app.getString(R.string.DateTimeScale_Today), text(header, R.id.date));
        assertEquals(MOBILE_A + MOBILE_B, mobileBars(history));

        assertEquals(View.VISIBLE, header.findViewById(R.id.arrow_left).getVisibility());
        header.findViewById(R.id.arrow_left).performClick();
        await(() -> !history.isLoading());
        assertEquals(app.getString(R.string.DateTimeScale_Yesterday), text(header, R.id.date));
        // Both hours of yesterday have their bar
        assertEquals(YESTERDAY, mobileBars(history));
    }

    private static long mobileBars(GraphActivity history) {
        long total = 0L;
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GraphFragment) {
                for (BarGraphSeries series : ((GraphFragment) fragment).graphDrawable.series) {
                    if (series.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                        total += series.getTotalUsage(UsageFilterEnum.NonZeroRatedOnly);
                    }
                }
            }
        }
        return total;
    }

    @Test
    public void appsScreenSplitsUsageBetweenTheApps() {
        final AppsActivity apps = launch(AppsActivity.class);
        apps.onAppsMenuClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppsListFragment list = null;
        for (Fragment fragment : apps.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppsListFragment) {
                list = (AppsListFragment) fragment;
            } else if (fragment instanceof PieChartFragment) {
                assertTrue(fragment.isHidden());
            }
        }
        final ListView listView = list.listView;
        assertEquals(2, listView.getAdapter().getCount());
        final IUsageStat first = (IUsageStat) listView.getAdapter().getItem(0);
        final IUsageStat second = (IUsageStat) listView.getAdapter().getItem(1);
        assertEquals("com.example.a", first.getApp().getPackageName());
        assertEquals(MOBILE_A, (long) first.getUsage());
        assertEquals("com.example.b", second.getApp().getPackageName());
        assertEquals(MOBILE_B, (long) second.getUsage());
    }

    @Test
    public void withoutUsageAccessTheAppsScreenShowsThePermissionPage() {
        final AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        launch(SummaryActivity.class);
        final AppsActivity apps = launch(AppsActivity.class);
        boolean permissionPage = false;
        for (Fragment fragment : apps.getSupportFragmentManager().getFragments()) {
            permissionPage |= fragment instanceof NoUsagePermissionFragment && fragment.isVisible();
        }
        assertTrue(permissionPage);
        assertTrue(DataAssistantApplication.isSyncServiceBound());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndShareSharesAScreenshot() {
        final SummaryActivity summary = launch(SummaryActivity.class);
        final ListView drawer = (ListView) summary.findViewById(R.id.list_view_left_drawer);
        final List<Class<?>> opened = new ArrayList<Class<?>>();
        final List<Class<?>> expected = new ArrayList<Class<?>>();
        for (int i = 0; i < drawer.getAdapter().getCount() - 1; i++) {
            final View row = drawer.getAdapter().getView(i, null, drawer);
            final ActivityType type = (ActivityType) row.getTag();
            drawer.performItemClick(row, i, i);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            final Intent started = shadowOf(summary).getNextStartedActivity();
            if (type != ActivityType.Summary) {
                expected.add(type.activityClass);
                opened.add(started == null ? null : classOf(started));
            }
        }
        assertEquals(expected, opened);
        assertTrue(expected.contains(GraphActivity.class) && expected.contains(AppsActivity.class));

        final View shareRow = drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
        shareRow.findViewById(R.id.BtnShareApp).performClick();
        final Intent share = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        final android.net.Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(summary.getPackageName() + ".fileprovider", shot.getAuthority());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "da/screenshot/da_screenshot.png").length() > 0);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
