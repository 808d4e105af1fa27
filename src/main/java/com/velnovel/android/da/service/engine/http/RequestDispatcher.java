package com.velnovel.android.da.service.engine.http;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends JSON requests to the engine's servers.
 */
public final class RequestDispatcher {

	private RequestDispatcher() {
	}

	/**
	 * Posts the JSON body to the URL; the handler gets the answer.
	 */
	public static void submit(String url, String json, ResponseHandler handler) {
		ServiceHttpClient.post(null, url, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), "application/json", handler);
	}
}
