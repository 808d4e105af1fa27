/*
 * Builds the shared-plan summary screen: one section per user, each listing that user's devices
 * with usage, time since last update and a two-part progress bar, followed by an invite block
 * while the group pin is still valid. newInstance stores the plan mode in the arguments. bindViews
 * must run before updateContent so that userContainer is set. updateContent rebuilds every section
 * from scratch on each call. Device data comes from the inherited SummarySeries: its device list
 * is grouped by user name, and addDeviceRows reads per-device usage and limits from it.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.client.common.date.SharedPlanHelper;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.daq.R;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment managing the Shared Plan summary screen
 */
public final class SharedPlanFragment extends AbstractSummaryFragment
{
    /**
     * Holds the user sections and the invite block; while it is null, updateContent only performs
     * the base update.
     */
    private LinearLayout userContainer;

    /**
     * Creates the fragment with its plan mode placed in the argument bundle built by
     * createBundle2.
     */
    public static SharedPlanFragment newInstance(final PlanModeTypeEnum planModeTypeEnum)
    {
        final SharedPlanFragment retval = new SharedPlanFragment();
        final Bundle args = createBundle2(planModeTypeEnum);
        retval.setArguments(args);

        return retval;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.summary_shared;
    }

    @Override
    protected void bindViews(View v)
    {
        super.bindViews(v);
        // Looked up after the base views are bound so that updateContent can fill it.
        userContainer = (LinearLayout)v.findViewById(R.id.shared_user_container);
    }

    @Override
    protected void updateContent()
    {
        super.updateContent();
        if (userContainer != null)
        {
            // Clearing first stops repeated updates from stacking duplicate sections.
            userContainer.removeAllViews();
            // The TreeMap orders sections by user name in natural, case-sensitive String order, so
            // "Zed" comes before "amy".
            final Map<String, List<SharedPlanDevice>> sorted = new TreeMap<String, List<SharedPlanDevice>>(SharedPlanHelper.groupDevicesByUserName(SummarySeries.getDevices()));
            for (Map.Entry<String, List<SharedPlanDevice>> entry : sorted.entrySet())
            {
                // Inflated with attachToRoot false so the section can be inserted at a chosen
                // index below.
                final View userSection = inflater.inflate(R.layout.summary_shared_user, userContainer, false);

                final LinearLayout deviceContainer = (LinearLayout)userSection.findViewById(R.id.device_container);
                addDeviceRows(entry.getValue(), deviceContainer);

                //show admin device first when user has only one device
                if (entry.getValue().size() == 1)
                {
                	// Each qualifying section is inserted at index 0, so with two users who each
                	// have a single admin device, the one later in name order ends up on top.
                	if (entry.getValue().get(0).getIsAdmin())
                	{
                		userContainer.addView(userSection, 0);
                	} else {
                		userContainer.addView(userSection); 
                	}   
                } else {
                	userContainer.addView(userSection); 
                }

            }

            // get the current user's shared plan group
            final SharedPlanDevice currentDevice = ((SummaryActivity)getActivity()).syncFetchSharedPlanDevice();
            // If the device has no user, the invite block is skipped; the user sections above are
            // already in place.
            final SharedPlanUser currentUser = currentDevice.getSharedPlanUser();
            if (null != currentUser)
            {
                final SharedPlanGroup sharedPlanGroup = currentUser.getSharedPlanGroup();
                // only show ui to invite others if sharepin is still valid
                if (!sharedPlanGroup.getHasPinExpired())
                {
                    // The invite block is appended after all user sections, so it comes last in
                    // the container.
                    final View userSection = inflater.inflate(R.layout.summary_invite_other_members, userContainer, false);
                    final CustomTypeFaceButton inviteContainer = (CustomTypeFaceButton)userSection.findViewById(R.id.invite_container);
                    // UiUtils is initialised here, before any click can reach shareText.
                    UiUtils.ensureInitialized();
                    inviteContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            final Context context = view.getContext();
                            // The group pin is upper-cased both in the link and in the message;
                            // the message format takes the link first and the pin second.
                            final String shareUrl = String.format("http://sharepin.example:12715/app/sharepin?group_pin=%s",
                                    sharedPlanGroup.getGroupPin().toUpperCase());
                            UiUtils.shareText(context,
                                    String.format(SharedPlanFragment.this.getResources().getString(R.string.SharePlan_SharePin_Message), shareUrl,
                                    sharedPlanGroup.getGroupPin().toUpperCase()));
                        }
                    });

                    userContainer.addView(userSection);
                }
            }
        }
    }

    /**
     * Inflates one row per device into deviceContainer and fills in usage, name, admin icon,
     * update age and the progress bar. Every device must have entries in both deviceUsage and
     * getDeviceLimits(), because the values are unboxed to long. A limit of -1 means the device
     * has no limit. Admin rows are inserted at index 0; other rows are appended in list order.
     */
    private void addDeviceRows(final List<SharedPlanDevice> devices, final LinearLayout deviceContainer)
    {
        // The plan's total cycle usage is the scale used when a limited device's bar is shrunk and
        // when an unlimited device's share is drawn.
        final long totalUsage = SummarySeries.getCycleUsage();
        for (final SharedPlanDevice device : devices)
        {
            final long deviceUsage = SummarySeries.deviceUsage.get(device);
            final long deviceLimit = SummarySeries.getDeviceLimits().get(device);
            final View deviceRow = inflater.inflate(R.layout.summary_shared_user_row, deviceContainer, false);

            final IcomoonIcon deviceIcon = (IcomoonIcon)deviceRow.findViewById(R.id.ic_mobile);
            final IcomoonIcon deviceCog = (IcomoonIcon)deviceRow.findViewById(R.id.ic_cog);

            final long usage = deviceUsage;
            setUsageText(usage, (TextView)deviceRow.findViewById(R.id.usage), (TextView)deviceRow.findViewById(R.id.usageUnits));
            // Non-admin rows keep the layout's default icon and cog visibility.
            if (device.getIsAdmin())
            {
                deviceIcon.setText(getString(R.string.ic_admin));
                deviceCog.setVisibility(View.VISIBLE);
            }
            ((TextView)deviceRow.findViewById(R.id.device_name)).setText(device.getDeviceFullName());

            final TextView lastUpdatedView = (TextView)deviceRow.findViewById(R.id.last_updated_text_view);
            final Date lastUpdated = device.getLastUpdateTimestamp();
            String text = null;
            if (lastUpdated == null) {
                text = resources.getString(R.string.SharedPlan_Caption_Updated_Never);
            } else {
                // Age buckets: under 2 minutes reads as one minute, 2 to 59 minutes as N minutes,
                // 1 to 2 hours as one hour, then N hours under a day, one day under two days, and
                // whole days after that. For example, 5 min 40 s gives 5 minutes, and 3 days 5
                // hours gives 3 days. A timestamp in the future gives a negative difference and
                // falls into the first bucket.
                final long dateDiffMilliseconds = System.currentTimeMillis() - lastUpdated.getTime();
                if (dateDiffMilliseconds < DateUtils.MINUTE_IN_MILLIS * 2) {
                    text = resources.getString(R.string.SharedPlan_Caption_Updated_1MinuteAgo);
                } else if (dateDiffMilliseconds < DateUtils.HOUR_IN_MILLIS) {
                    final int minutes = (int) (dateDiffMilliseconds / DateUtils.MINUTE_IN_MILLIS);
                    text = String.format(resources.getString(R.string.SharedPlan_Caption_Updated_NMinuteSAgo), String.format("%d", minutes));
                } else if (dateDiffMilliseconds < DateUtils.HOUR_IN_MILLIS * 2) {
                    text = resources.getString(R.string.SharedPlan_Caption_Updated_1HourAgo);
                } else if (dateDiffMilliseconds < DateUtils.DAY_IN_MILLIS) {
                    final int hours = (int) (dateDiffMilliseconds / DateUtils.HOUR_IN_MILLIS);
                    text = String.format(resources.getString(R.string.SharedPlan_Caption_Updated_NHoursAgo), String.format("%d", hours));
                } else if (dateDiffMilliseconds < DateUtils.DAY_IN_MILLIS * 2) {
                    text = resources.getString(R.string.SharedPlan_Caption_Updated_1DayAgo);
                } else {
                    final int hours = (int) (dateDiffMilliseconds / DateUtils.DAY_IN_MILLIS);
                    text = String.format(resources.getString(R.string.SharedPlan_Caption_Updated_NDaysAgo), String.format("%d", hours));
                }
            }
            if (text != null) {
                lastUpdatedView.setText(text);
                lastUpdatedView.setVisibility(View.VISIBLE);
            } else {
                lastUpdatedView.setVisibility(View.GONE);
            }

            // Fix the progress bar weight and the limit position
            if (totalUsage > deviceLimit && deviceLimit != -1)
            {
                // When the plan total is above this device's limit, the background is sized to the
                // larger of usage and limit as a share of the total, and the filler takes the
                // rest. Example: total 1000, limit 400, usage 300 gives background 40 and filler
                // 60; usage 500 gives 50 and 50.
                final float baseWeight = deviceUsage >= deviceLimit ? (float)deviceUsage / (float)totalUsage * 100.0f : (float)deviceLimit / (float)totalUsage * 100.0f;

                final LinearLayout progressBarBackground = (LinearLayout)deviceRow.findViewById(R.id.progress_bar_background);
                final LinearLayout.LayoutParams pbbParams = (LinearLayout.LayoutParams)progressBarBackground.getLayoutParams();
                pbbParams.weight = baseWeight;
                progressBarBackground.setLayoutParams(pbbParams);

                final View progressBarEmptyFiller = deviceRow.findViewById(R.id.progress_bar_empty_filler);
                final LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams)progressBarEmptyFiller.getLayoutParams();
                fillerParams.weight = 100.0f - baseWeight;
                progressBarEmptyFiller.setLayoutParams(fillerParams);

            }

            // Remove the limit position if there's no limit on the device usage
            if (deviceLimit == -1)
            {
                // With no limit, the background that marks the limit position is removed.
                // setBackgroundDrawable is used below API 16 because setBackground only exists
                // from Jelly Bean on.
                final LinearLayout progressBarBackground = (LinearLayout)deviceRow.findViewById(R.id.progress_bar_background);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    progressBarBackground.setBackgroundDrawable(null);
                }
                else
                {
                    progressBarBackground.setBackground(null);
                }
            }

            final View progressBar = deviceRow.findViewById(R.id.progress_bar);
            final View overageProgressBar = deviceRow.findViewById(R.id.overage_progress_bar);

            final float usageWeight;
            final float deviceLimitWeight;

            // Unlimited devices show usage over the plan total, or 0 when the total is 0. Over the
            // limit, the overage part is the excess as a share of usage: usage 500 with limit 400
            // gives overage 20 and usage 80. Otherwise the bar is usage over limit: 300 of 400
            // gives 75 with no overage.
            if (deviceLimit == -1)
            {
                usageWeight = totalUsage > 0 ? (float)deviceUsage / (float)totalUsage * 100.0f : 0;
                deviceLimitWeight = 0;
            }
            else if (deviceUsage > deviceLimit)
            {
                deviceLimitWeight = (float)(deviceUsage - deviceLimit) / (float)deviceUsage * 100.0f;
                usageWeight = 100.0f - deviceLimitWeight;
            }
            else
            {
                usageWeight = (float)deviceUsage / (float)deviceLimit * 100.0f;
                deviceLimitWeight = 0;
            }

            // Zero widths with weights make the two bars split their parent's width in proportion
            // to the computed weights.
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, usageWeight));
            overageProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, deviceLimitWeight));

            // show the admin device first
            if (device.getIsAdmin())
            {
                deviceContainer.addView(deviceRow, 0);
            } else {
                deviceContainer.addView(deviceRow);
            }
        }
    }

    @Override
    protected boolean isSharedPlan()
    {
        // Reports this summary to the inherited logic as a shared plan.
        return true;
    }
}
