package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Null-safe Parcel writes and reads for the field types the entities share: dates travel as epoch
 * milliseconds (Long.MIN_VALUE for null), enums by name (null string for null), booleans as 1/0.
 */
final class Parcels
{
    private Parcels()
    {
    }

    static void writeDate(Parcel out, Date date)
    {
        out.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    static Date readDate(Parcel in)
    {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    static void writeEnum(Parcel out, Enum<?> value)
    {
        out.writeString(value == null ? null : value.name());
    }

    static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type)
    {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }

    static void writeBoolean(Parcel out, boolean value)
    {
        out.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel in)
    {
        return in.readInt() != 0;
    }

    /** An enum that crosses binders and Bundles as its ordinal. */
    interface OrdinalEnum extends Parcelable
    {
        @Override
        default int describeContents()
        {
            return 0;
        }

        @Override
        default void writeToParcel(Parcel out, int flags)
        {
            out.writeInt(((Enum<?>) this).ordinal());
        }
    }

    /** The CREATOR of an OrdinalEnum. */
    static <E extends Enum<E>> Parcelable.Creator<E> ordinalCreator(final Class<E> type)
    {
        return new Parcelable.Creator<E>()
        {
            public E createFromParcel(Parcel in)
            {
                return type.getEnumConstants()[in.readInt()];
            }

            @SuppressWarnings("unchecked")
            public E[] newArray(int size)
            {
                return (E[]) Array.newInstance(type, size);
            }
        };
    }
}
