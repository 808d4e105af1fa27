package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Settings of one home-screen widget, keyed by its app widget id: the widget type, the page it
 * shows and its size.
 */
@DatabaseTable(tableName = "widget_config")
public class WidgetConfig implements Parcelable
{
    @DatabaseField(columnName = "id", id = true)
    private int mId;
    @DatabaseField(columnName = "type")
    private int mType;
    @DatabaseField(columnName = "page")
    private int mPage;
    @DatabaseField(columnName = "width")
    private int mWidth;
    @DatabaseField(columnName = "height")
    private int mHeight;

    public WidgetConfig()
    {
    }

    private WidgetConfig(Parcel in)
    {
        mId = in.readInt();
        mType = in.readInt();
        mPage = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        mType = type;
    }

    public void setPage(int page)
    {
        mPage = page;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }

    public void setHeight(int height)
    {
        mHeight = height;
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
        out.writeInt(mType);
        out.writeInt(mPage);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
    }

    public static final Parcelable.Creator<WidgetConfig> CREATOR = new Parcelable.Creator<WidgetConfig>()
    {
        public WidgetConfig createFromParcel(Parcel in)
        {
            return new WidgetConfig(in);
        }

        public WidgetConfig[] newArray(int size)
        {
            return new WidgetConfig[size];
        }
    };
}
