/*
 * Shows an error identified by a String id given by the caller.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface ErrorDisplay {
    void showError(String id);
}
