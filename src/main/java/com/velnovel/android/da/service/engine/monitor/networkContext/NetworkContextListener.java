package com.velnovel.android.da.service.engine.monitor.networkContext;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * Told of the changes NetworkContextMonitor sees. Each listener overrides the ones it needs.
 */
public interface NetworkContextListener extends UsageListener {

    /** The SIM, mobile network or Wi-Fi state changed (or a refresh was asked for). */
    default void onNetworkStateChanged() {
    }

    /** The device has no network connection any more. */
    default void onNetworkLost() {
    }

    /** A new SIM (isNewSim) or another subscriber id was seen. */
    default void onSimChanged(boolean isNewSim) {
    }

    /** Tethering started or stopped. */
    default void onNetworkContextChanged() {
    }
}
