package com.velnovel.android.da.service.engine.carrier.dto;

import com.b.a.a.c;

/**
 * POJO representing carrier details response
 */
public final class CarrierResponse {
    /**
     * These two are private and are read only by toString, so the MCC and MNC in a response never
     * reach the Carrier built from it.
     */
    @c(a = "mcc")
    private String mMcc;

    @c(a = "mnc")
    private String mMnc;

    @c(a = "iso_lang")
    public String mIsoLang;

    @c(a = "plan_type")
    public String mPlanType;

    @c(a = "carrier_display_name")
    public String mCarrierDisplayName;

    @c(a = "tel")
    public String mTel;

    @c(a = "tel_code")
    public String mTelCode;

    @c(a = "sms")
    public String mSms;

    @c(a = "sms_payload")
    public String mSmsPayload;

    @c(a = "iso_country")
    public String mIsoCountry;

    /**
     * A primitive, so it is false whenever the body gives no value, unlike the nullable string
     * fields.
     */
    @c(a = "is_toll")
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
