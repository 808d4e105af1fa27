package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage;

import java.util.Objects;

/**
 * One installed version of an app, with where it was installed from (see MarketTypeResolver).
 * Versions sort by their localized display name, ignoring case; two versions are equal when
 * package and version string are.
 */
@DatabaseTable(tableName = "app_version")
public class AppVersion implements IInstalledPackage, Comparable<AppVersion>, Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int               mId;
    @DatabaseField(columnName = "app_id", foreign = true, foreignAutoRefresh = true)
    private App               mApp;
    @DatabaseField(columnName = "version_string")
    private String            mVersionString;
    @DatabaseField(columnName = "localized_display_name")
    private String            mLocalizedDisplayName;
    @DatabaseField(columnName = "market_type")
    private AppMarketTypeEnum mMarketType;
    @DatabaseField(columnName = "installer_package")
    private String            mInstallerPackage;
    @DatabaseField(columnName = "installer_localized_display_name")
    private String            mInstallerLocalizedDisplayName;

    public AppVersion()
    {
    }

    private AppVersion(Parcel in)
    {
        mId = in.readInt();
        mApp = in.readParcelable(App.class.getClassLoader());
        mVersionString = in.readString();
        mLocalizedDisplayName = in.readString();
        mMarketType = Parcels.readEnum(in, AppMarketTypeEnum.class);
        mInstallerPackage = in.readString();
        mInstallerLocalizedDisplayName = in.readString();
    }

    /**
     * Copies everything but the id, so the copy is stored as a new version.
     */
    public void copyFrom(AppVersion other)
    {
        mApp = other.mApp;
        mVersionString = other.mVersionString;
        mLocalizedDisplayName = other.mLocalizedDisplayName;
        mMarketType = other.mMarketType;
        mInstallerPackage = other.mInstallerPackage;
        mInstallerLocalizedDisplayName = other.mInstallerLocalizedDisplayName;
    }

    public int getId()
    {
        return mId;
    }

    public App getApp()
    {
        return mApp;
    }

    public void setApp(App app)
    {
        mApp = app;
    }

    public String getVersionString()
    {
        return mVersionString;
    }

    public void setVersionString(String versionString)
    {
        mVersionString = versionString;
    }

    public String getLocalizedDisplayName()
    {
        return mLocalizedDisplayName;
    }

    public void setLocalizedDisplayName(String localizedDisplayName)
    {
        mLocalizedDisplayName = localizedDisplayName;
    }

    public AppMarketTypeEnum getMarketType()
    {
        return mMarketType;
    }

    @Override
    public void setMarketType(AppMarketTypeEnum value)
    {
        mMarketType = value;
    }

    @Override
    public void setInstallerPackage(String value)
    {
        mInstallerPackage = value;
    }

    @Override
    public void setInstallerLocalizedDisplayName(String value)
    {
        mInstallerLocalizedDisplayName = value;
    }

    private String getPackageName()
    {
        return mApp == null ? null : mApp.getPackageName();
    }

    @Override
    public int compareTo(AppVersion other)
    {
        String name = (mLocalizedDisplayName == null) ? "" : mLocalizedDisplayName;
        String otherName = (other.mLocalizedDisplayName == null) ? "" : other.mLocalizedDisplayName;
        return name.compareToIgnoreCase(otherName);
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof AppVersion)
                && Objects.equals(getPackageName(), ((AppVersion) other).getPackageName())
                && Objects.equals(mVersionString, ((AppVersion) other).mVersionString);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getPackageName(), mVersionString);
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
        out.writeParcelable(mApp, flags);
        out.writeString(mVersionString);
        out.writeString(mLocalizedDisplayName);
        Parcels.writeEnum(out, mMarketType);
        out.writeString(mInstallerPackage);
        out.writeString(mInstallerLocalizedDisplayName);
    }

    public static final Parcelable.Creator<AppVersion> CREATOR = new Parcelable.Creator<AppVersion>()
    {
        public AppVersion createFromParcel(Parcel in)
        {
            return new AppVersion(in);
        }

        public AppVersion[] newArray(int size)
        {
            return new AppVersion[size];
        }
    };
}
