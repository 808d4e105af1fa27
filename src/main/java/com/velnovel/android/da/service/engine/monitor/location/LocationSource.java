package com.velnovel.android.da.service.engine.monitor.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * An object that is capable of gathering or dispensing location data. Its uses
 * a pattern where the data-gathering procedure can be started and stopped, and
 * the currently active data-gathering procedure is referred to as a "request".
 * Results are passed to the monitor.
 */

public class LocationSource {

    private Runnable timeoutTask;
    protected LocationMonitor monitor;
    protected LocationAccuracy accuracy;
    protected boolean running;
    protected LocationManager locationManager;

    public boolean requestHighAccuracy() {
        return startRequest();
    }

    public boolean requestMidAccuracy() {
        return startRequest();
    }

    /**
     * Cancels a pending timeout before clearing running. Nothing breaks if no request was ever
     * started.
     */
    public void stop() {
        if (timeoutTask != null && monitor != null) {
            monitor.getHandler().removeCallbacks(timeoutTask);
        }
        running = false;
    }

    public Location getLastKnownLocation() {
        return null;
    }

    protected final void setAccuracy(LocationAccuracy accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @return the accuracy of the current request
     */
    protected final LocationAccuracy getAccuracy() {
        return this.accuracy;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Returns false if a request is already running. It also returns false if there is no monitor
     * to post the timeout to, and then running stays true. Otherwise the timeout stops the source
     * after requestTimeoutMs (90 seconds).
     */
    private boolean startRequest() {
        // We're going to return a value based on whether or not
        // we're able to start a request or not
        boolean success = true;

        if (this.running) // Fail fast, starting request but already running
        {
            success = false;
        } else {
            // Stop any previous request then mark us as running again
            this.stop();
            this.running = true;

            // If this source does not return any results within a specific
            // timeout window, it's assumed to have failed and the request is
            // terminated.
            this.timeoutTask = new Runnable() {
                @Override
                public final void run() {
                    LocationSource.this.stop();
                }
            };

            if (this.monitor != null)
                this.monitor.getHandler().postDelayed(this.timeoutTask, LocationTimings.requestTimeoutMs);
            else
                success = false;
        }

        // Return whether or not we had a successful start
        return success;
    }
}
