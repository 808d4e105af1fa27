package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.dialog.AlreadyPartOfAPlanDialog;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.TextSelectionView;
import com.velnovel.android.da.client.common.onboarding.SharedPlanJoinFragment;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.daq.R;

/**
 * Joins a shared plan by its PIN: the PIN comes with the invitation (ARG_SHARED_PLAN_PIN) or is
 * entered in SharedPlanJoinFragment. The plan's group is fetched with it; when it is found the
 * device joins and registers, and the set-up is over. A device already in another plan leaves it
 * first, if the user agrees.
 */
public class JoinSharedPlanActivity extends SetupActivity implements TextSelectionView {

    private String pin;
    private boolean pinSent;

    public JoinSharedPlanActivity() {
        super(R.string.OnBoarding_Shared_JoinPlan, true, false, R.layout.phone_layout_empty_no_scroll, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pin = extras.getString("ARG_SHARED_PLAN_PIN");
        }
        if (savedInstanceState != null) {
            pinSent = savedInstanceState.getBoolean("STATE_PIN_SENT", false);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SharedPlanJoinFragment.newInstance()).commit();
    }

    @Override
    protected void initOnResume() {
        super.initOnResume();
        if (!TextUtils.isEmpty(pin) && !pinSent) {
            pinSent = true;
            onIdentifierEntered(pin);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_PIN_SENT", pinSent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected final boolean hasDrawer() {
        return false;
    }

    @Override
    protected final DataSource createDataSource() {
        return null;
    }

    //region TextSelectionView

    /** The PIN of the plan to join. */
    @Override
    public final void setPrimary(String text) {
        pin = text;
    }

    /** The name this device goes by in the plan. */
    @Override
    public final void setSecondary(String text) {
        syncUpdateSharedPlanDeviceAndUserDisplayName(text);
    }

    @Override
    public final String getSelection() {
        return pin;
    }

    @Override
    public final void clearSelection() {
        pin = null;
    }

    @Override
    public final void onIdentifierEntered(String identifier) {
        setPrimary(identifier);
        if (syncGetIsSharedPlanActive()) {
            showDialog(AlreadyPartOfAPlanDialog.newInstance(identifier), false);
        } else {
            asyncSendGroupFetchRequestWithPin(identifier);
        }
    }

    //endregion

    /** "Yes": leave the present plan, then join. */
    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        if (dialog.getDialogType() == DialogType.AlreadyPartOfAPlanDialog) {
            asyncSendGroupLeaveRequest(currentGroup().getGroupPin());
        }
    }

    @Override
    protected void handleSharedPlanResponse(SharedPlanResponse response) {
        super.handleSharedPlanResponse(response);
        final SharedPlanRequestTypeEnum type = response.getRequestType();
        if (type == SharedPlanRequestTypeEnum.SendGroupLeaveRequest) {
            asyncSendGroupFetchRequestWithPin(pin);
        } else if (type == SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin) {
            final SharedPlanGroup group = currentGroup();
            if ((group != null) && (pin != null) && pin.equalsIgnoreCase(group.getGroupPin())) {
                asyncSendCombinedJoinAndRegisterRequest();
            } else {
                clearSelection();
                showDialog(DialogType.SharedPlanPinNotRecognisedDialog);
            }
        } else if (type == SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest) {
            if (syncGetIsSharedPlanActive()) {
                markOnboardingComplete(true);
                proceedWhenReady();
                launchNextScreen();
            } else {
                showDialog(DialogType.SharedPlanServerErrorDialog);
            }
        }
    }

    @Override
    protected void onNoInternetOrFailure(SharedPlanResponse response) {
        super.onNoInternetOrFailure(response);
        showDialog(DialogType.NoInternetDialog);
    }

    private SharedPlanGroup currentGroup() {
        return syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
    }
}
