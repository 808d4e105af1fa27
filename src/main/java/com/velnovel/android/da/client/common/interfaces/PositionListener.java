/*
 * Single-method callback that receives a changed int position.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface PositionListener {
    void onPositionChanged(int position);
}
