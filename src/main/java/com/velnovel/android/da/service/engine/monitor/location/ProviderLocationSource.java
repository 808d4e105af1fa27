/*
 * Wraps the system LocationManager as a location source that asks for single GPS or network fixes
 * and passes each fix it receives to the monitor's processLocationChange. A request first goes
 * through the base class, which refuses it when one is already running and arms a timeout on the
 * monitor's handler. Only after that is the single update registered, on the monitor's looper, so
 * callbacks run on the monitor's thread. Losing a provider or getting an out-of-service status
 * ends the request through stop, which removes this listener and clears the running flag.
 */
package com.velnovel.android.da.service.engine.monitor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.velnovel.android.da.common.util.Logger;

/**
 * This location source provides location data from the system's GPS and
 * network providers.
 */

public final class ProviderLocationSource extends LocationSource implements LocationListener {
    private Context context;
    private boolean networkRequested;
    private boolean gpsRequested;

    /**
     * The monitor's handler and looper must exist before any request, because the base class posts
     * its timeout to that handler and updates are delivered on that looper.
     */
    public ProviderLocationSource(LocationMonitor monitor, Context context) {
        super();
        this.monitor = monitor;
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final boolean isProviderEnabled(String provider) {
        return this.locationManager.isProviderEnabled(provider);
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.monitor.processLocationChange(location);
    }

    /**
     * When the provider is disabled, the current request is stopped.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        // The stop does not depend on which provider was disabled: removeUpdates drops every
        // registration for this listener, so losing GPS also ends a pending network request.
        this.stop();
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    /**
     * When the status is reported as out-of-service or temporarily
     * unavailable, the current request is stopped.
     */
    @Override
    public final void onStatusChanged(java.lang.String provider, int status, Bundle extras) {
        // Check to make sure we're not out of service of temporally unavailable
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            this.stop();
    }

    @Override
    public final boolean requestHighAccuracy() {
        // Stays false when the base request could not be started
        boolean success = false;

        // The base call returns false while a request is already running, so a second request made
        // while one is pending registers nothing and reports failure.
        if (super.requestHighAccuracy()) {
            try {
                // Attempt to request update from GPS provider and look at result
                if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // requestSingleUpdate delivers one fix to onLocationChanged and then ends the
                    // registration. HIGH_ACCURACY is recorded only after this call returns, and
                    // the monitor reads that level to decide whether to escalate.
                    this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this,
                            this.monitor.getLooper());
                    this.setAccuracy(LocationAccuracy.HIGH_ACCURACY);
                    this.markRequested(LocationManager.GPS_PROVIDER);
                    success = true;
                } else {
                    // After a false result here the base request stays marked running until its
                    // 90-second timeout or a stop call. Any retry within that window is refused.
                    success = false;
                }
            } catch (Exception ex) {
                Logger.error("LSClient",
                        "Got exception when request network location updates: " + ex.getMessage());
                success = false;
            } catch (Throwable t) {
                success = false;
            }
        }

        return success;
    }

    @Override
    public final boolean requestMidAccuracy() {
        // Stays false when the base request could not be started
        boolean success = false;

        if (super.requestMidAccuracy()) {
            try {
                // Same pattern as the high-accuracy path, but it uses the network provider and
                // records MID_ACCURACY.
                if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this,
                            this.monitor.getLooper());
                    this.setAccuracy(LocationAccuracy.MID_ACCURACY);
                    this.markRequested(LocationManager.NETWORK_PROVIDER);
                    success = true;
                } else {
                    success = false;
                }
            } catch (Exception ex) {
                Logger.error("LSClient",
                        "Got exception when request network location updates: " + ex.getMessage());
                success = false;
            } catch (Throwable t) {
                success = false;
            }
        }

        return success;
    }

    @Override
    public final void stop() {
        try {
            // An exception from removeUpdates is logged and does not prevent the base stop, which
            // cancels the timeout and clears the running flag.
            this.locationManager.removeUpdates(this);
        } catch (Exception ex) {
            Logger.error("LSClient", "Caught exception when removing updates. ex: " + ex.getMessage());
        }

        super.stop();
    }

    @Override
    public final Location getLastKnownLocation() {
        Location location = null;

        // Only the network provider's cached fix is read. When that provider is disabled, the
        // result is null and the monitor skips its sample.
        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        return location;
    }

    private void markRequested(String provider) {
        // Any provider name other than network or GPS leaves both flags unchanged.
        if (LocationManager.NETWORK_PROVIDER.equals(provider))
            this.networkRequested = true;
        else if (LocationManager.GPS_PROVIDER.equals(provider))
            this.gpsRequested = true;
    }
}
