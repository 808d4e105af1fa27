package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.onboarding.BaseSummaryFragment;
import com.velnovel.android.da.client.common.onboarding.MobileSummaryFragment;
import com.velnovel.android.da.client.common.onboarding.SharedPlanFragment;
import com.velnovel.android.da.client.common.onboarding.WifiUsageFragment;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary screen's tabs: one page per usage series, in the series' order. A Wi-Fi series gets
 * the Wi-Fi card, a shared plan's series the shared-plan card, every other plan the mobile card.
 */
public class SummaryPagerAdapter extends FragmentPagerAdapter {

    public static final class Page {
        public final PlanModeTypeEnum planModeType;
        public final boolean isShared;
        /** The page's card; after re-creation, the one the FragmentManager restored. */
        public BaseSummaryFragment fragment;

        Page(PlanModeTypeEnum planModeType, boolean isShared) {
            this.planModeType = planModeType;
            this.isShared = isShared;
            if (planModeType == PlanModeTypeEnum.Wifi) {
                fragment = WifiUsageFragment.newInstance(planModeType);
            } else if (isShared) {
                fragment = SharedPlanFragment.newInstance(planModeType);
            } else {
                fragment = MobileSummaryFragment.newInstance(planModeType);
            }
        }
    }

    public final Context context;
    public final List<Page> pages = new ArrayList<Page>();

    public SummaryPagerAdapter(Context context, FragmentManager fragmentManager, List<IUsageSeries> series) {
        super(fragmentManager);
        this.context = context;
        for (IUsageSeries s : series) {
            IPlanConfig plan = s.getPlanConfig();
            pages.add(new Page(s.getPlanModeType(), plan != null && plan.getIsShared()));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.get(position).fragment = (BaseSummaryFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Page page = pages.get(position);
        if (page.isShared) {
            return context.getString(R.string.SummaryTab_Shared);
        }
        switch (page.planModeType) {
            case Roaming:
                return context.getString(R.string.SummaryTab_Roaming);
            case Wifi:
                return context.getString(R.string.SummaryTab_Wifi);
            default:
                return context.getString(R.string.SummaryTab_Mobile);
        }
    }
}
