package com.velnovel.android.da.service.engine.http;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a server answer into a response code. Subclasses read the body and then call the base
 * method, which maps the HTTP status. A body that cannot be used throws IllegalArgumentException.
 */
public class ResponseCodeParser {

	public ServerResponseCodeEnum parseCode(int statusCode, JSONObject json) throws IllegalArgumentException {
		return fromStatus(statusCode);
	}

	public ServerResponseCodeEnum parseCode(int statusCode, JSONArray json) throws IllegalArgumentException {
		return fromStatus(statusCode);
	}

	private static ServerResponseCodeEnum fromStatus(int statusCode) {
		return statusCode >= 200 && statusCode < 300 ? ServerResponseCodeEnum.Ok : ServerResponseCodeEnum.BadRequest;
	}
}
