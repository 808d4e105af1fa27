package com.velnovel.android.da.service.engine.shared;

import com.velnovel.android.da.service.engine.core.data.AlertChangeListener;

/**
 * Contract for shared plan
 */
public interface SharedPlanContract extends AlertChangeListener {}
