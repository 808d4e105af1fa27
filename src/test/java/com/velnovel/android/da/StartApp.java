package com.velnovel.android.da;

import android.app.Activity;
import android.os.Process;

import com.velnovel.android.da.client.common.activity.ScreenFlow;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start (`mvn -q test -Dtest=StartApp`): the real service runs (AppTestRunner), the app is
 * launched as the launcher does, the screens it opens are followed, and the screen the user lands
 * on is printed and drawn to target/screens/<screen>.png.
 * Input, all optional:
 *   -Dda.counters=DIR  the kernel's traffic counters (DIR/proc/net/xt_qtaguid/..., the kernel's
 *                      formats), counted as traffic since the engine started on the same rows at
 *                      zero; each app uid of the stats (10000 and up) has an app installed,
 *                      com.example.uid<UID>
 *   -Dda.plan=TYPE,QUOTA[,START]  a user who has set up this mobile plan: TYPE monthly | weekly |
 *                      daily | prepaid, QUOTA like 2GB or 500MB, START the renewal day of the month
 *                      (monthly), of the week (weekly, 1 = Sunday), the hour (daily) or the number
 *                      of days (prepaid, from today). Without it the user is new.
 *   -Dda.screens=DIR   where the screenshot goes (target/screens)
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final String counters = System.getProperty("da.counters");
        if (counters != null) {
            // As on the device that counted them: the apps of the stats' uids are installed and the
            // engine starts on the same counter rows at zero
            final List<String> zero = new ArrayList<>();
            for (String row : Files.readAllLines(new File(counters, "proc/net/xt_qtaguid/stats").toPath())) {
                final String[] f = row.trim().split("\\s+");
                if (f[3].matches("\\d+")) {
                    zero.add(f[1] + " " + f[3] + " 0 0");
                    if (Integer.parseInt(f[3]) >= Process.FIRST_APPLICATION_UID) {
                        ServiceWiringLifecycle.install("com.example.uid" + f[3], Integer.parseInt(f[3]));
                    }
                }
            }
            ServiceWiringLifecycle.writeCounters(zero.toArray(new String[0]));
            ServiceWiringLifecycle.stopService();
            ServiceWiringLifecycle.startService();
            copy(new File(counters).toPath(), ServiceWiringLifecycle.counterRoot().toPath());
            final DataUsageCollector collector = DataUsageCollector.getInstance();
            collector.sendMessage(1, null);
            ServiceWiringLifecycle.idle(collector.getLooper());
        }
        final String plan = System.getProperty("da.plan");
        if (plan != null) {
            setUpPlan(ScreenFlow.engine(), plan.split(","));
        }

        final ScreenFlow flow = new ScreenFlow();
        final Activity screen = flow.launch();
        final String name = screen.getClass().getSimpleName().replace("Activity", "");
        System.out.println("Screen: " + name);
        for (String text : ScreenFlow.settledTexts(screen)) {
            System.out.println("  " + text);
        }
        final File png = ScreenFlow.screenshot(screen, new File(System.getProperty("da.screens", "target/screens"), name + ".png"));
        System.out.println("Screenshot: " + png.getPath());
        flow.close();
    }

    /** What a finished set-up leaves: terms accepted, the plan configured, onboarding complete. */
    private static void setUpPlan(ISyncService engine, String[] plan) throws Exception {
        final PlanConfig mobile = engine.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        final String quota = plan[1].trim().toUpperCase();
        final long unit = quota.endsWith("GB") ? (1L << 30) : (1L << 20);
        mobile.setUsageLimit(Math.round(Double.parseDouble(quota.replaceAll("[A-Z]", "")) * unit));
        final int start = (plan.length > 2) ? Integer.parseInt(plan[2].trim()) : 1;
        final Calendar date = Calendar.getInstance();
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        mobile.setIsRecurring(true);
        mobile.setIntervalCount(1);
        switch (plan[0].trim().toLowerCase()) {
            case "weekly":
                mobile.setIntervalType(IntervalTypeEnum.Weekly);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.add(Calendar.DAY_OF_MONTH, -(((date.get(Calendar.DAY_OF_WEEK) - start) + 7) % 7));
                break;
            case "daily":
                mobile.setIntervalType(IntervalTypeEnum.Daily);
                date.set(Calendar.HOUR_OF_DAY, start);
                break;
            case "prepaid":
                mobile.setIsRecurring(false);
                mobile.setIntervalType(IntervalTypeEnum.Daily);
                mobile.setIntervalCount(start);
                date.set(Calendar.HOUR_OF_DAY, 0);
                break;
            default:
                mobile.setIntervalType(IntervalTypeEnum.Monthly);
                date.set(Calendar.HOUR_OF_DAY, 0);
                if (date.get(Calendar.DAY_OF_MONTH) < start) {
                    date.add(Calendar.MONTH, -1);
                }
                date.set(Calendar.DAY_OF_MONTH, Math.min(start, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
        }
        mobile.setStartDate(date.getTime());
        mobile.setIsConfigured(true);
        engine.updatePlan(mobile);
        engine.acceptTermsOfService(true);
        engine.updatePreference("ONBOARDING_COMPLETE", "1");
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                final Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
