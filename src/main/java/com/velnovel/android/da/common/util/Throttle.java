package com.velnovel.android.da.common.util;

import android.os.SystemClock;

/**
 * A stopwatch: started at a moment, it tells whether a span has passed since then. A stopped
 * throttle never reports elapsed.
 */
public final class Throttle {
    private long startTime = -1L;

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        startTime = -1L;
    }

    public synchronized boolean isElapsed(long millis) {
        return startTime >= 0L && SystemClock.elapsedRealtime() - startTime >= millis;
    }
}
