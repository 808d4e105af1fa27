package com.velnovel.android.da.service.engine.contracts;

import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

public interface SharedPlanConfigProvider {

	SharedPlanPlanConfig getSharedPlanConfig();
}
