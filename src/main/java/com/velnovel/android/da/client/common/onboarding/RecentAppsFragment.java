package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.SummaryView;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.common.util.CollectionUtils;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows up to 3 recent Apps and reports its visibility to the parent summary fragment
 */
public final class RecentAppsFragment extends BaseFragment2
{

    /**
     * Set in onAttach by casting the activity. An activity that does not implement SummaryView
     * throws ClassCastException there.
     */
    private SummaryView         callbacks;

    /**
     * an arraylist of all the rows
     */
    private ArrayList<LinearLayout> appRows;
    /**
     * the summary of apps
     */
    private SummarySeries           summarySeries;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        callbacks = (SummaryView) activity;
    }

    @Override
    public void onDestroyView()
    {

        // Explicitly clear the content view reference
        super.onDestroyView();
        // bindSummary treats a null contentView as "no view yet" and only stores the summary.
        contentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.recent_apps, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Find the rows in the layout that you get inflated and add them to an array
        appRows = new ArrayList<LinearLayout>();
        // The three rows are the limit on how many apps can be shown.
        appRows.add((LinearLayout) contentView.findViewById(R.id.app_1));
        appRows.add((LinearLayout) contentView.findViewById(R.id.app_2));
        appRows.add((LinearLayout) contentView.findViewById(R.id.app_3));
        // Replays a summary that arrived before the view existed. With none stored, the fragment
        // is hidden.
        bindSummary(summarySeries);
    }

    /**
     * Binds the summary to be displayed on the fragment
     * 
     * @param summary
     *            the summary to show, kept until the view exists
     */
    public void bindSummary(SummarySeries summary)
    {
        // The latest summary is kept, so a view created later shows it. Earlier ones are dropped.
        summarySeries = summary;
        if (contentView == null)
        {
            return;
        }

        // A null summary is handled the same as an empty app list.
        List<Usage> apps = (summary == null) ? null : summary.recentApps;

        if (CollectionUtils.isEmpty(apps))
        {
            contentView.setVisibility(View.GONE);
            for (LinearLayout row : appRows)
            {
                row.setVisibility(View.GONE);
            }
            ((MobileSummaryFragment) getParentFragment()).setTapToOpenEnabled(contentView, false);
        }
        else
        {
            contentView.setVisibility(View.VISIBLE);

            // Rows are filled by position: the first three apps of the list are shown.
            int i = 0;
            for (Usage app : apps)
            {
                if (i == appRows.size())
                    break;
                LinearLayout row = appRows.get(i);
                ImageView icon = (ImageView) (row.findViewById(com.zendesk.sdk.R.id.icon));
                CustomTextView usage = (CustomTextView) row.findViewById(R.id.usage);
                CustomTextView usageUnits = (CustomTextView) row.findViewById(R.id.usageUnits);

                row.setVisibility(View.VISIBLE);

                icon.setImageDrawable(resolveAppIcon(app.getAppVersion()));

                long totalUsage = app.getTotalUsage();

                // Expects the number and the unit separated by a space, e.g. "12.5 MB" gives
                // "12.5" and "MB". Text without a space makes parts[1] throw.
                String[] parts = DataFormatter.format(getActivity(), totalUsage).split(" ");
                usage.setText(parts[0]);
                usageUnits.setText(parts[1]);
                i++;
            }

            ((MobileSummaryFragment) getParentFragment()).setTapToOpenEnabled(contentView, true);
        }
    }

    /**
     * Resolves the icon to show for an app
     * 
     * @param appVersion
     *            the app version whose package is looked up
     */
    private Drawable resolveAppIcon(AppVersion appVersion)
    {
        Drawable result;

        String packageName = appVersion.getApp().getPackageName();

        PackageManager packageManager = getActivity().getPackageManager();
        try
        {

            // These names are not installed packages, so they get fixed icons before any
            // PackageManager lookup. Both tethering entries share the OS services icon.
            if (StringUtils.isEqual(packageName, "OS Services"))
            {
                result = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if (StringUtils.isEqual(packageName, "system.media"))
            {
                result = resources.getDrawable(R.drawable.ic_streaming_media);
            }
            else if (StringUtils.isEqual(packageName, "Wifi Tethering"))
            {
                result = resources.getDrawable(R.drawable.ic_os_services);
            }
            else if (StringUtils.isEqual(packageName, "Usb Tethering"))
            {
                result = resources.getDrawable(R.drawable.ic_os_services);
            }
            else
            {
                result = packageManager.getApplicationIcon(packageName);
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // Unknown names under "system." fall back to the OS services icon. Anything else gets
            // the default app icon.
            if (packageName.startsWith("system."))
            {
                result = resources.getDrawable(R.drawable.ic_os_services);
            }
            else
            {
                result = resources.getDrawable(R.drawable.ic_default_app);
            }
        }

        return result;
    }
}
