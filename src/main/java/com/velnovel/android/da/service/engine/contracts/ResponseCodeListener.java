package com.velnovel.android.da.service.engine.contracts;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Receives the outcome of a server request.
 */
public interface ResponseCodeListener {

	void onResponseCode(ServerResponseCodeEnum responseCode);
}
