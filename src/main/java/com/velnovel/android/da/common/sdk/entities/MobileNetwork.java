package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A mobile network, identified by its country and network codes. Two networks are equal when
 * their mcc and mnc are.
 */
@DatabaseTable(tableName = "mobile_network")
public class MobileNetwork implements Parcelable, Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int    mId;
    @DatabaseField(columnName = "mcc")
    private String mMcc;
    @DatabaseField(columnName = "mnc")
    private String mMnc;
    @DatabaseField(columnName = "iso_country_code")
    private String mIsoCountryCode;

    public MobileNetwork()
    {
    }

    private MobileNetwork(Parcel in)
    {
        mId = in.readInt();
        mMcc = in.readString();
        mMnc = in.readString();
        mIsoCountryCode = in.readString();
    }

    public int getId()
    {
        return mId;
    }

    public String getMcc()
    {
        return mMcc;
    }

    public void setMcc(String mcc)
    {
        mMcc = mcc;
    }

    public String getMnc()
    {
        return mMnc;
    }

    public void setMnc(String mnc)
    {
        mMnc = mnc;
    }

    public String getIsoCountryCode()
    {
        return mIsoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode)
    {
        mIsoCountryCode = isoCountryCode;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof MobileNetwork)
                && Objects.equals(mMcc, ((MobileNetwork) other).mMcc)
                && Objects.equals(mMnc, ((MobileNetwork) other).mMnc);
    }

    @Override
    public int hashCode()
    {
        return (mMcc == null ? 0 : mMcc.hashCode()) * 31 + (mMnc == null ? 0 : mMnc.hashCode());
    }

    @Override
    public String toString()
    {
        return mMcc + "/" + mMnc;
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
        out.writeString(mMcc);
        out.writeString(mMnc);
        out.writeString(mIsoCountryCode);
    }

    public static final Parcelable.Creator<MobileNetwork> CREATOR = new Parcelable.Creator<MobileNetwork>()
    {
        public MobileNetwork createFromParcel(Parcel in)
        {
            return new MobileNetwork(in);
        }

        public MobileNetwork[] newArray(int size)
        {
            return new MobileNetwork[size];
        }
    };
}
