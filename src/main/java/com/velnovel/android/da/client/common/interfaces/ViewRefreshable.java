/*
 * Enables or disables, resets and refreshes a view through three calls.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface ViewRefreshable {

    void setViewEnabled(boolean enabled);

    void resetView();

    void refreshView();
}
