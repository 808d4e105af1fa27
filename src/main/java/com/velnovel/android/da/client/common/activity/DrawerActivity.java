/*
 * Base screen for the app's drawer activities. It builds the drawer layout, the toolbar and the
 * screen's own content, fills the navigation list, and chooses which action-bar menu to show from
 * the plan-selector and series flags. It also follows the usage-access permission across resumes,
 * through an app-op check, a stored preference and the launching intent, and decides when to show
 * the permission and new-feature dialogs. onCreate lays out views and runs the first permission
 * check, initOnResume and refreshSeriesTotals unlock the drawer and replay deferred work, and
 * onPause clears per-launch state. toolbarEnabled and drawerIndicatorEnabled are static, so every
 * instance shares them.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.date.AppHelper;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.date.ConfigBroadcaster.ConfigListener;
import com.velnovel.android.da.client.common.dialog.DataPermissionDialog;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.ZeroRatingAvailableDialog;
import com.velnovel.android.da.client.common.data.UpdateStage;
import com.velnovel.android.da.client.common.interfaces.DataChangeListener;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.client.common.view.PlanSelector;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;

/*
 * Base activity class handling navigation drawer, action bar, and related logic.
 */
public abstract class DrawerActivity extends UsageViewBaseActivity implements ConfigListener, DataChangeListener {

    /**
     * Static, so every DrawerActivity sees the value written by the last constructor or
     * setDrawerEnabled call. The no-argument constructor leaves it unchanged. onCreate reads it to
     * choose between the screen's layout and the empty layout, and to decide whether to show the
     * up button.
     */
    static boolean toolbarEnabled = false;
    /**
     * Static and shared in the same way as toolbarEnabled. onPostCreate applies it to the toggle,
     * and initOnResume and refreshSeriesTotals unlock the drawer only when both flags are true.
     */
    private static boolean drawerIndicatorEnabled = true;

    /**
     * String resource used by onPostCreate for the initial toolbar title. setTitle overwrites it.
     */
    protected int titleResId;

    protected Toolbar toolbar;
    protected ViewGroup toolbarContainer;
    DrawerLayout drawerLayout;
    ViewGroup leftDrawer;

    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Filled by onCreateOptionsMenu only when the matching menu is inflated. Until then
     * appsMenuItem stays null, and updateAppsIcon checks for that.
     */
    private MenuItem appsMenuItem, timeMenuItem;
    MenuItem carrierMenuItem;
    /**
     * Created lazily by the first setDataDisabledMsgDisplayed(true) call and reused afterwards.
     */
    private CircularProgressBar loadingSpinner;

    /**
     * Holds the displayName of the highlighted ActivityType. getView compares each row against it,
     * and the click listener forwards it to the next screen as the "activity_drawer_id" extra.
     */
    public String selectedDrawerId;
    private NavAdapter navAdapter;

    /**
     * Inflated from contentLayoutId in onCreate. createShareIntent also uses it as the view it
     * captures.
     */
    protected View contentView;
    private View screenshotTarget;
    private ViewGroup contentContainer;

    /**
     * Set by checkUsagePermission and consumed once by initOnResume, which sends a single check-in
     * and clears it.
     */
    private boolean pendingCheckIn;

    /**
     * Requirement stored by the last reloadNavigation. checkUsagePermission compares the current
     * requirement against it to decide whether to rebuild the navigation.
     */
    protected boolean usagePermissionNeeded;
    /**
     * Copied from the launching intent's "usage_permission_popup" extra on each check. onPause
     * forces it back to false.
     */
    protected boolean usagePermissionPopup;

    /**
     * Records a showUsagePermissionDialog call made before isEngineConnected().
     * refreshSeriesTotals replays it along with pendingPopupSummary.
     */
    private boolean pendingUsagePopup;
    private boolean pendingPopupSummary;

    /**
     * False while the drawer is open. onCreateOptionsMenu and updateAppsIcon use it to hide the
     * time and apps action items.
     */
    protected boolean actionItemsVisible = true;

    /**
     * Features the screens' constructors declare. Nothing in the present code reads them.
     */
    protected boolean drawerEnabled, isTermsUpdate, showNavigationDrawer, usageGraphEnabled, showsTabs, showsShareButton;

    /**
     * When false, onCreateOptionsMenu removes the time item's icon and disables the item.
     */
    public boolean timeMenuEnabled = true;
    /**
     * When false, onResume cancels the window transition by passing zero animations.
     */
    public boolean transitionAnimated = true;
    private View.OnClickListener shareClickListener;

    /**
     * Sets only the default title. The static flags keep their previous values, and
     * contentLayoutId stays 0.
     */
    public DrawerActivity() {
        titleResId = R.string.AppTitle;
    }

    /**
     * Writes only the shared toolbar flag.
     */
    public DrawerActivity(final boolean enableToolbar) {
        toolbarEnabled = enableToolbar;
    }

    /**
     * Main constructor for subclasses. It writes both static flags, so it also changes them for
     * any other live instance.
     */
    public DrawerActivity(int stringResId, final boolean enableToolbar, final boolean enableDrawerIndicator, int phoneLayoutId, final boolean animated) {
        toolbarEnabled = enableToolbar;
        titleResId = stringResId;
        drawerIndicatorEnabled = enableDrawerIndicator;
        contentLayoutId = phoneLayoutId;
        transitionAnimated = animated;
    }

    /**
     * Replaced with the empty layout in onCreate when the toolbar is disabled.
     */
    private int contentLayoutId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the navigation list is built. If the requirement changed, it may call
        // reloadNavigation, which stores usagePermissionNeeded without touching the adapter
        // because paused is still false. addNavigationItems then uses that stored value to pick
        // the Apps icon.
        checkUsagePermission();

        setContentView(R.layout.drawer);

        toolbarContainer = (ViewGroup)findViewById(R.id.toolbar_container);

        LayoutInflater inflater = getLayoutInflater();
        // The toolbar layout comes from getToolbarLayout, so a subclass can swap it. The Toolbar
        // is then looked up inside the inflated view.
        toolbarContainer.addView(inflater.inflate(getToolbarLayout(), null));
        toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        leftDrawer = (ViewGroup)findViewById(R.id.linear_layout_left_drawer);

        // Without a toolbar the screen shows the empty layout, whatever the constructor set.
        // Elevation is applied only when the toolbar is shown.
        if (!toolbarEnabled) {
            contentLayoutId = R.layout.phone_layout_empty;
        } else {
            ViewCompat.setElevation(toolbarContainer, getToolbarElevation());
        }

        contentView = inflater.inflate(contentLayoutId, null);
        contentContainer = (ViewGroup) drawerLayout.findViewById(R.id.content_container);
        // Index 0 makes the content the first child of the container, ahead of anything else
        // already in it.
        contentContainer.addView(contentView, 0);

        navAdapter = new DrawerActivity.NavAdapter(this);
        // set the selected navigation item based on initial extra passed to this activity
        navAdapter.setSelectedId(getIntent().getStringExtra("activity_drawer_id"));
        // Fills the adapter before the ListView is attached. With the debug entry present, the
        // list has 8 items plus the share row.
        addNavigationItems();

        setSupportActionBar(toolbar);

        // set the selected navigation item based on initial extra passed to this activity
        navAdapter.setSelectedId(getIntent().getStringExtra("activity_drawer_id"));

        DrawerLayout drawer = drawerLayout;
        final Drawable shadow;

        shadow = drawer.getResources().getDrawable(R.drawable.drawer_shadow);
        drawer.setDrawerShadow(shadow, GravityCompat.START);

        drawerLayout.setScrimColor(getResources().getColor(R.color.semi_transparent_black_50));

        ListView drawerList = (ListView) findViewById(R.id.list_view_left_drawer);
        // Rows of type 0 navigate through NavItemClickListener. The share row handles its own
        // clicks through its button.
        drawerList.setAdapter(navAdapter);
        drawerList.setOnItemClickListener(new NavItemClickListener());

        ViewCompat.setElevation(drawerList, getToolbarElevation());

        // The share intent is built at click time, so the screenshot reflects the content as it is
        // then.
        shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(createShareIntent());

            }
        };

        if (getSupportActionBar() != null) {
            // The up/home button appears only on toolbar screens. onOptionsItemSelected then uses
            // it to toggle the drawer or go back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(toolbarEnabled);
        }

        // Drawer toggling action bar nav icon for drawered activities
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.NavigationMenu_Open, R.string.NavigationMenu_Close) {

            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View drawerView) {

                // Shows the action items again. invalidateOptionsMenu makes onCreateOptionsMenu
                // run again with the new flag.
                actionItemsVisible = true;

                updateActionBarTitle();
                invalidateOptionsMenu();
            };

            @SuppressLint("NewApi")
            @Override
            public void onDrawerOpened(View drawerView) {
                UiUtils.onMenuOpened(appContext);

                if (isEngineConnected()) {
                    // The preference acts as a one-time latch, so the menu-opened event is tracked
                    // at most once per install. It is also skipped until isEngineConnected().
                    if ("0".equals(syncFetchPreference("menu_open_event_sent", "0"))) {
                        trackEvent(LeanplumEventsEnum.EVENT_MENU_OPENED);
                        syncUpdatePreference("menu_open_event_sent", "1");
                    }
                }

                // Hides the time and apps items while the drawer covers the screen, through the
                // same menu rebuild.
                actionItemsVisible = false;

                updateActionBarTitle();
                invalidateOptionsMenu();
            }
        };

        // The toggle is both the drawer listener and the action-bar indicator. syncState matches
        // the icon to the drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The drawer starts with the same lock value that setDrawerEnabled(false) applies.
        // initOnResume or refreshSeriesTotals later apply the unlocked value (0) when both static
        // flags are true.
        drawerLayout.setDrawerLockMode(1);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Synced again after state restore, then the shared indicator flag is applied. It may
        // differ from the default set in onCreate.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);

        if (getSupportActionBar() != null && toolbarEnabled)
            getSupportActionBar().setTitle(
                    getResources().getString(titleResId));
    }

    @Override
    protected void onResume() {

        // Runs on every resume, so a permission change made in system settings while the screen
        // was away is caught: it fires tracking events and can trigger a navigation reload.
        checkUsagePermission();

        super.onResume();

        updateActionBarTitle();

        // Overriding with zero animations suppresses the transition on both sides.
        if (!transitionAnimated) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Set in onPause and never reset. reloadNavigation therefore rebuilds the list only after the
     * screen has been paused at least once.
     */
    protected boolean paused = false;

    @Override
    protected void onPause() {

        final Intent intent = getIntent();
        if (null != intent) {
            // The popup request from the launching intent counts only for the first resume. Later
            // resumes read false from checkUsagePermission.
            intent.removeExtra("usage_permission_popup");
        }

        paused = true;
        // Together with removing the extra, this keeps a launch-time popup request from applying
        // again on the next resume.
        usagePermissionPopup = false;

        // Dismisses an open plan-picker popup, so it is not left showing while the activity is in
        // the background.
        if (planSelectorVisible) {
            PlanSelector picker = planPicker;

            if (picker.popupMenu != null) {
                picker.popupMenu.dismiss();
            }
        }

        super.onPause();
    }

    @Override
    public void onConfigReady() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When the indicator is enabled, the home button toggles the drawer. Otherwise it
                // behaves as back.
                if (drawerToggle.isDrawerIndicatorEnabled()) {

                    // Closing the drawer is always allowed, but opening waits for isEngineConnected().
                    if (drawerLayout.isDrawerOpen(leftDrawer))
                        drawerLayout.closeDrawer(leftDrawer);
                    else if (isEngineConnected())
                        drawerLayout.openDrawer(leftDrawer);
                }
                else {
                    onBackPressed();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first. Only when it is closed does the activity's
        // back handling run.
        if (drawerLayout.isDrawerOpen(leftDrawer))
            drawerLayout.closeDrawer(leftDrawer);
        else
            super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Exactly one of three menus is inflated. The time menu is used when the plan selector or
        // series selection is active, the carrier menu when all series are shown, and otherwise an
        // empty menu whose single item is disabled.
        if (planSelectorVisible || seriesSelectable) {
            getMenuInflater().inflate(R.menu.time_menu, menu);
        }
        else if (showAllSeries) {
            getMenuInflater().inflate(R.menu.carrier_menu, menu);
            carrierMenuItem = menu.findItem(R.id.carrier_icon_button);
            // The carrier item starts hidden, so it appears only when code elsewhere makes it
            // visible.
            carrierMenuItem.setVisible(false);

            MenuItemCompat.getActionView(carrierMenuItem).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCarrierIconClick();
                }
            });
        }
        else {
            getMenuInflater().inflate(R.menu.empty_menu, menu);
            menu.findItem(R.id.empty_icon_button).setEnabled(false);
        }

        if (planSelectorVisible) {

            timeMenuItem = menu.findItem(R.id.time_menu_button);
            // Hidden while the drawer is open, because actionItemsVisible is false then.
            timeMenuItem.setVisible(actionItemsVisible);

            MenuItemCompat.getActionView(timeMenuItem).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Passing menu anchor view here
                    View timeMenuView = findViewById(R.id.time_menu_button);

                    PlanSelector picker = getPlanPicker();

                    // A new PopupMenu is built only when the found view differs from the stored
                    // anchor, for example on the first click or after the menu was rebuilt.
                    // Otherwise the existing popup is shown again.
                    if (picker.anchorView != timeMenuView) {

                        picker.anchorView = timeMenuView;
                        picker.popupMenu = new PopupMenu(picker.context, picker.anchorView);
                        picker.popupMenu.setOnMenuItemClickListener(picker);
                        picker.refreshMenu();
                    }

                    picker.popupMenu.show();
                }
            });

            // A disabled time item also loses its icon, so nothing is drawn for it.
            if (timeMenuEnabled) {
                timeMenuItem.setEnabled(true);
            }
            else if (timeMenuItem != null) {
                timeMenuItem.setIcon(null);
                timeMenuItem.setEnabled(false);
            }
        }

        if (seriesSelectable) {

            appsMenuItem = menu.findItem(R.id.apps_icon_button);
            // Visibility follows the drawer state. updateAppsIcon can narrow it further later.
            appsMenuItem.setVisible(actionItemsVisible);

            MenuItemCompat.getActionView(appsMenuItem).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onAppsMenuClick();
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initOnResume() {
        super.initOnResume();

        // Applies only to screens with both a toolbar and a drawer indicator. For these it unlocks
        // the drawer and runs the new-feature dialog checks.
        if (toolbarEnabled && drawerIndicatorEnabled) {
            drawerLayout.setDrawerLockMode(0);

            Logger.log("--> showNewFeatureDialog(%s)", new Object[]{getClass().getName()});

            SharedPreferences preferences = getSharedPreferences("mdm_preferences", 0);
            String lastVersion = syncFetchPreference("last_mdmversion", null);
            // The current version is only logged. The dialog choice depends on the stage derived
            // from lastVersion.
            String currentVersion = syncFetchPreference("mdmversion", null);

            if (isReturningUser()) {
                boolean unexpectedBuild = false;

                // ZeroRateUpdate and FutureUpdate mark the build as unexpected, which skips the
                // zero-rating dialog below. PreFourPointZero shows the upgrade-widget dialog
                // unless its shown flag is set.
                switch (UpdateStage.fromVersionName(lastVersion)) {
                    case ZeroRateUpdate:
                    case FutureUpdate:
                        Logger.log("Unexpected current engine build tag [%s]", new Object[]{currentVersion});
                        unexpectedBuild = true;
                        break;
                    case PreFourPointZero:
                        if (!preferences.getBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", false)) {
                            showDialog(DialogType.UpgradeWidgetDialog);
                        }
                        break;
                    default:
                        break;
                }

                // The zero-rating dialog is shown to returning users whenever its shown flag is
                // false and the build stage was not flagged.
                if (!unexpectedBuild && !preferences.getBoolean("ZeroRatingAvailableDialogShown", false)) {
                    // look for a configured mobile plan when no shared plan is active
                    boolean hasMobilePlan = false;

                    // While a shared plan is active, the search is skipped and the dialog receives
                    // false. Otherwise the loop stops at the first Mobile plan that is configured.
                    if (!syncGetIsSharedPlanActive()) {
                        Iterator<PlanConfig> iterator = syncFetchAllPlans().iterator();
                        while (iterator.hasNext()) {
                            IPlanConfig config = iterator.next();
                            if (config.getPlanModeType() == PlanModeTypeEnum.Mobile && config.getIsConfigured()) {
                                hasMobilePlan = true;
                                break;
                            }
                        }
                    }

                    showDialog(ZeroRatingAvailableDialog.newInstance(hasMobilePlan), false);
                }
            }

            Logger.log("<-- showNewFeatureDialog(%s)", new Object[]{getClass().getName()});
        }

        // Set by checkUsagePermission when usage permission is required and usage access settings exist.
        if (pendingCheckIn) {
            // Sends one check-in and clears the flag, so a later resume sends another only if
            // checkUsagePermission sets the flag again.
            syncSendCheckInWithReason(CheckInReasonEnum.UsageAccessSettingUnreachable, true);
            pendingCheckIn = false;
        }
    }

    @Override
    protected void refreshSeriesTotals() {
        super.refreshSeriesTotals();

        // Unlocks the drawer under the same condition as initOnResume.
        if (toolbarEnabled && drawerIndicatorEnabled) {
            drawerLayout.setDrawerLockMode(0);
        }

        if (pendingUsagePopup) {
            // Replays a permission popup that was deferred before the engine connected. It passes
            // firstTimePopup as false and uses the last stored summary flag.
            showUsagePermissionDialog(pendingPopupSummary, false);
        }
    }

    private void checkUsagePermission() {

        // The permission counts as missing whenever the usage-stats app-op is in any state other
        // than Granted. It is required only when the device also needs app usage permission. For
        // example, a needing device with the op denied gives required = true.
        boolean permissionNotGranted = !DeviceUtils.getAppOpStates(appContext).getOpState(AppOpEnum.GetUsageStats)
                .equals(AppOperationStates.Mode.Granted);
        boolean usagePermissionApplies = DeviceUtils.requiresAppUsagePermission(appContext);
        boolean hasUsageAccessSettings = DeviceUtils.hasUsageAccessSettings(getPackageManager());

        boolean usagePermissionRequired = permissionNotGranted && usagePermissionApplies;
        // Stored grant state from the last check. Comparing it with the live state makes each
        // tracking event fire only on a change.
        boolean usagePermissionSetting = getSharedPreferences("mdm_preferences", 0).getBoolean("usage_permission_state", false);

        // Check if user have changed the usage permission using new settings directly.
        if (usagePermissionApplies && !permissionNotGranted) {
            // Example: the stored value is false and the op is now granted. The granted event
            // fires once and true is stored, so later resumes send nothing.
            if (!usagePermissionSetting) {
                trackEvent(LeanplumEventsEnum.EVENT_ON_USAGE_PERMISSION_GRANTED);
                getSharedPreferences("mdm_preferences", 0).edit().putBoolean("usage_permission_state", true).commit();
            }
        }
        else if (usagePermissionRequired) {
            if (hasUsageAccessSettings) {
                // A check-in is queued only when the usage-access settings screen exists on the
                // device.
                pendingCheckIn = true;
            }

            // Mirrors the granted branch. The not-granted event fires only when the stored state
            // was true.
            if (usagePermissionSetting) {
                trackEvent(LeanplumEventsEnum.EVENT_ON_USAGE_PERMISSION_NOT_GRANTED);
                getSharedPreferences("mdm_preferences", 0).edit().putBoolean("usage_permission_state", false).commit();
            }
        }

        final Intent intent = getIntent();

        if (null == intent) {
            usagePermissionPopup = false;
        }
        else {
            // A missing extra reads as false.
            usagePermissionPopup = intent.getBooleanExtra("usage_permission_popup", false);
        }

        // usagePermissionNeeded starts false, so on first launch a refresh happens only when
        // permission is required. Later, a refresh happens whenever the required state has changed
        // since the last reloadNavigation.
        if (usagePermissionRequired != usagePermissionNeeded) {
            // Either the navigation is rebuilt, which stores the new requirement, or the remote
            // config loader is initialized instead.
            if (!usesSharedPlanAlerts()) {
                reloadNavigation();
            }
            else {
                RemoteConfigLoader.initialize(getApplication());
            }
        }
    }

    /**
     * usagePermissionNeeded stores the result of AppHelper.isUsagePermissionRequired. The Apps icon and badge read this stored value. The list is rebuilt only after a
     * pause, because onCreate builds the list itself; clearing first keeps entries from being
     * added twice.
     */
    protected final void reloadNavigation() {
        usagePermissionNeeded = AppHelper.isUsagePermissionRequired(appContext);

        if (paused) {
            navAdapter.clear();
            addNavigationItems();
        }
    }

    /**
     * Removes the toolbar's navigation icon and redraws the toolbar.
     */
    public final void hideNavigationIcon() {
        toolbar.setNavigationIcon(null);
        toolbar.invalidate();
    }

    /**
     * Re-styles the current title text with the regular font, the theme's action-bar text color
     * and the action-bar text size, through UiUtils.formatTitle.
     */
    public final void updateActionBarTitle() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(
                    UiUtils.formatTitle(getSupportActionBar().getTitle().toString(),
                            FontLoader.getTypeface(this, FontWeight.Regular),
                            resolveThemeAttribute(R.attr.action_bar_text_color),
                            resources.getDimensionPixelSize(R.dimen.action_bar_text_size)));

        try {
            // Reads the Toolbar's private title TextView by reflection to change its paint flags.
            // If the field is missing or not accessible, the styling is silently skipped.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(toolbar);
            Paint titleTextPaint = titleTextView.getPaint();
            titleTextPaint.setLinearText(true);
            titleTextPaint.setSubpixelText(true);
            titleTextPaint.setAntiAlias(false);
        }
        catch (NoSuchFieldException noSuchFieldException) { }
        catch (IllegalAccessException e) { }
    }

    @Override
    public void setTitle(int resId) {

        // The id is stored first, so later code reading titleResId sees the new title.
        // updateActionBarTitle then formats the text just set.
        titleResId = resId;

        getSupportActionBar().setTitle(resources.getString(resId));

        updateActionBarTitle();
    }

    public final boolean isUsagePermissionNeeded() {
        return usagePermissionNeeded;
    }

    private void addNavigationItems() {
        getResources().getColor(android.R.color.transparent);

        // only debug builds should get the debug menu option
        boolean appIsDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (appIsDebuggable) {
            navAdapter.add(new DrawerActivity.NavItem(ActivityType.Debug, "DEBUG",
                    resources.getString(R.string.ic_about)));
        }

        // Entries are added in fixed order: Summary, History, Apps, My Plans, Alarms, Settings and
        // About, with Debug first in debuggable builds. The adapter appends the share row after
        // the last entry.
        navAdapter.add(new DrawerActivity.NavItem(ActivityType.Summary, resources
                .getString(R.string.Title_Summary),
                resources.getString(R.string.ic_summary)));
        navAdapter.add(new DrawerActivity.NavItem(ActivityType.Graph, resources
                .getString(R.string.Title_History),
                resources.getString(R.string.ic_history)));
        // The Apps entry gets the badged icon while usagePermissionNeeded is true. getView also
        // shows a separate badge view in that case.
        navAdapter
                .add(new NavItem(ActivityType.Apps, resources.getString(R.string.Title_Apps),
                        usagePermissionNeeded ? resources.getString(R.string.ic_apps_badged)
                                : resources.getString(R.string.ic_apps)));

        navAdapter.add(new DrawerActivity.NavItem(ActivityType.OnBoarding, resources
                .getString(R.string.Title_MyPlans),
                resources.getString(R.string.ic_plans)));
        navAdapter.add(new DrawerActivity.NavItem(ActivityType.AlarmsOnly, resources
                .getString(R.string.Title_MyAlarms),
                resources.getString(R.string.ic_alarms)));
        navAdapter.add(new DrawerActivity.NavItem(ActivityType.Settings, resources
                .getString(R.string.More_Settings),
                resources.getString(R.string.ic_settings)));
        navAdapter.add(new DrawerActivity.NavItem(ActivityType.About, resources
                .getString(R.string.Title_About),
                resources.getString(R.string.ic_about)));
    }

    final void setDataDisabledMsgDisplayed(boolean visible) {

        // The first call with visible true inflates the spinner into big_container and leaves it
        // visible. Later calls only toggle between visible and gone. Calls with false before the
        // spinner exists do nothing.
        if (loadingSpinner == null && visible) {
            ViewGroup bigContainer = (ViewGroup) findViewById(R.id.big_container);

            loadingSpinner = (CircularProgressBar) getLayoutInflater().inflate(R.layout.loading_spinner, bigContainer, false);
            bigContainer.addView(loadingSpinner);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingSpinner.getLayoutParams();

            // Adds the center-in-parent rule so the spinner sits in the middle of the container.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            loadingSpinner.setLayoutParams(params);
        }
        else if (loadingSpinner != null) {
            loadingSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook for subclasses that need a different toolbar layout. It is read once in onCreate.
     */
    protected int getToolbarLayout() {
        return R.layout.toolbar;
    }

    /**
     * Changes the indicator immediately and writes both shared static flags, so later-created
     * drawer screens inherit the setting. Lock value 0 unlocks the drawer and 1 locks it.
     */
    protected final void setDrawerEnabled(boolean enabled) {

        drawerToggle.setDrawerIndicatorEnabled(enabled);

        toolbarEnabled = enabled;
        drawerIndicatorEnabled = enabled;

        if (enabled) {
            drawerLayout.setDrawerLockMode(0);
        }
        else {
            drawerLayout.setDrawerLockMode(1);
        }
    }

    /**
     * The section is stored as the row's tag and drives selection, the Apps badge and the divider.
     * title and iconText are shown as they are.
     */
    private final class NavItem {
        public ActivityType section;

        public String title;
        public String iconText;

        public NavItem(ActivityType section, String title, String icon) {
            this.section = section;
            this.title = title;
            this.iconText = icon;
        }
    }

    /**
     * No-op. Subclasses override it to react to the carrier action view.
     */
    protected void onCarrierIconClick() { /* Ignore */ }

    /**
     * No-op. Subclasses override it to react to the apps action view.
     */
    protected void onAppsMenuClick() { /* Ignore */ }

    /**
     * Does nothing until the apps item exists. Example: listView true and visible true with the
     * drawer closed shows the list-view glyph, while an open drawer keeps the item hidden.
     */
    protected final void updateAppsIcon(boolean listView, boolean visible) {

        if (appsMenuItem != null) {

            String iconText = listView ? getString(R.string.ic_list_view) : getString(R.string.ic_diagram_view);

            appsMenuItem.setVisible(visible && actionItemsVisible);

            IcomoonIcon imageView = (IcomoonIcon) appsMenuItem.getActionView().findViewById(R.id.image_view);
            imageView.setText(iconText);
            imageView.setTextColor(resolveThemeAttribute(R.attr.action_bar_icon_color));
        }
    }

    /**
     * Reports one row more than its items. The extra last position is the share row, with view
     * type 1. Example: seven items give a count of 8, and position 7 is the share row.
     */
    private final class NavAdapter extends ArrayAdapter<NavItem> {
        public NavAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the real item count are navigation rows of type 0. The last position
            // is the share row of type 1.
            return position < super.getCount() ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 0) {

                NavItem item = getItem(position);

                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
                }

                // The click listener reads this tag to know which section was tapped.
                view.setTag(item.section);

                TextView iconView = (TextView) view.findViewById(R.id.nav_item_icon);
                iconView.setText(item.iconText);

                if (item.section.equals(ActivityType.Apps) && usagePermissionNeeded) { // usage permission required
                    view.findViewById(R.id.nav_item_badge).setVisibility(View.VISIBLE);
                }
                else {

                    view.findViewById(R.id.nav_item_badge).setVisibility(View.GONE);
                }

                TextView titleView = (TextView) view.findViewById(R.id.nav_item_title);
                titleView.setText(item.title);

                // Highlight colors are chosen by comparing the section's displayName with
                // selectedDrawerId.
                if (item.section.displayName.equals(selectedDrawerId)) {

                    titleView.setTextColor(resolveThemeAttribute(R.attr.color_primary_1));
                    iconView.setTextColor(resolveThemeAttribute(R.attr.drawer_primary_icon_color));
                }
                else {

                    titleView.setTextColor(resolveThemeAttribute(R.attr.color_primary_2));
                    iconView.setTextColor(resolveThemeAttribute(R.attr.drawer_default_icon_color));
                }

                // Only the My Plans row shows its divider.
                if (item.section.equals(ActivityType.OnBoarding)) {
                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                else {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }
            else {

                // The listener is attached only when the share row is inflated. A recycled share
                // view keeps the listener it already has.
                if (view == null) {

                    view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_share, parent, false);
                    view.findViewById(R.id.BtnShareApp).setOnClickListener(shareClickListener);
                }
            }

            return view;
        }

        /**
         * Writes the activity field. Row colors change only when rows are next bound.
         */
        public void setSelectedId(String newId) {
            selectedDrawerId = newId;
        }
    }

    private final class NavItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only navigation rows navigate. Clicks on the share row are handled by its button.
            if ((navAdapter.getItemViewType(position) == 0)) {

                final ActivityType tag = (ActivityType) view.getTag();

                navAdapter.setSelectedId(tag.displayName);

                final DrawerActivity activity = DrawerActivity.this;

                activity.drawerLayout.closeDrawer(activity.leftDrawer);
                // Closes the drawer now and posts the screen switch 150 ms later. If the target's
                // simple class name matches the current activity, nothing is started.
                activity.drawerLayout.setFocusable(false);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!activity.getClass().getSimpleName().equals(tag.activityClass.getSimpleName())) {

                            Intent OnboardActivityStartIntent = new Intent(activity, tag.activityClass);

                            // Passes the selection on, so the next screen's onCreate highlights
                            // the same entry.
                            OnboardActivityStartIntent.putExtra("activity_drawer_id", activity.selectedDrawerId);

                            // Clear the top activities stack
                            OnboardActivityStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Start activity from new task stack
                            OnboardActivityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            activity.startActivity(OnboardActivityStartIntent);
                        }
                    }
                }, 150);
            }
        }
    }

    /**
     * Tries to save a PNG capture of contentView to da/screenshot/da_screenshot.png on external
     * storage, replacing any earlier file. If storage is not writable, the file cannot be opened,
     * contentView is null, or compress or close fails, the intent falls back to text only.
     */
    final Intent createShareIntent() {

        FileOutputStream fo = null;
        File file = null;

        File sdCard = Environment.getExternalStorageDirectory();

        if (sdCard.canWrite()) {

            File shareDirectory = new File(sdCard, "da/screenshot");
            if (!shareDirectory.exists())
                shareDirectory.mkdirs();

            file = new File(shareDirectory, "da_screenshot.png");
            try {
                fo = new FileOutputStream(file);
            }
            catch (FileNotFoundException e) {
                fo = null;
                Logger.log("DrawerActivity", "Could not open screenshot file for writing");
            }
        }
        else
            Logger.log("DrawerActivity", "Cannot write to SD card");

        boolean hasImage = false;
        if (fo != null) {

            screenshotTarget = contentView;

            if (screenshotTarget == null)
                hasImage = false;
            else {

                screenshotTarget.setDrawingCacheEnabled(true);

                screenshotTarget.buildDrawingCache();

                Bitmap bitMap = screenshotTarget.getDrawingCache();

                if (bitMap == null)
                    bitMap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

                // The bitmap is obtained before destroyDrawingCache runs, and compress writes from
                // it.
                Bitmap bitmapCopy = Bitmap.createBitmap(bitMap);

                screenshotTarget.destroyDrawingCache();
                screenshotTarget.setDrawingCacheEnabled(false);

                hasImage = bitmapCopy.compress(Bitmap.CompressFormat.PNG, 100, fo);
            }

            try {
                fo.close();
            }
            catch (IOException e) {
                // A close failure discards the image, so the intent never points at a possibly
                // incomplete file.
                hasImage = false;
                Logger.log("DrawerActivity", "Could not close screenshot file");
            }
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (!hasImage) {
            shareIntent.setType("text/plain");
        }

        else {
            shareIntent.setType("image/png");
            // The authority must be the package name plus ".fileprovider" to resolve through
            // FileProvider. The read-grant flag lets the receiving app open the URI.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Subject and message text are added in both cases, so the text-only intent still carries
        // content.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.AppTitle));
        shareIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.Share_Message));
        return shareIntent;
    }

    public final void requestUsagePermission(boolean isSummaryPopup) {

        // Treats the request as not a first-time popup, so the first-launch gate below opens only
        // for returning users or a popup requested by the launching intent.
        showUsagePermissionDialog(isSummaryPopup, false);
    }

    public final void showUsagePermissionDialog(boolean isSummaryPopup, boolean firstTimePopup) {

        boolean showDialog = false;

        if (isEngineConnected()) {

            pendingUsagePopup = false;

            // The first connected call clears this flag whether or not it shows the dialog. After
            // that, every call passes this gate.
            if (getSharedPreferences("mdm_preferences", 0).getBoolean("first_time_usage_popup", true)) {

                getSharedPreferences("mdm_preferences", 0).edit().putBoolean("first_time_usage_popup", false).commit();

                showDialog = isReturningUser() || usagePermissionPopup || firstTimePopup;
            }
            else
                showDialog = true;

            if (showDialog) {

                // A summary popup is shown only while "show_data_usage_popup_summary" is "1",
                // unless the launching intent asked for the popup. Example: a summary call with
                // the preference at "0" and no extra shows nothing.
                if (syncFetchPreference("show_data_usage_popup_summary", "1").equals("1")
                        || !isSummaryPopup || usagePermissionPopup) {

                    showDialog(DialogType.UsagePermissionDialog);

                    // The first-show preference works as a latch, so the show event is tracked
                    // only once.
                    if (syncFetchPreference("show_data_usage_popup_summary_first_time", "0").equals("0")) {

                        syncUpdatePreference("show_data_usage_popup_summary_first_time", "1");
                        trackEvent(LeanplumEventsEnum.EVENT_SHOW_USAGE_PERMISSION_POP_UP);
                    }
                }
            }
        }
        else {
            // When called before isEngineConnected(), the request is stored and replayed from
            // refreshSeriesTotals with firstTimePopup false. Only the latest summary flag is kept.
            pendingUsagePopup = true;
            pendingPopupSummary = isSummaryPopup;
        }
    }

    @Override
    public void onAdded(DialogFragmentBase dialog) {
        super.onAdded(dialog);

        // Adding a DataPermissionDialog sets the summary preference to "0", which blocks later
        // summary popups in showUsagePermissionDialog. It also tracks the not-granted event.
        if (dialog instanceof DataPermissionDialog) {
            syncUpdatePreference("show_data_usage_popup_summary", "0");
            trackEvent(LeanplumEventsEnum.EVENT_ON_USAGE_PERMISSION_NOT_GRANTED);
        }
    }
}
