/*
 * Decides whether ReportManager should hold a check-in or daily report back, based on the network
 * monitor, the reporter's retry interval and the engine store. It keeps the was_report_postponed
 * flag cached in memory and stored as a string.
 */
package com.velnovel.android.da.service.engine.reporter;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.monitor.networkContext.CarrierUtils;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;

/**
 * Manages if reporter should postpone an event based on network and other
 * values
 */
public final class ReportPostponer {

	/**
	 * Package-private so that ReportManager can read store and wasPostponed directly.
	 */
	ReportManager reporter;
	private NetworkContextMonitor networkContext;
	EngineStore store;
	Boolean wasPostponed;

	public ReportPostponer(Engine dispatcher) {
		this.reporter = dispatcher.getReportManager();
		this.networkContext = ((NetworkContextMonitor) dispatcher
				.getMonitor(MonitorType.NetworkContextMonitor));
		this.store = dispatcher.getPlanManager();
		this.wasPostponed = null; // lazy evaluation
	}

	/**
	 * Postpones only when off Wi-Fi, when the network or SIM country is "cn", when no retry
	 * interval between 1 ms and one day is pending, and when the event is at most three days old
	 * and not in the future. An event two days ago on mobile data qualifies; one four days ago
	 * does not.
	 */
	final boolean shouldPostpone(long eventTimeMillis) {

		boolean shouldPostpone = false;
		boolean isWifiConnected = networkContext.networkContextState.wifiConnected;

		MobileNetwork network = networkContext.mobileNetwork;
		boolean inChina = network != null && ("cn".equalsIgnoreCase(networkContext.getNetworkCountryIso()) || "cn".equals(CarrierUtils.getCountryIso(network.getMcc())));
		long nextReportRetryInterval = reporter.getNextReportRetryInterval();

		if (!isWifiConnected && !(nextReportRetryInterval > 0 && nextReportRetryInterval <= 86400000L) && inChina) {
			long millisecsFromEvent = System.currentTimeMillis() - eventTimeMillis;
			if (millisecsFromEvent <= 259200000L
					&& millisecsFromEvent >= 0) {
				shouldPostpone = true;
			}
		}

		new StringBuilder("shouldPostponeReport. isWifiConnected: ").append(isWifiConnected)
				.append(". inChina: ").append(inChina).append(". result: ").append(shouldPostpone);

		if (shouldPostpone) {
			setWasPostponed(true); // if postponed, record this in the store
		}

		return shouldPostpone;
	}

	public void setWasPostponed(boolean val) {
		// Writes only on first use or when the value changes, so repeated calls do not rewrite the
		// store.
		if (wasPostponed == null || wasPostponed != val) {
			store.putString(
					"was_report_postponed",
					Boolean.toString(val));
			wasPostponed = val;
		}
	}
}
