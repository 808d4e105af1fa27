package com.velnovel.android.da.service.engine.reporter.state;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.reporter.ReportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The reporter's milestone flags, kept in the store. A flag that is recorded counts as sent; a
 * flag sent with sendCheckIn also waits in a pending list until a check-in report carries it.
 */
public class ReportStateStore {

	private static final String FLAG_PREFIX = "report_state_";
	private static final String PENDING_KEY = "report_state_pending";

	public final ReportManager reporter;

	/** When the app was first installed (ms). */
	public final long installTime;

	public ReportStateStore(ReportManager reporter) {
		this.reporter = reporter;
		long time = System.currentTimeMillis();
		try {
			Context context = reporter.getContext();
			time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// keep now
		}
		this.installTime = time;
	}

	public boolean isCheckInSent(ReportStateFlag flag) {
		return !TextUtils.isEmpty(reporter.getStore().getString(FLAG_PREFIX + flag.name(), ""));
	}

	/** Records the flag and queues it for the next check-in report. */
	public void sendCheckIn(ReportStateFlag flag) {
		refreshCheckIn(flag);
		EngineStore store = reporter.getStore();
		List<ReportStateFlag> pending = getPendingFlags(store);
		if (!pending.contains(flag)) {
			pending.add(flag);
			store.putString(PENDING_KEY, TextUtils.join(",", pending));
		}
	}

	/** Records the flag as reached now, without reporting it. */
	public void refreshCheckIn(ReportStateFlag flag) {
		reporter.getStore().putString(FLAG_PREFIX + flag.name(), String.valueOf(System.currentTimeMillis()));
	}

	/** Flags waiting to be reported. */
	public static List<ReportStateFlag> getPendingFlags(EngineStore store) {
		List<ReportStateFlag> flags = new ArrayList<>();
		for (String name : store.getString(PENDING_KEY, "").split(",")) {
			if (!name.isEmpty()) {
				flags.add(ReportStateFlag.valueOf(name));
			}
		}
		return flags;
	}

	/** Drops the given flags from the pending list once a report carried them. */
	public static void clearPendingFlags(EngineStore store, List<ReportStateFlag> reported) {
		List<ReportStateFlag> pending = getPendingFlags(store);
		pending.removeAll(reported);
		store.putString(PENDING_KEY, TextUtils.join(",", pending));
	}
}
