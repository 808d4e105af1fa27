package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A SIM subscriber, known only by hashes of its IMSI and phone number, with the network that
 * issued the SIM. Two subscribers are equal when their hashed IMSIs are.
 */
@DatabaseTable(tableName = "mobile_subscriber")
public class MobileSubscriber implements Parcelable, Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int           mId;
    @DatabaseField(columnName = "hashed_imsi")
    private String        mHashedIMSI;
    @DatabaseField(columnName = "md5_hashed_imsi")
    private String        mMD5HashedIMSI;
    @DatabaseField(columnName = "hashed_phone_number")
    private String        mHashedPhoneNumber;
    @DatabaseField(columnName = "home_network_id", foreign = true, foreignAutoRefresh = true)
    private MobileNetwork mHomeNetwork;

    public MobileSubscriber()
    {
    }

    private MobileSubscriber(Parcel in)
    {
        mId = in.readInt();
        mHashedIMSI = in.readString();
        mMD5HashedIMSI = in.readString();
        mHashedPhoneNumber = in.readString();
        mHomeNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
    }

    public int getId()
    {
        return mId;
    }

    public String getHashedIMSI()
    {
        return mHashedIMSI;
    }

    public void setHashedIMSI(String hashedIMSI)
    {
        mHashedIMSI = hashedIMSI;
    }

    public String getMD5HashedIMSI()
    {
        return mMD5HashedIMSI;
    }

    public void setMD5HashedIMSI(String md5HashedIMSI)
    {
        mMD5HashedIMSI = md5HashedIMSI;
    }

    public void setHashedPhoneNumber(String hashedPhoneNumber)
    {
        mHashedPhoneNumber = hashedPhoneNumber;
    }

    public MobileNetwork getHomeNetwork()
    {
        return mHomeNetwork;
    }

    public void setHomeNetwork(MobileNetwork homeNetwork)
    {
        mHomeNetwork = homeNetwork;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof MobileSubscriber) && Objects.equals(mHashedIMSI, ((MobileSubscriber) other).mHashedIMSI);
    }

    @Override
    public int hashCode()
    {
        return mHashedIMSI == null ? 0 : mHashedIMSI.hashCode();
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
        out.writeString(mHashedIMSI);
        out.writeString(mMD5HashedIMSI);
        out.writeString(mHashedPhoneNumber);
        out.writeParcelable(mHomeNetwork, flags);
    }

    public static final Parcelable.Creator<MobileSubscriber> CREATOR = new Parcelable.Creator<MobileSubscriber>()
    {
        public MobileSubscriber createFromParcel(Parcel in)
        {
            return new MobileSubscriber(in);
        }

        public MobileSubscriber[] newArray(int size)
        {
            return new MobileSubscriber[size];
        }
    };
}
