/*
 * Holds the two values Gson reads from an update response. UpdateHandler stores them only when
 * both are non-empty; otherwise it logs a warning and keeps nothing.
 */
package com.velnovel.android.da.service.engine.update.dto;

import com.google.gson.annotations.SerializedName;

/**
 * POJO representing a response from update API
 */
public class UpdateResponse {
    @SerializedName("latest_version_display_string")
    public String mLatestVersionDisplayString;

    @SerializedName("install_uri")
    public String mInstallUri;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // A key missing from the JSON leaves its field null, printed here as 'null'.
        final StringBuilder sb = new StringBuilder();
        sb.append("UpdateResponse{");
        sb.append("mLatestVersionDisplayString='").append(mLatestVersionDisplayString).append('\'');
        sb.append(", mInstallUri='").append(mInstallUri).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
