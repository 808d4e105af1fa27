/*
 * Supplies a set of names as a List of String.
 */
package com.velnovel.android.da.client.common.interfaces;

import java.util.List;

public interface StringListProvider {
    List<String> getNames();
}
