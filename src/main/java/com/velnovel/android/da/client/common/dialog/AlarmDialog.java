/*
 * Shows the alarm for a triggered alert. newInstance stores the alert in the fragment arguments
 * under "BundledTriggerAlert", as either its shared-plan or its plain concrete type.
 * onCreateDialog reads it back, preferring the saved-state bundle when one is given. It then
 * copies fields from the alert's rule, picks a body template from the automatic rule name and the
 * plan mode, and picks a number for AlertMessageFormatter to put into that template. The dialog
 * has Adjust and OK buttons.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.util.AlertMessageFormatter;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.daq.R;

/**
 * This class is an Android DialogFragment that acts as an alarm dialog to be displayed when a Threshold (or Alarm) is triggered.
 */
public final class AlarmDialog extends BaseDialogFragment {

	// Used to keep track of the triggered alarm that generated this notification
	private ITriggeredAlert triggeredAlert;
	/**
	 * Set from the alert's rule each time onCreateDialog runs.
	 */
	private int alarmRuleId;
	private boolean notAlignedToPlan;
	private PlanModeTypeEnum planModeType;
	/**
	 * Used as the formatted number when the rule name falls to the default branch.
	 */
	private long threshold;
	/**
	 * Creates a new instance of a AlarmDialog
	 * @param triggeredAlert Parcelable ITriggeredAlert body object
	 * @return dialog AlarmDialog dialog fragment
	 */
	public static AlarmDialog newInstance(ITriggeredAlert triggeredAlert) {

		// Create a DialogFragment instance
		AlarmDialog dialog = (AlarmDialog) create(DialogType.AlarmDialog);

		// Add arguments
		Bundle args = dialog.getArguments();
		// The rule's shared flag picks the concrete Parcelable type; an alert whose class does not
		// match its flag throws ClassCastException at the cast.
		if(triggeredAlert.getAlertRule().getPlanConfig().getIsShared()) {

			args.putParcelable("BundledTriggerAlert", (SharedPlanTriggeredAlert) triggeredAlert);
		}
		else {

			args.putParcelable("BundledTriggerAlert", (TriggeredAlert) triggeredAlert);
		}

		dialog.setArguments(args);

		// Return the fragment
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Get the arguments (the body)
		Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
		// The key must match the one written in newInstance, or the alert is null and the next
		// line throws.
		triggeredAlert = args.getParcelable("BundledTriggerAlert");

		// Get the properties off of the triggered alert
		IAlertRule alertRule = triggeredAlert.getAlertRule();
		alarmRuleId = alertRule.getId();
		notAlignedToPlan = !alertRule.getIsAlignedToPlan();
		planModeType = alertRule.getPlanConfig().getPlanModeType();
		threshold = alertRule.getThreshold();
		
		// Set up the header
		String headerText = AlertMessageFormatter.formatTitle(getActivity().getApplicationContext(), triggeredAlert);
		
		setTitle(headerText);
		
		// Set up the body
		String bodyText = "";
		long param;
		IAlertRule rule = triggeredAlert.getAlertRule();
		// Computed for every alert, but only the lots-of-data branch adds it to the number shown.
		long rollover = PlanConfigDurationCalculator.calculate(rule.getPlanConfig(), DataAssistantApplication.getSyncService());
		
		switch (AutomaticRuleNames.fromRuleName(triggeredAlert.getAlertRule().getRuleName())){
		
			case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
			{
				// The description holds the signed carry-over; negative means the cycle ended over
				// the limit. For example, "-500" picks the over-limit template with param 500,
				// while an unparsable description gives 0 and the completed-cycle template.
				long carryOver = parseDescriptionThreshold(triggeredAlert);
				param = Math.abs(carryOver);
				if(rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
					if(carryOver < 0) {				
						bodyText = resources.getString(R.string.Notification_LastBillingCycleCompletedOverLimit_Format);
					}
					else {
						bodyText = resources.getString(R.string.YouJustCompletedBillingCycle_Format);
					}
				}
				else {
					if(carryOver < 0) {				
						bodyText = resources.getString(R.string.Notification_LastBillingCycleCompletedOverLimit_Format);
					}
					else {
						bodyText = resources.getString(R.string.YouJustCompletedBillingCycle_Format);
					}	
				}
				break;
			}
			case AUTOMATIC_RULE_PLAN_FORECAST:
			{
				if(rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
					bodyText = resources.getString(R.string.AutoTriggeredNotification_Message_MobileForecastUsage);
				}
				else {
					bodyText = resources.getString(R.string.AutoTriggeredNotification_Message_RoamingForecastUsage);
				}
				// The forecast value is taken from the description as written, with no rollover
				// added.
				param = parseDescriptionThreshold(triggeredAlert);
				break;				
			}
			case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
			{
				// For example, description "200" with a rollover of 50 shows 250.
				param = parseDescriptionThreshold(triggeredAlert) + rollover;
				if(rule.getPlanConfig().getPlanModeType()== PlanModeTypeEnum.Mobile) {
					bodyText = resources.getString(R.string.Notification_LotsOfDataLeft_Format);
				}
				else {
					bodyText = resources.getString(R.string.Notification_LotsOfDataLeft_Format);
				}
				break;
			}
			default:
			{
				// A plan mode outside these three cases leaves bodyText as the empty string, so
				// the message is formatted from an empty template.
				switch (planModeType){
					case Mobile:
						bodyText = resources.getString(R.string.Notification_MobileUsageExceededAlert);
						break;
					case Roaming:
						bodyText = resources.getString(R.string.Notification_RoamingUsageExceededAlert);
						break;
					case Wifi:
						bodyText = resources.getString(R.string.Notification_WiFiUsageExceededAlert);
						break;
				}
				// The default branch shows the rule's own threshold rather than a number parsed
				// from the description.
				param = threshold;
				break;
			}	
				
		}
		
		// The chosen template and param go to AlertMessageFormatter together, so each template
		// must fit a single numeric value.
		setMessage(bodyText != null ? AlertMessageFormatter.formatMessage(getActivity().getApplicationContext(), triggeredAlert, bodyText, param) : null);
		
		// Set up the displayed buttons
		setLeftButtonText(resources.getString(R.string.Adjust));
		setRightButtonText(resources.getString(R.string.OK));


		// Return the dialog
		return dialog;
	}

	/**
	 * Parses the description as a base-10 long. A null, empty or non-numeric description raises
	 * NumberFormatException, which is logged, and 0 is returned instead.
	 */
	private static long parseDescriptionThreshold(ITriggeredAlert triggeredAlert) {

		long threshold = 0;
		try {

			threshold = Long.parseLong(triggeredAlert.getDescription(), 10);
		}
		catch (NumberFormatException e) {

			Logger.log("AlarmDialogFragment", "Caught an exception when converting description to a long. ex: " + e.getMessage());
		}

		return threshold;
	}
}
