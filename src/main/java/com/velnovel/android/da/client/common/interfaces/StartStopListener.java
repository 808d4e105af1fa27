/*
 * Pair of no-argument calls, start and stop, returning nothing.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface StartStopListener {
    void start();

    void stop();
}
