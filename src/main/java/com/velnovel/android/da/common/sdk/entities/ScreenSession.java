package com.velnovel.android.da.common.sdk.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One screen-on period; screen-time usage rows point at the session they were counted in.
 */
@DatabaseTable(tableName = "screen_session")
public class ScreenSession
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int  mId;
    @DatabaseField(columnName = "start_timestamp", dataType = DataType.DATE_LONG)
    private Date mStartTimestamp;

    /**
     * A session starting now.
     */
    public ScreenSession()
    {
        mStartTimestamp = new Date();
    }
}
