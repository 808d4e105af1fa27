package com.velnovel.android.da.service.engine.carrier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.daq.R;
import com.velnovel.stubs.servers.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update check against the stand-in update server (da.server.updateCheckUrl). */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public final TemporaryFolder files = new TemporaryFolder();

    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        final File latest = files.newFile("latest.json");
        Files.write(latest.toPath(), ("{\"mdm_package\":\"" + RuntimeEnvironment.getApplication().getPackageName()
                + "\",\"latest_version_display_string\":\"6.2.0\",\"install_uri\":\"market://details?id=mdm\"}")
                .getBytes(StandardCharsets.UTF_8));
        server = new UpdateServer(new URL(ServerConfig.updateCheckUrl).getPort(), latest);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsNotified() throws Exception {
        ScreenFlow.engine().updatePreference("terms_of_use_accepted", "1.0");
        // The engine stores its own version at start; this build's is hidden (""), so an older one stands in
        ScreenFlow.engine().updatePreference("mdmversion", "6.1.1-MDM");
        // A store app opens the install link
        final ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mdm")), store);
        // The forced check (debug command 10)
        CarrierManager.getInstance().sendMessage(2006, null);
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceWiringLifecycle.await(() -> shadowOf(notifications).getNotification(13376) != null);

        final Notification notification = shadowOf(notifications).getNotification(13376);
        final Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.AboutScreen_ButtonTitle_NewVersionAvailable),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("market://details?id=mdm",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
