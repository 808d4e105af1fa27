/*
 * Shows per-plan usage summaries as tabbed pages and keeps them current from the usage engine.
 * getAllPlans supplies the plans and createSeries builds a SummarySeries for each. requestUsage
 * issues asynchronous requests and files each one under its guid in pendingRequests and
 * requestTypes. The callbacks route replies through handleUsageResponse or
 * onFetchedEarliestUsageDate, which fill the series and drop the guid before calling
 * notifyIfSeriesLoaded. refreshSeriesTotals builds the pager on the first pass with data and
 * refreshes its pages on later passes, recreating the activity when the series count no longer
 * fits the shared plan state. A one-minute timer and a throttled generic sync request keep the
 * view fresh while it is resumed.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.adapter.SummaryPagerAdapter;
import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.MissingDataDialog;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.SummaryView;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.PlanPeriodHelper;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SummaryView, whose methods below let other components read the series, the missing
 * data and the Wi-Fi alignment from this activity.
 */
public class SummaryActivity extends DrawerActivity implements SummaryView {

    //region region Properties

    //region region Constant Properties

    private static boolean showMobile = true;
    /**
     * Static because the constructor passes them to super(), where instance fields cannot yet be
     * read; nothing in this class changes them.
     */
    private static boolean showRoaming = true;

    //endregion

    //region region Configuration Properties

    private boolean sharedPlanChecked;
    /**
     * Fixed by the first getAllPlans call on this instance, with sharedPlanChecked guarding it. A
     * later change of state is picked up only when recreate() builds a new instance, which is why
     * refreshSeriesTotals compares this value against the series count.
     */
    private boolean sharedPlanActive;

    //endregion

    //region region UI Properties

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created lazily in refreshSeriesTotals once series exist; while it is null, every refresh
     * retries the first-build branch.
     */
    private SummaryPagerAdapter pagerAdapter;
    /**
     * Created in onCreate without a looper argument, so it posts to the main thread's looper.
     */
    private Handler refreshHandler;

    /**
     * Turns the loading indicator back on one minute after each refreshSeriesTotals pass, unless
     * onPause or the next pass removes it first.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            SummaryActivity.this.setLoading(true);
        }
    };

    //endregion

    //region region General Properties

    private int genericSyncCount;
    /**
     * Throttle state for asyncSendGenericSyncRequest: the time of the last send, plus a count of
     * Ok group-details updates that stops sends at ten. onResume resets both.
     */
    private long lastGenericSyncTime;

    //endregion

    //region region Service State Properties

    /**
     * Request kind per guid: 0 billing period total, 1 today's total, 2 earliest usage date,
     * 3 total since the earliest usage date, 4 shared plan device usage, 5 recent apps.
     */
    private Map<String, Integer> requestTypes = new HashMap();

    //endregion

    //endregion

    //region region Constructors

    public SummaryActivity() {
        // Title, the two static mode flags, the pager layout and no progress bar go to the base
        // class; the assignments below then switch off the selector, date header, paging, legend
        // and share button and switch tabs on.
        super(R.string.Title_Summary, showMobile, showRoaming, R.layout.phone_layout_view_pager, false);

        planSelectorVisible = false;
        dateHeaderVisible = false;
        pagingEnabled = false;
        legendVisible = false;
        showsTabs = true;
        showsShareButton = false;
    }

    //endregion

    //endregion

    //region Life Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Startup flag 2 is cleared here and set again in refreshSeriesTotals once the pager has
        // been built for the first time.
        setStartupFlag(2, false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The tab strip is looked up in toolbarContainer rather than the content view;
        // getToolbarLayout supplies toolbar_with_tabs for it.
        tabLayout = (TabLayout) toolbarContainer.findViewById(R.id.tab_container);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        refreshHandler = new Handler();
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Stops the pending one-minute loading trigger so it cannot fire while the activity is
            // in the background.
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        // Saves the visible page as SummaryLastPageViewed, so the next first build of the pager
        // opens the same tab unless the usage-permission popup overrides it.
        SharedPreferences.Editor mdmPreferenceEditor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
        if (viewPager != null) {
            mdmPreferenceEditor.putInt("SummaryLastPageViewed", viewPager.getCurrentItem());
            mdmPreferenceEditor.commit();
        }

        // Detaches from remote-config callbacks so onConfigReady cannot run init while paused.
        RemoteConfigLoader.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pagerAdapter != null) {
            // Lets an existing adapter redraw its pages with whatever changed while paused.
            pagerAdapter.notifyDataSetChanged();
        }

        // Each resume gets a fresh allowance of generic syncs. The zero time lets the first
        // qualifying refresh send one at once.
        genericSyncCount = 0;
        lastGenericSyncTime = 0L;
    }

    @Override
    protected final boolean usesSharedPlanAlerts() {
        // A true result means the remote config is not loaded yet; onConfigReady handles its
        // arrival by running init.
        return !RemoteConfigLoader.isReady();
    }

    @Override
    public final void onConfigReady() {
        init();
    }

    //endregion

    //region Initialization (communicating with the Service)

    /**
     * Returns all plans, plus the mobile shared plan when a shared plan is active.
     */
    @Override
    protected final List<IPlanConfig> getAllPlans() {
        List<IPlanConfig> plans = new ArrayList();
        // Regular plans come first and the shared mobile plan, when active, is appended last;
        // series order follows this list.
        plans.addAll(syncFetchAllPlans());

        // sharedPlanActive is sampled only on the first call, but the shared plan is added by a
        // fresh check each time. If the two disagree, refreshSeriesTotals sees the count mismatch
        // and recreates the activity.
        if (!sharedPlanChecked) {
            sharedPlanChecked = true;
            sharedPlanActive = syncGetIsSharedPlanActive();
        }

        if (syncGetIsSharedPlanActive()) {

            IPlanConfig planConfig = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);

            //add mobile shared plan
            plans.add(planConfig);

        }

        return plans;
    }

    @Override
    protected final String getPlanKey(IPlanConfig plan) {
        // Combines the shared flag and the mode name; e.g. a personal roaming plan gives
        // "false_Roaming" and the shared mobile plan "true_Mobile", so the shared and personal
        // mobile plans get separate series.
        return String.format("%s_%s", String.valueOf(plan.getIsShared()), plan.getPlanModeType().name());
    }

    /**
     * @param plan - The Plan that the series will represent.
     * @return A new SummarySeries for the plan.
     */
    @Override
    protected final IUsageSeries createSeries(IPlanConfig plan) {
        // Each series is anchored to referenceDate, the same instant the requests below use for
        // their periods.
        return new SummarySeries(plan, referenceDate);
    }

    /**
     * Cancels pending requests and forgets their request kinds.
     */
    @Override
    protected final void cancelPendingRequests() {
        super.cancelPendingRequests();
        // Clears the request kinds alongside the base-class cancellation; replies whose guid is no
        // longer in pendingRequests are only logged by the callbacks.
        requestTypes.clear();
    }

    @Override
    protected final DataSource createDataSource() {
        return null;
    }

    @Override
    protected final void requestUsage(IPlanConfig plan) {
        // A shared plan needs only its per-device totals (kind 4). A personal plan issues up to
        // four requests, all mapped to the same plan under their own guids.
        if (plan.getIsShared()) {
            this.requestTotalUsage(plan);
        } else {
            PlanConfig config = (PlanConfig) plan;
            // Kind 2, the earliest usage date, is answered in onFetchedEarliestUsageDate, which
            // chains the kind 3 history total from it.
            String guid = this.asyncFetchEarliestUsageDate(Arrays.asList(config));
            pendingRequests.put(guid, plan);
            requestTypes.put(guid, 2);
            // Kind 0: non-zero-rated data over the plan's current billing period.
            this.requestTotalUsage(plan);

            config = (PlanConfig) plan;
            // Kind 1 covers one daily interval around referenceDate; its total is added to
            // series.dailyUsage.
            Date timestampStart = DateUtils.getBoundary(referenceDate, IntervalTypeEnum.Daily, 1, null, BillingPeriodBoundary.StartBoundary);
            Date timestampEnd = DateUtils.getBoundary(referenceDate, IntervalTypeEnum.Daily, 1, null, BillingPeriodBoundary.EndBoundary);
            guid = this.asyncFetchTotalUsage(
                    timestampStart.getTime(),
                    timestampEnd.getTime(),
                    Arrays.asList(config),
                    UsageCategoryEnum.Data,
                    UsageFilterEnum.NonZeroRatedOnly);
            pendingRequests.put(guid, plan);
            requestTypes.put(guid, 1);

            // Recent apps (kind 5) are skipped for Wi-Fi plans. For other modes the window is the
            // last four hours, 1000*60*60*4 = 14,400,000 ms before now, taken from the wall clock
            // rather than referenceDate.
            if (plan.getPlanModeType() != PlanModeTypeEnum.Wifi) {
                config = (PlanConfig) plan;
                long timestampEnd2 = System.currentTimeMillis();
                long timestampStart2 = timestampEnd2 - 1000 * 60 * 60 * 4; //4 hours ago.
                guid = this.asyncFetchUsage(
                        timestampStart2,
                        timestampEnd2,
                        Arrays.asList(config),
                        usageCategory,
                        UsageFilterEnum.NonZeroRatedWithUsagePermission,
                        appUsageMode,
                        true,
                        getUsageSortOrder(),
                        1,
                        getUsageDisplayOptions());
                // config is the same object as plan, so this mapping matches the other kinds.
                pendingRequests.put(guid, config);
                requestTypes.put(guid, 5);
            }
        }
    }

    @Override
    protected final void handleUsageResponse(IPlanConfig plan, UsageResponse response) {
        // Replies are routed by the kind stored for their guid. A guid with no stored kind skips
        // the update, but is still removed below.
        String guid = response.getGuid();
        Integer request = requestTypes.get(guid);
        if (request != null) {
            SummarySeries series = (SummarySeries) getOrCreateSeries(plan);

            // Kind 2 falls to default here; earliest-date replies are handled by
            // onFetchedEarliestUsageDate instead.
            switch (request) {
                case 0:
                    series.addUsage(response.getTotalUsage());
                    break;

                case 1: {
                    // Added rather than assigned, so several daily replies for the same plan
                    // accumulate.
                    series.dailyUsage += response.getTotalUsage();
                }
                break;

                case 3: {
                    long usage = response.getTotalUsage();
                    // Appended in reply order; the matching window length went into historyPeriods
                    // when the request was sent.
                    series.historyUsages.add(Long.valueOf(usage));
                }
                break;

                case 4:
                    // One reply arrives per shared device: the usage adds to the plan total and is
                    // also kept per device.
                    long usage = response.getTotalUsage();
                    series.addUsage(usage);

                    SharedPlanDevice device = response.getDevice();
                    series.deviceUsage.put(device, usage);
                    break;

                case 5: {

                    // Only the first entry of the app-usage map is used, since the break at the
                    // end of the loop body stops after it. An empty map leaves recentApps
                    // unchanged.
                    for (Map.Entry<Long, List<Usage>> usageEntry : response.getAppUsage().getUsage().entrySet()) {

                        series.recentApps = usageEntry.getValue();

                        new StringBuilder("RecentApps - Plan: ").append(plan.getPlanModeType());

                        for (Usage appUsage : usageEntry.getValue()) {
                            new StringBuilder("RecentApps - app:")
                                    .append(appUsage.getAppVersion().getLocalizedDisplayName()).append(" usage:")
                                    .append(appUsage.getEgressUsage() + appUsage.getIngressUsage());
                        }

                        break;
                    }
                }
                break;

                default:
                    break;
            }
        }

        // The guid is removed before notifyIfSeriesLoaded so that check sees this request as
        // finished.
        pendingRequests.remove(guid);
        requestTypes.remove(guid);
        notifyIfSeriesLoaded();
    }

    //endregion

    //region UI: Setup

    @Override
    protected final void initOnResume() {
        // When usage access is needed, the permission request opens by itself unless the remote
        // config suppresses the popup.
        if (usagePermissionNeeded) {
            boolean suppress = RemoteConfigLoader.getRemoteConfig().isSuppressAutoUsageAccessPopup();
            if (!suppress) {
                requestUsagePermission(true);
            }
        }

        super.initOnResume();
    }

    @Override
    protected final void refreshSeriesTotals() {
        if (isEngineConnected()) {

            // With a shared plan active, three series means this instance lacks the shared plan,
            // so the activity is rebuilt unless a shared-plan dialog is pending.
            if (sharedPlanActive && getSeries().size() == 3 && !sharedPlanDialogPending) {
                super.recreate();
                return;
            }

            // Restarts the one-minute timer, so only the latest refresh schedules the next loading
            // state.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 60000L);

            // The first build needs no adapter yet and at least one series.
            if (pagerAdapter == null && getSeries().size() != 0) {
                pagerAdapter = new SummaryPagerAdapter(this, getSupportFragmentManager(), getSeries());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

                // Each tab gets a custom icon-and-text view. Selecting every tab in turn and then
                // tab 0 leaves the first tab selected before the saved page is applied.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    ViewGroup tabContainer = (ViewGroup) this.getLayoutInflater().inflate(R.layout.tab_icon_with_text, tabLayout, false);
                    IcomoonIcon icon = (IcomoonIcon) tabContainer.findViewById(R.id.tab_icon);
                    icon.setText(UiUtils.getIconText(
                            pagerAdapter.context,
                            pagerAdapter.pages.get(i).planModeType,
                            pagerAdapter.pages.get(i).isShared));
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.setText(pagerAdapter.getPageTitle(i)).setCustomView(tabContainer);
                        tab.select();
                    }
                }

                if (tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                }

                // Keeps up to three pages on each side alive, so with four series no page is
                // destroyed while swiping.
                viewPager.setOffscreenPageLimit(3);

                SharedPreferences preferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
                int pageIndex = 0;
                // After the permission popup, four series open page 1 and fewer open page 0;
                // otherwise the saved page is used. An index past the last series resets to 0,
                // e.g. saved page 3 with three series opens page 0.
                if (usagePermissionPopup) {
                    pageIndex = getSeries().size() == 4 ? 1 : 0;
                } else {
                    pageIndex = preferences.getInt("SummaryLastPageViewed", 0);
                }
                if (pageIndex >= getSeries().size()) {
                    pageIndex = 0;
                }

                viewPager.setCurrentItem(pageIndex);

                // The opening page's plan becomes the active plan, and startup flag 2 marks the
                // first build as done.
                setPlanConfig(getSeries().get(pageIndex).getPlanConfig());
                setStartupFlag(2, true);

                // The survey is offered here only without a shared plan; with one,
                // onSharedPlanGroupDetailsUpdated shows it after an Ok response.
                if (!sharedPlanActive) {
                    showSurvey();
                }
            }

            if (getSeries() == null) {
                viewPager.setVisibility(View.INVISIBLE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
            }

            // Later passes either rebuild on a count mismatch or refresh every page in place; both
            // steps are skipped while a shared-plan dialog is pending.
            if (pagerAdapter != null && !sharedPlanDialogPending) {

                // Recreate when the number of plans no longer matches the shared plan state
                if (!syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getIsConfigured() && getSeries().size() == 4 ||
                        sharedPlanActive && getSeries().size() == 3 ||
                        !sharedPlanActive && getSeries().size() == 4) {
                    super.recreate();
                    return;
                }

                SummaryPagerAdapter adapter = pagerAdapter;
                for (int i = 0; i < adapter.pages.size(); i++) {
                    adapter.pages.get(i).fragment.refresh();
                }
            }

            long currentTime = System.currentTimeMillis();
            // At most one generic sync per minute while a shared plan is active, and none once ten
            // Ok group-details updates are counted. E.g. after a send at resume, refreshes 30 s
            // and 65 s later send only at 65 s.
            if (syncGetIsSharedPlanActive() && currentTime - lastGenericSyncTime >= 60000L && genericSyncCount < 10) {
                lastGenericSyncTime = currentTime;

                new StringBuilder("mGenericSyncCountPerResume: ").append(genericSyncCount);

                asyncSendGenericSyncRequest();
            }
        }

        // Runs even when the engine is disconnected, so the loading state is cleared on every
        // pass.
        setLoading(false);

        // Measured from referenceDate, so the duration includes the time the requests took.
        Logger.log("Refresh duration [%d ms]", System.currentTimeMillis() - referenceDate.getTime());
    }

    //start callbacks

    @Override
    public void onFetchedTotalUsage(UsageResponse response) {
        String guid = response.getGuid();
        // A guid no longer in pendingRequests was cancelled or already answered, so its reply is
        // only logged.
        if (!pendingRequests.containsKey(guid)) {
            Logger.log("Request [%s] no longer required", guid);
        } else {
            IPlanConfig plan = pendingRequests.get(response.getGuid());
            handleUsageResponse(plan, response);
        }
    }

    @Override
    public final void onSharedPlanResponse(SharedPlanResponse response) {
        super.onSharedPlanResponse(response);

        if (response.getRequestType() == SharedPlanRequestTypeEnum.FetchUsageForSharedPlanDevice) {
            String guid = response.getGuid();
            if (!pendingRequests.containsKey(guid)) {
                Logger.log("Request [%s] no longer required", guid);
            } else {
                IPlanConfig plan = pendingRequests.get(guid);
                // The device reply is rewrapped as a total-usage response under the same guid, so
                // handleUsageResponse treats it as kind 4.
                UsageResponse usageResponse = new UsageResponse();
                usageResponse.setGuid(guid);
                usageResponse.setContentType(UsageResponseTypeEnum.TotalUsage);
                usageResponse.setTotalUsage(response.getUsage());
                usageResponse.setDevice(response.getSharedPlanDevice());
                this.handleUsageResponse(plan, usageResponse);
            }
        }
    }

    @Override
    public void onFetchedEarliestUsageDate(final TimestampResponse response) {
        String guid = response.getGuid();
        if (!pendingRequests.containsKey(guid)) {
            Logger.log("Request [%s] no longer required", guid);
        } else {
            IPlanConfig request = pendingRequests.get(response.getGuid());
            final PlanConfig plan = (PlanConfig) request;

            final String requestGuid = response.getGuid();

            long earliestDate = 0L;
            SummarySeries series = (SummarySeries) getOrCreateSeries(plan);

            long timestamp = response.getTimestamp();
            // Keeps the earliest non-zero timestamp seen for the series; zero means no usage date
            // is known and leaves it unchanged.
            if (timestamp != 0L && (series.earliestUsageDate == null || timestamp < series.earliestUsageDate.getTime())) {
                series.earliestUsageDate = new Date(timestamp);
            }

            long periodEndTime = 0L;

            final long earliestTimestamp = response.getTimestamp();
            if (earliestTimestamp != 0L) {
                // The history window ends at the end of the current hour and starts where
                // PlanPeriodHelper places the averaging window for the earliest usage date.
                Date ENDTime = DateUtils.getBoundary(referenceDate, IntervalTypeEnum.Hourly, 1, null, BillingPeriodBoundary.EndBoundary);
                periodEndTime = ENDTime.getTime();
                Date periodStartTime = PlanPeriodHelper.getAveragingWindowStartDate(plan, referenceDate, new Date(earliestTimestamp));
                String requestGuid2 = asyncFetchTotalUsage(
                        periodStartTime.getTime(),
                        periodEndTime,
                        Arrays.asList(plan),
                        UsageCategoryEnum.Data,
                        UsageFilterEnum.NonZeroRatedOnly);
                // The kind 3 request is registered before the kind 2 guid is removed, so the
                // pending set still holds work when notifyIfSeriesLoaded runs below.
                pendingRequests.put(requestGuid2, plan);
                requestTypes.put(requestGuid2, 3);
                // Window length in ms, from the window start to the day-rounded end; only a
                // positive length is stored in historyPeriods.
                earliestDate = DateUtils.roundToDay(new Date(periodEndTime)).getTime() - periodStartTime.getTime();
            }

            if (earliestDate > 0L) {
                series.historyPeriods.add(Long.valueOf(earliestDate));
            }

            pendingRequests.remove(requestGuid);
            requestTypes.remove(requestGuid);
            notifyIfSeriesLoaded();
        }
    }

    //region Dialog Callbacks

    @Override
    public final void onRemoved(DialogFragmentBase dialog) {
        super.onRemoved(dialog);
        switch (dialog.getDialogType()) {
            case NewSharedPlanDeviceDialog:
                // Closing the new-device dialog opens the data allocation screen for the mobile
                // plan mode.
                Intent intent = new Intent(this, DataAllocationActivity.class);
                intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) PlanModeTypeEnum.Mobile);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        switch (dialog.getDialogType()) {
            case NewSharedPlanDeviceDialog:
                dialog.dismiss();
                break;

            case MissingDataDialog:
                // Updating the missing-data dialog sends the user back to onboarding.
                Intent intent = new Intent(this, ActivityType.OnBoarding.activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                SummaryActivity.this.startActivity(intent);
                break;

            default:
                break;
        }
    }

    //endregion

    //end callbacks

    //endregion

    //region UI Functionality

    @Override
    public final void setPlanMode(PlanModeTypeEnum mode) {
        Bundle setupPlanState = new Bundle();
        // Any mode other than Mobile, Wi-Fi included, opens roaming setup.
        setupPlanState.putSerializable("PLAN_STATE",
                (mode == PlanModeTypeEnum.Mobile) ? OnBoardingActivity.OnBoardingMode.MobileSetup : OnBoardingActivity.OnBoardingMode.RoamingSetup);

        launchActivity(OnBoardingActivity.class, setupPlanState);
    }

    @Override
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum responseCode) throws RemoteException {
        super.onSharedPlanUsageUpdated(responseCode);

        if (responseCode == ServerResponseCodeEnum.Ok) {
            // An Ok shared usage update shows the loading state again.
            setLoading(true);
        }
    }

    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode) throws RemoteException {
        super.onSharedPlanGroupDetailsUpdated(responseCode);

        // Without an active shared plan a dialog is marked pending, which holds off the recreate
        // and page-refresh steps in refreshSeriesTotals.
        if (!syncGetIsSharedPlanActive()) {
            sharedPlanDialogPending = true;
        }

        if (responseCode == ServerResponseCodeEnum.Ok) {

            // Counts Ok group-details updates toward the ten-sync limit in refreshSeriesTotals.
            ++genericSyncCount;

            // The device-added flag is reset before the dialog is shown, so one addition shows the
            // dialog only once.
            boolean deviceAdded = syncFetchPreference("shared_plan_device_added", "0").equals("1");
            if (deviceAdded) {
                syncUpdatePreference("shared_plan_device_added", "0");
                showDialog(DialogType.NewSharedPlanDeviceDialog);
            }

            showSurvey();
        }
    }

    @Override
    public final MissingData findMissingData(IPlanConfig plan) {
        MissingData missingData = new MissingData();

        // Filled only for the mobile plan when no shared plan is active; otherwise a new
        // MissingData is returned unchanged.
        if (!syncGetIsSharedPlanActive() && plan.getPlanModeType() == PlanModeTypeEnum.Mobile) {
            for (IUsageSeries chartSeries : getSeries()) {
                SummarySeries series = (SummarySeries) chartSeries;

                Date earliestUsageDate = series.earliestUsageDate;
                // Tracks the smallest earliest-usage time over all series, starting from
                // MissingData's initial value.
                if (earliestUsageDate != null && earliestUsageDate.getTime() < missingData.earliestUsageTime) {
                    missingData.earliestUsageTime = earliestUsageDate.getTime();
                }

                if (chartSeries.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                    Date summaryTimePeriodTime = series.seriesDate;

                    // The given plan is checked at each mobile series' date. If it is configured
                    // and active then, a usage-limit adjustment inside that billing period [start,
                    // end) skips the series; otherwise periodStartTime takes the period start, and
                    // the last qualifying series wins.
                    if (plan.getIsConfigured() && plan.isActiveAtTime(summaryTimePeriodTime)) {
                        Date startTimePeriodDate = plan.clampToPeriodBoundary(summaryTimePeriodTime, BillingPeriodBoundary.StartBoundary);
                        Date endTimePeriodDate = plan.clampToPeriodBoundary(summaryTimePeriodTime, BillingPeriodBoundary.EndBoundary);

                        long startTimePeriodTime = startTimePeriodDate.getTime();
                        long endTimePeriodTime = endTimePeriodDate.getTime();

                        Date adjustmentDate = plan.getUsageLimitAdjustmentDate();
                        if (adjustmentDate != null && adjustmentDate.getTime() >= startTimePeriodTime && adjustmentDate.getTime() < endTimePeriodTime) {
                            continue;
                        }

                        missingData.periodStartTime = startTimePeriodTime;
                    }
                }
            }
        }

        return missingData;
    }

    @Override
    public final void showMissingData(MissingData missingData) {
        showDialog(MissingDataDialog.newInstance(missingData), false);
    }

    @Override
    public final boolean hasBeenPaused() {
        return paused;
    }

    @Override
    public final void refreshData() {
        if (isEngineConnected()) {
            // The apps screen is launched only while the engine is connected.
            launchActivity(AppsActivity.class, null);
        }
    }

    @Override
    public final List<IUsageSeries> getSeriesList() {
        return getSeries();
    }

    @Override
    public final SummarySeries buildSummary(PlanModeTypeEnum planMode, boolean shared) {
        for (IUsageSeries series : getSeries()) {
            // Returns the first series matching both mode and shared flag, or null when none does,
            // e.g. (Mobile, true) before the shared plan is added.
            if (series.getPlanModeType().equals(planMode) && series.getPlanConfig().getIsShared() == shared) {
                return (SummarySeries) series;
            }
        }

        return null;
    }

    @Override
    public final boolean isWifiAlignedWithMobile() {
        // Alignment holds only if the preference is "mobile" and the mobile or roaming plan is
        // active; with several series of one mode, the last one decides.
        boolean alignedWithMobile = syncFetchPreference("wifi_alignment", "").equals("mobile");

        if (alignedWithMobile) {
            boolean mobileActive = false;
            boolean roamingActive = false;

            for (IUsageSeries series : getSeries()) {
                if (series.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                    mobileActive = series.getPlanConfig().isActive();
                } else if (series.getPlanModeType() == PlanModeTypeEnum.Roaming) {
                    roamingActive = series.getPlanConfig().isActive();
                }
            }

            if (!mobileActive && !roamingActive) {
                alignedWithMobile = false;
            }
        }

        return alignedWithMobile;
    }

    //endregion

    //region Private Methods

    private void launchActivity(Class<? extends Activity> activityType, Bundle bundle) {
        Intent intent = new Intent(this, activityType);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // CLEAR_TOP drops activities above an existing instance of the target, and NEW_TASK lets
        // the start run as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected final int getToolbarLayout() {
        return R.layout.toolbar_with_tabs;
    }

    /**
     * Request Total Usage
     *
     * @param plan - Plan for current request
     */
    private void requestTotalUsage(IPlanConfig plan) {
        // Both bounds are the plan's billing period around referenceDate and are shared by every
        // request this call makes.
        Date periodStartTime = plan.clampToPeriodBoundary(referenceDate, BillingPeriodBoundary.StartBoundary);
        Date periodEndTime = plan.clampToPeriodBoundary(referenceDate, BillingPeriodBoundary.EndBoundary);
        if (plan.getIsShared()) {
            List<SharedPlanDevice> sharedPlanDevices = this.syncFetchAllSharedPlanDevices();
            // One kind 4 request per device, all mapped to the same plan, so handleUsageResponse
            // sums them into the plan total; no devices means no request.
            for (SharedPlanDevice device : sharedPlanDevices) {

                Logger.log("Fetching usage for [%d] [%s]", device.getId(), device.getServerDeviceId());

                String requestGuid = this.asyncFetchUsageForSharedPlanDevice(
                        device,
                        periodStartTime.getTime(),
                        periodEndTime.getTime());
                pendingRequests.put(requestGuid, plan);
                requestTypes.put(requestGuid, 4);
            }
        } else {
            PlanConfig config = (PlanConfig) plan;
            String guid = this.asyncFetchTotalUsage(
                    periodStartTime.getTime(),
                    periodEndTime.getTime(),
                    Arrays.asList(config),
                    UsageCategoryEnum.Data,
                    UsageFilterEnum.NonZeroRatedOnly);
            pendingRequests.put(guid, plan);
            // Kind 0 feeds series.addUsage in handleUsageResponse.
            requestTypes.put(guid, 0);
        }
    }

    //endregion
}
