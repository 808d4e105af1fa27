package com.velnovel.android.da.common.util;

/**
 * Debug command support: holds a block of heap to test the engine under memory pressure.
 */
public final class DebugTools {
    private byte[] ballast;

    /** Replaces any held block with one of the given number of bytes. */
    public void allocate(long bytes) {
        ballast = null;
        ballast = new byte[(int) Math.min(Integer.MAX_VALUE - 8, Math.max(0L, bytes))];
    }

    public void release() {
        ballast = null;
    }
}
