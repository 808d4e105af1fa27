package com.velnovel.android.da.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version strings that start with major[.minor] (for example "5.2" or "6.1.1-MDM"), such as the
 * app version name and the accepted terms-of-use version.
 */
public final class VersionParser {
    private static final Pattern VERSION = Pattern.compile("^(\\d+)(?:\\.(\\d+))?");

    private VersionParser() {
    }

    /** The version as major.minor, or -1 when it cannot be read. */
    public static float parseVersion(String version) {
        if (version == null) {
            return -1f;
        }
        Matcher m = VERSION.matcher(version.trim());
        if (!m.find()) {
            return -1f;
        }
        return Float.parseFloat(m.group(1) + "." + ((m.group(2) == null) ? "0" : m.group(2)));
    }

    /** True for a readable version above 0 ("0" is stored while no version is set). */
    public static boolean isValidVersion(String version) {
        return parseVersion(version) > 0f;
    }
}
