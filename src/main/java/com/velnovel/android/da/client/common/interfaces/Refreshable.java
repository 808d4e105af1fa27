/*
 * Single no-argument refresh call with no return value.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface Refreshable {
    void refresh();
}
