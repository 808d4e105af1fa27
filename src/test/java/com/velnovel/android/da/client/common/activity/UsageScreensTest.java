package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.ServiceWiringLifecycle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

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
import com.velnovel.android.da.client.common.view.GraphDrawable;
import com.velnovel.android.da.common.sdk.ISyncService;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The usage screens on the engine's numbers: two apps' traffic on the mobile (rmnet0) and Wi-Fi
 * (wlan0) interfaces is collected from counter files (this poll's traffic on mobile), plus usage
 * stored yesterday in two hours.
 */
@RunWith(AppTestRunner.class)
public class UsageScreensTest {
    private static final int UID_A = 10050, UID_B = 10051, UID_C = 10052, UID_D = 10053;
    private static final long MOBILE_A = 300000L, MOBILE_B = 100000L, MOBILE_C = 500000L, YESTERDAY = 7000L;

    private Context app;

    @Before
    public void collect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceWiringLifecycle.install("com.example.a", UID_A);
        ServiceWiringLifecycle.install("com.example.b", UID_B);

        // A monthly mobile plan that started yesterday, with usage stored yesterday at 1:30 and at noon
        final ISyncService sync = ScreenFlow.engine();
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

        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID_A + " 1000 0", "rmnet0 " + UID_B + " 1000 0", "wlan0 " + UID_A + " 1000 0");
        ServiceWiringLifecycle.stopService();
        ServiceWiringLifecycle.startService();
        // The collector reads the counters' baseline on its own thread as it starts
        final DataUsageCollector collector = DataUsageCollector.getInstance();
        ServiceWiringLifecycle.idle(collector.getLooper());
        // One network at a time: this poll's traffic is on the mobile interface only
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID_A + " " + (1000L + MOBILE_A) + " 0", "rmnet0 " + UID_B + " " + (1000L + MOBILE_B) + " 0",
                "wlan0 " + UID_A + " 1000 0");
        collector.sendMessage(1, null);
        ServiceWiringLifecycle.idle(collector.getLooper());
    }

    private String format(long bytes) {
        return DataFormatter.format(app, bytes);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsPeriodTodayAndRecentApps() throws Exception {
        final SummaryActivity summary = ScreenFlow.openLoaded(SummaryActivity.class, null);
        final ViewPager pager = (ViewPager) summary.findViewById(R.id.pager);
        final SummaryPagerAdapter adapter = (SummaryPagerAdapter) pager.getAdapter();
        assertEquals(PlanModeTypeEnum.Mobile, adapter.pages.get(0).planModeType);
        final View mobile = adapter.pages.get(0).fragment.getView();
        assertEquals(format(MOBILE_A + MOBILE_B + YESTERDAY), text(mobile, R.id.currentUsage) + " " + text(mobile, R.id.currentUsageUnits));
        assertEquals(format(MOBILE_A + MOBILE_B), text(mobile, R.id.todaysUsage) + " " + text(mobile, R.id.todaysUsageUnits));
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.app_1).getVisibility());
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.app_2).getVisibility());
        assertEquals(View.GONE, mobile.findViewById(R.id.app_3).getVisibility());

        // Two more apps, one using the most, one the least: the summary lists the largest three
        ServiceWiringLifecycle.install("com.example.c", UID_C);
        ServiceWiringLifecycle.install("com.example.d", UID_D);
        ServiceWiringLifecycle.writeCounters("rmnet0 " + UID_A + " " + (1000L + MOBILE_A) + " 0", "rmnet0 " + UID_B + " " + (1000L + MOBILE_B) + " 0",
                "rmnet0 " + UID_C + " " + MOBILE_C + " 0", "rmnet0 " + UID_D + " 5000 0", "wlan0 " + UID_A + " 1000 0");
        DataUsageCollector.getInstance().sendMessage(1, null);
        ServiceWiringLifecycle.idle(DataUsageCollector.getInstance().getLooper());
        final SummaryActivity reopened = ScreenFlow.openLoaded(SummaryActivity.class, null);
        final View recent = ((SummaryPagerAdapter) ((ViewPager) reopened.findViewById(R.id.pager)).getAdapter()).pages.get(0).fragment.getView();
        assertEquals(format(MOBILE_C), text(recent.findViewById(R.id.app_1), R.id.usage) + " " + text(recent.findViewById(R.id.app_1), R.id.usageUnits));
        assertEquals(format(MOBILE_B), text(recent.findViewById(R.id.app_3), R.id.usage) + " " + text(recent.findViewById(R.id.app_3), R.id.usageUnits));
    }

    /** The open history's plan picker lists a plan set meanwhile. */
    @Test
    public void historyListsAPlanSetWhileItIsOpen() throws Exception {
        final GraphActivity history = ScreenFlow.openLoaded(GraphActivity.class, null);
        final int plans = history.getSelectedIndex();
        final PlanConfig roaming = ScreenFlow.engine().fetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
        roaming.setIsConfigured(true);
        roaming.setIntervalType(IntervalTypeEnum.Weekly);
        assertTrue(ScreenFlow.engine().updatePlan(roaming));
        await(() -> history.getSelectedIndex() == plans + 1);
    }

    @Test
    public void historyShowsTheDayAndMovesToThePreviousOne() {
        final GraphActivity history = ScreenFlow.openLoaded(GraphActivity.class, null);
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

    @Test
    public void historyTimeScalesLabelsAndLegend() throws Exception {
        // Usage stored a week back lets History go back a week
        final Usage earlier = new Usage();
        earlier.setPlanConfig(ScreenFlow.engine().fetchActivePlan());
        earlier.setUsageCategory(UsageCategoryEnum.Data);
        earlier.setUsageTimestamp(new Date(System.currentTimeMillis() - 7 * 86400000L));
        earlier.setIngressUsage(1000L);
        PersistentStore.getInstance().saveUsage(earlier);
        final GraphActivity history = ScreenFlow.openLoaded(GraphActivity.class, null);
        // The time-scale button's popup: the plan's period shows its total
        chooseTimeScale(history, history.getIntervalLabel(0));
        assertEquals(MOBILE_A + MOBILE_B + YESTERDAY, mobileBars(history));

        // A week, then the week before it, is labelled with its own dates
        chooseTimeScale(history, app.getString(R.string.DateTimeScale_Week));
        final String[] week = drawn(history).labelCache;
        ScreenFlow.tap(history.findViewById(R.id.date_header_frame).findViewById(R.id.arrow_left));
        await(() -> !history.isLoading());
        assertFalse(Arrays.equals(week, drawn(history).labelCache));

        // With Mobile hidden in the legend no bar is drawn
        ScreenFlow.tap(((ViewGroup) history.findViewById(R.id.legend_container)).getChildAt(0));
        await(() -> !history.isLoading());
        assertEquals(0L, drawn(history).peakUsage);
    }

    private static void chooseTimeScale(GraphActivity history, String title) {
        ScreenFlow.tap(ScreenFlow.find(history, R.id.time_menu_button));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        final Menu menu = history.getPlanPicker().popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        await(() -> !history.isLoading());
    }

    /** The history graph after the screen is drawn. */
    private static GraphDrawable drawn(GraphActivity history) {
        final View screen = history.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((GraphFragment) history.getSupportFragmentManager().findFragmentById(R.id.content_frame)).graphDrawable;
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
        final AppsActivity apps = ScreenFlow.openLoaded(AppsActivity.class, null);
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
    public void withoutUsageAccessTheAppsScreenShowsThePermissionPageUntilItIsGranted() {
        final AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ScreenFlow.openLoaded(SummaryActivity.class, null);
        final AppsActivity apps = ScreenFlow.openLoaded(AppsActivity.class, null);
        assertEquals(Arrays.asList(NoUsagePermissionFragment.class), shownPages(apps));
        assertTrue(DataAssistantApplication.isSyncServiceBound());

        // Granted in the system's settings: back on the screen, the pie shows instead
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(apps);
        instrumentation.callActivityOnResume(apps);
        ScreenFlow.idle();
        assertEquals(Arrays.asList(PieChartFragment.class), shownPages(apps));
    }

    /** The pages of the Apps screen's content the user sees. */
    private static List<Class<?>> shownPages(AppsActivity apps) {
        final List<Class<?>> shown = new ArrayList<Class<?>>();
        for (Fragment fragment : apps.getSupportFragmentManager().getFragments()) {
            if ((fragment.getId() == R.id.content_frame) && fragment.getView().isShown()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void drawerItemsOpenTheirScreensAndShareSharesAScreenshot() {
        final SummaryActivity summary = ScreenFlow.openLoaded(SummaryActivity.class, null);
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
