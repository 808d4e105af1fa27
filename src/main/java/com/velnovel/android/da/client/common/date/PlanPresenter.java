package com.velnovel.android.da.client.common.date;

/**
 * The presenter behind a zero-rated time slot view (ZeroRatedSlotView.getPresenter). The view
 * only hands it out; nothing in the app calls it yet, so it declares no methods.
 */
public interface PlanPresenter {
}
