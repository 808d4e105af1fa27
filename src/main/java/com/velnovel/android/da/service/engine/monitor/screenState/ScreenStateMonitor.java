package com.velnovel.android.da.service.engine.monitor.screenState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.PowerManager;

import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.core.types.ToggleState;
import com.velnovel.android.da.service.engine.monitor.Monitor;

/**
 * Keeps the screen state and the current screen session (one per screen-on period) and tells
 * listeners when the screen turns on or off. SCREEN_ON/OFF only reach receivers registered at run
 * time, so the monitor registers its own receiver, which hands the intents to the engine.
 */
public class ScreenStateMonitor extends Monitor {

    private static volatile ScreenStateMonitor instance;

    public ToggleState screenState = ToggleState.Unknown;

    /** The session of the current screen-on period, null while the screen is off. */
    public ScreenSession currentSession;

    private BroadcastReceiver receiver;

    private ScreenStateMonitor() {
    }

    public static ScreenStateMonitor getInstance() {
        if (instance == null) {
            synchronized (ScreenStateMonitor.class) {
                if (instance == null) {
                    instance = new ScreenStateMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public final void start(final Engine engine) {
        super.start(engine);

        PowerManager powerManager = (PowerManager) engine.getContext().getSystemService(Context.POWER_SERVICE);
        setScreenState(powerManager == null || powerManager.isInteractive() ? ToggleState.On : ToggleState.Off);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                engine.handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentTypeEnum.ScreenOn.getAction());
        filter.addAction(IntentTypeEnum.ScreenOff.getAction());
        engine.getContext().registerReceiver(receiver, filter);
    }

    @Override
    public final void stop() {
        stopAndWait();
        if (receiver != null) {
            try {
                engine.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Logger.error("ScreenStateMonitor", "Receiver was not registered: " + ex.getMessage());
            }
            receiver = null;
        }
        super.stop();
    }

    @Override
    protected final void processMessage(Message msg) {
        super.processMessage(msg);
        if (msg.what == 1001) {
            handleIntent(getIntent());
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());
        switch (type) {
        case ScreenOn:
        case ScreenOff: {
            ToggleState newState = type == IntentTypeEnum.ScreenOn ? ToggleState.On : ToggleState.Off;
            if (newState == screenState) {
                break;
            }
            setScreenState(newState);
            synchronized (items) {
                for (UsageListener item : items) {
                    if (newState == ToggleState.On) {
                        ((ScreenStateListener) item).onScreenOn();
                    } else {
                        ((ScreenStateListener) item).onScreenOff();
                    }
                }
            }
            break;
        }

        default:
            Logger.warn("ScreenStateMonitor", Logger.format("Unexpected intent type: %s", type.name()));
            break;
        }
    }

    /**
     * A screen-on period opens (and stores) a new session; screen off closes it.
     */
    private void setScreenState(ToggleState state) {
        screenState = state;
        currentSession = null;
        if (state == ToggleState.On) {
            ScreenSession session = new ScreenSession();
            engine.getPlanManager().insertScreenSession(session);
            currentSession = session;
        }
    }
}
