package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.velnovel.android.da.client.common.adapter.AppUsageAdapter;
import com.velnovel.android.da.client.common.interfaces.CategoryHolder;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.onboarding.AppsListFragment;
import com.velnovel.android.da.client.common.onboarding.NoUsagePermissionFragment;
import com.velnovel.android.da.client.common.onboarding.PieChartFragment;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage per app in the chosen range, as the engine sums it per app (appUsageMode): a pie chart
 * with its legend pager, or the list of apps; the action bar's apps icon switches between them.
 * One network's series shows at a time, picked in the legend. The pie's toggle switches the
 * category (data or time) through CategoryHolder. While usage access is missing
 * (isUsagePermissionNeeded(), which holds "usage access required") the permission page shows instead.
 */
public class AppsActivity extends DrawerActivity implements CategoryHolder {

    private PieChartFragment pieChartFragment;
    private AppsListFragment appsListFragment;
    private NoUsagePermissionFragment noUsagePermissionFragment;
    private boolean listShown;

    public AppsActivity() {
        super(R.string.Title_Apps, true, true, R.layout.phone_layout_empty, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateHeaderVisible = true;
        legendVisible = true;
        dataEnabledFlag = true;
        planSelectorVisible = true;
        hasProgressBar = true;
        seriesSelectable = true;
        seriesExclusive = false;
        appUsageMode = true;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        pieChartFragment = (PieChartFragment) getSupportFragmentManager().findFragmentByTag("pie");
        if (pieChartFragment == null) {
            pieChartFragment = new PieChartFragment();
            transaction.add(R.id.content_frame, pieChartFragment, "pie");
        }
        pieChartFragment.categoryController = this;
        appsListFragment = (AppsListFragment) getSupportFragmentManager().findFragmentByTag("appsList");
        if (appsListFragment == null) {
            appsListFragment = new AppsListFragment();
            transaction.add(R.id.content_frame, appsListFragment, "appsList")
                    .hide(appsListFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        updateAppsIcon(!listShown, noUsagePermissionFragment == null);
        return shown;
    }

    @Override
    protected final void onAppsMenuClick() {
        listShown = !listShown;
        showContent();
    }

    @Override
    public final UsageCategoryEnum getCategory() {
        return usageCategory;
    }

    @Override
    public final void setCategory(UsageCategoryEnum category) {
        usageCategory = category;
        setLoading(true);
    }

    /**
     * Fills the pie (smallest app first, as it takes them) and the list (largest first) with the
     * visible series' per-app usage.
     */
    @Override
    protected final void refreshSeriesTotals() {
        super.refreshSeriesTotals();
        getLegendFragment().refresh();

        List<IUsageStat> stats = new ArrayList<IUsageStat>();
        long total = 0L;
        for (IUsageSeries series : getSeries()) {
            if (series.isVisible()) {
                stats.addAll(series.getUsageStats(usageFilter));
                total += series.getTotalUsage(usageFilter);
            }
        }
        Collections.sort(stats);

        if (pieChartFragment.getView() != null) {
            pieChartFragment.updateUsage(stats, total);
            // updateUsage shows the pie's root; a hidden pie (list or permission page) stays hidden
            if (pieChartFragment.isHidden()) {
                pieChartFragment.getView().setVisibility(View.GONE);
            }
        }
        if (appsListFragment.getView() != null) {
            List<IUsageStat> largestFirst = new ArrayList<IUsageStat>(stats);
            Collections.reverse(largestFirst);
            appsListFragment.adapter = new AppUsageAdapter(this, largestFirst, usageCategory);
            appsListFragment.listView.setAdapter(appsListFragment.adapter);
            appsListFragment.listView.setVisibility(stats.isEmpty() ? View.GONE : View.VISIBLE);
            appsListFragment.noUsageView.setVisibility(stats.isEmpty() ? View.VISIBLE : View.GONE);
        }
        setLoading(false);
    }

    /** Shows the permission page, the pie or the list. */
    private void showContent() {
        boolean permissionPage = isUsagePermissionNeeded();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (permissionPage && noUsagePermissionFragment == null) {
            noUsagePermissionFragment = NoUsagePermissionFragment.newInstance();
            transaction.add(R.id.content_frame, noUsagePermissionFragment);
        } else if (!permissionPage && noUsagePermissionFragment != null) {
            transaction.remove(noUsagePermissionFragment);
            noUsagePermissionFragment = null;
        }
        setShown(transaction, pieChartFragment, !permissionPage && !listShown);
        setShown(transaction, appsListFragment, !permissionPage && listShown);
        transaction.commit();
        updateAppsIcon(!listShown, !permissionPage);
    }

    private static void setShown(FragmentTransaction transaction, Fragment fragment, boolean shown) {
        if (shown) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }
}
