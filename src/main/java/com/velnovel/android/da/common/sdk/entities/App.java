package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app as the traffic counters see it: a uid with its package (for a shared uid, one of its
 * packages) and display name. The engine's pseudo apps (SuperApps) have fixed uids.
 */
@DatabaseTable(tableName = "app")
public class App implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int    mId;
    @DatabaseField(columnName = "uid")
    private int    mUid;
    @DatabaseField(columnName = "package_name")
    private String mPackageName;
    @DatabaseField(columnName = "display_name")
    private String mDisplayName;

    public App()
    {
    }

    public App(int uid, String packageName, String displayName)
    {
        mUid = uid;
        mPackageName = packageName;
        mDisplayName = displayName;
    }

    private App(Parcel in)
    {
        mId = in.readInt();
        mUid = in.readInt();
        mPackageName = in.readString();
        mDisplayName = in.readString();
    }

    public int getId()
    {
        return mId;
    }

    public int getUid()
    {
        return mUid;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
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
        out.writeInt(mUid);
        out.writeString(mPackageName);
        out.writeString(mDisplayName);
    }

    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>()
    {
        public App createFromParcel(Parcel in)
        {
            return new App(in);
        }

        public App[] newArray(int size)
        {
            return new App[size];
        }
    };
}
