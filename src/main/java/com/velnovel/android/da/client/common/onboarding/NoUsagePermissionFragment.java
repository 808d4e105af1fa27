/*
 * Shows the screen used when app usage access is missing, with a layout variant picked from
 * RemoteConfig. onCreateView inflates the base layout and keeps the inflater. onViewCreated then
 * either adds a summary permission bar through addSummaryVariant or hides that container and wires
 * up the enable-access button. Both paths open the activity's usage permission dialog on tap.
 * Unless the config suppresses it, the activity's permission request also runs each time the view
 * is created. The code casts getActivity to DrawerActivity, so the host activity must be one.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.activity.DrawerActivity;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.common.sdk.entities.RemoteConfig;
import com.velnovel.android.daq.R;

/**
 * Fragment showing no data and permission request buttons
 */
public final class NoUsagePermissionFragment extends BaseFragment2{
    private LayoutInflater inflater;

    /**
     * Method for instantiating a new NoUsagePermissionFragment instance
     *
     * @return new NoUsagePermissionFragment instance
     */
    public static NoUsagePermissionFragment newInstance() {
        return new NoUsagePermissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater is kept because addSummaryVariant inflates the variant layout later, from
        // onViewCreated.
        this.inflater = inflater;
        resources = getResources();

        // Inflate the root view from XML
        View rootView = inflater.inflate(R.layout.apps_no_data_permission, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RemoteConfig remoteConfig = RemoteConfigLoader.getRemoteConfig();

        // Only style 1 picks the summary bar; any other value, including 0, takes the default
        // path.
        switch (remoteConfig.getAppsWithoutUsageAccessStyle())
        {
            case 1:
                // Show Variant 1
                int variantLayoutId = R.layout.summary_usage_permission_variant_1;
                boolean first = false;
                switch (remoteConfig.getUsagePermissionSummaryNotificationStyle()) {
                    case 1:
                        variantLayoutId = R.layout.summary_usage_permission_variant_1;
                        break;
                    case 2:
                        variantLayoutId = R.layout.summary_usage_permission_variant_2;
                        break;
                    case 3:
                        variantLayoutId = R.layout.summary_usage_permission_variant_3;
                        // Only variant 3 is placed at the top of apps_root; the other variants are
                        // added at the end.
                        first = true;
                        break;
                }
                addSummaryVariant(view, variantLayoutId, first);

                break;

            default:
                // Show Variant 2
                view.findViewById(R.id.variant_1_container).setVisibility(View.GONE);
                view.findViewById(R.id.enable_access_button).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DrawerActivity da = (DrawerActivity) getActivity();
                        da.showUsagePermissionDialog(false, true);
                    }
                });
                break;
        }

        // The request runs on every view creation, not just the first, unless the remote config
        // suppresses it.
        if (!remoteConfig.isSuppressAutoUsageAccessPopup())
        {
            ((DrawerActivity) getActivity()).requestUsagePermission(false);
        }
    }

    /**
     * Hides the variant 2 container and inflates the chosen layout into apps_root; when first is
     * true it goes in at position 0, otherwise it is appended.
     */
    private void addSummaryVariant(View rootLayout, int variantLayoutId, boolean first)
    {
        rootLayout.findViewById(R.id.variant_2_container).setVisibility(View.GONE);
        ViewGroup appsRoot = (ViewGroup) rootLayout.findViewById(R.id.apps_root);

        if (first)
        {
            appsRoot.addView(this.inflater.inflate(variantLayoutId, appsRoot, false), 0);
        }
        else
        {
            appsRoot.addView(this.inflater.inflate(variantLayoutId, appsRoot, false));
        }

        // When user taps on the bar, we bring up the app usage settings screen
        View usageFrame = rootLayout.findViewById(R.id.usagePermissionFrame);
        usageFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DrawerActivity da = (DrawerActivity) getActivity();
                da.showUsagePermissionDialog(false, true);
            }
        });
    }
}
