/*
 * Keeps the engine store's installation history in step with the packages the package manager
 * reports. start registers a listener on the installed-package monitor and posts message 1, and
 * every add, remove or replace callback also posts message 1, so each reconcile runs one at a time
 * on the worker thread. A reconcile compares each installed package with its latest stored event
 * and records Install, Upgrade or Reinstall, or drops a pending uninstall. It then marks stored
 * apps that are no longer installed as UninstallPending, and as Uninstall once that has lasted
 * over an hour. Every event is tied to the current subscriber's first mobile plan.
 */
package com.velnovel.android.da.service.engine.component.installation;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.component.ListenerWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageListener;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InstallationCollector extends ListenerWorker
{

	private static InstallationCollector s_instance;
	private PackageManager manager;
	private InstalledPackageMonitor monitor;

	// every package change triggers a reconcile (message 1)
	private InstalledPackageListener monitorListener =
		new InstalledPackageListener()
	{
		@Override
		public final void onPackageAdded() {
			sendMessage(1, null);
		}
		
		@Override
		public final void onPackageRemoved() {
			sendMessage(1, null);
		}
		
		@Override
		public final void onPackageReplaced() {
			sendMessage(1, null);
		}
	};

	// Singleton constructor
	private InstallationCollector() {
	}

	/**
	 * The instance is created lazily. The second null check inside the lock keeps two threads from
	 * both constructing one.
	 */
	public static InstallationCollector getInstance() {
		// using double checked locking
		if (s_instance == null) {
			synchronized (InstallationCollector.class) {
				if (s_instance == null) {
					s_instance = new InstallationCollector();
				}
			}
		}

		return s_instance;
	}

	// ============================================================================
	// COLLECTOR OVERRIDES
	// ============================================================================

	@Override
    public final void start(Engine d) {
	    super.start(d);
	    registerMonitor(true);
	    // Posting message 1 here runs a first reconcile without waiting for a package change.
	    sendMessage(1, null);
    }

	@Override
    public final void stop() {
		// stopAndWait must run before super.stop, because the stop message only reaches
		// processMessage while dispatcher is still set. The monitor listener is then removed so
		// that no further reconcile gets posted.
		this.stopAndWait();
		registerMonitor(false);
	    super.stop();
    }

	@Override
    public final void processMessage(Message msg) {
	    super.processMessage(msg);
		Logger.format("--> processMessage(%d)", msg.what);
	    
		switch (msg.what) {
			case 1:
			// Message 2002 runs the same reconcile as message 1.
			case 2002:
			{
				EngineStore repo = this.dispatcher.getPlanManager();
				long timeNow = System.currentTimeMillis();
				
				// all app versions known to the store, keyed by package name
				Map<String,AppVersion> itemMap = new HashMap<String,AppVersion>();
				// Entries still in this map after the installed-package loop are stored apps that
				// are no longer installed. If two entries share a package name, the last one wins.
				for (AppVersion i : repo.getAppVersions()) {
					itemMap.put(i.getApp().getPackageName(), i);
				}

				// first mobile plan of the current subscriber
				PlanConfig plan = findMobilePlan(repo);

				// The package manager is fetched on the first reconcile and reused afterwards.
				if (this.manager == null) {
					this.manager = this.dispatcher.getContext().getPackageManager();
				}

				// loop through installed packages 
				AppVersion pkg;
				for (PackageInfo rawPackage : this.manager.getInstalledPackages(PackageManager.GET_META_DATA)) {
					final String packageName = rawPackage.packageName;

					try {
						// When the monitor has no app version for a package, the package is still
						// taken out of the map but gets no event.
						pkg = getMonitor().getAppVersion(packageName);
						
						// remove from the list of previous items
						itemMap.remove(packageName);

						if (pkg != null) {
							
							long lastInstalled = rawPackage.firstInstallTime;
							long lastUpdated = rawPackage.lastUpdateTime;
							
							boolean modified = false;
							// eventTime defaults to the last update time, and the cases below
							// override it where needed.
							long eventTime = lastUpdated;
							AppInstallationEventTypeEnum type = AppInstallationEventTypeEnum.Unknown;

							AppInstallationEvent last = repo.getLatestInstallationEvent(timeNow, pkg);
							AppInstallationEventTypeEnum lastType = 
								(last == null ? AppInstallationEventTypeEnum.Unknown : last.eventType);
							AppVersion lastAppVersion = 
								(last == null ? null : last.appVersion);							
							String lastVersion = 
								(lastAppVersion == null ? null : lastAppVersion.getVersionString());
							String currentVersion = pkg.getVersionString();

							switch (lastType) {
								case Uninstall:
									type = AppInstallationEventTypeEnum.Reinstall;
									eventTime = timeNow;
									break;
								case Unknown:
									// Example: with firstInstallTime 1000 and lastUpdateTime 5000,
									// a copy with version "-1" gets an Install event at 1000, and
									// the real version then gets an Upgrade at 5000. With both
									// times at 3000, the package gets a single Install at 3000.
									if (lastInstalled < lastUpdated) {
	
										// since this is the first time an iterator
										// encounters this package and its unapparent
										// from past data that it was installed,
										// we'll insert an install record with all
										// entity data.
	
										type = AppInstallationEventTypeEnum.Install;
	
										AppVersion fauxApp = new AppVersion();
										fauxApp.copyFrom(pkg);
										fauxApp.setVersionString("-1");
										repo.addAppVersion(fauxApp);
	
										recordEvent(repo, plan, fauxApp, type, lastInstalled);
	
										// now indicate that it needs to be upgraded now.
										type = AppInstallationEventTypeEnum.Upgrade;
									} else {
										// assume Install in all discoverable cases
										type = AppInstallationEventTypeEnum.Install;
										if (lastUpdated < lastInstalled) {
											eventTime = lastInstalled;
										}
									}
									break;
								case UninstallPending:
									// the package is still installed, drop the pending uninstall
									repo.removeInstallationEvent(last);
									
									// Setting type to lastType makes the check below write
									// nothing, so the package only loses its pending uninstall.
									type = lastType;
									break;
								case Reinstall:
								case Install:
								case Present:
								case Upgrade:
									// Only a differing, non-null pair of version strings counts as
									// an upgrade. A matching or missing version keeps the previous
									// type, so no event is written.
									if (lastVersion != null && currentVersion != null && !lastVersion.equals(currentVersion)) {
										modified = true;
										type = AppInstallationEventTypeEnum.Upgrade;
										eventTime = timeNow;
									} else {
										type = lastType;
									}
									break;
								default:
									Logger.warn("InstallationCollector", 
										Logger.format("Unexpected previous event type [%s]", lastType.name()));
									break;
								
							}
							
							// An event is written only when the type changes, or for an Upgrade
							// that came from a version change. For example, a package already at
							// Present with an unchanged version writes nothing.
							if (lastType != type || (type == AppInstallationEventTypeEnum.Upgrade && modified)) {
								recordEvent(repo, plan, pkg, type, eventTime);
							}
						}
					} catch (Exception e) {
						// A failure on one package is logged, and the loop goes on with the next
						// one.
						Logger.error("InstallationCollector", 
							Logger.format("Error processing [%s]. Error [%s]", packageName, e.getMessage()));
					}
				}

				// Any remaining packages in the old map which are not in the new one
				// are the ones which are uninstalled.
				for (AppVersion v : itemMap.values()) {					
					// skip pseudo apps
					if (v.getMarketType() != AppMarketTypeEnum.Pseudo) {	
						// With no stored event, lastType is null. Neither null nor an already
						// recorded Uninstall matches a branch below, so no event is written.
						AppInstallationEvent last = repo.getLatestInstallationEvent(timeNow, v);
						AppInstallationEventTypeEnum lastType = 
							(last == null ? 
								null : 
								last.eventType);
						if (lastType == AppInstallationEventTypeEnum.Present ||
							lastType == AppInstallationEventTypeEnum.Upgrade ||
							lastType == AppInstallationEventTypeEnum.Install ||
							lastType == AppInstallationEventTypeEnum.Reinstall) { 
							// installed before and now missing: mark the uninstall as pending
							recordEvent(repo, plan, v, AppInstallationEventTypeEnum.UninstallPending, timeNow);
						} else if (lastType == AppInstallationEventTypeEnum.UninstallPending) {
							//if it was already marked for uninstall, wait for an hour and then mark it uninstalled
							long diff = timeNow - last.eventDate.getTime();

							// one hour in milliseconds
							if (diff > 3600000L) {
								// Example: if the pending event was written at minute 0, a
								// reconcile at minute 30 writes nothing and one at minute 61
								// writes Uninstall. Without a later reconcile, the app stays
								// pending.
								recordEvent(repo, plan, v, AppInstallationEventTypeEnum.Uninstall, timeNow);
							}
						}
					}
				}
				break;
			}
			default:
				// Any other message code is logged and ignored.
				Logger.error("InstallationCollector", Logger.format("[%d] was unexpected", msg.what));
				break;
		}
    }

	// ============================================================================
	// PRIVATE HELPERS
	// ============================================================================

	private InstalledPackageMonitor getMonitor() {
		if (this.monitor == null) {
			// The monitor is looked up once and cached. The cast throws ClassCastException if the
			// engine returns a different monitor type.
			this.monitor = (InstalledPackageMonitor)this.dispatcher.getMonitor(MonitorType.InstalledPackageMonitor);
		}

		return this.monitor;
	}

	private void registerMonitor(boolean register) {
		// Removing first keeps the listener from being added twice if start runs again. Passing
		// false only removes it.
		getMonitor().removeListener(this.monitorListener);
		if (register == true) {
			getMonitor().addListener(this.monitorListener);
		}
	}

	/**
	 * Builds one event, converting the millisecond time to a Date, and adds it to the store. plan
	 * is null when no mobile plan was found.
	 */
	private static void recordEvent(EngineStore repo, PlanConfig plan,
		AppVersion weightedItem, AppInstallationEventTypeEnum type, long time)
	{
		AppInstallationEvent event = new AppInstallationEvent();

		event.planConfig = plan;
		event.appVersion = weightedItem;
		event.eventType = type;
		event.eventDate = new Date(time);

		repo.addInstallationEvent(event);
	}

	/**
	 * Returns the first Mobile-mode plan, in store order, for the network monitor's mobile
	 * subscriber, or null if there is none. Later matches are skipped because plan is already set.
	 */
	private PlanConfig findMobilePlan(EngineStore repo) {
		PlanConfig plan = null;
		for (
			PlanConfig p :
			repo.getPlanConfigs(((NetworkContextMonitor)this.dispatcher.getMonitor(MonitorType.NetworkContextMonitor)).mobileSubscriber)
		)
		{
			if (p.getPlanModeType() == PlanModeTypeEnum.Mobile && plan == null) {
				plan = p;
			}
		}

		return plan;
	}
	
}
