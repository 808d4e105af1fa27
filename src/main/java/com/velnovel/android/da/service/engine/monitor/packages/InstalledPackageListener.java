package com.velnovel.android.da.service.engine.monitor.packages;

import com.velnovel.android.da.service.engine.core.data.UsageListener;

/**
 * Told when a package is added, removed or replaced.
 */
public abstract class InstalledPackageListener implements UsageListener {

    public void onPackageAdded() {
    }

    public void onPackageRemoved() {
    }

    public void onPackageReplaced() {
    }
}
