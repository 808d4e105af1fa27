package com.velnovel.android.da.common.util;

import android.content.Context;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.daq.R;

/**
 * Title and text of a triggered alert, for its notification and its dialog.
 */
public final class AlertMessageFormatter {
    private AlertMessageFormatter() {
    }

    /** The title of the alert's rule, as the alarms screen names it. */
    public static String formatTitle(Context context, ITriggeredAlert alert) {
        IAlertRule rule = alert.getAlertRule();
        AutomaticRuleNames kind = AutomaticRuleNames.fromRuleName(rule.getRuleName());
        switch (kind) {
            case LEGACY_RULE_DAILY:
                return String.format(context.getString(R.string.AlarmsScreen_Title_CustomDailyAlert),
                        DataFormatter.format(context, rule.getThresholdAsByteCount()));
            case LEGACY_RULE_PLAN_LOWER:
            case LEGACY_RULE_PLAN_UPPER:
                return String.format(context.getString(R.string.AlarmsScreen_Title_CustomCycleAlert),
                        DataFormatter.format(context, rule.getThresholdAsByteCount()));
            case AUTOMATIC_RULE_PLAN_THRESHOLD:
                return String.format(context.getString(R.string.AlarmsScreen_Title_90PercentOfLimit), String.format("%d%%", 90));
            case AUTOMATIC_RULE_DAILY:
                return context.getString(R.string.AlarmsScreen_Title_DailyBudgetReached);
            case AUTOMATIC_RULE_PLAN_FORECAST:
                return context.getString(R.string.AlarmsScreen_Title_ForecastUsageWarning);
            case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                return context.getString(R.string.Alarm_Title_LotsOfDataLeft);
            case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                return context.getString(R.string.AlarmsScreen_Title_BillCycleSummary);
            case AUTOMATIC_RULE_PLAN:
            default:
                return context.getString(R.string.AlarmsScreen_Title_PlanLimitReached);
        }
    }

    /** The message format filled in with the byte count as the screens show it. */
    public static String formatMessage(Context context, ITriggeredAlert alert, String format, long bytes) {
        return String.format(format, DataFormatter.format(context, bytes));
    }
}
