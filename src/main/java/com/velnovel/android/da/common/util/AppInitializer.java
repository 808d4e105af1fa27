package com.velnovel.android.da.common.util;

import android.app.Application;

/**
 * Process-wide set-up of the common helpers, run first in Application.onCreate.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Application application) {
        Logger.setLogDirectory(application.getFilesDir());
    }
}
