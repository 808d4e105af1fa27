/*
 * Runs a multi-step rate-the-app prompt inside one onboarding dialog. It starts by asking whether
 * the user enjoys the app; No moves to a feedback offer and Yes to a rating offer with a
 * remind-later option, both without closing the dialog. Each choice is stored through
 * recordRateAppChoice, which writes the choice and a timestamp as preferences and sends a matching
 * check-in.
 */
package com.velnovel.android.da.client.common.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.date.AppHelper;
import com.velnovel.android.da.common.preferences.RateAppPreference;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.daq.R;

public final class RateAppDialog extends OnBoardingDialog {
    public static enum RateAppStep {
        DoYouEnjoyMDM, Feedback, RateTheApp
    }

    /**
     * Which question is on screen; set in configureContent and advanced by the left and right
     * handlers, which branch on it.
     */
    private RateAppStep currentStep;

    @Override
    public final void configureContent()
    {

        super.configureContent();

        hideChecklist();

        setBodyMessage(null);

        buttonsLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.MarginLayoutParams p = (MarginLayoutParams) rightButton.getLayoutParams();
        // setMargins takes pixels, so these 8-pixel margins are not scaled by screen density.
        p.setMargins(8, 8, 8, 8);
        rightButton.setLayoutParams(p);

        p = (MarginLayoutParams) leftButton.getLayoutParams();
        p.setMargins(8, 8, 8, 8);
        leftButton.setLayoutParams(p);

        p = (MarginLayoutParams) centerButton.getLayoutParams();
        p.setMargins(8, 8, 8, 8);
        centerButton.setLayoutParams(p);

        currentStep = RateAppStep.DoYouEnjoyMDM;

        setHeaderText(getResources().getText(R.string.Notification_RateApp_Message_AreYouEnjoying));
        // Empty subtext hides the subtext view.
        setSubtext("");

        setLeftButtonText(getResources().getString(R.string.No_CAPS));
        setRightButtonText(getResources().getString(R.string.Yes_CAPS));

        sendCheckIn(CheckInReasonEnum.DoYouEnjoyAppPromptOpened);
    }

    @Override
    protected final void onCenterButtonClick()
    {
        super.onCenterButtonClick();

        // Remind-me-later only appears in the RateTheApp step; the dialog is dismissed first, then
        // LATER is recorded.
        recordRateAppChoice(RateAppPreference.RateAppChoice.LATER);
    }

    @Override
    protected final void onLeftButtonClick()
    {
        switch (currentStep)
        {
        // No on the first question: switch to the feedback offer, record DONTENJOYAPP and keep the
        // dialog open.
        case DoYouEnjoyMDM:
            currentStep = RateAppStep.Feedback;
            setHeaderText(getResources().getString(R.string.Notification_RateApp_Message_WouldYouLikeToProvideFeedback));
            setSubtext("");

            setLeftButtonText(getResources().getString(R.string.No_CAPS));
            setRightButtonText(getResources().getString(R.string.Yes_CAPS));

            recordRateAppChoice(RateAppPreference.RateAppChoice.DONTENJOYAPP);

            break;

        // No thanks: NEVER is recorded and execution then falls through into default, which
        // reports removal and dismisses.
        case RateTheApp:
            recordRateAppChoice(RateAppPreference.RateAppChoice.NEVER);

        // Also reached from the Feedback step, where No closes the dialog without recording a
        // choice.
        default:
            super.onLeftButtonClick();

            break;
        }
    }

    @Override
    protected final void onRightButtonClick()
    {
        switch (currentStep)
        {
        // Setter order matters: left and right hide the center button, then setCenterButtonText
        // with hideOthers false shows it while keeping both, giving three buttons; return skips
        // the dismissal below.
        case DoYouEnjoyMDM:
            currentStep = RateAppStep.RateTheApp;
            setHeaderText(getResources().getString(R.string.RateTheApp_Message));
            setSubtext(getResources().getString(R.string.RateTheApp_Message_Description));
            setLeftButtonText(getResources().getString(R.string.RateTheApp_Button_NoThanks));
            setRightButtonText(getResources().getString(R.string.RateTheApp_Button));
            setCenterButtonText(getResources().getString(R.string.RateTheApp_Button_RemindMeLater), false);
            sendCheckIn(CheckInReasonEnum.DoYouEnjoyAppYesSelected);
            return;

        case Feedback:

            // Yes on the feedback offer hands off to the feedback helper; the base handler below
            // then reports the update and dismisses.
            AppHelper.sendFeedback(getActivity());
            break;

        case RateTheApp:

            recordRateAppChoice(RateAppPreference.RateAppChoice.OK);

            Context context = getActivity();
            // Tries the store app's market scheme first; if no activity handles it, the catch
            // opens the web store page for the same package name.
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            try {
            	context.startActivity(rateAppIntent);
            } catch (ActivityNotFoundException anfe) {
            	/* If no app can handle the market link, open the Play Store page in a browser instead. */
            	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="  + context.getPackageName())));
            }

            break;

        default:

            break;
        }

        // Reached from the Feedback and RateTheApp steps: reports the update to the delegate and
        // dismisses.
        super.onRightButtonClick();
    }

    /**
     * Stores the choice as its enum ordinal in string form, e.g. LATER becomes
     * String.valueOf(LATER.ordinal()), and sends a check-in for every case except default, which
     * stores UNKNOWN.
     */
    private static void recordRateAppChoice(RateAppPreference.RateAppChoice choice)
    {
        switch (choice)
        {
        case OK:
            updatePreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.OK.ordinal()));
            sendCheckIn(CheckInReasonEnum.RateAppYesSelected);
            break;

        case LATER:
            updatePreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.LATER.ordinal()));
            sendCheckIn(CheckInReasonEnum.RateAppLaterSelected);
            break;

        case NEVER:
            updatePreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.NEVER.ordinal()));
            sendCheckIn(CheckInReasonEnum.RateAppNeverSelected);
            break;

        case DONTENJOYAPP:
            updatePreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.DONTENJOYAPP.ordinal()));
            sendCheckIn(CheckInReasonEnum.DoYouEnjoyAppNoSelected);
            break;

        default:
            updatePreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.UNKNOWN.ordinal()));
            break;
        }

        // Written after every choice, so the time of the latest answer is kept in milliseconds
        // since the epoch.
        updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis()));
    }
}
