package com.velnovel.android.da.service.engine.monitor.screenState;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * Told when the screen turns on or off.
 */
public abstract class ScreenStateListener implements UsageListener {

    public void onScreenOn() {
    }

    public void onScreenOff() {
    }
}
