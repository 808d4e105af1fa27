/*
 * Supplies a set of String values as an array.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface StringArrayProvider {
    String[] getValues();
}
