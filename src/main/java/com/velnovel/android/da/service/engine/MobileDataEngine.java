/*
 * Runs as a process-wide singleton engine inside the data assistant service: it starts the
 * persistent store, then the timer pool, monitors, collectors, managers and reporter, and routes
 * system broadcast intents to them. `initialize` wires the store and opens its connection only
 * when the import/upgrade check allows. The store then calls `onPersistentStoreReady`, which
 * starts every component in a fixed order on the engine handler thread, records device and version
 * facts, and sets the running flag. `handleIntent` is ignored until that flag is set. Events from
 * collectors, monitors, the store and app-ops changes are fanned out to the registered remote
 * `IEngineEventListener` clients. `shutdown` stops the same groups in reverse order.
 */
package com.velnovel.android.da.service.engine;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velnovel.android.da.common.preferences.RateAppPreference;
import com.velnovel.android.da.common.util.DebugTools;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.FormatUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.util.Throttle;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.collector.DataUsageListener;
import com.velnovel.android.da.service.engine.collector.StatsFileType;
import com.velnovel.android.da.service.engine.component.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.component.ipport.IpPortCollector;
import com.velnovel.android.da.service.engine.screentime.AppScreenTimeCollector;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.EngineContext;
import com.velnovel.android.da.service.engine.contracts.SharedPlanConfigProvider;
import com.velnovel.android.da.service.engine.contracts.listener.ListenerRegistry;
import com.velnovel.android.da.service.engine.contracts.marker.Collector;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.data.ListenerCollection;
import com.velnovel.android.da.service.engine.core.data.UsageListener;
import com.velnovel.android.da.service.engine.core.types.CollectorType;
import com.velnovel.android.da.service.engine.core.types.ImportState;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.alert.AlertRuleObserver;
import com.velnovel.android.da.service.engine.alert.AppUsageTracker;
import com.velnovel.android.da.service.engine.carrier.CarrierManager;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.da.service.engine.shared.SharedPlanContract;
import com.velnovel.android.da.service.engine.shared.SharedPlanManager;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.ForegroundAppMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationStateListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeMonitor;
import com.velnovel.android.da.service.engine.persistentStore.IncrementalUpgrader;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreCallbacks;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreConnection;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreStarter;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.legacy.LegacyImportChecker;
import com.velnovel.android.da.service.engine.reporter.ReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Acts at once as the engine facade handed to every component's `start` and as the listener for
 * usage alerts, network context changes and persistent-store callbacks; a single instance exists,
 * obtained through `getInstance`.
 */
public class MobileDataEngine implements Engine,
										 UsageListener,
										 AlertRuleObserver,
										 SharedPlanContract,
										 NetworkContextListener,
										 PersistentStoreCallbacks
{
	/**
	 * Assigned from outside this class. While it is null, `onPlanConfigChanged` only logs, and
	 * `onPersistentStoreReady` runs its start-up on whatever thread called it instead of hopping
	 * to the handler's looper thread.
	 */
	public Handler engineHandler;
    /**
     * Volatile so that the double-checked locking in `getInstance` never hands out a partly
     * constructed engine.
     */
    private static volatile MobileDataEngine instance;	
    
    /**
     * Read and written only through the synchronized `isRunning`/`setRunning` pair, so the flag is
     * seen consistently across the handler thread and receiver threads.
     */
    private boolean engineRunning;
    /**
     * Plan configs cached for `currentSubscriber`; `refreshSubscriber` sets this to null when the
     * subscriber changes, and `createPlanConfig` lazily reloads it from the store.
     */
    private List<PlanConfig> planConfigs;
    /**
     * Last subscriber seen from the network context monitor; it is compared by `equals` to detect
     * a SIM or subscriber change and is cleared by `shutdown`.
     */
    private MobileSubscriber currentSubscriber;
    
    /**
     * Service host that the engine is running inside.
     */
    private DataAssistantService serviceHost;
    
	/**
	 * Timer used to hold the session, where applicable.
	 */
	public Throttle sessionTimer = new Throttle();
	
	/**
	 * Started when the running flag becomes true and stopped when it becomes false; `setRunning`
	 * is the only place it is touched.
	 */
	private Throttle stateGate = new Throttle();
	
    /**
	 * Bytes of the source path copied by debug command 8.
	 */
	private static final byte[] EMPTY_BYTES = new byte[]{};
    
    /**
	 * Cached state indicating whether Google Services is suppressed or not.
	 */
	private boolean googleServicesSuppressed;
	
    /**
     * Debug helper, created on demand.
     */
    private DebugTools debugTools;
    
    /**
     * Non-null only between a start on Lollipop or later and the next `shutdown`, which stops the
     * watch and clears it so the app-ops service holds no stale callback.
     */
    private AppOpsManager.OnOpChangedListener appOpsListener;
	
	/* Registered managers/monitors/collectors */
	NotificationWidgetManager widgetManager = NotificationWidgetManager.getInstance();
	/**
	 * Also returned as the plan manager; `initialize` sets its engine and connection before
	 * anything reads from it.
	 */
	PersistentStore persistentStore = PersistentStore.getInstance();
	private AppUsageTracker usageManager = AppUsageTracker.getInstance();
	/**
	 * The timer manager returned by `getTimerManager`; its callback is set to this engine just
	 * before the shared timer pool is created.
	 */
	private TimerManager engineConfig =	TimerManager.getInstance();
	private LocationMonitor locationMonitor = LocationMonitor.getInstance();
	private InstalledPackageMonitor installedPackageMonitor = InstalledPackageMonitor.getInstance();
	ForegroundAppMonitor foregroundAppMonitor = ForegroundAppMonitor.getInstance();
	private NetworkContextMonitor networkContextMonitor = NetworkContextMonitor.getInstance();
	private ScreenStateMonitor screenStateMonitor = ScreenStateMonitor.getInstance();

	private SystemTimeMonitor systemTimeMonitor = SystemTimeMonitor.getInstance();
	private DataUsageCollector dataUsageCollector = DataUsageCollector.getInstance();
	private AppScreenTimeCollector appScreenTimeCollector = AppScreenTimeCollector.getInstance();
	private InstallationCollector appInstallationCollector = InstallationCollector.getInstance();
	/**
	 * Not started with the other collectors. Only debug commands 12 and 13 start and stop it, and
	 * `shutdown` stops it unconditionally.
	 */
	private IpPortCollector collectorRegistry = IpPortCollector.getInstance();
	ReportManager reporter =	ReportManager.getInstance();
	/**
	 * Exposed to components as the shared plan provider and started first among the managers.
	 */
	private SharedPlanManager alarmManager = SharedPlanManager.getInstance();
	/**
	 * Exposed to components through `getCarrierManager`; it receives message 2002 on each snapshot
	 * and 2006 from debug command 10.
	 */
	private CarrierManager alertManager = CarrierManager.getInstance();

    /**
     * Listener reference.
     */
    private DataUsageListener usageListener = new DataUsageListener()
	{
		// Shared by both callbacks below: a significant-usage event stamps it, and `onDataUpdated`
		// uses it to rate-limit its own broadcasts.
		private long lastUsageUpdateTime = 0;

		@Override
		public final void onUsageSignificant(final PlanModeTypeEnum planModeType)
		{
			// Stamping here also suppresses `onDataUpdated` broadcasts for the next 60 seconds, so
			// one change is not reported twice.
			lastUsageUpdateTime = System.currentTimeMillis();

			// Forward this info to any/all consumers here...
			usageManager.getHandler().sendMessage(usageManager.getHandler().obtainMessage(2001, planModeType));
			widgetManager.getHandler().sendMessage(widgetManager.getHandler().obtainMessage(2001, planModeType));

			Logger.log("<--> fireUsageUpdated(%s)", planModeType == null ? null : planModeType.name());
			// A RemoteException from one client, such as a dead process, is logged and the loop
			// moves on, so the other clients are still notified.
			for (IEngineEventListener listener : listeners)
			{
				try
				{
					listener.onUsageUpdated();
				}
				catch (RemoteException e)
				{
					Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
				}
			}
		}
		
		@Override
		public final void onSnapshotReady()
		{
			// The host service is restarted before the stale cache entries are pruned and the
			// dependent components are signalled.
			serviceHost.restartService();

			// Drop every cache entry whose key is no longer valid
			final PersistentStoreConnection connection = persistentStore.connection;
			final long currentTime = System.currentTimeMillis();
			Logger.log("--> pruneCaches(%d)", currentTime);
			// Locks the cache map so no other thread changes it during the walk; removal goes
			// through the iterator so the iteration stays valid.
			synchronized (connection.caches)
			{
				final Iterator<?> iterator = connection.caches.entrySet().iterator();
				while (iterator.hasNext())
				{
					final CacheKey key = (CacheKey) ((Map.Entry<?, ?>) iterator.next()).getKey();
					// Every key is judged against the same timestamp, so an entry cannot pass or
					// fail depending on how long the walk has taken.
					if (!key.isValid(currentTime))
					{
						Logger.log("Removing [%s]", key.name);
						iterator.remove();
					}
				}
			}

			// Message 2002 tells the installation collector and the carrier manager that a new
			// snapshot is ready.
			appInstallationCollector.getHandler().sendMessage(appInstallationCollector.getHandler().obtainMessage(2002));
			alertManager.getHandler().sendMessage(alertManager.getHandler().obtainMessage(2002));
			// After each snapshot the persistent-notification check-in is re-sent to match the
			// current settings.
			refreshPersistentNotification();
		}

		@Override
		public final void onDataUpdated()
		{
			final long currentTime = System.currentTimeMillis();
			// Elapsed time since the last broadcast. For example, a last stamp of 100000 and a
			// current time of 130000 gives 30000 and nothing is sent; at 170000 it gives 70000 and
			// a broadcast goes out.
			final long timeFromLastUpdate = (currentTime - lastUsageUpdateTime);

			Logger.log("<--> onDataUpdated(%d)", timeFromLastUpdate);

			// A negative gap means the wall clock moved backwards; that case also broadcasts and
			// re-stamps, so a clock change cannot block updates for a long stretch.
			if (timeFromLastUpdate > 60000L || timeFromLastUpdate < 0)
			{
				// Re-stamped before sending, so the next data update is forwarded at the earliest
				// 60 seconds later.
				lastUsageUpdateTime = currentTime;

				// Message 2003 carries no plan mode, unlike 2001 from a significant-usage event.
				usageManager.getHandler().sendMessage(usageManager.getHandler().obtainMessage(2003));
				widgetManager.getHandler().sendMessage(widgetManager.getHandler().obtainMessage(2003));

				Logger.log("<--> fireUsageUpdated(%s)", (String) null);
				for (IEngineEventListener listener : listeners)
				{
					try
					{
						listener.onUsageUpdated();
					}
					catch (RemoteException e)
					{
						Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
					}
				}
			}
		}
	};

    /**
     * Added once the engine has started and removed in `shutdown`; it passes location availability
     * straight through to every remote client.
     */
    private LocationStateListener locationListener = new LocationStateListener()
	{
		@Override
		public final void onAvailabilityChanged(final boolean locationState)
		{
			Logger.log("<--> fireEngineStateChanged(%s)", String.valueOf(locationState));
			for (IEngineEventListener listener : listeners)
			{
				try
				{
					listener.onLocationSettingsChanged(locationState);
				}
				catch (RemoteException e)
				{
					Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
				}
			}
		}
	};

	/**
	 * Identity is decided by the binder behind each listener, so one remote client is treated as a
	 * single listener even when it is reached through different proxy objects.
	 */
	ListenerCollection<IEngineEventListener> listeners =	new ListenerCollection<IEngineEventListener>()
	{

		@Override
		public final boolean isSameListener(final IEngineEventListener listener1, final IEngineEventListener listener2)
		{
			return listener1.asBinder().equals(listener2.asBinder());
		}

	};

    /**
     * Must be called before anything that needs `getContext` or `getService`, because both read
     * the service host stored here. It leaves the engine not running; the components only start
     * later, in `onPersistentStoreReady`.
     */
    public final void initialize(final DataAssistantService service)
    {
    	this.serviceHost = service;
    	final long startTime = System.currentTimeMillis();
    	this.setRunning(false);
		Logger.log("<-- onBeforeComponentsStart(%d ms)", System.currentTimeMillis() - startTime);

		final long persistentStoreStartCallTime = System.currentTimeMillis();
		// The engine is set before the connection is built, because the connection is constructed
		// from `engine.getContext()` and the service's database config.
		this.persistentStore.engine = this;
		this.persistentStore.connection = new PersistentStoreConnection(this.persistentStore.engine.getContext(), this.persistentStore.engine.getService().getDatabaseConfig());
		// Registers this engine for the store's callbacks, so that `onPersistentStoreReady` and
		// the migration progress events reach it.
		this.persistentStore.registerCallbacks(this);
		// When the check returns false the connection is not opened here; the check itself may
		// already have marked the legacy import done or started an async upgrade task.
		if (this.isPersistentStoreAvailable())
		{
			this.persistentStore.connection.open();
		}
		Logger.log("<-- startPersistentStoreManager(%d ms)", System.currentTimeMillis() - persistentStoreStartCallTime);
    }

    /**
     * Tears down in the reverse of the start order: reporter, then managers, collectors, monitors,
     * then the shared timers, then the callbacks and listeners.
     */
    public final void shutdown()
    {
		// Clients are told the engine is stopping while they are still registered, before any
		// component goes down.
		this.notifyEngineState(false);

		// Clearing the flag first makes `handleIntent` drop broadcasts that arrive while
		// components are stopping.
		this.setRunning(false);

		final long reporterStopCallTime = System.currentTimeMillis();
		reporter.stop();
		Logger.log("<-- stopReporter(%d ms)", System.currentTimeMillis() - reporterStopCallTime);

		final long managersStopCallTime = System.currentTimeMillis();
		alertManager.stop();
		widgetManager.stop();
		usageManager.stop();
		alarmManager.stop();
		Logger.log("<-- stopManagers(%d ms)", System.currentTimeMillis() - managersStopCallTime);

		final long collectorsStopCallTime = System.currentTimeMillis();
		appInstallationCollector.stop();
		appScreenTimeCollector.stop();
		dataUsageCollector.stop();
		collectorRegistry.stop();
		Logger.log("<-- stopCollectors(%d ms)", System.currentTimeMillis() - collectorsStopCallTime);

		final long monitorsStopCallTime = System.currentTimeMillis();
		systemTimeMonitor.stop();
		networkContextMonitor.stop();
		foregroundAppMonitor.stop();
		screenStateMonitor.stop();
		installedPackageMonitor.stop();
		locationMonitor.stop();
		Logger.log("<-- stopMonitors(%d ms)", System.currentTimeMillis() - monitorsStopCallTime);

		// Static shutdown of the shared timer pool that `onPersistentStoreReady` creates under
		// `TimerManager.lock`.
		TimerManager.shutdown();
		
		this.sessionTimer.stop();
		
		// The app-ops watcher is registered only on Lollipop or later, so it is only unregistered
		// under the same condition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (appOpsListener != null)
			{
				((AppOpsManager) this.getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(appOpsListener);
				appOpsListener = null;
			}
		}

		// After this the store's callbacks no longer reach this engine, so a later store-ready
		// event will not restart it until callbacks are registered again.
		persistentStore.unregisterCallbacks(this);
		usageManager.removeListener(this);
		this.networkContextMonitor.removeListener(this);
		locationMonitor.removeListener(locationListener);

		// With the subscriber cleared, the next `refreshSubscriber` that sees any non-null
		// subscriber drops the cached plan configs.
		this.currentSubscriber = null;
    }
    
    /** for debugging - invoked via broadcast intent */
	private DebugTools getDebugTools()
	{
		// Created on the first use by debug command 9 and kept for later allocate and release
		// calls.
		if (this.debugTools == null)
		{
			this.debugTools = new DebugTools();
		}

		return this.debugTools;
	}

    
    /**
     * Singleton constructor.
     */
    private MobileDataEngine()
    {
    	
    }

	@Override
	public final Context getContext()
	{
		// Requires `initialize` to have stored the service host; it delegates to that host's
		// service context.
		return this.serviceHost.getServiceContext();
	}

	@Override
	public final DataAssistantService getService()
	{
		return this.serviceHost;
	}

	@Override
	public final Collector getCollector(final CollectorType collectorType)
	{
		// Only three collector types resolve to instances; any other type, including the IP/port
		// collector, yields null, so callers must handle null.
		switch (collectorType)
		{
			case DataUsageCollector:
				return this.dataUsageCollector;
			case AppScreenTimeCollector:
				return this.appScreenTimeCollector;
			case AppInstallationEventCollector:
				return this.appInstallationCollector;
			default:
				return null;
		}
	}

	@Override
	public final ListenerRegistry getMonitor(final MonitorType monitorType)
	{
		// Six monitor types resolve to instances; any other value returns null.
		switch (monitorType)
		{
			case ForegroundAppMonitor:		return this.foregroundAppMonitor;
			case ScreenStateMonitor:		return this.screenStateMonitor;
			case NetworkContextMonitor:		return this.networkContextMonitor;
			case LocationMonitor:			return this.locationMonitor;
			case InstalledPackageMonitor:   return this.installedPackageMonitor;
			case SystemTimeMonitor:			return this.systemTimeMonitor;

			default:						return null;
		}
	}

	@Override
	public final EngineStore getPlanManager()
	{
		// The persistent store serves as the engine store for plans, settings and widget configs.
		return this.persistentStore;
	}

	@Override
	public final AppUsageTracker getUsageTracker()
	{
		return this.usageManager;
	}

	@Override
	public final ReportManager getReportManager()
	{
		return this.reporter;
	}

	@Override
	public final TimerManager getTimerManager()
	{
		return this.engineConfig;
	}

	@Override
	public final NotificationWidgetManager getWidgetManager()
	{
		return widgetManager;
	}

	@Override
	public final SharedPlanConfigProvider getSharedPlanProvider()
	{
		return this.alarmManager;
	}

	@Override
	public final EngineContext getCarrierManager()
	{
		return this.alertManager;
	}

    @SuppressWarnings("deprecation")
	@Override
	public final void handleIntent(final Intent receiverIntent)
    {
		// The type is resolved before the running check so that ignored intents can still be
		// logged by name.
		final IntentTypeEnum receiverIntentType = IntentTypeEnum.fromAction(receiverIntent.getAction());
		
		if (this.isRunning())
		{
			Logger.log("--> handleReceiverIntent(%s)", receiverIntentType.name());
			switch (receiverIntentType)
			{
				// Network, RAT, SIM and tether changes are all handed to the network context
				// monitor's intent handler.
				case ConnectivityChanged:
				case RatStateChanged:
				case SimStateChanged:
				case TetherStateChanged:
					this.getMonitor(MonitorType.NetworkContextMonitor).getIntentHandler().handleIntent(receiverIntent);
					break;
				case LocationProviderChanged:
					this.getMonitor(MonitorType.LocationMonitor).getIntentHandler().handleIntent(receiverIntent);
					break;
				case PackageAdded:
				case PackageRemoved:
				case PackageReplaced:
					this.getMonitor(MonitorType.InstalledPackageMonitor).getIntentHandler().handleIntent(receiverIntent);
					break;
				// A locale change goes to the package monitor, and the widget manager also gets
				// message 6, presumably to redraw with the new locale text.
				case SystemLocaleChanged:
					this.getMonitor(MonitorType.InstalledPackageMonitor).getIntentHandler().handleIntent(receiverIntent);
					this.widgetManager.sendMessage(6, null);
					break;
					// Date, time and time-zone changes all go to the system time monitor.
					case SystemDateChanged:
				case SystemTimeChanged:
				case SystemTimeZoneChanged:
					this.getMonitor(MonitorType.SystemTimeMonitor).getIntentHandler().handleIntent(receiverIntent);
					break;
				case ScreenOff:
				case ScreenOn:
					this.getMonitor(MonitorType.ScreenStateMonitor).getIntentHandler().handleIntent(receiverIntent);
					break;
				case WidgetConfigChanged:
				{
					final NotificationWidgetManager manager = this.widgetManager;
					if (receiverIntent != null && receiverIntent.hasExtra("widget_config"))
					{
						final WidgetConfig widgetConfig = (WidgetConfig) receiverIntent.getParcelableExtra("widget_config");
						// Type 0 updates an existing stored config; any other type inserts a new
						// one. Either way, the widget with that id is then redrawn.
						if (widgetConfig.getType() == 0)
						{
							manager.dispatcher.getPlanManager().updateWidgetConfig(widgetConfig);
						}
						else
						{
							manager.dispatcher.getPlanManager().insertWidgetConfig(widgetConfig);
						}

						// Loads the widget configs first when they have not been loaded yet, so
						// `updateWidget` has a list to look the id up in.
						if (manager.widgetConfigs == null)
						{
							manager.loadWidgetConfigs();
						}
						manager.updateWidget(widgetConfig.getId());
					}
					break;
				}
				case WidgetConfigRemoved:
				{
					final NotificationWidgetManager manager = this.widgetManager;
					if (receiverIntent != null && receiverIntent.hasExtra("widget_config_ids"))
					{
						final int[] widgetIds = receiverIntent.getIntArrayExtra("widget_config_ids");
						// For each id a config carrying only that id is built, because the delete
						// call takes config objects; an empty id array deletes nothing and sends
						// no check-in.
						if (widgetIds.length > 0)
						{
							final List<WidgetConfig> removedConfigs = new ArrayList<>();
							for (int i = 0; i < widgetIds.length; i++)
							{
								final WidgetConfig config = new WidgetConfig();
								config.setId(widgetIds[i]);
								removedConfigs.add(config);
							}
							// The widget-removed check-in is scheduled before the rows are
							// deleted.
							manager.dispatcher.getReportManager().scheduleCheckIn(CheckInReasonEnum.HomeScreenWidgetRemoved, false);
							manager.dispatcher.getPlanManager().deleteWidgetConfigs(removedConfigs);
						}
					}
					break;
				}
				case DebugCommands:
					String secureCode = receiverIntent.getStringExtra("secure_code");
					// The integer extras default to -1 when missing, and commands 9 and 16 react
					// to that value.
					int debugCmdId = receiverIntent.getIntExtra("debug_cmd_id", -1);
					String subTaskStr = receiverIntent.getStringExtra("sub_task_extra");
					int subTaskInt = receiverIntent.getIntExtra("sub_task_id", -1);
					
					// Commands run only when the secure_code extra equals the literal compared
					// here; any other value, including a missing extra (null), skips all of them.
					if("".equals(secureCode))
					{
						switch (debugCmdId)
						{
							case 1:
								// Command 1 schedules a heartbeat check-in and sends message 3 to
								// the reporter's handler.
								reporter.scheduleCheckIn(CheckInReasonEnum.Heartbeat, false);
								reporter.getHandler().sendMessage(reporter.getHandler().obtainMessage(3));
								break;
							case 2:
								// Command 2 calls a method on a null reference, so a
								// NullPointerException is thrown out of `handleIntent`.
								String crashNow = null;
								crashNow.equals("crash now.");
								break;
							case 4:
								final String restoreTo;
								// Command 4 restores from the path in sub_task_extra, or from a
								// time-based file name when that extra is empty.
								if (TextUtils.isEmpty(subTaskStr))
								{
									restoreTo = FormatUtils.formatFileName("", System.currentTimeMillis());
								}
								else
								{
									restoreTo = subTaskStr;
								}
								PersistentStore.getInstance().restoreFrom(restoreTo + "");
								break;
							case 5:
								// Commands 5 and 6 ask the host service to copy the database to
								// fixed backup paths.
								this.serviceHost.copyDatabase("/sdcard/mdm/backup/mbm.db");
								break;
							case 6:
								this.serviceHost.copyDatabase("/sdcard/mdm/backup/mdm.db");
								break;
							case 7:
								// Command 7 only obtains the shared plan manager singleton.
								SharedPlanManager.getInstance();
								break;
							case 8:
							{
								// Command 8 copies the file whose path is built from EMPTY_BYTES
								// into a new timestamped file under mdm/backup on external
								// storage.
								final File targetDir = new File(Environment.getExternalStorageDirectory() + "/mdm/backup");
								targetDir.mkdirs();
								final String name = FormatUtils.formatFileName("", System.currentTimeMillis());
								final File crash = new File(targetDir, name);
								final File userDocPath = new File(StringUtils2.bytesToString(EMPTY_BYTES));
								StringUtils2.copyFile(userDocPath, crash);
								break;
							}
							case 9:
								if (StringUtils.isNumeric(subTaskStr))
								{
									// A numeric sub_task_extra is a size in megabytes: "5"
									// allocates 5 * 1024 * 1024 = 5242880 bytes, and 0 releases.
									// The long factors keep large values from overflowing int; for
									// example, 4096 MB is 2^32 bytes.
									final int debugMegabytes = Integer.parseInt(subTaskStr);
									if (debugMegabytes > 0)
									{
										this.getDebugTools().allocate(debugMegabytes * 1024L * 1024L);
									}
									else
									{
										this.getDebugTools().release();
									}
								}
								else if (subTaskInt > 0)
								{
									final DebugTools tools = this.getDebugTools();
									final int percent = Math.max(0, subTaskInt);
									if (percent > 0)
									{
										// Allocate the requested share of the free heap
										tools.allocate(percent * Math.min(2147483647L, Runtime.getRuntime().freeMemory()) / 100L);
									}
								}
								else if (subTaskInt == 0)
								{
									this.getDebugTools().release();
								}
								break;
							case 10:
								// Command 10 sends message 2006 to the carrier manager.
								alertManager.getHandler().sendMessage(alertManager.getHandler().obtainMessage(2006));
								new StringBuilder("Default Market Package is ").append(StringUtils2.getDefaultMarketPackage(this.getContext()));
								break;
							case 11:
								// Command 11 turns file logging on only for the value 1 and
								// persists the value, so the next store-ready start restores the
								// same setting.
								Logger.setFileLogging(subTaskInt == 1);
								PersistentStore.getInstance().putString("log_to_file", String.valueOf(subTaskInt));
								break;
							case 12:
								// Command 12 starts the IP/port collector only when it is not
								// already running; command 13 stops it.
								if (!collectorRegistry.isRunning)
								{
									collectorRegistry.start(this);
								}
								break;
							case 13:
								collectorRegistry.stop();
							    break;
							case 15:
							    MobileNetwork mobileNetwork = networkContextMonitor.mobileNetwork;
							    String networkCountryIso = networkContextMonitor.getNetworkCountryIso();
							    // Command 15 logs the Wi-Fi state and the network country, MCC and
							    // MNC, using "-1" for MCC and MNC when no mobile network is known.
							    String networkMcc = mobileNetwork == null ? "-1" : mobileNetwork.getMcc();
							    String networkMnc = mobileNetwork == null ? "-1" : mobileNetwork.getMnc();
								Logger.warn("Engine", String.format("isWifiConnected = %s, networkCountryIso = %s, networkMcc = %s, networkMnc = %s",
																  String.valueOf(networkContextMonitor.networkContextState.wifiConnected),
																  networkCountryIso,
																  networkMcc,
																  networkMnc));
								break;
							case 16:
								long currentTime = System.currentTimeMillis();
								// Command 16 collects foreground usage for a window that ends now
								// and starts sub_task_id milliseconds earlier; for example, 60000
								// covers the last minute. A missing extra (-1) puts the start 1 ms
								// after the end.
								foregroundAppMonitor.collectUsage(currentTime - subTaskInt, currentTime);
								break;

								case 17:
									// Command 17 maps a numeric sub_task_extra to an automation
									// task and broadcasts it to the clients.
									if(StringUtils.isNumeric(subTaskStr))
									fireAutomationHelper(AutomationTaskEnum.fromTaskId(Integer.parseInt(subTaskStr)));
									break;
						}
					}
					break;
			}
		}
		else
		{
			// The formatted log text is reused as the warning message, so intents that arrive
			// while stopped are visible at warning level.
			Logger.warn("Engine", Logger.log("<--> Ignoring receiver intent(%s)", receiverIntentType.name()));
		}
    }
    
    
	@Override
	public final PlanConfig createPlanConfig(final PlanModeTypeEnum planModeType, final boolean hasPreviousInstall)
	{
		// The subscriber is refreshed first, so a SIM change drops the cached list before it is
		// used.
		this.refreshSubscriber();

		if(this.planConfigs == null)
		{
			this.planConfigs = this.loadPlanConfigs(this.currentSubscriber);
		}

		// The third flag is matched against each config's roaming flag.
		return findPlanConfig(this.planConfigs, planModeType, hasPreviousInstall);
	}

	@Override
	public final PlanConfig createPlanConfig(final MobileSubscriber mobileSubscriber, final PlanModeTypeEnum planModeType, final boolean hasPreviousInstall)
	{
		// Uses no cache: it reads the configs for the given subscriber from the store on every
		// call.
		return findPlanConfig(this.loadPlanConfigs(mobileSubscriber), planModeType, hasPreviousInstall);
	}
	
    /**
     * Update the cached Google Services suppression state from the given setting.
	 *
     * @param name The lookup value used to identify the item
     * @param value The value of the item
     */
	@Override
    public final void saveSetting(final String name, final String value)
    {
    	// Determine if Google Services is turned on or off
    	final String[] array = new String[]{ "" };
    	// A local flag that shadows the field; the field is only overwritten below, once the state
    	// has actually changed.
    	boolean googleServicesSuppressed = false;

		for (int i = 0; i < array.length; i++)
		{
			// An entry counts only when both the setting name and its value equal that same array
			// entry.
			if (array[i].equals(name) && array[i].equals(value))
			{
				googleServicesSuppressed = true;
				break;
			}
		}

    	// On a change the new state is persisted as "1" or "0" and the location monitor
    	// re-evaluates its enabled state; an unchanged state causes no writes.
    	if (googleServicesSuppressed != this.googleServicesSuppressed)
		{
			//Save google services suppressed data in persistent store only if it has changed
			this.persistentStore.putString("are_google_services_suppressed", googleServicesSuppressed ? "1" : "0");

			//Notify Location Service that the google mobile services enable-state has changed
			if(this.locationMonitor != null)
			{
				this.locationMonitor.updateEnabledState();
			}

			this.googleServicesSuppressed = googleServicesSuppressed;
		}
	}

    /**
     * Prepare and zip a debug extract.
	 *
     * @param startDate The default/starting date
     * @param endDate The ending date
     * @return The path of the zipped file, or an empty string if zipping failed
     */
	@Override
	public final String createDebugPackage(final long startDate, final long endDate)
	{
		// Stays empty unless zipping succeeds, so callers can detect failure by the empty result.
		String debugPackage = "";
		final File targetDir = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/debug");
		targetDir.mkdirs();

		// The backup for the date range is copied into the working directory as extract.db; the
		// source file and any -journal file beside it are then deleted.
		final File oldDbFile = new File(PersistentStore.getBackupPath(startDate, endDate));
		if (oldDbFile.exists())
		{
			StringUtils2.copyFile(oldDbFile, new File(targetDir, "extract.db"));
			final File journalFile = new File(oldDbFile.getAbsolutePath() + "-journal");
			if (journalFile.exists())
			{
				journalFile.delete();
			}

			oldDbFile.delete();
		}

		// Three stats file types are exported into the same working directory so they end up in
		// the zip.
		dataUsageCollector.exportStats(
			targetDir.getAbsolutePath(),
			StatsFileType.stats,
			StatsFileType.iface_stat_all,
			StatsFileType.wireless
		);

		final File debugPackageFile = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/debug.info");
		if (StringUtils2.zipFiles(targetDir, debugPackageFile))
		{
			debugPackage = debugPackageFile.getAbsolutePath();
		}

		// The working directory is removed whether or not zipping succeeded; only the zip file
		// remains.
		StringUtils2.deleteRecursively(targetDir);

		return debugPackage;
	}

	/**
	 * Returns the first config whose plan mode and roaming flag both match, or null when none
	 * matches.
	 */
	private static PlanConfig findPlanConfig(final List<PlanConfig> planConfigs, final PlanModeTypeEnum planModeType, boolean roaming)
	{
		for (PlanConfig historic : planConfigs)
		{
			if (historic.getPlanModeType() == planModeType  && historic.getIsRoaming() == roaming)
			{
				return historic;
			}
		}

		return null;
	}

	/**
	 * @return The current subscriber details for the monitored plan
	 */
	@Override
	public final MobileSubscriber getSubscriber()
	{
		// Reads the monitor's live subscriber rather than the cached `currentSubscriber`.
		return networkContextMonitor.mobileSubscriber;
	}

	@Override
	public final void addEventListener(final IEngineEventListener listener)
	{
		// Once the reporter has a handler, each new listener also causes message 6 to be sent to
		// it 10 seconds later.
		if (this.reporter.getHandler() != null)
		{
			this.reporter.getHandler().sendMessageDelayed(this.reporter.getHandler().obtainMessage(6, null), 10000L);
		}
		this.listeners.addListener(listener);
	}

	@Override
	public final void removeEventListener(final IEngineEventListener listener)
	{
		this.listeners.removeListener(listener);
	}

	@Override
	public final void reset()
	{
		// Message 2005 asks the usage tracker and the widget manager to reset.
		this.usageManager.getHandler().sendMessage(this.usageManager.getHandler().obtainMessage(2005));
		this.widgetManager.getHandler().sendMessage(this.widgetManager.getHandler().obtainMessage(2005));
	}

	/**
	 * Decides from the stored legacy-import status whether the store may be used now. Finished or
	 * unneeded imports pass; unfinished ones are re-checked and either started or marked done; a
	 * pending async upgrade always makes the result false. The log line records how long the
	 * decision took.
	 */
	private boolean isPersistentStoreAvailable()
	{
		final long startTime = System.currentTimeMillis();
		boolean result = true;
		// A missing status defaults to NotStarted; a stored name that is not an ImportState
		// constant makes `valueOf` throw.
		final ImportState importState = ImportState.valueOf(this.persistentStore.getString("import_legacy_database_status", ImportState.NotStarted.name()));
		switch (importState)
		{
			case NotRequired:
			case DatabaseVersionTooOld:
				result = true;
				break;
			case NotStarted:
			case Error:
			case ImportingOperators:
			case ImportingPlans:
			case ImportingContextValues:
			case ImportingLocations:
			case ImportingPackages:
			case ImportingWifiNetworks:
				// Reads the context through `persistentStore.engine`, so `initialize` must set
				// that field before this runs.
				final ImportState check = LegacyImportChecker.getInstance().checkImportStatus(this.persistentStore.engine.getContext());
				// When no legacy import is needed, the store starter runs and the store is
				// available; otherwise the import is marked done and the store reports unavailable
				// for now.
				if(check == ImportState.NotRequired || check == ImportState.DatabaseVersionTooOld)
				{
					new PersistentStoreStarter(this).run();
					result = true;
				}
				else
				{
					this.persistentStore.markImportDone();
					result = false;
				}
				break;
			case SynchronousImportComplete:
			case ImportingHistoricUsage:
				this.persistentStore.markImportDone();
				result = false;
				break;
			default:
				result = true;
				break;
		}

		if(result)
		{
			//check for an in progress async version update
			int inProgressAsyncVersion = this.persistentStore.getInt("async_upgrade_version", -1);
			//if we get a positive value then an incremental updated is required
			if(inProgressAsyncVersion > 0)
			{
				final IncrementalUpgrader upgrader = IncrementalUpgrader.getInstance();
				final PersistentStoreConnection connection = this.persistentStore.connection;
				Logger.log("--> performAsyncIncrementalUpdate([%d])", inProgressAsyncVersion);
				// Only versions 69 to 72 inclusive start the upgrade task; for example, 70 runs
				// it, while 75 is only logged.
				if (inProgressAsyncVersion > 68 && inProgressAsyncVersion <= 72)
				{
					upgrader.new UpgradeTask().execute(connection);
				}
				else
				{
					Logger.log("Unexpected version [%d]", inProgressAsyncVersion);
				}
				// False in both cases, so the connection is not opened while an upgrade is
				// pending.
				result = false;
			}
		}
		
		Logger.log("<-- checkIsPersistentStoreAvailable(%d ms)", System.currentTimeMillis() - startTime);
		return result;
	}

	

	private void refreshSubscriber()
	{
		final MobileSubscriber monitored = this.networkContextMonitor.mobileSubscriber;
		// A null subscriber keeps the current cache; only a different non-null subscriber replaces
		// it and drops the plan configs.
		if(monitored != null && !monitored.equals(this.currentSubscriber))
		{
			this.planConfigs = null;
			this.currentSubscriber = monitored;
		}
	}

	private List<PlanConfig> loadPlanConfigs(final MobileSubscriber mobileSubscriber)
	{
		return this.persistentStore.getPlanConfigs(mobileSubscriber);
	}

	private void notifyEngineState(final boolean isRunning)
	{
		Logger.log("<--> fireEngineStateChanged(%s)", String.valueOf(isRunning));
		// Same per-listener error handling as the other broadcasts: a failing client is logged and
		// skipped.
		for (IEngineEventListener listener : this.listeners)
		{
			try
			{
				listener.onEngineStateChanged(isRunning);
			}
			catch (RemoteException e)
			{
				Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
			}
		}
	}

	/**
	 * Tells the clients how a request for the shared plan group's details went.
	 */
	public final void fireSharedPlanGroupDetailsUpdated(final ServerResponseCodeEnum responseCode)
	{
		Logger.log("<--> fireSharedPlanGroupDetailsUpdated(%s)", responseCode);
		for (IEngineEventListener listener : this.listeners)
		{
			try
			{
				listener.onSharedPlanGroupDetailsUpdated(responseCode);
			}
			catch (RemoteException e)
			{
				Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
			}
		}
	}

	private void fireAutomationHelper(final AutomationTaskEnum taskId)
	{
		Logger.log("<--> fireAutomationHelper(%s)", taskId);
		for (IEngineEventListener listener : this.listeners)
		{
			try
			{
				listener.onAutomationHelper(taskId);
			}
			catch (RemoteException e)
			{
				Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
			}
		}
	}

	@Override
	public final void onNetworkStateChanged()
	{
		// Build up current mobile subscriber object
		this.refreshSubscriber();
	}

	@Override
	public final void onSimChanged(final boolean isConfigurationChanged)
	{
		// After a SIM change the subscriber is refreshed, the store connection reloads its state,
		// and the widget manager gets message 2004.
		this.refreshSubscriber();

		// Signal persistent store to clear/reload internal state, handlers, etc.
		this.persistentStore.connection.reload();

		widgetManager.getHandler().sendMessage(widgetManager.getHandler().obtainMessage(2004));
	}
	
	@Override
	public final void onNetworkContextChanged()
	{
	}



	@Override
	public final void onPlanConfigChanged(final IPlanConfig planConfig)
	{
		// The config is logged on the calling thread; the client notification is posted to the
		// engine handler.
		Logger.log("<--> onPlanConfigChanged(PlanConfig [%s])", planConfig.toString());
		if (this.engineHandler == null)
		{
			Logger.log("Engine", "onPlanConfigChanged was invoked with a null handler object in the engine.");
		}
		else
		{
			this.engineHandler.post(new Runnable() {
				@Override
				public final void run()
				{
					if (planConfig != null)
					{
						// The host service is restarted only when `sessionTimer.isElapsed(0L)` is
						// true and the plan is not a Wi-Fi plan; clients are told of the change
						// either way.
						if(MobileDataEngine.this.sessionTimer.isElapsed(0L) && planConfig.getPlanModeType() != PlanModeTypeEnum.Wifi)
						{
							MobileDataEngine.this.serviceHost.restartService();
						}
						Logger.log("<--> firePlanConfigChanged(%d)", planConfig.getId());
						for (IEngineEventListener listener : MobileDataEngine.this.listeners)
						{
							try
							{
								listener.onConfigurationChanged();
							}
							catch (RemoteException e)
							{
								Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
							}
						}
					}
					else
					{
						Logger.log("Engine", "handlePlanConfigChanged was invoked with a null planConfig object.");
					}
				}
			});
		}
	}
	
	@Override
	public final void onAlertRuleChanged(final IAlertRule alertRule)
	{
		return;
	}
	
	@Override
	public final void onTriggeredAlertChanged(final ITriggeredAlert triggeredAlert)
	{
		return;
	}

	@Override
	public final void onPersistentStoreReady()
	{
		// The same availability check as `initialize`; when it fails, nothing is started and the
		// clients get no database-available event.
		if (this.isPersistentStoreAvailable())
		{
			if (!this.isRunning())
			{
				if (this.engineHandler == null)
				{
					Logger.log("Engine", "onPersistentStoreReady was invoked with a null handler object in the 1engine.");
				}
				else
				{
					// When called off the engine handler's thread, the whole method is re-posted
					// to that looper and this call returns, so start-up always runs on the handler
					// thread.
					if (!this.engineHandler.getLooper().getThread().equals(Thread.currentThread()))
					{
						this.engineHandler.post(new Runnable() {
							@Override
							public final void run()
							{
								MobileDataEngine.this.onPersistentStoreReady();
							}
						});

						return;
					}
				}

				this.engineConfig.callback = this;
	    	
				// The shared timer pool is created once under the class lock; later starts find
				// `started` true and reuse it.
				synchronized (TimerManager.lock)
				{
					if (TimerManager.started == false)
					{
						TimerManager.executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
						TimerManager.executor.setMaximumPoolSize(20);
						TimerManager.timers = new HashMap<>();
						TimerManager.started = true;
					}
				}

				final long monitorStartStart = System.currentTimeMillis();
				// Monitors start first because the collectors and managers started after them read
				// their state.
				locationMonitor.start(this);
				this.installedPackageMonitor.start(this);
				this.screenStateMonitor.start(this);
				this.foregroundAppMonitor.start(this);
				networkContextMonitor.start(this);
				this.systemTimeMonitor.start(this);
				Logger.log("<-- startMonitors(%d ms)", System.currentTimeMillis() - monitorStartStart);

				// Run after the network context monitor has started, since the subscriber comes
				// from that monitor.
				this.refreshSubscriber();

				final long collectorsStartTime = System.currentTimeMillis();
				this.dataUsageCollector.start(this);
				this.appScreenTimeCollector.start(this);
				this.appInstallationCollector.start(this);
				Logger.log("<-- startCollectors(%d ms)", System.currentTimeMillis() - collectorsStartTime);

				final long managerStartTime = System.currentTimeMillis();
				this.alarmManager.start(this);
				this.usageManager.start(this);
				this.widgetManager.start(this);
				this.alertManager.start(this);
				Logger.log("<-- startManagers(%d ms)", System.currentTimeMillis() - managerStartTime);

				final long reporterStartTime = System.currentTimeMillis();
				this.reporter.start(this);
				Logger.log("<-- startReporter(%d ms)", System.currentTimeMillis() - reporterStartTime);
				
				// Registered after the start calls, so network callbacks only arrive once every
				// component is running.
				networkContextMonitor.addListener(this);
				
				final long afterComponentsStartTime = System.currentTimeMillis();
				// Runs the store starter; the store, reporter, monitor and context are all read
				// from `starter.engine`, which is this engine.
				final PersistentStoreStarter starter = new PersistentStoreStarter(this);
				final EngineStore store = starter.engine.getPlanManager();
				final ReportManager checkInReporter = starter.engine.getReportManager();
				final NetworkContextMonitor contextMonitor = (NetworkContextMonitor) starter.engine.getMonitor(MonitorType.NetworkContextMonitor);
				final Context context = starter.engine.getContext();
				starter.run();

				final String oldMdmVersion = store.getString("mdmversion", "");
				final String oldBuildTag = store.getString("engine_build_tag", "");
				// With neither version key stored, a new-install check-in is sent only when the
				// device reports a first install.
				if (oldMdmVersion.isEmpty() && oldBuildTag.isEmpty())
				{
					if (StringUtils2.isFirstInstall(starter.engine.getContext()))
					{
						checkInReporter.scheduleCheckIn(CheckInReasonEnum.NewInstall, false);
					}
				}
				//if engine version has changed, report and update in local version
				else if (!oldMdmVersion.equals(""))
				{
					checkInReporter.scheduleCheckIn(CheckInReasonEnum.MdmUpdate, false);
					store.putString("last_mdmversion", !oldMdmVersion.isEmpty() ? oldMdmVersion : oldBuildTag);

					if (store.getInt("rate_app_user_preference", RateAppPreference.RateAppChoice.UNKNOWN.ordinal()) != RateAppPreference.RateAppChoice.NEVER.ordinal())
					{
						store.putString("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.UNKNOWN.ordinal()));
						store.putString("rate_app_epoch_time", "0");
					}

					if (!store.getBoolean("on_boarding_survey_presented", false))
					{
						store.putString("on_boarding_survey_epoch_time", String.valueOf(System.currentTimeMillis()));
					}
					
					starter.engine.getWidgetManager().showUsagePermissionNotification(); //this will show the usage permission screen if required.
				}

				//update mdm version always
				store.putString("mdmversion", "");

				// Each identifier is normalised so that null becomes an empty string, and it is
				// written only when it differs from the stored value, which avoids needless store
				// writes on every start.
				String imei = "";
				if (contextMonitor.telephonyManager != null)
				{
					imei = contextMonitor.telephonyManager.getDeviceId();
				}

				if (imei == null || imei.isEmpty())
				{
					imei = "";
				}

				if (!store.getString("imei", "").equals(imei))
				{
					store.putString("imei", imei);
				}

				String androidId = StringUtils2.getAndroidId(context);
				if (androidId == null || androidId.isEmpty())
				{
					androidId = "";
				}
				if (!store.getString("androidid", "").equals(androidId))
				{
					store.putString("androidid", androidId);
				}

				// always get the current wifi id as it may change every time
				String macAddress = contextMonitor.wifiManager.getConnectionInfo().getMacAddress();

				if (macAddress == null || macAddress.isEmpty() || "".equals(macAddress))
				{
					macAddress = "";
				}
				if (!store.getString("macaddress", "").equals(macAddress))
				{
					store.putString("macaddress", macAddress);
				}
				
				//
				// Check for OS update
				//
				String androidVersion = Build.VERSION.RELEASE;
				boolean updateOsVersion = false;
				// With no stored OS version the current one is saved without a check-in; a
				// different non-empty release sends an OsUpdate check-in and is saved. For
				// example, a stored "9" and a current "10" trigger the check-in.
				String lastVersionDetected = this.persistentStore.getString("last_known_os_version", null);
				
				if (TextUtils.isEmpty(lastVersionDetected))
				{
					updateOsVersion = true;
				}
				else if (!TextUtils.isEmpty(androidVersion) && !lastVersionDetected.equals(androidVersion))
				{
					this.reporter.scheduleCheckIn(CheckInReasonEnum.OsUpdate, false);
					updateOsVersion = true;
				}
				if(updateOsVersion)
				{
					this.persistentStore.putString("last_known_os_version", androidVersion);
				}
				
				// Subscribe to plan alerts.
				this.usageManager.addListener(this);

					this.dataUsageCollector.addItem(this.usageListener);

					// Watch location availability
					this.locationMonitor.addListener(this.locationListener);

					ImportState.valueOf(this.persistentStore.getString("import_legacy_database_status", ImportState.NotStarted.name()));

				// From here `handleIntent` routes broadcasts to the components.
				this.setRunning(true);

				// Reads the value saved as "1" or "0" by `saveSetting`; any non-zero value means
				// suppressed.
				this.googleServicesSuppressed = (this.persistentStore.getInt("are_google_services_suppressed", 0) != 0);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						final Context appOpsContext = this.getContext();
						AppOpsManager appOps = (AppOpsManager) appOpsContext.getSystemService(Context.APP_OPS_SERVICE);
						appOpsListener = new AppOpsManager.OnOpChangedListener()
						{
							@Override
							public final void onOpChanged(String op, String packageName)
							{
								new StringBuilder("").append(op).append(". packageName: ").append(packageName);
								// A known op yields a granted or revoked check-in reason; when
								// that op has no such reason, a full app-ops refresh is done
								// instead. A usage-stats check-in is sent only on devices that
								// require the usage permission.
								final AppOpEnum appOpEnum = AppOpEnum.fromOpString(op);
								if (appOpEnum != null)
								{
									CheckInReasonEnum checkInReason;

									if (DeviceUtils.getAppOpStates(appOpsContext).getOpState(appOpEnum).equals(AppOperationStates.Mode.Granted))
									{
										checkInReason = appOpEnum.getPermissionGrantedCheckin();
									}
									else
									{
										checkInReason = appOpEnum.getPermissionRevokedCheckin();
									}

									if (checkInReason == null)
									{
										refreshAppOpsStates();
							}
							else
							{
										// Only send the message if one of the following:
										// 1. Current appOp is not GetUsageStats
										// 2. Current appOp is GetUsageStats and DeviceUtils CheckUsageStats == true
										if (appOpEnum != AppOpEnum.GetUsageStats
												|| (appOpEnum == AppOpEnum.GetUsageStats
												&& DeviceUtils.requiresAppUsagePermission(MobileDataEngine.this.getContext())))
						{
							reporter.tryScheduleCheckIn(checkInReason);
						}
					}
				}

										// Runs on every op change, even for an unrecognised op: it
										// re-reads all app-op states, persists whether the usage
										// popup may show, and pushes the states to the clients,
										// the widget manager and the foreground monitor as message
										// 2007.
										final AppOperationStates appOperationStates = DeviceUtils.getAppOpStates(MobileDataEngine.this.getContext());
										Logger.log("<--> fireAppOpsModeChanged(%s, %s, %s)",
														appOperationStates.getOpState(AppOpEnum.GetUsageStats).name(),
														appOperationStates.getOpState(AppOpEnum.ReadPhoneState).name(),
														appOperationStates.getOpState(AppOpEnum.CoarseLocation).name());

										//persist a state variable for this
										final boolean canShowUsageInAppWidget = ((appOperationStates.getOpState(AppOpEnum.GetUsageStats)).equals(AppOperationStates.Mode.Granted)) ? true: false;
										MobileDataEngine.this.persistentStore.putString("show_data_usage_popup_summary", canShowUsageInAppWidget ? "1" : "0");
										//fire the listeners
										for (IEngineEventListener listener : MobileDataEngine.this.listeners)
										{
											try
											{
												listener.onAppOpsModeChanged(appOperationStates);
											}
											catch (RemoteException e)
											{
												Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
											}
										}
										MobileDataEngine.this.widgetManager.sendMessage(2007, appOperationStates);
										// Update Foreground/App-usage Monitor
										MobileDataEngine.this.foregroundAppMonitor.sendMessage(2007, appOperationStates);
									}

								};
						// Watches only the usage-stats op, for any package, since the package
						// argument is null.
						appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, null, appOpsListener);
					}

				Logger.log("<-- onAfterComponentsStart(%d ms)", System.currentTimeMillis() - afterComponentsStartTime);

				// The start-up check-in is sent and the app-op states refreshed before clients
				// learn that the engine is running.
				this.reporter.scheduleCheckIn(CheckInReasonEnum.EngineStarted, false);
				this.refreshAppOpsStates();
				this.notifyEngineState(true);
			}

			// Runs each time the store is ready and available, even when the engine was already
			// running, so clients get a database-available event after every store reload.
			this.sessionTimer.start();
			for (IEngineEventListener listener : this.listeners)
			{
				try
				{
					listener.onDatabaseAvailable();
				}
				catch (RemoteException e)
				{
					Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
				}
			}
			
			// Restores the file-logging choice that debug command 11 persisted.
			final int logToFile = this.persistentStore.getInt("log_to_file", 0);
			Logger.setFileLogging(logToFile == 1);
		}
	}

	@Override
	public final void onPersistentStoreMigrationProgress(final int progress)
	{
		// Forwards the store's migration progress value to every client unchanged.
		Logger.log("<--> onPersistentStoreMigrationProgress(%d)", progress);
		for (IEngineEventListener listener : this.listeners)
		{
			try
			{
				listener.onDatabaseMigrationProgress(progress);
			}
			catch (RemoteException e)
			{
				Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
			}
		}
	}

	@Override
	public final void refreshAlerts()
	{
		// Tells each client that alerts were triggered; a failing client is logged and skipped.
		for (IEngineEventListener listener : this.listeners)
		{
			try
			{
				listener.onAlertsTriggered();
			}
			catch (RemoteException e)
			{
				Logger.log("Failed to communicate with engine event listener [%s]", e.getMessage());
			}
		}
	}

	/**
	 * @return a <code>boolean</code> indicating whether the Data Usage Engine is running or not.
	 */
	@Override
	public synchronized final boolean isRunning()
	{
		return this.engineRunning;
	}

	/**
	 * Update the engine running state, and start or stop the 'state gate' timer.
	 *
	 * @param isRunning a <code>boolean</code> containing the new running state
	 */
	private synchronized void setRunning(final boolean isRunning)
	{
		this.engineRunning = isRunning;
		if (isRunning)
		{
			this.stateGate.start();
		}
		else
		{
			this.stateGate.stop();
		}
	}

	/**
	 * Signal the monitor that the Application Operations status has changed or been updated/refreshed.
	 */
	final void refreshAppOpsStates()
	{
		// The location status is refreshed first, then the phone-state check-in is sent, granted
		// or not. The usage-stats check-in follows only where that permission applies, and the
		// notification check-in comes last.
		this.locationMonitor.refreshLocationStatus();
		final AppOperationStates appOperationStates = DeviceUtils.getAppOpStates(this.getContext());
		new StringBuilder("AppOpsStates: Usage: ").append(appOperationStates.getOpState(AppOpEnum.GetUsageStats).name()).append(" Location: ").append(appOperationStates.getOpState(AppOpEnum.CoarseLocation).name()).append(" Phone: ").append(appOperationStates.getOpState(AppOpEnum.ReadPhoneState).name());
		
		this.reporter.tryScheduleCheckIn(appOperationStates.getOpState(AppOpEnum.ReadPhoneState).equals(AppOperationStates.Mode.Granted)? CheckInReasonEnum.PhoneStatePermissionGranted : CheckInReasonEnum.PhoneStatePermissionNotGranted);

		// Usage stats check-ins are only sent where the usage stats state can be checked
		if (DeviceUtils.requiresAppUsagePermission(this.getContext()))
		{
			this.reporter.tryScheduleCheckIn(appOperationStates.getOpState(AppOpEnum.GetUsageStats).equals(AppOperationStates.Mode.Granted) ? CheckInReasonEnum.UsageStatsPermissionGranted : CheckInReasonEnum.UsageStatsPermissionNotGranted);
		}

		refreshPersistentNotification();
	}

	private void refreshPersistentNotification()
	{
		final boolean areNotificationsEnabled = DeviceUtils.isNotificationEnabled(this.getContext());
		// A never-stored checkbox state counts as 1, which means the notification is shown.
		final boolean isNotificationVisible = (this.persistentStore.getInt("notif_check_box_state", 1) == 1);
		// Report only if both notification settings and user preference is met
		this.reporter.tryScheduleCheckIn((areNotificationsEnabled && isNotificationVisible) ? CheckInReasonEnum.PersistentNotificationOn : CheckInReasonEnum.PersistentNotificationOff);
	}

	public static MobileDataEngine getInstance()
	{
		// Double-checked locking: the unsynchronized check skips the lock once the instance
		// exists, and the second check inside the lock stops two threads from both constructing
		// it.
		if (null == instance)
		{
			synchronized (MobileDataEngine.class)
			{
				if (null == instance)
				{
					instance = new MobileDataEngine();
				}
			}
		}

		return instance;
	}

}
