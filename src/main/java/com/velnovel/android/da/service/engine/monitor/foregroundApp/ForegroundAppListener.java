package com.velnovel.android.da.service.engine.monitor.foregroundApp;

import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;

/**
 * Told of screen changes and of a new app in the foreground.
 */
public abstract class ForegroundAppListener extends ScreenStateListener {

    public void onForegroundAppChanged() {
    }
}
