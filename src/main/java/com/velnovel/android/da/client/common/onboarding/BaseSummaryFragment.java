/*
 * Base for summary fragments that ask the hosting activity, as a SummaryView, for a SummarySeries
 * of one plan type. From that series it derives a usage limit, a usage forecast and an integer
 * status, then hands drawing to the subclass through updateContent. The calls run in a fixed
 * order: onAttach captures the host, onCreate reads the plan type from the arguments, and
 * onViewCreated binds the subclass views before calling refresh. refresh must call computeForecast
 * before the status checks, because computeForecast sets planConfig, limit and forecastUsage,
 * which those checks read.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.Refreshable;
import com.velnovel.android.da.client.common.interfaces.SummaryView;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

abstract public class BaseSummaryFragment extends BaseFragment2 implements Refreshable {
    /**
     * computeForecast divides a history period shorter than this by one full day instead of by its
     * own length.
     */
    private static final long MILLISECONDS_IN_A_DAY = 86400000L;

    protected LayoutInflater inflater;
    protected PlanModeTypeEnum planType;
    
    /**
     * Set by refresh and read by subclasses in updateContent: 0 means not started, 1 expired, 2
     * configured and within limits, 3 usage over the limit, 4 forecast over the limit, 5 not
     * configured.
     */
    protected int status;
    /**
     * forecastUsage, limit, seriesBase and cycleUsage are rewritten by computeForecast on each
     * refresh. A limit of -1 makes refresh skip both over-limit checks.
     */
    protected long forecastUsage;
    protected long limit;
    protected long seriesBase;
    protected long cycleUsage;
    
    /**
     * Set in onAttach only when the activity implements SummaryView; refresh calls it to build the
     * series.
     */
    protected SummaryView  summaryHost;

    protected SummarySeries SummarySeries;
    protected IPlanConfig planConfig;
    

    /**
     * Stores pt under the "planType" key that onCreate reads back.
     */
    protected static Bundle createBundle2(PlanModeTypeEnum pt)
    {
        Bundle b = new Bundle();
        b.putParcelable("planType", pt);
        return b;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        
        Bundle extras = getArguments();
        // Without the argument the fragment logs and falls back to Mobile, so it still builds a
        // summary.
        if (extras != null && extras.containsKey("planType")){
            planType = extras.getParcelable("planType");
        } else {
            Logger.log("BaseSummaryFragmentNEW", "FRAGMENT_ARG_PLAN_TYPE not set. Unknown SummaryFragment initiated. Please call createBundle(PlanModeTypeEnum) in Fragment implementation");
            planType = PlanModeTypeEnum.Mobile;
        }
        
    }
    
    public View onCreateView(final LayoutInflater theInflater, final ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        View center =  theInflater.inflate(this.getLayoutId(), container, false);
        return center;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindViews(view);
        // Runs after bindViews so that updateContent, reached through refresh, finds the subclass
        // views already bound.
        this.refresh();
    }

    abstract protected void updateContent();
    abstract protected void bindViews(View view);
    abstract protected int  getLayoutId();
    abstract protected boolean isSharedPlan();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails the exception is logged and summaryHost keeps its previous value.
            this.summaryHost = (SummaryView)activity;
        } catch (ClassCastException cce) {
            Logger.error("BaseSummaryFragmentNEW", "Unable to cast Activity to ISummaryActivity", cce);
        }
    }

    protected void computeForecast() {
        //Forecast calculation
        planConfig = SummarySeries.getPlanConfig();
        // The rollover amount is added on top of the configured usage limit to give limit.
        final long rollover = PlanConfigDurationCalculator.calculate(planConfig, DataAssistantApplication.getSyncService());    
        limit = planConfig.getUsageLimit() + rollover;
        cycleUsage = SummarySeries.getCycleUsage();
        // Sums, over every history period of positive length, that period's usage per millisecond.
        double averageUsage = 0;
        
        // historyUsages is read at the same index as historyPeriods, so it needs at least as many
        // entries.
        int size = SummarySeries.historyPeriods.size();
        for (int i=0; i<size; ++i) {
            final long historyPeriod = SummarySeries.historyPeriods.get(i);
            final long historyUsage = SummarySeries.historyUsages.get(i);
            // Periods of zero or negative length add nothing.
            if(historyPeriod > 0) {
                // Periods shorter than one day count as a full day to avoid short periods having excessive high sample values, most common case is that last period is short.
                
                if(historyPeriod < MILLISECONDS_IN_A_DAY)
                {
                    averageUsage += ((double)historyUsage / (double)MILLISECONDS_IN_A_DAY);                                        
                } else
                {
                    // Example: a period of 2 days (172,800,000 ms) with usage 172,800 adds 0.001,
                    // while a 12-hour period with usage 1000 adds 1000 / 86,400,000.
                    averageUsage += ((double)historyUsage / (double)historyPeriod);
                }
            }
            new StringBuilder("Forecast. getAverageUsage historyPeriod: ").append(historyPeriod).append(". historyUsage : ").append(historyUsage);
        }
        
        final long timeRemainingInPlanPeriod = SummarySeries.getTimeRemainingInPlanPeriod();
                    
        // The rate times the remaining time, plus usage so far. Example: 0.001 × 1,000,000 + 500
        // gives 1500, and the cast truncates any fraction.
        forecastUsage = (long) (averageUsage * timeRemainingInPlanPeriod + cycleUsage);
        new StringBuilder("Forecast type: ").append(SummarySeries.getForecastType()).append(". averageUsage : ").append(averageUsage)
                .append(". timeRemainingInPlanPeriod: ").append(timeRemainingInPlanPeriod).append(". mCycleUsage: ").append(cycleUsage);
        
        seriesBase = SummarySeries.dailyUsage;
        
    }

    /**
     * Expects the formatted text to be an amount and a unit separated by a space. The first part
     * goes to large and the second to caption.
     */
    protected final void setUsageText(final long usage, TextView large, TextView caption) {
        final String[] usageArray = DataFormatter.format(this.getActivity(), usage).split(" ");
        large.setText(usageArray[0]);
        caption.setText(usageArray[1]);            
    }

    @Override
    public void refresh()
    {
        // Skipped while the fragment is not added, which covers Refreshable callers that arrive
        // before attach or after detach.
        if (isAdded()) {
            this.SummarySeries =  summaryHost.buildSummary(planType, isSharedPlan());
            this.computeForecast();

            //evaluate status (based on available data from this fragment).
            
            if (planConfig.getIsConfigured()) {
                // Each later check overwrites earlier ones. The precedence is expired, then not
                // started, then usage over the limit, then forecast over the limit, then within
                // limits. Example: an expired plan with usage over its limit ends at 1.
                status = 2; // configured and within limits

                if (forecastUsage > limit && limit != -1) {
                    status = 4; // forecast exceeds the limit
                }

                if (SummarySeries.getCycleUsage() > limit && limit != -1) {
                   status = 3; // usage is over the limit
                }
                
                if (planConfig.getStartDate().after(new Date())) {
                	status = 0; // plan has not started yet
                }
                
                // A null expiration date skips the expiry check.
                final Date expirationDate = planConfig.getExpirationDate(); 
                if ((expirationDate != null) && (expirationDate.before(new Date()))) {
                	status = 1; // plan has expired
                }
            }else{
                status = 5; // plan is not configured
            }
            // Runs only after status and the forecast fields are final.
            this.updateContent();
        }
    }
    
}
