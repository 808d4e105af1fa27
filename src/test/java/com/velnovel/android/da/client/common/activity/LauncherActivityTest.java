package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LauncherActivityTest {

    private final ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    /** A user who went through the set-up and accepted the terms of that version (the app's is 1.0). */
    private static ISyncService setUpUser(String termsVersion) throws Exception {
        final ISyncService engine = ScreenFlow.engine();
        engine.updatePreference("terms_of_use_accepted", termsVersion);
        engine.updatePreference("ONBOARDING_COMPLETE", "1");
        return engine;
    }

    @Test
    public void returningUserLandsOnSummary() throws Exception {
        setUpUser("1.0");
        assertTrue(flow.launch() instanceof SummaryActivity);
    }

    @Test
    public void userWithChangedTermsAcceptsThem() throws Exception {
        final ISyncService engine = setUpUser("0.9");
        final Activity terms = flow.launch();
        assertTrue(terms instanceof UpdateTermsActivity);

        tap(find(terms, R.id.pp_tou_cb));
        tap(find(terms, R.id.button_continue));
        assertTrue(flow.follow(terms) instanceof SummaryActivity);
        assertEquals("1.0", engine.fetchPreference("terms_of_use_accepted", ""));
    }
}
