/*
 * Keeps the user-facing notifications and home-screen widgets in step with data usage: one shared
 * instance owns the persistent usage notification (also used to hold the service in the
 * foreground), the pop-up alert notifications, a usage-access permission notification and the
 * widget update broadcasts. Alert and store callbacks only queue numbered messages. processMessage
 * then syncs alert notifications against the last seen set, rebuilds or refreshes the cached
 * WidgetData, broadcasts it to widgets and redraws the persistent notification through
 * imprintWidget. The cached WidgetData, the lazily read checkbox settings and the last overage and
 * alert flags are shared by these steps. start must run first, since it builds the notification
 * and takes the store, tracker and network monitor that the later steps read; stop unregisters the
 * callbacks and clears the setting caches.
 */
package com.velnovel.android.da.service.engine.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.velnovel.android.da.common.util.AlertMessageFormatter;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.DisplayUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.util.ResourceHelper;
import com.velnovel.android.da.common.util.VersionParser;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.common.sdk.entities.WidgetSeries;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.alert.AlertRuleObserver;
import com.velnovel.android.da.service.engine.alert.AppUsageTracker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.SharedPlanConfigProvider;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreCallbacks;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both an alert observer and a store callback target; each callback turns into a queued
 * message, so all redrawing happens inside processMessage rather than on the caller's stack.
 */
public class NotificationWidgetManager extends
        MessageWorker implements AlertRuleObserver,
        PersistentStoreCallbacks {

    /**
     * Holds the engine's plan manager, set in start; it serves as the key-value settings store,
     * the plan and widget config source, and the usage query source.
     */
    private EngineStore settingsManager;
    /**
     * Holds the engine's usage tracker, set in start; it supplies the unacknowledged alerts and
     * the shouldShowAlerts gate, and receives this object as a listener.
     */
    private AppUsageTracker alertManager;
    private SharedPlanConfigProvider usageTracker;
    /**
     * Taken from the engine in start; read for whether mobile data is enabled and whether the
     * device is roaming while mobile is connected.
     */
    private NetworkContextMonitor networkMonitor;
    /**
     * Created lazily by getNotificationManager from the dispatcher's context, so it is only usable
     * once start has run.
     */
    private NotificationManagerCompat notificationManager;
    /**
     * Fetched the first time the persistent notification needs to decide whether to vibrate.
     */
    private AudioManager audioManager;
    /**
     * The persistent notification built in start; on Android 8+ updateNotificationView replaces it
     * with a rebuilt copy, and both startForeground and notify(100) post whichever object is
     * current.
     */
    private Notification notification;
    /**
     * Snapshot of the unacknowledged alerts as of the last syncNotifications; null until the first
     * sync, which treats it as empty so every current alert is raised.
     */
    private List<ITriggeredAlert> previousAlerts;
    /**
     * Maps a rule name built from plan mode and rule kind to the notification id its alert is
     * posted under; built once by getRuleNotificationIds.
     */
    private Map<String, Integer> ruleNotificationIds;
    /**
     * Cached usage snapshot; null means the next getWidgetData call rebuilds the series from the
     * plan configs, which processMessage forces for messages 1 to 4 and 2004.
     */
    public WidgetData widgetData;
    /**
     * The four Boolean caches stay null until their getter first reads the store; stop resets them
     * to null so a later start reads fresh values, and updateForegroundState uses a non-null
     * notifCheckBoxState as the sign that it was read before.
     */
    public Boolean notifCheckBoxState;
    public Boolean statusIconEnabled;
    public Boolean roamCheckBoxState;
    public Boolean wifiCheckBoxState;
    /**
     * Together with the next flag, remembers the state at the previous redraw so sound and
     * vibration fire only on a change into overage or into having unacknowledged alerts, not on
     * every refresh.
     */
    private boolean lastWasInOverage;
    private boolean lastHadUnacknowledgedAlerts;

    /**
     * Passed to the vibrate setting of both the alert notifications and the persistent
     * notification; Android reads such an array as alternating wait and vibrate durations in
     * milliseconds, starting with a wait.
     */
    private static final long[] vibratePattern = {100, 80, 120, 50, 150, 50, 350, 300};

    /**
     * Notification channels (Android 8+): the quiet usage notifications, the alarms, and the
     * persistent notification without its status icon (minimal importance, which Android 8+ takes
     * in place of the notification's priority).
     */
    private static final String USAGE_CHANNEL = "usage", ALERT_CHANNEL = "alerts", NO_ICON_CHANNEL = "usage_no_icon";

    /** Engine Instance */
    private static volatile NotificationWidgetManager instance = null;

    /** Whether or not this entity is active */
    private Boolean active;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, the second check
     * inside the lock stops two threads from each creating an instance, and the volatile field
     * makes the finished object visible to other threads.
     */
    public static NotificationWidgetManager getInstance() {
        if (instance == null) {
            synchronized (NotificationWidgetManager.class) {
                if (instance == null)
                    instance = new NotificationWidgetManager();
            }
        }
        return instance;
    }

    /**
     * Private Constructor
     */
    private NotificationWidgetManager() {
        // Set true here and cleared to null in stop.
        active = true;
    }

    /**
     * The order below matters: createRemoteViews reads dispatcher.getContext(), so it comes after
     * super.start; the channels are created before the builder names one; the store, tracker and
     * monitor fields are assigned before updateForegroundState and showUsagePermissionNotification
     * read settings through them.
     */
    @Override
    public final void start(Engine engine) {
        super.start(engine);

        Context context = engine.getContext();
        createChannels(context);
        // Starts with an empty layout, no ticker and secret visibility so it stays off the lock
        // screen; its content is drawn later by updateNotificationView.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, USAGE_CHANNEL)
                .setSmallIcon(ResourceHelper.getResourceId(context, "ic_persistent_notification_default", "drawable"))
                .setTicker(null)
                .setContentIntent(createLauncherPendingIntent(context))
                .setContent(createRemoteViews())
                .setVisibility(Notification.VISIBILITY_SECRET);

        // Kept in a field so startForeground and every later redraw post the same notification
        // under id 100.
        notification = builder.build();

        settingsManager = engine.getPlanManager();
        alertManager = engine.getUsageTracker();
        usageTracker = engine.getSharedPlanProvider();
        networkMonitor = (NetworkContextMonitor)engine.getMonitor(MonitorType.NetworkContextMonitor);

        // Both registrations are undone in stop; after this, alert and store changes start
        // queueing messages.
        alertManager.addListener(this);
        settingsManager.registerCallbacks(this);

        // On a first start notifCheckBoxState is still null, so if the setting is off this call
        // does not call stopForeground.
        updateForegroundState();

        // Message 1 queues the first full pass: drop the cached WidgetData, load usage, broadcast
        // widgets and redraw the notification.
        sendMessage(1, null);
        showUsagePermissionNotification();
    }

    /**
     * Stop the NotificationManager. This should be called before terminating
     */
    @Override
    public final void stop() {
        // Halts the worker first, then detaches from the tracker and store so no further callbacks
        // arrive.
        stopAndWait();

        settingsManager.unregisterCallbacks(this);
        alertManager.removeListener(this);

        // Only the setting caches and the active flag are reset; widgetData, previousAlerts and
        // the overage and alert flags keep their values.
        notifCheckBoxState = null;
        statusIconEnabled = null;
        roamCheckBoxState = null;
        wifiCheckBoxState = null;
        active = null;

        super.stop();
    }

    /**
     * Channels exist only on Android 8+, so older versions skip this; creating a channel that
     * already exists keeps the user's own importance and sound settings. LOW suits the quiet usage
     * notification, HIGH the alarms, and MIN the persistent notification when its status icon is
     * turned off.
     */
    private static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(USAGE_CHANNEL, ResourceHelper.getString(context, "NotificationChannel_Usage"), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL, ResourceHelper.getString(context, "NotificationChannel_Alerts"), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(NO_ICON_CHANNEL, ResourceHelper.getString(context, "NotificationChannel_UsageNoIcon"), NotificationManager.IMPORTANCE_MIN));
        }
    }

    /**
     * Lazily wraps the dispatcher's context, so calling this before start has set up the
     * dispatcher would fail.
     */
    public final NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(dispatcher.getContext());
        }
        return notificationManager;
    }

    /**
     * Each of these four getters reads its setting once, storing the default on first read: the
     * persistent notification, the status icon and the Wi-Fi series default to on (code 1), the
     * roaming series to off (code 0).
     */
    public final boolean isNotifCheckBoxState() {
        if (notifCheckBoxState == null) {
            notifCheckBoxState = readBooleanSetting("notif_check_box_state", 1);
        }
        return notifCheckBoxState;
    }

    public final boolean isStatusIconEnabled() {
        if (statusIconEnabled == null) {
            statusIconEnabled = readBooleanSetting("status_icon", 1);
        }
        return statusIconEnabled;
    }

    public final boolean isRoamCheckBoxState() {
        if (roamCheckBoxState == null) {
            roamCheckBoxState = readBooleanSetting("roam_check_box_state", 0);
        }
        return roamCheckBoxState;
    }

    public final boolean isWifiCheckBoxState() {
        if (wifiCheckBoxState == null) {
            wifiCheckBoxState = readBooleanSetting("wifi_check_box_state", 1);
        }
        return wifiCheckBoxState;
    }

    /**
     * Several rule kinds share one id per plan mode: the daily kinds share one and all plan kinds
     * share another, so for example Mobile forecast and Mobile threshold alerts both post under -2
     * and a later one replaces the earlier one in the shade. Roaming uses -3 and -4, Wi-Fi -501
     * and -601. All are negative, so they stay clear of the positive ids 100, 666, 13376 and 61001
     * used elsewhere in this class.
     */
    private Map<String, Integer> getRuleNotificationIds() {
        if (ruleNotificationIds == null) {
            // The map is assigned before it is filled because putRuleNotificationId writes only
            // when the field is non-null; any plan mode outside the three cases below gets no
            // entries.
            ruleNotificationIds = new HashMap<>();
            for (PlanModeTypeEnum pm : PlanModeTypeEnum.values()) {
                switch (pm) {
                    case Mobile:
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_DAILY, -1);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_LOWER, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_UPPER, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_DAILY, -1);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_THRESHOLD, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_FORECAST, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -2);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -2);
                        break;
                    case Roaming:
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_DAILY, -3);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_LOWER, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_UPPER, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_DAILY, -3);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_THRESHOLD, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_FORECAST, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -4);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -4);
                        break;
                    case Wifi:
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_DAILY, -501);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_LOWER, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.LEGACY_RULE_PLAN_UPPER, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_DAILY, -501);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_THRESHOLD, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_FORECAST, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -601);
                        putRuleNotificationId(pm, AutomaticRuleNames.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -601);
                        break;
                }
            }
        }
        return ruleNotificationIds;
    }

    /**
     * Does nothing unless the map already exists, so it is only meaningful while
     * getRuleNotificationIds is building it.
     */
    private void putRuleNotificationId(PlanModeTypeEnum pm, AutomaticRuleNames rn, int value) {
        if (ruleNotificationIds != null) {
            ruleNotificationIds.put(AutomaticRuleNames.buildRuleName(pm, rn), value);
        }
    }

    /**
     * Fire an alert. At present this will display the alert in the notification
     * bar (if enabled by the user)
     *
     * @param context the context used to build the notification
     * @param notificationId the notification id
     * @param notificationTitle the notification title and ticker text
     * @param notificationText the notification text
     */
    public final void fireNotification(Context context, int notificationId, String notificationTitle, String notificationText) {

        // Read outside the try block, so a failure in shouldShowAlerts itself is not caught here;
        // when it returns false nothing is posted.
        boolean shouldShowAlerts = alertManager.shouldShowAlerts();
        try {
            if (shouldShowAlerts) {
                Logger.log("<--> fireNotification(%d,%s,%s)", notificationId, notificationTitle, notificationText);
                // Posted on the high-importance alerts channel, with PRIORITY_MAX for versions
                // before Android 8 that rank by priority; auto-cancel makes a tap dismiss it.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                        .setSmallIcon(ResourceHelper.getResourceId(context, "ic_persistent_notification_default", "drawable"))
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(vibratePattern)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setTicker(notificationTitle);

                // Icons and tap action depend on the notification id
                PendingIntent notificationButton = null;

                // The id picks the tap action and icons: 13376 opens the stored install link,
                // 61001 gets the under-limit small icon, and the six negative rule ids from
                // getRuleNotificationIds get the alarm icon; 61001 and the rule ids also get the
                // launcher large icon and the alert colour. Any other id keeps the default icon
                // and opens the launcher.
                switch (notificationId){

                    case 13376:
                        notificationButton = createMdmInstallPendingIntent(context);
                        break;
                    case 61001:
                        builder.setLargeIcon(ResourceHelper.getBitmap(context, "ic_launcher","mipmap"))
                                .setSmallIcon(ResourceHelper.getResourceId(context, "ic_notif_under", "drawable"))
                                .setColor(ResourceHelper.getColor(context, "alert"));
                        notificationButton = createLauncherPendingIntent(context);
                        break;
                    case -601:
                    case -501:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        builder.setLargeIcon(ResourceHelper.getBitmap(context, "ic_launcher","mipmap"))
                                .setSmallIcon(ResourceHelper.getResourceId(context, "ic_alarm", "drawable"))
                                .setColor(ResourceHelper.getColor(context, "alert"));
                        notificationButton = createLauncherPendingIntent(context);
                        break;
                    default:
                        notificationButton = createLauncherPendingIntent(context);
                        break;
                }

                builder.setContentTitle(notificationTitle);
                builder.setContentText(notificationText);
                builder.setContentIntent(notificationButton);
                // Posting under an id already on screen replaces that notification, which is how
                // alerts sharing a plan-mode id collapse into one.
                getNotificationManager().notify(notificationId, builder.build());
            }
        }
        catch (Exception excep) {
            // Any exception while building or posting is logged and swallowed, so a missing
            // resource does not escape into the message handler.
            Logger.log("fireNotification(%s)", excep.getMessage());
        }
    }

    /**
     * Shows an ongoing notification asking for usage access, or cancels it; being idempotent, it
     * is called on start and on messages 5, 2007, 2001, 2003 and 2005, so once access is granted
     * the next call removes it.
     */
    public final void showUsagePermissionNotification() {
        Context context = dispatcher.getContext().getApplicationContext();
        AppOperationStates ops = DeviceUtils.getAppOpStates(dispatcher.getContext());
        String termsVersion = settingsManager.getString("terms_of_use_accepted", "");

        // All of these must hold: usage stats access is not granted and the stored accepted-terms
        // string parses as a valid version; in addition, either the device requires the permission
        // and has no usage access settings screen, or the stored suppression flag is false. Until
        // terms are accepted the notification is never shown.
        if (!ops.getOpState(AppOpEnum.GetUsageStats).equals(AppOperationStates.Mode.Granted) &&
                ((DeviceUtils.requiresAppUsagePermission(context) &&
                  VersionParser.isValidVersion(termsVersion) &&
                  !DeviceUtils.hasUsageAccessSettings(context.getPackageManager())) ||
                 (!settingsManager.getBoolean("leanplum_suppress_usage_permission_dialogs", false) &&
                  VersionParser.isValidVersion(termsVersion)))) {

            // Ongoing, so the user cannot swipe it away while the permission is missing; the body
            // text is repeated in BigTextStyle so the expanded view shows all of it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, USAGE_CHANNEL)
                    .setSmallIcon(ResourceHelper.getResourceId(context, "ic_persistent_notification_alert", "drawable"))
                    .setLargeIcon(ResourceHelper.getBitmap(context, "ic_launcher", "mipmap"))
                    .setColor(ResourceHelper.getColor(context, "alert"))
                    .setContentTitle(ResourceHelper.getString(context, "UsagePermissionPersistentNotifTitle"))
                    .setContentText(ResourceHelper.getString(context, "UsagePermissionPersistentNotifBody"))
                    .setOngoing(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(ResourceHelper.getString(context, "UsagePermissionPersistentNotifBody")));

            // Opens the launcher activity with a flag telling it to show the usage permission
            // popup; NEW_TASK is needed to start an activity from outside an activity, and
            // CLEAR_TASK resets any existing task.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setComponent(new ComponentName("com.velnovel.android.da", "com.velnovel.android.da.client.common.activity.LauncherActivity"));
            mainIntent.putExtra("usage_permission_popup", true);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 1 keeps this apart from createLauncherPendingIntent, which targets the
            // same action and component with code 0. Extras do not make two PendingIntents
            // distinct, so with a shared code FLAG_UPDATE_CURRENT would copy the popup extra into
            // the plain launcher intent.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Falls back step by step: the usage access screen, then the security settings, then
            // the main settings screen when nothing resolves either of the first two.
            Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (settingsIntent.resolveActivity(context.getPackageManager()) == null) {
                settingsIntent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                if (settingsIntent.resolveActivity(context.getPackageManager()) == null) {
                    settingsIntent.setAction(Settings.ACTION_SETTINGS);
                }
            }

            // Code 0 here does not clash with the launcher intent because the action and target
            // differ.
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, 0);


            builder.addAction(ResourceHelper.getResourceId(context, "ic_about", "drawable"),
                    ResourceHelper.getString(context, "UsagePermissionReadMore"),
                    mainPendingIntent);
            builder.addAction(ResourceHelper.getResourceId(context, "ic_settings", "drawable"),
                    ResourceHelper.getString(context, "GoToSettings"),
                    settingsPendingIntent);

            builder.setContentIntent(mainPendingIntent);

            Notification notification = builder.build();
            // A fixed id means repeated calls replace this one notification and the else branch
            // can cancel it.
            getNotificationManager().notify(666, notification);
        } else {
            getNotificationManager().cancel(666);
        }
    }

    /**
     * Enters the foreground with the persistent notification when it is enabled; otherwise it
     * leaves the foreground and removes the notification, but only if the setting had been read
     * before this call.
     */
    public final void updateForegroundState() {
        boolean prevState = notifCheckBoxState != null;
        // The dispatcher's context must be the running Service; the cast fails otherwise.
        Service service = (Service)dispatcher.getContext();
        if (isNotifCheckBoxState()) {
            // Id 100 is the same id updateNotificationView posts under, so its redraws replace the
            // foreground notification instead of adding a second one.
            service.startForeground(100, notification);
        } else if (prevState) {
            service.stopForeground(true);
        }
    }

    /**
     * Returns true only for the stored value 1. A missing key is first written with the default,
     * so later reads and other readers see the same value; for example the roaming key defaults to
     * "0", reads back as 0 and gives false.
     */
    private boolean readBooleanSetting(String key, int defaultCode) {
        PersistentContext pc = settingsManager.getPersistentContext(key);
        if (pc == null) {
            pc = settingsManager.setPersistentContext(key, String.valueOf(defaultCode));
        }
        int status = pc.getValueAsInt();
        return (status == 1);
    }

    /**
     * Writes only the store; the matching cached Boolean field keeps its old value until it is set
     * back to null, so the getters go on returning the cached one until then.
     */
    public final void writeBooleanSetting(String key, boolean value) {
        settingsManager.setPersistentContext(key, value ? "1" : "0");
    }

    private static PendingIntent createLauncherPendingIntent(Context context) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setComponent(new ComponentName(
                "com.velnovel.android.da",
                "com.velnovel.android.da.client.common.activity.LauncherActivity"));
        // With a fixed request code and UPDATE_CURRENT, every call returns the same PendingIntent,
        // refreshed in place.
        return PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the install URI stored in settings; when no activity can handle it, the throw sends
     * control to the catch so both failure paths share one fallback, which is this package's store
     * page on the web.
     */
    private PendingIntent createMdmInstallPendingIntent(Context context) {
        String latestMdmUri = settingsManager.getString("latest_mdm_install_uri", "");
        Uri mdmUri = Uri.parse(latestMdmUri);
        Intent installIntent = new Intent(Intent.ACTION_VIEW, mdmUri);
        PendingIntent notificationButton;
        try {
            if (installIntent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            notificationButton = PendingIntent.getActivity(context, 0, installIntent, 0);
        } catch (ActivityNotFoundException e) {
            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            notificationButton = PendingIntent.getActivity(context, 0, googlePlayIntent, 0);
        }
        return notificationButton;
    }

    /**
     * A fresh RemoteViews per redraw matters because RemoteViews records every setter as an
     * action; reusing one would pile up actions from earlier redraws.
     */
    private RemoteViews createRemoteViews() {
        Context context = dispatcher.getContext();
        return new RemoteViews(
                context.getPackageName(),
                ResourceHelper.getResourceId(context, "notification", "layout"));
    }

    /**
     * Handles engine messages by refreshing alerts, usage data, widgets and the notification
     */
    @Override
    protected final void processMessage(Message message) {

        // Messages 1, 2, 3 and 2004 rebuild the WidgetData from the plan configs; 2001, 2003 and
        // 2005 keep the existing series and only reload usage; 4 and 6 first sync alert
        // notifications.
        Logger.log("--> processMessage(%d)", message.what);
        super.processMessage(message);

        switch (message.what) {
            // Message 4 comes from refreshAlerts and onTriggeredAlertChanged; after syncing it
            // falls into the full rebuild so the widgets and notification show the changed alert
            // marks.
            case 4:
                syncNotifications();
                // fall through
            case 1:
            case 2:
            case 3:
            case 2004:
                // Dropping the cache makes refreshUsageData's first getWidgetData call rebuild the
                // series, picking up added, removed or edited plans and the current visibility
                // settings.
                widgetData = null;
                refreshUsageData();
                broadcastAllWidgets();
                updateNotificationView();
                break;
            case 5:
            case 2007:
                showUsagePermissionNotification();
                break;
            // Syncs now, then queues 2005 so the usage refresh runs as a separate message without
            // rebuilding the series.
            case 6:
                syncNotifications();
                sendMessage(2005, null);
                break;
            case 2001:
            case 2003:
            case 2005:
                showUsagePermissionNotification();
                refreshUsageData();
                broadcastAllWidgets();
                updateNotificationView();
                break;
            default:
                // Logs any message number not listed above and otherwise ignores it.
                Logger.error("NotificationManager", Logger.log("We shouldn't be here! Received unexpected message [%s] ", message));
                break;
        }
    }

    /**
     * This method will compare the current list of unacknowledged alerts against those stored in previousAlerts. For each differing alert, the appropriate notification action
     * will be taken.
     */
    private void syncNotifications() {
        // Alerts are matched with contains, so the alert type's equals decides what counts as the
        // same alert from one sync to the next.
        List<ITriggeredAlert> current = alertManager.getUnacknowledgedAlerts();

        if (previousAlerts == null)
            previousAlerts = new ArrayList<>();

        // loop through old set, and kill off any notifications that don't exist in new set
        for (final ITriggeredAlert oldTriggeredAlert : previousAlerts) {
            if (!current.contains(oldTriggeredAlert)) {
                Logger.log("Culling notification for triggeredAlert [%d]", oldTriggeredAlert.getId());
                // The id table is keyed by plan mode and rule kind; a custom rule name counts as
                // its kind (see AutomaticRuleNames.fromRuleName).
                int notificationId = getRuleNotificationIds().get(AutomaticRuleNames.buildRuleName(oldTriggeredAlert.getAlertRule().getPlanConfig().getPlanModeType(), AutomaticRuleNames.fromRuleName(oldTriggeredAlert.getAlertRule().getRuleName())));
                // The id comes from the plan mode and rule kind, so cancelling removes whatever is
                // posted under that shared id.
                getNotificationManager().cancel(notificationId);
            }
        }

        // loop through new set, and raise notifications for those that didn't previously exist
        for (final ITriggeredAlert newTriggeredAlert : current) {
            // Alerts already present at the last sync were raised then and are skipped, so each
            // alert pops up once.
            if (previousAlerts.contains(newTriggeredAlert)) {
                continue;
            }

            Logger.log("Raising notification for triggeredAlert [%d]", newTriggeredAlert.getId());
            Context applicationContext = dispatcher.getContext();
            IAlertRule alertRule = newTriggeredAlert.getAlertRule();
            String text = null;
            long bytes;

            // The rule kind picks the message format and the byte count passed to the formatter.
            // Custom and plain threshold rules fall into the default branch: a text for the plan's
            // mode and the rule's threshold bytes. The forecast, lots-of-data and billing-summary
            // kinds read their byte count from the alert's description as a base-10 long, using 0
            // if it does not parse.
            switch (AutomaticRuleNames.fromRuleName(newTriggeredAlert.getAlertRule().getRuleName())) {

                default:
                    // Text stays null for a plan mode outside these three, and no notification is
                    // raised for that alert.
                    switch (newTriggeredAlert.getAlertRule().getPlanConfig().getPlanModeType()) {
                        case Mobile:
                            text = ResourceHelper.getString(applicationContext, "Notification_MobileUsageExceededAlert");
                            break;
                        case Roaming:
                            text = ResourceHelper.getString(applicationContext, "Notification_RoamingUsageExceededAlert");
                            break;
                        case Wifi:
                            text = ResourceHelper.getString(applicationContext, "Notification_WiFiUsageExceededAlert");
                            break;
                    }
                    bytes = newTriggeredAlert.getAlertRule().getThresholdAsByteCount();
                    break;

                case AUTOMATIC_RULE_PLAN_FORECAST:
                    if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
                        text = ResourceHelper.getString(applicationContext, "AutoTriggeredNotification_Message_MobileForecastUsage");
                    else
                        text = ResourceHelper.getString(applicationContext, "AutoTriggeredNotification_Message_RoamingForecastUsage");
                    try {
                        bytes = Long.parseLong(newTriggeredAlert.getDescription(), 10);
                    } catch (NumberFormatException ex) {
                        bytes = 0;
                        Logger.error("NotificationManager", "Caught an exception when converting forecast usage. ex: " + ex.getMessage());
                    }
                    break;
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
                        text = ResourceHelper.getString(applicationContext, "Notification_LotsOfDataLeft_Format");
                    else
                        text = ResourceHelper.getString(applicationContext, "Notification_LotsOfDataLeft_Format");
                    try {
                        bytes = Long.parseLong(newTriggeredAlert.getDescription(), 10);
                    } catch (NumberFormatException ex) {
                        bytes = 0;
                        Logger.error("NotificationManager", "Caught an exception when converting data usage left. ex: " + ex.getMessage());
                    }
                    break;
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    try {
                        bytes = Long.parseLong(newTriggeredAlert.getDescription(), 10);
                    } catch (NumberFormatException ex) {
                        bytes = 0;
                        Logger.error("NotificationManager", "Caught an exception when converting data usage left. ex: " + ex.getMessage());
                    }
                    // A negative description marks a cycle that ended over its limit. For example
                    // "-1048576" picks the over-limit format, and after Math.abs below the message
                    // shows 1048576 bytes.
                    if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                        if (bytes < 0)
                            text = ResourceHelper.getString(applicationContext, "Notification_LastBillingCycleCompletedOverLimit_Format");
                        else
                            text = ResourceHelper.getString(applicationContext, "YouJustCompletedBillingCycle_Format");
                    } else {
                        if (bytes < 0)
                            text = ResourceHelper.getString(applicationContext, "Notification_LastBillingCycleCompletedOverLimit_Format");
                        else
                            text = ResourceHelper.getString(applicationContext, "YouJustCompletedBillingCycle_Format");
                    }
                    bytes = Math.abs(bytes);
                    break;
            }

            // A null text skips only the notification; the alert still enters the snapshot below
            // and is not raised again on the next sync.
            if (text != null) {
                String tickerText = AlertMessageFormatter.formatTitle(applicationContext, newTriggeredAlert);
                String messageText = AlertMessageFormatter.formatMessage(applicationContext, newTriggeredAlert, text, bytes);
                int notificationId = getRuleNotificationIds().get(AutomaticRuleNames.buildRuleName(alertRule.getPlanConfig().getPlanModeType(), AutomaticRuleNames.fromRuleName(alertRule.getRuleName())));
                fireNotification(applicationContext, notificationId, tickerText, messageText);
            }
        }

        // update pointer to previous structure
        previousAlerts = new ArrayList<>(current);
    }

    /**
     * Get widget data
     */
    private WidgetData getWidgetData() {

        // Builds the series structure only: plans grouped by mode, visibility, roaming and
        // mobile-data state; usage totals and alerts are filled by refreshUsageData.
        if (widgetData == null) {
            Date now = new Date();
            widgetData = new WidgetData();
            widgetData.setTimestamp(now.getTime());
            widgetData.setIsMobileDataDisabled(!networkMonitor.isMobileDataEnabled());
            widgetData.setCurrentlyRoaming((networkMonitor.networkContextState.mobileConnected && networkMonitor.isRoaming()));

            String wifiAlignment = settingsManager.getString("wifi_alignment", "");
            // Wi-Fi counts as aligned to a plan only when the stored alignment is "mobile" and at
            // least one non-Wi-Fi plan is active at this moment; once one is found the remaining
            // plans are not checked.
            boolean checkWifiAlignment = wifiAlignment.equals("mobile");
            boolean wifiIsAlignedToPlan = false;

            for (IPlanConfig planConfig : settingsManager.getPlanConfigs(dispatcher.getSubscriber())) {
                PlanModeTypeEnum planModeType = planConfig.getPlanModeType();
                PlanModeTypeEnum baseMode = PlanModeTypeEnum.Mobile;
                if (checkWifiAlignment && !wifiIsAlignedToPlan && planModeType != PlanModeTypeEnum.Wifi) {
                    wifiIsAlignedToPlan = planConfig.isActiveAtTime(now);
                }

                WidgetSeries series = widgetData.getSeries(planModeType);
                boolean visible;
                // Wi-Fi and roaming series follow their checkbox settings; every other mode is
                // always visible.
                switch (planModeType) {
                    case Wifi:
                        visible = isWifiCheckBoxState();
                        break;
                    case Roaming:
                        visible = isRoamCheckBoxState();
                        break;
                    default:
                        visible = true;
                }
                series.setIsVisible(visible);
                series.addPlanConfig(planConfig);
            }
            widgetData.setIsWifiAlignedToPlan((checkWifiAlignment && wifiIsAlignedToPlan));
            Logger.log("<--> getWidgetData(%s)", widgetData.toString());
        }

        return widgetData;
    }

    /**
     * Broadcast all active widgets
     */
    private void broadcastAllWidgets() {
        // The cast holds only if the store returns an ArrayList, since the intent extra below
        // needs one.
        broadcastWidgetUpdate((ArrayList<WidgetConfig>) dispatcher.getPlanManager().getWidgetConfigs());
    }

    /** The home-screen widgets' configurations, read from the store by loadWidgetConfigs. */
    public List<WidgetConfig> widgetConfigs;

    public final void loadWidgetConfigs() {
        widgetConfigs = dispatcher.getPlanManager().getWidgetConfigs();
    }

    /**
     * Provide an update to the specified widget
     *
     * @param widgetId Id of the widget to update
     */
    public final void updateWidget(int widgetId) {

        // An id with no stored config sends nothing.
        WidgetConfig wc = dispatcher.getPlanManager().getWidgetConfig(widgetId);

        if (wc != null) {
            ArrayList<WidgetConfig> configs = new ArrayList<WidgetConfig>();
            configs.add(wc);
            broadcastWidgetUpdate(configs);
        }
    }

    /**
     * Provide updated information to the specified widgets
     *
     * @param with the configurations for the widgets to update
     */
    private void broadcastWidgetUpdate(ArrayList<WidgetConfig> with) {

        Intent widgetIntent = new Intent("com.velnovel.android.da.WIDGET_UPDATE");
        // Explicit to this app, so the widget provider gets it on Android 8+ too.
        widgetIntent.setPackage(dispatcher.getContext().getPackageName());
        // getWidgetData builds the data here if the cache is empty, so a widget update never
        // carries null data, though a freshly built snapshot has no usage totals yet.
        widgetIntent.putExtra("widget_data", getWidgetData());
        widgetIntent.putParcelableArrayListExtra("widget_configs", with);
        dispatcher.getContext().sendBroadcast(widgetIntent);
    }

    /**
     * Update the view of the persistent notification. Does not refresh usage data or broadcast widget updates.
     */
    public final void updateNotificationView() {
        // When the persistent notification is off, nothing is drawn and the last overage and alert
        // flags are not updated.
        if (isNotifCheckBoxState()) {
            Context context = dispatcher.getContext();
            int icon = ResourceHelper.getResourceId(context, "ic_notif_under", "drawable");
            // Icon precedence, first match wins: overage, then unacknowledged alerts, then the
            // status icon turned off, which also drops the priority to MIN, otherwise the
            // under-limit icon. For example a plan in overage that also has alerts shows the
            // overage icon at MAX priority.
            int notificationPriority = Notification.PRIORITY_MAX;

            if (getWidgetData().getIsInOverage()) {
                icon = ResourceHelper.getResourceId(context, "ic_notif_over", "drawable");
            } else if (getWidgetData().getHasUnacknowledgedAlerts()) {
                icon = ResourceHelper.getResourceId(context, "ic_notif_threshold", "drawable");
            } else if (!isStatusIconEnabled()) {
                icon = ResourceHelper.getResourceId(context, "ic_notif_none", "drawable");
                notificationPriority = Notification.PRIORITY_MIN;
            }

            if (!"china".startsWith("china")) {
                notification.icon = icon;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Priority only exists from Jelly Bean on; Android 8+ ignores it and uses the
                // channel instead.
                notification.priority = notificationPriority;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8+ the notification is rebuilt onto the no-icon channel when priority
                // is MIN, else onto the usage channel, since a channel's importance replaces
                // priority there; the field now holds the new object.
                notification = Notification.Builder.recoverBuilder(context, notification)
                        .setChannelId(notificationPriority == Notification.PRIORITY_MIN ? NO_ICON_CHANNEL : USAGE_CHANNEL).build();
            }

            // Process vibration or sound
            notification.defaults = 0;
            // Sound, lights and vibration are cleared on every redraw so an ordinary refresh is
            // silent; on Android 8+ the channel's own settings govern these instead.
            notification.vibrate = null;
            // Alerts only on a rising edge: with lastWasInOverage false and overage now true, this
            // redraw plays sound and lights; the next redraw, still in overage, stays silent.
            boolean alert = (getWidgetData().getIsInOverage() && !lastWasInOverage) ||
                    (getWidgetData().getHasUnacknowledgedAlerts() && !lastHadUnacknowledgedAlerts);
            if (alert) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_SOUND;

                if (audioManager == null) {
                    audioManager = (AudioManager) dispatcher.getContext().getSystemService(Context.AUDIO_SERVICE);
                }

                // Vibrates only when the ringer setting says the phone should vibrate.
                if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                    notification.vibrate = vibratePattern;
                }
            }
            lastWasInOverage = getWidgetData().getIsInOverage();
            lastHadUnacknowledgedAlerts = getWidgetData().getHasUnacknowledgedAlerts();


            RemoteViews views = createRemoteViews();
            // Draws the current usage bars and texts into a fresh layout that replaces the
            // notification's content.
            imprintWidget(dispatcher.getContext(), views, getWidgetData());
            notification.contentView = views;

            // Id 100 matches startForeground, so this updates the foreground notification in
            // place.
            getNotificationManager().notify(100, notification);
        }
    }

    /**
     * Update WidgetData to reflect updated usage data
     */
    public final void refreshUsageData() {

        // One timestamp is used for the whole refresh and stored in the data, so imprintWidget
        // measures days left from the same moment the usage was summed for.
        Date now = new Date();
        getWidgetData().setTimestamp(now.getTime());
        getWidgetData().setIsMobileDataDisabled(!networkMonitor.isMobileDataEnabled());
        getWidgetData().setCurrentlyRoaming((networkMonitor.networkContextState.mobileConnected && networkMonitor.isRoaming()));

        for (final Map.Entry<PlanModeTypeEnum, WidgetSeries> seriesEntry : getWidgetData().getSeriesMap().entrySet()) {
            final WidgetSeries series = seriesEntry.getValue();
            List<ITriggeredAlert> alerts = new ArrayList<>();

            long totalUsage = 0;
            for (final IPlanConfig config : series.getPlanConfigs()) {

                // Each plan's usage is summed over its current billing period, with now clamped to
                // the period's start and end.
                final Date start = config.clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary),
                        end = config.clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary);

                // A shared plan counts its whole group's usage; any other plan counts only its own
                // non-zero-rated usage.
                if (config.getIsShared()) {
                    final SharedPlanGroup group = (SharedPlanGroup)config.getGroup();
                    totalUsage += settingsManager.getSharedPlanUsage(start.getTime(), end.getTime(), group);
                } else {
                    totalUsage += settingsManager.getPlanUsage(start.getTime(), end.getTime(), Arrays.asList((PlanConfig)config), UsageFilterEnum.NonZeroRatedOnly);
                }
                // The plan adjustment in force now is added to the usage and may be negative.
                totalUsage += config.getPlanAdjustmentValueAtTime(now);

                alerts.addAll(getAlertsForPlan(config));
            }

            Logger.log("<--> updateWidgetUsageData(%s [%d]", seriesEntry.getKey().name(), totalUsage);
            // Negative totals are shown as zero: 500 MB used with a -700 MB adjustment gives -200
            // MB, stored as 0.
            series.setTotalUsage(Math.max(0, totalUsage));
            series.setTriggeredAlerts(alerts);
            series.setRolloverAdjustment(PlanConfigDurationCalculator.calculate(series.getBasePlanConfig(), dispatcher.getService().getStore()));
        }
    }

    /**
     * Get all alerts associated with this plan
     *
     * @param planConfig plan to retrieve associated alerts
     */
    private List<ITriggeredAlert> getAlertsForPlan(IPlanConfig planConfig) {

        // Reads the tracker's full unacknowledged list on each call, once per plan config in a
        // refresh.
        List<ITriggeredAlert> filteredAlerts = new ArrayList<>();
        for (final ITriggeredAlert triggeredAlert : alertManager.getUnacknowledgedAlerts()) {
            IAlertRule planAlert = triggeredAlert.getAlertRule();
            // Alerts without a rule or plan config are skipped. The rest match the plan by its id
            // (the alerts and the series load their plans separately).
            if (planAlert != null && planAlert.getPlanConfig() != null && planAlert.getPlanConfig().getId() == planConfig.getId()
                    && planAlert.getPlanConfig().getIsShared() == planConfig.getIsShared()) {
                // Both the id and the shared flag must match, so a shared plan and a plain plan
                // that happen to have the same id are kept apart.
                filteredAlerts.add(triggeredAlert);
            }
        }
        return filteredAlerts;
    }

    /**
     * Update the visibility of the specified series.
     *
     * @param modeType the series type to show/hide
     * @param visibility true=visible; false=not visible
     */
    public final void setSeriesVisible(PlanModeTypeEnum modeType, boolean visibility) {

        // Changes only the cached series, so the next rebuild resets visibility from the checkbox
        // settings; it redraws the notification but sends no widget broadcast.
        WidgetSeries series = getWidgetData().getSeries(modeType);
        if (series != null) {
            series.setIsVisible(visibility);
            updateNotificationView();
        }
    }

    @Override
    public final void refreshAlerts() {
        Logger.log("<--> onCurrentUnacknowledgedAlertsModified()");
        sendMessage(4, null);
    }

    @Override
    public final void onPlanConfigChanged(IPlanConfig config) {
        // Message 2 carries the changed config, which processMessage does not read; it only
        // triggers the full rebuild.
        getHandler().sendMessage(getHandler().obtainMessage(2, config));
    }

    @Override
    public final void onTriggeredAlertChanged(ITriggeredAlert alert) {
        // An acknowledged alert's notification is culled and the usage views lose its mark.
        sendMessage(4, null);
    }

    @Override
    public final void onAlertRuleChanged(IAlertRule rule) {
        // Message 3 carries the rule, which processMessage does not read; it triggers the full
        // rebuild.
        sendMessage(3, rule);
    }

    @Override
    public final void onPersistentStoreMigrationProgress(int state) {
    }

    @Override
    public final void onAlertsReset() {
    }

    /** Draws the plans' usage into the notification layout; the home-screen widget uses it too. */
    public static void imprintWidget(Context context, RemoteViews container, WidgetData data) {

        // Each series is drawn into view ids chosen by its plan mode, so one container holds the
        // mobile, roaming and Wi-Fi rows side by side.
        if (data == null)
            throw new InvalidParameterException("data");

        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> seriesEntry : data.getSeriesMap().entrySet()) {

            PlanModeTypeEnum type = seriesEntry.getKey();
            WidgetSeries series = seriesEntry.getValue();
            // Times come from the data's own timestamp rather than the clock, so the days left
            // match the moment the usage was summed.
            Date now = new Date(data.getTimestamp());
            Date start = series.getBasePlanConfig().clampToPeriodBoundary(now, BillingPeriodBoundary.StartBoundary);
            Date end = series.getBasePlanConfig().clampToPeriodBoundary(now, BillingPeriodBoundary.EndBoundary);
            long dataUsage = series.getTotalUsage();
            long dataLimit = series.getUsageLimit();

            IPlanConfig widgetPlanConfig = series.getBasePlanConfig();

            // Icon bitmaps are drawn at fixed density-independent sizes (20 dp logo, 90 dp mode
            // icon, 50 dp unlimited icon) converted to pixels for the current screen.
            int logoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, context.getResources().getDisplayMetrics());
            String logo = ResourceHelper.getString(context, "ic_app_logo");
            container.setImageViewBitmap(ResourceHelper.getResourceId(context, "mc_persisent_logo", "id"), DisplayUtils.createIconBitmap(context, logo, logoSize, Color.WHITE, 0, 0));

            int progressNormal;
            int homeProgress;
            int unlimitedProgress;
            int labelView;
            int datausageview;
            int daysleftview;
            int warnProgress;
            int daysProgress;
            String pictureName;
            int overageProgress;

            // Resolves this mode's view ids by name; Roaming and Wi-Fi have their own ids, and
            // every other mode uses the mobile row.
            switch (type) {
                case Wifi:
                    progressNormal = ResourceHelper.getResourceId(context, "progress_bar_normal_wifi", "id");
                    homeProgress = ResourceHelper.getResourceId(context, "wifi_bar", "id");
                    unlimitedProgress = ResourceHelper.getResourceId(context, "icon_unlimited_wifi", "id");
                    labelView = ResourceHelper.getResourceId(context, "wifi_label", "id");
                    datausageview = ResourceHelper.getResourceId(context, "wifi_text_data", "id");
                    daysleftview = ResourceHelper.getResourceId(context, "wifi_text_days_left", "id");
                    pictureName = "ic_widget_wifi";
                    // Wi-Fi has no warn or days progress bars
                    warnProgress = ResourceHelper.getResourceId(context, "", "id");
                    daysProgress = ResourceHelper.getResourceId(context, "", "id");
                    overageProgress = ResourceHelper.getResourceId(context, "progress_bar_overage_wifi", "id");
                    break;
                case Roaming:
                    progressNormal = ResourceHelper.getResourceId(context, "progress_bar_normal_roaming", "id");
                    homeProgress = ResourceHelper.getResourceId(context, "roam_bar", "id");
                    unlimitedProgress = ResourceHelper.getResourceId(context, "icon_unlimited_roaming", "id");
                    labelView = ResourceHelper.getResourceId(context, "roam_label", "id");
                    datausageview = ResourceHelper.getResourceId(context, "roaming_text_data", "id");
                    daysleftview = ResourceHelper.getResourceId(context, "roaming_text_days_left", "id");
                    warnProgress = ResourceHelper.getResourceId(context, "progress_bar_warn_roaming", "id");
                    daysProgress = ResourceHelper.getResourceId(context, "progress_bar_days_roaming", "id");
                    pictureName = "ic_widget_roaming";
                    overageProgress = ResourceHelper.getResourceId(context, "progress_bar_overage_roaming", "id");
                    break;
                default:
                    progressNormal = ResourceHelper.getResourceId(context, "progress_bar_normal_mobile", "id");
                    homeProgress = ResourceHelper.getResourceId(context, "home_bar", "id");
                    unlimitedProgress = ResourceHelper.getResourceId(context, "icon_unlimited_mobile", "id");
                    labelView = ResourceHelper.getResourceId(context, "home_label", "id");
                    datausageview = ResourceHelper.getResourceId(context, "mobile_text_data", "id");
                    daysleftview = ResourceHelper.getResourceId(context, "mobile_text_days_left", "id");
                    warnProgress = ResourceHelper.getResourceId(context, "progress_bar_warn_mobile", "id");
                    daysProgress = ResourceHelper.getResourceId(context, "progress_bar_days_mobile", "id");
                    pictureName = "ic_widget_mobile";
                    overageProgress = ResourceHelper.getResourceId(context, "progress_bar_overage_mobile", "id");
                    break;
            }

            String icon = ResourceHelper.getString(context, pictureName);
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, context.getResources().getDisplayMetrics());
            container.setImageViewBitmap(ResourceHelper.getResourceId(context, pictureName, "id") , DisplayUtils.createIconBitmap(context, icon, iconSize, Color.WHITE, 0, 0));
            CharSequence dataText = DataFormatter.format(context, dataUsage);

            container.setTextViewText(datausageview, dataText);

            // Four bar states: Wi-Fi plans only hide the unlimited icon; an unconfigured plan
            // shows an empty normal bar; a limit of -1 means unlimited and shows a full overage
            // bar with the infinity icon; any other plan gets the overage, warn or normal bars
            // below.
            if (widgetPlanConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) {
                container.setViewVisibility(unlimitedProgress, View.GONE);

            } else if (!widgetPlanConfig.getIsConfigured()) {
                // Unconfigured Mobile
                container.setViewVisibility(labelView, View.VISIBLE);
                container.setViewVisibility(homeProgress, View.VISIBLE);
                container.setViewVisibility(unlimitedProgress, View.GONE);
                container.setViewVisibility(progressNormal, View.VISIBLE);
                container.setViewVisibility(overageProgress, View.GONE);
                container.setViewVisibility(warnProgress, View.GONE);
                container.setViewVisibility(daysProgress, View.GONE);
                container.setProgressBar(progressNormal, 100, 0, false);

            } else if (dataLimit == -1) {
                container.setViewVisibility(progressNormal, View.GONE);
                container.setViewVisibility(overageProgress, View.VISIBLE);
                container.setProgressBar(overageProgress, 100, 100, false);
                int iconSizeUnlimited = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, context.getResources().getDisplayMetrics());
                String infiniteIcon = ResourceHelper.getString(context, "ic_infinite");
                container.setImageViewBitmap(unlimitedProgress, DisplayUtils.createIconBitmap(context, infiniteIcon, iconSizeUnlimited, Color.WHITE, 0, 0));
                container.setViewVisibility(labelView, View.VISIBLE);
                container.setViewVisibility(homeProgress, View.VISIBLE);
                container.setViewVisibility(unlimitedProgress, View.VISIBLE);

            } else {

                // Overage
                if (dataUsage > dataLimit) {
                    container.setViewVisibility(progressNormal, View.GONE);
                    container.setViewVisibility(overageProgress, View.VISIBLE);
                    container.setProgressBar(overageProgress, 100, Math.round(((float) dataLimit / dataUsage) * 100), false);

                } else {
                    // Normal or Warn State
                    container.setViewVisibility(overageProgress, View.GONE);

                    // Float division rounded to a whole percent: 1.5 GB used of 2 GB gives 75.
                    int percentageUsed = Math.round(((float) dataUsage / dataLimit) * 100);

                    if (!PlanModeTypeEnum.Wifi.equals(type)) {

                        // Percent of the billing period already elapsed, from period start to the
                        // snapshot time.
                        int daysComplete = DisplayUtils.getPercentElapsed(now.getTime() - start.getTime(), series.getBasePlanConfig().getPlanPeriodDuration());

                        // Using data faster than time passes shows the warn bar: 60 percent used
                        // with 40 percent of the period gone draws the warn bar at 60; 30 percent
                        // used at that point shows the days bar at 40 with the normal bar at 30.
                        if (percentageUsed > daysComplete) {
                            container.setViewVisibility(daysProgress, View.GONE);
                            container.setViewVisibility(warnProgress, View.VISIBLE);
                            container.setViewVisibility(progressNormal, View.GONE);
                            container.setProgressBar(warnProgress, 100, percentageUsed, false);

                        } else {
                            container.setViewVisibility(daysProgress, View.VISIBLE);
                            container.setViewVisibility(warnProgress, View.GONE);
                            container.setViewVisibility(progressNormal, View.VISIBLE);
                            container.setProgressBar(daysProgress, 100, daysComplete, false);
                        }

                    } else {
                        container.setViewVisibility(progressNormal, View.VISIBLE);
                        container.setViewVisibility(overageProgress, View.GONE);
                    }

                    // The normal bar is always given the usage percent, even when it has just been
                    // hidden for the warn state.
                    container.setProgressBar(progressNormal, 100, percentageUsed, false);
                }
                container.setViewVisibility(labelView, View.VISIBLE);
                container.setViewVisibility(homeProgress, View.VISIBLE);
                container.setViewVisibility(unlimitedProgress, View.GONE);
            }

            if (widgetPlanConfig.getIsConfigured()) {
                // Before the period begins, it counts down to its start and the first argument is
                // true; otherwise it counts down to the period end.
                CharSequence daysleft = DisplayUtils.formatTimeRemaining(context, (now.compareTo(start) < 0), (now.compareTo(start) < 0) ? (start.getTime() - now.getTime()) : (end.getTime() - now.getTime()));
                container.setTextViewText(daysleftview, daysleft);
                container.setViewVisibility(daysleftview, View.VISIBLE);
            } else {
                 container.setViewVisibility(daysleftview, View.GONE);
            }

            // Roaming and Wi-Fi rows, with their bar, label and spacers, follow the series
            // visibility; the mobile row is always shown.
            if (widgetPlanConfig.getPlanModeType() == PlanModeTypeEnum.Roaming) {
                int visibility = (series.getIsVisible()) ? (View.VISIBLE) : (View.GONE);
                int barId = ResourceHelper.getResourceId(context, "roam_bar", "id");
                int barSpaceId = ResourceHelper.getResourceId(context, "bar_space_roam_wifi", "id");
                int labelId = ResourceHelper.getResourceId(context, "roam_label", "id");
                int textSpaceId = ResourceHelper.getResourceId(context, "text_space_roam_wifi", "id");
                container.setViewVisibility(barId, visibility);
                container.setViewVisibility(labelId, visibility);
                container.setViewVisibility(barSpaceId, visibility);
                container.setViewVisibility(textSpaceId, visibility);
            } else if (widgetPlanConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) {
                int visibility = (series.getIsVisible()) ? (View.VISIBLE) : (View.GONE);
                int barId = ResourceHelper.getResourceId(context, "wifi_bar", "id");
                int barSpaceId = ResourceHelper.getResourceId(context, "bar_space_wifi", "id");
                int labelId = ResourceHelper.getResourceId(context, "wifi_label", "id");
                int textSpaceId = ResourceHelper.getResourceId(context, "text_space_wifi", "id");
                container.setViewVisibility(barId, visibility);
                container.setViewVisibility(labelId, visibility);
                container.setViewVisibility(barSpaceId, visibility);
                container.setViewVisibility(textSpaceId, visibility);
            }
        }
    }
}
