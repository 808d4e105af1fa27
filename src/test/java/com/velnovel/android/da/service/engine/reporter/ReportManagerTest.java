package com.velnovel.android.da.service.engine.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.stubs.servers.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The daily data report against the stand-in report server (da.server.secureScheme, serverHost, xmlPostPath). */
@RunWith(AppTestRunner.class)
public class ReportManagerTest {

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer(new URL(ServerConfig.secureScheme + "://" + ServerConfig.serverHost).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last report attempt was two days ago; the hourly heartbeat comes and the report's delay passes. */
    private List<String> dataReportsOfADueDay(boolean reportingEnabled) throws Exception {
        ScreenFlow.engine().setReportingEnabled(reportingEnabled);
        final ReportManager reporter = ReportManager.getInstance();
        reporter.getStore().putString("last_report_attempt_time",
                DateUtils.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        reporter.sendMessage(2, null);
        ServiceWiringLifecycle.idle(reporter.getLooper());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ServiceWiringLifecycle.idle(reporter.getLooper());
        // The post runs on the HTTP client's threads
        final long deadline = System.currentTimeMillis() + 3000L;
        List<String> reports = dataReports();
        while (reports.isEmpty() && (System.currentTimeMillis() < deadline)) {
            Thread.sleep(50L);
            reports = dataReports();
        }
        return reports;
    }

    private List<String> dataReports() {
        final List<String> reports = new ArrayList<>();
        for (String report : server.getReports()) {
            if (report.contains("type=\"DataReport\"")) {
                reports.add(report);
            }
        }
        return reports;
    }

    @Test
    public void dataReportIsSentWhenReportingIsOn() throws Exception {
        // Yesterday's usage, not reported yet
        final Usage usage = new Usage();
        usage.setPlanConfig(ScreenFlow.engine().fetchActivePlan());
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date(System.currentTimeMillis() - 86400000L));
        usage.setIngressUsage(1234L);
        PersistentStore.getInstance().saveUsage(usage);
        ReportManager.getInstance().getStore().putString("last_usage_report_time", DateUtils.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        final List<String> reports = dataReportsOfADueDay(true);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("<guid>" + ScreenFlow.engine().fetchPreference("guid", "") + "</guid>"));
        assertTrue(reports.get(0), reports.get(0).contains("plan=\"Mobile\" category=\"Data\" rx=\"1234\""));
    }

    @Test
    public void dataReportIsHeldBackWhenReportingIsOff() throws Exception {
        assertTrue(dataReportsOfADueDay(false).isEmpty());
    }
}
