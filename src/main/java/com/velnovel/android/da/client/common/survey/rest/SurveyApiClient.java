/*
 * Builds the Retrofit REST adapter for the survey back end once, in the constructor, and exposes
 * the generated SurveyApiService through a public field. Requests go through OkHttp to
 * ServerConfig.surveyApiUrl, with JSON converted by Gson.
 */
package com.velnovel.android.da.client.common.survey.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnovel.android.da.client.common.survey.rest.service.SurveyApiService;
import com.velnovel.android.da.service.engine.config.ServerConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class SurveyApiClient {

    private static final String TAG = SurveyApiClient.class.getSimpleName();

    public SurveyApiService apiService;

    public SurveyApiClient() {

        // Build the Retrofit REST adapter configuration
        OkHttpClient client = new OkHttpClient();
        // Connecting, reading and writing each give up after 7 seconds, so a stalled server shows
        // up as a failed call rather than a thread that waits indefinitely.
        client.setReadTimeout(7, TimeUnit.SECONDS);
        client.setWriteTimeout(7,TimeUnit.SECONDS);
        client.setConnectTimeout(7, TimeUnit.SECONDS);

        RestAdapter.Builder restBuilder = new RestAdapter.Builder();
        // BASIC keeps the Authorization header out of the log
        restBuilder.setLogLevel(RestAdapter.LogLevel.BASIC);
        restBuilder.setEndpoint(ServerConfig.surveyApiUrl);

        GsonBuilder mapperBuilder = new GsonBuilder();
        // Date fields in request and response bodies are written and parsed with this pattern,
        // which uses a 24-hour clock and no time zone.
        mapperBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = mapperBuilder.create();

        RestAdapter restAdapter = restBuilder.setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build();

        apiService = restAdapter.create(SurveyApiService.class);
    }
}
