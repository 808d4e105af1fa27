package com.velnovel.android.da.service.engine.monitor.location;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * A data listener that gets called when the state of the callback owner has
 * changed or needs updating (e.g., the accuracy changes).
 */

public abstract class LocationStateListener implements UsageListener {
    /**
     * Notifies data clients when the availability of location data changes.
     * 
     * @param locationOn
     */
    public void onAvailabilityChanged(boolean locationOn) {
        // Intentionally left blank - override to use 
    }

    /**
     * Notifies data clients when the accuracy state of the monitor changes.
     */
    public void onAccuracyChanged() {
        // Intentionally left blank - override to use
    }
}
