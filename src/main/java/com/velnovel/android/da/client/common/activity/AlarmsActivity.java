package com.velnovel.android.da.client.common.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.AlertRuleView;
import com.velnovel.android.da.client.common.onboarding.AlertRulesFragment;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of one plan (extras PlanType, a Parcelable PlanModeTypeEnum, and Shared; the mobile
 * plan without them): its rules as switchable rows (AlertRulesFragment), and a row to add a custom
 * alarm at a data amount, for the plan period or per day. Changes are saved through the engine.
 */
public class AlarmsActivity extends DrawerActivity implements AlertRuleView {

    private AlertRulesFragment alertRulesFragment;
    private View customAlarmsRow;
    private PlanModeTypeEnum planModeType;
    private boolean isShared;
    private IPlanConfig planConfig;
    private final List<IAlertRule> alertRules = new ArrayList<IAlertRule>();

    public AlarmsActivity() {
        this(false);
    }

    /**
     * @param drawerIndicator true for the drawer's screen; false shows the up arrow instead
     */
    AlarmsActivity(boolean drawerIndicator) {
        super(R.string.Title_MyAlarms, true, drawerIndicator, R.layout.alarms, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PlanModeTypeEnum type = getIntent().getParcelableExtra("PlanType");
        planModeType = (type == null) ? PlanModeTypeEnum.Mobile : type;
        isShared = getIntent().getBooleanExtra("Shared", false);

        alertRulesFragment = AlertRulesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, alertRulesFragment).commit();

        customAlarmsRow = RowViewFactory.createCustomAlarmsRow(this, getLayoutInflater());
        customAlarmsRow.setVisibility(View.GONE);
        customAlarmsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomAlarmDialog();
            }
        });
        ((ViewGroup) findViewById(R.id.custom_alarm_container)).addView(customAlarmsRow);
    }

    @Override
    protected final void refetchAllUsage() {
        reloadAlerts();
        setLoading(false);
    }

    // ////////////////// ALERT RULE VIEW //////////////////

    @Override
    public final void reloadAlerts() {
        alertRules.clear();
        if (isShared) {
            final SharedPlanPlanConfig sharedPlan = syncFetchSharedPlanConfigForPlanModeType(planModeType);
            planConfig = sharedPlan;
            if (sharedPlan != null) {
                alertRules.addAll(syncFetchSharedPlanAlertRulesForSharedPlan(sharedPlan));
            }
        } else {
            final List<PlanConfig> plans = syncFetchPlanByType(planModeType);
            planConfig = plans.isEmpty() ? null : plans.get(0);
            if (planConfig != null) {
                alertRules.addAll(syncFetchAlertRulesForPlan((PlanConfig) planConfig));
            }
        }
        alertRulesFragment.buildRuleViews();
        // The engine keeps custom rules for private plans only.
        customAlarmsRow.setVisibility(!isShared && isAlertActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setAlertEnabled(IAlertRule rule, boolean enabled) {
        rule.setEnabled(enabled);
        if (rule instanceof SharedPlanAlertRule) {
            syncUpdateSharedPlanAlertRuleForSharedPlan((SharedPlanAlertRule) rule);
        } else {
            syncUpdateAlertRuleForPlan((AlertRule) rule);
        }
    }

    /**
     * Rules apply only to a configured plan; an unconfigured plan's rows are shown disabled.
     */
    @Override
    public final boolean isAlertActive() {
        return planConfig != null && planConfig.getIsConfigured();
    }

    @Override
    public final List<IAlertRule> getAlertRules() {
        return alertRules;
    }

    @Override
    public final PlanModeTypeEnum getPlanModeType() {
        return planModeType;
    }

    // ////////////////// CUSTOM ALARMS //////////////////

    private void showCustomAlarmDialog() {
        final View content = getLayoutInflater().inflate(R.layout.dialog_custom_alarm, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.AlarmsScreen_Title_SetCustomAlarms)
                .setView(content)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final boolean gigabytes = ((RadioGroup) content.findViewById(R.id.custom_alarm_unit)).getCheckedRadioButtonId() == R.id.custom_alarm_gb;
                        final long threshold = DataFormatter.parse(((EditText) content.findViewById(R.id.custom_alarm_amount)).getText().toString(),
                                gigabytes ? DataFormatter.Gibibyte : DataFormatter.Mebibyte);
                        if (threshold > 0) {
                            addCustomAlarm(threshold, ((CheckBox) content.findViewById(R.id.custom_alarm_daily)).isChecked());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Adds an enabled custom rule: a daily one counts each calendar day, the other the plan's
     * period, like the automatic daily and plan rules.
     */
    private void addCustomAlarm(long threshold, boolean daily) {
        final AlertRule rule = new AlertRule();
        rule.setRuleName(AutomaticRuleNames.getRuleName(planConfig, daily ? AutomaticRuleNames.LEGACY_RULE_DAILY : AutomaticRuleNames.LEGACY_RULE_PLAN_UPPER));
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
        rule.setPlanConfig(planConfig);
        rule.setIntervalType(daily ? IntervalTypeEnum.Daily : planConfig.getIntervalType());
        rule.setInterval(daily ? 1 : planConfig.getIntervalCount());
        rule.setIsAlignedToPlan(!daily);
        rule.setThreshold(threshold);
        rule.setEnabled(true);
        syncAddAlertRuleToPlan(rule);
        reloadAlerts();
    }
}
