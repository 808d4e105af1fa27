/*
 * Holds one carrier entry that Gson fills from the JSON keys named in each @SerializedName.
 * CarrierDetailsHandler copies the public fields into a Carrier, while mcc and mnc have no
 * accessor and show up only through toString.
 */
package com.velnovel.android.da.service.engine.carrier.dto;

import com.google.gson.annotations.SerializedName;

/**
 * POJO representing carrier details response
 */
public final class CarrierResponse {
    /**
     * Private, so code outside this class cannot read these two values directly.
     */
    @SerializedName("mcc")
    private String mMcc;

    @SerializedName("mnc")
    private String mMnc;

    @SerializedName("iso_lang")
    public String mIsoLang;

    /**
     * CarrierDetailsHandler compares this to the word recurring to set the carrier's recurring
     * flag; for example, a value of prepaid gives false.
     */
    @SerializedName("plan_type")
    public String mPlanType;

    @SerializedName("carrier_display_name")
    public String mCarrierDisplayName;

    @SerializedName("tel")
    public String mTel;

    @SerializedName("tel_code")
    public String mTelCode;

    @SerializedName("sms")
    public String mSms;

    @SerializedName("sms_payload")
    public String mSmsPayload;

    @SerializedName("iso_country")
    public String mIsoCountry;

    /**
     * When is_toll is absent from the JSON this stays false, the primitive default, instead of
     * becoming null.
     */
    @SerializedName("is_toll")
    public boolean mIsToll;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CarrierResponse{");
        sb.append("mMcc='").append(mMcc).append('\'');
        sb.append(", mMnc='").append(mMnc).append('\'');
        sb.append(", mIsoLang='").append(mIsoLang).append('\'');
        sb.append(", mPlanType='").append(mPlanType).append('\'');
        sb.append(", mCarrierDisplayName='").append(mCarrierDisplayName).append('\'');
        sb.append(", mTel='").append(mTel).append('\'');
        sb.append(", mTelCode='").append(mTelCode).append('\'');
        sb.append(", mSms='").append(mSms).append('\'');
        sb.append(", mSmsPayload='").append(mSmsPayload).append('\'');
        sb.append(", mIsoCountry='").append(mIsoCountry).append('\'');
        sb.append(", mIsToll=").append(mIsToll);
        sb.append('}');
        return sb.toString();
    }
}
