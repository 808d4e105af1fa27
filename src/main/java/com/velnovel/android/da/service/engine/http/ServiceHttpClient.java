package com.velnovel.android.da.service.engine.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;

import cz.msebera.android.httpclient.entity.InputStreamEntity;

/**
 * The engine's HTTP client. Requests run on the client's threads; the handler answers on the
 * looper of the thread that created it.
 */
public final class ServiceHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	private ServiceHttpClient() {
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void post(Context context, String url, InputStream body, String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, new InputStreamEntity(body), contentType, handler);
	}
}
