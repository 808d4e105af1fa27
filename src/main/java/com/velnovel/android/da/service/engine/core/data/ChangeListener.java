package com.velnovel.android.da.service.engine.core.data;

/**
 * Listener marker interface.
 */
public interface ChangeListener {

}
