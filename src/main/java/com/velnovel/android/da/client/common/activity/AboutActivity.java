package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.client.common.onboarding.AboutFragment;
import com.velnovel.android.daq.R;

/**
 * The drawer's About screen: version, build, privacy-policy link and feedback (AboutFragment). The
 * fragment starts hidden and is shown once the engine is connected.
 */
public class AboutActivity extends DrawerActivity {
    private AboutFragment aboutFragment;

    public AboutActivity() {
        super(R.string.Title_About, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aboutFragment = new AboutFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, aboutFragment).commit();
    }

    @Override
    protected final void refetchAllUsage() {
        aboutFragment.rootView.setVisibility(View.VISIBLE);
        setLoading(false);
    }
}
