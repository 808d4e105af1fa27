package com.velnovel.android.da.common.sdk.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One engine setting, stored as a string under its key.
 */
@DatabaseTable(tableName = "persistent_context")
public class PersistentContext
{
    @DatabaseField(columnName = "key", id = true)
    private String mKey;
    @DatabaseField(columnName = "value")
    private String mValue;

    PersistentContext()
    {
    }

    public PersistentContext(String key, String value)
    {
        mKey = key;
        mValue = value;
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * The value as a number; 0 when it is not one.
     */
    public int getValueAsInt()
    {
        try
        {
            return Integer.parseInt(mValue);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
