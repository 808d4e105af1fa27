package com.velnovel.android.da.service.engine.monitor.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.collector.DataUsageListener;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.contracts.listener.ListenerRegistry;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.core.types.CollectorType;
import com.velnovel.android.da.service.engine.monitor.Monitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

/**
 * A monitor class for location data. The user can configure location monitoring
 * to be active or inactive in their settings; when active, the monitor
 * requests location updates using a source of varying accuracy and granularity.
 * 
 * Recent locations are written to the database and returned when requested.
 */
public class LocationMonitor extends Monitor implements ListenerRegistry {
    private static volatile LocationMonitor instance = null;

    /**
     * A reference to the application context, used to create location sources.
     */
    private static Context appContext;

    /**
     * The most recently retrieved fix for the user's location.
     */
    private Location bestLocation;

    /**
     * The stored location entity corresponding to the most recent location.
     */
    private com.velnovel.android.da.common.sdk.entities.Location lastFix;

    /**
     * The elapsed real time of the most recently processed location update.
     */
    private long lastUpdateElapsed = 0;

    /**
     * Indicates whether the monitor should respond to update requests.
     */
    private boolean enabled;

    /**
     * The handler that monitor messages are sent to.
     */
    private Handler handler;

    /**
     * Timer task that posts scheduler ticks to the handler.
     */
    private TimerTask2 scheduler;

    /**
     * Reference to the scheduler service.
     */
    private TimerManager timerService;

    /**
     * Collector that reports data usage to this monitor.
     */
    private DataUsageCollector dataUsageCollector;

    /**
     * The location source that is currently in use.
     */
    private LocationSource activeSource;

    /**
     * The location provider tied to the system location framework.
     */
    private ProviderLocationSource providerSource;

    /**
     * The stub location source.
     */
    private StubLocationSource stubSource;

    /**
     * Handle to the scheduled, periodic location sampler task.
     */
    private TimerConfig timerHandle;

    /**
     * Id of the most recent stored location, or -1 when there is none.
     */
    private int accuracyState = -1;

    /**
     * An object used to synchronize access to certain member fields relating to data updates.
     */
    private final Object lock = new Object();

    /**
     * A handle to the persisted storage where location data is stored.
     */
    public EngineStore settings;

    /**
     * Helper class that receives context broadcasts.
     */
    private LocationContextReceiver contextReceiver;

    /**
     * Listener for data usage notifications.
     */
    private DataUsageListener planModeListener = new DataUsageListener() {

        @Override
        public final void onUsageSignificant(PlanModeTypeEnum plantype) {
            // We only care about data usage if the user is on WWAN
            if (plantype == PlanModeTypeEnum.Mobile) {
                // Message 9 is handled on the monitor thread. It samples the last known location,
                // but only if the active source is idle.
                LocationMonitor.this.sendMessage(9, null);
            }
        }

        @Override
        public final void onSnapshotReady() {
            // Intentionally left blank
        }

        @Override
        public final void onDataUpdated() {
            // Intentionally left blank
        }
    };

    /**
     * Lazily builds the single instance with double-checked locking. start must run before any
     * message is handled, because it creates the handler, settings and sources.
     */
    public static LocationMonitor getInstance() {
        if (LocationMonitor.instance == null) {
            synchronized (LocationMonitor.class) {
                if (LocationMonitor.instance == null) {
                    LocationMonitor.instance = new LocationMonitor();
                }
            }
        }
        return LocationMonitor.instance;
    }

    // ///////////////////////////////
    // ///////// OVERRIDES ///////////
    // ///////////////////////////////

    /**
     * Begins monitoring operations at the request of the owner engine.
     */
    @Override
    public final void start(Engine engine) {
        // Settings, handler and scheduler are set before updateEnabledState runs. That method
        // reads the settings, builds the timer from the scheduler and posts to the handler.
        super.start(engine);

        this.bestLocation = null;
        LocationMonitor.appContext = this.engine.getContext();
        this.settings = PersistentStore.getInstance();

        // We need a handle to the repeat scheduler
        this.handler = super.getHandler();
        this.timerService = TimerManager.getInstance();
        // Scheduler ticks arrive as message 8
        this.scheduler = new TimerTask2(this.handler, 8);

        // Map setting is enabled by default, reflected in the database
        this.enabled = false; // Let the state updater take care of this
        // enabled starts false, so an enabled setting counts as a change and builds the sources
        // and timer.
        this.updateEnabledState();

        // Get a handle to the data usage monitor based on its engine alias
        this.dataUsageCollector = (DataUsageCollector) engine.getCollector(CollectorType.DataUsageCollector);
        this.dataUsageCollector.addItem(this.planModeListener);

        // Register ourselves as a listener for location provider changes
        this.updateContextReceiver(true);

        synchronized (items) {
            for (UsageListener item : this.items) {
            }
        }

    }

    @Override
    public final void stop() {
        this.stopAndWait();

        super.stop();
        this.releaseResources();
        this.updateContextReceiver(false);

        synchronized (items) {
            for (UsageListener item : this.items) {
            }
        }
    }

    /**
     * The current receiver is always unregistered first, so calling this with true twice never
     * leaves two receivers registered. IllegalArgumentException means it was not registered, and
     * is only logged.
     */
    private void updateContextReceiver(boolean enable) {
        if (this.contextReceiver != null) {
            LocationContextReceiver receiver = this.contextReceiver;
            try {
                receiver.engine.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Logger.error("LocationContextReceiver",
                        "Caught an IllegalArgumentException while unregistering receiver. Ex: " + ex.getMessage());
            }
            this.contextReceiver = null;
        }

        if (enable) {
            this.contextReceiver = new LocationContextReceiver(this.engine);
        }

    }

    // ///////////////////////////////
    // ///////// ELEMENTS ////////////
    // ///////////////////////////////

    @Override
    public final Looper getLooper() {
        return super.getLooper();
    }

    @Override
    public final Handler getHandler() {
        return super.getHandler();
    }

    // ///////////////////////////////
    // ///////// UTILITIES ///////////
    // ///////////////////////////////

    // Threading: Always runs on message loop thread
    private void releaseResources() {
        // Get rid of the stub source
        if (this.stubSource != null) {
            // Each resource is stopped before its reference is dropped. The null checks let this
            // run again with no effect.
            this.stubSource.stop();
            this.stubSource = null;
        }

        // Get rid of the provider source
        if (this.providerSource != null) {
            this.providerSource.stop();
            this.providerSource = null;
        }

        // Stop and remove the timer
        if (this.timerHandle != null) {
            // The timer is stopped, then removed from the manager. A new one is made when
            // monitoring is enabled again.
            TimerManager.stopTimer(this.timerHandle);
            TimerManager.removeTimer(this.timerHandle);
            this.timerHandle = null;
        }

        // Reset the state (this notifies listeners) and drop the active source
        this.setAccuracyState(-1);
        this.activeSource = null;
    }

    /**
     * Enabled needs map_location non-zero (default 1) and are_google_services_suppressed zero
     * (default 0). Nothing happens unless the state flips. Each flip releases all resources first,
     * so enabling never adds a second timer.
     */
    public final void updateEnabledState() {
        // Location is enabled when the map setting is on and Google services
        // are not suppressed
        boolean newState = this.settings.getInt("map_location", 1) != 0
                && this.settings.getInt("are_google_services_suppressed", 0) == 0;

        if (this.enabled != newState) {
            // Update state
            this.enabled = !this.enabled;
            this.releaseResources();

            // If enabled...
            if (this.enabled == true) {
                // Initialize resources
                this.providerSource = new ProviderLocationSource(this, LocationMonitor.appContext);
                this.stubSource = new StubLocationSource();

                // Make a periodic, repeat scheduler handle and use it as main timer
                this.timerHandle = TimerManager.createPeriodicTimer(this.scheduler, 1000,
                        LocationTimings.updateIntervalMs);
                TimerManager.startTimerAligned(this.timerHandle, false);

                //Set ourselves to use low accuracy right now
                this.handler.sendMessage(this.handler.obtainMessage(2));

                // The stub source is never given a monitor, so its requests return false. Message
                // 2 therefore always goes on to message 3, and a tick (message 8) also switches to
                // the provider source.
                this.activeSource = this.stubSource;
            }

            // Listeners hear the availability state after every flip, disabling included.
            this.refreshLocationStatus();
        }
    }

    /**
     * Indicates whether the monitor has received a valid location update in an acceptably recent
     * past period of time.
     */
    private boolean isLocationFresh() {
        // Location is fresh if we've gotten one within the validity window
        synchronized (lock) {
            // Fresh means enabled and an update processed within validityWindowMs (30 minutes) of
            // elapsed real time. An update at 1,000,000 ms stays fresh until just before 2,800,000
            // ms. Elapsed real time counts through deep sleep and ignores wall clock changes.
            return (this.enabled == true && SystemClock.elapsedRealtime() - this.lastUpdateElapsed < LocationTimings.validityWindowMs);
        }
    }

    /**
     * Sets the current accuracy state and signals any data clients if the new state is different
     * from the old one.
     * 
     * @param state
     */
    private void setAccuracyState(int state) {
        // Fail fast if these are the same
        if (this.accuracyState != state) {
            // Update state with new one
            this.accuracyState = state;

            // Notify any listeners that our accuracy state has changed
            synchronized (items) {
                // Every registered item must be a LocationStateListener, or the cast throws. The
                // state is a stored location id, so moving to another grid cell fires
                // onAccuracyChanged.
                if (items.size() > 0) {
                    for (UsageListener item : items) {
                        ((LocationStateListener) item).onAccuracyChanged();
                    }
                }
            }
        }
    }

    /**
     * Gets a location fix that is intended for use over the next successive period, including to
     * make decisions that will affect data usage.
     * 
     * @return the most recent location, or null if it is not fresh
     */
    public final com.velnovel.android.da.common.sdk.entities.Location getFreshLocation() {
        // Do we have a relatively fresh fix on the user's current location?
        if (this.isLocationFresh() == true) {
            // lastFix is not cleared when bestLocation is set to null. Freshness checks only time,
            // so this can return the last stored cell after a poor-accuracy update.
            return this.lastFix;
        } else {
            // No fresh fix
            return null;
        }
    }

    // ///////////////////////////////
    // ///////// HANDLERS ////////////
    // ///////////////////////////////

    @Override
    protected final void processMessage(Message msg) {
        new StringBuilder("received msg: ").append(msg.what);

        super.processMessage(msg);

        switch (msg.what)// Process the message
        {
        case 1001: {
            // A receiver intent is waiting
            handleIntent(super.getIntent());
            break;
        }

        // Turns bestLocation into a stored location cell. Coordinates are snapped to the
        // 4-arc-second grid and matched against stored rows by their E6 values. A new row is
        // inserted when none matches. The cell's id becomes the accuracy state, or -1 when there
        // is no best location.
        case 1: {
            // Location changed
            synchronized (lock) {
                //Let's not do anything if we don't have any valid fix
                int newState = -1;
                // Quantize the coordinates and build a fix
                if (bestLocation != null) {
                    LocationFix.Builder builder = new LocationFix.Builder(
                            LocationMonitor.quantize(this.bestLocation.getLatitude()),
                            LocationMonitor.quantize(this.bestLocation.getLongitude()), 4);
                    builder.accuracy = this.bestLocation.getAccuracy();
                    builder.time = this.bestLocation.getTime();
                    builder.provider = "";
                    LocationFix fix = builder.build();

                    // Look up a stored location with these coordinates
                    com.velnovel.android.da.common.sdk.entities.Location location = settings.findLocation(fix.getLatitudeE6(), fix.getLongitudeE6());
                    // Write the new location fix to our settings store
                    if (location == null) {
                        location = new com.velnovel.android.da.common.sdk.entities.Location(fix.getLatitudeE6(), fix.getLongitudeE6(),
                                fix.precisionLevel);
                        // A failed insert is only logged; the unsaved entity still becomes
                        // lastFix.
                        if (this.settings.insertLocation(location) == false) {
                            Logger.error("LocationMonitor",
                                    "Something went wrong when writing new location to database");
                        }
                    }

                    // Applied to both found and new entities; no write to the store follows here.
                    location.setAccuracy(fix.accuracy);
                    this.lastFix = location;

                    // The accuracy state is the id of the stored location
                    newState = this.lastFix.getId();
                }

                this.setAccuracyState(newState);
            }

            break;
        }

        // The provider source is stopped first, so only one source holds a request.
        case 2: {
            // Use the stub source, falling back to the provider source
            this.providerSource.stop();

            if (this.stubSource.requestMidAccuracy()) {
                this.activeSource = this.stubSource;
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(3));
            }

            break;
        }

        // The provider source becomes active and asks for one network fix. The return value is
        // ignored, so the source stays active until the next tick even if the request fails.
        case 3: {
            // Use the provider source
            this.stubSource.stop();
            this.providerSource.requestMidAccuracy();
            this.activeSource = this.providerSource;

            break;
        }

        // Sent after a fix worse than 120 meters. The GPS check uses the provider source even when
        // the stub source is active.
        case 4: {
            // Request a GPS update
            if (this.providerSource.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                if (this.activeSource.requestHighAccuracy() == false) {
                    this.handler.sendMessage(this.handler.obtainMessage(6));
                }
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(6));
            }

            break;
        }

        // Sent on each tick while the provider source is active. If the network provider is off or
        // the request fails, message 7 moves on to a GPS request (message 4).
        case 5: {
            // Request a network update
            if (this.providerSource.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                if (this.activeSource.requestMidAccuracy() == false) {
                    this.handler.sendMessage(this.handler.obtainMessage(7));
                }
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(7));
            }

            break;
        }

        case 7: {
            // Network request failed; try GPS
            super.getHandler().sendMessage(super.getHandler().obtainMessage(4));
            break;
        }

        // While the stub is active, a tick starts no request but switches to the provider source.
        // The next tick then samples the network.
        case 8: {
            // When the scheduler kicks us, bump the activation of whichever
            // task is active
            if (this.activeSource != null) {
                // The provider source requests a network update; otherwise switch to it
                if (this.activeSource == this.providerSource) {
                    this.handler.sendMessage(this.handler.obtainMessage(5));
                } else {
                    this.handler.sendMessage(this.handler.obtainMessage(3));
                }
            }
            break;
        }

        // Runs only while monitoring is enabled (timerHandle non-null) and no request is in
        // flight.
        case 9: {
            // Significant mobile usage: sample the last known location while the source is idle
            if (activeSource != null && timerHandle != null && activeSource.isRunning() == false) {
                // The provider source returns the cached network fix. The stub source returns
                // null, so nothing happens while it is active.
                Location lastKnownLocation = this.activeSource.getLastKnownLocation();
                if (lastKnownLocation != null) {
                    this.processLocationChange(lastKnownLocation);

                    // If our current best location is the last sampled one, restart the timer so
                    // that the next sample comes a full update interval later.
                    if (this.bestLocation == lastKnownLocation && this.activeSource != null && timerHandle != null) {
                        // This is a reference comparison. It holds only when processLocationChange
                        // stored this exact object, which needs accuracy below 120 meters. That
                        // call ran synchronously above, so bestLocation is already updated.
                        TimerManager.stopTimer(this.timerHandle);
                        TimerManager.removeTimer(this.timerHandle);
                        this.timerHandle = null;
                        this.timerHandle = TimerManager.createPeriodicTimer(this.scheduler, LocationTimings.updateIntervalMs, LocationTimings.updateIntervalMs); // Periodic timer                    
                        TimerManager.startTimerAligned(this.timerHandle, false);
                    }

                    //Debug info:
                    new StringBuilder("lastKnownLocation: ").append(lastKnownLocation);
                }
            }

            break;
        }

        default:
            break;
        }
    }

    /**
     * Provider change broadcasts only refresh availability. They do not touch the sources or the
     * timer.
     */
    @Override
    public final void handleIntent(Intent intent) {
        new StringBuilder("processReceiverIntent. intent: ").append(intent);
        IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());
        switch (type) {
        case LocationProviderChanged: {
            this.refreshLocationStatus();
            break;
        }

        default:
            Logger.warn("LocationMonitor",
                    Logger.format("Unexpected intent type: %s", type.name()));
            break;
        }
    }

    // A utility for updating the current location status
    public final void refreshLocationStatus() {
        // Get the location manager
        LocationManager manager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);

        // Location must be switched on in the plan settings
        boolean isLocalSetting = false;

        // This reads map_location from the plan manager and requires exactly 1. updateEnabledState
        // reads it from the persistent store and accepts any non-zero value.
        if (this.engine.getPlanManager().getInt("map_location", 1) == 1) {
            isLocalSetting = true;
        }

        // Either GPS or network being on counts. A null manager counts as off.
        boolean isLocationEnabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        // Location is off while the device is data roaming
        boolean isDataRoaming = DeviceUtils.isRoaming(this.getContext());
        // Nothing here checks enabled, so availability is reported even while monitoring is
        // disabled.
        isLocationEnabled = isLocationEnabled && isLocalSetting && !isDataRoaming;

        // Report the check-in reason for the new state
        CheckInReasonEnum checkinReason = isLocationEnabled ? CheckInReasonEnum.LocationOn : CheckInReasonEnum.LocationOff;

        // Check in with the new state (a repeated state is not sent again)
        this.engine.getReportManager().tryScheduleCheckIn(checkinReason);

        // Notify data clients of location availability changes
        synchronized (items) {
            if (items.size() > 0) {
                for (UsageListener item : items) {
                    ((LocationStateListener) item).onAvailabilityChanged(isLocationEnabled);
                }
            }
        }
    }

    /**
     * Snaps a degree value to a multiple of 4 arc seconds, which is 1/900 degree, about 123 m of
     * latitude. For example, 49.2830 becomes 177418.8 seconds; divided by 4 that is 44354.7,
     * truncated to 44354. Times 4 gives 177416, and divided by 3600 gives 49.28222. Truncation
     * moves negative values toward zero.
     */
    private static double quantize(double coordinate) {
        double result = coordinate * 3600;

        // Round down to a multiple of 4 seconds of arc
        int quantized = (int) (result / 4);
        quantized = quantized * 4;
        result = quantized / 3600.0;

        return result;
    }

    /**
     * Updates the best fix for the user's location based on a received location update.
     * 
     * @param location
     */
    final void processLocationChange(Location location) {
        new StringBuilder("processLocationChange: location = ").append(location);

        // Called from the provider source on the monitor looper, and directly from message 9. The
        // lock keeps bestLocation and lastUpdateElapsed consistent with isLocationFresh and
        // message 1. Updates are dropped while no source is active, as after releaseResources.
        synchronized (lock) {
            // If we have no active source, drop this immediately
            if (this.activeSource != null) {
                // Compare against the current best location
                Location bfl = this.bestLocation;
                boolean setLocation = false;

                // A null best location accepts any update, including after a poor fix cleared it.
                if (bfl == null) {
                    setLocation = true; // If we haven't set a location, we don't have one yet
                }

                if (bfl != null && location != null) {
                    new StringBuilder("location.getTime(): ").append(location.getTime()).append(". currentBestLocation.getTime()").append(bfl.getTime());

                    // Check for invalid date difference
                    long timeDelta = 0;
                    // API 16 and below compare wall clock fix times. Later releases use elapsed
                    // real time: 150,000,000,000 ns apart gives 150000 ms, which is significantly
                    // newer.
                    if (Build.VERSION.SDK_INT <= 16) {
                        timeDelta = (location.getTime() - bfl.getTime());
                    } else {
                        timeDelta = ((location.getElapsedRealtimeNanos() - bfl.getElapsedRealtimeNanos()) / 1000000);
                    }

                    // 2 * 60 * 1000 = 120000 ms.
                    boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
                    boolean isOlder = timeDelta < 0;
                    boolean isNewer = timeDelta > 0;

                    // If it's been more than two minutes since the current location, use the new location
                    // because the user has likely moved.
                    if (isSignificantlyNewer) {
                        setLocation = true;  // If it's significantly newer, set it to a new location
                    } else if (isOlder) {
                        setLocation = false; // An older fix is not taken
                    } else {
                        // Check whether the new location fix is more or less accurate
                        int accuracyDelta = (int) (location.getAccuracy() - bfl.getAccuracy());

                        // Check if the old and new location are from the same provider
                        boolean isFromSameProvider = equalsNullSafe(location.getProvider(), bfl.getProvider());

                        // accuracyDelta is truncated toward zero. So 15.9 m against 15.0 m gives 0
                        // and still counts as not less accurate.
                        if (isNewer && accuracyDelta <= 0) {
                            setLocation = true; // If it's newer and not less accurate, set it
                        }

                        if (isNewer && !isFromSameProvider) {
                            setLocation = true; // If it's newer and comes from a different provider, set it
                        }
                    }
                }

                // Otherwise replace the fix when the provider is the same and the
                // location moved more than 120 meters.
                if (setLocation == false) {
                    // bfl is non-null here, because a null bfl already set setLocation. location
                    // must be non-null, or getProvider throws.
                    if (equalsNullSafe(location.getProvider(), bfl.getProvider()) && location.distanceTo(bfl) > 120) {
                        setLocation = true;
                    }
                }

                // If we have a better location, set best location to current location and update the fix.
                if (setLocation) {
                    // If accuracy is poor, pull in the fine-grained source
                    if (location.getAccuracy() > 120 && this.activeSource.getAccuracy() != LocationAccuracy.HIGH_ACCURACY) {
                        // A fix worse than 120 m asks for GPS unless the current request is
                        // already high accuracy. The source's accuracy stays null until a request
                        // sets it.
                        this.handler.sendMessage(this.handler.obtainMessage(4));
                    }

                    // Make sure we don't use poor sources
                    this.bestLocation = location.getAccuracy() < 120 ? location : null;
                    // A fix of exactly 120 m neither triggers GPS nor is kept. Message 1 then runs
                    // with a null bestLocation and resets the state to -1.
                    this.handler.sendMessage(this.handler.obtainMessage(1));
                }

                // We've received an update; mark the time
                this.lastUpdateElapsed = SystemClock.elapsedRealtime(); // Marks time of update
            }
        }
    }

    private static boolean equalsNullSafe(String string1, String string2) {
        return (string1 == null) ? (string2 == null) : string1.equals(string2);
    }
}
