/*
 * Feedback screen without a drawer. refreshSeriesTotals creates a FeedbackFragment for the stored
 * guid and starts an asynchronous fetch of a debug package covering the current billing period up
 * to now. The package path arrives in onFetchedDebugPackage, is attached to the fragment, and
 * triggers any submit the user already requested; the file is deleted in onDestroy. start and stop
 * report a successful or failed submission, and leaving with unsent input goes through a
 * confirmation dialog.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.velnovel.android.da.client.common.dialog.DialogFactory;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.DataChangeListener;
import com.velnovel.android.da.client.common.interfaces.StartStopListener;
import com.velnovel.android.da.client.common.onboarding.FeedbackFragment;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.io.File;
import java.util.Date;

public class FeedbackActivity extends DrawerActivity implements DataChangeListener, StartStopListener {
    private FeedbackFragment feedbackFragment;
    /**
     * Path of the fetched debug package file; set by onFetchedDebugPackage and deleted along with
     * the activity.
     */
    private String debugPackagePath;

    public FeedbackActivity() {
        super(R.string.Title_Feedback, true, false, R.layout.phone_layout_empty_no_scroll, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(debugPackagePath != null) {
            File f = new File(debugPackagePath);
            if(f.exists()){
                f.delete();
            }
        }
    }

    // //////////////////BEGIN OVERRIDE DRAWER ACTIVITY//////////////////

    @Override
    protected final boolean hasDrawer()
    {
        return false;
    }

    @Override
    protected final void refetchAllUsage()
    {
        setLoading(false);
        notifyIfSeriesLoaded();
    }

    @Override
    protected final void refreshSeriesTotals() {
        // An empty guid is passed on when the preference is not stored.
        final String guid = syncFetchPreference("guid", "");
        // The null check makes the fragment creation, its transaction and the package fetch happen
        // only once, however often this method runs.
        if(feedbackFragment == null) {
            feedbackFragment = FeedbackFragment.newInstance(guid);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feedbackFragment).commit();

            PlanConfig planConfig = (PlanConfig) syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
            long now = System.currentTimeMillis();
            // The range runs in milliseconds from the start of the Mobile plan's current billing
            // period to now; for a period that began nine days ago it covers those nine days.
            asyncFetchDebugPackage(planConfig.clampToPeriodBoundary(new Date(now), BillingPeriodBoundary.StartBoundary).getTime(), now);
        }
    }

    @Override
    public void onFetchedDebugPackage(String filename) {
        super.onFetchedDebugPackage(filename);
        debugPackagePath = filename;
        // The fragment is already set, because the fetch is only started after the fragment is
        // created.
        feedbackFragment.attachmentPath = debugPackagePath;
        // submitPending covers a submit pressed before the attachment was ready; it is sent now
        // with the package.
        if(feedbackFragment.submitPending) feedbackFragment.submit();
    }

    @Override
    public void onBackPressed() {
        // Any selection, typed text or attachment counts as unsent input and needs confirmation
        // before leaving.
        if(feedbackFragment != null && (feedbackFragment.hasSelection || feedbackFragment.messageInput.getText().length() > 0 || feedbackFragment.hasAttachment))     {
            showDialog(DialogFragmentBase.createWithoutButtons(DialogType.ZendeskConfirmationDialog), false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void start()
    {
        Toast.makeText(this, R.string.Feedback_Submit_Success, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void stop()
    {
        showDialog(DialogFactory.createErrorDialog(getString(R.string.Feedback_Submit_Error)), false);
    }

    @Override
    public final void onRemoved(DialogFragmentBase dialog)
    {
        super.onRemoved(dialog);
        switch (dialog.getDialogType())
        {
            case ZendeskErrorDialog:
            {
                finish(); // Exit FeedbackActivity
                break;
            }
            case ZendeskConfirmationDialog:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public final void onUpdated(final DialogFragmentBase dialog)
    {
        super.onUpdated(dialog);

        switch (dialog.getDialogType())
        {
            case ZendeskConfirmationDialog:
            {
                finish();
                break;
            }
        }

    }
}
