/*
 * Reports a count of entries as an int to its caller.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface CountProvider {
    int getEntryCount();
}
