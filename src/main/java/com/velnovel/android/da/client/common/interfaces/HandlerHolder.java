/*
 * Getter and setter pair storing one PieLegendListener on the implementer.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.date.PieLegendListener;

public interface HandlerHolder {
    void setLegendHandler(PieLegendListener handler);

    PieLegendListener getLegendHandler();
}
