package com.velnovel.android.da.client.common.activity;

import android.content.Intent;

import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.date.ConfigBroadcaster;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.common.preferences.RateAppPreference;

/**
 * Defines common functionality needed by activities which occur during setup
 */
public abstract class SetupActivity extends DrawerActivity implements ConfigBroadcaster.ConfigListener {

	//region Properties

	private int onboardingSurveyId = -1;

	//endregion

	//region Constructors

	public SetupActivity(int titleResourceId, boolean usesDataUsage, boolean usesTimeOperator,
							int contentViewResourceId, boolean usesProgressBar) {
		super (titleResourceId, usesDataUsage, usesTimeOperator, contentViewResourceId, usesProgressBar);
	}

	//endregion

	//region Activity Methods

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with addListener in proceedWhenReady, so a paused screen does not receive
		// onConfigReady.
		RemoteConfigLoader.removeListener(this);
		// Hides the message shown while waiting for the remote config.
		setDataDisabledMsgDisplayed(false);
	}

	//endregion

	//region Abstract Methods Called By Base Class

	/**
	 * Return true while the remote config has not been loaded yet
	 */
	@Override
	protected final boolean usesSharedPlanAlerts() {
		new StringBuilder("shouldWaitForLeanplum? ").append(!RemoteConfigLoader.isReady());

		return !RemoteConfigLoader.isReady();
	}

	//endregion

	//region ConfigListener methods

	@Override
	public void onConfigReady() {
		// The remote config is now loaded, so the waiting message is cleared and the survey id can
		// be read from it.
		setDataDisabledMsgDisplayed(false);
		this.loadOnboardingSurveyId();
	}

	//endregion

	//region Public Methods

	/**
	 * Marks onboarding as complete and stores whether usage limits were set.
	 */
	protected final void markOnboardingComplete(boolean usageLimitsSet) {

		syncUpdatePreference("ONBOARDING_COMPLETE", "1");

		preferencesEditor.putBoolean(RateAppPreference.KEY_USAGE_LIMITS_SET, usageLimitsSet).commit();

		preferencesEditor.putBoolean("firstTimeLoaded", false).commit();
	}

	/**
	 * Returns false and waits for the remote config when it has not been loaded yet.
	 */
	protected final boolean proceedWhenReady() {

		boolean shouldBlock = false;
		// While the config is not loaded, the message stays up and the listener is registered;
		// onConfigReady later loads the survey id. The caller gets false and should not move on
		// yet.
		if(usesSharedPlanAlerts()) {
			shouldBlock = true;
			setDataDisabledMsgDisplayed(true);
			RemoteConfigLoader.addListener(this);
		} else {
			this.loadOnboardingSurveyId();
		}

		return !shouldBlock;
	}

	/**
	 * Picks up the onboarding survey if it has not been presented yet.
	 */
	private void loadOnboardingSurveyId() {
		// The id stays -1 when the survey was already presented or a data upgrade is required, so
		// launchNextScreen falls through to the Summary. Boolean.valueOf gives true only for
		// "true", ignoring case.
		if(!Boolean.valueOf(syncFetchPreference("on_boarding_survey_presented", "false"))
				&& !isReturningUser()) {
			onboardingSurveyId = RemoteConfigLoader.getRemoteConfig().getOnboardingQuestionnaireNewUserSurveyID();
		}
	}

	/**
	 * Opens the onboarding survey if there is one, else the Summary.
	 */
	protected final void launchNextScreen() {
		Intent intent;
		// The survey server is one of the services a suppressed install does without.
		boolean clearStack = onboardingSurveyId > 0 && !areServicesSuppressed();
		if(clearStack) {
			intent = new Intent(this, ActivityType.Survey.activityClass);
			// The survey id is saved under this key before the survey is started.
			preferencesEditor.putInt("OnboardingQuestionnaireSurveyID", onboardingSurveyId).commit();
		} else {
			intent = new Intent(this, ActivityType.Summary.activityClass);
			intent.putExtra("activity_drawer_id", ActivityType.fromActivityClassName(ActivityType.Summary.activityClass.getName()).displayName);
		}

		// CLEAR_TASK with NEW_TASK drops the existing task, so the setup screens are not left
		// behind the next screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | //reuse existing instances
				Intent.FLAG_ACTIVITY_CLEAR_TOP | //clear above anything existing.
				Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	//endregion

}
