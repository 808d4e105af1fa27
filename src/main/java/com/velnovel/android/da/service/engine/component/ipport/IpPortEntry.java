package com.velnovel.android.da.service.engine.component.ipport;

import android.text.TextUtils;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class IpPortEntry
{
    int slot;

    String localAddress;

    String remoteAddress;

    String statusHex;

    int uid;

    int inode;

    @Override
    public String toString()
    {
        List<String> stringParts = new ArrayList<String>();
        stringParts.add(Logger.format("mSlot [%d]", slot));
        stringParts.add(Logger.format("mLocalAddress [%s]", localAddress));
        stringParts.add(Logger.format("mRemoteAddress [%s]", remoteAddress));
        // kernel socket states start at 1
        stringParts.add(Logger.format("mSocketStatus [%s]", SocketState.values()[Integer.parseInt(statusHex, 16) - 1]));
        stringParts.add(Logger.format("mUid [%d]", uid));
        stringParts.add(Logger.format("mInode [%d]", inode));
        return StringUtils.join(stringParts, ",");
    }

    static String parseHost(String value)
    {
        String host = null;
        if (!TextUtils.isEmpty(value))
        {
            String[] parts = value.split(":");
            host = parts[0];
        }
        return host;
    }

    static int parsePort(String value)
    {
        int port = 0;
        if (!TextUtils.isEmpty(value))
        {
            String[] parts = value.split(":");
            port = Integer.valueOf(parts[1], 16);
        }
        return port;
    }
}
