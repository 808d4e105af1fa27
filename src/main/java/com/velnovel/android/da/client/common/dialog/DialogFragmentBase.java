package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.velnovel.android.da.client.common.interfaces.IAbstractBaseDialogDelegate;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * This is the base class for instances of the Android DialogFragment that are used throughout this application
 */
public class DialogFragmentBase extends DialogFragment {

	/**
	 * Factory Methods
	 */

	/**
	 * Creates a new instance of a DialogFragmentBase of the specified DialogType
	 * @param dialogType_ IN the dialog type to instantiate
	 * @return dialog DialogFragmentBase sub-class fragment
	 */
	public static DialogFragmentBase create(DialogType dialogType_) {

		// Button orientation 1 is the default for every factory except createWithoutButtons, which
		// passes 0.
		return createWithOptions(dialogType_, null, 1, null);
	}
	
	/**
	 * Creates a new instance of a DialogFragmentBase of the specified DialogType using button orientation 0
	 * @param dialogType_ IN the dialog type to instantiate
	 * @return dialog DialogFragmentBase sub-class fragment
	 */
	public static DialogFragmentBase createWithoutButtons(DialogType dialogType_) {

		return createWithOptions(dialogType_, null, 0, null);
	}

	/**
	 * Creates a new instance of a DialogFragmentBase of the specified DialogType
	 * @param dialogType_ IN the dialog type to instantiate
	 * @param planModeType_ IN the plan mode type for this the dialog being created
	 * @return dialog DialogFragmentBase sub-class fragment
	 */
	public static DialogFragmentBase create(DialogType dialogType_, PlanModeTypeEnum planModeType_) {

		return createWithOptions(dialogType_, planModeType_, 1, null);
	}

	/**
	 * Creates a new instance of a DialogFragmentBase of the specified DialogType
	 * @param dialogType_ IN the dialog type to instantiate
	 * @param arguments IN the arguments to add the dialog options to, or null
	 * @return dialog DialogFragmentBase sub-class fragment
	 */
	public static DialogFragmentBase create(DialogType dialogType_, Bundle arguments) {

		return createWithOptions(dialogType_, null, 1, arguments);
	}

	/**
	 * Creates a new instance of a DialogFragmentBase of the specified DialogType
	 * @param dialogType_ IN the dialog type to instantiate
	 * @param planModeType_ IN the plan mode type for this the dialog being created
	 * @param buttonOrientation_ IN the button style
	 * @param arguments IN the arguments to add the dialog options to, or null
	 * @return dialog DialogFragmentBase sub-class fragment
	 */
	public static DialogFragmentBase createWithOptions(DialogType dialogType_, PlanModeTypeEnum planModeType_, int buttonOrientation_, Bundle arguments) {


		// A caller-supplied bundle is modified in place. The type and orientation keys overwrite
		// any existing values.
		if(arguments == null) {
			arguments = new Bundle();
		}

		// The enum name is stored so getDialogType can rebuild it with valueOf. Renaming a
		// DialogType constant breaks restoring dialogs created under the old name.
		arguments.putString("ARG_DIALOG_TYPE", dialogType_.name());
		arguments.putInt("button_orientation", buttonOrientation_);

		// The plan mode is only stored when given, so getPlanModeType returns null for dialogs
		// created without one.
		if(planModeType_ != null) {
			arguments.putParcelable("ARG_PLAN_MODE_TYPE", planModeType_);
		}

		// Create the DialogFragmentBase according to type
		DialogFragmentBase dialogFragment;
		// Each subclass's newInstance casts the result of create to its own class. Mapping a type
		// to a different class causes a ClassCastException there. Unlisted types get a plain
		// DialogFragmentBase.
		switch (dialogType_) {
			//Onboard
			case OnBoardingNoPlanConfigured:
				dialogFragment = new SettingMobilePlanDialog();
				break;
			case OnBoardingNoStartDateConfigured:
				dialogFragment = new NoStartDateDialog();
				break;
			case OnBoardingAllSet:
				dialogFragment = new OnBoardingAllSetDialog();
				break;
			case AbandonSharePlan:
				dialogFragment = new LeaveGroupConfirmDialog();
				break;
			case ClearPlanConfirmationDialog:
				dialogFragment = new ClearPlanConfirmationDialog();
				break;
			case AlarmDialog:
				dialogFragment = new AlarmDialog();
				break;
			case DatabaseMigrationProgressDialog:
				dialogFragment = new DatabaseMigrationDialog();
				break;
			case DatePickerDialog:
				dialogFragment = new StartDatePickerDialog();
				break;
			case DateRenewalPickerDialog:
				dialogFragment = new PeriodPickerDialog();
				break;
			case EnableDataDialog:
				dialogFragment = new EnableDataAlertDialog();
				break;
			case GPSDisabledDialog:
				dialogFragment = new LocationSettingsDialog();
				break;
			case HourPickerDialog:
				dialogFragment = new HourPickerDialogFragment();
				break;
			case LoadingSpinner:
				dialogFragment = new LoadingSpinnerDialog();
				break;
			case NewThemeDialog:
				dialogFragment = new ThemeNoticeDialog();
				break;
			case NoInternetDialog:
				dialogFragment = new NoInternetDialog();
				break;
			case PersistentNotificationDialog:
				dialogFragment = new PersistentNotificationDialog();
				break;
			case PlanNotSetDialog:
				dialogFragment = new PlanNotSetDialog();
				break;
			case RoamingMapDialog:
				dialogFragment = new LocationBasedUsageDialog();
				break;
			case SharedPlanEnterNameDialog:
				dialogFragment = new SharedPlanNameDialog();
				break;
			case SharedPlanLeaveToOptOutDialog:
				dialogFragment = new LeaveToOptOutDialog();
				break;
			case SharedPlanOptInToJoinDialog:
				dialogFragment = new SharedPlanOptInToJoinDialog();
				break;
			case SharedPlanPinNotRecognisedDialog:
				dialogFragment = new SharedPlanPinNotRecognisedDialog();
				break;
			case SharedPlanServerErrorDialog:
				dialogFragment = new SharedPlanServerErrorDialog();
				break;
			case Simple:
				dialogFragment = new SimpleDialog();
				break;
			case SharedPlanRemovePlanIfPickingMobileDialog:
				dialogFragment = new SharedPlanRemovePlanIfPickingMobileDialog();
				break;
			case SharedPlansAvailableDialog:
				dialogFragment = new SharedPlansAvailableDialog();
				break;
			case SharedPlanWarningDialog:
				dialogFragment = new SharedPlanWarningDialog();
				break;
			case UpgradeWidgetDialog:
				dialogFragment = new UpgradeWidgetDialog();
				break;
			case RateTheAppDialog:
				dialogFragment = new RateAppDialog();
				break;
			case MissingDataDialog:
				dialogFragment = new MissingDataDialog();
				break;
			case PingCarrierDialog:
				dialogFragment = new PingCarrierDialog();
				break;
			case AlreadyPartOfAPlanDialog:
				dialogFragment = new AlreadyPartOfAPlanDialog();
				break;
			case ZeroRatingAvailableDialog:
				dialogFragment = new ZeroRatingAvailableDialog();
				break;
			case ResetZeroRatedAppsDialog:
				dialogFragment = new ZeroRatedWarningDialog();
				break;
			case ZendeskErrorDialog:
				dialogFragment = new ZendeskErrorDialog();
				break;	
			case ZendeskConfirmationDialog:
				dialogFragment = new ZendeskConfirmationDialog();
				break;
			case ShowSurveyDialog:
				dialogFragment = new ShowSurveyDialog();
				break;
			case UsagePermissionDialog:
				dialogFragment = new DataPermissionDialog();
				break;
			case LocationPermissionDialog: 
				dialogFragment = new LocationPermissionDialog();
				break;
			case DataAllocationDialog:
				dialogFragment = new DataAllocationDialog();
				break;
			case NewSharedPlanDeviceDialog:
				dialogFragment = new NewDeviceJoinedDialog();
				break;
			case OnBoardingRoamingWarningDialog:
				dialogFragment = new CurrentlyRoamingDialog();
				break;
			case MyPlansRoamingWarningDialog:
				dialogFragment = new SharePlanRoamingDialog();
				break;
			case DataAllocationChangeNoSaveDialog:
				dialogFragment = new DataAllocationChangeNoSaveDialog();
				break;
			case SharedPlanNoLongerInGroupDialog:
				dialogFragment = new DeviceRemovedDialog();
				break;
			case ErrorGenericDialogFragment:
				dialogFragment = new ErrorDialog();
				break;
			case SharedPlanRemoveMemberConfirmationDialog:
				dialogFragment = new RemoveDeviceDialog();
				break;
			default:
				dialogFragment = new DialogFragmentBase();
		}

		// Set the arguments
		dialogFragment.setArguments(arguments);

		// Return the DialogFragmentBase
		return dialogFragment;
	}

	/**
	 * Base Fragment Instance Members
	 */

	// Used to store the DialogType for this Fragment (retrieved from the arguments)
	protected DialogType dialogType;
	protected PlanModeTypeEnum planModeType;
	protected Bundle arguments;

	// The delegate that is notified when this dialog is dismissed
	protected IAbstractBaseDialogDelegate delegate;
	protected Dialog dialog;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Prefer the saved state over the original arguments
		if (savedInstanceState != null) {

			// When recreated, the saved bundle is merged over the original arguments for getArgs.
			// Values not saved into it keep their original argument values.
			arguments = new Bundle();
			if (getArguments() != null) {
				arguments.putAll(getArguments());
			}
			arguments.putAll(savedInstanceState);
		}

		// A plain Dialog on the current activity; subclasses fill in the content after calling
		// this.
		dialog = new Dialog(getActivity());
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			// If the activity does not implement the delegate interface, only a warning is logged.
			// delegate stays null and dismissals go unreported.
			delegate = (IAbstractBaseDialogDelegate) activity;
		}
		catch (ClassCastException e) {

			Log.w("BaseDialogFragment", "Activity must implement IAbstractBaseDialogDelegate!");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (delegate != null) {
			// The delegate is notified through onAdded on every dismissal, after the base
			// fragment's own handling.
			delegate.onAdded(this);
		}
	}

	/**
	 * This method returns the DialogType for this instance of DialogFragmentBase
	 * @return dialogType DialogType attached to this fragment (or Simple if one is not set)
	 */
	public final DialogType getDialogType() {

		if (dialogType == null) {

			// A missing type falls back to Simple. A stored name with no matching constant makes
			// valueOf throw IllegalArgumentException. The result is cached after the first call.
			dialogType = DialogType.valueOf(getArgs().getString("ARG_DIALOG_TYPE", DialogType.Simple.name()));
		}

		return dialogType;
	}

	public final PlanModeTypeEnum getPlanModeType() {

		if (planModeType == null) {

			// A null result is not cached, so the bundle is read again on every call until a value
			// is present.
			planModeType = getArgs().getParcelable("ARG_PLAN_MODE_TYPE");
		}

		return planModeType;
	}

	protected final Bundle getArgs() {

		if(arguments == null) {

			// Falls back to the fragment arguments only if onCreateDialog has not already
			// substituted the saved state.
			arguments = getArguments();
		}

		return arguments;
	}
}
