package com.velnovel.android.da.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of subscriber identifiers, so that no raw IMSI or phone number is stored or reported.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /** The subscriber id used when the SIM gives none: its home network code (MCC + MNC). */
    public static String buildSubscriberId(String mcc, String mnc) {
        return String.valueOf(mcc) + String.valueOf(mnc);
    }

    /** SHA-256 of the value, as lower-case hex. */
    public static String hash(String value) {
        return digest("SHA-256", value);
    }

    /** MD5 of the value, as lower-case hex. */
    public static String md5Hash(String value) {
        return digest("MD5", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm, e);
        }
    }
}
