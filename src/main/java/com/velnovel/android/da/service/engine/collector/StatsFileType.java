package com.velnovel.android.da.service.engine.collector;

/**
 * The kernel stats files a debug extract can copy, with the file name each is saved under.
 */
public enum StatsFileType {
    stats("stats"),
    iface_stats_fmt("iface_stat_fmt"),
    iface_stat_all("iface_stat_all"),
    wireless("wireless");

    public final String fileName;

    StatsFileType(String fileName) {
        this.fileName = fileName;
    }
}
