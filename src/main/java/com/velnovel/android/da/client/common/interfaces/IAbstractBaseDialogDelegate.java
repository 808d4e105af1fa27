package com.velnovel.android.da.client.common.interfaces;

/**
 * The host of a dialog. Dismissal arrives as onAdded; the left (positive) button reaches the
 * host's onRemoved handler and the right (negative) button its onUpdated handler.
 */
public interface IAbstractBaseDialogDelegate extends DataChangeListener {
}
