// Stand-in for the crash reporter's SDK (not served here): keeps the custom keys that crash reports
// would carry, for this process.
package com.reporting.crash;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashReporter {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    private CrashReporter() {}

    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }
}
