/*
 * Host callbacks that survey fragments use to report step readiness and answer state.
 */
package com.velnovel.android.da.client.common.survey;

public interface SurveyListener {

    public void onStepReady();

    public void setAnswered(boolean enable);

}
