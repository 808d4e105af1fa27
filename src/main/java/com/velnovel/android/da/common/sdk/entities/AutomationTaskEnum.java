package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Test-automation steps the engine's debug command (task 17) passes on to the screens through
 * IEngineEventListener.onAutomationHelper. Ids that match no task give Unknown, so listeners that
 * switch on the task fall into their default branch.
 */
public enum AutomationTaskEnum implements Parcelable
{
    Unknown(0),
    IncrementHour(1),
    DecrementHour(2);

    private final int mTaskId;

    AutomationTaskEnum(int taskId)
    {
        mTaskId = taskId;
    }

    public static AutomationTaskEnum fromTaskId(int taskId)
    {
        for (AutomationTaskEnum task : values())
        {
            if (task.mTaskId == taskId)
            {
                return task;
            }
        }
        return Unknown;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mTaskId);
    }

    public static final Parcelable.Creator<AutomationTaskEnum> CREATOR = new Parcelable.Creator<AutomationTaskEnum>()
    {
        public AutomationTaskEnum createFromParcel(Parcel in)
        {
            return fromTaskId(in.readInt());
        }

        public AutomationTaskEnum[] newArray(int size)
        {
            return new AutomationTaskEnum[size];
        }
    };
}
