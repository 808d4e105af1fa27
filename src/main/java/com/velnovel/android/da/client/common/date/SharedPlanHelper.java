/*
 * Helpers for shared-plan data. Two methods reshape a device list, into a set of device names or
 * into a map of devices keyed by their user's display name. The third computes a code for the
 * summary page and stores it in the private "mdm_preferences" file. The methods keep no state
 * between calls.
 */
package com.velnovel.android.da.client.common.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Contains convenience methods regarding shared plans. */
public final class SharedPlanHelper
{
    /**
     * Collects the non-empty full names of the devices. Duplicates collapse into one entry and the
     * set has no defined order; an empty list, or one without names, gives an empty set.
     */
    public static Set<String> getDeviceNames(final List<SharedPlanDevice> devices)
    {
        final Set<String> deviceNames = new HashSet<String>();

        for (final SharedPlanDevice device : devices)
        {
            final String deviceName = device.getDeviceFullName();

            if (!TextUtils.isEmpty(deviceName))
            {
                deviceNames.add(deviceName);
            }
        }

        return deviceNames;
    }

    /**
     * Groups devices under their user's display name. Each list is created the first time its name
     * is seen, so devices keep their input order within a group.
     */
    public static HashMap<String, List<SharedPlanDevice>> groupDevicesByUserName(final List<SharedPlanDevice> devices)
    {
        final HashMap<String, List<SharedPlanDevice>> deviceGroups = new HashMap<String, List<SharedPlanDevice>>();

        for (final SharedPlanDevice device : devices)
        {
            final String userName = device.getSharedPlanUser().getDisplayName();

            // Devices whose user display name is null are left out of the map.
            if (userName != null)
            {
                if (deviceGroups.get(userName) == null)
                {
                    deviceGroups.put(userName, new ArrayList<SharedPlanDevice>());
                }

                deviceGroups.get(userName).add(device);
            }
        }

        return deviceGroups;
    }

    /**
     * Determines and stores the integer identifier of the summary page last viewed.
     *
     * @param context The context from which shared preferences are retrieved.
     * @param sharedPlanConfig The shared plans configuration object.
     * @param planConfig The users plan configuration.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveSummaryPageViewed(final Context context, final SharedPlanPlanConfig sharedPlanConfig, final IPlanConfig planConfig)
    {
        // Starts at 1 when the shared plan is configured, else 0. Mobile mode then overrides it to
        // 0, and any other mode adds 2. The stored value is therefore 0, 2 or 3; for example,
        // configured and not Mobile gives 1 + 2 = 3.
        int result = (sharedPlanConfig.getIsConfigured() ? 1 : 0);

        if (planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile)
        {
            result = 0;
        }
        else
        {
            result += 2;
        }

        final SharedPreferences prefs = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);

        // commit writes synchronously on the calling thread and replaces any earlier value under
        // this key; its boolean result is ignored.
        prefs.edit().putInt("SummaryLastPageViewed", result).commit();
    }
}
