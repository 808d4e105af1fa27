/*
 * Renders a plan's usage summary: current and remaining amounts, a progress bar split into a
 * within-limit part and an overage part, and a bubble with a triangle pointer marking how far
 * through the billing period the plan is. computeForecast sets the remaining time, remaining
 * amount and bar ratios. updateContent then turns them into text, visibility and layout weights,
 * and rewrites remainingMillis and remainingAmount as it goes, so each updateContent needs a fresh
 * computeForecast before it. Bubble placement needs measured widths, so updateContent registers a
 * one-shot layout listener that records bubbleWidth and indicatorWidth and then calls
 * positionDaysLeft. The status codes choose among countdown, expired, overage and usage-only
 * layouts.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.date.DisplayUtils;
import com.velnovel.android.da.client.common.view.CustomTypefaceSpan;
import com.velnovel.android.da.client.common.view.TriangleIndicatorView;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractSummaryFragment extends BaseSummaryFragment
{
    private TextView currentUsageText;
    private TextView currentUsageUnitsText;
    private TextView cycleUsageDescription;
    private TextView daysLeftSpecialCaseText;
    protected TextView remainingUsageText;
    protected TextView remainingUsageUnitsText;
    protected TextView remainingUsageDescription;
    TextView missingDaysText;
    TextView daysLeftText;
    TriangleIndicatorView daysLeftIndicator;
    
    private View dateBubbleSpacer;
    private View progressBarAmount;
    private View progressBarOverage;
    private LinearLayout remainingUsageContainer;
    /**
     * Limit minus cycle usage; updateContent negates it in status 3 so the overage shows as a
     * positive amount, and it keeps that sign until computeForecast sets it again.
     */
    private long remainingAmount;
    /**
     * Milliseconds left in the period, set by computeForecast; updateContent replaces it with the
     * rounded count of minutes, hours or days it displays, so it holds milliseconds only between
     * those two calls.
     */
    private long remainingMillis;
    /**
     * Remaining time over the period's length; positionDaysLeft places the pointer at one minus
     * this fraction of the bar width.
     */
    private float elapsedRatio;
    /**
     * Fractions of the bar for the within-limit and overage segments; they add up to 1 when usage
     * is over the limit, and overageRatio is 0 otherwise.
     */
    private float amountRatio;
    private float overageRatio;
    /**
     * Measured pixel widths of the pointer triangle and of the bar (or of the unlimited
     * container); bubbleWidth stays 0 until the layout listener in updateContent runs, and
     * positionDaysLeft does nothing until then.
     */
    int indicatorWidth;
    int bubbleWidth;
    LinearLayout unlimitedContainer;
    LinearLayout currentUsageContainer;
    LinearLayout summaryProgressContainer;
    LinearLayout progressBar;
    private ViewGroup daysLeftContainer;
    protected boolean isUnlimited;
    protected int remainingUsageColor;
    protected MissingData missingData;
    protected OnClickListener summaryClickListener;
    /**
     * Missing-day count compared against in updateContent; the missing-data label text is rebuilt
     * only when the current count differs from this.
     */
    protected int lastMissingDays = -1;
    
    /**
     * Places the days-left text (or the special-case text for statuses 0 and 1) and the triangle
     * over the bar. A spacer as wide as leftMargin marks the pointer, and each view's left margin
     * is an offset from that point: minus half the view's width to center it, or clamped so the
     * view ends at the bar's right edge or starts at its left edge when centering would overhang.
     */
    @SuppressLint("NewApi")
    protected final void positionDaysLeft()
    {
        if (bubbleWidth > 0)
        {
            View active = null;
            View inactive = null;
            
            // Default to aligning with center - the other statuses override it
            int leftMargin = bubbleWidth / 2;
            // Statuses 0 and 1 keep the bubble centered; any other status puts the pointer at the
            // elapsed share of the bar, e.g. bubbleWidth 400 and elapsedRatio 0.25 give leftMargin
            // 300.
            switch (status)
            {
            case 0: // plan not yet active
            case 1: // plan expired
                active = daysLeftSpecialCaseText;
                inactive = daysLeftText;
                break;
            default:
                leftMargin = (int) (bubbleWidth * (1 - elapsedRatio));
                active = daysLeftText;
                inactive = daysLeftSpecialCaseText;
                break;
            }
            
            int effWidth = active.getMeasuredWidth();
            // An unlimited plan always centers the pointer, whatever the status chose.
            if (isUnlimited)
            {
                leftMargin = bubbleWidth / 2;
            }
            
            final int centeredTextLeft = (int) (-0.5 * effWidth);
            final int centeredIndLeft = (int) (-0.5 * indicatorWidth);
            // Clamped positions, used when the centered position would overhang an edge of the bar
            final int leftAlignTextLeftForWidth = bubbleWidth - leftMargin - effWidth;
            final int leftAlignIndLeftForWidth = bubbleWidth - leftMargin - indicatorWidth;
            final int rightAlignTextLeftForWidth = -1 * leftMargin;
            final int rightAlignIndLeftForWidth = -1 * leftMargin;
            
            // Near the right edge: less than half the text fits right of the pointer. With
            // bubbleWidth 400, leftMargin 380 and text 120 wide, -20 > -60, so the margin becomes
            // 400 - 380 - 120 = -100 and the text spans 280 to 400.
            if ((leftMargin - bubbleWidth) > centeredTextLeft)
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) active.getLayoutParams();
                params.setMargins(leftAlignTextLeftForWidth, 0, 0, 0);
            }
            else if ((-1 * leftMargin) > centeredTextLeft)
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) active.getLayoutParams();
                params.setMargins(rightAlignTextLeftForWidth, 0, 0, 0);
            }
            else
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) active.getLayoutParams();
                params.setMargins(centeredTextLeft, 0, 0, 0);
            }
            
            // The triangle is clamped by the same rule using its own width, so pointer and text
            // may clamp independently.
            if ((leftMargin - bubbleWidth) > centeredIndLeft)
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) daysLeftIndicator.getLayoutParams();
                params.setMargins(leftAlignIndLeftForWidth, 0, 0, 0);
            }
            else if ((-1 * leftMargin) > centeredIndLeft)
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) daysLeftIndicator.getLayoutParams();
                params.setMargins(rightAlignIndLeftForWidth, 0, 0, 0);
            }
            else
            {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) daysLeftIndicator.getLayoutParams();
                params.setMargins(centeredIndLeft, 0, 0, 0);
            }
            
            // The spacer's width is the pointer position; setLayoutParams also requests a layout
            // pass, in which the margins changed in place above are applied.
            RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(leftMargin, 0);
            spacerParams.addRule(RelativeLayout.ALIGN_RIGHT);
            dateBubbleSpacer.setLayoutParams(spacerParams);
            
            active.setVisibility(View.VISIBLE);
            daysLeftIndicator.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the unused text's space in the layout.
            inactive.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Hides the remaining amount, countdown and progress bar so only the usage so far remains;
     * updateContent calls it for status 5, and subclasses extend it.
     */
    protected void applyUsageOnlyLayout()
    {
        centerCurrentUsage();
        remainingUsageContainer.setVisibility(View.GONE);
        daysLeftContainer.setVisibility(View.GONE);
        summaryProgressContainer.setVisibility(View.GONE);
        cycleUsageDescription.setText(resources.getString(R.string.Summary_Usage_UsedThisMonth_Lowercase));
    }
    
    private void centerCurrentUsage()
    {
        remainingUsageContainer.setVisibility(View.GONE);
        // Only unlimited, unconfigured, not-yet-active or expired plans get the full-width
        // centered usage; other statuses keep the weighted left-aligned params set in
        // updateContent, while the remaining container is hidden in every case.
        if ((this.isUnlimited) || (!this.planConfig.getIsConfigured())
                || (this.status == 1) || (this.status == 0))
        {
            currentUsageContainer.setLayoutParams(new LinearLayout.LayoutParams
                ((int) ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT));
            currentUsageContainer.setGravity(Gravity.CENTER);
            ((LinearLayout.LayoutParams) missingDaysText.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
    }
    
    private static void setProgressWeight(View view, float weight)
    {
        // Zero width with the weight scaled by 100, so the bar's segments split its width in
        // proportion to their fractions: 0.667 and 0.333 become weights 66.7 and 33.3.
        view.setLayoutParams(new LinearLayout.LayoutParams
            (0, (int) ViewGroup.LayoutParams.MATCH_PARENT, 100 * weight));
    }
    
    private static void setProgressWeightAndColor(View view, float weight, int color)
    {
        setProgressWeight(view, weight);
        view.setBackgroundColor(color);
    }
    
    /**
     * Looks up every view the summary uses; updateContent and positionDaysLeft read these fields
     * without null checks, so this must run first.
     */
    @Override
    protected void bindViews(View root)
    {
        currentUsageContainer = ((LinearLayout) root.findViewById(R.id.currentUsageContainer));
        summaryProgressContainer = ((LinearLayout) root.findViewById(R.id.summary_progress_container));
        missingDaysText = ((TextView) root.findViewById(R.id.missingNDaysOfData));
        daysLeftIndicator = ((TriangleIndicatorView) root.findViewById(R.id.days_left_indicator));
        daysLeftIndicator.setVisibility(View.INVISIBLE);
        dateBubbleSpacer = root.findViewById(R.id.date_bubble_spacer);
        currentUsageText = ((TextView) root.findViewById(R.id.currentUsage));
        currentUsageUnitsText = ((TextView) root.findViewById(R.id.currentUsageUnits));
        cycleUsageDescription = ((TextView) root.findViewById(R.id.cycleUsageDescription));
        daysLeftText = ((TextView) root.findViewById(R.id.days_left));
        daysLeftSpecialCaseText = (TextView) root.findViewById(R.id.days_left_special_case);
        remainingUsageContainer = ((LinearLayout) root.findViewById(R.id.remainingUsageContainer));
        remainingUsageText = ((TextView) root.findViewById(R.id.remainingUsage));
        // Keeps the layout's original text color so a subclass can restore it on each update after
        // changing it.
        remainingUsageColor = remainingUsageText.getCurrentTextColor();
        remainingUsageUnitsText = ((TextView) root.findViewById(R.id.remainingUsageUnits));
        remainingUsageDescription = ((TextView) root.findViewById(R.id.remainingUsageDescription));
        unlimitedContainer = ((LinearLayout) root.findViewById(R.id.unlimitedContainer));
        progressBarAmount = root.findViewById(R.id.progress_bar_amount);
        progressBarOverage = root.findViewById(R.id.progress_bar_amount_overage);
        progressBar = ((LinearLayout) root.findViewById(R.id.progress_bar));
        daysLeftContainer = (ViewGroup) root.findViewById(R.id.days_left_container);
        
        summaryProgressContainer.setVisibility(View.GONE);
        daysLeftContainer.setVisibility(View.GONE);
        
        // Don't show the progress bar yet
        summaryProgressContainer.setVisibility(View.INVISIBLE);
        daysLeftContainer.setVisibility(View.INVISIBLE);
        
        // Opens the missing-data view for the series' missing data; the mobile subclass attaches
        // this to its configure button.
        summaryClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                summaryHost.showMissingData(SummarySeries.getMissingData());
            }
        };
    }
    
    /**
     * Reset defaults come first so switching between statuses starts from a known layout, then the
     * unlimited or limited layout, then per-status text, then the remaining amount, the
     * missing-data label and finally the bar and countdown visibility.
     */
    @Override
    protected void updateContent()
    {
        setUsageText(this.cycleUsage, this.currentUsageText, this.currentUsageUnitsText);
        int daysLeftStringResId;
        long durationUnits;
        // Unit thresholds: up to 1 minute a fixed string, up to 90 minutes a count of minutes, up
        // to 24 hours hours, otherwise days.
        if (this.remainingMillis <= 60000L)
        {
            daysLeftStringResId = R.string.Summary_Plan_1MinuteLeft;
        }
        else
        {
            durationUnits = 86400000L;
            daysLeftStringResId = R.string.Summary_Plan_NDaysLeft_Lowercase;
            if (this.remainingMillis <= 5400000L)
            {
                durationUnits = 60000L;
                daysLeftStringResId = R.string.Summary_Plan_NMinutesLeft;
            }
            else if (this.remainingMillis <= 86400000L)
            {
                durationUnits = 3600000L;
                daysLeftStringResId = R.string.Summary_Plan_NHoursLeft;
            }
            
            // Ceiling division: 3 days 1 hour (262,800,000 ms) gives (86,400,000 + 262,800,000 -
            // 1) / 86,400,000 = 4 days; 100 minutes (6,000,000 ms) exceeds 90 minutes and gives 2
            // hours.
            this.remainingMillis = ((durationUnits + this.remainingMillis - 1L) / durationUnits);
        }
        
        String daysLeftString;
        if (daysLeftStringResId != R.string.Summary_Plan_1MinuteLeft)
        {
            // Either NDaysLeft, NHoursLeft, or NMinutesLeft
            daysLeftString = String.format(resources.getString(daysLeftStringResId), this.remainingMillis);
        }
        else
        {
            // 1MinuteLeft
            daysLeftString = resources.getString(R.string.Summary_Plan_1MinuteLeft);
        }
        
        // The bubble is repositioned only when its text changes, since its width may change; until
        // the listener measures and places it, the old bubble is hidden and the spacer collapsed.
        if (!daysLeftText.getText().toString().equals(daysLeftString))
        {
            if (this.summaryProgressContainer != null)
            {
                this.summaryProgressContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
                {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removes itself after the first callback so repositioning happens once
                        // per text change; the removal method was renamed in API 16.
                        if (Build.VERSION.SDK_INT >= 16)
                        {
                            summaryProgressContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else
                        {
                            summaryProgressContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        
                        if ((progressBar != null) && (daysLeftText != null) && (daysLeftIndicator != null) && (unlimitedContainer != null))
                        {
                            // The bubble spans the unlimited container when that is shown,
                            // otherwise the progress bar.
                            if (unlimitedContainer.getVisibility() == View.VISIBLE)
                            {
                                AbstractSummaryFragment.this.bubbleWidth = unlimitedContainer.getMeasuredWidth();
                            }
                            else
                            {
                                AbstractSummaryFragment.this.bubbleWidth = progressBar.getMeasuredWidth();
                            }
                            
                            AbstractSummaryFragment.this.indicatorWidth = daysLeftIndicator.getMeasuredWidth();
                            positionDaysLeft();
                        }
                    }
                });
            }
            
            dateBubbleSpacer.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            daysLeftText.setVisibility(View.INVISIBLE);
            daysLeftIndicator.setVisibility(View.INVISIBLE);
            daysLeftText.setText(daysLeftString);
        }
        
        // Need to set default values so we can choose the correct path when switching between plan statuses
        progressBar.setVisibility(View.VISIBLE);
        daysLeftContainer.setVisibility(View.VISIBLE);
        remainingUsageContainer.setVisibility(View.VISIBLE);
        if (progressBarOverage != null)
        {
            progressBarOverage.setVisibility(View.GONE);
        }
        unlimitedContainer.setVisibility(View.GONE);
        
        if (this.isUnlimited)
        {
            progressBar.setVisibility(View.GONE);
            centerCurrentUsage();
            unlimitedContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            remainingUsageContainer.setVisibility(View.VISIBLE);
            // Posted to run later, once missingDaysText has been laid out and getHitRect returns
            // its bounds; the TouchDelegate widens the label's tap area by 16 dp on every side,
            // passing taps on the container to it.
            currentUsageContainer.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    int delta = DisplayUtils.dpToPx(getResources(), 16);
                    Rect rect = new Rect();
                    missingDaysText.getHitRect(rect);
                    rect.top -= delta;
                    rect.bottom += delta;
                    rect.left -= delta;
                    rect.right += delta;
                    TouchDelegate delegate = new TouchDelegate(rect, missingDaysText);
                    currentUsageContainer.setTouchDelegate(delegate);
                }
            });
            // Reset to default - we can call this multiple times, and properly reset when we change between statuses
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            currentUsageContainer.setLayoutParams(params);
            currentUsageContainer.setGravity(Gravity.LEFT);
        }
        
        switch (this.status)
        {
        case 0: // plan not yet active
        case 1: // plan expired
            // positionDaysLeft is also called from the layout listener; call it here too so the
            // layout stays correct when only the content changes.
            positionDaysLeft();
            // Statuses 0 and 1 show only the special-case text over the bar.
            daysLeftText.setVisibility(View.INVISIBLE);
            
            if (this.status == 0)
            {
                Date startPeriodDate = planConfig.getStartDate();
                Date now = new Date();
                
                Calendar calendarStartDate = Calendar.getInstance();
                calendarStartDate.setTime(startPeriodDate);
                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTime(now);
                
                // Each unit is truncated then increased by 1: a 30-hour gap gives hours 31 and
                // days 2, shown as 2 days; a 23.5-hour gap gives hours 24 and days 1, shown as one
                // day; an 80-minute gap gives minutes 81, under 90, shown in minutes.
                long millisDifference = (calendarStartDate.getTimeInMillis() - calendarNow.getTimeInMillis());
                int days = 1 + (int) (millisDifference / 1000 / 60 / 60 / 24); // Round up
                int hours = 1 + (int) (millisDifference / 1000 / 60 / 60); // Round up
                int minutes = 1 + (int) (millisDifference / 1000 / 60); // Round up
                
                String planNotActiveString;
                
                if (hours >= 24)
                {
                    if (days == 1)
                    {
                        // One day
                        planNotActiveString = resources.getString(R.string.Summary_Plan_OneDayTillPlanStart);
                    }
                    else
                    {
                        // More than one day
                        planNotActiveString = String.format(resources.getString(R.string.Summary_Plan_DaysTillPlanStart), days);
                    }
                }
                else
                {
                    if (minutes >= 90)
                    {
                        if (hours == 1)
                        {
                            // One hour
                            planNotActiveString = resources.getString(R.string.Summary_Plan_OneHourTillPlanStart);
                        }
                        else
                        {
                            // More than one hour
                            planNotActiveString = String.format(resources.getString(R.string.Summary_Plan_HoursTillPlanStart), hours);
                        }
                    }
                    else
                    {
                        if (minutes == 1)
                        {
                            // One minute
                            planNotActiveString = resources.getString(R.string.Summary_Plan_OneMinuteTillPlanStart);
                        }
                        else
                        {
                            // More than one minute
                            planNotActiveString = String.format(resources.getString(R.string.Summary_Plan_MinutesTillPlanStart),
                                minutes);
                        }
                    }
                }
                
                daysLeftSpecialCaseText.setText(planNotActiveString);
                
                daysLeftSpecialCaseText.setVisibility(View.VISIBLE);
            }
            else if (this.status == 1)
            {
                daysLeftSpecialCaseText.setVisibility(View.VISIBLE);
                daysLeftSpecialCaseText.setText(resources.getString(R.string.Summary_Plan_Expired));
                // An expired plan colors the bubble and the pointer with the theme's overage
                // color.
                daysLeftSpecialCaseText.setBackgroundColor(resolveThemeAttribute(R.attr.color_overage));
                daysLeftIndicator.setColor(resolveThemeAttribute(R.attr.color_overage));
            }
            centerCurrentUsage();
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
            break;
        case 2:
            remainingUsageDescription.setText(R.string.Summary_PlanRemainingAmount_Lowercase);
            if (!this.planConfig.getIsRecurring())
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
            }
            else
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
            }
            break;
        case 3: // plan in overage
            if (!this.planConfig.getIsRecurring())
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
            }
            else
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
            }
            
            remainingUsageDescription.setText(resources.getString(R.string.Summary_Usage_Overage));
            // The overage segment appears beside the within-limit one: usage 150 against limit 100
            // gives weights 66.7 and 33.3.
            progressBarOverage.setVisibility(View.VISIBLE);
            setProgressWeightAndColor(this.progressBarAmount, this.amountRatio, resolveThemeAttribute(R.attr.color_correct));
            setProgressWeight(this.progressBarOverage, this.overageRatio);
            break;
        case 4:
            if (!this.planConfig.getIsRecurring())
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
            }
            else
            {
                cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
            }
            
            remainingUsageDescription.setText(R.string.Summary_PlanRemainingAmount_Lowercase);
            break;
        case 5: // plan not configured
            // Falls through to the empty default.
            applyUsageOnlyLayout();
        default:
        }
        
        if (this.status == 3)
        {
            // Over the limit, limit minus usage is negative; negating shows 50 rather than -50 for
            // usage 150 against limit 100.
            this.remainingAmount *= -1L;
        }
        
        setUsageText(this.remainingAmount, this.remainingUsageText, this.remainingUsageUnitsText);
        
        this.missingData = summaryHost.findMissingData(planConfig);
        if (missingData.getMissingDayCount() > 0)
        {
            if (this.lastMissingDays != missingData.getMissingDayCount())
            {
                // The info glyph after the space gets the icon font through a span from just past
                // the space to the end of the text.
                Typeface typeface = FontLoader.getTypeface(this.getActivity(), FontWeight.Icomoon);
                String numDays = String.format(resources.getString(R.string.Days_format), missingData.getMissingDayCount());
                String missingText = String.format(resources.getString(R.string.Missing_format), numDays);
                String textWithIcon = missingText + " " + resources.getString(R.string.ic_android_info);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textWithIcon);
                int start = missingText.length() + 1;
                int end = textWithIcon.length();
                stringBuilder.setSpan(new CustomTypefaceSpan("", typeface), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                
                missingDaysText.setText(stringBuilder);
            }
            
            missingDaysText.setVisibility(View.VISIBLE);
            missingDaysText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    summaryHost.showMissingData(missingData);
                }
            });
        }
        else
        {
            missingDaysText.setVisibility(View.GONE);
            missingDaysText.setOnClickListener(null);
        }
        
        // Set for every status; for status 3 this repeats the weights already set in the switch.
        setProgressWeightAndColor(this.progressBarAmount, this.amountRatio, resolveThemeAttribute(R.attr.color_correct));
        
        // This last check overrides any visibility set earlier for these two containers.
        if (planConfig.getIsConfigured())
        {
            this.summaryProgressContainer.setVisibility(View.VISIBLE);
            daysLeftContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            this.summaryProgressContainer.setVisibility(View.GONE);
            daysLeftContainer.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected final void computeForecast()
    {
        super.computeForecast();
        this.remainingMillis = this.SummarySeries.getTimeRemainingInPlanPeriod();
        long cycleDurationMillis = this.SummarySeries.getBoundary(BillingPeriodBoundary.EndBoundary).getTime()
            - this.SummarySeries.getBoundary(BillingPeriodBoundary.StartBoundary).getTime();
        // 10 days left of a 30-day period gives 0.333, so positionDaysLeft places the pointer two
        // thirds along the bar.
        this.elapsedRatio = ((float) (this.remainingMillis) / (float) (cycleDurationMillis));
        this.remainingAmount = (this.limit - this.cycleUsage);
        
        // A limit of -1 means unlimited only for a configured plan.
        this.isUnlimited = ((this.limit == -1) && (this.planConfig.getIsConfigured()));
        
        float amountRatio = (float) this.SummarySeries.getCycleUsage() / this.limit;
        // Above the limit the bar shows the limit as a share of total usage: usage 150 with limit
        // 100 gives ratio 1.5, amountRatio 0.667 and overageRatio 0.333.
        if (amountRatio > 1.0f)
        {
            this.amountRatio = (1.0f / amountRatio);
            this.overageRatio = (1.0f - this.amountRatio);
        }
        else
        {
            this.amountRatio = amountRatio;
            this.overageRatio = 0.0f;
        }
    }
}
