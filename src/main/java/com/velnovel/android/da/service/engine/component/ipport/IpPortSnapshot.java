package com.velnovel.android.da.service.engine.component.ipport;

import com.velnovel.android.da.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class IpPortSnapshot
{
    IpVersion ipVersion;

    final long timestamp;

    List<IpPortEntry> entries;

    public IpPortSnapshot(IpVersion ipVersion, long timeStamp)
    {
        this.ipVersion = ipVersion;
        this.timestamp = timeStamp;
        entries = new ArrayList<IpPortEntry>();
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append(Logger.format("[%s] @ [%d]", this.ipVersion.name(), this.timestamp));
        result.append("{");
        List<String> stringParts = new ArrayList<String>();
        for (IpPortEntry entry : this.entries)
        {
            stringParts.add(entry.toString());
        }
        result.append(android.text.TextUtils.join(", ", stringParts));
        result.append("}");
        return result.toString();
    }
}
