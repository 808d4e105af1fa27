package com.velnovel.android.da.common.sdk.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.implementation.PingCarrierUrlType;

import java.util.Date;

/**
 * How a subscriber can ask its carrier for its plan details, for prepaid or for recurring plans:
 * by texting a code (sms, smsPayload), by a USSD code (telCode) or by calling (tel). The way
 * offered is the first one the carrier has, in that order; its URL is what the ping-carrier link
 * opens.
 */
@DatabaseTable(tableName = "carrier")
public class Carrier implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int           mId;
    @DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoRefresh = true)
    private MobileNetwork mMobileNetwork;
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date          mTimestamp;
    @DatabaseField(columnName = "name")
    private String        mName;
    @DatabaseField(columnName = "iso_country")
    private String        mIsoCountry;
    @DatabaseField(columnName = "iso_lang")
    private String        mIsoLang;
    @DatabaseField(columnName = "sms")
    private String        mSms;
    @DatabaseField(columnName = "sms_payload")
    private String        mSmsPayload;
    @DatabaseField(columnName = "tel")
    private String        mTel;
    @DatabaseField(columnName = "tel_code")
    private String        mTelCode;
    @DatabaseField(columnName = "is_toll")
    private boolean       mIsToll;
    @DatabaseField(columnName = "is_recurring")
    private boolean       mIsRecurring;

    public Carrier()
    {
    }

    private Carrier(Parcel in)
    {
        mId = in.readInt();
        mMobileNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
        mTimestamp = Parcels.readDate(in);
        mName = in.readString();
        mIsoCountry = in.readString();
        mIsoLang = in.readString();
        mSms = in.readString();
        mSmsPayload = in.readString();
        mTel = in.readString();
        mTelCode = in.readString();
        mIsToll = Parcels.readBoolean(in);
        mIsRecurring = Parcels.readBoolean(in);
    }

    public int getId()
    {
        return mId;
    }

    public MobileNetwork getMobileNetwork()
    {
        return mMobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork)
    {
        mMobileNetwork = mobileNetwork;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        mTimestamp = timestamp;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getIsoCountry()
    {
        return mIsoCountry;
    }

    public void setIsoCountry(String isoCountry)
    {
        mIsoCountry = isoCountry;
    }

    public String getIsoLang()
    {
        return mIsoLang;
    }

    public void setIsoLang(String isoLang)
    {
        mIsoLang = isoLang;
    }

    public String getSms()
    {
        return mSms;
    }

    public void setSms(String sms)
    {
        mSms = sms;
    }

    public String getSmsPayload()
    {
        return mSmsPayload;
    }

    public void setSmsPayload(String smsPayload)
    {
        mSmsPayload = smsPayload;
    }

    public String getTel()
    {
        return mTel;
    }

    public void setTel(String tel)
    {
        mTel = tel;
    }

    public String getTelCode()
    {
        return mTelCode;
    }

    public void setTelCode(String telCode)
    {
        mTelCode = telCode;
    }

    public boolean getIsToll()
    {
        return mIsToll;
    }

    public void setIsToll(boolean isToll)
    {
        mIsToll = isToll;
    }

    public boolean getIsRecurring()
    {
        return mIsRecurring;
    }

    public void setIsRecurring(boolean isRecurring)
    {
        mIsRecurring = isRecurring;
    }

    /**
     * The way to ask for prepaid plan details; None for a carrier entry of recurring plans.
     */
    public PingCarrierUrlType getPrepaidUrlType()
    {
        return mIsRecurring ? PingCarrierUrlType.None : getUrlType();
    }

    /**
     * The way to ask for recurring plan details; None for a carrier entry of prepaid plans.
     */
    public PingCarrierUrlType getRecurringUrlType()
    {
        return mIsRecurring ? getUrlType() : PingCarrierUrlType.None;
    }

    public String getPrepaidUrl()
    {
        return getUrl(getPrepaidUrlType());
    }

    public String getRecurringUrl()
    {
        return getUrl(getRecurringUrlType());
    }

    private PingCarrierUrlType getUrlType()
    {
        if (!TextUtils.isEmpty(mSms) && !TextUtils.isEmpty(mSmsPayload))
        {
            return PingCarrierUrlType.SMS;
        }
        if (!TextUtils.isEmpty(mTelCode))
        {
            return PingCarrierUrlType.USSD;
        }
        return TextUtils.isEmpty(mTel) ? PingCarrierUrlType.None : PingCarrierUrlType.TEL;
    }

    /**
     * A tel: URL dials (the USSD code or the number), an sms: URL opens a text to the number.
     */
    private String getUrl(PingCarrierUrlType type)
    {
        switch (type)
        {
            case SMS:
                return "sms:" + mSms + "?body=" + Uri.encode(mSmsPayload);
            case USSD:
                return "tel:" + Uri.encode(mTelCode);
            case TEL:
                return "tel:" + mTel;
            default:
                return null;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mId);
        out.writeParcelable(mMobileNetwork, flags);
        Parcels.writeDate(out, mTimestamp);
        out.writeString(mName);
        out.writeString(mIsoCountry);
        out.writeString(mIsoLang);
        out.writeString(mSms);
        out.writeString(mSmsPayload);
        out.writeString(mTel);
        out.writeString(mTelCode);
        Parcels.writeBoolean(out, mIsToll);
        Parcels.writeBoolean(out, mIsRecurring);
    }

    public static final Parcelable.Creator<Carrier> CREATOR = new Parcelable.Creator<Carrier>()
    {
        public Carrier createFromParcel(Parcel in)
        {
            return new Carrier(in);
        }

        public Carrier[] newArray(int size)
        {
            return new Carrier[size];
        }
    };
}
