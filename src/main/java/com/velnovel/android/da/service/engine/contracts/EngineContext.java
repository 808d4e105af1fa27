package com.velnovel.android.da.service.engine.contracts;

import android.content.Context;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;

/**
 * What the carrier and update response parsers need from the engine.
 */
public interface EngineContext {

	Context getContext();

	EngineStore getPlanRepository();

	MobileSubscriber getSubscriber();

	Carrier updateCarrier(Carrier carrier);

	void registerCallback(ICallback callback);
}
