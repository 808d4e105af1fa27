package com.velnovel.android.da.common.util;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * Kinds of alert rule. A rule's stored name is its plan mode and kind ("Mobile_AUTOMATIC_RULE_DAILY"),
 * so each plan mode has one rule of each automatic kind. The LEGACY kinds are the user's custom
 * rules; a name that names no kind is read as a custom plan rule.
 */
public enum AutomaticRuleNames {
    LEGACY_RULE_DAILY,
    LEGACY_RULE_PLAN_LOWER,
    LEGACY_RULE_PLAN_UPPER,
    AUTOMATIC_RULE_DAILY,
    AUTOMATIC_RULE_PLAN,
    AUTOMATIC_RULE_PLAN_THRESHOLD,
    AUTOMATIC_RULE_PLAN_FORECAST,
    AUTOMATIC_RULE_PLAN_LOTS_OF_DATA,
    AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY;

    private static final char SEPARATOR = '_';

    public static String buildRuleName(PlanModeTypeEnum planModeType, AutomaticRuleNames ruleName) {
        return planModeType.name() + SEPARATOR + ruleName.name();
    }

    public static String getRuleName(IPlanConfig planConfig, AutomaticRuleNames ruleName) {
        return buildRuleName(planConfig.getPlanModeType(), ruleName);
    }

    public static AutomaticRuleNames fromRuleName(String ruleName) {
        if (ruleName != null) {
            String kind = ruleName.substring(ruleName.indexOf(SEPARATOR) + 1);
            for (AutomaticRuleNames value : values()) {
                if (value.name().equals(kind)) {
                    return value;
                }
            }
        }
        return LEGACY_RULE_PLAN_UPPER;
    }

    public static boolean isAutomatic(String ruleName) {
        return fromRuleName(ruleName).name().startsWith("AUTOMATIC_");
    }
}
