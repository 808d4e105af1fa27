/*
 * Sets primary and secondary text, reads or clears a String selection, and accepts an entered
 * identifier.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface TextSelectionView {
    void setPrimary(String text);

    void setSecondary(String text);

    String getSelection();

    void clearSelection();

    void onIdentifierEntered(String identifier);
}
