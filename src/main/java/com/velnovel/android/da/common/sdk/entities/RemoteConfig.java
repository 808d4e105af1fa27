package com.velnovel.android.da.common.sdk.entities;

/**
 * Server-driven switches of the screens: which onboarding surveys to run, how the survey start
 * page reads, and how the usage-access permission is asked for.
 */
public class RemoteConfig
{
    private int           mOnboardingQuestionnaireNewUserSurveyID;
    private final int     mOnboardingQuestionnaireExistingUserSurveyID;
    private final boolean mShowSurveyToExistingUsers;
    private final int     mUsagePermissionPopupVersion;
    private final int     mAppsWithoutUsageAccessStyle;
    private final boolean mAppUsageAccessSkipSecondPopup;
    private final boolean mSuppressUsageAccessPrompt;
    private final int     mUsagePermissionSummaryNotificationStyle;
    private final int     mStartSurveyTitleID;
    private final int     mStartSurveyDescriptionID;
    private final int     mStartSurveyButtonTextID;

    public RemoteConfig(int onboardingQuestionnaireNewUserSurveyID, int onboardingQuestionnaireExistingUserSurveyID,
            boolean showSurveyToExistingUsers, int usagePermissionPopupVersion, int appsWithoutUsageAccessStyle,
            boolean appUsageAccessSkipSecondPopup, boolean suppressUsageAccessPrompt,
            int usagePermissionSummaryNotificationStyle, int startSurveyTitleID, int startSurveyDescriptionID,
            int startSurveyButtonTextID)
    {
        mOnboardingQuestionnaireNewUserSurveyID = onboardingQuestionnaireNewUserSurveyID;
        mOnboardingQuestionnaireExistingUserSurveyID = onboardingQuestionnaireExistingUserSurveyID;
        mShowSurveyToExistingUsers = showSurveyToExistingUsers;
        mUsagePermissionPopupVersion = usagePermissionPopupVersion;
        mAppsWithoutUsageAccessStyle = appsWithoutUsageAccessStyle;
        mAppUsageAccessSkipSecondPopup = appUsageAccessSkipSecondPopup;
        mSuppressUsageAccessPrompt = suppressUsageAccessPrompt;
        mUsagePermissionSummaryNotificationStyle = usagePermissionSummaryNotificationStyle;
        mStartSurveyTitleID = startSurveyTitleID;
        mStartSurveyDescriptionID = startSurveyDescriptionID;
        mStartSurveyButtonTextID = startSurveyButtonTextID;
    }

    /**
     * -1 when no survey is run for new users.
     */
    public int getOnboardingQuestionnaireNewUserSurveyID()
    {
        return mOnboardingQuestionnaireNewUserSurveyID;
    }

    public void setOnboardingQuestionnaireNewUserSurveyID(int surveyID)
    {
        mOnboardingQuestionnaireNewUserSurveyID = surveyID;
    }

    /**
     * -1 when no survey is run for existing users.
     */
    public int getOnboardingQuestionnaireExistingUserSurveyID()
    {
        return mOnboardingQuestionnaireExistingUserSurveyID;
    }

    public boolean showSurveyToExistingUsers()
    {
        return mShowSurveyToExistingUsers;
    }

    public int getUsagePermissionPopupVersion()
    {
        return mUsagePermissionPopupVersion;
    }

    public int getAppsWithoutUsageAccessStyle()
    {
        return mAppsWithoutUsageAccessStyle;
    }

    public boolean getAppUsageAccessSkipSecondPopup()
    {
        return mAppUsageAccessSkipSecondPopup;
    }

    /** Suppresses both the usage-access prompt and its automatic popup. */
    public boolean isSuppressAutoUsageAccessPopup()
    {
        return mSuppressUsageAccessPrompt;
    }

    public int getUsagePermissionSummaryNotificationStyle()
    {
        return mUsagePermissionSummaryNotificationStyle;
    }

    public int getStartSurveyTitleID()
    {
        return mStartSurveyTitleID;
    }

    public int getStartSurveyDescriptionID()
    {
        return mStartSurveyDescriptionID;
    }

    public int getStartSurveyButtonTextID()
    {
        return mStartSurveyButtonTextID;
    }
}
