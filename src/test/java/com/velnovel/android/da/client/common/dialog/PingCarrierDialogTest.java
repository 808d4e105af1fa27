package com.velnovel.android.da.client.common.dialog;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.client.common.activity.WelcomeActivity;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.daq.R;
import com.velnovel.stubs.servers.CarrierServer;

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

/** The carrier lookup against the stand-in carrier server (da.server.carrierDetailsUrl). */
@RunWith(AppTestRunner.class)
public class PingCarrierDialogTest {

    private static final String CARRIERS = "["
            + "{\"mcc\":\"310\",\"mnc\":\"260\",\"carrier_display_name\":\"Bluewave\",\"plan_type\":\"prepaid\","
            + "\"tel\":\"+15550100\",\"iso_country\":\"us\",\"iso_lang\":\"en\",\"is_toll\":false},"
            + "{\"mcc\":\"208\",\"mnc\":\"01\",\"carrier_display_name\":\"Other\",\"plan_type\":\"prepaid\",\"tel\":\"+33100\"}]";

    @Rule
    public final TemporaryFolder files = new TemporaryFolder();

    private final ScreenFlow flow = new ScreenFlow();
    private CarrierServer server;

    @Before
    public void setUp() throws Exception {
        final File carriers = files.newFile("carriers.json");
        Files.write(carriers.toPath(), CARRIERS.getBytes(StandardCharsets.UTF_8));
        server = new CarrierServer(new URL(ServerConfig.carrierDetailsUrl).getPort(), carriers);
        server.start();
    }

    @After
    public void tearDown() {
        flow.close();
        server.stop();
    }

    /** A SIM of network 310 260 comes in. */
    private static NetworkContextMonitor insertSim() {
        final Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        final NetworkContextMonitor monitor = (NetworkContextMonitor) MobileDataEngine.getInstance().getMonitor(MonitorType.NetworkContextMonitor);
        ServiceWiringLifecycle.await(() -> (monitor.mobileSubscriber != null) && (monitor.mobileSubscriber.getHomeNetwork() != null));
        return monitor;
    }

    @Test
    public void carrierLookupShowsInPingCarrierDialog() throws Exception {
        final NetworkContextMonitor monitor = insertSim();
        final Activity welcome = flow.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // The lookup runs while the terms are read; its answer is kept for the subscriber
        ServiceWiringLifecycle.await(() -> !MobileDataEngine.getInstance().getPlanManager().getCarriers(monitor.mobileSubscriber).isEmpty());
        ScreenFlow.idle();
        tap(find(welcome, R.id.pp_tou_cb));
        tap(find(welcome, R.id.track_without_plan));

        final String texts = ScreenFlow.visibleTexts(welcome).toString();
        assertNotNull(texts, ScreenFlow.dialog(welcome, "PingCarrierDialog"));
        assertTrue(texts, texts.contains("Bluewave gives them to you: +15550100"));
    }

    @Test
    public void planSetUpShowsTheCarrierSentenceOnce() throws Exception {
        insertSim();
        final Activity welcome = flow.launch();
        tap(find(welcome, R.id.pp_tou_cb));
        tap(find(welcome, R.id.BtnLetsGetStarted));
        final OnBoardingActivity setup = (OnBoardingActivity) flow.follow(welcome);
        // Welcome's lookup answers late, to the screen resumed now
        setup.asyncFetchCarrierDetails();
        final String texts = ScreenFlow.settledTexts(setup).toString();
        assertTrue(texts, texts.contains("Bluewave gives them to you"));
        assertEquals(texts, texts.indexOf("Bluewave"), texts.lastIndexOf("Bluewave"));
    }
}
