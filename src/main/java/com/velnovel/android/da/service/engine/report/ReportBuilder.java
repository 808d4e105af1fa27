package com.velnovel.android.da.service.engine.report;

import android.util.Xml;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.reporter.ReportManager;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateFlag;
import com.velnovel.android.da.service.engine.reporter.state.ReportStateStore;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Builds the XML reports: the device fields, then the pending check-ins and milestone flags
 * (check-in report) or the usage rows of the window (data report).
 */
public final class ReportBuilder {

	private ReportBuilder() {
	}

	/**
	 * @return the report, or null for a check-in report with nothing to report
	 */
	public static Report build(ReportType type, ReportManager reporter, EngineStore store, Date from, Date to) {
		List<ReporterCheckIn> checkIns = new ArrayList<>();
		List<ReportStateFlag> flags = Collections.emptyList();
		List<Usage> usages = Collections.emptyList();
		if (type == ReportType.CheckIn) {
			for (ReporterCheckIn checkIn : store.getUnsentCheckIns()) {
				if (checkIn.checkInStatus == CheckInStatusEnum.Pending) {
					checkIns.add(checkIn);
				}
			}
			flags = ReportStateStore.getPendingFlags(store);
			if (checkIns.isEmpty() && flags.isEmpty()) {
				return null;
			}
		} else {
			usages = store.getUsages(from.getTime(), to.getTime());
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(out, type, reporter, from, to, checkIns, flags, usages);
		} catch (IOException e) {
			Logger.error("ReportBuilder", "Failed to write the report: " + e.getMessage());
			return null;
		}

		for (ReporterCheckIn checkIn : checkIns) {
			checkIn.checkInStatus = CheckInStatusEnum.Sending;
			store.updateCheckIn(checkIn);
		}
		return new Report(type, out.toByteArray(), store, to, checkIns, flags);
	}

	private static void write(ByteArrayOutputStream out, ReportType type, ReportManager reporter, Date from, Date to,
			List<ReporterCheckIn> checkIns, List<ReportStateFlag> flags, List<Usage> usages) throws IOException {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", true);
		xml.startTag(null, "report");
		xml.attribute(null, "type", type.name());
		xml.attribute(null, "from", String.valueOf(from.getTime()));
		xml.attribute(null, "to", String.valueOf(to.getTime()));
		xml.startTag(null, "device");
		for (ReportField field : ReportField.values()) {
			String value = reporter.buildReportField(field);
			xml.startTag(null, field.name().toLowerCase());
			xml.text(value == null ? "" : value);
			xml.endTag(null, field.name().toLowerCase());
		}
		xml.endTag(null, "device");
		for (ReporterCheckIn checkIn : checkIns) {
			xml.startTag(null, "checkin");
			xml.attribute(null, "reason", checkIn.reason.name());
			xml.attribute(null, "timestamp", String.valueOf(checkIn.timestamp.getTime()));
			xml.endTag(null, "checkin");
		}
		for (ReportStateFlag flag : flags) {
			xml.startTag(null, "state");
			xml.attribute(null, "flag", flag.name());
			xml.endTag(null, "state");
		}
		for (Usage usage : usages) {
			xml.startTag(null, "usage");
			xml.attribute(null, "timestamp", String.valueOf(usage.getUsageTimestamp().getTime()));
			AppVersion appVersion = usage.getAppVersion();
			if (appVersion != null) {
				xml.attribute(null, "uid", String.valueOf(appVersion.getApp().getUid()));
				xml.attribute(null, "package", String.valueOf(appVersion.getApp().getPackageName()));
			}
			PlanConfig planConfig = usage.getPlanConfig();
			if (planConfig != null) {
				xml.attribute(null, "plan", planConfig.getPlanModeType().name());
			}
			xml.attribute(null, "category", String.valueOf(usage.getUsageCategory()));
			xml.attribute(null, "rx", String.valueOf(usage.getIngressUsage()));
			xml.attribute(null, "tx", String.valueOf(usage.getEgressUsage()));
			xml.endTag(null, "usage");
		}
		xml.endTag(null, "report");
		xml.endDocument();
	}
}
