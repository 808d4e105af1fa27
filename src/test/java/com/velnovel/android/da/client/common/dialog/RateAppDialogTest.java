package com.velnovel.android.da.client.common.dialog;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.client.common.activity.DataManagerServiceActivity;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** When the summary asks to rate the app, and what its answers do. */
@RunWith(AppTestRunner.class)
public class RateAppDialogTest {
    private static final long DAY = 86400000L;

    private ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    /** A set-up user who has opened the app this many times in the past weeks, asked this many days ago. */
    private static ISyncService user(int opens, long askedDaysAgo) throws Exception {
        final ISyncService engine = ScreenFlow.engine();
        engine.updatePreference("terms_of_use_accepted", "1.0");
        engine.updatePreference("ONBOARDING_COMPLETE", "1");
        engine.updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis() - askedDaysAgo * DAY));
        final AppVersion app = InstalledPackageMonitor.getInstance().getAppVersion(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 1; i <= opens; i++) {
            final Usage usage = new Usage();
            usage.setAppVersion(app);
            usage.setUsageCategory(UsageCategoryEnum.FaceTime);
            usage.setUsageTimestamp(new Date(System.currentTimeMillis() - i * DAY));
            usage.setIngressUsage(60000L);
            PersistentStore.getInstance().saveUsage(usage);
        }
        return engine;
    }

    /**
     * The user comes back to the app: its summary, the task's last screen, starts again (the first
     * start from the launcher shows the summary while the launcher is still up).
     */
    private DialogFragmentBase comeBack() {
        flow.close();
        flow = new ScreenFlow();
        final DialogFragmentBase dialog = ((DataManagerServiceActivity) flow.start(
                new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class))).getCurrentDialog();
        return (dialog != null) && (dialog.getDialogType() == DialogType.RateTheAppDialog) ? dialog : null;
    }

    /** Taps the button, which the dialog shows (its buttons stacked). */
    private static void press(DialogFragmentBase dialog, int button) {
        final View view = dialog.getDialog().findViewById(button);
        assertTrue((view.getWidth() > 0) && (view.getHeight() > 0));
        tap(view);
    }

    @Test
    public void promptWaitsForAWeekAndFourOpens() throws Exception {
        final ISyncService engine = user(3, 8);
        assertTrue(comeBack() == null);
        user(1, 6);
        assertTrue(comeBack() == null);
        engine.updatePreference("rate_app_epoch_time", "0");
        assertTrue(comeBack() == null);
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(engine.fetchPreference("rate_app_epoch_time", "0"))) < DAY);
        engine.updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis() - 8 * DAY));
        assertTrue(comeBack() != null);
    }

    @Test
    public void rateOpensTheAppsMarketPage() throws Exception {
        final ISyncService engine = user(4, 8);
        final DialogFragmentBase dialog = comeBack();
        final Activity summary = dialog.getActivity();
        press(dialog, R.id.right_button);
        assertEquals(summary.getString(R.string.RateTheApp_Message), ((TextView) dialog.getDialog().findViewById(R.id.header_text_view)).getText().toString());
        press(dialog, R.id.right_button);

        final Intent market = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + summary.getPackageName(), market.getDataString());
        assertEquals("0", engine.fetchPreference("rate_app_user_preference", ""));
        assertTrue(comeBack() == null);
    }

    @Test
    public void laterAsksAgainAWeekOnNeverDoesNot() throws Exception {
        final ISyncService engine = user(4, 8);
        DialogFragmentBase dialog = comeBack();
        press(dialog, R.id.right_button);
        press(dialog, R.id.center_button);
        assertEquals("1", engine.fetchPreference("rate_app_user_preference", ""));
        assertTrue(comeBack() == null);

        engine.updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis() - 8 * DAY));
        dialog = comeBack();
        press(dialog, R.id.right_button);
        press(dialog, R.id.left_button);
        assertEquals("2", engine.fetchPreference("rate_app_user_preference", ""));
        assertFalse(dialog.isAdded());
        engine.updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis() - 8 * DAY));
        assertTrue(comeBack() == null);
    }
}
