/*
 * Lists identifiers for the app's dialogs as plain constants with no fields or methods, so name()
 * and ordinal() are all each one carries.
 */
package com.velnovel.android.da.client.common.dialog;

/**
 * name() returns the identifier exactly as spelled here (for example "Simple"), and ordinal()
 * follows declaration order, so renaming or inserting a constant changes those values for every
 * later one.
 */
public enum DialogType {
    AlarmDialog,

    ClearPlanConfirmationDialog,

    PlanNotSetDialog,

    DatePickerDialog,

    HourPickerDialog,

    DateRenewalPickerDialog,

    EnableDataDialog,

    PersistentNotificationDialog,

    RoamingMapDialog,

    GPSDisabledDialog,

    NewThemeDialog,

    RenewalDialog,

    // OnBoarding Screens:
    OnBoardingNoPlanConfigured, OnBoardingNoStartDateConfigured, OnBoardingAllSet, NoInternetDialog, DatabaseMigrationProgressDialog,

    SharedPlanOptInToJoinDialog,

    SharedPlanLeaveToOptOutDialog,

    SharedPlanEnterNameDialog,

    SharedPlanPinNotRecognisedDialog,

    SharedPlanServerErrorDialog,

    Simple,

    LoadingSpinner,

    AbandonSharePlan,

    SharedPlanRemovePlanIfPickingMobileDialog,

    SharedPlansAvailableDialog,

    SharedPlanWarningDialog,

    UpgradeWidgetDialog,

    RateTheAppDialog,

    MissingDataDialog,

    PingCarrierDialog,

    AlreadyPartOfAPlanDialog,

    ZeroRatingAvailableDialog,

    ZeroRatedTimeSlotHourPickerDialog,

    ResetZeroRatedAppsDialog,

    ZendeskErrorDialog,

    ShowSurveyDialog,

    UsagePermissionDialog,

    LocationPermissionDialog,

    DataAllocationDialog, NewSharedPlanDeviceDialog, ZendeskConfirmationDialog,

    OnBoardingRoamingWarningDialog,

    MyPlansRoamingWarningDialog,

    DataAllocationChangeNoSaveDialog,

    SharedPlanNoLongerInGroupDialog, SharedPlanRemoveMemberConfirmationDialog, ErrorGenericDialogFragment

}
