package com.velnovel.android.da.service.engine.collector;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.engine.core.data.ChangeListener;

/**
 * Told of DataUsageCollector's recordings. Each listener overrides the ones it needs.
 */
public abstract class DataUsageListener implements ChangeListener {

    /** Another MiB of usage was recorded on a plan of this mode. */
    public void onUsageSignificant(PlanModeTypeEnum planModeType) {
    }

    /** A new hourly snapshot was started. */
    public void onSnapshotReady() {
    }

    /** Usage was recorded (or a poll found none). */
    public void onDataUpdated() {
    }
}
