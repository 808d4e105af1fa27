package com.velnovel.android.da.client.common.date;

/**
 * The handler of the apps pie chart's legend, held by a HandlerHolder. Nothing in the app calls
 * it yet, so it declares no methods.
 */
public interface PieLegendListener {
}
