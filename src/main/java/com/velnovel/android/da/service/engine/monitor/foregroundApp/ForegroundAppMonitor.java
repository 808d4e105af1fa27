package com.velnovel.android.da.service.engine.monitor.foregroundApp;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Message;

import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.core.types.ToggleState;
import com.velnovel.android.da.service.engine.monitor.Monitor;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

/**
 * Follows the app in the foreground through the usage-stats events (needs the usage-access
 * app-op). While the screen is on and access is granted, the events are read every few seconds;
 * listeners hear of screen changes and of a new foreground app.
 */
public class ForegroundAppMonitor extends Monitor {

    private static final String TAG = "ForegroundAppMonitor";

    /** Message: poll the usage events. */
    private static final int MSG_POLL = 1;
    /** Message: the screen turned on. */
    private static final int MSG_SCREEN_ON = 2;
    /** Message: the screen turned off. */
    private static final int MSG_SCREEN_OFF = 3;
    /** Message: the app-op states changed (obj AppOperationStates). */
    private static final int MSG_APP_OPS_CHANGED = 2007;

    private static final long POLL_INTERVAL = 5000;
    /** How far back the first read after a pause looks for the foreground app. */
    private static final long LOOKBACK = 3600000;

    private static volatile ForegroundAppMonitor instance;

    /** The app in the foreground, or null if unknown or none. */
    public AppVersion foregroundApp;

    private boolean usageAccessGranted;
    private boolean screenOn;
    private long lastCollectTime;
    private TimerConfig pollTask;

    private final ScreenStateListener screenListener = new ScreenStateListener() {
        @Override
        public void onScreenOn() {
            sendMessage(MSG_SCREEN_ON, null);
        }

        @Override
        public void onScreenOff() {
            sendMessage(MSG_SCREEN_OFF, null);
        }
    };

    private ForegroundAppMonitor() {
    }

    public static ForegroundAppMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundAppMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public final void start(Engine engine) {
        super.start(engine);
        foregroundApp = null;
        lastCollectTime = 0;
        usageAccessGranted = isGranted(DeviceUtils.getAppOpStates(engine.getContext()));
        ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
        screenOn = screenStateMonitor != null && screenStateMonitor.screenState == ToggleState.On;
        pollTask = TimerManager.createPeriodicTimer(new TimerTask2(getHandler(), MSG_POLL), 1000, POLL_INTERVAL);
        dispatch(MonitorType.ScreenStateMonitor, screenListener, true);
        updatePolling();
    }

    @Override
    public final void stop() {
        if (engine != null) {
            dispatch(MonitorType.ScreenStateMonitor, screenListener, false);
        }
        stopAndWait();
        if (pollTask != null) {
            TimerManager.removeTimer(pollTask);
            pollTask = null;
        }
        super.stop();
    }

    @Override
    protected final void processMessage(Message msg) {
        super.processMessage(msg);
        switch (msg.what) {
        case MSG_POLL:
            collectUsage(lastCollectTime == 0 ? System.currentTimeMillis() - LOOKBACK : lastCollectTime, System.currentTimeMillis());
            break;
        case MSG_SCREEN_ON:
        case MSG_SCREEN_OFF:
            screenOn = msg.what == MSG_SCREEN_ON;
            updatePolling();
            synchronized (items) {
                for (UsageListener item : items) {
                    if (screenOn) {
                        ((ForegroundAppListener) item).onScreenOn();
                    } else {
                        ((ForegroundAppListener) item).onScreenOff();
                    }
                }
            }
            break;
        case MSG_APP_OPS_CHANGED:
            usageAccessGranted = isGranted((AppOperationStates) msg.obj);
            updatePolling();
            break;
        default:
            break;
        }
    }

    /**
     * Reads the usage events in [from, to] and takes the last app moved to the foreground (none if
     * it then moved to the background) as the foreground app. Without events the app stays.
     */
    public final void collectUsage(long from, long to) {
        UsageStatsManager manager = (UsageStatsManager) getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return;
        }
        String packageName = foregroundApp == null ? null : foregroundApp.getApp().getPackageName();
        boolean seen = false;
        try {
            UsageEvents events = manager.queryEvents(from, to);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                    seen = true;
                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(packageName)) {
                    packageName = null;
                    seen = true;
                }
            }
        } catch (SecurityException ex) {
            Logger.warn(TAG, "Usage events not readable: " + ex.getMessage());
            return;
        }
        lastCollectTime = to;
        if (!seen) {
            return;
        }
        AppVersion app = null;
        if (packageName != null) {
            InstalledPackageMonitor packages = (InstalledPackageMonitor) engine.getMonitor(MonitorType.InstalledPackageMonitor);
            app = packages.getAppVersion(packageName);
        }
        if (app == null ? foregroundApp != null : !app.equals(foregroundApp)) {
            foregroundApp = app;
            synchronized (items) {
                for (UsageListener item : items) {
                    ((ForegroundAppListener) item).onForegroundAppChanged();
                }
            }
        }
    }

    /**
     * Polls while the screen is on and usage access is granted; otherwise the foreground app is
     * unknown.
     */
    private void updatePolling() {
        if (screenOn && usageAccessGranted) {
            TimerManager.startTimer(pollTask, 1000);
        } else {
            TimerManager.stopTimer(pollTask);
            lastCollectTime = 0;
            if (foregroundApp != null) {
                foregroundApp = null;
                synchronized (items) {
                    for (UsageListener item : items) {
                        ((ForegroundAppListener) item).onForegroundAppChanged();
                    }
                }
            }
        }
    }

    private static boolean isGranted(AppOperationStates states) {
        return states != null && states.getOpState(AppOpEnum.GetUsageStats) == AppOperationStates.Mode.Granted;
    }
}
