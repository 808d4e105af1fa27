package com.velnovel.android.da.common.preferences;

/**
 * Keys of the client's rate-the-app and set-up preferences, and the user's answer to the
 * rate-the-app prompt, which is stored as its ordinal under "rate_app_user_preference".
 */
public final class RateAppPreference {
    /** Set when a plan was just set up, so the "all set" dialog shows once. */
    public static final String ALL_SET_DIALOG_PENDING = "all_set_dialog_pending";
    /** Set while the rate-the-app prompt may follow the "all set" dialog. */
    public static final String RATE_APP_PENDING = "rate_app_pending";
    public static final String KEY_USAGE_LIMITS_SET = "usage_limits_set";
    public static final String APPSFLYER_KEY = "appsflyer_key";
    public static final String GCM_PROJECT_KEY = "gcm_project_key";

    private RateAppPreference() {
    }

    /** Stored by ordinal: the order must not change. */
    public enum RateAppChoice {
        OK,
        LATER,
        NEVER,
        DONTENJOYAPP,
        UNKNOWN
    }
}
