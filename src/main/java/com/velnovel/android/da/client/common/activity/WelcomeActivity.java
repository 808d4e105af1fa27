/*
 * Runs the first onboarding screen. It shows a terms fragment, records whether the terms are
 * accepted and which path the user picked, and then moves on to plan setup, the shared-plan join
 * screen or the next screen. onCreate passes the shared-plan PIN and the stored acceptance flag to
 * the fragment. The ViewRefreshable callbacks map to steps: setViewEnabled sets acceptance,
 * refreshView picks mobile-plan setup, and resetView offers a carrier or no-plan dialog whose
 * update picks tracking without a plan. onScreenShown, onConfigReady and selectOption all call
 * advanceOnboarding, which acts only when every one of its conditions holds.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.PingCarrierDialog;
import com.velnovel.android.da.client.common.interfaces.DataChangeListener;
import com.velnovel.android.da.client.common.interfaces.ViewRefreshable;
import com.velnovel.android.da.client.common.onboarding.WelcomeFragment;
import com.velnovel.android.da.common.util.CollectionUtils;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.List;

public class WelcomeActivity extends SetupActivity implements ViewRefreshable, DataChangeListener {

    private static final boolean showTitle = true;
    private static final boolean showBackButton = false;
    private static final boolean showSkipButton = false;

    private String sharedPlanPin;
    private WelcomeFragment termsFragment;
    private boolean acceptedTerms = false;
    /**
     * The path the user chose. advanceOnboarding acts only while this is not Unselected, and it is
     * reset on resume, in setViewEnabled and after each advance that passes the gate.
     */
    private OnboardingStep selectedOption = OnboardingStep.Unselected;
    private boolean carrierRequested = false;
    /**
     * Makes sure the terms-screen event is tracked at most once per activity instance.
     */
    private boolean showTosEvent = true;
    /**
     * Null until onFetchedCarrierDetails delivers the list, and onScreenShown keeps requesting it
     * while it is null. It decides which dialog resetView shows.
     */
    private List<Carrier> carriers;

    public WelcomeActivity() {
        super(R.string.Title_About, showBackButton, showSkipButton, R.layout.phone_layout_empty_no_scroll, showTitle);
        drawerEnabled = true;
        toolbarEnabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the rest of the setup below still runs for
        // this instance.
        if (preferences.getBoolean("ONBOARDING_COMPLETE", false)) {
            startActivity(new Intent(this, SummaryActivity.class));
            finish();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sharedPlanPin = extras.getString("ARG_SHARED_PLAN_PIN");
        }

        new StringBuilder("mSharedPlanPin: ").append(sharedPlanPin);

        getSupportActionBar().hide();

        termsFragment = new WelcomeFragment();
        // Seeded from the stored flag so that an acceptance given earlier counts without the user
        // accepting again.
        acceptedTerms = preferences.getBoolean("SENT_ACCEPTED_TERMS_OF_USE", false);

        Bundle args = new Bundle();
        args.putString("ARG_SHARED_PLAN_PIN", sharedPlanPin);
        args.putBoolean("SENT_ACCEPTED_TERMS_OF_USE", acceptedTerms);
        termsFragment.setArguments(args);

        // replace leaves this fragment as the only content in the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, termsFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        RemoteConfigLoader.initialize(getApplication());
        // Clearing the choice on resume means a path picked before leaving does not advance on its
        // own when the user returns.
        selectedOption = OnboardingStep.Unselected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public final void onScreenShown() {
        super.onScreenShown();
        refreshTermsState();

        // When a mobile or shared plan already exists, the start button gets the continue label,
        // the without-plan button is hidden but keeps its space, and setTermsText receives true.
        if (hasMobilePlan()) {
            termsFragment.getStartedButton.setText(termsFragment.getResources().getString(R.string.UpdateTos_ContinueWithMDM));
            termsFragment.trackWithoutPlanButton.setVisibility(View.INVISIBLE);
            termsFragment.setTermsText(true);
        }

        if (carriers == null)
            asyncFetchCarrierDetails();

        if (showTosEvent) {
            showTosEvent = false;
            trackEvent(LeanplumEventsEnum.EVENT_SCREEN_TOS);
        }

        advanceOnboarding();
    }

    @Override
    protected final boolean hasDrawer() {
        return false;
    }

    @Override
    protected final DataSource createDataSource() {
        return null;
    }

    @Override
    protected final boolean hasActionBar() {
        return false;
    }

    @Override
    public void onFetchedCarrierDetails(List<Carrier> carriers) {
        super.onFetchedCarrierDetails(carriers);
        this.carriers = carriers;
    }

    @Override
    public final void onConfigReady() {
        advanceOnboarding();
    }

    @Override
    public final void refreshView() {
        selectOption(OnboardingStep.SetMobilePlan);
    }

    @Override
    public final void resetView() {
        trackEvent(LeanplumEventsEnum.EVENT_SCREEN_SKIP_PLAN);
        // A known, non-empty carrier list goes into PingCarrierDialog; otherwise the generic
        // no-plan dialog appears. An update from either dialog selects TrackWithoutPlan in
        // onUpdated.
        if (!CollectionUtils.isEmpty(carriers)) {
            showDialog(PingCarrierDialog.newInstance(carriers), false);
        } else {
            showDialog(DialogType.OnBoardingNoPlanConfigured);
        }
    }

    @Override
    public final void setViewEnabled(boolean enabled) {
        selectedOption = OnboardingStep.Unselected;
        // acceptedTerms simply follows enabled, and the selected path is dropped.
        acceptedTerms = enabled;

        // Clears and syncs a stored acceptance only when one is stored, so repeated withdrawals do
        // not resend false.
        if (!enabled && preferences.getBoolean("SENT_ACCEPTED_TERMS_OF_USE", false)) {
            preferencesEditor.putBoolean("SENT_ACCEPTED_TERMS_OF_USE", false).commit();
            syncAcceptTermsOfService(false);
        }
    }

    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        if (dialog.getDialogType() == DialogType.PingCarrierDialog
                || dialog.getDialogType() == DialogType.OnBoardingNoPlanConfigured) {
            selectOption(OnboardingStep.TrackWithoutPlan);
        }
    }

    @Override
    public final void onAdded(DialogFragmentBase dialog) {
        super.onAdded(dialog);
        if (dialog.getDialogType() == DialogType.PingCarrierDialog
                || dialog.getDialogType() == DialogType.OnBoardingNoPlanConfigured) {
            // Turns the fragment's buttons back on, since selectOption turns them off.
            termsFragment.enableButtons();
        }
    }

    private void advanceOnboarding() {
        // Gate for moving on: terms accepted, a path selected, shared plan alerts not in use and
        // the engine connected. If any of these fails, the call does nothing and keeps the
        // selection.
        if (acceptedTerms && selectedOption != OnboardingStep.Unselected && !usesSharedPlanAlerts() && isEngineConnected()) {

            // Acceptance is stored and synced as true only the first time the gate passes after
            // being unset.
            if (!preferences.getBoolean("SENT_ACCEPTED_TERMS_OF_USE", false)) {
                preferencesEditor.putBoolean("SENT_ACCEPTED_TERMS_OF_USE", true).commit();
                syncAcceptTermsOfService(true);
            }

            proceedWhenReady();

            if (selectedOption == OnboardingStep.TrackWithoutPlan) {
                // Tracking without a plan marks onboarding complete with the value "1" and moves
                // on without any plan check.
                syncUpdatePreference("ONBOARDING_COMPLETE", "1");
                launchNextScreen();
            } else if (selectedOption == OnboardingStep.SetMobilePlan) {
                // For mobile-plan setup, an existing plan moves on. Without one, a non-empty PIN
                // opens the shared-plan join screen with that PIN, and otherwise
                // openOnBoarding(true) runs.
                if (hasMobilePlan()) {
                    launchNextScreen();
                } else {
                    if (!TextUtils.isEmpty(sharedPlanPin)) {
                        // Go to find my shared plan screen
                        Intent intent = new Intent(this, JoinSharedPlanActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("ARG_SHARED_PLAN_PIN", sharedPlanPin);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        openOnBoarding(true);
                    }
                }

            }

            // Reset so a later call does not repeat the same step.
            selectedOption = OnboardingStep.Unselected;
        }
    }

    private void selectOption(OnboardingStep option) {
        // Both fragment buttons are disabled before advancing so a second choice cannot be made
        // mid-step.
        termsFragment.getStartedButton.setEnabled(false);
        termsFragment.trackWithoutPlanButton.setEnabled(false);
        setDataDisabledMsgDisplayed(true);
        selectedOption = option;
        advanceOnboarding();
    }

    private boolean hasMobilePlan() {
        // Check if there is a value from syncFetchPlanByType.  If there is, it means there is a mobile plan.
        List<PlanConfig> planConfigs = syncFetchPlanByType(PlanModeTypeEnum.Mobile);
        // Only the first mobile plan config counts. For example, a list whose first entry is
        // unconfigured gives false here, even if a later entry is configured, and an active shared
        // plan still makes the result true.
        boolean hasPlig = false;
        if ((planConfigs != null) && (planConfigs.size() > 0)) {
            hasPlig = planConfigs.get(0).getIsConfigured();
        }
        // if user is on shared mobile Plan, skip MDM setup even if the MDM plan doesn't exist
        return hasPlig || syncGetIsSharedPlanActive();
    }

    public enum OnboardingStep {
        Unselected, SetMobilePlan, TrackWithoutPlan
    }
}
