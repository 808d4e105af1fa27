/*
 * Mobile-plan variant of the usage summary. Beyond the shared views it shows today's usage, the
 * forecast and a daily budget, hosts a recent-apps child fragment, and shows a usage-permission
 * prompt whose layout and placement come from remote config. bindViews inflates the prompt, and
 * updateContent runs the shared update first and then fills these extras. The permission flag,
 * read in onCreate and re-read in onResume after a pause, decides between the prompt and the
 * recent-apps fragment or configure button.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.DrawerActivity;
import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.util.PlanPeriodHelper;
import com.velnovel.android.daq.R;

public final class MobileSummaryFragment extends AbstractSummaryFragment
{
    private CustomTypeFaceButton configureButton;
    private ViewGroup forecastUsageContainer;
    private ViewGroup dailyBudgetContainer;
    private ViewGroup usagePermissionContainer;
    private TextView forecastUsageText;
    private TextView forecastUsageUnitsText;
    private TextView todaysUsageText;
    private TextView todaysUsageUnitsText;
    private TextView dailyBudgetText;
    private TextView dailyBudgetUnitsText;
    private TextView dailyBudgetDescription;
    
    private RecentAppsFragment recentAppsFragment;
    
    /**
     * True while the host reports that usage permission is still needed; it then shows the prompt
     * and removes the recent-apps fragment.
     */
    protected boolean usagePermissionNeeded = false;
    
    // Set once the permission state has been re-read during the current resume; cleared on pause.
    private boolean hasResumed = false;
    
    /**
     * Builds the fragment with the base class's argument bundle for the given plan mode.
     */
    public static MobileSummaryFragment newInstance(PlanModeTypeEnum planModeTypeEnum)
    {
        MobileSummaryFragment summaryFragment = new MobileSummaryFragment();
        Bundle args = BaseSummaryFragment.createBundle2(planModeTypeEnum);
        summaryFragment.setArguments(args);
        return summaryFragment;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be a DrawerActivity; the cast fails otherwise.
        usagePermissionNeeded = (((DrawerActivity) this.getActivity()).isUsagePermissionNeeded());
    }
    
    @Override
    public final void onResume()
    {
        super.onResume();
        // Re-read only once per resume after the host was paused; onPause clears the flag.
        if (this.summaryHost.hasBeenPaused() && !hasResumed)
        {
            usagePermissionNeeded = this.summaryHost.isUsagePermissionNeeded();
            updateUsagePermissionViews();
            hasResumed = true;
        }
    }
    
    @Override
    public final void onPause()
    {
        super.onPause();
        hasResumed = false;
    }
    
    /**
     * Prompt and configure button exclude each other: while permission is needed the prompt shows
     * and the button hides; otherwise the prompt hides and the button shows only for status 5.
     */
    private void updateUsagePermissionViews()
    {
        if (usagePermissionNeeded)
        {
            this.usagePermissionContainer.setVisibility(View.VISIBLE);
            this.usagePermissionContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((SummaryActivity) getActivity()).showUsagePermissionDialog(false, true);
                    ((SummaryActivity) getActivity())
                        .trackEvent(LeanplumEventsEnum.EVENT_TAP_USAGE_PERMISSION_BUTTON_SUMMARY);
                }
            });
            this.configureButton.setVisibility(View.GONE);
        }
        else
        {
            this.usagePermissionContainer.setVisibility(View.GONE);
            
            this.configureButton.setVisibility((this.status == 5 ? View.VISIBLE : View.GONE));
        }
    }
    
    /**
     * When enabled, tapping the view asks the host to refresh data; disabling removes the
     * listener.
     */
    public final void setTapToOpenEnabled(View view, boolean enabled)
    {
        if (enabled)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    summaryHost.refreshData();
                }
            });
        }
        else
        {
            view.setOnClickListener(null);
        }
    }
    
    /**
     * The usage-only layout also drops the forecast and the budget and offers the configure
     * button, wired to the shared summary click listener.
     */
    @Override
    protected final void applyUsageOnlyLayout()
    {
        super.applyUsageOnlyLayout();
        forecastUsageContainer.setVisibility(View.GONE);
        dailyBudgetContainer.setVisibility(View.GONE);
        configureButton.setVisibility(View.VISIBLE);
        configureButton.setOnClickListener(summaryClickListener);
    }
    
    @Override
    protected final int getLayoutId()
    {
        return R.layout.summary_mobile;
    }
    
    @Override
    protected final void updateContent()
    {
        // For status 5 the shared update shows configureButton through applyUsageOnlyLayout; it is
        // hidden again below and re-shown by updateUsagePermissionViews at the end unless the
        // permission prompt takes its place.
        super.updateContent();
        setUsageText(this.seriesBase, todaysUsageText, todaysUsageUnitsText);
        setUsageText(this.forecastUsage, forecastUsageText, forecastUsageUnitsText);
        
        // Daily budget from what is left of the limit, excluding today's usage
        long cycleUsageLessSeriesBase = this.cycleUsage - this.seriesBase;
        long remainingSoFar = this.limit - cycleUsageLessSeriesBase;
        // Limit 1000, cycle usage 600 and today's 50 give 550 used before today and 450 left; if
        // the helper returns 45, the budget is -5, so the label reads exceeded and 5 is shown.
        long dailyBudget = PlanPeriodHelper.getDailyAllowance(planConfig, SummarySeries.seriesDate, remainingSoFar) - seriesBase;
        if (dailyBudget < 0)
        {
            this.dailyBudgetDescription.setText(R.string.Summary_BudgetExceeded_Lowercase);
        }
        else
        {
            this.dailyBudgetDescription.setText(R.string.Summary_BudgetRemaining_Lowercase);
        }
        setUsageText(Math.abs(dailyBudget), this.dailyBudgetText, this.dailyBudgetUnitsText);
        
        // Set configureButton to its initial visibility
        this.configureButton.setVisibility(View.GONE);
        
        // The color captured in bindViews is restored on every update.
        int color = this.remainingUsageColor;
        this.remainingUsageText.setTextColor(color);
        this.remainingUsageUnitsText.setTextColor(color);
        this.remainingUsageDescription.setTextColor(color);
        
        if (this.isUnlimited)
        {
            this.dailyBudgetContainer.setVisibility(View.GONE);
        }
        else
        {
            this.dailyBudgetContainer.setVisibility(View.VISIBLE);
        }
        // Statuses 0, 1 and 5 hide the budget even for a limited plan.
        switch (this.status)
        {
        case 0: // plan not yet active
        case 1: // plan expired
        case 5: // plan not configured
            this.dailyBudgetContainer.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        if (!usagePermissionNeeded)
        {
            // Added once and rebound to the current series on every update; when permission
            // becomes needed it is removed and the field cleared, so a later update adds a new
            // one.
            if (recentAppsFragment == null)
            {
                recentAppsFragment = new RecentAppsFragment();
                this.getChildFragmentManager().beginTransaction()
                    .replace(R.id.recent_apps_container, recentAppsFragment).commit();
            }
            recentAppsFragment.bindSummary(SummarySeries);
        }
        else
        {
            if (recentAppsFragment != null)
            {
                this.getChildFragmentManager().beginTransaction().remove(recentAppsFragment)
                    .commit();
                recentAppsFragment = null;
            }
        }
        updateUsagePermissionViews();
    }
    
    @Override
    protected final void bindViews(View root)
    {
        super.bindViews(root);
        configureButton = (CustomTypeFaceButton) root
            .findViewById(R.id.configure_button);
        
        isUsageActivity();
        String configureText = this.resources.getString(R.string.OnBoarding_SetMobilePlan);
        configureButton.setText(configureText);
        
        forecastUsageContainer = (ViewGroup) root.findViewById(R.id.forecastUsageContainer);
        forecastUsageText = (TextView) root.findViewById(R.id.forecastUsage);
        forecastUsageUnitsText = (TextView) root.findViewById(R.id.forecastUsageUnits);
        
        todaysUsageText = (TextView) root.findViewById(R.id.todaysUsage);
        todaysUsageUnitsText = (TextView) root.findViewById(R.id.todaysUsageUnits);
        
        dailyBudgetContainer = (ViewGroup) root.findViewById(R.id.dailyBudgetContainer);
        dailyBudgetText = (TextView) root.findViewById(R.id.dailyBudget);
        dailyBudgetUnitsText = (TextView) root.findViewById(R.id.dailyBudgetUnits);
        dailyBudgetDescription = (TextView) root.findViewById(R.id.dailyBudgetDescription);
        
        int layout;
        ViewGroup container;
        boolean isTop = false;
        // Remote config picks the prompt: variants 1 and 2, and any other value as variant 1,
        // append it to summary_root; variant 3 inserts it first in summaryView.
        switch (RemoteConfigLoader.getRemoteConfig().getUsagePermissionSummaryNotificationStyle())
        {
        case 1:
            layout = R.layout.summary_usage_permission_variant_1;
            container = (ViewGroup) root.findViewById(R.id.summary_root);
            break;
        case 2:
            layout = R.layout.summary_usage_permission_variant_2;
            container = (ViewGroup) root.findViewById(R.id.summary_root);
            break;
        case 3:
            layout = R.layout.summary_usage_permission_variant_3;
            container = (ViewGroup) root.findViewById(R.id.summaryView);
            isTop = true;
            break;
        default:
            layout = R.layout.summary_usage_permission_variant_1;
            container = (ViewGroup) root.findViewById(R.id.summary_root);
        }
        // Inflated without attaching so the insertion index can be chosen below, while layout
        // params still come from the container.
        usagePermissionContainer = (ViewGroup) inflater.inflate(layout, container, false);
        
        if (isTop)
        {
            container.addView(usagePermissionContainer, 0);
        }
        else
        {
            container.addView(usagePermissionContainer);
        }
    }
    
    @Override
    protected final boolean isSharedPlan()
    {
        return false;
    }
}
