/*
 * Shows the plan's alert rules as a list of checkbox rows and saves each toggle back to the plan
 * settings. After onViewCreated has found the root layout, buildRuleViews reads the alert-active
 * flag, the plan mode and the rule list from m_PlanSettings. It turns each shown rule into a row
 * keyed by a display index, then lays the rows out in index order. Each row carries its rule as
 * its tag, and one shared click listener uses that tag to flip the checkbox and store the new
 * state. buildRuleViews must run after onViewCreated, because it writes into m_RootLayout.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.daq.R;

public final class AlertRulesFragment extends BaseFragment
{
    private LinearLayout m_RootLayout;
    /**
     * Mapping of display order indexes to rule views
     */
    private SparseArray<View> m_RuleViews = new SparseArray<View>();

    /**
     * Creates an alert rule screen fragment instance
     * @return new AlertRulesFragment instance
     */
    public static AlertRulesFragment newInstance()
    {
        return new AlertRulesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The root layout is kept because buildRuleViews empties it and refills it with rule rows
        // on every call.
        m_RootLayout = (LinearLayout) m_RootView.findViewById(R.id.root);

        m_RootView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds every row from scratch, so it can be called again after the settings change; when
     * two rules get the same index, the later put replaces the earlier row.
     */
    public void buildRuleViews()
    {
        boolean planEnabled = m_PlanSettings.isAlertActive();
        PlanModeTypeEnum mode = m_PlanSettings.getPlanModeType();

        // Automatic rules use fixed indexes 0 to 5, so outside Wifi mode the custom legacy rules
        // start at 6 and sort after them; for example, two shown legacy rules get indexes 6 and 7.
        // In Wifi mode they start at 0.
        int wifiIndexBase = mode == PlanModeTypeEnum.Wifi ? 0 : 6;
        int customIndex = 0;
        // Drops rows from an earlier build so rules that no longer exist are not shown again.
        m_RuleViews.clear();

        for (IAlertRule rule : m_PlanSettings.getAlertRules())
        {
            String ruleTitle = null;
            int index = 0;
            String description = null;

            // A rule name that matches none of the cases leaves ruleTitle null, so that rule gets
            // no row.
            AutomaticRuleNames ruleName = AutomaticRuleNames.fromRuleName(rule.getRuleName());
            switch (ruleName)
            {
                case LEGACY_RULE_DAILY:
                case LEGACY_RULE_PLAN_LOWER:
                case LEGACY_RULE_PLAN_UPPER:
                {
                    // A threshold of zero or less leaves the title null, so no row is made and
                    // customIndex does not advance.
                    long threshold = rule.getThresholdAsByteCount();
                    // Only show rules with actual data amounts
                    if (threshold > 0)
                    {
                        // The daily legacy rule uses the daily title and the two plan rules use
                        // the cycle title, each filled with the threshold formatted by
                        // DataFormatter.
                        ruleTitle = String.format(ruleName == AutomaticRuleNames.LEGACY_RULE_DAILY ? context.getString(R.string.AlarmsScreen_Title_CustomDailyAlert) : context.getString(R.string.AlarmsScreen_Title_CustomCycleAlert), DataFormatter.format(appContext, threshold));
                        index = wifiIndexBase + customIndex;
                        if (rule.getDisableData())
                        {
                            description = context.getString(R.string.AlarmsScreen_Title_Custom_DisableData);
                        }
                        // Counts only the legacy rules that are shown, so they get consecutive
                        // indexes with no gaps.
                        customIndex++;
                    }
                    break;
                }
                case AUTOMATIC_RULE_PLAN:
                {
                    index = 0;
                    ruleTitle = context.getString(R.string.AlarmsScreen_Title_PlanLimitReached);
                    break;
                }
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                {
                    index = 1;
                    // The inner format turns 90 into "90%" ("%%" escapes the percent sign), and
                    // that text is placed into the localized title.
                    ruleTitle = String.format(context.getString(R.string.AlarmsScreen_Title_90PercentOfLimit),String.format("%d%%", 90));
                    break;
                }
                case AUTOMATIC_RULE_DAILY:
                {
                    index = 2;
                    ruleTitle = context.getString(R.string.AlarmsScreen_Title_DailyBudgetReached);
                    break;
                }
                case AUTOMATIC_RULE_PLAN_FORECAST:
                {
                    index = 3;
                    ruleTitle = context.getString(R.string.AlarmsScreen_Title_ForecastUsageWarning);
                    break;
                }
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                {
                    index = 4;
                    ruleTitle = context.getString(R.string.Alarm_Title_LotsOfDataLeft);
                    break;
                }
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                {
                    index = 5;
                    ruleTitle = context.getString(R.string.AlarmsScreen_Title_BillCycleSummary);
                    break;
                }
            }

            if (!TextUtils.isEmpty(ruleTitle))
            {
                View view = RowViewFactory.createCheckboxRow(ruleTitle, description, inflater);
                CheckBox checkbox = (CheckBox) view.findViewById(com.zendesk.sdk.R.id.checkbox);
                // The checkbox shows the rule's own enabled state. When alerts are inactive for
                // the plan, the row is dimmed to a quarter opacity and disabled.
                checkbox.setChecked(rule.getEnabled());
                checkbox.setEnabled(planEnabled);
                // The tag is how the click listener knows which rule a row belongs to.
                view.setTag(rule);
                view.setAlpha(planEnabled ? 1 : .25f);
                view.setEnabled(planEnabled);

                // SparseArray keeps its keys sorted, so valueAt in the loops below walks the rows
                // in ascending index order, and that order becomes the on-screen order.
                m_RuleViews.put(index,view);
            }
        }

        m_RootLayout.removeAllViews();
        for (int i = 0; i < m_RuleViews.size(); i++)
        {
            @SuppressWarnings("ConstantConditions")
            View view = m_RuleViews.valueAt(i);
            m_RootLayout.addView(view);
        }

        // clear all click listeners
        for (int i = 0; i < m_RuleViews.size(); i++)
        {
            @SuppressWarnings("ConstantConditions")
            View view = m_RuleViews.valueAt(i);
            // Listeners are removed first so that the rows have none when the plan's alerts are
            // inactive.
            view.setOnClickListener(null);
        }

        if(planEnabled)
        {
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // User checked/unchecked an alert
                    IAlertRule rule = (IAlertRule) v.getTag();
                    CheckBox checkbox = (CheckBox) v.findViewById(com.zendesk.sdk.R.id.checkbox);
                    // The click flips the checkbox by code, and the new checked state is then
                    // passed to setAlertEnabled.
                    checkbox.setChecked(!checkbox.isChecked());

                    // Save the change to settings
                    m_PlanSettings.setAlertEnabled(rule, checkbox.isChecked());
                }
            };

            // Attach the listener to each rule row
            for (int i = 0; i < m_RuleViews.size(); i++)
            {
                @SuppressWarnings("ConstantConditions")
                View view = m_RuleViews.valueAt(i);
                view.setOnClickListener(listener);
            }
        }
    }

}
