package com.velnovel.android.da.service.engine.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.contracts.ResponseCodeListener;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Hands a JSON answer to its parser and the resulting code to the listener. Every request ends
 * in exactly one onResponseCode call.
 */
public class ResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = "ResponseHandler";

	private final ResponseCodeListener listener;
	private final ResponseCodeParser parser;

	public ResponseHandler(ResponseCodeListener listener, ResponseCodeParser parser) {
		this.listener = listener;
		this.parser = parser;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ServerResponseCodeEnum code;
		try {
			code = parser.parseCode(statusCode, response);
		} catch (IllegalArgumentException e) {
			Logger.warn(TAG, "Unusable response: " + e.getMessage());
			code = ServerResponseCodeEnum.BadRequest;
		}
		listener.onResponseCode(code);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		ServerResponseCodeEnum code;
		try {
			code = parser.parseCode(statusCode, response);
		} catch (IllegalArgumentException e) {
			Logger.warn(TAG, "Unusable response: " + e.getMessage());
			code = ServerResponseCodeEnum.BadRequest;
		}
		listener.onResponseCode(code);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// Neither an object nor an array
		listener.onResponseCode(ServerResponseCodeEnum.BadRequest);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		fail(statusCode, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		fail(statusCode, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		fail(statusCode, throwable);
	}

	private void fail(int statusCode, Throwable throwable) {
		Logger.warn(TAG, "Request failed (" + statusCode + "): " + throwable);
		listener.onResponseCode(ServerResponseCodeEnum.BadRequest);
	}
}
