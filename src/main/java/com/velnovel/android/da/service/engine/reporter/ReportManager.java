/*
 * Runs the reporting worker as one shared instance. start attaches it to the screen and network
 * monitors and to the engine store, creates a one-shot check-in timer (message 1) and an hourly
 * heartbeat timer (message 2), and re-queues unsent check-ins. Timer ticks, monitor callbacks and
 * plan-config changes arrive as messages that processMessage handles. The hourly heartbeat drives
 * the daily check-in, the retention check-ins and scheduleDailyReport, which posts a delayed
 * buildUsageReport. Usage reports cover a window read from date strings in the engine store:
 * sendReport shrinks that window and raises the retry interval before posting, and a handled
 * success resets both.
 */
package com.velnovel.android.da.service.engine.reporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.TimerConfig;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.http.ServiceHttpClient;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextListener;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateListener;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreCallbacks;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateFlag;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateStore;
import com.velnovel.android.da.service.engine.report.Report;
import com.velnovel.android.da.service.engine.report.ReportBuilder;
import com.velnovel.android.da.service.engine.report.ReportField;
import com.velnovel.android.da.service.engine.report.ReportType;
import com.velnovel.android.da.service.engine.report.ServerResponse;
import com.velnovel.android.da.service.engine.timer.TimerManager;
import com.velnovel.android.da.service.engine.timer.TimerTask2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;

// Reporter is a class that implements functionality related to sending reports to the reporting server.
public class ReportManager extends MessageWorker implements
		PersistentStoreCallbacks {
	// I N S T A N C E M E M B E R S
	// ********************************************************************************************************************************************
 
	// -----------------------------------------------------------------------------------------------------------------------------------------
	// S T A T I C M E M B E R S
	// -----------------------------------------------------------------------------------------------------------------------------------------
	private static volatile ReportManager instance;
	
	// -----------------------------------------------------------------------------------------------------------------------------------------
	// M E M B E R S
	// -----------------------------------------------------------------------------------------------------------------------------------------
	private long lastTickTime;
	/**
	 * Built once when the class loads, from the ServerConfig scheme, host and post path;
	 * sendReport posts every report to this one URL.
	 */
	private static String baseUrl = ServerConfig.secureScheme + "://" + ServerConfig.serverHost
			+ "/" + ServerConfig.xmlPostPath;
	/**
	 * Both are created in start and set to null in stop, so message handling and
	 * scheduleDailyReport must only run between those two calls.
	 */
	private ReportPostponer postponer;
	private ReportStateStore planState;

	// Timing objects
	private TimerConfig checkInSchedule;
	private TimerConfig heartbeatSchedule;
	/**
	 * When their timers fire, these tasks post codes 1 and 2 to this worker's handler.
	 */
	private TimerTask2 checkInHandler;
	private TimerTask2 heartbeatHandler;
	// ********************************************************************************************************************************************

	// C O N S T R U C T I O N
	// ********************************************************************************************************************************************
	private ReportManager() {
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
	 * built instance, and the second check inside the lock keeps two racing threads from creating
	 * two managers.
	 */
	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}
	
	// E V E N T S
	// ********************************************************************************************************************************************

	// L I S T E N E R S
	// --------------------------------------------------------------------------------
	// These listeners will listen for events from the monitors, which reporter
	// depends on.
	private NetworkContextListener networkListener = new NetworkContextListener() {
		@Override
		public void onNetworkLost() {
		}

		@Override
		public void onNetworkStateChanged() {
			if (!isNetworkReady())
				return;

			// Any reconnect restarts the check-in timer if it is idle, so check-ins queued while
			// offline go out.
			ensureCheckInScheduled();

			NetworkContextMonitor ctxMonitor = ((NetworkContextMonitor) dispatcher
					.getMonitor(MonitorType.NetworkContextMonitor));

			// Only Wi-Fi can release a held-back report, because shouldPostpone never postpones
			// while Wi-Fi is connected.
			if (!ctxMonitor.networkContextState.wifiConnected)
				return;

			// load the postponed flag from the store on first use
			ReportPostponer reportPostponer = postponer;
			if (reportPostponer.wasPostponed == null) {
				reportPostponer.wasPostponed = reportPostponer.store.getBoolean("was_report_postponed", false);
			}

			// scheduleDailyReport still checks the elapsed time and asks the postponer again, so
			// this only retries and may post nothing.
			if (reportPostponer.wasPostponed) {
				scheduleDailyReport();
			}
		}

		@Override
		public void onSimChanged(boolean isNewSim) {
			// The SIM card has changed, check in to track phone turnover.
			if (isNewSim)
				scheduleCheckIn(CheckInReasonEnum.NewSim, false);
			else
				scheduleCheckIn(CheckInReasonEnum.SimChange, false);
		}
	};

	private ScreenStateListener screenListener = new ScreenStateListener() {
		@Override
		public void onScreenOn() {
			// Only posts message 4; processMessage decides whether an early heartbeat runs.
			sendMessage(4, null);
		}

		@Override
		public void onScreenOff() {
		}
	};

	// ********************************************************************************************************************************************

	// H A N D L E R
	// ********************************************************************************************************************************************

	// Handles the timer events and the messages posted to this worker: check-in,
	// heartbeat, usage report, screen on, plan config and the 7 day return check.
	@Override
	protected void processMessage(Message msg) {
		// The base worker handles every message first; codes other than 1 to 6 are ignored here.
		super.processMessage(msg);
		switch (msg.what) {
			case 1: { // check-in timer
				// Postponement is judged from the stored last check-in time. When the check-in is
				// postponed, nothing is built and shouldPostpone has already stored the postponed
				// flag as true.
				if (postponer.shouldPostpone(postponer.reporter.getLastCheckInReportTime().getTime()))
					return;

				Date lastCheckIn = getLastCheckInReportTime();
				Date now = DateUtils.getCurrentDate();

				// Clamps a last check-in that lies after now, so the report's start never follows
				// its end.
				if (lastCheckIn != null && lastCheckIn.getTime() > now.getTime()) {
					lastCheckIn = now;
				}

				Report report = ReportBuilder.build(ReportType.CheckIn, this,
						dispatcher.getPlanManager(), lastCheckIn, now);
				// ReportBuilder may return null; nothing is sent then, but the postponed flag
				// below is still cleared.
				if (report != null)
					sendReport(report);

				postponer.setWasPostponed(false);
				return;
			}

			case 2: { // heartbeat timer
				// Recorded on every tick so that message 4 can tell whether a heartbeat ran within
				// the last hour.
				lastTickTime = System.currentTimeMillis();

				ReportStateStore stateStore = planState;
				long timeSinceInstall = System.currentTimeMillis() - stateStore.installTime;
				// 2419200000 ms is 28 days; the flag makes this check-in fire only once, after the
				// install reaches that age.
				if (!stateStore.isCheckInSent(ReportStateFlag.INSTALLED_28D) && timeSinceInstall >= 2419200000L) {
					stateStore.sendCheckIn(ReportStateFlag.INSTALLED_28D);
				}

				Date now = DateUtils.getCurrentDate();
				Date lastDailyHeartBeatDate = getLastDailyHeartbeatTime();
				// The next daily heartbeat falls one day (86400000 ms) after the stored one. With
				// no valid stored date, getStoredDate stores and returns now, so the first daily
				// pass comes a day later.
				Date nextDailyHeartBeatDate = new Date(lastDailyHeartBeatDate.getTime() + 86400000);

				new StringBuilder("nextDailyHeartBeatDate: ").append(nextDailyHeartBeatDate).append(". Now: ")
						.append(now);
				if (now.getTime() >= nextDailyHeartBeatDate.getTime()) {

					// Stored first, so later hourly ticks fail this test until another day has
					// passed.
					dispatcher.getPlanManager().putString("last_daily_heartbeat_time",
							DateUtils.format(new Date()));

					// Whenever our daily heartbeat has passed, we schedule a check-in.
					scheduleCheckIn(CheckInReasonEnum.Heartbeat, false);

					// if day28 check in not complete
					if (!dispatcher.getPlanManager().getBoolean("day_28_check_in_complete", false)) {
						// Null when the newest heartbeat or the TosAccepted check-in could not be
						// read; in that case the retention pass is skipped.
						List<CheckInReasonEnum> retentionReporterCheckInList = getRetentionReasons();

						if (retentionReporterCheckInList != null) {
							// The bit of each reason the store accepts is OR-ed into the stored
							// mask, so bits set earlier stay set; the mask is written back even
							// when nothing changed.
							long retention_bitmask = postponer.store.getLong("retention_bitmask", 0L);
							for (CheckInReasonEnum cire : retentionReporterCheckInList) {
								// schedule check in based on reason
								if (dispatcher.getPlanManager().forceScheduleCheckIn(cire)) {
									// Once the day-28 reason is accepted, this flag skips the
									// whole retention block on every later day.
									if (cire.equals(CheckInReasonEnum.Day28UserRetention)) {
										dispatcher.getPlanManager().putString(
												"day_28_check_in_complete", "true");
									}
									retention_bitmask |= StringUtils2.getRetentionBit(cire);
								}
							}

							postponer.store.putString("retention_bitmask", Long.toString(retention_bitmask));
						}
					}
				}

				// Runs on every tick, not only once a day, so a report due after a retry interval
				// shorter than a day is picked up within the hour.
				scheduleDailyReport();
				return;
			}

			case 3: { // usage report timer
				runUsageReport();
				return;
			}

			case 4: { // screen on
				// An early heartbeat runs only when the last tick is at least an hour old, or when
				// lastTickTime lies ahead of now and the elapsed time is negative. A lastTickTime
				// of 0 before the first tick always qualifies.
				long timeElapsed = System.currentTimeMillis() - lastTickTime;
				if (timeElapsed < 3600000L && timeElapsed >= 0)
					return;
				sendMessage(2, null);
				return;
			}

			case 5: { // plan config changed
				// msg.obj is the IPlanConfig passed in by onPlanConfigChanged.
				IPlanConfig cfg = (IPlanConfig) msg.obj;
				ReportStateStore stateStore = planState;
				// Only configured plans outside Wi-Fi mode count. Shared plans use the SP_CONFIG
				// pair of flags, roaming plans the ROAMING pair, and all other plans the plain
				// PLAN pair.
				if (cfg.getIsConfigured() && cfg.getPlanModeType() != PlanModeTypeEnum.Wifi) {
					long timeSinceInstall = System.currentTimeMillis() - stateStore.installTime;
					ReportStateFlag metric24H;
					ReportStateFlag metric3D;
					if (!cfg.getIsShared()) {
						if (!cfg.getIsRoaming()) {
							metric24H = ReportStateFlag.PLAN_24HOUR;
							metric3D = ReportStateFlag.PLAN_3D;
						} else {
							metric24H = ReportStateFlag.ROAMING_PLAN_24HOUR;
							metric3D = ReportStateFlag.ROAMING_PLAN_3D;
						}
					} else {
						metric24H = ReportStateFlag.SP_CONFIG_24H;
						metric3D = ReportStateFlag.SP_CONFIG_3D;
					}
					boolean is24HCheckInSent = stateStore.isCheckInSent(metric24H);
					boolean is3DCheckInSent = stateStore.isCheckInSent(metric3D);
					new StringBuilder("Plan: ").append(cfg);
					new StringBuilder("metric24H: ").append(metric24H).append(". metric3D: ").append(metric3D);
					new StringBuilder("is24HCheckInSent: ").append(is24HCheckInSent).append(". is3DCheckInSent: ")
							.append(is3DCheckInSent);
					// Example: a plan configured 5 hours after install with neither flag sent. The
					// 24-hour flag is sent here; the three-day block below then sees it set and
					// calls refreshCheckIn on the 3-day flag instead of sending it.
					if (timeSinceInstall < 86400000L) {
						if (!is24HCheckInSent && !is3DCheckInSent) {
							stateStore.sendCheckIn(metric24H);
						} else if (is3DCheckInSent && !is24HCheckInSent) {
							stateStore.refreshCheckIn(metric24H);
						}
					}
					// Flags are read again because the block above may have just sent the 24-hour
					// one.
					boolean is24HSent = stateStore.isCheckInSent(metric24H);
					boolean is3DSent = stateStore.isCheckInSent(metric3D);
					// 259200000 ms is three days.
					if (timeSinceInstall < 259200000L) {
						if (!is24HSent && !is3DSent) {
							stateStore.sendCheckIn(metric3D);
						} else if (is24HSent && !is3DSent) {
							stateStore.refreshCheckIn(metric3D);
						}
					}
					// A conversion to a shared plan is reported once, when the store's
					// plan_config_to_shared_plan string equals "true".
					if (!stateStore.isCheckInSent(ReportStateFlag.SP_CONVERT)
							&& stateStore.reporter.getStore().getString("plan_config_to_shared_plan", "false")
									.equals("true")) {
						stateStore.sendCheckIn(ReportStateFlag.SP_CONVERT);
					}
				}
				return;
			}

			case 6: { // returned within 7 days
				ReportStateStore stateStore = planState;
				long timeSinceInstall = System.currentTimeMillis() - stateStore.installTime;
				// Sent once, and only when the message arrives between three and seven days after
				// install.
				if (!stateStore.isCheckInSent(ReportStateFlag.RETURNED_7D) && timeSinceInstall < 604800000L
						&& timeSinceInstall >= 259200000L) {
					stateStore.sendCheckIn(ReportStateFlag.RETURNED_7D);
				}
				return;
			}

			default:
				break;
		}
	}
	// ********************************************************************************************************************************************

	// M E T H O D S
	// ********************************************************************************************************************************************

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// P U B L I C M E T H O D S
	// -----------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void start(Engine service) {
		super.start(service);

		EngineStore engineStore = dispatcher.getPlanManager();
		// register monitor listeners
		super.dispatch(MonitorType.ScreenStateMonitor, screenListener, true);
		super.dispatch(MonitorType.NetworkContextMonitor, networkListener, true);

		// Registering as PersistentStoreCallbacks is what delivers onPlanConfigChanged, which
		// becomes message 5.
		if (engineStore != null)
			engineStore.registerCallbacks(this);

		// configure timers here
		checkInHandler = new TimerTask2(getHandler(), 1);
		// The check-in timer is one-shot and is started only through ensureCheckInScheduled; the
		// heartbeat timer repeats every hour.
		heartbeatHandler = new TimerTask2(getHandler(), 2);
		checkInSchedule = TimerManager.createOneShotTimer(checkInHandler);

		heartbeatSchedule = TimerManager.createPeriodicTimer(heartbeatHandler,
				3600000L, 3600000L);

		// planState and postponer are created before the heartbeat starts, because message 2 reads
		// planState and scheduleDailyReport uses postponer.
		planState = new ReportStateStore(this);
		postponer = new ReportPostponer(dispatcher);

		// start the heartbeat timer
		TimerManager.startTimer(heartbeatSchedule, 1000L);

		// load any checkins that might be pending and schedule their sending
		EngineStore repo = dispatcher.getPlanManager();
		// Unsent check-ins from an earlier run are reset to Pending and saved, then a single timer
		// start covers all of them.
		List<ReporterCheckIn> checkInList = repo.getUnsentCheckIns();
		if (checkInList != null && checkInList.size() > 0) {
			for (ReporterCheckIn checkIn : checkInList) {
				checkIn.checkInStatus = CheckInStatusEnum.Pending;
				repo.updateCheckIn(checkIn);
			}

			ensureCheckInScheduled();
		}

		// These are called for their side effect: getStoredDate writes a default for each missing,
		// unparsable or future date, so later reads see a stored value.
		getLastDailyHeartbeatTime();
		getLastUsageReportTime();
		getLastReportAttemptTime();
	}

	@Override
	public void stop() {
		stopAndWait();
		// Timers are removed from TimerManager before their references are dropped, so they stop
		// posting codes 1 and 2.
		TimerManager.removeTimer(checkInSchedule);
		TimerManager.removeTimer(heartbeatSchedule);
		checkInSchedule = null;
		heartbeatSchedule = null;
		checkInHandler = null;
		postponer = null;
		planState = null;

		EngineStore engineStore = dispatcher.getPlanManager();

		// unregister monitor listeners
		super.dispatch(MonitorType.ScreenStateMonitor, screenListener, false);
		super.dispatch(MonitorType.NetworkContextMonitor, networkListener, false);

		if (engineStore != null)
			engineStore.unregisterCallbacks(this);
		super.stop();
	}

	@Override
	public void onPlanConfigChanged(IPlanConfig planConfig) {
		// Passes the config on as message 5, so the check-in logic runs in processMessage.
		sendMessage(5, planConfig);
	}

	@Override
	public void onAlertRuleChanged(IAlertRule alert) {
	}

	@Override
	public void onTriggeredAlertChanged(ITriggeredAlert triggedAlert) {
	}

	@Override
	public void onPersistentStoreReady() {
	}

	@Override
	public void onPersistentStoreMigrationProgress(int state) {
	}

	/**
	 * Maps each report field to a string. Most fields come from engine-store keys with a fallback,
	 * the others from constants or build and package data, and a field with no case returns an
	 * empty string.
	 */
	public String buildReportField(ReportField reportField) {
		EngineStore engineStore = dispatcher.getPlanManager();
		Context context = dispatcher.getContext();
		String rc = "";

		switch (reportField) {
			case GUID: {
				rc = engineStore.getString("guid", "U/A");
				break;
			}
			case IMEI: {
				rc = engineStore.getString("imei", "0");
				break;
			}
			case DEVICEID: {
				rc = engineStore.getString("androidid", "0");
				break;
			}
			case HARDWAREID: {
				rc = engineStore.getString("imei", "0");
				// HARDWAREID keeps the first eight characters of the stored imei, so "0123456789"
				// gives "01234567". Shorter values are kept whole, and a null or empty value gives
				// an empty string.
				if (rc != null && !rc.isEmpty())
					rc = rc.length() > 8 ? rc.substring(0, 8) : rc;
				else
					rc = "";
				break;
			}
			case MAC_ADDR: {
				rc = engineStore.getString("macaddress", "0");
				break;
			}
			case PROTOCOL: {
				rc = "1";
				break;
			}
			case OSTYPEID: {
				rc = "2";
				break;
			}
			case OSVERSION: {
				rc = StringUtils2.getOsVersion();
				break;
			}
			case MDMVERSION: {
				// MDMVERSION is not a bare version: buildReportUrl parses the constant as a URI
				// and appends query parameters to it.
				rc = buildReportUrl("6.1.1-MDM-1605250957");
				break;
			}
			case BRANDEDVERSION: {
				try {
					// If the package is not found, rc stays empty and is reported as U/A.
					rc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (rc == null || rc.isEmpty())
					rc = "U/A";
				break;
			}
			case MANUFACTURER: {
				rc = android.os.Build.MANUFACTURER;
				break;
			}
			case MODEL: {
				rc = android.os.Build.MODEL;
				break;
			}
			case SCREEN_SIZE: {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				if (wm == null) {
					rc = "-1";
					break;
				}
				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = wm.getDefaultDisplay();
				// The rotation decides which pixel dimension is divided by xdpi and which by ydpi.
				boolean landscape = display.getRotation() == Surface.ROTATION_90
						|| display.getRotation() == Surface.ROTATION_270 ? true : false;
				display.getMetrics(displayMetrics);
				// A dpi below 1 reports -1 instead of dividing by it.
				if (displayMetrics.xdpi < 1 || displayMetrics.ydpi < 1) {
					rc = "-1";
					break;
				}
				double height = (double) (landscape ? displayMetrics.heightPixels
						: displayMetrics.widthPixels);
				double width = (double) (landscape ? displayMetrics.widthPixels
						: displayMetrics.heightPixels);
				double xInches = Math.pow((height / (double) displayMetrics.xdpi), 2); // pixels /
																						// pixels per
																						// inch
				double yInches = Math.pow((width / (double) displayMetrics.ydpi), 2);
				// The diagonal follows from Pythagoras over both sides, each in inches. For
				// example, 1080x1920 at 400 dpi gives sqrt(2.7² + 4.8²) ≈ 5.51; round(55.1) is 55,
				// and 55 times 10 gives 550.
				double diagonal = Math.sqrt(xInches + yInches);
				int rsc = (int) Math.round(diagonal * 10);
				int screenSizeTenthInches = rsc * 10;
				rc = Integer.valueOf(screenSizeTenthInches).toString();
				break;
			}
			default:
				break;
		}

		return rc;
	}

	/**
	 * The store decides whether the reason is accepted, through forceScheduleCheckIn when forced
	 * and scheduleCheckIn otherwise. Only then is the check-in timer started, and the result tells
	 * whether that happened.
	 */
	public boolean scheduleCheckIn(CheckInReasonEnum reason, boolean forceCheckIn) {
		boolean rc = false;

		if (forceCheckIn ? dispatcher.getPlanManager().forceScheduleCheckIn(reason)
				: dispatcher.getPlanManager().scheduleCheckIn(reason)) {
			ensureCheckInScheduled();
			new StringBuilder("CheckIn was scheduled with reason: ").append(reason.toString());
			rc = true;
		}

		return rc;
	}

	/**
	 * Works like scheduleCheckIn but asks the store's tryScheduleCheckIn.
	 */
	public boolean tryScheduleCheckIn(CheckInReasonEnum reason) {
		boolean rc = false;

		// Returns false before start has set a dispatcher.
		if (dispatcher != null && dispatcher.getPlanManager().tryScheduleCheckIn(reason)) {
			ensureCheckInScheduled();
			new StringBuilder("CheckIn was scheduled with reason: ").append(reason.toString());
			rc = true;
		}

		return rc;
	}

	public EngineStore getStore() {
		return dispatcher.getPlanManager();
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------
	// P R I V A T E M E T H O D S
	// -----------------------------------------------------------------------------------------------------------------------------------------
	final void buildUsageReport(long minDurationMS, boolean isDailyExtended) {
		// Builds and sends one usage report, halving the window after each failed build until the
		// window would be shorter than minDurationMS.
		EngineStore engineStore = dispatcher.getPlanManager();

		// Nothing is built while reporting is disabled, while no network is connected or while
		// roaming; the stored window is left as it is.
		if (!dispatcher.getService().isReportingEnabled())
			return;

		NetworkContextMonitor ctxMonitor = (NetworkContextMonitor) dispatcher
				.getMonitor(MonitorType.NetworkContextMonitor);

		if (!ctxMonitor.isAnyConnected() || ctxMonitor.isRoaming()) {
			return;
		}

		// The window runs from the last usage report time either to an end time stored by an
		// earlier failed send or to now.
		Date windowStart = getLastUsageReportTime();
		Date windowEnd = getStoredDate("last_usage_report_end_time", null);
		if (windowEnd == null)
			windowEnd = DateUtils.getCurrentDate();

		// A window that is inverted or longer than seven days (604800000 ms) is reset to the seven
		// days before its end.
		if (windowStart.getTime() > windowEnd.getTime()
				|| windowEnd.getTime() - windowStart.getTime() > 604800000L) {
			windowStart = new Date(windowEnd.getTime() - 604800000L);
		}

		windowStart = DateUtils.normalize(windowStart);
		windowEnd = DateUtils.normalize(windowEnd);
		// Daily-extended runs reach one hour past the normalized end.
		if (isDailyExtended)
			windowEnd = new Date(windowEnd.getTime() + 3600000L);
		// timeSpan is at least minDurationMS, so the loop below always runs at least once.
		long timeSpan = Math.max(minDurationMS, windowEnd.getTime() - windowStart.getTime());

		Report report = null;

		// Each failure halves timeSpan and pulls windowEnd back to start plus timeSpan. With a
		// one-hour minimum and a 4-hour window, the loop tries 4, 2 and 1 hours, then stops when
		// the span falls to 30 minutes.
		while (report == null && timeSpan >= minDurationMS) {
			try {
				report = ReportBuilder.build(ReportType.DataReport, this,
						dispatcher.getPlanManager(), windowStart, windowEnd);
				if (report != null) {
					sendReport(report);

					if (isDailyExtended) {
						report.finalizeReport();
					}
				}
			} catch (Throwable ex) {
				Logger.error("Reporter", "Failed to build report. Exception: " + ex.getMessage());
				report = null;
			}
			if (report == null) {
				// Garbage collection is requested before the smaller retry; build errors are
				// caught as any Throwable, which includes OutOfMemoryError.
				System.gc();
				timeSpan = timeSpan / 2;
				windowEnd.setTime(Math.min(windowEnd.getTime(), windowStart.getTime() + timeSpan));
			}
		}

		// no report could be built, so move the start of the report time window
		if (report == null) {
			// The start moves forward by minDurationMS from the window start, so the next run
			// skips the span that could not be reported.
			engineStore.putString("last_usage_report_time",
					DateUtils.format(new Date(windowStart.getTime() + minDurationMS)));
		}
	}

	private void runUsageReport() {
		buildUsageReport(3600000L, true);
	}

	private String buildReportUrl(String mdmVersion) {
		// The version string is parsed as a URI so the query parameters attach to it. The package
		// name and its versionName are added, with 1.0 when the package lookup fails.
		Uri uri = Uri.parse(mdmVersion);

		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("product_flavor", "china");
		builder.appendQueryParameter("brand_name",
				getContext().getPackageName());

		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			builder.appendQueryParameter("branded_version", pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			builder.appendQueryParameter("branded_version", "1.0");
		}

		builder.appendQueryParameter("market", "baidu");
		return builder.build().toString();
	}

	private Date getLastUsageReportTime() {
		// A missing or future stored time is replaced by now, which is also stored.
		return getStoredDate("last_usage_report_time", DateUtils.getCurrentDate());
	}

	private Date getLastCheckInReportTime() {
		return getStoredDate("last_checkin_report_time", DateUtils.getCurrentDate());
	}

	private Date getLastDailyHeartbeatTime() {
		return getStoredDate("last_daily_heartbeat_time", new Date());
	}

	/**
	 * Reads a date string from the engine store. If it does not parse or lies in the future,
	 * defaultVal is stored (unless it is null) and returned; a null default returns null and
	 * leaves the stored string untouched.
	 */
	private Date getStoredDate(String key, Date defaultVal) {
		EngineStore engineStore = dispatcher.getPlanManager();

		String dateStr = engineStore.getString(key, "");
		Date date = DateUtils.parse(dateStr);
		if (date == null || date.getTime() > System.currentTimeMillis()) {
			if (defaultVal != null) {
				engineStore.putString(key, DateUtils.format(defaultVal));
			}
			date = defaultVal;
		}
		return date;
	}

	private Date getLastReportAttemptTime() {
		// The default is the last usage report time, which getStoredDate may have written just
		// before.
		return getStoredDate("last_report_attempt_time", getLastUsageReportTime());
	}

	/**
	 * Called with false before every data-report send and with true after a handled success. False
	 * shortens the window end and grows the retry interval; true stores an interval of 0 and an
	 * empty end time.
	 */
	private void updateReportWindow(boolean reportWasSent) {
		EngineStore engineStore = dispatcher.getPlanManager();

		String reportWindowEndStr = "";
		long reportRetryIntervalMilliSecs = 0;

		if (!reportWasSent) {
			Date startDate = getLastUsageReportTime();
			Date endDate = getStoredDate("last_usage_report_end_time", null);
			long reportPeriodMilliSecs = getNextReportRetryInterval();

			// double the retry interval, starting at one hour; from twelve hours on it goes back to 0
			if (reportPeriodMilliSecs < 3600000L)
				reportRetryIntervalMilliSecs = 3600000L;
			else if (reportPeriodMilliSecs < 43200000L)
				reportRetryIntervalMilliSecs = reportPeriodMilliSecs * 2;

			// The window length runs to the stored end, or to now if none is stored. A 10-hour
			// window, for example, is cut to end 5 hours after its start, and the result is never
			// less than one hour.
			long windowTimeSpanMilliSecs = (endDate == null ? DateUtils.getCurrentDate() : endDate).getTime()
					- startDate.getTime();

			// cut window size in half
			Date reportWindowEnd = new Date(startDate.getTime()
					+ Math.max(3600000L,
							windowTimeSpanMilliSecs / 2));

			reportWindowEndStr = DateUtils.format(reportWindowEnd);
		}

		engineStore.putString("next_report_retry_interval",
				String.valueOf(reportRetryIntervalMilliSecs));
		engineStore.putString("last_usage_report_end_time", reportWindowEndStr);
	}

	/**
	 * Returns 0 when nothing is stored; Long.parseLong throws NumberFormatException if the stored
	 * text is not a number.
	 */
	final long getNextReportRetryInterval() {
		EngineStore engineStore = dispatcher.getPlanManager();
		String nextReportRetryIntervalStr = engineStore.getString(
				"next_report_retry_interval", "0");
		return Long.parseLong(nextReportRetryIntervalStr);
	}

	@SuppressLint("NewApi")
	private void sendReport(final Report report) {
		// With no network the report is dropped, and the stored window is not touched.
		if (!isNetworkReady())
			return;

		InputStream inStream = report.getInputStream();
		if (inStream == null)
			return;

		// The window and retry interval are updated pessimistically before posting. A failure, or
		// a send that never gets a response, therefore leaves the shorter window and longer
		// interval in place; only a handled success undoes them.
		if (report.getType() == ReportType.DataReport) {
			updateReportWindow(false);
			dispatcher.getPlanManager().putString("last_report_attempt_time",
					DateUtils.format(new Date()));
		}

		if (baseUrl.contains("mdmserver.example") || StringUtils2.shouldFinalizeReports(dispatcher.getContext())) {
			report.finalizeReport();
		}

		// The post is asynchronous. The handler passes the outcome to the report, and onFinish
		// calls onRequestFinished after either success or failure.
		ServiceHttpClient.post(dispatcher.getContext(), baseUrl, inStream, report.getContentType(),
				new com.loopj.android.http.AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						report.onRequestFinished();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ServerResponse response;
						try {
							response = new ServerResponse(statusCode, responseBody);
							// The window and retry interval are reset only for a data report whose
							// handleResponse returns true.
							if (report.handleResponse(response)
									&& report.getType() == ReportType.DataReport) {
								updateReportWindow(true);
							}
						} catch (UnsupportedEncodingException e) {
							Logger.error("Unsupported encoding [%s]", e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
						ServerResponse response;
						try {
							response = new ServerResponse(statusCode, errorResponse);
							report.handleError(response);
						} catch (UnsupportedEncodingException e1) {
							Logger.error("Unsupported encoding [%s]", e1.getMessage());
						}
					}

					@Override
					public void onRetry(int progress) {
					}
				});
	}

	private boolean isNetworkReady() {
		NetworkContextMonitor ctxMonitor = (NetworkContextMonitor) dispatcher
				.getMonitor(MonitorType.NetworkContextMonitor);
		return ctxMonitor.isAnyConnected();
	}

	/**
	 * Counts whole days between the TosAccepted check-in and the newest Heartbeat check-in, and
	 * returns every retention reason whose threshold was reached. For example, 15 days gives
	 * Day14, Day7 and Day1, and 0 days gives an empty list. Returns null if either record is
	 * missing or a query fails.
	 */
	private List<CheckInReasonEnum> getRetentionReasons() {
		List<CheckInReasonEnum> list = null;
		ReporterCheckIn tosReporterCheckIn = null;
		long heartbeatTime1 = 0;

		try {
			QueryBuilder queryBuilder = dispatcher.getPlanManager().getDatabaseHelper()
					.getReporterCheckInDao().queryBuilder();
			queryBuilder.selectRaw("MAX(timestamp)");
			queryBuilder.where().eq("reason", CheckInReasonEnum.Heartbeat);
			GenericRawResults<String[]> rawResults = queryBuilder.queryRaw();
			String[] firstResult = rawResults.getFirstResult();

			if (firstResult.length > 0) {
				heartbeatTime1 = Long.parseLong(firstResult[0]);
			}

			// reset clears the raw MAX select, so the second query returns whole ReporterCheckIn
			// rows; only the first TosAccepted row is used.
			queryBuilder.reset();
			queryBuilder.where().eq("reason", CheckInReasonEnum.TosAccepted);

			List<ReporterCheckIn> pendingCheckIns = queryBuilder.query();
			if (pendingCheckIns != null && !pendingCheckIns.isEmpty()) {
				tosReporterCheckIn = pendingCheckIns.get(0);
			}
		} catch (SQLException e) {
			Logger.error("Reporter", "Fetching heartbeat entries failed: ", e);
		} catch (Exception e) {
			Logger.error("Reporter", "Fetching heartbeat entries failed: ", e);
		}

		if (heartbeatTime1 > 0 && tosReporterCheckIn != null) {

			// set one target cal to TOS date
			Calendar target0Cal = Calendar.getInstance();
			target0Cal.setTime(tosReporterCheckIn.timestamp);

			// set one target cal to last HB
			Calendar target1Cal = Calendar.getInstance();
			target1Cal.setTime(new Date(heartbeatTime1));

			int days = DateUtils.daysBetween(target0Cal, target1Cal);

			list = new ArrayList<CheckInReasonEnum>();

			if (days >= 28)
				list.add(CheckInReasonEnum.Day28UserRetention);
			if (days >= 14)
				list.add(CheckInReasonEnum.Day14UserRetention);
			if (days >= 7)
				list.add(CheckInReasonEnum.Day7UserRetention);
			if (days > 0)
				list.add(CheckInReasonEnum.Day1UserRetention);
		}

		return list;
	}

	/**
	 * Starts the one-shot check-in timer only if its task is not already running, so repeated
	 * calls lead to one pending check-in.
	 */
	private void ensureCheckInScheduled() {
		if (!checkInHandler.running) {
			TimerManager.startTimerAligned(checkInSchedule, false);
		}
	}

	/**
	 * Posts one delayed usage report once the retry interval has passed since the last attempt and
	 * the postponer allows it. For example, with a 2-hour interval, a last attempt 3 hours ago
	 * qualifies.
	 */
	private void scheduleDailyReport() {
		long currentTimeMillis = System.currentTimeMillis();
		long lastReportTimeMillis = getLastReportAttemptTime().getTime();
		long nextReportRetryInterval = getNextReportRetryInterval();

		// use one day when the retry interval is unset or longer than a day
		if (nextReportRetryInterval <= 0 || nextReportRetryInterval > 86400000L)
			nextReportRetryInterval = 86400000L;

		// the period has elapsed, or the last attempt lies in the future
		boolean reportPeriodElapsed = (lastReportTimeMillis + nextReportRetryInterval <= currentTimeMillis)
				|| (lastReportTimeMillis > currentTimeMillis);

		if (reportPeriodElapsed && !postponer.shouldPostpone(postponer.reporter.getLastUsageReportTime().getTime())) {
			// A retry after a failure waits StringUtils2.getReportDelay(); a first attempt waits
			// 30 seconds.
			long delayMS = getNextReportRetryInterval() > 0 ? StringUtils2.getReportDelay()
					: (long) 30000;

			Runnable runReport = new Runnable() {
				@Override
				public void run() {
					// Scheduled runs use a 12-hour minimum window with no extension.
					buildUsageReport(43200000L, false);
				}
			};

			getHandler().postDelayed(runReport, delayMS);

			// Clears the postponed flag once a report is queued, so a later Wi-Fi change does not
			// retry it again.
			postponer.setWasPostponed(false);
		}
	}
	// ********************************************************************************************************************************************
}
