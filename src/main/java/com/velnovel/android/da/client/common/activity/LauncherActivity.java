package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.common.util.VersionParser;

/**
 * The app's entry: a router without a screen of its own. Once the engine is connected it opens
 * the terms for a new user, the updated terms for a user who accepted an older version's, and
 * otherwise the screen the user was on last (the summary by default), then goes.
 */
public class LauncherActivity extends UsageViewBaseActivity {

    @Override
    protected void initOnResume() {
        final String termsVersion = syncFetchPreference("terms_of_use_accepted", "");
        final Intent intent;
        if (!VersionParser.isValidVersion(termsVersion)) {
            intent = welcomeIntent();
        } else if (VersionParser.parseVersion(termsVersion) < VersionParser.parseVersion(getVersionName())) {
            // The accepted terms are those of an older version (major.minor) than this one
            intent = new Intent(this, UpdateTermsActivity.class);
        } else if (!"1".equals(syncFetchPreference("ONBOARDING_COMPLETE", "0"))) {
            intent = welcomeIntent();
        } else {
            ActivityType type = ActivityType.fromActivityClassName(
                    preferences.getString("last_activity", SummaryActivity.class.getName()));
            if ((type == ActivityType.Unknown) || (type == ActivityType.Launcher)) {
                type = ActivityType.Summary;
            }
            intent = new Intent(this, type.activityClass);
            intent.putExtra("activity_drawer_id", type.displayName);
            intent.putExtra("usage_permission_popup", getIntent().getBooleanExtra("usage_permission_popup", false));
        }
        startActivity(intent);
        finish();
    }

    /** The terms screen; a shared plan's invitation link carries the plan's PIN on to it. */
    private Intent welcomeIntent() {
        final Intent intent = new Intent(this, WelcomeActivity.class);
        final Uri link = getIntent().getData();
        final String pin = (link != null) ? link.getQueryParameter("group_pin") : null;
        if (!TextUtils.isEmpty(pin)) {
            intent.putExtra("ARG_SHARED_PLAN_PIN", pin);
        }
        return intent;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
