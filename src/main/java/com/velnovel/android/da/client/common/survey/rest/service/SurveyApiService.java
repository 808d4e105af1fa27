/*
 * Declares the survey REST calls for Retrofit, which generates the implementation in
 * SurveyApiClient. Each method returns its result directly, so it blocks the calling thread until
 * the response arrives and reports failure by throwing RetrofitError.
 */
package com.velnovel.android.da.client.common.survey.rest.service;

import com.velnovel.android.da.client.common.survey.rest.model.post.AnswerPostData;
import com.velnovel.android.da.client.common.survey.rest.model.post.BindDevicePostData;
import com.velnovel.android.da.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.da.client.common.survey.rest.model.response.QuestionResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Survey API service interface
 */
public interface SurveyApiService
{
    @GET("/559a4f55a87c332801e885ce")
    QuestionResponse fetchQuestions();

    /**
     * Each argument becomes a query parameter of the same name, and Retrofit leaves out any
     * parameter whose value is null, so surveyId may be omitted.
     */
    @GET("/survey")
    @Headers({"Content-Type: application/json"})
    QuestionResponse fetchQuestions(@Header("Authorization") String basicAuth, @Query("did") String deviceID, @Query("sid") Integer surveyId, @Query("language") String language,
                                    @Query("sdkBundleId") String sdkBundleId, @Query("sdkPublisherId") String sdkPublisherId);

    @Headers({"Content-Type: application/json"})
    @POST("/survey")
    BaseResponse postAnswers(@Header("Authorization") String basicAuth, @Body AnswerPostData answerPostData, @Query("platform") String platform,
                             @Query("did") String deviceID);

    /**
     * Sends only the Authorization header and the body; unlike postAnswers, it has no query
     * parameters.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/device_bind")
    BaseResponse bindDevice(@Header("Authorization") String basicAuth,
                            @Body BindDevicePostData bindDevicePostData);
}
