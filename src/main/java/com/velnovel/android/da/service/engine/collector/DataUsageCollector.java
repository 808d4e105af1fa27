package com.velnovel.android.da.service.engine.collector;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.FormatUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.component.ListenerWorker;
import com.velnovel.android.da.service.engine.component.collector.persistence.SnapshotParams;
import com.velnovel.android.da.service.engine.component.collector.persistence.UntrackedUsageHelper;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.ChangeListener;
import com.velnovel.android.da.service.engine.market.ZeroRatedCache;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.core.types.ToggleState;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationStateListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.InterfaceType;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeListener;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data Usage Collector, responsible for polling the stats and generating the UsageSnapshot.
 */
public class DataUsageCollector extends ListenerWorker {
	private static final String TAG = "DataUsageCollector";

	/**
	 * Message: collect the stats. Sent by the periodic collection timer.
	 */
	private static final int MSG_UPDATE = 1;

	/**
	 * Message: the state of the screen has changed.
	 */
	private static final int MSG_SCREEN_STATE_CHANGE = 2;

	/**
	 * Message: the state of the network has changed.
	 */
	private static final int MSG_NETWORK_STATE_CHANGE = 3;

	/**
	 * Message: the accuracy or details of the location state have changed.
	 */
	private static final int MSG_LOCATION_STATE_CHANGE = 5;

	/**
	 * Message: the VPN state has changed.
	 */
	private static final int MSG_VPN_STATE_CHANGE = 6;

	/**
	 * Message: tethering has been enabled or disabled.
	 */
	private static final int MSG_TETHERING_CHANGE = 7;

	/**
	 * Message: the system time has changed.
	 */
	private static final int MSG_SYSTEM_TIME_CHANGE = 8;

	/**
	 * Message: the collector has started and needs to initialize.
	 */
	private static final int MSG_INITIALIZE = 10;

	/**
	 * Message: the database was restored from a backup; the Usage rows held are not the restored ones.
	 */
	public static final int MSG_STORE_RESTORED = 11;

	/**
	 * Default polling interval (milliseconds).
	 */
	private static final long DEFAULT_POLL_INTERVAL = 3600000;
	
	/**
	 * The polling interval with screen on (in milliseconds).
	 */
	private static final long SCREEN_ON_POLL_INTERVAL = 15000;
	
	/**
	 * The current usage snapshot.
	 */
	private UsageSnapshot currentSnapshot = new UsageSnapshot();
	
	/**
	 * Timer task to periodically collect the stats data.
	 */
	private TimerTask2 collectionTask;
	
	/**
	 * Config of the repetitive periodic polling task.
	 */
	private TimerConfig pollTask;
	
	/**
	 * The screen state at the last update.
	 */
	private ToggleState screenState;
	
	/**
	 * The snapshot time in real time since boot including deep sleep. This clock is guaranteed to be monotonic.
	 * In other words, it represents the total number of elapsed milliseconds since system start-up.
	 */
	private long lastSnapshotRealtime;

	/**
	 * The last snapshot.
	 */
	private DataStats lastSnapshot;
	
	/**
	 * The Stats Fetcher.
	 */
	private StatsFactory statsFetcher;

	/**
	 * The last known stats mode, kept in sync with the check-in reason.
	 */
	private StatsMode lastKnownStatsMode;
	
	/**
	 * The static instance of the class.
	 */
	private static volatile DataUsageCollector instance;
	
	/**
	 * The instance map of usages by key.
	 */
	private Map<String, Usage> usageByKey = new HashMap<String, Usage>();
	
	/*
	 * Accumulates the total bytes of usage per plan mode and notifies the listeners when the accumulated
	 * total bytes of a mode become significant.
	 */
	private long[] planModeUsage = new long[PlanModeTypeEnum.values().length];
	
	/**
	 * The useful installed package helper.
	 */
	private InstalledPackageMonitor installedPackages;
	
	private DataUsageCollector() { }

	/**
	 * Gets the static instance.
	 * @return
	 */
	public static DataUsageCollector getInstance() {
		// Lazily creates the single instance; the second null check runs under the class lock so
		// two racing callers cannot both construct one.
		if (instance == null) {
			synchronized(DataUsageCollector.class) {
				if (instance == null) {
					instance = new DataUsageCollector();
				}
			}
		}
		return instance;
	}
	
	@Override
	public final void start(Engine engine) {
		super.start(engine);
		
		// Initialization is queued as a message so it runs in processMessage alongside every
		// other state change rather than on the caller's thread.
		sendMessage(MSG_INITIALIZE, null);
	}
	
	@Override
	public final void stop() {
		// Message processing is stopped first, then the listeners are detached and the poll timer
		// removed.
		stopAndWait();
		
		super.dispatch(MonitorType.ScreenStateMonitor, screenStateListener, false);
		super.dispatch(MonitorType.NetworkContextMonitor, networkContextListener, false);
		super.dispatch(MonitorType.LocationMonitor, locationListener, false);
		super.dispatch(MonitorType.SystemTimeMonitor, systemTimeListener, false);
		
		TimerManager.removeTimer(pollTask);
		pollTask = null;
		collectionTask = null;
		
		super.stop();
	}
	
	@Override
	protected final void processMessage(Message message) {
		super.processMessage(message);
		
		DataStats dataStats = null;
		DataStats ifaceStatsAll = null;
		boolean counterReset = false;
		
		switch(message.what) {
			case MSG_UPDATE: {
				NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
				// Without a plan config for the current network the deltas are not recorded.
				boolean hasPlanConfig = true;
				// Deltas are still fetched and counter resets still checked without a plan config,
				// so the baselines stay current; only recording is skipped.
				if (resolvePlanConfig(networkContextMonitor) == null) {
					networkContextMonitor.sendMessage(1, null);
					hasPlanConfig = false;
				}
				
				dataStats = getDataStatsSnapshot();
				ifaceStatsAll = getIfaceStatsAllSnapshot();
				counterReset = detectCounterResets(ifaceStatsAll);
				((NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor)).populateInterfaceMap();
				boolean vpnConnectedNow = isVpnConnected();
				
				// After a counter reset the deltas are recorded and a new snapshot started; no
				// snapshot-ready notification is sent.
				if (counterReset) {
					updateSnapshots(dataStats, ifaceStatsAll);
					break;
				}
				
				// vpnConnected is updated only after updateSnapshots, so attributeVpnUsage splits
				// the elapsed interval using the VPN state that held during it.
				if (vpnConnectedNow != vpnConnected) {
					updateSnapshots(dataStats, ifaceStatsAll);
					vpnConnected = vpnConnectedNow;
					break;
				}
				
				// Within an hour of the current snapshot and in the same time zone only the deltas are recorded.
				if (Math.abs(DateUtils.getCurrentDate().getTime() - getCurrentSnapshot().timeStamp.getTime()) < 3600000L
						&& getCurrentSnapshot().timeZoneOffset == DateUtils.getTimeZoneOffset()) {
					if (hasPlanConfig) {
						recordUsageDeltas(dataStats, ifaceStatsAll);
					}
					break;
				}
				
				// The snapshot is older than an hour or the time zone changed: record, start a new
				// snapshot, then tell listeners it is ready.
				updateSnapshots(dataStats, ifaceStatsAll);
				notifySnapshotReady();
				break;
			}
			
			case MSG_INITIALIZE: {
				statsFetcher = new StatsFactory(dispatcher.getContext(), dispatcher);
				
				// Initialize TimerManager
				TimerManager.getInstance();
				
				// Initialize current Snapshot
				setCurrentSnapshot(new UsageSnapshot());
				
				// Initialize usage by key
				usageByKey = new HashMap<String, Usage>();
				
				// Seeds the last-processed screen state; later screen messages reschedule only
				// when the state differs from it.
				screenState = ((ScreenStateMonitor) dispatcher.getMonitor(MonitorType.ScreenStateMonitor)).screenState;
				
				initVpnStats();
				
				dataStats = getDataStatsSnapshot();
				snapshotBuilder = new UntrackedUsageHelper(this);
				DataStats untrackedStats = snapshotBuilder.loadInterfaceStats(dispatcher.getPlanManager());
				Date timestamp = new Date();
				
				// The following serial invocations are used to process and populate last saved untracked usage delta.
				// The first invocation is to populate the DataUsageCollector for processUntrackedUsages.
				buildSnapshot(dataStats, untrackedStats, timestamp);
				ifaceStatsAll = getIfaceStatsAllSnapshot();
				// At start no snapshot time is marked yet, so the allowed maximum is
				// Long.MAX_VALUE and any counter below the saved one counts as a reboot. The saved
				// entries are zeroed in place, and processUntrackedUsages then counts the whole
				// current counter for them.
				detectCounterResets(ifaceStatsAll);
				processUntrackedUsages(ifaceStatsAll, untrackedStats);
				// Second invocation is to populate the DataUsageCollector for the latest snapshot kickoff.
				buildSnapshot(dataStats, ifaceStatsAll, timestamp);
				
				// Initialize usage collection task. 
				// We evaluate the screen state eagerly first to set the polling interval accordingly. 
				// Afterwards we listen to its change later.
				collectionTask = new TimerTask2(getHandler(), MSG_UPDATE);
				// The first poll interval follows the screen state read now; listeners are
				// registered only after the timer exists.
				pollTask = scheduleCollection(getScreenState());
				TimerManager.startTimerAligned(pollTask, true);

                // Now we can safely await upcoming change notifications.
                super.dispatch(MonitorType.ScreenStateMonitor, screenStateListener, true);
                super.dispatch(MonitorType.NetworkContextMonitor, networkContextListener, true);
                super.dispatch(MonitorType.LocationMonitor, locationListener, true);
                super.dispatch(MonitorType.SystemTimeMonitor, systemTimeListener, true);
				
				break;
			}
			
			case MSG_SCREEN_STATE_CHANGE:
			case MSG_SYSTEM_TIME_CHANGE:
			// Message 9 is handled the same way as a screen or system time change.
			case 9: {
				ToggleState curState = getScreenState();
				// Rescheduling happens only when the screen state differs from the one last
				// applied.
				if (curState != screenState) {
					// remove the existing scheduler and create a new one with the preferred screen on/off setting.
					if (pollTask != null) { 
						TimerManager.removeTimer(pollTask); 	
					}
					pollTask = scheduleCollection(curState);
					TimerManager.startTimerAligned(pollTask, true);
					screenState = curState;
				}
				break;
			}
			
			case MSG_NETWORK_STATE_CHANGE:
			case MSG_LOCATION_STATE_CHANGE:
			case MSG_VPN_STATE_CHANGE:
			case MSG_TETHERING_CHANGE: {
				// first get the stats, then check for resets (to correctly handle any "just under 100MB at tick" cases).
				dataStats = getDataStatsSnapshot();
                ifaceStatsAll = getIfaceStatsAllSnapshot();
				detectCounterResets(ifaceStatsAll);

				updateSnapshots(dataStats, ifaceStatsAll);
				break;
			}
	
			// Later deltas go to new rows of the restored database; the counters' baseline stays.
			case MSG_STORE_RESTORED: {
				usageByKey.clear();
				break;
			}

			// Message 4 is accepted and ignored so it does not reach the error log.
			case 4: {
				break;
			}
			
			default: {
				Logger.error(TAG, "We shouldn't be here! Unexpected message: " + message.what);
				break;
			}
		}
		
	}

	/**
	 * Returns the names of all interfaces in the all-layers interface stats.
	 * @return The interface names.
	 */
	public static List<String> getInterfaceNames(Context context) {
		List<String> interfaceNames = new ArrayList<String>();
		
		// Uses its own StatsFactory, so this does not depend on the collector having been
		// initialized.
		StatsFactory statsFactory = new StatsFactory(context, MobileDataEngine.getInstance());
		DataStats interfaces = statsFactory.fetchStats(StatsMode.InterfaceStatsAllLayers);
		for(InterfaceStats interfaceStats : interfaces.interfaces.values()) {
			interfaceNames.add(interfaceStats.interfaceName);
		}
		
		return interfaceNames;
	}

	/**
	 * Reads the given stats files and passes their content, together with the file name, to the given address.
	 * <p>
	 * Supported file types: stats, iface_stats_fmt, iface_stat_all, wireless.
	 * Unsupported types and files that do not exist are skipped.
	 * @param address The destination of the file contents.
	 * @param type The types of the files to export.
	 */
	public void exportStats(String address, StatsFileType... type) {
		// Requires MSG_INITIALIZE to have run, because statsFetcher is only created there.
		for (int i=0; i<type.length; i++) {
			StatsFileType toSave = type[i];
			File fileToSave = null;
			switch(toSave) {
				case stats: {
					fileToSave = statsFetcher.qtaguidStatsFile;
					break;
				}
				
				case iface_stats_fmt: {
					fileToSave = statsFetcher.ifaceStatFmtFile;
					break;
				}
				
				case iface_stat_all: {
					fileToSave = statsFetcher.ifaceStatAllFile;
					break;
				}
				
				case wireless: {
					fileToSave = statsFetcher.wirelessFile;
					break;
				}
				
				default: {
					continue;
				}
			}

			if (fileToSave.exists()) {
				String fileToSaveAsString = StringUtils2.readFile(fileToSave);
				StringUtils2.writeContent(address, toSave.fileName, fileToSaveAsString);
			}
		}
	}
	
	/**
	 * Schedules periodic collection task with the correct poll interval affected by the current screen state.
	 * 
	 * @param screenState
	 * @return
	 */
	private TimerConfig scheduleCollection(ToggleState screenState) {
		long pollInterval = DEFAULT_POLL_INTERVAL;
		
		if (screenState == ToggleState.On) {
			pollInterval = SCREEN_ON_POLL_INTERVAL;
		}
		
		// The first poll runs after 1000 ms, then every 15 s with the screen on and every hour
		// otherwise, including when the state is Unknown.
		return TimerManager.createPeriodicTimer(collectionTask, 1000, pollInterval);
	}
	
	// =====================================================================
	// State + Mutators and Getters
	// =====================================================================

	/**
	 * Gets the state of the screen.
	 * @return The screen state, or ToggleState.Unknown if we cannot determine for some reason.
	 */
	private ToggleState getScreenState() {
		ToggleState screenState = ToggleState.Unknown;
		
		ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) dispatcher.getMonitor(MonitorType.ScreenStateMonitor);
		if (screenStateMonitor != null) {
			screenState = screenStateMonitor.screenState;
		}
		
		return screenState;
	}

	/**
	 * Gets the current snapshot.
	 * @return
	 */
	private UsageSnapshot getCurrentSnapshot() {
		synchronized (currentSnapshot) {
			return currentSnapshot;
		}
	}
	
	/**
	 * Sets the current snapshot.
	 * @param snapshot
	 */
	private void setCurrentSnapshot(UsageSnapshot snapshot) {
		synchronized (currentSnapshot) {
			this.currentSnapshot = snapshot;
		}
	}
	
	/**
	 * Fetches the stats in the current mode and merges in the current snapshot's interface stats.
	 */
	private DataStats getDataStatsSnapshot() {
		DataStats interfaceStatsTemp = null;
		
		if (statsFetcher.statsMode != StatsMode.DetailedApplicationStats) {
			// The stats mode is re-determined at most once a minute. DetailedApplicationStats,
			// once selected, is kept and never re-evaluated here.
			if (System.currentTimeMillis() - statsFetcher.statsTimestamp >= 60 * 1000) {
				StatsMode statsFetchType = statsFetcher.determineStatsType2();
				statsFetcher.statsMode = statsFetchType;
			}
		}
		
		interfaceStatsTemp = statsFetcher.fetchStats(statsFetcher.statsMode);
		interfaceStatsTemp = mergeSnapshots(interfaceStatsTemp, getCurrentSnapshot().interfaceStats);
		
		StatsMode snapshotStatsMode = interfaceStatsTemp.mode;
		updateLastKnownStatsTypeIfNecessary(snapshotStatsMode);
		
		return interfaceStatsTemp;
	}

	/**
	 * Keeps the stored check-in reason in line with the stats mode of the latest snapshot.
	 * @param snapshotStatsMode The stats mode of the latest snapshot.
	 */
	private void updateLastKnownStatsTypeIfNecessary(StatsMode snapshotStatsMode) {
		if (lastKnownStatsMode == null) {
			// With no mode known yet, it is seeded from the stored check-in reason.
			// PhoenixAppStatsAttribution maps to DetailedApplicationStats and any other non-null
			// reason to ApplicationStats.
			CheckInReasonEnum checkInReason = dispatcher.getPlanManager().getCheckInReason();
			if (checkInReason != null) {
				lastKnownStatsMode = checkInReason == CheckInReasonEnum.PhoenixAppStatsAttribution ? StatsMode.DetailedApplicationStats
						: StatsMode.ApplicationStats;
			}
		}
		
		StatsMode lastKnown = lastKnownStatsMode;
		// On a mismatch the check-in reason is rewritten to match the snapshot's mode; for other
		// modes only lastKnownStatsMode changes.
		if (lastKnown != snapshotStatsMode) {
			Logger.warn("EVOLUTION_7317",
					Logger.format("<--> updateLastKnownStatsTypeIfNecessary(lastKnown [%s], snapshot [%s]",
					lastKnown == null ? "null" : lastKnown.name(), snapshotStatsMode == null ? "null" : snapshotStatsMode.name()));
			switch (snapshotStatsMode) {
				case ApplicationStats: {
					dispatcher.getPlanManager().setCheckInReason(CheckInReasonEnum.PrePhoenixAppStatsAttribution);
					break;
				}
				case DetailedApplicationStats: {
					dispatcher.getPlanManager().setCheckInReason(CheckInReasonEnum.PhoenixAppStatsAttribution);
					break;
				}
				default:
					break;
			}
			lastKnownStatsMode = snapshotStatsMode;
		}
	}
	
	private DataStats getIfaceStatsAllSnapshot() {
		DataStats dataStats = statsFetcher.fetchStats(StatsMode.InterfaceStatsAllLayers);
		
		return dataStats;
	}
	
	// =====================================================================
	// Counter Reset Detection
	// =====================================================================
	/**
	 * Detects whether the counter has been reset or not.
	 * 
	 * @param dataStats
	 * @return
	 */
	private boolean detectCounterResets(DataStats dataStats) {
		boolean counterReset = false;
		// The snapshot's applicationStats holds the all-layers interface stats passed to
		// buildSnapshot, the same kind as dataStats here. The entries below are changed in place,
		// which moves the baseline that recordUsageDeltas compares against.
		DataStats lastSnapshot = getCurrentSnapshot().applicationStats;
		
		// TODO: We don't currently track VPN ifaces, but we should so they are included in the below calculations
		long currentSnapshotElapsedRealtime = SystemClock.elapsedRealtime();
		long lastSnapshotElapsedRealtime = getLastSnapshotTime();
		long theoreticalMaxTotalBytes;
		// Zero means no snapshot time has been marked yet, so every decline is treated as a reboot
		// rather than a wrap.
		if (lastSnapshotElapsedRealtime == 0) {
			theoreticalMaxTotalBytes = Long.MAX_VALUE;
		} else {
			// Whole seconds only, and never negative. Less than one second gives a bound of 0, so
			// any nonzero lower counter counts as a wrap.
			long secondsSinceLastSnapshot = Math.max(0, currentSnapshotElapsedRealtime - lastSnapshotElapsedRealtime) / 1000;//In seconds
			// The int product 104857600 is widened by the long factor. For example, 30 s allows
			// 3,145,728,000 bytes.
			theoreticalMaxTotalBytes = 100 * 1024 * 1024 * secondsSinceLastSnapshot;//Assume 100MiB/second
		}
		
		Map<String, InterfaceStats> curMap = null;
		if (dataStats != null) {
			curMap = dataStats.interfaces;
		}
		
		Map<String, InterfaceStats> lastMap = null;
		if (lastSnapshot != null) {
			lastMap = lastSnapshot.interfaces;
		}
		
		if (lastMap != null && curMap != null) {
			for (InterfaceStats lastIface : lastMap.values()) {
				InterfaceType interfaceType = statsFetcher.getInterfaceType(lastIface.interfaceName);
				// Only mobile and Wi-Fi interfaces are checked.
				if (interfaceType == InterfaceType.Mobile || interfaceType == InterfaceType.Wifi) {
					InterfaceStats curIface = curMap.get(lastIface.key());
					long lastTotal = lastIface.totalBytes();
					// An interface missing from the new stats counts as a total of 0.
					long curTotal = curIface == null ? 0 : curIface.totalBytes();
					if (lastTotal > curTotal) {
						if (curTotal != 0) {
							if (curTotal > theoreticalMaxTotalBytes) {
								// the counters have actually wrapped.
								
								//set last iface data to new iface data in order to not create a negative delta, or report massive usage when there really isn't much.
								lastIface.rxBytes = curIface.rxBytes;
								lastIface.txBytes = curIface.txBytes;
								
								counterReset = true;
							} else {
								//not crazy enough to be a wrap, so maybe it was a reboot
								//set last iface data to 0
								lastIface.rxBytes = 0;
								lastIface.txBytes = 0;
								
								counterReset = true;
							}
						} else {
							//a decline is detected but the new value is 0, so that's reasonable if the interface doesn't exist anymore.
							//create a fake iface with the same values in order to not create a negative delta, or report massive usage when there really isn't much.
							InterfaceStats fakeCurIface = new InterfaceStats(lastIface);
							curMap.put(lastIface.key(), fakeCurIface);
						}
					}
				}
			}
		}
		return counterReset;
	}
	
	// =====================================================================
	// Data stats Calculation
	// =====================================================================
	
	// merge in the second set of data into the first set of data		
	private static DataStats mergeSnapshots(DataStats dataStats, DataStats mergeInStats) {
		// Mutates and returns the first argument; a null or empty second argument leaves it
		// unchanged.
		if ( mergeInStats != null && mergeInStats.interfaces != null ) {
			for (InterfaceStats stats : mergeInStats.interfaces.values()) {
				dataStats.add(stats);
			}
		} 
		return dataStats;
	}
	
	private DataStats scratchSnapshot; // persistent scratch data structure to avoid re-allocating every time.
	private UntrackedUsageHelper snapshotBuilder;
	private boolean vpnConnected;
	private long matchedRx;
	private long matchedTx;
	private long vpnRx;
	private long vpnTx;
	private TreeMap<Integer, Long> uidBytes;
	
	private DataStats getScratchSnapshot() {
		if (scratchSnapshot == null) {
			scratchSnapshot = new DataStats(StatsMode.DetailedApplicationStats, 0);
		}
		return scratchSnapshot;
	}
	
	private void initVpnStats() {
		vpnConnected = isVpnConnected();
	}
	
	private void attributeVpnUsage(DataStats deltaStats, InterfaceType interfaceType) {
		// Push the vpn rx/tx according to percentage of total interface rx/tx bytes.
		// Subtract the total vpn from the percentage and add that to the top uid, as that is the vpn provider.
		// Put vpn stats outside of the delta stats so that it can be displayed separately.
		if (vpnConnected) {
			DataStats vpnStats = new DataStats(StatsMode.DetailedApplicationStats, 0);
			// uidBytes holds total bytes per uid on the plan's interface type. With no entries,
			// matchedRx and matchedTx stay 0 and both scalings become 0.
			if (uidBytes.size() != 0) {
				// As the last entry is the largest, use that one
				// TODO: The VPN selection code assumes no more than 1 VPN is active...
				Map.Entry<Integer, Long> maxKey = (Map.Entry<Integer, Long>) StringUtils2.entriesSortedByValues(uidBytes).last();
				int largest = maxKey.getKey();
				for (InterfaceStats vpnStat: deltaStats.interfaces.values()) {
					if ((vpnStat.uid == largest) && (vpnStat.interfaceType == interfaceType)) {
						vpnStats.add(vpnStat);
						matchedRx += vpnStat.rxBytes;
						matchedTx += vpnStat.txBytes;
					}
				}
			}
			DataStats scaledStats = getScratchSnapshot();
			// Example: vpnRx 1000 and matchedRx 600 give rxScaling 0.6 and no excess. With
			// matchedRx 1500, rxScaling is 1.0 and the provider's entries keep 500/1500 of their
			// bytes.
			long effectiveRx = Math.min(vpnRx, matchedRx);
			long effectiveTx = Math.min(vpnTx, matchedTx);
			// A zero VPN total gives a scaling of 0 instead of dividing by zero.
			float rxScaling = vpnRx != 0 ? ((float)effectiveRx)/vpnRx : 0;
			float txScaling = vpnTx != 0 ? ((float)effectiveTx)/vpnTx: 0;
			// The scratch entries are scaled in place and, like the scaling factors, persist until
			// the next recordUsageDeltas clears them.
			for (InterfaceStats scaledStat: scaledStats.interfaces.values()) {
				scaledStat.rxBytes = (long) (scaledStat.rxBytes * rxScaling);
				scaledStat.txBytes = (long) (scaledStat.txBytes * txScaling);
			}
			long excessRx = matchedRx - effectiveRx;
			long excessTx = matchedTx - effectiveTx;
			float rxRemainderScaling = matchedRx != 0 ? ((float)excessRx)/matchedRx : 0;
			float txRemainderScaling = matchedTx != 0 ? ((float)excessTx)/matchedTx: 0;
			for (InterfaceStats vpnStat: vpnStats.interfaces.values()) {
				vpnStat.rxBytes = (long) (vpnStat.rxBytes * rxRemainderScaling);
				vpnStat.txBytes = (long) (vpnStat.txBytes * txRemainderScaling);
			}
		}
	}
	
	/**
	 * Scales the deltaStats down if the summation of the app and tethering deltas is 
	 * 	higher than the calculated interface delta change. The ratio between the app level
	 *  data usages is kept, the totals are brought into the interface range.
	 * 
	 * @param deltaStats
	 * @param interfaceDeltaRx
	 * @param interfaceDeltaTx
	 * @param appPlusTetheringDeltaRx
	 * @param appPlusTetheringDeltaTx
	 * @param interfaceType
	 * @return
	 */
	private static DataStats scaleToInterfaceTotals(DataStats deltaStats, long interfaceDeltaRx, long interfaceDeltaTx, long appPlusTetheringDeltaRx, long appPlusTetheringDeltaTx, InterfaceType interfaceType) {
		// Rx and tx are scaled independently and only ever shrink. Example: interface rx 800
		// against app plus tether rx 1000 gives scaleRx 0.8, and every rx value of that interface
		// type is multiplied by it.
		double scaleRx = 1;
		double scaleTx = 1;
		if (appPlusTetheringDeltaRx > 0 && appPlusTetheringDeltaRx > interfaceDeltaRx) {
			scaleRx = interfaceDeltaRx / (double)appPlusTetheringDeltaRx;
		}
		if (appPlusTetheringDeltaTx > 0 && appPlusTetheringDeltaTx > interfaceDeltaTx) {
			scaleTx = interfaceDeltaTx / (double)appPlusTetheringDeltaTx;
		}
		if (scaleRx < 1 || scaleTx < 1) { //One of the delta is larger than App Level Delta. Need to scale it down.
			for(InterfaceStats deltaStat : deltaStats.interfaces.values()) {
				// scale the value to reach the delta value
				if (deltaStat.interfaceType == interfaceType) {
					deltaStat.rxBytes = (long) (deltaStat.rxBytes * scaleRx);
					deltaStat.txBytes = (long) (deltaStat.txBytes * scaleTx);
				}
			}
		}
		return deltaStats;
	}	

	private static InterfaceStats computeDelta(InterfaceStats currStat, InterfaceStats lastStat) {
		InterfaceStats deltaStat = new InterfaceStats();
		
		deltaStat.interfaceName = currStat.interfaceName;
		deltaStat.index = currStat.index;
		deltaStat.uid = currStat.uid;
		deltaStat.counterSet = currStat.counterSet;
		deltaStat.interfaceType = currStat.interfaceType;
		
		// A drop in either counter is clamped to a zero delta; with no previous entry the whole
		// current value is the delta.
		if (lastStat != null) {
			long deltaRx = currStat.rxBytes - lastStat.rxBytes;
			long deltaTx = currStat.txBytes - lastStat.txBytes;
			
			deltaStat.rxBytes = deltaRx > 0 ? deltaRx : 0;
			deltaStat.txBytes = deltaTx > 0 ? deltaTx : 0;
			
			if (deltaRx < 0) {
				Logger.warn(TAG, "Calculated delta rx is lower than 0 bytes! Reset it to 0. ");
			}
			
			if (deltaTx < 0) {
				Logger.warn(TAG, "Calculated delta tx is lower than 0 bytes! Reset it to 0. ");
			}
		} else {// No last stats to compare with, use curr stats as nominal delta.
			deltaStat.rxBytes = currStat.rxBytes;
			deltaStat.txBytes = currStat.txBytes;
		}

		return deltaStat;
	}
	
	/**
	 * Computes the deltas between the passed {@link DataStats} and the last {@link DataStats}.
	 * Most importantly this is where the {@link Usage}s are generated and stored.
	 * @param dataStats The newly collected stats.
	 * @param ifaceStats 
	 */
	private void recordUsageDeltas(DataStats dataStats, DataStats ifaceStats) {
		long totalDelta = 0;
		long appUsageDeltaRx = 0;
		long appUsageDeltaTx = 0;
		long tetherDeltaRx = 0;
		long tetherDeltaTx = 0;
		
		EngineStore engineStore = dispatcher.getPlanManager();
		UsageSnapshot lastUsageSnapshot = getCurrentSnapshot();
		DataStats lastIfaceStats = lastUsageSnapshot.interfaceStats;
		DataStats lastAppStats = lastUsageSnapshot.applicationStats;
		DataStats deltaStats = new DataStats(StatsMode.DetailedApplicationStats, 0);

		//Clear the old vpn content in the scratch dataStats for reuse.
		DataStats scratch = getScratchSnapshot();
		// The scratch stats and VPN counters are per call, so attributeVpnUsage only sees this
		// poll's values.
		scratch.interfaces.clear();
		matchedTx = 0;
		matchedRx = 0;
		vpnTx = 0;
		vpnRx = 0;
		uidBytes = new TreeMap<Integer, Long>();
		
		// Without a plan config in the snapshot nothing is computed, deltaStats stays empty and
		// only the data-updated notification is sent.
		if (getCurrentSnapshot().planConfig != null) {
			InterfaceType preferredMobileInterface;
			if (getCurrentSnapshot().planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) {
				preferredMobileInterface = InterfaceType.Wifi;
			} else {
				preferredMobileInterface = InterfaceType.Mobile;
			}
			
			// Calculate stats delta for AppVersion
			for (InterfaceStats currStat : dataStats.interfaces.values()) {
				// Stats without an interface name are attributed to the interface type of the plan.
				if (currStat.interfaceName == null) {
					// This mutates the fetched entry, which buildSnapshot may later keep as the
					// snapshot's interface stats.
					currStat.interfaceType = preferredMobileInterface;
				}
				
				InterfaceStats lastIfaceStat = null;
				if(lastIfaceStats != null) {
					lastIfaceStat = lastIfaceStats.getOrCreate(currStat.key());
				}
				// Each delta is cumulative since the snapshot was built, because it is taken
				// against the snapshot's interface stats.
				InterfaceStats deltaStat = computeDelta(currStat, lastIfaceStat);
				if(deltaStat.rxBytes > 0 || deltaStat.txBytes > 0) {
					deltaStats.add(deltaStat);
					// Only the plan's interface is bounded by (and leaves OS usage against) its interface total.
					if (deltaStat.interfaceType == preferredMobileInterface) {
						appUsageDeltaRx += deltaStat.rxBytes;
						appUsageDeltaTx += deltaStat.txBytes;
					}
					
					// Add the deltaStat into the persistent scratch stats so the vpn stats can be tracked at the same time.
					InterfaceStats aggregatedStat = deltaStats.getOrCreate(deltaStat.key());
					if (vpnConnected) {
						if (aggregatedStat.interfaceType == preferredMobileInterface) {
							int uid = aggregatedStat.uid;
							Long oldBytes = uidBytes.get(uid);
							if (oldBytes == null) oldBytes = 0L;
							uidBytes.put(uid, oldBytes + aggregatedStat.totalBytes());			
						}
						if (aggregatedStat.interfaceType == InterfaceType.Vpn) {
							scratch.add(aggregatedStat);
							vpnRx += aggregatedStat.rxBytes;
							vpnTx += aggregatedStat.txBytes;
						}
					}
				}
			}
	
			// calculate usage attributed to Android OS.
			long appPlusTetheringDeltaRx = 0;
			long appPlusTetheringDeltaTx = 0;
			if (ifaceStats != null && lastAppStats != null) {
				String usbTetherIface = getCurrentSnapshot().mcc;
				String wifiTetherIface = getCurrentSnapshot().mnc;
				boolean isMobileTetherEnabled = getCurrentSnapshot().isMobileDataEnabled;
				// The tether state and interface names come back from the snapshot fields that
				// buildSnapshot filled: the USB pair from isMobileDataEnabled and mcc, the Wi-Fi
				// pair from isWifiConnected and mnc.
				boolean isWifiTetherEnabled = getCurrentSnapshot().isWifiConnected;
				
				for (InterfaceStats currStat : ifaceStats.interfaces.values()) {
					// All-layers entries are matched against the previous all-layers stats by
					// interface name.
					InterfaceStats lastIfaceStat = lastAppStats.get(currStat.interfaceName);
					InterfaceStats deltaStat = computeDelta(currStat, lastIfaceStat);

	                if (isMobileTetherEnabled && currStat.interfaceName.equals(usbTetherIface)) {
	                	deltaStat.uid = SuperApps.SuperAppEnum.USB_TETHERING.getUid();
	                } else if (isWifiTetherEnabled && currStat.interfaceName.equals(wifiTetherIface)) {
		                deltaStat.uid = SuperApps.SuperAppEnum.WIFI_TETHERING.getUid();
	                }
	                
	                // Any entry whose uid is not -1 is treated as tethering. Its rx and tx are
	                // swapped so that bytes sent to the tethered device count as download on the
	                // plan.
	                if (deltaStat.uid != -1) {
	                	// for tethering, swap the rx/tx bytes
	                	long rx = deltaStat.rxBytes;
	                	long tx = deltaStat.txBytes;
				        deltaStat.rxBytes = tx;
	                	deltaStat.txBytes = rx;
				        deltaStat.interfaceType = preferredMobileInterface; 
				        if (deltaStat.rxBytes > 0 || deltaStat.txBytes > 0) {
				        	deltaStats.add(deltaStat);
				        	tetherDeltaRx += deltaStat.rxBytes;
				        	tetherDeltaTx += deltaStat.txBytes;
				        }
	                } else if (deltaStat.interfaceType == preferredMobileInterface && (deltaStat.rxBytes > 0 || deltaStat.txBytes > 0)) {
	                	// Accept deltas that are of interface stats type.
	                	appPlusTetheringDeltaRx += deltaStat.rxBytes;
	                	appPlusTetheringDeltaTx += deltaStat.txBytes;
	                }
				}
			}
				
			attributeVpnUsage(deltaStats, preferredMobileInterface);
			// The interface totals act as the upper bound for the sum of app and tether deltas.
			deltaStats = scaleToInterfaceTotals(deltaStats, appPlusTetheringDeltaRx, appPlusTetheringDeltaTx, (appUsageDeltaRx + tetherDeltaRx), (appUsageDeltaTx + tetherDeltaTx), preferredMobileInterface);
	
			// Uses the sums from before scaling. Example: interface rx 5000, app rx 3000 and
			// tether rx 1000 leave 1000 bytes of rx for OS_SERVICES. A negative remainder is
			// clamped to 0.
			long osOffsetRx = appPlusTetheringDeltaRx - (appUsageDeltaRx + tetherDeltaRx);
			long osOffsetTx = appPlusTetheringDeltaTx - (appUsageDeltaTx + tetherDeltaTx);
			if (osOffsetRx > 0 || osOffsetTx > 0) {
				InterfaceStats osStats = new InterfaceStats();
				osStats.interfaceType = preferredMobileInterface;
				osStats.uid = SuperApps.SuperAppEnum.OS_SERVICES.getUid();
				osStats.txBytes = osOffsetTx > 0 ? osOffsetTx : 0;
				osStats.rxBytes = osOffsetRx > 0 ? osOffsetRx : 0;
				if (osStats.rxBytes > 0 || osStats.txBytes > 0) {
					deltaStats.add(osStats);
				}
			}
		} 
		
		if (deltaStats.interfaces.size() != 0) {
			// A null PlanConfig is an error condition: the usage is ignored.
			if (lastUsageSnapshot.planConfig == null) {
				Logger.warn(TAG, "null PlanConfig hack.. Ignored at least " + deltaStats.interfaces.values().iterator().next().rxBytes + deltaStats.interfaces.values().iterator().next().txBytes + " bytes.");
				notifyDataUpdated();
				lastSnapshot = deltaStats;
			} else {
				PlanModeTypeEnum planModeType = lastUsageSnapshot.planConfig.getPlanModeType();
				PlanConfig planConfig = lastUsageSnapshot.planConfig;
				AppVersion appVersion = null;
				Date currentTimeStamp = new Date();
				ZeroRatedCache.clearCaches();
				boolean isRaMode = DeviceUtils.isRaMode(dispatcher.getContext());
				boolean isPartnerModel = DeviceUtils.isPartnerModel(dispatcher.getContext().getPackageManager());
				for(InterfaceStats deltaStat : deltaStats.interfaces.values()) {
					// Only Wi-Fi, mobile and VPN deltas become Usage records.
					if (deltaStat.interfaceType == InterfaceType.Wifi || deltaStat.interfaceType == InterfaceType.Mobile || deltaStat.interfaceType == InterfaceType.Vpn) {
						Integer uid = deltaStat.uid;
						InstalledPackageMonitor packageResolver = getInstalledPackageMonitor();
						
						appVersion = packageResolver.getAppVersion(uid);
						// An unresolved uid falls back to the tethering or OS_SERVICES app
						// version; if that is also null the entry is dropped.
						if (appVersion == null) {
							if (SuperApps.getIsAppUsbTethering(deltaStat.uid)) {
				            	appVersion = packageResolver.getAppVersion(SuperApps.SuperAppEnum.USB_TETHERING.getUid());
				            } else if (SuperApps.getIsAppWifiTethering(deltaStat.uid)) {
				            	appVersion = packageResolver.getAppVersion(SuperApps.SuperAppEnum.WIFI_TETHERING.getUid());
				            } else {
				            	appVersion = packageResolver.getAppVersion(SuperApps.SuperAppEnum.OS_SERVICES.getUid());
				            }
						}

						if(appVersion != null) {
							
							InterfaceType interfaceType = deltaStat.interfaceType;
			
							// The plan config is chosen per entry from its interface type, VPN
							// from the current network, and falls back to the snapshot's config.
							planConfig = null;
				            switch(interfaceType) {
					            case Mobile: {
									NetworkContextMonitor contextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
									boolean isMobileRoaming = contextMonitor.isRoaming();
				            		if (isMobileRoaming) {
					            		planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Roaming, true);
				            		} else {
				            			planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Mobile, false);
				            		}
				            		break;
				            	}
					            case Wifi: {
									NetworkContextMonitor contextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
									boolean isRoaming = contextMonitor.isRoaming();
									if (isRoaming) {
						            	planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Wifi, true);
									} else {
										planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Wifi, false);
									}
				            		break;
				            	}
				            	case Vpn: {
				            		NetworkContextMonitor contextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
									planConfig = resolvePlanConfig(contextMonitor);
				            		break;
				            	}
				            }
			
							if (planConfig == null) {
								planConfig = lastUsageSnapshot.planConfig;
							}
							boolean appZeroRatedException = ZeroRatedCache.isAppZeroRated(engineStore, planConfig, appVersion.getApp());
							boolean insideTimeSlot = ZeroRatedCache.isTimeSlotActive(engineStore, planConfig, currentTimeStamp);
		
							byte flags = buildUsageFlags(deltaStat.counterSet, appZeroRatedException, insideTimeSlot, isRaMode, isPartnerModel);
							// Flags are part of the key, so one app with different flags gets
							// separate Usage records within a snapshot.
							String itemKey = FormatUtils.format("%s|%d", deltaStat.key(), flags);
							if (lastSnapshot == null) {
								lastSnapshot = new DataStats(StatsMode.DetailedApplicationStats, 0);
							}
							
							// lastSnapshot holds the cumulative deltas already recorded in this
							// snapshot. Example: rx 1200 recorded earlier and 1500 now adds 300.
							InterfaceStats lastIfaceStat = lastSnapshot.interfaces.get(deltaStat.key());
							
							long deltaRx;
							long deltaTx;
							if (lastIfaceStat != null) {
								deltaRx = Math.max(deltaStat.rxBytes - lastIfaceStat.rxBytes, 0);
								deltaTx = Math.max(deltaStat.txBytes - lastIfaceStat.txBytes, 0);
							} else {
								deltaRx = deltaStat.rxBytes;
								deltaTx = deltaStat.txBytes;
							}
							
							totalDelta = deltaRx + deltaTx;
							
							// A zero increment leaves the Usage untouched.
							if (totalDelta == 0) continue;
							
							Usage usage = usageByKey.get(itemKey);
							
							if (usage == null) {
								usage = new Usage();
							}
			
							usage.addIngressUsage(deltaRx);
							usage.addEgressUsage(deltaTx);
			
							// keep track of available/out of plan usage for later inspection.
							planModeUsage[planModeType.ordinal()] += usage.getTotalDeltaUsage();
			
							usage.setMobileNetwork(lastUsageSnapshot.mobileNetwork);
							usage.setRadioAccessTechnology(lastUsageSnapshot.ratType);
							usage.setWifiNetwork(lastUsageSnapshot.wifiNetwork);
							usage.setLocation(lastUsageSnapshot.location);
							usage.setUsageCategory(UsageCategoryEnum.Data);
							usage.setUsageTimestamp(lastUsageSnapshot.timeStamp);
		
							usage.setPlanConfig(planConfig);
							usage.setTimeZoneOffset(lastUsageSnapshot.timeZoneOffset);
							usage.setScreenSession(lastUsageSnapshot.screenSession);
							
							usage.setAppVersion(appVersion);
							usage.setFlags(flags);
							
							// An id of 0 marks a Usage not yet stored; the cached instance is
							// updated on later polls until buildSnapshot clears the cache.
							if(usage.getId() == 0) {
								engineStore.saveUsage(usage);
								usageByKey.put(itemKey, usage);
							} else {
								engineStore.updateUsage(usage);
							}
						}
					}
				}
		
				// Reset the accumulated usage once it is significant.
				boolean isSignificant = false;
				// Threshold of 1 MiB (1048576 bytes). The counter restarts at 0, so listeners hear
				// about each further MiB of that plan mode.
				if (planModeUsage[planModeType.ordinal()] > 1048576L) {
					planModeUsage[planModeType.ordinal()] = 0;
					isSignificant = true;
				} 
				
				if (isSignificant) {
					notifyUsageSignificant(planModeType);
				}
		
				// The monotonic time marked here bounds the wrap check in detectCounterResets; it
				// is only marked on this path.
				markSnapshotTime();
				notifyDataUpdated();
		
				// The interface counters and snapshot parameters are persisted so usage between
				// shutdown and the next start can be attributed.
				UntrackedUsageHelper.saveInterfaceStats(engineStore, ifaceStats);
				
				SnapshotParams snapshotParams = new SnapshotParams();
				snapshotParams.isRoaming = lastUsageSnapshot.isRoaming;
				MobileNetwork mobileNetwork = lastUsageSnapshot.mobileNetwork;
				snapshotParams.mcc = mobileNetwork == null ? null : mobileNetwork.getMcc();
				snapshotParams.mnc = mobileNetwork == null ? null : mobileNetwork.getMnc();
				MobileSubscriber mobileSubscriber = lastUsageSnapshot.mobileSubscriber;
				snapshotParams.hashedImsi = mobileSubscriber == null ? null : mobileSubscriber.getHashedIMSI();
				snapshotParams.timestamp = lastUsageSnapshot.timeStamp.getTime();
				snapshotParams.timeZoneOffset = lastUsageSnapshot.timeZoneOffset;
				String snapshotJson = new Gson().toJson(snapshotParams);
				// JSON longer than 2048 characters, or a null result, is stored as an empty
				// string.
				snapshotJson = (snapshotJson == null || snapshotJson.length() > 2048) ? "" : snapshotJson;
				
				engineStore.putString("last_snapshot_params", snapshotJson);
				// Becomes the cumulative baseline for the next poll in this snapshot.
				lastSnapshot = deltaStats;
			}
		} else {
			notifyDataUpdated();
			lastSnapshot = deltaStats;
		}
	}
	
	/**
	 * lastSnapshotRealtime is read and written under the instance lock.
	 */
	private synchronized void markSnapshotTime() {
		// Uses the monotonic elapsed realtime clock.
		lastSnapshotRealtime = SystemClock.elapsedRealtime();
	}
	
	private synchronized long getLastSnapshotTime() {
		return lastSnapshotRealtime;
	}
	
	// =====================================================================
	// Snapshot Builder
	// =====================================================================
	
	private void updateSnapshots(DataStats dataStats, DataStats ifaceStatsAll) {
		Date timeStamp = new Date();
		// this can modify cache counters.
		recordUsageDeltas(dataStats, ifaceStatsAll);
		// Make the snapshot hold the current data.
		buildSnapshot(dataStats, ifaceStatsAll, timeStamp);
	}
	
	/**
	 * The third argument is stored as applicationStats, the baseline for counter-reset checks and
	 * all-layers deltas.
	 */
	private void buildSnapshot(DataStats dataStats, DataStats deltaStats, Date timeStamp) {
		NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
		String usbTetherIface = networkContextMonitor.networkContextState.usbInterface;
		String wifiTetherIface = networkContextMonitor.networkContextState.wifiInterface;
		// Each tether flag holds only when its interface name is non-empty.
		boolean isWifiTetherEnabled = networkContextMonitor.networkContextState.usbTethered && usbTetherIface != null && !usbTetherIface.isEmpty();
		boolean isMobileTetherEnabled = networkContextMonitor.networkContextState.wifiTethered && wifiTetherIface != null && !wifiTetherIface.isEmpty();
		
		LocationMonitor locationMonitor = (LocationMonitor) dispatcher.getMonitor(MonitorType.LocationMonitor);
		NetworkContextMonitor contextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
		ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) dispatcher.getMonitor(MonitorType.ScreenStateMonitor);
		UsageSnapshot usageSnapshot = new UsageSnapshot();
		usageSnapshot.interfaceStats = dataStats;
		usageSnapshot.location = locationMonitor.getFreshLocation();
		usageSnapshot.mobileNetwork = contextMonitor.mobileNetwork;
		usageSnapshot.ratType = contextMonitor.networkContextState.ratType;
		usageSnapshot.timeStamp = DateUtils.normalize(timeStamp);
		usageSnapshot.wifiNetwork = contextMonitor.wifiNetwork;
		usageSnapshot.timeZoneOffset = DateUtils.getTimeZoneOffset();
		usageSnapshot.screenSession = screenStateMonitor.currentSession;
		usageSnapshot.isRoaming = contextMonitor.isRoaming();
		usageSnapshot.mobileSubscriber = contextMonitor.mobileSubscriber;
		usageSnapshot.applicationStats = deltaStats;
		// These fields carry the tether state and interface names that recordUsageDeltas reads
		// back.
		usageSnapshot.isMobileDataEnabled = isWifiTetherEnabled;
		usageSnapshot.isWifiConnected = isMobileTetherEnabled;
		usageSnapshot.mcc = usbTetherIface;
		usageSnapshot.mnc = wifiTetherIface;

		usageSnapshot.planConfig = resolvePlanConfig(contextMonitor);
		
		setCurrentSnapshot(usageSnapshot);
		
		// A new snapshot starts new Usage records and a zero cumulative baseline.
		usageByKey.clear();
		lastSnapshot = null;
	}
	
	private PlanConfig resolvePlanConfig(NetworkContextMonitor contextMonitor) {
		PlanConfig planConfig = null;
		// Wi-Fi takes priority over mobile. The result is null when neither is connected or no
		// config is created.
		if (contextMonitor.networkContextState.wifiConnected) {
			if (contextMonitor.isRoaming()) {
        		planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Wifi, true);
			} else {
				planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Wifi, false);
			}
		} else if (contextMonitor.networkContextState.mobileConnected) {
			if (contextMonitor.isRoaming()) {
        		planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Roaming, true);
			} else {
        		planConfig = dispatcher.createPlanConfig(PlanModeTypeEnum.Mobile, false);
			}
		}

		if (planConfig == null) {
			Logger.warn(TAG, "planConfig == null. getIsWifiConnected: " + contextMonitor.networkContextState.wifiConnected + ". getIsMobileConnected: " + contextMonitor.networkContextState.mobileConnected);
		}
		return planConfig;
	}

	// =====================================================================
	// Notification Helpers
	// =====================================================================
	private void notifyUsageSignificant(PlanModeTypeEnum usageModeType) {
		// Every registered listener is cast to DataUsageListener, so any other listener type
		// throws ClassCastException here.
		synchronized (items) {
			for (ChangeListener changeListener : items) {
				((DataUsageListener) changeListener).onUsageSignificant(usageModeType);
			}
		}
	}
	
	private void notifySnapshotReady() {
		synchronized (items) {
			for (ChangeListener changeListener : items) {
				((DataUsageListener) changeListener).onSnapshotReady();
			}
		}
	}
	
	private void notifyDataUpdated() {
		synchronized (items) {
			for (ChangeListener changeListener : items) {
				((DataUsageListener) changeListener).onDataUpdated();
			}
		}
	}
	
	// =====================================================================
	// Get details of stats in between shutdown and start.
	// =====================================================================
	private void processUntrackedUsages(DataStats currStats, DataStats lastStats) {
		EngineStore store = dispatcher.getPlanManager();
		UsageSnapshot usageSnapshot = UntrackedUsageHelper.loadUsageSnapshot(store);
		AppVersion appVersion = getInstalledPackageMonitor().getAppVersion(SuperApps.SuperAppEnum.UNTRACKED_USAGES.getUid());
		ArrayList<Usage> usages = new ArrayList<Usage>();
		
		// No untracked usage is recorded without saved counters, a saved snapshot or the
		// UNTRACKED_USAGES app version.
		if (lastStats == null || lastStats.interfaces.size() == 0 || usageSnapshot == null || appVersion == null) {
			//Don't count any untracked usage
			return;
		}
		
		boolean isMobileRoaming = usageSnapshot.isRoaming;
		MobileSubscriber mobileSubscriber = usageSnapshot.mobileSubscriber;
		MobileNetwork mobileNetwork = usageSnapshot.mobileNetwork;
		Date timeStamp = usageSnapshot.timeStamp;
		int timeZoneOffset = usageSnapshot.timeZoneOffset;
		final boolean isRaMode = DeviceUtils.isRaMode(dispatcher.getContext());
		final boolean isPartnerModel = DeviceUtils.isPartnerModel(dispatcher.getContext().getPackageManager());
		// Untracked usage uses category 0 and is never marked zero-rated or inside a time slot.
		byte flags = buildUsageFlags(0, false, false, isRaMode, isPartnerModel);
		for (InterfaceStats currStat : currStats.interfaces.values()) {
			InterfaceType interfaceType = statsFetcher.getInterfaceType(currStat.interfaceName);
			if (interfaceType == InterfaceType.Mobile || interfaceType == InterfaceType.Wifi) {
				boolean isWifiPlan = interfaceType == InterfaceType.Wifi ? true : false;
				
				InterfaceStats lastStat = lastStats.get(currStat.interfaceName);
				// An interface with no saved counter has its whole current counter counted.
				long deltaRx = currStat.rxBytes - (lastStat == null ? 0 : lastStat.rxBytes);
				long deltaTx = currStat.txBytes - (lastStat == null ? 0 : lastStat.txBytes);
				
				// A drop in either direction, or no change at all, skips the interface.
				if (deltaRx < 0 || deltaTx < 0 || (deltaRx == 0 && deltaTx == 0)) {
					continue;
				}
				
				PlanConfig planConfig = null;
				if (isWifiPlan) {
					if (isMobileRoaming) {
						planConfig = dispatcher.createPlanConfig(mobileSubscriber, PlanModeTypeEnum.Wifi, true);
					} else {
						planConfig = dispatcher.createPlanConfig(mobileSubscriber, PlanModeTypeEnum.Wifi, false);
					}
				} else {
					if (isMobileRoaming) {
						planConfig = dispatcher.createPlanConfig(mobileSubscriber, PlanModeTypeEnum.Roaming, true);
					} else {
						planConfig = dispatcher.createPlanConfig(mobileSubscriber, PlanModeTypeEnum.Mobile, false);
					}
				}
				
				if (planConfig == null) {
					Logger.warn(TAG, "planConfig == null. isWifiPlan: " + isWifiPlan + ". isMobileRoaming: " + isMobileRoaming);
				}
				
				Usage usage = new Usage();
				usage.setMobileNetwork(mobileNetwork);
				usage.setPlanConfig(planConfig);
				usage.setAppVersion(appVersion);
				usage.setUsageTimestamp(timeStamp);
				usage.setTimeZoneOffset(timeZoneOffset);
				usage.setIngressUsage(deltaRx);
				usage.setEgressUsage(deltaTx);
				// The radio technology during the gap is not known.
				usage.setRadioAccessTechnology(RatEnum.UNKNOWN);
				
				usage.setFlags(flags);
				usage.setUsageCategory(UsageCategoryEnum.Data);
				
				usages.add(usage);
			}
		}
		
		// Usages are saved only after all interfaces are processed.
		for(Usage usage : usages) {
			store.saveUsage(usage);
		}
	}	
	
	private InstalledPackageMonitor getInstalledPackageMonitor() {
		if(installedPackages == null) {
			installedPackages = (InstalledPackageMonitor) dispatcher.getMonitor(MonitorType.InstalledPackageMonitor); 
		}
		return installedPackages;
	}
	
	/**
	 * Builds the usage bit flags. Example: category 1 in RA mode gives 0x4 | 0x10 = 0x14.
	 */
	private static byte buildUsageFlags(int category, boolean appZeroRatedException, boolean insideTimeSlot, boolean isRaMode, boolean isPartnerModel) {
		byte flags = 0x0;
		
		if (category == 1){
			flags |= 0x4; // bit #3 is 1 when category is 0x1
		} 
		
		if (appZeroRatedException) {
			flags |= 0x8; // bit #4 denotes exception status
		}
		
		if (insideTimeSlot) {
			flags |= 0x20; // bit #6 denotes time slot status
		}
		
		if (isRaMode) {
			flags |= 0x10; // bit #5 denotes the RA mode
		}
		
		if (isPartnerModel) {
			flags |= 0x40; // bit #7 denotes the partner model
		}
		
		return flags;
	}
	
	private boolean isVpnConnected() {
		NetworkContextMonitor contextMonitor = (NetworkContextMonitor) dispatcher.getMonitor(MonitorType.NetworkContextMonitor);
		return contextMonitor.vpnActive;
	}
	
	// =====================================================================
	// Listeners
	// =====================================================================
	/**
	 * Listener to monitor the state of the screen.
	 */
	private ScreenStateListener screenStateListener = new ScreenStateListener() {		
		@Override
		public void onScreenOn() {
			// The handler re-checks the state, so a message sent here is harmless if the state
			// changes back before it is processed.
			if (getScreenState() != screenState) {
				sendMessage(MSG_SCREEN_STATE_CHANGE, null);
			}
		}
		
		@Override
		public void onScreenOff() {
			if (getScreenState() != screenState) {
				sendMessage(MSG_SCREEN_STATE_CHANGE, null);
			}
		}
	};
	
	/**
	 * Implements {@link NetworkContextListener} to monitor network state changes.
	 */
	private NetworkContextListener networkContextListener = new NetworkContextListener() {
	    /**
	     * Sends a network state change message.
	     */
	    @Override
	    public void onNetworkStateChanged() {
	    	sendMessage(MSG_NETWORK_STATE_CHANGE, null);
	    }
	    
	    /**
	     * A SIM change re-polls like a VPN state change.
	     */
	    @Override
	    public void onSimChanged(boolean isNewSim) {
    		sendMessage(MSG_VPN_STATE_CHANGE, null);
	    }
	    
	    /**
	     * Sends a tethering change message.
	     */
	    @Override
	    public void onNetworkContextChanged() {
	    	sendMessage(MSG_TETHERING_CHANGE, null);
	    }
	    
	};
	
	/**
	 * Implements {@link LocationStateListener} to monitor and dispatch messages on location state changes.
	 */
	private LocationStateListener locationListener = new LocationStateListener() {		
		/**
		 * Sends a location state change message.
		 */
		@Override
		public void onAccuracyChanged() {
    		sendMessage(MSG_LOCATION_STATE_CHANGE, null);
		}
	};
	
	/**
	 * Implements {@link SystemTimeListener} to monitor and dispatch messages on system time changes.
	 */
	private SystemTimeListener systemTimeListener = new SystemTimeListener() {
		/**
		 * Sends a system time change message.
		 */
		@Override
		public void onTimeChanged() {
			sendMessage(MSG_SYSTEM_TIME_CHANGE, null);
		}
	};
}
