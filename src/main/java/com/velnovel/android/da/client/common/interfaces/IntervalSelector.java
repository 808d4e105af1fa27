/*
 * Reports a selected index and maps indices to labels. It also tests IntervalTypeEnum support and
 * offers a clearCache call.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;

public interface IntervalSelector {
    int getSelectedIndex();

    boolean isIntervalSupported(IntervalTypeEnum interval);

    String getIntervalLabel(int index);

    void clearCache();
}
