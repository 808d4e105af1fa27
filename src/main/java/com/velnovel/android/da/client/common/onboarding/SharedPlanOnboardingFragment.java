/*
 * Runs the shared-plan onboarding step, which either collects a device name, waits for a plan PIN,
 * or shows the finished plan with its PIN and member list. onCreateView binds every view and reads
 * planModeType and the admin flag. onViewCreated then calls refreshViews, which picks one of three
 * layouts, attaches the listeners and fills the texts. The stepListener must already be set before
 * onViewCreated runs. Working state is held in the fragment arguments under the keys
 * "ARG_USER_PIN", "ARG_DEVICE_NAME" and "ARG_DEVICES_GROUP_LIST", and outside callers push updates
 * through onPinReceived and showCompletedPin, which write the PIN there before touching the views.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.date.CollapseAnimation;
import com.velnovel.android.da.client.common.date.ExpandAnimation;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.daq.R;

import java.util.ArrayList;

public final class SharedPlanOnboardingFragment extends BasePCStepFragment
{
    private ProgressBar pinProgressBar;
    private TextView    pinDisplayView;
    private TextView    connectDevicesView;
    TextView            planPinView;
    public Button       inviteMembersSetPlanButton;
    public Button       inviteMembersButton;
    TextView            planCompletePinView;
    Button              setButton;
    EditText            nameEditText;
    LinearLayout        pinInformationContainer;
    public LinearLayout enterNameContainer;
    public LinearLayout sendPinContainer;
    public Button       doneButton;
    private LinearLayout rootLayout;
    private LinearLayout otherMembersContainer;
    private TextView     nameTextView;
    IcomoonIcon          questionMarkIcon;
    /**
     * Read from the "IS_ADMIN" key in onCreateView. It decides whether the admin role icon shows
     * in the all-plans layout and whether member rows keep their remove control.
     */
    private boolean      isAdmin;
    private LinearLayout planAdminContainer;
    private IcomoonIcon  planRoleIcon;
    /**
     * Starts true. While it is true, the next tap on the device-count text runs ExpandAnimation on
     * the bar and sets the flag false. While it is false, the next tap runs CollapseAnimation and
     * sets it true again.
     */
    public boolean       membersExpanded = true;

    public SharedPlanOnboardingFragment()
    {
        super( );
        // planSettings tags this step as CreateShared; the done button later sends this value to
        // updateUsageData.
        planSettings = ContainerType.CreateShared;
    }

    public static SharedPlanOnboardingFragment newInstance(PlanModeTypeEnum planFor)
    {
        SharedPlanOnboardingFragment sharedPlanFragment = new SharedPlanOnboardingFragment( );
        Bundle args = new Bundle( );
        args.putParcelable(PLAN_MODE_TYPE_ARG, planFor);
        sharedPlanFragment.setArguments(args);

        return sharedPlanFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.onboarding_create_shared, container, false);
        doneButton = (Button) contentView.findViewById(R.id.done_button);
        setButton = (Button) contentView.findViewById(R.id.set_button);
        enterNameContainer = (LinearLayout) contentView.findViewById(R.id.enter_name_input_container);
        sendPinContainer = (LinearLayout) contentView.findViewById(R.id.send_pin_container);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.root);
        otherMembersContainer = (LinearLayout) contentView.findViewById(R.id.other_members_container);
        pinInformationContainer = (LinearLayout) contentView.findViewById(R.id.pin_information_container);
        nameEditText = (EditText) contentView.findViewById(R.id.edit_text);
        nameTextView = (TextView) contentView.findViewById(R.id.name_text_view);
        planCompletePinView = (TextView) contentView.findViewById(R.id.plan_complete_pin_text_view);
        planPinView = (TextView) contentView.findViewById(R.id.plan_pin_text_view);
        connectDevicesView = (TextView) contentView.findViewById(R.id.connect_other_devices_text_view);
        pinDisplayView = (TextView) contentView.findViewById(R.id.pin_display_text_view);
        pinProgressBar = (ProgressBar) contentView.findViewById(R.id.pin_progress_bar);
        questionMarkIcon = (IcomoonIcon) contentView.findViewById(R.id.question_mark);
        planAdminContainer = (LinearLayout) contentView.findViewById(R.id.plan_admin_container);
        planRoleIcon = (IcomoonIcon) contentView.findViewById(R.id.ic_plan_role);
        // This button is looked up inside planAdminContainer rather than the whole content view,
        // so it resolves to the copy of that id within the admin section.
        inviteMembersButton = (Button) planAdminContainer.findViewById(R.id.btn_invite_members);
        inviteMembersSetPlanButton = (Button) contentView.findViewById(R.id.btn_invite_members_set_plan);

        // After a re-creation the saved-state bundle replaces the arguments as the source.
        // Bundle.getBoolean returns false for a missing key, so a bundle without "IS_ADMIN" gives
        // a non-admin view.
        Bundle currentArgs = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        planModeType = currentArgs.getParcelable(PLAN_MODE_TYPE_ARG);
        isAdmin = currentArgs.getBoolean("IS_ADMIN");

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // refreshViews runs before any listener is attached and calls stepListener straight away,
        // so the listener has to be attached by the time the view is created.
        refreshViews( );

        // The keyboard opens on the name field only while the Mobile plan config reports it is not
        // configured.
        boolean personalPlanIsConfigured = stepListener.getPlanConfig(PlanModeTypeEnum.Mobile).getIsConfigured( );
        if (!personalPlanIsConfigured)
        {
            this.nameEditText.requestFocus( );
            UiUtils.showKeyboard(getActivity( ));
        }

        /** OnNameChange listener
         *  Once name filled, !isEmpty() -> 'Set name' is enabled and allows user to progress*/
        nameEditText.addTextChangedListener(new TextWatcher( )
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The name is trimmed before the length check, so whitespace alone keeps Set
                // disabled. For example, "   " trims to "" and leaves Set disabled, while " Ann "
                // trims to "Ann" and enables it.
                String name = nameEditText.getText( ).toString( ).trim( );
                setButton.setEnabled(name.length( ) > 0);
            }
        });

        final View.OnClickListener showSummaryOnClickListener = new View.OnClickListener( )
        {
            @Override
            public void onClick(View v)
            {
                stepListener.showSummary( );
            }
        };

        /** OnTouch listener - dims both PIN views to 0.25f while pressed*/
        View.OnTouchListener pinOnTouchListener = new View.OnTouchListener( )
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction( ))
                {
                    case MotionEvent.ACTION_DOWN:
                        planCompletePinView.setAlpha(0.25f);
                        planPinView.setAlpha(0.25f);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        planCompletePinView.setAlpha(1f);
                        planPinView.setAlpha(1f);
                        break;
                }
                return false;
            }
        };
        planCompletePinView.setOnClickListener(showSummaryOnClickListener);
        planPinView.setOnClickListener(showSummaryOnClickListener);
        planPinView.setOnTouchListener(pinOnTouchListener);
        planCompletePinView.setOnTouchListener(pinOnTouchListener);

        // The two invite buttons and the PIN display also open the summary through
        // stepListener.showSummary.
        View.OnClickListener onClickListener = new View.OnClickListener( )
        {
            @Override
            public void onClick(View v)
            {
                stepListener.showSummary( );
            }
        };
        inviteMembersButton.setOnClickListener(onClickListener);
        inviteMembersSetPlanButton.setOnClickListener(onClickListener);
        pinDisplayView.setOnClickListener(onClickListener);

        questionMarkIcon.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View view)
            {
                // The help icon hides itself and reveals the PIN instructions. The onboarding
                // refresh is then posted 100 ms later through a Handler instead of running inline.
                questionMarkIcon.setVisibility(View.GONE);
                pinInformationContainer.setVisibility(View.VISIBLE);

                new Handler( ).postDelayed(new Runnable( )
                {
                    public void run()
                    {
                        stepListener.refreshOnBoarding( );
                    }
                }, 100);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View v)
            {
                // The done button hands this step's container type (CreateShared) and the resolved
                // plan mode to the listener.
                stepListener.updateUsageData(planSettings, planModeType);
            }
        });

        setButton.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View view)
            {
                // The listener gets the same trimmed name that enabled the Set button, and then
                // the keyboard is hidden.
                stepListener.showMessage(nameEditText.getText( ).toString( ).trim( ));
                UiUtils.hideKeyboard(view.getContext( ));
            }
        });

        UiUtils.ensureInitialized();

        UiUtils.ensureInitialized();
        Typeface lightFont = FontLoader.getTypeface(getActivity( ), FontWeight.Regular);
        Typeface heavyFont = FontLoader.getTypeface(getActivity( ), FontWeight.SemiBold);

        int color = connectDevicesView.getCurrentTextColor( );
        // The caption is built like the other highlighted texts: the same colour for both parts,
        // with Regular weight for the caption and SemiBold for the highlighted word.
        Spannable connectDevicesText = UiUtils.buildHighlightedText(
                                                                           resources.getString(R.string.OnBoarding_Shared_ConnectDevices_Caption),
                                                                           resources.getString(R.string.OnBoarding_Shared_Pin_Caps), color, color, lightFont,
                                                                           heavyFont);
        connectDevicesView.setText(connectDevicesText);

        TextView mPinInformationText_bullet1 = (TextView) contentView.findViewById(R.id.pin_info_text_bullet_1);
        TextView mPinInformationText_bullet2 = (TextView) contentView.findViewById(R.id.pin_info_text_bullet_2);
        TextView mPinInformationText_bullet3 = (TextView) contentView.findViewById(R.id.pin_info_text_bullet_3);

        // The numbering comes from the format prefix, so the three bullets read "1. ", "2. " and
        // "3. " followed by their localized text.
        mPinInformationText_bullet1.setText(String.format(
                                                                 "1. %s",
                                                                 resources.getString(R.string.OnBoarding_Shared_Bullet_DownloadToOtherDevices)));
        mPinInformationText_bullet2.setText(String.format(
                                                                 "2. %s",
                                                                 resources.getString(R.string.OnBoarding_Shared_Bullet_SelectJoinSharedPlan)));
        mPinInformationText_bullet3.setText(String.format("3. %s",
                                                                 resources.getString(R.string.OnBoarding_Shared_Bullet_EnterPinAbove)));

        TextView inviteOtherMembers = (TextView) contentView.findViewById(R.id.invite_other_members_text_view);
        Spannable inviteOtherMembersText = UiUtils.buildHighlightedText(
                                                                               resources.getString(R.string.OnBoarding_Shared_InviteOtherMembers_ContainerString),
                                                                               resources.getString(R.string.OnBoarding_Shared_Invite_SubString), color, color,
                                                                               lightFont, heavyFont);
        inviteOtherMembers.setText(inviteOtherMembersText);

        // These run last so the name label and any PIN already stored in the arguments show on
        // first display, including after a re-creation.
        updateDeviceName( );
        updatePinDisplay( );
    }

    /**
     * The PIN is written into the arguments before the display updates, because updatePinDisplay
     * reads it from there. This requires the fragment to have an arguments bundle.
     */
    public void onPinReceived(String pin)
    {
        getArguments( ).putString("ARG_USER_PIN", pin);
        trackEvent(LeanplumEventsEnum.EVENT_SCREEN_GET_SHARED_PIN);
        updatePinDisplay( );
    }

    @SuppressLint("DefaultLocale")
    private void updatePinDisplay()
    {
        // Until a PIN is stored, nothing changes, so the progress bar stays up and the PIN view
        // stays hidden.
        if (getArguments( ) == null || getArguments( ).getString("ARG_USER_PIN") == null)
            return;

        // The PIN is upper-cased with the default locale before display; for example, "ab12x"
        // shows as "AB12X".
        pinDisplayView.setText(getArguments( ).getString("ARG_USER_PIN").toUpperCase( ));
        pinProgressBar.setVisibility(View.GONE);
        pinDisplayView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("DefaultLocale")
    public void showCompletedPin(String pinCode)
    {
        // The upper-cased PIN is written back into the arguments, so later reads of "ARG_USER_PIN"
        // get the same form. The PIN detail section and the done button are then hidden.
        pinCode = pinCode.toUpperCase( );
        getArguments( ).putString("ARG_USER_PIN", pinCode);
        planCompletePinView.setText(pinCode);
        planPinView.setText(getResources( ).getString(R.string.OnBoarding_Shared_PlanPin));

        LinearLayout pinDetailsContainer = (LinearLayout) contentView.findViewById(R.id.pin_details_container);
        pinDetailsContainer.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    @SuppressLint("DefaultLocale")
    public void refreshViews()
    {
        // There are three layouts. AllPlans mode shows the finished plan. Otherwise, a missing
        // "ARG_DEVICE_NAME" shows name entry, and a present name shows the waiting-for-PIN
        // section.
        if (stepListener.getOnBoardingMode() == OnBoardingActivity.OnBoardingMode.AllPlans)
        {
            if (isAdmin)
            {
                contentView.findViewById(R.id.ic_plan_role_cog).setVisibility(View.VISIBLE);
                planRoleIcon.setText(getString(R.string.ic_admin));
            }
            enterNameContainer.setVisibility(View.GONE);
            sendPinContainer.setVisibility(View.GONE);

            otherMembersContainer.setVisibility(View.VISIBLE);
            planPinView.setVisibility(View.VISIBLE);
            otherMembersContainer.setVisibility(View.VISIBLE);

            planAdminContainer.setVisibility(View.VISIBLE);

            final String name = getArguments( ).getString("ARG_DEVICE_NAME");
            nameTextView.setText(name);

            // An expired PIN shows the expired message and relabels both invite buttons to
            // generate a new PIN. Otherwise "ARG_USER_PIN" must be present in the arguments,
            // because it is upper-cased at once and passed to showCompletedPin.
            if (stepListener.getSharedPlanPlanConfig( ).getSharedPlanGroup( ).getHasPinExpired( ))
            {
                planCompletePinView.setText(resources.getString(R.string.OnBoarding_Shared_PinExpired2));
                inviteMembersButton.setText(resources.getString(R.string.SharePlan_Button_GenerateNewPIN));
                inviteMembersSetPlanButton.setText(resources.getString(R.string.SharePlan_Button_GenerateNewPIN));
            }
            else
            {
                String pinCode = getArguments( ).getString("ARG_USER_PIN").toUpperCase( );
                showCompletedPin(pinCode);
                inviteMembersButton.setText(resources.getString(R.string.OnBoarding_Shared_InviteOtherMembers_Description));
                inviteMembersSetPlanButton.setText(resources.getString(R.string.OnBoarding_Shared_InviteOtherMembers_Description));
            }

            final ArrayList<SharedPlanDevice> devices = getArguments( ).getParcelableArrayList("ARG_DEVICES_GROUP_LIST");

            if (devices != null && devices.size( ) > 0)
            {
                final LinearLayout expandDevicesLayout = (LinearLayout) planAdminContainer.findViewById(R.id.plan_members_container);
                final LinearLayout expandBar = (LinearLayout) planAdminContainer.findViewById(R.id.expand_admin_container);
                final TextView txtDevices = (TextView) planAdminContainer.findViewById(R.id.txt_devices_in_plan);

                // Rows are cleared first so that repeated refreshViews calls rebuild the member
                // list instead of stacking duplicate rows.
                expandDevicesLayout.removeAllViews( );
                int deviceCount = devices.size( );
                // The count is formatted through DevicesNumber and then placed inside
                // SharedPlan_DevicesInThisPlan. The colour span covers the first place indexOf
                // finds the count text. For example, a count string of length 9 found at index 10
                // is coloured from 10 to 19.
                String deviceCountString = String.format(getString(R.string.DevicesNumber), deviceCount);
                String text = String.format(getString(R.string.SharedPlan_DevicesInThisPlan), deviceCountString);

                Spannable spannableString = new SpannableString(text);
                ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(resolveThemeAttribute(R.attr.color_primary_1));
                int spanStart = text.indexOf(deviceCountString);
                spannableString.setSpan(blueForegroundColorSpan, spanStart, spanStart + deviceCountString.length( ),
                                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtDevices.setText(spannableString);

                // With exactly one device, no rows are built, and the list, its header and the
                // divider are hidden.
                if (devices.size( ) == 1)
                {
                    expandDevicesLayout.setVisibility(View.GONE);
                    txtDevices.setVisibility(View.GONE);
                    contentView.findViewById(R.id.short_fat_divider).setVisibility(View.GONE);
                }
                else
                {
                    for (final SharedPlanDevice device : devices)
                    {
                        LayoutInflater inflater = getActivity( ).getLayoutInflater( );
                        View row = inflater.inflate(R.layout.shared_plan_user_row_new, expandDevicesLayout, false);

                        TextView txtPlanMemberDisplayName = (TextView) row.findViewById(R.id.txt_plan_member_display_name);
                        TextView txtDelete = (TextView) row.findViewById(R.id.txt_delete);
                        IcomoonIcon icDelete = (IcomoonIcon) row.findViewById(R.id.ic_delete);
                        IcomoonIcon icDevice = (IcomoonIcon) row.findViewById(R.id.ic_device);
                        IcomoonIcon icon_cog = (IcomoonIcon) row.findViewById(R.id.ic_cog);
                        LinearLayout deleteContainer = (LinearLayout) row.findViewById(R.id.remove_member_container);

                        txtPlanMemberDisplayName.setText(device.getDeviceFullName( ));

                        boolean shouldMoveToTop = false;
                        // Admin rows show the owner label in the default text colour, with no
                        // delete icon and no click handler, and are inserted at index 0. Every
                        // other row is appended in list order. This puts any admin row ahead of
                        // the others.
                        if (device.getIsAdmin( ))
                        {
                            shouldMoveToTop = true;
                            txtDelete.setText(getString(R.string.PlanConfigScreen_Shared_PlanOwner));
                            txtDelete.setTextColor(resolveThemeAttribute(R.attr.color_text_default));
                            icDelete.setVisibility(View.GONE);
                            icDevice.setText(R.string.ic_admin);
                            icon_cog.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            txtDelete.setText(getString(R.string.Remove));
                            txtDelete.setTextColor(resolveThemeAttribute(R.attr.color_primary_1));
                            icDelete.setVisibility(View.VISIBLE);
                            icDevice.setText(R.string.ic_mobile);

                            // When the viewer is not an admin, the remove control is hidden. A tap
                            // on a visible remove control passes that row's device to
                            // stepListener.addDevice.
                            if (!isAdmin)
                            {
                                deleteContainer.setVisibility(View.GONE);
                            }
                            deleteContainer.setOnClickListener(new View.OnClickListener( )
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    stepListener.addDevice(device);
                                }
                            });
                        }

                        if (shouldMoveToTop)
                        {
                            expandDevicesLayout.addView(row, 0);
                        }
                        else
                        {
                            expandDevicesLayout.addView(row);
                        }
                    }

                    // The bar is forced to a height of 1 so it starts collapsed, and the first
                    // tap, while membersExpanded is still true, expands it.
                    expandBar.getLayoutParams( ).height = 1;

                    txtDevices.setOnClickListener(new View.OnClickListener( )
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (membersExpanded)
                            {
                                ExpandAnimation expandAni = new ExpandAnimation(expandBar);
                                expandBar.startAnimation(expandAni);
                                membersExpanded = false;
                            }
                            else
                            {
                                CollapseAnimation collapseAni = new CollapseAnimation(expandBar, 200, 1);
                                // The collapse starts from the bar's current measured height, so
                                // it animates down from its expanded size.
                                collapseAni.height = expandBar.getMeasuredHeight( );
                                expandBar.startAnimation(collapseAni);
                                membersExpanded = true;
                            }
                        }
                    });
                }
            }
        }
        else if (getArguments( ).getString("ARG_DEVICE_NAME") == null)
        {
            // This is the name-entry layout. Set stays disabled until the text watcher sees a
            // non-blank name, and the PIN, member list and plan-PIN views are hidden.
            contentView.findViewById(R.id.configured_line_break).setVisibility(View.GONE);

            rootLayout.setEnabled(false);
            setButton.setEnabled(false);
            enterNameContainer.setVisibility(View.VISIBLE);

            planCompletePinView.setVisibility(View.GONE);
            otherMembersContainer.setVisibility(View.GONE);

            planPinView.setVisibility(View.GONE);

            contentView.findViewById(R.id.ic_plan_role_cog).setVisibility(View.VISIBLE);
            planRoleIcon.setText(getString(R.string.ic_admin));
        }
        else
        {
            contentView.findViewById(R.id.configured_line_break).setVisibility(View.GONE);

            // This is the name-known layout. The entered name is shown and the send-PIN section
            // appears, while the PIN and member views stay hidden until a PIN arrives.
            rootLayout.setEnabled(false);
            updateDeviceName( );
            enterNameContainer.setVisibility(View.GONE);
            sendPinContainer.setVisibility(View.VISIBLE);

            planCompletePinView.setVisibility(View.GONE);
            otherMembersContainer.setVisibility(View.GONE);

            planPinView.setVisibility(View.GONE);
        }
    }

    public void updateDeviceName()
    {
        // The label shows the stored device name, or the enter-name hint when "ARG_DEVICE_NAME"
        // has not been set yet.
        String name = getArguments( ).getString("ARG_DEVICE_NAME");
        String nameFromArgs = getArguments( ).getString("ARG_DEVICE_NAME");
        if (name != null)
        {
            nameTextView.setText(nameFromArgs);
        }
        else
        {
            nameTextView.setText(resources.getString(R.string.OnBoarding_Hint_EnterName));
        }
    }
}
