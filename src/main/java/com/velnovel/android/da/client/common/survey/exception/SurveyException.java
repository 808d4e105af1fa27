/*
 * Checked error thrown when a survey question cannot be rendered.
 */
package com.velnovel.android.da.client.common.survey.exception;

public final class SurveyException extends Exception {

    public SurveyException(final String message) {
        super(message);
    }

}
