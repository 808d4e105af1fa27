package com.velnovel.android.da.service.engine.contracts;

import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.alert.AppUsageTracker;
import com.velnovel.android.da.service.engine.contracts.listener.ListenerRegistry;
import com.velnovel.android.da.service.engine.contracts.marker.Collector;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.CollectorType;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.da.service.engine.reporter.ReportManager;
import com.velnovel.android.da.service.engine.timer.TimerManager;

/**
 * The engine as its workers, monitors and collectors see it.
 */
public interface Engine {

	Context getContext();

	DataAssistantService getService();

	Collector getCollector(CollectorType collectorType);

	ListenerRegistry getMonitor(MonitorType monitorType);

	/** The persistent store. */
	EngineStore getPlanManager();

	AppUsageTracker getUsageTracker();

	ReportManager getReportManager();

	SharedPlanConfigProvider getSharedPlanProvider();

	TimerManager getTimerManager();

	NotificationWidgetManager getWidgetManager();

	EngineContext getCarrierManager();

	void handleIntent(Intent intent);

	PlanConfig createPlanConfig(PlanModeTypeEnum planModeType, boolean roaming);

	PlanConfig createPlanConfig(MobileSubscriber mobileSubscriber, PlanModeTypeEnum planModeType, boolean roaming);

	void saveSetting(String simCountryIso, String networkCountryIso);

	String createDebugPackage(long startDate, long endDate);

	MobileSubscriber getSubscriber();

	void addEventListener(IEngineEventListener listener);

	void removeEventListener(IEngineEventListener listener);

	void reset();

	boolean isRunning();
}
