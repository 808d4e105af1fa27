/*
 * Holds the mcc, mnc and guid strings of a carrier request, which Gson writes under the JSON keys
 * named in each @SerializedName; all three start as null.
 */
package com.velnovel.android.da.service.engine.carrier.dto;

import com.google.gson.annotations.SerializedName;

/**
 * POJO representing a request for Carrier API
 */
public final class CarrierRequest {
	// Fields of the carrier request
    @SerializedName("mcc")
    public String mMcc = null;
    @SerializedName("mnc")
    public String mMnc = null;
    @SerializedName("guid")
    public String mGuid = null;

    /**
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        // A field that is still null prints as 'null' in quotes, e.g. CarrierRequest{mMcc='null',
        // ...}.
        final StringBuilder sb = new StringBuilder();
        sb.append("CarrierRequest{");
        sb.append("mMcc='").append(mMcc).append('\'');
        sb.append(", mMnc='").append(mMnc).append('\'');
        sb.append(", mGuid='").append(mGuid).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
