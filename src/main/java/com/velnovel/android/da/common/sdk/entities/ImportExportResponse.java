package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a database export or import, tagged with the request's guid: the file and whether
 * the copy succeeded.
 */
public class ImportExportResponse implements Parcelable
{
    private final String  mGuid;
    private final String  mPath;
    private final boolean mSuccessful;

    public ImportExportResponse(String guid, String path, boolean successful)
    {
        mGuid = guid;
        mPath = path;
        mSuccessful = successful;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mGuid);
        out.writeString(mPath);
        Parcels.writeBoolean(out, mSuccessful);
    }

    public static final Parcelable.Creator<ImportExportResponse> CREATOR = new Parcelable.Creator<ImportExportResponse>()
    {
        public ImportExportResponse createFromParcel(Parcel in)
        {
            return new ImportExportResponse(in.readString(), in.readString(), Parcels.readBoolean(in));
        }

        public ImportExportResponse[] newArray(int size)
        {
            return new ImportExportResponse[size];
        }
    };
}
