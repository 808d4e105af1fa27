package com.velnovel.android.da.service.engine.report;

import java.io.UnsupportedEncodingException;

/**
 * The report server's answer.
 */
public class ServerResponse {

	public final int statusCode;
	public final String body;

	public ServerResponse(int statusCode, byte[] body) throws UnsupportedEncodingException {
		this.statusCode = statusCode;
		this.body = body == null ? "" : new String(body, "UTF-8");
	}

	public boolean isSuccess() {
		return statusCode >= 200 && statusCode < 300;
	}
}
