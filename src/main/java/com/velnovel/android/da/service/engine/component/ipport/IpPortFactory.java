package com.velnovel.android.da.service.engine.component.ipport;

import android.text.TextUtils;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.NumberUtils;
import com.velnovel.android.da.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class IpPortFactory
{
    private final File tcpFile;
    private final File tcp6File;

    public IpPortFactory()
    {
        this(new File("/proc/"));
    }

    private IpPortFactory(File root)
    {
        this.tcpFile = new File(root, "net/tcp");
        this.tcp6File = new File(root, "net/tcp6");
    }

    IpPortSnapshot readSnapshot(IpVersion version)
    {
        IpPortSnapshot snapshot = new IpPortSnapshot(version, System.currentTimeMillis());
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(version == IpVersion.Ipv4 ? this.tcpFile : this.tcp6File));
            String line;
            while ((line = reader.readLine()) != null)
            {
                String[] tokens = line.trim().split(" +");
                if (!StringUtils.isAlpha(tokens[0]))
                {
                    IpPortEntry entry = new IpPortEntry();
                    entry.slot = Integer.valueOf(tokens[0].replace(":", ""), 10);
                    entry.localAddress = tokens[1];
                    entry.remoteAddress = tokens[2];
                    entry.statusHex = tokens[3];

                    // skip the empty tokens before the uid column
                    int i = 0;
                    while (TextUtils.isEmpty(tokens[(i + 7)]))
                    {
                        ++i;
                    }
                    String uidValue = tokens[(i + 7)];
                    entry.uid = NumberUtils.parseInt(uidValue);

                    // the inode is two columns after the uid
                    String inodeValue = tokens[(i + 9)];
                    if (!TextUtils.isEmpty(inodeValue))
                    {
                        entry.inode = NumberUtils.parseInt(inodeValue);
                    }

                    if (entry.uid > 0)
                    {
                        snapshot.entries.add(entry);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error("IpPortFactory", Logger.format("Problem parsing [%s%s] [%s]", "/proc/",
                    version == IpVersion.Ipv4 ? "net/tcp" : "net/tcp6", ex.getMessage()));
        }
        finally
        {
            closeQuietly(reader);
        }

        return snapshot;
    }

    private static void closeQuietly(BufferedReader reader)
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException ignoreexception)
            {
            }
        }
    }

}
