/*
 * Sets an IntervalTypeEnum together with the int position it belongs to.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;

public interface IntervalSetter {
    void setInterval(int position, IntervalTypeEnum interval);
}
