package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateFlag;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * One XML report for the report server, with what it covers: the check-ins and milestone flags
 * of a check-in report, or the time window of a data report. Once finalized (accepted by the
 * server, or sent to a test server) what it covers counts as reported.
 */
public class Report {

	private static final String TAG = "Report";

	private final ReportType type;
	private final byte[] content;
	private final EngineStore store;
	private final Date windowEnd;
	private final List<ReporterCheckIn> checkIns;
	private final List<ReportStateFlag> flags;
	private boolean finalized;

	Report(ReportType type, byte[] content, EngineStore store, Date windowEnd, List<ReporterCheckIn> checkIns, List<ReportStateFlag> flags) {
		this.type = type;
		this.content = content;
		this.store = store;
		this.windowEnd = windowEnd;
		this.checkIns = checkIns;
		this.flags = flags;
	}

	public ReportType getType() {
		return type;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	public String getContentType() {
		return "text/xml; charset=utf-8";
	}

	/**
	 * Marks what the report covers as reported. Runs once.
	 */
	public synchronized void finalizeReport() {
		if (finalized) {
			return;
		}
		finalized = true;
		if (type == ReportType.CheckIn) {
			setCheckInStatus(CheckInStatusEnum.Sent);
			ReportStateStore.clearPendingFlags(store, flags);
			store.putString("last_checkin_report_time", DateUtils.format(windowEnd));
		} else {
			store.putString("last_usage_report_time", DateUtils.format(windowEnd));
		}
	}

	/**
	 * @return whether the server accepted the report
	 */
	public boolean handleResponse(ServerResponse response) {
		if (!response.isSuccess()) {
			handleError(response);
			return false;
		}
		finalizeReport();
		return true;
	}

	public synchronized void handleError(ServerResponse response) {
		Logger.warn(TAG, "Report " + type + " refused (" + response.statusCode + "): " + response.body);
		if (!finalized) {
			setCheckInStatus(CheckInStatusEnum.Pending);
		}
	}

	/**
	 * Check-ins of a request that ended with no answer go back to pending.
	 */
	public synchronized void onRequestFinished() {
		if (!finalized) {
			setCheckInStatus(CheckInStatusEnum.Pending);
		}
	}

	private void setCheckInStatus(CheckInStatusEnum status) {
		for (ReporterCheckIn checkIn : checkIns) {
			if (checkIn.checkInStatus != status) {
				checkIn.checkInStatus = status;
				store.updateCheckIn(checkIn);
			}
		}
	}
}
