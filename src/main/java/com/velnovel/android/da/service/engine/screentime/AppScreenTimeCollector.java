/*
 * Measures how long each foreground app stays on screen while the screen is on, credits that time
 * to the network plan active at each sample, and stores it as usage records. Monitor callbacks
 * post numbered messages, and processMessage handles them. A periodic timer posts code 5, which
 * runs collect. collect samples the foreground app into per-uid UsageSnapshot entries, flushUsage
 * turns those into Usage records saved or updated through the engine's plan manager, and stale
 * entries are then dropped. Turning the screen off flushes, clears both maps and stops the timer.
 * start must run before any message is handled, since it builds the maps and the timer.
 */
package com.velnovel.android.da.service.engine.screentime;

import android.os.Message;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.service.engine.component.ListenerWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.core.types.ToggleState;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.ForegroundAppListener;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.ForegroundAppMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationStateListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppScreenTimeCollector extends ListenerWorker {
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile AppScreenTimeCollector instance;
	/**
	 * Set by start and cleared to null by stop, so collect, updateSnapshots and flushUsage can
	 * only run between those two calls.
	 */
	private static Engine engine;
	/**
	 * Holds the Usage records already passed to saveUsage, keyed by app uid. A hit here makes
	 * flushUsage call updateUsage on the same object instead of inserting again. The map also
	 * serves as the lock for flushing and for stale-usage removal.
	 */
	Map<Integer, Usage> activeUsageMap;
	private TimerConfig pollTask;
	private TimerTask2 sampleHandler;
	/**
	 * Per-uid samples accumulated since each app was first seen in the current screen-on period.
	 * Access is guarded by synchronizing on this object.
	 */
	private UsageSnapshotMap snapshot;
	/**
	 * Each callback only posts a code (1 screen on, 2 screen off, 4 app change), so the work runs
	 * later in processMessage rather than inside the callback.
	 */
	private ForegroundAppListener foregroundListener= new ForegroundAppListener() 
	{
		@Override
		public final void onScreenOn() { sendMessage(1, null); }
		@Override
		public final void onScreenOff() { sendMessage(2, null); }
		@Override
		public final void onForegroundAppChanged() { sendMessage(4, null); }
		
	};
	
	/**
	 * Network state posts code 3 and a SIM change posts code 7. onNetworkContextChanged posts
	 * nothing.
	 */
	private NetworkContextListener networkListener = new NetworkContextListener()	
	{
		@Override
		public final void onNetworkStateChanged() {	sendMessage(3, null);	}
		@Override
		public final void onSimChanged(boolean start) { sendMessage(7, null);	}
		
		@Override
		public final void onNetworkContextChanged() { }
	};

	/**
	 * A location accuracy change posts code 6, which triggers a flush while the screen is on.
	 */
	private LocationStateListener locationListener = new LocationStateListener()
	{
		@Override
		public final void onAccuracyChanged() { sendMessage(6, null); }
	};
			
	public static AppScreenTimeCollector getInstance()
    {
        if (instance == null)
        {
            synchronized (AppScreenTimeCollector.class)
            {
                if (instance == null)
                {
                	instance = new AppScreenTimeCollector();
                }
            }
        }

        return instance;
    }
	
	private AppScreenTimeCollector()  { }
	
	@Override
	public final void start(Engine engine)
	{
		super.start(engine);
		
		// Kept in a static field because flushUsage and updateSnapshots read the engine from there
		// rather than from dispatcher.
		AppScreenTimeCollector.engine = engine;
		TimerManager.getInstance();
		activeUsageMap = new HashMap<Integer, Usage>();
		snapshot = new UsageSnapshotMap();
		
		// Registers the three listeners. stop passes false to the same calls to unregister them.
		super.dispatch(MonitorType.ForegroundAppMonitor, foregroundListener, true);
		super.dispatch(MonitorType.NetworkContextMonitor, networkListener, true);
		super.dispatch(MonitorType.LocationMonitor, locationListener, true);
		
		// The timer task carries code 5, which processMessage treats as the sampling tick.
		sampleHandler =	new TimerTask2(getHandler(), 5);
		getScreenState();
		
		pollTask = TimerManager.createPeriodicTimer(sampleHandler, 1000L, 15000L);
		
		// Starts sampling only if the screen is already on. Otherwise the screen-on message (code
		// 1) starts the timer later.
		if (getScreenState() == ToggleState.On) 
			TimerManager.startTimerAligned(pollTask, true);
	}
	
	@Override
	public final void stop()
	{
		stopAndWait();
		TimerManager.removeTimer(pollTask);
		pollTask = null;
	    // The listeners are unregistered before the maps are nulled, because their messages lead
	    // to code that locks and reads those maps.
	    super.dispatch(MonitorType.ForegroundAppMonitor, foregroundListener, false);
	    super.dispatch(MonitorType.NetworkContextMonitor, networkListener, false);
	    super.dispatch(MonitorType.LocationMonitor, locationListener, false);

	    snapshot = null;
		activeUsageMap = null;
		engine = null;
	    super.stop();
	}
	
    @Override
    protected final void processMessage(Message msg)
	{
    	super.processMessage(msg);
	
    	switch (msg.what)
        {
	        // Screen on: restarts the periodic sampling.
	        case 1:
	        	getScreenState();
				TimerManager.startTimerAligned(pollTask, true);
				break;
			// Screen off: writes the final totals first. The clearing that follows makes the next
			// screen-on start fresh snapshots and insert new Usage rows rather than update these
			// ones.
			case 2:
				flushUsage();
				//clear the contents and all references shall be cleared
				synchronized (activeUsageMap) {
					activeUsageMap.clear();
				}
				synchronized(snapshot) {
					snapshot.snapshots.clear();					
				}
				TimerManager.stopTimer(pollTask);
				break;
			// A network or SIM change persists the current totals, but only while the screen is
			// on.
			case 3:
			case 7:
				if (getScreenState() == ToggleState.On)
					flushUsage();
				break;
			// Foreground app changed: flushes unconditionally. The new app is picked up by the
			// next sampling tick.
			case 4:
				flushUsage();
				break;
			case 5: // timer fired (each 15 seconds): sample the foreground app, then flush
				if (getScreenState() == ToggleState.On)
					collect();
				
				break;
			case 6:
				if (getScreenState() == ToggleState.On)
					flushUsage();
	
				break;
		
			default:
				Logger.error("AppScreenTimeCollector", "We shouldn't be here! Received unexpected message: " + msg);
				break;
			}

	}
  
  	private ToggleState getScreenState()
  	{
		ToggleState state = ToggleState.Unknown;
		ScreenStateMonitor sMonitor = (ScreenStateMonitor) dispatcher.getMonitor(MonitorType.ScreenStateMonitor);
		
		// Stays Unknown when no screen monitor is registered, and every caller treats Unknown as
		// not On.
		if (sMonitor != null)
			state = sMonitor.screenState;
		
		return state;
	}
  	
  
	/**
	 * Removes snapshots items from Map for all apps not in this list.
	 * 
	 * @param mForegroundApps
	 *            - List of AppVersions whose snapshots should be kept
	 */
	private void removeStaleSnapshots(ArrayList<AppVersion> mForegroundApps) 
	{
		synchronized (snapshot)
		{
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for (AppVersion aVersion : mForegroundApps) 
			{
				if (!idList.contains(aVersion.getApp())) {
					idList.add(aVersion.getApp().getUid());
				}
			}
				
			// Removal goes through Iterator.remove, because removing through the map while
			// iterating it throws ConcurrentModificationException.
			Iterator<Map.Entry<Integer,UsageSnapshot>> it = snapshot.snapshots.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<Integer,UsageSnapshot> pairs = (Map.Entry<Integer,UsageSnapshot>)it.next();
				UsageSnapshot usage = pairs.getValue();
				if (!idList.contains(usage.appVersion.getApp().getUid())) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Removes Map items of all items not in the supplied list of AppVersions.
	 * 
	 * @param mForegroundApps
	 *            List of AppVersions whose entries in the Active Usage Map should be kept
	 */
	private void removeStaleUsage(ArrayList<AppVersion> mForegroundApps) 
	{
		synchronized (activeUsageMap)
		{
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for (AppVersion aVersion : mForegroundApps) {
				if (!idList.contains(aVersion.getApp())) {
					idList.add(aVersion.getApp().getUid());
				}
			}

			Iterator<Map.Entry<Integer, Usage>> iterator = activeUsageMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Usage> pair = iterator.next();
				if (!idList.contains(pair.getKey())) {
					iterator.remove();
				}
			}
		}
	}

  
	/**
	 * Transfers the snapshot to the Database
	 */
	private void flushUsage()
	{
		synchronized (activeUsageMap) {
			Map<Integer, UsageSnapshot> copymap = snapshot.snapshots;
			EngineStore pc = AppScreenTimeCollector.engine.getPlanManager();

			for (Map.Entry<Integer, UsageSnapshot> pairs : copymap.entrySet()) {
				Integer appVersionUid = pairs.getKey();
				Usage usage = null;
				boolean insert = false;
				usage = activeUsageMap.get(pairs.getKey());
				if (usage == null) {
					insert = true;
					usage = new Usage();
				}
				UsageSnapshot shot = pairs.getValue();
				usage.setAppVersion(shot.appVersion);
				usage.setUsageTimestamp(shot.firstSeen);
				usage.setMobileNetwork(shot.mobileNetwork);
				usage.setRadioAccessTechnology(shot.rat);
				usage.setWifiNetwork(shot.wifiNetwork);
				usage.setLocation(shot.location);
				usage.setIngressUsage(shot.foregroundTime);
				usage.setTimeZoneOffset(shot.timeZoneOffset);
				usage.setScreenSession(shot.screenSession);

				// Attribute the usage to the plan with the most foreground time
				PlanConfig pcId = null;
				Long top = 0L;
				Map<PlanConfig, Long> pTimes = shot.planTimes;
				// The strict < keeps the first entry reached in HashMap order on a tie, and if
				// every plan time is 0, pcId stays null. Example: {wifi: 30000, mobile: 15000}
				// picks wifi.
				for (Map.Entry<PlanConfig, Long> planPairs : pTimes.entrySet()) {

					if (top < planPairs.getValue()) {
						top = planPairs.getValue();
						pcId = planPairs.getKey();
					}
				}

				usage.setPlanConfig(pcId);
				usage.setUsageCategory(UsageCategoryEnum.FaceTime);
				usage.setEgressUsage(0L);

				// A skipped record is not put into activeUsageMap, so a later flush builds a new
				// Usage for that uid again.
				if (usage.getScreenSession() == null)
				{
					Logger.error("AppScreenTimeCollector", "Something went wrong. ScreenSession is null");
					continue;
				}
					
				// The record is stored before saveUsage so that later flushes pass this same
				// object to updateUsage.
				if (insert) {
					activeUsageMap.put(appVersionUid, usage);
					pc.saveUsage(usage);
				}
				else {
					pc.updateUsage(usage);
				}
			}
		}
	}
	
	/**
	 * Adds  Network information and foreground times to snapshot
	 * 
	 * @param foregroundApps
	 *            apps currently in the foreground
	 */
	private void updateSnapshots(ArrayList<AppVersion> foregroundApps) 
	{
        //grab the current cached values
		java.util.Date now = new java.util.Date();
		LocationMonitor lm = (LocationMonitor) engine.getMonitor(MonitorType.LocationMonitor);
		NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) engine.getMonitor(MonitorType.NetworkContextMonitor);
		ScreenStateMonitor sMonitor = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
		Location cl = lm.getFreshLocation();
		RatEnum rat = networkContextMonitor.networkContextState.ratType;
		MobileNetwork mn = networkContextMonitor.mobileNetwork;
		WifiNetwork wn = networkContextMonitor.wifiNetwork;

		//based on the current network selection state, figure out which plan is active
		PlanConfig pc = null;

		// pc stays null when neither Wi-Fi nor mobile is connected. HashMap accepts a null key, so
		// that time is tallied under null.
		if (networkContextMonitor.networkContextState.wifiConnected) {
			//Wifi
			if (networkContextMonitor.isRoaming()) {
				pc = AppScreenTimeCollector.engine.createPlanConfig(PlanModeTypeEnum.Wifi, true);
			}
			else {
				pc = AppScreenTimeCollector.engine.createPlanConfig(PlanModeTypeEnum.Wifi, false);
			}
		}
		else if (networkContextMonitor.networkContextState.mobileConnected) {
			//Mobile.
			if (networkContextMonitor.isRoaming()) {
				pc = AppScreenTimeCollector.engine.createPlanConfig(PlanModeTypeEnum.Roaming, true);
			}
			else {
				pc = AppScreenTimeCollector.engine.createPlanConfig(PlanModeTypeEnum.Mobile, false);
			}
		}
		// Current TimeZone offset
		int offset = DateUtils.getTimeZoneOffset();
		ScreenSession  currentSession = sMonitor.currentSession;

		synchronized (snapshot) {
			// Make sure all packages in foregroundApp list also on Map
			Map<Integer, UsageSnapshot> copymap = snapshot.snapshots;
			for (AppVersion av : foregroundApps) {
				int uid = av.getApp().getUid();
				UsageSnapshot snsp = copymap.get(uid);
				// New entries are created only while a screen session exists. An app first seen
				// with no session is not tracked.
				if (snsp == null && currentSession != null) {
					snsp = new UsageSnapshot();
					snsp.appVersion = av;
					copymap.put(uid, snsp);
				}
			}

			for (Map.Entry<Integer, UsageSnapshot> pairs : copymap.entrySet()) {				
				int uid = pairs.getKey();
				AppVersion av = pairs.getValue().appVersion;

				UsageSnapshot shot = snapshot.snapshots.get(uid);

				// Replaces the stored location unless it reports better accuracy than the fresh
				// one.
				if (shot.location == null || shot.location.hasBetterAccuracy(cl) == false) {
					// We have a better location or previous location is null
					shot.location = cl;
				}

				if (shot.appVersion == null)
					shot.appVersion = av;
				if (shot.mobileNetwork == null)
					shot.mobileNetwork = mn;
				if (shot.wifiNetwork == null)
					shot.wifiNetwork = wn;
				// Keeps the fastest radio technology seen so far, by speed rank.
				if (shot.rat == null || shot.rat.getSpeedRank() < rat.getSpeedRank())
					shot.rat = rat;
				if (shot.firstSeen == null)
					shot.firstSeen = now;
				// 0 doubles as unset, so a zero offset is filled from the current one.
				if (shot.timeZoneOffset == 0)
					shot.timeZoneOffset = offset;


				// Get the amount of time it's been since last seen
				Long toAdd = 0L;
				// Adds the time since the previous sample, and the first sample of a snapshot adds
				// 0. Example: a previous sample 40000 ms ago is clamped to 15000, and a clock set
				// backwards gives a negative gap that is clamped to 0.
				if (shot.lastSeen != null) {
					toAdd = (now.getTime() - shot.lastSeen.getTime());
				}
				//make sure if the value is negative it doesnt mess with our numbers
				if (toAdd < 0)
					toAdd = 0L;
				//Clamp the time to something logical
				if (toAdd > (15*1000))
					toAdd = 0L + (15*1000);

				// Update the planTimes
				Long lastPlanTotal = shot.planTimes.get(pc);
				if (lastPlanTotal == null)
					lastPlanTotal = 0L;
				shot.planTimes.put(pc, lastPlanTotal + toAdd);

				// Update the foregroundTime
				shot.foregroundTime += toAdd;

				// Update LastSeen
				shot.lastSeen = now;

				// The session is set once and kept, so a snapshot stays tied to the session it
				// started in.
				if (shot.screenSession == null) {
					//set the screenSession to the current one
					if (currentSession != null) {
						shot.screenSession = currentSession;
					}
				}
			}
		}
	}
	
	/**
	 * The order matters. Flushing before removal saves the last interval of an app that just left
	 * the foreground, which updateSnapshots still added. The removals then drop that app so it is
	 * not updated again. With no foreground app, both maps are emptied.
	 */
	private void collect() 
	{  
		ForegroundAppMonitor foregroundMonitor = (ForegroundAppMonitor) engine.getMonitor(MonitorType.ForegroundAppMonitor);
		ArrayList<AppVersion> foregroundApp = new ArrayList<AppVersion>();

		if (foregroundMonitor.foregroundApp != null) {
			foregroundApp.add(foregroundMonitor.foregroundApp);
		}
		
		updateSnapshots(foregroundApp);
		flushUsage();
		// Remove entries from Map/Snapshot that are not in foregroundApp
		removeStaleSnapshots(foregroundApp);
		removeStaleUsage(foregroundApp);
	}
};
