/*
 * Shows the updated terms of service full-screen with no action bar or menu, and records
 * acceptance once the user accepts. Acceptance goes through the engine and opens the summary
 * screen. If the engine is not yet connected, the acceptance is held in acceptPending and
 * completed in initOnResume.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.onboarding.TermsTouchListener;
import com.velnovel.android.da.client.common.onboarding.UpdateTermsFragment;
import com.velnovel.android.da.client.common.interfaces.Cancellable;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.daq.R;

import java.util.List;

public class UpdateTermsActivity extends SetupActivity implements Cancellable {

    private UpdateTermsFragment termsFragment;
    private boolean acceptPending = false;
    /**
     * Static so the constructor can pass them to the superclass before instance fields are set.
     */
    private static boolean hideTitle = false;
    private static boolean hideBackButton = false;
    private static boolean showTitle = true;

	public UpdateTermsActivity() {
		super(R.string.Title_About, hideTitle, hideBackButton, R.layout.phone_layout_empty_no_scroll, showTitle);
        isTermsUpdate = true;
        showNavigationDrawer = false;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        termsFragment = new UpdateTermsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, termsFragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

	@Override
	protected final boolean isSharedPlanSupported() {
        return false;
	}

	@Override
    protected final boolean requiresDataEnabled() {
        return false;
    }

	@Override
	public final void onTermsAccepted() {
        // stop further interaction with the terms controls
        termsFragment.continueButton.setOnClickListener(null);
        termsFragment.termsCheckBox.setOnCheckedChangeListener(null);
        termsFragment.termsCheckBox.setOnTouchListener(new TermsTouchListener(termsFragment));

        if (isEngineConnected()) {
            syncAcceptTermsOfService(true);
            openSummary();
        } else {
            // The engine call is deferred until initOnResume runs with a connection.
            acceptPending = true;
        }
	}

	@Override
	public final void initOnResume() {
		super.initOnResume();
		storeLastActivity();

        // Completes an acceptance that arrived before the engine was connected.
        if (acceptPending) {
            syncAcceptTermsOfService(true);
            openSummary();
        }
	}

	@Override
	protected final DataSource createDataSource() {
		return null;
	}

	@Override
	public void onFetchedCarrierDetails(List<Carrier> carrier) {
		super.onFetchedCarrierDetails(carrier);
	}

	private void openSummary() {
		Intent intent = new Intent(this, SummaryActivity.class);
		startActivity(intent);
		// Finishing keeps back navigation from returning to the terms screen.
		finish();
	}
}
